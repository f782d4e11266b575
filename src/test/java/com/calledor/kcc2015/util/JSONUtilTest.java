/*
 * JSONUtil getters return defaults instead of throwing: for missing keys, JSON null, numbers
 * stored as strings and lookups through an absent nested object. createObject gives null on
 * unparsable text, and getJSONObject on an array gives null past the last index.
 */
package com.calledor.kcc2015.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONUtilTest
{
	@Test
	public void defaultsForMissingNullAndWrongValues()
	{
		JSONObject json = JSONUtil.createObject("{\"id\":\"12\",\"n\":null,\"lat\":\"37.5\",\"module\":{}}");
		assertEquals("", JSONUtil.getString(json, "missing"));
		// A JSON null is treated as missing, so the default "x" is returned.
		assertEquals("x", JSONUtil.getString(json, "n", "x"));
		assertEquals("12", JSONUtil.getString(json, "id", "", false));
		// The string "12" is parsed into the int 12.
		assertEquals(12, JSONUtil.getInteger(json, "id"));
		assertEquals(-1, JSONUtil.getInteger(json, "missing", -1));
		assertEquals(37.5, JSONUtil.getDouble(json, "lat", 0), 0);
		assertFalse(JSONUtil.getBoolean(json, "missing"));
		assertNull(JSONUtil.getJSONArray(json, "missing"));
		// 없는 객체를 따라가도 기본값
		assertEquals(1, JSONUtil.getInteger(JSONUtil.getJSONObject(JSONUtil.getJSONObject(json, "module"), "properties"), "delay", 1));
		assertNull(JSONUtil.createObject("not json"));
	}

	@Test
	public void arrayIndexPastEndIsNull()
	{
		JSONArray array = JSONUtil.createArray("[{\"id\":1},{\"id\":2}]");
		assertNotNull(JSONUtil.getJSONObject(array, 1));
		// Index 2 of a two-element array is past the end.
		assertNull(JSONUtil.getJSONObject(array, 2));
	}
}
