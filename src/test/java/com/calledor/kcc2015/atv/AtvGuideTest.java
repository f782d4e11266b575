/*
 * Checks the two ways out of AtvGuide. A language button stores the language type, opens
 * AtvUserLoginGate and finishes the guide. The start button signs a guest up on the BackendServer
 * and opens AtvModuleMainNew for event 143, with the event saved in the local database and the
 * guest's level, name and login flag stored.
 */
package com.calledor.kcc2015.atv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.StartFlow;
import com.calledor.kcc2015.atv.module.AtvModuleMainNew;
import com.calledor.kcc2015.atv.user.AtvUserLoginGate;
import com.calledor.kcc2015.util.DBHelper;
import com.calledor.kcc2015.util.SPUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtvGuideTest
{
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void languageButtonSetsTheLanguageAndOpensTheLoginGate() throws Exception
	{
		Activity guide = Robolectric.buildActivity(AtvGuide.class).setup().get();
		// The English button must store language type 2.
		guide.findViewById(R.id.btnEnglish).performClick();

		assertEquals(2, SPUtil.getInstance().getLanguageType(ctx));
		assertEquals(AtvUserLoginGate.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void startSignsUpAGuestAndOpensTheHomeOfItsEvents() throws Exception
	{
		StartFlow.server();
		Activity guide = Robolectric.buildActivity(AtvGuide.class).setup().get();
		guide.findViewById(R.id.btnStart).performClick();
		// Polls up to 3000 times, each time with 100 ms of looper time and a 20 ms real pause,
		// until the guide finishes; a timeout shows up as a failure in the checks below.
		for (int i = 0; i < 3000 && !guide.isFinishing(); i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}

		Intent home = shadowOf(guide).getNextStartedActivity();
		assertEquals(AtvModuleMainNew.class.getName(), home.getComponent().getClassName());
		// The home intent must carry the event id 143 in EXTRAS_ID.
		assertEquals(143, home.getIntExtra("EXTRAS_ID", 0));
		assertEquals("한국컴퓨터종합학술대회 2015 (KCC 2015)", new DBHelper(ctx).getEventInfo(143).getJSONObject(0).getString("name"));
		assertEquals(51, SPUtil.getInstance().getUserLevel(ctx));
		assertEquals("손님", SPUtil.getInstance().getUserInfo(ctx).getString("name"));
		assertTrue(SPUtil.getInstance().getIsLogin(ctx));
		// The guest's stored ID must not contain its stored password.
		assertFalse(SPUtil.getInstance().getUserID(ctx).contains(SPUtil.getInstance().getUserPW(ctx)));
	}
}
