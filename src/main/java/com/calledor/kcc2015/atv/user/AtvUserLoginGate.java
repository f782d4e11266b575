/*
 * Offers login and join buttons and, once a sign-in succeeds, downloads the user's event list and
 * opens the main module screen. The sign-in paths (callApi_facebookLogin, and callApi_insertUser
 * followed by callApi_login) each build a GPClient request and run it through GExecutor. On
 * success they write the cookie, login flag, user info and credentials into SPUtil before chaining
 * to callApi_getMyEventList. That call clears the local my-event table, downloads the events, and
 * hands them to addSortList, which sorts and stores them, records the first event's id on
 * MainApplication, starts AtvModuleMainNew and finishes this activity.
 */
package com.calledor.kcc2015.atv.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.atv.AtvBase;
import com.calledor.kcc2015.atv.MainApplication;
import com.calledor.kcc2015.atv.module.AtvModuleMainNew;
import com.calledor.kcc2015.common.Constants;
import com.calledor.kcc2015.net.http.GFailedHandler;
import com.calledor.kcc2015.net.http.GJSONDecoder;
import com.calledor.kcc2015.net.http.GPClient;
import com.calledor.kcc2015.net.http.GResultHandler;
import com.calledor.kcc2015.util.Alert;
import com.calledor.kcc2015.util.DBHelper;
import com.calledor.kcc2015.util.FormatUtil;
import com.calledor.kcc2015.util.ImageUtil;
import com.calledor.kcc2015.util.JSONUtil;
import com.calledor.kcc2015.util.LangUtil;
import com.calledor.kcc2015.util.LogUtil;
import com.calledor.kcc2015.util.SPUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.SecureRandom;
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

public class AtvUserLoginGate extends AtvBase {
    /**
     * Set in onCreate to the most recently created instance; nothing in this class resets it.
     */
    public static AtvUserLoginGate userLoginGateActivity;
    Button btnLogin;
    Button btnJoin;

    /**
     * True until the first onStart clears it, so later starts see false.
     */
    private boolean mIsInit = true;
    private DBHelper mDbHelper = null;
    /**
     * Path of the default profile image that setMemberCreate copies out; empty means none, and
     * callApi_insertUser attaches photo_1 only when it is non-empty.
     */
    String ImgFileName = "";

    /**
     * Creates the DBHelper on first use and reuses it for both the delete and the insert of the
     * my-event rows.
     */
    private DBHelper getDBHelper() {
        if (mDbHelper == null) mDbHelper = new DBHelper(this);

        return mDbHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userLoginGateActivity = this;

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {

        String action = intent.getAction();

        // When the activity is reused with action "JOIN_OK", it opens the welcome screen and
        // finishes this gate; any other action is ignored.
        if ("JOIN_OK".equals(action)) {
            startActivity(new Intent(getContext(), AtvUserWecome.class));
            finish();
        }
    }

    @Override
    protected void setView() {
        setView(R.layout.atv_user_login_gate);
    }

    @Override
    protected void findView() {
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnJoin = (Button) findViewById(R.id.btnJoin);
        // Labels are set through LangUtil at runtime, replacing whatever text the layout holds.
        btnLogin.setText(LangUtil.getStringFromRes(this, R.string.login));
        btnJoin.setText(LangUtil.getStringFromRes(this, R.string.join));
    }

    @Override
    protected void init() {
        mBaseTopTitle.setVisibility(View.GONE);

        // Reads INIT_ACCESS_CODE from the "spu.sys" store with default 0; the returned value is
        // not kept.
        SPUtil.getInstance().readInt(this, "spu.sys", "INIT_ACCESS_CODE", 0);
    }

    @Override
    protected void configureListener() {

        findViewById(R.id.btnFacebookLogin).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        // Join is started without a request code, so onActivityResult is never called for it.
        findViewById(R.id.btnJoin).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), AtvUserJoin1.class);
                startActivity(intent);

            }
        });
        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Request code 100 is what onActivityResult checks in order to close this gate
                // when login returns RESULT_OK.
                Intent intent = new Intent(v.getContext(), AtvUserLogin.class);
                startActivityForResult(intent, 100);

            }
        });

    }

    private void goMain() {
        // Only starts the event fetch; the main screen opens later, inside addSortList, and only
        // if that request succeeds.
        callApi_getMyEventList();
    }

    @Override
    protected void onActivityResult(int Reqcode, int Resultcode, Intent data) {

        // Request 100 with RESULT_OK finishes the gate. The AtvUserJoinFacebook request only logs
        // when it returns RESULT_FAIL. Any other request code is handed to the base class.
        if (Reqcode == 100) {
            if (Resultcode == RESULT_OK) {
                LogUtil.i("onActivityResult, 로그인 성공후");
                this.finish();
            }

        } else if (Reqcode == AtvUserJoinFacebook.REQ_CODE) {

            if (Resultcode == AtvUserJoinFacebook.RESULT_FAIL) {
                LogUtil.i("onActivityResult 페이스북로그인 실패후");
            }
        } else {

            super.onActivityResult(Reqcode, Resultcode, data);
            LogUtil.i("onActivityResult else" + data.toString());

        }

    }

    @Override
    public void onStart() {
        LogUtil.e("onStart");

        super.onStart();

        if (mIsInit) {
            mIsInit = false;
        }


    }


    @Override
    public void onStop() {
        super.onStop();

    }

    private void callApi_facebookLogin(final String fb_id, final String name, final String email)

    {
        // The stored cookie is removed first so the login request carries no earlier session; a
        // successful response then stores fresh cookies.
        SPUtil.getInstance().removeCookie(getContext());

        GPClient client = new GPClient(this);
        client.setUri("https://quickguide.example/api/v1/auth/login");
        client.addParameter("_method", "POST");
        client.addParameter("email", "");
        client.addParameter("password", "");
        client.addParameter("fb_id", fb_id);

        String regitKey = SPUtil.getInstance().getRegistPushKey(getBaseContext());
        // "".equals(null) is false, so a null key falls through to the second test without
        // throwing; null or empty becomes "no_device_key", whereas callApi_login uses
        // "not_push_key".
        regitKey = "".equals(regitKey) || regitKey == null ? "no_device_key" : regitKey;
        client.addParameter("device_key", regitKey);
        client.addParameter("device_type", "1");
        client.addParameter("app_id", Constants.QUICK_GUIDE_APP_ID);
        // Decoder 1 is paired with handlers that cast the entity to JSONObject; the event-list
        // request uses 2 and reads a JSONArray.
        client.setDecoder(new GJSONDecoder(1));
        client.addProgress();
        // 401 shows a login-failed toast and 400 only logs. 500 shows a join prompt, and if the
        // dialog closes with which equal to 1, goJoin runs with the same fb_id, name and email.
        // Any other status has no visible effect.
        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean bean) {
                LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
			
			/* 데이터를 받아오지 못한 경우 수행 */
                if (bean.getHttpStatus() == 401) {

                    Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_login_fail));
                } else if (bean.getHttpStatus() == 400) {

                    LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
                } else if (bean.getHttpStatus() == 500) {

                    LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
                    final Alert alert = new Alert();
                    alert.setOnCloseListener(new Alert.OnCloseListener() {
                        @Override
                        public void onClose(DialogInterface dialog, int which) {

                            if (1 == which) {
                                Log.i("페이스북로그인 500에러 fb_id", fb_id);
                                Log.i("페이스북로그인 500에러 name", name);
                                Log.i("페이스북로그인 500에러 email", email);
                                goJoin(fb_id, name, email);
                            }
                        }
                    });
                    alert.showAlert(getContext(), LangUtil.getStringFromRes(getContext(),R.string.join_need), true, new String[]{LangUtil.getStringFromRes(getContext(), R.string.join), LangUtil.getStringFromRes(getContext(), R.string.cancel)});
                }
            }
        });
        client.addHandler(new GResultHandler() {
            @Override
            public GBean result(GBean bean, Object entity, int status, String reason, JSONObject body) {

                JSONObject json = (JSONObject) entity;
                LogUtil.json(json);

                // A null or empty object is ignored, so the user stays on this screen with nothing
                // saved.
                if (json != null && json.length() > 0) {
                    int userNumber = JSONUtil.getInteger(json, "id");
                    int subLevel = JSONUtil.getInteger(json, "admin_level");
                    LogUtil.d("GResultHandler userNumber : " + userNumber);

                    //쿠키를 저장한다.
                    SPUtil.getInstance().setCookie(getContext(), ((org.apache.commons.httpclient.Cookie[]) bean
                            .get("cookies")));
                    SPUtil.getInstance().setIsLogin(getContext(), true);
                    SPUtil.getInstance().setUserInfo(getContext(), json);

                    // Blank email and password make a later callApi_login take the fb_id branch,
                    // since that method uses fb_id whenever ID or PW is empty.
                    SPUtil.getInstance().setUserID(getContext(), "");
                    SPUtil.getInstance().setUserFBID(getContext(), fb_id);
                    SPUtil.getInstance().setUserPW(getContext(), "");
                    SPUtil.getInstance().setUserNumber(getContext(), userNumber);
                    SPUtil.getInstance().setUserLevel(getBaseContext(), subLevel);
                    Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_login_success));
                    goMain();
                }
                return null;
            }
        });
        GExecutor.getInstance().cancelAndExecute(client);
    }

    /**
     * Passes the three values as extras and uses REQ_CODE, so onActivityResult can recognise a
     * RESULT_FAIL from that screen.
     */
    protected void goJoin(String fb_id, String name, String email) {
        Log.i("goJoin()", "실행");
        Intent i = new Intent(AtvUserLoginGate.this, AtvUserJoinFacebook.class);
        i.putExtra("EXTRAS_ID", fb_id);
        i.putExtra("EXTRAS_USER_NAME", name);
        i.putExtra("EXTRAS_USER_EMAIL", email);

        startActivityForResult(i, AtvUserJoinFacebook.REQ_CODE);
    }

    private void callApi_getMyEventList() {
        // Local my-event rows are deleted before the request is sent, so a failed request leaves
        // the table empty.
        getDBHelper().deleteEventMy();

        GPClient client = new GPClient(this);
        client.setUri("https://quickguide.example/api/v1/event");
        client.addParameter("_method", "GET");
        client.setDecoder(new GJSONDecoder(2));
        // Failures are only logged; nothing navigates, so the user remains on the gate.
        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean bean) {
                LogUtil.d("failedExecute bean : " + bean.toString());

                LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());

			/* 데이터를 받아오지 못한 경우 수행 */
                if (bean.getHttpStatus() == 401) {
                    Log.i("마이이벤트 가져오기 실패", "401에러");


                } else if (bean.getHttpStatus() == 400) {

                    LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
                } else if (bean.getHttpStatus() == 500) {

                    LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
                } else {
                    Log.i("마이이벤트 가져오기 기타에러", "");
                }
            }
        });
        // A raw IHttpHandler reads the decoded array straight from the bean's "entity" key and
        // passes it on; storage and navigation all happen in addSortList.
        client.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean bean) {
                JSONArray jsonArray = (JSONArray) bean.get("entity");
                LogUtil.d("jsonArray : " + jsonArray.toString());

                addSortList(jsonArray);

                return null;
            }
        });
        GExecutor.getInstance().cancelAndExecute(client);
    }

    /**
     * Copies the array into a list so it can be sorted, then rebuilds a JSONArray for the database
     * and the intent extra.
     */
    private void addSortList(JSONArray jsonArray) {
        JSONArray sortedJsonArray = new JSONArray();

        List<JSONObject> jsonList = new ArrayList<JSONObject>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // An element that is not a JSON object throws, is logged, and is left out of the
                // list.
                jsonList.add(jsonArray.getJSONObject(i));
            } catch (JSONException e) {
                Log.e("Json exception", e.toString());
            }
        }

        // Newest "begin_at" first
        Collections.sort(jsonList, new Comparator<JSONObject>() {
            // Compares begin_at as plain strings in reverse, and a missing value defaults to "",
            // which sorts last. The order is chronological only for fixed-width values: "9" and
            // "20" would put "9" first, because '9' is greater than '2'.
            @Override
            public int compare(JSONObject a, JSONObject b) {
                String valA = JSONUtil.getString(a, "begin_at", "");
                String valB = JSONUtil.getString(b, "begin_at", "");
                return valB.compareTo(valA);
            }
        });
        // Writes the sorted objects back in order into a new array.
        for (int i = 0; i < jsonArray.length(); i++) {
            sortedJsonArray.put(jsonList.get(i));
        }
        getDBHelper().insertEventList_My(sortedJsonArray);
        Log.i("AtvIntro에서 이벤트정보 가져온다음 sortedJsonArray", sortedJsonArray.toString());

        // After the descending sort, the first item has the largest begin_at, and its id becomes
        // the application's main event id and the EXTRAS_ID extra.
        JSONObject item = JSONUtil.getJSONObject(sortedJsonArray, 0);

        int eventId = JSONUtil.getInteger(item, "id");
        ((MainApplication) getApplication()).setMainEventId(eventId);
        // The gate finishes whether or not starting the main module throws.
        try {

            Intent intent = new Intent(this, AtvModuleMainNew.class);
            intent.putExtra("EXTRAS_JSON_STRING", sortedJsonArray.toString());
            intent.putExtra("EXTRAS_ID", eventId);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Registers a guest account whose password is a six-digit random string, and the same digits
     * are embedded in the guest email.
     */
    private void callApi_insertUser() {

        // This logs a separate call to getRandomNumber, not the value assigned to pw below.
        Log.i("랜덤번호", getRandomNumber());
        String pw = getRandomNumber();
        String email = "guest" + pw + "@visitor.example";

        GPClient client = new GPClient(this);
        client.setUri("https://quickguide.example/api/v1/user");
        client.addParameter("_method", "POST");
        client.addParameter("app_id", Constants.QUICK_GUIDE_APP_ID);
        client.addParameter("email", email);
        client.addParameter("password", pw);
        client.addParameter("name", "visitor");
        client.addParameter("name_en", "visitor");
        client.addParameter("country", "");
        client.addParameter("institution", "korea");
        client.addParameter("institution_en", "");
        client.addParameter("position", "");
        client.addParameter("position_en", "");
        client.addParameter("greeting", "");
        client.addParameter("greeting_en", "");
        client.addParameter("introduction", "");
        client.addParameter("introduction_en", "");
        client.addParameter("admin_level", "51");
        client.addProgress();

        // A photo is sent only if setMemberCreate ran earlier and its copy succeeded.
        if (!(FormatUtil.isNullorEmpty(ImgFileName))) {
            client.addParameter("photo_1", ImageUtil.toFile(ImgFileName));
        }
        client.setDecoder(new GJSONDecoder(1));
        // Only statuses other than 401, 400 and 500 show the system-error toast; 400 is logged and
        // the other two are silent.
        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean bean) {

			/* 데이터를 받아오지 못한 경우 수행 */
                if (bean.getHttpStatus() == 401) {

                } else if (bean.getHttpStatus() == 400) {

                    LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
                } else if (bean.getHttpStatus() == 500) {

                } else {
                    // 기타 에러 발생

                    Alert.toastLong(AtvUserLoginGate.this, LangUtil.getStringFromRes(getBaseContext(), R.string.alert_system));

                }
            }
        });
        client.addHandler(new GResultHandler() {
            @Override
            public GBean result(GBean bean, Object entity, int status, String reason, JSONObject body) {

                JSONObject json = (JSONObject) entity;

                LogUtil.json(json);
                // The generated email and password must be saved before callApi_login runs,
                // because that method reads them back from SPUtil to choose the email branch.
                if (json != null && json.length() > 0) {
                    int userNumber = JSONUtil.getInteger(json, "id");
                    int subLevel = JSONUtil.getInteger(json, "admin_level");
                    LogUtil.d("GResultHandler userNumber : " + userNumber);
                    Log.i("회원가입후 리턴 데이터 ", json.toString());
                    SPUtil.getInstance().setCookie(getBaseContext(), ((org.apache.commons.httpclient.Cookie[]) bean
                            .get("cookies")));
                    SPUtil.getInstance().setIsLogin(getBaseContext(), true);
                    SPUtil.getInstance().setUserInfo(getBaseContext(), json);
                    SPUtil.getInstance().setUserID(getBaseContext(), email);
                    SPUtil.getInstance().setUserFBID(getBaseContext(), "");
                    SPUtil.getInstance().setUserPW(getBaseContext(), pw);
                    SPUtil.getInstance().setUserNumber(getBaseContext(), userNumber);
                    SPUtil.getInstance().setUserLevel(getBaseContext(), subLevel);

                    callApi_login();

                }

                return null;
            }
        });
        GExecutor.getInstance().cancelAndExecute(client);
    }

    /**
     * nextInt(1000000) yields 0 to 999999, which is then left-padded with zeros to six characters.
     * For example, 4271 has length 4, so two zeros are prepended, giving "004271".
     */
    public String getRandomNumber() {
        String pw = "";
        SecureRandom generator = new SecureRandom();
        int n = 1000000;
        n = generator.nextInt(n);

        // 6자리 미만이면 앞을 0으로 채운다
        pw = Integer.toString(n);
        int strlen = pw.length();
        if (strlen < 6) {
            int nOfZeros = 6 - strlen;
            String padding = "";
            for (int i = 0; i < nOfZeros; i++) {
                padding = "0" + padding;
            }
            pw = padding + pw;
        }


        return pw;
    }

    public void setMemberCreate() {
        // Reset first, so the path stays empty if external storage is not mounted or the copy
        // throws.
        ImgFileName = "";
        //** 디바이스에 SDCard가 사용가능한 상태인지 체크 하고.. 넘어온다.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The copy reads through an 8192-byte buffer, one chunk per loop pass.
            int buffersize = 8192;
            byte[] buffer = new byte[buffersize];
            String mStoragePath = "";
            // The images folder is named .image under android/data/<package> on external storage.
            mStoragePath = Environment.getExternalStorageDirectory()
                    + "/android/data/"
                    + getPackageName() + "/.image";

            File image = new File(Environment.getExternalStorageDirectory()
                    + "/android/data/"
                    + getPackageName() + "/.image");
            // Both branches copy the same img_detail_no resource to default_profile.png; the first
            // also creates the folder beforehand.
            if (!image.exists())    //패키지명으로 된 폴더가 없을때
            {
                image.mkdirs();

                InputStream is = getResources().openRawResource(
                        R.drawable.img_detail_no);
                BufferedInputStream bis = null;
                bis = new BufferedInputStream(is);

                try {
                    FileOutputStream fos = null;
                    fos = new FileOutputStream(mStoragePath + "/default_profile.png");

                    int size = 0;
                    while (true) {
                        size = bis.read(buffer);
                        // read returns -1 at end of stream, which ends the loop; each positive
                        // count is written exactly as read.
                        if (size < 0) {
                            break;
                        }
                        fos.write(buffer, 0, size);
                    }
                    fos.flush();
                    fos.close();
                    // The path is recorded only after flush and close complete without an
                    // exception.
                    ImgFileName = mStoragePath + "/default_profile.png";

                } catch (Exception e) {
                    Log.e("파일복사 에러", e.toString());
                }
            } else  //이미 해당 패키지이름으로 된 폴더가 만들어져 있을때..
            {
                //default_profile.png 파일 생성
                InputStream is = getResources().openRawResource(
                        R.drawable.img_detail_no);
                BufferedInputStream bis = null;
                bis = new BufferedInputStream(is);
                try {
                    FileOutputStream fos = null;
                    fos = new FileOutputStream(mStoragePath + "/default_profile.png");//the absolute path of your image destination on your device
                    int size = 0;

                    while (true) {
                        size = bis.read(buffer);
                        if (size < 0) {
                            break;
                        }
                        fos.write(buffer, 0, size);
                    }
                    fos.flush();
                    fos.close();
                    ImgFileName = mStoragePath + "/default_profile.png";
                    Log.i("이미 폴더가 생성된 경우", ImgFileName);


                } catch (Exception e) {
                    Log.e("파일복사 에러", e.toString());
                }

            }
        }
    }

    /**
     * Chooses credentials saved in SPUtil. If email and password are both present, they are used
     * and fb_id is blanked. If either is empty, only fb_id is sent, and if fb_id is also empty, no
     * request is made. Example: ID "x", PW "" and fb_id "123" sends fb_id "123" with blank email
     * and password.
     */
    private void callApi_login() {
        String ID = SPUtil.getInstance().getUserID(this);
        String PW = SPUtil.getInstance().getUserPW(this);
        String facebook_id = SPUtil.getInstance().getUserFBID(this);

        //이메일로 로그인 하는 경우
        if (FormatUtil.isNullorEmpty(ID) || FormatUtil.isNullorEmpty(PW)) {
            if (FormatUtil.isNullorEmpty(facebook_id)) {
                return;
            } else {
                ID = "";
                PW = "";
            }
        } else {
            facebook_id = "";
        }
        //쿠키정보를 삭제한다.
        SPUtil.getInstance().removeCookie(getBaseContext());

        GPClient client = new GPClient(this);
        client.setUri("https://quickguide.example/api/v1/auth/login");
        client.addParameter("_method", "POST");
        client.addParameter("email", ID);
        client.addParameter("password", PW);
        client.addParameter("fb_id", facebook_id);
        String regitKey = SPUtil.getInstance().getRegistPushKey(getBaseContext());

        // The null test runs first here, so equals is never called on null.
        regitKey = regitKey == null || regitKey.equals("") ? "not_push_key" : regitKey;

        client.addParameter("device_key", regitKey);
        client.addParameter("device_type", "1");
        client.addParameter("app_id", Constants.QUICK_GUIDE_APP_ID);

        client.setDecoder(new GJSONDecoder(1));
        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean bean) {
                LogUtil.d("failedExecute bean : " + bean.toString());

                LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
			/* 데이터를 받아오지 못한 경우 수행 */
                if (bean.getHttpStatus() == 401) {
                } else if (bean.getHttpStatus() == 400) {

                    LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
                } else if (bean.getHttpStatus() == 500) {

                    LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
                }
            }
        });
        // Copies are needed because ID, PW and facebook_id are reassigned above, so they are not
        // effectively final and cannot be captured by the anonymous handler.
        final String final_id = ID;
        final String final_fb_id = facebook_id;
        final String final_pw = PW;
        // Saves the same session data as the other success handlers and stores exactly the
        // credentials that were sent, so the next call takes the same branch. It then fetches the
        // event list, which opens the main screen.
        client.addHandler(new GResultHandler() {
            @Override
            public GBean result(GBean bean, Object entity, int status, String reason, JSONObject body) {
                JSONObject json = (JSONObject) entity;
                int userNumber = JSONUtil.getInteger(json, "id");
                int subLevel = JSONUtil.getInteger(json, "admin_level");
                LogUtil.d("GResultHandler json : " + json.toString());
                LogUtil.d("GResultHandler userNumber : " + userNumber);

                //쿠키를 저장한다.
                SPUtil.getInstance().setCookie(getBaseContext(), (org.apache.commons.httpclient.Cookie[]) bean.get("cookies"));
                SPUtil.getInstance().setIsLogin(getBaseContext(), true);
                SPUtil.getInstance().setUserInfo(getBaseContext(), json);
                SPUtil.getInstance().setUserID(getBaseContext(), final_id);
                SPUtil.getInstance().setUserFBID(getBaseContext(), final_fb_id);
                SPUtil.getInstance().setUserPW(getBaseContext(), final_pw);
                SPUtil.getInstance().setUserNumber(getBaseContext(), userNumber);
                SPUtil.getInstance().setUserLevel(getBaseContext(), subLevel);
                callApi_getMyEventList();
                Log.i("인트로 내 아이디 : ", SPUtil.getInstance().getUserID(AtvUserLoginGate.this));

                return null;
            }
        });
        GExecutor.getInstance().cancelAndExecute(client);
    }

}
