/*
 * Shows all device videos in a two-pane multi-select: a gallery on the left and the chosen videos
 * on the right. Taps and a broadcast move items between the panes. setupViews loads the videos and
 * attaches both adapters to the builder before building the selection. It then registers a
 * receiver, which onDestroy unregisters. The toolbar's select action sends two or more chosen
 * videos, with their summed duration, to MergerFragment. The search action sends the videos not
 * yet chosen to SearchVideoFragment, whose picks can come back through the update_choose_video
 * broadcast.
 */
package com.belrinia.mixer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belrinia.mixer.adapter.GalleryAdapter;
import com.belrinia.mixer.adapter.LoggingGalleryAdapter;
import com.belrinia.mixer.model.VideoModel;
import com.belrinia.mixer.util.MediaUtils;
import com.yalantis.multiselection.lib.MultiSelect;
import com.yalantis.multiselection.lib.MultiSelectBuilder;

import java.util.ArrayList;
import java.util.List;

import belrinia.cutvideo.trimvideo.mixer.R;

public class SelectFileFragment extends BaseFragment {
    private MultiSelect<VideoModel> selection;

    private GalleryAdapter galleryAdapter;
    private LoggingGalleryAdapter loggingAdapter;

    private View listContainer;
    private TextView emptyText;

    /**
     * Refreshed from the selection before each toolbar action, so it can be out of date between
     * actions.
     */
    private List<VideoModel> selectedVideos = new ArrayList<>();

    private List<VideoModel> allVideos = new ArrayList<>();

    public static SelectFileFragment newInstance() {
        Bundle bundle = new Bundle();
        SelectFileFragment fragment = new SelectFileFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        getToolbar().setTitle(getString(R.string.select_file));
        getToolbar().getMenu().clear();
        getToolbar().inflateMenu(R.menu.menu_details_gallery_folder);
        getToolbar().setOnMenuItemClickListener(item -> onToolbarItemClick(item));
    }

    private boolean onToolbarItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_select_file:
                updateSelectedVideos();
                // Merging needs at least two videos; with fewer, a toast is shown and nothing
                // opens.
                if (selectedVideos.size() < 2) {
                    Toast.makeText(getContext(), getString(R.string.you_need_to_have), Toast.LENGTH_SHORT).show();
                } else {
                    //move to Merge
                    long totalDuration = 0;
                    // Durations are the models' getCodec values parsed as longs and added up.
                    // Example: 10000, 20000 and 5000 give 35000, which is passed on as
                    // duration_video_merger.
                    for (VideoModel video : selectedVideos) {
                        totalDuration += Long.parseLong(video.getCodec());

                    }
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("list_video", (ArrayList<? extends Parcelable>) selectedVideos);
                    bundle.putLong("duration_video_merger", totalDuration);
                    addFragment(MergerFragment.newInstance(bundle), stopped);
                }
                break;
            case R.id.item_search:
                // Reloads the full video list, so search works on fresh data rather than on the
                // gallery adapter's contents.
                List<VideoModel> videoTemp = MediaUtils.loadVideos(getContext(), 0, null, true, true);
                //check selectedVideos in videoTemp
                if (selection.getSelectedItems().size() > 0) {
                    selectedVideos = selection.getSelectedItems();
                    for (VideoModel video : selectedVideos) {
                        for (VideoModel other : videoTemp) {
                            if (video.getTitle().equals(other.getTitle())) {
                                videoTemp.remove(other);
                                break;
                            }
                        }
                    }
                }

                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("list_video", (ArrayList<? extends Parcelable>) videoTemp);
                //to search fragment
                addFragmentAnimated(SearchVideoFragment.newInstance(bundle), stopped);
                break;
        }

        return true;
    }

    /**
     * Copies the current selection into selectedVideos; the returned value is not used by the
     * toolbar handler.
     */
    public boolean updateSelectedVideos() {
        selectedVideos = selection.getSelectedItems();
        return false;
    }

    /**
     * All videos start in the left gallery adapter and the right adapter starts empty. The
     * empty-state text replaces the list when no videos are found.
     */
    private void setupAdapters(MultiSelectBuilder<VideoModel> selectionBuilder) {
        allVideos = MediaUtils.loadVideos(getContext(), 0, null, true, true);

        // A gallery tap selects the item at that position, and a tap on the right pane deselects
        // it, moving it back.
        galleryAdapter = new GalleryAdapter(getContext(), position -> onGalleryItemClick(position));
        loggingAdapter = new LoggingGalleryAdapter(getContext(), position -> onLoggingItemClick(position));


        galleryAdapter.addAll(allVideos);

        selectionBuilder.withLeftAdapter(galleryAdapter).withRightAdapter(loggingAdapter);

        if (allVideos.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);
        }
    }

    private void onGalleryItemClick(int position) {
        selection.select(position);
    }

    private void onLoggingItemClick(int position) {
        selection.deselect(position);
    }

    @Override
    public void setupViews() {
        emptyText = findViewById(R.id.tv_no_audio);
        listContainer = findViewById(R.id.viewDetailsSelectFolder);
        MultiSelectBuilder<VideoModel> selectionBuilder = new MultiSelectBuilder<>(VideoModel.class)
                .withContext(getActivity())
                .mountOn(findViewById(R.id.viewDetailsSelectFolder))
                .withSidebarWidth(62.0F);

        // The adapters must be attached before build(), because the selection is created from the
        // builder's left and right adapters.
        setupAdapters(selectionBuilder);
        selection = selectionBuilder.build();

        IntentFilter filter = new IntentFilter();
        filter.addAction("update_choose_video");
        // Registered here and unregistered in onDestroy, where an IllegalStateException from
        // unregistering is caught and printed.
        requireContext().registerReceiver(updateReceiver, filter);
    }

    @Override
    public void onDestroy() {
        try {
            requireContext().unregisterReceiver(updateReceiver);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_details_select_folder;
    }


    /**
     * Handles only update_choose_video broadcasts; intents without an action are ignored.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }

            String action = intent.getAction();
            String title;
            switch (action) {
                case "update_choose_video":
                    // The model extra carries a video title, which is matched against the gallery
                    // entries' titles.
                    title = intent.getExtras().getString("model");
                    // Every gallery entry with a matching title is moved; the index steps back
                    // after a removal, so the entry that moves into its place is checked too.
                    for (int i = 0; i < galleryAdapter.getItems().size(); i++) {
                        if (((VideoModel) galleryAdapter.getItems().get(i)).getTitle().equals(title)) {
                            VideoModel video = (VideoModel) galleryAdapter.getItemAt(i);
                            galleryAdapter.removeItemAt(i);
                            // The entry is added to the right pane directly, not through
                            // selection.select.
                            loggingAdapter.add(video, false);
                            i--;
                        }
                    }
                    break;
            }
        }
    };

}
