/*
 * Turns a response body into a GBean whose "entity" holds a JSONObject for type 1, a JSONArray for
 * type 2, or the raw text for any other type. A parse failure is stored in the bean instead of
 * thrown, and the cookies argument is not used.
 */
package com.calledor.kcc2015.net.http;

import org.apache.commons.httpclient.Cookie;
import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.http.codec.IHttpDecoder;

/**
 * 응답 본문 디코더. 1: JSONObject, 2: JSONArray, 3: 문자열 그대로 ("entity"에 담는다)
 */
public class GJSONDecoder implements IHttpDecoder
{
	private final int mType;

	public GJSONDecoder(int type)
	{
		mType = type;
	}

	@Override
	public GBean decode(String responseText, Cookie[] cookies)
	{
		GBean bean = new GBean();
		try
		{
			if (mType == 1)
				bean.put("entity", new JSONObject(responseText));
			else if (mType == 2)
				bean.put("entity", new JSONArray(responseText));
			else
				bean.put("entity", responseText);
		}
		catch (Exception e)
		{
			// With type 1, a body such as "[1]" lands here and leaves no entity in the bean.
			bean.putException(e);
		}
		return bean;
	}
}
