/*
 * Fills item_gallery rows from VideoModel items held by the multiselection library's
 * BaseLeftAdapter and reports a tapped row's position to an OnGalleryFileSelectListener. During
 * binding the base class handles the row first, then GalleryViewHolder.bind writes the row's text
 * and image. A tap shows the row as pressed for 200 ms before the listener is called.
 */
package com.belrinia.mixer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrinia.mixer.listener.OnGalleryFileSelectListener;
import com.belrinia.mixer.model.VideoModel;
import com.yalantis.multiselection.lib.adapter.BaseLeftAdapter;

import belrinia.cutvideo.trimvideo.mixer.R;

/**
 * The base class is given VideoModel.class, and items from getItemAt(position) are cast to
 * VideoModel in reference to that.
 */
public class GalleryAdapter extends BaseLeftAdapter {

    private Context context;
    private OnGalleryFileSelectListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createGalleryViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder makes only GalleryViewHolder instances.
        bindViewHolder((GalleryViewHolder) viewHolder, position);
    }

    public GalleryAdapter(Context context, OnGalleryFileSelectListener listener) {
        super(VideoModel.class);
        this.context = context;
        this.listener = listener;
    }

    public GalleryViewHolder createGalleryViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_gallery, parent, false);
        return new GalleryViewHolder(itemView);
    }

    public void bindViewHolder(@NonNull GalleryViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        GalleryViewHolder.bind(context, holder, (VideoModel) getItemAt(position));
        // Rebinding a recycled row replaces the click listener left by its previous item.
        holder.itemView.setOnClickListener(v -> onItemPressed(holder, v));
    }

    private void onItemPressed(GalleryViewHolder holder, View v) {
        v.setPressed(true);
        v.postDelayed(() -> onItemReleased(v, holder), 200);
    }

    private void onItemReleased(View v, GalleryViewHolder holder) {
        v.setPressed(false);
        // The position is read at release, so a list change during the 200 ms delay is reflected;
        // a removed row gives RecyclerView.NO_POSITION.
        listener.onGalleryFileSelectListener(holder.getAdapterPosition());
    }

    public void setOnGalleryFileSelectListener(OnGalleryFileSelectListener listener) {
        this.listener = listener;
    }
}
