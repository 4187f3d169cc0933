package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

import android.net.Uri;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The download cache of one cache file: from track uri to its CacheItem. The saver reads it on a
 * worker thread, so the items are kept in a concurrent map.
 */
public class AudioCacheMap {
    public interface DeleteListener {
        void onFileDeleted(String uri, String filePath, boolean success);
    }

    /**
     * Stands for no map. AudioCacheService replaces it and never writes into it.
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(null);

    /**
     * Told of every status change.
     */
    public AudioCacheApi.ItemCallback itemCallback;
    /**
     * Kept for the map's owner; no operation of the map deletes a file.
     */
    public DeleteListener deleteListener;
    private final Map<String, CacheItem> items = new ConcurrentHashMap<>();

    public AudioCacheMap(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public boolean contains(String uri) {
        return uri != null && this.items.containsKey(uri);
    }

    /**
     * The item of a uri, or CacheItem.empty() when the map has none.
     */
    public CacheItem getItem(String uri) {
        CacheItem item = uri != null ? this.items.get(uri) : null;
        return item != null ? item : CacheItem.empty();
    }

    public boolean isCached(String uri) {
        return getItem(uri).cached;
    }

    /**
     * The full path of the file of a uri in the cache folder, or "" when its item has no file name
     * yet.
     */
    public String getPath(String uri) {
        String fileName = getItem(uri).fileName;
        return fileName == null || fileName.length() == 0 ? "" : new File(getDirectory(), fileName).getPath();
    }

    public CacheItem.Status getStatus(String uri) {
        return getItem(uri).state;
    }

    public void setStatus(String uri, CacheItem.Status status) {
        CacheItem item = obtainItem(uri);
        if (item.state != status) {
            item.state = status;
            if (this.itemCallback != null) {
                this.itemCallback.onItemStateChanged(uri, status);
            }
        }
    }

    public void setCached(String uri, boolean cached) {
        obtainItem(uri).cached = cached;
    }

    public void setProgress(String uri, int progress) {
        obtainItem(uri).progress = progress;
    }

    public void setFileName(String uri, String fileName) {
        obtainItem(uri).fileName = fileName;
    }

    private CacheItem obtainItem(String uri) {
        CacheItem item = this.items.get(uri);
        if (item == null) {
            item = new CacheItem();
            this.items.put(uri, item);
        }
        return item;
    }

    /**
     * A file name for a uri from its last path segment, with a number added while another uri of
     * this map holds the name: ".../Música%20Boa.mp3" gives "Música_Boa.mp3", then "Música_Boa-1.mp3".
     */
    public String createFileName(String uri) {
        String name = Uri.parse(uri).getLastPathSegment();
        name = name == null ? "" : name.replaceAll("[^\\p{L}\\p{N}._-]", "_");
        if (name.length() == 0 || name.startsWith(".")) {
            name = "audio" + name;
        }
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        String fileName = name;
        for (int i = 1; isTakenByOther(fileName, uri); i++) {
            fileName = base + "-" + i + extension;
        }
        return fileName;
    }

    private boolean isTakenByOther(String fileName, String uri) {
        for (Map.Entry<String, CacheItem> entry : this.items.entrySet()) {
            if (!entry.getKey().equals(uri) && fileName.equals(entry.getValue().fileName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The cache folder on external storage.
     */
    public String getDirectory() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "AudioCache").getPath();
    }

    /**
     * Takes in the items of a newer map: they replace this map's items, but an item the newer map
     * holds without a cached file keeps the file this map has cached.
     */
    public void merge(AudioCacheMap newer) {
        for (Map.Entry<String, CacheItem> entry : newer.items.entrySet()) {
            CacheItem source = entry.getValue();
            CacheItem older = this.items.get(entry.getKey());
            CacheItem item = new CacheItem();
            item.fileName = source.fileName;
            item.cached = source.cached;
            item.state = source.state;
            item.progress = source.progress;
            if (older != null && older.cached && !source.cached) {
                item.fileName = older.fileName;
                item.cached = true;
            }
            this.items.put(entry.getKey(), item);
        }
    }

    /**
     * Reads a map written by write.
     */
    public static AudioCacheMap read(File file) throws IOException {
        AudioCacheMap map = new AudioCacheMap(null);
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            for (int count = in.readInt(); count > 0; count--) {
                CacheItem item = map.obtainItem(in.readUTF());
                item.fileName = in.readUTF();
                item.cached = in.readBoolean();
                item.state = CacheItem.Status.valueOf(in.readUTF());
                item.progress = in.readInt();
            }
        }
        return map;
    }

    /**
     * Writes the count of items, then each item's uri, file name, cached flag, status and progress.
     */
    public void write(File file) throws IOException {
        ArrayList<Map.Entry<String, CacheItem>> entries = new ArrayList<>(this.items.entrySet());
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            out.writeInt(entries.size());
            for (Map.Entry<String, CacheItem> entry : entries) {
                CacheItem item = entry.getValue();
                out.writeUTF(entry.getKey());
                out.writeUTF(item.fileName);
                out.writeBoolean(item.cached);
                out.writeUTF(item.state.name());
                out.writeInt(item.progress);
            }
        }
    }
}
