/*
 * Shows a schedule module as swipeable pages, one page per day of the selected event. getBundle
 * reads the module JSON, the event and module ids, and the position to return to from the intent.
 * init then builds the day pages from the event's begin_at and end_at and starts a schedule
 * request whose decoder saves the returned array through DBHelper. When that request succeeds
 * setData rebuilds the pages, and every failure path closes the screen. Each day page is an
 * FrgSchedule for that date, filtered by the parent schedule id passed in.
 */
package com.calledor.kcc2015.atv.module.schedule;

import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.adapter.MyFragmentPagerAdapter;
import com.calledor.kcc2015.atv.AtvFragmentBase;
import com.calledor.kcc2015.common.InterfaceSet;
import com.calledor.kcc2015.net.http.GFailedHandler;
import com.calledor.kcc2015.net.http.GJSONDecoder;
import com.calledor.kcc2015.net.http.GPClient;
import com.calledor.kcc2015.net.http.GResultHandler;
import com.calledor.kcc2015.util.Alert;
import com.calledor.kcc2015.util.DBHelper;
import com.calledor.kcc2015.util.FormatUtil;
import com.calledor.kcc2015.util.JSONUtil;
import com.calledor.kcc2015.util.LangUtil;
import com.calledor.kcc2015.util.LogUtil;
import com.calledor.kcc2015.util.SPUtil;
import com.calledor.kcc2015.view.SlideTabView;

import java.util.Calendar;

import org.apache.commons.httpclient.Cookie;
import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.codec.IHttpDecoder;
import ra.genius.net.http.handler.IHttpHandler;

public class AtvScheduleSub extends AtvFragmentBase {

	/**
	 * Swapped by setNodata so that only one of the data and no-data areas is visible.
	 */
	private View mBaseData = null;
	private View mBaseNodata = null;
	private SlideTabView mTab = null;
	private ViewPager mPager = null;
	private MyFragmentPagerAdapter mAdapter = null;
	
	/**
	 * getBundle accepts the intent only when both ids are at least 1. The event id goes to every
	 * FrgSchedule and to DBHelper, and the module id goes to every FrgSchedule and both requests.
	 */
	private int mEventID = 0;
	private int mModuleID = 0;
	/**
	 * Selected event read from SPUtil; its begin_at and end_at set the first and last day pages.
	 */
	private JSONObject mEventInfo = null;
	/**
	 * Module JSON from the intent; only its name is read here, as the title.
	 */
	private JSONObject mJsonSchedule = null;
	
	private DBHelper mDbHelper = null;
	
	/**
	 * Empty for the top level; otherwise the id of the schedule whose children every day page
	 * lists.
	 */
	String parent_schedule = "";
	//갔다오면 있던 자리에 가기 위해 
	int prev_page_position = 0;
	String prev_page_date = "";
	
	   @Override
	   protected boolean getBundle() {		  
		   
		   
		   String s = getIntent().getStringExtra("EXTRAS_JSON_STRING");
		   mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
		   mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
		   parent_schedule = getIntent().getStringExtra("parent_schedule");
		   if(FormatUtil.isNullorEmpty(parent_schedule)){
					parent_schedule = "";
		   }
		   Log.i("부모스케쥴 아이디가 넘어올때",parent_schedule);
		   
		   //갔다가 돌아와서 있던페이지 찾아가기위해
		   prev_page_position = getIntent().getIntExtra("prev_page_position", 0);
		   prev_page_date = getIntent().getStringExtra("prev_page_date");
		   if( FormatUtil.isNullorEmpty(prev_page_date) ){
				prev_page_date = "";
		   }
		   
		   // A missing module JSON makes getBundle report failure. The ids default to 0 when
		   // absent, so a missing id fails the check below.
		   if( FormatUtil.isNullorEmpty(s) )
			   return false;
			   
		   if( mEventID >= 1 && mModuleID >= 1 ){
			   mJsonSchedule = JSONUtil.createObject(s);
			   mEventInfo = SPUtil.getInstance().getSelectedEventInfo(this);
			   
			   LogUtil.d("mEventID : " + mEventID);
			   LogUtil.d("mModuleID : " + mModuleID);
			   LogUtil.json("mEventInfo", mEventInfo);
			   LogUtil.d("getBundle  mJsonSchedule : " + mJsonSchedule);
			   
			   return true;
		   }
		   else{
			   return false;
		   }
	   }
	
	@Override
	protected void setView() {
		setView(R.layout.atv_tab_slide);
	}

	@Override
	protected void findView() {
		
		mBaseData = findViewById(R.id.baseData);
		mBaseNodata = findViewById(R.id.baseNodata);
		mTab = (SlideTabView) findViewById(R.id.slideTab);
		mPager = (ViewPager) findViewById(R.id.pager);
		
		// The tab strip is hidden, yet setData still fills it and the listeners keep its selection
		// in step with the pager.
		mTab.setVisibility(View.GONE);
		
	}

	@Override
	protected void init() {
		
		// Top
      mTxtTopTitle.setVisibility(View.VISIBLE);
      mTxtTopTitle.setText(JSONUtil.getString(mJsonSchedule, "name", ""));
      mBtnTopLeftImg.setVisibility(View.VISIBLE);
      mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
      
      // Created before the schedule request starts, because that request's decoder writes through
      // mDbHelper.
      mDbHelper = new DBHelper(this);
      
      // The adapter must exist before setData, which clears and refills it. setData draws the day
      // pages now and runs again when the schedule request succeeds.
      mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
      setData();
      
      // 일정 정보 가져오기
      callApi_getScheduleInfo();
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
		
		// 탭 선택시 페이저 & 탭 타이틀 변경
		mTab.setOnClickJsonListener( new InterfaceSet.OnClickJsonListener() {
			@Override
			public void onClick(View v, int position, JSONObject json) {
				mTab.setTabOn(position);
				mPager.setCurrentItem(position);
			}
		});

		// 페이지 변경시 탭 타이틀 변경
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mTab.setTabOn(position);
			}
			
			@Override public void onPageScrollStateChanged(int state) {}
			@Override public void onPageScrolled(int arg0, float arg1, int arg2) {}
		});
	}
	
	/**
	 * Clearing first stops the second call, made after the request succeeds, from appending a
	 * duplicate set of tabs and pages.
	 */
	private void setData(){
		
		mTab.clearTab();
		mAdapter.clear();
		
		String currDate = FormatUtil.getCurrentDate();
		String startDate = JSONUtil.getString(mEventInfo, "begin_at", "", false);
		String endDate = JSONUtil.getString(mEventInfo, "end_at", "", false);
		LogUtil.e(startDate + "//" + endDate);
		// 이벤트 기간정보가 없으면 노데이터 처리
		if ( FormatUtil.isNullorEmpty(startDate) || 
				FormatUtil.isNullorEmpty(endDate) ) {
			setNodata(true);
			return;
		}
		
		// Both ends are parsed with the day-only pattern, and calStart is stepped toward calEnd
		// one day at a time.
		Calendar calStart = FormatUtil.FormatStringGetCalendar(startDate, "yyyy-MM-dd");
		Calendar calEnd = FormatUtil.FormatStringGetCalendar(endDate, "yyyy-MM-dd");
		
		LogUtil.i(calStart.getMaximum(Calendar.DAY_OF_YEAR));
		LogUtil.i(calEnd.getMaximum(Calendar.DAY_OF_YEAR));

		LogUtil.i(calStart.get(Calendar.DAY_OF_YEAR)+ "//" +calEnd.get(Calendar.DAY_OF_YEAR));
		LogUtil.i(calEnd.compareTo(calStart));

		// i is the page index. positionNum is the index of today's page and stays 0 when today is
		// outside the event.
		int i = 0;
		int positionNum = 0;
		do{
			
			// The first pass adds nothing, so the start day gets a page; later passes add one day.
			// For an end two days after the start, pages are made for start, start+1 and start+2.
			// After the third pass calStart equals calEnd and the loop stops. An end before the
			// start still yields one page, because the check runs after the body.
			calStart.add(Calendar.DAY_OF_MONTH, i == 0 ? 0 : 1);	// 시작날짜 +1
			String date = FormatUtil.FormatCalendarGetString(calStart, "yyyy-MM-dd");
			
			// 탭 타이틀 생성 (ex: 06.27 수)
			StringBuilder builder = new StringBuilder();
			builder.append(FormatUtil.FormatCalendarGetString(calStart, "MM.dd")).append("\n");
			builder.append(FormatUtil.FormatCalendarGetDayOfWeek(calStart));
			
			// 탭생성
			mTab.addTab(new JSONObject(), builder.toString() );
			
			// 탭마다 모듈 페이저 생성, 오늘이면 위치 가져옴
			mAdapter.addItem(new FrgSchedule(date, mEventID, mModuleID
					, parent_schedule ,i));
				
				// Today is matched by text equality between currDate and the page's formatted
				// date.
				if(currDate.equals(date)){
					positionNum = i;
				}
				i++;
			}while(calEnd.compareTo(calStart) > 0 );
			
			//갔다가 돌아온 페이지 찾아가게
			if(prev_page_position > 0){
				// A stored return position above 0 wins over today; a position of 0 falls to the
				// today branch. setAdapter must come before setCurrentItem, because the pager has
				// no pages to select until then.
				mTab.setTabOn(prev_page_position);
				mPager.setAdapter(mAdapter);
				mPager.setCurrentItem(prev_page_position);
			}else{
				// 오늘탭으로 초기화
				mTab.setTabOn(positionNum);
				
				mPager.setAdapter(mAdapter);
				
				// 오늘 날짜 탭으로 이동
				mPager.setCurrentItem(positionNum);
			}
	}

   // 모듈 정보 가져오기
  private void callApi_getModuleInfo() {
     GPClient net = new GPClient(this);
     net.setUri("https://quickguide.example" + String.format("/api/v1/module/%s", mModuleID));
     net.addParameter("_method", "GET");
  net.setDecoder(new GJSONDecoder(1));
     net.addHandler(new GFailedHandler() {
        public void failedExecute(GBean o) {
        }
     });
     net.addHandler(new GResultHandler() {
        @Override
        public GBean result(GBean bean, Object entity, int status,
              String reason, JSONObject json) {
           return null;
        }
     });

     GExecutor.getInstance().execute(net);
  }
	
	// 일정 정보 가져오기
	private void callApi_getScheduleInfo() {
		
		// Asks for this module's schedules. The decoder below turns the body into a JSONArray,
		// saves it for mEventID, and puts addSchedule's return value in returnCode.
		GPClient net = new GPClient(this, 200);
		
		net.setUri("https://quickguide.example/api/v1/schedule");
		net.addParameter("_method", "GET");
		net.addParameter("module_id", mModuleID);
		net.addProgress();
		
		net.setDecoder(new IHttpDecoder() {
			@Override
			public GBean decode(String sResponse, Cookie[] cookies) {

				LogUtil.d("GHTTP file 원본", sResponse);

				GBean resultBean = new GBean();
				resultBean.put("responseText", sResponse);

				// An empty body yields a bean holding only the raw text and the cookies, with no
				// entity or returnCode.
				if (FormatUtil.isNullorEmpty(sResponse)) {
					resultBean.put("cookies", cookies);
					
					return resultBean;
				}

				try {
					JSONArray json = new JSONArray(sResponse);
					
					if(json != null ){
						LogUtil.i("GHTTP file 가공", json.toString());
					}
					int iResult = mDbHelper.addSchedule(mEventID,json, true);

					resultBean.put("returnCode", iResult);
					resultBean.put("returnMessage", "");
					resultBean.put("entity", json);

				} catch (Exception e) {
					// A body that is not a JSON array, or an exception from addSchedule, is stored
					// on the bean instead of being thrown.
					resultBean.putException(e);
				}

				return resultBean;
			}
		});
		
		// Every failure closes the screen. 401 shows the no-data-module toast, 400 and 500 are
		// only logged, and any other status shows the generic system toast.
		net.addHandler(new GFailedHandler() {
			public void failedExecute(GBean o) {
				LogUtil.d("failedExecute bean : " + o.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + o.getHttpStatus());
				
				if(o.getHttpStatus() == 401){
					Alert.toastLong(getContext(),
					LangUtil.getStringFromRes(getContext(), R.string.alert_no_data_module));
				}else if(o.getHttpStatus() == 400){

					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				}else if(o.getHttpStatus() == 500){

					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				}else{
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
				finish();
			}
		});
		net.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean resultBean) {
				
				// On success the day pages are rebuilt; the result bean itself is not read here.
				setData();
				
				return null;
			}
		});

		GExecutor.getInstance().cancelAndExecute(net);
	}
	
	// 노데이터 변경
    private void setNodata(boolean isNodata) {

       // Only the true branch sets the message text; false just swaps the visibility back.
       if (isNodata) {
          TextView txtNoData = (TextView) findViewById(R.id.txtNoData);
          txtNoData.setText(LangUtil.getStringFromRes(getContext(), R.string.nodata_schedule1));
          
          mBaseData.setVisibility(View.GONE);
          mBaseNodata.setVisibility(View.VISIBLE);
       } else {
          mBaseData.setVisibility(View.VISIBLE);
          mBaseNodata.setVisibility(View.GONE);
       }
    }
}
