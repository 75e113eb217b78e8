/*
 * Shows one employee's record for review, loads it from the server in onCreate, and lets the
 * viewer either approve or reject a pending registration or edit name, office, live tracking and
 * landmark restriction for an approved one. onCreate reads the current user id from the local
 * user_detail table and picks which button rows to show from the intent extras. It then runs a
 * request whose reply fills the form and, when the branch row is shown, calls loadOffices to fill
 * the spinner. The offices list and the spinner stay parallel, so a spinner position indexes
 * offices; approveOrReject and the update button read the office from there, falling back to
 * selectedOfficeId or officeId. Checkbox changes update liveTrackFlag, the date range and
 * landmarkRestricted, which submitUpdate sends with the rest of the form.
 */
package com.peltabex.office_attendance.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.OfficeItem;
import com.leavjenn.smoothdaterangepicker.date.SmoothDateRangePickerFragment;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the listener of both checkboxes, so onCheckedChanged tells them apart by
 * view id.
 */
public class ApproveRejectActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    TextView mobileText;
    TextView emailText;
    TextView officeNameText;
    TextView branchNameText;
    TextView liveTrackDurationText;
    EditText nameInput;
    Button approveButton;
    Button rejectButton;
    Button updateButton;
    ImageView profileImage;
    LinearLayout branchLayout;
    LinearLayout buttonLayout;
    LinearLayout secondButtonLayout;
    LinearLayout liveTrackLayout;
    Toolbar toolbar;
    /**
     * Comes from the "emp_id" extra when the "activity" extra is present and from "empId"
     * otherwise; it is sent with the detail, approve/reject and update requests.
     */
    String employeeId;
    /**
     * Read from the first row of user_detail in onCreate; stays null if that table has no rows.
     */
    String currentUserId;
    AttendanceDbHelper dbHelper;
    Spinner branchSpinner;
    /**
     * Stays empty when the screen is opened without the "activity" extra, and is sent that way
     * with the detail request.
     */
    String employeeStatus = "";
    /**
     * Office sent by submitUpdate: set from the reply when the branch row is hidden, or from the
     * spinner when the update button is pressed with the branch row shown.
     */
    String officeId = "";
    /**
     * 1 when live tracking is switched on in this screen, 0 otherwise; submitUpdate sends it as a
     * string.
     */
    int liveTrackFlag = 0;
    /**
     * "1" when the server reported tracking already on, which makes unchecking ask for
     * confirmation; cleared when the picker is cancelled.
     */
    String liveTrackStatus = "";
    CheckBox liveTrackCheckBox;
    CheckBox landmarkCheckBox;
    ProgressDialog progressDialog;
    /**
     * Range as year-month-day text, either taken from the server reply or built by the picker
     * without zero padding; both are emptied when tracking is turned off.
     */
    String startDate = "";
    String endDate = "";

    /**
     * Replaced on each office list reply and kept in the same order as the spinner's names, so a
     * spinner position is an index into it.
     */
    ArrayList<OfficeItem> offices = new ArrayList<>();
    /**
     * Office sent by approveOrReject; set to the employee's current office before the list loads,
     * so there is a value while the spinner is still empty.
     */
    String selectedOfficeId = "";
    /**
     * Empty until the checkbox is toggled or the reply reports "1"; after that it is "1" or "0".
     */
    String landmarkRestricted = "";

    /**
     * Requests the office list and, when the reply's status is "true", rebuilds offices and the
     * spinner from its "office_list" array, then selects the entry whose id equals ofc_id.
     * Exceptions are printed and not shown to the user.
     */
    private void loadOffices(final String ofc_id) {

        // Stored before the request so approveOrReject has this office even if the reply never
        // arrives or fails.
        selectedOfficeId = ofc_id;

        AttendanceApiTask getOfficeList = new AttendanceApiTask(this, 54) {
            @Override
            protected void onPostExecute(String output) {
                super.onPostExecute(output);
                // progressDialog is this task's own dialog. This check runs outside the try
                // block, so a null dialog is not caught here.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                try {

                    if (response != null) {
                        JSONObject jResponse = new JSONObject(response);

                        String status = jResponse.getString("status");

                        if (status.equals("true")) {

                            JSONArray array = jResponse.getJSONArray("office_list");
                            JSONObject jsonObject;
                            OfficeItem officeItem;

                            /*Reset Array List*/
                            if (!offices.isEmpty()) {
                                // Clearing first keeps offices the same length and order as the
                                // names array built below.
                                offices.clear();
                            }

                            for (int i = 0; i < array.length(); i++) {
                                jsonObject = array.getJSONObject(i);
                                officeItem = new OfficeItem(jsonObject.getString("name"), jsonObject.getString("ofc_id"));
                                offices.add(officeItem);
                            }

                            if (offices.size() > 0) {
                                String[] branches = new String[offices.size()];
                                for (int i = 0; i < offices.size(); i++) {
                                    branches[i] = offices.get(i).getName();
                                }
                                // branches[i] is the name of offices.get(i), so spinner position i
                                // maps back to offices.get(i).
                                branchSpinner.setAdapter(createBranchAdapter(branches));

                                // Every match calls setSelection, so with duplicate ids the last
                                // one wins; with no match the spinner keeps its default first
                                // item, which a later approve or update then uses.
                                for (int j = 0; j < offices.size(); j++) {
                                    if (offices.get(j).getOfficeId().equals(ofc_id)) {
                                        branchSpinner.setSelection(j);
                                    }
                                }

                            }
                        }
                    }

                } catch (Exception err) {
                    err.printStackTrace();
                }

            }
        };

        getOfficeList.execute();
    }

    /**
     * Opens a range picker starting from today; a chosen range is stored in startDate and endDate
     * and shown as dd-MM-yyyy text, and cancelling switches live tracking back off.
     */
    private void showDateRangePicker() {

        final SmoothDateRangePickerFragment dpd = SmoothDateRangePickerFragment.newInstance(new SmoothDateRangePickerFragment.OnDateRangeSetListener() {
            @Override
            public void onDateRangeSet(SmoothDateRangePickerFragment view, int yearStart, int monthStart, int dayStart, int yearEnd, int monthEnd, int dayEnd) {
                // The picker's months start at zero, so ++ turns month index 2 into 3 before it is
                // used here and in the two strings below; day 5 of month index 2 is stored as
                // "Y-3-5".
                String date = "You picked the following date range: \nFrom " + dayStart + "/" + (++monthStart) + "/" + yearStart + " To " + dayEnd + "/" + (++monthEnd) + "/" + yearEnd;
                startDate = yearStart + "-" + monthStart + "-" + dayStart;
                endDate = yearEnd + "-" + monthEnd + "-" + dayEnd;

                try {
                    // Parsing with yyyy-MM-dd accepts the unpadded values, so "Y-3-5" is shown as
                    // "05-03-Y".
                    liveTrackDurationText.setText((new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(startDate))) + " to " + (new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(endDate))));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        dpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // liveTrackStatus is cleared before setChecked(false) because the checkbox
                // listener stays attached and fires; with the status empty it takes the branch
                // that switches tracking off without the confirmation dialog.
                liveTrackStatus = "";
                liveTrackFlag = 0;
                liveTrackCheckBox.setChecked(false);
                liveTrackLayout.setVisibility(View.GONE);
            }
        });

        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());

        // Days before today cannot be picked.
        dpd.setMinDate(now);

        dpd.setAccentColor(getResources().getColor(R.color.colorPrimaryTransNew));
        dpd.show(getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Sends the edited record in the order employee, trimmed name, officeId, current user,
     * tracking flag, start, end, landmark flag, and toasts the server's message whatever the
     * status. The update button sets officeId from the spinner just before calling this when the
     * branch row is shown.
     */
    private void submitUpdate() {

        AttendanceApiTask updateEmploteeDetails = new AttendanceApiTask(this, 70) {
            @Override
            protected void onPostExecute(String output) {
                super.onPostExecute(output);
                // loadingDialog is not a field of this activity, so it is the task's own.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                try {
                    if (response != null) {

                        JSONObject jResponse = new JSONObject(response);

                        if (jResponse.getString("status").equals("true")) {
                            Toast.makeText(ApproveRejectActivity.this, jResponse.getString("message"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ApproveRejectActivity.this, jResponse.getString("message"), Toast.LENGTH_SHORT).show();

                        }
                    }

                } catch (JSONException err) {
                    err.printStackTrace();
                }
            }
        };

        updateEmploteeDetails.execute(employeeId, nameInput.getText().toString().trim(), officeId, currentUserId, String.valueOf(liveTrackFlag), startDate, endDate, landmarkRestricted);
    }

    /**
     * Builds the spinner adapter over the office names: open dropdown rows get a white background,
     * black text and padding, while the closed spinner shows the selected name at size 17, left
     * aligned, in colorBlackTransNew.
     */
    public ArrayAdapter createBranchAdapter(String[] brnchName) {
        // Looked up once here and captured by the adapter's getView.
        int color_id = ApproveRejectActivity.this.getResources().getColor(R.color.colorBlackTransNew);

        return new ArrayAdapter<String>(ApproveRejectActivity.this, android.R.layout.simple_spinner_item, android.R.id.text1, brnchName) {


            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);

                view.setPadding(10, 15, 0, 15);
                view.setBackgroundColor(Color.WHITE);
                ((TextView) view).setTextColor(Color.BLACK);
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (position != getCount()) {
                    ((TextView) view).setTextSize(17);
                    ((TextView) view).setGravity(Gravity.LEFT);
                    ((TextView) view).setTextColor(color_id);
                } else {
                    ((TextView) view).setTextColor(Color.parseColor("#808080"));
                }
                return view;
            }
        };
    }

    /**
     * Creates a new non-cancellable dialog in the progressDialog field on each call; the detail
     * reply in onCreate closes the one made there.
     */
    public void showProgressDialog() {
        progressDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);
        progressDialog.setTitle("Processing");
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Handler for the approve and reject buttons. It sends "1" for approve or "2" for reject, with
     * the current user, the employee, the shown mobile number and selectedOfficeId. Any other view
     * id leaves the status empty. Without network it only shows a toast.
     */
    public void approveOrReject(View v) {

        String approveRejStatus = "";

        switch (v.getId()) {

            case R.id.btnApprove:
                approveRejStatus = "1";
                break;
            case R.id.btnReject:
                approveRejStatus = "2";
                break;
        }

        if (new DeviceStateHelper().isNetworkAvailable()) {

            // While the branch row is visible the office comes from the spinner. Until the office
            // list loads, an empty spinner reports position -1 and selectedOfficeId is kept.
            if (branchLayout.getVisibility() == View.VISIBLE && branchSpinner.getSelectedItemPosition() >= 0) {
                // Only a change of office overwrites selectedOfficeId; with the spinner at
                // position 1, for example, the id of offices.get(1) is sent.
                if (!selectedOfficeId.equals(offices.get(branchSpinner.getSelectedItemPosition()).getOfficeId())) {
                    selectedOfficeId = offices.get(branchSpinner.getSelectedItemPosition()).getOfficeId();
                }
            }

            AttendanceApiTask attendanceRequestTask = new AttendanceApiTask(this, 4) {
                @Override
                protected void onPostExecute(String output) {
                    super.onPostExecute(output);
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    try {

                        if (response != null) {
                            JSONObject jResponse = new JSONObject(response);

                            // The server's message is shown whatever the status.
                            Toast.makeText(ApproveRejectActivity.this, jResponse.getString("message").toString(), Toast.LENGTH_LONG).show();

                            if (jResponse.getString("status").equals("true")) {
                                // When the screen was opened with the "activity" extra, the
                                // "UpdateList" broadcast goes out before this screen closes;
                                // finish runs on every successful reply.
                                if (getIntent().hasExtra("activity")) {
                                    ApproveRejectActivity.this.sendBroadcast(new Intent("UpdateList"));
                                    onBackPressed();
                                }
                                finish();
                            }
                        }
                    } catch (Exception err) {
                        err.printStackTrace();
                    }

                }
            };

            attendanceRequestTask.execute(approveRejStatus, currentUserId, employeeId, mobileText.getText().toString().trim(), selectedOfficeId);

        } else {
            Toast.makeText(ApproveRejectActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        switch (compoundButton.getId()) {
            case R.id.checkBoxLiveTrack:

                if (isChecked) {
                    liveTrackFlag = 1;
                    //Live Track ON
                    showDateRangePicker();
                    liveTrackLayout.setVisibility(View.VISIBLE);
                } else {
                    if (liveTrackStatus.equals("1")) {
                        //Live Track Existing

                        AlertDialog.Builder builder = new AlertDialog.Builder(ApproveRejectActivity.this, R.style.MyAlertDialogStyle);

                        // Setting Dialog Title
                        builder.setTitle("Warning!");

                        // Setting Dialog Message
                        builder.setMessage("Are you sure want to off live track ?");

                        // Setting Cancelable
                        builder.setCancelable(false);

                        // Setting  Button
                        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The listener is detached while re-checking, so undoing the
                                // uncheck does not set the flag or open the picker again.
                                liveTrackCheckBox.setOnCheckedChangeListener(null);
                                liveTrackCheckBox.setChecked(true);
                                liveTrackCheckBox.setOnCheckedChangeListener(ApproveRejectActivity.this);
                            }
                        });
                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                //Live Tack OFF
                                liveTrackFlag = 0;
                                // Confirmed: the same reset as the plain off branch below.
                                startDate = "";
                                endDate = "";
                                liveTrackLayout.setVisibility(View.GONE);
                                liveTrackDurationText.setText("");
                            }
                        });

                        builder.show();
                    } else {
                        //Live Tack OFF
                        liveTrackFlag = 0;
                        startDate = "";
                        endDate = "";
                        liveTrackLayout.setVisibility(View.GONE);
                        liveTrackDurationText.setText("");
                    }
                }

                break;
            case R.id.checkBoxLandMarkRestrict:
                if (isChecked) {
                    landmarkRestricted = "1";
                } else {
                    landmarkRestricted = "0";
                }
                break;
            default:
                break;

        }

    }

    /**
     * Binds the views, reads the current user id and picks which controls to show. It then
     * requests the employee's details and wires the update button last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_approve_reject);

        branchSpinner = findViewById(R.id.spnBranch);
        nameInput = findViewById(R.id.txtUsername);
        mobileText = findViewById(R.id.txtMobile);
        emailText = findViewById(R.id.txtEmail);
        officeNameText = findViewById(R.id.txtOfficeName);
        branchLayout = findViewById(R.id.lnrForBranch);
        branchNameText = findViewById(R.id.txtBranchName);
        approveButton = findViewById(R.id.btnApprove);
        rejectButton = findViewById(R.id.btnReject);
        profileImage = findViewById(R.id.imageViewProfile);
        toolbar = findViewById(R.id.toolbar);
        updateButton = findViewById(R.id.btnUpdate);
        buttonLayout = findViewById(R.id.linearButton);
        secondButtonLayout = findViewById(R.id.linearButton2);
        liveTrackLayout = findViewById(R.id.lnrLiveTrack);
        liveTrackCheckBox = findViewById(R.id.checkBoxLiveTrack);
        landmarkCheckBox = findViewById(R.id.checkBoxLandMarkRestrict);

        liveTrackDurationText = findViewById(R.id.txtLiveTrackDuration);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));

        // Hides the soft keyboard if a view already has focus.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        //To fetch current user id
        dbHelper = new AttendanceDbHelper(this);
        // Only the first row is read; with an empty table currentUserId stays null and is sent
        // that way.
        Cursor tableData = dbHelper.runQuery("select user_detail.user_id from user_detail");

        if (tableData.moveToFirst()) {
            currentUserId = tableData.getString(tableData.getColumnIndex("user_id"));
        }
        tableData.close();

        // With the "activity" extra, emp_status and otp_status pick the controls. "0" and "1"
        // shows approve/reject; "1" and "1" locks the name and shows the update row with both
        // checkboxes; any other pair hides all of them. Without the extra the layout's own
        // visibilities stay.
        if (getIntent().hasExtra("activity")) {

            employeeId = getIntent().getStringExtra("emp_id");
            employeeStatus = getIntent().getStringExtra("emp_status");

            if (getIntent().getStringExtra("emp_status").equals("0") && getIntent().getStringExtra("otp_status").equals("1")) {
                buttonLayout.setVisibility(View.VISIBLE);
                secondButtonLayout.setVisibility(View.GONE);
                liveTrackCheckBox.setVisibility(View.GONE);
                landmarkCheckBox.setVisibility(View.GONE);

            } else if (getIntent().getStringExtra("emp_status").equals("1") && getIntent().getStringExtra("otp_status").equals("1")) {
                nameInput.setEnabled(false);
                secondButtonLayout.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.GONE);
                liveTrackCheckBox.setVisibility(View.VISIBLE);
                landmarkCheckBox.setVisibility(View.VISIBLE);

            } else {
                buttonLayout.setVisibility(View.GONE);
                secondButtonLayout.setVisibility(View.GONE);
                liveTrackCheckBox.setVisibility(View.GONE);
                landmarkCheckBox.setVisibility(View.GONE);
            }

        } else {
            // Here the id comes from a different extra key, and employeeStatus stays empty.
            employeeId = getIntent().getStringExtra("empId");
        }

        // Attached after the initial setup; the reply handler below detaches them around its own
        // setChecked calls.
        liveTrackCheckBox.setOnCheckedChangeListener(this);
        landmarkCheckBox.setOnCheckedChangeListener(this);

        if (new DeviceStateHelper().isNetworkAvailable()) {

            // show progress
            showProgressDialog();

            // The dialog shown above and this task's own dialog are closed at the end of this
            // handler; with the branch row visible, loadOffices shows and closes its own.
            AttendanceApiTask employeeDetails = new AttendanceApiTask(this, 3) {
                @Override
                protected void onPostExecute(String output) {
                    super.onPostExecute(output);

                    try {

                        if (response != null) {
                            JSONObject jResponse = new JSONObject(response);

                            String status = jResponse.getString("status");

                            if (status.equals("true")) {

                                // Only the first element of the "response" array is used.
                                JSONObject jObject = jResponse.getJSONArray("response").getJSONObject(0);

                                nameInput.setText(jObject.getString("full_name"));
                                emailText.setText(jObject.getString("email"));
                                mobileText.setText(jObject.getString("mobile_number"));
                                officeNameText.setText(jObject.getString("head_office_name"));
                                branchNameText.setText(jObject.getString("ofc_name"));

                                // for branches
                                if (jObject.getString("isVisibleBranchOffice").equals("0")) {
                                    branchLayout.setVisibility(View.GONE);
                                    officeId = jObject.getString("office_id");
                                } else {
                                    branchLayout.setVisibility(View.VISIBLE);

                                    // The spinner is filled by loadOffices, which preselects this
                                    // office and sets selectedOfficeId to it.
                                    loadOffices(jObject.getString("office_id"));

                                }

                                if (jObject.getString("landmark_restricted").equals("1")) {
                                    // Detaching the listener keeps this initial check from running
                                    // onCheckedChanged, so landmarkRestricted is set by hand.
                                    landmarkCheckBox.setOnCheckedChangeListener(null);
                                    landmarkCheckBox.setChecked(true);
                                    landmarkRestricted = "1";
                                    landmarkCheckBox.setOnCheckedChangeListener(ApproveRejectActivity.this);
                                }

                                if (jObject.getString("live_track").equals("1")) {
                                    //Live Track --- ON
                                    liveTrackCheckBox.setOnCheckedChangeListener(null);
                                    // Checked without the listener, so the picker does not open
                                    // and liveTrackFlag is left as it is; liveTrackStatus marks
                                    // the existing track instead.
                                    liveTrackCheckBox.setChecked(true);
                                    liveTrackStatus = "1";
                                    liveTrackCheckBox.setOnCheckedChangeListener(ApproveRejectActivity.this);
                                    liveTrackLayout.setVisibility(View.VISIBLE);
                                    // The reply's dates are kept, so an update resends them unless
                                    // the range is changed or tracking is turned off.
                                    startDate = jObject.getString("start_date");
                                    endDate = jObject.getString("end_date");
                                    try {
                                        liveTrackDurationText.setText((new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(jObject.getString("start_date")))) + " to " + (new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(jObject.getString("end_date")))));
                                    } catch (Exception err) {
                                        err.printStackTrace();
                                    }

                                } else {
                                    //Live Track --- OFF
                                    liveTrackLayout.setVisibility(View.GONE);
                                }

                                // Picasso loads the photo URL into the image view in the
                                // background.
                                Picasso.get().load(jObject.getString("photo")).into(profileImage);
                            }
                        }
                    } catch (Exception err) {
                        err.printStackTrace();
                    }

                    // inside this task, progressDialog is the task's own; the activity's is closed too
                    if (progressDialog.isShowing() || ApproveRejectActivity.this.progressDialog.isShowing()) {
                        progressDialog.dismiss(); ApproveRejectActivity.this.progressDialog.dismiss();
                    }

                }
            };

            // Sends the employee id and status; the form stays empty until this reply arrives.
            employeeDetails.execute(employeeId, employeeStatus);

        } else {
            Toast.makeText(ApproveRejectActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }


        // Update handler: needs network and a non-empty trimmed name before it calls submitUpdate.
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (new DeviceStateHelper().isNetworkAvailable()) {

                    if (!nameInput.getText().toString().trim().equals("")) {

                        if (branchLayout.getVisibility() == View.VISIBLE) {
                            // Until the office list loads, an empty spinner reports position -1
                            // and the preselected office is used.
                            int position = branchSpinner.getSelectedItemPosition();
                            officeId = position >= 0 ? offices.get(position).getOfficeId() : selectedOfficeId;
                        }

                        submitUpdate();

                    } else {
                        Toast.makeText(ApproveRejectActivity.this, "Enter Employee Name", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(ApproveRejectActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * The toolbar's home arrow behaves like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            onBackPressed(); // close this activity and return to preview activity (if there is any)
        }

        return super.onOptionsItemSelected(item);
    }
}
