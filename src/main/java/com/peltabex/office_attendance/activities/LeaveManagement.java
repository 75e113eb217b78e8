/*
 * Leave menu screen with three tiles: new leave request, own leave report, and leave approval. The
 * approval tile is shown or hidden based on the `designation_id` stored in the local `user_detail`
 * table. Each tile checks network availability at tap time through `DeviceStateHelper` and opens
 * its screen only when a network is available. The toolbar offers a help item that opens
 * `AboutUs`.
 */
package com.peltabex.office_attendance.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;

public class LeaveManagement extends AppCompatActivity {
    LinearLayout createLeaveLayout;
    LinearLayout leaveReportLayout;
    LinearLayout leaveApproveLayout;

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leave_management);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        // Applies the slide-in animation to the transition that opened this screen.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_left);
        getSupportActionBar().setTitle(getResources().getString(R.string.leave_management_header));

        createLeaveLayout = (LinearLayout) findViewById(R.id.create_leave);
        leaveReportLayout = (LinearLayout) findViewById(R.id.leave_report);
        leaveApproveLayout = (LinearLayout) findViewById(R.id.leaveApprove);
        AttendanceDbHelper databaseHelper = new AttendanceDbHelper(LeaveManagement.this);
        // Only the first row is read. If the table is empty, the approval tile keeps the
        // visibility set in the layout.
        Cursor rsUserDesignation = databaseHelper.runQuery("select designation_id from user_detail");
        if (rsUserDesignation.moveToFirst()) {
            // Only designations containing "1" may approve leaves
            String des = rsUserDesignation.getString(rsUserDesignation.getColumnIndex("designation_id"));
            // This is a substring test, so ids such as "1", "10" and "21" all show the tile, while
            // "2" hides it.
            if (des.contains("1")) {
                leaveApproveLayout.setVisibility(View.VISIBLE);

            } else {
                leaveApproveLayout.setVisibility(View.GONE);
            }
        }
        rsUserDesignation.close();
        // The helper is closed here, once the designation has been read, because none of the click
        // listeners below uses it.
        databaseHelper.close();
        createLeaveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new helper is created on each tap, so network state is checked at the moment
                // of the click rather than once when the screen opens.
                DeviceStateHelper helper = new DeviceStateHelper();
                if (helper.isNetworkAvailable()) {
                    Intent intent = new Intent(LeaveManagement.this, LeaveRequest.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(LeaveManagement.this, "Please On Your Internet", Toast.LENGTH_SHORT).show();
                }
            }
        });
        leaveReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeviceStateHelper helper = new DeviceStateHelper();
                if (helper.isNetworkAvailable()) {
                    // Opens the user's own leave requests.
                    Intent intent = new Intent(LeaveManagement.this, MyLeaveRequest.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(LeaveManagement.this, "Please On Your Internet", Toast.LENGTH_SHORT).show();
                }
            }
        });
        leaveApproveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeviceStateHelper helper = new DeviceStateHelper();
                if (helper.isNetworkAvailable()) {
                    // Opens the approval list, which fetches pending requests from the server.
                    Intent intent = new Intent(LeaveManagement.this, LeaveApprove.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(LeaveManagement.this, "Please On Your Internet", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the help item to the toolbar.
        getMenuInflater().inflate(R.menu.menu_for_all_toolbar_help, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // After going back, `break` still reaches the superclass call, whose result is
                // returned.
                onBackPressed();
                break;
            case R.id.help:
                // Help is the last case, so it needs no `break` before the shared return below.
                Intent intent = new Intent(LeaveManagement.this, AboutUs.class);
                startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }
}
