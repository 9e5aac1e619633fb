/*
 * Shows MusicModel entries as item_music rows with a name, a formatted duration and a thumbnail
 * that Glide loads from the entry's file path, and hands a tapped row's position to an
 * OnMusicSelectListener. Each holder attaches its click listener once, in its constructor, and
 * reads the position only when clicked, so the reported position stays correct after rows move or
 * are recycled.
 */
package com.belrinia.mixer.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.halilibo.bettervideoplayer.util.UiUtils;
import com.belrinia.mixer.model.MusicModel;

import java.io.File;
import java.util.List;

import belrinia.cutvideo.trimvideo.mixer.R;

public class MusicAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Must not be null; getItemCount and bind read it directly.
     */
    private List<MusicModel> musicList;
    private OnMusicSelectListener listener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return createMusicViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((MusicViewHolder) viewHolder, position);
    }

    public MusicAdapter(Context context, List<MusicModel> musicList, OnMusicSelectListener listener) {
        this.context = context;
        this.musicList = musicList;
        this.listener = listener;
    }

    public void setMusicList(List<MusicModel> music) {
        // The adapter keeps the caller's list itself, so later changes to it show up only after a
        // notify.
        musicList = music;
        notifyDataSetChanged();
    }

    @NonNull
    public MusicViewHolder createMusicViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed so the row's XML layout params apply, and false leaves attaching
        // the row to RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music, parent, false);
        return new MusicViewHolder(itemView);
    }

    public void bindViewHolder(@NonNull MusicViewHolder holder, int position) {
        MusicModel data = musicList.get(position);
        holder.titleText.setText(data.getArtist());
        // getDuration() is taken as milliseconds; 3725000 shows as 01:02:05.
        holder.timeText.setText(UiUtils.formatDuration(data.getDuration(), false));
        // new File throws NullPointerException if getPath() is null, before Glide is reached.
        Glide.with(context)
                .load(Uri.fromFile(new File(data.getPath())))
                .into(holder.thumbView);
    }

    @Override
    public int getItemCount() {
        return musicList.size();
    }

    public interface OnMusicSelectListener {
        void onMusicSelected(int position);
    }

    /**
     * Not static, so each holder can reach the adapter's listener field directly.
     */
    public class MusicViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private TextView timeText;
        private ImageView thumbView;

        public MusicViewHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.tv_name);
            timeText = itemView.findViewById(R.id.tv_time);
            thumbView = itemView.findViewById(R.id.iv_thumb);
            itemView.setOnClickListener(v -> onItemClick(v));
        }

        private void onItemClick(View v) {
            // Reports RecyclerView.NO_POSITION (-1) if the row was removed and the layout has not
            // yet caught up.
            listener.onMusicSelected(getAdapterPosition());
        }
    }
}
