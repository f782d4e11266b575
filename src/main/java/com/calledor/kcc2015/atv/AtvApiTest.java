/*
 * Builds an Android test screen whose seven buttons each send one request to a remote REST API and
 * report the outcome through toasts and logs. Every call follows the same steps: create a
 * GPClient, set the URI, add form parameters (including a "_method" field naming the verb), set a
 * GJSONDecoder, add a failure handler that branches on HTTP status and a success handler, then
 * pass the client to the GExecutor singleton. The calls share state through the SPUtil singleton.
 * Login and signup store the user number, and getUserInfo and updateUser read it back into their
 * URLs, so those two only reach a real user after one of the first two has succeeded.
 */
package com.calledor.kcc2015.atv;

import android.view.View;
import android.widget.EditText;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.common.Constants;
import com.calledor.kcc2015.net.http.GFailedHandler;
import com.calledor.kcc2015.net.http.GJSONDecoder;
import com.calledor.kcc2015.net.http.GPClient;
import com.calledor.kcc2015.net.http.GResultHandler;
import com.calledor.kcc2015.util.Alert;
import com.calledor.kcc2015.util.JSONUtil;
import com.calledor.kcc2015.util.LangUtil;
import com.calledor.kcc2015.util.LogUtil;
import com.calledor.kcc2015.util.SPUtil;

import org.apache.commons.httpclient.Cookie;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

public class AtvApiTest extends AtvBase {

	/**
	 * Read when a button is clicked rather than when the screen opens, so login and signup send
	 * whatever text the fields hold at that moment.
	 */
	private EditText edtEmail = null;
	private EditText edtPWD = null;

	@Override
	protected void setView() {
		setView(R.layout.atv_api_test);
	}

	@Override
	protected void findView() {
		// The fields are assigned here and dereferenced in init and in the click handlers, so this
		// must run before either of those.
		edtEmail = (EditText) findViewById(R.id.edtEmail);
		edtPWD = (EditText) findViewById(R.id.edtPWD);

	}

	@Override
	protected void init() {
		// Fills in default credentials so the buttons can be pressed without typing anything.
		edtEmail.setText("tester@mail.example");
		edtPWD.setText("TEST_PASSWORD");
	}

	@Override
	protected void configureListener() {
		// Each click builds a new client from scratch, so no request state carries over between
		// presses.
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callApi_login();
			}
		});

		findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callApi_logout();
			}
		});

		findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callApi_getUserInfo();
			}
		});
		findViewById(R.id.button4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callApi_insertUser();
			}
		});
		findViewById(R.id.button5).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callApi_updateUser();
			}
		});
		findViewById(R.id.button6).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callApi_writeDocument();
			}
		});
		findViewById(R.id.button7).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callApi_sendMessage();
			}
		});

	}

	/**
	 * Removes the stored cookie before building the request, so the only cookies kept afterwards
	 * are the ones the success handler takes from this response.
	 */
	private void callApi_login() {// Call API - Login
		SPUtil.getInstance().removeCookie(getContext());
		final GPClient client = new GPClient(this);
		client.setUri("https://quickguide.example/api/v1/auth/login");
		// Every call in this class names its HTTP verb in a "_method" parameter sent alongside the
		// other form fields.
		client.addParameter("_method", "POST");
		client.addParameter("email", edtEmail.getText().toString());
		client.addParameter("password", edtPWD.getText().toString());
		// Sends whatever push key SPUtil has stored for this context.
		client.addParameter("device_key",
				SPUtil.getInstance().getRegistPushKey(getBaseContext()));
		client.addParameter("device_type", "1"); // 디바이스 타입 (Android)
		client.addParameter("app_id", Constants.QUICK_GUIDE_APP_ID);
		// The success handler below casts the decoded "entity" entry to JSONObject, so that
		// handler depends on this decoder producing that type.
		client.setDecoder(new GJSONDecoder(1));

		// For 401 the user sees a toast, while 400 and 500 are only logged. Any other status does
		// nothing visible here, unlike the signup, update, document and message calls, whose else
		// branch shows the alert_system string.
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : "
						+ bean.getHttpStatus());
				if (bean.getHttpStatus() == 401) {
					Alert.toastLong(getContext(),
							"아이디, 패스워드를 확인해 주세요.");

				} else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");

				} else if (bean.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				}
			}
		});

		// Pulls the "id" integer from the response JSON, then saves the cookies, the logged-in
		// flag, the full user JSON, the email, the password and the user number into SPUtil before
		// returning null.
		client.addHandler(new IHttpHandler() {

			@Override
			public GBean handle(GBean bean) {

				JSONObject json = (JSONObject) bean.get("entity");
				LogUtil.json(json);

				// 회원 번호
				int userNumber = JSONUtil.getInteger(json, "id");

				// 로그인 결과 - Cookie, Info, user_id, user_pw, userNumber 보관
				LogUtil.d("GResultHandler json : " + json.toString());
				LogUtil.d("GResultHandler userNumber : " + userNumber);

				// The cookies come from the bean's "cookies" entry as a Cookie array rather than
				// from the decoded JSON.
				SPUtil.getInstance().setCookie(getBaseContext(),
						(Cookie[]) bean.get("cookies"));
				SPUtil.getInstance().setIsLogin(getBaseContext(), true);
				SPUtil.getInstance().setUserInfo(getBaseContext(), json);
				// The EditTexts are read again when the response arrives, so if the fields are
				// edited after the click, the stored email and password will differ from the ones
				// that were sent.
				SPUtil.getInstance().setUserID(getBaseContext(),
						edtEmail.getText().toString());
				SPUtil.getInstance().setUserPW(getBaseContext(),
						edtPWD.getText().toString());

				/** 회원번호 보관 */
				SPUtil.getInstance().setUserNumber(getBaseContext(), userNumber);

				Alert.toastLong(getContext(), "로그인 되었습니다.");

				return null;
			}
		});

		// All seven calls are dispatched through this shared GExecutor instance.
		GExecutor.getInstance().cancelAndExecute(client);
	}

	/**
	 * Sends no parameters other than the verb. A 401 reply is shown to the user as "already logged
	 * out" instead of being treated as an error.
	 */
	private void callApi_logout() {// Call API - Logout

		final GPClient client = new GPClient(this);
		client.setUri("https://quickguide.example/api/v1/auth/logout");
		client.addParameter("_method", "GET");
		client.setDecoder(new GJSONDecoder(3));

		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : "
						+ bean.getHttpStatus());
				if (bean.getHttpStatus() == 401) {
					Alert.toastLong(getContext(), "이미 로그아웃 되었습니다.");

				} else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");

				} else if (bean.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				}
			}
		});

		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {

				// Clears the local session through SPUtil before the toast appears, so local state
				// is reset only when the server call succeeds.
				SPUtil.getInstance().logOut(getContext());

				LogUtil.d("IHttpHandler bean : " + bean.toString());
				Alert.toastLong(getContext(), "로그 아웃 되었습니다.");

				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}

	/**
	 * Appends the stored user number to the path. For example, if the stored number is 42, the
	 * request goes to .../user/42.
	 */
	private void callApi_getUserInfo() {// Call API - 정보 얻기

		final GPClient client = new GPClient(this, 200);
		client.setUri("https://quickguide.example/api/v1/user/"
				+ SPUtil.getInstance().getUserNumber(getContext()));
		client.addParameter("_method", "GET");
		client.setDecoder(new GJSONDecoder(3));

		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : "
						+ bean.getHttpStatus());
				if (bean.getHttpStatus() == 401) {
					Alert.toastLong(getContext(), "회원정보가 없습니다.");

				} else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");

				} else if (bean.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				} else {
					Alert.toastLong(getContext(),
							LangUtil.getStringFromRes(getContext(),
									R.string.alert_system));
				}
			}
		});

		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {

				// Casts the entity to String here, while login casts it to JSONObject. This
				// handler only logs the result and stores nothing.
				LogUtil.e("resultEntity : " + (String) bean.get("entity"));
				return null;
			}
		});

		GExecutor.getInstance().cancelAndExecute(client);
	}

	/**
	 * Takes the email and password from the fields and sends fixed profile values for everything
	 * else, with the English-language fields sent as empty strings.
	 */
	private void callApi_insertUser() {// Call API - 회원 가입

		final GPClient client = new GPClient(this);
		client.setUri("https://quickguide.example/api/v1/user");
		client.addParameter("_method", "POST");
		client.addParameter("email", edtEmail.getText().toString());
		client.addParameter("password", edtPWD.getText().toString());
		client.addParameter("name", "홍길동005"); // 회원명 : 한글
		client.addParameter("name_en", "홍길동005"); // 회원명 : 영문
		client.addParameter("country", "대한민국"); // 국가
		client.addParameter("institution", "소속부서"); // 소속 : 한글
		client.addParameter("institution_en", ""); // 소속 : 영문
		client.addParameter("position", "직책"); // 직책 : 한글
		client.addParameter("position_en", ""); // 직책 : 영문
		client.addParameter("greeting", "인사말입니다"); // 인사말 : 한글
		client.addParameter("greeting_en", ""); // 인사말 : 영문
		client.addParameter("introduction", "자기소개입니다.."); // 자기소개 : 한글
		client.addParameter("introduction_en", ""); // 자기소개 : 영문
		client.setDecoder(new GJSONDecoder(3));

		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : "
						+ bean.getHttpStatus());
				if (bean.getHttpStatus() == 401) {
					Alert.toastLong(getContext(), "401 이메일이 중복됩니다. 다시 시도해 주십시오. ");

				} else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");

				} else if (bean.getHttpStatus() == 500) {
					Alert.toastLong(getContext(), "이메일이 중복됩니다. 다시 시도해 주십시오. ");

				} else {
					Alert.toastLong(getContext(),
							LangUtil.getStringFromRes(getContext(),
									R.string.alert_system));
				}
			}
		});

		// The GResultHandler receives the parsed JSON directly as a parameter. It stores the user
		// info and user number but not the cookie or the login flag, so a later getUserInfo or
		// updateUser uses the new number without a stored session.
		client.addHandler(new GResultHandler() {
			@Override
			public GBean result(GBean bean, Object entity, int status,
					String reason, JSONObject json) {

				// Logs the entity by casting it to String, while the parsed object is used through
				// the json parameter.
				LogUtil.e("resultEntity : " + (String) bean.get("entity"));

				// 회원 번호
				int userNumber = JSONUtil.getInteger(json, "id");

				// 계정 정보
				SPUtil.getInstance().setUserInfo(getContext(), json);

				/** 회원번호 보관 */
				SPUtil.getInstance().setUserNumber(getContext(), userNumber);

				Alert.toastShort(getContext(), "회원 가입 되었습니다.");

				return null;
			}
		});

		GExecutor.getInstance().cancelAndExecute(client);
	}

	/**
	 * Sends PUT through "_method" to user/<stored number> with fixed profile values. The user's
	 * email and password are not included.
	 */
	private void callApi_updateUser() {// call API - 정보 변경

		final GPClient client = new GPClient(this);
		client.setUri("https://quickguide.example/api/v1/user/"
				+ SPUtil.getInstance().getUserNumber(getContext()));
		client.addParameter("_method", "PUT");
		client.addParameter("name", "홍길동017"); // 회원명
		client.addParameter("name_en", "호호호호"); // 영문 회원명
		client.addParameter("country", "대한민국"); // 국가
		client.addParameter("institution", "소속부서=Honga"); // 소속
		client.addParameter("institution_en", ""); // 영문 소속
		client.addParameter("position", "직책"); // 직책
		client.addParameter("position_en", ""); // 영문 직책
		client.addParameter("greeting", "인사말입니다"); // 인사말
		client.addParameter("greeting_en", ""); // 영문 인사말
		client.addParameter("introduction", "자기소개입니다.."); // 자기소개
		client.addParameter("introduction_en", ""); // 영문 자기소개
		client.setDecoder(new GJSONDecoder(3));

		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : "
						+ bean.getHttpStatus());
				if (bean.getHttpStatus() == 401) {
					Alert.toastLong(getContext(), "로그인 이후에 이용 바랍니다.");

				} else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");

				} else if (bean.getHttpStatus() == 500) {
					Alert.toastLong(getContext(), "이메일이 중복됩니다. 다시 시도해 주십시오. ");

				} else {
					Alert.toastLong(getContext(),
							LangUtil.getStringFromRes(getContext(),
									R.string.alert_system));
				}
			}
		});

		client.addHandler(new GResultHandler() {
			@Override
			public GBean result(GBean bean, Object entity, int status,
					String reason, JSONObject json) {

				// The server's returned JSON overwrites the stored user info, and its "id"
				// replaces the stored user number, so later calls use whatever id this response
				// carries.
				LogUtil.d("GResultHandler bean : " + json.toString());

				// 회원 번호
				int userNumber = JSONUtil.getInteger(json, "id");
				LogUtil.d("GResultHandler userNumber : " + userNumber);

				// 계정 정보
				SPUtil.getInstance().setUserInfo(getContext(), json);

				/** 회원번호 보관 */
				SPUtil.getInstance().setUserNumber(getContext(), userNumber);

				return null;
			}
		});

		GExecutor.getInstance().cancelAndExecute(client);
	}

	/**
	 * Posts fixed module, component and contents values. The success handler reads the entity as
	 * JSONObject and shows it as a short toast.
	 */
	private void callApi_writeDocument() {

		final GPClient client = new GPClient(this);
		client.setUri("https://quickguide.example/api/v1/document");
		client.addParameter("_method", "POST");
		client.addParameter("module_id", "3");
		client.addParameter("component_id", "1");
		client.addParameter("component_type", "exhibitor");
		client.addParameter("contents", "호호호호");
		client.setDecoder(new GJSONDecoder(1));

		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : "
						+ bean.getHttpStatus());
				if (bean.getHttpStatus() == 401) {
					Alert.toastLong(getContext(), "로그인 이후에 이용 바랍니다.");

				} else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");

				} else if (bean.getHttpStatus() == 500) {
					Alert.toastLong(getContext(), "이메일이 중복됩니다. 다시 시도해 주십시오. ");

				} else {
					Alert.toastLong(getContext(),
							LangUtil.getStringFromRes(getContext(),
									R.string.alert_system));
				}
			}
		});

		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {

				// 결과 처리
				JSONObject json = (JSONObject) bean.get("entity");
				// Shows the raw JSON text of the response to the user.
				Alert.toastShort(getContext(), json.toString());

				return null;
			}
		});

		GExecutor.getInstance().cancelAndExecute(client);
	}

	/**
	 * Every identifier is a literal. In particular, the sender is a fixed "user_id" and not the
	 * user number stored by login.
	 */
	private void callApi_sendMessage() {

		final GPClient client = new GPClient(this);
		client.setUri("https://quickguide.example/api/v1/message");
		client.addParameter("_method", "POST");
		client.addParameter("event_id", "1"); // 이벤트 식별자
		client.addParameter("receiver_id", "4");
		client.addParameter("contents", "123123"); // 메시지 내용
		client.addParameter("user_id", "3"); // 보내는 사람 식별자
		client.setDecoder(new GJSONDecoder(1));

		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : "
						+ bean.getHttpStatus());
				if (bean.getHttpStatus() == 401) {
					Alert.toastLong(getContext(), "로그인 이후에 이용 바랍니다.");

				} else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");

				} else if (bean.getHttpStatus() == 500) {
					Alert.toastLong(getContext(), "이메일이 중복됩니다. 다시 시도해 주십시오. ");

				} else {
					Alert.toastLong(getContext(),
							LangUtil.getStringFromRes(getContext(),
									R.string.alert_system));
				}
			}
		});

		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {

				// 결과 처리
				JSONObject json = (JSONObject) bean.get("entity");
				// Shows the raw JSON response text, just as the document call does.
				Alert.toastShort(getContext(), json.toString());

				return null;
			}
		});

		GExecutor.getInstance().cancelAndExecute(client);
	}
}
