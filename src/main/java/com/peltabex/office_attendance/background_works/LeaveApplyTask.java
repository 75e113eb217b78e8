/*
 * Runs as an AsyncTask so the network call stays off the main thread. onPreExecute shows a
 * blocking progress dialog, doInBackground merges the stored leave fields with the three execute
 * arguments into form pairs and hands them to AttendanceApiTask.post, and onPostExecute dismisses
 * the dialog and acts on the JSON reply. The progress dialog field is the only state shared across
 * these steps, and it is always set before onPostExecute reads it.
 */
package com.peltabex.office_attendance.background_works;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.model_classes.ApiUrls;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Posts one leave application from LeaveRequest as UTF-8 form data to ApiUrls.leaveRequestUrl.
 * The constructor takes the request fields; execute() takes the day type of the From and To ends
 * ("1" half day, "2" full day) and the day count. The server's message is shown as a toast, and
 * the applying screen closes once the server accepts the request.
 */
public class LeaveApplyTask extends AsyncTask<String, Void, String> {
    /**
     * Kept until onPostExecute, where it shows the toasts and, when it is an Activity, gets
     * finished.
     */
    private final Context context;
    private final String name;
    private final String employeeId;
    private final String reportingManagerId;
    private final String letter;
    private final String leaveType;
    private final String reason;
    private final String halfOrFullDayLeave;
    private final String applyDate;
    private final String fromDate;
    private final String toDate;
    private final String remark;
    private final String leaveStatus;
    private final String applyTo;
    /**
     * Created in onPreExecute and dismissed in onPostExecute.
     */
    private ProgressDialog progressDialog;

    /**
     * Stores every field exactly as given; nothing is checked or trimmed here, so empty strings
     * reach the server unchanged.
     */
    public LeaveApplyTask(Context context, String name, String employeeId, String reportingManagerId,
                          String letter, String leaveType, String reason, String halfOrFullDayLeave,
                          String applyDate, String fromDate, String toDate, String remark,
                          String leaveStatus, String applyTo) {
        this.context = context;
        this.name = name;
        this.employeeId = employeeId;
        this.reportingManagerId = reportingManagerId;
        this.letter = letter;
        this.leaveType = leaveType;
        this.reason = reason;
        this.halfOrFullDayLeave = halfOrFullDayLeave;
        this.applyDate = applyDate;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.remark = remark;
        this.leaveStatus = leaveStatus;
        this.applyTo = applyTo;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(context, R.style.MyAlertDialogStyle);
        progressDialog.setMessage("Please wait ...");
        // Not cancelable, so the user cannot leave the form while the request is in flight.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("fname", name));
        nameValuePairs.add(new BasicNameValuePair("emp_id", employeeId));
        nameValuePairs.add(new BasicNameValuePair("reporting_manager_id", reportingManagerId));
        nameValuePairs.add(new BasicNameValuePair("letter", letter));
        nameValuePairs.add(new BasicNameValuePair("leave_type", leaveType));
        nameValuePairs.add(new BasicNameValuePair("reason", reason));
        nameValuePairs.add(new BasicNameValuePair("halfOrFullDayLeave", halfOrFullDayLeave));
        nameValuePairs.add(new BasicNameValuePair("apply_date", applyDate));
        nameValuePairs.add(new BasicNameValuePair("fromdate", fromDate));
        nameValuePairs.add(new BasicNameValuePair("todate", toDate));
        nameValuePairs.add(new BasicNameValuePair("remark", remark));
        nameValuePairs.add(new BasicNameValuePair("leave_status", leaveStatus));
        nameValuePairs.add(new BasicNameValuePair("apply_to", applyTo));
        // The execute call must pass at least three strings; fewer makes these indices throw in
        // the background thread. For example, execute("1", "2", "3") sends fromFHDay=1 (half day),
        // toFHDay=2 (full day) and total_days=3.
        nameValuePairs.add(new BasicNameValuePair("fromFHDay", params[0]));
        nameValuePairs.add(new BasicNameValuePair("toFHDay", params[1]));
        nameValuePairs.add(new BasicNameValuePair("total_days", params[2]));
        // Logs every submitted field, including the letter, at error level.
        Log.e("ParamsForLeave...", "" + nameValuePairs);
        // With no reply null is returned.
        return AttendanceApiTask.post(ApiUrls.leaveRequestUrl, nameValuePairs);
    }

    @Override
    protected void onPostExecute(String response) {
        // The check avoids dismissing a dialog that is no longer on screen.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (response == null) {
            Toast.makeText(context, "Response not coming", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            // getString throws when "message" is missing, and the JSONObject constructor throws on
            // a non-JSON reply; both cases land in the catch below. If "status" alone is missing,
            // the server message is shown first and then the failure toast.
            Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            // Only an accepted request closes the form; otherwise it stays filled in for another try.
            if (jsonObject.getString("status").equals("true") && context instanceof Activity) {
                ((Activity) context).finish();
            }
        } catch (Exception e) {
            // Any failure to read the reply leaves the form open, just like a refused request.
            Log.e("JSON Parser", "Error parsing data " + e.toString());
            Toast.makeText(context, "Problem to submission !", Toast.LENGTH_SHORT).show();
        }
    }
}
