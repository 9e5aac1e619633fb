/*
 * Shows VideoModel entries as item_video rows, and at every seventh position starting from 1 shows
 * an item_video_ad row that also carries a native ad. The ads come from NativeAdManager once, when
 * the adapter is built, and are picked in rotation by position. Taps, long presses and presses on
 * the more button reach an OnVideoActionListener as positions, and the selectable flag only
 * decides whether the more button is shown. setVideos swaps in a new list and redraws every row.
 */
package com.belrinia.mixer.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bsoft.core.NativeAdManager;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.halilibo.bettervideoplayer.util.UiUtils;
import com.belrinia.mixer.model.VideoModel;
import com.belrinia.mixer.util.MediaUtils;

import java.io.File;
import java.util.List;

import belrinia.cutvideo.trimvideo.mixer.R;

public class VideoAdapter extends RecyclerView.Adapter {
    private static final int VIEW_TYPE_VIDEO = 0;
    private static final int VIEW_TYPE_AD = 1;
    private List<VideoModel> videos;
    private OnVideoActionListener listener;
    private Context context;
    private boolean selectable;
    /**
     * May be empty; bind shows an ad only when it holds at least one.
     */
    private List<UnifiedNativeAd> nativeAds;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return createVideoViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Both row types are VideoViewHolder, since AdViewHolder extends it, so the cast holds for
        // each.
        bindViewHolder((VideoViewHolder) viewHolder, position);
    }

    public VideoAdapter(List<VideoModel> videos, OnVideoActionListener listener, Context context, boolean selectable) {
        this.videos = videos;
        this.listener = listener;
        this.context = context;
        this.selectable = selectable;
        // Read once; the adapter does not ask the manager again later.
        nativeAds = NativeAdManager.getInstance().getNativeAds();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 1, 8, 15 and so on are ad rows; for example, 8 % 7 = 1, while 7 % 7 = 0 is a
        // video row.
        return position % 7 == 1 ? VIEW_TYPE_AD : VIEW_TYPE_VIDEO;
    }

    public void setVideos(List<VideoModel> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    @NonNull
    public VideoViewHolder createVideoViewHolder(@NonNull ViewGroup parent, int viewType) {
        // AdViewHolder runs the VideoViewHolder constructor, so item_video_ad needs the same
        // tv_name, tv_time, iv_thumb and iv_more views, and iv_more must exist because a click
        // listener is set on it.
        if (viewType == VIEW_TYPE_AD) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_ad, parent, false);
            return new AdViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
            return new VideoViewHolder(itemView);
        }
    }

    public void bindViewHolder(@NonNull VideoViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_AD && !nativeAds.isEmpty()) {
            // Ads rotate by position: with three ads, position 8 uses index 8 % 3 = 2 and position
            // 15 uses index 0.
            UnifiedNativeAd nativeAd = nativeAds.get(position % nativeAds.size());
            // The cast holds because the ad view type always produces an AdViewHolder.
            populateAdView(nativeAd, ((AdViewHolder) holder).adView);
        }
        // Ads take no index of their own: getItemCount is videos.size(), so an ad row at position
        // 8 also shows videos.get(8).
        VideoModel data = videos.get(position);
        // Only the last path segment of getTitle() is shown; for example, /a/b/clip.mp4 gives
        // clip.mp4.
        holder.nameText.setText(new File(data.getTitle()).getName());
        // getCodec() must parse as a millisecond count, or Long.parseLong throws
        // NumberFormatException.
        holder.timeText.setText(MediaUtils.formatFileSize(data.getDuration()) + "     " + UiUtils.formatDuration(Long.parseLong(data.getCodec()), false));
        Glide.with(context)
                .load(Uri.fromFile(new File(data.getTitle())))
                .into(holder.thumbView);
        if (selectable) {
            holder.moreButton.setVisibility(View.VISIBLE);
        } else {
            holder.moreButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }


    public interface OnVideoActionListener {
        void onVideoClick(int position);

        boolean onVideoLongClick(int position);

        void onMoreClick(int position);
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView timeText;
        private ImageView thumbView;
        private ImageView moreButton;
        private CheckBox checkBox;

        /**
         * Listeners are set once per holder and read getAdapterPosition() at the moment of the
         * event, so they stay correct after recycling.
         */
        public VideoViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.tv_name);
            timeText = itemView.findViewById(R.id.tv_time);
            thumbView = itemView.findViewById(R.id.iv_thumb);
            moreButton = itemView.findViewById(R.id.iv_more);

            itemView.setOnClickListener(v -> onItemClick(v));
            itemView.setOnLongClickListener(v -> onItemLongClick(v));
            moreButton.setOnClickListener(v -> onMoreClick(v));
        }

        private void onItemClick(View v) {
            listener.onVideoClick(getAdapterPosition());
        }

        /**
         * Returning true from the listener consumes the long press, so no ordinary click follows.
         */
        private boolean onItemLongClick(View v) {
            return listener.onVideoLongClick(getAdapterPosition());
        }

        private void onMoreClick(View v) {
            listener.onMoreClick(getAdapterPosition());
        }
    }

    class AdViewHolder extends VideoViewHolder {

        UnifiedNativeAdView adView;

        AdViewHolder(@NonNull View itemView) {
            super(itemView);

            adView = itemView.findViewById(R.id.ad_view);
        }
    }

    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setVisibility(View.VISIBLE);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image image = nativeAd.getIcon();
        // Without an icon the image is cleared, but its visibility is left as the layout or a
        // previous bind set it.
        if (image != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(image.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageBitmap(null);
        }

        // At most one of the rating and the advertiser is visible: a rating hides the advertiser,
        // and without a rating the advertiser shows only if present, with INVISIBLE keeping its
        // space.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        }

        // Called last, after every asset view is registered and filled, so the ad is bound to a
        // complete view.
        adView.setNativeAd(nativeAd);
    }
}
