/*
 * Shows one talk document as a list header above its comment thread, and lets the user post
 * comments or replies, delete their own comments, and edit or delete the document. getBundle takes
 * either a bare document id from a notification intent or the whole document as JSON. init draws
 * the header from that JSON when it is present, then always fetches the document. Each fetch
 * replaces mTalkInfo and mModuleID, redraws the header, and flattens comments and their nested
 * replies into list rows that makeView draws. Posting, comment deletion and a returning edit
 * screen all trigger a fresh fetch, while deleting the document closes the screen.
 */
package com.calledor.kcc2015.atv.module.talk;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.atv.AtvBase;
import com.calledor.kcc2015.atv.AtvShowPhoto;
import com.calledor.kcc2015.atv.user.AtvUserProfile;
import com.calledor.kcc2015.net.http.GFailedHandler;
import com.calledor.kcc2015.net.http.GJSONDecoder;
import com.calledor.kcc2015.net.http.GPClient;
import com.calledor.kcc2015.util.Alert;
import com.calledor.kcc2015.util.CommonUtil;
import com.calledor.kcc2015.util.FileUtil;
import com.calledor.kcc2015.util.FormatUtil;
import com.calledor.kcc2015.util.ImageUtil;
import com.calledor.kcc2015.util.InflateUtil;
import com.calledor.kcc2015.util.JSONUtil;
import com.calledor.kcc2015.util.LangUtil;
import com.calledor.kcc2015.util.LogUtil;
import com.calledor.kcc2015.util.SPUtil;
import com.calledor.kcc2015.view.GImageView;
import com.calledor.kcc2015.view.GListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * GListView calls makeView for each row once init has registered this activity with setViewMaker.
 */
public class AtvTalkDetail extends AtvBase implements GListView.IMakeView {
	private GListView mList = null;

	private LinearLayout mHeader = null;
	private LinearLayout mHeaderBase = null;
	private View mBaseHeaderContent = null;

	private TextView mTxtReplyNickName = null;
	private EditText mEdtInput = null;
	private Button mBtnSend = null;

	/**
	 * Stays 0 until a fetch succeeds, then comes from the document's module_id; it is sent with
	 * every new comment and passed to the edit screen.
	 */
	private int mModuleID = 0;
	/**
	 * Key used in the document fetch URL; when it is empty, getBundle returns false.
	 */
	private String mDocumentID = "";
	/**
	 * Defaults to -100 while author ids default to -1, so missing user info never counts as
	 * authorship.
	 */
	private int mMyUserId = -1;

	/**
	 * Holds the current document JSON, first from the intent and then from each fetch; its "id"
	 * targets top-level comments and its string form goes to the edit screen.
	 */
	private JSONObject mTalkInfo = null;
	/**
	 * When it is 1, the reply button on comments stays hidden.
	 */
	private int mType = 0;
	/**
	 * Id of the comment being answered; an empty value sends the next post to the document itself.
	 */
	private String mReplyId = "";

	@Override
	protected boolean getBundle() {
		LogUtil.intent(getIntent());
		mMyUserId = JSONUtil.getInteger(SPUtil.getInstance().getUserInfo(this), "id", -100);

		if ("ACTION_NOTIFY".equals(getIntent().getAction())) {
			mDocumentID = getIntent().getStringExtra("document_id");
		} else {
			mType = getIntent().getIntExtra("EXTRAS_TYPE", 0);
			mTalkInfo = JSONUtil.createObject(getIntent().getStringExtra("EXTRAS_JSON_STRING"));
			mDocumentID = JSONUtil.getString(mTalkInfo, "id", "");
		}

		LogUtil.d("mModuleID : " + mModuleID);
		LogUtil.d("mDocumentID : " + mDocumentID);

		return !(FormatUtil.isNullorEmpty(mDocumentID));
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_talk_detail);
	}

	@Override
	protected void findView() {
		mList = (GListView) findViewById(R.id.list);

		mHeader = new LinearLayout(this);
		mList.addHeaderView(mHeader);
		mHeaderBase = (LinearLayout) InflateUtil.inflate(this, R.layout.header_talk, null);
		mHeader.addView(mHeaderBase, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mBaseHeaderContent = (LinearLayout) mHeaderBase.findViewById(R.id.baseContent);

		mTxtReplyNickName = (TextView) findViewById(R.id.txtReplyNickName);
		mEdtInput = (EditText) findViewById(R.id.edtInput);
		mBtnSend = (Button) findViewById(R.id.btnSend);
	}

	@Override
	protected void init() {
		mTxtTopTitle.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(), R.string.title_detail));

		mEdtInput.setHint(LangUtil.getStringFromRes(getContext(), R.string.hint_reply));
		mBtnSend.setText(LangUtil.getStringFromRes(getContext(), R.string.finish));

		// Reply rows are inflated from row_talk_reply, and this activity fills them in makeView.
		mList.setViewMaker(R.layout.row_talk_reply, this);

		if (mType == 1) {
			mBaseHeaderContent.setVisibility(View.VISIBLE);
		} else {
			mBaseHeaderContent.setVisibility(View.VISIBLE);
		}

		// The notification path has no document JSON yet, so the list stays hidden until the fetch
		// makes it visible; otherwise the header is drawn at once from the passed JSON.
		if ("ACTION_NOTIFY".equals(getIntent().getAction())) {
			mList.setVisibility(View.GONE);
		} else {
			setDataHeader(mTalkInfo);
		}

		// isClear is true and isLastSelection is false, so any rows are replaced and the list
		// keeps its scroll position.
		callApi_getDocument(true, false);
	}

	@Override
	protected void configureListener() {
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Blank input shows an alert and posts nothing; otherwise mReplyId chooses between a
		// top-level comment and a reply.
		mBtnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FormatUtil.isNullorEmpty(mEdtInput.getText().toString())) {
					new Alert().showAlert(v.getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_reply_empty));

					return;
				}

				callApi_insertReply(mReplyId, mEdtInput.getText().toString());
			}
		});

		// Tapping the "@name" label cancels the reply target, so the next send goes to the
		// document.
		mTxtReplyNickName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTxtReplyNickName.setText("");
				mReplyId = "";

				mTxtReplyNickName.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Fills the header from a document object and sets RESULT_OK for the caller each time. Owner
	 * controls appear only when the author id equals mMyUserId. Which set appears depends on the
	 * content block's visibility: edit and delete when it is shown, btnDelete2 when it is not.
	 */
	private void setDataHeader(final JSONObject json) {
		setResult(RESULT_OK);

		final JSONObject user = JSONUtil.getJSONObject(json, "user");
		JSONArray comments = JSONUtil.getJSONArray(json, "comments");

		GImageView imgProfile = (GImageView) mHeaderBase.findViewById(R.id.imgProfile);
		TextView txtName = (TextView) mHeaderBase.findViewById(R.id.txtName);
		ImageButton btnEdit = (ImageButton) mHeaderBase.findViewById(R.id.btnEdit);
		ImageButton btnDelete = (ImageButton) mHeaderBase.findViewById(R.id.btnDelete);
		TextView txtContent = (TextView) mHeaderBase.findViewById(R.id.txtContent);
		TextView txtContent2 = (TextView) mHeaderBase.findViewById(R.id.txtContent2);

		View baseImgContent = mHeaderBase.findViewById(R.id.baseImgContent);
		final GImageView imgContent = (GImageView) mHeaderBase.findViewById(R.id.imgContent);
		TextView txtImgCount = (TextView) mHeaderBase.findViewById(R.id.txtImgCount);
		TextView txtReplyCount = (TextView) mHeaderBase.findViewById(R.id.txtReplyCount);
		TextView txtViewCount = (TextView) mHeaderBase.findViewById(R.id.txtViewCount);
		TextView txtDate = (TextView) mHeaderBase.findViewById(R.id.txtDate);
		ImageButton btnDelete2 = (ImageButton) mHeaderBase.findViewById(R.id.btnDelete2);

		// 16:9 image area based on display width
		imgContent.getLayoutParams().height = (int) ((double) ImageUtil.getDisplaySize(this)[0] * 0.5625d);

		// A missing user gives -1, which can never equal the -100 default of mMyUserId.
		final int id = JSONUtil.getInteger(user, "id", -1);
		final String talk_no = JSONUtil.getString(json, "contents", "").replaceAll("album", "");

		if (mType == 1) {
			txtContent2.setVisibility(View.GONE);
		} else {
			txtContent2.setVisibility(View.GONE);
		}

		if (mMyUserId == id) {
			if (mBaseHeaderContent.getVisibility() == View.VISIBLE) {
				btnEdit.setVisibility(View.VISIBLE);
				btnDelete.setVisibility(View.VISIBLE);

				btnDelete2.setVisibility(View.GONE);
			} else {
				btnEdit.setVisibility(View.GONE);
				btnDelete.setVisibility(View.GONE);

				btnDelete2.setVisibility(View.VISIBLE);
			}

			btnEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(v.getContext(), AtvTalkWrite.class);
					intent.putExtra("EXTRAS_MODULE_ID", mModuleID);
					intent.putExtra("EXTRAS_JSON_STRING", mTalkInfo.toString());
					// onActivityResult does not check this request code; any RESULT_OK that comes
					// back triggers a refetch.
					startActivityForResult(intent, 1004);
				}
			});

			btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Alert dialog = new Alert();
					dialog.setOnCloseListener(new Alert.OnCloseListener() {
						@Override
						public void onClose(DialogInterface dialog, int id) {
							// Only close id 1 deletes the document; any other way of closing the
							// dialog does nothing.
							if (1 == id) {
								callApi_deleteDocumentList(JSONUtil.getString(json, "id", "", false));
							}
						}
					});
					dialog.showAlert(v.getContext(), LangUtil.getStringFromRes(getContext(), R.string.write_delete), true,
							new String[] { LangUtil.getStringFromRes(getContext(), R.string.delete), LangUtil.getStringFromRes(getContext(), R.string.cancel) });
				}
			});

			btnDelete2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Alert dialog = new Alert();
					dialog.setOnCloseListener(new Alert.OnCloseListener() {
						@Override
						public void onClose(DialogInterface dialog, int id) {
							if (1 == id) {
								callApi_deleteDocumentList(JSONUtil.getString(json, "id", "", false));
							}
						}
					});
					dialog.showAlert(v.getContext(), LangUtil.getStringFromRes(getContext(), R.string.write_delete), true,
							new String[] { LangUtil.getStringFromRes(getContext(), R.string.delete), LangUtil.getStringFromRes(getContext(), R.string.cancel) });
				}
			});
		} else {
			btnEdit.setVisibility(View.GONE);
			btnDelete.setVisibility(View.GONE);

			btnDelete2.setVisibility(View.GONE);
		}

		txtName.setText(JSONUtil.getString(user, "name", ""));
		txtContent.setText(JSONUtil.getString(json, "contents", ""));
		txtContent2.setText(JSONUtil.getString(json, "contents", ""));
		// Counts only the top-level entries of "comments": two comments with three replies each
		// show 2.
		txtReplyCount.setText(String.format(LangUtil.getStringFromRes(getContext(), R.string.reply_count), FormatUtil.toPriceFormat(comments.length())));
		txtViewCount.setText(String.format(LangUtil.getStringFromRes(getContext(), R.string.view_count), FormatUtil.toPriceFormat(JSONUtil.getInteger(json, "view", 0))));
		txtDate.setText(FormatUtil.convertTodayDisplyDate(JSONUtil.getString(json, "created_at", "", false)));

		// With no profile photo, the load callback is detached before the placeholder is set, so a
		// load started earlier cannot replace it.
		String photo_1 = JSONUtil.getString(user, "photo_1", "", false);
		if (!(FormatUtil.isNullorEmpty(photo_1))) {
			setImageView(imgProfile, photo_1);
		} else {
			imgProfile.setCallback(null);
			imgProfile.setImageResource(R.drawable.img_detail_no);
		}

		String photo = JSONUtil.getString(json, "photo_1", "", false);

		LogUtil.d("id : " + id);
		imgProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), AtvUserProfile.class);
				intent.putExtra("EXTRAS_ID", id);
				startActivity(intent);
			}
		});

		// The image block shows only when photo_1 is set; extra photos are counted below but
		// appear only in the viewer.
		if (!(FormatUtil.isNullorEmpty(photo))) {
			baseImgContent.setVisibility(View.VISIBLE);

			setImageView(imgContent, photo);

			// number of photos beyond the one shown
			int imgCount = -1;
			// imgCount starts at -1 so the photo already shown is not counted: photo_1 to photo_3
			// set gives 2 and the label "+2". Gaps are allowed, since every slot from 1 to 5 is
			// checked.
			for (int i = 1; i <= 5; i++) {
				if (!(FormatUtil.isNullorEmpty(JSONUtil.getString(json, "photo_" + i, "", false)))) {
					imgCount++;
				}
			}

			if (imgCount > 0) {
				txtImgCount.setVisibility(View.VISIBLE);
				txtImgCount.setText("+" + imgCount);
			} else {
				txtImgCount.setVisibility(View.GONE);
			}
		} else {
			// Clearing the tag makes a later setImageView treat this view as unloaded and fetch
			// again.
			imgContent.setCallback(null);
			imgContent.setTag(null);

			baseImgContent.setVisibility(View.GONE);
		}

		// Collects every non-empty photo_1 to photo_5 URL in order and opens the viewer; with
		// none, the tap does nothing.
		imgContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> urls = new ArrayList<String>();
				for (int i = 1; i <= 5; i++) {
					String photo = JSONUtil.getString(json, "photo_" + i, "");
					if (FormatUtil.isNullorEmpty(photo)) {
						photo = JSONUtil.getString(json, "photo_" + i, "");
					}
					if (!(FormatUtil.isNullorEmpty(photo))) {
						urls.add(photo);
					}
				}

				if (urls.size() > 0) {
					Intent intent = new Intent(v.getContext(), AtvShowPhoto.class);
					intent.putExtra("EXTRAS_DATA", urls);
					startActivity(intent);
				}
			}
		});

		// When called from init, no rows are loaded yet, so the header shows its closed footer
		// style.
		setNodata(mList.getCountAll() > 0);
	}

	/**
	 * The URL's file name serves as the cache key and view tag. If the view's tag already equals
	 * that key, nothing changes, so a loaded bitmap is neither reloaded nor flickered. Otherwise a
	 * placeholder is shown and the image is requested from the server path, with the key passed as
	 * the callback param.
	 */
	private void setImageView(final GImageView v, String url) {
		v.setCallback(null);

		final String tag = FileUtil.getFileName(url);

		if (FormatUtil.isNullorEmpty(url)) {
			v.setTag(null);
			v.setImageResource(R.drawable.img_list_event_no);
		} else if (!(tag.equals((String) v.getTag()))) {
			v.setTag(null);
			v.setImageResource(R.drawable.img_list_event_no);

			v.setCallback(new GImageView.Callback() {
				@Override
				public void callback(int result, Object param, Bitmap bitmap) {
					v.setCallback(null);

					if (bitmap != null) {
						v.setImageBitmap(bitmap);
						// The tag is set only when a bitmap arrives, so a failed load is tried
						// again on the next call.
						v.setTag((String) param);
					}
				}
			});

			v.setImageURLCache("https://quickguide.example" + url, tag);
		}
	}

	/**
	 * With rows present, the reply strip uses the center background and shows its shadow so it
	 * joins the first row; with none, it uses the foot background to close the card.
	 */
	private void setNodata(boolean hasData) {
		View btnalbum_reply = mHeaderBase.findViewById(R.id.baseReply);
		View shadowReplyTop = mHeaderBase.findViewById(R.id.shadowReBot);

		if (hasData) {
			shadowReplyTop.setVisibility(View.VISIBLE);
			btnalbum_reply.setBackgroundResource(R.drawable.bg_re_center_gray);
		} else {
			shadowReplyTop.setVisibility(View.GONE);
			btnalbum_reply.setBackgroundResource(R.drawable.bg_re_foot_gray);
		}
	}

	@Override
	public View makeView(GListView.GListAdapter adapter, final int position, View cv, ViewGroup parent) {
		final JSONObject json = adapter.getItem(position);
		final JSONObject user = JSONUtil.getJSONObject(json, "user");

		LinearLayout baseRow = (LinearLayout) cv.findViewById(R.id.baseRow);
		GImageView imgProfile = (GImageView) cv.findViewById(R.id.imgProfile);
		View imgStroke = cv.findViewById(R.id.imgStroke);
		View imgReply = cv.findViewById(R.id.imgReply);
		TextView txtName = (TextView) cv.findViewById(R.id.txtName);
		ImageButton btnDelete = (ImageButton) cv.findViewById(R.id.btnDelete);
		TextView txtContent = (TextView) cv.findViewById(R.id.txtContent);
		TextView txtDate = (TextView) cv.findViewById(R.id.txtDate);
		Button btnReply = (Button) cv.findViewById(R.id.btnReply);

		View empty = cv.findViewById(R.id.emptyBot);
		View line = cv.findViewById(R.id.line);

		final int id = JSONUtil.getInteger(user, "id");

		// The last row gets the foot background and bottom spacer instead of a divider.
		if ((position == mList.getCountAll() - 1)) {
			baseRow.setBackgroundResource(R.drawable.bg_re_foot);
			empty.setVisibility(View.VISIBLE);
			line.setVisibility(View.GONE);
		} else {
			baseRow.setBackgroundResource(R.drawable.bg_re_center);
			empty.setVisibility(View.GONE);
			line.setVisibility(View.VISIBLE);
		}

		txtName.setText(JSONUtil.getString(user, "name", ""));
		txtContent.setText(JSONUtil.getString(json, "contents", ""));
		txtDate.setText(FormatUtil.convertTodayDisplyDate(JSONUtil.getString(json, "created_at", "")));

		String photo = JSONUtil.getString(user, "photo_1", "", false);
		if (!(FormatUtil.isNullorEmpty(photo))) {
			setImageView(imgProfile, photo);
		} else {
			imgProfile.setCallback(null);
			imgProfile.setImageResource(R.drawable.img_detail_no);
		}

		// base_type 1: comment, 2: reply to a comment
		if (JSONUtil.getInteger(json, "base_type", 1) == 1) {
			imgProfile.setVisibility(View.VISIBLE);
			imgStroke.setVisibility(View.VISIBLE);
			imgReply.setVisibility(View.GONE);

			// Only base_type 1 rows can be answered, so threads stay two levels deep; mType 1
			// hides even those buttons.
			if (mType == 1) {
				btnReply.setVisibility(View.GONE);
			} else {
				btnReply.setVisibility(View.VISIBLE);
			}
		} else {
			imgProfile.setVisibility(View.GONE);
			imgStroke.setVisibility(View.GONE);
			imgReply.setVisibility(View.VISIBLE);

			btnReply.setVisibility(View.GONE);
		}

		// The delete button appears only on the user's own comments.
		if (mMyUserId == JSONUtil.getInteger(user, "id", -1)) {
			btnDelete.setVisibility(View.VISIBLE);
		} else {
			btnDelete.setVisibility(View.GONE);
		}

		imgProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), AtvUserProfile.class);
				intent.putExtra("EXTRAS_ID", id);
				startActivity(intent);
			}
		});

		btnReply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A missing or non-positive comment id ignores the tap. Otherwise the id becomes
				// the reply target, the "@name" label appears, and the list scrolls back to this
				// row 300 ms later.
				int id = JSONUtil.getInteger(json, "id", -1);
				if (id > 0) {
					mReplyId = String.valueOf(id);
					mTxtReplyNickName.setText("@" + JSONUtil.getString(JSONUtil.getJSONObject(json, "user"), "name", ""));
					mTxtReplyNickName.setVisibility(View.VISIBLE);

					CommonUtil.hideKeyPad(mEdtInput, false);

					v.getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mList.setSelection(position);
						}
					}, 300);
				}
			}
		});

		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Alert dialog = new Alert();
				dialog.setOnCloseListener(new Alert.OnCloseListener() {
					@Override
					public void onClose(DialogInterface dialog, int id) {
						if (1 == id) {
							// Deletes by the comment's own id; callApi_deleteReply then refreshes
							// the whole document.
							callApi_deleteReply(JSONUtil.getString(json, "id", "", false));
						}
					}
				});
				dialog.showAlert(v.getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_reply_delete), true,
						new String[] { LangUtil.getStringFromRes(getContext(), R.string.delete), LangUtil.getStringFromRes(getContext(), R.string.cancel) });
			}
		});

		return cv;
	}

	/**
	 * isClear empties the list first, so a refresh does not duplicate rows; isLastSelection
	 * scrolls to the last row after the load. Every failure branch ends by finishing the activity,
	 * with a toast only for 401 and unlisted statuses.
	 */
	private void callApi_getDocument(final boolean isClear, final boolean isLastSelection) {
		GPClient client = new GPClient(this, 200);
		client.setUri("https://quickguide.example/api/v1/document/" + mDocumentID);

		client.addParameter("_method", "GET");

		client.addProgress();
		client.setDecoder(new GJSONDecoder(1));

		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());

				if (bean.getHttpStatus() == 401) {
					Alert.toastLong(getContext(), "등록된 모듈이  없습니다.");
				} else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				} else if (bean.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				} else {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}

				finish();
			}
		});

		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {
				if (isClear) {
					mList.removeAll();
				}

				// The decoded document under "entity" replaces mTalkInfo, so later edits and posts
				// use the fresh copy.
				mTalkInfo = (JSONObject) bean.get("entity");
				mModuleID = JSONUtil.getInteger(mTalkInfo, "module_id", 0);

				mList.setVisibility(View.VISIBLE);
				
				setDataHeader(mTalkInfo);

				JSONArray comments = JSONUtil.getJSONArray(mTalkInfo, "comments");

				// Flattens the thread: comments A (with replies a1 and a2) and B become the rows
				// A, a1, a2, B with base_type 1, 2, 2, 1. The tag is written into the JSON objects
				// held by mTalkInfo.
				for (int i = 0; i < comments.length(); i++) {
					JSONObject comment = JSONUtil.getJSONObject(comments, i);
					JSONUtil.put(comment, "base_type", 1);
					mList.addItem(comment);

					JSONArray commentsReply = JSONUtil.getJSONArray(comment, "comments");
					for (int j = 0; j < commentsReply.length(); j++) {
						JSONObject commentReply = JSONUtil.getJSONObject(commentsReply, j);
						JSONUtil.put(commentReply, "base_type", 2);
						mList.addItem(commentReply);
					}
				}

				setNodata(mList.getCountAll() > 0);

				// The scroll runs 400 ms later, once the new rows are in the list, and only when
				// isLastSelection was requested and rows exist.
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (isLastSelection) {
							if (mList.getCountAll() > 0) {
								mList.setSelection(mList.getCountAll() - 1);
							}
						}
					};
				}.sendEmptyMessageDelayed(0, 400);

				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}

	/**
	 * An empty parent_id posts to the document using its numeric id; otherwise it posts to the
	 * comment parent_id. isDocument becomes isLastSelection for the refresh, so only a new
	 * top-level comment scrolls to the end.
	 */
	private void callApi_insertReply(String parent_id, String contents) {
		GPClient client = new GPClient(this);
		client.setUri("https://quickguide.example/api/v1/comment");

		client.addParameter("_method", "POST");

		client.addParameter("module_id", mModuleID);
		client.addParameter("contents", contents);

		final boolean isDocument = FormatUtil.isNullorEmpty(parent_id);

		if (FormatUtil.isNullorEmpty(parent_id)) {
			client.addParameter("component_type", "document");
			client.addParameter("component_id", JSONUtil.getInteger(mTalkInfo, "id", 0));
		} else {
			client.addParameter("component_type", "comment");
			client.addParameter("component_id", parent_id);
		}

		client.addProgress();
		client.setDecoder(new GJSONDecoder(1));

		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());

				// For 400 and 401, the typed text and reply target stay in place.
				if (bean.getHttpStatus() == 401) {

				} else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				} else if (bean.getHttpStatus() == 500) {
					// A 500 takes the same path as success: input cleared, list refetched, and the
					// success alert shown.
					resetCommentInputAndRefresh(isDocument);
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				}
			}
		});

		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {
				resetCommentInputAndRefresh(isDocument);

				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}

	private void resetCommentInputAndRefresh(final boolean isDocument) {
		mEdtInput.setText("");
		mReplyId = "";

		mTxtReplyNickName.setText("");
		mTxtReplyNickName.setVisibility(View.GONE);

		callApi_getDocument(true, isDocument);

		new Alert().showAlert(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_reply_ok));
	}

	/**
	 * Both success and failure set RESULT_OK and refetch with isClear true, so the list shows the
	 * server's state either way; only success shows the confirmation alert.
	 */
	private void callApi_deleteReply(String id) {
		GPClient client = new GPClient(this, 200);
		client.setUri("https://quickguide.example/api/v1/comment/" + id);

		client.addParameter("_method", "DELETE");

		client.addProgress();
		client.setDecoder(new GJSONDecoder(1));

		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());

				if (bean.getHttpStatus() == 401) {

				} else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				} else if (bean.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				}

				setResult(RESULT_OK);
				callApi_getDocument(true, false);
			}
		});

		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {
				setResult(RESULT_OK);
				callApi_getDocument(true, false);

				new Alert().showAlert(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_reply_delete_ok));

				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}

	/**
	 * Success sets RESULT_OK and closes this screen. A 401 refetches the document, and statuses
	 * other than 400, 401 and 500 show a system toast; in every failure case the screen stays
	 * open.
	 */
	private void callApi_deleteDocumentList(String document_id) {
		GPClient client = new GPClient(this, 200);
		client.setUri("https://quickguide.example/api/v1/document/" + document_id);

		client.addParameter("_method", "DELETE");

		client.addProgress();
		client.setDecoder(new GJSONDecoder(1));

		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());

				if (bean.getHttpStatus() == 401) {
					callApi_getDocument(true, false);
				} else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				} else if (bean.getHttpStatus() == 500) {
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			callApi_getDocument(true, true);
		}
	}
}
