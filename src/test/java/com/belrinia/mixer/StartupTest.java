/*
 * Robolectric tests of startup and leaving. They cover the splash opening main, the rationale
 * dialog shown when access is denied, which loops through system settings until cancel, the exit
 * dialog on back, and the more-apps dialog. Unit checks of library classes follow: Firebase status
 * mapping, UiUtils formatting and colour math, and parcel round trips of the two models. The
 * shared helpers tap the rationale's settings button, check the settings intent the app sent out,
 * return to the app, and expect a fresh rationale whose cancel closes the activity.
 */
package com.belrinia.mixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcel;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.belrinia.mixer.activity.MainActivity;
import com.belrinia.mixer.activity.SplashActivity;
import com.belrinia.mixer.device.Device;
import com.belrinia.mixer.fragment.HomeFragment;
import com.belrinia.mixer.model.MusicModel;
import com.belrinia.mixer.model.VideoModel;
import com.bsoft.core.MoreAppsTracker;
import com.google.android.gms.common.api.Status;
import com.google.firebase.FirebaseApiNotAvailableException;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseExceptionMapper;
import com.halilibo.bettervideoplayer.util.UiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import belrinia.cutvideo.trimvideo.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /** With access, the splash opens main once, telling it the splash stayed in front. */
    @Test
    public void grantedStartOpensMainOnceTellingSplashWasNotPaused() {
        Device.boot(true);
        MainActivity main = Screens.home();
        // The default of true means the assert fails if the extra is missing as well as if it is
        // true.
        assertFalse(main.getIntent().getBooleanExtra("extra_is_stop_activity", true));
        // One main only: closing it closes the app.
        main.finish();
        Device.idle();
        // A null top means no activity is left running.
        assertNull(Device.top());

        // The user leaves the splash before the ad answers: main hears the splash was paused.
        Device.boot(true);
        Robolectric.buildActivity(SplashActivity.class).create().start().resume().pause();
        Device.idle();
        // The default of false makes a missing extra fail here.
        assertTrue(Device.top().getIntent().getBooleanExtra("extra_is_stop_activity", false));
    }

    /** Denied access: the rationale, settings, asking again on return, cancel closing the app. */
    @Test
    public void deniedAccessShowsRationaleUntilCancelClosesTheApp() {
        Device.boot(false);
        settingsAskAgainThenCancelCloses(Device.launch(SplashActivity.class));
    }

    /** Main asks for access again on create; its dialog loops the same way or closes main. */
    @Test
    public void mainWithoutAccessAsksAgainThenCancelCloses() {
        Device.boot(false);
        settingsAskAgainThenCancelCloses(Device.launch(MainActivity.class));
    }

    /** Back on home asks before leaving: cancel stays home, exit closes the app. */
    @Test
    public void backOnHomeExitDialogCancelKeepsExitCloses() {
        Device.boot(true);
        MainActivity main = Screens.home();
        main.onBackPressed();
        Device.idle();
        Dialog exit = Screens.dialog();
        assertTrue(exit.isShowing() && exit.findViewById(R.id.btn_exit) != null);
        Screens.tap(exit.findViewById(R.id.btn_cancel));
        // Cancel must both hide the dialog and leave main running.
        assertFalse(exit.isShowing() || main.isFinishing());
        assertTrue(Screens.front() instanceof HomeFragment);

        main.onBackPressed();
        Device.idle();
        Dialog second = Screens.dialog();
        // Each back press shows a new dialog instead of reusing the first.
        assertNotSame(exit, second);
        Screens.tap(second.findViewById(R.id.btn_exit));
        assertTrue(main.isFinishing());
        assertNull(Device.top());
    }

    /** More apps opens the cross-promotion dialog and counts the opening. */
    @Test
    public void moreAppsShowsCrossPromotion() {
        Device.boot(true);
        MainActivity main = Screens.home();
        // The count is read before the tap, so the opening must raise it by exactly one.
        int opened = MoreAppsTracker.getOpenCount();
        Screens.tap(R.id.iv_more_app);
        DialogFragment more = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("more_apps");
        assertTrue(more.getDialog().isShowing());
        assertEquals(opened + 1, MoreAppsTracker.getOpenCount());
    }

    /** Code 8 maps to FirebaseException, any other code to its subclass, both with the status message. */
    @Test
    public void statusCode8MapsToFirebaseExceptionOthersToApiNotAvailable() {
        Exception internal = new FirebaseExceptionMapper().getException(new Status(8, "internal"));
        // assertSame on the class requires FirebaseException itself, not a subclass.
        assertSame(FirebaseException.class, internal.getClass());
        assertEquals("internal", internal.getMessage());
        Exception other = new FirebaseExceptionMapper().getException(new Status(17, "api not available"));
        assertTrue(other instanceof FirebaseApiNotAvailableException);
        assertEquals("api not available", other.getMessage());
    }

    @Test
    public void uiUtilsDurationAlphaAndLightness() {
        // 125000 ms is 2 min 5 s, giving "02:05"; 3599999 ms with true gives "-59:59", the 999 ms
        // dropped; 3725000 ms is 1 h 2 min 5 s, shown with hours.
        assertEquals("02:05", UiUtils.formatDuration(125_000, false));
        assertEquals("-59:59", UiUtils.formatDuration(3_599_999, true));
        assertEquals("01:02:05", UiUtils.formatDuration(3_725_000, false));
        // Scaling by 0.5 halves alpha 128 to 64 and keeps the colour channels.
        assertEquals(Color.argb(64, 10, 20, 30), UiUtils.withAlpha(Color.argb(128, 10, 20, 30), 0.5f));
        assertTrue(UiUtils.isLightColor(Color.WHITE) && !UiUtils.isLightColor(Color.BLACK));
    }

    @Test
    public void modelsSurviveParcelRoundTrip() {
        VideoModel video = new VideoModel("7", "a.mp4", "Movies", "160x120", "3000", "/sd/Movies/a.mp4", null, 1234L, "1700000000");
        video.setSelected(true);
        Parcel parcel = Parcel.obtain();
        video.writeToParcel(parcel, 0);
        // Both models are written one after the other into the same parcel.
        new MusicModel("Tone", "me", "/sd/Music/t.mp3", 5000L).writeToParcel(parcel, 0);
        // Rewinds to the start so reading follows the writing order, video first, then music.
        parcel.setDataPosition(0);
        VideoModel v = VideoModel.CREATOR.createFromParcel(parcel);
        MusicModel m = MusicModel.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The expected string holds the constructor's arguments in their order, with the selected
        // flag before the last one, so each getter here returns the argument at its position.
        assertEquals("7 a.mp4 Movies 160x120 3000 /sd/Movies/a.mp4 null 1234 true 1700000000",
                String.join(" ", v.getId(), v.getPath(), v.getThumbnailPath(), v.getResolution(), v.getCodec(),
                        v.getTitle(), String.valueOf(v.getCoverPath()), String.valueOf(v.getDuration()),
                        String.valueOf(v.isSelected()), v.getNote()));
        assertEquals("Tone me /sd/Music/t.mp3 5000",
                String.join(" ", m.getTitle(), m.getArtist(), m.getPath(), String.valueOf(m.getDuration())));
    }

    private static void settingsAskAgainThenCancelCloses(Activity activity) {
        AlertDialog rationale = rationale(activity);
        Screens.tap(rationale.getButton(DialogInterface.BUTTON_POSITIVE));
        // The last intent in Device.outside is the one the settings button sent.
        Intent settings = Device.outside.get(Device.outside.size() - 1);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is opened for this app's own package URI.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        // Coming back from settings shows the rationale again as a new dialog.
        Device.returnFromOutside();
        AlertDialog again = rationale(activity);
        assertNotSame(rationale, again);
        Screens.tap(again.getButton(DialogInterface.BUTTON_NEGATIVE));
        // Cancelling the second rationale finishes the activity and leaves no activity running.
        assertTrue(activity.isFinishing());
        assertNull(Device.top());
    }

    /**
     * Checks the rationale's title, message and settings button against the app's strings, then
     * returns it for tapping.
     */
    private static AlertDialog rationale(Activity activity) {
        AlertDialog dialog = (AlertDialog) Screens.dialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.msg_need_permission),
                ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(activity.getString(R.string.msg_need_write_setting_permission),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(activity.getString(R.string.goto_settings),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        return dialog;
    }
}
