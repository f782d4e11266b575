/*
 * Tests for the notice detail screen. open() starts it with the row that the notice list passes on
 * and waits until the title is filled, which means the detail has loaded. Other test classes call
 * open() as well. One test checks the loaded fields and which viewer each attachment and link
 * opens, then that a reload after an edit does not duplicate the link block. The other confirms a
 * delete and checks that the screen closes with RESULT_OK and that the notice is gone from the
 * server.
 */
package com.calledor.kcc2015.atv.module.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.StartFlow;
import com.calledor.kcc2015.atv.AtvShowPhoto;
import com.calledor.kcc2015.atv.AtvWebView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AtvNoticeDetailTest
{
	/** AtvNotice 가 넘기는 줄로 상세를 열고 공지가 보일 때까지 */
	static Activity open(String row) throws Exception
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AtvNoticeDetail.class).putExtra("EXTRAS_JSON_STRING", row);
		Activity atv = Robolectric.buildActivity(AtvNoticeDetail.class, intent).setup().get();
		final TextView title = (TextView) atv.findViewById(R.id.txtTitle);
		// The title starts empty and is filled only after the detail loads, so a non-empty title
		// means the screen is ready.
		StartFlow.run(() -> title.length() > 0);
		return atv;
	}

	private static String text(Activity atv, int id)
	{
		return ((TextView) atv.findViewById(id)).getText().toString();
	}

	@Test
	public void showsNoticeAndOpensFileAndEachLinkInItsViewerAndReloadsAfterEdit() throws Exception
	{
		StartFlow.server();
		// Only id, module and title are passed in; date, view count, content and the file come
		// from the server.
		Activity atv = open("{\"id\":602,\"module_id\":2977,\"title\":\"사전 등록 안내\"}");
		assertEquals(Arrays.asList("사전 등록 안내", "6월 10일까지", "조회 13", "사전 등록은 6월 10일에 마감합니다."),
				Arrays.asList(text(atv, R.id.txtTitle), text(atv, R.id.txtDate), text(atv, R.id.txtReCount), text(atv, R.id.txtContent)));
		assertEquals(View.VISIBLE, atv.findViewById(R.id.imgContent).getVisibility());
		assertEquals("자료다운로드", text(atv, R.id.tvFileDownload));

		// The file row opens the internal web view, which gets the file address in link_url.
		atv.findViewById(R.id.llFileDownload).performClick();
		Intent file = shadowOf(atv).getNextStartedActivity();
		assertEquals(AtvWebView.class.getName(), file.getComponent().getClassName());
		assertEquals("http://api-host.example/files/kcc2015_registration.pdf", file.getStringExtra("link_url"));

		ViewGroup base = (ViewGroup) atv.findViewById(R.id.baseScroll);
		// The links sit in the last child of baseScroll. Clicks start at child 1, so each child i
		// + 1 lines up with viewers[i].
		ViewGroup links = (ViewGroup) base.getChildAt(base.getChildCount() - 1);
		String[] viewers = { AtvWebView.class.getName(), AtvNormalWebView.class.getName(), AtvShowPhoto.class.getName(), null };
		for (int i = 0; i < viewers.length; i++)
		{
			links.getChildAt(i + 1).performClick();
			Intent next = shadowOf(atv).getNextStartedActivity();
			// The fourth link is an implicit intent with no component, so null stands for "sent
			// out as ACTION_VIEW".
			assertEquals(viewers[i], next.getComponent() == null ? null : next.getComponent().getClassName());
			if (i == 2)
				assertEquals(Arrays.asList("http://api-host.example/images/notice602_desk.jpg"), next.getStringArrayListExtra("EXTRAS_DATA"));
			else if (i == 3)
				assertEquals(Intent.ACTION_VIEW + " http://www.kiise.or.kr/conference/kcc/2015/", next.getAction() + " " + next.getDataString());
		}
		// Nothing beyond the one intent per click was started.
		assertNull(shadowOf(atv).getNextStartedActivity());

		// 수정 후 다시 읽으면 조회가 하나 늘고 링크 목록은 하나뿐
		int blocks = base.getChildCount();
		atv.findViewById(R.id.btnEdit).performClick();
		// Handing RESULT_OK back for the edit intent makes the detail load again, and the view
		// count then goes from 13 to 14.
		shadowOf(atv).receiveResult(shadowOf(atv).getNextStartedActivity(), Activity.RESULT_OK, null);
		StartFlow.run(() -> "조회 14".equals(text(atv, R.id.txtReCount)));
		assertEquals("조회 14", text(atv, R.id.txtReCount));
		// The reload must replace the link block, not add another. The child count stays the same,
		// and the last block again holds 1 + 4 = 5 children.
		assertEquals(blocks, base.getChildCount());
		assertEquals(1 + viewers.length, ((ViewGroup) base.getChildAt(blocks - 1)).getChildCount());
	}

	@Test
	public void deleteAfterConfirmRemovesNoticeAndCloses() throws Exception
	{
		StartFlow.launch();
		final Activity atv = open("{\"id\":606,\"module_id\":2991}");

		atv.findViewById(R.id.btnDelete).performClick();
		// Presses the positive button of the confirm dialog, which starts the delete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StartFlow.run(() -> atv.isFinishing());

		assertEquals(Activity.RESULT_OK, shadowOf(atv).getResultCode());
		// The test takes the "500" that StartFlow.get returns for the deleted notice as proof that
		// it no longer exists.
		assertEquals("500", StartFlow.get("/api/v1/notice/606"));
	}
}
