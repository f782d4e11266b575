/*
 * Tests push handling from receipt to the conversation screen. deliver plays the system's part: it
 * broadcasts the C2DM Intent, then runs the started C2DMIntentService by calling onHandleIntent
 * directly. taskFrom sets the one running task that the popup screen inspects, with either the
 * home screen or AtvC2DM itself at its base. openAndPressOk builds AtvC2DM and presses OK on its
 * dialog. The three tests cover a push while the app is open, a push from a cold start, and a push
 * while logged out.
 */
package com.calledor.kcc2015.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.StartFlow;
import com.calledor.kcc2015.atv.message.AtvMessageTalk;
import com.calledor.kcc2015.atv.module.AtvModuleMainNew;
import com.calledor.kcc2015.util.SPUtil;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class AtvC2DMTest
{
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

	/** 박상대(402)가 보낸 쪽지의 푸시 */
	private static Intent messagePush()
	{
		// Push type message, sent by user 402, in the category of the app's package.
		return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.calledor.kcc2015").putExtra("message", "새 쪽지가 도착했습니다.")
				.putExtra("type", "message").putExtra("push_type_id", "3").putExtra("from_user_id", "402");
	}

	/** 시스템 몫: 실행 중인 태스크는 base 에서 시작해 맨 위가 AtvC2DM */
	private void taskFrom(Class<?> base)
	{
		// The fake task has base at the bottom and AtvC2DM on top, the only task the
		// ActivityManager will report.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(ctx, base);
		task.topActivity = new ComponentName(ctx, AtvC2DM.class);
		shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** 시스템 몫: C2DM Intent 를 매니페스트가 등록한 수신기로 보내고, 수신기가 시작한 서비스를 돌린다 */
	private void deliver(Intent intent) throws Exception
	{
		ctx.sendOrderedBroadcast(intent, null);
		// The receiver starts the service, so the test waits for that start request before taking
		// it.
		StartFlow.run(() -> app.peekNextStartedService() != null);
		Intent started = app.getNextStartedService();
		// The service is created but not started, so onHandleIntent is called here on the same
		// Intent.
		Robolectric.buildService(C2DMIntentService.class, started).create().get().onHandleIntent(started);
	}

	/** 알림 탭으로 열린 AtvC2DM 의 팝업에서 OK */
	private void openAndPressOk(Intent tap)
	{
		Robolectric.buildActivity(AtvC2DM.class, tap).setup();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnOk).performClick();
	}

	@Test
	public void messagePushNotifiesAndItsTapOpensTheConversation() throws Exception
	{
		SPUtil.getInstance().setIsLogin(ctx, true);
		// A registration Intent must store its registration_id as the push key.
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory("com.calledor.kcc2015").putExtra("registration_id", "APA91-key"));
		assertEquals("APA91-key", SPUtil.getInstance().getRegistPushKey(ctx));

		deliver(messagePush());
		// The first posted notification's tap Intent is sent, which starts AtvC2DM.
		shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0).contentIntent.send();
		// With the home screen at the base the app is already running, so OK goes straight to the
		// conversation.
		taskFrom(AtvModuleMainNew.class);
		openAndPressOk(app.getNextStartedActivity());

		Intent talk = app.getNextStartedActivity();
		assertEquals(AtvMessageTalk.class.getName(), talk.getComponent().getClassName());
		assertEquals("ACTION_NOTIFY", talk.getAction());
		assertEquals("402", talk.getStringExtra("from_user_id"));
	}

	@Test
	public void coldStartPushReachesTheConversationThroughIntroAndHome() throws Exception
	{
		SPUtil.getInstance().setUserID(ctx, "msg404@company.example");
		SPUtil.getInstance().setUserPW(ctx, "msg1234");
		SPUtil.getInstance().setIsLogin(ctx, true);
		StartFlow.server();
		taskFrom(AtvC2DM.class);
		// With AtvC2DM alone in the task nothing else is running, so the signed-in flow starts
		// from the beginning.
		openAndPressOk(messagePush().setClass(ctx, AtvC2DM.class));

		// Waits until the next queued start is the conversation screen itself.
		StartFlow.run(() -> app.peekNextStartedActivity() != null
				&& AtvMessageTalk.class.getName().equals(app.peekNextStartedActivity().getComponent().getClassName()));
		final AtvMessageTalk talk = Robolectric.buildActivity(AtvMessageTalk.class, app.getNextStartedActivity()).setup().get();
		final TextView title = (TextView) talk.findViewById(R.id.txtTopTitle);
		// The title is filled in only once the sender's name has come from the server.
		StartFlow.run(() -> title.getText().length() > 0);
		assertEquals("박상대님과의 대화", title.getText().toString());
	}

	@Test
	public void pushWhileLoggedOutCloses()
	{
		// Without a login flag the screen closes at once.
		assertTrue(Robolectric.buildActivity(AtvC2DM.class, messagePush().setClass(ctx, AtvC2DM.class)).setup().get().isFinishing());
	}
}
