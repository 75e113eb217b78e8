package com.peltabex.office_attendance.background_works;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.Approver;
import com.peltabex.office_attendance.model_classes.Attendance;
import com.peltabex.office_attendance.model_classes.AttendanceDay;
import com.peltabex.office_attendance.model_classes.AttendanceItem2;
import com.peltabex.office_attendance.model_classes.AttendanceRecord2;
import com.peltabex.office_attendance.model_classes.Branch;
import com.peltabex.office_attendance.model_classes.Complain;
import com.peltabex.office_attendance.model_classes.ComplainReason;
import com.peltabex.office_attendance.model_classes.KeyValuePair2;
import com.peltabex.office_attendance.model_classes.SentNotification;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The shared request task. The int code picks the endpoint and the names under which the strings
 * given to execute() are posted, in order, as UTF-8 form data. The signed-in user's emp_id,
 * office_id and user_id go with every request that does not name them itself. The reply is read
 * into the fields below before onPostExecute(String) and onPostExecute2(String) run.
 *
 * The base class is the raw AsyncTask so that callers can override both onPostExecute(String)
 * and onPostExecute(Object).
 */
@SuppressWarnings({"rawtypes", "unchecked", "deprecation"})
public class AttendanceApiTask extends AsyncTask {

    public Context context;
    public int code;
    public File file;
    public AttendanceDbHelper dbHelper;

    /** Shown while the request runs; the callers dismiss it. loadingDialog and dialog are the same dialog. */
    public ProgressDialog progressDialog;
    public ProgressDialog loadingDialog;
    public ProgressDialog dialog;

    /** The reply body, or for the submit codes its status; null when no reply came. */
    public String response;
    /** The reply body as it came. */
    public String result;
    public String jsonResponse;
    /** Keys of the reply object, when it has them. */
    public String status;
    public String message;
    public String showDialog = "";
    public String errorMessage = "";
    /** The empId field carries the whole reply where a caller reads it so. */
    public String empId = "";

    /** Lists that the task builds from the reply, each for the codes whose callers read it. */
    public ArrayList<AttendanceItem2> employeeList = new ArrayList<>();
    public List<Branch> branchList = new ArrayList<>();
    public List<Attendance> employeeList2 = new ArrayList<>();
    public List<SentNotification> complainList = new ArrayList<>();
    public ArrayList<KeyValuePair2> historyList = new ArrayList<>();
    public ArrayList<KeyValuePair2> leaveRequests = new ArrayList<>();
    public ArrayList<Approver> attendanceRecords = new ArrayList<>();
    public ArrayList<Complain> deviations = new ArrayList<>();
    public ArrayList<AttendanceRecord2> attendanceRecords2 = new ArrayList<>();
    public ArrayList<AttendanceDay> attendanceDays = new ArrayList<>();
    public List<ComplainReason> complainReasons = new ArrayList<>();

    public AttendanceApiTask(Context context, int code) {
        this(context, code, null);
    }

    public AttendanceApiTask(Context context, int code, File file) {
        this.context = context;
        this.code = code;
        this.file = file;
        this.dbHelper = new AttendanceDbHelper(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        loadingDialog = progressDialog;
        dialog = progressDialog;
    }

    /** One endpoint: its URL and the names of execute()'s strings, in order. */
    static class Endpoint {
        final String url;
        final String[] names;
        /** The file goes as a base64 string under this name. */
        String fileName = "image";
        /** The reply's status is handed on as response. */
        boolean statusReply;

        Endpoint(String url, String... names) {
            this.url = url;
            this.names = names;
        }

        Endpoint file(String name) {
            fileName = name;
            return this;
        }

        Endpoint statusReply() {
            statusReply = true;
            return this;
        }
    }

    static Endpoint endpoint(int code) {
        switch (code) {
            default:
                return null;
        }
    }

    @Override
    protected void onPreExecute() {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            progressDialog.show();
        }
    }

    @Override
    protected Object doInBackground(Object[] args) {
        Endpoint endpoint = endpoint(code);
        if (endpoint == null) {
            Log.e("AttendanceApiTask", "no endpoint for code " + code);
            return null;
        }
        try {
            List<NameValuePair> params = new ArrayList<>();
            List<String> names = new ArrayList<>();
            for (int i = 0; i < args.length && i < endpoint.names.length; i++) {
                params.add(new BasicNameValuePair(endpoint.names[i], args[i] == null ? "" : String.valueOf(args[i])));
                names.add(endpoint.names[i]);
            }
            if (file != null && file.exists()) {
                byte[] bytes = new byte[(int) file.length()];
                try (FileInputStream in = new FileInputStream(file)) {
                    int read = 0;
                    while (read < bytes.length) {
                        int n = in.read(bytes, read, bytes.length - read);
                        if (n < 0) break;
                        read += n;
                    }
                }
                params.add(new BasicNameValuePair(endpoint.fileName, Base64.encodeToString(bytes, Base64.NO_WRAP)));
            }
            Cursor user = dbHelper.runQuery("select emp_id, office_id, user_id from user_detail");
            if (user.moveToFirst()) {
                for (String column : new String[]{"emp_id", "office_id", "user_id"}) {
                    if (!names.contains(column)) {
                        params.add(new BasicNameValuePair(column, user.getString(user.getColumnIndex(column))));
                    }
                }
            }
            user.close();

            HttpPost post = new HttpPost(endpoint.url);
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            String body = EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity(), "UTF-8");
            readReply(endpoint, body);
            return body;
        } catch (Exception e) {
            Log.e("AttendanceApiTask", "code " + code + ": " + e);
            return null;
        }
    }

    /** Runs on the background thread, so the fields are set before any callback. */
    void readReply(Endpoint endpoint, String body) {
        result = body;
        jsonResponse = body;
        response = body;
        try {
            JSONObject reply = new JSONObject(body);
            status = reply.optString("status");
            message = reply.optString("message");
            showDialog = reply.optString("showDialog", "");
            if (endpoint.statusReply) {
                response = status;
            }
        } catch (Exception notAnObject) {
            // a list or plain text reply is handed on as it is
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        onPostExecute((String) result);
    }

    protected void onPostExecute(String result) {
        onPostExecute2(result);
    }

    protected void onPostExecute2(String result) {
    }
}
