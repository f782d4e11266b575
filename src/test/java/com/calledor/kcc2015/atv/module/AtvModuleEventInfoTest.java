/*
 * Tests the event info screen opened from a home tile. Title, date range, place, description and
 * image are filled from the backend. Each link row opens the browser, the place opens the map with
 * its module id, the phone number opens the dialer, and the top button opens settings. A second
 * test removes begin_at from the served event and checks that the date line then shows only the
 * separator and the end date.
 */
package com.calledor.kcc2015.atv.module;

import static com.calledor.kcc2015.atv.module.AtvModuleSurveyTest.click;
import static com.calledor.kcc2015.atv.module.AtvModuleSurveyTest.next;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.StartFlow;
import com.calledor.kcc2015.atv.event.AtvEventSettingMain;
import com.calledor.kcc2015.atv.module.map.AtvMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AtvModuleEventInfoTest
{
	@Test
	public void showsTheEventWithItsLinksMapDialerAndSettings() throws Exception
	{
		Activity info = StartFlow.tile(StartFlow.launch(), "행사 개요");
		View root = info.getWindow().getDecorView();
		ViewGroup links = (ViewGroup) info.findViewById(R.id.baseLink);
		ImageView extra = (ImageView) info.findViewById(R.id.ivEventContent);
		// The links and the optional image load asynchronously. The wait ends once links exist and
		// the image is either drawn or not visible.
		StartFlow.run(() -> links.getChildCount() > 0 && (extra.getDrawable() != null || extra.getVisibility() != View.VISIBLE));

		assertEquals("한국컴퓨터종합학술대회 2015 (KCC 2015)", text(info, R.id.txtTitle));
		assertEquals("2015-06-24 09:00:00 ~ 06-26 18:00:00", text(info, R.id.txtDate));
		assertEquals("제주 국제컨벤션센터", text(info, R.id.txtPlace));
		assertEquals("한국정보과학회가 주최하는 컴퓨터 분야 종합 학술대회입니다.", text(info, R.id.txtEventContent));
		assertEquals(View.VISIBLE, extra.getVisibility());
		click(root, "KCC 2015 홈페이지");
		assertEquals("http://www.kiise.or.kr/conference/kcc/2015/", next().getDataString());
		click(root, "www.kiise.or.kr");
		assertEquals("http://www.kiise.or.kr", next().getDataString());
		click(root, "제주 국제컨벤션센터");
		Intent map = next();
		assertEquals(AtvMap.class.getName(), map.getComponent().getClassName());
		assertEquals(2974, map.getIntExtra("EXTRAS_MODULE_ID_MAP", 0));
		click(root, "02-1234-5678");
		// The shown number 02-1234-5678 is dialed with its dashes removed.
		assertEquals("tel:0212345678", next().getDataString());
		info.findViewById(R.id.btnTopRightImg).performClick();
		assertEquals(AtvEventSettingMain.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void eventWithoutABeginDateShowsItsEndDate() throws Exception
	{
		Activity home = StartFlow.login("admin@company.example", "admin1234");
		// 서버가 이벤트 144 (튜토리얼) 를 시작 일시 없이 보낸다
		JSONObject tutorial = AtvModuleSurveyTest.db().getJSONArray("events").getJSONObject(1);
		// This edits the seed data that the server sends, so the finally block puts begin_at back
		// for later tests.
		Object begin = tutorial.remove("begin_at");
		try
		{
			Activity info = StartFlow.tile(home, "튜토리얼 개요");
			StartFlow.run(() -> !text(info, R.id.txtTitle).isEmpty());
			assertEquals("KCC 2015 튜토리얼", text(info, R.id.txtTitle));
			// With no start date, the line keeps the separator and shows the full end date.
			assertEquals(" ~ 2015-06-23 18:00:00", text(info, R.id.txtDate));
		}
		finally
		{
			tutorial.put("begin_at", begin);
		}
	}

	static String text(Activity atv, int id)
	{
		return ((TextView) atv.findViewById(id)).getText().toString();
	}
}
