// Stand-in: the ad service the app was built with is outside code that is not rebuilt here.
// It loads no ad, so the ad slot stays empty.
package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdManager {
    private AdManager() {
    }

    /** Would fill the slot with a content ad; leaves it empty. */
    public static void loadContentAd(Activity activity, LinearLayout adLayout) {
    }

    /** Would resume the ad views after the screen comes back; there are none. */
    public static void resume() {
    }
}
