/*
 * Collects a new office's details (company, office name, address, map location, city, state,
 * category, an optional ward count and an optional image) and sends them to the server together
 * with the registration values passed in the fragment arguments. While the view is built it
 * fetches the state and category lists that fill the two spinners, and on submit it maps the
 * picked positions back to ids. The map location and the gallery image come back through
 * onActivityResult and wait in fields until submitOffice reads them. A successful submit keeps the
 * returned ids and opens an OTP bottom sheet whose submit button hands off to OtpSubmitListener
 * and OtpVerifyTask, which read and write this fragment's fields directly.
 */
package com.peltabex.office_attendance.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.activities.Drawer_Activity;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.BranchItem;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.MyApplication;
import com.peltabex.office_attendance.model_classes.OfficeCategory;
import com.peltabex.office_attendance.model_classes.StateItem;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlacePicker;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import jrizani.jrspinner.JRSpinner;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateOfficeFragment extends Fragment {
    private static final int PICK_IMAGE_REQUEST = 100;
    Bundle arguments;
    Button submitButton;
    TextView locationText,waitingText;
    TextView fileNameText;
    EditText addressInput,totalWardInput;
    TextInputLayout totalWardLayout;
    LinearLayout mapContainer,fileChooserLayout;
    AutoCompleteTextView officeNameInput,cityInput,companyNameInput;
    ImageView locationImage;
    Spinner stateDropdown;
    JRSpinner stateSpinner,categorySpinner;
    /**
     * Filled from the server reply in the same order as the state spinner's item array, so spinner
     * position i maps to states.get(i).
     */
    ArrayList<StateItem> states = new ArrayList<>();
    /**
     * Index-aligned with the category spinner's items in the same way as states; a position is
     * turned into a category id through this list.
     */
    ArrayList<OfficeCategory> categories = new ArrayList<>();
    ArrayList<BranchItem> listItems = new ArrayList<>();
    com.google.android.gms.common.api.GoogleApiClient locationClient;
    ProgressDialog progressDialog;
    /**
     * The picked place's address with every single quote removed; this is what locationText shows
     * and what submit sends.
     */
    String cleanAddress;
    Uri selectedFileUri;
    String imagePath;
    String absolutePath;
    BottomSheetDialog otpDialog;
    AttendanceDbHelper database;
    String locationAddress;
    /**
     * True from the moment the place picker is launched until its result arrives, so repeated taps
     * on the map area only show a toast.
     */
    boolean mapOpening=false;
    /**
     * Positions from the last spinner clicks, defaulting to 0; submitOffice turns them into ids
     * through states and categories.
     */
    int selectedStateIndex=0;
    int selectedCategoryIndex=0;
    String filePath="";
    String fileName="";
    /**
     * Base64 JPEG of the chosen image; stays empty and is sent empty when no image was picked or
     * decoding failed.
     */
    String encodedImage="";
    /**
     * Sent to the OTP check and tested by OtpVerifyTask to decide whether the reply's profile data
     * is stored locally.
     */
    String isAdmin="true";
    String tkcId="";
    String officeId="";
    String otp="";
    /**
     * Decimal strings taken from the picked place; they stay empty until a place is chosen.
     */
    String latitude="",longitude="";
    PinEntryEditText otpInput;
    /**
     * Server employee id from the submit reply; OtpVerifyTask sends it as user_id.
     */
    String userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The helper is kept for the whole fragment so the share button and OtpVerifyTask can
        // reach the same local tables.
        database = new AttendanceDbHelper(getActivity());
        // Must hold pin_code, name, profileImage, mobile, email and countryCode; submitOffice, the
        // OTP dialog text and OtpVerifyTask read them by key, and Bundle.getString yields null for
        // any key that is missing.
        arguments = getArguments();
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout_* attributes on the layout's root are not
        // applied against the container.
        View view = inflater.inflate(R.layout.create_office, null);
        ((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        locationImage = (ImageView) view.findViewById(R.id.imageViewLocation);
        mapContainer = (LinearLayout) view.findViewById(R.id.lnrForOfficeLocationOnMap);
        cityInput = (AutoCompleteTextView) view.findViewById(R.id.txtCity);
        stateDropdown = (Spinner) view.findViewById(R.id.spnForState);
        locationText = (TextView) view.findViewById(R.id.txtLocation);
        submitButton = (Button) view.findViewById(R.id.btnSubmit);
        addressInput = (EditText) view.findViewById(R.id.edtOfficeAddress);
        officeNameInput = (AutoCompleteTextView) view.findViewById(R.id.actvOfficeName);
        companyNameInput = (AutoCompleteTextView) view.findViewById(R.id.actvCompanyName);
        stateSpinner = (JRSpinner) view.findViewById(R.id.spinForState);
        categorySpinner = (JRSpinner) view.findViewById(R.id.spinForOfcCategory);
        fileChooserLayout = (LinearLayout) view.findViewById(R.id.linearChooseFile);
        fileNameText = (TextView) view.findViewById(R.id.txtFileName);
        totalWardInput = (EditText) view.findViewById(R.id.edtTotalWard);
        totalWardLayout = (TextInputLayout) view.findViewById(R.id.tilTotalWard);
        // Connected before any tap can happen, because the GPS-off branch of the map click passes
        // this client to the settings check.
        connectLocationClient();

        fileChooserLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                openGallery();
            }
        });

        mapContainer.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                LocationManager mlocManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                // Only the GPS provider is tested; network-based location being on does not count
                // as enabled here.
                boolean enabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                // With GPS off the tap only asks the system settings check for a high-accuracy
                // request; the picker does not open, so the user must tap again after turning
                // location on. Status codes other than RESOLUTION_REQUIRED are dropped with no
                // message.
                if (!enabled) {
                    LocationRequest mLocationRequest = LocationRequest.create();
                    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    // These intervals only describe the request handed to the settings check; no
                    // location updates are requested anywhere.
                    mLocationRequest.setInterval(30 * 1000L);
                    mLocationRequest.setFastestInterval(5000L);
                    com.google.android.gms.location.LocationSettingsRequest.Builder builder = new com.google.android.gms.location.LocationSettingsRequest.Builder()
                            .addLocationRequest(mLocationRequest);
                    builder.setAlwaysShow(true);
                    com.google.android.gms.location.LocationServices.SettingsApi.checkLocationSettings(locationClient, builder.build())
                            .setResultCallback(new com.google.android.gms.common.api.ResultCallback<com.google.android.gms.location.LocationSettingsResult>() {
                        @Override
                        public void onResult(com.google.android.gms.location.LocationSettingsResult result) {
                            final Status status = result.getStatus();
                            if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                                try {
                                    // Ask the user to turn on location; the answer comes back in onActivityResult().
                                    status.startResolutionForResult(getActivity(), 199);
                                } catch (IntentSender.SendIntentException e) {
                                    // Ignore the error.
                                }
                            }
                        }
                    });
                } else {
                    if(!mapOpening){
                        mapOpening=true;
                        openPlacePicker();

                    }else{
                        Toast.makeText(getActivity(),"Map is opening...",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        submitButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Checks run in a fixed order and the first failure stops the chain: network,
                // company, office name, address, picked location, city, state, category. Office
                // name and address report through the field's error and focus, the rest through a
                // toast. Text fields are trimmed before comparing, so input of only spaces counts
                // as empty; the location text and spinner texts are not trimmed.
                String message="";
                DeviceStateHelper deviceStateHelper=new DeviceStateHelper();
                if(deviceStateHelper.isNetworkAvailable()){
                    if(!companyNameInput.getText().toString().trim().equals("")){
                        if(!officeNameInput.getText().toString().trim().equals("")){
                            if(!addressInput.getText().toString().trim().equals("")){
                                if(!locationText.getText().toString().equals("")){
                                    if(!locationText.getText().toString().equals("") && !cityInput.getText().toString().trim().equals("")){
                                        // The spinner text is empty until an item is chosen; a
                                        // non-empty text also means the list arrived, which
                                        // submitOffice needs for its states.get and categories.get
                                        // calls.
                                        if(!stateSpinner.getText().toString().equals("")){
                                            if(!categorySpinner.getText().toString().equals("")){
                                                submitOffice();
                                            }else{
                                                message="Please choose office category";
                                                Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                                            }
                                        }else{
                                            message="Please select state";
                                            Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                                        }

                                    }else{
                                        message="Please enter city name";
                                        Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                                    }

                                }else{
                                    message="Please add your office location";
                                    Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                                }

                            }else{
                                addressInput.setError("Enter office address");
                                addressInput.requestFocus();
                            }
                        }else{
                            officeNameInput.setError("Enter office name");
                            officeNameInput.requestFocus();
                        }
                    }else{
                        message="Please enter company name";
                        Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                    }
                }else{
                    message=getResources().getString(R.string.no_internet);
                    Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                }

            }
        });

        //fetch state and office category data
        new AttendanceApiTask(getActivity(),48){
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
                // Expects status "true", a "response" array of objects with state and state_id,
                // and an "ofc_category" array with id and category. Any parse error is swallowed,
                // so a reply with good states but broken categories leaves the state spinner
                // filled and the category spinner empty, and a failed reply leaves both spinners
                // without items.
                if (response != null) {
                    try{
                        JSONObject job = new JSONObject(response);
                        if(job.getString("status").equals("true")){
                            JSONArray jsonArray = job.getJSONArray("response");
                            String[] items = new String[jsonArray.length()];
                            // Example: a reply with two states gives items of length 2 and two
                            // StateItems; clicking position 1 later sends
                            // states.get(1).getStateId().
                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject o = jsonArray.getJSONObject(i);
                                StateItem item = new StateItem(o.getString("state"),o.getString("state_id"));
                                states.add(item);
                                items[i]=o.getString("state");
                            }
                            try{
                                // An empty state array leaves the spinner without items, which
                                // keeps the submit check on the state text failing; errors from
                                // setItems are ignored.
                                if(items.length > 0){
                                    stateSpinner.setItems(items);
                                }
                            }
                            catch (Exception e){
                            }

                            JSONArray categoryArray = job.getJSONArray("ofc_category");
                            String[] categ = new String[categoryArray.length()];
                            for(int j =0;j<categoryArray.length();j++){
                                JSONObject o = categoryArray.getJSONObject(j);
                                OfficeCategory category = new OfficeCategory(o.getString("id"),o.getString("category"));
                                categories.add(category);
                                categ[j]=o.getString("category");
                            }
                            // Unlike the state list, the category items are set even when the
                            // array is empty.
                            categorySpinner.setItems(categ);

                        }
                    } catch (Exception e) {
                    }
                }
            }
        }.execute();

        stateSpinner.setOnItemClickListener(new JRSpinner.OnItemClickListener() {
            @Override
            public void onItemClick(int idx) {
                // Only the position is kept; the id lookup happens at submit time.
                selectedStateIndex=idx;
            }
        });

        categorySpinner.setOnItemClickListener(new JRSpinner.OnItemClickListener() {
            @Override
            public void onItemClick(int idex) {
                selectedCategoryIndex=idex;
                // The category whose id is "1" shows the ward field. Any other category clears the
                // field before hiding it, so a ward count typed earlier is not sent, because
                // submit sends the field's trimmed text as is.
                if(categories.get(idex).getId().equals("1")){
                    totalWardLayout.setVisibility(View.VISIBLE);
                }else{
                    totalWardInput.setText("");
                    totalWardLayout.setVisibility(View.GONE);
                }


            }
        });

        return view;
    }

    //open gallery
    private void openGallery(){
        Intent intent = new Intent();
        // Picks from the shared external image store; the result is routed by PICK_IMAGE_REQUEST
        // in onActivityResult.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, PICK_IMAGE_REQUEST);
    }

    //get selected file path
    private String getFilePath(Uri uri) {
        // Reads the DATA column of the first matching row; returns null when the query has no rows
        // or the column holds null, and onActivityResult then falls back to the URI's last path
        // segment.
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null,null);
        String filePath=null;
        if (cursor.moveToFirst()){
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            filePath = cursor.getString(column_index);
        }
        // The cursor is closed on both the found and not-found paths before returning.
        cursor.close();
        return filePath;
    }

    private void submitOffice(){
        // Sends the argument values, device id, form fields, coordinates, state id, category id,
        // encoded image and ward count as one ordered array to the task, so moving or adding a
        // value shifts every later position. On status "true" it keeps the returned ids and opens
        // the OTP dialog; on any other status, or on a parse error, the form simply stays as it
        // is.
        new AttendanceApiTask(getActivity(),2){
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
                // Cleared before parsing so a failed submit never leaves the id from an earlier
                // success.
                tkcId="";
                try{
                    if (response != null) {
                        JSONObject job = new JSONObject(response);
                        if(job.getString("status").equals("true")){
                            tkcId=job.getString("tkc_id");
                            // The dialog opens before emp_id and ofc_id are read, but
                            // OtpVerifyTask only reads userId after a later click on the main
                            // thread, by which time this handler has finished.
                            showOtpDialog();
                            userId=job.getString("emp_id");
                            officeId=job.getString("ofc_id");

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
                .execute(
                        arguments.getString("pin_code"),
                        arguments.getString("name"),
                        arguments.getString("profileImage"),
                        arguments.getString("mobile"),
                        arguments.getString("email"),
                        arguments.getString("countryCode"),
                        getDeviceId(),
                        "",
                        officeNameInput.getText().toString().trim(),
                        addressInput.getText().toString().trim(),
                        latitude,
                        longitude,
                        locationText.getText().toString().trim(),
                        "",
                        states.get(selectedStateIndex).getStateId(),
                        cityInput.getText().toString().trim(),
                        companyNameInput.getText().toString().trim(),
                        encodedImage,
                        categories.get(selectedCategoryIndex).getId(),
                        totalWardInput.getText().toString().trim()
                );


    }

    //open place picker
    private void openPlacePicker(){
        // Request code 1000 is matched in onActivityResult; Play services errors are only printed.
        PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();

        try {
            startActivityForResult(builder.build(getActivity()), 1000);
        } catch (com.google.android.gms.common.GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (com.google.android.gms.common.GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }

    // builds and connects the location services client once
    private void connectLocationClient() {
        // The null check keeps repeated calls from building a second client; the client is
        // disconnected in onDestroy.
        if (locationClient == null) {
            locationClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(getActivity())
                    .addApi(com.google.android.gms.location.LocationServices.API)
                    .addConnectionCallbacks(new com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {

                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            // A suspended connection is reconnected right away; onConnected does
                            // nothing because the client is only needed when the map area is
                            // tapped.
                            locationClient.connect();
                        }
                    })
                    .addOnConnectionFailedListener(new com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
                            Log.d("Location error", "Location error " + connectionResult.getErrorCode());
                        }
                    })
                    .build();
            locationClient.connect();
        }

    }

    @Override
    public void onDestroy() {
        if (locationClient != null) {
            locationClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The flag is cleared for every picker result, including cancel, so the map can be opened
        // again; only RESULT_OK goes on to read the place.
        if (requestCode == 1000) {
            mapOpening=false;
            if (resultCode != Activity.RESULT_OK)
                return;
            Place place = PlacePicker.getPlace(data, getActivity());
            latitude = String.valueOf(place.getLatLng().latitude);
            longitude = String.valueOf(place.getLatLng().longitude);
            // Formatting with %s turns a null address into the text "null" instead of throwing.
            locationAddress = "" + String.format("%s", place.getAddress());
            cleanAddress = locationAddress;
            if (cleanAddress.contains("'")) {
                // Example: "12 O'Neil Road" becomes "12 ONeil Road", which is what locationText
                // shows and submit sends.
                cleanAddress = cleanAddress.replaceAll("'", "");
            }
            locationText.setText(cleanAddress);
        }

        // Both the result code and the request code must match; a cancelled pick or a result
        // without a data URI changes nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == PICK_IMAGE_REQUEST) {
            selectedFileUri = data.getData();
            if(selectedFileUri == null){
                return;
            }
            imagePath = getFilePath(selectedFileUri);
            try {
                // The whole image is decoded and recompressed as JPEG at quality 90; if decoding
                // fails, encodedImage keeps its previous value while the name below is still
                // shown.
                Bitmap bm = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedFileUri);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 90, baos); //bm is the bitmap object
                byte[] byteArrayImage = baos.toByteArray();

                // DEFAULT flags insert line breaks into the Base64 text, and that text is sent as
                // is.
                encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The name comes from the file path when one was found, otherwise from the URI; for
            // example a content URI ending in /media/42 shows the name 42.
            File file = new File(imagePath != null ? imagePath : String.valueOf(selectedFileUri.getLastPathSegment()));
            filePath=file.toString();
            fileName=file.getName();
            absolutePath=filePath;

            fileNameText.setText(fileName);

        }


    }

    public void showOtpDialog()
    {
        // One-element array shared with OtpSubmitListener so the verify task can mark success in a
        // value this method also holds.
        final boolean check[] = {false};
        otpDialog = new BottomSheetDialog(getActivity());
        // Back and outside taps do not close the sheet; only Cancel or a successful verification
        // dismisses it. After Cancel the form stays filled and a new submit opens a fresh sheet.
        otpDialog.setCancelable(false);
        LayoutInflater factory = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = factory.inflate(R.layout.otp_check, null);

        otpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        otpDialog.setContentView(view);

        Button btnSubmit = (Button) otpDialog.findViewById(R.id.btnOk);
        Button btnCancel = (Button) otpDialog.findViewById(R.id.btnCancel);
        Button btnResendOtp = (Button) otpDialog.findViewById(R.id.btnResendOTP);
        otpInput=(PinEntryEditText) otpDialog.findViewById(R.id.inputOTP);
        waitingText=(TextView) otpDialog.findViewById(R.id.txtWaiting);
        waitingText.setText("Please wait for automatically detect an OTP sent to "+arguments.getString("mobile")+".");

        otpDialog.show();

        //set cancel button
        btnCancel.setOnClickListener(new android.view.View.OnClickListener(){

            @Override
            public void onClick(android.view.View v) {
                otpDialog.dismiss();
            }

        });

        //set resend otp button
        btnResendOtp.setOnClickListener(new android.view.View.OnClickListener(){

            @Override
            public void onClick(android.view.View v) {
                // Sends only the mobile number from the arguments; the reply is parsed but not
                // used, so the user gets no feedback on whether the resend worked.
                new AttendanceApiTask(getActivity(),5){
                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);
                        if (progressDialog.isShowing())
                        {
                            progressDialog.dismiss();
                        }
                        try{
                            if (response != null) {
                                new JSONObject(response);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                        .execute(
                                arguments.getString("mobile")
                        );
            }

        });

        //set submit button
        btnSubmit.setOnClickListener(new OtpSubmitListener(this,check));


    }

    /**
     * The phone-state permission check is suppressed here, so the TelephonyManager calls rely on
     * the permission already being granted.
     */
    @SuppressLint("MissingPermission")
    public String getDeviceId(){
        TelephonyManager telephonyManager = (TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId="";
        // Below M the single device id is used; from M up to but not including Q, the id of slot
        // 0; from Q on, the secure Android id. Both phone-count branches make the same choice, so
        // only the SDK level decides the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(telephonyManager.getPhoneCount() == 2) {
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    deviceId = telephonyManager.getDeviceId(0);
                } else {
                    deviceId=Settings.Secure.getString(
                            MyApplication.getInstance().getContentResolver(),Settings.Secure.ANDROID_ID);
                }
            } else {
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    deviceId = telephonyManager.getDeviceId(0);
                } else {
                    deviceId=Settings.Secure.getString(
                            MyApplication.getInstance().getContentResolver(),Settings.Secure.ANDROID_ID);
                }
            }
        } else {
            deviceId = telephonyManager.getDeviceId();
        }
        return deviceId;
    }

    /**
     * Shows the two server messages joined by a newline; OK opens Drawer_Activity and finishes
     * every activity in the task's affinity, so back does not return to registration.
     */
    public void showConfirmation(String msg1,String msg2){
        final com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder dialog=com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder.getInstance(getActivity());
        dialog.withEffect(com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype.RotateBottom)
                .withMessageColor(-1)
                .isCancelableOnTouchOutside(false)
                .withMessage(msg1+"\n"+msg2)
                .withTitle("Confirmation Information")
                .withTitleColor(-1)
                .withDialogColor(getResources().getColor(R.color.colorAccentTrans))
                .withButton1Text("OK")
                .setButton1Click(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        dialog.dismiss();
                        Intent startHomeScreen = new Intent(getActivity(), Drawer_Activity.class);
                        getActivity().startActivity(startHomeScreen);
                        getActivity().finishAffinity();

                    }
                })
                .withButton2Text("Share TKC ID")
                .setButton2Click(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        String shareTitle = "Time Kompas Id";
                        // Reads the first user_detail row, which OtpVerifyTask writes just before
                        // calling this method; when the table is empty nothing is shared.
                        Cursor cur = database.runQuery("select tkcid, ofc_name from user_detail");
                        if (cur.moveToFirst()) {
                            String shareMessage = "Selfie Based Attendance And Payroll System/Work Force Management \n (Website : "+getResources().getString(R.string.website)+") \n\n Your Time Kompas Id is " + cur.getString(cur.getColumnIndex("tkcid")) + " of " + cur.getString(cur.getColumnIndex("ofc_name")) + " Please use this to register your self https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                            startActivity(Intent.createChooser(sharingIntent, "Share via..."));
                        }
                        cur.close();
                    }
                })
                .show();
    }


}
