package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

final class Audio475409_StreamInfoListener implements ResultLoader.ResultListener {

    Audio475409_StreamInfoListener(final Audio475407 activity, final AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onResult(final StreamMetadata loadResult) {
		// Only error codes -3 and -1 store errorMsg on the activity. Every other code is ignored,
		// and lastBadHtml keeps its previous value.
		Audio475407.showStreamTrackInfo(this.activity, this.audioItem, loadResult);
	}
	
    /**
     * {@inheritDoc}
     */
    @Override
	public final void onError(final String errorMsg, final int errorCode) {
		switch (errorCode) {
        case -3:
        case -1:
        	this.activity.lastBadHtml = errorMsg;
            break;
        default:
            break;
		}
	}

    final AudioItem audioItem;
    final Audio475407 activity;
	
}
