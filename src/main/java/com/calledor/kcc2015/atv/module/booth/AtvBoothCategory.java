/*
 * Lists the distinct "summary" values found in a JSON array passed through the intent, sorted, and
 * returns the tapped value to the calling screen. getBundle parses the array and stops the screen
 * when the extra is null or empty. init registers the row builder in setData before getData fills
 * the list, so every row is bound when items arrive. Tapping a row ends the activity with
 * RESULT_OK and the chosen name in the "category_name" extra. An empty result shows the no-data
 * panel instead of the list.
 */
package com.calledor.kcc2015.atv.module.booth;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.atv.AtvBase;
import com.calledor.kcc2015.util.FormatUtil;
import com.calledor.kcc2015.util.JSONUtil;
import com.calledor.kcc2015.util.LangUtil;
import com.calledor.kcc2015.util.LogUtil;
import com.calledor.kcc2015.view.GListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AtvBoothCategory extends AtvBase {
	private int				mEventID			= 0;
	private int				mModuleID			= 0;
	private JSONObject		mJsonEvent			= null;
	private JSONObject		mJsonBoard			= null;
	private JSONArray		totalJsonArray		= null;
	private GListView		mList				= null;
	private LinearLayout	mBaseNodata			= null;
	private TextView		mTxtNoData			= null;
	String title = "";

	@Override
	protected boolean getBundle() {
		final String		strJson 		= getIntent().getStringExtra("EXTRAS_JSON_STRING");
		// A null or empty extra makes getBundle return false, so totalJsonArray is set whenever
		// getData runs.
		if(FormatUtil.isNullorEmpty(strJson)) return false;
		else {
			totalJsonArray = JSONUtil.createArray(strJson);
			LogUtil.d("totalJsonArray : "+totalJsonArray.toString() );
			LogUtil.d("mEventID : "+mEventID );
			LogUtil.d("mModuleID : "+mModuleID );
			
			
			return true;
		}
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_category_list);
	}

	@Override
	protected void findView() {
		mList			= (GListView)findViewById(R.id.list);
		mBaseNodata		= (LinearLayout)findViewById(R.id.baseNodata);
		mTxtNoData		= (TextView)findViewById(R.id.txtNoData);
	}

	@Override
	protected void init() {
		findViewById(R.id.baseList).setBackgroundColor(Color.WHITE);
		mTxtTopTitle.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		mTxtTopTitle.setText("카테고리");
		setData();
		getData();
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
		mList.setViewMaker(R.layout.row_booth_category, new GListView.IMakeView() {
			@Override
			public View makeView(GListView.GListAdapter adapter, int position, final View convertView, ViewGroup parent) {
				// Each row holds one JSON object with a single "summary" key, built in getData.
				final JSONObject		json			= adapter.getItem(position);
				final TextView			tvCategory			= (TextView)convertView.findViewById(R.id.tvCategory);
				final LinearLayout		baseTitle		= (LinearLayout)convertView.findViewById(R.id.baseTitle);
				
				tvCategory.setText(JSONUtil.getString(json, "summary"));

				// returns the selected category name to the caller
				baseTitle.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String	summary		= JSONUtil.getString(json, "summary");						
						
						// The caller reads "category_name" from this intent in its activity-result
						// callback after finish.
						Intent			intent		= new Intent(v.getContext(), FrgBoothList.class);
						intent.putExtra("category_name", summary);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
				
				return convertView;
			}
		});
	}
	public void getData() {
		ArrayList<String> category	= new ArrayList<String>();
		ArrayList<JSONObject> jsonArray = new ArrayList<JSONObject>();
		for(int i=0; i < totalJsonArray.length(); i++){ 
			try {
				// An element that cannot be read as a JSON object throws JSONException; it is
				// logged and skipped, so the list has fewer entries.
				category.add(JSONUtil.getString((JSONObject) totalJsonArray.get(i), "summary"));
			} catch (JSONException e) {
				Log.i("데이터 에러", e.toString());
			}
			
		}
		
		// distinct category names
		ArrayList<String> newCategory = new ArrayList<String>(new HashSet<String>(category));
		
		
		for (int i = 0; i < newCategory.size(); i++) {
			try {
				String name = newCategory.get(i);
				JSONObject catJson = new JSONObject();
				catJson.put("summary", name);
				jsonArray.add(catJson);
				final String			id		= "summary";
				// Compares with String.compareTo, which is case-sensitive: "Zoo" sorts before
				// "apple", and a missing summary counts as "" and sorts first.
				Collections.sort(jsonArray, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject lhs, JSONObject rhs) {
						String				left	= JSONUtil.getString(lhs, id, "");
						String				right	= JSONUtil.getString(rhs, id, "");
						return left.compareTo(right);
					}
				});
				
				
			} catch (JSONException e) {
				Log.i("데이터 에러", e.toString());
			}
			
			
		}
		// Adds the sorted list in one call, then shows the no-data panel when the list holds zero
		// rows.
		mList.addItems(jsonArray);
		setNodata(mList.getCountAll() == 0);

	}
	/**
	 * Shows either the list or the no-data panel, never both; the notice text is loaded from
	 * resources only when the list is empty.
	 */
	private void setNodata(boolean nodata) {
		if(nodata) {
			mTxtNoData.setText(LangUtil.getStringFromRes(getContext(), R.string.nodata_notice));
			mList.setVisibility(View.GONE);
			mBaseNodata.setVisibility(View.VISIBLE);
		} else {
			mList.setVisibility(View.VISIBLE);
			mBaseNodata.setVisibility(View.GONE);
		}
	}	

}
