package com.privaria.camera.library;

/**
 * Told what the user does on a Ruler.
 */
public interface RulerHandler {
    /**
     * The user let go of the ruler at a time of day: hour 0..23, unit the 6-minute unit 0..9 of
     * that hour, fraction how far into the unit (0..1).
     */
    void onTimeChanged(int hour, int unit, float fraction);

    /** A finger went down on the ruler. */
    void onTouchDown();
}
