/*
 * Shows a list of project work records fetched from the server for a chosen date range, employee
 * and project. On creation it reads the stored user's designation from the local database.
 * Designation "1" gets the filter button and summary card, and first loads the project and
 * employee lists, whose response then triggers the records fetch. Any other designation fetches
 * records at once with no filter. The filter dialog writes dates and spinner choices into shared
 * fields, and fetchMonitorData reads those fields when it builds the request URL.
 */
package com.peltabex.office_attendance.fragments;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.OfficeEmployee;
import com.peltabex.office_attendance.model_classes.ProjectMonitorItem;
import com.peltabex.office_attendance.model_classes.Project;
import com.peltabex.office_attendance.model_classes.VolleySingleton;
import com.github.abdularis.civ.CircleImageView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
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

/**
 * Keeps all filter state in fields, so the dialog, the date listeners and fetchMonitorData share
 * it instead of passing it as arguments.
 */
public class MonitorProjectFragment extends Fragment {
    RecyclerView recyclerView;
    ArrayList<Project> projects = new ArrayList<>();
    ArrayList<OfficeEmployee> employees = new ArrayList<>();
    TextView fromDateText;
    TextView toDateText;
    FloatingActionButton filterFab;
    ProgressBar progressBar;
    /**
     * Reused on every fetch: the response handler clears it and then refills it, and each new
     * adapter is given this same list.
     */
    ArrayList<ProjectMonitorItem> monitorItems = new ArrayList<>();
    String[] employeeNames;
    String[] projectNames;
    /**
     * A zero index is also the first entry, so these two say nothing alone; employeeSelected and
     * projectSelected below decide whether they are used.
     */
    int selectedEmployeeIndex = 0;
    int selectedProjectIndex = 0;
    /**
     * Holds the spinner index plus one, so 0 means nothing picked; picking the third employee
     * (index 2) stores 3 here and 2 in selectedEmployeeIndex.
     */
    int employeeSelected = 0;
    int projectSelected = 0;
    /**
     * Set to "1" or "0" in onCreateView from designation_id and sent as the usertype query
     * parameter.
     */
    String userType = "";
    /**
     * Both calendars start at the creation moment; the date listeners change only the year, month
     * and day, so the time of day carries over.
     */
    Calendar fromCalendar;
    Calendar toCalendar;
    /**
     * Picker start values are captured once in onCreateView and never updated, so each picker
     * opens on the creation day even after a date was chosen.
     */
    private int fromYear;
    private int fromMonth;
    private int fromDay;
    private int toYear;
    private int toMonth;
    private int toDay;
    TextView mainFromDateText;
    TextView mainToDateText;
    CardView mainCard;
    /**
     * Null until the first showFilterDialog call; each call replaces it with a new dialog, and
     * only a valid submit dismisses it.
     */
    com.github.javiersantos.bottomdialogs.BottomDialog filterDialog = null;

    /**
     * Writes the chosen from-date as dd-MM-yyyy into both the dialog field, which fetchMonitorData
     * parses, and the summary card field, so the two stay in step.
     */
    DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            fromCalendar.set(Calendar.YEAR, year);
            fromCalendar.set(Calendar.MONTH, monthOfYear);
            fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            fromDateText.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(fromCalendar.getTime()));
            mainFromDateText.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(fromCalendar.getTime()));

        }
    };

    /**
     * Same as fromDateListener but for the to-date and toCalendar.
     */
    DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            toCalendar.set(Calendar.YEAR, year);
            toCalendar.set(Calendar.MONTH, monthOfYear);
            toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            toDateText.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(toCalendar.getTime()));
            mainToDateText.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(toCalendar.getTime()));
        }
    };

    @SuppressLint("RestrictedApi")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = getLayoutInflater().inflate(R.layout.monitor_project, null);
        filterFab = v.findViewById(R.id.fabFilterData);
        progressBar = v.findViewById(R.id.progressBar);
        mainToDateText = v.findViewById(R.id.txtForToDateMain);
        mainFromDateText = v.findViewById(R.id.txtForFromDateMain);
        mainCard = v.findViewById(R.id.Card_Main);


        // Formatting today as yyyy-MM-dd and parsing it back drops the time of day, so c starts at
        // midnight before going back.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String dt = inputFormat.format(new Date());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(sdf.parse(dt));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The default range runs from eight days ago to today, and only the card labels get it
        // here; the dialog fields get their own copy in showFilterDialog.
        c.add(Calendar.DATE, -8);  // go back eight days
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        mainFromDateText.setText(sdf1.format(c.getTime()));
        mainToDateText.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date()));


        filterFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog();
            }
        });

        // Must run before any picker opens, since both date listeners write into these calendars.
        fromCalendar = Calendar.getInstance();
        toCalendar = Calendar.getInstance();
        fromYear = fromCalendar.get(Calendar.YEAR);
        fromMonth = fromCalendar.get(Calendar.MONTH);
        fromDay = fromCalendar.get(Calendar.DAY_OF_MONTH);
        toYear = toCalendar.get(Calendar.YEAR);
        toMonth = toCalendar.get(Calendar.MONTH);
        toDay = toCalendar.get(Calendar.DAY_OF_MONTH);


        recyclerView = v.findViewById(R.id.recyclerViewForProjectDetail);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        // Only the first user_detail row is checked; if the table is empty neither branch runs and
        // nothing is fetched.
        AttendanceDbHelper db = new AttendanceDbHelper(getActivity());
        Cursor c1 = db.runQuery("select designation_id from user_detail");
        // Designation "1" loads lists first because loadProjectsAndEmployees calls
        // fetchMonitorData from its response and error handlers; calling both here would send two
        // record requests.
        if (c1.moveToFirst()) {
            if (c1.getString(c1.getColumnIndex("designation_id")).equals("1"))
            {
                userType = "1";
                filterFab.setVisibility(View.VISIBLE);
                mainCard.setVisibility(View.VISIBLE);
                loadProjectsAndEmployees();
            } else {
                userType = "0";
                filterFab.setVisibility(View.GONE);
                mainCard.setVisibility(View.GONE);
                fetchMonitorData();
            }
        }
        c1.close();


        return v;
    }

    /**
     * Hides the list behind the progress bar, builds a GET URL from the current filter fields, and
     * on reply rebuilds the list and a new adapter. Both reply paths hide the progress bar again.
     */
    private void fetchMonitorData() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        // Empty strings are sent as blank query values, so with no filter the server gets every
        // parameter present but empty.
        String projectId = "";
        String empId = "";
        String fromDate = "";
        String toDate = "";

        // The lists are only indexed when a spinner choice was made, so this works even while the
        // lists are empty or just cleared.
        if (projectSelected != 0) {
            projectId = projects.get(selectedProjectIndex).getId();
        }
        if (employeeSelected != 0) {
            empId = employees.get(selectedEmployeeIndex).getEmployeeId();
        }

        // Turns dd-MM-yyyy from the dialog into yyyy-MM-dd for the server, for example
        // "05-03-2024" becomes "2024-03-05". Any error, including reading fields before the dialog
        // was built, leaves the date empty.
        try {
            if (!fromDateText.getText().toString().trim().equals(""))
                fromDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(fromDateText.getText().toString().trim()));
            if (!toDateText.getText().toString().trim().equals(""))
                toDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(toDateText.getText().toString().trim()));
        } catch (Exception ex) {
        }

        // officeId is filled only by loadProjectsAndEmployees, so on the designation "0" path it
        // goes out empty; empid is the logged-in user, while selected_empid is the filter choice.
        Log.e("URL", ApiUrls.getWorkingProjectDetailUrl + "?ofcid=" + officeId + "&empid=" + getEmpId() + "&selected_empid=" + empId + "&projectId=" + projectId
                + "&fromDate=" + fromDate + "&toDate=" + toDate + "&usertype=" + userType);

        StringRequest request = new StringRequest(Request.Method.GET,
                ApiUrls.getWorkingProjectDetailUrl + "?ofcid=" + officeId + "&empid=" + getEmpId() + "&selected_empid=" + empId + "&projectId=" + projectId
                        + "&fromDate=" + fromDate + "&toDate=" + toDate + "&usertype=" + userType,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String re) {
                        try {
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            // Cleared before the status check, so a status other than "true"
                            // leaves the list empty in memory, while the adapter already attached
                            // keeps its own view until it is next refreshed.
                            monitorItems.clear();
                            JSONObject jsonObject = new JSONObject(re);
                            // The server sends status as a string, and only the exact text "true"
                            // is treated as success.
                            if (jsonObject.getString("status").equals("true")) {
                                JSONArray projectDetailArray = jsonObject.getJSONArray("detail");
                                for (int i = 0; i < projectDetailArray.length(); i++) {
                                    JSONObject projectObject = projectDetailArray.getJSONObject(i);
                                    // Each row's period is built as workingFrom + " To " +
                                    // workingTo; the arguments go to ProjectMonitorItem in this
                                    // order: image URL, project name, employee name, total hours,
                                    // period, status.
                                    monitorItems.add(new ProjectMonitorItem(projectObject.getString("userImage"), projectObject.getString("project_name"),
                                            projectObject.getString("fname"), projectObject.getString("totakWorking"),
                                            (projectObject.getString("workingFrom") + " To " + projectObject.getString("workingTo")),
                                            projectObject.getString("workingStatus")));

                                }
                                // A fresh adapter is set on each successful fetch instead of
                                // notifying the old one.
                                MonitorAdapter adapter = new MonitorAdapter(getActivity(), monitorItems);
                                recyclerView.setAdapter(adapter);
                            } else {
                                Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the list becomes visible again and keeps whatever
                        // rows it had before.
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        Toast.makeText(getActivity(), "Unable to load data, please try again", Toast.LENGTH_SHORT).show();
                    }
                });
        addToRequestQueue(request);
    }

    /**
     * Binds ProjectMonitorItem entries to rows of project_monitoring_list_row; it holds the list
     * it is given, not a copy.
     */
    private class MonitorAdapter extends RecyclerView.Adapter<MonitorAdapter.MonitorViewHolder> {

        Context context;
        List<ProjectMonitorItem> items;

        MonitorAdapter(Context con, List<ProjectMonitorItem> items2) {
            context = con;
            items = items2;
        }


        @NonNull
        @Override
        public MonitorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.project_monitoring_list_row, parent, false);

            return new MonitorViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MonitorViewHolder holder, int position) {
            // Picasso loads the employee photo by URL straight into the row's circular image view.
            Picasso.get().load(items.get(position).getImageUrl()).into(holder.employeeImage);
            holder.projectNameText.setText(items.get(position).getProjectName());
            holder.employeeNameText.setText(items.get(position).getEmployeeName());
            holder.statusText.setText(items.get(position).getStatus());
            holder.totalHoursText.setText(items.get(position).getTotalHours());
            holder.fromToDateText.setText(items.get(position).getWorkingPeriod());

            // A substring test, so any status containing "Completed" turns green and every other
            // value, including empty, turns red.
            if (holder.statusText.getText().toString().contains("Completed"))
                holder.statusText.setTextColor(Color.GREEN);
            else
                holder.statusText.setTextColor(Color.RED);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Looks up the row's views once in the constructor so binding only sets text and colour.
         */
        class MonitorViewHolder extends RecyclerView.ViewHolder {
            CircleImageView employeeImage;
            TextView employeeNameText;
            TextView projectNameText;
            TextView statusText;
            TextView totalHoursText;
            TextView fromToDateText;

            public MonitorViewHolder(View itemView) {
                super(itemView);
                final int position = getLayoutPosition();
                employeeNameText = itemView.findViewById(R.id.txtEmpName);
                projectNameText = itemView.findViewById(R.id.txtProjectName);
                statusText = itemView.findViewById(R.id.txtStatus);
                fromToDateText = itemView.findViewById(R.id.txtFromToDate);
                totalHoursText = itemView.findViewById(R.id.txtTotalWorkingHour);
                employeeImage = itemView.findViewById(R.id.imgEmployeeCircle);
            }
        }
    }


    /**
     * Builds a new filter bottom sheet on each call, resets selections and dates to the eight-day
     * default, and wires the pickers, spinners and submit button. projectNames and employeeNames
     * must be set first; the list request fills them.
     */
    public void showFilterDialog() {
        View v = getLayoutInflater().inflate(R.layout.filter_layout_working_project, null);
        JRSpinner projectSpinner = (JRSpinner) v.findViewById(R.id.spinForProject);
        JRSpinner employeeSpinner = (JRSpinner) v.findViewById(R.id.spinForEmployeeName);
        projectSpinner.setItems(projectNames);
        employeeSpinner.setItems(employeeNames);

        // These fields are repointed to the new dialog's views on every open, and fetchMonitorData
        // reads whichever dialog was opened last.
        fromDateText = (TextView) v.findViewById(R.id.txtForFromDate);
        toDateText = (TextView) v.findViewById(R.id.txtForToDate);
        fromDateText.setText("");
        toDateText.setText("");

        // Only the picked flags are reset; the old indexes may remain but are ignored while the
        // flags are 0.
        employeeSelected = 0;
        projectSelected = 0;
        // Same midnight, eight-days-back default as onCreateView, applied to both the dialog and
        // the card, so opening the dialog also resets the card labels.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String dt = inputFormat.format(new Date());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(sdf.parse(dt));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        c.add(Calendar.DATE, -8);  // go back eight days
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        fromDateText.setText(sdf1.format(c.getTime()));
        mainFromDateText.setText(sdf1.format(c.getTime()));


        toDateText.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date()));
        mainToDateText.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date()));

        LinearLayout fromDateLayout = (LinearLayout) v.findViewById(R.id.lnrFromDate);
        LinearLayout toDateLayout = (LinearLayout) v.findViewById(R.id.lnrToDate);
        toDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToDatePicker();
            }
        });
        fromDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFromDatePicker();
            }
        });


        Button btn = (Button) v.findViewById(R.id.btnSubmit);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects a submit only when a date is blank and neither spinner was used; with
                // both dates filled, a submit with no spinner choice still fetches.
                if ((fromDateText.getText().toString().trim().equals("") || toDateText.getText().toString().trim().equals("")) &&
                        (employeeSelected == 0 && projectSelected == 0)) {
                    Toast.makeText(getActivity(), "Please select project or employee or date", Toast.LENGTH_SHORT).show();

                    // The Snackbar gets the app background drawable and 20sp white text.
                    Snackbar snpb = Snackbar.make(getActivity().findViewById(android.R.id.content), "Please select project or employee or date", Snackbar.LENGTH_LONG);
                    View sbview = snpb.getView();
                    sbview.setBackground(getResources().getDrawable(R.drawable.main_background));
                    TextView textView = (TextView) sbview.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    textView.setTextSize(20);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sbview.getLayoutParams();
                    sbview.setLayoutParams(params);
                } else {
                    // Dates are parsed again only to check their order; the request itself
                    // re-reads the fields in fetchMonitorData.
                    Date date1 = null;
                    Date date2 = null;
                    try {
                        date1 = new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(fromDateText.getText().toString().trim());
                        date2 = new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(toDateText.getText().toString().trim());
                    } catch (Exception ex) {
                    }
                    // Equal dates count as valid, so a single-day range like from 10-04 to 10-04
                    // fetches, while a from-date one day after the to-date shows the error.
                    if (date1.before(date2) || date1.equals(date2)) {
                        fetchMonitorData();
                        filterDialog.dismiss();
                    } else {
                        Toast.makeText(getActivity(), "Select correct from and to date", Toast.LENGTH_SHORT).show();

                        Snackbar snpb = Snackbar.make(getActivity().findViewById(android.R.id.content), "Select correct from and to date", Snackbar.LENGTH_LONG);
                        View sbview = snpb.getView();
                        sbview.setBackground(getResources().getDrawable(R.drawable.main_background));
                        TextView textView = (TextView) sbview.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        textView.setTextSize(20);
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sbview.getLayoutParams();
                        sbview.setLayoutParams(params);
                    }
                }
            }
        });

        // The JRSpinner index maps straight into employees because employeeNames was built in the
        // same order.
        employeeSpinner.setOnItemClickListener(new JRSpinner.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                selectedEmployeeIndex = i;
                employeeSelected = i + 1;

            }
        });
        // Same scheme as the employee spinner: index into projects, and the flag is index plus
        // one.
        projectSpinner.setOnItemClickListener(new JRSpinner.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                selectedProjectIndex = i;
                projectSelected = i + 1;
            }
        });


        // The builder shows the sheet at once and returns it, so filterDialog can be dismissed
        // after a valid submit.
        filterDialog = new com.github.javiersantos.bottomdialogs.BottomDialog.Builder(getActivity())
                .setTitle("Filter")
                .setCustomView(v).show();

    }


    /**
     * Every request goes through the shared Volley queue with the same retry policy.
     */
    public void addToRequestQueue(StringRequest request) {
        // 60 s timeout and at most one retry; with a backoff multiplier of 1.0 Volley doubles the
        // timeout, so the retry waits up to 120 s.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Opens on the date stored at creation, not on fromCalendar, and blocks future dates; the
     * return value is always null.
     */
    public Dialog showFromDatePicker() {
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.MyDatePickerDialogTheme, fromDateListener, fromYear, fromMonth, fromDay);
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
        return null;
    }

    /**
     * Same as showFromDatePicker but for the to-date, with the same cap at the current time.
     */
    public Dialog showToDatePicker() {
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.MyDatePickerDialogTheme, toDateListener, toYear, toMonth, toDay);
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
        return null;
    }

    /**
     * Reads emp_id from the user_detail row with the highest id; no row or any database error
     * gives an empty string.
     */
    public String getEmpId() {
        String id = "";
        try {
            AttendanceDbHelper db = new AttendanceDbHelper(getActivity());
            Cursor c = db.runQuery("select user_detail.emp_id from user_detail where user_detail.id  = (select max(id) from user_detail)");
            if (c.moveToFirst()) {
                id = c.getString(c.getColumnIndex("emp_id"));
            }
            c.close();
        } catch (Exception ex) {
            id = "";
        }
        return id;
    }

    /**
     * Set only by loadProjectsAndEmployees from the first user_detail row and sent as ofcid in
     * both requests.
     */
    private String officeId = "";

    /**
     * Reads the office id, then requests the project and employee lists; both the success and
     * error handlers go on to call fetchMonitorData, so the records load either way.
     */
    public void loadProjectsAndEmployees() {
        AttendanceDbHelper db = new AttendanceDbHelper(getActivity());
        Cursor c1 = db.runQuery("select User_detail.office_id from user_detail");
        if (c1.moveToFirst()) {
            officeId = c1.getString(c1.getColumnIndex("office_id"));
        }
        c1.close();

        StringRequest request = new StringRequest(Request.Method.GET,
                ApiUrls.getProjectAndEmployeeListUrl + "?ofcid=" + officeId + "&empid=" + getEmpId(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String r) {
                        try {
                            // Lists are cleared before fetchMonitorData runs; that fetch uses no
                            // list entry while both picked flags are still 0.
                            employees.clear();
                            projects.clear();
                            fetchMonitorData();
                            JSONObject jsonObject = new JSONObject(r);
                            if (jsonObject.getString("status").equals("true")) {
                                JSONArray projectArray = jsonObject.getJSONArray("projects");
                                JSONArray employeeArray = jsonObject.getJSONArray("employee_list");
                                for (int i = 0; i < projectArray.length(); i++) {
                                    JSONObject projectObject = projectArray.getJSONObject(i);
                                    projects.add(new Project(projectObject.getString("id"), projectObject.getString("project_name")));
                                }
                                for (int i = 0; i < employeeArray.length(); i++) {
                                    JSONObject employeeObject = employeeArray.getJSONObject(i);
                                    employees.add(new OfficeEmployee(employeeObject.getString("empid"), employeeObject.getString("fname")));
                                }
                                // Name arrays keep list order so a spinner index i maps to
                                // projects.get(i) or employees.get(i); they stay null if the
                                // status is not "true".
                                projectNames = new String[projects.size()];
                                employeeNames = new String[employees.size()];
                                for (int i = 0; i < projects.size(); i++) {
                                    projectNames[i] = projects.get(i).getProjectName();
                                }
                                for (int i = 0; i < employees.size(); i++) {
                                    employeeNames[i] = employees.get(i).getName();
                                }
                            } else {
                                Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Empty arrays stop showFilterDialog from passing null to the spinners
                        // when the list request fails.
                        if (projectNames == null) projectNames = new String[0];
                        if (employeeNames == null) employeeNames = new String[0];
                        Toast.makeText(getActivity(), "Unable to load projects and employees", Toast.LENGTH_SHORT).show();
                        fetchMonitorData();
                    }
                });
        addToRequestQueue(request);
    }
}
