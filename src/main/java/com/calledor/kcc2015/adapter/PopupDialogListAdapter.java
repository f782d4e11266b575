/*
 * Lists AlarmSetDTO choices in the platform's one-line list row, changing only the text so each
 * row shows the item's name.
 */
package com.calledor.kcc2015.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calledor.kcc2015.common.AlarmSetDTO;

import java.util.ArrayList;

/**
 * 알람 시간 고르기 대화상자의 목록 (이름만 보인다).
 */
public class PopupDialogListAdapter extends ArrayAdapter<AlarmSetDTO>
{
	public PopupDialogListAdapter(Context context, ArrayList<AlarmSetDTO> items)
	{
		super(context, android.R.layout.simple_list_item_1, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The base class inflates or reuses simple_list_item_1, whose root is a TextView, so this
		// cast holds.
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getItem(position).getName());
		return view;
	}
}
