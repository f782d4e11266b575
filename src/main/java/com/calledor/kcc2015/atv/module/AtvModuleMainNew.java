/*
 * Hosts the main screen: one pager page per event the user has joined, with page-dot indicators,
 * arrow hints and a top bar for messages, settings and invites. Setup runs as a chain of requests.
 * init starts callApi_getMyEventModuleCount, whose success handler starts callApi_getMyEventList.
 * That one sorts and stores the events, then calls setEventFragment, which builds the pages and
 * finally starts callApi_getMessageInfo for the unread badge. myEventArray, mAdapter and
 * mPrevPosition are shared between the builders and the page-change listener, so the pager must be
 * filled before the indicators are rebuilt.
 */
package com.calledor.kcc2015.atv.module;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.adapter.MyFragmentStatePagerAdapter;
import com.calledor.kcc2015.atv.AtvFragmentBase;
import com.calledor.kcc2015.atv.MainApplication;
import com.calledor.kcc2015.atv.event.AtvEventList;
import com.calledor.kcc2015.atv.event.AtvEventSettingMain;
import com.calledor.kcc2015.atv.message.AtvMessage;
import com.calledor.kcc2015.atv.message.AtvMessageTalk;
import com.calledor.kcc2015.atv.module.talk.AtvTalkDetail;
import com.calledor.kcc2015.atv.user.AtvUserLoginGate;
import com.calledor.kcc2015.net.http.GFailedHandler;
import com.calledor.kcc2015.net.http.GJSONDecoder;
import com.calledor.kcc2015.net.http.GPClient;
import com.calledor.kcc2015.util.DBHelper;
import com.calledor.kcc2015.util.FormatUtil;
import com.calledor.kcc2015.util.ImageUtil;
import com.calledor.kcc2015.util.JSONUtil;
import com.calledor.kcc2015.util.LangUtil;
import com.calledor.kcc2015.util.LogUtil;
import com.calledor.kcc2015.util.SPUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

public class AtvModuleMainNew extends AtvFragmentBase {
	/**
	 * Set to the running instance in setView so other screens can reach it statically.
	 */
	public static AtvModuleMainNew moduleMainNewActivity = null;
	/**
	 * Read once when the class is initialised and read again in the event-list handler just before
	 * that screen is finished, so a stale null here is tolerated.
	 */
	public static AtvUserLoginGate userLoginGateActivity = AtvUserLoginGate.userLoginGateActivity;
	// 상단 이벤트 리스트 페이지 넘겨주는 좌우 화살표
	ImageView ivLeft, ivRight;
	// 이부분에 뷰페이저 추가
	private ViewPager mPager = null;
	// 프래그먼트 페이저 어댑터 추가
	private MyFragmentStatePagerAdapter mAdapter = null;
	// 이벤트 ID
	private int mEventID = 0;
	// 모듈ID
	private int mModuleID = 0;
	// 모듈 JSON
	private JSONObject mJsonModule = null;
	// JSON배열 추가
	private JSONArray myEventArray = null;
	// 상단 이벤트바 페이지 표시 LinaerLayout
	private LinearLayout mPageMark;
	// 상단 이벤트바 페이지 Index
	private int mPrevPosition;
	/**
	 * Inserted into the invite message; it stays empty unless assigned from outside, because
	 * nothing shown here writes it.
	 */
	public String eventName = "";
	String android_store_url = "";
	String iphone_store_url = "";

	private DBHelper mDbHelper = null;

	/**
	 * Creates the helper lazily on first use, so every database call in this screen shares one
	 * instance bound to this activity.
	 */
	private DBHelper getDBHelper() {
		if (mDbHelper == null) {
			mDbHelper = new DBHelper(this);
		}
		return mDbHelper;
	}

	@Override
	protected boolean getBundle() {
		// The JSON extra is only checked for presence and is not stored; returning false means the
		// intent lacks this extra or an event id of at least 1.
		String jsonString = getIntent().getStringExtra(
				"EXTRAS_JSON_STRING");
		mEventID = getIntent().getIntExtra("EXTRAS_ID", 0);
		if (FormatUtil.isNullorEmpty(jsonString)) {
			return false;
		}
		if (mEventID < 1) {
			return false;
		}

		// Push routing happens only after both extras pass, so a notification intent missing them
		// opens nothing.
		checkPush();
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void setView() {
		setView(R.layout.atv_module_main_new);
		// Registers the static handle at layout time, before init issues any request.
		moduleMainNewActivity = this;
	}

	@Override
	protected void findView() {

		// 뷰페이저 추가
		mPager = (ViewPager) findViewById(R.id.pager);
		mPageMark = (LinearLayout) findViewById(R.id.page_mark);

		// 좌우 화살표 추가
		ivLeft = (ImageView) findViewById(R.id.ivLeft);
		ivRight = (ImageView) findViewById(R.id.ivRight);
		// Arrows start hidden and only appear once initPageMark or a page change knows there are
		// at least two events.
		ivLeft.setVisibility(View.GONE);
		ivRight.setVisibility(View.GONE);
	}

	@Override
	protected void init() {
		Log.i("AtvModuleMainNew", "init()");

		// Set top bar title
		mImgTopTitle.setVisibility(View.GONE);
		// The invite and settings buttons below get their text and background here but stay
		// hidden, so making them visible later needs no further setup.
		mTxtTopTitle.setVisibility(View.VISIBLE);
		mTxtTopTitle.setText(R.string.app_title);

		mBtnTopLeftImg.setVisibility(View.GONE);
		llTopLeftMessage.setVisibility(View.VISIBLE);
		txtTopLeftMessageCount.setVisibility(View.GONE);
		imgTopLeftMessage.setVisibility(View.VISIBLE);

		mBtnTopRightTxt.setVisibility(View.GONE);
		mBtnTopRightTxt.setText(LangUtil.getStringFromRes(getContext(),
				R.string.invite));
		mBtnTopRightTxt.setBackgroundDrawable(null);
		mBtnTopRightImg3.setVisibility(View.GONE);
		mBtnTopRightImg3.setBackgroundResource(R.drawable.btn_top_setting);

		getDisplaySize();

		// The adapter must exist before the request chain starts, because setEventFragment clears
		// and fills it from a network callback.
		mAdapter = new MyFragmentStatePagerAdapter(getSupportFragmentManager());

		// First link of the request chain; the event list is only fetched after this call
		// succeeds.
		callApi_getMyEventModuleCount();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 프래그먼트 홀딩하기!
	public void setEventFragment(JSONArray responseArray) {
		// 뷰페이저 어탭터 삭제후 비우기
		mAdapter.clear();
		// Clearing and notifying first drops the pages of an earlier load, so a reload does not
		// duplicate fragments.
		mAdapter.notifyDataSetChanged();

		myEventArray = new JSONArray();
		// The response array becomes the shared list that initPageMark and the page listener use
		// to count pages.
		myEventArray = responseArray;

		for (int i = 0; i < myEventArray.length(); i++) {
			JSONObject eventData = JSONUtil.getJSONObject(myEventArray, i);

			JSONUtil.getString(eventData, "name", "");
			int eventId = JSONUtil.getInteger(eventData, "id", 0);
			// Module lists come from the local database, keyed by the event id, which falls back
			// to 0 when the entry has none.
			JSONArray moduleData = getDBHelper().getEventModuleList(eventId);
			mAdapter.addItem(
					new AtvModuleMainFragment(eventData, moduleData, eventId));
		}
		// With no events the adapter is never attached, so the pager keeps whatever it showed
		// before.
		if (myEventArray.length() > 0) {
			mPager.setAdapter(mAdapter);			// Fragment 영역
			// Keeps up to 10 pages on each side of the current one alive instead of recreating
			// their fragments on swipe.
			mPager.setOffscreenPageLimit(10);	// 화면 밖에 유지할 Fragment 수
		}
		// Dots are rebuilt to match the new page count before the badge request goes out.
		initPageMark();

		callApi_getMessageInfo();

	}

	@Override
	protected void configureListener() {

		// Empty handler; this button is hidden in init.
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		mBtnTopRightImg3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(AtvModuleMainNew.this, AtvEventSettingMain.class);
				// CLEAR_TOP with SINGLE_TOP brings back an existing settings screen and drops
				// anything above it, instead of stacking a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);

			}
		});

		// 초대하기 카톡, 문자등..
		mBtnTopRightTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Store URLs are read on each click, so the message always uses the current saved
				// values.
				android_store_url = SPUtil.getInstance().getMarketUrl(
						getContext());
				iphone_store_url = SPUtil.getInstance().getMarketUrlIOS(
						getContext());
				String contentString = String.format(
						"[%s]에서 귀하를 초대합니다.\n구글플레이에서 다운받기>", eventName);
				String downString = android_store_url
						+ "\n앱스토어에서 다운받기>\n" + iphone_store_url;

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				intent.putExtra(Intent.EXTRA_TEXT, contentString + "\n"
						+ downString);
				intent.setType("text/plain");
				startActivity(Intent.createChooser(intent, LangUtil
						.getStringFromRes(getContext(), R.string.invite)));
			}
		});

		mBtnTopLeftImg2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AtvModuleMainNew.this, AtvEventList.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Request code 1111 comes back through onActivityResult, which ignores it.
				startActivityForResult(intent, 1111);
			}
		});

		imgTopLeftMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AtvModuleMainNew.this, AtvMessage.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Un-highlights the dot saved in mPrevPosition and highlights the new one; this
				// depends on initPageMark having reset mPrevPosition to a dot that exists.
				mPageMark.getChildAt(mPrevPosition).setBackgroundResource(
						R.drawable.page_not);
				mPageMark.getChildAt(position).setBackgroundResource(
						R.drawable.page_select);
				mPrevPosition = position;

				// With three events, position 0 shows only the right arrow, position 2 only the
				// left, and position 1 shows both; one event shows neither.
				if (myEventArray.length() > 1) {
					if (position == 0) {
						ivLeft.setVisibility(View.GONE);
						ivRight.setVisibility(View.VISIBLE);
					} else if (position == myEventArray.length() - 1) {
						ivLeft.setVisibility(View.VISIBLE);
						ivRight.setVisibility(View.GONE);
					} else {
						ivLeft.setVisibility(View.VISIBLE);
						ivRight.setVisibility(View.VISIBLE);
					}
				} else {
					ivLeft.setVisibility(View.GONE);
					ivRight.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrolled(int position, float offset, int offset2) {

			}

			@Override
			public void onPageScrollStateChanged(int position) {

			}
		});
	}

	/**
	 * Builds one 20dp dot per event, highlights the first one and sets the arrows. It is called
	 * twice per load, from setEventFragment and again from the list handler, so it clears the old
	 * dots first.
	 */
	private void initPageMark() {

		// 이벤트 존재여부에 따른 좌우 화살표 설정 부분
		if (myEventArray.length() > 1) {
			// Arrows follow the position left by the previous page selection, which is then reset
			// to 0 at the end of this method.
			if (mPrevPosition == 0) {
				ivLeft.setVisibility(View.GONE);
				ivRight.setVisibility(View.VISIBLE);
			} else if (mPrevPosition == myEventArray.length() - 1) {
				ivLeft.setVisibility(View.VISIBLE);
				ivRight.setVisibility(View.GONE);
			} else {
				ivLeft.setVisibility(View.VISIBLE);
				ivRight.setVisibility(View.VISIBLE);
			}
		} else {
			ivLeft.setVisibility(View.GONE);
			ivRight.setVisibility(View.GONE);
		}

		try {
			// Without this, each call would append a second row of dots.
			mPageMark.removeAllViews();
		} catch (Exception e) {
			Log.e("페이지마크 초기화 에러", e.toString());
		}

		for (int i = 0; i < myEventArray.length(); i++) {
			ImageView iv = new ImageView(getApplicationContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					(int) ImageUtil.dipToPixel(getContext(), 20),
					(int) ImageUtil.dipToPixel(getContext(), 20));
			iv.setLayoutParams(lp);

			if (i == 0) {
				iv.setBackgroundResource(R.drawable.page_select);
			} else {
				iv.setBackgroundResource(R.drawable.page_not);
			}
			mPageMark.addView(iv);
		}

		// Matches the highlighted first dot, so the next onPageSelected clears the right dot.
		mPrevPosition = 0;
	}

	/**
	 * Fetches the user's events, sorts them newest first, replaces the stored "my events" with
	 * them, marks the first as the main event and builds the pages. Success also closes the login
	 * gate screen.
	 */
	private void callApi_getMyEventList() {
		GPClient http = new GPClient(this);
		http.setUri("https://quickguide.example/api/v1/event");
		http.addParameter("_method", "GET");
		http.setDecoder(new GJSONDecoder(2));
		http.addHandler(new GFailedHandler() {

			@Override
			public void failedExecute(GBean result) {
				LogUtil.d("failedExecute bean : " + result.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + result.getHttpStatus());

				// Failures are only logged by status code; no page is built and the login gate
				// stays open.
				if (result.getHttpStatus() == 401) {
					// 권한 인증에 실패했거나 권한이 없는 컨텐츠를 조회 시도했을 시 : 401
					Log.i("마이이벤트 가져오기 실패", "401에러");
				} else if (result.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				} else if (result.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				} else {
					Log.i("마이이벤트 가져오기 기타에러", "");
				}
			}
		});

		http.addHandler(new IHttpHandler() {

			@Override
			public GBean handle(GBean result) {
				JSONArray responseArray = (JSONArray) result.get("entity");

				JSONArray sortedJsonArray = new JSONArray();
				List<JSONObject> jsons = new ArrayList<JSONObject>();
				for (int i = 0; i < responseArray.length(); i++) {
					try {
						jsons.add(responseArray.getJSONObject(i));
					} catch (JSONException e) {
						Log.e("Json exception", e.toString());
					}
				}
				// begin_at 내림차순 정렬
				Collections.sort(jsons, new Comparator<JSONObject>() {

					@Override
					public int compare(JSONObject o1, JSONObject o2) {
						// Arguments are swapped, so the order is descending by the begin_at
						// string. For "2015-03-01" and "2015-05-01" the May event comes first, and
						// an event with no begin_at compares as "" and goes last.
						String id1 = JSONUtil.getString(o2, "begin_at", "");
						String id2 = JSONUtil.getString(o1, "begin_at", "");
						return id1.compareTo(id2);
					}
				});

				// The sorted list is copied back in order, so sortedJsonArray is the list every
				// later step uses.
				for (int i = 0; i < responseArray.length(); i++) {
					sortedJsonArray.put(jsons.get(i));
				}
				Log.i("callApi_getMyEventList 이벤트정보 sortedJsonArray",
						sortedJsonArray.toString());
				// The stored "my events" are deleted before the fresh list is inserted, so events
				// the user has left disappear from the database.
				getDBHelper().deleteEventMy();
				getDBHelper().insertEventList_My(sortedJsonArray);
				getDBHelper().insertEventList(sortedJsonArray);
				// 성공했을때 첫번째 이벤트 가져오기
				JSONObject firstEvent = JSONUtil.getJSONObject(sortedJsonArray, 0);
				// The first event after sorting, the one with the latest begin_at, becomes the
				// application-wide main event.
				int mainEventId = JSONUtil.getInteger(firstEvent, "id");
				JSONUtil.getInteger(firstEvent, "app_admin_id");
				((MainApplication) getApplication()).setMainEventId(mainEventId);

				setEventFragment(sortedJsonArray);
				// 프래그먼트 표시 바!
				initPageMark();

				try
				{
					// The exception catch also covers the case where the login gate is not open.
					userLoginGateActivity = AtvUserLoginGate.userLoginGateActivity;
					userLoginGateActivity.superFinish();
				} catch (Exception e) {}

				return null;
			}
		});

		// 통신 시작!!
		GExecutor.getInstance().execute(http);

	}

	public void callApi_getMessageInfo() {
		GPClient http = new GPClient(this, 200);

		http.setUri("https://quickguide.example/api/v1/message");
		http.addParameter("_method", "GET");
		http.setDecoder(new GJSONDecoder(2));

		http.addHandler(new GFailedHandler() {

			@Override
			public void failedExecute(GBean result) {
			}
		});

		http.addHandler(new IHttpHandler() {

			@Override
			public GBean handle(GBean result) {
				JSONArray jsonArray = (JSONArray) result
						.get("entity");

				// Received messages are written to the database first, and the badge count is then
				// read back from it rather than from the response.
				int counts = getDBHelper().insertMessageList(jsonArray);
				LogUtil.d("counts : " + counts);

				int mCount = getDBHelper().getMessageUnreadCount();
				txtTopLeftMessageCount.setText(String.valueOf(mCount));

				// The badge is hidden by default and shown only for a positive unread count, so
				// zero shows no badge.
				txtTopLeftMessageCount.setVisibility(View.GONE);
				if (mCount > 0) {
					txtTopLeftMessageCount.setVisibility(View.VISIBLE);
				}

				return null;
			}
		});

		// 통신 시작!!
		GExecutor.getInstance().execute(http);
	}

	// 로직 추가부분.. (정렬 Comparator 사용..)
	private void addSortList(JSONArray jsonArray) {

		// Builds a local list and orders it by begin_at descending with the same swapped
		// comparison as the event list.
		ArrayList<JSONObject> jsons = new ArrayList<JSONObject>();
		for (int i = 0; i < jsonArray.length(); i++) {
			jsons.add(JSONUtil.getJSONObject(jsonArray, i));
		}

		Collections.sort(jsons, new Comparator<JSONObject>() {

			@Override
			public int compare(JSONObject lhs, JSONObject rhs) {
				String id1 = JSONUtil.getString(rhs, "begin_at", "");
				String id2 = JSONUtil.getString(lhs, "begin_at", "");
				return id1.compareTo(id2);
			}

		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Forwards notification intents: push_type_id "1" and "2" open AtvTalkDetail, "3" opens
	 * AtvMessageTalk, and any other or missing id does nothing. Every extra is copied across and
	 * the ACTION_NOTIFY action is kept.
	 */
	private void checkPush() {
		Log.i("체크 푸쉬 인벤트", "호출");
		LogUtil.intent("checkPush", getIntent());
		if ("ACTION_NOTIFY".equals(getIntent().getAction())) {
			String pushTypeID = getIntent().getStringExtra("push_type_id");

			// Ids are compared as strings, so the extra must be sent as text; an integer extra
			// reads as null and matches no branch.
			if ("1".equals(pushTypeID)) {
				Intent newIntent = new Intent();
				newIntent.setAction("ACTION_NOTIFY");
				newIntent.putExtras(getIntent().getExtras());
				newIntent.setClass(this, AtvTalkDetail.class);
				newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newIntent);
			} else if ("2".equals(pushTypeID)) {
				Intent newIntent = new Intent();
				newIntent.setAction("ACTION_NOTIFY");
				newIntent.putExtras(getIntent().getExtras());
				newIntent.setClass(this, AtvTalkDetail.class);
				newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newIntent);

			} else if ("3".equals(pushTypeID)) {
				// 메시지 도착
				Intent newIntent = new Intent();
				// Re-setting the action lets the target screen recognise that it was opened from a
				// notification.
				newIntent.setAction("ACTION_NOTIFY");
				newIntent.putExtras(getIntent().getExtras());
				newIntent.setClass(this, AtvMessageTalk.class);
				newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newIntent);
			}
		}
	}

	/**
	 * Records, for each module, the newest content id the server reports, then continues the chain
	 * by fetching the event list. Because that fetch sits in the success handler, a failure here
	 * leaves the screen without pages.
	 */
	private void callApi_getMyEventModuleCount() {
		// 뭘로 호출하는지.. 설정
		GPClient http = new GPClient(this);
		// Url설정
		http.setUri("https://quickguide.example/api/v1/event/moduleCount");
		// 메소드 타입 결정
		http.addParameter("_method", "GET");

		// 디코더 설정	(받아올 때)
		http.setDecoder(new GJSONDecoder(2));

		// 실패했을때
		http.addHandler(new GFailedHandler() {

			@Override
			public void failedExecute(GBean result) {
				LogUtil.d("failedExecute bean : " + result.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + result.getHttpStatus());
				if (result.getHttpStatus() == 401) {
					// 권한 인증에 실패했거나 권한이 없는 컨텐츠를 조회 시도했을 시 : 401
					Log.i("실패", "401에러");
				} else if (result.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				} else if (result.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				} else {
					Log.i("기타에러", "");
				}

			}
		});

		// 성공적으로 받았을때
		http.addHandler(new IHttpHandler() {

			@Override
			public GBean handle(GBean result) {
				JSONArray jsonArray = (JSONArray) result.get("entity");
				Log.i("AtvModuleMainNew 이벤트 모듈 카운트 jsonArray : ", jsonArray.toString());
				int lenJsonArray = jsonArray.length();		// 이벤트에 포함된 모듈의 수
				Log.i("모듈 카운트 데이터 수", Integer.toString(lenJsonArray));

				// Null entries are skipped, so one malformed item does not stop the rest.
				for (int i = 0; i < lenJsonArray; i++) {
					// 모듈별 데이터
					JSONObject moduleJSON = JSONUtil.getJSONObject(jsonArray, i);
					if (moduleJSON != null) {

						String module_id = JSONUtil.getString(moduleJSON, "module_id");
						String lastID = JSONUtil.getString(moduleJSON, "id");
						Log.i("모듈의 하위컨텐트의 마지막 id", module_id + " : " + lastID);

						// Both stored values are only read and logged here; the prev_last_id key
						// is never written in this screen.
						String saved_id = SPUtil.getInstance().readString(AtvModuleMainNew.this, "spu.sys", "module_id:" + module_id + "-last_id", "0");		// 저장된 모듈의 마지막 아이디(default:0)
						String saved_pre_last_id = SPUtil.getInstance().readString(AtvModuleMainNew.this, "spu.sys", "module_id:" + module_id + "-prev_last_id", "0");		// 저장된 모듈의 마지막 아이디의 이전아이디(default:0)
						Log.i("기존에 저장된 모듈의 마지막 아이디", "module_id:" + module_id + "-last_id" + saved_id);
						Log.i("기존에 저장된 모듈의 마지막 아이디의 이전아이디", "module_id:" + module_id + "-prev_last_id" + saved_pre_last_id);

						// Overwrites the stored id; for module_id "7" with id "120", key
						// "module_id:7-last_id" in "spu.sys" becomes "120".
						SPUtil.getInstance().writeString(AtvModuleMainNew.this, "spu.sys", "module_id:" + module_id + "-last_id", lastID);		// 모듈의 마지막 아이디로 저장
					}
				}
				// Called after the loop, so the ids are stored before the event pages are built.
				callApi_getMyEventList();
				return null;
			}
		});

		// 통신 시작하게 하는 명령어
		GExecutor.getInstance().execute(http);
	}

}
