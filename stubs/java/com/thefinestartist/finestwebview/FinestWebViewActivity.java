// Stand-in for com.thefinestartist.finestwebview.FinestWebViewActivity (FinestWebView library, not served
// by Maven Central): shows the URL given by FinestWebView.Builder in a WebView; links open in the same
// WebView, Back steps back through the pages before leaving.
package com.thefinestartist.finestwebview;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class FinestWebViewActivity extends Activity {

    static final String EXTRA_URL = "url";
    static final String EXTRA_TITLE_DEFAULT = "titleDefault";

    private WebView webView;
    private String titleDefault;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleDefault = getIntent().getStringExtra(EXTRA_TITLE_DEFAULT);
        if (titleDefault != null) {
            setTitle(titleDefault);
        }
        // A bare WebView fills the screen; the library's activity also shows a toolbar with the
        // title, a progress bar and a menu around it.
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                String title = view.getTitle();
                if (title != null && title.length() > 0 && !title.equals(url)) {
                    setTitle(title);
                }
            }
        });
        setContentView(webView);
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
