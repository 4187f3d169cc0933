/*
 * Runnable that shows the track-info dialog with no lookup data. It removes dialog 3, clears the
 * pending request, and removes the track-info dialog. It takes the title and description from the
 * audio item, leaves the artist, album, year and shoutcast fields empty, then shows dialog 2.
 */
package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

final class Audio475409_TrackInfoFallback implements Runnable {

    Audio475409_TrackInfoFallback(final Audio475407 activity, final AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    /**
     * {@inheritDoc}
     */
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

    final AudioItem audioItem;
    final Audio475407 activity;
	
}
