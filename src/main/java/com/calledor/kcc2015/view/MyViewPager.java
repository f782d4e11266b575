package com.calledor.kcc2015.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 세로로 스크롤되는 화면 안의 이미지 ViewPager. 손가락이 닿으면 부모가 터치를 가로채지 못하게 해서 가로로 넘어가게 한다.
 */
public class MyViewPager extends ViewPager
{
	public MyViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.onInterceptTouchEvent(ev);
	}
}
