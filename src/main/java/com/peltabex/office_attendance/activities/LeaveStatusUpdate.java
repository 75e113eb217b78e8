/*
 * Shows one employee's leave request so a reviewer can set its status, attach an optional photo
 * and submit the decision. onCreate reads the request details from the launching intent's extras,
 * fills the views, wires the click handlers and then starts a balance lookup whose result fills
 * the balance, unpaid-leave and pending-leave views. Tapping the image area offers camera or
 * gallery; onActivityResult routes request codes 1 and 101 to helpers that compress the picture to
 * JPEG and keep it Base64-encoded in encodedImage. The update button sends that string with the
 * spinner choice, approval reason and unpaid count through LeaveStatusTask. Tapping a count label
 * fetches the employee's records for that status into the shared leaveRecords list and lists them
 * in a bottom sheet through the inner adapter.
 */
package com.peltabex.office_attendance.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.peltabex.office_attendance.background_works.LeaveStatusTask;
import com.peltabex.office_attendance.model_classes.LeaveRecord;
import com.peltabex.office_attendance.model_classes.StoragePermissionHelper;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaveStatusUpdate extends AppCompatActivity {

    ImageView imageView;
    /**
     * Base64 text of the attached photo as JPEG at quality 90; it starts empty so an update can be
     * sent with no photo, and a failed gallery read resets it to empty.
     */
    String encodedImage = "";
    TextView toFhDayText,fromFhDayText, balanceLabel;
    LinearLayout imageLayout;
    TextView nameText;

    EditText unpaidLeavesInput;
    EditText balanceInput;
    EditText approvalReasonInput;
    Button updateButton;
    TextView applyText;
    TextView fromText;
    TextView toText;
    TextView reasonText;
    TextView remarkText;
    Toolbar toolbar;
    TextView leaveTypeText;
    String leaveId;
    String employeeId;
    String employeeName;
    String fromDate;
    String toDate;
    String applyDate;
    String leaveStatus;
    String reason;
    TextView leaveTypeNameText;
    Spinner statusSpinner;
    /**
     * Filled by showLeaveRecords and cleared at the start of each call; the adapter built there
     * holds this same list instance.
     */
    List<LeaveRecord> leaveRecords = new ArrayList<>();
    TextView pendingLeaveText;
    TextView approvedLeaveText;
    TextView rejectedLeaveText;
    LeaveStatusUpdate.LeaveRecordAdapter recordAdapter;

    /**
     * Returns the default display's height in pixels, which showLeaveRecords uses as the bottom
     * sheet's peek height so the sheet opens at full height instead of partly collapsed.
     */
    private int getScreenHeight() {
        Display display = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;

        return displayHeight;
    }

    /**
     * Reads the small bitmap that an image-capture intent without an output URI returns in the
     * "data" extra, compresses it to JPEG at quality 90, and replaces encodedImage with its Base64
     * text before showing it.
     */
    private void showCapturedImage(Intent data) {
        Bitmap photo = (Bitmap) data.getExtras().get("data");

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();

        encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
        Log.e("base64", "-----" + encodedImage);
        imageView.setImageBitmap(photo);
    }

    private void showImagePicker() {
        // The listener below matches the tapped entry by its label text, so these strings and the
        // comparisons there must stay identical.
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");


        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                // The permission check runs on every tap, Cancel included; camera or gallery opens
                // only when it returns true, otherwise the tap starts nothing.
                boolean result = StoragePermissionHelper.checkStoragePermission(LeaveStatusUpdate.this);
                if (items[item].equals("Take Photo")) {
                    if (result)
                        openCamera();

                } else if (items[item].equals("Choose from Library")) {
                    if (result)
                        openGallery();
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Request code 1 must match the gallery branch in onActivityResult, or the picked image is
     * ignored.
     */
    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), 1);


    }

    /**
     * Request code 101 must match the camera branch in onActivityResult.
     */
    private void openCamera() {

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, 101);

    }

    /**
     * Loads the full picked image from the returned content URI, re-encodes it as JPEG at quality
     * 90 and stores its Base64 text, replacing any earlier camera photo.
     */
    private void showLibraryImage(Intent data) {
        Bitmap bitmap = null;
        // If data is null, encodedImage keeps its earlier value; if decoding throws, it is cleared.
        // In both cases the view is given the null bitmap.
        if (data != null) {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();

                encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);

            } catch (IOException e) {
                encodedImage = "";
                e.printStackTrace();
            }
        }
        Log.e("base64", "-----" + encodedImage);
        imageView.setImageBitmap(bitmap);


    }

    /**
     * Opens the bottom sheet first and only then requests the employee's records for the given
     * status, so the list is empty until the reply arrives. The heading maps "Approve" to
     * "Approved Leave", "Pending" to "Pending Leave" and any other value, such as "Reject", to
     * "Rejected Leave".
     */
    public void showLeaveRecords(String leavestatus) {
        // Clearing first keeps records from an earlier sheet out of this one.
        leaveRecords.clear();
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View sheetView = this.getLayoutInflater().inflate(R.layout.leave_status_wise_record_list, null);
        bottomSheetDialog.setContentView(sheetView);
        BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) sheetView.getParent());
        int screenHeight = getScreenHeight();
        mBehavior.setPeekHeight(screenHeight);

        bottomSheetDialog.show();
        RecyclerView rv = sheetView.findViewById(R.id.recyclerViewForLeaveRecords);
        TextView statusText = sheetView.findViewById(R.id.txtLeaveStatus);
        statusText.setText(leavestatus.equals("Approve") ? "Approved Leave" : leavestatus.equals("Pending") ? "Pending Leave" : "Rejected Leave");
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(LeaveStatusUpdate.this, LinearLayoutManager.VERTICAL, false);
        rv.setHasFixedSize(true);


        rv.setLayoutManager(layoutManager);
        // The array passed to execute carries the status and then the employee id, in that order.
        new AttendanceApiTask(LeaveStatusUpdate.this, 63) {

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // Dismisses the task's progress dialog once the reply is handled here.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                int i = 0;
                try {


                    // The reply must be a JSON object with a "leaverecord" array whose elements
                    // each have all five string keys; a missing key throws inside the loop, and
                    // since the adapter is set only after the loop, partly parsed records are not
                    // shown.
                    if (response != null) {
                        JSONObject object = new JSONObject(response);

                        JSONArray array = object.getJSONArray("leaverecord");
                        JSONObject jsonObject = null;

                        for (i = 0; i < array.length(); i++) {

                            jsonObject = array.getJSONObject(i);
                            // The serial number is the array index plus one, so the third element
                            // becomes "3" and bindRow shows it as "3 .".
                            LeaveRecord leaveRecord = new LeaveRecord(String.valueOf(i + 1),
                                    jsonObject.getString("from_date"),
                                    jsonObject.getString("to_date"),
                                    jsonObject.getString("leave_type"),
                                    jsonObject.getString("reason"),
                                    jsonObject.getString("remark"));


                            leaveRecords.add(leaveRecord);

                        }
                        recordAdapter = new LeaveRecordAdapter(LeaveStatusUpdate.this, leaveRecords);
                        rv.setAdapter(recordAdapter);
                    }

                } catch (Exception e) {


                }

            }


        }.execute(new String[]{leavestatus, employeeId});
    }

    /**
     * Requests the balance for the given leave type id and this employee. The reply is read from
     * the task's empId field; an empty string leaves the views unchanged, and otherwise it must
     * parse as JSON with "balance" and "un_paid_leave" keys.
     */
    public void loadLeaveBalance(final String leaveType) {

        new AttendanceApiTask(LeaveStatusUpdate.this, 19) {

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (!empId.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(empId);

                        // For a balance of "4", the pending label shows an underlined "4 days" and
                        // the balance field gets "4"; because that label no longer reads "0",
                        // tapping it opens the Pending list.
                        SpannableString spanString = new SpannableString(jsonObject.getString("balance") + " days");
                        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
                        pendingLeaveText.setText(spanString);
                        balanceInput.setText(jsonObject.getString("balance"));
                        unpaidLeavesInput.setText(jsonObject.getString("un_paid_leave"));

                    } catch (Exception e) {


                    }
                }

            }


        }.execute(new String[]{leaveType, employeeId});
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled, so a cancelled camera or gallery leaves encodedImage and the
        // preview unchanged.
        if (resultCode == RESULT_OK) {

            if (requestCode == 1) {
                showLibraryImage(data);


            } else if (requestCode == 101) {
                showCapturedImage(data);
            }
        }


    }

    /**
     * The launching intent must carry extras, since every field read below goes through bb; a
     * missing key just yields null text in its view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leave_status_update);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);


        Objects.requireNonNull(getSupportActionBar()).setTitle("Update Leave Status");


        Bundle bb = getIntent().getExtras();
        leaveId = bb.getString("lid");
        employeeId = bb.getString("emp_id");
        employeeName = bb.getString("name");
        fromDate = bb.getString("fromdate");
        toDate = bb.getString("todate");
        reason = bb.getString("reason");
        applyDate = bb.getString("applydate");
        leaveStatus = bb.getString("statusss");
        toFhDayText = (TextView) findViewById(R.id.txtToFHday);
        fromFhDayText = (TextView) findViewById(R.id.txtFromFHday);
        fromFhDayText.setText(bb.getString("fromFHDay"));
        toFhDayText.setText(bb.getString("toFHDay"));

        balanceLabel = (TextView) findViewById(R.id.txtLeaveBalanceText);
        balanceLabel.setText(bb.getString("leaveTypeName")+" balance");
        nameText = (TextView) findViewById(R.id.name);
        applyText = (TextView) findViewById(R.id.apply);
        imageView = findViewById(R.id.ivImage);

        fromText = (TextView) findViewById(R.id.from);
        toText = (TextView) findViewById(R.id.to);
        imageLayout = findViewById(R.id.rel_img);
        reasonText = (TextView) findViewById(R.id.reason);
        unpaidLeavesInput = (EditText) findViewById(R.id.unpaid_leaves);
        approvalReasonInput = (EditText) findViewById(R.id.app_reason);
        statusSpinner = (Spinner) findViewById(R.id.status);
        updateButton = (Button) findViewById(R.id.update);
        leaveTypeNameText = (TextView) findViewById(R.id.txtLeaveTypeName);
        leaveTypeText = (TextView) findViewById(R.id.txtLeaveType);
        leaveTypeText.setText(bb.getString("leaveTypeName"));

        pendingLeaveText = (TextView) findViewById(R.id.txtPendingLeave);
        // Each count label starts at "0", and its click handler treats exactly that text as having
        // nothing to list, showing a toast instead of opening the sheet.
        pendingLeaveText.setText("0");
        pendingLeaveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!pendingLeaveText.getText().toString().equals("0")) {
                    showLeaveRecords("Pending");
                } else {
                    Toast.makeText(LeaveStatusUpdate.this, "No Pending Leave !", Toast.LENGTH_SHORT).show();
                }
            }
        });
        approvedLeaveText = (TextView) findViewById(R.id.txtApprovedLeave);
        approvedLeaveText.setText("0");
        approvedLeaveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String approvedLeave = approvedLeaveText.getText().toString();
                if (!approvedLeave.equals("0")) {
                    showLeaveRecords("Approve");
                } else {
                    Toast.makeText(LeaveStatusUpdate.this, "No Approved Leave !", Toast.LENGTH_SHORT).show();
                }

            }
        });


        rejectedLeaveText = (TextView) findViewById(R.id.txtRejectedLeave);
        rejectedLeaveText.setText("0");
        rejectedLeaveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String approvedLeave = rejectedLeaveText.getText().toString();
                if (!approvedLeave.equals("0")) {
                    showLeaveRecords("Reject");
                } else {
                    Toast.makeText(LeaveStatusUpdate.this, "No Rejected Leave !", Toast.LENGTH_SHORT).show();
                }
            }
        });
        balanceInput = (EditText) findViewById(R.id.edtLeaveBalance);
        remarkText=(TextView) findViewById(R.id.txtemployeeRemark);

        leaveTypeNameText.setText(bb.getString("leaveTypeName") + " Balance ");
        nameText.setText(employeeName);
        fromText.setText(fromDate);
        toText.setText(toDate);
        applyText.setText(applyDate);
        reasonText.setText(reason);
        remarkText.setText(getIntent().
                getStringExtra
                ("user_remark"));
        // Tapping the image area is the only path to the camera or gallery picker.
        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImagePicker();


            }
        });

        // Spinner entries come from the status string array resource; the selected text becomes
        // the status sent on update.
        ArrayAdapter<String> adapter_status = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.status));

        // Specify the layout to use when the list of choices appears
        adapter_status.
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        statusSpinner.setAdapter(adapter_status);

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks the unpaid-leave field before the approval reason, and only when both are
                // non-empty is the task built; the photo stays optional because encodedImage may
                // be empty.
                if (unpaidLeavesInput.getText().toString().equals("")) {
                    Toast.makeText(LeaveStatusUpdate.this, "Please fill Total unpaid leaves.", Toast.LENGTH_SHORT).show();
                } else if (approvalReasonInput.getText().toString().equals("")) {
                    Toast.makeText(LeaveStatusUpdate.this, "Please give Approval reason.", Toast.LENGTH_SHORT).show();
                } else {
                    String yourAnswer = statusSpinner.getSelectedItem().toString();
                    // Splits on two single quotes and keeps the part before them, so "Approve''x"
                    // becomes "Approve"; a label without that sequence gives one element, the
                    // whole label.
                    String[] sstt = yourAnswer.split("''");


                    // The task receives the leave id, employee id, trimmed status, approval
                    // reason, encoded image and unpaid-leave count in this order.
                    LeaveStatusTask leaveStatusTask = new LeaveStatusTask(LeaveStatusUpdate.this, leaveId, employeeId,
                            sstt[0].trim(), approvalReasonInput.getText().
                            toString(), encodedImage, unpaidLeavesInput.getText().
                            toString());

                    leaveStatusTask.execute();
                }

            }
        });


        // The balance load starts last, after every view it writes (pendingLeaveText,
        // balanceInput, unpaidLeavesInput) has been looked up.
        loadLeaveBalance(bb.getString("leaveTypeId"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button behaves like the system back action.
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }



    /**
     * Wraps the list it is given without copying it, so item count and row contents follow that
     * list.
     */
    private class LeaveRecordAdapter extends RecyclerView.Adapter {

        Context context;
        List<LeaveRecord> records;

        LeaveRecordAdapter(Context c, List<LeaveRecord> s) {
            this.context = c;
            records = s;
        }

        /**
         * The second parameter receives the view type from onCreateViewHolder, not a position;
         * every row uses the same layout.
         */
        public LeaveStatusUpdate.LeaveRecordAdapter.RecordViewHolder inflateRow(ViewGroup parent, int position) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.leave_history_row, parent, false);
            LeaveStatusUpdate.LeaveRecordAdapter.RecordViewHolder crvh = new LeaveStatusUpdate.LeaveRecordAdapter.RecordViewHolder(v);
            return crvh;
        }


        /**
         * Fills the six row views from the record at pos, wrapping the reason in parentheses, so
         * "sick" shows as "( sick )", and adding " ." after the serial number.
         */
        public void bindRow(LeaveStatusUpdate.LeaveRecordAdapter.RecordViewHolder holder, final int pos) {


            holder.remarkView.setText(records.get(pos).getRemark());
            holder.toDateView.setText(records.get(pos).getToDate());
            holder.fromDateView.setText(records.get(pos).getFromDate());
            holder.remarkView.setText(records.get(pos).getRemark());
            holder.reasonView.setText("( "+records.get(pos).getReason()+" )");
            holder.leaveTypeView.setText (records.get(pos).getLeaveType());
            holder.srNoView.setText(records.get(pos).getSrNo()+" .");


        }

        @Override
        public int getItemCount() {

            return records.size();


        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRow((LeaveStatusUpdate.LeaveRecordAdapter.RecordViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateRow(parent, viewType);
        }


        /**
         * Looks up the row's six TextViews once when a row is inflated, so bindRow can reuse them
         * each time the row is rebound.
         */
        class RecordViewHolder extends RecyclerView.ViewHolder {
            TextView srNoView;
            TextView toDateView;
            TextView fromDateView;
            TextView remarkView;
            TextView leaveTypeView;
            TextView reasonView;

            public RecordViewHolder(View v) {
                super(v);
                getLayoutPosition();
                leaveTypeView = (TextView) v.
                        findViewById(R.id.txtLeaveType);
                reasonView = (TextView) v.
                        findViewById(R.id.txtLeaveReason);
                fromDateView = (TextView) v.
                        findViewById(R.id.txtFromDate);
                toDateView = (TextView) v.
                        findViewById(R.id.txtToDate);
                remarkView = (TextView) v.
                        findViewById(R.id.txtRemark);
                srNoView = (TextView) v.
                        findViewById(R.id.txtSrno);


            }


        }


    }

}
