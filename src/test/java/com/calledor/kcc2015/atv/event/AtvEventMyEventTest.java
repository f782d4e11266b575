/*
 * Checks the cards screen of the user's own events. After registering for event 300 through the
 * backend, the list holds 300 and then 143. The upcoming card shows a D-day count, its place and
 * the participant count, while 143 shows the ended label. Tapping a card opens the module main
 * screen with the event id, and deleting a card unregisters it on the backend.
 */
package com.calledor.kcc2015.atv.event;

import static com.calledor.kcc2015.atv.event.AtvEventListTest.confirm;
import static com.calledor.kcc2015.StartFlow.get;
import static com.calledor.kcc2015.atv.event.AtvEventListTest.ids;
import static com.calledor.kcc2015.atv.event.AtvEventListTest.row;
import static com.calledor.kcc2015.atv.event.AtvEventListTest.text;
import static com.calledor.kcc2015.atv.event.AtvEventListTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.StartFlow;
import com.calledor.kcc2015.atv.module.AtvModuleMain;
import com.calledor.kcc2015.view.GListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AtvEventMyEventTest
{
	@Test
	public void cardsShowMyEventsAndDeleteUnregisters() throws Exception
	{
		StartFlow.launch();
		get("/api/v1/event/300/register");
		AtvEventMyEvent atv = Robolectric.buildActivity(AtvEventMyEvent.class).setup().get();
		final GListView list = (GListView) atv.findViewById(R.id.list);
		waitFor(() -> ids(list).contains(300));
		assertEquals(Arrays.asList(300, 143), ids(list));
		View card = row(list, 300);
		// Only the format is checked, because the number of days depends on the current date.
		assertTrue(text(card, R.id.txtDDay).matches("D-\\d+"));
		assertEquals("코엑스 컨퍼런스룸", text(card, R.id.txtPlace));
		assertEquals("1명 참여", text(card, R.id.txtCountDesc));
		assertEquals("종료", text(row(list, 143), R.id.txtDDay));

		card.findViewById(R.id.llAll).performClick();
		Intent next = shadowOf(atv).getNextStartedActivity();
		assertEquals(AtvModuleMain.class.getName(), next.getComponent().getClassName());
		assertEquals(300, next.getIntExtra("EXTRAS_ID", 0));

		card.findViewById(R.id.txtDelete).performClick();
		confirm();
		// The row disappears only after the backend answers the unregister request, hence the
		// wait.
		waitFor(() -> !ids(list).contains(300));
		assertFalse(get("/api/v1/event").contains("\"id\":300"));
	}
}
