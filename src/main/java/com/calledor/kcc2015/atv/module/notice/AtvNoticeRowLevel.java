/*
 * Lists notices that arrive as a JSON array string in the intent and opens AtvNoticeDetail for a
 * tapped row. getBundle parses the array and reads the event id, module id and title, rejecting
 * the screen when either id is below 1. init installs the row builder and then adds the passed
 * items locally with no network request, switching to a no-data message when the list is empty.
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
import com.calledor.kcc2015.util.JSONUtil;
import com.calledor.kcc2015.util.LangUtil;
import com.calledor.kcc2015.util.LogUtil;
import com.calledor.kcc2015.util.SPUtil;
import com.calledor.kcc2015.view.GListView;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;

/**
 * 공지사항 계층화
 */
public class AtvNoticeRowLevel extends AtvBase {
	
	private int mEventID = 0;
	private int mModuleID = 0;
	
	private JSONObject mJsonEvent = null;
	private JSONObject mJsonBoard = null;
	/**
	 * Parsed from the JSON_ARRAY extra; it stays null if parsing throws.
	 */
	private JSONArray totalJsonArray = null;
	
	private GListView mList = null;
	
	private LinearLayout mBaseNodata = null;
	private TextView mTxtNoData = null;
	String title = "";

	@Override
	protected boolean getBundle() {
		String jsonStr = getIntent().getStringExtra("JSON_ARRAY");
		Log.i("jsonStr", jsonStr);
		
		// A parse failure is only logged; only the id check below decides whether the screen
		// opens.
		try {
			totalJsonArray = JSONUtil.createArray(jsonStr);
		} catch (Exception e) {
			Log.e("getIntent array변환 에러", e.toString());
		}
		mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
		mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
		title = getIntent().getStringExtra("title");
		
		mJsonEvent = SPUtil.getInstance().getSelectedEventInfo(getContext());
		
		// Both ids default to 0, so a missing extra fails this check.
		if(mEventID < 1 || mModuleID < 1) {
			return false;
		}
		LogUtil.d("mEventID : " + mEventID);
		LogUtil.d("mModuleID : " + mModuleID);
		LogUtil.d("mJsonEvent : " + mJsonEvent.toString());
		return true;
	}


	@Override
	protected void setView() {
		setView(R.layout.atv_list);
	}


	@Override
	protected void findView() {
		mList = (GListView) findViewById(R.id.list);
		mBaseNodata = (LinearLayout) findViewById(R.id.baseNodata);
		mTxtNoData = (TextView) findViewById(R.id.txtNoData);
	}

	@Override
	protected void init() {
		
		findViewById(R.id.baseList).setBackgroundColor(Color.WHITE);
		mTxtTopTitle.setVisibility(View.VISIBLE);
		
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		mTxtTopTitle.setText(title);
		// The row builder is installed before callApi_getNotice adds the items.
		setData();
		callApi_getNotice();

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
	
	
	private void setData() {
		
		// Each row shows the item's title at size 16 and its summary at size 12, using the
		// row_module_sponsor layout.
		mList.setViewMaker(R.layout.row_module_sponsor, new GListView.IMakeView() {
			@Override
			public View makeView(GListView.GListAdapter adapter, int position, View convertView, ViewGroup parent) {
				final JSONObject json = adapter.getItem(position);
				
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle1);
				TextView txtSummary = (TextView)convertView.findViewById(R.id.txtTitle2);
				LinearLayout baseRow = (LinearLayout)convertView.findViewById(R.id.baseTitle);
				
				txtTitle.setTextSize(16);
				txtTitle.setText(JSONUtil.getString(json, "title"));

				txtSummary.setTextSize(12);
				txtSummary.setText(JSONUtil.getString(json, "summary"));
				
				// The listener is reset on every bind, so a reused row opens the JSON of its
				// current item, passed as the string that AtvNoticeDetail requires to be
				// non-empty.
				baseRow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(v.getContext(), AtvNoticeDetail.class);
						intent.putExtra("EXTRAS_JSON_STRING", json.toString());
						startActivity(intent);
					}
				});
				
				return convertView;
			}
		});
	}
	
	
	private void callApi_getModuleInfo() {
		GPClient client = new GPClient(this);
		client.setUri("https://service.example" + String.format("/api/v1/module/%s", mModuleID));
		client.addParameter("_method",	"GET");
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
	
	/**
	 * Despite the name, nothing is fetched here; the array from the intent is added to the list,
	 * and a total count of 0 shows the no-data view.
	 */
	private void callApi_getNotice() {
		mList.addItems(totalJsonArray);
		setNodata(mList.getCountAll() == 0);
	}
	
	
	/**
	 * The two views swap visibility: true hides the list and shows the localized no-notice text,
	 * while false shows the list and hides the message.
	 */
	private void setNodata(boolean isNoData) {
		if(isNoData) {
			mTxtNoData.setText(LangUtil.getStringFromRes(getContext(), R.string.nodata_notice));
			mList.setVisibility(View.GONE);
			mBaseNodata.setVisibility(View.VISIBLE);
		} else {
			mList.setVisibility(View.VISIBLE);
			mBaseNodata.setVisibility(View.GONE);
		}
	}
	
	
}
