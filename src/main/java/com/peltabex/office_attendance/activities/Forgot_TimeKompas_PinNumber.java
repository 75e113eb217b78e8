/*
 * Runs a PIN-recovery screen with three routes to a reset: the user's own 10-character mobile
 * number confirmed by an OTP, a number picked from the Google Play services phone-number hint
 * picker that is sent for reset straight away, or a colleague's mobile number followed by that
 * colleague's 4-digit PIN. The submit button calls requestOtp, which opens showOtpSheet when the
 * server accepts the number. The OTP is then sent either by the sheet's OK button or by verifyOtp
 * when smsReceiver fills the sheet from an incoming broadcast, and both post the number and the
 * OTP to ApiUrls.getTimeKompasPinNumberUrl. The colleague route keeps its progress across two taps
 * in colleagueStep, userId and colleagueMobile. smsReceiver is registered in onResume and
 * unregistered in onPause, and each route that gets a "true" status from the server closes the
 * activity with finish().
 */
package com.peltabex.office_attendance.activities;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.MyApplication;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Forgot_TimeKompas_PinNumber extends AppCompatActivity {

    /**
     * colleagueStep is "1" while the colleague dialog waits for a mobile number and "2" once
     * lookupColleague has found that colleague and the dialog waits for a PIN. userId and
     * colleagueMobile come from that lookup and are sent again with the PIN. The dialog's cancel
     * listener puts all four back to their starting values.
     */
    String colleagueStep = "1", employeeId = "", userId = "", colleagueMobile = "";
    /**
     * Holds the OTP copied from otpInput on the UI thread when a check starts, so the background
     * request reads this field and not the view.
     */
    String otpValue = "";
    /**
     * Takes the "body" extra of a matching broadcast, keeps only its digits ("Code 4821 is valid"
     * becomes "4821") and submits it at once. otpInput stays null until showOtpSheet has run, so a
     * broadcast that arrives before the sheet exists throws inside the try and is silently
     * dropped.
     */
    BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            String message = arg1.getStringExtra("body");
            Log.d("Text", message);
            // keep only the digits of the SMS body as the OTP
            String getPin = message.replaceAll("[^0-9]", "");
            try {
                otpInput.setText("");
                otpInput.setText(getPin);
                // Must come after setText, because verifyOtp reads the OTP back from otpInput and
                // not from getPin.
                verifyOtp();
            } catch (Exception e) {
            }
        }
    };
    /**
     * Rebound to a new view each time showOtpSheet builds a sheet, so the receiver and verifyOtp
     * always act on the most recent sheet.
     */
    PinEntryEditText otpInput;
    GoogleApiClient apiClient;
    Button getNumberButton;
    String retrievedNumber;
    Button colleagueCheckButton;
    EditText colleagueMobileField, colleaguePinField;
    Dialog colleagueDialog;
    /**
     * Request code for the hint picker, matched in onActivityResult to tell its result apart from
     * other activity results.
     */
    int hintRequestCode = 1;
    TextInputLayout mobileInputLayout;
    ProgressBar progressBar;
    Toolbar toolbar;
    Button submitButton, cancelButton;
    EditText mobileNumberField;
    /**
     * Assigned when an OTP check starts. The other server callbacks dismiss whichever instance
     * this field holds when they run.
     */
    ProgressDialog progressDialog;
    BottomSheetDialog otpSheet;
    TextView waitingText;

    /**
     * Second colleague step, sending the PIN, this device's identifier, userId and colleagueMobile
     * to AttendanceApiTask in that order. On status "true" it closes the dialog, shows the server
     * message and finishes. On any other status it shows the message and leaves the dialog open
     * for another try. A null response shows nothing, and a malformed one is only logged.
     */
    private void verifyColleaguePin(final String pin) {
        if (new DeviceStateHelper().isNetworkAvailable()) {
            new AttendanceApiTask(Forgot_TimeKompas_PinNumber.this, 117) {
                @Override
                protected void onPostExecute(String output) {
                    super.onPostExecute(output);
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                    if (this.response != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(this.response);
                            if (jsonObject.getString("status").equals("true")) {
                                colleagueDialog.dismiss();
                                Toast.makeText(Forgot_TimeKompas_PinNumber.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(Forgot_TimeKompas_PinNumber.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.execute(pin, getDeviceImei(), userId, colleagueMobile);
        } else
            Toast.makeText(Forgot_TimeKompas_PinNumber.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
    }

    /**
     * First colleague step. On status "true" it reads the first element of the "result" array,
     * shows the PIN field and locks the mobile field so the number cannot change between lookup
     * and PIN, stores the returned ids and moves colleagueStep to "2". An empty "result" array
     * makes getJSONObject(0) throw JSONException, which is caught, so the step stays at "1".
     */
    private void lookupColleague(final String mobile) {
        if (new DeviceStateHelper().isNetworkAvailable()) {
            new AttendanceApiTask(Forgot_TimeKompas_PinNumber.this, 116) {
                @Override
                protected void onPostExecute(String output) {
                    super.onPostExecute(output);
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                    if (this.response != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(this.response);
                            if (jsonObject.getString("status").equals("true")) {
                                // Later lookups read this element, which must carry "empid",
                                // "user_id" and "mobile_one". A missing key throws before
                                // colleagueStep changes, so the dialog stays on the mobile step.
                                jsonObject = jsonObject.getJSONArray("result").getJSONObject(0);
                                colleaguePinField.setVisibility(View.VISIBLE);
                                colleagueMobileField.setEnabled(false);
                                employeeId = jsonObject.getString("empid");
                                userId = jsonObject.getString("user_id");
                                colleagueMobile = jsonObject.getString("mobile_one");
                                colleagueStep = "2";
                            } else {
                                Toast.makeText(Forgot_TimeKompas_PinNumber.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.execute(mobile);
        } else
            Toast.makeText(Forgot_TimeKompas_PinNumber.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a new dialog on every click, so fields and listeners never carry over from an earlier
     * dialog. Only a cancel (back key or touching outside) runs the reset listener. The dismiss()
     * after a verified PIN does not run it, but that path finishes the activity anyway.
     */
    private void showColleagueDialog() {
        colleagueDialog = new Dialog(this);
        colleagueDialog.setContentView(R.layout.dialog_for_colleage_pin);
        // align at center of screen
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copying the window's current attributes first keeps its other settings, so only width,
        // height and gravity change.
        lp.copyFrom(colleagueDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        colleagueDialog.getWindow().setAttributes(lp);
        colleagueDialog.show();
        colleagueMobileField = (EditText) colleagueDialog.findViewById(R.id.enter_mobile);
        colleaguePinField = (EditText) colleagueDialog.findViewById(R.id.enter_pin);
        final Button save = (Button) colleagueDialog.findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any value other than "1" is treated as the PIN step, and only lookupColleague
                // sets the other value.
                if (colleagueStep.equals("1")) {
                    if (!colleagueMobileField.getText().toString().trim().equals("")) {
                        // Only the trimmed length is checked here: " 9876543210 " trims to 10
                        // characters and is looked up, while a 9-character entry gets the "valid"
                        // toast.
                        if (colleagueMobileField.getText().toString().trim().length() == 10) {
                            lookupColleague(colleagueMobileField.getText().toString().trim());
                        } else
                            Toast.makeText(Forgot_TimeKompas_PinNumber.this, "Enter Valid Mobile Number", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(Forgot_TimeKompas_PinNumber.this, "Enter Mobile Number", Toast.LENGTH_SHORT).show();
                } else {
                    if (!colleaguePinField.getText().toString().trim().equals("")) {
                        // The PIN must be exactly 4 characters after trimming. Both the empty case
                        // and the wrong-length case show the same toast.
                        if (colleaguePinField.getText().toString().trim().length() == 4) {
                            verifyColleaguePin(colleaguePinField.getText().toString().trim());
                        } else
                            Toast.makeText(Forgot_TimeKompas_PinNumber.this, "Enter 4 digit pin", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(Forgot_TimeKompas_PinNumber.this, "Enter 4 digit pin", Toast.LENGTH_SHORT).show();
                }
            }
        });
        colleagueDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Resets the state the next dialog relies on. Without this, a dialog reopened
                // after a successful lookup would start on the PIN step with an old colleague's
                // ids.
                colleagueStep = "1";
                employeeId = "";
                userId = "";
                colleagueMobile = "";
            }
        });
    }

    /**
     * Asks the Credentials API for a picker of phone-number identifiers. The chosen credential
     * comes back through onActivityResult under hintRequestCode. A SendIntentException goes to the
     * click listener in onCreate, which only logs it.
     */
    private void requestPhoneHint() throws IntentSender.SendIntentException {
        HintRequest hintRequest = new HintRequest.Builder().setPhoneNumberIdentifierSupported(true).build();
        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(this.apiClient, hintRequest);
        startIntentSenderForResult(intent.getIntentSender(), hintRequestCode,
                null, 0, 0, 0);
    }

    /**
     * Returns the device identifier sent with a colleague PIN. On API 29 and up it is the
     * ANDROID_ID from Settings.Secure. From API 23 to 28 it is getDeviceId(0) for slot 0, whatever
     * the phone count. Below 23 it is getDeviceId(). The getDeviceId calls need the
     * READ_PHONE_STATE permission.
     */
    public String getDeviceImei() {

        // Uses the application context from MyApplication, so the lookup does not depend on this
        // activity's lifetime.
        TelephonyManager tm = (TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        String device_id = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (tm.getPhoneCount() == 2) {
                if (Build.VERSION.SDK_INT >= 29) {
                    device_id = Settings.Secure.getString(MyApplication.getInstance().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                } else
                    device_id = tm.getDeviceId(0);
            } else {
                if (Build.VERSION.SDK_INT >= 29) {
                    device_id = Settings.Secure.getString(MyApplication.getInstance().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                } else
                    device_id = tm.getDeviceId(0);
            }
        } else {
            device_id = tm.getDeviceId();
        }

        // On API 29 and up this replaces whatever the branches above produced, so every path on
        // those versions ends with ANDROID_ID.
        if (Build.VERSION.SDK_INT >= 29) {
            device_id = Settings.Secure.getString(MyApplication.getInstance().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }

        return device_id;
    }

    /**
     * Builds a bottom sheet that shows the server's message and holds the OTP entry. It also sets
     * the otpInput and waitingText fields that smsReceiver and verifyOtp depend on. OK sends the
     * same request as verifyOtp, Resend asks for a new code for the number now in the main field,
     * and Cancel only closes the sheet.
     */
    public void showOtpSheet(String message) {
        boolean btnResendClicked[] = new boolean[1];
        btnResendClicked[0] = false;
        otpSheet = new BottomSheetDialog(Forgot_TimeKompas_PinNumber.this);
        // Back presses and outside touches do not close the sheet. Only the Cancel button, or a
        // successful check that finishes the activity, ends it.
        otpSheet.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.otp_check, null);
        // Window features must be requested before content is set. Calling it after setContentView
        // makes the platform throw.
        otpSheet.requestWindowFeature(Window.FEATURE_NO_TITLE);
        otpSheet.setContentView(v);
        final Button btnOk = (Button) otpSheet.findViewById(R.id.btnOk);
        Button btnCancel = (Button) otpSheet.findViewById(R.id.btnCancel);
        final Button btnResendOTP = (Button) otpSheet.findViewById(R.id.btnResendOTP);
        // These lookups search the sheet's own content, so they work only after setContentView
        // above.
        otpInput = (PinEntryEditText) otpSheet.findViewById(R.id.inputOTP);
        waitingText = (TextView) otpSheet.findViewById(R.id.txtWaiting);
        waitingText.setText(message);
        otpSheet.show();
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                otpSheet.dismiss();
            }
        });
        btnResendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resends to the number currently in the main field. A refusal or an unreadable
                // reply is reported with a toast.
                new AttendanceApiTask(Forgot_TimeKompas_PinNumber.this, 5) {
                    @Override
                    protected void onPostExecute(String output) {
                        super.onPostExecute(output);
                        if (progressDialog.isShowing()) progressDialog.dismiss();
                        try {
                            if (response != null) {
                                JSONObject jsonObj = new JSONObject(response);
                                // Only a refusal gives feedback here. On success the sheet stays
                                // as it is and waits for the new code.
                                if (!jsonObj.getString("status").equals("true")) {
                                    Toast.makeText(Forgot_TimeKompas_PinNumber.this, jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception ex) {
                            Toast.makeText(Forgot_TimeKompas_PinNumber.this, "Response not coming", Toast.LENGTH_SHORT).show();
                        }
                    }
                }.execute(mobileNumberField.getText().toString().trim());
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty entry is rejected. The text is not trimmed or length-checked
                // before it is sent.
                if (!otpInput.getText().toString().equals("")) {
                    otpValue = otpInput.getText().toString();
                    // onPreExecute runs on the UI thread and shows a dialog that cannot be
                    // cancelled. doInBackground posts the form and reads the reply into result2.
                    // onPostExecute parses that reply on the UI thread and dismisses the dialog on
                    // every path.
                    new AsyncTask<Void, Void, Void>() {
                        InputStream inputStream = null;
                        DefaultHttpClient httpClient;
                        String result2;

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            progressDialog = new ProgressDialog(Forgot_TimeKompas_PinNumber.this, R.style.MyAlertDialogStyle);
                            progressDialog.setTitle("Processing");
                            progressDialog.setMessage("Please wait...");
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                        }

                        @Override
                        protected Void doInBackground(Void... args) {
                            try {
                                List<NameValuePair> postParameters = new ArrayList<>();
                                // Reads the number from the main field when the request runs, not
                                // a copy taken at click time, so the OTP is paired with whatever
                                // that field holds then.
                                postParameters.add(new BasicNameValuePair("mobile_number", mobileNumberField.getText().toString().trim()));
                                postParameters.add(new BasicNameValuePair("OTP", otpValue));

                                httpClient = new DefaultHttpClient();
                                HttpPost httpPost = new HttpPost(ApiUrls.getTimeKompasPinNumberUrl);
                                // Form-encoded body in UTF-8 with the keys "mobile_number" and
                                // "OTP". The server's reply is read as UTF-8 as well.
                                httpPost.setEntity(new UrlEncodedFormEntity(postParameters, "UTF-8"));
                                HttpResponse response = httpClient.execute(httpPost);
                                HttpEntity entity = response.getEntity();
                                inputStream = entity.getContent();
                            } catch (UnsupportedEncodingException e1) {
                                e1.printStackTrace();
                            } catch (ClientProtocolException e2) {
                                e2.printStackTrace();
                            } catch (IOException e3) {
                                e3.printStackTrace();
                            }
                            try {
                                // If the request above failed, inputStream is still null, so the
                                // reader throws here. That is caught below and leaves result2
                                // null, which onPostExecute reports as "Response not coming".
                                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                                StringBuilder builder = new StringBuilder();
                                String line = null;
                                while ((line = reader.readLine()) != null) {
                                    // Each line gets a trailing "\n". JSONObject ignores the
                                    // surrounding whitespace, so parsing is not affected.
                                    builder.append(line + "\n");
                                }
                                inputStream.close();
                                result2 = builder.toString();
                            } catch (Exception e) {
                                Log.e("Buffer Error", "Error converting result " + e.toString());
                            } finally {
                                // The finally block hands the stream and the client to
                                // AttendanceApiTask.release on every path, including when the
                                // stream was never opened.
                                AttendanceApiTask.release(inputStream, httpClient);
                            }

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void v) {
                            //parse JSON data
                            try {
                                // Three outcomes: no body shows "Response not coming", status
                                // "true" shows the server message and finishes, and any other
                                // status shows the server message and leaves the sheet open.
                                if (result2 != null) {
                                    if (progressDialog.isShowing()) progressDialog.dismiss();
                                    JSONObject jsonObject = new JSONObject(result2);
                                    if (jsonObject.getString("status").equals("true")) {
                                        Toast.makeText(Forgot_TimeKompas_PinNumber.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                        finish();
                                    } else {
                                        if (progressDialog.isShowing()) progressDialog.dismiss();
                                        Toast.makeText(Forgot_TimeKompas_PinNumber.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    if (progressDialog.isShowing()) progressDialog.dismiss();
                                    Toast.makeText(Forgot_TimeKompas_PinNumber.this, "Response not coming", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                if (progressDialog.isShowing()) progressDialog.dismiss();
                                Log.e("JSON Parser", "Error parsing data " + e.toString());
                            }
                        }

                    }.execute();
                } else {
                    Toast.makeText(Forgot_TimeKompas_PinNumber.this, "Please enter your OTP !", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Same check as the sheet's OK button, started by smsReceiver instead of a click. It needs
     * otpInput to exist already, so it can only work after showOtpSheet.
     */
    public void verifyOtp() {
        boolean btnResendClicked[] = new boolean[1];
        btnResendClicked[0] = false;

        // A broadcast body with no digits leaves otpInput empty, so the user gets the "Please
        // Enter OTP" toast and nothing is sent.
        if (!otpInput.getText().toString().equals("")) {
            otpValue = otpInput.getText().toString();
            new AsyncTask<Void, Void, Void>() {
                InputStream inputStream = null;
                DefaultHttpClient httpClient;
                String result2;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressDialog = new ProgressDialog(Forgot_TimeKompas_PinNumber.this, R.style.MyAlertDialogStyle);
                    progressDialog.setTitle("Processing");
                    progressDialog.setMessage("Please wait...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }

                @Override
                protected Void doInBackground(Void... args) {
                    try {
                        List<NameValuePair> postParameters = new ArrayList<>();
                        postParameters.add(new BasicNameValuePair("mobile_number", mobileNumberField.getText().toString().trim()));
                        postParameters.add(new BasicNameValuePair("OTP", otpValue));

                        httpClient = new DefaultHttpClient();
                        HttpPost httpPost = new HttpPost(ApiUrls.getTimeKompasPinNumberUrl);
                        httpPost.setEntity(new UrlEncodedFormEntity(postParameters, "UTF-8"));
                        HttpResponse response = httpClient.execute(httpPost);
                        HttpEntity entity = response.getEntity();
                        inputStream = entity.getContent();
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    } catch (ClientProtocolException e2) {
                        e2.printStackTrace();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                    try {
                        // A null stream from a failed request throws here and is caught, so
                        // result2 stays null and the user sees "Response not coming".
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                        StringBuilder builder = new StringBuilder();
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            builder.append(line + "\n");
                        }
                        inputStream.close();
                        result2 = builder.toString();
                    } catch (Exception e) {
                        Log.e("Buffer Error", "Error converting result " + e.toString());
                    } finally {
                        AttendanceApiTask.release(inputStream, httpClient);
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void v) {
                    //parse JSON data
                    try {
                        if (result2 != null) {
                            if (progressDialog.isShowing()) progressDialog.dismiss();
                            JSONObject jsonObject = new JSONObject(result2);
                            // Succeeds only if "status" is exactly the string "true". Any other
                            // value, including "True", counts as a refusal.
                            if (jsonObject.getString("status").equals("true")) {
                                Toast.makeText(Forgot_TimeKompas_PinNumber.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                if (progressDialog.isShowing()) progressDialog.dismiss();
                                Toast.makeText(Forgot_TimeKompas_PinNumber.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (progressDialog.isShowing()) progressDialog.dismiss();
                            Toast.makeText(Forgot_TimeKompas_PinNumber.this, "Response not coming", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        if (progressDialog.isShowing()) progressDialog.dismiss();
                        Log.e("JSON Parser", "Error parsing data " + e.toString());
                    }
                }

            }.execute();
        } else {
            Toast.makeText(Forgot_TimeKompas_PinNumber.this, "Please Enter OTP", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks the main field in this order: empty, then not exactly 10 characters after trimming,
     * each shown as an error on mobileInputLayout, then network, shown as a Snackbar. Only then
     * does it ask the server to send an OTP. This reply carries its text under "response", not
     * "message", and a status of "true" opens the OTP sheet with that text.
     */
    public void requestOtp() {
        if (!mobileNumberField.getText().toString().trim().equals("")) {
            if (mobileNumberField.getText().toString().trim().length() == 10) {
                if (new DeviceStateHelper().isNetworkAvailable()) {
                    progressBar.setVisibility(View.VISIBLE);
                    // Hiding the submit button while the request runs stops a second tap from
                    // sending a duplicate request.
                    submitButton.setVisibility(View.GONE);

                    new AttendanceApiTask(this, 43) {
                        @Override
                        protected void onPostExecute(String output) {
                            super.onPostExecute(output);
                            // Restored before the reply is checked, so a null or unreadable reply
                            // still gives the button back.
                            progressBar.setVisibility(View.GONE);
                            submitButton.setVisibility(View.VISIBLE);

                            if (this.response != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(this.response);
                                    if (jsonObject.getString("status").equals("true")) {
                                        // Each accepted request builds a new sheet, which replaces
                                        // the otpInput and waitingText fields.
                                        showOtpSheet(jsonObject.getString("response"));
                                    } else {
                                        Toast.makeText(Forgot_TimeKompas_PinNumber.this, jsonObject.getString("response"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    }.execute(mobileNumberField.getText().toString().trim());
                } else
                    Snackbar.make(findViewById(R.id.activity_main), getResources().getString(R.string.no_internet), Snackbar.LENGTH_LONG).show();
            } else
                mobileInputLayout.setError("Please enter valid mobile number");
        } else
            mobileInputLayout.setError("Please enter mobile number");
    }

    /**
     * Public with a single View parameter, the form Android requires for a click handler named in
     * an XML layout.
     */
    public void cancel(View view) {
        finish();
    }

    /**
     * Reached from the hint-picker result. It validates the main field the same way requestOtp
     * does, then sends only the mobile number, with no OTP step. Status "true" shows the message
     * and finishes. Any other status shows the message. A null reply shows "Response not coming",
     * and a reply that fails to parse is only logged.
     */
    public void requestPinReset() {
        if (!mobileNumberField.getText().toString().trim().equals("")) {
            if (mobileNumberField.getText().toString().trim().length() == 10) {
                if (new DeviceStateHelper().isNetworkAvailable()) {
                    new AttendanceApiTask(this, 61) {
                        @Override
                        protected void onPostExecute(String output) {
                            super.onPostExecute(output);
                            try {
                                if (this.response != null) {
                                    if (progressDialog.isShowing()) progressDialog.dismiss();
                                    JSONObject jsonObject = new JSONObject(this.response);
                                    if (jsonObject.getString("status").equals("true")) {
                                        Toast.makeText(Forgot_TimeKompas_PinNumber.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                        finish();
                                    } else {
                                        if (progressDialog.isShowing()) progressDialog.dismiss();
                                        Toast.makeText(Forgot_TimeKompas_PinNumber.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    if (progressDialog.isShowing()) progressDialog.dismiss();
                                    Toast.makeText(Forgot_TimeKompas_PinNumber.this, "Response not coming", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                if (progressDialog.isShowing()) progressDialog.dismiss();
                                Log.e("JSON Parser", "Error parsing data " + e.toString());
                            }
                        }
                    }.execute(mobileNumberField.getText().toString().trim());
                } else
                    Snackbar.make(findViewById(R.id.activity_main), getResources().getString(R.string.no_internet), Snackbar.LENGTH_LONG).show();
            } else
                mobileInputLayout.setError("Please enter valid mobile number");
        } else
            mobileInputLayout.setError("Please enter mobile number");
    }

    /**
     * Acts only when the result carries hintRequestCode and RESULT_OK. A cancelled picker leaves
     * the field unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent requestData) {
        super.onActivityResult(requestCode, resultCode, requestData);
        if (requestCode == hintRequestCode && resultCode == RESULT_OK) {
            // The key is the extra under which the Credentials API returns the chosen Credential.
            // For a phone-number hint, getId() is the number itself.
            Credential credential = requestData.getParcelableExtra("com.google.android.gms.credentials.Credential");
            this.retrievedNumber = credential.getId();
            // String.replace removes every "+91", not only a leading one. "+919876543210" becomes
            // "9876543210", which passes the 10-character check. A number with another prefix
            // keeps it and fails with the "valid mobile number" error.
            this.mobileNumberField.setText(retrievedNumber.replace("+91", ""));
            // Sends the reset request straight away, so the picked number skips the submit button
            // and the OTP sheet.
            requestPinReset();
        }
    }

    /**
     * Sets the layout first, because every findViewById below depends on it. The API client is
     * built here, before any click can reach requestPhoneHint.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);
        getNumberButton = findViewById(R.id.btnGetNumber);
        colleagueCheckButton = findViewById(R.id.btnColleagueCheck);
        this.getNumberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    requestPhoneHint();
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });
        this.apiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.CREDENTIALS_API)
                .build();
        mobileNumberField = (EditText) findViewById(R.id.edtMobileNumber);
        mobileInputLayout = (TextInputLayout) findViewById(R.id.txtInputMob);
        progressBar = (ProgressBar) findViewById(R.id.toolbar_progress_bar_);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        this.submitButton = (Button) findViewById(R.id.btnSubmit);
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestOtp();
            }
        });
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar has run, so this
        // must come before setting the title.
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle("Forgot TimeKompas PinNumber");
        this.colleagueCheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColleagueDialog();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back key, and the call still passes on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume, so the receiver is registered only while the activity is in the
        // foreground. An SMS broadcast sent while it is paused is not delivered here.
        unregisterReceiver(this.smsReceiver);
    }

    /**
     * Registers on every resume, and onPause unregisters. The action string must match the one
     * used by the sender of the SMS broadcast.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The action must match the broadcast's action exactly, or onReceive never runs.
        IntentFilter filter = new IntentFilter("sms_aya_hai");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out, so only broadcasts from this
        // app or the system reach smsReceiver.
        registerReceiver(this.smsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
}
