/*
 * Drives AudioCacheService against a local HTTP server that serves a 50000-byte patterned body,
 * and records the local broadcasts of the loader, the saver and the cache so tests can wait on
 * them. The tests cover a download with autoplay followed by delete, a refused content type, a
 * cancel in mid-transfer, cache map files saved by one service and loaded by a new one with an
 * older file merged in, a change made during a save, and a download that finishes after the cache
 * file is switched. waitFor pumps the main looper and hands each queued service intent to one
 * instance per class, so helper services run as they would on a device. tearDown frees any held
 * response and destroys every controller it created.
 */
package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Prefix shared by the broadcast actions and extras; the recorder strips it so events read
     * like "AudioCacheSaver.broadcast.SAVED saved.dat".
     */
    private static final String P = "com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.";
    /**
     * Refilled in setUp with i cast to byte, which wraps every 256, so a byte-for-byte comparison
     * catches shifted or truncated content.
     */
    private static final byte[] SONG = new byte[50000];
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller built here, including helper services, so tearDown can destroy each one.
     */
    private final List<ServiceController<? extends Service>> controllers = new ArrayList<>();
    /**
     * Keyed by class name, so all intents for one service class go to a single instance.
     */
    private final Map<String, Service> helpers = new HashMap<>();
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Holds a /slow response after its first 1000 bytes until counted down, either by the cancel
     * test or by tearDown.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private final BroadcastReceiver recorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing FILENAME extra concatenates as "null", which is why one test waits for
            // "AudioCache.broadcast.DOWNLOADED null".
            events.add(intent.getAction().substring(P.length()) + " " + intent.getStringExtra(P + "extra.FILENAME"));
        }
    };
    /**
     * Volatile because the server's executor thread writes it and the test thread reads it.
     */
    private volatile String accept;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < SONG.length; i++) {
            SONG[i] = (byte) i;
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 asks the OS for a free port; url() reads back the one actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets a held /slow response run alongside other requests instead of
        // blocking them.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            accept = exchange.getRequestHeaders().getFirst("Accept");
            // Paths ending in .html get text/html, which the cache is expected to refuse;
            // everything else is served as audio/mpeg.
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".html") ? "text/html; charset=UTF-8" : "audio/mpeg");
            // The full 50000-byte length is declared up front, so the client knows the size even
            // while the body is paused after 1000 bytes.
            exchange.sendResponseHeaders(200, SONG.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(SONG, 0, 1000);
                out.flush();
                // Pausing after the first 1000 bytes keeps a download in DOWNLOADING long enough
                // for the test to cancel it.
                if (path.startsWith("/slow")) {
                    release.await(5, TimeUnit.SECONDS);
                }
                out.write(SONG, 1000, SONG.length - 1000);
            } catch (InterruptedException | java.io.IOException e) {
                // The client went away.
            }
        });
        server.start();
        IntentFilter filter = new IntentFilter();
        // An intent's categories must all appear in the filter, so adding CATEGORY_DEFAULT lets
        // broadcasts that carry it still match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String action : new String[]{"AudioCacheLoader.broadcast.LOADED", "AudioCacheLoader.broadcast.FILE_NOT_FOUND",
                "AudioCacheSaver.broadcast.SAVED", "AudioCache.broadcast.DOWNLOADED"}) {
            filter.addAction(P + action);
        }
        // Registered with LocalBroadcastManager, so only broadcasts sent through it are recorded.
        LocalBroadcastManager.getInstance(app).registerReceiver(recorder, filter);
    }

    @After
    public void tearDown() {
        // Counted down before the server stops, so a handler still held on the latch can finish.
        release.countDown();
        for (ServiceController<? extends Service> controller : controllers) {
            controller.destroy();
        }
        LocalBroadcastManager.getInstance(app).unregisterReceiver(recorder);
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private AudioCacheService startCache() {
        // Only create() runs; the tests call selectCache, download or onStartCommand on the
        // instance themselves.
        ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
        controllers.add(controller);
        return controller.get();
    }

    /**
     * Runs the main looper and hands every service intent the code sent to its service (one
     * instance per class, as on a device), until the condition holds.
     */
    private void waitFor(BooleanSupplier condition) throws Exception {
        // 30-second deadline; the failure message lists the events seen, showing which broadcasts
        // did arrive.
        long end = System.currentTimeMillis() + 30000;
        do {
            assertTrue("timed out " + events, System.currentTimeMillis() < end);
            // The short sleep gives download and server threads time to progress between looper
            // passes.
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            // Drains every service start the code queued since the last pass.
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                String name = intent.getComponent().getClassName();
                if (!helpers.containsKey(name)) {
                    // The controller is built with the first intent, but that intent is still
                    // delivered below, since create() alone does not run onStartCommand.
                    ServiceController<? extends Service> controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                    controllers.add(controller);
                    helpers.put(name, controller.get());
                }
                helpers.get(name).onStartCommand(intent, 0, 1);
            }
        } while (!condition.getAsBoolean());
    }

    private void waitForEvent(String event) throws Exception {
        waitFor(() -> events.contains(event));
    }

    @Test
    public void downloadsWithAutoplayThenDeletes() throws Exception {
        AudioCacheService cache = startCache();
        // Selects the map that getCacheMap("audio_cache.dat") returns below.
        cache.selectCache("audio_cache.dat");
        String uri = url("/music/song.mp3");
        // An immutable broadcast PendingIntent; finding its "test.PLAY" broadcast shows autoplay
        // fired after the download.
        PendingIntent play = PendingIntent.getBroadcast(app, 0, new Intent("test.PLAY"), PendingIntent.FLAG_IMMUTABLE);
        // Started the way the activity starts it.
        cache.onStartCommand(new Intent("com.example.audioapp.AudioCache.action.DOWNLOAD")
                .putExtra("com.example.audioapp.extra.FROM_URI", uri)
                .putExtra("com.example.audioapp.extra.AUTOPLAY", true)
                .putExtra("com.example.audioapp.extra.AUTOPLAY_INTENT", play), 0, 1);
        // Polls the item state rather than a broadcast, because the download runs on its own
        // thread.
        waitFor(() -> cache.getItem(uri).state == CacheItem.Status.DOWNLOADED);
        String path = cache.getFilePath(uri);
        assertTrue(AudioCacheService.getCacheMap("audio_cache.dat").isCached(uri));
        assertEquals(path, AudioCacheService.getCacheMap("audio_cache.dat").getPath(uri));
        // The stored file is expected to be named after the last segment of the URL path.
        assertTrue(path.endsWith("/song.mp3"));
        assertArrayEquals(SONG, Files.readAllBytes(new File(path).toPath()));
        assertEquals("audio/*", accept);
        assertEquals("test.PLAY", shadowOf(app).getBroadcastIntents().get(0).getAction());
        // Asking again starts no download and leaves no download notification behind.
        assertTrue(cache.download(uri));
        assertTrue(shadowOf(cache).isForegroundStopped());

        cache.onStartCommand(new Intent("com.example.audioapp.AudioCache.action.DELETE")
                .putExtra("com.example.audioapp.extra.FROM_URI", uri), 0, 2);
        // After DELETE the entry is gone, the file is removed and the item falls back to READY.
        waitFor(() -> !cache.isCached(uri));
        assertFalse(new File(path).exists());
        assertEquals(CacheItem.Status.READY, cache.getItem(uri).state);
    }

    @Test
    public void refusedTypeEndsInErrorAndCancelStopsTheDownload() throws Exception {
        AudioCacheService cache = startCache();
        String page = url("/page.html");
        // download() accepts the URL at first; the text/html response then drives it to ERROR,
        // leaving no cache entry and no file.
        assertTrue(cache.download(page));
        waitFor(() -> cache.getItem(page).state == CacheItem.Status.ERROR);
        assertFalse(cache.isCached(page));
        assertFalse(new File(cache.getFilePath(page)).exists());

        String slow = url("/slow.mp3");
        cache.download(slow);
        // The server holds after 1000 bytes, so DOWNLOADING stays stable until the cancel.
        waitFor(() -> cache.getItem(slow).state == CacheItem.Status.DOWNLOADING);
        cache.cancelDownload(slow);
        // One pump lets the cancel be handled before the server is released; the item must still
        // end CANCELLED even though the body then completes.
        waitFor(() -> true);
        release.countDown();
        waitFor(() -> cache.getItem(slow).state == CacheItem.Status.CANCELLED);
        assertFalse(cache.isCached(slow));
        assertFalse(new File(cache.getFilePath(slow)).exists());
    }

    @Test
    public void savedMapIsLoadedByANewServiceAndAnOlderFileMergedIn() throws Exception {
        String a = url("/a.mp3");
        String b = url("/b.mp3");
        AudioCacheService first = startCache();
        // Selecting a file with no saved copy is expected to broadcast FILE_NOT_FOUND with that
        // file name.
        first.selectCache("Audio475407_cache.dat");
        waitForEvent("AudioCacheLoader.broadcast.FILE_NOT_FOUND Audio475407_cache.dat");
        // b goes into the Audio475407_cache.dat map, a into saved.dat, so each file holds
        // different items.
        first.setItemState(b, CacheItem.Status.QUEUED);
        first.selectCache("saved.dat");
        first.setItemFlag(a, true);
        first.setItemState(a, CacheItem.Status.DOWNLOADED);
        // Destroying the first service is expected to save both maps, hence the two SAVED events
        // awaited below.
        controllers.remove(0).destroy();
        waitForEvent("AudioCacheSaver.broadcast.SAVED saved.dat");
        waitForEvent("AudioCacheSaver.broadcast.SAVED Audio475407_cache.dat");

        // A new process knows no maps.
        AudioCacheService.putCacheMap("saved.dat", null);
        AudioCacheService.putCacheMap("Audio475407_cache.dat", null);
        AudioCacheService second = startCache();
        second.selectCache("saved.dat");
        waitFor(() -> second.isCached(a));
        assertEquals(CacheItem.Status.DOWNLOADED, second.getItem(a).state);
        assertFalse(second.containsItem(b));

        File older = app.getFileStreamPath("Audio475407_cache.dat");
        second.requestLoad("Audio475407_cache.dat");
        // requestLoad merges the older file into the current map (adding b as QUEUED and keeping
        // a) and deletes that file afterwards.
        waitFor(() -> second.containsItem(b) && !older.exists());
        assertEquals(CacheItem.Status.QUEUED, second.getItem(b).state);
        assertTrue(second.isCached(a));
        assertTrue(AudioCacheService.getCacheMap("saved.dat").contains(b));
        // The merged file is not asked for again.
        second.requestLoad("Audio475407_cache.dat");
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aChangeMadeWhileSavingIsSavedNextTime() throws Exception {
        String a = url("/a.mp3");
        AudioCacheService cache = startCache();
        cache.selectCache("s.dat");
        waitForEvent("AudioCacheLoader.broadcast.FILE_NOT_FOUND s.dat");
        cache.setItemState(a, CacheItem.Status.QUEUED);
        // SAVE_CACHE queues a saver start; the test runs the saver by hand so it can slip a change
        // in mid-save.
        cache.onStartCommand(new Intent(P + "AudioCache.action.SAVE_CACHE"), 0, 1);
        Intent save = shadowOf(app).getNextStartedService();
        ServiceController<AudioCacheSaver> saver = Robolectric.buildService(AudioCacheSaver.class, save).create();
        controllers.add(saver);
        saver.get().onStartCommand(save, 0, 1);
        // The item changes after the file is written, before the service hears SAVED.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            Thread.sleep(5);
        }
        Thread.sleep(2);
        // This change lands between the write and the SAVED broadcast.
        cache.setItemState(a, CacheItem.Status.DOWNLOADED);
        waitForEvent("AudioCacheSaver.broadcast.SAVED s.dat");
        // With ONLY_IF_CHANGED a saver starts only when changes are still unsaved, so a started
        // service shows the late change was not lost.
        cache.onStartCommand(new Intent(P + "AudioCache.action.SAVE_CACHE")
                .putExtra(P + "extra.ONLY_IF_CHANGED", true), 0, 2);
        assertNotNull("the change is saved", shadowOf(app).getNextStartedService());
    }

    @Test
    public void updaterRecordsADownloadOfAnotherCacheFile() throws Exception {
        AudioCacheService cache = startCache();
        cache.selectCache("a.dat");
        waitForEvent("AudioCacheLoader.broadcast.FILE_NOT_FOUND a.dat");
        String uri = url("/other.mp3");
        // The download starts while a.dat is selected; the switch to b.dat happens before it
        // finishes.
        cache.download(uri);
        cache.selectCache("b.dat");
        waitForEvent("AudioCache.broadcast.DOWNLOADED null");
        // The finished download is not recorded in b.dat, the map now selected.
        assertFalse(cache.containsItem(uri));

        // Dropping the in-memory a.dat forces a reload from disk, so the item must have been
        // written to the a.dat file.
        AudioCacheService.putCacheMap("a.dat", null);
        cache.selectCache("a.dat");
        waitFor(() -> cache.isCached(uri));
        assertEquals(CacheItem.Status.DOWNLOADED, cache.getItem(uri).state);
        assertArrayEquals(SONG, Files.readAllBytes(new File(cache.getFilePath(uri)).toPath()));
    }
}
