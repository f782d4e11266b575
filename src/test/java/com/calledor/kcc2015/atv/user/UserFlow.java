package com.calledor.kcc2015.atv.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.calledor.cropcamera.CropImage;
import com.calledor.kcc2015.R;
import com.calledor.kcc2015.StartFlow;
import com.calledor.kcc2015.util.SPUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 사용자 화면 테스트의 도우미: 화면이 여는 다음 화면을 기다리고, 앨범과 자르기에 답하고, 토스트를 읽고, 백엔드에 묻는다. */
class UserFlow
{
	/**
	 * StartFlow.server() runs before every screen built here. setup() leaves the activity created,
	 * started and resumed.
	 */
	static <T extends Activity> T open(Class<T> cls, Intent intent) throws Exception
	{
		StartFlow.server();
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** done 이 참이 될 때까지 (최대 60초) 메인 스레드를 돌린다 */
	static void waitFor(BooleanSupplier done) throws Exception
	{
		// Each pass advances the main looper clock by 100 ms and sleeps 20 ms of real time so
		// background threads can post. On timeout it returns without failing, so callers must
		// assert afterwards.
		for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** 화면이 다음 화면을 열 때까지 기다려 그 Intent 를 돌려준다 (화면은 열지 않는다) */
	static Intent next() throws Exception
	{
		// Peek first so nothing is consumed while waiting. getNextStartedActivity then removes the
		// intent, so each started intent is returned once.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** 마지막 토스트의 글 (CommonToast 는 글을 제 뷰에 넣는다) */
	static String toast() throws Exception
	{
		waitFor(() -> ShadowToast.getLatestToast() != null);
		// Reads R.id.text inside the toast's custom view. A toast without that view throws
		// NullPointerException here.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}

	/** 떠 있는 선택창에서 index 번째 항목을 고른다 */
	static void pick(int index)
	{
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
	}

	/** 사진 영역 → 앨범 → 고른 JPEG → 자르기 대체 화면 → 결과를 화면에 돌려준다 (카메라는 Robolectric 에 MediaStore 가 없어 열 수 없다) */
	static void gallery(Activity atv) throws Exception
	{
		atv.findViewById(R.id.imgProfile).performClick();
		// Index 1 of the chooser is taken as the album entry.
		pick(1);
		Intent take = next();
		File jpeg = new File(atv.getCacheDir(), "gallery.jpg");
		// A real 300x200 JPEG is written so the picked URI points at a decodable image.
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		shadowOf(atv).receiveResult(take, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
		Intent crop = next();
		Activity cropped = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		// CropImage is actually run, and its result code and intent are passed back unchanged.
		shadowOf(atv).receiveResult(crop, shadowOf(cropped).getResultCode(), shadowOf(cropped).getResultIntent());
	}

	/** AtvUserLogin 으로 로그인하고 그 화면이 연 홈의 Intent 를 돌려준다 */
	static Intent login(String id, String password) throws Exception
	{
		Activity login = open(AtvUserLogin.class, null);
		type(login, R.id.edtEmail0, id);
		type(login, R.id.edtPW0, password);
		login.findViewById(R.id.btnFinish).performClick();
		return next();
	}

	static void type(Activity atv, int id, String text)
	{
		((TextView) atv.findViewById(id)).setText(text);
	}

	static String text(Activity atv, int id)
	{
		return ((TextView) atv.findViewById(id)).getText().toString();
	}

	/** 백엔드에 직접: form 이 있으면 POST, 앱에 저장된 세션 쿠키를 보낸다. 2xx 가 아니면 UncheckedIOException */
	static String http(String path, String form)
	{
		try
		{
			HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("api.server") + path).openConnection();
			// Sends the cookie the app saved, or an empty header if none, so requests run in the
			// app's session.
			c.setRequestProperty("Cookie", SPUtil.getInstance().readString(RuntimeEnvironment.getApplication(), "spu.user", "COOKIE", ""));
			if (form != null)
			{
				// setDoOutput turns the request into a POST. Without a form it stays a GET.
				c.setDoOutput(true);
				try (OutputStream out = c.getOutputStream())
				{
					out.write(form.getBytes("UTF-8"));
				}
			}
			// The \A delimiter reads the whole body as one token. An empty body makes next() throw
			// NoSuchElementException. A status of 400 or above makes getInputStream throw
			// IOException.
			return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}
}
