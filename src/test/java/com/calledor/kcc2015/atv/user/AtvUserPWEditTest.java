/*
 * Tests the password change screen after a login. The edit helper opens a fresh screen each time
 * and fills in the current, new and confirm fields. The button stays disabled when the confirm
 * differs or the current password is wrong. A valid change shows edit_ok1, stores the new password
 * on the device and lets the backend log in with it. Without a session cookie the backend refuses
 * the change and its message appears as a toast.
 */
package com.calledor.kcc2015.atv.user;

import static com.calledor.kcc2015.atv.user.UserFlow.http;
import static com.calledor.kcc2015.atv.user.UserFlow.login;
import static com.calledor.kcc2015.atv.user.UserFlow.open;
import static com.calledor.kcc2015.atv.user.UserFlow.toast;
import static com.calledor.kcc2015.atv.user.UserFlow.type;
import static com.calledor.kcc2015.atv.user.UserFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.util.SPUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AtvUserPWEditTest
{
	private final Context ctx = RuntimeEnvironment.getApplication();

	private Activity edit(String current, String next, String confirm) throws Exception
	{
		Activity edit = open(AtvUserPWEdit.class, null);
		type(edit, R.id.edtPW0, current);
		type(edit, R.id.edtPW1, next);
		type(edit, R.id.edtPW2, confirm);
		return edit;
	}

	@Test
	public void newPasswordIsStoredOnBackendAndDevice() throws Exception
	{
		login("pwedit", "pwedit1234");
		assertFalse(edit("pwedit1234", "newpass99", "newpass98").findViewById(R.id.btnEdit).isEnabled());
		// The current password differs from the one used to log in, so the button stays disabled.
		assertFalse(edit("pwedit12345", "newpass99", "newpass99").findViewById(R.id.btnEdit).isEnabled());
		Activity edit = edit("pwedit1234", "newpass99", "newpass99");
		edit.findViewById(R.id.btnEdit).performClick();
		// The result alert takes the place of the progress dialog only once the server has
		// answered.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ctx.getString(R.string.edit_ok1), shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(edit::isFinishing);
		assertTrue(edit.isFinishing());
		assertEquals("newpass99", SPUtil.getInstance().getUserPW(ctx));
		String user = http("/api/v1/auth/login", "email=pwedit@company.example&password=newpass99");
		// A direct login with the new password must return the same user, 103.
		assertEquals(103, new JSONObject(user).getInt("id"));

		// 세션이 없으면 백엔드가 401 로 거절하고 화면은 그 토스트를 보인다
		SPUtil.getInstance().removeCookie(ctx);
		edit("newpass99", "newpass77", "newpass77").findViewById(R.id.btnEdit).performClick();
		assertEquals("로그인 이후에 이용 바랍니다.", toast());
	}
}
