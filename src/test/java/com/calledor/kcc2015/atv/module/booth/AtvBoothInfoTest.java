/*
 * Tests the booth detail screen started for booth 800 in module 2973. After waiting for the
 * details to load, it checks the booth fields. It then clicks each of the three link rows, and
 * finally the chat and staff buttons, checking every started intent.
 */
package com.calledor.kcc2015.atv.module.booth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.StartFlow;
import com.calledor.kcc2015.atv.AtvShowPhoto;
import com.calledor.kcc2015.atv.AtvWebView;
import com.calledor.kcc2015.atv.module.AtvModuleSearchUser;
import com.calledor.kcc2015.atv.module.talk.AtvTalkList;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtvBoothInfoTest
{
	@Test
	public void boothDetailLinksChatAndStaff() throws Exception
	{
		StartFlow.server();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, AtvBoothInfo.class).putExtra("EXTRAS_EVENT_ID", 143).putExtra("EXTRAS_MODULE_ID", 2973)
				.putExtra("EXTRAS_JSON_STRING", "{\"id\":800,\"name\":\"한빛소프트웨어\",\"summary\":\"A-101\"}");
		Activity atv = Robolectric.buildActivity(AtvBoothInfo.class, intent).setup().get();
		final TextView location = (TextView) atv.findViewById(R.id.txtLocation);
		// The location is empty until the booth details arrive, so its text length is the loaded
		// signal.
		StartFlow.run(new BooleanSupplier()
		{
			@Override
			public boolean getAsBoolean()
			{
				return location.length() > 0;
			}
		});

		assertEquals("A-101", ((TextView) atv.findViewById(R.id.txtBoothNumber)).getText().toString());
		assertEquals("전시장 A홀", location.getText().toString());
		assertEquals("대화형 인공지능 플랫폼을 전시합니다.", ((TextView) atv.findViewById(R.id.txtDesc)).getText().toString());
		ViewGroup scroll = (ViewGroup) atv.findViewById(R.id.baseScroll);
		// The link block is the last child of the scroll view.
		ViewGroup links = (ViewGroup) scroll.getChildAt(scroll.getChildCount() - 1);
		// Child 0 is a header, so clicks start at index 1.
		assertEquals(4, links.getChildCount()); // 머리줄과 링크 셋
		links.getChildAt(1).performClick();
		// The first link opens the in-app web view with link_url.
		Intent doc = shadowOf(app).getNextStartedActivity();
		assertEquals(AtvWebView.class.getName(), doc.getComponent().getClassName());
		assertEquals("http://www.hanbit-soft.example/intro.pdf", doc.getStringExtra("link_url"));
		links.getChildAt(2).performClick();
		// The second link opens the photo viewer with a list of one image address.
		Intent photo = shadowOf(app).getNextStartedActivity();
		assertEquals(AtvShowPhoto.class.getName(), photo.getComponent().getClassName());
		assertEquals(Arrays.asList("http://www.hanbit-soft.example/booth.jpg"), photo.getStringArrayListExtra("EXTRAS_DATA"));
		links.getChildAt(3).performClick();
		// The third link starts a view intent with the website.
		assertEquals("http://www.hanbit-soft.example", shadowOf(app).getNextStartedActivity().getDataString());

		atv.findViewById(R.id.baseBooothTalk).performClick();
		Intent chat = shadowOf(app).getNextStartedActivity();
		assertEquals(AtvTalkList.class.getName(), chat.getComponent().getClassName());
		// The booth chat is a talk list keyed by the booth id and the component type exhibitor, in
		// the same module.
		assertEquals(800, chat.getIntExtra("EXTRAS_COMPONENT_ID", 0));
		assertEquals("exhibitor", chat.getStringExtra("EXTRAS_COMPONENT_TYPE"));
		assertEquals(2973, chat.getIntExtra("EXTRAS_MODULE_ID", 0));
		atv.findViewById(R.id.baseBooothUser).performClick();
		Intent staff = shadowOf(app).getNextStartedActivity();
		assertEquals(AtvModuleSearchUser.class.getName(), staff.getComponent().getClassName());
		// The staff button opens participant search in booth mode, titled with the booth number.
		assertEquals("booth", staff.getStringExtra("EXTRAS_TYPE"));
		assertEquals("A-101", staff.getStringExtra("EXTRAS_TITLE"));
	}
}
