/*
 * Holds a caller-built list of fragments for a tabbed ViewPager, and addItem and clear notify the
 * pager after changing it. The default getItemPosition is kept, so on notify the pager treats
 * pages it already has as unchanged.
 */
package com.calledor.kcc2015.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 탭 화면들의 Fragment 페이지 목록.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter
{
	private ArrayList<Fragment> mItems = new ArrayList<Fragment>();

	public MyFragmentPagerAdapter(FragmentManager fm)
	{
		super(fm);
	}

	public void addItem(Fragment fragment)
	{
		mItems.add(fragment);
		notifyDataSetChanged();
	}

	public void clear()
	{
		mItems.clear();
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position)
	{
		// Returns the stored instance. The pager calls this only when it holds no fragment for
		// that position.
		return mItems.get(position);
	}

	@Override
	public int getCount()
	{
		return mItems.size();
	}
}
