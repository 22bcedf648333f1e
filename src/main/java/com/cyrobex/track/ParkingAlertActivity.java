/*
 * Shows a full-screen alarm built entirely from intent extras and loops a ringtone at full media
 * volume until the user acts. onCreate reads the title, message, button labels and colours from
 * the extras, saves the current music-stream volume, raises it to the maximum and calls playSound.
 * onCompletion then releases each finished player and starts a new one, so the tone repeats with
 * no end of its own. Dismiss, the settings button, a later pause and destroy all stop and release
 * alarmPlayer and restore the saved volume; the settings button also opens AssetDetailActivity
 * with the device id.
 */
package com.cyrobex.track;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyrobex.track.manager.LocalePreferences;

/**
 * Handles both its own buttons and the completion of its media players, so one instance drives the
 * whole alarm loop.
 */
public class ParkingAlertActivity extends Activity implements MediaPlayer.OnCompletionListener, View.OnClickListener {
    /**
     * Extra keys shared with PushNotificationService, which copies the whole push bundle into the
     * launching intent, so each string must match the key carried by the incoming message.
     */
    public static String TRACK_ALARM = "trk-alarm";
    public static String TRACK_ALARM_TITLE = "trk-alarm-title";
    public static String TRACK_ALARM_MESSAGE = "trk-alarm-message";
    public static String TRACK_ALARM_BUTTON_OK_TEXT = "t-a-o-t";
    public static String TRACK_ALARM_BUTTON_CANCEL_TEXT = "t-c-t";
    /**
     * The value under this key is passed on to AssetDetailActivity as the "data" extra when the
     * settings button is pressed.
     */
    public static String TRACK_ALARM_DEVICE_ID = "trk-alarm-data";
    /**
     * The three colour extras go through Color.parseColor, so they must be strings such as
     * "#RRGGBB" or "#AARRGGBB"; any other text throws and onCreate does not complete.
     */
    public static String TRACK_ALARM_TEXT_COLOR = "trk-alarm-txt-clr";
    public static String TRACK_ALARM_BUTTON_COLOR = "trk-alarm-btn-clr";
    public static String TRACK_ALARM_BUTTON_BCK_COLOR = "trk-alarm-btn-bck";

    /**
     * Holds the player that is currently sounding; each loop replaces it, and it is set to null
     * once released so the cleanup paths do not touch it twice.
     */
    MediaPlayer alarmPlayer;
    /**
     * True from onCreate until the first onPause, which uses it to skip that first pause instead
     * of stopping the alarm.
     */
    private boolean fromCreate;
    private Button btn_dismiss, btn_settings;
    private TextView alert_message, alert_title;

    private AudioManager am;
    /**
     * Music-stream volume read before it was raised; every stop path writes it back.
     */
    int previousVolume;
    private String data;
    private LocalePreferences localePreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localePreferences = new LocalePreferences(this);
        setContentView(R.layout.activity_parking_alert);
        btn_dismiss = (Button) findViewById(R.id.btn_dismiss);
        btn_settings=(Button) findViewById(R.id.btn_settings);
        alert_title = (TextView) findViewById(R.id.alert_title);
        alert_message = (TextView) findViewById(R.id.alert_message);
        Bundle bundle = getIntent().getExtras();
        // Title and message come straight from the extras with no fallback text.
        alert_title.setText(bundle.getString(TRACK_ALARM_TITLE));
        alert_message.setText(bundle.getString(TRACK_ALARM_MESSAGE));
        // The same text-colour extra tints both the title and the message, for example "#FF0000"
        // turns both red.
        alert_title.setTextColor(Color.parseColor(bundle.getString(TRACK_ALARM_TEXT_COLOR)));
        alert_message.setTextColor(Color.parseColor(bundle.getString(TRACK_ALARM_TEXT_COLOR)));
        data = bundle.getString(TRACK_ALARM_DEVICE_ID);
        btn_dismiss.setOnClickListener(this);

        btn_dismiss.setText(bundle.getString(TRACK_ALARM_BUTTON_CANCEL_TEXT));
        btn_settings.setText(bundle.getString(TRACK_ALARM_BUTTON_OK_TEXT));
        // Both buttons share one text colour and one background colour from the extras.
        btn_dismiss.setTextColor(Color.parseColor(bundle.getString(TRACK_ALARM_BUTTON_COLOR)));
        btn_settings.setTextColor(Color.parseColor(bundle.getString(TRACK_ALARM_BUTTON_COLOR)));
        btn_dismiss.setBackgroundColor(Color.parseColor(bundle.getString(TRACK_ALARM_BUTTON_BCK_COLOR)));
        btn_settings.setBackgroundColor(Color.parseColor(bundle.getString(TRACK_ALARM_BUTTON_BCK_COLOR)));
        btn_settings.setOnClickListener(this);
        // Set before playback starts so the pause that follows creation does not cut the alarm
        // off.
        fromCreate = true;
        // Any failure while changing the volume is swallowed, so the alarm still plays at whatever
        // volume the stream already had.
        try {
            am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                previousVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Flag 0 raises the volume silently, with no volume panel and no feedback sound.
                am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            }
        } catch (Exception e) {

        }
        playSound();
    }

    public void playSound() {
        // Maps the saved tone index to a ringtone, for example 4 selects ring5; any value outside
        // 0 to 8 falls back to ring1.
        switch (localePreferences.getAlertTones()) {
            case 0:
                alarmPlayer = MediaPlayer.create(this, R.raw.ring1);
                break;
            case 1:
                alarmPlayer = MediaPlayer.create(this, R.raw.ring2);
                break;
            case 2:
                alarmPlayer = MediaPlayer.create(this, R.raw.ring3);
                break;
            case 3:
                alarmPlayer = MediaPlayer.create(this, R.raw.ring4);
                break;
            case 4:
                alarmPlayer = MediaPlayer.create(this, R.raw.ring5);
                break;
            case 5:
                alarmPlayer = MediaPlayer.create(this, R.raw.ring6);
                break;
            case 6:
                alarmPlayer = MediaPlayer.create(this, R.raw.ring7);
                break;
            case 7:
                alarmPlayer = MediaPlayer.create(this, R.raw.ring8);
                break;
            case 8:
                alarmPlayer = MediaPlayer.create(this, R.raw.ring9);
                break;

            default:
                alarmPlayer = MediaPlayer.create(this, R.raw.ring1);
                break;
        }


        // MediaPlayer.create returns null when the resource cannot be prepared; then nothing plays
        // and, with no completion callback, the loop stops.
        if (alarmPlayer != null) {
            alarmPlayer.setOnCompletionListener(this);
            // Player gain is set to full on top of the stream already being at its maximum.
            alarmPlayer.setVolume(1.0f, 1.0f);
            alarmPlayer.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The finished player is released before a new one is created, and each repeat reads the
        // tone preference again, so a changed tone applies from the next loop.
        mediaPlayer.release();
        playSound();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers exits that bypass the buttons; after a button press alarmPlayer is already null
        // and only the volume is restored again.
        if (alarmPlayer != null) {
            alarmPlayer.stop();
            alarmPlayer.release();
            alarmPlayer = null;
        }
        // The restore uses FLAG_PLAY_SOUND, so a feedback sound plays as the volume drops back.
        if (am != null)
            am.setStreamVolume(AudioManager.STREAM_MUSIC, previousVolume, AudioManager.FLAG_PLAY_SOUND);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The first pause after onCreate only clears the flag and keeps the alarm sounding; any
        // later pause stops and releases the player and restores the volume.
        if (!fromCreate) {
            if (alarmPlayer != null) {
                alarmPlayer.stop();
                alarmPlayer.release();
                alarmPlayer = null;
            }
            if (am != null)
                am.setStreamVolume(AudioManager.STREAM_MUSIC, previousVolume, AudioManager.FLAG_PLAY_SOUND);
        } else {
            fromCreate = false;
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_dismiss:
                // finish only schedules the activity's end, so the cleanup below still runs within
                // this click.
                finish();
                if (alarmPlayer != null) {
                    alarmPlayer.stop();
                    alarmPlayer.release();
                    alarmPlayer = null;
                }
                if (am != null)
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, previousVolume, AudioManager.FLAG_PLAY_SOUND);
                break;
            case R.id.btn_settings:
                if (alarmPlayer != null) {
                    alarmPlayer.stop();
                    alarmPlayer.release();
                    alarmPlayer = null;
                }
                if (am != null)
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, previousVolume, AudioManager.FLAG_PLAY_SOUND);
                // Stops the alarm first, then opens the asset detail screen for the alarm's device
                // and closes this one.
                Intent intent = new Intent(this, AssetDetailActivity.class);
                intent.putExtra("data", data);
                startActivity(intent);

                finish();

                break;
        }
    }
}
