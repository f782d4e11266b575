/*
 * Presses AtvApiTest's buttons in turn against the BackendServer and reads each result from the
 * newest toast or from the log. The order matters: a login before sign-up must fail, the sign-up
 * then lets the same login succeed, and later buttons act as that user until logout clears the
 * login flag.
 */
package com.calledor.kcc2015.atv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.StartFlow;
import com.calledor.kcc2015.util.SPUtil;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AtvApiTestTest
{
	/**
	 * Both fields read the same application-wide preferences that the activity writes.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final SPUtil sp = SPUtil.getInstance();

	@Test
	public void eachButtonCallsItsApiAndToastsOrLogsTheResult() throws Exception
	{
		StartFlow.server();
		Activity atv = Robolectric.buildActivity(AtvApiTest.class).setup().get();

		// button1 runs before button4, so no account exists yet and the login is refused.
		assertEquals("아이디, 패스워드를 확인해 주세요.", toast(atv, R.id.button1));
		assertEquals("회원 가입 되었습니다.", toast(atv, R.id.button4));
		assertEquals("로그인 되었습니다.", toast(atv, R.id.button1));
		// The user number is kept so the check after button5 can show the profile update leaves it
		// unchanged.
		int me = sp.getUserNumber(ctx);
		press(atv, R.id.button3, () -> logged("resultEntity : {") && logged("\"email\":\"tester@mail.example\""));
		press(atv, R.id.button5, () -> sp.getUserInfo(ctx).optString("name").equals("홍길동017"));
		assertEquals(me, sp.getUserNumber(ctx));
		assertTrue(toast(atv, R.id.button6).contains("\"contents\":\"호호호호\""));
		// Reads back with the app's own session cookie to show button6 saved the document on the
		// server.
		assertTrue(StartFlow.get("/api/v1/document?module_id=3").contains("\"contents\":\"호호호호\""));
		assertTrue(toast(atv, R.id.button7).contains("\"contents\":\"123123\""));
		assertEquals("로그 아웃 되었습니다.", toast(atv, R.id.button2));
		assertEquals(false, sp.getIsLogin(ctx));
	}

	/**
	 * Clicks, runs the looper until done or 60 s pass, and then asserts done, so a timeout fails
	 * the test.
	 */
	private static void press(Activity atv, int button, BooleanSupplier done) throws Exception
	{
		atv.findViewById(button).performClick();
		StartFlow.run(done);
		assertTrue(done.getAsBoolean());
	}

	// 버튼을 누르고 새로 뜬 토스트의 글
	private static String toast(Activity atv, int button) throws Exception
	{
		// The toast count is taken before the click, so only a new toast ends the wait; its text
		// comes from the toast view's R.id.text.
		int shown = ShadowToast.shownToastCount();
		press(atv, button, () -> ShadowToast.shownToastCount() > shown);
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}

	private static boolean logged(String part)
	{
		// Scans every message in ShadowLog for the fragment.
		return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(part));
	}
}
