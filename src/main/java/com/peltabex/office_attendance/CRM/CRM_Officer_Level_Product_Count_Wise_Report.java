/*
 * Shows, for one parent user and a date range, a list of officers with their call and visit
 * counts, fetched from a server. onCreate sets the parent id and dates in layers and then calls
 * loadReport. The layers are today's date, then the local user_detail table, then intent extras
 * when present. The date-range picker rewrites fromDate and toDate and calls loadReport again.
 * loadReport posts parentId, fromDate, toDate and emptyKeyValue with Volley. parseReport turns the
 * JSON rows into parallel String arrays, and bindAdapter zips those arrays into OfficerReportItem
 * objects for the RecyclerView.
 */
package com.peltabex.office_attendance.CRM;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltabex.office_attendance.model_classes.VolleySingleton;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.adapters.OfficerReportAdapter;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.OfficerReportItem;
import com.peltabex.office_attendance.model_classes.ResultHolder;
import com.leavjenn.smoothdaterangepicker.date.SmoothDateRangePickerFragment;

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

public class CRM_Officer_Level_Product_Count_Wise_Report extends AppCompatActivity {

    private Toolbar toolbar;
    AttendanceDbHelper dbHelper;
    LinearLayout userLayout;
    TextView designNameText,designPostText;
    TextView selectedDateText;
    TextView fromToDateText;

    String emptyValue="";
    String parentId="";
    String parentName="";
    String userDetailId="";
    String officeId="";
    String userId="";
    String empId="";
    String emptyKeyValue="";
    String imagePath="";

    String imgString="";
    String user_id="";
    /**
     * Request end date; onCreate sets it in yyyy-MM-dd form and the picker rebuilds it from its
     * own pieces. getParams reads it only when the request is sent, so the value at send time is
     * what the server gets.
     */
    String toDate="";
    /**
     * Request start date, kept the same way as toDate and read in getParams in the same way.
     */
    String fromDate="";
    String fromTime="";
    String punchInLongiLat="";
    public OfficerReportAdapter adapter;
    public static RecyclerView recyclerView;
    public List<OfficerReportItem> reportItems = new ArrayList<>();

    ArrayList<ResultHolder> summariesArray = new ArrayList<>();

    /**
     * Parallel arrays holding one slot per row of the latest response, so index i in each of them
     * describes the same officer.
     */
    String[] empIds,firstNames,mobileNumbers,totalCalls,productiveCalls,visitCounts,unfilledArray,designNames,designationIds;

    /**
     * Shows a modal, non-cancelable progress dialog and queues a POST; both the success and the
     * error listener dismiss it. A success hands the raw body to parseReport on the main thread.
     * An error is only logged, so the list keeps what it showed before. Any exception while
     * building or queuing the request is printed and swallowed.
     */
    public void loadReport()
    {
        try
        {
            final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Please Wait", false, false);
            ProgressBar progressBar = (ProgressBar)progressDialog.findViewById(android.R.id.progress);
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(""), PorterDuff.Mode.SRC_IN );
            Response.Listener<String> listener=new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    Log.e("RessUser",response);
                    parseReport(response);
                }
            };
            String url = ApiUrls.getProductWiseOfficerReportUrl;
            StringRequest request = new StringRequest(Request.Method.POST, url ,listener , new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    Log.e("RessUser","Error");
                }
            })
            {

                @Override
                protected Map<String, String> getParams() {
                    Map<String,String> params = new HashMap<String,String>();
                    params.put("parent_id",parentId);
                    params.put("from_date",fromDate);
                    params.put("to_date",toDate);
                    params.put("",emptyKeyValue);
                    return params;
                }

            };
            VolleySingleton.getInstance(CRM_Officer_Level_Product_Count_Wise_Report.this).addToRequestQueue(request);
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public void parseReport(String response)
    {
        try {

            JSONObject jObjectResponse = new JSONObject(response);
            // Rows are handled only when status is the string "true" and the response array is
            // non-empty. Any other status, or an empty array, goes to the else branch, which shows
            // a toast and clears the list. A missing status or response key throws JSONException,
            // which is caught below and leaves the list unchanged.
            if(jObjectResponse.getString("status").equals("true") && jObjectResponse.getJSONArray("response").length()>0)
            {
                JSONArray jArrayResponse = jObjectResponse.getJSONArray("response");
                if(jArrayResponse.length()>0)
                {
                    // The arrays are replaced rather than grown, so each response fully discards
                    // the previous rows.
                    empIds=new String[jArrayResponse.length()];
                    firstNames=new String[jArrayResponse.length()];
                    mobileNumbers=new String[jArrayResponse.length()];
                    totalCalls=new String[jArrayResponse.length()];
                    productiveCalls=new String[jArrayResponse.length()];
                    visitCounts=new String[jArrayResponse.length()];
                    unfilledArray=new String[jArrayResponse.length()];
                    designNames=new String[jArrayResponse.length()];
                    designationIds=new String[jArrayResponse.length()];

                    for (int i = 0; i < jArrayResponse.length(); i++)
                    {
                        JSONObject jObjectRow = jArrayResponse.getJSONObject(i);

                        // Each field is read with getString, which throws if the key is absent and
                        // aborts the whole parse. A JSON null comes back as the text "null", and
                        // it is mapped, like an empty value, to an empty string.
                        if(jObjectRow.getString("empid").equals("null") || jObjectRow.getString("empid").length()<1)
                            empIds[i]="";
                        else
                            empIds[i]=jObjectRow.getString("empid");

                        if(jObjectRow.getString("fname").equals("null") || jObjectRow.getString("fname").length()<1)
                            firstNames[i]="";
                        else
                            firstNames[i]=jObjectRow.getString("fname");

                        if(jObjectRow.getString("mobile_one").equals("null") || jObjectRow.getString("mobile_one").length()<1)
                            mobileNumbers[i]="";
                        else
                            mobileNumbers[i]=jObjectRow.getString("mobile_one");

                        if(jObjectRow.getString("total_call").equals("null") || jObjectRow.getString("total_call").length()<1)
                            totalCalls[i]="";
                        else
                            totalCalls[i]=jObjectRow.getString("total_call");

                        // Unlike the other fields, a missing productive call count defaults to "0"
                        // rather than to an empty string.
                        if(jObjectRow.getString("productive_call").equals("null") || jObjectRow.getString("productive_call").length()<1)
                            productiveCalls[i]="0";
                        else
                            productiveCalls[i]=jObjectRow.getString("productive_call");

                        if(jObjectRow.getString("visit_count").equals("null") || jObjectRow.getString("visit_count").length()<1)
                            visitCounts[i]="";
                        else
                            visitCounts[i]=jObjectRow.getString("visit_count");

                        if(jObjectRow.getString("design_name").equals("null") || jObjectRow.getString("design_name").length()<1)
                            designNames[i]="";
                        else
                            designNames[i]=jObjectRow.getString("design_name");

                        if(jObjectRow.getString("designation_id").equals("null") || jObjectRow.getString("designation_id").length()<1)
                            designationIds[i]="";
                        else
                            designationIds[i]=jObjectRow.getString("designation_id");

                    }
                    // Reached only after every row has parsed, so a failure on any row skips
                    // binding and the list never shows a partial response.
                    bindAdapter();
                }
            }
            else
            {
                Toast.makeText(this,"No Record Found",Toast.LENGTH_SHORT).show();
                recyclerView.setAdapter(null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one OfficerReportItem per array index and swaps in a fresh adapter. Every item also
     * carries the current fromDate, toDate and emptyKeyValue, so each row knows the range this
     * list was loaded for. It relies on parseReport having filled all the arrays to the same
     * length. Any exception is printed, and the previous adapter stays in place.
     */
    private void bindAdapter(){
        try
        {
            if(empIds.length>0) {
                reportItems=new ArrayList<OfficerReportItem>();
                for(int i =0;i<=empIds.length-1;i++){
                    OfficerReportItem reportItem = new OfficerReportItem(empIds[i],
                            firstNames[i],
                            mobileNumbers[i],
                            totalCalls[i],
                            productiveCalls[i],
                            visitCounts[i],
                            designNames[i],
                            fromDate,
                            toDate,
                            emptyKeyValue,
                            designationIds[i]);
                    reportItems.add(reportItem);
                }
                adapter = new OfficerReportAdapter(CRM_Officer_Level_Product_Count_Wise_Report.this,reportItems);
                recyclerView.setAdapter(adapter);
            }
            else
            {
                // Empty arrays clear the list instead of leaving stale rows.
                recyclerView.setAdapter(null);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }
    /**
     * Takes a View so it can serve as a click handler; it only opens the range picker.
     */
    public void Goto_Date_Filter(View v)
    {
        showDateRangePicker();
    }

    /**
     * Opens a range picker; when the user confirms, the chosen range goes to the label and to
     * fromDate and toDate, and the report reloads for the same parentId.
     */
    private void showDateRangePicker() {
        SmoothDateRangePickerFragment dpd = SmoothDateRangePickerFragment.newInstance(
                new SmoothDateRangePickerFragment.OnDateRangeSetListener() {
                    @Override
                    public void onDateRangeSet(SmoothDateRangePickerFragment view, int yearStart, int monthStart, int dayStart, int yearEnd, int monthEnd, int dayEnd) {
                        // Builds the shown range text and the request dates, then reloads the report
                        String monthStartDisplay=String.valueOf(monthStart+1);
                        // The picker's months are 0-based, hence the +1 above; for example,
                        // monthStart 0 becomes "1" and monthStart 11 becomes "12".
                        if(monthStartDisplay.length()==1){monthStartDisplay=""+monthStartDisplay;}
                        String dayStartDisplay=String.valueOf(dayStart);
                        if(dayStartDisplay.length()==1){dayStartDisplay=""+dayStartDisplay;}
                        String monthEndDisplay=String.valueOf(monthEnd+1);
                        if(monthEndDisplay.length()==1){monthEndDisplay=""+monthEndDisplay;}
                        String dayEndDisplay=String.valueOf(dayEnd);
                        if(dayEndDisplay.length()==1){dayEndDisplay=""+dayEndDisplay;}

                        String date=dayStartDisplay+"-"+monthStartDisplay+"-"+yearStart + "" +dayEndDisplay+"-"+monthEndDisplay+"-"+yearEnd;

                        fromToDateText.setText(date);
                        // Both request dates are built year-month-day from the display pieces
                        // above, not through SimpleDateFormat as in onCreate.
                        fromDate=yearStart+"-"+monthStartDisplay+"-"+dayStartDisplay;
                        toDate=yearEnd+"-"+monthEndDisplay+"-"+dayEndDisplay;
                        // Reloads immediately with the new range; the parent user stays as it was.
                        loadReport();
                    }
                }
        );

        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        // Caps the selectable range at the current moment, so no future day can be picked; no
        // minimum is set.
        dpd.setMaxDate(now);

        dpd.setAccentColor(getResources().getColor(R.color.colorPrimaryTransNew));
        dpd.show(getFragmentManager(), "Datepickerdialog");
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crm_officer_level_product_count_wise_report);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("CRM Report");

        dbHelper = new AttendanceDbHelper(this);
        userLayout=(LinearLayout)findViewById(R.id.Linear_user);
        designNameText=(TextView)findViewById(R.id.txt_design_name);
        designPostText=(TextView)findViewById(R.id.txt_design_post);
        selectedDateText=(TextView)findViewById(R.id.txtForSelectedDate);
        fromToDateText=(TextView)findViewById(R.id.txtFromToDate);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewForItemList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Both ends default to today, so without extras the first load covers a single day.
        fromDate = sdf.format(new Date());

        SimpleDateFormat sdf_1 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        toDate = sdf_1.format(new Date());

        SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String strDate = sdfDate.format(new Date())+""+sdfDate.format(new Date());
        fromToDateText.setText(strDate);

        try
        {
            String query="select name,tkcid,main_designation_id,emp_id,office_id,user_id from user_detail";
            Cursor cur_user=dbHelper.runQuery(query);
            // Only the first user_detail row is read; with no rows, parentId, userId and
            // emptyKeyValue stay as empty strings.
            if(cur_user.moveToFirst()) {
                parentId = cur_user.getString(cur_user.getColumnIndex(""));
                userId = cur_user.getString(cur_user.getColumnIndex("user_id"));
                emptyKeyValue=cur_user.getString(cur_user.getColumnIndex(""));
                designNameText.setText("Parent User-"+cur_user.getString(cur_user.getColumnIndex("name")).trim());
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            // Values passed from the parent report replace the logged-in user's defaults
            Intent intent=getIntent();
            Bundle bundle=intent.getExtras();
            // Any extras at all enter this branch. The From_Date and To_Date extras are expected
            // in yyyy-MM-dd form, and parsing then reformatting them returns zero-padded values. A
            // missing date extra throws on toString and is caught below, leaving parentId and the
            // label already replaced but the dates at today's.
            if(bundle!=null)
            {
                parentId = intent.getStringExtra("ChildEmp_Id");
                designNameText.setText("Parent User-"+intent.getStringExtra("ChildEmp_Name"));

                SimpleDateFormat sdfDateformate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                SimpleDateFormat sdfDateformate_1 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                fromDate=sdfDateformate.format(sdfDateformate.parse(intent.getStringExtra("From_Date").toString()));
                toDate=sdfDateformate_1.format(sdfDateformate_1.parse(intent.getStringExtra("To_Date").toString()));

                SimpleDateFormat sdfDate_1 = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                fromToDateText.setText(sdfDate_1.format(sdfDateformate.parse(intent.getStringExtra("From_Date").toString()))+""+sdfDate_1.format(sdfDateformate_1.parse(intent.getStringExtra("To_Date").toString())));
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        // Runs once per creation; later loads come only from the date picker.
        loadReport();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar home button goes through onBackPressed and so leaves the screen as a back
        // press would. The super call still runs for every item.
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onResume()
    {
        super.onResume();
    }
}
