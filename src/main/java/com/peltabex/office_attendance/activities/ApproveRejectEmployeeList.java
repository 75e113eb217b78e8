/*
 * Shows employees waiting for approval or rejection, loads them from the server, filters them on
 * the device and sends a tapped row on to approval. loadEmployees fills the shared employees list.
 * The filter sheet's listeners then write statusFilter, branchFilter and searchText and call
 * applyFilters, which runs filterEmployees and passes the result to the current EmployeeAdapter.
 * The "ofc_status" intent extra decides where the office id comes from and whether the branch
 * filter can be used. A row tap is gated by planExpiredStatus, which fetchPlanStatus fills. For
 * pending rows it also goes through checkPlanAndApprove, which asks the server for free user slots
 * before opening ApproveRejectActivity.
 */
package com.peltabex.office_attendance.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltabex.office_attendance.model_classes.VolleySingleton;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.Employee;
import com.peltabex.office_attendance.model_classes.OfficeItem;
import com.github.abdularis.civ.CircleImageView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields below are state shared by the load callbacks, the filter sheet listeners and the row
 * click handler. They are written and read only from UI callbacks and from response listeners.
 */
public class ApproveRejectEmployeeList extends AppCompatActivity
        implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * This is replaced in the loadEmployees callbacks by a new EmployeeAdapter around the same
     * employees list. applyFilters and the Clear button always act on whichever adapter is
     * current.
     */
    EmployeeAdapter adapter;
    Button filterButton;
    AttendanceDbHelper dbHelper;
    LinearLayout officeLayout;
    ProgressBar progressBar;
    RecyclerView approveEmployee;
    Toolbar toolbar;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Holds the full, unfiltered result of the last load. filterEmployees reads it, and the first
     * adapter shares this same list object, so clearing it also changes what that adapter holds.
     */
    List<Employee> employees = new ArrayList<>();
    /**
     * A value of -1 means no status is chosen. The radio group sets 0 for pending, 1 for approved
     * and 2 for rejected, and each row's approval status string is parsed and compared with it.
     */
    int statusFilter = -1;
    /**
     * Holds the office name picked in the spinner. "All office/branch" is the spinner's first
     * entry and switches the branch condition off in filterEmployees.
     */
    String branchFilter = "";
    /**
     * Read from user_detail in onCreate and sent as the "tkc_id" form field by both Volley
     * requests.
     */
    String tkcId = "";
    String searchText = "";
    String ofcStatus = "";
    /**
     * The spinner entries, cached for the life of the activity. Once loaded, index 0 is always the
     * "All office/branch" placeholder, so a spinner position indexes this list directly.
     */
    ArrayList<OfficeItem> offices = new ArrayList<>();
    /**
     * Reused by checkPlanAndApprove and fetchPlanStatus for their response arrays, so it holds
     * only the most recent reply.
     */
    JSONArray records;
    /**
     * The next three fields are filled from the plan check reply. planUsers and totalUsers are
     * only shown in the text of showPlanExpiredDialog.
     */
    int remainingUsers = 0;
    String planUsers = "";
    String totalUsers = "";
    /**
     * Set by fetchPlanStatus. The row click handler treats "2" and "1" differently, and any other
     * value, including the initial one before the reply arrives, shows the expired-plan toast.
     */
    String planExpiredStatus = "";
    /**
     * Reloads the list when an "UpdateList" broadcast arrives. It is registered in onResume and
     * unregistered in onDestroy.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadEmployees();
        }
    };

    /**
     * Returns the full display height in pixels. The filter sheet uses it as its peek height, so
     * the sheet opens showing as much of its content as the screen allows.
     */
    private int getScreenHeight() {
        WindowManager windowmanager = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowmanager.getDefaultDisplay();
        android.util.DisplayMetrics displaymetrics = new android.util.DisplayMetrics();
        display.getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        return height;
    }

    /**
     * Builds a new list on each call and never changes employees. When search text is present it
     * overrides the status and branch filters: a row matches if its name or office name contains
     * the text, ignoring case. Because the name already includes the mobile number in parentheses,
     * typing digits of a phone number also matches.
     */
    private List<Employee> filterEmployees() {
        List<Employee> filteredEmployees = new ArrayList<>();

        // Only "head" users filter by branch; the "ofc_status" extra must be present, because
        // equals is called on it.
        if (getIntent().getStringExtra("ofc_status").equals("head")) {
            for (Employee employee : employees) {

                if (!searchText.equals("")) {

                    // For example, searchText "ra" keeps a row whose name is "Ravi (98...)" or
                    // whose office name contains "Ra", whatever statusFilter and branchFilter are.
                    if (employee.getName().toLowerCase().contains(searchText.toLowerCase()) || employee.getOfficeName().toLowerCase().contains(searchText.toLowerCase())) {
                        filteredEmployees.add(employee);
                    }
                } else {
                    // Four cases on branch and status. All branches with no status keeps every
                    // row. All branches with status 1 keeps only rows whose approval status parses
                    // to 1. A named branch with status 2 needs both to match. A named branch with
                    // no status matches on office name alone.
                    if (branchFilter.equals("All office/branch") && statusFilter == -1) {
                        filteredEmployees.add(employee);
                    } else {
                        if (branchFilter.equals("All office/branch") && statusFilter != -1) {
                            // The approval status must be an integer string here, or
                            // Integer.valueOf throws a NumberFormatException out of applyFilters.
                            if (Integer.valueOf(employee.getApprovalStatus()) == statusFilter) {
                                filteredEmployees.add(employee);
                            }
                        } else if (!branchFilter.equals("All office/branch") && statusFilter != -1) {
                            if (Integer.valueOf(employee.getApprovalStatus()) == statusFilter && employee.getOfficeName().equals(branchFilter)) {
                                filteredEmployees.add(employee);
                            }
                        } else if (!branchFilter.equals("All office/branch")) {
                            if (employee.getOfficeName().equals(branchFilter)) {
                                filteredEmployees.add(employee);
                            }
                        }
                    }
                }
            }
        } else {
            // On this path branchFilter is ignored. With no search text, a row is kept when no
            // status is picked or its approval status equals statusFilter.
            for (Employee employee : employees) {
                if (!searchText.equals("")) {
                    if (employee.getName().toLowerCase().contains(searchText.toLowerCase()) || employee.getOfficeName().toLowerCase().contains(searchText.toLowerCase())) {
                        filteredEmployees.add(employee);
                    }
                } else {
                    if (statusFilter == -1 || Integer.valueOf(employee.getApprovalStatus()) == statusFilter) {
                        filteredEmployees.add(employee);
                    }
                }
            }
        }
        return filteredEmployees;
    }

    /**
     * Starts the refresh indicator, checks the network and sends AttendanceApiTask with the office
     * id and the "ofc_status" value. For "branch" the office id comes from the "office_id" intent
     * extra; otherwise it comes from the local user_detail table. A "true" reply rebuilds
     * employees and attaches a fresh adapter, and any other status toasts the server's "message".
     */
    private void loadEmployees() {

        swipeRefresh.setRefreshing(true);
        DeviceStateHelper deviceStateHelper = new DeviceStateHelper();
        final Cursor[] cursor = new Cursor[1];
        if (deviceStateHelper.isNetworkAvailable()) {

            // "branch" users load their own office, named by the caller through the "office_id"
            // extra.
            if (getIntent().getStringExtra("ofc_status").equals("branch")) {
                ofcStatus = getIntent().getStringExtra("ofc_status");

                final AttendanceApiTask loadTask = new AttendanceApiTask(ApproveRejectEmployeeList.this, 7) {
                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);
                        // progressDialog and response are not declared in this class and come from
                        // AttendanceApiTask. A null response skips all parsing and leaves
                        // employees unchanged.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // The indicator is stopped before parsing, so a parse failure below still
                        // turns it off.
                        swipeRefresh.setRefreshing(false);
                        try {
                            if (response != null) {
                                JSONObject jsonObject = new JSONObject(response);
                                String status = jsonObject.getString("status");


                                if (status.equals("true")) {
                                    JSONArray array = jsonObject.getJSONArray("response");

                                    if (array.length() > -1) {
                                        // employees is emptied before the loop, so rows from an
                                        // earlier load never carry over. An empty "response" array
                                        // therefore leaves employees empty.
                                        employees.clear();
                                    }

                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject obj = array.getJSONObject(i);
                                        // Every key must be present, or getString throws a
                                        // JSONException. That skips to the catch, with employees
                                        // holding only the rows read so far and no adapter
                                        // attached.
                                        Employee employee = new Employee(obj.getString("empid"),
                                                obj.getString("mobile_number"),
                                                obj.getString("office_id"),
                                                obj.getString("photo"),
                                                obj.getString("full_name") + " (" + obj.getString("mobile_number") + ")",
                                                obj.getString("approval_status"),
                                                obj.getString("otp_status"),
                                                obj.getString("backColor"),
                                                obj.getString("office_name"),
                                                obj.getString("live_tack"),
                                                obj.getString("homeAddress"),
                                                obj.getString("ofcAddress")

                                        );

                                        employees.add(employee);
                                        // Each adapter built here wraps the same employees list.
                                        // The one built for the last row is the one attached
                                        // below, and it shows the whole list, so an active filter
                                        // stops showing until a filter value changes again.
                                        adapter = new EmployeeAdapter(ApproveRejectEmployeeList.this, employees);

                                    }
                                    approveEmployee.setAdapter(adapter);
                                } else {

                                    Toast.makeText(ApproveRejectEmployeeList.this, jsonObject.getString("message"),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            // Parse errors are only printed; the user gets no message.
                            e.printStackTrace();
                        }
                    }
                };
                // The arguments are the office id, then the ofc_status value. The other path sends
                // them in the same order, with the same task code 7.
                loadTask.execute(getIntent().getStringExtra("office_id"),
                        ofcStatus);

            } else {

                ofcStatus = getIntent().getStringExtra("ofc_status");


                // The office id is taken from the first user_detail row. If the table has no rows,
                // moveToFirst is false and no request is sent.
                cursor[0] = dbHelper.runQuery("select user_detail.office_id from user_detail");

                try {
                    if (cursor[0].moveToFirst()) {


                        // This parsing repeats the branch path. Any change to the Employee mapping
                        // has to be made in both callbacks.
                        final AttendanceApiTask loadTask = new AttendanceApiTask(ApproveRejectEmployeeList.this, 7) {
                            @Override
                            protected void onPostExecute(String result) {
                                super.onPostExecute(result);
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                swipeRefresh.setRefreshing(false);
                                try {
                                    if (response != null) {
                                        JSONObject jsonObject = new JSONObject(response);
                                        String status = jsonObject.getString("status");


                                        if (status.equals("true")) {
                                            JSONArray array = jsonObject.getJSONArray("response");

                                            if (array.length() > -1) {
                                                employees.clear();
                                            }

                                            for (int i = 0; i < array.length(); i++) {
                                                JSONObject obj = array.getJSONObject(i);
                                                Employee employee = new Employee(obj.getString("empid"),
                                                        obj.getString("mobile_number"),
                                                        obj.getString("office_id"),
                                                        obj.getString("photo"),
                                                        obj.getString("full_name") + " (" + obj.getString("mobile_number") + ")",
                                                        obj.getString("approval_status"),
                                                        obj.getString("otp_status"),
                                                        obj.getString("backColor"),
                                                        obj.getString("office_name"),
                                                        obj.getString("live_tack"),
                                                        obj.getString("homeAddress"),
                                                        obj.getString("ofcAddress")

                                                );

                                                employees.add(employee);
                                                adapter = new EmployeeAdapter(ApproveRejectEmployeeList.this, employees);

                                            }
                                            approveEmployee.setAdapter(adapter);
                                        } else {

                                            Toast.makeText(ApproveRejectEmployeeList.this, jsonObject.getString("message"),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        // The office id string is read here, before the finally block closes the
                        // cursor, so the task never needs the cursor.
                        loadTask.execute(cursor[0].getString(cursor[0].getColumnIndex("office_id")),
                                ofcStatus);
                    }
                } finally {
                    if (cursor[0] != null)
                        cursor[0].close();
                }


            }
        } else {
            // Without a network no request is made, and employees keeps the previous load.
            swipeRefresh.setRefreshing(false);
            Toast.makeText(this, getResources().getString(R.string.no_internet),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the office spinner adapter. Drop-down rows get pixel padding and black, left-aligned
     * 17 sp text, and the closed spinner view gets the same size and alignment.
     */
    public ArrayAdapter createOfficeAdapter(String[] items) {
        return new ArrayAdapter(this, android.R.layout.simple_spinner_item, android.R.id.text1, items) {

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                View view = super.getDropDownView(position, convertView, parent);
                // setPadding takes pixels, so this spacing differs across screen densities.
                view.setPadding(10, 15, 0, 15);
                TextView textView = (TextView) view;
                textView.setTextSize(17);
                textView.setTextColor(Color.BLACK);
                textView.setGravity(Gravity.LEFT);

                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view;
                if (position == getCount()) {
                    view = super.getView(position, convertView, parent);
                    ((TextView) view).setTextColor(Color.parseColor("#808080")); //Hint
                } else {
                    view = super.getView(position, convertView, parent);
                    TextView textView = (TextView) view;
                    textView.setTextSize(17);
                    textView.setGravity(Gravity.LEFT);

                }

                return view;
            }
        };
    }

    /**
     * The pull-to-refresh gesture runs the same load as the first load and the "UpdateList"
     * broadcast.
     */
    @Override
    public void onRefresh() {
        loadEmployees();
    }


    /**
     * Posts tkc_id to the plan check endpoint while a non-cancelable progress dialog blocks the
     * screen. With a "true" status and at least one record, a positive remain_user opens
     * ApproveRejectActivity with the given employee values; otherwise it shows the plan dialog. A
     * non-"true" status also shows the dialog, and an empty record array just closes the progress
     * dialog.
     */
    public void checkPlanAndApprove(final String empId, final String empStatus, final String otpStatus, final String liveTrack) {
        try {
            final ProgressDialog progressDialog = new ProgressDialog(ApproveRejectEmployeeList.this, R.style.MyAlertDialogStyle);
            progressDialog.setTitle("Processing");
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            StringRequest formPostRequest = new StringRequest(Request.Method.POST, ApiUrls.getSubscriptionPlanCheckForApproveRejectUrl, new Response.Listener() {
                @Override
                public void onResponse(Object o) {
                    progressDialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject((String) o);
                        if (jsonObject.getString("status").equals("true")) {
                            // This is reset before parsing so a count from an earlier call cannot
                            // let this approval through.
                            remainingUsers = 0;

                            records = jsonObject.getJSONArray("record");
                            if (records.length() > 0) {

                                // Each record overwrites the three fields, so only the last record
                                // in the array counts.
                                for (int i = 0; i < records.length(); i++) {
                                    JSONObject c = records.getJSONObject(i);

                                    // A non-numeric remain_user makes parseInt throw. The catch
                                    // below only prints it, so nothing opens and no dialog
                                    // appears.
                                    remainingUsers = Integer.parseInt(c.getString("remain_user"));
                                    planUsers = c.getString("plan_user");
                                    totalUsers = c.getString("total_user");
                                }

                                // For example, remain_user "3" opens approval; "0" shows the
                                // dialog with this reply's plan_user and total_user.
                                if (remainingUsers > 0) {

                                    Intent intent = new Intent(ApproveRejectEmployeeList.this, ApproveRejectActivity.class);
                                    intent.putExtra("emp_id", empId);
                                    intent.putExtra("activity", "approve");
                                    intent.putExtra("emp_status", empStatus);
                                    intent.putExtra("otp_status", otpStatus);
                                    intent.putExtra("live_track", liveTrack);
                                    startActivity(intent);

                                } else {

                                    showPlanExpiredDialog();

                                }


                            }

                        } else {

                            showPlanExpiredDialog();

                        }


                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // The progress dialog is closed on failure too, so the screen is never left
                    // blocked after the request ends.
                    progressDialog.dismiss();
                    Toast.makeText(ApproveRejectEmployeeList.this, "Try Again..", Toast.LENGTH_LONG).show();
                }
            }) {
                // The only form field sent is tkc_id.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("tkc_id", tkcId);

                    return params;
                }
            };

            // A 50000 ms timeout with one retry and a backoff multiplier of 1.0. Volley adds
            // timeout times multiplier on a retry, so the retry waits up to 100000 ms.
            formPostRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
            // Volley delivers both listeners on the main thread, so they can touch views and
            // fields directly.
            VolleySingleton.getInstance(ApproveRejectEmployeeList.this).addToRequestQueue(formPostRequest);
        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Always filters from the full employees list, never from the previous result. adapter is set
     * in onCreate before the filter button can be tapped, so it is not null here.
     */
    public void applyFilters() {
        List<Employee> filteredList = filterEmployees();
        adapter.setEmployees(filteredList);
    }

    /**
     * The dialog cannot be dismissed by back or by tapping outside; only its two buttons close it.
     * Proceed also opens Subscription_Plan_Update_User_Count.
     */
    public void showPlanExpiredDialog() {
        Dialog dialog = new Dialog(ApproveRejectEmployeeList.this);
        dialog.setContentView(R.layout.plan_expired_dialog_with_yes_no);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);

        TextView msg = (TextView) dialog.findViewById(R.id.txt_msg);


        // planUsers and totalUsers are whatever the latest plan check stored; both stay empty
        // strings if no check has filled them.
        msg.setText("You have subscribed plan for " + planUsers + " users and your active users count is " + totalUsers + ".  So you can not approve more users. \n If you want to add more users click on Proceed button");
        Button yesButton = (Button) dialog.findViewById(R.id.lnrYes);
        Button noButton = (Button) dialog.findViewById(R.id.lnrNo);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();

                Intent intent = new Intent(ApproveRejectEmployeeList.this, Subscription_Plan_Update_User_Count.class);
                startActivity(intent);
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });


        dialog.show();
    }


    /**
     * Reads planExpiredOrNot into planExpiredStatus without any dialog or message. Failures are
     * only logged, and until a "true" reply arrives, row taps follow whatever value the field
     * already holds.
     */
    public void fetchPlanStatus() {
        try {
            StringRequest formPostRequest = new StringRequest(Request.Method.POST, ApiUrls.getPlanOrDemoPlanStatusDetailsUrl, new Response.Listener() {
                @Override
                public void onResponse(Object o) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) o);
                        if (jsonObject.getString("status").equals("true")) {

                            records = jsonObject.getJSONArray("response");
                            if (records.length() > 0) {

                                // As in checkPlanAndApprove, the last record in the array sets the
                                // value.
                                for (int i = 0; i < records.length(); i++) {
                                    JSONObject c = records.getJSONObject(i);

                                    planExpiredStatus = c.getString("planExpiredOrNot");


                                }


                            }

                        }


                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e("RessUser", "Error");
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("tkc_id", tkcId);

                    return params;
                }
            };

            formPostRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
            VolleySingleton.getInstance(ApproveRejectEmployeeList.this).addToRequestQueue(formPostRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * tkcId is read from the database before fetchPlanStatus runs at the end, because that request
     * sends it. The employee adapter is created before any load so that applyFilters and the Clear
     * button have an adapter to work on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.approve_reject_employee_list);
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(R.string.approve_reject);
        progressBar = findViewById(R.id.toolbar_progress_bar);
        swipeRefresh = findViewById(R.id.swipe_container);
        filterButton = findViewById(R.id.btnFilter);
        dbHelper = new AttendanceDbHelper(this);

        // tkcId is taken from the first user_detail row and stays an empty string when the table
        // has no rows.
        Cursor cursor = dbHelper.runQuery("select tkcid,user_detail.user_id from user_detail");

        if (cursor.moveToFirst()) {
            tkcId = cursor.getString(cursor.getColumnIndex("tkcid"));
        }
        cursor.close();


        // Each tap builds a new bottom sheet and wires its controls to the shared filter fields.
        // The filter values themselves live in the activity, so they survive after the sheet is
        // closed.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(
                        ApproveRejectEmployeeList.this);
                View sheetView = getLayoutInflater().inflate(R.layout.select_filter_option, null);
                mBottomSheetDialog.setContentView(sheetView);

                // The sheet view's parent is the bottom sheet container, and its peek height is
                // set to the screen height from getScreenHeight.
                BottomSheetBehavior.from((View) sheetView.getParent())
                        .setPeekHeight(getScreenHeight());

                mBottomSheetDialog.show();

                final RadioButton approvedRdbtn = (RadioButton) mBottomSheetDialog.findViewById(R.id.rdBtnApproved);
                final RadioButton pendingRdbtn = (RadioButton) mBottomSheetDialog.findViewById(R.id.rdBtnPending);
                final RadioButton rejectRdbtn = (RadioButton) mBottomSheetDialog.findViewById(R.id.rdBtnReject);
                final Spinner officeSpn = (Spinner) mBottomSheetDialog.findViewById(R.id.spnBranch);
                final EditText empNameTv = (EditText) mBottomSheetDialog.findViewById(R.id.edtEmpName);
                Button btnClear = (Button) mBottomSheetDialog.findViewById(R.id.btnClearFilter);
                RadioGroup rdGroup = (RadioGroup) mBottomSheetDialog.findViewById(R.id.rdGroup);
                officeLayout = (LinearLayout) mBottomSheetDialog.findViewById(R.id.linearOffice);

                // The office filter is hidden for "branch" users; filterEmployees ignores
                // branchFilter for anyone who is not "head".
                if (getIntent().getStringExtra("ofc_status").equals("branch")) {
                    officeLayout.setVisibility(View.GONE);
                } else {
                    officeLayout.setVisibility(View.VISIBLE);
                }


                empNameTv.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The text is trimmed, so text made only of spaces counts as empty, and
                        // the status and branch filters apply again.
                        searchText = empNameTv.getText().toString().trim();
                        applyFilters();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });


                // Resets the spinner, the search text and the status, then gives the adapter the
                // full employees list. Emptying the text field and clearing the radio group can
                // each also fire their listeners and run applyFilters.
                btnClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        officeSpn.setSelection(0);
                        empNameTv.setText("");
                        statusFilter = -1;
                        rdGroup.clearCheck();
                        adapter.setEmployees(employees);
                    }
                });




                officeSpn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // Spinner positions index offices directly, because the spinner's items
                        // are built from offices in the same order. Position 0 gives "All
                        // office/branch".
                        branchFilter = offices.get(position).getName();
                        applyFilters();


                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        branchFilter = "";
                        applyFilters();
                    }
                });


                // The office list is fetched with task code 58 only the first time the sheet opens
                // with an empty cache. Later openings build the spinner from the cached offices.
                if (offices.isEmpty()) {


                    final AttendanceApiTask loadTask = new AttendanceApiTask(ApproveRejectEmployeeList.this, 58) {
                        @Override
                        protected void onPostExecute(String result) {
                            super.onPostExecute(result);
                            if (this.progressDialog.isShowing()) {
                                this.progressDialog.dismiss();
                            }

                            try {
                                if (this.response != null) {
                                    JSONObject jsonObject = new JSONObject(this.response);
                                    String status = jsonObject.getString("status");

                                    if (status.equals("true")) {

                                        JSONArray data = jsonObject.getJSONArray("office_list");

                                        if (!offices.isEmpty()) {
                                            offices.clear();
                                        }

                                        // The placeholder is always inserted first, so spinner
                                        // position 0 means no branch filter.
                                        OfficeItem defOfc = new OfficeItem("All office/branch", "");
                                        offices.add(defOfc);

                                        for (int i = 0; i < data.length(); i++) {
                                            JSONObject jsonData = data.getJSONObject(i);
                                            OfficeItem item = new OfficeItem(jsonData.getString("name"), jsonData.getString("ofc_id"));
                                            offices.add(item);
                                        }

                                        if (offices.size() > 0) {
                                            String[] items = new String[offices.size()];
                                            for (int i = 0; i < offices.size(); i++) {
                                                items[i] = offices.get(i).getName();
                                            }
                                            // This local ArrayAdapter shadows the employee adapter
                                            // field, so setting the spinner leaves the employee
                                            // list alone.
                                            ArrayAdapter adapter = createOfficeAdapter(items);
                                            officeSpn.setAdapter(adapter);
                                        }


                                    }


                                }
                            } catch (Exception e) {

                                e.printStackTrace();

                            }
                        }
                    };
                    loadTask.execute();


                } else {

                    if (offices.size() > 0) {

                        String[] items = new String[offices.size()];
                        for (int i = 0; i < offices.size(); i++) {
                            items[i] = offices.get(i).getName();
                        }

                        ArrayAdapter adapter = createOfficeAdapter(items);
                        officeSpn.setAdapter(adapter);
                    }

                }

                // If no button is checked, statusFilter keeps its previous value, and applyFilters
                // still runs. Clear sets statusFilter to -1 before clearing the group, so the
                // group is reset consistently.
                rdGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int id) {

                        if (approvedRdbtn.isChecked()) {
                            statusFilter = 1;
                        } else if (pendingRdbtn.isChecked()) {
                            statusFilter = 0;
                        } else if (rejectRdbtn.isChecked()) {
                            statusFilter = 2;
                        }
                        applyFilters();
                    }
                });
            }

        });


        // Pull-to-refresh goes to onRefresh, which reloads from the server.
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);
        approveEmployee = findViewById(R.id.recyclerViewForARList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        approveEmployee.setHasFixedSize(true);
        approveEmployee.setLayoutManager(linearLayoutManager);

        dbHelper = new AttendanceDbHelper(this);

        // This first adapter wraps the activity's own employees list, so it shows whatever
        // loadEmployees puts there.
        adapter = new EmployeeAdapter(this, employees);
        swipeRefresh.post(new Runnable() {
                              @Override
                              public void run() {
                                  swipeRefresh.setRefreshing(true);
                                  loadEmployees();
                              }
                          }
        );


        loadEmployees();
        // Sends the tkcId read above; until this reply arrives, planExpiredStatus keeps its
        // initial value.
        fetchPlanStatus();
    }


    @Override
    protected void onDestroy() {
        // unregisterReceiver throws if the receiver is not registered; that exception is caught
        // and ignored here.
        try {
            if (updateReceiver != null) {
                unregisterReceiver(updateReceiver);
            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens for the "UpdateList" action; each such broadcast reloads the list through
        // loadEmployees.
        registerReceiver(updateReceiver, new IntentFilter("UpdateList"));

    }


    /**
     * Shows one row per employee in the list it currently holds. That list is either the
     * activity's full employees list or a filtered copy that setEmployees passed in.
     */
    private class EmployeeAdapter extends RecyclerView.Adapter<EmployeeAdapter.EmployeeViewHolder> {
        List<Employee> employees;
        Context context;


        EmployeeAdapter(Context context, List<Employee> employees) {
            this.context = context;
            this.employees = employees;
        }

        @Override
        public EmployeeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.approve_reject_layout,
                    parent, false);

            EmployeeViewHolder viewHolder = new EmployeeViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(EmployeeViewHolder holder, int position) {
            // Both the square and the circular image views load the same photo URL through
            // Picasso.
            Picasso.get().load(employees.get(position).getPhoto())
                    .into(holder.employeeImage);

            Picasso.get().load(employees.get(position).getPhoto())
                    .into(holder.employeeCircleImage);


            holder.nameText.setText(employees.get(position).getName());
            // backColor must be a color string that Color.parseColor accepts, such as "#FF0000",
            // or binding throws an IllegalArgumentException.
            holder.statusText.setTextColor(Color.parseColor(employees.get(position).getBackColor()));


            holder.officeNameText.setText(employees.get(position).getOfficeName());

            // The checks run in order, so a pending OTP wins over any approval value. For example,
            // OTP "1" with approval "0" gives "Approval Pending", and approval "2" gives
            // "Rejected" once the OTP is not "0".
            if (employees.get(position).getOtpStatus().equals("0")) {
                holder.statusText.setText("OTP Status Pending");
            } else if (employees.get(position).getApprovalStatus().equals("0") && employees.get(position).getOtpStatus().equals("1")) {
                holder.statusText.setText("Approval Pending");
            } else if (employees.get(position).getApprovalStatus().equals("1") && employees.get(position).getOtpStatus().equals("1")) {
                holder.statusText.setText("Approved");
            } else if (employees.get(position).getApprovalStatus().equals("2")) {
                holder.statusText.setText("Rejected");
            }


            // "1" shows the tick icon and any other value shows the cancel icon; the live-track
            // icon below follows the same rule.
            if (employees.get(position).getHomeAddress().equals("1")) {
                holder.homeAddressIcon.setImageDrawable(getResources().getDrawable(R.drawable.home_address_right));
            } else {
                holder.homeAddressIcon.setImageDrawable(getResources().getDrawable(R.drawable.home_address_cancel));
            }

            if (employees.get(position).getLiveTrack().equals("1")) {
                holder.liveTrackIcon.setImageDrawable(getResources().getDrawable(R.drawable.live_track_right));
            } else {
                holder.liveTrackIcon.setImageDrawable(getResources().getDrawable(R.drawable.live_track_cancel));
            }


        }

        /**
         * Keeps the reference it is given without copying it and rebinds every row. Passing the
         * activity's employees list therefore shows later changes to that list after the next
         * notify.
         */
        public void setEmployees(List<Employee> employees) {
            this.employees = employees;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return employees.size();
        }


        class EmployeeViewHolder extends RecyclerView.ViewHolder {

            ImageView employeeImage;
            ImageView homeAddressIcon;
            ImageView liveTrackIcon;
            TextView nameText;
            TextView statusText;
            TextView officeNameText;
            CircleImageView employeeCircleImage;


            public EmployeeViewHolder(View itemView) {

                super(itemView);
                getLayoutPosition();

                employeeImage = itemView.findViewById(R.id.imgEmployee);
                homeAddressIcon = itemView.findViewById(R.id.imageViewHomeAddress);
                liveTrackIcon = itemView.findViewById(R.id.imageViewLiveTrack);
                nameText = itemView.findViewById(R.id.txtName);
                statusText = itemView.findViewById(R.id.txtStatus);
                officeNameText = itemView.findViewById(R.id.txtOfficeName);
                employeeCircleImage = itemView.findViewById(R.id.imgEmployeeCircle);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The layout position indexes the adapter's current list, which may be a
                        // filtered one, so the tapped row's data is read from that list.
                        int currentPosition = getLayoutPosition();


                        Intent intent;

                        // With plan status "2", a tapped row opens ApproveRejectActivity unless
                        // its OTP is pending. With status "1", a row with approval "0" goes
                        // through checkPlanAndApprove, and other rows follow the OTP check. For
                        // example, status "1", approval "0" and OTP "0" still calls
                        // checkPlanAndApprove, because OTP is not checked on that path.
                        if (planExpiredStatus.equals("2")) {

                            if (employees.get(currentPosition).getOtpStatus().equals("0")) {
                                Toast.makeText(ApproveRejectEmployeeList.this, "OTP still Pending", Toast.LENGTH_SHORT).show();
                            } else {
                                intent = new Intent(ApproveRejectEmployeeList.this, ApproveRejectActivity.class);
                                intent.putExtra("emp_id", employees.get(currentPosition).getEmpId());
                                intent.putExtra("activity", "approve");
                                intent.putExtra("emp_status", employees.get(currentPosition).getApprovalStatus());
                                intent.putExtra("otp_status", employees.get(currentPosition).getOtpStatus());
                                intent.putExtra("live_track", employees.get(currentPosition).getLiveTrack());
                                startActivity(intent);
                            }
                        } else if (planExpiredStatus.equals("1")) {
                            if (employees.get(currentPosition).getApprovalStatus().equals("0")) {

                                DeviceStateHelper deviceStateHelper = new DeviceStateHelper();

                                // The plan check needs the server, so without a network only a
                                // toast is shown and nothing opens.
                                if (deviceStateHelper.isNetworkAvailable()) {
                                    checkPlanAndApprove(employees.get(currentPosition).getEmpId(), employees.get(currentPosition).getApprovalStatus(), employees.get(currentPosition).getOtpStatus(), employees.get(currentPosition).getLiveTrack());

                                } else {

                                    Toast.makeText(ApproveRejectEmployeeList.this, "Internet not available", Toast.LENGTH_LONG).show();

                                }

                            } else {
                                if (employees.get(currentPosition).getOtpStatus().equals("0")) {
                                    Toast.makeText(ApproveRejectEmployeeList.this, "OTP still Pending", Toast.LENGTH_SHORT).show();
                                } else {
                                    intent = new Intent(ApproveRejectEmployeeList.this, ApproveRejectActivity.class);
                                    intent.putExtra("emp_id", employees.get(currentPosition).getEmpId());
                                    intent.putExtra("activity", "approve");
                                    intent.putExtra("emp_status", employees.get(currentPosition).getApprovalStatus());
                                    intent.putExtra("otp_status", employees.get(currentPosition).getOtpStatus());
                                    intent.putExtra("live_track", employees.get(currentPosition).getLiveTrack());
                                    startActivity(intent);
                                }
                            }
                        } else {
                            // Any plan status other than "1" or "2" blocks every row with this
                            // toast.
                            Toast.makeText(ApproveRejectEmployeeList.this, "Your current plan has been expired. Please subscribe new plan", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }
}
