/*
 * Shows the videos to merge in a list that can be reordered by dragging and trimmed by swiping.
 * SortAdapter reports each change to onDataChanged, which keeps the list and its summed duration
 * current. Saving needs at least two videos and then asks for a name. Once a name is confirmed,
 * each file is probed in turn for an audio stream, and the ffmpeg command is built from the list
 * order and those answers.
 */
package com.belrinia.mixer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.belrinia.mixer.adapter.ItemTouchCallback;
import com.belrinia.mixer.adapter.SortAdapter;
import com.belrinia.mixer.listener.DataCallback;
import com.belrinia.mixer.model.VideoModel;
import com.belrinia.mixer.service.ConvertService;
import com.belrinia.mixer.util.MediaUtils;

import java.util.ArrayList;
import java.util.List;

import belrinia.cutvideo.trimvideo.mixer.R;

/**
 * Lists the videos chosen for merging ("list_video"); dragging a row by its handle reorders them
 * and a swipe removes one. Saving hands ConvertService an ffmpeg command that joins them in that
 * order.
 */
public class MergerFragment extends ConvertFragment implements SortAdapter.OnStartDragListener, DataCallback {

    /**
     * Every input is resampled to this rate by the fps filter, because concat needs matching frame
     * rates on its video inputs.
     */
    private static final int FRAME_RATE = 30;

    /**
     * The order of this list is the merge order, and readSound and merge index it directly.
     */
    private List<VideoModel> videos = new ArrayList<>();
    /**
     * This is passed to ConvertService as extra_video_duration. It is the sum of each video's
     * getCodec value, which merge treats as milliseconds.
     */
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
        // The same list object is handed to SortAdapter below, so it starts out shared with the
        // adapter.
        videos = getArguments().getParcelableArrayList("list_video");
        totalDuration = getArguments().getLong("duration_video_merger");
        getToolbar().setTitle(getString(R.string.merger));
        getToolbar().getMenu().findItem(R.id.item_save).setOnMenuItemClickListener(item -> onSaveClicked());

        // This fragment is passed twice, once as the drag listener and once as the DataCallback.
        SortAdapter adapter = new SortAdapter(videos, getContext(), this, this);
        RecyclerView recyclerView = findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // onStartDrag uses touchHelper, so it must be attached before any drag handle can fire.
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
        // The total is rebuilt from zero on every change. For example, codec values "12000" and
        // "8500" give 20500. A value that is not a whole number makes parseLong throw
        // NumberFormatException.
        totalDuration = 0;
        for (VideoModel video : videos) {
            totalDuration += Long.parseLong(video.getCodec());
        }
    }

    private boolean onSaveClicked() {
        // The concat filter joins two or more inputs. Returning true consumes the menu click
        // either way.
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
        // A null path stops the save without any message.
        if (outputPath == null) {
            return;
        }
        // Every entry starts as false, and index 0 starts the chain.
        readSound(0, new boolean[videos.size()], name, outputPath);
    }

    /**
     * Reads, one video after another, whether it has sound (from the log of "ffmpeg -i", as the
     * picker does), then merges them.
     */
    private void readSound(int index, boolean[] sound, String name, String outputPath) {
        // Base case: every file has been probed, so the command can be built.
        if (index == videos.size()) {
            merge(sound, name, outputPath);
            return;
        }
        try {
            // "ffmpeg -i" given no output file exits with an error, so the stream log arrives in
            // onFailure. Starting the next probe from inside that callback keeps to one ffmpeg run
            // at a time.
            FFmpeg.getInstance(getContext()).execute(new String[]{"-i", videos.get(index).getTitle()}, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String log) {
                    sound[index] = !MediaUtils.getAudioInfo(log).isEmpty();
                    readSound(index + 1, sound, name, outputPath);
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // If another command is running, the chain stops here and nothing is merged.
            e.printStackTrace();
        }
    }

    /**
     * Joins the videos in list order with the concat filter. Every picture is fitted (padded) to
     * the first video's resolution at one frame rate, and a video without sound gives silence of
     * its own length, so that inputs of any size, rate and sound join into one video and one
     * audio track.
     */
    private void merge(boolean[] sound, String name, String outputPath) {
        // A resolution such as "1280x720" becomes "1280:720", the width:height form that scale and
        // pad take.
        String size = videos.get(0).getResolution().replace('x', ':');
        List<String> cmd = new ArrayList<>();
        StringBuilder filter = new StringBuilder();
        StringBuilder inputs = new StringBuilder();
        for (int i = 0; i < videos.size(); i++) {
            cmd.add("-i");
            cmd.add(videos.get(i).getTitle());
            // For i = 0 this appends
            // "[0:v]scale=1280:720:force_original_aspect_ratio=decrease,pad=1280:720:(ow-iw)/2:(oh-ih)/2,setsar=1,fps=30[v0];".
            // The picture shrinks to fit, is centred on the padding, and gets a square sample
            // aspect so concat accepts it.
            filter.append("[").append(i).append(":v]scale=").append(size)
                    .append(":force_original_aspect_ratio=decrease,pad=").append(size)
                    .append(":(ow-iw)/2:(oh-ih)/2,setsar=1,fps=").append(FRAME_RATE)
                    .append("[v").append(i).append("];");
            // Each segment's video and audio labels are added side by side, in the order concat
            // expects them.
            inputs.append("[v").append(i).append("]");
            if (sound[i]) {
                inputs.append("[").append(i).append(":a]");
            } else {
                // anullsrc yields endless stereo silence at 44100 Hz. atrim cuts it to the clip's
                // length, so a codec value of "4500" gives duration=4.5.
                filter.append("anullsrc=r=44100:cl=stereo,atrim=duration=")
                        .append(Long.parseLong(videos.get(i).getCodec()) / 1000d)
                        .append("[a").append(i).append("];");
                inputs.append("[a").append(i).append("]");
            }
        }
        // For two videos where the second is silent, this ends with
        // "[v0][0:a][v1][a1]concat=n=2:v=1:a=1[v][a]".
        filter.append(inputs).append("concat=n=").append(videos.size()).append(":v=1:a=1[v][a]");
        cmd.add("-filter_complex");
        cmd.add(filter.toString());
        // Both joined streams are mapped, so the output holds exactly the concat result.
        cmd.add("-map");
        cmd.add("[v]");
        cmd.add("-map");
        cmd.add("[a]");
        cmd.add(outputPath);
        // The job is typed TYPE_OTHER, and it carries the summed duration and the first video's
        // path.
        convert(new Intent()
                .putExtra("extra_type_convert", ConvertService.TYPE_OTHER)
                .putExtra("extra_video_duration", totalDuration), cmd.toArray(new String[0]), videos.get(0).getTitle(), name, outputPath);
    }
}
