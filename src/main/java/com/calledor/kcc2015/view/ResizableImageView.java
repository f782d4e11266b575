/*
 * An ImageView that stretches to the width it is offered and sets its height so the drawable keeps
 * its aspect ratio.
 */
package com.calledor.kcc2015.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 폭에 맞추고 높이는 이미지 비율대로 잡는 ImageView.
 */
public class ResizableImageView extends ImageView
{
	public ResizableImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		Drawable d = getDrawable();
		// Without a drawable, or with one that reports no intrinsic width, it falls back to normal
		// measuring, which also avoids dividing by zero.
		if (d == null || d.getIntrinsicWidth() <= 0)
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// For an offered width of 1080 and a 400×300 drawable, the height is 1080 * 300 / 400 =
		// 810; the height spec is ignored.
		setMeasuredDimension(width, width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
	}
}
