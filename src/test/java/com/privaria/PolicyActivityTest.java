/*
 * Opens the policy screen and checks that its page first loads the user agreement text. Pressing
 * the privacy button must then load the privacy policy text and give the button the colour read
 * back here. Views and the colour are looked up by numeric resource id.
 */
package com.privaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PolicyActivityTest {

    @Test
    public void privacyTabShowsThePolicyFromTheLinkedResources() {
        AppStarts.afterPolicyAgreed();
        PolicyActivity activity = Robolectric.setupActivity(PolicyActivity.class);
        WebView page = activity.findViewById(2131298662);
        // Only the end of the url is checked, so the raw resource path counts and not what comes
        // before it.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("raw/user_agreement_cn.txt"));

        Button privacy = activity.findViewById(2131296447);
        privacy.performClick();

        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("raw/privacy_policy_cn.txt"));
        assertEquals(activity.getResources().getColor(2131099967), privacy.getCurrentTextColor());
    }
}
