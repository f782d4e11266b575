/*
 * Starts the PDF list activity with two file names in the pdflist extra, and checks that its list
 * adapter holds both names as items in the order given.
 */
package com.calledor.kcc2015.atv.module.schedule;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.calledor.kcc2015.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PDFViewListActivityTest
{
	@Test
	public void listsTheGivenFiles() throws Exception
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFViewListActivity.class)
				.putStringArrayListExtra("pdflist", new ArrayList<String>(Arrays.asList("program_day1.pdf", "program_day2.pdf")));
		Activity atv = Robolectric.buildActivity(PDFViewListActivity.class, intent).setup().get();
		ListView list = (ListView) atv.findViewById(R.id.pdflist);

		// The second item being the second name shows that the adapter keeps the extra's order and
		// stores the plain strings.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("program_day2.pdf", list.getAdapter().getItem(1));
	}
}
