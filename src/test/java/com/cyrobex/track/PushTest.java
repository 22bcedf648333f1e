/*
 * Tests how the app reacts to push messages and to a new push token. push builds a GCM-style
 * intent from key and value pairs and runs it through PushNotificationService. The first test
 * sends mx-ext actions through the splash screen, then through new intents on a running
 * BaseActivity, then as a push that logs out. The second test sends parking alarms for an unknown
 * and a stored account and drives the alarm screen's two buttons. The last test checks that a
 * refreshed token shows up in the SDK's log.
 */
package com.cyrobex.track;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import com.cyrobex.track.dialog.CreateTaskDialog;
import com.cyrobex.track.dialog.ExpenseDetailDialog;
import com.cyrobex.track.fragment.employee.EmpExpenseFragment;
import com.cyrobex.track.fragment.employee.EmpTaskFragment;
import com.cyrobex.track.util.Utils;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push actions, the parking alarm and the push token. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestBase {

    /** Delivers a GCM data message to the app's push service. */
    static void push(String... keyValues) {
        Intent message = new Intent();
        // Arguments are read in pairs, key then value, so an odd count fails on the last key with
        // an index error.
        for (int i = 0; i < keyValues.length; i += 2) message.putExtra(keyValues[i], keyValues[i + 1]);
        // The service is created and then handed the intent through startCommand with start id 1.
        Robolectric.buildService(PushNotificationService.class, message).create().startCommand(0, 1);
    }

    static void pushAlarm(String customerId) {
        // Every field of a parking alarm, aimed at the given customer id; trk-alarm-data carries
        // the asset id a1.
        push("trk-alarm", "PARKING", "trk-alarm-title", "Tata Ace moved", "trk-alarm-message", "Moved while parked",
                "trk-alarm-data", "a1", "trk-alarm-txt-clr", "#ffffff", "trk-alarm-btn-clr", "#000000",
                "trk-alarm-btn-bck", "#f5a623", "trk-cust-id", customerId, "t-a-o-t", "Settings", "t-c-t", "Dismiss");
    }

    @Test
    public void pushActionsOpenAnAssetAChannelDetailOrLogOut() throws Exception {
        signIn("admin@example.com", "secret1");
        // A push tapped while the app is closed: the splash hands the action to the main screen.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), StartActivity.class).putExtra("mx-ext", "asset:a1:c1");
        // A cold launch: the splash activity receives the action that a tapped push would carry.
        Robolectric.buildActivity(StartActivity.class, launch).setup();
        // Advances the main looper's clock by four seconds so the splash's delayed work runs and
        // starts the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        // The activity the splash started is built from its intent, and it passes the asset on to
        // the next activity with data a1.
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class, nextStartedActivity()).setup();
        assertEquals("a1", nextStartedActivity().getStringExtra("data"));

        // While running: a task, then an expense of a sub-channel, each with its detail.
        controller = Robolectric.buildActivity(BaseActivity.class, new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class)).setup();
        BaseActivity base = controller.get();
        // A running activity gets the action through newIntent. The task channel must open in the
        // container with the detail dialog for tk1 on top.
        controller.newIntent(new Intent().putExtra("mx-ext", "screen:ch-employee_task:c1").putExtra("detailId", "tk1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(base.getSupportFragmentManager().findFragmentById(R.id.container) instanceof EmpTaskFragment);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CreateTaskDialog);
        controller.newIntent(new Intent().putExtra("mx-ext", "screen:ch-employee_expense:c1").putExtra("detailId", "ex1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(base.getSupportFragmentManager().findFragmentById(R.id.container) instanceof EmpExpenseFragment);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExpenseDetailDialog);
        // An asset of an account the user doesn't have is ignored.
        controller.newIntent(new Intent().putExtra("mx-ext", "asset:a1:c9"));
        // No activity starts for an account the user does not have.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The SDK's in-app message reaches the running screen: log out.
        push("mx-ext", "log_out");
        SessionTest.opened(LoginActivity.class);
        // After logout the stored user is gone.
        assertNull(Utils.readUserFromPref(base));
    }

    @Test
    public void parkingAlarmRingsTheChosenToneForAStoredAccount() throws Exception {
        // Every media source reports a 1000 ms duration, so the alarm's player can be prepared and
        // started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        BaseActivity base = signIn("admin@example.com", "secret1");
        pushAlarm("c9");
        // Account c9 is not stored, so the alarm opens no screen; c2 is stored and starts
        // ParkingAlertActivity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        pushAlarm("c2");
        Intent alarmIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ParkingAlertActivity.class.getName(), alarmIntent.getComponent().getClassName());

        AudioManager audio = (AudioManager) base.getSystemService(Context.AUDIO_SERVICE);
        // Volume 3 is set first so the test can see the alarm raise it to the maximum and dismiss
        // put it back.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        ParkingAlertActivity alarm = Robolectric.buildActivity(ParkingAlertActivity.class, alarmIntent).setup().get();
        assertEquals("Moved while parked", ((TextView) alarm.findViewById(R.id.alert_message)).getText().toString());
        MediaPlayer player = alarm.alarmPlayer;
        // The account's parking tone is the third.
        assertEquals(R.raw.ring3, shadowOf(player).getSourceResId());
        assertTrue(player.isPlaying());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        alarm.findViewById(R.id.btn_dismiss).performClick();
        // Dismiss stops and releases the player, restores volume 3 and finishes the screen.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(alarm.isFinishing());

        // The same alarm intent opens a second screen to try the settings button.
        alarm = Robolectric.buildActivity(ParkingAlertActivity.class, alarmIntent).setup().get();
        alarm.findViewById(R.id.btn_settings).performClick();
        Intent asset = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Class name and data extra are compared as one string, so a mismatch in either fails.
        assertEquals(AssetDetailActivity.class.getName() + "a1", asset.getComponent().getClassName() + asset.getStringExtra("data"));
        // Settings also drops the player reference.
        assertNull(alarm.alarmPlayer);
    }

    @Test
    public void newPushTokenGoesToUninstallTracking() throws Exception {
        Robolectric.buildService(PushNotificationTokenRefresher.class).create().startCommand(0, 1);
        // Requests the token with the same sender id and scope, to compare it with the logged one.
        String token = InstanceID.getInstance(RuntimeEnvironment.getApplication()).getToken("YOUR_GCM_SENDER_ID", GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        boolean handedOn = false;
        // Any log line under the tag that names this token sets the flag; the loop checks every
        // line.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobcoxSDK")) handedOn |= item.msg.equals("uninstall tracking token " + token);
        assertTrue(handedOn);
    }
}
