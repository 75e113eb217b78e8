/*
 * Shows a web page, whose address comes from a string resource, in a WebView inside a
 * pull-to-refresh layout. BrowserWebViewClient keeps link navigation in the same WebView and turns
 * the refresh spinner on when a page starts and off when it finishes. onStart loads the home
 * address each time the activity becomes visible. The toolbar arrow steps back through the page
 * history before closing, while the back button closes at once.
 */
package com.peltabex.office_attendance.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peltabex.office_attendance.R;

public class BrowserActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    WebView webView;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Turns the spinner on before loading; BrowserWebViewClient's onPageFinished turns it off.
     */
    public void loadHomePage() {

        swipeRefreshLayout.setRefreshing(true);

        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new BrowserWebViewClient());

        webView.loadUrl(getResources().getString(R.string.time_kompas_url));

    }

    /**
     * Same settings as loadHomePage, but reloads the current page instead of the home address.
     */
    public void reloadPage() {

        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webView.setWebViewClient(new BrowserWebViewClient());
        webSettings.setJavaScriptEnabled(true);
        webView.reload();

    }

    @Override
    public void onBackPressed() {
        // Finishes directly, without the WebView history that the toolbar arrow steps through.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme_NoActionBar);
        setContentView(R.layout.website_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Dash Board");

        swipeRefreshLayout = findViewById(R.id.swipe_container);

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        // The posted runnable runs after onCreate returns, when webView below has been assigned,
        // so reloadPage does not see a null field.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                reloadPage();
            }
        });

        webView = findViewById(R.id.webView);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed(); // close this activity and return to preview activity (if there is any)
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadHomePage();
    }

    @Override
    public void onRefresh() {

    }

    public class BrowserWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every link inside this WebView.
            view.loadUrl(url);

            return true;
        }

    }

}
