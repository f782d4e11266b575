/*
 * Shows the schedule rows for one date and one parent schedule as a list page. Each constructor
 * stores its values in fields and in the arguments Bundle, and onCreate reloads the fields from
 * those arguments, so a fragment the framework rebuilds sees the same values. onCreateView calls
 * setData, which binds each row and fills the list from getSchedule: the rows of mainArray that
 * match the parent id and date, sorted by start and then end. Tapping an enabled row opens either
 * a nested AtvSchedule for its child rows or AtvScheduleDetail, and an OK result from the detail
 * screen refreshes the list.
 */
package com.calledor.kcc2015.atv.module.schedule;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.util.JSONUtil;
import com.calledor.kcc2015.util.LangUtil;
import com.calledor.kcc2015.util.LogUtil;
import com.calledor.kcc2015.view.GListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 일정 정보 표시 프레그먼트
@SuppressLint("ValidFragment")
public class FrgSchedule extends Fragment {

   private GListView mList = null;
   private LinearLayout mBaseNodata = null;
   private TextView mTxtNoData = null;
   
   /**
    * Layout inflated in onCreateView; every constructor that takes arguments sets it to atv_list.
    */
   private int mFragmentResId = 0;
   private String mDate = "";
   private int mModuleID = 0;
   private int mEventID = 0;
   private String mModulename = "";
   /**
    * "" selects top-level rows, whose parent_schedule is "0"; any other value selects that
    * schedule's children.
    */
   String mParentSchedule = "";
   /**
    * Sent as prev_page_position when a row opens a nested AtvSchedule, so that screen knows which
    * page to return to.
    */
   int mTabPosition = 0;
   
   /**
    * Full schedule array filtered by getSchedule. Only the seven-argument constructor sets it, and
    * onCreate rebuilds it from the stored text.
    */
   private JSONArray mainArray = null;
   
   /**
    * Taken from the static AtvSchedule.atvsch when this object is constructed. Its my_sch_list
    * feeds row highlighting, and its user_sch_id is passed on each click.
    */
   AtvSchedule myActivity = AtvSchedule.atvsch;
   /**
    * Ids of the user's own schedules. Each setData replaces it from myActivity, and it is kept
    * unchanged if that read throws.
    */
   ArrayList<Integer> mylist = new ArrayList<Integer>();
   
   /**
    * Used by the framework when it re-creates the fragment; onCreate then fills the fields from
    * the restored arguments.
    */
   public FrgSchedule() {
   }
   
   @SuppressLint("ValidFragment")
   public FrgSchedule(String _date, int _EventID, int _moduleID ) {
	  mFragmentResId = R.layout.atv_list;
      mEventID = _EventID;
      mModuleID = _moduleID;
      mDate = _date;  
      keepArguments();
   }
   
   public FrgSchedule(String _date, int _EventID, int _moduleID, String _parentSchedule, int tabPosition) {
	  mFragmentResId = R.layout.atv_list;
      mEventID = _EventID;
      mModuleID = _moduleID;
      mDate = _date;
      mParentSchedule = _parentSchedule;
      mTabPosition = tabPosition;
      keepArguments();
   }
   
   public FrgSchedule(String _date, int _EventID, int _moduleID ,String _parentSchedule,int tabPosition, String modulename) {
	  mFragmentResId = R.layout.atv_list;
      mEventID = _EventID;
      mModuleID = _moduleID;
      mDate = _date;
      mParentSchedule = _parentSchedule;
      mTabPosition = tabPosition;
      mModulename = modulename;
      keepArguments();
   }
   public FrgSchedule(String _date, int _EventID, int _moduleID ,String _parentSchedule,int tabPosition, String modulename,JSONArray jsonarray) {
		  mFragmentResId = R.layout.atv_list;
	      mEventID = _EventID;
	      mModuleID = _moduleID;
	      mDate = _date;
	      mParentSchedule = _parentSchedule;
	      mTabPosition = tabPosition;
	      mModulename = modulename;
	      mainArray = jsonarray;
	      keepArguments();
	   }
   
   // 시스템이 조각을 다시 만들 때(회전, 프로세스 복원) 쓰도록 받은 값을 인자 Bundle 에 둔다
   private void keepArguments() {
      Bundle args = new Bundle();
      args.putInt("resId", mFragmentResId);
      args.putString("date", mDate);
      args.putInt("eventID", mEventID);
      args.putInt("moduleID", mModuleID);
      args.putString("parentSchedule", mParentSchedule);
      args.putInt("tabPosition", mTabPosition);
      args.putString("modulename", mModulename);
      // mainArray is stored as JSON text, or null when absent, because a Bundle cannot hold a
      // JSONArray directly.
      args.putString("mainArray", mainArray == null ? null : mainArray.toString());
      setArguments(args);
   }
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Overwrites the fields set by the constructor. On first creation the arguments hold the
      // same values; after re-creation they are the only source.
      Bundle args = getArguments();
      mFragmentResId = args.getInt("resId");
      mDate = args.getString("date");
      mEventID = args.getInt("eventID");
      mModuleID = args.getInt("moduleID");
      mParentSchedule = args.getString("parentSchedule");
      mTabPosition = args.getInt("tabPosition");
      mModulename = args.getString("modulename");
      mainArray = JSONUtil.createArray(args.getString("mainArray"));
   }
   
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
         Bundle savedInstanceState) {

      // Inflated without a parent. setData(true, false) scrolls to the top and takes highlighting
      // from mylist.
      View view = inflater.inflate(mFragmentResId, null);
      mList = (GListView) view.findViewById(R.id.list);
      mBaseNodata = (LinearLayout) view.findViewById(R.id.baseNodata);
      mTxtNoData = (TextView) view.findViewById(R.id.txtNoData);

      setData(true, false);
      return view;
   }
   
   /**
    * isTop scrolls to the first row after refilling. isDetailAfter takes each row's highlight from
    * its is_my_schedule field instead of mylist.
    */
   public void setData(boolean isTop, boolean isDetailAfter) {
	   //마이 스케줄 id 리스트 들고오 
	try{
		// Any exception here, such as a null myActivity, is swallowed and the previous mylist is
		// kept.
		mylist = myActivity.my_sch_list;
	}catch(Exception e){}
      // Old rows are cleared before the view maker and items are set again, so repeated calls do
      // not stack rows.
      mList.removeAll();
      mList.setViewMaker(R.layout.row_module_schedule, new GListView.IMakeView() {
         @Override
         public View makeView(GListView.GListAdapter adapter, int position,
               View convertView, ViewGroup parent) {

            // The previous row is needed to decide whether this row repeats the same time range.
            JSONObject jsonBefore = null;
            if (position != 0)
            {
              jsonBefore = adapter.getItem(position - 1);
            }
            final JSONObject json = adapter.getItem(position);

            // UI Down
            TextView txtDate = (TextView) convertView
                  .findViewById(R.id.txtDate);
            final View baseRow = convertView.findViewById(R.id.baseRow);
            TextView txtEvernt = (TextView) convertView
                  .findViewById(R.id.txtEvent);
            TextView txtDatePlace = (TextView) convertView
                  .findViewById(R.id.txtDatePlace);
            ImageView imgCheck = (ImageView) convertView
                  .findViewById(R.id.imgCheck);

            txtDate.setText(JSONUtil.getString(json, "begin_at", "") + " ~ " + JSONUtil.getString(json, "end_at", ""));
            txtEvernt.setText(JSONUtil.getString(json, "name", ""));
            txtDatePlace.setText(JSONUtil.getString(json, "location", ""));
            
            if(
            	JSONUtil.getString(json, "enabled", "0")
            	.equals("1")
            ){
            	imgCheck.setVisibility(View.VISIBLE);
                
            }else{
            	imgCheck.setVisibility(View.GONE);
                
            }

            String before_begin_at = "",before_end_at = "";
            String after_begin_at = "",after_end_at = "";
            if (jsonBefore != null) {  
            	before_begin_at = JSONUtil.getString(jsonBefore, "begin_at", "");
            	before_end_at = JSONUtil.getString(jsonBefore, "end_at", "");
            }
            if (json != null) {
            	after_begin_at = JSONUtil.getString(json, "begin_at", "");
            	after_end_at = JSONUtil.getString(json, "end_at", "");
            }
            
            // The range is hidden when it equals the previous row's, so a run of rows with the
            // same begin_at and end_at shows it once, on the first row. For the first row
            // jsonBefore is null and the left side is " ~ ", so that row hides its range only if
            // its own begin_at and end_at are both empty.
            if ( (before_begin_at + " ~ " + before_end_at).equals((after_begin_at + " ~ " + after_end_at)) ) {
               txtDate.setVisibility(View.GONE);
            } 
            else {
               txtDate.setVisibility(View.VISIBLE);
            }

            final String schedule_id = JSONUtil.getString(json, "id", "0");
            String parent_schedule = JSONUtil.getString(json, "parent_schedule", "0");
            // A non-numeric id makes parseInt throw here.
            final int scheduleNum = Integer.parseInt(schedule_id);
            // Any children switch the icon to the more-arrow and make the click open a nested
            // schedule list instead of the detail screen.
            final  int childScheduleCnt = JSONUtil.getJSONArray(json, "child_schedule").length();
            // 하위 일정이 있으면 더보기 아이콘
            if(childScheduleCnt>0){
            	imgCheck.setImageResource(R.drawable.s_row_list_more);
            }
            else{
            	imgCheck.setImageResource(R.drawable.s_ic_schedule_check);
            }
            if(isDetailAfter){ //디테일갔다 돌아왔시뜸 
            	if(JSONUtil.getInteger(json, "is_my_schedule", 0) == 1){
                	baseRow.setBackgroundResource(R.drawable.bg_schedule_over);
                }else{
                	baseRow.setBackgroundResource(R.drawable.bg_event_list);
                }
                baseRow.setSelected(JSONUtil.getInteger(json, "is_my_schedule", 0) == 1);
            }else{
	            // Each mylist entry is checked in turn; the row is reset to plain until a match
	            // highlights it and ends the loop. The row therefore ends highlighted only if its
	            // id is in mylist. With an empty mylist neither background is set.
	            if(mylist.size()>0){
	            	for(int i=0;i<mylist.size();i++){
		               	if(scheduleNum==mylist.get(i)){
		               		baseRow.setBackgroundResource(R.drawable.bg_schedule_over);
		               		baseRow.setSelected(true);
		               		break;
		               	
		                }else{
		                	baseRow.setBackgroundResource(R.drawable.bg_event_list);
		                	baseRow.setSelected(false);
	            		}
	            	}
	            }
            }
            
            baseRow.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
            	  if(mParentSchedule ==null){
            		  mParentSchedule ="";
            	  }
            	  JSONArray child_schedule =JSONUtil.getJSONArray(json, "child_schedule");
            	  LogUtil.e("child array:"+child_schedule.length() + ":"+child_schedule.toString());
            	  // Only enabled rows respond to a tap, matching the rows that show imgCheck.
            	  if(JSONUtil.getString(json, "enabled", "0").equals("1")){
	            	  // A top-level row with children opens another AtvSchedule for those children
	            	  // and passes this page's tab position and date. Every other enabled row
	            	  // opens the detail screen with request code 4452.
	            	  if(parent_schedule.equals("0")){
		                  if(childScheduleCnt>0){
		                	 Intent i = new Intent(v.getContext(), AtvSchedule.class);
		                	
		                	 i.putExtra("EXTRAS_EVENT_ID", mEventID);
			                 i.putExtra("EXTRAS_MODULE_ID", mModuleID);
			                 i.putExtra("EXTRAS_JSON_STRING", json.toString());
		                	 i.putExtra("parent_schedule",schedule_id);
		                	 i.putExtra("prev_page_position",mTabPosition);
		                	 i.putExtra("prev_page_date",mDate);
		                	 i.putExtra("user_sch_id",myActivity.user_sch_id);
		                	 i.putExtra("EXTRAS_MODULE_IDname", mModulename);
		                	 i.putExtra("EXTRAS_DATA", child_schedule.toString());
		                     startActivity(i);
		                  }
		                  else{
		                	 Intent i = new Intent(v.getContext(), AtvScheduleDetail.class);
		                     i.putExtra("EXTRAS_JSON_STRING", json.toString());
		                     i.putExtra("EXTRAS_EVENT_ID", mEventID);
		                     i.putExtra("EXTRAS_MODULE_ID", mModuleID);
		                     i.putExtra("EXTRAS_MODULE_IDname", mModulename);
		                     i.putExtra("user_sch_id", myActivity.user_sch_id);
	
		                     startActivityForResult(i, 4452);
		                  }
		                  
	            	  }else{
	            		  Intent i = new Intent(v.getContext(), AtvScheduleDetail.class);
	                      i.putExtra("EXTRAS_JSON_STRING", json.toString());
	                      i.putExtra("EXTRAS_EVENT_ID", mEventID);
	                      i.putExtra("EXTRAS_MODULE_ID", mModuleID);
	                      i.putExtra("EXTRAS_MODULE_IDname", mModulename);
	                      i.putExtra("user_sch_id", myActivity.user_sch_id);

	                      startActivityForResult(i, 4452);
	            		  
	            	  }
            	  }
            	  
               }
            });

   
            return convertView;
         }
      });

      // An empty parent id means top-level rows, which are stored with parent_schedule "0".
      if(mParentSchedule.equals("")){
    	  mList.addItems(getSchedule("0",mDate));
      }else{
    	  mList.addItems(getSchedule(mParentSchedule,mDate));
      }
    
    	// Only isTop resets the scroll, so after a detail return the list stays where it was.
    	if(isTop)
    		mList.setSelection(0);

      setNodata();
   }
   
   // 노데이터 변경
   public void setNodata() {
      // 노데이터 처리
      if ( mList.getCountAll() == 0 ) {
         // Reached when getSchedule matched no rows for this date and parent.
         mTxtNoData.setText(LangUtil.getStringFromRes(getActivity(), R.string.nodata_schedule2));
         mList.setVisibility(View.GONE);
         mBaseNodata.setVisibility(View.VISIBLE);
   
      }
      else {
         mList.setVisibility(View.VISIBLE);
         mBaseNodata.setVisibility(View.GONE);
      }

   }
   
   @Override
   public void onActivityResult(int reqCode, int resultCode, Intent data) {
      // Only an OK result for request 4452 reloads the user's schedules through the activity. The
      // list is then rebound with isDetailAfter set, keeping the scroll position.
      if (reqCode == 4452) 
      {
         if (resultCode == getActivity().RESULT_OK )
         {
        	 myActivity.callApi_getUserScheduleInfo();
             setData(false,true);
         }
      }
   }

   
   /**
    * Keeps the rows whose parent_schedule and date text equal psid and date exactly. A null
    * mainArray gives an empty result, and a JSONException stops the scan but keeps the rows
    * already found.
    */
   public JSONArray getSchedule(String psid, String date) {
	    List<JSONObject> jsonAry = new ArrayList<JSONObject>();
	    
	   try{
	        for(int i=0; mainArray != null && i<mainArray.length(); i++){
	
	             JSONObject json = mainArray.getJSONObject(i);
	             String ps = JSONUtil.getString(json, "parent_schedule");
	             String d = JSONUtil.getString(json, "date");
	             if(ps.equals(psid) && d.equals(date)){
	            	 jsonAry.add(json);
	             }
	        }
	   }catch(JSONException e){
	    	   e.printStackTrace();
	   }
	    
	   	// Collections.sort is stable, so two passes give start order with end order breaking ties.
	   	// Rows (b1,e2), (b1,e1), (b0,e3) become (b1,e1), (b1,e2), (b0,e3) after the end_at pass,
	   	// then (b0,e3), (b1,e1), (b1,e2) after the begin_at pass. Values compare as plain strings.
	   	Collections.sort(jsonAry, new Comparator<JSONObject>(){
	    
	        public int compare(JSONObject a, JSONObject b) {
	            String valA = new String();
	            String valB = new String();
	            
	            try {
	                valA = JSONUtil.getString(a, "end_at","");
	                valB = JSONUtil.getString(b, "end_at","");
	            } 
	            catch (Exception e) {
	            }
	        
	            return valA.compareTo(valB);
	        }
	    });
    Collections.sort(jsonAry, new Comparator<JSONObject>(){
            public int compare(JSONObject a, JSONObject b) {
                String valA = new String();
                String valB = new String();
                
                try {
                    valA = JSONUtil.getString(a, "begin_at","");
                    valB = JSONUtil.getString(b, "begin_at","");
                } 
                catch (Exception e) {
                }
            
                return valA.compareTo(valB);
            }
        });
	   // Copied back into a JSONArray, the type GListView.addItems receives in setData.
	   JSONArray sortedJsonArray = new JSONArray();

	   for (int i = 0; i < jsonAry.size(); i++) {
	       sortedJsonArray.put(jsonAry.get(i));
	   }
	   
	   return sortedJsonArray;
   }
}
