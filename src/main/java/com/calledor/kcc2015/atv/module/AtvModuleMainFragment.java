/*
 * Builds the home screen of one event: a header with an image carousel, title, dates and place
 * read from the local database, then a grid of module tiles and an auto-advancing banner strip
 * loaded from the server. onCreateView restores the arguments and finds the views, init sizes them
 * and binds the local event row, then requests the module list; its success handler filters and
 * lays out the tiles and only then requests the banner list, whose result fills the banner pager.
 * A tile tap goes through goModule, which clears the tile's NEW state and opens a screen chosen by
 * module type or starts a further request. The filtered module array is shared between the grid
 * and goModule's lookups of sibling modules, and two Handler and Runnable pairs drive the
 * carousels, posted in onStart and removed in onStop.
 */
package com.calledor.kcc2015.atv.module;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.adapter.ImageViewPagerAdapter;
import com.calledor.kcc2015.atv.MainApplication;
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
import com.calledor.kcc2015.atv.module.talk.AtvTalkList;
import com.calledor.kcc2015.common.Constants;
import com.calledor.kcc2015.net.http.GFailedHandler;
import com.calledor.kcc2015.net.http.GJSONDecoder;
import com.calledor.kcc2015.net.http.GPClient;
import com.calledor.kcc2015.net.http.GResultHandler;
import com.calledor.kcc2015.util.Alert;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * Fragment showing one event's home screen; it implements View.OnClickListener only for the
 * attendance confirmation branch in onClick.
 */
public class AtvModuleMainFragment extends Fragment implements View.OnClickListener {
	ImageLoader imageLoader;
	DisplayImageOptions options;

	private GImageView mImgModule = null;
	private View mBaseTopInfo = null;
	private TextView mTxtTitle = null;
	private TextView mTxtDate = null;
	private TextView mTxtPlace = null;
	private LinearLayout mBaseModuleBody = null;
	private Button btnInvite = null;
	private Button btnAttendance = null;
	/**
	 * Holds the raw module list from arguments, then the server list, then the filtered list after
	 * the module request succeeds; goModule scans it to find map and user_schedule modules.
	 */
	private JSONArray mModuleArray = null;
	private JSONObject mJson = new JSONObject();
	private int mEventID = 0;

	private static boolean Animation = false;
	
	private ViewPager mBannerPager = null;
	private ImageViewPagerAdapter mBannerPagerAdapter = null;

	private MyViewPager vpMainImagePager = null;
	private ImageViewPagerAdapter mainImagePagerAdapter = null;
	
	private LinearLayout.LayoutParams mImgParam = null;
	private static Thread thread = null;
	private static Runnable runnable = null;

	private View mBase = null;
	private static int mPosition = 1;

	protected int[] mDeviceSize = null;

	/**
	 * Receives the speaker list from callApi_getMainSpeakerInfo; read only inside that handler.
	 */
	private JSONObject mUserInfo = null;
	private JSONArray mUserList = null;
	/**
	 * Localised event name set by initDataBinding and used in the invite share text.
	 */
	private String eventName = "";

	/**
	 * Empty constructor the system uses when it re-creates the fragment; the fields are then
	 * restored from the arguments in onCreateView.
	 */
	public AtvModuleMainFragment() {

	}

	/**
	 * Keeps the values in fields and also serialises them into the argument Bundle as strings, so
	 * both construction paths end with the same three argument keys.
	 */
	public AtvModuleMainFragment(JSONObject json, JSONArray array,
			int eventID) {
		mJson = json;
		mModuleArray = array;
		mEventID = eventID;
		mainapp = MainApplication.application;
		// 시스템이 빈 생성자로 다시 만들 때에도 같은 값을 읽도록 인자로 둔다
		Bundle args = new Bundle();
		args.putString("EXTRAS_JSON_STRING", String.valueOf(json));
		args.putString("EXTRAS_MODULE_ARRAY", String.valueOf(array));
		args.putInt("EXTRAS_EVENT_ID", eventID);
		setArguments(args);
	}

	protected int mLanguageType = 0;
	protected Handler handler = null;
	private DBHelper mDbHelper = null;

	/**
	 * Creates the helper on first use; onCreateView replaces it with a new instance each time the
	 * view is built.
	 */
	private DBHelper getDBHelper() {
		if (mDbHelper == null)
			mDbHelper = new DBHelper(getActivity());
		return mDbHelper;
	}

	/**
	 * Restores state, gathers screen sizes, finds all child views and configures the image loader
	 * before init, because init sizes views using mDeviceSize and binds data into the views found
	 * here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Arguments win over constructor fields, so the JSON text written by the constructor is
		// parsed back into objects here.
		if (getArguments() != null) {
			mJson = JSONUtil.createObject(getArguments().getString("EXTRAS_JSON_STRING"));
			mModuleArray = JSONUtil.createArray(getArguments().getString("EXTRAS_MODULE_ARRAY"));
			mEventID = getArguments().getInt("EXTRAS_EVENT_ID");
		}
		// Falls back to the activity's application when the constructor did not set it, as happens
		// after re-creation through the empty constructor.
		if (mainapp == null)
			mainapp = (MainApplication) getActivity().getApplication();
		Log.i("AtvModuleMainFragment","onCreateView" + Integer.toString(mEventID));
		mDbHelper = new DBHelper(getActivity());
		mLanguageType = SPUtil.getInstance().getLanguageType(getActivity());
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		Display defaultDisplay = wm.getDefaultDisplay();
		defaultDisplay.getMetrics(metrics);
		// mDeviceSize[0] is the width that init and the module grid use for every height
		// calculation.
		mDeviceSize = ImageUtil.getDisplaySize(getActivity());
		mBase = inflater.inflate(R.layout.atv_module_main_fragment, null);
		mImgModule = (GImageView) mBase.findViewById(R.id.imgModule);
		mImgModule = (GImageView) mBase.findViewById(R.id.imgModule);
		mBaseTopInfo = mBase.findViewById(R.id.baseTopInfo);
		mTxtTitle = (TextView) mBase.findViewById(R.id.txtTitle);
		mTxtDate = (TextView) mBase.findViewById(R.id.txtDate);
		mTxtPlace = (TextView) mBase.findViewById(R.id.txtPlace);
		mBaseModuleBody = (LinearLayout) mBase
				.findViewById(R.id.baseModuleBody);
		mBannerPager = (ViewPager) mBase.findViewById(R.id.pagerBanner);
		btnInvite = (Button) mBase.findViewById(R.id.btnInvite);
		btnAttendance = (Button) mBase.findViewById(R.id.btnAttendance); //출석버튼

		vpMainImagePager = (MyViewPager) mBase.findViewById(R.id.vpMainImagePager);

		// The single header image starts hidden; initDataBinding shows it only when the event has
		// no carousel photos.
		mImgModule.setVisibility(View.GONE);
		
		handler = new Handler();
		
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false).cacheOnDisc(true)
				.cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Must run after every findViewById above, since init dereferences the pagers, header
		// views and buttons.
		init();
		
		return mBase;
	}

	/**
	 * Sets view heights, binds local event data, wires the invite button and starts the module
	 * request, which in turn triggers the banner request.
	 */
	public void init() {
		mBannerPagerAdapter = new ImageViewPagerAdapter();
		mBannerPager.setAdapter(mBannerPagerAdapter);
		// Banner height is 15 percent of screen width: a 1080 pixel wide screen gives (int)(1080 ×
		// 0.15) = 162.
		mBannerPager.getLayoutParams().height = (int) (((double)mDeviceSize[0])*0.15);

		mainImagePagerAdapter = new ImageViewPagerAdapter();
		vpMainImagePager.setAdapter(mainImagePagerAdapter);
		
		// Keeps the 480 by 267 aspect ratio at full width: 1080 / 480 = 2.25, times 267 = 600.75,
		// cast to 600 pixels for the header image, info block and carousel alike.
		int rate = (int) ((((double)mDeviceSize[0]) / 480) * 267);
		//480 x 267
		mImgModule.getLayoutParams().height = rate;
		mBaseTopInfo.getLayoutParams().height = rate;
		vpMainImagePager.getLayoutParams().height = rate;
		
		// Runs before the network request so the header shows data from the local database
		// immediately.
		initDataBinding();

		btnInvite.setVisibility(View.GONE);
		btnAttendance.setVisibility(View.GONE);	//출석체크 버튼
		
		// Shares a plain text invite naming the event and the market URL through the system
		// chooser.
		btnInvite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String head = String.format("[%s]에서 귀하를 초대합니다.\n구글플레이에서 다운받기>", eventName);
				String foot = "";
				String url = SPUtil.getInstance().getMarketUrl(getActivity()) + "";
				
				foot = url;

				Intent tx = new Intent(Intent.ACTION_SEND);
				tx.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				tx.putExtra(Intent.EXTRA_TEXT, head + "\n" + foot);
				tx.setType("text/plain");
				startActivity(Intent.createChooser(tx, LangUtil.getStringFromRes(getActivity(), R.string.invite)));
			}
		});

		// The module request's success handler later calls callApi_getEventBannerList, so banners
		// load only after the grid is built.
		callApi_getEventModuleList();
	}

	/**
	 * Fills the header from the first row the database returns for mEventID and builds the
	 * carousel from its photo fields.
	 */
	private void initDataBinding() {
		Log.i("모듈메인프래그먼트" , "initDataBinding event_id = "+mEventID);
		// The header always reads index 0 of this array; a JSONException from an empty array is
		// logged and strEvent stays empty.
		JSONArray eventArray = getDBHelper().getEventInfo(mEventID);
		Log.i("모듈메인프래그먼트 eventArray",eventArray.toString());
		
		String strEvent = "";
		try {
			strEvent = eventArray.get(0).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject json = JSONUtil.createObject(strEvent);

		// 이미지
		String photo_1_thumb = JSONUtil.getString(json, "photo_1");
		LogUtil.d("photo_1_thumb : " + photo_1_thumb);

		// Empty photo_1 shows the built-in placeholder; otherwise the path is appended to the
		// server base URL with photo_1 also passed as the second argument.
		if(FormatUtil.isNullorEmpty(photo_1_thumb)){
			mImgModule.setImageResource(R.drawable.img_module_no);
		} else {
			mImgModule.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mImgModule.setImageURL("https://eventapp.example"+photo_1_thumb, photo_1_thumb);
		}

		// 날짜
		String begin_at = JSONUtil.getString(json, "begin_at");
		String end_at = JSONUtil.getString(json, "end_at");
		// When the end date contains the begin date's first five characters, every occurrence of
		// them is removed from the end date: begin "ABCDE-x" and end "ABCDE-y" display as "ABCDE-x
		// ~ -y". Begin strings shorter than five characters skip this.
		if(begin_at.length() >= 5 && end_at.contains(begin_at.substring(0,5))){
			end_at = end_at.replace(begin_at.substring(0,5), "");
		}

		mTxtDate.setText(begin_at+" ~ "+end_at);

		// Korean language type uses name and location; any other type uses the _en fields, and
		// eventName follows the same choice.
		if (mLanguageType == Constants.LANG_TYPE_KR) {
			mTxtTitle.setText(JSONUtil.getString(json, "name", ""));
			mTxtPlace.setText(JSONUtil.getString(json, "location", ""));
			eventName = JSONUtil.getString(json, "name", "");
		} else {
			mTxtTitle.setText(JSONUtil.getString(json, "name_en", ""));
			mTxtPlace.setText(JSONUtil.getString(json, "location_en", ""));
			eventName = JSONUtil.getString(json, "name_en", "");
		}

		ArrayList<String> strImgUrlList = new ArrayList<>();
		// Collects non-empty photo_0 to photo_3 in order, so the carousel holds between zero and
		// four images.
		for(int i = 0 ; i < 4 ; i ++){
			String strUrl = JSONUtil.getString(json, "photo_"+i, "");
			if(!"".equals(strUrl) && strUrl != null){
				strImgUrlList.add(strUrl);
			}
		}

		// With no photos the carousel is hidden and the single header image shows the placeholder
		// instead.
		if(strImgUrlList.size() > 0){
			setViewPagerAdapter(getActivity(),strImgUrlList);
		}else {
			vpMainImagePager.setVisibility(View.GONE);
			mImgModule.setVisibility(View.VISIBLE);
			mImgModule.setImageResource(R.drawable.img_module_no);
		}
	}

	private void setDataBanner() {
		JSONArray bannerArray = getDBHelper().getEventBannerList(mEventID);
		Log.i("모듈메인프래그먼트 setDataBanner bannerArray", bannerArray.toString() + " mEventID " + mEventID);
		
		String strEvent = "";
		try {
			strEvent = bannerArray.get(0).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject json = JSONUtil.createObject(strEvent);
		String imgUrlList = JSONUtil.getString(json, "photo_1");

		mBannerHandler.removeCallbacks(mBannerRunnable);
		mBannerPager.setOffscreenPageLimit(10);

		if (bannerArray != null && bannerArray.length() != 0) {
			mBannerPagerAdapter.clear();
			mBannerPagerAdapter
					.setOnReLoadJsonListener(new ImageViewPagerAdapter.IReLoadJsonListener() {
								@Override
								public void onReLoad(final GImageView v,final JSONObject json) {
									LogUtil.d("배너 리로딩 : " + json.toString());
									String url = JSONUtil.getString(json, "banner", "", false);
									setImageView(v,url);

									v.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View v1) {
															String href = JSONUtil.getString(json, "href", "",false);
															if (!FormatUtil.isNullorEmpty(href)) {
																if (!href.startsWith("http://") && !href.startsWith("https://")) {
																	href = "http://" + href;}
																try {
																	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(href));
																	startActivity(intent);
																} catch (Exception e) {}
															}
														}
													});
								}
							});
			
			for (int i = 0; i < bannerArray.length(); i++) {
				final JSONObject json1 = JSONUtil.getJSONObject(bannerArray, i);
				GImageView imageView = new GImageView(getActivity());
						String url = JSONUtil.getString(json1, "banner", "", false);
						 setImageView(imageView,url);

					imageView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									String href = JSONUtil.getString(json1,
											"href", "", false);
									if (!FormatUtil.isNullorEmpty(href)) {
										if (!href.startsWith("http://")
												&& !href.startsWith("https://")) {
											href = "http://" + href;
										}
										try {
											Intent intent = new Intent(
													Intent.ACTION_VIEW,
													Uri.parse(href));
											startActivity(intent);
										} catch (Exception e) {}
									}

								}
							});
				mBannerPagerAdapter.add(imageView, JSONUtil.getString(json1,
								"banner", "", false), json1);
			}
			mBannerPager
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
								@Override
								public void onPageScrolled(int i, float v,
										int i2) {
									mBannerHandler.removeCallbacks(mBannerRunnable);
									if (v == 0) {
										int time1 = JSONUtil.getInteger(mBannerPagerAdapter.getItemJson(i), "time", 1000);
										LogUtil.d("time : " + time1);
										JSONObject json1 = mBannerPagerAdapter.getItemJson(i);
										LogUtil.d("json : " + json1.toString());
										JSONObject jsonModule = JSONUtil.getJSONObject(json1, "module");
										JSONObject jsonProperties = JSONUtil.getJSONObject(jsonModule, "properties");
										int delay = JSONUtil.getInteger(jsonProperties, "delay", 1);
										int time = delay * 1000;
										LogUtil.d("jsonProperties time : " + time);
										mBannerHandler.postDelayed(mBannerRunnable, time);
									}
								}

								@Override
								public void onPageScrollStateChanged(int i) {}

								@Override
								public void onPageSelected(int i) {
									LogUtil.d("time : " + JSONUtil.getInteger(mBannerPagerAdapter.getItemJson(i), "time", 10000));
									JSONObject json1 = mBannerPagerAdapter.getItemJson(i);
									LogUtil.d("json : " + json1.toString());
									JSONObject jsonModule = JSONUtil.getJSONObject(json1,"module");
									JSONObject jsonProperties = JSONUtil.getJSONObject(jsonModule,"properties");
									int delay = JSONUtil.getInteger(jsonProperties, "delay", 1);
									int time = delay * 1000;
									LogUtil.d("jsonProperties time : " + time);
									mBannerHandler.removeCallbacks(mBannerRunnable);
									mBannerHandler.postDelayed(mBannerRunnable,time);
									LogUtil.d(i);
								}
							});

			mBannerPager.setCurrentItem(0);
					
			int bannerTime = JSONUtil.getInteger(mBannerPagerAdapter.getItemJson(0),"time", 10000);

			mBannerHandler.removeCallbacks(mBannerRunnable);
			mBannerHandler.postDelayed(mBannerRunnable, bannerTime);
			
		} else { mBannerPager.setVisibility(View.GONE);}
	}

	/**
	 * Refills the header carousel with one image per URL and starts a fixed five second
	 * auto-advance; the Context argument is not read, getActivity is used instead.
	 */
	public void setViewPagerAdapter(Context mContext,final ArrayList<String> imgUrlList){
		// Cancels any pending advance first so a refill never leaves two ticks queued.
		mMainImageHandler.removeCallbacks(mMainImageRunnable);
		vpMainImagePager.setOffscreenPageLimit(10);

		// Listener and adapter contents are replaced only for a non-empty list; an empty or null
		// list hides the pager.
		if (imgUrlList != null && imgUrlList.size() != 0) {
			mainImagePagerAdapter.clear();
			mainImagePagerAdapter.setOnReLoadListener(new ImageViewPagerAdapter.IReLoadListener() {
				@Override
				public void onReLoad(final GImageView v, final String url) {
					setImageView(v,url);
				}
			});

			for (int i = 0; i < imgUrlList.size(); i++) {
				final String url = imgUrlList.get(i);
				GImageView imageView = new GImageView(getActivity());
				setImageView(imageView,url);
				mainImagePagerAdapter.add(imageView,url);
			}
			// Each settled scroll or page selection cancels and re-posts the tick, so manual
			// swipes reset the five second countdown.
			vpMainImagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int i, float v, int i2) {
					mMainImageHandler.removeCallbacks(mMainImageRunnable);
					// An offset of 0 means the pager has come to rest on a page, so the next tick
					// is scheduled only then.
					if (v == 0) {
						mMainImageHandler.postDelayed(mMainImageRunnable, 5000);
					}
				}

				@Override
				public void onPageScrollStateChanged(int i) {}

				@Override
				public void onPageSelected(int i) {
					mMainImageHandler.removeCallbacks(mMainImageRunnable);
					mMainImageHandler.postDelayed(mMainImageRunnable, 5000);
					LogUtil.d(i);
				}
			});
			vpMainImagePager.setCurrentItem(0);
			mMainImageHandler.removeCallbacks(mMainImageRunnable);
			// Posts the first tick; mMainImageRunnable then advances one page each time it runs.
			mMainImageHandler.postDelayed(mMainImageRunnable, 5000);

		}else { vpMainImagePager.setVisibility(View.GONE);}
	}

	private void onPauseImageThread() {
		Animation = false;
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
	}

	private void onResumeImageThread() {
		Animation = true;
		if (thread == null) {
			thread = new Thread(runnable);
			thread.start();
		}
	}

	/**
	 * Loads a URL into a recycled GImageView, or shows the banner placeholder for an empty URL.
	 */
	private void setImageView(GImageView imageView,String url) {
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Clears the previous callback and tag first, because adapters reuse views and an old
		// callback could otherwise paint an earlier bitmap into this view.
		imageView.setCallback(null);
		imageView.setTag(null);

		// The callback sets the bitmap and tags the view with its URL only when a bitmap arrives;
		// a failed load leaves the tag null.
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
			// Empty URL path: the view is tagged with the (empty) URL and shows the local
			// drawable.
			imageView.setTag(url);
			imageView.setImageResource(R.drawable.banner_quick);
		}
	}

	/**
	 * Shared by every banner scheduling path; removeCallbacks on it is what stops banner rotation.
	 */
	private Handler mBannerHandler = new Handler();
	
	/**
	 * Advances the banner pager one page; past the last page it jumps to page 0 without animation,
	 * e.g. with 3 banners the order is 0, 1, 2, 0.
	 */
	private Runnable mBannerRunnable = new Runnable() {
		@Override
		public void run() {
			int currentPage = mBannerPager.getCurrentItem();
			int totalPage = mBannerPagerAdapter.getCount();
			if (totalPage == 0) {
				return;
			}

			int nextPage = currentPage + 1;
			LogUtil.e(nextPage);
			// An empty adapter returns early above, so this compare is only reached with at least
			// one page.
			if (nextPage >= totalPage) {
				mBannerPager.setCurrentItem(0, false);
			} else {
				mBannerPager.setCurrentItem(nextPage, true);
			}
		}
	};

	/**
	 * Separate handler so stopping one carousel does not cancel the other.
	 */
	private Handler mMainImageHandler = new Handler();

	/**
	 * Same step logic as the banner runnable, but the wrap back to page 0 is animated.
	 */
	private Runnable mMainImageRunnable = new Runnable() {
		@Override
		public void run() {
			int currentPage = vpMainImagePager.getCurrentItem();
			int totalPage = mainImagePagerAdapter.getCount();
			if (totalPage == 0) {
				return;
			}

			int nextPage = currentPage + 1;
			LogUtil.e(nextPage);
			if (nextPage >= totalPage) {
				vpMainImagePager.setCurrentItem(0, true);
			} else {
				vpMainImagePager.setCurrentItem(nextPage, true);
			}
		}
	};

	/**
	 * Application object shared across screens; bindingModule writes the finding module id into
	 * it.
	 */
	MainApplication mainapp;

	/**
	 * Requests the event's module list; on success filters it, rebuilds the tile grid and then
	 * chains the banner request.
	 */
	private void callApi_getEventModuleList() {
		Log.i("AtvModuleMainFragemnt callApi_getEventModuleList","시작" + Integer.toString(mEventID));
		GPClient client = new GPClient(getActivity());
		client.setUri(
				"https://eventapp.example" + String.format("/api/v1/event/%s/module",mEventID));
		client.addParameter("_method", "GET");
		client.setDecoder(new GJSONDecoder(2));
		client.addProgress();
		// Only 401 shows a toast to the user; 400 and 500 are logged, and other statuses do
		// nothing here.
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				if (bean.getHttpStatus() == 401) {
					Alert.toastLong(getActivity(),"등록된 이벤트가  없습니다.");
				}else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				} else if (bean.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				}
			}
		});
		// The handler casts the decoded result straight to a JSONArray and makes it the current
		// module list.
		client.addHandler(new GResultHandler() {
			@Override
			public GBean result(GBean bean, Object result,
								int status, String reason, JSONObject json) {
				
				mModuleArray = (JSONArray) result;

				Log.i("AtvModuleMainFragemnt callApi_getEventModuleList","끝" + Integer.toString(mEventID));

				// Clears tiles from any earlier response; a failure here is logged so layout still
				// proceeds.
				try{
					mBaseModuleBody.removeAllViews();
				}catch(Exception ex){
					Log.e("mBaseModuleBody remove", ex.toString());
				}

				if(mModuleArray != null && mModuleArray.length() >= 1){
					int loginUserLevel = SPUtil.getInstance().getUserLevel(getActivity());
					JSONArray finalModuleArray = new JSONArray();
					List<JSONObject> finalList = new ArrayList<JSONObject>();


					// Filter rules: basic and unknown types always stay, sponsor is always
					// dropped, finding stays only for user level below 40, and the speaker module
					// with id 2983 stays only for level 50 or below while other speaker modules
					// stay. The server's order is preserved.
					for (int i = 0; i < mModuleArray.length(); i++) {
						JSONObject moduleJson = JSONUtil.getJSONObject(mModuleArray, i);
						String strType = JSONUtil.getString(moduleJson, "type");
						LogUtil.e("mModuleArray " + i + " 모듈타입 " + strType);
						if("basic".equals(strType)){
							//베이직 모듈 항상 보여짐
							Log.i("basic인 모듈", strType);
							finalList.add(JSONUtil.getJSONObject(mModuleArray,i));
						}else if("sponsor".equals(strType)){
							Log.i("sponsor 모듈", strType);
							//스폰서 모듈 안보여주기
							LogUtil.e("mModuleArray " + i + " sponsor 숨김");
						}else if("finding".equals(strType)){
							Log.i("finding 모듈", strType);
							//핀딩 모듈은 레벨 40 미만만 보여주기
							if(loginUserLevel < 40){finalList.add(moduleJson);}
						}else if("speaker".equals(strType)){
							Log.i("speaker 모듈", strType);
							//ID 2983 강사진 모듈은 레벨 50 이하만 보여주기
							int id = JSONUtil.getInteger(moduleJson, "id");
							if(id == 2983){
								if(loginUserLevel <= 50){finalList.add(moduleJson);}
							}else{
								finalList.add(moduleJson);
							}
						}else{
							Log.i("basic아닌 모듈", strType);
							//그밖의 모듈은 모두 보여주기
							finalList.add(JSONUtil.getJSONObject(mModuleArray,i));
						}
					}

					// Copies the kept modules into a fresh JSONArray that replaces mModuleArray,
					// so both the grid and goModule see only the filtered list.
					for(int j = 0 ; j < finalList.size(); j++){
						JSONObject moduleJson = finalList.get(j);
						finalModuleArray.put(moduleJson);
					}

					mModuleArray = null;
					mModuleArray = finalModuleArray;


				}

				// Each tile row is a third of the screen width tall: 1080 wide gives rows 360
				// pixels high.
				int width = mDeviceSize[0];
				int height = width / 3;
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, height);

				// Lays out three modules per row; 7 modules give rows at j = 0, 3 and 6, and the
				// last row asks for indices 7 and 8 too.
				for (int j = 0; j < mModuleArray.length(); j += 3) {
					View v = InflateUtil.inflate(getActivity(),
							R.layout.row_module_multi, null);

					LinearLayout baseModule1 = (LinearLayout) v
							.findViewById(R.id.baseModule1);
					LinearLayout baseModule2 = (LinearLayout) v
							.findViewById(R.id.baseModule2);
					LinearLayout baseModule3 = (LinearLayout) v
							.findViewById(R.id.baseModule3);

					// bindingModule hides a cell when given null, which keeps a short last row
					// aligned to three columns.
					bindingModule(JSONUtil.getJSONObject(mModuleArray, j),
							baseModule1);
					bindingModule(JSONUtil.getJSONObject(mModuleArray, j + 1),
							baseModule2);
					bindingModule(JSONUtil.getJSONObject(mModuleArray, j + 2),
							baseModule3);
					mBaseModuleBody.addView(v, params);

				}

				LogUtil.e("jsonArray : " + mModuleArray.length());
				// Chained here so the banner request starts only after the module grid has been
				// built.
				callApi_getEventBannerList();
				return null;
			}
		});
		GExecutor.getInstance().execute(client);
	}

	/**
	 * Fills one grid cell: label by language, icon, click handler and NEW badge; a null module
	 * leaves the cell invisible.
	 */
	private void bindingModule(final JSONObject json,final LinearLayout baseModule) {
		if (json == null) {
			baseModule.setVisibility(View.INVISIBLE);
			return;
		}
		String imgUrl = JSONUtil.getString(json, "icon");
		final String module_name = JSONUtil.getString(json, "name");
		final int id = JSONUtil.getInteger(json, "id");
		final int event_id = JSONUtil.getInteger(json, "event_id");
		final String type = JSONUtil.getString(json, "type");

		final String name_en = JSONUtil.getString(json, "name_en");
		
		GImageView imgModule = (GImageView) baseModule
				.findViewById(R.id.imgModule);
		ImageView ivNew = (ImageView) baseModule.findViewById(R.id.ivNew);
		TextView txtModule = (TextView) baseModule
				.findViewById(R.id.txtModule);
		// The id of any schedule module is stored in shared preferences when its tile is bound.
		if ("schedule".equalsIgnoreCase(type)) {// 스케줄 설정하기
			SPUtil.getInstance().setEventScheduleID(getActivity(), id);
		}

		if (mLanguageType == Constants.LANG_TYPE_KR) {
			txtModule.setText(module_name);
		} else {
			txtModule.setText(name_en);
		}
		if(FormatUtil.isNullorEmpty(imgUrl) || imgUrl.contains("https://eventapp.example")){
			Log.i("icon url","icon url 없음");
		}else {
			if (!imgUrl.contains("http://"))
				imgUrl = "https://eventapp.example" + imgUrl;
			Log.i("icon url",imgUrl);
		}

		String fileName = FileUtil.getFileName(imgUrl);
		Log.i("아이콘 url 추출 결과", fileName);
		imgModule.setImageURL(imgUrl);

		// Binding a finding tile records its id on the application object for other screens.
		if("finding".equals(type)){
			mainapp.contact_module_id = id;
		}

		baseModule.setVisibility(View.VISIBLE);
		baseModule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goModule(event_id, id, type, module_name, json);
			}
		});

		// The badge compares two per-module counters stored as strings under keys built from the
		// module id; both default to "0", and each is parsed with Integer.parseInt.
		String strLastId = SPUtil.getInstance().readString(getActivity(),
				"spu.sys",
				"module_id:" + Integer.toString(id) + "-" + "last_id", "0");
		String strPrevId = SPUtil.getInstance().readString(getActivity(),
				"spu.sys",
				"module_id:" + Integer.toString(id) + "-" + "prev_last_id",
				"0");
		int iLastId = Integer.parseInt(strLastId);
		int iPrevId = Integer.parseInt(strPrevId);
		// Example: last_id 12 and prev_last_id 9 show the badge; once goModule copies 12 into
		// prev_last_id, the next bind hides it.
		if (iLastId > iPrevId) { // NEW 마크 보이자
			ivNew.setVisibility(View.VISIBLE);
		} else {
			ivNew.setVisibility(View.GONE);
		}

	}

	/**
	 * Opens the screen for a tapped module. Most types build an Intent that gets the event id,
	 * module id and module JSON at the end; link, question and basic types act directly and return
	 * early.
	 */
	private void goModule(int event_id, int module_id, String type,
			String module_name, final JSONObject json) {

		String strLastId = SPUtil.getInstance().readString(getActivity(),
				"spu.sys",
				"module_id:" + Integer.toString(module_id) + "-" + "last_id",
				"0");
		String strPrevId = SPUtil.getInstance().readString(
				getActivity(),
				"spu.sys",
				"module_id:" + Integer.toString(module_id)
						+ "-"
						+ "prev_last_id", "0");
		int iLastId = Integer.parseInt(strLastId);
		int iPrevId = Integer.parseInt(strPrevId);
		// Tapping marks the module as seen by copying last_id into prev_last_id; nothing is
		// written when the badge was not showing.
		if (iLastId > iPrevId) {
			// 이동시 prev_last_id 가 last_id보다 작을때 last_id를 prev_id로 변경해주기
			SPUtil.getInstance().writeString(
					getActivity(),
					"spu.sys",
					"module_id:" + Integer.toString(module_id)
							+ "-" + "prev_last_id",
					strLastId);
		}

		Intent intent = null;
		// Outline and exhibitor screens receive the id of the first map module in the list, so
		// they can link to the map.
		if ("outline".equalsIgnoreCase(type)) {
			intent = new Intent(getActivity(), AtvModuleEventInfo.class);
			for (int i = 0; i < mModuleArray.length(); i++) {
				JSONObject json1 = JSONUtil.getJSONObject(mModuleArray, i);
				String type1 = JSONUtil.getString(json1, "type");
				if ("map".equalsIgnoreCase(type1)) {
					intent.putExtra("EXTRAS_MODULE_ID_MAP", JSONUtil.getInteger(json1, "id",-1));
					break;
				}
			}
			
		} else if ("schedule".equalsIgnoreCase(type)) {
			// Any user_schedule module in the list makes the schedule Intent carry its id, the
			// last one found if there are several; without one a plain schedule Intent is used.
			int userScheduleModuleId = 0;
			for (int i = 0; i < mModuleArray.length(); i++) {
				JSONObject json1 = JSONUtil.getJSONObject(mModuleArray, i);
				String type1 = JSONUtil.getString(json1, "type");
				if ("user_schedule".equals(type1)) {
					userScheduleModuleId = JSONUtil.getInteger(json1, "id", 0);
					intent = new Intent(getActivity(), AtvSchedule.class);
					intent.putExtra("user_sch_id", userScheduleModuleId);
				} else {
					if(userScheduleModuleId == 0){
						intent = new Intent(getActivity(), AtvSchedule.class);
					}
				}
			}
		} else if ("speaker".equalsIgnoreCase(type)) {
			intent = new Intent(getActivity(), AtvSpeaker.class);
			intent.putExtra("EXTRAS_TYPE", AtvSpeaker.TYPE_SPEAKER);
		} else if ("exhibitor".equalsIgnoreCase(type)) {
			intent = new Intent(getActivity(), AtvBooth.class);
			for (int i = 0; i < mModuleArray.length(); i++) {
				JSONObject json1 = JSONUtil.getJSONObject(mModuleArray, i);
				String type1 = JSONUtil.getString(json1, "type");
				if ("map".equalsIgnoreCase(type1)) {
					intent.putExtra("EXTRAS_MODULE_ID_MAP", JSONUtil.getInteger(json1, "id",-1));
					break;
				}
			}
			
		} else if ("map".equalsIgnoreCase(type)) {
			// 지도
			intent = new Intent(getActivity(), AtvSketchMap.class);
		} else if ("user_schedule".equalsIgnoreCase(type)) {
			// 내스케줄
			intent = new Intent(getActivity(), AtvMySchedule.class);
		} else if ("board".equalsIgnoreCase(type)) {
			// Board properties arrive as a JSON string and are parsed here: type 0 opens the talk
			// list with the module name as title, 1 opens the photo screen, and anything else only
			// logs, so no screen opens.
			JSONObject properties = JSONUtil.createObject(JSONUtil.getString(json, "properties", "", false));
			int property_type = JSONUtil.getInteger(properties, "type", -1);
			if(property_type == 0){
				intent = new Intent(getActivity(), AtvTalkList.class);
				intent.putExtra("EXTRAS_TITLE", JSONUtil.getString(json, "name", ""));

			}else if(property_type == 1){
				intent = new Intent(getActivity(), AtvPhotoMain.class);
			}else{
				LogUtil.json(json);
			}
		} else if ("finding".equals(type)) {
			intent = new Intent(getActivity(), AtvModuleSearchUser.class);
		} else if ("notice".equals(type)) {
			intent = new Intent(getActivity(), AtvNotice.class);
		}else if("contact".equals(type)){
			intent = new Intent(getActivity(), AtvModuleOffice.class);
		}else if ("poll".equals(type)) { //설문조사 모듈 연결
			intent = new Intent(getActivity(), AtvModuleSurvey.class);
		}else if ("video".equals(type)) { //동영상 모듈 연결
			intent = new Intent(getActivity(), AtvMediaMain.class);
		}else if ("sponsor".equals(type)) { //스폰서 리스트 연결
			intent = new Intent(getActivity(), AtvModuleSponsor.class);
		} else if ("link".equals(type)) { //링크 연결
			// Link modules open their href with ACTION_VIEW exactly as stored, with no scheme
			// added; a missing href shows an alert, and a launch failure is ignored.
			JSONObject properties = JSONUtil.createObject(JSONUtil.getString(json, "properties", "", false));
			String href = JSONUtil.getString(properties, "href", "", false);
			if (!FormatUtil.isNullorEmpty(href)) {
				try {
					Intent webintent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse(href));
					startActivity(webintent);
				} catch (Exception e) {}
			}else {
				new Alert().showAlert(getActivity(), LangUtil
						.getStringFromRes(getActivity(),
								R.string.alert_no_url));
			}
			// Returns before the shared extras block because no Intent was built for this type.
			return;
		} else if ("question".equals(type)) { //질문하기 모듈: 발표자 정보 조회 후 메시지 화면 연결
			callApi_getMainSpeakerInfo(module_id);
			return;
		} else if ("basic".equals(type)) { //베이직 모듈 발언권 요청 연결
			callApi_getBasicModuleInfo(module_id);
			return;
		}
		
		// A null Intent, for example an unmatched type or an unknown board type, starts nothing.
		if(intent != null){
			intent.putExtra("EXTRAS_EVENT_ID", event_id);
			intent.putExtra("EXTRAS_MODULE_ID", module_id);
			intent.putExtra("EXTRAS_JSON_STRING", json.toString());
			startActivity(intent);			
		}
			
	}
	
	/**
	 * Fetches the basic module's settings and, when its basic_code starts with "bal:", sends a
	 * request-to-speak message to the user id after the prefix.
	 */
	private void callApi_getBasicModuleInfo(int module_id) { //베이직 모듈 발언권 요청 연결
		GPClient client = new GPClient( getActivity(), 200);
		client.setUri("https://eventapp.example" + String.format("/api/v1/basic/%s/getbasic", module_id));
		client.addParameter("_method", "GET");
		client.addProgress();
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : "+ bean.getHttpStatus());
				if (bean.getHttpStatus() == 401) {
				} else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				} else if (bean.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				} else {
					Alert.toastLong(getActivity(), LangUtil.getStringFromRes(getActivity(), R.string.alert_system));
				}
			}
		});
		// Handles the decoded response as a JSONObject held under the entity key.
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {
				JSONObject basic = (JSONObject) bean.get("entity");//베이직 모듈 정보
				LogUtil.e("mModuleInfo : " + basic.toString());

				String basic_code = JSONUtil.getString(basic, "basic_code", "");
				Log.i("리턴리스트 0번째값 getbasic ", basic_code);
				
				// Strips every "bal:" occurrence to get the receiver: "bal:42" yields "42"; any
				// other code does nothing.
				if(basic_code.startsWith("bal:")){
					String receive_user_id =  basic_code.replace("bal:", "");
					Log.i("베이직모듈 수신자 아이디 receive_user_id", receive_user_id);
					callApi_sendMessage(receive_user_id);
				}
				return null;
			}
		});
		GExecutor.getInstance().execute(client);
	}

	private void callApi_getModuleInfo(int module_id) { //사용하지 않는 함수
		GPClient client = new GPClient(getActivity());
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
			public GBean result(GBean bean, Object entity, int status,
					String reason, JSONObject json) {

				return null;
			}
		});
		GExecutor.getInstance().execute(client);
	}

	/**
	 * Posts a message to the given user, with the current user's name taken from the stored user
	 * info, and shows a result alert either way.
	 */
	private void callApi_sendMessage(String receive_user_id){
		String nickName = JSONUtil.getString(SPUtil.getInstance().getUserInfo(getActivity()), "name", "");
		Log.i("베이직모듈 수신자 닉네임 nickname", nickName);
		// The text says, in Korean, that the named user has asked for the floor; an unset name
		// leaves the text starting with an empty string.
		String strMsg = nickName + "님이 발언권을 신청했습니다.";
		
		GPClient client = new GPClient(getActivity());
		client.setUri("https://eventapp.example/api/v1/message");
		client.addProgress();
		client.addParameter("_method", "POST");
		client.addParameter("event_id", mEventID);
		client.addParameter("receiver_id", receive_user_id);
		client.addParameter("contents", strMsg);
		client.setDecoder(new GJSONDecoder(1));
		// Whatever the status, the failure path ends with the same system error alert; 400 and 500
		// are also logged.
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				if (bean.getHttpStatus() == 401) {
				} else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				} else if (bean.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				}
				Alert alert = new Alert();
				alert.setOnCloseListener(new Alert.OnCloseListener() {
							@Override
							public void onClose(DialogInterface dialog,
									int which) {

							}
						});
				alert.showAlert(getActivity(), LangUtil.getStringFromRes(getActivity(), R.string.alert_system));
			}
		});
		// Success shows the request-sent confirmation; the entity is only logged.
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {

				JSONObject object = (JSONObject) bean.get("entity");
				Log.i("푸쉬결과", object.toString());
				Alert alert = new Alert();
				alert.setOnCloseListener(new Alert.OnCloseListener() {
							@Override
							public void onClose(DialogInterface dialog,
									int which) {
							}
						});
				alert.showAlert(getActivity(), LangUtil.getStringFromRes(getActivity(), R.string.req_speak_send_ok));

				return null;
			}
		});
		GExecutor.getInstance().execute(client);
	}
	
	/**
	 * Looks up the question module's speakers and opens a message screen addressed to the first
	 * one.
	 */
	private void callApi_getMainSpeakerInfo(int module_id){ //질문하기 모듈 발표자 정보 조회
		GPClient client = new GPClient(getActivity(), 200);
		client.setUri("https://eventapp.example"
				+ String.format("/api/v1/question/%s/getspeaker", module_id));
		client.addParameter("_method", "GET");
		client.addProgress();
		client.setDecoder(new GJSONDecoder(2));

		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : "
						+ bean.getHttpStatus());
				if (bean.getHttpStatus() == 401) {
					Alert.toastLong(getActivity(),"회원정보가 없습니다.");
				} else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				} else if (bean.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				} else {
					Alert.toastLong(getActivity(),LangUtil.getStringFromRes(getActivity(),R.string.alert_system));
				}
			}
		});
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {

				mUserList = (JSONArray) bean.get("entity");
				LogUtil.e("mUserList : " + mUserList.toString());
				
				Log.i("유저정보", mUserList.toString());
				
				// An empty speaker list leaves the user on this screen with no message.
				if(mUserList.length() > 0){
					JSONObject putjson = JSONUtil.getJSONObject(mUserList, 0);
					String receive_user_name = JSONUtil.getString(putjson, "name", "");
					String receive_user_id = JSONUtil.getString(putjson, "id", "");
					
					Log.i("유저리스트 0번째값 name ", receive_user_name);
					Log.i("유저리스트 0번째값 id ", receive_user_id);
					
					// The first speaker's JSON, a fixed type marker and that speaker's id are
					// passed to the message screen.
					Intent intent = new Intent(getActivity(), AtvMessageTalk.class);
					intent.putExtra("EXTRAS_JSON_STRING", putjson.toString());
					intent.putExtra("EXTRAS_TYPE", "module_main");
					intent.putExtra("user_id", receive_user_id);
					startActivity(intent);
				}
				
				return null;
			}
		});
		GExecutor.getInstance().execute(client);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i("AtvModuleMainFragment" + mEventID,"onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("AtvModuleMainFragment" + mEventID,"onPause");
	}

	/**
	 * Posts both carousel runnables at once, so each pager advances one page on start; the
	 * resulting page selection then schedules the following ticks.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Log.i("AtvModuleMainFragment" + mEventID,"onStart");

		if(mBannerHandler != null) {
			mBannerHandler.post(mBannerRunnable);
		}

		if(mMainImageHandler != null) {
			mMainImageHandler.post(mMainImageRunnable);
		}
	}

	/**
	 * Removes pending carousel ticks so no page changes run while the fragment is stopped; onStart
	 * restarts them.
	 */
	@Override
	public void onStop() {
		super.onStop();
		Log.i("AtvModuleMainFragment" + mEventID,"onStop");

		if(mBannerHandler != null) {
			mBannerHandler.removeCallbacks(mBannerRunnable);
		}

		if(mMainImageHandler != null) {
			mMainImageHandler.removeCallbacks(mMainImageRunnable);
		}
	}

	/**
	 * Requests the event's banners; success hands the array to setDataBanner, and any failure
	 * hides the banner pager.
	 */
	private void callApi_getEventBannerList() {
		Log.i("callApi_getEventBannerList event id ", Integer.toString(mEventID));
		GPClient client = new GPClient(getActivity());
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
			public GBean result(GBean bean, Object result, int status,
					String reason, JSONObject json) {
				// The result is cast to a JSONArray here, so setDataBanner receives either this
				// array or null.
				JSONArray jsonArray = (JSONArray) result;
				Log.i("callApi_getEventBannerList bannerArray id ", Integer.toString(mEventID) + "---" +jsonArray.toString());

				setDataBanner(jsonArray);

				return null;
			}
		});
		GExecutor.getInstance().execute(client);
	}

	/**
	 * Rebuilds the banner pager from server data: one image per entry with a click-through link,
	 * plus a timer whose step length comes from each banner's settings.
	 */
	private void setDataBanner(JSONArray bannerArray){
		// Cancels any pending banner tick before the adapter is refilled.
		mBannerHandler.removeCallbacks(mBannerRunnable);
		mBannerPager.setOffscreenPageLimit(10);

		if(bannerArray != null && bannerArray.length() != 0){
			mBannerPagerAdapter.clear();
			// Used when the adapter reloads a page's view: it re-applies the image and the same
			// href click logic as the views created below.
			mBannerPagerAdapter
					.setOnReLoadJsonListener(new ImageViewPagerAdapter.IReLoadJsonListener() {
						@Override
						public void onReLoad(final GImageView v,final JSONObject json) {
							LogUtil.d("배너 리로딩 : " + json.toString());
							String url = JSONUtil.getString(json, "banner", "", false);
							setImageView(v,url);

							v.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v1) {
									String href = JSONUtil.getString(json, "href", "",false);
									if (!FormatUtil.isNullorEmpty(href)) {
										if (!href.startsWith("http://") && !href.startsWith("https://")) {
											href = "http://" + href;}
										try {
											Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(href));
											startActivity(intent);
										} catch (Exception e) {}
									}
								}
							});
						}
					});

			// Each banner's image comes from its banner field and its link from its href field.
			for (int i = 0; i < bannerArray.length(); i++) {
				final JSONObject json1 = JSONUtil.getJSONObject(bannerArray, i);
				GImageView imageView = new GImageView(getActivity());
				String url = JSONUtil.getString(json1, "banner", "", false);
				setImageView(imageView,url);

				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String href = JSONUtil.getString(json1, "href", "", false);
						if (!FormatUtil.isNullorEmpty(href)) {
							if (!href.startsWith("http://") && !href.startsWith("https://")) {
								href = "http://" + href;}
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(href));
								startActivity(intent);
							} catch (Exception e) {}
						}
					}
				});
				mBannerPagerAdapter.add(imageView, JSONUtil.getString(json1,
						"banner", "", false), json1);
			}
			// The delay per page is module.properties.delay seconds, default 1, turned into
			// milliseconds: a delay of 5 gives a 5000 ms wait before the next step.
			mBannerPager
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageScrolled(int i, float v,
												   int i2) {
							mBannerHandler.removeCallbacks(mBannerRunnable);
							// Rescheduled only when the scroll offset is back to 0, so a swipe in
							// progress does not advance the pager.
							if (v == 0) {
								int time1 = JSONUtil.getInteger(mBannerPagerAdapter.getItemJson(i), "time", 1000);
								LogUtil.d("time : " + time1);
								JSONObject json1 = mBannerPagerAdapter.getItemJson(i);
								LogUtil.d("json : " + json1.toString());
								JSONObject jsonModule = JSONUtil.getJSONObject(json1, "module");
								JSONObject jsonProperties = JSONUtil.getJSONObject(jsonModule, "properties");
								int delay = JSONUtil.getInteger(jsonProperties, "delay", 1);
								int time = delay * 1000;
								LogUtil.d("jsonProperties time : " + time);
								mBannerHandler.postDelayed(mBannerRunnable, time);
							}
						}

						@Override
						public void onPageScrollStateChanged(int i) {}

						@Override
						public void onPageSelected(int i) {
							LogUtil.d("time : " + JSONUtil.getInteger(mBannerPagerAdapter.getItemJson(i), "time", 10000));
							JSONObject json1 = mBannerPagerAdapter.getItemJson(i);
							LogUtil.d("json : " + json1.toString());
							JSONObject jsonModule = JSONUtil.getJSONObject(json1,"module");
							JSONObject jsonProperties = JSONUtil.getJSONObject(jsonModule,"properties");
							int delay = JSONUtil.getInteger(jsonProperties, "delay", 1);
							int time = delay * 1000;
							LogUtil.d("jsonProperties time : " + time);
							mBannerHandler.removeCallbacks(mBannerRunnable);
							mBannerHandler.postDelayed(mBannerRunnable,time);
							LogUtil.d(i);
						}
					});

			mBannerPager.setCurrentItem(0);

			// The first wait uses the first banner's time field in milliseconds, default 10000,
			// rather than the module delay used for later pages.
			int bannerTime = JSONUtil.getInteger(mBannerPagerAdapter.getItemJson(0),"time", 10000);

			mBannerHandler.removeCallbacks(mBannerRunnable);
			mBannerHandler.postDelayed(mBannerRunnable, bannerTime);

		}else { mBannerPager.setVisibility(View.GONE);}
	}

	/**
	 * Handles clicks routed to the fragment; only the attendance button id is handled, by asking
	 * the user to confirm first.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btnAttendance:
				Alert alert = new Alert();
				alert.setOnCloseListener(new Alert.OnCloseListener() {
					@Override
					public void onClose(DialogInterface dialog, int which) {
						// The attendance request runs only when the alert reports which == 1.
						if(which == 1){
							callApi_Attendance();
						}
					}
				});
				alert.showAlert(getActivity(),
						LangUtil.getStringFromRes(getActivity(), R.string.alert_attendance),
						true,
						new String[]{
								LangUtil
										.getStringFromRes(getActivity(),
												R.string.confirm),
								LangUtil
										.getStringFromRes(getActivity(),
												R.string.cancel)});
				break;
		}
	}

	/**
	 * Sends the attendance request for mEventID and shows an alert for success or failure.
	 */
	private void  callApi_Attendance(){
		GPClient client = new GPClient(getActivity(), 200);
		client.setUri("https://eventapp.example/api/v1/event/"+mEventID+"/attendance");
		client.addParameter("_method", "GET");
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				Alert alert = new Alert();
				alert.setOnCloseListener(new Alert.OnCloseListener() {
					@Override
					public void onClose(DialogInterface dialog, int which) {
					}
				});
				alert.showAlert(getActivity(),
						LangUtil.getStringFromRes(getActivity(), R.string.alert_attendance_fail),
						true,
						new String[]{
								LangUtil
										.getStringFromRes(getActivity(),
												R.string.confirm)});
			}
		});
		// On success the entity is only logged, and the user sees the attendance-confirmed alert.
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {
				JSONObject entity = (JSONObject) bean.get("entity");
				LogUtil.d("출석체크 결과 : "+entity);

				Alert alert = new Alert();
				alert.setOnCloseListener(new Alert.OnCloseListener() {
					@Override
					public void onClose(DialogInterface dialog, int which) {
					}
				});
				alert.showAlert(getActivity(),
						LangUtil.getStringFromRes(getActivity(), R.string.alert_attendance_ok),
						true,
						new String[]{
								LangUtil
										.getStringFromRes(getActivity(),
												R.string.confirm)});
				return null;
			}
		});
		GExecutor.getInstance().execute(client);
	}
}
