/*
 * Robolectric tests of the studio screen. Each test boots the device, places result videos on
 * external storage with rising modification times, registers them with FfmpegParser.addVideo, and
 * opens one studio tab. It then acts on rows through their more dialogs, the toolbar menu and
 * touches. Checks cover the row text, the intents sent outside the app, the files on disk and what
 * MediaUtils.loadVideos still returns. The helpers find views through Screens.front() and let
 * pending work run with Device.idle or Device.waitFor before reading the list.
 */
package com.belrinia.mixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.belrinia.mixer.device.Device;
import com.belrinia.mixer.fragment.HomeFragment;
import com.belrinia.mixer.fragment.PlayVideoFragment;
import com.belrinia.mixer.fragment.StudioFragment;
import com.belrinia.mixer.util.FfmpegParser;
import com.belrinia.mixer.util.MediaUtils;
import com.google.android.material.tabs.TabLayout;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import belrinia.cutvideo.trimvideo.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class StudioTest {

    /**
     * Application context, used to read string resources and to query the video library.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Counts the results placed so far; JUnit 4 builds a new instance per test, so each test
     * starts again from zero.
     */
    private long age;

    /** A result as ConvertService leaves it, each newer than the last. */
    private File result(String folder, String name) throws Exception {
        // Results go under BVideoEditor/<folder> on external storage, so the folder decides which
        // studio tab lists the file.
        File file = new File(Environment.getExternalStorageDirectory(), "/BVideoEditor/" + folder + "/" + name);
        file.getParentFile().mkdirs();
        // The row checks later expect this clip to show as 00:01 and 160x120.
        Files.copy(Screens.clip(name, 1, false).toPath(), file.toPath());
        // Each call moves the time one minute later: the first result gets 1_700_000_060_000 and
        // the second 1_700_000_120_000. The newer file must therefore come first in the default
        // order, as in "video.mp4 alpha.mp4".
        file.setLastModified(1_700_000_000_000L + 60_000L * ++age);
        // Without this the file is on disk but is not in the library that the studio lists and
        // that loadVideos reads.
        FfmpegParser.addVideo(app, file.getPath(), name);
        return file;
    }

    /**
     * Opens the studio and selects a tab, waiting until the tab's adapter holds exactly rows
     * items. The tests use tab 0 for Cutter results, 1 for Speed, 2 for Merger and 3 for AddMusic.
     */
    private static RecyclerView studio(int tab, int rows) {
        Screens.tap(R.id.iv_studio);
        ((TabLayout) Screens.front().getView().findViewById(R.id.tabLayout)).getTabAt(tab).select();
        RecyclerView list = list(tab);
        Device.waitFor("the studio list", () -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    /**
     * Finds the page fragment by the tag form "android:switcher:<pager id>:<position>", the one a
     * FragmentPagerAdapter gives its pages.
     */
    private static RecyclerView list(int tab) {
        return Screens.front().getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab)
                .getView().findViewById(R.id.recycle_view);
    }

    /**
     * Idles first so pending adapter changes are bound before rows are read. The names are joined
     * with single spaces, and an empty list gives "".
     */
    private static String names(RecyclerView list) {
        Device.idle();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.append(text(Screens.row(list, i), R.id.tv_name)).append(' ');
        }
        return names.toString().trim();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Toolbar toolbar() {
        return Screens.front().getView().findViewById(R.id.toolbar);
    }

    private static String title() {
        return toolbar().getTitle().toString();
    }

    private static void menu(int id) {
        toolbar().getMenu().performIdentifierAction(id, 0);
        Device.idle();
    }

    /**
     * Opens the row's overflow dialog, then taps the given button inside that dialog.
     */
    private static void more(RecyclerView list, int row, int button) {
        Screens.tap(Screens.row(list, row).findViewById(R.id.iv_more));
        Screens.tap(Screens.dialog().findViewById(button));
    }

    private static void confirm() {
        Screens.tap(((AlertDialog) Screens.dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /**
     * Touches at (5,5) and advances the main looper one second, past the default long-press
     * timeout, before lifting, so the row sees a long press rather than a tap.
     */
    private static void longPress(RecyclerView list, int row) {
        View view = Screens.row(list, row);
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        Device.idle();
    }

    @Test
    public void studioListsPlaysSharesSortsAndSearches() throws Exception {
        Device.boot(true);
        result("Cutter", "alpha.mp4");
        File video = result("Cutter", "video.mp4");
        result("Speed", "gamma.mp4");
        Screens.home();
        RecyclerView cutter = studio(0, 2);

        // Only the two Cutter results are listed, newest first; gamma.mp4 appears only on the
        // Speed tab.
        assertEquals("video.mp4 alpha.mp4", names(cutter));
        View row = Screens.row(cutter, 0);
        // The time column shows the file's modification time, converted to seconds and formatted.
        assertEquals(MediaUtils.formatDate(String.valueOf(video.lastModified() / 1000), "dd/MM/yyyy HH:mm:ss"), text(row, R.id.tv_time));
        assertEquals("00:01  160x120  " + MediaUtils.formatFileSize(video.length()), text(row, R.id.tv_date_time));
        ImageView thumb = row.findViewById(R.id.iv_thumb);
        // The thumbnail is loaded asynchronously, so the test waits for a bitmap instead of
        // checking it at once.
        Device.waitFor("the thumbnail", () -> thumb.getDrawable() instanceof BitmapDrawable);
        assertEquals("gamma.mp4", names(list(1)));

        Screens.tapRow(cutter, 0);
        PlayVideoFragment play = Screens.front();
        Device.waitFor("the video playing", () -> ((BetterVideoPlayer) play.getView().findViewById(R.id.bvp)).isPlaying());
        Device.top().onBackPressed();
        Device.idle();
        // Back from the player must return to the studio, not to home.
        assertTrue(Screens.front() instanceof StudioFragment);

        more(cutter, 0, R.id.btn_share);
        // The first intent sent outside wraps the send intent in EXTRA_INTENT, as a chooser does.
        // The shared file goes out as a content Uri from the app's provider.
        Intent send = Device.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("belrinia.cutvideo.trimvideo.mixer.provider", shared.getAuthority());
        more(cutter, 0, R.id.btn_open_file);
        assertEquals(Intent.ACTION_VIEW, Device.outside.get(1).getAction());
        // Open file must hand the viewer the same Uri as share did.
        assertEquals(shared, Device.outside.get(1).getData());

        more(cutter, 0, R.id.btn_detail);
        assertTrue(Screens.dialog().isShowing());
        // The id is spelled tvDuaration in the layout and is used as it stands.
        assertEquals("Duration: 00:01", text(Screens.dialog().getWindow().getDecorView(), R.id.tvDuaration));

        menu(R.id.item_a_z);
        Device.waitFor("A-Z", () -> names(cutter).equals("alpha.mp4 video.mp4"));
        // Taps each ImageButton child of the toolbar in index order until home is in front; the
        // toolbar's navigation button is such a child.
        for (int i = 0; !(Screens.front() instanceof HomeFragment); i++) {
            if (toolbar().getChildAt(i) instanceof ImageButton) {
                Screens.tap(toolbar().getChildAt(i));
            }
        }
        RecyclerView again = studio(0, 2);
        // Reopening the studio must keep the A-Z order chosen before.
        Device.waitFor("the kept order", () -> names(again).equals("alpha.mp4 video.mp4"));

        SearchView search = (SearchView) toolbar().getMenu().findItem(R.id.item_search).getActionView();
        // Submitting "video" filters the rows by name; clearing the query without submitting
        // restores both rows.
        search.setQuery("video", true);
        Device.idle();
        assertEquals("video.mp4", names(again));
        search.setQuery("", false);
        assertEquals("alpha.mp4 video.mp4", names(again));
    }

    @Test
    public void renameRefusesAnExistingNameAndRenameAndDeleteKeepTheLibraryInStep() throws Exception {
        Device.boot(true);
        File alpha = result("Merger", "alpha.mp4");
        result("Merger", "video.mp4");
        Screens.home();
        RecyclerView merger = studio(2, 2);

        // Row 1 is alpha.mp4, the older file.
        more(merger, 1, R.id.btn_rename);
        Dialog rename = Screens.dialog();
        ((EditText) rename.findViewById(R.id.edt_name)).setText("video");
        Screens.tap(rename.findViewById(R.id.btn_ok_rename));
        // Renaming to "video" clashes with video.mp4. The app shows a toast, and both the dialog
        // and the file stay.
        assertEquals(app.getString(R.string.name_file_exist), Screens.toast());
        assertTrue(rename.isShowing() && alpha.exists());
        ((EditText) rename.findViewById(R.id.edt_name)).setText("omega");
        Screens.tap(rename.findViewById(R.id.btn_ok_rename));
        // omega.mp4 keeps alpha's modification time, so it stays below the newer video.mp4.
        Device.waitFor("the renamed row", () -> names(merger).equals("video.mp4 omega.mp4"));
        File omega = new File(alpha.getParent(), "omega.mp4");
        assertFalse(rename.isShowing() || alpha.exists());
        // The library entry at index 0 must now carry the new path as its title, so the library
        // follows the rename.
        assertEquals(omega.getPath(), MediaUtils.loadVideos(app, "/BVideoEditor/Merger", 0).get(0).getTitle());

        more(merger, 1, R.id.btn_delete);
        confirm();
        Device.waitFor("one row left", () -> names(merger).equals("video.mp4"));
        // After the confirm dialog, the file itself is gone, not only its row.
        assertFalse(omega.exists());
    }

    @Test
    public void longPressSelectsAndSelectAllAndDeleteAllActOnTheSelection() throws Exception {
        Device.boot(true);
        for (String name : new String[]{"a.mp4", "b.mp4", "c.mp4"}) {
            result("AddMusic", name);
        }
        Screens.home();
        RecyclerView tab = studio(3, 3);

        // The long press starts selection mode, and the toolbar title shows the number of selected
        // rows.
        longPress(tab, 0);
        assertEquals("1", title());
        // In selection mode a tap adds the row to the selection instead of playing it.
        Screens.tapRow(tab, 1);
        assertEquals("2", title());
        menu(R.id.action_select_all);
        assertEquals("3", title());
        menu(R.id.action_delete_all);
        confirm();
        Device.waitFor("no row left", () -> tab.getAdapter().getItemCount() == 0);
        // When the list is empty, the title goes back to the studio string, so the test expects
        // selection mode to have ended.
        assertEquals(app.getString(R.string.studio), title());
        // Delete all must empty the folder on disk, clear the library for that folder, and show
        // the empty-state view beside the list.
        assertEquals(0, new File(Environment.getExternalStorageDirectory(), "BVideoEditor/AddMusic").list().length);
        assertTrue(MediaUtils.loadVideos(app, "/BVideoEditor/AddMusic", 0).isEmpty());
        assertTrue(((View) tab.getParent()).findViewById(R.id.tv_no_video).isShown());
    }
}
