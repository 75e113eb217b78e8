/*
 * Lists the child officers under a parent user for one month and year, with each one's target,
 * achieved amount, balance and per-day average, fetched from a server. onCreate takes the parent
 * id, name, month and year from intent extras only, reads one value from the local user_detail
 * table, and calls loadReport once. There is no picker, so the screen shows only the period it was
 * opened with. loadReport posts these values with Volley, parseReport turns the JSON rows into
 * parallel String arrays and sets the post label, and bindAdapter builds OfficerLevelItem objects
 * for a ChildListAdapter.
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
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.adapters.ChildListAdapter;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.OfficerLevelItem;
import com.peltabex.office_attendance.model_classes.ResultHolder;
import com.peltabex.office_attendance.model_classes.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CRM_Officer_Level_Wise_Child_Report extends AppCompatActivity {

    private Toolbar toolbar;
    AttendanceDbHelper dbHelper;
    LinearLayout userLayout;
    TextView parentNameText,postText;

    /**
     * Parallel arrays holding one slot per row of the latest response, so index i in each of them
     * describes the same child officer.
     */
    String[] empIds,firstNames,mobileNumbers,targets,achieveTargets,balances,perDayAverages,designNames,designationIds;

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
     * Year and month as received in the intent, passed unchanged to the server and into every list
     * item.
     */
    String year="";
    String month="";
    String fromTime="";
    String punchInLongiLat="";
    public ChildListAdapter adapter;
    public RecyclerView recyclerView;
    public List<OfficerLevelItem> reportItems = new ArrayList<>();

    ArrayList<ResultHolder> summariesArray = new ArrayList<>();


    /**
     * Queues a POST behind a modal, non-cancelable progress dialog that both listeners dismiss. A
     * success goes to parseReport. An error is logged and also shown as a toast, while the list
     * keeps its previous contents.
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
            String url = ApiUrls.getMyChildDetailsUrl;
            StringRequest request = new StringRequest(Request.Method.POST, url ,listener , new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    Log.e("RessUser","Error");
                    Toast.makeText(CRM_Officer_Level_Wise_Child_Report.this,"Unable to load report",Toast.LENGTH_SHORT).show();
                }
            })
            {

                @Override
                protected Map<String, String> getParams() {
                    Map<String,String> params = new HashMap<String,String>();
                    params.put("parent_id",parentId);
                    params.put("year",year);
                    params.put("month",month);
                    params.put("",emptyKeyValue);
                    return params;
                }

            };
            VolleySingleton.getInstance(CRM_Officer_Level_Wise_Child_Report.this).addToRequestQueue(request);
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }
    public void parseReport(String response)
    {
        try {

            JSONObject jObjectResponse = new JSONObject(response);
            // Only the status is checked here. A "true" status with an empty array does nothing,
            // leaving the list and post label as they were. Any other status shows a toast and
            // clears the list.
            if(jObjectResponse.getString("status").equals("true"))
            {
                JSONArray jArrayResponse = jObjectResponse.getJSONArray("response");
                if(jArrayResponse.length()>0)
                {
                    // Fresh arrays sized to this response replace the previous ones entirely.
                    empIds=new String[jArrayResponse.length()];
                    firstNames=new String[jArrayResponse.length()];
                    mobileNumbers=new String[jArrayResponse.length()];
                    targets=new String[jArrayResponse.length()];
                    achieveTargets=new String[jArrayResponse.length()];
                    balances=new String[jArrayResponse.length()];
                    perDayAverages=new String[jArrayResponse.length()];
                    designNames=new String[jArrayResponse.length()];
                    designationIds=new String[jArrayResponse.length()];

                    for (int i = 0; i < jArrayResponse.length(); i++)
                    {
                        JSONObject jObjectRow = jArrayResponse.getJSONObject(i);

                        // Every key is read with getString, so one absent key throws, skips
                        // binding and leaves the old list. JSON null arrives as the text "null"
                        // and becomes an empty string.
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

                        if(jObjectRow.getString("target").equals("null") || jObjectRow.getString("target").length()<1)
                            targets[i]="";
                        else
                            targets[i]=jObjectRow.getString("target");

                        // A missing achieved value defaults to "0", unlike the other fields, which
                        // default to an empty string.
                        if(jObjectRow.getString("achieve_target").equals("null") || jObjectRow.getString("achieve_target").length()<1)
                            achieveTargets[i]="0";
                        else
                            achieveTargets[i]=jObjectRow.getString("achieve_target");

                        if(jObjectRow.getString("balance").equals("null") || jObjectRow.getString("balance").length()<1)
                            balances[i]="";
                        else
                            balances[i]=jObjectRow.getString("balance");

                        if(jObjectRow.getString("per_day_avg").equals("null") || jObjectRow.getString("per_day_avg").length()<1)
                            perDayAverages[i]="";
                        else
                            perDayAverages[i]=jObjectRow.getString("per_day_avg");

                        // The post label is overwritten on each row, so after the loop it shows
                        // the last row's designation, or an empty post when that row has none.
                        if(jObjectRow.getString("design_name").equals("null") || jObjectRow.getString("design_name").length()<1)
                        {
                            postText.setText("Post- "+"");
                            designNames[i]="";
                        }
                        else
                        {
                            postText.setText("Post- "+jObjectRow.getString("design_name"));
                            designNames[i]=jObjectRow.getString("design_name");
                        }


                        if(jObjectRow.getString("designation_id").equals("null") || jObjectRow.getString("designation_id").length()<1)
                            designationIds[i]="";
                        else
                            designationIds[i]=jObjectRow.getString("designation_id");

                    }
                    // Binding happens only after every row has parsed, so the list never shows
                    // part of a response.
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
     * Builds one OfficerLevelItem per array index and installs a new ChildListAdapter. Each item
     * also carries the screen's month, year and emptyKeyValue alongside its own row data. Any
     * exception is printed and the previous adapter remains.
     */
    private void bindAdapter(){
        try
        {
            if(empIds.length>0) {
                reportItems=new ArrayList<OfficerLevelItem>();
                for(int i =0;i<=empIds.length-1;i++){
                    OfficerLevelItem reportItem = new OfficerLevelItem(empIds[i],
                            firstNames[i],
                            mobileNumbers[i],
                            targets[i],
                            achieveTargets[i],
                            balances[i],
                            perDayAverages[i],
                            designNames[i],
                            month,
                            year,
                            emptyKeyValue,
                            designationIds[i]);
                    reportItems.add(reportItem);
                }
                adapter = new ChildListAdapter(CRM_Officer_Level_Wise_Child_Report.this,reportItems);
                recyclerView.setAdapter(adapter);
            }
            else
            {
                recyclerView.setAdapter(null);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crm_officer_level_wise_report_child_details);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("CRM Target Report");

        dbHelper = new AttendanceDbHelper(this);
        userLayout=(LinearLayout)findViewById(R.id.Linear_user);
        parentNameText=(TextView)findViewById(R.id.txt_design_name);
        postText=(TextView)findViewById(R.id.txt_design_post);


        try
        {
            Intent intent=getIntent();
            // getStringExtra returns null for an absent extra, so a missing value stays null
            // rather than empty, and the label below would then read "Parent User-null".
            parentId = intent.getStringExtra("ChildEmp_Id");
            parentName = intent.getStringExtra("ChildEmp_Name");
            month = intent.getStringExtra("ChildMonth");
            year = intent.getStringExtra("ChildYear");
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        // Set outside the try, so the label is filled even if reading the intent failed.
        parentNameText.setText("Parent User-"+parentName);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewForItemList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        try
        {
            String query="select tkcid,main_designation_id,emp_id,office_id,user_id from user_detail";
            Cursor cur_user=dbHelper.runQuery(query);
            // Only the first user_detail row is used; with no rows, emptyKeyValue stays an empty
            // string.
            if(cur_user.moveToFirst()) {
                emptyKeyValue=cur_user.getString(cur_user.getColumnIndex(""));
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        // The single load for this screen; nothing here triggers a reload later.
        loadReport();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar home button acts as back, and the super call still runs afterwards for every
        // item.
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
