package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

final class Audio475409$17 implements TrackInfoCallback {

    Audio475409$17(final Audio475409 audio475409, final AudioItem audioItem) {
        this.activity = audio475409;
        this.audioItem = audioItem;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown, so both are never up together.
        this.activity.removeDialog(3);
        Audio475409.access$5300(this.activity);
        this.activity.infoTitle = this.audioItem.title;
        // A null trackInfo still opens the info dialog, with artist, album and year left blank.
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoYear = trackInfo.year;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoYear = "";
        }
        this.activity.infoComment = "";
        this.activity.infoDescription = this.audioItem.description;
        Audio475409.access$5100(this.activity);
        // trackInfoLoaded is set before access$5500 here, while Audio475409$18 sets it after that
        // call.
        this.activity.trackInfoLoaded = true;
        Audio475409.access$5500(this.activity);
        this.activity.showDialog(2);
    }

    final AudioItem audioItem;
    final Audio475409 activity;
	
}
