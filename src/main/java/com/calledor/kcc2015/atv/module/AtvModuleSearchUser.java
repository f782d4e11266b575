/*
 * Shows the participant list of one module. Each resume fetches the module's users, splits them by
 * whether the name starts with a Hangul syllable, sorts each group and feeds them to a GListView,
 * whose rows come from makeView. getBundle rejects the launch when either ID is below 1, and the
 * "booth" type swaps in the contact module and keeps only admin-level "40" users whose country
 * equals the passed title. mUserList keeps the fetched array for searching, while mTempList
 * remembers the last array handed to addSortList, so the language toggle reorders whatever is
 * currently shown. Tapping a row opens that user's profile.
 */
package com.calledor.kcc2015.atv.module;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.calledor.kcc2015.atv.user.AtvUserProfile;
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
 * Implements GListView.IMakeView so the list calls makeView to fill each row_user row.
 */
public class AtvModuleSearchUser extends AtvBase implements GListView.IMakeView {
    private GListView mList = null;
    private TextView mTxtPlace = null;
    private ImageView mImgSearch = null;
    private EditText mEdtSearch = null;
    private Button mBtnSearch = null;

    /**
     * Both IDs default to 0 when the extra is missing, and getBundle treats any value below 1 as
     * invalid.
     */
    private int mEventID = 0;
    private int mModuleID = 0;
    private JSONObject mJsonEvent = null;
    private JSONObject mJsonModule = null;
    /**
     * Full user array from the last fetch; search always filters this one, never the list
     * currently shown.
     */
    private JSONArray mUserList = new JSONArray();
    /**
     * The array last passed to addSortList, either full or filtered; the sort toggle re-sorts it
     * so an active search result keeps its filter.
     */
    private JSONArray mTempList = new JSONArray();

    /**
     * 0 shows Hangul-initial names first and 1 shows the other names first; the top-right button
     * flips between them.
     */
    int mSortOrder = 0;

    private LinearLayout mBaseNodata = null;
    private TextView mTxtNoData = null;

    /**
     * Launch mode from EXTRAS_TYPE: "booth" and "event_search" change behaviour, any other value
     * gives the plain module list. booth_title holds EXTRAS_TITLE for those two modes.
     */
    private String type="";
    private String booth_title="";

    @Override
    protected boolean getBundle() {
        String jsonStr = getIntent().getStringExtra("EXTRAS_JSON_STRING");
        mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
        mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
        mJsonEvent = SPUtil.getInstance().getSelectedEventInfo(getContext());
        try{
            // getStringExtra gives null when the extra is absent, and the literal-first equals
            // checks below then simply fall through.
            type = getIntent().getStringExtra("EXTRAS_TYPE");
            if ("booth".equals(type)){
                booth_title=getIntent().getStringExtra("EXTRAS_TITLE");
                // Booth mode ignores EXTRAS_MODULE_ID and lists the contact module instead.
                mModuleID=main_app.contact_module_id;
            }else if ("event_search".equals(type)){
                booth_title=getIntent().getStringExtra("EXTRAS_TITLE");
            }
        }catch (Exception e){
        type="";
    }
        // For example, a launch without EXTRAS_EVENT_ID reads 0 and returns false, leaving
        // mJsonModule null.
        if (mEventID < 1 || mModuleID < 1) {
            return false;
        } else {
            // The module JSON is parsed only after both IDs pass; init reads its "name" for the
            // title.
            mJsonModule = JSONUtil.createObject(jsonStr);
            return true;
        }
    }

    @Override
    protected void setView() {
        setView(R.layout.atv_list);
    }

    @Override
    protected void findView() {
        mList = (GListView) findViewById(R.id.list);
        mBaseNodata = (LinearLayout) findViewById(R.id.baseNodata);
        mTxtNoData = (TextView) findViewById(R.id.txtNoData);
    }

    @Override
    protected void init() {
        // Both headers are added to mBaseTop before their children are looked up, because
        // findViewById only finds views already attached to the hierarchy.
        View look_view = InflateUtil.inflate(getContext(), R.layout.item_search, null);
        mBaseTop.addView(look_view);

        View user_view = InflateUtil.inflate(getContext(), R.layout.item_counts, null);
        mBaseTop.addView(user_view);

        mBaseTop.setBackgroundColor(Color.WHITE);

        mImgSearch = (ImageView)findViewById(R.id.imgSearch);
        mEdtSearch = (EditText)findViewById(R.id.edtSearch);
        mBtnSearch = (Button)findViewById(R.id.btnSearch);

        mTxtPlace = (TextView)findViewById(R.id.txtPlace);

        mTxtTopTitle.setVisibility(View.VISIBLE);

        mBtnTopLeftImg.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);

        mEdtSearch.setHint(LangUtil.getStringFromRes(getContext(), R.string.search_input_find_user));
        mBtnSearch.setText(LangUtil.getStringFromRes(getContext(), R.string.search));

        String name = JSONUtil.getString(mJsonModule, "name");

        // Event search titles the screen with the passed title; booth and plain mode use the
        // module name.
        if ("event_search".equals(type)){
            mTxtTopTitle.setText(booth_title);
        }else{
            mTxtTopTitle.setText(name);
        }
        // Registers this activity as the row builder, so every row is inflated from row_user and
        // filled by makeView.
        mList.setViewMaker(R.layout.row_user, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every resume, so coming back from a profile reloads starred state and
        // replaces any search result with the full list.
        callApi_getFinding();
    }

    @Override
    protected void configureListener() {
        mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mBtnTopRightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap swaps the button image and flips between the two orders.
                if (mSortOrder == 0){
                    mBtnTopRightImg.setImageResource(R.drawable.btn_eng_over);

                    mSortOrder = 1;
                }
                else if (mSortOrder == 1){
                    mBtnTopRightImg.setImageResource(R.drawable.btn_kor_over);

                    mSortOrder = 0;
                }
                // Re-sorts mTempList rather than mUserList, so a filtered result stays filtered
                // after the order changes.
                addSortList(mTempList);
            }
        });

        mBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the query and every field are lowercased, which makes the substring match
                // case-insensitive.
                String strSearch = mEdtSearch.getText().toString().toLowerCase();
                if (FormatUtil.isNullorEmpty(strSearch)){
                    // An empty query restores the full fetched list.
                    addSortList(mUserList);
                }else
                {
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0 ; i < mUserList.length() ; i++){

                        JSONObject jsonData = JSONUtil.getJSONObject(mUserList, i);
                       LogUtil.i("user json:"+jsonData.toString());

                        String strName = JSONUtil.getString(jsonData, "name","");
                        String strPosition = JSONUtil.getString(jsonData, "position","");
                        String strInstitution = JSONUtil.getString(jsonData, "institution","");
                        String strCountry = JSONUtil.getString(jsonData, "country","");

                        // The else-if chain adds a user at most once even when several fields
                        // match the query.
                        if (strName.toLowerCase().contains(strSearch)){
                            jsonArray.put(jsonData);
                        }else if (strPosition.toLowerCase().contains(strSearch)){
                            jsonArray.put(jsonData);
                        }else if (strInstitution.toLowerCase().contains(strSearch)){
                            jsonArray.put(jsonData);
                        }else if (strCountry.toLowerCase().contains(strSearch)){
                            jsonArray.put(jsonData);
                        }


                    }

                    // With no match the toast is shown and the method returns, leaving the visible
                    // list and mTempList unchanged.
                    if (jsonArray.length() < 1)//검색 정보가 없을 경우
                    {
                        Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_no_data));

                        return;
                    }else {
                        mList.removeAll();

                        addSortList(jsonArray);
                    }
                }


            }
        });
    }

    private void callApi_getFinding() {
        GPClient client = new GPClient(this, 200);
        client.setUri("https://app-server.example/api/v1/module/" + mModuleID);
        client.addParameter("_method", "GET");
        client.addProgress();

        client.setDecoder(new GJSONDecoder(1));
        client.addHandler(new GFailedHandler() {

            @Override
            public void failedExecute(GBean bean) {

                LogUtil.d("failedExecute bean : " + bean.toString());
                LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());

                // Only 401 and unlisted statuses show a toast; 400 and 500 are just logged.
                if (bean.getHttpStatus() == 401) {
                    Alert.toastLong(getContext(), "등록된 모듈이  없습니다.");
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
            public GBean handle(GBean gBean) {
                // The response is read as entity.entities.user, an array of user objects.
                JSONObject jsonObject = JSONUtil.getJSONObject((JSONObject) gBean.get("entity"),"entities");

                mUserList = JSONUtil.getJSONArray(jsonObject, "user");
                Log.i("회원 조회 결과", mUserList.toString());

                // A fresh fetch always shows the full list, discarding any earlier search result.
                addSortList(mUserList);

                // Emptiness is judged on the rows actually shown, so booth filtering that removes
                // every user also shows the no-data view.
                setNodata(mList.getCountAll() == 0);
                return null;
            }
        });

        GExecutor.getInstance().cancelAndExecute(client);
    }
    /**
     * Shows either the list or the no-data panel, never both.
     */
    private void setNodata(boolean isNoData) {
        if(isNoData) {
            mTxtNoData.setText(R.string.nodata_user);

            mList.setVisibility(View.GONE);
            mBaseNodata.setVisibility(View.VISIBLE);
        }else {
            mList.setVisibility(View.VISIBLE);
            mBaseNodata.setVisibility(View.GONE);
        }
    }
    @Override
    public View makeView(GListView.GListAdapter gListAdapter, int i, View view, ViewGroup viewGroup) {
        final JSONObject jsonData = gListAdapter.getItem(i);

        GImageView imgProfile = (GImageView)view.findViewById(R.id.imgProfile);
        TextView txtName = (TextView)view.findViewById(R.id.txtName);
        TextView txtCompany = (TextView)view.findViewById(R.id.txtCompany);
        TextView txtPosition = (TextView)view.findViewById(R.id.txtPosition);
        TextView tvInstitution = (TextView)view.findViewById(R.id.txtInstitution);
        ImageButton btnStarred = (ImageButton)view.findViewById(R.id.btnStarred);
        LinearLayout baseRow = (LinearLayout)view.findViewById(R.id.baseRow);


        final LinearLayout llResponseYn = (LinearLayout)view.findViewById(R.id.llResponseYn);
        final TextView tvResponseYn = (TextView)view.findViewById(R.id.tvResponseYn);
        // A missing response_yn counts as "N", so the badge stays hidden.
        String strResponseYn = JSONUtil.getString(jsonData, "response_yn", "N", false);

        if ("Y".equals(strResponseYn)){
            llResponseYn.setVisibility(View.VISIBLE);
            tvResponseYn.setText("설문참여");
        }
        else{
            llResponseYn.setVisibility(View.GONE);
        }

        // Falls back to the full-size photo_1 when no thumbnail is present; if both are empty,
        // setImageView shows the placeholder.
        String picture = JSONUtil.getString(jsonData, "photo_1_thumb", "", false);
        if (FormatUtil.isNullorEmpty(picture)){
           picture = JSONUtil.getString(jsonData, "photo_1", "", false);
        }

        final int id = JSONUtil.getInteger(jsonData, "id");

        setImageView(imgProfile, picture);
        if(JSONUtil.getBoolean(jsonData, "starred")) {
            btnStarred.setBackgroundResource(R.drawable.fav_star_select);
        }else {
            btnStarred.setBackgroundResource(R.drawable.fav_star_deselect);
        }

        // Hides the star on the signed-in user's own row.
        if(id == SPUtil.getInstance().getUserNumber(getContext())) {
            btnStarred.setVisibility(View.GONE);
        }else {
            btnStarred.setVisibility(View.VISIBLE);
        }

        txtName.setText(" " + JSONUtil.getString(jsonData, "name"));
        tvInstitution.setText(JSONUtil.getString(jsonData, "institution"));
        // The country value is shown in the txtCompany field.
        txtCompany.setText(JSONUtil.getString(jsonData, "country"));
        txtPosition.setText(JSONUtil.getString(jsonData, "position"));

        // The listener is set on every bind so a recycled row opens the profile of the user it now
        // shows.
        baseRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.d("id : " + id);

                Intent i = new Intent(getContext(), AtvUserProfile.class);
                i.putExtra("EXTRAS_ID", id);
                startActivity(i);
            }
        });

        return view;
    }
    /**
     * The view's tag records the file name of the image it currently shows, which lets a rebind
     * with the same photo skip the reload.
     */
    private void setImageView(final GImageView imageView, String url) {

        LogUtil.d("setImageView, url : " + url);

        // Drops the callback left by an earlier bind of this recycled view before deciding what to
        // show.
        imageView.setCallback(null);

        // Clearing the tag here means any later non-empty URL will always trigger a load.
        if(FormatUtil.isNullorEmpty(url)) {
            imageView.setTag(null);
            imageView.setImageResource(R.drawable.img_detail_no);
        } else {

            String fileName = FileUtil.getFileName(url);

            // A different file name resets to the placeholder first, so the row does not show the
            // previous user's photo while the new one loads.
            if(!fileName.equals((String)imageView.getTag())) {
                imageView.setTag(null);
                imageView.setImageResource(R.drawable.img_detail_no);

                imageView.setCallback(new GImageView.Callback() {

                    @Override
                    public void callback(int result, Object tag, Bitmap bitmap) {

                        // The callback clears itself so it handles only this one load.
                        imageView.setCallback(null);

                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                            imageView.setTag(tag);
                        } else {
                            imageView.setImageResource(R.drawable.img_detail_no);
                        }
                    }
                });

                // The URL in the data is relative and gets the server host prefixed; the file name
                // serves as the cache key.
                imageView.setImageURLCache("https://app-server.example" + url, fileName);
            }
        }
    }
    /**
     * Rebuilds the whole list from users: it filters in booth mode, splits the users into Hangul
     * and other groups, sorts both, then adds them in the order mSortOrder picks and updates the
     * participant count.
     */
    private void addSortList(JSONArray users) {
        // Remembered so the sort toggle can rebuild the same set.
        mTempList = users;

        ArrayList<JSONObject> listKor = new ArrayList<JSONObject>();
        ArrayList<JSONObject> listEng = new ArrayList<JSONObject>();

        for(int i = 0; i < users.length(); i++) {
            JSONObject user = JSONUtil.getJSONObject(users, i);
            // In booth mode a user is kept only when admin_level is "40" and country equals
            // booth_title; everyone else is skipped.
            if("booth".equals(type)){
                String admin_level=JSONUtil.getString(user, "admin_level", "0");
                if (admin_level.equals("40")){
                    String compony_title= JSONUtil.getString(user, "country", "");
                    Log.i("booth_title정보", booth_title);
                    Log.i("컨트리정보", compony_title);

                    if (booth_title.equals(compony_title)) {
                        boolean isKor = false;
                        String strNm = JSONUtil.getString(user, "name", "");

                        // A user with no name goes to whichever group is shown second, so nameless
                        // rows always end up last in either order.
                        if (FormatUtil.isNullorEmpty(strNm)) {
                            switch (mSortOrder){
                                case 0:
                                    listEng.add(user);
                                    break;
                                case 1:
                                    listKor.add(user);
                                    break;

                            }
                        }else {

                            // Hangul syllable range decides the Korean group
                            char firstChar = strNm.charAt(0);
                            if (0xAC00 <= firstChar && firstChar <= 0xD7A3) {
                                isKor = true;
                            }

                            if(isKor) {
                                listKor.add(user);
                            }else {
                                listEng.add(user);
                            }
                        }
                    }
                    }else{
                    Log.i("회원레벨이 40이 아닌 경우",admin_level);
                }
            }else {
                boolean isKor = false;
                String strNm = JSONUtil.getString(user, "name", "");

                if (FormatUtil.isNullorEmpty(strNm)) {
                    switch (mSortOrder){
                        case 0:
                            listEng.add(user);
                            break;
                        case 1:
                            listKor.add(user);
                            break;

                    }
                }else {

                    // charAt(0) is safe here because the empty case was handled above.
                    char firstChar = strNm.charAt(0);
                    if (0xAC00 <= firstChar && firstChar <= 0xD7A3) {
                        isKor = true;
                    }

                    if(isKor) {
                        listKor.add(user);
                    }else {
                        listEng.add(user);
                    }
                }
            }
        }

        // Collections.sort is stable, so these three passes give name order within starred state
        // within admin level, the last pass being the primary key.
        Collections.sort(listKor, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject lhs, JSONObject rhs) {
                String strNm1 = JSONUtil.getString(lhs, "name", "");
                String strNm2 = JSONUtil.getString(rhs, "name", "");
                // String.compareTo orders by UTF-16 code unit, so it is case-sensitive; "Zed"
                // sorts before "adam".
                return strNm1.compareTo(strNm2);
            }
        });
        Collections.sort(listEng, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject lhs, JSONObject rhs) {
                String strNm1 = JSONUtil.getString(lhs, "name", "");
                String strNm2 = JSONUtil.getString(rhs, "name", "");
                return strNm1.compareTo(strNm2);
            }
        });
        Collections.sort(listKor, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject lhs, JSONObject rhs) {
                String strS1 = JSONUtil.getString(lhs, "starred", "");
                String strS2 = JSONUtil.getString(rhs, "starred", "");
                // Descending string order, so when the values are "true" and "false" the starred
                // users come first.
                return strS2.compareTo(strS1);
            }
        });
        Collections.sort(listEng, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject lhs, JSONObject rhs) {
                String strS1 = JSONUtil.getString(lhs, "starred", "");
                String strS2 = JSONUtil.getString(rhs, "starred", "");
                return strS2.compareTo(strS1);
            }
        });
        Collections.sort(listKor, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject lhs, JSONObject rhs) {
                String strAd1 = JSONUtil.getString(lhs, "admin_level", "");
                String strAd2 = JSONUtil.getString(rhs, "admin_level", "");
                // A lexicographic comparison, not a numeric one: "100" sorts before "40", and "40"
                // sorts before "5".
                return strAd1.compareTo(strAd2);
            }
        });
        Collections.sort(listEng, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject lhs, JSONObject rhs) {
                String strAd1 = JSONUtil.getString(lhs, "admin_level", "");
                String strAd2 = JSONUtil.getString(rhs, "admin_level", "");
                return strAd1.compareTo(strAd2);
            }
        });

        // The old rows are cleared before the two groups are added in the chosen order.
        mList.removeAll();
        LogUtil.e("mSortOrder : "+mSortOrder);
        switch (mSortOrder){
            case 0:
                mList.addItems(listKor);
                mList.addItems(listEng);
                break;
            case 1:
                mList.addItems(listEng);
                mList.addItems(listKor);
        }

        String strCount = LangUtil.getStringFromRes(this, R.string.participants_count);
        // The count is taken from the rows actually shown, after booth filtering or search, not
        // from the fetched total.
        mTxtPlace.setText(String.format(strCount, FormatUtil.toPriceFormat(mList.getCountAll())));
    }
    /**
     * Requests the module record by ID without a progress display, and its failure and result
     * handlers do nothing with the response.
     */
    private void callApi_getModuleInfo() {
        GPClient client = new GPClient(this);
        client.setUri("https://app-server.example" + String.format("/api/v1/module/%s", mModuleID));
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
}
