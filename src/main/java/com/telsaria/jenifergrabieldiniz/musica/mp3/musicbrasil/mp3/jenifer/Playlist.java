package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list of tracks with a current index, a play order and the modes the player follows. The name
 * is also the playlist's folder under assets, where its asset tracks lie.
 */
public class Playlist {
    public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    /** The player moves on by itself when a track ends. */
    public enum AdvanceMode { AUTOMATIC }

    /** What asks for the next track: the user, or the end of the track that was playing. */
    public enum Trigger { MANUAL, TRACK_ENDED }

    public String id;
    public String name;
    public String author;
    public String date;
    public String description;
    public String image;
    public String link;
    public String assetFolder;
    public String ownerClassName;
    public AdvanceMode advanceMode = AdvanceMode.AUTOMATIC;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public RepeatMode repeatMode = RepeatMode.OFF;
    /** Follows the player while the list is the player's; not saved. */
    public AudioService.State playerState = AudioService.State.Stopped;

    private final List<AudioItem> items;
    /** The positions of the items in shuffled order, followed in SHUFFLE mode. */
    private final List<Integer> order = new ArrayList<>();
    private int currentIndex;

    Playlist(String id, String name, List<AudioItem> items) {
        this.id = id;
        this.name = name;
        this.items = new ArrayList<>(items);
        for (int i = 0; i < items.size(); i++) {
            order.add(i);
        }
        currentIndex = items.isEmpty() ? -1 : 0;
    }

    /** True when a track needs the network (a remote file or a stream). */
    public static boolean isExpandable(Context context, int trackTypesResId, int filesResId) {
        Resources resources = context.getResources();
        String[] types = resources.getStringArray(trackTypesResId);
        String[] files = resources.getStringArray(filesResId);
        for (int i = 0; i < files.length; i++) {
            AudioItem item = new AudioItem(files[i], null, null, AudioItem.TrackType.valueOf(types[i]));
            if (item.trackType.isStream() || item.hasRemoteUri()) {
                return true;
            }
        }
        return false;
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public String getTrackUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.uri : null;
    }

    /** The position of this very item, or -1. */
    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).uri.equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /** An index out of range leaves the current one as it is. */
    public void setCurrentIndex(int index) {
        if (isValidIndex(index)) {
            currentIndex = index;
        }
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public boolean isCurrent(int index) {
        return isValidIndex(index) && index == currentIndex;
    }

    /** Moves to the track before the current one in play order, from the first to the last. */
    public int previous() {
        return move(-1, true);
    }

    /**
     * Moves to the track after the current one in play order and returns its index. When a track
     * ended, ONE_TRACK stays on it, ALL_TRACKS wraps round, and OFF gives -1 after the last track;
     * the user always goes round.
     */
    public int next(Trigger trigger) {
        if (trigger == Trigger.TRACK_ENDED && repeatMode == RepeatMode.ONE_TRACK) {
            return currentIndex;
        }
        return move(1, trigger == Trigger.MANUAL || repeatMode == RepeatMode.ALL_TRACKS);
    }

    private int move(int step, boolean wrap) {
        if (items.isEmpty()) {
            return -1;
        }
        boolean shuffled = shuffleMode == ShuffleMode.SHUFFLE;
        int position = (shuffled ? order.indexOf(currentIndex) : currentIndex) + step;
        if (position < 0 || position >= items.size()) {
            if (!wrap) {
                return -1;
            }
            position = (position + items.size()) % items.size();
        }
        currentIndex = shuffled ? order.get(position) : position;
        return currentIndex;
    }

    /** A new random play order that starts with the current track. */
    public void shuffle() {
        Collections.shuffle(order);
        if (isValidIndex(currentIndex)) {
            order.remove(Integer.valueOf(currentIndex));
            order.add(0, currentIndex);
        }
    }

    public boolean hasSameOrder(Playlist other) {
        return other != null && order.equals(other.order);
    }

    /** An equivalent list: the same id and the same tracks. */
    public boolean matches(Playlist other) {
        if (other == null || id == null || !id.equals(other.id) || other.size() != size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).matches(other.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    /** The same object. */
    public boolean sameAs(Object other) {
        return this == other;
    }

    private JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id).put("name", name).put("author", author).put("date", date)
                .put("description", description).put("image", image).put("link", link)
                .put("assetFolder", assetFolder).put("ownerClassName", ownerClassName)
                .put("advanceMode", advanceMode.name()).put("shuffleMode", shuffleMode.name())
                .put("repeatMode", repeatMode.name()).put("currentIndex", currentIndex)
                .put("order", new JSONArray(order));
        JSONArray tracks = new JSONArray();
        for (AudioItem item : items) {
            tracks.put(new JSONObject().put("uri", item.uri).put("title", item.title)
                    .put("description", item.description).put("artist", item.artist)
                    .put("album", item.album).put("year", item.year)
                    .put("trackType", item.trackType.name()));
        }
        return json.put("tracks", tracks);
    }

    private static Playlist fromJson(JSONObject json) throws JSONException {
        List<AudioItem> items = new ArrayList<>();
        JSONArray tracks = json.getJSONArray("tracks");
        for (int i = 0; i < tracks.length(); i++) {
            JSONObject track = tracks.getJSONObject(i);
            AudioItem item = new AudioItem(track.getString("uri"), track.optString("title", null),
                    track.optString("description", null),
                    AudioItem.TrackType.valueOf(track.getString("trackType")));
            item.artist = track.optString("artist", null);
            item.album = track.optString("album", null);
            item.year = track.optString("year", null);
            items.add(item);
        }
        Playlist playlist = new Playlist(json.getString("id"), json.optString("name", null), items);
        playlist.author = json.optString("author", null);
        playlist.date = json.optString("date", null);
        playlist.description = json.optString("description", null);
        playlist.image = json.optString("image", null);
        playlist.link = json.optString("link", null);
        playlist.assetFolder = json.optString("assetFolder", null);
        playlist.ownerClassName = json.optString("ownerClassName", null);
        playlist.advanceMode = AdvanceMode.valueOf(json.getString("advanceMode"));
        playlist.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
        playlist.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
        JSONArray order = json.getJSONArray("order");
        for (int i = 0; i < order.length(); i++) {
            playlist.order.set(i, order.getInt(i));
        }
        playlist.setCurrentIndex(json.getInt("currentIndex"));
        return playlist;
    }

    /** Reads and writes a playlist as JSON in the app's files folder, with the time it was saved. */
    public static class PlaylistLoader {
        public enum LoadState { IDLE, LOADING, LOADED, SAVING, SAVED, FAILED, CANCELLED }

        public volatile LoadState state = LoadState.IDLE;
        /** When the file read or written was saved, in milliseconds since the epoch. */
        public long timestamp;
        private Playlist playlist;

        public PlaylistLoader() {
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        /** Throws FileNotFoundException when there is no such file; a bad file leaves it failed. */
        public void load(Context context, String filename) throws IOException {
            state = LoadState.LOADING;
            StringBuilder text = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(context.openFileInput(filename), StandardCharsets.UTF_8))) {
                String line;
                while (state != LoadState.CANCELLED && (line = reader.readLine()) != null) {
                    text.append(line).append('\n');
                }
            }
            if (state == LoadState.CANCELLED) {
                return;
            }
            try {
                JSONObject json = new JSONObject(text.toString());
                timestamp = json.getLong("timestamp");
                playlist = fromJson(json);
                state = LoadState.LOADED;
            } catch (JSONException | IllegalArgumentException e) {
                e.printStackTrace();
                state = LoadState.FAILED;
            }
        }

        public void save(Context context, String filename) throws IOException {
            state = LoadState.SAVING;
            byte[] bytes;
            try {
                timestamp = System.currentTimeMillis();
                bytes = playlist.toJson().put("timestamp", timestamp).toString(2)
                        .getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                state = LoadState.FAILED;
                throw new IOException(e);
            }
            if (state == LoadState.CANCELLED) {
                return;
            }
            try (OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
                out.write(bytes);
            }
            state = LoadState.SAVED;
        }

        /** The playlist that was loaded, or the one given to save. */
        public Playlist getPlaylist(Context context) {
            return playlist;
        }

        public boolean isLoading() {
            return state == LoadState.LOADING;
        }

        public boolean isSaving() {
            return state == LoadState.SAVING;
        }

        public boolean isCancelled() {
            return state == LoadState.CANCELLED;
        }

        public boolean isFailed() {
            return state == LoadState.FAILED;
        }
    }

    /** Builds a playlist from its details and the four string arrays of its tracks. */
    public static class PlaylistExpander {
        public enum State { STARTED, EXPANDING, EXPANDED, CANCELLED }

        public String id;
        public String name;
        public String author;
        public String date;
        public String description;
        public String image;
        public String link;
        public String ownerClassName;
        public AdvanceMode advanceMode = AdvanceMode.AUTOMATIC;
        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;
        private final List<AudioItem> items = new ArrayList<>();
        private volatile State state = State.STARTED;

        public PlaylistExpander(Context context) {
            this.ownerClassName = context.getClass().getName();
        }

        public PlaylistExpander(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public PlaylistExpander addTracks(Context context, int filesResId, int titlesResId,
                int descriptionsResId, int trackTypesResId) {
            Resources resources = context.getResources();
            return addTracks(resources.getStringArray(filesResId), resources.getStringArray(titlesResId),
                    resources.getStringArray(descriptionsResId), resources.getStringArray(trackTypesResId));
        }

        /** Adds one track for each file; the types are AudioItem.TrackType names. */
        public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions,
                String[] trackTypes) {
            if (state != State.CANCELLED) {
                state = State.EXPANDING;
            }
            for (int i = 0; i < files.length && state != State.CANCELLED; i++) {
                items.add(new AudioItem(files[i], titles[i], descriptions[i],
                        AudioItem.TrackType.valueOf(trackTypes[i])));
            }
            if (state != State.CANCELLED) {
                state = State.EXPANDED;
            }
            return this;
        }

        /** The playlist; its id is its name when none was given. */
        public Playlist build() {
            Playlist playlist = new Playlist(id != null ? id : name, name, items);
            playlist.author = author;
            playlist.date = date;
            playlist.description = description;
            playlist.image = image;
            playlist.link = link;
            playlist.assetFolder = name;
            playlist.ownerClassName = ownerClassName;
            playlist.advanceMode = advanceMode;
            playlist.shuffleMode = shuffleMode;
            playlist.repeatMode = repeatMode;
            if (shuffleMode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
            return playlist;
        }

        public void cancel() {
            state = State.CANCELLED;
        }

        public boolean isStarted() {
            return state == State.STARTED;
        }

        public boolean isExpanding() {
            return state == State.EXPANDING;
        }

        public boolean isCancelled() {
            return state == State.CANCELLED;
        }
    }
}
