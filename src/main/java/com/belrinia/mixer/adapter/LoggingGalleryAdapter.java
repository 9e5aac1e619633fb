/*
 * Fills item_gallery rows through GalleryViewHolder.bind from the items of the multiselection
 * library's BaseRightAdapter. After a 200 ms pressed state, it passes the tapped row's position to
 * an OnGalleryFileSelectListener.
 */
package com.belrinia.mixer.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belrinia.mixer.listener.OnGalleryFileSelectListener;
import com.belrinia.mixer.model.VideoModel;
import com.yalantis.multiselection.lib.adapter.BaseRightAdapter;

import org.jetbrains.annotations.NotNull;

import belrinia.cutvideo.trimvideo.mixer.R;

/**
 * Same as GalleryAdapter, except the base class is BaseRightAdapter and each release is logged.
 */
public class LoggingGalleryAdapter extends BaseRightAdapter {

    private Context context;
    private OnGalleryFileSelectListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createGalleryViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder viewHolder, int position) {
        // onCreateViewHolder creates nothing but GalleryViewHolder, so this cast always matches.
        bindViewHolder((GalleryViewHolder) viewHolder, position);
    }

    public LoggingGalleryAdapter(Context context, OnGalleryFileSelectListener listener) {
        // No item class is passed to the base constructor, but bind still casts every item to
        // VideoModel, so only VideoModel items may be added.
        this.context = context;
        this.listener = listener;
    }

    public GalleryViewHolder createGalleryViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_gallery, parent, false);
        return new GalleryViewHolder(itemView);
    }

    public void bindViewHolder(@NotNull GalleryViewHolder holder, int position) {
        // The base class binds this position before the row's views are filled.
        super.onBindViewHolder(holder, position);
        GalleryViewHolder.bind(context, holder, (VideoModel) getItemAt(position));
        holder.itemView.setOnClickListener(v -> onItemPressed(holder, v));
    }

    private void onItemPressed(GalleryViewHolder holder, View v) {
        v.setPressed(true);
        v.postDelayed(() -> onItemReleased(v, holder), 200);
    }

    private void onItemReleased(View v, GalleryViewHolder holder) {
        v.setPressed(false);
        // Logged at error level under the tag "xxx"; a removed row logs and reports
        // RecyclerView.NO_POSITION.
        Log.e("xxx", " index  " + holder.getAdapterPosition());
        listener.onGalleryFileSelectListener(holder.getAdapterPosition());
    }

    public void setOnGalleryFileSelectListener(OnGalleryFileSelectListener listener) {
        // The listener is called without a null check, so it must be set before any row is
        // released.
        this.listener = listener;
    }
}
