/*
 * Reads the tkc, employee and office ids from the first user_detail row. Then, only when the
 * intent's "which" is "payment" and the network is up, it posts them with Volley and turns the
 * reply into text rows. Both the success callback and the error callback end in showBills, which
 * rebuilds the bills list and adapter and chooses between the list and the no-record text. With
 * any other "which" no request is made and neither the list nor the text is filled.
 */
package com.peltabex.office_attendance.activities;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltabex.office_attendance.model_classes.VolleySingleton;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Payment page opened from AboutUs and Subscription_Term_Condition with "which" = "payment". It
 * lists the office's payment bills from the server, one row per bill with each field the server
 * sends.
 */
public class PaymentPage extends AppCompatActivity {
    Toolbar toolbar;
    ListView billList;
    TextView noRecordText;
    AttendanceDbHelper dbHelper;
    /**
     * The ids stay "" when the query fails or returns no row, and are posted as empty values.
     */
    String empId = "", officeId = "", tkcId = "";
    ArrayList<String> bills = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_page);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Payment");
        billList = (ListView) findViewById(R.id.listViewForPaymentBills);
        noRecordText = (TextView) findViewById(R.id.txtNoRecord);

        dbHelper = new AttendanceDbHelper(this);
        // An exception while querying or reading leaves the ids as they were, and the screen
        // continues.
        try {
            Cursor cursor = dbHelper.runQuery("select tkcid,emp_id,office_id from user_detail");
            if (cursor.moveToFirst()) {
                tkcId = cursor.getString(cursor.getColumnIndex("tkcid"));
                empId = cursor.getString(cursor.getColumnIndex("emp_id"));
                officeId = cursor.getString(cursor.getColumnIndex("office_id"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String which = getIntent().getStringExtra("which");
        // Comparing from the literal side also handles a missing extra, because equals(null) is
        // false.
        if ("payment".equals(which)) {
            // When offline, the message is shown and no request is sent.
            if (new DeviceStateHelper().isNetworkAvailable()) {
                fetchPaymentBills();
            } else {
                noRecordText.setText("Internet Not Available");
                noRecordText.setVisibility(View.VISIBLE);
            }
        }
    }

    /** Posts the office, tkc and employee ids and lists the "record" array of the reply. */
    void fetchPaymentBills() {
        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);
        progressDialog.setTitle("Processing");
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.getMyAllPaymentBillsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("RessUser", response);
                showBills(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("RessUser", "Error");
                // Passing null makes the JSONObject construction in showBills throw, which its
                // catch absorbs, so a failed request ends with the list empty and "No Record
                // Found" shown.
                showBills(null);
            }
        }) {
            // Volley sends this map as the form body of the POST, under the keys ofc_id, tkc_id
            // and emp_id.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("ofc_id", officeId);
                params.put("tkc_id", tkcId);
                params.put("emp_id", empId);
                return params;
            }
        };
        // Allows 50000 ms per attempt, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    void showBills(String response) {
        // Cleared on each call, so the rows always reflect only the latest reply.
        bills.clear();
        try {
            JSONObject reply = new JSONObject(response);
            if (reply.getString("status").equals("true")) {
                JSONArray records = reply.getJSONArray("record");
                for (int i = 0; i < records.length(); i++) {
                    JSONObject record = records.getJSONObject(i);
                    StringBuilder row = new StringBuilder();
                    // Builds one row per record, with one "key : value" line per field in the
                    // order keys() yields them. Example: {"bill":"12","amount":"500"} becomes
                    // "bill : 12\namount : 500".
                    Iterator<String> keys = record.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // The newline goes only between fields, so a row has no leading or
                        // trailing blank line.
                        if (row.length() > 0)
                            row.append("\n");
                        // optString turns any value, including nested arrays or objects, into
                        // text.
                        row.append(key).append(" : ").append(record.optString(key));
                    }
                    bills.add(row.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A fresh adapter is set on every call, even after a failure, so an earlier list is always
        // replaced.
        billList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, bills));
        if (bills.isEmpty()) {
            noRecordText.setText("No Record Found");
            noRecordText.setVisibility(View.VISIBLE);
        } else {
            noRecordText.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back, and the item is still passed on to super, whose result is returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
