package com.belrinia.mixer.files;

import android.os.Environment;

import java.io.File;

public class FileUtils {
    /**
     * Working folder for temporary outputs, such as the audio cut made in ChooseMusicFragment.
     */
    public static final File outputDir =
            new File(Environment.getExternalStorageDirectory(), "BVideoEditor/temp");

    private FileUtils() {
    }

    /**
     * Deletes a file, or a folder with everything in it.
     *
     * @return true when the file or folder is gone
     */
    public static boolean deleteFile(File file) {
        // Children go first, because File.delete() removes only an empty folder.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        // True only for this file or folder; a child left behind keeps its folder, and this
        // returns false.
        return file.delete();
    }
}
