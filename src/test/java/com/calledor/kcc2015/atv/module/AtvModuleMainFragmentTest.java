/*
 * Tests the home screen's paged event fragments. Each tile starts its screen with the module JSON,
 * the module id, the event id and any extra the table names. The second page shows the tutorial
 * event, and its banner opens the browser. For a staff user, the question and speaking tiles open
 * a chat, show a no-link alert, or send a request to speak. A fragment rebuilt through its empty
 * constructor still loads its event and tiles. Tile lookup and intent capture come from
 * AtvModuleMainNewTest.
 */
package com.calledor.kcc2015.atv.module;

import static com.calledor.kcc2015.StartFlow.login;
import static com.calledor.kcc2015.atv.module.AtvModuleMainNewTest.next;
import static com.calledor.kcc2015.atv.module.AtvModuleMainNewTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.StartFlow;
import com.calledor.kcc2015.adapter.MyFragmentStatePagerAdapter;
import com.calledor.kcc2015.atv.message.AtvMessageTalk;
import com.calledor.kcc2015.atv.module.booth.AtvBooth;
import com.calledor.kcc2015.atv.module.map.AtvSketchMap;
import com.calledor.kcc2015.atv.module.media.AtvMediaMain;
import com.calledor.kcc2015.atv.module.notice.AtvNotice;
import com.calledor.kcc2015.atv.module.photo.AtvPhotoMain;
import com.calledor.kcc2015.atv.module.schedule.AtvMySchedule;
import com.calledor.kcc2015.atv.module.schedule.AtvSchedule;
import com.calledor.kcc2015.atv.module.speaker.AtvSpeaker;
import com.calledor.kcc2015.atv.module.talk.AtvTalkList;
import com.calledor.kcc2015.util.SPUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AtvModuleMainFragmentTest
{
	@Test
	public void eachTileOpensItsScreenWithItsExtras() throws Exception
	{
		Activity home = login("admin@company.example", "admin1234");
		// Each row holds a tile name and the screen class it must start, optionally followed by an
		// extra key and its expected value. Rows with only two entries skip the extra check.
		Object[][] table = { { "행사 개요", AtvModuleEventInfo.class, "EXTRAS_MODULE_ID_MAP", 2974 },
			{ "프로그램", AtvSchedule.class, "user_sch_id", 2972 }, { "나의 일정", AtvMySchedule.class },
			{ "초청 연사", AtvSpeaker.class, "EXTRAS_TYPE", 100 }, { "전시 부스", AtvBooth.class, "EXTRAS_MODULE_ID_MAP", 2974 },
			{ "행사장 안내", AtvSketchMap.class }, { "토크", AtvTalkList.class, "EXTRAS_TITLE", "토크" }, { "포토 앨범", AtvPhotoMain.class },
			{ "참가자 찾기", AtvModuleSearchUser.class }, { "공지사항", AtvNotice.class }, { "문의", AtvModuleOffice.class },
			{ "설문", AtvModuleSurvey.class }, { "동영상", AtvMediaMain.class } };
		for (Object[] row : table)
		{
			tile(home, (String) row[0]).performClick();
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// The module JSON passed along must carry the tile's own name, and its id must equal
			// the EXTRAS_MODULE_ID extra.
			JSONObject module = new JSONObject(intent.getStringExtra("EXTRAS_JSON_STRING"));
			assertEquals(((Class<?>) row[1]).getName(), intent.getComponent().getClassName());
			assertEquals(row[0], module.getString("name"));
			assertEquals(module.getInt("id"), intent.getIntExtra("EXTRAS_MODULE_ID", 0));
			// Every tile on the first page belongs to event 143.
			assertEquals(143, intent.getIntExtra("EXTRAS_EVENT_ID", 0));
			if (row.length > 2)
				assertEquals(row[3], intent.getExtras().get((String) row[2]));
		}
		// The homepage tile opens the browser instead of an app screen.
		tile(home, "홈페이지").performClick();
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.kiise.or.kr/conference/kcc/2015/", browser.getDataString());
	}

	@Test
	public void pageShowsItsEventAndItsBannerOpensTheBrowser() throws Exception
	{
		Activity home = login("admin@company.example", "admin1234");
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		// Item 1 is the second page, which holds event 144.
		pager.setCurrentItem(1);
		View page = ((MyFragmentStatePagerAdapter) pager.getAdapter()).getItem(1).getView();
		assertEquals("KCC 2015 튜토리얼", ((TextView) page.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals("제주 국제컨벤션센터 3층", ((TextView) page.findViewById(R.id.txtPlace)).getText().toString());
		assertEquals("2015-06-23 13:00:00 ~ 06-23 18:00:00", ((TextView) page.findViewById(R.id.txtDate)).getText().toString());
		assertEquals(4, ((ViewPager) page.findViewById(R.id.vpMainImagePager)).getAdapter().getCount());

		final ViewPager banner = (ViewPager) page.findViewById(R.id.pagerBanner);
		// Banner views appear only after their data loads.
		StartFlow.run(() -> banner.getChildCount() > 0);
		banner.getChildAt(0).performClick();
		// 이벤트 144 의 배너: 주소에 http:// 를 붙인다
		assertEquals("http://www.kiise.or.kr/tutorial", next().getDataString());
	}

	@Test
	public void questionOpensTheChatAndBasicSendsARequestToSpeak() throws Exception
	{
		Activity home = login("staff@company.example", "staff1234");
		tile(home, "가이드에게 질문").performClick();
		Intent talk = next();
		assertEquals(AtvMessageTalk.class.getName(), talk.getComponent().getClassName());
		// The chat opens in module_main mode, addressed to user 200, with the module's name in its
		// JSON.
		assertEquals("module_main", talk.getStringExtra("EXTRAS_TYPE"));
		assertEquals("200", talk.getStringExtra("user_id"));
		assertEquals("투어 사무국", new JSONObject(talk.getStringExtra("EXTRAS_JSON_STRING")).getString("name"));

		tile(home, "여행 안내").performClick();
		// A tile with no link shows an alert instead of starting anything.
		assertEquals("연결된 링크가 없습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		assertEquals("발언권 신청을 보냈습니다.", requestToSpeak(home));
		// The request must reach the organiser account's inbox as a message.
		assertTrue(StartFlow.inbox("tour@company.example", "tour1234").contains("박도우미님이 발언권을 신청했습니다."));
		// 세션이 끊겨 서버가 받지 않으면 실패를 알린다
		SPUtil.getInstance().removeCookie(RuntimeEnvironment.getApplication());
		assertEquals("일시적인 오류가 발생했습니다. 잠시 후 다시 시도해 주세요.", requestToSpeak(home));
	}

	@Test
	public void pageMadeAgainThroughItsEmptyConstructorShowsItsEventAndTiles() throws Exception
	{
		FragmentActivity home = (FragmentActivity) login("admin@company.example", "admin1234");
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		// 시스템이 프로세스를 다시 띄울 때처럼 빈 생성자와 저장된 인자로 만든 첫 페이지
		Fragment page = Fragment.instantiate(home, AtvModuleMainFragment.class.getName(), ((MyFragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getArguments());
		home.getSupportFragmentManager().beginTransaction().add(page, "again").commit();
		// The test reads the fragment's view directly, once its tiles have appeared.
		StartFlow.run(() -> tile(page.getView(), "참가자 찾기") != null);
		assertEquals("한국컴퓨터종합학술대회 2015 (KCC 2015)", ((TextView) page.getView().findViewById(R.id.txtTitle)).getText().toString());
		tile(page.getView(), "참가자 찾기").performClick();
		assertEquals(143, next().getIntExtra("EXTRAS_EVENT_ID", 0));
	}

	/** 발언 요청 타일을 눌러 보인 알림창의 글 */
	private static String requestToSpeak(Activity home) throws Exception
	{
		// Resetting clears earlier dialogs, and progress dialogs shown while the request runs are
		// skipped, so the alert read is the answer to this tap.
		ShadowAlertDialog.reset();
		tile(home, "발언 요청").performClick();
		StartFlow.run(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
