/*
 * Groups device-state checks. It hides the soft keyboard for an activity, tests connectivity and
 * the GPS provider through the application context from MyApplication, and looks in the local
 * user_detail table for a logged-in user. The static locationCheckEnabled flag is shared
 * process-wide: setLocationCheckEnabled writes it and LiveTracker clears it before recording a
 * location.
 */
package com.peltabex.office_attendance.model_classes;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.peltabex.office_attendance.database.AttendanceDbHelper;

public class DeviceStateHelper {

    /**
     * Static, so every instance and LiveTracker read and write one value; it starts true.
     */
    static boolean locationCheckEnabled = true;

    /**
     * ctx must be an Activity. Any other Context raises ClassCastException, which the catch below
     * only prints.
     */
    public static void hideKeyboard(Context ctx) {
        try {
            ((Activity) ctx).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            InputMethodManager inputManager = (InputMethodManager) ctx.getSystemService(Activity.INPUT_METHOD_SERVICE);

            // check if no view has focus:
            View view = ((Activity) ctx).getCurrentFocus();
            // Without a focused view there is no window token to hide the keyboard from, so the
            // method stops.
            if (view == null) return;

            if (((Activity) ctx).getCurrentFocus() == null) return;

            IBinder windowToken = ((Activity) ctx).getCurrentFocus().getWindowToken();

            if (windowToken == null) return;

            inputManager.hideSoftInputFromWindow(((Activity) ctx).getCurrentFocus()
                    .getWindowToken(), 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLocationCheckEnabled(boolean status) {
        locationCheckEnabled = status;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager conMgr = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

        // True only when an active network exists and reports both available and connected; a null
        // active network gives false.
        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isGpsEnabled() {

        LocationManager locationManager = (LocationManager) MyApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);

        // Checks only the GPS provider; network-based location being on does not make this true.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return false;
        } else {
            return true;
        }
    }

    public boolean hasLoggedInUser() {

        AttendanceDbHelper db_ = new AttendanceDbHelper(MyApplication.getInstance());
        // Any row with is_logined = 'Y' counts as a logged-in user. The finally block closes both
        // cursor and database on either return path.
        Cursor c_ = db_.runQuery("select * from user_detail where user_detail.is_logined = 'Y'");
        try {
            if (c_.moveToFirst()) {
                return true;
            } else {
                return false;
            }
        } finally {
            c_.close();
            db_.close();
        }

    }

}
