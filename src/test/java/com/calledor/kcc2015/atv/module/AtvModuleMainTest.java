/*
 * Tests the card-style event home screen for event 200, which is opened the way an event card
 * opens it. The test checks the header text, the banner count, the stored admin number and which
 * tiles appear for a level-40 user. It then follows two tiles and the two top buttons. myEvent,
 * defined here, is also used by the grid test to get the event JSON from a logged-in home screen.
 */
package com.calledor.kcc2015.atv.module;

import static com.calledor.kcc2015.StartFlow.login;
import static com.calledor.kcc2015.atv.module.AtvModuleMainNewTest.next;
import static com.calledor.kcc2015.atv.module.AtvModuleMainNewTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.StartFlow;
import com.calledor.kcc2015.atv.event.AtvEventSettingMain;
import com.calledor.kcc2015.atv.message.AtvMessage;
import com.calledor.kcc2015.util.SPUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtvModuleMainTest
{
	/** 홈 화면이 받은 내 이벤트 중 id 인 것 (AtvEventMyEvent 의 카드가 넘기는 이벤트 JSON) */
	static JSONObject myEvent(Activity home, int id) throws Exception
	{
		// The home screen's EXTRAS_JSON_STRING holds the whole array of the user's events. The
		// method walks it in order and returns the first object whose id matches, or null when
		// none does.
		JSONArray events = new JSONArray(home.getIntent().getStringExtra("EXTRAS_JSON_STRING"));
		for (int i = 0; i < events.length(); i++)
			if (events.getJSONObject(i).getInt("id") == id)
				return events.getJSONObject(i);
		return null;
	}

	@Test
	public void eventCardHomeShowsItsEventAndRoutesItsTiles() throws Exception
	{
		Context ctx = RuntimeEnvironment.getApplication();
		JSONObject tour = myEvent(login("staff@company.example", "staff1234"), 200);
		Intent card = new Intent(ctx, AtvModuleMain.class).putExtra("EXTRAS_JSON_STRING", tour.toString()).putExtra("EXTRAS_ID", 200);
		Activity main = Robolectric.buildActivity(AtvModuleMain.class, card).setup().get();
		final TextView unread = (TextView) main.findViewById(R.id.txtTopLeftMessageCount);
		// Same wait as in the other home tests, because the unread count appears only after
		// loading.
		StartFlow.run(() -> unread.isShown());
		assertTrue(unread.isShown());
		assertEquals("1", unread.getText().toString());
		assertEquals("제주 CEO 포럼 투어", ((TextView) main.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals("제주 신라호텔", ((TextView) main.findViewById(R.id.txtPlace)).getText().toString());
		// Exactly one banner is attached to this event.
		assertEquals(1, ((ViewPager) main.findViewById(R.id.pagerBanner)).getAdapter().getCount());
		// Opening the event stores its admin number, 12, in shared preferences, where SPUtil reads
		// it back.
		assertEquals(12, SPUtil.getInstance().getAppAdminNumber(ctx));
		// 레벨 40 에게는 basic 과 question 타일만
		View root = main.getWindow().getDecorView();
		// Tiles are searched in the whole window, because this screen has no pager. The question
		// tile is present and the exchange-rate tile is not.
		assertNotNull(tile(root, "가이드에게 질문"));
		assertNull(tile(root, "환율"));

		tile(root, "일정 관리").performClick();
		// The schedule tile opens the link screen titled with the module's title rather than the
		// tile's label.
		Intent link = next();
		assertEquals(AtvModuleLink.class.getName(), link.getComponent().getClassName());
		assertEquals("나의 일정", link.getStringExtra("EXTRAS_TITLE"));
		tile(root, "전화 문의").performClick();
		Intent dial = next();
		// The phone tile only fills the dialer (ACTION_DIAL) and does not place the call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0641234567", dial.getDataString());

		main.findViewById(R.id.btnTopLeftImg2).performClick();
		// On this screen the second top button opens event settings, whereas the new home opens
		// the event list.
		assertEquals(AtvEventSettingMain.class.getName(), next().getComponent().getClassName());
		main.findViewById(R.id.imgTopLeftMessage).performClick();
		assertEquals(AtvMessage.class.getName(), next().getComponent().getClassName());
	}
}
