/*
 * Tests the talk board list for two users. An admin on module 2984 sees an image popup, all posts
 * newest first with row details, delete only on own posts and a write button, and can narrow the
 * list to own posts. A speaker account on module 3140 has no bottom bar and sees only one post,
 * its own. open logs in, builds the list as a tile would and waits for at least one row, and rows
 * rebuilds every row view through the adapter.
 */
package com.calledor.kcc2015.atv.module.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.StartFlow;
import com.calledor.kcc2015.view.GListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AtvTalkListTest
{
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** 로그인한 사용자로 게시판 타일이 여는 것처럼 목록을 열고 글이 보일 때까지 기다린다 */
	private AtvTalkList open(String email, String password, int moduleId) throws Exception
	{
		// Login comes first so that the list loads with that user's session.
		StartFlow.login(email, password);
		Intent intent = new Intent(ctx, AtvTalkList.class).putExtra("EXTRAS_EVENT_ID", 143).putExtra("EXTRAS_MODULE_ID", moduleId)
				.putExtra("EXTRAS_TITLE", "토크");
		AtvTalkList atv = Robolectric.buildActivity(AtvTalkList.class, intent).setup().get();
		GListView list = atv.findViewById(R.id.list);
		StartFlow.run(() -> list.getCountAll() > 0);
		return atv;
	}

	private static String text(View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static List<View> rows(AtvTalkList atv)
	{
		GListView list = atv.findViewById(R.id.list);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getCountAll(); i++)
			rows.add(list.getAdapter().getView(i, null, list));
		return rows;
	}

	@Test
	public void adminSeesPopupAndAllPostsNewestFirstThenOnlyOwn() throws Exception
	{
		AtvTalkList atv = open("admin@company.example", "admin1234", 2984);

		boolean popup = false;
		for (Dialog d : ShadowDialog.getShownDialogs())
			popup |= d instanceof ImageDialog && d.isShowing();
		assertTrue(popup);
		List<String> texts = new ArrayList<String>();
		View keynote = null, welcome = null;
		for (View row : rows(atv))
		{
			texts.add(text(row, R.id.txtContent));
			if (text(row, R.id.txtContent).startsWith("기조 강연"))
				keynote = row;
			if (text(row, R.id.txtContent).startsWith("KCC 2015 토크"))
				welcome = row;
		}
		// The keynote post must come before the welcome post, the order expected when the newest
		// posts are listed first.
		assertTrue(texts.indexOf(text(keynote, R.id.txtContent)) < texts.indexOf(text(welcome, R.id.txtContent)));
		assertEquals("김연사", text(keynote, R.id.txtName));
		assertEquals("+2", text(keynote, R.id.txtImgCount));
		assertEquals("조회 5", text(keynote, R.id.txtViewCount));
		assertEquals("댓글 1", text(keynote, R.id.txtReplyCount));
		assertEquals("2015.06.24", text(keynote, R.id.txtDate));
		// Delete appears on the welcome post, the admin's own post, and not on the keynote post,
		// which another user wrote.
		assertEquals(View.GONE, keynote.findViewById(R.id.btnDelete).getVisibility());
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.btnDelete).getVisibility());
		assertEquals(View.VISIBLE, atv.findViewById(R.id.btnWrite).getVisibility());

		atv.findViewById(R.id.btnMyView).performClick();
		// After the my-posts filter only the welcome post remains, which confirms that it is the
		// admin's own.
		StartFlow.run(() -> rows(atv).size() == 1);
		assertEquals(text(welcome, R.id.txtContent), text(rows(atv).get(0), R.id.txtContent));
	}

	@Test
	public void memberOnStaffBoardCannotWriteAndSeesOnlyOwnPosts() throws Exception
	{
		AtvTalkList atv = open("speaker@company.example", "speaker1234", 3140);
		// The wait is needed because the bottom bar may still be visible right after the first
		// rows load.
		StartFlow.run(() -> atv.findViewById(R.id.baseBottom).getVisibility() == View.GONE);

		assertEquals(View.GONE, atv.findViewById(R.id.baseBottom).getVisibility());
		assertEquals(View.VISIBLE, atv.findViewById(R.id.topText).getVisibility());
		List<View> rows = rows(atv);
		assertEquals(1, rows.size());
		assertEquals("발표 자료는 어디에서 받을 수 있나요?", text(rows.get(0), R.id.txtContent));
	}
}
