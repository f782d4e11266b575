/*
 * Builds the sub-schedule activity directly, with event 143 stored as the selected event and a
 * schedule module in the intent. It waits until schedule 703 reaches the local database, then
 * checks that each event day gets one tab and one pager page and that the stored row has the
 * expected name.
 */
package com.calledor.kcc2015.atv.module.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.StartFlow;
import com.calledor.kcc2015.util.DBHelper;
import com.calledor.kcc2015.util.SPUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtvScheduleSubTest
{
	@Test
	public void schedulesStoredAndATabPerEventDay() throws Exception
	{
		StartFlow.server();
		Context ctx = RuntimeEnvironment.getApplication();
		// The selected event spans three calendar days, which is where the expected count of three
		// tabs and three pager pages comes from.
		SPUtil.getInstance().setSelectedEventInfo(ctx, new JSONObject("{\"id\":143,\"begin_at\":\"2015-06-24 09:00:00\",\"end_at\":\"2015-06-26 18:00:00\"}"));
		Intent intent = new Intent(ctx, AtvScheduleSub.class).putExtra("EXTRAS_EVENT_ID", 143).putExtra("EXTRAS_MODULE_ID", 2971)
				.putExtra("EXTRAS_JSON_STRING", "{\"id\":2971,\"type\":\"schedule\",\"name\":\"프로그램\"}").putExtra("prev_page_date", "2015-06-24");
		final Activity atv = Robolectric.buildActivity(AtvScheduleSub.class, intent).setup().get();
		final DBHelper db = new DBHelper(ctx);
		// Waiting on the database rather than on the screen makes sure the download has finished
		// before the tab and pager counts are read.
		AtvScheduleTest.await(() -> db.getSchdule_scheduleID(143, 703) != null);

		assertFalse(atv.isFinishing());
		assertEquals(3, AtvScheduleTest.tabs(atv).size());
		assertEquals(3, ((ViewPager) atv.findViewById(R.id.pager)).getAdapter().getCount());	// 탭마다 한 페이지
		assertEquals("딥러닝 응용", db.getSchdule_scheduleID(143, 703).getString("name"));
	}
}
