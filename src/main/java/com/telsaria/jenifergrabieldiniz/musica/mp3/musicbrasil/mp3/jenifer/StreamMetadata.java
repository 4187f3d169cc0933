package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

/**
 * A live stream's status as its Shoutcast server reports it. online is 1 while a source feeds the
 * stream, 0 otherwise; bitrate is in kbps.
 */
public class StreamMetadata {
    private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

    public final int online;
    public final int currentListeners;
    public final int uniqueListeners;
    public final int peakListeners;
    public final int maxListeners;
    public final int bitrate;
    private final String nowPlaying;

    public StreamMetadata(int online, int currentListeners, int uniqueListeners, int peakListeners,
            int maxListeners, int bitrate, String nowPlaying) {
        this.online = online;
        this.currentListeners = currentListeners;
        this.uniqueListeners = uniqueListeners;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.bitrate = bitrate;
        this.nowPlaying = nowPlaying != null ? nowPlaying : "";
    }

    /** The one shared instance that stands for no status; callers compare it by identity. */
    public static StreamMetadata empty() {
        return EMPTY;
    }

    /** The song title on air, or an empty string. */
    public String getNowPlaying() {
        return nowPlaying;
    }
}
