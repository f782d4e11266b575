/*
 * A ListView that shows a list of JSONObject rows through its own ArrayAdapter. The screen calls
 * setViewMaker with a row layout and an IMakeView; that call attaches the adapter. Each row is
 * inflated once and recycled, and the IMakeView fills it from adapter.getItem(position). Items are
 * added or cleared through this view, and an optional no-data view can be swapped in place of the
 * list.
 */
package com.calledor.kcc2015.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * JSONObject 목록을 보여주는 ListView. 각 줄은 setViewMaker 의 레이아웃으로 만들어 화면의 IMakeView 가 채운다.
 */
public class GListView extends ListView
{
	public interface IMakeView
	{
		/**
		 * The convertView passed in may be a recycled row, so an implementation must set every
		 * field and not rely on earlier content.
		 */
		View makeView(GListAdapter adapter, int position, View convertView, ViewGroup parent);
	}

	public class GListAdapter extends ArrayAdapter<JSONObject>
	{
		GListAdapter(Context context)
		{
			super(context, 0, new ArrayList<JSONObject>());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				// parent is passed with attachToRoot false so that the row's layout params from
				// the XML apply, while the ListView adds the row itself.
				convertView = LayoutInflater.from(getContext()).inflate(mLayoutId, parent, false);
			}
			return mMaker.makeView(this, position, convertView, parent);
		}
	}

	private GListAdapter mAdapter = null;
	private int mLayoutId = 0;
	private IMakeView mMaker = null;
	private View mNoData = null;

	public GListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mAdapter = new GListAdapter(context);
	}

	public void setViewMaker(int layoutId, IMakeView maker)
	{
		mLayoutId = layoutId;
		mMaker = maker;
		// The adapter is attached only here, so no rows appear until setViewMaker has been called.
		setAdapter(mAdapter);
	}

	public void addItem(JSONObject item)
	{
		// ArrayAdapter notifies the list on each add by default, so refresh is needed only after
		// items are changed in place.
		mAdapter.add(item);
	}

	public void addItems(List<JSONObject> items)
	{
		mAdapter.addAll(items);
	}

	public void addItems(JSONArray items)
	{
		// DB 조회 결과가 없으면 null 이 온다
		for (int i = 0; items != null && i < items.length(); i++)
		{
			// optJSONObject yields null for an element that is not an object, and that null is
			// added as a row item.
			mAdapter.add(items.optJSONObject(i));
		}
	}

	public void removeAll()
	{
		mAdapter.clear();
	}

	public void refresh()
	{
		mAdapter.notifyDataSetChanged();
	}

	public int getCountAll()
	{
		return mAdapter.getCount();
	}

	public void setNoData(View noData)
	{
		mNoData = noData;
	}

	// true: 목록 대신 데이터 없음 화면을 보여준다
	public void setNoDataVisibility(boolean visible)
	{
		if (mNoData != null)
		{
			mNoData.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
		// The list and the no-data view are toggled as opposites, and the list is hidden even when
		// no no-data view has been set.
		setVisibility(visible ? View.GONE : View.VISIBLE);
	}
}
