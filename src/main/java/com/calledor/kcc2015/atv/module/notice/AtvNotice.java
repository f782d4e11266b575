/*
 * Shows one level of a module's notice board, with deeper levels reached by opening nested
 * screens. getBundle reads the event, module and board JSON plus an optional parent notice id that
 * defaults to "0". init titles the top bar from the board's "name", installs the row builder, then
 * requests the module's full notice list and its module info. The list handler stores every notice
 * in totalJsonArray and shows only those whose "parent_notice" equals this screen's parent id.
 * Tapping a row that has children opens another instance of this activity one level down;
 * otherwise it opens the notice detail screen.
 */
package com.calledor.kcc2015.atv.module.notice;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import org.json.JSONException;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * 모듈 공지사항 게시판 엑티비티
 */
public class AtvNotice extends AtvBase {

	// 수신
	private int mEventID = 0;
	private int mModuleID = 0;
	private JSONObject mJsonEvent = null;
	private JSONObject mJsonBoard = null;

	/**
	 * Every notice of the module exactly as last returned by the server, without filtering; row
	 * clicks search it for children, so callApi_getNotice must have filled it before any row is
	 * tapped.
	 */
	private JSONArray totalJsonArray = null;
	// 리스트
	private GListView mList = null;
	private LinearLayout mBaseNodata = null;
	private TextView mTxtNoData = null;

	/**
	 * Id of the notice whose children this screen lists, "0" at the top level, compared as a
	 * string with each entry's "parent_notice".
	 */
	private String parent_notice_id = "0";

	String title = "";

	/*
	 * (non-Javadoc)
	 * @see com.calledor.kcc2015.atv.AtvBase#getBundle()
	 */
	@Override
	protected boolean getBundle() {
		String strJson = getIntent().getStringExtra("EXTRAS_JSON_STRING");
		mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
		mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
		mJsonEvent = SPUtil.getInstance().getSelectedEventInfo(getContext());
		// The screen is refused when the board JSON is missing or either id is below 1; a
		// malformed JSON string is only logged and leaves mJsonBoard null.
		if (FormatUtil.isNullorEmpty(strJson)) return false;
		if (!(mEventID >= 1) || !(mModuleID >= 1)) return false;

		// Top-level launches carry no parent id, so null becomes "0"; child screens opened from a
		// row pass the tapped notice's id instead.
		parent_notice_id = getIntent().getStringExtra("parent_notice_id");
		if(parent_notice_id==null){
			parent_notice_id = "0";
		}
		title = getIntent().getStringExtra("title");

		try {
			mJsonBoard = JSONUtil.createObject(strJson);
		} catch (Exception e) {
			Log.e("mJsonBoard createObject 에러",e.toString());
		}

		LogUtil.d("mEventID : " + mEventID);
		LogUtil.d("mModuleID : " + mModuleID);
		LogUtil.d("parent_notice_id : " + parent_notice_id);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.calledor.kcc2015.atv.AtvBase#setView()
	 */
	@Override
	protected void setView() {
		setView(R.layout.atv_list);
	}

	/*
	 * (non-Javadoc)
	 * @see com.calledor.kcc2015.atv.AtvBase#findView()
	 */
	@Override
	protected void findView() {
		mList = (GListView)findViewById(R.id.list);
		mBaseNodata = (LinearLayout)findViewById(R.id.baseNodata);
		mTxtNoData = (TextView)findViewById(R.id.txtNoData);

	}

	/*
	 * (non-Javadoc)
	 * @see com.calledor.kcc2015.atv.AtvBase#init()
	 */
	@Override
	protected void init() {
		// top
		findViewById(R.id.baseList).setBackgroundColor(Color.WHITE);
		mTxtTopTitle.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setVisibility(View.VISIBLE);

		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);

		mTxtTopTitle.setText(JSONUtil.getString(mJsonBoard, "name"));

		// The row builder is installed before the request starts, so the rows added by the
		// response handler are drawn with it.
		setData();
		callApi_getNotice();
		callApi_getModuleInfo();
	}

	/*
	 * (non-Javadoc)
	 * @see com.calledor.kcc2015.atv.AtvBase#configureListener()
	 */
	@Override
	protected void configureListener() {
		// click
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/******************************************************************
	 * define method
	 ******************************************************************/

	/** screen set data **/
	private void setData() {
		// list custom adapter
		mList.setViewMaker(R.layout.row_module_notice, new GListView.IMakeView() {
			@Override
			public View makeView(final GListView.GListAdapter adapter, int position, View convertView, ViewGroup parent) {
				// Each row shows the title and summary with the photo hidden; the ids are read
				// once here and captured by the click listener.
				final JSONObject json = adapter.getItem(position);

				GImageView imgPhoto = (GImageView)convertView.findViewById(R.id.imgPhoto);
				TextView txtTitle1 = (TextView)convertView.findViewById(R.id.txtTitle1);
				TextView txtTitle2 = (TextView)convertView.findViewById(R.id.txtTitle2);
				LinearLayout basetitle = (LinearLayout)convertView.findViewById(R.id.baseTitle);

				txtTitle1.setTextSize(16);
				txtTitle1.setText(JSONUtil.getString(json, "title"));
				txtTitle2.setTextSize(12);
				txtTitle2.setText(JSONUtil.getString(json, "summary"));

				String titlestring = JSONUtil.getString(json, "title");
				imgPhoto.setVisibility(View.GONE);
				final String notice_id = JSONUtil.getString(json,"id");
				final String module_id = JSONUtil.getString(json,"module_id");
				final String parent_notice = JSONUtil.getString(json,"parent_notice");
				basetitle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String title1 = JSONUtil.getString(json, "title");
						Log.i("리스트 클릭 id",notice_id);
						Log.i("리스트 클릭 parent_notice",parent_notice);
						Log.i("리스트 클릭 intent로 받은 parent_notice_id",parent_notice_id);
						JSONArray childJsonArray = new JSONArray();
						// A linear scan over all notices collects those whose parent is this row;
						// for example, tapping id "12" when two entries have parent_notice "12"
						// gives two children and opens a nested list.
						for(int i = 0; i < totalJsonArray.length() ; i++) {
							JSONObject small_json;
							try {
								small_json = (JSONObject) totalJsonArray.get(i);

								String small_parent_notice = JSONUtil.getString(small_json,"parent_notice");
								Log.i("리스트클릭for문안 small_parent_notice",small_parent_notice);
								// 이 행을 부모로 하는 하위 공지를 모은다
								if (notice_id.equals(small_parent_notice)) {
									childJsonArray.put(small_json);
								}
							} catch (JSONException e) {
								Log.i("공지 넘어갈 array 데이터 에러",e.toString());
							}
						}
						if (childJsonArray.length() > 0){
							Log.i("리스트 클릭시 하위 목록이 있는 경우 row의 notice_id ",notice_id);
							// The nested screen receives the same event, module and board JSON, so
							// it fetches the whole notice list again and filters it by the new
							// parent id.
							Intent nintent = new Intent(getApplicationContext(),AtvNotice.class);
							nintent.putExtra("EXTRAS_EVENT_ID", mEventID);
							nintent.putExtra("EXTRAS_MODULE_ID", mModuleID);
							nintent.putExtra("EXTRAS_JSON_STRING", mJsonBoard.toString());
							nintent.putExtra("parent_notice_id",notice_id);
							nintent.putExtra("title",title1);
							startActivity(nintent);
						}else{ // 하위 목록이 없는 경우 , 즉 받은 parent_notice_id와 관련된 목록이 없는 경우.
							// A leaf row hands its own JSON to the detail screen instead of
							// opening another list.
							Intent intent = new Intent(v.getContext(), AtvNoticeDetail.class);
							intent.putExtra("EXTRAS_JSON_STRING", json.toString());
							startActivity(intent);
						}
					}
				});
				return convertView;
			}
		});
	}





	/** api get module info method **/
	private void callApi_getModuleInfo() {
		GPClient c = new GPClient(this);
		// The module id goes into the path, so module 7 gives /api/v1/module/7; neither handler
		// below changes the screen.
		String uri = String.format("/api/v1/module/%s", mModuleID);
		c.setUri("https://api-host.example" + uri);
		c.addParameter("_method", "GET");

		// decoder
		c.setDecoder(new GJSONDecoder(1));

		// http handler
		c.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
			}
		});

		c.addHandler(new GResultHandler() {
			@Override
			public GBean result(GBean bean, Object entity, int status, String reason, JSONObject json) {
				return null;
			}
		});

		// api start
		GExecutor.getInstance().execute(c);

	}
	/** api get list method **/

	private void callApi_getNotice() {
		GPClient c = new GPClient(this, 200);
		String uri = String.format("/api/v1/notice");
		c.setUri("https://api-host.example" + uri);
		c.addParameter("_method", "GET");
		// The whole notice list for the module is requested, and filtering by parent happens on
		// the client in the handler below.
		c.addParameter("module_id", mModuleID);
		c.addProgress();
		// decoder
		c.setDecoder(new GJSONDecoder(2));

		// http handler
		c.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {

				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());

				// Only 401 and unrecognised statuses notify the user with a toast, while 400 and
				// 500 are only logged; for example, a 404 shows the system alert but a 500 leaves
				// the screen silent.
				if(bean.getHttpStatus() == 401){
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_no_data_module));

				}else if(bean.getHttpStatus() == 400){

					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : "+bean.getHttpStatus());

				}else if(bean.getHttpStatus() == 500){

					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : "+bean.getHttpStatus());

				}else{
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
			}
		});

		c.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {

				// The entity is cast straight to JSONArray, so the decoder must have produced an
				// array; the array is kept whole for later row clicks.
				JSONArray array = (JSONArray)bean.get("entity");
				totalJsonArray = array;
				final JSONArray childJsonArray = new JSONArray();
				for(int i = 0; i < totalJsonArray.length() ; i++) {
					JSONObject small_json;
					try{
						small_json = (JSONObject) totalJsonArray.get(i);
						String str = JSONUtil.getString(small_json,"parent_notice");
						String title = JSONUtil.getString(small_json,"title");
						// 현재 부모 공지에 속한 항목만 목록에 담는다
						if(parent_notice_id.equals(str)){
							childJsonArray.put(small_json);
							Log.i("공지 parent id"+str+" 인 데이터",title);
						}
					}catch(JSONException e){
						Log.i("공지 array 데이터 에러",e.toString());
					}
				}
				// update
				mList.addItems(childJsonArray);
				// The empty view is chosen from the list's total count after appending, so it
				// appears when no notice belongs to this parent.
				setNodata(mList.getCountAll() == 0);
				return null;
			}
		});

		// api start
		GExecutor.getInstance().cancelAndExecute(c);
	}

	/**
	 * Swaps between the list and the empty-state panel, and only the empty case sets the message
	 * text.
	 */
	private void setNodata(boolean isNoData) {
		if (isNoData) {
			mTxtNoData.setText(LangUtil.getStringFromRes(getContext(), R.string.nodata_notice));
			mList.setVisibility(View.GONE);
			mBaseNodata.setVisibility(View.VISIBLE);
		} else {
			mList.setVisibility(View.VISIBLE);
			mBaseNodata.setVisibility(View.GONE);
		}
	}
}
