/*
 * Runs the launch screen. After a two-second delay it checks connectivity and schedules a
 * repeating alarm, then runs a chain of HTTP calls in which each callback starts the next step.
 * The chain fetches app info and offers an update when the server reports a newer version. It then
 * logs in with stored credentials, or registers a random guest account and logs in with that.
 * Finally it loads the event list, sorts it and opens the main module screen. The steps share
 * session data (cookies, login flag, user ID, password and numbers) through SPUtil preferences,
 * and the guest image path passes from setMemberCreate to callApi_insertUser through a field, so
 * setMemberCreate must run first.
 */
package com.calledor.kcc2015.atv;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ImageView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.atv.module.AtvModuleMainNew;
import com.calledor.kcc2015.common.Constants;
import com.calledor.kcc2015.net.http.GFailedHandler;
import com.calledor.kcc2015.net.http.GJSONDecoder;
import com.calledor.kcc2015.net.http.GPClient;
import com.calledor.kcc2015.net.http.GResultHandler;
import com.calledor.kcc2015.start.AlarmReceiver;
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

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.httpclient.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * Intro activity whose methods form one callback chain; each network step's handler calls the next
 * step, so the order of steps is set by the handlers rather than by onCreate.
 */
public class AtvIntro extends Activity
{
	/**
	 * Created lazily on first use by getDBHelper and then reused for the activity's lifetime, so
	 * callers should go through the getter rather than the field.
	 */
	private DBHelper mDbHelper	= null;
	private DBHelper getDBHelper()
	{
		if(mDbHelper==null)
			mDbHelper = new DBHelper(this);
		
		return mDbHelper;
	}
	
	
	private ImageView mImgLoading = null;
	/**
	 * Frame animation taken from the loading image's background; the layout must give imgLoading
	 * an AnimationDrawable background, or the cast in onCreate fails.
	 */
	private AnimationDrawable mFrameAnimation	= null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atv_intro);
		
		mImgLoading = (ImageView)findViewById(R.id.imgLoading);
		mFrameAnimation = (AnimationDrawable) mImgLoading.getBackground();
		
		// Loads the saved language into the static Constants.LANG_TYPE before any step runs;
		// startAppLogin may overwrite it on the first run after install.
		Constants.LANG_TYPE = SPUtil.getInstance().getLanguageType(this);
		// Holds the intro for 2000 ms before the network check starts; setAlarm runs in the same
		// delayed callback, after checkNetwork, whichever branch checkNetwork took.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				checkNetwork();
				
				setAlarm();
			}
		}, 2000);
	}
	
	private void setAlarm()
	{
		// Uses ELAPSED_REALTIME_WAKEUP, which counts time since boot and wakes the device.
		// Cancelling the PendingIntent built with the same request code and intent restarts the
		// schedule on every launch: the first broadcast fires 60,000 ms from now, then one every
		// 3,000,000 ms.
		AlarmManager mgr 		= (AlarmManager)getSystemService(ALARM_SERVICE);
		Intent i 				= new Intent(this, AlarmReceiver.class);
		PendingIntent pi 		= PendingIntent.getBroadcast(this, 1010, i, 0);
		
		// 일단 기존 알람 취소
		mgr.cancel(pi);
		
		// 현재 부터 60초 뒤에 한번, 그리고 반복주기는 50분 반복
		mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
				SystemClock.elapsedRealtime() + (1000 * 60), (1000 * 60 * 50), pi);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * 캐시파일 제거
	 */
	private void deleteCacheFile()
	{
		// Recursively deletes the app's cache directory through FileUtil, using the absolute path
		// of the base context's cache dir.
		FileUtil.deleteDir(getBaseContext().getCacheDir().getAbsolutePath());
	}
	
	/**
	 * 로딩 Drawable
	 */
	private void start()
	{
		// Both start and stop re-fetch the drawable from mImgLoading when the field is null, so
		// both depend on onCreate having found the image view.
		if(mFrameAnimation==null)
			mFrameAnimation = (AnimationDrawable) mImgLoading.getBackground();
		
		mFrameAnimation.start();
	}
	private void stop()
	{
		if(mFrameAnimation==null)
			mFrameAnimation = (AnimationDrawable) mImgLoading.getBackground();
		
		mFrameAnimation.stop();
	}
	
	/**
	 * GCM등록
	 */
	private void checkGCM()
	{
		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
		registrationIntent.putExtra("sender", "YOUR_GCM_SENDER_ID");
		startService(registrationIntent);
	}
	
	/**
	 * 네트워크 (인트로 타이머 이후 호출됨)
	 */
	private void checkNetwork()
	{
		// With neither mobile nor Wi-Fi connected, shows a one-button alert whose close finishes
		// the activity, so the chain goes no further.
		if(!isNetworkOn())
		{
			Alert pop = new Alert();
			pop.setOnCloseListener(new Alert.OnCloseListener() {
				
				@Override
				public void onClose(DialogInterface dialog, int id) {
					finish();
				}
			});
			pop.showAlert(this, getString(R.string.pop_wifi), false, new String[]{"확인"});
		}
		else
		{	
			checkWifi();		
		}
	}
	/** 네트워크 확인 */
	private boolean isNetworkOn() 
	{
		// Checks mobile and Wi-Fi separately; a missing NetworkInfo or an exception from
		// isConnected counts as not connected, so true means at least one of the two is connected.
		boolean isMobileAvailable=false;
		boolean isWifiAvailable=false;
		
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Activity.CONNECTIVITY_SERVICE);
		
		NetworkInfo mobile 	= cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi 	= cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(mobile != null)
			try{ isMobileAvailable = mobile.isConnected(); }catch(Exception ex){}
		if(wifi != null)
			try{ isWifiAvailable = wifi.isConnected(); }catch(Exception ex){}

		return isMobileAvailable||isWifiAvailable;
	}
	private void checkWifi()
	{
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Activity.CONNECTIVITY_SERVICE);
		
		cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi 	= cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		// Wi-Fi counts only when its NetworkInfo exists and is connected, so a phone on mobile
		// data alone gets the warning below.
		boolean isWifiAvailable = wifi != null && wifi.isConnected();
		
		// The warning is skipped when on Wi-Fi or once the user has chosen the opt-out button,
		// which is stored as CHECK_WIFI in spu.sys; every path still continues to
		// callApi_getAppInfo.
		if (!SPUtil.getInstance().readBoolean(this, "spu.sys", "CHECK_WIFI", false) && !isWifiAvailable)
		{
			Alert pop = new Alert();
			pop.setOnCloseListener(new Alert.OnCloseListener()
			{
				@Override
				public void onClose(DialogInterface dialog, int id)
				{
					// Id 1 matches the first label in the array passed to showAlert below; any
					// other close simply proceeds.
					if (id == 1) // 다시보지않기
						SPUtil.getInstance().writeBoolean(AtvIntro.this, "spu.sys", "CHECK_WIFI", true);
					callApi_getAppInfo();
				}
			});
			pop.showAlert(this, LangUtil.getStringFromRes(this, R.string.pop_wifi), false, new String[] { LangUtil.getStringFromRes(this, R.string.do_not_show_again),LangUtil.getStringFromRes(this, R.string.ok) });
		}
		else {
			callApi_getAppInfo();
		}
	}
	
	private void goUpdate(String uri)
	{
		// Opens the URI in a viewer only when it is non-empty and ignores any failure to start it;
		// the intro finishes in every case.
		if(!FormatUtil.isNullorEmpty(uri))
		{
			try
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
				startActivity(intent);
			}catch(Exception ex){}
		}
		
		finish();
	}
	
	/**
	 * 로그인 or 가입페이지
	 */
	private void startApp()
	{
		// Three cases. With auto-login off, logOut clears the session and a guest account is
		// created. With auto-login on but no login flag, a guest is created without logOut.
		// Otherwise callApi_login is tried with the stored credentials.
		boolean isAutoLogin = SPUtil.getInstance().getIsAutoLogin(getBaseContext());
		
		LogUtil.d("isAutoLogin : "+isAutoLogin);
		
		if(!isAutoLogin)	// 자동로그인 사용안함
		{
			SPUtil.getInstance().logOut(this);
			startAppLogin();
		}
		else
		{
			if(!SPUtil.getInstance().getIsLogin(getBaseContext()))	// 반자동로그인
			{
				startAppLogin();
			}
			else
			{
				callApi_login();
			}	
		}
	}
	private void startAppLogin()
	{
		// A value below 1 marks the first run after install: the language is reset to Korean and
		// saved, and the flag is set to 1 so this happens only once. Both branches then prepare
		// the default image before registering, because callApi_insertUser reads the ImgFileName
		// field that setMemberCreate fills.
		if (SPUtil.getInstance().readInt(this, "spu.sys", "INIT_FIRST", 0) < 1) // 설치 후 최초 실행이면 언어 설정 초기화
		{
			Constants.LANG_TYPE = Constants.LANG_TYPE_KR;
			SPUtil.getInstance().writeInt(this, "spu.sys", "INIT_FIRST", 1);
			SPUtil.getInstance().setLanguageType(this, Constants.LANG_TYPE);
			setMemberCreate();
			callApi_insertUser();
		}
		else
		{
			setMemberCreate();
			callApi_insertUser();
		}
	}
	private void startAppHome()
	{
		// The home entry is only the event list request; its handler is what opens the main
		// screen.
		callApi_getMyEventList();
	}
	
	// APP 로그인 -  자동로그인------------------------------------------------------------------------
	private void callApi_login()
	{	
		String id = "";
		String pw = "";
		String fbID = "";
		
		String userId = SPUtil.getInstance().getUserID(this);
		String userPw = SPUtil.getInstance().getUserPW(this);
		String userFbId = SPUtil.getInstance().getUserFBID(this);
		
		// Email and password are used when both are stored; otherwise a stored fbID is sent with
		// empty email and password. With neither, a new guest account is created instead of
		// sending a login request.
		if(!FormatUtil.isNullorEmpty(userId) && !FormatUtil.isNullorEmpty(userPw))
		{
			id = userId;
			pw = userPw;
		}
		else
		if(!FormatUtil.isNullorEmpty(userFbId))
		{
			fbID = userFbId;
		}
		else
		{
			startAppLogin();
			return;
		}
		
		// Drops the saved cookie before the request; the success handler saves this response's
		// cookies in its place.
		SPUtil.getInstance().removeCookie(getBaseContext());
		// Final copies let the anonymous handler store exactly the credentials that were sent.
		final  String final_id = id;
		final  String final_fb_id = fbID;
		final  String final_pw = pw;
		GPClient client = new GPClient(this);
		client.setUri("https://api-host.example/api/v1/auth/login");
		client.addParameter("_method", "POST");
		client.addParameter("email", id);
		client.addParameter("password", pw);
		client.addParameter("fb_id", fbID);
		String device_key = SPUtil.getInstance().getRegistPushKey(getBaseContext());
		
		// A missing or empty push key is replaced by a fixed placeholder, so device_key is never
		// sent empty.
		if (device_key == null || device_key.equals(""))
		{
			device_key = "not_push_key";
		}
		
		client.addParameter("device_key", device_key);
		client.addParameter("device_type", "1");
		client.addParameter("app_id", Constants.QUICK_GUIDE_APP_ID);
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : "+bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : "+bean.getHttpStatus());
				// Whatever the status, including 401 and unlisted codes, a failed login falls back
				// to startAppLogin, which registers a fresh guest account.
				if (bean.getHttpStatus() == 401) {

				}else if (bean.getHttpStatus() == 400){
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : "+400);
				}else if (bean.getHttpStatus() == 500){
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : "+500);
				}
				
				startAppLogin();
	   	    }
		});
		client.addHandler(new GResultHandler() {
			@Override
			public GBean result(GBean res, Object entity, int status, String reason, JSONObject body) {
				// 로그인 성공
				JSONObject json = (JSONObject)entity;

				// Reads the user's id and admin_level from the decoded response object so they can
				// be stored with the session.
				int userNumber = JSONUtil.getInteger(json, "id");
				int userLevel = JSONUtil.getInteger(json, "admin_level");
				
				LogUtil.d("GResultHandler json : "+json.toString());
				LogUtil.d("GResultHandler userNumber : "+userNumber);
				// 1. 쿠키 저장
				Cookie[] cookies = (Cookie[]) res.get("cookies");
				SPUtil.getInstance().setCookie(
					getBaseContext(),
					cookies
				);
				// 2. 로그인 유지를 위해 타입 정의
				SPUtil.getInstance().setIsLogin(getBaseContext(), true);
				// 3. 유저 정보 저장
				SPUtil.getInstance().setUserInfo(
					getBaseContext(),
					json
				);
				
				// The credentials are saved again only after a successful login, so the next
				// launch makes the same choice between email/password and fbID.
				SPUtil.getInstance().setUserID(getBaseContext(), final_id);
				SPUtil.getInstance().setUserFBID(getBaseContext(), final_fb_id);
				SPUtil.getInstance().setUserPW(getBaseContext(), final_pw);
				SPUtil.getInstance().setUserNumber(getBaseContext(), userNumber);
				SPUtil.getInstance().setUserLevel(getBaseContext(), userLevel);
				
				// 4. 홈 진입 (이벤트 목록 조회)
				startAppHome();
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}
	// APP 로그인-------------------------------------------------------------------------------------
	
	/** 마이이벤트 가져오기 >> addSortList()메서드에서 정렬 후 메인 화면으로 이동 */
	private void callApi_getMyEventList()
	{
		// Clears the locally stored my-event rows before the request, so the old list is gone even
		// if the fetch fails.
		getDBHelper().deleteEventMy();
		
		GPClient client = new GPClient(this);
		client.setUri("https://api-host.example/api/v1/event");
		client.addParameter("_method", "GET");
		client.setDecoder(new GJSONDecoder(2));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : "+bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : "+bean.getHttpStatus());
				if (bean.getHttpStatus() == 401) {
					Log.i("마이이벤트 가져오기 실패", "401에러");
				} else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : "+400);
				} else if (bean.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : "+500);
				} else {
					Log.i("마이이벤트 가져오기 기타에러", "");
				}
				// Every failure status ends the intro with a system-error toast; this step has no
				// fallback.
				Alert.toastLong(AtvIntro.this, LangUtil.getStringFromRes(getBaseContext(), R.string.alert_system));
				finish();
			}
		});
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean res) {
				
				// Treats the entity as a JSON array of events and hands it straight to
				// addSortList, which starts the next screen.
				JSONArray jsonArray = (JSONArray) res.get("entity");
				
				LogUtil.d("AtvIntro 이벤트 리스트 jsonArray : "+jsonArray.toString());
				addSortList(jsonArray);
				
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}
	
	private void addSortList(JSONArray jsonArray)
	{
		JSONArray sortedJsonArray = new JSONArray();
		
		List<JSONObject> jsonList = new ArrayList<JSONObject>();
		// Entries that cannot be read as JSON objects are logged and skipped.
		for (int i = 0; i < jsonArray.length(); i++)
		{
			try {
			    jsonList.add(jsonArray.getJSONObject(i));
			} catch (JSONException e) {
				Log.e("Json exception", e.toString());
			}
		}

		// begin_at 내림차순 정렬
		Collections.sort(jsonList, new Comparator<JSONObject>() {
		    // Comparing b's begin_at with a's gives descending string order. With a at "100" and b
		    // at "200", "200".compareTo("100") is positive, so a sorts after b. A missing begin_at
		    // becomes "", which sorts last.
		    @Override
			public int compare(JSONObject a, JSONObject b) {
		        String valA = JSONUtil.getString(b, "begin_at", "");
		        String valB = JSONUtil.getString(a, "begin_at", "");

		        return valA.compareTo(valB);
		    }
		});

		for (int i = 0; i < jsonArray.length(); i++)
		{
			sortedJsonArray.put(jsonList.get(i));
		}
		
		Log.i("AtvIntro에서 이벤트정보 가져온다음 sortedJsonArray", ""+sortedJsonArray.toString());
		
		// 정렬 후 첫번째(시작일이 가장 늦은) 이벤트를 메인 이벤트로 지정하고 Intent에 전달한다
		JSONObject json = JSONUtil.getJSONObject(sortedJsonArray, 0);
		// After sorting, element 0 has the greatest begin_at; its id becomes the application's
		// main event id and the EXTRAS_ID extra.
		int id = JSONUtil.getInteger(json, "id");
		int admin_id 	= JSONUtil.getInteger(json, "app_admin_id");
		
		((MainApplication)getApplication()).setMainEventId(id);
		
		try
		{
			// Passes the whole sorted list as a string plus the chosen id, and copies the launch
			// intent's action and extras so whatever started the intro reaches the main module. If
			// starting the activity throws, the intro just finishes.
			Intent intent = new Intent(AtvIntro.this, AtvModuleMainNew.class);
			intent.putExtra("EXTRAS_JSON_STRING", sortedJsonArray.toString());
			intent.putExtra("EXTRAS_ID", id);
			intent.setAction(getIntent().getAction());
			if (getIntent().getExtras() != null)
				intent.putExtras(getIntent().getExtras());
			startActivity(intent);
			finish();
		}
		catch(Exception ex)
		{
			finish();
		}
	}
	
	/**
	 * 앱정보 조회
	 */
	private void callApi_getAppInfo()
	{
		GPClient client = new GPClient(this);
		
		// Fetches this app's record; a failed request skips the version check and store URLs and
		// goes straight to startApp.
		client.setUri("https://api-host.example/api/v1/app/830");
		client.addParameter("_method", "GET");
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				startApp();	// 앱정보 없이 로그인 step로 이동
	   	    }
		});
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean res) {
				
				JSONObject json = (JSONObject) res.get("entity");
				Log.i("AtvIntro 앱정보 json", ""+json.toString());
				String contact_phone = JSONUtil.getString(json, "contact_phone");
				String contact_email = JSONUtil.getString(json, "contact_email");
				String contact_website = JSONUtil.getString(json, "contact_website");
				String version_android = JSONUtil.getString(json, "version_android");
				String href_android = JSONUtil.getString(json, "href_android");
				String href_iphone = JSONUtil.getString(json, "href_iphone");
				// Saves app_admin_id before the version check, so it is stored on both the update
				// path and the normal path.
				SPUtil.getInstance().setAppAdminNumber(AtvIntro.this, JSONUtil.getInteger(json, "app_admin_id"));
				
				LogUtil.d("version_android : "+version_android);
				// app update check
				String current_version = CommonUtil.getCurrentVersion(AtvIntro.this);
				// A positive result from compareVersion(server version, installed version) offers
				// the update dialog; otherwise login starts at once.
				if( CommonUtil.compareVersion(version_android, current_version) > 0 )
				{
					Alert alert = new Alert();
					alert.setOnCloseListener(new Alert.OnCloseListener() {
						@Override
						public void onClose(DialogInterface dialog, int id) {

							// Confirm opens the saved market URL and finishes; cancel continues to
							// the login step. Any other close id does nothing.
							if (id == 1) {	// 확인 - 마켓으로 이동
								String marketUrl = SPUtil.getInstance().getMarketUrl(AtvIntro.this);
								
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
								startActivity(intent);
								finish();
							} else if (id == 2) {	// 취소 - 로그인 step로 이동
								startApp();
								Log.i("인트로 내 아이디 : ", ""+SPUtil.getInstance().getUserID(AtvIntro.this));
							}

						}
					});

					alert.showAlert(AtvIntro.this, LangUtil.getStringFromRes(AtvIntro.this, R.string.alert_app_update), true,
							new String[] { LangUtil.getStringFromRes(AtvIntro.this, R.string.confirm), LangUtil.getStringFromRes(AtvIntro.this, R.string.cancel) });
				}
				else {
					startApp();
				}
				
				// 받아온 스토어 마켓 주소를 공유환경변수 내 값에 저장
				if(!FormatUtil.isNullorEmpty(href_android))
				{
					SPUtil.getInstance().setMarketUrl(AtvIntro.this, href_android);
				}
				if(!FormatUtil.isNullorEmpty(href_iphone))
				{
					SPUtil.getInstance().setMarketUrlIOS(AtvIntro.this, href_iphone);
				}
				
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}
	
	/**
	 * 회원가입
	 */
	String ImgFileName = "";
	/**
	 * Registers a guest account with a random email and password. On success it stores the session
	 * and these credentials, then calls callApi_login with them, which leads on to the event list.
	 */
	private void callApi_insertUser()
	{	
		// Each getRandomNumber call draws a new number, so the logged value is not the one used in
		// the email.
		Log.i("랜덤번호", getRandomNumber());
		// 130 random bits written in base 32 give at most 26 characters, since each digit holds 5
		// bits.
		String pw 		= new BigInteger(130, new SecureRandom()).toString(32);	// 이메일의 번호와 따로 뽑는다
		String email 	= "guest"+getRandomNumber()+"@mail-host.example"; 
		
		GPClient client = new GPClient(this);
		
		client.setUri("https://api-host.example/api/v1/user");
		client.addParameter("_method", "POST");
		client.addParameter("app_id", Constants.QUICK_GUIDE_APP_ID);
		client.addParameter("email", email);
		client.addParameter("password", pw);
		client.addParameter("name", "손님");
		client.addParameter("name_en", "visitor");
		client.addParameter("country", "korea");
        client.addParameter("institution", "");
        client.addParameter("institution_en", "");
        client.addParameter("position", "");
        client.addParameter("position_en", "");
        client.addParameter("greeting", "");
        client.addParameter("greeting_en", "");
        client.addParameter("introduction", "");
        client.addParameter("introduction_en", "");
        client.addParameter("admin_level", "51");
		client.addProgress();
		
		// ImgFileName is non-empty only when setMemberCreate finished copying the default image;
		// otherwise no photo_1 is sent.
		if(!FormatUtil.isNullorEmpty(ImgFileName))
			client.addParameter("photo_1", ImageUtil.toFile(ImgFileName));
		
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				if (bean.getHttpStatus() == 401) {

				} else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : " + 400);
				} else if (bean.getHttpStatus() == 500) {

				}
				// Any failure, whatever its status, shows a system-error toast and closes the
				// intro.
				Alert.toastLong(AtvIntro.this, LangUtil.getStringFromRes(getBaseContext(), R.string.alert_system));
				finish();
			}
		});
		client.addHandler(new GResultHandler() {
			@Override
			public GBean result(GBean res, Object entity, int status, String reason, JSONObject body) {
				// 회원가입 성공
				JSONObject json = (JSONObject) entity;
				
				LogUtil.json(json);
				
				// With a null or empty body nothing is stored and no login follows, so the chain
				// stops at this step.
				if(json!=null && json.length()>0)
				{
					int userNumber 	 = JSONUtil.getInteger(json, "id");
					int userLevel 	 = JSONUtil.getInteger(json, "admin_level");
					
					LogUtil.d("GResultHandler userNumber : "+userNumber);
					
					Log.i("회원가입후 리턴 데이터 ", ""+json.toString());
					// 1. 쿠키 저장
					Cookie[] cookies = (Cookie[]) res.get("cookies");
					SPUtil.getInstance().setCookie(
						getBaseContext(),
						cookies
					);
					// 2. 로그인 유지를 위해 타입 정의
					SPUtil.getInstance().setIsLogin(getBaseContext(), true);
					// 3. 유저 정보 저장
					SPUtil.getInstance().setUserInfo(
						getBaseContext(),
						json
					);

					// The generated email and password become the stored user ID and password,
					// with fbID cleared, so callApi_login and later launches log in with them.
					SPUtil.getInstance().setUserID(getBaseContext(), email);
					SPUtil.getInstance().setUserFBID(getBaseContext(), "");
					SPUtil.getInstance().setUserPW(getBaseContext(), pw);
					SPUtil.getInstance().setUserNumber(getBaseContext(), userNumber);
					SPUtil.getInstance().setUserLevel(getBaseContext(), userLevel);

					// 자동로그인 쿠키 로그인 시작
					callApi_login();
				}
				
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}
	
	/**
	 * Returns six decimal digits. nextInt(1000000) gives 0 to 999999, and shorter results are
	 * left-padded with zeros; for example, 4271 becomes "004271".
	 */
	public String getRandomNumber()
	{
		SecureRandom rand = new SecureRandom();
		int rand_cnt = 6; // 생성할 자리수
		int rand_num = rand.nextInt(1000000);

		String r = Integer.toString(rand_num);

		if (r.length() < rand_cnt) {
			int temp_cnt = rand_cnt - r.length();
			String temp = "";

			for (int i = 0; i < temp_cnt; i++) {
				temp = "0" + temp;
			}
			r = temp + r;
		}

		return r;
	}
	
	public void setMemberCreate()
	{
		// Cleared first, so a failed or skipped copy leaves no stale path for callApi_insertUser.
		ImgFileName = "";
		// The image is copied only when external storage is mounted; otherwise ImgFileName stays
		// empty.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED))
		{
			String temp_folder 	  = Environment.getExternalStorageDirectory() + "/android/data/" + getPackageName()+ "/.image";
			
			File file = new File(temp_folder);

			// Both branches copy the same bundled drawable to default_profile.png, overwriting any
			// earlier copy; only this branch also creates the folder.
			if (!file.exists())
			{
				file.mkdirs();
				
		        byte[] buf = new byte[8192];
		        int read = 0;
		        BufferedInputStream bis = null;
		        InputStream is = getResources().openRawResource(R.drawable.img_detail_no);
		        bis = new BufferedInputStream(is);
		        FileOutputStream os = null;
				try
				{
					os = new FileOutputStream(temp_folder + "/default_profile.png");
					// Copies in 8192-byte chunks until read returns -1 at the end of the stream.
					while ((read = bis.read(buf)) >= 0)
			            os.write(buf, 0, read);

					os.flush();
			        os.close();
			        // The path is recorded only after the whole file has been written and closed.
			        ImgFileName = temp_folder + "/default_profile.png";
				}
				catch (Exception e)
				{
					Log.e("파일복사 에러", e.toString());
				}
				finally
				{
					// Closes both streams again whatever happened; errors from closing are
					// ignored.
					try
					{
						bis.close();
						if (os != null) os.close();
					}
					catch (Exception e)
					{
					}
				}

			}
			else
			{
				byte[] buf = new byte[8192];
		        int read = 0;
		        BufferedInputStream bis = null;
		        InputStream is = getResources().openRawResource(R.drawable.img_detail_no);
		        bis = new BufferedInputStream(is);
		        FileOutputStream os = null;
				try
				{
					os = new FileOutputStream(temp_folder + "/default_profile.png");
					// Same chunked copy as above, ending when read returns -1.
					while ((read = bis.read(buf)) >= 0)
			            os.write(buf, 0, read);

					os.flush();
			        os.close();
			        // As in the other branch, the path is set only after a complete write.
			        ImgFileName = temp_folder + "/default_profile.png";
				}
				catch (Exception e)
				{
					Log.e("파일복사 에러", e.toString());
				}
				finally
				{
					try
					{
						bis.close();
						if (os != null) os.close();
					}
					catch (Exception e)
					{
					}
				}

			}
		}
	}
	
	
}
