/*
 * Lets the signed-in employee view and edit their profile: email, PIN, gender, designation, home
 * address and, when the server enables it, an office category. onCreate fills the form from the
 * cached user_detail row and starts a chain of requests. loadDesignations fills the designation
 * spinner, then calls loadProfileDetails, which fills job details and any saved home address, then
 * calls loadLocationLists, which fills the state, city and locality spinners and turns saved names
 * into indexes. A picked map place, or a "city_name" broadcast handled by cityReceiver, can change
 * the address selections. submitProfileUpdate sends the form and writes the accepted values back
 * to the local table.
 */
package com.peltabex.office_attendance.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.CRM.GeocoderHelper;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.java_classes.ImageProcessor;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.Locality;
import com.peltabex.office_attendance.model_classes.OfficeCategory;
import com.peltabex.office_attendance.model_classes.PrefsManager;
import com.peltabex.office_attendance.model_classes.VolleySingleton;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlacePicker;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jrizani.jrspinner.JRSpinner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen state lives in package-private fields that the view listeners, broadcast receivers and
 * request callbacks all read and write on the same instance, so a value set in one callback, such
 * as a selection index, is what submitProfileUpdate later sends.
 */
public class UpdateProfile extends AppCompatActivity {

    TextView employeeTypeText,designationText,fullAddressText;
    TextView headOfficeText,branchNameText;
    ImageView profileImage,locationButton;
    EditText otherLocalityInput,streetInput;
    ProgressDialog progressDialog;
    TextInputLayout officeCategoryLayout;
    CheckBox showPasswordCheck;
    EditText emailInput,pinInput,otherCityInput;
    LinearLayout logoutLayout,otherCityLayout,otherLocalityLayout,editAddressLayout,branchLayout;
    TextView nameText,emailText,workingTimeText,punchInTimeText;
    /**
     * selectedGender is set only by the gender RadioGroup listener ("M", "F", "T" or ""), while
     * dbGender is the raw value read from the local table and is used once, to pre-check a radio
     * button.
     */
    String mobileNumber,userId,employeeId,photoPath,selectedGender,dbGender;
    TextView areaRadiusText;
    /**
     * Both ids are parsed from the cached row in onCreate and stay 0 when the stored text is
     * blank, null or not a number.
     */
    int mainDesignationId=0,employeeTypeId=0;
    Spinner designationSpinner;
    JRSpinner localitySpinner,citySpinner,stateSpinner,officeCategorySpinner;
    /**
     * Each list lines up with its spinner's item array: position i in the spinner is element i
     * here, so a spinner click index can be used directly with get(i) to reach the entry's id.
     */
    ArrayList<Locality> stateList =new ArrayList<Locality>();
    ArrayList<Locality> cityList =new ArrayList<Locality>();
    ArrayList<Locality> localityList =new ArrayList<Locality>();
    /**
     * Replaced by a new list in loadDesignations when the server returns at least one designation,
     * and its order matches the items in designationSpinner's adapter.
     */
    ArrayList<Locality> designationList =new ArrayList<Locality>();
    /**
     * A selection of -1 means nothing chosen, and submitProfileUpdate then sends an empty id for
     * that level. officeCategoryIndex starts at 0, so the first category is sent if the user never
     * touches that spinner.
     */
    int localitySelection=-1,citySelection=-1,stateSelection=-1,officeCategoryIndex=0;
    /**
     * hasHomeAddress is the text flag "yes" or "no": it becomes "yes" when the profile response
     * holds a home address, which makes loadLocationLists match the saved names, and it goes back
     * to "no" after a new place is picked on the map.
     */
    String savedLocality="",savedCity="",savedStreet="",savedState="",hasHomeAddress="no",homeLatitude="",homeLongitude="";
    ArrayList<OfficeCategory> officeCategories = new ArrayList<>();
    /**
     * formattedAddress is rawAddress with every apostrophe removed, and it is what is shown in
     * fullAddressText.
     */
    String rawAddress,formattedAddress;
    /**
     * Last coordinates received from an "Update_Location_API" broadcast, with 0 until one arrives.
     */
    double latitude=0,longitude=0;
    /**
     * Holds the result of the most recent detectFaces call. It is only overwritten when the
     * detector is operational.
     */
    private SparseArray<com.google.android.gms.vision.face.Face> detectedFaces;
    GoogleApiClient apiClient;
    /**
     * Registered in onResume and unregistered in onPause. A latitude of 0, or a missing "lat"
     * extra, counts as no fix, so such a broadcast leaves both stored coordinates unchanged.
     */
    BroadcastReceiver locationReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getDoubleExtra("lat",0)!=0){
                latitude=intent.getDoubleExtra("lat",0);
                longitude=intent.getDoubleExtra("lng",0);
            }
        }
    };
    /**
     * Gates the body of cityReceiver. Nothing in this class sets it to false.
     */
    boolean cityUpdateEnabled=true;
    //Location broadcast receiver
    BroadcastReceiver cityReceiver =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Maps a geocoded address onto the three spinners by exact name match. It shows the
            // "cityName" extra as the full address, then resolves state, city and locality one at
            // a time. For example, with cityList names ["Alpha", "Beta", "Other"] and a city extra
            // "Beta", the index is 1, so citySelection becomes 1 and the other-city box is hidden.
            if (cityUpdateEnabled){
                cityUpdateEnabled=true;
                fullAddressText.setVisibility(View.VISIBLE);
                fullAddressText.setText(intent.getStringExtra("cityName"));
                // findStateIndex returns -1 for a null name or no match, and in that case the
                // current state selection is kept.
                int stateIndex=findStateIndex(intent.getStringExtra("state"));

                if (stateIndex!=-1){
                    try {
                        stateSpinner.setText(stateList.get(stateIndex).getName());
                        stateSpinner.setSelection(stateIndex);
                        stateSelection=stateIndex;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                int cityIndex=findCityIndex(intent.getStringExtra("city"));
                //Checking city
                if (cityIndex!=-1){
                    try {
                        // An entry whose id is "0" is the "Other" choice, so the free-text box is
                        // shown for the user to type a name. Any real entry hides the box and
                        // clears its text, so stale text is not submitted.
                        if (cityList.get(cityIndex).getId().equals("0")){
                            otherCityInput.setVisibility(View.VISIBLE);
                            otherCityLayout.setVisibility(View.VISIBLE);
                        }else {
                            otherCityInput.setText("");
                            otherCityInput.setVisibility(View.GONE);
                            otherCityLayout.setVisibility(View.GONE);
                        }
                        citySpinner.setText(cityList.get(cityIndex).getName());
                        citySpinner.setSelection(cityIndex);
                        citySelection=cityIndex;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if (intent.hasExtra("city") && intent.getStringExtra("city") != null && !intent.getStringExtra("city").equals("")) {
                    try {
                        //Unknown city: select the last spinner entry
                        citySpinner.setText(cityList.get(cityList.size() - 1).getName());
                        citySpinner.setSelection(cityList.size() - 1);
                        citySelection = cityList.size() - 1;
                        otherCityInput.setVisibility(View.VISIBLE);
                        otherCityLayout.setVisibility(View.VISIBLE);
                        otherCityInput.setText(intent.getStringExtra("city"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                //Checking locality
                int localityIndex=findLocalityIndex(intent.getStringExtra("locality"));
                // Locality follows the city rules, but only the spinner text and localitySelection
                // are set here; setSelection is not called for this spinner.
                if (localityIndex!=-1){
                    try {
                        if (localityList.get(localityIndex).getId().equals("0")){
                            otherLocalityInput.setVisibility(View.VISIBLE);
                            otherLocalityLayout.setVisibility(View.VISIBLE);
                        }else {
                            otherLocalityInput.setText("");
                            otherLocalityInput.setVisibility(View.GONE);
                            otherLocalityLayout.setVisibility(View.GONE);
                        }
                        localitySpinner.setText(localityList.get(localityIndex).getName());
                        localitySpinner.getText().clearSpans();
                        localitySelection=localityIndex;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    // getStringExtra returns null for a missing key, so the null check also covers
                    // an intent without a "locality" extra.
                    if (intent.getStringExtra("locality")!=null && !intent.getStringExtra("locality").equals("")){
                        try {
                            localitySpinner.setText(localityList.get(localityList.size()-1).getName());
                            localitySelection=localityList.size()-1;
                            otherLocalityInput.setVisibility(View.VISIBLE);
                            otherLocalityLayout.setVisibility(View.VISIBLE);
                            otherLocalityInput.setText(intent.getStringExtra("locality"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }


            }
        }
    };
    Button updateButton,logoutButton;
    AttendanceDbHelper database;
    boolean mapOpening=false;
    String latitudeText="",longitudeText="";
    ArrayList<Locality> pendingItems =new ArrayList<>();
    ArrayList<Locality> pendingOptions =new ArrayList<>();
    RadioGroup genderGroup;
    RadioButton maleRadio,femaleRadio,transRadio;

    Uri imageUri=null;
    /**
     * Builds a face detector with tracking enabled, runs it on a single frame made from the bitmap
     * and releases it. The detector is released only on the operational path, and detectedFaces is
     * assigned only there as well.
     */
    private void detectFaces(Bitmap bitmap) {
        com.google.android.gms.vision.face.FaceDetector detector = new com.google.android.gms.vision.face.FaceDetector.Builder(this).setTrackingEnabled(true).setLandmarkType(1).setMode(1).build();

        if (detector.isOperational()) {
            com.google.android.gms.vision.Frame frame = new com.google.android.gms.vision.Frame.Builder().setBitmap(bitmap).build();
            detectedFaces = detector.detect(frame);
            detector.release();
        }
    }
    /**
     * Base64 text of the last accepted photo, compressed as JPEG at quality 50. It is reset to ""
     * whenever the face check rejects an image.
     */
    String imageBase64="";
    /**
     * Request code for the crop result. onActivityResult also uses 1 for camera capture, 2 for
     * gallery pick and 1000 for the place picker.
     */
    final int cropRequestCode =3;
    NiftyDialogBuilder alertDialog;

    /**
     * Double.valueOf parses both strings, so it throws on empty or non-numeric text. The callers
     * pass values made by String.valueOf on a picked place's coordinates.
     */
    private void lookupAddress(String lat, String lng) {
        GeocoderHelper geocoderHelper=new GeocoderHelper();
        geocoderHelper.geocode(this,Double.valueOf(lat),Double.valueOf(lng));
    }
    /**
     * Returns the position of the designation whose id matches, or 0 when nothing matches or the
     * list is empty, so the spinner falls back to the first entry. For example, ids ["4", "7",
     * "9"] with "7" give 1, and "12" gives 0. The catch also turns a null id from getId into 0.
     */
    private int findDesignationIndex(String designationId){
        int index=0;
        try {
            if (designationList.size()>0){
                for (int i=0;i<designationList.size();i++){
                    if (designationList.get(i).getId().equals(designationId)){
                        index=i;
                        break;
                    }
                }
            }
        } catch (Exception e) {

        }
        return index;
    }

    /**
     * Calls API task 49 and reads the task's response string once it finishes. It only acts on
     * status "true". The response must carry the fields read below, or the shared catch abandons
     * every later step, including the call to loadLocationLists. It runs after loadDesignations
     * has filled designationList, so the designation id here can be matched to a spinner position.
     */
    private void loadProfileDetails() {
        new AttendanceApiTask(this,49){
            @Override
            protected void onPostExecute(String res) {
                super.onPostExecute(res);
                if (response!=null){
                    try {


                        JSONObject object=new JSONObject(response);
                        if (object.getString("status").equals("true")){
                            // "result" holds a JSON array encoded as a string, so it is parsed a
                            // second time. Only the first element is used.
                            JSONArray resultArray=new JSONArray(object.getString("result"));

                            JSONObject resultObj=resultArray.getJSONObject(0);
                            designationText.setText(resultObj.getString("designation_name"));
                            employeeTypeText.setText(resultObj.getString("emp_type"));
                            branchNameText.setText(resultObj.getString("branchName"));
                            headOfficeText.setText(resultObj.getString("head_office"));
                            punchInTimeText.setText(resultObj.getString("standard_punchin"));

                            // When the branch and the head office have the same name, the branch
                            // row is hidden so the name does not appear twice.
                            if (resultObj.getString("branchName").equals(resultObj.getString("head_office"))){
                                branchLayout.setVisibility(View.GONE);
                            }

                            // The server's gender overrides the one checked in onCreate from the
                            // local row. Any value other than M, F or T leaves the current check
                            // as it is.
                            if (resultObj.getString("gender").equals("M")){
                                maleRadio.setChecked(true);
                            }else if (resultObj.getString("gender").equals("F")){
                                femaleRadio.setChecked(true);
                            }else if (resultObj.getString("gender").equals("T")){
                                transRadio.setChecked(true);
                            }
                            // getJSONArray throws when "home_address" is absent, which sends
                            // control to the catch. An empty array simply leaves hasHomeAddress at
                            // "no".
                            JSONArray addressArray=object.getJSONArray("home_address");
                            if (addressArray!=null && addressArray.length()>0){
                                hasHomeAddress="yes";
                                JSONObject addressObj=addressArray.getJSONObject(0);
                                savedCity=addressObj.getString("city");
                                savedStreet=addressObj.getString("street");
                                savedLocality=addressObj.getString("locality");
                                savedState=addressObj.getString("state");
                                homeLatitude=addressObj.getString("home_latitude");
                                homeLongitude=addressObj.getString("home_longitude");
                                fullAddressText.setText(addressObj.getString("home_address"));
                                // These calls only set the visible text. The matching indexes are
                                // resolved later in loadLocationLists, once the lists exist.
                                stateSpinner.setText(savedState);
                                citySpinner.setText(savedCity);
                                localitySpinner.setText(savedLocality);
                                streetInput.setText(savedStreet);
                                // The saved home coordinates become what submitProfileUpdate
                                // sends, unless a map pick replaces them.
                                latitudeText=homeLatitude;
                                longitudeText=homeLongitude;
                            }

                            if (designationList.size()>0){
                                designationSpinner.setSelection(findDesignationIndex(resultObj.getString("designation_id")));
                            }

                            // Started here rather than in onCreate, so hasHomeAddress and the
                            // saved names are already known when the location lists arrive.
                            loadLocationLists();

                            //For showing office category
                            if (object.getString("check_status").equals("1")){
                                // Categories are added to officeCategories in the same order as
                                // the spinner items, so officeCategoryIndex can be used on the
                                // list. The layout's visibility is what tells submitProfileUpdate
                                // whether to send a category id.
                                officeCategoryLayout.setVisibility(View.VISIBLE);
                                JSONArray categoryArray=object.getJSONArray("ofc_category");
                                String[] categories=new String[categoryArray.length()];
                                for (int i=0;i<categoryArray.length();i++){
                                    JSONObject categoryObj=categoryArray.getJSONObject(i);
                                    OfficeCategory officeCategory=
                                            new OfficeCategory(categoryObj.getString("id"),categoryObj.getString("category"));
                                    officeCategories.add(officeCategory);
                                    categories[i]=categoryObj.getString("category");
                                }
                                officeCategorySpinner.setItems(categories);

                            }else {
                                officeCategoryLayout.setVisibility(View.GONE);
                            }


                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }
    /**
     * Starts the place picker with request code 1000, whose result onActivityResult turns into
     * coordinates and an address. Play Services errors are only printed.
     */
    private void openPlacePicker(){
        PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
        try {
            startActivityForResult(builder.build(this), 1000);
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }
    /**
     * Turns the selection indexes into ids, sending "" for any level still at -1. It adds a
     * category id only when the category section is visible, then posts everything to API task 25.
     * On success it copies login id, email, gender and designation into the local user_detail row
     * for this employee and closes the screen. On failure it shows the server message and keeps
     * the form open.
     */
    private void submitProfileUpdate(){
        String cityId="",localityId="",stateId="";
        String officeCategoryId="";
        if (localitySelection!=-1){
            localityId=localityList.get(localitySelection).getId();
        }

        if (citySelection!=-1){
            cityId =cityList.get(citySelection).getId();
        }

        if (stateSelection!=-1){
            stateId=stateList.get(stateSelection).getId();
        }
        if (officeCategoryLayout.getVisibility()==View.VISIBLE){
            officeCategoryId=officeCategories.get(officeCategoryIndex).getId();
        }

        new AttendanceApiTask(this,25){
            @Override
            protected void onPostExecute(String res) {
                super.onPostExecute(res);
                // No dialog is opened for this request. The check dismisses the one from
                // loadDesignations only if it is still showing.
                if (progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                try {
                    if (response!=null){
                        JSONObject responseObj=new JSONObject(response);
                        if (responseObj.getString("status").equals("true")){

                            //Updating profile details

                            ContentValues values=new ContentValues();
                            values.put("login_Id",pinInput.getText().toString().trim());
                            values.put("email",emailInput.getText().toString().trim());
                            values.put("gender",selectedGender);
                            Log.e("DesignId",designationList.get(designationSpinner.getSelectedItemPosition()).getId());
                            values.put("main_designation_id",designationList.get(designationSpinner.getSelectedItemPosition()).getId());

                            // The where clause limits the update to the row whose emp_id matches
                            // the employee loaded in onCreate.
                            database.updateRows("user_detail",values,"emp_id = '"+employeeId +"'");
                            Toast.makeText(UpdateProfile.this,responseObj.getString("message"),Toast.LENGTH_SHORT).show();
                            finish();
                        }else {
                            Toast.makeText(UpdateProfile.this,responseObj.getString("message"),Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute(employeeId, userId,emailInput.getText().toString().trim(), selectedGender,pinInput.getText().toString().trim(),otherLocalityInput.getText().toString().trim(),localityId,
                otherCityInput.getText().toString().trim(),cityId,stateId,streetInput.getText().toString().trim(),latitudeText,longitudeText,
                fullAddressText.getText().toString().trim(),officeCategoryId,designationList.get(designationSpinner.getSelectedItemPosition()).getId());
    }
    //This will find state index
    public int findStateIndex(String stateName){
        // Uses an exact, case-sensitive name comparison and returns the first match, so with
        // duplicate names the earlier index wins. It returns -1 for null or no match.
        if (stateName!=null){
            for (int i=0;i<stateList.size();i++){
                if (stateName.equals(stateList.get(i).getName())){
                    return i;
                }
            }
        }
        return -1;
    }
    /**
     * Each designation row uses the custom spinner_drop_down layout, with the text drawn in its
     * textDropDown view.
     */
    public ArrayAdapter createSpinnerAdapter(String[] items){
        ArrayAdapter adapter=new ArrayAdapter(this, R.layout.spinner_drop_down, R.id.textDropDown,items);
        return adapter;
    }
    /**
     * Calls API task 76 and appends every state, city and locality it returns to the matching
     * list, then rebuilds each spinner's items from the whole list so positions stay aligned. This
     * is the last link of the startup chain, so it closes the progress dialog opened by
     * loadDesignations.
     */
    public void loadLocationLists(){

        new AttendanceApiTask(this,76){
            @Override
            protected void onPostExecute(String res) {
                super.onPostExecute(res);
                if (UpdateProfile.this.progressDialog.isShowing()){
                    UpdateProfile.this.progressDialog.dismiss();
                }
                if (response!=null){
                    try {
                        JSONObject responseObj=new JSONObject(response);
                        if (responseObj.getString("status").equals("true")){
                            // Each getJSONArray throws if its key is missing, so a response
                            // lacking any of these five arrays fills nothing, and the empty catch
                            // hides it.
                            JSONArray stateArray=responseObj.getJSONArray("stateList");
                            JSONArray cityArray=responseObj.getJSONArray("cityList");
                            JSONArray localityArray=responseObj.getJSONArray("locationList");

                            JSONArray customerTypeArray=responseObj.getJSONArray("customerTypeList");
                            JSONArray designationArray=responseObj.getJSONArray("customerDesignation");



                            //Adding state in state array
                            for (int i=0;i<stateArray.length();i++){
                                JSONObject stateObj=stateArray.getJSONObject(i);
                                Locality state=new Locality(stateObj.getString("state"),stateObj.getString("state_id"));
                                stateList.add(state);
                            }
                            //Adding city in city array
                            for (int i=0;i<cityArray.length();i++){
                                JSONObject cityObj=cityArray.getJSONObject(i);
                                Locality city=new Locality(cityObj.getString("cityName"),cityObj.getString("cityId"));
                                cityList.add(city);
                            }

                            //Adding locality in locality array
                            for (int i=0;i<localityArray.length();i++){
                                JSONObject localityObj=localityArray.getJSONObject(i);
                                Locality locality=new Locality(localityObj.getString("location"),localityObj.getString("locationId"));
                                localityList.add(locality);
                            }

                            String[] states=new String[stateList.size()];
                            String[] cities=new String[cityList.size()];
                            String[] locality=new String[localityList.size()];
                            //Populating state in states array
                            for (int i=0;i<stateList.size();i++){
                                states[i]=stateList.get(i).getName();
                            }
                            //Populating city in cities array
                            for (int i=0;i<cityList.size();i++){
                                cities[i]=cityList.get(i).getName();
                            }

                            //Populating locality in locality array
                            for (int i=0;i<localityList.size();i++){
                                locality[i]=localityList.get(i).getName();
                            }

                            stateSpinner.setItems(states);
                            citySpinner.setItems(cities);
                            localitySpinner.setItems(locality);

                            // The saved names from the profile are matched to indexes here. Unlike
                            // findStateIndex, these helpers return 0 on no match, so a saved name
                            // missing from the list selects the first entry.
                            if (hasHomeAddress.equals("yes")){
                                localitySelection=findSavedLocalityIndex();
                                citySelection =findSavedCityIndex();
                                stateSelection=findSavedStateIndex();
                            }

                        }
                    } catch (Exception e) {

                    }
                }
            }
        }.execute();

    }
    //This will find city index
    public int findCityIndex(String cityName){
        // Same exact, first-match rule as findStateIndex, applied to cityList. It returns -1 when
        // nothing matches.
        if (cityName!=null){
            for (int i=0;i<cityList.size();i++){
                if (cityName.equals(cityList.get(i).getName())){
                    return i;
                }
            }
        }
        return -1;
    }
    /**
     * The confirmation cannot be cancelled by tapping outside, so the user must pick OK or CANCEL.
     * OK empties the user_detail table, opens MainActivity and then calls finishAffinity, which
     * closes every activity of this task below the new screen.
     */
    public void showLogoutDialog(){
        final NiftyDialogBuilder dialog=NiftyDialogBuilder.getInstance(this);
        dialog.withEffect(com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype.RotateBottom).withTitle("Logout").withTitleColor(Color.WHITE).withMessage("Do you want to logout ?")
                .withDialogColor(getResources().getColor(R.color.colorAccentTrans)).withButton1Text("OK").withButton2Text("CANCEL").setButton2Click(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        }).setButton1Click(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                database.clearTable("user_detail");
                Toast.makeText(UpdateProfile.this,"You have successfully logout",Toast.LENGTH_SHORT).show();
                Intent mainAct=new Intent(UpdateProfile.this,MainActivity.class);
                startActivity(mainAct);
                finish();
                finishAffinity();
            }
        }).isCancelable(false)
                .show();
    }
    /**
     * Matches savedState against the state names and returns 0 instead of -1 when nothing matches.
     * An empty savedState only matches an entry with an empty name.
     */
    public int findSavedStateIndex(){
        for (int i=0;i<stateList.size();i++){
            if (savedState.equals(stateList.get(i).getName())){
                return i;
            }
        }
        return 0;
    }

    /**
     * Exact, first-match lookup in localityList. It returns -1 for a null name or no match.
     */
    public int findLocalityIndex(String localityName){
        if (localityName!=null){
            for (int i=0;i<localityList.size();i++){
                if (localityName.equals(localityList.get(i).getName())){
                    return i;
                }
            }
        }
        return -1;
    }
    /**
     * Matches savedCity against the city names and returns 0 when nothing matches.
     */
    public int findSavedCityIndex(){
        for (int i=0;i<cityList.size();i++){
            if (savedCity.equals(cityList.get(i).getName())){
                return i;
            }
        }
        return 0;
    }
    /**
     * Matches savedLocality against the locality names and returns 0 when nothing matches.
     */
    public int findSavedLocalityIndex(){
        for (int i=0;i<localityList.size();i++){
            if (savedLocality.equals(localityList.get(i).getName())){
                return i;
            }
        }
        return 0;
    }
    /**
     * Builds a detector with the same settings as detectFaces only to ask isOperational, so the
     * result is exactly that flag.
     */
    public boolean isFaceDetectorAvailable(){
        boolean status=false;
        com.google.android.gms.vision.face.FaceDetector detector=new com.google.android.gms.vision.face.FaceDetector.Builder(this).setTrackingEnabled(true).setLandmarkType(1).setMode(1).build();
        if (!detector.isOperational()){
            status=false;
        }else {
            status=true;
        }
        return status;
    }
    /**
     * Sends imageUri to an activity that handles the "com.android.camera.action.CROP" action. It
     * asks for a 180 by 180 output at a 3:4 aspect ratio, scaled up if needed, with the data
     * returned, and the result comes back under cropRequestCode. When no activity handles the
     * action, the exception is caught and nothing else happens.
     */
    public void cropImage(){
        try {
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(imageUri, "image/*");
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("outputX", 180);
            cropIntent.putExtra("outputY", 180);
            cropIntent.putExtra("aspectX", 3);
            cropIntent.putExtra("aspectY", 4);
            cropIntent.putExtra("scaleUpIfNeeded", true);
            cropIntent.putExtra("return-data", true);
            startActivityForResult(cropIntent, cropRequestCode);
        }
        catch (ActivityNotFoundException anfe) {
        }
    }
    /**
     * Creates a new dialog each time and stores it in progressDialog, replacing the previous one.
     * It cannot be cancelled, so it stays until a request callback dismisses it.
     */
    public void showProgressDialog(){
        progressDialog=new ProgressDialog(this, R.style.MyAlertDialogStyle);
        progressDialog.setTitle("Processing");
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    /**
     * Shows the progress dialog, then sends a POST (method 1) with no parameters to the state,
     * city and locality URL. It keeps only the "customerDesignation" array from the response. On
     * success it fills designationSpinner and starts loadProfileDetails. The error listener only
     * dismisses the dialog.
     */
    public void loadDesignations(){
        try {
            showProgressDialog();
            // 1 = POST
            StringRequest designationRequest=new StringRequest(1, ApiUrls.getStateCityLocalityUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String res) {
                    Log.e("Ress",res);
                    if (res!=null){
                        try {
                            JSONObject object=new JSONObject(res);
                            if (object.getString("status").equals("true")){
                                JSONArray designationArray=object.getJSONArray("customerDesignation");

                                if (designationArray.length()>0) {
                                    // A non-empty array replaces the list with a new one. An empty
                                    // array clears the adapter but leaves designationList as it
                                    // was, so the check below can still re-attach the earlier
                                    // entries.
                                    designationList=new ArrayList<>();
                                    for (int i=0;i<designationArray.length();i++){
                                        JSONObject designationObj=designationArray.getJSONObject(i);
                                        designationList.add(new Locality(designationObj.getString("name"),designationObj.getString("id")));
                                    }
                                }else {
                                    designationSpinner.setAdapter(null);
                                }

                                if (designationList.size()>0){
                                    String[] designations=new String[designationList.size()];

                                    for (int i=0;i<designationList.size();i++){
                                        designations[i]=designationList.get(i).getName();
                                    }
                                    designationSpinner.setAdapter(createSpinnerAdapter(designations));
                                }else {
                                    designationSpinner.setAdapter(null);
                                }
                                // Starts only after the designations are in place, so that
                                // findDesignationIndex has entries to match the profile's
                                // designation id against.
                                loadProfileDetails();
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String,String> params=new HashMap<>();
                    return params;
                }
            };
            VolleySingleton.getInstance(this).addToRequestQueue(designationRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Dispatches on request code: 3 is a finished crop, 1 is a camera capture written to imageUri,
     * 2 is a gallery pick, and 1000 is the place picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The crop result is read back from imageUri rather than from the returned data. The image
        // is compressed before the face check. It is kept only when exactly one face is found, or
        // when no detector is available; otherwise the placeholder icon is shown and imageBase64
        // is cleared.
        if (requestCode==cropRequestCode){
            if (data!=null) {
                try {
                    Bitmap cropBitmap=MediaStore.Images.Media.getBitmap(getContentResolver(),imageUri);
                    // The raw image is shown first. It is replaced below either by the processed
                    // image or by the placeholder once the face check finishes.
                    profileImage.setImageURI(imageUri);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    cropBitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                    if (isFaceDetectorAvailable()){
                        detectFaces(cropBitmap);
                        if (detectedFaces!=null && detectedFaces.size()==1) {
                            imageBase64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                            profileImage.setImageBitmap(new ImageProcessor().transform(cropBitmap));
                            cropBitmap.recycle();
                        }else {
                            cropBitmap.recycle();
                            imageBase64="";
                            profileImage.setImageDrawable(getResources().getDrawable(R.mipmap.user_icon));
                            Toast.makeText(UpdateProfile.this,"Either no face or multiple face detect",Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        imageBase64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                        profileImage.setImageBitmap(new ImageProcessor().transform(cropBitmap));
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }else if (requestCode==1){
            if (resultCode==RESULT_OK){
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG,50, baos);
                    if (isFaceDetectorAvailable()){
                        detectFaces(bitmap);
                        if (detectedFaces.size()==1 && detectedFaces!=null) {
                            imageBase64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                            profileImage.setImageBitmap(new ImageProcessor().transform(bitmap));
                        }else {
                            bitmap.recycle();
                            imageBase64="";
                            profileImage.setImageDrawable(getResources().getDrawable(R.mipmap.user_icon));
                            Toast.makeText(UpdateProfile.this,"Either no face or multiple face detect",Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        imageBase64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                        profileImage.setImageBitmap(new ImageProcessor().transform(bitmap));
                    }

                    alertDialog.dismiss();
                } catch (Exception e) {

                }
            }

        }else if (requestCode==2){
            if (resultCode==RESULT_OK){
                if (data!=null){
                    try {
                        final Uri imageUri = data.getData();
                        Bitmap cropBitmap=MediaStore.Images.Media.getBitmap(getContentResolver(),imageUri);
                        if (isFaceDetectorAvailable()){
                            detectFaces(cropBitmap);
                            if (detectedFaces.size()==1 && detectedFaces!=null) {
                                cropImage();

                            }else {
                                cropBitmap.recycle();
                                imageBase64="";
                                profileImage.setImageDrawable(getResources().getDrawable(R.mipmap.user_icon));
                                Toast.makeText(UpdateProfile.this,"Either no face or multiple face detect",Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            cropImage();
                        }
                        alertDialog.dismiss();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

            }
        }else if (requestCode==1000){
            mapOpening=false;
            if (resultCode==RESULT_OK){
                hasHomeAddress="no";
                Place place = PlacePicker.getPlace(data,UpdateProfile.this);
                latitudeText= String.valueOf(place.getLatLng().latitude);
                longitudeText= String.valueOf(place.getLatLng().longitude);
                // Formatting with "%s" turns a null address into the text "null" rather than
                // throwing.
                String add=""+String.format("%s", place.getAddress());
                rawAddress = add;
                // Apostrophes are removed, so "St. Mary's Rd" becomes "St. Marys Rd". The geocode
                // lookup then starts from the same coordinates.
                formattedAddress=rawAddress.contains("'") ? rawAddress.replaceAll("'", "") : rawAddress;
                fullAddressText.setText(formattedAddress);
                lookupAddress(latitudeText,longitudeText);

            }
        }
    }
    Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update_profile);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.update_profile));
        areaRadiusText=findViewById(R.id.txtAreaRadius);
        workingTimeText=findViewById(R.id.txtWorkingTime);
        punchInTimeText=findViewById(R.id.txtPunchInTime);
        emailInput=findViewById(R.id.edtUpdateEmail);
        designationSpinner=findViewById(R.id.spinnerDesignation);
        loadDesignations();

        fullAddressText=findViewById(R.id.edtFullAddress);
        streetInput=findViewById(R.id.edtStreet);
        otherLocalityInput=findViewById(R.id.edtOtherLocality);
        otherCityInput=findViewById(R.id.edtOtherCity);
        localitySpinner=findViewById(R.id.spinForLocality);
        citySpinner=findViewById(R.id.spinForCity);
        stateSpinner=findViewById(R.id.spinForState);
        locationButton=findViewById(R.id.imageViewLocation);
        editAddressLayout=findViewById(R.id.lnrEditAddress);
        otherCityLayout=findViewById(R.id.lnrOtherCityName);
        otherLocalityLayout=findViewById(R.id.lnrOtherLocalityName);
        logoutLayout=findViewById(R.id.linearLogout);
        officeCategorySpinner=findViewById(R.id.spinForOfficeCat);
        officeCategoryLayout=findViewById(R.id.tilOfcCategory);

        // Keeps the soft keyboard hidden when the screen opens, even though the form starts with
        // editable fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Both values come from saved preferences: working hours default to an empty string and
        // the area radius defaults to "50".
        workingTimeText.setText(new PrefsManager(UpdateProfile.this).getPreferences().getString("working_hour",""));
        areaRadiusText.setText(new PrefsManager(UpdateProfile.this).getPreferences().getString("distance","50"));


        showPasswordCheck=findViewById(R.id.cbShowPwd);

        // Unchecked masks the PIN as dots; checked shows it as plain text.
        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!b){
                    pinInput.setTransformationMethod(PasswordTransformationMethod.getInstance());

                }else {
                    pinInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });

        branchNameText=findViewById(R.id.txtBranchOfficeName);
        headOfficeText=findViewById(R.id.txtHeadOfficeName);
        designationText=findViewById(R.id.txtDesignation);
        employeeTypeText=findViewById(R.id.txtEmployeeType);
        branchLayout=findViewById(R.id.lnrForBranch);

        nameText=findViewById(R.id.updateName);
        emailText=findViewById(R.id.updateEmail);
        pinInput=findViewById(R.id.updatePin);
        genderGroup=findViewById(R.id.radioGroup);
        maleRadio=findViewById(R.id.radioButtonMale);
        femaleRadio=findViewById(R.id.radioButtonFemale);
        transRadio=findViewById(R.id.radioButtonTrans);
        profileImage=findViewById(R.id.updateProfileImage);
        updateButton=findViewById(R.id.btnUpdateProfile);
        logoutButton=findViewById(R.id.btnLogOut);

        database=new AttendanceDbHelper(this);

        // The client is connected here for the location settings check behind the location button,
        // and disconnected in onDestroy.
        apiClient=new GoogleApiClient.Builder(this).addApi(com.google.android.gms.location.LocationServices.API).build();
        apiClient.connect();

        // Only the first row of user_detail is read, and the cursor is closed right after, whether
        // or not a row was found.
        Cursor cursor=database.runQuery("select name,photo,emp_id,email,login_Id,user_id " +
                ",main_designation_id, emp_type_id,mobile_number,gender " +
                "from user_detail");
        if (cursor.moveToFirst()){
            nameText.setText(cursor.getString(cursor.getColumnIndex("name")));
            emailInput.setText(cursor.getString(cursor.getColumnIndex("email")));
            pinInput.setText(cursor.getString(cursor.getColumnIndex("login_Id")));
            pinInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pinInput.setFocusable(true);
            userId=cursor.getString(cursor.getColumnIndex("user_id"));
            employeeId=cursor.getString(cursor.getColumnIndex("emp_id"));
            mobileNumber=cursor.getString(cursor.getColumnIndex("mobile_number"));
            photoPath=cursor.getString(cursor.getColumnIndex("photo"));

            dbGender=cursor.getString(cursor.getColumnIndex("gender"));


            // The stored photo value is handed to Picasso as the image source and drawn through
            // ImageProcessor into the profile image view.
            Picasso.get().load(cursor.getString
                    (cursor.getColumnIndex("photo")))
                    .transform(new ImageProcessor()).into(profileImage);

            // A null column value makes equals throw, and text that is not a number makes valueOf
            // throw. Both are caught, so employeeTypeId stays 0.
            try {
                if (!cursor.getString(cursor.getColumnIndex("emp_type_id")).equals(""))
                    employeeTypeId=Integer.valueOf(cursor.getString(cursor.getColumnIndex("emp_type_id")));
            } catch (Exception e) {

            }

            try {
                if (!cursor.getString(cursor.getColumnIndex("main_designation_id")).equals(""))
                    mainDesignationId=Integer.valueOf(cursor.getString(cursor.getColumnIndex("main_designation_id")));
            } catch (Exception e) {

            }
        }
        cursor.close();
        // The listener is set before the stored gender is checked below, so checking a radio
        // button also sets selectedGender. Reversing the two steps would leave selectedGender null
        // until the user taps a button.
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i==R.id.radioButtonMale){
                    selectedGender="M";

                }else if (i==R.id.radioButtonFemale){
                    selectedGender="F";
                }else if (i==R.id.radioButtonTrans){
                    selectedGender="T";
                }else {
                    selectedGender="";
                }
            }
        });

        // A null dbGender throws on equals, and the catch clears the group, so no gender is
        // pre-selected.
        try {
            if (!dbGender.equals("")){
                if (dbGender.equals("M"))
                    maleRadio.setChecked(true);
                else if (dbGender.equals("F"))
                    femaleRadio.setChecked(true);
                else if (dbGender.equals("T"))
                    transRadio.setChecked(true);
            }else {
                genderGroup.clearCheck();
            }
        } catch (Exception e) {
            genderGroup.clearCheck();
        }

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (new DeviceStateHelper().isNetworkAvailable()) {
                    if (emailInput.getText().toString().trim().equals("")) {
                        emailInput.setError("Enter your email");
                        emailInput.requestFocus();
                    } else if (!emailInput.getText().toString().trim().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+")) {
                        emailInput.setError("Enter valid email");
                        emailInput.requestFocus();
                    } else if (pinInput.getText().toString().trim().equals("")) {
                        pinInput.setError("Enter your pin");
                        pinInput.requestFocus();
                    } else if (pinInput.getText().toString().trim().length() != 4) {
                        pinInput.setError("Enter 4 digit PIN");
                        pinInput.requestFocus();
                    } else if (genderGroup.getCheckedRadioButtonId() != -1) {
                        if (designationSpinner.getCount() > 0) {
                            submitProfileUpdate();
                        } else {
                            Toast.makeText(UpdateProfile.this, "Select your designation", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(UpdateProfile.this, "Select your gender", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(UpdateProfile.this, getResources().getString(R.string.no_internet),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Only records the clicked position, and submitProfileUpdate uses it to pick from
        // officeCategories.
        officeCategorySpinner.setOnItemClickListener(new JRSpinner.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                officeCategoryIndex=i;

            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLogoutDialog();
            }
        });

        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLogoutDialog();
            }
        });

        //For location picker
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    LocationManager locationManager = (LocationManager) UpdateProfile.this.getSystemService(Context.LOCATION_SERVICE);
                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        LocationRequest mLocationRequest = LocationRequest.create();
                        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                        // The request asks for updates every 30 seconds, and no faster than every
                        // 5 seconds.
                        mLocationRequest.setInterval(30 * 1000L);
                        mLocationRequest.setFastestInterval(5 * 1000L);
                        com.google.android.gms.location.LocationSettingsRequest.Builder builder = new com.google.android.gms.location.LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
                        builder.setAlwaysShow(true);
                        com.google.android.gms.location.LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build())
                                .setResultCallback(new ResultCallback<com.google.android.gms.location.LocationSettingsResult>() {
                            @Override
                            public void onResult(com.google.android.gms.location.LocationSettingsResult locationSettingsResult) {
                                final Status status = locationSettingsResult.getStatus();
                                switch (status.getStatusCode()) {
                                    // 6 = resolution required
                                    case 6:
                                        try {
                                            // Show the dialog to enable location settings
                                            status.startResolutionForResult(UpdateProfile.this, 199);
                                        } catch (IntentSender.SendIntentException e) {
                                        }
                                        break;
                                }
                            }
                        });
                    } else {
                        if (!mapOpening) {
                            mapOpening = true;
                            openPlacePicker();
                        } else {
                            Toast.makeText(UpdateProfile.this, "Map is opening...", Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // A city whose id is "0" opens the free-text field for a city not in the list. Picking a
        // real city clears and hides that field, so its text is not submitted.
        citySpinner.setOnItemClickListener(new JRSpinner.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                if (cityList.get(i).getId().equals("0")){
                    otherCityInput.setVisibility(View.VISIBLE);
                    otherCityLayout.setVisibility(View.VISIBLE);
                }else {
                    otherCityInput.setText("");
                    otherCityInput.setVisibility(View.GONE);
                    otherCityLayout.setVisibility(View.GONE);
                }
                citySelection =i;
            }
        });
        //Selecting state
        stateSpinner.setOnItemClickListener(new JRSpinner.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                stateSelection=i;
            }
        });

        //This will detect whether other locality is selected
        //Other means if user selected other its id will be 0
        localitySpinner.setOnItemClickListener(new JRSpinner.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                // The text box is cleared when a listed locality is picked, so the other-locality
                // value sent on submit is empty.
                if (localityList.get(i).getId().equals("0")){
                    otherLocalityInput.setVisibility(View.VISIBLE);
                    otherLocalityLayout.setVisibility(View.VISIBLE);
                }else {
                    otherLocalityInput.setText("");
                    otherLocalityInput.setVisibility(View.GONE);
                    otherLocalityLayout.setVisibility(View.GONE);

                }
                localitySelection=i;
            }
        });
    }

    /**
     * onPause has usually already unregistered both receivers. A second unregisterReceiver call
     * throws IllegalArgumentException, which the empty catches absorb.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        apiClient.disconnect();
        try {
            if (locationReceiver!=null)
                unregisterReceiver(locationReceiver);

        } catch (Exception e) {

        }
        try {
            if (cityReceiver != null)
                unregisterReceiver(cityReceiver);

        } catch (Exception e) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==android.R.id.home){
            onBackPressed();

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pairs with onResume, so the two receivers only get broadcasts while the screen is in the
     * foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (locationReceiver!=null)
                unregisterReceiver(locationReceiver);

        } catch (Exception e) {

        }
        try {
            if (cityReceiver != null)
                unregisterReceiver(cityReceiver);

        } catch (Exception e) {

        }
    }

    /**
     * Registers both receivers again each time the screen comes back, because onPause removed
     * them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(locationReceiver,new IntentFilter("Update_Location_API"));
        registerReceiver(cityReceiver, new IntentFilter("city_name"));
    }
    /**
     * Only shows the address editing section; nothing in this class hides it again.
     */
    public void show_Address(View view) {

        editAddressLayout.setVisibility(View.VISIBLE);

    }
    /**
     * Sends only the trimmed PIN to API task 55 after checking that it is non-empty and exactly
     * four characters long. On status "true" it stores the new PIN as login_Id in user_detail. The
     * server message is shown whatever the status. It dismisses progressDialog if it is showing,
     * which relies on the dialog created by loadDesignations during onCreate.
     */
    public void update_key(View view) {

        if (!pinInput.getText().toString().trim().equals("")){
            if (pinInput.getText().toString().trim().length()==4){
                new AttendanceApiTask(this,55){
                    @Override
                    protected void onPostExecute(String res) {
                        super.onPostExecute(res);
                        if (progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        try {
                            if (response!=null){
                                JSONObject jsonObject=new JSONObject(response);
                                if (jsonObject.getString("status").equals("true")){
                                    //Saving in local database

                                    ContentValues values=new ContentValues();
                                    values.put("login_Id",pinInput.getText().toString().trim());
                                    database.updateRows("user_detail",values,"");
                                }
                                Toast.makeText(UpdateProfile.this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {

                        }
                    }
                }.execute(pinInput.getText().toString().trim());
            }else {
                Toast.makeText(this,"TimeKompas pin should be of 4 digits",Toast.LENGTH_SHORT).show();
            }

        }else {
            Toast.makeText(this,"Please enter TimeKompas 4 digit pin",Toast.LENGTH_SHORT).show();
        }

    }
}
