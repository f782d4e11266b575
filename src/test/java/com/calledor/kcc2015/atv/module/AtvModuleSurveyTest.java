/*
 * Tests the survey screen and holds helpers reused by other module tests. send fills the three
 * seeded question views and submits. db reads the in-memory backend's store through reflection.
 * alertMessage, click and next read back dialogs, clicks and started intents. The test answers
 * once, checks the stored answers for the current user, then answers again and expects a refusal.
 */
package com.calledor.kcc2015.atv.module;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.StartFlow;
import com.calledor.kcc2015.util.SPUtil;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AtvModuleSurveyTest
{
	@Test
	public void answersOfEachTypeAreStoredAndASecondTimeIsRefused() throws Exception
	{
		Activity home = StartFlow.launch();
		// Rating 4, the third choice and a text.
		Activity survey = send(StartFlow.tile(home, "설문"), 4, "좋았습니다");

		assertEquals("설문에 참여해 주셔서 감사합니다.", alertMessage());
		assertEquals("설문", ((TextView) survey.findViewById(R.id.txtTopTitle)).getText().toString());
		assertEquals("KCC 2015에 대한 의견을 들려주세요.", ((TextView) survey.findViewById(R.id.tvOverview)).getText().toString());
		// The backend's poll_answers are checked directly, not only the alert shown.
		JSONArray stored = db().getJSONArray("poll_answers");
		String mine = "";
		// Collects the module id and answers of every stored entry that belongs to the current
		// user. The expected string therefore also proves there is exactly one such entry.
		for (int i = 0; i < stored.length(); i++)
			if (stored.getJSONObject(i).getInt("user_id") == SPUtil.getInstance().getUserNumber(RuntimeEnvironment.getApplication()))
				mine += stored.getJSONObject(i).getInt("module_id") + " " + stored.getJSONObject(i).getJSONArray("answers");
		// The answers are stored as strings in question order: the rating, the label of the chosen
		// option, then the text.
		assertEquals("2979 [\"4\",\"튜토리얼\",\"좋았습니다\"]", mine);

		send(StartFlow.tile(home, "설문"), 1, "");
		// A second answer for the same survey, with different values, is refused.
		assertEquals("이미 참여한 설문입니다.", alertMessage());
	}

	// 설문 화면에서 점수, 세 번째 보기, 글을 넣어 보내고 화면이 닫힐 때까지
	static Activity send(Activity survey, int rating, String text) throws Exception
	{
		LinearLayout questions = (LinearLayout) survey.findViewById(R.id.baseSurvey);
		// The questions are built after loading, so send waits until all three exist before it
		// indexes into them.
		StartFlow.run(() -> questions.getChildCount() == 3);
		((RatingBar) ((ViewGroup) questions.getChildAt(0)).getChildAt(2)).setRating(rating);
		((RadioButton) ((ViewGroup) ((ViewGroup) questions.getChildAt(1)).getChildAt(1)).getChildAt(2)).setChecked(true);
		((EditText) ((ViewGroup) questions.getChildAt(2)).getChildAt(1)).setText(text);
		// The child positions depend on the question layouts. The rating bar is the third child of
		// the first question, the radio button is the third child inside the second child of the
		// second question, and the text field is the second child of the third question.
		survey.findViewById(R.id.btnSend).performClick();
		// The screen finishes itself once the reply is handled, so waiting for isFinishing makes
		// sure the alert already exists.
		StartFlow.run(survey::isFinishing);
		return survey;
	}

	/** 백엔드 대체 서버의 저장소 */
	public static JSONObject db() throws Exception
	{
		// db is a private field of BackendServer. The server instance comes from
		// StartFlow.server().
		Field db = BackendServer.class.getDeclaredField("db");
		db.setAccessible(true);
		return (JSONObject) db.get(StartFlow.server());
	}

	static String alertMessage()
	{
		// Reads the most recent dialog the app showed.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** root 안에서 글이 text 인 뷰를, 눌리지 않으면 그것을 감싼 눌리는 뷰를 누른다 */
	static void click(View root, String text)
	{
		View view = find(root, text);
		// Walks up the parents until a view has a click listener, because the matching text is
		// often a label inside a clickable row.
		while (!view.hasOnClickListeners())
			view = (View) view.getParent();
		view.performClick();
	}

	/** 화면이 마지막으로 시작한 Intent */
	static Intent next()
	{
		// Unlike AtvModuleMainNewTest.next, this does not advance the looper, so it suits clicks
		// whose intent starts at once.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static View find(View view, String text)
	{
		// Depth-first search that returns the first TextView whose text equals text, or null.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}
}
