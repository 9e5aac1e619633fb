/*
 * Holds the views of an item_gallery row, found once in the constructor, and fills them in a
 * static bind that both gallery adapters call.
 */
package com.belrinia.mixer.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.halilibo.bettervideoplayer.util.UiUtils;
import com.belrinia.mixer.model.VideoModel;
import com.belrinia.mixer.util.MediaUtils;

import belrinia.cutvideo.trimvideo.mixer.R;

public class GalleryViewHolder extends RecyclerView.ViewHolder {
    TextView nameText;
    ImageView avatarView;
    TextView sizeText;
    TextView dateText;

    public GalleryViewHolder(View itemView) {
        super(itemView);
        nameText = itemView.findViewById(R.id.name);
        avatarView = itemView.findViewById(R.id.avatar);
        sizeText = itemView.findViewById(R.id.size);
        dateText = itemView.findViewById(R.id.dateCreate);
    }

    /**
     * getCodec() must be a decimal millisecond count, or Long.parseLong throws
     * NumberFormatException; "65000" shows as 01:05. The getTitle() value goes into the size line
     * and is also what Glide loads into the avatar.
     */
    public static void bind(Context context, GalleryViewHolder holder, VideoModel dataItem) {
        holder.nameText.setText(dataItem.getPath());
        holder.sizeText.setText(MediaUtils.formatFileSize(dataItem.getDuration()) + "  " + MediaUtils.formatFileInfo(dataItem.getTitle() + "  " + UiUtils.formatDuration(Long.parseLong(dataItem.getCodec()), false)));
        Glide.with(context)
                .load(dataItem.getTitle())
                .into(holder.avatarView);
    }
}
