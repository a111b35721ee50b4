package com.privaria.camera.library;

/**
 * EventBus event posted when a live preview ends after saving the device's latest snapshot, so
 * that device lists reload their thumbnails.
 */
public class LiveStopEvent {
}
