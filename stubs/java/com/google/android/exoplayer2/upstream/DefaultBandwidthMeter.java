// Stand-in for ExoPlayer 2's old API (the served 2.14.2/2.19.1 lack it): the bandwidth meter handed to
// the data source factory. android.media.MediaPlayer measures nothing it could report.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
