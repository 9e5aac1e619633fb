/*
 * RecyclerView adapter for a list of saved videos with multi-select and native ad rows. It keeps
 * allItems as the full list and displayedItems as the shown one; filterItems refills
 * displayedItems from allItems by path, and removals touch both. Selection is held both in
 * selectedItems and in each VideoModel's selected flag. While anything is selected, rows show
 * checkboxes instead of the more button, and a tap toggles selection instead of opening. Ad rows
 * are chosen by position only, and clicks go out through ItemActionListener with adapter
 * positions.
 */
package com.belrinia.mixer.adapter;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.HapticFeedbackConstants;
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
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.belrinia.mixer.fragment.StudioDetailFragment;
import com.belrinia.mixer.model.VideoModel;
import com.belrinia.mixer.util.Logger;
import com.belrinia.mixer.util.MediaUtils;
import com.halilibo.bettervideoplayer.util.UiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import belrinia.cutvideo.trimvideo.mixer.R;

public class StudioAdapter extends RecyclerView.Adapter<StudioAdapter.ItemViewHolder> {

  private static final int TYPE_ITEM = 0;
  private static final int TYPE_AD = 1;

  /**
   * Chooses the ad spacing in getItemViewType: every 7 rows when true, every 9 otherwise.
   */
  private boolean compactLayout = false;
  /**
   * Kept in step with each model's selected flag by toggleSelection.
   */
  private List<VideoModel> selectedItems = new ArrayList<>();
  /**
   * A private copy, so changes to the caller's list do not reach it; it is the source for
   * filtering.
   */
  private List<VideoModel> allItems = new ArrayList<>();
  /**
   * The caller's list itself, not a copy; filterItems clears and refills it in place.
   */
  private List<VideoModel> displayedItems;
  private ItemActionListener actionListener;
  private StudioDetailFragment fragment;
  private boolean adEnabled;

  public StudioAdapter(List<VideoModel> items, ItemActionListener listener, StudioDetailFragment fragment, boolean adEnabled, boolean compactLayout) {
    // allItems gets a copy of the items while displayedItems keeps the caller's list.
    allItems.addAll(items);
    this.displayedItems = items;
    this.actionListener = listener;
    this.fragment = fragment;
    this.adEnabled = adEnabled;
    this.compactLayout = compactLayout;
    // The ad list is fetched once here and reused on every bind.
    nativeAds = NativeAdManager.getInstance().getNativeAds();
  }

  public void removeAt(int position) {
    // Removes the shown item from both lists, as a filter may have reordered or shortened
    // displayedItems.
    allItems.remove(displayedItems.remove(position));
  }

  /**
   * Removes by equality from both lists; neither removal here or in removeAt notifies the
   * RecyclerView, so the caller must.
   */
  public void removeItem(VideoModel videoModel) {
    displayedItems.remove(videoModel);
    allItems.remove(videoModel);
  }

  /**
   * Replaces the filter source only; displayedItems and the views stay as they are until the next
   * filter or setItems.
   */
  public void setAllItems(List<VideoModel> items) {
    allItems.clear();
    allItems.addAll(items);
  }

  /**
   * Returns the live list, so callers see and can change the adapter's selection.
   */
  public List<VideoModel> getSelectedItems() {
    return selectedItems;
  }

  public void setItems(List<VideoModel> items) {
    // displayedItems becomes the caller's list, so later filtering changes that list too.
    displayedItems = items;
    notifyDataSetChanged();
  }

  /**
   * Only the selection list changes; each model's selected flag and the bound views are left as
   * they were.
   */
  public void selectAll() {
    selectedItems.clear();
    selectedItems.addAll(displayedItems);
  }

  /**
   * Flags are reset only on displayed models, and no notify follows, so the caller must refresh
   * the views.
   */
  public void clearSelection() {
    selectedItems.clear();
    for (VideoModel videoModel : displayedItems) {
      videoModel.setSelected(false);
    }
  }

  public void filterItems(String filter) {
    // A single space leaves the list as it is, while an empty string matches every path, since
    // contains("") is true, and so restores all items.
    if (filter.equals(" ")) {
      return;
    }
    // Clears before refilling, so a null name in allItems would throw and leave the list empty.
    displayedItems.clear();
    // The match is case-insensitive over the full path, so a folder name matches too: "dcim" keeps
    // "/sdcard/DCIM/a.mp4".
    filter = filter.toLowerCase();
    for (VideoModel videoModel : allItems) {
      if (videoModel.getPath().toLowerCase().contains(filter)) {
        displayedItems.add(videoModel);
      }
    }
    notifyDataSetChanged();
  }

  public int getSelectedCount() {
    return selectedItems.size();
  }

  /**
   * Flips the model's flag and its place in selectedItems together so both stay in step.
   */
  private void toggleSelection(ItemViewHolder holder, int pos) {
    VideoModel item = displayedItems.get(pos);
    if (item.isSelected()) {
      selectedItems.remove(item);
      item.setSelected(false);
    } else {
      item.setSelected(true);
      selectedItems.add(item);
    }
    holder.checkBox.setChecked(item.isSelected());
    // A hidden checkbox means nothing was selected before this toggle, so every row rebinds to
    // show checkboxes; when the count falls back to 0, they rebind to hide them again.
    boolean changeNeeded = (holder.checkBox.getVisibility() != View.VISIBLE);
    if (changeNeeded) {
      notifyDataSetChanged();
    }
    if (getSelectedCount() == 0) {
      notifyDataSetChanged();
    }
  }

  public class ItemViewHolder extends RecyclerView.ViewHolder {

    private TextView nameText;
    private TextView timeText;
    private TextView dateTimeText;
    private ImageView thumbView;
    private ImageView moreButton;
    private CheckBox checkBox;

    public ItemViewHolder(View itemView) {
      super(itemView);
      nameText = itemView.findViewById(R.id.tv_name);
      timeText = itemView.findViewById(R.id.tv_time);
      dateTimeText = itemView.findViewById(R.id.tv_date_time);
      thumbView = itemView.findViewById(R.id.iv_thumb);
      moreButton = itemView.findViewById(R.id.iv_more);
      checkBox = itemView.findViewById(R.id.checkbox);
    }
  }

  @NonNull
  @Override
  public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // AdViewHolder extends ItemViewHolder, so both view types fit the adapter's single holder
    // type.
    if (viewType == TYPE_AD) {
      View holder = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_studio_ad, parent, false);
      return new AdViewHolder(holder);
    }

    View holder = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_studio, parent, false);
    return new ItemViewHolder(holder);
  }

  // A native ad row sits at every 7th (compact) or 9th slot, starting at position 1.
  @Override
  public int getItemViewType(int position) {
    if (compactLayout) {
      // Compact layout puts ads at positions 1, 8, 15; the other layout at 1, 10, 19.
      return ((position % 7 == 1) ? TYPE_AD : TYPE_ITEM);
    }
    return ((position % 9 == 1) ? TYPE_AD : TYPE_ITEM);
  }

  private List<UnifiedNativeAd> nativeAds;

  @Override
  public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
    if (getItemViewType(position) == TYPE_AD) {
      if (!nativeAds.isEmpty()) {
        // The position modulo the ad count picks the ad: with 3 ads, position 10 uses ad 1.
        // Nothing is bound when no ad has loaded.
        populateAdView(nativeAds.get(position % nativeAds.size()), ((AdViewHolder) holder).adView);
      }
    }

    // Binding goes on for ad rows as well, using the item at the same position.
    VideoModel item = displayedItems.get(position);
    holder.checkBox.setChecked(displayedItems.get(position).isSelected());
    holder.nameText.setText(new File(item.getPath()).getName());
    // getNote is formatted as a date here and parsed as a long for the thumbnail signature;
    // getCodec is parsed as a long for the duration text and getDuration is formatted as a file
    // size. Long.parseLong throws on text that is not a number.
    holder.timeText.setText(MediaUtils.formatDate(item.getNote(), "dd/MM/yyyy HH:mm:ss"));
    holder.dateTimeText.setText(
        UiUtils.formatDuration(Long.parseLong(item.getCodec()), false) + "  " +
            item.getResolution() + "  " +
            MediaUtils.formatFileSize(item.getDuration()));

    // The thumbnail is loaded from the file at getTitle; the signature ties the cached image to
    // getNote's value, so a new value makes Glide load afresh instead of reusing the cache.
    RequestBuilder<Drawable> itemGlideRequest = Glide
        .with(fragment)
        .load(Uri.fromFile(new File(item.getTitle())))
        .signature(new MediaStoreSignature("video/*", Long.parseLong(item.getNote()), 0));
    itemGlideRequest.into(holder.thumbView);

    // Selection mode: with any item selected, every row swaps its more button for a checkbox.
    if (getSelectedCount() > 0) {
      holder.moreButton.setVisibility(View.GONE);
      holder.checkBox.setVisibility(View.VISIBLE);
      holder.checkBox.setChecked(item.isSelected());
    } else {
      holder.moreButton.setVisibility(View.VISIBLE);
      holder.checkBox.setVisibility(View.GONE);
    }

    // Each bind sets new listeners that read the holder's adapter position at click time, so they
    // stay right after rows move.
    holder.itemView.setOnClickListener(view -> onItemClicked(holder, view));

    holder.itemView.setOnLongClickListener(view -> onItemLongClicked(holder, view));

    holder.moreButton.setOnClickListener(view -> onMoreClicked(holder, view));
  }


  private void onItemClicked(ItemViewHolder holder, View view) {
    // getAdapterPosition returns RecyclerView.NO_POSITION, -1, while a row is being removed; that
    // value is passed on unchecked here and in the other click handlers.
    int pos = holder.getAdapterPosition();
    // In selection mode a tap toggles the row and reports through onVideoLongClick, so the
    // listener sees the same call as for a long press.
    if (getSelectedCount() > 0) {
      toggleSelection(holder, pos);
      actionListener.onVideoLongClick(pos);
    } else {
      actionListener.onVideoClick(pos);
    }
  }

  private boolean onItemLongClicked(ItemViewHolder holder, View view) {
    Logger.log("xxx onlongclick");
    int pos = holder.getAdapterPosition();
    toggleSelection(holder, pos);
    actionListener.onVideoLongClick(pos);
    view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    // Consumed, so no click follows the long press (its toggle would undo the selection).
    return true;
  }

  private void onMoreClicked(ItemViewHolder holder, View view) {
    actionListener.onMoreClick(holder.getAdapterPosition());
  }

  @Override
  public int getItemCount() {
    return displayedItems.size();
  }

  class AdViewHolder extends ItemViewHolder {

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

    NativeAd.Image icon = nativeAd.getIcon();
    if (icon != null) {
      ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
      adView.getIconView().setVisibility(View.VISIBLE);
    } else {
      ((ImageView) adView.getIconView()).setImageBitmap(null);
    }

    // With a rating shown the advertiser is hidden; without one the advertiser shows if present.
    // INVISIBLE keeps the view's space in the layout.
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

    // setNativeAd comes last, after every asset view is registered and filled.
    adView.setNativeAd(nativeAd);
  }

  public interface ItemActionListener {

    void onVideoClick(int position);

    /**
     * The adapter ignores the returned value.
     */
    boolean onVideoLongClick(int position);

    void onMoreClick(int position);
  }
}
