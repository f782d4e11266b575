/*
 * Tests login from the gate. A three-character password keeps the finish button disabled, a wrong
 * four-character one shows a toast, and the right one opens the home of event 101 and stores the
 * user's number, level, category and full email in SPUtil. The login result is then passed back to
 * the gate, which finishes. The second test follows the find-password link to the web view and
 * checks that the backend serves that reminder page.
 */
package com.calledor.kcc2015.atv.user;

import static com.calledor.kcc2015.atv.user.UserFlow.http;
import static com.calledor.kcc2015.atv.user.UserFlow.next;
import static com.calledor.kcc2015.atv.user.UserFlow.open;
import static com.calledor.kcc2015.atv.user.UserFlow.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.atv.module.AtvModuleMainNew;
import com.calledor.kcc2015.util.DBHelper;
import com.calledor.kcc2015.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtvUserLoginTest
{
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final SPUtil sp = SPUtil.getInstance();

	@Test
	public void gateLoginWithIdOpensHomeAndClosesGate() throws Exception
	{
		Activity gate = open(AtvUserLoginGate.class, null);
		gate.findViewById(R.id.btnLogin).performClick();
		Intent toLogin = next();
		Activity login = open(AtvUserLogin.class, toLogin);
		TextView pw = (TextView) login.findViewById(R.id.edtPW0);
		((TextView) login.findViewById(R.id.edtEmail0)).setText("member");
		pw.setText("mem");
		// Three characters keep the button disabled; the fourth enables it, and the wrong password
		// is refused by the server.
		assertFalse(login.findViewById(R.id.btnFinish).isEnabled());
		pw.setText("memb");
		login.findViewById(R.id.btnFinish).performClick();
		assertEquals("아이디, 패스워드를 확인해 주세요.", toast());

		pw.setText("member1234");
		login.findViewById(R.id.btnFinish).performClick();
		Intent home = next();

		assertEquals(AtvModuleMainNew.class.getName(), home.getComponent().getClassName());
		assertEquals(101, home.getIntExtra("EXTRAS_ID", 0));
		assertEquals(1, new DBHelper(ctx).getEventInfo(101).length());
		assertEquals(101, sp.getUserNumber(ctx));
		assertEquals(50, sp.getUserLevel(ctx));
		assertEquals(3, sp.readInt(ctx, "spu.user", "USER_CATEGORY_ID", 0));
		// The typed id member is stored as the full address the server knows.
		assertEquals("member@company.example", sp.getUserID(ctx));
		// The login screen's result code goes back to the gate as it would on return, and the gate
		// then finishes.
		shadowOf(gate).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
		assertTrue(gate.isFinishing());
	}

	@Test
	public void findPasswordLoadsReminderPageOfBackend() throws Exception
	{
		TextView link = (TextView) open(AtvUserLogin.class, null).findViewById(R.id.txtPWFind);
		((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
		WebView web = (WebView) open(AtvUserPWFind.class, next()).findViewById(R.id.webView);

		String path = "/auth/reminder?app_id=YOUR_APP_ID";
		// The web view must load the backend address plus this path, and the same path must serve
		// the reminder page.
		assertEquals(System.getProperty("api.server") + path, shadowOf(web).getLastLoadedUrl());
		assertTrue(http(path, null).contains("<title>비밀번호 찾기</title>"));
	}
}
