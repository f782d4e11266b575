/*
 * Opens the video list module against the test server and waits for its rows. It checks the first
 * row's title and its view count, taken from the backend before the screen opens. Tapping the row
 * must raise the count on the server and send a browser VIEW intent for the video. The re-inflated
 * row must then show the new count. views() reads the count straight from the link endpoint.
 */
package com.calledor.kcc2015.atv.module.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.StartFlow;
import com.calledor.kcc2015.view.GListView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class AtvMediaMainTest
{
	@Test
	public void videoRowsAndATapCountsAViewBeforeOpeningTheVideo() throws Exception
	{
		StartFlow.server();
		// The count is read first so that every check is relative to it, since earlier runs may
		// already have raised it.
		int views = views();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AtvMediaMain.class).putExtra("EXTRAS_EVENT_ID", 143)
				.putExtra("EXTRAS_MODULE_ID", 2980).putExtra("EXTRAS_JSON_STRING", "{\"id\":2980,\"type\":\"video\",\"name\":\"동영상\"}");
		Activity atv = Robolectric.buildActivity(AtvMediaMain.class, intent).setup().get();
		final GListView list = (GListView) atv.findViewById(R.id.list);
		// Rows are loaded asynchronously; the list is empty until the response arrives.
		StartFlow.run(new BooleanSupplier()
		{
			@Override
			public boolean getAsBoolean()
			{
				return list.getCountAll() > 0;
			}
		});

		assertEquals(2, list.getCountAll());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("KCC 2015 개회식", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals("조회수 " + views, ((TextView) row.findViewById(R.id.txtReCount)).getText().toString());
		row.performClick();
		// 브라우저 Intent 는 StartFlow.run 이 띄울 수 없으므로 여기서 기다린다
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Polls for up to 60 seconds of real time. Each pass idles the main looper by 100 ms of
		// virtual time and sleeps 20 ms for background work. peekNextStartedActivity does not
		// remove the intent, so getNextStartedActivity below still gets it.
		for (long end = System.currentTimeMillis() + 60000; app.peekNextStartedActivity() == null && System.currentTimeMillis() < end; Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		Intent video = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("https://www.youtube.com/watch?v=aBcDeFgHiJk", video.getDataString());
		// The server count must already be one higher by the time the browser intent exists.
		assertEquals(views + 1, views());
		// A freshly inflated row must show the raised count, so the adapter's data was updated as
		// well as the server.
		assertEquals("조회수 " + (views + 1), ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtReCount)).getText().toString());
	}

	/** 백엔드에 있는 첫 동영상 링크(id 5)의 조회수 */
	private static int views() throws Exception
	{
		// Takes element 0 of the JSON array returned for module 2980 and reads its integer view
		// field.
		return new JSONArray(StartFlow.get("/api/v1/link?module_id=2980")).getJSONObject(0).getInt("view");
	}
}
