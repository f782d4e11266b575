/*
 * Checks that GListView stores JSON items and hands each row to the IMakeView given to
 * setViewMaker, with adapter.getItem returning that row's item. Items can be added as an array or
 * one at a time, and a null array adds nothing. The no-data switch shows one of the list and the
 * no-data view and sets the other to GONE.
 */
package com.calledor.kcc2015.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calledor.kcc2015.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GListViewTest
{
	@Test
	public void rowsComeFromTheMakerWithTheirJson() throws Exception
	{
		GListView list = new GListView(RuntimeEnvironment.getApplication(), null);
		final List<JSONObject> made = new ArrayList<JSONObject>();
		list.setViewMaker(R.layout.row_event, new GListView.IMakeView()
		{
			@Override
			public View makeView(GListView.GListAdapter adapter, int position, View convertView, ViewGroup parent)
			{
				made.add(adapter.getItem(position));
				// Returns convertView, null here, because the test only records which item each
				// position received.
				return convertView;
			}
		});
		JSONObject third = new JSONObject("{\"id\":3}");
		list.addItems(new JSONArray("[{\"id\":1},{\"id\":2}]"));
		list.addItem(third);
		// A null array adds nothing, so the count stays at 3.
		list.addItems((JSONArray) null);
		assertEquals(3, list.getCountAll());
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		list.getAdapter().getView(1, null, parent);
		list.getAdapter().getView(2, null, parent);
		// Position 1 is the second array item, id 2; position 2 is the very object passed to
		// addItem.
		assertEquals(2, made.get(0).getInt("id"));
		assertSame(third, made.get(1));
		list.removeAll();
		assertEquals(0, list.getCountAll());
	}

	@Test
	public void noDataSwitchSwapsListAndNoDataView()
	{
		GListView list = new GListView(RuntimeEnvironment.getApplication(), null);
		View noData = new View(RuntimeEnvironment.getApplication());
		list.setNoData(noData);
		// true shows the no-data view and hides the list; false reverses both.
		list.setNoDataVisibility(true);
		assertEquals(View.VISIBLE, noData.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		list.setNoDataVisibility(false);
		assertEquals(View.GONE, noData.getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
	}
}
