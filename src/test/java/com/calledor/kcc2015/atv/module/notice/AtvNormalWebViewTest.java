/*
 * Opens the plain web-view screen with a PDF address. It checks that the page loaded is the
 * server's viewer page over https, with the file address percent-encoded as the file parameter. It
 * then fetches that viewer page through GPClient.serverUri and checks that it embeds the original
 * address. Last, a shared helper checks that other pages open in the browser.
 */
package com.calledor.kcc2015.atv.module.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.StartFlow;
import com.calledor.kcc2015.atv.AtvWebViewTest;
import com.calledor.kcc2015.net.http.GPClient;

import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AtvNormalWebViewTest
{
	@Test
	public void documentInServersViewerPageAndOtherPageInBrowser() throws Exception
	{
		StartFlow.server();
		Activity atv = AtvWebViewTest.open(AtvNormalWebView.class, "http://api-host.example/files/kcc2015_fee.pdf");
		String page = shadowOf((WebView) atv.findViewById(R.id.wvMain)).getLastLoadedUrl();
		assertEquals("https://api-host.example/pdfViewer?file=http%3A%2F%2Fapi-host.example%2Ffiles%2Fkcc2015_fee.pdf", page);
		// The \A delimiter makes Scanner return the whole response body as one token.
		String html = new Scanner(new URL(GPClient.serverUri(page)).openStream(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(html.contains("<embed src=\"http://api-host.example/files/kcc2015_fee.pdf\""));
		AtvWebViewTest.opensBrowserOnce(AtvNormalWebView.class);
	}
}
