/*
 * Drives SetRingtoneService under Robolectric by building the service and calling onHandleIntent
 * directly with an intent that carries an AudioItem, a folder name and a RingtoneManager type,
 * then draining the main looper so local broadcasts arrive. A loopback HTTP server serves TONE,
 * and the test sets that one track first as ringtone and then as alarm. It expects two
 * RINGTONE_SET broadcasts, and it checks through the media store that each default URI leads to a
 * row flagged only for its own kind, whose file holds TONE inside the matching public folder. A
 * path with no scheme must then give one ERROR and leave the notification default unset. The
 * server is kept in a field so that the @After method can stop it.
 */
package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    /**
     * Every extra key and broadcast action in this test is this prefix plus a name, so the service
     * must use the same names for its extras to be read and its broadcasts to match the filter.
     */
    private static final String PREFIX = "com.example.audioapp.SetRingtoneService.";
    /**
     * These bytes are both the HTTP body and the expected file content, compared byte for byte,
     * and their length of 9 is sent as the response length.
     */
    private static final byte[] TONE = {'I', 'D', '3', 4, 0, 0, 1, 2, 3};

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> broadcasts = new ArrayList<>();
    private HttpServer server;

    @After
    public void stop() {
        // The server stays null unless the test started it, and a delay of 0 stops it at once so
        // the port is released.
        if (server != null) server.stop(0);
    }

    private void set(String uri, int type) {
        Intent intent = new Intent(context, SetRingtoneService.class);
        intent.putExtra(PREFIX + "AUDIO_ITEM", new AudioItem(uri, "Tone", "", AudioItem.TrackType.FILE));
        intent.putExtra(PREFIX + "AUDIO_FOLDER", "tones");
        intent.putExtra(PREFIX + "RINGTONE_TYPE", type);
        // Calling onHandleIntent by hand runs the work synchronously on the test thread, and
        // create() first attaches the service to its context.
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
        // LocalBroadcastManager delivers through the main looper, so without idling here the
        // receiver would not yet have recorded anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The media store row of uri is a sound of that kind only, its file the track in that folder. */
    private void assertSaved(Uri uri, String folder, String kind) throws Exception {
        String[] kinds = {MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.Audio.AudioColumns.IS_NOTIFICATION, MediaStore.Audio.AudioColumns.IS_ALARM};
        // DATA sits at cursor index 0 and the three flags at indexes 1 to 3, which is why the loop
        // reads i + 1.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA, kinds[0], kinds[1], kinds[2]}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            File file = new File(cursor.getString(0));
            // (Robolectric's public folders don't sit in its external storage, where the store puts files.)
            assertEquals(new File(Environment.getExternalStorageDirectory(), folder).getCanonicalFile(), file.getParentFile().getCanonicalFile());
            assertArrayEquals(TONE, Files.readAllBytes(file.toPath()));
            for (int i = 0; i < 3; i++) {
                // For IS_ALARM the expected flags are 0, 0, 1 in ringtone, notification, alarm
                // order.
                assertEquals(kinds[i].equals(kind) ? 1 : 0, cursor.getInt(i + 1));
            }
        }
    }

    @Test
    public void setsRemoteTrackAsRingtoneAndAlarmAndReportsFailedCopy() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/music/tone.mp3", exchange -> {
            exchange.sendResponseHeaders(200, TONE.length);
            exchange.getResponseBody().write(TONE);
            exchange.close();
        });
        server.start();
        IntentFilter filter = new IntentFilter(PREFIX + "RINGTONE_SET");
        filter.addAction(PREFIX + "ERROR");
        // An intent category that the filter lacks fails the match, so the default category is
        // listed in case the broadcasts carry it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);
        String uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/music/tone.mp3";

        set(uri, RingtoneManager.TYPE_RINGTONE);
        set(uri, RingtoneManager.TYPE_ALARM);
        // Both calls must succeed in order with no ERROR between them.
        assertEquals(List.of(PREFIX + "RINGTONE_SET", PREFIX + "RINGTONE_SET"), broadcasts);
        Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        Uri alarmUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
        assertSaved(ringtoneUri, Environment.DIRECTORY_RINGTONES, MediaStore.Audio.AudioColumns.IS_RINGTONE);
        assertSaved(alarmUri, Environment.DIRECTORY_ALARMS, MediaStore.Audio.AudioColumns.IS_ALARM);

        broadcasts.clear();
        set("missing.mp3", RingtoneManager.TYPE_NOTIFICATION);
        assertEquals(List.of(PREFIX + "ERROR"), broadcasts);
        // The failed copy must not write a notification default.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION));
    }
}
