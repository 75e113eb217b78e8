/*
 * Lists attendance regularization requests on two tabs: requests waiting for this user's approval,
 * and the user's own requests. A single flag, showingApprovalTab, records which tab is shown.
 * onCreate selects the own-requests tab and loads it, and changeButtonColor switches tabs and
 * reloads the chosen list. Tapping an approval row opens a dialog whose Approve or Reject button
 * calls submitDecision, which asks for confirmation, sends the decision through AttendanceApiTask
 * and reloads the approval list on success. Each list load drops its result if the user switched
 * tabs before it returned.
 */
package com.peltabex.office_attendance.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.adapters.DeviationListAdapter;
import com.peltabex.office_attendance.adapters.MyRequestListAdapter;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.model_classes.AttendanceCorrection;
import com.peltabex.office_attendance.model_classes.Complain;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;

import java.util.ArrayList;

public class DeviationListToApproval extends AppCompatActivity {
    Toolbar toolbar;
    Button approveTabButton;
    Button myRequestTabButton;
    TextView emptyMessageView;
    ProgressBar progressBar;

    private ListView approvalListView;
    private ListView myRequestListView;
    private DeviationListAdapter approvalAdapter;
    private MyRequestListAdapter myRequestAdapter;
    /**
     * Replaced by the task's deviations list on each approval load; item clicks index into it, so
     * it must match what the approval list shows.
     */
    public ArrayList<Complain> approvalItems = new ArrayList<>();
    public ArrayList<AttendanceCorrection> myRequestItems = new ArrayList<>();
    /**
     * The approve/reject detail dialog that is currently open; kept as a field so a successful
     * submission can close it from the task callback.
     */
    Dialog dialog;
    /**
     * Starts false, matching the own-requests tab that onCreate selects; both load callbacks read
     * it to drop results for a tab that is no longer shown.
     */
    private boolean showingApprovalTab = false;

    /**
     * Fetches the approval list only when DeviceStateHelper reports a network; when offline,
     * nothing is shown or changed.
     */
    private void loadApprovalList() {
        if (new DeviceStateHelper().isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            new AttendanceApiTask(DeviationListToApproval.this, 27) {

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    progressBar.setVisibility(View.GONE);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // The user may have switched to the own-requests tab while this request ran;
                    // rendering now would change the visibility of the list and the empty message
                    // on the tab being shown.
                    if (!showingApprovalTab) {
                        return;
                    }
                    if (deviations.size() > 0) {
                        emptyMessageView.setVisibility(View.GONE);
                        approvalListView.setVisibility(View.VISIBLE);
                        // The field now points at the task's list, and a fresh adapter is built on
                        // it.
                        approvalItems = deviations;
                        approvalAdapter = new DeviationListAdapter(DeviationListToApproval.this, approvalItems);
                        approvalListView.setAdapter(approvalAdapter);
                        approvalAdapter.notifyDataSetChanged();
                    } else {
                        approvalListView.setVisibility(View.GONE);
                        emptyMessageView.setVisibility(View.VISIBLE);
                    }
                }

            }.execute();
        }
    }

    /**
     * Same flow as loadApprovalList, for the user's own requests read from the task's
     * attendanceRecords2 list.
     */
    private void loadMyRequests() {
        if (new DeviceStateHelper().isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            new AttendanceApiTask(DeviationListToApproval.this, 28) {

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    progressBar.setVisibility(View.GONE);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Mirror of the check in loadApprovalList: these results are dropped once the
                    // approval tab is active.
                    if (showingApprovalTab) {
                        return;
                    }
                    if (attendanceRecords2.size() > 0) {
                        emptyMessageView.setVisibility(View.GONE);
                        myRequestListView.setVisibility(View.VISIBLE);
                        myRequestItems = attendanceRecords2;
                        myRequestAdapter = new MyRequestListAdapter(DeviationListToApproval.this, myRequestItems);
                        myRequestListView.setAdapter(myRequestAdapter);
                        myRequestAdapter.notifyDataSetChanged();
                    } else {
                        myRequestListView.setVisibility(View.GONE);
                        emptyMessageView.setVisibility(View.VISIBLE);
                    }
                }

            }.execute();
        }
    }

    /**
     * Reloads only the approval list; submitDecision calls it after a successful decision.
     */
    public void reloadList() {
        loadApprovalList();
    }

    /**
     * Asks for confirmation, then sends one decision. Status "A" maps to action id 1 and any other
     * status to 2, so "R" from the Reject button sends 2. The seven values reach the task in the
     * order listed in execute.
     */
    public void submitDecision(String status, String reqSn, String remark, String byEmployeeId, String complainDate, String empInTime, String empOutTime) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Final Submission");
        builder.setMessage("Are you sure ?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                String actionID = "";
                if (status.equals("A")) {
                    actionID = "1";
                } else {
                    actionID = "2";
                }
                new AttendanceApiTask(DeviationListToApproval.this, 29) {

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Success is only the exact text "true"; a null or any other response
                        // shows the failure toast.
                        if ("true".equals(response)) {
                            reloadList();
                            Toast.makeText(DeviationListToApproval.this, "submission successful !", Toast.LENGTH_SHORT).show();
                            // Here dialog is the confirmation's DialogInterface, which shadows the
                            // field, so the detail dialog is reached through
                            // DeviationListToApproval.this.dialog.
                            dialog.dismiss();
                            DeviationListToApproval.this.dialog.dismiss();
                        } else {
                            Toast.makeText(DeviationListToApproval.this, "Problem to submission !", Toast.LENGTH_SHORT).show();
                            // On failure only the confirmation closes; the detail dialog stays
                            // open with its remark so the user can try again.
                            dialog.dismiss();
                        }
                    }

                }.execute(actionID, reqSn, remark, byEmployeeId, complainDate, empInTime, empOutTime);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }


    /**
     * Switches tabs by the clicked view's id. The chosen tab's button gets a white background and
     * accent text, the other gets btn_normal and white text, and the chosen list is shown and
     * reloaded. Ids other than the two tab buttons do nothing.
     */
    public void changeButtonColor(View v) {
        switch (v.getId()) {
            case R.id.btForRequestForApprove: {
                showingApprovalTab = true;
                approvalListView.setVisibility(View.VISIBLE);
                myRequestListView.setVisibility(View.GONE);
                approveTabButton.setBackgroundColor(Color.WHITE);
                approveTabButton.setTextColor(getResources().getColor(R.color.colorAccentTrans));
                myRequestTabButton.setBackground(getResources().getDrawable(R.drawable.btn_normal));
                myRequestTabButton.setTextColor(Color.WHITE);
                loadApprovalList();
                break;
            }
            case R.id.btmyRequest: {
                showingApprovalTab = false;
                approvalListView.setVisibility(View.GONE);
                myRequestListView.setVisibility(View.VISIBLE);
                myRequestTabButton.setBackgroundColor(Color.WHITE);
                myRequestTabButton.setTextColor(getResources().getColor(R.color.colorAccentTrans));
                approveTabButton.setBackground(getResources().getDrawable(R.drawable.btn_normal));
                approveTabButton.setTextColor(Color.WHITE);
                loadMyRequests();
                break;
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deviation_approval);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        progressBar = (ProgressBar) toolbar.findViewById(R.id.toolbar_progress_bar);
        getSupportActionBar().setTitle("Regularization");

        approveTabButton = (Button) findViewById(R.id.btForRequestForApprove);
        myRequestTabButton = (Button) findViewById(R.id.btmyRequest);
        // Applies the same styling as selecting the own-requests tab, to match the flag's initial
        // false value.
        myRequestTabButton.setBackgroundColor(Color.WHITE);
        myRequestTabButton.setTextColor(getResources().getColor(R.color.colorAccentTrans));
        approveTabButton.setBackground(getResources().getDrawable(R.drawable.btn_normal));
        approveTabButton.setTextColor(Color.WHITE);
        emptyMessageView = (TextView) findViewById(R.id.txtNoFound);

        approvalListView = (ListView) findViewById(R.id.projectListView);
        myRequestListView = (ListView) findViewById(R.id.projectListViewForMyRequest);
        // Only the own-requests list is visible at start; its contents come from the
        // loadMyRequests call below.
        approvalListView.setVisibility(View.GONE);
        loadMyRequests();
        // Builds a new detail dialog on each tap, filled from approvalItems at the tapped
        // position; that dialog replaces the field.
        approvalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                dialog = new Dialog(DeviationListToApproval.this);
                dialog.setContentView(R.layout.layout_to_approve_deviation);
                TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
                final EditText edtRemark = (EditText) dialog.findViewById(R.id.edtRemarkForApproveReject);
                TextView txtName = (TextView) dialog.findViewById(R.id.txtName);
                TextView txtDate = (TextView) dialog.findViewById(R.id.txtAttendanceDate);
                TextView txtFromTime = (TextView) dialog.findViewById(R.id.txtInTime);
                TextView txtToTime = (TextView) dialog.findViewById(R.id.txtOutTime);
                Button btnCancel = (Button) dialog.findViewById(R.id.btncancelDialog);
                Button btnReject = (Button) dialog.findViewById(R.id.btnReject);
                Button btnApprove = (Button) dialog.findViewById(R.id.btnApprove);
                txtName.setText(approvalItems.get(i).getName());
                txtDate.setText(approvalItems.get(i).getAttendanceDate());
                txtFromTime.setText(approvalItems.get(i).getInTime());
                txtToTime.setText(approvalItems.get(i).getOutTime());
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                btnApprove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A non-empty trimmed remark is required for both Approve and Reject
                        // before submitDecision runs.
                        if (!edtRemark.getText().toString().trim().equals("")) {
                            submitDecision("A", approvalItems.get(i).getReqSn(), edtRemark.getText().toString().trim(), approvalItems.get(i).getByEmployeeId(), approvalItems.get(i).getAttendanceDate(), approvalItems.get(i).getInTime(), approvalItems.get(i).getOutTime());
                        } else {
                            Toast.makeText(DeviationListToApproval.this, "Please write approval remark", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                btnReject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!edtRemark.getText().toString().trim().equals("")) {
                            submitDecision("R", approvalItems.get(i).getReqSn(), edtRemark.getText().toString().trim(), approvalItems.get(i).getByEmployeeId(), approvalItems.get(i).getAttendanceDate(), approvalItems.get(i).getInTime(), approvalItems.get(i).getOutTime());
                        } else {
                            Toast.makeText(DeviationListToApproval.this, "Please write reject remark", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                dialog.show();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Home goes back and reports the item as handled.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
