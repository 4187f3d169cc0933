/*
 * Collects local broadcasts for tests: the constructor registers for the listed actions, onReceive
 * keeps the text after the action's last dot plus any string extra, and take() runs pending
 * main-looper work first, then returns and clears what arrived.
 */
package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

/** Records the local broadcasts of the given actions as "ACTION" or "ACTION:extra". */
class Broadcasts extends BroadcastReceiver {
    private final String extra;
    private final List<String> seen = new ArrayList<>();

    Broadcasts(Context context, String extra, String... actions) {
        this.extra = extra;
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // An intent that carries the default category only matches a filter that lists it, so
        // broadcasts sent with that category are still recorded.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // For example "...broadcast.PLAYLIST_LOADED" is recorded as "PLAYLIST_LOADED".
        String action = intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1);
        String value = intent.getStringExtra(extra);
        seen.add(value != null ? action + ":" + value : action);
    }

    /** What arrived since the last call. */
    List<String> take() {
        // Local broadcasts are delivered through the main looper, so it is idled before the list
        // is copied.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> result = new ArrayList<>(seen);
        seen.clear();
        return result;
    }
}
