package com.calledor.kcc2015.util;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calledor.kcc2015.common.AlarmSetDTO;

/**
 * 기기에 저장하는 이벤트, 쪽지, 일정.
 * 각 행은 서버 JSON 원본(json 컬럼)과 검색/갱신에 쓰는 컬럼을 갖고, 읽을 때 JSON 에 그 컬럼 값을 덮어 돌려준다.
 */
public class DBHelper extends SQLiteOpenHelper
{
	private static final String DB_NAME = "kcc2015.db";
	private static final int DB_VERSION = 1;
	private static final String[] TABLES = { "event", "event_my", "message", "schedule" };

	// 전체 이벤트 + 내 이벤트 여부(isMy)
	private static final String SELECT_EVENT = "SELECT e.json, (m.id IS NOT NULL) AS isMy FROM event e LEFT JOIN event_my m ON m.id = e.id ";

	private Context mContext;

	public DBHelper(Context context)
	{
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE event (id INTEGER PRIMARY KEY, app_admin_id INTEGER, category_id INTEGER, num_user INTEGER, "
				+ "name TEXT, name_en TEXT, location TEXT, location_en TEXT, begin_at TEXT, end_at TEXT, json TEXT)");
		db.execSQL("CREATE TABLE event_my (id INTEGER PRIMARY KEY, json TEXT)");
		// message_id = 대화 상대 id
		db.execSQL("CREATE TABLE message (id INTEGER PRIMARY KEY, message_id INTEGER, sender_id INTEGER, receiver_id INTEGER, "
				+ "receiver_read INTEGER, updated_at TEXT, json TEXT)");
		// alarm = AlarmSetDTO 번호 (0 없음, 1 5분전, 2 15분전, 3 30분전)
		db.execSQL("CREATE TABLE schedule (id INTEGER PRIMARY KEY, event_id INTEGER, date TEXT, begin_at TEXT, "
				+ "is_my_schedule INTEGER DEFAULT 0, alarm INTEGER DEFAULT 0, json TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		for (String table : TABLES)
			db.execSQL("DROP TABLE IF EXISTS " + table);
		onCreate(db);
	}

	/////////////////////////////// 이벤트 ///////////////////////////////

	// 전체 이벤트 저장 (같은 id 는 교체)
	public void insertEventList(JSONArray list)
	{
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try
		{
			for (int i = 0; i < list.length(); i++)
			{
				JSONObject json = JSONUtil.getJSONObject(list, i);
				ContentValues v = new ContentValues();
				for (String key : new String[] { "id", "app_admin_id", "category_id", "num_user" })
					v.put(key, JSONUtil.getInteger(json, key));
				for (String key : new String[] { "name", "name_en", "location", "location_en", "begin_at", "end_at" })
					v.put(key, JSONUtil.getString(json, key));
				v.put("json", json.toString());
				db.replace("event", null, v);
			}
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	// 내 이벤트 저장 (같은 id 는 교체)
	public void insertEventList_My(JSONArray list)
	{
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try
		{
			for (int i = 0; i < list.length(); i++)
			{
				JSONObject json = JSONUtil.getJSONObject(list, i);
				ContentValues v = new ContentValues();
				v.put("id", JSONUtil.getInteger(json, "id"));
				v.put("json", json.toString());
				db.replace("event_my", null, v);
			}
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	// 내 이벤트 전체 삭제
	public void deleteEventMy()
	{
		getWritableDatabase().delete("event_my", null, null);
	}

	// 전체 이벤트 중 하나를 내 이벤트로
	public void insertEvent_My(int id)
	{
		getWritableDatabase().execSQL("INSERT OR REPLACE INTO event_my (id, json) SELECT id, json FROM event WHERE id = ?", new Object[] { id });
	}

	public void deleteEvent_My(int id)
	{
		getWritableDatabase().delete("event_my", "id = ?", args(id));
	}

	// 내 이벤트 하나 ([event] 또는 [])
	public JSONArray getEventInfo(int id)
	{
		return query("SELECT json FROM event_my WHERE id = ?", id);
	}

	// 앱 관리자의 이벤트, state 1 예정 / 2 진행 중 / 3 종료 (날짜 기준), 최신 시작일 순
	public JSONArray getAppEventList(int appAdminId, int state)
	{
		String today = "date('now', 'localtime')";
		String[] where = { "substr(e.begin_at, 1, 10) > " + today,
				today + " BETWEEN substr(e.begin_at, 1, 10) AND substr(e.end_at, 1, 10)",
				"substr(e.end_at, 1, 10) < " + today };
		return query(SELECT_EVENT + "WHERE e.app_admin_id = ? AND " + where[state - 1] + " ORDER BY e.begin_at DESC", appAdminId);
	}

	// 이름/장소(한글, 영문) 검색
	public JSONArray getEventList_All_Search(String search)
	{
		String like = "%" + search + "%";
		return query(SELECT_EVENT + "WHERE e.name LIKE ? OR e.name_en LIKE ? OR e.location LIKE ? OR e.location_en LIKE ? ORDER BY e.begin_at DESC",
				like, like, like, like);
	}

	// 카테고리별 [{category_id, counts, num_user}]
	public JSONArray getEventGroupByCount()
	{
		return query("SELECT category_id, COUNT(*) AS counts, SUM(num_user) AS num_user FROM event GROUP BY category_id");
	}

	// 모듈과 배너는 기기에 저장하지 않는다 (홈 화면이 매번 서버에서 받는다)
	public JSONArray getEventModuleList(int eventId)
	{
		return new JSONArray();
	}

	public JSONArray getEventBannerList(int eventId)
	{
		return new JSONArray();
	}

	/////////////////////////////// 쪽지 ///////////////////////////////

	// GET /message 결과(내 쪽지 전체)로 교체, 저장한 개수를 돌려준다
	public int insertMessageList(JSONArray list)
	{
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try
		{
			db.delete("message", null, null);
			for (int i = 0; i < list.length(); i++)
			{
				JSONObject json = JSONUtil.getJSONObject(list, i);
				ContentValues v = new ContentValues();
				for (String key : new String[] { "id", "message_id", "sender_id", "receiver_id", "receiver_read" })
					v.put(key, JSONUtil.getInteger(json, key));
				v.put("updated_at", JSONUtil.getString(json, "updated_at"));
				v.put("json", json.toString());
				db.insert("message", null, v);
			}
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
		return list.length();
	}

	// 상대방 한 명과의 쪽지, 오래된 순
	public JSONArray getMessageList(int messageId)
	{
		return query("SELECT json, receiver_read FROM message WHERE message_id = ? ORDER BY updated_at, id", messageId);
	}

	// 대화 상대별 마지막 쪽지 + newCount(안 읽은 개수), 최근 대화 순.
	// 이름/사진은 상대가 보낸 마지막 쪽지의 sender_name, sender_photo_1_thumb
	public JSONArray getMessageGroupByCount()
	{
		int me = SPUtil.getInstance().getUserNumber(mContext);
		JSONArray list = query("SELECT json, receiver_read FROM message ORDER BY updated_at DESC, id DESC");
		LinkedHashMap<Integer, JSONObject> groups = new LinkedHashMap<Integer, JSONObject>();
		Set<Integer> named = new HashSet<Integer>();
		for (int i = 0; i < list.length(); i++)
		{
			JSONObject msg = JSONUtil.getJSONObject(list, i);
			int partner = JSONUtil.getInteger(msg, "message_id");
			JSONObject group = groups.get(partner);
			if (group == null)
			{
				group = msg;
				JSONUtil.put(group, "newCount", 0);
				groups.put(partner, group);
			}
			if (JSONUtil.getInteger(msg, "sender_id") == partner && named.add(partner))
			{
				JSONUtil.put(group, "sender_name", JSONUtil.getString(msg, "sender_name"));
				JSONUtil.put(group, "sender_photo_1_thumb", JSONUtil.getString(msg, "sender_photo_1_thumb"));
			}
			if (JSONUtil.getInteger(msg, "receiver_read") == 0 && JSONUtil.getInteger(msg, "receiver_id") == me)
				JSONUtil.put(group, "newCount", JSONUtil.getInteger(group, "newCount") + 1);
		}
		return new JSONArray(groups.values());
	}

	// 내가 받고 안 읽은 쪽지 수
	public int getMessageUnreadCount()
	{
		return queryInt("SELECT COUNT(*) FROM message WHERE receiver_read = 0 AND receiver_id = ?", SPUtil.getInstance().getUserNumber(mContext));
	}

	// 쪽지(id) 읽음
	public void updateMessageRead(int id)
	{
		ContentValues v = new ContentValues();
		v.put("receiver_read", 1);
		getWritableDatabase().update("message", v, "id = ?", args(id));
	}

	public void deleteMessage(int id)
	{
		getWritableDatabase().delete("message", "id = ?", args(id));
	}

	/////////////////////////////// 일정 ///////////////////////////////

	// 일정 저장 (내 일정 여부와 알람은 유지). bookmark 가 true 면 내 일정 여부를 각 행의 bookmark 로 정한다. 1: 저장 완료
	public int addSchedule(int eventId, JSONArray list, boolean bookmark)
	{
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try
		{
			for (int i = 0; i < list.length(); i++)
			{
				JSONObject json = JSONUtil.getJSONObject(list, i);
				String beginAt = JSONUtil.getString(json, "begin_at");
				ContentValues v = new ContentValues();
				v.put("event_id", eventId);
				v.put("date", JSONUtil.getString(json, "date"));
				v.put("begin_at", beginAt.length() == 4 ? "0" + beginAt : beginAt);	// H:mm → HH:mm
				v.put("json", json.toString());
				if (bookmark)
					v.put("is_my_schedule", JSONUtil.getBoolean(json, "bookmark") ? 1 : 0);
				saveSchedule(db, JSONUtil.getInteger(json, "id"), v);
			}
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
		return 1;
	}

	// 내 일정 여부 (알람은 유지)
	public void updateSchedule_isMySchedule(int id, int isMySchedule)
	{
		ContentValues v = new ContentValues();
		v.put("is_my_schedule", isMySchedule);
		saveSchedule(getWritableDatabase(), id, v);
	}

	// 내 일정 여부와 알람 번호
	public void updateSchedule_isMySchedule(int id, int isMySchedule, int alarm)
	{
		ContentValues v = new ContentValues();
		v.put("is_my_schedule", isMySchedule);
		v.put("alarm", alarm);
		saveSchedule(getWritableDatabase(), id, v);
	}

	// 저장된 일정 + is_my_schedule, 없으면 null
	public JSONObject getSchdule_scheduleID(int eventId, int id)
	{
		return JSONUtil.getJSONObject(query("SELECT json, is_my_schedule FROM schedule WHERE event_id = ? AND id = ?", eventId, id), 0);
	}

	// 알람 번호 (없으면 0)
	public int getScheduleAlarm(int id)
	{
		return queryInt("SELECT alarm FROM schedule WHERE id = ?", id);
	}

	// 시작 시각("yyyy-MM-dd HH:mm:ss")에서 알람 번호만큼 앞당긴 시각 "yyyyMMddHHmmss"
	public String getAlarmTimeTrans(String startDate, int alarm)
	{
		String modifier = AlarmSetDTO.getAlarmSetList().get(alarm).getTime();
		Cursor c = getReadableDatabase().rawQuery("SELECT strftime('%Y%m%d%H%M%S', ?, ?)", args(startDate, modifier.length() == 0 ? "+0 minute" : modifier));
		String time = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return time;
	}

	// 같은 날짜, 같은 시작 시각("HH:mm")에 알람이 있는 일정 수
	public int getScheduleStartTimeCheckAlarm(String date, String beginAt)
	{
		return queryInt("SELECT COUNT(*) FROM schedule WHERE date = ? AND begin_at = ? AND alarm > 0", date, beginAt);
	}

	// 내 일정이거나 알람이 있는 일정 (id, is_my_schedule, alarm 포함)
	public JSONArray getMyScheduleAlarmList()
	{
		return query("SELECT json, id, is_my_schedule, alarm FROM schedule WHERE is_my_schedule = 1 OR alarm > 0");
	}

	// 있으면 갱신, 없으면 추가
	private void saveSchedule(SQLiteDatabase db, int id, ContentValues v)
	{
		if (db.update("schedule", v, "id = ?", args(id)) == 0)
		{
			v.put("id", id);
			db.insert("schedule", null, v);
		}
	}

	/////////////////////////////// 공통 ///////////////////////////////

	private static String[] args(Object... values)
	{
		String[] args = new String[values.length];
		for (int i = 0; i < values.length; i++)
			args[i] = String.valueOf(values[i]);
		return args;
	}

	private int queryInt(String sql, Object... values)
	{
		Cursor c = getReadableDatabase().rawQuery(sql, args(values));
		int n = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return n;
	}

	// 행마다 json 컬럼의 객체에 나머지 컬럼 값을 넣어 돌려준다
	private JSONArray query(String sql, Object... values)
	{
		JSONArray list = new JSONArray();
		Cursor c = getReadableDatabase().rawQuery(sql, args(values));
		int j = c.getColumnIndex("json");
		while (c.moveToNext())
		{
			JSONObject json = j < 0 || c.isNull(j) ? new JSONObject() : JSONUtil.createObject(c.getString(j));
			for (int i = 0; i < c.getColumnCount(); i++)
			{
				if (i != j)
					JSONUtil.put(json, c.getColumnName(i), c.getType(i) == Cursor.FIELD_TYPE_INTEGER ? (Object) c.getInt(i) : c.getString(i));
			}
			list.put(json);
		}
		c.close();
		return list;
	}
}
