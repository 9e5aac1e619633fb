/*
 * Runs one FFmpeg command as a foreground service and reports its progress through a notification,
 * a handler on MainActivity and broadcasts. onCreate puts the service in the foreground and
 * listens for a stop broadcast. onStartCommand either stores the command and duration figures from
 * the intent and starts the run, or stops it. The FFmpeg callbacks then share the service's
 * fields: onProgress turns FFmpeg output into a percent according to the convert type, onSuccess
 * and onFailure record whether a file was made, and onFinish broadcasts the outcome and ends the
 * service. The stopped flag lets a stop silence callbacks that arrive after it.
 */
package com.belrinia.mixer.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.halilibo.bettervideoplayer.util.UiUtils;
import com.belrinia.mixer.activity.MainActivity;
import com.belrinia.mixer.util.FfmpegParser;
import com.belrinia.mixer.util.Logger;
import com.belrinia.mixer.util.MediaUtils;

import java.io.File;

import belrinia.cutvideo.trimvideo.mixer.R;

public class ConvertService extends Service {

    /**
     * The convert type decides which duration counts as the finished length, both when turning
     * FFmpeg progress into a percent and when building the notification text.
     */
    public static final int TYPE_DEST_DURATION = 0;
    public static final int TYPE_PTS = 1;
    public static final int TYPE_OTHER = 2;
    public static final int TYPE_SOURCE_DURATION = 3;
    /**
     * The same ID is used by startForeground and by every progress notify, so each update replaces
     * the one foreground notification instead of adding a new one.
     */
    private static final int NOTIFICATION_ID = 2232;
    private static final String CHANNEL_DESCRIPTION = "video editor ";
    private static final String CHANNEL_NAME = "video editor notification";
    private static final String CHANNEL_ID = "chanel_id_convert_video";

    private NotificationManager notificationManager;
    private Notification notification;

    private FFmpeg processor;
    private NotificationCompat.Builder notificationBuilder;

    private String[] commandArgs;
    private int convertType = TYPE_DEST_DURATION;
    private String videoPath;
    private String videoTitle;
    private String videoResolution;
    /**
     * The code treats this as seconds: it is multiplied by 1000 before formatting and used
     * directly as the total in the destination-duration percent.
     */
    private int destDuration = 0;
    /**
     * The code treats this as milliseconds: it is divided by 1000 wherever a total in seconds is
     * needed, and formatted directly otherwise.
     */
    private long sourceDuration = 0;
    /**
     * Both speed factors come from the intent and default to 1.0. In the PTS type, tempo scales
     * the value passed to the progress parser and pts scales the expected output length.
     */
    private float tempo = 1.0f;
    private float pts = 1.0f;
    private String outputPath;
    /**
     * Set by stopConversion and cleared by onStart. While it is true, onProgress and onSuccess
     * return early, so a cancelled run neither updates progress nor reports a file.
     */
    private boolean stopped = false;
    /**
     * Sent with the finish broadcast. It becomes true only when onSuccess runs for a run that was
     * not stopped.
     */
    private boolean fileCreated = false;

    @Override
    public void onCreate() {
        super.onCreate();
        this.processor = FFmpeg.getInstance(getApplicationContext());
        // The foreground notification is posted here, before any command arrives. The "XSTOP"
        // receiver gives a second route to stopConversion besides the stop action.
        showForegroundNotification();
        registerReceiver(stopReceiver, new IntentFilter("XSTOP"));
    }

    private void showForegroundNotification() {
        //Create notification
        notificationManager = (NotificationManager) this.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O. NotificationCompat.Builder still takes
        // CHANNEL_ID below, and older versions ignore it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The user-visible name of the channel.
            CharSequence name = CHANNEL_NAME;
            // The user-visible description of the channel.
            String description = CHANNEL_DESCRIPTION;
            // Low importance keeps the progress notification from making sound.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            // Configure the notification channel.
            mChannel.setDescription(description);
            mChannel.enableVibration(false);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }

        // Tapping the notification brings MainActivity forward. CLEAR_TOP removes activities above
        // an existing instance instead of stacking a new one.
        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.ic_export);
        } else {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }
        notificationBuilder.setContentTitle(getString(R.string.progress_dialog_saving));
        notificationBuilder.setContentText(getString(R.string.progress_dialog_saving));
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setContentIntent(intent);
        // The service becomes foreground here. The same builder is reused by updateProgress, which
        // changes only the content text.
        this.startForeground(NOTIFICATION_ID, notificationBuilder.build());
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only two actions are handled; an intent with no action or any other action does nothing.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            switch (action) {
                case "action_start_convert":
                    commandArgs = intent.getStringArrayExtra("extra_command_execute");
                    convertType = intent.getIntExtra("extra_type_convert", TYPE_DEST_DURATION);
                    videoPath = intent.getStringExtra("extra_video_path");
                    videoTitle = intent.getStringExtra("extra_video_title");
                    outputPath = intent.getStringExtra("extra_new_video_path");
                    videoResolution = intent.getStringExtra("extra_video_resolution");
                    // Missing extras fall back to 0 for the durations and 1.0 for the speed
                    // factors, and the percent formulas use those values as they are.
                    destDuration = intent.getIntExtra("extra_duration_destination_file", 0);
                    sourceDuration = intent.getLongExtra("extra_video_duration", 0);
                    tempo = intent.getFloatExtra("extra_video_tempo", 1.0f);
                    pts = intent.getFloatExtra("extra_video_pts", 1.0f);
                    Logger.log("xxx: " + tempo + "___" + pts);

                    startConversion(commandArgs);
                    break;
                case "action_stop_convert":
                    stopConversion();
                    break;
                default:
                    break;
            }
        }
        // With START_NOT_STICKY, the system does not recreate the service after killing it unless
        // new start intents are pending.
        return START_NOT_STICKY;
    }

    /**
     * Builds the "elapsed / total (percent%)" text and re-posts the foreground notification. It
     * does nothing until the output file exists on disk. The elapsed time is
     * MediaUtils.getProgressTime's result, treated as seconds. The total depends on convertType:
     * sourceDuration, destDuration in seconds, sourceDuration scaled by pts, or, for other types,
     * sourceDuration with the elapsed time capped at it.
     */
    public void updateProgress(String progressMessage, int percent) {
        if (!new File(outputPath).exists()) {
            return;
        }
        int durationVideo = (int) MediaUtils.getProgressTime(progressMessage, sourceDuration);
        String message;
        if (convertType == TYPE_SOURCE_DURATION) {
            message = UiUtils.formatDuration(durationVideo * 1000, false)
                    + " / " + UiUtils.formatDuration(sourceDuration, false)
                    + " (" + percent + "%) ";
        } else if (convertType == TYPE_DEST_DURATION) {
            message = UiUtils.formatDuration(durationVideo * 1000, false)
                    + " / " + UiUtils.formatDuration(destDuration * 1000, false)
                    + " (" + percent + "%) ";
        } else if (convertType == TYPE_PTS) {
            // For example, with sourceDuration 120000 and pts 0.5, the total is formatted from
            // 60000, half the source length.
            message = UiUtils.formatDuration(durationVideo * 1000, false)
                    + " / " + UiUtils.formatDuration((long) (sourceDuration * pts), false)
                    + " (" + percent + "%) ";
        } else {
            // The elapsed time is converted to milliseconds first so it can be compared with
            // sourceDuration. For example, 95 s against a 90000 ms source becomes 95000, which is
            // above it, so the text shows the source length instead of running past it.
            durationVideo *= 1000;
            String currentDuration;
            if (durationVideo >= sourceDuration) {
                currentDuration = UiUtils.formatDuration(sourceDuration, false);
            } else {
                currentDuration = UiUtils.formatDuration(durationVideo, false);
            }
            message = currentDuration
                    + " / " + UiUtils.formatDuration(sourceDuration, false)
                    + " (" + percent + "%) ";
        }
        notificationBuilder.setContentText(message);
        notification = notificationBuilder.build();
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Sets stopped first so that FFmpeg callbacks still arriving are ignored. If a command is
     * running, it is killed at once and again 500 ms later through cancelProcessor. The output
     * file is then deleted, so a cancelled or failed run leaves no partial file, and the service
     * leaves the foreground and stops.
     */
    private void stopConversion() {
        stopped = true;
        if (processor.isFFmpegCommandRunning()) {
            processor.killRunningProcesses();
            Handler handler = new Handler();
            handler.postDelayed(this::cancelProcessor, 500);
        }
        // outputPath can be null here, for example when the stop action or broadcast arrives
        // before any start action.
        if (outputPath != null) {
            new File(outputPath).delete();
        }
        stopForeground(true);
        stopSelf();
    }

    /**
     * This is the delayed second kill posted by stopConversion. It does nothing if the process has
     * already ended.
     */
    private void cancelProcessor() {
        if (processor.isFFmpegCommandRunning()) {
            processor.killRunningProcesses();
        }
    }

    /**
     * Starts the FFmpeg run, after which every state change happens in the callbacks below. If a
     * command is already running, the exception's stack trace is printed and nothing else is done.
     */
    private void startConversion(String[] commandArgs) {
        try {
            processor.execute(commandArgs, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    // Reports the failure with a toast and goes through stopConversion, which also
                    // deletes the output file. fileCreated stays false for the finish broadcast.
                    fileCreated = false;
                    Logger.log("xxx faileddddddddddddddddddddddd " + s);
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.can_not_create_file),
                            Toast.LENGTH_SHORT).show();
                    stopConversion();
                }

                @Override
                public void onSuccess(String s) {
                    Logger.log("xxx", "Success sss " + s);
                    // A success after a stop is ignored, so fileCreated stays false and no file is
                    // announced for a cancelled run.
                    if (stopped) {
                        return;
                    }
                    fileCreated = true;
                    // The condition holds for each of the four TYPE_ constants; any other
                    // convertType value skips announcing the output.
                    if (convertType == TYPE_DEST_DURATION
                            || convertType == TYPE_PTS
                            || convertType == TYPE_SOURCE_DURATION
                            || convertType == TYPE_OTHER) {
                        String resolution = FfmpegParser.parseResolution(s);

                        String[] resolutionSpited = new String[0];
                        if (!resolution.isEmpty()) {
                            resolutionSpited = resolution.substring(2).split("x");
                        }
                        String newResolution = "";
                        if (resolutionSpited.length != 0) {
                            newResolution = Integer.parseInt(resolutionSpited[0]) + "x"
                                    + Integer.parseInt(resolutionSpited[1]);
                        }

                        // Passes the output path and title to FfmpegParser.addVideo, then shows
                        // the user where the file was written.
                        FfmpegParser.addVideo(getApplicationContext(), outputPath, videoTitle);
                        Toast.makeText(getApplicationContext(), getString(R.string.create_file)
                                + " " + outputPath, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onProgress(String s) {
                    Logger.log("xxx", "progress "  + s);
                    if (stopped) {
                        return;
                    }

                    // percentage is a fraction where 1 means the expected output length has been
                    // reached. Each branch picks that length, in seconds, according to the convert
                    // type.
                    double percentage = 0;
                    if (convertType == TYPE_DEST_DURATION) {
                        // For example, destDuration 60 and a progress time of 15 give 0.25, which
                        // is 25 percent. With destDuration 0, the quotient is infinite or NaN, and
                        // the int cast below lands outside the posted range.
                        double sec = (int) MediaUtils.getProgressTime(s, destDuration);
                        percentage = (double) (float) sec / destDuration;
                        Logger.log("xxx percent: " + sec + "___" + percentage + "___" + destDuration);
                    } else if (convertType == TYPE_PTS) {
                        // The parser receives the source length scaled by tempo, while the total
                        // is the source length scaled by pts. For example, sourceDuration 120000
                        // and pts 0.5 give a 60 s total, so a 30 s progress time gives 0.5.
                        double sec = (int) MediaUtils.getProgressTime(s,
                                (long) (sourceDuration * tempo / 1000));
                        int currentDuration = (int) (sourceDuration * pts / 1000);
                        percentage = sec / currentDuration;
                        Logger.log("xxx duration :" + sec  + "___" + percentage + "___" + (long) (sourceDuration * pts) / 1000 + "___" + sourceDuration + "___" + tempo);

                    } else if (convertType == TYPE_SOURCE_DURATION) {
                        // Both values are in seconds. For example, sourceDuration 90000 gives a 90
                        // s total, so 45 s of progress yields 0.5.
                        double sec = (int) MediaUtils.getProgressTime(s, sourceDuration / 1000);
                        percentage = sec / (sourceDuration / 1000d);
                        Logger.log("xxx: " + sec + "___" + percentage);
                    } else {
                        int sec = (int) MediaUtils.getProgressTime(s, sourceDuration / 1000);
                        percentage = sec / (sourceDuration / 1000d);
                    }

                    // The handler is created on demand so the message below always has a target.
                    // Message what 1 carries the percent as its object.
                    if (MainActivity.progressHandler == null) {
                        MainActivity.progressHandler = new Handler();
                    }
                    int percent = (int) (percentage * 100);
                    // Only 2 to 100 percent is posted: 0 and 1 are skipped, as is anything above
                    // 100. The notification text therefore first changes once the run passes 1
                    // percent.
                    if (percent > 1 && percent <= 100) {
                        MainActivity.progressHandler.sendMessage(MainActivity
                                .progressHandler.obtainMessage(1, percent));

                        updateProgress(s, percent);
                    }
                    Logger.log("xxx percent: " + percentage);
                }

                @Override
                public void onStart() {
                    // Clears any earlier stop flag and broadcasts "action_convert_started" so
                    // listeners can react before progress arrives.
                    stopped = false;

                    getApplication().sendBroadcast(new Intent("action_convert_started"));
                }

                @Override
                public void onFinish() {
                    // Runs after success or failure. The broadcast carries convertType under the
                    // studio-tab extra together with fileCreated, and then the service ends.
                    getApplication().sendBroadcast(new Intent("acction_convert_stopped")
                            .putExtra("extra_open_tab_studio", convertType)
                            .putExtra("extra_is_success_create_file",
                                    fileCreated));
                    stopForeground(true);
                    stopSelf();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any component can send the "XSTOP" broadcast to cancel the run the same way as the stop
     * action.
     */
    private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registered in onCreate matches only "XSTOP", so this check repeats what
            // registration already ensures.
            if (intent != null && intent.getAction().equals("XSTOP")) {
                stopConversion();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver does not outlive the service.
        unregisterReceiver(stopReceiver);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so callers drive the service through start intents and the
        // stop broadcast.
        return null;
    }
}
