/*
 * Checks ImageViewPagerAdapter as a pager over given GImageViews. add stores a view with its path
 * and JSON, and instantiateItem attaches the stored view to the container and returns it. The
 * reload listener fires only for a view whose tag is not yet its path, and destroyItem detaches a
 * page while clear empties the list.
 */
package com.calledor.kcc2015.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.widget.FrameLayout;

import com.calledor.kcc2015.view.GImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageViewPagerAdapterTest
{
	@Test
	public void pagesShowTheirViewsAndReloadOnlyUnloadedImages()
	{
		Application app = RuntimeEnvironment.getApplication();
		ImageViewPagerAdapter adapter = new ImageViewPagerAdapter();
		final List<Object> reloaded = new ArrayList<Object>();
		adapter.setOnReLoadJsonListener(new ImageViewPagerAdapter.IReLoadJsonListener()
		{
			@Override
			public void onReLoad(GImageView v, JSONObject json)
			{
				reloaded.add(json);
			}
		});
		GImageView loaded = new GImageView(app);
		// A tag equal to the path marks the image as already received, so no reload is asked for
		// it.
		loaded.setTag("/a.png"); // 이미 받은 이미지
		GImageView pending = new GImageView(app);
		JSONObject json = new JSONObject();
		adapter.add(loaded, "/a.png", new JSONObject());
		adapter.add(pending, "/b.png", json);
		assertEquals(2, adapter.getCount());
		assertSame(json, adapter.getItemJson(1));

		// A plain FrameLayout serves as the container; only its child count is checked.
		FrameLayout pager = new FrameLayout(app);
		assertSame(loaded, adapter.instantiateItem(pager, 0));
		assertSame(pending, adapter.instantiateItem(pager, 1));
		assertEquals(2, pager.getChildCount());
		// Only the pending view triggered a reload, and it passed its own JSON object.
		assertEquals(1, reloaded.size());
		assertSame(json, reloaded.get(0));

		// Removing page 1 takes its view out of the container, leaving only the loaded one.
		adapter.destroyItem(pager, 1, pending);
		assertEquals(1, pager.getChildCount());
		adapter.clear();
		assertEquals(0, adapter.getCount());
	}
}
