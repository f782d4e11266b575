/*
 * Logs in, opens the my-schedule tile and long-presses rows to set, change and clear reminders.
 * Each step is checked against the row's alarm label and the alarm manager's alarms. choose()
 * long-presses a row and picks a dialog item by index. reminders() keeps only alarms whose intent
 * carries schedule_id. alarm() reads a row's alarm label.
 */
package com.calledor.kcc2015.atv.module.schedule;

import static com.calledor.kcc2015.StartFlow.login;
import static com.calledor.kcc2015.StartFlow.tile;
import static com.calledor.kcc2015.atv.module.schedule.AtvScheduleTest.await;
import static com.calledor.kcc2015.atv.module.schedule.AtvScheduleTest.row;
import static com.calledor.kcc2015.atv.module.schedule.AtvScheduleTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.start.AlarmReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AtvMyScheduleTest
{
	@Test
	public void reminderSetThenCancelled() throws Exception
	{
		// 내 일정: 어제 721, 내일 10:00 의 725 와 726
		final Activity my = tile(login("planner@company.example", "planner1234"), "내 워크숍 일정");
		await(() -> row(my, 721) != null && row(my, 725) != null && row(my, 726) != null);
		assertEquals(View.VISIBLE, row(my, 721).findViewById(R.id.txtDate).getVisibility());
		assertEquals(View.VISIBLE, row(my, 725).findViewById(R.id.txtDate).getVisibility());
		// 726 follows 725 on the same date, and its date label is gone.
		assertEquals(View.GONE, row(my, 726).findViewById(R.id.txtDate).getVisibility());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) my.getSystemService(Context.ALARM_SERVICE));

		// A schedule already in the past gets a toast, not the choice dialog.
		row(my, 721).findViewById(R.id.baseRow).performLongClick();
		assertEquals("이미 지난 일정입니다.", toast());

		// Item 2 is 15 minutes before, so the alarm is due at 09:45 tomorrow, 15 minutes ahead of
		// 10:00.
		choose(my, 725, 2);
		await(() -> alarm(my, 725).equals("알람설정 시간 : 15분전"));
		Calendar at = Calendar.getInstance();
		at.add(Calendar.DATE, 1);
		at.set(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DATE), 9, 45, 0);
		assertEquals(1, reminders(alarms).size());
		// Compared in whole seconds so the milliseconds in Calendar.getInstance() do not matter.
		assertEquals(at.getTimeInMillis() / 1000, reminders(alarms).get(0).triggerAtTime / 1000);
		Intent fired = shadowOf(reminders(alarms).get(0).operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
		assertEquals(725, fired.getIntExtra("schedule_id", 0));
		assertEquals(0, shadowOf(reminders(alarms).get(0).operation).getFlags()); // 취소("없음", 로그아웃)가 찾는 flags 0 의 PendingIntent

		// 알림이 있는 일정의 알림 시각을 바꾼다: 제 알림과는 겹치지 않는다
		choose(my, 725, 1);
		assertEquals(1, reminders(alarms).size());
		// Switching to 5 minutes moves the trigger to 09:55, 600 seconds later. The count stays at
		// one, so the old alarm was replaced, not added to.
		assertEquals(at.getTimeInMillis() / 1000 + 600, reminders(alarms).get(0).triggerAtTime / 1000);
		await(() -> alarm(my, 725).equals("알람설정 시간 : 5분전"));

		// 같은 시각의 다른 일정에는 알림을 둘 수 없다
		choose(my, 726, 1);
		// 726 is at the same time as 725, which already has a reminder. The request is refused and
		// no alarm is added.
		assertEquals("같은 시간대의 미리 알림이 있습니다. 확인해주세요", toast());
		assertEquals(1, reminders(alarms).size());

		// Item 0 clears the reminder: the label becomes empty and no schedule alarm is left.
		choose(my, 725, 0);
		await(() -> alarm(my, 725).isEmpty());
		assertTrue(reminders(alarms).isEmpty());
	}

	/** 길게 눌러 [없음 | 5분전 | 15분전 | 30분전] 중 하나 */
	private static void choose(Activity my, int id, int item)
	{
		row(my, id).findViewById(R.id.baseRow).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** 일정 알림만 (AtvIntro 의 1010 반복 알람은 빼고) */
	private static List<ScheduledAlarm> reminders(ShadowAlarmManager alarms)
	{
		// Other alarms with no schedule_id in their intent are skipped, so the counts above see
		// only schedule reminders.
		List<ScheduledAlarm> list = new ArrayList<ScheduledAlarm>();
		for (ScheduledAlarm a : alarms.getScheduledAlarms())
			if (shadowOf(a.operation).getSavedIntent().hasExtra("schedule_id"))
				list.add(a);
		return list;
	}

	private static String alarm(Activity my, int id)
	{
		return ((TextView) row(my, id).findViewById(R.id.tvAlarm)).getText().toString();
	}
}
