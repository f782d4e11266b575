/*
 * Draws a word over an image button. Whenever an image or background resource is set, setWord
 * looks for a string resource with the same entry name, stores its text in the current language as
 * the content description, and invalidates the view; onDraw then paints that text centred on top
 * of the image. Both helpers are static and take any ImageView, so other image views can share the
 * same lookup and drawing.
 */
package com.calledor.kcc2015.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.calledor.kcc2015.util.LangUtil;

/**
 * 그림만으로 보이는 버튼. 그림과 같은 이름의 문자열 리소스가 있으면 그 낱말을 그림 위에 쓴다 (contentDescription 으로 둔다).
 */
public class WordImageButton extends ImageButton
{
	public WordImageButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void setImageResource(int resId)
	{
		super.setImageResource(resId);
		// This runs after super, so the word always follows the most recent resource; setting
		// either the image or the background replaces it.
		setWord(this, resId);
	}

	@Override
	public void setBackgroundResource(int resId)
	{
		super.setBackgroundResource(resId);
		setWord(this, resId);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// The word is drawn after the image so it stays on top.
		drawWord(this, canvas);
	}

	// 그림 resId 와 같은 이름의 문자열을 현재 언어로, 없으면 null
	public static void setWord(ImageView view, int resId)
	{
		Resources res = view.getResources();
		// A resId of 0, which clears the image, skips getResourceEntryName because that call
		// throws for an id that does not exist. An image with no matching string gets 0 from
		// getIdentifier, and so no word.
		int wordId = resId == 0 ? 0 : res.getIdentifier(res.getResourceEntryName(resId), "string", view.getContext().getPackageName());
		view.setContentDescription(wordId == 0 ? null : LangUtil.getStringFromRes(view.getContext(), wordId));
		// The invalidate call makes onDraw pick up the new word, or its removal.
		view.invalidate();
	}

	// 가운데에 흰 굵은 글씨로, 안쪽 폭보다 넓으면 줄여서
	public static void drawWord(ImageView view, Canvas canvas)
	{
		if (view.getContentDescription() == null)
		{
			return;
		}
		String word = view.getContentDescription().toString();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setFakeBoldText(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * view.getResources().getDisplayMetrics().scaledDensity);
		// Room is the inner width less a 4 px margin.
		float room = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight() - 4;
		if (paint.measureText(word) > room)
		{
			// The size is scaled by room over measured width. For example, 36 px text that
			// measures 120 in a room of 90 becomes 27 px, about 90 wide.
			paint.setTextSize(paint.getTextSize() * room / paint.measureText(word));
		}
		// ascent is negative, so this baseline centres the text box. With height 100, ascent -28
		// and descent 7, y is (100+28-7)/2 = 60.5, and the box centre lands at 60.5 - 21/2 = 50.
		canvas.drawText(word, view.getWidth() / 2f, (view.getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
	}
}
