/*
 * Read-only view of the current customer's orders awaiting delivery. The customer's id, name and
 * mobile come from static fields of CRM_Tab_Activity_For_Employee, and emp_id comes from the local
 * user_detail table. loadOrders posts both ids, turns the reply into OrderStatusItem objects with
 * CrmOrderDeliveryFragment.readOrders, and shows one text row per order. A tap passes that order's
 * id to showOrderLines, which fetches its lines and shows them in an AlertDialog. The wait dialog
 * and JSON helpers are shared with CrmOrderDeliveryFragment, and nothing here posts a delivery.
 */
package com.peltabex.office_attendance.CRM;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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
import com.peltabex.office_attendance.model_classes.OrderStatusItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Opened by CRM_Tab_Activity_For_Employee.Goto_DeliverOrder. Lists the current customer's orders
 * that wait for delivery, with their state; tapping an order shows its lines with the ordered and
 * the delivered quantity. The delivery itself is entered in CrmOrderDeliveryFragment.
 */
public class CRM_Order_Delivery extends AppCompatActivity {
    ListView orderListView;
    /**
     * Replaced on each order-list reply; the list rows are built from it in the same order, so a
     * row position indexes this list.
     */
    ArrayList<OrderStatusItem> orders = new ArrayList<>();
    String empId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crm_order_delivery);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Order Delivery");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.txt_custname)).setText(CRM_Tab_Activity_For_Employee.customerName + " (" + CRM_Tab_Activity_For_Employee.customerMobile + ")");
        orderListView = findViewById(R.id.listViewForOrders);
        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Valid because the adapter and orders are set together in the same reply handler.
                showOrderLines(orders.get(position).getOrderId());
            }
        });
        try {
            AttendanceDbHelper dbHelper = new AttendanceDbHelper(this);
            // Only emp_id is used from this query.
            Cursor cursor = dbHelper.runQuery("select emp_id,office_id,user_id from user_detail");
            if (cursor.moveToFirst()) {
                empId = cursor.getString(cursor.getColumnIndex("emp_id"));
            }
            cursor.close();
            dbHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after empId is read, so the request carries it.
        loadOrders();
    }

    /** P = pending, H = partly delivered, D = delivered. */
    private static String stateName(String status) {
        // Codes other than these three are shown as they are; for example "X" stays "X", and a
        // missing status, which readOrders turns into "", gives an empty state.
        if (status.equals("P")) {
            return "Pending";
        } else if (status.equals("H")) {
            return "Partly delivered";
        } else if (status.equals("D")) {
            return "Delivered";
        }
        return status;
    }

    public void loadOrders() {
        final ProgressDialog loading = CrmOrderDeliveryFragment.showWait(CRM_Order_Delivery.this);
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.getOrderListForDeliveryUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.dismiss();
                Log.e("Ress", response);
                orders = CrmOrderDeliveryFragment.readOrders(response);
                ArrayList<String> rows = new ArrayList<>();
                for (OrderStatusItem order : orders) {
                    // For example, order 101 with status "H" and no dispatch date gives "Order 101
                    // <order date>" on the first line and "Partly delivered" on the second; a
                    // dispatch date adds ", dispatch <date>".
                    rows.add("Order " + order.getOrderId() + "  " + order.getOrderDate() + "\n" + stateName(order.getOrderStatus())
                            + (order.getDispatchDate().length() > 0 ? ", dispatch " + order.getDispatchDate() : ""));
                }
                orderListView.setAdapter(new ArrayAdapter<String>(CRM_Order_Delivery.this, android.R.layout.simple_list_item_1, rows));
                // The adapter is still set when the list is empty, so the previous rows are
                // cleared before the toast.
                if (orders.isEmpty()) {
                    Toast.makeText(CRM_Order_Delivery.this, "No order pending for delivery", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the dialog closes and the current list is left as it was, with no
                // message.
                loading.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("emp_id", empId);
                params.put("cust_id", CRM_Tab_Activity_For_Employee.customerId);
                return params;
            }
        };
        // 50 s timeout, one retry, and a backoff multiplier of 1, so the retry also waits up to 50
        // s.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /** One line per product: name (company), ordered and delivered quantity. */
    public void showOrderLines(final String orderId) {
        final ProgressDialog loading = CrmOrderDeliveryFragment.showWait(CRM_Order_Delivery.this);
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.getProductDeliveryDialogDetailsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.dismiss();
                Log.e("Ress", response);
                // Stays empty when status is not "true", when there are no lines, or when parsing
                // fails before the first line, and each of these leads to the "No Record Found"
                // toast.
                StringBuilder text = new StringBuilder();
                try {
                    JSONObject res = new JSONObject(response);
                    if (res.getString("status").equals("true")) {
                        JSONArray array = res.getJSONArray("productdetail");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject line = array.getJSONObject(i);
                            // Missing or null fields read as "" for text and "0" for quantities,
                            // so a line with no delivered_qty shows "delivered 0".
                            text.append(CrmOrderDeliveryFragment.value(line, "name", ""))
                                    .append(" (").append(CrmOrderDeliveryFragment.value(line, "company", "")).append(")\n")
                                    .append("Ordered ").append(CrmOrderDeliveryFragment.value(line, "qty", "0"))
                                    .append(", delivered ").append(CrmOrderDeliveryFragment.value(line, "delivered_qty", "0"))
                                    .append("\n\n");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (text.length() == 0) {
                    Toast.makeText(CRM_Order_Delivery.this, "No Record Found", Toast.LENGTH_SHORT).show();
                    return;
                }
                // trim drops the blank lines left after the last product.
                new AlertDialog.Builder(CRM_Order_Delivery.this, R.style.MyDialogTheme)
                        .setTitle("Order " + orderId)
                        .setMessage(text.toString().trim())
                        .setPositiveButton("OK", null)
                        .show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("order_id", orderId);
                return params;
            }
        };
        // No retry policy is set, so Volley's default applies to this request.
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
