/*
 * Lets the user write a new text post or edit an existing one, with up to five photo slots, or a
 * single required photo in album mode when the image-count extra is 1. The intent extras chosen in
 * getBundle drive the layout in findView and the titles and prefilled content in init, and
 * configureListener wires the photo slots, the byte counter and the submit button. A photo comes
 * from the camera or the gallery, passes through the crop screen and returns in onActivityResult.
 * There its path is stored as the slot's view tag. Those tags are the shared state that
 * refreshImageView compacts and that the two API calls read to upload photo_1, photo_2 and so on.
 */
package com.calledor.kcc2015.atv.module.talk;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calledor.cropcamera.CropImage;
import com.calledor.kcc2015.R;
import com.calledor.kcc2015.atv.AtvBase;
import com.calledor.kcc2015.atv.InternalStorageContentProvider;
import com.calledor.kcc2015.net.http.GFailedHandler;
import com.calledor.kcc2015.net.http.GJSONDecoder;
import com.calledor.kcc2015.net.http.GPClient;
import com.calledor.kcc2015.net.http.GResultHandler;
import com.calledor.kcc2015.util.Alert;
import com.calledor.kcc2015.util.FileUtil;
import com.calledor.kcc2015.util.FormatUtil;
import com.calledor.kcc2015.util.ImageUtil;
import com.calledor.kcc2015.util.JSONUtil;
import com.calledor.kcc2015.util.LangUtil;
import com.calledor.kcc2015.util.LogUtil;
import com.calledor.kcc2015.view.GImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;

public class AtvTalkWrite extends AtvBase {
	private TextView mTxtTitleCounts = null;
	private EditText mEdtContent = null;

	/**
	 * Each slot's tag holds the path of its photo, or null when the slot is free; the emptiness
	 * checks, the compaction and the uploads all read the tag, not the displayed bitmap.
	 */
	private GImageView[] mImgPhoto = null;
	private Button mBtnWrite = null;

	// 선택된 이미지뷰 위치
	private int mSelectIvIdx = -1;
	// EXTRAS
	private String mComponentType = "";
	// EXTRAS
	private int mComponentId = 0;
	// EXTRAS
	private JSONObject mTalkInfo = null;
	// EXTRAS
	private int mModuleID = 0;
	// 이미지 최대 첨부가능한 개수
	private int mImgMaxCount = 5;

	/**
	 * Returns true only for a positive module id. A JSON string extra that yields a non-null
	 * mTalkInfo puts init and the submit button into edit mode.
	 */
	@Override
	protected boolean getBundle() {
		mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
		mComponentId = getIntent().getIntExtra("EXTRAS_COMPONENT_ID", 0);
		// getStringExtra returns null when the extra is absent, replacing the "" default.
		mComponentType = getIntent().getStringExtra("EXTRAS_COMPONENT_TYPE");
		// Defaults to 5; a value of 1 switches the screen to album mode, which changes the layout,
		// the validation and the submitted content.
		mImgMaxCount = getIntent().getIntExtra("EXTRAS_IMG_COUNT", 5);
		mTalkInfo = JSONUtil.createObject(getIntent().getStringExtra("EXTRAS_JSON_STRING"));
		LogUtil.d("mModuleID : " + mModuleID);
		return mModuleID > 0;
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_talk_write);
	}

	@Override
	protected void findView() {
		mTxtTitleCounts = (TextView) findViewById(R.id.txtTitleCounts);
		mEdtContent = (EditText) findViewById(R.id.edtContent);
		// Five slots by default; album mode below replaces the array with a single slot, so every
		// later loop over mImgPhoto sees just that slot.
		mImgPhoto = new GImageView[] { (GImageView) findViewById(R.id.imgPhoto1), (GImageView) findViewById(R.id.imgPhoto2), (GImageView) findViewById(R.id.imgPhoto3), (GImageView) findViewById(R.id.imgPhoto4), (GImageView) findViewById(R.id.imgPhoto5) };
		if (mImgMaxCount == 1) {// 앨범 생성
			mImgPhoto = new GImageView[] { (GImageView) findViewById(R.id.imgPhoto1) };
			RelativeLayout rlBasePhoto2 = (RelativeLayout) findViewById(R.id.basePhoto2);
			rlBasePhoto2.setVisibility(RelativeLayout.INVISIBLE);
			RelativeLayout rlBasePhoto3 = (RelativeLayout) findViewById(R.id.basePhoto3);
			rlBasePhoto3.setVisibility(RelativeLayout.INVISIBLE);
			RelativeLayout rlBasePhoto4 = (RelativeLayout) findViewById(R.id.basePhoto4);
			rlBasePhoto4.setVisibility(RelativeLayout.INVISIBLE);
			RelativeLayout rlBasePhoto5 = (RelativeLayout) findViewById(R.id.basePhoto5);
			rlBasePhoto5.setVisibility(RelativeLayout.INVISIBLE);
			// In album mode the text area is hidden entirely; the submit handler supplies the
			// content instead.
			LinearLayout llBaseContents = (LinearLayout) findViewById(R.id.baseContents);
			llBaseContents.setVisibility(LinearLayout.GONE);
		}
		mBtnWrite = (Button) findViewById(R.id.btnWrite);
	}

	@Override
	protected void init() {
		mTxtTopTitle.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		if (mTalkInfo != null) {
			mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(), R.string.title_edit_document));
			mBtnWrite.setText(LangUtil.getStringFromRes(getContext(), R.string.edit_ok));
		} else {
			mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(), R.string.title_write_document));
			mBtnWrite.setText(LangUtil.getStringFromRes(getContext(), R.string.wrtie_finish));
		}
		mEdtContent.setHint(LangUtil.getStringFromRes(getContext(), R.string.hint_message));
		// Edit mode starts from the post's existing "contents" value.
		mEdtContent.setText(JSONUtil.getString(mTalkInfo, "contents", ""));
		// This first counter uses the character count of the prefilled text; the watcher reports
		// UTF-8 bytes on later edits.
		mTxtTitleCounts.setText(LangUtil.getStringFromRes(getContext(), R.string.write2) + "(" + mEdtContent.getText().length() + "/2,000 bytes)");
		setImageView();

		// 완료 버튼은 항상 활성화
		mBtnWrite.setEnabled(true);
		if (mImgMaxCount == 1) {
			mBtnWrite.setEnabled(true);
		} else {
			mBtnWrite.setEnabled(true);
		}
		// 임시로 저장할 파일
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// A default temp file; takePicture and the gallery branch of onActivityResult replace
			// it with a randomly named file before use.
			mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
		} else {
			mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
		}
	}

	/**
	 * Packs the post's non-empty photo_1..photo_N values into consecutive slots. For example, if
	 * only photo_2 and photo_4 are set, they fill slots 0 and 1.
	 */
	private void setImageView() {
		// 기존 게시글의 이미지 설정
		int pos = 0;
		for (int i = 1; i <= mImgMaxCount; i++) {
			String tempPhotoName = JSONUtil.getString(mTalkInfo, "photo_" + i, "");
			if (!FormatUtil.isNullorEmpty(tempPhotoName)) {
				setImageViewServer(mImgPhoto[pos], tempPhotoName);
				pos++;
			}
		}
	}

	@Override
	protected void configureListener() {
		// 뒤로가기
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 이미지 클릭 처리
		for (int i = 0; i < mImgPhoto.length; i++) {
			// Copied into a final local so each click listener remembers its own slot.
			final int idx = i;
			mImgPhoto[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Alert alert = new Alert();
					alert.setOnCloseListener(new Alert.OnCloseListener() {
						@Override
						public void onClose(DialogInterface d, int which) {
							// Dialog choice 1 is the camera, 2 the gallery and 3 delete. For
							// camera or gallery, a filled slot is replaced. An empty tapped slot
							// sets -1, so the result goes into the first empty slot instead.
							// Tapping empty slot 3 while slot 1 is empty therefore fills slot 1.
							switch (which) {
							case 1:// 카메라
								if (!FormatUtil.isNullorEmpty((String) mImgPhoto[idx].getTag())) {
									mSelectIvIdx = idx;
								} else {
									mSelectIvIdx = -1;
								}
								takePicture();
								break;
							case 2:// 갤러리
								if (!FormatUtil.isNullorEmpty((String) mImgPhoto[idx].getTag())) {
									mSelectIvIdx = idx;
								} else {
									mSelectIvIdx = -1;
								}
								openGallery();
								break;
							case 3:
								// Clears the slot, then refreshImageView shifts the remaining
								// photos forward so no gap remains before later slots.
								mSelectIvIdx = -1;
								setImageViewEmpty(mImgPhoto[idx]);
								refreshImageView();
								break;
							}
						}
					});
					// The second argument tells the dialog whether this slot already holds a
					// photo.
					alert.showSeletPhoto(getContext(), !FormatUtil.isNullorEmpty((String) mImgPhoto[idx].getTag()));
				}
			});
		}
		// 내용 체크
		mEdtContent.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				String message = s.toString();
				// The limit is in UTF-8 bytes, not characters. A Hangul syllable takes 3 bytes, so
				// 667 of them give 2001 bytes and trip the check below, while 2000 ASCII letters
				// pass.
				int byteLength = FormatUtil.getByteLength(message, "UTF-8");
				mTxtTitleCounts.setText(LangUtil.getStringFromRes(getContext(), R.string.write2) + "(" + byteLength + "/2,000 bytes)");

				if (byteLength > 2000) {
					// 최대 길이 초과 시 이전 문자열로 복원
					int byteLength1 = FormatUtil.getByteLength(mTempStr, "UTF-8");
					// Restores the last accepted text. setText fires this watcher again with that
					// text, which is within the limit and simply stores itself, so no loop
					// follows.
					mEdtContent.setText(mTempStr);
					mTxtTitleCounts.setText(LangUtil.getStringFromRes(getContext(), R.string.write2) + "(" + byteLength1 + "/2,000 bytes)");
				} else {
					// 이전 문자열 저장
					mTempStr = s.toString();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		});
		// 작성 완료 클릭
		mBtnWrite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Album mode requires every slot to hold a photo and sends the fixed content
				// "album", because the text area is hidden.
				if (mImgMaxCount == 1) {// 앨범 생성
					for (int i = 0; i < mImgPhoto.length; i++) {
						if (FormatUtil.isNullorEmpty((String) mImgPhoto[i].getTag())) {
							// 이미지는 기입해주세요
							new Alert().showAlert(v.getContext(), LangUtil.getStringFromRes(getContext(), R.string.hint_image));
							return;
						}
					}
					mEdtContent.setText("album");
				} else {
					// 내용 체크
					if (FormatUtil.isNullorEmpty(mEdtContent.getText().toString())) {
						// 내용은 기입해주세요.
						new Alert().showAlert(v.getContext(), LangUtil.getStringFromRes(getContext(), R.string.hint_message));
						return;
					}
				}
				// API 호출
				if (mTalkInfo != null) {// 수정할 게시글이 있으면
					callApi_updateDocument();
				} else {
					callApi_inserDocument();
				}
			}
		});
	}

	/**
	 * 이미지뷰 새로고침
	 */
	private void refreshImageView() {
		// Collects the non-empty tags in slot order, redraws them into slots 0..n-1 and clears the
		// rest. With slots [A, B, C] and B deleted, the list is [A, C], slot 0 shows A, slot 1
		// shows C, and slots 2 to 4 are emptied.
		ArrayList<String> listUrl = new ArrayList<String>();
		for (int i = 0; i < mImgPhoto.length; i++) {
			if (!FormatUtil.isNullorEmpty((String) mImgPhoto[i].getTag())) {
				listUrl.add((String) mImgPhoto[i].getTag());
			}
		}
		for (int i = 0; i < listUrl.size(); i++) {
			String url = listUrl.get(i);
			boolean isServer = false;
			// A tag equal to one of the post's photo_1..photo_5 values is reloaded from the
			// server; any other tag is shown as a local URI.
			for (int j = 1; j <= 5; j++) {
				String tempPhotoUrl = JSONUtil.getString(mTalkInfo, "photo_" + j, "");
				if (url.equals(tempPhotoUrl)) {
					isServer = true;
					break;
				}
			}
			if (isServer) {
				setImageViewServer(mImgPhoto[i], url);
			} else {
				setImageViewLocal(mImgPhoto[i], url);
			}
		}

		// Both bounds are needed because album mode has only one slot.
		for (int i = listUrl.size(); i < 5 && i < mImgPhoto.length; i++) {
			setImageViewEmpty(mImgPhoto[i]);
		}
	}

	/**
	 * 서버 이미지 설정
	 * 
	 * @param imageView
	 * @param photoPath
	 */
	private void setImageViewServer(final GImageView imageView, final String photoPath) {
		// The tag is set only when the bitmap arrives, and it is set to the cache-directory path
		// under the file name. Until then the slot keeps its previous tag and counts as free if
		// that tag was empty. An empty path shows the add-image placeholder and leaves the tag
		// unchanged.
		if (!FormatUtil.isNullorEmpty(photoPath)) {
			final String fileName = FileUtil.getFileName(photoPath);
			imageView.setCallback(new GImageView.Callback() {
				@Override
				public void callback(int result, Object tag, Bitmap bitmap) {
					if (bitmap != null) {
						String cacheDir = getContext().getCacheDir().getAbsolutePath();
						cacheDir = cacheDir + "/" + fileName;
						imageView.setImageBitmap(bitmap);
						imageView.setTag(cacheDir);
					}
				}
			});
			imageView.setImageURLCache("https://server.example" + photoPath, fileName);
		} else {
			imageView.setImageResource(R.drawable.img_write_addimg);
		}
	}

	/**
	 * 로컬 이미지 설정
	 * 
	 * @param iv
	 * @param url
	 */
	private void setImageViewLocal(GImageView iv, String url) {
		// The tag keeps the same path string that the API calls later turn into a file.
		iv.setImageURI(Uri.parse(url));
		iv.setTag(url);
	}

	/**
	 * 빈 이미지 설정
	 * 
	 * @param iv
	 */
	private void setImageViewEmpty(GImageView iv) {
		// A null tag is what marks the slot as free for every emptiness check.
		iv.setTag(null);
		iv.setImageResource(R.drawable.img_write_addimg);
	}

	/**
	 * 게시글 작성
	 */
	private void callApi_inserDocument() {
		GPClient client = new GPClient(this);
		client.setUri("https://server.example/api/v1/document");
		client.addProgress();
		client.addParameter("_method", "POST");
		client.addParameter("module_id", mModuleID);
		// Sends an empty string rather than 0 when there is no positive component id.
		client.addParameter("component_id", mComponentId > 0 ? Integer.valueOf(mComponentId) : "");
		client.addParameter("component_type", mComponentType);
		client.addParameter("contents", mEdtContent.getText().toString());
		// 이미지 처리
		int count = 1;
		for (int i = 0; i < mImgPhoto.length; i++) {
			String photoPath = (String) mImgPhoto[i].getTag();
			if (!FormatUtil.isNullorEmpty(photoPath)) {
				client.addParameter("photo_" + count, ImageUtil.toFile(photoPath));
				count++;
			}
		}
		client.setDecoder(new GJSONDecoder(1));
		// 실패처리
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				// 401 shows a login toast, 400 and 500 are only logged, and any other status shows
				// the generic system alert.
				if (bean.getHttpStatus() == 401) {
					Alert.toastLong(getContext(), "로그인 이후에 이용 바랍니다.");
				} else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				} else if (bean.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				} else {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
			}
		});
		// 결과 처리
		client.addHandler(new GResultHandler() {
			@Override
			public GBean result(GBean bean, Object entity, int status, String reason, JSONObject json) {
				// On success the caller receives RESULT_OK and this screen closes.
				Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.regist_ok));
				setResult(RESULT_OK);
				finish();
				return null;
			}
		});
		// 현재 클라이언트 실행
		GExecutor.getInstance().cancelAndExecute(client);
	}

	/**
	 * 게시글 수정하기
	 */
	private void callApi_updateDocument() {
		GPClient client = new GPClient(this);
		// The post id comes from the edit JSON, defaulting to 0. Only the content and photos are
		// sent, not the module or component fields.
		client.setUri("https://server.example/api/v1/document/" + JSONUtil.getInteger(mTalkInfo, "id", 0));
		client.addProgress();
		client.addParameter("_method", "PUT");
		client.addParameter("contents", mEdtContent.getText().toString());
		// 이미지 처리
		int count = 1;
		// Same compact photo_N numbering as the insert call.
		for (int i = 0; i < mImgPhoto.length; i++) {
			String photoPath = (String) mImgPhoto[i].getTag();
			if (!FormatUtil.isNullorEmpty(photoPath)) {
				client.addParameter("photo_" + count, ImageUtil.toFile(photoPath));
				count++;
			}
		}
		client.setDecoder(new GJSONDecoder(1));
		// 실패처리
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				if (bean.getHttpStatus() == 401) {
					Alert.toastLong(getContext(), "로그인 이후에 이용 바랍니다.");
				} else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				} else if (bean.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				} else {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
			}
		});
		// 결과 처리
		client.addHandler(new GResultHandler() {
			@Override
			public GBean result(GBean bean, Object entity, int status, String reason, JSONObject json) {
				Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.edit_ok1));
				setResult(RESULT_OK);
				finish();
				return null;
			}
		});
		// 현재 클라이언트 실행
		GExecutor.getInstance().cancelAndExecute(client);
	}

	/***************************************************************************************
	 * 아래부터는 사진관련 작업
	 **************************************************************************************/

	public static final String TEMP_PHOTO_FILE_NAME = "profile_temp_photo.jpg";
	/**
	 * Request codes that onActivityResult uses to tell the gallery, camera and crop results apart.
	 */
	public static final int REQUEST_CODE_GALLERY = 0x1;
	public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
	public static final int REQUEST_CODE_CROP_IMAGE = 0x3;

	private File mFileTemp;
	private String mTempStr = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result returns here without calling super.onActivityResult.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
		case REQUEST_CODE_GALLERY:
			try {
				// The crop screen takes a file path, so the picked content is first copied into a
				// fresh randomly named file.
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					mFileTemp = new File(Environment.getExternalStorageDirectory(), getRandomString(5) + "photo.jpg");
				} else {
					mFileTemp = new File(getFilesDir(), getRandomString(5) + "photo.jpg");
				}
				InputStream inputStream = getContentResolver().openInputStream(data.getData());
				FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
				try {
					copyStream(inputStream, fileOutputStream);
				} finally {
					// The finally block closes both streams even when the copy throws.
					fileOutputStream.close();
					inputStream.close();
				}
				startCropImage(mFileTemp.getPath());
			} catch (Exception e) {
				Log.e("TAG", "Error while creating temp file", e);
			}
			break;
		case REQUEST_CODE_TAKE_PICTURE:
			// The camera was told to write to mFileTemp through EXTRA_OUTPUT, so that file is what
			// gets cropped.
			startCropImage();
			break;
		case REQUEST_CODE_CROP_IMAGE:
			// A crop without an image path returns early, also skipping super.
			String path = data.getStringExtra("image-path");
			if (path == null) {
				return;
			}
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			// With -1 the photo goes into the first empty slot. If all slots are full, no slot
			// matches and the cropped photo is not shown or kept.
			if (mSelectIvIdx < 0) {
				for (int i = 0; i < mImgPhoto.length; i++) {
					if (FormatUtil.isNullorEmpty((String) mImgPhoto[i].getTag())) {
						mImgPhoto[i].setTag(path);
						mImgPhoto[i].setImageBitmap(bitmap);
						break;
					}
				}
			} else {
				mImgPhoto[mSelectIvIdx].setTag(path);
				mImgPhoto[mSelectIvIdx].setImageBitmap(bitmap);
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Creates a new random output file on each call. With no mounted external storage, the camera
	 * writes through the internal-storage content provider instead of a file URI.
	 */
	private void takePicture() {

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				mFileTemp = new File(Environment.getExternalStorageDirectory(), getRandomString(5) + "photo.jpg");
			} else {
				mFileTemp = new File(getFilesDir(), getRandomString(5) + "photo.jpg");
			}

			Uri mImageCaptureUri;
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				mImageCaptureUri = Uri.fromFile(mFileTemp);
			} else {
				// 외부 저장소가 없으면 내부 저장소 ContentProvider 사용
				mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {
			Log.d("TAG", "cannot take picture", e);
		}
	}

	private void openGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CODE_GALLERY);
	}

	/**
	 * Both crop launchers ask for a scaled 3:2 crop. This one takes an explicit path, and the
	 * no-argument version below uses mFileTemp.
	 */
	private void startCropImage(String path) {
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", path);
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 2);

		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	private void startCropImage() {
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", mFileTemp.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 2);

		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	/**
	 * Copies in 1 KB chunks until read returns -1. Neither stream is closed here, so the caller
	 * must close them.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException {

		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Builds maxsize random lowercase letters. With 5 letters there are 26^5 = 11,881,376 possible
	 * names, and a repeat reuses the same file name.
	 */
	private static String getRandomString(int maxsize) {
		StringBuffer stringBuffer = new StringBuffer();
		Random rand = new Random();
		String alpa = "a,b,c,d,e,f,g,h,i,j,k,l,m,n,o,p,q,r,s,t,u,v,w,x,y,z";
		String[] tmp = alpa.split(",");
		for (int i = 0; i < maxsize; i++) {
			stringBuffer.append(tmp[rand.nextInt(tmp.length)]);
		}
		return stringBuffer.toString();
	}

	/**
	 * Reads the MediaStore DATA column from the first row the query returns.
	 */
	public String getPathFromUri(Uri contentUri) {
		String res = null;
		Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
		cursor.moveToNext();
		res = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
		cursor.close();
		return res;
	}

	/**
	 * Looks up the external image whose DATA column equals the path part of pathValue. Returns the
	 * content URI of the first match, or null when nothing matches.
	 */
	public Uri getUriFromPath(String pathValue) {
		String searchValue = Uri.parse(pathValue).getPath();
		String pathColumn = MediaStore.Images.Media.DATA;
		String sortOrder = null;
		String selection = pathColumn + " = ?";
		String[] selectionArgs = { searchValue };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs, sortOrder);
		Uri uri = null;
		if (cursor.moveToNext()) {
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
		}
		cursor.close();
		return uri;
	}
}
