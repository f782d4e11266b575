/*
 * Tests the inbox screen. Conversations are listed most recent first with an unread-count badge,
 * and tapping one opens it. A nickname search narrows the list, and deleting one conversation must
 * leave only the other's messages on the server. The helpers open the inbox for a seeded user and
 * build rows from the adapter; the talk test reuses them.
 */
package com.calledor.kcc2015.atv.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.StartFlow;
import com.calledor.kcc2015.view.GListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AtvMessageTest
{
	/** 시드의 쪽지 사용자(비밀번호 msg1234)로 앱을 시작해 홈의 쪽지 아이콘으로 연 받은 쪽지함, 목록이 rows 줄이 될 때까지 */
	static AtvMessage openInbox(String email, final int rows) throws Exception
	{
		// Logs in and taps the home screen's message icon, then builds the inbox from the intent
		// the application recorded.
		StartFlow.login(email, "msg1234").findViewById(R.id.imgTopLeftMessage).performClick();
		AtvMessage atv = Robolectric.buildActivity(AtvMessage.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		final GListView list = (GListView) atv.findViewById(R.id.list);
		// Waits until the list holds the expected number of conversations, so callers can read
		// rows at once.
		StartFlow.run(() -> list.getCountAll() == rows);
		return atv;
	}

	static View row(Activity atv, int index)
	{
		GListView list = (GListView) atv.findViewById(R.id.list);
		// Builds the row at the given position with no convertView.
		return list.getAdapter().getView(index, null, list);
	}

	static String text(View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void inboxListsConversationsSearchesAndDeletesOne() throws Exception
	{
		final AtvMessage atv = openInbox("msg400@company.example", 2);

		// 최근 대화가 위: 박상대(모두 읽음), 이발신(안 읽은 2통)
		assertEquals("박상대", text(row(atv, 0), R.id.txtNickName));
		// A conversation with nothing unread hides its badge as INVISIBLE, keeping the space the
		// badge takes.
		assertEquals(View.INVISIBLE, row(atv, 0).findViewById(R.id.txtMessageCount).getVisibility());
		View lee = row(atv, 1);
		assertEquals("이발신", text(lee, R.id.txtNickName));
		assertEquals("2", text(lee, R.id.txtMessageCount));
		assertEquals("회의실은 3층입니다.", text(lee, R.id.txtContent));
		lee.findViewById(R.id.baseBody).performClick();
		String extra = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("EXTRAS_JSON_STRING");
		assertEquals(401, new JSONObject(extra).getInt("message_id"));

		((EditText) atv.findViewById(R.id.edtSearch)).setText("박");
		atv.findViewById(R.id.btnSearch).performClick();
		final GListView list = (GListView) atv.findViewById(R.id.list);
		// The search filters the list to one conversation without waiting on the looper.
		assertEquals(1, list.getCountAll());
		row(atv, 0).findViewById(R.id.btnDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After the delete, the list shows the full inbox again, now reduced to the single
		// remaining conversation.
		StartFlow.run(() -> list.getCountAll() == 1 && "이발신".equals(text(row(atv, 0), R.id.txtNickName)));

		JSONArray left = new JSONArray(StartFlow.inbox("msg400@company.example", "msg1234"));
		// The server keeps four messages for this user, all in conversation 401.
		assertEquals(4, left.length());
		for (int i = 0; i < left.length(); i++)
			assertEquals(401, left.getJSONObject(i).getInt("message_id"));
	}
}
