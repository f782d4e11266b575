/*
 * Builds the link screen directly with a title extra. It checks that the screen shows that title
 * and that each of its two buttons starts an ACTION_VIEW intent for a fixed page address.
 */
package com.calledor.kcc2015.atv.module;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.calledor.kcc2015.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtvModuleLinkTest
{
	@Test
	public void buttonsOpenTheirPagesInTheBrowser() throws Exception
	{
		Intent start = new Intent(RuntimeEnvironment.getApplication(), AtvModuleLink.class).putExtra("EXTRAS_TITLE", "나의 일정");
		Activity link = Robolectric.buildActivity(AtvModuleLink.class, start).setup().get();
		assertEquals("나의 일정", ((TextView) link.findViewById(R.id.txtTopTitle)).getText().toString());

		link.findViewById(R.id.btnContact1).performClick();
		Intent first = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, first.getAction());
		assertEquals("http://tour-booking.example/group20#cateSeq_14", first.getDataString());
		// The second button's address differs from the first only in its group path segment.
		link.findViewById(R.id.btnContact2).performClick();
		assertEquals("http://tour-booking.example/group30#cateSeq_14", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}
}
