/*
 * Tests for the event list screen, plus helpers that the other event-screen tests import. Each
 * test starts the app through StartFlow and builds the started activity with Robolectric. It reads
 * rows straight from the GListView adapter instead of from laid-out views. The first test checks
 * that the three tabs split events by date and that a row's button toggles registration on the
 * backend. The second checks that tapping event 143 closes the list, and that its result then
 * closes the category screen that opened it.
 */
package com.calledor.kcc2015.atv.event;

import static com.calledor.kcc2015.StartFlow.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.StartFlow;
import com.calledor.kcc2015.view.GListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AtvEventListTest
{
	@Test
	public void tabsSplitByDateDownloadAndDelete() throws Exception
	{
		Activity home = StartFlow.launch();
		home.findViewById(R.id.btnTopLeftImg2).performClick();
		AtvEventList atv = Robolectric.buildActivity(AtvEventList.class, shadowOf(home).getNextStartedActivity()).setup().get();
		final GListView list = (GListView) atv.findViewById(R.id.list);
		// The list fills from a backend answer handled on the main looper, so the test waits
		// before checking what the default tab shows.
		waitFor(() -> ids(list).contains(300));
		// 303 is another organiser's upcoming event
		assertFalse(ids(list).contains(301) || ids(list).contains(302) || ids(list).contains(303));
		// No waiting follows the tab clicks, so each tab switch must take effect without the
		// looper being run.
		atv.findViewById(R.id.btnProgress).performClick();
		assertTrue(ids(list).contains(301) && !ids(list).contains(300) && !ids(list).contains(302));
		atv.findViewById(R.id.btnEnd).performClick();
		assertTrue(ids(list).contains(302) && ids(list).contains(143) && !ids(list).contains(301));
		// 내 행사(143) 줄을 다른 행사(302) 줄로 다시 쓰면 눌러도 화면은 닫히지 않는다
		list.getAdapter().getView(ids(list).indexOf(302), row(list, 143), list).performClick();
		assertFalse(atv.isFinishing());

		atv.findViewById(R.id.btnCome).performClick();
		// The button text shows the registration state: "다운로드" when the user is not registered and
		// "삭제" when registered. The test flips it twice and checks the backend's event list after
		// each flip.
		assertEquals("다운로드", text(row(list, 300), R.id.btnDelete));
		row(list, 300).findViewById(R.id.btnDelete).performClick();
		confirm();
		waitFor(() -> "삭제".equals(text(row(list, 300), R.id.btnDelete)));
		assertTrue(get("/api/v1/event").contains("\"id\":300"));

		row(list, 300).findViewById(R.id.btnDelete).performClick();
		confirm();
		waitFor(() -> "다운로드".equals(text(row(list, 300), R.id.btnDelete)));
		assertFalse(get("/api/v1/event").contains("\"id\":300"));
	}

	@Test
	public void ownEventTapClosesTheCategoryScreen() throws Exception
	{
		StartFlow.launch();
		AtvEventCategory category = Robolectric.buildActivity(AtvEventCategory.class).setup().get();
		category.findViewById(R.id.base0).performClick();
		ShadowActivity.IntentForResult next = shadowOf(category).getNextStartedActivityForResult();
		assertEquals(1111, next.requestCode);
		AtvEventList atv = Robolectric.buildActivity(AtvEventList.class, next.intent).setup().get();
		final GListView list = (GListView) atv.findViewById(R.id.list);
		atv.findViewById(R.id.btnEnd).performClick();
		waitFor(() -> ids(list).contains(143));

		row(list, 143).performClick();
		assertTrue(atv.isFinishing());
		shadowOf(category).receiveResult(next.intent, shadowOf(atv).getResultCode(), null);
		assertTrue(category.isFinishing());
	}

	// ---- helpers for the event screens' tests ----

	/** Runs the main looper (the answers of the backend) until done, at most 30 s; started screens are left unopened. */
	static void waitFor(Check done) throws Exception
	{
		// Polls the check. Each round advances the main looper's clock by 100 ms and sleeps 20 ms
		// of real time so background answers can post back. It stops once the check holds or after
		// 30 s of wall time, then fails with "timed out" if the check still does not hold.
		long end = System.currentTimeMillis() + 30000;
		while (!done.ok() && System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertTrue("timed out", done.ok());
	}

	interface Check
	{
		boolean ok() throws Exception;
	}

	/** Answers the open confirm alert with its first button (confirm). */
	static void confirm()
	{
		// Uses the dialog Robolectric recorded last, so this must be called right after the click
		// that opened the confirm.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	static List<Integer> ids(GListView list)
	{
		List<Integer> ids = new ArrayList<Integer>();
		// Each adapter item is cast to JSONObject and its "id" is read with optInt, so an item
		// without an id shows up as 0.
		for (int i = 0; i < list.getCountAll(); i++)
			ids.add(((org.json.JSONObject) list.getAdapter().getItem(i)).optInt("id"));
		return ids;
	}

	/** The row of the event as the screen makes it. */
	static View row(GListView list, int id)
	{
		// Builds a fresh view with no convertView. If the id is absent, indexOf gives -1 and that
		// position is passed to getView.
		return list.getAdapter().getView(ids(list).indexOf(id), null, list);
	}

	static String text(Activity atv, int id)
	{
		return ((TextView) atv.findViewById(id)).getText().toString();
	}

	static String text(View parent, int id)
	{
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
