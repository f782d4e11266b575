/*
 * Shows a list of file paths passed in the intent as swipeable pages, with one FrgSketchMap
 * fragment per path, under a title bar with a back button. getBundle reads the list. setView
 * inflates the slide-tab layout and builds the image loader options. findView looks up the views
 * and hides the tab strip. init clears the image caches and fills the pager, and configureListener
 * wires back navigation and keeps tab and pager selection in step. init uses the loader from
 * setView, the views from findView and the list from getBundle, so it has to run after all three.
 */
package com.calledor.kcc2015.atv.module.schedule;

import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.adapter.MyFragmentPagerAdapter;
import com.calledor.kcc2015.atv.AtvFragmentBase;
import com.calledor.kcc2015.atv.module.map.FrgSketchMap;
import com.calledor.kcc2015.common.InterfaceSet;
import com.calledor.kcc2015.util.LangUtil;
import com.calledor.kcc2015.util.LogUtil;
import com.calledor.kcc2015.view.SlideTabView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import org.json.JSONObject;

public class AtvImageView extends AtvFragmentBase {

    private View mBaseData = null;		// 데이터
    private View mBaseNodata = null;	// 등록된 정보가 없음.

    private SlideTabView mTab = null;	// 탭
    private ViewPager mPager = null;	// 페이져
    private MyFragmentPagerAdapter mAdapter = null;

    private int mEventID = 0;		// 이벤트 아이디
    private int mModuleID = 0;
    private JSONObject mJsonModule = null;
    DisplayImageOptions options;
    ImageLoader imageLoader;
    /**
     * Holds the page file paths in page order; getBundle replaces this empty default with the
     * intent's "pdflist" extra.
     */
    ArrayList<String> filelist = new ArrayList<>();
    @Override
    protected boolean getBundle() {
        mModuleID = getIntent().getIntExtra("mModuleID", 0);
        LogUtil.d("mModuleID1234: "+mModuleID);
        filelist = getIntent().getStringArrayListExtra("pdflist");
        return true;
    }

    @Override
    protected void setView() {
        setView(R.layout.atv_tab_slide);
        imageLoader= ImageLoader.getInstance();
        // Keeps images in memory and on disk, scales them exactly to the target view and decodes
        // them as RGB_565, which uses two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    protected void findView() {
        mBaseData = findViewById(R.id.baseData);	// 데이터
        mBaseNodata = findViewById(R.id.baseNodata);	// 등록된 정보가 없음.

        mTab = (SlideTabView) findViewById(R.id.slideTab);			// 탭
        mPager = (ViewPager) findViewById(R.id.pager);				// 페이져

        mTab.setVisibility(View.GONE);	// 탭을 감춘다.
    }

    @Override
    protected void init() {
        Log.i("AtvSketchMap", "init()");
        // ImageLoader.getInstance returns a shared singleton, so these calls empty the disk and
        // memory caches for the whole app each time this screen initialises, and pages load their
        // images again.
        imageLoader.clearDiscCache();
        imageLoader.clearMemoryCache();
        mTxtTopTitle.setVisibility(View.VISIBLE);
        mTxtTopTitle.setText("전체 일정");

        mBtnTopLeftImg.setVisibility(View.VISIBLE);

        // 이전 페이지로 돌아간다.
        mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);

        mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        mAdapter.clear();

        mTab.clearTab();

        // Adds one fragment per path in list order, so page i shows filelist.get(i); for example,
        // three paths give pages 0 to 2.
        int i = 0;
        for(i = 0; i < filelist.size(); i++){
            String filePath = filelist.get(i);
            mAdapter.addItem(new FrgSketchMap(filePath));
        }
        // Marks the first tab as selected, which matches the pager's initial page 0.
        mTab.setTabOn(0);

        mPager.setAdapter(mAdapter);
    }

    @Override
    protected void configureListener() {
        mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This listener and the page change listener below each update the other's selection:
        // tapping tab 2 moves the pager to page 2, and swiping to page 2 highlights tab 2.
        mTab.setOnClickJsonListener(new InterfaceSet.OnClickJsonListener() {

            @Override
            public void onClick(View v, int index, JSONObject json) {
                mTab.setTabOn(index);				// 탭 선택이 바껴이겄다.
                mPager.setCurrentItem(index);		// 페이져를 바꾸어 줌.
            }
        });

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                mTab.setTabOn(index);				// 탭 선택이 바껴이겄다.
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });
    }

    /**
     * Switches between the data area and the no-data area; before showing the no-data area it
     * fills txtNoData with the localized nodata_map1 string.
     */
    private void setNodata(boolean isShow) {

        if(isShow) {
            ((TextView) findViewById(R.id.txtNoData)).setText(LangUtil.getStringFromRes(getContext(), R.string.nodata_map1));
            mBaseData.setVisibility(View.GONE);	// 데이터
            mBaseNodata.setVisibility(View.VISIBLE);	// 등록된 정보가 없음.
        }else {
            mBaseData.setVisibility(View.VISIBLE);	// 데이터
            mBaseNodata.setVisibility(View.GONE);	// 등록된 정보가 없음.
        }
    }


}
