package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/** The app's name, known by the id of its label resource. */
public final class AppInfo {
    private AppInfo() {
    }

    /** The id of the app's label (the manifest's android:label); 0 when the label is plain text. */
    public static int getDefaultId(Context context) {
        return context.getApplicationInfo().labelRes;
    }

    /** The name the given id names, or the app's label when the id names none. */
    public static String getName(Context context, int id) {
        if (id > 0) {
            return context.getString(id);
        }
        ApplicationInfo info = context.getApplicationInfo();
        return info.loadLabel(context.getPackageManager()).toString();
    }
}
