/*
 * A ListView that lays out a flat list of JSONObject items as rows of mRowPerCount items, used for
 * grids such as photo lists. The adapter treats mItems as the only data source. It computes the
 * row count and slices each row's items on demand. Changes go through the view's methods, which
 * call notifyDataSetChanged. The IMakeView given to setViewMaker fills each recycled row from
 * adapter.getItem(position).
 */
package com.calledor.kcc2015.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 한 줄에 setRowPerCount 개씩 JSONObject 를 보여주는 ListView (사진 목록). 줄의 항목은 ArrayList<JSONObject>.
 */
public class GMultiListView extends ListView
{
	public interface IMakeView
	{
		View makeView(GListAdapter adapter, int position, View convertView, ViewGroup parent);
	}

	public class GListAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// Rounds the row count up: 7 items with 3 per row give (7 + 2) / 3 = 3 rows.
			return (mItems.size() + mRowPerCount - 1) / mRowPerCount;
		}

		@Override
		public ArrayList<JSONObject> getItem(int position)
		{
			int start = position * mRowPerCount;
			// For row 2 of 7 items at 3 per row, start is 6 and the end is min(7, 9) = 7, so the
			// last row holds a single item. The slice is copied into a new list, so the row does
			// not hold a view of mItems.
			return new ArrayList<JSONObject>(mItems.subList(start, Math.min(mItems.size(), start + mRowPerCount)));
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = LayoutInflater.from(getContext()).inflate(mLayoutId, parent, false);
			}
			return mMaker.makeView(this, position, convertView, parent);
		}
	}

	private ArrayList<JSONObject> mItems = new ArrayList<JSONObject>();
	private GListAdapter mAdapter = new GListAdapter();
	/**
	 * The number of items per row; the default of 1 makes it behave like a plain list.
	 */
	private int mRowPerCount = 1;
	private int mLayoutId = 0;
	private IMakeView mMaker = null;

	public GMultiListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setRowPerCount(int count)
	{
		mRowPerCount = count;
		// Changing the count reshapes existing rows at once, because getCount and getItem read it
		// on each call.
		mAdapter.notifyDataSetChanged();
	}

	public void setViewMaker(int layoutId, IMakeView maker)
	{
		mLayoutId = layoutId;
		mMaker = maker;
		setAdapter(mAdapter);
	}

	public void addItems(JSONArray items)
	{
		for (int i = 0; i < items.length(); i++)
		{
			mItems.add(items.optJSONObject(i));
		}
		// One notify after the whole batch instead of one per item; a non-object element is added
		// as null.
		mAdapter.notifyDataSetChanged();
	}

	public void removeAll()
	{
		mItems.clear();
		mAdapter.notifyDataSetChanged();
	}

	public void refresh()
	{
		mAdapter.notifyDataSetChanged();
	}

	public int getCountAll()
	{
		// Counts items, not rows; the adapter's getCount gives the row count.
		return mItems.size();
	}
}
