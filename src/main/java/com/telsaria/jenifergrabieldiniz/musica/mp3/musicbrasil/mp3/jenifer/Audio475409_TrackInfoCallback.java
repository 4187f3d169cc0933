/*
 * Fills the activity's track-info fields from a lookup result, then swaps dialogs: it removes
 * dialog 3, clears the pending request, and shows dialog 2. Title and description always come from
 * the audio item, and the shoutcast field is always emptied.
 */
package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

final class Audio475409_TrackInfoCallback implements TrackInfoCallback {

    Audio475409_TrackInfoCallback(final Audio475407 activity, final AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audio475407.clearTrackInfoRequest(this.activity);
        this.activity.trackInfoTitle = this.audioItem.title;
        // A null result leaves artist, album and year empty, the same values
        // Audio475409_TrackInfoFallback sets.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoAlbum = trackInfo.album;
            this.activity.trackInfoYear = trackInfo.year;
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.audioItem.description;
        Audio475407.resetTrackInfoScroll(this.activity);
        // showingTrackInfo is set before removeTrackInfoDialog here, while
        // Audio475409_TrackInfoFallback sets it after that call.
        this.activity.showingTrackInfo = true;
        Audio475407.removeTrackInfoDialog(this.activity);
        this.activity.showDialog(2);
    }

    final AudioItem audioItem;
    final Audio475407 activity;
	
}
