/*
 * Walks the notice module down its levels against the test server. The home tile opens the top
 * level. Tapping a top-level row opens the same activity again for that notice's children, and
 * tapping a child row opens the detail. titles() waits for the asynchronous load and then reads
 * each row's txtTitle1 through row().
 */
package com.calledor.kcc2015.atv.module.notice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.StartFlow;
import com.calledor.kcc2015.view.GListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtvNoticeTest
{
	@Test
	public void tileListsTopLevelAndGoesDownToDetail() throws Exception
	{
		StartFlow.server();
		// 홈의 공지사항 타일이 넘기는 것 (CME)
		Intent tile = new Intent(RuntimeEnvironment.getApplication(), AtvNotice.class).putExtra("EXTRAS_EVENT_ID", 143)
				.putExtra("EXTRAS_MODULE_ID", 2977).putExtra("EXTRAS_JSON_STRING", "{\"id\":2977,\"event_id\":143,\"type\":\"notice\",\"name\":\"공지사항\"}");
		Activity top = Robolectric.buildActivity(AtvNotice.class, tile).setup().get();
		assertEquals(Arrays.asList("등록 안내", "무선 인터넷 안내"), titles(top));

		row(top, 0).findViewById(R.id.baseTitle).performClick();
		Intent down = shadowOf(top).getNextStartedActivity();
		// The parent id travels as the string "601", so reading it as an int extra would not find
		// it.
		assertEquals("601", down.getStringExtra("parent_notice_id"));
		// The sub level is the same AtvNotice class, built from the intent the top level produced.
		Activity sub = Robolectric.buildActivity(AtvNotice.class, down).setup().get();
		assertEquals(Arrays.asList("사전 등록 안내", "현장 등록 안내"), titles(sub));

		row(sub, 1).findViewById(R.id.baseTitle).performClick();
		Intent detail = shadowOf(sub).getNextStartedActivity();
		assertEquals(AtvNoticeDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(603, new JSONObject(detail.getStringExtra("EXTRAS_JSON_STRING")).getInt("id"));
	}

	private static View row(Activity atv, int i)
	{
		GListView list = (GListView) atv.findViewById(R.id.list);
		// Each call inflates a new row, so any click handler must be attached inside getView, not
		// only on rows already on screen.
		return list.getAdapter().getView(i, null, list);
	}

	private static List<String> titles(Activity atv) throws Exception
	{
		final GListView list = (GListView) atv.findViewById(R.id.list);
		// The wait ends only once at least one row exists, so a level with no rows would keep the
		// test waiting.
		StartFlow.run(() -> list.getCountAll() > 0);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getCountAll(); i++)
			titles.add(((TextView) row(atv, i).findViewById(R.id.txtTitle1)).getText().toString());
		return titles;
	}
}
