/*
 * Shows one event module's schedule as swipeable pages, one per event day, with a tab strip kept
 * in step with a ViewPager. getBundle reads the intent extras, and init starts a chain of
 * requests. The chain fetches module info (event dates, event id, up to three file names), then
 * optionally the user's own schedule ids, then the full schedule list, which is regrouped so that
 * sub-schedules sit under their parents. setData then builds a FrgSchedule per day from begin_at
 * to end_at and chooses the opening page. The right top button opens AtvImageView with the
 * collected file names.
 */
package com.calledor.kcc2015.atv.module.schedule;

import android.content.Intent;
import android.support.v4.view.ViewPager;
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

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.httpclient.Cookie;
import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.codec.IHttpDecoder;
import ra.genius.net.http.handler.IHttpHandler;

public class AtvSchedule extends AtvFragmentBase
{
	/**
	 * Holds the most recently created instance; it is assigned in setView.
	 */
	public static AtvSchedule atvsch;
	private View mBaseData = null;
	private View mBaseNodata = null;
	private SlideTabView mTab = null;
	private ViewPager mPager = null;
	private MyFragmentPagerAdapter mAdapter = null;
	private int mEventID = 0;
	private int mModuleID = 0;
	
	private String mfile_1 = null;
	private String mfile_2 = null;
	private String mfile_3 = null;
	
	private String link_url = null;
	
	
	private  JSONObject mEventInfo = null;
	private  JSONObject mPdf = null;
	private JSONObject mJsonSchedule = null;
	private DBHelper mDbHelper = null;
	/**
	 * Top-level schedules (parent_schedule 0), each carrying a child_schedule array; filled by the
	 * decoder in callApi_getScheduleInfo.
	 */
	private JSONArray mainJsonData = null;
	/**
	 * Schedules handed in through EXTRAS_DATA; when non-empty, setData uses them instead of
	 * mainJsonData and the user-schedule path skips the full schedule request.
	 */
	private JSONArray childData = null;
	private String modulename = "";
	/**
	 * When parent_schedule is non-empty, setData adds a page only for the day equal to
	 * prev_page_date.
	 */
	String prev_page_date = "";
	String parent_schedule = "";
	int prev_page_position = 0;
	/**
	 * A nonzero value routes loading through callApi_getUserScheduleInfo before rendering.
	 */
	int user_sch_id = 0;
	@Override
	protected boolean getBundle()
	{
		// The raw extra is parsed into mPdf before validation, so mPdf is set even when this
		// returns false.
		String stringExtra = getIntent().getStringExtra("EXTRAS_JSON_STRING");
		mPdf = JSONUtil.createObject(stringExtra);
		mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
		mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
		user_sch_id = getIntent().getIntExtra("user_sch_id", 0);
		LogUtil.i("user_sch_id: "+user_sch_id);
		childData = JSONUtil.createArray(getIntent().getStringExtra("EXTRAS_DATA"));
		// Defaulting to an empty array lets later length() checks run without a null test.
		if(childData==null) childData = new JSONArray();
		LogUtil.e("childData:"+childData.length()+":"+childData);

		parent_schedule = getIntent().getStringExtra("parent_schedule");
		if(FormatUtil.isNullorEmpty(parent_schedule)) parent_schedule = "";
		
		prev_page_position = getIntent().getIntExtra("prev_page_position", 0);
		prev_page_date = getIntent().getStringExtra("prev_page_date");
		if(FormatUtil.isNullorEmpty(prev_page_date)) prev_page_date = "";
		
		// Fails on a missing schedule JSON or on either id below 1; only a passing bundle sets
		// mJsonSchedule.
		if (FormatUtil.isNullorEmpty(stringExtra))
		{
			return false;
		}
		else if (mEventID < 1 || mModuleID < 1)
		{
			return false;
		}
		else
		{
			mJsonSchedule = JSONUtil.createObject(stringExtra);
			// This name is replaced in init by the "name" field of mJsonSchedule.
			modulename = getIntent().getStringExtra("EXTRAS_MODULE_IDname");
		}
		return true;
	}

	@Override
	protected void setView()
	{
		setView(R.layout.atv_tab_slide);
		atvsch = this;
	}

	@Override
	protected void findView()
	{
		mBaseData = findViewById(R.id.baseData);
		mBaseNodata = findViewById(R.id.baseNodata);
		mTab = (SlideTabView) findViewById(R.id.slideTab);
		mPager = (ViewPager) findViewById(R.id.pager);
	}
	
	@Override
	protected void init()
	{
		mTxtTopTitle.setVisibility(View.VISIBLE);
		// The title comes from the schedule JSON's "name", or "" when absent.
		modulename = JSONUtil.getString(mJsonSchedule, "name", "");
		mTxtTopTitle.setText(modulename);
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopRightTxt2.setVisibility(View.GONE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		mBtnTopRightTxt2.setBackgroundResource(R.drawable.btn_white_bg);
		mBtnTopRightTxt2.setText(LangUtil.getStringFromRes(this.getContext(), R.string.full_schedule));
		mDbHelper = new DBHelper(this);
		// Created once here; setData clears and refills it on every render.
		mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		// Views stay unfilled until the request chain started here reaches setData.
		callApi_getModuleInfo();
	}

	
	@Override
	protected void configureListener()
	{
		mBtnTopRightTxt2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(AtvSchedule.this, AtvImageView.class);
				// filelist is filled by the module-info response, so a tap before that response
				// arrives passes an empty list.
				intent.putExtra("pdflist",filelist);
				
				intent.putExtra("mModuleID", mModuleID);
				
				startActivity(intent);
			}
		});
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		mTab.setOnClickJsonListener(new InterfaceSet.OnClickJsonListener()
		{
			@Override
			public void onClick(View view, int position, JSONObject json)
			{
				// Recording the page lets a later setData reopen it instead of jumping to today.
				last_page_num = position;
				mTab.setTabOn(position);
				mPager.setCurrentItem(position);
			}
		});
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int arg0)
			{
				last_page_num = arg0;
				mTab.setTabOn(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}
		});
	}
	/**
	 * Zero doubles as "not chosen", so after page 0 was picked a re-render opens today's page
	 * instead.
	 */
	int last_page_num = 0;

	/**
	 * Rebuilds all tabs and pages from the event's begin_at/end_at. Example: if end is two days
	 * after begin, passes run for index 0, 1 and 2, and the loop stops when beginCal equals
	 * endCal. If begin equals end, the do-while still yields one day.
	 */
	private void setData()
	{
		LogUtil.e("setData() 작동");
		int todayPos = 0;
		mTab.clearTab();
		mAdapter.clear();
		String today = FormatUtil.getCurrentDate();
		String begin = JSONUtil.getString(mEventInfo, "begin_at", "", false);
		String end = JSONUtil.getString(mEventInfo, "end_at", "", false);
		if (FormatUtil.isNullorEmpty(begin) || FormatUtil.isNullorEmpty(end))
		{
			// Missing event dates switch to the no-data layout and leave the pager untouched.
			setNodata(true);
		}
		else
		{
			setNodata(false);
			
			Calendar beginCal = FormatUtil.FormatStringGetCalendar(begin, "yyyy-MM-dd");
			Calendar endCal = FormatUtil.FormatStringGetCalendar(end, "yyyy-MM-dd");

			int index = 0;
			JSONArray tmpArr;
			// Passed-in child data takes priority over the fetched top-level list.
			if(childData.length()>0)tmpArr = childData;
			else tmpArr = mainJsonData;
			do
			{
				// The first pass adds zero days so the begin date itself becomes the first tab.
				beginCal.add(Calendar.DATE, index == 0 ? 0 : 1);
				String date = FormatUtil.FormatCalendarGetString(beginCal, "yyyy-MM-dd");
				// The tab label is month.day, a newline, then the weekday.
				String tabName = FormatUtil.FormatCalendarGetString(beginCal, "MM.dd") + '\n' + FormatUtil.FormatCalendarGetDayOfWeek(beginCal);
				if(parent_schedule.equals(""))
				{
					mAdapter.addItem(new FrgSchedule(date, mEventID, mModuleID, parent_schedule, index, modulename,tmpArr));
					mTab.addTab(new JSONObject(), tabName);		
				}
				else
				{
					// In child mode only the matching day gets a tab and page, while index still
					// counts every day walked.
					if(prev_page_date.equals(date))
					{
						mTab.addTab(new JSONObject(), tabName);		
						mAdapter.addItem(new FrgSchedule(date, mEventID, mModuleID, parent_schedule, index, modulename,tmpArr));
					}
				}
				// Today is tracked only in the top-level view; in child mode todayPos stays 0, the
				// single page.
				if (today.equals(date) && parent_schedule.equals(""))
				{
					todayPos = index;
				}
				index++;
			}
			while (endCal.compareTo(beginCal) > 0);
			// The adapter is attached only after all pages are added, and a remembered page takes
			// precedence over today.
			if(last_page_num > 0)
			{
				mTab.setTabOn(last_page_num);
				mPager.setAdapter(mAdapter);
				mPager.setCurrentItem(last_page_num);				
			}
			else
			{
				mTab.setTabOn(todayPos);
				mPager.setAdapter(mAdapter);
				mPager.setCurrentItem(todayPos);	
			}
		}
	}
	/**
	 * 현재 모듈의 정보를 가져온다. (mEventID 와 PDF 파일 목록 설정)
	 */
	private void callApi_getModuleInfo()
	{
		GPClient gp = new GPClient(this);
		// GET on the module endpoint for mModuleID; the response decoded as JSON drives the rest
		// of loading.
		gp.setUri("https://api.example" + String.format("/api/v1/module/%s", mModuleID));
		gp.addParameter("_method", "GET");
		gp.setDecoder(new GJSONDecoder(1));
		gp.addHandler(new GFailedHandler()
		{
			@Override
			public void failedExecute(GBean resultGBean)
			{
				Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_no_data_module));
			}
		});
		gp.addHandler(new GResultHandler()
		{
			@Override
			public GBean result(GBean resultBean, Object entity, int status, String reason, JSONObject json)
			{

				JSONObject resultModuleInfo = (JSONObject) resultBean.get("entity");
				LogUtil.i("resultModuleInfo:"+resultModuleInfo.toString());
				JSONUtil.getString(resultModuleInfo, "file_1", "",false);
				JSONUtil.getString(resultModuleInfo, "file_2", "",false);
				JSONUtil.getString(resultModuleInfo, "file_3", "",false);
				
				//이벤트 정보
				JSONObject resultModuleInfo_entities = JSONUtil.createObject(JSONUtil.getString(resultModuleInfo, "entities", "",false));
				// entities.event supplies the begin_at/end_at dates that setData reads from
				// mEventInfo.
				JSONObject event = JSONUtil.createObject(JSONUtil.getString(resultModuleInfo_entities, "event", "",false));
				mEventInfo = event;
				mPdf = resultModuleInfo;
				
				JSONUtil.getString(resultModuleInfo_entities, "name", "");
				
				JSONObject module = JSONUtil.createObject(JSONUtil.getString(resultModuleInfo, "module", "",false));
				// mPdf ends up as the nested module object, replacing the whole response assigned
				// just above.
				mPdf = module;//기존 pdf란 모듈 정보를 제이슨 안의 module 로 대체
					
				// The event id is taken from the module and falls back to 0 when absent.
				mEventID = JSONUtil.getInteger(module, "event_id", 0);
				
				mfile_1 = JSONUtil.getString(module,"file_1");
				mfile_2 = JSONUtil.getString(module,"file_2");
				mfile_3 = JSONUtil.getString(module,"file_3");
				// Clearing first keeps a repeated response from duplicating names.
				filelist.clear();
			    
			    // Non-empty names are added in file_1, file_2, file_3 order; empty ones are
			    // skipped.
			    if(!mfile_1.equals("") || mfile_1 .length() > 0){
			    	filelist.add(mfile_1);
			    }else{mfile_1="";};
			    
			    if(!mfile_2.equals("") || mfile_2 .length() > 0){
			    	filelist.add(mfile_2);
			    }else{mfile_2="";};
			    
			    if(!mfile_3.equals("") || mfile_3 .length() > 0){
			    	filelist.add(mfile_3);
			    }else{mfile_3="";};
			    
			    // Both branches end in setData, through either the user-schedule or the
			    // full-schedule request.
			    if(user_sch_id != 0)
			    {
			    	callApi_getUserScheduleInfo();
			    }
			    else
		    	{
					callApi_getScheduleInfo();
		    	}
			    return null;
			}
		});
		GExecutor.getInstance().execute(gp);
	}
	/**
	 * Ids of the schedules in the user's own schedule module, refilled on each call of
	 * callApi_getUserScheduleInfo.
	 */
	public ArrayList<Integer> my_sch_list = new ArrayList<Integer>();
	public void callApi_getUserScheduleInfo()
	{
		try {
			my_sch_list.clear();
		}catch(Exception e) {}
		
		GPClient gp = new GPClient(this, 200);
			// Requests the module endpoint with user_sch_id instead of mModuleID.
			gp.setUri("https://api.example/api/v1/module/"+user_sch_id);
		gp.addParameter("_method", "GET");
		gp.addProgress();
		gp.setDecoder(new GJSONDecoder(1));
		gp.addHandler(new GFailedHandler()
		{
			@Override
			public void failedExecute(GBean resultGBean)
			{
				int http_status = resultGBean.getHttpStatus();
				
				// A 401 shows the no-data message, 400 and 500 stay silent, and any other status
				// shows the system message.
				if(http_status == 401)
				{ //에러 핸들러
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_no_data_module));
				}else if(http_status == 400 || http_status == 500) {}
				else
				{
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
			}
		});
		gp.addHandler(new IHttpHandler()
		{
			@Override
			public GBean handle(GBean resultGBean)
			{
				SPUtil sph = SPUtil.getInstance();
				sph.getEventScheduleID(getContext());
				JSONObject resultInfo = (JSONObject) resultGBean.get("entity");
				JSONObject resultInfo_entities = JSONUtil.getJSONObject(resultInfo, "entities");
				// A missing array makes the loop below run zero times, leaving my_sch_list empty.
				JSONArray mySchedule_array = JSONUtil.getJSONArray(resultInfo_entities, "schedule");
				
	    		for(int i=0; mySchedule_array != null && i<mySchedule_array.length(); ++i) 
	    		{
	    			JSONObject ob = JSONUtil.getJSONObject(mySchedule_array, i);
	    			int sc_id = JSONUtil.getInteger(ob, "id", 0);
	    			my_sch_list.add(sc_id);
		    	}
			    // Passed-in child data is rendered directly; otherwise the full schedule list is
			    // fetched first.
			    if(childData.length()>0)
			    	setData();    
			    else
			    	callApi_getScheduleInfo();
			    
			    return null;
			}
		});
	GExecutor.getInstance().execute(gp);
	}
	/**
	 * 전체 스케줄 정보를 가져오면서 하위 스케줄을 부모의 child_schedule 로 분류한다.
	 */
	private void callApi_getScheduleInfo() {
		GPClient gp = new GPClient(this, 200);
		gp.setUri("https://api.example" + "/api/v1/schedule");
		gp.addParameter("_method", "GET");
		// The schedule list is filtered by module_id, and the custom decoder below regroups it.
		gp.addParameter("module_id", mModuleID);
		gp.addProgress();
		gp.setDecoder(new IHttpDecoder() 
		{
			@Override
			public GBean decode(String responseText, Cookie[] cookies)
			{
				LogUtil.d("GHTTP file 원본",responseText);
				GBean resultBean = new GBean();
				// The raw text is always kept; an empty response returns with cookies but no
				// entity or returnCode.
				resultBean.put("responseText", responseText);
				if (FormatUtil.isNullorEmpty(responseText))
				{
					resultBean.put("cookies", cookies);
					return resultBean;
				}
				try
				{
					JSONArray obj = new JSONArray(responseText);
			   			
					if (obj != null)
					{
						LogUtil.i("GHTTP", " file 가공"+obj.toString());
						
						// 메인(부모) 스케줄만 먼저 모은 뒤 하위 스케줄을 각 부모에 붙인다
						mainJsonData = new JSONArray();
						// First pass: every item gets an empty child_schedule and loses desc and
						// desc_en, and items with parent_schedule 0 are collected. The collected
						// objects are the same instances as in obj, so children attached later
						// show in both.
						for (int i = 0; i < obj.length(); ++i) 
				   			{
							JSONObject ob = obj.getJSONObject(i);
							ob.put("child_schedule", new JSONArray());
							ob.remove("desc_en");
							ob.remove("desc");
							int parent_id = JSONUtil.getInteger(ob, "parent_schedule");
							
							if(parent_id == 0)
							{
								mainJsonData.put(ob);
							}
				   			}
						// Second pass: each item with a positive parent is appended to the first
						// top-level item whose id matches. Example: items {id 5, parent 0} and {id
						// 7, parent 5} yield mainJsonData [5 with child_schedule [7]]. A child
						// whose parent is not top-level is attached nowhere.
						for (int i = 0; i < obj.length(); ++i) {
							JSONObject ob = obj.getJSONObject(i);
							int parent_id = JSONUtil.getInteger(ob, "parent_schedule");
							
							if(parent_id>0) {
								for (int k = 0; k < mainJsonData.length(); k++) {
									JSONObject ob2 = mainJsonData.getJSONObject(k);
									int tmp_id = JSONUtil.getInteger(ob2, "id");
									if(tmp_id == parent_id) {
										JSONArray arr = JSONUtil.getJSONArray(ob2, "child_schedule");
										arr.put(ob);
										break;
									}
								}
							}
						}
						resultBean.put("returnCode", 1);
						resultBean.put("returnMessage", "");
						// The entity is the full flat array including children; rendering reads
						// mainJsonData instead.
						resultBean.put("entity", obj);
  		   		}
			}
			catch (Exception e)
			{
				// Any parse or put failure yields returnCode 0 and a null entity, with the
				// exception stored on the bean.
				resultBean.put("returnCode", 0);
				resultBean.put("returnMessage", "");
				resultBean.put("entity", null);
				resultBean.putException(e);
			}
			return resultBean;
		}
	});
		gp.addHandler(new GFailedHandler() 
	{
		@Override
		public void failedExecute(GBean arg0)
		{
			int http_status = arg0.getHttpStatus();
			
			// Same status handling as the user-schedule request: 401 shows the no-data message,
			// 400 and 500 stay silent.
			if(http_status == 401)
			{ //에러 핸들러
				Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_no_data_module));
			}else if(http_status == 400 || http_status == 500) {}
			else
			{
				Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
			}
		}
		});
		gp.addHandler(new IHttpHandler()
		{
			@Override
			public GBean handle(GBean arg0)
			{
					// Renders once the regrouped list is stored in mainJsonData.
					setData();
					return null;
			}
		});
		GExecutor.getInstance().execute(gp);
	}
	/**
	 * File names from the module info, in order, handed to AtvImageView.
	 */
	ArrayList<String> filelist = new ArrayList<String>();

	/**
	 * Toggles between the data and no-data containers; the message text is set only when showing
	 * no data.
	 */
	private void setNodata(boolean isNodata)
	{
		if (isNodata)
		{
			TextView text = (TextView) findViewById(R.id.txtNoData);
			text.setText(LangUtil.getStringFromRes(getContext(), R.string.nodata_schedule1));
			mBaseData.setVisibility(View.GONE);
			mBaseNodata.setVisibility(View.VISIBLE);
		}
		else
		{
			mBaseData.setVisibility(View.VISIBLE);
			mBaseNodata.setVisibility(View.GONE);
		}
	}
}
