/*
 * Runs an event's main screen: it takes the event JSON and id from the launching intent, shows the
 * event's header photos, date, title and place, and builds a twelve-tile module grid that opens
 * feature screens. When launched from a notification, it forwards the same extras on to a talk or
 * message screen. Two pagers, the banner and the main images, each advance through a Handler and a
 * Runnable, and their page listeners re-post that Runnable after each settled page. Several
 * network calls run as a chain: the banner list, then app info, then the message list, which fills
 * the local database and the unread badge. Module taps either start an activity with shared extras
 * or first fetch module details from the server and act on the reply.
 */
package com.calledor.kcc2015.atv.module;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.adapter.ImageViewPagerAdapter;
import com.calledor.kcc2015.adapter.MainModuleItem;
import com.calledor.kcc2015.adapter.ModuleMainGridAdapter;
import com.calledor.kcc2015.atv.AtvBase;
import com.calledor.kcc2015.atv.event.AtvEventMyEvent;
import com.calledor.kcc2015.atv.event.AtvEventSettingMain;
import com.calledor.kcc2015.atv.message.AtvMessage;
import com.calledor.kcc2015.atv.message.AtvMessageTalk;
import com.calledor.kcc2015.atv.module.booth.AtvBooth;
import com.calledor.kcc2015.atv.module.map.AtvCustomImageMain;
import com.calledor.kcc2015.atv.module.map.AtvSketchMap;
import com.calledor.kcc2015.atv.module.media.AtvMediaMain;
import com.calledor.kcc2015.atv.module.notice.AtvNotice;
import com.calledor.kcc2015.atv.module.photo.AtvPhotoMain;
import com.calledor.kcc2015.atv.module.schedule.AtvMySchedule;
import com.calledor.kcc2015.atv.module.schedule.AtvSchedule;
import com.calledor.kcc2015.atv.module.speaker.AtvSpeaker;
import com.calledor.kcc2015.atv.module.sponsor.AtvModuleSponsor;
import com.calledor.kcc2015.atv.module.talk.AtvTalkDetail;
import com.calledor.kcc2015.atv.module.talk.AtvTalkList;
import com.calledor.kcc2015.common.Constants;
import com.calledor.kcc2015.net.http.GFailedHandler;
import com.calledor.kcc2015.net.http.GJSONDecoder;
import com.calledor.kcc2015.net.http.GPClient;
import com.calledor.kcc2015.net.http.GResultHandler;
import com.calledor.kcc2015.util.Alert;
import com.calledor.kcc2015.util.CommonUtil;
import com.calledor.kcc2015.util.DBHelper;
import com.calledor.kcc2015.util.FileUtil;
import com.calledor.kcc2015.util.FormatUtil;
import com.calledor.kcc2015.util.ImageUtil;
import com.calledor.kcc2015.util.JSONUtil;
import com.calledor.kcc2015.util.LangUtil;
import com.calledor.kcc2015.util.LogUtil;
import com.calledor.kcc2015.util.SPUtil;
import com.calledor.kcc2015.view.GImageView;
import com.calledor.kcc2015.view.MyViewPager;
import com.calledor.kcc2015.view.NestedGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * Main event screen built on AtvBase; the setView, findView, init and configureListener overrides
 * fill in the base screen's steps, and init relies on views and fields that findView has already
 * assigned.
 */
public class AtvModuleMainGrid extends AtvBase {
	
	/**
	 * Universal Image Loader singleton and display options, both assigned in findView; the
	 * loader's disk and memory caches are cleared there whenever the stored app version code
	 * differs from the installed one.
	 */
	ImageLoader imageLoader;
	DisplayImageOptions options;
	/**
	 * Static reference set to this instance in setView, so code outside the activity can reach the
	 * current grid screen; onStop and onPause do not reset it.
	 */
	public static AtvModuleMainGrid moduleMainGridActivity;
	
	// 상단 이미지 모듈
	private GImageView mImgModule = null;
	
	// 상단 타이틀 베이스
	private View mBaseTopInfo = null;
	// 상단 타이틀 텍스트
	private TextView mTxtTitle = null;
	// 상단 날짜 텍스트
	private TextView mTxtDate = null;
	// 상단 장소 텍스트
	private TextView mTxtPlace = null;
	/**
	 * Attendance button, hidden in init; its click asks for confirmation and only then sends
	 * callApi_Attendance.
	 */
	private Button btnAttendance = null;
	// 상하 모듈 베이스
	private LinearLayout mBaseModuleBody = null;
		
	/**
	 * Grid that shows the fixed module tiles; getModuleDataList gives it a new adapter on every
	 * onResume.
	 */
	private NestedGridView gvMain = null;
	
	ModuleMainGridAdapter gridAdapter = null;
	
	// 그리드형태의 모듈 데이터 배열
	private JSONArray mModuleArray = null;
	
	// 이벤트 데이터 JSON
	private JSONObject mJson = new JSONObject();
	
	/**
	 * Event id from the EXTRAS_ID extra; getBundle rejects any value below 1, and the event API
	 * paths and the message POST use it.
	 */
	private int mEventID = 0;
	
	// 배너 페이저
	private ViewPager mBannerPager = null;	
	// 배너 페이저 어댑터
	private ImageViewPagerAdapter mBannerPagerAdapter = null;
	
	// 메인이미지 페이저
	private MyViewPager vpMainImagePager = null;
	// 메인이미지 페이저 어댑터
	private ImageViewPagerAdapter mainImagePagerAdapter = null;
	
	ScrollView svMain = null;

	private LinearLayout.LayoutParams mImgParam = null;
	
	/** 앱 자체의 멤버 정보 조회용 */
	private JSONObject mUserInfo = null;
	
	/**
	 * Speaker list from the getspeaker request; only its first entry is used, to open a message
	 * conversation.
	 */
	private JSONArray mUserList = null;
	
	private DBHelper mDbHelper = null;
	
	/**
	 * Creates the DBHelper on first use and reuses it afterwards, so callApi_getMessageInfo's
	 * insert and its unread count go through one helper instance.
	 */
	private DBHelper getDBHelper() {
		if(mDbHelper == null) {
			mDbHelper = new DBHelper(this);
		}
		return mDbHelper;
	}
	
	/**
	 * Event name in the current language, set by initDataBinding from "name" for Korean and from
	 * "name_en" otherwise.
	 */
	private String eventName = "";
	
	/**
	 * Store links copied from the app-info reply in callApi_getAppInfo; they stay empty until that
	 * request succeeds.
	 */
	String android_store_url = "";
	String iphone_store_url = "";
	
	/**
	 * getModuleItem clears and refills this same list and returns it, so the grid adapter and the
	 * item-click listener read one shared list, and a click position maps straight to an index
	 * here.
	 */
	ArrayList<MainModuleItem> module_list = new ArrayList<MainModuleItem>();
	
	protected Handler handler = null;	
	
	/**
	 * Copies AtvEventMyEvent's static instance reference at the moment this activity object is
	 * constructed; later changes to that static are not seen through this field.
	 */
	AtvEventMyEvent myeventActivity = AtvEventMyEvent.myeventActivity;

	/**
	 * Returns false when the JSON extra is missing or empty, or when EXTRAS_ID is below 1; for
	 * example, an intent without EXTRAS_ID reads the default 0 and is rejected. The JSON check
	 * runs first, so a missing JSON string fails before the id is looked at.
	 */
	@Override
	protected boolean getBundle() {
		
		String jsonString = getIntent().getStringExtra("EXTRAS_JSON_STRING");
		mEventID = getIntent().getIntExtra("EXTRAS_ID", 0);
		if(FormatUtil.isNullorEmpty(jsonString)) return false;
		
		if(mEventID < 1) return false;
		
		mJson = JSONUtil.createObject(jsonString);
		
		// Stores the parsed event through SPUtil as the selected event; this runs only after both
		// checks have passed.
		SPUtil.getInstance().setSelectedEventInfo(getContext(), mJson);
		
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs after the base class setup, so a notification launch opens its target screen on top
		// of this one.
		checkPush();
	}

	/**
	 * Acts only when the intent action is "ACTION_NOTIFY": push_type_id "1" or "2" opens
	 * AtvTalkDetail and "3" opens AtvMessageTalk, while any other or missing id does nothing. The
	 * new intent keeps the same action so the target screen can tell that it came from a
	 * notification.
	 */
	private void checkPush() {
		LogUtil.intent("checkPush", getIntent());
		
		String action = getIntent().getAction();
		if("ACTION_NOTIFY".equals(action)) {
			String push_type_id = getIntent().getStringExtra("push_type_id");
			if("1".equals(push_type_id)) {
				
				// 푸시에 의한 게시판 화면 이동
				Intent intent = new Intent();
				intent.setAction("ACTION_NOTIFY");
				// Copies the whole extras bundle, push_type_id included, so the target screen gets
				// every field the notification carried.
				intent.putExtras(getIntent().getExtras());
				intent.setClass(this, AtvTalkDetail.class);
				// FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing instance of the
				// target in the task instead of stacking a second one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				startActivity(intent);
			}else if("2".equals(push_type_id)) {
				
				// 푸시에 의한 게시판 화면 이동
				Intent intent = new Intent();
				intent.setAction("ACTION_NOTIFY");
				intent.putExtras(getIntent().getExtras());
				intent.setClass(this, AtvTalkDetail.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				startActivity(intent);
			}else if("3".equals(push_type_id)) {
				
				// 푸시에 의한 쪽지 화면 이동
				Intent intent = new Intent();
				intent.setAction("ACTION_NOTIFY");
				intent.putExtras(getIntent().getExtras());
				intent.setClass(this, AtvMessageTalk.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				startActivity(intent);
			}
		}
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_module_main_grid);
		// Records this instance in the static field as soon as the layout is set.
		moduleMainGridActivity = this;
	}

	@Override
	protected void findView() {
		svMain = (ScrollView) findViewById(R.id.svMain);
		mImgModule = (GImageView) findViewById(R.id.imgModule);
		mBaseTopInfo = findViewById(R.id.baseTopInfo);
		mTxtTitle = (TextView) findViewById(R.id.txtTitle);
		mTxtDate = (TextView) findViewById(R.id.txtDate);
		mTxtPlace = (TextView) findViewById(R.id.txtPlace);
		mBaseModuleBody = (LinearLayout) findViewById(R.id.baseModuleBody);
		mBannerPager = (ViewPager) findViewById(R.id.pagerBanner);
		gvMain = (NestedGridView)findViewById(R.id.gvMain);
		
		vpMainImagePager = (MyViewPager) findViewById(R.id.vpMainImagePager);
		btnAttendance = (Button) findViewById(R.id.btnAttendance);
		// 메인이미지 페이지 안보이게 설정
		vpMainImagePager.setVisibility(View.GONE);
		
		mImgModule.setVisibility(View.VISIBLE);
		mImgModule.setImageResource(R.drawable.img_module_no);
		
		handler = new Handler();
		
		imageLoader = ImageLoader.getInstance();
		
		// resetViewBeforeLoading(false) keeps the previous image until the new one arrives;
		// RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, which halves the bitmap memory.
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(false)
		.cacheOnDisc(true)
		.cacheInMemory(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		// 업데이트에 따른 캐시 삭제
		int prevVersionCode = 0;
		int versionCode = 0;		
		
		// A missing stored value reads as 0, so on a first launch with version code 12, 0 != 12
		// clears both image caches and 12 is then written for the next launch.
		prevVersionCode = SPUtil.getInstance().readInt(this, "spu.sys", "PREV_APP_VERSION", 0);
		try {
			// If the package lookup fails, versionCode stays 0 and that 0 is what gets compared
			// and stored.
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) { }
		

		// 이전과 현재 버전코드가 다르면 이전 등록된 캐시 삭제
		if(prevVersionCode != versionCode) {
			imageLoader.clearDiscCache();
            imageLoader.clearMemoryCache();			
		}
		
		// Written on every findView, so each launch compares against the version of the run before
		// it.
		SPUtil.getInstance().writeInt(this, "spu.sys", "PREV_APP_VERSION", versionCode);
		
	}

	/**
	 * Compares dot-separated numeric segments and returns false as soon as a server segment is
	 * lower than the installed one at the same index. Server "1.2" against installed "1.2.1"
	 * reaches index 2, where the server side runs out and the installed 1 > 0 returns false;
	 * server "1.2.3" against "1.2" returns true. A segment that is not a decimal integer throws
	 * NumberFormatException to the caller.
	 */
	boolean isLatestVersion(String server_version, String installed_version) {
		// The regex "[.]" matches a literal dot; a bare "." would match every character and leave
		// no segments.
		String[] vals1 = server_version.split("[.]");
		String[] vals2 = installed_version.split("[.]");
		int length = vals1.length > vals2.length ? vals1.length : vals2.length;
		for (int i = 0; i < length; i++) {
			try {
				if (Integer.parseInt(vals1[i]) < Integer.parseInt(vals2[i])) {
					return false;
				}
			} catch (IndexOutOfBoundsException e) {
				// 서버 버전에 없는 자리는 0으로 간주
				if (i >= vals1.length && Integer.parseInt(vals2[i]) > 0) {
					return false;
				}
			}
		}
		return true;
	}
	
	@Override
	protected void init() {
		
		// 상단 타이틀
		mImgTopTitle.setVisibility(View.VISIBLE);
		mImgTopTitle.setImageResource(R.drawable.app_title);
		
		mBtnTopLeftImg.setVisibility(View.GONE);
		
		llTopLeftMessage.setVisibility(View.VISIBLE);
		txtTopLeftMessageCount.setVisibility(View.GONE);
		imgTopLeftMessage.setVisibility(View.VISIBLE);
		
		mBtnTopRightImg3.setVisibility(View.GONE);
		mBtnTopRightImg3.setImageResource(R.drawable.btn_top_setting);
		
		mBtnTopRightTxt.setVisibility(View.GONE);
		mBtnTopRightTxt.setText(LangUtil.getStringFromRes(getContext(), R.string.invite));
		mBtnTopRightTxt.setBackgroundDrawable(null);
		
		btnAttendance.setVisibility(View.GONE);
		
		// 단말 기기에 따른 사이즈 및 비율 정보 설정
		getDisplaySize();
		
		mBannerPagerAdapter = new ImageViewPagerAdapter();
		mBannerPager.setAdapter(mBannerPagerAdapter);
		// Banner height is 15% of mDeviceSize[0]; with 1080 it becomes 162 pixels.
		mBannerPager.getLayoutParams().height = (int)(mDeviceSize[0] * 0.15);
		
		mainImagePagerAdapter = new ImageViewPagerAdapter();
		vpMainImagePager.setAdapter(mainImagePagerAdapter);
		// 480:267 비율로 상단 영역 높이 계산
		float fHeight = (int)(mDeviceSize[0] / 480.0 * 267.0);
		mImgModule.getLayoutParams().height = (int)fHeight;
		
		// The same height goes to the header image, the info base and the main image pager, so all
		// three cover the same area.
		mBaseTopInfo.getLayoutParams().height = (int)fHeight;
		vpMainImagePager.getLayoutParams().height = (int)fHeight;
		
		// 상단 타이틀 바인딩
		initDataBinding();
		
	}
	
	/**
	 * Fills the header from mJson: the photo_1 header image, the date range, the title and place
	 * in the current language, and then the main image pager from the photo_0 to photo_3 fields.
	 */
	private void initDataBinding() {
		
		// 상단 이미지 타이틀 설정
		String photo_1_thumb = JSONUtil.getString(mJson, "photo_1");
		LogUtil.d("photo_1_thumb : " + photo_1_thumb);
		
		if(FormatUtil.isNullorEmpty(photo_1_thumb)) {
			mImgModule.setImageResource(R.drawable.img_module_no);
		} else {
			mImgModule.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The stored photo_1 value is a path, so it is appended to the API host to form the
			// full image address.
			mImgModule.setImageURL("https://eventapp.example" + photo_1_thumb, photo_1_thumb);
		}
		
		String beginAt = JSONUtil.getString(mJson, "begin_at");
		String endAt = JSONUtil.getString(mJson, "end_at");
		// The first five characters of begin_at are removed from end_at to shorten the range. For
		// begin "2015.10.21 09:00" and end "2015.10.22 18:00", date is "2015." and the text
		// becomes "2015.10.21 09:00 ~ 10.22 18:00". A begin shorter than 5 gives "", and end_at is
		// shown whole.
		String date = beginAt.length() < 5 ? "" : beginAt.substring(0, 5);
		// String.replace removes every occurrence of the prefix in end_at, not only the first one.
		String itemDate = beginAt + " ~ " + endAt.replace(date, "");
		
		mTxtDate.setText(itemDate);
		// Only LANG_TYPE_KR uses the Korean fields; every other language falls back to the _en
		// fields.
		if (mLanguageType == Constants.LANG_TYPE_KR) {
			mTxtTitle.setText(JSONUtil.getString(mJson, "name"));
			
			mTxtPlace.setText(JSONUtil.getString(mJson, "location"));
			eventName = JSONUtil.getString(mJson, "name");
			
		} else {
			
			mTxtTitle.setText(JSONUtil.getString(mJson, "name_en"));
			
			mTxtPlace.setText(JSONUtil.getString(mJson, "location_en"));
			eventName = JSONUtil.getString(mJson, "name_en");
		}
		
		
		ArrayList<String> arList = new ArrayList<String>();
		
		// Checks photo_0 to photo_3, four keys, and skips empty ones, so photo_1 appears both as
		// the header image and as a pager page.
		for(int i = 0; i < 4; i++) {
			String photo_i = JSONUtil.getString(mJson, "photo_" + i, "");
			if("".equals(photo_i) || photo_i == null) continue;
			
			arList.add(photo_i);
		}
		
		// With no photos, the pager stays hidden and the placeholder image remains in the header.
		if(arList.size() > 0) {
			setViewPagerAdapter(this, arList);
		} else {
			
			vpMainImagePager.setVisibility(View.GONE);
			
			mImgModule.setVisibility(View.VISIBLE);
			mImgModule.setImageResource(R.drawable.img_module_no);
		}
		
	}
	
	/**
	 * Rebuilds the banner pager from the server list. A null or empty array hides the pager and
	 * returns, so the auto-advance removed on the next line stays stopped. Each page opens its
	 * "href" in a viewer app when tapped, and the page listener sets the delay before the next
	 * advance.
	 */
	private void setDataBanner(final JSONArray bannerArray) {
		mBannerHandler.removeCallbacks(mBannerRunnable);
		
		// 페이지 수 설정
		mBannerPager.setOffscreenPageLimit(10);
		if(bannerArray == null || bannerArray.length() == 0) {
			mBannerPager.setVisibility(View.GONE);
			return;
		}
		
		mBannerPagerAdapter.clear();
		// When the adapter reloads a page view, this listener reapplies the image and the same
		// click behaviour that the loop below sets on first creation.
		mBannerPagerAdapter.setOnReLoadJsonListener(new ImageViewPagerAdapter.IReLoadJsonListener() {
			@Override
			public void onReLoad(GImageView imageView, final JSONObject json) {
				LogUtil.d("배너 리로딩 : " + json.toString());
				
				setImageView(imageView, JSONUtil.getString(json, "banner", "", false));
				imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						String href = JSONUtil.getString(json, "href", "", false);
						if(!FormatUtil.isNullorEmpty(href)) {
							if(!href.startsWith("http://") && !href.startsWith("https://")) {
								href = "http://" + href;
							}
							
							final String url = href;
							// Any exception from startActivity, such as no app that can handle the
							// URI, is caught, and the tap does nothing.
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								startActivity(intent);
							} catch(Exception e) {
								
							}
						}
						
					}
				});
			}
		});
		
		for(int i = 0; i < bannerArray.length(); i++) {
			
			final JSONObject json = JSONUtil.getJSONObject(bannerArray, i);
			
			GImageView itemImg = new GImageView(this);
			setImageView(itemImg, JSONUtil.getString(json, "banner", "", false));
			
			itemImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					String href = JSONUtil.getString(json, "href", "", false);
					if(!FormatUtil.isNullorEmpty(href)) {
						if(!href.startsWith("http://") && !href.startsWith("https://")) {
							href = "http://" + href;
						}
						
						final String url = href;
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
						} catch(Exception e) {
							
						}
					}
					
				}
			});
			
			// The adapter keeps each view together with its image path and its JSON, which
			// getItemJson later returns for the page listener's delay lookup.
			mBannerPagerAdapter.add(itemImg, JSONUtil.getString(json, "banner", "", false), json);
			
		}
		
		mBannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
				// Logging only; the delay actually used is read below from
				// module.properties.delay.
				LogUtil.d("time : " + JSONUtil.getInteger(mBannerPagerAdapter.getItemJson(position), "time", 10000));
				
				JSONObject json = mBannerPagerAdapter.getItemJson(position);
				LogUtil.d("json : " + json.toString());
				JSONObject jsonModule = JSONUtil.getJSONObject(json, "module");
				JSONObject jsonProperties = JSONUtil.getJSONObject(jsonModule, "properties");
				
				// The delay is given in seconds: a delay of 3 gives 3000 ms, and a missing value
				// gives 1 × 1000 = 1000 ms.
				int time = JSONUtil.getInteger(jsonProperties, "delay", 1) * 1000;
				LogUtil.d("jsonProperties time : " + time);
				
				mBannerHandler.removeCallbacks(mBannerRunnable);
				mBannerHandler.postDelayed(mBannerRunnable, time);
				
				LogUtil.d(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
				// Any scroll movement cancels the pending advance, so dragging pauses the
				// rotation; the advance is posted again only once the offset is back at 0, that
				// is, when a page has settled.
				mBannerHandler.removeCallbacks(mBannerRunnable);
				
				if(positionOffset == 0) {
					LogUtil.d("time : " + JSONUtil.getInteger(mBannerPagerAdapter.getItemJson(position), "time", 1000));
					
					JSONObject json = mBannerPagerAdapter.getItemJson(position);
					LogUtil.d("json : " + json.toString());
					JSONObject jsonModule = JSONUtil.getJSONObject(json, "module");
					JSONObject jsonProperties = JSONUtil.getJSONObject(jsonModule, "properties");
					
					int time = JSONUtil.getInteger(jsonProperties, "delay", 1) * 1000;
					LogUtil.d("jsonProperties time : " + time);
					
					mBannerHandler.postDelayed(mBannerRunnable, time);
				}
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		mBannerPager.setCurrentItem(0);
		
		// The first advance waits for item 0's "time" value in milliseconds, 10000 by default,
		// rather than the properties delay the listener uses for later pages.
		int time = JSONUtil.getInteger(mBannerPagerAdapter.getItemJson(0), "time", 10000);
		mBannerHandler.removeCallbacks(mBannerRunnable);
		mBannerHandler.postDelayed(mBannerRunnable, time);
		
	}
	
	/**
	 * Handler and Runnable that advance the banner by one page. The Runnable does not post itself
	 * again; the next run is scheduled by the page listener when the page change it causes
	 * settles.
	 */
	private Handler mBannerHandler = new Handler();
	private Runnable mBannerRunnable = new Runnable() {
		
		@Override
		public void run() {
			
			int curPosition = mBannerPager.getCurrentItem();
			int adapterCount = mBannerPagerAdapter.getCount();
			// An empty adapter makes the run a no-op, which also covers onStart posting before any
			// banner has loaded.
			if(adapterCount == 0) return;
			
			int nextPosition = curPosition + 1;

			LogUtil.e(nextPosition);
			
			// On the last page it jumps to page 0 without animation; with 3 pages and the current
			// index 2, next is 3, which is >= 3, so the pager shows page 0.
			if(nextPosition >= adapterCount) {
				mBannerPager.setCurrentItem(0, false);
			} else {
				mBannerPager.setCurrentItem(nextPosition, true);
			}
		}
	};
    
    /**
     * Static fields shared by every instance of this class and driven only by onPauseImageThread
     * and onResumeImageThread.
     */
    private static int mPosition = 1;
    private static Runnable runnable;
    private static Thread thread;
    private static boolean Animation;
 
       
    /**
     * 메인 이미지 갯수만큼 뷰페이저 초기화
     */
	public void setViewPagerAdapter(Context context, ArrayList<String> arrBannerList) {
		mMainImageHandler.removeCallbacks(mMainImageRunnable);
		
		// 페이지 수 설정
		vpMainImagePager.setOffscreenPageLimit(10);
		if(arrBannerList == null || arrBannerList.size() == 0) {
			vpMainImagePager.setVisibility(View.GONE);
			return;
		}
		
		mainImagePagerAdapter.clear();
		// When the adapter reloads a page view, it is refilled through setMainImageView with that
		// page's URL.
		mainImagePagerAdapter.setOnReLoadListener(new ImageViewPagerAdapter.IReLoadListener() {
			
			@Override
			public void onReLoad(GImageView imageView, String url) {
				setMainImageView(imageView, url);
			}
		});
		
		for(int i = 0; i < arrBannerList.size(); i++) {
			
			final String photo_url = arrBannerList.get(i);
			
			GImageView itemImg = new GImageView(this);
			setMainImageView(itemImg, photo_url);
			
			mainImagePagerAdapter.add(itemImg, photo_url);
			
		}
		
		// Each settled page, whether selected or scrolled back to offset 0, re-posts the advance
		// after 5000 ms, and any drag cancels it first.
		vpMainImagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				mMainImageHandler.removeCallbacks(mMainImageRunnable);
				mMainImageHandler.postDelayed(mMainImageRunnable, 5000);
				
				LogUtil.d(position);
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
				mMainImageHandler.removeCallbacks(mMainImageRunnable);
				
				if(positionOffset == 0) {
					mMainImageHandler.postDelayed(mMainImageRunnable, 5000);
				}
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		vpMainImagePager.setCurrentItem(0);
		mMainImageHandler.removeCallbacks(mMainImageRunnable);
		mMainImageHandler.postDelayed(mMainImageRunnable, 5000);
		
    }
    // Thread를 종료하는 함수
    private void onPauseImageThread() 
    {
        Animation = false;
        
        if (thread != null) 
        {
            thread.interrupt();
            thread = null;
        }
    }
     
    // Thread를 다시 시작하는 함수
    private void onResumeImageThread() 
    {
        Animation = true;
         
        // A thread is created only when none is held, so calling this twice in a row starts just
        // one.
        if (thread == null) 
        {
            thread = new Thread(runnable);
            thread.start();
        }
    }
	
	/**
	 * Handler and Runnable that advance the main image pager; unlike the banner, wrapping from the
	 * last page back to page 0 is animated, so with 4 pages and the current index 3 it scrolls
	 * smoothly to page 0.
	 */
	private Handler mMainImageHandler = new Handler();
	private Runnable mMainImageRunnable = new Runnable() {
		
		@Override
		public void run() {
			
			int curPosition = vpMainImagePager.getCurrentItem();
			int adapterCount = mainImagePagerAdapter.getCount();
			if(adapterCount == 0) return;
			
			int nextPosition = curPosition + 1;

			LogUtil.e(nextPosition);
			
			if(nextPosition >= adapterCount) {
				vpMainImagePager.setCurrentItem(0, true);
			} else {
				vpMainImagePager.setCurrentItem(nextPosition, true);
			}
		}
	};
	
	/**
	 * Resets the callback and tag first, so a reused view carries no state from its previous URL.
	 * A non-null loaded bitmap is set on the view and tagged with its URL, and an empty URL shows
	 * the banner_quick placeholder instead. CENTER_CROP fills the header and crops the overflow.
	 */
	private void setMainImageView(final GImageView img, final String photo_url) {
		
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		img.setCallback(null);
		img.setTag(null);
		
		if(!FormatUtil.isNullorEmpty(photo_url)) {
			img.setCallback(new GImageView.Callback() {
				
				@Override
				public void callback(int result, Object tag, Bitmap bitmap) {
					if(bitmap != null) {
						img.setImageBitmap(bitmap);
						img.setTag(photo_url);
					}
				}
			});
			
			
			img.setImageURL(ImageUtil.wrapImgUrl(photo_url, ""), photo_url);
		} else {
			img.setTag(photo_url);
			img.setImageResource(R.drawable.banner_quick);
		}
	}
	
	/**
	 * Same loading steps as setMainImageView, but with FIT_XY, which stretches the banner image to
	 * the exact bounds of the pager.
	 */
	private void setImageView(final GImageView img, final String photo_url) {
		
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		img.setCallback(null);
		img.setTag(null);
		
		if(!FormatUtil.isNullorEmpty(photo_url)) {
			img.setCallback(new GImageView.Callback() {
				
				@Override
				public void callback(int result, Object tag, Bitmap bitmap) {
					if(bitmap != null) {
						img.setImageBitmap(bitmap);
						img.setTag(photo_url);
					}
				}
			});
			
			img.setImageURL(ImageUtil.wrapImgUrl(photo_url, ""), photo_url);
		} else {
			img.setTag(photo_url);
			img.setImageResource(R.drawable.banner_quick);
		}
	}

	@Override
	protected void configureListener() {
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnAttendance.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Alert alert = new Alert();
				alert.setOnCloseListener(new Alert.OnCloseListener() {
					
					@Override
					public void onClose(DialogInterface dialog, int which) {
						// Only a close result of 1 sends the attendance request; any other button
						// just closes the dialog.
						if(which == 1) {
							callApi_Attendance();
						}
					}
				});
				
				alert.showAlert(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_attendance), true, new String[] { LangUtil.getStringFromRes(getContext(), R.string.confirm), LangUtil.getStringFromRes(getContext(), R.string.cancel) });

			}
		});
		
		
		mBtnTopRightTxt.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				
				// The invitation always uses the Korean template and the Korean "name", whatever
				// the language setting, followed by the market URL that callApi_getAppInfo stored.
				String content = String.format("[%s]에서 귀하를 초대합니다.\n구글플레이에서 다운받기>", JSONUtil.getString(mJson, "name"));
				
				String url = "";
				url = url + SPUtil.getInstance().getMarketUrl(AtvModuleMainGrid.this);
				
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				// FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET lets the share target be cleared from the
				// task when the task is reset from the launcher.
				shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				shareIntent.putExtra(Intent.EXTRA_TEXT, content + "\n" + url);
				shareIntent.setType("text/plain");

				startActivity(Intent.createChooser(shareIntent, LangUtil.getStringFromRes(getContext(), R.string.invite)));
			}
		});
		
		//switch_icon
		mBtnTopLeftImg2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// 행사 설정 화면으로 이동
				Intent intent = new Intent(AtvModuleMainGrid.this, AtvEventSettingMain.class);
				// CLEAR_TOP with SINGLE_TOP reuses an existing settings screen already in the task
				// and delivers the intent to it instead of creating a new instance.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				
			}
		});		
		
		// setting_icon
		mBtnTopRightImg3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// 행사 설정 화면으로 이동
				Intent intent = new Intent(AtvModuleMainGrid.this, AtvEventSettingMain.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				
			}
		});
		
		imgTopLeftMessage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(AtvModuleMainGrid.this, AtvMessage.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				
			}
		});
		
	}
	
		
	/**
	 * 이벤트 모듈 리스트 요청
	 */
	
	private void callApi_getEventModuleList() {
		final GPClient client = new GPClient(this);
		client.setUri("https://eventapp.example" + String.format("/api/v1/event/%s/module", mEventID));
		client.addParameter("_method", "GET");
		client.setDecoder(new GJSONDecoder(2));
		client.addProgress();
		client.addHandler(new GFailedHandler() {
			
			@Override
			public void failedExecute(GBean bean) {
				
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				if(bean.getHttpStatus() != 401) {
					
					if(bean.getHttpStatus() == 400) {
						
						LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : " + 400);
						
					} else if(bean.getHttpStatus() == 500) {
						
						LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : " + 500);
						
					} else {
						Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
					}
					
				}
			}
		});
		
		client.addHandler(new GResultHandler() {
			
			@Override
			public GBean result(GBean bean, Object objEntity, int status, String reason, JSONObject json) {
				// The decoded entity is cast to a JSONArray, so a reply of any other shape throws
				// a ClassCastException here.
				mModuleArray = (JSONArray)objEntity;
				Log.i("모듈 리스트", mModuleArray.toString());
				
				try {
				// 리스트 세팅
				mBaseModuleBody.removeAllViews();
				} catch(Exception e) {
					Log.e("mBaseModuleBody remove", e.toString());
				}
				
				return null;
			}
		});
		
		// Sent through cancelAndExecute, while callApi_getModuleInfo and callApi_getModuleLinkInfo
		// use execute.
		GExecutor.getInstance().cancelAndExecute(client);
	}
	
	/**
	 * 메인화면 그리드에 표시할 고정 모듈 목록
	 */
	public ArrayList<MainModuleItem> getModuleItem() {
		module_list.clear();
		
		MainModuleItem item = new MainModuleItem();
		item.setId(1);
		item.setName("Itinerary");
		item.setEvent_id(143);
		item.setType("custom_tab");
		item.setSort(1);
		item.setImg_resource(R.drawable.module_icon_01);
		module_list.add(item);
		
		MainModuleItem item2 = new MainModuleItem();
		item2.setId(2);
		item2.setName("Program");
		item2.setEvent_id(143);
		item2.setType("custom_tab");
		item2.setSort(2);
		item2.setImg_resource(R.drawable.module_icon_02);
		module_list.add(item2);
		
		MainModuleItem item3 = new MainModuleItem();
		item3.setId(3);
		item3.setName("CEO Forum");
		item3.setEvent_id(143);
		item3.setType("custom_tab");
		item3.setSort(3);
		item3.setImg_resource(R.drawable.module_icon_03);
		module_list.add(item3);
		
		MainModuleItem item4 = new MainModuleItem();
		item4.setId(4);
		item4.setName("Dinner Info");
		item4.setEvent_id(143);
		item4.setType("custom_tab");
		item4.setSort(4);
		item4.setImg_resource(R.drawable.module_icon_04);
		module_list.add(item4);
		
		MainModuleItem item5 = new MainModuleItem();
		item5.setId(5);
		item5.setName("Hotel Info");
		item5.setEvent_id(143);
		item5.setType("custom_tab");
		item5.setSort(5);
		item5.setImg_resource(R.drawable.module_icon_05);
		module_list.add(item5);
		
		MainModuleItem item6 = new MainModuleItem();
		item6.setId(6);
		item6.setName("Travel Info");
		item6.setEvent_id(143);
		item6.setType("custom_tab");
		item6.setSort(6);
		item6.setImg_resource(R.drawable.module_icon_06);
		module_list.add(item6);
		
		MainModuleItem item7 = new MainModuleItem();
		item7.setId(2491);
		item7.setName("Currency");
		item7.setEvent_id(143);
		item7.setType("link");
		item7.setSort(7);
		item7.setImg_resource(R.drawable.module_icon_07);
		module_list.add(item7);
		
		MainModuleItem item8 = new MainModuleItem();
		item8.setId(2493);
		item8.setName("Weather");
		item8.setEvent_id(143);
		item8.setType("link");
		item8.setSort(8);
		item8.setImg_resource(R.drawable.module_icon_08);
		module_list.add(item8);
		
		MainModuleItem item9 = new MainModuleItem();
		item9.setId(2551);
		item9.setName("Event");
		item9.setEvent_id(143);
		item9.setType("link");
		item9.setSort(9);
		item9.setImg_resource(R.drawable.module_icon_09);
		module_list.add(item9);
		
		MainModuleItem item10 = new MainModuleItem();
		item10.setId(2490);
		item10.setName("Survey");
		item10.setEvent_id(143);
		item10.setType("poll");
		item10.setSort(10);
		item10.setImg_resource(R.drawable.module_icon_10);
		module_list.add(item10);
		
		MainModuleItem item11 = new MainModuleItem();
		item11.setId(2492);
		item11.setName("Facebook");
		item11.setEvent_id(143);
		item11.setType("link");
		item11.setSort(11);
		item11.setImg_resource(R.drawable.module_icon_11);
		module_list.add(item11);
		
		MainModuleItem item12 = new MainModuleItem();
		item12.setId(2482);
		item12.setName("Chat");
		item12.setEvent_id(143);
		item12.setType("finding");
		item12.setSort(12);
		item12.setImg_resource(R.drawable.module_icon_12);
		module_list.add(item12);
		
		return module_list;
	}
	
	
	/**
	 * Loads the banner list for the event. On success it builds the pager and then starts
	 * callApi_getAppInfo; on failure it only hides the pager, so app info and the message refresh
	 * that follows it are not requested on that path.
	 */
	private void callApi_getEventBannerList() {
		final GPClient client = new GPClient(this);
		client.setUri("https://eventapp.example" + String.format("/api/v1/event/%s/banner", mEventID));
		client.addParameter("_method", "GET");
		client.setDecoder(new GJSONDecoder(2));
		client.addProgress();
		client.addHandler(new GFailedHandler() {
			
			@Override
			public void failedExecute(GBean bean) {
				
				mBannerPager.setVisibility(View.GONE);
			}
		});
		
		
		client.addHandler(new GResultHandler() {
			
			@Override
			public GBean result(GBean bean, Object objEntity, int status, String reason, JSONObject json) {
				JSONArray data = (JSONArray) objEntity;
				
				setDataBanner(data);
				
				callApi_getAppInfo();
				
				return null;
			}
		});
		
		GExecutor.getInstance().cancelAndExecute(client);
	}
	
	/**
	 * Fills one module tile from its JSON; a null JSON makes the tile INVISIBLE, which keeps its
	 * space in the layout, unlike GONE. A "schedule" module also saves its id as the event's
	 * schedule id.
	 */
	private void bindingModule(JSONObject json, LinearLayout itemModule) {
		if(json == null) {
			itemModule.setVisibility(View.INVISIBLE);
			return;
		}
		
		String icon = JSONUtil.getString(json, "icon");
		String name = JSONUtil.getString(json, "name");
		final int id = JSONUtil.getInteger(json, "id");
		final int event_id = JSONUtil.getInteger(json, "event_id");
		final String type = JSONUtil.getString(json, "type");
		final String nameEn = JSONUtil.getString(json, "name_en");
		final JSONObject data = json;
		
		GImageView imgModule = (GImageView) itemModule.findViewById(R.id.imgModule);
		final ImageView ivNew = (ImageView) itemModule.findViewById(R.id.ivNew);
		TextView txtModule = (TextView) itemModule.findViewById(R.id.txtModule);
		
		
		if("schedule".equalsIgnoreCase(type)) {
			SPUtil.getInstance().setEventScheduleID(getContext(), id);
		}
		
		if (mLanguageType == Constants.LANG_TYPE_KR) txtModule.setText(name);
		else txtModule.setText(nameEn);
		if(!FormatUtil.isNullorEmpty(icon) && !icon.contains("https://eventapp.example")) {
			if(!icon.contains("http://")) {
				icon =  "https://eventapp.example" +  icon;
			}
			Log.i("icon url",icon);	
		} else {
			Log.i("icon url","icon url 없음");
		}
		
		
		Log.i("아이콘 url 추출 결과", FileUtil.getFileName(icon));
		
		
		// The image is cached under the file name taken from the icon URL.
		imgModule.setImageURLCache(icon, FileUtil.getFileName(icon));
		
		
		// new 이미지 처리
		String module_last_id = SPUtil.getInstance().readString(this, "spu.sys", "module_id:"+id+"-last_id", "0");
		String module_prev_last_id = SPUtil.getInstance().readString(this, "spu.sys", "module_id:"+id+"-prev_last_id", "0");
		
		if(Integer.parseInt(module_last_id) > Integer.parseInt(module_prev_last_id)){
			ivNew.setVisibility(View.GONE);
		} else {
			ivNew.setVisibility(View.GONE);
		}
		
		itemModule.setVisibility(View.VISIBLE);
		itemModule.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goModule(event_id, id, type, nameEn, data);
			}
		});
	}
	
	/**
	 * Marks the module as seen, then maps its type to a screen. The types from "outline" to
	 * "board" match case-insensitively, and the rest need an exact match. "link", "question" and
	 * "basic" return early and act through network calls; every other match shares the extras
	 * added at the end. An unknown type, or a board type other than 0 or 1, starts nothing.
	 */
	private void goModule(int eventId, int moduleId, String type, String nameEn, JSONObject json) {
		
		String module_last_id = SPUtil.getInstance().readString(this, "spu.sys", "module_id:"+moduleId+"-last_id", "0");
		String module_prev_last_id = SPUtil.getInstance().readString(this, "spu.sys", "module_id:"+moduleId+"-prev_last_id", "0");
		
		// When last_id is greater than prev_last_id, it is copied over, so the same comparison in
		// bindingModule is false from then on.
		if(Integer.parseInt(module_last_id) > Integer.parseInt(module_prev_last_id)){
			SPUtil.getInstance().writeString(this, "spu.sys", "module_id:"+moduleId+"-prev_last_id", module_last_id);
		}
		
		final String EXTRAS_MODULE_ID = "EXTRAS_MODULE_ID";
		final String EXTRAS_MODULE_ID_MAP = "EXTRAS_MODULE_ID_MAP";
		final String EXTRAS_TYPE = "EXTRAS_TYPE";
		final String EXTRAS_TITLE = "EXTRAS_TITLE";
		
		Intent intent = null;
		
		if("outline".equalsIgnoreCase(type)) {
			// 모듈 데이터에서 map 색출
			
			intent = new Intent(getApplicationContext(), AtvModuleEventInfo.class);
			
			// 모듈 데이터에 MAP이 있다면 해당 ID를 전달한다.
        	for(int i = 0; i < mModuleArray.length(); i++) {
        		JSONObject item = JSONUtil.getJSONObject(mModuleArray, i);
        		
        		if(!"map".equalsIgnoreCase(JSONUtil.getString(item, "type"))) continue;
        		
        		intent.putExtra(EXTRAS_MODULE_ID_MAP, JSONUtil.getInteger(item, "id", -1));
        		
        		break;
        	}
			
		} else if("schedule".equalsIgnoreCase(type)) {
			intent = new Intent(getApplicationContext(), AtvSchedule.class);
			
		} else if("speaker".equalsIgnoreCase(type)) {
			intent = new Intent(getApplicationContext(), AtvSpeaker.class);
			intent.putExtra(EXTRAS_TYPE, AtvSpeaker.TYPE_SPEAKER);
			
		} else if("exhibitor".equalsIgnoreCase(type)) {
			intent = new Intent(getApplicationContext(), AtvBooth.class);
			// 모듈 데이터에 MAP이 있다면 해당 ID를 전달한다.
        	for(int i = 0; i < mModuleArray.length(); i++) {
        		JSONObject item = JSONUtil.getJSONObject(mModuleArray, i);
        		
        		if(!"map".equalsIgnoreCase(JSONUtil.getString(item, "type"))) continue;
        		
        		intent.putExtra(EXTRAS_MODULE_ID_MAP, JSONUtil.getInteger(item, "id", -1));
        		
        		break;
        	}
			
		} else if("map".equalsIgnoreCase(type)) {
			intent = new Intent(getApplicationContext(), AtvSketchMap.class);
			
		} else if("user_schedule".equalsIgnoreCase(type)) {
			intent = new Intent(getApplicationContext(), AtvMySchedule.class);
			
		} else if("board".equalsIgnoreCase(type)) {
			// "properties" holds a JSON string rather than a nested object, so it is read as text
			// and parsed a second time.
			String m_properties_json = JSONUtil.getString(json, "properties", "", false);
			
			JSONObject jsonProperties = JSONUtil.createObject(m_properties_json);
			
			
			int board_type = JSONUtil.getInteger(jsonProperties, "type", -1);
			
			if(board_type == 0) {
				intent = new Intent(getApplicationContext(), AtvTalkList.class);
				String title = JSONUtil.getString(json, "name", "");
				intent.putExtra(EXTRAS_TITLE, title);
			} else if(board_type == 1) {
				intent = new Intent(getApplicationContext(), AtvPhotoMain.class);
			} else {
				LogUtil.json(json);
				
			}
			
		} else if("finding".equals(type)) {
			intent = new Intent(getApplicationContext(), AtvModuleSearchUser.class);
			
		} else if("notice".equals(type)) {
			intent = new Intent(getApplicationContext(), AtvNotice.class);
			
		} else if("contact".equals(type)) {
			intent = new Intent(getApplicationContext(), AtvModuleOffice.class);
			
		} else if("poll".equals(type)) {
			intent = new Intent(getApplicationContext(), AtvModuleSurvey.class);
			
		} else if("video".equals(type)) {
			intent = new Intent(getApplicationContext(), AtvMediaMain.class);
			
		} else if("sponsor".equals(type)) {
			intent = new Intent(getApplicationContext(), AtvModuleSponsor.class);
			
		} else if("link".equals(type)) {
			
			String m_properties_json = JSONUtil.getString(json, "properties", "", false);
			JSONObject jsonProperties = JSONUtil.createObject(m_properties_json);
			
			String url = JSONUtil.getString(jsonProperties, "href", "", false);
			
			// The module request is sent without waiting; the link below opens immediately,
			// whatever that request returns.
			callApi_getModuleInfo(moduleId);
			
			
			if(!FormatUtil.isNullorEmpty(url)) {
				try {
					Intent intent_2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent_2);
				} catch(Exception e) {
					
				}
			} else {
				
				Alert alert = new Alert();
				alert.showAlert(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_no_url));
			}
			
			return;
		} else if("question".equals(type)) {
			
			callApi_getMainSpeakerInfo(moduleId);
			
			return;
		} else if("basic".equals(type)) {
			
			callApi_getBasicModuleInfo(moduleId);
			
			return;
		}
		
		if(intent != null) {
			// Shared extras for every screen started from here: the event id, the module id and
			// the full module JSON as a string.
			intent.putExtra("EXTRAS_EVENT_ID", eventId);
			intent.putExtra(EXTRAS_MODULE_ID, moduleId);
			intent.putExtra("EXTRAS_JSON_STRING", json.toString());
			startActivity(intent);
		}
		
	}
	
	/** 
	 * 기본 행사 기능 세부 정보 조회
	 * @param basic_id - 모듈 정보 번호
	 */
	private void callApi_getBasicModuleInfo(int basic_id) {
		final GPClient client = new GPClient(this, 200);
		client.setUri("https://eventapp.example" + String.format("/api/v1/basic/%s/getbasic", basic_id));
		client.addParameter("_method", "GET");
		client.addProgress();
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			
			@Override
			public void failedExecute(GBean bean) {
				
				LogUtil.d("failedExecute bean : " + bean.toString());
				
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				if(bean.getHttpStatus() != 401) {
					
					if(bean.getHttpStatus() == 400) {
						
						LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : " + 400);
						
					} else if(bean.getHttpStatus() == 500) {
						
						LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : " + 500);
						
					} else {
						Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
					}
					
				}
				
			}
		});
		client.addHandler(new IHttpHandler() {
			
			@Override
			public GBean handle(GBean bean) {
				
				JSONObject mModuleInfo = (JSONObject) bean.get("entity");
				
				LogUtil.e("mModuleInfo : " + mModuleInfo.toString());
				
				String basic_code = JSONUtil.getString(mModuleInfo, "basic_code", "");
				Log.i("리턴리스트 0번째값 getbasic ", basic_code);
				
				if(basic_code.startsWith("link")) {
					
					Intent intent = new Intent(getContext(), AtvModuleLink.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					String title = "나의 일정";
					intent.putExtra("EXTRAS_TITLE", title);
                    startActivity(intent);
					
				} else if(basic_code.startsWith("call")) {
					
					// Every "call" and ":" is removed, not only the prefix, so "call:123" becomes
					// "123"; ACTION_DIAL only fills in the dialer and does not place the call.
					String contact_phone = basic_code.replace("call", "").replace(":", "");
					
					 try {    
						 Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contact_phone));
						 startActivity(intent);
					 } catch (Exception e) {
						 Log.e("에러", e.toString());
					 }
				}
				
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}
	
	/** 
	 * 이벤트 모듈 정보 조회
	 * @param module_id - 모듈 정보 번호
	 */
	private void callApi_getModuleInfo(int module_id) {
		final GPClient client = new GPClient(this);
		client.setUri("https://eventapp.example" + String.format("/api/v1/module/%s", module_id));
		client.addParameter("_method", "GET");
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			
			@Override
			public void failedExecute(GBean bean) {
			}
		});
		client.addHandler(new GResultHandler() {
			
			@Override
			public GBean result(GBean bean, Object entity, int status,	String reason, JSONObject json) {
				return null;
			}
		});
		GExecutor.getInstance().execute(client);
	}
	
	/** 
	 * 메시지 보내기
	 */
	private void callApi_sendMessage(String to_id) {
		
		JSONObject userInfo = SPUtil.getInstance().getUserInfo(this);
		String sendName = JSONUtil.getString(userInfo, "name", "");
		
		Log.i("베이직모듈 수신자 닉네임 nickname", sendName);
		
		String contents = sendName + "님이 발언권을 신청했습니다.";
		
		GPClient client = new GPClient(this);
		client.setUri("https://eventapp.example/api/v1/message");
		client.addProgress();
		client.addParameter("_method", "POST");
		client.addParameter("event_id", mEventID);
		client.addParameter("receiver_id", to_id);
		client.addParameter("contents", contents);
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			
			@Override
			public void failedExecute(GBean bean) {
				
				LogUtil.d("failedExecute bean : " + bean.toString());
				
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				if(bean.getHttpStatus() != 401) {
					
					if(bean.getHttpStatus() == 400) {
						
						LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : " + 400);
						
					} else if(bean.getHttpStatus() == 500) {
						
						LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : " + 500);
						
					}
					
				}
				
				Alert alert = new Alert();
				alert.setOnCloseListener(new Alert.OnCloseListener() {
					
					@Override
					public void onClose(DialogInterface dialog, int which) {
						
					}
				});
				
				alert.showAlert(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				
			}
		});
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {

				JSONObject data = (JSONObject) bean.get("entity");
				Log.i("푸쉬결과", data.toString());
				
				Alert alert = new Alert();
				alert.setOnCloseListener(new Alert.OnCloseListener() {
					
					@Override
					public void onClose(DialogInterface dialog, int which) {
						
					}
				});
				
				alert.showAlert(getContext(), LangUtil.getStringFromRes(getContext(), R.string.req_speak_send_ok));
				
				
				return null;
			}
		});
		
		GExecutor.getInstance().cancelAndExecute(client);
	}
	
	
	/**
	 * Fetches the speaker list for a "question" module. A 401 shows a no-member toast, other
	 * failures are handled as in callApi_getEventModuleList, and on success the first speaker
	 * opens AtvMessageTalk. An empty list opens nothing.
	 */
	private void callApi_getMainSpeakerInfo(int module_id) {
		final GPClient client = new GPClient(this, 200);
		client.setUri("https://eventapp.example" + String.format("/api/v1/question/%s/getspeaker", module_id));
		client.addParameter("_method", "GET");
		client.addProgress();
		client.setDecoder(new GJSONDecoder(2));
		client.addHandler(new GFailedHandler() {
			
			@Override
			public void failedExecute(GBean bean) {
				
				LogUtil.d("failedExecute bean : " + bean.toString());
				
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				if(bean.getHttpStatus() == 401) {
					Alert.toastLong(getContext(), "회원정보가 없습니다.");
				} else {
					
					if(bean.getHttpStatus() == 400) {
						
						LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : " + 400);
						
					} else if(bean.getHttpStatus() == 500) {
						
						LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : " + 500);
						
					} else {
						Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
					}
					
				}
			}
		});
		client.addHandler(new IHttpHandler() {
			
			@Override
			public GBean handle(GBean bean) {

				
				mUserList = (JSONArray) bean.get("entity");
				LogUtil.e("mUserList : " + mUserList.toString());
				
				
				Log.i("유저정보", mUserList.toString());
				
				if(mUserList.length() > 0) {
					
					JSONObject json = JSONUtil.getJSONObject(mUserList, 0);
					String name = JSONUtil.getString(json, "name", "");
					String id = JSONUtil.getString(json, "id", "");
					
					Log.i("유저리스트 0번째값 name ", name);
					Log.i("유저리스트 0번째값 id ", id);
					
					Intent intent = new Intent(AtvModuleMainGrid.this, AtvMessageTalk.class);
					intent.putExtra("EXTRAS_JSON_STRING", json.toString());
					// EXTRAS_TYPE "module_main" and user_id go along with the speaker JSON so the
					// talk screen knows which user the conversation is with.
					intent.putExtra("EXTRAS_TYPE", "module_main");
					intent.putExtra("user_id", id);
					startActivity(intent);
					
				}
				
				
				
				return null;
			}
				
			
		});
		
		GExecutor.getInstance().cancelAndExecute(client);
	}
	
	private void initInfo() {
		
		String strName = JSONUtil.getString(mUserInfo, "name", "");
		String strGreeting = JSONUtil.getString(mUserInfo, "greeting", "");
		String strCountry = JSONUtil.getString(mUserInfo, "country", "");
		String strInstitution = JSONUtil.getString(mUserInfo, "institution", "");
		String strPosition = JSONUtil.getString(mUserInfo, "position", "");
		String strEmail = JSONUtil.getString(mUserInfo, "email", "");
		String strTel = JSONUtil.getString(mUserInfo, "", "");
		String strCellPhone = JSONUtil.getString(mUserInfo, "", "");
		String strIntroduction = JSONUtil.getString(mUserInfo, "introduction", "");
		
		
		
		// 이메일 마스크처리
		int nFirstPosition = strEmail.indexOf("@");
		int nLastPosition = strEmail.indexOf("@", 0);
		Log.i("이메일 @ 위치", Integer.toString(nFirstPosition));
		Log.i("이메일 아이디 길이", Integer.toString(nLastPosition));
		
		if(nLastPosition > 2) {
			String strEmailPartition1 = "**";
			String strEmailPartition2 = strEmail.substring(3);
			strEmail = strEmailPartition1 + strEmailPartition2;
		}
		
	}

	
	@Override
	protected void onStart() {
		super.onStart();
		
		if(mBannerHandler != null) {
			// Posting immediately advances the banner by one page as soon as the screen starts;
			// with no banners loaded, the run returns at once.
			mBannerHandler.post(mBannerRunnable);
		}
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		if(mBannerHandler != null) {
			// Stops the banner rotation while the screen is not visible; onStart posts it again.
			mBannerHandler.removeCallbacks(mBannerRunnable);
		}
		
	}
	
	/**
	 * 앱 관련 정보 조회
	 */
	private void callApi_getAppInfo() {
		final String app_id = "830";
		GPClient client = new GPClient(this);
		client.setUri("https://eventapp.example/api/v1/app/" + app_id);
		client.addParameter("_method", "GET");
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
			}
		});		
		client.addHandler(new IHttpHandler() {

			@Override
			public GBean handle(GBean bean) {
				final JSONObject data = (JSONObject) bean.get("entity");
				
				String version_android = JSONUtil.getString(data, "version_android");
				String href_android = JSONUtil.getString(data, "href_android");
				
				LogUtil.d("version_android : " + version_android);
				
				String current_version = CommonUtil.getCurrentVersion(getContext());
				
				// Dots are removed before parsing, so "1.2.3" becomes 123; a non-numeric result is
				// caught and skipped.
				String version_android_number = version_android.replace(".", "");
				LogUtil.d("version_android : " + version_android_number);
				LogUtil.d("version : " + current_version);
				
				try {
					int version_compare = Integer.parseInt(version_android_number);
					int my_version_compare = Integer.parseInt(current_version.replace(".", ""));
				} catch (NumberFormatException e) {}
				
				if(!FormatUtil.isNullorEmpty(href_android)) {
					SPUtil.getInstance().setMarketUrl(getContext(), href_android);
				}
				
				// 관리자 번호 세팅
				int master_id = JSONUtil.getInteger(data, "app_admin_id", 0);
				SPUtil.getInstance().setAppAdminNumber(getBaseContext(), master_id);
				
				String inquiry_tel = JSONUtil.getString(data, "contact_phone");
				String inquiry_email = JSONUtil.getString(data, "contact_email");
				String inquiry_website = JSONUtil.getString(data, "contact_website");
				
				android_store_url = JSONUtil.getString(data, "href_android");
				iphone_store_url = JSONUtil.getString(data, "href_iphone");
				
				callApi_getMessageInfo();
				
				return null;
			}
		});
		
		GExecutor.getInstance().cancelAndExecute(client);
		
	}
	
	/**
	 * 쪽지 리스트 정보
	 * 요청결과를 데이터 베이스에 입력
	 */
	private void callApi_getMessageInfo() {
		GPClient client = new GPClient(this, 200);
		
		client.setUri("https://eventapp.example/api/v1/message");
		client.addParameter("_method", "GET");
		client.setDecoder(new GJSONDecoder(2));
		client.addHandler(new GFailedHandler() {
			
			@Override
			public void failedExecute(GBean bean) {
			}
		});
		client.addHandler(new IHttpHandler() {

			@Override
			public GBean handle(GBean bean) {
				JSONArray data = (JSONArray) bean.get("entity");
				
				int counts = getDBHelper().insertMessageList(data);
				
				LogUtil.d("counts : " + counts);
				
				int unreadCount = getDBHelper().getMessageUnreadCount();
				txtTopLeftMessageCount.setText(String.valueOf(unreadCount));
				
				// The badge is hidden first and shown again only when the unread count is above 0,
				// so a count of 0 never appears.
				txtTopLeftMessageCount.setVisibility(View.GONE);
				if(unreadCount > 0) {
					txtTopLeftMessageCount.setVisibility(View.VISIBLE);
				}
				
				return null;
			}
		});
		
		GExecutor.getInstance().cancelAndExecute(client);
	}
	
	/**
	 * Sends the attendance check-in for the current event; both outcomes show an alert with a
	 * single confirm button, a failure message or a success message.
	 */
	private void callApi_Attendance() {
		GPClient client = new GPClient(this, 200);
		
		client.setUri("https://eventapp.example/api/v1/event/" + mEventID + "/attendance");
		client.addParameter("_method", "GET");
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			
			@Override
			public void failedExecute(GBean bean) {
				Alert alert = new Alert();
				alert.setOnCloseListener(new Alert.OnCloseListener() {
					@Override
					public void onClose(DialogInterface dialog, int which) { }
				});
				alert.showAlert(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_attendance_fail), true, new String[] { LangUtil.getStringFromRes(getContext(), R.string.confirm)});
				
				return;
			}
		});
		
		client.addHandler(new IHttpHandler() {

			@Override
			public GBean handle(GBean bean) {
				JSONObject data = (JSONObject) bean.get("entity");
				LogUtil.d("출석체크 결과 : " + data);
				
				Alert alert = new Alert();
				alert.setOnCloseListener(new Alert.OnCloseListener() {
					
					@Override
					public void onClose(DialogInterface dialog, int which) {
						
					}
				});
				
				alert.showAlert(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_attendance_ok), true, new String[] { LangUtil.getStringFromRes(getContext(), R.string.confirm)});
				return null;
			}
		});
		
		GExecutor.getInstance().cancelAndExecute(client);
	}
	
	@Override
    protected void onResume() {
		super.onResume();
		
		getModuleDataList();
    }
	
	/**
	 * Refills the fixed module list, attaches a new adapter and sets the click routing.
	 * "custom_tab", "poll" and "finding" start screens with an empty JSON extra, unlike goModule.
	 * "link" fetches the module and opens its href, and "basic" goes through
	 * callApi_getBasicModuleInfo.
	 */
	public void getModuleDataList() {
		module_list = getModuleItem();
		gridAdapter = new ModuleMainGridAdapter(this, module_list);
		gvMain.setAdapter(gridAdapter);
		gridAdapter.notifyDataSetChanged();
		
		gvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes module_list directly, which is valid because the adapter
				// was built on this same list.
				MainModuleItem selectedModule = module_list.get(position);
				final String type = selectedModule.getType();
				final int moduleId = selectedModule.getId();
				final int eventId = selectedModule.getEvent_id();
				Intent intent = null;
				
				if("album_board".equals(type)) { //앨범
					intent = new Intent(getApplicationContext(), AtvPhotoMain.class);
		        }
		        else if("finding".equals(type)) {
		        	intent = new Intent(getApplicationContext(), AtvModuleSearchUser.class);
				}
				else if("poll".equals(type)) {
					intent = new Intent(getApplicationContext(), AtvModuleSurvey.class);
				}
				else if("link".equals(type)) {
					// No intent is made for "link", so the intent != null check below skips it and
					// only the network reply opens the URL.
					callApi_getModuleLinkInfo(moduleId);
				}
				else if("basic".equals(type)) {
		        	
		        	callApi_getBasicModuleInfo(moduleId);
					return;
		        }
				else if("custom_tab".equals(type)) {
					intent = new Intent(getApplicationContext(), AtvCustomImageMain.class);
				}
				
				if(intent != null) {
					intent.putExtra("EXTRAS_EVENT_ID", eventId);
					intent.putExtra("EXTRAS_MODULE_ID", moduleId);
					intent.putExtra("EXTRAS_JSON_STRING", "");
					startActivity(intent);
				}
			}
		});
		
		// The banner pager is hidden on every call, so each resume hides it again.
		mBannerPager.setVisibility(View.GONE);
		
		callApi_getMessageInfo();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Fetches a module and opens entity.module.properties.href, where "properties" is a JSON
	 * string that is parsed again. An empty href shows a no-URL alert, and a failed request does
	 * nothing.
	 */
	private void callApi_getModuleLinkInfo(int module_id) {
		final GPClient client = new GPClient(this);
		client.setUri("https://eventapp.example" + String.format("/api/v1/module/%s", module_id));
		client.addParameter("_method", "GET");
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			
			@Override
			public void failedExecute(GBean bean) {
			}
		});
		client.addHandler(new IHttpHandler() {
			
			@Override
			public GBean handle(GBean bean) {
				
				JSONObject data = (JSONObject) bean.get("entity");
				try {
					Log.i("링크모듈 데이터 ", data.toString());
				} catch(Exception e) {
					Log.e("링크모듈 데이터 에러", e.toString());
				}
				
				JSONObject json = JSONUtil.getJSONObject(data, "module");
				String m_properties_json = JSONUtil.getString(json, "properties", "", false);
				JSONObject jsonProperties = JSONUtil.createObject(m_properties_json);
				
				String url = JSONUtil.getString(jsonProperties, "href", "", false);
				
				if(!FormatUtil.isNullorEmpty(url)) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					} catch(Exception e) {
						
					}
				} else {
					
					Alert alert = new Alert();
					alert.showAlert(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_no_url));
				}
				
				
				return null;
			}
		});
		
		GExecutor.getInstance().execute(client);
	}

}
