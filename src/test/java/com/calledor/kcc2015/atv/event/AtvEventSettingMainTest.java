/*
 * Tests the settings screen: the language switch, the app info rows, a push toggle kept in step
 * with the backend, and the update button shown for an older installed version. It also covers
 * logout online and offline, and account withdrawal behind a password check. The tests share the
 * SPUtil singleton and the static Constants.LANG_TYPE. Logout and withdrawal both end with the
 * screen finishing and a login screen starting, each a different one.
 */
package com.calledor.kcc2015.atv.event;

import static com.calledor.kcc2015.atv.event.AtvEventListTest.confirm;
import static com.calledor.kcc2015.StartFlow.get;
import static com.calledor.kcc2015.atv.event.AtvEventListTest.text;
import static com.calledor.kcc2015.atv.event.AtvEventListTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.StartFlow;
import com.calledor.kcc2015.atv.user.AtvUserLoginGate;
import com.calledor.kcc2015.atv.user.AtvUserLoginGateBefore;
import com.calledor.kcc2015.common.Constants;
import com.calledor.kcc2015.util.SPUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AtvEventSettingMainTest
{
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final SPUtil sp = SPUtil.getInstance();

	/**
	 * Constants.LANG_TYPE is static, so without this reset the English switch could carry over
	 * into the next test.
	 */
	@After
	public void korean()
	{
		Constants.LANG_TYPE = Constants.LANG_TYPE_KR;
	}

	@Test
	public void englishReloadsTheCallerInEnglish() throws Exception
	{
		// Only the server is started, because the category screen is built directly rather than
		// reached from home.
		StartFlow.server();
		AtvEventCategory category = Robolectric.buildActivity(AtvEventCategory.class).setup().get();
		category.findViewById(R.id.btnTopRightImg).performClick();
		ShadowActivity.IntentForResult next = shadowOf(category).getNextStartedActivityForResult();
		AtvEventSettingMain atv = Robolectric.buildActivity(AtvEventSettingMain.class, next.intent).setup().get();

		atv.findViewById(R.id.txtEnglish).performClick();
		assertEquals(Constants.LANG_TYPE_EN, sp.getLanguageType(ctx));
		assertEquals("Settings", text(atv, R.id.txtTopTitle));
		// The back button's result code is fed to the category screen, which must then show its
		// texts in English.
		atv.findViewById(R.id.btnTopLeftImg).performClick();
		shadowOf(category).receiveResult(next.intent, shadowOf(atv).getResultCode(), null);
		assertEquals("Category", text(category, R.id.txtCategory));
	}

	@Test
	public void appInfoContactsAndPushToggle() throws Exception
	{
		StartFlow.launch();
		final AtvEventSettingMain atv = Robolectric.buildActivity(AtvEventSettingMain.class).setup().get();
		// The contact row texts come from the backend, so the test waits for the third row before
		// clicking.
		waitFor(() -> text(atv, R.id.txtInfo3).length() > 0);
		assertEquals("v 1.0", text(atv, R.id.txtVersion));
		assertEquals(View.GONE, atv.findViewById(R.id.btnUpdate).getVisibility());
		atv.findViewById(R.id.txtInfo1).performClick();
		assertEquals("http://www.kiise.or.kr/conference/kcc/2015/", shadowOf(atv).getNextStartedActivity().getDataString());
		atv.findViewById(R.id.txtInfo2).performClick();
		// The mail row starts a chooser, so the actual mail intent is carried inside it as
		// EXTRA_INTENT.
		Intent mail = shadowOf(atv).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("kcc2015@kiise.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		atv.findViewById(R.id.txtInfo3).performClick();
		assertEquals("tel:02-1234-5678", shadowOf(atv).getNextStartedActivity().getDataString());

		final String me = "/api/v1/user/" + sp.getUserNumber(ctx);
		// Toggles twice, first to the opposite of the stored value and then back, so the test ends
		// with the original setting. Each click must update SPUtil at once and the backend's
		// "push" field later. optBoolean defaults to !on, so a missing field never passes.
		for (final boolean on : new boolean[] { !sp.getIsOnPush(ctx), sp.getIsOnPush(ctx) })
		{
			atv.findViewById(R.id.imgONOFF).performClick();
			assertEquals(on, sp.getIsOnPush(ctx));
			waitFor(() -> new JSONObject(get(me)).optBoolean("push", !on) == on);
		}

		// 설치된 0.9.9 는 서버의 1.0 보다 낮다 (자리마다 숫자로 비교)
		shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).versionName = "0.9.9";
		// A new screen is built with 0.9.9 installed, and the server reports 1.0, so its update
		// button must become visible.
		final AtvEventSettingMain older = Robolectric.buildActivity(AtvEventSettingMain.class).setup().get();
		waitFor(() -> older.findViewById(R.id.btnUpdate).getVisibility() == View.VISIBLE);
	}

	@Test
	public void logoutClearsTheSessionAndOpensTheGate() throws Exception
	{
		Activity home = StartFlow.launch();
		logOut();
		assertTrue(home.isFinishing());
	}

	@Test
	public void offlineLogoutSaysSoAndStillClearsTheSession() throws Exception
	{
		StartFlow.launch();
		String server = System.getProperty("api.server");
		// Points the API at port 1 on localhost so the logout request cannot reach a server. The
		// finally block restores the old address even if logOut throws.
		System.setProperty("api.server", "http://127.0.0.1:1");
		try
		{
			logOut();
		}
		finally
		{
			System.setProperty("api.server", server);
		}
		// Offline, logOut has already checked that the session was cleared, and the screen must
		// also show the generic error toast.
		assertEquals("일시적인 오류가 발생했습니다. 잠시 후 다시 시도해 주세요.", text(ShadowToast.getLatestToast().getView(), R.id.text));
	}

	/** 로그아웃을 확인해 화면이 닫힐 때까지: 세션이 지워지고 로그인 화면이 열린다 */
	private void logOut() throws Exception
	{
		final AtvEventSettingMain atv = Robolectric.buildActivity(AtvEventSettingMain.class).setup().get();
		atv.findViewById(R.id.baseLogOut).performClick();
		confirm();
		waitFor(atv::isFinishing);

		assertFalse(sp.getIsLogin(ctx));
		// A user number of -1 means no user is stored.
		assertEquals(-1, sp.getUserNumber(ctx));
		assertEquals(AtvUserLoginGate.class.getName(), shadowOf(atv).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withdrawalWantsTheStoredPassword() throws Exception
	{
		StartFlow.launch();
		String me = "/api/v1/user/" + sp.getUserNumber(ctx);
		final AtvEventSettingMain atv = Robolectric.buildActivity(AtvEventSettingMain.class).setup().get();
		// Appending a digit makes the password surely wrong, so the screen must show the
		// wrong-password toast and stay open.
		withdraw(atv, sp.getUserPW(ctx) + "0");
		assertEquals("비밀번호가 틀렸습니다.\n정확한 비밀번호를 입력해주세요.", text(ShadowToast.getLatestToast().getView(), R.id.text));
		assertFalse(atv.isFinishing());

		withdraw(atv, sp.getUserPW(ctx));
		waitFor(atv::isFinishing);
		assertEquals(-1, sp.getUserNumber(ctx));
		// For the withdrawn user's own path, get answers "401", which the test takes as the
		// request being refused.
		assertEquals("401", get(me));
		assertEquals(AtvUserLoginGateBefore.class.getName(), shadowOf(atv).getNextStartedActivity().getComponent().getClassName());
	}

	private static void withdraw(Activity atv, String password)
	{
		// Opens the withdrawal dialog, types the password into its input and confirms. It then
		// idles the looper so the screen's check has run before the caller asserts.
		atv.findViewById(R.id.baseWithdraw).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.etInput)).setText(password);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
