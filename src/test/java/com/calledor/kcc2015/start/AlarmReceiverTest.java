/*
 * Calls AlarmReceiver.onReceive directly with two intents and inspects the shadow notification
 * manager. An intent without extras must post nothing. An intent with type "alarm", schedule_id,
 * message and push_type_id must post a notification with the schedule_id as its id and the message
 * as its text. Tapping that notification must start AtvC2DM, which shows the same message in an
 * alert dialog.
 */
package com.calledor.kcc2015.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calledor.kcc2015.gcm.AtvC2DM;
import com.calledor.kcc2015.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest
{
	@Test
	public void reminderNotificationOpensAlarmAlertAndRepeatingBroadcastShowsNothing() throws Exception
	{
		Context ctx = RuntimeEnvironment.getApplication();
		// The login flag is set before either broadcast is delivered.
		SPUtil.getInstance().setIsLogin(ctx, true);
		NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

		// AtvIntro 의 1010 반복 알람: 메세지가 없다
		new AlarmReceiver().onReceive(ctx, new Intent(ctx, AlarmReceiver.class));
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

		// AtvMySchedule 이 건 일정 알림
		String message = "알림:포스터 세션이 공학관 로비에서 10:00에 시작합니다.";
		new AlarmReceiver().onReceive(ctx, new Intent(ctx, AlarmReceiver.class).putExtra("type", "alarm").putExtra("schedule_id", 725)
			.putExtra("message", message).putExtra("push_type_id", "11"));
		// The notification is looked up by 725, the schedule_id extra.
		Notification notification = shadowOf(manager).getNotification(725);
		assertEquals(message, shadowOf(notification).getContentText().toString());

		notification.contentIntent.send();
		Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AtvC2DM.class.getName(), tap.getComponent().getClassName());
		// The activity is built from the tapped intent so that it creates its alert dialog.
		Robolectric.buildActivity(AtvC2DM.class, tap).setup();
		assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
