/*
 * Reads the employee id from the first user_detail row of the local database, then runs
 * LeaveListTask to post it and refill the leaves list shown by the one LeaveStatusAdapter made in
 * onCreate. CancelLeaveTask posts a leave id with the same employee id, and on a "true" status it
 * calls loadLeaves, so a refresh follows each confirmed cancel. Both tasks build their form data
 * through the static post helper, which pairs up its string arguments. Each task shows a
 * non-cancelable progress dialog from onPreExecute until onPostExecute.
 */
package com.peltabex.office_attendance.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.adapters.LeaveStatusAdapter;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.OwnLeaveRecord;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The signed-in user's own leave requests with their status, the approver's remark and the leave
 * letter, from ApiUrls.leaveStatusUrl. LeaveStatusAdapter shows the rows and calls cancelLeave for a
 * request the server marks as cancellable; after a confirmation it goes to ApiUrls.deleteLeaveUrl
 * and the list loads again.
 */
public class MyLeaveRequest extends AppCompatActivity {

    private ListView leaveListView;
    /**
     * The adapter holds this same list, so LeaveListTask refreshes it in place with clear, addAll
     * and notifyDataSetChanged rather than handing over a new list.
     */
    private final List<OwnLeaveRecord> leaves = new ArrayList<OwnLeaveRecord>();
    private LeaveStatusAdapter adapter;
    TextView noDataText;
    Toolbar toolbar;
    /**
     * Stays "" when user_detail has no row, and that empty value is then posted as emp_id.
     */
    String employeeId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_leave_request);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle("My Leave Requests");
        noDataText = (TextView) findViewById(R.id.txtNoFound);
        leaveListView = (ListView) findViewById(R.id.projectListView);
        // Bound before any data arrives, so the list starts empty until LeaveListTask finishes.
        adapter = new LeaveStatusAdapter(MyLeaveRequest.this, leaves);
        leaveListView.setAdapter(adapter);

        // Only the first row is read, and only its emp_id column is used.
        Cursor rsUser = new AttendanceDbHelper(this).runQuery("select name ,emp_id from user_detail");
        if (rsUser.moveToFirst()) {
            employeeId = rsUser.getString(rsUser.getColumnIndex("emp_id"));
        }
        // The cursor is closed before the request starts; the id is already copied into
        // employeeId.
        rsUser.close();
        loadLeaves();
    }

    public void loadLeaves() {
        // employeeId becomes params[0] of doInBackground.
        new LeaveListTask(MyLeaveRequest.this).execute(employeeId);
    }

    /**
     * Asks first, then cancels the request with this id and reloads the list.
     */
    public void cancelLeave(final String leaveId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle("Cancel Leave");
        builder.setMessage("Do you want to cancel this leave request?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The ids are passed as params[0] and params[1], the order doInBackground reads
                // them in.
                new CancelLeaveTask(MyLeaveRequest.this).execute(leaveId, employeeId);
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Posts the names and values in pairs as UTF-8 form data and returns the reply body, or null
     * when no reply came.
     */
    static String post(String url, String... namesAndValues) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // Reads two strings at a time; the i + 1 bound drops an odd trailing name. Example:
        // ("lid", "7", "emp_id", "3") gives lid=7 and emp_id=3, while ("a", "1", "b") gives only
        // a=1.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            nameValuePairs.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
        }
        Log.e("ParamsForList...", "" + nameValuePairs);
        return AttendanceApiTask.post(url, nameValuePairs);
    }

    public class LeaveListTask extends AsyncTask<String, Void, List<OwnLeaveRecord>> {

        private Context context;
        private ProgressDialog progressDialog;
        private String message = "";

        public LeaveListTask(Context c) {
            context = c;
            // The dialog is created here with the task's context and shown in onPreExecute.
            progressDialog = new ProgressDialog(context, R.style.MyAlertDialogStyle);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Please wait ...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected List<OwnLeaveRecord> doInBackground(String... params) {
            // Runs off the main thread. A null reply returns null, so onPostExecute can tell a
            // network failure apart from an empty list.
            String response = post(ApiUrls.leaveStatusUrl, "emp_id", params[0]);
            if (response == null) {
                return null;
            }
            // After a parse error, or when the status is not "true", this list is returned empty
            // or partly filled, and it is shown without the network toast.
            List<OwnLeaveRecord> records = new ArrayList<OwnLeaveRecord>();
            try {
                JSONObject jsonObject = new JSONObject(response);
                message = jsonObject.optString("message");
                if (jsonObject.getString("status").equals("true")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("response");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        // The arguments follow the order of the OwnLeaveRecord constructor. Each
                        // field is read with getString, so one record missing a key ends the loop,
                        // and the records before it are kept.
                        records.add(new OwnLeaveRecord(
                                object.getString("lid"),
                                object.getString("leave_typeName"),
                                object.getString("apply_date"),
                                object.getString("fromdate"),
                                object.getString("todate"),
                                object.getString("cstatus"),
                                object.getString("approver_remark"),
                                object.getString("letter"),
                                object.getString("letter_url"),
                                object.getString("can_delete")));
                    }
                }
            } catch (Exception e) {
                Log.e("JSON Parser", "Error parsing data " + e.toString());
            }
            return records;
        }

        @Override
        protected void onPostExecute(List<OwnLeaveRecord> records) {
            // Dismissed before any result handling, so the dialog also closes on the failure path.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (records == null) {
                Toast.makeText(context, "Network Failure....", Toast.LENGTH_SHORT).show();
                // After the toast, the null is replaced by an empty list, so the code below clears
                // the old rows and shows the no-data text.
                records = new ArrayList<OwnLeaveRecord>();
            }
            // The list is refilled in place because the adapter keeps a reference to it.
            leaves.clear();
            leaves.addAll(records);
            adapter.notifyDataSetChanged();
            // Exactly one of the list and the no-data text is visible after each load.
            if (leaves.size() > 0) {
                noDataText.setVisibility(View.GONE);
                leaveListView.setVisibility(View.VISIBLE);
            } else {
                leaveListView.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            }
        }
    }

    public class CancelLeaveTask extends AsyncTask<String, Void, String> {

        private Context context;
        private ProgressDialog progressDialog;

        public CancelLeaveTask(Context c) {
            context = c;
            progressDialog = new ProgressDialog(context, R.style.MyAlertDialogStyle);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Please wait ...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The leave id comes first and the employee id second, matching execute(leaveId,
            // employeeId) in cancelLeave.
            return post(ApiUrls.deleteLeaveUrl, "lid", params[0], "emp_id", params[1]);
        }

        @Override
        protected void onPostExecute(String response) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // With no reply, the list is left as it was and is not reloaded.
            if (response == null) {
                Toast.makeText(context, "Response not coming", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(response);
                // The server message is shown before the status is checked, so it appears on
                // success and on failure. A missing "message" key throws into the catch and skips
                // the reload.
                Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                if (jsonObject.getString("status").equals("true")) {
                    // Starts a new LeaveListTask, which clears and refills the leaves list.
                    loadLeaves();
                }
            } catch (Exception e) {
                Log.e("JSON Parser", "Error parsing data " + e.toString());
            }
        }
    }
}
