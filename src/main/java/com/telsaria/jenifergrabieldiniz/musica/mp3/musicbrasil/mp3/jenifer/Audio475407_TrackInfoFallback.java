package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

/**
 * Fallback that shows only the item's title and description, with every other field blank. Unlike
 * Audio475407_TrackInfoCallback, removeTrackInfoDialog runs here before the fields are filled.
 */
final class Audio475407_TrackInfoFallback implements Runnable {
        final Audio475407 activity;
        final AudioItem audioItem;

        Audio475407_TrackInfoFallback(Audio475407 activity, AudioItem audioItem) {
          this.activity = activity;
          this.audioItem = audioItem;
        }

        @Override
        public final void run() {
          this.activity.removeDialog(3);
          Audio475407.clearTrackInfoRequest(this.activity);
          Audio475407.removeTrackInfoDialog(this.activity);
          this.activity.trackInfoTitle = this.audioItem.title;
          this.activity.trackInfoArtist = "";
          this.activity.trackInfoAlbum = "";
          this.activity.trackInfoYear = "";
          this.activity.trackInfoShoutcast = "";
          this.activity.trackInfoDescription = this.audioItem.description;
          Audio475407.resetTrackInfoScroll(this.activity);
          this.activity.showingTrackInfo = true;
          this.activity.showDialog(2);
        }
}
