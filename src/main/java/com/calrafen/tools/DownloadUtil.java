/*
 * Saves the body of an HTTP response from a url as a new .jpg in the folder StorageUtil gives for
 * type 1, and returns its absolute path, with "" standing for any failure. The one method opens
 * the connection, checks the status, copies the stream in 8 KB chunks and disconnects in its
 * finally block.
 */
package com.calrafen.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a picture (e.g. a sign-in account's head photo) into the upload folder.
 */
public class DownloadUtil {

    /** Returns the saved file's path, or "" when the download failed. */
    public String SaveDownloadFile(String url) {
        if (url == null || url.length() == 0) {
            return "";
        }
        // Named by the current time in milliseconds; nothing is written to it until the status
        // check passes.
        File file = new File(StorageUtil.getDirByType(1), System.currentTimeMillis() + ".jpg");
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(20 * 1000);
            con.setReadTimeout(20 * 1000);
            // Any final status other than 200 returns "" before the file is created.
            if (con.getResponseCode() != 200) {
                return "";
            }
            InputStream in = con.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
                in.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            // Removes a partly written file so a failed download leaves nothing behind; for a file
            // never created, delete just returns false.
            file.delete();
            return "";
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
