/*
 * Shows the complaint requests fetched from the server and lets the user filter, open, revisit or
 * reassign them. loadComplains fills two shared lists, complainRequests and employees, from one
 * response. The adapter shows the first list, and the reassign dialog offers names from the
 * second. The filter sheet writes the two date texts and workStatus, which filterComplains reads
 * when the filter button calls showComplains. A successful reassignment and every return to the
 * screen through onRestart call loadComplains again, and it rebuilds both lists.
 */
package com.peltabex.office_attendance.ServiceCRM;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.model_classes.ComplainRequest;
import com.peltabex.office_attendance.model_classes.AssignableEmployee;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import jrizani.jrspinner.JRSpinner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Service_CRM extends AppCompatActivity {

    Toolbar tb;
    FloatingActionButton fab, filterFab, fabMapTracking;
    TextView txtNoRecord,fromDate,toDate;
    ComplainAdapter complainAdapter;
    RecyclerView recyclerView;
    BottomSheetDialog filterSheet;
    /**
     * Full list from the last load. The adapter built in loadComplains holds this same object, so
     * clearing it here also empties what an unfiltered adapter shows.
     */
    ArrayList<ComplainRequest> complainRequests=new ArrayList<>();
    FloatingActionMenu fabMenu;
    /**
     * Status code chosen in the filter sheet; empty means no status filter. The status spinner
     * sets it and dismissing the sheet clears it.
     */
    String workStatus="";
    /**
     * Keep the dates picked in the date dialogs so each dialog reopens on the last choice; both
     * start at the current time.
     */
    Calendar myCalenderFrom=Calendar.getInstance(),myCalendarTo=Calendar.getInstance();
    /**
     * Employees offered by the reassign dialog, filled from the same response as complainRequests.
     */
    ArrayList<AssignableEmployee> employees=new ArrayList<>();
    /**
     * Kept as a field so reassignComplain can close it on success; each tap on a reassign link
     * replaces it with a new dialog.
     */
    Dialog reassignDialog;



    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets up the toolbar and floating buttons, then loads the list only when a network is
        // available. Without a network the list stays empty until onRestart reloads it.
        setContentView(R.layout.activity_service__crm);

        tb=findViewById(R.id.toolbar);
        setSupportActionBar(tb);

        tb.setTitleTextColor(getResources().getColor(R.color.white));
        getSupportActionBar().setTitle("Complain Requests");

        fab=findViewById(R.id.fabAddRequest);
        filterFab=findViewById(R.id.fabFilter);
        fabMapTracking=findViewById(R.id.fabMapRecord);
        fabMenu=findViewById(R.id.fabMenu);

        txtNoRecord=findViewById(R.id.txtNoLandmark);
        recyclerView=findViewById(R.id.recyclerViewForComplain);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Lets a tap outside the expanded menu collapse it.
        fabMenu.setClosedOnTouchOutside(true);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Service_CRM.this, AddComplainRequest.class);
                // The WhichPurpose extra is AddComplain here, ViewComplain from a row tap and
                // revisitComplain from the revisit link. The row tap and the revisit link also
                // send the list and a position.
                intent.putExtra("WhichPurpose","AddComplain");
                startActivity(intent);
            }
        });

        filterFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh sheet is built on every tap, so the views and listeners below are found
                // and set again each time. Only the two calendars keep values from an earlier
                // sheet.
                filterSheet=new BottomSheetDialog(Service_CRM.this);
                filterSheet.setContentView(R.layout.filter_for_service_crm);
                filterSheet.show();
                JRSpinner spinner=filterSheet.findViewById(R.id.spinForFilter);
                fromDate=filterSheet.findViewById(R.id.txtForFromDate);
                toDate=filterSheet.findViewById(R.id.txtForToDate);
                Button btnFilter=filterSheet.findViewById(R.id.btnFilter);
                Button btnFilterCancel=filterSheet.findViewById(R.id.btnFilterClear);
                EditText edtOfcComplainerNme=filterSheet.findViewById(R.id.edtOfcComplainerName);

                // Both date texts start at today, so the default date filter matches only
                // complaints dated today.
                fromDate.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date()));
                toDate.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date()));

                JRSpinner empSpin=filterSheet.findViewById(R.id.spinForEmployee);

                // distinct complainer names for the name spinner
                ArrayList<String > strings=new ArrayList<>();
                // The set drops repeated names, so a complainer with several requests appears
                // once; the spinner order follows the set's iteration, not the list order.
                HashSet<String> hashSet=new HashSet<String>();
                for (int i=0;i<complainRequests.size();i++){
                    hashSet.add(complainRequests.get(i).getComplainerName());
                }
                for (String string : hashSet){
                    strings.add(string);
                }
                String converted[] = new String[strings.size()];
                for(int i=0;i<strings.size();i++){
                    converted[i] = strings.get(i);
                }
                empSpin.setItems(converted);

                spinner.setItems(getResources().getStringArray(R.array.work_status_));
                spinner.setOnItemClickListener(new JRSpinner.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Picking a status clears any chosen name, because a non-empty name makes
                        // filterComplains ignore both the dates and the status.
                        edtOfcComplainerNme.setText("");
                        empSpin.clear();
                        // spinner positions to status codes
                        switch (position){
                            // Position 2 gives code 3 and position 3 gives code 2, matching the
                            // labels onBindViewHolder uses for not attempted and completed; any
                            // other position leaves workStatus unchanged.
                            case 0:
                                workStatus="0";
                                break;
                            case 1:
                                workStatus="1";
                                break;
                            case 2:
                                workStatus="3";
                                break;
                            case 3:
                                workStatus="2";
                                break;
                        }
                    }
                });

                fromDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DatePickerDialog datePickerDialog=new DatePickerDialog(Service_CRM.this, R.style.MyDatePickerDialogTheme,fromDateListener,myCalenderFrom.get(Calendar.YEAR),myCalenderFrom.get(Calendar.MONTH),myCalenderFrom.get(Calendar.DATE));
                        // Caps the picker at the current moment so no future date can be chosen
                        // for either end of the range.
                        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                        datePickerDialog.show();
                    }
                });
                toDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DatePickerDialog datePickerDialog=new DatePickerDialog(Service_CRM.this, R.style.MyDatePickerDialogTheme,toDateListener,myCalendarTo.get(Calendar.YEAR),myCalendarTo.get(Calendar.MONTH),myCalendarTo.get(Calendar.DATE));
                        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                        datePickerDialog.show();
                    }
                });

                filterSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Clearing here makes a status choice last only for one open sheet; the
                        // floating menu is collapsed at the same time.
                        workStatus="";
                        fabMenu.close(true);
                    }
                });

                btnFilter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty name sends filterComplains down the date and status branch; any
                        // text switches it to name matching alone.
                        String complainerName=empSpin.getText().toString().trim();
                        showComplains(complainerName);
                    }
                });

                btnFilterCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing rebuilds the adapter on the full list, which undoes any
                        // filtered list set by setComplains, then closes the sheet.
                        recyclerView.setAdapter(null);
                        complainAdapter=new ComplainAdapter(Service_CRM.this,complainRequests);
                        recyclerView.setAdapter(complainAdapter);
                        filterSheet.dismiss();
                    }
                });
            }
        });

        fabMapTracking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Service_CRM.this, MapTracking.class));
            }
        });

        DeviceStateHelper deviceStateHelper = new DeviceStateHelper();
        // The first load happens only here and in onRestart.
        if (deviceStateHelper.isNetworkAvailable()) {
            loadComplains();
        } else {
            Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // The home arrow behaves like the back button before the default handling runs.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadComplains(){
        // Both lists are emptied before the request, so after a failed or empty response the
        // screen shows nothing rather than stale rows.
        complainRequests.clear();
        employees.clear();
        if (complainAdapter!=null){
            // Detaches the adapter while its list is empty and being refilled; a new adapter is
            // attached once parsing is done.
            recyclerView.setAdapter(null);
        }
        new AttendanceApiTask(this,114){
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (progressDialog.isShowing()){
                    // The progress dialog belongs to the task and is closed here whether or not
                    // the response is usable.
                    progressDialog.dismiss();
                }
                // A null response leaves both lists empty and changes no visibility.
                if (response!=null){
                    try {
                        JSONObject jsonObject=new JSONObject(response);
                        if (jsonObject.getString("status").equals("true")){
                            txtNoRecord.setVisibility(View.GONE);
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                // The serial number is the 1-based index in the response, so the
                                // third record gets "3". Filtering keeps these numbers, so a
                                // filtered list can show gaps such as 2 then 5.
                                ComplainRequest complainRequest = new ComplainRequest(String.valueOf(i + 1),
                                        jsonObject1.getString("fname"),
                                        jsonObject1.getString("mobile_one"),
                                        jsonObject1.getString("emp_reamrk"),
                                        jsonObject1.getString("compId"),
                                        jsonObject1.getString("in_out"),
                                        jsonObject1.getString("complainDate"),
                                        jsonObject1.getString("name"),
                                        jsonObject1.getString("mobile"),
                                        jsonObject1.getString("opt_mobile"),
                                        jsonObject1.getString("address"),
                                        jsonObject1.getString("reason"),
                                        jsonObject1.getString("assigned_empid"),
                                        jsonObject1.getString("status"),
                                        jsonObject1.getString("workingHour"),
                                        jsonObject1.getString("photo"),
                                        jsonObject1.getString("http_url"),
                                        jsonObject1.getString("customer_type_id"),
                                        jsonObject1.getString("complain_type_id"),
                                        jsonObject1.getString("customer_type"),
                                        jsonObject1.getString("complain_type"),
                                        jsonObject1.getString("street"),
                                        jsonObject1.getString("locality"),
                                        jsonObject1.getString("city"),
                                        jsonObject1.getString("state"));
                                complainRequests.add(complainRequest);
                            }
                            // The adapter receives the activity's own list object, not a copy.
                            complainAdapter=new ComplainAdapter(Service_CRM.this,complainRequests);
                            recyclerView.setAdapter(complainAdapter);

                            // Employees are read only after the complaints are shown. A
                            // JSONException here leaves the complaints on screen and the employee
                            // list partly filled.
                            JSONArray jsonArray1=jsonObject.getJSONArray("employee_list");
                            for (int i=0;i<jsonArray1.length();i++){
                                JSONObject jsonObject2=jsonArray1.getJSONObject(i);
                                AssignableEmployee employee=new AssignableEmployee(jsonObject2.getString("empid"),jsonObject2.getString("employee"));
                                employees.add(employee);
                            }
                        }else {
                            // Any status other than "true" shows the empty message with both lists
                            // left cleared.
                            txtNoRecord.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        // On malformed JSON the lists keep whatever was added before the failing
                        // field.
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }

    private void showComplains(String n){
        // Both outcomes close the menu and the sheet. An empty result keeps the current rows and
        // only shows a toast; otherwise the adapter switches to the filtered list.
        ArrayList<ComplainRequest> complainRequests2 = filterComplains(n);
        if(complainRequests2.size() == 0) {
            fabMenu.close(true);
            filterSheet.dismiss();
            Toast.makeText(Service_CRM.this, "No record found", Toast.LENGTH_SHORT).show();
        }
        else {
            fabMenu.close(true);
            filterSheet.dismiss();
            // Replaces only the adapter's reference, so complainRequests in the activity stays the
            // full list for the next filter or clear.
            complainAdapter.setComplains(complainRequests2);
        }
    }

    // Without a name: filter by date range (inclusive) and optional status; with a name: filter by complainer name only
    private ArrayList<ComplainRequest> filterComplains(String complainerName) {
        ArrayList<ComplainRequest> complainRequests2 = new ArrayList<ComplainRequest>();
        Date reqDate = null, stDate = null, endDate = null;
        for (ComplainRequest complainRequest : complainRequests) {
            if (complainerName.equals("")) {
                try {
                    // All three dates are parsed again for every request with the same dd-MM-yyyy
                    // pattern the date listeners write.
                    reqDate = new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(complainRequest.getComplainDate());
                    stDate = new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(fromDate.getText().toString());
                    endDate = new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(toDate.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (!workStatus.equals("")) {
                    // Parsed dates fall at midnight, so after and before exclude the two end days
                    // and the equals tests add them back. A complaint dated on the from day equals
                    // stDate and passes. If the from day is later than the to day, only complaints
                    // on exactly one of those two days pass.
                    if ((reqDate.after(stDate) && reqDate.before(endDate)) || (reqDate.equals(stDate)|| reqDate.equals(endDate))) {
                        if (complainRequest.getStatus().equals(workStatus)) {
                            complainRequests2.add(complainRequest);
                        }
                    }
                } else {
                    if ((reqDate.after(stDate) && reqDate.before(endDate)) || (reqDate.equals(stDate)||reqDate.equals(endDate))) {
                        complainRequests2.add(complainRequest);
                    }
                }
            } else {
                // Case-insensitive substring match, so a query of "sh" matches any name containing
                // "sh" or "SH" anywhere.
                if (complainRequest.getComplainerName().toLowerCase().contains(complainerName.toLowerCase())) {
                    complainRequests2.add(complainRequest);
                }
            }
        }
        return complainRequests2;
    }

    DatePickerDialog.OnDateSetListener fromDateListener=new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // The picker's month is 0-based like Calendar's, so the three values are stored
            // unchanged. The text is written in the pattern that filterComplains parses back.
            myCalenderFrom.set(Calendar.YEAR,year);
            myCalenderFrom.set(Calendar.MONTH,month);
            myCalenderFrom.set(Calendar.DATE,dayOfMonth);
            fromDate.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(myCalenderFrom.getTime()));
        }
    };

    DatePickerDialog.OnDateSetListener toDateListener=new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // Same as the from listener, for the upper end of the range.
            myCalendarTo.set(Calendar.YEAR,year);
            myCalendarTo.set(Calendar.MONTH,month);
            myCalendarTo.set(Calendar.DATE,dayOfMonth);
            toDate.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(myCalendarTo.getTime()));
        }
    };

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads whenever the activity comes back, for example after returning from
        // AddComplainRequest or MapTracking. Changes made there appear, and any active filter is
        // dropped. This path does not check the network first.
        loadComplains();
    }

    /**
     * Shared by all rows: each bind writes it from that row's status, then copies it into the
     * row's status text.
     */
    String statusDes="";
    /**
     * employeePosition is shared by every reassign dialog and is reset to -1 when one opens.
     * Submitting without picking an employee is refused.
     */
    int employeePosition=0;

    /**
     * Binds one complaint per row and attaches the row tap, dial, reassign and revisit actions. It
     * reads employees, employeePosition and reassignDialog from the activity.
     */
    private class ComplainAdapter extends RecyclerView.Adapter<ComplainAdapter.ComplainViewHolder> {
        Context context;
        /**
         * Either the activity's full list or a filtered list passed to setComplains.
         */
        ArrayList<ComplainRequest> complainRequests;

        public ComplainAdapter(Context context,ArrayList<ComplainRequest> complainRequests){
            this.context=context;
            this.complainRequests=complainRequests;
        }

        class ComplainViewHolder extends RecyclerView.ViewHolder{
            TextView txtSrNo,txtCustomerName,txtReason,txtComplainDate,txtEmployeeName,txtEmployeeMobile,txtCompStatus,
                    txtWrkHr,txtReassign,txtRevisit,txtCustomerType;

            public ComplainViewHolder(View view){
                super(view);
                txtSrNo=view.findViewById(R.id.txtSrNo);
                txtCustomerName=view.findViewById(R.id.txtComplainerName);
                txtReason=view.findViewById(R.id.txtComplainerReason);
                txtComplainDate=view.findViewById(R.id.txtComplainDate);
                txtEmployeeName=view.findViewById(R.id.txtEmpName);
                txtEmployeeMobile=view.findViewById(R.id.txtEmpMobile);
                txtCompStatus=view.findViewById(R.id.txtWorkStatus);
                txtWrkHr=view.findViewById(R.id.txtWorkDuration);
                txtReassign=view.findViewById(R.id.txtReassign);
                txtRevisit=view.findViewById(R.id.txtReVisit);
                txtCustomerType=view.findViewById(R.id.txtCustCompType);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at tap time. The list sent with it is the one the
                        // adapter currently shows, so with a filter active the index refers to the
                        // filtered list.
                        int position=getLayoutPosition();
                        Intent intent=new Intent(context, AddComplainRequest.class);
                        intent.putExtra("WhichPurpose","ViewComplain");
                        intent.putExtra("position",position);
                        // The ArrayList goes as a Serializable extra together with the index.
                        intent.putExtra("arrayList",complainRequests);
                        startActivity(intent);
                    }
                });
            }
        }

        @Override
        public Service_CRM.ComplainAdapter.ComplainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.complain_request_list, parent, false);
            Service_CRM.ComplainAdapter.ComplainViewHolder logViewHolder=new Service_CRM.ComplainAdapter.ComplainViewHolder(view);
            return logViewHolder;
        }

        @Override
        public void onBindViewHolder(final Service_CRM.ComplainAdapter.ComplainViewHolder holder, final int position) {
            holder.txtSrNo.setText(complainRequests.get(position).getSerialNo());

            holder.txtCustomerName.setText(complainRequests.get(position).getComplainerName());
            holder.txtReason.setText(complainRequests.get(position).getReason());
            holder.txtComplainDate.setText(complainRequests.get(position).getComplainDate());
            holder.txtEmployeeName.setText(complainRequests.get(position).getEmpName());
            holder.txtEmployeeMobile.setText(complainRequests.get(position).getEmpMobile());
            // The underline marks the number as tappable for dialing.
            holder.txtEmployeeMobile.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            holder.txtCustomerType.setText(complainRequests.get(position).getCustomerType()+"("+complainRequests.get(position).getComplainType()+")");
            // Only status "0" shows the reassign link. Every bind sets the link's visibility, so
            // recycled rows never keep a previous row's state.
            switch (complainRequests.get(position).getStatus()){
                case "0":
                    holder.txtReassign.setVisibility(View.VISIBLE);
                    statusDes="Work not started yet";
                    holder.txtCompStatus.setTextColor(getResources().getColor(R.color.red));
                    break;
                case "1":
                    holder.txtReassign.setVisibility(View.GONE);
                    statusDes="Work in progress";
                    holder.txtCompStatus.setTextColor(getResources().getColor(R.color.samajcolorprimary));
                    break;
                case "2":
                    holder.txtReassign.setVisibility(View.GONE);
                    statusDes="Work completed";
                    holder.txtCompStatus.setTextColor(getResources().getColor(R.color.green));
                    break;
                case "3":
                    holder.txtReassign.setVisibility(View.GONE);
                    statusDes="Work not attempted";
                    holder.txtCompStatus.setTextColor(getResources().getColor(R.color.pink_color));
                    break;
            }
            holder.txtCompStatus.setText(statusDes);

            if (complainRequests.get(position).getWorkingHour().equals("0")){
                holder.txtWrkHr.setText(complainRequests.get(position).getWorkingHour()+" hrs");
            }else {
                holder.txtWrkHr.setText(complainRequests.get(position).getWorkingHour()+" hrs");
            }

            holder.txtEmployeeMobile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call itself.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + complainRequests.get(position).getEmpMobile()));
                    startActivity(callIntent);
                }
            });

            holder.txtReassign.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reassignDialog =new Dialog(context);
                    reassignDialog.setContentView(R.layout.reassign_dialog);
                    reassignDialog.show();
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    layoutParams.copyFrom(reassignDialog.getWindow().getAttributes());
                    // The size is applied after show so the dialog spans the screen width instead
                    // of its default width.
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    layoutParams.gravity = Gravity.CENTER;
                    reassignDialog.getWindow().setAttributes(layoutParams);
                    JRSpinner spinner=reassignDialog.findViewById(R.id.spinForEmployee);
                    Button submit=reassignDialog.findViewById(R.id.btnSubmit);

                    // The names are copied into an array when the dialog opens, so the spinner
                    // keeps them even if employees is reloaded meanwhile.
                    String strings[]=new String[employees.size()];
                    for (int i=0;i<employees.size();i++){
                        strings[i]=employees.get(i).getEmpName();
                    }
                    spinner.setItems(strings);
                    // Reset so a selection from a previous dialog cannot be submitted here.
                    employeePosition=-1;

                    submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The last two tests reject a pick made against an outdated list. For
                            // example, if employees shrank from five entries to three and position
                            // 4 was picked, the bound check fails; a reordered list fails the name
                            // comparison.
                            if (employeePosition<0 || employeePosition>=strings.length || employeePosition>=employees.size()
                                    || !employees.get(employeePosition).getEmpName().equals(strings[employeePosition])){
                                Toast.makeText(Service_CRM.this, "Please select an employee", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Uses the complaint at the bind-time position of this row together
                            // with the picked employee's id.
                            reassignComplain(employees.get(employeePosition).getEmpId(),complainRequests.get(position).getCompId());
                        }
                    });

                    spinner.setOnItemClickListener(new JRSpinner.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // This position is the spinner index, not the row position used above.
                            employeePosition=position;
                        }
                    });
                }
            });

            holder.txtRevisit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(Service_CRM.this, AddComplainRequest.class);
                    intent.putExtra("WhichPurpose","revisitComplain");
                    // Uses the position captured at bind time, unlike the row tap, which reads the
                    // layout position when tapped.
                    intent.putExtra("position",position);
                    intent.putExtra("arrayList",complainRequests);
                    startActivity(intent);
                }
            });

        }

        public void setComplains(ArrayList<ComplainRequest> complains){
            // Swaps the shown list without touching the activity's full list, then redraws every
            // row.
            this.complainRequests = complains;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return complainRequests.size();
        }
    }

    /**
     * Sends the reassignment only when a network is available; otherwise it shows the no-internet
     * message and the dialog stays open.
     */
    private void reassignComplain(String employeeId,String complainId){
        DeviceStateHelper deviceStateHelper = new DeviceStateHelper();
        if (deviceStateHelper.isNetworkAvailable()) {
            // Arguments go to the task with the complaint id first, then the employee id.
            new AttendanceApiTask(Service_CRM.this,127){
                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    if (progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    if (response!=null){
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            if (jsonObject.getString("status").equals("true")){
                                // On success the dialog closes, the server's message is shown and
                                // loadComplains rebuilds both lists.
                                reassignDialog.dismiss();
                                Toast.makeText(Service_CRM.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                loadComplains();
                            }else {
                                // On failure only the server's message is shown, so the dialog
                                // stays open for another try.
                                Toast.makeText(Service_CRM.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.execute(complainId,employeeId);
        } else {
            Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

}
