/*
 * Settings screen for an event app that offers language, push-notification and auto-login toggles,
 * account actions (profile edit, password change, logout, withdrawal) and a support section whose
 * version and contact details come from a server call. setView, findView, init and
 * configureListener override AtvBase hooks: the layout is bound, stored flags are read from
 * SPUtil, localized text is applied and the app-info request is started. Toggle clicks flip the
 * view's selected state and persist the new value, and the push toggle also sends it to the
 * server. Logout and withdrawal end in the same local cleanup: stored credentials are cleared, the
 * init flag is reset, schedule alarms are cancelled through alarmDeleteProcess, the main screens
 * held in static fields are finished and a login screen is opened.
 */
package com.calledor.kcc2015.atv.event;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.atv.AtvBase;
import com.calledor.kcc2015.atv.module.AtvModuleMain;
import com.calledor.kcc2015.atv.module.AtvModuleMainGrid;
import com.calledor.kcc2015.atv.module.AtvModuleMainNew;
import com.calledor.kcc2015.atv.user.AtvUserLoginGate;
import com.calledor.kcc2015.atv.user.AtvUserLoginGateBefore;
import com.calledor.kcc2015.atv.user.AtvUserPWEdit;
import com.calledor.kcc2015.atv.user.AtvUserProfile;
import com.calledor.kcc2015.common.Constants;
import com.calledor.kcc2015.net.http.GFailedHandler;
import com.calledor.kcc2015.net.http.GJSONDecoder;
import com.calledor.kcc2015.net.http.GPClient;
import com.calledor.kcc2015.start.AlarmReceiver;
import com.calledor.kcc2015.util.Alert;
import com.calledor.kcc2015.util.CommonUtil;
import com.calledor.kcc2015.util.DBHelper;
import com.calledor.kcc2015.util.FormatUtil;
import com.calledor.kcc2015.util.JSONUtil;
import com.calledor.kcc2015.util.LangUtil;
import com.calledor.kcc2015.util.LogUtil;
import com.calledor.kcc2015.util.SPUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * 설정
 * */
public class AtvEventSettingMain extends AtvBase {

	// 기본설정 부분 텍스트 뷰
	private TextView mTxtTitle0 = null; // 기본설정 title
	private TextView mTxtTitle0_0 = null; // 언어설정
	private TextView mTxtTitle0_1 = null; // 알림

	// 계정 부분 텍스트 뷰
	private TextView mTxtTitle1 = null; // 계정 title
	private TextView mTxtTitle1_0 = null; // 회원정보 수정
	private TextView mTxtTitle1_1 = null; // 비밀번호 수정
	private TextView mTxtTitle1_2 = null; // 자동로그인
	private TextView mTxtTitle1_3 = null; // 로그아웃
	private TextView mTxtTitle1_4 = null; // 탈퇴

	// 지원 부분 텍스트 뷰
	private TextView mTxtTitle2 = null; // 지원 title
	private TextView mTxtTitle2_0 = null; // 버전정보
	private TextView mTxtTitle2_1 = null; // 기타

	private TextView mTxtVersion = null; // 버전정보 부분에서 버전정보

	private TextView mTxtKorean = null; // 기본설정 부분의 한국어 선택 버튼
	private TextView mTxtEnglish = null; // 기본설정 부분의 영어 선택 버튼

	// 지원 부분 하단 부
	private TextView mTxtInfo1 = null; // 주최측 웹사이트
	private TextView mTxtInfo2 = null; // 주최측 이메일
	private TextView mTxtInfo3 = null; // 주최측 전화번호

	private ImageView mImgONOFF = null; // 기본설정 부분의 알림 부분

	private LinearLayout mBaseProfileEdit = null; // 회원정보 수정 영역
	private LinearLayout mBasePWEdit = null; // 비밀번호 수정 영역
	private ImageView mImgONOFFLogin = null; // 자동로그인 부분
	private LinearLayout mBaseLogOut = null; // 로그아웃 부분
	private LinearLayout mBaseWithdraw = null; // 탈퇴 부분

	private Button mBtnUpdate = null;   // 업데이트 버튼

	private LinearLayout llSettingInfo = null; // 기본 정보 뷰영역

	/**
	 * Read once from static fields of the other screens when this object is built. Each later
	 * superFinish call on them is wrapped in its own try/catch, so a null or failing reference
	 * only logs an error.
	 */
	AtvEventMyEvent myeventActivity = AtvEventMyEvent.myeventActivity;
	AtvModuleMain moduleMainActivity = AtvModuleMain.moduleMainActivity;
	AtvModuleMainNew moduleMainNewActivity = AtvModuleMainNew.moduleMainNewActivity;
	AtvModuleMainGrid moduleMainGridActivity = AtvModuleMainGrid.moduleMainGridActivity;

	private JSONObject mUserInfo = null;
	private DBHelper mDbHelper = null;

	/**
	 * Creates the DBHelper on first use and returns the same instance afterwards, so the repeated
	 * lookups inside alarmDeleteProcess's loop share one helper.
	 */
	private DBHelper getDBHelper(){
		if(mDbHelper == null){
			mDbHelper = new DBHelper(this);
		}
		return mDbHelper;
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_event_setting_main);
	}

	@Override
	protected void findView() {

		// Binds every widget field. init and configureListener use these fields without null
		// checks, so each id must exist in the layout.
		mTxtTitle0 = (TextView) findViewById(R.id.txtTitle0);
		mTxtTitle0_0 = (TextView) findViewById(R.id.txtTitle0_0);
		mTxtTitle0_1 = (TextView) findViewById(R.id.txtTitle0_1);

		mTxtTitle1 = (TextView)findViewById(R.id.txtTitle1);
		mTxtTitle1_0 = (TextView) findViewById(R.id.txtTitle1_0);
		mTxtTitle1_1 = (TextView) findViewById(R.id.txtTitle1_1);
		mTxtTitle1_2 = (TextView) findViewById(R.id.txtTitle1_2);
		mTxtTitle1_3 = (TextView) findViewById(R.id.txtTitle1_3);
		mTxtTitle1_4 = (TextView) findViewById(R.id.txtTitle1_4);

		mTxtTitle2 = (TextView) findViewById(R.id.txtTitle2);
		mTxtTitle2_0 = (TextView) findViewById(R.id.txtTitle2_0);
		mTxtTitle2_1 = (TextView) findViewById(R.id.txtTitle2_1);

		mTxtKorean = (TextView) findViewById(R.id.txtKorean);
		mTxtEnglish = (TextView) findViewById(R.id.txtEnglish);

		mImgONOFF = (ImageView) findViewById(R.id.imgONOFF);		// 기본설정 부분 알림 선택 on off

		mTxtInfo1 = (TextView) findViewById(R.id.txtInfo1);
		mTxtInfo2 = (TextView) findViewById(R.id.txtInfo2);
		mTxtInfo3 = (TextView) findViewById(R.id.txtInfo3);

		mBaseProfileEdit = (LinearLayout) findViewById(R.id.baseProfileEdit); // 회원정보 수정 클릭 영역
		mBasePWEdit = (LinearLayout)findViewById(R.id.basePWEdit); 			  // 비밀번호 수정 클릭 영역
		mImgONOFFLogin = (ImageView)findViewById(R.id.imgONOFFLogin);         // 자동로그인 클릭 영역
		mBaseLogOut = (LinearLayout)findViewById(R.id.baseLogOut);            // 로그아웃 클릭 영역
		mBaseWithdraw = (LinearLayout)findViewById(R.id.baseWithdraw);        // 탈퇴 클릭 영역

		mBtnUpdate = (Button) findViewById(R.id.btnUpdate); // 업데이트 버튼

		mTxtVersion = (TextView) findViewById(R.id.txtVersion);

		llSettingInfo = (LinearLayout) findViewById(R.id.llSettingInfo);
	}

	@Override
	protected void init() {

		// Top bar views are inherited from AtvBase; this screen shows the title and uses the left
		// image as a back button.
		mTxtTopTitle.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);

		// Selected means on, so each toggle opens showing the stored preference.
		boolean isAutoLogin = SPUtil.getInstance().getIsAutoLogin(getContext());
		boolean isOnPush = SPUtil.getInstance().getIsOnPush(getContext());

		mImgONOFFLogin.setSelected(isAutoLogin);
		mImgONOFF.setSelected(isOnPush);

		// Stays hidden unless callApi_getAppInfo later finds a server version newer than the
		// installed one.
		mBtnUpdate.setVisibility(View.GONE);

		setText();

		callApi_getAppInfo();


		//고객정보 표시
		mUserInfo = SPUtil.getInstance().getUserInfo(getContext());
		// The info area is shown unless reading the stored user JSON throws, in which case it is
		// hidden.
		try {
			JSONUtil.getString(mUserInfo, "email", "");
			JSONUtil.getString(mUserInfo, "name", "");
			JSONUtil.getString(mUserInfo, "name", "");

			llSettingInfo.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			llSettingInfo.setVisibility(View.GONE);
		}
	}

	/**
	 * Re-reads every label through LangUtil, so calling it again after a language switch refreshes
	 * the whole screen in place without recreating the activity.
	 */
	private void setText() {

		mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(), R.string.title_config));
		mTxtTitle0.setText(LangUtil
				.getStringFromRes(getContext(), R.string.base));
		mTxtTitle0_0.setText(LangUtil.getStringFromRes(getContext(), R.string.languege));
		mTxtTitle0_1.setText(LangUtil.getStringFromRes(getContext(), R.string.message_arlam));

		mTxtTitle1.setText(LangUtil.getStringFromRes(getContext(), R.string.account));
		mTxtTitle1_0.setText(LangUtil.getStringFromRes(getContext(), R.string.user_edit));
		mTxtTitle1_1.setText(LangUtil.getStringFromRes(getContext(), R.string.password_edit));
		mTxtTitle1_2.setText(LangUtil.getStringFromRes(getContext(), R.string.auto_login));
		mTxtTitle1_3.setText(LangUtil.getStringFromRes(getContext(), R.string.logout));
		mTxtTitle1_4.setText(LangUtil.getStringFromRes(getContext(), R.string.withdraw));

		mTxtTitle2.setText(LangUtil.getStringFromRes(getContext(), R.string.support));
		mTxtTitle2_0.setText(LangUtil.getStringFromRes(getContext(), R.string.version));
		mTxtTitle2_1.setText(LangUtil.getStringFromRes(getContext(), R.string.etc));

		mTxtKorean.setText(LangUtil.getStringFromRes(this, R.string.korean));
		mTxtEnglish.setText(LangUtil.getStringFromRes(this, R.string.english));

		// The chosen language is drawn in white and the other in the fixed ARGB colour; with
		// LANG_TYPE_KR, Korean is white and English is muted.
		if (Constants.LANG_TYPE == Constants.LANG_TYPE_KR) {
			mTxtKorean.setTextColor(Color.WHITE);
			mTxtEnglish.setTextColor(0xff6b8da1);
		} else {
			mTxtKorean.setTextColor(0xff6b8da1);
			mTxtEnglish.setTextColor(Color.WHITE);
		}
	}

	@Override
	protected void configureListener() {

		mBtnTopLeftImg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// 한국어 클릭시
		mTxtKorean.setOnClickListener(new OnClickListener() {
			// Changes the global language, persists it, and sets RESULT_LANGUAGE so the screen
			// that opened this one can see the change once this one finishes.
			public void onClick(View v) {
				Constants.LANG_TYPE = Constants.LANG_TYPE_KR;        // 1이면 한국어 2면 영어다

				SPUtil.getInstance().setLanguageType(getContext(), Constants.LANG_TYPE_KR);  // 언어 설정 값 저장

				setResult(Constants.RESULT_LANGUAGE);

				setText();  // 문구 및 한국어, 영어 버튼 색상 변경
			}
		});

		// Same steps as the Korean handler, using LANG_TYPE_EN.
		mTxtEnglish.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Constants.LANG_TYPE = Constants.LANG_TYPE_EN;

				SPUtil.getInstance().setLanguageType(getContext(), Constants.LANG_TYPE_EN);

				setResult(Constants.RESULT_LANGUAGE);

				setText();
			}
		});

		// 회원정보 수정 영역
		mBaseProfileEdit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The stored user number is passed as EXTRAS_ID to identify whose profile is
				// edited.
				Intent i = new Intent(getContext(), AtvUserProfile.class);
                i.putExtra("EXTRAS_ID", SPUtil.getInstance().getUserNumber(getContext()));
				startActivity(i);
			}
		});

		// 비밀번호 수정 영역
		mBasePWEdit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getContext(), AtvUserPWEdit.class);
				startActivity(i);
			}
		});

		// 기본설정 부분 알림 온/오프
		mImgONOFF.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The old state is read first, and its negation is used for the view, the stored
				// flag and the server call. For example, a selected toggle becomes unselected,
				// push is stored as off, and callApi_setOnOff(false) requests the off endpoint.
				boolean isSelected = mImgONOFF.isSelected();
				mImgONOFF.setSelected(isSelected? false:true);
				SPUtil.getInstance().setIsOnPush(v.getContext(),	!isSelected);

				callApi_setOnOff(!isSelected);
			}
		});

		//자동로그인 부분
		mImgONOFFLogin.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only changes the stored preference; no server request is made.
				boolean isAutoLogin = mImgONOFFLogin.isSelected();
				mImgONOFFLogin.setSelected(isAutoLogin? false:true);
				SPUtil.getInstance().setIsAutoLogin(v.getContext(),	!isAutoLogin);
			}
		});

		//로그아웃 부분
		mBaseLogOut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A result of 1 starts the logout request, while 0 or any other value leaves the
				// user logged in.
				Alert alert = new Alert();
				alert.setOnCloseListener(new Alert.OnCloseListener() {
					@Override
					public void onClose(DialogInterface dialog, int result) {
						switch (result) {	
						case 0:
							break;
						case 1:
							callApi_logout();
							break;
						}
					}
				});
				alert.showAlert(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_logout), true,
								new String[]{LangUtil.getStringFromRes(getContext(), R.string.confirm), LangUtil.getStringFromRes(getContext(), R.string.cancel)});
			}
		});

		//탈퇴 부분
		mBaseWithdraw.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The stored password is read when the dialog opens and is compared with the typed
				// text only when confirm is pressed.
				final String now_password = SPUtil.getInstance().getUserPW(getContext());

				LayoutInflater li = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflates a custom layout that holds a title and an EditText, which becomes the
				// dialog's body.
				final View view = li.inflate(R.layout.dialog_edittext, (ViewGroup)findViewById(R.id.layout_root));
				AlertDialog.Builder builder = new AlertDialog.Builder(AtvEventSettingMain.this);
				builder.setTitle(LangUtil.getStringFromRes(getContext(), R.string.alert_withdraw));
				builder.setView(view);

				TextView txtTitle = (TextView) view.findViewById(R.id.tvTitle);
				final EditText etInput = (EditText)view.findViewById(R.id.etInput);
				txtTitle.setText(LangUtil.getStringFromRes(getContext(), R.string.password_input));

				builder.setPositiveButton(LangUtil.getStringFromRes(getContext(), R.string.confirm),
						new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 입력한 비밀번호가 저장된 비밀번호와 같을 때만 탈퇴 요청
							if(etInput.getText().toString().equals(now_password)){
								callApi_withdraw();
							}else{
								Alert.toastLong(getContext(), "비밀번호가 틀렸습니다.\n정확한 비밀번호를 입력해주세요.");
							}

						}
				});

				// The listener body is empty; the dialog closes on the button press and nothing
				// else happens.
				builder.setNegativeButton(LangUtil.getStringFromRes(getContext(), R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
				});

				builder.show();

			}
		});

		// 지원 부분 업데이트 버튼 클릭시
		mBtnUpdate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The URL is the one stored by callApi_getAppInfo from href_android.
				String marketUrl = SPUtil.getInstance().getMarketUrl(getContext());

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
				startActivity(intent);

			}
		});

		// 지원 부분 주최측 웹사이트 클릭시
		mTxtInfo1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The website, email and phone handlers all read their label's current text, which
				// callApi_getAppInfo fills in from the server response.
				String url = mTxtInfo1.getText().toString();
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);

			}
		});

		// 지원 부분 주최측 이메일
		mTxtInfo2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] email = new String[] { mTxtInfo2.getText().toString() };
				Intent i = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type limits the chooser to apps that handle email.
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL, email);
				startActivity(Intent.createChooser(i, "Send Email"));

			}
		});

		// 지원 부분 주최측 전화번호
		mTxtInfo3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tel: URI with ACTION_VIEW opens the dialer with the number filled in but does
				// not place the call.
				String phnumber = mTxtInfo3.getText().toString();
				Intent i = new Intent(Intent.ACTION_VIEW, Uri
						.parse("tel:" + phnumber));
				startActivity(i);
			}
		});

	}

	/**
	 * @category 로그아웃 요청
	 */
	private void callApi_logout() {

		// Sends the logout request with a progress indicator. The success handler and the second
		// failure handler run the same local cleanup, so the device is signed out whatever the
		// server answers.
		GPClient client = new GPClient(this);

		String url = "https://api.event-app.example/api/v1/auth/logout";

		client.setUri(url);
		client.addParameter("_method", "GET");
		client.addProgress();
		client.setDecoder(new GJSONDecoder(3));

		// Only logs failures; statuses 401, 400 and 500 get distinct messages and any other status
		// logs just the bean.
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {


				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());

				// 서버에서 response에 대한 HttpStatus를 세 종류로 구분
				// 1. 인증 정보가 잘못 되었을 경우
				// 2. 요청에서 지정된 필수 필드값이 빠졌거나 중복된 값이 들어왔을 때
				// 3. 서버 오류
				if(bean.getHttpStatus() == 401){
					Log.i("이미 로그아웃처리", "");
				}else if(bean.getHttpStatus() == 400){
					// status 잘못된 요청
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				}else if(bean.getHttpStatus() == 500){
					// status 서버 장애
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				}
			}
		});


		// Held in a final local so the second failure handler can run the same cleanup; it returns
		// null after finishing this screen.
		final IHttpHandler logout = new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {

				// 로그아웃 처리
				SPUtil.getInstance().logOut(getContext());

				// id, pw clear
				SPUtil.getInstance().setUserID(getContext(), "");
				SPUtil.getInstance().setUserPW(getContext(), "");

				// -1 marks that no user number is stored, and later requests that build URLs from
				// it will see that value.
				SPUtil.getInstance().setUserNumber(getContext(), -1);

				// init를 하라고 메시지 보내기
				SPUtil.getInstance().writeInt(getContext(),"spu.sys", "INIT_ACCESS_CODE", 0);

				// 알람 초기화
				alarmDeleteProcess();

				// 남아 있는 메인 화면들을 종료
				try{
					// Each main screen is finished in its own try block, so a failure on one still
					// lets the others and the login redirect go ahead.
					moduleMainActivity.superFinish();
				}catch (Exception e){
					Log.e("moduleMainActivity finish 에러" , e.toString());
				}

				try{
					moduleMainNewActivity.superFinish();
				}catch (Exception e){
					Log.e("moduleMainNewActivity finish 에러" , e.toString());
				}

				try{
					moduleMainGridActivity.superFinish();
				}catch (Exception e){
					Log.e("moduleMainGridActivity finish 에러" , e.toString());
				}

				// Logout opens AtvUserLoginGate, while withdrawal opens AtvUserLoginGateBefore.
				Intent intent = new Intent(AtvEventSettingMain.this,AtvUserLoginGate.class);
				startActivity(intent);

				finish();


				LogUtil.d("IHttpHandler bean : " + bean.toString());

				return null;
			}
		};
		client.addHandler(logout);

		// 요청이 실패해도 (401 이면 이미 로그아웃) 이 기기의 로그인 정보는 지우고 로그인 화면으로 간다
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				// A 401 is treated as already logged out, so no toast is shown; any other failure
				// shows the system error toast before the cleanup runs.
				if(bean.getHttpStatus() != 401){
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
				logout.handle(bean);
			}
		});

		GExecutor.getInstance().cancelAndExecute(client);

	}

	/**
	 * @category 회원탈퇴 요청
	 */
	private void callApi_withdraw() {


		// Deletes the account on the server. Local cleanup runs only in the success handler,
		// because the only failure handler just logs, so a failed withdrawal leaves the user
		// logged in here.
		GPClient client = new GPClient(this);

		// The path ends with the stored user number; for example, user number 57 gives a path
		// ending in user/57.
		String url = "https://api.event-app.example/api/v1/user/" + SPUtil.getInstance().getUserNumber(getContext());

		client.setUri(url);
		client.addParameter("_method", "DELETE");
		client.addProgress();
		client.setDecoder(new GJSONDecoder(3));

		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {


				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());

				// 서버에서 response에 대한 HttpStatus를 세 종류로 구분
				// 1. 인증 정보가 잘못 되었을 경우
				// 2. 요청에서 지정된 필수 필드값이 빠졌거나 중복된 값이 들어왔을 때
				// 3. 서버 오류
				if(bean.getHttpStatus() == 401){
					Log.i("이미 탈퇴", "");
				}else if(bean.getHttpStatus() == 400){
					// status 잘못된 요청
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				}else if(bean.getHttpStatus() == 500){
					// status 서버 장애
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				}
			}
		});


		// Matches the logout cleanup, but also finishes the my-event screen and then opens a
		// different login screen.
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {

				// 로그아웃 처리
				SPUtil.getInstance().logOut(getContext());

				// id, pw clear
				SPUtil.getInstance().setUserID(getContext(), "");
				SPUtil.getInstance().setUserPW(getContext(), "");
				SPUtil.getInstance().setUserNumber(getContext(), -1);

				// init를 하라고 메시지 보내기
				SPUtil.getInstance().writeInt(getContext(),"spu.sys", "INIT_ACCESS_CODE", 0);

				// 알람 초기화
				alarmDeleteProcess();

				// 남아 있는 화면들을 종료
				try{
					moduleMainActivity.superFinish();
				}catch (Exception e){
					Log.e("moduleMainActivity finish 에러" , e.toString());
				}

				try{
					moduleMainNewActivity.superFinish();
				}catch (Exception e){
					Log.e("moduleMainNewActivity finish 에러" , e.toString());
				}

				try{
					moduleMainGridActivity.superFinish();
				}catch (Exception e){
					Log.e("moduleMainGridActivity finish 에러" , e.toString());
				}

				try{
					myeventActivity.superFinish();
				}catch (Exception e){
					Log.e("myeventActivity finish 에러" , e.toString());
				}

				Intent intent = new Intent(AtvEventSettingMain.this, AtvUserLoginGateBefore.class);
				startActivity(intent);

				finish();


				LogUtil.d("IHttpHandler bean : " + bean.toString());

				return null;
			}
		});

		GExecutor.getInstance().cancelAndExecute(client);

	}

	/**
	 * @category app정보 요청(버전)
	 */
	private void callApi_getAppInfo() {

		// Runs without a progress indicator and with an empty failure handler, so if the request
		// fails the version and contact labels keep whatever the layout shows.
		GPClient client = new GPClient(this);

		String url = "https://api.event-app.example/api/v1/app/830";

		client.setUri(url);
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

				// Every field below is read from the response's entity object.
				JSONObject entity = (JSONObject) bean.get("entity");

				String versionNo = JSONUtil.getString(entity,"version_android");
				String href_android = JSONUtil.getString(entity,"href_android");

				LogUtil.d("version_android : " + versionNo);

				String version;
				version = CommonUtil.getCurrentVersion(getContext());

				// The label shows the server's version, not the installed one; the installed
				// version is used only in the comparison.
				mTxtVersion.setText("v " + versionNo);

				LogUtil.d("version_android : " + versionNo);
				LogUtil.d("version : " + version);

				// 앱 버전 비교
				if (CommonUtil.compareVersion(versionNo, version) > 0) {
					mBtnUpdate.setVisibility(View.VISIBLE);
				}

				// 마켓의 업데이트 url 주소를 저장한다.
				if (!FormatUtil.isNullorEmpty(href_android)) {
					SPUtil.getInstance().setMarketUrl(getContext(), href_android);
				}

				// 주최측의 app_admin_id를 저장한다.
				int app_admin_id = JSONUtil.getInteger(entity,"app_admin_id",0);
				SPUtil.getInstance().setAppAdminNumber(getBaseContext(), app_admin_id);

				// 전화번호
				String contact_phone = JSONUtil.getString(entity,"contact_phone");
				// Filling these labels also sets what the phone, email and website click handlers
				// will use.
				mTxtInfo3.setText(contact_phone);

				// 이메일
				String contact_email = JSONUtil.getString(entity,"contact_email");
				mTxtInfo2.setText(contact_email);

				// 웹사이트
				String contact_website = JSONUtil.getString(entity,"contact_website");
				mTxtInfo1.setText(contact_website);

				return null;
			}
		});

		GExecutor.getInstance().cancelAndExecute(client);
	}

	/**
	* @category 푸시 on off
	*/
	private void callApi_setOnOff(final boolean isOnOff) {

		// The flag selects the endpoint, for example true requests message/on and false requests
		// message/off. Both handlers are empty, so the outcome is not reported to the user.
		GPClient client = new GPClient(this);

		String url;
		if(isOnOff){
			url = "https://api.event-app.example/api/v1/message/on";
		}else{
			url = "https://api.event-app.example/api/v1/message/off";
		}

		client.setUri(url);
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


				return null;
			}
		});

		GExecutor.getInstance().cancelAndExecute(client);
	}


	/**
	 * 알람 초기화
	 */
	public void alarmDeleteProcess(){
		// Walks the stored schedule list and cancels the system alarm for each schedule that still
		// has alarm rows, found through getScheduleAlarm.
		JSONArray array = getDBHelper().getMyScheduleAlarmList();
		// An empty list skips all work.
		if(array.length() > 0){
			try{
				for(int i = 0; i<array.length(); i++){
					JSONObject j = (JSONObject) array.get(i);

					// A missing id becomes 0, and that value is used both for the database lookup
					// and as the request code.
					int schedule_id = JSONUtil.getInteger(j,"id",0);
					int cnt = getDBHelper().getScheduleAlarm(JSONUtil.getInteger(j,"id",0));
					if(cnt > 0){
						// The inner try keeps one failed cancel from stopping the loop; the outer
						// one catches errors such as a non-object entry, which does end the loop
						// early.
						try{
							AlarmManager mAlarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
							Intent intent = new Intent(this, AlarmReceiver.class);
							intent.putExtra("type","alarm");
							intent.putExtra("schedule_id", schedule_id);

							// Cancel only matches an alarm whose PendingIntent has the same
							// receiver class and request code (schedule_id). Intent extras are not
							// part of that match, so schedule_id must be the request code used
							// when the alarm was registered.
							PendingIntent pi = PendingIntent.getBroadcast(this,
									schedule_id,
									intent,
									0);
							mAlarmManager.cancel(pi);
						}catch (Exception e){
							Log.e("알람 등록 취소 에러 " , e.toString());
						}
					}
				}
			}catch (Exception e){
				Log.e("알람제거 에러 ", e.toString());
			}

		}
	}
}
