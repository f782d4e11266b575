/*
 * Shows one speaker's detail screen: a speaker JSON plus event and module IDs come in through the
 * launching intent, the header is filled from that JSON, and then the full speaker record is
 * requested from the server. The success handler saves the speaker's schedules to the local
 * database, reads each one back, copies the server's bookmark value into it as is_my_schedule, and
 * builds schedule rows and link rows from the results. The check button on a schedule row
 * registers or unregisters it on the server, updates the database and that row's JSON, and
 * requests the speaker record again, which clears and rebuilds both lists. The URLs collected by
 * addLinks feed the top-right share button, and an OK result from the schedule detail screen also
 * triggers a reload.
 */
package com.calledor.kcc2015.atv.module.speaker;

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
import com.calledor.kcc2015.atv.module.notice.AtvNormalWebView;
import com.calledor.kcc2015.atv.module.schedule.AtvScheduleDetail;
import com.calledor.kcc2015.net.http.GFailedHandler;
import com.calledor.kcc2015.net.http.GJSONDecoder;
import com.calledor.kcc2015.net.http.GPClient;
import com.calledor.kcc2015.util.Alert;
import com.calledor.kcc2015.util.DBHelper;
import com.calledor.kcc2015.util.FileUtil;
import com.calledor.kcc2015.util.FormatUtil;
import com.calledor.kcc2015.util.ImageUtil;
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

public class AtvSpeakerInfo extends AtvBase{
    /**
     * Both type constants copy their values from AtvSpeaker, so the two screens use the same
     * numbers.
     */
    public static int TYPE_SPEAKER 	= AtvSpeaker.TYPE_SPEAKER;
    public static int TYPE_SCHEDULE	= AtvSpeaker.TYPE_SCHEDULE;

    /**
     * Holds one normalized URL per link, in the same order as the link rows. addLinks fills it and
     * the share button reads it.
     */
    private String[] array_link;

    private JSONObject mJsonSpeaker = null;					// 이전 액티비티에서 넘겨받은 스피커 정보 JSON

    private LinearLayout
            mHeader = null,
            mHeaderPaymentView = null;

    private GImageView
            mImgProfile = null;								// 스피커 프로필 사진

    private TextView
            mTxtInstitution = null,							// 연자 회사
            mTxtPosition = null,							// 연자 직위
            mTxtDesc = null,								// 연자 소개
            mTxtName = null;								// 연자 이름

    private LinearLayout
            mBaseEvents = null,								// 연자 이벤트 베이스 뷰
            mBaseLinks = null;								// 연자 링크 베이스 뷰

    private int mEventID = 0;								// 현재 이벤트 아이디
    private int mModuleID = 0;								// 현재 모듈 아이디

    /**
     * Created in init. The speaker request writes schedules through it, and registration changes
     * update each schedule's is_my_schedule flag through it.
     */
    private DBHelper         mDbHelper = null;

    private String           mModulename="";				//모듈 이름

    private int mType = -1;

    @Override
    protected boolean getBundle() {
        // 이전 액티비티에서 넘겨받은 스피커 정보 JSON을 사용한다
        mJsonSpeaker = JSONUtil.createObject(getIntent().getStringExtra("EXTRAS_JSON_STRING"));
        // Missing ID extras read as 0, so they fail the check below.
        mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
        mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);

        mType =  getIntent().getIntExtra("EXTRAS_TYPE", -1);

        // A missing or non-positive event or module ID makes the bundle invalid before anything
        // else is read.
        if(mEventID < 1 || mModuleID < 1) return false;
        mModulename			= getIntent().getStringExtra("EXTRAS_MODULE_IDname");


        LogUtil.d("mEventID : " + mEventID);
        LogUtil.d("mModuleID : " + mModuleID);
        // The bundle is valid only when the speaker JSON is non-null and has at least one key.
        return mJsonSpeaker != null && mJsonSpeaker.length() > 0;
    }

    @Override
    protected void setView() {
        setView(R.layout.atv_speaker_info);
    }

    @Override
    protected void findView() {
        mImgProfile = (GImageView) findViewById(R.id.imgProfile);
        mTxtName = (TextView) findViewById(R.id.txtName);
        mTxtInstitution = (TextView) findViewById(R.id.txtInstitution);
        mTxtPosition = (TextView) findViewById(R.id.txtPosition);
        mTxtDesc = (TextView) findViewById(R.id.txtDesc);

        mBaseEvents = (LinearLayout) findViewById(R.id.baseEvents);
        mBaseLinks = (LinearLayout) findViewById(R.id.baseLinks);
    }   // findView

    @Override
    protected void init() {

        mDbHelper = new DBHelper(this);

        // The top bar shows the speaker's name as its title and a back arrow on the left.
        mTxtTopTitle.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setVisibility(View.VISIBLE);

        mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);

        mTxtTopTitle.setText(JSONUtil.getString(mJsonSpeaker, "name"));


        // The thumbnail is preferred. If it is empty, the full-size photo_1 is tried, and if both
        // are empty the placeholder image is shown.
        String photoUrl = JSONUtil.getString(mJsonSpeaker, "photo_1_thumb", "");
        if (FormatUtil.isNullorEmpty(photoUrl)) {
            photoUrl = JSONUtil.getString(mJsonSpeaker, "photo_1", "");
        }

        LogUtil.d("photo_1_thumb : " + photoUrl);
        if (!FormatUtil.isNullorEmpty(photoUrl)) {
            setImageView(mImgProfile, photoUrl);
        } else {
            mImgProfile.setImageResource(R.drawable.img_detail_no);
        }


        mTxtName.setText(JSONUtil.getString(mJsonSpeaker, "name"));						// 이름
        mTxtInstitution.setText(JSONUtil.getString(mJsonSpeaker, "institution"));		// 회사
        mTxtPosition.setText(JSONUtil.getString(mJsonSpeaker, "position"));				// 직위
        mTxtDesc.setText(JSONUtil.getString(mJsonSpeaker, "desc"));						// 설명

        // The schedule label is set invisible here and again in addEvents, so it takes up layout
        // space but is never shown.
        findViewById(R.id.txtEvents).setVisibility(View.INVISIBLE);


        // 스피커 상세 정보를 요청한다
        callApi_getSpeakerInfo();

    }   // init

    /**
     * Loads a photo path relative to the server into the view. The view's tag holds the file name
     * of the bitmap it currently shows, so a repeat call for the same file does nothing.
     */
    private void setImageView (final GImageView imageView, String url) {

        LogUtil.d("setImageView, url : " + url);
        // Removes any callback left from an earlier load before deciding whether to start a new
        // one.
        imageView.setCallback(null);
        if (FormatUtil.isNullorEmpty(url)) {
            imageView.setTag(null);
            imageView.setImageResource(R.drawable.img_detail_no);
        } else {
            String fileName = FileUtil.getFileName(url);
            LogUtil.d("setImageView, fileName : " + fileName);

            Object tag = imageView.getTag();
            // The tag is set only after a successful load. A failed load therefore leaves it null,
            // and the next call for the same file tries again.
            if (!fileName.equals((String)tag)) {
                imageView.setTag(null);
                imageView.setImageResource(R.drawable.img_detail_no);
                // The callback removes itself first. On success it shows the bitmap and records
                // the tag it is given; on failure the placeholder stays.
                imageView.setCallback(new GImageView.Callback() {

                    @Override
                    public void callback(int result, Object tag, Bitmap loadedBitmap) {
                        imageView.setCallback(null);
                        if (loadedBitmap != null) {
                            imageView.setImageBitmap(loadedBitmap);
                            imageView.setTag(tag);
                        } else {
                            imageView.setImageResource(R.drawable.img_detail_no);
                        }
                    }
                });

                // The relative path gets the server base prefix, and the file name is passed as
                // the cache key.
                imageView.setImageURLCache("https://api.conference.example" + url, fileName);
            }
        }
    }

    @Override
    protected void configureListener() {
        mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow closes this screen.
                finish();
            }
        });

        //자료집 보내기
        mBtnTopRightTxt2.setOnClickListener(new View.OnClickListener() {
            // Builds one plain-text message: the app title in brackets and a fixed sentence, then
            // each link URL on its own line. addLinks fills array_link and is also the only place
            // that makes this button visible.
            @Override
            public void onClick(View v) {
                // 발표 자료 링크를 공유한다
                String sendMsg1="["+LangUtil.getStringFromRes(getContext(), R.string.app_title)+"]"+"에서 자료링크를 보냈습니다"+"\n";
                for(int i=0;i<array_link.length;i++){
                    sendMsg1+=array_link[i]+"\n";
                }

                Intent i = new Intent(Intent.ACTION_SEND);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);//작업 재설정 시 공유 화면을 정리함
                i.putExtra(Intent.EXTRA_TEXT, sendMsg1);
                i.setType("text/plain");
                // Opens the system share chooser, titled with the invite string, and does not pick
                // a target app.
                startActivity(Intent.createChooser(i, LangUtil.getStringFromRes(getContext(), R.string.invite)));

            }
        });
    }

    /**
     * 연자 스케줄을 추가한다
     * @param baseLayout
     * @param arrayEvents
     */
    private void addEvents(ViewGroup baseLayout, JSONArray arrayEvents) {

        // With at least one schedule, a row is built for each one and the schedule icon is shown.
        // Otherwise the else branch hides the whole section.
        if (arrayEvents != null && arrayEvents.length() > 0) {

            findViewById(R.id.txtEvents).setVisibility(View.INVISIBLE);
            findViewById(R.id.ic_sche).setVisibility(View.VISIBLE);
            // Every row uses the same layout params: full width, 57dp high, with a 5dp top margin.
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)ImageUtil.dipToPixel(getContext(), 57));
            params.topMargin = (int)ImageUtil.dipToPixel(getContext(), 5);

            for (int i = 0; i < arrayEvents.length(); i++) {
                final JSONObject json = JSONUtil.getJSONObject(arrayEvents, i);

                // Each row is inflated without a parent and added straight to the base layout.
                final View view = InflateUtil.inflate(AtvSpeakerInfo.this, R.layout.item_datainfo_events, null);
                baseLayout.addView(view, params);

                View baseRow = view.findViewById(R.id.baseRow);			// 영역
                final ImageButton scheduleCheck= ((ImageButton) view.findViewById(R.id.myScheCheck));
                TextView txtEvent = (TextView) view.findViewById(R.id.txtEvent);			// 일정 이름
                TextView txtDatePlace = (TextView) view.findViewById(R.id.txtDatePlace);	// 일정 날짜, 시간, 장소

                txtEvent.setText(JSONUtil.getString(json, "name", ""));

                // Changes the date from yyyy-MM-dd to yyyy.MM.dd. form, for example "2015-10-05"
                // becomes "2015.10.05.".
                final String date = FormatUtil.FormatDateConvertString(JSONUtil.getString(json, "date", ""), "yyyy-MM-dd", "yyyy.MM.dd.");
                final String begin_at = JSONUtil.getString(json, "begin_at", "");
                final String end_at = JSONUtil.getString(json, "end_at", "");
                final String location = JSONUtil.getString(json, "location", "");

                // The " ~ " separator is always there, so this string is never empty. Blank times
                // give just " ~ ".
                final String beginEnd_time = begin_at + " ~ " + end_at;

                // The bookmark flag only changes the log line here. The row's look comes from
                // is_my_schedule.
                if(JSONUtil.getBoolean(json,"bookmark",false)){
                    LogUtil.e("ic_schedule2_추가됨");
                }else{
                    LogUtil.e("ic_schedule2_추가안됨");
                }



                // 이미 등록된 스케쥴은 선택 상태로 표시
                baseRow.setSelected(JSONUtil.getInteger(json, "is_my_schedule", 0) == 1);


                // Adds ", " only between non-empty parts. For example "2015.10.05.", "09:00 ~
                // 10:00" and "Hall A" give "2015.10.05., 09:00 ~ 10:00, Hall A".
                StringBuilder sbDatePlace = new StringBuilder();

                if (!FormatUtil.isNullorEmpty(date)) {
                    sbDatePlace.append(date);
                }

                if (!FormatUtil.isNullorEmpty(beginEnd_time)) {
                    if (sbDatePlace.length() > 0) {
                        sbDatePlace.append(", ");
                    }
                    sbDatePlace.append(beginEnd_time);
                }

                if (!FormatUtil.isNullorEmpty(location)) {
                    if (sbDatePlace.length() > 0) {
                        sbDatePlace.append(", ");
                    }
                    sbDatePlace.append(location);
                }
                txtDatePlace.setText(sbDatePlace.toString());


                // A row is shown as selected only when is_my_schedule is 1. Any other value, or no
                // value, leaves it unselected.
                baseRow.setSelected(JSONUtil.getInteger(json, "is_my_schedule", 0) == 1);

                // A tap on the row opens the schedule detail screen with the same module and event
                // IDs, the row's schedule JSON and the module name. It starts for a result so that
                // onActivityResult can reload this screen.
                baseRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(v.getContext(), AtvScheduleDetail.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("EXTRAS_MODULE_ID", mModuleID);
                        i.putExtra("EXTRAS_EVENT_ID", mEventID);
                        i.putExtra("EXTRAS_JSON_STRING", json.toString());
                        i.putExtra("EXTRAS_MODULE_IDname",mModulename);

                        startActivityForResult(i, 4452);
                    }
                });

                // 스케줄 선택한 파트
                scheduleCheck.setOnClickListener(new View.OnClickListener() {
                    // Whether to register or unregister depends on the row JSON's current
                    // is_my_schedule. callApi_getScheduleRegister writes the new value back into
                    // this same object, so the next tap does the opposite.
                    @Override
                    public void onClick(View v) {
                        if(JSONUtil.getInteger(json, "is_my_schedule", 0) == 1){
                            callApi_getScheduleRegister(false,json);
                        }else{
                            callApi_getScheduleRegister(true,json);
                        }
                    }
                });
            }
        } else {
            // With no schedules, the schedule section and its icon are removed from the layout.
            mBaseEvents.setVisibility(View.GONE);
            findViewById(R.id.txtEvents).setVisibility(View.INVISIBLE);
            findViewById(R.id.ic_sche).setVisibility(View.GONE);
        }
    }

    /**
     * 연자의 링크를 추가한다
     * @param baseLayout
     * @param arrayLinks
     */
    private void addLinks(ViewGroup baseLayout, JSONArray arrayLinks) {

        //자료집 보내기 할 때 쓰임
        array_link = new String[arrayLinks.length()];


        if (arrayLinks != null && arrayLinks.length() > 0) {
            // All link rows go inside one item_add_base container, and that container is added to
            // the base layout. The same layout params are used for the container and for each row.
            View addBase = InflateUtil.inflate(this, R.layout.item_add_base,null);
            TextView tvBase = (TextView) addBase.findViewById(R.id.tvLinkBase);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            baseLayout.addView(addBase, params);



            for (int i = 0; i < arrayLinks.length(); i++) {
                JSONObject json = JSONUtil.getJSONObject(arrayLinks, i);

                final View view = InflateUtil.inflate(this, R.layout.item_add_link, null);
                ((LinearLayout)addBase).addView(view,params);

                final LinearLayout baseRow = (LinearLayout) view.findViewById(R.id.baseRow);			// 영역
                final TextView txtHomePageTitle = (TextView) view.findViewById(R.id.txtHomePageTitle);
                final TextView txtHomePage = (TextView) view.findViewById(R.id.txtHomePage);
                // Each row shows only the link name. The URL text view is filled but hidden.
                txtHomePage.setVisibility(View.GONE);

                txtHomePageTitle.setText(JSONUtil.getString(json, "name", ""));

                String url = JSONUtil.getString(json, "href", "");
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://" + url;
                }
                /**자료집 보내기 할 때 쓰임*/
                array_link[i]=url;

                txtHomePage.setText(url);
                final String url_val = url;

                baseRow.setOnClickListener(new View.OnClickListener() {

                    // A tap chooses the viewer by URL suffix, checked in this order. Office
                    // document suffixes open AtvWebView, pdf or PDF opens AtvNormalWebView, jpg or
                    // png opens AtvShowPhoto with a one-item list, and anything else goes to the
                    // system ACTION_VIEW. Suffix checks match case exactly, apart from the two PDF
                    // spellings.
                    public void onClick(View v) {
                        if(url_val!=null){
                            if(url_val.equals("")){
                            }else if(url_val.endsWith("hwp") || url_val.endsWith("doc") || url_val.endsWith("docx") || url_val.endsWith("xlsx") || url_val.endsWith("pptx") || url_val.endsWith("ppt")){
                                Intent i = new Intent(getContext(), AtvWebView.class);
                                i.putExtra("link_url", url_val);
                                startActivity(i);
                            }else if(url_val.endsWith("PDF") || url_val.endsWith("pdf")){
                                Intent i = new Intent(getContext(), AtvNormalWebView.class);
                                i.putExtra("link_url", url_val);
                                startActivity(i);
                            }else if(url_val.endsWith("jpg") || url_val.endsWith("png")){
                                ArrayList<String> array = new ArrayList<String>();
                                if(!FormatUtil.isNullorEmpty(url_val)){
                                    array.add(url_val);
                                }
                                if(array.size() > 0) {
                                    Intent i = new Intent(v.getContext(), AtvShowPhoto.class);
                                    i.putExtra("EXTRAS_DATA", array);
                                    startActivity(i);
                                }
                            }else{
                                // If no app can handle the URL, the system throws when starting
                                // the activity. The error is logged and the tap does nothing.
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_val));
                                    startActivity(intent);
                                } catch (Exception e) {
                                    Log.e("ACTION_VIEW 에러", e.toString());
                                }
                            }
                        }
                    }
                });


                //자료집 공유하기 버튼
                if(array_link.length>0){
                    // The share button is shown once there is at least one link. Each later pass
                    // through the loop sets the same state again.
                    mBtnTopRightTxt2.setVisibility(View.VISIBLE);
                    mBtnTopRightTxt2.setText(LangUtil.getStringFromRes(getContext(), R.string.downloadfile));
                }
            }
        } else {
            // With an empty link array, the links section is removed from the layout.
            mBaseLinks.setVisibility(View.GONE);
        }
    }

    /**
     * 스피커 정보를 요청한다.
     */
    private void callApi_getSpeakerInfo() {
        GPClient client = new GPClient(this, 200);
        // The speaker's id from the incoming JSON goes at the end of the path. It is an empty
        // string if the id is missing.
        client.setUri("https://api.conference.example/api/v1/speaker/"+JSONUtil.getString(mJsonSpeaker, "id", ""));
        client.addParameter("_method", "GET");
        client.addProgress();
        client.setDecoder(new GJSONDecoder(1));
        // On failure, 401 shows a toast, 400 and 500 are only logged, and any other status shows
        // the generic system alert. Every branch then closes the screen.
        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean bean) {
                LogUtil.d("failedExecute bean : " + bean.toString());
                LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
                if(bean.getHttpStatus() == 401) {
                    Alert.toastLong(getContext(), "등록된 모듈이  없습니다.");
                } else  if(bean.getHttpStatus() == 400) {
                    LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
                } else  if(bean.getHttpStatus() == 500) {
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
                // This request runs again after each registration change and after an OK result
                // from the detail screen, so both lists are rebuilt from scratch each time.
                try {
                    // 중복을 방지하여 레이아웃을 지운다
                    mBaseEvents.removeAllViews();
                    mBaseLinks.removeAllViews();
                }catch(Exception e){
                    Log.e("asd",e.toString());
                }
                // The decoded response body is read from the bean's entity entry as a JSON object.
                JSONObject json = (JSONObject) bean.get("entity");

                JSONArray arrayEvents = JSONUtil.getJSONArray(json, "schedules");
                JSONArray arrayLinks = JSONUtil.getJSONArray(json, "links");

                if(arrayEvents != null){
                    // The schedules are saved to the database first. Each one is then read back by
                    // its id (-1 if the id is missing), so the rows show the database record and
                    // not the raw server object.
                    mDbHelper.addSchedule(mEventID, arrayEvents, false);
                    JSONArray jsonArray_result= new JSONArray();
                    for (int i = 0, length = arrayEvents.length(); i<length; i++){
                        JSONObject schdule_json_result = mDbHelper.getSchdule_scheduleID(mEventID, JSONUtil.getInteger(JSONUtil.getJSONObject(arrayEvents, i), "id", -1));
                        try{
                            JSONObject json_Header= (JSONObject)arrayEvents.get(i);
                            // A schedule with no matching database record, or an element that is
                            // not a JSON object, is left out of the list and the exception is
                            // swallowed.
                            if(schdule_json_result!=null&&schdule_json_result.length()>0){
                                if(json_Header!=null){
                                    // is_my_schedule gets the bookmark value read as an integer.
                                    // The fallback is 1 when bookmark is true and 0 otherwise.
                                    if(JSONUtil.getBoolean(json_Header,"bookmark",false)) {
                                        schdule_json_result.put("is_my_schedule",JSONUtil.getInteger(json_Header,"bookmark",1));
                                    } else {
                                        schdule_json_result.put("is_my_schedule", JSONUtil.getInteger(json_Header, "bookmark", 0));
                                    }
                                    jsonArray_result.put(schdule_json_result);
                                }
                            }
                        }catch(Exception e){
                        }
                    }

                    // 스케쥴 정보를 추가한다
                    addEvents(mBaseEvents, jsonArray_result);
                } else{
                    mBaseEvents.setVisibility(View.GONE);
                }
                // When the response has no links array, no link rows are added. The cleared
                // container stays visible but empty.
                if(arrayLinks != null) {
                    // 스피커의 링크를 추가한다
                    addLinks(mBaseLinks, arrayLinks);
                }

                return null;
            }
        });
        GExecutor.getInstance().cancelAndExecute(client);
    }   // callApi_getSpeakerInfo

    /**
     * isAdd chooses the register or unregister path for the schedule's id, which is 0 when
     * missing. The row JSON passed in is updated in place so its check button can toggle.
     */
    private void callApi_getScheduleRegister(final boolean isAdd, final JSONObject json) {
        GPClient client = new GPClient(this, 200);
        if(isAdd){
            client.setUri("https://api.conference.example/api/v1/schedule/" +JSONUtil.getInteger(json, "id", 0)+"/register");
        }else {
            client.setUri("https://api.conference.example/api/v1/schedule/" + JSONUtil.getInteger(json, "id", 0) + "/unregister");
        }
        client.addParameter("_method", "GET");
        client.addProgress();
        client.setDecoder(new GJSONDecoder(3));
        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean bean) {
                LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
                // On failure, 401 shows a toast and any status other than 400 or 500 shows the
                // generic alert. 400 and 500 are both handled as if the requested change took
                // effect.
                if(bean.getHttpStatus() == 401) {
                    Alert.toastLong(getContext(), "등록된 모듈이  없습니다.");
                } else  if(bean.getHttpStatus() == 400) {
                    LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");

                    // On 400, the database flag and the row JSON are set to the requested state
                    // and a toast is shown. No reload happens, so the row's selected look stays as
                    // it was.
                    if(isAdd){
                        mDbHelper.updateSchedule_isMySchedule(JSONUtil.getInteger(json, "id", 0), 1);
                        JSONUtil.put(json, "is_my_schedule", 1);
                        Alert.toastShort(getContext(), LangUtil.getStringFromRes(AtvSpeakerInfo.this.getContext(), R.string.added));
                    }else{
                        mDbHelper.updateSchedule_isMySchedule(JSONUtil.getInteger(json, "id", 0), 0);
                        JSONUtil.put(json, "is_my_schedule", 0);
                        Alert.toastShort(getContext(), LangUtil.getStringFromRes(AtvSpeakerInfo.this.getContext(), R.string.delete));
                    }

                } else  if(bean.getHttpStatus() == 500) {
                    // On 500, the state is updated the same way as for 400, and then the speaker
                    // record is requested again so the rows redraw.
                    if(isAdd){
                        mDbHelper.updateSchedule_isMySchedule(JSONUtil.getInteger(json, "id", 0), 1);
                        JSONUtil.put(json, "is_my_schedule", 1);
                        Alert.toastShort(getContext(), LangUtil.getStringFromRes(AtvSpeakerInfo.this.getContext(), R.string.added));
                    }else{
                        mDbHelper.updateSchedule_isMySchedule(JSONUtil.getInteger(json, "id", 0), 0);
                        JSONUtil.put(json, "is_my_schedule", 0);
                        Alert.toastShort(getContext(), LangUtil.getStringFromRes(AtvSpeakerInfo.this.getContext(), R.string.deleted));
                    }
                    callApi_getSpeakerInfo();
                } else {
                    Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
                }
            }
        });
        client.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean bean) {
                // On success, the database flag and the row JSON are set to the requested state
                // and a toast is shown. The reload then rebuilds the rows so the selected state
                // matches.
                if(isAdd){
                    mDbHelper.updateSchedule_isMySchedule(JSONUtil.getInteger(json, "id", 0), 1);
                    JSONUtil.put(json, "is_my_schedule", 1);
                    Alert.toastShort(getContext(), LangUtil.getStringFromRes(AtvSpeakerInfo.this.getContext(), R.string.added));
                }else{
                    mDbHelper.updateSchedule_isMySchedule(JSONUtil.getInteger(json, "id", 0), 0);
                    JSONUtil.put(json, "is_my_schedule", 0);
                    Alert.toastShort(getContext(), LangUtil.getStringFromRes(AtvSpeakerInfo.this.getContext(), R.string.deleted));
                }
                callApi_getSpeakerInfo();
                return null;
            }
        });
        GExecutor.getInstance().cancelAndExecute(client);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reloads the speaker record, whatever the request code. Other result codes
        // change nothing.
        switch (resultCode) {
            case RESULT_OK:
                callApi_getSpeakerInfo();

                break;
        }
    }

} // class
