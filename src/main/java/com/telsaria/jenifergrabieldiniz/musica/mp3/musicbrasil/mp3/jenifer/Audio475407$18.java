package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

/**
 * Fallback that shows only the item's title and description, with every other field blank. Unlike
 * the TrackInfoCallback path, access$5500 runs here before the fields are filled.
 */
final class Audio475407$18 implements Runnable {
        final Audio475407 this$0;
        final AudioItem val$item;

        Audio475407$18(Audio475407 audio, AudioItem item) {
          this$0 = audio;
          val$item = item;
        }

        @Override
        public final void run() {
          this.this$0.removeDialog(3);
          Audio475407.access$5300(this.this$0);
          Audio475407.access$5500(this.this$0);
          this.this$0.trackInfoTitle = this.val$item.title;
          this.this$0.trackInfoArtist = "";
          this.this$0.trackInfoAlbum = "";
          this.this$0.trackInfoYear = "";
          this.this$0.trackInfoShoutcast = "";
          this.this$0.trackInfoDescription = this.val$item.description;
          Audio475407.access$5100(this.this$0);
          this.this$0.showingTrackInfo = true;
          this.this$0.showDialog(2);
        }
}
