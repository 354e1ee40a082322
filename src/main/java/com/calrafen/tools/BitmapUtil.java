package com.calrafen.tools;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Picture helpers for picked and taken photos: path of a content uri, scaled decoding, EXIF copy.
 */
public class BitmapUtil {

    /**
     * Only these tags survive setExif; orientation is among them so a copied photo keeps its
     * rotation.
     */
    private static final String[] EXIF_TAGS = {ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_DATETIME,
            ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL, ExifInterface.TAG_GPS_LATITUDE,
            ExifInterface.TAG_GPS_LATITUDE_REF, ExifInterface.TAG_GPS_LONGITUDE,
            ExifInterface.TAG_GPS_LONGITUDE_REF};

    /** File path behind a gallery uri; a file uri gives its own path. */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file uri already carries the path and needs no query.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            // An empty cursor, a null DATA value or any failure falls back to the uri's own path
            // below.
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                if (path != null) {
                    return path;
                }
            }
        } catch (Exception e) {
            // fall through to the uri's own path
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uri.getPath();
    }

    /** The picture's size only (outWidth/outHeight), without decoding its pixels. */
    public static BitmapFactory.Options getOptions(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // decodeFile then returns null and only fills outWidth and outHeight; an unreadable file
        // leaves them at or below 0.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /**
     * Decodes the picture scaled down by a power of two so it is not larger than maxWidth x
     * maxHeight.
     */
    public static Bitmap getBitmapByPath(String path, BitmapFactory.Options options, int maxWidth, int maxHeight)
            throws FileNotFoundException {
        if (path == null || !new java.io.File(path).exists()) {
            throw new FileNotFoundException(path);
        }
        // A caller's options without a size are read again from the file.
        if (options == null || options.outWidth <= 0) {
            options = getOptions(path);
        }
        int sample = 1;
        if (maxWidth > 0 && maxHeight > 0) {
            // Doubles while one more halving still keeps a side at least the maximum, e.g.
            // 4000x3000 with 1000x1000 gives 4 (1000x750).
            while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
                sample *= 2;
            }
        }
        // Fresh options so inJustDecodeBounds from the bounds read cannot make this decode return
        // null.
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, decode);
        if (bitmap == null) {
            throw new FileNotFoundException("cannot decode " + path);
        }
        return bitmap;
    }

    /** Copies the EXIF data (orientation, time, camera, place) of src onto dst. */
    public static void setExif(String src, String dst) throws IOException {
        ExifInterface from = new ExifInterface(src);
        ExifInterface to = new ExifInterface(dst);
        for (String tag : EXIF_TAGS) {
            String value = from.getAttribute(tag);
            if (value != null) {
                to.setAttribute(tag, value);
            }
        }
        // Nothing is written to dst until this call.
        to.saveAttributes();
    }

    /** Cache file name of a gif url: its md5 plus ".gif". */
    public static String getTempGifName(String url) {
        return MD5.hash(url) + ".gif";
    }
}
