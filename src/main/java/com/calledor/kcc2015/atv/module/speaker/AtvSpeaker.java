/*
 * Shows the speakers of an event module, or of one schedule entry, fetched from a REST API, with
 * keyword search, a favorites-only filter and per-row links to speaker materials. getBundle reads
 * the launching intent's type and ids, findView and init wire the search bar and list, and init
 * starts one of two fetch methods depending on mType. Both fetch handlers store the raw server
 * array in mJSONArray, which the search button and the empty-text reset later filter locally
 * without a new request. The favorites toggle and the star and unstar calls re-run the same fetch,
 * which clears the list first, so the list is rebuilt from a fresh response. makeView binds each
 * row and, depending on what is tapped, opens the detail screen, a web view, a photo viewer or an
 * external app.
 */
package com.calledor.kcc2015.atv.module.speaker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.atv.AtvBase;
import com.calledor.kcc2015.atv.AtvShowPhoto;
import com.calledor.kcc2015.atv.AtvWebView;
import com.calledor.kcc2015.atv.module.notice.AtvNormalWebView;
import com.calledor.kcc2015.net.http.GFailedHandler;
import com.calledor.kcc2015.net.http.GJSONDecoder;
import com.calledor.kcc2015.net.http.GPClient;
import com.calledor.kcc2015.net.http.GResultHandler;
import com.calledor.kcc2015.util.Alert;
import com.calledor.kcc2015.util.FileUtil;
import com.calledor.kcc2015.util.FormatUtil;
import com.calledor.kcc2015.util.InflateUtil;
import com.calledor.kcc2015.util.JSONUtil;
import com.calledor.kcc2015.util.LangUtil;
import com.calledor.kcc2015.util.LogUtil;
import com.calledor.kcc2015.util.SPUtil;
import com.calledor.kcc2015.view.GImageView;
import com.calledor.kcc2015.view.GListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * makeView is called back by mList for each row once init registers this activity through
 * setViewMaker.
 */
public class AtvSpeaker extends AtvBase implements GListView.IMakeView {
	/**
	 * Values passed as EXTRAS_TYPE: TYPE_SPEAKER loads the speakers of a module, and TYPE_SCHEDULE
	 * loads the speakers attached to one schedule entry.
	 */
	public static int TYPE_SCHEDULE = 200;
	public static int TYPE_SPEAKER = 100;

	
	private GListView mList = null;

	/**
	 * -1 means no type was supplied, and getBundle rejects any negative value.
	 */
	private int mType = -1;
	private int mEventID = 0;
	private int mModuleID = 0;
	/**
	 * Set only in schedule mode, where it becomes the last path segment of the schedule request.
	 * It falls back to 0 when the extra is missing.
	 */
	private int mScheduleID = 0;

	private JSONObject mJsonEvent = null;
	private JSONObject mJsonModule = null;
	private JSONArray mSpeakerArray = null;
	private LinearLayout mBaseNodata = null;
	private TextView mTxtNoData = null;
	private LinearLayout mTab1 = null;
	private ImageView mImgSearch = null;
	private EditText mEdtSearch = null;
	private Button mBtnSearch = null;
	/**
	 * When true, every speaker returned is listed. When false, only entries whose bookmark field
	 * is true are kept. The top-right button flips it.
	 */
	boolean all_search = true;
	/**
	 * Last unfiltered array received from the server. Search and the empty-query reset both read
	 * it, so it stays null until the first fetch completes.
	 */
	private JSONArray mJSONArray=null;
	@Override
	protected boolean getBundle() {
		mType = getIntent().getIntExtra("EXTRAS_TYPE", -1);

		if (mType < 0)
			return false;
		if(mType==TYPE_SPEAKER){
			String sJson = getIntent().getStringExtra("EXTRAS_JSON_STRING");
			mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID",0);
			mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID",0);
			LogUtil.d("mEventID : "+mEventID);
			LogUtil.d("mModuleID : "+mModuleID);

			if (FormatUtil.isNullorEmpty(sJson))
				return false;
			if (mEventID >= 1 && mModuleID >= 1) {
				{

					// Event details come from SPUtil's stored selected event, not from the intent.
					mJsonEvent = SPUtil.getInstance().getSelectedEventInfo(
							getContext());
					LogUtil.d("mJsonEvent: " + mJsonEvent);
				}

				// The module JSON supplies the screen title in init and the module name handed to
				// the detail screen.
				mJsonModule = JSONUtil.createObject(sJson);
				mSpeakerArray = JSONUtil.getJSONArray(mJsonModule, "speakers");
				return true;
			}
			return false;
		}
		else if(mType==TYPE_SCHEDULE){
			// Schedule mode does no validation, and missing ids fall back to 0.
			mSpeakerArray = JSONUtil.createArray(getIntent().getStringExtra("EXTRAS_JSON_STRING"));
			mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID",0);
			mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID",0);
			mScheduleID = getIntent().getIntExtra("EXTRAS_SCHEDULE_ID", 0);
			return true;
		}
		return false;
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_list);

	}

	@Override
	protected void findView() {
		// The search bar row is added to AtvBase's mBaseTop above the list, which is why its views
		// can be looked up by id afterwards.
		View item = InflateUtil.inflate(getContext(), R.layout.item_speaker_search, null);
		mBaseTop.addView(item);

		mList = (GListView) findViewById(R.id.list);
		mBaseNodata = (LinearLayout) findViewById(R.id.baseNodata);
		mTxtNoData = (TextView) findViewById(R.id.txtNoData);
		
				mTab1 = (LinearLayout) findViewById(R.id.tab1);
				mImgSearch = (ImageView) findViewById(R.id.imgSearch);
				mEdtSearch = (EditText) findViewById(R.id.edtSearch);
				mBtnSearch = (Button) findViewById(R.id.btnSearch);



	}

	@Override
	protected void init() {
		findViewById(R.id.baseList).setBackgroundColor(Color.WHITE);
		mEdtSearch.setHint(LangUtil.getStringFromRes(this, R.string.search));
		mBtnSearch.setText(LangUtil.getStringFromRes(this, R.string.search));

		//실시간 검색
		mEdtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Typing does not filter anything; only clearing the field does work here. It
				// restores every speaker from mJSONArray sorted by id, whatever the favorites
				// setting is.
				String search_string =mEdtSearch.getText().toString();
				if(search_string.length()==0){
					
				mList.removeAll();

				ArrayList<JSONObject> array = new ArrayList<JSONObject>();
				for (int i = 0; i < mJSONArray.length(); i++) {
					array.add(JSONUtil.getJSONObject(mJSONArray, i));
				}
				// Ascending by id, so ids 7, 2, 5 are shown as 2, 5, 7.
				Collections.sort(array, new Comparator<JSONObject>() {

					@Override
					public int compare(JSONObject obj1, JSONObject obj2) {

						return JSONUtil.getInteger(obj1, "id", 0) - JSONUtil.getInteger(obj2, "id", 0);
					}

				});
				mList.addItems(array);
				}
				
			}
		});

		mTxtTopTitle.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setVisibility(View.VISIBLE);

		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);

		// The module name is the default title; schedule mode overwrites it with the localized
		// speaker label.
		mTxtTopTitle.setText(JSONUtil.getString(mJsonModule, "name"));
		if (mType == TYPE_SCHEDULE) {
			mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(), R.string.speaker));
		}
		mList.setViewMaker(R.layout.row_speaker, AtvSpeaker.this);
		// The initial load; the same two calls are repeated by the favorites toggle and after
		// starring.
		if (mType == TYPE_SCHEDULE) {
			callApi_getScheduleSpeakerInfo();

		} else if (mType == TYPE_SPEAKER) {
			// The favorites toggle is hidden here only in speaker mode.
			mBtnTopRightTxt2.setVisibility(View.GONE);
			mBtnTopRightTxt2.setBackgroundResource(R.drawable.btn_white_bg);

			mBtnTopRightTxt2.setText("");
			callApi_getSpeakerInfo();
		}
	}

	@Override
	protected void configureListener() {

		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		mBtnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				String keyword = mEdtSearch.getText().toString();
				// An empty keyword only shows an alert and leaves the list as it is.
				if (FormatUtil.isNullorEmpty(keyword)) {
					new Alert()
							.showAlert(
									getContext(),
									LangUtil.getStringFromRes(getContext(),R.string.search_input));
					return;
				}
				JSONObject jObj = null;

				JSONArray jsonarray =new JSONArray();
				// Case-insensitive substring match on name, position, institution or desc. The
				// else-if chain adds each speaker at most once, even when several fields match.
				// Keyword "kim" matches name "Kim Lee" and stops there. Matches keep server order
				// and ignore the favorites filter.
				for (int i = 0; i < mJSONArray.length(); i++) {

					jObj =JSONUtil.getJSONObject(mJSONArray, i);
					String name = JSONUtil.getString(jObj,"name");
					String position = JSONUtil.getString(jObj,"position");
					String institution = JSONUtil.getString(jObj,"institution");
					String desc = JSONUtil.getString(jObj,"desc");
				
					if (name.toLowerCase().contains(keyword.toLowerCase())) {
						jsonarray.put(jObj);
					}
					else if (position.toLowerCase().contains(keyword.toLowerCase())) {
						jsonarray.put(jObj);

					}else if (institution.toLowerCase().contains(keyword.toLowerCase())) {

						jsonarray.put(jObj);

					}else if (desc.toLowerCase().contains(keyword.toLowerCase())) {
						jsonarray.put(jObj);

					}

				}
				// With zero matches the current list is left untouched and only a toast appears.
				if(jsonarray != null && jsonarray.length() >=1){
					mList.removeAll();
					mList.addItems(jsonarray);
					mList.setNoDataVisibility(false);
				}else{
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_no_data));
				}


			}
		});




		// The label names the next action, not the current state: "favorites" while all speakers
		// show, and "view all" after switching.
		mBtnTopRightTxt2.setText(LangUtil.getStringFromRes(getContext(),R.string.favorites));
		mBtnTopRightTxt2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Flips all_search and then refetches. The fetch handler applies the filter, so
				// nothing is filtered here.
				if (all_search) {
					mBtnTopRightTxt2.setText(LangUtil.getStringFromRes(getContext(),R.string.view_all));
					all_search = false;
					if (mType == TYPE_SCHEDULE) {
						callApi_getScheduleSpeakerInfo();

					} else if (mType == TYPE_SPEAKER) {
						callApi_getSpeakerInfo();
					}

				} else {
					mBtnTopRightTxt2.setText(LangUtil.getStringFromRes(getContext(),R.string.favorites));
					all_search = true;
					if (mType == TYPE_SCHEDULE) {
						callApi_getScheduleSpeakerInfo();

					} else if (mType == TYPE_SPEAKER) {
						callApi_getSpeakerInfo();
					}
				}

			}
		});

	}

	@Override
	public View makeView(GListView.GListAdapter arrayAdapter, int posi, View convertView,
			ViewGroup parent) {
		// Binds one row from the speaker JSON at this position.
		final JSONObject json = arrayAdapter.getItem(posi);
		GImageView imgProfile = (GImageView) convertView
				.findViewById(R.id.imgProfile);
		TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
		TextView txtCompany = (TextView) convertView
				.findViewById(R.id.txtCompany);
		TextView txtPosition = (TextView) convertView
				.findViewById(R.id.txtPosition);
		LinearLayout baseRow = (LinearLayout) convertView
				.findViewById(R.id.baseRow); 
		ImageButton btnStarred = (ImageButton) convertView
				.findViewById(R.id.btnStarred);
		
		LinearLayout llSpeakerDataDownload = (LinearLayout) convertView.findViewById(R.id.llSpeakerDataDownload);
		TextView tvSpeakerDataDownload = (TextView) convertView.findViewById(R.id.tvSpeakerDataDownload);

		// The bookmark flag picks the star icon and decides which API a star tap calls.
		final boolean mIsStarred = JSONUtil.getBoolean(json, "bookmark");//즐겨찾기 view 변환
		if (mIsStarred) {
			btnStarred.setBackgroundResource(R.drawable.fav_star_select);
		} else {
			btnStarred.setBackgroundResource(R.drawable.fav_star_deselect);
		}
		
		// The speaker id keys the mark and unmark requests.
		final int id = JSONUtil.getInteger(json, "id");
		if (id == SPUtil.getInstance().getUserNumber(getContext())){			
			btnStarred.setVisibility(View.GONE);
		} else {
			btnStarred.setVisibility(View.GONE);	
		}
		
		// The toast appears at once, before the request returns. The request's result handler then
		// refetches the whole list, which is how the new star state is shown.
		btnStarred.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (mIsStarred) {
					callApi_UnStarredSpeaker(id);
					Toast.makeText(getContext(), "즐겨찾기가 해제 되었습니다.", Toast.LENGTH_SHORT).show();
				} else {
					callApi_StarredSpeaker(id);
					Toast.makeText(getContext(), "즐겨찾기에 추가 되었습니다.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		txtName.setText(JSONUtil.getString(json, "name", ""));
		txtCompany.setText(JSONUtil.getString(json, "institution", ""));
		txtPosition.setText(JSONUtil.getString(json, "position", ""));
		
		// Uses the thumbnail when present, else the full photo. When both are empty, setImageView
		// shows the placeholder.
		String photo1_thumb = JSONUtil.getString(json, "photo_1_thumb","");
		String photo1 = JSONUtil.getString(json, "photo_1","");

		if(FormatUtil.isNullorEmpty(photo1_thumb)) {
			setImageView(imgProfile, photo1);		
		}else{
			setImageView(imgProfile, photo1_thumb);						
		}
		try {
			final JSONArray links_data = JSONUtil.getJSONArray(json, "links");
			if (links_data.length() > 0 && links_data != null) {

				JSONObject link = JSONUtil.getJSONObject(links_data, 0);
				String href = JSONUtil.getString(link, "href");
				String name = JSONUtil.getString(link, "name");
				tvSpeakerDataDownload.setText(LangUtil.getStringFromRes(getContext(), R.string.material));
				llSpeakerDataDownload.setVisibility(View.VISIBLE);
				String link_url = href;
				if (href.startsWith("http://")|| href.startsWith("https://")){
					link_url = href;
				} else {
					link_url = "http://" + href;
				}
				final String finalUrl = link_url;
				
				llSpeakerDataDownload.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						// Suffixes are compared as written. "x.hwp" or "x.pptx" opens AtvWebView,
						// "x.pdf" or "x.PDF" opens AtvNormalWebView, and "x.jpg" opens
						// AtvShowPhoto with a one-element list. "x.JPG" falls through to the
						// external viewer.
						if(!"".equals(finalUrl)){
							if(finalUrl.endsWith("hwp")||finalUrl.endsWith("doc")||finalUrl.endsWith("docx")||finalUrl.endsWith("xlsx")||finalUrl.endsWith("pptx")||finalUrl.endsWith("ppt")){
								//웹뷰

								Intent intent4 = new Intent(getContext(), AtvWebView.class);
								intent4.putExtra("link_url", finalUrl);
								startActivity(intent4);
							}
							else if(finalUrl.endsWith("PDF")||finalUrl.endsWith("pdf")){
								//웹뷰
								Intent intent4 = new Intent(getContext(), AtvNormalWebView.class);
								intent4.putExtra("link_url", finalUrl);
								startActivity(intent4);

							} else if(finalUrl.endsWith("jpg")||finalUrl.endsWith("png")){
								//디테일

								ArrayList<String> images = new ArrayList<>();
								if (!FormatUtil.isNullorEmpty(finalUrl)) images.add(finalUrl);
								Intent intent = null;


								if (images.size() > 0) {
									intent = new Intent(view.getContext(), AtvShowPhoto.class);
									intent.putExtra("EXTRAS_DATA", images);
									startActivity(intent);
								}
							}
							else{
								//웹링크
								try{

									// If starting the viewer throws, for example when no app
									// handles the URI, the error is only logged.
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
									startActivity(intent);

								}catch(Exception e){
									Log.e("ACTION_VIEW 에러", e.toString());
								}
							}
						}
					}
				});

			} else {
				llSpeakerDataDownload.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Log.e("link data없음", e.toString());
			llSpeakerDataDownload.setVisibility(View.GONE);
		}



		baseRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {



				LogUtil.d("EXTRAS_JSON_STRING : " + json.toString());
				LogUtil.d("EXTRAS_MODULE_ID : " + mModuleID);
				LogUtil.d("EXTRAS_EVENT_ID : " + mEventID);
				// The detail screen receives the row JSON, both ids, the screen type and the
				// module name. With CLEAR_TOP, an existing instance above it in the task is
				// reused.
				Intent intent = new Intent(view.getContext(),AtvSpeakerInfo.class);

				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("EXTRAS_JSON_STRING", json.toString());
				intent.putExtra("EXTRAS_MODULE_ID", mModuleID);
				intent.putExtra("EXTRAS_EVENT_ID", mEventID);
				intent.putExtra("EXTRAS_TYPE", mType);
				intent.putExtra("EXTRAS_MODULE_IDname", JSONUtil.getString(mJsonModule, "name"));
				startActivity(intent);

			}
		});		
		return convertView;
	}

	/**
	 * The view's tag holds the file name of the image it currently shows. When a reused row is
	 * bound to the same file name, nothing is reloaded. Otherwise the placeholder shows until the
	 * callback delivers a bitmap or reports failure. The callback from an earlier bind of this
	 * reused view is detached before the check.
	 */
	private void setImageView(final GImageView imageView, final String url) {
		LogUtil.d("setImageView, url : " + url);
		imageView.setCallback(null);
		if (FormatUtil.isNullorEmpty(url)) {

			imageView.setTag(null);
			imageView.setImageResource(R.drawable.img_detail_no);

		} else {
			final String fileName = FileUtil.getFileName(url);
			String prevFileName = (String) imageView.getTag();
			if (!fileName.equals(prevFileName)) {
				imageView.setTag(null);
				imageView.setImageResource(R.drawable.img_detail_no);

				imageView.setCallback(new GImageView.Callback() {

					@Override
					public void callback(int result, Object tagExt, Bitmap bitmap) {
						imageView.setCallback(null);
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
							// Stores the loader's tagExt. A later bind compares this with
							// FileUtil's file name, so a load is skipped only when the two are
							// equal.
							imageView.setTag(tagExt);
						} else {
							imageView.setImageResource(R.drawable.img_detail_no);
						}
					}
				});
				// The path from the JSON is appended to the API host, and fileName is passed
				// alongside it to setImageURLCache.
				imageView.setImageURLCache("https://api.example" + url, fileName);
			}
		}
	}

	/**
	 * Requests one module by mModuleID and only logs the decoded body. Failures are ignored.
	 */
	private void callApi_getModuleInfo() {
		GPClient client = new GPClient(this);
		client.setUri("https://api.example"
				+ String.format("/api/v1/module/%s", mModuleID));
		client.addParameter("_method", "GET");
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {

			@Override
			public void failedExecute(GBean bean) {

			}
		});
		client.addHandler(new GResultHandler() {

			@Override
			public GBean result(GBean bean, Object entity, int status,
					String reason, JSONObject json) {
				JSONObject body = (JSONObject) bean.get("entity");
				Log.i("스케쥴에서 넘어올때 모듈정보json", body.toString()+"");
				return null;
			}
		});

		GExecutor.getInstance().execute(client);
	}

	/**
	 * Clears the list, then requests every speaker of mModuleID with a progress indicator.
	 * cancelAndExecute is used, so repeated toggles or star taps go through GExecutor's
	 * cancel-then-run path rather than plain execute.
	 */
	private void callApi_getSpeakerInfo() {
		mList.removeAll();
		GPClient client = new GPClient(this, 200);
		client.setUri("https://api.example" +"/api/v1/speaker");
		client.addParameter("_method", "GET");
		client.addParameter("module_id", mModuleID);
		client.addProgress();
		client.setDecoder(new GJSONDecoder(2));
		// Every failure closes the screen. A 401 shows a toast, 400 and 500 are only logged, and
		// any other status shows the generic system alert.
		client.addHandler(new GFailedHandler() {

			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : "+ bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : "+ bean.getHttpStatus());
				if(bean.getHttpStatus() == 401){
					Alert.toastLong(getContext(), "등록된 모듈이  없습니다.");
				}else if(bean.getHttpStatus() == 400){
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				}else if(bean.getHttpStatus() == 500){
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				}else{
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
				finish();
			}
		});
		client.addHandler(new IHttpHandler() {

			@Override
			public GBean handle(GBean bean) {
				// The entity is cast to an array and replaces mJSONArray before filtering, so
				// later searches see every speaker even in favorites mode.
				mJSONArray = (JSONArray) bean.get("entity");

				ArrayList<JSONObject> array = new ArrayList<JSONObject>();
				JSONObject obj=null;
				for (int i = 0; i < mJSONArray.length(); i++) {
					obj=JSONUtil.getJSONObject(mJSONArray, i);
					if(all_search){
						array.add(obj);
					}else{
						boolean bookmark=JSONUtil.getBoolean(obj, "bookmark");
						if(bookmark){
							array.add(obj);
						}		
					}

				}
				Collections.sort(array, new Comparator<JSONObject>() {

					@Override
					public int compare(JSONObject obj1, JSONObject obj2) {

						return JSONUtil.getInteger(obj1, "id", 0) - JSONUtil.getInteger(obj2, "id", 0);
					}

				});
				mList.addItems(array);

				// Shows the no-data panel when nothing was added, for example in favorites mode
				// with no bookmarked speakers.
				boolean mNodata = mList.getCountAll() == 0 ? true : false;
				setNodata(mNodata);
				return null;
			}
		});

		GExecutor.getInstance().cancelAndExecute(client);
	}

	/**
	 * Same flow as the speaker fetch, but the entity is one schedule object and the speakers come
	 * from its "speakers" field.
	 */
	private void callApi_getScheduleSpeakerInfo() {
		mList.removeAll();
		GPClient client = new GPClient(this, 200);
		client.setUri("https://api.example" + "/api/v1/schedule/" + mScheduleID);
		client.addParameter("_method", "GET");
		client.addProgress();
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {

			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : "+ bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : "+ bean.getHttpStatus());
				if(bean.getHttpStatus() == 401){
					Alert.toastLong(getContext(), "등록된 모듈이  없습니다.");
				}else if(bean.getHttpStatus() == 400){
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				}else if(bean.getHttpStatus() == 500){
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				}else{
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
				// As in the speaker fetch, any failure ends the screen after the status-specific
				// message.
				finish();
			}
		});
		client.addHandler(new IHttpHandler() {

			@Override
			public GBean handle(GBean bean) {
				JSONObject body = (JSONObject) bean.get("entity");
				Log.i("json  data", body.toString());
				// mJSONArray is replaced here as well, so search and reset work the same in both
				// modes.
				mJSONArray =	JSONUtil.getJSONArray(body, "speakers");
				Log.i("json array  data  ", mJSONArray.toString());
				JSONObject obj=null;

				ArrayList<JSONObject> array = new ArrayList<JSONObject>();

				for (int i = 0; i < mJSONArray.length(); i++) {
					obj=JSONUtil.getJSONObject(mJSONArray, i);
					if(all_search){
						array.add(obj);
					}else{
						boolean bookmark=JSONUtil.getBoolean(obj, "bookmark");
						if(bookmark){
							array.add(obj);
						}		
					}
				}
				Collections.sort(array, new Comparator<JSONObject>() {

					@Override
					public int compare(JSONObject obj1, JSONObject obj2) {

						return JSONUtil.getInteger(obj1, "id", 0) - JSONUtil.getInteger(obj2, "id", 0);
					}

				});
				mList.addItems(array);

				boolean mNodata = mList.getCountAll() == 0 ? true : false;
				setNodata(mNodata);
				
				return null;
			}
		});

		GExecutor.getInstance().cancelAndExecute(client);
	}
	
	/**
	 * Sends the speaker id in the user path, with _method=GET as a parameter. On success it
	 * refetches the list for the current mType, so the star comes from server data. Failures are
	 * ignored silently.
	 */
	private void callApi_StarredSpeaker(int speaker_id) {
		GPClient client = new GPClient(this);
		client.setUri("https://api.example" + String.format("/api/v1/user/%s/markSpeaker", speaker_id));
		client.addParameter("_method", "GET");
		client.addProgress();
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {

			@Override
			public void failedExecute(GBean bean) {

			}
		});
		client.addHandler(new GResultHandler() {

			@Override
			public GBean result(GBean bean, Object entity, int status,
					String reason, JSONObject json) {
				if (mType == TYPE_SCHEDULE) {
					callApi_getScheduleSpeakerInfo();

				} else if (mType == TYPE_SPEAKER) {
					callApi_getSpeakerInfo();
				}
				return null;
			}
		});

		GExecutor.getInstance().cancelAndExecute(client);
	}
	
	/**
	 * Mirror of callApi_StarredSpeaker against the unmark path, with the same refetch on success.
	 */
	private void callApi_UnStarredSpeaker(int speaker_id) {
		GPClient client = new GPClient(this);
		client.setUri("https://api.example" + String.format(
				"/api/v1/user/%s/unmarkSpeaker", speaker_id));
		client.addParameter("_method", "GET");
		client.addProgress();
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {

			@Override
			public void failedExecute(GBean bean) {

			}
		});
		client.addHandler(new GResultHandler() {

			@Override
			public GBean result(GBean bean, Object entity, int status,
					String reason, JSONObject json) {

				if (mType == TYPE_SCHEDULE) {
					callApi_getScheduleSpeakerInfo();

				} else if (mType == TYPE_SPEAKER) {
					callApi_getSpeakerInfo();
				}

				return null;
			}
		});

		GExecutor.getInstance().cancelAndExecute(client);
	}

	/**
	 * Swaps between the list and the no-data panel. The message text is set only when the panel is
	 * shown.
	 */
	private void setNodata(boolean mNodata) {
		if (mNodata) {
			mTxtNoData.setText(LangUtil.getStringFromRes(getContext(), R.string.nodata_speak1));
			mList.setVisibility(View.GONE);
			mBaseNodata.setVisibility(View.VISIBLE);
		} else {
			mList.setVisibility(View.VISIBLE);
			mBaseNodata.setVisibility(View.GONE);
		}
	}

}
