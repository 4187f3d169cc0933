package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

import android.widget.Toast;

final class Audio475407$19 implements Runnable {
        final Audio475407 this$0;

        Audio475407$19(Audio475407 audio) {
          this$0 = audio;
        }

        @Override
        public final void run() {
          this.this$0.removeDialog(3);
          // Duration 1 is Toast.LENGTH_LONG.
          Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
        }
}
