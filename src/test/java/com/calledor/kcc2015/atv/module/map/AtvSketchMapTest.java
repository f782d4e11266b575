/*
 * Tests for the sketch-map screen opened from the home map tile against the test server. On
 * success each map gets its own pager page and tab, and tapping the first page's image opens the
 * photo viewer with that image. On a failed call the screen shows a toast and finishes. open()
 * starts the server, then sends the tile's extras for a given module id.
 */
package com.calledor.kcc2015.atv.module.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.StartFlow;
import com.calledor.kcc2015.adapter.MyFragmentPagerAdapter;
import com.calledor.kcc2015.atv.AtvShowPhoto;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AtvSketchMapTest
{
	@Test
	public void aPagePerMapNewestFirstAndTheImageOpensThePhotoViewer() throws Exception
	{
		final Activity atv = open(2974);
		final ViewPager pager = (ViewPager) atv.findViewById(R.id.pager);
		// Pages are built after an asynchronous load. The adapter is null at first, and a page's
		// view stays null until it is attached, so the test waits for both.
		StartFlow.run(new BooleanSupplier()
		{
			@Override
			public boolean getAsBoolean()
			{
				return pager.getAdapter() != null && ((MyFragmentPagerAdapter) pager.getAdapter()).getItem(0).getView() != null;
			}
		});

		View tab = atv.findViewById(R.id.slideTab);
		// The first child of the tab strip holds one TextView per page, in page order.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) tab).getChildAt(0);
		assertEquals(View.VISIBLE, tab.getVisibility());
		assertEquals(3, pager.getAdapter().getCount());
		// id 801, 800, 99 순 (자릿수가 달라도 수로)
		assertEquals(Arrays.asList("2층", "1층", "야외"), Arrays.asList(((TextView) tabs.getChildAt(0)).getText().toString(), ((TextView) tabs.getChildAt(1)).getText().toString(),
				((TextView) tabs.getChildAt(2)).getText().toString()));
		((MyFragmentPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.ivImage).performClick();
		// The first page is map 801, so its path is the single entry passed to the viewer. The
		// intent is read from the application shadow because the fragment is the one that starts
		// it.
		Intent photo = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AtvShowPhoto.class.getName(), photo.getComponent().getClassName());
		assertEquals(Arrays.asList("/images/map801.png"), photo.getStringArrayListExtra("EXTRAS_DATA"));
	}

	@Test
	public void aFailedCallToastsAndCloses() throws Exception
	{
		// Module 899 makes the load call fail. The test waits until the activity has started
		// finishing.
		final Activity atv = open(899);
		StartFlow.run(new BooleanSupplier()
		{
			@Override
			public boolean getAsBoolean()
			{
				return atv.isFinishing();
			}
		});

		assertTrue(atv.isFinishing());
		// The toast text is compared character for character, so the spacing inside the message
		// must stay as it is.
		assertEquals("등록된 모듈이  없습니다.", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
	}

	/** 홈의 지도 타일이 여는 대로 (CME) */
	private static Activity open(int moduleId) throws Exception
	{
		StartFlow.server();
		// The module JSON repeats the module id given as an extra and sets topbar in its
		// properties.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AtvSketchMap.class).putExtra("EXTRAS_EVENT_ID", 143)
				.putExtra("EXTRAS_MODULE_ID", moduleId).putExtra("EXTRAS_JSON_STRING", "{\"id\":" + moduleId + ",\"type\":\"map\",\"name\":\"행사장 안내\",\"properties\":{\"topbar\":1}}");
		return Robolectric.buildActivity(AtvSketchMap.class, intent).setup().get();
	}
}
