// Stand-in for ExoPlayer 2's old API (the served 2.14.2/2.19.1 lack it): a player that hands on to
// android.media.MediaPlayer and reports its states, errors and seeks to Player.EventListeners.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    /**
     * As ExoPlayer's C.TIME_UNSET: the duration of a live stream or of a source not yet prepared.
     */
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mediaPlayer;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private int repeatMode = REPEAT_MODE_OFF;

    SimpleExoPlayer(Context context) {
        this.context = context;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Opens the source in a new MediaPlayer. STATE_READY follows once it is prepared; a source
     * that cannot be opened reports onPlayerError, also later, on the main thread.
     */
    public void prepare(ExtractorMediaSource mediaSource) {
        releaseMediaPlayer();
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setLooping(repeatMode == REPEAT_MODE_ONE);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (playWhenReady) {
                    mp.start();
                }
                setPlaybackState(STATE_READY);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (repeatMode == REPEAT_MODE_ONE) {
                    // Looping normally keeps this from being called.
                    mp.seekTo(0);
                    mp.start();
                } else {
                    setPlaybackState(STATE_ENDED);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                fail(new ExoPlaybackException("MediaPlayer error " + what + ", " + extra, null));
                return true;
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                for (EventListener listener : listeners) {
                    listener.onSeekProcessed();
                }
            }
        });
        setPlaybackState(STATE_BUFFERING);
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", mediaSource.getDataSourceFactory().getUserAgent());
        try {
            player.setDataSource(context, mediaSource.getUri(), headers);
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException e) {
            final ExoPlaybackException error = new ExoPlaybackException("Cannot open " + mediaSource.getUri(), e);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer == player) {
                        fail(error);
                    }
                }
            });
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (playbackState == STATE_READY) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setRepeatMode(int repeatMode) {
        if (this.repeatMode == repeatMode) {
            return;
        }
        this.repeatMode = repeatMode;
        if (mediaPlayer != null) {
            // Only REPEAT_MODE_ONE loops here; any other mode, REPEAT_MODE_ALL included, plays
            // once, while ExoPlayer's REPEAT_MODE_ALL also repeats a single source.
            mediaPlayer.setLooping(repeatMode == REPEAT_MODE_ONE);
        }
        for (EventListener listener : listeners) {
            listener.onRepeatModeChanged(repeatMode);
        }
    }

    public long getCurrentPosition() {
        // Before preparing, this reports 0, whereas ExoPlayer reports the position set by an
        // earlier seek.
        return isPrepared() ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        int duration = isPrepared() ? mediaPlayer.getDuration() : -1;
        return duration > 0 ? duration : TIME_UNSET;
    }

    public void seekTo(long positionMs) {
        // Seeks made before the source is prepared are dropped here, whereas ExoPlayer keeps the
        // position and starts from it once ready.
        if (isPrepared()) {
            mediaPlayer.seekTo((int) positionMs);
        }
    }

    public void stop() {
        releaseMediaPlayer();
        setPlaybackState(STATE_IDLE);
    }

    public void release() {
        releaseMediaPlayer();
        listeners.clear();
        playbackState = STATE_IDLE;
    }

    private boolean isPrepared() {
        return playbackState == STATE_READY || playbackState == STATE_ENDED;
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void setPlaybackState(int playbackState) {
        if (this.playbackState == playbackState) {
            return;
        }
        this.playbackState = playbackState;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    private void fail(ExoPlaybackException error) {
        setPlaybackState(STATE_IDLE);
        for (EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
    }
}
