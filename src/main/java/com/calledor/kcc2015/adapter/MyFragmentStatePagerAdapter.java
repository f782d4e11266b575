/*
 * Keeps the same kind of fragment list, but as a state pager that destroys off-screen fragments
 * and saves their state. Because getItemPosition always answers POSITION_NONE, each
 * notifyDataSetChanged (for example after clear and refill) makes the pager remove its current
 * pages and fetch them again through getItem.
 */
package com.calledor.kcc2015.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * 메인 화면(AtvModuleMainNew)의 행사별 Fragment 페이지 목록. 목록을 새로 채우면 페이지도 새로 만든다.
 */
public class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter
{
	private ArrayList<Fragment> mItems = new ArrayList<Fragment>();

	public MyFragmentStatePagerAdapter(FragmentManager fm)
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
		return mItems.get(position);
	}

	@Override
	public int getCount()
	{
		return mItems.size();
	}

	@Override
	public int getItemPosition(Object object)
	{
		// Returning POSITION_NONE for every object forces a full rebuild on each change, which
		// lets a refilled list replace the old pages.
		return POSITION_NONE;
	}
}
