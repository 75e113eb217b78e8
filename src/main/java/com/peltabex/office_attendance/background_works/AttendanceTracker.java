package com.peltabex.office_attendance.background_works;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.PrefsManager;
import com.peltabex.office_attendance.model_classes.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Posts the device state and location points of the signed-in employee. The mode tells what the
 * caller tracks: 1 on app start (device state), 2 for location points.
 */
public class AttendanceTracker {

    int mode;
    Context context;

    public AttendanceTracker(int mode, Context context) {
        this.mode = mode;
        this.context = context.getApplicationContext();
    }

    /**
     * Sends GPS state, internet state, battery level and device time to sendGpsStatusToServerUrl,
     * the same fields GPSTracker and ServiceToSendOfflineStatus send.
     */
    public void sendDeviceInfo(boolean internetConnected) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        final boolean gpsStatus = manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        final String battery = bm == null ? "" : String.valueOf(bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
        final String internet = internetConnected ? "1" : "0";
        final String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());

        Map<String, String> params = new HashMap<>();
        params.put("emp_id", getEmployeeId());
        params.put("gps_status", String.valueOf(gpsStatus));
        params.put("internet", internet);
        params.put("battery", battery);
        params.put("time", time);
        post(ApiUrls.sendGpsStatusToServerUrl, params);
    }

    /**
     * Sends a live-track point to uploadLiveLatLngUrl like GPSTracker.sendLocationData. Offline,
     * the point is queued in offline_live_track_record when offline tracking is allowed.
     *
     * @param source "0" for GPS, "1" for network
     * @param directDistance distance from the last point, may be ""
     */
    public void recordLocation(String lat, String lng, String source, String accuracy, String directDistance) {
        // A latitude of "0.0", "0" or "" is no location.
        if (lat.equals("0.0") || lat.equals("0") || lat.equals("")) {
            return;
        }
        if (new DeviceStateHelper().isNetworkAvailable()) {
            Map<String, String> params = new HashMap<>();
            params.put("lat", lat);
            params.put("lng", lng);
            params.put("emp_id", getEmployeeId());
            params.put("accuracy", accuracy);
            params.put("direct_distance", directDistance);
            post(ApiUrls.uploadLiveLatLngUrl, params);
        } else if (new PrefsManager(context).isOfflineLiveTrackAllowed().equals("1")) {
            ContentValues liveTrackRecord = new ContentValues();
            liveTrackRecord.put("lat", lat);
            liveTrackRecord.put("lng", lng);
            liveTrackRecord.put("isGPSOrNetwork", source);
            liveTrackRecord.put("accuracy", accuracy);
            liveTrackRecord.put("direct_distance", directDistance);
            liveTrackRecord.put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            new AttendanceDbHelper(context).upsertRecords(liveTrackRecord, "offline_live_track_record", null);
        }
    }

    /**
     * Sends a point of a trip recorded on the travelling map to uploadLiveLatLngUsingMapUrl.
     *
     * @param provider the location provider; "gps" is sent as "0", any other as "1"
     */
    public void ignoreLocation(String lat, String lng, String provider, String accuracy) {
        Map<String, String> params = new HashMap<>();
        params.put("lat", lat);
        params.put("lng", lng);
        params.put("emp_id", getEmployeeId());
        params.put("accuracy", accuracy);
        params.put("isGPSOrNetwork", "gps".equals(provider) ? "0" : "1");
        post(ApiUrls.uploadLiveLatLngUsingMapUrl, params);
    }

    private void post(String url, final Map<String, String> params) {
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("AttendanceTracker", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("AttendanceTracker", "" + error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * @return the emp_id of the first user_detail row, or "" without one
     */
    private String getEmployeeId() {
        Cursor cursor = new AttendanceDbHelper(context).runQuery("select emp_id from user_detail");
        String empId = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("emp_id")) : "";
        cursor.close();
        return empId;
    }
}
