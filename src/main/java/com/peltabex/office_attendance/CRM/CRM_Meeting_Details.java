/*
 * Reads the employee and user ids once from the local user_detail table when the screen is
 * created, and keeps them in fields for later use. submit checks the typed text, shows a wait
 * dialog that cannot be dismissed, and queues a Volley POST whose getParams sends those ids with
 * the text. The reply listener toasts the server message and closes the screen only when status is
 * "true". The error listener does not retry and leaves the typed text in place.
 */
package com.peltabex.office_attendance.CRM;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltabex.office_attendance.model_classes.VolleySingleton;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Records a CRM meeting of the signed-in employee: the meeting details typed here are posted to
 * the meeting endpoint, and the server's message is shown.
 */
public class CRM_Meeting_Details extends AppCompatActivity {
    Toolbar toolbar;
    EditText meetingDetailEdit;
    AttendanceDbHelper dbHelper;
    /**
     * Filled in onCreate and read by the request's getParams when submit runs; they stay "" when
     * user_detail has no row or the query throws.
     */
    String empId = "", userId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crm_meeting_details);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Meeting");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        meetingDetailEdit = (EditText) findViewById(R.id.edtMeetingDetail);
        dbHelper = new AttendanceDbHelper(this);
        try {
            // Only the first user_detail row is read; with no row both ids stay "".
            Cursor cursor = dbHelper.runQuery("select emp_id,user_id from user_detail");
            if (cursor.moveToFirst()) {
                empId = cursor.getString(cursor.getColumnIndex("emp_id"));
                userId = cursor.getString(cursor.getColumnIndex("user_id"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a View so it can act as a click handler; it closes the screen without posting and
     * drops the typed text.
     */
    public void cancel(View view) {
        finish();
    }

    public void submit(View view) {
        // Trimming makes whitespace-only input count as empty, so "   " becomes "" and is refused
        // before any request is built.
        final String detail = meetingDetailEdit.getText().toString().trim();
        if (detail.isEmpty()) {
            Toast.makeText(this, "Enter meeting details", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // The last two arguments make the dialog determinate and not cancelable, so only the
            // response or error listener can close it.
            final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Please Wait", false, false);
            ProgressBar bar = (ProgressBar) progressDialog.findViewById(android.R.id.progress);
            // Tints the dialog's spinner with a fixed colour.
            bar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"), PorterDuff.Mode.SRC_IN);
            StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.insertCrmMeetingDetailUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    Log.e("Ress", response);
                    try {
                        // A reply that is not JSON, or that lacks "message", is caught below; the
                        // dialog is already gone and the screen stays open with no toast.
                        JSONObject jsonObject = new JSONObject(response);
                        Toast.makeText(CRM_Meeting_Details.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        // A saved meeting closes the screen; otherwise the text stays for another try.
                        if (jsonObject.getString("status").equals("true")) {
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    // Any network or HTTP failure lands here; the typed text stays in place so the
                    // user can press submit again.
                    Toast.makeText(CRM_Meeting_Details.this, "Problem occured,Try Again", Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls this when it builds the body, so the ids are read at send time;
                    // detail is captured as a final local.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("emp_id", empId);
                    params.put("user_id", userId);
                    params.put("meeting_detail", detail);
                    return params;
                }
            };
            VolleySingleton.getInstance(this).addToRequestQueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and is handled like the
        // back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
