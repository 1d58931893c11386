// Stand-in for ExoPlayer 2's old API (the served 2.14.2/2.19.1 lack it): a listener parameter type only;
// this player reports no tracks.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {

    private TrackGroupArray() {
    }
}
