/*
 * Edits an existing customer record on the server. The activity first fetches the state, city,
 * locality and customer-type lists, then fetches the customer's saved details and pre-fills the
 * form, mapping stored ids to list positions. A location can be replaced through the place picker
 * or refreshed by a background service. Two broadcast receivers, registered in onResume and
 * removed in onPause, feed coordinates and place names back into the form. The list positions
 * stateIndex, cityIndex and localityIndex, the date strings and profileImageBase64 are shared
 * state written by these callbacks and read by submit, which validates the form and posts it. The
 * photo comes from the camera thumbnail or from PhotoDownloadTask, and cameraPhotoTaken keeps a
 * late download from replacing a new camera photo.
 */
package com.peltabex.office_attendance.CRM;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.ServiceToGetJustLatLng;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.DampedCosineInterpolator;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.Locality;
import com.peltabex.office_attendance.model_classes.VolleySingleton;
import com.github.abdularis.civ.CircleImageView;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlacePicker;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import jrizani.jrspinner.JRSpinner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Expects the customer id in the "Cust_Id" intent extra. Every server call in this screen sends
 * that id as the "cust_id" POST parameter.
 */
public class CRM_Update_Customer extends AppCompatActivity {

    /**
     * Item positions in these spinners match positions in the list fields of the same kind,
     * because loadDropdownData builds each spinner's names from its list in order.
     */
    JRSpinner localitySpinner, citySpinner, stateSpinner;
    MaterialSpinner customerTypeSpinner, statusSpinner;
    Toolbar toolbar;
    String address;
    RotateAnimation activeRotation;
    /**
     * Gate for cityReceiver; closed by each broadcast it applies, set again each time the refresh
     * button is tapped or a place is picked.
     */
    boolean receiverActive = true;
    ImageView refreshButton, locationButton, mapButton;
    CircleImageView profileImage;
    /**
     * Each list holds name and id pairs filled by loadDropdownData. A city or locality entry whose
     * id is "0" is the one that reveals the matching free-text input.
     */
    ArrayList<Locality> localityList = new ArrayList<>(), cityList = new ArrayList<>(), stateList = new ArrayList<>(),
            customerTypeList = new ArrayList<>();
    EditText nameInput, mobileInput, emailInput, streetInput, otherCityInput, otherLocalityInput;
    Calendar calendar;
    GoogleApiClient googleApiClient;
    /**
     * The three indices are positions in localityList, cityList and stateList, with -1 meaning
     * nothing chosen. submit turns each into an id, and -1 makes the list lookup throw, so an
     * empty id is sent.
     */
    int currentYear, currentMonth, currentDay, localityIndex = -1, cityIndex = -1, stateIndex = -1;
    String[] customerStatusArray;
    /**
     * customerId comes from the launching intent. employeeId and userId come from the first row of
     * the local user_detail table and are sent with the update.
     */
    String customerId = "", employeeId = "", userId = "", rawAddress;
    String customerStatus = "";
    /**
     * profileImageBase64 stays empty until a camera photo or a downloaded image is encoded, and
     * submit refuses to post while it is one character or shorter. The two date fields use the
     * yyyy-MM-dd form that is posted.
     */
    String profileImageBase64 = "", anniversaryDate = "", birthDate = "";
    AttendanceDbHelper database;
    TextView latitudeText, longitudeText, locationText, birthdayText, anniversaryText, fullAddressText;
    LinearLayout otherLocalityLayout, otherCityLayout, addressLayout;
    /**
     * True from the moment the place picker is launched until it returns a result or fails to launch.
     */
    boolean mapOpening = false;
    /**
     * Set once a camera photo is encoded, so a PhotoDownloadTask finishing later does not
     * overwrite profileImageBase64.
     */
    boolean cameraPhotoTaken = false;
    /**
     * latitude and longitude hold the place picker's coordinates as strings. anniversaryIso and
     * birthIso are filled by submit from the displayed dd-MM-yyyy text.
     */
    String latitude = "", longitude = "", anniversaryIso = "", birthIso = "";
    Animation refreshSpinAnimation;
    /**
     * Both stay 0 until locationReceiver gets a broadcast with a non-zero "lat" extra.
     */
    double receivedLatitude = 0, receivedLongitude = 0;
    public static final Pattern EMAIL_PATTERN = Pattern.compile(
            "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
                    "\\@" +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                    "(" +
                    "\\." +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
                    ")+"
    );


    //////Receiver to load latitude longitude//////
    BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A zero latitude is treated as "no fix", so the previous coordinates are kept instead
            // of being replaced by 0.
            if(intent.getDoubleExtra("lat",0) !=0){
                receivedLatitude=intent.getDoubleExtra("lat",0);
                receivedLongitude=intent.getDoubleExtra("lng",0);
            }
        }
    };
    ////////////////////////////////////////


    //////Receiver to load city name//////
    BroadcastReceiver cityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the first broadcast after the gate is reopened is applied. Later ones are
            // dropped until refresh or the place picker sets receiverActive again.
            if (receiverActive) {
                receiverActive = false;
               // The "cityName" extra is shown as the full address line, separate from the state,
               // city and locality matching below.
               fullAddressText.setVisibility(View.VISIBLE);
                fullAddressText.setText(intent.getStringExtra("cityName"));
                int position;
                // States are matched by exact, case-sensitive name. When no name matches, the
                // current state selection and stateIndex stay as they were.
                position = findStateIndex(intent.getStringExtra("state"));
                if (position != -1) {
                    stateSpinner.setText(stateList.get(position).getName());
                    stateSpinner.setSelection(position);
                    stateIndex = position;
                }
                position = findCityIndex(intent.getStringExtra("city"));
                if (position != -1) {
                    // An entry with id "0" reveals the other-city input. Any real city hides it
                    // and clears its text, so no stale free text is posted.
                    if (cityList.get(position).getId().equals("0")) {
                        otherCityInput.setVisibility(View.VISIBLE);
                        otherCityLayout.setVisibility(View.VISIBLE);
                    } else {
                        otherCityInput.setText("");
                        otherCityInput.setVisibility(View.GONE);
                        otherCityLayout.setVisibility(View.GONE);
                    }
                    citySpinner.setText(cityList.get(position).getName());
                    citySpinner.setSelection(position);
                    // Repeats the hide for a real city after the spinner text is set.
                    if (!cityList.get(position).getId().equals("0")) {
                        otherCityLayout.setVisibility(View.GONE);
                    }
                    cityIndex = position;
                }else if(intent.hasExtra("city")&&intent.getStringExtra("city")!=null&&!intent.getStringExtra("city").equals("")) {
                    try {
                        citySpinner.setText(cityList.get(cityList.size()-1).getName());
                        citySpinner.setSelection(cityList.size() - 1);
                        cityIndex = cityList.size() - 1;
                        otherCityInput.setVisibility(View.VISIBLE);
                        otherCityLayout.setVisibility(View.VISIBLE);
                        otherCityInput.setText(intent.getStringExtra("city"));
                    }catch (Exception e){e.printStackTrace();}
                }
                // Localities follow the same rules as cities, except the spinner only gets its
                // text here and no setSelection call is made.
                position = findLocalityIndex(intent.getStringExtra("locality"));
                if (position != -1) {
                    if (localityList.get(position).getId().equals("0")) {
                        otherLocalityInput.setVisibility(View.VISIBLE);
                        otherLocalityLayout.setVisibility(View.VISIBLE);
                    } else {
                        otherLocalityInput.setText("");
                        otherLocalityInput.setVisibility(View.GONE);
                        otherLocalityLayout.setVisibility(View.GONE);
                    }
                    localitySpinner.setText(localityList.get(position).getName());
                    if (!localityList.get(position).getId().equals("0")) {
                        otherLocalityLayout.setVisibility(View.GONE);
                    }
                    localityIndex = position;
                }else if(intent.getStringExtra("locality")!=null&&!intent.getStringExtra("locality").equals("")){
                    try {
                        localitySpinner.setText(localityList.get(localityList.size()-1).getName());
                        localityIndex = localityList.size()-1;
                        otherLocalityInput.setVisibility(View.VISIBLE);
                        otherLocalityLayout.setVisibility(View.VISIBLE);
                        otherLocalityInput.setText(intent.getStringExtra("locality"));
                    }catch (Exception e){e.printStackTrace();}
                }
            }
        }
    };
    ////////////////////////////////////


    private void resolveAddress(String latitude,String longitude){
        // Double.valueOf throws NumberFormatException on text that is not a number, so callers
        // pass the strings built from the picker's coordinates.
        GeocoderHelper geocoderHelper=new GeocoderHelper();
        geocoderHelper.geocode(this,Double.valueOf(latitude),Double.valueOf(longitude));
    }
    // Position of the entry with the given id in the list selected by type (L, S, C or T); 0 if not found
    private int findIndexByCode(String code,String version){
        // Because a missing id returns 0 rather than -1, callers silently select the first entry.
        // For example, city id "57" absent from cityList gives position 0. An unknown type letter
        // also returns 0.
        if(version.equals("L")){
            if(localityList.size()>0){
                for (int i=0;i<localityList.size();i++){
                    if(localityList.get(i).getId().equals(code)){
                        return i;
                    }
                }
            }
        }else if(version.equals("S")){
            if(stateList.size()>0){
                for (int i=0;i<stateList.size();i++){
                    if(stateList.get(i).getId().equals(code)){
                        return i;
                    }
                }
            }
        }else if(version.equals("C")){
            if(cityList.size()>0){
                for (int i=0;i<cityList.size();i++){
                    if(cityList.get(i).getId().equals(code)){
                        return i;
                    }
                }
            }
        }else if(version.equals("T")){
            if(customerTypeList.size()>0){
                for (int i=0;i<customerTypeList.size();i++){
                    if(customerTypeList.get(i).getId().equals(code)){
                        return i;
                    }
                }
            }
        }
        return 0;
    }
    private boolean matchesEmail(String emailS) {
        // matches() requires the whole trimmed string to fit the pattern, not just a substring.
        return EMAIL_PATTERN.matcher(emailS).matches();
    }
    /**
     * Starts the place picker with request code 1000, which onActivityResult handles. When Play
     * services cannot open it, mapOpening is cleared so the location button works again.
     */
    private void openPlacePicker() {
        PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();

        try {
            startActivityForResult(builder.build(this), 1000);
        } catch (com.google.android.gms.common.GooglePlayServicesRepairableException e) {
            mapOpening = false;
            e.printStackTrace();
        } catch (com.google.android.gms.common.GooglePlayServicesNotAvailableException e) {
            mapOpening = false;
            e.printStackTrace();
        }
    }
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        // Nothing is hidden when no view has focus, which is the case if this runs before the
        // layout has a focused field.
        View currentFocusedView = getCurrentFocus();
        if (currentFocusedView != null) {
            inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(),
                    0);
        }
    }
    /**
     * Request code 101 is handled in onActivityResult, where only the small bitmap in the "data"
     * extra is used.
     */
    public void Open_Camera(View view)
    {
        Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent,101);
    }
    public void refreshLocation() {
        // Starts the service that looks up coordinates. Its results arrive through
        // locationReceiver and cityReceiver, which are registered only while the activity is
        // resumed.
        startService(new Intent(this, ServiceToGetJustLatLng.class));
        if (activeRotation != null) {
            activeRotation.cancel();
            activeRotation.reset();
        }
        // Clears any running spin on the refresh button. The click listener then starts the spin
        // again, so each tap restarts it from the beginning.
        refreshButton.clearAnimation();
    }
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
    /**
     * Returns the position of the first state whose name equals the given one exactly, or -1 for a
     * null name, an empty list or no match.
     */
    public int findStateIndex(String name) {
        if (name != null) {
            for (int i = 0; i < stateList.size(); i++) {
                if (name.equals(stateList.get(i).getName())) {
                    return i;
                }
            }
        }
        return -1;
    }
    public void showBirthdayPicker() {
        // The dialog opens on today's date from onCreate. currentMonth comes from Calendar.MONTH,
        // which is 0-based like the picker's month argument.
        DatePickerDialog picker = new DatePickerDialog(this, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker dp, int yr, int mn, int dy) {

                // the picker reports months from 0
                String month=String.valueOf(mn + 1);
                String day=String.valueOf(dy);
                // Pads month and day to two digits. For example, mn=2 and dy=7 become "03" and
                // "07", which are stored as yr-03-07 and shown as 07-03-yr.
                if(month.length()==1){
                    month="0"+month;
                }
                if(day.length()==1){
                    day="0"+day;
                }
                // birthDate holds the value that is posted, while the text view holds the
                // dd-MM-yyyy form that submit parses back.
                birthDate = String.valueOf(yr) + "-" + month +"-"+ day;
                birthdayText.setText(day + "-" + month + "-" + String.valueOf(yr));
            }
        }, currentYear, currentMonth, currentDay);
        // Dates after the current moment cannot be chosen.
        picker.getDatePicker().setMaxDate(System.currentTimeMillis());
        picker.show();
    }
    public void boundAnimation(View view) {
        // The view stays unclickable after the bounce. The caller must set it clickable again, as
        // the map button's delayed handler does in each of its branches.
        view.setClickable(false);
        final Animation boundAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce);
        view.startAnimation(boundAnimation);
        boundAnimation.setInterpolator(new DampedCosineInterpolator(0.10,10));
    }
    /**
     * Matches a city by exact name and returns -1 for a null name or no match.
     */
    public int findCityIndex(String name) {
        if (name != null) {
            for (int i = 0; i < cityList.size(); i++) {
                if (name.equals(cityList.get(i).getName())) {
                    return i;
                }
            }
        }
        return -1;
    }
    public void showAnniversaryPicker() {
        // Works like showBirthdayPicker but writes anniversaryDate and anniversaryText.
        DatePickerDialog picker = new DatePickerDialog(this, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker dp, int yr, int mn, int dy) {
                // the picker reports months from 0
                String month=String.valueOf(mn + 1);
                String day=String.valueOf(dy);
                if(month.length()==1){
                    month="0"+month;
                }
                if(day.length()==1){
                    day="0"+day;
                }

                // anniversaryDate is the yyyy-MM-dd value posted as "doa".
                anniversaryDate = String.valueOf(yr) + "-" + month + "-" + day;
                anniversaryText.setText(day + "-" + month + "-" + String.valueOf(yr));
            }
        }, currentYear, currentMonth, currentDay);
        picker.getDatePicker().setMaxDate(System.currentTimeMillis());
        picker.show();
    }
    public void cancel(View view) {
        finish();
    }
    /**
     * Matches a locality by exact name and returns -1 for a null name or no match.
     */
    public int findLocalityIndex(String name) {
        if (name != null) {
            for (int i = 0; i < localityList.size(); i++) {
                if (name.equals(localityList.get(i).getName())) {
                    return i;
                }
            }
        }
        return -1;
    }
    public boolean isEmailValid() {
        // An empty email counts as valid, so the field is optional. Only non-empty text must match
        // EMAIL_PATTERN.
        if(!emailInput.getText().toString().trim().isEmpty()){
            if(matchesEmail(emailInput.getText().toString().trim())){
                return true;
            }else return false;
        }else {
            return true;
        }
    }
    public boolean isMobileValid() {
        // An empty mobile number counts as valid. Otherwise only the trimmed length is checked:
        // "98765" fails, and any 10 characters pass.
        if(!mobileInput.getText().toString().trim().equals("")){
            if(mobileInput.getText().toString().trim().length()==10){
                return true;
            }else return false;
        }else {
            return true;
        }
    }
    /**
     * Posts cust_id and fills the form from the response. Spinner selections are applied only when
     * their lists are already filled, so an answer arriving before loadDropdownData finishes sets
     * the text fields but skips the dropdowns.
     */
    void loadCustomerDetails(){
        try {
            // Method code 1 is POST in Volley. The listener runs on the main thread, so it can
            // touch the views directly.
            StringRequest loadStateCityLocalityList=new StringRequest(1, ApiUrls.getCustomerOtherDetailUrl, new Response.Listener() {
                @Override
                public void onResponse(Object result) {
                    String response = (String) result;
                    Log.e("Ress",response);
                    try {
                        JSONObject object=new JSONObject(response);
                        // The status is compared as the string "true". Any other value leaves the
                        // form untouched.
                        if(object.getString("status").equals("true")){
                            JSONArray array=object.getJSONArray("response");
                            if(array.length()>0){
                                // a failure outside the guarded parts stops reading the remaining entries
                                for(int i =0;i<array.length();i++){
                                    JSONObject jsonObject=array.getJSONObject(i);
                                    // getString returns the text "null" for a JSON null, so both
                                    // "null" and empty values leave the existing field text as it
                                    // is.
                                    if(!jsonObject.getString("name").equals("null")&&jsonObject.getString("name").length()>=1){
                                        nameInput.setText(jsonObject.getString("name"));
                                    }
                                    if(!jsonObject.getString("mobile").equals("null")&&jsonObject.getString("mobile").length()>=1){
                                        mobileInput.setText(jsonObject.getString("mobile"));

                                    }
                                    if(!jsonObject.getString("email").equals("null")&&jsonObject.getString("email").length()>=1){
                                        emailInput.setText(jsonObject.getString("email"));
                                    }
                                    // "0000-00-00", "null" and empty mean no date. A stored value
                                    // such as yyyy-03-07 is shown as 07-03-yyyy, and a value that
                                    // fails to parse throws and stops this loop.
                                    if(!jsonObject.getString("doa").equals("0000-00-00")&&!jsonObject.getString("doa").equals("null")&&jsonObject.getString("doa").length()>=1){
                                        anniversaryText.setText(new SimpleDateFormat("dd-MM-yyyy",Locale.US).format(new SimpleDateFormat("yyyy-MM-dd",Locale.US).parse(jsonObject.getString("doa"))));
                                    }
                                    // The posted date is reset to "" whenever the server has no
                                    // date, so an earlier value is not sent back.
                                    anniversaryDate=!jsonObject.getString("doa").equals("0000-00-00")&&!jsonObject.getString("doa").equals("null")
                                            &&jsonObject.getString("doa").length()>=1?jsonObject.getString("doa"):"";
                                    if(!jsonObject.getString("dob").equals("0000-00-00")&&!jsonObject.getString("dob").equals("null")&&jsonObject.getString("dob").length()>=1){
                                        birthdayText.setText(new SimpleDateFormat("dd-MM-yyyy",Locale.US).format(new SimpleDateFormat("yyyy-MM-dd",Locale.US).parse(jsonObject.getString("dob"))));
                                    }
                                    birthDate=!jsonObject.getString("dob").equals("0000-00-00")&&!jsonObject.getString("dob").equals("null")
                                            &&jsonObject.getString("dob").length()>=1?jsonObject.getString("dob"):"";
                                    if(!jsonObject.getString("latitude").equals("null")&&jsonObject.getString("latitude").length()>=1){
                                        latitudeText.setText(jsonObject.getString("latitude"));
                                    }
                                    if(!jsonObject.getString("longitude").equals("null")&&jsonObject.getString("longitude").length()>=1){
                                        longitudeText.setText(jsonObject.getString("longitude"));
                                    }
                                    try {
                                        // Reverse-geocodes only when both coordinate texts are
                                        // longer than one character. An empty result list or a
                                        // non-numeric text throws, and the catch keeps the
                                        // previous address.
                                        if(latitudeText.getText().length()>1&&longitudeText.getText().length()>1) {
                                            Geocoder geocoder = new Geocoder(CRM_Update_Customer.this, Locale.US);
                                            List<Address> addresses = geocoder.getFromLocation(Double.valueOf(latitudeText.getText().toString()), Double.valueOf(longitudeText.getText().toString()), 1);
                                            fullAddressText.setText(addresses.get(0).getAddressLine(0));
                                        }
                                    }catch (Exception e){e.printStackTrace();}
                                    if(!jsonObject.getString("addr_str").equals("null")&&jsonObject.getString("addr_str").length()>=1){
                                        streetInput.setText(jsonObject.getString("addr_str"));
                                    }
                                    // A URL equal to the bare uploads folder has no file name, so
                                    // it is treated the same as no image.
                                    if(!jsonObject.getString("cust_image").equals("null")&&jsonObject.getString("cust_image").length()>=1&&!jsonObject.getString("cust_image").equals("http://office-app.example/backend/web/uploads/landmark/")){
                                        try {
                                            Picasso.get().load(jsonObject.getString("cust_image")).into(profileImage);
                                            try {
                                                URL url = new URL(jsonObject.getString("cust_image"));
                                                // Picasso only displays the image. The separate
                                                // download produces the Base64 text, so an unchanged
                                                // stored photo still passes submit's photo check.
                                                new PhotoDownloadTask().execute(url);
                                            } catch (MalformedURLException e) {
                                                e.printStackTrace();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }else {
                                        // With no stored image, profileImageBase64 is cleared, so
                                        // submit will ask for a camera photo.
                                        profileImage.setImageResource(R.drawable.default_image);
                                        profileImageBase64 = "";
                                    }
                                    try {
                                        // Each dropdown block has its own catch, so a missing key
                                        // or bad index skips only that dropdown. findIndexByCode
                                        // maps the stored id to a position, with 0 used for
                                        // unknown ids.
                                        if (!jsonObject.getString("addr_city").equals("null") && jsonObject.getString("addr_city").length() >= 1) {
                                            if (cityList.size( )> 0) {
                                                citySpinner.setText(cityList.get(findIndexByCode(jsonObject.getString("addr_city"), "C")).getName());
                                                citySpinner.setSelection(findIndexByCode(jsonObject.getString("addr_city"), "C"));
                                                cityIndex = findIndexByCode(jsonObject.getString("addr_city"), "C");
                                                Log.e("SpinnerPosition",cityIndex+"");
                                            }
                                        }
                                    }catch (Exception e){}
                                    try {
                                        if (!jsonObject.getString("state").equals("null") && jsonObject.getString("state").length() >= 1) {
                                            if (stateList.size() > 0) {
                                                stateSpinner.setText(stateList.get(findIndexByCode(jsonObject.getString("state"), "S")).getName());
                                                stateSpinner.setSelection(findIndexByCode(jsonObject.getString("state"), "S"));
                                                stateIndex = findIndexByCode(jsonObject.getString("state"), "S");
                                                Log.e("locationSpinnerPosition", "" + stateIndex);
                                            }
                                        }
                                    }catch (Exception w){}
                                    try {
                                        if (!jsonObject.getString("addr_loc").equals("null") && jsonObject.getString("addr_loc").length() >= 1) {
                                            if (localityList.size() > 0) {
                                                localitySpinner.setText(localityList.get(findIndexByCode(jsonObject.getString("addr_loc"), "L")).getName());
                                                localitySpinner.setSelection(findIndexByCode(jsonObject.getString("addr_loc"), "L"));
                                                localityIndex = findIndexByCode(jsonObject.getString("addr_loc"), "L");
                                            }
                                        }
                                    }catch (Exception e){}
                                    try {
                                        if (!jsonObject.getString("customer_type").equals("null") && jsonObject.getString("customer_type").length() >= 1) {
                                            Log.e("customerArrayList",""+customerTypeList.size());
                                            if (customerTypeList.size() > 0) {
                                                // The customer type is restored by index only.
                                                // submit reads it back through getSelectedIndex.
                                                customerTypeSpinner.setSelectedIndex(findIndexByCode(jsonObject.getString("customer_type"),"T"));
                                                 Log.e("SpinnerPosition",""+findIndexByCode(jsonObject.getString("customer_type"),"T"));
                                            }
                                        }
                                    }catch (Exception e){}
                                }
                            }
                        }
                    }catch (Exception e){e.printStackTrace();}
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or server error only a toast is shown, and the form keeps
                    // whatever it had.
                    Toast.makeText(CRM_Update_Customer.this, "Problem occured,Try Again", Toast.LENGTH_SHORT).show();
                }
            }){
                @Override
                protected Map<String, String> getParams() {
                    Map<String,String> map=new HashMap<>();
                    map.put("cust_id",customerId);
                    return map;
                }
            };
            // Queued on the shared Volley queue. The response arrives asynchronously after
            // onCreate returns.
            VolleySingleton.getInstance(this).addToRequestQueue(loadStateCityLocalityList);
        }catch (Exception e){e.printStackTrace();}
    }
    /**
     * Same request and parsing as loadCustomerDetails, but it shows a blocking dialog.
     * loadDropdownData calls it once the lists are filled, so the dropdown selections can resolve.
     */
    void loadCustomerDetailsWithProgress(){
        try {
            ProgressDialog progressDialog=ProgressDialog.show(this,"","Please Wait",false,false);
            ProgressBar progressBar=(ProgressBar)progressDialog.findViewById(android.R.id.progress);
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"),PorterDuff.Mode.SRC_IN);
            StringRequest loadStateCityLocalityList=new StringRequest(1, ApiUrls.getCustomerOtherDetailUrl, new Response.Listener() {
                @Override
                public void onResponse(Object result) {
                    String response = (String) result;
                    // The dialog is dismissed before parsing, so a parse failure does not leave it
                    // on screen.
                    progressDialog.dismiss();
                    Log.e("Ress",response);
                    try {
                        JSONObject object=new JSONObject(response);
                        if(object.getString("status").equals("true")){
                            JSONArray array=object.getJSONArray("response");
                            if(array.length()>0){
                                // a failure outside the guarded parts stops reading the remaining entries
                                for(int i =0;i<array.length();i++){
                                    JSONObject jsonObject=array.getJSONObject(i);
                                    if(!jsonObject.getString("name").equals("null")&&jsonObject.getString("name").length()>=1){
                                        nameInput.setText(jsonObject.getString("name"));
                                    }
                                    if(!jsonObject.getString("mobile").equals("null")&&jsonObject.getString("mobile").length()>=1){
                                        mobileInput.setText(jsonObject.getString("mobile"));

                                    }
                                    if(!jsonObject.getString("email").equals("null")&&jsonObject.getString("email").length()>=1){
                                        emailInput.setText(jsonObject.getString("email"));
                                    }
                                    if(!jsonObject.getString("doa").equals("0000-00-00")&&!jsonObject.getString("doa").equals("null")&&jsonObject.getString("doa").length()>=1){
                                        anniversaryText.setText(new SimpleDateFormat("dd-MM-yyyy",Locale.US).format(new SimpleDateFormat("yyyy-MM-dd",Locale.US).parse(jsonObject.getString("doa"))));
                                    }
                                    anniversaryDate=!jsonObject.getString("doa").equals("0000-00-00")&&!jsonObject.getString("doa").equals("null")
                                            &&jsonObject.getString("doa").length()>=1?jsonObject.getString("doa"):"";
                                    if(!jsonObject.getString("dob").equals("0000-00-00")&&!jsonObject.getString("dob").equals("null")&&jsonObject.getString("dob").length()>=1){
                                        birthdayText.setText(new SimpleDateFormat("dd-MM-yyyy",Locale.US).format(new SimpleDateFormat("yyyy-MM-dd",Locale.US).parse(jsonObject.getString("dob"))));
                                    }
                                    birthDate=!jsonObject.getString("dob").equals("0000-00-00")&&!jsonObject.getString("dob").equals("null")
                                            &&jsonObject.getString("dob").length()>=1?jsonObject.getString("dob"):"";
                                    if(!jsonObject.getString("latitude").equals("null")&&jsonObject.getString("latitude").length()>=1){
                                        latitudeText.setText(jsonObject.getString("latitude"));
                                    }
                                    if(!jsonObject.getString("longitude").equals("null")&&jsonObject.getString("longitude").length()>=1){
                                        longitudeText.setText(jsonObject.getString("longitude"));
                                    }
                                    try {
                                        if(latitudeText.getText().length()>1&&longitudeText.getText().length()>1) {
                                            Geocoder geocoder = new Geocoder(CRM_Update_Customer.this, Locale.US);
                                            List<Address> addresses = geocoder.getFromLocation(Double.valueOf(latitudeText.getText().toString()), Double.valueOf(longitudeText.getText().toString()), 1);
                                            fullAddressText.setText(addresses.get(0).getAddressLine(0));
                                        }
                                    }catch (Exception e){e.printStackTrace();}
                                    if(!jsonObject.getString("addr_str").equals("null")&&jsonObject.getString("addr_str").length()>=1){
                                        streetInput.setText(jsonObject.getString("addr_str"));
                                    }
                                    if(!jsonObject.getString("cust_image").equals("null")&&jsonObject.getString("cust_image").length()>=1&&!jsonObject.getString("cust_image").equals("http://office-app.example/backend/web/uploads/landmark/")){
                                        try {
                                            Picasso.get().load(jsonObject.getString("cust_image")).into(profileImage);
                                            try {
                                                URL url = new URL(jsonObject.getString("cust_image"));
                                                new CRM_Update_Customer.PhotoDownloadTask().execute(url);
                                            } catch (MalformedURLException e) {
                                                e.printStackTrace();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }else {
                                        profileImage.setImageResource(R.drawable.default_image);
                                        profileImageBase64 = "";
                                    }
                                    try {
                                        if (!jsonObject.getString("addr_city").equals("null") && jsonObject.getString("addr_city").length() >= 1) {
                                            if (cityList.size( )> 0) {
                                                citySpinner.setText(cityList.get(findIndexByCode(jsonObject.getString("addr_city"), "C")).getName());
                                                citySpinner.setSelection(findIndexByCode(jsonObject.getString("addr_city"), "C"));
                                                cityIndex = findIndexByCode(jsonObject.getString("addr_city"), "C");
                                                Log.e("SpinnerPosition",cityIndex+"");
                                            }
                                        }
                                    }catch (Exception e){}
                                    try {
                                        if (!jsonObject.getString("state").equals("null") && jsonObject.getString("state").length() >= 1) {
                                            if (stateList.size() > 0) {
                                                stateSpinner.setText(stateList.get(findIndexByCode(jsonObject.getString("state"), "S")).getName());
                                                stateSpinner.setSelection(findIndexByCode(jsonObject.getString("state"), "S"));
                                                stateIndex = findIndexByCode(jsonObject.getString("state"), "S");
                                                Log.e("locationSpinnerPosition", "" + stateIndex);
                                            }
                                        }
                                    }catch (Exception w){}
                                    try {
                                        if (!jsonObject.getString("addr_loc").equals("null") && jsonObject.getString("addr_loc").length() >= 1) {
                                            if (localityList.size() > 0) {
                                                localitySpinner.setText(localityList.get(findIndexByCode(jsonObject.getString("addr_loc"), "L")).getName());
                                                localitySpinner.setSelection(findIndexByCode(jsonObject.getString("addr_loc"), "L"));
                                                localityIndex = findIndexByCode(jsonObject.getString("addr_loc"), "L");
                                            }
                                        }
                                    }catch (Exception e){}
                                    try {
                                        if (!jsonObject.getString("customer_type").equals("null") && jsonObject.getString("customer_type").length() >= 1) {
                                            Log.e("customerArrayList",""+customerTypeList.size());
                                            if (customerTypeList.size() > 0) {
                                                customerTypeSpinner.setSelectedIndex(findIndexByCode(jsonObject.getString("customer_type"),"T"));
                                                Log.e("SpinnerPosition",""+findIndexByCode(jsonObject.getString("customer_type"),"T"));
                                            }
                                        }
                                    }catch (Exception e){}
                                }
                            }
                        }
                    }catch (Exception e){e.printStackTrace();}
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors only close the dialog, with no message to the user.
                    progressDialog.dismiss();
                }
            }){
                @Override
                protected Map<String, String> getParams() {
                    Map<String,String> map=new HashMap<>();
                    map.put("cust_id",customerId);
                    return map;
                }
            };
            VolleySingleton.getInstance(this).addToRequestQueue(loadStateCityLocalityList);
        }catch (Exception e){e.printStackTrace();}
    }
    /**
     * Fetches the four lookup lists behind a non-cancelable progress dialog. It then chains the
     * detail load, so stored ids are mapped only after the lists exist.
     */
    void loadDropdownData(){
        try {
            ProgressDialog progressDialog=ProgressDialog.show(this,"","Please Wait",false,false);
            ProgressBar progressBar=(ProgressBar)progressDialog.findViewById(android.R.id.progress);
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"),PorterDuff.Mode.SRC_IN);
            StringRequest loadStateCityLocalityList=new StringRequest(1, ApiUrls.getStateCityLocalityUrl, new Response.Listener() {
                @Override
                public void onResponse(Object result) {
                    String response = (String) result;
                    progressDialog.dismiss();
                    Log.e("Ress",response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equals("true")) {
                            JSONArray stateArray = jsonObject.getJSONArray("stateList");
                            JSONArray cityArray = jsonObject.getJSONArray("cityList");
                            JSONArray localityArray = jsonObject.getJSONArray("locationList");
                            JSONArray customerTypeArray = jsonObject.getJSONArray("customerTypeList");
                            JSONObject object;
                            // Entries are appended to the list fields without clearing them first,
                            // so a second call would add each entry again.
                            for (int i = 0; i < stateArray.length(); i++) {
                                object = stateArray.getJSONObject(i);
                                stateList.add(new Locality(object.getString("state"), object.getString("state_id")));
                            }
                            for (int i = 0; i < cityArray.length(); i++) {
                                object = cityArray.getJSONObject(i);
                                cityList.add(new Locality(object.getString("cityName"), object.getString("cityId")));
                            }
                            for (int i = 0; i < localityArray.length(); i++) {
                                object = localityArray.getJSONObject(i);
                                localityList.add(new Locality(object.getString("location"), object.getString("locationId")));
                            }
                            for (int i = 0; i < customerTypeArray.length(); i++) {
                                object = customerTypeArray.getJSONObject(i);
                                customerTypeList.add(new Locality(object.getString("name"), object.getString("id")));
                            }

                            // The name arrays are built in list order, which keeps spinner
                            // position i pointing at list entry i for every index used later.
                            String[] state_name = new String[stateList.size()];
                            String[] city_name = new String[cityList.size()];
                            String[] locality_name = new String[localityList.size()];
                            String[] type_name = new String[customerTypeList.size()];

                            for (int i = 0; i < stateList.size(); i++) {
                                state_name[i] =  stateList.get(i).getName();
                            }
                            for (int i = 0; i < cityList.size(); i++) {
                                city_name[i] = cityList.get(i).getName();
                            }
                            for (int i = 0; i < localityList.size(); i++) {
                                locality_name[i] = localityList.get(i).getName();
                            }
                            for (int i = 0; i < customerTypeList.size(); i++) {
                                type_name[i] = customerTypeList.get(i).getName();
                            }
                            List<String> typeList = new LinkedList<String>(Arrays.asList(type_name));
                            customerTypeSpinner.setItems(typeList);
                            stateSpinner.setItems(state_name);
                            citySpinner.setItems(city_name);
                            localitySpinner.setItems(locality_name);
                            // Chained here rather than run independently, so the selections in the
                            // detail response find filled lists.
                            loadCustomerDetailsWithProgress();
                        }
                    } catch (Exception e) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                }
            }){
                @Override
                protected Map<String, String> getParams() {
                    Map<String,String> map=new HashMap<>();
                    map.put("cust_id",customerId);
                    return map;
                }
            };
            VolleySingleton.getInstance(this).addToRequestQueue(loadStateCityLocalityList);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Handles two request codes: 1000 from openPlacePicker and 101 from Open_Camera. Results other
     * than RESULT_OK only clear mapOpening for the picker and are otherwise ignored.
     */
    @Override
    public void onActivityResult(int IntentWrap,int resultWrap,Intent intent)
    {
        // The request code is named IntentWrap and the result code resultWrap.
        super.onActivityResult(IntentWrap, resultWrap, intent);
        // mapOpening is cleared for a picker return even when the user cancels, so the location
        // button can reopen the picker.
        if (IntentWrap == 1000) {
            mapOpening = false;
        }
        if (resultWrap == Activity.RESULT_OK)
        {
            // Any successful result clears mapOpening, including the location-settings resolution
            // started with code 199.
            mapOpening = false;
            if (IntentWrap == 1000)
            {
                Place place = PlacePicker.getPlace(intent, this);

                // The coordinates are turned into strings here. The same strings are shown, passed
                // to resolveAddress and later posted from the text views.
                latitude = String.valueOf(place.getLatLng().latitude);
                longitude = String.valueOf(place.getLatLng().longitude);
                rawAddress = "" + String.format("%s", place.getAddress());
                // Apostrophes are stripped from the picked address. For example, "O'Hara Road" is
                // shown as "OHara Road".
                if(rawAddress.contains("'")){
                    address=rawAddress.replaceAll("'","");
                }else {
                    address=rawAddress;
                }
                fullAddressText.setText(address);
                latitudeText.setText(latitude);
                longitudeText.setText(longitude);
                // Reopens cityReceiver so the next city_name broadcast fills state, city and
                // locality for the picked point.
                receiverActive = true;
                resolveAddress(latitude,longitude);
            }
            else if(IntentWrap == 101){
                // Only the small thumbnail the camera app returns in the "data" extra is used.
                // Without that extra, nothing changes.
                if(intent != null)
                {

                    if(intent.hasExtra("data")){
                        Bitmap imgBitmap=(Bitmap)intent.getExtras().get("data");
                        ByteArrayOutputStream stream=new ByteArrayOutputStream();
                        // JPEG at quality 80. Base64.DEFAULT inserts line breaks into the encoded
                        // text, and that text is posted as is.
                        imgBitmap.compress(Bitmap.CompressFormat.JPEG,80,stream);
                        profileImage.setImageBitmap(imgBitmap);
                        profileImageBase64=android.util.Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                        // Stops a PhotoDownloadTask that is still running from replacing this
                        // photo.
                        cameraPhotoTaken = true;
                        Log.e("Img1",profileImageBase64);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crm_update_customer);
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        database=new AttendanceDbHelper(this);
        // The API client is connected here and disconnected in onDestroy. The location button uses
        // it for the settings check.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(com.google.android.gms.location.LocationServices.API)
                .build();
        googleApiClient.connect();
        getSupportActionBar().setTitle("Update Outlet/Retailer");
        hideKeyboard();
        try {
            // A missing extra leaves customerId null, and that value is then sent as cust_id.
            customerId=getIntent().getStringExtra("Cust_Id");
        }catch (Exception e){e.printStackTrace();}
        try {
            // Only the first row of user_detail is read. Without a row, employeeId and userId stay
            // empty strings.
            Cursor info = database.runQuery("select name,tkcid,emp_id,office_id,main_designation_id,user_id from user_detail");
            if (info.moveToFirst()) {
                employeeId = info.getString(info.getColumnIndex("emp_id"));
                userId = info.getString(info.getColumnIndex("user_id"));
            }
            info.close();
        } catch (Exception e) {e.printStackTrace();}
        // Today's date seeds both date pickers.
        calendar=Calendar.getInstance();
        currentYear=calendar.get(Calendar.YEAR);
        currentMonth=calendar.get(Calendar.MONTH);
        currentDay=calendar.get(Calendar.DATE);
        customerTypeSpinner=(MaterialSpinner)findViewById(R.id.spnCustomerType);
        statusSpinner=(MaterialSpinner)findViewById(R.id.spnCustomerStatus);
        profileImage=(CircleImageView)findViewById(R.id.pic_attend);
        otherCityLayout=(LinearLayout)findViewById(R.id.lnrOtherCityName);
        otherLocalityLayout=(LinearLayout)findViewById(R.id.lnrOtherLocalityName);
        mapButton=(ImageView)findViewById(R.id.imgViewShowMap);
        locationButton=(ImageView)findViewById(R.id.imageViewLocation);
        latitudeText=(TextView)findViewById(R.id.txtLat);
        longitudeText=(TextView)findViewById(R.id.txtLong);
        locationText=(TextView)findViewById(R.id.txtLocation);
        refreshButton = (ImageView) findViewById(R.id.imgRefreshLocation);
        refreshSpinAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        stateSpinner = (JRSpinner) findViewById(R.id.spinForState);
        citySpinner = (JRSpinner) findViewById(R.id.spinForCity);
        localitySpinner = (JRSpinner) findViewById(R.id.spinForLocality);
        // Starts the list load and then the detail load. The network check at the end of onCreate
        // also starts a plain detail load, and each of the two may finish first.
        loadDropdownData();
        customerStatusArray=getResources().getStringArray(R.array.customer_status);
        List<String> statusList = new LinkedList<String>(Arrays.asList(customerStatusArray));
        statusSpinner.setItems(statusList);
        addressLayout=(LinearLayout)findViewById(R.id.lnrEditAddress);
        statusSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // Position 0 in the status spinner means no status, and submit then posts "0".
                customerStatus = (position != 0 ? item.toString() : "");
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh must run before the gate is reopened, and the animation starts after
                // refreshLocation has cleared the previous one.
                refreshLocation();
                receiverActive = true;
                refreshButton.startAnimation(refreshSpinAnimation);
            }
        });
        otherCityInput = (EditText) findViewById(R.id.edtOtherCity);
        otherLocalityInput = (EditText) findViewById(R.id.edtOtherLocality);
        fullAddressText = (TextView) findViewById(R.id.edtFullAddress);
        citySpinner.setOnItemClickListener(new jrizani.jrspinner.JRSpinner.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Choosing the id "0" city shows the other-city input. Choosing a real city hides
                // it and clears it.
                if (cityList.get(position).getId().equals("0")) {
                    otherCityInput.setVisibility(View.VISIBLE);
                    otherCityLayout.setVisibility(View.VISIBLE);
                } else {
                    otherCityInput.setText("");
                    otherCityInput.setVisibility(View.GONE);
                    otherCityLayout.setVisibility(View.GONE);
                }
                cityIndex = position;
            }
        });
        stateSpinner.setOnItemClickListener(new jrizani.jrspinner.JRSpinner.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Only the position is stored. submit looks up the id from stateList.
                stateIndex = position;
            }
        });
        localitySpinner.setOnItemClickListener(new jrizani.jrspinner.JRSpinner.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Same id "0" rule as for cities, applied to the other-locality input.
                if (localityList.get(position).getId().equals("0")) {
                    otherLocalityInput.setVisibility(View.VISIBLE);
                    otherLocalityLayout.setVisibility(View.VISIBLE);
                } else {
                    otherLocalityInput.setText("");
                    otherLocalityInput.setVisibility(View.GONE);
                    otherLocalityLayout.setVisibility(View.GONE);
                }
                localityIndex = position;
            }
        });
        nameInput = (EditText) findViewById(R.id.edtCustomerName);
        mobileInput = (EditText) findViewById(R.id.edtCustomerMobileNumber);
        emailInput = (EditText) findViewById(R.id.edtMailId);
        birthdayText = (TextView) findViewById(R.id.edtDob);
        anniversaryText = (TextView) findViewById(R.id.edtDoa);
        streetInput = (EditText) findViewById(R.id.edtStreet);
        birthdayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBirthdayPicker();
            }
        });
        anniversaryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAnniversaryPicker();
            }
        });
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks stay disabled during the bounce and are re-enabled in each branch of the
                // delayed handler.
                boundAnimation(mapButton);
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Waits half a second off the main thread so the bounce can play, then
                            // goes back to the UI thread to read the views.
                            Thread.sleep(500);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // An empty text or "0.0" counts as no location.
                                        if (!latitudeText.getText().toString().trim().equals("") && !latitudeText.getText().toString().trim().equals("0.0")) {
                                            if (new DeviceStateHelper().isNetworkAvailable()) {
                                                mapButton.setClickable(true);
                                                // Locale.ENGLISH keeps a dot as the decimal
                                                // separator. For example, 12.5 and 77.25 become
                                                // geo:12.500000,77.250000.
                                                String geoUri = String.format(Locale.ENGLISH, "geo:%f,%f", Double.valueOf(latitudeText.getText().toString().trim()), Double.valueOf(longitudeText.getText().toString().trim()));
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
                                                startActivity(intent);
                                            } else {
                                                mapButton.setClickable(true);
                                                Toast.makeText(CRM_Update_Customer.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            mapButton.setClickable(true);
                                            Toast.makeText(CRM_Update_Customer.this, "Location not available, Click refresh button to get it", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                });
                thread.start();
            }
        });
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final LocationManager manager = (LocationManager) CRM_Update_Customer.this.getSystemService(Context.LOCATION_SERVICE);
                    // With GPS off, a settings check is made instead of opening the picker. The
                    // user has to tap again after enabling location.
                    if (!manager.isProviderEnabled( LocationManager.GPS_PROVIDER))
                    {
                        LocationRequest locationRequest = LocationRequest.create();
                        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                        // High accuracy, with a 30 second interval and a 5 second fastest
                        // interval. setAlwaysShow asks for the dialog to be shown even if the user
                        // turned it down before.
                        locationRequest.setInterval(30 * 1000L);
                        locationRequest.setFastestInterval(5 * 1000L);

                        com.google.android.gms.location.LocationSettingsRequest.Builder builder = new com.google.android.gms.location.LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

                        builder.setAlwaysShow(true);
                        com.google.android.gms.location.LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build())
                                .setResultCallback(new ResultCallback<com.google.android.gms.location.LocationSettingsResult>() {
                                    @Override
                                    public void onResult(com.google.android.gms.location.LocationSettingsResult locationSettingsResult) {
                                        com.google.android.gms.common.api.Status status = locationSettingsResult.getStatus();
                                        // Only RESOLUTION_REQUIRED starts the system dialog, under
                                        // request code 199. Other statuses do nothing.
                                        if (status.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED)
                                        {
                                            try {
                                                status.startResolutionForResult(CRM_Update_Customer.this, 199);
                                            } catch (IntentSender.SendIntentException e) {
                                            }
                                        }
                                    }
                                });
                    }else {
                        // mapOpening stops a second tap from launching another picker while the
                        // first is opening.
                        if(!mapOpening){
                            mapOpening = true;
                            openPlacePicker();
                        }else {
                            Toast.makeText(CRM_Update_Customer.this,"Map is opening...",Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {e.printStackTrace();}
            }
        });
        // This detail load runs without a dialog, in addition to the one loadDropdownData chains.
        if (new DeviceStateHelper().isNetworkAvailable()) {
            loadCustomerDetails();
        } else {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the connect made in onCreate.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        // The receivers were normally unregistered in onPause already. Unregistering again throws
        // IllegalArgumentException, which is swallowed here.
        try {
            if (locationReceiver != null) {
                unregisterReceiver(locationReceiver);
            }
        } catch (Exception rc) {
        }
        try {
            if (cityReceiver != null) {
                unregisterReceiver(cityReceiver);
            }
        } catch (Exception rc) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        // The toolbar's up arrow acts like the back key.
        if(id== android.R.id.home){
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Receivers live only while the activity is resumed, so broadcasts sent while it is paused
        // are missed.
        try {
            if (locationReceiver != null) {
                unregisterReceiver(locationReceiver);
            }
        } catch (Exception rc) {
        }
        try {
            if (cityReceiver != null) {
                unregisterReceiver(cityReceiver);
            }
        } catch (Exception rc) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registered on every resume, to pair with the unregister in onPause.
        IntentFilter LocationUpdate = new IntentFilter("Update_Location_API");
        registerReceiver(locationReceiver, LocationUpdate);///register for latitude longitude
        IntentFilter cityFilter = new IntentFilter("city_name");
        registerReceiver(cityReceiver, cityFilter);/////register for city name
    }
    public void show_Address(View view){
        // Reveals the address section that is hidden in the layout.
        addressLayout.setVisibility(View.VISIBLE);
    }
    /**
     * Checks are made in this order: name, mobile, email, photo, then longitude. Only the first
     * failing check gives a toast.
     */
    public void submit(View view) {
        if (!nameInput.getText().toString().trim().isEmpty()) {
            if (isMobileValid()) {
                if (isEmailValid()) {
                    // Requires an encoded photo, either from the camera or from the downloaded
                    // stored image.
                    if(profileImageBase64.length()>1) {
                        try {
                            // Parses the shown dd-MM-yyyy text. Empty or unparseable text throws,
                            // and the field keeps its previous value.
                            anniversaryIso = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(anniversaryText.getText().toString().trim()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            birthIso = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(birthdayText.getText().toString().trim()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Only the longitude text is checked. It must be non-empty and not "0.0".
                        if (!longitudeText.getText().toString().equals("") && !longitudeText.getText().toString().equals("0.0")) {
                            try {
                                ProgressDialog progressDialog = ProgressDialog.show(this, "", "Please Wait", false, false);
                                ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(android.R.id.progress);
                                progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"), PorterDuff.Mode.SRC_IN);
                                StringRequest updateCustomerRequest = new StringRequest(1, ApiUrls.updateCustomerDetailUrl, new Response.Listener() {
                                    @Override
                                    public void onResponse(Object result) {
                                        String response = (String) result;
                                        progressDialog.dismiss();
                                        Log.e("Ress",response);
                                        try {
                                            JSONObject object = new JSONObject(response);
                                            // Both branches build the same toast, so the server's
                                            // message is shown whatever the status.
                                            Toast message = object.getString("status").equals("true") ? Toast.makeText(CRM_Update_Customer.this, object.getString("message"), Toast.LENGTH_SHORT) : Toast.makeText(CRM_Update_Customer.this, object.getString("message"), Toast.LENGTH_SHORT);
                                            message.show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // A failed request only closes the dialog, and the form
                                        // stays as it was for another try.
                                        progressDialog.dismiss();
                                    }
                                }) {
                                    @Override
                                    protected Map<String, String> getParams() {
                                        Map<String, String> map = new HashMap<>();
                                        map.put("emp_id", employeeId);
                                        map.put("userId", userId);
                                        map.put("latitude",latitudeText.getText().toString().trim());
                                        map.put("longitude",longitudeText.getText().toString().trim());
                                        map.put("otherLocality",otherLocalityInput.getText().toString().trim());
                                        map.put("otherCity",otherCityInput.getText().toString().trim());
                                        map.put("street",streetInput.getText().toString().trim());
                                        map.put("doa",anniversaryDate);
                                        map.put("dob",birthDate);
                                        map.put("email",emailInput.getText().toString().trim());
                                        map.put("mbNumber",mobileInput.getText().toString().trim());
                                        map.put("name",nameInput.getText().toString().trim());
                                        // An empty status becomes "0", which is the value for
                                        // position 0 of the status spinner.
                                        map.put("cust_status",customerStatus.isEmpty() ? "0" : customerStatus);
                                        map.put("cust_img",profileImageBase64);
                                        map.put("cust_id",customerId);
                                        // An index of -1 or one outside the list throws, and the
                                        // catch sends an empty id instead.
                                        try {
                                            map.put("locality",localityList.get(localityIndex).getId());
                                        }catch (Exception e){map.put("locality","");}
                                        try {
                                            map.put("city",cityList.get(cityIndex).getId());
                                        }catch (Exception e){map.put("city","");}
                                        try {
                                            map.put("state",stateList.get(stateIndex).getId());
                                        }catch (Exception e){map.put("state","");}
                                        try {
                                            // Relies on customerTypeList and the type spinner
                                            // sharing order. With no selection the lookup throws
                                            // and an empty type is sent.
                                            map.put("cust_type", customerTypeList.get(customerTypeSpinner.getSelectedIndex()).getId());
                                        }catch (Exception e){map.put("cust_type","");}
                                        return map;
                                    }
                                };
                                VolleySingleton.getInstance(this).addToRequestQueue(updateCustomerRequest);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(this, "Click refresh button to get lat long", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(this,"Take profile photo",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    emailInput.setFocusable(true);
                    showToast("Enter valid email id");
                }
            } else {
                mobileInput.setFocusable(true);
                showToast("Enter valid mobile number");
            }
        } else {
            showToast("Enter outlet/retailer name");
            nameInput.setFocusable(true);
        }
    }
    /**
     * Downloads the existing customer image and stores it as Base64 in profileImageBase64 when it
     * finishes, unless a camera photo has been taken in the meantime. doInBackground runs off the
     * main thread.
     */
    private class PhotoDownloadTask extends AsyncTask<URL, Void, Bitmap> {
        private String encodedImage;

        /**
         * Runs off the main thread and uses only the first URL passed to execute.
         */
        protected Bitmap doInBackground(URL... urls) {
            URL url = urls[0];
            Bitmap bitmap = null;
            try {
                // The stream is closed in finally, even when decoding fails.
                InputStream inputStream = url.openConnection().getInputStream();
                try {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } finally {
                    inputStream.close();
                }
                // A stream that cannot be decoded gives a null bitmap, so encodedImage stays null
                // and profileImageBase64 is left as it was.
                if (bitmap != null) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // Re-encodes as JPEG at quality 80, the same as a camera photo, whatever
                    // format the server stored.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        /**
         * Runs on the main thread, so writing profileImageBase64 here does not race with submit.
         */
        protected void onPostExecute(Bitmap bitmap) {
            if (encodedImage != null && !cameraPhotoTaken) {
                profileImageBase64 = encodedImage;
            }
            onImageDownloaded(bitmap);
        }
        /**
         * Called after every download, with a null bitmap when the download or decode failed.
         */
        protected void onImageDownloaded(Bitmap bitmap) {
        }
    }
}
