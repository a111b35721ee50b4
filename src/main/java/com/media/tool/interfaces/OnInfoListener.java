package com.media.tool.interfaces;

import com.media.tool.MediaPlayer;

/**
 * Stream information of MediaPlayer: what is one of MediaPlayer.MEDIA_DURATION_UPDATE or
 * MEDIA_START_TIME_UPDATE.
 */
public interface OnInfoListener {
    void onInfo(MediaPlayer player, int what, int value, int extra);
}
