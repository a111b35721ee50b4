package com.media.tool.interfaces;

/**
 * Buffering state of the audio player.
 */
public interface OnBufferListener {
    /**
     * state is 1 when enough is buffered and 0 while buffering; percent tells how far buffering
     * has got.
     */
    void onBuffeing(int state, int percent, int extra);
}
