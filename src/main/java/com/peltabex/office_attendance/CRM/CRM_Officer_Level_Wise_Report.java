/*
 * Shows a monthly target report for the officers under the logged-in user. On create it reads the
 * user's identity from the first row of the local user_detail table, sets the month and year to
 * the current ones, and posts them to the child-details endpoint. The JSON reply is split into
 * nine parallel string arrays indexed by row, and bindReportList zips these into OfficerLevelItem
 * objects for a new RecyclerView adapter. Picking a month in the month-year dialog, or an item in
 * the user spinner, runs the same request again with the stored fields.
 */
package com.peltabex.office_attendance.CRM;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltabex.office_attendance.model_classes.VolleySingleton;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.adapters.OfficerLevelWiseAdapter;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.MonthYearPickerDialog;
import com.peltabex.office_attendance.model_classes.OfficerLevelItem;
import com.peltabex.office_attendance.model_classes.ResultHolder;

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

public class CRM_Officer_Level_Wise_Report extends AppCompatActivity {

    /**
     * Parallel arrays: index i of each one describes the same response row. parseResponse
     * allocates all nine with the same length, and bindReportList relies on that when it reads
     * index i from every array.
     */
    String[] empIds;
    String[] firstNames;
    String[] mobileNumbers;
    String[] targets;
    String[] achievedTargets;
    String[] balances;
    String[] perDayAverages;
    String[] designNames;
    String[] designationIds;
    private Toolbar toolbar;
    public RecyclerView recyclerView;
    public OfficerLevelWiseAdapter adapter;
    public List<OfficerLevelItem> reportItems = new ArrayList<>();
    AttendanceDbHelper dbHelper;
    CardView cardView;
    LinearLayout userLayout;
    Spinner userSpinner;
    /**
     * Set to "A" when the spinner is at position 0 and "S" for any other position.
     */
    String reportType = "A";
    String parentName = "";
    String tkcId = "";
    String empId = "";
    String userId = "";
    String designationId = "";
    String officeId = "";
    String remarkText = "";
    String noteText = "";
    String selectedUserId = "";
    TextView designNameText;
    TextView postText;
    String todayText = "";
    String today = "";
    String statusText = "";
    TextView dateText;
    private int currentYear, currentMonth, currentDay;
    /**
     * Static, so the selected month and year are shared by every instance of this activity. Month
     * is kept as two digits and year as four, because both are sent as request parameters.
     */
    static String month = "";
    static String year = "";
    Calendar calendar;
    ArrayList<ResultHolder> spinnerUsers = new ArrayList<>();

    /**
     * Builds a day-first string such as "1-3-<year>" for a month argument of 3 and parses it with
     * dd-MM-yyyy. It then formats it three times: for the label, for a two-digit month ("03") and
     * for a four-digit year. If parsing throws, the catch leaves the label and the stored fields
     * unchanged and no request is sent.
     */
    private void updateMonthYear(int year, int month) {
        try {
            Log.e("MonthYear", year + "" + month);
            dateText.setText(new SimpleDateFormat(" MMM yyyy", Locale.US).format(new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse("1" + "-" + month + "-" + year)));
            this.month = new SimpleDateFormat("MM", Locale.US).format(new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse("1" + "-" + month + "-" + year));
            this.year = new SimpleDateFormat("yyyy", Locale.US).format(new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse("1" + "-" + month + "-" + year));
            // Runs only after both static fields are reassigned, so the request carries the newly
            // picked period.
            loadReport();
        } catch (Exception e) {
        }
    }

    /**
     * Replaces the list and builds a fresh adapter on each call instead of updating the old one.
     * The current month, year and tkcId are copied into every item at binding time, so each row
     * keeps the period it was loaded for.
     */
    private void bindReportList() {
        try {
            if (empIds.length > 0) {
                reportItems = new ArrayList<>();
                // Same bound as i < empIds.length; every other array is read at the same index.
                for (int i = 0; i <= empIds.length - 1; i++) {
                    OfficerLevelItem item = new OfficerLevelItem(empIds[i], firstNames[i], mobileNumbers[i], targets[i], achievedTargets[i], balances[i], perDayAverages[i], designNames[i], month, year, tkcId, designationIds[i]);
                    reportItems.add(item);
                }
                adapter = new OfficerLevelWiseAdapter(this, reportItems);
                recyclerView.setAdapter(adapter);
            } else {
                recyclerView.setAdapter(null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The day argument is dropped; only the year and month are passed on, unchanged.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int yearNew, int monthOfYear, int dayOfMonth) {
            updateMonthYear(yearNew, monthOfYear);
        }
    };

    /**
     * Opens the month-year picker, whose selection reaches updateMonthYear through
     * dateSetListener; the View argument is not used.
     */
    public void Goto_Date_Filter(View view) {
        MonthYearPickerDialog pd = new MonthYearPickerDialog();
        pd.setListener(dateSetListener);
        pd.show(getSupportFragmentManager(), "MonthYearPickerDialog");
    }

    /**
     * Shows a progress dialog that cannot be cancelled and closes only through one of the two
     * listeners below. Each call queues its own request, so calls in quick succession can lead to
     * responses that overwrite each other in arrival order.
     */
    public void loadReport() {
        try {
            final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Please Wait", false, false);
            ProgressBar bar = (ProgressBar) progressDialog.findViewById(android.R.id.progress);
            bar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"), PorterDuff.Mode.SRC_IN);

            // 1 = POST
            StringRequest sendRequest = new StringRequest(1, ApiUrls.getMyChildDetailsUrl, new Response.Listener<String>() {

                // The dialog is dismissed before parsing, so it closes whatever the response
                // contains.
                public void onResponse(String respnse) {
                    progressDialog.dismiss();
                    Log.e("RessUser", respnse);
                    parseResponse(respnse);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    // On a network or server error the list on screen is left as it was, and the
                    // user sees no message.
                    Log.e("RessUser", "Error");
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("ofc_id", officeId);
                    params.put("parent_id", empId);
                    params.put("year", year);
                    params.put("month", month);
                    params.put("tkc_id", tkcId);
                    return params;
                }

            };
            VolleySingleton.getInstance(CRM_Officer_Level_Wise_Report.this).addToRequestQueue(sendRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getString turns a JSON boolean true into "true", so the status check accepts both a boolean
     * and a string. A row missing any of the nine keys throws JSONException, which is caught at
     * the end. In that case bindReportList is not reached and the previous adapter stays on
     * screen.
     */
    public void parseResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getString("status").equals("true")) {
                JSONArray jsonArray = jsonObject.getJSONArray("response");
                // With status "true" and an empty array, nothing is rebuilt and the list already
                // shown is cleared.
                if (jsonArray.length() > 0) {
                    empIds = new String[jsonArray.length()];
                    firstNames = new String[jsonArray.length()];
                    mobileNumbers = new String[jsonArray.length()];
                    targets = new String[jsonArray.length()];
                    achievedTargets = new String[jsonArray.length()];
                    balances = new String[jsonArray.length()];
                    perDayAverages = new String[jsonArray.length()];
                    designNames = new String[jsonArray.length()];
                    designationIds = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        // A JSON null comes back from getString as the text "null". Both that and
                        // an empty value are stored as "", which is the pattern used for every
                        // field below.
                        if (!object.getString("empid").equals("null") && object.getString("empid").length() >= 1) {
                            empIds[i] = object.getString("empid");
                        } else {
                            empIds[i] = "";
                        }
                        if (!object.getString("fname").equals("null") && object.getString("fname").length() >= 1) {
                            firstNames[i] = object.getString("fname");
                        } else {
                            firstNames[i] = "";
                        }
                        if (!object.getString("mobile_one").equals("null") && object.getString("mobile_one").length() >= 1) {
                            mobileNumbers[i] = object.getString("mobile_one");
                        } else {
                            mobileNumbers[i] = "";
                        }
                        if (!object.getString("target").equals("null") && object.getString("target").length() >= 1) {
                            targets[i] = object.getString("target");
                        } else {
                            targets[i] = "";
                        }
                        if (!object.getString("achieve_target").equals("null") && object.getString("achieve_target").length() >= 1) {
                            achievedTargets[i] = object.getString("achieve_target");
                        } else {
                            // Unlike the other fields, a missing achieved target defaults to "0"
                            // rather than "".
                            achievedTargets[i] = "0";
                        }
                        if (!object.getString("balance").equals("null") && object.getString("balance").length() >= 1) {
                            balances[i] = object.getString("balance");
                        } else {
                            balances[i] = "";
                        }
                        if (!object.getString("per_day_avg").equals("null") && object.getString("per_day_avg").length() >= 1) {
                            perDayAverages[i] = object.getString("per_day_avg");
                        } else {
                            perDayAverages[i] = "";
                        }
                        if (!object.getString("design_name").equals("null") && object.getString("design_name").length() >= 1) {
                            // Rewritten on every row, so after the loop the label shows the
                            // designation of the last row.
                            postText.setText("Post- " + object.getString("design_name"));
                            designNames[i] = object.getString("design_name");
                        } else {
                            postText.setText("Post- ");
                            designNames[i] = "";
                        }
                        if (!object.getString("designation_id").equals("null") && object.getString("designation_id").length() >= 1) {
                            designationIds[i] = object.getString("designation_id");
                        } else {
                            designationIds[i] = "";
                        }
                    }
                    bindReportList();
                } else {
                    recyclerView.setAdapter(null);
                }
            } else {
                // Any status other than "true" shows a toast and empties the list.
                Toast.makeText(this, "No Record Found", Toast.LENGTH_SHORT).show();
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
        // The layout must be set before the findViewById calls, or they return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crm_officer_level_wise_report_details);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("CRM Target Report");
        dbHelper = new AttendanceDbHelper(this);
        userLayout = (LinearLayout) findViewById(R.id.Linear_user);
        userSpinner = (Spinner) findViewById(R.id.spinner_user);
        designNameText = (TextView) findViewById(R.id.txt_design_name);
        postText = (TextView) findViewById(R.id.txt_design_post);
        dateText = (TextView) findViewById(R.id.txtForSelectedDate);
        cardView = (CardView) findViewById(R.id.Card1);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewForItemList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        try {
            // Only the first row of user_detail is read. If the table is empty the ids stay "",
            // and the first request is still sent with empty values.
            Cursor cursor = dbHelper.runQuery("select name,tkcid,main_designation_id,emp_id,office_id,user_id from user_detail");
            if (cursor.moveToFirst()) {
                empId = cursor.getString(cursor.getColumnIndex("emp_id"));
                userId = cursor.getString(cursor.getColumnIndex("user_id"));
                officeId = cursor.getString(cursor.getColumnIndex("office_id"));
                designationId = cursor.getString(cursor.getColumnIndex("main_designation_id"));
                tkcId = cursor.getString(cursor.getColumnIndex("tkcid"));
                parentName = cursor.getString(cursor.getColumnIndex("name"));
            }
            // Runs whether or not a row was found, but it is skipped if an earlier line threw.
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        designNameText.setText("Parent User-" + parentName);
        today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        calendar = Calendar.getInstance();
        todayText = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE);
        year = calendar.get(Calendar.YEAR) + "";
        // Calendar months start at 0, hence the +1. The result is padded to two digits below.
        month = (calendar.get(Calendar.MONTH) + 1) + "";
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentDay = calendar.get(Calendar.DATE);
        dateText.setText(new SimpleDateFormat("MMM yyyy", Locale.US).format(new Date()).toUpperCase());
        // A one-digit month such as "5" becomes "05", the same two-digit form that updateMonthYear
        // produces with the MM pattern.
        if (month.length() == 1) {
            month = "0" + month;
        }
        Log.e("designation_id", designationId);
        // Any selection other than position 0 switches reportType to "S". The user id is then read
        // from spinnerUsers at the same index. If the list has no entry at that index, get throws,
        // the catch logs it and no reload happens.
        userSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    int index = parent.getSelectedItemPosition();
                    Log.e("index", index + "");
                    if (index == 0) {
                        reportType = "A";
                    } else {
                        reportType = "S";
                    }
                    selectedUserId = spinnerUsers.get(index).getResult();
                    loadReport();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The first load uses the current month and year set above.
        loadReport();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up button is sent to the same back handling as the system back key, and
        // the item is still passed to the superclass afterwards.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
