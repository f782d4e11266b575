/*
 * Opens the image pager that the full-schedule button starts, with one page per schedule image
 * path. It waits until the first page has a view, checks that there are two pages, and checks that
 * tapping the first image opens the photo viewer with only that path.
 */
package com.calledor.kcc2015.atv.module.schedule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.StartFlow;
import com.calledor.kcc2015.adapter.MyFragmentPagerAdapter;
import com.calledor.kcc2015.atv.AtvShowPhoto;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtvImageViewTest
{
	@Test
	public void aPagePerScheduleImageAndTheImageOpensThePhotoViewer() throws Exception
	{
		StartFlow.server();
		// AtvSchedule 의 전체 일정 버튼이 여는 대로: 일정 모듈의 file_1..3
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AtvImageView.class).putExtra("mModuleID", 2971)
				.putStringArrayListExtra("pdflist", new ArrayList<String>(Arrays.asList("/images/program_day1.png", "/images/program_day2.png")));
		Activity atv = Robolectric.buildActivity(AtvImageView.class, intent).setup().get();
		final ViewPager pager = (ViewPager) atv.findViewById(R.id.pager);
		// A page's view stays null until the pager attaches it, so the test waits for it.
		AtvScheduleTest.await(() -> ((MyFragmentPagerAdapter) pager.getAdapter()).getItem(0).getView() != null);

		assertEquals(2, pager.getAdapter().getCount());
		((MyFragmentPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.ivImage).performClick();
		// The page fragment starts the viewer, so the intent is read from the application shadow.
		Intent photo = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AtvShowPhoto.class.getName(), photo.getComponent().getClassName());
		assertEquals(Arrays.asList("/images/program_day1.png"), photo.getStringArrayListExtra("EXTRAS_DATA"));
	}
}
