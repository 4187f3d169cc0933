/*
 * Tests two background metadata tasks. The stream status task is run against a local HTTP server
 * whose status code and page each step sets, and the asset tag task against metadata registered
 * with Robolectric's shadow media retriever. Each task is started with execute, then finish waits
 * for its background part and drains the main looper, so listener calls have landed in events
 * before the asserts. Successful results and errors go into the same list in arrival order, so the
 * asserts also check which calls happened and in what order.
 */
package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.FileDescriptor;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MetadataTaskTest {
    private HttpServer server;
    /**
     * The handler runs on the server's own thread, so the test thread's writes must be visible to
     * it.
     */
    private volatile int status;
    private volatile String page;
    /**
     * Holds results and null track info as objects, and errors as "uri code" strings.
     */
    private final List<Object> events = new ArrayList<>();

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    /** Waits for the background part, then runs what the task posted to the main thread. */
    private static void finish(AsyncTask<?, ?, ?> task) throws Exception {
        // get() blocks until the background work returns; what the task posted to the main thread
        // only runs on idle.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shoutcastStatusPageGivesNumbersOrErrorThenEmpty() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            // Only /7.html gets the chosen status, and any other path gets 500, so results appear
            // only if the task asks for /7.html on the stream's host.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/7.html") ? status : 500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The task receives the stream uri itself, not the status page.
        String uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3";
        ResultLoader.ResultListener listener = new ResultLoader.ResultListener() {
            @Override
            public void onResult(StreamMetadata result) {
                events.add(result);
            }

            @Override
            public void onError(String u, int code) {
                events.add(u + " " + code);
            }
        };

        status = 200;
        // Fields map in order to current, online, peak, max and unique listeners, then bitrate;
        // the title keeps its comma and the HTML entity is decoded.
        page = "<html><body>12,1,40,100,9,128,Band - Song, Part 2 &amp; more</body></html>";
        finish(new ShoutcastMetadataTask(listener).execute(uri));
        StreamMetadata metadata = (StreamMetadata) events.get(0);
        assertEquals(1, events.size());
        assertEquals(12, metadata.currentListeners);
        assertEquals(1, metadata.online);
        assertEquals(40, metadata.peakListeners);
        assertEquals(100, metadata.maxListeners);
        assertEquals(9, metadata.uniqueListeners);
        assertEquals(128, metadata.bitrate);
        assertEquals("Band - Song, Part 2 & more", metadata.getNowPlaying());

        events.clear();
        page = "<html><body>Server is busy</body></html>";
        finish(new ShoutcastMetadataTask(listener).execute(uri));
        // A page without the numbers gives onError with the uri and -1, then onResult with the
        // shared empty instance, checked by identity.
        assertEquals(uri + " -1", events.get(0));
        assertSame(StreamMetadata.empty(), events.get(1));

        events.clear();
        status = 404;
        finish(new ShoutcastMetadataTask(listener).execute(uri));
        // A 404 status gives onError with -3, followed again by the empty instance.
        assertEquals(uri + " -3", events.get(0));
        assertSame(StreamMetadata.empty(), events.get(1));
    }

    /** A descriptor the task may close: Robolectric can't close a real one on this JDK. */
    private static AssetFileDescriptor descriptor() {
        // Offset 0 and length 100 must equal the values used below to build the data source, or
        // the registered metadata is not found.
        return new AssetFileDescriptor(new ParcelFileDescriptor(new FileDescriptor()), 0, 100) {
            @Override
            public void close() {
            }
        };
    }

    @Test
    public void assetTagsBecomeTrackInfoOrNull() throws Exception {
        AssetFileDescriptor tagged = descriptor();
        DataSource source = DataSource.toDataSource(tagged.getFileDescriptor(), 0, 100);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Jenifer");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Ao Vivo");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2019");
        AssetFileDescriptor broken = descriptor();
        // For this source the retriever throws, and the callback must receive null.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken.getFileDescriptor(), 0, 100), new IllegalArgumentException());
        // Every callback value, including null, goes into events.
        TrackInfoCallback callback = events::add;

        finish(new AssetMetadataTask(callback).execute(tagged));
        // The tasks finish one after another, so events holds the tagged result first and the
        // broken one second.
        finish(new AssetMetadataTask(callback).execute(broken));
        TrackInfo info = (TrackInfo) events.get(0);
        assertEquals("Jenifer", info.artist);
        assertEquals("Ao Vivo", info.album);
        assertEquals("2019", info.year);
        assertNull(events.get(1));
    }
}
