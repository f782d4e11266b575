/*
 * Stores login and settings values in the private SharedPreferences file FILE_USER through one
 * shared instance. Typed getters and setters each map to a fixed key and fall back to a default
 * when the key is missing. Cookies are flattened into one "name=value; name=value" string, and
 * JSON values are saved as text. Stored JSON is parsed back with toJSON, so the JSON getters
 * return an empty object rather than null.
 */
package com.calledor.kcc2015.util;

import org.apache.commons.httpclient.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

import com.calledor.kcc2015.common.Constants;

/**
 * SharedPreferences 유틸. 로그인/사용자 정보는 "spu.user" 파일에 저장한다.
 */
public class SPUtil
{
	private static final String FILE_USER = "spu.user";
	/**
	 * The class holds no fields of its own, so the single instance only provides a place to hang
	 * the methods; all state lives in the preferences file.
	 */
	private static final SPUtil INSTANCE = new SPUtil();

	public static SPUtil getInstance()
	{
		return INSTANCE;
	}

	public String readString(Context context, String file, String key, String defValue)
	{
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public void writeString(Context context, String file, String key, String value)
	{
		// commit writes synchronously before returning, so a read right after a write sees the new
		// value.
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public int readInt(Context context, String file, String key, int defValue)
	{
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, defValue);
	}

	public void writeInt(Context context, String file, String key, int value)
	{
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}

	public boolean readBoolean(Context context, String file, String key, boolean defValue)
	{
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, defValue);
	}

	public void writeBoolean(Context context, String file, String key, boolean value)
	{
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	// 세션 쿠키 "name=value; ..." (GPClient 가 모든 요청에 보낸다)
	public void setCookie(Context context, Cookie[] cookies)
	{
		String value = "";
		for (Cookie c : cookies)
			value += (value.length() > 0 ? "; " : "") + c.getName() + "=" + c.getValue();
		writeString(context, FILE_USER, "COOKIE", value);
	}

	public Cookie[] getCookie(Context context)
	{
		String value = readString(context, FILE_USER, "COOKIE", "");
		// An empty stored string, as left by removeCookie, gives a zero-length array rather than
		// null.
		if (value.length() == 0)
			return new Cookie[0];
		String[] pairs = value.split("; ");
		Cookie[] cookies = new Cookie[pairs.length];
		for (int i = 0; i < pairs.length; i++)
		{
			int eq = pairs[i].indexOf('=');
			// The text is split at the first '=', so a value that itself contains '=' survives
			// intact; the domain is rebuilt as null.
			cookies[i] = new Cookie(null, pairs[i].substring(0, eq), pairs[i].substring(eq + 1));
		}
		return cookies;
	}

	public void removeCookie(Context context)
	{
		writeString(context, FILE_USER, "COOKIE", "");
	}

	// 로그인 상태를 지운다 (쿠키, 로그인 여부, 사용자 정보)
	public void logOut(Context context)
	{
		removeCookie(context);
		setIsLogin(context, false);
		// Only the cookie, login flag and user info are reset. The saved ID, password, auto-login
		// flag and other keys stay as they were.
		writeString(context, FILE_USER, "USER_INFO", "{}");
	}

	public void setUserInfo(Context context, JSONObject json)
	{
		// json must not be null, since toString is called on it directly.
		writeString(context, FILE_USER, "USER_INFO", json.toString());
	}

	public JSONObject getUserInfo(Context context)
	{
		return toJSON(readString(context, FILE_USER, "USER_INFO", "{}"));
	}

	public void setSelectedEventInfo(Context context, JSONObject json)
	{
		writeString(context, FILE_USER, "SELECTED_EVENT", json.toString());
	}

	public JSONObject getSelectedEventInfo(Context context)
	{
		return toJSON(readString(context, FILE_USER, "SELECTED_EVENT", "{}"));
	}

	public void setIsLogin(Context context, boolean value)
	{
		writeBoolean(context, FILE_USER, "IS_LOGIN", value);
	}

	public boolean getIsLogin(Context context)
	{
		return readBoolean(context, FILE_USER, "IS_LOGIN", false);
	}

	public void setIsAutoLogin(Context context, boolean value)
	{
		writeBoolean(context, FILE_USER, "IS_AUTO_LOGIN", value);
	}

	public boolean getIsAutoLogin(Context context)
	{
		// Defaults to true, so auto-login is on until the user turns it off; getIsOnPush uses the
		// same default.
		return readBoolean(context, FILE_USER, "IS_AUTO_LOGIN", true);
	}

	public void setIsOnPush(Context context, boolean value)
	{
		writeBoolean(context, FILE_USER, "IS_ON_PUSH", value);
	}

	public boolean getIsOnPush(Context context)
	{
		return readBoolean(context, FILE_USER, "IS_ON_PUSH", true);
	}

	public void setLanguageType(Context context, int value)
	{
		writeInt(context, FILE_USER, "LANGUAGE_TYPE", value);
	}

	public int getLanguageType(Context context)
	{
		// Korean is assumed when no language has been saved yet.
		return readInt(context, FILE_USER, "LANGUAGE_TYPE", Constants.LANG_TYPE_KR);
	}

	public void setMarketUrl(Context context, String value)
	{
		writeString(context, FILE_USER, "MARKET_URL", value);
	}

	public String getMarketUrl(Context context)
	{
		return readString(context, FILE_USER, "MARKET_URL", "");
	}

	public void setMarketUrlIOS(Context context, String value)
	{
		writeString(context, FILE_USER, "MARKET_URL_IOS", value);
	}

	public String getMarketUrlIOS(Context context)
	{
		return readString(context, FILE_USER, "MARKET_URL_IOS", "");
	}

	public void setRegistPushKey(Context context, String value)
	{
		writeString(context, FILE_USER, "PUSH_KEY", value);
	}

	public String getRegistPushKey(Context context)
	{
		return readString(context, FILE_USER, "PUSH_KEY", "");
	}

	public void setUserID(Context context, String value)
	{
		writeString(context, FILE_USER, "USER_ID", value);
	}

	public String getUserID(Context context)
	{
		return readString(context, FILE_USER, "USER_ID", "");
	}

	public void setUserPW(Context context, String value)
	{
		writeString(context, FILE_USER, "USER_PW", value);
	}

	public String getUserPW(Context context)
	{
		return readString(context, FILE_USER, "USER_PW", "");
	}

	public void setUserFBID(Context context, String value)
	{
		writeString(context, FILE_USER, "USER_FB_ID", value);
	}

	public String getUserFBID(Context context)
	{
		return readString(context, FILE_USER, "USER_FB_ID", "");
	}

	public void setUserNumber(Context context, int value)
	{
		writeInt(context, FILE_USER, "USER_NUMBER", value);
	}

	public int getUserNumber(Context context)
	{
		// -1 means no user number has been stored.
		return readInt(context, FILE_USER, "USER_NUMBER", -1);
	}

	// admin_level (기본: 51 손님)
	public void setUserLevel(Context context, int value)
	{
		writeInt(context, FILE_USER, "USER_LEVEL", value);
	}

	public int getUserLevel(Context context)
	{
		return readInt(context, FILE_USER, "USER_LEVEL", 51);
	}

	public void setUserCategoryId(Context context, int value)
	{
		writeInt(context, FILE_USER, "USER_CATEGORY_ID", value);
	}

	public void setAppAdminNumber(Context context, int value)
	{
		writeInt(context, FILE_USER, "APP_ADMIN_NUMBER", value);
	}

	public int getAppAdminNumber(Context context)
	{
		return readInt(context, FILE_USER, "APP_ADMIN_NUMBER", 0);
	}

	// 스케줄 모듈 id
	public void setEventScheduleID(Context context, int value)
	{
		writeInt(context, FILE_USER, "EVENT_SCHEDULE_ID", value);
	}

	public int getEventScheduleID(Context context)
	{
		return readInt(context, FILE_USER, "EVENT_SCHEDULE_ID", 0);
	}

	private static JSONObject toJSON(String text)
	{
		try
		{
			return new JSONObject(text);
		}
		catch (JSONException e)
		{
			// Stored text that is not valid JSON yields an empty object, so callers can read
			// fields without a null check.
			return new JSONObject();
		}
	}
}
