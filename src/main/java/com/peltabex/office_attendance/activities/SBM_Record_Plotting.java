/*
 * Shows one employee's work records for a chosen route and day as map markers, and links
 * consecutive records with road-following lines from the Google Directions API. At start it reads
 * the office and employee ids from the local user_detail table and loads a list of employees, each
 * with tilde-separated route ids and names, into two spinners. Picking an employee refills the
 * route spinner. Picking a route or a date requests that day's records from the server.
 * plotMarkers filters the records by landmark type, places colored markers and starts a chain in
 * which each finished segment's parse task requests the next segment. routePoints, plottedRecords
 * and segmentIndex are the state shared by that chain; every plot replaces routePoints, and each
 * task compares it with the array it captured so that results from an older plot are dropped.
 */
package com.peltabex.office_attendance.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.CleaningLandmark;
import com.peltabex.office_attendance.model_classes.DirectionsJsonParser;
import com.peltabex.office_attendance.model_classes.DistanceRecord;
import com.peltabex.office_attendance.model_classes.OfficeEmployee;
import com.peltabex.office_attendance.model_classes.EmployeeRoute;
import com.peltabex.office_attendance.model_classes.GPSTrackerJustForLatLong;
import com.peltabex.office_attendance.model_classes.VolleySingleton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Besides the screen, the activity serves as the map-ready callback and as the Google API client's
 * connection listener; the client connects in onStart and disconnects in onStop, and the map
 * reference arrives later through onMapReady.
 */
public class SBM_Record_Plotting extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnInfoWindowClickListener ,OnMapReadyCallback {
    /**
     * Built in onCreate, so it is already set when onStart connects it.
     */
    private GoogleApiClient apiClient;
    /**
     * Null until onMapReady runs; plotMarkers, the failure branch of fetchRecords and the route
     * spinner listener all draw on or clear it.
     */
    private GoogleMap googleMap;
    Toolbar toolbar;
    /**
     * Every record from the latest successful fetch, in server order. The landmark filter is
     * applied to this list, so changing the filter replots without a new request.
     */
    ArrayList<CleaningLandmark> markerRecords = new ArrayList<>();
    GridView landmarkGrid;
    /**
     * Comma-joined single-digit type codes built by the filter checkboxes, such as ",5,7".
     * plotMarkers strips the leading and trailing comma, and an empty string means no filter.
     */
    String landmarkFilter = "";
    /**
     * Appended from each fetchEmployees response in server order; a position in the employee
     * spinner indexes this list.
     */
    ArrayList<OfficeEmployee> employees = new ArrayList<>();
    /**
     * The routes of every loaded employee in one flat list, each tagged with its employee id.
     */
    ArrayList<EmployeeRoute> employeeRoutes = new ArrayList<>();
    /**
     * Only the selected employee's routes, in the same order as the route spinner's items, so a
     * route spinner position indexes this list directly. The employee spinner listener rebuilds
     * it.
     */
    ArrayList<EmployeeRoute> filteredRoutes = new ArrayList<>();
    /**
     * Set when showLandmarkFilter shows the sheet; the sheet's two buttons dismiss it through this
     * field.
     */
    com.github.javiersantos.bottomdialogs.BottomDialog filterDialog = null;
    /**
     * The day sent to the server as selected_date, in yyyy-MM-dd form; today at start, then each
     * picked day.
     */
    String selectedDate = "";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    /**
     * Only opens the picker; dateSetListener handles the chosen day, including the refetch.
     */
    public void Goto_Date_Filter(View view) {
         showDatePicker();


    }
    /**
     * Runs when a day is picked: updates the shown date and selectedDate, then refetches records
     * for the current employee and route.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // set selected date into textview
            try {
                // DatePicker months are zero-based, so a monthOfYear of 0 becomes 1 before the day
                // is rebuilt as a d-M-yyyy string and formatted for display.
                dateText.setText(new SimpleDateFormat("EEE, dd MMM yyyy",Locale.US).format(new SimpleDateFormat("dd-MM-yyyy",Locale.US).parse(dayOfMonth +"-"+(monthOfYear + 1)+"-"+year)));
                // The same day in yyyy-MM-dd form is what fetchRecords sends.
                selectedDate =  new SimpleDateFormat("yyyy-MM-dd",Locale.US).format(new SimpleDateFormat("dd-MM-yyyy",Locale.US).parse(dayOfMonth +"-"+(monthOfYear + 1)+"-"+year));
                // The label and selectedDate are set before this line, so if no route is selected
                // and the list lookup throws, the exception is swallowed but the new date still
                // stands for the next route selection.
                fetchRecords(filteredRoutes.get(routeSpinner.getSelectedItemPosition()).getRouteId(),employees.get(employeeSpinner.getSelectedItemPosition()).getEmpId());
            }catch (Exception ignore){

            }

        }
    };
    /**
     * Set to today once in onCreate and not changed by a pick, so the picker always opens on
     * today's date.
     */
    private int pickerYear;
    private int pickerMonth;
    private int pickerDay;
    Calendar calendar;
    TextView dateText;
    /**
     * Reads emp_id from the user_detail row with the highest id. Returns an empty string when the
     * table has no rows or the query fails, and that empty value then goes into the request URL as
     * emp_id.
     */
    public String getEmployeeId() {
        try {
            AttendanceDbHelper helper = new AttendanceDbHelper(this);
            String query = "select user_detail.emp_id from user_detail " +
                    "where user_detail.id  = (select max(id) from user_detail)";
            Cursor cursor = helper.runQuery(query);
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("emp_id"));
            }
            return "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Every request gets a 60 second timeout and one retry. Volley grows the timeout by its own
     * size times the backoff multiplier of 1.0, so the retry waits 120 seconds.
     */
    public void addToRequestQueue(StringRequest request) {
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Keeps the map and turns on the my-location layer, its button and the zoom controls.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        this.googleMap.getUiSettings().setZoomControlsEnabled(true);
        this.googleMap.setMyLocationEnabled(true);

    }

    /**
     * Builds a new non-cancelable dialog and stores it in progressDialog, replacing the earlier
     * reference. The response and error listeners dismiss whichever dialog the field holds when
     * they run.
     */
    public void showProgress(String message) {
        progressDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);
        progressDialog.setIndeterminate(false);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        // A dialog that was just built is not yet showing, so this call takes the show branch.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        } else {
            progressDialog.show();
        }
    }

    /**
     * Requests the records of one employee on one route for selectedDate. On a true status it
     * replaces markerRecords and replots. On any other status it clears the records and the map
     * and shows the server's message. A transport error only dismisses the progress dialog and
     * leaves the previous markers on the map.
     */
    public void fetchRecords(String routeId, String employeeId) {
        AttendanceDbHelper helper = new AttendanceDbHelper(this);
        // The office id comes from the first row the query returns, unlike getEmployeeId, which
        // takes the row with the highest id.
        String query = "select User_detail.office_id from user_detail";
        Cursor cursor = helper.runQuery(query);
        String officeId = "";
        if (cursor.moveToFirst()) {
            officeId = cursor.getString(cursor.getColumnIndex("office_id"));
        }
        showProgress("Getting records...");
        addToRequestQueue(new StringRequest(Request.Method.GET, ApiUrls.getSbmRecordsUrl + "?ofc_id=" + officeId + "&emp_id=" + employeeId + "&rout_id=" + routeId + "&selected_date="+selectedDate, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    progressDialog.dismiss();
                    JSONObject jsonObject = new JSONObject(response);
                    // status is compared as the string "true", not as a JSON boolean.
                    if (jsonObject.getString("status").equals("true")) {
                        JSONArray records = jsonObject.getJSONArray("records");
                        // Clearing happens before the loop, so a record missing a field leaves the
                        // records read so far; the exception then skips plotMarkers and goes to
                        // the catch.
                        markerRecords.clear();
                        for (int i = 0; i < records.length(); i++) {
                            JSONObject record = records.getJSONObject(i);
                            markerRecords.add(new CleaningLandmark(
                                    record.getString("lat"),
                                    record.getString("lon"),
                                    record.getString("address"),
                                    record.getString("lnd_image"),
                                    record.getString("lnd_mark_type"),
                                    record.getString("marker"),
                                    record.getString("name"),
                                    record.getString("mobNumber"),
                                    record.getString("showImage"),
                                    record.getString("workDoneAt"),
                                    record.getString("imageFolderURL"),
                                    record.getString("user_image"))
                            );
                        }
                        plotMarkers();
                    } else {
                        markerRecords.clear();
                        googleMap.clear();
                        Toast.makeText(SBM_Record_Plotting.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        }));
    }

    /**
     * Loads the employee list and each employee's routes, then fills the employee spinner and a
     * first route list for whichever employee is selected.
     */
    public void fetchEmployees() {
        AttendanceDbHelper helper = new AttendanceDbHelper(this);
        String query = "select User_detail.office_id from user_detail";
        Cursor cursor = helper.runQuery(query);
        String officeId = "";
        if (cursor.moveToFirst()) {
            officeId = cursor.getString(cursor.getColumnIndex("office_id"));
        }
        showProgress("Getting records...");
        addToRequestQueue(new StringRequest(Request.Method.GET, ApiUrls.getEmployeeAndRoutListUrl + "?ofc_id=" + officeId + "&emp_id=" + getEmployeeId(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    progressDialog.dismiss();
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equals("true")) {
                        JSONArray employeeData = jsonObject.getJSONArray("employeeListWithRout");
                        for (int i = 0; i < employeeData.length(); i++) {
                            JSONObject employee = employeeData.getJSONObject(i);
                            // The first constructor argument is the employee's 1-based position in
                            // the response.
                            employees.add(new OfficeEmployee(String.valueOf(i + 1),
                                    employee.getString("fname"),
                                    employee.getString("mobile_one"),
                                    "", employee.getString("empid")));
                            // routIds and routNames are parallel tilde-separated lists: ids
                            // "12~15" with names "North~East" give two routes. If the names list
                            // is shorter than the ids, indexing throws here and the catch stops
                            // all further parsing.
                            String[] employeeRoutesIds = employee.getString("routIds").split("~");
                            String[] employeeRoutesNames = employee.getString("routNames").split("~");
                            for (int j = 0; j < employeeRoutesIds.length; j++) {
                                employeeRoutes.add(new EmployeeRoute(employee.getString("empid"), employeeRoutesIds[j], employeeRoutesNames[j]));

                            }
                         }
                        // Each spinner label joins an employee's getDisplayPrefix and
                        // getDisplayText with a space, in the same order as employees.
                        String[] names = new String[employees.size()];
                        for (int i = 0; i < employees.size(); i++) {
                            names[i] = employees.get(i).getDisplayPrefix() + " " + employees.get(i).getDisplayText();
                        }
                        employeeSpinner.setAdapter(new ArrayAdapter<>(SBM_Record_Plotting.this,
                                android.R.layout.simple_spinner_dropdown_item, names));
                        // These route names are for the employee shown as selected. filteredRoutes
                        // is not filled here; the employee spinner listener fills it and rebuilds
                        // this adapter in the same order.
                        ArrayList<String> routeNames = new ArrayList<>();
                        for (int i = 0; i < employeeRoutes.size(); i++) {
                            if (employees.get(employeeSpinner.getSelectedItemPosition()).getEmpId().equals(employeeRoutes.get(i).getEmpId()))
                            {
                                routeNames.add(employeeRoutes.get(i).getRouteName());
                            }
                        }
                        routeSpinner.setAdapter(new ArrayAdapter<>(SBM_Record_Plotting.this,
                                android.R.layout.simple_spinner_dropdown_item, routeNames));
                    } else {
                        Toast.makeText(SBM_Record_Plotting.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        }));
    }

    /**
     * Shows a bottom sheet with nine landmark-type checkboxes. Checking a box appends its code to
     * landmarkFilter and unchecking removes it. Okay replots with the filter, and Clear filter
     * empties it and replots every record.
     */
    public void showLandmarkFilter() {
        View view = getLayoutInflater().inflate(R.layout.land_mark_type_grid_cell, null);
        CheckBox teaching = (CheckBox) view.findViewById(R.id.chkBoxTeaching);
        CheckBox chkBoxBWG = (CheckBox) view.findViewById(R.id.chkBoxBWG);
        CheckBox chkBoxCAndD = (CheckBox) view.findViewById(R.id.chkBoxCAndD);
        CheckBox chkBoxDTD = (CheckBox) view.findViewById(R.id.chkBoxDTD);
        CheckBox chkWaterBodies = (CheckBox) view.findViewById(R.id.chkWaterBodies);
        CheckBox chkBoxWard = (CheckBox) view.findViewById(R.id.chkBoxWard);
        CheckBox chkBoxGVP = (CheckBox) view.findViewById(R.id.chkBoxGVP);
        CheckBox chkBoxCTPT = (CheckBox) view.findViewById(R.id.chkBoxCTPT);
        CheckBox chkBoxSTP = (CheckBox) view.findViewById(R.id.chkBoxSTP);

        teaching.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                segmentIndex = 0;
                // Unchecking removes the digit but not its comma: ",5,7" becomes ",5,", which
                // plotMarkers later tidies.
                landmarkFilter = isChecked ? landmarkFilter + ",7" : landmarkFilter.replaceAll("7", "");
            }
        });
        chkBoxBWG.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                segmentIndex = 0;
                landmarkFilter = isChecked ? landmarkFilter + ",5" : landmarkFilter.replaceAll("5", "");

            }
        });
        chkBoxCAndD.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                segmentIndex = 0;
                landmarkFilter = isChecked ? landmarkFilter + ",4" : landmarkFilter.replaceAll("4", "");

            }
        });
        chkBoxDTD.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                segmentIndex = 0;
                landmarkFilter = isChecked ? landmarkFilter + ",6" : landmarkFilter.replaceAll("6", "");

            }
        });
        chkWaterBodies.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                segmentIndex = 0;
                landmarkFilter = isChecked ? landmarkFilter + ",3" : landmarkFilter.replaceAll("3", "");

            }
        });
        chkBoxWard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                segmentIndex = 0;
                landmarkFilter = isChecked ? landmarkFilter + ",2" : landmarkFilter.replaceAll("2", "");

            }
        });
        chkBoxGVP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                segmentIndex = 0;
                // These three boxes swap their digit for a space instead of deleting it. Example:
                // ",1,5" becomes ", ,5", and plotMarkers turns that into " ,5" and then trims it
                // to ",5", which still matches type 5.
                landmarkFilter = isChecked ? landmarkFilter + ",1" : landmarkFilter.replace("1", " ");
            }
        });
        chkBoxCTPT.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                segmentIndex = 0;
                landmarkFilter = isChecked ? landmarkFilter + ",8" : landmarkFilter.replace("8", " ");
            }
        });
        chkBoxSTP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                segmentIndex = 0;
                landmarkFilter = isChecked ? landmarkFilter + ",9" : landmarkFilter.replace("9", " ");
            }
        });
        Button btnOkay = (Button) view.findViewById(R.id.btnOkay);
        Button btnClearFilter = (Button) view.findViewById(R.id.btnClearFilter);
        // A click can only come after the sheet is shown, so filterDialog is already set.
        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterDialog.dismiss();
                plotMarkers();
            }
        });
        btnClearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               filterDialog.dismiss();
                segmentIndex = 0;
               landmarkFilter = "";
               plotMarkers();
            }
        });

        // show() on the builder returns the dialog, which is kept so the buttons can dismiss it.
        filterDialog = new com.github.javiersantos.bottomdialogs.BottomDialog.Builder(this)
                .setTitle("Landmark Type Wise Filter")
                .setCustomView(view).show();
    }

    /**
     * Redraws the map from markerRecords: applies landmarkFilter, resets the info-window handler,
     * places one marker per kept record and restarts the route-line chain over the kept records.
     */
    public void plotMarkers() {
        if (!landmarkFilter.equals("")) {
            // Drops the first comma: ",5,7" becomes "5,7". If the string still ends in a comma, as
            // "5," does after 7 is unchecked, the next step removes every comma, because replace
            // matches all occurrences of that last character, giving "5".
            landmarkFilter = landmarkFilter.replaceFirst(",", "");
            if (!landmarkFilter.isEmpty() && landmarkFilter.charAt(landmarkFilter.length() - 1) == ',') {
                landmarkFilter = landmarkFilter.replace(landmarkFilter.substring(landmarkFilter.length() - 1), "");
            }
        }
        landmarkFilter = landmarkFilter.trim();
        final ArrayList<CleaningLandmark> filtered = new ArrayList<>();
        filtered.clear();
        // Matching is by substring: a record is kept when its type string occurs anywhere in
        // landmarkFilter, so "5,7" keeps types 5 and 7.
        if (!landmarkFilter.equals("")) {
            for (int i = 0; i < markerRecords.size(); i++) {
                if (landmarkFilter.contains(markerRecords.get(i).getLandmarkType())) {
                    filtered.add(markerRecords.get(i));
                    continue;
                }
            }
        } else {
            // With no filter every record is kept, in server order.
            filtered.clear();
            for (CleaningLandmark record : markerRecords) {
                filtered.add(record);
            }
        }
        // Clearing also removes the polylines of the previous chain.
        googleMap.clear();
        // Replaces any earlier listener; it reads this call's filtered list, so a click resolves
        // against the markers drawn by this plot.
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // The clicked marker is matched to a record by exact coordinate equality, parsing
                // the same strings the markers were built from.
                LatLng position = marker.getPosition();
                // Counts the records passed over before the match, giving the clicked record's
                // index in filtered. The loop breaks at the first record at the clicked position,
                // so of two records at identical coordinates only the first is used.
                int count = 0;
                for (CleaningLandmark item : filtered) {
                    if (!position.equals(new LatLng(
                            Double.valueOf(item.getLat()),
                            Double.valueOf(item.getLon())))) {
                        count++;
                        continue;
                    }
                    Dialog dialog = new Dialog(SBM_Record_Plotting.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.marker_info_window);
                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.width_for_image_for_marker_dialog____), (int) getResources().getDimension(R.dimen.width_for_image_for_marker_dialog____));
                    imageParams.setMargins(2, 2, 2, 2);
                    ImageView imgForImage = (ImageView) dialog.findViewById(R.id.imgForImage);
                    TextView txtForName = (TextView) dialog.findViewById(R.id.txtForName);
                    TextView txtDateTime = (TextView) dialog.findViewById(R.id.txtDateTime);
                    TextView txtMobileNumber = (TextView) dialog.findViewById(R.id.txtMobileNumber);
                    TextView txtAddress = (TextView) dialog.findViewById(R.id.txtAddress);
                    // An empty image string skips the load.
                    if (!item.getLandmarkImage().equals("")) {
                        Picasso.get().load(item.getLandmarkImage()).into(imgForImage);
                    }
                    txtForName.setText(item.getName());
                    txtDateTime.setText(item.getWorkDoneAt());
                    txtAddress.setText(item.getAddress());
                    txtMobileNumber.setText(item.getMobileNumber());
                    // Only records flagged showImage "1" open the detail screen. It is given
                    // copies of every such record from markerRecords plus, as a string, count:
                    // the clicked record's place among them. Other records only show a toast.
                    if (item.getShowImage().equals("1")) {
                        // Example: markerRecords holds A (showImage "0"), B ("1") and C ("1");
                        // clicking C builds copies of B and C and sets count to 1. The identity
                        // test works because filtered holds the same objects as markerRecords.
                        ArrayList<CleaningLandmark> permanentWorkRecords = new ArrayList<>();
                        for (int j = 0; j < markerRecords.size(); j++) {
                            if (markerRecords.get(j).getShowImage().equals("1")) {
                                if (markerRecords.get(j) == item) count = permanentWorkRecords.size();
                                permanentWorkRecords.add(new CleaningLandmark(
                                        markerRecords.get(j).getLat(),
                                        markerRecords.get(j).getLon(),
                                        markerRecords.get(j).getAddress(),
                                        markerRecords.get(j).getLandmarkImage(),
                                        markerRecords.get(j).getLandmarkType(),
                                        markerRecords.get(j).getMarker(),
                                        markerRecords.get(j).getName(),
                                        markerRecords.get(j).getMobileNumber(),
                                        markerRecords.get(j).getShowImage(),
                                        markerRecords.get(j).getWorkDoneAt(),
                                        markerRecords.get(j).getImageFolderUrl(),
                                        markerRecords.get(j).getUserImage())
                                );
                            }
                        }
                        Intent intent = new Intent(SBM_Record_Plotting.this, SBM_Record.class);
                        intent.putExtra("arrayList", permanentWorkRecords);
                        intent.putExtra("view_pager_position", String.valueOf(count));
                        startActivity(intent);
                    } else {
                        Toast.makeText(SBM_Record_Plotting.this, "Work still pending", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }

            }
        });
        // Only the first plot that has at least one record moves the camera, to the first kept
        // record at zoom 16. Later plots, such as after a filter, date or route change, leave the
        // camera where it is.
        if (initialCameraPending && !filtered.isEmpty()) {
            initialCameraPending = false;
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(filtered.get(0).getLat()), Double.valueOf(filtered.get(0).getLon())), 16.0F));
        }
        // routePoints keeps the filtered records in server order. Consecutive entries become the
        // route segments, drawn from the first one.
        routePoints = new LatLng[filtered.size()];
        plottedRecords = filtered;
        segmentIndex = 0;

        for (int i = 0; i < filtered.size(); i++) {
            routePoints[i] = new LatLng(Double.valueOf(filtered.get(i).getLat()), Double.valueOf(filtered.get(i).getLon()));
            final MarkerOptions options = new MarkerOptions();
            options.position(new LatLng(Double.valueOf(filtered.get(i).getLat()), Double.valueOf(filtered.get(i).getLon())));
            options.title(filtered.get(i).getAddress());
            // The snippet holds the marker's index in filtered as text.
            options.snippet(String.valueOf(i));
            BitmapDescriptor bitmapDescriptor = null;

            // The icon is picked by type code 1 to 7 and by marker color: "red" gets the red icon
            // and any other value the green one. Codes without a branch, such as 8 and 9, leave
            // the descriptor null.
            if (filtered.get(i).getLandmarkType().equals("2")) {
                if (filtered.get(i).getMarker().equals("red")) {
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.ward_red);
                } else {
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.ward_green);
                }
            } else if (filtered.get(i).getLandmarkType().equals("1")) {
                if (filtered.get(i).getMarker().equals("red")) {
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.gvp_red);
                } else {
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.gvp_green);
                }
            } else if (filtered.get(i).getLandmarkType().equals("3")) {
                if (filtered.get(i).getMarker().equals("red")) {
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.water_red);
                } else {
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.water_green);
                }
            } else if (filtered.get(i).getLandmarkType().equals("4")) {
                if (filtered.get(i).getMarker().equals("red")) {
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.c_and_d_red);
                } else {
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.c_and_d_green);
                }
            } else if (filtered.get(i).getLandmarkType().equals("5")) {
                if (filtered.get(i).getMarker().equals("red")) {
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.bwg_red);
                } else {
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.bwg_green);
                }
            } else if (filtered.get(i).getLandmarkType().equals("6")) {
                if (filtered.get(i).getMarker().equals("red")) {
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.dtd_red);
                } else {
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.dtd_green);
                }
            } else if (filtered.get(i).getLandmarkType().equals("7")) {
                if (filtered.get(i).getMarker().equals("red")) {
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.trenching_red);
                } else {
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.trenching_green);
                }
            }


            options.icon(bitmapDescriptor);
            Marker marker = googleMap.addMarker(options);
            // The map keeps one info window open at a time, so after the loop the last marker's
            // window is the open one.
            marker.showInfoWindow();
        }
        segmentTags = new String[routePoints.length];
        // With no route selected there is no line to draw.
        if (routeSpinner.getSelectedItemPosition() >= 0 && !filteredRoutes.get(routeSpinner.getSelectedItemPosition()).getRouteId().equals("1")) {
            // Starts the chain at segment 0. Each finished segment requests the next one, so only
            // one directions request is in flight at a time.
            drawNextSegment();
        }
    }


    /**
     * Caps the picker at the current moment so no future day can be chosen. The dialog is shown
     * here, and the method always returns null.
     */
    public Dialog showDatePicker() {
        final DatePickerDialog dp = new DatePickerDialog(this,R.style.MyDatePickerDialogTheme, dateSetListener, pickerYear, pickerMonth, pickerDay);
        dp.getDatePicker().setMaxDate(System.currentTimeMillis());
        dp.show();
        return null;
    }

    /**
     * apiClient is built in onCreate, which runs before onStart.
     */
    @Override
    protected void onStart() {
        super.onStart();
        apiClient.connect();
    }

    /**
     * Disconnects only a client that is connected; onStart connects it again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (apiClient != null) {
            if (apiClient.isConnected()) {
                apiClient.disconnect();
            }
        }

    }

    /**
     * Created by showProgress. onCreate reaches that through fetchEmployees before any spinner
     * adapter exists, so the spinner listeners' isShowing checks always find it set.
     */
    ProgressDialog progressDialog;

    /**
     * Builds the screen, registers the spinner listeners, starts loading the map, sets today as
     * the date and then loads employees. Records are fetched only once a route gets selected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme_NoActionBar);
        setContentView(R.layout.map_to_show_sbm_records);
        toolbar =(Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Map Rout's");
        setSupportActionBar(toolbar);
        calendar = Calendar.getInstance();
        pickerYear = calendar.get(Calendar.YEAR);
        pickerMonth = calendar.get(Calendar.MONTH);
        pickerDay = calendar.get(Calendar.DAY_OF_MONTH);

       dateText = (TextView) findViewById(R.id.txtTodaysDate);
        landmarkGrid = (GridView) findViewById(R.id.grdViewForLandMarkType);
        routeSpinner = (Spinner) findViewById(R.id.spnEmployeeRoutName);
        employeeSpinner = (Spinner) findViewById(R.id.spnEmployeeName);
        // Selecting an employee resets the filter and builds filteredRoutes and the route names
        // from employeeRoutes in one pass, so both keep the same order and a route position
        // indexes filteredRoutes.
        employeeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                landmarkFilter = "";
                filteredRoutes.clear();
                segmentIndex = 0;
                ArrayList<String> routeNames = new ArrayList<>();
                for (int i = 0; i < employeeRoutes.size(); i++) {
                    if (employees.get(employeeSpinner.getSelectedItemPosition()).getEmpId().equals(employeeRoutes.get(i).getEmpId()))
                    {
                        filteredRoutes.add(employeeRoutes.get(i));
                        routeNames.add(employeeRoutes.get(i).getRouteName());
                    }
                }
              routeSpinner.setAdapter(new ArrayAdapter<>(SBM_Record_Plotting.this,
                        android.R.layout.simple_spinner_dropdown_item, routeNames));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Selecting a route drops the current records and map contents, then fetches the route's
        // records for selectedDate. googleMap is used directly, so this needs onMapReady to have
        // run already.
        routeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                segmentIndex = 0;
                if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                landmarkFilter = "";
                markerRecords.clear();
                googleMap.clear();
                fetchRecords(filteredRoutes.get(routeSpinner.getSelectedItemPosition()).getRouteId(),employees.get(employeeSpinner.getSelectedItemPosition()).getEmpId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        gpsTracker = new GPSTrackerJustForLatLong(SBM_Record_Plotting.this);

        // Uses the location API; onConnected reads the last known location once the client
        // connects.
        apiClient = new GoogleApiClient.Builder(SBM_Record_Plotting.this).addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks)this).addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener)this).addApi(LocationServices.API).build();
        markerOptions = new MarkerOptions();
        mapFragment =(SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        try{
            // The label starts as today in dd-MMM-yyyy, a different pattern from the one the
            // picker writes.
            dateText.setText(new SimpleDateFormat("dd-MMM-yyyy",Locale.US).format(new Date()));
        }catch (Exception ignored){

        }
         // Server form of today's date, used until a day is picked.
         selectedDate = new SimpleDateFormat("yyyy-MM-dd",Locale.US).format(new Date());
        fetchEmployees();
        
    }

    ArrayList<DistanceRecord> pathList = new ArrayList<>();
    /**
     * One point per kept record, rebuilt by every plotMarkers call. Each task holds the array it
     * started with, and a different array here means its result is out of date.
     */
    LatLng[] routePoints;
    /**
     * The records routePoints came from, index for index; drawNextSegment reads their marker
     * colors.
     */
    ArrayList<CleaningLandmark> plottedRecords = new ArrayList<>();
    /**
     * Index of the segment being drawn: segment i runs from routePoints[i] to routePoints[i + 1].
     * Set to 0 by plotMarkers and the filter, spinner and date handlers, and incremented by
     * RouteParserTask.
     */
    int segmentIndex = 0;
    /**
     * Color of the segment in flight, set by drawNextSegment and read when that segment's polyline
     * is built.
     */
    int lineColor = Color.RED;
    String[] segmentTags;

    /**
     * Requests directions for the current segment if one remains. With three points, segments 0
     * and 1 are drawn; at segmentIndex 2 the test 2 < 2 fails and the chain ends. Zero or one
     * point draws nothing.
     */
    public void drawNextSegment() {
        if (segmentIndex < routePoints.length - 1) {
            LatLng origin = routePoints[segmentIndex];
            LatLng dest = routePoints[segmentIndex + 1];
            String url = buildDirectionsUrl(origin, dest);
            if (!plottedRecords.isEmpty()){
                // A segment is green only when the records at segmentIndex and segmentIndex + 1 in
                // plottedRecords, the records that routePoints was built from, are both "green";
                // otherwise it is red. The value is kept in a field and read when the segment's
                // polyline is drawn. This works because only one segment request of the current
                // chain is in flight at a time, and the tasks drop the results of older chains.
                lineColor = (plottedRecords.get(segmentIndex).getMarker().equals("green")) && (plottedRecords.get(segmentIndex + 1).getMarker().equals("green"))
                        ? Color.GREEN : Color.RED;
            }
            // The "distance_cal" tag passes through both tasks; a non-empty tag is what makes
            // RouteParserTask move on to the next segment.
            new DownloadTask().execute(url, "distance_cal");
        }
    }


    /**
     * Builds a Directions request between two coordinates with the key from the key_for_place
     * string resource. The host comes from the google.api.base.url system property when it is set,
     * else the public Google Maps host.
     */
    private String buildDirectionsUrl(LatLng origin, LatLng dest) {
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        String parameters = str_origin + "&" + str_dest + "&" + "sensor=false" + "&key=" + getResources().getString(R.string.key_for_place);
        return System.getProperty("google.api.base.url", "https://maps.googleapis.com/") + "maps/api/directions/json?" + parameters;
    }

    /**
     * Fetches the directions response off the UI thread, then hands it and its tag to
     * RouteParserTask.
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {//Downloading data in non-ui thread
        String tag = "";
        // The points of the plot that started this task; a newer plot replaces routePoints.
        LatLng[] chainPoints = routePoints;

        @Override
        protected String doInBackground(String... url) {
            // A failed download yields an empty string, which the parser task then cannot read as
            // JSON.
            String data = "";
            tag = url[1];
            try {
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // routePoints has been replaced by a newer plot since this task was made: the result
            // is dropped and no parse task starts, which ends this chain.
            if (chainPoints != routePoints) return;
            new RouteParserTask().execute(result, tag);

        }
    }

    /**
     * Reads the whole response body into one string, joining lines without separators. Any error
     * inside the try is swallowed and the empty string is returned; the stream is closed and the
     * connection released in finally.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            data = sb.toString();

            br.close();

        } catch (Exception e) {
        } finally {
            if (iStream != null) {
                iStream.close();
            }
            urlConnection.disconnect();
        }
        return data;
    }

    /**
     * Parses a directions response into routes of lat/lng point maps off the UI thread, then on
     * the UI thread draws the segment in lineColor, advances segmentIndex and requests the next
     * segment.
     */
    public class RouteParserTask extends AsyncTask<String, Void, List<List<HashMap<String, String>>>> {
        String routeTag = "";
        /**
         * Captured when the task is created in DownloadTask.onPostExecute, on the UI thread.
         */
        LatLng[] chainPoints = routePoints;

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {


            try {
                Log.e("test3", "jsonData[0] " + jsonData[0]);
                JSONObject jObject;
                List<List<HashMap<String, String>>> routes = null;
                // The tag is read before parsing, so it is set even when the JSON is invalid.
                routeTag = jsonData[1];
                jObject = new JSONObject(jsonData[0]);
                // A response carrying error_message gives null routes.
                if (jObject.has("error_message")) {
                    Toast.makeText(SBM_Record_Plotting.this, jObject.getString("error_message"), Toast.LENGTH_SHORT).show();
                    return routes;
                } else {
                    DirectionsJsonParser parser = new DirectionsJsonParser();
                    routes = parser.parseDirections(jObject);
                }
                return routes;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }


        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> routes) {
            // A segment of a route, date or filter that has since been replaced is dropped, and
            // its chain ends here.
            if (chainPoints != routePoints) return;
            ArrayList<LatLng> points;
            PolylineOptions polyLineOptions = null;
            MarkerOptions markerOptions = new MarkerOptions();
            try {
                // Null routes throw here; the catch prints the error and the chain still advances
                // below. An empty list instead returns from the method, which ends the chain.
                if (routes.size() < 1) {
                    return;
                }
                Log.e("test4", "routes " + routes.size());
                // Traversing through all the routes
                for (int i = 0; i < routes.size(); i++) {
                    points = new ArrayList<>();
                    polyLineOptions = new PolylineOptions();
                    List<HashMap<String, String>> path = routes.get(i);

                    // Fetching all the points in i-th route
                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);

                        try {
                            // A point whose lat or lng is missing or not numeric is skipped.
                            double lat = Double.parseDouble(point.get("lat"));
                            double lng = Double.parseDouble(point.get("lng"));
                            LatLng position = new LatLng(lat, lng);
                            points.add(position);
                        } catch (Exception e) {
                        }

                    }
                    // Adding all the points in the route to LineOptions
                    polyLineOptions.addAll(points);
                    polyLineOptions.width(10.0F);
                    polyLineOptions.color(lineColor);


                }
                googleMap.addPolyline(polyLineOptions);
                Log.e("distance calculated", ":" + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Moves to the next segment, testing the route id against the current spinner
            // selection as plotMarkers does.
            if (!routeTag.equals("")) {
                segmentIndex++;
                if (!filteredRoutes.get(routeSpinner.getSelectedItemPosition()).getRouteId().equals("1")) {
                    drawNextSegment();
                }
            }

        }
    }

    /**
     * Clears the filter and shows a sheet inflated afresh, so each filter choice starts from no
     * codes.
     */
    public void filterMap(View view) {
        landmarkFilter = "";
        showLandmarkFilter();
        segmentIndex = 0;
    }

    /**
     * Stores the fused provider's last known location, which is null when none is known.
     */
    @Override
    public void onConnected(Bundle arg0) {
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
    }

    @Override
    public void onConnectionSuspended(int arg0) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    private Location lastLocation;

    GPSTrackerJustForLatLong gpsTracker;


    private SupportMapFragment mapFragment;
    private MarkerOptions markerOptions;
    /**
     * True until the first plot with at least one record moves the camera.
     */
    private boolean initialCameraPending = true;
    /**
     * Its positions index employees.
     */
    Spinner employeeSpinner;
    /**
     * Its positions index filteredRoutes.
     */
    Spinner routeSpinner;

    /**
     * The toolbar's home item goes back; the call still falls through to the superclass
     * afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
