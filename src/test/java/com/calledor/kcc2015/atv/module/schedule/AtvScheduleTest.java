/*
 * Tests that the schedule tile opens on today's day tab, and that tapping a session with
 * sub-schedules opens a screen that lists only its children. The file also supplies helpers that
 * the other schedule and speaker tests share. await hands a condition to StartFlow.run and then
 * asserts it, tabs reads the children of the tab strip's first child as TextViews, and row
 * searches the visible view tree for a list row by schedule id.
 */
package com.calledor.kcc2015.atv.module.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.StartFlow;
import com.calledor.kcc2015.view.GListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AtvScheduleTest
{
	@Test
	public void dayTabsOpenOnTodayAndParentDrillsDownToItsChildren() throws Exception
	{
		// 워크숍(이벤트 700)은 어제부터 내일까지: 일정 타일은 오늘 탭에서 열린다
		final Activity schedule = StartFlow.tile(StartFlow.login("planner@company.example", "planner1234"), "워크숍 일정");
		await(() -> tabs(schedule).size() == 3 && row(schedule, 722) != null);
		// Today must be the selected page, so the pager sits on index 1 of 0..2, and the tab label
		// must start with today's date formatted as MM.dd.
		assertEquals(1, ((android.support.v4.view.ViewPager) schedule.findViewById(R.id.pager)).getCurrentItem());
		assertTrue(tabs(schedule).get(1).isSelected());
		assertTrue(tabs(schedule).get(1).getText().toString().startsWith(new SimpleDateFormat("MM.dd", Locale.KOREA).format(Calendar.getInstance().getTime())));
		assertEquals("연구 발표", ((TextView) row(schedule, 722).findViewById(R.id.txtEvent)).getText().toString());

		// 하위 일정이 있는 세션 → 그 날 하나의 탭에 하위 일정만
		row(schedule, 722).findViewById(R.id.baseRow).performClick();
		final Activity drill = StartFlow.started();
		await(() -> row(drill, 723) != null);
		assertEquals(1, tabs(drill).size());
		assertTrue(tabs(drill).get(0).isSelected());
		// Only the children of 722 appear: 724 is present, while 722 itself and 725 are not.
		assertTrue(row(drill, 724) != null && row(drill, 722) == null && row(drill, 725) == null);
		assertEquals("공학관 202호", ((TextView) row(drill, 724).findViewById(R.id.txtDatePlace)).getText().toString());
	}

	public static void await(BooleanSupplier done) throws Exception
	{
		StartFlow.run(done);
		// Asserting again after the run makes a condition that never became true fail here, rather
		// than at a later and less clear assertion.
		assertTrue(done.getAsBoolean());
	}

	/** 마지막 토스트의 글 (CommonToast 는 제 뷰의 text 에) */
	public static String toast()
	{
		View custom = ShadowToast.getLatestToast().getView();
		return custom != null && custom.findViewById(R.id.text) != null ? ((TextView) custom.findViewById(R.id.text)).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	public static List<TextView> tabs(Activity atv)
	{
		// Assumes slideTab holds a single container whose children are all TextView tabs; the cast
		// fails if a view of another type is added there.
		ViewGroup base = (ViewGroup) ((ViewGroup) atv.findViewById(R.id.slideTab)).getChildAt(0);
		List<TextView> tabs = new ArrayList<TextView>();
		for (int i = 0; i < base.getChildCount(); i++)
			tabs.add((TextView) base.getChildAt(i));
		return tabs;
	}

	/** 화면의 목록들에서 일정 id 의 행 (없으면 null) */
	public static View row(Activity atv, int id)
	{
		return row(atv.getWindow().getDecorView(), id);
	}

	private static View row(View view, int id)
	{
		// Only lists that are shown are searched, so rows in hidden pager pages are skipped; a
		// matching row is rebuilt through getView with no recycled view rather than taken from the
		// screen.
		if (view instanceof GListView && view.isShown())
		{
			GListView list = (GListView) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				if (((JSONObject) list.getAdapter().getItem(i)).optInt("id") == id)
					return list.getAdapter().getView(i, null, list);
		}
		// The search goes depth first; the loop condition also stops at leaves that are not
		// ViewGroups, which then fall through to null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			View found = row(((ViewGroup) view).getChildAt(i), id);
			if (found != null)
				return found;
		}
		return null;
	}
}
