/*
 * Drives the track list activity under Robolectric through its row context menu and its options
 * menu: track info, ringtones, sharing, downloading and deleting a download. Before each test a
 * local HTTP server on a free port answers /7.html with a stream status page and every other path
 * with the SONG bytes. The activity is then launched, and the test waits until the list adapter
 * holds four tracks. Tests point a row's uri at the server, pick menu entries by group id and
 * track position, and settle the app host until the background work shows up in a dialog, toast,
 * setting, started intent or the cache.
 */
package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioTrackMenuTest {
    /**
     * Body the server sends for every path except /7.html; the download test compares the cached
     * file with it byte for byte.
     */
    private static final byte[] SONG = {'I', 'D', '3', 4, 0, 0, 1, 2, 3};
    private AppHost host;
    private ActivityController<Audio475407> controller;
    private Audio475407 activity;
    private AudioListAdapter adapter;
    private HttpServer server;

    @Before
    public void launch() throws Exception {
        // Set before the activity is built, so whatever the activity checks while it is created
        // already sees mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 lets the system pick a free port, which url() reads back from getAddress(), so
        // test runs never clash on a fixed port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only /7.html gets the HTML status page, whose comma-separated numbers and title the
            // info dialog shows; paths such as /live or /music/song.mp3 get SONG.
            boolean page = exchange.getRequestURI().getPath().equals("/7.html");
            byte[] body = page ? "<html><body>12,1,40,100,9,128,Band - Song</body></html>".getBytes(StandardCharsets.UTF_8) : SONG;
            exchange.getResponseHeaders().set("Content-Type", page ? "text/html" : "audio/mpeg");
            // The exact body length is declared, so the client gets a fixed-length response it can
            // read to the end.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        host = new AppHost();
        // setup() takes the activity through create, start and resume, so it is on screen before
        // the wait below.
        controller = Robolectric.buildActivity(Audio475407.class).setup();
        activity = controller.get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler);
        // The adapter may appear after setup returns, so the test waits for it with all four
        // playlist tracks before any test reads a row.
        host.settleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        adapter = (AudioListAdapter) list.getAdapter();
    }

    /** Ends the app as its process would, so its receivers and cache map don't reach later tests. */
    @After
    public void stop() {
        controller.pause().stop().destroy();
        host.destroy();
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Picks the row menu's entry of that group for the track. */
    private void select(int group, int position) {
        // The item id carries the track position and the group id selects the action;
        // onContextItemSelected must report the item as handled.
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        assertTrue(activity.onContextItemSelected(item));
    }

    /** Asks for the track's info and waits for the dialog that follows the progress dialog. */
    private Dialog showInfo(int position) throws Exception {
        select(6, position);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The first dialog must be a showing progress dialog; waiting until the latest dialog is a
        // different object yields the info dialog that replaces it.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        host.settleUntil(() -> ShadowDialog.getLatestDialog() != progress);
        return ShadowDialog.getLatestDialog();
    }

    /** The text of a row of the info dialog, or null when the row is hidden. */
    private static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        // A hidden row gives null, so tests can assert that a field is absent with assertNull.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void trackInfoShowsStreamStatusAndAssetTags() throws Exception {
        // The stream first: Robolectric prepares a managed dialog only when it creates it, and
        // only the asset's path drops the earlier info dialog.
        adapter.getItem(3).uri = url("/live");
        Dialog info = showInfo(3);
        assertTrue(info.isShowing());
        // The dialog joins its lines with the platform separator, so the expected text is built
        // the same way.
        String nl = System.getProperty("line.separator");
        assertEquals("Live radio" + nl + nl + "Band - Song", text(info, R.id.title_text));
        // Traced from the served page "12,1,40,100,9,128,...": 12 current, 9 unique, 40 peak, 100
        // max listeners and 128 kbps.
        assertEquals("Stream is online" + nl + "Listeners: 12 (9 unique)" + nl + "Peak listeners: 40" + nl
                + "Max listeners: 100" + nl + "Bitrate: 128 kbps", text(info, R.id.shoutcast_text));
        assertNull(text(info, R.id.artist_text));
        info.dismiss();

        // Robolectric keys metadata by data source; this transform names a descriptor source
        // "asset@" plus its offset, so the source built below matches the one the app opens for
        // the same asset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // The asset path is the current playlist's asset folder joined with row 0's file name.
        String path = Audio475407_PlaylistManager.getCurrentPlaylist().assetFolder + "/" + adapter.getItem(0).uri;
        try (AssetFileDescriptor asset = host.app.getAssets().openFd(path)) {
            DataSource source = DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Jenifer");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Ao Vivo");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2019");
        }
        info = showInfo(0);
        assertTrue(info.isShowing());
        assertEquals("Tone A", text(info, R.id.title_text));
        assertEquals("Jenifer", text(info, R.id.artist_text));
        assertEquals("Ao Vivo", text(info, R.id.album_text));
        assertEquals("2019", text(info, R.id.year_text));
        // An asset track has no stream status, so that row is hidden.
        assertNull(text(info, R.id.shoutcast_text));
        assertEquals("A one second tone at 440 Hz", text(info, R.id.description_text));
    }

    @Test
    public void setsAssetAsRingtoneAndRefusesLiveStream() throws Exception {
        // Robolectric lets the app write system settings; storage is granted here.
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // No default ringtone exists yet, so the wait below ends only once the app has written
        // one.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_RINGTONE));
        select(1, 0);
        host.settleUntil(() -> RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_RINGTONE) != null);

        // Group 1 on row 3 is refused at once, so the toast can be read without settling.
        select(1, 3);
        assertEquals("A live stream cannot be set as the ringtone", ShadowToast.getTextOfLatestToast());
    }

    private String share(Runnable action) {
        action.run();
        // getNextStartedActivity removes the intent it returns, so each share call checks only the
        // intent that its own action started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        return intent.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The titles of the context menu a long press on the row opens. */
    private List<String> rowMenu(int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler);
        // The list is measured and laid out at a fixed 480 by 2000 so that row view holders exist;
        // without a layout findViewHolderForAdapterPosition finds none.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        assertTrue(list.findViewHolderForAdapterPosition(position).itemView.performLongClick());
        // The context menu shows as an AlertDialog whose list items are MenuItems; their titles
        // are read in menu order.
        ListAdapter items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            titles.add(((MenuItem) items.getItem(i)).getTitle().toString());
        }
        return titles;
    }

    @Test
    public void longPressOffersWhatTheRowMenuHandles() throws Exception {
        assertEquals(Arrays.asList("Track info", "Set as ringtone", "Set as notification sound", "Set as alarm sound",
                "Share", "Download and play", "Download", "Play", "Restart"),
                rowMenu(2));
        // the current track of the player's list can be paused and stopped; a stream is not downloaded
        List<String> stream = rowMenu(3);
        // Before playback the stream row offers neither Download nor Pause.
        assertFalse(stream.contains("Download") || stream.contains("Pause"));
        // The service's playlist is registered with AppHost at 60000 before row 3 is selected;
        // afterwards the menu for that row must offer Pause and Stop.
        AppHost.registerMedia(host.service(AudioService.class).getPlaylist(), 60000);
        activity.onTrackSelected(3);
        // A condition that is always true only runs the work already pending.
        host.settleUntil(() -> true);
        assertTrue(rowMenu(3).containsAll(Arrays.asList("Pause", "Stop")));
    }

    @Test
    public void sharesFromMenuAndRow() throws Exception {
        // The menu shares the current track, the first at launch; a row shares its own.
        assertEquals("Listening to Tone A", share(() -> activity.onOptionsItemSelected(new RoboMenuItem(R.id.share))));
        // Group 4 is Share, and row 1 is the track titled Tone E.
        assertEquals("Listening to Tone E", share(() -> select(4, 1)));
    }

    @Test
    public void downloadsThenDeletesRemoteTrack() throws Exception {
        String uri = url("/music/song.mp3");
        // Row 2 now points at the local server, so the download reads SONG from it.
        adapter.getItem(2).uri = uri;
        AudioCacheService cache = host.service(AudioCacheService.class);
        List<String> before = rowMenu(2);
        assertTrue(before.contains("Download") && !before.contains("Delete download"));
        select(12, 2);
        // The wait ends once the cache service marks the uri as cached.
        host.settleUntil(() -> cache.getItem(uri).cached);
        File file = new File(cache.getFilePath(uri));
        assertArrayEquals(SONG, Files.readAllBytes(file.toPath()));
        List<String> downloaded = rowMenu(2);
        assertTrue(downloaded.contains("Delete download"));
        // Once downloaded, the row offers Delete download in place of both download entries.
        assertFalse(downloaded.contains("Download") || downloaded.contains("Download and play"));

        // Group 19 deletes the download; the cache flag clears and the file must be gone.
        select(19, 2);
        host.settleUntil(() -> !cache.getItem(uri).cached);
        assertFalse(file.exists());
    }

    @Test
    public void shareTextForms() throws Exception {
        AudioItem item = adapter.getItem(0);
        item.artist = "Jenifer";
        item.album = "Ao Vivo";
        item.year = "2019";
        // The share text is the title, then the artist, album and year that are set, joined by
        // commas inside parentheses.
        assertEquals("Listening to Tone A (Jenifer, Ao Vivo, 2019)", share(() -> select(4, 0)));
        item.artist = null;
        // An empty year is skipped just like a null artist, leaving only the album.
        item.year = "";
        assertEquals("Listening to Tone A (Ao Vivo)", share(() -> select(4, 0)));
        item.album = null;
        item.year = "2019";
        assertEquals("Listening to Tone A (2019)", share(() -> select(4, 0)));
        // An empty title falls back to the track's file name, and the details are then left out.
        item.title = "";
        assertEquals("Listening to tone_a440.wav", share(() -> select(4, 0)));
        adapter.getItem(2).artist = "Jenifer";
        // For row 2's remote track the uri follows the parenthesised details.
        assertEquals("Listening to Sample track (Jenifer) https://media.example.com/audio/sample_track.mp3", share(() -> select(4, 2)));
    }
}
