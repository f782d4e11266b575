/*
 * Builds a sectioned category picker from the list of category_1/category_2 pairs passed in the
 * intent, and returns the chosen pair to the caller as a result. The pairs are deduplicated and
 * sorted by category_1, two named category_1 groups are moved to the end, and then a header row is
 * inserted before each new category_1. Tapping an entry or pressing back finishes with RESULT_OK;
 * back sends both categories as empty strings.
 */
package com.calledor.kcc2015.atv.module.booth;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.adapter.EntryAdapter;
import com.calledor.kcc2015.adapter.EntryItem;
import com.calledor.kcc2015.adapter.Item;
import com.calledor.kcc2015.adapter.SectionItem;
import com.calledor.kcc2015.atv.AtvBase;
import com.calledor.kcc2015.util.JSONUtil;
import com.calledor.kcc2015.util.LangUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 카테고리  섹션 별 카테고리선택 리스트 
 * */
public class AtvBoothSectionCategory extends AtvBase implements AdapterView.OnItemClickListener{
	
	public EntryAdapter adapter;

	/**
	 * EXTRAS_EVENT_ID 가져오기.
	 */
	private int mEventID = 0;

	/**
	 * EXTRAS_MODULE_ID 가져오기.
	 */
	private int mModuleID = 0;

	private JSONArray totalJsonArray = null;

	// 리스트 관련
	private ListView mList = null;
	
	private LinearLayout mBaseNodata = null;
	private TextView mTxtNoData = null;
	
	
	ArrayList<String> category1_arr = new ArrayList<String>();
	ArrayList<String> category2_arr = new ArrayList<String>();
	ArrayList<HashMap<String,String>> category12_arr = null;
	
	ArrayList<JSONObject>jsonArrayTemp = new ArrayList<JSONObject>();
	ArrayList<JSONObject>jsonArrayTemp2 = new ArrayList<JSONObject>();
	ArrayList<Item> items = new ArrayList<Item>();
	
	String title ="";


	@Override
	protected boolean getBundle() {
		
		// Expects a serialized list of maps keyed category_1 and category_2; the method returns
		// true without checking it.
		category12_arr = (ArrayList<HashMap<String,String>>)getIntent().getSerializableExtra("EXTRAS_JSON_STRING");
		Log.i("getBundle", category12_arr.toString());
		return true;
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_section_category_list);
		
		
	}

	@Override
	protected void findView() {
		mList = (ListView) findViewById(R.id.list);
		mBaseNodata = (LinearLayout)findViewById(R.id.baseNodata);
		mTxtNoData = (TextView)findViewById(R.id.txtNoData);
		
	
		
	}

	@Override
	
	protected void init() {
		findViewById(R.id.baseList).setBackgroundColor(Color.WHITE);
	    
		mTxtTopTitle.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev); //뒤로가기버튼
		mTxtTopTitle.setText("카테고리");
		mList = (ListView)findViewById(R.id.list);
	
		
		// Applies the enter animation; the matching exit animation is applied when finishing.
		overridePendingTransition(R.anim.default_start_enter, R.anim.default_start_exit);
		
		
		// Any exception while building the list is logged and leaves the list with no adapter,
		// since setData runs last.
		try{
		  getData();
		}catch(Exception e){
			final String Tag ="카테고리섹션 init에러";
			Log.e(Tag, e.toString());
		}
	
		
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
	
	@Override
	public void onBackPressed() {
		// Back returns empty category strings rather than cancelling, so the caller receives
		// RESULT_OK either way.
		Intent it = new Intent(getContext(), FrgBoothList.class);
		it.putExtra("category1", "");
		it.putExtra("category2", "");
		setResult(RESULT_OK, it);
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.default_end_enter, R.anim.default_end_exit);
	
		}	
	private void setData() {
		// The adapter reads the shared items list, so that list must be fully built before this
		// runs.
		EntryAdapter adapter = new EntryAdapter(this, items);
		mList.setAdapter(adapter);
		
		mList.setOnItemClickListener(this);
		
		
		
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
       // position indexes items directly because the adapter was built from the same list, header
       // rows included.
       EntryItem item = (EntryItem)items.get(position);
    	Intent it = new Intent(view.getContext(), FrgBoothList.class);
    	it.putExtra("category1", item.category1);
		it.putExtra("category2", item.category2);
		
		 setResult(RESULT_OK, it);
		 finish();
		overridePendingTransition(R.anim.default_end_enter, R.anim.default_end_exit);
	
    	 
        
    }
  
    public  void getData(){
    	 
    	 // HashMap equality compares entries, so identical pairs collapse to one; the set loses
    	 // input order, which the sort then restores by category_1.
    	 ArrayList<HashMap<String,String>> removeDup = new ArrayList<HashMap<String,String>>(new HashSet(category12_arr));
    	
    	 
   
    	 for(int i=0;i<removeDup.size();i++){
    		
    		 try{
    			 HashMap<String,String> dicTemp = new HashMap<String,String>();
    			 dicTemp = removeDup.get(i);
    			 String category_1 = dicTemp.get("category_1");
    			 String category_2 = dicTemp.get("category_2");
    			 
    			 JSONObject OjsonTemp = new JSONObject();
    			 OjsonTemp.put("category_1",category_1);
    			 OjsonTemp.put("category_2", category_2);
    			 jsonArrayTemp.add(OjsonTemp);
    			 
    			 //리스트 정렬 
    			 Collections.sort(jsonArrayTemp , new Comparator<JSONObject>() {
    				  @Override
    				  public int compare(JSONObject a, JSONObject b) {
    				    return  JSONUtil.getString(a, "category_1", "").compareTo(JSONUtil.getString(b, "category_1", ""));
    				  }
    				});
    		 }catch(JSONException e){
    			 Log.i("데이터 에러", e.toString());
    		 }
    	 }
    	 //리스트 정렬 
		 Collections.sort(jsonArrayTemp , new Comparator<JSONObject>() {
			  @Override
			  public int compare(JSONObject a, JSONObject b) {
			    return  JSONUtil.getString(a, "category_1", "").compareTo(JSONUtil.getString(b, "category_1", ""));
			  }
			});
		 
		 // 서울시, 서울관광마케팅 항목을 리스트 끝으로 이동
		 int cntJong = 0;
		 int indexJong =0;
		 // After each scan the index holds the last matching position and the count holds the
		 // group size.
		 for(int i=0;i<jsonArrayTemp.size();i++){
			 if("서울시".equals(JSONUtil.getString(jsonArrayTemp.get(i), "category_1", ""))){
				 cntJong++;
				 indexJong = i;
			 }
		 }
		 
		 int cntJiJung = 0;
		 int indexJiJung  = 0;
		 for(int i=0;i<jsonArrayTemp.size();i++){
			 if("서울관광마케팅".equals(JSONUtil.getString(jsonArrayTemp.get(i), "category_1",""))){
				 cntJiJung++;
				 indexJiJung = i;
			 }
		 }
		 
		 // 정렬되어 항목마다 index 에서 끝나는 cnt 개가 붙어 있다: 묶음째 끝으로 (서울관광마케팅은 서울시보다 앞이라 서울시를 먼저 옮겨도 제자리)
		 if(cntJong>0){
			 // Example: for [A, S, S, C] with the group at positions 1 and 2, the count is 2 and
			 // the index is 2; subList(1, 4) = [S, S, C] rotated by -2 becomes [C, S, S].
			 Collections.rotate(jsonArrayTemp.subList(indexJong-cntJong+1, jsonArrayTemp.size()), -cntJong);
		 }
		 if(cntJiJung>0){
			 Collections.rotate(jsonArrayTemp.subList(indexJiJung-cntJiJung+1, jsonArrayTemp.size()), -cntJiJung);
		 }
		 
		
		 
    	 for(int i=0;i<jsonArrayTemp.size();i++){
    		 JSONObject jsonTemp =jsonArrayTemp.get(i);
    		 String category_1 = JSONUtil.getString(jsonTemp, "category_1", "");
    		 String category_2 = JSONUtil.getString(jsonTemp, "category_2", "");
    		 
    		 // A header is added at the first row and whenever category_1 changes; for example
    		 // (A,x),(A,y),(B,z) gives header A, x, y, header B, z.
    		 if(i != 0) {
	 				if(!category_1.equals(JSONUtil.getString(jsonArrayTemp.get(i-1), "category_1", "")))
	 					items.add(new SectionItem(category_1));
	 			} else {
	 				items.add(new SectionItem(category_1));
	 			}
    		 // EntryItem receives category_2 first, then category_1.
    		 items.add(new EntryItem(category_2, category_1));
    		
    		 
    	 }
    	
    	 
    	 setData();
    }
    
	private void setNodata(boolean isview) {
		if(isview) {
			mTxtNoData.setText(LangUtil.getStringFromRes(getContext(), R.string.nodata_notice));
			mList.setVisibility(View.GONE);
			mBaseNodata.setVisibility(View.VISIBLE);
		} else {
			mList.setVisibility(View.VISIBLE);
			mBaseNodata.setVisibility(View.GONE);
		}
		
	}
		
	
}
