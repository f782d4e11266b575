/*
 * Tests the contact screen that the "문의" tile opens, checking its body text in Korean and in
 * English and its directions link. open waits until the screen has built its link rows, so the
 * later text checks see the loaded content. The language is changed in SPUtil and the screen is
 * opened again from the same home for the English check.
 */
package com.calledor.kcc2015.atv.module;

import static com.calledor.kcc2015.atv.module.AtvModuleEventInfoTest.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.StartFlow;
import com.calledor.kcc2015.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtvModuleOfficeTest
{
	@Test
	public void showsTheContactTextInTheLanguageAndItsLinks() throws Exception
	{
		Activity home = StartFlow.launch();
		Activity office = open(home);
		assertEquals("KCC 2015 사무국\n평일 09:00-18:00", text(office, R.id.txtContent));
		AtvModuleSurveyTest.click(office.getWindow().getDecorView(), "오시는 길");
		// The directions row starts a view intent for the venue's site, and
		// AtvModuleSurveyTest.next returns it without waiting.
		assertEquals("http://www.iccjeju.co.kr/", AtvModuleSurveyTest.next().getDataString());

		// Language type 2 gives the English texts, including the top title "Contact".
		SPUtil.getInstance().setLanguageType(RuntimeEnvironment.getApplication(), 2);
		office = open(home);
		assertEquals("KCC 2015 Secretariat\nWeekdays 09:00-18:00", text(office, R.id.txtContent));
		assertEquals("Contact", text(office, R.id.txtTopTitle));
	}

	// 문의 타일로 연 화면, 링크 두 줄이 보일 때까지
	private static Activity open(Activity home) throws Exception
	{
		Activity office = StartFlow.tile(home, "문의");
		ViewGroup scroll = (ViewGroup) office.findViewById(R.id.baseScroll);
		// Waits until the scroll view has a second child with exactly three children, which is the
		// point at which the loaded content is laid out.
		StartFlow.run(() -> scroll.getChildCount() > 1 && ((ViewGroup) scroll.getChildAt(1)).getChildCount() == 3);
		return office;
	}
}
