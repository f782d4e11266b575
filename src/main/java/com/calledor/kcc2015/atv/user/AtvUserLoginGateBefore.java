/*
 * Provides a login screen where the email is entered as a local part and a domain (picked from a
 * resource list or typed) plus a password, and the access button posts them to the login endpoint.
 * A successful login stores the cookies, flags and user fields in SPUtil, then requests the event
 * list, which is sorted newest first by begin_at and saved to the local database. The first
 * event's id becomes the application's main event id, and both the id and the list are handed to
 * AtvModuleMainNew before this screen finishes. A guest sign-up path builds a random account,
 * optionally with a profile image copied by setMemberCreate, stores the returned user, then calls
 * the same login step.
 */
package com.calledor.kcc2015.atv.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.atv.AtvBase;
import com.calledor.kcc2015.atv.MainApplication;
import com.calledor.kcc2015.atv.module.AtvModuleMainNew;
import com.calledor.kcc2015.net.http.GFailedHandler;
import com.calledor.kcc2015.net.http.GJSONDecoder;
import com.calledor.kcc2015.net.http.GPClient;
import com.calledor.kcc2015.net.http.GResultHandler;
import com.calledor.kcc2015.util.Alert;
import com.calledor.kcc2015.util.CommonUtil;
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

public class AtvUserLoginGateBefore extends AtvBase {
	/**
	 * Path of the profile image sent as photo_1 on guest sign-up; an empty value means no photo is
	 * attached, and only setMemberCreate sets it.
	 */
	String ImgFileName = "";
	
	private LinearLayout llmain;
	private RelativeLayout rlsub;
	
	EditText etInputPw;
	TextView tvInputPw ;
	
	String passtext = "<ACCESS_PASSWORD>";
	
	private EditText mEdtEmail0 = null;
	private EditText mEdtEmail1 = null;
	private ImageView mImgEmail = null;
	/**
	 * Refilled from R.array.email on every domain-icon click, so the dialog index maps directly
	 * into this array.
	 */
	private String[] mItems = null;
	private int itemNum = 1;								// 직접입력 항목 위치.
	
	private DBHelper mDbHelper = null;
	/**
	 * Creates the helper on first use and reuses it, so clearing and inserting events go through
	 * one DBHelper for this activity.
	 */
	private DBHelper getDBHelper(){
		if(mDbHelper == null){
			mDbHelper = new DBHelper(this);
		}
		return mDbHelper;
	}
	
	/**
	 * Holds the most recently created instance; each onCreate overwrites it and nothing here
	 * clears it.
	 */
	public static AtvUserLoginGateBefore userLoginGateBeforeActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		userLoginGateBeforeActivity = this;
		
		
	}
	
	protected void setView() {
		
		setView(R.layout.atv_user_login_gate_before);
		
	}

	
	protected void findView() {
		
		etInputPw = (EditText)findViewById(R.id.etInputPw);
		tvInputPw = (TextView)findViewById(R.id.tvInputPw);
		
		mEdtEmail0	= (EditText)findViewById(R.id.edtEmail0);
		mEdtEmail1	= (EditText)findViewById(R.id.edtEmail1);
		mImgEmail	= (ImageView)findViewById(R.id.imgEmail);
		
		llmain = (LinearLayout)findViewById(R.id.llmain);
		rlsub = (RelativeLayout)findViewById(R.id.rlsub);
		
	}
	
	protected void init() {
		
		//상단 타이틀바 안보이기 
		mBaseTopTitle.setVisibility(View.GONE);
		
		SPUtil.getInstance().readInt(this, "spu.sys", "INIT_ACCESS_CODE", 0);
	}
	
	/**
	 * The listeners dereference mImgEmail and the email fields, so findView must have run before
	 * this.
	 */
	protected void configureListener() {
		
		// 이메일 도메인 선택
		mImgEmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mItems = getResources().getStringArray(R.array.email);
				Alert a = new Alert();
				a.setOnCloseListener(new Alert.OnCloseListener() {
					
					@Override
					public void onClose(DialogInterface dialog, int which) {
						// Negative indexes are ignored, which leaves the domain field as it was.
						if (which < 0) {
							return;
						}
						
						// Choosing the direct-entry index clears the domain field for typing
						// instead of copying a list entry.
						if (which == itemNum) {		// 직접입력 항목
							mEdtEmail1.setText("");
							mEdtEmail1.requestFocus();
							CommonUtil.hideKeyPad(mEdtEmail1, false);
						} else {
							// Otherwise the chosen entry becomes the domain; for example, which =
							// 2 copies mItems[2] into mEdtEmail1.
							mEdtEmail1.setText(mItems[which]);
						}
					}
				});
				a.showSelet(v.getContext(), null, -1, mItems);
			}
		});
		
		
		findViewById(R.id.btnAccess).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//로그인 
				callApi_login();
			}
		});
		
	}
	
	
	
	/**
	 * Registers a guest account whose email and password share one random six-digit string, saves
	 * the returned user in SPUtil, then continues into callApi_login.
	 */
	private void callApi_insertUser(){
		// This log line calls getRandomNumber separately, so the value it prints is not the
		// password used below.
		Log.i("랜덤번호", getRandomNumber());
		
		//랜덤비밀번호생성
		final String password = getRandomNumber();
		final String email = "guest" + password + "@guest.example";
		
		GPClient client = new GPClient(this);
		client.setUri("https://server.example/api/v1/user");
		client.addParameter("_method", "POST");
		client.addParameter("app_id", 0);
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
		// The photo is only attached when setMemberCreate has produced a file path.
		if (!FormatUtil.isNullorEmpty(ImgFileName)) {
			client.addParameter("photo_1", ImageUtil.toFile(ImgFileName));
		}
		
		// Decoder 1 is used where the result entity is read as a JSONObject; the event request
		// uses 2 and reads a JSONArray.
		client.setDecoder(new GJSONDecoder(1));
		
		client.addHandler(new GFailedHandler() {

			@Override
			public void failedExecute(GBean bean) {
				// 400 is only logged, and 401 and 500 do nothing; any other status shows the
				// system alert toast.
				if (bean.getHttpStatus() == 401) {
					
				} else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
					
				} else if (bean.getHttpStatus() == 500) {
				} else {
					Alert.toastLong(AtvUserLoginGateBefore.this, LangUtil.getStringFromRes(getBaseContext(), R.string.alert_system));
				}
			}
			
		});
		client.addHandler(new GResultHandler() {

			@Override
			public GBean result(GBean bean, Object entity, int status, String reason, JSONObject body) {
				JSONObject json = (JSONObject) entity;
				LogUtil.json(json);
				// User data is only stored, and login only continues, when the response object is
				// non-null and has at least one key.
				if (json != null && json.length() > 0) {
					
					int userNumber = JSONUtil.getInteger(json, "id");
					int userLevel = JSONUtil.getInteger(json, "admin_level");
					LogUtil.d("GResultHandler userNumber : " + userNumber);
					
					Log.i("회원가입후 리턴 데이터 ", json.toString());
					
					// The cookie array is taken from the response bean under "cookies" and stored
					// with the login flag and the user fields.
					SPUtil.getInstance().setCookie(getBaseContext(), (Cookie[])bean.get("cookies"));
					SPUtil.getInstance().setIsLogin(getBaseContext(), true);
					SPUtil.getInstance().setUserInfo(getBaseContext(), json);
					SPUtil.getInstance().setUserID(getBaseContext(), email);
					SPUtil.getInstance().setUserFBID(getBaseContext(), "");
					SPUtil.getInstance().setUserPW(getBaseContext(), password);
					SPUtil.getInstance().setUserNumber(getBaseContext(), userNumber);
					SPUtil.getInstance().setUserLevel(getBaseContext(), userLevel);
					
					callApi_login();
					
				}
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}
	
	/**
	 * Returns a string of exactly six digits in the range 000000 to 999999.
	 */
	public String getRandomNumber(){
		SecureRandom random = new SecureRandom();				// 난수 생성을 위한 random
		String numStr = Integer.toString(random.nextInt(1000000));		// 0~999999 까지 난수 생성
		// 자릿수가 6자리가 안될경우 나머지 자릿수를 메꿔줌
		int strLen = numStr.length();
		if (strLen < 6) {
			for (int i = 0; i < 6 - strLen; i++) {
				numStr = "0" + numStr;
			}
		}
		return numStr;
	}
	
	/**
	 * Copies the img_detail_no drawable to default_profile.png under the app's external .image
	 * folder, replacing any existing copy. The two branches differ only in creating the folder
	 * first. ImgFileName is reset to empty and is set to the path only after the copy closes
	 * without an exception, so an unmounted card or a failed copy leaves no photo.
	 */
	public void setMemberCreate(){
		ImgFileName = "";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String storage = Environment.getExternalStorageDirectory() + "/android/data/" + getPackageName() + "/.image";
			File file = new File(storage);
			if (!file.exists()) {
				file.mkdirs();
				byte[] buffer = new byte[8192];
				InputStream raw = getResources().openRawResource(R.drawable.img_detail_no);
				BufferedInputStream bis = new BufferedInputStream(raw);
				int read = 0;
				try {
					FileOutputStream fos = new FileOutputStream(storage + "/default_profile.png");
					// A read of -1 marks the end of the resource; each chunk of up to 8192 bytes
					// is written as read.
					while ((read = bis.read(buffer)) >= 0) {
						fos.write(buffer, 0, read);
					}
					fos.flush();
					fos.close();
					ImgFileName = storage + "/default_profile.png";
				} catch (Exception e) {
					Log.e("파일복사 에러", e.toString());
				}
			} else {
				byte[] buffer = new byte[8192];
				InputStream raw = getResources().openRawResource(R.drawable.img_detail_no);
				BufferedInputStream bis = new BufferedInputStream(raw);
				int read = 0;
				try {
					FileOutputStream fos = new FileOutputStream(storage + "/default_profile.png");
					while ((read = bis.read(buffer)) >= 0) {
						fos.write(buffer, 0, read);
					}
					fos.flush();
					fos.close();
					ImgFileName = storage + "/default_profile.png";
				} catch (Exception e) {
					Log.e("파일복사 에러", e.toString());
				}
			}
		}
	}
	
	
	private void callApi_login(){
		final String email = mEdtEmail0.getText().toString()+"@"+mEdtEmail1.getText().toString();
		final String password = etInputPw.getText().toString();
		
		if (mEdtEmail0.getText().toString().length() < 1 || mEdtEmail1.getText().toString().length() < 1) {
			Alert.toastLong(getContext(), "이메일을 입력해주세요");
			return;
		}
		
		if (password.length() < 1) {
			Alert.toastLong(getContext(), "비밀번호를 입력해주세요");
			return;
		}
		
		// The stored cookie is cleared before a new login, and the result handler stores the fresh
		// one.
		SPUtil.getInstance().removeCookie(getBaseContext());		// 쿠키 제거
		
		GPClient client = new GPClient(this);
		client.setUri("https://server.example/api/v1/auth/login");
		client.addParameter("_method", "POST");
		client.addParameter("email", email);
		client.addParameter("password", password);
		client.addParameter("fb_id", "");
		String getSPPushKey = SPUtil.getInstance().getRegistPushKey(getBaseContext());
		// Falls back to "not_push_key" when no push key has been registered, so device_key is
		// never sent empty.
		if (getSPPushKey == null || getSPPushKey.equals("")) {
			getSPPushKey = "not_push_key";
		}
		client.addParameter("device_key", getSPPushKey);
		client.addParameter("device_type", "1");
		client.addParameter("app_id", 0);
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {

			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				// Failures are only logged here, and the user sees no message.
				if (bean.getHttpStatus() == 401) {
					
				} else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				} else if (bean.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				}
			}
		});
		client.addHandler(new GResultHandler() {

			@Override
			public GBean result(GBean bean, Object entity, int status, String reason, JSONObject body) {
				JSONObject json = (JSONObject) entity;
				int userNumber = JSONUtil.getInteger(json, "id");
				int userLevel = JSONUtil.getInteger(json, "admin_level");
				LogUtil.d("GResultHandler json : " + json.toString());
				LogUtil.d("GResultHandler userNumber : " + userNumber);
				LogUtil.d("GResultHandler userLevel : " + userLevel);
				SPUtil.getInstance().setCookie(getBaseContext(), (Cookie[])bean.get("cookies"));
				SPUtil.getInstance().setIsLogin(getBaseContext(), true);
				SPUtil.getInstance().setUserInfo(getBaseContext(), json);
				SPUtil.getInstance().setUserID(getBaseContext(), email);
				SPUtil.getInstance().setUserFBID(getBaseContext(), "");
				SPUtil.getInstance().setUserPW(getBaseContext(), password);
				SPUtil.getInstance().setUserNumber(getBaseContext(), userNumber);
				SPUtil.getInstance().setUserLevel(getBaseContext(), userLevel);
				
				//메인api 호출 
				callApi_getMyEventList();
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
		
		
		
	}
	
	private void callApi_getMyEventList(){
		// The local "my events" table is cleared before the request, so a failed request leaves it
		// empty.
		getDBHelper().deleteEventMy();
		
		GPClient client = new GPClient(this);
		client.setUri("https://server.example/api/v1/event");
		client.addParameter("_method", "GET");
		client.setDecoder(new GJSONDecoder(2));
		client.addHandler(new GFailedHandler() {

			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				if (bean.getHttpStatus() == 401) {
					Log.i("마이이벤트 가져오기 실패","401에러");
				} else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				} else if (bean.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				}else{
					Log.i("마이이벤트 가져오기 기타에러","");
				}
			}
		});
		// A raw handler reads the decoded "entity" from the bean as a JSONArray, matching decoder
		// 2.
		client.addHandler(new IHttpHandler() {

			@Override
			public GBean handle(GBean bean) {
				JSONArray jsonArray = (JSONArray) bean.get("entity");
				LogUtil.d("jsonArray : " + jsonArray.toString());
				AtvUserLoginGateBefore.this.addSortList(jsonArray);
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}
	
	// json array에 있는 데이터를 begin_at 역순으로 정렬
	private void addSortList(JSONArray json) {
		// 정렬 후 저장할 jsonarray
		JSONArray sortedJsonArray = new JSONArray();
		// json array를 list로 변환
		List<JSONObject> jsonList = new ArrayList<JSONObject>();
		// Elements that are not JSON objects are logged and left out of jsonList.
		for (int i = 0; i < json.length(); i++) {
			try {
				jsonList.add(json.getJSONObject(i));
			} catch (JSONException e) {
				Log.e("Json exception", e.toString());
			}
		}
		// list comparator를 사용하여 정렬
		Collections.sort(jsonList, new Comparator<JSONObject>() {

			@Override
			public int compare(JSONObject a, JSONObject b) {
				// Comparing b to a reverses the natural order, so larger begin_at strings come
				// first. Missing values become "" and sort last. Ordering is by string comparison,
				// not by parsed time.
				return JSONUtil.getString(b, "begin_at", "").compareTo(JSONUtil.getString(a, "begin_at", ""));
			}
		});

		for (int i = 0; i < json.length(); i++) {
			sortedJsonArray.put(jsonList.get(i));
		}
	
		//마이이벤트 리스트 sortedJsonArray 전부 저장
		getDBHelper().insertEventList_My(sortedJsonArray);
		
		Log.i("AtvIntro에서 이벤트정보 가져온다음 sortedJsonArray",sortedJsonArray.toString());
		
		// The id of the first event after sorting, the one with the greatest begin_at, becomes the
		// application's main event id.
		int mEvent_Id = JSONUtil.getInteger(JSONUtil.getJSONObject(sortedJsonArray, 0), "id");
		((MainApplication)getApplication()).setMainEventId(mEvent_Id);

		
		// 메인에 리스트 전달
	try {
		// The main screen receives the sorted list as a JSON string along with the chosen event
		// id.
		Intent i = new Intent(AtvUserLoginGateBefore.this, AtvModuleMainNew.class);
		i.putExtra("EXTRAS_JSON_STRING",sortedJsonArray.toString());
		i.putExtra("EXTRAS_ID", mEvent_Id);
		AtvUserLoginGateBefore.this.startActivity(i);
		// Finishing removes the login screen from the back stack, and the catch branch finishes as
		// well.
		finish();
	} catch (Exception e) {
		finish();
	}
		
	}
	
	
	
	
}
