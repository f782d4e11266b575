package com.calledor.kcc2015.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.calledor.kcc2015.common.InterfaceSet;
import com.calledor.kcc2015.util.LangUtil;

/**
 * 다국어 버튼. 레이아웃의 android:text 문자열 리소스를 기억해 두고 refresh() 때 현재 언어로 다시 넣는다.
 */
public class MultiButton extends Button implements InterfaceSet.IRefresh
{
	private int mTextRes = 0;

	public MultiButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mTextRes = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
	}

	@Override
	public void refresh()
	{
		if (mTextRes != 0)
		{
			setText(LangUtil.getStringFromRes(getContext(), mTextRes));
		}
	}
}
