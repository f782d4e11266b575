/*
 * Tests adding session 701 to the personal schedule from the program list, removing it again, and
 * following the detail's speaker link. toggle taps the row, waits for the detail to load, taps the
 * schedule button, waits for RESULT_OK and checks the toast. It then hands the result back to the
 * list by hand, after which mine reads the row's selected state.
 */
package com.calledor.kcc2015.atv.module.schedule;

import static com.calledor.kcc2015.StartFlow.started;
import static com.calledor.kcc2015.StartFlow.tile;
import static com.calledor.kcc2015.atv.module.schedule.AtvScheduleTest.await;
import static com.calledor.kcc2015.atv.module.schedule.AtvScheduleTest.row;
import static com.calledor.kcc2015.atv.module.schedule.AtvScheduleTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.StartFlow;
import com.calledor.kcc2015.util.LangUtil;
import com.calledor.kcc2015.view.GListView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrgScheduleTest
{
	@Test
	public void sessionAddedToAndRemovedFromMyScheduleFromTheList() throws Exception
	{
		final Activity schedule = tile(StartFlow.launch(), "프로그램");
		await(() -> row(schedule, 701) != null);
		assertFalse(mine(schedule, 701));

		// The list learns of the change only through the result that toggle delivers with
		// receiveResult.
		Activity detail = toggle(schedule, 701, R.string.add_schedule, R.string.added);
		await(() -> mine(schedule, 701));

		// 상세의 연사 → 그 세션의 연사 목록 (EXTRAS_TYPE 200)
		detail.findViewById(R.id.baseInfo).performClick();
		final Activity speakers = started();
		await(() -> ((GListView) speakers.findViewById(R.id.list)).getCountAll() == 1);
		assertEquals("박지능", ((JSONObject) ((GListView) speakers.findViewById(R.id.list)).getAdapter().getItem(0)).getString("name"));

		Activity closed = toggle(schedule, 701, R.string.remove_schedule, R.string.deleted);
		await(() -> !mine(schedule, 701));
		assertFalse(mine(schedule, 701));

		// 닫혀 없어진 상세의 배너는 더 넘어가지 않는다
		ViewPager banner = (ViewPager) closed.findViewById(R.id.vpMainImagePager);
		// page is read after onDestroy, so only a move queued to run within the next 11 seconds of
		// looper time could change it.
		new Instrumentation().callActivityOnDestroy(closed);
		int page = banner.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(page, banner.getCurrentItem());
	}

	private static boolean mine(Activity schedule, int id)
	{
		// Throws a NullPointerException if the row is not shown, so callers first wait for row to
		// return a view.
		return row(schedule, id).findViewById(R.id.baseRow).isSelected();
	}

	/** 목록의 세션 → 상세에서 추가/삭제 → 목록에 결과 전달 */
	private static Activity toggle(Activity schedule, int id, int label, int toast) throws Exception
	{
		row(schedule, id).findViewById(R.id.baseRow).performClick();
		final Activity detail = started();
		final String button = LangUtil.getStringFromRes(detail, label);
		// Waiting for the button label to equal the expected add or remove text confirms that the
		// detail shows the current saved state before it is clicked.
		await(() -> ((TextView) detail.findViewById(R.id.txtDesc)).length() > 0 && button.equals(text(detail, R.id.txtSchedule)));
		assertEquals("한라홀", text(detail, R.id.txtLocation));
		assertEquals("2015-06-24,09:30 ~ 10:30", text(detail, R.id.txtDate));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.baseSchedule).getVisibility());

		detail.findViewById(R.id.baseSchedule).performClick();
		await(() -> shadowOf(detail).getResultCode() == Activity.RESULT_OK);
		assertEquals(LangUtil.getStringFromRes(detail, toast), toast());
		// The result is passed to the list by hand with the detail's intent; the following await
		// shows that the list's selection then changes.
		shadowOf(schedule).receiveResult(detail.getIntent(), Activity.RESULT_OK, null);
		return detail;
	}

	private static String text(Activity atv, int id)
	{
		return ((TextView) atv.findViewById(id)).getText().toString();
	}
}
