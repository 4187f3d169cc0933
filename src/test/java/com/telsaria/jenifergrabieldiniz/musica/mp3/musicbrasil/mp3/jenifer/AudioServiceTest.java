/*
 * Runs AudioService directly on a playlist built from the Audio475407 resource arrays, with every
 * track registered as 1000 ms of media so that advancing the looper 1000 ms ends a track.
 * Broadcasts records each STATE_CHANGED with its state extra, and assertStates compares them and
 * the current index after each step. The tests cover play, pause, next and the three repeat modes;
 * play intents that name a playlist the service must first have loaded or expanded; and playing a
 * cached copy of a remote track instead of streaming it.
 */
package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Extra carrying the track index; actions that take no index are sent -1.
     */
    private static final String INDEX = "com.example.audioapp.extra.TRACK_INDEX";
    private final Application app = RuntimeEnvironment.getApplication();
    private Playlist playlist;
    private AudioService service;
    private Broadcasts broadcasts;

    @Before
    public void setUp() throws Exception {
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(app);
        // The shell playlist in the third test copies this name, which lets the expanded list
        // stand in for the one requested.
        expander.name = "Audio475407/playlist_905626_702461_475407";
        playlist = expander.addTracks(app, R.array.Audio475407_track_files, R.array.Audio475407_track_titles,
                R.array.Audio475407_track_descriptions, R.array.Audio475407_track_types).build();
        // 1000 ms per track, matching the 1000 ms that endTrack idles.
        AppHost.registerMedia(playlist, 1000);
        service = Robolectric.buildService(AudioService.class).create().get();
        // Entries come back as "STATE_CHANGED:<state>", built from the action and the STATE extra.
        broadcasts = new Broadcasts(app, "com.example.audioapp.extra.STATE",
                "com.example.audioapp.broadcast.STATE_CHANGED");
    }

    private void send(String action, int index) {
        service.onStartCommand(new Intent(action).putExtra(INDEX, index), 0, 1);
    }

    private void assertStates(int index, String... states) {
        // take() drains the recorded events, so each check sees only what happened since the
        // previous one.
        assertEquals(Arrays.asList(states), broadcasts.take());
        assertEquals(index, playlist.getCurrentIndex());
    }

    private void endTrack() {
        // Advances the main looper clock by 1000 ms, exactly one track's length, so the current
        // track completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void playsPausesMovesOnAndFollowsTheRepeatMode() {
        service.setPlaylist(playlist);
        send(service.getPlayAction(), 0);
        assertStates(0, "STATE_CHANGED:Preparing", "STATE_CHANGED:Playing");
        assertEquals("Tone A", service.getNowPlayingText());
        assertEquals(1000, service.getDuration());
        // Track 0 is local, while track 3 streams, as checked further down.
        assertFalse(service.isStreaming());

        send(service.getPauseAction(), -1);
        assertStates(0, "STATE_CHANGED:Paused");
        assertEquals(AudioService.State.Paused, playlist.playerState);
        send(service.getPlayAction(), 0);
        assertStates(0, "STATE_CHANGED:Playing");

        send(service.getNextAction(), -1);
        assertStates(1, "STATE_CHANGED:Preparing", "STATE_CHANGED:Playing");
        service.setRepeatMode(Playlist.RepeatMode.ONE_TRACK);
        // With ONE_TRACK the track's end replays index 1, which prepares and plays it again.
        endTrack();
        assertStates(1, "STATE_CHANGED:Preparing", "STATE_CHANGED:Playing");

        service.setRepeatMode(Playlist.RepeatMode.OFF);
        send(service.getPlayAction(), 3);
        assertStates(3, "STATE_CHANGED:Preparing", "STATE_CHANGED:Playing");
        assertTrue(service.isStreaming());
        // With OFF, ending track 3 (the last of four) stops playback and resets the position to
        // -1.
        endTrack();
        assertStates(3, "STATE_CHANGED:Stopped");
        assertEquals(-1, service.getCurrentPosition());

        service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
        // With ALL_TRACKS the end of track 3 wraps to index 0, so two prepare/play pairs are
        // recorded.
        send(service.getPlayAction(), 3);
        endTrack();
        assertStates(0, "STATE_CHANGED:Preparing", "STATE_CHANGED:Playing",
                "STATE_CHANGED:Preparing", "STATE_CHANGED:Playing");
    }

    @Test
    public void playFromADownloadWaitsForItsListToLoad() {
        Intent load = new Intent(app, Audio475407_PlaylistManager.class);
        Intent play = new Intent(service.getPlayAction()).putExtra(INDEX, 2)
                .putExtra("com.example.audioapp.extra.PLAYLIST_ID", playlist.id)
                .putExtra("com.example.audioapp.extra.PLAYLIST_LOAD_INTENT",
                        PendingIntent.getService(app, 0, load, PendingIntent.FLAG_IMMUTABLE));
        // The PLAYLIST_ID names a list the service does not hold yet, so it starts the manager and
        // broadcasts nothing.
        service.onStartCommand(play, 0, 1);
        assertEquals(Audio475407_PlaylistManager.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(broadcasts.take().isEmpty());

        // Only once the playlist is handed over does playback of index 2 begin.
        AudioService.onPlaylistLoaded(playlist);
        assertStates(2, "STATE_CHANGED:Preparing", "STATE_CHANGED:Playing");
        assertEquals(playlist, service.getPlaylist());
    }

    @Test
    public void playWaitingForAListThatIsNotSavedPlaysItOnceExpanded() {
        Playlist.PlaylistExpander shell = new Playlist.PlaylistExpander(app);
        shell.name = playlist.name;
        // A shell with the same name and no tracks becomes the current list; the load of none.json
        // and the EXPAND that follows must fill it before playback can start.
        Audio475407_PlaylistManager.setCurrentPlaylist(shell.build());
        Intent play = new Intent(service.getPlayAction()).putExtra(INDEX, 2)
                .putExtra("com.example.audioapp.extra.PLAYLIST_ID", playlist.id)
                .putExtra("com.example.audioapp.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(app, 0,
                        Audio475407_PlaylistManager.createLoadIntent(app, "none.json"), PendingIntent.FLAG_IMMUTABLE));
        service.onStartCommand(play, 0, 1);
        Audio475407_PlaylistManager manager =
                Robolectric.buildService(Audio475407_PlaylistManager.class).create().get();
        manager.onHandleIntent(shadowOf(app).getNextStartedService());
        String extra = "com.example.audioapp.PlaylistManager.extra.";
        manager.onHandleIntent(new Intent("com.example.audioapp.Audio475407.PlaylistManager.action.EXPAND")
                .putExtra(extra + "FILES_RES_ID", R.array.Audio475407_track_files)
                .putExtra(extra + "TITLES_RES_ID", R.array.Audio475407_track_titles)
                .putExtra(extra + "DESCRIPTIONS_RES_ID", R.array.Audio475407_track_descriptions)
                .putExtra(extra + "TRACK_TYPES_RES_ID", R.array.Audio475407_track_types));
        // Idling lets the posted prepare finish, so index 2 of the now four-track list is playing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioService.State.Playing, service.getState());
        assertEquals("Sample track", service.getNowPlayingText());
        assertEquals(4, service.getPlaylist().size());
    }

    @Test
    public void playsTheDownloadedCopyOfARemoteTrackWithoutStreaming() throws Exception {
        AudioItem remote = playlist.getItem(2);
        // Maps the remote track's URI to copy.mp3; the file is written and registered as 1000 ms
        // of media so it can be prepared.
        AudioCacheMap cache = new AudioCacheMap(null);
        cache.setFileName(remote.uri, "copy.mp3");
        File copy = new File(cache.getPath(remote.uri));
        copy.getParentFile().mkdirs();
        Files.write(copy.toPath(), new byte[] {1, 2, 3});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(copy.getPath()), new MediaInfo(1000, 0));
        // Installed under the cache name this test expects the service to consult.
        AudioCacheService.putCacheMap("audio_cache.dat", cache);
        service.setPlaylist(playlist);

        // The copy is not yet marked cached, so playback still streams.
        send(service.getPlayAction(), 2);
        assertTrue(service.isStreaming());
        // Once the copy is marked cached, a stop and replay picks up the local file instead of the
        // stream.
        cache.setCached(remote.uri, true);
        send(service.getStopAction(), -1);
        send(service.getPlayAction(), 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioService.State.Playing, service.getState());
        assertFalse(service.isStreaming());
        // the cache maps are static: later tests start without this copy
        AudioCacheService.putCacheMap("audio_cache.dat", null);
    }
}
