/*
 * When a broadcast arrives, reads the live_track flag from the user_detail table and, only if it
 * is "1", starts the GPSTracker service in the foreground. The database check runs synchronously
 * inside onReceive, before any service start.
 */
package com.peltabex.office_attendance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import androidx.core.content.ContextCompat;

import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.GPSTracker;
import com.peltabex.office_attendance.model_classes.MyApplication;

public class RestartServiceWhileKill extends BroadcastReceiver {

    /**
     * Only the first row of user_detail is read; an empty table or any value other than "1" gives
     * false.
     */
    public boolean isLiveTrackEnabled() {
        boolean isLive_on_off = false;
        // Opens a fresh helper on the application instance for each call rather than using the
        // receiver's context.
        AttendanceDbHelper databaseHelper = new AttendanceDbHelper(MyApplication.getInstance());
        String QUERY = "select live_track from user_detail";
        Cursor res = databaseHelper.runQuery(QUERY);
        if (res.moveToFirst()) {
            String live_on_off = res.getString(res.getColumnIndex("live_track"));
            if (live_on_off.equals("1")) {
                isLive_on_off = true;
            } else {
                isLive_on_off = false;
            }
        }
        // The cursor is closed before its helper, and both are released on every call.
        res.close();
        databaseHelper.close();
        return isLive_on_off;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Restart the GPS tracking service if live tracking is switched on. A receiver runs in the
        // background, so from API 26 the service must be started as a foreground service.
        if (isLiveTrackEnabled()) {

            Intent profileUpdaterIntent = new Intent(context, GPSTracker.class);
            ContextCompat.startForegroundService(context, profileUpdaterIntent);
        }
    }
}
