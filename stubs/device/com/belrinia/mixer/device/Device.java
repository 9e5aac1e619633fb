/*
 * Stand-in for the Android device that hosts the app under Robolectric: storage access (the
 * user's answer), Debian's ffmpeg at getFilesDir()/ffmpeg, the media library (MediaProvider), the
 * media probe behind Robolectric's MediaPlayer and MediaMetadataRetriever, and what Robolectric
 * only records: the device starts the activities and services the app started, as Android would.
 */
package com.belrinia.mixer.device;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.belrinia.mixer.util.PreferenceHelper;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.karumi.dexter.Dexter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

public final class Device {

    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Screens outside the app that the app opened (settings, share chooser, viewers), in order. */
    public static final List<Intent> outside = new ArrayList<>();

    private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private static final Set<Activity> paused = Collections.newSetFromMap(new IdentityHashMap<>());
    private static final Set<Object> answered = Collections.newSetFromMap(new IdentityHashMap<>());
    private static final List<ServiceController<? extends Service>> services = new ArrayList<>();
    private static boolean grantsStorage;
    private static int startId;

    private Device() {
    }

    /**
     * A fresh device: the user's answer to the storage request, ffmpeg, an empty media library.
     */
    public static void boot(boolean grantStorage) {
        Application app = RuntimeEnvironment.getApplication();
        grantsStorage = grantStorage;
        if (grantStorage) {
            shadowOf(app).grantPermissions(STORAGE);
        } else {
            shadowOf(app).denyPermissions(STORAGE);
        }
        File ffmpeg = new File(app.getFilesDir(), "ffmpeg");
        try {
            Files.deleteIfExists(ffmpeg.toPath());
            Files.createSymbolicLink(ffmpeg.toPath(), Paths.get("/usr/bin/ffmpeg"));
        } catch (IOException e) {
            throw new IllegalStateException("ffmpeg link", e);
        }
        // A new device runs a new process: no library or app instance of an earlier run survives.
        ReflectionHelpers.setStaticField(FFmpeg.class, "instance", null);
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
        ReflectionHelpers.setStaticField(PreferenceHelper.class, "instance", null);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(source ->
                new ShadowMediaPlayer.MediaInfo(Probe.of(file(source)).durationMs, 0));
        outside.clear();
        activities.clear();
        paused.clear();
        answered.clear();
        services.clear();
    }

    /** Copies a file into the device's storage (Movies or Music) and scans it into the library. */
    public static File addMedia(File source) throws IOException {
        boolean audio = source.getName().matches("(?i).*\\.(mp3|m4a|aac|wav|ogg|flac)$");
        File dir = new File(android.os.Environment.getExternalStorageDirectory(), audio ? "Music" : "Movies");
        dir.mkdirs();
        File file = new File(dir, source.getName());
        Files.copy(source.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(audio
                ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /** What the scanner read of a file, for Robolectric's MediaMetadataRetriever. */
    static void know(File file, Probe.Info info) {
        String path = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(info.durationMs));
        if (info.width > 0) {
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                    String.valueOf(info.width));
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                    String.valueOf(info.height));
        }
    }

    private static File file(DataSource source) {
        String name = ReflectionHelpers.getField(source, "dataSource");
        return new File(name.startsWith("file:") ? Uri.parse(name).getPath() : name);
    }

    /** Launches an activity as the launcher would, and runs the device until it is idle. */
    public static <T extends Activity> T launch(Class<T> cls) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, new Intent(Intent.ACTION_MAIN));
        activities.add(controller);
        controller.setup();
        idle();
        return controller.get();
    }

    /** The activity in front, or null when the app has closed. */
    public static Activity top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    /**
     * Runs what is posted on the main thread, starts what the app started, answers permission
     * requests, and closes finished activities and stopped services, until nothing is left to do.
     */
    public static void idle() {
        Application app = RuntimeEnvironment.getApplication();
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                startActivity(intent);
                busy = true;
            }
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                startService(intent);
                busy = true;
            }
            busy |= answerPermissionRequests() | closeFinished();
            if (!busy) {
                return;
            }
        }
    }

    /** Runs the device until the condition holds (ffmpeg works on its own threads), or fails. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // The device's clock goes on while the user waits: frames are drawn, timers fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The user comes back from a screen outside the app that was opened for a result. */
    public static void returnFromOutside() {
        Intent last = outside.get(outside.size() - 1);
        // Always RESULT_CANCELED with no data; on Android the outside screen sets its own result.
        shadowOf(top()).receiveResult(last, Activity.RESULT_CANCELED, null);
        idle();
    }

    @SuppressWarnings("unchecked")
    private static void startActivity(Intent intent) {
        Class<? extends Activity> cls = null;
        if (intent.getComponent() != null) {
            try {
                cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                cls = null;
            }
        }
        if (cls == null) {
            // The system's permission screen is the device's own: it answers below.
            if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                outside.add(intent);
            }
            return;
        }
        Activity previous = top();
        // The activity beneath is only paused, never stopped, though Android stops it once a
        // full-screen activity covers it.
        if (previous != null && !previous.isFinishing() && !paused.contains(previous)) {
            controllerOf(previous).pause();
            paused.add(previous);
        }
        // Launch modes and intent flags are ignored: each start adds a new activity on top, where
        // Android may reuse or clear existing ones.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        activities.add(controller);
        controller.setup();
    }

    private static void startService(Intent intent) {
        for (ServiceController<? extends Service> controller : services) {
            if (controller.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                // One counter numbers the starts of all services and is not reset by boot; Android
                // numbers start ids per service.
                controller.withIntent(intent).startCommand(0, ++startId);
                return;
            }
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> controller = Robolectric.buildService(cls, intent);
            services.add(controller);
            controller.create().startCommand(0, ++startId);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user's answer to the system's storage dialog. */
    private static boolean answerPermissionRequests() {
        boolean busy = false;
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
            if (request == null || answered.contains(request)) {
                continue;
            }
            answered.add(request);
            int[] results = new int[request.requestedPermissions.length];
            // Each requested permission gets the one answer set at boot; Android answers each
            // permission on its own.
            java.util.Arrays.fill(results, grantsStorage ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            busy = true;
        }
        return busy;
    }

    private static boolean closeFinished() {
        boolean busy = false;
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            Activity activity = controller.get();
            if (activity.isFinishing()) {
                if (!paused.contains(activity)) {
                    controller.pause();
                }
                // A result set by the finishing activity is never delivered to its caller, unlike
                // Android.
                controller.stop().destroy();
                activities.remove(controller);
                paused.remove(activity);
                busy = true;
            }
        }
        Activity front = top();
        if (busy && front != null && paused.remove(front)) {
            controllerOf(front).resume();
        }
        for (ServiceController<? extends Service> controller : new ArrayList<>(services)) {
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                controller.destroy();
                services.remove(controller);
                busy = true;
            }
        }
        return busy;
    }

    private static ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> controller : activities) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new IllegalStateException("not running: " + activity);
    }
}
