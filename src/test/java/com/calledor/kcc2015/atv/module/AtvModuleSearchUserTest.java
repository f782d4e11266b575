/*
 * Tests the participant search screen for sorting, markers, search, opening a profile, the
 * booth-staff mode and search after a failed load. Rows are read by building each adapter view
 * afresh. names keeps only the seeded participants, so other users in the backend do not affect
 * the expected order. row finds a single row by its exact name text.
 */
package com.calledor.kcc2015.atv.module;

import static com.calledor.kcc2015.atv.module.schedule.AtvScheduleTest.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.StartFlow;
import com.calledor.kcc2015.atv.user.AtvUserProfile;
import com.calledor.kcc2015.view.GListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AtvModuleSearchUserTest
{
	// seed.json 의 이 화면용 참가자 (901-905)
	private static final List<String> SEEDED = Arrays.asList("이부스", "Alice Booth", "최부스", "가참가", "나찾기");

	/**
	 * Application context used for the hand-built intents.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void participantsAreSortedMarkedSearchedAndOpened() throws Exception
	{
		Activity search = StartFlow.tile(loginAsFinder(), "참가자 찾기");
		// shown blocks until the list holds at least one row.
		GListView list = shown(search);

		// 레벨, 별표, 이름 순으로, 한글 이름이 먼저
		assertEquals(Arrays.asList("나찾기", "최부스", "이부스", "가참가", "Alice Booth"), names(list));
		// The starred participant's button is drawn from the selected-star drawable, which the
		// resource id the shadow records shows.
		assertEquals(R.drawable.fav_star_select, shadowOf(row(list, "최부스").findViewById(R.id.btnStarred).getBackground()).getCreatedFromResId());
		// Only the participant who answered shows the response marker.
		assertEquals(View.VISIBLE, row(list, "이부스").findViewById(R.id.llResponseYn).getVisibility());
		assertEquals(View.GONE, row(list, "최부스").findViewById(R.id.llResponseYn).getVisibility());

		((EditText) search.findViewById(R.id.edtSearch)).setText("a-101");
		search.findViewById(R.id.btnSearch).performClick();
		// After searching, three seeded participants remain, in the same relative order as before.
		assertEquals(Arrays.asList("이부스", "가참가", "Alice Booth"), names(list));
		// The total count is also 3, so no non-seeded user matched the search.
		assertEquals(3, list.getCountAll());
		row(list, "가참가").performClick();
		// The search screen's clicks are read back with the non-waiting next().
		Intent profile = AtvModuleSurveyTest.next();
		assertEquals(AtvUserProfile.class.getName(), profile.getComponent().getClassName());
		// The profile intent carries the participant's id, 904.
		assertEquals(904, profile.getIntExtra("EXTRAS_ID", 0));
	}

	@Test
	public void boothStaffAreTheLevel40UsersOfTheBooth() throws Exception
	{
		loginAsFinder();
		// AtvBoothInfo 의 부스 담당자 버튼처럼
		JSONObject booth = new JSONObject().put("id", 801).put("name", "테스트 부스").put("summary", "A-101");
		Intent intent = new Intent(ctx, AtvModuleSearchUser.class).putExtra("EXTRAS_EVENT_ID", 143).putExtra("EXTRAS_MODULE_ID", 2973)
				.putExtra("EXTRAS_JSON_STRING", booth.toString()).putExtra("EXTRAS_TYPE", "booth").putExtra("EXTRAS_TITLE", "A-101");
		GListView list = shown(Robolectric.buildActivity(AtvModuleSearchUser.class, intent).setup().get());

		// In booth mode only the booth's level-40 staff are listed.
		assertEquals(Arrays.asList("이부스", "Alice Booth"), names(list));
		assertEquals(2, list.getCountAll());
	}

	@Test
	public void searchAfterAFailedLoadFindsNoOne() throws Exception
	{
		StartFlow.server();
		// 없는 모듈: 목록을 불러오지 못한다 (401)
		Intent intent = new Intent(ctx, AtvModuleSearchUser.class).putExtra("EXTRAS_EVENT_ID", 143).putExtra("EXTRAS_MODULE_ID", 9999);
		Activity search = Robolectric.buildActivity(AtvModuleSearchUser.class, intent).setup().get();
		// The error toast shows that the failed load has finished before the search is typed.
		StartFlow.run(() -> ShadowToast.getLatestToast() != null);
		((EditText) search.findViewById(R.id.edtSearch)).setText("a-101");
		search.findViewById(R.id.btnSearch).performClick();
		// With nothing loaded, searching gives the no-results toast.
		assertEquals("검색 결과가 없습니다.", toast());
	}

	// 참가자 찾기 타일이 보이는 레벨 30 의 시드 사용자로 시작
	private Activity loginAsFinder() throws Exception
	{
		// Level 30 user, whose home shows the participant search tile.
		return StartFlow.login("finder@company.example", "finder1234");
	}

	private static GListView shown(Activity search) throws Exception
	{
		GListView list = (GListView) search.findViewById(R.id.list);
		StartFlow.run(() -> list.getCountAll() > 0);
		return list;
	}

	// 목록에 보이는 순서의 시드 참가자 이름
	private static List<String> names(GListView list)
	{
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCountAll(); i++)
		{
			String name = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtName)).getText().toString().trim();
			// Order is kept, and every name not in SEEDED is skipped.
			if (SEEDED.contains(name))
				names.add(name);
		}
		return names;
	}

	private static View row(GListView list, String name)
	{
		// Endless loop that returns once a row's raw text equals a space followed by the name.
		// Unlike names, it does not trim.
		for (int i = 0; ; i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.txtName)).getText().toString().equals(" " + name))
				return row;
		}
	}
}
