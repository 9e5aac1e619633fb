package com.belrinia.mixer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrinia.mixer.adapter.ItemTouchCallback;
import com.belrinia.mixer.adapter.SortAdapter;
import com.belrinia.mixer.fragment.dialog.RenameDialog;
import com.belrinia.mixer.listener.CutDialogListener;
import com.belrinia.mixer.listener.DataCallback;
import com.belrinia.mixer.model.VideoModel;
import com.belrinia.mixer.service.ConvertService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import belrinia.cutvideo.trimvideo.mixer.R;

/**
 * Lists the videos chosen for merging ("list_video"); dragging a row by its handle reorders them
 * and a swipe removes one. Saving hands ConvertService an ffmpeg command that joins them in that
 * order.
 */
public class MergerFragment extends BaseFragment implements SortAdapter.OnStartDragListener, DataCallback, CutDialogListener {

    private List<VideoModel> videos = new ArrayList<>();
    private long totalDuration;
    private ItemTouchHelper touchHelper;
    private RenameDialog renameDialog;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

    public MergerFragment() {
    }

    public static MergerFragment newInstance(Bundle bundle) {
        MergerFragment fragment = new MergerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_merger;
    }

    @Override
    public void setupViews() {
        videos = getArguments().getParcelableArrayList("list_video");
        totalDuration = getArguments().getLong("duration_video_merger");
        getToolbar().setTitle(getString(R.string.merger));
        getToolbar().getMenu().findItem(R.id.item_save).setOnMenuItemClickListener(item -> onSaveClicked());

        SortAdapter adapter = new SortAdapter(videos, getContext(), this, this);
        RecyclerView recyclerView = findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        touchHelper = new ItemTouchHelper(new ItemTouchCallback(adapter));
        touchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        touchHelper.startDrag(viewHolder);
    }

    @Override
    public void onDataChanged(List<VideoModel> videos) {
        this.videos = videos;
        totalDuration = 0;
        for (VideoModel video : videos) {
            totalDuration += Long.parseLong(video.getCodec());
        }
    }

    private boolean onSaveClicked() {
        if (videos.size() < 2) {
            Toast.makeText(getContext(), getString(R.string.you_need_to_have), Toast.LENGTH_SHORT).show();
            return true;
        }
        renameDialog = new RenameDialog(getContext(), this, "VM_" + dateFormat.format(System.currentTimeMillis()), getString(R.string.save));
        renameDialog.show();
        return true;
    }

    @Override
    public void onNameConfirmed(String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), "BVideoEditor/Merger");
        folder.mkdirs();
        String outputPath = new File(folder, name + ".mp4").getAbsolutePath();
        if (new File(outputPath).exists()) {
            Toast.makeText(getContext(), getString(R.string.name_file_exist), Toast.LENGTH_SHORT).show();
            return;
        }
        // Every input's picture and sound go, in list order, into the concat filter.
        List<String> cmd = new ArrayList<>();
        StringBuilder filter = new StringBuilder();
        for (int i = 0; i < videos.size(); i++) {
            cmd.add("-i");
            cmd.add(videos.get(i).getTitle());
            filter.append("[").append(i).append(":v][").append(i).append(":a]");
        }
        filter.append("concat=n=").append(videos.size()).append(":v=1:a=1[v][a]");
        cmd.add("-filter_complex");
        cmd.add(filter.toString());
        cmd.add("-map");
        cmd.add("[v]");
        cmd.add("-map");
        cmd.add("[a]");
        cmd.add(outputPath);
        requireContext().startService(new Intent(getContext(), ConvertService.class)
                .setAction("action_start_convert")
                .putExtra("extra_command_execute", cmd.toArray(new String[0]))
                .putExtra("extra_type_convert", ConvertService.TYPE_OTHER)
                .putExtra("extra_video_duration", totalDuration)
                .putExtra("extra_video_path", videos.get(0).getTitle())
                .putExtra("extra_video_title", name)
                .putExtra("extra_new_video_path", outputPath));
        onCloseDialog();
    }

    @Override
    public void onCloseDialog() {
        if (renameDialog != null) {
            renameDialog.dismiss();
        }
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
