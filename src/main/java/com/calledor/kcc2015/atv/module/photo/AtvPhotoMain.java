/*
 * Shows one photo board module as a grid of thumbnails, four to a row, with a write button whose
 * visibility depends on the module's authority setting and the user's level. getBundle accepts the
 * screen only when the intent carries positive event and module ids. init sizes the square cells,
 * sets the write button, installs the row builder, and then issues two requests: one for the
 * module's documents, which fill the list or show the empty view, and one for the module itself.
 * The module request sets the title and repeats the sizing and permission steps using the loaded
 * properties. Tapping a thumbnail opens the detail screen, the add button opens the write screen,
 * and any RESULT_OK that comes back reloads the list.
 */
package com.calledor.kcc2015.atv.module.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.atv.AtvBase;
import com.calledor.kcc2015.atv.module.talk.AtvTalkDetail;
import com.calledor.kcc2015.atv.module.talk.AtvTalkWrite;
import com.calledor.kcc2015.net.http.GFailedHandler;
import com.calledor.kcc2015.net.http.GJSONDecoder;
import com.calledor.kcc2015.net.http.GPClient;
import com.calledor.kcc2015.util.Alert;
import com.calledor.kcc2015.util.FileUtil;
import com.calledor.kcc2015.util.FormatUtil;
import com.calledor.kcc2015.util.ImageUtil;
import com.calledor.kcc2015.util.JSONUtil;
import com.calledor.kcc2015.util.LangUtil;
import com.calledor.kcc2015.util.LogUtil;
import com.calledor.kcc2015.util.SPUtil;
import com.calledor.kcc2015.view.GImageView;
import com.calledor.kcc2015.view.GMultiListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * 포토 - 컨트롤러
 */
public class AtvPhotoMain extends AtvBase {

	/* Variables [STA] */
	private int mEventID = 0;
	/**
	 * Together with mEventID, taken from the launching intent and passed on to both API calls and
	 * to the detail and write screens.
	 */
	private int mModuleID = 0;
	/**
	 * Module object from the module-info response; init reads it before that request is even
	 * issued, so at that point it still holds its initial null unless set earlier.
	 */
	private JSONObject mJsonModule = null;
	/* Variables [END] */

	/* UI Controls [STA] */
	private GMultiListView mList = null;

	/**
	 * Shown in place of mList when the loaded list has no items.
	 */
	private LinearLayout mBaseNodata = null;
	private TextView mTxtNoData = null;

	private View mLine = null;
	/**
	 * Container whose visibility carries the write permission; hidden with GONE when the user may
	 * not post.
	 */
	private LinearLayout mBaseBtn = null;
	private LinearLayout mBaseAdd = null;
	/* UI Controls [END] */
	private LinearLayout.LayoutParams mImgParams = null;	// 포토컬럼 이미지별 layout params

	/**
	 * Returns true only when both ids are at least 1; missing extras default to 0, so an intent
	 * without them yields false.
	 */
	@Override
	protected boolean getBundle() {
		getIntent().getStringExtra("EXTRAS_JSON_STRING");
		mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
		mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);

		if (mEventID >= 1 && mModuleID >= 1) {
			return true;
		}
		return false;
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_photo_main);
	}

	@Override
	protected void findView() {
		mList = (GMultiListView) findViewById(R.id.list);

		mBaseNodata = (LinearLayout) findViewById(R.id.baseNodata);
		mTxtNoData = (TextView) findViewById(R.id.txtNoData);

		mLine = findViewById(R.id.line);

		mBaseBtn = (LinearLayout) findViewById(R.id.baseBtn);
		mBaseAdd = (LinearLayout) findViewById(R.id.baseAdd);
	}

	@Override
	protected void init() {
		mTxtTopTitle.setVisibility(View.VISIBLE);
		mImgTopTitle.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setVisibility(View.VISIBLE);

		// 화면크기 설정
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		getDisplaySize();

		// 포토 컬럼크기에 레이아웃 생성
		// 가로 4개씩이며, 각 사진 width, height를 구해줌
		int imageWidth = (int) ((mDeviceSize[0] - ImageUtil.dipToPixel(this, 30)) / 4);
		mImgParams = new LinearLayout.LayoutParams(imageWidth, imageWidth);
		// Example: a 1080px-wide screen at density 3 gives (1080 - 90) / 4 = 247.5, cast to 247px
		// square cells; the 3dp left and right margins add 24dp across four cells, which fits
		// inside the 30dp subtracted.
		mImgParams.setMargins((int)ImageUtil.dipToPixel(this, 3), (int)ImageUtil.dipToPixel(this, 4),
				(int)ImageUtil.dipToPixel(this, 3), (int)ImageUtil.dipToPixel(this, 4));

		//포토 리스트 4개씩
		mList.setRowPerCount(4);

		LogUtil.d("propertiesString : "+ JSONUtil.getString(mJsonModule, "properties", "", false));
		int userLevel = SPUtil.getInstance().getUserLevel(AtvPhotoMain.this);
		// An empty or absent properties string, or one without the key, falls back to authority 1,
		// the restrictive case.
		int authority = JSONUtil.getInteger(JSONUtil.createObject(JSONUtil.getString(mJsonModule, "properties", "", false)), "authority", 1);
		// properties > authority === 1 이면 유저레벨에 따른 조건으로 쓰기권한 부여, 그 외 값일때는 모두 쓰기권한 있음
		if (authority == 1) {
			// Under authority 1 only level 20 sees the button; any other level, such as 10, gets
			// GONE, which also frees the button's layout space.
			if (userLevel == 20) {
				mBaseBtn.setVisibility(View.VISIBLE);
			} else {
				mBaseBtn.setVisibility(View.GONE);
			}
		} else {
			mBaseBtn.setVisibility(View.VISIBLE);
		}
		// The row builder is installed before the list request so that rows built from its
		// response already have a view maker.
		setData();
		callApi_getPhotoInfo();
		callApi_getModuleInfo();
	}

	private void setData(){
		mList.setViewMaker(R.layout.row_photo_main, new GMultiListView.IMakeView() {
			@Override
			public View makeView(GMultiListView.GListAdapter adapter, final int position, View view, ViewGroup parentView) {
				// Items for this one row, indexed from 0 in the same order as img0 to img3.
				ArrayList<JSONObject> rowItems = adapter.getItem(position);

				GImageView imageView0 = (GImageView) view.findViewById(R.id.img0);
				GImageView imageView1 = (GImageView) view.findViewById(R.id.img1);
				GImageView imageView2 = (GImageView) view.findViewById(R.id.img2);
				GImageView imageView3 = (GImageView) view.findViewById(R.id.img3);

				// Every cell is reset first so a view that was filled before keeps no stale image
				// or click target when this row has fewer items.
				imageView0.setVisibility(View.INVISIBLE);
				imageView1.setVisibility(View.INVISIBLE);
				imageView2.setVisibility(View.INVISIBLE);
				imageView3.setVisibility(View.INVISIBLE);

				imageView0.setLayoutParams(mImgParams);
				imageView1.setLayoutParams(mImgParams);
				imageView2.setLayoutParams(mImgParams);
				imageView3.setLayoutParams(mImgParams);

				imageView0.setOnClickListener(null);
				imageView1.setOnClickListener(null);
				imageView2.setOnClickListener(null);
				imageView3.setOnClickListener(null);

				// The cases fall through on purpose: a size of 3 fills img2, img1 and img0 and
				// leaves img3 INVISIBLE, which still takes up its width so the columns stay
				// aligned; a size of 0 or above 4 fills nothing.
				switch (rowItems.size()) {
					case 4:
						setImageData(rowItems.get(3), imageView3);
					case 3:
						setImageData(rowItems.get(2), imageView2);
					case 2:
						setImageData(rowItems.get(1), imageView1);
					case 1:
						setImageData(rowItems.get(0), imageView0);
						break;
				}
				return view;
			}
		});
	}

	private void setImageData(final JSONObject json, final GImageView imageView) {
		imageView.setVisibility(View.VISIBLE);
		imageView.setCallback(null);
		// Prefers the thumbnail path and falls back to the full photo_1 path when the thumbnail is
		// null or empty.
		String thumnailSrc = JSONUtil.getString(json, "photo_1_thumb", "", false);
		if(FormatUtil.isNullorEmpty(thumnailSrc)) {
			thumnailSrc = JSONUtil.getString(json, "photo_1", "", false);
		}
		String saveFileName = FileUtil.getFileName(thumnailSrc);

		// With no path at all the cell shows the placeholder, and its tag is cleared so a later
		// bind with a real path always loads.
		if (FormatUtil.isNullorEmpty(thumnailSrc)) {
			imageView.setTag(null);
			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setImageResource(R.drawable.img_list_event_no);
		} else if(!saveFileName.equals((String)imageView.getTag())) {
			imageView.setTag(null);
			imageView.setImageResource(R.drawable.img_list_event_no);
			// The tag is set only when a bitmap arrives, so a failed load leaves it null and the
			// next bind tries again.
			imageView.setCallback(new GImageView.Callback() {
				@Override
				public void callback(int result, Object tag, Bitmap bitmap) {
					imageView.setCallback(null);
					if (bitmap != null) {
						imageView.setAdjustViewBounds(true);
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						imageView.setImageBitmap(bitmap);
						imageView.setTag((String) tag);
					}
				}
			});
			// The server path is appended to the base host, and the file name serves as the cache
			// key.
			imageView.setImageURLCache("https://photo-api.example" + thumnailSrc, saveFileName);
		}
		// Attached even when the placeholder is shown; it opens the detail view with this item's
		// JSON, type 1 and request code 2004.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SPUtil.getInstance().getUserLevel(AtvPhotoMain.this);
				Intent intent = new Intent(v.getContext(), AtvTalkDetail.class);
				intent.putExtra("EXTRAS_JSON_STRING", json.toString());
				intent.putExtra("EXTRAS_EVENT_ID", mEventID);
				intent.putExtra("EXTRAS_MODULE_ID", mModuleID);
				intent.putExtra("EXTRAS_TYPE", 1);
				startActivityForResult(intent, 2004);
			}
		});

	}

	/**
	 * Back closes the screen, and the add view opens the writer.
	 */
	@Override
	protected void configureListener() {
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// floatingBtn 클릭 - 포토 업로드
		mBaseAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the writer for a new post with component id 0, an empty component type and
				// a one-image limit, under request code 1004.
				Intent intent = new Intent(v.getContext(), AtvTalkWrite.class);
				intent.putExtra("EXTRAS_EVENT_ID", mEventID);
				intent.putExtra("EXTRAS_MODULE_ID", mModuleID);
				intent.putExtra("EXTRAS_COMPONENT_ID", 0);
				intent.putExtra("EXTRAS_COMPONENT_TYPE", "");
				intent.putExtra("EXTRAS_IMG_COUNT", 1);
				startActivityForResult(intent, 1004);
			}
		});

	}

	/**
	 * Loads the module's documents; init calls it and so does every RESULT_OK that returns.
	 */
	private void callApi_getPhotoInfo(){
		GPClient gpClient = new GPClient(this, 200);
			gpClient.setUri("https://photo-api.example" + "/api/v1/document");
			gpClient.addParameter("_method", "GET");
			gpClient.addParameter("module_id", mModuleID);
			gpClient.addProgress();
			gpClient.setDecoder(new GJSONDecoder(2));

			//Failed
			gpClient.addHandler(new GFailedHandler() {

				@Override
				public void failedExecute(GBean response) {
					LogUtil.d("failedExecute bean : " + response.toString());
					LogUtil.d("failedExecute bean.getHttpStatus() : " + response.getHttpStatus());
					// Each failure branch ends in finish(): 401 shows a toast, 400 and 500 are
					// only logged, and any other status shows the generic system alert.
					if(response.getHttpStatus() == 401) {
						Alert.toastLong(getContext(), "등록된 모듈이  없습니다.");
					} else if(response.getHttpStatus() == 400){
						LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
					} else if(response.getHttpStatus() == 500){
						LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
					} else {
						Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
					}
					finish();
				}
			});

			//Success
			gpClient.addHandler(new IHttpHandler() {
				@Override
				public GBean handle(GBean response) {
					// Replaces the whole list with the response array, then switches to the empty
					// view when the total count is 0.
					JSONArray entity = (JSONArray) response.get("entity");
					mList.removeAll();
					mList.addItems(entity);
					mList.refresh();
					setNodata(mList.getCountAll() == 0);
					return null;
				}
			});

		GExecutor.getInstance().cancelAndExecute(gpClient);
	}

	// 게시판 모듈 정보 데이터 가져오기
	private void callApi_getModuleInfo(){
		// Loads the module's own record, which supplies the title and the properties behind the
		// write permission.
		GPClient mGPClient = new GPClient(this);
		mGPClient.setUri("https://photo-api.example" + String.format("/api/v1/module/%s", mModuleID));
		mGPClient.addParameter("_method", "GET");

		// add Decoder
		mGPClient.setDecoder(new GJSONDecoder(1));

		// Failed Handler
		mGPClient.addHandler(new GFailedHandler() {
			// Failures are ignored, leaving the title unset and the write button as init set it.
			@Override
			public void failedExecute(GBean response) {
			}
		});

		// Success
		mGPClient.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean response) {
				JSONObject entity = (JSONObject) response.get("entity");
				try {
					Log.i("게시판 모듈 데이터 ", entity.toString());
					// A null entity throws inside toString and is caught, so mJsonModule keeps its
					// previous value.
					mJsonModule = JSONUtil.getJSONObject(entity, "module");
				} catch (Exception e) {
					Log.e("게시판  모듈 데이터 에러", e.toString());
				}
				mTxtTopTitle.setText(JSONUtil.getString(mJsonModule, "name", ""));

				mBtnTopLeftImg.setVisibility(View.VISIBLE);

				// 화면크기 설정
				mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
				// Repeats the sizing from init; mImgParams becomes a new object with the same
				// values, which rows pick up when they are next bound.
				getDisplaySize();

				// 포토 컬럼크기에 레이아웃 생성
				// 가로 4개씩이며, 각 사진 width, height를 구해줌
				int imageWidth = (int) ((mDeviceSize[0] - ImageUtil.dipToPixel(AtvPhotoMain.this, 30)) / 4);
				mImgParams = new LinearLayout.LayoutParams(imageWidth, imageWidth);
				mImgParams.setMargins((int) ImageUtil.dipToPixel(AtvPhotoMain.this, 3), (int) ImageUtil.dipToPixel(AtvPhotoMain.this, 4),
						(int) ImageUtil.dipToPixel(AtvPhotoMain.this, 3), (int) ImageUtil.dipToPixel(AtvPhotoMain.this, 4));

				//포토 리스트 4개씩
				mList.setRowPerCount(4);

				// Same permission rule as in init, now evaluated against the loaded properties, so
				// it can reverse the earlier decision.
				LogUtil.d("propertiesString : "+ JSONUtil.getString(mJsonModule, "properties", "", false));
				int userLevel = SPUtil.getInstance().getUserLevel(AtvPhotoMain.this);
				int authority = JSONUtil.getInteger(JSONUtil.createObject(JSONUtil.getString(mJsonModule, "properties", "", false)), "authority", 1);
				// properties > authority === 1 이면 유저레벨에 따른 조건으로 쓰기권한 부여, 그 외 값일때는 모두 쓰기권한 있음
				if (authority == 1) {
					if (userLevel == 20) {
						mBaseBtn.setVisibility(View.VISIBLE);
					} else {
						mBaseBtn.setVisibility(View.GONE);
					}
				} else {
					mBaseBtn.setVisibility(View.VISIBLE);
				}
				return null;
			}
		});
		GExecutor.getInstance().execute(mGPClient);
	}

	/**
	 * True hides the list and shows the localized empty-photo message; false restores the list.
	 */
	private void setNodata(boolean isNoData){
		if(isNoData){
			mTxtNoData.setText(LangUtil.getStringFromRes(getContext(), R.string.nodata_photo));
			mList.setVisibility(View.GONE);
			mBaseNodata.setVisibility(View.VISIBLE);
		}else{
			mList.setVisibility(View.VISIBLE);
			mBaseNodata.setVisibility(View.GONE);
		}
	}

	/**
	 * The request code is not checked, so RESULT_OK from either the detail (2004) or the writer
	 * (1004) reloads the list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//업로딩 정보를 재리스팅하기 위해 API 재호출
		if(resultCode == RESULT_OK){
			callApi_getPhotoInfo();
		}
	}
}
