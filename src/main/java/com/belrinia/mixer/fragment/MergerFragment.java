package com.belrinia.mixer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrinia.mixer.adapter.ItemTouchCallback;
import com.belrinia.mixer.adapter.SortAdapter;
import com.belrinia.mixer.listener.DataCallback;
import com.belrinia.mixer.model.VideoModel;
import com.belrinia.mixer.service.ConvertService;

import java.util.ArrayList;
import java.util.List;

import belrinia.cutvideo.trimvideo.mixer.R;

/**
 * Lists the videos chosen for merging ("list_video"); dragging a row by its handle reorders them
 * and a swipe removes one. Saving hands ConvertService an ffmpeg command that joins them in that
 * order.
 */
public class MergerFragment extends ConvertFragment implements SortAdapter.OnStartDragListener, DataCallback {

    private List<VideoModel> videos = new ArrayList<>();
    private long totalDuration;
    private ItemTouchHelper touchHelper;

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
        askName("VM_");
        return true;
    }

    @Override
    public void onNameConfirmed(String name) {
        String outputPath = outputPath("Merger", name);
        if (outputPath == null) {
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
        convert(new Intent()
                .putExtra("extra_type_convert", ConvertService.TYPE_OTHER)
                .putExtra("extra_video_duration", totalDuration), cmd.toArray(new String[0]), videos.get(0).getTitle(), name, outputPath);
    }
}
