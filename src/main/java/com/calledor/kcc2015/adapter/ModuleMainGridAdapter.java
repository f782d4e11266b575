/*
 * Shows each MainModuleItem as a centered TextView with the item's icon above its name, built in
 * code and reused through convertView.
 */
package com.calledor.kcc2015.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 메인 그리드 타일: 모듈 아이콘 아래에 이름.
 */
public class ModuleMainGridAdapter extends ArrayAdapter<MainModuleItem>
{
	public ModuleMainGridAdapter(Context context, ArrayList<MainModuleItem> items)
	{
		// Resource 0 because getView never inflates a layout.
		super(context, 0, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		MainModuleItem item = getItem(position);
		TextView view = convertView != null ? (TextView) convertView : new TextView(getContext());
		// This is 8dp in pixels, for example 16 at density 2.0, used on all four sides.
		int pad = (int) (getContext().getResources().getDisplayMetrics().density * 8);
		view.setGravity(Gravity.CENTER);
		view.setPadding(pad, pad, pad, pad);
		// The top drawable is replaced on every bind, and a 0 id clears it, so a reused view never
		// keeps the previous tile's icon.
		view.setCompoundDrawablesWithIntrinsicBounds(0, item.getImg_resource(), 0, 0);
		view.setText(item.getName());
		return view;
	}
}
