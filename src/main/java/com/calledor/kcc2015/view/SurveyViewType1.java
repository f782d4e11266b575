/*
 * One multiple-choice survey question shown as a vertical layout: a TextView for the question and
 * a RadioGroup with one button per option. setQuestion fills both, and getAnswer2 reads back the
 * chosen option's text.
 */
package com.calledor.kcc2015.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.json.JSONArray;

/**
 * 설문 객관식 문항 (question type 1): 질문과 case 의 보기 중 하나를 고른다.
 */
public class SurveyViewType1 extends LinearLayout
{
	private TextView mTxtQuestion = null;
	private RadioGroup mGroup = null;

	public SurveyViewType1(Context context)
	{
		super(context);
		setOrientation(VERTICAL);
		// 10dp padding converted to pixels; at density 3.0 that is 30px.
		int pad = (int) (getResources().getDisplayMetrics().density * 10);
		setPadding(pad, pad, pad, pad);
		mTxtQuestion = new TextView(context);
		mGroup = new RadioGroup(context);
		addView(mTxtQuestion);
		addView(mGroup);
	}

	public void setQuestion(String question, JSONArray cases)
	{
		mTxtQuestion.setText(question);
		// Buttons are appended to whatever the group already holds; a null cases array just leaves
		// the question with no options.
		for (int i = 0; cases != null && i < cases.length(); i++)
		{
			RadioButton button = new RadioButton(getContext());
			button.setText(cases.optString(i));
			mGroup.addView(button);
		}
	}

	// 고른 보기, 고르지 않았으면 ""
	public String getAnswer2()
	{
		// RadioGroup gives each added button an id, which is what lets this lookup work. With
		// nothing checked the id is -1, findViewById returns null, and the method returns "". The
		// answer is the option text, not its index.
		RadioButton checked = (RadioButton) mGroup.findViewById(mGroup.getCheckedRadioButtonId());
		return checked != null ? checked.getText().toString() : "";
	}
}
