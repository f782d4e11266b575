/*
 * Shows one notice in detail and lets the user open its attachment and links, edit it or delete
 * it. getBundle takes the notice JSON from the intent, and init then calls callApi_getNotice,
 * which fetches the notice by id, replaces mJsonBoard with the server entity and calls setData to
 * fill the views and attach every click handler. Editing opens AtvNoticeWrite for a result, and
 * any RESULT_OK coming back triggers a fresh fetch. Deleting asks for confirmation, sends a DELETE
 * request and, on success, finishes with RESULT_OK.
 */
package com.calledor.kcc2015.atv.module.notice;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.atv.AtvBase;
import com.calledor.kcc2015.atv.AtvShowPhoto;
import com.calledor.kcc2015.atv.AtvWebView;
import com.calledor.kcc2015.net.http.GFailedHandler;
import com.calledor.kcc2015.net.http.GJSONDecoder;
import com.calledor.kcc2015.net.http.GPClient;
import com.calledor.kcc2015.util.Alert;
import com.calledor.kcc2015.util.FormatUtil;
import com.calledor.kcc2015.util.ImageUtil;
import com.calledor.kcc2015.util.InflateUtil;
import com.calledor.kcc2015.util.JSONUtil;
import com.calledor.kcc2015.util.LangUtil;
import com.calledor.kcc2015.util.LogUtil;
import com.calledor.kcc2015.util.SPUtil;
import com.calledor.kcc2015.view.GImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * 공지사항 상세
 */
public class AtvNoticeDetail extends AtvBase {
	
	/**
	 * Views from the atv_board_info layout, bound in findView; setData writes to them, so findView
	 * must run before any fetch completes.
	 */
	private TextView mTxtTitle = null;
	private TextView mTxtDate = null;
	private TextView mTxtReCount = null;
	private TextView mTxtContnet = null;
	
	/**
	 * Current notice JSON. It starts as the intent extra and is replaced by the server entity on
	 * every successful fetch; display, edit and delete all read from it.
	 */
	private JSONObject mJsonBoard = null;
	private LinearLayout mBaseScroll = null;
	/**
	 * Container holding the link rows added most recently, kept so addLinks can remove it before
	 * building a new one and a refetch does not stack duplicate link blocks.
	 */
	private View mBaseLinks = null;
	
	private GImageView mImgContent = null;
	private LinearLayout llFileDownload = null;
	private TextView tvFileDownload = null;
	ImageButton btnEdit = null;
	ImageButton btnDelete = null;
	
	int user_level = -1;

	private String mDocumentID = "";

	private int mType = 0;
	private int mModuleID = 0;

	/**
	 * Returns false when the JSON extra is missing or empty; the user level is read before that
	 * check either way. A notice without module_id passes 0 to the edit screen.
	 */
	@Override
	protected boolean getBundle() {
		String jsonStr = getIntent().getStringExtra("EXTRAS_JSON_STRING");
		
		user_level = SPUtil.getInstance().getUserLevel(getBaseContext());
		
		if (FormatUtil.isNullorEmpty(jsonStr)) {
			return false;
		}
		
		mJsonBoard = JSONUtil.createObject(jsonStr);
		mType = getIntent().getIntExtra("EXTRAS_TYPE", 0);
		LogUtil.i("mTalkInfo123: " + mJsonBoard);
		mDocumentID = JSONUtil.getString(mJsonBoard, "id", "");
		mModuleID = JSONUtil.getInteger(mJsonBoard, "module_id", 0);
		return true;
	}


	@Override
	protected void setView() {
		setView(R.layout.atv_board_info);
	}


	@Override
	protected void findView() {
		mTxtTitle = (TextView) findViewById(R.id.txtTitle);
		mTxtDate = (TextView) findViewById(R.id.txtDate);
		mTxtReCount = (TextView) findViewById(R.id.txtReCount);
		mTxtContnet = (TextView) findViewById(R.id.txtContent);
		
		mBaseScroll = (LinearLayout) findViewById(R.id.baseScroll);
		
		mImgContent = (GImageView) findViewById(R.id.imgContent);
		llFileDownload = (LinearLayout) findViewById(R.id.llFileDownload);
		tvFileDownload = (TextView) findViewById(R.id.tvFileDownload);

		tvFileDownload.setText("자료다운로드");

		btnEdit = (ImageButton) findViewById(R.id.btnEdit);
		btnDelete = (ImageButton) findViewById(R.id.btnDelete);

	}

	@Override
	protected void init() {
		mTxtTopTitle.setVisibility(View.VISIBLE);
		mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(), R.string.title_detail));
		
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		
		callApi_getNotice();
		
	}

	/**
	 * Fills the screen from mJsonBoard and reattaches all click listeners; it runs after each
	 * fetch, and each setOnClickListener call replaces the previous listener. It also sets
	 * RESULT_OK whenever data is shown.
	 */
	public void setData() {
		
		setResult(RESULT_OK);
		mTxtTitle.setText(JSONUtil.getString(mJsonBoard, "title"));
		mTxtDate.setText(JSONUtil.getString(mJsonBoard, "summary"));
		
		mTxtReCount.setText(String.format(LangUtil.getStringFromRes(getContext(), R.string.view_count), FormatUtil.toPriceFormat(JSONUtil.getInteger(mJsonBoard, "view", 0))));
		mTxtContnet.setText(JSONUtil.getString(mJsonBoard, "contents"));
		
		if(!FormatUtil.isNullorEmpty(JSONUtil.getString(mJsonBoard, "photo_1", ""))) {
			mImgContent.setVisibility(View.VISIBLE);
			
			mImgContent.setCallback(new GImageView.Callback() {
				@Override
				public void callback(int result, Object tag, Bitmap bm) {
					if(bm != null) {
						// Scales the view height by the bitmap's aspect ratio against the first
						// value from getDisplaySize; e.g. a 800x600 bitmap with 1080 gives
						// 600/800*1080 = 810.
						mImgContent.getLayoutParams().height = (int)((float)bm.getHeight() / (float)bm.getWidth() * (float)ImageUtil.getDisplaySize(getContext())[0]);
						mImgContent.setImageBitmap(bm);
					}
				}
			});
			// photo_1 holds a path that is appended to the service base address; the callback
			// above resizes the view once the bitmap arrives.
			mImgContent.setImageURL("https://service.example" + JSONUtil.getString(mJsonBoard, "photo_1", ""), "");
		} else {
			mImgContent.setVisibility(View.GONE);
		}
		
		// The download row is hidden when file_1 is absent or empty, but the listener is still
		// attached; it does nothing for an empty value.
		if("".equals(JSONUtil.getString(mJsonBoard, "file_1", ""))){
			llFileDownload.setVisibility(View.GONE);
		} else{
			llFileDownload.setVisibility(View.VISIBLE);
			
		}
		llFileDownload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String link_url = JSONUtil.getString(mJsonBoard, "file_1", "");

				if(!"".equals(link_url)){
					
					// Suffix checks are case-sensitive, so "report.DOC" matches none of the office
					// types and falls through to the ACTION_VIEW branch.
					if(link_url.endsWith("hwp") || link_url.endsWith("doc") || link_url.endsWith("docx") || link_url.endsWith("xlsx") || link_url.endsWith("pptx") || link_url.endsWith("ppt")){
						
						Intent intent = new Intent(getContext(), AtvWebView.class);
						intent.putExtra("link_url", link_url);
						startActivity(intent);
					} else if (link_url.endsWith("PDF") || link_url.endsWith("pdf")){

						Intent intent = new Intent(getContext(), AtvWebView.class);
						intent.putExtra("link_url", link_url);
						startActivity(intent);
					} else if (link_url.endsWith("jpg") || link_url.endsWith("png")) {
						ArrayList<String> mPhotoData = new ArrayList<String>();
						if(!FormatUtil.isNullorEmpty(link_url)) mPhotoData.add(link_url);
						if(mPhotoData.size() > 0) {
							Intent intent = new Intent(v.getContext() , AtvShowPhoto.class);
							intent.putExtra("EXTRAS_DATA", mPhotoData);
							startActivity(intent);
						}
					} else {
						// Any other suffix is handed to the system; if no app can handle the URI,
						// startActivity throws ActivityNotFoundException, which is logged here
						// instead of being shown to the user.
						try {
							Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
				       		startActivity(intent1);
						} catch(Exception e) {
							Log.e("ACTION_VIEW 에러", e.toString());
						}
					}
				}
			}
		});

		
		btnEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), AtvNoticeWrite.class);
				intent.putExtra("EXTRAS_MODULE_ID", mModuleID);
				intent.putExtra("EXTRAS_JSON_STRING", mJsonBoard.toString());
				// onActivityResult ignores the request code, so any result of RESULT_OK refetches
				// the notice.
				startActivityForResult(intent, 1004);
				
			}
		});
		
		btnDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				Alert alt = new Alert();
				alt.setOnCloseListener(new Alert.OnCloseListener() {
					
					@Override
					public void onClose(DialogInterface dialog, int which) {
						// A which value of 1 deletes the notice using the id in mJsonBoard; 0 or
						// any other value closes the dialog without doing anything.
						switch (which) {
						case 1:	// 예
							// 삭제
							callApi_deleteDocumentList(JSONUtil.getString(mJsonBoard, "id", "", false));
							break;
						case 0:
							break;
						}
					}
				});
				alt.showAlert(v.getContext(), LangUtil.getStringFromRes(getContext(), R.string.write_delete), true, new String[]{LangUtil.getStringFromRes(getContext(), R.string.delete), LangUtil.getStringFromRes(getContext(), R.string.cancel)});

			}
		});
				
		
		// A null or empty "links" array leaves the screen with no link block.
		addLinks(mBaseScroll, JSONUtil.getJSONArray(mJsonBoard, "links"));
	}
	
	/**
	 * Replaces the link block under pBase with one row per entry in pArrLink. A row shows the link
	 * name, and tapping it routes the href by its suffix, in the same way as the download row.
	 */
	private void addLinks(ViewGroup pBase, final JSONArray pArrLink) {
		pBase.removeView(mBaseLinks);
		if(pArrLink != null && pArrLink.length() > 0) {
			View vBase = mBaseLinks = InflateUtil.inflate(this, R.layout.item_add_base, null);
			pBase.addView(vBase, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			for(int i=0; i<pArrLink.length(); i++) {
				final JSONObject objLink = JSONUtil.getJSONObject(pArrLink, i);
				View vLink = InflateUtil.inflate(this, R.layout.item_add_link, null);
				((LinearLayout)vBase).addView(vLink, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				LinearLayout baseRow = (LinearLayout)vLink.findViewById(R.id.baseRow);
				TextView txtHomePageTitle = (TextView)vLink.findViewById(R.id.txtHomePageTitle);
				TextView txtHomePage = (TextView)vLink.findViewById(R.id.txtHomePage);
				
				// The href view is filled but stays hidden, so only the name is visible.
				txtHomePage.setVisibility(View.GONE);
				
				txtHomePageTitle.setText(JSONUtil.getString(objLink, "name", ""));

				String link_url_short = JSONUtil.getString(objLink, "href", "");
				if(!link_url_short.startsWith("http://") && !link_url_short.startsWith("https://"))
					link_url_short = "http://" + link_url_short;
				txtHomePage.setText(link_url_short);
				final String link_url = link_url_short;
				
				baseRow.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(!"".equals(link_url)){
							if(link_url.endsWith("hwp") || link_url.endsWith("doc") || link_url.endsWith("docx") || link_url.endsWith("xlsx") || link_url.endsWith("pptx") || link_url.endsWith("ppt")){
								
								Intent intent = new Intent(getContext(), AtvWebView.class);
								intent.putExtra("link_url", link_url);
								startActivity(intent);
							} else if (link_url.endsWith("PDF") || link_url.endsWith("pdf")){

								// PDF links from this list open in AtvNormalWebView, while the
								// download row opens PDFs in AtvWebView.
								Intent intent = new Intent(getContext(), AtvNormalWebView.class);
								intent.putExtra("link_url", link_url);
								startActivity(intent);
							} else if (link_url.endsWith("jpg") || link_url.endsWith("png")) {
								ArrayList<String> mPhotoData = new ArrayList<String>();
								if(!FormatUtil.isNullorEmpty(link_url)) mPhotoData.add(link_url);
								if(mPhotoData.size() > 0) {
									Intent intent = new Intent(v.getContext() , AtvShowPhoto.class);
									intent.putExtra("EXTRAS_DATA", mPhotoData);
									startActivity(intent);
								}
							} else {
								try {
									Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
						       		startActivity(intent1);
								} catch(Exception e) {
									Log.e("ACTION_VIEW 에러", e.toString());
								}
							}
						}
			       	}
				});
			}
		}
	}
	
	/**
	 * Sends a GET for /api/v1/notice/<id> using the id in the current mJsonBoard, with the method
	 * name passed as the _method parameter and a progress indicator shown. On success a non-null
	 * entity replaces mJsonBoard and setData redraws the screen; a null entity leaves the screen
	 * unchanged.
	 */
	private void callApi_getNotice() {
		GPClient client = new GPClient(this, 200);
		client.setUri("https://service.example" + "/api/v1/notice/" + JSONUtil.getString(mJsonBoard, "id", ""));
		client.addParameter("_method",	"GET");
		client.addProgress();
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			
			@Override
			public void failedExecute(GBean bean) {
				// A 401 shows a toast; 400 and 500 are logged only; any other status shows the
				// generic system alert.
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				if(bean.getHttpStatus() == 401){
					Alert.toastLong(getContext(), "등록된 모듈이  없습니다.");
					
				} else if(bean.getHttpStatus() == 400){
					//필수 파라미터 안왔을때
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				
				} else if(bean.getHttpStatus() == 500){
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				
				} else {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
				// Runs for every failure status, so a failed load always closes the screen.
				finish();
			}
		});
		client.addHandler(new IHttpHandler() {
			
			@Override
			public GBean handle(GBean bean) {
				JSONObject objData = (JSONObject)bean.get("entity");
				if(objData != null) {
					mJsonBoard = (JSONObject)bean.get("entity");
					setData();
				}
				return null;
			}
		});
		
		// Submitted through cancelAndExecute, the same call the delete request uses.
		GExecutor.getInstance().cancelAndExecute(client);
	}
	/**
	 * The top-left back button closes the screen without setting a result here.
	 */
	@Override
	protected void configureListener() {
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	
	/**
	 * Sends a DELETE for the given notice id. Success sets RESULT_OK and closes the screen. On
	 * failure a 401 triggers a fresh fetch, which itself closes the screen if it also fails; 400
	 * and 500 are only logged; other statuses show the system alert. The screen stays open in all
	 * failure cases except that chained fetch.
	 */
	private void callApi_deleteDocumentList(String strDocumentID) {

		GPClient client = new GPClient(this, 200);
		client.setUri("https://service.example" + "/api/v1/notice/" + strDocumentID);
		client.addParameter("_method",	"DELETE");
		client.addProgress();
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				if(bean.getHttpStatus() == 401){
					callApi_getNotice();
					
				} else if(bean.getHttpStatus() == 400){
					//필수 파라미터 안왔을때
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				
				} else if(bean.getHttpStatus() == 500){
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				
				} else {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
			}
		});
		
		client.addHandler(new IHttpHandler() {
			
			@Override
			public GBean handle(GBean bean) {
				
				setResult(RESULT_OK);
				finish();
				return null;
			}
		});
		
		GExecutor.getInstance().cancelAndExecute(client);
	}
	
	/**
	 * A successful edit marks this screen's own result as OK, so the list that opened it also sees
	 * a change, and then reloads the notice from the server.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			setResult(RESULT_OK);
			callApi_getNotice();
		}
	}
}
