package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

final class Audio475409$16 implements ResultLoader.ResultListener {

    Audio475409$16(final Audio475407 audio475409, final AudioItem audioItem) {
        this.activity = audio475409;
        this.audioItem = audioItem;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onResult(final StreamMetadata loadResult) {
		// Only error codes -3 and -1 store errorMsg on the activity. Every other code is ignored,
		// and lastBadHtml keeps its previous value.
		Audio475407.access$3300(this.activity, this.audioItem, loadResult);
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
