/*
 * Shows a dashboard of per-category counts for one day, fetched from a server for the user stored
 * in the local user_detail table. onCreate binds the views, sets the date to today, reads emp_id
 * and office_id from the first user_detail row and calls fetchDashboard. Picking another day in
 * the date dialog repeats that read and fetch with the new date. fetchDashboard posts the request
 * and hands the reply body to populateDashboard, which fills the count views and rebuilds the
 * static landMarkList. Landmark tiles check that list for their type before opening a detail
 * screen, report tiles open a report screen with a type code and the date, and leaving through
 * back or the toolbar home button clears the list.
 */
package com.peltabex.office_attendance.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltabex.office_attendance.model_classes.VolleySingleton;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.OfficeEmployee;
import com.peltabex.office_attendance.model_classes.LandMarkDetail;
import com.peltabex.office_attendance.model_classes.Route;
import com.peltabex.office_attendance.model_classes.TextHolder;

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

/**
 * Keeps the chosen day in two forms: the label in selectedDateView for display, and selectedDate
 * as yyyy-MM-dd, which goes into the request body and into every report screen's intent.
 */
public class Dashboard_Information_Details extends AppCompatActivity {


    // ui variables
    Toolbar toolbar;
    /**
     * Tappable tiles. Nine open the landmark detail screen for one landmark type, and the four
     * *ReportLayout tiles open the ward, route, employee or sweeper report screen. wardLayout
     * opens landmark type 2, the ward-wise collection point list, not the ward report.
     */
    LinearLayout gvpLayout, wardLayout, cndLayout, waterLayout, dtdLayout, trenchingLayout, bulkWasteLayout, wardReportLayout, routeReportLayout, employeeReportLayout,ctptLayout,stpLayout,sweeperReportLayout;
    /**
     * Swapped with progressBar. It is hidden while a dashboard request is pending and shown again
     * by whichever Volley listener runs.
     */
    LinearLayout mainLayout;
    /**
     * Thirteen pairs of count views. For each pair, populateDashboard writes the server's total
     * into the *CompleteText view and its completed figure into the *IncompleteText view, or "0"
     * when that value is JSON null or empty.
     */
    TextView gvpCompleteText, gvpIncompleteText, wwcpCompleteText, wwcpIncompleteText, cdsCompleteText, cdsIncompleteText, wpCompleteText, wpIncompleteText, ddpCompleteText,
            ddpIncompleteText, trenchingCompleteText, trenchingIncompleteText, bulkWasteCompleteText, bulkWasteIncompleteText, wardCompleteText, wardIncompleteText, routeCompleteText, routeIncompleteText,
            employeeCompleteText, employeeIncompleteText,ctptCompleteText,ctptIncompleteText,stpCompleteText,stpIncompleteText,sweeperCompleteText,sweeperIncompleteText;
    /**
     * Shows the chosen day in "EEE, dd MMM yyyy" form. onCreate upper-cases it and onDateSet does
     * not.
     */
    TextView selectedDateView;

    // database variables
    AttendanceDbHelper databaseHelper;

    // array variables
    JSONArray landMarkTypes;
    /**
     * Static, so it outlives this activity instance and can be reached from other classes. A
     * true-status reply replaces it, and it is cleared on a false status, on a JSON parse error
     * and on back. A Volley network error leaves it as it was.
     */
    public static List<LandMarkDetail> landMarkList = new ArrayList<>();
    /**
     * Raw resultForAllLandMarkList array from the last true-status reply. It is turned into
     * LandMarkDetail objects in landMarkList.
     */
    JSONArray allLandMarks;
    /**
     * These three lists are cleared and then refilled on each true-status reply, so repeated date
     * changes do not pile up entries from earlier days.
     */
    ArrayList<TextHolder> wards = new ArrayList<>();
    ArrayList<OfficeEmployee> employees = new ArrayList<>();
    ArrayList<Route> routes = new ArrayList<>();

    // from datepicker dialog
    private int selectedYear;
    /**
     * Together with selectedYear and selectedDay, this holds today's year, zero-based month and
     * day. They are set once in onCreate and onDateSet never updates them, so the picker opens on
     * the creation day each time it is shown.
     */
    private int selectedMonth;
    private int selectedDay;
    /**
     * Used only in onCreate to read today's year, month and day for the picker's starting date.
     */
    Calendar calendar;

    /**
     * Visible only between the start of fetchDashboard and the arrival of a Volley response or
     * error.
     */
    ProgressBar progressBar;

    // others
    String selectedDate="";
    /**
     * Rebuilt on every landmark tile tap. Only its size is read, to decide between opening the
     * detail screen and showing a toast.
     */
    private ArrayList<String> selectedLandMarkIds;

    /**
     * Has the public void (View) signature Android needs for a click handler named in a layout's
     * onClick attribute. It just opens the date picker.
     */
    public void Goto_Date_Filter(View v) {
        showDatePickerDialog();
    }

    /**
     * Builds the themed picker with dateSetListener and the stored starting date. The chosen day
     * comes back through dateSetListener, not through the return value.
     */
    public Dialog showDatePickerDialog() {
        DatePickerDialog dd = new DatePickerDialog(this, R.style.MyDatePickerDialogTheme, dateSetListener, selectedYear, selectedMonth, selectedDay);
        // Caps selection at the current moment, so days after today cannot be picked and no
        // request is made for a future date.
        dd.getDatePicker().setMaxDate(System.currentTimeMillis());
        dd.show();
        return null;
    }

    /**
     * Runs when the user confirms a day. It updates both date forms, then re-reads the user row
     * and fetches the dashboard for the new date. Any exception, including a parse failure, is
     * caught and ignored, leaving the screen as it was.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker dp, int year, int month, int day) {

            try {

                // The month from the picker is zero-based, hence the + 1. For day 5 and month
                // index 2, the string built is "5-3-" followed by the year. The dd-MM-yyyy parser
                // accepts the unpadded digits, and the display format turns the result into a
                // weekday, padded day, short month name and year.
                selectedDateView.setText(new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US).format(new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(day + "-" + (month + 1) + "-" + year)));
                // Must be assigned before fetchDashboard, because the request reads selectedDate
                // when Volley builds its body. For the same day 5 and month index 2, the
                // yyyy-MM-dd output pads the digits to "-03-05" after the year.
                selectedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(day + "-" + (month + 1) + "-" + year));

                // Same query as onCreate, and only the first row is used. With no rows, no request
                // is sent, so the counts keep the previous day's values while the label already
                // shows the new day.
                Cursor cursor = databaseHelper.runQuery("select emp_id,office_id from user_detail");
                if (cursor.moveToFirst()) {
                    String userId = cursor.getString(cursor.getColumnIndex("emp_id"));
                    String officeId = cursor.getString(cursor.getColumnIndex("office_id"));
                    fetchDashboard(userId, officeId);
                }
                // Reached whether or not a row was found, so the cursor is closed on both of those
                // paths.
                cursor.close();


            } catch (Exception error) {

            }
        }
    };

    /**
     * Sends one POST for the given user, office and current selectedDate, and shows the progress
     * bar until a reply or error arrives. A successful reply goes to populateDashboard. Exceptions
     * thrown while building or queueing the request are printed, and the spinner then stays
     * visible.
     */
    public void fetchDashboard(String userId, String officeId) {

        try {

            // Hides the content before the request goes out, so counts from the previous day are
            // not shown while the new ones load.
            progressBar.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);

            // Volley sends the map from getParams below as a form-encoded POST body to the
            // dashboard URL in ApiUrls.
            StringRequest logUserFormPostRequest = new StringRequest(Request.Method.POST, ApiUrls.getSbmDashboardDataUrl, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    // Visibility is restored before parsing, so the content reappears even if
                    // populateDashboard hits a JSON error.
                    progressBar.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);

                    // Logs the whole reply body at error level under the tag "Ress".
                    Log.e("Ress", response);

                    // Volley calls this listener on the main thread, so populateDashboard can set
                    // view text directly.
                    populateDashboard(response);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // A network or HTTP error restores the content and shows a toast. Counts and
                    // landMarkList keep the values from the last good reply.
                    progressBar.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(Dashboard_Information_Details.this,"Unable to load dashboard data",Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // userId and officeId are captured method parameters. selectedDate is read
                    // from the field when Volley asks for the body, not when the request object is
                    // created.
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("emp_id", userId);
                    params.put("ofc_id", officeId);
                    params.put("selected_date", selectedDate);
                    return params;
                }
            };
            // All fetches go through the app-wide VolleySingleton queue, and each date change
            // sends one more POST.
            VolleySingleton.getInstance(Dashboard_Information_Details.this).addToRequestQueue(logUserFormPostRequest);


        } catch (Exception error) {
            // Only logs the exception. The progress bar stays visible and the content stays
            // hidden, because the listeners that undo the swap never run.
            error.printStackTrace();
        }
    }

    /**
     * Parses the dashboard reply. On status "true", it rebuilds the ward, employee and route
     * lists, fills the landmark-type counts, then the ward, route, employee and sweeper counts,
     * then landMarkList. Any other status zeroes every count and empties landMarkList. A
     * JSONException stops the work partway: views already written keep their new text, the others
     * keep their old text, and landMarkList is cleared.
     */
    public void populateDashboard(String response){

        try{

            // A body that is not a JSON object throws here and goes straight to the catch.
            JSONObject jsonObject= new JSONObject(response);

            // Compared as a string, so both the JSON boolean true and the text "true" pass, since
            // getString turns the boolean into "true". A missing status key throws.
            if(jsonObject.getString("status").equals("true")){

                // Cleared before filling, so each reply replaces the lists rather than adding to
                // them.
                employees.clear();
                routes.clear();
                wards.clear();
                landMarkTypes=jsonObject.getJSONArray("resultForLandMarkTypes");

                // this code is for ward,route and employee counting
                JSONArray wardJSONArray=jsonObject.getJSONArray("ward");
                // The route array key is spelled "rout" in the reply, and every route object must
                // carry "routId" and "rout_name".
                JSONArray employeeJSONArray=jsonObject.getJSONArray("employee");
                JSONArray routeJSONArray=jsonObject.getJSONArray("rout");
                // Every element must be an object with a "ward" key. Otherwise getJSONObject or
                // getString throws and the rest of the reply is not applied.
                for(int i=0;i<wardJSONArray.length();i++){

                    JSONObject object=wardJSONArray.getJSONObject(i);
                    TextHolder textHolder=new TextHolder(object.getString("ward"));
                    wards.add(textHolder);
                }

                for(int i=0;i<employeeJSONArray.length();i++){

                    JSONObject object=employeeJSONArray.getJSONObject(i);
                    // Builds each employee from "empid" and "fname". A JSON null value arrives
                    // here as the text "null", not as an empty string.
                    OfficeEmployee employee=new OfficeEmployee(object.getString("empid"),object.getString("fname"));
                    employees.add(employee);
                }

                for(int i=0;i<routeJSONArray.length();i++){

                    JSONObject object=routeJSONArray.getJSONObject(i);
                    // The third Route argument is always an empty string in this code.
                    Route route=new Route(object.getString("routId"),object.getString("rout_name"),"");
                    routes.add(route);
                }

                // Going through getString lets resultForWardRoutEmployee arrive either as a nested
                // object or as a string that holds JSON. Both end up parsed into routeObject.
                JSONObject routeObject=new JSONObject(jsonObject.getString("resultForWardRoutEmployee"));

                // Each entry is matched on its landMarkType text. Types outside "1" to "9" are
                // skipped. A type absent from the reply leaves its views with whatever they showed
                // before.
                if(landMarkTypes.length()>0){

                    for(int i=0;i<landMarkTypes.length();i++){

                        JSONObject object=landMarkTypes.getJSONObject(i);

                        // The branches test distinct values, so their order does not change the
                        // result. Only the view pair written differs from branch to branch.
                        if(object.getString("landMarkType").equals("1")){ // GVP

                            // getString returns "null" for a JSON null value. For example, null or
                            // "" shows "0", while "12" shows "12". The same test is applied to
                            // every count below.
                            if(!object.getString("totalLandMark").equals("null") && object.getString("totalLandMark").length()>=1)
                                gvpCompleteText.setText(object.getString("totalLandMark"));
                            else
                                gvpCompleteText.setText("0");

                            if(!object.getString("completed").equals("null") && object.getString("completed").length()>=1)
                                gvpIncompleteText.setText(object.getString("completed"));
                            else
                                gvpIncompleteText.setText("0");
                        }
                        else if(object.getString("landMarkType").equals("2")){ // WardWiseCollectionPoint

                            // Type 2 fills the wwcp pair, which belongs to the tile bound to
                            // wardLayout.
                            if(!object.getString("totalLandMark").equals("null") && object.getString("totalLandMark").length()>=1)
                                wwcpCompleteText.setText(object.getString("totalLandMark"));
                            else
                                wwcpCompleteText.setText("0");

                            if(!object.getString("completed").equals("null") && object.getString("completed").length()>=1)
                                wwcpIncompleteText.setText(object.getString("completed"));
                            else
                                wwcpIncompleteText.setText("0");

                        }
                        else if(object.getString("landMarkType").equals("4")){ // C & D Point

                            // Type 4 fills the cds pair shown on the cndLayout tile.
                            if(!object.getString("totalLandMark").equals("null") && object.getString("totalLandMark").length()>=1)
                                cdsCompleteText.setText(object.getString("totalLandMark"));
                            else
                                cdsCompleteText.setText("0");

                            if(!object.getString("completed").equals("null") && object.getString("completed").length()>=1)
                                cdsIncompleteText.setText(object.getString("completed"));
                            else
                                cdsIncompleteText.setText("0");

                        }
                        else if(object.getString("landMarkType").equals("3")){ // Waterbodies

                            // Type 3 fills the wp pair shown on the waterLayout tile.
                            if(!object.getString("totalLandMark").equals("null") && object.getString("totalLandMark").length()>=1)
                                wpCompleteText.setText(object.getString("totalLandMark"));
                            else
                                wpCompleteText.setText("0");

                            if(!object.getString("completed").equals("null") && object.getString("completed").length()>=1)
                                wpIncompleteText.setText(object.getString("completed"));
                            else
                                wpIncompleteText.setText("0");

                        }
                        else if(object.getString("landMarkType").equals("6")){ //DDP Point

                            // Type 6 fills the ddp pair, which sits on the tile bound to
                            // dtdLayout.
                            if(!object.getString("totalLandMark").equals("null") && object.getString("totalLandMark").length()>=1)
                                ddpCompleteText.setText(object.getString("totalLandMark"));
                            else
                                ddpCompleteText.setText("0");

                            if(!object.getString("completed").equals("null") && object.getString("completed").length()>=1)
                                ddpIncompleteText.setText(object.getString("completed"));
                            else
                                ddpIncompleteText.setText("0");

                        }
                        else if(object.getString("landMarkType").equals("5")){ //Bulk Waste Point

                            // Type 5 fills the bulk waste pair. Its view ids use the bwgp prefix.
                            if(!object.getString("totalLandMark").equals("null") && object.getString("totalLandMark").length()>=1)
                                bulkWasteCompleteText.setText(object.getString("totalLandMark"));
                            else
                                bulkWasteCompleteText.setText("0");

                            if(!object.getString("completed").equals("null") && object.getString("completed").length()>=1)
                                bulkWasteIncompleteText.setText(object.getString("completed"));
                            else
                                bulkWasteIncompleteText.setText("0");

                        }
                        else if(object.getString("landMarkType").equals("7")){ // Trenching

                            // Type 7 fills the trenching pair. Its view ids use the tg prefix.
                            if(!object.getString("totalLandMark").equals("null") && object.getString("totalLandMark").length()>=1)
                                trenchingCompleteText.setText(object.getString("totalLandMark"));
                            else
                                trenchingCompleteText.setText("0");

                            if(!object.getString("completed").equals("null") && object.getString("completed").length()>=1)
                                trenchingIncompleteText.setText(object.getString("completed"));
                            else
                                trenchingIncompleteText.setText("0");

                        }
                        else if(object.getString("landMarkType").equals("8")){ // CT/PT

                            // Type 8 fills the CT/PT pair.
                            if(!object.getString("totalLandMark").equals("null") && object.getString("totalLandMark").length()>=1)
                                ctptCompleteText.setText(object.getString("totalLandMark"));
                            else
                                ctptCompleteText.setText("0");

                            if(!object.getString("completed").equals("null") && object.getString("completed").length()>=1)
                                ctptIncompleteText.setText(object.getString("completed"));
                            else
                                ctptIncompleteText.setText("0");

                        }
                        else if(object.getString("landMarkType").equals("9")){ // STP/FSTP

                            // Type 9 fills the STP/FSTP pair.
                            if(!object.getString("totalLandMark").equals("null") && object.getString("totalLandMark").length()>=1)
                                stpCompleteText.setText(object.getString("totalLandMark"));
                            else
                                stpCompleteText.setText("0");

                            if(!object.getString("completed").equals("null") && object.getString("completed").length()>=1)
                                stpIncompleteText.setText(object.getString("completed"));
                            else
                                stpIncompleteText.setText("0");

                        }

                    }

                }

                // An empty object leaves the route, employee, ward and sweeper counts unchanged. A
                // non-empty one must contain all eight keys read below, or getString throws
                // partway through.
                if(routeObject.length()>0){

                    // for Route count
                    if(!routeObject.getString("totalMyRouts").equals("null") && routeObject.getString("totalMyRouts").length()>=1)
                        routeCompleteText.setText(routeObject.getString("totalMyRouts"));
                    else
                        routeCompleteText.setText("0");

                    // completedRout feeds the second route view, and totalMyRouts feeds the first,
                    // just above.
                    if(!routeObject.getString("completedRout").equals("null") && routeObject.getString("completedRout").length()>=1)
                        routeIncompleteText.setText(routeObject.getString("completedRout"));
                    else
                        routeIncompleteText.setText("0");

                    // for employee count
                    if(!routeObject.getString("totalEmployee").equals("null") && routeObject.getString("totalEmployee").length()>=1)
                        employeeCompleteText.setText(routeObject.getString("totalEmployee"));
                    else
                        employeeCompleteText.setText("0");

                    // The employee pair comes from totalEmployee and totalCompletedEmployees, with
                    // the same null-or-empty rule giving "0".
                    if(!routeObject.getString("totalCompletedEmployees").equals("null") && routeObject.getString("totalCompletedEmployees").length()>=1)
                        employeeIncompleteText.setText(routeObject.getString("totalCompletedEmployees"));
                    else
                        employeeIncompleteText.setText("0");

                    // for ward count
                    if(!routeObject.getString("numberOfWard").equals("null") && routeObject.getString("numberOfWard").length()>=1)
                        wardCompleteText.setText(routeObject.getString("numberOfWard"));
                    else
                        wardCompleteText.setText("0");

                    // The ward pair comes from numberOfWard and completedWard. These are the
                    // counts on the ward report tile, not the ward-wise collection point tile.
                    if(!routeObject.getString("completedWard").equals("null") && routeObject.getString("completedWard").length()>=1)
                        wardIncompleteText.setText(routeObject.getString("completedWard"));
                    else
                        wardIncompleteText.setText("0");


                    // for sweeper count
                    if(!routeObject.getString("totalStreepSweepRout").equals("null") && routeObject.getString("totalStreepSweepRout").length()>=1)
                        sweeperCompleteText.setText(routeObject.getString("totalStreepSweepRout"));
                    else
                        sweeperCompleteText.setText("0");

                    // The sweeper pair reads keys spelled totalStreepSweepRout and
                    // completedStreepSweepRout, exactly as they appear in the reply.
                    if(!routeObject.getString("completedStreepSweepRout").equals("null") && routeObject.getString("completedStreepSweepRout").length()>=1)
                        sweeperIncompleteText.setText(routeObject.getString("completedStreepSweepRout"));
                    else
                        sweeperIncompleteText.setText("0");

                }

                // for inserting land marks into list
                allLandMarks=jsonObject.getJSONArray("resultForAllLandMarkList");
                // This builds a new list instead of clearing the old one, so any holder of the
                // old reference keeps the previous contents. An empty array leaves the list empty.
                landMarkList=new ArrayList<>();
                // The parallel arrays are sized to the element count. Index i is written once per
                // field and then passed straight to the LandMarkDetail for that element.
                if(allLandMarks.length()>0){


                    // These arrays are local to this call, so nothing from an earlier reply is
                    // carried into the new list.
                    String[] landMarkTypeName=new String[allLandMarks.length()];
                    String[] landMarkTypeShortName=new String[allLandMarks.length()];
                    String[] landMarkTypeId=new String[allLandMarks.length()];
                    String[] routeId=new String[allLandMarks.length()];
                    String[] routeName=new String[allLandMarks.length()];
                    String[] lmid=new String[allLandMarks.length()];
                    String[] landMarkName=new String[allLandMarks.length()];
                    String[] lat=new String[allLandMarks.length()];
                    String[] lon=new String[allLandMarks.length()];
                    String[] address=new String[allLandMarks.length()];
                    String[] wardNum=new String[allLandMarks.length()];
                    String[] fName=new String[allLandMarks.length()];
                    String[] mobNum=new String[allLandMarks.length()];
                    String[] entryDate=new String[allLandMarks.length()];
                    String[] image=new String[allLandMarks.length()];
                    String[] empId=new String[allLandMarks.length()];
                    String[] imageFolderUrl=new String[allLandMarks.length()];
                    String[] sbmImage=new String[allLandMarks.length()];
                    String[] remark=new String[allLandMarks.length()];

                    for (int i = 0; i < allLandMarks.length(); i++) {

                        // A non-object element throws here. The catch then clears landMarkList,
                        // dropping the entries already added in this pass.
                        JSONObject jsonObject1 = allLandMarks.getJSONObject(i);

                        // Each field maps the JSON null text "null" to "". For example, "empid":
                        // null gives "" and "empid": "17" gives "17". A missing key throws rather
                        // than defaulting.
                        if (jsonObject1.getString("empid").equals("null"))
                            empId[i] = "";
                        else
                            empId[i] = jsonObject1.getString("empid");

                        if (jsonObject1.getString("landMarkTypeName").equals("null"))
                            landMarkTypeName[i] = "";
                        else
                            landMarkTypeName[i] = jsonObject1.getString("landMarkTypeName");

                        if (jsonObject1.getString("landMarkTypeShortName").equals("null"))
                            landMarkTypeShortName[i] = "";
                        else
                            landMarkTypeShortName[i] = jsonObject1.getString("landMarkTypeShortName");

                        // landMarkTypeId is the value the tile click handlers compare against "1"
                        // to "9", so a null here leaves the entry unmatched by every tile.
                        if (jsonObject1.getString("landMarkTypeId").equals("null"))
                            landMarkTypeId[i] = "";
                        else
                            landMarkTypeId[i] = jsonObject1.getString("landMarkTypeId");

                        if (jsonObject1.getString("routId").equals("null"))
                            routeId[i] = "";
                        else
                            routeId[i] = jsonObject1.getString("routId");

                        if (jsonObject1.getString("rout_name").equals("null"))
                            routeName[i] = "";
                        else
                            routeName[i] = jsonObject1.getString("rout_name");

                        if (jsonObject1.getString("lmid").equals("null"))
                            lmid[i] = "";
                        else
                            lmid[i] = jsonObject1.getString("lmid");

                        if (jsonObject1.getString("landmark_name").equals("null"))
                            landMarkName[i] = "";
                        else
                            landMarkName[i] = jsonObject1.getString("landmark_name");

                        // lat and lon are kept as strings exactly as received. No number parsing
                        // happens here.
                        if (jsonObject1.getString("lat").equals("null"))
                            lat[i] = "";
                        else
                            lat[i] = jsonObject1.getString("lat");

                        if (jsonObject1.getString("lon").equals("null"))
                            lon[i] = "";
                        else
                            lon[i] = jsonObject1.getString("lon");

                        if (jsonObject1.getString("address").equals("null"))
                            address[i] = "";
                        else
                            address[i] = jsonObject1.getString("address");

                        if (jsonObject1.getString("ward").equals("null"))
                            wardNum[i] = "";
                        else
                            wardNum[i] = jsonObject1.getString("ward");

                        if (jsonObject1.getString("fname").equals("null"))
                            fName[i] = "";
                        else
                            fName[i] = jsonObject1.getString("fname");

                        if (jsonObject1.getString("mobile_one").equals("null"))
                            mobNum[i] = "";
                        else
                            mobNum[i] = jsonObject1.getString("mobile_one");

                        if (jsonObject1.getString("entryDate").equals("null"))
                            entryDate[i] = "";
                        else
                            entryDate[i] = jsonObject1.getString("entryDate");

                        if (jsonObject1.getString("lnd_image").equals("null"))
                            image[i] = "";
                        else
                            image[i] = jsonObject1.getString("lnd_image");

                        // imageFolderURL, lnd_image and sbm_image are stored side by side as
                        // received. This code does not join or check them.
                        if (jsonObject1.getString("imageFolderURL").equals("null"))
                            imageFolderUrl[i] = "";
                        else
                            imageFolderUrl[i] = jsonObject1.getString("imageFolderURL");

                        if (jsonObject1.getString("sbm_image").equals("null"))
                            sbmImage[i] = "";
                        else
                            sbmImage[i] = jsonObject1.getString("sbm_image");

                        if (jsonObject1.getString("remark").equals("null"))
                            remark[i] = "";
                        else
                            remark[i] = jsonObject1.getString("remark");

                        // The argument order must match LandMarkDetail's constructor. Swapping two
                        // String arguments still compiles, so a wrong order would not be caught at
                        // build time.
                        LandMarkDetail landMarkDetail = new LandMarkDetail(landMarkTypeName[i], landMarkTypeShortName[i], landMarkTypeId[i], routeId[i], routeName[i], lmid[i], landMarkName[i], lat[i], lon[i], address[i],
                                wardNum[i], fName[i], mobNum[i], entryDate[i], image[i], empId[i], imageFolderUrl[i], sbmImage[i], remark[i]);

                        landMarkList.add(landMarkDetail);

                    }

                }

            }
            else{

                // The server reported no data for this date, so the landmark list is emptied and
                // every counter is set to "0".
                landMarkList.clear();

                // setting "0" for all available layouts
                gvpCompleteText.setText("0");
                // This branch resets the ward, route, employee and sweeper pairs as well. On the
                // true-status path those change only when resultForWardRoutEmployee is non-empty.
                gvpIncompleteText.setText("0");

                wwcpCompleteText.setText("0");
                wwcpIncompleteText.setText("0");

                cdsCompleteText.setText("0");
                cdsIncompleteText.setText("0");

                wpCompleteText.setText("0");
                wpIncompleteText.setText("0");

                ddpCompleteText.setText("0");
                ddpIncompleteText.setText("0");

                // Ward report counts, distinct from the wwcp pair reset above.
                wardCompleteText.setText("0");
                wardIncompleteText.setText("0");

                bulkWasteCompleteText.setText("0");
                bulkWasteIncompleteText.setText("0");

                routeCompleteText.setText("0");
                routeIncompleteText.setText("0");

                employeeCompleteText.setText("0");
                employeeIncompleteText.setText("0");

                trenchingCompleteText.setText("0");
                trenchingIncompleteText.setText("0");

                ctptCompleteText.setText("0");
                ctptIncompleteText.setText("0");

                stpCompleteText.setText("0");
                stpIncompleteText.setText("0");

                sweeperCompleteText.setText("0");
                sweeperIncompleteText.setText("0");


            }

        } catch (JSONException e) {
            // Clears only the list. Count views written before the exception keep their new text,
            // and the rest keep their old text.
            landMarkList.clear();
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        // Finishes the activity first, then empties the static list, so the next dashboard
        // instance starts with no landmarks until its reply arrives.
        super.onBackPressed();
        landMarkList.clear();
    }

    // on activity creation
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must run before any findViewById below, or those lookups return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        // for toolbar
        databaseHelper = new AttendanceDbHelper(this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar is set from the toolbar on the line above, so getSupportActionBar returns
        // it here.
        getSupportActionBar().setTitle("SBM Dashboard");

        // mainLayout and progressBar must be bound before fetchDashboard runs, because it toggles
        // both at once.
        mainLayout=findViewById(R.id.lnrForMainLayout);
        progressBar=findViewById(R.id.progressBar);
        //calling the dashboard layouts
        gvpLayout = findViewById(R.id.linearGVP);
        wardLayout = findViewById(R.id.linearWard);
        cndLayout = findViewById(R.id.linearCND);
        waterLayout = findViewById(R.id.linearWater);
        dtdLayout = findViewById(R.id.linearDTD);
        trenchingLayout = findViewById(R.id.linearTrenching);
        bulkWasteLayout = findViewById(R.id.linearBulkWaste);
        wardReportLayout = findViewById(R.id.linearWardReport);
        routeReportLayout = findViewById(R.id.linearRouteReport);
        employeeReportLayout = findViewById(R.id.linearEmpReport);
        stpLayout =findViewById(R.id.linearSTP);
        ctptLayout =findViewById(R.id.linearCTPT);
        sweeperReportLayout =findViewById(R.id.linearSweeperReport);

        // for counting every category status(complete and incomplete)
        gvpCompleteText = findViewById(R.id.txt_gvp_complete);
        gvpIncompleteText = findViewById(R.id.txt_gvp_incomplete);

        wwcpCompleteText = findViewById(R.id.txt_wwcp_complete);
        wwcpIncompleteText = findViewById(R.id.txt_wwcp_incomplete);

        cdsCompleteText = findViewById(R.id.txt_cds_complete);
        cdsIncompleteText = findViewById(R.id.txt_cds_incomplete);

        wpCompleteText = findViewById(R.id.txt_wp_complete);
        wpIncompleteText = findViewById(R.id.txt_wp_incomplete);

        ddpCompleteText = findViewById(R.id.txt_ddp_complete);
        ddpIncompleteText = findViewById(R.id.txt_ddp_incomplete);

        trenchingCompleteText = findViewById(R.id.txt_tg_complete);
        trenchingIncompleteText = findViewById(R.id.txt_tg_incomplete);

        bulkWasteCompleteText = findViewById(R.id.txt_bwgp_complete);
        bulkWasteIncompleteText = findViewById(R.id.txt_bwgp_incomplete);

        wardCompleteText = findViewById(R.id.txt_ward_complete);
        wardIncompleteText = findViewById(R.id.txt_ward_incomplete);

        routeCompleteText = findViewById(R.id.txt_route_complete);
        routeIncompleteText = findViewById(R.id.txt_route_incomplete);

        employeeCompleteText = findViewById(R.id.txt_emp_complete);
        employeeIncompleteText = findViewById(R.id.txt_emp_incomplete);

        ctptCompleteText =findViewById(R.id.txt_ctpt_complete);
        ctptIncompleteText =findViewById(R.id.txt_ctpt_incomplete);

        stpCompleteText =findViewById(R.id.txt_stp_complete);
        stpIncompleteText =findViewById(R.id.txt_stp_incomplete);

        sweeperCompleteText =findViewById(R.id.txt_sweeper_complete);
        sweeperIncompleteText =findViewById(R.id.txt_sweeper_incomplete);

        // Holds the current moment. Its year, zero-based month and day become the picker's
        // starting date.
        calendar = Calendar.getInstance();
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);

        // for today's date
        selectedDateView=findViewById(R.id.txtForSelectedDate);
        // The first label is built from the current time rather than the calendar fields, and is
        // upper-cased.
        selectedDateView.setText(new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US).format(new Date()).toUpperCase());
        // Set before the first fetch so the initial request asks for today.
        selectedDate=new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

        try{

            // Only the first user_detail row is used. With no rows, nothing is fetched and the
            // views keep their layout defaults.
            Cursor cursor=databaseHelper.runQuery("select emp_id,office_id from user_detail");
            if(cursor.moveToFirst()){

                String userId=cursor.getString(cursor.getColumnIndex("emp_id"));
                String officeId=cursor.getString(cursor.getColumnIndex("office_id"));
                fetchDashboard(userId,officeId);
            }
            cursor.close();

        }catch (Exception e){
            // Only logged. The dashboard then stays unloaded until the user picks a date.
            e.printStackTrace();
        }

        // Each landmark tile follows the same pattern. It collects the entries in landMarkList
        // whose type id matches its own, and opens the detail screen only if there is at least
        // one; otherwise it shows a toast. This tile matches type "8".
        ctptLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selectedLandMarkIds=new ArrayList<>();
                if(landMarkList.size()>0){

                    for(int i=0;i<landMarkList.size();i++){

                        // The collected values are the type ids themselves, so the list holds
                        // repeats of "8". Only its size matters.
                        if(landMarkList.get(i).getLandMarkTypeId().equals("8")){
                            selectedLandMarkIds.add(landMarkList.get(i).getLandMarkTypeId());
                        }
                    }
                }

                if(selectedLandMarkIds.size()>0){

                    Intent i = new Intent(getApplicationContext(), LandMark_Detail_Information.class);
                    // Passes the type id and a display title as extras. The id must match the one
                    // tested above for the tile's toast and navigation to agree.
                    i.putExtra("LandMarkId","8");
                    i.putExtra("LandMarkName","CT/PT");
                    startActivity(i);

                }
                else{
                    Toast.makeText(Dashboard_Information_Details.this,"Record Not Available",Toast.LENGTH_SHORT).show();
                }


            }
        });

        // Same pattern for type "9", titled STP/FSTP.
        stpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selectedLandMarkIds=new ArrayList<>();
                if(landMarkList.size()>0){

                    for(int i=0;i<landMarkList.size();i++){

                        if(landMarkList.get(i).getLandMarkTypeId().equals("9")){
                            selectedLandMarkIds.add(landMarkList.get(i).getLandMarkTypeId());
                        }
                    }
                }

                if(selectedLandMarkIds.size()>0){

                    Intent i = new Intent(getApplicationContext(), LandMark_Detail_Information.class);
                    i.putExtra("LandMarkId","9");
                    i.putExtra("LandMarkName","STP/FSTP");
                    startActivity(i);

                }
                else{
                    Toast.makeText(Dashboard_Information_Details.this,"Record Not Available",Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Same pattern for type "1", titled Garbage Vulnerable Points.
        gvpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selectedLandMarkIds=new ArrayList<>();
                if(landMarkList.size()>0){

                    for(int i=0;i<landMarkList.size();i++){

                        if(landMarkList.get(i).getLandMarkTypeId().equals("1")){
                            selectedLandMarkIds.add(landMarkList.get(i).getLandMarkTypeId());
                        }
                    }
                }

                if(selectedLandMarkIds.size()>0){

                    Intent i = new Intent(getApplicationContext(), LandMark_Detail_Information.class);
                    i.putExtra("LandMarkId","1");
                    i.putExtra("LandMarkName","Garbage Vulnerable Points");
                    startActivity(i);

                }
                else{
                    Toast.makeText(Dashboard_Information_Details.this,"Record Not Available",Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Despite its name, this tile opens landmark type "2", Ward Wise Collection Point. The
        // ward report comes from wardReportLayout.
        wardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selectedLandMarkIds=new ArrayList<>();
                if(landMarkList.size()>0){

                    for(int i=0;i<landMarkList.size();i++){

                        if(landMarkList.get(i).getLandMarkTypeId().equals("2")){
                            selectedLandMarkIds.add(landMarkList.get(i).getLandMarkTypeId());
                        }
                    }
                }

                if(selectedLandMarkIds.size()>0){

                    Intent i = new Intent(getApplicationContext(), LandMark_Detail_Information.class);
                    i.putExtra("LandMarkId","2");
                    i.putExtra("LandMarkName","Ward Wise Collection Point");
                    startActivity(i);

                }
                else{
                    Toast.makeText(Dashboard_Information_Details.this,"Record Not Available",Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Same pattern for type "4", the C&D site list.
        cndLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selectedLandMarkIds=new ArrayList<>();
                if(landMarkList.size()>0){

                    for(int i=0;i<landMarkList.size();i++){

                        if(landMarkList.get(i).getLandMarkTypeId().equals("4")){
                            selectedLandMarkIds.add(landMarkList.get(i).getLandMarkTypeId());
                        }
                    }
                }

                if(selectedLandMarkIds.size()>0){

                    Intent i = new Intent(getApplicationContext(), LandMark_Detail_Information.class);
                    i.putExtra("LandMarkId","4");
                    i.putExtra("LandMarkName","Construction & Demolition (C&D) Site");
                    startActivity(i);

                }
                else{
                    Toast.makeText(Dashboard_Information_Details.this,"Record Not Available",Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Same pattern for type "3", Water Bodies.
        waterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selectedLandMarkIds=new ArrayList<>();
                if(landMarkList.size()>0){

                    for(int i=0;i<landMarkList.size();i++){

                        if(landMarkList.get(i).getLandMarkTypeId().equals("3")){
                            selectedLandMarkIds.add(landMarkList.get(i).getLandMarkTypeId());
                        }
                    }
                }

                if(selectedLandMarkIds.size()>0){

                    Intent i = new Intent(getApplicationContext(), LandMark_Detail_Information.class);
                    i.putExtra("LandMarkId","3");
                    i.putExtra("LandMarkName","Water Bodies");
                    startActivity(i);

                }
                else{
                    Toast.makeText(Dashboard_Information_Details.this,"Record Not Available",Toast.LENGTH_SHORT).show();
                }

            }
        });

        // dtdLayout opens type "6", titled Door to Door Point, whose counts are in the ddp pair.
        dtdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selectedLandMarkIds=new ArrayList<>();
                if(landMarkList.size()>0){

                    for(int i=0;i<landMarkList.size();i++){

                        if(landMarkList.get(i).getLandMarkTypeId().equals("6")){
                            selectedLandMarkIds.add(landMarkList.get(i).getLandMarkTypeId());
                        }
                    }
                }

                if(selectedLandMarkIds.size()>0){

                    Intent i = new Intent(getApplicationContext(), LandMark_Detail_Information.class);
                    i.putExtra("LandMarkId","6");
                    i.putExtra("LandMarkName","Door to Door Point");
                    startActivity(i);

                }
                else{
                    Toast.makeText(Dashboard_Information_Details.this,"Record Not Available",Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Same pattern for type "7", Trenching Ground.
        trenchingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selectedLandMarkIds=new ArrayList<>();
                if(landMarkList.size()>0){

                    for(int i=0;i<landMarkList.size();i++){

                        if(landMarkList.get(i).getLandMarkTypeId().equals("7")){
                            selectedLandMarkIds.add(landMarkList.get(i).getLandMarkTypeId());
                        }
                    }
                }

                if(selectedLandMarkIds.size()>0){

                    Intent i = new Intent(getApplicationContext(), LandMark_Detail_Information.class);
                    i.putExtra("LandMarkId","7");
                    i.putExtra("LandMarkName","Trenching Ground");
                    startActivity(i);

                }
                else{
                    Toast.makeText(Dashboard_Information_Details.this,"Record Not Available",Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Same pattern for type "5", the bulk waste generation point list.
        bulkWasteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selectedLandMarkIds=new ArrayList<>();
                if(landMarkList.size()>0){

                    for(int i=0;i<landMarkList.size();i++){

                        if(landMarkList.get(i).getLandMarkTypeId().equals("5")){
                            selectedLandMarkIds.add(landMarkList.get(i).getLandMarkTypeId());
                        }
                    }
                }

                if(selectedLandMarkIds.size()>0){

                    Intent i = new Intent(getApplicationContext(), LandMark_Detail_Information.class);
                    i.putExtra("LandMarkId","5");
                    i.putExtra("LandMarkName","Bulk Waste Generation (BWG) Point");
                    startActivity(i);

                }
                else{
                    Toast.makeText(Dashboard_Information_Details.this,"Record Not Available",Toast.LENGTH_SHORT).show();
                }

            }
        });

        // The report tiles do not check landMarkList or the counts. They always open the report
        // screen with a whichType code (1 ward, 2 route, 3 employee, 4 sweeper) and the current
        // yyyy-MM-dd date.
        wardReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent=new Intent(Dashboard_Information_Details.this,WardRoutEmployeeWiseDashboard.class);
                intent.putExtra("whichType","1");
                // Passes selectedDate as it is at tap time, so the report uses the last day picked
                // even if that day's fetch failed.
                intent.putExtra("selected_date",selectedDate);
                startActivity(intent);
            }
        });

        routeReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Route report, code "2".
                Intent intent=new Intent(Dashboard_Information_Details.this,WardRoutEmployeeWiseDashboard.class);
                intent.putExtra("whichType","2");
                intent.putExtra("selected_date",selectedDate);
                startActivity(intent);
            }
        });

        employeeReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Employee report, code "3".
                Intent intent=new Intent(Dashboard_Information_Details.this,WardRoutEmployeeWiseDashboard.class);
                intent.putExtra("whichType","3");
                intent.putExtra("selected_date",selectedDate);
                startActivity(intent);
            }
        });

        sweeperReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sweeper report, code "4".
                Intent intent=new Intent(Dashboard_Information_Details.this,WardRoutEmployeeWiseDashboard.class);
                intent.putExtra("whichType","4");
                intent.putExtra("selected_date",selectedDate);
                startActivity(intent);
            }
        });


    }

    /**
     * Routes the toolbar's up arrow to onBackPressed, so leaving this way also clears
     * landMarkList. The result from super is still returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
