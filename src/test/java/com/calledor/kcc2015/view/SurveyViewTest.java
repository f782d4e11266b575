/*
 * SurveyViewType1 puts its choices in a RadioGroup at child 1 and answers "" until a choice is
 * checked, then gives that choice's text. SurveyViewType3 has a RatingBar at child 2 and answers
 * -1 until a rating is set.
 */
package com.calledor.kcc2015.view;

import static org.junit.Assert.assertEquals;

import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SurveyViewTest
{
	@Test
	public void choiceAnswerIsTheCheckedCase() throws Exception
	{
		SurveyViewType1 view = new SurveyViewType1(RuntimeEnvironment.getApplication());
		view.setQuestion("Q", new JSONArray("[\"yes\",\"no\"]"));
		assertEquals("", view.getAnswer2());
		// The radio buttons follow the order of the JSON array, so index 1 is "no".
		RadioGroup group = (RadioGroup) view.getChildAt(1);
		((RadioButton) group.getChildAt(1)).setChecked(true);
		assertEquals("no", view.getAnswer2());
	}

	@Test
	public void ratingAnswerIsMinusOneUntilRated()
	{
		SurveyViewType3 view = new SurveyViewType3(RuntimeEnvironment.getApplication());
		view.setQuestion("Q", "");
		assertEquals(-1, view.getAnswer());
		((RatingBar) view.getChildAt(2)).setRating(4);
		assertEquals(4, view.getAnswer());
	}
}
