// Stand-in for ExoPlayer 2's old API (the served 2.14.2/2.19.1 lack it): the default extractors, which
// are android.media.MediaPlayer's own here.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
