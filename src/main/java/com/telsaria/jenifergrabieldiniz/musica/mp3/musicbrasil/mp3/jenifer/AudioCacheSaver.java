package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Writes the map registered under FILENAME (AudioCacheService.getCacheMap) to that file of the
 * app's files folder on a worker thread and answers SAVED or ERROR with the FILENAME and the
 * TIMESTAMP at which writing began.
 */
public class AudioCacheSaver extends IntentService {
    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // AudioCacheService starts it as a foreground service, which must show a notification at once.
        startForeground(R.id.audio_cache_save_notification, new NotificationCompat.Builder(this, "audio_cache").setSmallIcon(android.R.drawable.stat_notify_sync).build());
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.FILENAME");
        AudioCacheMap cacheMap = AudioCacheService.getCacheMap(fileName);
        String result = "ERROR";
        long startTime = System.currentTimeMillis();
        if (cacheMap != null) {
            try {
                cacheMap.write(getFileStreamPath(fileName));
                result = "SAVED";
            } catch (Exception e) {
                // Answered with ERROR.
            }
        }
        Intent resultIntent = new Intent("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.AudioCacheSaver.broadcast." + result);
        resultIntent.addCategory("android.intent.category.DEFAULT");
        resultIntent.putExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.FILENAME", fileName);
        resultIntent.putExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.TIMESTAMP", startTime);
        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
    }
}
