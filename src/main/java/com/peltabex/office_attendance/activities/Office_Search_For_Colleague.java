/*
 * Lets a user pick an existing office (and one of its branches, when it has any), register under
 * it, and then confirm the registration with an OTP. onCreate starts loading the office list into
 * the autocomplete field. Picking an entry loads that office's branches into a spinner, which is
 * shown only when branches come back. Submit checks the network and that the typed name matches a
 * loaded office, sends the user's details from the launching intent's "bundle" extra along with
 * the chosen ids, and on success opens a non-cancelable OTP sheet. Office and branch ids are
 * resolved from office_list, branch_list and the branch row's visibility together, so these three
 * must stay in step.
 */
package com.peltabex.office_attendance.activities;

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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.adapters.OfficeAdapter;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.BranchItem;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.MyApplication;
import com.peltabex.office_attendance.model_classes.OfficeItem;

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

public class Office_Search_For_Colleague extends AppCompatActivity {
    AutoCompleteTextView auto_search;
    Spinner spnBranch;
    LinearLayout lnrBranch;
    /**
     * Offices from the single load in onCreate; nothing in this class clears it. isOfficeExisting,
     * findOfficeId and getBranchId each scan it in order and stop at the first entry whose
     * getName() matches.
     */
    ArrayList<BranchItem> office_list = new ArrayList<>();
    /**
     * Branches of the most recently picked office, replaced on each successful branch load. It is
     * read only while lnrBranch is visible, so entries left over from an older office are ignored
     * once the row is hidden.
     */
    ArrayList<OfficeItem> branch_list = new ArrayList<>();
    ProgressDialog progressDialog;
    Bundle bundle;
    com.google.android.material.bottomsheet.BottomSheetDialog mBottomSheetOTP;
    PinEntryEditText inputOTP;
    /**
     * OTP is set when OK is tapped and user_id from the registration reply; the OTP check task
     * reads both fields on its worker thread.
     */
    String OTP = "";
    String user_id = "";
    TextView txtWait;
    AttendanceDbHelper dbHelper;
    /**
     * Compared against the string "true". It chooses the success path after registration and after
     * the OTP check, and it is sent to the server as isAdmin.
     */
    String is_admin="false";
    /**
     * Set from the registration reply's tkc_id and shown in the confirmation message; it is reset
     * to "" at the start of every registration reply.
     */
    String tkcid="";
    String ofcid="";
    Button btnSubmit;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office__search__for__colleague);
        auto_search=findViewById(R.id.actvOfficeSearch);
        spnBranch=findViewById(R.id.spnBranch);
        lnrBranch=findViewById(R.id.lnrForBranch);
        // Registration and the OTP sheet read the user's pin code, name, image, mobile, email and
        // country code from this extra.
        bundle=getIntent().getBundleExtra("bundle");
        btnSubmit=findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting needs the network because every step after it is a server call;
                // without a connection only a toast is shown.
                boolean isNetworkAvailable=new DeviceStateHelper().isNetworkAvailable();
                if (isNetworkAvailable){
                    submitOffice();
                }
                else {
                    Toast.makeText(Office_Search_For_Colleague.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }

            }
        });
        auto_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is an index into the adapter's current items, so it is read from
                // getFilteredOffices() rather than from office_list.
                BranchItem branchItem=((OfficeAdapter)auto_search.getAdapter()).getFilteredOffices().get(position);
                // setText fires the text watcher, which hides the branch row. loadBranches must
                // run after it, both because it reads this text and because its reply is what
                // shows the row again.
                auto_search.setText(branchItem.getDisplayName());
                loadBranches();
            }
        });
        auto_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Branches belong to the office last picked, so any edit hides them until the
                // next pick loads branches again.
                lnrBranch.setVisibility(View.GONE);
            }
        });
        // Runs once per activity instance; no other path in this class fills office_list.
        loadOffices();
    }

    private void loadOffices(){
        // The reply is read from the task's response field, not from the result argument. If an
        // entry lacks ofc_id, name or ofc_time_kmp_id, getString throws and the catch logs it;
        // earlier entries stay in office_list, but no adapter is set.
        new AttendanceApiTask(Office_Search_For_Colleague.this, 52){
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                try {
                    if (response!=null){
                        JSONObject jsonObject=new JSONObject(response);
                        // status is compared as a string, so only the exact text "true" counts as
                        // success.
                        if (jsonObject.getString("status").equals("true")){
                            JSONArray jsonArray=jsonObject.getJSONArray("office_list");
                            for (int i=0;i<jsonArray.length();i++){
                                JSONObject jsonObject1=jsonArray.getJSONObject(i);
                                BranchItem branchItem=new BranchItem(jsonObject1.getString("ofc_id"),jsonObject1.getString("name"),jsonObject1.getString("ofc_time_kmp_id"));
                                office_list.add(branchItem);
                            }
                            // With no offices the field gets no adapter, so typing shows no
                            // suggestions and every submit fails the existence check.
                            if (office_list.size()>0){
                                OfficeAdapter adapter=new OfficeAdapter(Office_Search_For_Colleague.this,office_list);
                                auto_search.setAdapter(adapter);
                            }
                        }
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }.execute();
    }
    private void loadBranches(){
        // Only the part before "~" is sent. For "Alpha~X7" the request gets "Alpha"; text without
        // "~" is sent whole.
        String officename=auto_search.getText().toString().trim();
        String[] str=officename.split("~");
        new AttendanceApiTask(this,53){
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                try {
                    if (response!=null){
                        JSONObject jsonObject=new JSONObject(response);
                        if (jsonObject.getString("status").equals("true")){
                            JSONArray jsonArray=jsonObject.getJSONArray("office_list");
                            // The old list is cleared only on a successful reply; on a failed one
                            // the row is hidden instead, which keeps getBranchId from reading
                            // stale entries.
                            if (!branch_list.isEmpty()){
                                branch_list.clear();
                            }
                            for (int i=0;i<jsonArray.length();i++){
                                JSONObject j=jsonArray.getJSONObject(i);
                                OfficeItem officeItem=new OfficeItem(j.getString("name"),j.getString("ofc_id"));
                                branch_list.add(officeItem);
                            }
                            // With status "true" but an empty list, the row is hidden.
                            if (branch_list.size()>0){
                                lnrBranch.setVisibility(View.VISIBLE);
                                // The names are copied in branch_list order, so a spinner position
                                // equals the index of the same branch in branch_list, which
                                // getBranchId relies on.
                                String[] stringArray = new String[branch_list.size()];
                                for (int i = 0; i < branch_list.size(); i++) {
                                    stringArray[i] = branch_list.get(i).getName();
                                }
                                ArrayAdapter<String> adapter=new ArrayAdapter<String>(Office_Search_For_Colleague.this,android.R.layout.simple_spinner_item,android.R.id.text1,stringArray);
                                adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                                spnBranch.setAdapter(adapter);
                            }
                            else {
                                lnrBranch.setVisibility(View.GONE);
                            }
                        }
                        else {
                            // When status is not "true", the row stays hidden, so getBranchId
                            // falls back to the office's own id.
                            lnrBranch.setVisibility(View.GONE);
                        }
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }

            }
        }.execute(str[0]);
    }

    /**
     * The 16 execute arguments are positional: pin code, name, profile image, mobile, email and
     * country code from the bundle, then the device id, the branch id, five empty strings, the
     * office id from findOfficeId, and two more empty strings.
     */
    private void registerColleague(){
        new AttendanceApiTask(this,2){
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                // Cleared before parsing, so a failed or unparsable reply leaves no tkc_id from an
                // earlier attempt.
                tkcid="";
                try {
                    if (response!=null){
                        JSONObject jsonObject=new JSONObject(response);
                        if (jsonObject.getString("status").equals("true")){
                            tkcid=jsonObject.getString("tkc_id");
                            // user_id and ofcid are assigned after the sheet opens. They are read
                            // only when OK is tapped, and that click runs on the UI thread after
                            // this method returns.
                            showOtpDialog();
                            user_id=jsonObject.getString("emp_id");
                            // For a non-admin, ofcid comes from the local lookup; with the branch
                            // row visible, that is the selected branch rather than the office.
                            if (is_admin.equals("true")){
                                ofcid=jsonObject.getString("ofc_id");
                            }
                            else {
                                ofcid=getBranchId(auto_search.getText().toString().trim());
                            }
                        }
                        else {
                            // On a refused registration the server's message is shown and no OTP
                            // sheet opens, so the user can change the office and submit again.
                            Toast.makeText(Office_Search_For_Colleague.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }.execute(bundle.getString("pin_code"),bundle.getString("name"),bundle.getString("profileImage"),bundle.getString("mobile"),bundle.getString("email")
        ,bundle.getString("countryCode"),getDeviceImei(),getBranchId(auto_search.getText().toString().trim()),"","","","","",
                findOfficeId(auto_search.getText().toString().trim()),"","");
    }
    /**
     * Returns the TKC id of the office whose name matches (the part after "~" of its display
     * name). It returns "" when no office matches.
     */
    public String findOfficeId(String ofc_name){
        // For "Alpha~X7", ofcName is "Alpha". The first office whose getName() is "Alpha" supplies
        // the second "~" part of its own display name, not of the typed text.
        String office_id="";
        String[] str=ofc_name.split("~");
        String ofcName=str[0];
        for (int i=0;i<office_list.size();i++){
            if (office_list.get(i).getName().equals(ofcName)){
                office_id=office_list.get(i).getDisplayName().split("~")[1];
                break;
            }
        }
        return office_id;
    }
    public void submitOffice(){
        // Only an entirely empty field is rejected here; the existence check below works on the
        // trimmed text.
        if (!auto_search.getText().toString().equals("")){
            // A name typed in full without picking it still passes, because the match is on the
            // name only; in that case no branches were loaded, so the office id is used.
            boolean isExisting=isOfficeExisting(auto_search.getText().toString().trim());
            if (isExisting){
                registerColleague();
            }
            else {
                // No registration is sent for a name that matches no loaded office; the dialog
                // only closes itself.
                final NiftyDialogBuilder dialog = NiftyDialogBuilder.getInstance(this);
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
        else{
            auto_search.setError("Enter office name");
            auto_search.requestFocus();
        }
    }
    public String getBranchId(String ofc_name){
        String branch_id="";
        // A visible row means the spinner holds branches of the picked office, so the selected
        // branch's id wins. Any edit to the search text hides the row, so a typed name that was
        // never picked always falls through to the office's own id.
        if (lnrBranch.getVisibility()==View.VISIBLE){
            branch_id=branch_list.get(spnBranch.getSelectedItemPosition()).getOfficeId();
        }
        else {
            // Same name rule as findOfficeId: "Alpha~X7" and "Alpha" both match an office named
            // "Alpha".
            String[] str=ofc_name.split("~");
            String ofcName=str[0];
            for (int i=0;i<office_list.size();i++){
                if (office_list.get(i).getName().equals(ofcName)){
                    branch_id =office_list.get(i).getOfficeId();
                    break;
                }
            }
        }
        return branch_id;
    }
    public void showOtpDialog() {
        // A one-element array lets the anonymous listeners below change the flag while the local
        // itself stays final.
        final boolean[] issubmitted = {false};
        mBottomSheetOTP = new com.google.android.material.bottomsheet.BottomSheetDialog(Office_Search_For_Colleague.this);
        // The sheet is not cancelable, so it closes only through Cancel or a successful OTP check;
        // on any failure it stays open for another try.
        mBottomSheetOTP.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.otp_check, null);
        mBottomSheetOTP.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mBottomSheetOTP.setContentView(view);

        Button btnOK = mBottomSheetOTP.findViewById(R.id.btnOk);
        Button btnCancel = mBottomSheetOTP.findViewById(R.id.btnCancel);
        Button btnResendOTP = mBottomSheetOTP.findViewById(R.id.btnResendOTP);
        inputOTP = mBottomSheetOTP.findViewById(R.id.inputOTP);
        txtWait = mBottomSheetOTP.findViewById(R.id.txtWaiting);
        // The same bundle mobile number is shown here, used for resend and sent with the OTP
        // check.
        txtWait.setText("Please wait for OTP sent to "+bundle.getString("mobile")+".");

        mBottomSheetOTP.show();

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetOTP.dismiss();
            }
        });
        btnResendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Asks for a new OTP by running AttendanceApiTask with code 5 and the bundle's
                // mobile number; the sheet and the entered OTP are left as they are.
                new AttendanceApiTask(Office_Search_For_Colleague.this, 5){
                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        try {
                            if (response!=null){
                                JSONObject jObj = new JSONObject(response);
                            }
                        }
                        catch (Exception e){

                        }
                    }
                }.execute(bundle.getString("mobile"));
            }
        });
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only an empty entry is rejected locally; the length and value of the OTP are
                // checked by the server.
                if (!inputOTP.getText().toString().equals("")) {
                    OTP = inputOTP.getText().toString();

                    new AsyncTask<Void, Void, Void>() {
                        InputStream inputStream;
                        DefaultHttpClient httpClient;
                        String result;

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            // This assigns the activity's progressDialog field, which
                            // onPostExecute below checks and dismisses on every path.
                            progressDialog = new ProgressDialog(Office_Search_For_Colleague.this, R.style.MyAlertDialogStyle);
                            progressDialog.setTitle("Processing");
                            progressDialog.setMessage("Please wait...");
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                        }
                        @Override
                        protected Void doInBackground(Void... arg0) {
                            // Using a POST method to send values to server
                            try {
                                // Sent as a UTF-8 form-encoded POST to ApiUrls.matchOtpUrl;
                                // is_admin goes as the strings "true" or "false".
                                List<NameValuePair> params = new ArrayList<NameValuePair>();
                                params.add(new BasicNameValuePair("user_id", user_id));
                                params.add(new BasicNameValuePair("OTP", OTP));
                                params.add(new BasicNameValuePair("mobile_number", bundle.getString("mobile")));
                                params.add(new BasicNameValuePair("isAdmin",is_admin));

                                httpClient = new DefaultHttpClient();
                                HttpPost httpPost = new HttpPost(ApiUrls.matchOtpUrl);

                                httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

                                // If this throws, the catches only log it and inputStream stays
                                // null.
                                HttpResponse httpResponse = httpClient.execute(httpPost);
                                HttpEntity httpEntity = httpResponse.getEntity();
                                inputStream = httpEntity.getContent();

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (ClientProtocolException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            try {
                                // With a null inputStream the reader throws, the catch logs it and
                                // result stays null, so onPostExecute shows "Response not coming".
                                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                                StringBuilder sb = new StringBuilder();

                                String line = null;
                                while ((line = reader.readLine()) != null) {
                                    // A newline is appended to each line read; JSON parsing
                                    // ignores that whitespace.
                                    sb.append(line + "\n");
                                }
                                inputStream.close();

                                result = sb.toString();

                            } catch (Exception e) {
                                Log.e("Buffer Error", "Error converting result " + e.toString());
                            } finally {
                                // Runs after both success and failure, so the stream and client
                                // are handed to release on every path.
                                AttendanceApiTask.release(inputStream, httpClient);
                            }

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {

                            try {
                                // A null result means the request or the read failed; a non-JSON
                                // body instead throws in the parser and is logged by the outer
                                // catch.
                                if(result!=null)
                                {
                                    if(progressDialog.isShowing())
                                        progressDialog.dismiss();

                                    JSONObject jObj = new JSONObject(result);

                                    if(jObj.getString("status").equals("true"))
                                    {
                                        if (is_admin.equals("true")){
                                            JSONArray array = jObj.getJSONArray("my_data");
                                            JSONObject object = array.getJSONObject(0);
                                            ContentValues cValues = new ContentValues();
                                            cValues.put("is_logined", "Y");
                                            cValues.put("name", object.getString("fname"));
                                            cValues.put("mobile_number", object.getString("mobile_one"));
                                            cValues.put("emp_id", object.getString("empid"));
                                            cValues.put("login_Id", object.getString("password_pin"));
                                            cValues.put("office_id", object.getString("emp_ofcid"));
                                            cValues.put("ofc_name", object.getString("ofc_name"));
                                            cValues.put("photo", object.getString("imageUrl"));
                                            cValues.put("lat", object.getString("ofc_latitude"));
                                            cValues.put("lng", object.getString("ofc_longitude"));
                                            cValues.put("designation_id", object.getString("isAdmin"));
                                            cValues.put("user_id", object.getString("user_id"));
                                            cValues.put("country_code", object.getString("country_code"));
                                            cValues.put("email", object.getString("email"));
                                            cValues.put("tkcid", object.getString("ofc_time_kmp_id"));
                                            cValues.put("main_designation_id", object.getString("designation_id"));
                                            cValues.put("emp_type_id", object.getString("emp_type_id"));
                                            cValues.put("office_license_type", object.getString("licence_type"));
                                            dbHelper.upsertRecords(cValues, "user_detail", null);
                                            showConfirmation();
                                        }
                                        else {
                                            // Non-admin path: the dialog shows the server's "msg",
                                            // and OK opens Drawer_Activity.
                                            final NiftyDialogBuilder dialog = NiftyDialogBuilder.getInstance(Office_Search_For_Colleague.this);

                                            dialog.withEffect(Effectstype.RotateBottom)
                                                    .withMessageColor(-1)
                                                    .withMessage(jObj.getString("msg"))
                                                    .withTitle("Confirmation Information")
                                                    .withTitleColor(-1)
                                                    .withDialogColor(getResources().getColor(R.color.colorAccentTrans))
                                                    .withButton1Text("OK")
                                                    .setButton1Click(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {

                                                            dialog.dismiss();

                                                            Intent loginpage_intent = new Intent(Office_Search_For_Colleague.this, Drawer_Activity.class);

                                                            startActivity(loginpage_intent);
                                                            // finishAffinity closes this activity and those
                                                            // below it in the same task, so Back from
                                                            // Drawer_Activity does not return here.
                                                            finishAffinity();
                                                        }
                                                    }).show();
                                        }


                                        // Set only when status is "true", so the sheet below
                                        // closes only after a successful check.
                                        issubmitted[0] = true;
                                    }
                                    else
                                    {
                                        if(progressDialog.isShowing())
                                            progressDialog.dismiss();

                                        // A rejected OTP shows the server's "message" and leaves
                                        // the sheet open for another try or a resend.
                                        Toast.makeText(Office_Search_For_Colleague.this, jObj.getString("message"), Toast.LENGTH_SHORT).show();
                                    }
                                }
                                else
                                {
                                    if(progressDialog.isShowing())
                                        progressDialog.dismiss();

                                    Toast.makeText(Office_Search_For_Colleague.this, "Response not coming", Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {

                                if(progressDialog.isShowing())
                                    progressDialog.dismiss();

                                Log.e("JSON Parser", "Error parsing data " + e.toString());
                            }

                            // Runs after the try/catch so the sheet closes even if building the
                            // follow-up dialog threw after success was recorded.
                            if (issubmitted[0]) {
                                mBottomSheetOTP.dismiss();
                            }

                        }
                    }.execute();
                } else {
                    Toast.makeText(Office_Search_For_Colleague.this, "Please enter your OTP !", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }
    /**
     * The message is built from two string resources placed around tkcid, which registerColleague
     * set. OK then opens Drawer_Activity and uses finish(), which closes only this activity.
     */
    public void showConfirmation(){
        final NiftyDialogBuilder dialog = NiftyDialogBuilder.getInstance(this);
        dialog.withEffect(Effectstype.RotateBottom)
                .withMessageColor(-1)
                .withMessage(this.getResources().getString(R.string.admin_msg_after_registration) + " "+tkcid+" "+this.getResources().getString(R.string.admin_msg_after_registration_))
                .withTitle("Confirmation Information")
                .withTitleColor(-1)
                .withDialogColor(getResources().getColor(R.color.colorAccentTrans))
                .withButton1Text("OK")
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();

                        Intent loginpage_intent = new Intent(Office_Search_For_Colleague.this,Drawer_Activity.class);

                        startActivity(loginpage_intent);
                        finish();
                    }
                }).show();
    }
    /**
     * Shares the lookup rule of findOfficeId and getBranchId, so any name it accepts also resolves
     * to an id in those two methods.
     */
    public boolean isOfficeExisting(String ofcName){
        boolean isExisting=false;
        String[] str=ofcName.split("~");
        String office=str[0];
        for (int i=0;i<office_list.size();i++){
            if (office_list.get(i).getName().equals(office)){
                isExisting=true;
                break;
            }
        }
        return isExisting;
    }
    /**
     * The identifier comes from TelephonyManager on API levels below Q, using slot 0 from M upward
     * and getDeviceId() below M. From Q upward it is the Settings.Secure ANDROID_ID.
     */
    @SuppressLint("MissingPermission")
    public String getDeviceImei() {

        TelephonyManager telephonyManager = (TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId="";

        // From M onward both the dual-SIM branch and the single-SIM branch return slot 0's id
        // below Q; only Q and later fall through to ANDROID_ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (telephonyManager.getPhoneCount() == 2) {

                if (Build.VERSION.SDK_INT< Build.VERSION_CODES.Q) {

                    return telephonyManager.getDeviceId(0);
                }

            } else {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

                    return telephonyManager.getDeviceId(0);

                }
            }

            // From Q, device identifiers from TelephonyManager are restricted for ordinary apps,
            // so ANDROID_ID is sent instead.
            deviceId=Settings.Secure.getString(MyApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        else {
            deviceId=telephonyManager.getDeviceId();
        }
        return deviceId;
    }
}
