package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;

/**
 * Records a finished download in a cache file that is not the current one: the item KEY gets the
 * file PATH, the cached flag and DOWNLOADED, in the map registered under AUDIO_CACHE_FILENAME or
 * else in the one read from that file, and the map is written to the file. Answers SAVED or ERROR
 * with the request's extras (KEY, PATH, AUTOPLAY, AUTOPLAY_INTENT).
 */
public class AudioCacheUpdater extends IntentService {
    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // AudioCacheService starts it as a foreground service, which must show a notification at once.
        startForeground(R.id.audio_cache_update_notification, new NotificationCompat.Builder(this, "audio_cache").setSmallIcon(android.R.drawable.stat_notify_sync).build());
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!"com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.AudioCacheUpdater.action.SET_DOWNLOADED".equals(intent.getAction())) {
            return;
        }
        String fileName = intent.getStringExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.KEY");
        String path = intent.getStringExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.PATH");
        String result = "ERROR";
        try {
            File file = getFileStreamPath(fileName);
            AudioCacheMap cacheMap = AudioCacheService.getCacheMap(fileName);
            if (cacheMap == null) {
                cacheMap = file.exists() ? AudioCacheMap.read(file) : new AudioCacheMap(null);
            }
            cacheMap.setFileName(key, new File(path).getName());
            cacheMap.setCached(key, true);
            cacheMap.setStatus(key, CacheItem.Status.DOWNLOADED);
            cacheMap.write(file);
            result = "SAVED";
        } catch (Exception e) {
            // Answered with ERROR.
        }
        Intent resultIntent = new Intent("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.AudioCacheUpdater.broadcast." + result);
        resultIntent.addCategory("android.intent.category.DEFAULT");
        resultIntent.putExtras(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
    }
}
