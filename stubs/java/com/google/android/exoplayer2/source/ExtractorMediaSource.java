// Stand-in for ExoPlayer 2's old API (the served 2.14.2/2.19.1 lack it): a media source read from a URI
// through a data source factory; SimpleExoPlayer hands both to android.media.MediaPlayer.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * ExoPlayer's ExtractorMediaSource is a MediaSource; this one implements nothing and only holds
 * the URI and factory.
 */
public final class ExtractorMediaSource {
    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    /**
     * The extractors are android.media.MediaPlayer's own, and no source events are reported, so
     * the last three arguments are not used.
     */
    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
                                Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    public Uri getUri() {
        return uri;
    }

    public DataSource.Factory getDataSourceFactory() {
        return dataSourceFactory;
    }

    public interface EventListener {
    }
}
