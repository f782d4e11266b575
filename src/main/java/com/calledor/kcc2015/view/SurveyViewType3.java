/*
 * Builds a vertical rating item in code: a question, an optional description and a five-star bar.
 * setQuestion fills the texts, and getAnswer turns the bar's value into a whole score.
 */
package com.calledor.kcc2015.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * 설문 점수 문항 (question type 0): 질문, 설명 한 줄(비어 있으면 숨김), 별 1~5점.
 */
public class SurveyViewType3 extends LinearLayout
{
	private TextView mTxtQuestion = null;
	private TextView mTxtDesc = null;
	private RatingBar mRating = null;

	public SurveyViewType3(Context context)
	{
		super(context);
		setOrientation(VERTICAL);
		int pad = (int) (getResources().getDisplayMetrics().density * 10);
		setPadding(pad, pad, pad, pad);
		mTxtQuestion = new TextView(context);
		mTxtDesc = new TextView(context);
		mRating = new RatingBar(context);
		mRating.setNumStars(5);
		// Whole-star steps mean the int cast in getAnswer drops nothing.
		mRating.setStepSize(1f);
		addView(mTxtQuestion);
		addView(mTxtDesc);
		addView(mRating, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setQuestion(String question, String desc)
	{
		mTxtQuestion.setText(question);
		mTxtDesc.setText(desc);
		// desc must not be null. An empty description is set to GONE, so it takes no space in the
		// layout.
		mTxtDesc.setVisibility(desc.length() > 0 ? VISIBLE : GONE);
	}

	// 고른 점수 1~5, 고르지 않았으면 -1
	public int getAnswer()
	{
		int rating = (int) mRating.getRating();
		return rating > 0 ? rating : -1;
	}
}
