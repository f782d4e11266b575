/*
 * Runs a first-launch guide: a two-page pager whose second page offers a language choice or a
 * guest start. The guest start chains four steps in order: it copies a default profile image to
 * external storage, registers a generated guest account, logs in with the credentials it stored,
 * then fetches, sorts and saves the user's event list before opening the module main screen. Each
 * network step starts the next only from its success handler, and the steps pass data through the
 * ImgFileName field, SPUtil preferences and the local database.
 */
package com.calledor.kcc2015.atv;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.adapter.MyFragmentPagerAdapter;
import com.calledor.kcc2015.atv.module.AtvModuleMainNew;
import com.calledor.kcc2015.atv.user.AtvUserLoginGate;
import com.calledor.kcc2015.common.Constants;
import com.calledor.kcc2015.net.http.GFailedHandler;
import com.calledor.kcc2015.net.http.GJSONDecoder;
import com.calledor.kcc2015.net.http.GPClient;
import com.calledor.kcc2015.net.http.GResultHandler;
import com.calledor.kcc2015.util.Alert;
import com.calledor.kcc2015.util.DBHelper;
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

public class AtvGuide extends FragmentActivity{

	/**
	 * Sent as app_id in both the signup and the login requests.
	 */
	private static final int EVENT_APP_ID = 0;

	private ViewPager mPager = null;
	private MyFragmentPagerAdapter mAdapter = null;
	/**
	 * Path of the copied profile image; setMemberCreate sets it and callApi_insertUser reads it,
	 * so it stays empty when storage is not mounted or the copy fails.
	 */
	String ImgFileName = "";
	
	private DBHelper mDbHelper;

	/**
	 * Creates the helper on first use and reuses it after that.
	 */
	private DBHelper getDBHelper() {
		if(mDbHelper == null) {
			mDbHelper = new DBHelper(this);
		}
		
		return mDbHelper;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atv_guide_base);
		
		mPager =  (ViewPager) findViewById(R.id.pager);
		mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mAdapter);
		
		// The first page only shows a static layout and has no listeners.
		mAdapter.addItem(new Fragment() {

			@Override
			public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				return inflater.inflate(R.layout.atv_guide_01, null);
			}
		});
		
		mAdapter.addItem(new Fragment() {

			@Override
			public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				View view = inflater.inflate(R.layout.atv_guide_03, null);

				// Both language buttons set the static language, persist it and the INIT_FIRST
				// flag under "spu.sys", then replace this activity with the login gate.
				view.findViewById(R.id.btnKorea).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 언어
						Constants.LANG_TYPE = Constants.LANG_TYPE_KR;
						SPUtil.getInstance().writeInt(v.getContext(), "spu.sys", "INIT_FIRST", 1);
						SPUtil.getInstance().setLanguageType(v.getContext(), Constants.LANG_TYPE_KR);
						Intent intent = new Intent(v.getContext(), AtvUserLoginGate.class);

						startActivity(intent);
						finish();
					}
				});
				
				view.findViewById(R.id.btnEnglish).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 언어
						Constants.LANG_TYPE = Constants.LANG_TYPE_EN;
						SPUtil.getInstance().writeInt(v.getContext(), "spu.sys", "INIT_FIRST", 1);
						SPUtil.getInstance().setLanguageType(v.getContext(), Constants.LANG_TYPE_EN);
						Intent intent = new Intent(v.getContext(), AtvUserLoginGate.class);

						startActivity(intent);
						finish();
					}
				});
				
				// setMemberCreate runs synchronously before the signup call because
				// callApi_insertUser reads ImgFileName to decide whether to attach photo_1.
				view.findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 비회원 회원가입하게끔....
						setMemberCreate();
						callApi_insertUser();
					}
				});

				return view;
			}
		});
	}
	
	/**
	 * Copies the raw profile image resource into a hidden ".image" folder under the app's external
	 * data path. Any existing copy is overwritten, and ImgFileName is set only after a complete
	 * write.
	 */
	public void setMemberCreate() {
		
		ImgFileName = ""; 
		
			String state = Environment.getExternalStorageState();
			// When storage is not mounted nothing is copied and ImgFileName stays empty.
			if(state.equals(Environment.MEDIA_MOUNTED)){
				String fileName = Environment.getExternalStorageDirectory() + "/android/data/"
						+ getPackageName() + "/.image";
		
				String ext = "default_profile.png";
		
				File file = new File(fileName);
		
				// The only difference between the two branches is that this one first creates the
				// missing folder; the copy is the same.
				if(!file.exists()){	
		
					file.mkdirs();
		
					byte[] buffer = new byte[8192];
					InputStream is =  getResources().openRawResource(R.drawable.img_detail_no);
		
					BufferedInputStream bis = new BufferedInputStream(is);
					FileOutputStream fos = null;
		
					try {
						fos = new FileOutputStream(fileName + "/" + ext);
		
						int nReadCount = -1;
		
						// Copies in 8192-byte chunks until read returns -1 at end of stream.
						while((nReadCount=bis.read(buffer))>=0){
							fos.write(buffer, 0, nReadCount);
						}
						fos.flush();
						fos.close();
		
						// Set only after flush and close succeed, so a failed copy leaves the path
						// empty and no photo is uploaded.
						ImgFileName = fileName + "/" + ext;
					} catch (Exception e) {
						// Errors are only logged; the signup still proceeds without a photo.
						Log.e("파일복사 에러", e.toString());
					} finally {
						try {
							bis.close();
							if (fos != null) fos.close();
						} catch (Exception e) {
						}
					}
				}else{
		
					byte[] buffer = new byte[8192];
					InputStream is =  getResources().openRawResource(R.drawable.img_detail_no);
					BufferedInputStream bis = new BufferedInputStream(is);
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(fileName + "/" + ext);
	
						int nReadCount = -1;
	
						while((nReadCount=bis.read(buffer))>=0){
							fos.write(buffer, 0, nReadCount);
						}
						fos.flush();
						fos.close();
	
						ImgFileName = fileName + "/" + ext;
					} catch (Exception e) {
						Log.e("파일복사 에러", e.toString());
					} finally {
						try {
							bis.close();
							if (fos != null) fos.close();
						} catch (Exception e) {
						}
					}
				}
			}
		
	}
	
	/**
	 * Registers a guest account and, on a non-empty response, saves the session and credentials to
	 * preferences and then calls callApi_login, which reads those saved values back.
	 */
	private void callApi_insertUser() {

		Log.i("랜덤번호",getRandomNumber());
		
		// A 130-bit random number written in base 32 gives at most 26 characters, since 130 / 5 =
		// 26; it is drawn separately from the digits in the email.
		final String password = new BigInteger(130, new SecureRandom()).toString(32); // 이메일의 번호와 따로 뽑는다
		// Each call to getRandomNumber draws a fresh value, so the logged number above is not the
		// one used in this email.
		final String email = "guest"+getRandomNumber()+"@guest-mail.example";	
		
        GPClient client = new GPClient(this);
        client.setUri("https://guide-api.example/api/v1/user");
        client.addParameter("_method", "POST");
        client.addParameter("app_id", EVENT_APP_ID);
        client.addParameter("email", email);
        client.addParameter("password", password);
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
        
		// The photo part is added only when setMemberCreate produced a path.
		if(!FormatUtil.isNullorEmpty(ImgFileName))client.addParameter("photo_1", ImageUtil.toFile(ImgFileName));
		
        client.setDecoder(new GJSONDecoder(1));
        // Every failure ends with the same system toast; the status checks only change what is
        // logged.
        client.addHandler(new GFailedHandler() {

			@Override
			public void failedExecute(GBean bean) {
				if (bean.getHttpStatus() == 401) {
					//아이디와 비밀번호가 잘못되었거나 암호가 틀린경우 : 401

				}else if (bean.getHttpStatus() == 400) {
					//API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				}else if (bean.getHttpStatus() == 500) {
					//API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500 

				}
				Alert.toastLong(AtvGuide.this, LangUtil.getStringFromRes(AtvGuide.this.getBaseContext(), R.string.alert_system));
			}
		});
        
        client.addHandler(new GResultHandler() {

			@Override
			public GBean result(GBean req, Object result, int status,
					String reason, JSONObject json) {
				JSONObject obj = (JSONObject) result;
				LogUtil.json(obj);
				// A null or empty response object skips the session save and the login, with no
				// message shown.
				if(obj != null && obj.length() > 0) {
					final int member_number = JSONUtil.getInteger(obj, "id");
					final int admin_level = JSONUtil.getInteger(obj, "admin_level");
					LogUtil.d("GResultHandler userNumber : " + member_number);
					Log.i("회원가입후 리턴 데이터 ", obj.toString());
					// 세션에 로그인 정보 저장
					SPUtil.getInstance().setCookie(getBaseContext(), (Cookie[])req.get("cookies")); // 로그인 유지를 위한 쿠키값 저장
					SPUtil.getInstance().setIsLogin(getBaseContext(), true);
					SPUtil.getInstance().setUserInfo(getBaseContext(), obj); // 유저정보 저장
					SPUtil.getInstance().setUserID(getBaseContext(), email);
					SPUtil.getInstance().setUserFBID(getBaseContext(), "");
					// The generated password is stored here because callApi_login takes its
					// credentials from preferences and not from this method.
					SPUtil.getInstance().setUserPW(getBaseContext(), password);				
					SPUtil.getInstance().setUserNumber(getBaseContext(), member_number);
					SPUtil.getInstance().setUserLevel(getBaseContext(), admin_level);
					
					callApi_login();

				}
				return null;
			}
		});
        
		GExecutor.getInstance().cancelAndExecute(client);
	
	}
	
	/**
	 * Returns exactly six digits by left-padding with zeros; for example, a draw of 4217 has
	 * length 4, so two zeros are added to give "004217".
	 */
	public String getRandomNumber(){
		
		SecureRandom mRandom = new SecureRandom();
		String str = Integer.toString(mRandom.nextInt(1000000)); // 0 ~ 999999
		int strLen = str.length();
		
		if (strLen < 6) {
			int strLack = 6 - strLen;
			String strLackString = "";
			for (int i = 0; i < strLack; i++) 
			{
				strLackString = "0" + strLackString;
			}
			str = strLackString + str;
		}
		
		return str;
	}
	
	/**
	 * Uses the stored email and password when both are set. Otherwise it falls back to a stored
	 * Facebook id, sending empty strings for the fields it does not use. After this guest flow the
	 * email branch is taken, because an empty Facebook id was stored.
	 */
	private void callApi_login() {
		final String user_id = SPUtil.getInstance().getUserID(this);
		final String user_pw = SPUtil.getInstance().getUserPW(this);
		final String user_fb_id = SPUtil.getInstance().getUserFBID(this);

		String final_id = null;
		String final_pw = null;
		String final_fb_id = null;
		if (!FormatUtil.isNullorEmpty(user_id) && !FormatUtil.isNullorEmpty(user_pw)) {
			final_id = user_id;
			final_pw = user_pw;
			final_fb_id = "";
		}
		else if (!FormatUtil.isNullorEmpty(user_fb_id)) {
			final_id = "";
			final_pw = "";
			final_fb_id = user_fb_id;
		}
		else {
			// With no usable credentials no request is made and the chain stops here.
			return;
		}
		
		// 이후 로그인 처리를 하도록... ==========>
		
		SPUtil.getInstance().removeCookie(getBaseContext());
		
		final String final_id_temp = final_id;
		final String final_fb_id_temp = final_fb_id;
		final String final_pw_temp = final_pw;
		
		GPClient client = new GPClient(this);
		client.setUri("https://guide-api.example/api/v1/auth/login");
		client.addParameter("_method", "POST");
		client.addParameter("email", final_id_temp);
		client.addParameter("password", final_pw_temp);
		client.addParameter("fb_id", final_fb_id_temp);
		String pushKey = SPUtil.getInstance().getRegistPushKey(getBaseContext());
		// When no push key is registered, the literal "not_push_key" is sent instead.
		client.addParameter("device_key", (pushKey == null || pushKey.equals("")) ? "not_push_key" : pushKey);
		client.addParameter("device_type", "1");
		client.addParameter("app_id", EVENT_APP_ID);
		
		client.setDecoder(new GJSONDecoder(1));
		// Login failures are only logged; unlike signup and the event fetch, they show no toast,
		// and the chain stops.
		client.addHandler(new GFailedHandler() {

			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				
				if (bean.getHttpStatus() == 401) {
					//아이디와 비밀번호가 잘못되었거나 암호가 틀린경우 : 401

					
				}else if (bean.getHttpStatus() == 400) {
					//API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				}else if (bean.getHttpStatus() == 500) {
					//API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500 
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				}else{

				}
			}

		});

		// Unlike the signup handler, this one does not check the response for null or emptiness
		// before using it.
		client.addHandler(new GResultHandler() {

			@Override
			public GBean result(GBean req, Object result, int status,
					String reason, JSONObject json) {
				JSONObject obj = (JSONObject) result;
				final int member_number = JSONUtil.getInteger(obj, "id");
				final int admin_level = JSONUtil.getInteger(obj, "admin_level");
				
				LogUtil.d("GResultHandler json : " + obj.toString());
				LogUtil.d("GResultHandler userNumber : " + member_number);
				LogUtil.d("GResultHandler userLevel : " + admin_level);
			
				// 세션에 로그인 정보 저장 
				SPUtil.getInstance().setCookie(getBaseContext(), (Cookie[])req.get("cookies")); // 로그인 유지를 위한 쿠키값 저장
				SPUtil.getInstance().setIsLogin(getBaseContext(), true);
				SPUtil.getInstance().setUserInfo(getBaseContext(), obj); // 유저정보 저장
				SPUtil.getInstance().setUserID(getBaseContext(), final_id_temp);
				SPUtil.getInstance().setUserFBID(getBaseContext(), final_fb_id_temp);
				SPUtil.getInstance().setUserPW(getBaseContext(), final_pw_temp);				
				SPUtil.getInstance().setUserNumber(getBaseContext(), member_number);
				SPUtil.getInstance().setUserLevel(getBaseContext(), admin_level);
				// The session is fully saved before the event fetch starts.
				callApi_getMyEventList();

				return null;
		}
	});
		GExecutor.getInstance().cancelAndExecute(client);
	}
	
	/**
	 * Clears the locally stored "my" events before the request, so a failed fetch leaves that
	 * table empty.
	 */
	private void callApi_getMyEventList() {
		
		getDBHelper().deleteEventMy();
		
		GPClient client = new GPClient(this);
		client.setUri("https://guide-api.example/api/v1/event");
		client.addParameter("_method", "GET");
		client.setDecoder(new GJSONDecoder(2));
		client.addHandler(new GFailedHandler() {
			
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				
				if (bean.getHttpStatus() == 401) {
					//아이디와 비밀번호가 잘못되었거나 암호가 틀린경우 : 401 
					Log.i("마이이벤트 가져오기 실패","401에러");
				}else if (bean.getHttpStatus() == 400) {
					//API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				}else if (bean.getHttpStatus() == 500) {
					//API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500 
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				}else{
					Log.i("마이이벤트 가져오기 기타에러","");
				}
				Alert.toastLong(AtvGuide.this, LangUtil.getStringFromRes(AtvGuide.this.getBaseContext(), R.string.alert_system));
			}
		});
		
		// A raw handler is used here so the decoded JSON array can be read from the bean's
		// "entity" entry.
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {
		
			JSONArray arrayInfo = (JSONArray) bean.get("entity");
			
			LogUtil.d("jsonArray : " + arrayInfo.toString());
			
			addSortList(arrayInfo);

			return null;
				}
			});
		GExecutor.getInstance().cancelAndExecute(client);
	}
	
	/**
	 * Sorts the events by begin_at, newest first, stores them in the database, records the first
	 * event's id as the main event and opens the module main screen with the sorted list.
	 */
	private void addSortList(JSONArray jsonArray){
		
		JSONArray sortedJsonArray = new JSONArray();
		List<JSONObject> jsonValues = new ArrayList<JSONObject>();
		
		// Entries that are not JSON objects are logged and skipped.
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				jsonValues.add(jsonArray.getJSONObject(i));
			} catch (JSONException e) {
				Log.e("Json exception",e.toString());
			}
		}
		
		// begin_at 내림차순 정렬
		Collections.sort(jsonValues, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				// The arguments are read in swapped order to sort descending. For a begin_at of
				// "2015-10-01" and b begin_at of "2015-10-02", the result is
				// "2015-10-02".compareTo("2015-10-01") > 0, so b comes first. A missing begin_at
				// becomes "", which sorts last; the comparison is by string, so it follows time
				// order only when all values share one format.
				String valA = JSONUtil.getString(b, "begin_at", "");
				String valB = JSONUtil.getString(a, "begin_at", "");
				return valA.compareTo(valB);
			}
		});
		
		for(int i=0; i<jsonArray.length();i++){
			sortedJsonArray.put(jsonValues.get(i));
		}
		
		// The database receives the list already in sorted order.
		getDBHelper().insertEventList_My(sortedJsonArray);
		

		//이벤트리스트 가져온다음 정렬완료한다음에 이벤트 정보 저장.
		Log.i("AtvIntro에서 이벤트정보 가져온다음 sortedJsonArray",sortedJsonArray.toString());
		
		// Index 0 is the event with the latest begin_at after the sort.
		final int id = JSONUtil.getInteger(JSONUtil.getJSONObject(sortedJsonArray, 0), "id");

	    ((MainApplication)getApplication()).setMainEventId(id);

		// If starting the next screen throws, the activity still finishes.
		try {
			Intent intent = new Intent(AtvGuide.this, AtvModuleMainNew.class);
			intent.putExtra("EXTRAS_JSON_STRING", sortedJsonArray.toString());
			intent.putExtra("EXTRAS_ID", id);
			
			startActivity(intent);
			this.finish();
		} catch(Exception e) {
			this.finish();
		}
	}
}
