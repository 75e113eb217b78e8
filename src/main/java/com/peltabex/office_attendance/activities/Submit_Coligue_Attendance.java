/*
 * Records attendance for a colleague named by a 10-digit mobile number. Typing the number checks
 * it against the local user table and, when online, looks it up on the server to get the employee
 * name and office coordinates. The punch button runs mock-location, network, lookup and location
 * checks, then leads to FaceTrackerActivity, and this activity finishes. When launched again with
 * a hasPic extra, it stamps the photo with time and coordinates and opens the selfie dialog. That
 * dialog either submits online or stores a row in colligue_attendance_table for the upload
 * service. Location arrives through broadcasts registered in onResume, and the coordinates, photo
 * path, encoded photo, reason list and attendance flags are fields shared by all these callbacks.
 */
package com.peltabex.office_attendance.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.CRM.GeocoderHelper;
import com.peltabex.office_attendance.background_works.ServiceToGetJustLatLng;
import com.peltabex.office_attendance.background_works.ServiceToUploadOfflineData;
import com.peltabex.office_attendance.camera.FaceTrackerActivity;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.AttendanceReason;
import com.peltabex.office_attendance.model_classes.DampedCosineInterpolator;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.DeviceTimeSettings;
import com.peltabex.office_attendance.model_classes.FaceStorageConfig;
import com.peltabex.office_attendance.model_classes.GPSTrackerJustForLatLong;
import com.peltabex.office_attendance.model_classes.MyApplication;
import com.peltabex.office_attendance.model_classes.PrefsManager;
import com.google.android.gms.vision.face.FaceDetector;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Holds state that survives across the asynchronous steps (lookup task, location broadcasts, face
 * capture round trip, dialogs), so most fields are read in callbacks other than the one that sets
 * them.
 */
public class Submit_Coligue_Attendance extends AppCompatActivity {
    Toolbar toolbar;
    Spinner reasonSpinner, remarkSpinner;
    /**
     * Backs the reason spinner; the adapter is built from these names in the same order, so a
     * spinner position is used directly as an index here when reading the selected reason id.
     */
    ArrayList<AttendanceReason> reasons = new ArrayList<AttendanceReason>();
    EditText mobileNumberInput;
    Button punchButton;
    ImageView refreshLocationView;
    DecimalFormat coordinateFormat;
    TextView longitudeView, latitudeView, addressView, accuracyView, employeeNameView;
    /**
     * Zero means no fix yet; filled by coordinatesReceiver, or parsed from the lat/lng extras when
     * the activity returns from face capture.
     */
    double latitude = 0, longitude = 0;
    /**
     * isMobileValid becomes true only for a 10-digit number not found in user_detail;
     * isEmployeeFound becomes true only after a server lookup answers status "true", and every
     * edit of the number resets it.
     */
    boolean isMobileValid = false, isEmployeeFound = false;
    /**
     * Read when the selfie dialog fills its remark list; false drops the remark with reason_id
     * '1'. startFaceCapture passes false in showWithInOffice only when the user confirms an
     * out-of-range submission.
     */
    public boolean showAllReasons = true;
    AttendanceDbHelper database;
    String[] reasonNames;
    GPSTrackerJustForLatLong gpsTracker;
    ProgressBar progressBar;
    File photoFile;
    SimpleCursorAdapter remarkAdapter;
    /**
     * Base64 text of the stamped JPEG, filled by stampAndSavePhoto and passed to the online
     * submission task.
     */
    String encodedPhoto = "";
    /**
     * Path of the captured photo; while it is non-empty the number watcher skips its lookups, so
     * numbers set programmatically during a submission do not trigger a new server request.
     */
    String photoPath = "";
    /**
     * Computed by updateAttendanceStatus from today's local row for the typed number;
     * checkOutSelfieAndStart asks for confirmation when both are false.
     */
    public boolean isInAttendance = false, isOutAttendance = false;
    /**
     * Office position from the server lookup; they stay 0.0 until a lookup succeeds, and
     * startFaceCapture measures distance against them.
     */
    Double officeLatitude = 0.0, officeLongitude = 0.0;
    boolean hasOfflineReasons = false;
    /**
     * Created only by startLocationTracking and cancelled by locationReceiver, hence the null
     * check there.
     */
    RotateAnimation locationSpinAnimation;
    Animation refreshAnimation;
    boolean isLocating = false;
    private Uri photoUri;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.submit_coligue_attendance);
        refreshAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);

        reasonSpinner = (Spinner) findViewById(R.id.spinForReason);

        mobileNumberInput = (EditText) findViewById(R.id.edtMobileNumber);

        refreshLocationView = (ImageView) findViewById(R.id.imgRefreshLocation);


        // The tracker is kept for its settings alert, and the service is started at once so a
        // first fix can arrive through the receivers registered in onResume.
        gpsTracker = new GPSTrackerJustForLatLong(Submit_Coligue_Attendance.this);
        startService(new Intent(Submit_Coligue_Attendance.this, ServiceToGetJustLatLng.class));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle("Colleague Attendance");
        employeeNameView = (TextView) findViewById(R.id.txtEmployeeNameAndMobileNumber);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        latitudeView = (TextView) findViewById(R.id.txtLat);
        longitudeView = (TextView) findViewById(R.id.txtLong);
        addressView = (TextView) findViewById(R.id.txtAddress);
        accuracyView = (TextView) findViewById(R.id.txtAccuracy);
        database = new AttendanceDbHelper(this);
        punchButton = (Button) findViewById(R.id.btnPunchInOrOut);
        // Needs database and reasonSpinner already assigned. With cached reasons it fills the list
        // synchronously, so the hasPic block below can select the passed reason_id; when reasons
        // come from the server they are not there yet, and indexOfReason returns 0.
        loadReasons();
        // The pattern keeps up to nine fraction digits with no fixed integer width.
        coordinateFormat = new DecimalFormat("###.#########");

        mobileNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit invalidates an earlier successful lookup, so an employee found for one
                // number cannot be reused for another.
                isEmployeeFound = false;
                // Runs only when no photo is loaded. When the hasPic block restores the number,
                // photoPath is already set, so no lookup is repeated.
                if (photoPath.equals("")) {
                    // Exactly ten characters after trimming starts a check; any other length takes
                    // the else branch and hides the name.
                    if (mobileNumberInput.getText().toString().trim().length() == 10) {

                        // A row in user_detail for this number is treated as the user's own
                        // number. Single quotes are doubled so the SQL string literal stays
                        // intact.
                        Cursor cursor = database
                                .runQuery("select emp_id from  user_detail where user_detail.mobile_number = '" +
                                        mobileNumberInput.getText().toString().replace("'", "''") + "'");
                        boolean isOwnNumber = cursor.moveToFirst();
                        cursor.close();

                        if (isOwnNumber) {
                            progressBar.setVisibility(View.GONE);
                            employeeNameView.setVisibility(View.GONE);
                            employeeNameView.setText("");
                            Toast.makeText(Submit_Coligue_Attendance.this, "This is your number. You can submit only selfie attendance", Toast.LENGTH_SHORT).show();
                            isMobileValid = false;
                        } else {
                            // The server lookup needs a connection. Offline, isMobileValid still
                            // becomes true but isEmployeeFound stays false, and the punch button
                            // stops at its network check anyway.
                            if (new DeviceStateHelper().isNetworkAvailable()) {
                                progressBar.setVisibility(View.VISIBLE);
                                fetchEmployeeDetails();
                            }
                            // Runs online or offline, because the in/out state comes only from the
                            // local attendance table.
                            updateAttendanceStatus(mobileNumberInput.getText().toString());

                            isMobileValid = true;
                        }

                    } else {
                        // Any length other than ten clears the shown name and marks the number
                        // invalid.
                        progressBar.setVisibility(View.GONE);
                        employeeNameView.setVisibility(View.GONE);
                        employeeNameView.setText("");
                        isMobileValid = false;
                        updatePunchButtonText();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // returning from the face capture screen with a photo
        if (getIntent().hasExtra("hasPic")) {
            // The photo path, coordinates and flags come back as extras. lat and lng hold the
            // coordinate text startFaceCapture read from the views, so Double.valueOf parses them
            // back.
            photoPath = getIntent().getStringExtra("photoPath");
            // Returns null when no file exists at the path, which leads to the "take pic first"
            // toast.
            Bitmap newBitmap = loadPhotoBitmap(photoPath);
            if (newBitmap != null && !newBitmap.equals("")) {
                photoFile = new File(photoPath);
                latitude = Double.valueOf(getIntent().getStringExtra("lat"));
                longitude = Double.valueOf(getIntent().getStringExtra("lng"));
                showAllReasons = getIntent().getBooleanExtra("showWithInOffice", true);
                // Must follow the coordinate and showAllReasons assignments, because it writes
                // latitude and longitude onto the image and opens the dialog that reads
                // showAllReasons.
                stampAndSavePhoto(newBitmap);
                // Setting the number here fires the watcher, but photoPath is already non-empty,
                // so the watcher skips both the own-number check and the server lookup.
                if (getIntent().hasExtra("mobile_number"))
                    mobileNumberInput.setText(getIntent().getStringExtra("mobile_number"));
                if (getIntent().hasExtra("reason_id")) {
                    int currentSelection = indexOfReason(getIntent().getStringExtra("reason_id"));
                    reasonSpinner.setSelection(currentSelection);
                }
            } else
                Toast.makeText(this, "Please take pic first", Toast.LENGTH_SHORT).show();
        }

        refreshLocationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spins the icon and restarts the service; the new fix reaches the screen through
                // coordinatesReceiver.
                refreshLocationView.startAnimation(refreshAnimation);
                startService(new Intent(Submit_Coligue_Attendance.this, ServiceToGetJustLatLng.class));
            }
        });

        punchButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {

                // getting location is fake or not
                boolean isMockSettingsOn = isMockLocationEnabled(Submit_Coligue_Attendance.this);
                boolean isAnyMockLocationApps = hasMockLocationApps(Submit_Coligue_Attendance.this);
                boolean isFakeByApiLevelAdvance = new GPSTrackerJustForLatLong(Submit_Coligue_Attendance.this).isMockLocation();
                // Any one of the three signals blocks the punch and shows the fake-location
                // message.
                if (isFakeByApiLevelAdvance || isMockSettingsOn || isAnyMockLocationApps) {
                    Toast.makeText(Submit_Coligue_Attendance.this, getResources().getString(R.string.fake_location_error), Toast.LENGTH_SHORT).show();
                } else {
                    if (new DeviceStateHelper().isNetworkAvailable()) {
                        // Rejects a blank number or any trimmed length other than ten.
                        if (mobileNumberInput.getText().toString().trim().equals("") || mobileNumberInput.getText().toString().trim().length() != 10) {
                            Toast.makeText(Submit_Coligue_Attendance.this, "Please enter valid mobile number", Toast.LENGTH_SHORT).show();
                        } else {
                            // Requires the server lookup to have confirmed the number since its
                            // last edit.
                            if (isEmployeeFound) {
                                // coordinatesReceiver never writes a 0.0 latitude, so a view still
                                // showing "0.0" means no usable fix has arrived.
                                if (!latitudeView.getText().toString().trim().equals("0.0")) {
                                    // The button becomes unclickable here; onResume, the
                                    // out-of-range NO button and the empty-reasons guard in
                                    // startFaceCapture make it clickable again.
                                    boundAnimation(punchButton);
                                    // A background thread waits 500 ms so the bounce animation can
                                    // play, then posts submitAfterLocationWait to the UI thread.
                                    // Exceptions from the sleep are discarded.
                                    Thread t = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Thread.sleep(500);
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            submitAfterLocationWait();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                            } catch (Exception e) {
                                            }

                                        }
                                    });
                                    t.start();
                                } else {
                                    Toast.makeText(Submit_Coligue_Attendance.this, "Location not available", Toast.LENGTH_SHORT).show();
                                }
                            } else if (!isEmployeeFound) {
                                // The number is ten characters long on this path, so the toast
                                // always shows here.
                                if (!mobileNumberInput.getText().toString().trim().equals(""))
                                    Toast.makeText(Submit_Coligue_Attendance.this, "Mobile number is not registered", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(Submit_Coligue_Attendance.this, "Internet not available", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Handles "Update_Location_API" broadcasts. A latitude of 0.0 is ignored, so an empty fix
     * never overwrites the views or fields. Otherwise the coordinates and accuracy in metres are
     * shown, stored, and handed to GeocoderHelper.
     */
    BroadcastReceiver coordinatesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!String.valueOf(intent.getDoubleExtra("lat", 0)).equals("0.0")) {
                latitudeView.setText(String.valueOf(intent.getDoubleExtra("lat", 0)));
                longitudeView.setText(String.valueOf(intent.getDoubleExtra("lng", 0)));
                // Converting a double to its string and back yields the same value, so this equals
                // reading the extra directly.
                latitude = Double.valueOf(String.valueOf(intent.getDoubleExtra("lat", 0)));
                longitude = Double.valueOf(String.valueOf(intent.getDoubleExtra("lng", 0)));
                accuracyView.setText(String.valueOf(intent.getFloatExtra("accuracy", 0)) + " Mtr");
                new GeocoderHelper().geocode(Submit_Coligue_Attendance.this,
                        intent.getDoubleExtra("lat", 0),
                        intent.getDoubleExtra("lng", 0));
            }
        }
    };

    /**
     * Handles "location" broadcasts by stopping the spin that startLocationTracking started;
     * before that method runs, the animation is null and nothing is cancelled.
     */
    BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            coordinateFormat = new DecimalFormat("###.#########");
            if (locationSpinAnimation != null) {
                locationSpinAnimation.cancel();
                isLocating = false;
            }
        }
    };

    /**
     * Handles "city_name" broadcasts by showing the city text below the coordinates.
     */
    BroadcastReceiver cityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            addressView.setText("Current Location : " + intent.getStringExtra("cityName"));
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (locationReceiver != null)
                unregisterReceiver(locationReceiver);
            if (cityReceiver != null)
                unregisterReceiver(cityReceiver);
            if (coordinatesReceiver != null)
                unregisterReceiver(coordinatesReceiver);
        } catch (Exception e) {

        }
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

    @Override
    protected void onPause() {
        // Only the coordinates receiver stops while paused; the location and city receivers stay
        // registered until onDestroy.
        try {
            if (coordinatesReceiver != null)
                unregisterReceiver(coordinatesReceiver);
        } catch (Exception e) {

        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the button that boundAnimation disabled, for example after returning from a
        // dialog or another screen.
        punchButton.setClickable(true);
        // Registers the three receivers each time the activity resumes, matching the unregister in
        // onPause for coordinates.
        registerLocalReceiver(coordinatesReceiver,
                new IntentFilter("Update_Location_API"));
        registerLocalReceiver(locationReceiver,
                new IntentFilter("location"));
        registerLocalReceiver(cityReceiver,
                new IntentFilter("city_name"));
    }

    /**
     * RECEIVER_NOT_EXPORTED keeps other apps from delivering broadcasts to these receivers.
     */
    private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Linear search that returns the first matching position. Without a match, or with an empty
     * list, it returns 0, so the spinner falls back to its first item.
     */
    public int indexOfReason(String reasonId) {
        for (int i = 0; i < reasons.size(); i++)
            if (reasons.get(i).getId().equals(reasonId))
                return i;
        return 0;
    }


    /**
     * Wraps the reason names in a spinner adapter. Drop-down rows get black text with 15 px
     * vertical padding, and the closed view is left-aligned in colorBlackTransNew.
     */
    public ArrayAdapter createReasonAdapter(String[] items) {
        return new ArrayAdapter(this, android.R.layout.simple_spinner_item,
                android.R.id.text1, items) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // First let the base class do what it does.
                View v = super.getDropDownView(position, convertView, parent);

                v.setPadding(5, 15, 0, 15);
                ((TextView) v).setTextColor(Color.BLACK);
                return v;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (position == getCount()) {
                    ((TextView) view).setTextColor(Color.parseColor("#808080"));
                } else {
                    ((TextView) view).setGravity(Gravity.LEFT);
                    ((TextView) view).setTextColor(getResources().getColor(R.color.colorBlackTransNew));
                }
                return view;
            }
        };
    }

    /**
     * Calls the API task with code 12 and the trimmed number. Status "true" shows the employee
     * name, stores office coordinates, marks the employee found and hides the keyboard; any other
     * status or a null response leaves the employee not found. JSON errors are swallowed.
     */
    public void fetchEmployeeDetails() {
        progressBar.setVisibility(View.VISIBLE);
        new AttendanceApiTask(Submit_Coligue_Attendance.this, 12) {
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                progressBar.setVisibility(View.GONE);
                try {
                    // progressDialog and response belong to the AttendanceApiTask subclass; the
                    // dialog is dismissed before the result is read.
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    if (response != null) {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equals("true")) {
                            isEmployeeFound = true;
                            employeeNameView.setVisibility(View.VISIBLE);
                            employeeNameView.setText(jsonObject.getString("employee_name"));
                            officeLatitude = Double.valueOf(jsonObject.getString("ofc_latitude"));
                            officeLongitude = Double.valueOf(jsonObject.getString("ofc_longitude"));
                            hideKeyboard();
                        } else {
                            employeeNameView.setVisibility(View.VISIBLE);
                            employeeNameView.setText("");
                            isEmployeeFound = false;
                        }

                    } else {
                        employeeNameView.setVisibility(View.VISIBLE);
                        employeeNameView.setText("");
                        isEmployeeFound = false;
                        Toast.makeText(Submit_Coligue_Attendance.this, "Problem to get detail", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
            }
        }.execute(mobileNumberInput.getText().toString().trim());
    }

    /**
     * Draws the capture time (dd-MM-yyyy HH:mm:ss) and the current latitude and longitude in red
     * over the photo's lower part. It then shows the selfie dialog, encodes the stamped image as
     * Base64 at JPEG quality 30, and saves a copy through savePhotoFile into photoFile.
     */
    public void stampAndSavePhoto(Bitmap bitmap) {

        TextPaint tp = new TextPaint(Paint.LINEAR_TEXT_FLAG);
        tp.setStyle(Paint.Style.FILL_AND_STROKE);
        tp.setStrokeWidth(1);
        tp.setColor(Color.RED);
        tp.setTextSize(this.getResources().getDimension(R.dimen.not_selected_tab));
        String textWidAddress = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                .format(new Date())
                + " ,\n"
                + latitude
                + ", " + longitude;

        // Text wraps at the bitmap width, so long coordinate lines break onto extra lines instead
        // of being clipped sideways.
        StaticLayout mTextLayout = new StaticLayout(textWidAddress, tp, bitmap.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);

        Bitmap myBitmap = Bitmap.createBitmap(bitmap);
        // Canvas needs a mutable bitmap, so an ARGB_8888 copy is drawn on instead of the decoded
        // image.
        Bitmap bmpInverted = myBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bmpInverted);
        canvas.save();
        // Moves the origin so the text block starts 60 px above the bottom edge; save and restore
        // undo the move after drawing.
        canvas.translate(0, canvas.getHeight() - 60);
        mTextLayout.draw(canvas);
        canvas.restore();

        // The dialog opens before encodedPhoto and photoFile are set. This still works because the
        // rest of this method runs on the UI thread before any button tap can be handled.
        showSelfieDialog(bmpInverted, 1);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmpInverted.compress(Bitmap.CompressFormat.JPEG, 30, stream);
        byte[] byteArray = stream.toByteArray();

        photoFile = savePhotoFile(bmpInverted);
        encodedPhoto = Base64.encodeToString(byteArray, Base64.DEFAULT);

    }

    /**
     * Stores today's colleague attendance row locally for the upload service. The row gets the
     * activity's latitude and longitude fields, the selected reason, the current time in three
     * formats, atten_type "4", the photo path and the remark. in_upload_date is left empty,
     * whereas the online path stores the submission time there.
     */
    public void saveOfflineAttendance(String mobileNumber, final String latitude, final String longitude, final String attenType, final String deviceIdToShow, boolean isInOffline, String remark, String remarkId) {
        final ProgressDialog progressDialog = new ProgressDialog(Submit_Coligue_Attendance.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        ContentValues out = new ContentValues();
        out.put("in_lat", this.latitude);
        out.put("in_lng", this.longitude);
        // Indexes reasons by spinner position, so the list must be non-empty; startFaceCapture
        // refuses to continue when it is empty.
        out.put("coligue_attendance_reason_id",
                reasons.get(reasonSpinner
                        .getSelectedItemPosition()).getId());
        out.put("date_to_send_as_attend_time",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",
                        Locale.US).format(new Date()));
        out.put("date_to_send_as_attend_out_time", "");
        out.put("coligue_mobile_number", mobileNumberInput.getText().toString().trim());
        out.put("date",
                new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                        .format(new Date()));
        out.put("in_time",
                new SimpleDateFormat("hh:mm a", Locale.US).format(new Date()));
        out.put("atten_type", "4");
        out.put("in_photo_path",
                photoPath);

        out.put("in_upload_date", "");
        out.put("remark", remark);
        out.put("remark_id", remarkId);
        database.upsertRecords(out, "colligue_attendance_table",
                null);
        // Recomputes the in/out flags so the next submission sees the row just written.
        updateAttendanceStatus(mobileNumberInput.getText().toString().trim());
        progressDialog.dismiss();
    }

    /**
     * Caches server-provided reasons one upsert at a time, so loadReasons can fill the spinner
     * from the database on later visits.
     */
    public void saveReasonsToDb(ArrayList<AttendanceReason> leaveTypes) {
        AttendanceDbHelper db = new AttendanceDbHelper(this);
        if (leaveTypes.size() > 0)
            for (int i = 0; i < leaveTypes.size(); i++)
                db.upsertColigueReason(leaveTypes.get(i).getId(), leaveTypes.get(i).getName());
    }

    //--------------- save photo in folder

    public File savePhotoFile(Bitmap bitmap) {
        // Name from hours, minutes and seconds padded to five digits: 14:07:09 gives
        // "140700009.jpg". Two saves in the same second share a name, so the older file is deleted
        // first.
        String photoFileName = new SimpleDateFormat("HHmmsssss",
                Locale.US).format(new Date()) + ".jpg";

        new FaceStorageConfig();
        File dir = new File(FaceStorageConfig.trainingDir);

        // mkdirs creates any missing parent folders of the training directory.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File photo_path = new File(dir, photoFileName);
        if (photo_path.exists()) {
            photo_path.delete();
        }
        // Write failures are only printed; the File is returned either way, so it may not exist on
        // disk.
        try {
            FileOutputStream outStream = new FileOutputStream(
                    photo_path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 30, outStream);
            outStream.flush();
            outStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return photo_path;
    }

    @SuppressLint("MissingPermission")
    public String getDeviceIdForSlot(String slot) {
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (slot.equals("first")) {
            if (Build.VERSION.SDK_INT < 23) {
                return telephony.getDeviceId();
            } else {
                if (telephony.getPhoneCount() == 2 && Build.VERSION.SDK_INT < 29) {
                    return telephony.getDeviceId(0);
                } else if (Build.VERSION.SDK_INT < 29) {
                    return telephony.getDeviceId(0);
                }
            }
        } else {
            if (Build.VERSION.SDK_INT < 23) {
                return "";
            } else {
                if (telephony.getPhoneCount() == 2 && Build.VERSION.SDK_INT < 29) {
                    return telephony.getDeviceId(1);
                } else if (Build.VERSION.SDK_INT < 29) {
                    return telephony.getDeviceId(1);
                }
            }
        }
        return Settings.Secure.getString(MyApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Counts today's rows in colligue_attendance_table for all colleagues and sets the button
     * label; with no result row, the label is left unchanged.
     */
    public void updatePunchButtonText() {
        Cursor cursor = database.runQuery("select count(*) from colligue_attendance_table where colligue_attendance_table.date = '" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + "'");
        if (cursor.moveToFirst()) {
            if (Integer.valueOf(cursor.getString(0)) == 1) {
                punchButton.setText("Punch Attendance");
            } else {
                punchButton.setText("Punch Attendance");
            }
        }
        cursor.close();
    }


    /*
     * animation
     */
    public void boundAnimation(View view) {
        // Disabling the view blocks a second tap while the delayed submission is pending.
        view.setClickable(false);

        final Animation myAnim = AnimationUtils.loadAnimation(this,
                R.anim.bounce);
        view.startAnimation(myAnim);

        // Use bounce interpolator with amplitude 0.1 and frequency 10
        final double amplitude = 0.1;
        final double frequency = 10;

        DampedCosineInterpolator interpolator = new DampedCosineInterpolator(amplitude,
                frequency);
        myAnim.setInterpolator(interpolator);
    }

    public void deletePhotoFile() {
        // Removes the file at photoPath, the original capture; the stamped copy saved by
        // savePhotoFile is left in place.
        File file = new File(photoPath);
        if (file.exists())
            file.delete();
    }

    public void showSubmissionError(String msg) {
        // Shows the server's message in a non-cancelable alert whose only button closes it.
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.MyDatePickerDialogTheme);
        alert.setTitle("Attendance Submission Problem");
        alert.setCancelable(false);
        alert.setMessage(msg);
        alert.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alert.create();
        if (alertDialog.isShowing()) {
            alertDialog.dismiss();
        } else {
            alert.show();
        }
    }


    public Bitmap loadPhotoBitmap(String photoPath) {

        Bitmap myBitmap;
        File file = new File(photoPath);
        if (file.exists()) {

            myBitmap = BitmapFactory.decodeFile(file
                    .getAbsolutePath());

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            myBitmap.compress(Bitmap.CompressFormat.JPEG, 30, stream);
            return myBitmap;
        }
        return null;
    }

    // true if an installed app is allowed to mock the location
    public static boolean hasMockLocationApps(Context context) {
        // Returns true from API 19 up when any installed package holds the mock-location app-op.
        // MODE_ALLOWED returns at once. MODE_DEFAULT falls back to checkOp, and per-package errors
        // are printed and skipped. Below API 19 the result is false.
        boolean ahasMockLocationApp = false;
        if (Build.VERSION.SDK_INT > 16) {
            if (Build.VERSION.SDK_INT > 17) {
                if (Build.VERSION.SDK_INT > 18) {
                    String str = "android:mock_location";
                    PackageManager pm = context.getPackageManager();
                    List<ApplicationInfo> listPackages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
                    AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                    String packageName = "";
                    int uid = 0;
                    for (ApplicationInfo applicationInfo : listPackages) {
                        packageName = applicationInfo.packageName;
                        uid = applicationInfo.uid;
                        try {
                            AppOpsManager appOpsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                            int mode = appOpsMgr.checkOpNoThrow(str, uid, packageName);
                            if (mode == AppOpsManager.MODE_DEFAULT) {
                                boolean isAppAllowed = appOpsManager.checkOp(str, uid, packageName) == AppOpsManager.MODE_ALLOWED;
                                if (isAppAllowed) {
                                    ahasMockLocationApp = true;
                                }
                            } else if (mode == AppOpsManager.MODE_ALLOWED) {
                                return true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return ahasMockLocationApp;
    }



    //check is mocklocation or not
    public static boolean isMockLocationEnabled(Context context) {
        // Reads the ALLOW_MOCK_LOCATION secure setting; any value other than "0" counts as mock
        // locations being enabled.
        String mock_location = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ALLOW_MOCK_LOCATION);
        return !mock_location.equals("0");
    }

    private void showSelfieDialog(Bitmap bitmap, final int fileSlotNumber) {


        // A one-element array lets the anonymous TextWatcher update the remark, since captured
        // locals must be effectively final.
        final String[] remarkText = {""};
        final Dialog dialog = new Dialog(Submit_Coligue_Attendance.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.selfi_alert_dialog);
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Button btnPositive = (Button) dialog.findViewById(R.id.btnPositive);
        Button btnNegative = (Button) dialog.findViewById(R.id.btnNegative);
        ImageView selfiImage = (ImageView) dialog.findViewById(R.id.selfiImage);
        final EditText reasonEdt = (EditText) dialog.findViewById(R.id.edtRemark);
        remarkSpinner = (Spinner) dialog.findViewById(R.id.reasonSpin);
        Cursor remarkCursor;
        // The remark id is aliased to _id because SimpleCursorAdapter requires that column.
        // Out-of-range submissions drop remark '1', so they always need a typed reason.
        if (showAllReasons)
            remarkCursor = database.runQuery(" select master_attendance_remark.reason_id as _id, master_attendance_remark.remark_text from  master_attendance_remark");
        else
            remarkCursor = database.runQuery(" select master_attendance_remark.reason_id as _id, master_attendance_remark.remark_text from  master_attendance_remark where reason_id!='1'");


        remarkAdapter = new SimpleCursorAdapter(this,
                android.R.layout.simple_spinner_item, remarkCursor,
                new String[]{"remark_text"},
                new int[]{android.R.id.text1}, 0);
        remarkAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        remarkSpinner.setAdapter(remarkAdapter);

        remarkSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                    @Override
                                                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                                                        // The adapter returns its cursor moved to the
                                                        // selected row; column 0 is the remark id.
                                                        Cursor remarkSelectedCursor = (Cursor) remarkAdapter.getItem(remarkSpinner.getSelectedItemPosition());
                                                        if (remarkSelectedCursor.getString(0).equals("1")) {
                                                            reasonEdt.setVisibility(View.GONE);
                                                        } else {
                                                            reasonEdt.setVisibility(View.VISIBLE);
                                                        }
                                                        // Clearing the text on each selection keeps a reason
                                                        // typed for one remark from being sent with another.
                                                        reasonEdt.setText("");
                                                    }

                                                    @Override
                                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                                    }
                                                }

        );

        reasonEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                remarkText[0] = reasonEdt.getText().toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        if (bitmap != null)
            selfiImage.setImageBitmap(bitmap);
        else
            selfiImage.setVisibility(View.GONE);

        btnPositive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Submission needs automatic time zone or the India time zone, and then automatic
                // time, so the recorded times follow the network clock.
                if (new DeviceTimeSettings(Submit_Coligue_Attendance.this).isAutoTimeZoneEnabled() || new DeviceTimeSettings(Submit_Coligue_Attendance.this).isIndiaTimeZone()) {


                    if (new DeviceTimeSettings(Submit_Coligue_Attendance.this).isAutoTimeEnabled()) {

                        // Asks for the first slot's id; if it is empty, the inner call gets "" and
                        // falls to the second-slot branch, which returns slot 1, "" below API 23,
                        // or ANDROID_ID.
                        String deviceIdToShow = getDeviceIdForSlot(
                                getDeviceIdForSlot("first").equals("") ? "" : "first");

                        //Fetching location
                        String latString = String
                                .valueOf(latitude);
                        // Splits the decimal text at the dot and rejects an integer part of "0". A
                        // latitude of 0.0 or 0.5 is refused, while -0.5 gives "-0" and passes.
                        String[] latDummy = latString.split("\\.");
                        if (!latDummy[0].equals("0")) {
                            if (new DeviceStateHelper().isNetworkAvailable()) {
                                Cursor cursor1 = (Cursor) remarkAdapter.getItem(remarkSpinner
                                        .getSelectedItemPosition());
                                // Remark '1' submits at once; any other remark submits only when
                                // the reason box has text.
                                if (cursor1.getString(0).equals("1")) {

                                    submitAttendanceOnline(dialog, deviceIdToShow, deviceIdToShow, ((Cursor) remarkAdapter.getItem(remarkSpinner.getSelectedItemPosition())).getString(0), remarkText[0]);
                                } else {
                                    if (!reasonEdt.getText().toString().equals("")) {
                                        submitAttendanceOnline(dialog, deviceIdToShow, deviceIdToShow, ((Cursor) remarkAdapter.getItem(remarkSpinner.getSelectedItemPosition())).getString(0), remarkText[0]);
                                    } else {
                                        Toast.makeText(Submit_Coligue_Attendance.this, "Enter your reason", Toast.LENGTH_SHORT).show();
                                    }
                                }

                            } else {
                                // Offline, the user is asked whether to store the attendance
                                // locally. NO leaves the selfie dialog open for another try.
                                androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder1 = new androidx.appcompat.app.AlertDialog.Builder(
                                        Submit_Coligue_Attendance.this,
                                        R.style.MyDatePickerDialogTheme);
                                alertDialogBuilder1
                                        .setMessage("You don't have internet connection, Do you want to save offline data ?");
                                alertDialogBuilder1.setPositiveButton("YES",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialogInterface,
                                                    int id) {
                                                Cursor cursor1 = (Cursor) remarkAdapter.getItem(remarkSpinner.getSelectedItemPosition());
                                                if (cursor1.getString(0).equals("1")) {

                                                    // After saving, the number is cleared while
                                                    // photoPath is still set, so the watcher does no
                                                    // lookup. The upload flag is reset, the upload
                                                    // service started, and the photo state cleared last.
                                                    saveOfflineAttendance(mobileNumberInput.getText().toString().trim(),
                                                            String.valueOf(latitude),
                                                            String.valueOf(longitude),
                                                            "1", deviceIdToShow, false, remarkText[0], cursor1.getString(0));
                                                    dialog.dismiss();
                                                    mobileNumberInput.setText("");
                                                    updateAttendanceStatus(mobileNumberInput.getText().toString().trim());
                                                    new PrefsManager(Submit_Coligue_Attendance.this).setUploadingServiceRunning(false);
                                                    startService(new Intent(getBaseContext(), ServiceToUploadOfflineData.class));
                                                    Toast.makeText(Submit_Coligue_Attendance.this, "Offline Submission Successful, ", Toast.LENGTH_SHORT).show();
                                                    photoUri = null;
                                                    photoPath = "";
                                                } else {
                                                    if (!reasonEdt.getText().toString().equals("")) {
                                                        saveOfflineAttendance(mobileNumberInput.getText().toString().trim(),
                                                                String.valueOf(latitude),
                                                                String.valueOf(longitude),
                                                                "1", deviceIdToShow, false, remarkText[0], cursor1.getString(0));
                                                        dialog.dismiss();
                                                        mobileNumberInput.setText("");
                                                        updateAttendanceStatus(mobileNumberInput.getText().toString().trim());
                                                        new PrefsManager(Submit_Coligue_Attendance.this).setUploadingServiceRunning(false);
                                                        startService(new Intent(getBaseContext(), ServiceToUploadOfflineData.class));
                                                        Toast.makeText(Submit_Coligue_Attendance.this, "Offline Submission Successful, ", Toast.LENGTH_SHORT).show();
                                                        photoUri = null;
                                                        photoPath = "";
                                                    } else {
                                                        Toast.makeText(Submit_Coligue_Attendance.this, "Enter your reason", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }
                                        });
                                alertDialogBuilder1.setNegativeButton("NO",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {
                                            }
                                        });
                                // create's result is not kept; show builds and displays its own
                                // dialog from the builder.
                                alertDialogBuilder1.create();
                                alertDialogBuilder1.show();
                            }
                        } else {
                            Toast.makeText(Submit_Coligue_Attendance.this, "Your location is not getting properly.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(Submit_Coligue_Attendance.this,
                                "Please on your network provided date time", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(Submit_Coligue_Attendance.this, "Please on your network provided date time zone", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnNegative.setOnClickListener(new View.OnClickListener() {
            // Clears photoPath before the number, so the watcher runs on the empty text, hides the
            // name and marks the number invalid.
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                photoPath = "";
                mobileNumberInput.setText("");
            }
        });

        dialog.show();


    }




    /**
     * Sends task 13 with the photo file. "true" deletes the capture and stores the row with an
     * upload time. Any other response shows an alert and closes the dialog when showDialog is
     * "Yes", or else a long toast with the dialog kept open. A null response saves offline and
     * starts the upload service.
     */
    private void submitAttendanceOnline(DialogInterface dialog1, final String deviceIdToShow, String secondDeviceId, final String reasonId, final String remark) {
        new AttendanceApiTask(Submit_Coligue_Attendance.this, 13, photoFile) {

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                if (response != null) {
                    if (response.equals("true")) {
                        //save record
                        deletePhotoFile();
                        // photoPath is cleared before the row is built, so in_photo_path is stored
                        // as an empty string.
                        photoPath = "";
                        ContentValues out = new ContentValues();
                        out.put("coligue_mobile_number", mobileNumberInput.getText().toString().trim());
                        out.put("coligue_attendance_reason_id",
                                reasons.get(reasonSpinner
                                        .getSelectedItemPosition()).getId());
                        out.put("date",
                                new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                                        .format(new Date()));
                        out.put("in_lat", latitude);
                        out.put("in_lng", longitude);
                        out.put("date_to_send_as_attend_time",
                                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                        out.put("date_to_send_as_attend_out_time", "");
                        out.put("in_time",
                                new SimpleDateFormat("hh:mm a", Locale.US)
                                        .format(new Date()));
                        out.put("atten_type", "4");
                        out.put("in_photo_path", photoPath);
                        out.put("in_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                        out.put("remark_id", reasonId);
                        database.upsertRecords(out, "colligue_attendance_table",
                                null);
                        Toast.makeText(Submit_Coligue_Attendance.this, message, Toast.LENGTH_SHORT).show();
                        // photoPath is empty by now, so this clear runs the watcher's short-length
                        // branch and invalidates the number.
                        mobileNumberInput.setText("");
                        updateAttendanceStatus(mobileNumberInput.getText().toString());
                        dialog1.dismiss();
                    } else {
                        photoPath = "";
                        if (this.showDialog.equals("Yes")) {
                            mobileNumberInput.setText("");
                            showSubmissionError(message);
                            dialog1.dismiss();

                        } else {
                            Toast.makeText(Submit_Coligue_Attendance.this, message, Toast.LENGTH_LONG).show();
                        }


                    }
                } else {
                    // A null response is treated as a connection failure; the attendance is kept
                    // locally with the first-slot device id and the selected remark.
                    saveOfflineAttendance(mobileNumberInput.getText().toString().trim(),
                            String.valueOf(latitude),
                            String.valueOf(longitude),
                            "1", getDeviceIdForSlot("first"), false, remark,
                            ((Cursor) remarkAdapter.getItem(remarkSpinner.getSelectedItemPosition())).getString(0));
                    mobileNumberInput.setText("");
                    updateAttendanceStatus(mobileNumberInput.getText().toString().trim());
                    new PrefsManager(Submit_Coligue_Attendance.this).setUploadingServiceRunning(false);
                    startService(new Intent(getBaseContext(), ServiceToUploadOfflineData.class));
                    Toast.makeText(Submit_Coligue_Attendance.this, "Offline Submission Successful, ", Toast.LENGTH_SHORT).show();
                    photoUri = null;
                    photoPath = "";
                }
            }
        }.execute(mobileNumberInput.getText().toString().trim(), String.valueOf(latitude), String.valueOf(longitude), "4", encodedPhoto, deviceIdToShow, remark, reasons.get(reasonSpinner.getSelectedItemPosition()).getId(), reasonId);


    }

    /**
     * Reads today's row for the number. No row or an empty in_time sets isInAttendance and leaves
     * isOutAttendance unchanged. in_time without out_time sets out-only and returns without
     * refreshing the label. Both times present clears both flags, and checkOutSelfieAndStart then
     * asks for confirmation.
     */
    public void updateAttendanceStatus(String coleagueMobile) {
        Cursor cursor = database
                .runQuery("select ifnull(colligue_attendance_table.in_time,'') as in_time, "
                        + "ifnull(colligue_attendance_table.out_time,'') as out_time , "
                        + "ifnull(colligue_attendance_table.in_photo_path,'') as in_photo_path , "
                        + "ifnull(colligue_attendance_table.out_photo_path,'') as out_photo_path "
                        + "from colligue_attendance_table  where colligue_attendance_table.coligue_mobile_number"
                        + " = '" + coleagueMobile.replace("'", "''")
                        + "' and colligue_attendance_table.date"
                        + " = '"
                        + new SimpleDateFormat("yyyy-MM-dd",
                        Locale.US).format(new Date())
                        + "'");

        if (cursor.moveToFirst()
                && !cursor.getString(cursor.getColumnIndex("in_time")).equals(
                "")) {

            if (cursor.getString(cursor.getColumnIndex("out_time")).equals(
                    "")) {
                isInAttendance = false;
                isOutAttendance = true;
                cursor.close();
                return;
            } else {
                isInAttendance = false;
                isOutAttendance = false;
            }

        } else {
            isInAttendance = true;
        }
        cursor.close();
        updatePunchButtonText();

    }

    private void submitAfterLocationWait() {
        // With no fix yet, tracking starts, but the flow continues without waiting for the fix.
        if (latitude == 0)
            startLocationTracking();
        // isMobileValid reflects the last watcher run, so the 10-digit length is checked again on
        // the current text.
        if (isMobileValid) {
            if (mobileNumberInput.getText().toString().trim().length() == 10) {
                checkOutSelfieAndStart();
            } else
                Toast.makeText(Submit_Coligue_Attendance.this, "Please enter your Attendo registered mobile number", Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(Submit_Coligue_Attendance.this, "Please enter valid mobile number", Toast.LENGTH_SHORT).show();
    }

    // checks location and device time before opening the face capture
    public void checkOutSelfieAndStart() {
        // Reads the displayed latitude rather than the field, so only a fix delivered by
        // coordinatesReceiver counts.
        if (!latitudeView.getText().toString().trim().equals("0.0")) {
            if (new DeviceTimeSettings(Submit_Coligue_Attendance.this).isAutoTimeZoneEnabled() || new DeviceTimeSettings(Submit_Coligue_Attendance.this).isIndiaTimeZone()) {
                if (new DeviceTimeSettings(Submit_Coligue_Attendance.this).isAutoTimeEnabled()) {
                    // Either flag set means a first or out punch is still possible; both false
                    // means today's row already has both times, so the user must confirm a repeat.
                    if (isInAttendance || isOutAttendance) {
                        startFaceCapture();

                    } else {
                        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(
                                this, R.style.MyDatePickerDialogTheme);
                        alertDialogBuilder.setTitle(
                                "Out Selfi Attendance"
                        );
                        alertDialogBuilder
                                .setMessage("You have already given your Out Selfie attendance. Do you want to give again Out Selfie Attendance?");
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int id) {

                                        startFaceCapture();

                                    }
                                });
                        alertDialogBuilder.setNegativeButton("No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int id) {
                                        dialog.dismiss();
                                    }
                                });

                        androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                } else {
                    Toast.makeText(
                            Submit_Coligue_Attendance.this,
                            "Please ON your network provider time...",
                            Toast.LENGTH_LONG).show();

                }
            } else {
                Toast.makeText(Submit_Coligue_Attendance.this, "Please ON your network provider time zone...", Toast.LENGTH_LONG).show();

            }
        } else {
            Toast.makeText(
                    Submit_Coligue_Attendance.this,
                    "Please On your location", Toast.LENGTH_SHORT).show();
            // Without a location fix, the user is pointed to the device location settings.
            gpsTracker.showSettingsAlert();
        }
    }

    private void hideKeyboard() {
        // Hides the soft keyboard from whichever view has focus; with nothing focused, nothing
        // happens.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Measures the straight-line distance in metres from the current fix to the office and
     * compares it with the stored "distance" preference. Out of range, the user must confirm, and
     * showWithInOffice is sent as false. Either way FaceTrackerActivity receives the coordinates,
     * number and reason, and this activity finishes.
     */
    public void startFaceCapture() {
        // With no reason loaded the spinner selects nothing, so there is no reason_id to send.
        if (reasons.isEmpty()) {
            Toast.makeText(this, "Attendance reasons are not loaded, open this screen again", Toast.LENGTH_SHORT).show();
            punchButton.setClickable(true);
            return;
        }
        Location locationA = new Location("locationA");
        locationA.setLatitude(latitude);
        locationA.setLongitude(longitude);
        Location locationB = new Location("locationA");
        locationB.setLatitude(officeLatitude);
        locationB.setLongitude(officeLongitude);
        // Office coordinates default to 0.0 without a successful lookup, which makes the distance
        // large for most real positions.
        double distance = locationA.distanceTo(locationB);
        final NiftyDialogBuilder locationDialog = NiftyDialogBuilder.getInstance(this);
        locationDialog.withEffect(Effectstype.SlideBottom);
        locationDialog.withTitle((CharSequence) null);
        locationDialog.withDialogColor(getResources().getColor(R.color.colorAccentTrans));
        locationDialog.withMessage("You are out of range from your defined work location. Do you still want to submit attendance?");
        locationDialog.withMessageColor(Color.WHITE);
        locationDialog.withButton1Text("YES");
        locationDialog.withButton2Text("NO");
        locationDialog.isCancelable(false);
        locationDialog.setButton1Click(new View.OnClickListener() {
                             @Override
                             public void onClick(View view) {
                                 locationDialog.dismiss();
                                 Intent intent = new Intent(Submit_Coligue_Attendance.this, FaceTrackerActivity.class);
                                 intent.putExtra("isAdharOrMob", "mob");
                                 intent.putExtra("isFaceDetected", isFaceDetectionEnabled());
                                 intent.putExtra("current_brightness", getScreenBrightness());
                                 intent.putExtra("isAutoBrightnessOn", getAutoBrightnessMode());
                                 intent.putExtra("goneCamera", "");
                                 intent.putExtra("isFrontCamera", true);
                                 intent.putExtra("which",
                                         "coligue_attendance");
                                 intent.putExtra("lat",
                                         latitudeView.getText().toString().trim());
                                 intent.putExtra("lng",
                                         longitudeView.getText().toString().trim());
                                 intent.putExtra("mobile_number",
                                         mobileNumberInput.getText().toString().trim());
                                 intent.putExtra("reason_id",
                                         reasons.get(reasonSpinner.getSelectedItemPosition()).getId());

                                 intent.putExtra("is_InAttendance", isInAttendance);
                                 intent.putExtra("showWithInOffice", false);
                                 startActivity(intent);
                                 finish();
                             }
                         }

        );

        locationDialog.setButton2Click(new View.OnClickListener() {

                              @Override
                              public void onClick(View view) {
                                  punchButton.setClickable(true);
                                  locationDialog.dismiss();
                              }
                          }

        );
        // The limit comes from the stored "distance" string, default "0". With a limit of 200, a
        // distance of 350 opens the confirmation, and with the default any nonzero distance does.
        double distanceInLogin = Double.valueOf(new PrefsManager(Submit_Coligue_Attendance.this).getPreferences().getString("distance", "0"));
        if (distance > distanceInLogin) {
            locationDialog.show();
        } else {
            Intent intent = new Intent(Submit_Coligue_Attendance.this, FaceTrackerActivity.class);
            intent.putExtra("isAdharOrMob", "mob");
            intent.putExtra("isFaceDetected", isFaceDetectionEnabled());
            intent.putExtra("current_brightness", getScreenBrightness());
            intent.putExtra("isAutoBrightnessOn", getAutoBrightnessMode());
            intent.putExtra("goneCamera", "");
            intent.putExtra("isFrontCamera", true);
            intent.putExtra("which",
                    "coligue_attendance");
            intent.putExtra("lat",
                    latitudeView.getText().toString().trim());
            intent.putExtra("lng",
                    longitudeView.getText().toString().trim());
            intent.putExtra("mobile_number",
                    mobileNumberInput.getText().toString().trim());
            intent.putExtra("reason_id",
                    reasons.get(reasonSpinner.getSelectedItemPosition()).getId());

            intent.putExtra("is_InAttendance", isInAttendance);
            intent.putExtra("showWithInOffice", true);
            startActivity(intent);
            finish();

        }
    }


    public boolean isFaceDetectionEnabled() {
        // Builds a tracking face detector and reports whether it is operational on this device;
        // the result is passed to the face capture screen.
        FaceDetector detector = new FaceDetector.Builder(Submit_Coligue_Attendance.this).setTrackingEnabled(true).setLandmarkType(1).setMode(1).build();
        return detector.isOperational();
    }

    public int getScreenBrightness() {
        // Current screen brightness setting, or 0 when the setting cannot be read.
        int brightness = 0;
        try {
            brightness = android.provider.Settings.System.getInt(this.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
        } catch (android.provider.Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return brightness;
    }

    public int getAutoBrightnessMode() {
        // Brightness mode setting, 0 (manual) when it cannot be read, or 1 for automatic.
        int brightness = 0;
        try {
            brightness = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Exception e) {
            Log.d("tag", e.toString());
        }
        return brightness;
    }

    /**
     * Reads cached reasons first. If any exist, the list and spinner are filled synchronously, in
     * table order. Otherwise task 14 fetches them, caches them with saveReasonsToDb and fills the
     * spinner. If that fetch fails, the list stays empty and startFaceCapture blocks capture.
     */
    public void loadReasons() {

        // This query only tests whether any cached reason exists; the list is filled by the second
        // query below.
        Cursor cursor_check = database.runQuery("select  Coligue_Attendance_Reason.reason_id as _id,  Coligue_Attendance_Reason.reason_name as name from Coligue_Attendance_Reason");
        if (!cursor_check.moveToFirst()) {
            hasOfflineReasons = false;
            Toast.makeText(this, "You don't have attendance reason in offline mode, so for first time please take coligue attendance in online mode", Toast.LENGTH_SHORT).show();

        } else {
            hasOfflineReasons = true;
        }

        if (hasOfflineReasons) {
            Cursor cursor = database.runQuery("select Coligue_Attendance_Reason.reason_id as _id, Coligue_Attendance_Reason.reason_name as name from Coligue_Attendance_Reason");
            if (cursor.moveToFirst()) {
                do {
                    AttendanceReason leaveTypeItem = new AttendanceReason(cursor.getString(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("name")));
                    reasons.add(leaveTypeItem);
                } while (cursor.moveToNext());
                reasonNames = new String[reasons.size()];
                for (int x = 0; x < reasons.size(); x++) {
                    reasonNames[x] = reasons.get(x).getName();
                }
                reasonSpinner.setAdapter(createReasonAdapter(reasonNames));
                // Reselects the reason carried back from face capture, falling back to position 0
                // when the id is absent.
                if (getIntent().hasExtra("reason_id")) {
                    int currentSelection = indexOfReason(getIntent().getStringExtra("reason_id"));
                    reasonSpinner.setSelection(currentSelection);
                }
            }

        } else {
            new AttendanceApiTask(this, 14) {
                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    if (response != null) {
                        if (errorMessage.equals("true")) {
                            // The list is replaced by the task's result, so indexes stay aligned
                            // with the names built from it below.
                            reasons = employeeList;
                            if (reasons != null && reasons.size() > 0) {
                                saveReasonsToDb(reasons);
                                reasonNames = new String[reasons.size()];
                                for (int x = 0; x < reasons.size(); x++) {
                                    reasonNames[x] = reasons.get(x).getName();
                                }
                                reasonSpinner.setAdapter(createReasonAdapter(reasonNames));
                                if (getIntent().hasExtra("reason_id")) {
                                    int currentSelection = indexOfReason(getIntent().getStringExtra("reason_id"));
                                    reasonSpinner.setSelection(currentSelection);
                                }
                            }
                        }
                    }
                }
            }.execute();


        }
    }

    /**
     * Restarts the location service and spins the refresh icon around its centre once per second,
     * repeating until locationReceiver cancels it.
     */
    public void startLocationTracking() {
        startService(new Intent(Submit_Coligue_Attendance.this, ServiceToGetJustLatLng.class));
        locationSpinAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        locationSpinAnimation.setDuration(1000);
        locationSpinAnimation.setRepeatCount(Animation.INFINITE);
        refreshLocationView.startAnimation(locationSpinAnimation);
    }
}
