package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

/**
 * Fills the track info fields from info, or with empty strings when info is null, then shows
 * dialog 2. The title and description always come from the item, not from info.
 */
final class Audio475407$17 implements TrackInfoCallback {
        final Audio475407 this$0;
        final AudioItem val$item;

        Audio475407$17(Audio475407 audio, AudioItem item) {
          this$0 = audio;
          val$item = item;
        }

        @Override
        public final void onTrackInfo(TrackInfo info) {
          this.this$0.removeDialog(3);
          Audio475407.access$5300(this.this$0);
          this.this$0.trackInfoTitle = this.val$item.title;
          if (info != null) {
            this.this$0.trackInfoArtist = info.artist;
            this.this$0.trackInfoAlbum = info.album;
            this.this$0.trackInfoYear = info.year;
          } else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
          }
          this.this$0.trackInfoShoutcast = "";
          this.this$0.trackInfoDescription = this.val$item.description;
          Audio475407.access$5100(this.this$0);
          // The flag is set before showDialog(2), after all the track info fields are filled.
          this.this$0.showingTrackInfo = true;
          Audio475407.access$5500(this.this$0);
          this.this$0.showDialog(2);
        }
}
