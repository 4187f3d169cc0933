/*
 * Tests Playlist together with its builder PlaylistExpander and its file loader PlaylistLoader. It
 * covers a JSON save and load round trip, whether a set of track arrays needs expanding, and how
 * the current index moves under each repeat mode and under shuffle. arrays() gives a context whose
 * string arrays are addressed by small integer ids, so isExpandable can be fed hand-made arrays.
 * list() builds a playlist of n local file tracks named t0.wav, t1.wav and so on.
 */
package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A context whose string array with id i is arrays[i]. */
    private Context arrays(final String[]... arrays) {
        Resources base = app.getResources();
        // Reuses the app's assets, display metrics and configuration; only getStringArray differs.
        final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String[] getStringArray(int id) {
                // An id outside the given arrays throws ArrayIndexOutOfBoundsException.
                return arrays[id];
            }
        };
        // Everything except resources still comes from the application.
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }

    private Playlist list(int tracks) {
        String[] files = new String[tracks];
        String[] types = new String[tracks];
        for (int i = 0; i < tracks; i++) {
            files[i] = "t" + i + ".wav";
            types[i] = "FILE";
        }
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander("id", "name");
        // The file names also serve as titles and descriptions.
        return expander.addTracks(files, files, files, types).build();
    }

    @Test
    public void jsonRoundTripKeepsTracksOrderAndModes() throws Exception {
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(app);
        expander.name = "Audio475407/playlist_905626_702461_475407";
        expander.author = "Author";
        expander.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        expander.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        Playlist saved = expander.addTracks(app, R.array.Audio475407_track_files, R.array.Audio475407_track_titles,
                R.array.Audio475407_track_descriptions, R.array.Audio475407_track_types).build();
        saved.getItem(3).artist = "Artist";
        // The current index is saved and must come back as 2.
        saved.setCurrentIndex(2);
        // Taken before saving, so the loaded timestamp must be at least this value.
        long before = System.currentTimeMillis();
        new Playlist.PlaylistLoader(saved).save(app, "round.json");

        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        loader.load(app, "round.json");
        Playlist loaded = loader.getPlaylist(app);
        assertTrue(loader.timestamp >= before);
        // The loaded list has the same tracks and order, yet sameAs must report it as different
        // from the saved list.
        assertTrue(loaded.matches(saved) && loaded.hasSameOrder(saved) && !loaded.sameAs(saved));
        assertEquals(2, loaded.getCurrentIndex());
        // The expander's name is read back as the asset folder.
        assertEquals(saved.name, loaded.assetFolder);
        assertEquals("Author", loaded.author);
        assertEquals(Playlist.ShuffleMode.SHUFFLE, loaded.shuffleMode);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, loaded.repeatMode);
        assertEquals("Artist", loaded.getItem(3).artist);
        // The fourth entry of the types array marks the track as a stream.
        assertEquals(AudioItem.TrackType.STREAM, loaded.getItem(3).trackType);

        try (FileOutputStream out = app.openFileOutput("bad.json", Context.MODE_PRIVATE)) {
            // Truncated JSON must leave the loader in the failed state.
            out.write("{\"tracks\": [".getBytes());
        }
        loader.load(app, "bad.json");
        assertTrue(loader.isFailed());
    }

    @Test
    public void expandableWhenATrackNeedsTheNetwork() {
        String[] files = {"a.wav", "b.wav"};
        String[] remote = {"a.wav", "https://media.example.com/b.mp3"};
        String[] fileTypes = {"FILE", "FILE"};
        String[] streamTypes = {"FILE", "STREAM"};
        Context context = arrays(files, remote, fileTypes, streamTypes);
        // Ids 0 to 3 are files, remote, fileTypes and streamTypes, passed as the types id then the
        // files id: all-FILE types with local files need no expanding.
        assertFalse(Playlist.isExpandable(context, 2, 0));
        // The same types with a remote file in the files array make the list expandable.
        assertTrue(Playlist.isExpandable(context, 2, 1));
        // A STREAM type makes it expandable even with local files.
        assertTrue(Playlist.isExpandable(context, 3, 0));
        assertTrue(Playlist.isExpandable(app, R.array.Audio475407_track_types, R.array.Audio475407_track_files));
    }

    @Test
    public void currentIndexMoves() {
        Playlist playlist = list(3);
        // Index 5 is out of range for three tracks and leaves the index at 0; previous() from 0
        // wraps to 2, and a manual next from 2 wraps to 0.
        playlist.setCurrentIndex(5);
        assertEquals(0, playlist.getCurrentIndex());
        assertEquals(2, playlist.previous());
        assertEquals(0, playlist.next(Playlist.Trigger.MANUAL));
        playlist.setCurrentIndex(2);
        // At the last track with no repeat, a track end gives -1 and the current index stays at 2.
        assertEquals(-1, playlist.next(Playlist.Trigger.TRACK_ENDED));
        assertTrue(playlist.isCurrent(2));
        playlist.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        // ONE_TRACK repeats track 2 on a track end, while a manual next still moves on and wraps
        // to 0.
        assertEquals(2, playlist.next(Playlist.Trigger.TRACK_ENDED));
        assertEquals(0, playlist.next(Playlist.Trigger.MANUAL));
        playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        playlist.setCurrentIndex(2);
        // ALL_TRACKS wraps from the last track to 0 on a track end.
        assertEquals(0, playlist.next(Playlist.Trigger.TRACK_ENDED));

        // Shuffled, the order starts at the current track and plays every track once.
        Playlist shuffled = list(6);
        shuffled.setCurrentIndex(4);
        shuffled.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        shuffled.shuffle();
        Set<Integer> played = new HashSet<>();
        played.add(4);
        for (int i = 1; i < 6; i++) {
            played.add(shuffled.next(Playlist.Trigger.TRACK_ENDED));
        }
        assertEquals(6, played.size());
        // After all six tracks have played once, a further track end gives -1, and a manual next
        // starts the order again at track 4.
        assertEquals(-1, shuffled.next(Playlist.Trigger.TRACK_ENDED));
        assertEquals(4, shuffled.next(Playlist.Trigger.MANUAL));
    }
}
