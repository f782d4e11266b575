/*
 * Shows a one-to-one message conversation with a single other user and lets the current user send
 * text with an optional photo. getBundle reads the partner's id from the launching intent. init
 * then fetches the server's message list, stores it through DBHelper, and rebuilds the list from
 * the local database in initDataBinding, which also queues unread incoming ids for a chain of read
 * calls. A Handler reposts a quiet refresh every ten seconds until isStop is set by the back key,
 * the top-left button or onDestroy. makeView draws each row as either the user's own bubble or the
 * partner's, while Crop and onActivityResult fill the single attach-photo view, whose tag holds
 * the chosen file path.
 */
package com.calledor.kcc2015.atv.message;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calledor.crop.Crop;
import com.calledor.kcc2015.R;
import com.calledor.kcc2015.atv.AtvBase;
import com.calledor.kcc2015.atv.AtvShowPhoto;
import com.calledor.kcc2015.atv.user.AtvUserProfile;
import com.calledor.kcc2015.net.http.GFailedHandler;
import com.calledor.kcc2015.net.http.GJSONDecoder;
import com.calledor.kcc2015.net.http.GPClient;
import com.calledor.kcc2015.util.Alert;
import com.calledor.kcc2015.util.DBHelper;
import com.calledor.kcc2015.util.FileUtil;
import com.calledor.kcc2015.util.FormatUtil;
import com.calledor.kcc2015.util.ImageUtil;
import com.calledor.kcc2015.util.JSONUtil;
import com.calledor.kcc2015.util.LangUtil;
import com.calledor.kcc2015.util.LogUtil;
import com.calledor.kcc2015.util.SPUtil;
import com.calledor.kcc2015.view.GImageView;
import com.calledor.kcc2015.view.GListView;
import com.calledor.kcc2015.view.ResizableImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * Implements the list's view-maker callback, so GListView calls makeView for every row it draws.
 */
public class AtvMessageTalk extends AtvBase implements GListView.IMakeView {
	
	/**
	 * Created on first use by getDBHelper, so one helper serves the whole activity.
	 */
	private DBHelper mDbHelper = null;
	
    private GListView mList = null;
    private EditText mEdtInput = null;
    private Button mBtnSend = null;
    private ProgressBar pbProgress = null;
    
    /**
     * Its tag holds the local file path of the attached photo, or null when none is attached;
     * sending and the photo menu both read that tag.
     */
    private GImageView imgPhoto1 = null;
    
    private Crop mCrop = null;
    /**
     * -1 means no photo was attached when the picker opened, 1 means one already was;
     * onActivityResult uses this to decide whether the new result may replace it.
     */
    private int mSelectIvIdx = -1;
	
	/**
	 * Partner data from the intent extra, or from callApi_getUserInfo when the intent carries
	 * none; the title text is read from it.
	 */
	private JSONObject mJSON = null;
	
	/**
	 * Holds the other user's id in the conversation: it is sent as receiver_id, keys the local
	 * message list and the user lookup, and getBundle rejects values below 1.
	 */
	private int m_sender_id = 0;
	private int mMyUserNumber = 0;
	/**
	 * Starts at 1; init overwrites it from the selected event, and makeView takes a row's event_id
	 * while it still equals 1.
	 */
	private int m_event_id = 1;
	
	/**
	 * Queue of unread incoming message ids, as strings, drained one at a time from the head by
	 * callApi_updateMessageRead.
	 */
	private ArrayList<String> mIDList = new ArrayList<String>();
	/**
	 * Set when the screen is leaving; the refresh runnable checks it before fetching and before
	 * posting itself again.
	 */
	private boolean isStop = false;
	
	ImageLoader imageLoader;
    DisplayImageOptions options;
    /**
     * Launch type from EXTRAS_TYPE; "module_main" changes which extra supplies the partner id and
     * which JSON key supplies the title.
     */
    String type = "";
    
    private DBHelper getDBHelper() {
		if (mDbHelper == null) {
			mDbHelper = new DBHelper(this);
		}
		return mDbHelper;
	}
	
	@Override
	protected boolean getBundle() {

		String strJson = getIntent().getExtras().getString("EXTRAS_JSON_STRING");
        // Three launch paths pick the partner id: the notify action uses from_user_id, a JSON
        // extra uses message_id (or the user_id extra for module_main), and otherwise the integer
        // EXTRAS_ID is used.
        if("ACTION_NOTIFY".equals(getIntent().getAction())) {
        	String fromUserId = getIntent().getStringExtra("from_user_id");
        	Log.i("AtvMessageTalk ACTION_NOTIFY", fromUserId);
        	try {
        		// A non-numeric id leaves m_sender_id at 0, so getBundle then returns false.
        		m_sender_id = Integer.parseInt(fromUserId);
        	}catch (Exception e) {}
        }else if (!FormatUtil.isNullorEmpty(strJson)) {
        	mJSON = JSONUtil.createObject(strJson);
        	m_sender_id = JSONUtil.getInteger(mJSON, "message_id");
        	type = getIntent().getExtras().getString("EXTRAS_TYPE");
        	// For module_main launches the JSON's message_id is replaced by the user_id extra; if
        	// that extra fails to parse, the message_id value stays.
        	if("module_main".equals(type)){
        		String fromUserId = getIntent().getStringExtra("user_id");
        		Log.i("module_main" + "에서 온경우", "type: " + type + " id:" +fromUserId);
        		try{
                    m_sender_id = Integer.parseInt(fromUserId);
                }catch(Exception e){
                	Log.e("user_id 에러", e.toString());
                }
        	}else{
        		Log.i("AtvMessageTalk jsonStr null 아님 ", Integer.toString(m_sender_id));
        	}
        }else {
        	m_sender_id = getIntent().getExtras().getInt("EXTRAS_ID");	
        	Log.i("AtvMessageTalk jsonStr null 일때 ", Integer.toString(m_sender_id));
        }

		mMyUserNumber = SPUtil.getInstance().getUserNumber(getContext());
		// True only when a partner id of 1 or more was found; for example, a missing EXTRAS_ID
		// reads as 0 and gives false.
		return m_sender_id >= 1;
	}
	
	@Override
	protected void setView() {
		setView(R.layout.atv_message_talk);
		
		imageLoader = ImageLoader.getInstance();
		// Shared options for message photos: the view is reset before loading so a reused row
		// never shows a previous image, results are cached on disk and in memory, and RGB_565 uses
		// two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
	            .resetViewBeforeLoading(true)
	            .cacheOnDisc(true)
	            .cacheInMemory(true)
	            .imageScaleType(ImageScaleType.EXACTLY)
	            .bitmapConfig(Bitmap.Config.RGB_565)
	            .build();
	}
	
	@Override
	protected void findView() {
		mList = (GListView)findViewById(R.id.list);
		mEdtInput = (EditText)findViewById(R.id.edtInput);
		mBtnSend = (Button)findViewById(R.id.btnSend);
		pbProgress = (ProgressBar)findViewById(R.id.pbProgress);
		imgPhoto1 = (GImageView)findViewById(R.id.imgPhoto1);
	}

	@Override
	protected void init() {
		
		//top setting
		mTxtTopTitle.setVisibility(View.VISIBLE);
		// module_main JSON names the partner under "name", other launches under "sender_name".
		if("module_main".equals(type)){
    		mTxtTopTitle.setText(JSONUtil.getString(mJSON, "name"));
    	}else{
    		mTxtTopTitle.setText(JSONUtil.getString(mJSON, "sender_name"));
    	}
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopRightImg3.setVisibility(View.VISIBLE);
		mBtnTopRightImg3.setBackgroundColor(Color.parseColor("#00000000"));
		mBtnTopRightImg3.setImageResource(R.drawable.btn_top_refresh);
		
		mBtnSend.setText(LangUtil.getStringFromRes(getContext(), R.string.send));
		
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		
		mBaseAll.setBackgroundColor(Color.parseColor("#ffffff"));
		mList.setViewMaker(R.layout.row_message_talk, this);
		
		// Notification and EXTRAS_ID launches carry no JSON, so the title is cleared and later
		// filled by the user-info call or by makeView from the partner's first row.
		if(mJSON == null){
			mTxtTopTitle.setText("");
			callApi_getUserInfo();		
		}	
		
		JSONObject jsonEvent = SPUtil.getInstance().getSelectedEventInfo(getContext());
		if (jsonEvent != null) {
			LogUtil.d("jsonEvent : " + jsonEvent.toString());
			m_event_id = JSONUtil.getInteger(jsonEvent, "id");
			LogUtil.d("m_event_id : " + m_event_id);
		}
		
		// Built here, before the photo menu can open, because both the click handler and
		// onActivityResult use it.
		mCrop = new Crop(this, 100);
		
		// The first load shows progress, then the ten-second loop starts.
		callApi_getMessageInfo(true);
		autoRefresh();
	}

	private void initDataBinding() {

		// The list is always rebuilt from the local database, so both a successful fetch and a
		// failed one end here and stored messages still show.
		JSONArray jsonArr = getDBHelper().getMessageList(m_sender_id);
		LogUtil.d("sqlite message list : " + jsonArr);
		mList.removeAll();
		mList.addItems(jsonArr);
		// Scrolls to the last, newest row.
		mList.setSelection(mList.getCount()-1);
		
		//읽음 처리
		for(int i=0;i<jsonArr.length();i++){
			JSONObject message = JSONUtil.getJSONObject(jsonArr, i);
			int receiver_read = JSONUtil.getInteger(message, "receiver_read");
			int receiver_id = JSONUtil.getInteger(message, "receiver_id");
			int id = JSONUtil.getInteger(message, "id");
			
			if(receiver_read == 0 && receiver_id == mMyUserNumber){
				mIDList.add(String.valueOf(id)); 
			}
		}
		pbProgress.setVisibility(View.GONE);
		// Starts draining the queue built above; each read call starts the next only after it
		// finishes, so they run one after another.
		callApi_updateMessageRead();
	}
	
	/**
	 * Created on the activity's thread, so posted runnables run on the main thread and may touch
	 * views.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Each run fetches without a dialog and then reposts itself, forming the ten-second loop; once
	 * isStop is true it neither fetches nor reposts, which ends the chain.
	 */
	private Runnable mAutoRefreshRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (!isStop) {
				callApi_getMessageInfo(false);
				autoRefresh();
			}
		}
	};
	
	/**
	 * Removing first keeps at most one pending refresh, so calls from init, the runnable and the
	 * send failure handler do not stack timers.
	 */
	private void autoRefresh() {
		mHandler.removeCallbacks(mAutoRefreshRunnable);
		// 10000 ms, i.e. a refresh every ten seconds.
		mHandler.postDelayed(mAutoRefreshRunnable, 10000);
	}

	@Override
	protected void configureListener() {
		
		mEdtInput.addTextChangedListener(new TextWatcher() {			
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}			
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Send is enabled only while the box holds at least one character; the click
				// handler still checks for empty text.
				if (s.length() < 1) {
					mBtnSend.setEnabled(false);
				}else {
					mBtnSend.setEnabled(true);
				}
			}
		});
		
		mBtnSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(FormatUtil.isNullorEmpty(mEdtInput.getText().toString())){
					// Toast asking the user to enter a message.
					Alert.toastLong(getContext(), "메시지를 입력해 주세요.");
				}else{
					callApi_sendMessage();
				}
			}
		});
		
		mBtnTopRightImg3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callApi_getMessageInfo(true);	
			}
		});
		
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stops the refresh loop before the activity closes.
				isStop = true;
				finish();
			}
		});
		
		imgPhoto1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Alert alert = new Alert();
				alert.setOnCloseListener(new Alert.OnCloseListener() {
					
					@Override
					public void onClose(DialogInterface dialog, int which) {
						// 1 opens the camera, 2 the gallery, and 3 removes the attachment; for 1
						// and 2, mSelectIvIdx records whether a photo was already attached so the
						// result can replace it.
						switch (which) {
						case 1:
							if (!FormatUtil.isNullorEmpty((String)imgPhoto1.getTag())) {
								mSelectIvIdx = 1;
							}else {
								mSelectIvIdx = -1;
							}
							mCrop.takeCamera();
							break;
						case 2:
							if (!FormatUtil.isNullorEmpty((String)imgPhoto1.getTag())) {
								mSelectIvIdx = 1;
							}else {
								mSelectIvIdx = -1;
							}
							mCrop.takeGallery();
							break;
							
						case 3:
							mSelectIvIdx = -1;
							setImageViewEmpty(imgPhoto1);
							break;
						}
					}
				});
				// The flag tells the dialog whether a photo is currently attached.
				alert.showSeletPhoto(getContext(), !FormatUtil.isNullorEmpty((String)imgPhoto1.getTag()));
			}
		});
	}
	
	//쪽지 보내기
    private void callApi_sendMessage() {
		// Posts the text with event_id and receiver_id, plus a photo_1 file when the attach view's
		// tag holds a path.
		GPClient client = new GPClient(this);
		client.setUri("https://server.example/api/v1/message");
		// The HTTP method is passed to the server as the _method parameter.
		client.addParameter("_method", "POST");
		client.addParameter("event_id", m_event_id);
		client.addParameter("receiver_id", m_sender_id);// 상대방의 아이디
		client.addParameter("contents", mEdtInput.getText().toString());
		String filePath = (String)imgPhoto1.getTag();
		if (!FormatUtil.isNullorEmpty(filePath)) {
			client.addParameter("photo_1", ImageUtil.toFile(filePath));
		}
		
		pbProgress.setVisibility(View.VISIBLE);
		
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				if (bean.getHttpStatus() == 401) {
				}else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				}else if (bean.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				}
				
				// After a failed send the list reloads, the refresh timer restarts, and the input,
				// photo and progress are reset, matching the success path below.
				callApi_getMessageInfo(true);
				autoRefresh();
				mEdtInput.setText("");
	        	setImageViewEmpty(imgPhoto1);
				pbProgress.setVisibility(View.GONE);
			}
		});
		
		client.addHandler(new IHttpHandler() {
			
			@Override
			public GBean handle(GBean bean) {
				
				// On success the reload brings the sent message back from the server; the input
				// and photo are cleared again.
				callApi_getMessageInfo(true);
				mEdtInput.setText("");
				setImageViewEmpty(imgPhoto1);
				pbProgress.setVisibility(View.GONE);
				
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
		
		// Cleared right after queueing; the text was already copied into the contents parameter
		// above.
		mEdtInput.setText("");
	}
    
    //해당 user의 정보를 얻는다.
    private void callApi_getUserInfo() {
		GPClient client = new GPClient(this, 200);
		client.setUri("https://server.example/api/v1/user/" +m_sender_id);
		client.addParameter("_method", "GET");				
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			
			@Override
			public void failedExecute(GBean bean) {
				
			}
		});
		
		client.addHandler(new IHttpHandler() {
			
			@Override
			public GBean handle(GBean bean) {
				// The returned entity replaces mJSON, and the title is built from the talk format
				// string with sender_name.
				mJSON = (JSONObject)bean.get("entity");

				mTxtTopTitle.setText(String.format(LangUtil.getStringFromRes(getContext(), R.string.talk), JSONUtil.getString(mJSON, "sender_name")));
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}

    
  //서버에서 쪽지 목록을 받아 DB에 저장한 뒤 화면에 표시한다.
	private void callApi_getMessageInfo(boolean isDialog) {
		// Progress shows for both manual and automatic refreshes; initDataBinding hides it.
		pbProgress.setVisibility(View.VISIBLE);

		GPClient client = new GPClient(this, 200);
		client.setUri("https://server.example/api/v1/message");
		client.addParameter("_method", "GET");
		
		client.setDecoder(new GJSONDecoder(2));
		client.addHandler(new GFailedHandler() {
			
			@Override
			public void failedExecute(GBean bean) {
				// On failure the list still binds from whatever the database already holds.
				initDataBinding();
			}
		});
		
		client.addHandler(new IHttpHandler() {
			
			@Override
			public GBean handle(GBean bean) {

				final JSONArray msgList = (JSONArray)bean.get("entity");
				Log.i("메시지 리스트", msgList.toString());
				
				// Stores the rows first, because initDataBinding reads only the database.
				getDBHelper().insertMessageList(msgList);
				
				initDataBinding();
				return null;
			}
		});
		
		GExecutor.getInstance().cancelAndExecute(client);
	}
    
    //쪽지 읽음 처리
   private void callApi_updateMessageRead() {
		// Takes the head of mIDList; an empty queue leaves message empty and returns, ending the
		// chain.
		String message ="";
		
		if(mIDList.size() > 0){
			message = mIDList.get(0); 
			mIDList.remove(0);
		}
		
		if (FormatUtil.isNullorEmpty(message)) {
			return;
		}
		
		final int message_id = Integer.parseInt(message);
		
		GPClient client = new GPClient(this);
		client.setUri("https://server.example/api/v1/message/" + message_id);
		// A message is marked read by a GET for that single message, after which the local row is
		// updated.
		client.addParameter("_method", "GET");
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			
			@Override
			public void failedExecute(GBean bean) {
				// A failure skips that id and moves on, so one failed request does not stop the
				// ids behind it.
				callApi_updateMessageRead();
			}
		});
		
		client.addHandler(new IHttpHandler() {
			
			@Override
			public GBean handle(GBean bean) {
				// Updates the local read flag, then moves on to the next queued id.
				getDBHelper().updateMessageRead(message_id);
				callApi_updateMessageRead();
				
				return null;
			}
		});
		 
		GExecutor.getInstance().cancelAndExecute(client);
   }


	@Override
	public View makeView(GListView.GListAdapter adapter, int position, View retView, final ViewGroup parent) {
		// The previous row is loaded so a date header shows only where the yy.MM.dd day changes;
		// two messages on the same day share one header above the first.
		final JSONObject json = adapter.getItem(position);
		JSONObject prevJson = null;
		if (position-1 >= 0) {
			prevJson = adapter.getItem(position-1);
		}
		
		// Every row inflates both bubble layouts; one is shown and the other hidden, so reused
		// views must set both visibilities.
		TextView txtDate = (TextView)retView.findViewById(R.id.txtDate);
		
		RelativeLayout baseMe = (RelativeLayout)retView.findViewById(R.id.baseMe);
		TextView txtDateMe = (TextView)retView.findViewById(R.id.txtDateMe);
		TextView txtContentMe = (TextView)retView.findViewById(R.id.txtContentMe);
		final ResizableImageView ivContentMe = (ResizableImageView)retView.findViewById(R.id.ivContentMe);
		
		LinearLayout baseYou = (LinearLayout)retView.findViewById(R.id.baseYou);
		GImageView imgProfile = (GImageView)retView.findViewById(R.id.imgProfile);
		TextView txtNickName = (TextView)retView.findViewById(R.id.txtNickName);
		TextView txtDateYou = (TextView)retView.findViewById(R.id.txtDateYou);
		TextView txtContentYou = (TextView)retView.findViewById(R.id.txtContentYou);
		final ResizableImageView ivContentYou = (ResizableImageView)retView.findViewById(R.id.ivContentYou);
		
		int sender_id = JSONUtil.getInteger(json, "sender_id");
		int receiver_id = JSONUtil.getInteger(json, "receiver_id");
		final int message_id = JSONUtil.getInteger(json, "message_id");
		int message_in_id = JSONUtil.getInteger(json, "id");
		
		// While still the default 1, the event id comes from the row being drawn, so later sends
		// use it.
		if(m_event_id == 1){
			m_event_id = JSONUtil.getInteger(json, "event_id");
		}
		
		String date_bf = FormatUtil.FormatDateConvertString(JSONUtil.getString(prevJson, "updated_at", "", false), "yy.MM.dd");
		String date_af = FormatUtil.FormatDateConvertString(JSONUtil.getString(json, "updated_at", "", false), "yy.MM.dd");
		
		
		txtDate.setText(date_af);
		if(date_af.equals(date_bf)){
			txtDate.setVisibility(View.GONE);	
		}else{
			txtDate.setVisibility(View.VISIBLE);
		}
		
		// Rows sent by this user use the baseMe layout; all others use baseYou with the partner's
		// name and avatar.
		if(mMyUserNumber == sender_id){
			//나의 쪽지
			baseMe.setVisibility(View.VISIBLE);
			baseYou.setVisibility(View.GONE);
			txtContentMe.setText(JSONUtil.getString(json, "contents"));
			String time = FormatUtil.convertTodayDisplyDate(JSONUtil.getString(json, "updated_at"));
			txtDateMe.setText(time);
			
			final String msg_photo1 = JSONUtil.getString(json, "message_photo_1", "");
			Log.i("메시지이미지", msg_photo1);
			if(FormatUtil.isNullorEmpty(msg_photo1)){
				ivContentMe.setVisibility(View.GONE);
			}else{
				ivContentMe.setVisibility(View.VISIBLE);
				// Photo paths are relative and get the server origin prepended.
				String fullPath = "https://server.example" + msg_photo1;
				Log.i("메시지이미지 fullpath", fullPath);
				
				// The listener's callbacks take no action.
				imageLoader.displayImage(fullPath, ivContentMe, options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
				 
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						switch (failReason.getType()) {
							case IO_ERROR:
								break;
							case DECODING_ERROR:
								break;
							case NETWORK_DENIED:
								break;
							case OUT_OF_MEMORY:
								break;
							case UNKNOWN:
								break;
						}
					}
				 
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					}
				});
				ivContentMe.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The single photo path is passed to the viewer as a list, with photo_type
						// "message".
						ArrayList<String> photos = new ArrayList<String>();
						String strPhoto1 = msg_photo1;
						if (!FormatUtil.isNullorEmpty(strPhoto1)) {
							photos.add(strPhoto1);
						}
						
						if (photos.size()>0) {
							Intent intent = new Intent(v.getContext(), AtvShowPhoto.class);
							intent.putExtra("EXTRAS_DATA", photos);
							intent.putExtra("photo_type", "message");
							startActivity(intent);
						}
					}
				});
			}
			
		}else{//상대방의 쪽지
			baseMe.setVisibility(View.GONE);
			baseYou.setVisibility(View.VISIBLE);
	
			// Fills an empty title from the partner's row when neither the launch JSON nor the
			// user call has set it.
			if (FormatUtil.isNullorEmpty(mTxtTopTitle.getText().toString())) {
				mTxtTopTitle.setText(String.format(LangUtil.getStringFromRes(getContext(), R.string.talk), JSONUtil.getString(json, "sender_name")));
			}
			
			txtNickName.setText(JSONUtil.getString(json, "sender_name"));
			txtContentYou.setText(JSONUtil.getString(json, "contents"));
			
			String time = FormatUtil.convertTodayDisplyDate(JSONUtil.getString(json, "updated_at"));
			txtDateYou.setText(time);
			
			String sender_photo_1_thumb = JSONUtil.getString(json, "sender_photo_1_thumb", "");
			
			//이미지
			if (!FormatUtil.isNullorEmpty(sender_photo_1_thumb)) {
				setImageView(imgProfile, sender_photo_1_thumb);
			}else {
				// Clearing the callback stops an earlier load on this reused view from replacing
				// the placeholder.
				imgProfile.setCallback(null);
				imgProfile.setImageResource(R.drawable.img_detail_no);
			}

			/** 회원정보 조회 **/
            imgProfile.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), AtvUserProfile.class);
					// The row's message_id value is what gets passed as EXTRAS_ID.
					intent.putExtra("EXTRAS_ID", message_id);
					startActivity(intent);
				}
			});
			
			String msg_photo1 = JSONUtil.getString(json, "message_photo_1", "");
			
			// 버전 파라미터("?v=...")를 제거한다
			if(msg_photo1.contains("?v=")){
				int start = msg_photo1.lastIndexOf("?v=");
				int end = msg_photo1.length();
				String versionReplace = msg_photo1.substring(start, end);
				msg_photo1 = msg_photo1.replace(versionReplace, "");
				msg_photo1 = msg_photo1.replaceAll("\\+", "");
			}
			
			Log.i("메시지이미지", msg_photo1);
			
			if(FormatUtil.isNullorEmpty(msg_photo1)){
				ivContentYou.setVisibility(View.GONE);
			}else{
				ivContentYou.setVisibility(View.VISIBLE);
				String fullPath = "https://server.example" + msg_photo1;
				Log.i("메시지이미지 fullpath", fullPath);
				
				imageLoader.displayImage(fullPath, ivContentYou, options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						switch (failReason.getType()) {
							case IO_ERROR:
								break;
							case DECODING_ERROR:
								break;
							case NETWORK_DENIED:
								break;
							case OUT_OF_MEMORY:
								break;
							case UNKNOWN:
								break;
						}
					}
				 
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					}
				});
				ivContentYou.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ArrayList<String> photos = new ArrayList<String>();
						// The viewer path is read again from the row, so it still carries any
						// "?v=" suffix removed for display above.
						String strPhoto1 = JSONUtil.getString(json, "message_photo_1", "");
						if (FormatUtil.isNullorEmpty(strPhoto1)) {
							strPhoto1 = JSONUtil.getString(json, "message_photo_1", "");
						}
						if (!FormatUtil.isNullorEmpty(strPhoto1)) {
							photos.add(strPhoto1);
						}
						
						if (photos.size()>0) {
							Intent intent = new Intent(v.getContext(), AtvShowPhoto.class);
							intent.putExtra("EXTRAS_DATA", photos);
							intent.putExtra("photo_type", "message");
							startActivity(intent);
						}
					}
				});
			}
		}

		return retView;
	}

	/**
	 * Skips loading when the tag already equals the url; the tag is set only after a bitmap
	 * arrives, so a failed load is retried on the next bind.
	 */
	private void setImageView(final GImageView imageView, final String url) {
		// Clearing first drops a callback from an earlier bind, so an old load cannot draw into a
		// view that now shows another row.
		imageView.setCallback(null);
		if (!url.equals((String)imageView.getTag())) {
			final String fileName = FileUtil.getFileName(url);
			imageView.setCallback(new GImageView.Callback() {
				@Override
				public void callback(int result, Object tag, Bitmap bitmap) {
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
						imageView.setTag(url);
					}
				}
			});
			// The file name from the url names the cache entry.
			imageView.setImageURLCache("https://server.example"+url, fileName);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Stops the refresh loop before the default back handling closes the screen.
		isStop = true;
		super.onBackPressed();
	}
	
	// 어떻게 닫히든 10초 자동 갱신을 멈춘다
	@Override
	protected void onDestroy() {
		isStop = true;
		// Also removes the pending runnable, so no refresh stays queued on the handler after the
		// activity is destroyed.
		mHandler.removeCallbacks(mAutoRefreshRunnable);
		super.onDestroy();
	}
	
	private void setImageViewEmpty(GImageView ivC) {
		// A null tag means no attachment, which sending and the photo menu both test for.
		ivC.setTag(null);
		ivC.setImageResource(R.drawable.img_write_addimg);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Crop handles the returned result and calls onResult with the cropped file's path, sample
		// size and target size.
		mCrop.onActivityResult(requestCode, resultCode, data, new Crop.ICropCallBack() {
			@Override
			public void onResult(String filePath, int sampleSize, int width, int height) {
				// With no prior photo, the result is used only if the view is still empty; with a
				// prior photo (index 1), it always replaces it.
				if (mSelectIvIdx < 0) {
						if (FormatUtil.isNullorEmpty((String)imgPhoto1.getTag())) {
							imgPhoto1.setTag(filePath);
							imgPhoto1.setImageBitmap(mCrop.getScaleBitmap(filePath, sampleSize, width, height));
						}
				}else {
					imgPhoto1.setTag(filePath);
					imgPhoto1.setImageBitmap(mCrop.getScaleBitmap(filePath, sampleSize, width, height));
				}
			}
		});
	}
}
