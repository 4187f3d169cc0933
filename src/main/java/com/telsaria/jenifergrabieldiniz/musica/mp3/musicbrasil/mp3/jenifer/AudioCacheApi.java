package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

/**
 * The download cache as its clients see it; AudioCacheService implements it.
 */
public interface AudioCacheApi {
    /** Told of every status change of a cache item. */
    interface ItemCallback {
        void onItemStateChanged(String fromUri, CacheItem.Status status);
    }
}
