/*
 * Binds a list of Track objects to RecyclerView rows inflated from editor_track, filling the icon,
 * names and indicator and handing each row's Trackview the track, its position and the shared
 * EditorData. Clicks on the settings area and the indicator are passed, with the row's current
 * adapter position, to an OnItemClickListener. A holder captures the listener when it is created,
 * so setOnItemClickListener must run before rows are first created for those rows to report
 * clicks.
 */
package com.zenvero.PianoScore.editor;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvero.PianoScore.R;

import java.util.ArrayList;

public class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.TrackViewHolder> {
    public interface OnItemClickListener {
        void showTrackProperties(int position);

        void muteTrack(int position);
    }

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    private ArrayList<Track> tracks;

    /**
     * The list is stored as given; getItemCount and onBindViewHolder read it on each call, so they
     * see later changes to it.
     */
    TrackAdapter(ArrayList<Track> trackList) {
        tracks = trackList;
    }

    @NonNull
    @Override
    public TrackViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.editor_track, parent, false);
        return new TrackViewHolder(v, mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull TrackViewHolder holder, int position) {
        Track currentItem = tracks.get(position);
        holder.instrument.setImageResource(currentItem.getImageResource());
        holder.trackname.setText(currentItem.getName());
        holder.instrumentName.setText(currentItem.getInstrument());
        // indicatorValue in 0..1 becomes the alpha of a pale grey-blue; for example, 0.2 gives
        // alpha 51.
        holder.indicator.setBackgroundColor(Color.argb((int) (tracks.get(position).indicatorValue * 255), 220, 220, 230));
        holder.trackView.initialize(currentItem, position, data);
        holder.trackView.setTrack(currentItem);
        holder.trackView.setPosition(position);
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    static class TrackViewHolder extends RecyclerView.ViewHolder {
        private ImageView instrument;
        private TextView trackname;
        private TextView instrumentName;
        private Trackview trackView;
        private ImageButton indicator;

        TrackViewHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);
            RelativeLayout settings = itemView.findViewById(R.id.tracksettings);
            instrument = itemView.findViewById(R.id.instrument);
            trackname = itemView.findViewById(R.id.trackname);
            instrumentName = itemView.findViewById(R.id.instrumentname);
            indicator = itemView.findViewById(R.id.indicator);
            trackView = itemView.findViewById(R.id.trackview);
            settings.setOnClickListener(v -> {
                if (listener != null) {
                    // getAdapterPosition gives the position at click time rather than the one from
                    // binding. It returns NO_POSITION while the item is being removed or the list
                    // is changing, and those clicks are dropped.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.showTrackProperties(position);
                    }
                }
            });
            indicator.setOnClickListener(v -> {
                if (listener != null) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.muteTrack(position);
                    }
                }
            });
        }
    }

    /**
     * Shared editor state handed to each row's Trackview, which reads it while measuring and
     * drawing. No constructor here sets it, so it must be assigned through its package-visible
     * field before rows are laid out.
     */
    EditorData data;

}
