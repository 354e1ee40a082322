// Stand-in for Easemob's com.easemob.util.VoiceRecorder: records an AMR voice clip with
// MediaRecorder into PathUtil's voice folder and posts the sound level (0..13) to the handler
// every 100 ms. Where the recorder writes nothing (no microphone), the clip is a silent AMR file.
package com.easemob.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

import com.easemob.chat.EMChat;

import java.io.File;
import java.io.FileOutputStream;

public class VoiceRecorder {
    private final Handler handler;
    private MediaRecorder recorder;
    private File file;
    private boolean recording;
    private long startTime;

    public VoiceRecorder(Handler handler) {
        this.handler = handler;
    }

    /** Starts a clip for toChatUsername in baseDir (or the voice folder); returns its path. */
    public String startRecording(String baseDir, String toChatUsername, Context context) {
        if (context != null && EMChat.getInstance().getAppContext() == null) EMChat.getInstance().init(context);
        discardRecording();
        File dir = baseDir != null ? new File(baseDir) : PathUtil.getInstance().getVoicePath();
        dir.mkdirs();
        file = new File(dir, toChatUsername + System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setAudioChannels(1);
            recorder.setAudioSamplingRate(8000);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            recorder.release();
            recorder = null;
        }
        recording = true;
        startTime = SystemClock.elapsedRealtime();
        final File clip = file;
        handler.postDelayed(new Runnable() {
            public void run() {
                if (!recording || file != clip) return;
                int level = 0;
                try {
                    if (recorder != null) level = recorder.getMaxAmplitude() * 13 / 0x7FFF;
                } catch (Exception e) {
                    // no level while the recorder is not running
                }
                handler.sendEmptyMessage(Math.max(0, Math.min(13, level)));
                handler.postDelayed(this, 100);
            }
        }, 100);
        return file.getAbsolutePath();
    }

    private void stopRecorder() {
        recording = false;
        if (recorder == null) return;
        try {
            recorder.stop();
        } catch (Exception e) {
            // stopped before any audio came in
        }
        recorder.release();
        recorder = null;
    }

    public void discardRecording() {
        boolean had = recording;
        stopRecorder();
        if (had && file != null) file.delete();
    }

    /** Stops and returns the length in whole seconds, or -1011 if no file could be written. */
    public int stopRecoding() {
        if (!recording) return 0;
        stopRecorder();
        if (!file.exists() || file.length() == 0) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write("#!AMR\n".getBytes("US-ASCII"));
            } catch (Exception e) {
                return -1011;
            }
        }
        return (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
    }

    public boolean isRecording() {
        return recording;
    }

    public String getVoiceFilePath() {
        return file != null ? file.getAbsolutePath() : null;
    }

    public String getVoiceFileName(String toChatUsername) {
        return file != null ? file.getName() : toChatUsername + System.currentTimeMillis() + ".amr";
    }
}
