/*
 * Shows one sponsor's detail screen, built from a JSON object passed in the launching Intent.
 * getBundle parses that JSON and reads a module id, findView looks up the widgets, and init fills
 * the header image, the name, summary and description texts, and one tappable row per entry of the
 * "links" array. init also sets up a banner ViewPager, hidden at first, and sends a request for
 * the sponsor by id. When setDataBanner receives a banner array, it fills the pager and starts a
 * Handler-driven slideshow; mBannerRunnable, the page-change listener, onStart and onStop all post
 * or remove that same Runnable.
 */
package com.calledor.kcc2015.atv.module.sponsor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.adapter.ImageViewPagerAdapter;
import com.calledor.kcc2015.atv.AtvBase;
import com.calledor.kcc2015.net.http.GFailedHandler;
import com.calledor.kcc2015.net.http.GJSONDecoder;
import com.calledor.kcc2015.net.http.GPClient;
import com.calledor.kcc2015.net.http.GResultHandler;
import com.calledor.kcc2015.util.Alert;
import com.calledor.kcc2015.util.FormatUtil;
import com.calledor.kcc2015.util.ImageUtil;
import com.calledor.kcc2015.util.InflateUtil;
import com.calledor.kcc2015.util.JSONUtil;
import com.calledor.kcc2015.util.LangUtil;
import com.calledor.kcc2015.util.LogUtil;
import com.calledor.kcc2015.view.GImageView;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * Hooks into AtvBase's screen-setup steps; init reads mJsonSponsor from getBundle and the widgets
 * from findView, so both must have run before it.
 */
public class AtvModuleSponsorInfo extends AtvBase
{
	// --------------------------------------
	// JSON
	// --------------------------------------
	private JSONObject mJsonSponsor = null;

	// --------------------------------------
	// Widget
	// --------------------------------------
	private TextView mTxtName = null;
	private TextView mTxtPartner = null;
	private TextView mTxtDesc = null;
	private LinearLayout mBaseDesc = null;
	private GImageView mImgModule = null;
	private ViewPager mBannerPager = null;
	private ImageViewPagerAdapter mBannerPagerAdapter = null;

	// --------------------------------------
	// Variable
	// --------------------------------------
	private int mModuleID = -1;

	@Override
	protected boolean getBundle()
	{
		// A null or empty extra returns false before mJsonSponsor and mModuleID are set, so both
		// keep their defaults of null and -1.
		String json = getIntent().getStringExtra(
				"EXTRAS_JSON_STRING");

		if (FormatUtil.isNullorEmpty(json))
		{
			return false;
		}

		// JSONObject 로 변환한다.
		mJsonSponsor = JSONUtil.createObject(json);
		// The module id defaults to -1 when the extra is absent; only the banner request sends it.
		mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", -1);
		return true;
	}

	@Override
	protected void setView()
	{
		setView(R.layout.atv_module_sponsor_info);
	}

	@Override
	protected void findView()
	{
		mTxtName = (TextView)findViewById(R.id.txtName);
		mTxtPartner = (TextView)findViewById(R.id.txtPartner);
		mTxtDesc = (TextView)findViewById(R.id.txtDesc);
		mBaseDesc = (LinearLayout)findViewById(R.id.baseDesc);
		mImgModule = (GImageView)findViewById(R.id.imgModule);
		mBannerPager = (ViewPager)findViewById(R.id.pagerBanner);

	}

	@Override
	protected void init()
	{
		// 화면 크기를 구한다.
		getDisplaySize();
		
		// Scales the header image height to mDeviceSize[0] in a 480:267 ratio, e.g. 1080 gives
		// 1080 / 480.0 * 267.0 = 600.75, truncated to 600.
		mImgModule.getLayoutParams().height = (int)(mDeviceSize[0] / 480.0 * 267.0);
		

		// --------------------------------------
		// 탑바
		// --------------------------------------
		mTxtTopTitle.setVisibility(View.VISIBLE);
		mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(),
				R.string.detail_info));
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);

		// --------------------------------------
		// 데이터를 세팅한다.
		// --------------------------------------
		mImgModule.getLayoutParams().height = (int) (mDeviceSize[0] / 480.0 * 267.0);

		// 업체 대표 이미지 썸네일을 넣는다.
		String strImageUrl = JSONUtil.getString(mJsonSponsor, "photo_1");

		// Falls back to the thumbnail when "photo_1" is missing or empty; if both are empty, no
		// image URL is set.
		if (FormatUtil.isNullorEmpty(strImageUrl))
		{
			strImageUrl = JSONUtil.getString(mJsonSponsor, "photo_1_thumb");
		}

		if (!FormatUtil.isNullorEmpty(strImageUrl))
		{
			mImgModule.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The JSON holds a path that is appended to the fixed host; the raw path is passed as
			// the second argument.
			mImgModule.setImageURL("https://quickguide.example" + strImageUrl,
					strImageUrl);
		}

		// 업체명
		mTxtName.setText(JSONUtil.getString(mJsonSponsor, "name", ""));

		// 업체 요약
		mTxtPartner.setText(JSONUtil.getString(mJsonSponsor, "summary", ""));

		// 업체 상세설명
		mTxtDesc.setText(JSONUtil.getString(mJsonSponsor, "desc", ""));

		// Link rows are appended inside mBaseDesc, after whatever the layout already contains
		// there.
		addLinks(mBaseDesc, JSONUtil.getJSONArray(mJsonSponsor, "links"));

		getDisplaySize();
		// 배너 페이저 어뎁터,
		mBannerPagerAdapter = new ImageViewPagerAdapter();
		mBannerPager.setAdapter(mBannerPagerAdapter);
		// The banner strip is 15% of mDeviceSize[0] tall, e.g. 1080 gives 162 pixels, and stays
		// GONE until made visible elsewhere.
		mBannerPager.getLayoutParams().height = (int) (mDeviceSize[0] * 0.15);
		mBannerPager.setVisibility(View.GONE);

		// 업체 정보를 가져온다.
		callApi_getSponsorInfo();
	}

	/**
	 * Adds nothing for a null or empty array; otherwise adds one container view and one row per
	 * link inside it, and the same params object sizes both.
	 */
	private void addLinks(ViewGroup _viewGroup, JSONArray _jsonArrayLinks)
	{
		if (_jsonArrayLinks == null || _jsonArrayLinks.length() <= 0)
		{
			return;
		}

		// 링크 전체 창을 뜻 하는 것 전체가 감싸게 되는 뷰
		View viewLink = InflateUtil.inflate(this, R.layout.item_add_base, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// View 를 뷰그룹 최상위
		_viewGroup.addView(viewLink, params);

		for (int i = 0; i < _jsonArrayLinks.length(); i++)
		{
			JSONObject joLink = JSONUtil.getJSONObject(_jsonArrayLinks, i);

			// 뷰 그룹 세팅
			View viewAddLink = InflateUtil.inflate(this,
					R.layout.item_add_link, null);
			((LinearLayout)viewLink).addView(viewAddLink, params);

			// 뷰 세팅
			LinearLayout layoutBaseRow = (LinearLayout)viewAddLink
					.findViewById(R.id.baseRow);

			TextView txtHomePageTitle = (TextView)viewAddLink
					.findViewById(R.id.txtHomePageTitle);
			TextView txtHomePage = (TextView)viewAddLink
					.findViewById(R.id.txtHomePage);

			// Only the link name is shown; the URL text is set but hidden.
			txtHomePage.setVisibility(View.GONE);
			
			txtHomePageTitle.setText(JSONUtil.getString(joLink, "name", ""));

			// URL 부분 부터는 'http://' 을 붙도록 한다.
			String strHref = JSONUtil.getString(joLink, "href", "");
			if (!strHref.startsWith("http://")
					&& !strHref.startsWith("https://"))
			{
				strHref = "http://" + strHref;
			}
			txtHomePage.setText(strHref);
			// Copied to a final local so the click listener created in this loop pass keeps this
			// row's URL.
			final String link_url = strHref;

			layoutBaseRow.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Any exception, such as no app being able to handle the URL, is logged
					// instead of ending the activity.
					try
					{
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(link_url));
						startActivity(intent);
					}
					catch (Exception e1)
					{
						Log.e("ACTION_VIEW 에러", e1.toString());
					}
				}
			});
		}
	}

	@Override
	protected void configureListener()
	{
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});
	}

	// --------------------------------------
	// 서버에서 모듈ID 에 대한 배너 리스트를 가져온다.
	// --------------------------------------
	private void callApi_getEventBannerList()
	{
		// Requests the banner list for mModuleID and hands the decoded array to setDataBanner.
		GPClient client = new GPClient(this, 200);
		client.setUri("https://quickguide.example/api/v1/banner");
		client.addParameter("_method", "GET");
		client.addParameter("module_id", mModuleID);
		client.setDecoder(new GJSONDecoder(2));
		client.addProgress();

		client.addHandler(new GFailedHandler()
		{
			@Override
			public void failedExecute(GBean bean)
			{
				// 배너를 숨긴다.
				mBannerPager.setVisibility(View.GONE);
			}
		});

		client.addHandler(new GResultHandler()
		{
			@Override
			public GBean result(GBean bean, Object objResult, int status,
					String reason, JSONObject json)
			{
				// The decoded result is cast straight to JSONArray, so a non-array result throws
				// here.
				JSONArray jaDefault = (JSONArray)objResult;

				// 데이터를 세팅한다.
				setDataBanner(jaDefault);
				return null;
			}
		});

		GExecutor.getInstance().execute(client);
	}

	// --------------------------------------
	// 배너 자동 넘김 핸들러
	// --------------------------------------
	private Handler mBannerHandler = new Handler();

	// --------------------------------------
	// 배너 데이터를 세팅한다.
	// --------------------------------------
	private void setDataBanner(final JSONArray _jaBanner)
	{
		// 이전 핸들러를 제거한다.
		mBannerHandler.removeCallbacks(mBannerRunnable);
		// Cancels any pending auto-advance first, so rebuilding the banners never leaves a timer
		// from the old set; the page limit keeps up to 10 pages on each side in memory.
		mBannerPager.setOffscreenPageLimit(10);

		if (_jaBanner == null || _jaBanner.length() == 0)
		{
			mBannerPager.setVisibility(View.GONE);
			return;
		}

		// 전 데이터를 지운다.
		mBannerPagerAdapter.clear();
		// Pages the adapter reloads get their image and click target from the JSON saved with
		// them, so a reloaded view opens the same link as the view first created for it.
		mBannerPagerAdapter
				.setOnReLoadJsonListener(new ImageViewPagerAdapter.IReLoadJsonListener()
				{
					@Override
					public void onReLoad(final GImageView _imageView,
							final JSONObject _object)
					{
						LogUtil.d("배너 리로딩 : " + _object.toString());

						setImageView(_imageView, JSONUtil.getString(_object,
								"banner", "", false));
						_imageView.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								String links = JSONUtil.getString(_object,
										"href", "", false);

								if (!FormatUtil.isNullorEmpty(links))
								{
									if (!links.startsWith("http://")
											&& !links.startsWith("https://"))
									{
										links = "http://" + links;
									}

									try
									{
										Intent intent = new Intent(
												Intent.ACTION_VIEW, Uri
														.parse(links));
										startActivity(intent);
									}
									catch (Exception e1)
									{
									}
								}
							}
						});

					}
				});

		for (int i = 0; i < _jaBanner.length(); i++)
		{
			final JSONObject json = JSONUtil.getJSONObject(_jaBanner, i);

			// Each banner gets a new view whose tap opens that banner's own href, captured through
			// the final json.
			GImageView imageView = new GImageView(this);
			setImageView(imageView, JSONUtil.getString(json, "banner", "",
					false));
			imageView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String links = JSONUtil.getString(json, "href", "", false);

					if (!FormatUtil.isNullorEmpty(links))
					{
						if (!links.startsWith("http://")
								&& !links.startsWith("https://"))
						{
							links = "http://" + links;
						}

						try
						{
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri
									.parse(links));
							startActivity(intent);
						}
						catch (Exception e1)
						{
						}
					}
				}
			});
			// Stores the view, its image URL and its JSON together; getItemJson later reads the
			// "order" value from that JSON.
			mBannerPagerAdapter.add(imageView, JSONUtil.getString(json,
					"banner", "", false), json);
		}

		// 페이지 체인지 리스너를 연결한다.
		mBannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
				mBannerHandler.removeCallbacks(mBannerRunnable);
				// An offset of 0 means the page has settled, so the timer restarts with that
				// page's delay; while the user drags, the timer stays cancelled.
				if (arg1 == 0)
				{
					// The "order" field is used as seconds, default 10, e.g. order 5 gives 5 *
					// 1000 = 5000 ms before the next page.
					int intvl = JSONUtil.getInteger(mBannerPagerAdapter
							.getItemJson(arg0), "order", 10) * 1000;
					LogUtil.d("time : " + intvl);
					mBannerHandler.postDelayed(mBannerRunnable, intvl);
				}
			}

			@Override
			public void onPageSelected(int arg0)
			{
				int intvl = JSONUtil.getInteger(mBannerPagerAdapter
						.getItemJson(arg0), "order", 10) * 1000;
				LogUtil.d("time : " + intvl);
				mBannerHandler.removeCallbacks(mBannerRunnable);
				mBannerHandler.postDelayed(mBannerRunnable, intvl);
				LogUtil.d(arg0);
			}
		});

		// 첫번째 배너의 슬라이딩 시간을 구한다.
		mBannerPager.setCurrentItem(0);
		// Starts the slideshow from the first banner's delay, whatever page the pager showed
		// before.
		int intvl = JSONUtil.getInteger(mBannerPagerAdapter.getItemJson(0),
				"order", 10) * 1000;
		mBannerHandler.removeCallbacks(mBannerRunnable);
		mBannerHandler.postDelayed(mBannerRunnable, intvl);
	}

	// --------------------------------------
	// Runnable
	// --------------------------------------
	private Runnable mBannerRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// 현재 번호를 구한다.
			int position = mBannerPager.getCurrentItem();

			// 전체 리스트 카운트를 구한다.
			int count = mBannerPagerAdapter.getCount();

			// Does nothing while no banners are loaded, so the post from onStart is harmless
			// before data arrives.
			if (count == 0)
			{
				return;
			}

			// 다음 번호를 구한다.
			int next = position + 1;

			LogUtil.e(next);
			// 현재 번호와 전체 리스트의 카운트가 같으면, 처음 번호로 셋팅한다.
			if (next >= count)
			{
				// Wraps to the first page without animation, e.g. count 3 and position 2 give next
				// 3, which is not below 3, so page 0 is shown; other steps scroll smoothly.
				mBannerPager.setCurrentItem(0, false);
			}
			else
			{
				mBannerPager.setCurrentItem(next, true);
			}
		}
	};

	// --------------------------------------
	// Image View 를 세팅하는 함수
	// --------------------------------------
	private void setImageView(final GImageView imageView, final String url)
	{
		// The callback and tag are cleared first so a reused view is not updated by an earlier
		// request or seen as already loaded.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setCallback(null);
		imageView.setTag(null);
		if (!FormatUtil.isNullorEmpty(url))
		{
			imageView.setCallback(new GImageView.Callback()
			{
				@Override
				public void callback(int result, Object tag, Bitmap bitmap)
				{
					if (bitmap != null)
					{
						imageView.setImageBitmap(bitmap);
						// The tag is set to the URL only after a bitmap arrives, so a tag equal to
						// the URL marks a finished load; a null bitmap leaves the old image and a
						// null tag.
						imageView.setTag(url);
					}
				}
			});
			imageView.setImageURL(ImageUtil.wrapImgUrl(url, ""), url);
		}
		else
		{
			// An empty URL shows the bundled placeholder at once and tags the view with that same
			// empty value.
			imageView.setTag(url);
			imageView.setImageResource(R.drawable.banner_quick);
		}
	}

	// --------------------------------------
	// 서버에서 해당 스폰서의 정보를 가져온다.
	// --------------------------------------
	private void callApi_getSponsorInfo()
	{
		// Builds the path from the sponsor's "id"; a missing id gives a URL ending in "sponsor/".
		GPClient client = new GPClient(this, 200);
		client.setUri("https://quickguide.example/api/v1/sponsor/"
				+ JSONUtil.getString(mJsonSponsor, "id", ""));
		client.addParameter("_method", "GET");
		client.addProgress();
		client.setDecoder(new GJSONDecoder(2));

		client.addHandler(new GFailedHandler()
		{
			@Override
			public void failedExecute(GBean bean)
			{
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : "
						+ bean.getHttpStatus());
				// 401 (Unauthorized): Model not found
				if (bean.getHttpStatus() == 401)
				{
					// Only 401 is shown to the user; 400 and 500 are only logged, and other
					// statuses do nothing.
					Alert.toastLong(AtvModuleSponsorInfo.this.getContext(), "등록된 모듈이  없습니다.");
				}
				// 400 (Bad Request): When a request could not be fulfilled due
				// to wrong parameter, such as model already exists.
				else if (bean.getHttpStatus() == 400)
				{
					LogUtil
							.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				}
				// 500 (Internal Server Error): When trying to create/delete not
				// existing model or error occurs in response
				else if (bean.getHttpStatus() == 500)
				{
					LogUtil
							.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				}
			}
		});
		client.addHandler(new IHttpHandler()
		{
			@Override
			public GBean handle(GBean bean)
			{
				// Returns null without reading the response, so the screen keeps the data from the
				// Intent.
				return null;
			}
		});

		GExecutor.getInstance().execute(client);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if (mBannerHandler != null)
		{
			// Posting right away moves the banner one page forward each time the activity starts,
			// if any banners are loaded.
			mBannerHandler.post(mBannerRunnable);
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		if (mBannerHandler != null)
		{
			// Removing the callback stops the slideshow while the activity is not visible; onStart
			// resumes it.
			mBannerHandler.removeCallbacks(mBannerRunnable);
		}
	}
}
