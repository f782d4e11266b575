/*
 * Shows one module's talk posts as a list. It lets the user write, edit, delete and refresh posts,
 * and switch between all posts and only their own. getBundle reads the event, module, component
 * and title extras plus the stored user level and user id. It reports success only for positive
 * event and module ids. init loads the post list and the module info. The list response is
 * filtered by component and owner, sorted newest-first by created_at and handed to GListView,
 * which calls makeView for every row. A finished write, an edit, a detail view returning RESULT_OK
 * and a delete all reload the list using the current toggle state.
 */
package com.calledor.kcc2015.atv.module.talk;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class AtvTalkList extends AtvBase implements GListView.IMakeView {

    private GListView mList = null;
    private View mBtnWrite = null;
    private View mBtnMyView = null;
    private int mEventID = 0;
    private int mModuleID = 0;
    /**
     * Id of the signed-in user. It defaults to -100 when the stored user info has no id, so it
     * cannot equal the -1 default that rows without a user id get, and such rows never count as
     * the user's own.
     */
    private int mMyUserId = -1;
    private String title = "";

    private String mComponentType = "";
    private int mComponentId = 0;

    private LinearLayout mBaseNodata = null;
    private TextView mTxtNoData = null;
    private TextView mTxtWrite = null;
    private TextView mTxtMyread = null;
    private TextView TopText = null;

    /**
     * Stored user level, read in getBundle and checked later by the module-info response to decide
     * whether the bottom bar is shown.
     */
    int user_level = 0;

    /**
     * Pixel height given to every row's content image, computed once in init from the display
     * size.
     */
    private int mImgContentHeight = 0;

    /**
     * Last unfiltered entity array from the document-list response; rows shown come from a
     * filtered copy of it.
     */
    private JSONArray mTalkArray = null;

    @Override
    protected boolean getBundle() {

        LogUtil.intent(getIntent());

        mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
        mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
        user_level = SPUtil.getInstance().getUserLevel(getContext());
        mComponentId = getIntent().getIntExtra("EXTRAS_COMPONENT_ID", 0);
        mComponentType = getIntent().getStringExtra("EXTRAS_COMPONENT_TYPE");
        title = getIntent().getStringExtra("EXTRAS_TITLE");

        JSONObject userInfo = SPUtil.getInstance().getUserInfo(this);

        mMyUserId = JSONUtil.getInteger(userInfo, "id", -100);

        if (title == null) title = "";
        if (mComponentType == null) mComponentType = "";

        // Both ids are needed to build the list and module requests, so either one being zero or
        // negative makes this return false.
        return mEventID > 0 && mModuleID > 0;
    }

    @Override
    protected void setView() {
        setView(R.layout.atv_talk_list);
    }

    @Override
    protected void findView() {
        mList = (GListView) findViewById(R.id.list);
        mBaseBottom = (LinearLayout) findViewById(R.id.baseBottom);
        mBtnWrite = findViewById(R.id.btnWrite);
        mBtnMyView = findViewById(R.id.btnMyView);

        mBaseNodata = (LinearLayout) findViewById(R.id.baseNodata);
        mTxtNoData = (TextView) findViewById(R.id.txtNoData);

        mTxtWrite = (TextView) findViewById(R.id.txtWrite);
        mTxtMyread = (TextView) findViewById(R.id.txtMyread);
        TopText = (TextView) findViewById(R.id.topText);
    }

    @Override
    protected void init() {


        LogUtil.e("mComponentType : " + mComponentType);

        // Only this one module id shows the image popup, and it appears every time init runs.
        if (mModuleID == 2984) {
            LogUtil.e("mComponentType : 팝업 띄움");

            ImageDialog dialog = new ImageDialog(getContext());
            dialog.setImage(R.drawable.img_popup);
            dialog.show();
        }

        int userLevel = SPUtil.getInstance().getUserLevel(getContext());

        mTxtTopTitle.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
        mBtnTopRightImg3.setVisibility(View.VISIBLE);
        mBtnTopRightImg3.setBackgroundResource(R.drawable.btn_top_refresh);

        mTxtTopTitle.setText(title);
        mTxtWrite.setText(LangUtil.getStringFromRes(getContext(), R.string.booth_new_write));
        mTxtMyread.setText(LangUtil.getStringFromRes(getContext(), R.string.myread));



        // The title extra picks the empty-list message: "Chatting" and "Session Talk" match
        // case-insensitively, and every other title, including the empty default, gets the
        // network-talk message.
        if (title.equalsIgnoreCase("Chatting")) {
            mTxtNoData.setText(LangUtil.getStringFromRes(this, R.string.nodata_booth_talk));
        } else if (title.equalsIgnoreCase("Session Talk")) {
            mTxtNoData.setText(LangUtil.getStringFromRes(this, R.string.nodata_session_talk));
        } else {
            mTxtNoData.setText(LangUtil.getStringFromRes(this, R.string.nodata_network_talk));
        }

        // For levels above 20 the my-posts button is hidden but left selected. Every later list
        // call passes isSelected(), so these users only ever see their own posts.
        if (userLevel > 20) {
            TopText.setText("##Only administrator can see your posting.##");
            TopText.setVisibility(View.VISIBLE);
            mBtnMyView.setVisibility(View.GONE);
            mBtnMyView.setSelected(true);
        } else {
            TopText.setVisibility(View.GONE);
            mBtnMyView.setVisibility(View.VISIBLE);
            mBtnMyView.setSelected(false);
        }

        int[] scr = ImageUtil.getDisplaySize(this);
        // 0.5625 is 9/16, giving a 16:9 box based on the first value from getDisplaySize; for 1080
        // that is 607.5, truncated to 607 by the int cast.
        mImgContentHeight = (int) (scr[0] * 0.5625);

        mList.setViewMaker(R.layout.row_talk, this);
        // The initial list request uses the selection state set just above, so the level check
        // must run before it.
        callApi_getDocumentList(mBtnMyView.isSelected());
        callApi_getModuleInfo();
    }

    @Override
    protected void configureListener() {
        mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBtnWrite.setOnClickListener(new View.OnClickListener() { // 게시글 쓰기
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), AtvTalkWrite.class);
                intent.putExtra("EXTRAS_EVENT_ID", mEventID);
                intent.putExtra("EXTRAS_MODULE_ID", mModuleID);
                intent.putExtra("EXTRAS_COMPONENT_ID", mComponentId);
                intent.putExtra("EXTRAS_COMPONENT_TYPE", mComponentType);
                startActivityForResult(intent, 1004);
            }
        });

        mBtnMyView.setOnClickListener(new View.OnClickListener() { // 모든 게시글 보기 , 내 게시글 보기
            @Override
            public void onClick(View v) {
                // b is the state before the click; the new state is !b, and that is what the
                // reload below filters by.
                boolean b = v.isSelected();
                v.setSelected(!b);

                mList.removeAll();
                // When the button is switching to all posts, the label is set to the my-write
                // string; otherwise it shows the whole-write string.
                if(b){
                    ((TextView)v.findViewById(R.id.txtMyread)).setText(LangUtil.getStringFromRes(getContext(), R.string.my_write));
                }else{
                    ((TextView)v.findViewById(R.id.txtMyread)).setText(LangUtil.getStringFromRes(getContext(), R.string.whole_write));
                }

                callApi_getDocumentList(!b);
            }
        });

        mBtnTopRightImg3.setOnClickListener(new View.OnClickListener() { // 새로고침
            @Override
            public void onClick(View v) {
                // Refresh keeps whichever filter the toggle currently shows.
                callApi_getDocumentList(mBtnMyView.isSelected());
            }
        });

    }

    @Override
    public View makeView(GListView.GListAdapter adapter, int position, View row, ViewGroup parent) {
        // json is final because the edit, delete and row click listeners capture it and use it
        // when tapped.
        final JSONObject json = adapter.getItem(position);
        JSONObject user = JSONUtil.getJSONObject(json, "user");
        JSONArray comments = JSONUtil.getJSONArray(json, "comments");


        GImageView imgProfile = (GImageView)row.findViewById(R.id.imgProfile);
        TextView txtName = (TextView) row.findViewById(R.id.txtName);
        ImageButton btnEdit = (ImageButton) row.findViewById(R.id.btnEdit);
        ImageButton btnDelete = (ImageButton) row.findViewById(R.id.btnDelete);
        TextView txtContent = (TextView) row.findViewById(R.id.txtContent);

        View baseImgContent = row.findViewById(R.id.baseImgContent);
        GImageView imgContent = (GImageView) row.findViewById(R.id.imgContent);
        TextView txtImgCount = (TextView) row.findViewById(R.id.txtImgCount);

        TextView txtViewCount = (TextView) row.findViewById(R.id.txtViewCount);
        TextView txtReplyCount = (TextView) row.findViewById(R.id.txtReplyCount);
        TextView txtDate = (TextView) row.findViewById(R.id.txtDate);

        txtName.setText(JSONUtil.getString(user, "name", ""));

        txtContent.setText(JSONUtil.getString(json, "contents", ""));

        // The reply count is the length of the row's comments array, not a server field.
        txtReplyCount.setText(String.format(LangUtil.getStringFromRes(getContext(), R.string.reply_count), FormatUtil.toPriceFormat(comments.length())));

        txtDate.setText(FormatUtil.convertTodayDisplyDate(JSONUtil.getString(json, "created_at", "")));


        txtViewCount.setText(String.format(LangUtil.getStringFromRes(getContext(), R.string.view_count), FormatUtil.toPriceFormat(JSONUtil.getInteger(json, "view", 0))));

        // Edit and delete appear only when the post's user id equals the signed-in id. The buttons
        // are hidden otherwise so a recycled row does not keep them.
        if (mMyUserId == JSONUtil.getInteger(user, "id", -1)) {
            btnEdit.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.VISIBLE);

            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Editing sends the whole post as a JSON string but not the component extras
                    // that a new write sends.
                    Intent intent = new Intent(v.getContext(), AtvTalkWrite.class);
                    intent.putExtra("EXTRAS_EVENT_ID", mEventID);
                    intent.putExtra("EXTRAS_MODULE_ID", mModuleID);
                    intent.putExtra("EXTRAS_JSON_STRING", json.toString());
                    startActivityForResult(intent, 1004);
                }
            });

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Alert alert = new Alert();
                    alert.setOnCloseListener(new Alert.OnCloseListener() {
                        @Override
                        public void onClose(DialogInterface dialog, int which) {

                            // Only which == 1 runs the delete; any other close value leaves the
                            // post alone.
                            if (1 == which) { // 삭제 실행
                                String id = JSONUtil.getString(json, "id", "");
                                callApi_deleteDocumentList(id);
                            }
                        }
                    });
                    alert.showAlert(v.getContext(), LangUtil.getStringFromRes(getContext(), R.string.write_delete), true, new String[]{LangUtil.getStringFromRes(getContext(), R.string.delete),LangUtil.getStringFromRes(getContext(), R.string.cancel)});

                }
            });
        } else {
            btnEdit.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);
        }

        String url = JSONUtil.getString(user, "photo_1_thumb", "", false);
        if (!FormatUtil.isNullorEmpty(url)) {
            setImageView(imgProfile, url);
        } else {
            // Clearing callback and tag keeps an earlier load for a recycled row from replacing
            // the placeholder, and makes setImageView reload next time.
            imgProfile.setCallback(null);
            imgProfile.setTag(null);
            imgProfile.setImageResource(R.drawable.img_detail_no);
        }

        // Every row's content image gets the same 16:9 height, whether or not a photo is shown.
        imgContent.getLayoutParams().height = mImgContentHeight;

        String thumb = JSONUtil.getString(json, "photo_1_thumb", "", false);
        if (!FormatUtil.isNullorEmpty(thumb)) {

            baseImgContent.setVisibility(View.VISIBLE);

            setImageView(imgContent, thumb);

            // 첫 사진은 이미 보이므로 나머지 사진 수만 센다
            int cnt = -1;
            // Counts non-empty photo_1 to photo_5 fields starting from -1. For example, photos 1,
            // 2 and 3 present gives 2, shown as "+2"; a single photo gives 0 and hides the label.
            for (int loop = 1; loop <= 5; loop++) {
                String image = JSONUtil.getString(json, "photo_" + loop, "", false);
                if (!FormatUtil.isNullorEmpty(image)) {
                    cnt = cnt + 1;
                }
            }

            if (cnt > 0) {
                txtImgCount.setVisibility(View.VISIBLE);
                txtImgCount.setText("+" + cnt);
            } else {
                txtImgCount.setVisibility(View.GONE);
            }
        } else {
            imgContent.setCallback(null);
            imgContent.setTag(null);
            baseImgContent.setVisibility(View.GONE);
        }
        // Opens the detail screen with request code 2004. When it returns RESULT_OK,
        // onActivityResult reloads the list.
        row.setOnClickListener(new View.OnClickListener() { // 내용
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), AtvTalkDetail.class);
                intent.putExtra("EXTRAS_JSON_STRING", json.toString());
                intent.putExtra("EXTRAS_EVENT_ID", mEventID);
                intent.putExtra("EXTRAS_MODULE_ID", mModuleID);
                startActivityForResult(intent, 2004);
            }
        });

        return row;
    }

    private void setImageView(final GImageView img, String url) {

        // Drops any callback still attached from an earlier request on this view before deciding
        // what to load.
        img.setCallback(null);
        String filename = FileUtil.getFileName(url);
        if (FormatUtil.isNullorEmpty(url)) {
            img.setTag(null);
            img.setImageResource(R.drawable.img_list_event_no);
        } else if (!filename.equals((String) img.getTag())) {
            img.setTag(null);
            img.setImageResource(R.drawable.img_list_event_no);
            img.setCallback(new GImageView.Callback() {
                @Override
                public void callback(int result, Object tag, Bitmap bitmap) {
                    img.setCallback(null);
                    if (bitmap != null) {
                        img.setImageBitmap(bitmap);
                        // The tag is set only after a bitmap arrives, so a failed load leaves the
                        // placeholder with a null tag and the next bind retries.
                        img.setTag((String) tag);
                    }
                }
            });
            // The relative url is joined onto the API host, and the file name is used as the cache
            // key.
            img.setImageURLCache("https://talk-api.example" + url, filename);
        }
    }

    private void callApi_getDocumentList(final boolean isMy) {

        // Fetches every document of the module; the success handler below does the component and
        // owner filtering on the client.
        GPClient client = new GPClient(this, 200);
        client.setUri("https://talk-api.example/api/v1" + "/document");
        client.addParameter("_method", "GET");
        client.addParameter("module_id", mModuleID);
        client.addProgress();
        client.setDecoder(new GJSONDecoder(2));

        // 401 shows a fixed toast, 400 and 500 are only logged, and any other status shows the
        // generic system alert.
        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean bean) {

                LogUtil.d("failedExecute bean : " + bean.toString());
                LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());

                if ((bean.getHttpStatus()) == 401) {
                    Alert.toastLong(getContext(), "등록된 모듈이  없습니다.");
                } else if ((bean.getHttpStatus()) == 400) {
                    LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
                } else if ((bean.getHttpStatus()) == 500) {
                    LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
                } else {
                    Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
                }

            }
        });

        client.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean bean) {
                // Clears the list before building the new rows; addSortList clears it again before
                // adding them.
                mList.removeAll();

                mTalkArray = (JSONArray) bean.get("entity");

                JSONArray array = new JSONArray();

                // A positive component id keeps only rows whose component_id matches it. Rows
                // without one get -1, which never matches.
                if (mComponentId > 0) { // component별로 보기
                    if (isMy) { // 내 글만 보기
                        if (mTalkArray != null) {
                            for (int i = 0; i < mTalkArray.length(); i++) {
                                JSONObject item = JSONUtil.getJSONObject(mTalkArray, i);
                                int user_id = JSONUtil.getInteger(item, "user_id", -1);
                                // Own-post filtering compares user_id (default -1) with mMyUserId
                                // (default -100), so rows with no user id are never kept.
                                if (JSONUtil.getInteger(item, "component_id", -1) == mComponentId && mMyUserId == user_id) {
                                    array.put(item);
                                }
                            }
                        }
                    } else { // 모든글 보기
                        if (mTalkArray != null) {
                            for (int i = 0; i < mTalkArray.length(); i++) {
                                JSONObject item = JSONUtil.getJSONObject(mTalkArray, i);
                                if (JSONUtil.getInteger(item, "component_id", -1) == mComponentId) {
                                    array.put(item);
                                }
                            }
                        }
                    }
                } else {
                    if (isMy) { // 내 글만 보기
                        if (mTalkArray != null) {
                            for (int i = 0; i < mTalkArray.length(); i++) {
                                JSONObject item = JSONUtil.getJSONObject(mTalkArray, i);
                                int user_id = JSONUtil.getInteger(item, "user_id", -1);
                                if (mMyUserId == user_id) {
                                    array.put(item);
                                }
                            }
                        }
                    } else { // 모든글 보기
                        // With no component and no owner filter, the response array is used as it
                        // is, with no copy.
                        array = mTalkArray;
                    }
                }

                // Sorting, filling the list and switching the empty view all happen in
                // addSortList.
                addSortList(array);


                return null;
            }
        });
        // Sent with cancelAndExecute, like the delete request.
        GExecutor.getInstance().cancelAndExecute(client);
    }

    private void callApi_deleteDocumentList(String id) {

        GPClient client = new GPClient(this, 200);
        client.setUri("https://talk-api.example/api/v1" + "/document/" + id);
        client.addParameter("_method", "DELETE");
        client.addProgress();
        // Success does not read the response body. It only triggers a reload.
        client.setDecoder(new GJSONDecoder(1));

        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean bean) {

                LogUtil.d("failedExecute bean : " + bean.toString());
                LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());

                if ((bean.getHttpStatus()) == 401) {
                    Alert.toastLong(getContext(), "등록된 모듈이  없습니다.");
                } else if ((bean.getHttpStatus()) == 400) {
                    LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
                } else if ((bean.getHttpStatus()) == 500) {
                    LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
                } else {
                    Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
                }


            }
        });

        client.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean bean) {
                // Reloads with the current toggle state so the deleted post leaves the list under
                // the same filter.
                callApi_getDocumentList(mBtnMyView.isSelected());
                return null;
            }
        });
        GExecutor.getInstance().cancelAndExecute(client);
    }


    private void callApi_getModuleInfo() {
        // Sent with plain execute and with no progress indicator, unlike the document requests.
        GPClient client = new GPClient(this);

        client.setUri("https://talk-api.example/api/v1" + String.format("/module/%s", mModuleID));
        client.addParameter("_method", "GET");
        client.setDecoder(new GJSONDecoder(1));

        // Failures here are ignored, so the bottom bar stays as the layout defines it.
        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean bean) {

            }
        });

        client.addHandler(new GResultHandler() {
            @Override
            public GBean result(GBean bean, Object entity, int status, String reason, JSONObject json) {


                // Reads entity.module.properties.authority as a string.
                JSONObject entitys = JSONUtil.getJSONObject((JSONObject) bean.get("entity"), "module");

                JSONObject propertise = JSONUtil.getJSONObject(entitys, "properties");

                String authority = JSONUtil.getString(propertise, "authority");


                // Authority "1" hides the write/my-posts bar for users above level 20, and "0"
                // always shows it. Any other value leaves its visibility unchanged.
                if (authority.equals("1")) {
                    if (user_level > 20) {
                        mBaseBottom.setVisibility(View.GONE);
                    } else {
                        mBaseBottom.setVisibility(View.VISIBLE);
                    }
                } else if (authority.equals("0")) {
                    mBaseBottom.setVisibility(View.VISIBLE);
                }

                return null;
            }
        });
        GExecutor.getInstance().execute(client);
    }

    /**
     * Shows either the list or the no-data panel, never both.
     */
    private void setNodata(boolean isNo) {

        if (isNo) {
            mList.setVisibility(View.GONE);
            mBaseNodata.setVisibility(View.VISIBLE);
        } else {
            mList.setVisibility(View.VISIBLE);
            mBaseNodata.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the JSON array into a List so Collections.sort can order it, then replaces the list
     * contents.
     */
    private void addSortList(JSONArray items) {

        ArrayList<JSONObject> array = new ArrayList<JSONObject>();
        for (int i = 0; i < items.length(); i++) {
            array.add(JSONUtil.getJSONObject(items, i));
        }

        Collections.sort(array, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject lhs, JSONObject rhs) {

                // Arguments are swapped so the comparison runs in descending order. Equal-format
                // created_at strings put the latest post first, and posts without created_at get
                // "" and sort last.
                String v1 = JSONUtil.getString(rhs, "created_at", "");
                String v2 = JSONUtil.getString(lhs, "created_at", "");

                return v1.compareTo(v2);
            }
        });

        mList.removeAll();
        mList.addItems(array);

        // The empty panel appears only when the list ends up with zero rows after filtering.
        setNodata((mList.getCountAll() > 0 ? false : true));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only resultCode is checked, so a RESULT_OK from either the write/edit screen (1004) or
        // the detail screen (2004) reloads the list. Other results do nothing.
        switch (resultCode) {
            case RESULT_OK:
                callApi_getDocumentList(mBtnMyView.isSelected());
                break;
        }

    }

}
