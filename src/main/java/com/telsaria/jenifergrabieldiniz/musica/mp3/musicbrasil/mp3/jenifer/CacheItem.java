package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

/**
 * What the download cache knows of one track: the file it was saved to, whether that file is a
 * complete copy, the item's status and the saved progress.
 */
public class CacheItem {
    /** The download and playback states of a cached track. */
    public enum Status {
        NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
    }

    private static final CacheItem EMPTY = new CacheItem();

    /** Name of the file in the cache folder, or empty. */
    public String fileName = "";
    public boolean cached;
    public Status state = Status.NONE;
    public int progress;

    /** The one shared item that stands for a track the cache does not hold. */
    public static CacheItem empty() {
        return EMPTY;
    }
}
