/*
 * Loads the event list into the spinner when the screen is created and starts the request for the
 * manifest's permissions. A tap on the login button then sends the typed email and password with
 * the selected event's id. A successful login stores user_id, identity and event in the "markzone"
 * preferences, which the later screens read, and replaces this screen with HomeActivity. The
 * system's permission results are forwarded to PermissionManager, which reports them to the
 * listener. Errors from either request appear as toasts and leave the screen unchanged.
 */
package com.galleto.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.galleto.R;
import com.galleto.adapters.EventSpinnerAdapter;
import com.galleto.api.ApiClient;
import com.galleto.api.ApiService;
import com.galleto.api.model.EventsResponse;
import com.galleto.api.model.LoginResponse;
import com.galleto.permissions.PermissionListener;
import com.galleto.permissions.PermissionManager;
import com.galleto.utils.SharedPrefsHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The start: loads the events into a spinner, asks for the manifest's permissions and logs in
 * for the chosen event.
 */
public class LoginActivity extends AppCompatActivity {

    private Spinner spnEvents;
    private EditText etEmail;
    private EditText etPassword;
    /**
     * eventAdapter is built on this same list instance; loadEvents refills it in place and then
     * notifies the adapter.
     */
    private List<EventsResponse.Event> events = new ArrayList<>();
    private EventSpinnerAdapter eventAdapter;
    private ApiService apiService;

    /**
     * Kept in a field: PermissionManager holds listeners only weakly.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onPermissionDenied(String permission) {
            // Each denied permission gets its own long toast naming it.
            Toast.makeText(LoginActivity.this, getString(R.string.msg_permission_denied, permission),
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onAllPermissionsGranted() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        spnEvents = findViewById(R.id.spn_events);
        etEmail = findViewById(R.id.et_email);
        etPassword = findViewById(R.id.et_password);

        eventAdapter = new EventSpinnerAdapter(this, events);
        spnEvents.setAdapter(eventAdapter);
        apiService = ApiClient.getRetrofit().create(ApiService.class);
        // Runs after eventAdapter and apiService are set, because the request uses apiService and
        // its callback uses eventAdapter.
        loadEvents();

        // Passes the field rather than a new listener; see the field's comment about weak
        // references.
        PermissionManager.getInstance().requestManifestPermissions(this, permissionListener);

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void loadEvents() {
        apiService.getEvents().enqueue(new Callback<EventsResponse>() {
            @Override
            public void onResponse(Call<EventsResponse> call, Response<EventsResponse> response) {
                // The && short-circuits, so the body is read only on a 200. A 200 whose status is
                // false also shows the generic error.
                if (response.code() == 200 && response.body().isStatus()) {
                    // Clearing first means a reload replaces the list instead of appending to it.
                    events.clear();
                    events.addAll(response.body().getData());
                    eventAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(LoginActivity.this, R.string.unexpected_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<EventsResponse> call, Throwable t) {
                Toast.makeText(LoginActivity.this, R.string.msg_internet_conn, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void login() {
        // An empty list, whether the load failed, returned nothing or has not finished, leaves the
        // spinner with no valid selection. Reading a position from it would not give a usable
        // event.
        if (events.isEmpty()) {
            Toast.makeText(this, R.string.msg_internet_conn, Toast.LENGTH_SHORT).show();
            return;
        }
        // The id is taken when the button is tapped and made final, so the callback saves this id
        // even if the spinner changes before the response arrives.
        final String event = eventAdapter.getEvent(spnEvents.getSelectedItemPosition()).getId();
        apiService.login(etEmail.getText().toString(), etPassword.getText().toString(), event)
                .enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                        LoginResponse loginResponse = response.body();
                        if (response.code() != 200) {
                            Toast.makeText(LoginActivity.this, R.string.unexpected_error, Toast.LENGTH_SHORT).show();
                        } else if (loginResponse.isStatus()) {
                            SharedPrefsHelper prefs = new SharedPrefsHelper(LoginActivity.this, "markzone");
                            // edit() must come first, because putString writes into the Editor
                            // that edit() creates; apply() then commits all three values together.
                            prefs.edit();
                            prefs.putString("user_id", loginResponse.getId());
                            prefs.putString("identity", loginResponse.getIdentity());
                            prefs.putString("event", event);
                            prefs.apply();
                            startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                            // finish removes the login screen, so pressing back from HomeActivity
                            // does not return here.
                            finish();
                        } else {
                            Toast.makeText(LoginActivity.this, loginResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginResponse> call, Throwable t) {
                        Toast.makeText(LoginActivity.this, R.string.msg_internet_conn, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the permission names and results are forwarded; PermissionManager matches them to
        // pending requests without the request code.
        PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
    }
}
