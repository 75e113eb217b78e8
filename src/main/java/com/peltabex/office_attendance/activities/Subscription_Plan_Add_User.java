/*
 * Loads the office's employees and subscription-plan figures from the server, lets the user tick
 * which employees belong on the plan, and then either posts that selection or sends the user to
 * the paid extra-user screen. onCreate reads the employee, office and tkc ids from the local
 * user_detail table and calls loadPlanDetails, whose asynchronous response fills userList and the
 * count fields. SubscriptionUserAdapter renders the list and recomputes the static
 * selectedUserCount on every row render and checkbox click. The Save button rebuilds userDetails
 * and compares selectedUserCount with maxPlanUserCount and currentPlanUserCount to choose
 * showPlanAlert or updatePlan. The public static fields outlive this instance and can be read by
 * other classes, since the Intent that opens the extra-payment screen carries no extras.
 */
package com.peltabex.office_attendance.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.peltabex.office_attendance.model_classes.UserItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Subscription_Plan_Add_User extends AppCompatActivity {
    RelativeLayout mainContent;
    TextView activeUserText, currentPlanUserText;
    TextView maxUserText, planStatusText;
    TextView selectedUserText;
    ListView userListView;
    Button saveButton, cancelButton;
    /**
     * Raw arrays from the plan-details response; each is read by its own section of
     * loadPlanDetails and stays null until a successful response arrives.
     */
    JSONArray userCountArray, empDetailArray;
    JSONArray oldPlanUserCountArray, planArray, gstArray;
    LinearLayout footerLayout;
    Toolbar toolbar;
    /**
     * Parallel arrays indexed by position in emp_detail_array; index i supplies the fields of the
     * UserItem at index i of userList.
     */
    String[] empIds, fNames, mobiles, officeIds, flags, officeNames, initialFlags;
    /**
     * The adapter holds this same list object, so checkbox changes made in the adapter are what
     * the save handler serializes.
     */
    public ArrayList<UserItem> userList;
    AttendanceDbHelper dbHelper;
    /**
     * Filled from the first user_detail row; they stay empty strings if that table has no row or
     * the query fails, and are then sent as-is.
     */
    String empId = "", officeId = "", tkcId = "";
    /**
     * Rebuilt from userList each time the user confirms the save dialog, and read later by
     * updatePlan's request parameters.
     */
    public static JSONArray userDetails;
    /**
     * planStatus stays "" until a plan row is parsed, which sends the save handler into its
     * no-pending-plan branch.
     */
    String planStatus = "", maxPlanUser = "";
    public static String planMonth = "", companyName = "", gstNo = "";
    public static String planActualPrice = "", toDate = "", fromDate = "", subId = "";
    /**
     * All zero until the response is parsed; saving before then compares the selection against
     * zero.
     */
    int currentPlanUserCount = 0, maxPlanUserCount = 0, activeUserCount = 0;
    public static Double amount = 0.0;
    /**
     * selectedUserCount is written by the adapter, not by this activity; extraUsers is set only on
     * the paths that show alert "2".
     */
    public static int extraUsers = 0, selectedUserCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription_plan_add_user);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Update Plan");

        activeUserText = (TextView) findViewById(R.id.txt_user);
        footerLayout = (LinearLayout) findViewById(R.id.Footer);
        mainContent = (RelativeLayout) findViewById(R.id.main_content);
        planStatusText = (TextView) findViewById(R.id.plan_status);
        currentPlanUserText = (TextView) findViewById(R.id.txt_currentplan_user);
        selectedUserText = (TextView) findViewById(R.id.selected_user);
        userListView = (ListView) findViewById(R.id.ListViewForChild);
        maxUserText = (TextView) findViewById(R.id.plan_user);
        saveButton = (Button) findViewById(R.id.btnSave);
        cancelButton = (Button) findViewById(R.id.btnCancel);

        dbHelper = new AttendanceDbHelper(this);

        try {
            // Only emp_id, office_id and tkcid are read from this query, and only from the first
            // row.
            String currentDetails = "select name,tkcid,emp_id,office_id,main_designation_id,user_id from user_detail";
            Cursor cur = dbHelper.runQuery(currentDetails);
            if (cur.moveToFirst()) {
                empId = cur.getString(cur.getColumnIndex("emp_id"));
                officeId = cur.getString(cur.getColumnIndex("office_id"));
                tkcId = cur.getString(cur.getColumnIndex("tkcid"));
            }
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The request is asynchronous and the button listeners are attached immediately after it,
        // so Save can be pressed before any data arrives.
        loadPlanDetails();
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(Subscription_Plan_Add_User.this, R.style.MyAlertDialogStyle);
                builder1.setTitle("");
                builder1.setCancelable(false);
                builder1.setMessage("Are you sure you want to update your plan?");
                builder1.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // Every list entry is serialized, ticked or not; the status field
                                // carries the row's current value so the server sees both
                                // selections and deselections.
                                if(userList != null && userList.size()>0) {
                                    userDetails = new JSONArray();
                                    for (int j = 0; j < userList.size(); j++) {
                                        JSONObject obj = new JSONObject();
                                        try {
                                            obj.put("emp_id", userList.get(j).getEmpId());
                                            obj.put("ofc_id", userList.get(j).getOfficeId());
                                            obj.put("status", userList.get(j).getStatus());
                                            obj.put("mobile_no", userList.get(j).getMobile());
                                            userDetails.put(obj);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }else{
                                    userDetails = new JSONArray();
                                }

                               // With a pending plan ("Y") the maximum is a hard cap. Example: max
                               // 10, current 5. Selecting 12 shows alert "1", selecting 7 sets
                               // extraUsers to 2 and shows alert "2", and selecting 4 calls
                               // updatePlan.
                               if(planStatus.equals("Y")) {
                                   if (selectedUserCount > maxPlanUserCount) {
                                       showPlanAlert("1");
                                   } else if (selectedUserCount > currentPlanUserCount) {
                                       extraUsers = selectedUserCount - currentPlanUserCount;
                                       showPlanAlert("2");
                                   } else {
                                       updatePlan();
                                   }
                               } else {
                                   // Without a pending plan there is no maximum cap, so only the
                                   // current count matters. Example: current 5 and 6 selected
                                   // gives extraUsers 1.
                                   if (selectedUserCount > currentPlanUserCount) {
                                       extraUsers = selectedUserCount - currentPlanUserCount;
                                       showPlanAlert("2");
                                   } else {
                                       updatePlan();
                                   }
                               }


                            }
                        });

                builder1.setNegativeButton(
                        "Close",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                builder1.show();
            }
        });
        // The connectivity check runs after loadPlanDetails has already been queued, so the error
        // dialog can appear alongside a request that will fail.
        DeviceStateHelper devicestateHelper = new DeviceStateHelper();
        boolean isOnline = devicestateHelper.isNetworkAvailable();
        if (!isOnline) {
            showInternetError();
        }

    }

    /**
     * Posts the office and tkc ids to the add/remove-user endpoint and, on a "true" status, fills
     * the employee list, active count, GST fields, plan price and subscribed-plan counts. Each
     * section is parsed in its own try block, so one malformed section does not block the others.
     * The one exception is the employee section, whose failure returns early.
     */
    public void loadPlanDetails() {
        try {
            // The dialog cannot be cancelled; it is dismissed in both the success and the error
            // listener.
            final ProgressDialog pdialog = new ProgressDialog(Subscription_Plan_Add_User.this, R.style.MyAlertDialogStyle);
            pdialog.setTitle("Processing");
            pdialog.setMessage("Please wait...");
            pdialog.setCancelable(false);
            pdialog.show();
            StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.getSubscriptionAddRemoveUserListUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    pdialog.dismiss();

                    Log.e("RessUser", response);
                    try {

                        JSONObject resp = new JSONObject(response);
                        // The status is compared as the string "true". Any other value just
                        // dismisses the dialog and leaves every view and field untouched.
                        if (resp.getString("status").equals("true")) {
                            // getJSONArray throws if any of these five keys is missing, which
                            // jumps to the outer catch, so nothing at all is displayed.
                            userCountArray = resp.getJSONArray("user_count");
                            empDetailArray = resp.getJSONArray("emp_detail_array");
                            oldPlanUserCountArray = resp.getJSONArray("old_plan_user_count");
                            planArray = resp.getJSONArray("plan_array");
                            gstArray = resp.getJSONArray("user_count_gst");

                            // The employee list is built first; an exception here returns and
                            // skips the count, GST and plan sections.
                            try {
                                // display emp details
                                if (empDetailArray.length() > 0) {
                                    footerLayout.setVisibility(View.VISIBLE);
                                    mainContent.setVisibility(View.VISIBLE);
                                    userList = new ArrayList<UserItem>();
                                    empIds = new String[empDetailArray.length()];
                                    fNames = new String[empDetailArray.length()];
                                    mobiles = new String[empDetailArray.length()];
                                    officeIds = new String[empDetailArray.length()];
                                    flags = new String[empDetailArray.length()];
                                    officeNames = new String[empDetailArray.length()];
                                    initialFlags = new String[empDetailArray.length()];

                                    for (int i = 0; i < empDetailArray.length(); i++) {
                                        JSONObject lrObj = empDetailArray.getJSONObject(i);
                                        // A field is stored only if it is non-empty and not the
                                        // literal text "null"; otherwise an empty string is used.
                                        // The same rule repeats for each field below.
                                        if (!lrObj.getString("empid").equals("null") && lrObj.getString("empid").length() >= 1)
                                            empIds[i] = lrObj.getString("empid");
                                        else
                                            empIds[i] = "";

                                        if (!lrObj.getString("emp_ofcid").equals("null") && lrObj.getString("emp_ofcid").length() >= 1)
                                            officeIds[i] = lrObj.getString("emp_ofcid");
                                        else
                                            officeIds[i] = "";

                                        if (!lrObj.getString("fname").equals("null") && lrObj.getString("fname").length() >= 1)
                                            fNames[i] = lrObj.getString("fname");
                                        else
                                            fNames[i] = "";

                                        if (!lrObj.getString("mobile_one").equals("null") && lrObj.getString("mobile_one").length() >= 1)
                                            mobiles[i] = lrObj.getString("mobile_one");
                                        else
                                            mobiles[i] = "";

                                        // Missing flags default to "0", so the adapter's status
                                        // checks always receive "0" or the server's value. Both
                                        // flag arrays start equal.
                                        if (!lrObj.getString("flags").equals("null") && lrObj.getString("flags").length() >= 1) {
                                            flags[i] = lrObj.getString("flags");
                                            initialFlags[i] = lrObj.getString("flags");
                                        } else {
                                            flags[i] = "0";
                                            initialFlags[i] = "0";
                                        }

                                        if (!lrObj.getString("ofc_name").equals("null") && lrObj.getString("ofc_name").length() >= 1)
                                            officeNames[i] = lrObj.getString("ofc_name");
                                        else
                                            officeNames[i] = "";

                                        // Each item receives the same flag value twice, once from
                                        // flags and once from initialFlags.
                                        UserItem item = new UserItem(empIds[i], fNames[i], mobiles[i], officeIds[i], flags[i], officeNames[i], initialFlags[i]);
                                        userList.add(item);

                                    }
                                    if (userList.size() > 0) {
                                        SubscriptionUserAdapter listviewadapter = new SubscriptionUserAdapter(Subscription_Plan_Add_User.this, userList);
                                        userListView.setAdapter(listviewadapter);
                                    } else {
                                        Toast.makeText(Subscription_Plan_Add_User.this, "Employees not available.", Toast.LENGTH_SHORT).show();
                                        userListView.setAdapter(null);

                                    }
                                } else {
                                    // The screen is hidden when no employees come back, but the
                                    // plan section below sets visibility again and decides the
                                    // final state.
                                    footerLayout.setVisibility(View.GONE);
                                    mainContent.setVisibility(View.GONE);

                                }
                            } catch (Exception ew) {
                                ew.printStackTrace();
                                // Returning here skips the active-count, GST and plan sections of
                                // this response.
                                return;
                            }

                            try {
                                // display active user count
                                if (userCountArray.length() > 0) {
                                    // If several count rows come back, the last one wins for both
                                    // the field and the label.
                                    for (int uc = 0; uc < userCountArray.length(); uc++) {
                                        JSONObject ucObj = userCountArray.getJSONObject(uc);
                                        if (!ucObj.getString("activeusercount").equals("null") && ucObj.getString("activeusercount").length() >= 1) {
                                            // parseInt throws on a non-numeric value; the empty
                                            // catch below swallows the exception, leaving the
                                            // count and label from any earlier row.
                                            activeUserCount = Integer.parseInt(ucObj.getString("activeusercount"));
                                            activeUserText.setText("Active User-" + ucObj.getString("activeusercount"));
                                        } else {
                                            activeUserCount = 0;
                                            activeUserText.setText("Active User-" + "0");

                                        }

                                    }
                                }
                            } catch (Exception ec) {
                            }

                            try {
                                // read company and GST details
                                if (gstArray.length() > 0) {
                                    // The last row wins for companyName and gstNo, which stay in
                                    // static fields for use outside this instance.
                                    for (int u = 0; u < gstArray.length(); u++) {
                                        JSONObject staffObj = gstArray.getJSONObject(u);
                                        companyName = staffObj.getString("company");
                                        gstNo = staffObj.getString("gst_no");

                                    }
                                }
                            } catch (Exception ex) {
                            }

                            try {
                                // display plan details
                                if (planArray.length() > 0) {
                                    // The last row wins for planMonth and planActualPrice.
                                    for (int u = 0; u < planArray.length(); u++) {
                                        JSONObject planObj = planArray.getJSONObject(u);
                                        planMonth = planObj.getString("month");
                                        planActualPrice = planObj.getString("actual_price");
                                    }
                                    // This overrides the visibility set by the employee section.
                                    // With no employees but a plan row, the views show again with
                                    // no adapter set.
                                    footerLayout.setVisibility(View.VISIBLE);
                                    mainContent.setVisibility(View.VISIBLE);
                                } else {
                                    footerLayout.setVisibility(View.GONE);
                                    mainContent.setVisibility(View.GONE);
                                    // An empty plan_array hides the screen, and this toast shows
                                    // even if employees were listed.
                                    Toast.makeText(Subscription_Plan_Add_User.this, "Your current plan has been expired.", Toast.LENGTH_SHORT).show();

                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            try {
                                // display subscribed plan user details
                                if (oldPlanUserCountArray.length() > 0) {
                                    for (int u = 0; u < oldPlanUserCountArray.length(); u++) {
                                        JSONObject planObj = oldPlanUserCountArray.getJSONObject(u);
                                        // Assignments run in order, so a non-numeric max_plan_user
                                        // throws at the parseInt and leaves subId, the dates and
                                        // currentPlanUserCount at their previous values.
                                        planStatus = planObj.getString("status");
                                        maxPlanUser = planObj.getString("max_plan_user");
                                        maxPlanUserCount = Integer.parseInt(planObj.getString("max_plan_user"));
                                        subId = planObj.getString("sub_id");
                                        toDate = planObj.getString("to_date");
                                        fromDate = planObj.getString("from_date");
                                        maxUserText.setText("Maximum Subscribed User-" + planObj.getString("max_plan_user"));
                                        currentPlanUserText.setText("Current Subscribed User-" + planObj.getString("current_plan_user"));
                                        currentPlanUserCount = Integer.parseInt(planObj.getString("current_plan_user"));
                                        // A status other than "Y" or "N" leaves the pending-plan
                                        // label unchanged, though planStatus still holds the raw
                                        // value.
                                        if (planObj.getString("status").equals("Y")) {
                                            planStatusText.setText("Are You Having Pending Subscribed Plan- Yes");
                                        } else if (planObj.getString("status").equals("N")) {
                                            planStatusText.setText("Are You Having Pending Subscribed Plan- No");

                                        }


                                    }

                                }

                            } catch (Exception ex) {
                            }

                        }

                    } catch (Exception ec) {
                        ec.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error only the dialog is dismissed, so all counts stay at zero
                    // and userList stays null.
                    pdialog.dismiss();
                    Log.e("RessUser", "Error");
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // Volley calls getParams when it sends the request, so these are the ids read
                    // in onCreate.
                    params.put("ofc_id", officeId);
                    params.put("tkc_id", tkcId);
                    return params;
                }
            };

            VolleySingleton.getInstance(this).addToRequestQueue(request);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Renders one checkbox row per UserItem and writes the activity's selectedUserCount and
     * selectedUserText whenever a row is drawn or clicked.
     */
    public class SubscriptionUserAdapter extends BaseAdapter {

        private ArrayList<UserItem> items;
        private LayoutInflater inflater;
        /**
         * Shared between getView and the click listeners; each listener re-reads
         * items.get(position) before using it, so a later render does not change which item a
         * click edits.
         */
        UserItem item;

        public SubscriptionUserAdapter(Context context, ArrayList<UserItem> datas) {
            items = datas;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions; no stable id is taken from the item.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // Rows are recycled: the first inflation stores a ViewHolder in the tag, and later
            // calls reuse its view references.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.subscription_add_remove_user_list, null);
                holder = new ViewHolder();
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox_item);
                holder.serialText = (TextView) convertView.findViewById(R.id.txt_sn);
                holder.companyText = (TextView) convertView.findViewById(R.id.txt_cmpny);
                holder.activeIcon = (ImageView) convertView.findViewById(R.id.img_active);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            item = items.get(position);
            holder.checkBox.setText(item.getName() + "(" + item.getMobile() + ")");
            holder.serialText.setText((position + 1) + "");
            holder.companyText.setText(item.getOfficeName());

            // A status other than "0" or "1" leaves the checkbox in whatever state the reused row
            // had.
            if (item.getStatus().equals("0")) {
                holder.checkBox.setChecked(false);
            } else if (item.getStatus().equals("1")) {
                holder.checkBox.setChecked(true);
            }

            // Recounts the whole list on every row render. Example: statuses 1, 0, 1 give a
            // selectedUserCount of 2 and the label "Selected User-2".
            if (items.size() > 0) {
                selectedUserCount = 0;
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getStatus().equals("1")) {
                        selectedUserCount += 1;

                    }
                }
                selectedUserText.setText("Selected User-" + selectedUserCount);
            }

            final ViewHolder finalHolder = holder;
            // A new listener replaces the previous one on each render, capturing this render's
            // position and holder.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item = items.get(position);

                    // A CheckBox toggles itself before onClick runs, so isChecked already shows
                    // the new state, and the item's status is made to match it.
                    if (finalHolder.checkBox.isChecked()) {
                        item.setStatus("1");
                        finalHolder.checkBox.setChecked(true);
                    } else {
                        item.setStatus("0");
                        finalHolder.checkBox.setChecked(false);
                    }

                    if (items.size() > 0) {
                        selectedUserCount = 0;
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i).getStatus().equals("1")) {
                                selectedUserCount += 1;

                            }
                        }
                        selectedUserText.setText("Selected Users-" + selectedUserCount);
                    }

                    // the same mobile number may be selected only once
                    if (items.size() > 0) {
                        int total = 0;
                        for (int i = 0; i < items.size(); i++) {

                            if (items.get(i).getStatus().equals("1") && items.get(i).getMobile().equals(item.getMobile()))
                            {
                                total += 1;
                            }
                        }
                        if(total>=2)
                        {
                            Toast.makeText(Subscription_Plan_Add_User.this, "This mobile already selected.", Toast.LENGTH_SHORT).show();
                            item.setStatus("0");
                            finalHolder.checkBox.setChecked(false);
                            // Decrements instead of recounting, because the item just unticked was
                            // included in the recount above.
                            selectedUserCount -= 1;
                            selectedUserText.setText("Selected Users-" + selectedUserCount);
                        }
                    }
                }
            });


            // An active flag of "1" shows a green dot and "0" a red dot; any other value hides the
            // icon but keeps its space.
            if (item.getActiveFlag().equals("1")) {
                holder.activeIcon.setVisibility(View.VISIBLE);
                holder.activeIcon.setBackgroundResource(R.drawable.green_dot);
            } else if (item.getActiveFlag().equals("0")) {
                holder.activeIcon.setVisibility(View.VISIBLE);
                holder.activeIcon.setBackgroundResource(R.drawable.red_dot);
            } else {
                holder.activeIcon.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        /**
         * Holds the row's views so getView avoids repeated findViewById calls on recycled rows.
         */
        public class ViewHolder {
            CheckBox checkBox;
            ImageView activeIcon;
            TextView serialText, companyText;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a non-cancelable "Internet Not Available" dialog, reusing the expired-plan layout; OK
     * closes it and leaves this screen through onBackPressed.
     */
    void showInternetError() {
        try {
            final Dialog dialog = new Dialog(Subscription_Plan_Add_User.this);
            dialog.setContentView(R.layout.dialog_free_plan_expired);
            // The window size is set after setContentView, so the dialog spans the full width and
            // wraps its content height.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(false);
            TextView txtMsg = (TextView) dialog.findViewById(R.id.txt_msg);
            Button okButton = (Button) dialog.findViewById(R.id.buttonOk);
            txtMsg.setText("Internet Not Available");


            okButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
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
     * Code "1" shows the over-maximum message with a no-op OK, and "2" asks whether to pay for
     * extra users; any other code shows nothing.
     */
    void showPlanAlert(String status) {
        try
        {
            if(status.equals("1"))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(Subscription_Plan_Add_User.this, R.style.MyDialogTheme);
                builder.setMessage("Your pending subscribed plan status is 'YES' so you can not select more than maximum subscribed users.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }

                });

                AlertDialog alert = builder.create();
                alert.setCancelable(false);
                alert.show();
            }
            else if(status.equals("2"))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(Subscription_Plan_Add_User.this, R.style.MyDialogTheme);
                // The message quotes currentPlanUserCount, not the extra count, which the save
                // handler has already stored in extraUsers.
                builder.setMessage("Your current subscribed plan has "+currentPlanUserCount
                +" user and you have selected more than subscribed plan user. Do you want to pay for extra users ");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The extra-payment screen gets no extras, and this activity stays on the
                        // back stack beneath it.
                        Intent intent = new Intent(Subscription_Plan_Add_User.this, Subscription_Plan_Calculation_For_Extra.class);
                        startActivity(intent);

                    }

                });
                // Choosing No just closes the dialog; nothing is posted and the ticks remain.
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }

                });

                AlertDialog alert = builder.create();
                alert.setCancelable(false);
                alert.show();
            }
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Posts the ticked-user list to the update-without-payment endpoint and shows a success or
     * error dialog from the server's "status" and "msg". Both dialog outcomes restart the app flow
     * at CheckPermission.
     */
    void updatePlan()
    {
        try
        {
            final ProgressDialog pdialog = new ProgressDialog(Subscription_Plan_Add_User.this, R.style.MyAlertDialogStyle);
            pdialog.setTitle("Processing");
            pdialog.setMessage("Please wait...");
            pdialog.setCancelable(false);
            pdialog.show();
            StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.updateSubscriptionPlanDetailWithoutPaymentUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    pdialog.dismiss();

                    Log.e("RessUser", response);
                    try {

                        JSONObject obj=new JSONObject(response);
                        // Any status other than the string "true" is treated as an error, and the
                        // server's msg is shown in both cases.
                        if(obj.getString("status").equals("true"))
                        {
                            Dialog dialog = new Dialog(Subscription_Plan_Add_User.this);
                            dialog.setContentView(R.layout.dialog_subscription_message);
                            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            dialog.setCancelable(false);
                            TextView msgText = (TextView) dialog.findViewById(R.id.txt_msg);
                            TextView titleText = (TextView) dialog.findViewById(R.id.txt_title);
                            ImageView img = (ImageView) dialog.findViewById(R.id.image);
                            img.setVisibility(View.VISIBLE);
                            img.setImageResource(R.drawable.smiley_img);
                            titleText.setText("PLAN UPDATED");
                            msgText.setText(obj.getString("msg"));
                            Button okButton = (Button) dialog.findViewById(R.id.buttonOk);


                            okButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // finishAffinity clears this task's activities before
                                    // CheckPermission is started, so back does not return here.
                                    finishAffinity();
                                    startActivity(new Intent(Subscription_Plan_Add_User.this, CheckPermission.class));
                                }
                            });
                            dialog.show();

                        }else
                        {
                            Dialog dialog = new Dialog(Subscription_Plan_Add_User.this);
                            dialog.setContentView(R.layout.dialog_subscription_message);
                            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            dialog.setCancelable(false);
                            TextView msgText = (TextView) dialog.findViewById(R.id.txt_msg);
                            TextView titleText = (TextView) dialog.findViewById(R.id.txt_title);
                            ImageView img = (ImageView) dialog.findViewById(R.id.image);
                            img.setVisibility(View.VISIBLE);
                            img.setImageResource(R.drawable.sad_emoji);
                            titleText.setText("ERROR");
                            msgText.setText(obj.getString("msg"));
                            Button okButton = (Button) dialog.findViewById(R.id.buttonOk);


                            okButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The error path also resets the task and restarts at
                                    // CheckPermission instead of letting the user retry on this
                                    // screen.
                                    finishAffinity();
                                    startActivity(new Intent(Subscription_Plan_Add_User.this, CheckPermission.class));


                                }
                            });
                            dialog.show();

                        }



                    } catch (Exception ec) {
                        ec.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pdialog.dismiss();
                    Log.e("RessUser", "Error");
                    // A transport failure only shows a toast, leaving the user on this screen with
                    // their ticks intact so Save can be pressed again.
                    Toast.makeText(Subscription_Plan_Add_User.this, "Plan Updation Failed. Please Try Again...", Toast.LENGTH_SHORT).show();

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // userDetails is always assigned in the save handler before updatePlan is
                    // reached, so it is non-null here.
                    params.put("user_detail", userDetails.toString());
                    params.put("tkc_id", tkcId);
                    // plan_id, amount and number_of_users are sent empty, and status is fixed at
                    // "0" for this no-payment update.
                    params.put("plan_id","");
                    params.put("amount","");
                    params.put("number_of_users","");
                    params.put("empid", empId);
                    params.put("status", "0");
                    return params;
                }
            };
            // 50-second initial timeout with one retry; Volley grows the timeout by the
            // multiplier, so the retry waits about twice as long.
            request.setRetryPolicy(new DefaultRetryPolicy(50000, 1,
                    1.0f));
            VolleySingleton.getInstance(this).addToRequestQueue(request);
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }


}
