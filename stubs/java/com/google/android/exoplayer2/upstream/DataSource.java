// Stand-in for ExoPlayer 2's old API (the served 2.14.2/2.19.1 lack it): where a media source reads its
// data from. Here a factory only says how the player's HTTP requests name themselves.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
        /**
         * ExoPlayer's Factory declares createDataSource(), not getUserAgent().
         */
        String getUserAgent();
    }
}
