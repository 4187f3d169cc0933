/*
 * Keeps the audio cache map for the selected cache file and drives four helper services (a loader,
 * a saver, a file downloader and an updater) through intents and in-process local broadcasts.
 * Public calls and onStartCommand actions start those services. Their replies reach the four inner
 * receivers registered in onCreate, which update cacheMap, the pending-download set and the
 * loading or saving file name, then announce the result as AudioCache broadcasts. The static
 * cacheMaps table holds maps by cache file name. Unsaved work is found by comparing lastChangeTime
 * with lastSaveTime, and a foreground download notification stays up while activeDownloads is
 * above zero.
 */
package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bound clients get this instance through the LocalBinder from onBind and call its public methods
 * directly. Started clients send actions that onStartCommand turns into the same calls.
 */
public class AudioCacheService extends Service implements AudioCacheApi {
    /**
     * Maps cache file names to their maps. It is static, so it outlives any one service instance
     * and survives onDestroy. It is created on the first putCacheMap call, and until then
     * getCacheMap returns null for every name.
     */
    private static Map<String, AudioCacheMap> cacheMaps;
    /**
     * Name of the cache file whose map is in cacheMap, or "" when none is selected. Only
     * setCurrentCache changes it. startDownload and cancelDownload copy it into
     * AUDIO_CACHE_FILENAME, so FileDownloaderReceiver can tell which downloader replies belong to
     * the map in use.
     */
    private String currentFile = "";
    /**
     * Name of a cache file to load once the saver in flight replies. Each saver reply, whether
     * SAVED, CANCELLED or ERROR, loads a non-empty value and then clears it.
     */
    private String pendingFile = "";

    /**
     * Optional second receiver of item state changes. itemListener calls it after sending the
     * STATUS_CHANGE broadcast, and only when it is non-null.
     */
    private AudioCacheApi.ItemCallback listener;

    /**
     * Name last handed to the loader by startLoader. startLoader will not start the same name
     * twice in a row. Loader replies for any other name are ignored, and each handled final reply
     * resets it to "".
     */
    private String loadingFile;
    /**
     * Set only from the TIMESTAMP extra of a matching SAVED reply from the saver.
     */
    private long lastSaveTime;
    private String savingFile;
    /**
     * Set to the current time on every item state change and after every load or merge applied by
     * AudioCacheLoaderReceiver.
     */
    private long lastChangeTime;
    /**
     * URIs currently handed to FileDownloader. It is null whenever it is empty, so
     * addPendingDownload recreates it and isPending checks for null. Because it is a set, a URI
     * reported twice is held once.
     */
    private Set<String> pendingDownloads;
    /**
     * Number of startDownload calls still holding the foreground notification. startDownload
     * raises it and onDownloadFinished lowers it, clamping it at zero.
     */
    private int activeDownloads;
    /**
     * Receives the outcome of deletions made by the map itself. Success becomes a DELETED
     * broadcast, and failure becomes an ERROR broadcast carrying a localized message that names
     * the path.
     */
    private AudioCacheMap.DeleteListener mapListener = new AudioCacheMap.DeleteListener() {
        @Override
        public void onFileDeleted(String uri, String filePath, boolean success) {
            if (success) {
                AudioCacheService.this.broadcastDeleted(uri, filePath);
            } else {
                AudioCacheService.this.broadcastErrorMessage(uri, AudioCacheService.this.getString(R.string.unable_to_delete_file, new Object[]{filePath}));
            }
        }
    };
    /**
     * Set in onCreate. Every broadcast this class sends or receives goes through it, so events
     * stay inside the app process.
     */
    LocalBroadcastManager broadcastManager;
    /**
     * Field initializers run in textual order, so mapListener is already set when this map is
     * built. itemListener is declared further down, which is why onCreate attaches it afterwards.
     */
    AudioCacheMap cacheMap = new AudioCacheMap(mapListener);
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    /**
     * Each item change stamps lastChangeTime, which is what makes hasUnsavedChanges true. It then
     * broadcasts the status name and URI, and finally forwards the change to listener.
     */
    private AudioCacheApi.ItemCallback itemListener = new AudioCacheApi.ItemCallback() {
        @Override
        public void onItemStateChanged(String fromUri, CacheItem.Status status) {
            AudioCacheService.this.lastChangeTime = System.currentTimeMillis();
            Intent intent = new Intent();
            intent.setAction("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.AudioCache.broadcast.STATUS_CHANGE");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.putExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.STATUS", status.name());
            intent.putExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.FILE", fromUri);
            AudioCacheService.this.broadcastManager.sendBroadcast(intent);
            if (AudioCacheService.this.listener != null) {
                AudioCacheService.this.listener.onItemStateChanged(fromUri, status);
            }
        }
    };

    /**
     * Obtained in onCreate. It both updates the progress notification and creates the channel.
     */
    private NotificationManager notificationManager;
    /**
     * Built once by getNotificationBuilder and reused, so every progress update changes the same
     * notification rather than making a new one.
     */
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Handles the loader's LOADED, CANCELLED, FILE_NOT_FOUND and ERROR replies. A reply with
     * MERGE_AND_DELETE comes from requestLoad and is folded into the current map. A reply without
     * it comes from startLoader and counts only while it matches currentFile or loadingFile.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String loadedFile;
            if ("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                loadedFile = intent.getStringExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.FILENAME");
                if (loadedFile != null && loadedFile.length() > 0) {
                    // mergeLoadedCache returns false when the name is the current file or no map
                    // is stored for it. In that case nothing is stamped or broadcast.
                    if (intent.getBooleanExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.MERGE_AND_DELETE", false)) {
                        if (AudioCacheService.this.mergeLoadedCache(loadedFile)) {
                            AudioCacheService.this.lastChangeTime = System.currentTimeMillis();
                            AudioCacheService.this.broadcastLoaded(loadedFile);
                            return;
                        }
                        return;
                    } else if (loadedFile.equals(AudioCacheService.this.currentFile)) {
                        // Runs before loadingFile is cleared. If no map is stored under this name,
                        // the startLoader call inside setCurrentCache sees the same name in
                        // loadingFile and does not start a second load.
                        AudioCacheService.this.setCurrentCache(loadedFile, true);
                        if (loadedFile.equals(AudioCacheService.this.pendingFile)) {
                            AudioCacheService.this.pendingFile = "";
                        }
                        AudioCacheService.this.lastChangeTime = System.currentTimeMillis();
                        AudioCacheService.this.broadcastLoaded(loadedFile);
                        AudioCacheService.this.loadingFile = "";
                        return;
                    } else {
                        return;
                    }
                }
                return;
            } else if ("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                loadedFile = intent.getStringExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.FILENAME");
                // requestLoad never sets loadingFile, so cancellations of merge loads end here
                // without a broadcast.
                if (loadedFile != null && loadedFile.equals(AudioCacheService.this.loadingFile)) {
                    AudioCacheService.this.broadcastCancelled(loadedFile);
                    AudioCacheService.this.loadingFile = "";
                    return;
                }
                return;
            } else if ("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                loadedFile = intent.getStringExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.FILENAME");
                // A merge load whose file is missing is recorded in preferences, and requestLoad
                // will not ask for that name again.
                if (intent.getBooleanExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.MERGE_AND_DELETE", false)) {
                    AudioCacheService.markNotFound(AudioCacheService.this, loadedFile);
                    return;
                } else if (loadedFile != null && loadedFile.equals(AudioCacheService.this.loadingFile)) {
                    AudioCacheService.this.broadcastError();
                    AudioCacheService.this.loadingFile = "";
                    return;
                } else {
                    return;
                }
            } else if ("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                loadedFile = intent.getStringExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.FILENAME");
                // Errors of merge loads are ignored. Only the plain load in flight turns an error
                // into a generic ERROR broadcast.
                if (!intent.getBooleanExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.MERGE_AND_DELETE", false) && loadedFile != null && loadedFile.equals(AudioCacheService.this.loadingFile)) {
                    AudioCacheService.this.broadcastError();
                    AudioCacheService.this.loadingFile = "";
                    return;
                }
                return;
            } else {
                return;
            }
        }
    }

    /**
     * Handles the saver's SAVED, CANCELLED and ERROR replies. Each reply counts only when its
     * FILENAME equals savingFile. It then clears savingFile, so startSaver may run for that name
     * again, and starts any load queued in pendingFile.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String savedFile;
            // A reply for a file that is no longer savingFile is ignored. Example: saving "a" and
            // then "b" sets savingFile to "b", so a late SAVED for "a" changes nothing.
            if ("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                savedFile = intent.getStringExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.FILENAME");
                if (savedFile != null && savedFile.equals(AudioCacheService.this.savingFile)) {
                    // lastSaveTime moves only on a successful save, to the time the saver began
                    // writing, so changes made while it wrote stay unsaved. After a cancelled or
                    // failed save, hasUnsavedChanges stays true and the next saveIfChanged tries again.
                    AudioCacheService.this.lastSaveTime = intent.getLongExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.TIMESTAMP", 0L);
                    AudioCacheService.this.broadcastSaved(savedFile);
                    AudioCacheService.this.savingFile = "";
                    // A load queued in pendingFile starts only after the saver has replied, and
                    // the reply's outcome does not matter.
                    if (AudioCacheService.this.pendingFile != null && AudioCacheService.this.pendingFile.length() > 0) {
                        AudioCacheService.this.startLoader(AudioCacheService.this.pendingFile);
                        AudioCacheService.this.pendingFile = "";
                        return;
                    }
                    return;
                }
                return;
            } else if ("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                savedFile = intent.getStringExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.FILENAME");
                if (savedFile != null && savedFile.equals(AudioCacheService.this.savingFile)) {
                    AudioCacheService.this.broadcastCancelled(savedFile);
                    AudioCacheService.this.savingFile = "";
                    if (AudioCacheService.this.pendingFile != null && AudioCacheService.this.pendingFile.length() > 0) {
                        AudioCacheService.this.startLoader(AudioCacheService.this.pendingFile);
                        AudioCacheService.this.pendingFile = "";
                        return;
                    }
                    return;
                }
                return;
            } else if ("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                savedFile = intent.getStringExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.FILENAME");
                if (savedFile != null && savedFile.equals(AudioCacheService.this.savingFile)) {
                    AudioCacheService.this.broadcastError();
                    AudioCacheService.this.savingFile = "";
                    if (AudioCacheService.this.pendingFile != null && AudioCacheService.this.pendingFile.length() > 0) {
                        AudioCacheService.this.startLoader(AudioCacheService.this.pendingFile);
                        AudioCacheService.this.pendingFile = "";
                        return;
                    }
                    return;
                }
                return;
            } else {
                return;
            }
        }
    }

    /**
     * Handles the downloader's DOWNLOADING, DOWNLOADED, PROGRESS, CANCELLED and ERROR replies. A
     * reply is used when its AUDIO_CACHE_FILENAME is the current file or when the current map
     * still holds its URI. Finished replies hand back one unit of activeDownloads through
     * onDownloadFinished.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String cacheFile = intent.getStringExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.AUDIO_CACHE_FILENAME");
            // True when the download was started for the cache file now in use. A download started
            // under another cache file gives false here.
            boolean current = cacheFile != null && cacheFile.equals(AudioCacheService.this.currentFile);
            String fromUri;
            String toPath;
            String toFileName;
            PendingIntent pendingIntent;
            boolean keepForeground;
            long progressBytes;
            long totalBytes;
            Notification notification;
            String errorMessage;
            if ("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                fromUri = intent.getStringExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.FROM_URI");
                // Marks the item as downloading and records the URI as pending, so a repeated
                // startDownload for it returns at once.
                if (fromUri != null && fromUri.length() > 0 && (current || AudioCacheService.this.cacheMap.contains(fromUri))) {
                    toPath = intent.getStringExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.TO_PATH");
                    AudioCacheService.this.cacheMap.setStatus(fromUri, CacheItem.Status.DOWNLOADING);
                    AudioCacheService.this.addPendingDownload(fromUri);
                    AudioCacheService.this.broadcastDownloading(fromUri, toPath);
                    return;
                }
                return;
            } else if ("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                fromUri = intent.getStringExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (current || AudioCacheService.this.cacheMap.contains(fromUri)) {
                        toPath = intent.getStringExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.TO_PATH");
                        // The cached flag is set before the status, so a listener told of
                        // DOWNLOADED already sees the item as cached.
                        AudioCacheService.this.cacheMap.setCached(fromUri, true);
                        AudioCacheService.this.cacheMap.setStatus(fromUri, CacheItem.Status.DOWNLOADED);
                        // The caller's PendingIntent is sent once the file is in place. If it has
                        // already been cancelled, the exception is ignored and handling continues.
                        if (intent.getBooleanExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.AUTOPLAY", false)) {
                            pendingIntent = intent.getParcelableExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.AUTOPLAY_INTENT");
                            if (pendingIntent != null) {
                                try {
                                    pendingIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                }
                            }
                        }
                        // Computed before removePendingDownload, because isPending is false for
                        // this URI once it has been removed.
                        keepForeground = current || AudioCacheService.this.isPending(fromUri);
                        AudioCacheService.this.removePendingDownload(fromUri);
                        AudioCacheService.this.broadcastDownloaded(fromUri, toPath);
                        if (keepForeground) {
                            AudioCacheService.this.onDownloadFinished();
                        }
                    }
                    if (!current) {
                        // The download belongs to another cache file: let the updater record it there.
                        toFileName = intent.getStringExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.TO_PATH");
                        if (cacheFile != null && cacheFile.length() > 0 && fromUri != null && fromUri.length() > 0 && toFileName != null && toFileName.length() > 0) {
                            Intent amUpdaterIntent = new Intent("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.AudioCacheUpdater.action.SET_DOWNLOADED");
                            amUpdaterIntent.setClass(AudioCacheService.this.getApplicationContext(), AudioCacheUpdater.class);
                            if (intent != null) {
                                // All extras of the downloader reply are copied first, and then
                                // the cache file name, key and path are set, so those three carry
                                // the values checked above.
                                amUpdaterIntent.putExtras(intent.getExtras());
                            }
                            amUpdaterIntent.putExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.AUDIO_CACHE_FILENAME", cacheFile);
                            amUpdaterIntent.putExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.KEY", fromUri);
                            amUpdaterIntent.putExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.PATH", toFileName);
                            // Started as a foreground service, which on Android O and later
                            // obliges the updater to call startForeground soon after it starts.
                            ContextCompat.startForegroundService(AudioCacheService.this, amUpdaterIntent);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            } else if ("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.FileDownloader.broadcast.PROGRESS".equals(action)) {
                fromUri = intent.getStringExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && (current || AudioCacheService.this.cacheMap.contains(fromUri))) {
                    progressBytes = intent.getLongExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.PROGRESS_BYTES", 0);
                    totalBytes = intent.getLongExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.TOTAL_BYTES", 0);
                    toPath = intent.getStringExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.TO_PATH");
                    // The notification text is only the last path segment. For example, a TO_PATH
                    // ending in "/songs/a.mp3" shows "a.mp3".
                    toFileName = toPath != null ? AudioCacheService.getFileName(toPath) : "";
                    // Byte counts are narrowed to int for setProgress. For example, 1048576 of
                    // 4194304 bytes draws a bar a quarter full.
                    notification = AudioCacheService.this.getNotificationBuilder().setContentText(toFileName).setProgress((int) totalBytes, (int) progressBytes, false).build();
                    // This uses the same id as startForeground in startDownload, so it updates the
                    // foreground notification instead of adding a second one.
                    AudioCacheService.this.notificationManager.notify(R.id.audio_download_notification, notification);
                    return;
                }
                return;
            } else if ("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.FileDownloader.broadcast.CANCELLED".equals(action)) {
                fromUri = intent.getStringExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && (current || AudioCacheService.this.cacheMap.contains(fromUri))) {
                    AudioCacheService.this.cacheMap.setStatus(fromUri, CacheItem.Status.CANCELLED);
                    // The counter is released only for downloads this service started or ones tied
                    // to the current file, so it is not lowered for unrelated replies.
                    if (current || AudioCacheService.this.isPending(fromUri)) {
                        AudioCacheService.this.removePendingDownload(fromUri);
                        AudioCacheService.this.onDownloadFinished();
                        return;
                    }
                    return;
                }
                return;
            } else if ("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.FileDownloader.broadcast.ERROR".equals(action)) {
                fromUri = intent.getStringExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && (current || AudioCacheService.this.cacheMap.contains(fromUri))) {
                    AudioCacheService.this.cacheMap.setStatus(fromUri, CacheItem.Status.ERROR);
                    errorMessage = intent.getStringExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.ERROR_MESSAGE");
                    // An empty or missing message falls back to the generic ERROR broadcast.
                    // Otherwise the downloader's message is sent as the FILE extra of an ERROR
                    // broadcast.
                    if (errorMessage == null || errorMessage.length() <= 0) {
                        AudioCacheService.this.broadcastError();
                    } else {
                        Intent errorIntent = new Intent();
                        errorIntent.setAction("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.AudioCache.broadcast.ERROR");
                        errorIntent.addCategory("android.intent.category.DEFAULT");
                        errorIntent.putExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.FILE", errorMessage);
                        AudioCacheService.this.broadcastManager.sendBroadcast(errorIntent);
                    }
                    if (current || AudioCacheService.this.isPending(fromUri)) {
                        AudioCacheService.this.removePendingDownload(fromUri);
                        AudioCacheService.this.onDownloadFinished();
                        return;
                    }
                    return;
                }
                return;
            } else {
                return;
            }
        }
    }

    /**
     * Handles the updater's replies for downloads finished under a cache file other than the
     * current one. SAVED always broadcasts DOWNLOADED and sends any autoplay intent. A unit of
     * activeDownloads is released only when the key is still pending here.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String key = intent.getStringExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.KEY");
                if (key != null && key.length() > 0) {
                    String toPath = intent.getStringExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.PATH");
                    if (intent.getBooleanExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.AUTOPLAY", false)) {
                        PendingIntent autoPlayIntent = intent.getParcelableExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.AUTOPLAY_INTENT");
                        if (autoPlayIntent != null) {
                            try {
                                autoPlayIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                            }
                        }
                    }
                    // Only a URI that this instance still has as pending releases a unit of the
                    // counter, so the same reply cannot lower it twice.
                    if (AudioCacheService.this.isPending(key)) {
                        AudioCacheService.this.removePendingDownload(key);
                        AudioCacheService.this.broadcastDownloaded(key, toPath);
                        AudioCacheService.this.onDownloadFinished();
                        return;
                    }
                    AudioCacheService.this.broadcastDownloaded(key, toPath);
                    return;
                }
                return;
            } else if ("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.KEY");
                // CANCELLED and ERROR from the updater send no broadcast of their own. They only
                // release the pending URI and the counter.
                if (key != null && key.length() > 0 && AudioCacheService.this.isPending(key)) {
                    AudioCacheService.this.removePendingDownload(key);
                    AudioCacheService.this.onDownloadFinished();
                    return;
                }
                return;
            } else if ("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.KEY");
                if (key != null && key.length() > 0 && AudioCacheService.this.isPending(key)) {
                    AudioCacheService.this.removePendingDownload(key);
                    AudioCacheService.this.onDownloadFinished();
                    return;
                }
                return;
            } else {
                return;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new LocalBinder that wraps this service instance.
        return new LocalBinder<>(this);
    }

    @Override
    public void onCreate() {
        IntentFilter filter;
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        this.notificationManager = (NotificationManager) getSystemService("notification");
        // Notification channels exist only from API 26 (O), and the builder's "audio_cache" channel
        // must exist before the first notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW shows the notification without sound.
            NotificationChannel channel = new NotificationChannel("audio_cache", getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            // VISIBILITY_SECRET hides the notification on the lock screen.
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            this.notificationManager.createNotificationChannel(channel);
        }
        // A missing map, or the shared AudioCacheMap.EMPTY, is replaced with a fresh map tied to
        // mapListener.
        if (this.cacheMap == null || this.cacheMap == AudioCacheMap.EMPTY) {
            this.cacheMap = new AudioCacheMap(this.mapListener);
        }
        // This is set here because itemListener is initialized after cacheMap. Without it, item
        // changes would neither stamp lastChangeTime nor broadcast STATUS_CHANGE.
        this.cacheMap.itemCallback = this.itemListener;
        if (this.downloaderReceiver == null) {
            filter = new IntentFilter("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.FileDownloader.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.downloaderReceiver = new FileDownloaderReceiver();
            if (this.downloaderReceiver != null) {
                this.broadcastManager.registerReceiver(this.downloaderReceiver, filter);
            }
        }
        if (this.saverReceiver == null) {
            filter = new IntentFilter("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.saverReceiver = new AudioCacheSaverReceiver();
            if (this.saverReceiver != null) {
                this.broadcastManager.registerReceiver(this.saverReceiver, filter);
                // Starts with no save in flight.
                this.savingFile = "";
            }
        }
        if (this.loaderReceiver == null) {
            filter = new IntentFilter("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.loaderReceiver = new AudioCacheLoaderReceiver();
            if (this.loaderReceiver != null) {
                this.broadcastManager.registerReceiver(this.loaderReceiver, filter);
                // Starts with no load in flight.
                this.loadingFile = "";
            }
        }
        if (this.updaterReceiver == null) {
            filter = new IntentFilter("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.updaterReceiver = new AudioCacheUpdaterReceiver();
            if (this.updaterReceiver != null) {
                this.broadcastManager.registerReceiver(this.updaterReceiver, filter);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (this.downloaderReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.downloaderReceiver);
            this.downloaderReceiver = null;
        }
        if (this.saverReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.saverReceiver);
            this.saverReceiver = null;
            // Cleared before saveIfChanged runs, so the duplicate check in startSaver cannot block
            // this final save.
            this.savingFile = "";
        }
        if (this.loaderReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.loaderReceiver);
            this.loaderReceiver = null;
            this.loadingFile = "";
        }
        if (this.updaterReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.updaterReceiver);
            this.updaterReceiver = null;
        }
        saveIfChanged();
        if (this.cacheMap != null) {
            // The map may stay reachable through cacheMaps, so its callbacks are cleared to stop
            // it calling into this destroyed service.
            this.cacheMap.itemCallback = null;
            this.cacheMap.deleteListener = null;
        }
        this.cacheMap = null;
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when a client binds again after all
        // clients have unbound.
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (!action.equals("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.AudioCache.action.START")) {
            if (action.equals("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.AudioCache.action.SAVE_CACHE")) {
                String fileName = intent.getStringExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.FILENAME");
                // An empty or missing FILENAME falls back to currentFile. If both are empty,
                // startSaver ignores the call.
                if ((fileName == null || fileName.length() == 0) && this.currentFile != null && this.currentFile.length() > 0) {
                    fileName = this.currentFile;
                }
                // When ONLY_IF_CHANGED is true, the save runs only if something changed after the
                // last completed save. When it is false or absent, the save always runs.
                if (!intent.getBooleanExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.ONLY_IF_CHANGED", false) || hasUnsavedChanges()) {
                    saveCache(fileName);
                }
            } else if (action.equals("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.AudioCache.action.LOAD_CACHE")) {
                String fileName = intent.getStringExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.FILENAME");
                // This uses the same fallback to currentFile. startLoader ignores an empty name
                // and a name already being loaded.
                startLoader((fileName == null || fileName.length() == 0) && this.currentFile != null && this.currentFile.length() > 0 ? this.currentFile : fileName);
            } else if (!action.equals("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.AudioCache.action.SET_ITEM")) {
                if (action.equals("com.example.audioapp.AudioCache.action.DOWNLOAD")) {
                    // The URI, autoplay flag and autoplay PendingIntent are read from the intent
                    // and passed straight to startDownload.
                    startDownload(intent.getStringExtra("com.example.audioapp.extra.FROM_URI"),
                            intent.getBooleanExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.OVERWRITE", false),
                            intent.getBooleanExtra("com.example.audioapp.extra.AUTOPLAY", false),
                            intent.getParcelableExtra("com.example.audioapp.extra.AUTOPLAY_INTENT"));
                } else if (action.equals("com.example.audioapp.AudioCache.action.DELETE")) {
                    deleteCache(intent.getStringExtra("com.example.audioapp.extra.FROM_URI"));
                }
            }
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // new start intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * A null map removes the entry for filePath. A null or empty filePath is ignored, so no entry
     * is ever stored under "".
     */
    public static void putCacheMap(String filePath, AudioCacheMap cacheMap) {
        if (filePath != null && filePath.length() > 0) {
            if (cacheMaps == null) {
                cacheMaps = new ConcurrentHashMap<>();
            }
            if (cacheMaps != null) {
                if (cacheMap != null) {
                    cacheMaps.put(filePath, cacheMap);
                } else {
                    cacheMaps.remove(filePath);
                }
            }
        }
    }

    public static AudioCacheMap getCacheMap(String filePath) {
        // Returns null for an empty name, for an unknown name, and before any map has been stored.
        return (filePath == null || filePath.length() <= 0 || cacheMaps == null) ? null : cacheMaps.get(filePath);
    }

    /**
     * Saves the map of the current file when hasUnsavedChanges is true. With no current file,
     * startSaver ignores the request.
     */
    private void saveIfChanged() {
        if (hasUnsavedChanges()) {
            System.currentTimeMillis();
            startSaver(this.currentFile, this.cacheMap);
        }
    }

    /**
     * Stores a "notfound_" + filePath flag set to true in this service's private preferences,
     * where requestLoad checks it before starting a merge load.
     */
    private static void markNotFound(Context context, String filePath) {
        if (filePath != null && filePath.length() > 0) {
            // apply() writes in the background, so the flag is visible to requestLoad at once but
            // stored later.
            SharedPreferences prefs = context.getSharedPreferences("AudioCacheService", MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putBoolean("notfound_" + filePath, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Skipped for an empty name, a null map, or the name already being saved. The map is placed in
     * cacheMaps under fileName before the saver starts, and savingFile is set so that only that
     * saver's replies are matched.
     */
    private void startSaver(String fileName, AudioCacheMap cacheMap) {
        if (fileName != null && fileName.length() > 0 && cacheMap != null && !fileName.equals(this.savingFile)) {
            Intent saverIntent = new Intent(this, AudioCacheSaver.class);
            putCacheMap(fileName, cacheMap);
            saverIntent.putExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.FILENAME", fileName);
            this.savingFile = fileName;
            ContextCompat.startForegroundService(this, saverIntent);
        }
    }

    /**
     * If no map is stored under fileName, a fresh empty map is installed and stored there, and a
     * load of the file is started. Otherwise the stored map gets this service's callbacks, and
     * when saveOld is true it absorbs the map used until now before replacing it.
     */
    private void setCurrentCache(String fileName, boolean saveOld) {
        AudioCacheMap cacheMap = getCacheMap(fileName);
        if (cacheMap == null) {
            this.cacheMap = new AudioCacheMap(this.mapListener);
            this.cacheMap.itemCallback = this.itemListener;
            putCacheMap(fileName, this.cacheMap);
            startLoader(fileName);
        } else {
            cacheMap.deleteListener = this.mapListener;
            cacheMap.itemCallback = this.itemListener;
            if (saveOld && this.cacheMap != null && cacheMap != this.cacheMap) {
                cacheMap.merge(this.cacheMap);
            }
            this.cacheMap = cacheMap;
        }
        this.currentFile = fileName;
    }

    // True when the cache changed after the last completed save.
    private boolean hasUnsavedChanges() {
        // Example: a change at time 1000 and a save that began writing at 900 give true. A save
        // beginning at 1200 gives false.
        return this.lastChangeTime > this.lastSaveTime;
    }

    /**
     * Folds a map loaded by requestLoad into the current cache. The loaded map absorbs the current
     * map, becomes cacheMap, and is stored under currentFile. The loaded file is then deleted,
     * flagged as not found and dropped from cacheMaps, so it is neither loaded nor merged again.
     * Returns false, changing nothing, for the current file or when no map was loaded.
     */
    private boolean mergeLoadedCache(String fileName) {
        if (fileName == null || fileName.length() <= 0 || fileName.equals(this.currentFile)) {
            return false;
        }
        AudioCacheMap cacheMap = getCacheMap(fileName);
        if (cacheMap == null) {
            return false;
        }
        if (cacheMap != null) {
            cacheMap.deleteListener = this.mapListener;
            cacheMap.itemCallback = this.itemListener;
            if (!(cacheMap == this.cacheMap || this.cacheMap == null)) {
                cacheMap.merge(this.cacheMap);
            }
            this.cacheMap = cacheMap;
            putCacheMap(this.currentFile, this.cacheMap);
        }
        // The loaded file is looked up by name in the app's private files directory.
        File file = getFileStreamPath(fileName);
        String path = file.getAbsolutePath();
        if (file.exists()) {
            new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                @Override
                public void onDeleted(boolean success) {
                    // The result of removing the merged cache file is not used.
                }
            }).execute(new String[]{path});
        }
        markNotFound(this, fileName);
        if (!(fileName == null || fileName.length() <= 0 || cacheMaps == null)) {
            cacheMaps.remove(fileName);
        }
        return true;
    }

    /**
     * Builds the builder once, on the "audio_cache" channel created in onCreate. It is ongoing, so
     * it cannot be swiped away, and it alerts only once, so progress updates stay silent.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (this.notificationBuilder == null) {
            this.notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache").setContentTitle(getString(R.string.status_downloading)).setCategory("service").setSmallIcon(android.R.drawable.stat_sys_download).setTicker("").setOnlyAlertOnce(true).setOngoing(true).setShowWhen(false);
        }
        return this.notificationBuilder;
    }

    /**
     * Used where no file or message can be named. It sends an ERROR broadcast with an empty FILE
     * extra.
     */
    void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.FILE", "");
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * The set is dropped when it becomes empty, so addPendingDownload creates a new one next time.
     */
    private void removePendingDownload(String uri) {
        if (this.pendingDownloads != null) {
            this.pendingDownloads.remove(uri);
            if (this.pendingDownloads.isEmpty()) {
                this.pendingDownloads = null;
            }
        }
    }

    /**
     * Releases one unit of activeDownloads. Only when the count reaches zero does it save unsaved
     * changes and remove the foreground notification. Example: two downloads give 2; the first to
     * end leaves 1 and the notification stays; the second leaves 0.
     */
    private void onDownloadFinished() {
        this.activeDownloads--;
        if (this.activeDownloads <= 0) {
            this.activeDownloads = 0;
            saveIfChanged();
            stopForeground(true);
        }
    }

    // Last path segment, accepting '/' or '\\' as separator.
    private static String getFileName(String path) {
        // A null path gives "".
        if (path == null) {
            return "";
        }
        // A '/' takes precedence: "x\\y/z.mp3" gives "z.mp3", while "x\\z.mp3", which has no '/',
        // gives "z.mp3" from the backslash.
        int slashPos = path.lastIndexOf('/');
        if (slashPos < 0) {
            slashPos = path.lastIndexOf('\\');
        }
        if (slashPos >= 0) {
            return path.substring(slashPos + 1);
        }
        return path;
    }

    /**
     * Starts the loader for fileName unless the name is empty or already loading. The name is
     * recorded in loadingFile so the loader's replies can be matched. If fileName was queued in
     * pendingFile, it is removed from the queue.
     */
    void startLoader(String fileName) {
        if (fileName != null && fileName.length() > 0 && !fileName.equals(this.loadingFile)) {
            Intent loaderIntent = new Intent(this, AudioCacheLoader.class);
            loaderIntent.putExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.FILENAME", fileName);
            this.loadingFile = fileName;
            startService(loaderIntent);
            if (fileName.equals(this.pendingFile)) {
                this.pendingFile = "";
            }
        }
    }

    /**
     * Selecting the current file does nothing. With no current file, the map in use is merged into
     * the selected file's map. Otherwise the current map is stored under its name and saved, and
     * then the service switches files without merging.
     */
    public void selectCache(String filePath) {
        if (filePath.length() > 0) {
            if (this.cacheMap != null) {
                if (filePath.equals(this.currentFile)) {
                    return;
                }
                if (this.currentFile == null || this.currentFile.length() <= 0) {
                    setCurrentCache(filePath, true);
                    return;
                }
                putCacheMap(this.currentFile, this.cacheMap);
                saveCache(this.currentFile);
            }
            setCurrentCache(filePath, false);
        }
    }

    /**
     * Asks the loader to read filePath for merging into the current cache. Files flagged by
     * markNotFound and the current file are skipped. loadingFile is not set, so this load never
     * blocks or replaces a plain load.
     */
    public void requestLoad(String filePath) {
        if (filePath.length() > 0) {
            boolean notFound = false;
            if (filePath.length() > 0) {
                SharedPreferences prefs = getSharedPreferences("AudioCacheService", MODE_PRIVATE);
                if (prefs != null) {
                    notFound = prefs.getBoolean("notfound_" + filePath, false);
                }
            }
            if (!notFound && !filePath.equals(this.currentFile)) {
                Intent loaderIntent = new Intent(this, AudioCacheLoader.class);
                loaderIntent.putExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.FILENAME", filePath);
                loaderIntent.putExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.MERGE_AND_DELETE", true);
                startService(loaderIntent);
            }
        }
    }

    private void saveCache(String filePath) {
        // Saves the map in use under filePath, even when filePath is not currentFile.
        startSaver(filePath, this.cacheMap);
    }

    /**
     * The set is created on demand because removePendingDownload drops it once it empties.
     */
    private void addPendingDownload(String uri) {
        if (this.pendingDownloads == null) {
            this.pendingDownloads = new ArraySet<>();
        }
        this.pendingDownloads.add(uri);
    }

    public boolean download(String fromUri) {
        // Starts a download with no overwrite and no autoplay.
        return startDownload(fromUri, false, false, null);
    }

    /**
     * Returns true when the URI is already pending, is already cached with an existing file, or
     * was handed to FileDownloader. Returns false for a missing map or URI, or when storage is not
     * ready. Every path that starts no download calls onDownloadFinished, to undo the increment
     * below.
     */
    public boolean startDownload(String uri, boolean overwrite, boolean autoPlay, PendingIntent autoPlayIntent) {
        // A pending URI returns before the counter is raised, so a repeated request adds nothing
        // to it.
        if (isPending(uri)) {
            return true;
        }
        Notification notification = getNotificationBuilder().setContentText("").build();
        // The counter is raised once for each call that passes the pending check, and
        // onDownloadFinished lowers it: at once below when no download starts.
        this.activeDownloads++;
        // The service goes to the foreground before any check, and the notification is taken down
        // only when the counter falls back to zero.
        startForeground(R.id.audio_download_notification, notification);
        if (this.cacheMap == null || uri == null || uri.length() <= 0) {
            onDownloadFinished();
            return false;
        }
        // If the flag says the file is cached but the file no longer exists, the code falls
        // through and downloads it again.
        if (!overwrite && this.cacheMap.isCached(uri)) {
            String fileName = this.cacheMap.getPath(uri);
            if (new File(fileName).exists()) {
                this.cacheMap.setStatus(uri, CacheItem.Status.READY);
                Intent intent = new Intent();
                intent.setAction("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.AudioCache.broadcast.ALREADY_IN_CACHE");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.putExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.FROM_URI", uri);
                intent.putExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.TO_PATH", fileName);
                this.broadcastManager.sendBroadcast(intent);
                onDownloadFinished();
                return true;
            }
        }
        // Storage is checked only after the cache hit, so a file already on disk is reported even
        // when storage is not ready for writing.
        if (!StorageUtils.isStorageReady()) {
            onDownloadFinished();
            return false;
        }
        this.cacheMap.setStatus(uri, CacheItem.Status.QUEUED);
        // The cache directory is created before the path is handed to the downloader. An existing
        // directory is left as it is.
        new File(this.cacheMap.getDirectory()).mkdirs();
        String fileName = this.cacheMap.createFileName(uri);
        // The new file name is recorded in the map first, so getPath in the next step returns the
        // target path.
        this.cacheMap.setFileName(uri, fileName);
        Intent downloadIntent = new Intent(this, FileDownloader.class);
        downloadIntent.putExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.FROM_URI", uri);
        downloadIntent.putExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.TO_PATH", this.cacheMap.getPath(uri));
        downloadIntent.putExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.ACCEPT_HEADER", "audio/*");
        downloadIntent.putExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.AUTOPLAY", autoPlay);
        // The current cache file is stamped on the request, so FileDownloaderReceiver can set its
        // current flag, or hand the result to the updater if the selection changes.
        downloadIntent.putExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.AUDIO_CACHE_FILENAME", this.currentFile);
        downloadIntent.putExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.TIMESTAMP", System.currentTimeMillis());
        if (autoPlayIntent != null) {
            downloadIntent.putExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.AUTOPLAY_INTENT", autoPlayIntent);
        }
        downloadIntent.putExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.OVERWRITE", false);
        ArrayList<String> mimeTypes = new ArrayList<>();
        mimeTypes.add("text/html");
        // Asks for audio and marks text/html as unacceptable.
        downloadIntent.putStringArrayListExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.UNACCEPTABLE_MIME_TYPES", mimeTypes);
        startService(downloadIntent);
        // The URI is recorded only after the downloader is started. The unit of activeDownloads
        // taken above is handed back on its CANCELLED, ERROR or DOWNLOADED reply, or by the
        // updater.
        addPendingDownload(uri);
        return true;
    }

    boolean isPending(String uri) {
        // False for a null URI and whenever the set is null, which is also the case when it is
        // empty.
        return this.pendingDownloads != null && uri != null && this.pendingDownloads.contains(uri);
    }

    /**
     * Announces that a download of fromUri into toPath has started.
     */
    void broadcastDownloading(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.FROM_URI", fromUri);
        intent.putExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.TO_PATH", toPath);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent both for downloads into the current map and for downloads the updater recorded under
     * another cache file.
     */
    void broadcastDownloaded(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.FROM_URI", fromUri);
        intent.putExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.TO_PATH", toPath);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent after a cached file has been removed from disk.
     */
    void broadcastDeleted(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.AudioCache.broadcast.DELETED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.FROM_URI", fromUri);
        intent.putExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.TO_PATH", toPath);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent after a plain load has been applied or a merge load folded in.
     */
    void broadcastLoaded(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.AudioCache.broadcast.LOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.FILENAME", fileName);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent after a matching SAVED reply from the saver.
     */
    void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.AudioCache.broadcast.SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.FILENAME", fileName);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Shared by loader and saver cancellations. It carries only the cache file name.
     */
    void broadcastCancelled(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.AudioCache.broadcast.CANCELLED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.FILENAME", fileName);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Unlike broadcastError, this names both the item's URI and a readable message.
     */
    void broadcastErrorMessage(String fromUri, String errorMessage) {
        Intent intent = new Intent();
        intent.setAction("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.FILE", fromUri);
        this.broadcastManager.sendBroadcast(intent);
    }

    public CacheItem getItem(String filePath) {
        // With no map, CacheItem.empty() is returned instead of null.
        return this.cacheMap != null ? this.cacheMap.getItem(filePath) : CacheItem.empty();
    }

    public boolean containsItem(String filePath) {
        // False when there is no map.
        return this.cacheMap != null ? this.cacheMap.contains(filePath) : false;
    }

    public boolean isCached(String filePath) {
        // False when there is no map.
        return this.cacheMap != null ? this.cacheMap.isCached(filePath) : false;
    }

    public String getFilePath(String filePath) {
        // "" when there is no map.
        return this.cacheMap != null ? this.cacheMap.getPath(filePath) : "";
    }

    public void setItemFlag(String filePath, boolean flag) {
        // Sets or clears the item's cached flag. It is ignored when there is no map.
        if (this.cacheMap != null) {
            this.cacheMap.setCached(filePath, flag);
        }
    }

    public void setItemState(String fromUri, CacheItem.Status status) {
        // Changes the item's status. It is ignored when there is no map.
        if (this.cacheMap != null) {
            this.cacheMap.setStatus(fromUri, status);
        }
    }

    public void setItemProgress(String fromUri, int progress) {
        // Records progress on the item. It is ignored when there is no map.
        if (this.cacheMap != null) {
            this.cacheMap.setProgress(fromUri, progress);
        }
    }

    /**
     * Sends a cancel request to FileDownloader only while the item is QUEUED or DOWNLOADING. The
     * pending URI and the counter are released later, by FileDownloaderReceiver, when the
     * CANCELLED reply arrives.
     */
    public void cancelDownload(String uri) {
        if (this.cacheMap != null && uri != null && uri.length() > 0) {
            CacheItem.Status status = this.cacheMap.getStatus(uri);
            if (status == CacheItem.Status.QUEUED || status == CacheItem.Status.DOWNLOADING) {
                Intent cancelIntent = new Intent("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.FileDownloader.action.CANCEL");
                cancelIntent.setClass(getApplicationContext(), FileDownloader.class);
                cancelIntent.putExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.FROM_URI", uri);
                cancelIntent.putExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.TIMESTAMP", System.currentTimeMillis());
                cancelIntent.putExtra("com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.extra.AUDIO_CACHE_FILENAME", this.currentFile);
                startService(cancelIntent);
            }
        }
    }

    /**
     * Returns false for a missing map or URI, storage that is not ready, or an item that is not
     * cached. Otherwise it returns true before any deletion ends: the file is removed in the
     * background, and the outcome is reported later as DELETED or ERROR.
     */
    public boolean deleteCache(final String uri) {
        if (this.cacheMap == null || uri == null || uri.length() <= 0 || !StorageUtils.isStorageReady() || !this.cacheMap.isCached(uri)) {
            return false;
        }
        final String fileName = this.cacheMap.getPath(uri);
        if (fileName == null || fileName.length() <= 0) {
            // A cached item with no path counts as deleted, and nothing changes.
            return true;
        }
        if (new File(fileName).exists()) {
            new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                @Override
                public void onDeleted(boolean success) {
                    if (success) {
                        // Only after a successful delete is the item marked as not cached and
                        // READY, so a failed delete leaves it cached.
                        AudioCacheService.this.cacheMap.setCached(uri, false);
                        AudioCacheService.this.cacheMap.setStatus(uri, CacheItem.Status.READY);
                        AudioCacheService.this.broadcastDeleted(uri, fileName);
                        return;
                    }
                    AudioCacheService.this.broadcastErrorMessage(uri, AudioCacheService.this.getString(R.string.unable_to_delete_file, new Object[]{fileName}));
                }
            }).execute(new String[]{fileName});
            return true;
        }
        // The file is already gone, so only the flags are reset and no DELETED broadcast is sent.
        this.cacheMap.setCached(uri, false);
        this.cacheMap.setStatus(uri, CacheItem.Status.READY);
        return true;
    }
}
