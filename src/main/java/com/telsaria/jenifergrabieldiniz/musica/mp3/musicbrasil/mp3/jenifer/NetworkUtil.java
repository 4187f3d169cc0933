package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

import android.os.Environment;

/** Whether the downloaded files can be used, and whether new downloads can be stored. */
public final class NetworkUtil {
    private NetworkUtil() {
    }

    /** True while external storage is mounted, even read-only, so cached files can be read. */
    public static boolean canAccessFiles() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /** True while external storage is mounted for writing, so a download can be saved. */
    public static boolean canDownload() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
