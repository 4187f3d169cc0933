package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

import java.util.concurrent.atomic.AtomicInteger;

/** Numbers that differ on every call within the process, for example PendingIntent request codes. */
public final class UniqueIds {
    private static final AtomicInteger last = new AtomicInteger();

    private UniqueIds() {
    }

    public static int next() {
        return last.incrementAndGet();
    }
}
