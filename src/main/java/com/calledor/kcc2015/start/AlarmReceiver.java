/*
 * Turns an alarm broadcast that carries a message into a high-priority notification which, when
 * tapped, opens AtvC2DM with the same extras. Broadcasts without a message are ignored.
 */
package com.calledor.kcc2015.start;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.gcm.AtvC2DM;
import com.calledor.kcc2015.util.LogUtil;

/**
 * 알람 수신 : 일정 알림(type "alarm")은 푸시처럼 알림을 띄우고 누르면 AtvC2DM 이 메세지를 보여준다.
 * AtvIntro 의 반복 알람(1010)은 메세지가 없어 보여줄 것이 없다.
 */
public class AlarmReceiver extends BroadcastReceiver {

	private static final String TAG = "ALARM";

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.intent(TAG, intent);

		// Without a message extra nothing is shown.
		String message = intent.getStringExtra("message");
		if (message == null) {
			return;
		}

		// Serves as both the PendingIntent request code and the notification id, so different
		// schedules get separate notifications and a repeat for the same schedule replaces its
		// earlier one; a missing id falls back to 0.
		int scheduleId = intent.getIntExtra("schedule_id", 0);

		// Copying the received intent carries its extras on to AtvC2DM.
		Intent notify = new Intent(intent);
		notify.setClass(context, AtvC2DM.class);
		notify.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent pi = PendingIntent.getActivity(context, scheduleId, notify,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder = new Notification.Builder(context);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setTicker(context.getString(R.string.app_name));
		builder.setContentTitle(context.getString(R.string.app_name));
		builder.setContentText(message);
		builder.setWhen(System.currentTimeMillis());
		builder.setDefaults(Notification.DEFAULT_SOUND);
		// Wait 0 ms, vibrate 500, pause 200, vibrate 800, pause 100.
		builder.setVibrate(new long[]{0, 500, 200, 800, 100});
		builder.setContentIntent(pi);
		builder.setAutoCancel(true);
		builder.setPriority(Notification.PRIORITY_MAX);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(scheduleId, builder.build());
	}

}
