/*
 * Checks three help screens under Robolectric. The FAQ page recovers from a load error through its
 * retry view. The push help screen records that it was shown and closes on its back button. The
 * accessibility service logs events filtered by package name. Each test drives the real component
 * directly and reads results through Robolectric shadows and the default shared preferences.
 */
package com.privaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.WebView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The FAQ page, the push help page and the accessibility service's log. */
@RunWith(RobolectricTestRunner.class)
public class HelpPagesTest {

    @Test
    public void faqPageThatFailsShowsRetryWhichLoadsItAgain() {
        // Brings the application to its after-policy-agreed start before any screen is created.
        AppStarts.afterPolicyAgreed();
        FaqActivity faq = Robolectric.setupActivity(FaqActivity.class);
        WebView page = faq.findViewById(R.id.webView);
        String url = shadowOf(page).getLastLoadedUrl();
        // Only the start of the url is checked, since a query value follows it; the full url is
        // kept so the reload can be compared against it.
        assertTrue(url.startsWith("https://www.help-center.example/faq/index.html?radom="));

        // The error code -2 goes straight into the page's WebViewClient, followed by
        // onPageFinished as a failed load would end; the views are checked only after both calls.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "host unreachable", url);
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        View retry = faq.findViewById(R.id.layout_loading);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.GONE, page.getVisibility());

        // The retry tap must clear the history and load the very same url again, and the page is
        // then INVISIBLE rather than GONE while it reloads.
        retry.performClick();
        assertTrue(shadowOf(page).wasClearHistoryCalled());
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(View.INVISIBLE, page.getVisibility());
    }

    @Test
    public void pushHelpIsMarkedSeenAndClosesWithItsButton() {
        VLockApplication app = AppStarts.afterPolicyAgreed();
        PushHelpActivity help = Robolectric.setupActivity(PushHelpActivity.class);
        // setupActivity runs the screen through onResume, so push_help_guide is already 1 here; 0
        // is only the default for a key never written.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("push_help_guide", 0));

        help.findViewById(R.id.push_help_back).performClick();

        assertTrue(help.isFinishing());
    }

    @Test
    public void accessibilityServiceLogsOnlyTheAppsEvents() {
        // setupService only creates the service, so onServiceConnected is called by hand, as the
        // system would after binding it.
        VEyesAccessibility service = Robolectric.setupService(VEyesAccessibility.class);
        service.onServiceConnected();
        AccessibilityEvent own = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        own.setPackageName("com.belrolix.lock");
        AccessibilityEvent other = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        other.setPackageName("com.example.other");

        service.onAccessibilityEvent(own);
        service.onAccessibilityEvent(other);

        // Counts the messages under the service's tag that start with onAccessibilityEvent: two
        // events go in, exactly one such message must come out, and no message may name the other
        // package.
        int logged = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VEyesAccessibility")) {
            logged += item.msg.startsWith("onAccessibilityEvent") ? 1 : 0;
            assertTrue(!item.msg.contains("com.example.other"));
        }
        assertEquals(1, logged);
    }
}
