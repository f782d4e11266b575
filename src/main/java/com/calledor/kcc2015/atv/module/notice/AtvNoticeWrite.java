/*
 * Screen for writing a new notice or editing an existing one, with a body limited to 2,000 UTF-8
 * bytes, a title and a summary, photo slots and one video slot. getBundle reads a module id and an
 * optional JSON of an existing document. When that JSON is present, fields are prefilled and
 * submitting sends a PUT to the document's id; otherwise submitting sends a POST carrying the
 * module id. Each photo view and the video view keep their current file path as a String tag, and
 * an empty or null tag means an empty slot. The pick dialogs, refreshImageView, onActivityResult
 * and both API calls all share that tag state.
 */
package com.calledor.kcc2015.atv.module.notice;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calledor.crop.Crop;
import com.calledor.kcc2015.R;
import com.calledor.kcc2015.atv.AtvBase;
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

import java.util.ArrayList;

import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;

public class AtvNoticeWrite extends AtvBase {
	
	private TextView mTxtTitleCounts = null;
	private EditText mEdtContent = null;
	private TextView mTxtTitle1 = null;
	private EditText mEdtContent1 = null;
	private TextView mTxtTitle2 = null;
	private EditText mEdtContent2 = null;
	/**
	 * Photo slot views; the String tag on each holds the image path that is shown and later
	 * uploaded, and a non-empty tag marks the slot as filled.
	 */
	private GImageView[] mImgPhoto = null;
	private Button mBtnWrite = null;
	private LinearLayout baseVideo1 = null;
	private TextView tvVideo1 = null;
	private ImageView imgVideo1 = null;
	/**
	 * Set to 1 when the video dialog's pick option is chosen while a video is already tagged, and
	 * to -1 otherwise.
	 */
	private int mSelectViedoIdx = -1;
	private Crop mCrop = null;
	/**
	 * Slot that the next crop result replaces; -1 makes the result go into the first empty slot
	 * instead.
	 */
	private int mSelectIvIdx = -1;
	private String mComponentType = "";
	private int mComponentId = 0;
	private JSONObject mTalkInfo = null;
	private int mModuleID = 0;
	/**
	 * Number of usable photo slots; with the value 1, findView cuts mImgPhoto down to the first
	 * view and hides slots 2 to 5.
	 */
	private int mImgMaxCount = 1;
	
	/**
	 * Last body text that fitted within 2,000 bytes, restored when an edit pushes the body past
	 * that limit.
	 */
	private String mTempStr = "";
	@Override
	protected boolean getBundle() {
		// Returns true only for a positive module id; the JSON extra is optional and, when
		// present, puts the screen into edit mode.
		mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
		mTalkInfo = JSONUtil.createObject(getIntent().getStringExtra("EXTRAS_JSON_STRING"));
		LogUtil.d("mModuleID : "+mModuleID);
		LogUtil.d("talk write mComponentId : "+mComponentId);
		LogUtil.d("talk wriet mComponentType : "+mComponentType);
		return mModuleID > 0 ? true : false;
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_notice_write);
	}

	@Override
	protected void findView() {
		mTxtTitleCounts = (TextView) findViewById(R.id.txtTitleCounts);
		mEdtContent = (EditText) findViewById(R.id.edtContent);
		mTxtTitle1 = (TextView) findViewById(R.id.txtTitle1);
		mEdtContent1 = (EditText) findViewById(R.id.edtContent1);
		mTxtTitle2 = (TextView) findViewById(R.id.txtTitle2);
		mEdtContent2 = (EditText) findViewById(R.id.edtContent2);
		baseVideo1 = (LinearLayout) findViewById(R.id.baseVideo1);
		tvVideo1 = (TextView) findViewById(R.id.tvVideo1);
		imgVideo1 = (ImageView) findViewById(R.id.imgVideo1);
		
		
		// The five-slot array is built first and then replaced by a one-element array when one
		// photo is allowed, so the listener and upload loops only walk visible slots.
		mImgPhoto = new GImageView[] {
				(GImageView) findViewById(R.id.imgPhoto1),
				(GImageView) findViewById(R.id.imgPhoto2),
				(GImageView) findViewById(R.id.imgPhoto3),
				(GImageView) findViewById(R.id.imgPhoto4),
				(GImageView) findViewById(R.id.imgPhoto5) 
				};
		if (mImgMaxCount == 1) {
			mImgPhoto = new GImageView[] { (GImageView) findViewById(R.id.imgPhoto1), };
			((RelativeLayout) findViewById(R.id.basePhoto2)).setVisibility(View.INVISIBLE);
			((RelativeLayout) findViewById(R.id.basePhoto3)).setVisibility(View.INVISIBLE);
			((RelativeLayout) findViewById(R.id.basePhoto4)).setVisibility(View.INVISIBLE);
			((RelativeLayout) findViewById(R.id.basePhoto5)).setVisibility(View.INVISIBLE);
			
		}
		mBtnWrite = (Button) findViewById(R.id.btnWrite);
		
		baseVideo1.setVisibility(View.GONE);
		
		tvVideo1.setText(LangUtil.getStringFromRes(getContext(), R.string.video_upload));
	}

	@Override
	protected void init() {
		mTxtTopTitle.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		
		// Edit mode changes the screen title and button label and fills the body, title and
		// summary from the "contents", "title" and "summary" keys.
		if (mTalkInfo != null) {
			mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(), R.string.title_edit_document));
			mBtnWrite.setText(LangUtil.getStringFromRes(getContext(), R.string.edit_ok));
			mEdtContent.setHint(LangUtil.getStringFromRes(getContext(), R.string.hint_message));
			mEdtContent.setText(JSONUtil.getString(mTalkInfo, "contents", ""));
			mEdtContent1.setText(JSONUtil.getString(mTalkInfo, "title", ""));
			mEdtContent2.setText(JSONUtil.getString(mTalkInfo, "summary", ""));
		} 
		else {
			mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(), R.string.title_write_document));
			mBtnWrite.setText(LangUtil.getStringFromRes(getContext(), R.string.wrtie_finish));
			mEdtContent.setHint(LangUtil.getStringFromRes(getContext(), R.string.hint_message));
			mEdtContent.setText(JSONUtil.getString(mTalkInfo, "contents", ""));
			mEdtContent1.setText(JSONUtil.getString(mTalkInfo, "title", ""));
			mEdtContent2.setText(JSONUtil.getString(mTalkInfo, "summary", ""));
		}

		// Results from this crop helper come back through onActivityResult under any request code
		// other than SELECT_VIDEO.
		mCrop = new Crop(this, 100);
		// The counter starts from the body's current length before the watcher takes over and
		// reports UTF-8 bytes.
		mTxtTitleCounts.setText(LangUtil.getStringFromRes(getContext(), R.string.write2) + "("+ mEdtContent.getText().length() + "/2,000 bytes)");
		setImageView();
		setVideoView();
		mBtnWrite.setEnabled(false);
		if (mImgMaxCount == 1) {
 			mBtnWrite.setEnabled(true);
		}else {
			mBtnWrite.setEnabled(true);
		}
	}

	/**
	 * Packs the document's non-empty photo_1..photo_N entries into consecutive slots, so with
	 * photo_1 empty and photo_2 set, photo_2 is drawn in the first slot.
	 */
	private void setImageView() {
		int index = 0;
		for (int i = 1; i <= mImgMaxCount; i++) {
			String path = JSONUtil.getString(mTalkInfo, "photo_" + i, "");
			if (!FormatUtil.isNullorEmpty(path)) {
				setImageViewServer(mImgPhoto[index], path);
				++index;
			}
		}
	}
	/**
	 * Marks the video slot as filled when the document has a non-empty "video_1" entry.
	 */
	private void setVideoView() {
		String video1 = JSONUtil.getString(mTalkInfo, "video_1", "");
		if (!FormatUtil.isNullorEmpty(video1)) {
			setVideoViewServer(baseVideo1, video1);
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
		// Each slot opens a photo dialog; the flag given to showSeletPhoto tells the dialog
		// whether the slot already holds an image.
		for (int i = 0; i < mImgPhoto.length; i++) {
			final int index = i;
			mImgPhoto[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Alert alert = new Alert();
					alert.setOnCloseListener(new Alert.OnCloseListener() {

						@Override
						public void onClose(DialogInterface dialog, int which) {
							// Option 1 opens the camera, 2 the gallery, and 3 removes the image.
							// For 1 and 2, a filled slot is remembered so the crop result replaces
							// it, while an empty slot leaves -1 so the result lands in the first
							// empty slot.
							switch (which) {
							case 1:
								if (!FormatUtil.isNullorEmpty((String) mImgPhoto[index].getTag())) {
									mSelectIvIdx = index;
								} else {
									mSelectIvIdx = -1;
								}
								mCrop.takeCamera();
								break;

							case 2:
								if (!FormatUtil.isNullorEmpty((String) mImgPhoto[index].getTag())) {
									mSelectIvIdx = index;
								} else {
									mSelectIvIdx = -1;
								}
								mCrop.takeGallery();
								break;
							case 3:
								mSelectIvIdx = -1;
								// The slot is cleared first, then refreshImageView shifts the
								// remaining images left so that filled slots stay contiguous.
								setImageViewEmpty(mImgPhoto[index]);
								refreshImageView();
								break;
							}
						}
					});
					alert.showSeletPhoto(
									getContext(),
									FormatUtil.isNullorEmpty((String) mImgPhoto[index].getTag()) ? false : true);
				}
			});
		}
		
		// After each edit the body is measured in UTF-8 bytes. Above 2,000, it is reverted to
		// mTempStr. For example, a 1,999-byte body plus a 3-byte character gives 2,002 bytes and
		// goes back to the 1,999-byte text.
		mEdtContent.addTextChangedListener(new TextWatcher(){
			
			public void afterTextChanged(Editable s){
				int byte_ = FormatUtil.getByteLength(s.toString(),"UTF-8");
				mTxtTitleCounts.setText(LangUtil.getStringFromRes(getContext(), R.string.write2) + "("+ byte_ + "/2,000 bytes)");
				
				if(byte_>2000){
					int b = FormatUtil.getByteLength(mTempStr,"UTF-8");
			        // setText fires this watcher again with the restored text, which is within the
			        // limit, so that second pass takes the else branch.
			        mEdtContent.setText(mTempStr);
			        mTxtTitleCounts.setText(LangUtil.getStringFromRes(getContext(), R.string.write2) + "("+ b + "/2,000 bytes)");
				}else{
					if (s.length() < 1) {
						mBtnWrite.setEnabled(true);
					}else {
						mBtnWrite.setEnabled(true);
					}
					
					// Only text within the limit becomes the fallback for the next overflow.
					mTempStr = s.toString();
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			
			public void onTextChanged(CharSequence s, int start, int before, int count){}
		});
		
		mBtnWrite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With a single photo slot, no content check stops the submit and the request is
				// sent directly.
				if (mImgMaxCount == 1) {
					for (int i = 0; i < mImgPhoto.length; i++) {
						if (!FormatUtil.isNullorEmpty((String) mImgPhoto[i].getTag())) {
						}
					}
				} else {
					if (baseVideo1.getTag() != null) {
						// with a video attached, an empty text is sent as "."
						if (mEdtContent.getText().toString().trim().length() <= 0) {
							mEdtContent.setText(".");
						}
					}else {
						// Without a video, at least one photo or non-blank text is needed. With
						// photos and blank text, the body is replaced by "."; for example, two
						// photos and "   " send ".".
						int imgCount = 0;
						
						for (int i = 0; i < mImgPhoto.length; i++) {
							if (!FormatUtil.isNullorEmpty((String) mImgPhoto[i].getTag())) {
								imgCount++;
							}
						}
						
						int len = mEdtContent.getText().toString().trim().length();
						
						if (imgCount < 1 && len < 1) {
							new Alert().showAlert(v.getContext(),
									LangUtil.getStringFromRes(getContext(), R.string.hint_message));
							return;
						}else if (imgCount > 0 && len < 1) {
							mEdtContent.setText(".");
						}
					}
				}
				// Whether an existing document was passed in decides between the update (PUT) and
				// insert (POST) request.
				if (mTalkInfo != null) {
					callApi_updateDocument();
				} else {
					callApi_inserDocument();
				}
			}
		});
		baseVideo1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Alert alert = new Alert();
				alert.setOnCloseListener(new Alert.OnCloseListener() {
					
					@Override
					public void onClose(DialogInterface dialog, int which) {
						// Option 1 opens the system content picker for any video type under
						// SELECT_VIDEO. Option 2 clears the tag and restores the add-video icon.
						switch (which) {
						case 1:
							if (!FormatUtil.isNullorEmpty((String) baseVideo1.getTag())) {
								mSelectViedoIdx = 1;
								
							} else {
								mSelectViedoIdx = -1;
							}
							Intent intent = new Intent();
							intent.setType("video/*");
							intent.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(Intent.createChooser(intent,"Select a Video "), SELECT_VIDEO);
							break;
						case 2:
							mSelectViedoIdx = -1;
							setVideoEmpty(baseVideo1);
							break;
						}
					}
					});
				alert.showSelectVideo(
						getContext(),
						FormatUtil.isNullorEmpty((String) baseVideo1.getTag()) ? false : true);
			}
		});
	}
	
	
	/**
	 * Request code that onActivityResult uses to tell video picks apart; every other code is
	 * handed to Crop.
	 */
	static int SELECT_VIDEO = 1;
	
	/**
	 * Collects the non-empty tags in slot order and redraws them from the first slot, then empties
	 * the trailing slots, so [A, empty, C] becomes [A, C, empty]. A path equal to one of the
	 * document's photo_1..photo_5 values is reloaded from the server; any other path is loaded as
	 * a local URI.
	 */
	private void refreshImageView() {
		ArrayList<String> adlist = new ArrayList<String>();
		for (int i = 0; i < mImgPhoto.length; i++) {
			if (!FormatUtil.isNullorEmpty((String) mImgPhoto[i].getTag())) {
				adlist.add((String) mImgPhoto[i].getTag());
			}
		}

		for (int i = 0; i < adlist.size(); i++) {
			String path = adlist.get(i);
			boolean isServer = false;
			for (int n = 1; n <= 5; n++) {
				String file_id = JSONUtil.getString(mTalkInfo, "photo_" + n, "");
				if (path.equals(file_id)) {
					isServer = true;
					break;
				}
			}
			if (isServer) {
				setImageViewServer(mImgPhoto[i], path);
			} else {
				setImageViewLocal(mImgPhoto[i], path);
			}
		}
		
		for (int i = adlist.size(); i < mImgPhoto.length; i++) {
			setImageViewEmpty(mImgPhoto[i]);
		}
	}

	/**
	 * Loads the image through the server path, cached under the path's file name. The tag becomes
	 * cacheDir/fileName only when a bitmap arrives, so a load that returns no bitmap leaves the
	 * previous tag. An empty path shows the add-image placeholder and leaves the tag as it was.
	 */
	private void setImageViewServer(final GImageView view, String path) {
		if (!FormatUtil.isNullorEmpty(path)) {
			final String fileName = FileUtil.getFileName(path);

			view.setCallback(new GImageView.Callback() {
				@Override
				public void callback(int result, Object tag, Bitmap bitmap) {
					if (bitmap != null) {
						String file_path = getContext().getCacheDir().getAbsolutePath() + "/" + fileName;
						view.setImageBitmap(bitmap);
						view.setTag(file_path);
					}
				}
			});
			view.setImageURLCache("https://app-server.example" + path, fileName);
		} else {
			view.setImageResource(R.drawable.img_write_addimg);
		}
	}
	
	/**
	 * Writes the tag and icon of baseVideo1 and imgVideo1: a non-empty path shows the check icon,
	 * and an empty path clears the tag and shows the add-video icon.
	 */
	private void setVideoViewServer( final LinearLayout view, String path) {
		if (!FormatUtil.isNullorEmpty(path)) {
			baseVideo1.setTag(path);
			imgVideo1.setBackgroundResource(R.drawable.video_check);
		}else {
			baseVideo1.setTag(null);
			imgVideo1.setBackgroundResource(R.drawable.img_write_addvideo);
		}
	}

	/**
	 * The tag keeps the given path, which the upload loops pass to ImageUtil.toFile.
	 */
	private void setImageViewLocal(GImageView view, String path) {
		view.setImageURI(Uri.parse(path));
		view.setTag(path);
	}

	/**
	 * A null tag marks the slot as empty for every loop that tests tags.
	 */
	private void setImageViewEmpty(GImageView view) {
		view.setTag(null);
		view.setImageResource(R.drawable.img_write_addimg);
	}
	
	private void setVideoEmpty(LinearLayout baseVideo) {
		baseVideo.setTag(null);
		imgVideo1.setBackgroundResource(R.drawable.img_write_addvideo);
	}

	/** Api 요청, insert */
	private void callApi_inserDocument() {
		// Builds a POST with the module id and the three text fields. Photos are numbered only
		// over filled slots, so filled slots 1 and 3 upload as photo_1 and photo_2. video_1 is
		// added only when the video slot has a tag. On success the screen shows a toast, returns
		// RESULT_OK and closes.
		GPClient cp = new GPClient(this);
		cp.setUri("https://app-server.example/api/v1/notice");
		cp.addProgress();
		cp.addParameter("_method", "POST");
		cp.addParameter("module_id", mModuleID);
		cp.addParameter("contents", mEdtContent.getText().toString());
		cp.addParameter("title", mEdtContent1.getText().toString());
		cp.addParameter("summary", mEdtContent2.getText().toString());

		int index = 1;
		for (int i = 0; i < mImgPhoto.length; i++) {
			String temp = (String) mImgPhoto[i].getTag();
			if (!FormatUtil.isNullorEmpty(temp)) {
				cp.addParameter("photo_"+index, ImageUtil.toFile((String) mImgPhoto[i].getTag()));
				++index;
			}
		}
		
		int i = 1;
			String temp = (String) baseVideo1.getTag();
			if (!FormatUtil.isNullorEmpty(temp)) {
				cp.addParameter("video_" + i, ImageUtil.toFile((String) baseVideo1.getTag()));
				Log.i("동영상 insert시 path 태그값", temp);
			}else {
				Log.i("동영상 insert시 path 태그값", "null");
			}
		
		cp.setDecoder(new GJSONDecoder(1));
		cp.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				// A 401 shows nothing here, 400 and 500 are only logged, and any other status
				// shows the generic system-error toast.
				if (bean.getHttpStatus() == 401) {
				} else {
					if (bean.getHttpStatus() == 400) {
						LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
					} else if (bean.getHttpStatus() == 500) {
						LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
					} else {
						Alert.toastLong(
								getContext(),
								LangUtil.getStringFromRes(getContext(), R.string.alert_system));
					}
				}
			}
		});
		cp.addHandler(new GResultHandler() {
			@Override
			public GBean result(GBean bean, Object entity, int status, String reason, JSONObject json) {
				Alert.toastLong(
								getContext(),
								LangUtil.getStringFromRes(getContext(), R.string.regist_ok));
				setResult(RESULT_OK);
				finish();
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(cp);
	}
	
	/** Api 요청, update */
	private void callApi_updateDocument() {
		// Same as the insert request, but sent as PUT to the document's "id" without a module id.
		// video_1 is always sent, as an empty string when no video is tagged.
		GPClient cp = new GPClient(this);
		cp.setUri("https://app-server.example/api/v1/notice/" + JSONUtil.getInteger(mTalkInfo, "id", 0));
		cp.addProgress();
		cp.addParameter("_method", "PUT");
		cp.addParameter("contents", mEdtContent.getText().toString());
		cp.addParameter("title", mEdtContent1.getText().toString());
		cp.addParameter("summary", mEdtContent2.getText().toString());
		
		int index = 1;
		for (int i = 0; i < mImgPhoto.length; i++) {
			String temp = (String) mImgPhoto[i].getTag();
			if (!FormatUtil.isNullorEmpty(temp)) {
				cp.addParameter("photo_"+index, ImageUtil.toFile((String) mImgPhoto[i].getTag()));
				++index;
			}
		}
		int i = 1;
		String temp = (String) baseVideo1.getTag();
		if (!FormatUtil.isNullorEmpty(temp)) {
			cp.addParameter("video_" + i, ImageUtil.toFile((String) baseVideo1.getTag()));
			Log.i("동영상 update시 path 태그값", temp);
		}else {
			cp.addParameter("video_" + i, "");
			Log.i("동영상 update시 path 태그값", "null");
		}
		
		cp.setDecoder(new GJSONDecoder(1));
		cp.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				if (bean.getHttpStatus() == 401) {
				} else {
					if (bean.getHttpStatus() == 400) {
						LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
					} else if (bean.getHttpStatus() == 500) {
						LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
					} else {
						Alert.toastLong(
								getContext(),
								LangUtil.getStringFromRes(getContext(), R.string.alert_system));
					}
				}
			}
		});
		cp.addHandler(new GResultHandler() {
			@Override
			public GBean result(GBean bean, Object entity, int status, String reason, JSONObject json) {
				Alert.toastLong(
								getContext(),
								LangUtil.getStringFromRes(getContext(), R.string.edit_ok1));
				setResult(RESULT_OK);
				finish();
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(cp);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
		
		// A successful video pick stores the resolved file path in baseVideo1's tag. A cancelled
		// pick only resets the icon and keeps any earlier tag.
		if (requestCode == SELECT_VIDEO){
			if (resultCode == RESULT_OK){
			Uri selectedVideo = returnedIntent.getData();
			String realPath = getPath(selectedVideo);
			getName(selectedVideo);
			getUriId(selectedVideo);
			
			baseVideo1.setTag(realPath);
			
			Log.i("동영상 결과", selectedVideo.toString());
			imgVideo1.setBackgroundResource(R.drawable.video_check);
			}else {

				Log.i("동영상 결과", "url없음");
				imgVideo1.setBackgroundResource(R.drawable.img_write_addvideo);
			}
		}else{
			// The crop callback writes the cropped path and a scaled bitmap into slot
			// mSelectIvIdx, or into the first empty slot when it is -1. If every slot is full and
			// the index is -1, the result is not placed anywhere.
			mCrop.onActivityResult(requestCode, resultCode, returnedIntent, new Crop.ICropCallBack() {
				@Override
				public void onResult(String path, int sampleSize, int width, int height) {
					if (mSelectIvIdx < 0) {
						for (int i = 0; i < mImgPhoto.length; i++) {
							if (FormatUtil.isNullorEmpty((String) mImgPhoto[i].getTag())) {
								mImgPhoto[i].setTag(path);
								mImgPhoto[i].setImageBitmap(mCrop.getScaleBitmap(path,sampleSize, width, height));
								break;
							}
						}
					} else {
						mImgPhoto[mSelectIvIdx].setTag(path);
						mImgPhoto[mSelectIvIdx].setImageBitmap(mCrop.getScaleBitmap(path,sampleSize, width, height));
					}
				}
				});
		}
		
		
	}
	
	/**
	 * Queries the content URI for the media DATA column and reads the first row; that value
	 * becomes the video path that is uploaded later.
	 */
	private String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
}

	/**
	 * Same single-row query as getPath, reading the display-name column.
	 */
	private String getName(Uri selectedVideo) {
		String[] projection = { MediaStore.Images.Media.DISPLAY_NAME };
		Cursor cursor = managedQuery(selectedVideo, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
		cursor.moveToFirst();
		return cursor.getString(column_index);
		
	}
	/**
	 * Same single-row query as getPath, reading the _ID column as a string.
	 */
	private String getUriId(Uri selectedVideo) {
		String[] projection = { MediaStore.Images.Media._ID  };
		Cursor cursor = managedQuery(selectedVideo, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
		cursor.moveToFirst();
		return cursor.getString(column_index);
		
	}

}
