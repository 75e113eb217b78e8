/*
 * Uploads locally queued device status records (employee id, GPS state, internet state, battery,
 * time) from the gps_and_other_status table to the server, one row per request. Each start runs
 * sendOfflineStatus, which sends the first stored row as a Volley form POST. A successful reply
 * deletes that row and calls sendOfflineStatus again, so the table drains row by row until it is
 * empty, the network is down or a request fails. The cursor and its helper stay open across the
 * asynchronous request, because the request reads its parameters from the cursor, and whichever
 * callback ends the chain closes them.
 */
package com.peltabex.office_attendance.background_works;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltabex.office_attendance.model_classes.VolleySingleton;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.MyApplication;

import java.util.HashMap;
import java.util.Map;

public class ServiceToSendOfflineStatus  extends Service {




    public ServiceToSendOfflineStatus() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        sendOfflineStatus();

        // START_NOT_STICKY means that if the process is killed the system does not recreate the
        // service, so leftover rows wait for the next explicit start.
        return START_NOT_STICKY;
    }



    public void sendOfflineStatus() {


        DeviceStateHelper networkStatus=new DeviceStateHelper();
        boolean networkStatusBool=networkStatus.isNetworkAvailable();
        // With no network nothing is queried and no request is made; the rows stay for a later
        // start.
        if (networkStatusBool==true)
        {
            final AttendanceDbHelper statusDb=new AttendanceDbHelper(ServiceToSendOfflineStatus.this);
            final Cursor statusCursor= statusDb.runQuery("select * from gps_and_other_status");
            // An empty table ends the chain here, so the cursor and helper are closed at once.
            if(statusCursor.moveToFirst())
            {
                try
                {
                    StringRequest myReq = new StringRequest(Request.Method.POST, ApiUrls.sendGpsStatusToServerUrl, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e("Response", response);

                            // Remove the sent row, then send the next pending one
                            SQLiteDatabase database=new AttendanceDbHelper(MyApplication.getInstance()).getWritableDatabase();
                            // Deletes only the row whose fields were sent, matched by its id; the
                            // recursive call then re-queries, so the next remaining row becomes
                            // the first.
                            database.execSQL("delete from gps_and_other_status where id = "+ statusCursor.getString(statusCursor.getColumnIndex("id")));
                            database.close();
                            statusCursor.close();
                            statusDb.close();
                            sendOfflineStatus();

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("error", "" + error);
                            // On failure the row is kept and the chain stops until the service is
                            // started again.
                            statusCursor.close();
                            statusDb.close();

                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<String, String>();


                            // Volley calls getParams when it builds the request body, after
                            // sendOfflineStatus has returned, so the cursor must still be open and
                            // on its first row.
                            params.put("emp_id", statusCursor.getString(statusCursor.getColumnIndex("emp_id")));
                            params.put("gps_status", statusCursor.getString(statusCursor.getColumnIndex("gps_status")));
                            params.put("internet", statusCursor.getString(statusCursor.getColumnIndex("internet")));
                            params.put("battery",statusCursor.getString(statusCursor.getColumnIndex("battery")));
                            params.put("time", statusCursor.getString(statusCursor.getColumnIndex("time")));

                            return params;
                        }
                    };
                    VolleySingleton.getInstance(this).addToRequestQueue(myReq);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
            else
            {
                statusCursor.close();
                statusDb.close();
            }
        }



    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
