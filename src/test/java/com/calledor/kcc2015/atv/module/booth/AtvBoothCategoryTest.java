/*
 * Tests the booth category picker. Three booths are given, two of which share a number. The list
 * shows each booth number once, in sorted order. Picking a row returns it as the result and
 * finishes the screen.
 */
package com.calledor.kcc2015.atv.module.booth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.view.GListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtvBoothCategoryTest
{
	@Test
	public void distinctBoothNumbersAndThePickReturned() throws Exception
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AtvBoothCategory.class)
				.putExtra("EXTRAS_JSON_STRING", "[{\"id\":802,\"summary\":\"B-201\"},{\"id\":800,\"summary\":\"A-101\"},{\"id\":803,\"summary\":\"B-201\"}]");
		Activity atv = Robolectric.buildActivity(AtvBoothCategory.class, intent).setup().get();
		GListView list = (GListView) atv.findViewById(R.id.list);

		// Three booths but only two rows, because B-201 appears twice.
		assertEquals(2, list.getCountAll());
		// A-101 comes first even though the input listed B-201 first.
		assertEquals("A-101", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvCategory)).getText().toString());
		// The click is on the row's baseTitle, which handles the pick.
		list.getAdapter().getView(1, null, list).findViewById(R.id.baseTitle).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(atv).getResultCode());
		// The result intent carries the chosen booth number as category_name.
		assertEquals("B-201", shadowOf(atv).getResultIntent().getStringExtra("category_name"));
		assertEquals(true, atv.isFinishing());
	}
}
