package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads FROM_URI to TO_PATH on a worker thread, one request after the other, and answers
 * DOWNLOADING, PROGRESS (PROGRESS_BYTES, TOTAL_BYTES), DOWNLOADED, CANCELLED or ERROR
 * (ERROR_MESSAGE). Every answer carries the request's extras. The action CANCEL stops the download
 * of its FROM_URI, running or queued, or is answered with CANCELLED itself when there is none.
 */
public class FileDownloader extends IntentService {
    /**
     * Uris whose cancel has not been taken up yet by their download.
     */
    private final Set<String> cancelled = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The cancel is marked at once, so the download running now sees it.
        if (intent != null && "com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            String uri = intent.getStringExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.FROM_URI");
            if (uri != null) {
                this.cancelled.add(uri);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String uri = intent.getStringExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.FROM_URI");
        if (uri == null) {
            return;
        }
        if ("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            // Still marked: no download of the uri was queued before the cancel.
            if (this.cancelled.remove(uri)) {
                sendResult("CANCELLED", intent);
            }
            return;
        }
        if (this.cancelled.remove(uri)) {
            sendResult("CANCELLED", intent);
            return;
        }
        File file = new File(intent.getStringExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.TO_PATH"));
        sendResult("DOWNLOADING", intent);
        HttpURLConnection connection = null;
        String errorMessage = null;
        boolean copying = false;
        boolean complete = false;
        try {
            connection = (HttpURLConnection) new URL(uri).openConnection();
            String accept = intent.getStringExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.ACCEPT_HEADER");
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            int code = connection.getResponseCode();
            String type = connection.getContentType();
            ArrayList<String> unacceptable = intent.getStringArrayListExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.UNACCEPTABLE_MIME_TYPES");
            if (code != HttpURLConnection.HTTP_OK) {
                errorMessage = getString(R.string.download_error_http, code);
            } else if (type != null && unacceptable != null && unacceptable.contains(type.split(";")[0].trim().toLowerCase(Locale.US))) {
                errorMessage = getString(R.string.download_error_type, type);
            } else {
                copying = true;
                complete = copy(connection, file, intent, uri);
            }
        } catch (IOException e) {
            errorMessage = e.toString();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (copying && !complete) {
            // A partly written file is no copy.
            file.delete();
        }
        if (complete) {
            sendResult("DOWNLOADED", intent);
        } else if (errorMessage != null) {
            sendResult("ERROR", intent.putExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.ERROR_MESSAGE", errorMessage));
        } else {
            sendResult("CANCELLED", intent);
        }
        // A cancel that comes after the download ended has nothing left to stop.
        this.cancelled.remove(uri);
    }

    /**
     * Returns false when a cancel stopped the copy. Progress is sent at most twice a second.
     */
    private boolean copy(HttpURLConnection connection, File file, Intent intent, String uri) throws IOException {
        long total = connection.getContentLength();
        long done = 0;
        long lastProgressTime = 0;
        byte[] buffer = new byte[16384];
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            for (int count; (count = in.read(buffer)) != -1; ) {
                if (this.cancelled.remove(uri)) {
                    return false;
                }
                out.write(buffer, 0, count);
                done += count;
                long now = System.currentTimeMillis();
                if (now - lastProgressTime >= 500) {
                    lastProgressTime = now;
                    Intent progress = new Intent(intent);
                    progress.putExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.PROGRESS_BYTES", done);
                    progress.putExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.TOTAL_BYTES", Math.max(total, 0));
                    sendResult("PROGRESS", progress);
                }
            }
        }
        return true;
    }

    private void sendResult(String result, Intent request) {
        Intent intent = new Intent("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.FileDownloader.broadcast." + result);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtras(request);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
