/*
 * Receives the tags read for one audio item, closes dialog 3 and clears the pending request, fills
 * the activity's track-info fields from the item and the tags, then shows dialog 2.
 */
package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

final class Audio475407_TrackInfoCallback implements TrackInfoCallback {
        final Audio475407 activity;
        final AudioItem audioItem;

        Audio475407_TrackInfoCallback(Audio475407 activity, AudioItem audioItem) {
          this.activity = activity;
          this.audioItem = audioItem;
        }

        @Override
        public final void onTrackInfo(TrackInfo info) {
          this.activity.removeDialog(3);
          Audio475407.clearTrackInfoRequest(this.activity);
          // Title and description always come from the item, never from the tags.
          this.activity.trackInfoTitle = this.audioItem.title;
          // A null info, as when the tags could not be read, leaves artist, album and year blank,
          // not null.
          if (info != null) {
            this.activity.trackInfoArtist = info.artist;
            this.activity.trackInfoAlbum = info.album;
            this.activity.trackInfoYear = info.year;
          } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
          }
          this.activity.trackInfoShoutcast = "";
          this.activity.trackInfoDescription = this.audioItem.description;
          Audio475407.resetTrackInfoScroll(this.activity);
          this.activity.showingTrackInfo = true;
          Audio475407.removeTrackInfoDialog(this.activity);
          this.activity.showDialog(2);
        }
}
