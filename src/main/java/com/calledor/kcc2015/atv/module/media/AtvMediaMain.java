/*
 * Shows a module's list of video links and opens a chosen link. getBundle reads the module JSON
 * and the event and module ids from the intent, and init fetches the module record with
 * callApi_getVideo. Only when that record's entities.link flag is true does callApi_getLink load
 * the link array into the list and switch the no-data panel. Tapping a row with an href runs
 * callApi_viewLink, which on success bumps that row's cached view count, opens the href and
 * redraws the list. The ids and the list view are shared by every request and callback.
 */
package com.calledor.kcc2015.atv.module.media;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.calledor.kcc2015.view.GImageView;
import com.calledor.kcc2015.view.GListView;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

public class AtvMediaMain extends AtvBase implements GListView.IMakeView {

	private GListView mList = null;
	/**
	 * Stays 0 until getBundle copies it from the intent; getBundle rejects values below 1.
	 */
	private int mEventID = 0;
	/**
	 * Used in every request path or parameter, so getBundle must succeed before init runs any
	 * request.
	 */
	private int mModuleID = 0;
	private JSONObject mJsonEvent = null;
	/**
	 * Parsed from the EXTRAS_JSON_STRING extra; init reads its "name" for the top title.
	 */
	private JSONObject mJsonModule = null;
	
	/**
	 * Panel that setNodata shows in place of the list when no links came back.
	 */
	private LinearLayout mBaseNodata = null;
	private TextView mTxtNoData = null;
	
	/**
	 * Returns false when the module JSON extra is null or empty, or when either id is missing or
	 * below 1. For example, an intent with no EXTRAS_MODULE_ID yields 0 and fails the check. The
	 * selected event info is read before these checks, so it is loaded even when the method
	 * returns false.
	 */
	@Override
	protected boolean getBundle() {
		String sModule = getIntent().getStringExtra("EXTRAS_JSON_STRING");
		mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
		mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
		
		mJsonEvent = SPUtil.getInstance().getSelectedEventInfo(getContext());
		
		if(FormatUtil.isNullorEmpty(sModule)){
			return false;
		}
		
		if(mEventID < 1 || mModuleID < 1){
			return false;
		}
		
		mJsonModule = JSONUtil.createObject(sModule);
		
		LogUtil.d("mEventID : " + mEventID);
		LogUtil.d("mModuleID : " + mModuleID);
		
		return true;
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_list);
	}

	@Override
	protected void findView() {
		mList = (GListView)findViewById(R.id.list);
		mBaseNodata = (LinearLayout)findViewById(R.id.baseNodata);
		mTxtNoData = (TextView)findViewById(R.id.txtNoData);
	}

	@Override
	protected void init() {
		// Registers this activity as the row maker, so makeView fills each row_media_main view.
		mList.setViewMaker(R.layout.row_media_main, this);
		
		String name = JSONUtil.getString(mJsonModule, "name");
		mTxtTopTitle.setText(name); 	//타이틀명 넘기기
		
		mTxtTopTitle.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		mBtnTopRightImg.setVisibility(View.GONE);
		// The right button gets its image but stays hidden.
		mBtnTopRightImg.setImageResource(R.drawable.btn_top_link);
		callApi_getVideo();		//리스트 
		// Sent after the video request and through a separate client, so both requests for the
		// same module URL are issued here.
		callApi_getModuleInfo();
	}

	@Override
	protected void configureListener() {
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
	}

	private void callApi_getVideo() {
		GPClient client = new GPClient(this, 200);
		client.setUri("https://api.example" + String.format("/api/v1/module" +"/%s", mModuleID));
		client.addParameter("_method", "GET");
		client.addProgress();
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {

			@Override
			public void failedExecute(GBean resultBean) {
				LogUtil.d("failedExecute bean : " + resultBean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + resultBean.getHttpStatus());
				
				// 401 shows the no-module toast. 400 and 500 are only logged. Any other failure
				// status shows the generic system alert. The other two failure handlers follow the
				// same mapping.
				if(resultBean.getHttpStatus() == 401){
					Alert.toastLong(getContext(), "등록된 모듈이  없습니다.");
				}
				else if(resultBean.getHttpStatus() == 400){
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				}
				else if(resultBean.getHttpStatus() == 500){
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				}
				else{
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
			}
		});
		client.addHandler(new IHttpHandler(){

			@Override
			public GBean handle(GBean resultBean) {
				JSONObject jsonEntity = (JSONObject)resultBean.get("entity");
				JSONObject jsonModule = JSONUtil.getJSONObject(jsonEntity, "module"); //모듈데이터
				JSONObject jsonProperties = JSONUtil.getJSONObject(jsonModule, "properties");
				JSONObject JsonEntities = JSONUtil.getJSONObject(jsonEntity, "entities");
				// The entities.link flag alone decides whether links are fetched. When it is
				// false, nothing is added to the list and setNodata is not called.
				boolean isLink = JSONUtil.getBoolean(JsonEntities, "link");
			
				LogUtil.d("link : " + isLink);
				if(isLink){
					callApi_getLink();
				}
				
				return null;
			}
			
		});
		GExecutor.getInstance().cancelAndExecute(client);		
	}
	
	private void callApi_getLink() {
		GPClient client = new GPClient(this, 200);
		client.setUri("https://api.example" + "/api/v1/link");
		client.addParameter("_method", "GET");
		
		// Sent as a query parameter alongside _method, so the list is filtered by this module
		// rather than by a path segment.
		client.addParameter("module_id", mModuleID);
		client.addProgress();
		client.setDecoder(new GJSONDecoder(2));
		client.addHandler(new GFailedHandler() {

			@Override
			public void failedExecute(GBean resultBean) {
				LogUtil.d("failedExecute bean : " + resultBean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + resultBean.getHttpStatus());
				
				if(resultBean.getHttpStatus() == 401){
					Alert.toastLong(getContext(), "등록된 모듈이  없습니다.");
				}
				else if(resultBean.getHttpStatus() == 400){
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				}
				else if(resultBean.getHttpStatus() == 500){
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				}
				else{
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
			}
		});
		client.addHandler(new IHttpHandler(){

			@Override
			public GBean handle(GBean resultBean) {
				// The entity is cast to a JSONArray, so this decoder's result must be an array
				// here.
				JSONArray jsonData = (JSONArray)resultBean.get("entity");
				mList.addItems(jsonData);
				// Checks the list's total after the append, so an empty response shows the no-data
				// text only if the list was already empty.
				setNodata(mList.getCountAll() == 0);
				return null;
			}
			
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}
	
	private void callApi_viewLink(final JSONObject json){
		GPClient client = new GPClient(this, 200);
		// The link id is taken from the tapped row's JSON and appended as the last path segment,
		// giving a path like /api/v1/link/12.
		client.setUri("https://api.example" + "/api/v1/link" +"/"+ JSONUtil.getString(json, "id", "", false));
		client.addParameter("_method", "GET");
		client.addParameter("module_id", mModuleID);
		client.addProgress();
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {

			@Override
			public void failedExecute(GBean resultBean) {
				LogUtil.d("failedExecute bean : " + resultBean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + resultBean.getHttpStatus());
				
				if(resultBean.getHttpStatus() == 401){
					Alert.toastLong(getContext(), "등록된 모듈이  없습니다.");
				}
				else if(resultBean.getHttpStatus() == 400){
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				}
				else if(resultBean.getHttpStatus() == 500){
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				}
				else{
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
			}
		});
		client.addHandler(new IHttpHandler(){

			@Override
			public GBean handle(GBean resultBean) {
				// Updates the row JSON in place, treating a missing count as 0, so a row showing
				// 41 views shows 42 after the refresh without reloading the list. It runs before
				// the launch attempt, so the count rises even if no app opens the href.
				JSONUtil.put(json, "view", JSONUtil.getInteger(json, "view", 0) + 1);	
				try{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(JSONUtil.getString(json, "href"))));
				}
				catch(Exception e){
					
				}
				// Redraws rows from the same JSON objects so the new view count appears.
				mList.refresh();
				return null;
			}
			
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}
	

	@Override
	public View makeView(GListView.GListAdapter adapter, int position, View convertView,
			ViewGroup parent) {
		// The convertView passed in is used directly, and all child views are looked up on it.
		View v = convertView;
		final JSONObject json = adapter.getItem(position);

		GImageView imgVideo = (GImageView)v.findViewById(R.id.imgVideo);
		TextView txtTitle = (TextView)v.findViewById(R.id.txtTitle);
		TextView txtTime = (TextView)v.findViewById(R.id.txtTime);
		TextView txtReCount = (TextView)v.findViewById(R.id.txtReCount);
		TextView txtDate = (TextView)v.findViewById(R.id.txtDate);
		
		final String href = JSONUtil.getString(json, "href");
		// Time and date are hidden on every row; only the thumbnail, title and view count are
		// filled.
		txtTime.setVisibility(View.GONE);	//시간
		txtDate.setVisibility(View.GONE);	//날짜
		
		String key = "";
		
		// the video key is the last 11 characters of the link
		key = href.length() >= 11 ? href.substring(href.length()-11, href.length()) : href;
		LogUtil.d("key : " + key);
		
		imgVideo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Builds a thumbnail image URL from the key. An href of 40 characters gives the substring
		// from index 29 to 40, while an href of 5 characters is used whole.
		imgVideo.setImageURL(String.format("http://i1.ytimg.com/vi/%s/default.jpg", key));
		
		txtTitle.setText(JSONUtil.getString(json, "name", ""));		//제목 
		// Shows the row's cached view count, which callApi_viewLink increments locally.
		txtReCount.setText(String.format("조회수 %s", FormatUtil.toPriceFormat(JSONUtil.getInteger(json, "view", 0))));
		
		v.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// An empty or null href makes the tap do nothing, so no view request is sent.
				if(FormatUtil.isNullorEmpty(href)) { return; }				
				callApi_viewLink(json);
			}
		});
		
		return v;
	}

	/**
	 * Toggles between the list and the no-data panel; the message text is set only when switching
	 * to the no-data state.
	 */
	private void setNodata(boolean isNoData) {
		if(isNoData){
			mTxtNoData.setText(LangUtil.getStringFromRes(getContext(), R.string.nodata_media));
			mList.setVisibility(View.GONE);
			mBaseNodata.setVisibility(View.VISIBLE);
		}
		else{
			mList.setVisibility(View.VISIBLE);
			mBaseNodata.setVisibility(View.GONE);
		}
	}
	
	private void callApi_getModuleInfo() {
		// Built without the extra constructor argument and without addProgress, unlike the other
		// three clients.
		GPClient client = new GPClient(this);
			
		client.setUri("https://api.example" + String.format("/api/v1/module" +"/%s", mModuleID));
		client.addParameter("_method", "GET");
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean resultBean) {
			}
		});
		client.addHandler(new GResultHandler() {
			@Override
			public GBean result(GBean bean, Object entity, int status, String reason, JSONObject json) {
				return null;
			}
		});
		
		// Submitted with execute rather than the cancelAndExecute call used by the other requests;
		// both handlers return null without reading the response.
		GExecutor.getInstance().execute(client);
	}
}
