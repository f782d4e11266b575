/*
 * Pages a ViewPager through GImageViews supplied by the caller. They are kept in three parallel
 * lists of view, URL and optional JSON, and add and clear change all three together. When a page
 * is instantiated and its view's tag differs from its URL, a reload listener is asked to load the
 * image, with the JSON listener preferred when that page has JSON. getItemPosition lets the pager
 * drop pages whose views are no longer held after clear.
 */
package com.calledor.kcc2015.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.calledor.kcc2015.view.GImageView;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 배너 / 대표 이미지 ViewPager 의 어댑터. 화면이 만든 GImageView 를 그대로 페이지로 쓴다.
 * 페이지를 보여줄 때 아직 이미지가 없으면 (태그가 주소와 다르면) 리스너로 다시 불러오게 한다.
 */
public class ImageViewPagerAdapter extends PagerAdapter
{
	public interface IReLoadListener
	{
		void onReLoad(GImageView v, String url);
	}

	public interface IReLoadJsonListener
	{
		void onReLoad(GImageView v, JSONObject json);
	}

	/**
	 * Index i of mViews, mUrls and mJsons describes the same page, so every change must touch all
	 * three lists.
	 */
	private ArrayList<GImageView> mViews = new ArrayList<GImageView>();
	private ArrayList<String> mUrls = new ArrayList<String>();
	private ArrayList<JSONObject> mJsons = new ArrayList<JSONObject>();
	private IReLoadListener mReLoadListener = null;
	private IReLoadJsonListener mReLoadJsonListener = null;

	public void setOnReLoadListener(IReLoadListener listener)
	{
		mReLoadListener = listener;
	}

	public void setOnReLoadJsonListener(IReLoadJsonListener listener)
	{
		mReLoadJsonListener = listener;
	}

	public void add(GImageView view, String url)
	{
		add(view, url, null);
	}

	public void add(GImageView view, String url, JSONObject json)
	{
		mViews.add(view);
		mUrls.add(url);
		mJsons.add(json);
		notifyDataSetChanged();
	}

	public void clear()
	{
		mViews.clear();
		mUrls.clear();
		mJsons.clear();
		notifyDataSetChanged();
	}

	public JSONObject getItemJson(int position)
	{
		return mJsons.get(position);
	}

	@Override
	public int getCount()
	{
		return mViews.size();
	}

	@Override
	public int getItemPosition(Object object)
	{
		// A view still in the list keeps its current index. A view removed by clear gets
		// POSITION_NONE, so the pager destroys its page.
		int position = mViews.indexOf(object);
		return position < 0 ? POSITION_NONE : position;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		GImageView view = mViews.get(position);
		String url = mUrls.get(position);
		// A tag equal to the URL marks the image as already loaded. A null tag never equals the
		// URL, so a fresh view always triggers a reload.
		if (!url.equals(view.getTag()))
		{
			// If the page has JSON but only the URL listener is set, this falls through to the URL
			// listener. With neither listener set, nothing is reloaded.
			if (mJsons.get(position) != null && mReLoadJsonListener != null)
			{
				mReLoadJsonListener.onReLoad(view, mJsons.get(position));
			}
			else if (mReLoadListener != null)
			{
				mReLoadListener.onReLoad(view, url);
			}
		}
		// The same view is added and returned as the page key, and isViewFromObject matches it by
		// identity.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}
}
