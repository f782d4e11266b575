/*
 * Tests starring and unstarring a speaker in the starred-speaker list, opened the way the speaker
 * tile opens it. It also tests the list's search when the list is opened in schedule mode with an
 * array of speakers in its extras. star reads which drawable resource a row's star button
 * background was created from, and returns 0 when the row does not exist.
 */
package com.calledor.kcc2015.atv.module.speaker;

import static com.calledor.kcc2015.atv.module.schedule.AtvScheduleTest.await;
import static com.calledor.kcc2015.atv.module.speaker.AtvSpeakerTest.open;
import static com.calledor.kcc2015.atv.module.speaker.AtvSpeakerTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.StartFlow;
import com.calledor.kcc2015.view.GListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		// Starring row 0 must leave row 1 unchanged, so its star stays on the deselected drawable.
		assertEquals(R.drawable.fav_star_deselect, star(atv, 1));

		row(atv, 0).findViewById(R.id.btnStarred).performClick();
		await(() -> star(atv) == R.drawable.fav_star_deselect);
	}

	@Test
	public void scheduleModeSearchesAndRestoresItsOwnSpeakers() throws Exception
	{
		// 일정 상세가 넘기는 대로 (EXTRAS_TYPE 200, 연사 배열)
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AtvSpeakerStarList.class).putExtra("EXTRAS_TYPE", 200).putExtra("EXTRAS_EVENT_ID", 143)
			.putExtra("EXTRAS_MODULE_ID", 2971).putExtra("EXTRAS_JSON_STRING", "[{\"id\":712,\"name\":\"이소프트\"},{\"id\":711,\"name\":\"박지능\"}]");
		// Unlike open, this test uses no await; the assertions rely on the list being filled
		// during setup from the speaker array in the intent.
		Activity atv = Robolectric.buildActivity(AtvSpeakerStarList.class, intent).setup().get();
		GListView list = (GListView) atv.findViewById(R.id.list);
		EditText search = (EditText) atv.findViewById(R.id.edtSearch);
		search.setText("박지");
		atv.findViewById(R.id.btnSearch).performClick();
		assertEquals(1, list.getCountAll());
		// Clearing the text restores both speakers without another search click, so the list
		// reacts to the text change itself.
		search.setText("");
		assertEquals(2, list.getCountAll());
	}

	private static int star(Activity atv)
	{
		return star(atv, 0);
	}

	private static int star(Activity atv, int i)
	{
		// Compares resource ids rather than drawables, because Robolectric's drawable shadow
		// records the id each background was created from.
		return row(atv, i) == null ? 0 : shadowOf(row(atv, i).findViewById(R.id.btnStarred).getBackground()).getCreatedFromResId();
	}
}
