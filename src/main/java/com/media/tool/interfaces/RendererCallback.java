package com.media.tool.interfaces;

/**
 * Calls from a renderer back into its player view.
 */
public interface RendererCallback {
    /** A renderer animation began: the view has to draw continuously until onAnimationEnd. */
    void onAnimationStart();

    void onAnimationEnd();

    /**
     * Asks the player to upload the current frame. The renderer passes its Y, U and V texture ids;
     * 0 is returned when there is no frame to draw.
     */
    int onDrawFrame(int textureY, int textureU, int textureV);
}
