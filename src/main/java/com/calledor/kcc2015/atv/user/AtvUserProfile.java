/*
 * Shows one member's profile loaded from the server and, when the member is the logged-in user,
 * lets them edit the text fields and photo and save. The activity base drives the flow: getBundle
 * reads the member id, findView and init prepare the five fields and call callApi_getUser, and the
 * response goes through setUserInfo into the EditTexts and photo. The profile view's tag is shared
 * state: it holds the path of a newly cropped photo, or null when none is pending.
 * callApi_updateUser sends every PARAMS key, uploads that photo if present, then either closes the
 * screen or shows the saved profile again.
 */
package com.calledor.kcc2015.atv.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import com.calledor.crop.Crop;
import com.calledor.kcc2015.R;
import com.calledor.kcc2015.atv.AtvBase;
import com.calledor.kcc2015.common.Constants;
import com.calledor.kcc2015.net.http.GFailedHandler;
import com.calledor.kcc2015.net.http.GJSONDecoder;
import com.calledor.kcc2015.net.http.GPClient;
import com.calledor.kcc2015.net.http.GResultHandler;
import com.calledor.kcc2015.util.Alert;
import com.calledor.kcc2015.util.FormatUtil;
import com.calledor.kcc2015.util.ImageUtil;
import com.calledor.kcc2015.util.JSONUtil;
import com.calledor.kcc2015.util.LangUtil;
import com.calledor.kcc2015.util.LogUtil;
import com.calledor.kcc2015.util.SPUtil;
import com.calledor.kcc2015.util.ValidateUtil;
import com.calledor.kcc2015.view.GImageView;

import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * 회원 프로필 (내 프로필이면 수정)
 *
 */
public class AtvUserProfile extends AtvBase {

	/** 화면에 보이는 항목 (영문이면 *_en) */
	private static final String[] FIELDS = { "name", "institution", "position", "greeting", "introduction" };

	/** 수정할 때 그대로 보내는 항목 */
	private static final String[] PARAMS = { "name", "name_en", "country", "institution", "institution_en", "position",
			"position_en", "greeting", "greeting_en", "introduction", "introduction_en" };

	private GImageView mImgProfile = null;
	/**
	 * Kept parallel to FIELDS: index i here, in the ids of findView and in the hints of init must
	 * all name the same field.
	 */
	private EditText[] mEdtField = new EditText[FIELDS.length];

	private int mUserId = 0;
	/**
	 * Set when the START extra is exactly "Y"; a successful save then returns RESULT_OK and closes
	 * instead of staying on screen.
	 */
	private boolean mIsStart = false;
	private boolean mIsMine = false;
	/**
	 * Appended to a FIELDS key to pick the language column, so "name" + "_en" reads name_en.
	 */
	private String mSuffix = "";
	/**
	 * Last profile received from the server; it stays null until the first load succeeds, and
	 * saving is refused while it is null.
	 */
	private JSONObject mUserInfo = null;
	private Crop mCrop = null;

	@Override
	protected boolean getBundle() {
		mUserId = getIntent().getIntExtra("EXTRAS_ID", 0);
		mIsStart = "Y".equals(getIntent().getStringExtra("START"));
		// A missing or zero EXTRAS_ID gives false.
		return mUserId > 0;
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_user_profile);
	}

	@Override
	protected void findView() {
		mImgProfile = (GImageView) findViewById(R.id.imgProfile);
		int[] ids = { R.id.edtName, R.id.edtInstitution, R.id.edtPosition, R.id.edtGreeting, R.id.edtIntroduction };
		for (int i = 0; i < ids.length; i++) {
			mEdtField[i] = (EditText) findViewById(ids[i]);
		}
	}

	@Override
	protected void init() {

		// Own profile when the id equals the stored user number; this decides the title, editing
		// and which listeners get registered.
		mIsMine = mUserId == SPUtil.getInstance().getUserNumber(getContext());
		mSuffix = mLanguageType == Constants.LANG_TYPE_EN ? "_en" : "";

		// top
		mTxtTopTitle.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);

		if (mIsMine) {
			mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(), R.string.user_edit));
			mBtnTopRightTxt.setVisibility(View.VISIBLE);
			mBtnTopRightTxt.setText(LangUtil.getStringFromRes(getContext(), R.string.complte));
		}

		int[] hints = { R.string.input_name, R.string.institution, R.string.position, R.string.greeting, R.string.introduction };
		for (int i = 0; i < FIELDS.length; i++) {
			mEdtField[i].setHint(LangUtil.getStringFromRes(getContext(), hints[i]));
			// Fields stay read-only when viewing someone else.
			mEdtField[i].setEnabled(mIsMine);
		}

		mCrop = new Crop(this, 200);

		callApi_getUser();
	}

	@Override
	protected void configureListener() {

		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Depends on mIsMine being set before this runs; for other members only the back button is
		// wired, so nothing can be edited or uploaded.
		if (!mIsMine) {
			return;
		}

		mBtnTopRightTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callApi_updateUser();
			}
		});

		mImgProfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Alert alert = new Alert();
				alert.setOnCloseListener(new Alert.OnCloseListener() {

					@Override
					public void onClose(DialogInterface dialog, int which) {
						// Choices 1 and 2 start the camera or gallery through mCrop, whose result
						// arrives in onActivityResult; choice 3 drops the pending path and reloads
						// the server photo.
						switch (which) {
							case 1:
								mCrop.takeCamera();
								break;
							case 2:
								mCrop.takeGallery();
								break;
							// 새로 고른 사진 취소
							case 3:
								mImgProfile.setTag(null);
								setPhoto(JSONUtil.getString(mUserInfo, "photo_1", ""));
								break;
						}
					}
				});
				// The second argument is true only while a cropped photo is waiting to be saved.
				alert.showSeletPhoto(v.getContext(), !FormatUtil.isNullorEmpty((String) mImgProfile.getTag()));
			}
		});
	}

	/** 받은 회원 정보를 화면에 표시한다 */
	private void setUserInfo(JSONObject json) {
		mUserInfo = json;
		for (int i = 0; i < FIELDS.length; i++) {
			mEdtField[i].setText(JSONUtil.getString(json, FIELDS[i] + mSuffix, ""));
		}
		if (!mIsMine) {
			// For other members the title becomes their name in the current language.
			mTxtTopTitle.setText(mEdtField[0].getText());
		}
		setPhoto(JSONUtil.getString(json, "photo_1", ""));
	}

	private void setPhoto(String photoUrl) {
		if (FormatUtil.isNullorEmpty(photoUrl)) {
			mImgProfile.setImageResource(R.drawable.img_detail_no);
			return;
		}
		// With a callback set, GImageView passes the bitmap here instead of showing it itself.
		mImgProfile.setCallback(new GImageView.Callback() {

			@Override
			public void callback(int result, Object tag, Bitmap bitmap) {
				// 그 사이 새 사진을 골랐으면 그대로 둔다
				if (bitmap != null && mImgProfile.getTag() == null) {
					mImgProfile.setImageBitmap(bitmap);
				}
			}
		});
		mImgProfile.setImageURL("https://service.example" + photoUrl, "img");
	}

	/** 회원 정보 가져오기 */
	private void callApi_getUser() {

		GPClient client = new GPClient(this);
		client.setUri("https://service.example/api/v1/user/" + mUserId);
		client.addParameter("_method", "GET");
		client.addProgress();
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {

			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
			}
		});
		client.addHandler(new IHttpHandler() {

			@Override
			public GBean handle(GBean bean) {
				// The decoded entity is cast to a JSONObject and shown field by field.
				setUserInfo((JSONObject) bean.get("entity"));
				return null;
			}
		});

		GExecutor.getInstance().cancelAndExecute(client);
	}

	/** 회원 정보 수정하기 (새 사진이 있으면 같이 보낸다) */
	private void callApi_updateUser() {

		// Saving needs the loaded profile, because every key not on screen is copied from it, and
		// a non-empty name.
		if (mUserInfo == null || !ValidateUtil.checkNull(mEdtField[0], LangUtil.getStringFromRes(getContext(), R.string.input_name))) {
			return;
		}

		GPClient client = new GPClient(this);
		client.setUri("https://service.example/api/v1/user/" + mUserId);
		client.addParameter("_method", "PUT");

		// 화면의 항목은 입력값으로, 나머지는 받은 값 그대로
		for (String key : PARAMS) {
			// Example in English mode: "name_en" matches "name" + "_en" and takes the trimmed name
			// field, while "name" keeps the stored value; keys absent from mUserInfo are sent as
			// empty strings.
			String value = JSONUtil.getString(mUserInfo, key);
			for (int i = 0; i < FIELDS.length; i++) {
				if (key.equals(FIELDS[i] + mSuffix)) {
					value = mEdtField[i].getText().toString().trim();
				}
			}
			client.addParameter(key, value);
		}

		String photoPath = (String) mImgProfile.getTag();
		if (!FormatUtil.isNullorEmpty(photoPath)) {
			// The photo is sent as a file only when one was cropped since the last load or save.
			client.addParameter("photo_1", ImageUtil.toFile(photoPath));
		}

		client.addProgress();
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {

			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
			}
		});
		client.addHandler(new GResultHandler() {

			@Override
			public GBean result(GBean bean, Object data, int status, String reason, JSONObject body) {

				JSONObject json = (JSONObject) data;
				// The returned profile replaces the stored user info.
				SPUtil.getInstance().setUserInfo(getContext(), json);

				if (mIsStart) {
					setResult(RESULT_OK);
					finish();
				} else {
					// Clearing the tag first lets setPhoto's callback show the newly saved server
					// photo.
					mImgProfile.setTag(null);
					setUserInfo(json);
					Alert.toastShort(getContext(), LangUtil.getStringFromRes(getContext(), R.string.edit_ok1));
				}
				return null;
			}
		});

		GExecutor.getInstance().cancelAndExecute(client);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The path goes into the tag before the bitmap is set, which also stops a server photo
		// still loading from replacing it.
		mCrop.onActivityResult(requestCode, resultCode, data, new Crop.ICropCallBack() {

			@Override
			public void onResult(String path, int sampleSize, int width, int height) {
				mImgProfile.setTag(path);
				mImgProfile.setImageBitmap(mCrop.getScaleBitmap(path, sampleSize, width, height));
			}
		});
	}

}
