package com.peltabex.office_attendance.background_works;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.activities.LeaveApprove;
import com.peltabex.office_attendance.model_classes.ApiUrls;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Posts an approver's decision on one leave request from LeaveStatusUpdate as UTF-8 form data to
 * ApiUrls.updateLeaveRequestsUrl: the status, the approval reason (shown to the employee as the
 * approver's remark), an optional Base64 photo of the leave letter ("" when none was picked) and
 * the unpaid days. The server's message is shown as a toast. Once the server accepts the update,
 * the list of requests waiting for approval opens again, freshly loaded, and the update screen
 * closes (LeaveApprove closed itself when it opened that screen).
 */
public class LeaveStatusTask extends AsyncTask<Void, Void, String> {
    private final Context context;
    private final String leaveId;
    private final String employeeId;
    private final String status;
    private final String approvalReason;
    private final String encodedImage;
    private final String unpaidLeaves;
    private ProgressDialog progressDialog;

    public LeaveStatusTask(Context context, String leaveId, String employeeId, String status,
                           String approvalReason, String encodedImage, String unpaidLeaves) {
        this.context = context;
        this.leaveId = leaveId;
        this.employeeId = employeeId;
        this.status = status;
        this.approvalReason = approvalReason;
        this.encodedImage = encodedImage;
        this.unpaidLeaves = unpaidLeaves;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(context, R.style.MyAlertDialogStyle);
        progressDialog.setMessage("Please wait ...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(Void... params) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("lid", leaveId));
        nameValuePairs.add(new BasicNameValuePair("emp_id", employeeId));
        nameValuePairs.add(new BasicNameValuePair("status", status));
        nameValuePairs.add(new BasicNameValuePair("approver_remark", approvalReason));
        nameValuePairs.add(new BasicNameValuePair("letter", encodedImage));
        nameValuePairs.add(new BasicNameValuePair("un_paid_leave", unpaidLeaves));
        // With no reply null is returned.
        return AttendanceApiTask.post(ApiUrls.updateLeaveRequestsUrl, nameValuePairs);
    }

    @Override
    protected void onPostExecute(String response) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (response == null) {
            Toast.makeText(context, "Response not coming", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            // A refused update keeps the screen open with what was entered.
            if (jsonObject.getString("status").equals("true") && context instanceof Activity) {
                context.startActivity(new Intent(context, LeaveApprove.class));
                ((Activity) context).finish();
            }
        } catch (Exception e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
            Toast.makeText(context, "Problem to submission !", Toast.LENGTH_SHORT).show();
        }
    }
}
