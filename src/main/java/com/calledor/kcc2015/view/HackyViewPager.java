package com.calledor.kcc2015.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 확대되는 사진을 넘기는 ViewPager. 두 손가락 확대 중 ViewPager 가 내는 pointerIndex 오류를 삼킨다.
 */
public class HackyViewPager extends ViewPager
{
	public HackyViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		try
		{
			return super.onInterceptTouchEvent(ev);
		}
		catch (IllegalArgumentException e)
		{
			return false;
		}
	}
}
