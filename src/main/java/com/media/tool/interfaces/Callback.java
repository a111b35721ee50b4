package com.media.tool.interfaces;

/**
 * Player events of GLMediaPlayer. They are delivered on the thread that created the player view.
 */
public interface Callback {
    void onMediaPrepared();

    void onPlaybackComplete();

    /** true while video is buffering, false once it plays again. */
    void onBuffering(boolean on);

    void onMediaSeekComplete();

    void onEndOfFile();

    /** err is the status code the player reported. */
    void onMediaErr(int err);

    /** Absolute start time of the stream, in seconds since 1970. */
    void onStartUnixTime(int startUnixTime);

    void onDownloadSize(int downloadSize);

    /** The file given to startRecord is complete. */
    void onRecorderDone();

    void onStreamMode(int mode);

    void onVideoResolutionChanged(int width, int height);

    /** The first decoded frame was drawn. */
    void onFirstFrame();

    void onClick();

    void onDoubleClick();
}
