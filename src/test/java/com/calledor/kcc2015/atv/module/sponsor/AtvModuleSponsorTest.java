/*
 * Tests the sponsor module screen built with module 2981 and a banner delay of 3. It checks the
 * two sponsor rows, a two-page banner whose page opens a browser, and a sponsor row that opens
 * AtvModuleSponsorInfo with its details and homepage link. Intents started by the screens are read
 * in order from the application shadow, and each is checked before the next click.
 */
package com.calledor.kcc2015.atv.module.sponsor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.StartFlow;
import com.calledor.kcc2015.view.GListView;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtvModuleSponsorTest
{
	@Test
	public void sponsorRowsBannerAndInfoLinksOpenTheBrowser() throws Exception
	{
		StartFlow.server();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, AtvModuleSponsor.class).putExtra("EXTRAS_EVENT_ID", 143).putExtra("EXTRAS_MODULE_ID", 2981)
				.putExtra("EXTRAS_JSON_STRING", "{\"id\":2981,\"type\":\"sponsor\",\"name\":\"후원사\",\"properties\":{\"delay\":3}}");
		Activity atv = Robolectric.buildActivity(AtvModuleSponsor.class, intent).setup().get();
		final GListView list = (GListView) atv.findViewById(R.id.list);
		final ViewPager banner = (ViewPager) atv.findViewById(R.id.pagerBanner);
		// Waits until the banner has pages in its adapter and at least one created page view,
		// because the page click below needs a child view to exist.
		StartFlow.run(new BooleanSupplier()
		{
			@Override
			public boolean getAsBoolean()
			{
				return banner.getAdapter().getCount() > 0 && banner.getChildCount() > 0;
			}
		});

		assertEquals(2, list.getCountAll());
		// The row is built through getView with no recycled view, so it can be read whether or not
		// the list has laid it out.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Nova Systems", ((TextView) row.findViewById(R.id.txtTitle1)).getText().toString());
		assertEquals("골드 후원", ((TextView) row.findViewById(R.id.txtTitle2)).getText().toString());
		assertEquals(2, banner.getAdapter().getCount());
		banner.getChildAt(0).performClick();
		Intent browser = shadowOf(app).getNextStartedActivity();
		// A banner page starts ACTION_VIEW with the page's address as data, which Android hands to
		// a browser.
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.kiise.or.kr/conference/kcc/2015/", browser.getDataString());

		list.getAdapter().getView(0, null, list).findViewById(R.id.baseTitle).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		// The info screen is built from the captured intent itself, so it gets exactly the extras
		// the list passed, including module 2981.
		assertEquals(2981, next.getIntExtra("EXTRAS_MODULE_ID", 0));
		Activity info = Robolectric.buildActivity(AtvModuleSponsorInfo.class, next).setup().get();
		assertEquals("한빛전자", ((TextView) info.findViewById(R.id.txtName)).getText().toString());
		assertEquals("다이아몬드 후원", ((TextView) info.findViewById(R.id.txtPartner)).getText().toString());
		assertEquals("KCC 2015를 후원하는 전자 회사입니다.", ((TextView) info.findViewById(R.id.txtDesc)).getText().toString());
		assertEquals("한빛전자 홈페이지", ((TextView) info.findViewById(R.id.txtHomePageTitle)).getText().toString());
		info.findViewById(R.id.baseRow).performClick();
		assertEquals("http://www.hanbit-elec.example", shadowOf(app).getNextStartedActivity().getDataString());
	}
}
