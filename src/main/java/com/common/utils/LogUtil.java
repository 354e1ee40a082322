/*
 * Gates logcat output on a global debug flag and appends timestamped lines to files on external
 * storage. initalize should run first: it checks whether external storage is mounted, stores its
 * root path, rewrites both log file names as absolute paths under it, and sets Config.DEBUG, which
 * the i, d, w and e wrappers check on every call. writeHttpLog and copyANRLogFile act only if
 * initalize found storage, while logTrace checks storage itself on each call. File errors are
 * swallowed, so a failed write drops the line silently.
 */
package com.common.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.calrafen.main.config.Config;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil {
    private static SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private static boolean EXTERNAL_STORAGE_ENABLE = false;
    private static String LOG_BASE_PATH = "";
    private static String APP_LOG_FILE_NAME = "calrafen.log";
    /**
     * Both names start out equal, so HTTP and app logs go to one file.
     */
    private static String HTTP_LOG_FILE_NAME = "calrafen.log";

    /**
     * initialize log enviroment
     */
    public static void initalize(boolean debugFlag) {
        String logBasePath = "";
        boolean sdCardAvaiable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardAvaiable) {
            logBasePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        if (!TextUtils.isEmpty(logBasePath)) {
            EXTERNAL_STORAGE_ENABLE = true;
            LOG_BASE_PATH = logBasePath;
            // The names are rewritten in place, so a second call would prefix the already absolute
            // name again.
            APP_LOG_FILE_NAME = logBasePath + File.separator + APP_LOG_FILE_NAME;
            HTTP_LOG_FILE_NAME = logBasePath + File.separator + HTTP_LOG_FILE_NAME;
        }

        Config.DEBUG = debugFlag;
    }

    public static void i(String tag, String msg) {
        if (Config.DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (Config.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (Config.DEBUG) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (Config.DEBUG) {
            Log.e(tag, msg);
        }
    }


    public static void writeHttpLog(String text) {
        if (EXTERNAL_STORAGE_ENABLE) {
            try {
                // The true argument opens in append mode; the file is opened and closed on each
                // call, so every line is written out before returning.
                PrintWriter printWriter = new PrintWriter(new BufferedWriter(new FileWriter(HTTP_LOG_FILE_NAME, true)));
                printWriter.println(sDateFormat.format(new Date()) + ": " + text);
                printWriter.close();
            } catch (IOException e) {
            }
        }
    }

    public static void copyANRLogFile() {
        boolean externalEnabled = EXTERNAL_STORAGE_ENABLE;
        try {
            if (externalEnabled) {
                // Copies the system ANR trace file into the log base directory in 1 KB chunks,
                // replacing any earlier copy; if the source can't be opened, nothing is copied.
                FileInputStream fis = new FileInputStream(new File("/data/anr/traces.txt"));

                String outFileName = LOG_BASE_PATH + File.separator + "anr_traces.txt";
                OutputStream output = new FileOutputStream(outFileName);
                byte[] buffer = new byte[1024];
                int length = 0;
                while ((length = fis.read(buffer)) > 0) {
                    output.write(buffer, 0, length);
                }
                output.flush();
                output.close();
                fis.close();
            }
        } catch (Exception e) {
        }
    }

    public static void logTrace(String text) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                String sdPath = Environment.getExternalStorageDirectory()
                        .getPath();
                PrintWriter printWriter = new PrintWriter(
                        new BufferedWriter(new FileWriter(sdPath + File.separator + "calrafen" + File.separator + APP_LOG_FILE_NAME, true)));
                // Each line carries the process id and thread id, so entries from different
                // threads can be told apart.
                printWriter.println(sDateFormat.format(new Date()) + " " + android.os.Process.myPid() + ":" + Thread.currentThread().getId() + " " + text);
                printWriter.close();

            } catch (IOException e) {
            }
        }
    }

    private LogUtil() {
    }
}
