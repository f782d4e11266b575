/*
 * Runs AtvIntro against the BackendServer through StartFlow. A first start signs up a guest and
 * lands on AtvModuleMainNew with the guest tile set, and a start with stored credentials logs that
 * user in with more tiles. An empty or lower server version never raises the update alert, and
 * when app info fails the intro still goes on to sign-up, whose failure ends in the system toast.
 * Tests that edit the backend's shared app list restore it in finally, so later tests see the
 * original data.
 */
package com.calledor.kcc2015.atv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.StartFlow;
import com.calledor.kcc2015.atv.module.AtvModuleMainNew;
import com.calledor.kcc2015.atv.module.AtvModuleSurveyTest;
import com.calledor.kcc2015.util.SPUtil;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AtvIntroTest
{
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final SPUtil sp = SPUtil.getInstance();

	@Test
	public void firstStartSignsUpGuestAndOpensHome() throws Exception
	{
		// launch returns only after the home pager shows tiles, or after its 60 s limit.
		Activity home = StartFlow.launch();

		assertTrue(home instanceof AtvModuleMainNew);
		assertEquals(51, sp.getUserLevel(ctx));
		assertEquals("손님", sp.getUserInfo(ctx).getString("name"));
		assertFalse(sp.getUserID(ctx).contains(sp.getUserPW(ctx)));
		// 손님에게는 후원사, 참가자 찾기, 2983 초청 연사 타일이 없다
		assertEquals(Arrays.asList("행사 개요", "프로그램", "나의 일정", "전시 부스", "행사장 안내", "토크", "포토 앨범",
				"공지사항", "문의", "설문", "동영상", "홈페이지", "질문하기", "발언권 신청"), StartFlow.tiles(home));
	}

	@Test
	public void laterStartLogsStoredUserIn() throws Exception
	{
		// login saves the credentials and login flag, then runs the same launch.
		List<String> tiles = StartFlow.tiles(StartFlow.login("admin@company.example", "admin1234"));

		// The number must be that backend user's, showing the stored user and not a guest was
		// logged in.
		assertEquals(12, sp.getUserNumber(ctx));
		assertTrue(tiles.contains("참가자 찾기") && tiles.contains("초청 연사") && !tiles.contains("후원사"));
	}

	@Test
	public void emptyOrOlderServerVersionAsksNoUpdate() throws Exception
	{
		// Edits the first app record in place; the server answers from this same object.
		JSONObject app = apps().getJSONObject(0);
		try
		{
			app.put("version_android", "");
			// An empty version string must not trigger the update alert.
			assertTrue(StartFlow.launch() instanceof AtvModuleMainNew);
			// "0.9.9" is lower than the "1.0" restored below, so no update should be asked either.
			app.put("version_android", "0.9.9");
			assertTrue(StartFlow.launch() instanceof AtvModuleMainNew);
			// Every dialog shown during the test is checked, not only the last one.
			for (Dialog d : ShadowDialog.getShownDialogs())
				assertFalse(d instanceof AlertDialog && ctx.getString(R.string.alert_app_update).equals(shadowOf((AlertDialog) d).getMessage()));
		}
		finally
		{
			app.put("version_android", "1.0");
		}
	}

	/** 앱 정보를 못 받아도 가입으로 넘어가고, 가입이 실패하면 (앱이 없어 500) 알리고 닫는다 */
	@Test
	public void failedAppInfoGoesOnToSignUpAndAFailedSignUpSaysSo() throws Exception
	{
		JSONArray apps = apps();
		// remove returns the record so finally can put it back; put appends, so it returns at the
		// end of the list.
		JSONObject app = (JSONObject) apps.remove(0);
		try
		{
			Activity intro = Robolectric.buildActivity(AtvIntro.class).setup().get();
			// Runs until the intro finishes itself after the failed sign-up.
			StartFlow.run(intro::isFinishing);
			assertEquals(ctx.getString(R.string.alert_system), ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
		}
		finally
		{
			apps.put(app);
		}
	}

	/** 백엔드 대체 서버의 앱 목록 (바꾼 테스트가 되돌린다) */
	private static JSONArray apps() throws Exception
	{
		// The list lives in the shared backend data that AtvModuleSurveyTest.db() exposes, so
		// edits change what the server returns.
		return AtvModuleSurveyTest.db().getJSONArray("apps");
	}
}
