/*
 * Tests the playlist manager service by calling onHandleIntent directly on the test thread, with
 * intents built from its action and extra prefixes. The outcome is read from the recorded
 * broadcasts, the status, the current playlist and the JSON file. expandIntent makes a shell
 * playlist current in both manager classes and asks to expand it from four string arrays and then
 * save it. load reads that file back under a maximum age and compares the exact broadcasts that
 * follow. Further tests cover stale and unreadable files, cancelling, and the second manager class
 * with its own prefixes.
 */
package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    private static final String ACTION = "com.example.audioapp.Audio475407.PlaylistManager.action.";
    private static final String EXTRA = "com.example.audioapp.PlaylistManager.extra.";
    private static final String BROADCAST = "com.example.audioapp.Audio475407.PlaylistManager.broadcast.";
    private static final String FILE = "Audio475407_playlist.json";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so each test gets its own receiver and an empty
     * record.
     */
    private final Broadcasts broadcasts = new Broadcasts(app, EXTRA + "STATUS", BROADCAST + "PLAYLIST_LOADED",
            BROADCAST + "PLAYLIST_NOT_LOADED", BROADCAST + "PLAYLIST_EXPANDED", BROADCAST + "PLAYLIST_SAVED",
            BROADCAST + "ERROR");
    /**
     * Only onCreate runs; tests then feed intents straight to onHandleIntent instead of starting
     * the service.
     */
    private final Audio475407_PlaylistManager manager =
            Robolectric.buildService(Audio475407_PlaylistManager.class).create().get();

    /** What the activity does to expand and save the list. */
    private Intent expandIntent(String action, String extra) {
        Playlist.PlaylistExpander shell = new Playlist.PlaylistExpander(app);
        // The shell's name becomes the asset folder, as the round trip in PlaylistTest asserts.
        shell.name = "Audio475407/playlist_905626_702461_475407";
        // Each manager gets its own built shell, so the two current playlists are separate
        // objects.
        Audio475407_PlaylistManager.setCurrentPlaylist(shell.build());
        Audio475409_PlaylistManager.setCurrentPlaylist(shell.build());
        // SAVE_AFTER_EXPANDING makes the expand write FILENAME, which is why PLAYLIST_SAVED
        // follows PLAYLIST_EXPANDED.
        return new Intent(action).putExtra(extra + "FILES_RES_ID", R.array.Audio475407_track_files)
                .putExtra(extra + "TITLES_RES_ID", R.array.Audio475407_track_titles)
                .putExtra(extra + "DESCRIPTIONS_RES_ID", R.array.Audio475407_track_descriptions)
                .putExtra(extra + "TRACK_TYPES_RES_ID", R.array.Audio475407_track_types)
                .putExtra(extra + "FILENAME", FILE).putExtra(extra + "SAVE_AFTER_EXPANDING", true);
    }

    private Intent expandIntent() {
        return expandIntent(ACTION + "EXPAND", EXTRA);
    }

    private void load(long maxAge, String... expected) {
        manager.onHandleIntent(new Intent(ACTION + "LOAD").putExtra(EXTRA + "FILENAME", FILE)
                .putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge));
        // The exact list is compared in order, so any extra or missing broadcast fails.
        assertEquals(Arrays.asList(expected), broadcasts.take());
    }

    @Test
    public void expandsSavesAndLoadsFresh() {
        manager.onHandleIntent(expandIntent());
        assertEquals(Arrays.asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), broadcasts.take());
        assertEquals(PlaylistStatus.SAVED, Audio475407_PlaylistManager.getStatus(app));
        Playlist expanded = Audio475407_PlaylistManager.getCurrentPlaylist();
        assertEquals(4, expanded.size());
        assertEquals("Live radio", expanded.getItem(3).title);

        // With the current playlist cleared, the load has to come from the saved file.
        Audio475407_PlaylistManager.setCurrentPlaylist(null);
        // 86400000 ms is one day.
        load(86400000L, "PLAYLIST_LOADED");
        assertEquals(PlaylistStatus.FRESH, Audio475407_PlaylistManager.getStatus(app));
        assertTrue(Audio475407_PlaylistManager.getCurrentPlaylist().matches(expanded));
    }

    @Test
    public void expandKeepsTheShellsShuffleAndRepeatModes() {
        Playlist sequential = new Playlist.PlaylistExpander(app).addTracks(app, R.array.Audio475407_track_files,
                R.array.Audio475407_track_titles, R.array.Audio475407_track_descriptions,
                R.array.Audio475407_track_types).build();
        // The loop stops at the first expanded list whose order differs from the sequential build.
        boolean shuffled = false;
        // a shuffle of four tracks may keep the list order; twenty in a row do not
        for (int i = 0; i < 20 && !shuffled; i++) {
            Intent intent = expandIntent();
            // expandIntent has just made a new shell current, so the modes are set on it after the
            // intent is built.
            Audio475407_PlaylistManager.getCurrentPlaylist().shuffleMode = Playlist.ShuffleMode.SHUFFLE;
            Audio475407_PlaylistManager.getCurrentPlaylist().repeatMode = Playlist.RepeatMode.ALL_TRACKS;
            manager.onHandleIntent(intent);
            Playlist expanded = Audio475407_PlaylistManager.getCurrentPlaylist();
            assertEquals(Playlist.RepeatMode.ALL_TRACKS, expanded.repeatMode);
            shuffled = !expanded.hasSameOrder(sequential);
        }
        assertTrue(shuffled);
    }

    @Test
    public void reportsAMissingStaleOrUnreadableList() throws Exception {
        // No file has been saved yet, so the status extra is NOT_FOUND.
        load(86400000L, "PLAYLIST_NOT_LOADED:NOT_FOUND");

        manager.onHandleIntent(expandIntent());
        broadcasts.take();
        File file = app.getFileStreamPath(FILE);
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        try (FileOutputStream out = app.openFileOutput(FILE, Context.MODE_PRIVATE)) {
            // A timestamp 90000000 ms (25 hours) in the past exceeds the one-day maximum age of
            // 86400000 ms, so the next load reports STALE.
            out.write(json.put("timestamp", System.currentTimeMillis() - 90000000L).toString().getBytes("UTF-8"));
        }
        load(86400000L, "PLAYLIST_NOT_LOADED:STALE");
        // A max age of 0, as createLoadIntent gives, takes a copy of any age.
        load(0L, "PLAYLIST_LOADED");
        // A file that is no playlist ends the load as an error.
        corruptFile();
        load(0L, "PLAYLIST_NOT_LOADED:ERROR_LOADING");
        // After the failed load the manager no longer reports loading or expanding.
        assertFalse(Audio475407_PlaylistManager.isLoadingOrExpanding(app));
    }

    private void corruptFile() throws Exception {
        try (FileOutputStream out = app.openFileOutput(FILE, Context.MODE_PRIVATE)) {
            out.write("{".getBytes("UTF-8"));
        }
    }

    @Test
    public void cancelEndsLoadAndExpand() {
        // CANCEL arrives through onStartCommand, as a started intent would, with start id 1; the
        // load and the expand after it each end with a cancelled ERROR broadcast.
        manager.onStartCommand(new Intent(ACTION + "CANCEL"), 0, 1);
        load(0L, "ERROR:CANCELLED_LOADING");
        manager.onHandleIntent(expandIntent());
        assertEquals("ERROR:CANCELLED_EXPANDING", broadcasts.take().get(0));
        // The cancelled expand never saves, so no file exists.
        assertFalse(app.getFileStreamPath(FILE).exists());
    }

    @Test
    public void otherManagerExpandsSavesAndLoads() throws Exception {
        // The other manager builds its actions and broadcasts on its own prefix and uses its own
        // extra prefix.
        String prefix = Audio475409_PlaylistManager.getActionPrefix();
        String extra = "com.example.fanapp.musica.mp3.musicbrasil.mp3.player.PlaylistManager.extra.";
        Broadcasts other = new Broadcasts(app, extra + "STATUS", prefix + "broadcast.PLAYLIST_EXPANDED",
                prefix + "broadcast.PLAYLIST_SAVED", prefix + "broadcast.PLAYLIST_LOADED",
                prefix + "broadcast.PLAYLIST_NOT_LOADED");
        Audio475409_PlaylistManager manager =
                Robolectric.buildService(Audio475409_PlaylistManager.class).create().get();
        Intent expand = expandIntent(prefix + "action.EXPAND", extra);
        // ONE_TRACK on the shell must survive the expand and the later load.
        Audio475409_PlaylistManager.getCurrentPlaylist().repeatMode = Playlist.RepeatMode.ONE_TRACK;
        manager.onHandleIntent(expand);
        // Loads the file that the expand just saved.
        manager.onHandleIntent(Audio475409_PlaylistManager.createLoadIntent(app, FILE));
        assertEquals(Arrays.asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "PLAYLIST_LOADED"), other.take());
        assertEquals(4, Audio475409_PlaylistManager.getCurrentPlaylist().size());
        assertEquals(Playlist.RepeatMode.ONE_TRACK, Audio475409_PlaylistManager.getCurrentPlaylist().repeatMode);
        corruptFile();
        manager.onHandleIntent(Audio475409_PlaylistManager.createLoadIntent(app, FILE));
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED:ERROR_LOADING"), other.take());
    }
}
