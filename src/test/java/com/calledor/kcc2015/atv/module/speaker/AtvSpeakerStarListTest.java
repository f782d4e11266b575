package com.calledor.kcc2015.atv.module.speaker;

import static com.calledor.kcc2015.atv.module.schedule.AtvScheduleTest.await;
import static com.calledor.kcc2015.atv.module.speaker.AtvSpeakerTest.open;
import static com.calledor.kcc2015.atv.module.speaker.AtvSpeakerTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.StartFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AtvSpeakerStarListTest
{
	@Test
	public void speakerStarredThenUnstarred() throws Exception
	{
		StartFlow.launch();
		final Activity atv = open(AtvSpeakerStarList.class);
		assertEquals(View.VISIBLE, row(atv, 0).findViewById(R.id.btnStarred).getVisibility());
		assertEquals(R.drawable.fav_star_deselect, star(atv));

		row(atv, 0).findViewById(R.id.btnStarred).performClick();
		await(() -> star(atv) == R.drawable.fav_star_select);
		assertEquals(R.drawable.fav_star_deselect, star(atv, 1));

		row(atv, 0).findViewById(R.id.btnStarred).performClick();
		await(() -> star(atv) == R.drawable.fav_star_deselect);
	}

	private static int star(Activity atv)
	{
		return star(atv, 0);
	}

	private static int star(Activity atv, int i)
	{
		return row(atv, i) == null ? 0 : shadowOf(row(atv, i).findViewById(R.id.btnStarred).getBackground()).getCreatedFromResId();
	}
}
