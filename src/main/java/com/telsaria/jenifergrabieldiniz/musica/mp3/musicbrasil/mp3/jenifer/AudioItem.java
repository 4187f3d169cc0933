package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: a file in the playlist's asset folder (a uri without a scheme), a
 * remote file or a live stream.
 */
public class AudioItem implements Parcelable {
    /** What a track is: a whole file, or a live stream that has no end. */
    public enum TrackType {
        FILE, STREAM;

        public boolean isStream() {
            return this == STREAM;
        }
    }

    private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.FILE);

    public String uri;
    public String title;
    public String description;
    public String artist;
    public String album;
    public String year;
    public TrackType trackType;

    public AudioItem(String uri, String title, String description, TrackType trackType) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.trackType = trackType;
    }

    /** The one shared item that stands for no track. */
    public static AudioItem empty() {
        return EMPTY;
    }

    /** True when both are null or both name the same track. */
    public static boolean same(AudioItem a, AudioItem b) {
        return a == null ? b == null : a.matches(b);
    }

    public boolean matches(AudioItem other) {
        return other != null && (other == this || (uri != null && uri.equals(other.uri)));
    }

    public boolean hasRemoteUri() {
        return uri != null && (uri.startsWith("http://") || uri.startsWith("https://"));
    }

    public boolean isAsset() {
        return uri != null && uri.length() > 0 && !uri.contains(":");
    }

    /** A remote file can be copied into the download cache. */
    public boolean isDownloadable() {
        return hasRemoteUri();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
        out.writeString(trackType.name());
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), null);
            item.artist = in.readString();
            item.album = in.readString();
            item.year = in.readString();
            item.trackType = TrackType.valueOf(in.readString());
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
