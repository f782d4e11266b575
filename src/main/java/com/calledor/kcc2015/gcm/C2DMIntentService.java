/*
 * Handles push intents on the IntentService worker thread while a partial wake lock is held.
 * Registration results store the push key, and received messages become a notification that opens
 * AtvC2DM. runIntentInService is the entry point: it acquires the shared wake lock before starting
 * the service. onHandleIntent releases that lock in a finally block once per intent, whichever
 * branch ran.
 */
package com.calledor.kcc2015.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.util.LogUtil;
import com.calledor.kcc2015.util.SPUtil;

public class C2DMIntentService extends IntentService {

    private static final String TAG = "GCM";
    /**
     * The class object serves as the monitor that guards creation and release of the static wake
     * lock.
     */
    private static final Object LOCK = C2DMIntentService.class;
    /**
     * Incremented for each shown notification and used both as the notification id and as the
     * PendingIntent request code, so each push gets its own entry and its own extras. It starts at
     * 0 in every new process.
     */
    private static int mSeq = 0;
    /**
     * Created once and shared by all calls. Wake locks are reference counted by default, so every
     * acquire needs exactly one matching release.
     */
    private static PowerManager.WakeLock sWakeLock;
    private Handler handler;

    public C2DMIntentService() {
        super(TAG);
    }

    static void runIntentInService(Context context, Intent intent) {
        LogUtil.e(TAG, "runIntentInService");

        synchronized (LOCK) {
            if (sWakeLock == null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "my_wakelock");
            }
        }
        // Acquired before startService so the device stays awake until onHandleIntent runs.
        sWakeLock.acquire();

        // Retargets the received intent to this service while keeping its action and extras.
        intent.setClassName(context, C2DMIntentService.class.getName());
        context.startService(intent);
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        LogUtil.e(TAG, "온핸들 인텐트");
        LogUtil.intent(TAG,intent);
        try {
            String action = intent.getAction();
            // Any other action does nothing besides releasing the lock.
            if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
                handleRegistration(intent);
            } else if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
                handleMessage(intent);
            }
        } finally {
            synchronized (LOCK) {
                sWakeLock.release();
            }
        }
    }

    private void handleRegistration(Intent intent) {

        String registrationId = intent.getStringExtra("registration_id");
        intent.getStringExtra("error");

        // Without a registration_id extra, nothing is stored.
        if (registrationId != null) {

            LogUtil.d("registrationId : " + registrationId);

            SPUtil.getInstance().setRegistPushKey(this, registrationId);
        }
    }

    private void handleMessage(Intent intent) {
        doNotification(this, intent);
    }

    private void doNotification(Context context, Intent intent) {
        String message = intent.getStringExtra("message");
        LogUtil.e("photo_1: " + intent.getStringExtra("photo_1"));

        // A push without a message extra produces no notification.
        if (message == null) {
            LogUtil.i("메세지 없음");
            return;
        }

        mSeq++;
        // The intent, with all its extras, is reused to open AtvC2DM, which reads message, type,
        // photo_1 and push_type_id from it.
        intent.setClass(context, AtvC2DM.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);

        PendingIntent pi = PendingIntent.getActivity(this, mSeq, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setTicker(getString(R.string.app_name));
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(message);
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(Notification.DEFAULT_SOUND);
        // Pattern in milliseconds: start at once, vibrate 500, pause 200, vibrate 800, pause 100.
        builder.setVibrate(new long[]{0, 500, 200, 800, 100});
        builder.setContentIntent(pi);
        builder.setAutoCancel(true);
        builder.setPriority(Notification.PRIORITY_MAX);

        Notification n = builder.build();

        // Tag and id together identify the entry, so a repeated mSeq under this tag replaces the
        // earlier notification.
        mNotificationManager.notify(TAG, mSeq, n);
    }

}
