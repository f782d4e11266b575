/*
 * An activity that shows an image tab strip linked to a ViewPager, for an event and module whose
 * IDs come from the launching intent. getBundle accepts the screen only when both IDs are
 * positive. findView looks up the views, and init sets up the top bar, shows the custom tab strip
 * instead of the sliding tab layout, and builds an empty pager adapter. configureListener keeps
 * the tab strip and pager in step both ways: a tab tap moves the pager, and a swipe highlights the
 * matching tab.
 */
package com.calledor.kcc2015.atv.module.map;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.adapter.CustomImageItem;
import com.calledor.kcc2015.adapter.MyFragmentPagerAdapter;
import com.calledor.kcc2015.atv.AtvFragmentBase;
import com.calledor.kcc2015.common.InterfaceSet;
import com.calledor.kcc2015.net.http.GFailedHandler;
import com.calledor.kcc2015.net.http.GJSONDecoder;
import com.calledor.kcc2015.net.http.GPClient;
import com.calledor.kcc2015.net.http.GResultHandler;
import com.calledor.kcc2015.view.SlideTabViewCustom;
import com.calledor.kcc2015.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;

/**
 * AtvCustomImageMain
 */
public class AtvCustomImageMain extends AtvFragmentBase{
	/** 데이터 화면 */
	private View mBaseData = null;
	/** 빈 화면 */
	private View mBaseNodata = null;
	/** 이미지 탭  */
	private SlideTabViewCustom mTab = null;
	/** 이미지 탭과 연동되어있는 뷰 페이져  */
	private ViewPager mPager = null;
	/**
	 * this is a slide-able pager adapter.
	 */
	private MyFragmentPagerAdapter mTabAdapter = null;
	/** 이벤트 아이디 */
	private int mEventID = 0;
	/** 모듈ID */
	private int mModuleID = 0;	
	
	/* slider tab */
	private SlidingTabLayout mSlidingTabLayout;
	/** the tab-items for the slider. */
	private List<ImagePagerItem> mTabs = new ArrayList<ImagePagerItem>();
	/** clicked current fragment index */
	int mCurrentFragmentIndex;
	
	@Override
	protected boolean getBundle() {
		// A missing extra reads as 0, which then fails the check below.
		mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
		mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
		// Both IDs must be at least 1; for example, event 3 with module 0 returns false.
		return mEventID >= 1 && mModuleID >= 1;
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_custom_image_main);
	}

	@Override
	protected void findView() {
		// findView must run before init and configureListener, because both dereference these
		// fields without null checks.
		mBaseData = findViewById(R.id.baseData);
		mBaseNodata = findViewById(R.id.baseNodata);
		mTab = (SlideTabViewCustom) findViewById(R.id.slideTab); 
		mPager = (ViewPager) findViewById(R.id.pager);
		/* slider tab */
		mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
	}

	@Override
	protected void init() {
		/* top title setting */
		mTxtTopTitle.setVisibility(View.GONE);
		mImgTopTitle.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);

		// Only the custom tab strip is shown; the sliding layout is looked up but kept hidden.
		mTab.setVisibility(View.VISIBLE);
		mSlidingTabLayout.setVisibility(View.GONE);
		// The adapter must exist before setTabImageData runs, since that method clears it right
		// away.
		mTabAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());

		/* setTab */
		setTabImageData();
	}

	@Override
	protected void configureListener() {
		
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		mTab.setOnClickJsonListener(new InterfaceSet.OnClickJsonListener() {
			
			@Override
			public void onClick(View v, int position, JSONObject json) {
				// The tab is highlighted at once here; moving the pager then fires onPageSelected,
				// which sets the same tab on again.
				mTab.setTabOn(position);
				mPager.setCurrentItem(position);
			}
		});
		
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {
				// Swiping pages bypasses the tab listener, so the matching tab is highlighted here
				// instead.
				mTab.setTabOn(position);
			}
		});
	}

	private void callApi_getModuleInfo() {
		GPClient spc = new GPClient(this);
		spc.setUri("https://quickguide.example" + String.format("/api/v1/module/%s", mModuleID));
		spc.addParameter("_method", "GET");
		spc.setDecoder(new GJSONDecoder(1));
		spc.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {}
		});
		spc.addHandler(new GResultHandler() {
			@Override
			public GBean result(GBean bean, Object entity, int status, String reason, JSONObject json) {
				return null;
			}
		});
		GExecutor.getInstance().execute(spc);
	}

	public void setTabImageData() {
		// The adapter and the tab strip are both emptied, so page index and tab position start
		// from zero together.
		mTabAdapter.clear();
		mTab.clearTab();
	}

	
	/**
	 * Sample AdapterView Item that defines the title, indicator color,
	 * divider color and the correspond id of the module.
	 */
	static class ImagePagerItem {
		private final CharSequence mTitle;
		private final int mIndicatorColor;
		private final int mDividerColor;
		private final int mModuleId;
		private final int mImgResourceId;
		private final int mUnselectImgResourceId;

		/**
		 * An immutable holder: every field is final and set only here, so an item never changes
		 * after it is built.
		 */
		ImagePagerItem(CharSequence title, int indicatorColor,
				int dividerColor, int moduleId, int imgResourceId, int unselectImgResourceId) {
			mTitle = title;
			mIndicatorColor = indicatorColor;
			mDividerColor = dividerColor;
			mModuleId = moduleId;
			mImgResourceId = imgResourceId; 
			mUnselectImgResourceId = unselectImgResourceId; 
		}

		CharSequence getTitle() {
			return mTitle;
		}

		int getIndicatorColor() {
			return mIndicatorColor;
		}

		int getDividerColor() {
			return mDividerColor;
		}
		int getImgResourceId() {
			return mImgResourceId;
		}
		/**
		 * Returns the image resource for the tab's unselected state, next to getImgResourceId for
		 * the selected one.
		 */
		public int getmUnselectImgResourceId() {
			return mUnselectImgResourceId;
		}
	}

	public ArrayList<CustomImageItem> getModuleItem(int position) {
		ArrayList<CustomImageItem> items = new ArrayList<CustomImageItem>();
		return items;
	}
}
