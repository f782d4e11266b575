/*
 * Receives push broadcasts and hands each intent to C2DMIntentService, which takes a wake lock
 * before the service starts. It then reports RESULT_OK as the broadcast result.
 */
package com.calledor.kcc2015.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calledor.kcc2015.util.LogUtil;

public class C2DMBroadCastReceiver extends BroadcastReceiver {

	private static final String TAG = "GCM";

	@Override
	public void onReceive(Context context, Intent intent) {
        LogUtil.intent(TAG,intent);

		C2DMIntentService.runIntentInService(context, intent);
		setResult(Activity.RESULT_OK, null, null);
	}

}
