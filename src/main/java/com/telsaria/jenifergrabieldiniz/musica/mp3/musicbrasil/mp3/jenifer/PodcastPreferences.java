/*
 * Reads the user's stream mode from the app's default shared preferences, where it is stored by
 * its enum name.
 */
package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

import android.content.Context;
import android.preference.PreferenceManager;

/** The user's playback preferences, kept in the app's default shared preferences. */
public final class PodcastPreferences {
    static final String KEY_STREAM_MODE = "stream_mode";

    private PodcastPreferences() {
    }

    public static StreamMode getStreamMode(Context context) {
        // An absent key yields STREAM; a stored name matching no constant makes valueOf throw
        // IllegalArgumentException.
        return StreamMode.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_STREAM_MODE, StreamMode.STREAM.name()));
    }
}
