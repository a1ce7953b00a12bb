/*
 * Places one outgoing Twilio Client call to the number from the intent extras and shows its
 * progress. onCreate binds the views and reads the extras. initTwilio, requestToken and
 * setupDevice then chain asynchronously to initialize the SDK, fetch a capability token and create
 * or refresh the Device, which dials through connectCall. Connection and Device callbacks update
 * the status text, start the timer on connect, and send disconnects and errors to hangUp or an
 * error dialog, each ending in returnHome. Counters shared by these callbacks stop repeated dials,
 * hang-ups and token refreshes, and while the screen is visible a proximity sensor drives a
 * screen-off wake lock.
 */
package com.galleto.ui.activities;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.galleto.R;
import com.galleto.api.ApiClient;
import com.galleto.api.ApiService;
import com.galleto.api.model.TokenResponse;
import com.galleto.utils.AppUtils;
import com.galleto.utils.CallReceiver;
import com.galleto.utils.ClientIdentity;
import com.galleto.utils.CustomTextView;
import com.galleto.utils.CustomTextViewBold;
import com.galleto.utils.ProgressDialogHelper;
import com.galleto.utils.SharedPrefsHelper;
import com.twilio.client.Connection;
import com.twilio.client.ConnectionListener;
import com.twilio.client.Device;
import com.twilio.client.DeviceListener;
import com.twilio.client.PresenceEvent;
import com.twilio.client.Twilio;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

public class CallingActivity extends AppCompatActivity implements SensorEventListener, ConnectionListener, DeviceListener
{

    @BindView(R.id.tv_caller_name)
    CustomTextView tvCallerName;

    @BindView(R.id.tv_caller_number)
    CustomTextView tvCallerNumber;

    @BindView(R.id.tv_call_status)
    CustomTextView tvCallStatus;

    @BindView(R.id.tv_caller_in_time)
    CustomTextViewBold tvCallerInTime;

    @BindView(R.id.llControls)
    LinearLayout llControls;

    @BindView(R.id.tgl_mute)
    ToggleButton tglMute;

    @BindView(R.id.tgl_speaker)
    ToggleButton tglSpeaker;

    @BindView(R.id.btn_end_call)
    ImageButton btnEndCall;

    @BindView(R.id.chronometer1)
    Chronometer chronometer1;


    /**
     * The same object as this, kept so anonymous listeners and callbacks can reach the activity
     * and its fields.
     */
    private CallingActivity activityContext;
    private Bundle extras;
    private ProgressDialogHelper loadingDialog;
    private Device twilioDevice;
    private ClientIdentity clientIdentity;
    private ApiService callApi;
    private Connection activeConnection;
    private String callerName, callerNumber, callCategory;
    /**
     * MODE_INVALID means no mode has been saved yet. setInCallAudio stores the real mode here the
     * first time it enters call audio, and onDestroy restores audio only when something was saved.
     */
    private int previousAudioMode = AudioManager.MODE_INVALID;

    private AudioManager audioManager;

    /**
     * While this is 0, one token refresh is allowed on errors 31002 and 31204. setupDevice sets it
     * back to 0 after each successful setup.
     */
    private int reconnectAttempts = 0;
    /**
     * Lets hangUp run its timed return home once on the normal-end path. Only that path
     * increments it.
     */
    private int hangUpCount = 0;
    /**
     * Holds the call length in milliseconds, taken from the chronometer base; hangUp divides it by
     * 1000 for the toast.
     */
    private long elapsedSeconds;
    /**
     * connectCall dials only while this is 0. A later setupDevice run after a token refresh
     * therefore updates the device without placing a second call.
     */
    private int dialAttempts = 0;
    private SharedPrefsHelper prefs;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private PowerManager powerManager;
    private PowerManager.WakeLock inCallWakeLock;

    /**
     * Receives the local "call-event" broadcasts registered in onResume. A true "confirm" extra
     * unchecks the mute toggle and anything else checks it; the toggle's own listener then applies
     * the change to activeConnection.
     */
    private BroadcastReceiver callEventReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getExtras().getBoolean("confirm", false))
            {
                markUnmuted();
            }
            else
            {
                markMuted();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_calling);
        // Binding needs the content view in place, so it follows setContentView; the toggles used
        // below are assigned by it.
        ButterKnife.bind(this);

        extras = getIntent().getExtras();
        if (extras != null)
        {
            callerName = extras.getString("caller_name");
            callerNumber = extras.getString("caller_number");
            callCategory = extras.getString("call-category");
        }

        activityContext = this;
        loadingDialog = new ProgressDialogHelper(activityContext);
        prefs = new SharedPrefsHelper(activityContext, "markzone");


        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);


        // Built here from the stored "identity". requestToken replaces it after a successful token
        // response, passing true as the third argument.
        clientIdentity = new ClientIdentity(prefs.getString("identity", ""), true, false);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        tglMute.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // A checked toggle unmutes the connection and an unchecked one mutes it. While
                // activeConnection is null the change is only visual.
                if (isChecked)
                {
                    if (activeConnection != null)
                    {
                        activeConnection.setMuted(false);
                    }
                }
                else
                {
                    if (activeConnection != null)
                    {
                        activeConnection.setMuted(true);
                    }
                }
            }
        });

        tglSpeaker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Each speaker change first switches to communication mode and takes voice-call
                // focus, saving the original mode the first time.
                setInCallAudio(true);
                if (isChecked)
                {
                    audioManager.setSpeakerphoneOn(true);
                }
                else
                {
                    audioManager.setSpeakerphoneOn(false);
                }
            }
        });


        tvCallerName.setText(callerName);
        tvCallerNumber.setText(callerNumber);
        tvCallStatus.setText(R.string.txt_init);

        // Starts the asynchronous chain that ends in connectCall; the status text and loading
        // dialog show its progress.
        initTwilio();
    }

    /**
     * With true, saves the current mode unless one is already saved, takes transient voice-call
     * focus and enters communication mode. With false, restores the saved mode and abandons focus.
     * It does nothing without an AudioManager.
     */
    private void setInCallAudio(boolean inCall)
    {
        if (audioManager == null)
        {
            return;
        }

        if (inCall)
        {
            if (previousAudioMode == AudioManager.MODE_INVALID)
            {
                previousAudioMode = audioManager.getMode();
            }
            // Focus is requested with a null listener, so focus changes caused by other apps are
            // not reported here.
            audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
        else
        {
            audioManager.setMode(previousAudioMode);
            audioManager.abandonAudioFocus(null);
        }
    }

    private void initTwilio()
    {
        // The user cannot cancel the dialog; each branch of the chain below dismisses it on
        // success or on error.
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(getString(R.string.d_msg_init));
        loadingDialog.showDialog();

        // When the SDK is already initialized, the token request starts at once.
        if (!Twilio.isInitialized())
        {
            Twilio.initialize(getApplicationContext(), new Twilio.InitListener()
            {
                public void onInitialized()
                {
                    Twilio.setLogLevel(Log.WARN);
                    requestToken(clientIdentity);
                }

                // On an init failure the dialog closes and a toast is shown, but no navigation
                // follows.
                public void onError(Exception reason)
                {
                    AppUtils.log("CallingActivity", "reason : " + reason.toString());
                    loadingDialog.dismissDialog();
                    Toast.makeText(activityContext, R.string.msg_fail_twi, Toast.LENGTH_LONG).show();
                }
            });
        }
        else
        {
            requestToken(clientIdentity);
        }
    }


    /**
     * Requests a token for this identity and the "event" value stored in prefs. On success the
     * token is stored and the device is set up or refreshed. On failure or any other status an
     * error dialog leads back home.
     */
    private void requestToken(final ClientIdentity identity)
    {
        callApi = ApiClient.getRetrofit().create(ApiService.class);
        callApi.getToken(identity.getName(), prefs.getString("event", "")).enqueue(new Callback<TokenResponse>()
        {
            @Override
            public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response)
            {
                // Only status 200 counts as success. Any other code, including other 2xx values,
                // shows the error dialog with the code appended; for example, a 401 response shows
                // the msg_device text followed by 401.
                if (response.code() == 200)
                {

                    AppUtils.log("CallingActivity", "onResponse: token received");
                    prefs.edit();
                    // The token is saved to prefs before the device is set up with it.
                    prefs.putString("token", response.body().getToken());
                    prefs.apply();

                    activityContext.clientIdentity = new ClientIdentity(identity.getName(), true,true);
                    setupDevice(response.body().getToken());

                }
                else
                {
                    loadingDialog.dismissDialog();
                    buildErrorDialog(new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            returnHome();
                        }
                    }, activityContext, "Error", getString(R.string.msg_device) + " " + response.code()).show();
                }
            }

            @Override
            public void onFailure(Call<TokenResponse> call, Throwable t)
            {
                // Network or conversion failures land here, and the throwable's message becomes
                // the dialog title.
                loadingDialog.dismissDialog();
                buildErrorDialog(new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        returnHome();
                    }
                }, activityContext, t.getMessage(), getString(R.string.msg_no_internet)).show();
            }
        });
    }

    /**
     * The first call creates the Device with this activity as its DeviceListener. Later calls,
     * after a token refresh, only pass the new token to the existing device. An exception from
     * either path ends in an error dialog that returns home.
     */
    private void setupDevice(String token)
    {
        try
        {
            if (twilioDevice == null)
            {
                twilioDevice = Twilio.createDevice(token, this);
                Intent intent = new Intent(getApplicationContext(), CallingActivity.class);
                // Incoming connections for this device open this activity through the pending
                // intent. Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and
                // refreshes its extras.
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                twilioDevice.setIncomingIntent(pendingIntent);
            }
            else
            {
                twilioDevice.updateCapabilityToken(token);
            }
            // A working token re-arms the single retry for the next 31002 or 31204 error.
            reconnectAttempts = 0;
            tvCallStatus.setText(R.string.txt_initialized);
            loadingDialog.dismissDialog();
            connectCall(callerNumber);
        }
        catch (Exception e)
        {
            Toast.makeText(activityContext, getString(R.string.msg_device), Toast.LENGTH_SHORT).show();
            loadingDialog.dismissDialog();
            buildErrorDialog(new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    returnHome();
                }
            }, activityContext, getString(R.string.msg_device), getString(R.string.msg_no_internet)).show();
        }
    }

    @Override
    public void onStartListening(Device device)
    {
        AppUtils.log("CallingActivity", "Device has started listening for incoming connections");
    }

    @Override
    public void onStopListening(Device device)
    {
        AppUtils.log("CallingActivity", "Device has stopped listening for incoming connections");
    }

    @Override
    public void onStopListening(Device device, int errorCode, String errorMessage)
    {
        AppUtils.log("CallingActivity", String.format("Device has encountered an error and has stopped" +
                " listening for incoming connections: %s", errorMessage));
    }

    @Override
    public boolean receivePresenceEvents(Device device)
    {
        // false opts this device out of presence events.
        return false;
    }

    @Override
    public void onPresenceChanged(Device device, PresenceEvent presenceEvent)
    {
        AppUtils.log("CallingActivity", "onPresenceChanged: " + presenceEvent.getName());
    }

    @Override
    public void onConnecting(Connection connection)
    {
        // Views are changed through runOnUiThread, which runs the code at once on the UI thread
        // and posts it otherwise, so these callbacks work from whatever thread the SDK uses.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                tvCallStatus.setText(R.string.txt_connecting);
            }
        });
        AppUtils.log("CallingActivity", "Attempting to connect: " + connection.getState().toString());
    }

    @Override
    public void onConnected(Connection connection)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                tvCallStatus.setText(R.string.txt_connected);
            }
        });

        AppUtils.log("CallingActivity", "Connected: " + connection.getState().toString());
        // The timer starts only on connect, so ringing time is not counted in the shown duration.
        startCallTimer();
    }

    @Override
    public void onDisconnected(Connection connection)
    {

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                tvCallStatus.setText(R.string.txt_disconnected);
            }
        });

        AppUtils.log("CallingActivity", "onDisconnected: " + connection.getState() + "  " + connection.getParameters().toString());
        // Only the tracked connection triggers cleanup. The identity check ignores disconnects of
        // any other connection. Clearing activeConnection first turns hangUp's disconnect into a
        // no-op.
        if (activeConnection != null && connection != null)
        {
            if (activeConnection == connection)
            {
                activeConnection = null;

                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        hangUp(true, "from listener");
                    }
                });
            }
        }
    }


    @Override
    public void onDisconnected(Connection connection, final int errorCode, final String errorMessage)
    {
        AppUtils.log("CallingActivity", "onDisconnected1: " + errorMessage + " " + errorCode);
        Answers.getInstance().logCustom(new CustomEvent("Call Dropped")
                .putCustomAttribute("Errors", errorMessage)
                .putCustomAttribute("Error Code", String.valueOf(errorCode)));

        // Codes 31000, 31002 and 31204 have their own handling. Any other code is treated as a
        // fatal error for the tracked connection.
        switch (errorCode)
        {
            case 31000:
                AppUtils.log("CallingActivity", "onDisconnected: " + twilioDevice.getState().toString() );
                hangUp(false, "from error 31000");
                break;
            case 31002:
                if (reconnectAttempts == 0)
                {
                    // The refresh goes back through requestToken and setupDevice. The counter
                    // blocks a second refresh until setupDevice resets it.
                    requestToken(clientIdentity);
                    reconnectAttempts++;
                }
                break;
            case 31204:
                if (reconnectAttempts == 0)
                {
                    requestToken(clientIdentity);
                    reconnectAttempts++;
                }
                break;
            default:
                // Only the tracked connection is handled: it is cleared, and a non-cancelable
                // dialog shows the code and message and returns home on Okay. Errors on any other
                // connection are only logged.
                if (activeConnection != null && connection != null)
                {
                    if (activeConnection == connection)
                    {
                        activeConnection = null;
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                loadingDialog.dismissDialog();
                                buildErrorDialog(new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        returnHome();
                                    }
                                }, activityContext, "Error", getString(R.string.msg_device) + errorCode + " " + errorMessage).show();
                                Toast.makeText(activityContext, getString(R.string.msg_device), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    AppUtils.log("CallingActivity", String.format("Connection error: %s", errorMessage));
                }
                break;
        }
    }


    /**
     * normalEnd true is the normal end: restore audio, stop the timer, show the duration and return
     * home after 2000 ms. false shows an error toast and returns home after 2000 ms. disconnect
     * runs on every call.
     */
    private void hangUp(boolean normalEnd, String reason)
    {
        // disconnect clears activeConnection before the SDK reports the end. onDisconnected's
        // identity check then fails, so it does not call hangUp a second time.
        disconnect();
        AppUtils.log("CallingActivity", "hangUp() called with: manual = [" + normalEnd + "], s = [" + reason + "]");
        // Example: the end button runs hangUp(true) and sets hangUpCount to 1. A second press only
        // disconnects and logs, with no second toast or navigation.
        if (hangUpCount < 1)
        {
            if (normalEnd)
            {
                hangUpCount++;
                // Restoring the saved mode and turning the speaker off undo the changes the
                // speaker toggle made.
                setInCallAudio(false);
                audioManager.setSpeakerphoneOn(false);
                chronometer1.stop();
                elapsedSeconds = SystemClock.elapsedRealtime() - chronometer1.getBase();

                Toast.makeText(this, "Elapsed seconds: " + (elapsedSeconds / 1000), Toast.LENGTH_SHORT).show();

                // new Handler() uses the current thread's Looper; the end button and the
                // disconnect listener both call hangUp on the UI thread. returnHome runs 2000 ms
                // later, after the duration toast has been shown.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        returnHome();
                    }
                }, 2000);
            }
            else
            {
                Toast.makeText(activityContext, R.string.msg_call_error, Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        returnHome();
                    }
                }, 2000);
            }
        }
    }

    /**
     * Sends the number and callCategory as connect parameters. The returned connection becomes
     * activeConnection, which the disconnect callbacks compare against.
     */
    private void connectCall(String phoneNumber)
    {
        if (dialAttempts < 1)
        {
            dialAttempts++;
            Map<String, String> param = new HashMap<>();
            param.put("PhoneNumber", phoneNumber);
            param.put("category", callCategory);

            if (twilioDevice != null)
            {
                activeConnection = twilioDevice.connect(param, this);
                tvCallStatus.setText(R.string.txt_dial);
            }
            else
            {
                Toast.makeText(activityContext, "No existing device", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void startCallTimer()
    {
        // The base is set to now so the display starts from zero and hangUp can subtract the base
        // to get the call length.
        chronometer1.setBase(SystemClock.elapsedRealtime());
        chronometer1.start();
        // On each tick the chronometer's text is copied into tvCallerInTime.
        chronometer1.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener()
        {
            public void onChronometerTick(Chronometer chronometer)
            {
                tvCallerInTime.setText(chronometer.getText());
            }
        });
    }

    private AlertDialog buildErrorDialog(DialogInterface.OnClickListener okListener, Context context, String title, String message)
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The dialog is not cancelable, so the Okay button is the only way out; each caller points
        // that button at returnHome.
        builder.setCancelable(false);
        builder.setIcon(R.drawable.ic_call);
        builder.setTitle(title);
        builder.setPositiveButton("Okay", okListener);
        builder.setMessage(message);
        return builder.create();
    }

    private void returnHome()
    {
        // NEW_TASK with CLEAR_TASK starts HomeActivity in a fresh task and removes this screen
        // from the back stack, and finish ends this activity too.
        startActivity(new Intent(activityContext, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    private void disconnect()
    {
        // Does nothing when no connection is tracked, so repeated calls from hangUp and onDestroy
        // have no further effect.
        if (activeConnection != null)
        {
            activeConnection.disconnect();
            activeConnection = null;
        }
    }

    @OnClick(R.id.btn_end_call)
    public void onClick()
    {
        hangUp(true, "by end button");
    }


    @Override
    public void onBackPressed()
    {
        // super is not called, so back never leaves the call screen; it only shows a toast.
        Toast.makeText(activityContext, R.string.msg_back, Toast.LENGTH_SHORT).show();
    }

    /**
     * Ends the call, restores the audio that the speaker toggle changed, releases the wake lock,
     * stops CallReceiver if it runs and stops listening for call-event broadcasts.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        disconnect();
        // Audio is restored only after setInCallAudio(true) has saved a mode.
        if (previousAudioMode != AudioManager.MODE_INVALID)
        {
            setInCallAudio(false);
            audioManager.setSpeakerphoneOn(false);
        }
        releaseWakeLock();

        // Stops the CallReceiver service that onResume started, if AppUtils reports it as running.
        if (new AppUtils(activityContext).isServiceRunning(CallReceiver.class))
        {
            stopService(new Intent(activityContext, CallReceiver.class));
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(callEventReceiver);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Starts CallReceiver if it is not already running, then listens for local "call-event"
        // broadcasts. Both stay active across onPause until onDestroy.
        if (!new AppUtils(activityContext).isServiceRunning(CallReceiver.class))
        {
            startService(new Intent(activityContext, CallReceiver.class));
        }

        IntentFilter intentFilter = new IntentFilter("call-event");
        LocalBroadcastManager.getInstance(this).registerReceiver(callEventReceiver, intentFilter);
        // The proximity listener is registered here and removed in onPause, so the wake lock
        // changes only while this screen is in front.
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);

    }

    private void markMuted()
    {
        if (tglMute != null)
        {
            tglMute.setChecked(true);
        }
    }

    private void markUnmuted()
    {
        if (tglMute != null)
        {
            tglMute.setChecked(false);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        AppUtils.log("CallingActivity", "onSensorChanged: " + event.sensor.getType() + "value : " + event.values[0]);
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY)
        {
            // Readings from -4 to 4 count as near: a reading of 0 acquires the wake lock, and 5
            // releases it.
            if (event.values[0] >= -4 && event.values[0] <= 4)
            {
                // Near
                acquireWakeLock();

            }
            else
            {
                // Far
                releaseWakeLock();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    public void acquireWakeLock()
    {
        // The lock is created and acquired only on Lollipop and later; on older versions this
        // method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // The lock is created once and reused. acquire has no timeout, so the lock stays held
            // until releaseWakeLock.
            if (inCallWakeLock == null)
            {
                inCallWakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "incall");
            }
            if (!inCallWakeLock.isHeld())
            {
                AppUtils.log("CallingActivity", "New call active : acquiring incall (CPU only) wake lock");
                inCallWakeLock.acquire();
            }
            else
            {
                AppUtils.log("CallingActivity", "New call active while incall (CPU only) wake lock already active");
            }
        }
    }

    public void releaseWakeLock()
    {
        // Releases the lock only when one exists and is held; otherwise it just logs.
        if (inCallWakeLock != null && inCallWakeLock.isHeld())
        {
            inCallWakeLock.release();
            AppUtils.log("CallingActivity", "Last call ended: releasing incall (CPU only) wake lock");
        }
        else
        {
            AppUtils.log("CallingActivity", "Last call ended: no incall (CPU only) wake lock were held");
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Unregistering stops proximity updates while paused. The broadcast receiver and
        // CallReceiver stay active until onDestroy.
        sensorManager.unregisterListener(this);


    }
}
