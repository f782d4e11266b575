/*
 * Completes an account sign-up from a name and image URL handed over in the launching intent, plus
 * an email typed as local part and domain and a password typed twice. Every edit re-runs
 * checkInput, which enables the finish button only when the length rules pass. Losing focus on a
 * field shows alerts for empty or short input. Finish checks the confirmation, posts a
 * user-creation request and, once a positive id comes back, chains an automatic login with the
 * same email and password. Login success saves the session and user data through SPUtil and
 * returns to AtvUserLoginGate. init calls checkInput, which reads the views, so findView must
 * already have filled them.
 */
package com.calledor.kcc2015.atv.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.atv.AtvBase;
import com.calledor.kcc2015.common.Constants;
import com.calledor.kcc2015.net.http.GFailedHandler;
import com.calledor.kcc2015.net.http.GJSONDecoder;
import com.calledor.kcc2015.net.http.GPClient;
import com.calledor.kcc2015.net.http.GResultHandler;
import com.calledor.kcc2015.util.Alert;
import com.calledor.kcc2015.util.CommonUtil;
import com.calledor.kcc2015.util.FormatUtil;
import com.calledor.kcc2015.util.ImageUtil;
import com.calledor.kcc2015.util.JSONUtil;
import com.calledor.kcc2015.util.LangUtil;
import com.calledor.kcc2015.util.LogUtil;
import com.calledor.kcc2015.util.SPUtil;

import org.apache.commons.httpclient.Cookie;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

public class AtvUserJoin2 extends AtvBase {

	// app id registered at the guide service
	private static final int APP_ID = 0;

	/**
	 * Each email is entered as two halves; checkInput and callApi_insertUser join them as local
	 * part, "@" and domain, each half trimmed.
	 */
	private EditText mEdtEmail0 = null, mEdtEmail1 = null;
	private ImageView mImgEmail = null;
	private EditText mEdtPW0 = null, mEdtPW1 = null;

	private Button mBtnFinish = null;
	private TextView mTxtAgree = null;

	/**
	 * Reloaded each time the domain picker opens, then indexed by the close callback with the
	 * chosen position.
	 */
	private String[] mItems = null;

	/**
	 * Filled from intent extras in getBundle; mName is sent as both name and name_en when the user
	 * is created.
	 */
	private String mImgUrl = "", mName = "";
	/**
	 * Picker position that clears the domain field for manual typing instead of copying the entry
	 * text; with 1, choosing the second list entry does this.
	 */
	private int itemNum = 1;

	@Override
	protected boolean getBundle() {
		mImgUrl = getIntent().getStringExtra("EXTRAS_USER_IMG");
		mName = getIntent().getStringExtra("EXTRAS_USER_NAME");

		// Either extra null or empty makes getBundle return false.
		if (FormatUtil.isNullorEmpty(mImgUrl) || FormatUtil.isNullorEmpty(mName)) {
			return false;
		}

		return true;
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_user_join2);
	}

	@Override
	protected void findView() {

		mEdtEmail0 = (EditText) findViewById(R.id.edtEmail0);
		mEdtEmail1 = (EditText) findViewById(R.id.edtEmail1);
		mImgEmail = (ImageView) findViewById(R.id.imgEmail);
		mEdtPW0 = (EditText) findViewById(R.id.edtPW0);
		mEdtPW1 = (EditText) findViewById(R.id.edtPW1);
		mBtnFinish = (Button) findViewById(R.id.btnFinish);
		mTxtAgree = (TextView) findViewById(R.id.txtAgree);

	}

	@Override
	protected void init() {
		mTxtTopTitle.setVisibility(View.VISIBLE);
		mTxtTopTitle.setText(LangUtil.getStringFromRes(this, R.string.join));

		mEdtPW0.setHint(LangUtil.getStringFromRes(this, R.string.min4));
		mEdtPW1.setHint(LangUtil.getStringFromRes(this, R.string.confirm_pw));

		// Runs once with the fields still empty, so the button starts disabled and the agreement
		// text starts grey.
		checkInput();

		initAgree();
	}

	private void initAgree() {
		// Span offsets are fixed character positions in the localized string resource; if its text
		// changes the ranges must move too, and an end past the text length makes setSpan throw
		// IndexOutOfBoundsException.
		if (Constants.LANG_TYPE == Constants.LANG_TYPE_KR) {
			SpannableStringBuilder str = new SpannableStringBuilder(this.getString(R.string.alert_agree_complete));

			str.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 15, 19, Spanned.SPAN_INCLUSIVE_INCLUSIVE); // 이용약관 bold
			str.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 23, 31, Spanned.SPAN_INCLUSIVE_INCLUSIVE); // 개인정보처리방침 bold

			// Shares the 15–19 range with the bold span, so the bold word is the tappable one;
			// tapping shows the full agreement text in an Alert with a single confirm button.
			str.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View arg0) {
					String txt = AtvUserJoin2.this.getString(R.string.agree_service_file);
					new Alert().showAlert(AtvUserJoin2.this.getContext(), AtvUserJoin2.this.getString(R.string.agree), txt, true,
							new String[] { AtvUserJoin2.this.getString(R.string.confirm) });
				}
			}, 15, 19, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

			str.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View arg0) {
					String txt = AtvUserJoin2.this.getString(R.string.agree_privacy_file);
					new Alert().showAlert(AtvUserJoin2.this.getContext(), AtvUserJoin2.this.getString(R.string.agree_private), txt,
							true, new String[] { AtvUserJoin2.this.getString(R.string.confirm) });
				}
			}, 23, 31, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

			mTxtAgree.setText(str);
			// Without a LinkMovementMethod the TextView does not pass taps to
			// ClickableSpan.onClick.
			mTxtAgree.setMovementMethod(new LinkMovementMethod());

		} else {
			// Any language other than Korean uses the English string, whose ranges 24–40 and 45–60
			// mark the two clickable phrases.
			SpannableStringBuilder str = new SpannableStringBuilder(this.getString(R.string.alert_agree_complete_en));

			str.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 24, 40, Spanned.SPAN_INCLUSIVE_INCLUSIVE); // 이용약관 bold
			str.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 45, 60, Spanned.SPAN_INCLUSIVE_INCLUSIVE); // 개인정보처리방침 bold

			str.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View arg0) {
					String txt = AtvUserJoin2.this.getString(R.string.agree_service_file_en);
					new Alert().showAlert(AtvUserJoin2.this.getContext(), AtvUserJoin2.this.getString(R.string.agree_en), txt, true,
							new String[] { AtvUserJoin2.this.getString(R.string.confirm_en) });
				}
			}, 24, 40, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

			str.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View arg0) {
					String txt = AtvUserJoin2.this.getString(R.string.agree_privacy_file_en);
					new Alert().showAlert(AtvUserJoin2.this.getContext(), AtvUserJoin2.this.getString(R.string.agree_private_en), txt,
							true, new String[] { AtvUserJoin2.this.getString(R.string.confirm_en) });
				}
			}, 45, 60, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

			mTxtAgree.setText(str);
			mTxtAgree.setMovementMethod(new LinkMovementMethod());
		}
	}

	@Override
	protected void configureListener() {

		mImgEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (Constants.LANG_TYPE == Constants.LANG_TYPE_KR) {
					// The array is picked on every tap, so the list follows the current LANG_TYPE.
					mItems = getResources().getStringArray(R.array.email);
				} else {
					mItems = getResources().getStringArray(R.array.email_en);
				}

				Alert alert = new Alert();
				alert.setOnCloseListener(new Alert.OnCloseListener() {
					@Override
					public void onClose(DialogInterface arg0, int which) {
						// A negative index means the dialog closed without a choice, and the
						// domain field is left as it was.
						if (which >= 0) {
							if (which == itemNum) {
								mEdtEmail1.setText("");
								mEdtEmail1.requestFocus();
								CommonUtil.hideKeyPad(mEdtEmail1, false);
							} else {
								mEdtEmail1.setText(mItems[which]);
							}
						}
					}
				});
				alert.showSelet(arg0.getContext(), null, -1, mItems);
			}
		});

		// Each of the four watchers re-runs checkInput after any edit, so the button and the
		// agreement colour always match the current text.
		mEdtEmail0.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				checkInput();
			}

		});

		mEdtEmail1.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				checkInput();
			}

		});

		mEdtPW0.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				checkInput();
			}

		});

		mEdtPW1.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				checkInput();
			}

		});

		// On losing focus an empty email half produces an alert; validateEmail checks only for
		// emptiness, not format.
		mEdtEmail0.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					validateEmail(mEdtEmail0.getText().toString());
				}
			}
		});
		mEdtEmail1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					validateEmail(mEdtEmail1.getText().toString());
				}
			}
		});
		mEdtPW0.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// The || stops early: with local part "kim" and an empty domain only the first
					// call runs and the password check follows. With both halves empty, both calls
					// alert and the password is not checked.
					if (validateEmail(mEdtEmail0.getText().toString().trim()) || validateEmail(mEdtEmail1.getText().toString().trim())) {
						validatePW0();
					}
				}
			}
		});
		mEdtPW1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (validateEmail(mEdtEmail0.getText().toString().trim()) || validateEmail(mEdtEmail1.getText().toString().trim())) {
						validatePW1();
					}
				}
			}
		});

		// Length of the email and of the first password is already enforced by the button being
		// enabled, so the click checks only the confirmation before starting the insert-then-login
		// chain.
		mBtnFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validatePW1()) {
					callApi_loginTemp();
				}
			}
		});
	}

	private void checkInput() {
		int emailCount = (mEdtEmail0.getText().toString().trim() + "@" + mEdtEmail1.getText().toString().trim()).length();
		int pw0Count = mEdtPW0.getText().toString().length();
		int pw1Count = mEdtPW1.getText().toString().length();

		boolean isEmail = (emailCount >= 7) && (emailCount <= 32); // 7~32자
		boolean checkCount = true;

		// Only the local part is tested for emptiness, so "abcdef" with an empty domain gives
		// "abcdef@", length 7, and counts as a valid email.
		checkCount &= !FormatUtil.isNullorEmpty(mEdtEmail0.getText().toString());
		checkCount &= !FormatUtil.isNullorEmpty(mEdtPW0.getText().toString());
		checkCount &= !FormatUtil.isNullorEmpty(mEdtPW1.getText().toString());
		checkCount &= pw0Count >= 4;
		checkCount &= pw1Count >= 4;

		// Both flags are already computed, so the non-short-circuit & gives the same result as &&.
		mBtnFinish.setEnabled(isEmail & checkCount);

		int color;
		// The enabled state also decides the colour of the agreement text and its links: dark blue
		// when sign-up is possible, grey otherwise.
		if (isEmail & checkCount) {
			color = Color.rgb(0, 0x3a, 0x62);
		} else {
			color = Color.rgb(0x80, 0x80, 0x81);
		}

		mTxtAgree.setTextColor(color);
		mTxtAgree.setLinkTextColor(color);
	}

	private boolean validateEmail(String email) {
		if (FormatUtil.isNullorEmpty(email)) {
			new Alert().showAlert(getContext(), LangUtil.getStringFromRes(getContext(), R.string.input_email));
			return false;
		}

		return true;
	}

	private boolean validatePW0() {
		if (mEdtPW0.getText().toString().length() < 4) {
			new Alert().showAlert(getContext(), LangUtil.getStringFromRes(getContext(), R.string.pwCount));
			return false;
		}

		return true;
	}

	/**
	 * A mismatch clears both password fields; their watchers then re-run checkInput, which
	 * disables the button until both are typed again.
	 */
	private boolean validatePW1() {
		if (mEdtPW1.getText().toString().length() < 4) {
			new Alert().showAlert(getContext(), LangUtil.getStringFromRes(getContext(), R.string.pwCount));
			return false;
		}

		if (!mEdtPW0.getText().toString().equals(mEdtPW1.getText().toString())) {
			Alert.toastShort(getContext(), LangUtil.getStringFromRes(getContext(), R.string.pw_wrong));
			mEdtPW0.setText("");
			mEdtPW1.setText("");
			return false;
		}

		return true;
	}

	private void callApi_insertUser() {
		// The password is taken untrimmed while the email halves are trimmed, and both values are
		// captured here and reused for the login call.
		final String password = mEdtPW0.getText().toString();
		final String email = mEdtEmail0.getText().toString().trim() + "@" + mEdtEmail1.getText().toString().trim();

		GPClient c = new GPClient(AtvUserJoin2.this);
		c.setUri("https://quickguide.example/api/v1/user");
		c.addParameter("_method", "POST");
		c.addParameter("app_id", APP_ID);
		c.addParameter("email", email);
		c.addParameter("password", password);
		c.addParameter("name", mName);
		c.addParameter("name_en", mName);
		c.addParameter("country", "");
		c.addParameter("institution", "");
		c.addParameter("institution_en", "");
		c.addParameter("position", "");
		c.addParameter("position_en", "");
		c.addParameter("greeting", "");
		c.addParameter("greeting_en", "");
		c.addParameter("introduction", "");
		c.addParameter("introduction_en", "");
		c.addParameter("admin_level", "50");
		c.addProgress();

		// getBundle already requires a non-empty URL; whatever ImageUtil.toFile returns for it is
		// sent as photo_1.
		if (!FormatUtil.isNullorEmpty(mImgUrl)) {
			c.addParameter("photo_1", ImageUtil.toFile(mImgUrl));
		}

		c.setDecoder(new GJSONDecoder(1));
		c.addHandler(new GFailedHandler() {

			@Override
			public void failedExecute(GBean bean) {
				// Only 401 and the final catch-all branch show the user a message; 400 is only
				// logged and 500 is silent.
				if (bean.getHttpStatus() == 401) {
					// 이메일 중복.
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.error_duplicate_email));
				} else if (bean.getHttpStatus() == 400) {
					// 필수 파라미터 부족이나 중복된 값(이메일 등)
					LogUtil.d("API \uc694\uccad\uc5d0\uc11c \ud544\uc218\uc801\uc778 parameter\uac00 \ube60\uc84c\uac70\ub098 \uc911\ubcf5\ub41c \ubaa8\ub378\uc744 \ucd94\uac00 \uc2dc\ub3c4\ud558\uc600\uc744 \uc2dc : 400");
				} else if (bean.getHttpStatus() == 500) {
					// no message on 500
				} else {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
			}
		});

		c.addHandler(new IHttpHandler() {

			@Override
			public GBean handle(GBean bean) {
				// The decoded response's "entity" object must carry an "id" above zero; otherwise
				// nothing is stored, no message appears and no login follows.
				JSONObject obj = (JSONObject) bean.get("entity");
				int userNumber = JSONUtil.getInteger(obj, "id");
				if (userNumber > 0) {
					SPUtil.getInstance().setUserInfo(getContext(), obj);
					SPUtil.getInstance().setUserNumber(getContext(), userNumber);
					Alert.toastShort(getContext(), LangUtil.getStringFromRes(getContext(), R.string.join_ok));
					// Login is chained only after a successful insert, using the values captured
					// when the insert began, so edits made meanwhile do not change them.
					callApi_login(password, email);
				}

				return null;
			}
		});

		GExecutor.getInstance().cancelAndExecute(c);

	}

	// 자동 로그인
	private void callApi_login(final String password, final String email) {

		// Clears any stored cookie before logging in; the cookies from this response are saved in
		// the result handler.
		SPUtil.getInstance().removeCookie(getContext());

		GPClient c = new GPClient(AtvUserJoin2.this);
		c.setUri("https://quickguide.example/api/v1/auth/login");
		c.addParameter("_method", "POST");
		c.addParameter("email", email);
		c.addParameter("password", password);
		c.addParameter("fb_id", "");
		// Sends the stored push registration key together with device_type "1" and the same APP_ID
		// used for sign-up.
		c.addParameter("device_key", SPUtil.getInstance().getRegistPushKey(getBaseContext()));
		c.addParameter("device_type", "1");
		c.addParameter("app_id", APP_ID);
		c.setDecoder(new GJSONDecoder(1));
		c.addHandler(new GFailedHandler() {

			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				// Login failures are only logged, and nothing is logged for 401; the account
				// already exists, but the user stays on this screen with no message.
				if (bean.getHttpStatus() == 401) {
				} else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API \uc694\uccad\uc5d0\uc11c \ud544\uc218\uc801\uc778 parameter\uac00 \ube60\uc84c\uac70\ub098 \uc911\ubcf5\ub41c \ubaa8\ub378\uc744 \ucd94\uac00 \uc2dc\ub3c4\ud558\uc600\uc744 \uc2dc : 400");
				} else if (bean.getHttpStatus() == 500) {
					LogUtil.d("API \uc694\uccad\uc5d0\uc11c \uc874\uc7ac\ud558\uc9c0 \uc54a\ub294 \ubaa8\ub378\uc744 \uc5f4\ub78c/\uc0ad\uc81c \uc2dc\ub3c4\ud558\uac70\ub098 \ubc18\ud658\uacfc\uc815\uc5d0\uc11c \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc744 \uc2dc : 500");
				}
			}
		});

		c.addHandler(new GResultHandler() {

			@Override
			public GBean result(GBean bean, Object result, int status, String reason, JSONObject json) {
				JSONObject obj = (JSONObject) result;
				LogUtil.json(obj);

				// A null or empty result stores nothing and leaves this screen open.
				if (obj != null && obj.length() > 0) {

					int userNumber = JSONUtil.getInteger(obj, "id");
					LogUtil.d("GResultHandler userNumber : " + userNumber);

					// 쿠키와 정보 저장
					SPUtil.getInstance().setCookie(getContext(), (Cookie[]) bean.get("cookies"));
					// Saves the login flag, user JSON, email as user ID, an empty Facebook ID, the
					// password, the id and the "admin_level" value, so later screens can read the
					// session from SPUtil.
					SPUtil.getInstance().setIsLogin(getContext(), true);
					SPUtil.getInstance().setUserInfo(getContext(), obj);
					SPUtil.getInstance().setUserID(getContext(), email);
					SPUtil.getInstance().setUserFBID(getContext(), "");
					SPUtil.getInstance().setUserPW(getContext(), password);
					SPUtil.getInstance().setUserNumber(getContext(), userNumber);
					SPUtil.getInstance().setUserLevel(getContext(), JSONUtil.getInteger(obj, "admin_level"));

					// CLEAR_TOP with SINGLE_TOP reuses an AtvUserLoginGate already on the back
					// stack and removes the activities above it. The "JOIN_OK" action marks the
					// arrival as coming from sign-up, and finish() closes this screen even when no
					// earlier instance existed.
					Intent i = new Intent(getContext(), AtvUserLoginGate.class);
					i.setAction("JOIN_OK");
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(i);
					finish();

				}

				return null;
			}

		});
		GExecutor.getInstance().cancelAndExecute(c);

	}

	/**
	 * Only starts the user-creation request; the login happens inside its success handler.
	 */
	private void callApi_loginTemp() {
		callApi_insertUser();
	}

}
