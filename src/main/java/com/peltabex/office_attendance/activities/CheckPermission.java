/*
 * Gates app start on runtime permissions. onCreate creates the database tables, then
 * checkAndRequestPermissions tests five permissions: phone state, fine location, coarse location,
 * external storage writing and camera. On Android 6.0 (M) and later, if any of them is missing,
 * all five are requested together with code 101. onRequestPermissionsResult then moves on to
 * SplashActivity only when every one was granted, and otherwise closes. Below M, or when all are
 * already granted, it goes straight to the splash.
 */
package com.peltabex.office_attendance.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.database.AttendanceDbHelper;

/*
This activity is only for user permission managing. It checks whether the user has already the permissions required in the app or not.
If not then it asks for required permissions.
After getting permission, it moves to the splash screen.
 */
public class CheckPermission extends Activity {

    /**
     * Runtime checks exist only from API 23 (M); on older versions permissions are granted at
     * install, so the outer else skips straight to the splash.
     */
    private void checkAndRequestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // the rationale results are not used; the permissions are requested either way
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                }
                // All five are requested again even if only one is missing. The order of this
                // array is the order of grantResults read in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 101);
            } else {
                goToSplash();
            }
        } else {
            goToSplash();
        }
    }

    /**
     * finish() after starting the splash removes this activity from the back stack, so Back from
     * the splash does not return here.
     */
    private void goToSplash() {
        Intent startSplash = new Intent(this, SplashActivity.class);
        startActivity(startSplash);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The splash layout stays on screen while the permission dialog is shown.
        setContentView(R.layout.activity_splash);

        AttendanceDbHelper dbHelper = new AttendanceDbHelper(this);
        // Tables are created on every launch, before any permission check or request.
        dbHelper.createTables();

        checkAndRequestPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Indexes 0 to 4 follow the request array above. A single denied permission, e.g. camera
        // at index 4, sends control to finish(), and the splash is never opened. requestCode is
        // not compared, so any result is treated as the answer to request 101.
        if (grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                grantResults[2] == PackageManager.PERMISSION_GRANTED &&
                grantResults[3] == PackageManager.PERMISSION_GRANTED &&
                grantResults[4] == PackageManager.PERMISSION_GRANTED) {
            goToSplash();
        } else {
            finish();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
