/*
 * Robolectric tests of DBHelper on the application context. Each test seeds rows from JSON
 * literals and reads them back through the helper's queries. They cover event lists with "my
 * event" marks and grouping, message threads grouped by partner with unread counts, schedules with
 * a my-schedule flag and an alarm choice that outlives re-import, and the conversion of alarm
 * choices into time strings.
 */
package com.calledor.kcc2015.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest
{
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final DBHelper db = new DBHelper(ctx);

	private static JSONArray array(String json)
	{
		// Swaps single quotes for double quotes so the literals stay readable, which means test
		// values cannot contain an apostrophe.
		return JSONUtil.createArray(json.replace('\'', '"'));
	}

	/**
	 * Linear scan for the first object whose int field equals value; returns null when there is
	 * none.
	 */
	private static JSONObject find(JSONArray list, String key, int value)
	{
		for (int i = 0; i < list.length(); i++)
			if (JSONUtil.getInteger(JSONUtil.getJSONObject(list, i), key) == value)
				return JSONUtil.getJSONObject(list, i);
		return null;
	}

	@Test
	public void myEventsReplacedAndMarked()
	{
		db.insertEventList(array("[{'id':1,'app_admin_id':5,'category_id':2,'num_user':10,'name':'Old','begin_at':'2000-01-01 09:00:00','end_at':'2000-01-02 18:00:00'},"
				+ "{'id':2,'app_admin_id':5,'category_id':2,'num_user':5,'name':'New','begin_at':'2999-01-01 09:00:00','end_at':'2999-01-02 18:00:00','desc':'d'}]"));
		// After the delete and the re-insert only event 2 remains in the my-event rows, so
		// getEventInfo(1) comes back empty and event 2 keeps its desc.
		db.insertEventList_My(array("[{'id':1,'name':'Old'}]"));
		db.deleteEventMy();
		db.insertEventList_My(array("[{'id':2,'name':'New','desc':'d'}]"));
		assertEquals(0, db.getEventInfo(1).length());
		assertEquals("d", JSONUtil.getString(JSONUtil.getJSONObject(db.getEventInfo(2), 0), "desc"));

		// An empty search returns every event with isMy set to 0 or 1.
		JSONArray all = db.getEventList_All_Search("");
		assertEquals(0, JSONUtil.getInteger(find(all, "id", 1), "isMy"));
		assertEquals(1, JSONUtil.getInteger(find(all, "id", 2), "isMy"));
		db.insertEvent_My(1);
		db.deleteEvent_My(2);
		// "Ol" still matches event 1, whose name is "Old", and the mark just added shows as isMy
		// 1.
		assertEquals(1, JSONUtil.getInteger(find(db.getEventList_All_Search("Ol"), "id", 1), "isMy"));
		assertEquals(0, JSONUtil.getInteger(find(db.getEventList_All_Search(""), "id", 2), "isMy"));

		// 예정(1) / 종료(3)
		assertEquals("New", JSONUtil.getString(JSONUtil.getJSONObject(db.getAppEventList(5, 1), 0), "name"));
		// For app_admin_id 5, event 1 ended in 2000 and event 2 lies in 2999, so each of the two
		// lists holds one event; admin 6 has none.
		assertEquals(1, db.getAppEventList(5, 3).length());
		assertEquals(0, db.getAppEventList(6, 3).length());
		// The single group counts both events and sums their num_user: 10 + 5 = 15.
		JSONObject group = JSONUtil.getJSONObject(db.getEventGroupByCount(), 0);
		assertEquals(2, JSONUtil.getInteger(group, "counts"));
		assertEquals(15, JSONUtil.getInteger(group, "num_user"));
	}

	@Test
	public void messagesGroupedByPartnerWithUnreadCounts()
	{
		// User 7 is "me", so the partner in each thread is the other id.
		SPUtil.getInstance().setUserNumber(ctx, 7);
		int n = db.insertMessageList(array("["
				+ "{'id':1,'message_id':9,'sender_id':9,'receiver_id':7,'receiver_read':0,'contents':'hi','sender_name':'Kim','updated_at':'2015-10-01 10:00:00'},"
				+ "{'id':2,'message_id':9,'sender_id':7,'receiver_id':9,'receiver_read':0,'contents':'yes','sender_name':'Me','updated_at':'2015-10-01 11:00:00'},"
				+ "{'id':3,'message_id':8,'sender_id':8,'receiver_id':7,'receiver_read':0,'contents':'a','sender_name':'Lee','updated_at':'2015-10-01 09:00:00'},"
				+ "{'id':4,'message_id':9,'sender_id':9,'receiver_id':7,'receiver_read':1,'contents':'old','sender_name':'Kim','updated_at':'2015-09-01 10:00:00'}]"));
		assertEquals(4, n);
		// Unread means received by 7 with receiver_read 0, which is ids 1 and 3. Id 2 was sent by
		// 7 and is not counted, and id 4 is already read.
		assertEquals(2, db.getMessageUnreadCount());

		JSONArray groups = db.getMessageGroupByCount();
		assertEquals(2, groups.length());
		JSONObject kim = JSONUtil.getJSONObject(groups, 0);	// 최근 대화가 먼저
		assertEquals(9, JSONUtil.getInteger(kim, "message_id"));
		// The latest message in thread 9 is "yes" at 11:00, sent by me, yet sender_name is the
		// partner, Kim; newCount is 1 because only id 1 is unread there.
		assertEquals("yes", JSONUtil.getString(kim, "contents"));
		assertEquals("Kim", JSONUtil.getString(kim, "sender_name"));
		assertEquals(1, JSONUtil.getInteger(kim, "newCount"));
		assertEquals(1, JSONUtil.getInteger(JSONUtil.getJSONObject(groups, 1), "newCount"));

		JSONArray talk = db.getMessageList(9);
		// Thread 9 has three messages, listed oldest first, so the September "old" comes first.
		assertEquals("old", JSONUtil.getString(JSONUtil.getJSONObject(talk, 0), "contents"));
		assertEquals(3, talk.length());

		// Marking id 1 read clears thread 9's newCount and lowers the total unread count from 2 to
		// 1.
		db.updateMessageRead(1);
		assertEquals(1, JSONUtil.getInteger(find(db.getMessageList(9), "id", 1), "receiver_read"));
		assertEquals(0, JSONUtil.getInteger(JSONUtil.getJSONObject(db.getMessageGroupByCount(), 0), "newCount"));
		assertEquals(1, db.getMessageUnreadCount());
		// Id 3 is the only message in the thread with 8, so deleting it leaves one group.
		db.deleteMessage(3);
		assertEquals(1, db.getMessageGroupByCount().length());
	}

	@Test
	public void scheduleFlagAndAlarmKept()
	{
		JSONArray list = array("[{'id':100,'date':'2015-10-01','begin_at':'9:00','name':'A','bookmark':false},{'id':101,'date':'2015-10-01','begin_at':'10:00','name':'B'}]");
		assertEquals(1, db.addSchedule(10, list, false));
		// Sets flag 1 and alarm choice 2 on schedule 100.
		db.updateSchedule_isMySchedule(100, 1, 2);
		// Re-importing the same list keeps both the flag and the alarm of schedule 100.
		db.addSchedule(10, list, false);
		assertEquals(2, db.getScheduleAlarm(100));
		JSONObject a = db.getSchdule_scheduleID(10, 100);
		assertEquals(1, JSONUtil.getInteger(a, "is_my_schedule"));
		assertEquals("A", JSONUtil.getString(a, "name"));
		// The same schedule id under module 11 is not found.
		assertNull(db.getSchdule_scheduleID(11, 100));

		// The two-argument form clears the flag but leaves the alarm at 2, and the alarm list
		// still holds one entry.
		db.updateSchedule_isMySchedule(100, 0);
		assertEquals(2, db.getScheduleAlarm(100));
		assertEquals(0, JSONUtil.getInteger(db.getSchdule_scheduleID(10, 100), "is_my_schedule"));
		assertEquals(1, db.getMyScheduleAlarmList().length());

		// 저장된 적 없는 일정도 알람을 기억한다
		assertEquals(0, db.getScheduleAlarm(200));
		// An id that was never saved starts at 0 and keeps the 3 written here.
		db.updateSchedule_isMySchedule(200, 1, 3);
		assertEquals(3, db.getScheduleAlarm(200));
	}

	@Test
	public void alarmTimesAndClashes()
	{
		// Output is yyyyMMddHHmmss; choice 0 keeps 09:00, 1 gives 5 minutes earlier and 3 gives 30
		// minutes earlier.
		assertEquals("20151001090000", db.getAlarmTimeTrans("2015-10-01 09:00:00", 0));
		assertEquals("20151001085500", db.getAlarmTimeTrans("2015-10-01 09:00:00", 1));
		assertEquals("20151001083000", db.getAlarmTimeTrans("2015-10-01 09:00:00", 3));
		// Choice 2 is 15 minutes earlier: 00:10 on Oct 1 becomes 23:55 on Sep 30, across both the
		// day and the month.
		assertEquals("20150930235500", db.getAlarmTimeTrans("2015-10-01 00:10:00", 2));

		db.addSchedule(10, array("[{'id':100,'date':'2015-10-01','begin_at':'9:00'},{'id':101,'date':'2015-10-01','begin_at':'09:00'}]"), false);
		assertEquals(0, db.getScheduleStartTimeCheckAlarm("2015-10-01", "09:00"));
		db.updateSchedule_isMySchedule(100, 1, 1);
		// Only schedule 100 is mine, and its '9:00' still matches the query '09:00'; schedule 101
		// has the same time but does not count.
		assertEquals(1, db.getScheduleStartTimeCheckAlarm("2015-10-01", "09:00"));
		assertEquals(0, db.getScheduleStartTimeCheckAlarm("2015-10-01", "10:00"));
		assertEquals(0, db.getScheduleStartTimeCheckAlarm("2015-10-02", "09:00"));
		// With both flag and alarm at 0, the clash disappears.
		db.updateSchedule_isMySchedule(100, 0, 0);
		assertEquals(0, db.getScheduleStartTimeCheckAlarm("2015-10-01", "09:00"));
	}
}
