/*
 * Collects a new customer's details (name, mobile, email, two dates, street, type, status, state,
 * city, locality and a shop photo) and sends them to the server through AttendanceApiTask request
 * 77. onCreate first reads the employee id and office category from the local user_detail table,
 * takes one GPS fix and starts the request 76 master-data load of states, cities, localities and
 * customer types. Picking a state filters cities by parent id, and picking a city filters
 * localities the same way; entries with id "0" open a free-text "other" field. A location
 * broadcast starts a geocode whose "city_name" broadcast preselects the pickers once, and a camera
 * photo with no detected face is stamped with the time and coordinates and kept as Base64. submit
 * checks the fields in a fixed order and sends only when every check passes.
 */
package com.peltabex.office_attendance.CRM;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.peltabex.office_attendance.CRM_Map.AppLocationService;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.DampedCosineInterpolator;
import com.peltabex.office_attendance.model_classes.GPSTrackerJustForLatLong;
import com.peltabex.office_attendance.model_classes.HierarchyItem;
import com.peltabex.office_attendance.model_classes.Locality;
import com.github.abdularis.civ.CircleImageView;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import jrizani.jrspinner.JRSpinner;

import org.json.JSONArray;
import org.json.JSONObject;

public class CRM_Add_Customer extends AppCompatActivity {
    Toolbar toolbar;
    JRSpinner stateSpinner, citySpinner, localitySpinner;
    /**
     * Selected positions: stateIndex is a position in states, and cityIndex and localityIndex are
     * positions in filteredCities and filteredLocalities, not in the full lists. A value of -1
     * means nothing is chosen, and submit refuses to send while any of the three is -1.
     */
    int localityIndex = -1, cityIndex = -1, stateIndex = -1;
    MaterialSpinner typeSpinner, statusSpinner;
    int currentYear, currentMonth, currentDay;
    /**
     * Faces found by the latest detect call; detectFaces reads it after detection to decide
     * whether the photo is rejected or stamped.
     */
    private SparseArray<com.google.android.gms.vision.face.Face> faceResults;
    /**
     * Status text sent with the customer; it stays empty while the first status option is
     * selected.
     */
    String customerStatus = "";
    CircleImageView photoView;
    TextView dobText, doaText, fullAddressText;
    EditText nameEdit, streetEdit, mobileEdit, emailEdit, otherCityEdit, otherLocalityEdit;
    Calendar calendar;
    LinearLayout otherCityLayout, otherLocalityLayout;
    ArrayList<Locality> states = new ArrayList<>();
    /**
     * Entries currently shown in the city and locality spinners. They are rebuilt by the state and
     * city click handlers or by cityReceiver, and they are null until one of these has run.
     */
    ArrayList<Locality> filteredCities, filteredLocalities;
    public static final Pattern EMAIL_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
    /**
     * JPEG of the last accepted and stamped photo, encoded as Base64. It stays empty when no photo
     * was accepted and is sent as it is by submit.
     */
    String photoBase64 = "";
    /**
     * Full city and locality lists with their parent ids, filled by loadMasterData. customerTypes
     * holds only the types for the user's office category, after a leading placeholder entry.
     */
    ArrayList<HierarchyItem> cities = new ArrayList<>(), localities = new ArrayList<>(), customerTypes = new ArrayList<>();
    String[] statusOptions;
    AttendanceDbHelper dbHelper;
    /**
     * Read from user_detail in onCreate. ofcCategoryId chooses the toolbar title and filters the
     * customer types. Both stay empty strings when the query throws or returns no row.
     */
    String ofcCategoryId = "", empId = "";
    GPSTrackerJustForLatLong gpsTracker;
    /**
     * Coordinates from loadLocation. A value of 0.0 means no fix was taken; it skips the geocode
     * in onCreate but is still stamped on the photo and sent by submit.
     */
    double latitude = 0.0, longitude = 0.0;
    AppLocationService locationService;
    Bitmap capturedBitmap;

    private boolean isValidEmail(String email) {
        // matches() requires the whole string to fit EMAIL_PATTERN, so a valid address with extra
        // text around it fails.
        return EMAIL_PATTERN.matcher(email).matches();
    }

    /**
     * Keeps the name and id of each item in the same order and drops the parent id, so index i in
     * the result matches index i in items.
     */
    private ArrayList<Locality> toLocalities(ArrayList<HierarchyItem> items) {
        ArrayList<Locality> list = new ArrayList<>();
        for (HierarchyItem item : items) {
            list.add(new Locality(item.getName(), item.getId()));
        }
        return list;
    }

    /**
     * Spinner labels in list order, so a spinner position maps back to the same index in items.
     */
    private String[] namesOf(ArrayList<Locality> items) {
        String[] names = new String[items.size()];
        for (int index = 0; index < items.size(); index++) {
            names[index] = items.get(index).getName();
        }
        return names;
    }

    /**
     * With no focused view there is no window token to hide the keyboard from, so the method
     * returns without doing anything.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (v == null)
            return;
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void Open_Camera(View view) {
        // Request code 101 is the value onActivityResult checks before it sends the returned
        // thumbnail to face detection.
        Intent cInt = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cInt, 101);
    }

    /**
     * When GPS is off the user is offered the location settings, and latitude and longitude keep
     * their earlier values. Any exception is logged and also leaves the coordinates unchanged.
     */
    void loadLocation() {
        try {
            LocationManager service = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean enabled = service
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (!enabled) {
                showLocationSettingsDialog("GPS");
            } else {
                latitude = gpsTracker.getLatitude();
                longitude = gpsTracker.getLongitude();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stampPhoto(Bitmap bmp) {
        String todaysDate = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
        // The stamp is the current date and time on one line, then "lat, lng" on the next, e.g. "
        // 12.97, 77.59".
        String strAdd = todaysDate + " \n " + String.valueOf(latitude) + ", " + String.valueOf(longitude);
        TextPaint paint = new TextPaint(TextPaint.LINEAR_TEXT_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.RED);
        paint.setTextSize(getResources().getDimension(R.dimen.not_selected_tab));
        // The text wraps at the photo's width, so a long stamp breaks into more lines rather than
        // being clipped at the sides.
        StaticLayout mTextLayout = new StaticLayout(strAdd, paint, bmp.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
        Bitmap.Config bmpConfig = Bitmap.Config.ARGB_8888;
        Bitmap b = Bitmap.createBitmap(bmp);
        // copy(..., true) gives a mutable ARGB_8888 bitmap that the Canvas can draw on. The camera
        // bitmap itself is not drawn on.
        Bitmap bitmap = b.copy(bmpConfig, true);
        Canvas canvas = new Canvas(bitmap);
        canvas.save();
        // Moves the origin to 60 pixels above the bottom edge, so the text block starts in the
        // lower strip of the photo.
        canvas.translate(0, canvas.getHeight() - 60);
        mTextLayout.draw(canvas);
        canvas.restore();
        photoView.setVisibility(View.VISIBLE);
        photoView.setImageBitmap(bitmap);
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        // The stamped bitmap, not the raw thumbnail, is the one encoded at JPEG quality 80 and
        // later sent.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bs);
        byte[] b2 = bs.toByteArray();
        photoBase64 = Base64.encodeToString(b2, Base64.DEFAULT);
    }

    public void showLocationSettingsDialog(String title) {
        String message = title + " is not enabled! Want to go to settings menu?";
        // The title is used in both the dialog title and the message; for example "GPS" gives the
        // title "GPS SETTINGS".
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CRM_Add_Customer.this, R.style.MyDialogTheme);
        alertDialogBuilder.setTitle(title + " SETTINGS");
        alertDialogBuilder.setMessage(message).setPositiveButton("Settings",
                (dialog, id) -> {
                    Intent intentaaa = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intentaaa);
                })
                .setNegativeButton("Cancel",
                        (dialog, id) -> {
                            dialog.cancel();
                        });

        alertDialogBuilder.show();
    }

    /**
     * Opens at the date taken in onCreate and blocks future dates. The chosen date is written as
     * d-M-yyyy with the zero-based month made one-based, so day 5 with month index 2 shows as
     * 5-3-yyyy. submit later parses this text.
     */
    public void showDobPicker() {
        DatePickerDialog picker = new DatePickerDialog(CRM_Add_Customer.this, R.style.DialogTheme,
                (datePicker, year, month, day) -> {
                    dobText.setText(day + "-" + (month + 1) + "-" + year);
                },
                currentYear,
                currentMonth,
                currentDay
        );
        picker.getDatePicker().setMaxDate(System.currentTimeMillis());
        picker.show();
    }

    /**
     * Builds a face detector for each photo. When the detector is not operational, detect is
     * skipped and faceResults keeps whatever it held before.
     */
    public void detectFaces(Bitmap bitmap) {
        capturedBitmap = bitmap;
        com.google.android.gms.vision.face.FaceDetector detector = new com.google.android.gms.vision.face.FaceDetector.Builder(CRM_Add_Customer.this)
                .setTrackingEnabled(true)
                .setLandmarkType(1)
                .setMode(1)
                .build();
        if (detector.isOperational()) {
            com.google.android.gms.vision.Frame frame = new com.google.android.gms.vision.Frame.Builder().setBitmap(bitmap).build();
            faceResults = detector.detect(frame);
        }
        // The detector is released right after its single use because a new one is built for every
        // photo.
        detector.release();
        // Any result in faceResults rejects the photo with a toast and nothing is stamped or
        // stored. Only an empty or missing result reaches stampPhoto.
        if (faceResults != null && faceResults.size() > 0) {
            Toast.makeText(CRM_Add_Customer.this,
                    "You can't take photo of human face.You should take photo of shop", Toast.LENGTH_SHORT).show();
        } else {
            stampPhoto(bitmap);
        }
    }

    public void showToast(String msg) {
        Toast.makeText(CRM_Add_Customer.this, msg, Toast.LENGTH_SHORT).show();
    }

    public void boundAnimation(View view) {
        view.setClickable(false);
        final Animation anim = AnimationUtils.loadAnimation(CRM_Add_Customer.this, R.anim.bounce);
        view.startAnimation(anim);
        final double amplitude = 0.1;
        final double frequency = 10;
        anim.setInterpolator(new DampedCosineInterpolator(amplitude, frequency));
    }

    /**
     * Handles "Update_Location_API" broadcasts. A latitude of exactly 0 is treated as no fix and
     * ignored.
     */
    BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getDoubleExtra("lat", 0.0) != 0) {
                broadcastLatitude = intent.getDoubleExtra("lat", 0.0);
                broadcastLongitude = intent.getDoubleExtra("lng", 0.0);
                // The fix's address comes back on the "city_name" broadcast that cityReceiver reads.
                new GeocoderHelper().geocode(CRM_Add_Customer.this, broadcastLatitude, broadcastLongitude);

            }
        }
    };
    /**
     * While true, cityReceiver applies the geocoded address. It turns false after the first such
     * broadcast that arrives once states is loaded, so later fixes don't overwrite the user's
     * picks.
     */
    boolean cityReceiverActive = true;

    /**
     * Applies the address from a "city_name" broadcast. It shows the full address, then matches
     * the state, city and locality names exactly against the master lists. If a city or locality
     * has no match but its text is non-empty, the last entry of that list is selected and the text
     * goes into the matching "other" field.
     */
    BroadcastReceiver cityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (cityReceiverActive) {
                // If states is still empty the receiver stays active, so a broadcast that arrives
                // before the master data doesn't use up the single prefill.
                cityReceiverActive = states.isEmpty();
                fullAddressText.setVisibility(View.VISIBLE);
                fullAddressText.setText(intent.getStringExtra("cityName"));
                // Exact, case-sensitive name match; a null or unknown state gives -1 and the state
                // spinner is left alone.
                int index = findStateIndex(intent.getStringExtra("state"));
                if (index != -1) {
                    try {
                        // Spinner failures are only logged, so the city and locality prefill still
                        // runs.
                        stateSpinner.setText(states.get(index).getName());
                        stateSpinner.setSelection(index);
                        stateIndex = index;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                index = findCityIndex(intent.getStringExtra("city"));
                if (index != -1) {
                    try {
                        // The city spinner gets the full city list, not a list filtered by state.
                        // This keeps the index from findCityIndex a valid position in
                        // filteredCities.
                        filteredCities = toLocalities(cities);
                        citySpinner.setItems(namesOf(filteredCities));
                        // Id "0" marks the entry that needs a typed city name, so the other-city
                        // field is shown only for it.
                        if (cities.get(index).getId().equals("0")) {
                            otherCityEdit.setVisibility(View.VISIBLE);
                            otherCityLayout.setVisibility(View.VISIBLE);
                        } else {
                            otherCityEdit.setText("");
                            otherCityEdit.setVisibility(View.GONE);
                            otherCityLayout.setVisibility(View.GONE);
                        }
                        citySpinner.setText(cities.get(index).getName());
                        citySpinner.setSelection(index);
                        cityIndex = index;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // An unmatched non-empty city name selects the last entry in cities and copies
                    // the geocoded name into the other-city field. With an empty cities list the
                    // index is -1, get throws, and the exception is only logged.
                    if (intent.hasExtra("city") && intent.getStringExtra("city") != null && !intent.getStringExtra("city").equals("")) {
                        try {
                            filteredCities = toLocalities(cities);
                            citySpinner.setItems(namesOf(filteredCities));
                            citySpinner.setText(cities.get(cities.size() - 1).getName());
                            citySpinner.setSelection(cities.size() - 1);
                            cityIndex = cities.size() - 1;
                            otherCityEdit.setVisibility(View.VISIBLE);
                            otherCityLayout.setVisibility(View.VISIBLE);
                            otherCityEdit.setText(intent.getStringExtra("city"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                index = findLocalityIndex(intent.getStringExtra("locality"));
                if (index != -1) {
                    try {
                        // As with cities, the locality spinner gets every locality whatever city
                        // is selected, so findLocalityIndex positions are valid in
                        // filteredLocalities.
                        filteredLocalities = toLocalities(localities);
                        localitySpinner.setItems(namesOf(filteredLocalities));
                        if (localities.get(index).getId().equals("0")) {
                            otherLocalityEdit.setVisibility(View.VISIBLE);
                            otherLocalityLayout.setVisibility(View.VISIBLE);
                        } else {
                            otherLocalityEdit.setText("");
                            otherLocalityEdit.setVisibility(View.GONE);
                            otherLocalityLayout.setVisibility(View.GONE);
                        }
                        localitySpinner.setText(localities.get(index).getName());
                        localityIndex = index;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // getStringExtra returns null for a missing extra, so the null check alone
                    // covers an absent locality.
                    if (intent.getStringExtra("locality") != null && !intent.getStringExtra("locality").equals("")) {
                        try {
                            filteredLocalities = toLocalities(localities);
                            localitySpinner.setItems(namesOf(filteredLocalities));
                            localitySpinner.setText(localities.get(localities.size() - 1).getName());
                            localityIndex = localities.size() - 1;
                            otherLocalityEdit.setVisibility(View.VISIBLE);
                            otherLocalityLayout.setVisibility(View.VISIBLE);
                            otherLocalityEdit.setText(intent.getStringExtra("locality"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };


    /**
     * Coordinates from the last location broadcast with a nonzero latitude. They are used only for
     * geocoding; stamping and submit use latitude and longitude instead.
     */
    double broadcastLatitude = 0.0, broadcastLongitude = 0.0;

    /**
     * Linear exact-name search that returns the first matching position, or -1 for a null name or
     * no match. findCityIndex and findLocalityIndex follow the same rule over cities and
     * localities.
     */
    public int findStateIndex(String stateName) {
        if (stateName != null) {
            for (int index = 0; index < states.size(); index++) {
                if (stateName.equals(states.get(index).getName())) {
                    return index;
                }
            }
        }
        return -1;
    }

    /**
     * Works like showDobPicker, with the same bounds and d-M-yyyy text, but writes to doaText.
     */
    public void showDoaPicker() {
        DatePickerDialog picker = new DatePickerDialog(CRM_Add_Customer.this, R.style.DialogTheme,
                (datePicker, year, month, day) -> {
                    doaText.setText(day + "-" + (month + 1) + "-" + year);
                },
                currentYear,
                currentMonth,
                currentDay
        );
        picker.getDatePicker().setMaxDate(System.currentTimeMillis());
        picker.show();
    }

    public void cancel(View v) {
        finish();
    }

    public int findCityIndex(String cityName) {
        if (cityName != null) {
            for (int index = 0; index < cities.size(); index++) {
                if (cityName.equals(cities.get(index).getName())) {
                    return index;
                }
            }
        }
        return -1;
    }

    public void loadMasterData() {
        // Request 76 runs on AttendanceApiTask, and onPostExecute fills the lists on the UI
        // thread. progressDialog and response are inherited from the task.
        AttendanceApiTask task = new AttendanceApiTask(CRM_Add_Customer.this, 76) {
            @Override
            protected void onPostExecute(String bytes) {
                super.onPostExecute(bytes);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A response without status "true" leaves all lists as they were. Parse errors
                // empty the lists and show a message, so the pickers stay empty.
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // States, cities and localities are appended to the existing lists. Only
                        // customerTypes is rebuilt from scratch.
                        if (jsonObject.getString("status").equals("true")) {
                            JSONArray stateList = jsonObject.getJSONArray("stateList");
                            JSONArray cityList = jsonObject.getJSONArray("cityList");
                            JSONArray locationList = jsonObject.getJSONArray("locationList");
                            JSONArray customerTypeList = jsonObject.getJSONArray("customerTypeList");
                            for (int m = 0; m < stateList.length(); m++) {
                                JSONObject object = stateList.getJSONObject(m);
                                states.add(new Locality(object.getString("state"), object.getString("state_id")));
                            }
                            for (int m = 0; m < cityList.length(); m++) {
                                JSONObject object = cityList.getJSONObject(m);
                                cities.add(new HierarchyItem(object.getString("cityName"), object.getString("cityId")
                                        , object.getString("state_id")));
                            }
                            for (int m = 0; m < locationList.length(); m++) {
                                JSONObject object = locationList.getJSONObject(m);
                                localities.add(new HierarchyItem(object.getString("location"), object.getString("locationId")
                                        , object.getString("city_id")));
                            }
                            // With an empty customerTypeList the earlier customerTypes is kept. On
                            // first load that list is empty, so submit answers "Select type".
                            if (customerTypeList.length() > 0) {
                                customerTypes = new ArrayList<>();
                                // The placeholder at index 0 keeps typeSpinner positions aligned
                                // with customerTypes and lets submit treat index 0 as no
                                // selection. Its id is never sent, because submit requires an
                                // index above 0.
                                customerTypes.add(new HierarchyItem("Select Type", "100", ofcCategoryId));
                                for (int m = 0; m < customerTypeList.length(); m++) {
                                    JSONObject object = customerTypeList.getJSONObject(m);
                                    // Only types whose ofc_category_id equals the user's category
                                    // are kept. With an empty ofcCategoryId, only the placeholder
                                    // remains unless the server sends empty category ids.
                                    if (ofcCategoryId.equals(object.getString("ofc_category_id"))) {
                                        customerTypes.add(new HierarchyItem(object.getString("name"), object.getString("id")
                                                , object.getString("ofc_category_id")));
                                    }
                                }
                            }
                            String[] array1 = new String[states.size()];
                            String[] array2 = new String[cities.size()];
                            String[] array3 = new String[localities.size()];
                            String[] array4 = new String[customerTypes.size()];

                            for (int m = 0; m < states.size(); m++) {
                                array1[m] = states.get(m).getName();
                            }
                            for (int m = 0; m < cities.size(); m++) {
                                array2[m] = cities.get(m).getName();
                            }
                            for (int m = 0; m < localities.size(); m++) {
                                array3[m] = localities.get(m).getName();
                            }
                            for (int m = 0; m < customerTypes.size(); m++) {
                                array4[m] = customerTypes.get(m).getName();
                            }
                            List<String> list = new LinkedList<>(Arrays.asList(array4));
                            // Only the type and state spinners get items here. The city and
                            // locality spinners stay empty until a state or city is picked or
                            // cityReceiver fills them.
                            typeSpinner.setItems(list);
                            stateSpinner.setItems(array1);
                        }
                    } catch (Exception e) {
                        // Any parse error empties all four lists, so the pickers never show a
                        // half-loaded hierarchy.
                        states.clear();
                        cities.clear();
                        localities.clear();
                        customerTypes.clear();
                        Toast.makeText(CRM_Add_Customer.this, "Could not load data", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                // The raw-typed callback casts the result to String and passes it to the typed
                // overload above.
                onPostExecute((String) o);
            }
        };
        task.execute();
    }

    public int findLocalityIndex(String localityName) {
        if (localityName != null) {
            for (int index = 0; index < localities.size(); index++) {
                if (localityName.equals(localities.get(index).getName())) {
                    return index;
                }
            }
        }
        return -1;
    }

    public boolean isEmailValid() {
        // A blank email is optional and passes. A non-blank value must match the pattern after
        // trimming.
        if (!emailEdit.getText().toString().trim().isEmpty()) {
            if (isValidEmail(emailEdit.getText().toString().trim())) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    public boolean isMobileValid() {
        // A blank mobile passes here, though submit rejects it earlier. Otherwise the trimmed text
        // must be exactly 10 characters long, so " 9876543210 " passes and "987654321" fails.
        if (!mobileEdit.getText().toString().trim().equals("")) {
            if (mobileEdit.getText().toString().trim().length() == 10) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only successful results for request code 101 are handled; a cancelled capture does
        // nothing.
        if (resultCode == RESULT_OK && requestCode == 101) {
            if (intent != null && intent.hasExtra("data")) {
                // The "data" extra holds the small thumbnail the camera app returns when no output
                // file is given.
                Bitmap thephoto = (Bitmap) intent.getExtras().get("data");
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                thephoto.compress(Bitmap.CompressFormat.JPEG, 80, bs);
                // Face detection decides whether the thumbnail is stamped and stored as
                // photoBase64.
                detectFaces(thephoto);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The user details are read before the title is set and before loadMasterData runs,
        // because ofcCategoryId decides both the title and which customer types are kept.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crm_add_customer_fragment_layout);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        try {
            dbHelper = new AttendanceDbHelper(CRM_Add_Customer.this);
            // Only emp_id and ofc_category_id are read, and only from the first row.
            Cursor cursor = dbHelper.runQuery("select name,tkcid,emp_id,office_id,ofc_category_id,main_designation_id,user_id from user_detail");
            if (cursor.moveToFirst()) {
                empId = cursor.getString(cursor.getColumnIndex("emp_id"));
                ofcCategoryId = cursor.getString(cursor.getColumnIndex("ofc_category_id"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Category "3" picks the first title. Any other value, including an empty one, gets the
        // second title.
        if (ofcCategoryId.equals("3")) {
            getSupportActionBar().setTitle("Add Docter/Medical Shop");
        } else {
            getSupportActionBar().setTitle("Add Outlet/Retailer");
        }
        hideKeyboard();
        gpsTracker = new GPSTrackerJustForLatLong(CRM_Add_Customer.this);
        locationService = new AppLocationService(CRM_Add_Customer.this);
        // The coordinates are taken once, here. The location broadcast later updates only
        // broadcastLatitude and broadcastLongitude.
        loadLocation();
        // Today's date becomes the starting date of both date pickers.
        calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        typeSpinner = (MaterialSpinner) findViewById(R.id.spnCustomerType);
        statusSpinner = (MaterialSpinner) findViewById(R.id.spnCustomerStatus);
        photoView = findViewById(R.id.pic_attend);
        statusOptions = getResources().getStringArray(R.array.customer_status);
        List<String> list = new LinkedList<>(Arrays.asList(statusOptions));
        statusSpinner.setItems(list);
        statusSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // Position 0 of the status array counts as no status, so an empty string is sent.
                if (position == 0) {
                    customerStatus = "";
                } else {
                    customerStatus = item.toString();
                }
            }
        });
        otherCityLayout = (LinearLayout) findViewById(R.id.lnrOtherCityName);
        otherLocalityLayout = (LinearLayout) findViewById(R.id.lnrOtherLocalityName);
        stateSpinner = (JRSpinner) findViewById(R.id.spinForState);
        citySpinner = (JRSpinner) findViewById(R.id.spinForCity);
        localitySpinner = (JRSpinner) findViewById(R.id.spinForLocality);
        otherCityEdit = (EditText) findViewById(R.id.edtOtherCity);
        otherLocalityEdit = (EditText) findViewById(R.id.edtOtherLocality);
        fullAddressText = (TextView) findViewById(R.id.edtFullAddress);
        // Rebuilds the locality list for the chosen city. It keeps every locality with id "0" plus
        // those whose parent id equals the city's id, so city id "12" keeps localities with parent
        // "12" and the "0" entry.
        citySpinner.setOnItemClickListener(new JRSpinner.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The spinner is cleared first because setItems below is skipped for an empty
                // array. A city with no matching localities then leaves the locality spinner
                // empty.
                localitySpinner.setItems(null);
                // position refers to the filtered city list shown in the spinner
                if (filteredCities.get(position).getId().equals("0")) {
                    otherCityEdit.setVisibility(View.VISIBLE);
                    otherCityLayout.setVisibility(View.VISIBLE);
                } else {
                    otherCityEdit.setText("");
                    otherCityEdit.setVisibility(View.GONE);
                    otherCityLayout.setVisibility(View.GONE);
                }
                cityIndex = position;
                // Resetting localityIndex forces a new locality pick before submit will send.
                localityIndex = -1;
                filteredLocalities = new ArrayList<>();
                for (int index = 0; index < localities.size(); index++) {
                    if (localities.get(index).getId().equals("0")) {
                        filteredLocalities.add(new Locality(localities.get(index).getName(), localities.get(index).getId()));
                    } else {
                        if (filteredCities.get(position).getId().equals(localities.get(index).getParentId())) {
                            filteredLocalities.add(new Locality(localities.get(index).getName(), localities.get(index).getId()));
                        }
                    }
                }
                String[] array = new String[filteredLocalities.size()];
                for (int index = 0; index < filteredLocalities.size(); index++) {
                    array[index] = filteredLocalities.get(index).getName();
                }
                if (array.length > 0) {
                    localitySpinner.setItems(array);
                }
                Log.e("Pos_City", "" + cities.get(cityIndex).getId());
            }
        });

        // Rebuilds the city list for the chosen state. The position matches states because
        // stateSpinner was filled from states in order. It keeps cities with id "0" plus those
        // whose parent id equals the state's id, and it clears the city and locality picks and
        // spinners.
        stateSpinner.setOnItemClickListener(new JRSpinner.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                citySpinner.setItems(null);
                localitySpinner.setItems(null);
                stateIndex = position;
                cityIndex = -1;
                localityIndex = -1;
                filteredCities = new ArrayList<>();
                for (int index = 0; index < cities.size(); index++) {
                    if (cities.get(index).getId().equals("0")) {
                        filteredCities.add(new Locality(cities.get(index).getName(), cities.get(index).getId()));
                    } else {
                        if (states.get(position).getId().equals(cities.get(index).getParentId())) {
                            filteredCities.add(new Locality(cities.get(index).getName(), cities.get(index).getId()));
                        }
                    }
                }
                String[] array = new String[filteredCities.size()];
                for (int index = 0; index < filteredCities.size(); index++) {
                    array[index] = filteredCities.get(index).getName();
                }
                if (array.length > 0) {
                    citySpinner.setItems(array);
                }
            }
        });

        localitySpinner.setOnItemClickListener(new JRSpinner.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position refers to the filtered locality list shown in the spinner
                if (filteredLocalities.get(position).getId().equals("0")) {
                    otherLocalityEdit.setVisibility(View.VISIBLE);
                    otherLocalityLayout.setVisibility(View.VISIBLE);
                } else {
                    otherLocalityEdit.setText("");
                    otherLocalityEdit.setVisibility(View.GONE);
                    otherLocalityLayout.setVisibility(View.GONE);
                }
                localityIndex = position;
            }
        });

        nameEdit = (EditText) findViewById(R.id.edtCustomerName);
        mobileEdit = (EditText) findViewById(R.id.edtCustomerMobileNumber);
        emailEdit = (EditText) findViewById(R.id.edtMailId);
        dobText = (TextView) findViewById(R.id.edtDob);
        doaText = (TextView) findViewById(R.id.edtDoa);
        streetEdit = (EditText) findViewById(R.id.edtStreet);
        dobText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDobPicker();
            }
        });
        doaText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDoaPicker();
            }
        });
        // The master-data load is asynchronous, so the geocode below runs before the lists arrive.
        loadMasterData();
        try {
            // Reverse-geocodes only with a nonzero fix. An empty address list makes get(0) throw;
            // the exception is caught and the address text is left unchanged.
            if (latitude != 0.0 && longitude != 0.0) {
                Geocoder geocoder = new Geocoder(CRM_Add_Customer.this, Locale.getDefault());
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                fullAddressText.setText("Current Location : " + addresses.get(0).getAddressLine(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // onPause has already unregistered both receivers. Unregistering again throws
        // IllegalArgumentException, which is caught here.
        super.onDestroy();
        try {
            if (locationReceiver != null) {
                unregisterReceiver(locationReceiver);
            }
        } catch (Exception e) {

        }
        try {
            if (cityReceiver != null) {
                unregisterReceiver(cityReceiver);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // This pairs with the registration in onResume, so location and city broadcasts are
        // handled only while the screen is in the foreground.
        super.onPause();
        try {
            if (locationReceiver != null) {
                unregisterReceiver(locationReceiver);
            }
        } catch (Exception e) {

        }
        try {
            if (cityReceiver != null) {
                unregisterReceiver(cityReceiver);
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume, so broadcasts sent while the screen was paused are not
        // received.
        registerReceiver(locationReceiver, new IntentFilter("Update_Location_API"));
        registerReceiver(cityReceiver, new IntentFilter("city_name"));
    }

    public void submit(View v) {
        // Each check stops at the first failure with a message. The order is name, mobile present,
        // mobile length, email, type, street, state, city, locality, then the typed name for a
        // city or locality with id "0". Only when all pass are the dates converted and request 77
        // sent.
        if (!nameEdit.getText().toString().trim().isEmpty()) {
            if (!mobileEdit.getText().toString().trim().isEmpty()) {
                if (isMobileValid()) {
                    if (isEmailValid()) {
                        // Index 0 is the "Select Type" placeholder, so a real type must be chosen.
                        if (customerTypes.size() > 0 && typeSpinner.getSelectedIndex() > 0) {
                            if (!streetEdit.getText().toString().trim().isEmpty()) {
                                if (stateIndex != -1) {
                                    if (cityIndex != -1) {
                                        if (localityIndex != -1) {
                                            // cityIndex and localityIndex index the filtered
                                            // lists, matching how the spinners were filled.
                                            if (filteredCities.get(cityIndex).getId().equals("0") && otherCityEdit.getText().toString().trim().equals("")) {
                                                showToast("Enter your city name");
                                            } else {
                                                if (filteredLocalities.get(localityIndex).getId().equals("0") && otherLocalityEdit.getText().toString().trim().equals("")) {
                                                    showToast("Enter your locality name");
                                                } else {
                                                    String selectedDoa = "", selectedDob = "";
                                                    try {
                                                        // Converts the picker's d-M-yyyy text to yyyy-MM-dd,
                                                        // so day 5 of month 3 becomes yyyy-03-05. An empty
                                                        // or unparsable field leaves the empty string, and
                                                        // the date is sent blank.
                                                        selectedDoa = new SimpleDateFormat("yyyy-MM-dd", Locale.US).
                                                                format(new SimpleDateFormat("dd-MM-yyyy", Locale.US).
                                                                        parse(doaText.getText().toString().trim()));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    try {
                                                        selectedDob = new SimpleDateFormat("yyyy-MM-dd", Locale.US).
                                                                format(new SimpleDateFormat("dd-MM-yyyy", Locale.US).
                                                                        parse(dobText.getText().toString().trim()));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    // On status "true" the form is cleared, the server
                                                    // message shown and the screen closed. Any other
                                                    // status only shows the message, and a null response
                                                    // shows nothing.
                                                    AttendanceApiTask task = new AttendanceApiTask(CRM_Add_Customer.this, 77) {
                                                        @Override
                                                        protected void onPostExecute(String bytes) {
                                                            super.onPostExecute(bytes);
                                                            if (progressDialog.isShowing()) {
                                                                progressDialog.dismiss();
                                                            }
                                                            try {
                                                                if (response != null) {
                                                                    JSONObject jsonObject = new JSONObject(response);
                                                                    if (jsonObject.getString("status").equals("true")) {
                                                                        nameEdit.setText("");
                                                                        mobileEdit.setText("");
                                                                        emailEdit.setText("");
                                                                        dobText.setText("");
                                                                        doaText.setText("");
                                                                        streetEdit.setText("");
                                                                        stateIndex = 0;
                                                                        stateSpinner.setItems(null);
                                                                        cityIndex = 0;
                                                                        citySpinner.setItems(null);
                                                                        localityIndex = 0;
                                                                        localitySpinner.setItems(null);
                                                                        otherCityEdit.setText("");
                                                                        otherCityLayout.setVisibility(View.GONE);
                                                                        otherLocalityLayout.setVisibility(View.GONE);
                                                                        localitySpinner.setText("");
                                                                        citySpinner.setText("");
                                                                        stateSpinner.setText("");
                                                                        customerStatus = "";
                                                                        statusSpinner.setSelectedIndex(0);
                                                                        typeSpinner.setSelectedIndex(0);
                                                                        Toast.makeText(CRM_Add_Customer.this,
                                                                                jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                                                        onBackPressed();
                                                                    } else {
                                                                        Toast.makeText(CRM_Add_Customer.this,
                                                                                jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                                                    }
                                                                }
                                                            } catch (Exception e) {
                                                                Toast.makeText(CRM_Add_Customer.this,
                                                                        "Could not read the server response", Toast.LENGTH_SHORT).show();
                                                            }
                                                        }

                                                        @Override
                                                        protected void onPostExecute(Object o) {
                                                            onPostExecute((String) o);
                                                        }
                                                    };

                                                    // Sixteen values are passed by position: latitude,
                                                    // longitude, other locality, locality id, other
                                                    // city, city id, state id, street, doa, dob, email,
                                                    // mobile, name, type id, status and photo.
                                                    // Reordering them changes what each one means to the
                                                    // task.
                                                    task.execute(String.valueOf(latitude), String.valueOf(longitude)
                                                            , otherLocalityEdit.getText().toString().trim(),
                                                            filteredLocalities.get(localityIndex).getId(),
                                                            otherCityEdit.getText().toString().trim(),
                                                            filteredCities.get(cityIndex).getId(),
                                                            states.get(stateIndex).getId(),
                                                            streetEdit.getText().toString().trim(),
                                                            selectedDoa, selectedDob,
                                                            emailEdit.getText().toString().trim(),
                                                            mobileEdit.getText().toString().trim(),
                                                            nameEdit.getText().toString().trim(),
                                                            customerTypes.get(typeSpinner.getSelectedIndex()).getId(),
                                                            customerStatus, photoBase64);
                                                }
                                            }
                                        } else {
                                            Toast.makeText(CRM_Add_Customer.this, "Select location or other", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(CRM_Add_Customer.this, "Select city or other", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(CRM_Add_Customer.this, "Select state", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // setFocusable(true) only marks the field as focusable; it does
                                // not move focus to it or open the keyboard.
                                streetEdit.setFocusable(true);
                                showToast("Enter street name");
                            }
                        } else {
                            Toast.makeText(CRM_Add_Customer.this, "Select type", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        emailEdit.setFocusable(true);
                        showToast("Enter valid email id");
                    }
                } else {
                    mobileEdit.setFocusable(true);
                    showToast("Enter valid mobile number");
                }
            } else {
                mobileEdit.setFocusable(true);
                showToast("Enter mobile number");
            }
        } else {
            showToast("Enter name");
            nameEdit.setFocusable(true);
        }
    }
}
