/*
 * Shows a tabbed list of events read from a local database, split by a state number (1, 2 or 3)
 * and by the admin number kept in preferences. On start the full event list is fetched from the
 * server and written into the database, and then the selected tab is reloaded. If the fetch fails,
 * the tab is loaded from whatever the database already holds. Each row shows a delete or register
 * button depending on its isMy flag; the server call that follows also updates the local my-events
 * table and reloads the same tab. mStateTypeID is the state shared by the tab buttons, the loader
 * and every reload after a server call.
 */
package com.calledor.kcc2015.atv.event;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.atv.AtvBase;
import com.calledor.kcc2015.atv.MainApplication;
import com.calledor.kcc2015.net.http.GFailedHandler;
import com.calledor.kcc2015.net.http.GJSONDecoder;
import com.calledor.kcc2015.net.http.GPClient;
import com.calledor.kcc2015.net.http.GResultHandler;
import com.calledor.kcc2015.util.Alert;
import com.calledor.kcc2015.util.DBHelper;
import com.calledor.kcc2015.util.FileUtil;
import com.calledor.kcc2015.util.FormatUtil;
import com.calledor.kcc2015.util.ImageUtil;
import com.calledor.kcc2015.util.InflateUtil;
import com.calledor.kcc2015.util.JSONUtil;
import com.calledor.kcc2015.util.LangUtil;
import com.calledor.kcc2015.util.LogUtil;
import com.calledor.kcc2015.util.ProgressDialogUtil;
import com.calledor.kcc2015.util.SPUtil;
import com.calledor.kcc2015.view.GImageView;
import com.calledor.kcc2015.view.GListView;
import com.calledor.kcc2015.view.MultiButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

public class AtvEventList extends AtvBase implements GListView.IMakeView {

	private MultiButton mBtnCome = null;
	private MultiButton mBtnProgress = null;
	private MultiButton mBtnEnd = null;
	private LinearLayout mBaseNodata = null;
	private GListView mList = null;
	/**
	 * In-memory icon cache keyed by the same "RS"+size+file name that setImageView_Icon builds, so
	 * a row that scrolls back into view reuses the decoded bitmap instead of loading it again; it
	 * grows for the life of the activity.
	 */
	private HashMap<String, Bitmap> mImgMap = new HashMap<String, Bitmap>();

	private Button delete = null;
	private JSONObject jsonObj = null;

	private int mCategoryID = 0;

	private JSONArray jsonArray = null;
	/**
	 * Starts at 1, so the first tab is the one selected the first time initDataLoading runs.
	 */
	private int mStateTypeID = 1;
	private String mainEvent_yn = null; 

	private DBHelper mDbHelper = null;

	/**
	 * Read from the application in init and only written to the log while building rows.
	 */
	private int first_event_id= 0;
	

	private Dialog mProgressDownLoad = null;
	private static final int PROGRESS_SHOW = 1;
	private static final int PROGRESS_STOP = 2;
	/**
	 * Counts PROGRESS_STOP messages since the last PROGRESS_SHOW; stopDownLoad closes the dialog
	 * only on the second one.
	 */
	private int mProgressHitCount = 0;
	/**
	 * Runs on the thread that creates the activity, so the delayed stop message and the stop
	 * messages sent from network handlers all reach the dialog through one queue.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == PROGRESS_SHOW) {
				showDownLoad();
			} else if (msg.what == PROGRESS_STOP) {
				stopDownLoad();
			}
		}
	};	
	
	/**
	 * Creates the helper on first use and reuses it for every later database call.
	 */
	private DBHelper getDBHelper() {
		if (mDbHelper == null)
			mDbHelper = new DBHelper(this);
		return mDbHelper;
	}

	@Override
	protected boolean getBundle() {

		// A missing extra yields 0, so the check below passes unless a negative id is passed.
		mCategoryID = getIntent().getIntExtra("EXTRAS_ID", 0); 
		return (mCategoryID >= 0);
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_event_list);
	}

	@Override
	protected void findView() {
		View item = InflateUtil.inflate(getContext(), R.layout.item_tab_event,
				null);
		
		mBaseTop.addView(item);

		mBtnCome = (MultiButton) findViewById(R.id.btnCome);
		mBtnProgress = (MultiButton) findViewById(R.id.btnProgress);
		mBtnEnd = (MultiButton) findViewById(R.id.btnEnd);

		mList = (GListView) findViewById(R.id.list);
		mBaseNodata = (LinearLayout) findViewById(R.id.baseNodata);

	}

	@Override
	protected void init() {

		String title = LangUtil.getStringFromRes(getContext(),
				R.string.app_title);
		mTxtTopTitle.setVisibility(View.VISIBLE);
		mTxtTopTitle.setText(title);

		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);

		mBtnCome.refresh();
		mBtnProgress.refresh();
		mBtnEnd.refresh();

		// Rows are built by makeView from the row_event layout; the no-data view starts hidden
		// until initDataLoading decides.
		mList.setViewMaker(R.layout.row_event, this);
		mList.setNoData(mBaseNodata);
		mList.setNoDataVisibility(false);

		// If reading the main event id throws, 0 is used so the screen still opens.
		MainApplication myApp = (MainApplication) getApplication();
		try {
			first_event_id = myApp.getMainEventId();
		} catch (Exception e) {
			first_event_id = 0;
		}
		
		// The list is filled only when this request ends, through either its success handler or
		// its failure handler, both of which call initDataLoading.
		callApi_eventList_All();
		
	}

	/**
	 * Rebuilds the visible list from the database for the current mStateTypeID, after first
	 * clearing all three tab buttons and then selecting the one that matches. A value outside 1 to
	 * 3 leaves no tab selected.
	 */
	private void initDataLoading() {

		mBtnCome.setSelected(false);
		mBtnProgress.setSelected(false);
		mBtnEnd.setSelected(false);

		switch (mStateTypeID) {
		case 1:
			mBtnCome.setSelected(true);
			break;
		case 2:
			mBtnProgress.setSelected(true);
			break;
		case 3:
			mBtnEnd.setSelected(true);
			break;

		}
		
		int Admin = SPUtil.getInstance().getAppAdminNumber(getContext());
		
		JSONArray list = getDBHelper().getAppEventList(Admin,mStateTypeID);
		// Items are replaced only when the query returns rows; on an empty result only the no-data
		// view is turned on.
		if (list.length() > 0) {
			mList.removeAll();
			mList.addItems(list);
			mList.setNoDataVisibility(false);
		} else {
			mList.setNoDataVisibility(true);
		}

	}

	@Override
	protected void configureListener() {
		initTopButtonConfigureListener();
		
		
		mBtnCome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mStateTypeID = 1;
				initDataLoading();

			}
		});
		mBtnProgress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mStateTypeID = 2;
				initDataLoading();

			}
		});
		mBtnEnd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mStateTypeID = 3;
				initDataLoading();

			}
		});
	}

	@Override
	public View makeView(GListView.GListAdapter adapter, int position, View viewItem,
			ViewGroup parent) {

		JSONObject data = adapter.getItem(position);
		LogUtil.i("json_view: " + data.toString());

		final GImageView imgProfile = (GImageView) viewItem
				.findViewById(R.id.imgProfile);
		TextView txtTitle = (TextView) viewItem.findViewById(R.id.txtTitle);
		TextView txtDate = (TextView) viewItem.findViewById(R.id.txtDate);
		TextView txtPlace = (TextView) viewItem.findViewById(R.id.txtPlace);
		final Button btnDelete = (Button) viewItem.findViewById(R.id.btnDelete);
		final ImageView imgArrow = (ImageView) viewItem.findViewById(R.id.imgArrow);

		String icon = JSONUtil.getString(data, "icon", "", false);
		
		int isMy = JSONUtil.getInteger(data, "isMy", 0);
		final int id = JSONUtil.getInteger(data, "id", 0);		
		// Defaults to -1 when the key is absent, which counts as not the main event, so the button
		// stays visible.
		int isMainEvent = JSONUtil.getInteger(data, "is_main_event", -1);
		LogUtil.i("mainEvent_view: "+ isMainEvent);

	
		txtTitle.setText(JSONUtil.getString(data, "name"));
		txtPlace.setText(JSONUtil.getString(data, "location"));
		
		String start_at = JSONUtil.getString(data, "begin_at", "", false);
		String end_at = JSONUtil.getString(data, "end_at", "", false);
		// Every occurrence of the first five characters of begin_at (or fewer if it is shorter) is
		// removed from end_at; for begin_at "ABCDE12" and end_at "ABCDE34" the text reads "ABCDE12
		// ~ 34". An empty begin_at leaves end_at as it is.
		txtDate.setText(start_at+ " ~ " +end_at.replace(start_at.substring(0, Math.min(5, start_at.length())), "")
											);

		setImageView_Icon(imgProfile, icon, "100", R.drawable.img_list_event_no);
		Log.i("첫번쨰 이벤트 번호 ", Integer.toString(first_event_id));
		Log.i("목록 event id ", Integer.toString(id));
		// The main event (is_main_event 1) never gets the button, in either branch.
		if(isMy == 1){
			
			if(isMainEvent != 1){
				LogUtil.i("mainEvent_view_0: "+ isMainEvent);
				btnDelete.setVisibility(View.VISIBLE);
			}else{
				LogUtil.i("mainEvent_view_0: "+ isMainEvent);
				btnDelete.setVisibility(View.GONE);
			}
			

			
			imgArrow.setVisibility(View.GONE);
			btnDelete.setText(LangUtil.getStringFromRes(getContext(),
					R.string.delete));
			
			
			// Tapping one of the user's own events returns RESULT_OK to the caller and closes this
			// screen.
			viewItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(RESULT_OK);
					finish();
				}
			});
			
			
			btnDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					Alert m_alert = new Alert();
					m_alert.setOnCloseListener(new Alert.OnCloseListener() {
						
						@Override
						public void onClose(DialogInterface arg0, int whichButton) {
							// 1 is taken to mean the first button, the confirm label.
							if(whichButton == 1){
								callApi_removeEvent(id);
							}
						}
					});
					m_alert.showAlert(getContext(), LangUtil.getStringFromRes(getContext(),R.string.event_delete), true,
							new String[] { LangUtil.getStringFromRes(getContext(),R.string.confirm), LangUtil.getStringFromRes(getContext(),R.string.cancel) });
				
				}
			});
			
		}else{
			
			imgArrow.setVisibility(View.GONE);
			if(isMainEvent != 1){
				btnDelete.setVisibility(View.VISIBLE);
			}else{
				btnDelete.setVisibility(View.GONE);
			}
			
			btnDelete.setText(LangUtil.getStringFromRes(getContext(),
					R.string.download));
			// Clears a listener that a recycled view may still hold from a row built by the isMy
			// branch.
			viewItem.setOnClickListener(null);

			btnDelete.setOnClickListener(new View.OnClickListener() {

					
					@Override
					public void onClick(View v) {
						
						Alert m_alert = new Alert();
						m_alert.setOnCloseListener(new Alert.OnCloseListener() {
							
							@Override
							public void onClose(DialogInterface arg0, int whichButton) {
								
								if(whichButton == 1){
									callApi_addEvent(id);
								}
							}
						});
						m_alert.showAlert(getContext(), LangUtil.getStringFromRes(getContext(),R.string.event_download), true,
								new String[] { LangUtil.getStringFromRes(getContext(),R.string.confirm), LangUtil.getStringFromRes(getContext(),R.string.cancel) });
						
					}

					
				});

			
		}
		
		return viewItem;
	}

	/**
	 * Shows the placeholder at once, then fills the view from the memory cache or from an async
	 * load.
	 */
	private void setImageView_Icon(final GImageView imageView, final String url,
            final String size, final int noImgResID) {
		
		final String fileName = "RS" + size + FileUtil.getFileName(url);
		// Dropping any earlier callback stops a load started for a previous row from landing on
		// this recycled view.
		imageView.setCallback(null);
		if (FormatUtil.isNullorEmpty(url)) {
			imageView.setImageResource(noImgResID);
		} else if (mImgMap.containsKey(fileName)) {
			imageView.setImageBitmap(mImgMap.get(fileName));
		} else {
            imageView.setImageResource(noImgResID);

			imageView.setCallback(new GImageView.Callback() {

				@Override
				public void callback(int status, Object tag, Bitmap bitmap) {
					imageView.setCallback(null);
					if (status == 1
							&& fileName.equals((String) tag) && bitmap != null) {
						imageView.setImageBitmap(bitmap);
						imageView.setTag(url);
						mImgMap.put(fileName, bitmap);
					} else
						imageView.setImageResource(noImgResID);
				}
			});
			imageView.setImageURLCache(ImageUtil.wrapImgUrl(url, size), fileName);
        }
	}
	
	/**
	 * 이벤트 추가
	 * */
	private void callApi_addEvent(final int id) {

		// The dialog closes only after both the 4000 ms timer and the response's stop message
		// arrive, so it stays up at least four seconds even on a fast reply.
		mHandler.sendEmptyMessage(PROGRESS_SHOW);
		mHandler.sendEmptyMessageDelayed(PROGRESS_STOP, 4000);

		GPClient api = new GPClient(this, 200);
		api.setUri("https://eventguide.example/api/v1/event"+"/"+id+"/register");
		api.addParameter("_method", "GET");
		api.setDecoder(new GJSONDecoder(1));
		api.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				mHandler.sendEmptyMessage(PROGRESS_STOP);
			}
		});
		api.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {
				
				// On success the event is added to the local my-events table and the current tab
				// is rebuilt from the database.
				getDBHelper().insertEvent_My(id);
				initDataLoading();
				mHandler.sendEmptyMessage(PROGRESS_STOP);
				
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(api);

	}
	
	private void showDownLoad() {
		// Resetting here means stop messages left over from an earlier request do not count
		// against the new dialog.
		mProgressHitCount = 0;
		mProgressDownLoad = ProgressDialogUtil.showCustom(getContext(),
				mProgressDownLoad);
	}

	// 두 번째 중지 요청(지연 타이머와 응답 중 나중 것)에서 닫음
	private synchronized void stopDownLoad() {
		// For example, a response after 1 s sends the first stop and the timer at 4 s sends the
		// second, which closes the dialog; either order works.
		if (++mProgressHitCount >= 2)
			ProgressDialogUtil.dismiss(mProgressDownLoad);
	}

	@Override
	protected void onRefresh() {
		// Pulling to refresh reruns the full setup, including the server fetch.
		init();
	}
	
	/**
	 * 행사 전체 리스트
	 * */
	private void callApi_eventList_All() {

		GPClient api = new GPClient(this);
		api.setUri("https://eventguide.example/api/v1/event/all");
		api.addParameter("_method", "GET");
		api.setDecoder(new GJSONDecoder(2));
		api.addHandler(new GFailedHandler() {

			@Override
			public void failedExecute(GBean bean) {

				initDataLoading();

			}
		});
		api.addHandler(new GResultHandler() {	

			@Override
			public GBean result(GBean bean, Object entity, int status,
					String reason, JSONObject json) {

				// The entity is expected to be a JSON array; each element is read below only to be
				// logged, which leaves jsonObj holding the last one.
				jsonArray = (JSONArray) entity;
				LogUtil.e("jsonArray : "+jsonArray.length());
				LogUtil.e("jsonArray_list : "+jsonArray.toString());
								
				for(int index =0; index<jsonArray.length(); index++){
						
						try {
							
							
							jsonObj = jsonArray.getJSONObject(index);
							LogUtil.i("jsonObj_index : "+jsonObj.toString());
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
				}
				
				// The whole response is written to the database first, so initDataLoading then
				// shows the fresh data for the selected tab.
				getDBHelper().insertEventList(jsonArray);
				initDataLoading();
				
				return null;
			}

		});
		GExecutor.getInstance().cancelAndExecute(api);

	}
	
	/**
	 * 마이 이벤트 리스트
	 * */
	private void callApi_getMyEventList() {
		
		// The local my-events table is emptied before the request, so after a failed request it
		// stays empty.
		getDBHelper().deleteEventMy(); // 전체 삭제
		
		GPClient api = new GPClient(this);
		api.setUri("https://eventguide.example/api/v1/event");
		api.addParameter("_method", "GET");
		api.setDecoder(new GJSONDecoder(2));
		api.addHandler(new GFailedHandler() {

			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : "+bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : "+bean.getHttpStatus());
				// Failures are only logged by status; nothing is shown to the user and nothing is
				// reloaded.
				if(bean.getHttpStatus() == 401){
					Log.i("마이이벤트 가져오기 실패", "401에러");
				}else if(bean.getHttpStatus() == 400){
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				}else if(bean.getHttpStatus() == 500){
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				}else{
					 Log.i("마이이벤트 가져오기 기타에러","");
				}
			}
		});
		api.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {
				JSONArray jsonArray = (JSONArray) bean.get("entity");
				LogUtil.d("AtvIntro 이벤트 리스트 jsonArray : "+jsonArray.toString());
				
				addSortList(jsonArray);
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(api);

	}

	/**
	 * Sorts the user's events by begin_at as text, latest first, stores them, makes the first one
	 * the application's main event and closes the screen.
	 */
	private void addSortList(JSONArray array) {
		JSONArray sortedJsonArray = new JSONArray();

		List<JSONObject> jsonValues = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			try {
				jsonValues.add(array.getJSONObject(i));
			} catch (JSONException e) {
				Log.e("Json exception", e.toString());

			}
		}
		Collections.sort(jsonValues, new Comparator<JSONObject>() {

			@Override
			public int compare(JSONObject lhs, JSONObject rhs) {
				// Arguments are swapped to give descending order; a missing begin_at compares as
				// "" and so sorts last.
				return JSONUtil.getString(rhs, "begin_at", "").compareTo(JSONUtil.getString(lhs, "begin_at", ""));
			}
		});

		for (int i = 0; i < array.length(); i++) {
			sortedJsonArray.put(jsonValues.get(i));

		}
		getDBHelper().insertEventList_My(sortedJsonArray);
		Log.i("AtvIntro에서 이벤트정보 가져온다음 sortedJsonArray", sortedJsonArray.toString());
		// After the descending sort this is the event with the latest begin_at.
		JSONObject firstObj = JSONUtil.getJSONObject(sortedJsonArray, 0);
		int main_event_id = JSONUtil.getInteger(firstObj, "id");
		
		MainApplication mainApp = (MainApplication) getApplication();
		mainApp.setMainEventId(main_event_id);
		
		
		try {
			finish();
		} catch (Exception e) {
			finish();
		}
	}
	
	/**
	 * 이벤트 삭제
	 * */
	private void callApi_removeEvent(final int id) {

		GPClient api = new GPClient(this, 200);
		api.setUri("https://eventguide.example/api/v1/event"+"/"+id+"/unregister");
		api.addParameter("_method", "GET");
		// This call shows its own progress through addProgress, so the PROGRESS_STOP messages
		// below only increase the hit count that stopDownLoad checks.
		api.addProgress();
		api.setDecoder(new GJSONDecoder(1));
		api.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				mHandler.sendEmptyMessage(PROGRESS_STOP);
			}
		});
		api.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {
	

				// Removes the event from the local my-events table and redraws the current tab
				// from the database.
				getDBHelper().deleteEvent_My(id);
				initDataLoading();
				mHandler.sendEmptyMessage(PROGRESS_STOP);
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(api);

	}



}
