/*
 * The start: boots the app on the device stand-in, as its launcher would, with the video and
 * audio files of the folder given as -Dmedia=DIR in the device's storage and media library (none
 * by default), prints the texts on the screen and writes a screenshot (-Dscreenshot=FILE, default
 * target/start/screen.png). -Dsteps="STEP;STEP..." are a user's steps on the screens, each printed
 * with the texts and toasts that follow it (see README). Run through Maven; not part of the tests.
 */
package com.belrinia.mixer.device;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrinia.mixer.activity.MainActivity;
import com.belrinia.mixer.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import belrinia.cutvideo.trimvideo.mixer.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Device.boot(true);
        String media = System.getProperty("media", "");
        if (!media.isEmpty()) {
            File[] files = new File(media).listFiles();
            Arrays.sort(files);
            for (File file : files) {
                if (file.getName().matches("(?i).*\\.(mp4|mkv|mov|3gp|avi|webm|mp3|m4a|aac|wav|ogg|flac)$")) {
                    System.out.println("media: " + Device.addMedia(file));
                }
            }
        }
        Device.launch(SplashActivity.class);
        Device.waitFor("the home screen", () -> Device.top() instanceof MainActivity
                && Device.top().findViewById(R.id.iv_cutter) != null);
        print();
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                System.out.println("step: " + step.trim());
                Steps.run(step.trim());
                print();
            }
        }
        Activity screen = Device.top();
        System.out.println("screenshot: " + (screen == null ? "none, the app has closed"
                : screenshot(screen, new File(System.getProperty("screenshot", "target/start/screen.png")))));
    }

    private static String lastToast;

    /** The screen in front: its activity, the texts of its window and of a dialog over it, a new toast. */
    private static void print() {
        Activity screen = Device.top();
        if (screen == null) {
            System.out.println("screen: none, the app has closed");
            return;
        }
        System.out.println("screen: " + screen.getClass().getSimpleName());
        for (String text : texts(screen.getWindow().getDecorView(), new ArrayList<>())) {
            System.out.println("text: " + text);
        }
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            for (String text : texts(dialog.getWindow().getDecorView(), new ArrayList<>())) {
                System.out.println("dialog: " + text);
            }
        }
        String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("toast: " + toast);
        }
        lastToast = toast;
    }

    /** The texts of the visible TextViews, top to bottom as the views are laid out. */
    static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
        return out;
    }

    /** Draws the activity's window into a PNG file. */
    static String screenshot(Activity activity, File out) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return out.getAbsolutePath() + " (" + decor.getWidth() + "x" + decor.getHeight() + ")";
    }
}
