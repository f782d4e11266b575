/*
 * Checks that EntryAdapter shows a SectionItem as a header row that cannot be chosen and has its
 * own view type, and an EntryItem as a selectable row. Each row renders its title as a TextView.
 */
package com.calledor.kcc2015.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EntryAdapterTest
{
	@Test
	public void sectionsAreHeadersThatCannotBeChosen()
	{
		ArrayList<Item> items = new ArrayList<Item>();
		items.add(new SectionItem("Seoul"));
		items.add(new EntryItem("Booth A", "Seoul"));
		EntryAdapter adapter = new EntryAdapter(RuntimeEnvironment.getApplication(), items);
		// getView needs a parent to inflate rows; a bare FrameLayout is enough here.
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

		assertFalse(adapter.isEnabled(0));
		assertTrue(adapter.isEnabled(1));
		assertNotEquals(adapter.getItemViewType(0), adapter.getItemViewType(1));
		// The cast shows that each row view is itself a TextView, not a layout that holds one.
		assertEquals("Seoul", ((TextView) adapter.getView(0, null, parent)).getText().toString());
		assertEquals("Booth A", ((TextView) adapter.getView(1, null, parent)).getText().toString());
	}
}
