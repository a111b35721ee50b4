/*
 * Accessibility service that limits itself to one app package and writes the events it receives
 * from that package to the debug log.
 */
package com.privaria;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

public class VEyesAccessibility extends AccessibilityService
{
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event)
    {
        // Repeats the package filter set in onServiceConnected before logging.
        if ("com.belrolix.lock".equals(event.getPackageName().toString()))
        {
            Log.d("VEyesAccessibility", "onAccessibilityEvent: " + event.toString());
        }
    }

    @Override
    public void onInterrupt()
    {
    }

    @Override
    protected void onServiceConnected()
    {
        Log.d("VEyesAccessibility", "onServiceConnected");
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // Event types are bit flags, so OR-ing them subscribes to all three.
        info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                | AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED
                | AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        // Events of the same type are delivered no more often than once per 1000 ms.
        info.notificationTimeout = 1000;
        info.packageNames = new String[] { "com.belrolix.lock" };
        setServiceInfo(info);
    }

}
