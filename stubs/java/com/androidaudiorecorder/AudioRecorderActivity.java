// Stand-in for the (modified) Android Audio Recorder library's recorder screen: records the
// microphone with MediaRecorder (AAC) to the given file path and returns it in the "filePath"
// extra on "Done"; plays the recording, or the given URL, with MediaPlayer. Disabled, it only plays.
package com.androidaudiorecorder;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

public class AudioRecorderActivity extends Activity {

    private String filePath;
    private String url;
    private long duration;
    private boolean recorded;
    private MediaRecorder recorder;
    private MediaPlayer player;
    private TextView status;
    private Button recordButton;
    private Button playButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        filePath = intent.getStringExtra(AndroidAudioRecorder.EXTRA_FILE_PATH);
        url = intent.getStringExtra(AndroidAudioRecorder.EXTRA_URL);
        duration = intent.getLongExtra(AndroidAudioRecorder.EXTRA_DURATION, 0);
        boolean disable = intent.getBooleanExtra(AndroidAudioRecorder.EXTRA_DISABLE, false);
        if (intent.getBooleanExtra(AndroidAudioRecorder.EXTRA_KEEP_DISPLAY_ON, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (filePath == null && !disable) {
            filePath = new File(getCacheDir(), "record_" + System.currentTimeMillis() + ".aac").getPath();
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        status = new TextView(this);
        recordButton = new Button(this);
        playButton = new Button(this);
        Button doneButton = new Button(this);
        recordButton.setText("Record");
        playButton.setText("Play");
        doneButton.setText("Done");
        layout.addView(status);
        layout.addView(recordButton);
        layout.addView(playButton);
        layout.addView(doneButton);
        setContentView(layout);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder != null) {
                    stopRecording();
                } else {
                    startRecording();
                }
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    stopPlaying();
                } else {
                    startPlaying();
                }
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecording();
                if (recorded) {
                    setResult(RESULT_OK, new Intent().putExtra(AndroidAudioRecorder.EXTRA_FILE_PATH, filePath));
                }
                finish();
            }
        });
        if (disable) {
            recordButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.GONE);
        }
        if (intent.getBooleanExtra(AndroidAudioRecorder.EXTRA_AUTO_START, false)) {
            if (disable) {
                startPlaying();
            } else {
                startRecording();
            }
        }
    }

    private void startRecording() {
        stopPlaying();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(filePath);
            if (duration > 0) {
                recorder.setMaxDuration((int) (duration * 1000));
            }
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        stopRecording();
                    }
                }
            });
            recorder.prepare();
            recorder.start();
            status.setText("Recording…");
            recordButton.setText("Stop");
        } catch (IOException | RuntimeException e) {
            recorder.release();
            recorder = null;
            status.setText("Cannot record: " + e.getMessage());
        }
    }

    private void stopRecording() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
            recorded = true;
            status.setText("Recorded");
        } catch (RuntimeException e) {
            // Stopped before any sound was taken: there is no recording.
            status.setText("Nothing recorded");
        }
        recorder.release();
        recorder = null;
        recordButton.setText("Record");
    }

    private void startPlaying() {
        String source = filePath != null && new File(filePath).exists() ? filePath : url;
        if (source == null) {
            status.setText("Nothing to play");
            return;
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(source);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlaying();
                }
            });
            player.prepareAsync();
            status.setText("Playing");
            playButton.setText("Stop");
        } catch (IOException | RuntimeException e) {
            player.release();
            player = null;
            status.setText("Cannot play: " + e.getMessage());
        }
    }

    private void stopPlaying() {
        if (player != null) {
            player.release();
            player = null;
            status.setText("");
            playButton.setText("Play");
        }
    }

    @Override
    protected void onDestroy() {
        stopRecording();
        stopPlaying();
        super.onDestroy();
    }
}
