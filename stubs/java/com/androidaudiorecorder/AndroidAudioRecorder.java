// Stand-in for the (modified) Android Audio Recorder library's builder: starts AudioRecorderActivity
// for a result with the caller's request code. The activity records to the file path (a new cache
// file when none is given) and returns it in the "filePath" extra, or, when disabled, only plays
// the file or URL.
package com.androidaudiorecorder;

import android.app.Activity;
import android.content.Intent;

public class AndroidAudioRecorder {

    static final String EXTRA_FILE_PATH = "filePath";
    static final String EXTRA_URL = "url";
    static final String EXTRA_DURATION = "duration";
    static final String EXTRA_DISABLE = "disable";
    static final String EXTRA_AUTO_START = "autoStart";
    static final String EXTRA_KEEP_DISPLAY_ON = "keepDisplayOn";

    private final Activity activity;
    private String filePath;
    private String url;
    private int requestCode;
    private long duration;
    private boolean disable;
    private boolean autoStart;
    private boolean keepDisplayOn;

    private AndroidAudioRecorder(Activity activity) {
        this.activity = activity;
    }

    public static AndroidAudioRecorder with(Activity activity) {
        return new AndroidAudioRecorder(activity);
    }

    public AndroidAudioRecorder setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public AndroidAudioRecorder setUrl(String url) {
        this.url = url;
        return this;
    }

    public AndroidAudioRecorder setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /** The longest recording in seconds; 0 records until stopped. */
    public AndroidAudioRecorder setDuration(long seconds) {
        this.duration = seconds;
        return this;
    }

    public AndroidAudioRecorder setDuration(Long seconds) {
        return setDuration(seconds != null ? seconds.longValue() : 0L);
    }

    /** A disabled recorder only plays. */
    public AndroidAudioRecorder setDisable(boolean disable) {
        this.disable = disable;
        return this;
    }

    public AndroidAudioRecorder setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
        return this;
    }

    public AndroidAudioRecorder setKeepDisplayOn(boolean keepDisplayOn) {
        this.keepDisplayOn = keepDisplayOn;
        return this;
    }

    public void record() {
        Intent intent = new Intent(activity, AudioRecorderActivity.class)
                .putExtra(EXTRA_FILE_PATH, filePath)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_DURATION, duration)
                .putExtra(EXTRA_DISABLE, disable)
                .putExtra(EXTRA_AUTO_START, autoStart)
                .putExtra(EXTRA_KEEP_DISPLAY_ON, keepDisplayOn);
        activity.startActivityForResult(intent, requestCode);
    }
}
