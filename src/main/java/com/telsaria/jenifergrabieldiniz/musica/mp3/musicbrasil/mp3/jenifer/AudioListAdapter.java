/*
 * Turns a Playlist into RecyclerView rows. onCreateViewHolder inflates the caller's row layout and
 * wires taps and long presses to the two callback interfaces. onBindViewHolder fills each row from
 * getItem and from the playlist's current index and playerState. The adapter keeps no copy of the
 * tracks, so setPlaylist redraws every row. The indicator changes only when a row is rebound, so a
 * new player state shows only after the caller notifies the adapter.
 */
package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The playlist's rows: title and description, and on the current track an indicator that shows
 * whether it plays. A tap selects the track; a long press opens its context menu.
 */
public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.ViewHolder> {
    public interface TrackSelectionListener {
        void onTrackSelected(int position);
    }

    public interface ContextMenuProvider {
        void populateContextMenu(ContextMenu menu, int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;
        final ImageView indicator;

        /**
         * The row layout passed to the constructor must contain views with the ids row_title,
         * row_description and row_indicator, because they are looked up here once per holder.
         */
        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.row_title);
            description = itemView.findViewById(R.id.row_description);
            indicator = itemView.findViewById(R.id.row_indicator);
        }
    }

    private final LayoutInflater inflater;
    private final TrackSelectionListener selectionListener;
    private final ContextMenuProvider contextMenuProvider;
    private final int rowLayoutRes;
    private Playlist playlist;

    public AudioListAdapter(Context context, TrackSelectionListener selectionListener,
            ContextMenuProvider contextMenuProvider, Playlist playlist, int rowLayoutRes) {
        this.inflater = LayoutInflater.from(context);
        this.selectionListener = selectionListener;
        this.contextMenuProvider = contextMenuProvider;
        this.playlist = playlist;
        this.rowLayoutRes = rowLayoutRes;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    /** The track at the position, or null outside the playlist. */
    public AudioItem getItem(int position) {
        if (playlist == null || position < 0 || position >= playlist.size()) {
            return null;
        }
        return playlist.getItem(position);
    }

    @Override
    public int getItemCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the row gets the right layout params.
        final ViewHolder holder = new ViewHolder(inflater.inflate(rowLayoutRes, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time, not when the holder is created, because a
                // holder is reused for other positions; it is NO_POSITION while the row is being
                // removed or the data changed before the next layout.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && selectionListener != null) {
                    selectionListener.onTrackSelected(position);
                }
            }
        });
        holder.itemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && contextMenuProvider != null) {
                    contextMenuProvider.populateContextMenu(menu, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // getItem gives null for a position outside the playlist, and the null text then clears
        // what a recycled row showed before.
        AudioItem item = getItem(position);
        holder.title.setText(item != null ? item.title : null);
        holder.description.setText(item != null ? item.description : null);
        // Only the Playing state shows control_play; Preparing, Paused and Stopped all show
        // control_pause on the current row.
        if (playlist.isCurrent(position)) {
            holder.indicator.setImageResource(playlist.playerState == AudioService.State.Playing
                    ? R.drawable.control_play : R.drawable.control_pause);
            holder.indicator.setVisibility(View.VISIBLE);
        } else {
            // The indicator must be reset here because a recycled row may have been the current
            // one; INVISIBLE keeps its space, so titles stay aligned.
            holder.indicator.setVisibility(View.INVISIBLE);
        }
    }
}
