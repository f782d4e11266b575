package com.calledor.kcc2015.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 이미지 모음 화면(AtvCustomImageMain)의 탭 줄. 동작은 SlideTabView 와 같다.
 */
public class SlideTabViewCustom extends SlideTabView
{
	public SlideTabViewCustom(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
