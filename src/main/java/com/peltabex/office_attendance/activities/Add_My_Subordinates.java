/*
 * Collects a new team member's name, mobile number, email, four-character PIN and a face photo,
 * then signs that member up with the server. The Next button checks the fields in a fixed order
 * and posts the mobile number through Volley. The server's code then picks a warning dialog, a
 * hand-off of the form values to OfficeSearchFragment, or registration through AttendanceApiTask
 * followed by the OTP bottom sheet. Submitting the OTP posts it with Apache HttpClient on an
 * AsyncTask, and success either writes the user row locally and opens Drawer_Activity or shows a
 * confirmation and finishes. Camera results fill profileImageBase64 only when face detection finds
 * exactly one face, and an empty value blocks Next.
 */
package com.peltabex.office_attendance.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.fragments.OfficeSearchFragment;
import com.peltabex.office_attendance.java_classes.ImageProcessor;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.MyApplication;
import com.rilixtech.CountryCodePicker;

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
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * Keeps all form, dialog and photo state in fields, because the anonymous listeners, Volley
 * callbacks and AsyncTasks below read and write them across separate callbacks.
 */
public class Add_My_Subordinates extends AppCompatActivity {
    public static final Pattern EMAIL_PATTERN = Pattern.compile(
            "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
                    "\\@" +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                    "(" +
                    "\\." +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
                    ")+"
    );
    CountryCodePicker countryCodePicker;
    EditText mobileField,pinField,emailField,nameField;
    ImageView profileImageView,nextButton;
    TextView changePhotoText;
    ProgressBar toolbarProgressBar,userIdProgressBar;
    Toolbar toolbar;

    RequestQueue requestQueue;
    /**
     * An empty profileImageBase64 means no accepted photo, and the Next handler refuses to
     * continue in that case. otp is written on the UI thread before the submit task reads it in
     * the background, and isAdmin is set by the code-"3" resend flow.
     */
    String profileImageBase64 = "",otp = "", isAdmin;
    /**
     * Created during field initialisation with this activity as its context, so it is ready before
     * onCreate runs.
     */
    AttendanceDbHelper database = new AttendanceDbHelper(this);
    /**
     * Rebuilt on every showOtpDialog call; the submit callback dismisses whichever sheet the field
     * holds at that moment.
     */
    com.google.android.material.bottomsheet.BottomSheetDialog otpSheet;
    PinEntryEditText otpInput;
    TextView waitingText;
    /**
     * Assigned in the OTP submit task's onPreExecute, and dismissed there on every exit path of
     * onPostExecute.
     */
    ProgressDialog progressDialog;
    /**
     * Holds the most recent login-id check request built by sendLoginIdCheck.
     */
    StringRequest otpRequest;
    NiftyDialogBuilder warningDialog;
    /**
     * The last camera thumbnail. The request-code-3 branch falls back to it when the returned
     * Intent carries no image URI.
     */
    Bitmap capturedBitmap = null;
    /**
     * Faces found by the most recent successful detectFaces run; the photo branches accept an
     * image only when it holds exactly one entry.
     */
    private SparseArray<com.google.android.gms.vision.face.Face> faceDetectorResults;

    private boolean isValidEmail(String email) {
        return EMAIL_PATTERN.matcher(email).matches();
    }

    private void requestPhoto() {
        captureImage();
    }

    /**
     * Request code 1 routes the result to the onActivityResult branch that reads the camera
     * thumbnail from the "data" extra.
     */
    public void captureImage() {
        Intent cameraCommand = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraCommand, 1);
    }



    /**
     * Builds a non-cancelable sheet, so it closes only through Cancel or a verified OTP. The
     * isAdmin parameter shadows the field of the same name; it is sent to the server and decides
     * what a successful verification does.
     */
    public void showOtpDialog(final String mobileNumber, final String isAdmin) {
        // A one-element array is used because the anonymous listeners can capture only effectively
        // final locals but still need to flip this flag.
        final boolean[] isVerified = {false};
        otpSheet = new com.google.android.material.bottomsheet.BottomSheetDialog(Add_My_Subordinates.this);
        otpSheet.setCancelable(false);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View contentView = layoutInflater.inflate(R.layout.otp_check, null);
        otpSheet.requestWindowFeature(Window.FEATURE_NO_TITLE);
        otpSheet.setContentView(contentView);
        final Button submit = otpSheet.findViewById(R.id.btnOk);
        Button cancel = otpSheet.findViewById(R.id.btnCancel);
        Button resendOtp = otpSheet.findViewById(R.id.btnResendOTP);
        otpInput = otpSheet.findViewById(R.id.inputOTP);
        waitingText = otpSheet.findViewById(R.id.txtWaiting);
        waitingText.setText("Please wait for automatically detect an OTP sent to " + mobileNumber + ".");
        otpSheet.show();

        // Cancel only closes the sheet; any task already started keeps running and still delivers
        // its result.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                otpSheet.dismiss();
            }
        });
        resendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resends through AttendanceApiTask in mode 5 with the mobile number as the single
                // argument. response is read from the task after super.onPostExecute. Only a JSON
                // status of "true" stays silent; a false status, a parse error or a null response
                // all show the same toast.
                new AttendanceApiTask(Add_My_Subordinates.this, 5) {
                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);
                        if (progressDialog.isShowing()) progressDialog.dismiss();

                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (!jsonObject.getString("status").equals("true")) {
                                    Toast.makeText(Add_My_Subordinates.this, "Unable to resend OTP", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception p) {
                                Toast.makeText(Add_My_Subordinates.this, "Unable to resend OTP", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(Add_My_Subordinates.this, "Unable to resend OTP", Toast.LENGTH_SHORT).show();
                        }
                    }
                }.execute(mobileNumber);
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty box is rejected before any network work; no length or digit check is
                // made here.
                if (!otpInput.getText().toString().equals("")) {
                    otp = otpInput.getText().toString();
                    AsyncTask<Void, Void, Void> loginTast = new AsyncTask<Void, Void, Void>() {
                        String responseBody;
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            progressDialog = new ProgressDialog(Add_My_Subordinates.this,R.style.MyAlertDialogStyle);
                            progressDialog.setTitle("Processing");
                            progressDialog.setMessage("Please wait...");
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                        }

                        @Override
                        protected Void doInBackground(Void... voids) {
                            InputStream responseStream = null;
                            DefaultHttpClient httpClient = null;
                            try {
                                // The form fields are user_id sent empty, the entered OTP, the
                                // mobile number and the isAdmin parameter, all URL-encoded as
                                // UTF-8.
                                List<NameValuePair> params = new ArrayList<>();
                                params.add(new BasicNameValuePair("user_id", ""));
                                params.add(new BasicNameValuePair("OTP", otp));
                                params.add(new BasicNameValuePair("mobile_number", mobileNumber));
                                params.add(new BasicNameValuePair("isAdmin", isAdmin));
                                httpClient = new DefaultHttpClient();
                                HttpPost post = new HttpPost(ApiUrls.matchOtpUrl);
                                post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                                HttpResponse response = httpClient.execute(post);
                                HttpEntity httpEntity = response.getEntity();
                                // If the request throws, responseStream stays null. The read below
                                // then fails and is logged, responseBody remains null, and
                                // onPostExecute shows "Response not coming".
                                responseStream = httpEntity.getContent();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (ClientProtocolException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                // Reads the body line by line, appending "\n" after each;
                                // JSONObject ignores that trailing whitespace when parsing.
                                BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "UTF-8"), 8);
                                StringBuilder sBuffer = new StringBuilder();
                                String line = "";
                                while ((line = reader.readLine()) != null) {
                                    sBuffer.append(line + "\n");
                                }
                                responseStream.close();
                                responseBody = sBuffer.toString();
                            } catch (Exception e) {
                                Log.e("Buffer Error", "Error converting result " + e.toString());
                            } finally {
                                // Runs in finally, so both the stream and the client are passed to
                                // release whether the read succeeded or failed.
                                AttendanceApiTask.release(responseStream, httpClient);
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            try {
                                if (responseBody != null) {
                                    if (progressDialog.isShowing())
                                        progressDialog.dismiss();
                                    // A body that is not JSON, or lacks "status", throws here. The
                                    // catch at the end dismisses the dialog and only logs the
                                    // error, leaving the sheet open.
                                    JSONObject jResponse = new JSONObject(responseBody);
                                    String status = jResponse.getString("status");
                                    if (status.equals("true")) {
                                        // This is the method parameter, not the field. A "true"
                                        // value means the verified user signs in on this device.
                                        if (isAdmin.equals("true")) {
                                            // Takes the first element of "my_data". Every
                                            // getString below throws if its key is missing, and
                                            // because upsertRecords comes after all the puts, a
                                            // missing key writes nothing.
                                            JSONObject response = jResponse.getJSONArray("my_data").
                                                    getJSONObject(0);
                                            ContentValues cv = new ContentValues();
                                            // Several columns take server keys under different
                                            // names: designation_id receives "isAdmin",
                                            // main_designation_id receives "designation_id", and
                                            // login_Id receives "password_pin".
                                            cv.put("is_logined", "Y");
                                            cv.put("live_track",response.getString("live_track"));
                                            cv.put("tkcid", response.getString("ofc_time_kmp_id"));
                                            cv.put("standard_punch_in_time", response.getString("standard_punchin"));
                                            cv.put("standard_punch_out_time", response.getString("standard_punchout"));
                                            cv.put("name", response.getString("fname"));
                                            cv.put("mobile_number", response.getString("mobile_one"));
                                            cv.put("emp_id", response.getString("empid"));
                                            cv.put("login_Id", response.getString("password_pin"));
                                            cv.put("office_id", response.getString("emp_ofcid"));
                                            cv.put("ofc_name", response.getString("ofc_name"));
                                            cv.put("photo", response.getString("imageUrl"));
                                            cv.put("lat", response.getString("ofc_latitude"));
                                            cv.put("lng", response.getString("ofc_longitude"));
                                            cv.put("designation_id", response.getString("isAdmin"));
                                            cv.put("main_designation_id", response.getString("designation_id"));
                                            cv.put("emp_type_id", response.getString("emp_type_id"));
                                            cv.put("user_id", response.getString("user_id"));
                                            cv.put("country_code", response.getString("country_code"));
                                            cv.put("email", response.getString("email"));
                                            cv.put("office_license_type", response.getString("licence_type"));


                                            database.upsertRecords(cv, "user_detail", null);

                                            // finish() removes this screen, so Back from the
                                            // drawer does not return to the sign-up form.
                                            Intent drawerActivity = new Intent(Add_My_Subordinates.this, Drawer_Activity.class);
                                            startActivity(drawerActivity);
                                            finish();
                                        } else {
                                            // For a non-admin verification the server's "msg" text
                                            // is shown; pressing OK closes this activity as well
                                            // as the dialog.
                                            NiftyDialogBuilder successDialog = NiftyDialogBuilder.getInstance(Add_My_Subordinates.this);
                                            successDialog.withEffect(Effectstype.RotateBottom)
                                                    .withMessageColor(-1)
                                                    .withMessage(jResponse.getString("msg"))
                                                    .withTitle("Confirmation Information")
                                                    .withTitleColor(-1)
                                                    .withDialogColor(getResources().getColor(R.color.colorAccentTrans))
                                                    .withButton1Text("OK").setButton1Click(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    finish();
                                                    successDialog.dismiss();
                                                }
                                            }).show();
                                        }

                                        // Set after either success branch, so the sheet closes
                                        // only on a "true" status. A failed status leaves the
                                        // sheet open for another attempt, and its toast reads the
                                        // "message" key rather than "msg".
                                        isVerified[0] = true;
                                    } else {
                                        if (progressDialog.isShowing())
                                            progressDialog.dismiss();
                                        Toast.makeText(Add_My_Subordinates.this, jResponse.getString("message"), Toast.LENGTH_SHORT).show();
                                    }
                                    if (isVerified[0]) {
                                        otpSheet.dismiss();
                                    }
                                } else {
                                    if (progressDialog.isShowing())
                                        progressDialog.dismiss();
                                    Toast.makeText(Add_My_Subordinates.this, "Response not coming", Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                if (progressDialog.isShowing())
                                    progressDialog.dismiss();
                                Log.e("JSON Parser", "Error parsing data " + e.toString());
                            }
                        }
                    };
                    loginTast.execute();
                } else {
                    Toast.makeText(Add_My_Subordinates.this, "Please enter your OTP !", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Creates one queue lazily per activity instance and reuses it for every later request.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }
   private void sendLoginIdCheck(String url){
       getRequestQueue().cancelAll(this);
       otpRequest = new StringRequest(Request.Method.POST, url,
               new Response.Listener<String>() {
                   @Override
                   public void onResponse(String response) {
                       try {
                           // The progress bars are reset and Next is restored before parsing, so a
                           // malformed reply still leaves the form usable.
                           toolbarProgressBar.setVisibility(View.GONE);
                           nextButton.setVisibility(View.VISIBLE);
                           userIdProgressBar.setVisibility(View.GONE);
                           if (null != response) {
                               JSONObject jResponse = new JSONObject(response);
                               String status = jResponse.getString("status");
                               // A status other than "true" ends here silently, with the UI
                               // already reset.
                               if (status.equals("true")) {
                                   // Codes "1", "2", "4" and "6" each show the server message with
                                   // an OK button. "3" offers to resend the OTP, "5" moves on to
                                   // office selection, "0" registers the member, and any other
                                   // code does nothing.
                                   JSONObject item = jResponse.getJSONArray("response").getJSONObject(0);
                                   // The returned code decides whether to register, warn or continue with office selection
                                   switch (item.getString("code")) {
                                       case "1":
                                           warningDialog = NiftyDialogBuilder.getInstance(Add_My_Subordinates.this);
                                           warningDialog.withEffect(Effectstype.RotateBottom)
                                                   .withTitle("Warning")
                                                   .withTitleColor(-1)
                                                   .withMessage(item.getString("message"))
                                                   .withMessageColor(-1)
                                                   .withDialogColor(getResources().getColor(R.color.colorAccentTrans))
                                                   .withButton1Text("OK").setButton1Click(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View view) {
                                                   warningDialog.dismiss();
                                               }
                                           }).show();
                                           break;
                                       case "2":
                                           warningDialog = NiftyDialogBuilder.getInstance(Add_My_Subordinates.this);
                                           warningDialog.withEffect(Effectstype.RotateBottom)
                                                   .withTitle("Warning")
                                                   .withTitleColor(-1)
                                                   .withMessage(item.getString("message"))
                                                   .withMessageColor(-1)
                                                   .withDialogColor(getResources().getColor(R.color.colorAccentTrans))
                                                   .withButton1Text("OK").setButton1Click(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View view) {
                                                   warningDialog.dismiss();
                                               }
                                           }).show();
                                           break;
                                       case "3":
                                           warningDialog = NiftyDialogBuilder.getInstance(Add_My_Subordinates.this);
                                           warningDialog.withEffect(Effectstype.RotateBottom)
                                                   .withTitle("Warning")
                                                   .withTitleColor(-1)
                                                   .withMessage(item.getString("message") + "Do you want to resubmit OTP.")
                                                   .withMessageColor(-1)
                                                   .withDialogColor(getResources().getColor(R.color.colorAccentTrans))
                                                   .withButton1Text("YES").withButton2Text("NO").setButton1Click(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View view) {
                                                   // YES checks the network again, then resends in mode
                                                   // 5. On status "true" it closes the warning and
                                                   // opens the OTP sheet with the server's isAdmin
                                                   // value. The field isAdmin is assigned after the
                                                   // sheet opens, but the sheet uses the value it was
                                                   // passed directly.
                                                   DeviceStateHelper helper = new DeviceStateHelper();
                                                   if (helper.isNetworkAvailable()) {
                                                       new AttendanceApiTask(Add_My_Subordinates.this, 5) {
                                                           @Override
                                                           protected void onPostExecute(String result) {
                                                               super.onPostExecute(result);
                                                               if (progressDialog.isShowing()) {
                                                                   progressDialog.dismiss();
                                                               }
                                                               try {
                                                                   if (response != null) {
                                                                       JSONObject jResponse = new JSONObject(response);
                                                                       String status = jResponse
                                                                               .getString("status");

                                                                       if (status.equals("true")) {
                                                                           warningDialog.dismiss();
                                                                           showOtpDialog(mobileField.
                                                                                   getText().toString(),
                                                                                   item.getString("isAdmin"));
                                                                           isAdmin = item.getString("isAdmin");
                                                                       }

                                                                   }
                                                               } catch (Exception e) {
                                                                   e.printStackTrace();
                                                                   // Parse failures show a toast; a false status or a
                                                                   // null response leaves the warning open with no
                                                                   // message.
                                                                   Toast.makeText(Add_My_Subordinates.this, "Response not coming", Toast.LENGTH_SHORT).show();
                                                               }
                                                           }
                                                       }.execute(mobileField.getText().toString());

                                                   } else {
                                                       Toast.makeText(Add_My_Subordinates.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                                                   }
                                               }
                                           }).setButton2Click(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View view) {
                                                   warningDialog.dismiss();
                                               }
                                           }).show();
                                           break;
                                       case "4":
                                           warningDialog = NiftyDialogBuilder.getInstance(Add_My_Subordinates.this);
                                           warningDialog.withEffect(Effectstype.RotateBottom)
                                                   .withTitle("Warning")
                                                   .withTitleColor(-1)
                                                   .withMessage(item.getString("message"))
                                                   .withMessageColor(-1)
                                                   .withDialogColor(getResources().getColor(R.color.colorAccentTrans))
                                                   .withButton1Text("OK").setButton1Click(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View view) {
                                                   warningDialog.dismiss();
                                               }
                                           }).show();
                                           break;
                                       case "5":
                                           // Passes every form value, the selected country code
                                           // and the base64 photo to the fragment. tkc_id and
                                           // ofc_id come from the top level of the reply, not from
                                           // item.
                                           Fragment officeSearchFragment = new OfficeSearchFragment();
                                           Bundle args = new Bundle();
                                           args.putString("profileImage",profileImageBase64);
                                           args.putString("which", "team_member");
                                           args.putString("name", nameField.getText().toString());
                                           args.putString("countryCode", countryCodePicker.getSelectedCountryCode());
                                           args.putString("mobile", mobileField.getText().toString());
                                           args.putString("pin_code", pinField.getText().toString());
                                           args.putString("email", emailField.getText().toString());
                                           args.putString("tkc_id", jResponse.getString("tkc_id"));
                                           args.putString("ofc_id", jResponse.getString("ofc_id"));
                                           officeSearchFragment.setArguments(args);
                                           // Replaces the activity_main container and adds the
                                           // change to the back stack, so Back returns to the
                                           // filled-in form.
                                           getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter_from_left,
                                                   R.anim.enter_from_right).replace(R.id.activity_main,
                                                   officeSearchFragment).addToBackStack(null).commit();
                                           break;
                                       case "6":
                                           warningDialog = NiftyDialogBuilder.getInstance(Add_My_Subordinates.this);
                                           warningDialog.withEffect(Effectstype.RotateBottom)
                                                   .withTitle("Warning")
                                                   .withTitleColor(-1)
                                                   .withMessage(item.getString("message"))
                                                   .withMessageColor(-1)
                                                   .withDialogColor(getResources().getColor(R.color.colorAccentTrans))
                                                   .withButton1Text("OK").setButton1Click(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View view) {
                                                   warningDialog.dismiss();
                                               }
                                           }).show();
                                           break;
                                       case "0":
                                           // Code "0" starts registration, which opens the OTP
                                           // sheet on success.
                                           registerSubordinate();
                                           break;
                                   }
                               }
                           }
                       } catch (Exception e) {
                           // Any exception is only printed; the progress bars were already reset
                           // at the top of the try block.
                           e.printStackTrace();

                       }
                   }

               }, new Response.ErrorListener() {
           @Override
           public void onErrorResponse(VolleyError error) {
               // On a network error or timeout the UI is reset but no message is shown, so the
               // user can simply press Next again.
               userIdProgressBar.setVisibility(View.GONE);
               toolbarProgressBar.setVisibility(View.GONE);
               nextButton.setVisibility(View.VISIBLE);

           }
       }) {
           @Override
           protected Map<String, String> getParams() {
               Map<String, String> stringHashMap = new HashMap<>();
               // Only the trimmed mobile number is sent, under "login_id_sign_up"; the selected
               // country code is not part of this check.
               stringHashMap.put("login_id_sign_up",mobileField.getText().
                       toString().trim());
               return stringHashMap;
           }
       };
       // The first attempt times out after 7000 ms. The single retry grows that timeout by 7000 ×
       // 1.0 to 14000 ms, so the error listener can take around 21 seconds to run.
       otpRequest.setRetryPolicy(new DefaultRetryPolicy(7000, 1, 1.0f));
       getRequestQueue().add(otpRequest);
    }

    /**
     * Stores the result in faceDetectorResults only when detector.isOperational() returns true. Otherwise the
     * field keeps whatever an earlier call left in it.
     */
    private void detectFaces(Bitmap croppedCapture) {
        final com.google.android.gms.vision.face.FaceDetector detector = new com.google.android.gms.vision.face.FaceDetector.Builder(Add_My_Subordinates.this).setTrackingEnabled(true)
                .setLandmarkType(1).setMode(1).build();
        if (detector.isOperational()) {
            com.google.android.gms.vision.Frame frame = new com.google.android.gms.vision.Frame.Builder().setBitmap(croppedCapture).build();
            faceDetectorResults = detector.detect(frame);
            detector.release();
        }
    }
    public void registerSubordinate(){
         // Runs AttendanceApiTask in mode 91 with sixteen positional arguments, and their order
         // must match what the task expects. In sequence they are the PIN (untrimmed), the trimmed
         // name, the base64 photo, the trimmed mobile, the trimmed email, "91", the device id, the
         // office id, five empty strings, the tkc id and two empty strings.
         new AttendanceApiTask(Add_My_Subordinates.this, 91) {
            @SuppressLint("SetTextI18n")
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                Cursor c = database.runQuery("select tkcid from user_detail");
                String tkc_id = "";
                if (c.moveToFirst()) {
                    tkc_id = c.getString(c.getColumnIndex("tkcid"));
                }
                c.close();
                try {
                    if (response != null) {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        if (status.equals("true")) {
                            jsonObject.getString("tkc_id");
                            // Opens the OTP sheet with isAdmin "false", so a verified OTP shows
                            // the confirmation dialog instead of writing a login row for the new
                            // member.
                            showOtpDialog(mobileField.getText().toString(), "false");
                        } else {
                            // A false status shows the server's "message"; a null response shows
                            // nothing.
                            Toast.makeText(Add_My_Subordinates.this, jsonObject.
                                    getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception p) {
                    p.printStackTrace();
                }
            }
        }.execute(pinField.getText().toString(), nameField.getText().toString().trim(), profileImageBase64,
                mobileField.getText().toString().trim(),emailField.getText().toString().trim(),"91",getDeviceImei(),getOfficeId(),"","","","",
                "",getTkcId(), "", "");

    }

    /**
     * Returns tkcid from the first user_detail row, or "" when the table is empty. The cursor is
     * closed before returning.
     */
    public String getTkcId() {
        Cursor c = database.runQuery("select tkcid from user_detail");
        String tkc_id = "";
        if (c.moveToFirst()) {
            tkc_id = c.getString(c.getColumnIndex("tkcid"));
        }
        c.close();
        return tkc_id;
    }

    /**
     * Returns office_id from the first user_detail row, or "" when the table has no rows.
     */
    public String getOfficeId() {
        Cursor c = database.runQuery("select office_id from user_detail");
        String ofc_id = "";
        if (c.moveToFirst()) {
            ofc_id = c.getString(c.getColumnIndex("office_id"));
        }
        c.close();
        return ofc_id;
    }
    @SuppressLint("MissingPermission")
    public String getDeviceImei(){
        String deviceId ="";
        TelephonyManager telephonyManager;
        // Uses the application context from MyApplication rather than this activity.
        telephonyManager = (TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        if (android.os.Build.VERSION.SDK_INT>=23) {
            if (telephonyManager.getPhoneCount() ==2) {
                if(android.os.Build.VERSION.SDK_INT<29) {
                    deviceId = telephonyManager.getDeviceId(0);
                } else{
                    deviceId = Settings.Secure.getString(MyApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            } else  {
                if(android.os.Build.VERSION.SDK_INT<29) {
                    deviceId = telephonyManager.getDeviceId(0);
                } else{
                    deviceId = Settings.Secure.getString(MyApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            }
        } else {
            deviceId = telephonyManager.getDeviceId();
        }
        return deviceId;
    }
    /**
     * Builds the same configuration as detectFaces and returns detector.isOperational(), the check that
     * detectFaces gates on.
     */
    public boolean isFaceDetectorOperational() {

        // Builds and releases a separate detector just to ask whether detection is available.
        // detectFaces then builds its own detector for the actual run.
        final com.google.android.gms.vision.face.FaceDetector detector = new com.google.android.gms.vision.face.FaceDetector.Builder(Add_My_Subordinates.this).setTrackingEnabled(true)
                .setLandmarkType(1).setMode(1).build();
        boolean operational = detector.isOperational();
        detector.release();
        return operational;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 loads a picked image URI and runs face detection without the operational
        // check. Code 1 reads the camera thumbnail, and code 3 accepts either a URI or the last
        // thumbnail.
        if (requestCode == 2) {

            if (resultCode == RESULT_OK) {
                if (null != data) {
                    try {
                        Bitmap mImageBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        // The bytes are compressed before detection. On acceptance, the base64
                        // sent to the server is the unprocessed PNG, while the view shows the
                        // ImageProcessor output.
                        mImageBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                        detectFaces(mImageBitmap);
                        // Exactly one face is required. For example, two detected faces give size
                        // 2, so the photo is rejected and profileImageBase64 is cleared, which
                        // blocks Next.
                        if (faceDetectorResults != null && faceDetectorResults.size() == 1) {
                            byte[] byteArray = byteArrayOutputStream.toByteArray();
                            profileImageBase64 = Base64.encodeToString(byteArray, 0);
                            profileImageView.setImageBitmap(new ImageProcessor().process(mImageBitmap));
                        } else

                        {
                            mImageBitmap.recycle();
                            profileImageBase64 = "";
                            profileImageView.setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.user_icon));
                            Toast.makeText(this, "Either no face or multiple face detect", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                try {
                    // The camera returns a thumbnail in the "data" extra. A null Intent or a
                    // missing extra throws here, and the broad catch below turns that into the
                    // "Unable to get photo" toast.
                    capturedBitmap = (Bitmap) data.getExtras().get("data");
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // Camera captures are stored as JPEG at quality 90, while the other two
                    // branches use lossless PNG.
                    capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
                    // When the detector is unavailable, the photo is accepted without any face
                    // check.
                    if (isFaceDetectorOperational()) {
                        detectFaces(capturedBitmap);

                        if (faceDetectorResults != null && faceDetectorResults.size() == 1) {
                            byte[] byteArray = byteArrayOutputStream.toByteArray();
                            profileImageBase64 = Base64.encodeToString(byteArray, 0);
                            profileImageView.setImageBitmap(new ImageProcessor().process(capturedBitmap));
                        } else {
                            assert capturedBitmap != null;
                            capturedBitmap.recycle();
                            profileImageBase64 = "";
                            profileImageView.setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.user_icon));
                            Toast.makeText(this, "Either no face or multiple face detect", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        // This branch encodes and displays the image exactly as the one-face
                        // branch does, but skips detection.
                        byte[] byteArray = byteArrayOutputStream.toByteArray();
                        profileImageBase64 = Base64.encodeToString(byteArray, 0);
                        profileImageView.setImageBitmap(new ImageProcessor().process(capturedBitmap));
                    }
                } catch (Exception p) {
                    Toast.makeText(this, "Unable to get photo, please try again", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 3) {
            // This branch does not check resultCode; it only needs a non-null Intent.
            if (data != null) {

                try {
                    // Without a picked URI the last camera capture is used
                    Bitmap mImageBitmap = (data.getData() != null) ? MediaStore.Images.Media
                            .getBitmap(this.getContentResolver(), data.getData()) :
                            capturedBitmap;
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // If there is no picked URI and no earlier camera capture, mImageBitmap is
                    // null and compress throws an exception. That exception is not an IOException,
                    // so this catch does not handle it.
                    mImageBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                    if (isFaceDetectorOperational()) {
                        detectFaces(mImageBitmap);
                        if (faceDetectorResults != null && faceDetectorResults.size() == 1) {
                            byte[] byteArray = byteArrayOutputStream.toByteArray();
                            profileImageBase64 = Base64.encodeToString(byteArray, 0);
                            profileImageView.setImageBitmap(new ImageProcessor().process(mImageBitmap));
                        } else {
                            mImageBitmap.recycle();
                            profileImageBase64 = "";
                            profileImageView.setImageDrawable(getResources().getDrawable(R.mipmap.user_icon));
                            Toast.makeText(this, "Either no face or multiple face detect", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        byte[] byteArray = byteArrayOutputStream.toByteArray();
                        profileImageBase64 = Base64.encodeToString(byteArray, 0);
                        profileImageView.setImageBitmap(new ImageProcessor().process(mImageBitmap));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the views and attaches the listeners; no network or database work happens until
        // Next is pressed.
        setContentView(R.layout.add_my_subordinates);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        countryCodePicker = findViewById(R.id.ccp);
        mobileField = findViewById(R.id.signUpMobile);
        nameField = findViewById(R.id.signUpName);
        emailField = findViewById(R.id.signUpEmail);
        pinField =findViewById(R.id.signUpPin);
        toolbarProgressBar = findViewById(R.id.toolbar_progress_bar_);
        profileImageView = findViewById(R.id.signUpProfile);
        changePhotoText = findViewById(R.id.txtChangePic);
        nextButton = findViewById(R.id.imgNext);
        userIdProgressBar = findViewById(R.id.progressBarForCheckingUserId_);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: network, photo, mobile present, country "91" with exactly
                // 10 characters, email present, email pattern, PIN present, PIN length 4, and name
                // present. Only the first failure is reported. For example, country code "44" with
                // any number gets "Enter valid number".
                DeviceStateHelper helper = new DeviceStateHelper();
                if (helper.isNetworkAvailable()){
                    if (!profileImageBase64.equals("")) {
                        if (!mobileField.getText().toString().equals("")) {
                            if (countryCodePicker.getSelectedCountryCode().equals("91") && mobileField.getText().toString().length() == 10) {

                            if (!emailField.getText().toString().equals("")) {
                                if (isValidEmail(emailField.getText().toString())) {
                                    if (!pinField.getText().toString().equals("")) {
                                        // Only the character count is checked, so four characters
                                        // of any kind pass here.
                                        if (pinField.getText().toString().length() == 4) {
                                            if(!nameField.getText().toString().equals("")) {
                                                // Next is hidden while the check is in flight to
                                                // prevent a second submission; both Volley callbacks
                                                // make it visible again.
                                                toolbarProgressBar.setVisibility(View.VISIBLE);
                                                nextButton.setVisibility(View.GONE);
                                                sendLoginIdCheck(ApiUrls.isUserMobileExistUrl);
                                            }
                                            else {
                                                Toast.makeText(Add_My_Subordinates.this,
                                                        "Enter Name", Toast.LENGTH_SHORT).show();
                                            }

                                        }
                                        else {
                                            Toast.makeText(Add_My_Subordinates.this,
                                                    "Enter 4 digit pin", Toast.LENGTH_SHORT).show();
                                        }

                                    } else {
                                        Toast.makeText(Add_My_Subordinates.this,
                                                "Enter pin code", Toast.LENGTH_SHORT).show();
                                    }

                                } else {
                                    Toast.makeText(Add_My_Subordinates.this,
                                            "Enter valid email", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(Add_My_Subordinates.this,
                                        "Enter email", Toast.LENGTH_SHORT).show();
                            }
                        }
                        else {
                             mobileField.setError("Enter valid number");
                             mobileField.requestFocus();
                             }
                        }
                        else {
                            mobileField.setError("Enter mobile number");
                            mobileField.requestFocus();
                        }
                    }
                    else {
                        Toast.makeText(Add_My_Subordinates.this,
                                "Please add your photo", Toast.LENGTH_SHORT).show();
                    }


                } else {
                    Toast.makeText(Add_My_Subordinates.this,
                            getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Tapping the photo or the "change photo" text both open the camera through requestPhoto.
        profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPhoto();
            }
        });
        changePhotoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPhoto();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow behaves like the Back button. super still runs, and its result is
        // returned for every item.
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
