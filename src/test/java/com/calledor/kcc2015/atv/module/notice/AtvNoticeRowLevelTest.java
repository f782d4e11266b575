/*
 * Opens the second-level notice list with its rows passed directly in the JSON_ARRAY extra, with
 * no server started. It checks that the top title comes from the title extra and that both rows
 * are listed. Clicking the second row's title area must open the detail with that row's JSON, id
 * 603.
 */
package com.calledor.kcc2015.atv.module.notice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.view.GListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtvNoticeRowLevelTest
{
	@Test
	public void listsGivenNoticesAndOpensDetail() throws Exception
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AtvNoticeRowLevel.class).putExtra("EXTRAS_EVENT_ID", 143)
				.putExtra("EXTRAS_MODULE_ID", 2977).putExtra("title", "등록 안내")
				.putExtra("JSON_ARRAY", "[{\"id\":602,\"module_id\":2977,\"title\":\"사전 등록 안내\",\"summary\":\"6월 10일까지\"},"
						+ "{\"id\":603,\"module_id\":2977,\"title\":\"현장 등록 안내\",\"summary\":\"6월 24일부터\"}]");
		Activity atv = Robolectric.buildActivity(AtvNoticeRowLevel.class, intent).setup().get();
		// The rows come from the intent, so the list is filled without waiting.
		GListView list = (GListView) atv.findViewById(R.id.list);

		assertEquals("등록 안내", ((TextView) atv.findViewById(R.id.txtTopTitle)).getText().toString());
		assertEquals(2, list.getCountAll());
		// Index 1 is the second notice, 603.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("현장 등록 안내", ((TextView) row.findViewById(R.id.txtTitle1)).getText().toString());
		row.findViewById(R.id.baseTitle).performClick();
		// The intent is read from the activity shadow because the activity itself starts the
		// detail.
		Intent detail = shadowOf(atv).getNextStartedActivity();
		assertEquals(AtvNoticeDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(603, new JSONObject(detail.getStringExtra("EXTRAS_JSON_STRING")).getInt("id"));
	}
}
