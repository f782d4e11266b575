/*
 * A horizontally scrolling row of text tabs built at runtime inside one LinearLayout. addTab
 * appends a TextView whose click reports its position and JSON to the listener. setTabOn styles
 * the chosen tab and scrolls it toward the centre. clearTab empties the row so the next tab again
 * gets index 0.
 */
package com.calledor.kcc2015.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.kcc2015.common.InterfaceSet;

import org.json.JSONObject;

/**
 * 가로로 밀리는 탭 줄. 탭을 누르면 OnClickJsonListener 에 탭 번호와 탭의 JSON 을 넘긴다.
 */
public class SlideTabView extends HorizontalScrollView
{
	private LinearLayout mBase = null;
	private InterfaceSet.OnClickJsonListener mListener = null;

	public SlideTabView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true); // 탭이 적으면 폭을 나눠 채운다
		mBase = new LinearLayout(context);
		addView(mBase);
	}

	public void setOnClickJsonListener(InterfaceSet.OnClickJsonListener listener)
	{
		mListener = listener;
	}

	public void addTab(final JSONObject json, String name)
	{
		// The index is the child count before adding, so tabs are numbered 0, 1, 2… in the order
		// added; it is captured once and not renumbered.
		final int index = mBase.getChildCount();
		// 12dp padding converted to pixels; at density 2.0 that is 24px on each side.
		int pad = (int) (getResources().getDisplayMetrics().density * 12);
		TextView tab = new TextView(getContext());
		tab.setText(name);
		tab.setGravity(Gravity.CENTER);
		tab.setPadding(pad, pad, pad, pad);
		tab.setTextColor(0xFF999999);
		tab.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mListener != null)
				{
					// The listener is read at click time, so it can be set or changed after tabs
					// exist.
					mListener.onClick(v, index, json);
				}
			}
		});
		// Weight 1 with wrap_content width lets tabs share leftover width equally when
		// fillViewport stretches the row, while wide tabs still scroll.
		mBase.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
	}

	public void clearTab()
	{
		mBase.removeAllViews();
	}

	public void setTabOn(int index)
	{
		for (int i = 0; i < mBase.getChildCount(); i++)
		{
			// The cast holds because mBase only ever contains the TextViews made by addTab.
			TextView tab = (TextView) mBase.getChildAt(i);
			tab.setSelected(i == index);
			tab.setTextColor(i == index ? 0xFF222222 : 0xFF999999);
			tab.setTypeface(null, i == index ? Typeface.BOLD : Typeface.NORMAL);
		}
		// 고른 탭이 가운데 오도록 민다
		View tab = mBase.getChildAt(index);
		if (tab != null)
		{
			// Centres the tab: with a tab left at 500, tab width 200 and view width 1000, it
			// scrolls to 500 - (1000 - 200) / 2 = 100.
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
	}
}
