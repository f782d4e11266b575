/*
 * Shows one booth's details. The booth JSON passed in the launching intent fills the header views
 * at once, then a GET request for the same booth id fetches the record again and redraws them. The
 * response handler replaces the shared booth JSON, so the chat and booth-user buttons, which read
 * it on click, send the fetched record once it has arrived. The same handler makes the description
 * copyable and adds a tappable row for each external link, which sends documents, images and other
 * addresses to different screens.
 */
package com.calledor.kcc2015.atv.module.booth;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.atv.AtvBase;
import com.calledor.kcc2015.atv.AtvShowPhoto;
import com.calledor.kcc2015.atv.AtvWebView;
import com.calledor.kcc2015.atv.module.AtvModuleSearchUser;
import com.calledor.kcc2015.atv.module.talk.AtvTalkList;
import com.calledor.kcc2015.net.http.GFailedHandler;
import com.calledor.kcc2015.net.http.GJSONDecoder;
import com.calledor.kcc2015.net.http.GPClient;
import com.calledor.kcc2015.util.Alert;
import com.calledor.kcc2015.util.FormatUtil;
import com.calledor.kcc2015.util.InflateUtil;
import com.calledor.kcc2015.util.JSONUtil;
import com.calledor.kcc2015.util.LangUtil;
import com.calledor.kcc2015.util.LogUtil;
import com.calledor.kcc2015.view.GImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * 부스 상세정보
 * */
public class AtvBoothInfo extends AtvBase{

	/**
	 * 부스 이미지
	 */
	private GImageView mImgProfile = null;
	
	/**
	 * 부스명
	 */
	private TextView mTxtName = null;
	
	/**
	 * 소개
	 */
	private TextView mTxtDesc = null;

	/**
	 * 채팅하기
	 */
	private LinearLayout mBaseBoothTalk = null;
	
	/**
	 * 부스번호
	 * */
	private TextView  mtxtBoothNumber = null;
	 
	
	/**
	 * 위치
	 * */
	private TextView  mTxtLocation = null;
	
	/**
	 * 부스유저조회
	 * */
	private LinearLayout  baseBooothUser =null; 
	
	/**
	 * 부스 정보
	 * */
	private JSONObject mJsonBooth = null;
	
	/**
	 * EXTRAS_EVENT_ID 가져오기.
	 */
	private int mEventID = 0;

	/**
	 * EXTRAS_MODULE_ID 가져오기.
	 */
	private int mModuleID = 0;
	
	/**
	 * 외부링크 목록을 추가할 레이아웃
	 * */
	private LinearLayout mBaseScroll = null;
	
	@Override
	protected boolean getBundle() {
		// Missing extras read as 0, which the check below rejects.
		mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
		mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
		mJsonBooth = JSONUtil.createObject(getIntent().getStringExtra("EXTRAS_JSON_STRING"));
		
		// Both ids must be at least 1; otherwise false is returned and nothing is logged.
		if(mEventID < 1 || mModuleID < 1) {
			return false;
		} else {
			LogUtil.d("mEventID : " + mEventID);
			LogUtil.d("mModuleID : " + mModuleID);
			LogUtil.json(mJsonBooth);
			
			return true;
		}
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_booth_info);
	}
	
	@Override
	protected void findView() {
		
		mImgProfile = (GImageView) findViewById(R.id.imgProfile);
		mTxtName = (TextView) findViewById(R.id.txtName);
		mTxtDesc = (TextView) findViewById(R.id.txtDesc);
		mBaseBoothTalk = (LinearLayout) findViewById(R.id.baseBooothTalk);
		mtxtBoothNumber = (TextView)findViewById(R.id.txtBoothNumber);
		mTxtLocation = (TextView)findViewById(R.id.txtLocation);
		mBaseScroll = (LinearLayout)findViewById(R.id.baseScroll);
		baseBooothUser =(LinearLayout)findViewById(R.id.baseBooothUser);
		
		
	}

	@Override
	protected void init() {
		mTxtTopTitle.setVisibility(View.VISIBLE);
		mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(), R.string.booth_title));
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev); //뒤로가기버튼
		
		
		
		// photo_1 holds a path relative to the server host; an empty or absent value shows the
		// placeholder image instead.
		if(!FormatUtil.isNullorEmpty(JSONUtil.getString(mJsonBooth, "photo_1", ""))) {
			mImgProfile.setImageURL("https://server.example" + JSONUtil.getString(mJsonBooth, "photo_1", ""));
		} else {
			mImgProfile.setImageResource(R.drawable.img_list_no);
		}
		
		mTxtName.setText(JSONUtil.getString(mJsonBooth, "name", ""));
		// The booth number view is filled from the summary field.
		mtxtBoothNumber.setText(JSONUtil.getString(mJsonBooth, "summary", ""));
		mTxtLocation.setText(JSONUtil.getString(mJsonBooth, "location", ""));
		mTxtDesc.setText(JSONUtil.getString(mJsonBooth, "desc", ""));
		
		// Views are filled from the intent's copy first so the screen is not blank while the full
		// record loads; the response handler repeats these same steps with the fetched data.
		callApi_getExhibitorInfo();

	}
	
	
	/**
	 * 상호에 대한 외부링크
	 */
	private void  addLinks(ViewGroup parent, JSONArray jsonLinks) {
		
		// A null or empty array adds nothing, not even the container.
		if(jsonLinks != null && jsonLinks.length() > 0) {
			// One container holds every link row; the same width-filling, wrap-height params are
			// used for the container and for each row.
			View base = InflateUtil.inflate(this, R.layout.item_add_base, null);
			LinearLayout.LayoutParams parames = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			parent.addView(base, parames);
			
			for(int i=0; i<jsonLinks.length(); i++) {
				final JSONObject mJsonLinks = JSONUtil.getJSONObject(jsonLinks, i);
				View child = InflateUtil.inflate(this, R.layout.item_add_link, null);
				((LinearLayout)base).addView(child, parames);
				
				LinearLayout mBaseRow = (LinearLayout)child.findViewById(R.id.baseRow);
				TextView mTxtHomePageTitle = (TextView)child.findViewById(R.id.txtHomePageTitle);
				TextView mTxtHomePage = (TextView) child.findViewById(R.id.txtHomePage);
				
				
				// The address view stays hidden, so only the link name shows and the whole row
				// takes the tap.
				mTxtHomePage.setVisibility(View.GONE);
				mTxtHomePageTitle.setText(JSONUtil.getString(mJsonLinks, "name", ""));
				String link_url = JSONUtil.getString(mJsonLinks, "href", "");
				if(!link_url.startsWith("http://") && !link_url.startsWith("https://")){
					link_url = "http://"+link_url;
				}
				
				// Copied into a final local so each row's anonymous listener captures its own
				// address.
				final String href = link_url;
				mTxtHomePage.setText(href);
				mBaseRow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
							final String link_url2= href;
							 
								if(!"".equals(link_url2)){
									 // Suffix checks are case-sensitive: PDF matches in upper and
									 // lower case, the other document types in lower case only.
									 // These open in the in-app web view.
									 if(link_url2.endsWith("PDF") || link_url2.endsWith("pdf") || link_url2.endsWith("hwp") || link_url2.endsWith("doc") || link_url2.endsWith("docx") || link_url2.endsWith("xlsx") || link_url2.endsWith("pptx") || link_url2.endsWith("ppt")){
										Intent it = new Intent(getContext() , AtvWebView.class);
										it.putExtra("link_url", link_url2);
										startActivity(it);
									 }else if(link_url2.endsWith("jpg") || link_url2.endsWith("png")){
										    ArrayList<String> selectData = new ArrayList<String>();
											if(!FormatUtil.isNullorEmpty(link_url2))
												selectData.add(link_url2);
											if(selectData.size() > 0) {
												Intent it = new Intent(v.getContext(), AtvShowPhoto.class);
												it.putExtra("EXTRAS_DATA", selectData);
												startActivity(it);
											}
									 }else{
										 // Any other address goes to whatever app handles
										 // ACTION_VIEW; a failure such as no matching app is only
										 // logged, not shown to the user.
										 try {
								     		//기본 웹 브라우져로 URL 열기 위한 인텐트 생성
								    		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(link_url2));
								    		//인텐트 실행
								    		startActivity(intent);
								    	} catch (Exception e) {
								    		final String Tag= "ACTION_VIEW 에러";
								    		Log.e(Tag , e.toString());
								    	} 
									 }
								
								}
						
					}
				});

			}
			
		}
		
	}
	
	

	@Override
	protected void configureListener() {
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		


		mBaseBoothTalk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(v.getContext(), AtvTalkList.class);
				it.putExtra("EXTRAS_EVENT_ID", mEventID);
				it.putExtra("EXTRAS_MODULE_ID", mModuleID);
				it.putExtra("EXTRAS_TITLE", "Chatting");
				// The booth id is passed as the chat component, typed as exhibitor, with 0 if the
				// booth JSON has no id.
				it.putExtra("EXTRAS_COMPONENT_ID", JSONUtil.getInteger(mJsonBooth, "id", 0));
				it.putExtra("EXTRAS_COMPONENT_TYPE", "exhibitor");
				startActivity(it);
			}
		});
		
		baseBooothUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Log.i("부스유저조회", mJsonBooth.toString());
				Log.i("부스유저조회", Integer.toString(main_app.contact_module_id));
				
				Intent it = new Intent(getApplicationContext(), AtvModuleSearchUser.class);
				it.putExtra("EXTRAS_EVENT_ID", mEventID);
				it.putExtra("EXTRAS_MODULE_ID", mModuleID);
				// The whole booth record is forwarded as a string, with its summary as the title;
				// before the detail response arrives this is the intent's copy, after it the
				// fetched record.
				it.putExtra("EXTRAS_JSON_STRING", mJsonBooth.toString());
				it.putExtra("EXTRAS_TYPE", "booth");
				it.putExtra("EXTRAS_TITLE", JSONUtil.getString(mJsonBooth, "summary", ""));
				startActivity(it);
			}
		});

	}

	/**
	 * 부스 상세정보 조회
	 */
	private void callApi_getExhibitorInfo() {
		GPClient http = new GPClient(AtvBoothInfo.this, 200);
		// The booth id from the intent JSON is appended to the path; an absent id leaves the path
		// ending in a slash.
		http.setUri("https://server.example/api/v1/exhibitor/" + JSONUtil.getString(mJsonBooth, "id", ""));
		// The request method is named by the _method parameter.
		http.addParameter("_method", "GET");
		http.addProgress();
		http.setDecoder(new GJSONDecoder(1));
		http.addHandler(new GFailedHandler() {					
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());

				// Only 401 and unlisted statuses reach the user as a toast; 400 and 500 are only
				// logged.
				if (bean.getHttpStatus() == 401) {
					Alert.toastLong(getContext(), "등록된 모듈이  없습니다.");
				} else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");

				} else if (bean.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				} else {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
			}
		});
		
		// 부스 상세정보 응답 처리
		http.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {
				
				// Replaces the shared booth record with the response entity; later clicks on chat
				// and booth-user read this object.
				mJsonBooth  = (JSONObject)bean.get("entity");
				
				
				if(!FormatUtil.isNullorEmpty(JSONUtil.getString(mJsonBooth, "photo_1", ""))) {
					mImgProfile.setImageURL("https://server.example" + JSONUtil.getString(mJsonBooth, "photo_1", ""));
				} else {
					mImgProfile.setImageResource(R.drawable.img_list_no);
				}
				
				mTxtName.setText(JSONUtil.getString(mJsonBooth, "name", ""));
				mtxtBoothNumber.setText(JSONUtil.getString(mJsonBooth, "summary", ""));
				mTxtLocation.setText(JSONUtil.getString(mJsonBooth, "location", ""));
				mTxtDesc.setText(JSONUtil.getString(mJsonBooth, "desc", ""));
				
				
				// Above SDK level 10 the description uses built-in text selection; on older levels
				// a long press opens a one-item dialog whose choice copies the full text through
				// the legacy clipboard service.
				if(Build.VERSION.SDK_INT>10){ // 빌드버전이 10보다 높을때 써줍니다
					mTxtDesc.setTextIsSelectable(true);
					} else {
						mTxtDesc.setLongClickable(true);
						mTxtDesc.setOnLongClickListener(new View.OnLongClickListener(){
						public boolean onLongClick(View v) {
								final String text = ((TextView)v).getText().toString();
								 AlertDialog.Builder builder = new AlertDialog.Builder(AtvBoothInfo.this);
								 builder.setTitle("infomation copy");
								 
								 final CharSequence[] items = {"coup"};

								 
								 builder.setItems(items, new DialogInterface.OnClickListener() {
								    public void onClick(DialogInterface dialog, int item) {
								    	ClipboardManager clipboard =
										        (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
								    	clipboard.setText(text);
								        dialog.dismiss();
								    }
								});
								 builder.show();
								// Returning false leaves the long press unconsumed.
								return false;
						}
				  });
				}
				
				
				// 외부링크 목록
				JSONArray jsonlinks = JSONUtil.getJSONArray(mJsonBooth, "links");
				// Link rows are appended after the existing content of the scroll layout each time
				// a response is handled.
				addLinks(mBaseScroll, jsonlinks);
				
				
				return null;
			}
		});
		
		// Nothing is sent until the client is handed to the shared executor; the handlers added
		// above apply to this request.
		GExecutor.getInstance().execute(http);
	}


	
	
}
