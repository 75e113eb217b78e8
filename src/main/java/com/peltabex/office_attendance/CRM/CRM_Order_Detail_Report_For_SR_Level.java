/*
 * Shows the orders one employee took in a given month and year, fetched from the server. onCreate
 * reads the employee id, name, month and year from the launching intent, sets up the list, then
 * calls fetchOrderDetails. The server reply goes to parseResponse, which fills eight parallel
 * arrays; populateList then turns them into OrderDetail items for SrReportAdapter. The list view
 * and adapter are static fields shared by every instance of the class, so onDestroy cancels this
 * activity's pending requests and clears those fields only when they belong to this instance.
 */
package com.peltabex.office_attendance.CRM;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltabex.office_attendance.model_classes.VolleySingleton;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.adapters.SrReportAdapter;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.OrderDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CRM_Order_Detail_Report_For_SR_Level extends AppCompatActivity {

    private Toolbar toolbar;
    TextView designNameView;
    /**
     * Static, so one reference is shared by every instance; onDestroy clears it only when its
     * context is the activity being destroyed, so an older instance closing does not wipe a newer
     * instance's list.
     */
    public static RecyclerView itemList;
    public static SrReportAdapter adapter;
    public List<OrderDetail> reportItems = new ArrayList<>();
    AttendanceDbHelper database;
    String empId = "";
    String unusedUserId = "";
    /**
     * Parallel arrays: index i in each of the eight describes the same order. parseResponse
     * allocates all of them to the same length, and populateList reads them at the same index.
     */
    String[] orderIds;
    String[] customerIds;
    String[] createdDates;
    String[] orderStatuses;
    String[] dispatchDates;
    String[] names;
    String[] mobiles;
    String[] totalAmounts;
    String year = "";
    String month = "";
    String empName = "";
    String unusedCustName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crm_order_detail_report_for_sr_level);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("CRM Report");
        database = new AttendanceDbHelper(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // getStringExtra returns null for an absent extra, so any of these four fields can end up
        // null rather than empty.
        try {
            Intent intent = getIntent();
            empId = intent.getStringExtra("ChildEmp_Id");
            empName = intent.getStringExtra("ChildEmp_Name");
            month = intent.getStringExtra("ChildMonth");
            year = intent.getStringExtra("ChildYear");
        } catch (Exception e) {
            e.printStackTrace();
        }
        designNameView = findViewById(R.id.txt_design_name);
        itemList = findViewById(R.id.recyclerViewForItemList);
        LinearLayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(this);
        itemList.setLayoutManager(mLayoutManager);
        itemList.setItemAnimator(new DefaultItemAnimator());
        // The header shows the employee name passed in, not anything from the server.
        designNameView.setText(empName);
        // Started only after itemList is set up, because both reply paths set or clear the adapter
        // on itemList.
        fetchOrderDetails();
    }

    /**
     * Builds a fresh list on each call, so a later reply replaces the rows instead of adding to
     * them. It relies on parseResponse having filled all eight arrays first.
     */
    private void populateList() {
        try {
            if (orderIds.length > 0) {
                reportItems = new ArrayList<>();
                for (int i = 0; i <= orderIds.length - 1; i++) {
                    OrderDetail item = new OrderDetail(
                            orderIds[i], customerIds[i], createdDates[i],
                            orderStatuses[i], dispatchDates[i], names[i],
                            mobiles[i], totalAmounts[i]);
                    reportItems.add(item);
                }
                // A new adapter is made on each call and kept in the static field.
                adapter = new SrReportAdapter(CRM_Order_Detail_Report_For_SR_Level.this, reportItems);
                itemList.setAdapter(adapter);
            } else {
                itemList.setAdapter(null);
                Toast.makeText(this, "No Record Found",
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a View so it can serve as a click handler. It passes only the employee id on, not the
     * month or year.
     */
    public void Goto_DetailReport(View view) {
        Intent towhichactivity = new Intent(this, CRM_Order_Detail_Report.class);
        towhichactivity.putExtra("ChildEmp_Id", empId);
        startActivity(towhichactivity);
    }

    /**
     * Posts the employee id, month and year from the launching intent. getParams runs when Volley
     * builds the body, so it reads the fields at send time. The user can't cancel the dialog; it
     * closes on both reply and error, and an error also shows a toast.
     */
    public void fetchOrderDetails() {
        try {
            final ProgressDialog dialog = ProgressDialog.show(this, "",
                    "Please Wait", false, false);
            ProgressBar progressBar = dialog.findViewById(android.R.id.progress);
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"), android.graphics.PorterDuff.Mode.SRC_IN);
            StringRequest sr = new StringRequest(Request.Method.POST, ApiUrls.getOrderDetailReportForSrLevelUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    dialog.dismiss();
                    Log.e("Ress", response);
                    parseResponse(response);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
                    Toast.makeText(CRM_Order_Detail_Report_For_SR_Level.this, "Unable to load report",
                            Toast.LENGTH_SHORT).show();
                }
            }) {
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("empid", empId);
                    params.put("month", month);
                    params.put("year", year);
                    return params;
                }

            };
            // The tag lets onDestroy's cancelAll(this) drop the request if the screen closes
            // before the reply arrives.
            sr.setTag(this);
            VolleySingleton.getInstance(this).addToRequestQueue(sr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects an object whose "status" string is "true" and whose "response" array holds one
     * object per order. Any other status clears the list and shows "No Record Found".
     */
    public void parseResponse(String response) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
            if (jsonObject.getString("status").equals("true")) {

                JSONArray jsonArray = jsonObject.getJSONArray("response");
                // An empty "response" array with a true status clears the list and shows the toast.
                if (jsonArray.length() > 0) {
                    orderIds = new String[jsonArray.length()];
                    customerIds = new String[jsonArray.length()];
                    createdDates = new String[jsonArray.length()];
                    orderStatuses = new String[jsonArray.length()];
                    dispatchDates = new String[jsonArray.length()];
                    names = new String[jsonArray.length()];
                    mobiles = new String[jsonArray.length()];
                    totalAmounts = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject order = jsonArray.getJSONObject(i);
                        // Reading a JSON null with getString gives the text "null", so both that
                        // and an empty string fall back to a default. A missing key throws
                        // JSONException, which abandons the whole reply and shows the error toast,
                        // so no rows are shown.
                        if (!order.getString("order_id").equals("null") && order.getString("order_id").length() >= 1) {
                            orderIds[i] = (order.getString("order_id"));
                        } else {
                            orderIds[i] = ("");
                        }

                        if (!order.getString("customer_id").equals("null") && order.getString("customer_id").length() >= 1) {
                            customerIds[i] = (order.getString("customer_id"));
                        } else {
                            customerIds[i] = ("");
                        }
                        if (!order.getString("created_at").equals("null") && order.getString("created_at").length() >= 1) {
                            createdDates[i] = (order.getString("created_at"));
                        } else {
                            createdDates[i] = ("");
                        }
                        if (!order.getString("order_status").equals("null") && order.getString("order_status").length() >= 1) {
                            orderStatuses[i] = (order.getString("order_status"));
                        } else {
                            // An absent status shows as "NA", unlike the other text fields, which
                            // become "".
                            orderStatuses[i] = ("NA");
                        }
                        if (!order.getString("dispatch_date").equals("null") && order.getString("dispatch_date").length() >= 1) {
                            dispatchDates[i] = (order.getString("dispatch_date"));
                        } else {
                            // An absent dispatch date becomes "0", not "", so the adapter gets a
                            // numeric-looking placeholder.
                            dispatchDates[i] = ("0");
                        }
                        if (!order.getString("name").equals("null") && order.getString("name").length() >= 1) {
                            names[i] = (order.getString("name"));
                        } else {
                            names[i] = ("");
                        }
                        if (!order.getString("mobile").equals("null") && order.getString("mobile").length() >= 1) {
                            mobiles[i] = (order.getString("mobile"));
                        } else {
                            mobiles[i] = ("");
                        }
                        if (!order.getString("tot_amt").equals("null") && order.getString("tot_amt").length() >= 1) {
                            totalAmounts[i] = (order.getString("tot_amt"));
                        } else {
                            totalAmounts[i] = ("");
                        }
                    }
                    // Runs only after every row has been filled, so the list is never built from
                    // partly filled arrays.
                    populateList();
                } else {
                    itemList.setAdapter(null);
                    Toast.makeText(this, "No Record Found", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(this, "No Record Found", Toast.LENGTH_SHORT).show();
                itemList.setAdapter(null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Unable to load report", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The toolbar's home arrow acts like the back key and finishes the screen; the superclass
     * result is still returned.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancelling before super.onDestroy stops a late reply from touching views of a destroyed
        // activity.
        VolleySingleton.getInstance(this).getRequestQueue().cancelAll(this);
        // The context check means only the instance that owns the static list view clears it and
        // the adapter.
        if (itemList != null && itemList.getContext() == this) {
            itemList = null;
            adapter = null;
        }
        super.onDestroy();
    }
}
