/*
 * Lists leave requests that the signed-in user can act on, and opens one of them for a status
 * update. `onCreate` reads the employee id from the local `user_detail` table and passes it to
 * `LeaveListTask`. That task posts the id to `ApiUrls.leaveStatusApproveUrl` on a background
 * thread and parses the JSON reply into `LeaveApproval` objects. It shares state with the activity
 * through fields: `doInBackground` writes `response`, `responseStatus`, `message` and `leaves`,
 * and `onPostExecute` reads them on the UI thread. A tap on a row sends that row's fields as
 * extras to `LeaveStatusUpdate` and closes this screen.
 */
package com.peltabex.office_attendance.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.adapters.LeaveApprovalAdapter;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.LeaveApproval;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class LeaveApprove extends AppCompatActivity {

    private ListView leaveListView;
    /**
     * `leaves` is what one task run parsed. `displayedLeaves` backs the adapter, and row clicks
     * look up their data in it by position.
     */
    private List<LeaveApproval> leaves;
    private List<LeaveApproval> displayedLeaves;
    private LeaveApprovalAdapter adapter;
    /**
     * These are filled by `doInBackground` and read afterwards by `onPostExecute`.
     * `responseStream` only carries the open HTTP body from the request step to the read step.
     */
    private String response;
    private String responseStatus;
    private String message;
    private InputStream responseStream;
    TextView noDataText;
    Toolbar toolbar;
    /**
     * These hold the fields of the row last tapped, just long enough to copy them into the intent.
     */
    String status, selectedName, fromDate, toDate, applyDate;
    private String leaveId, employeeId, reason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leave_approve);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle("Leave Requests");
        noDataText = (TextView) findViewById(R.id.txtNoFound);
        leaveListView = (ListView) findViewById(R.id.projectListView);
        // Created before the task starts, because `onPostExecute` appends to it and the click
        // listener reads from it.
        displayedLeaves = new ArrayList<LeaveApproval>();
        leaveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position `i` indexes `displayedLeaves` directly, because the adapter is
                // built on that same list.
                selectedName = displayedLeaves.get(i).getName();
                fromDate = displayedLeaves.get(i).getFromDate();
                toDate = displayedLeaves.get(i).getToDate();
                applyDate = displayedLeaves.get(i).getApplyDate();
                status = displayedLeaves.get(i).getStatus();
                leaveId = displayedLeaves.get(i).getLeaveId();
                employeeId = displayedLeaves.get(i).getEmpId();
                reason = displayedLeaves.get(i).getReason();
                Log.e("aks", "" + i);
                Log.e("aksList", selectedName);
                Intent intent = new Intent(LeaveApprove.this, LeaveStatusUpdate.class);
                intent.putExtra("lid", leaveId);
                intent.putExtra("emp_id", employeeId);
                intent.putExtra("name", selectedName);
                intent.putExtra("fromdate", fromDate);
                intent.putExtra("todate", toDate);
                intent.putExtra("applydate", applyDate);
                // The key "statusss" must match the key the receiving screen reads.
                intent.putExtra("statusss", status);
                intent.putExtra("reason", reason);

                intent.putExtra("leaveTypeId", displayedLeaves.get(i).getLeaveTypeId());
                intent.putExtra("user_remark", displayedLeaves.get(i).getRemark());
                intent.putExtra("leaveTypeName", displayedLeaves.get(i).getLeaveTypeName());
                intent.putExtra("fromFHDay", displayedLeaves.get(i).getFromFHDay());
                intent.putExtra("toFHDay", displayedLeaves.get(i).getToFHDay());

                startActivity(intent);
                // Finishing removes this list from the back stack, so it is fetched again only
                // when the screen is opened anew.
                finish();
            }
        });

        AttendanceDbHelper attendanceDbHelper = new AttendanceDbHelper(this);

        // Only the first row of `user_detail` is used. If the table is empty, no task runs, and
        // neither the list nor the no-data text is changed.
        Cursor rsUser = attendanceDbHelper.runQuery("select name ,emp_id from user_detail");
        if (rsUser.moveToFirst()) {
            new LeaveListTask(LeaveApprove.this).execute(rsUser.getString
                    (rsUser.getColumnIndex("emp_id")));
        }
        rsUser.close();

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
     * A raw `AsyncTask`: `objects[0]` is the employee id, and the value returned from
     * `doInBackground` is the parsed `leaves` list.
     */
    public class LeaveListTask extends AsyncTask {

        private Context context;
        private ProgressDialog progressDialog;

        public LeaveListTask(Context c) {
            context = c;
            // The dialog is shown in `onPreExecute` and dismissed in `onPostExecute`, so it covers
            // the whole request.
            progressDialog = new ProgressDialog(context, R.style.MyAlertDialogStyle);
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // The employee id is sent as the form field "user_id" in a UTF-8 URL-encoded POST
                // body.
                nameValuePairs.add(new BasicNameValuePair("user_id", objects[0].toString()));
                Log.e("VALUE TO BE SENT", "" + objects[0].toString());
                DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(ApiUrls.leaveStatusApproveUrl);
                HttpEntity httpEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                httpPost.setEntity(httpEntity);
                Log.e("ParamsForList...", "" + nameValuePairs);
                HttpResponse postResponse = defaultHttpClient.execute(httpPost);
                HttpEntity responseEntity = postResponse.getEntity();
                responseStream = responseEntity.getContent();

            } catch (UnsupportedEncodingException e) {
                // Network errors are only logged. `responseStream` then keeps its earlier value
                // (null on a first run), and reading it below fails inside that block's own catch,
                // so `response` is not set by this run.
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // Each line is read and appended with a "\n", which rebuilds the whole body as one
                // string for the JSON parser.
                BufferedReader reader = new BufferedReader
                        (new InputStreamReader(responseStream, "UTF-8"), 8);
                StringBuilder stringBuilder = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line + "\n");
                }
                responseStream.close();
                response = stringBuilder.toString();
                Log.e("Listservice response", "" + response);
            } catch (Exception e) {
                Log.e("Buffer Error", "Error converting result " + e.toString());
            } finally {
                if (responseStream != null) {
                    try {
                        responseStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                // `response` is null when nothing could be read, and then parsing is skipped,
                // leaving `leaves` as it was.
                if (response != null) {
                    JSONObject jsonObject = new JSONObject(response);
                    // The list is created before the status check, so a reply whose status is not
                    // "true" yields an empty list rather than null.
                    leaves = new ArrayList<LeaveApproval>();
                    responseStatus = jsonObject.getString("status");
                    message = jsonObject.getString("message");
                    // `getJSONArray` runs before the status check and throws if the "response" key
                    // is missing. The catch below then logs it, leaving `leaves` empty.
                    JSONArray jsonArray = jsonObject.getJSONArray("response");
                    // The status is compared as text. `getString` turns a JSON boolean `true` into
                    // the string "true", so both forms pass this check.
                    if (responseStatus.equals("true")) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String lid = object.getString("lid");

                            String emp_id = object.getString("emp_id");

                            String apply_date = object.getString("apply_date");

                            // Keep only the date part of "date time"
                            StringTokenizer tokenizer = new StringTokenizer(apply_date);
                            String applydate = tokenizer.nextToken();
                            // The second token is read and thrown away. If `apply_date` has no
                            // space-separated second part, `nextToken` throws, and the outer catch
                            // stops the loop with only the rows parsed so far.
                            tokenizer.nextToken();
                            String fdate = object.getString("fromdate");
                            String tdate = object.getString("todate");
                            // Every key read here is required: a missing one makes `getString`
                            // throw, which drops this row and all later rows.
                            String cstatus = object.getString("cstatus");
                            String reason = object.getString("reason");
                            String fname = object.getString("fname");
                            String dept = object.getString("department");
                            String des = object.getString("designation_name");
                            String nameOfEmp = object.getString("nameOfEmp");
                            String leaveType = object.getString("leave_type");
                            String showName = object.getString("showName");
                            String remark = object.getString("remark");
                            String halfOrFullDayLeave = object.getString("halfOrFullDayLeave");
                            String leaveTypeName = object.getString("leave_typeName");
                            String fromFHDay = object.getString("fromFHDay");
                            String toFHDay = object.getString("toFHDay");
                            LeaveApproval leaveObj = new LeaveApproval(
                                    lid, emp_id, fname, applydate, fdate, tdate,
                                    cstatus, reason, showName, dept, des, nameOfEmp,
                                    leaveType, remark, halfOrFullDayLeave, leaveTypeName,
                                    fromFHDay, toFHDay);
                            leaves.add(leaveObj);

                        }
                    }
                }

            } catch (Exception e) {
                Log.e("JSON Parser", "Error parsing data " + e.toString());
            }

            // This is null when no reply was ever parsed, and `onPostExecute` checks for that
            // case.
            return leaves;
        }


        @Override
        protected void onPostExecute(Object o) {
            progressDialog.dismiss();
            // The toast appears when there was no reply or the status was not "true". A reply that
            // fails to parse before its status is read leaves `responseStatus` null and shows no
            // toast.
            if (response == null || (responseStatus != null && !responseStatus.equals("true"))) {
                Toast.makeText(LeaveApprove.this, "Network Failure....", Toast.LENGTH_SHORT).show();
            }
            if (leaves != null) {
                // Parsed rows are appended to the displayed list rather than replacing it.
                displayedLeaves.addAll(leaves);
            }

            // The adapter is attached only when there are rows; otherwise the no-data text is made
            // visible instead.
            if (displayedLeaves.size() > 0) {
                adapter = new LeaveApprovalAdapter(LeaveApprove.this, displayedLeaves);
                leaveListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                noDataText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Please wait ...");
            // The dialog cannot be dismissed by the user, so the screen stays blocked until the
            // task posts its result.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
