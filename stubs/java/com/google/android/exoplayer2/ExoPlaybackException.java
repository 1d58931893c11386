// Stand-in for ExoPlayer 2's old API (the served 2.14.2/2.19.1 lack it): a playback failure, from
// android.media.MediaPlayer's error callback or from opening the source.
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {

    public ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
