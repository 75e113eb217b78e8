/*
 * Form for adding or editing an office, driven by the Bundle passed under "bundle", whose
 * "insertOrUpdate" value is "0" for a new office and "1" for an edit. onCreate binds the views,
 * starts a task that loads the state list into the JRSpinner, pre-fills the fields when editing
 * and connects a GoogleApiClient that is used only to check location settings. Tapping the map row
 * opens a place picker, and its result in onActivityResult sets latitude, longitude and the map
 * address. Saving runs submitForm, which validates the fields in order and then calls saveOffice;
 * on success the activity finishes and broadcasts "update_list".
 */
package com.peltabex.office_attendance.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.StateItem;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlacePicker;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jrizani.jrspinner.JRSpinner;

import org.json.JSONArray;
import org.json.JSONObject;

public class Office_Correction_Add_Page extends AppCompatActivity {

    ImageView cancelImage, locationImage;
    TextView saveButton, locationText;
    JRSpinner stateSelector;
    EditText addressEditText, gstEditText;
    AutoCompleteTextView officeNameEdit, cityEdit;
    LinearLayout mapLayout;
    CheckBox mainOfficeCheckBox;
    TextInputLayout gstLayout;
    String rawAddress, locationAddress;
    Pattern gstPattern;
    Matcher gstMatcher;
    /**
     * True while a place picker launch is in progress; it blocks a second launch and is reset when
     * the result comes back or the launch fails.
     */
    boolean mapOpening=false;
    GoogleApiClient apiClient;
    /**
     * Index into states of the chosen state; set by the spinner listener and by the state load,
     * and used by saveOffice to pick the state id.
     */
    int selectedStateIndex=0;
    Spinner stateSpinner;
    Bundle extras;
    /**
     * Filled by the state-loading task in onCreate in the same order as the spinner items, so a
     * spinner position is also an index here.
     */
    ArrayList<StateItem> states=new ArrayList<>();
    /**
     * Empty until a place is picked or an edit pre-fills them; submitForm refuses to save while
     * either is empty or "0.0".
     */
    String latitude="", longitude="";

    /**
     * Sends the form to the server. The first argument is the office id being edited (empty for a
     * new office), and the second is "1" when the main office box is ticked, otherwise "0".
     */
    private void saveOffice(String officeId, String mainOfice, String gst){
        // Until the state task has filled states, even index 0 is out of range, so this guard
        // stops the save with a toast instead of throwing.
        if (selectedStateIndex >= states.size()) {
            Toast.makeText(this, "State list is not loaded", Toast.LENGTH_SHORT).show();
            return;
        }
        // execute receives, in this order: tkcid, office name, office id, state id, city, postal
        // address, map address, main-office flag, user id, latitude, longitude, the insert/update
        // flag and the GST number; name, city and address are trimmed before sending.
        new AttendanceApiTask(Office_Correction_Add_Page.this, 51){
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                    if (progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }

                    // A response that fails to parse shows an error toast.
                    JSONObject jsonObject=new JSONObject(this.response);
                    Toast.makeText(Office_Correction_Add_Page.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    if (jsonObject.getString("status").equals("true")){
                        // For a new office the fields are cleared before the activity closes;
                        // edits leave them as they are.
                        if (extras.getString("insertOrUpdate").equals("0")){
                            officeNameEdit.setText("");
                            mainOfficeCheckBox.setChecked(false);
                            cityEdit.setText("");
                            addressEditText.setText("");
                            locationText.setText("");
                        }
                        finish();
                        // The broadcast lets a listening screen refresh its office list; finish
                        // does not end this method, so the send still runs after it.
                        sendBroadcast(new Intent("update_list"));
                    }
                } catch (Exception e) {
                    Toast.makeText(Office_Correction_Add_Page.this, "Unable to save office", Toast.LENGTH_SHORT).show();
                }

            }
        }.execute(getTkcid(), officeNameEdit.getText().toString().trim(), officeId, states.get(selectedStateIndex).getStateId(), cityEdit.getText().toString().trim(),
                addressEditText.getText().toString().trim(), locationText.getText().toString().trim(), mainOfice, getCurrentUserId(), latitude, longitude, extras.getString("insertOrUpdate"), gst);


    }

    /**
     * Launches the place picker with request code 1000, which onActivityResult matches; if Play
     * services are missing or need repair, mapOpening is reset so the map row can be tapped again.
     */
    private void openPlacePicker(){
        PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
        try {
            startActivityForResult(builder.build(this), 1000);
        } catch (GooglePlayServicesRepairableException e) {
            mapOpening=false;
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            mapOpening=false;
            e.printStackTrace();
        }
    }

    /**
     * Builds and connects the client at most once; a suspended connection reconnects and a failed
     * one is only logged with its error code.
     */
    private void buildApiClient(){
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {

                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            apiClient.connect();
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            Log.d("Location error", "Location error " + connectionResult.getErrorCode());
                        }
                    }).build();
            apiClient.connect();
        }
    }

    /**
     * Linear search for the state whose id equals the "ofc_state" extra; returns "" when states is
     * empty or nothing matches. That includes add mode when the extra is absent, since
     * equals(null) is false.
     */
    public String findStateName(){
        String stateName = "";
        for (int i = 0; i < states.size(); i++) {
            if (states.get(i).getStateId().equals(extras.getString("ofc_state"))) {
                stateName = states.get(i).getState();
                break;
            }
            else {
                stateName="";
            }
        }

        return stateName;
    }

    /**
     * The whole 15-character input must match: two digits, five capital letters, four digits, one
     * capital letter, one character from 1-9 or A-Z, a literal Z and one digit or capital letter.
     * For example, 22ABCDE1234F1Z5 matches but any lowercase letter fails, which is why onCreate
     * adds the all-caps filter to the GST field.
     */
    public boolean isValidGstin(String GSTINCode){
        gstPattern = Pattern.compile("[0-9]{2}[A-Z]{5}[0-9]{4}[A-Z]{1}[1-9A-Z]{1}[Z]{1}[0-9A-Z]{1}");
        gstMatcher = gstPattern.matcher(GSTINCode);
        if (gstMatcher.matches())
            return true;
        else
            return false;
    }

    /**
     * Same search as findStateName but returns the position, with 0 as the fallback, so an
     * unmatched office falls back to the first state.
     */
    public int findStateIndex(){
        int stateIndex = 0;
        for (int i = 0; i < states.size(); i++) {
            if (states.get(i).getStateId().equals(extras.getString("ofc_state"))) {
                stateIndex = i;
                break;
            }
            else {
                stateIndex=0;
            }
        }

        return stateIndex;
    }

    /**
     * Reads tkcid from the first row of user_detail, or returns "" when the table has no rows; the
     * cursor is closed in the finally block on both paths.
     */
    public String getTkcid(){
        AttendanceDbHelper dbHelper=new AttendanceDbHelper(this);
        Cursor cursor=dbHelper.runQuery("select tkcid from user_detail");
        try{
            if(cursor.moveToFirst()){
                return cursor.getString(cursor.getColumnIndex("tkcid"));
            }
        }finally {
            if (cursor!=null){
                cursor.close();
            }
        }
        return "";
    }

    /**
     * Same lookup as getTkcid, for the user_id column.
     */
    public String getCurrentUserId(){
        AttendanceDbHelper dbHelper=new AttendanceDbHelper(this);
        Cursor cursor=dbHelper.runQuery("select user_id from user_detail");
        try{
            if(cursor.moveToFirst()){
                return cursor.getString(cursor.getColumnIndex("user_id"));
            }
        }finally {
            if (cursor!=null){
                cursor.close();
            }
        }
        return "";
    }

    /**
     * Checks the form in a fixed order (office name, city, postal address, map location, GST) and
     * stops at the first failure with a toast; saveOffice is called only when every check passes.
     */
    public void submitForm(){
        String ofcId="";
        String officeId="0";
        String status_text_edit = "";

        // Only edits carry an office id; a new office sends "".
        if (extras.getString("insertOrUpdate").equals("1")){
            ofcId=extras.getString("ofc_id");
        }

        if (mainOfficeCheckBox.isChecked()){
            officeId="1";
        }

        if (!officeNameEdit.getText().toString().equals("")) {
            if (!cityEdit.getText().toString().equals("")) {
                if (!addressEditText.getText().toString().equals("")){
                    // The location counts as unset when either coordinate is "" or "0.0", so a
                    // place must be picked, or pre-filled when editing, before saving.
                    if (!longitude.equals("0.0") && !latitude.equals("0.0") && !longitude.equals("") && !latitude.equals("")) {
                        // GST is optional: an empty field saves directly, while a filled one must
                        // pass isValidGstin.
                        if (gstEditText.getText().toString().trim().equals(""))
                        {
                            saveOffice(ofcId, officeId, gstEditText.getText().toString().trim());
                        }
                        else {
                            if (isValidGstin(gstEditText.getText().toString().trim())){
                                saveOffice(ofcId, officeId, gstEditText.getText().toString().trim());
                            }
                            else {
                                status_text_edit = "Enter valid GSTIN Number";
                                Toast.makeText(this, status_text_edit, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    else {
                        status_text_edit = "Select google map location";
                        Toast.makeText(this, status_text_edit, Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    status_text_edit = "Enter office postal address";
                    Toast.makeText(this, status_text_edit, Toast.LENGTH_SHORT).show();
                }

            } else {
                status_text_edit = "Enter city name";
                Toast.makeText(this, status_text_edit, Toast.LENGTH_SHORT).show();
            }
        }
        else {
            status_text_edit = "Enter your office(branch name)";
            Toast.makeText(this, status_text_edit, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs the back action and then finish.
     */
    public void goBack(){
        onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Disconnects the client built in onCreate before the activity is torn down.
        if (apiClient != null) {
            apiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The place picker returns the place information
        if (requestCode == 1000) {
            // Reset for any result code, including a cancel, so the picker can be opened again.
            mapOpening=false;
            if (resultCode == RESULT_OK) {
                Place place = PlacePicker.getPlace(data, this);
                // Coordinates are kept as strings taken from the picked place's LatLng, and
                // submitForm later checks them against "" and "0.0".
                latitude = String.valueOf(place.getLatLng().latitude);
                longitude = String.valueOf(place.getLatLng().longitude);

                String address = "";
                address += String.format("%s", place.getAddress());
                rawAddress = address;

                // Apostrophes are removed from the displayed and saved address while rawAddress
                // keeps the original, so "St. John's Road" becomes "St. Johns Road".
                if (address.contains("'")) {
                    locationAddress = address.replaceAll("'", "");
                } else {
                    locationAddress = address;
                }

                locationText.setText(locationAddress);
            }


        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.office_detail_correction_page);

        cancelImage=(ImageView)findViewById(R.id.imgViewCancel);
        saveButton=(TextView)findViewById(R.id.txtEdit);

        // The extras bundle is required; the code below reads keys such as "add_or_edit",
        // "insertOrUpdate" and the "ofc_" values from it.
        extras=getIntent().getBundleExtra("bundle");

        // Only the add case changes the button text here; otherwise the layout's own text stays.
        if (extras.getString("add_or_edit").equals("add")){
            saveButton.setText("Save");
        }

        locationImage=(ImageView)findViewById(R.id.imageViewLocation);
        mapLayout=(LinearLayout)findViewById(R.id.lnrForOfficeLocationOnMap);
        stateSpinner=(Spinner)findViewById(R.id.spnForState);
        stateSelector=(JRSpinner)findViewById(R.id.spinForState);
        gstLayout=(TextInputLayout)findViewById(R.id.tilOfficeGST);

        // Spinner positions map directly onto states because both are filled in the same loop.
        stateSelector.setOnItemClickListener(new JRSpinner.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                selectedStateIndex=position;
            }
        });

        // The state list is fetched as the screen opens and its reply is handled later in
        // onPostExecute, so saveOffice must cope with states still being empty.
        new AttendanceApiTask(Office_Correction_Add_Page.this, 48){
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                if (progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                // A null reply skips all handling, and a status other than "true" leaves the
                // spinner empty.
                if (this.response != null){
                    try {
                        JSONObject jsonObject=new JSONObject(this.response);

                        if (jsonObject.getString("status").equals("true")){
                            JSONArray stateArray=jsonObject.getJSONArray("response");
                            String[] spinnerValues=new String[stateArray.length()];

                            for (int i=0; i<stateArray.length(); i++){
                                JSONObject stateObject=stateArray.getJSONObject(i);
                                StateItem stateItem=new StateItem(stateObject.getString("state"), stateObject.getString("state_id"));
                                states.add(stateItem);
                                spinnerValues[i]=stateObject.getString("state");
                            }

                            // When editing, the spinner text and selection move to the office's
                            // saved state; in add mode both searches find no match and fall back
                            // to "" and index 0.
                            if (spinnerValues.length>0){
                                stateSelector.setItems(spinnerValues);
                                stateSelector.setText(findStateName());
                                stateSelector.setSelection(findStateIndex());
                                selectedStateIndex=findStateIndex();
                            }
                        }

                    } catch (Exception e) {
                        Toast.makeText(Office_Correction_Add_Page.this, "Unable to load states", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute();


        mainOfficeCheckBox=(CheckBox)findViewById(R.id.chkBoxMainOffice);
        locationText=(TextView)findViewById(R.id.txtLocation);
        addressEditText=(EditText)findViewById(R.id.edtOfficeAddress);
        gstEditText=(EditText)findViewById(R.id.edtOfficeGST);
        officeNameEdit=(AutoCompleteTextView)findViewById(R.id.actvOfficeName);
        cityEdit=(AutoCompleteTextView)findViewById(R.id.txtCity);

        //Making text to all caps in gst edittext
        gstEditText.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        // In edit mode the fields are pre-filled from the extras, and the saved coordinates are
        // reused so the location need not be picked again.
        if (extras.getString("insertOrUpdate").equals("1")) {
            addressEditText.setText(extras.getString("ofc_postal_add"));
            officeNameEdit.setText(extras.getString("ofc_name"));
            cityEdit.setText(extras.getString("ofc_city"));
            locationText.setText(extras.getString("ofc_map_add"));

            // The GST field is shown and filled only when the office category extra is "2".
            if (extras.getString("ofc_cate").equals("2")) {
                mainOfficeCheckBox.setChecked(true);
                gstLayout.setVisibility(View.VISIBLE);
                gstEditText.setText(extras.getString("gst_number"));
            }

            latitude = extras.getString("ofc_lat");
            longitude = extras.getString("ofc_lng");
        }

        // The client must exist before the map row is tapped, since checkLocationSettings uses it.
        buildApiClient();

        mapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // With GPS off, the Settings API is asked whether high-accuracy location can be
                // met. The place picker is not opened on this path, so the user taps the row again
                // once GPS is on.
                if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    LocationRequest mLocationRequest = LocationRequest.create();
                    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    // Interval 30 * 1000 = 30000 ms and fastest interval 5000 ms; these describe
                    // the request whose settings are being checked.
                    mLocationRequest.setInterval(30 * 1000L);
                    mLocationRequest.setFastestInterval(5000L);

                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                            .addLocationRequest(mLocationRequest);

                    builder.setAlwaysShow(true);
                    PendingResult<LocationSettingsResult> pendingResult = LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());

                    pendingResult.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                        @Override
                        public void onResult(LocationSettingsResult result) {

                            final Status status = result.getStatus();
                            // Only RESOLUTION_REQUIRED is handled, by showing the system dialog
                            // that lets the user turn location on; other status codes do nothing.
                            switch (status.getStatusCode()) {
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    // Location settings are not satisfied. But could be fixed by showing the user
                                    // a dialog.
                                    try {
                                        // Ask to turn on GPS automatically
                                        status.startResolutionForResult(Office_Correction_Add_Page.this,
                                                199);
                                    } catch (IntentSender.SendIntentException e) {
                                        // Ignore the error.
                                    }
                                    break;
                            }
                        }
                    });
                }
                else {
                    // mapOpening keeps repeated taps from stacking picker launches; a tap while
                    // one is pending only shows a toast.
                    if (!mapOpening) {
                        mapOpening=true;
                        openPlacePicker();
                    } else {
                        Toast.makeText(Office_Correction_Add_Page.this, "Map is opening...", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });

        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }
}
