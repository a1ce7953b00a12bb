/*
 * Drives CallingActivity under Robolectric after TestSupport.startApi and checks the connected
 * screen, the call timer, error dialogs, audio routing and the proximity wake lock. Each test
 * seeds the "markzone" preferences and launches the activity through call(). Most tests then wait
 * in connect() until the status line reads connected before acting on the screen or calling the
 * activity's listener methods directly. Delays on the main thread are stepped through with
 * idleFor, which advances the looper's clock instead of sleeping.
 */
package com.galleto.ui.activities;

import static com.galleto.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galleto.R;
import com.galleto.TestSupport;
import com.galleto.api.ApiClient;
import com.galleto.utils.CallReceiver;
import com.twilio.client.Connection;
import com.twilio.client.Twilio;
import com.twilio.client.impl.sound.SoundPool;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CallingActivityTest {

    /**
     * Set by call(), so a test must run call() or connect() before using any of these.
     */
    private ActivityController<CallingActivity> controller;
    private CallingActivity activity;
    private TextView status;

    @Before
    public void setUp() throws Exception {
        TestSupport.startApi();
        // The SDK stand-in keeps the application it was initialized with, as for a whole process.
        ReflectionHelpers.setStaticField(Twilio.class, "context", null);
    }

    @After
    public void tearDown() {
        // Stops the sound pool's play thread, which this host never tells that a sound has ended.
        SoundPool sounds = ReflectionHelpers.getStaticField(Twilio.class, "soundPool");
        sounds.release();
    }

    /**
     * Seeds the preferences the activity reads and starts it with a caller's extras. commit()
     * writes synchronously, so the values are in place before setup() creates the activity.
     * connect() passes an identity that reaches a connection, and the device-error test passes one
     * that has no token.
     */
    private void call(String identity) {
        RuntimeEnvironment.getApplication().getSharedPreferences("markzone", Context.MODE_PRIVATE).edit()
                .putString("identity", identity).putString("event", "1").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallingActivity.class)
                .putExtra("caller_name", "Carla Mendes")
                .putExtra("caller_number", "+15550101")
                .putExtra("call-category", "Leads");
        // setup() takes the activity through create, start and resume, so whatever it starts on
        // creation is already under way when call() returns.
        controller = Robolectric.buildActivity(CallingActivity.class, intent).setup();
        activity = controller.get();
        status = activity.findViewById(R.id.tv_call_status);
    }

    private void connect() throws Exception {
        call("anna");
        // The status is compared with the connected string resource rather than a literal.
        // connect() is the precondition of every test that touches the call controls or
        // activeConnection.
        await(() -> activity.getString(R.string.txt_connected).equals(status.getText().toString()));
    }

    /**
     * The activity must leave for HomeActivity between 1.9 and 2.1 seconds of looper time after
     * the call ends. At 1900 ms it is still open; after another 200 ms (2100 ms in all) it is
     * finishing and has started HomeActivity, which checks a delay of about two seconds without
     * pinning the exact value.
     */
    private void assertReturnsHomeAfterTwoSeconds() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCallConnectsCountsAndEndsWithTheEndButton() throws Exception {
        connect();
        assertEquals("+15550101", ((TextView) activity.findViewById(R.id.tv_caller_number)).getText().toString());

        // The host leaves the window hidden, and a Chronometer ticks only in a visible window.
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(),
                "dispatchAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // 3.5 seconds of looper time reads 00:03 because the chronometer shows whole elapsed
        // seconds; the end-call toast below reports the same 3 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("00:03", ((TextView) activity.findViewById(R.id.tv_caller_in_time)).getText().toString());

        // Back during a call only warns with the msg_back toast; the call goes on and the activity
        // stays open.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.msg_back), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btn_end_call).performClick();
        assertEquals("Elapsed seconds: 3", ShadowToast.getTextOfLatestToast());
        assertReturnsHomeAfterTwoSeconds();
    }

    @Test
    public void anIdentityWithoutATokenShowsTheDeviceError() throws Exception {
        // An identity with no token raises an AlertDialog together with the msg_device toast, and
        // the dialog's positive button closes the activity.
        call("nobody");
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.msg_device), ShadowToast.getTextOfLatestToast());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the button click posted before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTokenRequestTheServerRefusesShowsAnErrorThatLeadsHome() throws Exception {
        String api = System.getProperty("api.url");
        // Clearing retrofit makes ApiClient build a new client, so the next one is built with the
        // changed api.url, whose "/closed/" path the server refuses.
        ReflectionHelpers.setStaticField(ApiClient.class, "retrofit", null);
        System.setProperty("api.url", api.replace("/api/", "/closed/"));
        try {
            call("anna");
        } finally {
            // Restored in finally, with retrofit cleared again, so even a failing setup leaves
            // neither the closed URL nor a client built on it to later tests.
            System.setProperty("api.url", api);
            ReflectionHelpers.setStaticField(ApiClient.class, "retrofit", null);
        }
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void errorsThatEndTheCall() throws Exception {
        connect();
        // Read by reflection so that onDisconnected can be called with error codes directly,
        // without a real failure.
        Connection connection = ReflectionHelpers.getField(activity, "activeConnection");

        // Code 31005 leaves a dialog showing. 31000 in the next step shows msg_call_error and ends
        // the call with the usual delayed return home.
        activity.onDisconnected(connection, 31005, "media failed");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());

        activity.onDisconnected(connection, 31000, "gone");
        assertEquals(activity.getString(R.string.msg_call_error), ShadowToast.getTextOfLatestToast());
        assertReturnsHomeAfterTwoSeconds();
    }

    @Test
    public void muteSpeakerAndProximity() throws Exception {
        connect();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        ToggleButton mute = activity.findViewById(R.id.tgl_mute);
        // The mute toggle is inverted: unchecked mutes the microphone and checked lets it through.
        mute.setChecked(false);
        assertTrue(audio.isMicrophoneMute());
        mute.setChecked(true);
        assertFalse(audio.isMicrophoneMute());

        ((ToggleButton) activity.findViewById(R.id.tgl_speaker)).setChecked(true);
        // Turning the speaker on also switches the audio mode to MODE_IN_COMMUNICATION.
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());

        // A reading of 0 holds the wake lock and 5 releases it.
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        activity.onSensorChanged(SensorEventBuilder.newBuilder(proximity, new float[] {0f}).build());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        activity.onSensorChanged(SensorEventBuilder.newBuilder(proximity, new float[] {5f}).build());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void theSpeakerLeavesTheAudioAsItWasWhenAnErrorEndsTheCall() throws Exception {
        connect();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        ToggleButton speaker = activity.findViewById(R.id.tgl_speaker);
        // On, off, on ends with the speaker on, so the restore checked below starts from a route
        // that was set and cleared before.
        speaker.setChecked(true);
        speaker.setChecked(false);
        speaker.setChecked(true);

        activity.onDisconnected(ReflectionHelpers.getField(activity, "activeConnection"), 31000, "gone");
        assertReturnsHomeAfterTwoSeconds();
        // The audio is checked only after the full lifecycle ends, so the assertions hold whether
        // the restore happens when the error arrives or on destroy.
        controller.pause().stop().destroy();
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void aPhoneCallMutesTheCallUntilThePhoneIsIdle() throws Exception {
        connect();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        ToggleButton mute = activity.findViewById(R.id.tgl_mute);
        // Creating the CallReceiver service runs its onCreate, which this test needs for
        // phone-state changes to reach the call.
        Robolectric.buildService(CallReceiver.class).create();
        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

        // A ringing phone call unchecks the mute toggle and mutes the microphone; returning to
        // idle checks it and unmutes. Each idle() runs the posted work between a state change and
        // the checks.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mute.isChecked());
        assertTrue(audio.isMicrophoneMute());

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mute.isChecked());
        assertFalse(audio.isMicrophoneMute());
    }
}
