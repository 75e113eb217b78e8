/*
 * Lets the user pick how many users to add to the office's subscription, then decides whether to
 * open the payment calculation screen. onCreate reads the office and tkc ids from the local
 * user_detail table, posts them to the server through fetchUserCount, and wires the quantity
 * stepper, the text watcher and the buttons. The server response fills fields with the active user
 * count, company and GST details, plan month and price, and the old plan's limits, status, id and
 * dates. Every quantity change recomputes selectedUserTotal as quantity plus currentPlanUser. Save
 * compares that total with currentPlanUser, and also with maxPlanUser when the pending plan status
 * is "Y". Several of these values sit in public static fields, so they outlive this activity and
 * can be read without an instance.
 */
package com.peltabex.office_attendance.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Subscription_Plan_Update_User_Count extends AppCompatActivity {
    Toolbar toolbar;
    AttendanceDbHelper databaseHelper;
    /**
     * Ids are read from the local database in onCreate and sent as request parameters. planStatus
     * holds the old plan's "Y"/"N" flag, and Save branches on it.
     */
    String empId = "", officeId = "", tkcId = "", planStatus = "";
    /**
     * Set from the server response: company and GST from user_count_gst, month and actual price
     * from plan_array. Being static, they keep the last loaded values across instances.
     */
    public static String companyName = "", gst_no = "", planMonth = "", planActualPrice = "";
    public static String toDate = "", fromDate = "", subId = "";
    String maxPlanUserText = "";
    /**
     * Holds the number of extra users being added, not the total. The total is this number plus
     * currentPlanUser.
     */
    public static EditText textViewQtyValue;
    LinearLayout footerLl;
    TextView txtActiveUser, txtPlanStatus, textCurrentPlanUser, textSelectedUser, txtMaxUser;
    public static Double totalAmount = 0.0;
    /**
     * extraUserCount is set on Save to selectedUserTotal minus currentPlanUser before dialog "2"
     * is shown; for example, 7 selected minus 5 current gives 2. selectedUserTotal is quantity
     * plus current plan users.
     */
    public static int extraUserCount = 0, pendingUsers = 0, selectedUserTotal = 0;
    /**
     * currentPlanUser and maxPlanUser come from old_plan_user_count and stay 0 until the response
     * arrives. activeUserCount comes from user_count.
     */
    int currentPlanUser = 0, maxPlanUser = 0, activeUserCount = 0;
    Button btnSave, btnCancel;
    ImageButton btnMinusButton, btnImagePlus;

    /**
     * Raw arrays from the last successful response. They stay null until a response with status
     * "true" is parsed.
     */
    JSONArray userCount, empJsonArray, oldPlanArray, plan_array, userCountGst;

    /**
     * Shown from onCreate when no network is found. The dialog cannot be dismissed by back or
     * outside taps, so the only exit is OK, which also leaves the activity.
     */
    void showNoInternetDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_free_plan_expired);
            Window window = dialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(false);
            TextView txt = (TextView) dialog.findViewById(R.id.txt_msg);
            Button btnOk = (Button) dialog.findViewById(R.id.buttonOk);
            txt.setText("Internet Not Available");
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.cancel();
                    onBackPressed();
                }
            });
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only "1" and "2" build a dialog; any other status returns before show(). Both dialogs are
     * non-cancelable, so a button must be pressed.
     */
    void showLimitDialog(String status) {
        try {
            AlertDialog alert;
// status 1: pending plan is yes and user selected more than maximum plan user
            if (status.equals("1")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
                builder.setMessage("Your pending subscribed plan status is 'YES' so you can not select more than maximum subscribed users.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alert = builder.create();
                alert.setCancelable(false);
            } else if (status.equals("2")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
                // currentPlanUser is read when the message is built, so it shows the value from
                // the latest response.
                builder.setMessage("Your current subscribed plan has "+currentPlanUser+" user and you have selected more than subscribed plan user. Do you want to pay for extra users ");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only "Yes" moves on to the calculation screen; "No" just closes the
                        // dialog and leaves the selection as it is.
                        Intent intent = new Intent(Subscription_Plan_Update_User_Count.this, Subscription_Plan_Calculation_For_Update_User_Count.class);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alert = builder.create();
                alert.setCancelable(false);
            } else {
                return;
            }

            alert.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a blocking progress dialog, then queues a Volley POST. The response and error
     * listeners run later and both dismiss the dialog. The response handler then fills fields and
     * labels in separate try blocks, so a missing key in one section does not stop the sections
     * after it.
     */
    public void fetchUserCount() {
        try {
            final ProgressDialog progressDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);
            progressDialog.setTitle("Processing");
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            StringRequest submitRequest = new StringRequest(Request.Method.POST, ApiUrls.getSubscriptionAddRemoveUserListForUserCountUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    Log.e("RessUser", response);
// Handle response
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        // Any status other than the string "true", or any JSON parse failure,
                        // returns before the display blocks run. In that case the fields keep
                        // their earlier values.
                        if (status.equals("true")) {
                            userCount = jsonObject.getJSONArray("user_count");
                            empJsonArray = jsonObject.getJSONArray("emp_detail_array");
                            oldPlanArray = jsonObject.getJSONArray("old_plan_user_count");
                            plan_array = jsonObject.getJSONArray("plan_array");
                            userCountGst = jsonObject.getJSONArray("user_count_gst");
                        } else {
                            return;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return;
                    }
//Display active user count
                    try {
                        if (userCount.length() > 0) {
                            // If the array has several entries, each pass overwrites the count and
                            // the label, so the last entry wins. The same holds for the loops
                            // below.
                            for (int i = 0; i < userCount.length(); i++) {
                                JSONObject userCount_jsonObject = userCount.getJSONObject(i);
                                activeUserCount = Integer.parseInt(userCount_jsonObject.getString("activeusercount"));
                                txtActiveUser.setText("Active User-" + userCount_jsonObject.getString("activeusercount"));
                            }
                        }
                    } catch (Exception ex) {
                    }
//Store company details
                    try {
                        // The company name and GST number are only stored here, not shown on this
                        // screen.
                        if (userCountGst.length() > 0) {
                            for (int j = 0; j < userCountGst.length(); j++) {
                                JSONObject gstObject = userCountGst.getJSONObject(j);
                                companyName = gstObject.getString("company");
                                gst_no = gstObject.getString("gst_no");
                            }
                        }
                    } catch (Exception ex) {
                    }
//Store plan details
                    try {
                        if (plan_array.length() > 0) {
                            for (int i = 0; i < plan_array.length(); i++) {
                                JSONObject plan_array_obj = plan_array.getJSONObject(i);
                                planMonth = plan_array_obj.getString("month");
                                planActualPrice = plan_array_obj.getString("actual_price");
                            }
                        }
                    } catch (Exception ex) {
                    }
//Display old plan count details
                    try {
                        if (oldPlanArray.length() > 0) {
                            // Each entry overwrites the plan fields. If parsing fails partway, the
                            // fields set before the failure keep their new values and the rest
                            // keep their old ones.
                            for (int i = 0; i < oldPlanArray.length(); i++) {
                                JSONObject oldObj = oldPlanArray.getJSONObject(i);
                                planStatus = oldObj.getString("status");
                                maxPlanUserText = oldObj.getString("max_plan_user");
                                // The limit is stored both as text and as an int. The int is what
                                // the Save check compares against.
                                maxPlanUser = Integer.parseInt(oldObj.getString("max_plan_user"));
                                subId = oldObj.getString("sub_id");
                                toDate = oldObj.getString("to_date");
                                fromDate = oldObj.getString("from_date");
                                txtMaxUser.setText("Maximum Subscribed User-" + oldObj.getString("max_plan_user") );
                                textCurrentPlanUser.setText("Current Subscribed User-" + oldObj.getString("current_plan_user"));
                                currentPlanUser = Integer.parseInt(oldObj.getString("current_plan_user"));
                                // Uses the quantity already in the box, so a value typed before
                                // the response arrived is added to the new currentPlanUser. For
                                // example, quantity 2 and current 5 give a total of 7.
                                selectedUserTotal = Integer.parseInt(textViewQtyValue.getText().toString().trim()) + currentPlanUser;
                                textSelectedUser.setText("Selected User-" + ((Integer.parseInt(textViewQtyValue.getText().toString().trim()) + currentPlanUser)));
                                // Status values other than "Y" or "N" leave the pending-plan label
                                // unchanged.
                                if (oldObj.getString("status").equals("Y")) {
                                    txtPlanStatus.setText("Are You Having Pending Subscribed Plan- Yes");

                                } else if (oldObj.getString("status").equals("N")) {
                                    txtPlanStatus.setText("Are You Having Pending Subscribed Plan- No");

                                }
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    Log.e("RessUser", "Error");
                }
            }
            ) {
                // Volley calls this when it builds the request body, so the params go as form
                // fields of the POST.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("ofc_id", officeId);
                    params.put("tkc_id", tkcId);
                    return params;
                }
            };

            // Add the request with a RetryPolicy and then run
            submitRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The timeout is 50000 ms per attempt, with Volley's default retry count and backoff
            // multiplier.
            VolleySingleton.getInstance(this).addToRequestQueue(submitRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription_plan_update_user_count);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Safe to dereference because setSupportActionBar has just installed the toolbar as the
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Update Plan");
//Fetching elements
        txtActiveUser = findViewById(R.id.txt_user);
        footerLl = findViewById(R.id.Footer);
        txtPlanStatus = findViewById(R.id.plan_status);
        textCurrentPlanUser = findViewById(R.id.txt_currentplan_user);
        textSelectedUser = findViewById(R.id.selected_user);
        txtMaxUser = findViewById(R.id.plan_user);
        btnSave = findViewById(R.id.btnSave);
        btnCancel = findViewById(R.id.btnCancel);
        textViewQtyValue = findViewById(R.id.textViewQtyValue);
        btnMinusButton = findViewById(R.id.imageButtonminus);
        btnImagePlus = findViewById(R.id.imageButtonplus);
// Default to 1 user
        textViewQtyValue.setText("1");
        textViewQtyValue.setSelection(textViewQtyValue.getText().length());
//Open database
        databaseHelper = new AttendanceDbHelper(this);
        try {
//        Fetch data from database
            Cursor employee = databaseHelper.runQuery("select name,tkcid,emp_id,office_id,main_designation_id,user_id from user_detail");
            if (employee.moveToFirst()) {
                empId = employee.getString(employee.getColumnIndex("emp_id"));
                officeId = employee.getString(employee.getColumnIndex("office_id"));
                tkcId = employee.getString(employee.getColumnIndex("tkcid"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
// Fetch user count values from server
        fetchUserCount();

// Go back on cancel
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
// Subscription plan page
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a pending plan ("Y"), the total may not exceed maxPlanUser, and anything
                // above currentPlanUser needs payment. For example, with current 5 and max 8, a
                // total of 9 shows dialog "1" and a total of 6 shows dialog "2" with
                // extraUserCount 1.
                if (planStatus.equals("Y")) {
                    if (selectedUserTotal > maxPlanUser) {
                        showLimitDialog("1");
                    } else if (selectedUserTotal > currentPlanUser) {
                        extraUserCount = selectedUserTotal - currentPlanUser;
                        showLimitDialog("2");
                    } else {
                        Intent intent = new Intent(Subscription_Plan_Update_User_Count.this, Subscription_Plan_Calculation_For_Update_User_Count.class);
                        startActivity(intent);
                    }
                } else {
                    // With no pending plan there is no upper limit; only users above
                    // currentPlanUser count as extra.
                    if (selectedUserTotal > currentPlanUser) {
                        extraUserCount = selectedUserTotal - currentPlanUser;
                        showLimitDialog("2");
                    } else {
                        Intent intent = new Intent(Subscription_Plan_Update_User_Count.this, Subscription_Plan_Calculation_For_Update_User_Count.class);
                        startActivity(intent);
                    }
                }
            }
        });
        // Decrements the quantity but never below 1. The total and the label are still recomputed
        // at 1. An empty box shows a toast instead.
        btnMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (textViewQtyValue.getText().toString().trim().length() > 0) {
                    int title_count = Integer.parseInt(textViewQtyValue.getText().toString().trim());
                    if (title_count > 1) {
                        textViewQtyValue.setText("" + (title_count - 1));
                    }
                    // Setting the text above has already fired the TextWatcher, which does the
                    // same update. Repeating it here keeps the values right when the text is
                    // unchanged at 1.
                    selectedUserTotal = Integer.parseInt(textViewQtyValue.getText().toString().trim()) + currentPlanUser;
                    textViewQtyValue.setSelection(textViewQtyValue.getText().length());
                    textSelectedUser.setText("Selected User-" + ((Integer.parseInt(textViewQtyValue.getText().toString().trim()) + currentPlanUser)));
                } else {
                    Toast.makeText(Subscription_Plan_Update_User_Count.this, "Please add user count", Toast.LENGTH_SHORT).show();
                }
            }
        });

//Add pending or new paid user
        btnImagePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A non-empty box is incremented by one; for example, 3 becomes 4 and, with 5
                    // current users, the total becomes 9.
                    if (textViewQtyValue.getText().toString().trim().length() > 0) {
                        int title_count = Integer.parseInt(textViewQtyValue.getText().toString().trim());
                        textViewQtyValue.setText("" + (title_count + 1));
                        selectedUserTotal = Integer.parseInt(textViewQtyValue.getText().toString().trim()) + currentPlanUser;
                        textViewQtyValue.setSelection(textViewQtyValue.getText().length());
                        textSelectedUser.setText("Selected User-" + ((Integer.parseInt(textViewQtyValue.getText().toString().trim()) + currentPlanUser)));
                    } else {
                        // An empty box is reset to 1. The total then becomes 1 plus
                        // currentPlanUser.
                        textViewQtyValue.setText("1");
                        int title_count = Integer.parseInt(textViewQtyValue.getText().toString().trim());
                        textViewQtyValue.setText("" + (title_count));
                        selectedUserTotal = Integer.parseInt(textViewQtyValue.getText().toString().trim()) + currentPlanUser;
                        textViewQtyValue.setSelection(textViewQtyValue.getText().length());
                        textSelectedUser.setText("Selected User-" + ((Integer.parseInt(textViewQtyValue.getText().toString().trim()) + currentPlanUser)));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Keeps selectedUserTotal and the "Selected User" label in step with typed input as well
        // as stepper clicks. afterTextChanged and beforeTextChanged do nothing.
        textViewQtyValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Double amount = 0.0;
                // When the text is emptied, nothing is recomputed, so selectedUserTotal keeps its
                // last value until a number is entered.
                if (s.length() != 0) {
                    int title_count = Integer.parseInt(textViewQtyValue.getText().toString());
                    // Zero is replaced with "1". That setText fires this listener again with "1",
                    // which takes the first branch, so the total ends up as 1 plus
                    // currentPlanUser.
                    if (textViewQtyValue.getText().length() > 0 && title_count > 0) {
                        selectedUserTotal = Integer.parseInt(textViewQtyValue.getText().toString().trim()) + currentPlanUser;
                        textViewQtyValue.setSelection(textViewQtyValue.getText().length());
                        textSelectedUser.setText("Selected User-" + ((Integer.parseInt(textViewQtyValue.getText().toString().trim()) + currentPlanUser)));
                    } else {
                        textViewQtyValue.setText("1");
                        selectedUserTotal = Integer.parseInt(textViewQtyValue.getText().toString().trim()) + currentPlanUser;
                        textViewQtyValue.setSelection(textViewQtyValue.getText().length());
                        textSelectedUser.setText("Selected User-" + ((Integer.parseInt(textViewQtyValue.getText().toString().trim()) + currentPlanUser)));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
// Show dialog if internet not available
        DeviceStateHelper deviceStateHelper = new DeviceStateHelper();
        // This check runs after fetchUserCount has already queued its request. The dialog only
        // affects what the user sees.
        boolean internetStatus = deviceStateHelper.isNetworkAvailable();
        if (!internetStatus) {
            showNoInternetDialog();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back button. The result of super is still
        // returned for every item.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
