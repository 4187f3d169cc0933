package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

/** How the player gets a remote track. */
public enum StreamMode {
    STREAM
}
