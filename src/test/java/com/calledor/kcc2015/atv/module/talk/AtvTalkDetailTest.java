/*
 * Tests the talk detail screen opened with document 506 as fetched from the server. It posts a
 * comment, replies to a staff comment and checks that both are stored on the server. It then
 * checks that a comment sent after the session cookie is removed fails without clearing the input.
 * row finds a shown comment row by its text, and alerts counts the alert dialogs shown with a
 * given message.
 */
package com.calledor.kcc2015.atv.module.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.StartFlow;
import com.calledor.kcc2015.util.SPUtil;
import com.calledor.kcc2015.view.GListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AtvTalkDetailTest
{
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** 목록에 보이는 댓글 줄 (머리글 말고) */
	private static View row(GListView list, String contents)
	{
		for (int i = 0; i < list.getChildCount(); i++)
		{
			View row = list.getChildAt(i);
			// Rows without btnReply, such as the header, are skipped, and getChildAt only covers
			// rows currently attached to the list.
			if (row.findViewById(R.id.btnReply) != null && ((TextView) row.findViewById(R.id.txtContent)).getText().toString().equals(contents))
				return row;
		}
		return null;
	}

	/** 보여진 알림창 중 이 문구의 것 수 */
	private static int alerts(String message)
	{
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
				n++;
		return n;
	}

	@Test
	public void commentAndReplyAreStoredAndShownAndAFailedCommentKeepsItsText() throws Exception
	{
		StartFlow.launch();
		int me = SPUtil.getInstance().getUserNumber(ctx);
		Intent intent = new Intent(ctx, AtvTalkDetail.class).putExtra("EXTRAS_JSON_STRING", StartFlow.get("/api/v1/document/506"));
		AtvTalkDetail atv = Robolectric.buildActivity(AtvTalkDetail.class, intent).setup().get();
		GListView list = atv.findViewById(R.id.list);
		EditText input = atv.findViewById(R.id.edtInput);
		StartFlow.run(() -> row(list, "행사 후 홈페이지에 올라갑니다.") != null);

		input.setText("좋은 질문입니다.");
		atv.findViewById(R.id.btnSend).performClick();
		StartFlow.run(() -> row(list, "좋은 질문입니다.") != null);
		// The count covers every dialog shown so far, so it rises to 2 after the reply and must
		// stay 2 after the failed send.
		assertEquals(1, alerts("댓글이 등록되었습니다."));
		assertEquals("", input.getText().toString());

		row(list, "행사 후 홈페이지에 올라갑니다.").findViewById(R.id.btnReply).performClick();
		TextView target = atv.findViewById(R.id.txtReplyNickName);
		// Tapping reply on the staff comment sets the reply target shown above the input, written
		// as @ followed by the writer's name.
		assertEquals("@KCC 2015 사무국", target.getText().toString());
		input.setText("감사합니다!");
		atv.findViewById(R.id.btnSend).performClick();
		StartFlow.run(() -> row(list, "감사합니다!") != null);
		assertEquals(View.VISIBLE, row(list, "감사합니다!").findViewById(R.id.imgReply).getVisibility());

		// Reading the document from the server again proves that both posts were stored and not
		// only shown: the user's own top-level comment, and the reply as the last child of comment
		// 504.
		JSONArray comments = new JSONObject(StartFlow.get("/api/v1/document/506")).getJSONArray("comments");
		JSONObject mine = null, staff = null;
		for (int i = 0; i < comments.length(); i++)
		{
			if (comments.getJSONObject(i).getInt("user_id") == me)
				mine = comments.getJSONObject(i);
			if (comments.getJSONObject(i).getInt("id") == 504)
				staff = comments.getJSONObject(i);
		}
		assertNotNull(mine);
		assertEquals("좋은 질문입니다.", mine.getString("contents"));
		JSONObject reply = staff.getJSONArray("comments").getJSONObject(staff.getJSONArray("comments").length() - 1);
		assertEquals("감사합니다!", reply.getString("contents"));
		assertEquals(me, reply.getJSONObject("user").getInt("id"));

		// 세션이 끊긴 채 보낸 댓글은 실패한다: 입력한 글은 그대로 남는다
		SPUtil.getInstance().removeCookie(ctx);
		int before = ShadowDialog.getShownDialogs().size();
		input.setText("실패할 댓글");
		atv.findViewById(R.id.btnSend).performClick();
		// Waits until a dialog newer than the earlier count has been shown and the latest dialog
		// has closed again, so the failed send has run its course.
		StartFlow.run(() -> ShadowDialog.getShownDialogs().size() > before && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("실패할 댓글", input.getText().toString());
		// The count staying at 2 means that no success alert followed the failed send.
		assertEquals(2, alerts("댓글이 등록되었습니다."));
	}
}
