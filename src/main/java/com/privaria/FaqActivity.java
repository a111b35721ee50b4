/*
 * Shows a help page in a WebView with a progress bar and a tap-to-retry loading view. initView
 * configures the WebView and starts loading. webChromeClient drives the progress bar.
 * webViewClient records errors and, when a page finishes, picks either the page or the loading
 * view through updateLoadState. Back first walks the WebView history, and onDestroy tears the
 * WebView down and nulls the field, which updateLoadState and onBackPressed check.
 */
package com.privaria;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class FaqActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackImg;
    private View mLoadingLayout;
    private ProgressBar progressBar;
    /**
     * initView replaces this with the same address plus a timestamp query. The retry tap reloads
     * the stored value, so it keeps that first timestamp.
     */
    private String url = "https://www.help-center.example/faq/index.html";
    private WebView webView;

    private void initView() {
        this.mLoadingLayout = findViewById(R.id.layout_loading);
        this.mLoadingLayout.setOnClickListener(this);
        this.webView = (WebView) findViewById(R.id.webView);
        this.mBackImg = (ImageView) findViewById(R.id.back_img);
        this.mBackImg.setOnClickListener(this);
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(false);
        // Both client fields are set by field initializers when the activity is constructed, so
        // they exist before initView runs.
        this.webView.setWebViewClient(this.webViewClient);
        this.webView.setWebChromeClient(this.webChromeClient);
        this.url = "https://www.help-center.example/faq/index.html";
        // Timestamp parameter keeps the page from being served from cache
        this.url += "?radom=" + System.currentTimeMillis();
        this.webView.loadUrl(this.url);
        this.progressBar = (ProgressBar) findViewById(R.id.progressbar);
    }

    /**
     * true shows the page and hides the loading layout; false does the reverse, leaving the layout
     * up for a retry tap.
     */
    private void updateLoadState(boolean success) {
        WebView webView = this.webView;
        if (webView == null) {
            Log.d("VPai_FaqActivity", "showLoadUi() mWebView==null");
        } else if (success) {
            webView.setVisibility(View.VISIBLE);
            this.mLoadingLayout.setVisibility(View.GONE);
        } else {
            webView.setVisibility(View.GONE);
            this.mLoadingLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        WebView webView = this.webView;
        if (webView != null && webView.canGoBack()) {
            this.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // A tap on the loading layout clears history and reloads url. The WebView stays invisible
        // until onPageStarted shows it.
        if (id != R.id.back_img) {
            if (id != R.id.layout_loading) {
                return;
            }
            this.webView.removeAllViews();
            this.webView.clearHistory();
            this.mLoadingLayout.setVisibility(View.GONE);
            this.webView.setVisibility(View.INVISIBLE);
            this.webView.loadUrl(this.url);
            return;
        }
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.webview_faq);
        initView();
    }

    @Override
    protected void onDestroy() {
        Log.d("VPai_FaqActivity", "onDestroy()");
        // The field is nulled after destroy(), so updateLoadState and onBackPressed take their
        // null branch from then on.
        this.webView.stopLoading();
        this.webView.clearCache(true);
        this.webView.destroy();
        this.webView = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Finishes only for item id 16908332, but every item is reported as handled.
        if (menuItem.getItemId() == 16908332) {
            Log.d("VPai_FaqActivity", "finish()");
            finish();
            return true;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView webView, int progress) {
            Log.d("VPai_FaqActivity", "onProgressChanged: " + progress);
            FaqActivity.this.progressBar.setProgress(progress);
            // At 100 the bar is hidden; any lower value shows it again, so a new load brings it
            // back.
            if (progress == 100) {
                FaqActivity.this.progressBar.setVisibility(View.GONE);
            } else {
                FaqActivity.this.progressBar.setVisibility(View.VISIBLE);
            }
        }
    };

    private WebViewClient webViewClient = new WebViewClient() {
        // onReceivedError clears this before onPageFinished reads it. It is set back to true after
        // each finished page, so a failure affects only that page's result.
        boolean loadSucceeded = true;

        @Override
        public void onLoadResource(WebView webView, String url) {
            super.onLoadResource(webView, url);
            Log.d("VPai_FaqActivity", "onLoadResource: ");
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            Log.d("VPai_FaqActivity", "onPageFinished: ");
            FaqActivity.this.updateLoadState(this.loadSucceeded);
            this.loadSucceeded = true;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            Log.d("VPai_FaqActivity", "onPageStarted: ");
            FaqActivity.this.webView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            Log.e("VPai_FaqActivity", "onReceivedError, errorCode:" + errorCode + ", description:" + description + ", failingUrl:" + failingUrl);
            this.loadSucceeded = false;
        }

        // Every link loads inside this WebView rather than being handed to another app.
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            webView.loadUrl(url);
            return true;
        }
    };
}
