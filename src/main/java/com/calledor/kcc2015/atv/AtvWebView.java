/*
 * Opens the link_url given by intent in one of three ways. Document extensions are shown in this
 * activity's WebView through an embedded viewer page. jpg and png links are handed to AtvShowPhoto
 * as a one-item list. Anything else is passed to the system with ACTION_VIEW. findView configures
 * the WebView before init calls setData.
 */
package com.calledor.kcc2015.atv;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.util.FormatUtil;
import com.calledor.kcc2015.util.LangUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class AtvWebView extends AtvBase {

	private JSONObject				mJsonBoard		= null;

	private WebView wvMain  	= null;

	private String           	 mDocumentID	        = "";
	private int				 mType		= 0;
	private int				 mModuleID		= 0;
	String link_url = "";
	
	@Override
	protected boolean getBundle() {

		link_url = getIntent().getStringExtra("link_url");
		Log.i("link_url", link_url);
		
		
		return true;
	}

	@Override
	protected void setView() {
		this.setView(R.layout.atv_webview);
	}

	@Override
	protected void findView() {
		
		wvMain = (WebView)findViewById(R.id.wvMain);
		WebSettings webSet = wvMain.getSettings();
		
		webSet.setJavaScriptEnabled(true); 
		webSet.setJavaScriptCanOpenWindowsAutomatically(true); 
		webSet.setPluginState(WebSettings.PluginState.ON_DEMAND); 
		webSet.setSupportMultipleWindows(true);
		webSet.setSupportZoom(true); 
		webSet.setBuiltInZoomControls(true);
		webSet.setLoadsImagesAutomatically(true);
		webSet.setUseWideViewPort(true);
		webSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
	}

	@Override
	protected void init() {
		mTxtTopTitle.setVisibility(View.VISIBLE);
		mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(), R.string.title_detail));
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		setData();
	}

	public void setData(){
		// An empty link leaves the WebView blank with no message.
		if ("".equals(link_url)) return;
		// URL이 확장자가 있다면 첨부 파일이 있는 것을 추정하여 결과를 처리한다.
		else if(link_url.endsWith("PDF") || link_url.endsWith("pdf") || link_url.endsWith("hwp") || link_url.endsWith("doc") || link_url.endsWith("docx") || link_url.endsWith("xlsx") || link_url.endsWith("pptx") || link_url.endsWith("ppt")) {

			// Keeps every followed link inside this WebView instead of leaving for a browser.
			wvMain.setWebViewClient(new WebViewClient(){ 
				public boolean shouldOverrideUrlLoading(WebView view, String url) { 
					view.loadUrl(url); 
					return true; 
				} 
				@Override
				public void onPageFinished(WebView view , String url ) 
				{
				}

			});
			// When the link contains the address literal, it is swapped for the host name; the
			// else branch does not change the string.
			String convertUrl = link_url;
			// URL에 서버 주소가 있을 때만 수정.
			if (link_url.contains("203.0.113.10")) {
				convertUrl = link_url.replace("203.0.113.10", "app-server.example");
			} else if (link_url.contains("app-server.example")) {
				convertUrl = link_url.replace("app-server.example", "app-server.example");
			}
			// The link is encoded so its own query characters stay inside the viewer's url
			// parameter.
			wvMain.loadUrl("http://docs.google.com/gview?embedded=true&url=" + Uri.encode(convertUrl));

			// Zoomed out to fit the viewer page to the screen width.
			wvMain.getSettings( ). setDefaultZoom (WebSettings.ZoomDensity.FAR);
			wvMain.getSettings().setLoadWithOverviewMode(true);
			wvMain.getSettings().setUseWideViewPort(true);

		} else if(link_url.endsWith("jpg") || link_url.endsWith("png")) {
			String convertUrl = link_url;
			// URL에 서버 주소가 있을 때만 수정.
			if (link_url.contains("203.0.113.10")) {
				convertUrl = link_url.replace("203.0.113.10", "app-server.example");
			} else if (link_url.contains("app-server.example")) {
				convertUrl = link_url.replace("app-server.example", "app-server.example");
			}
			// AtvShowPhoto reads EXTRAS_DATA as a list, so the single image is wrapped; this
			// screen stays open behind it.
			ArrayList<String> urlList = new ArrayList<String>();
			if (!FormatUtil.isNullorEmpty(convertUrl)) {
				urlList.add(convertUrl);
			}
			if (urlList.size() > 0) {
				Intent intent = new Intent(this, AtvShowPhoto.class);
				intent.putExtra("EXTRAS_DATA", urlList);
				startActivity(intent);
			}
		
		} else {
			String convertUrl = link_url;
			// URL에 서버 주소가 있을 때만 수정.
			try {	
				if (link_url.contains("203.0.113.10")) {
					convertUrl = link_url.replace("203.0.113.10", "app-server.example");
				} else if (link_url.contains("app-server.example")) {
					convertUrl = link_url.replace("app-server.example", "app-server.example");
				}
				// Extensions not matched above, including upper-case ones other than PDF, fall
				// here; a failure to start an activity is only logged.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(convertUrl));
				startActivity(intent);
			} catch (Exception e) {
				Log.e("ACTION_VIEW 에러", e.toString());
			}
		}
	  }

	@Override
	protected void configureListener() {

		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {  finish(); }
		});
	}
}
