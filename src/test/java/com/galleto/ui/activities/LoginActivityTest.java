/*
 * Exercises LoginActivity after TestSupport.startApi. setUp waits until the event spinner holds
 * the two loaded events; each test then logs in through the form or answers the permission request
 * the activity makes on start. A successful login stores user id, identity and event id in the
 * "markzone" preferences and opens HomeActivity. A refused one shows the server's message and
 * stores nothing.
 */
package com.galleto.ui.activities;

import static com.galleto.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.galleto.R;
import com.galleto.TestSupport;
import com.galleto.permissions.PermissionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startApi();
        // PermissionManager is a process-wide singleton; each test starts as a fresh process would.
        ReflectionHelpers.setStaticField(PermissionManager.class, "instance", null);
        activity = Robolectric.setupActivity(LoginActivity.class);
        final Spinner events = activity.findViewById(R.id.spn_events);
        await(() -> events.getCount() == 2);
        // The first started intent is the system's permission request.
        shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Chooses an event by spinner position, fills the form and taps login. The result arrives
     * later, so callers wait for it.
     */
    private void logIn(int event, String email, String password) {
        ((Spinner) activity.findViewById(R.id.spn_events)).setSelection(event);
        ((EditText) activity.findViewById(R.id.et_email)).setText(email);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void logInSavesTheUserAndOpensHome() throws Exception {
        logIn(1, "anna@example.com", "autumn");
        await(() -> activity.isFinishing());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The user id and identity come from the server's reply. Spinner position 1 is stored as
        // event "2", so the saved id is the loaded event's, not its position.
        SharedPreferences prefs = activity.getSharedPreferences("markzone", Context.MODE_PRIVATE);
        assertEquals("21", prefs.getString("user_id", null));
        assertEquals("anna-expo", prefs.getString("identity", null));
        assertEquals("2", prefs.getString("event", null));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        // The credentials that succeed with position 1 are refused with position 0, so they are
        // checked per event.
        logIn(0, "anna@example.com", "autumn");
        await(() -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast()));

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(activity.getSharedPreferences("markzone", Context.MODE_PRIVATE).getString("user_id", null));
    }

    @Test
    public void askedPermissionsAndADenialIsNamed() throws Exception {
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.RECORD_AUDIO));

        // int arrays start at 0, which is PERMISSION_GRANTED, so every permission but the last is
        // granted and only the last is denied; the toast has to name that one.
        int[] results = new int[asked.length];
        results[asked.length - 1] = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(1, asked, results);
        await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(activity.getString(R.string.msg_permission_denied, asked[asked.length - 1]),
                ShadowToast.getTextOfLatestToast());
    }
}
