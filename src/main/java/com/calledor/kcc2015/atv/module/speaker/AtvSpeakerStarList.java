/*
 * Shows a searchable list of speakers with bookmark stars, fed either by a speaker array passed in
 * the intent (schedule mode) or by a speaker API request for a module (speaker mode). getBundle
 * reads the mode and IDs, findView and init wire the search bar and list, and makeView binds each
 * row. mJSONArray holds the full unfiltered list, shared by the search button, which narrows the
 * list by keyword, and the text watcher, which restores the full list sorted by id once the box is
 * emptied. Starring or unstarring a speaker calls the server, then reloads the whole list so every
 * star icon reflects the new state.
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

public class AtvSpeakerStarList extends AtvBase implements GListView.IMakeView {

    private GListView mList = null;
    public static int TYPE_SPEAKER = 100;
    public static int TYPE_SCHEDULE = 200;
    /**
     * Holds TYPE_SPEAKER or TYPE_SCHEDULE once getBundle has read the intent; init and the row
     * click both branch on it, and it is forwarded to AtvSpeakerInfo.
     */
    private int mType = -1;
    private int mEventID = 0;
    private int mModuleID = 0;
    private JSONObject mJsonEvent = null;
    private JSONObject mJsonModule = null;
    private JSONArray mSpeakerArray = null;
    private LinearLayout mBaseNodata = null;
    private TextView mTxtNoData = null;

    private LinearLayout mTab1 = null;
    private ImageView mImgSearch = null;
    private EditText mEdtSearch = null;
    private Button mBtnSearch = null;

    protected ImageButton mBtnTopRightImg3 = null;

    /**
     * Full, unfiltered speaker array that search works from; in schedule mode it is the intent
     * array, in speaker mode it is set only when the speaker request succeeds.
     */
    private JSONArray mJSONArray = null;

    @Override
    protected boolean getBundle() {
        // A missing EXTRAS_TYPE defaults to -1, which fails this check, so the method returns true
        // only for the two known types with valid extras.
        mType = getIntent().getIntExtra("EXTRAS_TYPE", -1);
        if (mType < 0) return false;

        if (mType == TYPE_SPEAKER) {
            String jsonString = getIntent().getStringExtra("EXTRAS_JSON_STRING");
            mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
            mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);

            LogUtil.d("mEventID : " + mEventID);
            LogUtil.d("mModuleID : " + mModuleID);
            // Speaker mode needs a non-empty module JSON string and event and module IDs of at
            // least 1; any other input makes this method return false.
            if (FormatUtil.isNullorEmpty(jsonString)) return false;
            if (mEventID < 1 || mModuleID < 1) {
                return false;
            }
            mJsonEvent = SPUtil.getInstance().getSelectedEventInfo(getContext());

            // The module object supplies the title (its "name") and is reused for the module name
            // sent with a row click.
            mJsonModule = JSONUtil.createObject(jsonString);
            mSpeakerArray = JSONUtil.getJSONArray(mJsonModule, "speakers");

            return true;


        } else if (mType == TYPE_SCHEDULE) {
            // Schedule mode takes the speakers themselves as a JSON array from the same extra key
            // and does no ID validation, so zero IDs are accepted here.
            mSpeakerArray = JSONUtil.createArray(getIntent().getStringExtra("EXTRAS_JSON_STRING"));
            mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
            mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);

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

        // The search bar layout is inflated and added to the top area before the lookups below,
        // since edtSearch and btnSearch are found inside it.
        View search = InflateUtil.inflate(getContext(), R.layout.item_search, null);
        mBaseTop.addView(search);

        mList = (GListView) findViewById(R.id.list);

        mBaseNodata = (LinearLayout) findViewById(R.id.baseNodata);
        mTxtNoData = (TextView) findViewById(R.id.txtNoData);

        mTab1 = (LinearLayout) findViewById(R.id.tab1);
        mImgSearch = (ImageView) findViewById(R.id.imgSearch);
        mEdtSearch = (EditText) findViewById(R.id.edtSearch);
        mBtnSearch = (Button) findViewById(R.id.btnSearch);

        mBtnTopRightImg3 = (ImageButton)findViewById(R.id.btnTopRightImg3);
    }

    @Override
    protected void init() {

        findViewById(R.id.baseList).setBackgroundColor(Color.WHITE);

        mEdtSearch.setHint(LangUtil.getStringFromRes(this,R.string.search));

        mBtnSearch.setText(LangUtil.getStringFromRes(this,R.string.search));
        // 검색어를 모두 지우면 전체 목록을 다시 보여준다
        mEdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Only an empty box triggers a rebuild; typing never filters live, filtering
                // happens through the search button.
                if (mEdtSearch.getText().toString().length() == 0) {
                    mList.removeAll();

                    List<JSONObject> list = new ArrayList<JSONObject>();
                    for (int i = 0; i < mJSONArray.length(); i++) {
                        list.add(JSONUtil.getJSONObject(mJSONArray, i));
                    }

                    // Sorts ascending by "id", a missing id counting as 0; for ids 7 and 3 the
                    // difference is 4, so the speaker with id 3 comes first.
                    Collections.sort(list, new Comparator<JSONObject>() {
                        @Override
                        public int compare(JSONObject lhs, JSONObject rhs) {
                            return JSONUtil.getInteger(lhs, "id", 0) - JSONUtil.getInteger(rhs, "id", 0);
                        }
                    });
                    mList.addItems(list);
                }
            }
        });

        mTxtTopTitle.setVisibility(View.VISIBLE);

        mBtnTopLeftImg.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);

        mBtnTopRightImg3.setBackgroundResource(R.drawable.fav_paper);

        mTxtTopTitle.setText(JSONUtil.getString(mJsonModule, "name"));

        // Schedule mode has no module JSON, so the title from the module name is replaced with the
        // localized speaker label.
        if (mType == TYPE_SCHEDULE) {

            mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(),R.string.speaker));
        }


        mList.setViewMaker(R.layout.row_speaker, this);

        // Schedule mode shows the intent array as given, without the id sort, and decides the
        // empty panel at once.
        if (mType == TYPE_SCHEDULE) {
            mJSONArray = mSpeakerArray;
            mList.addItems(mSpeakerArray);

            setNodata(mList.getCountAll() == 0);

        } else if (mType == TYPE_SPEAKER) {
            // Speaker mode fills the list asynchronously; the empty panel is decided in the
            // response handler instead.
            callApi_getSpeakerInfo();

            // module info
            callApi_getModuleInfo();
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

        mBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Matching is a case-insensitive substring test, so "kim" matches a name "Kim
                // Lee"; an empty keyword only shows an alert.
                String mKeyword = mEdtSearch.getText().toString();
                if (FormatUtil.isNullorEmpty(mKeyword)) {
                    new Alert().showAlert(getContext(), LangUtil.getStringFromRes(getContext(),R.string.search_input));
                } else {
                    JSONObject mJsonObject = null;
                    JSONArray mFilteredArray = new JSONArray();
                    for (int i = 0; i < mJSONArray.length(); i++) {
                        mJsonObject = JSONUtil.getJSONObject(mJSONArray, i);
                        String title = JSONUtil.getString(mJsonObject, "name");
                        String position = JSONUtil.getString(mJsonObject, "position");
                        String institution = JSONUtil.getString(mJsonObject, "institution");
                        String desc = JSONUtil.getString(mJsonObject, "desc");

                        // The else-if chain stops at the first field that matches, so each speaker
                        // is added to the filtered array at most once even when several fields
                        // contain the keyword.
                        if (title.toLowerCase().contains(mKeyword.toLowerCase())) {
                            mFilteredArray.put(mJsonObject);

                        } else if (position.toLowerCase().contains(mKeyword.toLowerCase())) {
                            mFilteredArray.put(mJsonObject);

                        } else if (institution.toLowerCase().contains(mKeyword.toLowerCase())) {
                            mFilteredArray.put(mJsonObject);

                        } else if (desc.toLowerCase().contains(mKeyword.toLowerCase())) {
                            mFilteredArray.put(mJsonObject);
                        }
                    }// end of for

                    // With no match the current list stays as it was and only a toast is shown;
                    // matches replace the list in server order, not sorted by id.
                    if (mFilteredArray == null || mFilteredArray.length() < 1) {
                        Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_no_data));
                    } else {
                        mList.removeAll();

                        mList.addItems(mFilteredArray);
                        mList.setNoDataVisibility(false);
                    }
                }

            }
        });

    }

    @Override
    public View makeView(final GListView.GListAdapter adapter, int position, View convertView, ViewGroup parent) {

        // findViewById is called on convertView directly, so this method relies on it being a
        // non-null view inflated from row_speaker.
        final JSONObject json = adapter.getItem(position);

        GImageView imgProfile = (GImageView) convertView.findViewById(R.id.imgProfile);
        TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
        TextView txtCompany = (TextView) convertView.findViewById(R.id.txtCompany);
        TextView txtPosition = (TextView) convertView.findViewById(R.id.txtPosition);

        LinearLayout baseRow = (LinearLayout) convertView.findViewById(R.id.baseRow);
        ImageButton btnStarred = (ImageButton) convertView.findViewById(R.id.btnStarred);

        // 스피커 자료 다운로드.

        LinearLayout llSpeakerDataDownload = (LinearLayout) convertView.findViewById(R.id.llSpeakerDataDownload);
        TextView tvSpeakerDataDownload = (TextView) convertView.findViewById(R.id.tvSpeakerDataDownload);

        // The bookmark flag is captured at bind time; the click below uses it to choose mark or
        // unmark, and the reload after either call rebinds rows with the new flag.
        final boolean mIsStarred = JSONUtil.getBoolean(json, "bookmark");
        if (mIsStarred) {
            btnStarred.setBackgroundResource(R.drawable.fav_star_select);
        } else {
            btnStarred.setBackgroundResource(R.drawable.fav_star_deselect);
        }

        // The star is hidden on the row whose speaker id equals the stored user number, so users
        // cannot bookmark themselves.
        final int id = JSONUtil.getInteger(json, "id");
        if (id == SPUtil.getInstance().getUserNumber(getContext())) {
            btnStarred.setVisibility(View.GONE);
        } else {
            btnStarred.setVisibility(View.VISIBLE);
        }

        btnStarred.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsStarred) {
                    callApi_UnStarredSpeaker(id);
                } else {
                    callApi_StarredSpeaker(id);
                }
            }
        });


        txtName.setText(JSONUtil.getString(json, "name", ""));
        txtCompany.setText(JSONUtil.getString(json, "institution", ""));
        txtPosition.setText(JSONUtil.getString(json, "position", ""));

        // Prefers the thumbnail photo and falls back to the full photo; if both are empty
        // setImageView shows the placeholder.
        String url = JSONUtil.getString(json, "photo_1_thumb", "");
        if (FormatUtil.isNullorEmpty(url)) {
            url = JSONUtil.getString(json, "photo_1", "");
        }
        setImageView(imgProfile, url);


        try {
            // Only the first entry of "links" is used; any exception while reading it hides the
            // download area instead of failing the row.
            JSONArray mLinksArray = JSONUtil.getJSONArray(json,"links");
            if (mLinksArray.length()>0&&mLinksArray!=null){
                JSONObject mLinkObject = JSONUtil.getJSONObject(mLinksArray, 0);
                final String linkUrl = JSONUtil.getString(mLinkObject, "href");
                JSONUtil.getString(mLinkObject, "name");

                tvSpeakerDataDownload.setText(LangUtil.getStringFromRes(getContext(), R.string.material));
                llSpeakerDataDownload.setVisibility(View.VISIBLE);

                final String url2 = (!linkUrl.startsWith("http://") && !linkUrl.startsWith("https://")) ? "http://" + linkUrl : linkUrl;

                llSpeakerDataDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!"".equals(url2)) {

                            // The target is chosen by the link's ending: office documents go to
                            // AtvWebView, PDFs to AtvNormalWebView, jpg or png to AtvShowPhoto as
                            // a one-item list, anything else to the system viewer; the tests are
                            // case sensitive except for PDF, so "a.PNG" reaches the system viewer.
                            if (url2.endsWith("hwp") || url2.endsWith("doc") || url2.endsWith("docx") || url2.endsWith("xlsx") || url2.endsWith("pptx") || url2.endsWith("ppt")){    //파일일경우
                                Intent iw = new Intent(getContext(),AtvWebView.class);
                                iw.putExtra("link_url",url2);
                                startActivity(iw);
                            }else if(url2.endsWith("PDF") || url2.endsWith("pdf") ){
                                Intent iw = new Intent(getContext(), AtvNormalWebView.class);
                                iw.putExtra("link_url",url2);
                                startActivity(iw);
                            }else if(url2.endsWith("jpg") || url2.endsWith("png")) {
                                ArrayList<String> mArrayList = new ArrayList<String>();
                                if (!FormatUtil.isNullorEmpty(url2)) {
                                    mArrayList.add(url2);
                                }
                                if (mArrayList.size() > 0) {
                                    Intent intent = new Intent(v.getContext(), AtvShowPhoto.class);
                                    intent.putExtra("EXTRAS_DATA", mArrayList);
                                    startActivity(intent);
                                }
                            }else{
                                // ACTION_VIEW can throw when no app handles the URI, so the error
                                // is caught and logged rather than crashing.
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url2));
                                    startActivity(intent);
                                } catch (Exception e) {
                                    Log.e("ACTION_VIEW 에러",e.toString());
                                }
                            }
                        }
                    }
                });
            }else{
                llSpeakerDataDownload.setVisibility(View.GONE);
            }
        }catch (Exception e){
            Log.e("link data없음",e.toString());
            llSpeakerDataDownload.setVisibility(View.GONE);
        }

        baseRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LogUtil.d("EXTRAS_JSON_STRING : " + json.toString());
                LogUtil.d("EXTRAS_MODULE_ID : " + mModuleID);
                LogUtil.d("EXTRAS_EVENT_ID : " + mEventID);
                Intent intent = new Intent(v.getContext(), AtvSpeakerInfo.class);
                // Passes the row JSON, module and event IDs, mode and module name so the detail
                // screen can rebuild its context without another lookup.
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
     * The view's tag holds the file name of the image currently shown, so a recycled row bound to
     * the same image is left untouched and does not flicker back to the placeholder.
     */
    private void setImageView(final GImageView imageView, String url) {

        LogUtil.d("setImageView, url : " + url);
        // Any callback left from an earlier binding of this recycled view is detached first, so a
        // late result cannot draw an old image here.
        imageView.setCallback(null);
        if (FormatUtil.isNullorEmpty(url)) {
            imageView.setTag(null);
            imageView.setImageResource(R.drawable.img_detail_no);
        } else {
            String filename = FileUtil.getFileName(url);
            if (filename.equals((String) imageView.getTag())) {
                //같은이미지 이므로 처리 하지 않는다.
            } else {
                imageView.setTag(null);
                imageView.setImageResource(R.drawable.img_detail_no);

                // The callback detaches itself on its first result; on success it records the
                // returned item as the tag, on failure it keeps the placeholder and leaves the tag
                // null so the next bind retries.
                imageView.setCallback(new GImageView.Callback() {
                    @Override
                    public void callback(int result, Object item, Bitmap image) {
                        imageView.setCallback(null);
                        if (image != null) {
                            imageView.setImageBitmap(image);
                            imageView.setTag(item);
                        } else {
                            imageView.setImageResource(R.drawable.img_detail_no);
                        }

                    }
                });
                // The relative photo path is joined onto the API host and the file name serves as
                // the cache key.
                imageView.setImageURLCache("https://eventapp.example" + url, filename);
            }
        }
    }

    private void callApi_getModuleInfo() {

        GPClient client = new GPClient(this);
        // The module ID is formatted into the path, for example module 12 gives /api/v1/module/12.
        client.setUri("https://eventapp.example" + String.format("/api/v1/module/%s", Integer.valueOf(mModuleID)));
        client.addParameter("_method", "GET");
        client.setDecoder(new GJSONDecoder(1));

        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean bean) {
            }
        });

        client.addHandler(new GResultHandler() {
            @Override
            public GBean result(GBean bean, Object entity, int status, String reason, JSONObject json) {
                return null;
            }
        });
        GExecutor.getInstance().execute(client);
    }

    private void callApi_getSpeakerInfo() {
        // Clearing first means a reload triggered by a star change rebuilds the list from scratch
        // instead of appending duplicates.
        mList.removeAll();

        GPClient client = new GPClient(this, 200);
        client.setUri("https://eventapp.example/api/v1/speaker");
        client.addParameter("_method", "GET");
        client.addParameter("module_id", mModuleID);

        client.addProgress();
        client.setDecoder(new GJSONDecoder(2));

        // Any failure ends the screen after the status-specific message, so the user returns to
        // the previous screen instead of seeing a stale list.
        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean bean) {
                LogUtil.d("failedExecute bean : " + bean.toString());
                LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
                int httpStatus = bean.getHttpStatus();
                if (httpStatus == 401) {
                    Alert.toastLong(getContext(), "등록된 모듈이  없습니다.");
                } else if (httpStatus == 400) {
                    LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
                } else if (httpStatus == 500) {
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

                // The decoded entity is expected to be a JSON array of speakers; it becomes the
                // full list used by search.
                mJSONArray = (JSONArray) bean.get("entity");
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (int i = 0; i < mJSONArray.length(); i++) {
                    list.add(JSONUtil.getJSONObject(mJSONArray, i));
                }

                // id 순으로 정렬
                Collections.sort(list, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject lhs, JSONObject rhs) {
                        return JSONUtil.getInteger(lhs, "id", 0) - JSONUtil.getInteger(rhs, "id", 0);
                    }
                });

                mList.addItems(list);

                // Counts what was added so an empty module shows the no-data panel instead of an
                // empty list.
                setNodata(mList.getCountAll() == 0);
                return null;
            }
        });

        GExecutor.getInstance().cancelAndExecute(client);
    }

    /**
     * Marks the speaker as bookmarked for the current user; on success the list is reloaded, and
     * failures are ignored so the star keeps its old state.
     */
    private void callApi_StarredSpeaker(int speaker_id) {

        GPClient client = new GPClient(this);
        client.setUri("https://eventapp.example" + String.format("/api/v1/user/%s/markSpeaker", Integer.valueOf(speaker_id)));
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
            public GBean result(GBean bean, Object entity, int status, String reason, JSONObject json) {
                // 목록 갱신
                callApi_getSpeakerInfo();
                return null;
            }
        });
        GExecutor.getInstance().cancelAndExecute(client);

    }

    /**
     * Mirror of callApi_StarredSpeaker using the unmark path; the same reload shows the star
     * deselected after success.
     */
    private void callApi_UnStarredSpeaker(int speaker_id) {

        GPClient client = new GPClient(this);
        client.setUri("https://eventapp.example" + String.format("/api/v1/user/%s/unmarkSpeaker", Integer.valueOf(speaker_id)));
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
            public GBean result(GBean bean, Object entity, int status, String reason, JSONObject json) {
                // 목록 갱신
                callApi_getSpeakerInfo();
                return null;
            }
        });
        GExecutor.getInstance().cancelAndExecute(client);
    }


    /**
     * Switches between the list and the no-data panel so exactly one of them is visible; the
     * message text is set only when showing the panel.
     */
    private void setNodata(boolean mIsNodata) {

        if (mIsNodata) {
            mTxtNoData.setText(LangUtil.getStringFromRes(getContext(),R.string.nodata_speak1));

            mList.setVisibility(View.GONE);
            mBaseNodata.setVisibility(View.VISIBLE);

        } else {
            mList.setVisibility(View.VISIBLE);
            mBaseNodata.setVisibility(View.GONE);
        }
    }


}
