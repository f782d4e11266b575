/*
 * Shows the web page for a URL given at construction inside a WebView, with JavaScript, zoom and a
 * wide viewport enabled and caching turned off.
 */
package com.calledor.kcc2015.atv.module.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calledor.kcc2015.R;

//
//
//WebView로 링크 페이지를 보여주는 fragment
//
//

public class FrgWebView extends Fragment {

	private View mBase = null;
	private WebView wvMain = null;

	String link_url = "";

	/**
	 * The framework needs this constructor to recreate the fragment, and link_url then comes from
	 * the restored arguments.
	 */
	public FrgWebView() {
	}

	public FrgWebView(String url) {
		Bundle args = new Bundle();
		args.putString("link_url", url);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		link_url = getArguments().getString("link_url");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("FrgWebView", "onCreateView");

		mBase = inflater.inflate(R.layout.atv_webview_slide, null);

		wvMain = (WebView) mBase.findViewById(R.id.wvMain);

		WebSettings webSettings = wvMain.getSettings();
		webSettings.setJavaScriptEnabled(true); // enable javascript
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		webSettings.setSupportMultipleWindows(true);
		// WebView내에서의 zoom 설정
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true); // 줌 컨트롤 표시
		// 이미지 자동 로드
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setUseWideViewPort(true);

		// LOAD_NO_CACHE makes every load fetch from the network instead of the WebView cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 캐시 없이 로드

		setData();

		return mBase;
	}

	public void setData() {

		// Loading the URL here and returning true keeps followed links inside this WebView instead
		// of handing them to another app.
		wvMain.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView v, String url) {
			}
		});

		wvMain.loadUrl(link_url); // 접속할 페이지를 로드
	}

}
