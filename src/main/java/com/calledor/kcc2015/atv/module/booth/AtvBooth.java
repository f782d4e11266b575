/*
 * Shows a booth list for one event module inside a swipeable pager and fills it from the exhibitor
 * API. The base-class hooks run in order: getBundle reads the intent extras, then setView,
 * findView and init build the screen, and configureListener wires the buttons. init adds page 0 as
 * a FrgBoothList and then sends the exhibitor request. The response handler stores the array in
 * mBoothList and passes it to that page. The top-right button re-sorts page 0 between two orders
 * tracked in mSortIdx. callApi_getMapInfo appends up to two image pages built from map entries
 * after the list page.
 */
package com.calledor.kcc2015.atv.module.booth;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.adapter.MyFragmentPagerAdapter;
import com.calledor.kcc2015.atv.AtvFragmentBase;
import com.calledor.kcc2015.common.InterfaceSet;
import com.calledor.kcc2015.net.http.GFailedHandler;
import com.calledor.kcc2015.net.http.GJSONDecoder;
import com.calledor.kcc2015.net.http.GPClient;
import com.calledor.kcc2015.util.Alert;
import com.calledor.kcc2015.util.JSONUtil;
import com.calledor.kcc2015.util.LangUtil;
import com.calledor.kcc2015.util.LogUtil;
import com.calledor.kcc2015.util.SPUtil;
import com.calledor.kcc2015.view.SlideTabView;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

public class AtvBooth extends AtvFragmentBase {
	private SlideTabView mTab					= null;
	private ViewPager mPager					= null;
	private MyFragmentPagerAdapter mAdapter		= null;
	private int mEventID						= 0;
	private int mModuleID_Booth					= 0;
	private int mModuleID_Map					= 0;
	private JSONObject mModuleInfo				= null;
	private JSONObject mJsonEvent				= null;
	private JSONArray mBoothList				= null;
	/**
	 * Sort order passed to FrgBoothList.addSortList, either 0 or 1; init resets it to 0 and the
	 * top-right button flips it.
	 */
	int mSortIdx	= 0;

	@Override
	protected boolean getBundle() {
		mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
		mModuleID_Booth = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
		mModuleID_Map = getIntent().getIntExtra("EXTRAS_MODULE_ID_MAP", 0);
		// The "name" field of this module JSON becomes the screen title and the first tab label.
		mModuleInfo = JSONUtil.createObject(getIntent().getStringExtra("EXTRAS_JSON_STRING"));
		mJsonEvent = SPUtil.getInstance().getSelectedEventInfo(this);
		// A missing extra defaults to 0, so the screen opens only when both ids are 1 or more;
		// event 5 with module 0 gives false.
		return (mEventID >= 1 && mModuleID_Booth >= 1);
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_tab_slide);
	}

	@Override
	protected void findView() {
		mTab					= (SlideTabView)findViewById(R.id.slideTab);
		mPager					= (ViewPager)findViewById(R.id.pager);
	}

	@Override
	protected void init() {
		final	String			name			= JSONUtil.getString(mModuleInfo, "name");
		mTxtTopTitle.setText(name);	
		mTxtTopTitle.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);

		mBtnTopRightImg2.setVisibility(View.GONE);
		mBtnTopRightImg2.setImageResource(R.drawable.btn_kor_over);
		mSortIdx = 0;
		
		// Keeps up to ten pages on each side alive, so pages keep their views while the user
		// swipes between the list and the map pages.
		mPager.setOffscreenPageLimit(10);
		mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		mTab.clearTab();
		// Both the tab strip and the adapter start empty, so index 0 is always the FrgBoothList
		// that the sort button and the response handler cast to.
		mAdapter.clear();
		mPager.setAdapter(mAdapter);

		// The list tab carries an empty JSON object because only map tabs need data; the label
		// falls back to "" when the module has no name.
		mTab.addTab(new JSONObject(), JSONUtil.getString(mModuleInfo, "name", ""));
		mAdapter.addItem(new FrgBoothList(mEventID, mModuleID_Booth));

		mTab.setTabOn(0);
		// The tab strip stays hidden while the list is the only page.
		mTab.setVisibility(View.GONE);
		
		callApi_getExhibitorInfo();
		
	}

	@Override
	protected void configureListener() {
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mTab.setOnClickJsonListener(new InterfaceSet.OnClickJsonListener() {
			@Override
			public void onClick(View v, int index, JSONObject obj) {
				mTab.setTabOn(index);
				mPager.setCurrentItem(index);
			}
		});
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The sort button appears only on the list page and is hidden on image pages.
				mBtnTopRightImg2.setVisibility((position == 0) ? View.VISIBLE : View.GONE);
				mTab.setTabOn(position);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		// toggles the sort order of the booth list on the first page
		mBtnTopRightImg2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sorting applies only to the list page, so a click from any other page does
				// nothing.
				if(mPager.getCurrentItem() != 0) return;
				if(mSortIdx == 0) {
					mBtnTopRightImg2.setImageResource(R.drawable.btn_eng_over);
					mSortIdx = 1;
				} else if(mSortIdx == 1) {
					mBtnTopRightImg2.setImageResource(R.drawable.btn_kor_over);
					mSortIdx = 0;
				}
				// Re-sorts the data the fragment already holds instead of calling the API again;
				// passes false where the response handler passes true.
				FrgBoothList		frg = (FrgBoothList)mAdapter.getItem(0);
				frg.addSortList(mSortIdx, frg.getDataArray(), false);
				frg.setNodata();
			}
		});
	}

	private void callApi_getExhibitorInfo() {
		GPClient		client	= new GPClient(this, 200);
		client.setUri("https://api.example/api/v1/exhibitor");
		client.addParameter("_method", "GET");
		client.addParameter("module_id", mModuleID_Booth);		
		client.addProgress();

		client.setDecoder(new GJSONDecoder(2));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean input) {
				LogUtil.d("failedExecute bean.getHttpStatus() : " + input.getHttpStatus());
				// Only 401 and any unlisted status show a toast to the user; 400 and 500 are only
				// logged.
				if(input.getHttpStatus() == 401) {
					Alert.toastLong(getContext(), "등록된 모듈이  없습니다.");
				} else if(input.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				} else if(input.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				} else {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
			}
		});
		
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean input) {
				// The array is handed to the fragment before the view check, so it is available
				// whether or not the page view exists yet.
				mBoothList	= (JSONArray)input.get("entity");
				((FrgBoothList)mAdapter.getItem(0)).setBoothList(mBoothList);
				// the page not made yet shows the list when it is made
				if(mAdapter.getItem(0).getView() == null) return null;
				((FrgBoothList)mAdapter.getItem(0)).addSortList(mSortIdx, mBoothList, true);
				((FrgBoothList)mAdapter.getItem(0)).setNodata();
				return null;
			}
		});
		GExecutor.getInstance().execute(client);
	}
	
	
	/**
	 * Map pages go after the list page, so the map entry at index i becomes tab and page i+1.
	 */
	private void callApi_getMapInfo() {
		GPClient		client	= new GPClient(this, 200);
		client.setUri("https://api.example/api/v1/map");
		client.addParameter("_method", "GET");
		client.addParameter("module_id", mModuleID_Map);
		client.addProgress();

		client.setDecoder(new GJSONDecoder(2));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean input) {
				LogUtil.d("failedExecute bean : " + input.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + input.getHttpStatus());
				if(input.getHttpStatus() == 401) {
					Alert.toastLong(getContext(), "등록된 모듈이  없습니다.");
				} else if(input.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				} else if(input.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				} else {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
			}
		});
		
		
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean input) {
				JSONArray				listImage	= (JSONArray)input.get("entity");
				// at most two map tabs are added
				final int				listCnt		= 2;
				// Stops at whichever comes first, the end of the array or two entries: five maps
				// add pages 1 and 2, and an empty array adds none.
				for(int i=0; i<listImage.length() && i<listCnt; i++) {
					final JSONObject	json		= JSONUtil.getJSONObject(listImage, i);
					final String		name		= JSONUtil.getString(json, "name", "");
					mTab.addTab(json, name);
					mAdapter.addItem(new FrgBoothImage(json));
				}
				// Selects the first tab again after new tabs are added.
				mTab.setTabOn(0);
				return null;
			}
		});
		GExecutor.getInstance().execute(client);
	}
}
