/*
 * Plays an audio stream as a started service controlled by action strings sent to onStartCommand.
 * A "start" action stores the stream URL, title, description, source tag and logo in fields and
 * calls startPlayback. startPlayback requests audio focus, builds an ExoPlayer for the URL and
 * starts a MetadataManager that reports stream titles. Once the player reports READY, the service
 * goes foreground with a media-style notification whose buttons send "playpause" and "stop" back
 * to this service. Player, focus and metadata events reach the UI as broadcasts, and every player
 * teardown goes through releasePlayer, whose code decides whether the service stops itself.
 */
package dalrovia.singh.nitnem;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class PlayerService extends Service implements AudioManager.OnAudioFocusChangeListener, MetadataListener {
    /**
     * Null whenever nothing is loaded; set only in startPlayback and cleared only in
     * releasePlayer, so most actions test it before touching the player.
     */
    SimpleExoPlayer player;
    String streamUrl, title, desc;
    AudioManager audioManager;
    /**
     * Play/pause state saved when focus is lost temporarily and applied again when focus returns;
     * it starts false.
     */
    boolean resumeOnFocus;
    MetadataManager metadataManager;
    /**
     * Latest stream title from onNewStreamTitle; releasePlayer resets it to "", and it is copied
     * into the "meta" broadcasts and the notification's tap intent.
     */
    String metaData = "";
    /**
     * True only after a transient focus loss; while set, "playpause" is ignored and "restart" does
     * not rebuild the player.
     */
    boolean pausedByFocus = false;
    /**
     * Source tag that chooses the notification icon and title, the repeat mode, and whether
     * "restart" applies; the "" start value lets equals() run before the first "start".
     */
    String from = "", logo;
    private MediaSessionCompat mediaSession;
    /**
     * Registered in onCreate and unregistered in onDestroy, so its lifetime matches the service.
     */
    NetworkChangeReceiver networkChangeReceiver;

    /**
     * Only an immediate grant counts as true; startPlayback treats any other result as refusal and
     * builds no player.
     */
    private boolean reqAudioFocus() {
        return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Builds the foreground notification from the current fields; it reads
     * player.getPlayWhenReady(), so it must run only while a player exists, as it does from the
     * READY callback.
     */
    Notification buildNotification(String title) {
        Bitmap bmpLargeIcon = null;
        // The random data URI makes each intent distinct under Intent.filterEquals, so getActivity
        // with request code 0 and no flags creates a new PendingIntent instead of returning an
        // earlier one that carries stale extras.
        Intent intent = new Intent(null, Uri.parse("hello : " + Math.random()), this, PlayerActivity.class);
        intent.putExtra("meta_data", metaData);
        intent.putExtra("title", title);
        intent.putExtra("desc", desc);
        intent.putExtra("from", from);
        intent.putExtra("logo", logo);
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);
        NotificationCompat.Builder n = new NotificationCompat.Builder(this);
        n.setSmallIcon(R.drawable.khanda_white);
        NotificationCompat.BigTextStyle bigStyle;
        // For these sources the logo string holds an asset path; the text from "channel_logos"
        // onward is opened, e.g. "x/channel_logos/a.png" becomes "channel_logos/a.png".
        if (from.equals("list") || from.equals("rozana_ek_shabad")) {
            if (logo.contains("channel_logos")) {
                bmpLargeIcon = getBitmapFromAsset(logo.substring(logo.indexOf("channel_logos")));
            }
            // getBitmapFromAsset returns null for a missing or undecodable asset, so the launcher
            // icon is used instead.
            if (bmpLargeIcon == null) {
                bmpLargeIcon = BitmapFactory.decodeResource(getResources(),
                        R.mipmap.ic_launcher_round);
            }
        } else if (from.equals("live kirtan") || from.equals("hukamnama")) {
            // Live sources always try the same fixed asset image before falling back to the
            // launcher icon.
            bmpLargeIcon = getBitmapFromAsset("channel_logos/" +
                    "cgolden_temple" +
                    "1.jpg");
            if (bmpLargeIcon == null) {
                bmpLargeIcon = GlobalApp.drawableToBitmap(getBaseContext(), R.mipmap.ic_launcher_round);
            }
        } else {
            bmpLargeIcon = GlobalApp.drawableToBitmap(getBaseContext(), R.mipmap.ic_launcher_round);
        }
        n.setLargeIcon(bmpLargeIcon);
        String contentTitle;
        if (from.equals("list")) {
            contentTitle = "Online Kirtan Stream - 24/7";
        } else if (from.equals("live kirtan")) {
            contentTitle = "Sri Harmandir Sahib - LIVE";
        } else if (from.equals("hukamnama")) {
            contentTitle = "Mukhwak Section";
        } else if (from.equals("waheguru simran")) {
            contentTitle = "Waheguru Simran";
        } else if (from.equals("rozana_ek_shabad")) {
            contentTitle = "Rozana Ek Shabad";
        } else {
            contentTitle = "Gurbani Files - Audio";
        }
        n.setContentTitle(contentTitle);
        n.setContentText(title);
        n.setSubText("ੴ");
        n.setChannelId("sikhismServiceChannel");
        n.setContentIntent(pi);
        n.setColor(getResources().getColor(R.color.colorAccent));
        bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.setSummaryText("Sikhi");
        bigStyle.setBigContentTitle(title);
        bigStyle.bigText(desc);
        n.setStyle(bigStyle);
        Notification notification;
        Intent stopIntent = new Intent(this, PlayerService.class);
        stopIntent.setAction("stop");
        PendingIntent stopPendingIntent =
                PendingIntent.getService(this, 0, stopIntent, 0);
        // Play and pause intents have the same component, action and request code, so they resolve
        // to one PendingIntent; the service decides what to do by toggling the current state.
        Intent playIntent = new Intent(this, PlayerService.class);
        playIntent.setAction("playpause");
        PendingIntent playPendingIntent =
                PendingIntent.getService(this, 0, playIntent, 0);
        Intent pauseIntent = new Intent(this, PlayerService.class);
        pauseIntent.setAction("playpause");
        PendingIntent pausePendingIntent =
                PendingIntent.getService(this, 0, pauseIntent, 0);
        // Exactly one of Play or Pause is added, so action 0 is that button and action 1 is Stop,
        // matching setShowActionsInCompactView(0, 1).
        if (player.getPlayWhenReady()) {
            n.addAction(R.drawable.ic_pause, "Pause",
                    pausePendingIntent);
        } else {
            n.addAction(R.drawable.ic_play, "Play",
                    playPendingIntent);
        }
        n.addAction(R.drawable.ic_stop, "Stop", stopPendingIntent);
        n.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                .setShowCancelButton(true)
                .setCancelButtonIntent(stopPendingIntent)
                .setShowActionsInCompactView(0, 1)
                .setMediaSession(mediaSession.getSessionToken()));
        notification = n.build();
        // Keeps clear-all from dismissing it; the plain assignment replaces any flags that build()
        // set.
        notification.flags = Notification.FLAG_NO_CLEAR;
        return notification;
    }

    /**
     * Does nothing when focus is refused; otherwise it overwrites the player field, so callers
     * release any existing player first, as "start" and "restart" do.
     */
    void startPlayback(boolean playWhenReady) {
        if (reqAudioFocus()) {
            player = ExoPlayerFactory.newSimpleInstance(getBaseContext());
            // Only the simran source loops its single item forever, so it never reaches
            // STATE_ENDED.
            if (from.equals("waheguru simran")) {
                player.setRepeatMode(Player.REPEAT_MODE_ONE);
            }
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            // Each call creates a fresh data source factory and bandwidth meter for this player
            // alone.
            DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "yourApplicationName"), bandwidthMeter);

            ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            ExtractorMediaSource mediaSource = new ExtractorMediaSource(Uri.parse(streamUrl),
                    dataSourceFactory, extractorsFactory, null, null);
            player.prepare(mediaSource);
            player.setPlayWhenReady(playWhenReady);
            player.addListener(new com.google.android.exoplayer2.Player.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                }

                @Override
                public void onLoadingChanged(boolean isLoading) {

                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // ExoPlayer reports state changes on playWhenReady changes too, so READY
                    // arrives again after every play or pause toggle, buffering or seek; each
                    // time, the notification is rebuilt with the right Play/Pause button and
                    // "player_started" is sent again.
                    if (playbackState == SimpleExoPlayer.STATE_READY) {
                        // The fixed id 25 makes every call replace the same notification instead
                        // of adding another.
                        startForeground(25, buildNotification(title));
                        Intent sendMetaData = new Intent("player_started");
                        sendMetaData.putExtra("meta_data", metaData);
                        sendMetaData.putExtra("title", title);
                        sendMetaData.putExtra("desc", desc);
                        sendBroadcast(sendMetaData);
                    } else if (playbackState == SimpleExoPlayer.STATE_ENDED) {
                        // A finished stream stops the whole service through code 1, which also
                        // sends "player_stop".
                        if (player != null) {
                            releasePlayer(1);
                        }
                        pausedByFocus = false;

                    }
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {

                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    // 0 means no network connection
                    if (GlobalApp.getConnectivityStatus(getBaseContext()) != 0) {
                        // Errors while offline keep the player, so a later "restart" can rebuild
                        // it. Code 3 also broadcasts "player_error".
                        releasePlayer(3);
                    }
                }

                @Override
                public void onPositionDiscontinuity(int reason) {

                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                }

                @Override
                public void onSeekProcessed() {

                }
            });
            // Starts stream-title polling for the decoded URL with this service as listener;
            // releasePlayer stops it and clears the field.
            metadataManager = MetadataManager
                    .getInstance()
                    .setUri(Uri.decode(streamUrl))
                    .setOnNewMetadataListener(this)
                    .setUserAgent(UserAgent.WINDOWS_MEDIA_PLAYER);
            metadataManager.start();
        }
    }

    /**
     * Returns null when the asset cannot be opened; decodeStream also yields null for data it
     * cannot decode, so callers must check for null.
     */
    public Bitmap getBitmapFromAsset(String strName) {
        AssetManager assetManager = getAssets();
        InputStream istr = null;
        Bitmap bitmap = null;
        try {
            istr = assetManager.open(strName);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
            return null;
        }
        return bitmap;
    }

    @Override
    public void onAudioFocusChange(int i) {
        Intent intent;
        switch (i) {
            // Restores the state saved at the last transient or duck loss and tells the UI which
            // one applies; since resumeOnFocus starts false, a gain with no recorded loss leaves
            // the player paused.
            case AudioManager.AUDIOFOCUS_GAIN:
                pausedByFocus = false;
                if (player == null) return;
                player.setPlayWhenReady(resumeOnFocus);
                if (resumeOnFocus) {
                    intent = new Intent("player_play");
                } else {
                    intent = new Intent("player_pause");
                }
                sendBroadcast(intent);
                break;
            // A permanent loss tears everything down through code 1, stopping the service.
            case AudioManager.AUDIOFOCUS_LOSS:
                releasePlayer(1);
                pausedByFocus = false;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // The flag is set before the null check, so it holds even when no player exists.
                pausedByFocus = true;
                if (player == null) return;
                resumeOnFocus = player.getPlayWhenReady();
                player.setPlayWhenReady(false);
                intent = new Intent("player_pause");
                sendBroadcast(intent);
                break;
            // Pauses exactly like a transient loss but leaves pausedByFocus false, so the user can
            // still toggle and "restart" still rebuilds.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                pausedByFocus = false;
                if (player == null) return;
                resumeOnFocus = player.getPlayWhenReady();
                player.setPlayWhenReady(false);
                intent = new Intent("player_pause");
                sendBroadcast(intent);
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Needed by reqAudioFocus and releasePlayer, so it must exist before any start command is
        // handled.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Its token is attached to the MediaStyle in buildNotification.
        mediaSession = new MediaSessionCompat(this, "Sikhi");
        networkChangeReceiver = new NetworkChangeReceiver();
        // Knowing the current status, it restarts nothing on the broadcast replayed at registration
        networkChangeReceiver.lastStatus = GlobalApp.getConnectivityStatus(this);
        registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(networkChangeReceiver);
        mediaSession.release();
        super.onDestroy();
    }

    @Override
    public void onNewHeaders(String url, List<String> icyName, List<String> icyDescription,
                             List<String> icyBr, List<String> icyGenre, List<String> iceAudioInfo) {
        StringBuilder sb = new StringBuilder();
        for (String nameMetadata : icyName) {
            sb.append(nameMetadata).append(" ");
        }
        sb = new StringBuilder();
        for (String descriptionMetadata : icyDescription) {
            sb.append(descriptionMetadata).append(" ");
        }
        sb = new StringBuilder();
        for (String brMetadata : icyBr) {
            sb.append(brMetadata).append(" ");
        }
        sb = new StringBuilder();
        for (String genreMetadata : icyGenre) {
            sb.append(genreMetadata).append(" ");
        }
        sb = new StringBuilder();
        for (String audioInfoMetadata : iceAudioInfo) {
            sb.append(audioInfoMetadata).append(" ");
        }
    }

    @Override
    public void onNewStreamTitle(String url, String streamTitle) {
        // Only the broadcast carries the new title at once; the notification's tap intent picks it
        // up the next time buildNotification runs.
        metaData = streamTitle;
        Intent i = new Intent("meta");
        i.putExtra("meta_data", metaData);
        i.putExtra("title", title);
        i.putExtra("desc", desc);
        sendBroadcast(i);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY can restart the service with a null intent; that case does nothing.
        if (intent != null) {
            if (intent.getAction().equals("start")) {
                streamUrl = intent.getStringExtra("url");
                title = intent.getStringExtra("title");
                desc = intent.getStringExtra("desc");
                from = intent.getStringExtra("from");
                logo = intent.getStringExtra("logo");
                // Code 2 frees the old player without stopping the service or sending
                // "player_stop", so the new player replaces it under the same service.
                if (player != null) {
                    releasePlayer(2);
                }
                startPlayback(true);
                // A new focus request gets no gain callback, so an earlier transient loss no
                // longer holds.
                pausedByFocus = false;
            } else if (intent.getAction().equals("restart")) {
                // Rebuilds the current stream while keeping its play/pause state, but not for the
                // two sources named here, not when no player exists, and not while a transient
                // focus loss holds.
                if (!from.equals("listen bani") && !from.equals("waheguru simran")) {
                    if (player != null && !pausedByFocus) {
                        // The state is read before releasePlayer, which sets player to null.
                        boolean state = player.getPlayWhenReady();
                        releasePlayer(2);
                        startPlayback(state);
                    }
                }
            } else if (intent.getAction().equals("playpause")) {
                // While a transient focus loss holds, the user cannot toggle; the focus gain
                // decides the state.
                if (pausedByFocus) {
                    return START_STICKY;
                }
                // 0 means no network connection
                if (player != null && GlobalApp.getConnectivityStatus(getBaseContext()) == 0) {
                    return START_STICKY;
                }
                if (player != null) {
                    // Flips the state and reports the new one, e.g. a playing player (true) is set
                    // to false and "player_pause" is sent.
                    boolean state = player.getPlayWhenReady();
                    player.setPlayWhenReady(!state);
                    if (state) {
                        sendBroadcast(new Intent("player_pause"));
                    } else {
                        sendBroadcast(new Intent("player_play"));
                    }
                }
                pausedByFocus = false;
            } else if (intent.getAction().equals("stop")) {
                if (player != null) {
                    releasePlayer(1);
                }
                pausedByFocus = false;
            } else if (intent.getAction().equals("send_meta")) {
                Intent i;
                if (player != null) {
                    i = new Intent("meta");
                    i.putExtra("meta_data", metaData);
                    i.putExtra("title", title);
                    i.putExtra("desc", desc);
                } else {
                    i = new Intent("player_not_working");
                }
                sendBroadcast(i);
            } else if (intent.getAction().equals("player_state")) {
                if (player == null) return START_STICKY;
                Intent i = new Intent("player_state");
                i.putExtra("state", player.getPlayWhenReady());
                sendBroadcast(i);
            } else if (intent.getAction().equals("player_in_memory")) {
                Intent i;
                if (player == null) {
                    i = new Intent("player_in_memory").putExtra("state", false);
                } else {
                    i = new Intent("player_in_memory").putExtra("state", true).putExtra("from", from);
                }
                sendBroadcast(i);
            } else if (intent.getAction().equals("player_time")) {
                if (player == null) return START_STICKY;
                // Both values are in milliseconds; getDuration returns C.TIME_UNSET while the
                // length is unknown, as it is for a live stream.
                long currentDuration = player.getCurrentPosition();
                long totalDuration = player.getDuration();
                Intent i = new Intent("player_time");
                i.putExtra("duration", totalDuration);
                i.putExtra("current_duration", currentDuration);
                sendBroadcast(i);

            } else if (intent.getAction().equals("player_seek")) {
                if (player == null) return START_STICKY;
                // The "seek" extra is a percentage from 0 to 100; when it is absent, 0 seeks to
                // the start.
                int progress = intent.getIntExtra("seek", 0);
                int seekPosition = progressToTimer(progress, (int) player.getDuration());
                player.seekTo(seekPosition);
            }
        }
        return START_STICKY;
    }

    /**
     * Converts a percentage of the duration to milliseconds after truncating the duration to whole
     * seconds, e.g. progress 50 and 125400 ms give 125 s, then 62.5 truncated to 62, then 62000
     * ms.
     */
    public int progressToTimer(int progress, int totalDuration) {
        int currentDuration;
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double) progress) / 100) * totalDuration);
        // return current duration in milliseconds
        return currentDuration * 1000;
    }

    /**
     * Code 1 stops the service and broadcasts "player_stop". Code 3 broadcasts "player_error" and
     * stops. Code 2 only frees the player so a new one can follow.
     */
    public void releasePlayer(int code) {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        if (metadataManager != null) {
            metadataManager.stop();
            metadataManager = null;
        }
        // Every code clears the stored title and sends an empty "meta", so the UI drops the old
        // title even when a new player follows at once.
        metaData = "";
        sendBroadcast(new Intent("meta").putExtra("meta_data", ""));
        if (code == 1) {
            stopForeground(true);
            stopSelf();
            sendBroadcast(new Intent("player_stop"));
        } else if (code == 3) {
            sendBroadcast(new Intent("player_error"));
            stopForeground(true);
            stopSelf();
        }
        // Focus is given up for code 2 as well; the startPlayback that follows requests it again.
        audioManager.abandonAudioFocus(this);

    }

}
