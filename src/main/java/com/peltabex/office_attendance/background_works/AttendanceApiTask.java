/*
 * A background HTTP POST task whose integer code selects the request. endpoint(code) maps the code
 * to a URL, an ordered list of form-field names and two flags. onPreExecute uses the quiet flag to
 * decide on the progress dialog. doInBackground pairs execute()'s arguments with those names, may
 * add a file as base64 "image", and appends the local user's ids unless a name already covers
 * them. It then posts through post(), and readReply and readLists copy the reply into the public
 * fields and lists, all still on the worker thread. onPostExecute(Object) dismisses the dialog and
 * forwards the body or null to onPostExecute(String), where callers read those fields.
 */
package com.peltabex.office_attendance.background_works;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.Approver;
import com.peltabex.office_attendance.model_classes.Attendance;
import com.peltabex.office_attendance.model_classes.AttendanceDay;
import com.peltabex.office_attendance.model_classes.AttendanceReason;
import com.peltabex.office_attendance.model_classes.AttendanceCorrection;
import com.peltabex.office_attendance.model_classes.Branch;
import com.peltabex.office_attendance.model_classes.Complain;
import com.peltabex.office_attendance.model_classes.ComplainReason;
import com.peltabex.office_attendance.model_classes.LeaveOption;
import com.peltabex.office_attendance.model_classes.SentNotification;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The shared request task. The int code picks the endpoint and the names under which the strings
 * given to execute() are posted, in order, as UTF-8 form data. The signed-in user's emp_id,
 * office_id and user_id go with every request that does not name them itself. The reply is read
 * into the fields below before onPostExecute(String) runs.
 *
 * The base class is the raw AsyncTask so that callers can override both onPostExecute(String)
 * and onPostExecute(Object).
 */
@SuppressWarnings({"rawtypes", "unchecked", "deprecation"})
public class AttendanceApiTask extends AsyncTask {

    // The Context decides in onPreExecute whether the dialog may be shown.
    public Context context;
    public int code;
    // When non-null and present on disk, the file is read whole and sent as the base64 "image"
    // field in addition to the named arguments.
    public File file;
    // Created in the constructor and used once per run, to read the user_detail ids that go with
    // every request.
    public AttendanceDbHelper dbHelper;

    /** Shown while the request runs; the callers dismiss it. loadingDialog and dialog are the same dialog. */
    public ProgressDialog progressDialog;
    public ProgressDialog loadingDialog;
    public ProgressDialog dialog;

    /** The reply body, or for the submit codes its status; null when no reply came. */
    public String response;
    /** The reply body as it came. */
    public String result;
    // Set to the same raw body as result, whatever the code.
    public String jsonResponse;
    /** Keys of the reply object, when it has them. */
    public String status;
    // Like status, message becomes "" rather than null once any JSON object reply arrives; it
    // stays null when no reply or a non-object reply comes.
    public String message;
    // "" until a JSON object reply fills it from showDialog or show_dialog.
    public String showDialog = "";
    // Set only for code 14, which copies the reply status into it.
    public String errorMessage = "";
    /** The empId field carries the whole reply where a caller reads it so. */
    public String empId = "";
    /** Header values of the attendance reports. */
    public String dateRange = "";
    public String standardPunchIn = "";
    public String employeeName = "";
    public String minimumFullDayHours = "";
    public String complainNumber = "";

    /** Lists that the task builds from the reply, each for the codes whose callers read it. */
    public ArrayList<AttendanceReason> employeeList = new ArrayList<>();
    public List<Branch> branchList = new ArrayList<>();
    public List<Attendance> employeeList2 = new ArrayList<>();
    public List<SentNotification> complainList = new ArrayList<>();
    public ArrayList<LeaveOption> historyList = new ArrayList<>();
    public ArrayList<LeaveOption> leaveRequests = new ArrayList<>();
    public ArrayList<Approver> attendanceRecords = new ArrayList<>();
    public ArrayList<Complain> deviations = new ArrayList<>();
    public ArrayList<AttendanceCorrection> attendanceRecords2 = new ArrayList<>();
    public ArrayList<AttendanceDay> attendanceDays = new ArrayList<>();
    public List<ComplainReason> complainReasons = new ArrayList<>();

    // Same as the three-argument form with no file, so no "image" field is added.
    public AttendanceApiTask(Context context, int code) {
        this(context, code, null);
    }

    // The dialog is built here, so it exists even when onPreExecute does not show it;
    // onPostExecute checks isShowing before dismissing.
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
        /**
         * Position i names execute()'s argument i, so callers must pass the arguments in exactly
         * this order.
         */
        final String[] names;
        /** The reply's status is handed on as response. */
        boolean statusReply;
        /** The caller shows its own progress, so the dialog stays hidden. */
        boolean quiet;

        /**
         * With no names, none of execute()'s arguments are posted; only the user ids and any file
         * go.
         */
        Endpoint(String url, String... names) {
            this.url = url;
            this.names = names;
        }

        /**
         * Returns this so the flag can be chained onto the constructor in endpoint().
         */
        Endpoint statusReply() {
            statusReply = true;
            return this;
        }

        /**
         * Returns this for chaining as well; code 43 is the only endpoint in the table that uses
         * it.
         */
        Endpoint quiet() {
            quiet = true;
            return this;
        }
    }

    // Builds a new Endpoint on every call. onPreExecute and doInBackground each call it, so the
    // flags are read from separate but equal objects. Unknown codes give null.
    static Endpoint endpoint(int code) {
        switch (code) {
            // start, sign-in and account recovery
            case 1: return new Endpoint(ApiUrls.getAppIntroScreenDataUrl);
            case 42: return new Endpoint(ApiUrls.sysAtteUrl);
            case 2: return new Endpoint(ApiUrls.signUpUrl, "pin_code", "name", "profile_image", "mobile", "email",
                    "country_code", "device_id", "ofc_id", "office_name", "address", "latitude", "longitude", "location",
                    "tkc_id", "state_id", "city", "company_name", "office_logo", "office_category_id", "total_ward");
            case 5: return new Endpoint(ApiUrls.resendOtpUrl, "mobile_number");
            case 6: return new Endpoint(ApiUrls.loginUserUrl, "imei", "pin", "token");
            // The only quiet endpoint: the caller shows its own progress, so no dialog appears.
            case 43: return new Endpoint(ApiUrls.getOtpForPinNumberUrl, "mobile_number").quiet();
            case 48: return new Endpoint(ApiUrls.getStateUrl);
            case 53: return new Endpoint(ApiUrls.getBranchOfficeListOfHeadOfficeUrl, "tkc_id");
            case 61: return new Endpoint(ApiUrls.getTimeKompasPinNumberDirectUrl, "mobile_number");
            case 116: return new Endpoint(ApiUrls.checkMobileForColleagueUrl, "mobile");
            case 117: return new Endpoint(ApiUrls.addPinForColleagueUrl, "pin", "imei", "user_id", "colleague_mobile");
            // attendance: own, colleague and group punches, the offline queue and live tracking
            case 8: return new Endpoint(ApiUrls.submitAttendanceNewUrl, "empid", "lat", "lon", "attendmode", "attendimage",
                    "imei", "remark", "landmark_id").statusReply();
            case 11:
            // Codes 11 and 123 share one URL and the same field list, so callers of either pass
            // the same twelve arguments.
            case 123: return new Endpoint(ApiUrls.submitAttendanceNewUrl, "empid", "lat", "lon", "attendmode", "attendimage",
                    "attend_time", "imei", "remark", "remark_id", "punch_in_or_out", "landmark_id", "shift").statusReply();
            case 9:
            // Codes 9 and 125 share this colleague field list; code 13 below uses the same URL
            // with punch_in_or_out and landmark_id and without attend_time.
            case 125: return new Endpoint(ApiUrls.submitColleagueAttendanceUrl, "coligue_mobile_number", "lat", "lon",
                    "attendmode", "attendimage", "attend_time", "imei", "remark", "coligue_attendance_reason_id",
                    "remark_id").statusReply();
            case 13: return new Endpoint(ApiUrls.submitColleagueAttendanceUrl, "coligue_mobile_number", "lat", "lon",
                    "attendmode", "attendimage", "imei", "remark", "coligue_attendance_reason_id", "remark_id",
                    "punch_in_or_out", "landmark_id").statusReply();
            case 10:
            case 124: return new Endpoint(ApiUrls.submitGroupAttendanceNewUrl, "emp_data", "lat", "lon", "attendmode",
                    "attend_time", "attendimage", "imei", "attend_date", "in_or_out").statusReply();
            // Same URL as 10 and 124, but attendimage comes before imei and attend_time comes
            // last. Without statusReply, the caller's response is the raw body.
            case 88: return new Endpoint(ApiUrls.submitGroupAttendanceNewUrl, "emp_data", "lat", "lon", "attendmode",
                    "attendimage", "imei", "attend_time");
            case 12: return new Endpoint(ApiUrls.colleagueNameMobileNumberUrl, "mobile_number");
            case 14: return new Endpoint(ApiUrls.getColleagueAttendanceReasonUrl);
            case 94: return new Endpoint(ApiUrls.sendGpsStatusToServerUrl, "emp_id", "gps_status", "internet", "battery", "time");
            case 122: return new Endpoint(ApiUrls.uploadLiveLatLngUrl, "lat", "lng", "created_at", "isGPSOrNetwork",
                    "accuracy", "byActivity");
            // Same URL as 122; the last field is direct_distance instead of byActivity.
            case 138: return new Endpoint(ApiUrls.uploadLiveLatLngUrl, "lat", "lng", "created_at", "isGPSOrNetwork",
                    "accuracy", "direct_distance");
            // attendance reports and tracking views
            case 16: return new Endpoint(ApiUrls.getAttendanceReportNewUrl, "emp_id", "to_date", "from_date", "which_api");
            case 47: return new Endpoint(ApiUrls.getOneDayAttendanceReportUrl, "emp_id", "from_date", "to_date", "which_api",
                    "office_id");
            case 89: return new Endpoint(ApiUrls.getOneDayAttendanceReportOfMySubordinatesUrl, "emp_id", "from_date",
                    "to_date", "which_api");
            case 90: return new Endpoint(ApiUrls.getMySubordinatesListUrl);
            case 34: return new Endpoint(ApiUrls.myPaySlipUrl, "month", "year");
            case 45: return new Endpoint(ApiUrls.getTimesheetUrl, "empid", "date");
            case 67: return new Endpoint(ApiUrls.getLiveTrackEmployeeUrl, "office_id");
            case 68: return new Endpoint(ApiUrls.getLiveTrackRecordOfOneEmployeeUrl, "emp_id", "date");
            case 69: return new Endpoint(ApiUrls.getBranchOfficeListForLiveTrackUrl, "tkcid");
            case 71: return new Endpoint(ApiUrls.getDateWiseLiveTrackRecordUrl, "emp_id", "from_date", "to_date");
            // team and office administration
            case 3: return new Endpoint(ApiUrls.getTempUserDataUrl, "emp_id", "emp_status");
            case 4: return new Endpoint(ApiUrls.approveRejectMyEmployeeUrl, "approve_status", "user_id", "emp_id",
                    "mobile_number", "office_id");
            case 7: return new Endpoint(ApiUrls.getMyEmployeeListWithStatusUrl, "office_id", "ofc_status");
            // emp_id and user_id are named here, so for this code only office_id is added from
            // user_detail.
            case 25: return new Endpoint(ApiUrls.updateProfileUrl, "emp_id", "user_id", "email", "gender", "password_pin",
                    "otherLocality", "locality_id", "otherCity", "city_id", "state_id", "street", "home_latitude",
                    "home_longitude", "home_address", "ofc_category_id", "designation_id");
            case 37: return new Endpoint(ApiUrls.getOfficeEmployeeListUrl);
            case 49: return new Endpoint(ApiUrls.getDesempTypeUrl);
            case 50: return new Endpoint(ApiUrls.getOfficeDetailUrl);
            case 51: return new Endpoint(ApiUrls.addUpdateOfficeBranchUrl, "tkc_id", "ofc_name", "ofc_id", "state_id",
                    "city", "postal_address", "map_address", "is_main_office", "user_id", "latitude", "longitude",
                    "insert_or_update", "gst_number");
            case 52: return new Endpoint(ApiUrls.getAllOfficeUrl);
            case 54: return new Endpoint(ApiUrls.getBranchOfficeListUrl);
            case 55: return new Endpoint(ApiUrls.updateMyKeyUrl, "password_pin");
            case 58: return new Endpoint(ApiUrls.getMyBranchUrl);
            case 66: return new Endpoint(ApiUrls.getOfficeListUrl, "tkc_id");
            case 70: return new Endpoint(ApiUrls.updateUserDataByAdminUrl, "emp_id", "full_name", "office_id", "user_id",
                    "live_track", "start_date", "end_date", "landmark_restricted");
            case 74: return new Endpoint(ApiUrls.uploadCompanyLogoUrl, "tkc_id", "company_logo", "ofc_name");
            case 76: return new Endpoint(ApiUrls.getStateCityLocalityUrl);
            case 83: return new Endpoint(ApiUrls.requestForMemberUrl, "mobile_number", "name", "tkc_id", "office_id", "user_id");
            case 91: return new Endpoint(ApiUrls.signUpUserSubordinateUrl, "pin_code", "name", "profile_image", "mobile",
                    "email", "country_code", "device_id", "ofc_id", "office_name", "address", "latitude", "longitude",
                    "location", "tkc_id", "state_id", "city");
            // broadcasts, targets, tasks, routes, complaints and expenses
            case 23: return new Endpoint(ApiUrls.submitComplainUrl, "mobile_number", "name", "reason_id", "remark",
                    "device_id", "image").statusReply();
            case 24: return new Endpoint(ApiUrls.getComplainReasonUrl);
            case 46: return new Endpoint(ApiUrls.submitNotificationUrl, "tkc_id", "user_id", "message");
            case 56: return new Endpoint(ApiUrls.getStandardNotificationUrl);
            case 57: return new Endpoint(ApiUrls.submitNotificationCategoryWiseUrl, "tkc_id", "user_id", "message",
                    "category", "employee_mobile", "ofc_id");
            case 72: return new Endpoint(ApiUrls.getTargetListUrl, "emp_id");
            case 73: return new Endpoint(ApiUrls.getTaskListUrl, "emp_id", "complete_status");
            case 75: return new Endpoint(ApiUrls.getRouteListUrl, "emp_id", "complete_status");
            case 84: return new Endpoint(ApiUrls.submitTaskRemarkUrl, "emp_id", "remark", "remark_image",
                    "complete_status", "task_id", "images");
            case 85: return new Endpoint(ApiUrls.submitRouteRemarkUrl, "emp_id", "remark", "remark_image",
                    "complete_status", "route_id", "images");
            case 92: return new Endpoint(ApiUrls.getTaskHistoryUrl, "task_id", "emp_id");
            case 93: return new Endpoint(ApiUrls.getRouteHistoryUrl, "route_id", "emp_id");
            // All ten expense fields come from execute()'s arguments; the user ids are added after
            // them.
            case 121: return new Endpoint(ApiUrls.submitExpenseUrl, "tour_id", "from", "to", "heo_expense_id", "distance",
                    "da", "total_amount", "doctors_called", "worked_with", "other_expense");
            // landmarks, routes and SBM
            case 95: return new Endpoint(ApiUrls.getLandmarkTypeUrl, "ofc_id", "emp_id", "lat", "lng");
            case 96: return new Endpoint(ApiUrls.addLandmarkNewUrl, "emp_id", "lat", "lng", "city_name", "user_id",
                    "photo_base64", "ofc_id", "landmark_type_id", "landmark_name", "ward", "route_id", "route_name",
                    "near_landmark_id", "street_sweep");
            case 97: return new Endpoint(ApiUrls.getLandmarkByOfficeUrl, "ofc_id");
            case 98: return new Endpoint(ApiUrls.landmarkDataSubmitUrl, "user_id", "lmid", "lat", "lng", "images", "ofc_id",
                    "city_name", "remark", "route_id", "work_type");
            case 100: return new Endpoint(ApiUrls.getMySingleRoutsLandmarkUrl, "ofc_id", "emp_id", "route_id");
            case 101: return new Endpoint(ApiUrls.updateLandmarkSequenceUrl, "ofc_id", "emp_id", "route_id", "landmark_sequence");
            case 102: return new Endpoint(ApiUrls.wardWiseLandmarkUrl, "selected_date");
            case 103: return new Endpoint(ApiUrls.routWiseLandmarkUrl, "selected_date");
            case 104: return new Endpoint(ApiUrls.employeeWiseLandmarkUrl, "selected_date");
            case 105: return new Endpoint(ApiUrls.getCompletedNonCompletedLandmarkUrl, "filter", "which_type",
                    "selected_date", "landmarktype_id");
            case 106: return new Endpoint(ApiUrls.streetSweepRoutWiseLandmarkUrl, "selected_date");
            case 108: return new Endpoint(ApiUrls.getEmpListForOfcLandmarkUrl, "landmark_id");
            case 109: return new Endpoint(ApiUrls.setOfcLandmarkWithEmpUrl, "landmark_name", "landmark_type_id",
                    "google_address", "lat", "lng", "checked_emp_ids", "landmark_id", "restricted");
            case 110: return new Endpoint(ApiUrls.getOfcLandmarkListUrl);
            // CRM
            case 78: return new Endpoint(ApiUrls.getCustomerUrl);
            case 79: return new Endpoint(ApiUrls.getCompanyAndProductDetailUrl);
            case 81: return new Endpoint(ApiUrls.getCompanyIdWiseItemListUrl);
            case 82: return new Endpoint(ApiUrls.submitOrderDetailUrl, "cust_id", "amt", "company_id", "qty", "item_amt",
                    "free_qty", "item_id", "remark");
            case 86: return new Endpoint(ApiUrls.getBankDetailUrl);
            case 87: return new Endpoint(ApiUrls.submitCollectionDetailUrl, "payment_type", "amount", "discount", "cheque_no",
                    "cheque_date", "bank_id", "cheque_img", "cust_id");
            // service complaints and field tracking
            case 112: return new Endpoint(ApiUrls.addServiceComplainRequestUrl, "name", "mobile", "opt_mobile",
                    "assigned_empid", "address", "reason", "complain_id", "customer_type_id", "complain_type_id", "latitude",
                    "longitude", "other_locality", "locality_id", "other_city", "city_id", "state_id", "street");
            case 114: return new Endpoint(ApiUrls.getServiceComplainRequestsUrl);
            case 115: return new Endpoint(ApiUrls.getMyTodaysDistanceUrl, "emp_id", "date");
            case 127: return new Endpoint(ApiUrls.reassignEmployeeUrl, "complain_id", "employee_id");
            case 128: return new Endpoint(ApiUrls.getCustomerOtherDetailUrl, "cust_id");
            case 77: return new Endpoint(ApiUrls.submitCustomerDetailUrl, "latitude", "longitude", "otherLocality",
                    "locality", "otherCity", "city", "state", "street", "doa", "dob", "email", "mbNumber", "name",
                    "cust_type", "cust_status", "cust_img");
            // home screen
            case 39: return new Endpoint(ApiUrls.getPlanOrDemoPlanStatusDetailsUrl);
            case 107: return new Endpoint(ApiUrls.downloadPdfsPaySlipUrl, "month", "year");
            case 129: return new Endpoint(ApiUrls.uploadCurrentLocationUrl, "lat", "lng", "isGPSOrNetwork", "accuracy");
            // notifications
            case 32: return new Endpoint(ApiUrls.approveRegularizationNotificationsUrl);
            case 33: return new Endpoint(ApiUrls.myNotificationsUrl);
            case 99: return new Endpoint(ApiUrls.getMyGpsNotificationsUrl);
            case 64: return new Endpoint(ApiUrls.mySentNotificationsUrl);
            case 65: return new Endpoint(ApiUrls.myHalfDayNotificationsUrl);
            case 41: return new Endpoint(ApiUrls.deleteNotificationUrl, "notification_id");
            case 62: return new Endpoint(ApiUrls.deleteAllNotificationUrl);
            // subscriptions
            case 132: return new Endpoint(ApiUrls.getSubscriptionPageMonthOfferUrl, "ofc_id", "tkc_id");
            case 133: return new Endpoint(ApiUrls.getApplyCouponUrl, "coupon_code");
            case 134: return new Endpoint(ApiUrls.extendDemoVersionUrl);
            case 135: return new Endpoint(ApiUrls.setDemoVersionUrl);
            // leave and regularisation
            case 18: return new Endpoint(ApiUrls.leaveTypeUrl);
            case 19: return new Endpoint(ApiUrls.myLeaveBalanceUrl, "leave_type_id", "emp_id");
            case 20: return new Endpoint(ApiUrls.leaveReasonUrl, "leave_type_id");
            case 22: return new Endpoint(ApiUrls.getMyReportingManagerUrl, "emp_id");
            case 27: return new Endpoint(ApiUrls.getDeviationListUrl);
            case 28: return new Endpoint(ApiUrls.getMyDeviationRequestsUrl);
            case 29: return new Endpoint(ApiUrls.updateDeviationUrl, "action_id", "req_sn", "remark", "by_employee_id",
                    "attendance_date", "in_time", "out_time").statusReply();
            case 63: return new Endpoint(ApiUrls.employeeLeaveStatusWiseRecordUrl, "status", "emp_id");
            // An unknown code reaches doInBackground, which logs and returns null, so callers get
            // null and the default field values.
            default:
                return null;
        }
    }

    @Override
    protected void onPreExecute() {
        Endpoint endpoint = endpoint(code);
        // Showing a dialog needs a live Activity window, so a non-Activity context or a finishing
        // activity skips it. An unknown code still shows the dialog, because only a quiet endpoint
        // suppresses it.
        if (context instanceof Activity && !((Activity) context).isFinishing() && (endpoint == null || !endpoint.quiet)) {
            progressDialog.show();
        }
    }

    @Override
    protected Object doInBackground(Object[] args) {
        Endpoint endpoint = endpoint(code);
        // This early return skips the file and user-id steps; onPostExecute still runs and
        // receives null.
        if (endpoint == null) {
            Log.e("AttendanceApiTask", "no endpoint for code " + code);
            return null;
        }
        try {
            List<NameValuePair> params = new ArrayList<>();
            List<String> names = new ArrayList<>();
            // Pairs only up to the shorter of the two lists. With code 5 and two arguments, only
            // mobile_number is posted; extra arguments are dropped, and names without an argument
            // are left out. A null argument is posted as "".
            for (int i = 0; i < args.length && i < endpoint.names.length; i++) {
                params.add(new BasicNameValuePair(endpoint.names[i], args[i] == null ? "" : String.valueOf(args[i])));
                names.add(endpoint.names[i]);
            }
            if (file != null && file.exists()) {
                // The buffer size comes from the file length cast to int.
                byte[] bytes = new byte[(int) file.length()];
                try (FileInputStream in = new FileInputStream(file)) {
                    int read = 0;
                    // read may return fewer bytes than asked, so the loop keeps going until the
                    // buffer is full.
                    while (read < bytes.length) {
                        int n = in.read(bytes, read, bytes.length - read);
                        // If the stream ends early, the loop stops, and the rest of the buffer is
                        // encoded as it stands.
                        if (n < 0) break;
                        read += n;
                    }
                }
                // the photo goes as a base64 string
                params.add(new BasicNameValuePair("image", Base64.encodeToString(bytes, Base64.NO_WRAP)));
            }
            // No ordering or filter is used, so the values come from whichever row the cursor
            // returns first. With an empty table, no ids are added.
            Cursor user = dbHelper.runQuery("select emp_id, office_id, user_id from user_detail");
            if (user.moveToFirst()) {
                for (String column : new String[]{"emp_id", "office_id", "user_id"}) {
                    // A name supplied by the endpoint wins. For code 19, which names emp_id
                    // itself, only office_id and user_id are appended.
                    if (!names.contains(column)) {
                        params.add(new BasicNameValuePair(column, user.getString(user.getColumnIndex(column))));
                    }
                }
            }
            user.close();

            // post returns null on any failure, so readReply runs only when a body arrived, and
            // the fields keep their defaults otherwise.
            String body = post(endpoint.url, params);
            if (body != null) readReply(endpoint, body);
            return body;
        } catch (Exception e) {
            Log.e("AttendanceApiTask", "code " + code + ": " + e);
            return null;
        }
    }

    /**
     * Posts the parameters as UTF-8 form data and returns the reply body, or null when no reply
     * came. The other request tasks post through this too.
     */
    public static String post(String url, List<NameValuePair> params) {
        // A new DefaultHttpClient is made per call. Any exception, whether a bad URL, a network
        // error or a failed read, is logged and turned into null.
        try {
            HttpPost post = new HttpPost(url);
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            // The whole entity is read into a String as UTF-8 before returning.
            return EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity(), "UTF-8");
        } catch (Exception e) {
            Log.e("AttendanceApiTask", url + ": " + e);
            return null;
        }
    }

    /** Closes a reply stream, when one was opened, and shuts down the client that read it. */
    public static void release(InputStream stream, HttpClient client) {
        // Both arguments may be null; a stream that fails to close is logged, and the client is
        // still shut down.
        try {
            if (stream != null)
                stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (client != null)
            client.getConnectionManager().shutdown();
    }

    /** Runs on the background thread, so the fields are set before any callback. */
    void readReply(Endpoint endpoint, String body) {
        // All three are set before parsing, so callers get the body even when it is a JSON array
        // or plain text.
        result = body;
        jsonResponse = body;
        response = body;
        try {
            JSONObject reply = new JSONObject(body);
            // optString gives "" for a missing key, so after any object reply these fields are ""
            // rather than null.
            status = reply.optString("status");
            message = reply.optString("message");
            complainNumber = reply.optString("complain_number");
            dateRange = reply.optString("date_range");
            standardPunchIn = reply.optString("standard_punch_in_time");
            employeeName = reply.optString("employee_name");
            minimumFullDayHours = reply.optString("minimumFullDayWorkingHour");
            // The camelCase key is tried first, then show_dialog; the result is "" when neither is
            // present.
            showDialog = reply.optString("showDialog", reply.optString("show_dialog", ""));
            if (endpoint.statusReply) {
                // For a reply like {"status":"true","message":"..."}, response becomes "true",
                // while result and jsonResponse keep the full body.
                response = status;
            }
            // An exception thrown while filling a list, such as an unparseable color, is caught by
            // the same catch below, leaving that list with only the rows added before it.
            readLists(reply);
        } catch (Exception notAnObject) {
            // a list or plain text reply is handed on as it is
        }
    }

    /** Fills the list that this code's callers read, from the reply's "response" array. */
    void readLists(JSONObject reply) throws Exception {
        // A missing or non-array "response" counts as empty, so the placeholder rows below are
        // still added.
        JSONArray rows = reply.optJSONArray("response");
        if (rows == null) rows = new JSONArray();
        switch (code) {
            // Codes 18 and 20 start their list with a prompt entry whose id is "0", so the real
            // rows start at index 1.
            case 18:
                historyList.add(new LeaveOption("Select leave type", "0"));
                break;
            case 20:
                leaveRequests.add(new LeaveOption("Select Leave Reason", "0"));
                break;
            case 19:
                // Code 19 keeps no rows; its callers read the whole raw body from empId.
                empId = result;
                break;
        }
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            // Array entries that are not objects are skipped.
            if (row == null) continue;
            switch (code) {
                case 14:
                    employeeList.add(new AttendanceReason(row.optString("id"), row.optString("reason")));
                    break;
                case 16:
                case 47:
                case 89:
                    attendanceDays.add(new AttendanceDay(row.optString("date"), row.optString("punch_in"),
                            row.optString("punch_out"), row.optString("duration"), row.optString("remark"),
                            row.optString("abbr"), row.optString("full_for_abbr"),
                            Color.parseColor(row.optString("abbr_text_color", "#000000")),
                            Color.parseColor(row.optString("background_color", "#FFFFFF")), row.optString("emp_id"),
                            row.optString("employee_name"), row.optString("mobile"), row.optString("profile_pic")));
                    break;
                case 24:
                    complainReasons.add(new ComplainReason(row.optString("id"), row.optString("reason")));
                    break;
                case 18:
                    historyList.add(new LeaveOption(row.optString("leave_type_name"), row.optString("leave_type_id")));
                    break;
                case 20:
                    leaveRequests.add(new LeaveOption(row.optString("reason"), row.optString("reason_id")));
                    break;
                case 22:
                    attendanceRecords.add(new Approver(row.optString("id"), row.optString("name"), row.optString("emp_code")));
                    break;
                case 27:
                    deviations.add(new Complain(row.optString("req_sn"), row.optString("by_employee_id"),
                            row.optString("employee_name"), row.optString("mobile_number"), row.optString("attendance_date"),
                            row.optString("applied_date"), row.optString("in_time"), row.optString("out_time"),
                            row.optString("remark")));
                    break;
                case 28:
                    attendanceRecords2.add(new AttendanceCorrection(row.optString("attendance_date"),
                            row.optString("applied_date"), row.optString("in_time"), row.optString("out_time"),
                            row.optString("status"), row.optString("status_color"), row.optString("user_remark"),
                            row.optString("approver_remark")));
                    break;
                case 32:
                case 33:
                case 99:
                    branchList.add(new Branch(row.optString("id"), row.optString("sr_no"), row.optString("date"),
                            row.optString("message"), "1".equals(row.optString("delete_hidden"))));
                    break;
                case 64:
                    complainList.add(new SentNotification(row.optString("sr_no"), row.optString("date"),
                            row.optString("message"), row.optString("receiver_name"), "1".equals(row.optString("show_date"))));
                    break;
                case 65:
                    employeeList2.add(new Attendance(row.optString("id"), row.optString("date"),
                            row.optString("employee_name"), row.optString("time_and_duration"),
                            "1".equals(row.optString("show_date")), "1".equals(row.optString("show_time_and_duration"))));
                    break;
            }
        }
        // Runs after the loop, so code 14 gets its reason list and its status in errorMessage
        // together.
        if (code == 14) {
            errorMessage = status;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // The dialog is dismissed only if it is showing, which covers quiet endpoints and contexts
        // where it was never shown.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // doInBackground returns a String or null, so the cast always succeeds and subclasses
        // receive null on any failure.
        onPostExecute((String) result);
    }

    // Runs on the main thread after readReply has set every field; subclasses override it to read
    // them.
    protected void onPostExecute(String result) {
    }
}
