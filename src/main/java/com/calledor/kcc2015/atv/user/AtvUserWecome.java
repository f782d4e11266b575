/*
 * Welcome screen shown after sign-up, with the user's name and photo taken from cached profile
 * info. Both the profile and next buttons open the profile screen under request code 101, and the
 * service button fetches events directly. When that request returns, the events are fetched as
 * well. callApi_getMyEventList clears the local my-event table, requests the events, and hands
 * them to addSortList. addSortList sorts them newest-first by begin_at, stores them, sets the
 * first as the main event in MainApplication, and opens the module main screen. When that event's
 * app_admin_id is 51, a join-approval message is also posted to that id.
 */
package com.calledor.kcc2015.atv.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.atv.AtvBase;
import com.calledor.kcc2015.atv.MainApplication;
import com.calledor.kcc2015.atv.module.AtvModuleMainNew;
import com.calledor.kcc2015.common.Constants;
import com.calledor.kcc2015.net.http.GFailedHandler;
import com.calledor.kcc2015.net.http.GJSONDecoder;
import com.calledor.kcc2015.net.http.GPClient;
import com.calledor.kcc2015.util.DBHelper;
import com.calledor.kcc2015.util.FormatUtil;
import com.calledor.kcc2015.util.JSONUtil;
import com.calledor.kcc2015.util.LangUtil;
import com.calledor.kcc2015.util.LogUtil;
import com.calledor.kcc2015.util.SPUtil;
import com.calledor.kcc2015.view.GImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * 가입 완료 페이지
 * 
 */
public class AtvUserWecome extends AtvBase {

    private GImageView mImgProfile = null;
    private TextView mTxtName = null;
    private Button mBtnProfile = null;
    private Button mBtnService = null;
    private Button mBtnNext = null;

    private JSONObject mUserInfo = null;
    private DBHelper mDbHelper = null;

    /**
     * Created on first use and then reused, so the delete and the later insert work through the
     * same helper.
     */
    private DBHelper getDBHelper() {
        if (mDbHelper == null) {
            mDbHelper = new DBHelper(this);
        }
        return mDbHelper;
    }

    @Override
    protected void setView() {
        setView(R.layout.atv_user_welcome);
    }

    @Override
    protected void findView() {

        mImgProfile = (GImageView) findViewById(R.id.imgProfile);
        mTxtName = (TextView) findViewById(R.id.txtName);

        mBtnProfile = (Button) findViewById(R.id.btnProfile);
        mBtnService = (Button) findViewById(R.id.btnService);

        mBtnNext = (Button) findViewById(R.id.btnNext);

    }

    @Override
    protected void init() {

        // top btn
        mBtnTopLeftTxt.setVisibility(View.GONE);
        // Both side buttons stay hidden; only their labels are set.
        mBtnTopLeftTxt.setText(LangUtil.getStringFromRes(getContext(), R.string.cancel));
        mBtnTopRightTxt.setVisibility(View.GONE);
        mBtnTopRightTxt.setText(LangUtil.getStringFromRes(getContext(), R.string.complte));

        // top title
        mTxtTopTitle.setVisibility(View.VISIBLE);


        // Any language type other than Korean falls to the English title and button text.
        if (mLanguageType == Constants.LANG_TYPE_KR) { // 한국어면 한국어
            mTxtTopTitle.setText(getString(R.string.title_welcome));
            mBtnNext.setText(getString(R.string.next));
        } else { // 영어면 영어
            mTxtTopTitle.setText(getString(R.string.title_welcome_en));
            mBtnNext.setText(getString(R.string.next_en));
        }
        
        mUserInfo = SPUtil.getInstance().getUserInfo(getContext());

        String name = JSONUtil.getString(mUserInfo, "name", "");
        String photoUrl = JSONUtil.getString(mUserInfo, "photo_1", "");
        mTxtName.setText(name);

        // The photo is fetched only when photo_1 is non-empty; the stored path is appended to the
        // server host.
        if (FormatUtil.isNullorEmpty(photoUrl) == false) {

            mImgProfile.setCallback(new GImageView.Callback() {

                @Override
                public void callback(int result, Object tag, Bitmap bitmap) {

                    // A null bitmap leaves whatever image the view already shows.
                    if (bitmap != null) {
                        mImgProfile.setImageBitmap(bitmap);
                    }

                }
            });
            mImgProfile.setImageURL("https://service.example" + photoUrl, "img");
        }

    }

    @Override
    protected void configureListener() {

        mBtnProfile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), AtvUserProfile.class);
                intent.putExtra("EXTRAS_ID", SPUtil.getInstance().getUserNumber(getContext()));
                intent.putExtra("START", "Y");
                // Request code 101 is matched in onActivityResult, which then loads the events.
                startActivityForResult(intent, 101);

            }
        });

        mBtnService.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callApi_getMyEventList();
            }
        });

        mBtnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AtvUserProfile.class);
                intent.putExtra("EXTRAS_ID", SPUtil.getInstance().getUserNumber(getContext()));
                intent.putExtra("START", "Y");
                startActivityForResult(intent, 101);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Events are fetched for request 101 whatever result the profile screen returns.
        if (requestCode == 101) {

            if (resultCode == RESULT_OK) {
                callApi_getMyEventList();

            } else {
                callApi_getMyEventList();
            }

        } else if (resultCode == 101) {
            // Any other request whose result code is 101 also triggers the fetch; everything else
            // goes to the base class.
            callApi_getMyEventList();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /** 마이 이벤트 가져오기 */
    private void callApi_getMyEventList() {
        // The local my-event rows are deleted before the request is sent, so a failed request
        // leaves that table empty.
        getDBHelper().deleteEventMy();
        GPClient client = new GPClient(this);
        client.setUri("https://service.example/api/v1/event");
        client.addParameter("_method", "GET");
        // The success handler reads the decoded entity as a JSONArray.
        client.setDecoder(new GJSONDecoder(2));
        client.addHandler(new GFailedHandler() {

            @Override
            public void failedExecute(GBean bean) {
                LogUtil.d("failedExecute bean : " + bean.toString());
                LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());

                // Failures are only logged; this screen stays open, so the user can press a button
                // again to retry.
                if (bean.getHttpStatus() == 401) {
                    Log.i("마이이벤트 가져오기 실패", "401에러");
                }
                // API 에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시.
                else if (bean.getHttpStatus() == 400) {
                    LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
                }
                // API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시.
                else if (bean.getHttpStatus() == 500) {
                    LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
                } else {
                    Log.i("마이이벤트 가져오기 기타에러", "");
                }

            }
        });

        client.addHandler(new IHttpHandler() {

            @Override
            public GBean handle(GBean bean) {

                JSONArray jsonArray = (JSONArray) bean.get("entity");
                LogUtil.d("jsonArray : " + jsonArray.toString());
                // Sorting, storing and navigation all happen inside addSortList.
                addSortList(jsonArray);

                return null;
            }
        });

        GExecutor.getInstance().cancelAndExecute(client);

    }

    /** 정렬 */
    private void addSortList(JSONArray jsonArray) {
        // 내림차순으로 정렬
        JSONArray sortedJsonArray = new JSONArray();
        List<JSONObject> jsons = new ArrayList<JSONObject>();
        // An element that cannot be read as an object is logged and left out of the list.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                jsons.add(jsonArray.getJSONObject(i));
            } catch (JSONException e) {
                Log.e("Json exception", e.toString());
            }
        }

        Collections.sort(jsons, new Comparator<JSONObject>() {

            @Override
            public int compare(JSONObject lhs, JSONObject rhs) {
                // Descending string comparison of begin_at, with missing values as "". Example:
                // "20" is ordered before "19", and an event with no begin_at goes last.
                return JSONUtil.getString(rhs, "begin_at", "").compareTo(JSONUtil.getString(lhs, "begin_at", ""));
            }
        });

        for (int i = 0; i < jsonArray.length(); i++) {
            // lhs, rhs 의 begin_at 값이 내림차순 정렬대로 json 배열을 넣어준다.
            sortedJsonArray.put(jsons.get(i));
        }

        // The stored order is the sorted one, newest begin_at first.
        getDBHelper().insertEventList_My(sortedJsonArray);
        Log.i("AtvIntro에서 이벤트정보 가져온다음 sortedJsonArray", sortedJsonArray.toString());
        // The first element, the one with the latest begin_at, becomes the main event.
        JSONObject jsonObject = JSONUtil.getJSONObject(sortedJsonArray, 0);

        final int mId = JSONUtil.getInteger(jsonObject, "id");
        final int mAdminID = JSONUtil.getInteger(jsonObject, "app_admin_id");
        // 메인 이벤트 아이디를 전역변수로 설정
        ((MainApplication) getApplication()).setMainEventId(mId);

        // The approval message is sent only when the main event's app_admin_id equals 51, with
        // that id as receiver.
        if (mAdminID == 51) {
            callApi_sendMessage(mAdminID);
        }

        try {
            Intent intent = new Intent(this, AtvModuleMainNew.class);
            // The whole sorted list goes to the next screen as a JSON string, together with the
            // main event id.
            intent.putExtra("EXTRAS_JSON_STRING", sortedJsonArray.toString());
            intent.putExtra("EXTRAS_ID", mId);


            startActivity(intent);
            // This screen finishes after navigating, so back does not return to it.
            finish();

        } catch (Exception e) {
            // If starting the next screen throws, this screen still closes.
            finish();
        }

    }

    /** 가입신청 승인요청 메시지 보내기 */
    private void callApi_sendMessage(int receiverID) {
        // The message is the user's cached name followed by fixed text; an empty name leaves just
        // the fixed text.
        String message = "";
        
        // 유저 닉네임 가져옴  
        JSONObject jsonObject = SPUtil.getInstance().getUserInfo(this);
        String userName = JSONUtil.getString(jsonObject, "name", "");
        Log.i("베이직모듈 수신자 닉네임 nickname", userName);
        
        message = userName + "님이 가입신청 승인요청을 하였습니다.";

        MainApplication mMainApplication = (MainApplication) getApplication();

        GPClient client = new GPClient(this);
        client.setUri("https://service.example/api/v1/message");

        client.addProgress();

        client.addParameter("_method", "POST");

        // Reads the main event id that addSortList set just before calling this method.
        client.addParameter("event_id", mMainApplication.getMainEventId());
        client.addParameter("receiver_id", receiverID);
        client.addParameter("contents", message);

        client.setDecoder(new GJSONDecoder(1));
        client.addHandler(new GFailedHandler() {

            @Override
            public void failedExecute(GBean bean) {
                LogUtil.d("failedExecute bean : " + bean.toString());
                LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());

                // 401 and unlisted statuses are ignored; 400 and 500 are only logged.
                if (bean.getHttpStatus() == 401) {
                    // 401은 별도 처리하지 않는다.
                }
                // API 에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시.
                else if (bean.getHttpStatus() == 400) {
                    LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
                }
                // API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시.
                else if (bean.getHttpStatus() == 500) {
                    LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
                }

            }
        });

        client.addHandler(new IHttpHandler() {

            @Override
            public GBean handle(GBean bean) {

                // The response entity is logged and nothing else is done with it.
                JSONObject jsonObject = (JSONObject) bean.get("entity");
                Log.i("푸쉬결과", jsonObject.toString());

                return null;
            }
        });

        GExecutor.getInstance().cancelAndExecute(client);
    }

}
