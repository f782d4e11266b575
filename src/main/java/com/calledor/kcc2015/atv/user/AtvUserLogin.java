/*
 * Login screen that takes an ID and a password, enables the finish button once the password has at
 * least four characters, and posts the credentials to the login endpoint. When the response holds
 * a non-empty JSON object, the session cookies and user fields are saved through SPUtil, RESULT_OK
 * is set, and only then is the user's event list requested. That list replaces the local "my
 * event" rows, is sorted by begin_at from latest to earliest, and its first entry becomes the main
 * event before the module main screen opens and this screen finishes.
 */
package com.calledor.kcc2015.atv.user;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.atv.AtvBase;
import com.calledor.kcc2015.atv.MainApplication;
import com.calledor.kcc2015.atv.module.AtvModuleMainNew;
import com.calledor.kcc2015.net.http.GFailedHandler;
import com.calledor.kcc2015.net.http.GJSONDecoder;
import com.calledor.kcc2015.net.http.GPClient;
import com.calledor.kcc2015.util.Alert;
import com.calledor.kcc2015.util.DBHelper;
import com.calledor.kcc2015.util.JSONUtil;
import com.calledor.kcc2015.util.LangUtil;
import com.calledor.kcc2015.util.LogUtil;
import com.calledor.kcc2015.util.SPUtil;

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

public class AtvUserLogin extends AtvBase {

	private EditText mEdtEmail0 = null;
	private EditText mEdtPW = null;
	private Button mBtnFinish = null;
	
	private TextView mTxtPWFind = null;
	
	private String[] mItems = null;
	private int itemNum = 1;
	
	/**
	 * Created lazily by getDBHelper so the delete before the event request and the insert after it
	 * go through the same helper instance.
	 */
	private DBHelper mDbHelper = null;

	private DBHelper getDBHelper(){
		if(mDbHelper == null){
			mDbHelper = new DBHelper(this);
		}
		return mDbHelper;
	}
	
	@Override
	protected void setView() {
		setView(R.layout.atv_user_login);
	}

	@Override
	protected void findView() {
		mEdtEmail0 = (EditText) findViewById(R.id.edtEmail0);
		mEdtPW = (EditText) findViewById(R.id.edtPW0);
		mBtnFinish = (Button) findViewById(R.id.btnFinish);
		
		mTxtPWFind = (TextView) findViewById(R.id.txtPWFind);
	}

	@Override
	protected void init() {
		mTxtTopTitle.setVisibility(View.VISIBLE);
		mTxtTopTitle
				.setText(LangUtil.getStringFromRes(getContext(), R.string.login));
		
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);

        mEdtEmail0.setHint(LangUtil.getStringFromRes(this, R.string.hint_id));
        mEdtPW.setHint(LangUtil.getStringFromRes(this, R.string.hint_password));

		// Runs once here, before configureListener attaches the watchers, so the button starts
		// disabled while the password field is empty.
		checkInput();
		
		// make the whole "find password" text a link to the password-find screen
		SpannableStringBuilder builder = 
				new SpannableStringBuilder(mTxtPWFind.getText().toString());
		// The span covers index 0 to the full text length, so a tap anywhere on the text opens the
		// password-find screen.
		builder.setSpan(new ClickableSpan(){
		    @Override
		    public void onClick(View widget) {
		    	Intent i = new Intent(AtvUserLogin.this.getContext(), AtvUserPWFind.class);
		    	startActivity(i);
		    }
		}, 0, mTxtPWFind.getText().toString().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		mTxtPWFind.setLinkTextColor(Color.rgb(0x00, 0x3a, 0x62));
		mTxtPWFind.setText(builder);
		// A ClickableSpan receives taps only when the TextView has a link movement method, so this
		// line is what makes the span react.
		mTxtPWFind.setMovementMethod(new LinkMovementMethod());
	}

	@Override
	protected void configureListener() {
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Only the password length decides the button state, so this watcher re-checks it without
		// the ID contents playing any part.
		mEdtEmail0.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				checkInput();
			}
		});
		mEdtPW.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				checkInput();
			}
		});
		
		mBtnFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        callApi_login();
			}
		});
	}
	
	/**
	 * Enable rule: the password must have length 4 or more, so "abc" disables the button and
	 * "abcd" enables it; the ID field is not checked and may be empty.
	 */
	private void checkInput(){
		String pw = mEdtPW.getText().toString();
		
		boolean enable = true;
		enable &= pw.length() >= 4;
		
		mBtnFinish.setEnabled(enable);
	}
	
	private void callApi_login(){
		// The stored cookie is cleared first so that the cookies returned by this login are the
		// ones saved in the success handler.
		SPUtil.getInstance().removeCookie(getContext());
		
		// A fixed domain suffix is appended to whatever is typed, so "kim" is sent as "kim@" plus
		// that domain, and this full string is later saved as the user ID.
		final String email = mEdtEmail0.getText().toString() + "@company.example";
		final String password = mEdtPW.getText().toString();

    	GPClient client = new GPClient(this);
		client.setUri("https://api.service.example/api/v1/auth/login");
		client.addProgress();
	    client.addParameter("_method", "POST");
	    client.addParameter("email", email);
	    client.addParameter("password", password);
	    
	    client.addParameter("fb_id", "");
	    String registPushKey = SPUtil.getInstance().getRegistPushKey(getBaseContext());
	    // "".equals(null) is false, so a null key reaches the null check; both an empty and a null
	    // key are sent as "no_device_key".
	    client.addParameter("device_key", "".equals(registPushKey) || registPushKey == null ? "no_device_key" : registPushKey);
	    client.addParameter("device_type", "1");
	    client.addParameter("app_id", 0);
	    
		client.setDecoder(new GJSONDecoder(1));
		// Only 401 gives the user feedback, as a toast; 400 and 500 are just logged, and any other
		// status passes without a message.
		client.addHandler(new GFailedHandler(){

			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());

				if (bean.getHttpStatus() == 401) {
					Alert.toastLong(getContext(), "아이디, 패스워드를 확인해 주세요.");
	            }
	            else if(bean.getHttpStatus() == 400){
	            	LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
	            }
	            else if(bean.getHttpStatus() == 500){
	            	LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
	            	LogUtil.json((JSONObject)bean.get("entity"));
	            }
			}
		});
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean rb) {
				Object entity = rb.get("entity");
				JSONObject jobj = (JSONObject)entity;
				
				LogUtil.json(jobj);
				
				// A null or empty object stores nothing and starts no event request, so the user
				// stays on this screen.
				if (jobj != null && jobj.length() > 0) {
					int userNumber = JSONUtil.getInteger(jobj,"id");
					int admin_level = JSONUtil.getInteger(jobj,"admin_level");
					int userCategoryId = JSONUtil.getInteger(jobj, "category_id");
					
					LogUtil.d("GResultHandler userNumber : " + userNumber);
					LogUtil.d("GResultHandler userCategoryId : " + userCategoryId);
					
					// The response cookies are saved together with the login flag, user object,
					// typed ID and password, user number, admin level and category id, so later
					// screens can read the session from SPUtil.
					SPUtil.getInstance().setCookie(getContext(), (Cookie[])rb.get("cookies"));
		        	SPUtil.getInstance().setIsLogin(AtvUserLogin.this.getContext(), true);
		        	SPUtil.getInstance().setUserInfo(AtvUserLogin.this.getContext(), jobj);
		        	SPUtil.getInstance().setUserID(AtvUserLogin.this.getContext(), email);
		        	SPUtil.getInstance().setUserFBID(AtvUserLogin.this.getContext(), "");
		        	SPUtil.getInstance().setUserPW(AtvUserLogin.this.getContext(), password);
		        	SPUtil.getInstance().setUserNumber(AtvUserLogin.this.getContext(), userNumber);
			        SPUtil.getInstance().setUserLevel(getBaseContext(), admin_level);
			        SPUtil.getInstance().setUserCategoryId(getBaseContext(), userCategoryId);
			        
			        // The result is set here, before the event request, so the caller sees
			        // RESULT_OK even if that request fails and this screen never finishes.
			        AtvUserLogin.this.setResult(RESULT_OK);

			        callApi_getMyEventList();
				}
				
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
		
	}
	
	private void callApi_getMyEventList() {
		// Local "my event" rows are cleared before the request, so a failed fetch leaves the table
		// empty rather than stale.
		getDBHelper().deleteEventMy();
		
		GPClient client = new GPClient(this);
		client.setUri("https://api.service.example/api/v1/event");
		client.addParameter("_method", "GET");
        client.setDecoder(new GJSONDecoder(2));
        client.addHandler(new GFailedHandler(){
        	@Override
        	public void failedExecute(GBean bean) {
        		LogUtil.d("failedExecute bean : " + bean.toString());
        		LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());

        		// None of these branches finishes or navigates, so on failure the user stays here
        		// while the login state is already saved.
        		if (bean.getHttpStatus() == 401) {
        			Log.i("마이이벤트 가져오기 실패", "401에러");
        		}
        		else if(bean.getHttpStatus() == 400){
        			LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
        		}
        		else if(bean.getHttpStatus() == 500){
        			LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
        		}
        		else{
        			Log.i("마이이벤트 가져오기 기타에러", "");
        		}
        	}
        });
        client.addHandler(new IHttpHandler() {

			@Override
			public GBean handle(GBean rb) {
				Object entity = rb.get("entity");
				JSONArray jArray = (JSONArray) entity;
				LogUtil.d("jsonArray : " + jArray.toString());
				
				addSortList(jArray);

				return null;
			}

		});
        GExecutor.getInstance().cancelAndExecute(client);
	}
	
	private void addSortList(JSONArray jArray) {
		//분류기준 시작시간
		JSONArray sortedJsonArray = new JSONArray();
		List<JSONObject> jsonList = new ArrayList<JSONObject>();
		// Elements that are not JSON objects throw, are logged and are left out of jsonList.
		for (int i = 0; i < jArray.length(); i++) {
			try {
				jsonList.add(jArray.getJSONObject(i));
			}
			catch (JSONException e) {
				Log.e("Json exception", e.toString());
			}
		}
		// 시작시간이 늦은순 정렬
		Collections.sort(jsonList, new Comparator<JSONObject>() {

			// valB.compareTo(valA) reverses string order, so a larger begin_at comes first; a
			// missing begin_at becomes "", which is smaller than any non-empty string and sorts
			// last.
			public int compare(JSONObject jsonA, JSONObject jsonB) {
				String valA = "";
				String valB = "";

				valA = JSONUtil.getString(jsonA, "begin_at", "");
				valB = JSONUtil.getString(jsonB, "begin_at", "");

				return valB.compareTo(valA);
			}
		});
		// Copies the sorted objects back in order so the array handed to the database and the next
		// screen matches the sort.
		for (int i = 0; i < jArray.length(); i++) {
			sortedJsonArray.put(jsonList.get(i));
		}
		
		//이벤트 정보 로컬DB에 저장
		getDBHelper().insertEventList_My(sortedJsonArray);
		Log.i("AtvIntro에서 이벤트정보 가져온다음 sortedJsonArray", sortedJsonArray.toString());

		// The id of the first entry, the one with the largest begin_at, is stored on the
		// application as the main event id and also passed as EXTRAS_ID.
		int eventId = JSONUtil.getInteger(JSONUtil.getJSONObject(sortedJsonArray, 0), "id");
		((MainApplication)getApplication()).setMainEventId(eventId);

		//다음화면으로 이동
		try{
			
			// The sorted array goes along as a JSON string extra, so the next screen gets the list
			// without reading the database.
			Intent i = new Intent(this, AtvModuleMainNew.class);
			i.putExtra("EXTRAS_JSON_STRING",sortedJsonArray.toString());
			i.putExtra("EXTRAS_ID",eventId);
			startActivity(i);
			finish();
		}catch(Exception e){
			// Even when starting the next screen throws, this screen still finishes rather than
			// staying open.
			finish();
		}
	}
}
