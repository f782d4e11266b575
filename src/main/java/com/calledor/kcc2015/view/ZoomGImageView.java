/*
 * Adds pinch zoom and one-finger panning by changing the view's own scale and translation. Every
 * touch goes to the scale detector first, and single-finger moves then pan. moveTo clamps each
 * offset so the scaled view still covers its original bounds.
 */
package com.calledor.kcc2015.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * 두 손가락으로 확대(최대 4배)하고, 확대된 상태에서 끌어 옮길 수 있는 GImageView (사진 상세).
 */
public class ZoomGImageView extends GImageView
{
	private static final float MAX_SCALE = 4f;

	private ScaleGestureDetector mScaleDetector = null;
	private float mLastX = 0;
	private float mLastY = 0;
	private int mLastPointers = 0;

	public ZoomGImageView(Context context)
	{
		super(context);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				// The factor multiplies the current scale, which is then clamped, e.g. 3 × 1.5 =
				// 4.5 becomes 4. Zooming out narrows the allowed offset, so the offset is clamped
				// again.
				float scale = Math.max(1f, Math.min(MAX_SCALE, getScaleX() * detector.getScaleFactor()));
				setScaleX(scale);
				setScaleY(scale);
				moveTo(getTranslationX(), getTranslationY());
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		mScaleDetector.onTouchEvent(ev);
		// Requiring one pointer on the previous event too skips the first move after a pinch, when
		// the stored position may belong to another finger.
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getPointerCount() == 1 && mLastPointers == 1)
		{
			moveTo(getTranslationX() + ev.getRawX() - mLastX, getTranslationY() + ev.getRawY() - mLastY);
		}
		mLastX = ev.getRawX();
		mLastY = ev.getRawY();
		mLastPointers = ev.getPointerCount();
		// 확대 중에는 ViewPager 가 넘기지 않게 한다
		getParent().requestDisallowInterceptTouchEvent(getScaleX() > 1f);
		return true;
	}

	// 확대된 만큼만 옮긴다 (이미지 가장자리 밖으로 나가지 않게)
	private void moveTo(float x, float y)
	{
		// The limit is half the extra size, e.g. width 400 at scale 2 gives ±200, and 0 at scale
		// 1.
		float maxX = (getScaleX() - 1f) * getWidth() / 2f;
		float maxY = (getScaleY() - 1f) * getHeight() / 2f;
		setTranslationX(Math.max(-maxX, Math.min(maxX, x)));
		setTranslationY(Math.max(-maxY, Math.min(maxY, y)));
	}
}
