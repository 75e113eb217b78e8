/*
 * Records the device's last known location while live tracking is switched on in the local
 * user_detail table. It prefers the GPS fix over the network fix, saves the coordinates through
 * PrefsManager, then reads them back and passes them to AttendanceTracker with the source and
 * accuracy.
 */
package com.peltabex.office_attendance.model_classes;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;

import com.peltabex.office_attendance.background_works.AttendanceTracker;
import com.peltabex.office_attendance.database.AttendanceDbHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LiveTracker {

    public boolean isLiveTrackEnabled() {

        AttendanceDbHelper db_ = new AttendanceDbHelper(MyApplication.getInstance());
        // Only the first row decides. No row, or any value other than "1", means off; a null
        // live_track makes equals throw NullPointerException.
        Cursor c_ = db_.runQuery("select live_track from user_detail");
        try {
            if (c_.moveToFirst()) {

                if (c_.getString(c_.getColumnIndex("live_track")).equals("1")) {
                    return true;
                } else {
                    return false;
                }

            } else {
                return false;
            }
        } finally {
            c_.close();
            db_.close();
        }

    }

    public void recordLiveLocation() {

        if (isLiveTrackEnabled()) {

            LocationManager locationManager = (LocationManager) MyApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
            // Last known locations from the GPS and network providers
            Location location_ = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location location1_ = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            // If neither provider has a fix, 0,0 is saved with source "0" and an empty accuracy.
            double latitude_ = 0, longitude_ = 0;
            String source_ = "0";
            String accuracy_ = "";

            if (location_ != null) {
                latitude_ = location_.getLatitude();
                longitude_ = location_.getLongitude();

                source_ = "0";//"0"=gps

                accuracy_ = String.valueOf(location_.getAccuracy());
            } else if (location1_ != null) {
                latitude_ = location1_.getLatitude();
                longitude_ = location1_.getLongitude();

                source_ = "1";//"1"=network
                accuracy_ = String.valueOf(location1_.getAccuracy());
            }


            // Clears the shared DeviceStateHelper flag before the location is stored.
            DeviceStateHelper.locationCheckEnabled = false;

            // saveLastLocation commits live_lat and live_lng synchronously, so the reads on the
            // next line return these same values as strings; for example 12.5 becomes "12.5".
            new PrefsManager(MyApplication.getInstance()).saveLastLocation(latitude_, longitude_, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            new AttendanceTracker(2, MyApplication.getInstance()).recordLocation(new PrefsManager(MyApplication.getInstance()).getPreferences().getString("live_lat", "0.0"), new PrefsManager(MyApplication.getInstance()).getPreferences().getString("live_lng", "0.0"), source_, accuracy_, "");

        }

    }
}
