/*
 * Tests the speaker list opened the way the speaker tile opens it: three speakers shown with name,
 * affiliation and position, search by text, and where each row's material link and the row itself
 * lead. open builds any activity class with the same module 2983 extras and waits for three rows,
 * and row rebuilds a row view by position. The other speaker tests use both helpers.
 */
package com.calledor.kcc2015.atv.module.speaker;

import static com.calledor.kcc2015.atv.module.schedule.AtvScheduleTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.StartFlow;
import com.calledor.kcc2015.atv.AtvWebView;
import com.calledor.kcc2015.atv.module.notice.AtvNormalWebView;
import com.calledor.kcc2015.view.GListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtvSpeakerTest
{
	@Test
	public void speakersListedSearchedAndOpened() throws Exception
	{
		StartFlow.server();
		Activity atv = open(AtvSpeaker.class);
		// names joins each row's three text fields with a pipe, so one comparison checks the order
		// and every field.
		assertEquals("[박지능|서울대학교|교수, 이소프트|한국과학기술원|연구원, 최데이터|한국대학교|부교수]", names(atv).toString());
		assertEquals(View.VISIBLE, row(atv, 0).findViewById(R.id.llSpeakerDataDownload).getVisibility());
		// Rows 0 and 1 have material links and row 2 has none, so the download area is hidden only
		// there.
		assertEquals(View.GONE, row(atv, 2).findViewById(R.id.llSpeakerDataDownload).getVisibility());

		EditText search = (EditText) atv.findViewById(R.id.edtSearch);
		search.setText("과학기술");
		atv.findViewById(R.id.btnSearch).performClick();
		assertEquals("[이소프트|한국과학기술원|연구원]", names(atv).toString());
		search.setText("빅데이터");
		atv.findViewById(R.id.btnSearch).performClick();
		assertEquals("[최데이터|한국대학교|부교수]", names(atv).toString());
		// Clearing the field restores all three rows without pressing search.
		search.setText("");
		assertEquals(3, names(atv).size());

		// 자료: pdf → AtvNormalWebView, pptx → AtvWebView; 행 → AtvSpeakerInfo
		row(atv, 0).findViewById(R.id.llSpeakerDataDownload).performClick();
		Intent pdf = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AtvNormalWebView.class.getName(), pdf.getComponent().getClassName());
		// The material's address is passed to the viewer in the link_url extra.
		assertEquals("http://www.kiise.or.kr/conference/kcc/2015/keynote.pdf", pdf.getStringExtra("link_url"));
		row(atv, 1).findViewById(R.id.llSpeakerDataDownload).performClick();
		assertEquals(AtvWebView.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		row(atv, 1).findViewById(R.id.baseRow).performClick();
		Intent info = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AtvSpeakerInfo.class.getName(), info.getComponent().getClassName());
		// The row click hands the speaker's JSON to AtvSpeakerInfo, and id 712 identifies the
		// speaker in position 1.
		assertEquals(712, new JSONObject(info.getStringExtra("EXTRAS_JSON_STRING")).getInt("id"));
	}

	/** 연사 타일이 여는 대로 (모듈 2983) 열고 목록을 기다린다 */
	public static Activity open(Class<? extends Activity> cls) throws Exception
	{
		// EXTRAS_TYPE 100 and module 2983 match what the speaker tile sends; AtvSpeakerStarList is
		// opened with the same extras.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("EXTRAS_TYPE", 100).putExtra("EXTRAS_EVENT_ID", 143)
			.putExtra("EXTRAS_MODULE_ID", 2983).putExtra("EXTRAS_JSON_STRING", "{\"id\":2983,\"event_id\":143,\"type\":\"speaker\",\"name\":\"초청 연사\"}");
		final Activity atv = Robolectric.buildActivity(cls, intent).setup().get();
		// The wait checks getCountAll for exactly three, so data with any other speaker count
		// fails the assertion inside await.
		await(() -> ((GListView) atv.findViewById(R.id.list)).getCountAll() == 3);
		return atv;
	}

	public static View row(Activity atv, int i)
	{
		GListView list = (GListView) atv.findViewById(R.id.list);
		// Positions at or past getCountAll give null instead of throwing, which the star helper in
		// the star list test relies on; each view is built fresh with no recycled view.
		return i < list.getCountAll() ? list.getAdapter().getView(i, null, list) : null;
	}

	private static List<String> names(Activity atv)
	{
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < ((GListView) atv.findViewById(R.id.list)).getCountAll(); i++)
			names.add(text(row(atv, i), R.id.txtName) + "|" + text(row(atv, i), R.id.txtCompany) + "|" + text(row(atv, i), R.id.txtPosition));
		return names;
	}

	private static String text(View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
