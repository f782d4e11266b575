/*
 * Checks that AtvInvite builds its invitation from the selected event's name saved in SPUtil and
 * hands it to three targets. These are a send intent for one messaging package, a launch of
 * another package, and an SMS compose intent. The SMS body carries the same heading but ends with
 * CR LF after the download marker.
 */
package com.calledor.kcc2015.atv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.util.SPUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtvInviteTest
{
	@Test
	public void invitesToTheSelectedEventByKakaoTalkMyPeopleAndSms() throws Exception
	{
		// Only id and name are set; the name appears in square brackets at the start of the text.
		SPUtil.getInstance().setSelectedEventInfo(RuntimeEnvironment.getApplication(), new JSONObject().put("id", 143).put("name", "KCC 2015"));
		Activity invite = Robolectric.buildActivity(AtvInvite.class).setup().get();

		invite.findViewById(R.id.baseCacao).performClick();
		Intent kakao = shadowOf(invite).getNextStartedActivity();
		// Action and package are joined into one string, so a single assertion covers both.
		assertEquals(Intent.ACTION_SEND + " com.kakao.talk", kakao.getAction() + " " + kakao.getPackage());
		assertEquals("[KCC 2015]에서 귀하를 초대합니다.\n어플 다운받기>market://details?id=com.calledor.kcc2015", kakao.getStringExtra(Intent.EXTRA_TEXT));
		invite.findViewById(R.id.baseMyPeople).performClick();
		// Only the target package is checked for this button.
		assertEquals("net.daum.android.air", shadowOf(invite).getNextStartedActivity().getPackage());
		invite.findViewById(R.id.baseAdr).performClick();
		Intent sms = shadowOf(invite).getNextStartedActivity();
		// "smsto:" with no number leaves the recipient for the user to fill in.
		assertEquals("smsto:", sms.getDataString());
		assertEquals("[KCC 2015]에서 귀하를 초대합니다.\n어플 다운받기>\r\n", sms.getStringExtra("sms_body"));
	}
}
