/*
 * Exercises AtvEventCategory with the backend data shared through AtvModuleSurveyTest.db().
 * Category tiles show participant totals, a tile click opens AtvEventList for its category, and a
 * search lists matching events whose rows can register the user. The helpers come from
 * AtvEventListTest and StartFlow. Event 302's start time is removed while the screen loads, then
 * put back.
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

import android.view.View;
import android.widget.EditText;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.StartFlow;
import com.calledor.kcc2015.atv.module.AtvModuleSurveyTest;
import com.calledor.kcc2015.view.GListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AtvEventCategoryTest
{
	@Test
	public void tilesCountParticipantsAndSearchRowRegisters() throws Exception
	{
		// launch starts the server and signs a user in, giving the later requests a session.
		StartFlow.launch();
		// 서버가 행사 302 를 시작 일시 없이 보낸다
		JSONArray events = AtvModuleSurveyTest.db().getJSONArray("events");
		JSONObject winter = null;
		for (int i = 0; i < events.length(); i++)
			if (events.getJSONObject(i).getInt("id") == 302)
				winter = events.getJSONObject(i);
		// remove returns the old value for restoring; it runs before the activity is built, so the
		// screen's request sees the event without begin_at.
		Object begin = winter.remove("begin_at");
		final AtvEventCategory atv = Robolectric.buildActivity(AtvEventCategory.class).setup().get();
		final View tile1 = atv.findViewById(R.id.base0);
		// Non-empty participant text on the first tile means the data has arrived, so begin_at can
		// be restored after this.
		waitFor(() -> text(tile1, R.id.txtPerson).length() > 0);
		winter.put("begin_at", begin);
		JSONArray all = new JSONArray(get("/api/v1/event/all"));
		// The expected total is the sum of num_user over events with category_id 1; for example,
		// events with 10 and 5 users give "15명 참여".
		int users = 0;
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getInt("category_id") == 1)
				users += all.getJSONObject(i).getInt("num_user");
		assertEquals(users + "명 참여", text(tile1, R.id.txtPerson));
		// The base6 tile uses a longer form that also counts events.
		assertEquals("행사 1건 / 0명 참여", text(atv.findViewById(R.id.base6), R.id.txtPerson));

		atv.findViewById(R.id.base2).performClick();
		// The tile starts its screen for a result, so the result queue is read here.
		ShadowActivity.IntentForResult next = shadowOf(atv).getNextStartedActivityForResult();
		assertEquals(AtvEventList.class.getName(), next.intent.getComponent().getClassName());
		// The base2 tile must pass category id 3 as EXTRAS_ID.
		assertEquals(3, next.intent.getIntExtra("EXTRAS_ID", 0));

		((EditText) atv.findViewById(R.id.edtSearch)).setText("겨울학교");
		atv.findViewById(R.id.btnSearch).performClick();
		final GListView list = (GListView) atv.findViewById(R.id.list);
		// With no start time, the date text is empty before " ~ " and shows only the end date.
		assertEquals(" ~ " + winter.getString("end_at"), text(row(list, 302), R.id.txtDate));
		// The arrow is hidden while the user has not joined the event.
		assertEquals(View.GONE, row(list, 302).findViewById(R.id.imgArrow).getVisibility());
		// Pressing btnDelete and confirming the dialog joins the event; the arrow then appears,
		// and the server's event list holds id 302.
		row(list, 302).findViewById(R.id.btnDelete).performClick();
		confirm();
		waitFor(() -> row(list, 302).findViewById(R.id.imgArrow).getVisibility() == View.VISIBLE);
		assertTrue(get("/api/v1/event").contains("\"id\":302"));

		// 내 행사(143) 줄을 다른 행사(300) 줄로 다시 쓰면 눌러도 화면은 닫히지 않는다
		((EditText) atv.findViewById(R.id.edtSearch)).setText("KCC");
		atv.findViewById(R.id.btnSearch).performClick();
		// Passing row 143 as convertView makes the adapter rebind that view to event 300 before
		// the click.
		list.getAdapter().getView(ids(list).indexOf(300), row(list, 143), list).performClick();
		assertFalse(atv.isFinishing());
	}
}
