/*
 * Reports a failed track info lookup by removing dialog 3 and showing a long toast.
 */
package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

import android.widget.Toast;

final class Audio475407_TrackInfoFailure implements Runnable {
        final Audio475407 activity;

        Audio475407_TrackInfoFailure(Audio475407 activity) {
          this.activity = activity;
        }

        @Override
        public final void run() {
          // Unlike the fallback, no fields are filled and dialog 2 is not shown.
          this.activity.removeDialog(3);
          Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
}
