/*
 * Shows the user's message conversations grouped by sender, reading them from the local database
 * through DBHelper and keeping them in step with the server. callApi_getMessageInfo fetches
 * messages, stores them with insertMessageList, and then initDataBinding reloads the grouped rows
 * into the GListView. A Handler reruns that fetch every 10 seconds while isStop is false. makeView
 * fills each row and wires clicks to the talk screen, the profile screen and a delete dialog.
 * Deleting queues message ids in mIDList, and callApi_deleteMessage sends one DELETE at a time,
 * calling itself from both its success and failure handlers until the queue is empty.
 */
package com.calledor.kcc2015.atv.message;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.atv.AtvBase;
import com.calledor.kcc2015.atv.user.AtvUserProfile;
import com.calledor.kcc2015.net.http.GFailedHandler;
import com.calledor.kcc2015.net.http.GJSONDecoder;
import com.calledor.kcc2015.net.http.GPClient;
import com.calledor.kcc2015.util.Alert;
import com.calledor.kcc2015.util.DBHelper;
import com.calledor.kcc2015.util.FileUtil;
import com.calledor.kcc2015.util.FormatUtil;
import com.calledor.kcc2015.util.InflateUtil;
import com.calledor.kcc2015.util.JSONUtil;
import com.calledor.kcc2015.util.LangUtil;
import com.calledor.kcc2015.util.LogUtil;
import com.calledor.kcc2015.view.GImageView;
import com.calledor.kcc2015.view.GListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

public class AtvMessage extends AtvBase implements GListView.IMakeView {
	
	/**
	 * Created on first use by getDBHelper, so always read it through that getter rather than
	 * directly.
	 */
	private DBHelper mDbHelper = null;
	
	private DBHelper getDBHelper() {
		if (mDbHelper == null)
			mDbHelper = new DBHelper(this);

		return mDbHelper;
	}
	
	private LinearLayout mTab1 = null;
	private ImageView mImgSearch = null;
	private EditText mEdtSearch = null;
	private ImageView mBtnSearch = null;
	private GListView mList = null;
	private LinearLayout mBaseNodata = null;

	/**
	 * Queue of message ids waiting for server deletion; the delete dialog fills it and
	 * callApi_deleteMessage consumes it from the front.
	 */
	private ArrayList<String> mIDList = new ArrayList<String>();
	
	/**
	 * Latest grouped rows from the database; the search button filters this cached array in memory
	 * instead of querying again.
	 */
	private JSONArray mJonArrayMsg = null;
	
	/**
	 * Set true in onPause and onBackPressed and false in onResume; the runnable checks it, so the
	 * refresh loop stops rescheduling itself while the screen is not in front.
	 */
	private boolean isStop = false;
	private Handler mHandler = new Handler();
    /**
     * Each run fetches and then schedules the next run through autoRefresh, forming a 10-second
     * loop that ends the first time it runs with isStop true.
     */
    private Runnable mAutoRefreshRunnable = new Runnable() {
		public void run() {
			if(!isStop) {
				Log.i("autoRefresh", "실행");
				callApi_getMessageInfo();
				autoRefresh();
			}
		}
	};
	
	@Override
	protected void setView() {
		setView(R.layout.atv_message);
	}

	@Override
	protected void findView() {
		View inflateView = InflateUtil.inflate(getContext(), R.layout.item_search_category, null);
	
		mBaseTop.addView(inflateView);
		mBaseTop.setBackgroundColor(Color.WHITE);
		mList = (GListView) findViewById(R.id.list);
		mBaseNodata = (LinearLayout) findViewById(R.id.baseNodata);
		mTab1 = (LinearLayout) findViewById(R.id.tab1);
		mImgSearch = (ImageView) findViewById(R.id.imgSearch);
		mEdtSearch = (EditText) findViewById(R.id.edtSearch);
		mBtnSearch = (ImageView) findViewById(R.id.btnSearch);
	}

	@Override
	protected void init() {
		mEdtSearch.setHint(LangUtil.getStringFromRes(this, R.string.user_search));
		
		mTxtTopTitle.setVisibility(View.VISIBLE);
		mTxtTopTitle.setText(LangUtil.getStringFromRes(this, R.string.title_message));

		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		
		mBtnTopRightImg3.setVisibility(View.VISIBLE);
		mBtnTopRightImg3.setImageResource(R.drawable.btn_top_refresh);
		
		
		 mList.setViewMaker(R.layout.row_message, this);
		 mList.setNoData(mBaseNodata);
		 mList.setNoDataVisibility(false);
		 
		 // The list is first filled from the database by initDataBinding below; when the response
		 // arrives its handler calls initDataBinding again with the merged data.
		 callApi_getMessageInfo();
		 
		 //10초마다 자동 갱신
		 autoRefresh();
		 
		initDataBinding();
	}

	private void autoRefresh(){
		// Removing any pending run first keeps a single scheduled callback, so calls from init,
		// onResume and the runnable itself never stack into parallel loops; 10000 ms is the
		// 10-second period.
		mHandler.removeCallbacks(mAutoRefreshRunnable);
		mHandler.postDelayed(mAutoRefreshRunnable, 10000);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		isStop = false;
		// Restarts the loop after a pause, because the runnable stopped rescheduling once it saw
		// isStop true.
		autoRefresh();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		isStop = true;
	}
	
	private void initDataBinding() {
		
		 // Rebuilds the whole list from the database each time; the no-data view shows when the
		 // query returns null or an empty array.
		 mJonArrayMsg = getDBHelper().getMessageGroupByCount();
		 mList.removeAll();
		 mList.addItems(mJonArrayMsg);
		 mList.setNoDataVisibility(mJonArrayMsg == null || mJonArrayMsg.length() < 1);
	}

	@Override
	protected void configureListener() {
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AtvMessage.this.finish();
			}
		});
		
		mBtnTopRightImg3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callApi_getMessageInfo();
			}
		});
		
		mBtnSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Matching is a case-sensitive substring test on sender_name over the cached rows;
				// when nothing matches, the current list is left as it was. The next refresh calls
				// initDataBinding and brings back every row.
				final String NICKNAME = mEdtSearch.getText().toString();
				if(FormatUtil.isNullorEmpty(NICKNAME)) {
					Alert.toastLong(getContext(), "검색어를 입력해 주세요.");
					return ;
				}
				
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < mJonArrayMsg.length(); i++) {
					JSONObject item = JSONUtil.getJSONObject(mJonArrayMsg, i);
					
					if(JSONUtil.getString(item, "sender_name").contains(NICKNAME)) {
						jsonArray.put(item);
					}
				}
				
				if(jsonArray.length() < 1) {
					Alert.toastLong(getContext(), "검색된 데이터가 없습니다.");
					return ;
				}
				
				mList.removeAll();
				mList.addItems(jsonArray);
			}
		});
	}

	@Override
	public View makeView(GListView.GListAdapter adapter, int index, View reuseView,ViewGroup parent) {
		final JSONObject item = adapter.getItem(index);
		
		final GImageView imgProfile = (GImageView) reuseView.findViewById(R.id.imgProfile);
		final TextView txtMessageCount = (TextView) reuseView.findViewById(R.id.txtMessageCount);
		final TextView txtNickName = (TextView) reuseView.findViewById(R.id.txtNickName);
		final TextView txtDate = (TextView) reuseView.findViewById(R.id.txtDate);
		final TextView txtContent = (TextView) reuseView.findViewById(R.id.txtContent);
		final Button btnDelete = (Button) reuseView.findViewById(R.id.btnDelete);
		final LinearLayout baseBody = (LinearLayout) reuseView.findViewById(R.id.baseBody);
		
		// Unread count for the conversation; at zero the badge is made INVISIBLE, so it keeps its
		// space in the row layout.
		final int count = JSONUtil.getInteger(item, "newCount");
		final int message_id = JSONUtil.getInteger(item, "message_id");
		JSONUtil.getInteger(item, "sender_id");
		
		txtMessageCount.setText(FormatUtil.toPriceFormat(count));
		btnDelete.setText(LangUtil.getStringFromRes(getContext(), R.string.delete));
		
		// Defaults to an empty string; in that case the placeholder is shown and the callback is
		// cleared, so a pending download for a recycled row cannot replace it.
		String photo_url = JSONUtil.getString(item, "sender_photo_1_thumb","");

    	if (!FormatUtil.isNullorEmpty(photo_url)) {
			setImageView(imgProfile, photo_url);
		} else {
			imgProfile.setCallback(null);
			imgProfile.setImageResource(R.drawable.img_detail_no);
		}
    	
    	//개수
    	if(count > 0) {
    		txtMessageCount.setVisibility(View.VISIBLE);
    	} else {
    		txtMessageCount.setVisibility(View.INVISIBLE);
    	}
    	//닉네임
    	txtNickName.setText(JSONUtil.getString(item, "sender_name"));
    	//문장
    	txtContent.setText(JSONUtil.getString(item, "contents"));
    	//날짜
    	txtDate.setText(FormatUtil.convertTodayDisplyDate(JSONUtil.getString(item, "updated_at")));
    	
		baseBody.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(AtvMessage.this, AtvMessageTalk.class);
				// The whole row is passed to the talk screen as a JSON string.
				i.putExtra("EXTRAS_JSON_STRING", item.toString());
	        	startActivity(i);
			}
		});
		
		imgProfile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 프로필 이동
				Intent i = new Intent(getContext(), AtvUserProfile.class);
				i.putExtra("EXTRAS_ID", message_id);
				startActivity(i);
			}
		});
		
		//삭제
		btnDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Alert alert = new Alert();
				alert.setOnCloseListener(new Alert.OnCloseListener() {
					
					@Override
					public void onClose(DialogInterface dialog, int index) {
						// Only index 1 runs the deletion; any other index closes the dialog
						// without action.
						switch (index) {
						case 1 :
							// Queues every stored message id that belongs to this row's message_id
							// before starting the delete chain.
							JSONArray jsonArray = getDBHelper().getMessageList(message_id);
							LogUtil.d("list : " + jsonArray.length());
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject item = JSONUtil.getJSONObject(jsonArray, i);
								String id = JSONUtil.getString(item, "id");
								
								mIDList.add(id);
							}
							
							callApi_deleteMessage();
							initDataBinding();
							break;
						}
					}
				});
				alert.showAlert(getContext(), LangUtil.getStringFromRes(getContext(), R.string.message_delete), true, new String[]{LangUtil.getStringFromRes(getContext(), R.string.confirm),LangUtil.getStringFromRes(getContext(), R.string.cancel)});
			}
		});
		
		return reuseView;
	}

	private void setImageView(final GImageView imageView, final String url) {

		// Clearing the old callback first stops a download started for a previous use of this
		// recycled view from painting the wrong image.
		imageView.setCallback(null);

		// GImageView의 Tag 값과 현재 출력할 이미지 URL이 다르면 setCallback후 setImageURLCache 호출
		// 이미지를 중복 다운로드하지 않기 위해 Tag 사용
		if (!url.equals((String) imageView.getTag())) {
			final String fileName = FileUtil.getFileName(url);
			imageView.setCallback(new GImageView.Callback() {
				public void callback(int result, Object tag,
						Bitmap bitmap) {
					if (bitmap != null) {

						imageView.setImageBitmap(bitmap);
						imageView.setTag(url);
					}
				}
			});

			imageView.setImageURLCache("https://api-server.example" + url, fileName);
		}
	}
	
	/**
	 * Each call takes the first queued id. For example, with a queue of 5 and 7: DELETE 5 is sent,
	 * its success removes 5 locally and calls again, DELETE 7 follows, and a third call finds the
	 * queue empty and reloads the list.
	 */
	private void callApi_deleteMessage(){
		String id = "";
		int position = 0;
		Alert.toastLong(getContext(), "삭제 중입니다.");
		if(mIDList.size() > 0){
			id = mIDList.get(position);
			mIDList.remove(position);
		}
		
		// Also covers an empty queue and an id that is an empty string.
		if(FormatUtil.isNullorEmpty(id)) {
			initDataBinding();
			return ;
		}
		
		// Integer.parseInt throws NumberFormatException if the stored id is not numeric.
		final int delete_id = Integer.parseInt(id);
		
		GPClient gpClient = new GPClient(this);
		gpClient.setUri("https://api-server.example/api/v1/message/" + id);
		gpClient.addProgress();
		// The HTTP verb is passed as a _method parameter.
		gpClient.addParameter("_method", "DELETE");
		gpClient.setDecoder(new GJSONDecoder(1));
		gpClient.addHandler(new GFailedHandler() {
			
			@Override
			public void failedExecute(GBean bean) {
				// On failure the local row is kept and the chain simply moves on to the next
				// queued id.
				callApi_deleteMessage();
			}
		});
		gpClient.addHandler(new IHttpHandler() {
			
			@Override
			public GBean handle(GBean bean) {
				getDBHelper().deleteMessage(delete_id);
				
				callApi_deleteMessage();
				return null;
			}
		});
	
		GExecutor.getInstance().cancelAndExecute(gpClient);
	}
	
	// 쪽지 리스트
	private void callApi_getMessageInfo(){
		GPClient gpClient = new GPClient(this, 200);
		gpClient.setUri("https://api-server.example/api/v1/message");
		gpClient.addParameter("_method", "GET");
		gpClient.setDecoder(new GJSONDecoder(2));
		gpClient.addHandler(new GFailedHandler() {
			
			@Override
			public void failedExecute(GBean bean) {
				initDataBinding();
			}
		});
		gpClient.addHandler(new IHttpHandler() {
			
			@Override
			public GBean handle(GBean bean) {
				// The response entity is taken as a JSONArray and merged into the database; the
				// returned count is only logged.
				JSONArray entity = (JSONArray)bean.get("entity");
				
				int counts = getDBHelper().insertMessageList(entity);
				LogUtil.d("counts : " + counts);
				
				getDBHelper().getMessageUnreadCount();
				
				initDataBinding();
				return null;
			}
		});
	
		GExecutor.getInstance().cancelAndExecute(gpClient);
	}
	
	@Override
	public void onBackPressed() {
		// Marks the screen stopped before leaving, so a run that is already scheduled neither
		// fetches nor reschedules.
		isStop = true;
		super.onBackPressed();
	}
	
}
