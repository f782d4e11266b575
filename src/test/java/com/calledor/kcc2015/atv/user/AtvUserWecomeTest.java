/*
 * Tests the welcome screen for a signed-in member. It shows the member's name, and the service
 * button opens the home of event 101 and stores that event locally. The screen also sends a
 * join-approval message to that event's admin, and the test polls the message API until the
 * message appears.
 */
package com.calledor.kcc2015.atv.user;

import static com.calledor.kcc2015.atv.user.UserFlow.http;
import static com.calledor.kcc2015.atv.user.UserFlow.login;
import static com.calledor.kcc2015.atv.user.UserFlow.next;
import static com.calledor.kcc2015.atv.user.UserFlow.open;
import static com.calledor.kcc2015.atv.user.UserFlow.text;
import static com.calledor.kcc2015.atv.user.UserFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.atv.module.AtvModuleMainNew;
import com.calledor.kcc2015.util.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtvUserWecomeTest
{
	@Test
	public void serviceAsksOrganiserForApprovalAndOpensHome() throws Exception
	{
		login("member", "member1234");
		Activity welcome = open(AtvUserWecome.class, null);
		assertEquals("김회원", text(welcome, R.id.txtName));

		welcome.findViewById(R.id.btnService).performClick();
		Intent home = next();

		assertEquals(AtvModuleMainNew.class.getName(), home.getComponent().getClassName());
		assertEquals(101, home.getIntExtra("EXTRAS_ID", 0));
		assertEquals(1, new DBHelper(RuntimeEnvironment.getApplication()).getEventInfo(101).length());
		// 첫 이벤트(101)의 app_admin_id 가 51 이라 51 번에게 가입 승인 요청을 보낸다
		String request = "\"receiver_id\":51,\"receiver_read\":0,\"contents\":\"김회원님이 가입신청 승인요청을 하였습니다.\"";
		waitFor(() -> http("/api/v1/message", null).contains(request));
		// waitFor returns quietly on timeout, so this assertion is what fails if the message never
		// appears.
		assertTrue(http("/api/v1/message", null).contains(request));
	}
}
