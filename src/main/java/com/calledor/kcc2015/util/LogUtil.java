/*
 * Debug logging helpers that route every message, JSON dump and Intent dump through the d, e and i
 * pair methods. Output is gated on Constants.DEBUG, so nothing reaches Logcat in non-debug builds.
 * One-argument forms use the shared TAG.
 */
package com.calledor.kcc2015.util;

import org.json.JSONObject;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.calledor.kcc2015.common.Constants;

/**
 * 디버그 로그 (Constants.DEBUG 일 때만 남긴다)
 */
public class LogUtil
{
	private static final String TAG = "kcc2015";

	public static void d(Object msg)
	{
		d(TAG, msg);
	}

	public static void d(String tag, Object msg)
	{
		// String.valueOf lets any object, including null, be logged as text, printing "null"
		// rather than throwing.
		if (Constants.DEBUG)
			Log.d(tag, String.valueOf(msg));
	}

	public static void e(Object msg)
	{
		e(TAG, msg);
	}

	public static void e(String tag, Object msg)
	{
		if (Constants.DEBUG)
			Log.e(tag, String.valueOf(msg));
	}

	public static void i(Object msg)
	{
		i(TAG, msg);
	}

	public static void i(String tag, Object msg)
	{
		if (Constants.DEBUG)
			Log.i(tag, String.valueOf(msg));
	}

	public static void json(JSONObject json)
	{
		json(TAG, json);
	}

	// 들여쓰기 해서 출력한다
	public static void json(String tag, JSONObject json)
	{
		try
		{
			// toString(2) indents nested values by two spaces. If it throws, the catch logs the
			// object's single-line form instead.
			d(tag, json == null ? null : json.toString(2));
		}
		catch (Exception e)
		{
			d(tag, json);
		}
	}

	public static void intent(Intent intent)
	{
		intent(TAG, intent);
	}

	// action 과 extras 를 출력한다
	public static void intent(String tag, Intent intent)
	{
		if (intent == null)
		{
			d(tag, "intent null");
			return;
		}
		d(tag, "intent action : " + intent.getAction());
		Bundle extras = intent.getExtras();
		if (extras != null)
		{
			// Each extra is printed through Bundle.get, so values of any type appear via their
			// toString.
			for (String key : extras.keySet())
				d(tag, "intent extra " + key + " : " + extras.get(key));
		}
	}
}
