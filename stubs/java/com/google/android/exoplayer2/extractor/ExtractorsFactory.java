// Stand-in for ExoPlayer 2's old API (the served 2.14.2/2.19.1 lack it): the container extractors of a
// media source. android.media.MediaPlayer does the extracting here.
package com.google.android.exoplayer2.extractor;

/**
 * ExoPlayer's declares createExtractors(); this one declares nothing.
 */
public interface ExtractorsFactory {
}
