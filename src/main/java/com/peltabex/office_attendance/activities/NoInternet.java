/*
 * Screen shown while the device is offline; each time it resumes, and when the user taps try
 * again, it checks the network. Once a network is available it opens SplashActivity and finishes
 * itself, so back does not return here.
 */
package com.peltabex.office_attendance.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;

public class NoInternet extends AppCompatActivity {

    TextView hashText;

    /**
     * Calls onResume directly to rerun the network check without leaving the activity.
     */
    public void btnTryAgain(View view) {
        onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);
        hashText=(TextView)findViewById(R.id.txtHash);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DeviceStateHelper d = new DeviceStateHelper();
        if (d.isNetworkAvailable()) {
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
