/*
 * Collects a new colleague's photo, mobile number, email and name, checks the number with the
 * server, sends the registration and then confirms it with an OTP. Submit validates the form, then
 * checkUserId posts the number through Volley and acts on the returned code; only code 0 leads to
 * verifyUser, which sends the form through AttendanceApiTask and opens the OTP sheet. The sheet's
 * confirm button posts the entered code with Apache HttpClient and, on a true status, either
 * writes the returned profile into the local user_detail table or shows a confirmation that moves
 * to Drawer_Activity. A camera photo is accepted only when face detection allows it, and its JPEG
 * bytes are kept as Base64 for the registration call. Offices are loaded at start into offices and
 * the branch spinner in the same order, and getSelectedOfficeId maps a spinner position back to an
 * office id.
 */
package com.peltabex.office_attendance.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.java_classes.ImageProcessor;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.MyApplication;
import com.peltabex.office_attendance.model_classes.OfficeItem;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen state lives in fields shared by the click handlers and async callbacks below; all of them
 * run on the main thread except the OTP task's doInBackground, which reads empId, otpCode and
 * isAdminFlag after they were set on the main thread.
 */
public class AddColleague extends AppCompatActivity {

    Toolbar toolbar;
    Button cancelButton, submitButton;
    EditText mobileEdit, nameEdit, emailEdit, addressEdit, pinEdit;

    TextView changePicText, tkcIdText;
    /**
     * Last camera thumbnail; it is recycled when face detection rejects it, so it must not be
     * drawn after that.
     */
    Bitmap photoBitmap=null;
    /**
     * Result of the latest detectFaces call; it is only replaced when the detector is operational.
     */
    private SparseArray<Face> detectedFaces;
    ImageView profileImage;
    /**
     * Base64 of the accepted photo's JPEG bytes; empty means no accepted photo, which blocks
     * submit, and it is reset to empty when a photo is rejected.
     */
    String photoBase64="";

    ProgressBar userCheckProgress, toolbarProgress;
    RequestQueue requestQueue;
    StringRequest checkUserRequest;
    /**
     * Shared by every async callback here: they dismiss it when it is showing, and the OTP task's
     * onPreExecute replaces it with a new dialog.
     */
    ProgressDialog progressDialog;
    /**
     * Created during field initialisation with this activity as context; onCreate reads tkcid
     * through it and a matched admin OTP writes user_detail through it.
     */
    AttendanceDbHelper database=new AttendanceDbHelper(this);

    LinearLayout branchLayout;
    Spinner branchSpinner;
    /**
     * Kept in the same order as the spinner's items, so a spinner position is also an index into
     * this list.
     */
    ArrayList<OfficeItem> offices=new ArrayList<>();

    BottomSheetDialog otpSheet;
    PinEntryEditText otpInput;
    TextView waitingText;
    /**
     * otpCode holds the last OTP entered; tkcId, empId and officeId are filled from a successful
     * verifyUser response.
     */
    String otpCode = "", tkcId = "", officeId="", empId="";

    /**
     * Compared with the string "true"; it decides where officeId comes from in verifyUser and
     * which branch runs after a matched OTP, and it is sent as isAdmin with the OTP.
     */
    String isAdminFlag = "false";

    NiftyDialogBuilder alertDialog;
    /**
     * Set from the check response's isAdmin field after a successful OTP resubmit in the code 3
     * branch.
     */
    String isAdminValue;


    /**
     * Runs one detection pass over bitmap and stores the faces in detectedFaces. When the detector
     * is not operational nothing runs and detectedFaces keeps its earlier value; onActivityResult
     * calls isFaceDetectorAvailable before calling this.
     */
    private void detectFaces(Bitmap bitmap) {
        FaceDetector faceDetector = new FaceDetector.Builder(AddColleague.this)
                .setTrackingEnabled(true)
                .setLandmarkType(1)
                .setMode(1)
                .build();
        if (faceDetector.isOperational()) {
            Frame frame = new Frame.Builder()
                    .setBitmap(bitmap)
                    .build();
            detectedFaces = faceDetector.detect(frame);
            // The detector is built on each call, so it is released right after its single detect.
            faceDetector.release();
        }
    }

    /**
     * Asks the server at url whether the trimmed mobile number can be used, then acts on the code
     * in the first entry of the response array. Both the success and the error listener hide the
     * progress bars and show submit again, so the form is usable after success, failure or
     * timeout.
     */
    private void checkUserId(String url) {
        // Cancels any requests in the queue tagged with this activity before the new check is
        // queued.
        getRequestQueue().cancelAll(this);
        checkUserRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    // The UI is restored before parsing, so a malformed body, which the catch
                    // below absorbs, still brings the submit button back.
                    toolbarProgress.setVisibility(View.GONE);
                    submitButton.setVisibility(View.VISIBLE);

                    userCheckProgress.setVisibility(View.GONE);
                    if (response != null) {
                        JSONObject object = new JSONObject(response);
                        // A status other than "true" shows nothing; the user only sees the submit
                        // button return.
                        if (object.getString("status").equals("true")) {
                            JSONObject item = object.getJSONArray("response").getJSONObject(0);

                            String code = item.getString("code");
                            // Codes "0" to "6" map to the same number. Any other code stays -1,
                            // matches no case below and shows nothing; for example "7" gives -1.
                            int status = -1;
                            switch (code) {
                                case "0":
                                    status = 0;
                                    break;
                                case "1":
                                    status = 1;
                                    break;
                                case "2":
                                    status = 2;
                                    break;
                                case "3":
                                    status = 3;
                                    break;
                                case "4":
                                    status = 4;
                                    break;
                                case "5":
                                    status = 5;
                                    break;
                                case "6":
                                    status = 6;
                                    break;
                            }
                            switch (status) {
                                case 0:
                                    // Code 0 is the only path that goes on to registration.
                                    verifyUser();
                                    break;

                                case 1:
                                    // Codes 1, 2, 4, 5 and 6 each show the server message in a
                                    // warning dialog with a single OK button; only code 3 behaves
                                    // differently.
                                    alertDialog = NiftyDialogBuilder.getInstance(AddColleague.this);
                                    alertDialog.withEffect(Effectstype.RotateBottom).withTitle("Warning").withTitleColor(Color.WHITE).withMessage(item.getString("message"))
                                            .withMessageColor(Color.WHITE).withDialogColor(getResources().getColor(R.color.colorAccentTrans)).withButton1Text("OK")
                                            .setButton1Click(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    alertDialog.dismiss();
                                                }
                                            }).show();
                                    break;

                                case 2:
                                    alertDialog = NiftyDialogBuilder.getInstance(AddColleague.this);
                                    alertDialog.withEffect(Effectstype.RotateBottom).withTitle("Warning").withTitleColor(Color.WHITE).withMessage(item.getString("message"))
                                            .withMessageColor(Color.WHITE).withDialogColor(getResources().getColor(R.color.colorAccentTrans)).withButton1Text("OK")
                                            .setButton1Click(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    alertDialog.dismiss();
                                                }
                                            }).show();
                                    break;

                                case 3:
                                    alertDialog = NiftyDialogBuilder.getInstance(AddColleague.this);
                                    // Code 3 adds a question to the server message and offers YES
                                    // to send the OTP again for the mobile number, or NO to close
                                    // the dialog.
                                    alertDialog.withEffect(Effectstype.RotateBottom).withTitle("Warning").withTitleColor(Color.WHITE).withMessage(item.getString("message") +
                                            "Do you want to resubmit OTP.").withMessageColor(Color.WHITE).withDialogColor(getResources().getColor(R.color.colorAccentTrans)).withButton1Text("YES")
                                            .withButton2Text("NO").setButton1Click(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The resend starts only when a network is reported
                                            // available; otherwise a toast shows the no_internet
                                            // string.
                                            DeviceStateHelper helper=new DeviceStateHelper();
                                            if(helper.isNetworkAvailable()) {
                                                new AttendanceApiTask(AddColleague.this, 5) {
                                                    @Override
                                                    protected void onPostExecute(String result) {
                                                        super.onPostExecute(result);
                                                        if(progressDialog.isShowing()){
                                                            progressDialog.dismiss();
                                                        }
                                                        try{
                                                            if(response!=null){
                                                                JSONObject object=new JSONObject(response);
                                                                if(object.getString("status").equals("true")){
                                                                    // On success the warning closes and the OTP sheet
                                                                    // opens; isAdminValue is read from the check
                                                                    // response after the sheet is shown.
                                                                    alertDialog.dismiss();
                                                                    showOtpSheet();
                                                                    isAdminValue=item.getString("isAdmin");
                                                                }
                                                            }
                                                        }
                                                        catch (Exception e){
                                                            e.printStackTrace();
                                                            Toast.makeText(AddColleague.this, "Unable to resubmit OTP, please try again", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                }.execute(mobileEdit.getText().toString());
                                            }
                                            else {
                                                Toast.makeText(AddColleague.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }).setButton2Click(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alertDialog.dismiss();
                                        }
                                    }).show();

                                    break;

                                case 4:
                                    alertDialog = NiftyDialogBuilder.getInstance(AddColleague.this);
                                    alertDialog.withEffect(Effectstype.RotateBottom).withTitle("Warning").withTitleColor(Color.WHITE).withMessage(item.getString("message"))
                                            .withMessageColor(Color.WHITE).withDialogColor(getResources().getColor(R.color.colorAccentTrans)).withButton1Text("OK")
                                            .setButton1Click(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    alertDialog.dismiss();
                                                }
                                            }).show();
                                    break;

                                case 5:
                                    alertDialog = NiftyDialogBuilder.getInstance(AddColleague.this);
                                    alertDialog.withEffect(Effectstype.RotateBottom).withTitle("Warning").withTitleColor(Color.WHITE).withMessage(item.getString("message"))
                                            .withMessageColor(Color.WHITE).withDialogColor(getResources().getColor(R.color.colorAccentTrans)).withButton1Text("OK")
                                            .setButton1Click(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    alertDialog.dismiss();
                                                }
                                            }).show();
                                    break;

                                case 6:
                                    alertDialog = NiftyDialogBuilder.getInstance(AddColleague.this);
                                    alertDialog.withEffect(Effectstype.RotateBottom).withTitle("Warning").withTitleColor(Color.WHITE).withMessage(item.getString("message"))
                                            .withMessageColor(Color.WHITE).withDialogColor(getResources().getColor(R.color.colorAccentTrans)).withButton1Text("OK")
                                            .setButton1Click(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    alertDialog.dismiss();
                                                }
                                            }).show();
                                    break;
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                userCheckProgress.setVisibility(View.GONE);
                toolbarProgress.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> userData = new HashMap<>();
                // Only the trimmed mobile number is sent, under the key login_id_sign_up.
                userData.put("login_id_sign_up", mobileEdit.getText().toString().trim());

                return userData;
            }
        };

        // Each attempt gets a 7000 ms timeout, with Volley's default retry count and backoff
        // multiplier.
        checkUserRequest.setRetryPolicy(new DefaultRetryPolicy(7000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        getRequestQueue().add(checkUserRequest);
    }

    /**
     * Fetches the offices for the tkc id shown in tkcIdText, so it must run after onCreate has
     * filled that text. On success the list is rebuilt and, when it is non-empty, the branch row
     * is shown with the office names. A false status hides the row, while a true status with an
     * empty list leaves its visibility as it was.
     */
    private void loadOffices(){
        new AttendanceApiTask(this, 66) {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                try{
                    if(response!=null){
                        JSONObject object=new JSONObject(response);
                        if(object.getString("status").equals("true")){
                            JSONArray jsonArray =object.getJSONArray("office_list");
                            // Cleared so that a reload does not append duplicates and spinner
                            // positions stay aligned with this list.
                            if(!offices.isEmpty()){
                                offices.clear();
                            }
                            for(int k=0;k<jsonArray.length();k++){
                                JSONObject jsonObject=jsonArray.getJSONObject(k);
                                OfficeItem item=new OfficeItem(jsonObject.getString("name"),
                                        jsonObject.getString("ofc_id"));

                                offices.add(item);
                            }
                            if(offices.size()>0){
                                branchLayout.setVisibility(View.VISIBLE);

                                // Names are copied in list order, which keeps spinner position k
                                // tied to offices.get(k).
                                String[] items=new String[offices.size()];
                                for(int l=0;l<offices.size();l++){
                                    items[l]=offices.get(l).getName();
                                }
                                branchSpinner.setAdapter(createOfficeAdapter(items));
                            }
                        }
                        else {
                            branchLayout.setVisibility(View.GONE);
                        }
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }.execute(tkcIdText.getText().toString().trim());
    }

    /**
     * Sends the registration through AttendanceApiTask. The arguments are positional, 16 in all:
     * the form values, the photo Base64, the id from getDeviceImei, the selected office id and the
     * tkc id text, with empty strings and the constant "91" in the remaining slots.
     */
    private void verifyUser(){
        new AttendanceApiTask(this, 2) {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                // Cleared first, so a failed or unparsable response never leaves an earlier tkc id
                // behind.
                tkcId = "";
                try{
                    if(response!=null){
                        JSONObject object=new JSONObject(response);
                        if(object.getString("status").equals("true")){

                            tkcId=object.getString("tkc_id");
                            // The sheet opens before empId and officeId are read. This still works
                            // because a confirm click can only run on the main thread after this
                            // callback returns. If emp_id is missing, the JSONException is caught,
                            // the sheet stays open and empId keeps its previous value.
                            showOtpSheet();
                            empId=object.getString("emp_id");
                            // When isAdminFlag is "true" the office comes from the response;
                            // otherwise the spinner choice is used, which is "" when nothing is
                            // selected.
                            if(isAdminFlag.equals("true")){
                                officeId=object.getString("ofc_id");
                            }
                            else {
                                officeId=getSelectedOfficeId();
                            }
                        }
                        else {
                            Toast.makeText(AddColleague.this,object.getString("message"),
                                    Toast.LENGTH_SHORT).show();

                        }
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }.execute("", nameEdit.getText().toString().trim(),
                photoBase64, mobileEdit.getText().toString().trim(),
                emailEdit.getText().toString().trim(), "91",
                getDeviceImei(), getSelectedOfficeId(), "", "", "", "", "",
                tkcIdText.getText().toString().trim(), "", "");
    }

    public ArrayAdapter createOfficeAdapter(String[] items){
        // Each row uses the spinner_drop_down layout, with the name placed in its textDropDown
        // view.
        return new ArrayAdapter(this, R.layout.spinner_drop_down, R.id.textDropDown, items);
    }

    /**
     * Creates one Volley queue for this activity on first use and reuses it for every later
     * request.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    /**
     * Builds a new non-cancelable bottom sheet on each call and wires its three buttons, so every
     * call replaces otpSheet, otpInput and waitingText with fresh views. Cancel only closes the
     * sheet, resend asks the server to send the OTP again, and confirm posts the entered code for
     * matching and handles the result.
     */
    public void showOtpSheet(){
        // A one-element array lets the inner callback set the flag, because locals captured by
        // inner classes must be effectively final.
        final boolean[] verified=new boolean[]{false};
        otpSheet = new BottomSheetDialog(this);
        // Not cancelable, so a tap outside the sheet or the back key does not close it; only the
        // cancel button or a matched OTP does.
        otpSheet.setCancelable(false);
        LayoutInflater layoutInflater=(LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View verifyView=layoutInflater.inflate(R.layout.otp_check,null);
        otpSheet.requestWindowFeature(Window.FEATURE_NO_TITLE);
        otpSheet.setContentView(verifyView);

        Button confirmButton=otpSheet.findViewById(R.id.btnOk);
        Button cancelOtpButton=otpSheet.findViewById(R.id.btnCancel);
        Button resendButton=otpSheet.findViewById(R.id.btnResendOTP);

        otpInput=otpSheet.findViewById(R.id.inputOTP);
        waitingText=otpSheet.findViewById(R.id.txtWaiting);

        // Shows the trimmed number that the OTP is sent to.
        waitingText.setText("Please wait for OTP sent to "+mobileEdit.getText().toString().trim()+".");

        otpSheet.show();

        cancelOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                otpSheet.dismiss();
            }
        });

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same task kind as the code 3 resubmit, with the trimmed number; a null
                // response, a non-true status and a parse failure all show the same toast.
                new AttendanceApiTask(AddColleague.this, 5) {
                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);
                        if(progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        try{
                            if(response!=null){
                                JSONObject object=new JSONObject(response);
                                if(!object.getString("status").equals("true")){
                                    Toast.makeText(AddColleague.this, "Unable to resend OTP", Toast.LENGTH_SHORT).show();
                                }
                            }
                            else {
                                Toast.makeText(AddColleague.this, "Unable to resend OTP", Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(AddColleague.this, "Unable to resend OTP", Toast.LENGTH_SHORT).show();
                        }
                    }
                }.execute(mobileEdit.getText().toString().trim());
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {

    // Holds the activity so the nested task and dialogs can reach its fields.
    final AddColleague activity = AddColleague.this;

    @Override
    public void onClick(View view) {
        // An empty entry only shows a toast, and no request is sent.
        if (!activity.otpInput.getText().toString().equals("")) {
            activity.otpCode = activity.otpInput.getText().toString();
            String s = activity.mobileEdit.getText().toString().trim();

            // Posts the code on a background thread with Apache HttpClient; onPreExecute shows a
            // progress dialog first, and onPostExecute works only from responseText.
            AsyncTask<Void, Void, Void> runVerificationOfOTP = new AsyncTask<Void, Void, Void>() {

    InputStream responseStream;

    DefaultHttpClient defaultHttpClient;

    String responseText;

    // The trimmed number is captured at click time, so edits made while the task runs do not
    // change what is sent.
    final String mobileNumber = s;

    @Override
    protected Void doInBackground(Void[] voids) {
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("user_id", activity.empId));
            nameValuePairs.add(new BasicNameValuePair("OTP", activity.otpCode));
            nameValuePairs.add(new BasicNameValuePair("mobile_number", mobileNumber));
            // isAdmin is sent as the string held in isAdminFlag.
            nameValuePairs.add(new BasicNameValuePair("isAdmin", activity.isAdminFlag));

            defaultHttpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(ApiUrls.matchOtpUrl);

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            // If building or executing the request throws, the exception is printed and
            // responseStream stays null.
            HttpResponse response = defaultHttpClient.execute(httpPost);

            HttpEntity entity = response.getEntity();
            responseStream = entity.getContent();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // With a null responseStream, creating this reader throws; the catch below logs it and
            // responseText stays null, which onPostExecute reports as Response not coming. Each
            // line read is rejoined with a newline, and the 8 is the reader's buffer size in
            // characters.
            BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, HTTP.UTF_8), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            responseStream.close();
            responseText = sb.toString();
        } catch (Exception e) {
            Log.e("Buffer Error", "Error converting result " + e.toString());
        } finally {
            // Runs whether reading worked or not, handing the stream and the client to
            // AttendanceApiTask.release.
            AttendanceApiTask.release(responseStream, defaultHttpClient);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        try {
            if (responseText != null) {
                if (activity.progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();
                }
                JSONObject object = new JSONObject(responseText);
                if (object.getString("status").equals("true")) {
                    // Admin path: the first my_data entry is copied field by field into a
                    // user_detail row and upserted. Keys on the left are local column names and
                    // those on the right are server fields; for example, server empid goes to
                    // emp_id and server isAdmin goes to designation_id.
                    if (activity.isAdminFlag.equals("true")) {
                        JSONObject jsonObject = object.getJSONArray("my_data").getJSONObject(0);
                        ContentValues values = new ContentValues();
                        values.put("is_logined", "Y");
                        values.put("name", jsonObject.getString("fname"));
                        values.put("mobile_number", jsonObject.getString("mobile_one"));
                        values.put("emp_id", jsonObject.getString("empid"));
                        values.put("login_Id", jsonObject.getString("password_pin"));
                        values.put("office_id", jsonObject.getString("emp_ofcid"));
                        values.put("ofc_name", jsonObject.getString("ofc_name"));
                        values.put("photo", jsonObject.getString("imageUrl"));
                        values.put("lat", jsonObject.getString("ofc_latitude"));
                        values.put("lng", jsonObject.getString("ofc_longitude"));
                        values.put("designation_id", jsonObject.getString("isAdmin"));
                        values.put("user_id", jsonObject.getString("user_id"));
                        values.put("country_code", jsonObject.getString("country_code"));
                        values.put("email", jsonObject.getString("email"));
                        values.put("tkcid", jsonObject.getString("ofc_time_kmp_id"));
                        values.put("main_designation_id", jsonObject.getString("designation_id"));
                        values.put("emp_type_id", jsonObject.getString("emp_type_id"));
                        values.put("office_license_type", jsonObject.getString("licence_type"));

                        activity.database.upsertRecords(values, "user_detail",null);
                    }
                    else {
                        // Non-admin path: shows the server's msg. OK opens Drawer_Activity and
                        // calls finishAffinity, which closes this activity and the activities
                        // below it in the task that share its affinity.
                        NiftyDialogBuilder alertDialog2=NiftyDialogBuilder.getInstance(activity);
                        alertDialog2.withEffect(Effectstype.RotateBottom).withMessageColor(Color.WHITE).withMessage("" + object.getString("msg"))
                                .withTitle("Confirmation Information").withTitleColor(Color.WHITE).withDialogColor(activity.getResources().getColor(R.color.colorAccentTrans))
                                .withButton1Text("OK").setButton1Click(new View.OnClickListener() {

    final NiftyDialogBuilder alertDialog = alertDialog2;

    @Override
    public void onClick(View view) {
        alertDialog.dismiss();
        Intent intent = new Intent(activity, Drawer_Activity.class);
        activity.startActivity(intent);
        activity.finishAffinity();
    }
}).show();

                    }

                    // The sheet closes only on a true status; a wrong code keeps it open with the
                    // server message so the user can try again.
                    verified[0] =true;
                    if(verified[0]){
                        activity.otpSheet.dismiss();
                    }
                }
                else {
                    if (activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                    Toast.makeText(activity, object.getString("message"),
                            Toast.LENGTH_SHORT).show();
                }
            }
            else {
                if (activity.progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();
                }
                Toast.makeText(activity, "Response not coming",
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // A JSON error, such as a missing key, only dismisses the dialog and logs, and the
            // sheet stays open.
            if (activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
            Log.e("JSON Parser", "Error parsing data " + e.toString());

        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Replaces the shared progressDialog before the request starts; onPostExecute dismisses it
        // on every path.
        activity.progressDialog = new ProgressDialog(activity, R.style.MyAlertDialogStyle);
        activity.progressDialog.setTitle("Processing");
        activity.progressDialog.setMessage("Please wait...");
        activity.progressDialog.setCancelable(false);
        activity.progressDialog.show();
    }
};
            // Executed without parameters; doInBackground takes all its input from the values
            // captured above.
            runVerificationOfOTP.execute(new Void[0]);
        } else {
            Toast.makeText(activity, "Please enter your OTP !",
                    Toast.LENGTH_SHORT).show();
        }
    }
});
    }

    /**
     * Maps the spinner position to an office id. It returns "" when nothing is selected (position
     * -1) or when the position is past the end of offices; for example, with 3 offices, position 3
     * gives "".
     */
    public String getSelectedOfficeId(){
        int position=branchSpinner.getSelectedItemPosition();
        if(position<0 || position>=offices.size()){
            return "";
        }
        return offices.get(position).getId();
    }

    /**
     * Returns a device identifier: from Android Q on, the ANDROID_ID secure setting; from M up to
     * Q, getDeviceId(0) for the first slot; below M, getDeviceId(). Both phone-count branches make
     * the same choice. The permission lint check is suppressed, so the phone-state permission must
     * already be granted wherever getDeviceId runs.
     */
    @SuppressLint("MissingPermission")
    public String getDeviceImei(){
        String deviceId;
        final TelephonyManager mTelephony = (TelephonyManager) MyApplication.getInstance()
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mTelephony.getPhoneCount() == 2) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    deviceId = Settings.Secure.getString(MyApplication.getInstance().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                } else {
                    deviceId = mTelephony.getDeviceId(0);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    deviceId = Settings.Secure.getString(MyApplication.getInstance().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                } else {
                    deviceId = mTelephony.getDeviceId(0);
                }
            }
        } else {
            deviceId = mTelephony.getDeviceId();
        }
        return deviceId;
    }

    /**
     * Starts the system camera with request code 1. Without an output Uri, the camera returns a
     * small bitmap in the data extra, and onActivityResult reads it.
     */
    public void openCamera(){
        Intent cameraIntent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, 1);
    }

    /**
     * Builds a detector with the same settings as detectFaces only to ask whether it is
     * operational, then releases it.
     */
    public boolean isFaceDetectorAvailable(){
        FaceDetector faceDetector = new FaceDetector.Builder(this)
                .setTrackingEnabled(true)
                .setLandmarkType(1)
                .setMode(1)
                .build();
        boolean operational=faceDetector.isOperational();
        faceDetector.release();
        return operational;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode==1 && resultCode==RESULT_OK){
            try{
                Bundle extras = data.getExtras();
                photoBitmap = (Bitmap) extras.get("data");
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                // JPEG bytes at quality 90 are written before the face check, and these bytes, not
                // the processed image, become photoBase64.
                photoBitmap.compress(Bitmap.CompressFormat.JPEG,90,bao);

                if(isFaceDetectorAvailable()){
                    // With a working detector, the photo is kept only if detection accepts it.
                    // Otherwise it is recycled, photoBase64 is cleared and the default icon is
                    // shown, so submit asks for a photo again.
                    detectFaces(photoBitmap);
                    // only a photo with exactly one face is accepted
                    if(detectedFaces.size()==1 && detectedFaces!=null){
                        photoBase64=Base64.encodeToString(bao.toByteArray(), Base64.DEFAULT);
                        // ImageProcessor's output is used only for display in profileImage.
                        profileImage.setImageBitmap(new ImageProcessor().process(photoBitmap));
                    }
                    else {
                        assert photoBitmap != null;
                        photoBitmap.recycle();
                        photoBase64="";
                        profileImage.setImageDrawable(getResources().getDrawable(R.mipmap.user_icon));
                        Toast.makeText(this, "Either no face or multiple face detect", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    // When the detector is not operational, the photo is accepted without a face
                    // check.
                    photoBase64=Base64.encodeToString(bao.toByteArray(), Base64.DEFAULT);
                    profileImage.setImageBitmap(new ImageProcessor().process(photoBitmap));
                }
            }
            catch (Exception e){
                // Any failure, such as a null data intent, ends here with a toast.
                e.printStackTrace();
                Toast.makeText(this, "Unable to get photo, please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_colleague);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle(getResources().getString(R.string.add_colleague));

        toolbarProgress=findViewById(R.id.toolbar_progress_bar_);
        userCheckProgress=findViewById(R.id.progressBarForCheckingUserId_);

        mobileEdit=findViewById(R.id.signUpMobile);
        nameEdit=findViewById(R.id.signUpName);
        emailEdit=findViewById(R.id.signUpEmail);
        pinEdit=findViewById(R.id.signUpPin);
        addressEdit=findViewById(R.id.edtOfficeAddress);

        cancelButton=findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        submitButton=findViewById(R.id.btnSubmit);
        tkcIdText=findViewById(R.id.txtTKCId);

        // Reads tkcid from the first user_detail row; with no row the text keeps its layout
        // default. loadOffices below sends this text, so it must be set first.
        Cursor cursor=database.runQuery("select "+"tkcid"+", "+"ofc_name"+" from "+
                "user_detail");
        if(cursor.moveToFirst()){
            tkcIdText.setText(cursor.getString(cursor.getColumnIndex("tkcid")));
        }
        cursor.close();

        branchLayout=findViewById(R.id.lnrForBranch);
        branchSpinner=findViewById(R.id.spnBranch);

        // Started from onCreate so the branch spinner can fill while the user edits the form.
        loadOffices();

        changePicText=findViewById(R.id.txtChangePic);

        profileImage=findViewById(R.id.signUpProfile);
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCamera();
            }
        });

        changePicText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCamera();
            }
        });

        // Validates in a fixed order: network, photo, mobile present, mobile exactly 10
        // characters, email present, email pattern, name. Only the message for the first failing
        // check is shown.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg="";

                DeviceStateHelper helper=new DeviceStateHelper();
                if(helper.isNetworkAvailable()){
                    if(!photoBase64.equals("")){
                        if(!mobileEdit.getText().toString().equals("")){
                            // Length is checked on the untrimmed text, while the requests send the
                            // trimmed number.
                            if(mobileEdit.getText().toString().length()==10){
                                if(!emailEdit.getText().toString().equals("")){
                                    if(emailEdit.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+")){
                                        if(!nameEdit.getText().toString().equals("")){
                                            // Submit is hidden while the check runs so it cannot
                                            // be sent twice; checkUserId's listeners show it
                                            // again.
                                            toolbarProgress.setVisibility(View.VISIBLE);
                                            submitButton.setVisibility(View.GONE);
                                            checkUserId(ApiUrls.isUserMobileExistUrl);
                                            // Returning here skips the toast below, which would
                                            // otherwise show an empty message.
                                            return;
                                        }
                                        else {
                                            msg="Enter Name";
                                        }
                                    }
                                    else {
                                        msg="Enter valid email";
                                    }
                                }
                                else {
                                    msg="Enter email";
                                }
                            }
                            else {
                                msg="Enter valid number";
                            }
                        }
                        else {
                            msg="Enter mobile number";
                        }
                    }
                    else {
                        msg="Please add your photo";
                    }
                }
                else {
                    msg=getResources().getString(R.string.no_internet);
                }

                Toast.makeText(AddColleague.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
