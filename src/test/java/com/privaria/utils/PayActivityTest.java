/*
 * Checks PayActivity's web bridge. With userid 1001 saved, the page loads with that user index in
 * its URL. A startPay call through the "client" JavaScript interface is answered by loading
 * payResult for the same product with false.
 */
package com.privaria.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.privaria.AppStarts;
import com.privaria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    @Test
    public void startPayFromThePageIsAnsweredUnpaid() {
        // commit writes synchronously, so the userid is stored before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(AppStarts.afterPolicyAgreed()).edit()
                .putString("userid", "1001").commit();
        PayActivity activity = Robolectric.setupActivity(PayActivity.class);
        WebView page = activity.findViewById(R.id.webView);
        assertEquals("https://resources.pay-host.example/veyespay/index.html#/?userindex=1001",
                shadowOf(page).getLastLoadedUrl());

        // the page's script calls the bridge it was given as "client"
        ((PayActivity) shadowOf(page).getJavascriptInterface("client")).startPay("vip_month", "{\"order\":7}");
        // The answer is loaded only after the main looper has run the pending work.
        shadowOf(Looper.getMainLooper()).idle();

        // The product name from startPay is echoed back, and false marks it as not paid.
        assertEquals("javascript:payResult('vip_month', false)", shadowOf(page).getLastLoadedUrl());
    }
}
