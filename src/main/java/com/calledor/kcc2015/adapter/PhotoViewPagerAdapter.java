/*
 * Pages through a list of photo URLs. It creates a new zoomable image view whenever the pager
 * instantiates a page and detaches it when the page is destroyed. Each image loads through a cache
 * keyed by the file name taken from its URL, and getItemUrl gives the caller the URL behind a
 * page.
 */
package com.calledor.kcc2015.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.calledor.kcc2015.common.Constants;
import com.calledor.kcc2015.util.FileUtil;
import com.calledor.kcc2015.view.ZoomGImageView;

import java.util.ArrayList;

/**
 * 사진 상세(AtvShowPhoto)의 확대 가능한 사진 페이지들. 사진은 파일 이름으로 캐시 폴더에 저장되어 공유에 쓰인다.
 */
public class PhotoViewPagerAdapter extends PagerAdapter
{
	private Context mContext = null;
	private ArrayList<String> mUrlList = null;

	public PhotoViewPagerAdapter(Context context, ArrayList<String> urlList)
	{
		mContext = context;
		mUrlList = urlList;
	}

	public String getItemUrl(int position)
	{
		return mUrlList.get(position);
	}

	@Override
	public int getCount()
	{
		return mUrlList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		String url = mUrlList.get(position);
		// A new view is created on every instantiation, and nothing is reused between pages.
		ZoomGImageView view = new ZoomGImageView(mContext);
		container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// 서버 파일은 "/..." 경로로 오고, 링크의 이미지는 전체 주소로 온다
		view.setImageURLCache(url.startsWith("/") ? Constants.SERVER_URL_IMG + url : url, FileUtil.getFileName(url));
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
