/*
 * Fetches and lists orders with their expected dispatch dates, for a range from today to four days
 * ahead and for the employee stored on the device. onCreate builds the range, reads the employee
 * id from the local user_detail table and then calls loadDispatchDates, which posts the range and
 * the id with Volley. The reply goes to parseResponse, which fills seven parallel arrays and hands
 * them to populateList, and populateList turns them into DispatchOrder rows for the RecyclerView.
 * The static date and id fields are the state these steps share, so they must hold their values
 * before the request is sent.
 */
package com.peltabex.office_attendance.CRM;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltabex.office_attendance.model_classes.VolleySingleton;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.adapters.DispatchDateAdapter;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.DispatchOrder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CRM_Expected_Dispatch_Date_List extends AppCompatActivity {

    /**
     * These are public static, so the one list view and its adapter are reached through the class
     * rather than an instance, and each onCreate or successful load overwrites them.
     */
    public static RecyclerView recyclerView;
    public static DispatchDateAdapter adapter;
    String filterText = "";
    /**
     * These are static, so their values outlive one activity instance. empId keeps its earlier
     * value when the user_detail query finds no row, and getParams reads whatever these fields
     * hold when Volley builds the request.
     */
    static String empId = "", userId = "", toDate = "", fromDate = "";
    TextView dateRangeText;
    AttendanceDbHelper dbHelper;
    private Toolbar toolbar;
    public List<DispatchOrder> dispatchItems = new ArrayList<>();
    CardView mainCard;
    /**
     * Parallel arrays filled by parseResponse: index i in each array describes the same order, so
     * all seven must have the same length before populateList reads them.
     */
    String[] orderIds, customerIds, createdDates, orderStatuses, expectedDispatchDates, customerNames, mobiles;

    /**
     * Builds one DispatchOrder per index from the parallel arrays and installs a fresh adapter. An
     * empty array clears the adapter and shows a toast. If the arrays were never filled, reading
     * orderIds.length throws, the exception lands in the catch, and only its stack trace is
     * printed.
     */
    private void populateList() {
        try {
            if (orderIds.length > 0) {
                dispatchItems = new ArrayList<DispatchOrder>();
                for (int i = 0; i <= orderIds.length - 1; i++) {

                    DispatchOrder dispatchModel = new DispatchOrder(orderIds[i],
                            customerIds[i], createdDates[i], orderStatuses[i],
                            expectedDispatchDates[i], customerNames[i], mobiles[i]);

                    dispatchItems.add(dispatchModel);
                }
                adapter = new DispatchDateAdapter(CRM_Expected_Dispatch_Date_List.this, dispatchItems);
                recyclerView.setAdapter(adapter);
            } else {
                recyclerView.setAdapter(null);
                Toast.makeText(CRM_Expected_Dispatch_Date_List.this, "No Record Found", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadDispatchDates() {
        try {
            // The last argument makes the dialog non-cancelable, so it stays up until one of the
            // two Volley listeners below dismisses it.
            final ProgressDialog progressDialog = ProgressDialog.show(CRM_Expected_Dispatch_Date_List.this, "", "Please Wait", false, false);

            // Finds the dialog's built-in progress bar by the platform id and tints its
            // indeterminate drawable. SRC_IN keeps the drawable's shape and replaces its color.
            ProgressBar progressBar = progressDialog.findViewById(android.R.id.progress);
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"), PorterDuff.Mode.SRC_IN);

            StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.getOrderExpectedDispatchDateListUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    // The raw reply is logged at error level under the tag Ress before it is
                    // parsed.
                    Log.e("Ress", response);
                    parseResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or server error only closes the dialog, and the list keeps
                    // whatever adapter it already had.
                    progressDialog.dismiss();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("empid", empId);
                    params.put("todate", toDate);
                    params.put("fromdate", fromDate);
                    return params;
                }
            };
            VolleySingleton.getInstance(CRM_Expected_Dispatch_Date_List.this).addToRequestQueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects a JSON object with a status string and, when that status is "true", a response array
     * of order objects. A field holding the text "null" or an empty string is replaced by a
     * default. That default is "" for order_id, customer_id, created_at, name and mobile, "NA" for
     * order_status and "0" for expected_dispatch_date. For example, an entry with order_status
     * "null" gives orderStatuses[i] = "NA". A missing key makes getString throw, which skips
     * populateList and leaves the list as it was.
     */
    public void parseResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.getString("status").equals("true")) {
                JSONArray jsonArray = jsonObject.getJSONArray("response");

                if (jsonArray.length() > 0) {
                    orderIds = new String[jsonArray.length()];
                    customerIds = new String[jsonArray.length()];
                    createdDates = new String[jsonArray.length()];
                    orderStatuses = new String[jsonArray.length()];
                    expectedDispatchDates = new String[jsonArray.length()];
                    customerNames = new String[jsonArray.length()];
                    mobiles = new String[jsonArray.length()];

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject singleObj = jsonArray.getJSONObject(i);

                        if (!singleObj.getString("order_id").equals("null") && singleObj.getString("order_id").length() >= 1) {
                            orderIds[i] = singleObj.getString("order_id");
                        } else {
                            orderIds[i] = "";
                        }

                        if (!singleObj.getString("customer_id").equals("null") && singleObj.getString("customer_id").length() >= 1) {
                            customerIds[i] = singleObj.getString("customer_id");
                        } else {
                            customerIds[i] = "";
                        }

                        if (!singleObj.getString("created_at").equals("null") && singleObj.getString("created_at").length() >= 1) {
                            createdDates[i] = singleObj.getString("created_at");
                        } else {
                            createdDates[i] = "";
                        }

                        if (!singleObj.getString("order_status").equals("null") && singleObj.getString("order_status").length() >= 1) {
                            orderStatuses[i] = singleObj.getString("order_status");
                        } else {
                            orderStatuses[i] = "NA";
                        }

                        if (!singleObj.getString("expected_dispatch_date").equals("null") && singleObj.getString("expected_dispatch_date").length() >= 1) {
                            expectedDispatchDates[i] = singleObj.getString("expected_dispatch_date");
                        } else {
                            expectedDispatchDates[i] = "0";
                        }

                        if (!singleObj.getString("name").equals("null") && singleObj.getString("name").length() >= 1) {
                            customerNames[i] = singleObj.getString("name");
                        } else {
                            customerNames[i] = "";
                        }

                        if (!singleObj.getString("mobile").equals("null") && singleObj.getString("mobile").length() >= 1) {
                            mobiles[i] = singleObj.getString("mobile");
                        } else {
                            mobiles[i] = "";
                        }
                    }
                    populateList();
                }
            } else {
                // Any status other than "true" shows a toast and clears the list.
                Toast.makeText(CRM_Expected_Dispatch_Date_List.this, "No Record Found", Toast.LENGTH_SHORT).show();
                recyclerView.setAdapter(null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crm_expected_dispatch_date_alert_list);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Alert Order List");
        dbHelper = new AttendanceDbHelper(CRM_Expected_Dispatch_Date_List.this);
        CRM_Expected_Dispatch_Date_List.this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        dateRangeText = findViewById(R.id.txtFromToDate);
        mainCard = findViewById(R.id.MainCard);

        // fromDate uses the yyyy-MM-dd pattern with Locale.US, so its month and day are always two
        // digits.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String date = simpleDateFormat.format(new Date());
        fromDate = date;

        // range ends four days from today
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 4);

        // toDate is assembled by hand. Calendar.MONTH counts from zero, hence the +1, and the
        // parts are joined without padding, so a month of 3 and a day of 7 give year-3-7 rather
        // than year-03-07.
        int year = calendar.get(Calendar.YEAR);

        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        toDate = year + "-" + (month + 1) + "-" + day;

        recyclerView = findViewById(R.id.recyclerViewForItemList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(CRM_Expected_Dispatch_Date_List.this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        try {
            // Only the first row of user_detail is read, and an empty table leaves empId and
            // userId at their earlier static values. This lookup runs before loadDispatchDates so
            // that the request carries the stored employee id.
            Cursor cursor = dbHelper.runQuery("select emp_id,office_id,user_id from user_detail");

            if (cursor.moveToFirst()) {
                empId = cursor.getString(cursor.getColumnIndex("emp_id"));
                userId = cursor.getString(cursor.getColumnIndex("user_id"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadDispatchDates();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button arrives as android.R.id.home and is handled like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
