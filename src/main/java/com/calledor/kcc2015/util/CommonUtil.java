/*
 * Static helpers that handle app version lookup and comparison, showing or hiding the soft
 * keyboard, finding a running task by its top activity, and sharing an invitation text with a
 * specific messenger package. Each method stands alone, and none of them shares state.
 */
package com.calledor.kcc2015.util;

import java.util.List;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.calledor.kcc2015.common.Constants;

public class CommonUtil
{
	// 설치된 앱의 versionName (예: "1.0")
	public static String getCurrentVersion(Context context)
	{
		try
		{
			// Gives an empty string when the package lookup fails.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return "";
		}
	}

	// 점으로 나눈 버전을 앞 자리부터 숫자로 비교 (없거나 숫자가 아닌 자리는 0): a 가 더 새 버전이면 양수
	public static int compareVersion(String a, String b)
	{
		// Example: "1.10" against "1.9" compares 1 with 1 and then 10 with 9, so the result is 1,
		// and a is newer; "1.0" against "1" gives 0.
		String[] as = a.split("\\."), bs = b.split("\\.");
		for (int i = 0; i < Math.max(as.length, bs.length); i++)
		{
			// Only parts of 1 to 9 digits are parsed, so parseInt cannot overflow and x - y stays
			// within int range; a part like "0b" counts as 0.
			int x = i < as.length && as[i].matches("\\d{1,9}") ? Integer.parseInt(as[i]) : 0;
			int y = i < bs.length && bs[i].matches("\\d{1,9}") ? Integer.parseInt(bs[i]) : 0;
			if (x != y)
				return x - y;
		}
		return 0;
	}

	// hide 가 false 면 키패드를 띄운다
	public static void hideKeyPad(View view, boolean hide)
	{
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (hide)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		else
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	// component 가 맨 위에 있는 실행 중 태스크 (없으면 맨 앞 태스크)
	public static ActivityManager.RunningTaskInfo getAtv(String tag, Context context, ComponentName component)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// The first task whose top activity equals component is returned; otherwise the first task
		// in the list.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);
		for (ActivityManager.RunningTaskInfo task : tasks)
		{
			if (component.equals(task.topActivity))
			{
				Log.d(tag, "task base : " + task.baseActivity);
				return task;
			}
		}
		return tasks.get(0);
	}

	public static void sendKakao(Context context, String eventName)
	{
		sendInvite(context, "com.kakao.talk", eventName);
	}

	public static void sendMyPeople(Context context, String eventName)
	{
		sendInvite(context, "net.daum.android.air", eventName);
	}

	// 메신저 앱으로 초대 문구 + 마켓 주소를 보낸다
	private static void sendInvite(Context context, String packageName, String eventName)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The package restriction sends the text straight to that app, and if it is missing
		// startActivity throws and a short toast is shown.
		intent.setPackage(packageName);
		intent.putExtra(Intent.EXTRA_TEXT, "[" + eventName + "]에서 귀하를 초대합니다.\n어플 다운받기>" + Constants.MARKET_URL);
		try
		{
			context.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			Alert.toastShort(context, "앱이 설치되어 있지 않습니다.");
		}
	}
}
