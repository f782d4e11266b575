/*
 * Tests access from the screen shown before the gate. Pressing access with no email shows a toast.
 * With an email built from a typed name plus the gmail.com row, and a password, the screen opens
 * the home of event 101, stores user number 102 and saves that event locally.
 */
package com.calledor.kcc2015.atv.user;

import static com.calledor.kcc2015.atv.user.UserFlow.next;
import static com.calledor.kcc2015.atv.user.UserFlow.open;
import static com.calledor.kcc2015.atv.user.UserFlow.pick;
import static com.calledor.kcc2015.atv.user.UserFlow.text;
import static com.calledor.kcc2015.atv.user.UserFlow.toast;
import static com.calledor.kcc2015.atv.user.UserFlow.type;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.atv.module.AtvModuleMainNew;
import com.calledor.kcc2015.util.DBHelper;
import com.calledor.kcc2015.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtvUserLoginGateBeforeTest
{
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void accessWithFullEmailOpensHome() throws Exception
	{
		Activity before = open(AtvUserLoginGateBefore.class, null);
		before.findViewById(R.id.btnAccess).performClick();
		assertEquals("이메일을 입력해주세요", toast());

		type(before, R.id.edtEmail0, "kcc.reader");
		before.findViewById(R.id.imgEmail).performClick();
		pick(2);
		assertEquals("gmail.com", text(before, R.id.edtEmail1));
		type(before, R.id.etInputPw, "reader1234");
		before.findViewById(R.id.btnAccess).performClick();
		Intent home = next();

		assertEquals(AtvModuleMainNew.class.getName(), home.getComponent().getClassName());
		assertEquals(101, home.getIntExtra("EXTRAS_ID", 0));
		assertEquals(102, SPUtil.getInstance().getUserNumber(ctx));
		// Event 101 must also be in the local database, not only in the Intent.
		assertEquals(1, new DBHelper(ctx).getEventInfo(101).length());
	}
}
