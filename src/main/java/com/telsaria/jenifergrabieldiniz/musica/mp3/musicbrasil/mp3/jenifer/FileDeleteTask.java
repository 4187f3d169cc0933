/*
 * Runs File.delete on each path in the AsyncTask background thread and hands one combined result
 * to the callback on the main thread.
 */
package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given files off the main thread and tells the callback whether all of them are gone.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    public interface DeleteCallback {
        void onDeleted(boolean success);
    }

    private final DeleteCallback callback;

    public FileDeleteTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        boolean success = true;
        for (String path : paths) {
            File file = new File(path);
            // A path fails only if delete returns false and the file still exists, so an already
            // missing file counts as deleted; one failure does not stop the remaining deletions.
            if (!file.delete() && file.exists()) {
                success = false;
            }
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // The callback may be null, in which case the deletions run without a report.
        if (this.callback != null) {
            this.callback.onDeleted(success);
        }
    }
}
