/*
 * Fragment where a delivery is recorded against one of the current customer's orders. onCreateView
 * reads emp_id and user_id from user_detail and wires the spinner and buttons, then loadOrders
 * fills the spinner. Picking an order calls loadOrderLines, which builds EmployeeRecord rows and
 * hands them to DeliveryAdapter through showLines. submitDelivery turns the unlocked rows into a
 * JSON array and posts it once, then reloads the orders on success. totalAmountText is static and
 * shared with DeliveryAdapter, so onResume and onDestroyView keep it pointing at a live view. The
 * static helpers showWait, value and readOrders are also used by CRM_Order_Delivery.
 */
package com.peltabex.office_attendance.CRM;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltabex.office_attendance.model_classes.VolleySingleton;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.adapters.DeliveryAdapter;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.EmployeeRecord;
import com.peltabex.office_attendance.model_classes.OrderStatusItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jrizani.jrspinner.JRSpinner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Delivery tab of CRM_Tab_Activity_For_Employee (module 4). It lists the orders of the current
 * customer that still wait for delivery. Picking one loads its lines into DeliveryAdapter, where
 * the quantity delivered now is entered for each line, and Save posts the delivery.
 */
public class CrmOrderDeliveryFragment extends Fragment {
    /** Shown under the lines; DeliveryAdapter writes the total of the delivered amounts here. */
    public static TextView totalAmountText;
    JRSpinner orderSpinner;
    TextView dispatchDateText;
    RecyclerView itemList;
    LinearLayout footerLayout;
    Button saveButton, cancelButton;
    /**
     * Replaced on each order-list reply; spinner positions index it.
     */
    ArrayList<OrderStatusItem> orders = new ArrayList<>();
    /**
     * The same list object is handed to DeliveryAdapter, so whatever the adapter stores in these
     * records is what submitDelivery posts.
     */
    ArrayList<EmployeeRecord> lines = new ArrayList<>();
    /**
     * "" means no order is picked; loadOrders resets it, and submitDelivery refuses to post while
     * it is "".
     */
    String selectedOrderId = "";
    String empId = "", userId = "";

    public CrmOrderDeliveryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.crm_order_delivery_fragment, container, false);
        orderSpinner = view.findViewById(R.id.spinForOrderId);
        dispatchDateText = view.findViewById(R.id.txtDispatchDate);
        itemList = view.findViewById(R.id.recyclerViewForItemList);
        itemList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Sets the shared static field to this view's total label.
        totalAmountText = view.findViewById(R.id.txttotal);
        footerLayout = view.findViewById(R.id.Footer);
        saveButton = view.findViewById(R.id.btnSave);
        cancelButton = view.findViewById(R.id.btnCancel);
        try {
            AttendanceDbHelper helper = new AttendanceDbHelper(getActivity());
            // Only emp_id and user_id are used; both stay "" when there is no row.
            Cursor cursor = helper.runQuery("select emp_id,office_id,user_id from user_detail");
            if (cursor.moveToFirst()) {
                empId = cursor.getString(cursor.getColumnIndex("emp_id"));
                userId = cursor.getString(cursor.getColumnIndex("user_id"));
            }
            cursor.close();
            helper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        orderSpinner.setOnItemClickListener(new JRSpinner.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Spinner positions follow the orders list.
                selectedOrderId = orders.get(position).getOrderId();
                dispatchDateText.setText(orders.get(position).getDispatchDate());
                // The old lines stay on screen until the new reply replaces them.
                loadOrderLines(selectedOrderId);
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitDelivery();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // The footer with the total and Save stays hidden until an order with lines is loaded.
        footerLayout.setVisibility(View.GONE);
        loadOrders();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Another delivery screen may have taken totalAmountText; point it back at this one.
        totalAmountText = getView().findViewById(R.id.txttotal);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The field is cleared only if it still points at this view's label, so a newer screen's
        // label is not wiped.
        if (getView() != null && totalAmountText == getView().findViewById(R.id.txttotal)) {
            totalAmountText = null;
        }
    }

    /** The wait dialog of the delivery screens. */
    static ProgressDialog showWait(Context context) {
        ProgressDialog loading = ProgressDialog.show(context, "", "Please Wait", false, false);
        ProgressBar bar = loading.findViewById(android.R.id.progress);
        bar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"), PorterDuff.Mode.SRC_IN);
        return loading;
    }

    /** "null" and missing values read as the given default. */
    static String value(JSONObject object, String key, String empty) {
        String text = object.optString(key, "");
        // For example, {"qty":"3"} gives "3", {"qty":null} reads back as "null" and gives the
        // default, and a missing key gives "" and then the default.
        return text.equals("null") || text.length() < 1 ? empty : text;
    }

    /** The orders of a getOrderListForDelivery reply; a reply that fails to read gives those read so far. */
    static ArrayList<OrderStatusItem> readOrders(String response) {
        ArrayList<OrderStatusItem> orders = new ArrayList<>();
        try {
            JSONObject res = new JSONObject(response);
            // Any status other than "true" gives an empty list.
            if (res.getString("status").equals("true")) {
                JSONArray array = res.getJSONArray("response");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject order = array.getJSONObject(i);
                    orders.add(new OrderStatusItem(value(order, "order_id", ""), value(order, "order_date", ""),
                            value(order, "order_status", ""), "", value(order, "expected_dispatch_date", "")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orders;
    }

    /** Orders of this employee and customer that are pending ("P") or partly delivered ("H"). */
    public void loadOrders() {
        final ProgressDialog loading = showWait(getActivity());
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.getOrderListForDeliveryUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.dismiss();
                Log.e("Ress", response);
                // The reply can arrive after the fragment has left its activity; the dialog is
                // dismissed first so it does not linger, and the UI is touched only while the
                // fragment is added.
                if (!isAdded()) {
                    return;
                }
                // Selection, dispatch date and lines are cleared before the new list is read, so
                // an order from the old list cannot be submitted.
                selectedOrderId = "";
                orderSpinner.clear();
                dispatchDateText.setText("");
                showLines(new ArrayList<EmployeeRecord>());
                orders = readOrders(response);
                String[] labels = new String[orders.size()];
                for (int i = 0; i < orders.size(); i++) {
                    // For example "101 (<order date>)"; labels line up with orders by index.
                    labels[i] = orders.get(i).getOrderId() + " (" + orders.get(i).getOrderDate() + ")";
                }
                orderSpinner.setItems(labels);
                if (orders.isEmpty()) {
                    Toast.makeText(getActivity(), "No order pending for delivery", Toast.LENGTH_SHORT).show();
                }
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
                params.put("emp_id", empId);
                params.put("cust_id", CRM_Tab_Activity_For_Employee.customerId);
                return params;
            }
        };
        // 50 s timeout, one retry, and no backoff growth.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Lines of one order, in the EmployeeRecord fields that DeliveryAdapter reads: phone = item
     * name, country = company, designation = rate, nationality = quantity still to deliver, pan =
     * quantity delivered now (all of it at first), employeeName/employeeId = discount type and
     * value, maritalStatus = line amount, email "1" = nothing left to deliver (locked). The ids go
     * in address (item id), gender (company id) and photoUrl (line uid).
     */
    public void loadOrderLines(final String orderId) {
        final ProgressDialog loading = showWait(getActivity());
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.getProductDeliveryDetailsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.dismiss();
                Log.e("Ress", response);
                if (!isAdded()) {
                    return;
                }
                ArrayList<EmployeeRecord> loaded = new ArrayList<>();
                try {
                    JSONObject res = new JSONObject(response);
                    if (res.getString("status").equals("true")) {
                        JSONArray array = res.getJSONArray("productdetail");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject line = array.getJSONObject(i);
                            // For example, qty 10 and delivered_qty 4 give 6 pending;
                            // delivered_qty 12 gives -2, which becomes 0 and locks the line. A
                            // quantity that is not an integer throws, and the lines read before it
                            // are still shown.
                            int pending = Integer.parseInt(value(line, "qty", "0")) - Integer.parseInt(value(line, "delivered_qty", "0"));
                            if (pending < 0) {
                                pending = 0;
                            }
                            // pending is passed twice: as the quantity still to deliver and as the
                            // default quantity delivered now.
                            loaded.add(new EmployeeRecord(value(line, "item_id", ""), value(line, "name", ""), value(line, "company_id", ""),
                                    "", "0", "" + pending, "", value(line, "company", ""), "", "", "", "",
                                    value(line, "uid", ""), "" + pending, pending > 0 ? "0" : "1", "",
                                    value(line, "rate", "0"), value(line, "discount", "0"), value(line, "discount_type", "0")));
                        }
                    } else {
                        // The empty list then goes to showLines, which hides the footer.
                        Toast.makeText(getActivity(), "No Record Found", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after the catch as well, so a reply that fails partway shows the lines read
                // so far.
                showLines(loaded);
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
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * With no lines the adapter is removed and the footer, including Save, is hidden.
     */
    private void showLines(ArrayList<EmployeeRecord> loaded) {
        lines = loaded;
        if (lines.isEmpty()) {
            itemList.setAdapter(null);
            footerLayout.setVisibility(View.GONE);
        } else {
            itemList.setAdapter(new DeliveryAdapter(getActivity(), lines));
            footerLayout.setVisibility(View.VISIBLE);
        }
    }

    /** Posts the quantity delivered now for every line that still had something to deliver. */
    public void submitDelivery() {
        if (selectedOrderId.equals("")) {
            Toast.makeText(getActivity(), "Please select order", Toast.LENGTH_SHORT).show();
            return;
        }
        final JSONArray details = new JSONArray();
        double total = 0;
        int delivered = 0;
        try {
            for (EmployeeRecord line : lines) {
                // Locked lines have nothing left to deliver and are left out of the post.
                if (line.getEmail().equals("1")) {
                    continue;
                }
                // A blank quantity is sent as "0"; such a line is still posted but does not count
                // as delivered.
                String qty = line.getPan().trim().length() > 0 ? line.getPan().trim() : "0";
                JSONObject object = new JSONObject();
                object.put("uid", line.getPhotoUrl());
                object.put("item_id", line.getAddress());
                object.put("cmpny_id", line.getGender());
                object.put("deliver_qty", qty);
                object.put("amount", line.getMaritalStatus());
                details.put(object);
                // Sums the line amounts, for example 150.5 + 49.5 = 200.0. A non-numeric amount
                // throws, leaving details and the counts as far as they got.
                total += Double.parseDouble(line.getMaritalStatus());
                // Counts lines with a positive quantity; if every quantity is 0, nothing is
                // posted.
                delivered += Double.parseDouble(qty) > 0 ? 1 : 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (delivered == 0) {
            Toast.makeText(getActivity(), "Enter delivery quantity", Toast.LENGTH_SHORT).show();
            return;
        }
        // Locale.US keeps a decimal point and two places, so 200.0 becomes "200.00".
        final String amount = String.format(Locale.US, "%.2f", total);
        final ProgressDialog loading = showWait(getActivity());
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.updateOrderDeliveryUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.dismiss();
                Log.e("Ress", response);
                if (!isAdded()) {
                    return;
                }
                try {
                    JSONObject res = new JSONObject(response);
                    // A reply without "message" throws before status is checked, so the order list
                    // is not reloaded.
                    Toast.makeText(getActivity(), res.getString("message"), Toast.LENGTH_SHORT).show();
                    if (res.getString("status").equals("true")) {
                        // The order list is read again: a fully delivered order leaves it.
                        loadOrders();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                // The toast is shown only while the fragment is attached, because getActivity() is
                // needed for it.
                if (isAdded()) {
                    Toast.makeText(getActivity(), "Delivery not saved, please try again", Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("order_id", selectedOrderId);
                params.put("emp_id", empId);
                params.put("user_id", userId);
                params.put("cust_id", CRM_Tab_Activity_For_Employee.customerId);
                params.put("amt", amount);
                // Sent as JSON text, for example
                // [{"uid":"7","item_id":"3","cmpny_id":"2","deliver_qty":"6","amount":"150.5"}].
                params.put("delivery_details", details.toString());
                return params;
            }
        };
        // No retry: a repeated post would record the delivery twice.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 0, 1.0f));
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }
}
