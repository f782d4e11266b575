/*
 * Tests the speaker info page reached from the speaker list: its session rows, its link and share
 * buttons, adding a session to the personal schedule from the page, and removing it again from the
 * session detail. session finds a session row among the baseEvents children by its displayed title
 * and returns its baseRow. That row's selected state tells whether the session is in the schedule.
 */
package com.calledor.kcc2015.atv.module.speaker;

import static com.calledor.kcc2015.StartFlow.started;
import static com.calledor.kcc2015.atv.module.schedule.AtvScheduleTest.await;
import static com.calledor.kcc2015.atv.module.schedule.AtvScheduleTest.toast;
import static com.calledor.kcc2015.atv.module.speaker.AtvSpeakerTest.open;
import static com.calledor.kcc2015.atv.module.speaker.AtvSpeakerTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.StartFlow;
import com.calledor.kcc2015.atv.AtvWebView;
import com.calledor.kcc2015.util.LangUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtvSpeakerInfoTest
{
	@Test
	public void sessionCheckedFromSpeakerPageAndRemovedInItsDetail() throws Exception
	{
		StartFlow.launch();
		// Row 1 of the list built by open is the speaker whose page is tested; open has already
		// waited for all three speakers.
		row(open(AtvSpeaker.class), 1).findViewById(R.id.baseRow).performClick();
		final Activity info = started();
		await(() -> session(info, "딥러닝 응용") != null && session(info, "소프트웨어 공학 세션") != null);
		assertEquals("2015.06.24., 11:00 ~ 11:45, 삼다홀 A", ((TextView) session(info, "딥러닝 응용").findViewById(R.id.txtDatePlace)).getText().toString());
		assertFalse(session(info, "딥러닝 응용").isSelected());

		// 링크 → 문서 보기, 공유 → 링크 주소들
		View link = info.findViewById(R.id.baseLinks).findViewById(R.id.baseRow);
		link.performClick();
		// getNextStartedActivity takes intents off in order, so each click is checked before the
		// next one is made.
		assertEquals(AtvWebView.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		info.findViewById(R.id.btnTopRightTxt2).performClick();
		// The started intent wraps the actual share intent in EXTRA_INTENT, as a chooser does, so
		// the text is read from the inner intent.
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.kiise.or.kr/conference/kcc/2015/testing.pptx"));

		session(info, "딥러닝 응용").findViewById(R.id.myScheCheck).performClick();
		// The row is looked up again on every check rather than held in a variable, so a rebuilt
		// session list is still found.
		await(() -> session(info, "딥러닝 응용") != null && session(info, "딥러닝 응용").isSelected());
		assertEquals(LangUtil.getStringFromRes(info, R.string.added), toast());

		// 상세에서 빼면 돌아와 다시 읽은 목록에서도 빠진다 (bookmark false)
		session(info, "딥러닝 응용").performClick();
		final Activity detail = started();
		final String remove = LangUtil.getStringFromRes(detail, R.string.remove_schedule);
		await(() -> remove.equals(((TextView) detail.findViewById(R.id.txtSchedule)).getText().toString()));
		detail.findViewById(R.id.baseSchedule).performClick();
		await(() -> shadowOf(detail).getResultCode() == Activity.RESULT_OK);
		// As in the schedule list test, the info page receives the detail's RESULT_OK only through
		// receiveResult here.
		shadowOf(info).receiveResult(detail.getIntent(), Activity.RESULT_OK, null);
		await(() -> session(info, "딥러닝 응용") != null && !session(info, "딥러닝 응용").isSelected());
	}

	/** 연자의 일정 중 이름이 name 인 행 */
	private static View session(Activity info, String name)
	{
		ViewGroup events = (ViewGroup) info.findViewById(R.id.baseEvents);
		// Assumes every child of baseEvents has a txtEvent TextView; it returns null when no title
		// matches, which the awaits rely on while the rows are loading.
		for (int i = 0; i < events.getChildCount(); i++)
			if (name.equals(((TextView) events.getChildAt(i).findViewById(R.id.txtEvent)).getText().toString()))
				return events.getChildAt(i).findViewById(R.id.baseRow);
		return null;
	}
}
