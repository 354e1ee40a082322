package com.calrafen.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;

/**
 * Starts the camera or the gallery to pick a picture for the chat screens.
 */
public class FileUtils {

    /** Takes a photo into file; the result comes back with requestCode. */
    public static void selectPicFromCamera(Activity activity, int requestCode, File file) {
        // Without storage only a toast shows; no result comes back for requestCode.
        if (!StorageUtil.hasExternalStorage()) {
            Toast.makeText(activity, "SD卡不存在，不能拍照", Toast.LENGTH_SHORT).show();
            return;
        }
        // The camera writes to file, so its folder is made first.
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the photo lands in file and the result's data may be null; read the
        // picture from file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, requestCode);
    }

    /** Picks a picture from the gallery; its uri comes back as the result's data. */
    public static void selectPicFromLocal(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }
}
