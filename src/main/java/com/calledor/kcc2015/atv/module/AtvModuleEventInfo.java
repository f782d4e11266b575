/*
 * Shows details of one event module. It reads ids and the module JSON from the launching Intent,
 * plus a cached event row from the local database, then asks the server for the module and for its
 * link list. The module response replaces the event JSON and fills the header image, dates, title,
 * place, description, phone and an optional content image. The link response adds tappable rows
 * under mBaseLink. Views and the image loader are set up in findView and must exist before init
 * sends the two requests, whose handlers write into them.
 */
package com.calledor.kcc2015.atv.module;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.atv.AtvBase;
import com.calledor.kcc2015.atv.module.map.AtvMap;
import com.calledor.kcc2015.net.http.GFailedHandler;
import com.calledor.kcc2015.net.http.GJSONDecoder;
import com.calledor.kcc2015.net.http.GPClient;
import com.calledor.kcc2015.net.http.GResultHandler;
import com.calledor.kcc2015.util.Alert;
import com.calledor.kcc2015.util.DBHelper;
import com.calledor.kcc2015.util.FormatUtil;
import com.calledor.kcc2015.util.InflateUtil;
import com.calledor.kcc2015.util.JSONUtil;
import com.calledor.kcc2015.util.LangUtil;
import com.calledor.kcc2015.util.LogUtil;
import com.calledor.kcc2015.util.SPUtil;
import com.calledor.kcc2015.view.GImageView;
import com.calledor.kcc2015.view.ResizableImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;

public class AtvModuleEventInfo extends AtvBase 
{
	private GImageView mImgModule = null;
	private TextView mTxtTitle = null;
	private TextView mTxtDate = null;
	private TextView mTxtPlace = null;
	private LinearLayout mBasePlace = null;
	private LinearLayout mBaseTel = null;
	private LinearLayout mBaseLink = null;
	private TextView mTxtTelNumber = null;
	private TextView mTxtEventContent = null;
	private ResizableImageView ivEventContent = null;
	
	/**
	 * Set from Intent extras in getBundle and 0 when an extra is absent; getBundle rejects 0 for
	 * the event and info ids but not for the map id.
	 */
	private int mEventID = 0;
	private int mModuleID_Info = 0;
	private int mModuleID_Map = 0;
	/**
	 * Starts as the database row for mEventID and is replaced by the server's module.event object
	 * once callApi_getModuleInfo succeeds. Binding, the map extra and the dialer all read
	 * whichever value is current at that moment.
	 */
	private JSONObject mJsonEvent = null;
	private JSONObject mJsonModule = null;
	private DBHelper mDbHelper = null;
	/**
	 * Creates the DBHelper on first use and reuses the same instance afterwards.
	 */
	private DBHelper getDBHelper()
	{
		if(mDbHelper==null)
		{
			mDbHelper = new DBHelper(this);
		}
		
		return mDbHelper;
	}
	
	@Override 
	protected boolean getBundle() 
	{
		mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
		mModuleID_Info = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
		mModuleID_Map = getIntent().getIntExtra("EXTRAS_MODULE_ID_MAP", 0);
		String strJson = getIntent().getStringExtra("EXTRAS_JSON_STRING");
		mJsonModule = JSONUtil.createObject(strJson);
		JSONArray eventInfo = getDBHelper().getEventInfo(mEventID);
		
		// If the database returns an empty array, get(0) throws, the exception is caught, and
		// mJsonEvent is built from the empty string.
		String jsonStr = "";
		try {
			jsonStr = eventInfo.get(0).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		mJsonEvent = JSONUtil.createObject(jsonStr);
		
		// The id check runs after the database read, so a missing extra still queries with id 0
		// before the screen is rejected by returning false.
		if( mEventID<1||mModuleID_Info<1 )
		{
			return false;
		}
		
		LogUtil.d("mEventID : " + mEventID);
		LogUtil.d("mModuleID : " + mModuleID_Info);
		
		return true;
	}
		
	@Override 
	protected void setView() 
	{
		setView(R.layout.atv_module_event_info);
	}
			
	@Override
	protected void findView() 
	{
		mImgModule = (GImageView) findViewById(R.id.imgModule);	
		mTxtTitle = (TextView) findViewById(R.id.txtTitle);
		mTxtDate = (TextView) findViewById(R.id.txtDate);
		mTxtPlace = (TextView) findViewById(R.id.txtPlace);
		mBasePlace = (LinearLayout) findViewById(R.id.basePlace);
		mBaseTel = (LinearLayout) findViewById(R.id.baseTel);
		mBaseLink = (LinearLayout) findViewById(R.id.baseLink);
		mTxtTelNumber = (TextView) findViewById(R.id.txtTelNumber);
		mTxtEventContent = (TextView) findViewById(R.id.txtEventContent);
		ivEventContent = (ResizableImageView) findViewById(R.id.ivEventContent);
		
		//이미지 로드 관련변수
		imageLoader = ImageLoader.getInstance();
		
		// Images are reset before each load, cached on disk and in memory, scaled exactly to the
		// view, and decoded as RGB_565, which uses 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true)
		.cacheOnDisc(true)
		.cacheInMemory(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
	}
	
	@Override 
	protected void init() 
	{
		//디바이스 화면의 가이드, 기기 차이 예외처리를 위한 처리
		getDisplaySize();
		
		String name = JSONUtil.getString(mJsonEvent, "name");
		
		mTxtTopTitle.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);	
		// Keeps a 480:267 ratio, with height = mDeviceSize[0] / 480 × 267, truncated to int; for
		// example 720 gives 1.5 × 267 = 400.5, so 400.
		mImgModule.getLayoutParams().height = (int) ( ( mDeviceSize[0]/480.0)*267.0 );
		
		//네트워크
		callApi_getModuleInfo();
		//홈페이지 정보 리스트
		callApi_viewLink();	
	}
	
	/**
	 * Runs from the module response handler after mJsonEvent has been replaced, so every field
	 * comes from the server's event object. Only the top title comes from mJsonModule, which was
	 * passed in the Intent.
	 */
	private void initDataBinding()
	{
		//image
		String photo1 = JSONUtil.getString(mJsonEvent, "photo_1");	
		// With no photo_1 a placeholder drawable is shown; otherwise the relative path is appended
		// to the server host, and the bare path is passed as the second argument.
		if(FormatUtil.isNullorEmpty(photo1))
		{
			mImgModule.setImageResource(R.drawable.img_module_no);
		}
		else
		{
			mImgModule.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mImgModule.setImageURL("https://eventapp.example" + photo1, photo1);
		}	
		
		//행사 기간 데이터 binding
		String start_date = JSONUtil.getString(mJsonEvent, "begin_at", "", false);
		String end_date = JSONUtil.getString(mJsonEvent, "end_at", "", false);
		// If both values share their first five characters, every occurrence of that prefix is
		// removed from the end value. For example, begin "abcde-1" and end "abcde-2" display
		// "abcde-1 ~ -2". A begin shorter than 5 gives an empty prefix, and the end stays
		// unchanged.
		String date_format = start_date.length() < 5 ? "" : start_date.substring(0, 5);
		end_date = end_date.replace(date_format, "");
		mTxtDate.setText(start_date+" ~ "+ end_date);
		//title
		mTxtTitle.setText(JSONUtil.getString(mJsonEvent, "name", ""));
		//장소
		mTxtPlace.setText(JSONUtil.getString(mJsonEvent, "location", ""));
		//행사내용
		
		mTxtEventContent.setText(JSONUtil.getString(mJsonEvent, "desc", ""));
		
		mTxtTelNumber.setText(JSONUtil.getString(mJsonEvent, "phone", ""));
		
		mTxtTopTitle.setText(JSONUtil.getString(mJsonModule, "name", ""));
		
		String photo4 = JSONUtil.getString(mJsonEvent, "photo_4");	
		// The content image stays hidden unless photo_4 is set, and it is hidden again if loading
		// fails, so a broken image leaves no empty space.
		if(FormatUtil.isNullorEmpty(photo4))
		{
			ivEventContent.setVisibility(View.GONE);
		}
		else
		{
			ivEventContent.setVisibility(View.VISIBLE);
			final String photo4_url = GPClient.serverUri("https://eventapp.example"+photo4);
			Log.i("photo4_url",photo4_url);
			//이미지뷰에 이미지 입히기
			imageLoader.displayImage(photo4_url, ivEventContent, options,  new SimpleImageLoadingListener() {
				  @Override
				  public void onLoadingStarted(String imageUri, View view) {
				    
				  }
				  
				  @Override
			        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			            // The failure reason only becomes a log message; the visible effect is
			            // hiding ivEventContent.
			            String message;
			            switch (failReason.getType()) {
			                case IO_ERROR:
			                    message = "Input/Output error";
			                    break;
			                case DECODING_ERROR:
			                    message = "Image can't be decoded";
			                    break;
			                case NETWORK_DENIED:
			                    message = "Downloads are denied";
			                    break;
			                case OUT_OF_MEMORY:
			                    message = "Out Of Memory error";
			                    break;
			                case UNKNOWN:
			                    message = "Unknown error";
			                    break;
			                default:
			                    message = null;
			                    break;
			            }
			            Log.i("이미지로딩결과 message",message);
			           ivEventContent.setVisibility(View.GONE);
			        }
				  
				  
				  @Override
			        public void onLoadingComplete(String imageUri, View view,
			                Bitmap loadedImage) {
				    
			        }
			});
		}
		
		
	}
	
	//ImageLoader 전역변수
	ImageLoader imageLoader;	
	//이미지 표시 옵션 전역변수
	DisplayImageOptions options;	
	
	@Override 
	protected void configureListener() 
	{
		//top button
		initTopButtonConfigureListener();
		
		//약도
		mBasePlace.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Log.i("mJsonEvent",mJsonEvent.toString());
				// Passes the map module id and the current mJsonEvent, as a string, to AtvMap.
				Intent intent = new Intent(v.getContext(), AtvMap.class);
				intent.putExtra("EXTRAS_EVENT_ID", mEventID);
				intent.putExtra("EXTRAS_MODULE_ID_MAP", mModuleID_Map);
				intent.putExtra("EXTRAS_JSON_STRING", mJsonEvent.toString() );
				startActivity(intent);
			}
		});
		
		//전화
		mBaseTel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent= new Intent();
				intent.setAction( Intent.ACTION_DIAL );
				
				String telNumber = JSONUtil.getString(mJsonEvent, "phone", "");
				// Strips every non-digit before dialing, so "(02) 123-4567" dials "021234567"; a
				// leading plus sign is dropped as well.
				telNumber = telNumber.replaceAll("\\D", "");
				intent.setData( Uri.parse("tel:"+telNumber) );
				
				startActivity(intent);
			}
		});	
	}
	
	/**
	 * Builds the link section from the array returned by callApi_viewLink. The displayed text is
	 * the raw href, while a tap opens the normalized address.
	 */
	private void addLinks(ViewGroup parent, JSONArray list)
	{
		if(list!=null&&list.length()>0)
		{
			// One container is inflated and added to parent, and every link row goes inside it. A
			// null or empty list adds nothing at all, and the same LayoutParams object is reused
			// for the container and all rows.
			View baseLink = InflateUtil.inflate(AtvModuleEventInfo.this, R.layout.item_add_base, null);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			parent.addView(baseLink,params2);
			
			for(int i=0; i<list.length(); i++)
			{
				final JSONObject json = JSONUtil.getJSONObject(list, i);
				
				View view = InflateUtil.inflate(AtvModuleEventInfo.this, R.layout.item_add_link, null);	
				((LinearLayout)baseLink).addView(view, params2);
				LinearLayout baseRow = (LinearLayout) view.findViewById(R.id.baseRow);
				TextView txtHomePageTitle = (TextView) view.findViewById(R.id.txtHomePageTitle);
				TextView txtHomePage = (TextView) view.findViewById(R.id.txtHomePage);
				
				String name = JSONUtil.getString(json, "name", ""); 
				txtHomePageTitle.setText(name);
				
				String href = JSONUtil.getString(json, "href", "");
				txtHomePage.setText(href);
				
				if(!href.startsWith("http://") && !href.startsWith("https://"))
				{
					href = "http://" + href;
				}		
				
				final String link_url = href;
				
				
				baseRow.setOnClickListener((new View.OnClickListener()
				{
					@Override
				    public void onClick(View view)
				    {
						 // Any exception from startActivity, such as no app handling the address,
						 // is ignored, so the tap simply does nothing.
						 try 
					     {
							 startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link_url)));
					     }
				         catch (Exception e)
				         {
				        	 
				         }			         
				    }
				}));
			}
		}
	}
	
	//------------------------------
	//Network
	//------------------------------		
	private void callApi_getModuleInfo()
	{
		//모듈 정보 가져오기 API
		GPClient g = new GPClient(this);
		g.setUri( "https://eventapp.example" + String.format("/api/v1/module/%s", mModuleID_Info) );
		// The HTTP verb is sent as the _method parameter rather than chosen by the client call.
		g.addParameter("_method", "GET");
		g.addProgress();
		g.setDecoder( new GJSONDecoder(1) );

		g.addHandler( new GFailedHandler() 		
		{			
			@Override			
			public void failedExecute(GBean bean) 
			{
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				
				// 401 shows a toast, 400 and 500 are only logged, and any other status shows the
				// generic system message.
				if(bean.getHttpStatus()==401){ //등록된 모듈이 없음.
					Alert.toastLong( getContext(), "등록된 모듈이  없습니다." );
					
				}else if(bean.getHttpStatus()==400){ //필수 파라미터가 빠졌거나 중복된 모델 추가 시도
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
					
				}else if(bean.getHttpStatus()==500){ //존재하지 않는 모델 열람/삭제 시도, 반환과정에서 오류 발생
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
					
				}else{
					Alert.toastLong( getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system) );
				}	
				// Every failure closes the screen after its message, whatever the status.
				finish();

			}			
			
		} );
		
		g.addHandler( new GResultHandler() 
		{
			@Override
			public GBean result(GBean bean, Object value, int status, String reason, JSONObject json) 
			{
				JSONObject jsonObj = (JSONObject) value;				
				
				JSONObject jsonModule = JSONUtil.getJSONObject(jsonObj, "module");	
				JSONObject jsonEvent = JSONUtil.getJSONObject(jsonModule, "event");
				
				// This stores the event held before the response, which is the database row read
				// in getBundle, not the server object assigned on the next line.
				SPUtil.getInstance().setSelectedEventInfo(getContext(), mJsonEvent);
				
				// The server object found under module.event replaces the event, and
				// initDataBinding then fills the views from it.
				mJsonEvent = jsonEvent;
				
				initDataBinding();
				
				return null;
			}
		} );
		
		GExecutor.getInstance().execute(g);
	}
		
	private void callApi_viewLink()
	{
		//행사링크 정보 가져오기 API
		GPClient g = new GPClient(this, 200);
		g.setUri( "https://eventapp.example/api/v1/link" );
		g.addParameter("_method", "GET");
		g.addParameter("module_id", mModuleID_Info);
		g.addProgress();
		g.setDecoder( new GJSONDecoder(2) );

		g.addHandler( new GFailedHandler() 		
		{			
			@Override			
			public void failedExecute(GBean bean) 
			{
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
					
				// Unlike the module request, a failure here only reports the status and keeps the
				// screen open, without links.
				if(bean.getHttpStatus()==401){ //등록된 모듈이 없음.
					Alert.toastLong( getContext(), "등록된 모듈이  없습니다." );
					
				}else if(bean.getHttpStatus()==400){ //필수 파라미터가 빠졌거나 중복된 모델 추가 시도
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
					
				}else if(bean.getHttpStatus()==500){ //존재하지 않는 모델 열람/삭제 시도, 반환과정에서 오류 발생
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
					
				}else{
					Alert.toastLong( getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system) );
				}
			}			
			
		} );
		
		g.addHandler( new GResultHandler() 
		{
			@Override
			public GBean result(GBean bean, Object value, int status, String reason, JSONObject json) 
			{
				JSONArray list = (JSONArray) value;
				// Rows are added under mBaseLink; a null or empty array leaves that area empty.
				addLinks(mBaseLink, list);
				
				return null;
			}
		} );
		
		GExecutor.getInstance().execute(g);
	}
}
