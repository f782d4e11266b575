/*
 * Checks how the web viewer routes a link_url extra. A document link loads in the WebView through
 * a document-viewer URL that carries the link percent-encoded. A page on another host opens
 * exactly one ACTION_VIEW browser intent. open and opensBrowserOnce are public static, so other
 * viewer tests can reuse them with their own activity class.
 */
package com.calledor.kcc2015.atv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.calledor.kcc2015.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtvWebViewTest
{
	public static Activity open(Class<? extends Activity> viewer, String link)
	{
		// The link goes in as the "link_url" extra, and the activity is fully set up before
		// checks.
		return Robolectric.buildActivity(viewer, new Intent(RuntimeEnvironment.getApplication(), viewer).putExtra("link_url", link)).setup().get();
	}

	/** 다른 서버의 페이지는 브라우저로 한 번만 연다 */
	public static void opensBrowserOnce(Class<? extends Activity> viewer)
	{
		Activity atv = open(viewer, "http://www.iccjeju.co.kr/");
		Intent browser = shadowOf(atv).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://www.iccjeju.co.kr/", browser.getAction() + " " + browser.getDataString());
		// A second pop returning null proves the browser was opened only once.
		assertNull(shadowOf(atv).getNextStartedActivity());
	}

	@Test
	public void documentInGoogleDocsViewerAndOtherPageInBrowser()
	{
		Activity atv = open(AtvWebView.class, "http://api-host.example/files/kcc2015_form.docx");
		// The link is percent-encoded in the url parameter: ':' becomes %3A and '/' becomes %2F.
		assertEquals("http://docs.google.com/gview?embedded=true&url=http%3A%2F%2Fapi-host.example%2Ffiles%2Fkcc2015_form.docx",
				shadowOf((WebView) atv.findViewById(R.id.wvMain)).getLastLoadedUrl());
		opensBrowserOnce(AtvWebView.class);
		// 끝이 x 인 보통 페이지도 브라우저로
		Activity page = open(AtvWebView.class, "http://www.iccjeju.co.kr/index.aspx");
		// Only the data string of the started intent is checked here.
		assertEquals("http://www.iccjeju.co.kr/index.aspx", shadowOf(page).getNextStartedActivity().getDataString());
	}
}
