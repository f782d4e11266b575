/*
 * Opens a notice attachment link handed in through the intent under "link_url", choosing how by
 * the link's ending. Document endings (pdf, hwp, doc, docx, xlsx, pptx, ppt) are shown in the
 * WebView through a remote viewer page, jpg and png links go to the photo screen as a one-item
 * list, and any other link is handed to the system as a view intent. getBundle stores the link in
 * link_url, findView configures the WebView, and init sets the top bar and then calls setData,
 * which reads that stored link. The back button finishes the activity.
 */
package com.calledor.kcc2015.atv.module.notice;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.atv.AtvBase;
import com.calledor.kcc2015.atv.AtvShowPhoto;
import com.calledor.kcc2015.util.FormatUtil;
import com.calledor.kcc2015.util.LangUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 공지사항의 파일 url들을 클릭시 보여줄 엑티비티
 */
public class AtvNormalWebView extends AtvBase {

    private JSONObject mJsonBoard = null;

    private WebView wvMain = null;
    private String mDocumentID = "";
    private int mType = 0;
    private int mModuleID = 0;

    /*
     * (non-Javadoc)
     * 
     * @see com.calledor.kcc2015.atv.AtvBase#getBundle()
     */
    @Override
    protected boolean getBundle() {
        // The link is kept in the link_url field for setData to read, and getBundle returns true
        // whatever the extra holds.
        link_url = getIntent().getStringExtra("link_url");
        Log.i("link_url", link_url);
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.calledor.kcc2015.atv.AtvBase#setView()
     */
    @Override
    protected void setView() {
        setView(R.layout.atv_webview);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.calledor.kcc2015.atv.AtvBase#findView()
     */
    @Override
    protected void findView() {
        // JavaScript, multiple windows and built-in zoom are enabled for the viewer page, and
        // LOAD_NO_CACHE makes each load fetch from the network instead of the cache.
        wvMain = (WebView) findViewById(R.id.wvMain);
        WebSettings websettings = wvMain.getSettings();
        websettings.setJavaScriptEnabled(true);
        websettings.setJavaScriptCanOpenWindowsAutomatically(true);
        websettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        websettings.setSupportMultipleWindows(true);
        websettings.setSupportZoom(true);
        websettings.setBuiltInZoomControls(true);
        websettings.setLoadsImagesAutomatically(true);
        websettings.setUseWideViewPort(true);
        websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    String link_url = "";

    /*
     * (non-Javadoc)
     * 
     * @see com.calledor.kcc2015.atv.AtvBase#init()
     */
    @Override
    protected void init() {
        // top
        mTxtTopTitle.setVisibility(View.VISIBLE);
        mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(),
                R.string.title_detail));
        mBtnTopLeftImg.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);

        setData();
    }

    public void setData(){
        // An empty link does nothing and leaves the WebView blank. The endings are matched
        // case-sensitively and without a dot, so a link ending in "PDF" or "Jpg" falls through to
        // the system view intent.
        if(!"".equals(link_url)){
            if(link_url.endsWith("pdf")||link_url.endsWith("hwp")||link_url.endsWith("doc")
                    ||link_url.endsWith("docx")||link_url.endsWith("xlsx")||link_url.endsWith("pptx")||link_url.endsWith("ppt")){
                // Every navigation from the viewer page is loaded back into this same WebView and
                // true is returned, so followed links stay inside the app instead of opening a
                // browser.
                wvMain.setWebViewClient(new WebViewClient() {
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }

                    public void onPageFinished(WebView view, String url) {
                    }
                });
                // A link on one specific host is rewritten to the API host name before it is
                // handed to the viewer.
                String str = link_url;
                if (link_url.contains("203.0.113.10")) {
                    str = link_url.replace("203.0.113.10", "api-host.example");
                }else if(link_url.contains("api-host.example")){
                    str = link_url.replace("api-host.example", "api-host.example");
                }
                wvMain.loadUrl("https://api-host.example/pdfViewer?file=" + Uri.encode(str));
            }else if(link_url.endsWith("jpg") || link_url.endsWith("png")){
                String str = link_url;
                if (link_url.contains("203.0.113.10")) {
                    str = link_url.replace("203.0.113.10", "api-host.example");
                }else if(link_url.contains("api-host.example")){
                    str = link_url.replace("api-host.example", "api-host.example");
                }

                // The photo screen receives a list under EXTRAS_DATA that holds just this one
                // image; nothing is loaded into the WebView, so this screen stays blank
                // underneath.
                ArrayList<String> listImgPath = new ArrayList<String>();
                if (!FormatUtil.isNullorEmpty(str)) {
                    listImgPath.add(str);
                }
                if (listImgPath.size() > 0) {
                    Intent mIntent = new Intent(this, AtvShowPhoto.class);
                    mIntent.putExtra("EXTRAS_DATA", listImgPath);
                    startActivity(mIntent);
                }
            } else{
                try{
                    String str = link_url;
                    if (link_url.contains("203.0.113.10")) {
                        str = link_url.replace("203.0.113.10", "api-host.example");
                    }else if(link_url.contains("api-host.example")){
                        str = link_url.replace("api-host.example", "api-host.example");
                    }
                    // If no installed app handles the parsed link, startActivity throws
                    // ActivityNotFoundException, which the catch logs instead of letting the
                    // screen crash.
                    Intent it  = new Intent(Intent.ACTION_VIEW,Uri.parse(str));
                    startActivity(it);
                }catch(Exception e){
                    Log.e("ACTION_VIEW 에러",e.toString());
                }
            }
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.calledor.kcc2015.atv.AtvBase#configureListener()
     */
    @Override
    protected void configureListener() {
        // click
        mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes only this screen and returns to whatever opened it.
                finish();
            }
        });
    }
}
