/*
 * Shows a mixed list of SectionItem headers and EntryItem rows as plain TextViews built in code.
 * Two view types keep recycled views from crossing between the kinds, and header rows are disabled
 * so only entries can be clicked.
 */
package com.calledor.kcc2015.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 섹션 머리줄(SectionItem)과 항목(EntryItem)이 섞인 목록. 머리줄은 누를 수 없다.
 */
public class EntryAdapter extends ArrayAdapter<Item>
{
	public EntryAdapter(Context context, ArrayList<Item> items)
	{
		// Resource id 0 is passed because getView builds every row itself and never inflates a
		// layout.
		super(context, 0, items);
	}

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Header rows are type 0 and entries are type 1. Both values must stay below the 2
		// returned by getViewTypeCount.
		return getItem(position) instanceof SectionItem ? 0 : 1;
	}

	@Override
	public boolean isEnabled(int position)
	{
		return !(getItem(position) instanceof SectionItem);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Item item = getItem(position);
		// convertView is only handed back for the same view type, so a reused header stays bold
		// and shaded. Entry rows never set a typeface or background, and they rely on this split.
		TextView view = convertView != null ? (TextView) convertView : new TextView(getContext());
		// This is 12dp in pixels. At density 2.0 pad is 24, so a header gets 24 horizontal and 12
		// vertical padding, and an entry gets 48 left and 24 elsewhere.
		int pad = (int) (getContext().getResources().getDisplayMetrics().density * 12);
		if (item instanceof SectionItem)
		{
			view.setText(((SectionItem) item).title);
			view.setTypeface(null, Typeface.BOLD);
			view.setBackgroundColor(0xFFEEEEEE);
			view.setPadding(pad, pad / 2, pad, pad / 2);
		}
		else
		{
			view.setText(((EntryItem) item).category2);
			view.setPadding(pad * 2, pad, pad, pad);
		}
		return view;
	}
}
