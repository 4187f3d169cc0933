package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

/**
 * Holds the listener of a loader that hands back one stream's status.
 */
public final class ResultLoader {
    /**
     * onError, if it comes, comes first, with the stream's uri and a code: -1 a page that can't be
     * read, -3 one the server does not have, -2 a failure that may pass (no connection, a server
     * error). onResult then follows on the main thread, with StreamMetadata.empty() after an error.
     */
    public interface ResultListener {
        void onResult(StreamMetadata result);

        void onError(String uri, int code);
    }

    private ResultLoader() {
    }
}
