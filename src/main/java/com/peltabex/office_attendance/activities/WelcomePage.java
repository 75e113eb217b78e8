/*
 * A welcome screen that shows a stored message and plays the default alarm sound once. It lets the
 * user go on to CheckPermission only when both the network and GPS are on. At creation it also
 * connects a GoogleApiClient with location services. Once connected, it asks for fine location if
 * needed, then requests high-accuracy updates every three seconds and checks the location
 * settings. When the settings check needs it, it shows the system fix-up dialog. Cancelling that
 * dialog closes the screen. The alarm stops on the stop button, in onPause and when start
 * succeeds.
 */
package com.peltabex.office_attendance.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.MyApplication;
import com.peltabex.office_attendance.model_classes.PrefsManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;

import java.util.ArrayList;
import java.util.List;

public class WelcomePage extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    TextView messageText;
    Button netToggleButton,stopAlarmButton;
    CardView netCard;
    /**
     * Created in connectGoogleApi; requestLocationUpdates checks it for null and connection before
     * using it.
     */
    private GoogleApiClient apiClient;
    /**
     * Set only from getLastLocation; onLocationChanged leaves it unchanged.
     */
    private Location lastLocation;
    /**
     * May be null when no default alarm sound resolves, so every use is guarded.
     */
    Ringtone alarmRingtone;

    private synchronized void connectGoogleApi() {
        // enableAutoManage ties the client to this activity's lifecycle with client id 0. This
        // activity receives both the connection and the failure callbacks, and onConnected
        // continues into checkLocationPermission.
        apiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, 0, this)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .addApi(LocationServices.API).build();
        apiClient.connect();
    }
    private void checkLocationPermission() {
        int hasLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        List<String> permissions = new ArrayList<String>();
        // Only fine location is checked. If it is granted, updates start at once. Otherwise the
        // system dialog opens with request code 2.
        if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        } if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 2);
        }
        else requestLocationUpdates();
    }
    private void requestLocationUpdates() {

        // This is a no-op until the client is connected and the permission is granted, so early
        // calls from onActivityResult do nothing.
        if(apiClient!=null && apiClient.isConnected()) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                LocationRequest request = new LocationRequest();
                // Both the normal and the fastest interval are 3000 ms.
                final long UPDATE_INTERVAL = 3000;
                final long FASTEST_INTERVAL = 3000; /* 3 sec */

                request.setInterval(UPDATE_INTERVAL);
                request.setFastestInterval(FASTEST_INTERVAL);
                request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(request);
                builder.setAlwaysShow(true);

                // Updates are requested before the settings check runs; because onLocationChanged
                // is empty, they change no state here.
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, request, this);
                PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());
                result.setResultCallback(new ResultCallback() {
                    @Override
                    public void onResult(Result locationSettingsResult) {
                        final Status status = locationSettingsResult.getStatus();
                        switch (status.getStatusCode()) {
                            case CommonStatusCodes.SUCCESS:
                                // All location settings are satisfied. The client can initialize location requests here.
                                if (ContextCompat.checkSelfPermission(WelcomePage.this, Manifest.permission.ACCESS_FINE_LOCATION)
                                        == PackageManager.PERMISSION_GRANTED) {
                                    lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                                }
                                break;
                            case CommonStatusCodes.RESOLUTION_REQUIRED:
                                // Location settings are not satisfied, but this can be fixed by showing the user a dialog
                                try {
                                    // Request code 1 comes back to onActivityResult. RESULT_OK
                                    // retries requestLocationUpdates, and RESULT_CANCELED finishes
                                    // the activity.
                                    status.startResolutionForResult(WelcomePage.this, 1);
                                } catch (IntentSender.SendIntentException e) {
                                    // Ignore the error.
                                }
                                break;
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Code 1 is the location-settings dialog and code 4 is the system settings screen opened
        // by the network button. Both go on to re-check the network and hide the card; any other
        // code returns early.
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        requestLocationUpdates();
                        break;
                    case Activity.RESULT_CANCELED:
                        finish();
                        break;
                }
                break;
            case 4:
                break;
            default:
                return;
        }
        DeviceStateHelper deviceStateHelper = new DeviceStateHelper();
        boolean isNetwork = deviceStateHelper.isNetworkAvailable();
        if (isNetwork) {
            netCard.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        checkLocationPermission();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.welcome_page_content);
        messageText= findViewById(R.id.txtMatter);
        // The welcome text is read from the "welcome_msg_content" preference, with an empty string
        // when the key is absent.
        SharedPreferences prefs = new PrefsManager(MyApplication.getInstance()).getPreferences();
        String WelcomeMsg=prefs.getString("welcome_msg_content","");
        messageText.setText(WelcomeMsg);
        netToggleButton= findViewById(R.id.btnBtnForNetOnOff);
        stopAlarmButton=findViewById(R.id.btnStopAlarm);
        netCard=findViewById(R.id.cardViewForNET);

        DeviceStateHelper deviceStateHelper = new DeviceStateHelper();
        boolean isNetwork = deviceStateHelper.isNetworkAvailable();
        // The card with the network button stays visible only while no network is available.
        if (isNetwork) {
            netCard.setVisibility(View.GONE);
        }
        netToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system settings with request code 4 so that onActivityResult can
                // re-check the network on return.
                startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 4);
            }
        });

        // Uses the default alarm sound. setLooping(false) plays it once, and play is skipped when
        // getRingtone returns null.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        alarmRingtone = RingtoneManager.getRingtone(getApplicationContext(),notification);
        if (alarmRingtone != null) {
            alarmRingtone.setLooping(false);
            alarmRingtone.play();
        }

        stopAlarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try
                {
                    // The catch also covers a null ringtone, because only the play call above is
                    // guarded against null.
                    if(alarmRingtone.isPlaying()){
                        alarmRingtone.stop();
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        connectGoogleApi();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try
        {
            // Stops the sound whenever the screen loses the foreground.
            if(alarmRingtone.isPlaying()){
                alarmRingtone.stop();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code and grant results are not read; the permission is checked again
        // directly, and updates start only if it is now granted.
        if(ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED) {
            requestLocationUpdates();
        }
    }

    /**
     * The network is checked first, then GPS, and each gives its own toast. Only with both on does
     * it stop the alarm, open CheckPermission and finish this screen.
     */
    public void start(View v){
        DeviceStateHelper deviceStateHelper=new DeviceStateHelper();
        String msg="";
        boolean isNetwork = deviceStateHelper.isNetworkAvailable();
        if (isNetwork)
        {
            if (new DeviceStateHelper().isGpsEnabled()){
                try
                {
                    if(alarmRingtone.isPlaying()){
                        alarmRingtone.stop();
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                startActivity(new Intent(this,CheckPermission.class));
                // Finishing here means back from CheckPermission does not return to this screen.
                finish();
            }
            else{
                msg=  "Please on GPS";
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        }
        else{
            msg= "Please on internet";
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

}
