/*
 * Lets the signed-in user change their password. Every edit in any of the three fields re-runs
 * checkInput. It enables the submit button only when all three fields hold at least six
 * characters, the first matches the password stored locally through SPUtil, and the other two are
 * identical. Focus-loss handlers show alerts for individual problems as the user moves between
 * fields. On submit, callApi_updateUser sends the cached profile fields plus the new password. On
 * success it saves the new password locally and closes the screen once the confirmation alert is
 * dismissed.
 */
package com.calledor.kcc2015.atv.user;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.atv.AtvBase;
import com.calledor.kcc2015.net.http.GFailedHandler;
import com.calledor.kcc2015.net.http.GJSONDecoder;
import com.calledor.kcc2015.net.http.GPClient;
import com.calledor.kcc2015.net.http.GResultHandler;
import com.calledor.kcc2015.util.Alert;
import com.calledor.kcc2015.util.FormatUtil;
import com.calledor.kcc2015.util.JSONUtil;
import com.calledor.kcc2015.util.LangUtil;
import com.calledor.kcc2015.util.LogUtil;
import com.calledor.kcc2015.util.SPUtil;

import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;

/**
 * 비밀번호 변경
 * 
 */
public class AtvUserPWEdit extends AtvBase {

	private EditText mEdtPW0 = null;
	private EditText mEdtPW1 = null;
	private EditText mEdtPW2 = null;
	private Button mBtnEdit = null;

	/**
	 * Profile read from shared preferences in init; its fields are copied into the update request
	 * so it carries the current profile values alongside the new password.
	 */
	private JSONObject mUserInfo = null;

	@Override
	protected void setView() {
		setView(R.layout.atv_user_pw_edit);
	}

	@Override
	protected void findView() {
		mEdtPW0 = (EditText) findViewById(R.id.edtPW0);
		mEdtPW1 = (EditText) findViewById(R.id.edtPW1);
		mEdtPW2 = (EditText) findViewById(R.id.edtPW2);

		mBtnEdit = (Button) findViewById(R.id.btnEdit);

	}

	@Override
	protected void init() {

		// top title
		mTxtTopTitle.setVisibility(View.VISIBLE);
		mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(), R.string.title_change_pw));

		// left btn
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);

		// Must be loaded here, before any submit, because callApi_updateUser reads every profile
		// field from it.
		mUserInfo = SPUtil.getInstance().getUserInfo(getContext());

		mEdtPW0.setHint(LangUtil.getStringFromRes(this, R.string.hint_password));
		mEdtPW1.setHint(LangUtil.getStringFromRes(this, R.string.hint_password));
		mEdtPW2.setHint(LangUtil.getStringFromRes(this, R.string.hint_password));

		// Run once at start so the button begins disabled: with all fields empty the emptiness and
		// length checks fail.
		checkInput();

	}

	@Override
	protected void configureListener() {

		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mEdtPW0.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// All three watchers do the same thing, so the button state tracks every keystroke
				// in any field.
				checkInput();
			}
		});

		mEdtPW1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				checkInput();
			}
		});

		mEdtPW2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				checkInput();
			}
		});

		// 포커스가 옮겨졌을 때 이벤트 리스너
		mEdtPW0.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus == false) {
					// The current password is checked only when the field loses focus; a wrong
					// entry is cleared inside validatePW0.
					validatePW0();
				}
			}
		});

		mEdtPW1.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus == false) {
					// Only emptiness is reported here; the six-character minimum shows up only as
					// a disabled button.
					validatePW1(mEdtPW1.getText().toString());
				}
			}
		});

		mEdtPW2.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// Leaving the confirmation field first requires a non-empty new password; if that
				// check alerts, the match comparison is not run.
				if (hasFocus == false) {
					// 비밀번호 유효성 체크하고
					if (validatePW1(mEdtPW1.getText().toString()) == true) {
						// 비밀번호 일치 유무 확인
						validatePW2();
					}
				}
			}
		});

		mBtnEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No checks are repeated here; the button can only be clicked while checkInput has
				// it enabled.
				callApi_updateUser();
			}
		});

	}

	/** 현재 비밀번호 체크하기 */
	private boolean validatePW0() {

		// Compared literally, without trimming, against what the user typed.
		String pw = SPUtil.getInstance().getUserPW(getContext());

		// 값 있는지
		if ((FormatUtil.isNullorEmpty(mEdtPW0.getText().toString()) == true)) {
			Alert alert = new Alert();
			// Reuses the password hint text as the alert message for an empty field.
			alert.showAlert(getContext(), LangUtil.getStringFromRes(getContext(), R.string.hint_password));
			return false;
		} else if (pw.equals(mEdtPW0.getText().toString()) == false) {
			new Alert().showAlert(getContext(), LangUtil.getStringFromRes(getContext(), R.string.pw_wrong));
			// Clearing the field also fires its watcher, which disables the button again.
			mEdtPW0.setText("");
			return false;
		}

		return true;

	}

	/** 비밀번호를 체크한다 */
	private boolean validatePW1(String pw) {

		// Tests the new-password field for emptiness only; length is enforced by checkInput.
		if (FormatUtil.isNullorEmpty(mEdtPW1.getText().toString()) == true) {
			new Alert().showAlert(getContext(), LangUtil.getStringFromRes(getContext(), R.string.pw_whole_input));
			return false;
		} else {
			return true;
		}

	}

	/** 비밀번호를 체크한다 */
	private boolean validatePW2() {

		// 두 입력이 일치하는지
		String pw1 = mEdtPW1.getText().toString().trim();
		// Both values are trimmed before comparing, so trailing spaces alone do not raise the
		// mismatch alert; checkInput compares the untrimmed text.
		String pw2 = mEdtPW2.getText().toString().trim();

		if (pw1.equals(pw2) == false) {
			new Alert().showAlert(getContext(), LangUtil.getStringFromRes(getContext(), R.string.agreement));
			// On mismatch both new-password fields are cleared, so the user has to re-enter both.
			mEdtPW1.setText("");
			mEdtPW2.setText("");
			return false;
		} else {
			return true;
		}

	}

	/** 아무것도 입력하거나 선택되지 않은 영역이 없는지 검사한다. */
	private void checkInput() {

		String pw = SPUtil.getInstance().getUserPW(this);

		int pw0Length = mEdtPW0.getText().toString().length();
		int pw1Length = mEdtPW1.getText().toString().length();
		int pw2Length = mEdtPW2.getText().toString().length();

		// Starts true and each condition is ANDed in, so a single failing rule leaves the button
		// disabled.
		boolean isInput = true;

		isInput &= !FormatUtil.isNullorEmpty(mEdtPW0.getText().toString());
		isInput &= !FormatUtil.isNullorEmpty(mEdtPW1.getText().toString());
		isInput &= !FormatUtil.isNullorEmpty(mEdtPW2.getText().toString());

		// 6자리 이상 입력해야함.
		isInput &= pw0Length >= 6;
		isInput &= pw1Length >= 6;
		// Example: "abc12" is 5 characters, fails this test and keeps the button off even if both
		// new fields agree.
		isInput &= pw2Length >= 6;

		// 현재 비번과 값이 일치하는지 확인한다.
		isInput &= pw.equals(mEdtPW0.getText().toString());
		// Exact, case-sensitive comparison of the untrimmed new and confirmation values.
		isInput = isInput && mEdtPW1.getText().toString().equals(mEdtPW2.getText().toString());

		// The button's enabled state is the only output of this method; no alert is shown from
		// here.
		mBtnEdit.setEnabled(isInput);

	}

	/** 사용자 정보 수정하기 */
	private void callApi_updateUser() {

		GPClient client = new GPClient(this);
		// The request path ends with the user number stored in preferences.
		client.setUri("https://service.example/api/v1/user/" + SPUtil.getInstance().getUserNumber(getContext()));
		// The HTTP method is passed as a parameter named _method with the value PUT.
		client.addParameter("_method", "PUT");

		// Every profile field is resent from the cached info, not from any input on this screen.
		client.addParameter("name", JSONUtil.getString(mUserInfo, "name"));
		client.addParameter("name_en", JSONUtil.getString(mUserInfo, "name_en"));
		client.addParameter("country", JSONUtil.getString(mUserInfo, "country"));
		client.addParameter("institution", JSONUtil.getString(mUserInfo, "institution"));
		client.addParameter("institution_en", JSONUtil.getString(mUserInfo, "institution_en"));
		client.addParameter("position", JSONUtil.getString(mUserInfo, "position"));
		client.addParameter("position_en", JSONUtil.getString(mUserInfo, "position_en"));
		client.addParameter("greeting", JSONUtil.getString(mUserInfo, "greeting"));
		client.addParameter("greeting_en", JSONUtil.getString(mUserInfo, "greeting_en"));
		client.addParameter("introduction", JSONUtil.getString(mUserInfo, "introduction"));
		client.addParameter("introduction_en", JSONUtil.getString(mUserInfo, "introduction_en"));
		// The new password is sent untrimmed, exactly as typed.
		client.addParameter("password", mEdtPW1.getText().toString());

		client.addProgress();

		// The result handler below casts the decoded data to a JSONObject.
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {

			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());

				// 401 shows a please-log-in toast, 400 is only logged, 500 shows a duplicate-email
				// toast, and any other status shows the generic system alert.
				if (bean.getHttpStatus() == 401) {
					Alert.toastLong(getContext(), "로그인 이후에 이용 바랍니다.");
				}
				// API 에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시.
				else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				}
				else if (bean.getHttpStatus() == 500) {
					Alert.toastLong(getContext(), "이메일이 중복됩니다. 다시 시도해 주십시오. ");
				} else {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
			}
		});
		client.addHandler(new GResultHandler() {

			@Override
			public GBean result(GBean bean, Object data, int status, String reason, JSONObject json) {

				// The returned id is read only for logging.
				int userNumber = JSONUtil.getInteger((JSONObject) data, "id");
				LogUtil.d("GResultHandler userNumber : " + userNumber);

				// 업데이트에 성공하면
				// 로컬에 비번을 저장한다.
				SPUtil.getInstance().setUserPW(getContext(), mEdtPW1.getText().toString());

				// The local password is already updated at this point, so later current-password
				// checks compare against the new value.
				Alert alert = new Alert();
				alert.setOnCloseListener(new Alert.OnCloseListener() {

					@Override
					public void onClose(DialogInterface dialog, int which) {
						finish();
					}
				});
				// The screen finishes only when this alert is closed, through the close listener
				// set above.
				alert.showAlert(getContext(), LangUtil.getStringFromRes(getContext(), R.string.edit_ok1));

				return null;
			}
		});

		GExecutor.getInstance().cancelAndExecute(client);

	}

}
