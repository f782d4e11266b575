package com.calledor.kcc2015.atv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.atv.event.AtvEventMyEvent;
import com.calledor.kcc2015.atv.event.AtvEventSettingMain;
import com.calledor.kcc2015.util.Alert;
import com.calledor.kcc2015.util.InflateUtil;
import com.calledor.kcc2015.util.LogUtil;
import com.calledor.kcc2015.util.SPUtil;

/**
 * FragmentActivity counterpart of AtvBase on the same R.layout.atv_base shell. Hooks are called in
 * the order setView, findView, init, configureListener.
 */
public abstract class AtvFragmentBase extends FragmentActivity {

	protected LinearLayout				mBaseAll = null;

	protected LinearLayout				mBaseTop = null;

	protected LinearLayout				mBaseContent = null;

	protected LinearLayout				mBaseBottom = null;

	// 타이틀 관련 및 버튼 관련
	protected RelativeLayout			mBaseTopTitle = null;

	protected ImageView  				mBtnTopLeftImg = null;
	protected Button  					mBtnTopLeftTxt = null;
	protected ImageButton  				mBtnTopLeftImg2 = null;
	
	protected ImageButton 				mBtnTopRightImg = null;
	protected Button 					mBtnTopRightTxt = null;
	protected Button 					mBtnTopRightTxt2 = null;
	
	protected TextView 					mTxtTopTitle = null;
	protected ImageView 				mImgTopTitle = null;
	
	private String 						link_url = null;
	
	// 메시지 관련 
	protected LinearLayout 				llTopLeftMessage = null;
	protected ImageView 				imgTopLeftMessage = null;
	protected TextView 					txtTopLeftMessageCount = null;
	
	protected ImageButton 				mBtnTopRightImg2 = null;
	protected ImageButton 				mBtnTopRightImg3 = null;


	// 그림자
	protected View						mViewShadow = null;

	// 기타 멤버변수
	protected int[]						mDeviceSize = null;
	protected int						mLanguageType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.atv_base);

		mBaseAll = (LinearLayout)findViewById(R.id.baseAll);
		mBaseTop = (LinearLayout)findViewById(R.id.baseTop);
		mBaseContent = (LinearLayout)findViewById(R.id.baseContent);
		mBaseBottom = (LinearLayout)findViewById(R.id.baseBottom);

		mBaseTopTitle = (RelativeLayout)findViewById(R.id.baseTopTitle);

		mBtnTopLeftImg = (ImageView)findViewById(R.id.btnTopLeftImg);
		mBtnTopRightImg = (ImageButton)findViewById(R.id.btnTopRightImg);
		mBtnTopLeftTxt = (Button)findViewById(R.id.btnTopLeftTxt);
		mBtnTopRightTxt = (Button)findViewById(R.id.btnTopRightTxt);
		mTxtTopTitle = (TextView)findViewById(R.id.txtTopTitle); 
		mImgTopTitle = (ImageView)findViewById(R.id.imgTopTitle);
		mBtnTopLeftImg2 = (ImageButton)findViewById(R.id.btnTopLeftImg2);
		mBtnTopRightTxt2 = (Button)findViewById(R.id.btnTopRightTxt2);
		
		// 메시지 관련 
        llTopLeftMessage= (LinearLayout)findViewById(R.id.llTopLeftMessage);        
        txtTopLeftMessageCount= (TextView)findViewById(R.id.txtTopLeftMessageCount);
        imgTopLeftMessage = (ImageView)findViewById(R.id.imgTopLeftMessage);
        
		mBtnTopRightImg2 = (ImageButton)findViewById(R.id.btnTopRightImg2);
		mBtnTopRightImg3 = (ImageButton)findViewById(R.id.btnTopRightImg3);
                
		mViewShadow = findViewById(R.id.viewShadow);

		// Runs before the language type is read and before getBundle, so mLanguageType is still 0
		// inside setView.
		setView();

		//LangType
		mLanguageType = SPUtil.getInstance().getLanguageType(getContext());

		// On false the remaining hooks are skipped and getBundleFail finishes the screen, but the
		// title colors below are still applied.
		if(getBundle()) {
			findView();
			init();
			configureListener();

			// MultiTouch 해제
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				clearMultiTouchAll();
			}

		} else {
			getBundleFail();
		}


		MainApplication myApp = (MainApplication) getApplication();
		
		LogUtil.e("myApp.getMainColor():" + myApp.getMainColor() + ",myApp.getSubColor():" + myApp.getSubColor());
		
		try {
			// Needs at least "#RRGGBB" (7 characters, e.g. "#1A2B3C"). Shorter values keep the
			// layout color, and null or unparsable values throw and are caught. Only the title bar
			// is tinted here, not the left image.
			if (myApp.getMainColor().length() >= 7) {
				mBaseTopTitle.setBackgroundColor(Color.parseColor(myApp.getMainColor()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			if (myApp.getSubColor().length() >= 7) {
				mTxtTopTitle.setTextColor(Color.parseColor(myApp.getSubColor()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	abstract protected void setView();

	abstract protected void findView();

	abstract protected void init();

	abstract protected void configureListener();

	/**
	 * Override to read Intent extras. Returning false ends the screen through getBundleFail.
	 */
	protected boolean getBundle() {
		return true;
	}

	// 상단 버튼에 대한 이벤트를 설정할때 사용한다.
	protected void initTopButtonConfigureListener() {

		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mBtnTopRightImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Started with startActivity rather than for a result, so returning from settings
				// does not refresh this screen.
				Intent intent = new Intent(AtvFragmentBase.this, AtvEventSettingMain.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent); 

			}
		});
		
		mBtnTopRightImg3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

	}

	// 화면 크기 가져오기
	protected void getDisplaySize() {
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		mDeviceSize = new int[]{dm.widthPixels, dm.heightPixels};
	}

	// layoutId값으로 View를 생성한다.
	protected void setView(int layoutId) {
		// Ids of 0 or below add nothing.
		if(layoutId > 0) {

			View viewItem = InflateUtil.inflate(this, layoutId, null);

			setView(viewItem);
		}
	}

	// View를 본문 영역에 추가한다.
	protected void setView(View view) {

		if(view != null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

			mBaseContent.addView(view, params);
		}
	}


	// layoutId값으로 View를 생성한다.
	protected void setViewTop(int layoutId) {
		if(layoutId > 0) {

			View viewItem = InflateUtil.inflate(this, layoutId, null);

			setViewTop(viewItem);

		}
	}

	// View를 상단 영역에 추가한다.
	protected void setViewTop(View viewTop) {

		if(viewTop != null) {

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			mBaseTop.addView(viewTop, params);
		}
	}


	// layoutId값으로 View를 생성한다.
	protected void setViewBottom(int layoutId) {
		if(layoutId > 0) {

			View viewBottom = InflateUtil.inflate(this, layoutId, null);

			setViewBottom(viewBottom);

		}
	}

	// View를 하단 영역에 추가한다.
	protected void setViewBottom(View viewBottom) {

		if(viewBottom != null) {

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mBaseBottom.addView(viewBottom, params);

		}

	}


	protected void getBundleFail() {
		Alert.toastShort(this, "다시 시도해 주세요.");
		finish();
	}

	// View에 MultiTouch 기능을 없앨 경우
	@SuppressLint("NewApi")
	protected void clearMultiTouchAll(View view) {

		// The view must be a ViewGroup or the cast throws. Turning off splitting keeps a second
		// finger from pressing another child while the first is down.
		ViewGroup viewGroup = (ViewGroup)view;
		viewGroup.setMotionEventSplittingEnabled(false);

		int count = viewGroup.getChildCount();

		for(int i=0;i<count;i++) {
			if(viewGroup.getChildAt(i) instanceof ViewGroup) {
				// Walks every nested ViewGroup. Plain views are skipped.
				clearMultiTouchAll((ViewGroup)viewGroup.getChildAt(i));
			}
		}
	}

	protected void clearMultiTouchAll() {
		clearMultiTouchAll(getSuperBaseView());
	}

	protected View getSuperBaseView() {
		return (ViewGroup)findViewById(R.id.baseAll);
	}

	// 액티비티 종료 (해당 액티비티 해제)
	public void superFinish() {
		// Goes straight to Activity.finish, skipping any finish override in a subclass.
		super.finish();
	}

	// My Event 액티비티로 이동 (스택에 기존에 존재하던 액티비티 해제)
	protected void goHome(boolean finish) {

		goSingleAndClearTop(AtvEventMyEvent.class, finish);
	}

	// 지정해 준 액티비티의 단계(?)로 이동하여 사용할 수 있다면 기존꺼 사용하는 식으로 이동.
	protected void goSingleAndClearTop(Class<?> cls, boolean finish) {

		Intent intent = new Intent(this, cls);
		// An existing instance of cls in the task is reused through onNewIntent, and every
		// activity above it is closed.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		if(finish)
			finish();
	}

	protected Activity getContext() {
		return this;
	}


}
