/*
 * Lets a user type the four digits of an office code, fetches the matching offices from the
 * server, registers the user against the chosen office and then confirms the registration with an
 * OTP. Typing the fourth digit or picking an autocomplete suggestion calls searchOffice. Its
 * response fills the offices list and the branch spinner and sets the company name. submit runs
 * register only once that company name is set. register sends the bundle arguments, the device id
 * and the resolved office id, keeps emp id, tkc id and office id in fields, and opens the OTP
 * sheet, whose submit posts those fields. After a confirmed OTP, admins get a user_detail row
 * written and move to Drawer_Activity, while others move to MainActivity.
 */
package com.peltabex.office_attendance.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.activities.Drawer_Activity;
import com.peltabex.office_attendance.activities.MainActivity;
import com.peltabex.office_attendance.adapters.OfficeAdapter;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.BranchItem;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.MyApplication;
import com.peltabex.office_attendance.model_classes.OfficeItem;
import com.google.android.material.bottomsheet.BottomSheetDialog;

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
import org.json.JSONArray;
import org.json.JSONObject;

public class OfficeSearchFragment extends Fragment {
    /**
     * Autocomplete box whose text is passed to resolveOfficeId; picking a suggestion replaces its
     * text with the item's display text.
     */
    AutoCompleteTextView officeSearch;

    Spinner branchSpinner;
    LinearLayout companyLayout, branchLayout;
    /**
     * Holds only the digits of the code; every request prefixes them with "TKC", so "1234" is sent
     * as "TKC1234".
     */
    PinEntryEditText tkcIdInput;
    /**
     * Taken from getArguments in onCreate and read by onCreateView, register and the OTP sheet, so
     * it must be non-null before the view is built.
     */
    Bundle arguments;
    TextView waitingText;
    /**
     * Name-to-office-id table that resolveOfficeId searches when the branch spinner is hidden.
     */
    ArrayList<BranchItem> branches = new ArrayList<>();
    /**
     * Filled by searchOffice in server order; spinner position k maps to offices.get(k).
     */
    ArrayList<OfficeItem> offices = new ArrayList<>();
    TextView companyName;
    ProgressBar progressBar;
    /**
     * Set from the register response and later posted as user_id when the OTP is checked.
     */
    String empId = "";
    /**
     * Set only in the team_member case; findPreselectedOfficeIndex uses it to choose the spinner
     * row after a search.
     */
    String preselectedOfficeId = "";
    String officeName = "";
    ArrayList<OfficeItem> filteredOffices = new ArrayList<>();
    Button submitButton;
    /**
     * Compared as a string, so only the exact text "true" selects the admin paths; it is also
     * posted as the isAdmin form field.
     */
    String isAdmin = "false";
    /**
     * Cleared at the start of each register response and filled from it; showConfirmation shows it
     * in the admin message.
     */
    String tkcId = "";
    String officeId = "";
    BottomSheetDialog otpDialog;
    PinEntryEditText otpInput;
    String otp = "";
    AttendanceDbHelper dbHelper;
    /**
     * Created anew on every OTP submit and dismissed on every path of that task's onPostExecute.
     */
    ProgressDialog progressDialog;

    /**
     * Hides the soft keyboard for whichever view of the activity has focus; does nothing when no
     * view has focus.
     */
    private void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Looks up the offices for the typed code and rebuilds the company name, the offices list and
     * the spinner from the reply.
     */
    private void searchOffice() {
        String mTkcId = "TKC" + tkcIdInput.getText().toString().trim();
        // Runs AttendanceApiTask with code 53; the reply is handled in the overridden
        // onPostExecute on the UI thread.
        AttendanceApiTask cachingTask = new AttendanceApiTask(getActivity(), 53) {
            @Override
            protected void onPostExecute(String result3) {
                super.onPostExecute(result3);
                // The task's loading dialog is closed before parsing so that it closes on every
                // outcome, including a parse failure.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                try {
                    // A null response means no usable reply arrived and takes the reset branch
                    // below.
                    if (response != null) {
                        // Re-enables the input that onTextChanged disabled while the search was
                        // running.
                        tkcIdInput.setEnabled(true);
                        JSONObject jsonObj = new JSONObject(response);

                        if (jsonObj.getString("status").equals("true")) {
                            JSONArray officeArray = jsonObj.getJSONArray("office_list");

                            // Old results are cleared so that a repeated search replaces the list
                            // instead of appending to it.
                            if (!offices.isEmpty()) {
                                offices.clear();
                            }
                            companyLayout.setVisibility(View.VISIBLE);
                            for (int i = 0; i < officeArray.length(); i++) {
                                JSONObject offOb = officeArray.getJSONObject(i);
                                OfficeItem item = new OfficeItem(offOb.getString("name"), offOb.getString("ofc_id"));
                                offices.add(item);
                                // Set on every pass, so the label ends up showing the last
                                // office's mainOfficeName; an empty array leaves it unchanged.
                                companyName.setText(offOb.getString("mainOfficeName"));
                            }
                            progressBar.setVisibility(View.GONE);
                            // The spinner is filled only when at least one office came back; the
                            // names array is built in the same order as offices, so positions line
                            // up.
                            if (offices.size() > 0) {
                                branchLayout.setVisibility(View.VISIBLE);
                                String[] branche = new String[offices.size()];
                                for (int k = 0; k < offices.size(); k++) {
                                    branche[k] = offices.get(k).getName();
                                }
                                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                                        android.R.layout.simple_spinner_item, android.R.id.text1, branche);
                                dataAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);

                                branchSpinner.setAdapter(dataAdapter);
                            }

                            // Runs even when no offices came back; findPreselectedOfficeIndex then
                            // returns 0.
                            branchSpinner.setSelection(findPreselectedOfficeIndex());

                        } else {
                            // Server said no: clears the code, forces the keyboard open for a new
                            // entry, hides both layouts and shows the server's message.
                            companyLayout.setVisibility(View.GONE);
                            tkcIdInput.setText("");
                            tkcIdInput.setEnabled(true);
                            InputMethodManager inputManager = (InputMethodManager)
                                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                            progressBar.setVisibility(View.GONE);
                            companyName.setText("");
                            companyLayout.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                            branchLayout.setVisibility(View.GONE);
                            tkcIdInput.setFocusable(true);
                        }

                    } else {
                        // No response: the same reset as above, but without a toast.
                        companyLayout.setVisibility(View.GONE);
                        tkcIdInput.setEnabled(true);
                        tkcIdInput.setText("");
                        InputMethodManager inputManager =
                                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        companyName.setText("");
                        tkcIdInput.setFocusable(true);
                        progressBar.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // Any parse or view error only hides the progress bar and shows a generic
                    // toast; the input stays in whatever state it was in.
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "Response not coming", Toast.LENGTH_SHORT).show();
                }
            }
        };
        // The prefixed code is the task's only argument.
        cachingTask.execute(mTkcId);

    }

    /**
     * Sends the registration request (task code 2); on success it stores the ids from the reply
     * and opens the OTP sheet, otherwise it shows the server message.
     */
    private void register() {

        AttendanceApiTask handler = new AttendanceApiTask(getActivity(), 2) {
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Cleared first so that a failed or unparsable reply leaves no earlier code behind
                // for showConfirmation.
                tkcId = "";

                try {
                    if (response != null) {
                        JSONObject jsonObj = new JSONObject(response);
                        if (jsonObj.getString("status").equals("true")) {
                            tkcId = jsonObj.getString("tkc_id");

                            // Opening the sheet before empId and officeId are set still works,
                            // because they are assigned in this same call before any OTP click can
                            // read them.
                            showOtpDialog();
                            empId = jsonObj.getString("emp_id");
                            // Admins take the office id from the server reply; everyone else keeps
                            // the one resolved from the screen.
                            if (isAdmin.equals("true")) {
                                officeId = jsonObj.getString("ofc_id");
                            } else {
                                officeId = resolveOfficeId((officeSearch.getText().toString().trim()));
                            }

                        } else {
                            Toast.makeText(getActivity(), jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                    }
                } catch (Exception ex) {
                    // Errors are only printed; the user sees no message in this case.
                    ex.printStackTrace();
                }
            }
        };
        // Sixteen positional arguments; the office id is resolved from the spinner or search text
        // at send time, and the empty strings carry no value from this screen.
        handler.execute(arguments.getString("pin_code"), arguments.getString("name"), arguments.getString("profileImage"), arguments.getString("mobile"),
                arguments.getString("email"), arguments.getString("countryCode"), getDeviceId(), resolveOfficeId(officeSearch.getText().toString().trim()),
                "", "", "", "", "", "TKC" + tkcIdInput.getText().toString().trim(), "", "");
    }

    /**
     * Linear scan that returns the first office whose id equals preselectedOfficeId, or 0 when
     * there is no match or the list is empty. For example, ids [A, B, C] with B preselected give
     * 1.
     */
    public int findPreselectedOfficeIndex() {
        int index = 0;
        for (int i = 0; i < offices.size(); i++) {
            if (preselectedOfficeId.equals(offices.get(i).getOfficeId())) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Returns the id of the office chosen on screen, using the spinner when it is visible and
     * otherwise the search text.
     */
    public String resolveOfficeId(String name) {
        // A visible branch layout means searchOffice filled the spinner from offices, so the
        // selected position indexes that list.
        if (branchLayout.getVisibility() == View.VISIBLE) {
            return offices.get(branchSpinner.getSelectedItemPosition()).getOfficeId();
        } else {
            // The search text holds the office name before the first "~"
            String[] officeNames = name.split("~");
            // Compares the part before "~" with each branch name and returns the first match's id.
            for (int i = 0; i < branches.size(); i++) {
                if (branches.get(i).getName().equals(officeNames[0])) {
                    return branches.get(i).getOfficeId();
                }
            }
        }
        // No spinner selection and no name match gives an empty id.
        return "";
    }

    /**
     * Builds the OTP bottom sheet and wires its cancel, resend and submit buttons; submit posts
     * the OTP together with the fields set by register.
     */
    public void showOtpDialog() {
        // A one-element array, so the anonymous listener below can write to it.
        final boolean[] isCorrect = {false};
        otpDialog = new BottomSheetDialog(getActivity());
        final Button submitOtp, resendOtp, cancelOtp;
        // Back and outside taps cannot close the sheet; only Cancel or a successful check does.
        otpDialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewOtp = inflater.inflate(R.layout.otp_check, null);
        // Window features must be requested before setContentView, so this line has to stay ahead
        // of it.
        otpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        otpDialog.setContentView(viewOtp);
        submitOtp = (Button) otpDialog.findViewById(R.id.btnOk);
        cancelOtp = (Button) otpDialog.findViewById(R.id.btnCancel);
        resendOtp = (Button) otpDialog.findViewById(R.id.btnResendOTP);


        otpInput = (PinEntryEditText) otpDialog.findViewById(R.id.inputOTP);
        waitingText = (TextView) otpDialog.findViewById(R.id.txtWaiting);
        String sample = "Please wait for automatically detect an OTP sent to " + arguments.getString("mobile") + ".";
        waitingText.setText(sample);


        otpDialog.show();
        cancelOtp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                otpDialog.dismiss();
            }
        });
        // Resend runs task code 5 with the mobile number; success is silent and only a failing
        // status shows the server message.
        resendOtp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AttendanceApiTask handler = new AttendanceApiTask(getActivity(), 5) {
                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        try {
                            if (response != null) {

                                JSONObject jsonObj = new JSONObject(response);
                                if (!jsonObj.getString("status").equals("true")) {
                                    Toast.makeText(getActivity(), jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception ex) {
                            Toast.makeText(getActivity(), "Response not coming", Toast.LENGTH_SHORT).show();
                        }
                    }
                };
                handler.execute(arguments.getString("mobile"));


            }
        });
        submitOtp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An empty OTP is rejected with a toast and no request is sent.
                if (!otpInput.getText().toString().equals("")) {
                    otp = otpInput.getText().toString();

                    // Posts straight to ApiUrls.matchOtpUrl with a raw AsyncTask instead of
                    // AttendanceApiTask, and reads the body into responseText.
                    new AsyncTask<Void, Void, Void>() {
                        String responseText;
                        InputStream is;
                        DefaultHttpClient httpClient;

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
                            progressDialog.setTitle("Processing");
                            progressDialog.setMessage("Please wait...");
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                        }

                        @Override
                        protected Void doInBackground(Void... voids) {
                            try {

                                // Preparing post params
                                List<NameValuePair> params = new ArrayList<>();
                                // user_id is the empId from the register reply, so this request
                                // depends on register having succeeded first.
                                params.add(new BasicNameValuePair("user_id", empId));
                                params.add(new BasicNameValuePair("OTP", otp));
                                params.add(new BasicNameValuePair("mobile_number", arguments.getString("mobile")));
                                params.add(new BasicNameValuePair("isAdmin", isAdmin));

                                httpClient = new DefaultHttpClient();
                                HttpPost httpPost = new HttpPost(ApiUrls.matchOtpUrl);
                                // Sent as a UTF-8 URL-encoded form.
                                httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

                                HttpResponse response = httpClient.execute(httpPost);
                                HttpEntity httpEntity = response.getEntity();
                                is = httpEntity.getContent();

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (ClientProtocolException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // If the request failed, is is still null, so creating the reader
                            // throws and is caught below; responseText stays null and the user
                            // sees "Response not coming".
                            try {
                                // An 8-character buffer; every line read gets a "\n" appended, so
                                // the text ends with a newline.
                                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                                StringBuilder sb = new StringBuilder();
                                String line = null;
                                while ((line = reader.readLine()) != null) {
                                    sb.append(line + "\n");
                                }
                                is.close();
                                responseText = sb.toString();
                            } catch (Exception e) {
                                Log.e("Buffer Error", "Error converting result " + e.toString());
                            } finally {
                                // Runs whether or not the read succeeded, handing the stream and
                                // the client to AttendanceApiTask.release.
                                AttendanceApiTask.release(is, httpClient);
                            }
                            return null;
                        }

                        protected void onPostExecute(Void v) {

                            try {
                                if (responseText != null) {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    JSONObject jsonObj = new JSONObject(responseText);

                                    if (jsonObj.getString("status").equals("true")) {
                                        // Admin path: copies the first my_data element into local
                                        // columns, with some renamed. For example fname becomes
                                        // name, isAdmin becomes designation_id and designation_id
                                        // becomes main_designation_id.
                                        if (isAdmin.equals("true")) {
                                            JSONArray userJsonArray = jsonObj.getJSONArray("my_data");
                                            JSONObject jObj = userJsonArray.getJSONObject(0);

                                            ContentValues cv = new ContentValues();
                                            // Marks the stored user as logged in with "Y".
                                            cv.put("is_logined", "Y");
                                            cv.put("name", jObj.getString("fname"));
                                            cv.put("mobile_number", jObj.getString("mobile_one"));
                                            cv.put("emp_id", jObj.getString("empid"));
                                            cv.put("login_Id", jObj.getString("password_pin"));
                                            cv.put("office_id", jObj.getString("emp_ofcid"));
                                            cv.put("ofc_name", jObj.getString("ofc_name"));
                                            cv.put("photo", jObj.getString("imageUrl"));
                                            cv.put("lat", jObj.getString("ofc_latitude"));
                                            cv.put("lng", jObj.getString("ofc_longitude"));
                                            cv.put("designation_id", jObj.getString("isAdmin"));
                                            cv.put("user_id", jObj.getString("user_id"));
                                            cv.put("country_code", jObj.getString("country_code"));
                                            cv.put("email", jObj.getString("email"));
                                            cv.put("tkcid", jObj.getString("ofc_time_kmp_id"));
                                            cv.put("main_designation_id", jObj.getString("designation_id"));
                                            cv.put("emp_type_id", jObj.getString("emp_type_id"));
                                            cv.put("office_license_type", jObj.getString("licence_type"));
                                            cv.put("landmark_dropdown", jObj.getString("landmark_dropdown"));
                                            cv.put("landmark_restricted", jObj.getString("landmark_restricted"));

                                            // Writes the row to user_detail through the helper's
                                            // upsert, then shows the admin confirmation that leads
                                            // to Drawer_Activity.
                                            dbHelper.upsertRecords(cv, "user_detail", null);
                                            showConfirmation();
                                        } else {
                                            // Non-admin path: shows the server's "msg" text, and
                                            // OK opens MainActivity and finishes the host
                                            // activity.
                                            final NiftyDialogBuilder dialog = NiftyDialogBuilder.getInstance(getActivity());
                                            dialog.withEffect(Effectstype.RotateBottom)
                                                    .withMessageColor(-1)
                                                    .withMessage(jsonObj.getString("msg"))
                                                    .withTitle("Confirmation Information")
                                                    .withTitleColor(-1)
                                                    .withDialogColor(getResources().getColor(R.color.colorAccentTrans))
                                                    .withButton1Text("OK")
                                                    .setButton1Click(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            dialog.dismiss();
                                                            Intent toDrawer = new Intent(getActivity(), MainActivity.class);
                                                            getActivity().startActivity(toDrawer);
                                                            getActivity().finish();
                                                        }
                                                    }).show();
                                        }
                                        // Every successful check closes the OTP sheet.
                                        isCorrect[0] = true;
                                        if (isCorrect[0] == true) {
                                            otpDialog.dismiss();
                                        }
                                    } else {
                                        // On a failing status the sheet stays open, so the user
                                        // can correct the OTP and submit again.
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        Toast.makeText(getActivity(), jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    Toast.makeText(getActivity(), "Response not coming", Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                // A parse error only closes the progress dialog and logs; the user
                                // gets no message.
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                Log.e("JSON Parser", "Error parsing data " + e.toString());
                            }
                        }

                    }.execute();

                } else {
                    Toast.makeText(getActivity(), "Please enter your OTP !", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shows the admin success message with tkcId placed between two string resources; OK starts
     * Drawer_Activity and finishes the host so Back does not return here.
     */
    public void showConfirmation() {
        final NiftyDialogBuilder dialog = NiftyDialogBuilder.getInstance(getActivity());
        dialog.withEffect(Effectstype.RotateBottom)
                .withMessageColor(-1)
                .withMessage(getResources().getString(R.string.admin_msg_after_registration) + " " + tkcId + " " + getResources().getString(R.string.admin_msg_after_registration_))
                .withTitle("Confirmation Information")
                .withTitleColor(-1)
                .withDialogColor(getResources().getColor(R.color.colorAccentTrans))
                .withButton1Text("OK")
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent toDrawer = new Intent(getActivity(), Drawer_Activity.class);
                        getActivity().startActivity(toDrawer);
                        getActivity().finish();
                    }
                }).show();

    }

    /**
     * Suppresses the lint check for the phone-state permission that TelephonyManager.getDeviceId
     * needs; that permission must already be granted, or the call throws SecurityException.
     */
    @SuppressLint("MissingPermission")
    public String getDeviceId() {
        TelephonyManager telephonyManager =
                (TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId;
        // From Android 10 the IMEI is not readable, so ANDROID_ID is used instead
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both branches choose the same source: ANDROID_ID on Q and later, otherwise the
            // device id of slot 0.
            if (telephonyManager.getPhoneCount() == 2) {
                deviceId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        ? Settings.Secure.getString(MyApplication.getInstance().getContentResolver(),
                                Settings.Secure.ANDROID_ID)
                        : telephonyManager.getDeviceId(0);
            } else {
                deviceId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        ? Settings.Secure.getString(MyApplication.getInstance().getContentResolver(),
                                Settings.Secure.ANDROID_ID)
                        : telephonyManager.getDeviceId(0);
            }
        } else {
            // Before M only the single-slot call exists.
            deviceId = telephonyManager.getDeviceId();
        }

        return deviceId;
    }

    /**
     * Checks that exactly four characters were typed ("123" is rejected), then registers only if a
     * search has filled the company name; otherwise it shows a dialog saying the office was not
     * found.
     */
    public void submit() {
        if (tkcIdInput.getText().toString().equals("") || tkcIdInput.getText().toString().length() != 4) {
            Toast.makeText(getActivity(), "Please enter TKC Id", Toast.LENGTH_SHORT).show();
        } else {
            if (!companyName.getText().toString().trim().equals("")) {
                register();
            } else {
                final NiftyDialogBuilder dialog = NiftyDialogBuilder.getInstance(getActivity());
                dialog.withEffect(Effectstype.RotateBottom)
                        .withTitle((CharSequence) null)
                        .withMessage("Your office is not existing. Please search again or you have to create your office.")
                        .withMessageColor(-1)
                        .withDialogColor(getResources().getColor(R.color.colorAccentTrans))
                        .withButton1Text("OK")
                        .setButton1Click(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        }
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; onCreateView and every request use this bundle.
        arguments = getArguments();
        dbHelper = new AttendanceDbHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.office_seach, null);
        officeSearch = (AutoCompleteTextView) view.findViewById(R.id.actvOfficeSearch);
        branchSpinner = (Spinner) view.findViewById(R.id.spnBranch);
        branchLayout = (LinearLayout) view.findViewById(R.id.lnrForBranch);
        tkcIdInput = (PinEntryEditText) view.findViewById(R.id.tkcIdForSearch);

        progressBar = (ProgressBar) view.findViewById(R.id.toolbar_progress_bar_);
        companyLayout = (LinearLayout) view.findViewById(R.id.lnrForCompanyName);
        companyName = (TextView) view.findViewById(R.id.txtCompanyName);

        // Team members arrive with a full code. Splitting "TKC1234" on "C" gives ["TK", "1234"],
        // so index 1 holds the digits.
        if (arguments.getString("which") != null && arguments.getString("which").contentEquals("team_member")) {

            String[] tkcId = arguments.getString("tkc_id").split("C");


            // Set before the TextWatcher is attached below, so it does not start a search;
            // searchOffice is called explicitly instead.
            tkcIdInput.setText(tkcId[1]);

            preselectedOfficeId = arguments.getString("ofc_id");
            searchOffice();
        }
        tkcIdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // On the fourth character it hides the keyboard, disables the input so no second
                // search starts, and runs searchOffice; the response re-enables the input.
                if (tkcIdInput.getText().toString().trim().length() == 4) {
                    hideKeyboard();
                    tkcIdInput.setEnabled(false);
                    searchOffice();
                    progressBar.setVisibility(View.VISIBLE);
                }
                // Every edit clears the company name, so submit refuses until a new search
                // succeeds; the async reply arrives after this line and sets the name again.
                companyName.setText("");
                companyLayout.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });




        submitButton = (Button) view.findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks for a network connection before submit.
                DeviceStateHelper deviceState = new DeviceStateHelper();
                if (deviceState.isNetworkAvailable()) {
                    submit();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        officeSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position refers to the adapter's filtered results, so the item is read from
                // getFilteredOffices rather than the full list.
                OfficeAdapter currentAdapter = (OfficeAdapter) officeSearch.getAdapter();

                BranchItem item = (BranchItem) currentAdapter.getFilteredOffices().get(position);

                officeSearch.setText(item.getDisplayText());
                // The search uses the digits in tkcIdInput, not the text just placed in
                // officeSearch.
                searchOffice();
            }
        });
        return view;
    }

}
