/*
 * Shows a module's sponsor list with an auto-rotating banner strip above it. getBundle reads the
 * module JSON and IDs from the intent; init then sets the title, sizes the banner pager, installs
 * the row factory and starts two requests. The sponsor request fills the list and, only when it
 * succeeds, requests the banners, each of which becomes a pager page; any sponsor failure closes
 * the screen. One Handler and Runnable advance the pager, rescheduled from each page's order value
 * whenever a page settles or is selected, started in onStart and removed in onStop.
 */
package com.calledor.kcc2015.atv.module.sponsor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.adapter.ImageViewPagerAdapter;
import com.calledor.kcc2015.atv.AtvBase;
import com.calledor.kcc2015.common.Constants;
import com.calledor.kcc2015.net.http.GFailedHandler;
import com.calledor.kcc2015.net.http.GJSONDecoder;
import com.calledor.kcc2015.net.http.GPClient;
import com.calledor.kcc2015.net.http.GResultHandler;
import com.calledor.kcc2015.util.Alert;
import com.calledor.kcc2015.util.FormatUtil;
import com.calledor.kcc2015.util.ImageUtil;
import com.calledor.kcc2015.util.JSONUtil;
import com.calledor.kcc2015.util.LangUtil;
import com.calledor.kcc2015.util.LogUtil;
import com.calledor.kcc2015.view.GImageView;
import com.calledor.kcc2015.view.GListView;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

public class AtvModuleSponsor extends AtvBase {

    private GListView mList;
    private LinearLayout mBaseNodata;
    private TextView mTxtNoData;
    private ViewPager mBannerPager;
    private ImageViewPagerAdapter mBannerPagerAdapter;

    private int mEventID;   //  이벤트 구분 ID
    private int mModuleID;  //  모듈 구분 ID
    /**
     * Module JSON passed in the intent; init reads its name or name_en for the top title.
     */
    private JSONObject mJsonSponsor;

    //////////// 배너 //////////////////////////////////////////////////////////////////////////////////////

    private Handler mBannerHandler = new Handler();
    /**
     * Advances the banner one page per run and wraps to the first page without animation, e.g.
     * with 3 pages at position 2, next is 3 >= 3, so it jumps to 0. It returns at once when the
     * adapter is empty, so an early post is harmless.
     */
    private Runnable mBannerRunnable = new Runnable() {
        public void run() {

            int position = mBannerPager.getCurrentItem();
            int itemCount = mBannerPagerAdapter.getCount();
            if (itemCount == 0) {
                return;
            }

            int nextPosition = position + 1;
            LogUtil.e(nextPosition);
            if (nextPosition >= itemCount) {
                mBannerPager.setCurrentItem(0, false);
            } else {
                mBannerPager.setCurrentItem(nextPosition, true);
            }
        }
    };

    /**
     * Views are bound later in findView and the adapter is created in init, so every reference
     * stays null until those run.
     */
    public AtvModuleSponsor() {
        mList = null;
        mBaseNodata = null;
        mTxtNoData = null;
        mBannerPager = null;
        mBannerPagerAdapter = null;
        mEventID = 0;
        mModuleID = 0;
        mJsonSponsor = null;
    }

    @Override
    protected boolean getBundle() {
        // The IDs default to 0 when absent, which the range check below rejects.
        String strInfo = getIntent().getStringExtra("EXTRAS_JSON_STRING");
        mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
        mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);

        if (FormatUtil.isNullorEmpty(strInfo)) {
            return false;
        }

        // Succeeds only when both IDs are at least 1; an ID of 0 or below, or an empty JSON
        // string, returns false before mJsonSponsor is parsed.
        if (mEventID >= 1 && mModuleID >= 1) {
        } else {
            return false;
        }

        mJsonSponsor = JSONUtil.createObject(strInfo);

        LogUtil.d("mEventID : " + mEventID);
        LogUtil.d("mModuleID : " + mModuleID);
        return true;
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
        mBannerPager = (ViewPager) findViewById(R.id.pagerBanner);
    }

    @Override
    protected void init() {

        // Falls back to an empty title when the key is missing; the English key replaces the
        // default name only when the language type is English.
        String title = JSONUtil.getString(mJsonSponsor, "name", "");
        if (mLanguageType == Constants.LANG_TYPE_EN) {
            title = JSONUtil.getString(mJsonSponsor, "name_en", "");
        }

        mTxtTopTitle.setText(title);
        mTxtTopTitle.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setVisibility(View.VISIBLE);

        mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);

        getDisplaySize();

        //배너
        mBannerPagerAdapter = new ImageViewPagerAdapter();
        mBannerPager.setAdapter(mBannerPagerAdapter);
        // Banner height is 15% of mDeviceSize[0], which getDisplaySize fills just above, e.g. 1080
        // gives (int) 162.0 = 162.
        mBannerPager.getLayoutParams().height = (int) (mDeviceSize[0] * 0.15);

        // The row factory must be installed before the sponsor response calls mList.addItems, so
        // it comes first.
        setData();
        callApi_getSponsorInfo();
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

    }

    public void setData() {
        // Each list row shows the item's name and summary, with empty text when a key is missing.
        mList.setViewMaker(R.layout.row_module_sponsor, new GListView.IMakeView() {
            @Override
            public View makeView(GListView.GListAdapter adapter, int position, View view, ViewGroup parent) {
                final JSONObject json = adapter.getItem(position);

                // 타이틀 및 내용셋
                TextView mTxtTitle = null;
                TextView mTxtInfo = null;
                LinearLayout mBaseTitle = null;
                mTxtTitle = (TextView) view.findViewById(R.id.txtTitle1);
                mTxtInfo = (TextView) view.findViewById(R.id.txtTitle2);
                mBaseTitle = (LinearLayout) view.findViewById(R.id.baseTitle);

                mTxtTitle.setText(JSONUtil.getString(json, "name", ""));
                mTxtInfo.setText(JSONUtil.getString(json, "summary", ""));

                mBaseTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the module ID rather than the event ID, together with the row's
                        // own JSON.
                        Intent i = new Intent(v.getContext(), AtvModuleSponsorInfo.class);
                        i.putExtra("EXTRAS_JSON_STRING", json.toString());
                        i.putExtra("EXTRAS_MODULE_ID", mModuleID);
                        startActivity(i);
                    }
                });

                return view;
            }
        });
    }

    /**
     * Loads the module's sponsors into the list; on success it chains the banner request, so
     * banners appear only after a successful sponsor load.
     */
    private void callApi_getSponsorInfo() {
        GPClient client = new GPClient(this, 200);
        client.setUri("https://eventapp.example/api/v1/sponsor");

        client.addParameter("_method", "GET");
        client.addParameter("module_id", mModuleID);

        client.addProgress();
        client.setDecoder(new GJSONDecoder(2));
        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean bean) {

                LogUtil.d("failedExecute bean : " + bean.toString());
                LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());

                // Only 401 and the catch-all branch show a toast; 400 and 500 are only logged.
                if (bean.getHttpStatus() == 401) {   //   -- 등록된 모듈이  없습니다.
                    Alert.toastLong(AtvModuleSponsor.this.getContext(), "등록된 모듈이  없습니다.");
                } else if (bean.getHttpStatus() == 400) {    //   -- API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시
                    LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
                } else if (bean.getHttpStatus() == 500) { //   -- API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시
                    LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
                } else {
                    Alert.toastLong(AtvModuleSponsor.this.getContext(), LangUtil.getStringFromRes(AtvModuleSponsor.this.getContext(), R.string.alert_system));
                }
                // Runs after every failure branch, so any failed sponsor load closes the screen.
                AtvModuleSponsor.this.finish();
            }
        });

        client.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean bean) {

                // The sponsor rows come from the bean's entity, which is cast directly to a
                // JSONArray.
                JSONArray ja = (JSONArray) bean.get("entity");
                LogUtil.d(ja.toString());
                mList.addItems(ja);

                // Uses the total count after appending, so the empty view shows only when the list
                // holds no rows at all.
                setNodata(mList.getCountAll() == 0);

                callApi_getEventBannerList();

                return null;
            }
        });
        GExecutor.getInstance().cancelAndExecute(client);
    }

    /**
     * Requests the module record by ID in the path; both handlers do nothing, so the response does
     * not change the screen.
     */
    private void callApi_getModuleInfo() {
        String formatUrl = String.format("/api/v1/module/%s", mModuleID);

        GPClient client = new GPClient(this);
        client.setUri("https://eventapp.example" + formatUrl);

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

    private void setNodata(boolean isNoData) {
        if (isNoData) {
            mTxtNoData.setText(LangUtil.getStringFromRes(getContext(), R.string.nodata_sponsor));
            mList.setVisibility(View.GONE);
            mBaseNodata.setVisibility(View.VISIBLE);
        } else {
            mList.setVisibility(View.VISIBLE);
            mBaseNodata.setVisibility(View.GONE);
        }
    }

    private void callApi_getEventBannerList() {

        GPClient client = new GPClient(this, 200);
        client.setUri("https://eventapp.example/api/v1/banner");

        client.addParameter("_method", "GET");
        client.addParameter("module_id", mModuleID);
        client.setDecoder(new GJSONDecoder(2));
        client.addProgress();
        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean bean) {
                // A failed banner load hides only the pager; the sponsor list stays visible.
                mBannerPager.setVisibility(View.GONE);
            }
        });
        client.addHandler(new GResultHandler() {

            @Override
            public GBean result(GBean bean, Object entity, int status, String reason, JSONObject json) {
                // The decoded entity is passed on as the banner array; a null or empty array hides
                // the pager in setDataBanner.
                JSONArray array = (JSONArray) entity;
                setDataBanner(array);
                return null;
            }

        });
        GExecutor.getInstance().cancelAndExecute(client);
    }

    private void setDataBanner(JSONArray array) {
        // 배너
        mBannerHandler.removeCallbacks(mBannerRunnable);

        // The pending timer is removed first so it cannot advance a pager whose pages are being
        // rebuilt; the offscreen limit keeps up to 10 pages on each side of the current one alive.
        mBannerPager.setOffscreenPageLimit(10);
        if (array == null || array.length() == 0) {
            mBannerPager.setVisibility(View.GONE);
            return;
        }
        mBannerPager.setVisibility(View.VISIBLE);

        // Clears old pages so a repeated load replaces the banners instead of appending to them.
        mBannerPagerAdapter.clear();

        // Called by the adapter with a page's view and JSON; it rebinds the image and click
        // handling the same way as the loop below.
        mBannerPagerAdapter.setOnReLoadJsonListener(new ImageViewPagerAdapter.IReLoadJsonListener() {
            @Override
            public void onReLoad(final GImageView imageview, final JSONObject json) {

                LogUtil.d("배너 리로딩 : " + json.toString());

                String imgUrlS = JSONUtil.getString(json, "banner", "", false);

                setImageView(imageview, imgUrlS);

                imageview.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String sLoc = JSONUtil.getString(json, "href", "", false);

                        if (!FormatUtil.isNullorEmpty(sLoc)) {

                            if (!(sLoc.startsWith("http://") || sLoc.startsWith("https://"))) {

                                sLoc = "http://" + sLoc;

                            }

                            // Any exception from parsing or launching the link, such as no app
                            // handling ACTION_VIEW, is ignored so a tap cannot crash the screen.
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sLoc));
                                startActivity(intent);
                            } catch (Exception e) {
                            }

                        }
                    }
                });
            }
        });

        // 배너
        for (int i = 0; i < array.length(); ++i) {

            final JSONObject json = JSONUtil.getJSONObject(array, i);


            // One new image view per banner entry, in array order, so page i shows entry i.
            final GImageView imageview = new GImageView(this);

            String imgUrlS = JSONUtil.getString(json, "banner", "", false);

            setImageView(imageview, imgUrlS);

            imageview.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String sLoc = JSONUtil.getString(json, "href", "", false);

                    if (!FormatUtil.isNullorEmpty(sLoc)) {

                        if (!(sLoc.startsWith("http://") || sLoc.startsWith("https://"))) {

                            sLoc = "http://" + sLoc;

                        }

                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sLoc));
                            startActivity(intent);
                        } catch (Exception e) {
                        }

                    }
                }
            });

            // Registers the page with its image URL and JSON; getItemJson later reads each page's
            // delay from this JSON.
            mBannerPagerAdapter.add(imageview, JSONUtil.getString(json, "banner", "", false), json);
        }

        // Every settle or selection restarts the timer, so a manual swipe resets the countdown
        // instead of stacking extra posts.
        mBannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                mBannerHandler.removeCallbacks(mBannerRunnable);
                // An offset of exactly 0 means the pager has settled on page arg0, so only then is
                // the next advance scheduled.
                if (arg1 == 0f) {
                    int time = JSONUtil.getInteger(mBannerPagerAdapter.getItemJson(arg0), "order", 10) * 1000;
                    LogUtil.d("time : " + time);
                    mBannerHandler.postDelayed(mBannerRunnable, time);
                }
            }

            @Override
            public void onPageSelected(int arg0) {

                // The order field is used as seconds before the next advance, defaulting to 10,
                // e.g. order 3 gives 3000 ms.
                int time = JSONUtil.getInteger(mBannerPagerAdapter.getItemJson(arg0), "order", 10) * 1000;

                LogUtil.d("time : " + time);

                mBannerHandler.removeCallbacks(mBannerRunnable);
                mBannerHandler.postDelayed(mBannerRunnable, time);

                LogUtil.d(arg0);
            }
        });

        // Starts on the first page and schedules its timer directly, with no wait for a selection
        // event.
        mBannerPager.setCurrentItem(0);
        int time = JSONUtil.getInteger(mBannerPagerAdapter.getItemJson(0), "order", 10) * 1000;

        mBannerHandler.removeCallbacks(mBannerRunnable);
        mBannerHandler.postDelayed(mBannerRunnable, time);


    }

    /**
     * Binds a banner image to a view, showing the quick-banner drawable when the URL is empty.
     */
    private void setImageView(final GImageView imageview, final String url) {

        imageview.setScaleType(ImageView.ScaleType.FIT_XY);
        // Clearing the callback and tag first keeps a result from an earlier binding of this view
        // from being applied after a rebind.
        imageview.setCallback(null);

        imageview.setTag(null);

        if (!FormatUtil.isNullorEmpty(url)) {
            imageview.setCallback(new GImageView.Callback() {

                @Override
                public void callback(int result, Object tag, Bitmap bmp) {
                    // A null bitmap leaves the view untouched and untagged, so the tag is set only
                    // after a successful load.
                    if (null == bmp) {
                        return;
                    }
                    imageview.setImageBitmap(bmp);

                    imageview.setTag(url);
                }
            });
            imageview.setImageURL(ImageUtil.wrapImgUrl(url, ""), url);
        } else {


            // With an empty URL the placeholder is shown at once and the tag holds that empty
            // value.
            imageview.setTag(url);
            imageview.setImageResource(R.drawable.banner_quick);


        }
    }


    @Override
    protected void onStart()

    {

        super.onStart();

        if (mBannerHandler != null) {
            // Posting without delay runs the rotation step right away, so a visible banner
            // advances one page whenever the screen starts.
            mBannerHandler.post(mBannerRunnable);

        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mBannerHandler != null) {
            // Stops the rotation while the screen is not visible; onStart restarts it.
            mBannerHandler.removeCallbacks(mBannerRunnable);
        }
    }
}
