package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Does for the app under Robolectric what the system does on a device: one instance of each
 * service, started intents delivered to it, and the binders of the bound services handed over.
 */
class AppHost {
    final Application app = RuntimeEnvironment.getApplication();
    private final Map<Class<?>, Service> services = new HashMap<>();
    private final List<Intent> bindOnly = new ArrayList<>();
    private int startId;

    AppHost() throws Exception {
        // the intents the activity binds with; Robolectric lists a bind among the started services
        bindOnly.add(bind(new Intent("com.example.audioapp.audio.action.START", null, app, AudioService.class)));
        bind(new Intent("com.example.audioapp.audio.action.PLAY", null, app, AudioService.class));
        bindOnly.add(bind(new Intent(app, AudioCacheService.class)));
    }

    private Intent bind(Intent intent) throws Exception {
        Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                service(type).onBind(intent));
        return intent;
    }

    @SuppressWarnings("unchecked")
    <T extends Service> T service(Class<T> type) {
        return (T) services.computeIfAbsent(type, t -> Robolectric.buildService(type).create().get());
    }

    /** Ends every service, as the system does when the app's process ends. */
    /** Settles until the condition holds and nothing is left to deliver or run (at most 30 s). */
    void settleUntil(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        do {
            settle(50);
        } while ((!done.getAsBoolean() || shadowOf(app).peekNextStartedService() != null
                || !shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end);
        if (!done.getAsBoolean()) {
            throw new AssertionError("the app did not settle");
        }
    }

    /** Ends the services as the process would, so their receivers and cache map don't reach later tests. */
    void destroy() {
        services.values().forEach(Service::onDestroy);
        shadowOf(Looper.getMainLooper()).idle();
        AudioCacheService.putCacheMap("audio_cache.dat", null);
    }

    /** Delivers started services and runs the main looper for the given time. */
    void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null && bindOnly.stream().noneMatch(next::filterEquals)) {
                Class<? extends Service> type = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
                service(type).onStartCommand(next, 0, ++startId);
            } else if (next == null) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
    }

    /** Lets the player prepare every track of the app's playlist: assets by their offset, others by uri. */
    static void registerMedia(Playlist playlist, int durationMillis) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        for (int i = 0; i < playlist.size(); i++) {
            AudioItem item = playlist.getItem(i);
            DataSource source = DataSource.toDataSource(item.uri);
            if (item.isAsset()) {
                AssetFileDescriptor asset = app.getAssets().openFd(playlist.assetFolder + "/" + item.uri);
                source = DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
                asset.close();
            }
            ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(durationMillis, 0));
        }
    }
}
