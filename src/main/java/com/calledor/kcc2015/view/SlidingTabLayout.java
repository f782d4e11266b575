package com.calledor.kcc2015.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 이미지 모음 화면(AtvCustomImageMain)의 다른 탭 줄 자리. 화면은 이것을 숨기고 SlideTabViewCustom 을 쓴다.
 */
public class SlidingTabLayout extends HorizontalScrollView
{
	public SlidingTabLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
