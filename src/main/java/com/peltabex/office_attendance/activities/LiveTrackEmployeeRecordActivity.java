/*
 * Shows the live-tracking status of employees for one office at a time. On creation it reads the
 * tkcid of the stored user from the local user_detail table, requests that user's office list and
 * fills the branch spinner. Each spinner selection requests the employees of the chosen office and
 * rebuilds the list. The full employee list stays in the employees field, the search sheet filters
 * it by name into a new list handed to the adapter, and Clear restores the full list. Tapping a
 * row opens a day-wise report screen with the employee's id and name.
 */
package com.peltabex.office_attendance.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.AttendanceEntry;
import com.peltabex.office_attendance.model_classes.AttendanceItem;
import com.peltabex.office_attendance.model_classes.OfficeItem;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveTrackEmployeeRecordActivity extends AppCompatActivity {
    FloatingActionButton searchButton;
    Toolbar toolbar;
    Spinner branchSpinner;
    RecyclerView employeeList;
    EmployeeAdapter employeeAdapter;
    /**
     * Full result of the last employee request. Filtering reads it but never changes it, so Clear
     * can rebuild the adapter from it.
     */
    ArrayList<AttendanceItem> employees=new ArrayList<>();
    ArrayList<AttendanceEntry>summaries=new ArrayList<>();
    /**
     * Offices kept in the same order as the spinner entries, so a spinner position indexes
     * straight into this list to get the office id.
     */
    ArrayList<OfficeItem>offices=new ArrayList<>();
    ProgressDialog progressDialog;
    AttendanceDbHelper dbHelper;
    /**
     * Only the first row of user_detail is read. If the table is empty, no office request is made,
     * the spinner stays empty and no progress dialog is opened.
     */
    private void loadCurrentUser(){
        dbHelper=new AttendanceDbHelper(this);
        Cursor cursor=dbHelper.runQuery("select tkcid, ofc_name from user_detail");
        if (cursor.moveToFirst()){
            loadOffices(cursor.getString(cursor.getColumnIndex("tkcid")));
        }
        cursor.close();
    }

    /**
     * When nothing matches, the current list stays on screen and only a toast is shown. Otherwise
     * the existing adapter's list is swapped in place.
     */
    private void filterEmployees(String name){
        ArrayList<AttendanceItem> employeeList=findMatchingEmployees(name);
        if (employeeList.size()==0){
            Toast.makeText(LiveTrackEmployeeRecordActivity.this,"No record found",Toast.LENGTH_SHORT).show();
        }
        else employeeAdapter.setEmployees(employeeList);
    }
    /**
     * Case-insensitive substring match over the full list, keeping its order; e.g. input "ab"
     * matches both "Abc" and "xAB".
     */
    private ArrayList<AttendanceItem> findMatchingEmployees(String name){
        ArrayList<AttendanceItem> employees=new ArrayList<>();
        for (AttendanceItem i:this.employees){
            if (i.getName().toLowerCase().contains(name.toLowerCase())){
                employees.add(i);
            }
        }
        return employees;
    }
    /**
     * The dialog shown here is dismissed in this callback only when no office was loaded.
     * Otherwise it is dismissed when the spinner selection triggers loadEmployees and that request
     * returns.
     */
    private void loadOffices(String tkcId){
        showProgress();
        // Runs asynchronously with tkcId as its argument. onPostExecute parses the task's response
        // field, not its own parameter.
        new AttendanceApiTask(LiveTrackEmployeeRecordActivity.this, 69){
            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                try {
                    // When the task's response field is null, parsing is skipped and the spinner
                    // is left untouched.
                    if (this.response!=null){
                        JSONObject obj=new JSONObject(this.response);
                        if (obj.getString("status").equals("true")){
                            JSONArray officeArray=obj.getJSONArray("office_list");
                            // Old entries are removed so positions stay aligned with the spinner
                            // entries built below.
                            if (!offices.isEmpty()) offices.clear();
                            for (int i=0;i<officeArray.length();i++){
                                JSONObject temp=officeArray.getJSONObject(i);
                                OfficeItem item=new OfficeItem(temp.getString("ofc_name"),temp.getString("ofc_id"));
                                offices.add(item);
                            }
                            // The adapter is set only when at least one office arrived, which is
                            // why the adapter-null check further down means no office was loaded.
                            // Setting it makes the spinner select position 0, which reaches
                            // loadEmployees for the first office.
                            if (offices.size()>0){
                                String[]tempOffices=new String[offices.size()];
                                for (int i=0;i<offices.size();i++){
                                    tempOffices[i]=offices.get(i).getName();
                                }
                                ArrayAdapter<String> officeAdapter = new ArrayAdapter<String>(
                                        LiveTrackEmployeeRecordActivity.this, android.R.layout.simple_spinner_item,
                                        android.R.id.text1, tempOffices );
                                officeAdapter.setDropDownViewResource( R.layout.support_simple_spinner_dropdown_item );
                                branchSpinner.setAdapter( officeAdapter);
                            }
                        }
                    }
                } catch (Exception e) {
                    // A parse error such as a missing key or a non-JSON body is only logged; the
                    // dismiss check below still runs.
                    e.printStackTrace();
                }
                if (branchSpinner.getAdapter()==null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
        }.execute(tkcId);
    }

    /**
     * Builds a new non-cancellable dialog on each call and overwrites the field. loadEmployees
     * checks isShowing first so it reuses the dialog opened by loadOffices instead of stacking a
     * second one.
     */
    public void showProgress() {
        progressDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);
        progressDialog.setTitle("Processing");
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }


    /**
     * Called on every spinner selection. The dialog is dismissed as soon as the response arrives,
     * before any parsing, so it closes on both success and failure.
     */
    public void loadEmployees(String officeId){
        if (!progressDialog.isShowing()){
            showProgress();
        }
        new AttendanceApiTask(LiveTrackEmployeeRecordActivity.this,67){
            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                if (LiveTrackEmployeeRecordActivity.this.progressDialog.isShowing()){
                    LiveTrackEmployeeRecordActivity.this.progressDialog.dismiss();
                }
                if (this.response!=null){
                    try {
                        // Clearing the shared list and detaching the adapter first means a parse
                        // failure leaves an empty screen, not the previous office's employees.
                        employees.clear();
                        LiveTrackEmployeeRecordActivity.this.employeeList.setAdapter(null);
                        JSONObject obj=new JSONObject(this.response);
                        if (obj.getString("status").equals("true")){
                            JSONArray result=obj.getJSONArray("result");
                            for (int i=0;i<result.length();i++){
                                JSONObject temp=result.getJSONObject(i);
                                // Every listed key must be present, and backGroundColor must be a
                                // colour string Color.parseColor accepts (e.g. "#RRGGBB").
                                // Otherwise the exception ends the loop, leaving the rows parsed
                                // so far in employees but no adapter set.
                                AttendanceItem attendance=new AttendanceItem(temp.getString("name_of_employee"),temp.getString("mobile_one"),
                                        temp.getString("empid"),temp.getString("startDate"),temp.getString("endDate"),Color.parseColor(temp.getString("backGroundColor")),temp.getString("imageUrl"),temp.getString("gps"),temp.getString("internet"),temp.getString("battery_level"));
                                employees.add(attendance);
                            }
                            // The search button is shown only when the office has at least one
                            // employee, so there is always something to filter.
                            if (!employees.isEmpty()){
                                employeeAdapter=new EmployeeAdapter(LiveTrackEmployeeRecordActivity.this,employees);
                                LiveTrackEmployeeRecordActivity.this.employeeList.setAdapter(employeeAdapter);
                                searchButton.setVisibility(View.VISIBLE);
                            }
                            else searchButton.setVisibility(View.GONE);
                        }
                        else{
                            // On any status other than "true", the result key holds a message
                            // string, shown in a simple alert.
                            LiveTrackEmployeeRecordActivity.this.employeeList.setAdapter(null);
                            AlertDialog alertDialog = new AlertDialog.Builder(LiveTrackEmployeeRecordActivity.this)
                                    .setTitle("Message")
                                    .setMessage(obj.getString("result"))
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                        }
                                    }).create();
                            alertDialog.show();
                            Button btn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            // An AlertDialog button exists only after show(), so the colour is
                            // applied after the dialog is displayed.
                            btn.setTextColor(Color.parseColor("#109c8f"));
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }.execute(officeId);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employee_dropdown_list_with_live_track_record);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle("Live Track Employee List");
        searchButton=findViewById(R.id.fabEmployeeSearch);
        branchSpinner=findViewById(R.id.spnForBranch);
        employeeList=findViewById(R.id.recyclerViewForEmployeeList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(LiveTrackEmployeeRecordActivity.this);
        employeeList.setLayoutManager(linearLayoutManager);
        // The office request answers on the main thread after onCreate returns. The listener below
        // is therefore already attached when the spinner makes its first selection.
        loadCurrentUser();
        branchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes offices directly because the spinner entries were built
                // from that list in the same order.
                loadEmployees(offices.get(position).getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh bottom sheet is built on each tap. Its buttons exist only after
                // setContentView, so they are looked up through the dialog.
                final BottomSheetDialog dialog=new BottomSheetDialog(LiveTrackEmployeeRecordActivity.this,R.style.BottomSheetDialogStyle);
                dialog.setContentView(R.layout.filter_for_live_track);
                dialog.show();
                final EditText nameEditText=(EditText)dialog.findViewById(R.id.edtEmployeeName);
                Button clear=(Button)dialog.findViewById(R.id.btnSearchClear);
                Button search=(Button)dialog.findViewById(R.id.btnSearch);
                clear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rebuilds the adapter from the full employees list, undoing any filter.
                        employeeList.setAdapter(null);
                        employeeAdapter=new EmployeeAdapter(LiveTrackEmployeeRecordActivity.this,employees);
                        employeeList.setAdapter(employeeAdapter);
                        dialog.dismiss();
                    }
                });
                search.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Blank or whitespace-only input is rejected with a toast and the sheet
                        // stays open. The trimmed text is what gets matched.
                        if (!(nameEditText.getText().toString().trim().equals(""))){
                            filterEmployees(nameEditText.getText().toString().trim());
                            dialog.dismiss();
                        }
                        else Toast.makeText(LiveTrackEmployeeRecordActivity.this,"Enter Employee Name",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        // The toolbar's home button acts as Back; the item is still passed to the superclass.
        if (id==android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Holds a reference to whichever list it is given, not a copy: the full employees list after a
     * load or Clear, or a filtered list from filterEmployees.
     */
    public class EmployeeAdapter extends RecyclerView.Adapter<LiveTrackEmployeeRecordActivity.EmployeeAdapter.EmployeeViewHolder> {
        private Context context;
        private List<AttendanceItem> employees;

        public EmployeeAdapter(Context context, List<AttendanceItem> employees) {
            this.employees = employees;
            this.context = context;
        }

        @Override
        public EmployeeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_for_employee_list_live_record, parent, false);
            return new EmployeeViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(EmployeeViewHolder holder, int position) {
            holder.bindRow(position);
        }

        @Override
        public int getItemCount() {
            return employees.size();
        }

        /**
         * Swaps the backing list and redraws every row. It is used to show filter results without
         * a new adapter.
         */
        public void setEmployees(ArrayList<AttendanceItem> employees) {
            this.employees=employees;
            notifyDataSetChanged();
        }

        public class EmployeeViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public TextView startDateView;
            public TextView endDateView;
            ImageView photoView;
            LinearLayout childLayout;
            LinearLayout dateLayout;
            public TextView internetView;
            public TextView gpsView;
            public TextView batteryView;
            public EmployeeViewHolder(View itemView) {
                super(itemView);
                nameView =  itemView.findViewById(R.id.txtEmployeeName);
                startDateView = itemView.findViewById(R.id.txtStartDate);
                endDateView=itemView.findViewById(R.id.txtEndDate);
                childLayout=itemView.findViewById(R.id.lnrForChild);
                dateLayout=itemView.findViewById(R.id.lnrForDate);
                photoView=itemView.findViewById(R.id.imgViewForEmployeeImage);
                internetView=itemView.findViewById(R.id.txt_internet);
                gpsView=itemView.findViewById(R.id.txt_gps);
                batteryView=itemView.findViewById(R.id.txt_battery);
            }

            /**
             * Reads from the adapter's current list, so rows reflect the filtered list while one
             * is set.
             */
            public void bindRow(final int position) {
                AttendanceItem employee=employees.get(position );
                nameView.setText(employee.getName());
                // Shows the whole range, e.g. "01 to 05" for start 01 and end 05, tinted with the
                // row colour parsed from the server response.
                startDateView.setText(employee.getStartDate()+" to "+employee.getEndDate());
                endDateView.setText(employee.getEndDate());
                startDateView.setTextColor(employee.getColor());
                // The literal string "null" counts as missing, the same as empty. Only "1" shows
                // ON, and other values set no text.
                if (employee.getGps().equals("null")||employee.getGps().equals("")||employee.getGps().length()<1){
                    gpsView.setText("OFF");
                }
                else {
                    if (employee.getGps().equals("1")){
                        gpsView.setText("ON");
                    }
                    if (employee.getGps().equals("0")){
                        gpsView.setText("OFF");
                    }
                }


                // Same rule as GPS: missing or "0" gives OFF, and only "1" gives ON.
                if (employee.getInternet().equals("null")||employee.getInternet().equals("")||employee.getInternet().length()<1){
                    internetView.setText("OFF");
                }
                else {
                    if (employee.getInternet().equals("1")){
                        internetView.setText("ON");
                    }
                    if (employee.getInternet().equals("0")){
                        internetView.setText("OFF");
                    }
                }
                // The battery value is shown as-is with a percent sign, e.g. "45" becomes "45%". A
                // missing value shows "0%".
                if (employee.getBattery().equals("null")||employee.getBattery().equals("")||employee.getBattery().length()<1){
                    batteryView.setText("0%");
                }
                else {
                    batteryView.setText(employee.getBattery()+"%");
                }
                // The placeholder drawable is displayed until Picasso finishes loading the photo
                // into the view.
                Picasso.get().load(employee.getImageUrl()).placeholder(getResources().getDrawable(R.drawable.no_profile_pic_available_)).into(photoView);
                childLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent=new Intent(LiveTrackEmployeeRecordActivity.this, DayWiseReportOfLiveTrackRecordOfEmployee.class);
                            // The list is read again at click time, using the position captured at
                            // bind time. The id and name travel as the emp_id and emp_name extras.
                            intent.putExtra("emp_id",employees.get(position).getEmpId());
                            intent.putExtra("emp_name", employees.get(position).getName());
                            startActivity(intent);
                        }
                        catch (Exception ex){
                        }
                    }
                });
            }
        }
    }
}
