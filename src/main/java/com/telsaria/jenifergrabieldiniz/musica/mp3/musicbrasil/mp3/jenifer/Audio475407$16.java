package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

/**
 * Passes a loaded result for the item back to the activity.
 */
final class Audio475407$16 implements ResultLoader.ResultListener {
        final Audio475407 this$0;
        final AudioItem val$item;

        Audio475407$16(Audio475407 audio, AudioItem item) {
          this$0 = audio;
          val$item = item;
        }

        @Override
        public final void onResult(StreamMetadata result) {
          Audio475407.access$3300(this.this$0, this.val$item, result);
        }

		@Override
		public final void onError(String error, int statusCode) {
		      // Only status codes -3 and -1 keep the error text in lastBadHtml. Every other error
		      // is dropped.
		      if ((statusCode != -3) && (statusCode != -1))
		        return;
		      this.this$0.lastBadHtml = error;
		}
}
