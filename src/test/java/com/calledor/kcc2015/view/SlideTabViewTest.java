/*
 * Checks that SlideTabView places tab views inside its first child. Clicking a tab sends the
 * listener its index and the JSONObject given to addTab. setTabOn marks only that tab selected,
 * and clearTab removes every tab view.
 */
package com.calledor.kcc2015.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.calledor.kcc2015.common.InterfaceSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SlideTabViewTest
{
	/**
	 * Written by the listener; they keep -1 and null until a tab is clicked.
	 */
	private int mIndex = -1;
	private JSONObject mJson = null;

	@Test
	public void tappedTabReachesListenerAndSetTabOnMarksIt()
	{
		SlideTabView tabView = new SlideTabView(RuntimeEnvironment.getApplication(), null);
		JSONObject second = new JSONObject();
		tabView.addTab(new JSONObject(), "A");
		tabView.addTab(second, "B");
		tabView.setOnClickJsonListener(new InterfaceSet.OnClickJsonListener()
		{
			@Override
			public void onClick(View view, int id, JSONObject json)
			{
				mIndex = id;
				mJson = json;
			}
		});
		ViewGroup tabs = (ViewGroup) tabView.getChildAt(0);
		tabs.getChildAt(1).performClick();
		assertEquals(1, mIndex);
		// The listener receives the same JSONObject instance that was passed to addTab.
		assertSame(second, mJson);

		tabView.setTabOn(1);
		assertFalse(tabs.getChildAt(0).isSelected());
		assertTrue(tabs.getChildAt(1).isSelected());
		tabView.clearTab();
		assertEquals(0, tabs.getChildCount());
	}
}
