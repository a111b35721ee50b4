/*
 * Hosts a web payment page in a WebView and bridges it to native billing. The page is loaded with
 * the stored user index and calls back through the JavaScript object named client to start a
 * purchase, show toasts, toggle a loading dialog, or close the screen. Purchases go through
 * GooglePayManager, which is initialised in onCreate and given the WebView when a purchase starts.
 * It also receives the activity result for request code 10001 and is released in onDestroy. While
 * the first page loads, a timer moves a progress bar toward 85 until the page finishes.
 */
package com.privaria.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privaria.R;
import com.privaria.VLockApplication;
import com.privaria.utils.billing.GooglePayManager;
import com.privaria.widget.dialogs.TipDialog;

public class PayActivity extends Activity {
    private WebView webView;
    private TipDialog loadingDialog;
    private ImageView backButton;
    private TextView titleView;
    private ProgressBar progressBar;
    private int progressValue = 0;
    private CountDownTimer progressTimer;
    private Handler handler = new Handler();
    private boolean pageFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_pay);
        GooglePayManager.init(this);
        initViews();
        initWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (GooglePayManager.getInstance() != null) {
            GooglePayManager.getInstance().release();
        }
        if (progressTimer != null) {
            progressTimer.cancel();
        }
    }

    @JavascriptInterface
    public void clientFinish() {
        finish();
    }

    @JavascriptInterface
    public void startPay(final String productId, final String orderInfo) {
        Log.d("VEyes_PayActivity", "initPay:    " + orderInfo);

        // Bridge methods are called on a WebView background thread, so the dialog and the purchase
        // flow are moved to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GooglePayManager googlePayManager = GooglePayManager.getInstance();
                // The WebView is handed over before buy, so the manager holds it when the purchase
                // starts.
                googlePayManager.setWebView(webView);
                loadingDialog.dismiss();
                googlePayManager.buy(productId, orderInfo);
            }
        });
    }

    @JavascriptInterface
    public void payToast(final String message) {
        Log.d("VEyes_PayActivity", "payToast: ");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VLockApplication.showToast(message);
            }
        });
    }

    @JavascriptInterface
    public void loadStart() {
        Log.d("VEyes_PayActivity", "loadStart: ");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.show();
            }
        });
    }

    @JavascriptInterface
    public void loadEnd() {
        Log.d("VEyes_PayActivity", "loadEnd: ");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 10001 reach the billing manager; all others stop at the
        // base class.
        if (requestCode == 10001) {
            Log.d("VEyes_PayActivity", "onActivityResult: ");
            GooglePayManager.getInstance().handleActivityResult(requestCode, resultCode, data);
        }
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.webView);

        String id = PreferenceManager.getDefaultSharedPreferences(this).getString("userid", "");
        // The stored user index must be numeric here; an empty or non-numeric value makes parseInt
        // throw during onCreate.
        int userindex = Integer.parseInt(id);
        String url = "https://resources.pay-host.example/veyespay/index.html#/?userindex=" + userindex;
        webView.loadUrl(url);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Registers this activity under the name client, so page scripts can call the methods
        // marked JavascriptInterface.
        webView.addJavascriptInterface(this, "client");
        webView.clearCache(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded inside this same WebView instead of being passed to another
                // app, and returning true marks it as handled.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(0);
                // Setting pageFinished makes back handling call the page's backPressed function
                // instead of closing the activity.
                pageFinished = true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleView.setText(title);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Before any page finishes, back closes the screen; after that, the page script decides
        // and may call clientFinish to close it.
        if (pageFinished) {
            webView.loadUrl("javascript:backPressed()");
        } else {
            finish();
        }
    }

    private void initViews() {
        loadingDialog = new TipDialog(this);
        backButton = (ImageView) findViewById(R.id.button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageFinished) {
                    webView.loadUrl("javascript:backPressed()");
                } else {
                    finish();
                }
            }
        });
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getResources().getString(R.string.main_menu_pay));

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        if (progressTimer == null) {
            // The timer ticks every 100 ms for up to 30 s and adds 1 per tick, capped at 85, so
            // the bar reaches 85 after about 8.5 s and stays there.
            progressTimer = new CountDownTimer(30000, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    progressValue++;
                    if (progressValue >= 85) {
                        progressValue = 85;
                    }
                    progressBar.setProgress(progressValue);
                }

                @Override
                public void onFinish() {
                }
            };
        }
        // The timer starts once per onCreate whatever the page state; onPageFinished hides the
        // bar, and onDestroy cancels the timer.
        progressTimer.start();
    }

}
