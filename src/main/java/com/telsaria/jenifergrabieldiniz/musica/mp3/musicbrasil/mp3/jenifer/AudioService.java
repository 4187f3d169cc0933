/*
 * Keeps one MediaPlayer for the current track of the adopted playlist. onStartCommand maps each
 * action to play, pause, stop or a move. startTrack releases the old player and prepares a new one
 * asynchronously, and onPrepared starts it only if playWhenReady is still set. Every state change
 * goes through setState, which copies the state into playlist.playerState and broadcasts it
 * locally with activePlayerType. A play for a list the service does not hold stores
 * pendingPlaylistId and fires the load intent; it finishes in adopt once a manager's loaded list
 * is posted to the main thread through the static instance.
 */
package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;

/**
 * Plays the tracks of a playlist with MediaPlayer: started with the play, pause, stop, previous
 * and next actions, bound for its state, and telling every change by local broadcasts.
 */
public class AudioService extends Service
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Preparing lasts from startTrack until onPrepared; only a player that is Paused and prepared
     * resumes without being rebuilt.
     */
    public enum State { Stopped, Preparing, Playing, Paused }

    private static final String ACTION_PREFIX = "com.example.audioapp.audio.action.";
    private static final String ACTION_PLAY = ACTION_PREFIX + "PLAY";
    private static final String ACTION_PAUSE = ACTION_PREFIX + "PAUSE";
    private static final String ACTION_STOP = ACTION_PREFIX + "STOP";
    private static final String ACTION_PREVIOUS = ACTION_PREFIX + "PREVIOUS";
    private static final String ACTION_NEXT = ACTION_PREFIX + "NEXT";
    private static final String EXTRA_PREFIX = "com.example.audioapp.extra.";
    private static final String EXTRA_TRACK_INDEX = EXTRA_PREFIX + "TRACK_INDEX";
    private static final String EXTRA_PLAYER_TYPE = EXTRA_PREFIX + "PLAYER_TYPE";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_PLAYLIST_LOAD_INTENT = EXTRA_PREFIX + "PLAYLIST_LOAD_INTENT";
    private static final String EXTRA_STATE = EXTRA_PREFIX + "STATE";
    private static final String EXTRA_NOW_PLAYING_TEXT = EXTRA_PREFIX + "NOW_PLAYING_TEXT";
    private static final String EXTRA_SEEK_POSITION = EXTRA_PREFIX + "SEEK_POSITION";
    private static final String EXTRA_ERROR_MESSAGE = EXTRA_PREFIX + "ERROR_MESSAGE";
    private static final String BROADCAST_PREFIX = "com.example.audioapp.broadcast.";
    private static final String BROADCAST_STATE_CHANGED = BROADCAST_PREFIX + "STATE_CHANGED";
    private static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = BROADCAST_PREFIX + "NOW_PLAYING_TEXT_CHANGED";
    private static final String BROADCAST_POSITION_CHANGED = BROADCAST_PREFIX + "POSITION_CHANGED";
    private static final String BROADCAST_TRACK_CHANGED = BROADCAST_PREFIX + "TRACK_CHANGED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    /** The running service, to which the playlist managers hand the lists they load. */
    private static volatile AudioService instance;

    /**
     * Taken from each start intent that carries the extra and otherwise kept; echoed in every
     * state broadcast.
     */
    public int activePlayerType;
    private LocalBroadcastManager broadcastManager;
    private Handler handler;
    private MediaPlayer player;
    /**
     * True only between onPrepared and the next release; seekTo, getCurrentPosition and
     * getDuration touch the player only while it is set.
     */
    private boolean prepared;
    /**
     * Decides in onPrepared whether the prepared player starts or waits as Paused, so pause and
     * stop clear it to keep a preparation still running from starting playback.
     */
    private boolean playWhenReady;
    private boolean streaming;
    private State state = State.Stopped;
    private Playlist playlist;
    private AudioItem currentItem;
    /** A play from a finished download waits for this list to be loaded. */
    private String pendingPlaylistId;
    /**
     * -1 leaves the playlist on its current track when the waited-for play runs, because
     * setCurrentIndex ignores indexes out of range.
     */
    private int pendingIndex = -1;

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // handOver posts adopt to this main-thread handler, so the playlist fields change on the
        // main thread whatever thread loaded the list.
        handler = new Handler(Looper.getMainLooper());
        // onDestroy clears this only if it still points to this service, so an older service being
        // destroyed cannot wipe a newer one.
        instance = this;
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder that holds the service only weakly.
        return new LocalBinder<>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // A start intent without the extra keeps the previous player type.
            activePlayerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, activePlayerType);
            if (ACTION_PLAY.equals(action)) {
                // -1 means no index given; play then keeps the playlist's current track.
                int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
                String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
                PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
                // The list is loaded only when a load intent is given and the held list has
                // another id. For example, holding list "a", a play for "b" waits for the load,
                // while a play for "a" plays at once.
                if (playlistId != null && loadIntent != null && (playlist == null || !playlistId.equals(playlist.id))) {
                    // The list is loaded first; onPlaylistLoaded then plays the track.
                    pendingPlaylistId = playlistId;
                    pendingIndex = index;
                    try {
                        loadIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        // Clearing the pending id keeps a list loaded later under that id from
                        // being taken as the play that waited for it.
                        pendingPlaylistId = null;
                        broadcastError(e.toString());
                    }
                } else {
                    play(index);
                }
            } else if (ACTION_PAUSE.equals(action)) {
                pause();
            } else if (ACTION_STOP.equals(action)) {
                stop();
            } else if (ACTION_PREVIOUS.equals(action)) {
                if (playlist != null) {
                    // With no playlist, previous and next do nothing; the playlist's own move sets
                    // its current index before moveTo acts.
                    moveTo(playlist.previous());
                }
            } else if (ACTION_NEXT.equals(action)) {
                if (playlist != null) {
                    // MANUAL makes next wrap from the last track to the first whatever the repeat
                    // mode.
                    moveTo(playlist.next(Playlist.Trigger.MANUAL));
                }
            }
        }
        // START_NOT_STICKY: after the process is killed the service is not restarted with a null
        // intent.
        return START_NOT_STICKY;
    }

    /** A manager loaded a list: the service adopts it when it is its own or the one a play waits for. */
    static void onPlaylistLoaded(Playlist playlist) {
        handOver(playlist);
    }

    static void onPlaylistExpanded(Playlist playlist) {
        handOver(playlist);
    }

    private static void handOver(final Playlist list) {
        final AudioService service = instance;
        if (service != null && list != null) {
            // The instance is read when handOver is called, and adopt runs later on the main
            // thread with that service.
            service.handler.post(new Runnable() {
                @Override
                public void run() {
                    service.adopt(list);
                }
            });
        }
    }

    private void adopt(Playlist list) {
        // The list a play waits for is taken first, and the index stored with that play is played
        // from it.
        if (list.id != null && list.id.equals(pendingPlaylistId)) {
            pendingPlaylistId = null;
            setPlaylist(list);
            play(pendingIndex);
        } else if (playlist != null && !list.sameAs(playlist) && list.matches(playlist)) {
            list.setCurrentIndex(playlist.getCurrentIndex());
            setPlaylist(list);
        }
    }

    /** Plays the track at index, or the current one; the track already playing or paused goes on. */
    private void play(int index) {
        if (playlist == null) {
            return;
        }
        // An invalid index, such as -1, leaves the current index, so play(-1) plays the current
        // track.
        playlist.setCurrentIndex(index);
        AudioItem item = playlist.getCurrentItem();
        if (item == null) {
            return;
        }
        playWhenReady = true;
        // The same track with a live player is not restarted: it resumes only if Paused and
        // prepared. If it is still preparing, the playWhenReady set above makes onPrepared start
        // it.
        if (player != null && item.matches(currentItem)) {
            if (state == State.Paused && prepared) {
                player.start();
                setState(State.Playing);
            }
        } else {
            startTrack(item);
        }
    }

    private void startTrack(AudioItem item) {
        // Releasing first ensures there is only one MediaPlayer at a time.
        release();
        currentItem = item;
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            setDataSource(player, item);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // stop also calls stopSelf, so a track that cannot be opened ends the service before
            // the error is broadcast.
            stop();
            broadcastError(getString(R.string.error_unable_to_play, getNowPlayingText()));
            return;
        }
        // Preparing is broadcast before the track and now-playing text changes, and playback waits
        // for onPrepared or onError.
        setState(State.Preparing);
        broadcast(new Intent(BROADCAST_TRACK_CHANGED));
        broadcast(new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_NOW_PLAYING_TEXT, getNowPlayingText()));
        player.prepareAsync();
    }

    /** Where a track is played from: an asset of the playlist's folder, or its uri streamed. */
    private void setDataSource(MediaPlayer player, AudioItem item) throws IOException {
        // A downloaded copy in the cache the activity selects is played instead of the stream.
        AudioCacheMap cache = AudioCacheService.getCacheMap("audio_cache.dat");
        // A cache entry is used only if its file still exists; otherwise the track falls back to
        // its asset or stream.
        String cachedPath = cache != null && cache.isCached(item.uri) ? cache.getPath(item.uri) : null;
        if (cachedPath != null && new File(cachedPath).exists()) {
            streaming = false;
            player.setDataSource(cachedPath);
            return;
        }
        streaming = !item.isAsset();
        if (streaming) {
            player.setDataSource(item.uri);
        } else {
            String folder = playlist.assetFolder;
            AssetFileDescriptor descriptor =
                    getAssets().openFd(folder != null && !"".equals(folder) ? folder + "/" + item.uri : item.uri);
            try {
                player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            } finally {
                // The descriptor is closed in finally, even when setDataSource throws.
                descriptor.close();
            }
        }
    }

    private void moveTo(int index) {
        // While stopped, a move only reports the new track and the Stopped state, so the UI shows
        // the track without playing it.
        if (state == State.Stopped) {
            broadcast(new Intent(BROADCAST_TRACK_CHANGED));
            setState(State.Stopped);
        } else if (playlist.isValidIndex(index)) {
            // Otherwise the new track starts preparing at once, and playWhenReady is kept, so
            // moving from a paused track ends with the new one Paused. An index of -1 is ignored.
            startTrack(playlist.getItem(index));
        }
    }

    private void pause() {
        playWhenReady = false;
        // In Preparing, clearing playWhenReady is enough: onPrepared then ends in Paused instead
        // of starting.
        if (state == State.Playing) {
            player.pause();
            setState(State.Paused);
        }
    }

    private void stop() {
        playWhenReady = false;
        release();
        // The check keeps a repeated stop from broadcasting Stopped again.
        if (state != State.Stopped) {
            setState(State.Stopped);
        }
        stopSelf();
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        // prepared is reset even when there was no player, so the position and duration getters
        // report -1.
        prepared = false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        prepared = true;
        if (playWhenReady) {
            mediaPlayer.start();
            setState(State.Playing);
        } else {
            setState(State.Paused);
        }
    }

    /** The next track follows the repeat mode and the play order; after the last one it stops. */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // ONE_TRACK returns the same index, and startTrack plays that track again with a new
        // player; with OFF, the end of the last track gives -1 and stops the service.
        int index = playlist != null ? playlist.next(Playlist.Trigger.TRACK_ENDED) : -1;
        if (index == -1) {
            stop();
        } else {
            startTrack(playlist.getItem(index));
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        String text = getString(R.string.error_unable_to_play, getNowPlayingText());
        stop();
        broadcastError(text);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    private void setState(State state) {
        this.state = state;
        if (playlist != null) {
            // The adapter reads this copy to draw the indicator on the current row.
            playlist.playerState = state;
        }
        broadcast(new Intent(BROADCAST_STATE_CHANGED).putExtra(EXTRA_STATE, state.name())
                .putExtra(EXTRA_PLAYER_TYPE, activePlayerType));
    }

    private void broadcastError(String message) {
        broadcast(new Intent(BROADCAST_ERROR).putExtra(EXTRA_ERROR_MESSAGE, message));
    }

    private void broadcast(Intent intent) {
        // Because every broadcast carries CATEGORY_DEFAULT, a receiver's IntentFilter must list
        // that category as well as the action.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The action strings are private, so clients build their start intents with these getters.
     */
    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        // This only affects the next onPrepared; a player already prepared is not started or
        // paused here.
        this.playWhenReady = playWhenReady;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        if (playlist != null) {
            // The service's current state is copied into the new list so its rows show the right
            // indicator at once.
            playlist.playerState = state;
        }
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public State getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == State.Playing;
    }

    public boolean isPaused() {
        return state == State.Paused;
    }

    public boolean isStopped() {
        return state == State.Stopped;
    }

    public boolean isPrepared() {
        return prepared;
    }

    /** True while a track that is not an asset is played from its uri. */
    public boolean isStreaming() {
        return streaming && state != State.Stopped;
    }

    public void setRepeatMode(Playlist.RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
    }

    public Playlist.RepeatMode getRepeatMode() {
        return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
    }

    public Playlist.ShuffleMode getShuffleMode() {
        return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    public void seekTo(int position) {
        // A seek before preparation ends is dropped and not broadcast.
        if (prepared) {
            player.seekTo(position);
            broadcast(new Intent(BROADCAST_POSITION_CHANGED).putExtra(EXTRA_SEEK_POSITION, position));
        }
    }

    /** In milliseconds; -1 when unknown. */
    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : -1;
    }

    /** In milliseconds; -1 when unknown, as for a live stream. */
    public int getDuration() {
        return prepared ? player.getDuration() : -1;
    }

    /** The title of the current track, or its uri when it has none. */
    public String getNowPlayingText() {
        if (currentItem == null) {
            // With no track yet, the text is the empty string rather than null.
            return "";
        }
        return currentItem.title != null && currentItem.title.length() > 0 ? currentItem.title : currentItem.uri;
    }
}
