/*
 * Exercises the grid form of the event home screen under Robolectric, starting it with event 200
 * taken from a logged-in home screen. Tile clicks are captured with the shared next() helper,
 * which hands back each started intent once. Intents saved in opened are later used to start the
 * survey and participant screens. The survey answer sent through AtvModuleSurveyTest.send is
 * stored by the backend, and the participant list built afterwards reads it. So the survey must be
 * sent before the participant list is opened.
 */
package com.calledor.kcc2015.atv.module;

import static com.calledor.kcc2015.StartFlow.login;
import static com.calledor.kcc2015.atv.module.AtvModuleMainNewTest.next;
import static com.calledor.kcc2015.atv.module.AtvModuleMainTest.myEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.StartFlow;
import com.calledor.kcc2015.atv.module.map.AtvCustomImageMain;
import com.calledor.kcc2015.view.GListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtvModuleMainGridTest
{
	@Test
	public void fixedGridOpensItsScreensAndLinks() throws Exception
	{
		// myEvent picks event 200 out of the JSON array the home screen was started with, and
		// toString turns it back into the string extra the grid reads.
		String tour = myEvent(login("staff@company.example", "staff1234"), 200).toString();
		Intent start = new Intent(RuntimeEnvironment.getApplication(), AtvModuleMainGrid.class).putExtra("EXTRAS_JSON_STRING", tour).putExtra("EXTRAS_ID", 200);
		Activity grid = Robolectric.buildActivity(AtvModuleMainGrid.class, start).setup().get();
		final TextView unread = (TextView) grid.findViewById(R.id.txtTopLeftMessageCount);
		// Polls until the badge is shown, because it is not visible right after setup. The
		// assertTrue that follows turns a wait that gave up into a clear failure.
		StartFlow.run(() -> unread.isShown());
		assertTrue(unread.isShown());
		assertEquals("1", unread.getText().toString());

		GridView tiles = (GridView) grid.findViewById(R.id.gvMain);
		assertEquals(12, tiles.getAdapter().getCount());
		// 0 Itinerary, 9 Survey, 11 Chat: 화면으로 (이벤트 143, 모듈 id, JSON "")
		Object[][] screens = { { 0, AtvCustomImageMain.class, 1 }, { 9, AtvModuleSurvey.class, 2490 }, { 11, AtvModuleSearchUser.class, 2482 } };
		// Indexed by tile position, so each intent can later start the screen exactly as the grid
		// asked for it. Only slots 0, 9 and 11 are filled.
		Intent[] opened = new Intent[12];
		for (Object[] row : screens)
		{
			// The item id passed is 0. The click listener is expected to route by position, which
			// the per-row assertions confirm.
			tiles.performItemClick(tiles.getChildAt((Integer) row[0]), (Integer) row[0], 0);
			// Stores the intent and keeps a local handle to it in one step. next() consumes the
			// intent, so the next click's intent will not be confused with this one.
			Intent intent = opened[(Integer) row[0]] = next();
			assertEquals(((Class<?>) row[1]).getName(), intent.getComponent().getClassName());
			assertEquals(row[2], intent.getIntExtra("EXTRAS_MODULE_ID", 0));
			assertEquals(143, intent.getIntExtra("EXTRAS_EVENT_ID", 0));
			assertEquals("", intent.getStringExtra("EXTRAS_JSON_STRING"));
		}
		// 6 Currency: GET module/2491 → properties.href
		tiles.performItemClick(tiles.getChildAt(6), 6, 0);
		// The Currency tile at position 6 starts an ACTION_VIEW intent with a web address instead
		// of a screen of this app.
		Intent browser = next();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.xe.com/currencyconverter/", browser.getDataString());

		// Survey: 모듈 2490 의 세 질문에 답해 보내면, Chat 의 참가자 목록에서 나는 설문참여
		AtvModuleSurveyTest.send(Robolectric.buildActivity(AtvModuleSurvey.class, opened[9]).setup().get(), 3, "");
		// The survey was answered with rating 3 and an empty text, and the thank-you alert
		// confirms that the backend accepted it.
		assertEquals("설문에 참여해 주셔서 감사합니다.", AtvModuleSurveyTest.alertMessage());

		GListView users = (GListView) Robolectric.buildActivity(AtvModuleSearchUser.class, opened[11]).setup().get().findViewById(R.id.list);
		// The participant rows load after setup, so the test waits until at least one row exists.
		StartFlow.run(() -> users.getCountAll() > 0);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < users.getCountAll(); i++)
		{
			View row = users.getAdapter().getView(i, null, users);
			// Each row becomes "name true" or "name false", depending on whether the response
			// marker is visible. trim removes the padding that rows put before names.
			rows.add(((TextView) row.findViewById(R.id.txtName)).getText().toString().trim() + " " + (row.findViewById(R.id.llResponseYn).getVisibility() == View.VISIBLE));
		}
		// The marker shows only on the participant whose survey was just stored. The other
		// participant, who has not answered, stays false.
		assertEquals(Arrays.asList("투어 사무국 false", "박도우미 true"), rows);
	}
}
