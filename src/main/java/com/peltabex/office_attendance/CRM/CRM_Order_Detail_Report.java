/*
 * Shows an order report for one employee and date range, and lets the user open an order's item
 * breakdown or delete selected orders. The list comes from a POST through the shared Volley queue.
 * onCreate and onResume both call loadOrders, whose response flows through parseOrders into
 * parallel String arrays and then into populateOrderList, which builds OrderDetailItem rows for
 * ReportChildAdapter. showOrderDetail opens a full-screen dialog whose views must be bound before
 * loadOrderDetail's response runs parseOrderDetail and showItemsAndTotal. Deletion reads the
 * selection flags on orderList through updateJSONArray before sending. The date range, the
 * employee id and several views are static fields, so they can be reached without an instance and
 * outlive one activity.
 */
package com.peltabex.office_attendance.CRM;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.adapters.ReportChildAdapter;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.CategoryRecord;
import com.peltabex.office_attendance.model_classes.OrderDetailItem;
import com.peltabex.office_attendance.model_classes.VolleySingleton;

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

/**
 * Needs the crm_order_detail_report layout to hold the four radio buttons, the date label, the
 * select-all box, the delete image and the recycler looked up in onCreate; every later method
 * assumes onCreate has bound them.
 */
public class CRM_Order_Detail_Report extends AppCompatActivity {
    private Toolbar toolbar;
    /**
     * Replaced by a new instance whenever the order list or the selection changes; the old adapter
     * is never notified, the recycler just receives the new one.
     */
    public ReportChildAdapter adapter;
    /**
     * Rows of the report, replaced by populateOrderList on each successful load. The select-all
     * handler and updateJSONArray read and write the selection flags on these items, so any reload
     * drops the current selection.
     */
    public List<OrderDetailItem> orderList = new ArrayList<>();
    public RecyclerView recyclerView;
    AttendanceDbHelper db;
    /**
     * Items of the order shown in the detail dialog, rebuilt by showItemsAndTotal each time an
     * order is opened.
     */
    public ArrayList<CategoryRecord> orderItems;
    /**
     * Dialog from the latest showOrderDetailDialog call; its cancel button is the only way it
     * closes.
     */
    Dialog d1;
    /**
     * Static, so the employee id read in onCreate or taken from the intent survives across
     * instances; it is sent with both the list request and the delete request.
     */
    static String empId = "", userId = "";
    /**
     * Kept as year-month-day text for the list request; loadOrders refuses to send while either
     * one is empty.
     */
    static String toDate = "", fromDate = "";
    RadioButton all, ordered, pending, partial;
    TextView txtFromToDate;
    CardView cardView;
    /**
     * Select-all box; static, so it can be reached from other classes without an instance of this
     * activity.
     */
    public static CheckBox checkBox;
    /**
     * The select-all handler acts only when this holds "0" or "1" and clears it after acting, so a
     * further click does nothing until the value is set again.
     */
    public static String strclick = "";
    private int year, month, day;
    /**
     * Delete action; the select-all handler shows it when it marks orders and hides it when it
     * clears them.
     */
    public static ImageView img_delete_order;
    // The select-all box and the delete image as ReportChildAdapter reaches them: the same views as checkBox and img_delete_order
    public static CheckBox selectAllCheckBox;
    public static ImageView selectedActionImage;
    /**
     * Rebuilt by updateJSONArray just before the delete confirmation opens, and read by the delete
     * request's getParams when Volley sends it.
     */
    JSONArray selectedJsonArray;
    /**
     * Parallel arrays filled by parseOrders: index i of each holds one field of the i-th order in
     * the response, and populateOrderList zips them into OrderDetailItem rows in the same order.
     */
    String[] orderIdss, custIds, createdAt, orderSts, dispatchDate, name, mobile, custImage, VisitDate;
    // Status filter sent with the order list request
    String Str = "";
    // Order status of the order shown in the detail dialog
    String lastOrderStatus = "";
    /**
     * Parallel arrays filled by parseOrderDetail, one index per product line of the opened order;
     * showItemsAndTotal zips them into CategoryRecord items by index, so all must come from the
     * same parse.
     */
    String[] Str_Discount, Str_DiscountType, Str_CustName, Str_CustId, Str_CustMobile, Str_DeliveredQty, Str_OrderUid, Str_OrderStatus, Str_ExpectedDispatchDate,
            Str_ItemIds, Str_ItemNames, Str_ItemOrderIds, Str_ItemOrderDates, Str_ItemKeys, Str_ItemQty,
            Str_FreeQty, Str_CompanyName, Str_CompanyIds;
    /**
     * Header labels of the detail dialog, bound in showOrderDetailDialog and written while parsing
     * the detail response.
     */
    TextView textView_Customer_Value, textView_Mobile_Value, textView_OrderDate_Value,
            textView_Dispatch_Value, textView_Total_Amount, textView_status_Value;
    /**
     * Header of the dialog's discount column; static, and rewritten by OrderDetailAdapter for
     * every row it binds.
     */
    public static TextView txt_dis_free;
    /**
     * Item list inside the detail dialog, fed by showItemsAndTotal.
     */
    ListView ListViewForMain;

    @Override
    public void onBackPressed() {
        // Only delegates; the toolbar home button routes here through onOptionsItemSelected.
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crm_order_detail_report);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Order Report");
        db = new AttendanceDbHelper(this);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        all = (RadioButton) findViewById(R.id.radio_all);
        ordered = (RadioButton) findViewById(R.id.radio_ordered);
        pending = (RadioButton) findViewById(R.id.radio_pending);
        partial = (RadioButton) findViewById(R.id.radio_partial);
        txtFromToDate = (TextView) findViewById(R.id.txtFromToDate);
        img_delete_order = (ImageView) findViewById(R.id.img_delete_order);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        // The alias fields point at the very same two views, so writing through either name
        // changes the same widget.
        selectAllCheckBox = checkBox;
        selectedActionImage = img_delete_order;
        cardView = (CardView) findViewById(R.id.MainCard);
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        // Default range is today to today; the label uses day-month-year while the request fields
        // use year-month-day, which is the form the list request sends.
        txtFromToDate.setText((new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date())) + "" + (new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date())));
        fromDate = (new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        toDate = (new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        // Vertical list of orders; its adapter is replaced on every reload rather than updated in
        // place.
        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewForItemList);
        LinearLayoutManager mLayoutManager3 = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager3);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        try {
            // Only the first row of user_detail is read. If the query throws or the table is
            // empty, empId and userId keep their earlier values, which start empty in a fresh
            // process.
            Cursor crs = db.runQuery("select emp_id,office_id,user_id from user_detail");
            if (crs.moveToFirst()) {
                empId = crs.getString(crs.getColumnIndex(""));
                userId = crs.getString(crs.getColumnIndex("user_id"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Employee and date range passed in by the caller override the defaults
        try {
            Intent i = getIntent();
            if (i.getExtras() != null) {
                empId = i.getStringExtra("ChildEmp_Id");
                // Parses and reformats with the same year-month-day pattern, so a value in another
                // form throws and lands in the catch below. By then empId has already been
                // replaced by the extra, and a missing From_Date or To_Date fails the same way
                // through toString on null.
                fromDate = (new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(i.getStringExtra("From_Date").toString())));
                toDate = (new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(i.getStringExtra("To_Date").toString())));
                txtFromToDate.setText((new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(i.getStringExtra("From_Date").toString()))) + "" + (new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(i.getStringExtra("To_Date").toString()))));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // First load. onResume runs right after onCreate and also calls loadOrders, so a fresh
        // start queues two list requests.
        loadOrders(Str);
        // Select or deselect all matching orders for deletion
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select branch: forces the box checked, marks every order that passes the status
                // check and shows the delete image, then sets a fresh adapter so the rows redraw
                // with the new flags.
                if (strclick.equals("0")) {
                    // The state is set explicitly from strclick rather than relying on the toggle
                    // the click itself already made.
                    checkBox.setChecked(true);
                    strclick = "";
                    if (orderList.size() > 0) {
                        for (int i = 0; i < orderList.size(); i++) {
                            if (orderList.get(i).getOrderStatus().equals("")) {
                                orderList.get(i).setSelected("1");
                                img_delete_order.setVisibility(View.VISIBLE);
                            }
                        }
                        adapter = new ReportChildAdapter(CRM_Order_Detail_Report.this, orderList);
                        recyclerView.setAdapter(adapter);
                    }
                } else if (strclick.equals("1")) {
                    checkBox.setChecked(false);
                    strclick = "";
                    if (orderList.size() > 0) {
                        for (int i = 0; i < orderList.size(); i++) {
                            if (orderList.get(i).getOrderStatus().equals("")) {
                                orderList.get(i).setSelected("0");
                            }
                        }
                        adapter = new ReportChildAdapter(CRM_Order_Detail_Report.this, orderList);
                        recyclerView.setAdapter(adapter);
                        img_delete_order.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    // Toolbar home button goes back
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home routes to onBackPressed; every item, home included, then falls through to the
        // superclass result.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // Status filter radio buttons
    public void onRadioButtonClicked(View view) {
        // Sets the status filter for the button that is now checked and reloads. A view id outside
        // the four cases returns before any request is sent.
        boolean checked = ((RadioButton) view).isChecked();
        switch (view.getId()) {
            case R.id.radio_all:
                if (checked) {
                    Str = "";
                }
                break;
            case R.id.radio_ordered:
                if (checked) {
                    Str = "";
                }
                break;
            case R.id.radio_partial:
                if (checked) {
                    Str = "";
                }
                break;
            case R.id.radio_pending:
                if (checked) {
                    Str = "";
                }
                break;
            default:
                return;
        }
        loadOrders(Str);
    }

    public void Goto_Date_Filter(View v) {
        // Its View parameter gives it the signature of a click handler; it only opens the range
        // picker.
        showDateRangePicker();
    }

    // Deletes the selected orders after confirmation
    public void Goto_DeleteOrder(View v) {
        try {
            // Must run before the dialog so selectedJsonArray holds the current selection when the
            // delete request's getParams is called.
            updateJSONArray();
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            alertDialogBuilder.setMessage("Are you sure you want to delete this order?");
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Closes the confirmation first so the progress dialog is the only one
                            // left on screen.
                            dialog.cancel();
                            // Not cancelable, so the user waits until the response or error
                            // callback dismisses it.
                            final ProgressDialog loading = ProgressDialog.show(CRM_Order_Detail_Report.this, "", "Please Wait", false, false);
                            ProgressBar progressBar = (ProgressBar) loading.findViewById(android.R.id.progress);
                            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(""), android.graphics.PorterDuff.Mode.SRC_IN);
                            // Method code 1 is Volley's POST, so the map returned by getParams is
                            // sent as the form body.
                            StringRequest jsonRequest = new StringRequest(1, ApiUrls.deleteOrderListUrl,
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            loading.dismiss();
                                            Log.e("Ress", response);
                                            try {
                                                JSONObject jsonObject = new JSONObject(response);
                                                // Only a status of "true" counts as success. It
                                                // shows the server message and reloads with the
                                                // current filter, so the deleted orders drop out of
                                                // the list. Any other status shows a generic toast,
                                                // and a body that is not JSON is only logged,
                                                // leaving the list as it was.
                                                if (jsonObject.getString("status").equals("true")) {
                                                    Toast.makeText(CRM_Order_Detail_Report.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                                    loadOrders(Str);
                                                } else {
                                                    Toast.makeText(CRM_Order_Detail_Report.this, "Problem occured,Try Again", Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Network errors only close the progress dialog; no message
                                    // appears and the list stays unchanged.
                                    loading.dismiss();
                                }
                            }) {
                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> params = new HashMap<String, String>();
                                    // Ids go as JSON text. For example, two selected orders with
                                    // ids "7" and "9" send [{"orderid":"7"},{"orderid":"9"}].
                                    params.put("orderidlist", selectedJsonArray.toString());
                                    params.put("empid", empId);
                                    return params;
                                }
                            };
                            // Queued on the shared singleton queue; Volley delivers the callbacks
                            // on the main thread, which is why they can touch views directly.
                            VolleySingleton.getInstance(CRM_Order_Detail_Report.this).addToRequestQueue(jsonRequest);
                        }

                    });

            alertDialogBuilder.setNegativeButton("",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Declining only closes the confirmation; the selection and delete
                            // image stay as they are.
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Picks the report date range and reloads the list
    private void showDateRangePicker() {
        com.leavjenn.smoothdaterangepicker.date.SmoothDateRangePickerFragment dpd = com.leavjenn.smoothdaterangepicker.date.SmoothDateRangePickerFragment.newInstance(
                new com.leavjenn.smoothdaterangepicker.date.SmoothDateRangePickerFragment.OnDateRangeSetListener() {
                    @Override
                    public void onDateRangeSet(com.leavjenn.smoothdaterangepicker.date.SmoothDateRangePickerFragment view, int yearStart, int monthStart, int dayStart, int yearEnd, int monthEnd, int dayEnd) {
                        // Picker months are zero-based, so a monthStart of 2 becomes "3"; the end
                        // month gets the same shift.
                        String sMonth = String.valueOf((monthStart + 1));
                        if (sMonth.length() == 1) {
                            sMonth = "" + sMonth;
                        }
                        String sDay = String.valueOf(dayStart);
                        if (sDay.length() == 1) {
                            sDay = "" + sDay;
                        }
                        String sMonthEnd = String.valueOf((monthEnd + 1));
                        if (sMonthEnd.length() == 1) {
                            sMonthEnd = "" + sMonthEnd;
                        }
                        String sDayEnd = String.valueOf(dayEnd);
                        if (sDayEnd.length() == 1) {
                            sDayEnd = "" + sDayEnd;
                        }
                        String dateRange = sDay + "-" + sMonth + "-" + yearStart + "" + sDayEnd + "-" + sMonthEnd + "-" + yearEnd;
                        txtFromToDate.setText(dateRange);
                        // Request bounds are assembled as year-month-day from the picked parts and
                        // replace the static range used by every later load.
                        fromDate = yearStart + "-" + sMonth + "-" + sDay;
                        toDate = yearEnd + "-" + sMonthEnd + "-" + sDayEnd;
                        // A reload happens only when one of the four filter buttons is checked,
                        // and it uses the stored filter.
                        if (all.isChecked() || ordered.isChecked() || partial.isChecked()) {
                            loadOrders(Str);
                        }
                        if (pending.isChecked()) {
                            loadOrders(Str);
                        }
                    }
                });
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        // Caps the range at the current moment so no future day can be picked.
        dpd.setMaxDate(now);
        dpd.setAccentColor(getResources().getColor(R.color.colorPrimaryTransNew));
        // Shown through the platform FragmentManager rather than the support one.
        dpd.show(getFragmentManager(), "Datepickerdialog");
    }

    // Loads the order list for the selected date range and status
    public void loadOrders(String Str) {
        try {
            // Both bounds must be set; otherwise a toast asks for a range and no request goes out.
            if (!toDate.equals("") && !fromDate.equals("")) {
                // Blocking progress dialog, closed in both the response and error callbacks.
                final ProgressDialog loading = ProgressDialog.show(this, "", "Please Wait", false, false);
                ProgressBar progressBar = (ProgressBar) loading.findViewById(android.R.id.progress);
                progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(""), android.graphics.PorterDuff.Mode.SRC_IN);
                // Method code 1 is Volley's POST; getParams below supplies the form fields.
                StringRequest jsonRequest = new StringRequest(1, ApiUrls.getOrderDetailReportUrl,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                loading.dismiss();
                                Log.e("Ress", response);
                                // The same filter given to loadOrders is handed to parseOrders, so
                                // parsing matches the request that produced the response.
                                parseOrders(response, Str);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request only closes the progress dialog; the list keeps its
                        // previous rows.
                        loading.dismiss();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        // Volley calls getParams when it builds the body, so empId, toDate and
                        // fromDate are read at send time, not when loadOrders was called.
                        params.put("empid", empId);
                        params.put("todate", toDate);
                        params.put("fromdate", fromDate);
                        params.put("status", Str);
                        return params;
                    }
                };
                VolleySingleton.getInstance(CRM_Order_Detail_Report.this).addToRequestQueue(jsonRequest);
            } else {
                Toast.makeText(this, "Please Select Date Range", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception ex) {
            // Catches anything thrown while building the request, such as a progress dialog
            // without the expected progress bar.
            ex.printStackTrace();
        }
    }

    // Parses the order list response
    public void parseOrders(String data, String Str) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // A status other than "true" clears the list and shows a toast. A missing key or
            // invalid JSON throws and is caught below, leaving the previous list on screen.
            if (jsonObject.getString("status").equals("true")) {
                JSONArray response = jsonObject.getJSONArray("response");
                // An empty array leaves the current list and adapter exactly as they were, with no
                // toast.
                if (response.length() > 0) {
                    Log.e("Resp", response.toString());
                    // All nine arrays are sized to the response so that index i lines up across
                    // them.
                    orderIdss = new String[response.length()];
                    custIds = new String[response.length()];
                    createdAt = new String[response.length()];
                    orderSts = new String[response.length()];
                    dispatchDate = new String[response.length()];
                    name = new String[response.length()];
                    mobile = new String[response.length()];
                    custImage = new String[response.length()];
                    VisitDate = new String[response.length()];
                    if (Str.equals("")) {
                        // Copies the fields of each order. A JSON null, which org.json returns as
                        // the text "null", or an empty value is stored as an empty string. A
                        // missing key throws and abandons the whole parse, so no list is built.
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject jobj = response.getJSONObject(i);
                            // For example, an order_id of null is stored as empty, while "42" is
                            // stored unchanged.
                            if (!jobj.getString("order_id").equals("null") && jobj.getString("order_id").length() >= 1) {
                                orderIdss[i] = jobj.getString("order_id");
                            } else {
                                orderIdss[i] = "";
                            }
                            if (!jobj.getString("customer_id").equals("null") && jobj.getString("customer_id").length() >= 1) {
                                custIds[i] = jobj.getString("customer_id");
                            } else {
                                custIds[i] = "";
                            }
                            if (!jobj.getString("created_at").equals("null") && jobj.getString("created_at").length() >= 1) {
                                createdAt[i] = jobj.getString("created_at");
                            } else {
                                createdAt[i] = "";
                            }
                            if (!jobj.getString("order_status").equals("null") && jobj.getString("order_status").length() >= 1) {
                                orderSts[i] = jobj.getString("order_status");
                            } else {
                                orderSts[i] = "";
                            }
                            if (!jobj.getString("dispatch_date").equals("null") && jobj.getString("dispatch_date").length() >= 1) {
                                dispatchDate[i] = jobj.getString("dispatch_date");
                            } else {
                                dispatchDate[i] = "";
                            }
                            if (!jobj.getString("name").equals("null") && jobj.getString("name").length() >= 1) {
                                name[i] = jobj.getString("name");
                            } else {
                                name[i] = "";
                            }
                            if (!jobj.getString("mobile").equals("null") && jobj.getString("mobile").length() >= 1) {
                                mobile[i] = jobj.getString("mobile");
                            } else {
                                mobile[i] = "";
                            }
                            if (!jobj.getString("cust_image").equals("null") && jobj.getString("cust_image").length() >= 1) {
                                custImage[i] = jobj.getString("cust_image");
                            } else {
                                custImage[i] = "";
                            }
                            if (!jobj.getString("visit_date").equals("null") && jobj.getString("visit_date").length() >= 1) {
                                VisitDate[i] = jobj.getString("visit_date");
                            } else {
                                VisitDate[i] = "";
                            }
                        }
                    } else if (Str.equals("")) {
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject jobj = response.getJSONObject(i);
                            if (jobj.getString("order_status").equals("")) {
                                if (!jobj.getString("order_id").equals("null") && jobj.getString("order_id").length() >= 1) {
                                    orderIdss[i] = jobj.getString("order_id");
                                } else {
                                    orderIdss[i] = "";
                                }
                                if (!jobj.getString("customer_id").equals("null") && jobj.getString("customer_id").length() >= 1) {
                                    custIds[i] = jobj.getString("customer_id");
                                } else {
                                    custIds[i] = "";
                                }
                                if (!jobj.getString("created_at").equals("null") && jobj.getString("created_at").length() >= 1) {
                                    createdAt[i] = jobj.getString("created_at");
                                } else {
                                    createdAt[i] = "";
                                }
                                if (!jobj.getString("order_status").equals("null") && jobj.getString("order_status").length() >= 1) {
                                    orderSts[i] = jobj.getString("order_status");
                                } else {
                                    orderSts[i] = "";
                                }
                                if (!jobj.getString("dispatch_date").equals("null") && jobj.getString("dispatch_date").length() >= 1) {
                                    dispatchDate[i] = jobj.getString("dispatch_date");
                                } else {
                                    dispatchDate[i] = "";
                                }
                                if (!jobj.getString("name").equals("null") && jobj.getString("name").length() >= 1) {
                                    name[i] = jobj.getString("name");
                                } else {
                                    name[i] = "";
                                }
                                if (!jobj.getString("mobile").equals("null") && jobj.getString("mobile").length() >= 1) {
                                    mobile[i] = jobj.getString("mobile");
                                } else {
                                    mobile[i] = "";
                                }
                                if (!jobj.getString("cust_image").equals("null") && jobj.getString("cust_image").length() >= 1) {
                                    custImage[i] = jobj.getString("cust_image");
                                } else {
                                    custImage[i] = "";

                                }
                                if (!jobj.getString("visit_date").equals("null") && jobj.getString("visit_date").length() >= 1) {
                                    VisitDate[i] = jobj.getString("visit_date");
                                } else {
                                    VisitDate[i] = "";

                                }
                            }
                        }
                    } else if (Str.equals("")) {
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject jobj = response.getJSONObject(i);
                            if (jobj.getString("order_status").equals("")) {
                                if (!jobj.getString("order_id").equals("null") && jobj.getString("order_id").length() >= 1) {
                                    orderIdss[i] = jobj.getString("order_id");
                                } else {
                                    orderIdss[i] = "";
                                }
                                if (!jobj.getString("customer_id").equals("null") && jobj.getString("customer_id").length() >= 1) {
                                    custIds[i] = jobj.getString("customer_id");
                                } else {
                                    custIds[i] = "";

                                }
                                if (!jobj.getString("created_at").equals("null") && jobj.getString("created_at").length() >= 1) {
                                    createdAt[i] = jobj.getString("created_at");
                                } else {
                                    createdAt[i] = "";
                                }
                                if (!jobj.getString("order_status").equals("null") && jobj.getString("order_status").length() >= 1) {
                                    orderSts[i] = jobj.getString("order_status");
                                } else {
                                    orderSts[i] = "";
                                }
                                if (!jobj.getString("dispatch_date").equals("null") && jobj.getString("dispatch_date").length() >= 1) {
                                    dispatchDate[i] = jobj.getString("dispatch_date");
                                } else {
                                    dispatchDate[i] = "";
                                }
                                if (!jobj.getString("name").equals("null") && jobj.getString("name").length() >= 1) {
                                    name[i] = jobj.getString("name");
                                } else {
                                    name[i] = "";
                                }
                                if (!jobj.getString("mobile").equals("null") && jobj.getString("mobile").length() >= 1) {
                                    mobile[i] = jobj.getString("mobile");
                                } else {
                                    mobile[i] = "";
                                }
                                if (!jobj.getString("cust_image").equals("null") && jobj.getString("cust_image").length() >= 1) {
                                    custImage[i] = jobj.getString("cust_image");
                                } else {
                                    custImage[i] = "";
                                }
                                if (!jobj.getString("visit_date").equals("null") && jobj.getString("visit_date").length() >= 1) {
                                    VisitDate[i] = jobj.getString("visit_date");
                                } else {
                                    VisitDate[i] = "";
                                }
                            }
                        }
                    } else if (Str.equals("")) {
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject jobj = response.getJSONObject(i);
                            if (jobj.getString("order_status").equals("")) {
                                if (!jobj.getString("order_id").equals("null") && jobj.getString("order_id").length() >= 1) {
                                    orderIdss[i] = jobj.getString("order_id");
                                } else {
                                    orderIdss[i] = "";
                                }
                                if (!jobj.getString("customer_id").equals("null") && jobj.getString("customer_id").length() >= 1) {
                                    custIds[i] = jobj.getString("customer_id");
                                } else {
                                    custIds[i] = "";
                                }
                                if (!jobj.getString("created_at").equals("null") && jobj.getString("created_at").length() >= 1) {
                                    createdAt[i] = jobj.getString("created_at");
                                } else {
                                    createdAt[i] = "";
                                }
                                if (!jobj.getString("order_status").equals("null") && jobj.getString("order_status").length() >= 1) {
                                    orderSts[i] = jobj.getString("order_status");
                                } else {
                                    orderSts[i] = "";
                                }
                                if (!jobj.getString("dispatch_date").equals("null") && jobj.getString("dispatch_date").length() >= 1) {
                                    dispatchDate[i] = jobj.getString("dispatch_date");
                                } else {
                                    dispatchDate[i] = "";
                                }
                                if (!jobj.getString("name").equals("null") && jobj.getString("name").length() >= 1) {
                                    name[i] = jobj.getString("name");
                                } else {
                                    name[i] = "";
                                }
                                if (!jobj.getString("mobile").equals("null") && jobj.getString("mobile").length() >= 1) {
                                    mobile[i] = jobj.getString("mobile");
                                } else {
                                    mobile[i] = "";
                                }
                                if (!jobj.getString("cust_image").equals("null") && jobj.getString("cust_image").length() >= 1) {
                                    custImage[i] = jobj.getString("cust_image");
                                } else {
                                    custImage[i] = "";
                                }
                                if (!jobj.getString("visit_date").equals("null") && jobj.getString("visit_date").length() >= 1) {
                                    VisitDate[i] = jobj.getString("visit_date");
                                } else {
                                    VisitDate[i] = "";
                                }
                            }
                        }
                    }
                    // Runs only after the arrays are complete, so populateOrderList reads one
                    // consistent snapshot of the response.
                    populateOrderList();
                }
            } else {
                Toast.makeText(this, "No Record Found", Toast.LENGTH_SHORT).show();
                // Clearing the adapter removes rows left from an earlier load.
                recyclerView.setAdapter(null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Shows the full-screen order detail dialog and loads its items
    public void showOrderDetailDialog(String orderid) {
        try {
            // Light full-screen theme without a title bar. A new dialog is created on each call
            // and replaces the one in d1.
            d1 = new Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
            d1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d1.setContentView(R.layout.crm_order_detail_list_dailog);
            // Back presses and outside taps do not close it; only btnCancel does.
            d1.setCancelable(false);
            d1.setTitle("Order Details");
            d1.show();
            // Views are bound before loadOrderDetail is called, so the response handler finds them
            // set. txt_dis_free is static, so the adapter rows write the header of this same
            // dialog.
            txt_dis_free = (TextView) d1.findViewById(R.id.txt_dis_free);
            textView_Customer_Value = (TextView) d1.findViewById(R.id.textView_Customer_Value);
            textView_Mobile_Value = (TextView) d1.findViewById(R.id.textView_Mobile_Value);
            textView_OrderDate_Value = (TextView) d1.findViewById(R.id.textView_OrderDate_Value);
            textView_Dispatch_Value = (TextView) d1.findViewById(R.id.textView_Dispatch_Value);
            textView_Total_Amount = (TextView) d1.findViewById(R.id.textView_Total_Amount);
            textView_status_Value = (TextView) d1.findViewById(R.id.textView_status_Value);
            ListViewForMain = (ListView) d1.findViewById(R.id.ListViewForMain);
            Button btnCancel = (Button) d1.findViewById(R.id.btnCancel);
            // The request runs while the dialog is already visible; until it answers, the dialog
            // shows its layout text.
            loadOrderDetail(orderid);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing keeps the parsed arrays and labels; the next opened order overwrites
                    // them.
                    d1.cancel();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Opened by a tap on a row of ReportChildAdapter
    public void showOrderDetail(String orderid) {
        showOrderDetailDialog(orderid);
    }

    // Loads the product details of one order
    public void loadOrderDetail(String ordersss) {
        // Sends only the order id; the progress dialog shows over the detail dialog until the
        // response or an error dismisses it.
        try {
            final ProgressDialog loading = ProgressDialog.show(this, "", "Please Wait", false, false);
            ProgressBar progressBar = (ProgressBar) loading.findViewById(android.R.id.progress);
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(""), android.graphics.PorterDuff.Mode.SRC_IN);
            // Method code 1 is Volley's POST, with the order id as the single form field.
            StringRequest jsonRequest = new StringRequest(1, ApiUrls.getProductDeliveryDialogDetailsUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    loading.dismiss();
                    Log.e("Ress", response);
                    parseOrderDetail(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On error the detail dialog stays open with whatever its labels held.
                    loading.dismiss();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("order_id", ordersss);
                    return params;
                }
            };
            VolleySingleton.getInstance(CRM_Order_Detail_Report.this).addToRequestQueue(jsonRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Parses the order detail response into the dialog
    public void parseOrderDetail(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.getString("status").equals("true")) {
                int i;
                // Each element is one product line of the order.
                JSONArray productdetail = jsonObject.getJSONArray("productdetail");
                // An empty array changes nothing: the dialog keeps its layout text and no items or
                // total are shown.
                if (productdetail.length() > 0) {
                    // Reset so a status from a previously opened order cannot carry over into this
                    // one.
                    lastOrderStatus = "";
                    // Parallel arrays sized to the line count, with index i holding line i.
                    Str_Discount = new String[productdetail.length()];
                    Str_DiscountType = new String[productdetail.length()];
                    Str_CustName = new String[productdetail.length()];
                    Str_CustId = new String[productdetail.length()];
                    Str_CustMobile = new String[productdetail.length()];
                    Str_DeliveredQty = new String[productdetail.length()];
                    Str_ItemIds = new String[productdetail.length()];
                    Str_ItemNames = new String[productdetail.length()];
                    Str_ItemKeys = new String[productdetail.length()];
                    Str_ItemQty = new String[productdetail.length()];
                    Str_FreeQty = new String[productdetail.length()];
                    Str_CompanyName = new String[productdetail.length()];
                    Str_ItemOrderIds = new String[productdetail.length()];
                    Str_ItemOrderDates = new String[productdetail.length()];
                    Str_CompanyIds = new String[productdetail.length()];
                    Str_OrderUid = new String[productdetail.length()];
                    Str_OrderStatus = new String[productdetail.length()];
                    Str_ExpectedDispatchDate = new String[productdetail.length()];
                    for (i = 0; i < productdetail.length(); i++) {
                        JSONObject jobj = productdetail.getJSONObject(i);
                        // Missing customer name, customer id, discount, discount type, mobile,
                        // delivered quantity and key default to "0"; the other fields default to
                        // empty. The customer and mobile labels are rewritten on each line, so the
                        // last line with a value decides what is shown.
                        if (!jobj.getString("cust_name").equals("null") && jobj.getString("cust_name").length() >= 1) {
                            Str_CustName[i] = jobj.getString("cust_name");
                            textView_Customer_Value.setText(jobj.getString("cust_name"));
                        } else {
                            Str_CustName[i] = "0";
                        }
                        if (!jobj.getString("cust_id").equals("null") && jobj.getString("cust_id").length() >= 1) {
                            Str_CustId[i] = jobj.getString("cust_id");
                        } else {
                            Str_CustId[i] = "0";
                        }
                        if (!jobj.getString("discount").equals("null") && jobj.getString("discount").length() >= 1) {
                            Str_Discount[i] = jobj.getString("discount");
                        } else {
                            Str_Discount[i] = "0";
                        }
                        if (!jobj.getString("discount_type").equals("null") && jobj.getString("discount_type").length() >= 1) {
                            Str_DiscountType[i] = jobj.getString("discount_type");
                        } else {
                            Str_DiscountType[i] = "0";
                        }
                        if (!jobj.getString("cust_mobile").equals("null") && jobj.getString("cust_mobile").length() >= 1) {
                            Str_CustMobile[i] = jobj.getString("cust_mobile");
                            textView_Mobile_Value.setText(jobj.getString("cust_mobile"));
                        } else {
                            Str_CustMobile[i] = "0";
                        }
                        if (!jobj.getString("delivered_qty").equals("null") && jobj.getString("delivered_qty").length() >= 1) {
                            Str_DeliveredQty[i] = jobj.getString("delivered_qty");
                        } else {
                            Str_DeliveredQty[i] = "0";
                        }
                        if (!jobj.getString("uid").equals("null") && jobj.getString("uid").length() >= 1) {
                            Str_OrderUid[i] = jobj.getString("uid");
                        } else {
                            Str_OrderUid[i] = "";
                        }
                        // lastOrderStatus ends up holding the status of the last line that has
                        // one.
                        if (!jobj.getString("order_status").equals("null") && jobj.getString("order_status").length() >= 1) {
                            Str_OrderStatus[i] = jobj.getString("order_status");
                            lastOrderStatus = jobj.getString("order_status");
                        } else {
                            Str_OrderStatus[i] = "";
                        }
                        if (!jobj.getString("item_id").equals("null") && jobj.getString("item_id").length() >= 1) {
                            Str_ItemIds[i] = jobj.getString("item_id");
                        } else {
                            Str_ItemIds[i] = "";
                        }
                        if (!jobj.getString("name").equals("null") && jobj.getString("name").length() >= 1) {
                            Str_ItemNames[i] = jobj.getString("name");
                        } else {
                            Str_ItemNames[i] = "";
                        }
                        if (!jobj.getString("order_id").equals("null") && jobj.getString("order_id").length() >= 1) {
                            Str_ItemOrderIds[i] = jobj.getString("order_id");
                        } else {
                            Str_ItemOrderIds[i] = "";
                        }
                        if (!jobj.getString("order_date").equals("null") && jobj.getString("order_date").length() >= 1) {
                            try {
                                // Reformats year-month-day with a 24-hour time into day-month-year
                                // for display; the raw text is still kept in the array.
                                textView_OrderDate_Value.setText(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(jobj.getString("order_date"))));
                            } catch (Exception e1) {
                                // an unparsable date leaves the label unchanged
                            }
                            Str_ItemOrderDates[i] = jobj.getString("order_date");
                        } else {
                            Str_ItemOrderDates[i] = "";
                        }
                        if (!jobj.getString("").equals("null") && jobj.getString("").length() >= 1) {
                            Str_ItemKeys[i] = jobj.getString("");
                        } else {
                            Str_ItemKeys[i] = "0";
                        }
                        if (!jobj.getString("qty").equals("null") && jobj.getString("qty").length() >= 1) {
                            Str_ItemQty[i] = jobj.getString("qty");
                        } else {
                            Str_ItemQty[i] = "";
                        }
                        if (!jobj.getString("free_qty").equals("null") && jobj.getString("free_qty").length() >= 1) {
                            Str_FreeQty[i] = jobj.getString("free_qty");
                        } else {
                            Str_FreeQty[i] = "";
                        }
                        if (!jobj.getString("company").equals("null") && jobj.getString("company").length() >= 1) {
                            Str_CompanyName[i] = jobj.getString("company");
                        } else {
                            Str_CompanyName[i] = "";
                        }
                        if (!jobj.getString("company_id").equals("null") && jobj.getString("company_id").length() >= 1) {
                            Str_CompanyIds[i] = jobj.getString("company_id");
                        } else {
                            Str_CompanyIds[i] = "";
                        }
                        if (!jobj.getString("expected_dispatch_date").equals("null") && jobj.getString("expected_dispatch_date").length() >= 1) {
                            try {
                                // Shows only the day-month-year part of the expected dispatch; the
                                // raw text is kept in the array.
                                textView_Dispatch_Value.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US).parse(jobj.getString("expected_dispatch_date"))));
                            } catch (Exception e1) {
                                // an unparsable date leaves the label unchanged
                            }
                            Str_ExpectedDispatchDate[i] = jobj.getString("expected_dispatch_date");
                        } else {
                            Str_ExpectedDispatchDate[i] = "";
                        }
                    }
                    if (!lastOrderStatus.equals("")) {
                        if (lastOrderStatus.equals("")) {
                            textView_status_Value.setText("");
                        } else if (lastOrderStatus.equals("")) {
                            textView_status_Value.setText("");
                        } else if (lastOrderStatus.equals("")) {
                            textView_status_Value.setText("");
                        }
                    } else {
                        textView_status_Value.setText("");
                    }
                    // Runs after every array is filled, since it reads all of them by line index.
                    showItemsAndTotal();
                }
            } else {
                // A status other than "true" only shows a toast; the dialog stays open with its
                // earlier contents.
                Toast.makeText(this, "No Record Found", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Fills the item list of the detail dialog and shows the total amount
    private void showItemsAndTotal() {
        try {
            // Loops to Str_ItemIds.length, so every other detail array must have the same length,
            // which parseOrderDetail guarantees by sizing them together.
            if (Str_ItemIds.length > 0) {
                orderItems = new ArrayList<>();
                for (int i = 0; i <= Str_ItemIds.length - 1; i++) {
                    // One CategoryRecord per line, built from the same index of each array.
                    CategoryRecord item = new CategoryRecord(Str_Discount[i], Str_DiscountType[i], Str_CustMobile[i], Str_CustName[i], Str_ItemIds[i], Str_ItemNames[i],
                            Str_ItemOrderIds[i], Str_ItemOrderDates[i], Str_ItemKeys[i], Str_ItemQty[i], Str_FreeQty[i], Str_CompanyName[i], Str_CustId[i], Str_CompanyIds[i], Str_OrderStatus[i], Str_ExpectedDispatchDate[i],
                            Str_OrderUid[i], Str_DeliveredQty[i], "");
                    orderItems.add(item);
                }
                // The adapter is set before the total is computed, so an amount that cannot be
                // parsed still leaves the item list visible.
                ListViewForMain.setAdapter(new CRM_Order_Detail_Report.OrderDetailAdapter(this, orderItems));
                float itemTotal = 0;
                for (int i = 0; i < orderItems.size(); i++) {
                    // Sums getRemarks as floats. For example, "120.5" and "30" give 150.5. A value
                    // Float.valueOf cannot parse throws, is caught below, and leaves the total
                    // label as it was.
                    itemTotal = itemTotal + Float.valueOf(orderItems.get(i).getRemarks());
                }
                // Float concatenation prints at least one decimal, so a total of 150 shows as the
                // Rs prefix followed by 150.0.
                textView_Total_Amount.setText(getString(R.string.Rs) + itemTotal);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume with the current filter and range; any selection on the old list
        // is lost when populateOrderList rebuilds it.
        loadOrders(Str);
    }

    // Builds the order list adapter from the parsed arrays
    private void populateOrderList() {
        try {
            // parseOrders calls this only with a non-empty response, but an empty array would
            // still clear the list and show a toast.
            if (orderIdss.length > 0) {
                // A new list replaces the old one, so the select-all handler and updateJSONArray
                // work on the latest load only.
                orderList = new ArrayList<OrderDetailItem>();
                for (int i = 0; i <= orderIdss.length - 1; i++) {
                    // Each item gets the same index from all nine arrays and starts with its
                    // trailing flag set to "0".
                    OrderDetailItem item = new OrderDetailItem(orderIdss[i], custIds[i], createdAt[i], orderSts[i], dispatchDate[i], name[i], mobile[i], custImage[i], VisitDate[i], "0");
                    orderList.add(item);
                }
                // A fresh adapter on each load rather than a notify on the old one.
                adapter = new ReportChildAdapter(this, orderList);
                recyclerView.setAdapter(adapter);
            } else {
                recyclerView.setAdapter(null);
                Toast.makeText(this, "No Record Found", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Collects the ids of the selected orders for deletion
    private void updateJSONArray() {
        try {
            // With an empty orderList, selectedJsonArray is not rebuilt and keeps whatever it held
            // before.
            if (orderList.size() > 0) {
                // A new array on each call, so ids from an earlier confirmation do not pile up.
                selectedJsonArray = new JSONArray();
                for (int i = 0; i <= orderList.size() - 1; i++) {
                    // Only items whose getSelected returns "1" are collected, in the order of
                    // orderList.
                    if (orderList.get(i).getSelected().equals("1")) {
                        JSONObject jsonObject1 = new JSONObject();
                        try {
                            // Each entry is an object with the single key orderid, for example
                            // {"orderid":"7"}; a failed put skips that order and continues.
                            jsonObject1.put("orderid", orderList.get(i).getOrderId());
                            selectedJsonArray.put(jsonObject1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // List adapter for the items of the order detail dialog
    public class OrderDetailAdapter extends BaseAdapter {
        /**
         * The record of the row bound most recently, overwritten on each getView call.
         */
        CategoryRecord item;
        private LayoutInflater inflater;
        private ArrayList<CategoryRecord> myList;

        public OrderDetailAdapter(Context context, ArrayList<CategoryRecord> items) {
            // Keeps the list it is given rather than a copy, so changes to that list appear on the
            // next redraw.
            myList = items;
            inflater = LayoutInflater.from(context);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates only when no recycled row is offered; the ViewHolder stored in the tag
            // spares the five lookups on reuse.
            if (convertView == null) {
                // Inflated with a null parent, so the layout attributes on the row's root are not
                // applied against the list.
                convertView = this.inflater.inflate(R.layout.crm_order_detail_list_child_dailog, null);
                holder = new ViewHolder();
                holder.txt_sn = (TextView) convertView.findViewById(R.id.txt_sn);
                holder.txt_itemname = (TextView) convertView.findViewById(R.id.txt_itemname);
                holder.txt_qty = (TextView) convertView.findViewById(R.id.txt_qty);
                holder.txt_amt = (TextView) convertView.findViewById(R.id.txt_amt);
                holder.txt_itemdiscount = (TextView) convertView.findViewById(R.id.txt_itemdiscount);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            item = myList.get(position);
            // Rows are numbered from 1, so position 0 shows "1".
            holder.txt_sn.setText(String.valueOf(position + 1) + "");
            holder.txt_itemname.setText(item.getCategory() + "(" + item.getUpdatedAt() + ")");
            holder.txt_qty.setText(item.getStatus());
            // The label code picks the discount cell's form: "0" a percentage, "1" an amount with
            // the Rs prefix, "2" a free quantity. Each bound row also rewrites the shared column
            // header, so the last row bound decides its text.
            if (item.getCode().length() > 0) {
                if (item.getLabel().equals("0")) {
                    txt_dis_free.setText("Discount(%)");
                    holder.txt_itemdiscount.setText(item.getCode() + "");
                } else if (item.getLabel().equals("1")) {
                    txt_dis_free.setText("Discount(Rs)");
                    holder.txt_itemdiscount.setText(getApplication().getString(R.string.Rs) + item.getCode());
                } else if (item.getLabel().equals("2")) {
                    txt_dis_free.setText("Free");
                    holder.txt_itemdiscount.setText(item.getCode());
                }
            } else {
                // An empty code clears the cell, so a recycled row does not show an old discount.
                holder.txt_itemdiscount.setText("");
            }
            // Shows getRemarks with the Rs prefix, the same value that showItemsAndTotal sums into
            // the total.
            holder.txt_amt.setText(getApplication().getString(R.string.Rs) + item.getRemarks());
            return convertView;
        }

        public int getCount() {
            // Row count follows the list the adapter was built with.
            return myList.size();
        }

        public Object getItem(int arg0) {
            return myList.get(arg0);
        }

        public long getItemId(int arg0) {
            // The position doubles as the id, since rows have no stable ids.
            return arg0;
        }

        /**
         * Caches the five row views found when a row is inflated.
         */
        public class ViewHolder {
            TextView txt_sn, txt_itemname, txt_qty, txt_amt, txt_itemdiscount;

            ViewHolder() {
            }
        }
    }
}
