/*
 * Shows the detail screen for one schedule entry, which the caller passes in as a JSON string, and
 * keeps the add or remove button in step with the entry's is_my_schedule flag. The base class
 * lifecycle hooks run in order: getBundle reads the extras, findView binds the widgets, init sizes
 * the header and calls setData to draw the passed JSON. It then fetches the entry again from the
 * server and redraws with that result. Register and unregister requests flip the flag in
 * mJsonSchedule, redraw, and set RESULT_OK. A Handler-driven runnable moves the top image pager
 * forward one page every five seconds.
 */
package com.calledor.kcc2015.atv.module.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.adapter.ImageViewPagerAdapter;
import com.calledor.kcc2015.atv.AtvBase;
import com.calledor.kcc2015.atv.module.speaker.AtvSpeaker;
import com.calledor.kcc2015.atv.module.talk.AtvTalkList;
import com.calledor.kcc2015.common.AlarmSetDTO;
import com.calledor.kcc2015.net.http.GFailedHandler;
import com.calledor.kcc2015.net.http.GJSONDecoder;
import com.calledor.kcc2015.net.http.GPClient;
import com.calledor.kcc2015.start.AlarmReceiver;
import com.calledor.kcc2015.util.Alert;
import com.calledor.kcc2015.util.DBHelper;
import com.calledor.kcc2015.util.FormatUtil;
import com.calledor.kcc2015.util.JSONUtil;
import com.calledor.kcc2015.util.LangUtil;
import com.calledor.kcc2015.util.LogUtil;
import com.calledor.kcc2015.view.GImageView;
import com.calledor.kcc2015.view.MyViewPager;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

public class AtvScheduleDetail extends AtvBase {

	private GImageView mImgModule = null; // 대문 이미지
	private TextView mTxtName2 = null; // 2줄 타이틀
	private TextView mTxtDate = null; // 날짜 + 시작시간 ~ 끝시간
	private TextView mTxtLocation = null; // 장소
	private LinearLayout mBaseInfo = null; // 스피커 영역
	private LinearLayout mBaseSessionTalk = null; // 세션 토크 이동 영역
	private TextView mTxtDesc = null; // 상세설명
	private LinearLayout mBaseSchedule = null; // 스케줄 추가 영역
	private JSONObject mJsonSchedule = null; // 스케줄 정보

	private ImageView mImgAdd = null; // 추가/삭제 아이콘
	private TextView mTxtSchedule = null; // 스케줄 추가/삭제 버튼
	/**
	 * Created in init; updateScheduldeAfterProc reads it to check for a stored alarm and clears
	 * the schedule flag on removal.
	 */
	private DBHelper mDbHelper = null;

	private TextView mTxtSpeaker = null; // 스피커 영역 문구

	private int mEventID = 0;						// 최상위 이벤트 아이디
	private int mModuleID = 0;						// 현재모듈 아이디
	private int mScheduleID = 0;					// 현재 스케줄 아이디

	private String modulename = "";
	private MyViewPager vpMainImagePager = null; 	// Top Image영역 ViewPager
	private ImageViewPagerAdapter mainImagePagerAdapter = null;// ViewPager어댑터
	/**
	 * Read from the "user_sch_id" extra with a default of 0; init hides the schedule button when
	 * it is 0 unless is_my_schedule is 1.
	 */
	int user_sch_id = 0;
	/**
	 * 상단 배너 이미지를 자동으로 넘기는 Handler 변수
	 */
	private Handler mMainImageHandler = new Handler();
	/**
	 * Moves the pager one page forward and wraps to the first page after the last. For example,
	 * with 3 pages and current item 2, current becomes 3, which is at least the count, so page 0
	 * is shown. An empty adapter leaves the pager where it is.
	 */
	private Runnable mMainImageRunnable = new Runnable() {
		@Override
		public void run() {
			int current = vpMainImagePager.getCurrentItem();
			int count = mainImagePagerAdapter.getCount();
			if(count == 0) return;
			current++;
			LogUtil.e(current);
			if(current >= count) {
				vpMainImagePager.setCurrentItem(0, true);
			} else {
				vpMainImagePager.setCurrentItem(current, true);
			}
		}
	};

	@Override
	protected boolean getBundle() {
		// Both ids default to 0 when the extra is missing; they are forwarded unchanged to the
		// speaker and talk screens.
		mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
		mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
		String content = getIntent().getStringExtra("EXTRAS_JSON_STRING");
		user_sch_id = getIntent().getIntExtra("user_sch_id",0);
		LogUtil.i("user_sch_id: " + user_sch_id);
		modulename = getIntent().getStringExtra("EXTRAS_MODULE_IDname");
		LogUtil.d(content);
		// A missing or empty JSON extra makes this return false before mJsonSchedule is built, so
		// the hooks that follow must not run on a null mJsonSchedule.
		if(FormatUtil.isNullorEmpty(content)) return false;
		
		mJsonSchedule = JSONUtil.createObject(content);
		LogUtil.json(mJsonSchedule);
			
		return true;
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_module_schedule_detail);
	}

	@Override
	protected void findView() {
		mImgModule = (GImageView) findViewById(R.id.imgModule);
		mTxtName2 = (TextView) findViewById(R.id.txtName2);
		mTxtDate = (TextView) findViewById(R.id.txtDate);
		mTxtLocation = (TextView) findViewById(R.id.txtLocation);
		mTxtDesc = (TextView) findViewById(R.id.txtDesc);
		mBaseInfo = (LinearLayout) findViewById(R.id.baseInfo); // 스피커영역
		mBaseSessionTalk = (LinearLayout) findViewById(R.id.baseSessionTalk);
		mBaseSchedule = (LinearLayout) findViewById(R.id.baseSchedule);
		mImgAdd = (ImageView) findViewById(R.id.imgAdd);
		mTxtSchedule = (TextView) findViewById(R.id.txtSchedule);
		mTxtSpeaker = (TextView) findViewById(R.id.txtSpeaker);

		vpMainImagePager = (MyViewPager) findViewById(R.id.vpMainImagePager); // 배너 뷰페이저

		mImgModule.setVisibility(View.GONE); // 대문 이미지
		
	}

	@Override
	protected void init() {
		mTxtTopTitle.setVisibility(View.VISIBLE);
		LogUtil.i("modulename:"+modulename);
		// The module name extra may be null, so a non-empty check picks between it and the generic
		// detail title.
		if(modulename != null && modulename.length() > 0){
			mTxtTopTitle.setText(modulename);
		}else{
			mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(), R.string.title_detail));
		}
		
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);

		// 배너스크롤뷰페이저 설정
		mDbHelper = new DBHelper(this);
		mainImagePagerAdapter	= new ImageViewPagerAdapter();					// Title 이미지 어뎁터
		vpMainImagePager.setAdapter(mainImagePagerAdapter);

		
		// 현재 디바이스의 사이즈를 구해서 할당하도록 하자
		getDisplaySize();
		// Scales the header image height from a 480-wide layout, where it is 267 high, to the
		// device width held in mDeviceSize[0]. A 1080-wide screen gives a rate of 2.25, a height
		// of 600.75, and 600 after truncation.
		double nRate = ((double)mDeviceSize[0] / (double)480);
		double imageH = (double)267;
		double imgH = imageH * nRate;
		int nH = (int) imgH;
		mImgModule.getLayoutParams().height = nH;

		// 사용자 스케줄 아이디가 없으면 스케줄 버튼 숨김
		if(user_sch_id == 0){
			mBaseSchedule.setVisibility(View.GONE);
		}
		
		if(JSONUtil.getInteger(mJsonSchedule, "is_my_schedule",0) == 1){
			mBaseSchedule.setVisibility(View.VISIBLE);
		}
		
		// setData must run before the request because it sets mScheduleID, which the request path
		// is built from.
		setData(); 
		callApi_getScheduleInfo();
	}
	
	private void setData(){
		// Stores the schedule id for the info request and the speaker screen; the register calls
		// read "id" from the JSON again instead.
		mScheduleID = JSONUtil.getInteger(mJsonSchedule, "id");
		mTxtName2.setText(JSONUtil.getString(mJsonSchedule, "name", ""));
		mTxtDate.setText(JSONUtil.getString(mJsonSchedule, "date", "") + "," + JSONUtil.getString(mJsonSchedule, "begin_at","") + " ~ " + JSONUtil.getString(mJsonSchedule, "end_at",""));
		mTxtLocation.setText(JSONUtil.getString(mJsonSchedule, "location", ""));
		mTxtDesc.setText(JSONUtil.getString(mJsonSchedule, "desc", ""));
		
		mTxtSpeaker.setText(LangUtil.getStringFromRes(getContext(), R.string.speaker));

		// A non-empty photo_1 path is joined to the server base and shown in the header ImageView,
		// and the pager is hidden. The pager stays hidden on later setData calls because
		// setViewPagerAdapter never makes it visible.
		String ImageUrl = JSONUtil.getString(mJsonSchedule, "photo_1");
	
		if(!FormatUtil.isNullorEmpty(ImageUrl)){
			mImgModule.setVisibility(View.VISIBLE);
			mImgModule.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mImgModule.setImageURL("https://api-server.example" + ImageUrl, ImageUrl);
			vpMainImagePager.setVisibility(View.GONE);
		}
		
		// A missing flag counts as 0, so the button starts in its add style with the add icon and
		// light text; any other value gives the remove style.
		if(JSONUtil.getInteger(mJsonSchedule, "is_my_schedule",0) == 0){ //schedule 안할경우 스케줄에 추가
			mBaseSchedule.setBackgroundResource(R.drawable.btn_schedule);
			mImgAdd.setImageResource(R.drawable.ic_add);
			mTxtSchedule.setText(LangUtil.getStringFromRes(getContext(), R.string.add_schedule));
			mTxtSchedule.setTextColor(0xFF9DC6DF);

		}else{
			mBaseSchedule.setBackgroundResource(R.drawable.btn_schedule_minus);
			mImgAdd.setImageResource(R.drawable.ic_minus);
			mTxtSchedule.setText(LangUtil. getStringFromRes(getContext(), R.string.remove_schedule));
			mTxtSchedule.setTextColor(0xFF5A5A5A);
		}
		
		// The loop always produces the strings "0", "1" and "2"; setImageView turns these numbers
		// into the three placeholder drawables, so the pager shows three local images.
		ArrayList<String> listImg = new ArrayList<String>();
		for(int i = 0; i < 3; i++){
			String img_url = i+"";
			
			if("".equals(img_url)) continue;
			if(img_url == null) continue;
			
			listImg.add(img_url);
		}
		if(listImg.size() > 0){
			setViewPagerAdapter(getContext(), listImg);
		}else{
			vpMainImagePager.setVisibility(View.GONE);
			mImgModule.setVisibility(View.VISIBLE);
			mImgModule.setImageResource(R.drawable.img_module_no);
		}

	}

	/**
	 * Fetches the current entry by mScheduleID and replaces mJsonSchedule with the server copy. If
	 * the request fails, nothing happens and the JSON from the intent stays on screen.
	 */
	private void callApi_getScheduleInfo() {
		GPClient client = new GPClient(this, 200);
		client.setUri("https://api-server.example/api/v1/schedule/"+mScheduleID);
		client.addParameter("_method", "GET");
		client.addProgress();
		client.setDecoder(new GJSONDecoder(1));

		client.addHandler(new GFailedHandler() {

			@Override
			public void failedExecute(GBean result) {
			}
		});

		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean result) {
				// The server reports membership as a boolean "bookmark"; it is copied into the
				// integer is_my_schedule field, which setData and the button listener read. A
				// missing bookmark counts as false and gives 0.
				JSONObject entity = (JSONObject) result.get("entity");

				if (JSONUtil.getBoolean(entity, "bookmark", false)) {
					JSONUtil.put(entity, "is_my_schedule", 1);
				}else{
					JSONUtil.put(entity, "is_my_schedule", 0);
				}
				mJsonSchedule = entity;
				Log.i("서버에서 받은 스케쥴상세정보 ", mJsonSchedule.toString());
				
				setData();
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}// end callHttp

	@Override
	protected void configureListener() {

		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mBaseInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The speakers value is read as a string and parsed into an array, then sent as a
				// string to the speaker screen with the schedule type.
				JSONArray json =  JSONUtil.createArray(JSONUtil.getString(mJsonSchedule, "speakers"));
				
				Intent intent = new Intent(getApplicationContext(), AtvSpeaker.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("EXTRAS_TYPE", AtvSpeaker.TYPE_SCHEDULE);
				intent.putExtra("EXTRAS_JSON_STRING", json.toString());
				intent.putExtra("EXTRAS_EVENT_ID", mEventID);
				intent.putExtra("EXTRAS_MODULE_ID", mModuleID);
				intent.putExtra("EXTRAS_SCHEDULE_ID", mScheduleID);
				startActivity(intent);
				
			}
		});

		mBaseSessionTalk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(v.getContext(), AtvTalkList.class);
				i.putExtra("EXTRAS_EVENT_ID", mEventID);
				// The talk list gets the module_id and id from the current JSON, which may have
				// been replaced by the server copy, with 0 when missing.
				i.putExtra("EXTRAS_MODULE_ID", JSONUtil.getInteger(mJsonSchedule, "module_id",0));
				i.putExtra("EXTRAS_TITLE", "Session Talk");
				i.putExtra("EXTRAS_COMPONENT_ID", JSONUtil.getInteger(mJsonSchedule, "id",0));
				i.putExtra("EXTRAS_COMPONENT_TYPE", "schedule");
				startActivity(i);
			}
		});
		mBaseSchedule.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The current flag picks the action: 0 or missing registers, anything else
				// unregisters.
				if(JSONUtil.getInteger(mJsonSchedule, "is_my_schedule",0) == 0){
					callApi_getScheduleRegister(true);
				}else{
					callApi_getScheduleRegister(false);
				}
			}
		});
	}

	/**
	 * Sends a register or unregister request for the schedule id in mJsonSchedule, using 0 when it
	 * is absent. On success it changes only the local flag and does not re-read the entry from the
	 * server.
	 */
	private void callApi_getScheduleRegister(final boolean isAdd) {
		GPClient client = new GPClient(this, 200);
		if(isAdd){
			client.setUri("https://api-server.example/api/v1/schedule/" + JSONUtil.getInteger(mJsonSchedule, "id",0) +"/register");
		}else{
			client.setUri("https://api-server.example/api/v1/schedule/" + JSONUtil.getInteger(mJsonSchedule, "id",0) +"/unregister");
		}
		client.addParameter("_method", "GET");
		client.addProgress();
		client.setDecoder(new GJSONDecoder(3));

		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean result) {
				LogUtil.d("failedExecute bean.getHttpStatus() : " + result.getHttpStatus());
				// Only a 401 and statuses other than 400 and 500 show a toast; 400 and 500 are
				// logged only, so the user sees nothing and the button keeps its old state.
				if (result.getHttpStatus() == 401) {
					Alert.toastLong(getContext(), "등록된 모듈이"+"  없습니다.");
				}else if (result.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				}else if (result.getHttpStatus() == 500){
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				}else{
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
			}
		});

		client.addHandler(new IHttpHandler() { 
			@Override
			public GBean handle(GBean result) {
				if(isAdd){
					// The local flag is flipped so that setData redraws the button in its new
					// style and the next tap sends the opposite request.
					JSONUtil.put(mJsonSchedule, "is_my_schedule", 1);
					Alert.toastShort(getContext(), LangUtil.getStringFromRes(getContext(), R.string.added));
				}else{
					JSONUtil.put(mJsonSchedule, "is_my_schedule", 0);
					Alert.toastShort(getContext(), LangUtil.getStringFromRes(getContext(), R.string.deleted));
				}
				setData();
				
				//데이터 리스트 새로고침
				setResult(RESULT_OK);
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}// end callHttp
	
	/**
	 * Keeps the local alarm in line with membership. Adding cancels any existing alarm for the
	 * schedule id and sets a new one before the start time. Removing cancels the alarm and clears
	 * the flag in the database. Both paths update is_my_schedule, redraw, and set RESULT_OK.
	 */
	public void updateScheduldeAfterProc(boolean isAdd){
		
		if(isAdd){
			//알람세팅
			int nDefaultAlarm = 0;
		
			int id = JSONUtil.getInteger(mJsonSchedule, "id", 0);
			
			
			// A positive value from getScheduleAlarm means an alarm may already be pending, so it
			// is cancelled first. The PendingIntent is rebuilt with the same receiver class and
			// request code id. Intent matching ignores extras, so this finds the alarm set
			// earlier.
			if(mDbHelper.getScheduleAlarm(id) > 0){
				try{
					AlarmManager alarmMgr = null;
					Intent alarmIntent = null;
					alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
					alarmIntent = new Intent(AtvScheduleDetail.this, AlarmReceiver.class);
					
					alarmIntent.putExtra("type", "alarm");
					alarmIntent.putExtra("schedule_id", id);
					
					PendingIntent pendingIntent = PendingIntent.getBroadcast(AtvScheduleDetail.this, id, alarmIntent,  0);
					
					alarmMgr.cancel(pendingIntent);
				}catch(Exception e){
					Log.e("알람 등록 취소 에러 ", e.toString());
				}
			}
			
			// Index 0 of the alarm setting list is always used; its number is passed with the
			// start time to compute when the alarm fires.
			int alarmStatus = AlarmSetDTO.getAlarmSetList().get(nDefaultAlarm).getNo();

			String content = JSONUtil.getString(mJsonSchedule, "name", "");
			String location = JSONUtil.getString(mJsonSchedule, "location", ""); 
			String date = JSONUtil.getString(mJsonSchedule, "date", "");
			String begin_at = JSONUtil.getString(mJsonSchedule, "begin_at", "");
			String end_at = JSONUtil.getString(mJsonSchedule, "end_at", "");
			
			
			String strMessage = "알림:"+content + "이 "+ location +"에서 " + begin_at + "에 시작합니다.";
			
			AlarmManager alarmMgr = null;
			Intent alarmIntent = null;
			alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			alarmIntent = new Intent(AtvScheduleDetail.this, AlarmReceiver.class);
			
			alarmIntent.putExtra("type", "alarm");
			alarmIntent.putExtra("schedule_id", id);
			alarmIntent.putExtra("message", strMessage);
			alarmIntent.putExtra("push_type_id", "11");
			
				
			// FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent, so the message
			// text is refreshed when the alarm is set again.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(AtvScheduleDetail.this, id, alarmIntent,  PendingIntent.FLAG_UPDATE_CURRENT);
			Calendar calendar = Calendar.getInstance();		// 지정한 시간
			Calendar nowTime = Calendar.getInstance();  	// 현재 시간
			
			Log.i("일정 ", date + " " +begin_at + " "+end_at);
			// Builds the start time as "date begin_at:00", adding seconds to begin_at, before it
			// is converted into the alarm time.
			String tmpTime = date + " "+ begin_at +":00";
			try
			{
				String result = mDbHelper.getAlarmTimeTrans(tmpTime, alarmStatus);
				
				// The converted time is read as fixed-width digits: characters 0 to 3 are the
				// year, then two each for month, day, hour and minute. Calendar months start at
				// zero, so month digits 03 become month 2.
				String year = result.substring(0, 4);
				String mounth = result.substring(4,6);
				String day = result.substring(6,8);
				
				String hour = result.substring(8, 10);
				String min = result.substring(10, 12);
				calendar.set(Integer.parseInt(year), Integer.parseInt(mounth) - 1, Integer.parseInt(day),
						Integer.parseInt(hour), Integer.parseInt(min), 0);
				calendar.add(Calendar.SECOND, 0);		
				// The alarm is set only when the computed time is still in the future. A parse or
				// substring failure in this block is caught, no alarm is set, and the schedule is
				// still marked as added.
				if(nowTime.getTimeInMillis() < calendar.getTimeInMillis()){
					alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),pendingIntent);
				}
			}catch(Exception e){
				
			}
			
			JSONUtil.put(mJsonSchedule, "is_my_schedule", 1);
			Alert.toastShort(getContext(), LangUtil.getStringFromRes(getContext(), R.string.added));

		}else{
			int id = JSONUtil.getInteger(mJsonSchedule, "id", 0);
			
			// Cancels the alarm with the same request code and receiver match as the add branch.
			if(mDbHelper.getScheduleAlarm(JSONUtil.getInteger(mJsonSchedule, "id", 0)) > 0){
				try{
					AlarmManager alarmMgr = null;
					Intent alarmIntent = null;
					alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
					alarmIntent = new Intent(AtvScheduleDetail.this, AlarmReceiver.class);
					
					alarmIntent.putExtra("type", "alarm");
					alarmIntent.putExtra("schedule_id", id);
					
					PendingIntent pendingIntent = PendingIntent.getBroadcast(AtvScheduleDetail.this, id, alarmIntent,  0);
					
					alarmMgr.cancel(pendingIntent);
				}catch(Exception e){
					Log.e("알람 등록 취소 에러 ", e.toString());
				}
			}
			
			// Clears the schedule's membership flag in the local database, so the alarm check here
			// no longer treats it as stored.
			mDbHelper.updateSchedule_isMySchedule(JSONUtil.getInteger(mJsonSchedule, "id",0), 0, 0);
			JSONUtil.put(mJsonSchedule, "is_my_schedule", 0);
			Alert.toastShort(getContext(), LangUtil.getStringFromRes(getContext(), R.string.delete));
			
		}
		setData(); 
		setResult(RESULT_OK);
		
	}

	/**
	 * MainImage 어뎁터 설정
	 * 
	 * @param context
	 * @param listimg
	 */
	public void setViewPagerAdapter(Context context, ArrayList<String> listimg) {
		// Removes any queued advance before rebuilding, so repeated calls from setData do not
		// stack several five-second timers.
		mMainImageHandler.removeCallbacks(mMainImageRunnable);
		vpMainImagePager.setOffscreenPageLimit(10);
		// Null or empty input hides the pager and returns before the adapter is cleared, so the
		// old pages stay in it.
		if (listimg == null || listimg.size() == 0) {
			vpMainImagePager.setVisibility(View.GONE);
			return;
		}
		
		mainImagePagerAdapter.clear();

		// When the adapter asks for a reload, the same number-to-drawable mapping is applied again
		// to the view.
		mainImagePagerAdapter.setOnReLoadListener(new ImageViewPagerAdapter.IReLoadListener() {
			@Override
			public void onReLoad(GImageView target, String url) {
				setImageView(target, url);
			}
		});

		for (int i = 0; i < listimg.size(); i++) {
			String url = listimg.get(i);

			GImageView imageView = new GImageView(getContext());
			setImageView(imageView, url);
			mainImagePagerAdapter.add(imageView, url);

		}
		// Each page selection or settled scroll restarts the five-second countdown. While the user
		// drags, positionOffset is non-zero and the timer stays removed, so auto-advance pauses
		// until the pager stops on a page.
		vpMainImagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mMainImageHandler.removeCallbacks(mMainImageRunnable);
				mMainImageHandler.postDelayed(mMainImageRunnable, 5000);
				LogUtil.d(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				mMainImageHandler.removeCallbacks(mMainImageRunnable);
				if (positionOffset == 0) {
					mMainImageHandler.postDelayed(mMainImageRunnable, 5000);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Starts on the first page and queues the first advance five seconds later.
		vpMainImagePager.setCurrentItem(0);
		mMainImageHandler.removeCallbacks(mMainImageRunnable);
		mMainImageHandler.postDelayed(mMainImageRunnable, 5000);
		
	}

	/**
	 * The url must be a decimal integer string, or Integer.parseInt throws. The values 0, 1 and 2
	 * map to the three placeholder drawables, and values of 3 or more get the banner image. A
	 * negative number passes the under-3 check but matches no case, so only the tag is set.
	 */
	private void setImageView(GImageView imageView, String url) {
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setCallback(null);
		imageView.setTag(null);
		LogUtil.i("url: "+ url + ":" +Integer.parseInt(url));
		if(Integer.parseInt(url) < 3){
			
			switch (Integer.parseInt(url)) {
			case 0:
				imageView.setImageResource(R.drawable.img_module_no1);
				break;

			case 1:
				imageView.setImageResource(R.drawable.img_module_no2);
				break;

			case 2:
				imageView.setImageResource(R.drawable.img_module_no3);
				break;
			}
			imageView.setTag(url);
		} else {
			imageView.setTag(url);
			imageView.setImageResource(R.drawable.banner_quick);
		}
	}

	// 닫힌 화면의 배너를 계속 넘기지 않도록
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after the superclass teardown, so a queued advance cannot reach the pager after the
		// screen is destroyed.
		mMainImageHandler.removeCallbacks(mMainImageRunnable);
	}

}// end class
