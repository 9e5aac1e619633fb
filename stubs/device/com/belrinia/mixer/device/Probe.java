/*
 * The device's media probe: length and picture size of a media file, read with the device's
 * ffprobe (Debian's ffmpeg package). The media library and Robolectric's media shadows use it.
 */
package com.belrinia.mixer.device;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public final class Probe {

    /** Length in ms (0 when unknown), picture size (0 for audio), and the file's title and artist tags. */
    public static final class Info {
        public int durationMs;
        public int width;
        public int height;
        public String title;
        public String artist;
    }

    private Probe() {
    }

    public static Info of(File file) {
        Info info = new Info();
        if (!file.isFile()) {
            return info;
        }
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0",
                    "-show_entries", "format=duration:format_tags=title,artist:stream=width,height", "-of", "default=nw=1",
                    file.getAbsolutePath()).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] pair = line.split("=", 2);
                    if (pair.length < 2 || pair[1].equals("N/A")) {
                        continue;
                    }
                    switch (pair[0]) {
                        case "duration" -> info.durationMs = (int) Math.round(Double.parseDouble(pair[1]) * 1000);
                        case "width" -> info.width = Integer.parseInt(pair[1]);
                        case "height" -> info.height = Integer.parseInt(pair[1]);
                        case "TAG:title" -> info.title = pair[1];
                        case "TAG:artist" -> info.artist = pair[1];
                        default -> { }
                    }
                }
            }
            process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }
}
