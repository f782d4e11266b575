/*
 * Tests the swipeable home screen and supplies two helpers that the other module tests import.
 * next() waits for the next started intent by advancing the main looper. The two tile() overloads
 * find a module tile by its label, either on the current pager page or inside any view tree. One
 * test covers the page dots and arrows, the NEW badges, the unread count and the top buttons. The
 * other starts the home with push extras and checks which screen it forwards to.
 */
package com.calledor.kcc2015.atv.module;

import static com.calledor.kcc2015.StartFlow.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.StartFlow;
import com.calledor.kcc2015.adapter.MyFragmentStatePagerAdapter;
import com.calledor.kcc2015.atv.event.AtvEventList;
import com.calledor.kcc2015.atv.message.AtvMessage;
import com.calledor.kcc2015.atv.message.AtvMessageTalk;
import com.calledor.kcc2015.atv.module.talk.AtvTalkDetail;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class AtvModuleMainNewTest
{
	/** 화면이 다음에 여는 Intent (응답을 기다리며 최대 30초) */
	static Intent next() throws Exception
	{
		// Polls at most 300 times. Each round advances the main looper by 100 ms and then sleeps
		// 20 ms, so background replies can land; 300 × 100 ms gives the 30 seconds of looper time.
		// peekNextStartedActivity leaves the intent in the queue, and the final
		// getNextStartedActivity removes it, so each intent is returned once. If nothing was
		// started, the result is null.
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 300 && app.peekNextStartedActivity() == null; i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		return app.getNextStartedActivity();
	}

	/** 홈 화면의 보이는 페이지에서 이름이 name 인 타일 */
	static View tile(Activity home, String name)
	{
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		// Looks only in the fragment of the page being shown. A tile on another page is not found
		// until setCurrentItem moves the pager there.
		return tile(((MyFragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView(), name);
	}

	/** view 안에서 이름이 name 인 모듈 타일 (없으면 null) */
	static View tile(View view, String name)
	{
		// A match is the txtModule label itself, so the method returns its parent, which is the
		// clickable tile holding both the label and the ivNew badge.
		if (view != null && view.getId() == R.id.txtModule && name.equals(((TextView) view).getText().toString()))
			return (View) view.getParent();
		View found = null;
		// Depth-first search that stops at the first match. Leaf views end the loop at once
		// because they are not ViewGroups, and a tree without a match returns null.
		for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			found = tile(((ViewGroup) view).getChildAt(i), name);
		return found;
	}

	@Test
	public void homeShowsPagesNewBadgesAndUnreadCount() throws Exception
	{
		final Activity home = login("staff@company.example", "staff1234");
		final TextView unread = (TextView) home.findViewById(R.id.txtTopLeftMessageCount);
		StartFlow.run(() -> unread.isShown());
		assertTrue(unread.isShown());
		assertEquals("1", unread.getText().toString());

		// 두 이벤트: 점 두 개, 첫 페이지에는 오른쪽 화살표만
		View left = home.findViewById(R.id.ivLeft), right = home.findViewById(R.id.ivRight);
		// Two page dots mean the user has two events. On the first page only the right arrow is
		// visible.
		assertEquals(2, ((ViewGroup) home.findViewById(R.id.page_mark)).getChildCount());
		assertTrue(right.isShown() && !left.isShown());
		// 배너 201 이 달린 "이벤트" 모듈에만 새 글이 있다; 열면 NEW 가 지워진다
		assertEquals(View.VISIBLE, tile(home, "이벤트").findViewById(R.id.ivNew).getVisibility());
		assertEquals(View.GONE, tile(home, "환율").findViewById(R.id.ivNew).getVisibility());
		// Opening the tile with the banner should both launch its link and mark its news as read.
		tile(home, "이벤트").performClick();
		assertEquals("http://tour-booking.example/event", next().getDataString());

		((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
		// On the last page the arrows swap: only the left one shows.
		assertTrue(left.isShown() && !right.isShown());
		// 레벨 40: 참가자 찾기는 없고 초청 연사는 있다
		assertTrue(StartFlow.tiles(home).contains("초청 연사") && !StartFlow.tiles(home).contains("참가자 찾기"));

		home.findViewById(R.id.imgTopLeftMessage).performClick();
		assertEquals(AtvMessage.class.getName(), next().getComponent().getClassName());
		home.findViewById(R.id.btnTopLeftImg2).performClick();
		assertEquals(AtvEventList.class.getName(), next().getComponent().getClassName());

		// A fresh activity built from the same intent must find the news already marked as read,
		// so the cleared NEW state outlives the first instance.
		final Activity again = Robolectric.buildActivity(AtvModuleMainNew.class, home.getIntent()).setup().get();
		StartFlow.run(() -> StartFlow.tiles(again).contains("이벤트"));
		assertEquals(View.GONE, tile(again, "이벤트").findViewById(R.id.ivNew).getVisibility());
	}

	@Test
	public void pushOpensItsScreenFromTheHome() throws Exception
	{
		Intent push = new Intent(RuntimeEnvironment.getApplication(), AtvModuleMainNew.class).setAction("ACTION_NOTIFY")
			.putExtra("EXTRAS_JSON_STRING", "[{\"id\":143}]").putExtra("EXTRAS_ID", 143).putExtra("push_type_id", "3").putExtra("from_user_id", "12");
		// create() alone is enough, because the forwarding is already recorded by the time create
		// returns. The intent is read immediately, without next().
		Robolectric.buildActivity(AtvModuleMainNew.class, push).create();
		Intent talk = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AtvMessageTalk.class.getName(), talk.getComponent().getClassName());
		assertEquals("ACTION_NOTIFY", talk.getAction());
		// Push type 3 forwards the sender id to the message talk screen and keeps the
		// ACTION_NOTIFY action.
		assertEquals("12", talk.getStringExtra("from_user_id"));

		for (String type : new String[] { "1", "2" })
		{
			// putExtra changes the same push intent each time, so both rounds also carry
			// document_id 7 and the earlier from_user_id.
			Robolectric.buildActivity(AtvModuleMainNew.class, push.putExtra("push_type_id", type).putExtra("document_id", "7")).create();
			Intent doc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(AtvTalkDetail.class.getName(), doc.getComponent().getClassName());
			assertEquals("7", doc.getStringExtra("document_id"));
		}
	}
}
