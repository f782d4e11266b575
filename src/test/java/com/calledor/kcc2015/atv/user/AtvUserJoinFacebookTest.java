/*
 * Tests sign-up from Facebook data that the gate passes in: an id, a name and an email. On OK the
 * screen requires a profile photo, registers the user and returns to the gate with JOIN_OK. The
 * Facebook id is stored on the device, and the name, email and uploaded photo must appear in the
 * server record. Cancel closes the screen with RESULT_FAIL.
 */
package com.calledor.kcc2015.atv.user;

import static com.calledor.kcc2015.atv.user.UserFlow.gallery;
import static com.calledor.kcc2015.atv.user.UserFlow.http;
import static com.calledor.kcc2015.atv.user.UserFlow.next;
import static com.calledor.kcc2015.atv.user.UserFlow.open;
import static com.calledor.kcc2015.atv.user.UserFlow.pick;
import static com.calledor.kcc2015.atv.user.UserFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.util.SPUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AtvUserJoinFacebookTest
{
	private final Context ctx = RuntimeEnvironment.getApplication();
	// AtvUserLoginGate.goJoin 이 넣는 것
	private final Intent intent = new Intent(ctx, AtvUserJoinFacebook.class).putExtra("EXTRAS_ID", "100200300")
			.putExtra("EXTRAS_USER_NAME", "페북회원").putExtra("EXTRAS_USER_EMAIL", "fb.member@facebook.example");

	@Test
	public void okSignsUpWithFacebookIdAndReturnsToGate() throws Exception
	{
		Activity fb = open(AtvUserJoinFacebook.class, intent);
		// 페이스북 사진 받기가 끝나면 (여기서는 받을 수 없다) 사진을 앨범에서 고르고, 지우면 확인이 사진을 청한다
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		gallery(fb);
		fb.findViewById(R.id.imgProfile).performClick();
		// Row 2 removes the photo and clears the tag, so the next OK is refused with photo_regist.
		pick(2);
		assertNull(fb.findViewById(R.id.imgProfile).getTag());
		fb.findViewById(R.id.btnOK).performClick();
		assertEquals(ctx.getString(R.string.photo_regist), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// A photo is chosen again, and only then does OK go through.
		gallery(fb);
		fb.findViewById(R.id.btnOK).performClick();
		Intent gate = next();

		assertEquals(AtvUserLoginGate.class.getName(), gate.getComponent().getClassName());
		assertEquals("JOIN_OK", gate.getAction());
		assertTrue(fb.isFinishing());
		assertEquals("100200300", SPUtil.getInstance().getUserFBID(ctx));
		JSONObject user = new JSONObject(http("/api/v1/user/" + SPUtil.getInstance().getUserNumber(ctx), null));
		assertEquals("페북회원", user.getString("name"));
		assertEquals("fb.member@facebook.example", user.getString("email"));
		assertTrue(user.getString("photo_1").startsWith("/uploads/"));
	}

	@Test
	public void cancelReturns7004() throws Exception
	{
		Activity fb = open(AtvUserJoinFacebook.class, intent);
		fb.findViewById(R.id.btnCancel).performClick();

		assertTrue(fb.isFinishing());
		assertEquals(AtvUserJoinFacebook.RESULT_FAIL, shadowOf(fb).getResultCode());
	}
}
