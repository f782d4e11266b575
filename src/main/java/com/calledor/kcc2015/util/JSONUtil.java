package com.calledor.kcc2015.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * null 에 안전한 JSON 접근. json 이 null 이거나 값이 없거나(JSON null 포함) 형이 맞지 않으면 기본값을 돌려준다.
 */
public class JSONUtil
{
	// 형식이 맞지 않으면 null
	public static JSONObject createObject(String str)
	{
		try
		{
			return new JSONObject(str);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static JSONArray createArray(String str)
	{
		try
		{
			return new JSONArray(str);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static void put(JSONObject json, String key, Object value)
	{
		try
		{
			json.put(key, value);
		}
		catch (JSONException e)
		{
		}
	}

	public static String getString(JSONObject json, String key)
	{
		return getString(json, key, "");
	}

	// 숫자, boolean, 객체도 문자열로 돌려준다
	public static String getString(JSONObject json, String key, String def)
	{
		return json == null || json.isNull(key) ? def : json.optString(key, def);
	}

	// trim: 앞뒤 공백 제거
	public static String getString(JSONObject json, String key, String def, boolean trim)
	{
		String value = getString(json, key, def);
		return trim ? value.trim() : value;
	}

	public static int getInteger(JSONObject json, String key)
	{
		return getInteger(json, key, 0);
	}

	// 숫자 문자열("12")도 읽는다
	public static int getInteger(JSONObject json, String key, int def)
	{
		return json == null ? def : json.optInt(key, def);
	}

	public static boolean getBoolean(JSONObject json, String key)
	{
		return getBoolean(json, key, false);
	}

	public static boolean getBoolean(JSONObject json, String key, boolean def)
	{
		return json == null ? def : json.optBoolean(key, def);
	}

	public static double getDouble(JSONObject json, String key, double def)
	{
		return json == null ? def : json.optDouble(key, def);
	}

	// 없으면 null
	public static JSONArray getJSONArray(JSONObject json, String key)
	{
		return json == null ? null : json.optJSONArray(key);
	}

	// 없으면 null
	public static JSONObject getJSONObject(JSONObject json, String key)
	{
		return json == null ? null : json.optJSONObject(key);
	}

	// 배열 끝을 넘으면 null
	public static JSONObject getJSONObject(JSONArray array, int index)
	{
		return array == null ? null : array.optJSONObject(index);
	}
}
