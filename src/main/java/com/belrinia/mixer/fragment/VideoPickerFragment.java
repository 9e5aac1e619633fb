/*
 * Lists the device's videos for one editing action, read from the "actrion" argument, and opens
 * the matching editor when one is tapped. The videos are loaded on a pool thread in the stored
 * sort order. The sort menu changes that order, saves it under "choose_sort_order" and reloads the
 * list. Typing in the search field filters allVideos into videos, and the adapter shows videos.
 * Cutter and Merger open at once, while Speed and Add Music first run "ffmpeg -i" on the file.
 * From that log they check for a video stream and read the audio and codec before opening.
 */
package com.belrinia.mixer.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.belrinia.mixer.activity.MainActivity;
import com.belrinia.mixer.adapter.VideoAdapter;
import com.belrinia.mixer.util.FfmpegParser;
import com.belrinia.mixer.util.Logger;
import com.belrinia.mixer.util.MediaUtils;
import com.belrinia.mixer.util.PreferenceHelper;
import com.belrinia.mixer.model.VideoModel;

import java.util.ArrayList;
import java.util.List;

import belrinia.cutvideo.trimvideo.mixer.R;

public class VideoPickerFragment extends BaseFragment implements VideoAdapter.OnVideoActionListener {

    private RecyclerView recyclerView;
    private VideoAdapter videoAdapter;
    /**
     * Holds what the adapter shows, and tap positions index this list. A search replaces it, and a
     * load clears and refills it.
     */
    private List<VideoModel> videos;
    /**
     * Holds the last loaded, unfiltered list that every search starts from.
     */
    private List<VideoModel> allVideos;
    private TextView emptyView;
    private FFmpeg ffmpeg;
    private ProgressBar progressBar;
    /**
     * Picks the toolbar title from titles and the editor that openVideo opens.
     */
    private int action = 0;
    private String[] titles;
    private SearchView searchView;
    private boolean supportsAvi = true;
    private boolean isRefreshing = false;
    /**
     * Uses 0 for A-Z, 1 for Z-A, 2 for date ascending and 3 for date descending, as the onSort
     * methods show, so the default 3 is newest first.
     */
    private int sortOrder = 3;
    /**
     * Indexed by sort order value, so the stored order can be checked in the menu.
     */
    private MenuItem[] sortItems;

    public VideoPickerFragment() {
        videos = new ArrayList<>();
        allVideos = new ArrayList<>();
    }

    public static VideoPickerFragment newInstance(Bundle bundle) {
        VideoPickerFragment fragment = new VideoPickerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_video;
    }

    @Override
    public void setupViews() {
        ffmpeg = FFmpeg.getInstance(getContext());
        // A fresh list is made for each setupViews, and the adapter below is bound to it.
        videos = new ArrayList<>();
        videoAdapter = new VideoAdapter(videos, this, getContext(), false);
        progressBar = findViewById(R.id.progressbar);
        emptyView = findViewById(R.id.tv_no_video);
        recyclerView = findViewById(R.id.recycle_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(videoAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll takes focus from the search field, so it stops taking input while the
                // user browses.
                if (searchView != null) {
                    searchView.clearFocus();
                }
            }
        });
        loadVideos();
    }

    private void setupSearch(Toolbar toolbar) {
        searchView = (SearchView) toolbar.getMenu().findItem(R.id.item_search).getActionView();
        searchView.setMaxWidth(Integer.MAX_VALUE);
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
        try {
            // Filtering always starts from allVideos, so a shorter query shows more rows again. If
            // it throws, the stack trace is printed and the previous rows stay.
            videos = MediaUtils.searchVideos(allVideos, query);
            videoAdapter.setVideos(videos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void initToolbar() {
        super.initToolbar();
        // The saved order is read before any load, falling back to 3.
        sortOrder = PreferenceHelper.getInstance().get("choose_sort_order", Integer.class, 3);
        // The key is spelled "actrion", the same as openVideo writes, and it defaults to
        // ACTION_CUTTER.
        action = getArguments().getInt("actrion", HomeFragment.ACTION_CUTTER);
        if (action == HomeFragment.ACTION_SPEED) {
            supportsAvi = false;
        }
        titles = new String[]{getString(R.string.cutter), getString(R.string.speed), getString(R.string.merger), getString(R.string.add_music)};
        // titles[action] needs action to be 0 to 3, or it throws ArrayIndexOutOfBoundsException.
        getToolbar().setTitle(titles[action]);
        getToolbar().getMenu().clear();
        // The menu is cleared and refilled first, because setupSearch and setupSortItems look up
        // items from this menu.
        getToolbar().inflateMenu(R.menu.menu_search1);
        setupSearch(getToolbar());
        setupSortItems();
    }

    private void setupSortItems() {
        final int sort = PreferenceHelper.getInstance().get("choose_sort_order", Integer.class, 3);
        // Group 0 is made exclusively checkable, so checking one sort item unchecks the others in
        // that group.
        getToolbar().getMenu().setGroupCheckable(0, true, true);
        MenuItem az = getToolbar().getMenu().findItem(R.id.item_a_z);
        MenuItem dateAsc = getToolbar().getMenu().findItem(R.id.item_date_ascending);
        MenuItem dateDec = getToolbar().getMenu().findItem(R.id.item_date_descending);
        MenuItem za = getToolbar().getMenu().findItem(R.id.item_z_a);
        // Indexed by the stored sort order value
        sortItems = new MenuItem[]{az, za, dateAsc, dateDec};
        // A stored value outside 0 to 3 would throw here.
        sortItems[sort].setChecked(true);
        az.setOnMenuItemClickListener(menuItem -> onSortAZ(menuItem));
        za.setOnMenuItemClickListener(menuItem -> onSortZA(menuItem));
        dateAsc.setOnMenuItemClickListener(menuItem -> onSortDateAsc(menuItem));
        dateDec.setOnMenuItemClickListener(menuItem -> onSortDateDesc(menuItem));
    }

    private boolean onSortAZ(MenuItem menuItem) {
        return applySortOrder(0, menuItem);
    }

    private boolean onSortZA(MenuItem menuItem) {
        return applySortOrder(1, menuItem);
    }

    private boolean onSortDateAsc(MenuItem menuItem) {
        return applySortOrder(2, menuItem);
    }

    private boolean onSortDateDesc(MenuItem menuItem) {
        return applySortOrder(3, menuItem);
    }

    private boolean applySortOrder(final int sort, @NonNull MenuItem menuItem) {
        // sortOrder is set before loadVideos because the background task reads it. Tapping Z-A,
        // for example, loads with 1 and stores 1.
        sortOrder = sort;
        progressBar.setVisibility(View.VISIBLE);
        loadVideos();
        menuItem.setChecked(true);
        PreferenceHelper.getInstance().put("choose_sort_order", sort);
        return true;
    }

    private void updateEmptyView() {
        if (videos.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The videos are read on a pool thread. Both lists are cleared and refilled, and the adapter
     * told, in onPostExecute on the main thread.
     */
    private void loadVideos() {
        progressBar.setVisibility(View.VISIBLE);
        new AsyncTask<Void, Void, List<VideoModel>>() {
            @Override
            protected List<VideoModel> doInBackground(Void... voids) {
                // sortOrder is read on the pool thread when the task runs, so the most recent
                // value set before the task started is the one used.
                return MediaUtils.loadVideos(getContext(), sortOrder, "/BVideoEditor/Speed", true, false);
            }

            @Override
            protected void onPostExecute(List<VideoModel> result) {
                super.onPostExecute(result);
                // Both lists are refilled from the result, so after a reload the full list shows
                // even if text remains in the search field.
                allVideos.clear();
                allVideos.addAll(result);
                videos.clear();
                videos.addAll(allVideos);
                progressBar.setVisibility(View.GONE);
                updateEmptyView();
                videoAdapter.notifyDataSetChanged();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onVideoClick(int position) {
        // A position of -1 means the row has no position, so the tap is ignored.
        if (position == -1) {
            return;
        }
        MediaUtils.hideKeyboard(getActivity());
        if (searchView != null) {
            searchView.clearFocus();
        }

        // The check is a case-sensitive substring test on the path: "clip.avi" is refused, but
        // "clip.AVI" passes.
        if (action == HomeFragment.ACTION_SPEED && videos.get(position).getTitle().contains(".avi")) {
            Toast.makeText(getContext(), getString(R.string.not_support_this_file), Toast.LENGTH_SHORT).show();
            return;
        }
        openVideo(action, position);
        // Every action except Speed asks MainActivity for an interstitial after the editor is
        // opened.
        if (action != HomeFragment.ACTION_SPEED) {
            ((MainActivity) getActivity()).showInterstitial(false);
        }
    }

    @Override
    public boolean onVideoLongClick(int position) {
        return false;
    }

    @Override
    public void onMoreClick(int position) {

    }

    private void openVideo(int action, int pos) {
        Bundle bundle = new Bundle();
        // Every editor gets the action, the file path and the VideoModel itself.
        bundle.putInt("actrion", action);
        bundle.putString("path_video", videos.get(pos).getTitle());
        bundle.putParcelable("video_model", videos.get(pos));
        switch (action) {
            case HomeFragment.ACTION_CUTTER:
                replaceFragmentAnimated(CutterFragment.newInstance(bundle), stopped);
                break;
            case HomeFragment.ACTION_SPEED:
                // Speed and Add Music need the stream info first, so they open only after the
                // probe returns.
                String[] cmd = {"-i", videos.get(pos).getTitle()};
                probeAndOpen(cmd, action, pos);
                break;
            case HomeFragment.ACTION_MERGER:
                replaceFragmentAnimated(MergerFragment.newInstance(bundle), stopped);
                break;
            case HomeFragment.ACTION_ADD_MUSIC:
                String[] cmd1 = {"-i", videos.get(pos).getTitle()};
                probeAndOpen(cmd1, action, pos);
                break;
        }
    }

    // Runs ffmpeg on the file to read its stream info before opening the editor
    private void probeAndOpen(String[] cmd, int action, int pos) {
        // Kept from the tap, as a search or sort may change the list before the probe answers.
        VideoModel video = videos.get(pos);
        try {
            // "ffmpeg -i" with no output file exits with an error, so the stream log is read in
            // onFailure, and onSuccess does nothing.
            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String s) {
                }

                @Override
                public void onFailure(String s) {
                    Bundle bundle = new Bundle();
                    String videoStream = FfmpegParser.parseVideoStream(s);
                    boolean isSilent = MediaUtils.getAudioInfo(s).isEmpty();
                    boolean isH263 = MediaUtils.getVideoCodec(s).contains("h263");
                    // A log with no video stream means the file cannot be edited, so only a toast
                    // is shown.
                    if (videoStream.length() == 0) {
                        Toast.makeText(getContext(), getString(R.string.not_support_this_file), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Logger.debug("xxx issilent video: " + isSilent);
                    switch (action) {
                        case HomeFragment.ACTION_SPEED:
                            // An H.263 stream is refused for Speed alone, after the video-stream
                            // check has passed.
                            if (isH263) {
                                Toast.makeText(getContext(), getString(R.string.not_support_this_file), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            bundle.putBoolean("extra_is_silent_video", isSilent);
                            bundle.putString("path_video", video.getTitle());
                            bundle.putParcelable("video_model", video);
                            SpeedFragment fragment = SpeedFragment.newInstance(bundle);
                            // Speed uses addFragmentAnimatedStacked, while the other actions use
                            // replaceFragmentAnimated.
                            addFragmentAnimatedStacked(fragment, stopped);
                            break;
                        case HomeFragment.ACTION_ADD_MUSIC:
                            bundle.putInt("actrion", action);
                            bundle.putString("path_video", video.getTitle());
                            bundle.putParcelable("video_model", video);
                            bundle.putBoolean("extra_is_silent_video", isSilent);
                            replaceFragmentAnimated(AddMusicFragment.newInstance(bundle), stopped);
                            break;
                    }
                }

                @Override
                public void onProgress(String s) {

                }

                @Override
                public void onFinish() {
                    Logger.debug("aaaaaaaaaa");
                }

                @Override
                public void onStart() {

                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // If another ffmpeg command is running, the stack trace is printed and nothing opens.
            e.printStackTrace();
        }
    }
}
