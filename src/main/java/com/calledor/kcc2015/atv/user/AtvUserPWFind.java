/*
 * Shows the password-recovery web page inside a WebView instead of native controls. The page URL
 * carries an app_id query and is passed through GPClient.serverUri before loading. JavaScript is
 * enabled and zoom is turned off. No listeners are registered.
 */
package com.calledor.kcc2015.atv.user;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.atv.AtvBase;
import com.calledor.kcc2015.net.http.GPClient;
import com.calledor.kcc2015.util.LangUtil;

/**
 * 비밀번호 찾기
 * 
 */
public class AtvUserPWFind extends AtvBase {

	private WebView mWebView = null;

	@Override
	protected void setView() {
		setView(R.layout.atv_user_pw_find);
	}

	@Override
	protected void findView() {
		mWebView = (WebView) findViewById(R.id.webView);
	}

	@Override
	protected void init() {

		// top title
		mTxtTopTitle.setVisibility(View.VISIBLE);
		mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(), R.string.title_find_pw));

		WebSettings webSettings = mWebView.getSettings();
		// Wide viewport together with overview mode makes the page fit the screen width, and zoom
		// is turned off.
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);

		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setScrollbarFadingEnabled(true);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(true);

		// 앱ID를 추가하여 webview 에 로드한다.
		mWebView.loadUrl(GPClient.serverUri("https://service.example/auth/reminder?app_id=YOUR_APP_ID"));

	}

	@Override
	protected void configureListener() {

	}

}
