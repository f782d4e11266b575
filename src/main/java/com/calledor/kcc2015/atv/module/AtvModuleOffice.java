/*
 * Activity screen that shows one module's description and its list of web links for the selected
 * event. getBundle reads the intent extras and rejects the screen when the module JSON is empty or
 * either id is below 1. init sets the title from that JSON by language, then starts the detail
 * request and the module-info request. The detail request fills the description, and on success or
 * failure it chains into the link request, whose array is inflated into clickable rows under
 * mBaseScroll. mModuleID and mLanguageType drive every request and choice of text.
 */
package com.calledor.kcc2015.atv.module;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.atv.AtvBase;
import com.calledor.kcc2015.common.Constants;
import com.calledor.kcc2015.net.http.GFailedHandler;
import com.calledor.kcc2015.net.http.GJSONDecoder;
import com.calledor.kcc2015.net.http.GPClient;
import com.calledor.kcc2015.net.http.GResultHandler;
import com.calledor.kcc2015.util.Alert;
import com.calledor.kcc2015.util.FormatUtil;
import com.calledor.kcc2015.util.InflateUtil;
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
 * 주관처
 */
public class AtvModuleOffice extends AtvBase {

	/* ::::::: field Variable ::::::: */

	/* - private field - */
	private TextView mTxtContent = null;
	/**
	 * Container that addLinks appends the link block to; the link response handler writes into it.
	 */
	private LinearLayout mBaseScroll = null;

	/* - bundle data - */
	private int mEventID = 0;
	/**
	 * Both ids default to 0 when the extra is missing, which getBundle treats as invalid.
	 */
	private int mModuleID = 0;

	/* - model field - */
	private JSONObject mJsonEvent = null;
	/**
	 * Parsed from EXTRAS_JSON_STRING; only its name fields are read here, for the title.
	 */
	private JSONObject mJsonModule = null;

	@Override
	protected boolean getBundle() {
		// json 으로 데이터가 넘어옴..
		String jsonString = getIntent().getStringExtra("EXTRAS_JSON_STRING");

		// transferring event id
		mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);

		// transferring module id
		mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);

		// 선택한 이벤트 json 획득
		mJsonEvent = SPUtil.getInstance().getSelectedEventInfo(getContext());

		// bundle exception check
		if (FormatUtil.isNullorEmpty(jsonString)) {
			// A false return marks the bundle invalid; an empty JSON string fails even when both
			// ids are valid.
			return false;
		}

		// Ids must be at least 1, so an absent EXTRAS_MODULE_ID (read as 0) fails here before any
		// parsing.
		if (mEventID < 1 || mModuleID < 1) {
			return false;
		}

		// string jsonObject
		mJsonModule = JSONUtil.createObject(jsonString);

		LogUtil.d("mEventID : " + mEventID);
		LogUtil.d("mModuleID : " + mModuleID);

		return true;
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_module_office);

	}

	@Override
	protected void findView() {
		mBaseScroll = (LinearLayout) findViewById(R.id.baseScroll);
		mTxtContent = (TextView) findViewById(R.id.txtContent);

	}

	@Override
	protected void init() {

		String moduleName = JSONUtil.getString(mJsonModule, "name");

		// Only English replaces the title with name_en; every other language keeps the name field.
		if (mLanguageType == Constants.LANG_TYPE_EN) // 영문
			moduleName = JSONUtil.getString(mJsonModule, "name_en");

		mTxtTopTitle.setText(moduleName);
		mTxtTopTitle.setVisibility(View.VISIBLE);

		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);

		// Both requests start together; the link request is not started here because the detail
		// request's handlers chain into it.
		callApi_getContact();
		callApi_getModuleInfo();

	}

	@Override
	protected void configureListener() {
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() { // 왼쪽이미지 눌러서 닫기
			@Override
			public void onClick(View v) {
				// The back image is the only way out wired here; it simply closes this activity.
				finish();
			}
		});

	}

	/**
	 * URL 주소 추가, 하단
	 * 
	 * @param jsonArray
	 */
	private void addLinks(ViewGroup baseScroll, JSONArray jsonArray) {
		// .. json link Array 가 있으면 row 생성
		if (jsonArray != null && jsonArray.length() > 0) {

			// One wrapper row holds every link and is added only for a non-null, non-empty array,
			// so zero links add nothing to the screen.
			View baseRow = InflateUtil.inflate(this, R.layout.item_add_base, null);
			// The same full-width, content-height params are reused for the wrapper and for each
			// link row.
			final LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			baseScroll.addView(baseRow, param);

			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject objectLink = JSONUtil.getJSONObject(jsonArray, i);

				View addLink = InflateUtil.inflate(this, R.layout.item_add_link, null);
				((LinearLayout) baseRow).addView(addLink, param);

				LinearLayout baseRowLink = (LinearLayout) addLink.findViewById(R.id.baseRow);

				TextView txtHomePageTitle = (TextView) addLink.findViewById(R.id.txtHomePageTitle);
				TextView txtHomePage = (TextView) addLink.findViewById(R.id.txtHomePage);

				txtHomePageTitle.setText(JSONUtil.getString(objectLink, "name", ""));
				String link_url = JSONUtil.getString(objectLink, "href", "");

				txtHomePage.setText(link_url);

				if (!link_url.startsWith("http://") && !link_url.startsWith("https://")) {
					link_url = "http://" + link_url;
				}
				final String linkUrl = link_url;
				baseRowLink.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Any exception from starting the viewer, such as no app able to handle
						// the URI, is swallowed and the tap does nothing.
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)));
						} catch (Exception e) {
						}
					}
				});

			}
		}
	}

	private void callApi_getContact() {
		GPClient client = new GPClient(this, 200);
		client.setUri("https://events-api.example/api/v1/module/" + mModuleID);
		client.addParameter("_method", "GET");
		client.addProgress();
		// The success handler below casts the decoded entity to a JSONObject holding
		// module.properties.
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {

			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());

				// 401 shows a toast, 400 and 500 are only logged, and any other status shows the
				// generic system alert.
				if (bean.getHttpStatus() == 401) {
					Alert.toastLong(getContext(), "등록된 모듈이  없습니다.");

				} else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : " + bean.getHttpStatus());
				} else if (bean.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : " + bean.getHttpStatus());
				} else {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}

				// The link request still runs after a failure, so links can appear even when the
				// description could not load.
				callApi_getLink();

			}
		});
		client.addHandler(new IHttpHandler() {

			@Override
			public GBean handle(GBean bean) {
				Object result = bean.get("entity");

				JSONObject jsonResult = (JSONObject) result;
				JSONObject jsonModule = JSONUtil.getJSONObject(jsonResult, "module");
				JSONObject jsonProperties = JSONUtil.getJSONObject(jsonModule, "properties");

				// Korean shows desc and every other language shows desc_en, unlike the title,
				// which checks for English.
				if (mLanguageType == Constants.LANG_TYPE_KR) // 한글
				{

					mTxtContent.setText(JSONUtil.getString(jsonProperties, "desc"));
				} else {
					mTxtContent.setText(JSONUtil.getString(jsonProperties, "desc_en"));
				}

				callApi_getLink();
				return null;
			}
		});

		GExecutor.getInstance().cancelAndExecute(client);

	}

	private void callApi_getLink() {
		GPClient client = new GPClient(this, 200);
		client.setUri("https://events-api.example/api/v1/link");
		client.addParameter("_method", "GET");
		// module_id limits the returned links to this module.
		client.addParameter("module_id", mModuleID);
		client.setDecoder(new GJSONDecoder(2));
		client.addHandler(new GFailedHandler() {

			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());

				if (bean.getHttpStatus() == 401) {
					Alert.toastLong(getContext(), "등록된 모듈이  없습니다.");

				} else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : " + bean.getHttpStatus());
				} else if (bean.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : " + bean.getHttpStatus());
				} else {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}

			}
		});
		client.addHandler(new IHttpHandler() {

			@Override
			public GBean handle(GBean bean) {
				Object result = bean.get("entity");

				// The entity is cast to a JSONArray here; addLinks skips a null or empty array.
				JSONArray jsonResult = (JSONArray) result;

				addLinks(mBaseScroll, jsonResult);
				return null;
			}
		});

		GExecutor.getInstance().execute(client);
	}

	private void callApi_getModuleInfo() {
		GPClient client = new GPClient(this);
		client.setUri("https://events-api.example" + String.format("/api/v1/module/%s", mModuleID));
		client.addParameter("_method", "GET");
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {

			@Override
			public void failedExecute(GBean bean) {

			}
		});
		client.addHandler(new GResultHandler() {

			@Override
			public GBean result(GBean bean, Object entity, int status, String reason, JSONObject json) {

				return null;
			}
		});

		GExecutor.getInstance().execute(client);
	}
}
