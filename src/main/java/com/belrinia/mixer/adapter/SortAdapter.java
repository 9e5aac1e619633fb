/*
 * Shows VideoModel entries as item_sort_audio rows that can be reordered by dragging a handle and
 * removed by swiping, serving as the ItemTouchHelperAdapter whose onItemMove and onItemDismiss
 * ItemTouchCallback calls. Pressing a row's handle asks the OnStartDragListener to begin a drag.
 * Each move or removal changes the constructor's list in place, hands that same list to the
 * DataCallback, then notifies the RecyclerView.
 */
package com.belrinia.mixer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.halilibo.bettervideoplayer.util.UiUtils;
import com.belrinia.mixer.listener.DataCallback;
import com.belrinia.mixer.listener.ItemTouchHelperAdapter;
import com.belrinia.mixer.model.VideoModel;

import java.util.Collections;
import java.util.List;

import belrinia.cutvideo.trimvideo.mixer.R;

public class SortAdapter extends RecyclerView.Adapter implements ItemTouchHelperAdapter {

    /**
     * The caller's list, changed in place by remove and swap, so it must be modifiable; a
     * fixed-size list such as one from Arrays.asList throws on remove.
     */
    private List<VideoModel> songs;
    private Context context;
    private OnStartDragListener listener;
    private DataCallback dataCallback;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return createSortViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((SortViewHolder) viewHolder, position);
    }

    public SortAdapter(List<VideoModel> songs, Context context, OnStartDragListener listener, DataCallback dataCallback) {
        this.songs = songs;
        this.context = context;
        this.listener = listener;
        this.dataCallback = dataCallback;
    }

    @NonNull
    public SortViewHolder createSortViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null root, the XML root's layout_ attributes are not turned into layout params,
        // so RecyclerView gives the row its layout manager's defaults.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sort_audio, null);
        return new SortViewHolder(itemView);
    }

    public void bindViewHolder(@NonNull SortViewHolder holder, int position) {
        final VideoModel songData = songs.get(position);

        // The song-name view shows getPath() and the artist view shows getThumbnailPath();
        // getCodec() is parsed as milliseconds and throws NumberFormatException if it is not
        // numeric.
        holder.songNameText.setText(songData.getPath());
        holder.artistText.setText(songData.getThumbnailPath());
        holder.durationText.setText(UiUtils.formatDuration(Long.parseLong(songData.getCodec()), false));

        holder.handleView.setOnTouchListener((v, event) -> onItemTouch(holder, v, event));
    }

    /**
     * Only ACTION_DOWN is used; returning false leaves the touch to the handle's own handling.
     */
    private boolean onItemTouch(SortViewHolder holder, View v, MotionEvent event) {
        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
            listener.onStartDrag(holder);
        }

        return false;
    }

    public interface OnStartDragListener {

        /**
         * Called when a view is requesting a start of a drag.
         *
         * @param viewHolder The holder of the view to drag.
         */
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }


    @Override
    public int getItemCount() {
        return songs.size();
    }

    public class SortViewHolder extends RecyclerView.ViewHolder {

        private ImageView handleView;
        private TextView songNameText, artistText, durationText;

        public SortViewHolder(View itemView) {
            super(itemView);

            handleView = itemView.findViewById(R.id.iv_sort);
            songNameText = itemView.findViewById(R.id.name_song);
            artistText = itemView.findViewById(R.id.name_artist);
            durationText = itemView.findViewById(R.id.duration);
        }
    }

    @Override
    public void onItemDismiss(int position) {
        songs.remove(position);
        // The callback gets the already-changed list before the RecyclerView is notified.
        dataCallback.onDataChanged(songs);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Exchanges the two entries, which for neighbours equals a move; for example, [A, B, C]
        // moved from 0 to 1 becomes [B, A, C].
        Collections.swap(songs, fromPosition, toPosition);
        dataCallback.onDataChanged(songs);
        notifyItemMoved(fromPosition, toPosition);
        // Always reports success to the caller.
        return true;
    }

}
