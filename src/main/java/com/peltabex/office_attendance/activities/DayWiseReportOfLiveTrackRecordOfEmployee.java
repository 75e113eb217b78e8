/*
 * Shows an employee's travelled distance per day for a chosen date range, and opens a map of one
 * day's track when a row is tapped. onCreate calls initViews, which fills both date fields with
 * today and attaches DateWiseKmAdapter over the shared dailyRecords list, then loads the report
 * for that one-day range at once. The Go button runs validateAndSearch, which calls
 * loadDailyReport only for an ordered range. A row tap calls loadTrackForDate, which fetches that
 * day's points and starts AllMapActivity. Both loads are AttendanceApiTask subclasses whose
 * onPostExecute dismisses the task's progress dialog before parsing the task's response string as
 * JSON.
 */
package com.peltabex.office_attendance.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.model_classes.AttendanceEntry;
import com.peltabex.office_attendance.model_classes.DailyTrackSummary;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class DayWiseReportOfLiveTrackRecordOfEmployee extends AppCompatActivity {
    Toolbar toolbar;
    TextView employeeNameView;
    RecyclerView recyclerView;
    TextView fromDateView;
    TextView toDateView;
    Button goButton;
    /**
     * Replaced with a new instance on every non-empty report; every instance reads the same
     * dailyRecords list.
     */
    DateWiseKmAdapter adapter;
    Calendar calendar;
    /**
     * year, month and day are set once in initViews from today's calendar and seed both date
     * pickers; month stays zero-based as Calendar returns it.
     */
    int year;
    int month;
    int day;
    /**
     * Set from the last track response and sent to the map as full_distance.
     */
    String totalDistance = "";
    /**
     * Backing list of the report rows; loadDailyReport clears and refills it in place.
     */
    ArrayList<DailyTrackSummary> dailyRecords = new ArrayList<>();
    /**
     * Filled by loadTrackForDate from liveTrackResult and full_track_record; both lists are
     * cleared at the start of each parsed response.
     */
    ArrayList<AttendanceEntry> liveTrackPoints = new ArrayList<>();
    ArrayList<AttendanceEntry> fullTrackPoints = new ArrayList<>();

    /**
     * Opens a picker seeded with today and writes the chosen day into the to-date field in the
     * day-month-year shape that validateAndSearch and loadDailyReport parse back.
     */
    private void showToDatePicker() {
        DatePickerDialog picker = new DatePickerDialog(DayWiseReportOfLiveTrackRecordOfEmployee.this, R.style.DialogTheme,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                        // The picker's month is zero-based, so index 0 is written as 1; day and
                        // month are not zero-padded, which the dd-MM-yyyy parser still reads
                        // because the fields are separated by dashes.
                        toDateView.setText(d + "-" + (m + 1) + "-" + y);
                    }

                }, year, month, day);
        // Caps the picker at the current moment so no future day can be chosen.
        picker.getDatePicker().setMaxDate(System.currentTimeMillis());
        picker.show();
    }

    /**
     * Same flow as showToDatePicker, but the chosen day goes into the from-date field.
     */
    private void showFromDatePicker() {

        DatePickerDialog picker = new DatePickerDialog(DayWiseReportOfLiveTrackRecordOfEmployee.this, R.style.DialogTheme,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                        fromDateView.setText(d + "-" + (m + 1) + "-" + y);
                    }

                }, year, month, day);
        picker.getDatePicker().setMaxDate(System.currentTimeMillis());
        picker.show();
    }

    /**
     * Requires both fields to be filled and the from date not to be after the to date, and only
     * then loads the report; each failed check yields one toast. Example: equal from and to dates
     * pass through the equals branch, while a from date one day after the to date sets the range
     * message.
     */
    public void validateAndSearch() {
        String errormessage = "";
        if (fromDateView.getText().toString().equals("")) {
            errormessage = "Enter from date";
        } else {
            if (toDateView.getText().toString().equals("")) {
                errormessage = "Enter to date";
            } else {
                try {
                    // Both texts are parsed with the same pattern, so before-or-equal means a
                    // range of at least one whole day.
                    if (new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(fromDateView.getText().toString().trim()).before(new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(toDateView.getText().toString().trim())) ||
                            new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(fromDateView.getText().toString().trim()).equals(new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(toDateView.getText().toString().trim()))) {
                        loadDailyReport();
                    } else {
                        errormessage = "Please select correct From and To date";
                    }
                } catch (Exception e) {

                }
            }
        }
        if (!errormessage.equals("")) {
            Toast.makeText(DayWiseReportOfLiveTrackRecordOfEmployee.this, errormessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches one day's track for the employee and opens the map only when live points come back.
     * trackDate arrives as day-month-year text, as shown in the report rows, and is reformatted to
     * year-month-day text for the request.
     */
    public void loadTrackForDate(String employeeId, String nameOfEmployee, String trackDate) {
        String convertedDate = "";
        try {
            convertedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(trackDate));
        } catch (Exception e) {

        }
        // Copied into a local so the anonymous task can read it when the response arrives; it is
        // passed to the map as selected_date.
        String selectedDate = convertedDate;
        new AttendanceApiTask(DayWiseReportOfLiveTrackRecordOfEmployee.this, 68) {

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (response != null) {
                    try {
                        // Clearing before parsing keeps points from an earlier tap from mixing
                        // with this day's points.
                        liveTrackPoints.clear();
                        fullTrackPoints.clear();
                        JSONObject jsonObject = new JSONObject(response);
                        // Status is compared as text, so only the string "true" counts as success;
                        // anything else shows the server's message in a toast.
                        if (jsonObject.getString("status").equals("true")) {
                            JSONArray liveTrackArray = jsonObject.getJSONArray("liveTrackResult");
                            JSONArray fullTrackArray = jsonObject.getJSONArray("full_track_record");
                            // total_distance is optional. When it is absent, totalDistance is
                            // left empty.
                            try {
                                totalDistance = jsonObject.getString("total_distance");
                            } catch (Exception ex) {
                                totalDistance = "";
                            }
                            for (int i = 0; i < fullTrackArray.length(); i++) {
                                JSONObject object = fullTrackArray.getJSONObject(i);
                                // Serial numbers count from 1 by array index. Every key is read
                                // with getString, so one missing key throws to the outer catch and
                                // no map is opened.
                                AttendanceEntry fullTrackEntity = new AttendanceEntry(String.valueOf(i + 1), object.getString("gps"),
                                        object.getString("distance"), object.getString("lat"), object.getString("lng"), object.getString("address"),
                                        object.getString("travellingDateTimeMain"), object.getString("onlineOrOffline"), object.getString("isActivity"),
                                        object.getString("net_or_gps"));
                                fullTrackPoints.add(fullTrackEntity);
                            }
                            for (int i = 0; i < liveTrackArray.length(); i++) {
                                JSONObject object = liveTrackArray.getJSONObject(i);
                                // Live points use the longer constructor, with empty strings in
                                // the slots this response does not fill.
                                AttendanceEntry liveTrackEntity = new AttendanceEntry(String.valueOf(i + 1), "", object.getString("time"),
                                        object.getString("lat"), object.getString("lon"), "", "", "", object.getString("ofc_lat"),
                                        object.getString("ofc_lng"), "");
                                liveTrackPoints.add(liveTrackEntity);
                            }
                            // With no live points nothing is opened and no message is shown, even
                            // when full track points were parsed.
                            if (!liveTrackPoints.isEmpty()) {
                                Intent intent = new Intent(DayWiseReportOfLiveTrackRecordOfEmployee.this, AllMapActivity.class);
                                // Both lists travel as Serializable extras, so AttendanceEntry
                                // must stay serializable for the intent to be delivered.
                                intent.putExtra("full_track_record", fullTrackPoints);
                                intent.putExtra("full_distance", totalDistance);
                                intent.putExtra("from_drawer_page", "");
                                // not "employeeName": inside the task that name is the task's own (report header) field
                                intent.putExtra("employee_name", nameOfEmployee);
                                intent.putExtra("isLiveTrack", true);
                                intent.putExtra("full_array_list", liveTrackPoints);
                                intent.putExtra("selected_date", selectedDate);
                                startActivity(intent);
                            }
                        } else {
                            Toast.makeText(DayWiseReportOfLiveTrackRecordOfEmployee.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }.execute(employeeId, convertedDate);
    }

    /**
     * Converts both field texts from dd-MM-yyyy to yyyy-MM-dd and requests the per-day totals for
     * the emp_id this activity was started with.
     */
    public void loadDailyReport() {
        String fromDate = null, toDate = "";
        try {
            fromDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(fromDateView.getText().toString().trim()));
            toDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(toDateView.getText().toString().trim()));
        } catch (Exception e) {

        }
        new AttendanceApiTask(DayWiseReportOfLiveTrackRecordOfEmployee.this, 71) {

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    if (response != null) {
                        // Clears the shared list and notifies the current adapter at once, so
                        // stale rows are not shown while the new response is parsed.
                        dailyRecords.clear();
                        adapter.notifyDataSetChanged();
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equals("true")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("liveTrackResult");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                // Each row keeps travellingDate as the server sends it;
                                // loadTrackForDate later parses that text as dd-MM-yyyy.
                                DailyTrackSummary summary = new DailyTrackSummary(object.getString("travellingDate"), object.getString("totalTravelledDistance"), String.valueOf(i + 1));
                                dailyRecords.add(summary);
                            }
                            // A new adapter is built over the same list; an empty result detaches
                            // the adapter so the list shows nothing.
                            if (dailyRecords.size() > 0) {
                                adapter = new DateWiseKmAdapter(DayWiseReportOfLiveTrackRecordOfEmployee.this, dailyRecords);
                                recyclerView.setAdapter(adapter);
                            } else {
                                recyclerView.setAdapter(null);
                            }
                        } else {
                            Toast.makeText(DayWiseReportOfLiveTrackRecordOfEmployee.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }.execute(getIntent().getStringExtra("emp_id"), fromDate, toDate);
    }

    /**
     * Binds views and seeds state; onCreate must call it before setSupportActionBar because it
     * assigns toolbar.
     */
    public void initViews() {
        employeeNameView = (TextView) findViewById(R.id.txtEmployeeName);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewForDateWiseKMList);
        fromDateView = (TextView) findViewById(R.id.txtFromDate);
        toDateView = (TextView) findViewById(R.id.txtToDate);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The first adapter wraps the still-empty dailyRecords list, so the RecyclerView has an
        // adapter before any response arrives.
        adapter = new DateWiseKmAdapter(DayWiseReportOfLiveTrackRecordOfEmployee.this, dailyRecords);
        recyclerView.setAdapter(adapter);
        goButton = (Button) findViewById(R.id.btnGo);
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateAndSearch();
            }
        });
        // Both dates start as today, giving the one-day range that onCreate loads immediately.
        toDateView.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date()));
        fromDateView.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date()));
        employeeNameView.setText("Employee Name : " + getIntent().getStringExtra("emp_name"));
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_wise_report_of_live_track_record_of_employee);
        initViews();
        setSupportActionBar(toolbar);
        fromDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFromDatePicker();
            }
        });
        toDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showToDatePicker();
            }
        });
        // Runs the first search without validation, using the two fields initViews just set to
        // today.
        loadDailyReport();
    }

    /**
     * Handles the toolbar's home item by going back, then still returns the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adapter over the report rows; its rows field is the activity's dailyRecords list, so
     * clearing that list also empties this adapter.
     */
    private class DateWiseKmAdapter extends RecyclerView.Adapter<DateWiseKmAdapter.RowViewHolder> {
        List<DailyTrackSummary> rows;
        Context context;

        DateWiseKmAdapter(Context context, List<DailyTrackSummary> rows) {
            this.context = context;
            this.rows = rows;
        }

        @Override
        public DateWiseKmAdapter.RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_for_date_wise_live_track_record, parent, false);

            DateWiseKmAdapter.RowViewHolder mh = new DateWiseKmAdapter.RowViewHolder(view);

            return mh;
        }

        @Override
        public void onBindViewHolder(RowViewHolder myViewHolder, int i) {
            myViewHolder.snView.setText(rows.get(i).getSn());
            myViewHolder.dateView.setText(rows.get(i).getTravellingDate());
            myViewHolder.distanceView.setText(rows.get(i).getTotalTravelledDistance());
            // A tap passes the intent's emp_id and emp_name together with this row's date to
            // loadTrackForDate; the listener captures the position i it was bound with.
            myViewHolder.childLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadTrackForDate(getIntent().getStringExtra("emp_id"), getIntent().getStringExtra("emp_name"),
                            rows.get(i).getTravellingDate());
                }
            });
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }


        /**
         * Holds the row's three text views and the clickable container from
         * row_for_date_wise_live_track_record.
         */
        class RowViewHolder extends RecyclerView.ViewHolder {
            TextView distanceView;
            TextView dateView;
            TextView snView;

            LinearLayout childLayout;

            public RowViewHolder(View itemView) {
                super(itemView);
                distanceView = (TextView) itemView.findViewById(R.id.txtDistance);
                snView = (TextView) itemView.findViewById(R.id.txtSn);
                dateView = (TextView) itemView.findViewById(R.id.txtDate);
                childLayout = (LinearLayout) itemView.findViewById(R.id.lnrForChild);
            }
        }
    }


}
