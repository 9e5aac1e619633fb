/*
 * Lets the user pick a song from the device's audio, preview it, and mark a start and end on a
 * range bar before handing the clip back. A background task loads every track into allMusic and
 * copies it into musicList, which the search box narrows and the adapter shows. List taps, the
 * next, previous and play buttons, and the range bar all drive one MediaPlayer through the
 * playState field. A repeating handler task pauses preview once playback passes the range end.
 * Pressing done turns the range into a cut command, broadcasts it with the action choose_music,
 * and pops this fragment off the back stack.
 */
package com.belrinia.mixer.fragment;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrinia.mixer.adapter.MusicAdapter;
import com.belrinia.mixer.files.FileUtils;
import com.belrinia.mixer.util.Logger;
import com.belrinia.mixer.util.MediaUtils;
import com.belrinia.mixer.model.MusicModel;
import com.belrinia.mixer.view.RangeSeekBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import belrinia.cutvideo.trimvideo.mixer.R;

public class ChooseMusicFragment extends BaseFragment implements View.OnClickListener, MusicAdapter.OnMusicSelectListener {


    private View contentView;
    private SearchView searchView;
    private RecyclerView recyclerView;
    private MusicAdapter musicAdapter;
    /**
     * The list the adapter and the play controls index into; it holds all of allMusic after
     * loading and is replaced by a filtered list on each search change.
     */
    private List<MusicModel> musicList = new ArrayList<>();
    private MediaPlayer mediaPlayer = null;
    /**
     * Index into musicList of the song being previewed; next and previous re-derive it from
     * musicPath before moving.
     */
    private int position = 0;
    private String outputPath = null;
    private ImageView nextButton;
    private ImageView previousButton;
    private ImageView playButton;
    private TextView songNameText;
    private TextView noAudioText;
    private RangeSeekBar rangeSeekBar;
    /**
     * Path of the chosen song; null until a song is tapped, and onDone won't finish while it stays
     * null.
     */
    private String musicPath;
    private MusicModel currentSong;
    private Handler handler;
    /**
     * Every track found on the device, kept unfiltered so each search filters the full set rather
     * than the previous result.
     */
    private List<MusicModel> allMusic = new ArrayList<>();
    /**
     * Set when the range-end check pauses playback, so the next resume jumps back to the range
     * start instead of continuing past the end.
     */
    private boolean seekToStart = false;
    private boolean playError = false;
    boolean showAddHint = false;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED = 2;
    /**
     * Makes playSong a toggle: PLAYING pauses, PAUSED resumes, and IDLE loads the song at the
     * given index into a new player.
     */
    private int playState = STATE_IDLE;
    /**
     * Set when the range bar moves, so the next resume re-checks the new range length and seeks to
     * its new start.
     */
    private boolean seekPending = false;
    private ProgressBar progressBar;
    /**
     * Length in whole seconds of the last clip built by cutAndSend.
     */
    int clipDuration;

    public static ChooseMusicFragment newInstance() {
        Bundle args = new Bundle();
        ChooseMusicFragment fragment = new ChooseMusicFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Sets the visibility of every menu item except menuItem, which keeps its current state.
     */
    private void setMenuItemsVisible(Menu menu, MenuItem menuItem, boolean visible) {
        for (int i = 0; i < menu.size(); i++) {

            MenuItem item = menu.getItem(i);
            if (item != menuItem) {
                item.setVisible(visible);
            }
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_choose_music;
    }


    @Override
    public void setupViews() {

        progressBar = findViewById(R.id.progressbar);
        // The adapter gets this fragment as its selection listener, so taps on a row arrive in
        // onMusicSelected.
        musicAdapter = new MusicAdapter(getContext(), musicList, this);
        recyclerView = findViewById(R.id.rvMusicList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(musicAdapter);
        noAudioText = findViewById(R.id.tv_no_audio);
        nextButton = findViewById(R.id.iv_next);
        previousButton = findViewById(R.id.iv_previous);
        playButton = findViewById(R.id.iv_play);
        songNameText = findViewById(R.id.tv_name_song);
        rangeSeekBar = findViewById(R.id.rangeSeekbar);
        contentView = findViewById(R.id.lnView);
        nextButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);


        // Loading starts only after the views exist, because the task's callbacks touch the
        // progress bar, adapter and empty-state text.
        loadMusic();
    }


    private void loadMusic() {
        new LoadMusicTask().execute();
    }

    private void updateEmptyView() {
        if (musicList == null) return;
        if (musicList.size() > 0) {
            noAudioText.setVisibility(View.GONE);
        } else {
            noAudioText.setVisibility(View.VISIBLE);
        }
    }



    @Override
    public void initToolbar() {
        super.initToolbar();
        // Clears existing items before inflating, so repeated calls don't stack a second copy of
        // the search menu.
        getToolbar().getMenu().clear();
        getToolbar().inflateMenu(R.menu.menu_search_song);
        getToolbar().getMenu().findItem(R.id.item_done)
                .setOnMenuItemClickListener(item -> onDoneClicked(item));
        setupSearch(getToolbar());
    }

    private boolean onDoneClicked(MenuItem item) {
        return onDone();
    }

    private void setupSearch(Toolbar toolbar) {
        searchView = (SearchView) toolbar.getMenu().findItem(R.id.item_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering runs on every keystroke; submitting the query does nothing more.
                filterMusic(newText);
                return true;
            }
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }
        });
        searchView.setOnQueryTextFocusChangeListener(
                (view, hasFocus) -> onSearchFocusChanged(view, hasFocus));
    }

    /**
     * Hides the player panel while the search box has focus; on losing focus the panel returns
     * only if a player currently exists.
     */
    private void onSearchFocusChanged(View view, boolean hasFocus) {
        Logger.log("xxx hasFocus: " + hasFocus);
        if (hasFocus) {
            if (contentView.getVisibility() == View.VISIBLE) {
                contentView.setVisibility(View.GONE);
            }
        } else {
            contentView.setVisibility(mediaPlayer != null ? View.VISIBLE : View.GONE);
        }
    }

    private void filterMusic(String txt) {
        // Always filters from allMusic, so deleting characters widens the result again; positions
        // from here on index this filtered list.
        musicList = MediaUtils.filterByName(allMusic, txt);
        musicAdapter.setMusicList(musicList);
    }


    /**
     * With no music on the device there is nothing to pick, so done just returns to the previous
     * screen; otherwise a song must have been tapped first.
     */
    private boolean onDone() {
        MediaUtils.hideKeyboard(getActivity());
        if (allMusic == null || allMusic.size() == 0) {
            getFragmentManager().popBackStack();
            return true;
        }
        if (musicPath == null) {
            Toast.makeText(getContext(), getString(R.string.you_not_add_music), Toast.LENGTH_SHORT)
                    .show();
        } else {
            finishWithTemp();
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The player is paused, not released, so the play button later resumes it from the PAUSED
        // state.
        pausePlayback();
    }


    /**
     * Callers wanting a new song set playState to IDLE first, so the toggle branches are skipped
     * and the song is loaded; the play button passes the current position and only toggles.
     */
    public void playSong(int i) {
        if (playState == STATE_PLAYING) {
            pausePlayback();
        } else if (playState == STATE_PAUSED) {
            startPlayback();
        } else {
            this.position = i;
            // Caps the index at the last item, e.g. with five songs an index of 7 becomes 4.
            if (this.position >= musicList.size() - 1) {
                this.position = musicList.size() - 1;
            }
            currentSong = musicList.get(position);
            songNameText.setText(currentSong.getArtist());
            // The range bar spans the whole song in milliseconds, the unit seekTo and
            // getCurrentPosition use, and starts with the full song selected.
            rangeSeekBar.setRangeValues(0, Integer.parseInt(String.valueOf(currentSong.getDuration())));
            rangeSeekBar.setSelectedMinValue(0);
            rangeSeekBar.setSelectedMaxValue(Integer.parseInt(String.valueOf(currentSong.getDuration())));
            rangeSeekBar.setOnRangeSeekBarChangeListener((bar, minValue, maxValue) ->
                    onRangeChanged(bar, minValue, maxValue));
            // Any previous player is released before preparePlayer builds a new one for
            // currentSong.
            stopPlayback();
            preparePlayer();
        }
    }

    private void onRangeChanged(RangeSeekBar bar,
            Number minValue, Number maxValue) {
        // Moving either thumb pauses preview and marks the seek as pending, so playback resumes
        // from the new start; an empty selection is reported at once.
        seekPending = true;
        pausePlayback();
        if (maxValue.longValue() - minValue.longValue() == 0) {
            Toast.makeText(requireContext(), R.string.time_fail, Toast.LENGTH_SHORT).show();
        }
    }

    private void pausePlayback() {
        if (mediaPlayer == null) return;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        playState = STATE_PAUSED;
    }

    private void startPlayback() {
        if (mediaPlayer == null) return;
        if (seekPending) {
            // Both ends are truncated to whole seconds, the unit of the cut command: 12100 to
            // 12900 ms gives 12 − 12 = 0 and refuses to play, while 12500 to 13400 ms gives 1 and
            // plays.
            int startM = Integer.parseInt("" + rangeSeekBar.getSelectedMinValue()) / 1000;
            int end = Integer.parseInt("" + rangeSeekBar.getSelectedMaxValue()) / 1000;
            int duration = end - startM;
            if (duration < 1) {
                Toast.makeText(getContext(), getString(R.string.time_fail),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            mediaPlayer.start();
            mediaPlayer.seekTo(((Integer) rangeSeekBar.getSelectedMinValue()).intValue());
            seekPending = false;
        } else {
            mediaPlayer.start();
        }
        if (seekToStart) {
            seekToStart = false;
            // Playback had stopped at the range end, so it restarts from the range start.
            mediaPlayer.seekTo(((Integer) rangeSeekBar.getSelectedMinValue()).intValue());
        }
        playButton.setImageResource(R.drawable.ic_pause_black_24dp);
        playState = STATE_PLAYING;
    }

    private void preparePlayer() {
        // Set before preparing so the next play press pauses the new preview.
        playState = STATE_PLAYING;
        int startM = Integer.parseInt("" + rangeSeekBar.getSelectedMinValue()) / 1000;
        int end = Integer.parseInt("" + rangeSeekBar.getSelectedMaxValue()) / 1000;
        int duration = end - startM;
        // Only a range of at least one whole second is loaded, using the same truncation as
        // startPlayback and cutAndSend.
        if (duration > 0) {
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(currentSong.getPath());
                // prepare() is synchronous: it returns once the file is ready or throws
                // IOException for a source that can't be read.
                mediaPlayer.prepare();


                mediaPlayer.setOnPreparedListener(mediaPlayer1 -> onPrepared(mediaPlayer1));

                mediaPlayer.setOnCompletionListener(mediaPlayer1 -> onCompletion(mediaPlayer1));

                mediaPlayer.setOnErrorListener((mediaPlayer1, what, extra) -> onPlayError(
                        mediaPlayer1, what, extra));
                playButton.setImageResource(R.drawable.ic_pause_black_24dp);
            } catch (IOException e) {
                Logger.log(" onIOExeption");
                playError = true;
                // An unprepared player can't start or stop, so it is not kept.
                mediaPlayer.release();
                mediaPlayer = null;
                Toast.makeText(getContext(), getString(R.string.can_not_play_this_file),
                        Toast.LENGTH_SHORT).show();

            }
        } else {
            Toast.makeText(getContext(), getString(R.string.time_fail),
                    Toast.LENGTH_SHORT).show();
        }
        // One Handler is created lazily and reused; onDestroy clears all of its pending tasks.
        if (handler == null) {
            handler = new Handler();
        }
        // Checks every second whether playback reached the end of the selected range
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    // getCurrentPosition throws IllegalStateException when the player's state
                    // doesn't allow the query; that tick's check is then skipped.
                    try {
                        // Once the position reaches the selected end, preview pauses and
                        // seekToStart makes the next resume start over from the range start.
                        if (mediaPlayer.getCurrentPosition()
                                >= ((Integer) rangeSeekBar.getSelectedMaxValue()).intValue()) {
                            playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                            seekToStart = true;
                            mediaPlayer.pause();
                            playState = STATE_PAUSED;
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
                // Re-posts itself each second whether or not a player exists, until onDestroy
                // removes the handler's callbacks.
                handler.postDelayed(this, 1000);
            }
        }, 1000);
    }

    private void onPrepared(MediaPlayer mp) {
        playError = false;
        Logger.log("xxx onPrepare: 111");
        // Starts, then seeks to the range start in milliseconds, so preview begins at the
        // selection rather than the song's beginning.
        mp.start();
        mp.seekTo(((Integer) rangeSeekBar.getSelectedMinValue()).intValue());
    }

    private void onCompletion(MediaPlayer mp) {
        Logger.log(" onComplelteeeeeeeeee");
        playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        // IDLE makes the next play press load the song again through preparePlayer instead of
        // resuming a finished player.
        playState = STATE_IDLE;
    }

    private boolean onPlayError(MediaPlayer mediaPlayer1, int what, int extra) {
        Logger.log("xxx onError: 111");
        playError = true;
        Toast.makeText(getContext(), getString(R.string.can_not_play_this_file),
                Toast.LENGTH_SHORT).show();
        // Returning false lets MediaPlayer go on to call the completion listener, which resets the
        // play state to IDLE.
        return false;
    }


    private void stopPlayback() {
        // State and icon are reset even when no player exists, so callers always end with an idle
        // control.
        playState = STATE_IDLE;
        playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        if (mediaPlayer == null) return;
        // Stop, reset and release run in that order, and the field is cleared so null checks
        // elsewhere treat the player as gone.
        mediaPlayer.stop();
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;
    }

    @Override
    public void onMusicSelected(int i) {
        this.position = i;
        // The path, not the index, identifies the chosen song, because positions shift when the
        // search filter replaces musicList.
        musicPath = musicList.get(i).getPath();
        // Forces playSong to load the tapped song even when another one is playing or paused.
        playState = STATE_IDLE;

        playSong(i);
        if (contentView.getVisibility() == View.GONE) {
            contentView.setVisibility(View.VISIBLE);
        }

    }


    private boolean hasMusic() {
        return musicList != null && musicList.size() > 0;
    }


    private void finishWithTemp() {
        // Stops preview before the clip is sent; the player itself stays alive until onDestroy.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        }
        cutAndSend("temp");
    }

    private String buildOutputPath(CharSequence prefix, String postfix) {
        // Creates the output folder if needed and deletes any earlier file of the same name, so
        // each cut writes a fresh file such as temp1.mp3.
        FileUtils.outputDir.mkdirs();
        File out = new File(FileUtils.outputDir, prefix + postfix);
        if (out.exists()) {
            FileUtils.deleteFile(out);
        }
        return out.getAbsolutePath();
    }


    /**
     * Takes everything after the last dot in the whole path, e.g. /music/a.flac gives .flac, and
     * falls back to .mp3 when there is no dot; a null path throws inside the try and also yields
     * .mp3.
     */
    public static String getExtension(String filePath) {
        String ext = ".mp3";
        try {
            int dotposition = filePath.lastIndexOf(".");
            if (dotposition == -1) {
                ext = ".mp3";
            } else {
                ext = "." + filePath.substring(dotposition + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ext;
    }

    private void cutAndSend(String prefix) {

        // Lower-cased so a file ending in .MP3 writes to temp1.mp3.
        String ext = getExtension(musicPath).toLowerCase();

        outputPath = buildOutputPath(prefix + "1", ext);

        String[] cmd;

        int start = Integer.parseInt("" + rangeSeekBar.getSelectedMinValue());
        int end = Integer.parseInt("" + rangeSeekBar.getSelectedMaxValue());

        // The cut works in whole seconds: a range of 12500 to 45300 ms gives start 12 and length
        // 45 − 12 = 33, passed as -ss 12 and -t 33.
        int startM = start / 1000;
        int endM = end / 1000;
        clipDuration = endM - startM;
        if (clipDuration > 0) {

            // These formats are re-encoded; everything else copies the audio stream
            if (musicPath.contains(".aac") || musicPath.contains(".wav")
                    || musicPath.contains(".m4a") || musicPath.contains(".flac")) {
                cmd = new String[]{
                        "-i", musicPath, "-ss", "" + startM, "-t", String.valueOf(clipDuration),
                        outputPath
                };
            } else {
                cmd = new String[]{
                        "-i", musicPath, "-ss", "" + startM, "-t", String.valueOf(clipDuration),
                        "-map", "0:a", "-c", "copy", outputPath
                };
            }

            Logger.log("xxx out path: " + outputPath);
            // The receiver gets the argument array under command and the output path under
            // path_music; the fragment leaves right away without waiting for the cut.
            getContext().sendBroadcast(new Intent("choose_music").putExtra("command", cmd)
                    .putExtra("path_music", outputPath));
            getFragmentManager().popBackStack();
        } else {
            Toast.makeText(getContext(), getString(R.string.time_fail), Toast.LENGTH_SHORT)
                    .show();
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        Logger.log("xxx", " onResume  ");
        // Shows the add-music hint on each resume while showAddHint is set.
        if (showAddHint) {
            Toast.makeText(getContext(), getString(R.string.add_music), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onDestroy() {
        Logger.log("dessssssssssssssss troy");
        // Removing all handler callbacks also ends the repeating range-end check, which would
        // otherwise keep posting itself.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Next first finds the current song by its path, since the stored position may be
            // stale after filtering, then moves one step and wraps: with three songs, position 2
            // goes to 0.
            case R.id.iv_next:
                if (musicList.size() > 0) {
                    for (int i = 0; i < musicList.size(); i++) {
                        if (musicPath.equals(musicList.get(i).getPath())) {
                            position = i;
                        }
                    }
                    // IDLE makes playSong load the new song instead of toggling the current one.
                    playState = STATE_IDLE;
                    if (position < musicList.size() - 1) {
                        position++;
                    } else {
                        position = 0;
                    }
                    musicPath = musicList.get(position).getPath();
                    playSong(position);
                }
                break;

            case R.id.iv_play:
                playSong(position);
                break;
            case R.id.iv_previous:
                if (musicList.size() > 0) {
                    for (int i = 0; i < musicList.size(); i++) {
                        if (musicPath.equals(musicList.get(i).getPath())) {
                            position = i;
                        }
                    }
                    playState = STATE_IDLE;
                    // Previous doesn't wrap: the first song stays selected, and a position beyond
                    // the end of a shrunken list falls back to 0.
                    if (position > musicList.size() - 1) {
                        position = 0;
                    } else if (position > 0) {
                        position--;
                    }
                    musicPath = musicList.get(position).getPath();
                    playSong(position);
                }
                break;

            default:

                break;
        }
    }

    /**
     * Loads the device's music off the main thread and shows a progress bar while it runs.
     */
    private class LoadMusicTask extends AsyncTask<Void, Void, List<MusicModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Reads the music off the main thread; both lists, one of them the adapter's, are refilled
         * in onPostExecute.
         */
        @Override
        protected List<MusicModel> doInBackground(Void... voids) {
            return MediaUtils.getAllMusic(requireContext());
        }

        @Override
        protected void onPostExecute(List<MusicModel> list) {
            super.onPostExecute(list);
            // Lists are cleared and refilled rather than reassigned, so the musicList object
            // handed to the adapter is the one updated before notifyDataSetChanged; the
            // empty-state text then follows the new size.
            allMusic.clear();
            allMusic.addAll(list);
            musicList.clear();
            musicList.addAll(allMusic);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            musicAdapter.notifyDataSetChanged();
            updateEmptyView();
        }
    }
}
