/*
 * Builds a vertical question-and-answer item in code, with no layout file: setQuestion fills the
 * label and getAnswer reads back whatever was typed, empty if nothing was.
 */
package com.calledor.kcc2015.view;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 설문 주관식 문항 (question type 2): 질문과 자유 입력란.
 */
public class SurveyViewType2 extends LinearLayout
{
	private TextView mTxtQuestion = null;
	private EditText mEdtAnswer = null;

	public SurveyViewType2(Context context)
	{
		super(context);
		setOrientation(VERTICAL);
		// The padding is 10 density-independent pixels converted to pixels, e.g. 20 px at density
		// 2.0, with fractions truncated by the cast.
		int pad = (int) (getResources().getDisplayMetrics().density * 10);
		setPadding(pad, pad, pad, pad);
		mTxtQuestion = new TextView(context);
		mEdtAnswer = new EditText(context);
		addView(mTxtQuestion);
		addView(mEdtAnswer);
	}

	public void setQuestion(String question)
	{
		mTxtQuestion.setText(question);
	}

	public String getAnswer()
	{
		return mEdtAnswer.getText().toString();
	}
}
