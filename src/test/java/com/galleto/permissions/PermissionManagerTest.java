/*
 * Drives PermissionManager through a Robolectric activity. Requests go in through
 * requestPermissions and answers come back through onRequestPermissionsResult, while each Recorder
 * logs the callbacks it receives. setUp clears the singleton's static instance, so no pending
 * request carries over from one test to the next. After every request and answer the main looper
 * is idled, so callbacks posted to the main thread run before the assertions. A started activity
 * is taken as the sign that the system permission dialog was requested.
 */
package com.galleto.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    /**
     * The platform defines no such permission, so this name exercises the not-found path.
     */
    private static final String UNKNOWN = "com.example.permission.UNKNOWN";

    private Activity activity;
    private PermissionManager manager;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(PermissionManager.class, "instance", null);
        manager = PermissionManager.getInstance();
        activity = Robolectric.setupActivity(Activity.class);
    }

    /**
     * continueOnNotFound is returned for every permission passed to shouldContinueOnNotFound.
     */
    private static class Recorder extends PermissionListener {
        final List<String> calls = new ArrayList<>();
        final boolean continueOnNotFound;

        Recorder(boolean continueOnNotFound) {
            this.continueOnNotFound = continueOnNotFound;
        }

        @Override
        public void onPermissionDenied(String permission) {
            calls.add("denied " + permission);
        }

        @Override
        public void onAllPermissionsGranted() {
            calls.add("granted");
        }

        @Override
        public boolean shouldContinueOnNotFound(String permission) {
            return continueOnNotFound;
        }
    }

    private List<String> request(Recorder listener, String... permissions) {
        manager.requestPermissions(activity, permissions, listener);
        shadowOf(Looper.getMainLooper()).idle();
        return listener.calls;
    }

    private void answer(String[] permissions, int... results) {
        manager.onRequestPermissionsResult(permissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantedAndUnknownPermissionsNeedNoRequest() {
        shadowOf(activity.getApplication()).grantPermissions(AUDIO);

        // AUDIO is already granted, and UNKNOWN is passed over because the recorder continues, so
        // "granted" comes back without any dialog. With continueOnNotFound false, UNKNOWN is
        // reported as denied instead.
        assertEquals("[granted]", request(new Recorder(true), AUDIO, UNKNOWN).toString());
        assertEquals("[denied " + UNKNOWN + "]", request(new Recorder(false), UNKNOWN).toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void allMustBeGrantedButOneDenialEndsTheRequest() {
        Recorder both = new Recorder(true);
        // Neither callback fires before an answer arrives; only the dialog request is seen.
        assertEquals("[]", request(both, AUDIO, PHONE).toString());
        assertNotNull(shadowOf(activity).getNextStartedActivity());

        // Answers may come in separate calls; "granted" follows only once the last pending
        // permission is granted.
        answer(new String[] {AUDIO}, PackageManager.PERMISSION_GRANTED);
        assertEquals("[]", both.calls.toString());
        answer(new String[] {PHONE}, PackageManager.PERMISSION_GRANTED);
        assertEquals("[granted]", both.calls.toString());

        Recorder denied = new Recorder(true);
        request(denied, AUDIO, PHONE);
        // AUDIO's denial is reported once, and PHONE's grant in the same answer does not lead to
        // "granted".
        answer(new String[] {AUDIO, PHONE}, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED);
        assertEquals("[denied " + AUDIO + "]", denied.calls.toString());
    }

    @Test
    public void aPendingPermissionIsNotAskedForAgain() {
        Recorder first = new Recorder(true);
        request(first, AUDIO);
        assertNotNull(shadowOf(activity).getNextStartedActivity());

        Recorder second = new Recorder(true);
        // AUDIO is still pending, so no second dialog starts, yet the single answer reaches both
        // listeners.
        request(second, AUDIO);
        assertNull(shadowOf(activity).getNextStartedActivity());

        answer(new String[] {AUDIO}, PackageManager.PERMISSION_GRANTED);
        assertEquals("[granted]", first.calls.toString());
        assertEquals("[granted]", second.calls.toString());
    }

    @Test
    public void aListenerHearsOnlyThePermissionsItAskedFor() {
        Recorder audio = new Recorder(true);
        Recorder phone = new Recorder(true);
        request(audio, AUDIO);
        request(phone, PHONE);

        // Each answer reaches only the listener that asked for that permission; audio stays
        // pending until its own answer arrives.
        answer(new String[] {PHONE}, PackageManager.PERMISSION_DENIED);
        assertEquals("[denied " + PHONE + "]", phone.calls.toString());
        assertEquals("[]", audio.calls.toString());
        answer(new String[] {AUDIO}, PackageManager.PERMISSION_GRANTED);
        assertEquals("[granted]", audio.calls.toString());
    }
}
