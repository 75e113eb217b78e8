/*
 * Builds a leave application form: it reads the signed-in user from the local user_detail table,
 * loads leave types, leave reasons and approvers through AttendanceApiTask, and fetches the
 * balance for the chosen leave type through Volley. Choosing a leave type fires both the balance
 * request and the reason request. The two date pickers write into fromCalendar and toCalendar, and
 * the form shows a date only after checking that From is not later than To. On submit,
 * validateAndSubmit checks the selections and counts the requested days, halving them for half-day
 * choices. It asks for confirmation when the count reaches the shown balance, then hands
 * everything to LeaveApplyTask.
 */
package com.peltabex.office_attendance.activities;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.background_works.LeaveApplyTask;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.Approver;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.LeaveOption;
import com.peltabex.office_attendance.model_classes.VolleySingleton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import jrizani.jrspinner.JRSpinner;

import org.json.JSONObject;

/**
 * The activity also acts as a generic item-selected listener, which only records the chosen text
 * in selectedItem.
 */
@SuppressWarnings("deprecation")
public class LeaveRequest extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private TextView nameView, fromDateView, toDateView;
    private Button submitButton;
    private Spinner appliedForSpinner, leaveTypeSpinner, reasonSpinner;
    String selectedItem, currentDate;
    Toolbar toolbar;
    ArrayList<LeaveOption> appliedForItems, leaveTypeItems, reasonItems;
    private EditText remarkEdit;
    TextView applyToView;
    AutoCompleteTextView managerNameView;
    LinearLayout balanceDetailLayout;
    TextView leaveBalanceView, leaveValueView, balanceValueView, balanceTextView;
    JRSpinner approverSpinner;
    /**
     * Uses the default locale; it only turns a calendar into a yyyy-MM-dd string, which is then
     * parsed again with Locale.US.
     */
    SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    ProgressBar balanceProgressBar;
    Spinner toDaySpinner, fromDaySpinner;
    CardView balanceCard;
    AttendanceDbHelper db;
    /**
     * Both calendars start at the moment the activity is created and keep that time of day, so
     * date comparisons go through a format-and-parse round trip that drops the time. fromCalendar
     * also sets the starting date of both pickers.
     */
    Calendar toCalendar = Calendar.getInstance(),
            fromCalendar = Calendar.getInstance();
    /**
     * "0" marks that no approver is chosen yet, and validateAndSubmit rejects it. employeeId comes
     * from the first user_detail row and is sent to the approver lookup and the leave submission.
     */
    String reportingManagerId = "0", employeeId = "";
    int approverIndex = 0;

    private String userId = "";
    /**
     * Unless moduleStatus is "1", both date pickers block days before today.
     */
    private String employeeCode = "", moduleStatus = "0";
    String emptyText = "";
    /**
     * Kept in the same order as the names given to approverSpinner, so a click index maps straight
     * to an Approver.
     */
    public ArrayList<Approver> approverItems = new ArrayList<Approver>();
    /**
     * Both the leave-type loader and the reason loader reuse this array; each one fills it and
     * passes it to an adapter right away.
     */
    private String[] spinnerItems;


    /**
     * The calendar is updated before setFromDate runs its checks, so it holds the picked date even
     * when the view rejects it.
     */
    DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker v, int year, int month, int day) {
            fromCalendar.set(Calendar.YEAR, year);
            fromCalendar.set(Calendar.MONTH, month);
            fromCalendar.set(Calendar.DAY_OF_MONTH, day);
            setFromDate(year, month, day);
        }
    };

    /**
     * Same pattern as the From listener; setToDate reads toCalendar rather than the picked values.
     */
    DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker v, int year, int month, int day) {
            toCalendar.set(Calendar.YEAR, year);
            toCalendar.set(Calendar.MONTH, month);
            toCalendar.set(Calendar.DAY_OF_MONTH, day);
            setToDate();
        }
    };

    /**
     * Returns the parse of from minus the parse of to, in whole days. For example, to on the 1st
     * and from on the 4th gives 3. If either string fails to parse, the trace is printed and 0 is
     * returned.
     */
    public static long daysBetween(SimpleDateFormat format, String to, String from) {
        long days = 0;
        try {
            Date dateFrom = format.parse(from);
            Date dateTo = format.parse(to);
            long difference = dateFrom.getTime() - dateTo.getTime();
            // rounded so that a daylight saving shift inside the range does not drop a day
            days = Math.round(difference / (double) TimeUnit.DAYS.toMillis(1));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return days;
    }

    /**
     * The year, month and day arguments are not used; the date comes from fromCalendar, which the
     * listener has just set.
     */
    private void setFromDate(int year, int month, int day) {
        try {
            // While no To date is chosen, any From date is accepted and shown as dd-MM-yyyy.
            if (toDateView.getText().toString().trim().equals("")) {
                fromDateView.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(isoDateFormat.format(fromCalendar.getTime()))));
            } else {
                // Formatting to yyyy-MM-dd and parsing again sets both dates to midnight, so a
                // From and a To on the same day compare as equal.
                Date toDateString = new SimpleDateFormat("yyyy-MM-dd",
                        Locale.US).parse(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(toCalendar.getTime()));
                Date fromDateString = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(fromCalendar.getTime()));

                if (fromDateString.equals(toDateString) || fromDateString.before(toDateString)) {
                    fromDateView.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(isoDateFormat.format(fromCalendar.getTime()))));

                } else {
                    // On rejection the From view keeps its previous text.
                    Toast.makeText(LeaveRequest.this, "From date should be lesser or equal to To date", Toast.LENGTH_SHORT).show();
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the request with dates converted from the on-screen dd-MM-yyyy form to yyyy-MM-dd. The
     * three execute arguments are the From half-day flag, the To half-day flag and the computed
     * day count.
     */
    private void submitLeave(String fromDayType, String toDayType, String balanceValue) {

        String date1 = "", date2 = "";
        try {
            // If either view is empty or cannot be parsed, the dates stay empty and the task still
            // runs.
            date1 = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(fromDateView.getText().toString()));
            date2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(toDateView.getText().toString()));
        } catch (Exception ignored) {
        }
        // The leave type and reason are read by spinner position, so these lists must stay aligned
        // with the adapters built from them. reportingManagerId is passed in two argument
        // positions.
        new LeaveApplyTask(this, nameView.getText().toString(), employeeId, reportingManagerId, "", String.valueOf(leaveTypeItems.get(
                leaveTypeSpinner.getSelectedItemPosition()).getValue()), String.valueOf(reasonItems.get(reasonSpinner.getSelectedItemPosition()).getValue()), "2", currentDate, date1, date2, remarkEdit.getText().toString(), "1", reportingManagerId).execute(fromDayType, toDayType, balanceValue);
    }

    /**
     * sets To date
     */
    private void setToDate() {
        try {


            // A To date is accepted only after a From date is shown and only if it falls on or
            // after that From day; otherwise a toast is shown and the view is left unchanged.
            if (!fromDateView.getText().toString().trim().equals("")) {
                Date toDateString = new SimpleDateFormat("yyyy-MM-dd",
                        Locale.US).parse(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(toCalendar.getTime()));
                Date fromDateString = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(fromCalendar.getTime()));

                if (fromDateString.before(toDateString) || fromDateString.equals(toDateString)) {
                    toDateView.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd",
                            Locale.US).parse(isoDateFormat.format(toCalendar.getTime()))));

                } else {
                    Toast.makeText(LeaveRequest.this, "Please Select Different To Date", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(LeaveRequest.this, "First Select From Date", Toast.LENGTH_SHORT).show();
            }

        } catch (ParseException e) {

            e.printStackTrace();
        }
    }

    /**
     * Builds a drop-down adapter from s when flag is 0, otherwise from x. Every caller here passes
     * flag 0 with x null.
     */
    public ArrayAdapter createAdapter(String[] s, String[] x, int flag) {
        ArrayAdapter adapter;
        if (flag == 0) {
            adapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_drop_down, R.id.textDropDown, s);
        } else {
            adapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_drop_down, R.id.textDropDown, x);
        }
        return adapter;
    }


    /**
     * Expects a "text-code" string with at least one hyphen and matches the part after the first
     * hyphen against each approver code. For example, "Name-E12" looks up "E12". Because of the
     * split, a name that contains a hyphen would match on its own second part.
     */
    public String approverIdFor(String str) {
        String[] separated = str.split("-");
        for (int i = 0; i < approverItems.size(); i++) {
            if (approverItems.get(i).getCode().equals(separated[1])) {
                return approverItems.get(i).getId();
            }
        }
        // Returns the same "0" sentinel that validateAndSubmit treats as no approver chosen.
        return "0";
    }


    /**
     * Validation failures build a toast in t, and a single t.show() displays it at the end. Any
     * other exception is caught and printed, so nothing is submitted.
     */
    public void validateAndSubmit() {
        try {
            Toast t = null;
            double days = 0;
            // The checks run in a fixed order, so only the first failing one is reported. Position
            // 0 in each spinner counts as unselected.
            if (reasonSpinner.getSelectedItemPosition() == 0) {
                t = Toast.makeText(this, "Please select Leave Reason", Toast.LENGTH_SHORT);
            } else if (leaveTypeSpinner.getSelectedItemPosition() == 0) {
                t = Toast.makeText(this, "Please select leave type", Toast.LENGTH_SHORT);
            } else if (reportingManagerId.equals("0") || approverSpinner.getText().toString().equals("")) {
                t = Toast.makeText(this, "Please Select your Reporting Manager".toUpperCase(), Toast.LENGTH_SHORT);
            } else {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                    Date d1 = sdf.parse(fromDateView.getText().toString());
                    Date d2 = sdf.parse(toDateView.getText().toString());
                    // The count is inclusive of both ends. From the 1st to the 3rd gives 1 plus
                    // daysBetween's 2, so 3. When both days are the same, it stays at 1.
                    if (d1.before(d2) || d1.equals(d2)) {
                        days = 1;
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                        if (d1.before(d2)) {
                            days += daysBetween(simpleDateFormat,
                                    fromDateView.getText().toString(), toDateView.getText().toString());
                        } else if (d2.before(d1)) {
                            days += daysBetween(simpleDateFormat,
                                    toDateView.getText().toString(), fromDateView.getText().toString());
                        }
                        // The count is cut to a whole number before any half days are taken off.
                        days = (int) days;
                        String type = "2";
                        String balanceType = "2";
                        // Position 1 of a day spinner means half a day. For example, 3 days with
                        // both halves chosen becomes 2.0, and the flags become "1" instead of "2".
                        if (fromDaySpinner.getSelectedItemPosition() == 1) {
                            days = days - 0.5;
                            type = "1";
                        }
                        if (toDaySpinner.getSelectedItemPosition() == 1) {
                            days = days - 0.5;
                            balanceType = "1";
                        }
                        // Copies into effectively final locals so that the dialog's click listener
                        // can capture them.
                        String finalType = type;
                        String finalBalanceType = balanceType;
                        double finalDays = days;
                        // ask for confirmation only when a balance is shown and the request uses it up or exceeds it
                        if (balanceValueView.getText().equals("")
                                || finalDays < Double.valueOf(balanceValueView.getText().toString())) {

                            submitLeave(finalType, finalBalanceType, String.valueOf(finalDays));

                        } else {

                            // Yes submits with the same values, and No only dismisses the dialog;
                            // the form stays as it is.
                            AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                            alert.setTitle("Alert Message");
                            alert.setMessage("Your " +
                                    balanceValueView.getText().toString() + " " +
                                    leaveTypeSpinner.getSelectedItem().toString()

                                    + " is balance but taking " + finalDays + ". Do you want to submit?");
                            alert.setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialogInterface,
                                                int i) {
                                            submitLeave(finalType, finalBalanceType, String.valueOf(finalDays));
                                        }
                                    });
                            alert.setNegativeButton("No",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialogInterface,
                                                int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });

                            alert.show();
                        }
                    } else {
                        Toast.makeText(this, "Please Select Correct Date", Toast.LENGTH_SHORT).show();
                    }
                    // Every path through the date checks shows its own toast or dialog, so it
                    // returns here and skips the shared t.show().
                    return;
                } catch (ParseException e) {
                    e.printStackTrace();
                    // Reached when either date view is empty or not in dd-MM-yyyy form.
                    t = Toast.makeText(this, "Please Select both Date", Toast.LENGTH_SHORT);
                }
            }
            // Each branch that falls through to this point has assigned t.
            t.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * adds job to the queue
     *
     * @param request StringRequest to be added to the queue
     */
    public void addToRequestQueue(StringRequest request) {

        // Gives each request a 60-second timeout and one retry, using Volley's default backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Fetches reasons only for a real leave type, sending that type's value to task 20. With no
     * type selected, or with an empty result, the reason spinner shows one placeholder entry.
     */
    public void loadLeaveReasons() {
        if (leaveTypeSpinner.getSelectedItemPosition() > 0) {

            new AttendanceApiTask(this, 20) {
                @Override
                protected void onPostExecute(String r) {
                    // progressDialog and leaveRequests are fields that AttendanceApiTask fills
                    // before onPostExecute runs.
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    if (leaveRequests.size() > 0) {
                        // The fetched list replaces reasonItems, which submitLeave later indexes
                        // by the reason spinner's position.
                        reasonItems = leaveRequests;

                        if (reasonItems.size() > 0) {
                            spinnerItems = new String[reasonItems.size()];
                            for (int i = 0; i < reasonItems.size(); i++) {
                                spinnerItems[i] = reasonItems.get(i).getKey();
                            }
                        } else {
                            spinnerItems = new String[1];
                            spinnerItems[0] = "Select Leave Reason ";
                        }
                    } else {
                        spinnerItems = new String[1];
                        spinnerItems[0] = "Select Leave Reason ";
                    }
                    reasonSpinner.setAdapter(createAdapter(spinnerItems, null, 0));
                }
            }.execute(String.valueOf(leaveTypeItems.get(leaveTypeSpinner.getSelectedItemPosition()).getValue()));
        } else {
            spinnerItems = new String[1];
            spinnerItems[0] = "Select Leave Reason ";
            reasonSpinner.setAdapter(createAdapter(spinnerItems, null, 0));
        }
    }

    /**
     * Shows the progress bar first. When the placeholder type is selected, no request is made and
     * the bar stays visible, while the leave-type listener hides the whole card.
     */
    public void loadLeaveBalance() {
        balanceProgressBar.setVisibility(View.VISIBLE);
        balanceValueView.setVisibility(View.VISIBLE);
        if (leaveTypeSpinner.getSelectedItemPosition() > 0) {

            // The employee id comes from the newest user_detail row, which may not be the row that
            // onCreate read.
            StringRequest request = new StringRequest(ApiUrls.myLeaveBalanceNewPatternUrl + "?emp_id=" + getCurrentEmployeeId() + "&leave_type_id=" + leaveTypeItems.get(leaveTypeSpinner.getSelectedItemPosition()).getValue(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                balanceProgressBar.setVisibility(View.GONE);
                                JSONObject object = new JSONObject(response);
                                // status is compared as a string, so only the exact text "true"
                                // counts as success.
                                if (object.getString("status").equals("true")) {
                                    // validateAndSubmit compares the requested days against this
                                    // text, so it must stay numeric or empty.
                                    balanceValueView.setText(object.getString("balance"));
                                } else {
                                    // Only the label changes and the value view is hidden; its
                                    // text is not cleared.
                                    balanceTextView.setText("Leave balances not maintained");
                                    balanceValueView.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // On a network error the progress bar is hidden and whatever balance text was
                    // already there is shown again.
                    balanceProgressBar.setVisibility(View.GONE);
                    balanceValueView.setVisibility(View.VISIBLE);
                }
            });

            addToRequestQueue(request);
        }
    }

    /**
     * Reads emp_id from the user_detail row with the highest id. It returns an empty string when
     * there are no rows or the query throws.
     */
    public String getCurrentEmployeeId() {
        try {
            Cursor cursor = new AttendanceDbHelper(this).runQuery("select user_detail.emp_id from user_detail where user_detail.id  = (select max(id) from user_detail)");
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("emp_id"));
            }
            return "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Runs task 22 for employeeId and fills approverSpinner with each approver's display name, in
     * the same order as approverItems.
     */
    public void loadApprovers() {
        new AttendanceApiTask(this, 22) {
            @Override
            protected void onPostExecute(String result) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                // A null result leaves both the spinner and the current approverItems untouched.
                if (attendanceRecords != null) {
                    if (attendanceRecords.size() > 0) {
                        approverItems = attendanceRecords;
                        if (approverItems.size() > 0) {
                            String[] array = new String[approverItems.size()];
                            for (int i = 0; i < approverItems.size(); i++) {
                                array[i] = approverItems.get(i).getDisplayName();
                            }

                            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                                    LeaveRequest.this, R.layout.layout_for_autocomplete_text_view, R.id.text1, array);

                            approverSpinner.setItems(array);
                        }
                    } else {
                        // An empty result clears the spinner but keeps the earlier approverItems,
                        // and a toast asks the user to contact an admin.
                        approverSpinner.setItems(null);
                        Toast.makeText(LeaveRequest.this, "No reporting managers assigned now, Please contact to admin", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute(employeeId);
    }

    /**
     * Binds the views, reads the user from the local table, starts the leave-type and approver
     * loads, and wires the pickers and listeners. A chosen approver only gets its id when its
     * click listener fires.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leave_request);
        toolbar = findViewById(R.id.toolbar);
        applyToView = findViewById(R.id.edtApplyTo);
        managerNameView = findViewById(R.id.autoCompForReportingManagersName);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle("Leave Request");
        db = new AttendanceDbHelper(this);
        try {
            // Takes values from the first row the query returns. If the query fails, the defaults
            // stay, so moduleStatus remains "0" and past dates stay blocked.
            Cursor c = db.runQuery("select leave_moduler_status,name,tkcid,emp_id,office_id,ofc_category_id,main_designation_id,user_id from user_detail");
            if (c.moveToFirst()) {
                employeeCode = c.getString(c.getColumnIndex("emp_id"));
                userId = c.getString(c.getColumnIndex("user_id"));
                moduleStatus = c.getString(c.getColumnIndex("leave_moduler_status"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        balanceTextView = findViewById(R.id.txtLeaveBalanceText);
        balanceValueView = findViewById(R.id.txtLeaveBalanceValue);
        balanceCard = findViewById(R.id.cardViewLeaveBalance);
        balanceProgressBar = findViewById(R.id.progressBarForLeaveBalanceTaking);
        toDaySpinner = findViewById(R.id.spnFHToDay);
        fromDaySpinner = findViewById(R.id.spnFHFromDay);
        // currentDate is the application date sent with the request, in yyyy-MM-dd.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        currentDate = df.format(c.getTime());
        nameView = findViewById(R.id.ed_name);
        remarkEdit = findViewById(R.id.ed_remark);
        appliedForSpinner = findViewById(R.id.spinnerappliedfor);
        leaveTypeSpinner = findViewById(R.id.spinner_type);
        // Each leave-type change hides the old balance value and shows the progress bar, then
        // starts the balance and reason requests. The card is visible only for a real type.
        leaveTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                balanceProgressBar.setVisibility(View.VISIBLE);
                balanceValueView.setVisibility(View.GONE);
                if (leaveTypeSpinner.getSelectedItemPosition() != 0) {
                    balanceCard.setVisibility(View.VISIBLE);
                    balanceTextView.setText("Leave Balance For " + leaveTypeSpinner.getSelectedItem().toString());
                } else {
                    balanceCard.setVisibility(View.GONE);

                }
                loadLeaveBalance();
                loadLeaveReasons();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        reasonSpinner = findViewById(R.id.spinner_reason);
        fromDateView = findViewById(R.id.calander);
        toDateView = findViewById(R.id.calanderto);
        leaveValueView = findViewById(R.id.txtLeaveValue);
        leaveBalanceView = findViewById(R.id.txtLeaveBalance);
        submitButton = findViewById(R.id.submit);
        balanceDetailLayout = findViewById(R.id.lnrForLeaveBalanceDetail);
        approverSpinner = findViewById(R.id.spinForApprover);


        // Hides the To date view when the chosen applied-for option has the value "1".
        appliedForSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                toDateView.setVisibility(appliedForItems.get(appliedForSpinner.getSelectedItemPosition()).getValue().equals("1") ? View.GONE : View.VISIBLE);


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // employeeId must be set here, before loadApprovers runs further down.
        Cursor c1 = new AttendanceDbHelper(this).runQuery("select name ,emp_id from user_detail");
        if (c1.moveToFirst()) {
            employeeId = c1.getString(c1.getColumnIndex("emp_id"));
        }
        // Without a network the leave-type spinner gets no adapter, so it has no selection and no
        // balance or reasons are loaded.
        if (new DeviceStateHelper().isNetworkAvailable()) {
            new AttendanceApiTask(this, 18) {
                @Override
                protected void onPostExecute(String result) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();

                    // historyList holds the leave types from task 18. Its first entry takes
                    // spinner position 0, which validation treats as unselected.
                    if (historyList.size() > 0) {
                        leaveTypeItems = historyList;
                        if (leaveTypeItems.size() > 0) {
                            spinnerItems = new String[leaveTypeItems.size()];
                            for (int i = 0; i < leaveTypeItems.size(); i++) {
                                spinnerItems[i] = leaveTypeItems.get(i).getKey();
                            }
                        } else {
                            spinnerItems = new String[1];
                            spinnerItems[0] = "Select leave type ";
                        }
                    } else {
                        spinnerItems = new String[1];
                        spinnerItems[0] = "Select leave type ";
                    }
                    leaveTypeSpinner.setAdapter(createAdapter(spinnerItems, null, 0));
                }
            }.execute();
        } else {
            Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }

        // The picker opens at fromCalendar's date. The picked value reaches setFromDate through
        // fromDateListener.
        fromDateView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @SuppressWarnings("SimpleDateFormat")
            @Override
            public void onClick(View view) {
                DatePickerDialog dateDailog = new DatePickerDialog(
                        LeaveRequest.this, R.style.MyDatePickerDialogTheme, fromDateListener, fromCalendar
                        .get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH),
                        fromCalendar.get(Calendar.DAY_OF_MONTH));
                Log.e("version", String.valueOf(Build.VERSION.SDK_INT));
                // DatePicker.setMinDate exists from API level 11, so the minimum date is applied
                // only at that level or above. Both branches still show the dialog.
                if (Build.VERSION.SDK_INT >= 11) {
                    if (!moduleStatus.equals("1")) {
                        dateDailog.getDatePicker().setMinDate(System.currentTimeMillis());
                    }
                    dateDailog.show();
                } else {
                    dateDailog.show();
                }
            }


        });
        // Uses the same minimum-date rule as the From picker and reports through toDateListener.
        toDateView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @SuppressWarnings("SimpleDateFormat")
            @Override
            public void onClick(View view) {
                // the To picker opens at the chosen From date
                DatePickerDialog dateDailog = new DatePickerDialog(
                        LeaveRequest.this, R.style.MyDatePickerDialogTheme, toDateListener, fromCalendar
                        .get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH),
                        fromCalendar.get(Calendar.DAY_OF_MONTH));
                if (Build.VERSION.SDK_INT >= 11) {
                    if (!moduleStatus.equals("1")) {
                        dateDailog.getDatePicker().setMinDate(System.currentTimeMillis());
                    }
                    dateDailog.show();
                } else {
                    dateDailog.show();
                }
            }
        });
        // Fills the name view from the first user_detail row; the name is also sent with the
        // request.
        Cursor c2 = new AttendanceDbHelper(this).runQuery("select name ,emp_id from user_detail");
        if (c2.moveToFirst()) {
            nameView.setText(c2.getString(c2.getColumnIndex("name")));
        }


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateAndSubmit();
            }
        });

        loadApprovers();

        // Opens the suggestion list on any touch. Returning false lets normal touch handling go
        // on, so the field still gets the cursor.
        managerNameView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                managerNameView.showDropDown();
                managerNameView.requestFocus();
                return false;
            }
        });


        managerNameView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Turns the picked suggestion's "text-code" string into an approver id, or "0"
                // when no code matches.
                reportingManagerId = approverIdFor(adapterView.getItemAtPosition(i).toString());
            }
        });

        approverSpinner.setOnItemClickListener(new JRSpinner.OnItemClickListener() {
            @Override
            public void onItemClick(int s) {
                // The click index is used directly on approverItems, which matches the order that
                // loadApprovers gave the spinner.
                approverIndex = s;
                reportingManagerId = approverItems.get(s).getId();
            }
        });

        new DeviceStateHelper().hideKeyboard(this);
    }


    /**
     * Stores the text of the chosen item for the activity-level listener.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
        selectedItem = parent.getItemAtPosition(i).toString();
    }

    public void onNothingSelected(AdapterView<?> parent) {

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home button behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
