/*
 * Shows the page named by the "url" extra in a WebView built in code and placed in a container,
 * and back presses first walk that page's history. The WebView follows the activity's lifecycle:
 * it is paused and resumed with it, then detached and destroyed in onDestroy. The protected steps
 * setupContent, initContainer, setupWebView and attachWebClients run in that order and can be
 * overridden. setupWebView needs webContainer and pageUrl set first.
 */
package com.star.happy.speedtest;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.star.happy.speedtest.netmanager.R;

public class WebViewActivity extends AppCompatActivity {


    private WebView webView;
    private FrameLayout webContainer;
    private String pageUrl;

    protected void setupContent() {
        setContentView(R.layout.activity_web_view);
        initContainer();
        setupWebView();
    }

    protected void initContainer() {
        webContainer = findViewById(R.id.fl_container);
    }


    protected void setupWebView() {
        webView = new WebView(this);
        // Clients are attached before the URL is loaded below, so they see the first page.
        attachWebClients();
        WebSettings webSettings = webView.getSettings();
        webSettings.setSavePassword(false);
        webView.setBackgroundColor(getResources().getColor(R.color.transparent));
        webContainer.addView(webView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // pageUrl is read in onCreate before setupContent runs.
        webView.loadUrl(pageUrl);
    }

    @Override
    public void onBackPressed() {
        // Back moves through the page history until none is left, then closes the activity.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }


    /**
     * Setting any WebViewClient keeps link navigation inside this view; these overrides only call
     * super.
     */
    private class PageClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageUrl = getIntent().getStringExtra("url");
        // An empty or missing URL finishes the activity.
        if (TextUtils.isEmpty(pageUrl)) {
            finish();
        }
        setupContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView !=null) {
            // Removed from its parent before destroy, and the field cleared so later lifecycle
            // calls see null.
            if (webView.getParent() != null) {
                ((ViewGroup)webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            // Pauses the page's work while the activity is in the background; onResume resumes it.
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    protected void attachWebClients() {
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new ChromeClient());
    }
}
