/*
 * Forwards stream metadata for one AudioItem to Audio475407.showStreamTrackInfo; on error it
 * stores the error text in the activity's lastBadHtml only for status codes -3 and -1, ignoring
 * any others.
 */
package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

final class Audio475407_StreamInfoListener implements ResultLoader.ResultListener {
        final Audio475407 activity;
        final AudioItem audioItem;

        Audio475407_StreamInfoListener(Audio475407 activity, AudioItem audioItem) {
          this.activity = activity;
          this.audioItem = audioItem;
        }

        @Override
        public final void onResult(StreamMetadata result) {
          Audio475407.showStreamTrackInfo(this.activity, this.audioItem, result);
        }

		@Override
		public final void onError(String error, int statusCode) {
		      if ((statusCode != -3) && (statusCode != -1))
		        return;
		      this.activity.lastBadHtml = error;
		}
}
