/*
 * Shows the user's schedule for one event module as a list. It reads the event ID, module ID and
 * module JSON from the launching intent, fetches the module's schedule over HTTP, saves it to the
 * local database, and fills a GListView ordered by date and start time. Each row is built in
 * makeView, which reads that row's alarm choice back from the database. A tap opens the detail
 * screen, and a long press offers alarm offsets that are stored in the database and registered
 * with AlarmManager as broadcasts to AlarmReceiver, keyed by schedule ID. Any alarm change, or an
 * OK result from the detail screen, reloads the whole list through the same request.
 */
package com.calledor.kcc2015.atv.module.schedule;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.adapter.PopupDialogListAdapter;
import com.calledor.kcc2015.atv.AtvBase;
import com.calledor.kcc2015.common.AlarmSetDTO;
import com.calledor.kcc2015.net.http.GFailedHandler;
import com.calledor.kcc2015.net.http.GJSONDecoder;
import com.calledor.kcc2015.net.http.GPClient;
import com.calledor.kcc2015.net.http.GResultHandler;
import com.calledor.kcc2015.start.AlarmReceiver;
import com.calledor.kcc2015.util.Alert;
import com.calledor.kcc2015.util.DBHelper;
import com.calledor.kcc2015.util.FormatUtil;
import com.calledor.kcc2015.util.JSONUtil;
import com.calledor.kcc2015.util.LangUtil;
import com.calledor.kcc2015.util.LogUtil;
import com.calledor.kcc2015.util.SPUtil;
import com.calledor.kcc2015.view.GListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * Acts as its own row factory for mList through GListView.IMakeView, so makeView runs for every
 * row the list displays.
 */
public class AtvMySchedule extends AtvBase implements GListView.IMakeView {

	private GListView mList = null;
	
	/**
	 * getBundle requires both IDs to be at least 1. mModuleID builds the request URIs, and both
	 * IDs are passed on to the detail screen.
	 */
	private int mEventID = 0;
	private int mModuleID = 0;

	private LinearLayout mBaseNodata = null;
	private TextView mTxtNoData = null;
	
	/**
	 * Parsed module JSON; only its "name" is read, as the title text.
	 */
	private JSONObject mJsonModule = null;

	
	private TextView tvInfo =null;
	@Override
	protected boolean getBundle() {
		String jsonString = this.getIntent().getStringExtra("EXTRAS_JSON_STRING");
        
        mEventID = this.getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
        mModuleID = this.getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
        
        // Returning false rejects the launch when the JSON string is missing or either ID is below
        // 1. Missing int extras default to 0, so they fail the second check too.
        if(FormatUtil.isNullorEmpty(jsonString))
        {
        	return false;
        }
        
        if(mEventID < 1 || mModuleID < 1) {
        	return false;
        }

        mJsonModule = JSONUtil.createObject(jsonString);

        
        LogUtil.d("mEventID : " + mEventID);
        LogUtil.d("mModuleID : " + mModuleID);		
		return true;
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_my_schedule_list);
	}

	@Override
	protected void findView() {
		// These lookups must run before init, which configures mList and tvInfo.
		mList = (GListView)this.findViewById(R.id.list);

		mBaseNodata = (LinearLayout)this.findViewById(R.id.baseNodata);
		mTxtNoData = (TextView)this.findViewById(R.id.txtNoData);
		tvInfo = (TextView)findViewById(R.id.tvInfo);
	}

	/**
	 * The response handler and every row read and write alarm state through this helper, so it
	 * must exist before the first response arrives.
	 */
	private DBHelper mDbHelper = null;
	
	@Override
	protected void init() {
		// Assigned before the API calls below, so the response handler never sees a null helper.
		mDbHelper = new DBHelper(this);
		mTxtTopTitle.setText(JSONUtil.getString(mJsonModule, "name", ""));
		mTxtTopTitle.setVisibility(View.VISIBLE);
		
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		
		// Registers the row layout with this activity as builder; makeView then fills views
		// inflated from that layout.
		mList.setViewMaker(R.layout.row_module_schedule_my, this);
		tvInfo.setText(LangUtil.getStringFromRes(AtvMySchedule.this.getContext(), R.string.long_click_alarm_use));
		
		// Both requests target the same module URI. Only this first one, which shows a progress
		// indicator, fills the list.
		callApi_getUserScheduleInfo();
		callApi_getModuleInfo();
	}

	@Override
	protected void configureListener() {
		mBtnTopLeftImg.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});		
		
	}

	private void callApi_getModuleInfo() {

		// Sends a GET to the module endpoint. Its failure and result handlers take no action, so
		// this response does not change the screen.
		GPClient client = new GPClient(AtvMySchedule.this);
		
		String uri = "https://api.example" + String.format("/api/v1/module/%s", mModuleID);
		client.setUri(uri);
		client.addParameter("_method", "GET");
		client.setDecoder(new GJSONDecoder(1));

		
		client.addHandler(new GFailedHandler() {
			
			@Override
			public void failedExecute(GBean result) {
				
			}
		});

		
		client.addHandler(new GResultHandler() {
			
			@Override
			public GBean result(GBean bean, Object entity, int status, String reason,
					JSONObject json) {
				return null;
			}
		});


		
		GExecutor.getInstance().execute(client);
	}

	
	private void callApi_getUserScheduleInfo() {

		GPClient client = new GPClient(AtvMySchedule.this, 200);
		
		// Each call rebuilds the whole list. It also runs after every alarm change and after an OK
		// result from the detail screen.
		String uri ="https://api.example" + "/api/v1/module/"+mModuleID;
		client.setUri(uri);
		client.addParameter("_method", "GET");
		client.addProgress();		
		client.setDecoder(new GJSONDecoder(1));


		
		
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());				
				// A 401 shows the no-data toast, 400 and 500 are only logged, and any other status
				// shows the generic system-error toast.
				if(bean.getHttpStatus() == 401)  {
					Alert.toastLong(AtvMySchedule.this.getContext(), LangUtil.getStringFromRes(AtvMySchedule.this.getContext(), R.string.alert_no_data_module));
				} else if(bean.getHttpStatus() == 400)  {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				} else if(bean.getHttpStatus() == 500)  {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				} else {
					Alert.toastLong(AtvMySchedule.this.getContext(), LangUtil.getStringFromRes(AtvMySchedule.this.getContext(), R.string.alert_system));
				}
			}
		});

		
		//받은 데이터 처리
		
		client.addHandler(new IHttpHandler() {

			// Reads entity.entities.schedule from the decoded response, saves that array for this
			// event, then clears and refills mList in sorted order.
			@Override
			public GBean handle(GBean bean) {
				
				JSONObject jobjEntity = null;//bean entity
				JSONObject jobjEntities = null;//bean entities
				JSONArray scheduleList= null;
				
				SPUtil spUtil = SPUtil.getInstance();
				spUtil.getEventScheduleID(getContext());
				
				jobjEntity = (JSONObject) bean.get("entity");
				jobjEntities = JSONUtil.getJSONObject(jobjEntity, "entities");
				scheduleList = JSONUtil.getJSONArray(jobjEntities, "schedule");
				// The database is written before rows are built, because makeView reads each row's
				// stored alarm number back from it.
				mDbHelper.addSchedule(mEventID, scheduleList, true);
				// Clearing first keeps repeated reloads from stacking duplicate rows.
				mList.removeAll();   

				
				ArrayList<JSONObject> scheInfoArrayList = new ArrayList<JSONObject>();
				
				
				for (int i = 0; i < scheduleList.length(); i++) {

	            	JSONObject jObjSchedule = JSONUtil.getJSONObject(scheduleList, i);
	            	
	            	String beginAtString = JSONUtil.getString(jObjSchedule, "begin_at", "");
	            	// A four-character time such as "9:30" gets a leading zero and becomes
	            	// "09:30". Without it, the plain string sort below would put "9:30" after
	            	// "10:00".
	            	if(beginAtString.length() == 4) {
	            		beginAtString= "0"+beginAtString;
	            	}

	            	String endAtString = JSONUtil.getString(jObjSchedule, "end_at", "");
	            	if(endAtString.length() == 4) {
	            		endAtString= "0"+endAtString;
	            	}
	            	
	            	// The padded values are written back into the same objects, so the rows and
	            	// the detail screen see the padded form.
	            	try {
	            		jObjSchedule.put("begin_at",beginAtString);
	            		jObjSchedule.put("end_at",endAtString);	            		
	            	} catch (Exception e) {
	            	
	            	}
	            	
	            	scheInfoArrayList.add(jObjSchedule);
				}
				

				
				// Orders by the "date" string alone; the next sort sets the final order.
				Collections.sort(scheInfoArrayList, new Comparator<JSONObject>() { 
					
					@Override 
					public int compare(JSONObject arg1, JSONObject arg0) {
						return JSONUtil.getString(arg1, "date", "").compareTo(JSONUtil.getString(arg0, "date", ""));
					} 
				}); 

				// Final order is by date, then by begin_at within one date, both compared as
				// strings. For example, on one day "09:30" sorts before "13:00", and an earlier
				// date string comes first regardless of time.
				Collections.sort(scheInfoArrayList, new Comparator<JSONObject>() { 
					
					@Override 
					public int compare(JSONObject arg0, JSONObject arg1) { 
						String date1 = JSONUtil.getString(arg0, "date", "");	
						String date2 = JSONUtil.getString(arg1, "date", "");
						
						String time1 = JSONUtil.getString(arg0, "begin_at", "");
						String time2 = JSONUtil.getString(arg1, "begin_at", "");;						
						
						if(date1.equals(date2)) {							
							return JSONUtil.getString(arg0, "begin_at", "").compareTo(JSONUtil.getString(arg1, "begin_at", ""));
						} else {
							return JSONUtil.getString(arg0, "date", "").compareTo(JSONUtil.getString(arg1, "date", ""));	
						}
						
						
						
					} 
				});				
				
				// Rows are added in sorted order. makeView relies on this to show a date header
				// only where the date changes.
				for(int i=0;scheInfoArrayList!=null && i<scheInfoArrayList.size();i++) {
					Log.i("for문 시작 ",""+i);
					JSONObject scheInfo = scheInfoArrayList.get(i);
					Log.i("scheInfo",scheInfo.toString());
					mList.addItem(scheInfo);
				}
				
				Log.i("리스트 카운트 ",""+mList.getCountAll());
				
				setNodata(mList.getCountAll() == 0);
				
				return null;
			}

	

		});
		GExecutor.getInstance().execute(client);
	}
	


	
	
	
	@Override
	public View makeView(GListView.GListAdapter adapter, int position, View convertView, ViewGroup parent) {
		
		// Rows are read by position from the adapter, so the header logic depends on the list
		// already being sorted by date.
		JSONObject json = adapter.getItem(position);
		JSONObject prevJson = null;

		
        // The first row has no predecessor, so prevJson stays null there.
        if( position != 0) {
        	prevJson = adapter.getItem(position - 1);
        }

        Log.i("마이스케쥴 json",json.toString());
        
        // Views are looked up on convertView directly, so GListView must pass an already inflated
        // row layout.
        View lineTop = convertView.findViewById(R.id.lineTop);
        TextView txtDate = (TextView)convertView.findViewById(R.id.txtDate);
        TextView tvAlarm =(TextView)convertView.findViewById(R.id.tvAlarm);
        
        
        LinearLayout baseRow = (LinearLayout)convertView.findViewById(R.id.baseRow);
        TextView txtEvent = (TextView)convertView.findViewById(R.id.txtEvent);
        TextView txtDatePlace = (TextView)convertView.findViewById(R.id.txtDatePlace);
        ImageView imgCheck = (ImageView)convertView.findViewById(R.id.imgCheck);
        
		String prevDate = JSONUtil.getString(prevJson, "date", "");
		// Shows the date header and its divider only when this row's date differs from the
		// previous row's, so all rows of one day sit under one header.
		if(!JSONUtil.getString(json, "date", "").equals(prevDate))
		{
			lineTop.setVisibility(View.VISIBLE);
			
			txtDate.setVisibility(View.VISIBLE);
		}
		else
		{
			lineTop.setVisibility(View.GONE);
			
			txtDate.setVisibility(View.GONE);
		}
		
		// The first row never gets the divider above its header.
		if(position == 0)
		{
			lineTop.setVisibility(View.GONE);
		}

		int scheduleID = JSONUtil.getInteger(json, "id", 0);

        // The stored alarm number is used as an index into AlarmSetDTO.getAlarmSetList(), so it
        // must lie within that list; for example, 2 selects the third entry.
        int alarmNo = mDbHelper.getScheduleAlarm(scheduleID);
        AlarmSetDTO alarmSetDTO = AlarmSetDTO.getAlarmSetList().get(alarmNo);
        String alarmName  =alarmSetDTO.getName();
        tvAlarm.setText("알람설정 시간 : "+alarmName);
        
        
		String sScheduleDate = JSONUtil.getString(json, "date", "");
        String sScheduleDate_Display = FormatUtil.FormatDateConvertString(sScheduleDate, "yyyy-MM-dd", "yyyy.MM.dd.");
        String sScheduleTime = JSONUtil.getString(json, "begin_at", "") + " ~ " + JSONUtil.getString(json, "end_at", "");
        String sSchedulePlace = JSONUtil.getString(json, "location", "");
        String 	schedule_name = JSONUtil.getString(json, "name", "");
        String locationName = JSONUtil.getString(json, "location", "");
        
        String date = JSONUtil.getString(json, "date", "");
        final int myScheduleNo = scheduleID;
        String beginAt = JSONUtil.getString(json, "begin_at", "");
        String endAt = JSONUtil.getString(json, "end_at", "");
        // The label is kept only for names ending in "전", as the timed choices built in the dialog
        // below do. The "없음" choice leaves the label empty, replacing the text set just above.
        if(alarmName.endsWith("전")) {       	
        	tvAlarm.setText("알람설정 시간 : " + alarmName);
        	
        } else {
        	tvAlarm.setText("");
        }
        // Padded the same way as in the response handler, so startDate matches the HH:mm part of
        // the parse pattern.
        if(beginAt.length() ==4) {
        	beginAt = "0"+beginAt;
        }
        if(endAt.length() ==4) {
        	endAt = "0"+endAt;
        }
        
        
        // Built in yyyy-MM-dd HH:mm:ss form, the pattern parsed on long press and handed to
        // getAlarmTimeTrans. For example, begin_at "09:30" gives a time part of "09:30:00".
        final String startDate  = date+" "+beginAt+":00";
        // Captured as final so the dialog callback can send it as the alarm broadcast's message
        // extra.
        final String message    = "알림:"+schedule_name+"이 "+locationName+"에서 "+beginAt+"에 시작합니다.";

        
        // Joins date, time range and place with ", " and skips empty parts, so no separator leads
        // or doubles. sScheduleTime always holds at least " ~ ", so it is always appended.
        StringBuilder sbDatePlace = new StringBuilder();
		if(!FormatUtil.isNullorEmpty(sScheduleDate_Display)) {
			sbDatePlace.append(sScheduleDate_Display);
		}
		if(!FormatUtil.isNullorEmpty(sScheduleTime)) {

			if(sbDatePlace.length() > 0) {
				sbDatePlace.append(", ");
			}
			sbDatePlace.append(sScheduleTime);
		}
		if(!FormatUtil.isNullorEmpty(sSchedulePlace)) {

			if(sbDatePlace.length() > 0) {
				sbDatePlace.append(", ");
			}
			sbDatePlace.append(sSchedulePlace);
		}
			
		txtDate.setText(sScheduleDate_Display);
		txtDatePlace.setText(sbDatePlace.toString());
		txtEvent.setText(JSONUtil.getString(json, "name", ""));
		
		

		//리스트 클릭시 상세화면 이동
		baseRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the row's own JSON object, which stays in the list, before passing its
				// text to the detail screen.
				JSONUtil.put(json, "is_my_schedule", 1);
    			Intent intent = new Intent(v.getContext(), AtvScheduleDetail.class);
    			intent.putExtra("EXTRAS_JSON_STRING",json.toString());
    			intent.putExtra("EXTRAS_EVENT_ID", mEventID);
    			intent.putExtra("EXTRAS_MODULE_ID", mModuleID);
    			intent.putExtra("EXTRAS_TYPE", 101);
    			
				
    			
				// onActivityResult reloads the list on RESULT_OK without checking this request
				// code.
				AtvMySchedule.this.startActivityForResult(intent, 4452);
			}
		});
      
		
		//리스트 롱클릭시 알람 설정 다이얼로그 팝업
		baseRow.setOnLongClickListener(new View.OnLongClickListener(){

			public boolean onLongClick(View v) {

		        // The time left is measured from now, and startDate is parsed in the device's
		        // default time zone.
		        Calendar calendar = Calendar.getInstance();
		        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);		      //(yyyy-MM-dd HH:mm:ss 형식)
        		
        		try{
        			
        			Date dtSchedule = dateFormat.parse(startDate);

        			long millisSchedule = dtSchedule.getTime();			//스케쥴 시작 시간
        			// Integer division rounds down. For example, a start 20 minutes away gives
        			// mins 20, so the dialog offers none, 5 and 15 minutes, but not 30.
        			long mills = millisSchedule - calendar.getTimeInMillis();
        			long secs = mills / 1000;
        			long mins = secs / 60;		//다른 시간과의 차이 분비교
        			long hours = mins / 60;
        			
        			// A start already in the past gets a toast and no dialog.
        			if(mills <0) {
        				
        				Toast.makeText(AtvMySchedule.this, "이미 지난 일정입니다.", Toast.LENGTH_SHORT).show();
        				
        			} else {	
        				

            			
                        //다이얼로그 생성
                        final AlertDialog.Builder builder = new AlertDialog.Builder(AtvMySchedule.this, AlertDialog.THEME_HOLO_LIGHT);
                        //제목
                        builder.setTitle("알람시간을 설정하세요.");                   
            			// The none entry is always first. Each offset is added only when the start
            			// is more than that many minutes away, so offsets drop from the largest
            			// down and the list is always a prefix of none, 5, 15, 30.
            			final ArrayList<AlarmSetDTO> alarmSetList = new ArrayList<AlarmSetDTO>();
            			
                		AlarmSetDTO dto  = new AlarmSetDTO();
                		dto.setNo(0);
                		dto.setName("없음");
                		dto.setTime("");
                		alarmSetList.add(dto);
                		
                		if(mins > 5 ) {
                			AlarmSetDTO dto5 = new AlarmSetDTO();
                			
                    		// These numbers must match each entry's index in
                    		// AlarmSetDTO.getAlarmSetList(), because the chosen number is stored
                    		// and later used as that index.
                    		dto5.setNo(1);
                    		dto5.setName("5분전");
                    		dto5.setTime("-5 minute");
                    		alarmSetList.add(dto5);
                		}
                		
                		if(mins > 15 ) {
                			AlarmSetDTO dto15 = new AlarmSetDTO();
                			
                    		dto15.setNo(2);
                    		dto15.setName("15분전");
                    		dto15.setTime("-15 minute");
                    		alarmSetList.add(dto15);
                		}
                		
                		if(mins > 30 ) {
                			AlarmSetDTO dto30 = new AlarmSetDTO();
                			
                    		dto30.setNo(3);
                    		dto30.setName("30분전");
                    		dto30.setTime("-30 minute");
                    		alarmSetList.add(dto30);
                		}
                		
                		
                		final PopupDialogListAdapter popupDialogListAdapter = new PopupDialogListAdapter(AtvMySchedule.this , alarmSetList);

                        builder.setNegativeButton(AtvMySchedule.this.getString(R.string.cancel), new DialogInterface.OnClickListener() { 	// 리스트 취소 버튼을 생성하고 이벤트처리를 구현한다.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            	dialog.dismiss();
                            }
                        });

                        
                        builder.setAdapter(popupDialogListAdapter, new DialogInterface.OnClickListener() {					//리스트 항목을 클릭했을때(이벤트처리)
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            	
                        		// which is a position in the dialog list. Because that list is
                        		// always a prefix of the full set, getNo() here equals that
                        		// position.
                        		AlarmSetDTO alaramDTO = popupDialogListAdapter.getItem(which);		//선택된 알람값을 저장
                        		int popuAlarmCheckNo = alaramDTO.getNo();	
                        		
                        		//팝업 알람 선택중 없음을 선택했을때 처리
                        		if(popuAlarmCheckNo==0) {
                        			// An alarm is cancelled only if the database records one. The
                        			// PendingIntent is rebuilt with the same receiver and request
                        			// code (the schedule ID), which AlarmManager.cancel matches
                        			// on; extras are not part of the match.
                        			if( mDbHelper.getScheduleAlarm(myScheduleNo) > 0 ) {
                                		try{

            			    	    	AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            			    			        			    	    	
            			    			Intent intent = new Intent(AtvMySchedule.this, AlarmReceiver.class);
            			    			intent.putExtra("type", "alarm");
            			    			intent.putExtra("schedule_id", myScheduleNo);
            			    			PendingIntent pIntent = PendingIntent.getBroadcast(AtvMySchedule.this, myScheduleNo, intent, 0);
            			    			am.cancel(pIntent);                     			    	    		

                        			} catch (Exception e) {
                        				Log.e("알람 등록 취소 에러 ", e.toString());
                        			}
                        		}
                        		
                        		mDbHelper.updateSchedule_isMySchedule(myScheduleNo, 0, 0);//알람설정 값 초기화 0으로
                        		//API 다시 호출한다.   
                        		callApi_getUserScheduleInfo();
                        		
                        		} else {
                        			// Before a new time is set, any alarm already stored for this
                        			// schedule is cancelled, using the same request-code match as
                        			// above.
                        			if( mDbHelper.getScheduleAlarm(myScheduleNo) > 0 ) {
                                		try{

            			    	    	AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            			    			        			    	    	
            			    			Intent intent = new Intent(AtvMySchedule.this, AlarmReceiver.class);
            			    			intent.putExtra("type", "alarm");
            			    			intent.putExtra("schedule_id", myScheduleNo);
            			    			PendingIntent pIntent = PendingIntent.getBroadcast(AtvMySchedule.this, myScheduleNo, intent, 0);
            			    			am.cancel(pIntent);                     			    	    		

                        			} catch (Exception e) {
                        				Log.e("알람 등록 취소 에러 ", e.toString());
                        			}
                        			mDbHelper.updateSchedule_isMySchedule(myScheduleNo, 1, 0);	//취소한 알람은 DB 에서도 지운다 (아래 같은 시간대 검사가 제 기록을 세지 않게)
                        		}
                        			
                        			int getAlarmNo = AlarmSetDTO.getAlarmSetList().get(alaramDTO.getNo()).getNo();

                        			AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
                        			Intent intent = new Intent(AtvMySchedule.this, AlarmReceiver.class);
                        			intent.putExtra("type", "alarm");
                        			intent.putExtra("schedule_id", myScheduleNo);
                        			intent.putExtra("message", message);
                        			intent.putExtra("push_type_id", "11");

                        			// Request code myScheduleNo gives each schedule a single alarm
                        			// slot, the same slot the cancel branches above rebuild.
                        			PendingIntent pIntent = PendingIntent.getBroadcast(AtvMySchedule.this, myScheduleNo, intent, 0);
                                    
                                    Calendar calendarAlarm = Calendar.getInstance();
                                    Calendar CalendarNow  = Calendar.getInstance();
                                	
                        			// Expected back as a digit string beginning yyyyMMddHHmm, at
                        			// least 12 characters, which is sliced below. Calendar months
                        			// are zero-based, hence the minus one.
                        			String myAlarmTime = mDbHelper.getAlarmTimeTrans(startDate,getAlarmNo);           		
                        			
                                    final String alarmYear      = myAlarmTime.substring(0, 4);
                                    final String alarmMonth     = myAlarmTime.substring(4, 6);
                                    final String alarmDay       = myAlarmTime.substring(6, 8);
                                    final String alarmHour      = myAlarmTime.substring(8, 10);
                                    final String alarmMinute    = myAlarmTime.substring(10, 12);
                                    
                        			calendarAlarm.set(Integer.parseInt(alarmYear),
                        			        Integer.parseInt(alarmMonth)-1,
                        			        Integer.parseInt(alarmDay),
                        			        Integer.parseInt(alarmHour),
                        			        Integer.parseInt(alarmMinute),
                        			        0);
                        			// The alarm is registered only if the computed time is still
                        			// in the future. Otherwise a toast is shown, and no new alarm
                        			// time is stored or set.
                        			calendarAlarm.add(Calendar.SECOND, 0);

                                    //알람 등록 TimeInMillis값이 현재 보다 크면 등록/ 작으면 경고메시지(큰값: 미래, 작은값 : 과거)
                                    if(CalendarNow.getTimeInMillis() < calendarAlarm.getTimeInMillis() ) {
                                		String CheckStartTime = JSONUtil.getString(json, "date", "");
                                		String CheckbeginAt = JSONUtil.getString(json, "begin_at", "");
                                		if(CheckbeginAt.length() ==4) {
                                			CheckbeginAt = "0"+CheckbeginAt;
                                        }
                                		//이미 등록된 알람 시간
                                    	int checkMyScheCount = mDbHelper.getScheduleStartTimeCheckAlarm(CheckStartTime,CheckbeginAt);
                                    	
                                        if(checkMyScheCount > 0)
                                        	Toast.makeText(AtvMySchedule.this, "같은 시간대의 미리 알림이 있습니다. 확인해주세요", Toast.LENGTH_SHORT).show();
                                        else {
                                        	// The database is written before AlarmManager.set. The
                                        	// reload that follows redraws the row label from that
                                        	// stored number.
                                        	mDbHelper.updateSchedule_isMySchedule(myScheduleNo, 1,getAlarmNo);
                                            am.set(AlarmManager.RTC_WAKEUP, calendarAlarm.getTimeInMillis(), pIntent);
                                        	//API 다시 호출한다.   
                                    		callApi_getUserScheduleInfo();
                                        }
                                    } else {
                                    	Toast.makeText(AtvMySchedule.this, "알람설정시간이 현재시간보다 이전입니다.", Toast.LENGTH_SHORT).show();
                                    }
                                    
                                
                        		}
                            }
                        });                		
                        
                  	
                        builder.show();	
        			}
        		}catch(Exception e) {
        			// This catch covers only the parse and the dialog setup. The dialog's click
        			// handler runs later, outside it.
        			Log.e("날짜 차이 에러 ",e.toString());
        			Toast.makeText(v.getContext(), "시간차이에러 "+e.toString(), Toast.LENGTH_SHORT).show();
        		}
			// Returning true consumes the long press, so the row's click listener does not also
			// fire.
			return true;
			}  
		});
		
		
		//팝업을 띄워 알림 취소와 등록을 시킨다.
		//DB에서 매번 유무 확인을 해야한다.
		//유무에 따라 텍스트 보기를 설정한다.
      
		return convertView;
	}
	
	/**
	 * Hides the list and shows the empty-state panel when nodata is true, and the reverse
	 * otherwise. Called after each reload.
	 */
	private void setNodata(boolean nodata)
	{
		if(nodata)
		{
			mTxtNoData.setText(LangUtil.getStringFromRes(getContext(), R.string.nodata_schedule));
			mList.setVisibility(View.GONE);
			mBaseNodata.setVisibility(View.VISIBLE);
		}
		else
		{
			mList.setVisibility(View.VISIBLE);
			mBaseNodata.setVisibility(View.GONE);
		}
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any OK result reloads the list, whatever the request code.
		if(resultCode == RESULT_OK)
		{
			callApi_getUserScheduleInfo();
		}
	}	
}
