package com.calledor.kcc2015.atv.module.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.calledor.kcc2015.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtvCustomImageMainTest
{
	@Test
	public void customTileOpensItsPage() throws Exception
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AtvCustomImageMain.class).putExtra("EXTRAS_EVENT_ID", 143)
				.putExtra("EXTRAS_MODULE_ID", 2982).putExtra("EXTRAS_JSON_STRING", "");
		Activity atv = Robolectric.buildActivity(AtvCustomImageMain.class, intent).setup().get();

		assertFalse(atv.isFinishing());
		assertEquals(View.VISIBLE, atv.findViewById(R.id.slideTab).getVisibility());
		assertEquals(View.VISIBLE, atv.findViewById(R.id.imgTopTitle).getVisibility());
	}
}
