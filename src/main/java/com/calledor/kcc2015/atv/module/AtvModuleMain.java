/*
 * Main screen for one selected event. It shows the event header (title, date range, place and a
 * rotating pager of up to four photos), a timed banner carousel, and a three-column grid of module
 * tiles that open the event's sub-screens. Event data arrives as a JSON string plus an id in the
 * launching intent: getBundle parses and stores it, and init binds it into the header views. Every
 * onResume starts a chain of server calls, each launched from the previous call's success handler:
 * module list, then banners, then app info, then the message list that feeds the unread badge. Two
 * Handler and Runnable pairs advance the banner and photo pagers and are re-armed on each page
 * change.
 */
package com.calledor.kcc2015.atv.module;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.adapter.ImageViewPagerAdapter;
import com.calledor.kcc2015.atv.AtvBase;
import com.calledor.kcc2015.atv.MainApplication;
import com.calledor.kcc2015.atv.event.AtvEventMyEvent;
import com.calledor.kcc2015.atv.event.AtvEventSettingMain;
import com.calledor.kcc2015.atv.message.AtvMessage;
import com.calledor.kcc2015.atv.message.AtvMessageTalk;
import com.calledor.kcc2015.atv.module.booth.AtvBooth;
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
import com.calledor.kcc2015.util.InflateUtil;
import com.calledor.kcc2015.util.JSONUtil;
import com.calledor.kcc2015.util.LangUtil;
import com.calledor.kcc2015.util.LogUtil;
import com.calledor.kcc2015.util.SPUtil;
import com.calledor.kcc2015.view.GImageView;
import com.calledor.kcc2015.view.MyViewPager;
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
 * The top-bar views (mImgTopTitle, mBtnTopLeftImg, txtTopLeftMessageCount and the rest),
 * mDeviceSize and mLanguageType are used here but not declared in this class, so they are
 * inherited from AtvBase.
 */
public class AtvModuleMain extends AtvBase {

	/**
	 * Static reference assigned in setView and never cleared in this class, so it points at the
	 * most recently created instance.
	 */
	public static AtvModuleMain moduleMainActivity; 
	
	private GImageView mImgModule = null;
	private View mBaseTopInfo = null;
	private TextView mTxtTitle = null;
	private TextView mTxtDate = null;
	private TextView mTxtPlace = null;
	private Button btnAttendance = null;
	private LinearLayout mBaseModuleBody = null;

	/**
	 * Module list after the user-level filter in callApi_getEventModuleList. goModule scans it for
	 * the event's map module; tiles only exist once it has been set.
	 */
	private JSONArray mModuleArray = null;
	/**
	 * Selected event data. It starts as an empty object and is replaced by getBundle;
	 * initDataBinding reads name, location, begin_at, end_at and photo_0 to photo_3 from it.
	 */
	private JSONObject mJson = new JSONObject();
	/**
	 * Event id from EXTRAS_ID. getBundle rejects values below 1, and the id is substituted into
	 * the module, banner, message and attendance endpoints.
	 */
	private int mEventID = 0;
	
	private ViewPager mBannerPager = null;
	private ImageViewPagerAdapter mBannerPagerAdapter = null;
	private MyViewPager vpMainImagePager = null;
	private ImageViewPagerAdapter mainImagePagerAdapter = null;
	
	private LinearLayout.LayoutParams mImgParam = null;
	
	private JSONObject mUserInfo = null;
	private JSONArray mUserList = null;
	
	private DBHelper mDbHelper = null;
	
	private String eventName = "";
	String android_store_url = "";
	String iphone_store_url = "";
	
	ImageLoader imageLoader;
	DisplayImageOptions options;
	/**
	 * Static state shared by every instance: onResumeImageThread and onPauseImageThread toggle
	 * Animation and create or interrupt thread.
	 */
	private static boolean Animation;
	private static int mPosition = 1;
	protected Handler handler = null;
	private static Thread thread;
	private static Runnable runnable;
	AtvEventMyEvent myeventActivity = AtvEventMyEvent.myeventActivity;
	
	/**
	 * Lazily creates one DBHelper per activity, so the message insert and the unread count in
	 * callApi_getMessageInfo go through the same helper.
	 */
	private DBHelper getDBHelper() {
		if (mDbHelper == null) {
			mDbHelper = new DBHelper(this);
		}
		return mDbHelper;
	}
	
	/**
	 * Returns false and leaves mJson untouched when EXTRAS_JSON_STRING is null or empty, or when
	 * the id is below 1; a missing EXTRAS_ID reads as 0 and so fails. On success the parsed event
	 * is also saved as the selected event through SPUtil.
	 */
	protected boolean getBundle() {
		String jsonString = getIntent().getStringExtra("EXTRAS_JSON_STRING");
		mEventID = getIntent().getIntExtra("EXTRAS_ID", 0);
		
		if (FormatUtil.isNullorEmpty(jsonString)) return false;
		if (mEventID < 1) return false;
		
		mJson = JSONUtil.createObject(jsonString);
		SPUtil.getInstance().setSelectedEventInfo(getContext(), mJson);
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Forwarding does not finish this activity, so it stays in the task behind the screen
		// opened for the notification.
		checkPush();
		
		
	}
	
	private void checkPush() {
		LogUtil.intent("checkPush", getIntent());
		
		String action = getIntent().getAction();
		// Only intents with action ACTION_NOTIFY are forwarded. push_type_id 1 and 2 both open
		// AtvTalkDetail, 3 opens AtvMessageTalk, and any other or missing value opens nothing.
		if ("ACTION_NOTIFY".equals(action)) {
			String type = getIntent().getStringExtra("push_type_id");
			
			if ("1".equals(type)) {
				Intent intent = new Intent();
				intent.setAction("ACTION_NOTIFY");
				// A new Intent is built, so the action is set again and all incoming extras are
				// copied to give the target screen the same push payload.
				intent.putExtras(getIntent().getExtras());
				intent.setClass(this, AtvTalkDetail.class);
				// CLEAR_TOP closes the activities above an existing instance of the target in the
				// task rather than stacking another copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else if ("2".equals(type)) {
				Intent intent = new Intent();
				intent.setAction("ACTION_NOTIFY");
				intent.putExtras(getIntent().getExtras());
				intent.setClass(this, AtvTalkDetail.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else if ("3".equals(type)) {
				Intent intent = new Intent();
				intent.setAction("ACTION_NOTIFY");
				intent.putExtras(getIntent().getExtras());
				intent.setClass(this, AtvMessageTalk.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			
		}
		
	}
	
	protected void setView() {
		setView(R.layout.atv_module_main);
		
		moduleMainActivity = this;
	}
	
	protected void findView() {
		mImgModule = (GImageView)findViewById(R.id.imgModule);
		mBaseTopInfo = findViewById(R.id.baseTopInfo);
		mTxtTitle = (TextView)findViewById(R.id.txtTitle);
		mTxtDate = (TextView)findViewById(R.id.txtDate);
		mTxtPlace = (TextView)findViewById(R.id.txtPlace);
		mBaseModuleBody = (LinearLayout)findViewById(R.id.baseModuleBody);	
		mBannerPager = (ViewPager)findViewById(R.id.pagerBanner);
		vpMainImagePager = (MyViewPager)findViewById(R.id.vpMainImagePager);
		btnAttendance = (Button)findViewById(R.id.btnAttendance);
		
		// The single header image stays hidden while the photo pager is in use; initDataBinding
		// shows it only when there are no photos.
		mImgModule.setVisibility(View.GONE);
		
		handler = new Handler();
		imageLoader = ImageLoader.getInstance();
	 	// Images are cached in memory and on disk, scaled exactly to the target view, and decoded
	 	// as RGB_565, which uses two bytes per pixel instead of four.
	 	options = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(false)
			.cacheOnDisc(true)
			.cacheInMemory(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	}
	
	protected void init() {
		// Sets up the top bar for this screen. The message icon replaces the left image button.
		// The settings and invite buttons get their images but start hidden, as does the
		// attendance button.
		mImgTopTitle.setVisibility(View.VISIBLE);
		mImgTopTitle.setImageResource(R.drawable.title_quickguide);
		
		MainApplication application = (MainApplication)this.getApplication();

		String title = application.getAppTitle();
		mTxtTopTitle.setText(title);
		
		
		mBtnTopLeftImg.setVisibility(View.GONE);
		llTopLeftMessage.setVisibility(View.VISIBLE);
		txtTopLeftMessageCount.setVisibility(View.GONE);
		imgTopLeftMessage.setVisibility(View.VISIBLE);
		imgTopLeftMessage.setImageResource(R.drawable.ic_message);
		mBtnTopRightImg3.setVisibility(View.GONE);
		mBtnTopRightImg3.setImageResource(R.drawable.btn_top_setting);
		mBtnTopRightTxt.setVisibility(View.GONE);
		mBtnTopRightTxt.setBackgroundResource(R.drawable.top_bt_invite);
		btnAttendance.setVisibility(View.GONE);
		
		getDisplaySize();
		mBannerPagerAdapter = new ImageViewPagerAdapter();
		mBannerPager.setAdapter(mBannerPagerAdapter);
		// Banner height is 15% of mDeviceSize[0]; a value of 1080 gives 162 px. getDisplaySize is
		// called just before, ahead of any read of mDeviceSize.
		mBannerPager.getLayoutParams().height = (int) (mDeviceSize[0] * 0.15);
		
		mainImagePagerAdapter = new ImageViewPagerAdapter();
		vpMainImagePager.setAdapter(mainImagePagerAdapter);
		
		// 480:267 비율로 메인 이미지 높이를 맞춘다.
		int h = (int) (mDeviceSize[0] / 480.0 * 267.0);
		// With mDeviceSize[0] at 1080 this is 1080 / 480.0 * 267.0 = 600.75, truncated to 600. The
		// same h goes to all three views so the photo pager, the fallback image and the info
		// overlay line up.
		mImgModule.getLayoutParams().height = h;
		mBaseTopInfo.getLayoutParams().height = h;
		vpMainImagePager.getLayoutParams().height = h;
		
		// Must run after the adapters and heights above are set, since it may fill the photo pager
		// right away.
		initDataBinding();
	}
	


	private void initDataBinding() {
		
		// photo_1 alone feeds the fallback header image, loaded with the server host prepended;
		// the pager set up below covers it when photos exist.
		final String photo = JSONUtil.getString(mJson, "photo_1");
		LogUtil.d("photo_1_thumb : " + photo);
		
		if (FormatUtil.isNullorEmpty(photo)) {
			mImgModule.setImageResource(R.drawable.img_module_no);
		} else {
			mImgModule.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mImgModule.setImageURL("https://guide-server.example" + photo, photo);
		}
		String beginAt = JSONUtil.getString(mJson, "begin_at");
		String endAt = JSONUtil.getString(mJson, "end_at");		
		// If begin_at has at least five characters, every occurrence of its first five characters
		// is removed from end_at, so a shared leading part appears once. For example, begin_at
		// "AB-CD x" and end_at "AB-CD y" display as "AB-CD x ~  y". The length check avoids
		// substring failing on shorter values; in that case end_at is shown unchanged.
		String endAt2 = beginAt.length() < 5 ? endAt : endAt.replace(beginAt.substring(0, 5), "");
		
		mTxtDate.setText(beginAt + " ~ " + endAt2);
		// Korean shows the name and location fields, and every other language uses the _en
		// variants. eventName follows the same choice.
		if (mLanguageType == Constants.LANG_TYPE_KR) {
			mTxtTitle.setText(JSONUtil.getString(mJson, "name"));
			mTxtPlace.setText(JSONUtil.getString(mJson, "location"));
			eventName = JSONUtil.getString(mJson, "name");
		} else {
			mTxtTitle.setText(JSONUtil.getString(mJson, "name_en"));
			mTxtPlace.setText(JSONUtil.getString(mJson, "location_en"));
			eventName = JSONUtil.getString(mJson, "name_en");
		}
		
		ArrayList<String> photoList = new ArrayList<String>();
		// Collects photo_0 through photo_3 in order and skips missing or empty keys. With only
		// photo_1 and photo_3 set, the pager gets two pages.
		for (int i = 0; i < 4; i++) {
			String photoN = JSONUtil.getString(mJson, "photo_" + i, "");
			if (!"".equals(photoN) && photoN != null) {
				photoList.add(photoN);
			}
		}
		// With no photos the pager is hidden and the single image is shown with the placeholder
		// instead.
		if (photoList.size() > 0) {
			setViewPagerAdapter(AtvModuleMain.this, photoList);
		} else {
			vpMainImagePager.setVisibility(View.GONE);
			mImgModule.setVisibility(View.VISIBLE);
			mImgModule.setImageResource(R.drawable.img_module_no);
		}
	}
	
	/**
	 * Rebuilds the banner carousel from the server list. In each entry, banner is the image and
	 * href is the link opened on tap.
	 */
	private void setDataBanner(JSONArray jsonArray) {
		// Any pending auto-advance is cancelled first so an old timer can't move the pager while
		// it is refilled. A null or empty list hides the pager and leaves the timer off.
		mBannerHandler.removeCallbacks(mBannerRunnable);
		// Keeps up to 10 pages on each side alive, so swiping does not drop and reload banner
		// images.
		mBannerPager.setOffscreenPageLimit(10);
		
		if (jsonArray == null || jsonArray.length() == 0) {
			mBannerPager.setVisibility(View.GONE);
			return;
		}
		
		mBannerPagerAdapter.clear();
		// The adapter calls this to rebind a GImageView to its JSON entry, and the image and click
		// target are set the same way as for the new pages below.
		mBannerPagerAdapter.setOnReLoadJsonListener(new ImageViewPagerAdapter.IReLoadJsonListener() {
			@Override
			public void onReLoad(GImageView imageView, final JSONObject json) {
				LogUtil.d("배너 리로딩 : " + json.toString());
				setImageView(imageView, JSONUtil.getString(json, "banner", "", false));
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String href = JSONUtil.getString(json,"href","",false);
						if(!FormatUtil.isNullorEmpty(href)){
							String hrefTmp = href;
							
							if ( !hrefTmp.startsWith("http://") && !hrefTmp.startsWith("https://")) {
								hrefTmp = "http://" + hrefTmp;
							}
							
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(hrefTmp));
								startActivity(intent);
							} catch(Exception e){}
						}
					}
				});
			}
		});
		
		// One GImageView per entry. Each click listener captures its own json, so every page opens
		// its own href.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject json = JSONUtil.getJSONObject(jsonArray, i);
			GImageView imageView = new GImageView(this);
			setImageView(imageView, JSONUtil.getString(json, "banner", "", false));
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String href = JSONUtil.getString(json,"href","",false);
					
					if(!FormatUtil.isNullorEmpty(href)){
						String hrefTmp = href;
						
						if ( !hrefTmp.startsWith("http://") && !hrefTmp.startsWith("https://")) {
							hrefTmp = "http://" + hrefTmp;
						}
						
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(hrefTmp));
							startActivity(intent);
						} catch(Exception e){}
					}
				}
			});
			// The entry JSON is stored with the page so getItemJson(position) can later supply its
			// delay.
			mBannerPagerAdapter.add(imageView, JSONUtil.getString(json, "banner", "", false), json);
		}
		
		mBannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				LogUtil.d("time : " + JSONUtil.getInteger(mBannerPagerAdapter.getItemJson(position), "time", 10000));
				
				JSONObject json = mBannerPagerAdapter.getItemJson(position);
				LogUtil.d("json : " + json.toString());
				
				JSONObject jsonModule = JSONUtil.getJSONObject(json,"module");	
				JSONObject jsonProperties = JSONUtil.getJSONObject(jsonModule,"properties");
				// The delay is module.properties.delay in seconds, default 1. A delay of 3 arms
				// the next advance after 3000 ms; a missing delay gives 1000 ms.
				int jsonPropertiesTime = JSONUtil.getInteger(jsonProperties,"delay",1) * 1000;	
				LogUtil.d("jsonProperties time : " + jsonPropertiesTime);
				 
				// Removing before posting keeps at most one pending advance, however many page
				// events fire.
				mBannerHandler.removeCallbacks(mBannerRunnable);
				mBannerHandler.postDelayed(mBannerRunnable, jsonPropertiesTime);
				 
				LogUtil.d(position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// Any scroll movement cancels the timer so it can't jump pages mid-drag. It is
				// re-armed only when the offset is exactly 0, meaning the pager has settled on
				// page arg0.
				mBannerHandler.removeCallbacks(mBannerRunnable);
				if (arg1 == 0) {
					LogUtil.d("time : " + 	JSONUtil.getInteger(mBannerPagerAdapter.getItemJson(arg0), "time", 1000));
					
					JSONObject json = mBannerPagerAdapter.getItemJson(arg0);
					LogUtil.d("json : " + json.toString());
					
					JSONObject jsonModule = JSONUtil.getJSONObject(json,"module");	
					JSONObject jsonProperties = JSONUtil.getJSONObject(jsonModule,"properties");
					int jsonPropertiesTime = JSONUtil.getInteger(jsonProperties,"delay",1) * 1000;	
					LogUtil.d("jsonProperties time : " + jsonPropertiesTime);					
					
					mBannerHandler.postDelayed(mBannerRunnable, jsonPropertiesTime);
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		mBannerPager.setCurrentItem(0);
		
		// The first page waits for its top-level time field in milliseconds, default 10000. Later
		// pages use the module delay in seconds instead.
		int time = JSONUtil.getInteger(mBannerPagerAdapter.getItemJson(0), "time", 10000);
		
		mBannerHandler.removeCallbacks(mBannerRunnable);
		mBannerHandler.postDelayed(mBannerRunnable, time);
	}
	
	/**
	 * Banner timer. The runnable reads the pager's current page on each run, so it always advances
	 * from wherever the user left off.
	 */
	private Handler mBannerHandler = new Handler();
	private Runnable mBannerRunnable = new Runnable() {
		@Override
		public void run() {
			// Moves one page forward, and past the last page jumps back to 0 without animation.
			// With 3 banners on page 2, position becomes 3, which is not below 3, so page 0 is
			// shown. The resulting page change re-arms the timer, which keeps the carousel
			// cycling.
			int position = mBannerPager.getCurrentItem();
			int count = mBannerPagerAdapter.getCount();
			if (count == 0) return;
			position += 1;
			LogUtil.e(position);
			if (position >= count) {
				mBannerPager.setCurrentItem(0, false);
			} else {
				mBannerPager.setCurrentItem(position, true);
			}
		}
	};
	
	/**
	 * Fills the header photo pager from photoList and starts a fixed 5-second rotation. Pages are
	 * created with this activity.
	 */
	public void setViewPagerAdapter(Context context, final ArrayList<String> photoList) {
	
		// Cancels a previous rotation first. A null or empty list hides the pager and leaves it
		// stopped.
		mMainImageHandler.removeCallbacks(mMainImageRunnable);
		vpMainImagePager.setOffscreenPageLimit(10);
		
		if (photoList == null || photoList.size() == 0) {
			vpMainImagePager.setVisibility(View.GONE);
			return;
		}
		
		mainImagePagerAdapter.clear();
		// The reload callback reruns the same image setup for a page view the adapter hands back.
		mainImagePagerAdapter.setOnReLoadListener(new ImageViewPagerAdapter.IReLoadListener() {
			@Override
			public void onReLoad(GImageView imageView, String url) {
				setMainImageView(imageView, url);
			}
		});
		for (int i = 0; i < photoList.size(); i++) {
			String photoPath = photoList.get(i);
			GImageView imageView = new GImageView(this);
			setMainImageView(imageView, photoPath);
			mainImagePagerAdapter.add(imageView, photoPath);
		}
		// Same timer pattern as the banner pager, but with a constant 5000 ms wait instead of
		// per-page delays.
		vpMainImagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mMainImageHandler.removeCallbacks(mMainImageRunnable);
				mMainImageHandler.postDelayed(mMainImageRunnable, 5000);
				LogUtil.d(position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				mMainImageHandler.removeCallbacks(mMainImageRunnable);
				if (arg1 == 0) {
					mMainImageHandler.postDelayed(mMainImageRunnable, 5000);
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		vpMainImagePager.setCurrentItem(0);
		mMainImageHandler.removeCallbacks(mMainImageRunnable);
		mMainImageHandler.postDelayed(mMainImageRunnable, 5000);
	}
	
	/**
	 * Photo rotation timer. It advances one page, and from the last page returns to 0 with
	 * animation, where the banner jumps without it.
	 */
	private Handler mMainImageHandler = new Handler();
	private Runnable mMainImageRunnable = new Runnable() {
		@Override
		public void run() {
			int position = vpMainImagePager.getCurrentItem();
			int count = mainImagePagerAdapter.getCount();
			if (count == 0) return;
			position += 1;
			LogUtil.e(position);
			if (position >= count) {
				vpMainImagePager.setCurrentItem(0, true);
			} else {
				vpMainImagePager.setCurrentItem(position, true);
			}
		}
	};

	/**
	 * Clears the shared Animation flag, interrupts the static thread, and drops the reference so
	 * the next onResumeImageThread creates a fresh thread.
	 */
	private void onPauseImageThread() {
		
		Animation = false;
		
		if (thread != null)
		{
			thread.interrupt();
			thread = null;
		}
		
	}
	
	/**
	 * A new thread is created from the static runnable only when thread is null, so repeated
	 * resumes without a pause don't start a second one.
	 */
	private void onResumeImageThread() {
		
		Animation = true;
		
		if (thread == null)
		{
			thread = new Thread(runnable);
			thread.start();
		}
		
	}
	
	/**
	 * Header photo binding. Clearing the callback and tag first drops whatever a previous binding
	 * left on a reused view. The tag is set to the URL only once a bitmap arrives, so a null tag
	 * means no image has loaded yet. An empty URL shows the placeholder and sets the tag at once.
	 */
	private void setMainImageView(final GImageView imageView, final String url) {
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setCallback(null);
			imageView.setTag(null);
			
			if (!FormatUtil.isNullorEmpty(url)) {
				imageView.setCallback(new GImageView.Callback() {
					@Override
					public void callback(int result, Object tag, Bitmap bitmap) {
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
							imageView.setTag(url);
						}
					}
				});
				imageView.setImageURL(ImageUtil.wrapImgUrl(url,""), url);
			} else {
				imageView.setTag(url);
				imageView.setImageResource(R.drawable.banner_quick);
			}
	}
	
	/**
	 * Banner binding; same as setMainImageView except that the image is stretched with FIT_XY to
	 * fill the banner instead of being cropped.
	 */
	private void setImageView(final GImageView imageView, final String url) {
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setCallback(null);
			imageView.setTag(null);
			
			if (!FormatUtil.isNullorEmpty(url)) {
				imageView.setCallback(new GImageView.Callback() {
					@Override
					public void callback(int result, Object tag, Bitmap bitmap) {
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
							imageView.setTag(url);
						}
					}
				});
				imageView.setImageURL(ImageUtil.wrapImgUrl(url, ""), url);
			} else {
				imageView.setTag(url);
				imageView.setImageResource(R.drawable.banner_quick);
			}
	}
	
	
	
	/**
	 * Wires the top-bar and attendance buttons; each opens a screen, a dialog or a share chooser.
	 */
	protected void configureListener() {
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		// Attendance asks for confirmation first. callApi_Attendance runs only when the alert
		// reports which == 1; any other choice closes without a request.
		btnAttendance.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Alert alert = new Alert();
				alert.setOnCloseListener(new Alert.OnCloseListener() {
//					출석체크
					public void onClose(DialogInterface dialog, int which) {
						if (which == 1) {
							callApi_Attendance();
						}
					}
				});
				alert.showAlert(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_attendance), true, new String[] {LangUtil.getStringFromRes(getContext(), R.string.confirm), LangUtil.getStringFromRes(getContext(), R.string.cancel)});
			
			}
		});
		
		mBtnTopRightTxt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// The invite text uses the name field whatever the display language, followed by
				// the Android market URL and the iOS one, both read from SPUtil.
				// callApi_getAppInfo writes the Android one when the server sends it.
				String subject = String.format("[%s]에서 귀하를 초대합니다.\n구글플레이에서 다운받기>",
						JSONUtil.getString(mJson, "name"));
				
		 		String emailBody = "";
		 		
		 		SPUtil.getInstance().getMarketUrl(AtvModuleMain.this);
		 		String android = SPUtil.getInstance().getMarketUrl(AtvModuleMain.this);
		 		String iphone = "앱스토어에서 다운받기>\n" + SPUtil.getInstance().getMarketUrlIOS(AtvModuleMain.this);
		 		
		 		emailBody = android + "\n" + iphone;
		 		
		 		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		 		sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		 		sendIntent.putExtra(Intent.EXTRA_TEXT, subject + "\n" + emailBody);
		 		sendIntent.setType("text/plain");
		 		
		 		// Sent as plain text through a chooser so the user picks the sharing app.
		 		// CLEAR_WHEN_TASK_RESET removes that app's screen from this task when the task is
		 		// reset.
		 		startActivity(Intent.createChooser(sendIntent,
		 				LangUtil.getStringFromRes(getContext(), R.string.invite)));
			}
		});
		
		// Both settings buttons open the same screen. CLEAR_TOP with SINGLE_TOP brings back an
		// existing AtvEventSettingMain in the task instead of creating another.
		mBtnTopLeftImg2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AtvModuleMain.this, AtvEventSettingMain.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});
		
		mBtnTopRightImg3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AtvModuleMain.this, AtvEventSettingMain.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});
		// The message icon opens the message list with the same reuse flags.
		imgTopLeftMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AtvModuleMain.this, AtvMessage.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});
	}

	/**
	 * First link of the load chain started from onResume. It fetches the event's modules, filters
	 * them by user level, lays them out three per row, then starts the banner request. Every
	 * request in the chain goes through cancelAndExecute.
	 */
	private void callApi_getEventModuleList() {
		GPClient client = new GPClient(this);
		client.setUri("https://guide-server.example" + String.format("/api/v1/event/%s/module", mEventID));
		client.addParameter("_method", "GET");
		client.setDecoder(new GJSONDecoder(2));
		client.addProgress();
		// Status 401 shows a toast that no event exists, 400 and 500 are only logged, and anything
		// else shows the generic system alert. On any failure the chain stops, so banners, app
		// info and messages are not loaded.
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				if (bean.getHttpStatus() == 401) {
					Alert.toastLong(getContext(), "등록된 이벤트가  없습니다.");
				} else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				} else if (bean.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				} else {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
			}
		});
		client.addHandler(new GResultHandler() {
			@Override
			public GBean result(GBean bean, Object entity, int status,
					String reason, JSONObject json) {
				// The entity is cast to JSONArray, which matches the GJSONDecoder(2) set above;
				// the list requests in this class that use (2) all read arrays.
				mModuleArray = (JSONArray) entity;
				
				Log.i("모듈 리스트", mModuleArray.toString());
				try {
					// Clears the previous grid, since this runs on every resume; without it, rows
					// would pile up.
					mBaseModuleBody.removeAllViews();
				} catch (Exception e) {
					Log.e("mBaseModuleBody remove", e.toString());
				}
				
				//사용자 레벨이 40이면 basic, question 모듈만 남긴다.
				if (null != mModuleArray && mModuleArray.length() >= 1) { 
				// Level 40 keeps only basic and question modules, in server order. Every other
				// level keeps all modules, copied into a new array in the same order. For [basic,
				// map, question], level 40 ends up with [basic, question].
				if(SPUtil.getInstance().getUserLevel(getBaseContext()) == 40 ){
					JSONArray mModuleArrayFiltered = new JSONArray();
					ArrayList mModuleArrayList = new ArrayList<>();
					for (int i = 0; i < mModuleArray.length(); i++) {	
							String type = JSONUtil.getString(JSONUtil.getJSONObject(mModuleArray, i),"type");
							
							if("basic".equals(type)){
								Log.i("basic인 모듈", type);
								mModuleArrayList.add(JSONUtil.getJSONObject(mModuleArray, i));
							} else if("question".equals(type)){
								Log.i("question인 모듈", type);
								mModuleArrayList.add(JSONUtil.getJSONObject(mModuleArray, i));
							}else {
								Log.i("basic아닌 모듈", type);
							}
						}				
					 for (int k = 0; k <mModuleArrayList.size(); k++) {
						 
						 mModuleArrayFiltered.put((JSONObject)(mModuleArrayList.get(k)));
	
					}
					 mModuleArray = null;
					 mModuleArray = mModuleArrayFiltered;	
					} else {
						JSONArray mModuleArrayFiltered = new JSONArray();
						ArrayList mModuleArrayList = new ArrayList<>();
						for (int i = 0; i < mModuleArray.length(); i++) {	
								String type = JSONUtil.getString(JSONUtil.getJSONObject(mModuleArray, i),"type");
								
								if("basic".equals(type)){
									Log.i("basic인 모듈", type);
									mModuleArrayList.add(JSONUtil.getJSONObject(mModuleArray, i));
								}else {
									Log.i("basic아닌 모듈", type);
									mModuleArrayList.add(JSONUtil.getJSONObject(mModuleArray, i));
								}
							}				
						 for (int k = 0; k <mModuleArrayList.size(); k++) {
							 
							 mModuleArrayFiltered.put((JSONObject)(mModuleArrayList.get(k)));
		
						}
						 mModuleArray = null;
						 mModuleArray = mModuleArrayFiltered;						
				}
				}
				
				
				int w = mDeviceSize[0];
				// Each row is a third of mDeviceSize[0] tall, so the tiles come out roughly
				// square; a value of 1080 gives rows of 360.
				int h = w / 3;
				LinearLayout.LayoutParams multiModuleParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);

				// Steps three at a time. With 7 modules, rows start at 0, 3 and 6, and the last
				// row also asks for indexes 7 and 8; bindingModule hides a cell when given null,
				// so the row keeps three equal slots.
				for (int i = 0; i < mModuleArray.length(); i += 3) {
					View v = InflateUtil.inflate(getContext(), R.layout.row_module_multi, null);
					LinearLayout baseModule1 = (LinearLayout) v.findViewById(R.id.baseModule1);
					LinearLayout baseModule2 = (LinearLayout) v.findViewById(R.id.baseModule2);
					LinearLayout baseModule3 = (LinearLayout) v.findViewById(R.id.baseModule3);
					bindingModule(JSONUtil.getJSONObject(mModuleArray, i + 0), baseModule1);
					bindingModule(JSONUtil.getJSONObject(mModuleArray, i + 1), baseModule2);
					bindingModule(JSONUtil.getJSONObject(mModuleArray, i + 2), baseModule3);
					mBaseModuleBody.addView(v, multiModuleParam);
				}
				
				LogUtil.e("jsonArray : " + mModuleArray.length());
				
				// Banners are requested only after the grid exists.
				callApi_getEventBannerList();
				
				
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
		
	}
	
	/**
	 * Second link of the chain. A failure just hides the banner pager and ends the chain; success
	 * fills the carousel and moves on to app info.
	 */
	private void callApi_getEventBannerList() {
		GPClient client = new GPClient(this);
		client.setUri("https://guide-server.example" + String.format("/api/v1/event/%s/banner", mEventID));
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
			public GBean result(GBean bean, Object entity, int status,
					String reason, JSONObject json) {
				JSONArray mBannerArray = null;
				mBannerArray = (JSONArray) entity;
				setDataBanner(mBannerArray);
				
				callApi_getAppInfo();
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}
	
	/**
	 * Fills one tile from a module entry. A null entry makes the cell INVISIBLE rather than GONE,
	 * so it still takes its share of the row width.
	 */
	private void bindingModule(final JSONObject json, LinearLayout baseModule) {
		if (json == null) {
			baseModule.setVisibility(View.INVISIBLE);
			return;
		}
		
		String imageUrl = JSONUtil.getString(json, "icon");
		String title = JSONUtil.getString(json, "name");
		final int id = JSONUtil.getInteger(json, "id");
		final int event_id = JSONUtil.getInteger(json, "event_id");
		final String type = JSONUtil.getString(json, "type");
		String name_en = JSONUtil.getString(json, "name_en");
		GImageView imgModule = (GImageView) baseModule.findViewById(R.id.imgModule);
		ImageView imageNew = (ImageView) baseModule.findViewById(R.id.ivNew);
		TextView txtModule = (TextView) baseModule.findViewById(R.id.txtModule);
		
		
		//스케줄 모듈이면 해당 모듈 id를 저장한다.
		
		if ("schedule".equalsIgnoreCase(type)) {
			// Each schedule module met while building the grid overwrites the stored schedule id,
			// so when there are several, the last one wins.
			SPUtil.getInstance().setEventScheduleID(getContext(), id);
		}
		
		
		
		// Korean shows name and other languages show name_en; goModule is always passed name_en.
		if (mLanguageType == Constants.LANG_TYPE_KR) {
			txtModule.setText(title);
		} else {
			txtModule.setText(name_en);
		}
		
		if (!FormatUtil.isNullorEmpty(imageUrl) && !imageUrl.contains("https://guide-server.example")) {
			if (!imageUrl.contains("http://")) {
				imageUrl = "https://guide-server.example" + imageUrl;
			}
	
			Log.i("icon url", imageUrl);
		} else {
			Log.i("icon url", "icon url 없음");
		}
		
		String imgName = FileUtil.getFileName(imageUrl);
		Log.i("아이콘 url 추출 결과", imgName);
		imgModule.setImageURL(imageUrl);
		
//		최신값
		String strLastId = SPUtil.getInstance().readString(this, "spu.sys", "module_id:" + id + "-last_id", "0");
		//지난버전값
		String strLastIdPrev = SPUtil.getInstance().readString(this, "spu.sys", "module_id:" + id + "-prev_last_id", "0");

		if (Integer.parseInt(strLastId) > Integer.parseInt(strLastIdPrev)) {
			imageNew.setVisibility(View.GONE);
		} else {
			imageNew.setVisibility(View.GONE);
		}

		
		baseModule.setVisibility(View.VISIBLE);
		// The listener captures this module's ids, type and JSON, so each tile routes on its own
		// data.
		baseModule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goModule(event_id, id, type, name_en, json);
			}
		});
	}
	
	/**
	 * Routes a tile tap by module type. Types with a screen get EXTRAS_EVENT_ID, EXTRAS_MODULE_ID
	 * and the module JSON attached at the end. link, question and basic act right away instead and
	 * start no intent here.
	 */
	private void goModule(int eventId, int id, String type, String title, JSONObject json) {
		String strLastId = SPUtil.getInstance().readString(this, "spu.sys", "module_id:" + id + "-last_id", "0");
		String strLastIdPrev = SPUtil.getInstance().readString(this, "spu.sys", "module_id:" + id + "-prev_last_id", "0");
		
		// Marks the module as seen by copying last_id into prev_last_id when it is newer. With
		// last_id 12 and prev 9, prev becomes 12; a later tap finds them equal and writes nothing.
		if (Integer.parseInt(strLastId) > Integer.parseInt(strLastIdPrev)) {
			SPUtil.getInstance().writeString(this, "spu.sys", "module_id:" + id + "-prev_last_id", strLastId);
		}
		
		Intent intent = null;

		// outline, schedule, speaker, exhibitor, map, user_schedule and board are matched ignoring
		// case; the remaining types must match exactly.
		if ("outline".equalsIgnoreCase(type)) {
			intent = new Intent(getApplicationContext(), AtvModuleEventInfo.class);
			// Passes the id of the first map module in mModuleArray, or -1 if that module has no
			// id; with no map module the extra is left out.
			for (int i = 0; i < mModuleArray.length(); i++) {
				JSONObject jsonModule = JSONUtil.getJSONObject(mModuleArray, i);
				if ("map".equalsIgnoreCase(JSONUtil.getString(jsonModule, "type"))) {
					intent.putExtra("EXTRAS_MODULE_ID_MAP", JSONUtil.getInteger(jsonModule, "id", -1));
					break;
				}
			}
		} else if ("schedule".equalsIgnoreCase(type)) {
			intent = new Intent(getApplicationContext(), AtvSchedule.class);
		} else if ("speaker".equalsIgnoreCase(type)) {
			intent = new Intent(getApplicationContext(), AtvSpeaker.class);
			intent.putExtra("EXTRAS_TYPE", AtvSpeaker.TYPE_SPEAKER);
		} else if ("exhibitor".equalsIgnoreCase(type)) {
			intent = new Intent(getApplicationContext(), AtvBooth.class);
			for (int i = 0; i < mModuleArray.length(); i++) {
				JSONObject jsonModule = JSONUtil.getJSONObject(mModuleArray, i);
				if ("map".equalsIgnoreCase(JSONUtil.getString(jsonModule, "type"))) {
					intent.putExtra("EXTRAS_MODULE_ID_MAP", JSONUtil.getInteger(jsonModule, "id", -1));
					break;
				}
			}
		} else if ("map".equalsIgnoreCase(type)) {
			intent = new Intent(getApplicationContext(), AtvSketchMap.class);
		} else if ("user_schedule".equalsIgnoreCase(type)) {
			intent = new Intent(getApplicationContext(), AtvMySchedule.class);
		} else if ("board".equalsIgnoreCase(type)) {
			// properties is held as a JSON string inside the module and parsed here. Its type 0
			// opens the talk list titled with the module name and 1 opens the photo board; any
			// other value, including a missing one read as -1, only logs the module and opens
			// nothing.
			JSONObject jsonProperties = JSONUtil.createObject(
					JSONUtil.getString(json, "properties", "", false));
			int kind = JSONUtil.getInteger(jsonProperties, "type", -1);
			if (kind == 0) {
				intent = new Intent(getApplicationContext(), AtvTalkList.class);
				intent.putExtra("EXTRAS_TITLE", JSONUtil.getString(json, "name", ""));
			} else if (kind == 1) {
				intent = new Intent(getApplicationContext(), AtvPhotoMain.class);
			} else {
				LogUtil.json(json);
			}
		} else if ("finding".equals(type)) {
			intent = new Intent(getApplicationContext(), AtvModuleSearchUser.class);
		} else if ("notice".equals(type)) {
			intent = new Intent(getApplicationContext(), AtvNotice.class);
		} else if ("contact".equals(type)) {
			intent = new Intent(getApplicationContext(), AtvModuleOffice.class);
		} else if ("poll".equals(type)) {
			intent = new Intent(getApplicationContext(), AtvModuleSurvey.class);
		} else if ("video".equals(type)) {
			intent = new Intent(getApplicationContext(), AtvMediaMain.class);
		} else if ("sponsor".equals(type)) {
			intent = new Intent(getApplicationContext(), AtvModuleSponsor.class);
		} else if ("link".equals(type)) {
			JSONObject jsonProperties = JSONUtil.createObject(
					JSONUtil.getString(json, "properties", "", false));
			// The href is trimmed and opened as given, without the scheme that banner taps add. An
			// empty href shows the no-URL alert.
			String href = JSONUtil.getString(jsonProperties,"href","",false);
			
			if(!FormatUtil.isNullorEmpty(href)){
				try {
					Intent intent1 = new Intent(Intent.ACTION_VIEW,Uri.parse(href.trim()));
					startActivity(intent1);
				} catch(Exception e){}
			}else{
				// 주소가 존재하지 않을 경우
				final Alert alert = new Alert();
				alert.showAlert(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_no_url));
			}
		} else if("question".equals(type)) {
			// For question and basic modules the id goes to the server, and the screen to open is
			// chosen from the response.
			callApi_getMainSpeakerInfo(id);
		} else if("basic".equals(type)){
			callApi_getBasicModuleInfo(id);
		}
		
		
		if (intent != null) {
			intent.putExtra("EXTRAS_EVENT_ID", eventId);
			intent.putExtra("EXTRAS_MODULE_ID", id);
			// The full module JSON travels as a string extra.
			intent.putExtra("EXTRAS_JSON_STRING", json.toString());
			startActivity(intent);
		}
	}
	
	/**
	 * Asks the server what a basic module does through its basic_code. Codes starting with link
	 * open AtvModuleLink with a fixed title; codes starting with call open the dialer; any other
	 * code does nothing.
	 */
	private void callApi_getBasicModuleInfo(int moduleId) {
		GPClient client = new GPClient(this, 200);
		client.setUri("https://guide-server.example" + String.format("/api/v1/basic/%s/getbasic", moduleId));
		client.addParameter("_method", "GET");
		client.addProgress();
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				// 401 is passed over with no message here, unlike in callApi_getEventModuleList.
				if (bean.getHttpStatus() == 401) {
				} else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				} else if (bean.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				} else {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
			}
		});
		// This handler takes the decoded entity from the bean under "entity" instead of receiving
		// it as a parameter.
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {
				JSONObject jsonObject = (JSONObject)bean.get("entity");
				LogUtil.e("mModuleInfo : " + jsonObject.toString());
				
				String basicCode = JSONUtil.getString(jsonObject, "basic_code", "");
				Log.i("리턴리스트 0번째값 getbasic ", basicCode);
				
				//링크 일정관리
				if(basicCode.startsWith("link")){
					Intent intent = new Intent(getContext(), AtvModuleLink.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("EXTRAS_TITLE", "나의 일정");
					startActivity(intent);
					
			    //전화걸기
				} else if(basicCode.startsWith("call")){			
					
					// Every "call" and every ":" is removed from the code, so "call:123" dials
					// 123. ACTION_DIAL only fills in the dialer; the user still has to place the
					// call.
					String withoutPrefix = basicCode.replace("call", "");
					String phoneNum = withoutPrefix.replace(":", "");
					
					try {
						Intent intent = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:" + phoneNum));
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
	 * Builds a GET for a single module and runs it with execute rather than cancelAndExecute;
	 * neither handler acts on the result.
	 */
	private void callApi_getModuleInfo(int moduleid) {
		GPClient client = new GPClient(this);
		client.setUri("https://guide-server.example" + String.format("/api/v1/module/%s", moduleid));
		client.addParameter("_method", "GET");
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
			}
		});
		client.addHandler(new GResultHandler() {
			@Override
			public GBean result(GBean bean, Object entity, int status,
					String reason, JSONObject json) {
			
			return null;
			}
		});
		GExecutor.getInstance().execute(client);

	}
	
	/**
	 * Posts a message to the given receiver for this event. Its text is the current user's name
	 * followed by a fixed request-to-speak phrase. Success and failure each end in an alert whose
	 * close does nothing.
	 */
	private void callApi_sendMessage(String user_id) {

		String nickname = JSONUtil.getString(SPUtil.getInstance().getUserInfo(this), "name", "");
		Log.i("베이직모듈 수신자 닉네임 nickname", nickname );

		String contents = nickname + "님이 " + "발언권을 신청했습니다.";

		
		GPClient client = new GPClient(this);
		client.setUri("https://guide-server.example" + "/api/v1/message");
		client.addProgress();
		client.addParameter("_method", "POST");
		client.addParameter("event_id", mEventID);
		client.addParameter("receiver_id", user_id);
		client.addParameter("contents", contents);
		
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				// Status codes only change what is logged; every failure shows the system alert.
				if (bean.getHttpStatus() == 401) {
				} else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				} else if (bean.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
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
				JSONObject jsonObject = (JSONObject) bean.get("entity");
				Log.i("푸쉬결과", jsonObject.toString());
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
	 * Fetches the speakers for a question module and opens a conversation with the first one,
	 * passing its JSON, its id and EXTRAS_TYPE module_main. An empty list opens nothing.
	 */
	private void  callApi_getMainSpeakerInfo(int question_id){
			
		GPClient client = new GPClient(this, 200);
		client.setUri("https://guide-server.example" + String.format("/api/v1/question/%s/getspeaker", question_id));
		client.addParameter("_method", "GET");
		client.addProgress();
		client.setDecoder(new GJSONDecoder(2));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				if (bean.getHttpStatus() == 401) {
					Alert.toastLong(getContext(), "회원정보가 없습니다.");
				} else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				} else if (bean.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				} else {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
			}
		});
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {
				mUserList = (JSONArray)bean.get("entity");
				LogUtil.e("mUserList : " + mUserList.toString());
				
				Log.i("유저정보", mUserList.toString());

				if(mUserList.length() > 0){
					
					
					JSONObject jsonObject = JSONUtil.getJSONObject(mUserList, 0);
					String user_name = JSONUtil.getString(jsonObject, "name", "");
					// The id is read as a string, so a missing id becomes an empty user_id extra.
					String user_id = JSONUtil.getString(jsonObject, "id", "");

					Log.i("유저리스트 0번째값 name ", user_name);
					Log.i("유저리스트 0번째값 id ", user_id);
					
					
					Intent intent = new Intent(AtvModuleMain.this, AtvMessageTalk.class);
				
					intent.putExtra("EXTRAS_JSON_STRING", jsonObject.toString());
					intent.putExtra("EXTRAS_TYPE", "module_main");
					intent.putExtra("user_id", user_id);
					startActivity(intent);

				}
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);		
	}

	
	
	private void initInfo() {
		String nickname = JSONUtil.getString(mUserInfo, "name", "");
		String greeting = JSONUtil.getString(mUserInfo, "greeting", "");
		String country = JSONUtil.getString(mUserInfo, "country", "");
		String school = JSONUtil.getString(mUserInfo, "institution", "");
		String major = JSONUtil.getString(mUserInfo, "position", "");
		String email = JSONUtil.getString(mUserInfo, "email", "");
		String greetings = JSONUtil.getString(mUserInfo, "", "");
		String position = JSONUtil.getString(mUserInfo, "", "");
		String introduction = JSONUtil.getString(mUserInfo, "introduction", "");
		int  atIndex = email.indexOf("@");
		int  idLength = email.indexOf("@",0);
		Log.i("이메일 @ 위치", Integer.toString(atIndex));
		Log.i("이메일 아이디 길이", Integer.toString(idLength));
		
		if (idLength > 2) {
			String maskedEmail = "**" + email.substring(3);	
		} 
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Posting with no delay advances the banner one page as the screen becomes visible, and
		// the page change then re-arms the timer. With no banners the runnable returns at once.
		if (mBannerHandler != null) mBannerHandler.post(mBannerRunnable);
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Stops banner rotation while the screen is not visible; onStart restarts it.
		if (mBannerHandler != null) mBannerHandler.removeCallbacks(mBannerRunnable);
	}
	
	
	
	/**
	 * Third link of the chain. A non-empty href_android is saved as the market URL, app_admin_id
	 * (default 0) is saved, both store URLs are kept in fields, and the message request follows. A
	 * failure ends the chain silently.
	 */
	private void callApi_getAppInfo() {
		GPClient client = new GPClient(this);
		client.setUri("https://guide-server.example" + "/api/v1/app/830");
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
				JSONObject jsonObject = (JSONObject)bean.get("entity");
				
				String version_android = JSONUtil.getString(jsonObject, "version_android");
				String href_android = JSONUtil.getString(jsonObject, "href_android");

				LogUtil.d("version_android : " + version_android);
				String version = CommonUtil.getCurrentVersion(getContext());
				version_android = version_android.replace(".", "");
				LogUtil.d("version_android : " + version_android);
				LogUtil.d("version : " + version);
				try {
					int vInt1 = Integer.parseInt(version_android);
					int vInt2 = Integer.parseInt(version.replace(".", ""));
				} catch (NumberFormatException e) {}
				if (!FormatUtil.isNullorEmpty(href_android)) {
					SPUtil.getInstance().setMarketUrl(getContext(), href_android);
				}
				
				int app_admin_id = JSONUtil.getInteger(jsonObject, "app_admin_id", 0);
				SPUtil.getInstance().setAppAdminNumber(getBaseContext(), app_admin_id);
				
				JSONUtil.getString(jsonObject, "contact_phone");
				JSONUtil.getString(jsonObject, "contact_email");
				JSONUtil.getString(jsonObject, "contact_website");
				
				android_store_url = JSONUtil.getString(jsonObject, "href_android");
				iphone_store_url = JSONUtil.getString(jsonObject, "href_iphone");
				
				callApi_getMessageInfo();
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}
	
	/**
	 * Last link of the chain: downloads the message list, stores it in the local database and
	 * updates the unread badge from the database count.
	 */
	private void callApi_getMessageInfo() {
		GPClient client = new GPClient(this, 200);
		client.setUri("https://guide-server.example" + "/api/v1/message");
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
				JSONArray mUserList = (JSONArray)bean.get("entity");
				
				int count = getDBHelper().insertMessageList(mUserList);
				LogUtil.d("counts : " + count);
				int unReadCount = getDBHelper().getMessageUnreadCount();
				txtTopLeftMessageCount.setText(String.valueOf(unReadCount));
				// The badge is hidden first and shown only for a positive count, so zero unread
				// hides it even if it was visible before.
				txtTopLeftMessageCount.setVisibility(View.GONE);
				if (unReadCount > 0) {
					txtTopLeftMessageCount.setVisibility(View.VISIBLE);
				}
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);		
	}
	
	/**
	 * Marks attendance for mEventID with a GET. Success and failure each show a one-button alert
	 * that closes with no further action.
	 */
	private void callApi_Attendance() {
		GPClient client = new GPClient(this, 200);
		client.setUri("https://guide-server.example" + "/api/v1/event/" + mEventID + "/attendance");
		client.addParameter("_method", "GET");

		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				Alert alert = new Alert();
				alert.setOnCloseListener(new Alert.OnCloseListener() {
					public void onClose(DialogInterface dialog, int which) {
						
						
					}
				});
				alert.showAlert(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_attendance_fail), true, new String[] {LangUtil.getStringFromRes(getContext(), R.string.confirm)});
			
				
			}
		});
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {
				JSONObject jsonObject = (JSONObject)bean.get("entity");
				
				LogUtil.d("출석체크 결과 : " + jsonObject);
			
				Alert alert = new Alert();
				alert.setOnCloseListener(new Alert.OnCloseListener() {
					public void onClose(DialogInterface dialog, int which) {
						
					}
				});
				alert.showAlert(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_attendance_ok), true, new String[] {LangUtil.getStringFromRes(getContext(), R.string.confirm)});
			
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Each resume restarts the image thread and reloads the whole chain, so coming back from a
		// module screen refreshes the modules, banners and unread count.
		onResumeImageThread();

		callApi_getEventModuleList();

	}

	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Pairs with onResumeImageThread, so the static thread runs only between resume and pause.
		onPauseImageThread();
	}
	
	
}
