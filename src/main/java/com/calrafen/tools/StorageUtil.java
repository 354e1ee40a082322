package com.calrafen.tools;

import android.os.Environment;

import com.calrafen.BaseApplication;

import java.io.File;

/**
 * The app's folders on external storage (or in the cache folder when there is none).
 */
public class StorageUtil {

    private static final String ROOT = "calrafen";

    public static boolean hasExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Folder for a kind of file, created if missing: 1 images to upload, 5 camera temp files,
     * 6 downloaded gifs; other numbers get a folder of their own.
     */
    public static String getDirByType(int type) {
        String name;
        switch (type) {
            case 1:
                name = "image";
                break;
            case 5:
                name = "temp";
                break;
            case 6:
                name = "gif";
                break;
            default:
                name = "type" + type;
                break;
        }
        File base;
        // Checked on every call: mounting or removing storage switches folders, and earlier files
        // stay in the other one.
        if (hasExternalStorage()) {
            base = new File(Environment.getExternalStorageDirectory(), ROOT);
        } else {
            base = new File(BaseApplication.getAppContext().getCacheDir(), ROOT);
        }
        File dir = new File(base, name);
        if (!dir.exists()) {
            // The path is returned whether or not mkdirs succeeds.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
