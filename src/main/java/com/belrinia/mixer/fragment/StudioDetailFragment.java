/*
 * Lists the videos stored under one studio folder, named by the "check_studio" argument, and lets
 * the user play, share, open, rename, inspect and delete them. setupViews builds the adapter over
 * the shared videos list and starts LoadVideosTask, which reads media off the main thread and
 * refills the lists on the main thread; deletes, renames and a sort-order broadcast rerun that
 * task. Selection is tracked in two places: the adapter's own selection, read by hasSelection,
 * deleteSelected, toggleSelectAll and the long-click callback, and selectedVideos with
 * selectedCount, kept in step with the contextual action mode. Single-item actions go through a
 * bottom sheet and read selectedPosition, which onVideoClick or onMoreClick must set first.
 */
package com.belrinia.mixer.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.belrinia.mixer.activity.MainActivity;
import com.belrinia.mixer.adapter.StudioAdapter;
import com.belrinia.mixer.adapter.VideoAdapter;
import com.belrinia.mixer.custom.LayoutMangager;
import com.belrinia.mixer.fragment.dialog.DetailDialog;
import com.belrinia.mixer.fragment.dialog.RenameDialog;
import com.belrinia.mixer.listener.CutDialogListener;
import com.belrinia.mixer.model.VideoModel;
import com.halilibo.bettervideoplayer.util.UiUtils;
import com.belrinia.mixer.util.FfmpegParser;
import com.belrinia.mixer.util.Logger;
import com.belrinia.mixer.util.MediaUtils;
import com.belrinia.mixer.util.PreferenceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import belrinia.cutvideo.trimvideo.mixer.R;

/**
 * Serves as the listener for its own StudioAdapter (video and item callbacks) and, through
 * CutDialogListener, for the RenameDialog it opens.
 */
public class StudioDetailFragment extends BaseFragment implements VideoAdapter.OnVideoActionListener, StudioAdapter.ItemActionListener, CutDialogListener {

    private RecyclerView recyclerView;
    private StudioAdapter adapter;
    private BottomSheetDialog bottomSheet;
    private ProgressBar progressBar;
    private TextView emptyView;
    private MainActivity activity;
    /**
     * The same list object is handed to the adapter, so adapter positions index into it;
     * LoadVideosTask refills it in place instead of replacing the reference.
     */
    private List<VideoModel> videos = new ArrayList<>();
    /**
     * Holds the last full load result, which is also passed to the adapter through setAllItems.
     */
    private List<VideoModel> loadedVideos = new ArrayList<>();
    /**
     * Items checked while the action mode is active; onCheckBoxClick adds an item only when it is
     * absent, so it holds no duplicates.
     */
    private List<VideoModel> selectedVideos = new ArrayList<>();

    private String studioPath = null;
    private ActionMode actionMode = null;
    /**
     * Default 3 matches the default used for both the stored preference and the sort-order
     * broadcast extra; passed to MediaUtils.loadVideos.
     */
    private int sortOrder = 3;
    /**
     * Index into videos used by play, share, open, detail, delete and rename; set by onVideoClick
     * and onMoreClick.
     */
    private int selectedPosition = 0;
    /**
     * Mirrors selectedVideos.size() while the action mode is active and is shown as the mode's
     * title.
     */
    public int selectedCount = 0;
    public boolean selectionMode = false;
    public boolean allSelected = false;
    /**
     * Set when the checkbox count drops to zero, so selectAll and showDeleteConfirm do nothing
     * until startActionMode clears it.
     */
    private boolean selectionLocked = false;
    private RenameDialog renameDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast needs a MainActivity host; that activity supplies startSupportActionMode and
        // the menu inflater.
        activity = (MainActivity) context;
    }

    /**
     * Callback for the contextual action mode begun by startActionMode; it owns the mode's
     * lifecycle and resets selection state when the mode ends.
     */
    private ActionMode.Callback mCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            selectionMode = true;
            // Clears any leftover selection flags so the list matches the title "0" set just
            // below.
            for (VideoModel file: videos) {
                file.setSelected(false);
            }
            adapter.notifyDataSetChanged();
            // Kept so updateSelectionTitle, onCheckBoxClick and the broadcast receiver can retitle
            // or finish the mode later.
            actionMode = mode;
            actionMode.setTitle("0");
            MenuInflater inflater = activity.getMenuInflater();
            inflater.inflate(R.menu.setting_menu, menu);
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.item_check_all:
                    StudioDetailFragment.this.selectAll();
                    return true;
                case R.id.item_delete:
                    StudioDetailFragment.this.showDeleteConfirm(mode);
                    return true;
                default:
                    // Unknown items are still reported as handled.
                    return true;
            }
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Resets counters, flags and the list however the mode ends (back, delete, broadcast
            // or the count reaching zero), so the next mode starts from nothing selected.
            selectionMode = false;
            allSelected = false;
            selectedCount = 0;
            if (selectedVideos != null) {
                selectedVideos.clear();
            }
            for (VideoModel file: videos) {
                file.setSelected(false);
            }
            adapter.notifyDataSetChanged();
            actionMode = null;
        }
    };

    private ILoadCallBack listener;

    public void setLoadCallBack(ILoadCallBack call) {
        this.listener = call;
    }

    /**
     * showAction receives a selection count: the adapter's count on long click, or videos.size()
     * or 0 from toggleSelectAll.
     */
    public interface ILoadCallBack {
        void showAction(int selectionCount);
    }

    /**
     * The bundle must carry a "check_studio" string; setupViews returns early without it and no
     * adapter is created.
     */
    public static StudioDetailFragment newInstance(Bundle bundle) {
        StudioDetailFragment fragment = new StudioDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The null check lets this run before setupViews has built the adapter.
     */
    public void resetSelection() {
        if (adapter != null) {
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the adapter's selection, not selectedVideos, and needs setupViews to have created the
     * adapter.
     */
    public boolean hasSelection() {
        return adapter.getSelectedCount() > 0;
    }

    /**
     * For each item selected in the adapter, removes its media-library entry through MediaUtils,
     * deletes the file at the path held in getTitle if it still exists, then drops the item from
     * the adapter.
     */
    public void deleteSelected() {
        List<VideoModel> selected = adapter.getSelectedItems();
        if (selected.isEmpty()) return;

        for (VideoModel item : selected) {
            MediaUtils.deleteMediaFile(requireContext(), item.getTitle());
            File file = new File(item.getTitle());
            if (file.exists()) file.delete();
            adapter.removeItem(item);
        }

        updateEmptyView();
        adapter.clearSelection();
        adapter.notifyDataSetChanged();
        // The reload rebuilds videos from storage so list positions match what is left on disk.
        new LoadVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Acts only while something is selected and flips between all and none. Example with 5 videos:
     * 5 selected clears all and reports 0; 2 selected selects all and reports 5.
     */
    public void toggleSelectAll() {
        if (adapter.getSelectedCount() == 0) return;

        boolean currentlyAllSelected = (adapter.getSelectedCount() == videos.size());

        boolean newState = !currentlyAllSelected;

        for (VideoModel video : videos) {
            video.setSelected(newState);
        }

        adapter.notifyDataSetChanged();

        if (newState) {
            adapter.selectAll();
            // Fails with NullPointerException if setLoadCallBack was never called.
            listener.showAction(videos.size());
        } else {
            adapter.clearSelection();
            listener.showAction(0);
        }
    }

    public void startActionMode() {
        selectionLocked = false;
        activity.startSupportActionMode(mCallback);
    }

    // Seleciona tudo
    private void selectAll() {
        // selectAll only adds; once allSelected is true a second tap does nothing until a checkbox
        // change clears the flag.
        if (selectionLocked) return;
        if (!allSelected) {
            selectedCount = videos.size();

            // seleciona todos
            allSelected = true;
            for (VideoModel video: videos) {
                video.setSelected(true);
            }

            adapter.notifyDataSetChanged();
            if (actionMode != null)
                actionMode.setTitle("" + selectedCount);

            // Replacing the contents keeps selectedVideos free of duplicates and equal to the full
            // list.
            selectedVideos.clear();
            selectedVideos.addAll(videos);
        }
    }

    /**
     * Deletes each file in selectedVideos and tells FfmpegParser, lowering selectedCount once per
     * item, so counts that were in step end at 0. The list itself is cleared later by
     * onDestroyActionMode when the confirm handler finishes the mode; the "update_delete_video"
     * broadcast lets other receivers react.
     */
    private void deleteSelectedFiles() {
        if (selectedVideos.size() == 0)
            return;
        for (VideoModel video: selectedVideos) {
            selectedCount--;
            new File(video.getTitle()).delete();
            FfmpegParser.onFileDeleted(requireContext(), video.getTitle());
        }
        dismissOptionsAndRescan();
        // The title is updated before the confirm handler calls mode.finish(), while actionMode is
        // still set.
        updateSelectionTitle();
        refreshAdapter();
        new LoadVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Intent intent = new Intent("update_delete_video");
        requireContext().sendBroadcast(intent);
    }

    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    private void dismissOptionsAndRescan() {
        dismissOptionsSheet();
        MediaUtils.refreshGallery(getActivity());
    }

    /**
     * Reads videos, so it reflects the current contents only once they have been refilled, as in
     * onPostExecute.
     */
    private void updateEmptyView() {
        if (videos.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ignored while locked or with nothing selected. The positive button deletes first and then
     * finishes the mode, whose onDestroyActionMode clears the selection.
     */
    private void showDeleteConfirm(ActionMode mode) {
        if (selectionLocked) return;
        if (selectedVideos.size() == 0) return;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setTitle(getResources().getString(R.string.delete_this_record));
        alertDialog.setNegativeButton(android.R.string.no, (dialog, which) -> dialog.dismiss());
        alertDialog.setPositiveButton(android.R.string.yes, (dialog, which) -> {
            deleteSelectedFiles();
            selectionMode = false;
            allSelected = false;
            adapter.notifyDataSetChanged();
            mode.finish();
        });

        alertDialog.create().show();
    }

    /**
     * Uses actionMode without a null check, so call it only while the mode is active; both
     * branches set the count as the title.
     */
    public void updateSelectionTitle() {
        if (selectedCount == 0) {
            actionMode.setTitle("0");
            return;
        }

        actionMode.setTitle("" + selectedCount);
    }

    /**
     * Keeps selectedVideos and selectedCount matched to the checkbox at position; adding only when
     * absent and removing only when present means repeated events leave the count unchanged.
     * Example with 3 videos: checking all three gives count 3 and allSelected true; unchecking
     * back to 0 locks selection and finishes the mode.
     */
    public void onCheckBoxClick(View view, int position) {
        // -1 is RecyclerView.NO_POSITION, reported when the row is no longer bound.
        if (position == -1)
            return;
        refreshParentFragment(false);
        if (((CheckBox) view).isChecked()) {
            if (!selectedVideos.contains(videos.get(position))) {
                selectedVideos.add(videos.get(position));
                selectedCount++;
                updateSelectionTitle();
            }
        } else if (selectedVideos.contains(videos.get(position))) {
            selectedVideos.remove(videos.get(position));
            selectedCount--;
            updateSelectionTitle();
        }

        if (selectedCount == videos.size())
            allSelected = true;
        else
            allSelected = false;

        if (selectedCount == 0) {
            // Locking stops selectAll and delete from acting on the empty selection while the mode
            // ends; startActionMode clears it.
            selectionLocked = true;
            actionMode.setTitle(selectedCount + " ");
            actionMode.finish();
        }
    }

    /**
     * Looks up the fragment in R.id.view_container and, only if it is a StudioFragment, calls
     * resetSearch with the flag; delete and rename pass true, other callers false.
     */
    public void refreshParentFragment(boolean isRefreshListResume) {
        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.view_container);
        if (fragment instanceof StudioFragment) {
            ((StudioFragment) fragment).resetSearch(isRefreshListResume);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_studio_detail;
    }

    @Override
    public void setupViews() {
        sortOrder = PreferenceHelper.getInstance().get("current_sort_order", Integer.class, 3);
        // getArguments() must be non-null here, which newInstance guarantees.
        studioPath = getArguments().getString("check_studio", null);
        Logger.debug("xxx section: " + studioPath);
        // Without a path no views are bound, no receiver is registered and nothing loads.
        if (studioPath == null)
            return;
        // True only for these two exact folder paths; passed to StudioAdapter as its last
        // argument.
        boolean hideActionMode = studioPath.equals("/BVideoEditor/Cutter") || studioPath.equals("/BVideoEditor/Merger");
        adapter = new StudioAdapter(videos, this, this, true, hideActionMode);
        progressBar = findViewById(R.id.progressbar);
        emptyView = findViewById(R.id.tv_no_video);
        recyclerView = findViewById(R.id.recycle_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LayoutMangager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                refreshParentFragment(false);
            }
        });
        // Registered here and unregistered in onDestroy; the try there absorbs the
        // IllegalArgumentException thrown when setupViews returned early and nothing was
        // registered.
        registerActionReceiver();
        // On the thread-pool executor several loads can overlap, and whichever finishes last sets
        // the list contents.
        new LoadVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void registerActionReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("clear_action_mode");
        intentFilter.addAction("update_choose_sort_order");
        requireContext().registerReceiver(actionReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        try {
            requireContext().unregisterReceiver(actionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Loads the folder's videos for studioPath and sortOrder, showing the progress bar until the
     * result is applied.
     */
    private class LoadVideosTask extends AsyncTask<Void, Void, List<VideoModel>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Only reads off the main thread. The shared lists are refilled and the adapter notified
         * in onPostExecute on the main thread.
         */
        @Override
        protected List<VideoModel> doInBackground(Void... voids) {
            return MediaUtils.loadVideos(getContext(), studioPath, sortOrder);
        }

        @Override
        protected void onPostExecute(List<VideoModel> result) {
            super.onPostExecute(result);
            // Refilled in place so the adapter, which holds the videos reference, sees the new
            // contents after the notify below.
            loadedVideos.clear();
            loadedVideos.addAll(result);
            videos.clear();
            videos.addAll(loadedVideos);
            adapter.setAllItems(loadedVideos);
            progressBar.setVisibility(View.GONE);
            updateEmptyView();
            refreshAdapter();
        }
    }

    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Guards the string switch, which would throw on a null action.
            if (intent == null || intent.getAction() == null)
                return;
            switch (intent.getAction()) {
                case "clear_action_mode":
                    if (actionMode == null)
                        return;
                    actionMode.finish();
                    break;
                case "update_choose_sort_order":
                    // Falls back to 3 when the extra is missing, then reloads in the new order.
                    sortOrder = intent.getIntExtra("current_sort_order", 3);
                    new LoadVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Scrolls to the top first so filtered results start at the top; matching is left to the
     * adapter.
     */
    public void searchVideos(String text) {
        recyclerView.scrollToPosition(0);
        adapter.filterItems(text);
    }

    @Override
    public void onVideoClick(int position) {
        // Stores the position before openPlayFragment reads it.
        if (position == -1)
            return;
        selectedPosition = position;
        refreshParentFragment(false);
        openPlayFragment();
    }

    @Override
    public boolean onVideoLongClick(int position) {
        Logger.debug("xxx callback longclick " + position);
        if (position == -1)
            return false;
        refreshParentFragment(false);
        if (listener != null){
            Logger.debug("xxx 11111111111111111111");
            listener.showAction(adapter.getSelectedCount());
        }else {
            Logger.debug("xxx 11111111111111111111 22222222");
        }
        return true;
    }

    @Override
    public void onMoreClick(int position) {
        if (position == -1)
            return;
        refreshParentFragment(false);
        selectedPosition = position;
        showOptionsSheet(selectedPosition);
    }

    /**
     * The title is the file name up to its first dot: "clip.final.mp4" splits into three parts and
     * shows "clip"; ".mp4" shows an empty title.
     */
    private void showOptionsSheet(int position) {
        File file = new File(videos.get(position).getTitle());
        String[] temp = file.getName().split("\\.");

        String videoName = "";
        // Splitting a name made only of dots, such as "..", returns an empty array, so the guard
        // keeps the empty default.
        if (temp.length > 0) {
            videoName = temp[0];
        }

        @SuppressLint("InflateParams") View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_option_bottom, null);
        TextView btnTitle = view.findViewById(R.id.btn_title);
        btnTitle.setText(videoName);
        view.findViewById(R.id.btn_share).setOnClickListener(this::onShareClick);
        view.findViewById(R.id.btn_delete).setOnClickListener(this::onDeleteClick);
        view.findViewById(R.id.btn_detail).setOnClickListener(this::onDetailClick);
        // The lambda needs an effectively final copy of videoName.
        String finalVideoName = videoName;
        view.findViewById(R.id.btn_rename).setOnClickListener(v -> onRenameClick(finalVideoName, v));
        view.findViewById(R.id.btn_open_file).setOnClickListener(this::onOpenFileClick);
        // Kept in a field so each action can dismiss the sheet after running.
        bottomSheet = new BottomSheetDialog(requireContext());
        bottomSheet.setContentView(view);
        bottomSheet.show();
    }

    private void onShareClick(View view) {
        shareVideo();
    }

    private void onDeleteClick(View view) {
        showDeleteDialog();
    }

    private void onDetailClick(View view) {
        showDetailDialog();
    }

    private void onRenameClick(String videoName, View view) {
        showRenameDialog(videoName);
    }

    private void onOpenFileClick(View view) {
        openWithExternalApp();
    }

    /**
     * Passes the selected model under "video_model" to the play screen.
     */
    private void openPlayFragment() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("video_model", videos.get(selectedPosition));
        addFragmentAnimatedStacked(PlayVideoFragment.newInstance(bundle), stopped);
    }

    private void openWithExternalApp() {
        VideoModel video = videos.get(selectedPosition);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(getContext(), "belrinia.cutvideo.trimvideo.mixer.provider", new File(video.getTitle()));
        } else {
            uri = Uri.fromFile(new File(video.getTitle()));
        }
        intent.setDataAndType(uri, "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
        dismissOptionsSheet();
    }

    private void dismissOptionsSheet() {
        if (bottomSheet != null)
            bottomSheet.dismiss();
    }

    private void showRenameDialog(String videoName) {
        renameDialog = new RenameDialog(getContext(), this, videoName, getString(R.string.rename));
        renameDialog.show();
        dismissOptionsSheet();
    }

    /**
     * Fields are read as stored: getPath fills the title line, getDuration the size, getCodec the
     * duration and getNote the date. getCodec must hold a decimal number, or Long.parseLong throws
     * NumberFormatException.
     */
    private void showDetailDialog() {
        VideoModel video = videos.get(selectedPosition);
        DetailDialog detailDialog = new DetailDialog(getContext());
        detailDialog.setOnCloseClickListener(v -> detailDialog.dismiss());
        View view = detailDialog.getContentView();
        TextView tvSize = view.findViewById(R.id.tvSize);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvFilePath = view.findViewById(R.id.tvFilePath);
        TextView tvDuaration = view.findViewById(R.id.tvDuaration);
        TextView tvDateTime = view.findViewById(R.id.tvDateTime);
        tvTitle.setText(getResources().getString(R.string.title_audio) + ": " + video.getPath());
        tvSize.setText(getString(R.string.size) + ": " + MediaUtils.formatFileSize(video.getDuration()));
        tvFilePath.setText(getResources().getString(R.string.path) + ": " + video.getTitle());
        tvDuaration.setText(getResources().getString(R.string.duration) + ": " + UiUtils.formatDuration(Long.parseLong(video.getCodec()), false));
        tvDateTime.setText(getString(R.string.date_time) + ": " + MediaUtils.formatDate(String.valueOf(video.getNote()), "dd/MM/yyyy HH:mm:ss"));
        detailDialog.show();
        dismissOptionsSheet();
    }

    private void showDeleteDialog() {
        // Captured when the dialog opens, so a later change to selectedPosition cannot change
        // which file is deleted.
        final VideoModel video = videos.get(selectedPosition);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setTitle(getResources().getString(R.string.delete_this_record));
        alertDialog.setNegativeButton(android.R.string.no, (dialog, which) -> dialog.dismiss());
        alertDialog.setPositiveButton(getResources().getString(R.string.yes), (dialog, which) -> deleteVideo(video, dialog, which));
        alertDialog.create().show();
        dismissOptionsSheet();
    }

    /**
     * Deletes the file, tells FfmpegParser, reloads the list and resets the parent's search.
     */
    private void deleteVideo(VideoModel video, DialogInterface dialog, int which) {
        File file = new File(video.getTitle());
        file.delete();
        FfmpegParser.onFileDeleted(getContext(), video.getTitle());
        new LoadVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        updateEmptyView();
        refreshParentFragment(true);
    }

    /**
     * Uses the same FileProvider rule as openWithExternalApp and wraps the send intent in a
     * chooser.
     */
    private void shareVideo() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(getContext(), "belrinia.cutvideo.trimvideo.mixer.provider", new File(videos.get(selectedPosition).getTitle()));
        } else {
            uri = Uri.fromFile(new File(videos.get(selectedPosition).getTitle()));
        }
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        Intent chooseIntent = Intent.createChooser(shareIntent, getString(R.string.share_file));
        startActivity(chooseIntent);
        dismissOptionsSheet();
    }

    @Override
    public void onNameConfirmed(String name) {
        renameVideo(name);
    }

    private void renameVideo(String name) {
        VideoModel video = videos.get(selectedPosition);

        File renamedFile = new File(video.getTitle());
        // The destination folder is the external storage root plus studioPath, not the file's
        // current parent folder.
        String destinationPath = Environment.getExternalStorageDirectory().getAbsolutePath() + studioPath;
        // Keeps the old extension. Example: name "trip" on "/x/a.mp4" gives ".../trip.mp4",
        // as getExtension keeps the dot.
        String destinationFile = destinationPath + File.separator + name + ChooseMusicFragment.getExtension(video.getTitle());
        File file = new File(destinationFile);
        // An existing target shows a toast and keeps the dialog open for another name.
        if (file.exists()) {
            Toast.makeText(getContext(), getString(R.string.name_file_exist), Toast.LENGTH_SHORT).show();
        } else if (moveFile(renamedFile, new File(destinationFile))) {
            // Only a move that happened updates the library and the model; otherwise the dialog
            // stays open.
            FfmpegParser.onFileRenamed(video.getTitle(), destinationFile, name, requireContext());
            // The model keeps the file name in path and the full path in title, matching how other
            // methods read them.
            video.setPath(file.getName());
            video.setTitle(file.getPath());
            videos.set(selectedPosition, video);
            new LoadVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            refreshParentFragment(true);
            dismissRenameDialog();
        }
    }

    private void dismissRenameDialog() {
        if (renameDialog != null)
            renameDialog.dismiss();
    }

    /**
     * Returns false when the source or its folder is missing; otherwise returns renameTo's result,
     * which is false when the move fails, for example across file systems.
     */
    private boolean moveFile(File renamedFile, File destinationFile) {
        File dir = renamedFile.getParentFile();

        if (dir.exists() && renamedFile.exists()) {
            return renamedFile.renameTo(destinationFile);
        }

        return false;
    }

    @Override
    public void onCloseDialog() {
        dismissRenameDialog();
    }

    @Override
    public void onNameEmpty() {
        Toast.makeText(getContext(), getString(R.string.name_file_can_not_empty), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNameInvalid() {
        Toast.makeText(getContext(), getString(R.string.name_file_can_not_contain_character), Toast.LENGTH_SHORT).show();
    }
}
