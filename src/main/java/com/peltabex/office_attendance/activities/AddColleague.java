package com.peltabex.office_attendance.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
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
import com.d.a.a.a.b_2;
import com.d.a.a.a.c_2;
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

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddColleague extends AppCompatActivity {

    Toolbar toolbar;
    Button cancelButton, submitButton;
    EditText mobileEdit, nameEdit, emailEdit, addressEdit, pinEdit;

    TextView changePicText, tkcIdText;
    Bitmap photoBitmap=null;
    private SparseArray<Face> detectedFaces;
    ImageView profileImage;
    String photoBase64="";

    ProgressBar userCheckProgress, toolbarProgress;
    RequestQueue requestQueue;
    StringRequest checkUserRequest;
    ProgressDialog progressDialog;
    AttendanceDbHelper database=new AttendanceDbHelper(this);

    LinearLayout branchLayout;
    Spinner branchSpinner;
    ArrayList<OfficeItem> offices=new ArrayList<>();

    BottomSheetDialog otpSheet;
    PinEntryEditText otpInput;
    TextView waitingText;
    String otpCode = "", tkcId = "", officeId="", empId="";

    String isAdminFlag = "false";

    c_2 alertDialog;
    String isAdminValue;


    private void detectFaces(Bitmap bitmap) {
        FaceDetector faceDetector = new FaceDetector.Builder(AddColleague.this)
                .a(true)
                .a(1)
                .c(1)
                .build();
        if (faceDetector.isOperational()) {
            Frame frame = new Frame.Builder()
                    .setBitmap(bitmap)
                    .build();
            detectedFaces = faceDetector.detect(frame);
            faceDetector.release();
        }
    }

    private void checkUserId(String url) {
        getRequestQueue().cancelAll(this);
        checkUserRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    toolbarProgress.setVisibility(View.GONE);
                    submitButton.setVisibility(View.VISIBLE);

                    userCheckProgress.setVisibility(View.GONE);
                    if (response != null) {
                        JSONObject object = new JSONObject(response);
                        if (object.getString("status").equals("true")) {
                            JSONObject item = object.getJSONArray("response").getJSONObject(0);

                            String code = item.getString("code");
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
                                    verifyUser();
                                    break;

                                case 1:
                                    alertDialog = c_2.a(AddColleague.this);
                                    alertDialog.a(b_2.RotateBottom).a("Warning").a(Color.WHITE).b(item.getString("message"))
                                            .b(Color.WHITE).c(getResources().getColor(R.color.colorAccentTrans)).c("OK")
                                            .a(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    alertDialog.dismiss();
                                                }
                                            }).show();
                                    break;

                                case 2:
                                    alertDialog = c_2.a(AddColleague.this);
                                    alertDialog.a(b_2.RotateBottom).a("Warning").a(Color.WHITE).b(item.getString("message"))
                                            .b(Color.WHITE).c(getResources().getColor(R.color.colorAccentTrans)).c("OK")
                                            .a(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    alertDialog.dismiss();
                                                }
                                            }).show();
                                    break;

                                case 3:
                                    alertDialog = c_2.a(AddColleague.this);
                                    alertDialog.a(b_2.RotateBottom).a("Warning").a(Color.WHITE).b(item.getString("message") +
                                            "Do you want to resubmit OTP.").b(Color.WHITE).c(getResources().getColor(R.color.colorAccentTrans)).c("YES")
                                            .d("NO").a(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            DeviceStateHelper helper=new DeviceStateHelper();
                                            if(helper.isNetworkAvailable()) {
                                                new AttendanceApiTask(AddColleague.this, 5) {
                                                    @Override
                                                    protected void onPostExecute2(String result) {
                                                        super.onPostExecute2(result);
                                                        if(progressDialog.isShowing()){
                                                            progressDialog.dismiss();
                                                        }
                                                        try{
                                                            if(response!=null){
                                                                JSONObject object=new JSONObject(response);
                                                                if(object.getString("status").equals("true")){
                                                                    alertDialog.dismiss();
                                                                    showOtpSheet();
                                                                    isAdminValue=item.getString("isAdmin");
                                                                }
                                                            }
                                                        }
                                                        catch (Exception e){

                                                        }
                                                    }
                                                }.execute(mobileEdit.getText().toString());
                                            }
                                            else {
                                                Toast.makeText(AddColleague.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }).b(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alertDialog.dismiss();
                                        }
                                    }).show();

                                    break;

                                case 4:
                                    alertDialog = c_2.a(AddColleague.this);
                                    alertDialog.a(b_2.RotateBottom).a("Warning").a(Color.WHITE).b(item.getString("message"))
                                            .b(Color.WHITE).c(getResources().getColor(R.color.colorAccentTrans)).c("OK")
                                            .a(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    alertDialog.dismiss();
                                                }
                                            }).show();
                                    break;

                                case 5:
                                    alertDialog = c_2.a(AddColleague.this);
                                    alertDialog.a(b_2.RotateBottom).a("Warning").a(Color.WHITE).b(item.getString("message"))
                                            .b(Color.WHITE).c(getResources().getColor(R.color.colorAccentTrans)).c("OK")
                                            .a(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    alertDialog.dismiss();
                                                }
                                            }).show();
                                    break;

                                case 6:
                                    alertDialog = c_2.a(AddColleague.this);
                                    alertDialog.a(b_2.RotateBottom).a("Warning").a(Color.WHITE).b(item.getString("message"))
                                            .b(Color.WHITE).c(getResources().getColor(R.color.colorAccentTrans)).c("OK")
                                            .a(new View.OnClickListener() {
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

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> userData = new HashMap<>();
                userData.put("login_id_sign_up", mobileEdit.getText().toString().trim());

                return userData;
            }
        };

        checkUserRequest.setRetryPolicy(new DefaultRetryPolicy(7000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        getRequestQueue().add(checkUserRequest);
    }

    private void loadOffices(){
        new AttendanceApiTask(this, 66) {
            @Override
            protected void onPostExecute2(String result) {
                super.onPostExecute2(result);
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                try{
                    if(response!=null){
                        JSONObject object=new JSONObject(response);
                        if(object.getString("status").equals("true")){
                            JSONArray jsonArray =object.getJSONArray("office_list");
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

    private void verifyUser(){
        new AttendanceApiTask(this, 2) {
            @Override
            protected void onPostExecute2(String result) {
                super.onPostExecute2(result);
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                tkcId = "";
                try{
                    if(response!=null){
                        JSONObject object=new JSONObject(response);
                        if(object.getString("status").equals("true")){

                            tkcId=object.getString("tkc_id");
                            showOtpSheet();
                            empId=object.getString("emp_id");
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
                getDeviceId(), getSelectedOfficeId(), "", "", "", "", "",
                tkcIdText.getText().toString().trim(), "", "");
    }

    public ArrayAdapter createOfficeAdapter(String[] items){
        return new ArrayAdapter(this, R.layout.spinner_drop_down, R.id.textDropDown, items);
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    public void showOtpSheet(){
        final boolean[] verified=new boolean[]{false};
        otpSheet = new BottomSheetDialog(this);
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
                new AttendanceApiTask(AddColleague.this, 5) {
                    @Override
                    protected void onPostExecute2(String result) {
                        super.onPostExecute2(result);
                        if(progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        try{
                            if(response!=null){
                                new JSONObject(response);
                            }
                        }
                        catch (Exception e){

                        }
                    }
                }.execute(mobileEdit.getText().toString().trim());
            }
        });

        confirmButton.setOnClickListener(new AddColleague$3(this, verified));
    }

    public String getSelectedOfficeId(){
        return offices.get(branchSpinner.getSelectedItemPosition()).getId();
    }

    @SuppressLint("MissingPermission")
    public String getDeviceId(){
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

    public void openCamera(){
        Intent cameraIntent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, 1);
    }

    public boolean isFaceDetectorAvailable(){
        FaceDetector faceDetector = new FaceDetector.Builder(this)
                .a(true)
                .a(1)
                .c(1)
                .build();
        return faceDetector.isOperational();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode==1 && resultCode==RESULT_OK){
            try{
                Bundle extras = data.getExtras();
                photoBitmap = (Bitmap) extras.get("data");
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                photoBitmap.compress(Bitmap.CompressFormat.JPEG,90,bao);

                if(isFaceDetectorAvailable()){
                    detectFaces(photoBitmap);
                    // only a photo with exactly one face is accepted
                    if(detectedFaces.size()==1 && detectedFaces!=null){
                        photoBase64=Base64.encodeToString(bao.toByteArray(), Base64.DEFAULT);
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
                    photoBase64=Base64.encodeToString(bao.toByteArray(), Base64.DEFAULT);
                    profileImage.setImageBitmap(new ImageProcessor().process(photoBitmap));
                }
            }
            catch (Exception e){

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

        Cursor cursor=database.runQuery("select "+"tkcid"+", "+"ofc_name"+" from "+
                "user_detail");
        if(cursor.moveToFirst()){
            tkcIdText.setText(cursor.getString(cursor.getColumnIndex("tkcid")));
        }

        branchLayout=findViewById(R.id.lnrForBranch);
        branchSpinner=findViewById(R.id.spnBranch);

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

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg="";

                DeviceStateHelper helper=new DeviceStateHelper();
                if(helper.isNetworkAvailable()){
                    if(!photoBase64.equals("")){
                        if(!mobileEdit.getText().toString().equals("")){
                            if(mobileEdit.getText().toString().length()==10){
                                if(!emailEdit.getText().toString().equals("")){
                                    if(emailEdit.getText().toString().matches("[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+")){
                                        if(!nameEdit.getText().toString().equals("")){
                                            toolbarProgress.setVisibility(View.VISIBLE);
                                            submitButton.setVisibility(View.GONE);
                                            checkUserId(ApiUrls.isUserMobileExistUrl);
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
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
