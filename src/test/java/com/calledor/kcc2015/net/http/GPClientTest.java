/*
 * Robolectric tests that send GPClient requests through GExecutor and check which handlers fire.
 * Every request is built by client(), which adds a failure handler, a raw handler and a result
 * handler, and all three append to the shared mEvents list. run() clears that list, executes the
 * request and pumps the main looper until something has been recorded. In these tests a successful
 * call leaves [bean, entity] and a failed one leaves only [status]. Each test first signs up a
 * fresh address, because login and the session checks need the account to exist.
 */
package com.calledor.kcc2015.net.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.apache.commons.httpclient.Cookie;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;
import android.app.Activity;
import android.os.Looper;

import com.calledor.kcc2015.StartFlow;
import com.calledor.kcc2015.util.SPUtil;

@RunWith(RobolectricTestRunner.class)
public class GPClientTest
{
	/**
	 * Written by the handlers and cleared by run(); entries appear in the order the handlers fire.
	 */
	private final List<Object> mEvents = new ArrayList<Object>();
	private Activity mActivity;

	@Before
	public void setUp() throws Exception
	{
		StartFlow.server();
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	// 앱처럼 만든 요청. 실패 핸들러는 상태를, 성공 핸들러는 bean 과 entity 를 mEvents 에 순서대로 남긴다
	private GPClient client(String uri, String method, int decoder)
	{
		GPClient c = new GPClient(mActivity);
		c.setUri(uri);
		c.addParameter("_method", method);
		// The decoder number decides the expected entity shape: these tests use 1 for object
		// replies such as the user, and 2 for the event list, which is an array.
		c.setDecoder(new GJSONDecoder(decoder));
		c.addHandler(new GFailedHandler()
		{
			public void failedExecute(GBean bean)
			{
				// Failures record only the HTTP status as an Integer, so a failed run compares
				// equal to a list such as [401].
				mEvents.add(bean.getHttpStatus());
			}
		});
		c.addHandler(new IHttpHandler()
		{
			public GBean handle(GBean bean)
			{
				mEvents.add(bean);
				return null;
			}
		});
		c.addHandler(new GResultHandler()
		{
			public GBean result(GBean bean, Object entity, int status, String reason, JSONObject json)
			{
				mEvents.add(entity);
				return null;
			}
		});
		return c;
	}

	// 백그라운드 요청이 끝나 핸들러가 돌 때까지 메인 루퍼를 돌린다
	private List<Object> run(GPClient c) throws Exception
	{
		mEvents.clear();
		GExecutor.getInstance().execute(c);
		// Gives up after 1000 rounds of 10 ms, about ten seconds, and stops as soon as any handler
		// has recorded something.
		for (int i = 0; i < 1000 && mEvents.isEmpty(); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Returns a copy, so the clear() at the start of the next run() cannot change a list a
		// test is still checking.
		return new ArrayList<Object>(mEvents);
	}

	private GPClient signUp(String email, String password)
	{
		GPClient c = client("http://quickguide.example/api/v1/user", "POST", 1);
		c.addParameter("app_id", 830);
		c.addParameter("email", email);
		c.addParameter("password", password);
		c.addParameter("name", "손님");
		c.addParameter("admin_level", "50");
		return c;
	}

	private GPClient login(String email, String password)
	{
		// fb_id is sent empty, so the account is matched by e-mail and password.
		GPClient c = client("http://api.service.example/api/v1/auth/login", "POST", 1);
		c.addParameter("email", email);
		c.addParameter("password", password);
		c.addParameter("fb_id", "");
		c.addParameter("device_key", "no_device_key");
		c.addParameter("device_type", "1");
		c.addParameter("app_id", 0);
		return c;
	}

	@Test
	public void loginHandsUserAndCookiesAndLaterCallsAreInSession() throws Exception
	{
		// nanoTime makes the address new on each run, so sign-up is never refused as a duplicate.
		String email = "u" + System.nanoTime() + "@test.example";
		run(signUp(email, "pw1"));
		List<Object> events = run(login(email, "pw1"));
		// On success the raw handler's bean comes first and the decoded user second.
		assertEquals(2, events.size());
		JSONObject user = (JSONObject) events.get(1);
		assertEquals(email, user.getString("email"));
		assertEquals("손님", user.getString("name"));
		// The cookies reach the test through the bean under the key "cookies".
		Cookie[] cookies = (Cookie[]) ((GBean) events.get(0)).get("cookies");
		assertTrue(cookies.length > 0);

		String eventsUri = "https://api.events.example/api/v1/event";
		// Before any cookie is stored, the event call reaches only the failure handler.
		assertEquals(Arrays.<Object>asList(401), run(client(eventsUri, "GET", 2)));
		// Once the login cookies are stored in SPUtil, the same call succeeds and index 1 holds
		// the decoded array.
		SPUtil.getInstance().setCookie(mActivity, cookies);
		assertTrue(((JSONArray) run(client(eventsUri, "GET", 2)).get(1)).length() > 0);
		// 2xx 이지만 디코딩 오류 -> 실패 핸들러만
		assertEquals(Arrays.<Object>asList(200), run(client(eventsUri, "GET", 1)));
	}

	@Test
	public void wrongPasswordReachesOnlyFailedHandler() throws Exception
	{
		String email = "w" + System.nanoTime() + "@test.example";
		run(signUp(email, "right"));
		// A wrong password yields only [401], so neither the raw handler nor the result handler
		// ran.
		assertEquals(Arrays.<Object>asList(401), run(login(email, "wrong")));
	}

	@Test
	public void multipartSignUpKeepsPhoto() throws Exception
	{
		// Seed 7 makes the 5000 bytes the same on every run.
		byte[] photo = new byte[5000];
		new Random(7).nextBytes(photo);
		File file = File.createTempFile("photo", ".jpg");
		Files.write(file.toPath(), photo);
		GPClient c = signUp("p" + System.nanoTime() + "@test.example", "pw");
		c.addParameter("photo_1", file);
		c.addProgress();
		JSONObject user = (JSONObject) run(c).get(1);
		assertEquals("손님", user.getString("name"));
		// photo_1 in the returned user is a path, which is joined to the api.server property to
		// download the stored file and compare it byte for byte.
		URL url = new URL(System.getProperty("api.server") + user.getString("photo_1"));
		assertArrayEquals(photo, url.openStream().readAllBytes());
		// The latest dialog must be closed once the handlers have run.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
