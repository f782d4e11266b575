/*
 * Shows a screen of map images, with one tab and one pager page for each entry that the map list
 * request returns for the module named in the launching intent. getBundle reads and checks the
 * intent extras, and findView then reads the module JSON that getBundle stored, so getBundle has
 * to succeed first. init fills the title bar and starts both requests. The map list handler
 * rebuilds the tabs and the fragment adapter in the same sorted order, so tab index i and page
 * index i name the same map, and the tab and pager listeners keep the two in step. setNodata swaps
 * in the empty layout when the list has no maps.
 */
package com.calledor.kcc2015.atv.module.map;

import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.adapter.MyFragmentPagerAdapter;
import com.calledor.kcc2015.atv.AtvFragmentBase;
import com.calledor.kcc2015.common.InterfaceSet;
import com.calledor.kcc2015.net.http.GFailedHandler;
import com.calledor.kcc2015.net.http.GJSONDecoder;
import com.calledor.kcc2015.net.http.GPClient;
import com.calledor.kcc2015.net.http.GResultHandler;
import com.calledor.kcc2015.util.Alert;
import com.calledor.kcc2015.util.JSONUtil;
import com.calledor.kcc2015.util.LangUtil;
import com.calledor.kcc2015.util.LogUtil;
import com.calledor.kcc2015.view.SlideTabView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/*
 약도(Sketch Map) 화면: 약도마다 탭과 페이지를 하나씩 보여준다
 */
public class AtvSketchMap extends AtvFragmentBase {

    private View mBaseData = null;
    private View mBaseNodata = null;

    private SlideTabView mTab = null;
    private ViewPager mPager = null;
    private MyFragmentPagerAdapter mAdapter = null;

    private int mEventID = 0; // 이벤트 고유번호
    private int mModuleID = 0; // 모듈 고유번호
    private JSONObject mJsonModule = null;

    @Override
    protected boolean getBundle() {
        // getIntExtra returns 0 when an extra is absent, so a missing id fails the < 1 check below
        // and getBundle returns false.
        mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
        mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
        
        if(mEventID<1 || mModuleID<1) return false;

        // The null check treats a string that does not become a JSON object as invalid input,
        // which also makes getBundle return false.
        mJsonModule = JSONUtil.createObject(getIntent().getStringExtra("EXTRAS_JSON_STRING"));
        if (mJsonModule == null) return false;

        LogUtil.d("mEventID : "+mEventID);
        LogUtil.d("mModuleID : "+mModuleID);
        LogUtil.json(mJsonModule);

        return true;
    }

    @Override
    protected void setView() {
        setView(R.layout.atv_tab_slide);
    }

    @Override
    protected void findView() {
        mBaseData = findViewById(R.id.baseData);
        mBaseNodata = findViewById(R.id.baseNodata);

        mTab = (SlideTabView) findViewById(R.id.slideTab);
        mPager = (ViewPager) findViewById(R.id.pager);

        // properties holds a second JSON document stored as a string, so it is read as text and
        // parsed again before topbar can be read from it.
        String element_data_json = JSONUtil.getString(mJsonModule, "properties", "", false);
        JSONObject json_element_data = JSONUtil.createObject(element_data_json);
        // Only a topbar value of 1 shows the tab strip; 0, a missing key (default 0) or any other
        // value hides it.
        int isShowTop = JSONUtil.getInteger(json_element_data, "topbar", 0);
        int isShow = 1;
        if (isShowTop == isShow) {
            mTab.setVisibility(View.VISIBLE);
        } else {
            mTab.setVisibility(View.GONE);
        }

    }

    @Override
    protected void init() {
        Log.i("AtvSketchMap", "init()");

        mTxtTopTitle.setVisibility(View.VISIBLE);
        mTxtTopTitle.setText(JSONUtil.getString(mJsonModule, "name", ""));

        mBtnTopLeftImg.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);

        // The adapter must exist before the requests start, because the map list handler clears
        // and refills it.
        mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());

        callApi_getMapInfo();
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

        // A tab click also moves the pager, and setCurrentItem then fires onPageSelected below
        // when the page changes, so setTabOn can run twice with the same position for one click.
        mTab.setOnClickJsonListener(new InterfaceSet.OnClickJsonListener() {

            @Override
            public void onClick(View v, int position, JSONObject json) {
                mTab.setTabOn(position);
                mPager.setCurrentItem(position);
            }
        });

        // A swipe only needs to update the tab, because the pager is already on the new page.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mTab.setTabOn(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Requests this module's record at a path built from mModuleID, so module 12 gives
     * /api/v1/module/12; both handlers return without acting on the response, and nothing on
     * screen depends on it.
     */
    private void  callApi_getModuleInfo(){
    	
    	GPClient client = new GPClient(this);
    	client.setUri("https://quickguide.example" + String.format("/api/v1/module/%s", mModuleID));  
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
    
    
    /*
     * 약도 리스트
     */
    private void callApi_getMapInfo() {
        GPClient client = new GPClient(this, 200);
        client.setUri("https://quickguide.example/api/v1/map");
        client.addParameter("_method", "GET");
        client.addParameter("module_id", mModuleID);
        client.addProgress();
        client.setDecoder(new GJSONDecoder(2));
        // Every branch ends in finish(), so the screen closes after any failed list request; only
        // 401 and unlisted statuses show a toast, while 400 and 500 are only logged.
        client.addHandler(new GFailedHandler() {

            @Override
            public void failedExecute(GBean bean) { 
                LogUtil.d("failedExecute bean : "+bean.toString());
                LogUtil.d("failedExecute bean.getHttpStatus() : "+bean.getHttpStatus()); 
                if(bean.getHttpStatus() == 401){

                    Alert.toastLong(getContext(), "등록된 모듈이  없습니다."); 
                }else if(bean.getHttpStatus() == 400){

                    LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
                }else if(bean.getHttpStatus() == 500){

                    LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
                }else{
                    
                    Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
                }
                finish();
            }

        });
        client.addHandler(new IHttpHandler() {

            @SuppressWarnings("unchecked")
            @Override
            public GBean handle(GBean results) { 
                // The decoded entity is cast to a JSON array of map objects.
                JSONArray list = (JSONArray) results.get("entity"); 

                // Clearing first stops a repeated response from appending duplicate tabs and
                // pages.
                mAdapter.clear();
                mTab.clearTab();

                ArrayList<JSONObject> mapInfoList = new ArrayList<>();

                for (int i = 0; i < list.length(); ++i) {
                    mapInfoList.add(JSONUtil.getJSONObject(list, i));
                }
                // id 내림차순 정렬
                Collections.sort(mapInfoList, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject lhs, JSONObject rhs) {
                        // rhs minus lhs sorts by id in descending order, so ids 3, 7, 5 become 7,
                        // 5, 3; an entry without an id counts as 0.
                        return JSONUtil.getInteger(rhs, "id", 0) - JSONUtil.getInteger(lhs, "id", 0);
                    }
                });
                // Each map adds its tab and its page in the same loop, which keeps tab and page
                // positions aligned for the listeners in configureListener.
                for (int i = 0; i < mapInfoList.size(); ++i) {
                    JSONObject mapInfo = mapInfoList.get(i); 
                    String category_name = JSONUtil.getString(mapInfo, "name", "");
                    mTab.addTab(mapInfo, category_name);
                    mAdapter.addItem(new FrgSketchMap(mapInfo));
                }
                // Highlights the first tab, the one with the highest id, to match the pager's
                // starting page.
                mTab.setTabOn(0);
                mPager.setAdapter(mAdapter);

                // An entity array of length 0 shows the no-data layout instead of the tabs and
                // pager.
                setNodata(mAdapter.getCount() == 0 ? true : false);

                return null;
            }
        });

        GExecutor.getInstance().cancelAndExecute(client);
    }

    /**
     * Switches between the data and no-data containers; the message text is set only when the
     * empty view is shown.
     */
    private void setNodata(boolean show) {
        if (show) {
            ((TextView) findViewById(R.id.txtNoData)).setText(LangUtil.getStringFromRes(getContext(),
                    R.string.nodata_map1));
            mBaseData.setVisibility(View.GONE);
            mBaseNodata.setVisibility(View.VISIBLE);
        } else {
            mBaseData.setVisibility(View.VISIBLE);
            mBaseNodata.setVisibility(View.GONE);
        }
    }

}
