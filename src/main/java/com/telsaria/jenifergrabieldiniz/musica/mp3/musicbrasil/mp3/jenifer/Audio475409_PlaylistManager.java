/*
 * Runs playlist load, expand and save requests one intent at a time on the IntentService worker
 * thread and reports each outcome with a local broadcast. Each step records a PlaylistStatus in a
 * volatile field and also in private SharedPreferences, so the static helpers such as getStatus
 * can read the last status without a service instance. The loaded or expanded playlist lives in a
 * static field shared through getCurrentPlaylist and setCurrentPlaylist; EXPAND builds from it and
 * SAVE writes it out. A cancel is handled in onStartCommand on the main thread, which flags the
 * service, the active loader and the expander while the worker is still busy; onDestroy cancels a
 * running expander and, unless the status is SAVING, an active loader.
 */
package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio475409_PlaylistManager extends IntentService {

    /**
     * These action strings choose the branch in onHandleIntent; CANCEL_ACTION is also checked in
     * onStartCommand so it can act before the queue reaches it.
     */
    private static final String LOAD_ACTION = "com.example.fanapp.musica.mp3.musicbrasil.mp3.player.Audio475409.PlaylistManager.action.LOAD";
    private static final String SAVE_ACTION = "com.example.fanapp.musica.mp3.musicbrasil.mp3.player.Audio475409.PlaylistManager.action.SAVE";
    private static final String EXPAND_ACTION = "com.example.fanapp.musica.mp3.musicbrasil.mp3.player.Audio475409.PlaylistManager.action.EXPAND";
    private static final String CANCEL_ACTION = "com.example.fanapp.musica.mp3.musicbrasil.mp3.player.Audio475409.PlaylistManager.action.CANCEL";

    /**
     * These extra keys are read from incoming intents and put on outgoing broadcasts; the four
     * resource-id extras read as 0 when absent.
     */
    private static final String FILENAME_EXTRA = "com.example.fanapp.musica.mp3.musicbrasil.mp3.player.PlaylistManager.extra.FILENAME";
    private static final String PLAYLIST_ID_EXTRA = "com.example.fanapp.musica.mp3.musicbrasil.mp3.player.PlaylistManager.extra.PLAYLIST_ID";
    private static final String FILES_RES_ID_EXTRA = "com.example.fanapp.musica.mp3.musicbrasil.mp3.player.PlaylistManager.extra.FILES_RES_ID";
    private static final String TITLES_RES_ID_EXTRA = "com.example.fanapp.musica.mp3.musicbrasil.mp3.player.PlaylistManager.extra.TITLES_RES_ID";
    private static final String DESCRIPTIONS_RES_ID_EXTRA = "com.example.fanapp.musica.mp3.musicbrasil.mp3.player.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String TRACK_TYPES_RES_ID_EXTRA = "com.example.fanapp.musica.mp3.musicbrasil.mp3.player.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String SAVE_AFTER_EXPANDING_EXTRA = "com.example.fanapp.musica.mp3.musicbrasil.mp3.player.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String MAX_AGE_MILLISECS_EXTRA = "com.example.fanapp.musica.mp3.musicbrasil.mp3.player.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Every broadcast goes through LocalBroadcastManager with the DEFAULT category; ERROR and
     * PLAYLIST_NOT_LOADED carry STATUS_EXTRA holding the status name.
     */
    private static final String PLAYLIST_SAVED_BROADCAST = "com.example.fanapp.musica.mp3.musicbrasil.mp3.player.Audio475409.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String PLAYLIST_LOADED_BROADCAST = "com.example.fanapp.musica.mp3.musicbrasil.mp3.player.Audio475409.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED_BROADCAST = "com.example.fanapp.musica.mp3.musicbrasil.mp3.player.Audio475409.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ERROR_BROADCAST = "com.example.fanapp.musica.mp3.musicbrasil.mp3.player.Audio475409.PlaylistManager.broadcast.ERROR";
    private static final String PLAYLIST_EXPANDED_BROADCAST = "com.example.fanapp.musica.mp3.musicbrasil.mp3.player.Audio475409.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String STATUS_EXTRA = "com.example.fanapp.musica.mp3.musicbrasil.mp3.player.PlaylistManager.extra.STATUS";
    /**
     * The preferences file holds one entry: STATUS_KEY mapped to the enum name of the last status,
     * parsed back with valueOf in getStatus.
     */
    private static final String STATUS_PREFS = "com.example.fanapp.musica.mp3.musicbrasil.mp3.player.Audio475409.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";

    /**
     * Static, so it stays set after the service instance is gone; successful LOAD and EXPAND
     * replace it, and SAVE writes whatever it holds.
     */
    private static Playlist currentPlaylist;

    /**
     * These fields are written on the worker thread and read from onStartCommand and onDestroy on
     * the main thread, hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only in onStartCommand and never cleared, so any LOAD or EXPAND this instance handles
     * afterwards ends as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Assigned in onCreate, which runs before any intent is handled.
     */
    private LocalBroadcastManager localBroadcastManager;
    
/**
 * Constructs a new {@link Audio475409_PlaylistManager} instance.
 */
 public Audio475409_PlaylistManager() {
  // The name given to super names the IntentService worker thread.
  super("Audio475409_PlaylistManager");
 }
 
    /**
     * Create an intent for loading a playlist in the background.
     * @param playlistFile the path of the playlist to load
     */
    static Intent createLoadIntent(final Context context, final String playlistFile) {
        // An explicit intent aimed at this service class.
        final Intent intent = new Intent(LOAD_ACTION, null,
                context, Audio475409_PlaylistManager.class);
        intent.putExtra(FILENAME_EXTRA, playlistFile);
        // A max age of 0 turns the staleness check in load off, because that check needs
        // maxAgeMillis > 0; the one-day default in onHandleIntent applies only to intents without
        // this extra.
        intent.putExtra(MAX_AGE_MILLISECS_EXTRA, 0L);
        return intent;
    }

    /**
     * Returns null when the read is cancelled, fails, is stale, is not found or throws. On a
     * cancelled read the status is left unchanged; a failed read sets ERROR_LOADING.
     */
    private Playlist load(final String playlistFile, final long maxAgeMillis) {
        Playlist playlist = null;
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                // The clock is read before the file, so reading time does not count toward the
                // age. Example: timestamp 1,000, currentTime 90,001,000, max age 86,400,000 gives
                // an age of 90,000,000, which is over the limit, so the status is STALE.
                final long currentTime = System.currentTimeMillis();
                this.loader.load(this, playlistFile);
                if (!this.loader.isCancelled() && !this.loader.isFailed()) {
                    final long fileAge = currentTime - this.loader.timestamp;
                    // A negative age, meaning a timestamp later than now, is treated as stale too.
                    if (maxAgeMillis > 0 && (fileAge < 0 || fileAge > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                        playlist = null;
                    }
                    else {
                        playlist = this.loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears of the playlist here, before onHandleIntent stores it
                        // in currentPlaylist and sends PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (this.loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (final FileNotFoundException e) {
                // A missing file returns null, and onHandleIntent then sends PLAYLIST_NOT_LOADED
                // carrying NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }
    
    /**
     * Reads the persisted status, giving UNKNOWN when no entry exists; it reflects the last value
     * written, not whether work is running now.
     */
    static PlaylistStatus getStatus(final ContextWrapper contextWrapper) {
        SharedPreferences prefs;
        PlaylistStatus status = (prefs = contextWrapper.getSharedPreferences(STATUS_PREFS, MODE_PRIVATE)) != null
                && prefs.contains(STATUS_KEY) ? PlaylistStatus.valueOf(prefs.getString(STATUS_KEY,
                PlaylistStatus.UNKNOWN.name())) : PlaylistStatus.UNKNOWN;
        return status;
    }
    
    /**
     * Matches the start of the action and broadcast strings above, but not the extra keys, whose
     * prefix lacks the Audio475409 segment.
     */
    public static String getActionPrefix() {
        return "com.example.fanapp.musica.mp3.musicbrasil.mp3.player.Audio475409.PlaylistManager.";
    }
    
    /**
     * Lets other code install the playlist that later EXPAND and SAVE intents act on.
     */
    static void setCurrentPlaylist(final Playlist currentPlaylist) {
        Audio475409_PlaylistManager.currentPlaylist = currentPlaylist;
    }
    
    /**
     * A null playlist, or a null or empty filename, ends in ERROR_SAVING and an ERROR broadcast
     * with the filename when one is given. Otherwise the playlist is wrapped in a new loader
     * stored in this.loader, so onStartCommand can reach it, and success sends PLAYLIST_SAVED with
     * the filename.
     */
    private void save(final Playlist playlist, final String playlistFile) {
        if (playlist == null || playlistFile == null || "".equals(playlistFile)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFile, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader != null) {
                try {
                    this.loader.save(this, playlistFile);
                    setStatus(PlaylistStatus.SAVED);
                    final Intent intent = new Intent();
                    intent.setAction(PLAYLIST_SAVED_BROADCAST);
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.putExtra(FILENAME_EXTRA, playlistFile);
                    this.localBroadcastManager.sendBroadcast(intent);
                } catch (final IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(playlistFile, null);
                }
            }
        }
    }
    
    /**
     * The field and the stored value are updated together; commit writes synchronously, so
     * getStatus called from elsewhere sees the new value once this returns.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        final SharedPreferences prefs = getSharedPreferences(STATUS_PREFS, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor;
            if ((editor = prefs.edit()) != null) {
                editor.putString(STATUS_KEY, status.name());
                editor.commit();
            }
        }
    }
    
    /**
     * The broadcast carries this.status, so callers set the status first; the filename and id
     * extras are added only when they are non-null.
     */
    private void broadcastError(final String playlistFile, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(ERROR_BROADCAST);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(STATUS_EXTRA, this.status.name());
        if (playlistFile != null) {
            intent.putExtra(FILENAME_EXTRA, playlistFile);
        }
        if (playlistId != null) {
            intent.putExtra(PLAYLIST_ID_EXTRA, playlistId);
        }
        this.localBroadcastManager.sendBroadcast(intent);
    }
    
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These checks read the persisted status, not the field, so they work from any context even
     * when no service instance is running.
     */
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Check whether a playlist is loading or expanding.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    /**
     * Check whether a playlist is saving or expanding.
     */
    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    @Override
     public void onCreate() {
      super.onCreate();
      // Fetched once per instance; all broadcasts from this service stay inside the app process.
      this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
     }
     
    @Override
    public void onDestroy() {
        // While SAVING the loader is left running; otherwise an active load or save is cancelled
        // by setting its state field directly.
        if (this.status != PlaylistStatus.SAVING) {
            if (this.loader != null && (this.loader.isLoading() || this.loader.isSaving())) {
                this.loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }
        // An expander that has started or is still expanding is cancelled whatever the status is.
        if (this.expander != null) {
            if (this.expander.isStarted() || this.expander.isExpanding()) {
                this.expander.cancel();
            }
        }
        super.onDestroy();
    }
    
    /**
     * Runs on the worker thread, one queued intent at a time; an intent with an unknown action, or
     * a CANCEL intent, does nothing here.
     */
    @Override 
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (LOAD_ACTION.equals(action)) {
                // LOADING is stored before the read so that isLoadingOrExpanding reports true
                // while it runs.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(FILENAME_EXTRA);
                // Without the extra, the maximum age is DateUtils.DAY_IN_MILLIS (86,400,000 ms);
                // intents from createLoadIntent pass 0 instead.
                final long maxAgeMillis = intent.getLongExtra(MAX_AGE_MILLISECS_EXTRA,
                        DateUtils.DAY_IN_MILLIS); // 24 hours as the default max age
                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = load(filename, maxAgeMillis);
                    // Cancellation is checked before the result, so a cancel during the read wins
                    // even if a playlist came back; an expander cancelled earlier in this instance
                    // also counts.
                    if (this.cancelled
                            || (this.loader != null && this.loader.isCancelled())
                            || (this.expander != null && this.expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        final Intent intent2 = new Intent();
                        intent2.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
                        intent2.addCategory("android.intent.category.DEFAULT");
                        intent2.putExtra(STATUS_EXTRA, this.status.name());
                        intent2.putExtra(FILENAME_EXTRA, filename);
                        this.localBroadcastManager.sendBroadcast(intent2);
                    } else {
                        if (playlist != null) {
                            final Intent intent3 = new Intent();
                            intent3.setAction(PLAYLIST_LOADED_BROADCAST);
                            intent3.addCategory("android.intent.category.DEFAULT");
                            // currentPlaylist is replaced before the broadcast, so a receiver
                            // calling getCurrentPlaylist gets the new playlist.
                            currentPlaylist = playlist;
                            intent3.putExtra(FILENAME_EXTRA, filename);
                            intent3.putExtra(PLAYLIST_ID_EXTRA,
                                    playlist.id);
                            this.localBroadcastManager.sendBroadcast(intent3);
                        }
                    }
                } else {
                    // A null or empty filename fails at once, without touching the loader.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (EXPAND_ACTION.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                boolean saveAfterExpand = false;
                // The static field is read once, so the expansion uses one playlist even if
                // setCurrentPlaylist runs meanwhile.
                final Playlist playlist2 = currentPlaylist;
                if (playlist2 != null) {
                    
                    final String playlistId = playlist2.id;
                    // The four ids name string arrays that are read in parallel as files, titles,
                    // descriptions and track types.
                    final int filesResId = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
                    final int titlesResId = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
                    final int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
                    final int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);
                    final String filename = intent.getStringExtra(FILENAME_EXTRA);
                    // A null filename passes this check because "".equals(null) is false, so with
                    // the save flag set, save gets null and records ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpand = intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false);
                    }
                    
                    Playlist savablePlaylist = null;
                    // A cancel that came before this point skips the build entirely.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist2.id);
                    } else {
                        if (playlist2 != null) {
                            final Resources res = getResources();
                            if (res != null) {
                                // The expander starts from the current playlist's id and name and
                                // copies its metadata, so only the track list comes from
                                // resources.
                                this.expander = new Playlist.PlaylistExpander(playlist2.id, playlist2.name);
                                if (this.expander != null) {
                                    final String[] audioFiles = res.getStringArray(filesResId);
                                    final String[] audioTitles = res
                                            .getStringArray(titlesResId);
                                    final String[] audioDescriptions = res
                                            .getStringArray(descriptionsResId);
                                    final String[] audioTypes = res
                                            .getStringArray(trackTypesResId);
                                    this.expander.description = playlist2.description;
                                    this.expander.author = playlist2.author;
                                    this.expander.image = playlist2.image;
                                    this.expander.link = playlist2.link;
                                    this.expander.shuffleMode = playlist2.shuffleMode;
                                    this.expander.repeatMode = playlist2.repeatMode;
                                    savablePlaylist = this.expander.addTracks(audioFiles,
                                            audioTitles, audioDescriptions, audioTypes).build();
                                }
                            }
                        }
                    }
                    // The expander is checked after the build, so a cancel during addTracks or
                    // build wins even when a playlist was produced.
                    if (this.expander != null && this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (savablePlaylist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the expanded playlist before currentPlaylist is replaced.
                        AudioService.onPlaylistExpanded(savablePlaylist);
                        if (savablePlaylist != null) {
                            final Intent intent4 = new Intent();
                            intent4.setAction(PLAYLIST_EXPANDED_BROADCAST);
                            intent4.addCategory("android.intent.category.DEFAULT");
                            // currentPlaylist is replaced before the broadcast and before the
                            // optional save, so receivers and save both use the expanded playlist.
                            currentPlaylist = savablePlaylist;
                            intent4.putExtra(PLAYLIST_ID_EXTRA,
                                    savablePlaylist.id);
                            this.localBroadcastManager.sendBroadcast(intent4);
                        }
                        if (saveAfterExpand) {
                            // Saving happens after PLAYLIST_EXPANDED has gone out, so a save error
                            // arrives as a separate ERROR broadcast.
                            save(savablePlaylist, filename);
                        }
                    }
                } else {
                    // With no current playlist, the ERROR broadcast carries neither filename nor
                    // id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (SAVE_ACTION.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Whatever currentPlaylist holds at this moment is written; a null playlist or a
                // missing filename ends as ERROR_SAVING.
                save(currentPlaylist, intent.getStringExtra(FILENAME_EXTRA));
            } else if (CANCEL_ACTION.equals(action)) {
                // the onStartCommand() step has already set cancelled when this
                // action has occurred, so don't do anything here
            }
        }
    }
    
    /**
     * Runs on the main thread when the intent arrives, before it is queued, so a cancel reaches
     * the loader and expander while the worker is busy. The CANCEL intent is still passed to
     * super, which queues it for onHandleIntent.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            if (CANCEL_ACTION.equals(intent.getAction())) {
                this.cancelled = true;
                if (this.loader != null) {
                    this.loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
     
}
