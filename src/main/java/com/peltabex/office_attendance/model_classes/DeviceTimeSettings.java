/*
 * Reads clock-related device settings for the given context: whether automatic time and automatic
 * time zone are switched on, whether the default time zone's display name mentions India, and
 * whether the GPS provider is on.
 */
package com.peltabex.office_attendance.model_classes;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import java.util.TimeZone;

public class DeviceTimeSettings {
    public Context context;

    public DeviceTimeSettings(Context context_) {
        context = context_;
    }

    //AutoTime Setting
    public boolean isAutoTimeEnabled() {
        boolean autoTime = false;
        // API 17 moved AUTO_TIME to Settings.Global; older devices read it from Settings.System. A
        // missing setting falls back to 0, which yields false.
        if (Build.VERSION.SDK_INT >= 17) {
            // Jelly Bean MR1
            autoTime = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;

        } else {
            autoTime = Settings.System.getInt(context.getContentResolver(), Settings.System.AUTO_TIME, 0) == 1;
        }
        return autoTime;
    }

    //TimeZone
    public boolean isIndiaTimeZone() {

        TimeZone timeZone = TimeZone.getDefault();

        // Matches on the display name in the default locale. For example "India Standard Time"
        // contains India and returns true.
        if (timeZone.getDisplayName().contains("India")) {
            return true;
        } else {
            return false;
        }
    }


    //AutoTimezone Setting
    public boolean isAutoTimeZoneEnabled() {
        boolean autoTimezone = false;
        // Uses the same API 17 split as isAutoTimeEnabled, applied to AUTO_TIME_ZONE.
        if (Build.VERSION.SDK_INT >= 17) {
            // Jelly Bean MR1
            autoTimezone = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0) == 1;

        } else {
            autoTimezone = Settings.System.getInt(context.getContentResolver(), Settings.System.AUTO_TIME_ZONE, 0) == 1;
        }

        return autoTimezone;
    }


    /**
     * Uses the application context from MyApplication, not the context given to the constructor.
     */
    public boolean isGpsEnabled() {

        LocationManager locationManager = (LocationManager) MyApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);

        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return false;
        } else {
            return true;
        }
    }

}
