// Stand-in for the Google Play billing service (the app's GooglePayManager): billing is never available, every answer is unpaid and no purchase succeeds.
package com.privaria.utils.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

public class GooglePayManager {
    private static final GooglePayManager instance = new GooglePayManager();

    private WebView webView;

    public static void init(Activity activity) {
    }

    public static GooglePayManager getInstance() {
        return instance;
    }

    public boolean isIabEnabled() {
        return false;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    /** Nothing is bought: the purchase ends unpaid at once, and the pay page is told so (payResult(productId, false)). */
    public void buy(String productId, String orderInfo) {
        Log.d("GooglePayManager", "no billing here, " + productId + " stays unpaid");
        if (webView != null) {
            webView.loadUrl("javascript:payResult('" + productId + "', false)");
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
        webView = null;
    }
}
