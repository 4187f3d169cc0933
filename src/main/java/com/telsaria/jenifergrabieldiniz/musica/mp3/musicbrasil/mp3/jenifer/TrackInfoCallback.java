package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

/**
 * Receives, on the main thread, the tags a metadata task read, or null when it could read none.
 */
public interface TrackInfoCallback {
    void onTrackInfo(TrackInfo info);
}
