/*
 * Lets the user pick one video from the "list_video" argument, narrowing the list as a query is
 * typed into the toolbar SearchView. Each keystroke replaces filteredVideos with
 * MediaUtils.searchVideos over the full list and shows that result. A tap broadcasts the chosen
 * file path as "update_choose_video" and pops this fragment off the back stack.
 */
package com.belrinia.mixer.fragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrinia.mixer.adapter.VideoAdapter;
import com.belrinia.mixer.util.MediaUtils;
import com.belrinia.mixer.model.VideoModel;

import java.util.ArrayList;
import java.util.List;

import belrinia.cutvideo.trimvideo.mixer.R;

public class SearchVideoFragment extends BaseFragment implements VideoAdapter.OnVideoActionListener {
    private RecyclerView recyclerView;
    private VideoAdapter adapter;
    /**
     * Holds the full list, which every search starts from.
     */
    private List<VideoModel> videos = new ArrayList<>();
    /**
     * Stays empty until the first query, and onVideoClick relies on that to know which list a
     * position refers to.
     */
    private List<VideoModel> filteredVideos = new ArrayList<>();
    private SearchView searchView;

    public SearchVideoFragment() {
    }

    public static SearchVideoFragment newInstance(Bundle bundle) {
        SearchVideoFragment fragment = new SearchVideoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setupViews() {
        // The list is cleared first, so running setupViews again does not duplicate the entries.
        videos.clear();
        videos.addAll(getArguments().getParcelableArrayList("list_video"));
        adapter = new VideoAdapter(videos, this, getContext(), false);

        recyclerView = findViewById(R.id.rv_audio);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.select_file);
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_search);
        setupSearch(toolbar);
    }

    /**
     * Focus leaves the search field before the pop, the same order used in onVideoClick and
     * onDestroy.
     */
    private void navigateBack() {
        if (searchView != null) {
            searchView.clearFocus();
        }
        getFragmentManager().popBackStack();
    }

    private void setupSearch(Toolbar toolbar) {
        searchView = (SearchView) toolbar.getMenu().findItem(R.id.item_search).getActionView();
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // Opens the search field at once, so the user can type without first tapping the search
        // icon.
        searchView.onActionViewExpanded();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                filterVideos(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }
        });
    }

    private void filterVideos(String query) {
        // Searching the full list each time keeps queries from narrowing earlier results: deleting
        // letters widens the list again.
        filteredVideos = MediaUtils.searchVideos(videos, query);
        adapter.setVideos(filteredVideos);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public void onVideoClick(int position) {
        // A position of -1 (RecyclerView.NO_POSITION) means the row no longer has a position, so
        // the tap is ignored.
        if (position == -1)
            return;
        // With no query yet, the adapter shows the full list, so the position indexes videos.
        VideoModel model = filteredVideos.size() == 0 ? videos.get(position) : filteredVideos.get(position);
        if (searchView != null) {
            searchView.clearFocus();
        }
        // Only the file path is sent, under the extra "model", not the VideoModel itself.
        getContext().sendBroadcast(new Intent("update_choose_video").putExtra("model", model.getTitle()));
        getFragmentManager().popBackStack();
    }

    @Override
    public boolean onVideoLongClick(int position) {
        return false;
    }

    @Override
    public void onMoreClick(int position) {

    }

    @Override
    public void onDestroy() {
        // Focus is dropped from the search field before the views are torn down.
        if (searchView != null) {
            searchView.clearFocus();
        }
        super.onDestroy();
    }
}
