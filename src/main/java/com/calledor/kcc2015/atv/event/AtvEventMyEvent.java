package com.calledor.kcc2015.atv.event;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.atv.AtvBase;
import com.calledor.kcc2015.atv.message.AtvMessage;
import com.calledor.kcc2015.atv.message.AtvMessageTalk;
import com.calledor.kcc2015.atv.module.AtvModuleMain;
import com.calledor.kcc2015.atv.module.talk.AtvTalkDetail;
import com.calledor.kcc2015.atv.user.AtvUserLoginGate;
import com.calledor.kcc2015.net.http.GFailedHandler;
import com.calledor.kcc2015.net.http.GJSONDecoder;
import com.calledor.kcc2015.net.http.GPClient;
import com.calledor.kcc2015.start.AlarmReceiver;
import com.calledor.kcc2015.util.Alert;
import com.calledor.kcc2015.util.DBHelper;
import com.calledor.kcc2015.util.FormatUtil;
import com.calledor.kcc2015.util.ImageUtil;
import com.calledor.kcc2015.util.InflateUtil;
import com.calledor.kcc2015.util.JSONUtil;
import com.calledor.kcc2015.util.LangUtil;
import com.calledor.kcc2015.util.LogUtil;
import com.calledor.kcc2015.util.SPUtil;
import com.calledor.kcc2015.view.GImageView;
import com.calledor.kcc2015.view.GListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * 
 * 일정관리 > 내 이벤트
 * 모듈리스트 Activity
 *
 */

public class AtvEventMyEvent extends AtvBase implements GListView.IMakeView {
	private GListView mList = null;
	private LinearLayout mBaseNodata = null;
	
	private HashMap<String, Bitmap> mImgMap = new HashMap<String, Bitmap>();
	private LinearLayout.LayoutParams mImgParam = null;
	
	private ImageView mImgMessage = null;
	private TextView mTxtMessageCount = null;
	private TextView tvMessage = null;
	
	private DBHelper mDbHelper = null;
	public static AtvEventMyEvent myeventActivity;
	
	private TextView mTxtMyevent = null;
	Calendar calendar=Calendar.getInstance();
	public int tYear, tMonth, tDay;
	private DBHelper getDBHelper () {
        if (mDbHelper == null)
            mDbHelper = new DBHelper(this);
        return mDbHelper;
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Holds the most recently created instance. Each onCreate overwrites it and nothing here
		// clears it.
		myeventActivity = this;
		checkPush();
	}
	@Override
	protected void setView () {
		setView(R.layout.atv_event_myevent);
	}
	
	@Override
	protected void findView () {
		View view = InflateUtil.inflate(getContext(), R.layout.item_tab_myevent, null);
		mBaseTop.addView(view);
		mTxtMyevent = (TextView) mBaseTop.findViewById(R.id.txtMyevent);
		mList = (GListView) findViewById(R.id.list);
		mBaseNodata = (LinearLayout) findViewById(R.id.baseNodata);
		mImgMessage = (ImageView) findViewById(R.id.imgMessage);
		mTxtMessageCount = (TextView) findViewById(R.id.txtMessageCount);
		tvMessage = (TextView) findViewById(R.id.tvMessage);
		tvMessage.setText("문의");
	}
	
	@Override
	protected void init () {
		mTxtTopTitle.setVisibility(View.VISIBLE);
		mTxtTopTitle.setText(R.string.app_title);

		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftTxt.setVisibility(View.GONE);
		mBtnTopRightImg3.setVisibility(View.VISIBLE);
		mBtnTopRightImg3.setImageResource(R.drawable.btn_top_setting);
		
		mTxtMessageCount.setVisibility(View.INVISIBLE);
		
		mViewShadow.setVisibility(View.GONE);
		mTxtMyevent.setText(LangUtil.getStringFromRes(getContext(), R.string.myevent));
		
		mList.setViewMaker(R.layout.row_event_myevent, this); // Set Layout & IMakeView(Callback)
		mList.setNoData(mBaseNodata);  // Set NoData view
		
		mList.setNoDataVisibility(false);
		
		// mDeviceSize must be filled before the width calculation below.
		if (mDeviceSize == null)
			getDisplaySize();
		// Three square images share the screen width minus 45dp. Example: 1080 px at density 3
		// gives (1080 - 135) / 3 = 315 px.
		int imgSize = (int) ((mDeviceSize[0] - ImageUtil.dipToPixel(this, 45)) / 3.);
		mImgParam = new LinearLayout.LayoutParams(imgSize, imgSize);
	
		
		callApi_getMyEventList();
		
	
	}
	/**
	 * notification push... type 별로 각각 띄어준다.
	 */
	private void checkPush() {
		LogUtil.intent("checkPush", getIntent());
		String action = getIntent().getAction();
		// Only a notification launch is routed. Types "1" and "2" open AtvTalkDetail and "3" opens
		// AtvMessageTalk; any other type stays on this screen. A non-null push_type_id means
		// extras exist, so copying them forward is safe.
		if("ACTION_NOTIFY".equals(action)) {
			String push_type_id = getIntent().getStringExtra("push_type_id");
			if("1".equals(push_type_id)){
				Intent intent = new Intent();
				intent.setAction("ACTION_NOTIFY");
				intent.putExtras(getIntent().getExtras());
				intent.setClass(this, AtvTalkDetail.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else if("2".equals(push_type_id)){
				Intent intent = new Intent();
				intent.setAction("ACTION_NOTIFY");
				intent.putExtras(getIntent().getExtras());
				intent.setClass(this, AtvTalkDetail.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else if("3".equals(push_type_id)){
				Intent intent = new Intent();
				intent.setAction("ACTION_NOTIFY");
				intent.putExtras(getIntent().getExtras());
				intent.setClass(this, AtvMessageTalk.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} 
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();
		// A LOGOUT intent goes straight to the login gate. It uses superFinish so the double-back
		// confirmation does not apply.
		if("LOGOUT".equals(action)) {
			Intent i = new Intent(getContext(), AtvUserLoginGate.class);
			startActivity(i);
			superFinish();
			return;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// init runs on every resume, so the event list and message count are fetched again
		// whenever the screen returns to the front. The count badge is also hidden again.
		init();
	}
	@Override
	protected void configureListener () {
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AtvEventMyEvent.this, AtvEventList.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});
		
		mBtnTopLeftTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AtvEventMyEvent.this, AtvEventList.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});
		
		mBtnTopRightImg3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AtvEventMyEvent.this, AtvEventSettingMain.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});
		
		mImgMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AtvEventMyEvent.this, AtvMessage.class);
				startActivity(intent);
			}
		});
		
		tvMessage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AtvEventMyEvent.this, AtvMessage.class);
				startActivity(intent);
				
			}
		});
	}
	
	//1.내 이벤트 리스트
	private void callApi_getMyEventList() {
		GPClient client = new GPClient(this);
		client.setUri("https://api.events.example/api/v1/event");
		client.addParameter("_method", "GET");
		client.setDecoder(new GJSONDecoder(2));
		client.addHandler(new GFailedHandler(){
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				
				if(bean.getHttpStatus() == 401) {
					Alert.toastLong(getContext(), "등록된 이벤트가  없습니다.");
				}else if(bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : " + 400);
				}else if(bean.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : " + 500);
					
				}else {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
				// The message count is fetched even when the event list fails, so the badge still
				// updates.
				callApi_getMessageInfo();
			}
		});
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean data) {
				JSONArray jsonArray = (JSONArray) data.get("entity");
				LogUtil.d("jsonArray : " + jsonArray.toString());
				addSortList(jsonArray);
				// Delete-then-insert replaces the stored my-event rows with the server response.
				// The rows are stored in server order; only the list is sorted.
				getDBHelper().deleteEventMy();  // Delete 내 이벤트 관련 INFO
				getDBHelper().insertEventList_My(jsonArray);
				callApi_getMessageInfo();
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}
	//문의카운트
	private void callApi_getMessageInfo() {
		GPClient client = new GPClient(this, 200);
		client.setUri("https://api.events.example/api/v1/message");
		client.addParameter("_method", "GET");
		client.setDecoder(new GJSONDecoder(2));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean data) {
			}
		});
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean data) {
				JSONArray jsonArray = (JSONArray) data.get("entity");
				int counts = getDBHelper().insertMessageList(jsonArray);
				LogUtil.d("counts : " + counts);
				int count = getDBHelper().getMessageUnreadCount();
				mTxtMessageCount.setText(String.valueOf(count));
				// This only ever shows the badge. Hiding it again is left to init on the next
				// resume.
				if(count > 0) {
					mTxtMessageCount.setVisibility(View.VISIBLE);
				}
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}
	
	private void addSortList(JSONArray jsonArray) {
		ArrayList<JSONObject> arr = new ArrayList<JSONObject>();
    	for(int i = 0; i<jsonArray.length(); i++) {
			JSONObject jsonData = JSONUtil.getJSONObject(jsonArray, i);
			arr.add(jsonData);
		}
		
		Collections.sort(arr, new Comparator<JSONObject>() {
	        public int compare(JSONObject a, JSONObject b) {
	        	// Arguments are swapped (b before a), so the list is sorted newest begin_at first.
	        	// Plain string comparison matches date order only for fixed-width "yyyy-MM-dd
	        	// HH:mm:ss" values; a missing begin_at becomes "" and sorts last.
	        	String valA = JSONUtil.getString(b, "begin_at", "");
	        	String valB = JSONUtil.getString(a, "begin_at", "");
	        	
	        	return valA.compareTo(valB);
	        }
	    });

		mList.removeAll();
		mList.refresh();
		mList.addItems(arr);
    }
	public View makeFooter() {
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.atv_img_temp, null, false);
		GImageView imgView = (GImageView) view.findViewById(R.id.img);
		
		setImageView(imgView, "/data/uploaded/asdfdsafdsfdsfasfsfsd/sample.user@mail.example.png", "100", R.drawable.img_list_event_no);
		return view;
	}
	
	@Override
	public View makeView(GListView.GListAdapter adapter, int position, View convertView, ViewGroup parent) {
		final JSONObject json = adapter.getItem(position);
		// This id is captured by the delete and detail listeners below, so it must be read per row
		// and not cached across binds.
		final int id = JSONUtil.getInteger(json, "id");
		
		// Declare UIComponents
		GImageView imgIcon = (GImageView) convertView.findViewById(R.id.imgIcon);
		GImageView imgContent0 = (GImageView) convertView.findViewById(R.id.imgContent0);
		GImageView imgContent1 = (GImageView) convertView.findViewById(R.id.imgContent1);
		GImageView imgContent2 = (GImageView) convertView.findViewById(R.id.imgContent2);
		
		// Set ImageLayoutParams
		((View) imgContent0.getParent()).getLayoutParams().height = mImgParam.height;
		((View) imgContent1.getParent()).getLayoutParams().height = mImgParam.height;
		((View) imgContent2.getParent()).getLayoutParams().height = mImgParam.height;
		((View) imgContent0.getParent()).getLayoutParams().width = mImgParam.width;
		((View) imgContent1.getParent()).getLayoutParams().width = mImgParam.width;
		((View) imgContent2.getParent()).getLayoutParams().width = mImgParam.width;
		
		TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
		TextView txtDate = (TextView) convertView.findViewById(R.id.txtDate);
		TextView txtPlace = (TextView) convertView.findViewById(R.id.txtPlace);
		TextView txtDelete = (TextView) convertView.findViewById(R.id.txtDelete);
		TextView txtDetail = (TextView) convertView.findViewById(R.id.txtDetail);
		TextView txtDDay = (TextView) convertView.findViewById(R.id.txtDDay);
		
		LinearLayout llAll = (LinearLayout) convertView.findViewById(R.id.llAll);
		LinearLayout layoutGo = (LinearLayout) convertView.findViewById(R.id.layoutGo);
		TextView txtCountDesc = (TextView) convertView.findViewById(R.id.txtCountDesc);
		
		txtTitle.setText(JSONUtil.getString(json, "name"));
		txtPlace.setText(JSONUtil.getString(json, "location"));
		
		String begin_at  = JSONUtil.getString(json, "begin_at", "", false);
		String end_at  = JSONUtil.getString(json, "end_at", "", false);
		
		Log.i("begin_at", begin_at);
		Log.i("end_at ", end_at);
		
		
		//end_at 시작부분 (begin_at의 날짜 substring)
		String s1 = begin_at.substring(0,5);
		//Replace
		end_at = end_at.replace(s1, "");
		Log.i("end_at substring후", end_at);
		
		// end_at was shortened above, so the full end date is read again for parsing.
		String strEndDate = JSONUtil.getString(json, "end_at", "", false);
		
		//"2015-05-03 12:00:00" => 2015/05/03가 되도록 해야함
		
		String strBeginYear = begin_at.substring(0,4);
		String strBeginMonth = begin_at.substring(5,7);
		String strBeginDay = begin_at.substring(8,10);
		
		Calendar startCal;
		Calendar todayCal;
		todayCal = Calendar.getInstance();  //Today's Calendar
		Calendar endCal;
		
		int startYear = Integer.parseInt(strBeginYear);
		int startMonth = Integer.parseInt(strBeginMonth);
		int startDay = Integer.parseInt(strBeginDay);
		
		String strEndYear = strEndDate.substring(0,4);
		String strEndMonth = strEndDate.substring(5,7);
		String strEndDay = strEndDate.substring(8,10);
		
		int int_end_year = Integer.parseInt(strEndYear);
		int int_end_month = Integer.parseInt(strEndMonth);
		int int_end_day = Integer.parseInt(strEndDay);
		
		
		int nYear=todayCal.get ( Calendar.YEAR ) ;
		int nMonth=todayCal.get ( Calendar.MONTH );
		int nDayOfMonth=todayCal.get ( Calendar.DAY_OF_MONTH );
		// Clearing and resetting to year, month and day moves today to local midnight. The
		// millisecond differences below are then whole-day multiples.
		todayCal.clear();
		// nMonth comes from Calendar.MONTH and is already zero-based, so unlike the start and end
		// dates it gets no -1.
		todayCal.set(nYear, nMonth, nDayOfMonth); // 현재의 년,월,일
		Log.i("오늘 year", Integer.toString(nYear));
		Log.i("오늘 month", Integer.toString(nMonth));
		Log.i("오늘 day", Integer.toString(nDayOfMonth));
		
		startCal = Calendar.getInstance();
		startCal.clear();
		// Calendar months are zero-based, so "05" becomes 4.
		startCal.set(startYear, startMonth - 1, startDay); // 시작일의 년,월,일
		
		//날짜 빼기
		long lngBeginDate = startCal.getTimeInMillis();
		long lngTodayDate = todayCal.getTimeInMillis();
		
		//시작일까지 남은 일수 (지났으면 음수)
		long lngResultDate = (lngBeginDate - lngTodayDate) / (24*60*60*1000);
		Log.i("디데이 결과값 millis", Long.toString(lngResultDate));
		int resultDate = (int) lngResultDate;
		Log.i("디데이 결과값 int", Integer.toString(resultDate));
		
		//종료일자
		endCal = Calendar.getInstance();
		endCal.clear();
		endCal.set(int_end_year, int_end_month - 1, int_end_day); // 종료일의 년,월,일
		long lngEndDate = endCal.getTimeInMillis();
		
		//millis to date
		int resultEndDate = (int)((lngEndDate - lngTodayDate) / (24*60*60*1000)); 
		Log.i("종료일자기준 결과값 ", Integer.toString(resultEndDate + 1));
		
		txtDDay.setText("");
		// Badge rules: "D-n" before the start day, "D-Day" on it. After the start day it shows
		// "종료" once the end date is before today; otherwise it shows "D+n", counted from the start
		// date.
		if (resultDate > 0) {
			String resultNumber = String.format("D-%d", resultDate);
			Log.i("resultNumber",resultNumber);
			txtDDay.setText("D-" + Integer.toString(resultDate));
		} else if (resultDate == 0){ 
			txtDDay.setText("D-Day");
		} else {
			int resultEndNegative = Math.abs(resultDate);  //절대값으로 가져옴
			String resultNumber = String.format("D+%d", resultEndNegative);
			Log.i("resultNumber",resultNumber);
			// Both values are midnights, so on the end day itself the event still counts as
			// running.
			if (lngEndDate < lngTodayDate) {   //현재 시간보다 end_at이 작다 (지나서 플러스가 되버렸다) 하면 행사종료
				txtDDay.setText("종료");
				Log.i("행사날짜 지남",resultNumber);
			} else {  //resultDate < 0)  디데이는 지나서 플러스가 되버려도, 종료일이 지나지 않았으면 행사중
				txtDDay.setText("D+" + Integer.toString(resultEndNegative));
				Log.i("행사중",resultNumber);
			}
		}
		
		txtDate.setText(begin_at + " ~ " + end_at);
		txtCountDesc.setText(String.format(LangUtil.getStringFromRes(
				getContext(), R.string.participation), FormatUtil.toPriceFormat(JSONUtil.getInteger(json, "num_user", 0))));
		
		String icon  = JSONUtil.getString(json, "icon", "", false);
		String photo1  = JSONUtil.getString(json, "photo_1_thumb", "", false);
		String photo2  = JSONUtil.getString(json, "photo_2_thumb", "", false);
		String photo3  = JSONUtil.getString(json, "photo_3_thumb", "", false);
		
		// Thumbnails are preferred; an empty thumbnail falls back to the full photo field.
		if(FormatUtil.isNullorEmpty(photo1)) {
			photo1  = JSONUtil.getString(json, "photo_1", "", false);
		}
		if(FormatUtil.isNullorEmpty(photo2)) {
			photo2  = JSONUtil.getString(json, "photo_2", "", false);
		}
		if(FormatUtil.isNullorEmpty(photo3)) {
			photo3  = JSONUtil.getString(json, "photo_3", "", false);
		}
		
		// Set ImageView
		setImageView_Icon(imgIcon, icon, "100", R.drawable.img_list_event_logo_no);
		setImageView(imgContent0, photo1, "100", R.drawable.img_list_event_no);
		setImageView(imgContent1, photo2, "100", R.drawable.img_list_event_no);
		setImageView(imgContent2, photo3, "100", R.drawable.img_list_event_no);
		
		// Set interface
		txtDetail.setText(LangUtil.getStringFromRes(getContext(), R.string.detail));
		txtDelete.setText(LangUtil.getStringFromRes(getContext(), R.string.edu_delete));
		
		txtDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Alert alert = new Alert();
				alert.setOnCloseListener(new Alert.OnCloseListener() {
					@Override
					public void onClose(DialogInterface dialog, int which) {
						// Only which == 1 removes the event; any other result leaves it.
						if(which == 1)
							callApi_removeEvent(id);
					}
				});
				alert.showAlert(getContext(), LangUtil.getStringFromRes(getContext(), R.string.event_delete), true, 
						new String[]{LangUtil.getStringFromRes(getContext(), R.string.confirm), LangUtil.getStringFromRes(getContext(), R.string.cancel)});
			}
		});
		
		layoutGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row's full JSON and its id are both passed on to AtvModuleMain.
				Intent intent = new Intent(getContext(), AtvModuleMain.class);
				intent.putExtra("EXTRAS_JSON_STRING", json.toString());
				intent.putExtra("EXTRAS_ID", id);
				startActivity(intent);
			}
		});
		
		llAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), AtvModuleMain.class);
				intent.putExtra("EXTRAS_JSON_STRING", json.toString());
				intent.putExtra("EXTRAS_ID", id);
				startActivity(intent);
			}
		});
		
		
		return convertView;
	}
	
	/**
	 * Images are cached in mImgMap by raw path, regardless of size, and no entry is removed here.
	 * The callback is cleared first so a recycled view does not accept a bitmap from its previous
	 * request. Placeholders use FIT_XY and loaded photos use CENTER_CROP.
	 */
	private void setImageView (final GImageView imageView, String path, String size, final int resId) {
		final String url = path;
		imageView.setCallback(null);
		if (FormatUtil.isNullorEmpty(url)) {
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageResource(resId);
		} else if (mImgMap.containsKey(url)) {
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setImageBitmap(mImgMap.get(url));
		} else {
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageResource(resId);
			imageView.setCallback(new GImageView.Callback() {
				@Override
				public void callback (int result, Object tag, Bitmap bitmap) {
					// Single-shot: the callback detaches itself before applying the result.
					imageView.setCallback(null);
					if (result == 1 && bitmap != null) {
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						imageView.setImageBitmap(bitmap);
						imageView.setTag(url);
						mImgMap.put(url, bitmap);
					} else {
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						imageView.setImageResource(resId);
					}
				}
			});
			// The size-wrapped URL is fetched, while the raw path stays the cache key.
			imageView.setImageURL(ImageUtil.wrapImgUrl(path, size), url);
		}
	}
	
	/**
	 * Same caching and callback handling as setImageView, but the view's scale type is never
	 * changed.
	 */
	private void setImageView_Icon (final GImageView imageView, String path, String size, final int resId) {
		final String url = path;
		imageView.setCallback(null);
		if (FormatUtil.isNullorEmpty(url)) {
			imageView.setImageResource(resId);
		} else if (mImgMap.containsKey(url)) {
			imageView.setImageBitmap(mImgMap.get(url));
		} else {
			imageView.setImageResource(resId);
			imageView.setCallback(new GImageView.Callback() {
				@Override
				public void callback (int result, Object tag, Bitmap bitmap) {
					imageView.setCallback(null);
					if (result == 1 && bitmap != null) {
						imageView.setImageBitmap(bitmap);
						imageView.setTag(url);
						mImgMap.put(url, bitmap);
					} else {
						imageView.setImageResource(resId);
					}
				}
			});
			imageView.setImageURL(ImageUtil.wrapImgUrl(path, size), url);
		}
	}
	
	//Delete 내  이벤트 삭제 API
	private void callApi_removeEvent(final int id) {
		GPClient client = new GPClient(this, 200);
		// The event id goes in the path; the request is sent with _method=GET.
		client.setUri("https://api.events.example/api/v1/event/" + id + "/unregister");
		client.addParameter("_method", "GET");
		client.addProgress();
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean data) {
				Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
			}
		});
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean data) {
				// The local row is removed first, then the list is reloaded from the server so
				// screen and database match.
				getDBHelper().deleteEvent_My(id);
				callApi_getMyEventList();
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}
	
	@Override
	public void finish() {
		alertFinish();
	}
	@Override
	public void onBackPressed() {
		finish();
	}
	private boolean IS_READY_KILL = false;
	/**
	 * The first press sets the flag, shows a toast and schedules a reset after 3000 ms. A second
	 * press inside that window closes the screen.
	 */
	public void alertFinish () {
        // A new Handler is created on every call, so removeMessages acts only on this call's
        // handler.
        Handler h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                IS_READY_KILL = false;
            }
        };

        if(IS_READY_KILL) {
            h.removeMessages(0);
            superFinish();
        } else {
            IS_READY_KILL = !IS_READY_KILL;
            Alert.toastShort(this, R.string.txt_guide_app_finish);
            h.sendEmptyMessageDelayed(0, 3000);
        }
    }
	@Override
	public void superFinish() {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intentAlarmBroadCast = new Intent(this, AlarmReceiver.class);
		// Cancelling matches an alarm only if its PendingIntent used request code 1010 and an
		// equivalent intent to AlarmReceiver.
		PendingIntent pendingAlarm = PendingIntent.getBroadcast(this , 1010, intentAlarmBroadCast, 0);
		alarmManager.cancel(pendingAlarm);
		super.finish();
		
	}
	

	/**
	 * For each entry, the entry's id is written under "module_id:<module_id>-last_id" in spu.sys,
	 * then the event list is reloaded. It uses execute rather than cancelAndExecute.
	 */
	private void callApi_getMyEventModuleCount() {
		
		GPClient client = new GPClient(this);
		client.setUri("https://api.events.example/api/v1/event/moduleCount");
		client.addParameter("_method", "GET");
		client.setDecoder(new GJSONDecoder(2));
		client.addHandler(new GFailedHandler(){
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				
				if(bean.getHttpStatus() == 401) {
					Log.i("실패", "401에러");
				}else if(bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : " + 400);
				}else if(bean.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : " + 500);	
				}else {
					Log.i("기타에러", "");
				}
			}
		});
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean data) {
				JSONArray jsonArray = (JSONArray) data.get("entity");
				int TotalCount = jsonArray.length();
				Log.i("모듈 카운트 데이터 수", Integer.toString(TotalCount));

				for (int i = 0; i < TotalCount; i++) {
					JSONObject jsonData = JSONUtil.getJSONObject(jsonArray, i);
					if (jsonData != null) {
						String moduleGroupId = JSONUtil.getString(jsonData, "module_id");
						String id = JSONUtil.getString(jsonData, "id");  //이벤트 아이디값 
						SPUtil.getInstance().readString(AtvEventMyEvent.this,
								"spu.sys", "module_id:" + moduleGroupId + "-last_id", "0");
						SPUtil.getInstance().readString(AtvEventMyEvent.this,
								"spu.sys", "module_id:" + moduleGroupId + "-prev_last_id",
								"0");
						//SPU 저장
						SPUtil.getInstance().writeString(AtvEventMyEvent.this,
								"spu.sys",
								"module_id:" + moduleGroupId + "-last_id",
								id);
					}
				}
				callApi_getMyEventList();		
				return null;
			}
		});
		GExecutor.getInstance().execute(client);
	}
}
