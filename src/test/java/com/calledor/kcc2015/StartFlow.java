/*
 * Drives the app under Robolectric. server() starts one BackendServer and points the api.server
 * property at it. launch() opens AtvIntro, and run() pumps the main looper, answering alert
 * dialogs and building each newly started activity into the shared current field until a condition
 * holds. tiles, find and collect walk the home screen's view tree for module tile labels, while
 * get and inbox call the backend over HTTP. Call server() or launch() before get or inbox, since
 * both read api.server.
 */
package com.calledor.kcc2015;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calledor.kcc2015.adapter.MyFragmentStatePagerAdapter;
import com.calledor.kcc2015.atv.AtvIntro;
import com.calledor.kcc2015.util.SPUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

/**
 * 앱 시작을 Robolectric 에서 돌린다: 백엔드 대체 서버를 띄우고 AtvIntro 를 열어,
 * 화면이 여는 다음 화면을 따라가며 알림창은 마지막 버튼(확인)으로 닫는다.
 */
public class StartFlow
{
	/**
	 * One server per JVM, shared by every test that calls server(); this class never stops it.
	 */
	private static BackendServer server;
	/**
	 * Holds the activity last built by launch or run, so conditions that read it follow screen
	 * changes.
	 */
	private static Activity current;

	public static BackendServer server() throws Exception
	{
		if (server == null)
		{
			// Port 0 lets the server take any free port; getPort then reports the one chosen.
			server = BackendServer.start(0);
			System.setProperty("api.server", "http://127.0.0.1:" + server.getPort());
		}
		return server;
	}

	/** AtvIntro 부터 홈 화면의 타일이 보일 때까지 */
	public static Activity launch() throws Exception
	{
		server();
		// setup() drives the activity through create, start and resume before the loop begins.
		current = Robolectric.buildActivity(AtvIntro.class).setup().get();
		run(new BooleanSupplier()
		{
			@Override
			public boolean getAsBoolean()
			{
				// This reads current rather than the intro, so it becomes true once whichever
				// screen run switched to shows tiles.
				return !tiles(current).isEmpty();
			}
		});
		return current;
	}

	/** 저장된 아이디와 비밀번호로 자동 로그인하여 홈 화면까지 */
	public static Activity login(String email, String password) throws Exception
	{
		Context ctx = RuntimeEnvironment.getApplication();
		// The ID, password and login flag are stored before launch, so the intro starts with this
		// user already saved.
		SPUtil.getInstance().setUserID(ctx, email);
		SPUtil.getInstance().setUserPW(ctx, password);
		SPUtil.getInstance().setIsLogin(ctx, true);
		return launch();
	}

	/** 홈 화면의 모듈 타일을 눌러 열린 화면 */
	public static Activity tile(Activity home, String name) throws Exception
	{
		View tile = find(home.getWindow().getDecorView(), name);
		// Climbs from the label to its first ancestor that has a click listener, since the tile's
		// clickable container may sit above the text.
		while (!tile.hasOnClickListeners())
			tile = (View) tile.getParent();
		tile.performClick();
		return started();
	}

	/** 방금 시작된 화면을 띄운다 */
	public static Activity started() throws Exception
	{
		// getNextStartedActivity pops the intent, so each started intent is built at most once.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
	}

	/** done 이 참이 될 때까지 (최대 60초) 메인 스레드를 돌리며 알림창에 답하고 새로 열린 화면을 띄운다 */
	public static void run(BooleanSupplier done) throws Exception
	{
		// There is a 60-second cap; on timeout run returns quietly, so callers must assert their
		// condition themselves.
		long end = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end)
		{
			// Advances the shadow clock by 100 ms and runs every main-looper task due by then.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			// Progress dialogs are skipped because they offer no buttons to answer.
			if (alert != null && alert.isShowing() && !(alert instanceof ProgressDialog))
			{
				// The negative button is pressed when visible; with only one button showing, the
				// positive one is pressed.
				Button last = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
				(last.getVisibility() == View.VISIBLE ? last : alert.getButton(AlertDialog.BUTTON_POSITIVE)).performClick();
			}
			// At most one new activity is built per pass, and it becomes current.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null)
			{
				Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				current = Robolectric.buildActivity(cls, next).setup().get();
			}
			// A real 20 ms pause lets background threads, such as network calls, make progress
			// between looper passes.
			Thread.sleep(20);
		}
	}

	/** 백엔드에 GET (앱에 저장된 세션 쿠키와 함께): 본문, 200 이 아니면 그 상태 코드 */
	public static String get(String path) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("api.server") + path).openConnection();
		// The cookie comes from the app's "spu.user"/"COOKIE" preference, or is empty when none is
		// saved.
		c.setRequestProperty("Cookie", SPUtil.getInstance().readString(RuntimeEnvironment.getApplication(), "spu.user", "COOKIE", ""));
		// A non-200 reply returns its status code as text, for example "404", in place of a body.
		if (c.getResponseCode() != 200)
			return String.valueOf(c.getResponseCode());
		// The "\A" delimiter makes the whole stream one token, so next() reads the full body.
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	/** 그 사용자로 따로 로그인해 백엔드에서 읽은 GET message (앱의 세션은 그대로) */
	public static String inbox(String email, String password) throws Exception
	{
		String server = System.getProperty("api.server");
		// Logs in with a GET that carries _method=POST and the credentials as unencoded query
		// parameters.
		HttpURLConnection login = (HttpURLConnection) new URL(server + "/api/v1/auth/login?_method=POST&email=" + email + "&password=" + password).openConnection();
		HttpURLConnection list = (HttpURLConnection) new URL(server + "/api/v1/message").openConnection();
		// Only the name=value part of Set-Cookie is sent, and the app's stored cookie is never
		// touched.
		list.setRequestProperty("Cookie", login.getHeaderField("Set-Cookie").split(";")[0]);
		return new Scanner(list.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	/** 홈 화면의 현재 이벤트 페이지에 보이는 모듈 타일 이름 */
	public static List<String> tiles(Activity activity)
	{
		List<String> names = new ArrayList<String>();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		if (pager != null && pager.getAdapter() != null)
		{
			// Asks the adapter for the fragment at the pager's current index; collect returns at
			// once if its view is null.
			View page = ((MyFragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
			collect(page, names);
		}
		return names;
	}

	private static View find(View view, String name)
	{
		// Depth-first search: the first txtModule TextView whose text equals name exactly is
		// returned.
		if (view.getId() == R.id.txtModule && name.equals(((TextView) view).getText().toString()))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			View found = find(((ViewGroup) view).getChildAt(i), name);
			if (found != null)
				return found;
		}
		return null;
	}

	private static void collect(View view, List<String> names)
	{
		// A view that is not VISIBLE is skipped together with its whole subtree, so hidden tiles
		// never appear in the list.
		if (view == null || view.getVisibility() != View.VISIBLE)
			return;
		if (view.getId() == R.id.txtModule)
			names.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), names);
	}
}
