/*
 * Checks the entered OTP: it shows a blocking progress dialog, posts user id, OTP, mobile number
 * and admin flag as a UTF-8 form to the match-OTP URL on a background thread, then parses the JSON
 * reply on the main thread. When the fragment's isAdmin is "true" it copies the returned profile,
 * office and category values into user_detail, merges the returned landmarks into emp_landmarks
 * and shows the fragment's confirmation dialog; otherwise it shows the server message with an OK
 * button handled by OtpSuccessDialogListener. All state is reached through
 * submitListener.fragment, and the OTP sheet closes only when the reply status is "true".
 */
package com.peltabex.office_attendance.fragments;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.model_classes.ApiUrls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

class OtpVerifyTask extends AsyncTask<Void, Void, Void> {
    final OtpSubmitListener submitListener;
    /**
     * Stays null when the request throws, which makes the read step below fail and leaves
     * responseBody null.
     */
    InputStream responseStream;
    DefaultHttpClient httpClient;
    /**
     * Null unless the whole body was read; onPostExecute uses null to mean the request or the read
     * failed.
     */
    String responseBody;

    OtpVerifyTask( final OtpSubmitListener submitListener) {
        this.submitListener = submitListener;
    }

    @Override
    protected Void doInBackground(final Void... params) {
        try {
            final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // userId comes from the office-submit reply, the OTP is the untrimmed entry, the
            // mobile number comes from the fragment arguments and isAdmin is the string "true".
            nameValuePairs.add(new BasicNameValuePair("user_id", this.submitListener.fragment.userId));
            nameValuePairs.add(new BasicNameValuePair("OTP", this.submitListener.fragment.otp));
            nameValuePairs.add(new BasicNameValuePair("mobile_number", this.submitListener.fragment.arguments.getString("mobile")));
            nameValuePairs.add(new BasicNameValuePair("isAdmin", this.submitListener.fragment.isAdmin));
            this.httpClient = new DefaultHttpClient();
            final HttpPost httpPost = new HttpPost(ApiUrls.matchOtpUrl);
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            this.responseStream = this.httpClient.execute(httpPost).getEntity().getContent();
        }
        catch (UnsupportedEncodingException e3) {
            e3.printStackTrace();
        }
        catch (ClientProtocolException e) {
            e.printStackTrace();
        }
        catch (IOException e2) {
            e2.printStackTrace();
        }
        // Runs even after a failed request; a null stream throws here, the error is logged, and
        // onPostExecute then shows "Response not coming".
        try {
            final BufferedReader reader = new BufferedReader(new InputStreamReader(this.responseStream, "UTF-8"), 8);
            final StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Every line gets a newline added, so the stored body always ends with one and any
                // CR LF endings become LF.
                sb.append(line + "\n");
            }
            this.responseStream.close();
            this.responseBody = sb.toString();
            return null;
        }
        catch (Exception e4) {
            Log.e("Buffer Error", "Error converting result " + e4.toString());
            return null;
        }
        finally {
            // Runs after either return, whether the body was read or an error was logged.
            AttendanceApiTask.release(this.responseStream, this.httpClient);
        }
    }

    @Override
    protected void onPostExecute(final Void v) {
        try {
            if (this.responseBody != null) {
                // The progress dialog is dismissed before parsing on this path; the failure paths
                // and the catch block dismiss it too, so it never stays open.
                if (this.submitListener.fragment.progressDialog.isShowing()) {
                    this.submitListener.fragment.progressDialog.dismiss();
                }
                final JSONObject jRoot = new JSONObject(this.responseBody);
                if (jRoot.getString("status").equals("true")) {

                    if (this.submitListener.fragment.isAdmin.equals("true")) {
                        // Every value for user_detail is read before the single write below, so a
                        // missing key in my_data[0] or drawer_data[0], or a missing landmark
                        // array, throws before anything is stored, and the catch only logs while
                        // the OTP sheet stays open.
                        final JSONObject jsonObject = jRoot.getJSONArray("my_data").getJSONObject(0);
                        final JSONArray jsonArray = jRoot.getJSONArray("drawer_data");
                        final JSONArray jsonArray1 = jRoot.getJSONArray("emp_landmarks");
                        final JSONObject jsonObject1 = jsonArray.getJSONObject(0);

                        final ContentValues contentValues = new ContentValues();
                        contentValues.put("is_logined", "Y");
                        contentValues.put("live_track", jsonObject.getString("live_track"));
                        contentValues.put("name", jsonObject.getString("fname"));
                        contentValues.put("mobile_number", jsonObject.getString("mobile_one"));
                        contentValues.put("emp_id", jsonObject.getString("empid"));
                        contentValues.put("login_Id", jsonObject.getString("password_pin"));
                        contentValues.put("office_id", jsonObject.getString("emp_ofcid"));
                        contentValues.put("ofc_name", jsonObject.getString("ofc_name"));
                        contentValues.put("photo", jsonObject.getString("imageUrl"));
                        contentValues.put("lat", jsonObject.getString("ofc_latitude"));
                        contentValues.put("lng", jsonObject.getString("ofc_longitude"));
                        contentValues.put("designation_id", jsonObject.getString("isAdmin"));
                        contentValues.put("user_id", jsonObject.getString("user_id"));
                        contentValues.put("country_code", jsonObject.getString("country_code"));
                        contentValues.put("email", jsonObject.getString("email"));
                        contentValues.put("tkcid", jsonObject.getString("ofc_time_kmp_id"));
                        contentValues.put("main_designation_id", jsonObject.getString("designation_id"));
                        contentValues.put("emp_type_id", jsonObject.getString("emp_type_id"));
                        contentValues.put("office_license_type", jsonObject.getString("licence_type"));
                        contentValues.put("CRM", jsonObject.getString("CRM"));
                        contentValues.put("home_longitude", jsonObject.getString("home_longitude"));
                        contentValues.put("home_latitude", jsonObject.getString("home_latitude"));
                        contentValues.put("home_track_distance", jsonObject.getString("home_track_distance"));
                        contentValues.put("youtubelink", jsonObject.getString("youtubelink"));
                        contentValues.put("restrict_atd", jsonObject.getString("restrict_atd"));
                        // This value comes from the root of the reply, not from my_data.
                        contentValues.put("restrict_msg", jRoot.getString("restrict_msg"));
                        contentValues.put("payslip_on_off", jsonObject.getString("payslip_on_off"));
                        contentValues.put("ofc_landmark_show", jsonObject.getString("ofc_landmark_show"));
                        // The category id, name, activity labels and share text come from the
                        // first drawer_data entry.
                        contentValues.put("ofc_category_id", jsonObject1.getString("id"));
                        contentValues.put("ofc_category_name", jsonObject1.getString("category"));
                        contentValues.put("activity_one", jsonObject1.getString("activity_one"));
                        contentValues.put("activity_two", jsonObject1.getString("activity_two"));
                        contentValues.put("activity_three", jsonObject1.getString("activity_three"));
                        contentValues.put("activity_four", jsonObject1.getString("activity_four"));
                        contentValues.put("share_msg", jsonObject1.getString("share_msg"));
                        contentValues.put("planExpiredOrNot", jsonObject.getString("planExpiredOrNot"));
                        contentValues.put("should_show_extend_button", jsonObject.getString("should_show_extend_button"));
                        contentValues.put("is_demo_selected", jsonObject.getString("is_demo_selected"));
                        contentValues.put("plan_status", jsonObject.getString("plan_status"));
                        // Written before the confirmation dialog is shown, because that dialog's
                        // share button reads tkcid and ofc_name from this table.
                        this.submitListener.fragment.database.upsertRecords(contentValues, "user_detail", null);
                        if (jsonArray1 != null) {
                            // A non-empty array updates rows whose landmark_id already exists and
                            // inserts the rest, keeping local rows the reply leaves out; an empty
                            // array clears the table. Example: local rows A and B with a reply of
                            // B and C updates B, inserts C and keeps A, while a reply of []
                            // removes all of them. An error partway leaves user_detail written and
                            // only the earlier landmarks applied.
                            if (jsonArray1.length() > 0) {
                                int j = 0;
                                while (j < jsonArray1.length()) {
                                    final JSONObject jsonObject2 = jsonArray1.getJSONObject(j);
                                    final ContentValues contentValues2 = new ContentValues();
                                    contentValues2.put("landmark_id", jsonObject2.getString("landmark_id"));
                                    contentValues2.put("lat", jsonObject2.getString("lat"));
                                    contentValues2.put("lng", jsonObject2.getString("lng"));
                                    contentValues2.put("restricted", jsonObject2.getString("restricted"));
                                    final Cursor runQuery = this.submitListener.fragment.database.runQuery("select * from emp_landmarks where landmark_id = ?", jsonObject2.getString("landmark_id"));
                                    if (runQuery.moveToFirst()) {
                                        // The lookup above binds the id as a query argument, while
                                        // this where clause is built as text, so the id is quoted
                                        // with sqlEscapeString.
                                        this.submitListener.fragment.database.updateRows("emp_landmarks", contentValues2, "landmark_id = " + DatabaseUtils.sqlEscapeString(jsonObject2.getString("landmark_id")));
                                    }
                                    else {
                                        this.submitListener.fragment.database.upsertRecords(contentValues2, "emp_landmarks", null);
                                    }
                                    runQuery.close();
                                    ++j;
                                }
                            }
                            else {
                                this.submitListener.fragment.database.clearTable("emp_landmarks");
                            }
                        }
                        // Called only after user_detail and the landmarks are stored.
                        this.submitListener.fragment.showConfirmation(jRoot.getString("message_one"), jRoot.getString("message_two"));
                    }
                    else {
                        // Non-admin users get the server's "msg" field in the dialog and nothing
                        // is written to the database.
                        final com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder dialog=com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder.getInstance(this.submitListener.fragment.getActivity());
                        dialog.withEffect(com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype.RotateBottom)
                                .withMessageColor(-1)
                                .isCancelableOnTouchOutside(false)
                                .withMessage(jRoot.getString("msg"))
                                .withTitle("Confirmation Information")
                                .withTitleColor(-1)
                                .withDialogColor(this.submitListener.fragment.getResources().getColor(R.color.colorAccentTrans))
                                .withButton1Text("OK")
                                .setButton1Click(new OtpSuccessDialogListener(this,dialog))
                                .show();
                    }
                    // Reached on both success branches, so the OTP sheet closes whenever the
                    // status is "true".
                    this.submitListener.check[0] = true;
                    if (this.submitListener.check[0]) {
                        this.submitListener.fragment.otpDialog.dismiss();
                    }
                }
                else {
                    // Any other status shows the server's "message" field and leaves the OTP sheet
                    // open so the user can try again.
                    if (this.submitListener.fragment.progressDialog.isShowing()) {
                        this.submitListener.fragment.progressDialog.dismiss();
                    }
                    Toast.makeText(this.submitListener.fragment.getActivity(), jRoot.getString("message"), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            else {
                // A null body means the request or the read failed.
                if (this.submitListener.fragment.progressDialog.isShowing()) {
                    this.submitListener.fragment.progressDialog.dismiss();
                }
                Toast.makeText(this.submitListener.fragment.getActivity(), "Response not coming", Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e) {
            // Parse or database errors are only logged; the OTP sheet stays open.
            if (this.submitListener.fragment.progressDialog.isShowing()) {
                this.submitListener.fragment.progressDialog.dismiss();
            }
            Log.e("JSON Parser", "Error parsing data " + e.toString());
        }
    }

    /**
     * Runs on the main thread before doInBackground; the new dialog is stored in the fragment's
     * field so onPostExecute dismisses this same instance, and because it cannot be cancelled the
     * screen stays blocked until the reply is handled.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        (this.submitListener.fragment.progressDialog = new ProgressDialog(this.submitListener.fragment.getActivity(), R.style.MyAlertDialogStyle)).setTitle("Processing");
        this.submitListener.fragment.progressDialog.setMessage("Please wait...");
        this.submitListener.fragment.progressDialog.setCancelable(false);
        this.submitListener.fragment.progressDialog.show();

    }
}
