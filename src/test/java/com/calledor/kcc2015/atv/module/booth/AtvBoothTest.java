/*
 * Tests the booth list and its category screen. The first test loads the list from the backend
 * into the first pager fragment, then checks grouping, live search, the no-result toast and a
 * category pick. The pick's result is sent back to the booth screen by hand, which filters the
 * list, and clicking a row opens booth info. The second test gives the category screen a list of
 * category pairs and checks how sections and entries are laid out.
 */
package com.calledor.kcc2015.atv.module.booth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.StartFlow;
import com.calledor.kcc2015.adapter.EntryItem;
import com.calledor.kcc2015.adapter.MyFragmentPagerAdapter;
import com.calledor.kcc2015.adapter.SectionItem;
import com.calledor.kcc2015.view.GListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AtvBoothTest
{
	@Test
	public void boothGroupsSearchAndChosenCategory() throws Exception
	{
		StartFlow.server();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, AtvBooth.class).putExtra("EXTRAS_EVENT_ID", 143).putExtra("EXTRAS_MODULE_ID", 2973)
				.putExtra("EXTRAS_MODULE_ID_MAP", 2974).putExtra("EXTRAS_JSON_STRING", "{\"id\":2973,\"type\":\"exhibitor\",\"name\":\"전시 부스\"}");
		Activity booth = Robolectric.buildActivity(AtvBooth.class, intent).setup().get();
		ViewPager pager = (ViewPager) booth.findViewById(R.id.pager);
		// The list lives in the fragment at pager position 0, and its view is used directly.
		FrgBoothList frg = (FrgBoothList) ((MyFragmentPagerAdapter) pager.getAdapter()).getItem(0);
		final GListView list = (GListView) frg.getView().findViewById(R.id.list);
		StartFlow.run(new BooleanSupplier()
		{
			@Override
			public boolean getAsBoolean()
			{
				return list.getCountAll() > 0;
			}
		});

		// 한글, 그 밖의 글자, 숫자로 시작하는 이름 순으로 묶고 묶음 안은 부스 번호 순
		assertEquals(Arrays.asList("한빛소프트웨어", "가온로보틱스", "Nova Data", "3D 프린팅랩"), names(list));
		// The expected names: Hangul names come first, then other letters, then names starting
		// with a digit, and within each group booths sort by booth number.
		EditText search = (EditText) frg.getView().findViewById(R.id.edtSearch);
		search.setText("로봇");
		// Setting the text filters at once, with no button press.
		assertEquals(Arrays.asList("가온로보틱스", "3D 프린팅랩"), names(list));
		search.setText("zzz");
		assertEquals("검색 결과가 없습니다.", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
		search.setText("");
		// Clearing the search brings back all four booths.
		assertEquals(4, list.getCountAll());

		frg.getView().findViewById(R.id.btnSearch).performClick();
		// The search button starts the category screen for a result. Robolectric does not run it,
		// so the test builds it from the recorded intent.
		ShadowActivity.IntentForResult started = shadowOf(booth).getNextStartedActivityForResult();
		Activity category = Robolectric.buildActivity(AtvBoothSectionCategory.class, started.intent).setup().get();
		ListView sections = (ListView) category.findViewById(R.id.list);
		List<String> shown = new ArrayList<String>();
		int pick = -1;
		for (int i = 0; i < sections.getAdapter().getCount(); i++)
		{
			Object item = sections.getAdapter().getItem(i);
			// Each adapter view is itself a TextView, used here to read the row text.
			shown.add(((TextView) sections.getAdapter().getView(i, null, sections)).getText().toString());
			// pick is the position of the entry whose category2 is the one to choose.
			if (item instanceof EntryItem && "인공지능".equals(((EntryItem) item).category2))
				pick = i;
		}
		assertEquals(5, shown.size());
		// Positions 0, 3 and 4 hold the expected labels, with the entries of the first group in
		// between.
		assertEquals(Arrays.asList("소프트웨어", "하드웨어", "로봇"), Arrays.asList(shown.get(0), shown.get(3), shown.get(4)));
		sections.performItemClick(sections.getAdapter().getView(pick, null, sections), pick, pick);
		// Hands the category screen's result back to the booth screen, as the system would.
		shadowOf(booth).receiveResult(started.intent, shadowOf(category).getResultCode(), shadowOf(category).getResultIntent());

		// The search box receives the picked entry's first-level category.
		assertEquals("소프트웨어", search.getText().toString());
		assertEquals(Arrays.asList("한빛소프트웨어"), names(list));
		list.getAdapter().getView(0, null, list).findViewById(R.id.baseRow).performClick();
		Intent info = shadowOf(app).getNextStartedActivity();
		assertEquals(AtvBoothInfo.class.getName(), info.getComponent().getClassName());
		// The row's booth JSON is passed on whole, with id 800.
		assertEquals(800, new JSONObject(info.getStringExtra("EXTRAS_JSON_STRING")).getInt("id"));
	}

	@Test
	public void specialCategoriesMoveToTheEndWithAllTheirEntries() throws Exception
	{
		// FrgBoothList 가 넘기는 대로: 부스마다 category_1, category_2
		ArrayList<HashMap<String, String>> booths = new ArrayList<HashMap<String, String>>();
		// Trace of the input: 음식, 서울시, 관광, 서울시, 음식. The expected output puts 서울시 after 음식,
		// although by Hangul order it would come between 관광 and 음식, so it is moved to the end.
		String[][] pairs = { { "음식", "한식" }, { "서울시", "교통" }, { "관광", "호텔" }, { "서울시", "문화" }, { "음식", "카페" } };
		for (String[] pair : pairs)
		{
			HashMap<String, String> booth = new HashMap<String, String>();
			booth.put("category_1", pair[0]);
			booth.put("category_2", pair[1]);
			booths.add(booth);
		}
		// The list of maps is passed as a Serializable extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AtvBoothSectionCategory.class).putExtra("EXTRAS_JSON_STRING", booths);
		ListView sections = (ListView) Robolectric.buildActivity(AtvBoothSectionCategory.class, intent).setup().get().findViewById(R.id.list);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < sections.getAdapter().getCount(); i++)
		{
			Object item = sections.getAdapter().getItem(i);
			shown.add(item instanceof SectionItem ? "[" + ((SectionItem) item).title + "]" : ((EntryItem) item).category1);
		}
		// Each section header is followed by one entry per booth, so duplicate pairs are kept: 음식
		// and 서울시 each have two entries.
		assertEquals(Arrays.asList("[관광]", "관광", "[음식]", "음식", "음식", "[서울시]", "서울시", "서울시"), shown);
	}

	private static List<String> names(GListView list)
	{
		List<String> names = new ArrayList<String>();
		// Unlike the search-user helper, this neither trims nor filters, and every row must show a
		// name.
		for (int i = 0; i < list.getCountAll(); i++)
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtName)).getText().toString());
		return names;
	}
}
