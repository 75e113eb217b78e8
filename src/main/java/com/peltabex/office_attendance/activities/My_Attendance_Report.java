/*
 * Shows attendance reports on one screen in four modes: the user's own attendance, a chosen
 * employee's attendance, subordinates' attendance for one day, and an office's attendance for one
 * day. show_attendance switches between them by setting reportMode, reportType and which layouts
 * are visible. Each load runs an AttendanceApiTask in the background; its onPostExecute fills the
 * header texts and binds either AttendanceAdapter (one row per day) or OneDayAttendanceAdapter
 * (one row per employee). Picked dates are shown as dd-MM-yyyy text and turned into yyyy-MM-dd
 * before each request, and the local user_detail table supplies the signed-in user's ids and
 * office. refreshReport and the refresh menu item read the current layout visibility to choose the
 * next picker or dialog.
 */
package com.peltabex.office_attendance.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.adapters.EmployeeAutocompleteAdapter;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.fragments.EmployeeSearchFragment;
import com.peltabex.office_attendance.fragments.TimeSheetFragment;
import com.peltabex.office_attendance.java_classes.EmployeeSelection;
import com.peltabex.office_attendance.model_classes.AttendanceDay;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.OfficeEmployee;
import com.peltabex.office_attendance.model_classes.OfficeItem;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipView;
import com.github.abdularis.civ.CircleImageView;
import com.leavjenn.smoothdaterangepicker.date.SmoothDateRangePickerFragment;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jrizani.jrspinner.JRSpinner;

import org.json.JSONArray;
import org.json.JSONObject;

public class My_Attendance_Report extends AppCompatActivity {
    /**
     * Rows currently shown. Each load clears this list first, and a successful load replaces it
     * with the task's attendanceDays list, which is then handed to the new adapter.
     */
    public ArrayList<AttendanceDay> attendanceRecords = new ArrayList();
    CardView dateCard;
    Button myAttendanceButton;
    CardView employeeDetailCard;
    Button employeeAttendanceButton;
    Button allEmployeeAttendanceButton;
    Button subordinatesButton;
    AutoCompleteTextView employeeSearchBox;
    LinearLayout headerLayout;
    ImageView cancelImage;
    RecyclerView reportList;
    TextView notFoundText;
    TextView punchInText;
    TextView minWorkingHourText;
    TextView radiusText;
    TextView fromToDateText;
    TextView dateLabel;
    /**
     * Id of the employee picked in the search box or in EmployeeSearchFragment. An empty value
     * means no pick: refreshReport and the refresh item then refuse to open the date dialog in
     * employee mode, and the text watcher resets it to empty whenever the box is cleared.
     */
    String selectedEmpId = "";
    ProgressBar progressBar;
    ArrayList<OfficeEmployee> employees = new ArrayList();
    /**
     * Set in onCreate from the intent or the user_detail row. When reportMode is not "other",
     * AttendanceAdapter sends it to TimeSheetFragment as "empid".
     */
    String empId = "";
    String empName = "";
    Toolbar toolbar;
    TextView empNameText;
    TextView empOfficeText;
    CircleImageView employeeImage;
    Spinner officeSpinner;
    JRSpinner branchSpinner;
    /**
     * Index into offices for the office in use. branchSpinner clicks set it, and so does
     * findOfficeIndex, which falls back to 0. Readers call offices.get on it, so offices must
     * already be loaded when they run.
     */
    int selectedOfficeIndex = 0;
    /**
     * 1 for own attendance, 2 for the one-day modes, and 3 just before a row opens
     * TimeSheetFragment. onTimeSheetClosed writes back whatever value the fragment returns.
     */
    int reportType = 1;
    ArrayList<OfficeItem> offices = new ArrayList<>();
    /**
     * Built at field initialisation with the activity as context. Only loadSelfProfile reads
     * through this instance; every other query makes its own AttendanceDbHelper.
     */
    AttendanceDbHelper database = new AttendanceDbHelper(this);
    /**
     * show_attendance sets this to "self", "My Subordinates" or "other". It decides whether a
     * successful load also fills the profile card, whose id goes to TimeSheetFragment, and it
     * travels to that fragment as "btnName".
     */
    String reportMode = "self";
    boolean employeeSelected = false;
    ArrayList<Object> extraItems = new ArrayList<>();
    ImageView searchImage;
    ToolTipView tooltipHelper;
    ImageView officeInfoImage;
    Dialog dateDialog;
    /**
     * Despite their names, these hold the first two arguments of showReportDialog. setSelectedDate
     * later reads them back as the employee id and the office id for a one-day load.
     */
    String startDate = "";
    String endDate = "";
    TextView fromDateText;
    TextView toDateText;
    /**
     * onCreate assigns this the same view as employeeSearchBox, so a call on either field acts on
     * one view.
     */
    AutoCompleteTextView searchBox;
    CardView employeeNameCard;
    LinearLayout oneDayDateLayout;
    LinearLayout branchLayout;
    LinearLayout colorLegendLayout;
    TextView selectedDateText;
    /**
     * Read once in onCreate to fill year, month and day, so every picker opens on the creation
     * date rather than the last date picked.
     */
    Calendar calendar;
    /**
     * Used by showSelectedDatePicker. It writes the date unpadded, for example day 7 of March as
     * "7-3-" plus the year. reloadOfficeAttendance then re-reads that text with the dd-MM-yyyy
     * pattern, which also accepts single digits.
     */
    private DatePickerDialog.OnDateSetListener selectedDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            selectedDateText.setText(selectedDay + "-" + (selectedMonth + 1) + "-" + selectedYear);
            reloadOfficeAttendance();
        }
    };
    /**
     * Fires after showReportDialog was called with "yes". setSelectedDate then loads office
     * attendance using the ids that call stored in startDate and endDate.
     */
    private DatePickerDialog.OnDateSetListener rangeStartListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            setSelectedDate(selectedYear, selectedMonth + 1, selectedDay);
        }
    };
    /**
     * DatePicker months are zero-based, so the +1 turns, for example, 2 into March (3) before the
     * range-end check.
     */
    private DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            checkRangeEnd(selectedYear, selectedMonth + 1, selectedDay);
        }
    };
    /**
     * Writes the picked date into the dialog's from field, in the same unpadded day-month-year
     * form.
     */
    private DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            setFromDate(selectedYear, selectedMonth + 1, selectedDay);
        }
    };
    /**
     * Today's year, zero-based month and day, as DatePickerDialog expects. They are filled in
     * onCreate and never updated afterwards.
     */
    private int year;
    private int month;
    private int day;

    /**
     * Counts the days from fromDate to toDate inclusively, both given as yyyy-MM-dd. From the 1st
     * to the 31st of one month is 30 whole days plus one, so 31. Equal dates give 1, a reversed
     * pair gives zero or less, and an unparsable string gives 0.
     */
    private int daysBetween(String fromDate, String toDate) {
        long diff = 0;
        try {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
            Date fromDateDate = fmt.parse(fromDate);
            Date toDateDate = fmt.parse(toDate);

            diff = toDateDate.getTime() - fromDateDate.getTime();
            // Integer division by the number of milliseconds in a day drops any partial day; the
            // +1 counts both end days.
            diff = (diff / (1000 * 60 * 60 * 24)) + 1;
        } catch (Exception e) {
            return 0;
        }
        return (int) diff;
    }

    /**
     * Shifts today by numOfDaysx days and formats the result with the given pattern in the default
     * locale. Calendar.add carries the change into the month and year, so -15 near the start of a
     * year lands in the previous year.
     */
    public static String formatDateOffset(String dateFormat, int numOfDaysx) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
        calendar.add(Calendar.DAY_OF_YEAR, numOfDaysx);
        Date newDate = new Date(calendar.getTimeInMillis());
        return simpleDateFormat.format(newDate);
    }

    /**
     * Both setText calls run, so only the second, unpadded day-month-year text stays. getDayCount
     * and checkRangeEnd later parse it with dd-MM-yyyy.
     */
    private void setFromDate(int year, int month, int day) {
        try {
            String str = year + "-" + (month) + "-" + (day);
            fromDateText.setText(str);
            fromDateText.setText(day + "-" + (month) + "-" + year);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the range picker. When the user confirms, it counts the inclusive days and either
     * warns or loads the range for empId.
     */
    private void showDateRangePicker(final String empId, final String start_date, final String end_date) {
        SmoothDateRangePickerFragment datePickerDialog = SmoothDateRangePickerFragment.newInstance(
                new SmoothDateRangePickerFragment.OnDateRangeSetListener() {
                    @Override
                    public void onDateRangeSet(SmoothDateRangePickerFragment ddialog, int fromYear, int fromMonth, int fromDayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
                        String date = "" + fromDayOfMonth + "/" + (fromMonth + 1) + "/" + fromYear
                                + "" + dayOfMonthEnd + "/" + (monthOfYearEnd + 1) + "/" + yearEnd;
                        // The picker's months are zero-based, hence the +1. The unpadded results,
                        // such as "2-3" after a year, still parse with the yyyy-MM-dd pattern in
                        // daysBetween.
                        String from = "" + fromYear + "-" + (fromMonth + 1) + "-" + fromDayOfMonth;
                        String to = "" + yearEnd + "-" + (monthOfYearEnd + 1) + "-" + dayOfMonthEnd;
                        int rangeDays = daysBetween(from, to);
                        // For example, the 1st to the 31st gives 31 and is loaded. The 1st of one
                        // 31-day month to the 1st of the next gives 32 and only shows the toast.
                        if (rangeDays > 31) {
                            Toast.makeText(My_Attendance_Report.this, "Please select 31 days to see report", Toast.LENGTH_SHORT).show();
                        } else {
                            // The range end goes in the second argument and the start in the
                            // third, and loadAttendance hands them to the task in those same
                            // positions.
                            loadAttendance(empId, to, from, "");
                        }
                    }
                });
        Calendar today_date = Calendar.getInstance();
        today_date.setTimeInMillis(System.currentTimeMillis());
        // Caps the picker at today, so no future day can be chosen.
        datePickerDialog.setMaxDate(today_date);
        datePickerDialog.setAccentColor(getResources().getColor(R.color.colorPrimaryTransNew));
        // The picker is a platform fragment, so it is shown through getFragmentManager rather than
        // the support manager used elsewhere.
        datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Writes the picked date into selectedDateText, re-parses that text and sends the same
     * yyyy-MM-dd value as both bounds of loadOfficeAttendance. The office id comes from endDate
     * and the employee id from startDate, as stored by showReportDialog. A parse error is only
     * printed.
     */
    private void setSelectedDate(int year, int month, int day) {
        try {
            String date = year + "-" + (month) + "-" + (day);
            selectedDateText.setText(date);
            selectedDateText.setText(day + "-" + (month) + "-" + year);
            SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            Date inputDate = inputFormat.parse(selectedDateText.getText().toString().trim());
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            loadOfficeAttendance(endDate, startDate, outputFormat.format(inputDate), outputFormat.format(inputDate), "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the from/to date dialog for the given ids. In one-day mode only the from date is
     * used. With selectRangeData "yes" the dialog is never shown; a single date picker opens
     * instead.
     */
    private void showReportDialog(final String designationId, final String officeId, final String selectRangeData) {
        // These stores must happen before the "yes" branch below opens the picker, because
        // rangeStartListener reads them through setSelectedDate.
        startDate = designationId;
        endDate = officeId;
        dateDialog = new Dialog(My_Attendance_Report.this);
        LayoutInflater inflater = getLayoutInflater();
        View leaveSectionView = inflater.inflate(R.layout.date_section_dialog, null);
        dateDialog.setContentView(leaveSectionView);
        // Back and outside taps don't close it, so only Cancel or a successful Done dismisses it.
        dateDialog.setCancelable(false);

        LinearLayout toDateLayout = (LinearLayout) dateDialog.findViewById(R.id.lnfForToDate);
        LinearLayout fromDateLayout = (LinearLayout) dateDialog.findViewById(R.id.lnrFromDate);

        fromDateText = (TextView) leaveSectionView.findViewById(R.id.txtFromDate);
        // The defaults cover today minus 15 days up to today, which getDayCount counts as 16 days.
        fromDateText.setText(formatDateOffset("dd-MM-yyyy", -15));
        toDateText = (TextView) leaveSectionView.findViewById(R.id.txtToDate);
        toDateText.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date()));

        Button showFromDateButton = (Button) leaveSectionView.findViewById(R.id.btnFromDate);
        final Button doneButton = (Button) leaveSectionView.findViewById(R.id.btnOk);
        Button cancelButton = (Button) leaveSectionView.findViewById(R.id.btnCancel_);

        // In one-day mode both fields start at today and the to row is hidden, so only the from
        // date matters.
        if (oneDayDateLayout.getVisibility() == View.VISIBLE) {
            fromDateText.setHint("Select Date");
            fromDateText.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date()));
            toDateText.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date()));
            toDateLayout.setVisibility(View.GONE);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateDialog.dismiss();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Either field blank: one-day mode can still go ahead with the from date alone,
                // while range mode shows a warning.
                if (toDateText.getText().toString().trim().equals("") || fromDateText.getText().toString().trim().equals("")) {
                    if (oneDayDateLayout.getVisibility() == View.VISIBLE) {
                        SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                        try {
                            selectedDateText.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(inputFormat.parse(fromDateText.getText().toString().trim())));
                            loadOfficeAttendance(officeId, designationId, new SimpleDateFormat("yyyy-MM-dd", Locale.US).
                                            format(new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(fromDateText.getText().toString().trim())),
                                    (new SimpleDateFormat("yyyy-MM-dd", Locale.US).
                                            format(new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(fromDateText.getText().toString().trim()))), "");
                            // Dismissed only after the load has been started. If parsing throws,
                            // the catch skips this and the dialog stays open.
                            dateDialog.dismiss();
                        } catch (Exception e) {
                        }

                    } else {
                        Toast.makeText(My_Attendance_Report.this, "Please select From and To Date !", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        // Inclusive day count from getDayCount, for example 16 for the default
                        // fields.
                        int dayDiff = getDayCount();

                        if (oneDayDateLayout.getVisibility() == View.GONE) {
                            // Ranges over 31 days get a toast and the dialog stays open.
                            if (dayDiff > 31) {
                                Toast.makeText(My_Attendance_Report.this, "", Toast.LENGTH_SHORT).show();
                            } else {
                                // Both texts go from dd-MM-yyyy to yyyy-MM-dd. As in
                                // showDateRangePicker, the to date is the second argument and the
                                // from date the third.
                                loadAttendance(designationId,
                                        (new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(toDateText.getText().toString().trim()))),
                                        (new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(fromDateText.getText().toString().trim()))), "");
                                dateDialog.dismiss();
                            }
                        } else if (oneDayDateLayout.getVisibility() == View.VISIBLE) {
                            // One-day mode: the from date is shown in selectedDateText and sent as
                            // both bounds for the office, with officeId and designationId in the
                            // first two positions.
                            SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                            selectedDateText.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(inputFormat.parse(fromDateText.getText().toString().trim())));
                            loadOfficeAttendance(officeId, designationId, new SimpleDateFormat("yyyy-MM-dd", Locale.US).
                                            format(new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(fromDateText.getText().toString().trim())),
                                    (new SimpleDateFormat("yyyy-MM-dd", Locale.US).
                                            format(new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(fromDateText.getText().toString().trim()))), "");
                            dateDialog.dismiss();
                        } else {
                            Toast.makeText(My_Attendance_Report.this, "", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                    }

                }
            }
        });
        // The from row and its button open the same picker, so tapping either works; the to row
        // and button below are wired the same way.
        fromDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFromDatePicker();
            }
        });
        showFromDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFromDatePicker();
            }
        });

        toDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToDatePicker();
            }
        });
        Button showToDateButton = (Button) leaveSectionView.findViewById(R.id.btnToDate);
        showToDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToDatePicker();
            }
        });
        // "yes" skips the dialog entirely. The date comes from rangeStartListener, which goes
        // through setSelectedDate.
        if (selectRangeData.equals("yes")) {
            showRangeStartPicker();
        } else {
            dateDialog.show();
        }

    }

    /**
     * Requests one employee's attendance and binds it with AttendanceAdapter. Empty dates are
     * passed as they are, and that is how the first load and the employee picks call it. Without a
     * network connection the list is cleared and no request is made.
     */
    private void loadAttendance(final String empId, String fromDate, final String toDate, String whichApi) {
        attendanceRecords.clear();
        DeviceStateHelper networkChecker = new DeviceStateHelper();
        if (networkChecker.isNetworkAvailable()) {
            dateLabel.setText("Date");
            progressBar.setVisibility(View.VISIBLE);
            AttendanceApiTask apiTask;
            final String employeeId = empId;
            // The locals swap the names and the execute call swaps them back, so the task receives
            // (employeeId, fromDate, toDate, whichApi) in parameter order.
            String startDate = toDate;
            String endDate = fromDate;
            apiTask = new AttendanceApiTask(com.peltabex.office_attendance.activities.My_Attendance_Report.this, 16) {

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    // progressDialog belongs to the task; it is closed only if it is showing.
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    // Wrapped so that a failure while setting the range text still lets the
                    // progress bar and list update below run.
                    try {
                        fromToDateText.setText(dateRange);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    progressBar.setVisibility(View.GONE);

                    // attendanceDays, standardPunchIn, employeeName and minimumFullDayHours are
                    // results the task holds after the request.
                    if (attendanceDays.size() > 0) {
                        punchInText.setText(standardPunchIn);
                        // The text view found as the attendance-radius field receives the task's
                        // employeeName value.
                        radiusText.setText(employeeName);
                        minWorkingHourText.setText(minimumFullDayHours);

                        // The activity's list now refers to the task's list, and the adapter is
                        // built on that same list.
                        My_Attendance_Report.this.attendanceRecords = attendanceDays;
                        AttendanceAdapter attendanceAdapter = new AttendanceAdapter(My_Attendance_Report.this, My_Attendance_Report.this.attendanceRecords);
                        reportList.setAdapter(attendanceAdapter);
                        notFoundText.setVisibility(View.GONE);
                        reportList.setVisibility(View.VISIBLE);
                        // In self mode the profile card is filled from the local user_detail row,
                        // not from the response.
                        if (reportMode.equals("self")) loadSelfProfile();
                    } else {
                        // With no rows, the employee card and the list are hidden and the
                        // not-found text is shown.
                        employeeDetailCard.setVisibility(View.GONE);
                        notFoundText.setVisibility(View.VISIBLE);
                        reportList.setVisibility(View.GONE);
                    }
                }

            };
            apiTask.execute(employeeId, endDate, startDate, whichApi);
        }
    }

    /**
     * Accepts the picked to date only when a from date exists and is not later than it, so equal
     * dates pass. For example, with a from date of the 10th, picking the 10th or later fills the
     * to field, while picking the 9th shows "Please select correct date".
     */
    private void checkRangeEnd(int year, int month, int day) {
        try {
            Toast toast;

            if (!fromDateText.getText().toString().trim().equals("")) {

                String inputPatternFrom = "dd-MM-yyyy";
                String outputPatternFrom = "yyyy-MM-dd";
                SimpleDateFormat inputFormatFrom = new SimpleDateFormat(inputPatternFrom, Locale.US);
                SimpleDateFormat outputFormatFrom = new SimpleDateFormat(outputPatternFrom, Locale.US);

                Date selectDate = inputFormatFrom.parse(fromDateText.getText().toString());
                String str = year + "-" + (month) + "-" + (day);
                // The picked date is built unpadded as year-month-day and parsed with yyyy-MM-dd
                // so it can be compared with the from date.
                Date rangeend = outputFormatFrom.parse(str);

                if (!selectDate.after(rangeend)) {

                    toDateText.setText(day + "-" + (month) + "-" + year);
                    return;
                } else {
                    toast = Toast.makeText(My_Attendance_Report.this, "Please select correct date", Toast.LENGTH_SHORT);
                }
            } else {
                toast = Toast.makeText(My_Attendance_Report.this, "First select From Date !", Toast.LENGTH_SHORT);
            }
            // Runs only for the two warning cases, because the accepted case returns before it.
            toast.show();
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches the office list, fills branchSpinner, and then selects and loads the user's own
     * office for the date in selectedDateText. Unlike the other loaders, it does not check the
     * network first.
     */
    private void loadOffices() {

        offices.clear();
        AttendanceApiTask apiTask;
        apiTask = new AttendanceApiTask(this, 54) {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (progressDialog.isShowing()) progressDialog.dismiss();
                try {

                    if (response != null) {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equals("true")) {
                            JSONArray officeList = jsonObject.getJSONArray("office_list");
                            // offices is cleared again because other code can fill it while the
                            // request is running.
                            if (!offices.isEmpty()) offices.clear();

                            for (int i = 0; i < officeList.length(); i++) {
                                JSONObject officeObject = officeList.getJSONObject(i);
                                OfficeItem office = new OfficeItem(officeObject.getString("name"), officeObject.getString(""));
                                offices.add(office);
                            }

                            // setup office spinner
                            if (offices.size() > 0) {
                                String[] items = new String[offices.size()];
                                for (int i = 0; i < offices.size(); i++) {
                                    items[i] = offices.get(i).getName();
                                }
                                // Spinner items follow the order of offices, so a spinner position
                                // is also an index into offices, and branchSpinner's click
                                // listener relies on that.
                                branchSpinner.setItems(items);


                            }
                            // After the list is built, the user's office from user_detail is
                            // preselected and its attendance loaded.
                            Cursor cursor = null;
                            try {
                                AttendanceDbHelper database = new AttendanceDbHelper(My_Attendance_Report.this);
                                cursor = database.runQuery("select tkcid, office_id, ofc_name from user_detail");
                                if (cursor.moveToFirst()) {
                                    try {
                                        branchSpinner.setText(cursor.getString(cursor.getColumnIndex("")));
                                        // The office is looked up by its id. An unknown id gives
                                        // index 0.
                                        int index = findOfficeIndex(cursor.getString(cursor.getColumnIndex("office_id")));
                                        selectedOfficeIndex = index;
                                        SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                                        // selectedDateText holds today, set by show_attendance
                                        // just before it calls loadOffices. That date is used as
                                        // both bounds.
                                        loadOfficeAttendance(cursor.getString(cursor.getColumnIndex("office_id")), cursor.getString(cursor.getColumnIndex("")),
                                                new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(inputFormat.parse(selectedDateText.getText().toString().trim())),
                                                new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(inputFormat.parse(selectedDateText.getText().toString().trim())), "");
                                    } catch (Exception ex) {

                                    }
                                }

                            } finally {
                                // Runs even when the inner work throws, so the cursor is always
                                // closed.
                                if (cursor != null) cursor.close();
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        apiTask.execute();


    }

    /**
     * Fills the profile card from the first user_detail row: the photo through Picasso with a
     * placeholder, the name followed by the mobile number in brackets, and the office text. With
     * no row the card keeps its current content.
     */
    private void loadSelfProfile() {
        Cursor cursor = database.runQuery("select user_detail.photo, user_detail.name , ofc_name,  user_detail.mobile_number , user_detail.designation_id , user_detail.tkcid from user_detail");
        if (cursor.moveToFirst()) {
            String imagePath = cursor.getString(cursor.getColumnIndex("photo"));
            Picasso.get().load(imagePath)
                    .placeholder(getResources().getDrawable(R.drawable.no_profile_pic_available_))
                    .into(employeeImage);
            empNameText.setText(cursor.getString(cursor.getColumnIndex("name")) + " ("
                    + cursor.getString(cursor.getColumnIndex("mobile_number")) + ")");
            empOfficeText.setText(cursor.getString(cursor.getColumnIndex("")));
        }
    }

    /**
     * Fetches an employee list for the autocomplete box. Each entry gets a 1-based serial number,
     * and the adapter is set only when the response status is "true". Parse errors are swallowed
     * and leave the list as far as it was filled.
     */
    public void loadEmployees() {
        employees.clear();
        DeviceStateHelper networkChecker = new DeviceStateHelper();
        if (networkChecker.isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);

            AttendanceApiTask apiTask;
            apiTask = new AttendanceApiTask(com.peltabex.office_attendance.activities.My_Attendance_Report.this, 90) {

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    progressBar.setVisibility(View.GONE);
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    if (response != null) {
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("status").equals("true")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("employee_list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject employeeObject = jsonArray.getJSONObject(i);
                                    // The first constructor argument is the 1-based position in
                                    // the response, for example "1" for the first entry.
                                    OfficeEmployee employee = new OfficeEmployee((i + 1) + "",
                                            employeeObject.getString("employeeName"),
                                            employeeObject.getString("mobile_one"),
                                            employeeObject.getString("profilePic"),
                                            employeeObject.getString("empid"),
                                            employeeObject.getString(""));
                                    employees.add(employee);
                                }
                                // A threshold of 1 makes suggestions appear after the first typed
                                // character.
                                employeeSearchBox.setThreshold(1);
                                searchBox.setThreshold(1);
                                // One adapter is set on both fields. Since they are the same view,
                                // the second call sets it again.
                                EmployeeAutocompleteAdapter employeeAutocompleteAdapter = new EmployeeAutocompleteAdapter(My_Attendance_Report.this, employees);
                                employeeSearchBox.setAdapter(employeeAutocompleteAdapter);
                                searchBox.setAdapter(employeeAutocompleteAdapter);
                            }
                        } catch (Exception ex) {
                        }
                    }
                }

            };
            apiTask.execute();
        }
    }

    /**
     * Called from onTimeSheetClosed with the values that TimeSheetFragment received from a row
     * click.
     */
    public void setReportType(int type, String which_btn) {
        reportType = type;
        reportMode = which_btn;
    }


    /**
     * Shows a row's remark in a dialog without a title; its OK button just closes it.
     */
    public void showRemarkDialog(final String remark_text) {
        final Dialog remarkDialog = new Dialog(My_Attendance_Report.this);
        remarkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        remarkDialog.setContentView(R.layout.leave_attn_dialog);
        TextView remarkTextView = (TextView) remarkDialog.findViewById(R.id.txtRemark);
        ((TextView) remarkDialog.findViewById(R.id.txtAttendanceHeader)).setText("Your Remarks");
        Button confirmButton = (Button) remarkDialog.findViewById(R.id.btnOk);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                remarkDialog.dismiss();
            }
        });
        remarkTextView.setText(remark_text);
        remarkDialog.show();
    }

    /**
     * Same flow as loadAttendance, but it binds OneDayAttendanceAdapter. On success it refreshes
     * the employee list through loadEmployees. With no rows it leaves the employee card as it is.
     */
    public void loadAttendanceRange(String empId, String fromDate, String toDate, String whichapi) {
        attendanceRecords.clear();
        DeviceStateHelper networkChecker = new DeviceStateHelper();
        if (networkChecker.isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            dateLabel.setText("Date");
            AttendanceApiTask apiTask;
            final String employeeId = empId;
            String startDate = toDate;
            String endDate = fromDate;
            String whichApi = whichapi;
            apiTask = new AttendanceApiTask(com.peltabex.office_attendance.activities.My_Attendance_Report.this, 89) {

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();

                    try {
                        fromToDateText.setText(dateRange);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    progressBar.setVisibility(View.GONE);
                    if (attendanceDays.size() > 0) {
                        punchInText.setText(standardPunchIn);
                        radiusText.setText(employeeName);
                        minWorkingHourText.setText(minimumFullDayHours);
                        My_Attendance_Report.this.attendanceRecords = attendanceDays;
                        OneDayAttendanceAdapter attendanceAdapter = new OneDayAttendanceAdapter(My_Attendance_Report.this, My_Attendance_Report.this.attendanceRecords);
                        reportList.setAdapter(attendanceAdapter);
                        notFoundText.setVisibility(View.GONE);
                        reportList.setVisibility(View.VISIBLE);
                        // Only a load that returns rows refreshes the autocomplete list.
                        loadEmployees();
                    } else {
                        notFoundText.setVisibility(View.VISIBLE);
                        reportList.setVisibility(View.GONE);
                    }
                }

            };

            apiTask.execute(employeeId, endDate, startDate, whichApi);
        }
    }

    /**
     * Requests one day's attendance for an office and binds OneDayAttendanceAdapter. Callers pass
     * the same yyyy-MM-dd date as fromDate and toDate. On success the subordinate list is
     * refreshed.
     */
    public void loadOfficeAttendance(String office_id, String empId, String fromDate, String toDate, String whichapi) {
        attendanceRecords.clear();
        DeviceStateHelper networkChecker = new DeviceStateHelper();
        if (networkChecker.isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            dateLabel.setText("Date");

            AttendanceApiTask apiTask;
            apiTask = new AttendanceApiTask(com.peltabex.office_attendance.activities.My_Attendance_Report.this, 47) {
                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                    try {
                        fromToDateText.setText(dateRange);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    progressBar.setVisibility(View.GONE);
                    if (attendanceDays.size() > 0) {
                        punchInText.setText(standardPunchIn);
                        radiusText.setText(employeeName);
                        minWorkingHourText.setText(minimumFullDayHours);
                        My_Attendance_Report.this.attendanceRecords = attendanceDays;
                        OneDayAttendanceAdapter attendanceAdapter = new OneDayAttendanceAdapter(My_Attendance_Report.this, My_Attendance_Report.this.attendanceRecords);
                        reportList.setAdapter(attendanceAdapter);
                        notFoundText.setVisibility(View.GONE);
                        reportList.setVisibility(View.VISIBLE);
                        // Each successful office load also refetches the employee list for the
                        // search box.
                        loadSubordinates();
                    } else {
                        notFoundText.setVisibility(View.VISIBLE);
                        reportList.setVisibility(View.GONE);
                    }
                }
            };
            // the office id is passed last
            apiTask.execute(empId, fromDate, toDate, whichapi, office_id);
        }
    }

    /**
     * Although the parameter is named officeName, it is compared with office ids. The result is 0
     * when nothing matches or offices is empty, so callers then fall back to the first office.
     */
    public int findOfficeIndex(String officeName) {
        for (int i = 0; i < offices.size(); i++) {
            if (officeName.equals(offices.get(i).getOfficeId())) {
                return i;
            }
        }
        return 0;
    }


    /**
     * Same parsing and adapter setup as loadEmployees, but it uses a different task.
     * show_attendance calls it when the employee list is empty, and loadOfficeAttendance calls it
     * after each successful load.
     */
    public void loadSubordinates() {
        employees.clear();
        DeviceStateHelper networkChecker = new DeviceStateHelper();
        if (networkChecker.isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            AttendanceApiTask apiTask;
            apiTask = new AttendanceApiTask(com.peltabex.office_attendance.activities.My_Attendance_Report.this, 37) {

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    progressBar.setVisibility(View.GONE);
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    if (response != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("status").equals("true")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("employee_list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject employeeObject = jsonArray.getJSONObject(i);
                                    OfficeEmployee employee = new OfficeEmployee((i + 1) + "",
                                            employeeObject.getString("employeeName"),
                                            employeeObject.getString("mobile_one"),
                                            employeeObject.getString("profilePic"),
                                            employeeObject.getString("empid"),
                                            employeeObject.getString(""));
                                    employees.add(employee);
                                }
                                employeeSearchBox.setThreshold(1);
                                searchBox.setThreshold(1);

                                EmployeeAutocompleteAdapter employeeAutocompleteAdapter = new EmployeeAutocompleteAdapter(My_Attendance_Report.this, employees);
                                employeeSearchBox.setAdapter(employeeAutocompleteAdapter);
                                searchBox.setAdapter(employeeAutocompleteAdapter);
                            }
                        } catch (Exception ex) {
                        }
                    }
                }

            };
            apiTask.execute();
        }
    }

    /**
     * Opens the date input that suits the current mode, judged by layout visibility. Range mode
     * (name card and one-day row both hidden) opens the range picker. Employee mode opens the
     * report dialog once an employee is picked. One-day mode requires an office and then opens
     * either a single picker or the dialog.
     */
    public void refreshReport() {
        if (employeeNameCard.getVisibility() == View.GONE && oneDayDateLayout.getVisibility() == View.GONE) {
            AttendanceDbHelper attendanceDbHelper = new AttendanceDbHelper(My_Attendance_Report.this);
            Cursor cursor = attendanceDbHelper.runQuery("select emp_id, office_id from user_detail");
            // Self mode takes the id from user_detail; any other mode uses the picked employee's
            // id.
            if (reportMode.equals("self")) {
                if (cursor.moveToFirst()) {
                    showDateRangePicker(cursor.getString(cursor.getColumnIndex("")),
                            cursor.getString(cursor.getColumnIndex("office_id")), "");
                }
            } else {
                showDateRangePicker(selectedEmpId, "", "");
            }
        } else if (employeeNameCard.getVisibility() == View.VISIBLE) {
            // Employee mode stops here until an employee has been picked.
            if (selectedEmpId.equals("")) {
                Toast.makeText(My_Attendance_Report.this, "First select your employee", Toast.LENGTH_SHORT).show();
            } else {
                showReportDialog(selectedEmpId, "", "");
            }
        } else if (oneDayDateLayout.getVisibility() == View.VISIBLE) {
            // One-day mode: a user_detail row must exist and branchSpinner must show an office.
            AttendanceDbHelper attendanceDbHelper = new AttendanceDbHelper(My_Attendance_Report.this);
            Cursor cursor = attendanceDbHelper.runQuery("select office_id, tkcid from user_detail");

            if (cursor.moveToFirst()) {
                if (branchSpinner.getText().toString().equals("")) {
                    Toast.makeText(My_Attendance_Report.this, "Select Office First", Toast.LENGTH_SHORT).show();
                } else {
                    // With the branch row visible ("other" mode), the dialog's "yes" path opens
                    // one picker for the selected office. Otherwise ("My Subordinates") the
                    // selected-date picker leads to reloadOfficeAttendance.
                    if (branchLayout.getVisibility() == View.VISIBLE) {
                        showReportDialog(cursor.getString(cursor.getColumnIndex("")),
                                offices.get(selectedOfficeIndex).getOfficeId(), "yes");
                    } else {
                        showSelectedDatePicker();
                    }

                }
            }
        }
    }

    /**
     * Meant for a layout onClick. Emptying the shared box also fires the text watcher, which
     * clears selectedEmpId and the list.
     */
    public void clearText(View view) {
        searchBox.setText("");
        employeeSearchBox.setText("");
    }

    /**
     * Counts the dialog's from and to dates inclusively, both in dd-MM-yyyy form; for example, the
     * default last-15-days range gives 16. It returns 0 when either field is blank or does not
     * parse.
     */
    public int getDayCount() {
        int dayCount = 0;
        if (fromDateText.getText().toString().trim().equals("")
                || toDateText.getText().toString().trim().equals("")) {
            return 0;
        } else {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                Date firstDate = dateFormat.parse(fromDateText.getText().toString().trim());
                Date secondDate = dateFormat.parse(toDateText.getText().toString().trim());
                long diff = secondDate.getTime() - firstDate.getTime();
                dayCount = (int) (diff / (24 * 60 * 60 * 1000) + 1);
            } catch (Exception ex) {
            }
            return dayCount;
        }
    }

    /**
     * Shows the from-date picker, capped at today and opened on the creation date. It always
     * returns null because the dialog is shown here and not handed back.
     */
    public Dialog showFromDatePicker() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                R.style.MyDatePickerDialogTheme, fromDateListener, year, month, day);
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
        return null;
    }

    /**
     * Single-date picker for "My Subordinates" mode; its listener reloads attendance for the
     * picked day.
     */
    public Dialog showSelectedDatePicker() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                R.style.MyDatePickerDialogTheme, selectedDateListener, year, month, day);
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
        return null;
    }

    /**
     * Single-date picker used by the dialog's "yes" path; its listener goes through
     * setSelectedDate.
     */
    public Dialog showRangeStartPicker() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                R.style.MyDatePickerDialogTheme, rangeStartListener, year, month, day);
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
        return null;
    }

    /**
     * To-date picker. Its listener rejects dates earlier than the from date.
     */
    public Dialog showToDatePicker() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                R.style.MyDatePickerDialogTheme, toDateListener, year, month, day);
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
        return null;
    }

    /**
     * Applies the employee picked in EmployeeSearchFragment, read from EmployeeSelection's list
     * and position. It switches to range layouts, fills the card and loads that employee's
     * attendance. When the list is null nothing changes.
     */
    public void applySelectedEmployee() {
        if ((new EmployeeSelection()).getEmployees() != null) {
            oneDayDateLayout.setVisibility(View.GONE);
            dateCard.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.VISIBLE);
            employeeDetailCard.setVisibility(View.VISIBLE);
            // The position must be valid for the list returned on the next line, since get(i) is
            // called on it several times.
            int i = (new EmployeeSelection()).getSelectedPosition();
            ArrayList<OfficeEmployee> employees = (new EmployeeSelection()).getEmployees();
            selectedEmpId = employees.get(i).getEmpId();
            empName = employees.get(i).getName();

            Picasso.get().load(employees.get(i).getProfilePic())
                    .placeholder(getResources().getDrawable(R.drawable.no_profile_pic_available_))
                    .into(employeeImage);

            empNameText.setText(employees.get(i).getName() + " (" + employees.get(i).getMobile() + ")");
            empOfficeText.setText(employees.get(i).getOfficeName());
            // Empty dates are passed here, just as for a pick made in the autocomplete box.
            loadAttendance(selectedEmpId, "", "", "");
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = this.getCurrentFocus();

            if (view != null) {
                // Hides the keyboard only when some view has focus, since a focused view is needed
                // for its window token.
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
            }
        }
    }

    /**
     * EmployeeSearchFragment calls this when it goes away. It had put its own toolbar in place, so
     * this screen's toolbar comes back, and the employee picked there (if any) is shown.
     */
    public void onEmployeeSearchClosed() {
        // If the activity is already finishing, there is no screen left to restore, so it returns
        // before touching the toolbar or starting a load.
        if (isFinishing()) return;
        restoreToolbar();
        applySelectedEmployee();
    }

    /**
     * TimeSheetFragment calls this when it goes away, with the report type ("which") and the button
     * ("btnName") that opened it. Its toolbar leaves with it, so this screen's toolbar comes back.
     */
    public void onTimeSheetClosed(int which, String btnName) {
        if (isFinishing()) return;
        setReportType(which, btnName);
        restoreToolbar();
    }

    /**
     * Repeats the action bar setup from onCreate, because the fragments replace it with their own
     * toolbar.
     */
    private void restoreToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Attendance Report");
    }

    /**
     * Reloads one day's attendance for "My Subordinates" mode. It takes the ids from user_detail
     * and the date from selectedDateText, and it calls loadAttendanceRange, so no office id goes
     * with the request. Parse errors are swallowed and the cursor is always closed.
     */
    public void reloadOfficeAttendance() {
        Cursor cursor = null;
        try {
            AttendanceDbHelper database = new AttendanceDbHelper(My_Attendance_Report.this);
            cursor = database.runQuery("select tkcid, office_id, ofc_name from user_detail");
            if (cursor.moveToFirst()) {
                try {
                    branchSpinner.setText(cursor.getString(cursor.getColumnIndex("")));
                    int index = findOfficeIndex(cursor.getString(cursor.getColumnIndex("office_id")));
                    selectedOfficeIndex = index;
                    SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                    loadAttendanceRange(cursor.getString(cursor.getColumnIndex("")),
                            new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(inputFormat.parse(selectedDateText.getText().toString().trim())),
                            new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(inputFormat.parse(selectedDateText.getText().toString().trim())), "");
                } catch (Exception ex) {
                }
            }

        } finally {
            if (cursor != null) cursor.close();
        }
    }

    @Override
    public void onBackPressed() {
        // super first pops a fragment that the search or time-sheet screens pushed onto the back
        // stack; only with an empty stack does it finish the activity.
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_attendance_report);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        officeSpinner = (Spinner) findViewById(R.id.spnBranch);
        branchSpinner = (JRSpinner) findViewById(R.id.spinBranch);
        tooltipHelper = new ToolTipView(this);
        searchImage = (ImageView) findViewById(R.id.imgViewSearch);
        officeInfoImage = (ImageView) findViewById(R.id.imgOfficeInfo);
        empNameText = (TextView) findViewById(R.id.txtForEmpName);
        empOfficeText = (TextView) findViewById(R.id.txtForEmpOfcName);
        employeeImage = (CircleImageView) findViewById(R.id.imgViewForEmployeeImage);
        dateCard = (CardView) findViewById(R.id.cardDate);
        employeeDetailCard = (CardView) findViewById(R.id.cardEmployeeDetail);
        headerLayout = (LinearLayout) findViewById(R.id.linearHeader);
        colorLegendLayout = (LinearLayout) findViewById(R.id.lnrForAttendanceColorCombination);
        punchInText = (TextView) findViewById(R.id.txtStandardPunchInTime);
        minWorkingHourText = (TextView) findViewById(R.id.txtMinimumWorkingHour);
        radiusText = (TextView) findViewById(R.id.txtMinimumRadiusOfAttendanceArea);
        // These intent values show until a successful load replaces them with the response's
        // values.
        punchInText.setText(getIntent().getStringExtra("standard_punch_in_time"));
        minWorkingHourText.setText(getIntent().getStringExtra("minimumFullDayWorkingHour"));
        radiusText.setText(getIntent().getStringExtra("minimumAttendanceAreaOfRadius"));
        fromToDateText = (TextView) findViewById(R.id.txtFromToDate);

        employeeDetailCard.setVisibility(View.VISIBLE);

        // Opens EmployeeSearchFragment over mainContainer with the current employee list, on the
        // back stack. When that fragment closes it calls onEmployeeSearchClosed, which applies the
        // pick.
        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    EmployeeSearchFragment fragment = new EmployeeSearchFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("employeeArrayList", employees);
                    fragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter_from_left,
                            R.anim.enter_from_right).replace(R.id.mainContainer, fragment).addToBackStack((String) null).commit();
                } catch (Exception ed) {
                }
            }
        });
        officeInfoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A text colour of -1 is the int value of Color.WHITE. The tooltip shows the
                // current punch-in and working-hour texts.
                ToolTip tooltip = new ToolTip()
                        .withTextColor(-1).withText("Office Punch In Time " + punchInText.getText().toString() + "\nMin Working Hours " + minWorkingHourText.getText().toString())
                        .withColor(getResources().getColor(R.color.colorBlackTransNew))
                        .withAnimationType(ToolTip.AnimationType.FROM_MASTER_VIEW).withShadow();
                tooltipHelper.setToolTip(tooltip, v);


            }
        });
        // Loads the chosen office for the date in selectedDateText. The spinner position is used
        // as an index into offices, so both must be in the same order.
        officeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                Cursor cursor = null;
                try {
                    AttendanceDbHelper database = new AttendanceDbHelper(My_Attendance_Report.this);
                    cursor = database.runQuery("select tkcid from user_detail");
                    if (cursor.moveToFirst()) {
                        try {
                            loadOfficeAttendance(offices.get(officeSpinner.getSelectedItemPosition()).getOfficeId(),
                                    cursor.getString(cursor.getColumnIndex("")),
                                    (new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(selectedDateText.getText().toString().trim()))),
                                    (new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(selectedDateText.getText().toString().trim()))), "");
                        } catch (Exception ex) {

                        }
                    }

                } finally {
                    if (cursor != null) cursor.close();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Stores the clicked position for later refreshes, then loads that office for the selected
        // date. Parse errors are swallowed and the cursor is closed in finally.
        branchSpinner.setOnItemClickListener(new JRSpinner.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                selectedOfficeIndex = position;
                Cursor cursor = null;
                try {
                    AttendanceDbHelper database = new AttendanceDbHelper(My_Attendance_Report.this);
                    cursor = database.runQuery("select tkcid from user_detail");
                    if (cursor.moveToFirst()) {
                        try {
                            loadOfficeAttendance(offices.get(position).getOfficeId(),
                                    cursor.getString(cursor.getColumnIndex("")),
                                    (new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(selectedDateText.getText().toString().trim()))),
                                    (new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(selectedDateText.getText().toString().trim()))), "");
                        } catch (Exception ex) {

                        }
                    }

                } finally {
                    if (cursor != null) cursor.close();
                }
            }
        });


        // The progress bar sits inside the toolbar layout, so it is looked up from the toolbar
        // view.
        progressBar = (ProgressBar) toolbar.findViewById(R.id.toolbar_progress_bar);
        cancelImage = (ImageView) findViewById(R.id.imgViewForCancel);
        employeeAttendanceButton = (Button) findViewById(R.id.btnEmployeeAttendance);
        allEmployeeAttendanceButton = (Button) findViewById(R.id.btnAllEmployeeAttendance);
        myAttendanceButton = (Button) findViewById(R.id.btnMyAttendance);
        subordinatesButton = (Button) findViewById(R.id.btnMySubordinates);
        dateLabel = (TextView) findViewById(R.id.txtViewAttendanceDate);
        employeeSearchBox = (AutoCompleteTextView) findViewById(R.id.autoCompForMyEmployeesName);
        // From here on searchBox and employeeSearchBox name one view, so every setText or adapter
        // call on either affects both.
        searchBox = employeeSearchBox;
        oneDayDateLayout = (LinearLayout) findViewById(R.id.lnrForShowDateForOneDayAttendanceReport);
        branchLayout = (LinearLayout) findViewById(R.id.lnrForBranch);
        selectedDateText = (TextView) findViewById(R.id.txtForSelectedDate);
        // The date text only reacts once an office is shown in branchSpinner; after that it goes
        // through refreshReport.
        selectedDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (branchSpinner.getText().toString().equals("")) {
                    Toast.makeText(My_Attendance_Report.this, "Select Office First", Toast.LENGTH_SHORT).show();
                } else {
                    refreshReport();
                }
            }
        });

        // The position counts within the adapter's filtered list, so the employee is read from
        // getFilteredEmployees and not from employees.
        employeeSearchBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                EmployeeAutocompleteAdapter adapter = (EmployeeAutocompleteAdapter) employeeSearchBox.getAdapter();
                OfficeEmployee employee = (OfficeEmployee) adapter.getFilteredEmployees().get(position);
                employeeSearchBox.setText(employee.getName() + "(" + employee.getMobile() + ")");
                selectedEmpId = employee.getEmpId();
                empName = employee.getName();
                loadAttendance(selectedEmpId, "", "", "");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View view2 = My_Attendance_Report.this.getCurrentFocus();
                if (view2 != null) {
                    imm.hideSoftInputFromWindow(
                            view2.getWindowToken(),
                            InputMethodManager.RESULT_UNCHANGED_SHOWN
                    );
                }
            }
        });

        // Clearing the box resets the pick, hides the cancel icon and removes the list's adapter.
        // Any text at all shows the icon.
        employeeSearchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (employeeSearchBox.getText().toString().trim().equals("")) {
                    selectedEmpId = "";
                    cancelImage.setVisibility(View.GONE);
                    reportList.setAdapter(null);
                } else {
                    cancelImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Attendance Report");
        // Plays the enter animation for this activity's arrival.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_left);

        reportList = (RecyclerView) findViewById(R.id.recyclerViewForAttendanceReport);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        reportList.setLayoutManager(linearLayoutManager);
        notFoundText = (TextView) findViewById(R.id.txtNotFound);
        // The first load comes from an intent extra when there is one, otherwise from the first
        // user_detail row. Without either, nothing loads.
        AttendanceDbHelper attendanceDbHelper = new AttendanceDbHelper(My_Attendance_Report.this);
        Cursor cursor = attendanceDbHelper.runQuery("select emp_id, designation_id, name from user_detail");
        if (getIntent().hasExtra("")) {
            empId = getIntent().getStringExtra("");
            String designationId = getIntent().getStringExtra("");
            loadAttendance(designationId, "", "", "");
        } else if (cursor.moveToFirst()) {
            empName = cursor.getString(cursor.getColumnIndex("name"));
            empId = cursor.getString(cursor.getColumnIndex(""));
            String designationId = cursor.getString(cursor.getColumnIndex(""));
            loadAttendance(designationId, "", "", "");
        }
        // The all-employees button is made visible only when the user's designation_id is "1";
        // otherwise it keeps its layout visibility.
        if (cursor.moveToFirst()) {
            if (cursor.getString(cursor.getColumnIndex("designation_id")).equals("1"))
                allEmployeeAttendanceButton.setVisibility(View.VISIBLE);
        }
        employeeNameCard = (CardView) findViewById(R.id.cardViewForEmployeeNameEntryPart);
        // A tap on the range text refreshes only while a range is shown; show_attendance empties
        // that text when it switches mode.
        fromToDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!fromToDateText.getText().toString().equals("")) {
                    refreshReport();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A tooltip that was never shown has nothing to remove (remove() needs the shown ToolTip).
        if (tooltipHelper.getParent() != null) tooltipHelper.remove();
        // Cleared after removal. Nothing reads it after onDestroy.
        tooltipHelper = null;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.help:
                Intent i = new Intent(My_Attendance_Report.this, AboutUs.class);
                startActivity(i);
                return true;
            case R.id.action_search:
                // Shows the keyboard only when some view already has focus.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = this.getCurrentFocus();
                if (view != null) {
                    imm.showSoftInput(view, 0);
                }
                attendanceRecords.clear();
                searchBox.setText("");
                searchBox.setCursorVisible(true);
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.refresh:
                // Refresh follows the same mode tests as refreshReport, but range mode opens the
                // report dialog for the user_detail id, and one-day mode reloads the selected
                // office at once with no picker.
                if (employeeNameCard.getVisibility() == View.GONE && oneDayDateLayout.getVisibility() == View.GONE) {
                    AttendanceDbHelper attendanceDbHelper = new AttendanceDbHelper(My_Attendance_Report.this);
                    Cursor cursor = attendanceDbHelper.runQuery("select emp_id from user_detail");
                    if (cursor.moveToFirst()) {
                        showReportDialog(cursor.getString(cursor.getColumnIndex("")), "", "");
                    }
                } else if (employeeNameCard.getVisibility() == View.VISIBLE) {
                    if (selectedEmpId.equals("")) {
                        Toast.makeText(My_Attendance_Report.this, "First select your employee", Toast.LENGTH_SHORT).show();
                    } else {
                        showReportDialog(selectedEmpId, "", "");
                    }
                } else if (oneDayDateLayout.getVisibility() == View.VISIBLE) {
                    Cursor cursor = null;
                    try {
                        AttendanceDbHelper database = new AttendanceDbHelper(My_Attendance_Report.this);
                        cursor = database.runQuery("select office_id, tkcid from user_detail");
                        if (cursor.moveToFirst()) {
                            SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                            // offices must be loaded and selectedOfficeIndex must be in range for
                            // this call to find an office id.
                            loadOfficeAttendance(offices.get(selectedOfficeIndex).getOfficeId(), cursor.getString(cursor.getColumnIndex("")),
                                    new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(inputFormat.parse(selectedDateText.getText().toString().trim())),
                                    new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(inputFormat.parse(selectedDateText.getText().toString().trim())), "");
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) cursor.close();
                    }

                }
                return true;
            case R.id.selectDate:
                refreshReport();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the four mode buttons. Each branch sets the layouts that refreshReport and the
     * adapters later test, restyles the buttons and starts that mode's first load or list fetch.
     */
    public void show_attendance(View v) {
        if (v.getId() == R.id.btnMyAttendance) {
            // Own attendance: range layouts and the profile card, loaded for the user_detail id
            // with empty dates.
            reportMode = "self";
            searchImage.setVisibility(View.GONE);
            employeeDetailCard.setVisibility(View.VISIBLE);
            reportType = 1;
            headerLayout.setVisibility(View.VISIBLE);
            dateCard.setVisibility(View.VISIBLE);
            fromToDateText.setText("");
            myAttendanceButton.setBackground(getResources().getDrawable(R.drawable.border_layer_single));
            myAttendanceButton.setTextColor(getResources().getColor(R.color.colorPrimaryTransNew));

            allEmployeeAttendanceButton.setTextColor(Color.BLACK);
            allEmployeeAttendanceButton.setBackground(getResources().getDrawable(R.drawable.border_layer));


            employeeAttendanceButton.setTextColor(Color.BLACK);
            employeeAttendanceButton.setBackground(getResources().getDrawable(R.drawable.border_layer));
            subordinatesButton.setBackground(getResources().getDrawable(R.drawable.border_layer));
            subordinatesButton.setTextColor(Color.BLACK);

            employeeNameCard.setVisibility(View.GONE);
            oneDayDateLayout.setVisibility(View.GONE);
            employeeSearchBox.setText("");

            AttendanceDbHelper attendanceDbHelper = new AttendanceDbHelper(My_Attendance_Report.this);
            Cursor cursor = attendanceDbHelper.runQuery("select emp_id from user_detail");
            if (cursor.moveToFirst()) {
                loadAttendance(cursor.getString(cursor.getColumnIndex("")), "", "", "");
            }


        } else if (v.getId() == R.id.btnEmployeeAttendance) {
            // Employee mode shows the name card and does not change reportMode. The subordinate
            // list is fetched only when none is held yet, and nothing loads until a name is
            // picked.
            dateCard.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.VISIBLE);
            fromToDateText.setText("");
            dateLabel.setText("Date");
            employeeSearchBox.setText("");
            attendanceRecords.clear();
            employeeNameCard.setVisibility(View.VISIBLE);
            if (employees.isEmpty()) loadSubordinates();
            oneDayDateLayout.setVisibility(View.GONE);

            myAttendanceButton.setTextColor(Color.WHITE);
            myAttendanceButton.setBackground(getResources().getDrawable(R.drawable.btn_bg_selector));

            employeeAttendanceButton.setTextColor(Color.BLACK);
            employeeAttendanceButton.setBackground(getResources().getDrawable(R.drawable.btn_bg_selector_white));

            allEmployeeAttendanceButton.setTextColor(Color.BLACK);
            allEmployeeAttendanceButton.setBackground(getResources().getDrawable(R.drawable.btn_bg_selector));
            subordinatesButton.setBackground(getResources().getDrawable(R.drawable.border_layer));
            subordinatesButton.setTextColor(Color.BLACK);
        } else if (v.getId() == R.id.btnMySubordinates) {
            // "My Subordinates": one-day layouts without the branch row, set to today's date,
            // loaded through reloadOfficeAttendance.
            reportMode = "My Subordinates";
            searchImage.setVisibility(View.GONE);
            employeeDetailCard.setVisibility(View.GONE);
            reportType = 2;

            dateCard.setVisibility(View.GONE);
            headerLayout.setVisibility(View.GONE);
            fromToDateText.setText("");
            // The date is written before the reload because reloadOfficeAttendance parses it from
            // this text.
            selectedDateText.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date()));
            oneDayDateLayout.setVisibility(View.VISIBLE);
            branchLayout.setVisibility(View.GONE);
            subordinatesButton.setBackground(getResources().getDrawable(R.drawable.border_layer_single));
            subordinatesButton.setTextColor(getResources().getColor(R.color.colorPrimaryTransNew));

            allEmployeeAttendanceButton.setTextColor(Color.BLACK);
            allEmployeeAttendanceButton.setBackground(getResources().getDrawable(R.drawable.border_layer));

            myAttendanceButton.setTextColor(Color.BLACK);
            myAttendanceButton.setBackground(getResources().getDrawable(R.drawable.border_layer));

            employeeAttendanceButton.setTextColor(Color.BLACK);
            employeeAttendanceButton.setBackground(getResources().getDrawable(R.drawable.border_layer));

            employeeNameCard.setVisibility(View.GONE);
            employeeSearchBox.setText("");
            reloadOfficeAttendance();
        } else {
            // "other": one-day layouts with the branch row and search icon. loadOffices then fills
            // the spinner and loads the user's office for today.
            reportMode = "other";
            searchImage.setVisibility(View.VISIBLE);
            employeeDetailCard.setVisibility(View.GONE);
            branchLayout.setVisibility(View.VISIBLE);
            reportType = 2;
            dateCard.setVisibility(View.GONE);
            headerLayout.setVisibility(View.GONE);
            fromToDateText.setText("");
            selectedDateText.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date()));
            oneDayDateLayout.setVisibility(View.VISIBLE);
            myAttendanceButton.setBackground(getResources().getDrawable(R.drawable.border_layer));
            myAttendanceButton.setTextColor(Color.BLACK);
            subordinatesButton.setBackground(getResources().getDrawable(R.drawable.border_layer));
            subordinatesButton.setTextColor(Color.BLACK);
            allEmployeeAttendanceButton.setTextColor(getResources().getColor(R.color.colorPrimaryTransNew));
            allEmployeeAttendanceButton.setBackground(getResources().getDrawable(R.drawable.border_layer_single));
            employeeAttendanceButton.setTextColor(getResources().getColor(R.color.colorPrimaryTransNew));
            employeeAttendanceButton.setBackground(getResources().getDrawable(R.drawable.border_layer_single));
            employeeNameCard.setVisibility(View.GONE);
            employeeSearchBox.setText("");
            loadOffices();


        }
    }

    /**
     * Binds one employee's per-day records. Each row shows punch times, duration, a status
     * abbreviation with its colours and a remark icon, and the first row of each new month gets a
     * month header.
     */
    public class AttendanceAdapter extends RecyclerView.Adapter<AttendanceAdapter.AttendanceViewHolder> {
        private List<AttendanceDay> records;
        private Context context;

        public AttendanceAdapter(Context context, List<AttendanceDay> attendanceRecords) {
            this.context = context;
            this.records = attendanceRecords;
        }

        @Override
        public AttendanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View attendanceRecord = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_for_attendance_report, parent, false);
            return new AttendanceViewHolder(attendanceRecord);
        }

        @Override
        public void onBindViewHolder(AttendanceViewHolder holder, int position) {
            // Each listener below captures this row's record, so a tap always refers to the record
            // bound here.
            final AttendanceDay record = records.get(position);
            holder.bookingDateText.setText(record.getDate());
            holder.remarkImage.setTag(position);
            holder.durationText.setText(record.getDuration());

            // The remark icon is shown only when the record has a remark.
            if (record.getRemark().equals("")) holder.remarkImage.setVisibility(View.GONE);
            else holder.remarkImage.setVisibility(View.VISIBLE);

            holder.remarkImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        showRemarkDialog(record.getRemark());
                    } catch (Exception ioe) {
                    }

                }
            });
            if (!record.getPunchIn().equals(""))
                holder.punchInText.setText(record.getPunchIn());
            else if (record.getPunchIn().equals("")) holder.punchInText.setText("");
            // A missing punch-out time is shown as "----".
            if (!record.getPunchOut().equals("")) {
                holder.punchOutText.setText(record.getPunchOut());
            } else if (record.getPunchOut().equals("")) {
                holder.punchOutText.setText("----");
            }

            holder.abbreviationText.setText(record.getAbbr());
            holder.abbreviationText.setTextColor(record.getAbbrTextColor());
            holder.dataLayout.setBackgroundColor(record.getBackgroundColor());
            holder.dataLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Set to 3 before the fragment opens. The fragment later returns "which"
                        // to onTimeSheetClosed, which stores it back.
                        reportType = 3;
                        TimeSheetFragment fragment = new TimeSheetFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("which", reportType);
                        bundle.putString("btnName", reportMode);
                        // In "other" mode the picked employee's id is sent; otherwise the id set
                        // in onCreate is sent.
                        if (reportMode.equals("other"))
                            bundle.putString("empid", selectedEmpId);
                        else
                            bundle.putString("empid", empId);
                        // A non-empty employee name on the record replaces empName before it is
                        // put into the bundle.
                        if (record.getEmployeeName() != null && !record.getEmployeeName().equals("")) empName = record.getEmployeeName();
                        bundle.putString("abbr", record.getAbbr());
                        bundle.putString("full_for_abbr", record.getFullForAbbr());
                        bundle.putString("", empName);
                        bundle.putString("date", record.getDate());
                        fragment.setArguments(bundle);
                        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter_from_left,
                                R.anim.enter_from_right).replace(R.id.mainContainer, fragment).addToBackStack((String) null).commit();
                    } catch (Exception ea) {
                    }
                }
            });
            // Compares this record's month abbreviation with the previous record's; both dates
            // must be in "dd MMM yyyy" form. A March row after a February row shows "March", and
            // rows in the same month hide the header. Only month names are compared, so the same
            // month in different years counts as equal. The first row has no previous record: the
            // lookup at position - 1 throws, and the catch skips the header logic.
            try {
                if (!new SimpleDateFormat("MMM", Locale.US).format(new SimpleDateFormat("dd MMM yyyy", Locale.US).parse(record.getDate())).equals(new SimpleDateFormat("MMM", Locale.US).format(new SimpleDateFormat("dd MMM yyyy", Locale.US).parse(records.get(position - 1).getDate())))) {
                    holder.monthNameText.setVisibility(View.VISIBLE);
                    holder.monthNameText.setText(new SimpleDateFormat("MMMM", Locale.US).format(new SimpleDateFormat("dd MMM yyyy", Locale.US).parse(record.getDate())));
                } else if (new SimpleDateFormat("MMM", Locale.US).format(new SimpleDateFormat("dd MMM yyyy", Locale.US).parse(record.getDate())).equals(new SimpleDateFormat("MMM", Locale.US).format(new SimpleDateFormat("dd MMM yyyy", Locale.US).parse(records.get(position - 1).getDate())))) {
                    holder.monthNameText.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return records.size();
        }

        public class AttendanceViewHolder extends RecyclerView.ViewHolder {
            public TextView bookingDateText;
            public TextView punchInText;
            public TextView punchOutText;
            public TextView abbreviationText;
            public TextView monthNameText;
            public TextView durationText;
            ImageView remarkImage;
            LinearLayout dataLayout;

            public AttendanceViewHolder(View view) {
                super(view);
                bookingDateText = (TextView) view.findViewById(R.id.txtBookingDateTitle_);
                monthNameText = (TextView) view.findViewById(R.id.txtMonthName);
                punchInText = (TextView) view.findViewById(R.id.txtPunchInText);
                punchOutText = (TextView) view.findViewById(R.id.txtPunchOutText);
                abbreviationText = (TextView) view.findViewById(R.id.txtAbbriviation);
                remarkImage = (ImageView) view.findViewById(R.id.imgUserRemarkAtAttendance);
                dataLayout = (LinearLayout) view.findViewById(R.id.lnrForAllData);
                durationText = (TextView) view.findViewById(R.id.txtDuration);
            }
        }
    }

    /**
     * Binds one day's records, one per employee. Each row adds a profile picture and dial actions
     * to the fields AttendanceAdapter shows.
     */
    public class OneDayAttendanceAdapter extends RecyclerView.Adapter<OneDayAttendanceAdapter.OneDayViewHolder> {
        private List<AttendanceDay> records;
        private Context context;

        public OneDayAttendanceAdapter(Context context, List<AttendanceDay> attendanceRecords) {
            this.context = context;
            this.records = attendanceRecords;
        }

        @Override
        public OneDayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View attendanceRecord = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_for_attendance_report_for_one_day_report, parent, false);
            return new OneDayViewHolder(attendanceRecord);
        }

        @Override
        public void onBindViewHolder(final OneDayViewHolder holder, int position) {
            final AttendanceDay record = records.get(position);
            // The employee name must contain "/ "; the part after it is shown as the row's date
            // text, and without it date[1] is out of range.
            String[] date = record.getEmployeeName().split("/ ");
            holder.bookingDateText.setText(date[1]);
            holder.remarkImage.setTag(position);
            holder.durationText.setText(record.getDuration() + "");

            if (record.getRemark().equals("")) holder.remarkImage.setVisibility(View.GONE);
            else holder.remarkImage.setVisibility(View.VISIBLE);

            holder.remarkImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        showRemarkDialog(record.getRemark());
                    } catch (Exception ioe) {
                    }

                }
            });
            if (!record.getPunchIn().equals(""))
                holder.punchInText.setText(record.getPunchIn());
            else if (record.getPunchIn().equals("")) holder.punchInText.setText("");
            if (!record.getPunchOut().equals("")) {
                holder.punchOutText.setText(record.getPunchOut());
            } else if (record.getPunchOut().equals("")) {
                holder.punchOutText.setText("----");
            }
            // Both the placeholder and a failed load show the default picture.
            Picasso.get().load(record.getProfilePic())
                    .placeholder(getResources().getDrawable(R.drawable.no_profile_pic_available_))
                    .error(getResources().getDrawable(R.drawable.no_profile_pic_available_))
                    .into(holder.profileImage);
            // Tapping the picture or the call row opens the dialler with a URI built from the
            // record's mobile number, through a chooser.
            holder.profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("" + record.getMobile()));
                    startActivity(Intent.createChooser(callIntent, ""));
                }
            });
            holder.callLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("" + record.getMobile()));
                    startActivity(Intent.createChooser(callIntent, ""));
                }
            });
            holder.abbreviationText.setText(record.getAbbr());
            holder.abbreviationText.setTextColor(record.getAbbrTextColor());
            holder.dataLayout.setBackgroundColor(record.getBackgroundColor());
            holder.dataLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        reportType = 3;
                        TimeSheetFragment fragment = new TimeSheetFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("which", reportType);
                        bundle.putString("btnName", reportMode);
                        // The id sent depends on the mode: the picked employee in employee mode,
                        // the row's own employee in the one-day modes, and otherwise the id set in
                        // onCreate.
                        if (employeeNameCard.getVisibility() == View.VISIBLE)
                            bundle.putString("empid", selectedEmpId);
                        else if (oneDayDateLayout.getVisibility() == View.VISIBLE)
                            bundle.putString("empid", record.getEmpId());
                        else
                            bundle.putString("empid", empId);
                        bundle.putString("abbr", record.getAbbr());
                        bundle.putString("full_for_abbr", record.getFullForAbbr());
                        bundle.putString("", record.getEmployeeName());
                        bundle.putString("date", record.getDate());
                        fragment.setArguments(bundle);
                        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter_from_left,
                                R.anim.enter_from_right).replace(R.id.mainContainer, fragment).addToBackStack((String) null).commit();
                    } catch (Exception ea) {
                    }
                }
            });
            // Same month-header rule as in AttendanceAdapter, but these formatters use the
            // device's default locale. Record dates must therefore use that locale's month
            // abbreviations to parse, and any failure is silently ignored.
            try {
                if (!new SimpleDateFormat("MMM").format(new SimpleDateFormat("dd MMM yyyy").parse(record.getDate())).equals(new SimpleDateFormat("MMM").format(new SimpleDateFormat("dd MMM yyyy").parse(records.get(position - 1).getDate())))) {
                    holder.monthNameText.setVisibility(View.VISIBLE);
                    holder.monthNameText.setText(new SimpleDateFormat("MMMM").format(new SimpleDateFormat("dd MMM yyyy").parse(record.getDate())));
                } else if (new SimpleDateFormat("MMM").format(new SimpleDateFormat("dd MMM yyyy").parse(record.getDate())).equals(new SimpleDateFormat("MMM").format(new SimpleDateFormat("dd MMM yyyy").parse(records.get(position - 1).getDate())))) {
                    holder.monthNameText.setVisibility(View.GONE);
                }
            } catch (Exception ex) {

            }
        }

        @Override
        public int getItemCount() {
            return records.size();
        }

        public class OneDayViewHolder extends RecyclerView.ViewHolder {
            public TextView bookingDateText;
            public TextView punchInText;
            public TextView punchOutText;
            public TextView abbreviationText;
            public TextView monthNameText;
            public TextView durationText;
            ImageView remarkImage;
            LinearLayout dataLayout;
            CircleImageView profileImage;
            LinearLayout callLayout;

            public OneDayViewHolder(View view) {
                super(view);
                bookingDateText = (TextView) view.findViewById(R.id.txtBookingDateTitle_);
                monthNameText = (TextView) view.findViewById(R.id.txtMonthName);
                punchInText = (TextView) view.findViewById(R.id.txtPunchInText);
                punchOutText = (TextView) view.findViewById(R.id.txtPunchOutText);
                abbreviationText = (TextView) view.findViewById(R.id.txtAbbriviation);
                remarkImage = (ImageView) view.findViewById(R.id.imgUserRemarkAtAttendance);
                profileImage = (CircleImageView) view.findViewById(R.id.profileImage);
                dataLayout = (LinearLayout) view.findViewById(R.id.lnrForAllData);
                durationText = (TextView) view.findViewById(R.id.txtDuration);
                callLayout = (LinearLayout) view.findViewById(R.id.linearCall);
            }
        }
    }
}
