package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;

/**
 * Reads a cache file of the app's files folder on a worker thread, registers the map it read with
 * AudioCacheService.putCacheMap and answers LOADED, FILE_NOT_FOUND or ERROR, echoing the request's
 * FILENAME and MERGE_AND_DELETE.
 */
public class AudioCacheLoader extends IntentService {
    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.FILENAME");
        File file = getFileStreamPath(fileName);
        String result = "ERROR";
        if (!file.exists()) {
            result = "FILE_NOT_FOUND";
        } else {
            try {
                AudioCacheService.putCacheMap(fileName, AudioCacheMap.read(file));
                result = "LOADED";
            } catch (Exception e) {
                // A file that cannot be read or parsed is answered with ERROR.
            }
        }
        Intent resultIntent = new Intent("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.AudioCacheLoader.broadcast." + result);
        resultIntent.addCategory("android.intent.category.DEFAULT");
        resultIntent.putExtras(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
    }
}
