/*
 * Shows the captured face photo with its address, accuracy and time, and submits either the user's
 * own attendance or a colleague's attendance, where the colleague is found by a 10-digit mobile
 * number. onCreateView reads the fragment arguments, loads landmark and shift data from
 * AttendanceDbHelper and passes the decoded photo to onPhotoCaptured. onPhotoCaptured stamps the
 * photo, fills the reason spinner and encodes the image. A tap on OK, punch in or punch out runs
 * validateAndSubmit, which posts online through Volley or AttendanceApiTask, or writes a local row
 * and starts ServiceToUploadOfflineData. Shared fields carry the user's choices from the listeners
 * to the submit code.
 */
package com.peltabex.office_attendance.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.background_works.ServiceToUploadOfflineData;
import com.peltabex.office_attendance.camera.FaceTrackerActivity;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.AttendanceReason;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.DeviceTimeSettings;
import com.peltabex.office_attendance.model_classes.LandmarkItem;
import com.peltabex.office_attendance.model_classes.LiveTracker;
import com.peltabex.office_attendance.model_classes.MyApplication;
import com.peltabex.office_attendance.model_classes.PrefsManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the click listener for the OK, punch in and punch out buttons. onClick sets punchType
 * from the button before validation runs, and the remaining state lives in the fields below,
 * shared between the view listeners and the submit paths.
 */
public class SelfieTakenFragment extends Fragment implements View.OnClickListener {
    Toolbar toolbar;
    ImageView facePhotoView;
    CardView colleagueCard;
    ProgressBar progressBar;
    TextView employeeNameText;
    TextView addressText;
    TextView accuracyText;
    TextView dateText;
    TextView landmarkNameText;
    EditText mobileNumberEdit;
    EditText remarkEdit;
    Button okButton;
    Button cancelButton;
    Button punchInButton;
    Button punchOutButton;
    Spinner reasonSpinner;
    Spinner colleagueReasonSpinner;
    Spinner landmarkSpinner;
    LinearLayout shiftLayout;
    LinearLayout punchInOutLayout;
    LinearLayout landmarkLayout;
    /**
     * Single-row cursor over user_detail.assigned_shift, opened in onCreateView and read later by
     * setupShiftOptions. The value is either one shift id or a comma-separated list of ids.
     */
    Cursor shiftCursor;
    Cursor landmarkCursor;
    /**
     * Set true only by fetchEmployeeDetails when the server confirms the typed number. Every edit
     * of the mobile box resets it to false, and validateAndSubmit refuses colleague attendance
     * while it is false.
     */
    boolean employeeFound = false;
    /**
     * True while a 10-digit number other than the user's own is typed. The submit checks read
     * employeeFound instead.
     */
    boolean colleagueFound = false;
    RadioGroup shiftGroup;
    RadioButton firstShiftButton;
    RadioButton secondShiftButton;
    RadioButton thirdShiftButton;
    RadioButton fourthShiftButton;
    RadioButton fifthShiftButton;
    /**
     * Shift id parsed from the checked radio button's tag. A value of 0 means no shift is chosen,
     * which submitSelfieAttendance rejects while the shift layout is visible.
     */
    int selectedShift = 0;
    AttendanceDbHelper database;
    /**
     * When false, the reason queries leave out reason_id 1. onCreateView sets it from the
     * showWithInOffice argument before onPhotoCaptured builds the spinner.
     */
    public boolean showWithinOffice = true;
    String lastText = "";
    ArrayList<AttendanceReason> colleagueReasons = new ArrayList<>();
    boolean hasOfflineReasons = false;
    /**
     * One-element holder for the trimmed remark. The remark TextWatcher writes it and the online
     * and offline submit paths read it. It returns to empty on every reason change, because that
     * listener clears the box.
     */
    String[] remarkTexts = {""};
    /**
     * photoPath names the captured image file and is cleared after an offline save or a colleague
     * upload. officeId comes from user_detail.
     */
    String photoPath = "", officeId;
    File photoFile = null;
    /**
     * Parsed from the lat and lng arguments when a photo is present. They are stamped on the
     * photo, posted online and stored in offline rows.
     */
    double latitude = 0, longitude = 0;
    private Uri photoUri;
    /**
     * Base64 text of the stamped JPEG. onPhotoCaptured fills it and it is posted as the attendance
     * image.
     */
    String photoBase64 = "";
    String empId;
    /**
     * Punch time in yyyy-MM-dd HH:mm:ss, fixed once in onCreateView. A later submit or offline
     * save therefore carries the time the screen opened, not the time of the tap.
     */
    String attendTime = "";
    /**
     * Landmark id sent with a punch. It comes from the landmark spinner when hasLandmarks is set,
     * otherwise from the landmark_id argument, and is empty when neither applies.
     */
    String landmarkId = "";
    String landmarkName = "";
    /**
     * When filled, index 0 is the placeholder with id "0", so spinner positions map one to one
     * onto this list and an untouched spinner sends "0".
     */
    ArrayList<LandmarkItem> landmarks = new ArrayList<>();
    boolean hasLandmarks = false;
    private RequestQueue requestQueue;
    private StringRequest volleyRequest;
    /**
     * Creates the Volley queue on first use, tied to the current activity, and reuses it for every
     * later submission from this fragment.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        return requestQueue;
    }
    /**
     * Colleague office coordinates taken from a successful fetchEmployeeDetails reply.
     */
    Double officeLatitude = 0.0, officeLongitude = 0.0;
    /**
     * Cursor-backed adapter for the attendance reason spinner. Column 0 of each row is reason_id
     * aliased as _id, and every submit path reads it through getItem at the selected position.
     */
    SimpleCursorAdapter reasonAdapter;
    /**
     * loadUserDetails sets these from today's selfie row. With no in_time only canPunchIn is true,
     * with in_time but no out_time only canPunchOut is true, and with both times both flags are
     * false.
     */
    public boolean canPunchOut = false;
    public boolean canPunchIn = false;
    String punchInLabel = "";
    /**
     * Holds "1" after punch in and "2" after punch out, and stays empty when only OK is used. It
     * is posted as punch_in_or_out and stored in offline selfie rows.
     */
    String punchType = "";
    /*Reason Array For Colleague Attendance*/
    String[] reasonNames;

    /**
     * Shows one radio button per shift assigned to the user, up to five, labelled with the shift's
     * in and out times from master_shift. It then builds the reason spinner and remark listeners
     * the same way setupReasonSpinner does. onPhotoCaptured calls it for the user's own
     * attendance.
     */
    private void setupShiftOptions(Bitmap bitmap, int i) {

        // Each visible button's tag holds its shift_id as text, so checking a button turns
        // selectedShift into that id. Visibility and tag are set together below, so a shown button
        // always has a tag.
        shiftGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rdBtnForFirstShift:
                        selectedShift = Integer.valueOf((firstShiftButton.getTag()).toString());
                        break;
                    case R.id.rdBtnForSecondShift:
                        selectedShift = Integer.valueOf((secondShiftButton.getTag()).toString());
                        break;
                    case R.id.rdBtnForThirdShift:
                        selectedShift = Integer.valueOf((thirdShiftButton.getTag()).toString());
                        break;
                    case R.id.rdBtnForFourthShift:
                        selectedShift = Integer.valueOf((fourthShiftButton.getTag()).toString());
                        break;
                    case R.id.rdBtnForFifthShift:
                        selectedShift = Integer.valueOf((fifthShiftButton.getTag()).toString());
                        break;
                }
            }
        });
        // Reads user_detail.shift and closes the cursor right away. Nothing below depends on this
        // query.
        Cursor allShifts = database.runQuery("select shift from user_detail");
        if (allShifts.moveToNext()) {
            allShifts.getString(allShifts.getColumnIndex("shift")).equals("0");
        }
        allShifts.close();

        // master_shift rows are walked in table order. The shift layout becomes visible only when
        // assigned_shift is non-null and non-empty.
        Cursor cursorData = database.runQuery("select * from master_shift");
        if (cursorData.moveToFirst()) {
            if (shiftCursor.moveToFirst()) {    //for multi shift
                if (shiftCursor.getString(shiftCursor.getColumnIndex("assigned_shift")) != null) {
                    if (!shiftCursor.getString(shiftCursor.getColumnIndex("assigned_shift")).equals(""))

                        shiftLayout.setVisibility(View.VISIBLE);
                    // A single id without a comma fills only the first button, and only when some
                    // master_shift row has that shift_id. Example: assigned_shift "3" with rows 1
                    // to 5 puts row 3's "in - out" text and tag "3" on the first button.
                    if (!shiftCursor.getString(shiftCursor.getColumnIndex("assigned_shift")).equals("") &&
                            !shiftCursor.getString(shiftCursor.getColumnIndex("assigned_shift")).contains(",")) {
                        //go for first shift
                        while (!cursorData.isAfterLast()) {
                            if (shiftCursor.getString(shiftCursor.getColumnIndex("assigned_shift")).equals(cursorData.getString(cursorData.getColumnIndex("shift_id")))) {
                                firstShiftButton.setVisibility(View.VISIBLE);
                                firstShiftButton.setText(cursorData.getString(cursorData.getColumnIndex("shift_in")) + " - " + cursorData.getString(cursorData.getColumnIndex("shift_out")));
                                firstShiftButton.setTag(cursorData.getString(cursorData.getColumnIndex("shift_id")));
                            }
                            cursorData.moveToNext();
                        }
                    } else {
                        //mean user has more than 1 shift
                        String[] selectedShift = shiftCursor.getString(shiftCursor.getColumnIndex("assigned_shift")).split(",");
                        // c counts only the matched shifts, so each match goes onto the next
                        // unused button; only the first five matches get a button.
                        int c = 0;
                        // Inside this branch the local array named selectedShift shadows the int
                        // field. Matches follow master_shift order, not list order. Example: "5,2"
                        // with rows 1 to 6 puts shift 2 on the first button and shift 5 on the
                        // second.
                        while (!cursorData.isAfterLast()) {
                            for (int k = 0; k < selectedShift.length; k++) {
                                if (selectedShift[k].equals(cursorData.getString(cursorData.getColumnIndex("shift_id")))) {
                                    switch (c) {
                                        case 0:
                                            firstShiftButton.setVisibility(View.VISIBLE);
                                            firstShiftButton.setText(cursorData.getString(cursorData.getColumnIndex("shift_in")) + " - " + cursorData.getString(cursorData.getColumnIndex("shift_out")));
                                            firstShiftButton.setTag(cursorData.getString(cursorData.getColumnIndex("shift_id")));
                                            break;
                                        case 1:
                                            secondShiftButton.setVisibility(View.VISIBLE);
                                            secondShiftButton.setText(cursorData.getString(cursorData.getColumnIndex("shift_in")) + " - " + cursorData.getString(cursorData.getColumnIndex("shift_out")));
                                            secondShiftButton.setTag(cursorData.getString(cursorData.getColumnIndex("shift_id")));
                                            break;
                                        case 2:
                                            thirdShiftButton.setVisibility(View.VISIBLE);
                                            thirdShiftButton.setText(cursorData.getString(cursorData.getColumnIndex("shift_in")) + " - " + cursorData.getString(cursorData.getColumnIndex("shift_out")));
                                            thirdShiftButton.setTag(cursorData.getString(cursorData.getColumnIndex("shift_id")));
                                            break;
                                        case 3:
                                            fourthShiftButton.setVisibility(View.VISIBLE);
                                            fourthShiftButton.setText(cursorData.getString(cursorData.getColumnIndex("shift_in")) + " - " + cursorData.getString(cursorData.getColumnIndex("shift_out")));
                                            fourthShiftButton.setTag(cursorData.getString(cursorData.getColumnIndex("shift_id")));
                                            break;
                                        case 4:
                                            fifthShiftButton.setVisibility(View.VISIBLE);
                                            fifthShiftButton.setText(cursorData.getString(cursorData.getColumnIndex("shift_in")) + " - " + cursorData.getString(cursorData.getColumnIndex("shift_out")));
                                            fifthShiftButton.setTag(cursorData.getString(cursorData.getColumnIndex("shift_id")));
                                            break;
                                    }
                                    c++;
                                }
                            }
                            cursorData.moveToNext();
                        }
                    }
                }
            }
        }

        cursorData.close();
        // SimpleCursorAdapter needs an _id column, so reason_id is aliased to it and remark_text
        // is the shown label.
        Cursor reasonCursor;
        if (showWithinOffice) {
            reasonCursor = database.runQuery(" select master_attendance_remark.reason_id as _id, master_attendance_remark.remark_text from  master_attendance_remark");
        } else {
            // reason id 1 is hidden when the within-office reason must not be offered
            reasonCursor = database.runQuery(" select master_attendance_remark.reason_id as _id, master_attendance_remark.remark_text from  master_attendance_remark where reason_id!='1'");
        }
        // The adapter reads its rows from reasonCursor for as long as it backs the spinner, so the
        // cursor is left open here.
        reasonAdapter =
                new SimpleCursorAdapter(
                        getActivity(),
                        android.R.layout.simple_spinner_item,
                        reasonCursor,
                        new String[]{"remark_text"},
                        new int[]{android.R.id.text1},
                        0);
        reasonAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item
        );
        reasonSpinner.setAdapter(reasonAdapter);

        reasonSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // Column 0 is the _id alias. Reason id 1 hides the remark box and any
                        // other id shows it. The box is cleared on each selection, and through the
                        // watcher that also resets remarkTexts.
                        Cursor cursor = (Cursor) reasonAdapter.getItem(reasonSpinner.getSelectedItemPosition());
                        if (cursor.getString(0).equals("1")) {
                            remarkEdit.setVisibility(View.GONE);
                        } else {
                            remarkEdit.setVisibility(View.VISIBLE);
                        }
                        remarkEdit.setText("");
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }

        );
        // Mirrors every edit into remarkTexts so the submit and offline code read the same text
        // the user typed.
        remarkEdit.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence help, int i, int i1, int i2) {
                        // Stores the trimmed text that the submit paths send as the remark.
                        remarkTexts[0] = remarkEdit.getText().toString().trim();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }
                });
    }

    /**
     * Builds only the reason spinner and remark listeners, with no shift buttons. onPhotoCaptured
     * uses it for colleague attendance.
     */
    private void setupReasonSpinner(Bitmap bitmap, int i) {
        Cursor reasonCursor;
        if (showWithinOffice) {
            reasonCursor = database.runQuery(" select master_attendance_remark.reason_id as _id, master_attendance_remark.remark_text from  master_attendance_remark");
        } else {
            // reason id 1 is hidden when the within-office reason must not be offered
            reasonCursor = database.runQuery(" select master_attendance_remark.reason_id as _id, master_attendance_remark.remark_text from  master_attendance_remark where reason_id!='1'");
        }
        // Same adapter setup as in setupShiftOptions: the _id column supplies the reason id and
        // remark_text supplies the label.
        reasonAdapter =
                new SimpleCursorAdapter(
                        getActivity(),
                        android.R.layout.simple_spinner_item,
                        reasonCursor,
                        new String[]{"remark_text"},
                        new int[]{android.R.id.text1},
                        0);
        reasonAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item
        );
        reasonSpinner.setAdapter(reasonAdapter);

        reasonSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // Reason id 1 hides the remark box because that reason needs no remark at
                        // submit time. Every other reason shows it, and the text is cleared so an
                        // old remark does not carry over.
                        Cursor cursor = (Cursor) reasonAdapter.getItem(reasonSpinner.getSelectedItemPosition());
                        if (cursor.getString(0).equals("1")) {
                            remarkEdit.setVisibility(View.GONE);
                        } else {
                            remarkEdit.setVisibility(View.VISIBLE);
                        }
                        remarkEdit.setText("");
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }

        );
        // Keeps remarkTexts in step with the box for sendColleagueAttendance and
        // saveColleagueOffline.
        remarkEdit.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence help, int i, int i1, int i2) {
                        remarkTexts[0] = remarkEdit.getText().toString().trim();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }
                });
    }

    /**
     * Submits the user's own attendance after the clock checks. A lat argument whose integer part
     * is 0, or a missing network, diverts to AttendanceApiTask or to the offline dialog. Otherwise
     * the reason, remark and shift checks run and sendSelfieAttendance posts through Volley.
     */
    private void submitSelfieAttendance() {
        // Submission stops unless automatic time zone is on or isIndiaTimeZone reports true, and
        // it also stops when automatic time is off.
        if (!new DeviceTimeSettings(getActivity()).isAutoTimeZoneEnabled() && !new DeviceTimeSettings(getActivity()).isIndiaTimeZone()) {
            Toast.makeText(getActivity(), "Please on your network provided date time zone", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!new DeviceTimeSettings(getActivity()).isAutoTimeEnabled()) {
            Toast.makeText(getActivity(), "Please on your network provided date time", Toast.LENGTH_SHORT).show();
            return;
        }
        // Uses the first slot's id when getDeviceIdFor("first") is not empty. Otherwise it passes
        // an empty argument, which takes the second-slot branch. From API 29 both calls return
        // ANDROID_ID.
        final String imei = getDeviceIdFor(getDeviceIdFor("first").equals("") ? "" : "first");
        // The integer part of the lat argument is compared as text. "0.0" and "0.4567" both give
        // "0" and enter this branch; "-0.5" gives "-0" and does not.
        if (String.valueOf(getArguments().getString("lat")).split("\\.")[0].equals("0") || !new DeviceStateHelper().isNetworkAvailable()) {
            // Network present but latitude integer part 0: the punch goes through
            // AttendanceApiTask code 8 with the photo file instead of Volley. No shift or reason
            // id is sent on this path.
            if (new DeviceStateHelper().isNetworkAvailable()) {
                if (hasLandmarks) {
                    // The spinner position maps directly into landmarks, so leaving the
                    // placeholder selected sends landmark id "0".
                    landmarkId = landmarks.get(landmarkSpinner.getSelectedItemPosition()).getLandmarkId();
                }
                // Arguments in order: employee id, lat, lng, attendance mode "1", photo Base64,
                // device id, trimmed remark and landmark id.
                new AttendanceApiTask(getActivity(), 8, photoFile) {
                    @Override
                    protected void onPostExecute(String type) {
                        super.onPostExecute(type);
                        if (progressDialog.isShowing()) progressDialog.dismiss();
                        // Only the exact reply "true" stores the punch in selfi_attendance_table
                        // and refreshes the punch flags. The screen stays open in that case.
                        if ("true".equals(response)) {
                            ContentValues values = new ContentValues();
                            values.put("emp_id", empId);
                            values.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
                            values.put("in_lat", getArguments().getString("lat"));
                            values.put("in_lng", getArguments().getString("lng"));
                            values.put("date_to_send_as_attend_time", attendTime);
                            values.put("date_to_send_as_attend_out_time", "");
                            values.put("in_time", new SimpleDateFormat("hh:mm a", Locale.US).format(new Date()));
                            values.put("atten_type", "1");
                            values.put("in_photo_path", photoPath);
                            values.put("in_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                            database.upsertRecords(values, "selfi_attendance_table", null);
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                            loadUserDetails();
                        } else if ("Yes".equals(showDialog)) {
                            showErrorDialog(message);
                        } else {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                            ((FaceTrackerActivity) getActivity()).resetState();
                            getActivity().finish();
                        }
                    }
                }.execute(
                        empId,
                        String.valueOf(getArguments().getString("lat")),
                        String.valueOf(getArguments().getString("lng")),
                        "1",
                        photoBase64,
                        imei,
                        remarkEdit.getText().toString().trim(),
                        landmarkId);
                return;
            }
            // No network: a non-cancelable dialog asks whether to keep the punch offline. NO only
            // dismisses it and leaves the user on this screen.
            final com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder alert = com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder.getInstance(getActivity());
            com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder dialogBuilder = alert
                    .withDialogColor(
                            getResources().
                                    getColor(R.color.colorAccentTrans)
                    )
                    .withEffect(com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype.RotateBottom)
                    .withMessage("You don't have internet connection, Do you want to save offline data ?")
                    .withMessageColor(Color.WHITE)
                    .withTitle((CharSequence) null)
                    .isCancelable(false)
                    .withButton1Text("YES")
                    .withButton2Text("NO")
                    .setButton2Click(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alert.dismiss();
                                }
                            }
                    );
            dialogBuilder
                    .setButton1Click(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The dialog is dismissed before validation, so when the
                                    // reason is not 1 and the remark is empty, the user must type
                                    // a remark and tap submit again.
                                    alert.dismiss();
                                    if (((Cursor)
                                            reasonAdapter.getItem(
                                                    reasonSpinner.getSelectedItemPosition()
                                            )).getString(0).equals("1")
                                    ) {
                                        saveSelfieOffline(
                                                remarkTexts[0],
                                                ((Cursor)
                                                        reasonAdapter.getItem(
                                                                reasonSpinner.getSelectedItemPosition()
                                                        )
                                                ).getString(0)
                                        );
                                    } else {
                                        if (remarkEdit.getText().toString().equals("")) {
                                            Toast.makeText(getActivity(), "Enter your reason", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        saveSelfieOffline(
                                                remarkTexts[0],
                                                ((Cursor)
                                                        reasonAdapter.getItem(
                                                                reasonSpinner.getSelectedItemPosition()
                                                        )
                                                ).getString(0)
                                        );
                                    }
                                    // After the offline row is written, the punch flags are
                                    // reloaded from it, the photo references are cleared, and the
                                    // camera activity is reset and closed.
                                    loadUserDetails();
                                    Toast.makeText(getActivity(), "Offline Submission Successful, ", Toast.LENGTH_LONG).show();
                                    photoUri = null;
                                    photoPath = "";
                                    ((FaceTrackerActivity) getActivity()).resetState();
                                    getActivity().finish();
                                }
                            }
                    )
                    .show();
            return;
        }
        if (!new DeviceStateHelper().isNetworkAvailable()) {
            final com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder alert = com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder.getInstance(getActivity());
            com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder dialogBuilder = alert
                    .withDialogColor(getResources().getColor(R.color.colorAccentTrans))
                    .withEffect(com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype.RotateBottom)
                    .withMessage("You don't have internet connection, Do you want to save offline data ?")
                    .withMessageColor(Color.WHITE)
                    .withTitle((CharSequence) null)
                    .isCancelable(false)
                    .withButton1Text("YES")
                    .withButton2Text("NO")
                    .setButton2Click(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alert.dismiss();
                                }
                            }
                    );
            dialogBuilder
                    .setButton1Click(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alert.dismiss();
                                    if (((Cursor)
                                            reasonAdapter.getItem(
                                                    reasonSpinner.getSelectedItemPosition()
                                            )
                                    ).getString(0).equals("1")
                                    ) {
                                        saveSelfieOffline(
                                                remarkTexts[0],
                                                ((Cursor)
                                                        reasonAdapter.getItem(
                                                                reasonSpinner.getSelectedItemPosition()
                                                        )
                                                ).getString(0)
                                        );
                                    } else {
                                        if (remarkEdit.getText().toString().equals("")) {
                                            Toast.makeText(getActivity(), "Enter your reason", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        saveSelfieOffline(
                                                remarkTexts[0],
                                                ((Cursor)
                                                        reasonAdapter.getItem(
                                                                reasonSpinner.getSelectedItemPosition()
                                                        )
                                                ).getString(0)
                                        );
                                    }
                                    loadUserDetails();
                                    Toast.makeText(getActivity(), "Offline Submission Successful, ", Toast.LENGTH_LONG).show();
                                    photoUri = null;
                                    photoPath = "";
                                    ((FaceTrackerActivity) getActivity()).resetState();
                                    getActivity().finish();
                                }
                            }
                    )
                    .show();
            return;
        }
        // Online path. Reason 1 skips the remark check; any other reason needs text in the remark
        // box. With the shift layout hidden, selectedShift is sent as it stands, normally 0; with
        // it shown, a shift must be chosen first.
        if (((Cursor)
                reasonAdapter.getItem(
                        reasonSpinner.getSelectedItemPosition()
                )).getString(0).equals("1")
                ) {
            if (shiftLayout.getVisibility() == View.GONE) {
                submitSelfieWithShift(
                        imei,
                        imei,
                        ((Cursor)
                                reasonAdapter.getItem(
                                        reasonSpinner.getSelectedItemPosition()
                                )
                        ).getString(0),
                        remarkTexts[0],
                        selectedShift
                );
            } else {
                if (selectedShift != 0) {
                    submitSelfieWithShift(
                            imei,
                            imei,
                            ((Cursor)
                                    reasonAdapter.getItem(
                                            reasonSpinner.getSelectedItemPosition()
                                    )
                            ).getString(0),
                            remarkTexts[0],
                            selectedShift
                    );
                } else {
                    Toast.makeText(getActivity(), "Please select your shift", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            if (remarkEdit.getText().toString().equals("")) {
                Toast.makeText(getActivity(), "Enter your reason", Toast.LENGTH_SHORT).show();
            } else {
                if (shiftLayout.getVisibility() == View.GONE) {
                    submitSelfieWithShift(
                            imei,
                            imei,
                            ((Cursor)
                                    reasonAdapter.getItem(
                                            reasonSpinner.getSelectedItemPosition()
                                    )
                            ).getString(0),
                            remarkTexts[0],
                            selectedShift
                    );
                } else {
                    if (selectedShift != 0) {
                        submitSelfieWithShift(
                                imei,
                                imei,
                                ((Cursor)
                                        reasonAdapter.getItem(
                                                reasonSpinner.getSelectedItemPosition()
                                        )
                                ).getString(0),
                                remarkTexts[0],
                                selectedShift
                        );
                    } else {
                        Toast.makeText(getActivity(), "Please select your shift", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Colleague path. It runs the same clock checks, then a location check on the latitude field,
     * and then either the offline dialog or sendColleagueAttendance. deviceId and imei hold the
     * same value.
     */
    private void submitColleagueAttendance() {
        if (!new DeviceTimeSettings(getActivity()).isAutoTimeZoneEnabled() && !new DeviceTimeSettings(getActivity()).isIndiaTimeZone()) {
            Toast.makeText(getActivity(), "Please on your network provided date time zone", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!new DeviceTimeSettings(getActivity()).isAutoTimeEnabled()) {
            Toast.makeText(getActivity(), "Please on your network provided date time", Toast.LENGTH_SHORT).show();
            return;
        }
        final String deviceId = getDeviceIdFor(getDeviceIdFor("first").equals("") ? "" : "first");
        final String imei = deviceId;
        // Example: latitude 0.0 gives "0" and shows the location toast, while 22.57 gives "22" and
        // continues. A negative value such as -0.3 gives "-0" and also continues.
        if (!String.valueOf(latitude).split("\\.")[0].equals("0")) {
            // validateAndSubmit already requires a network, so this dialog appears only if the
            // connection drops between that check and this one.
            if (!new DeviceStateHelper().isNetworkAvailable()) {
                androidx.appcompat.app.AlertDialog.Builder builder =
                        new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.MyDatePickerDialogTheme);
                builder.setMessage("You don't have internet connection, Do you want to save offline data ?");
                builder.setPositiveButton(
                        "YES",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // Both branches save the same colleague row and start
                                // ServiceToUploadOfflineData with its running flag cleared. Only
                                // reasons other than 1 first require a remark.
                                if (((Cursor)
                                        reasonAdapter.getItem(
                                                reasonSpinner.getSelectedItemPosition()
                                        )).getString(0).equals("1")
                                        ) {
                                    saveColleagueOffline(
                                            mobileNumberEdit.getText().toString(),
                                            String.valueOf(latitude),
                                            String.valueOf(longitude),
                                            "1",
                                            imei,
                                            false,
                                            remarkTexts[0],
                                            ((Cursor) reasonAdapter.getItem(reasonSpinner.getSelectedItemPosition())).getString(0)
                                    );
                                    new PrefsManager(getActivity()).setUploadingServiceRunning(false);
                                    getActivity().
                                            startService(
                                                    new Intent(
                                                            getActivity(),
                                                            ServiceToUploadOfflineData.class
                                                    )
                                            );
                                } else {
                                    if (remarkEdit.getText().toString().equals("")) {
                                        Toast.makeText(getActivity(), "Enter your reason", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    saveColleagueOffline(
                                            mobileNumberEdit.getText().toString(),
                                            String.valueOf(latitude),
                                            String.valueOf(longitude),
                                            "1",
                                            imei,
                                            false,
                                            remarkTexts[0],
                                            ((Cursor) reasonAdapter.getItem(reasonSpinner.getSelectedItemPosition())).getString(0)
                                    );
                                    new PrefsManager(getActivity()).setUploadingServiceRunning(false);
                                    getActivity().
                                            startService(
                                                    new Intent(
                                                            getActivity(),
                                                            ServiceToUploadOfflineData.class
                                                    )
                                            );
                                }
                                // Unlike the selfie offline path, this path leaves the screen
                                // open.
                                Toast.makeText(getActivity(), "Offline Submission Successful, ", Toast.LENGTH_SHORT).show();
                                photoUri = null;
                                photoPath = "";
                            }
                        });
                builder.setNegativeButton(
                        "NO",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                            }
                        });
                builder.create();
                builder.show();
            } else {
                // Online: reason 1 sends without a remark, and any other reason needs the remark
                // box filled before sendColleagueAttendance runs.
                if (((Cursor)
                        reasonAdapter.getItem(
                                reasonSpinner.getSelectedItemPosition()
                        )).getString(0).equals("1")
                        ) {
                    sendColleagueAttendance(deviceId, imei, ((Cursor)
                            reasonAdapter.getItem(
                                    reasonSpinner.getSelectedItemPosition()
                            )
                    ).getString(0), remarkTexts[0]);
                } else {
                    if (remarkEdit.getText().toString().equals("")) {
                        Toast.makeText(getActivity(), "Enter your reason", Toast.LENGTH_SHORT).show();
                    } else {
                        sendColleagueAttendance(
                                deviceId,
                                imei,
                                ((Cursor)
                                        reasonAdapter.getItem(
                                                reasonSpinner.getSelectedItemPosition()
                                        )
                                ).getString(0),
                                remarkTexts[0]
                        );
                    }
                }
            }
        } else {
            Toast.makeText(getActivity(), "Your location is not getting properly.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Posts colleague attendance with AttendanceApiTask code 13 and the photo file. A null
     * response stores the record offline and starts the upload service. "true" records it in
     * colligue_attendance_table and closes the activity. Other replies show the server message.
     */
    private void sendColleagueAttendance(String deviceId, final String imei, String id, String remark) {
        if (hasLandmarks) {
            landmarkId = landmarks.get(landmarkSpinner.getSelectedItemPosition()).getLandmarkId();
        }
        // Parameters after the photo Base64: device id, remark, colleague reason id, attendance
        // reason id, punchType and landmarkId. The mode "4" is also written as atten_type "4" in
        // the colleague rows below.
        new AttendanceApiTask(getActivity(), 13, photoFile) {
            @Override
            protected void onPostExecute(String type) {
                super.onPostExecute(type);
                if (progressDialog.isShowing()) progressDialog.dismiss();
                if (response != null) {
                    if (response.equals("true")) {
                        // The photo file is deleted and photoPath cleared before the row is built,
                        // so in_photo_path is stored as an empty string.
                        deletePhotoFile();
                        photoPath = "";
                        ContentValues values = new ContentValues();
                        values.put("coligue_mobile_number", mobileNumberEdit.getText().toString());
                        // The colleague reason is chosen by spinner position. That position
                        // matches colleagueReasons because the spinner adapter is built from this
                        // list in the same order.
                        values.put("coligue_attendance_reason_id", colleagueReasons.get(colleagueReasonSpinner.getSelectedItemPosition()).getId());
                        values.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
                        values.put("in_lat", latitude);
                        values.put("in_lng", longitude);
                        values.put("date_to_send_as_attend_time", attendTime);
                        values.put("date_to_send_as_attend_out_time", "");
                        values.put("in_time", new SimpleDateFormat("hh:mm a", Locale.US).format(new Date()));
                        values.put("atten_type", "4");
                        values.put("in_photo_path", photoPath);
                        values.put("in_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                        values.put("remark_id", id);
                        database.upsertRecords(values, "colligue_attendance_table", null);
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    } else {
                        photoPath = "";
                        // With show_dialog "Yes", the message dialog opens and execution falls
                        // through to close the activity. Otherwise a toast appears and the return
                        // keeps the screen open for another try.
                        if (showDialog.equals("Yes")) {
                            showErrorDialog(message);
                        } else {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    ((FaceTrackerActivity) getActivity()).resetState();
                    getActivity().finish();
                } else {
                    // A null response is treated as no reply. The record is kept offline with the
                    // first slot's device id and the same remark and reason ids.
                    saveColleagueOffline(mobileNumberEdit.getText().toString(), String.valueOf(latitude), String.valueOf(longitude), "1", getDeviceIdFor("first"), false, remark, id);
                    new PrefsManager(getActivity()).setUploadingServiceRunning(false);
                    getActivity().
                            startService(
                                    new Intent(
                                            getActivity(), ServiceToUploadOfflineData.class
                                    )
                            );
                    Toast.makeText(getActivity(), "Offline Submission Successful, ", Toast.LENGTH_SHORT).show();
                    photoUri = null;
                    photoPath = "";
                }
            }
        }.execute(
                mobileNumberEdit.getText().toString(),
                String.valueOf(latitude),
                String.valueOf(longitude),
                "4",
                photoBase64,
                deviceId,
                remark,
                colleagueReasons.get(colleagueReasonSpinner.getSelectedItemPosition()).getId(),
                id,
                punchType,
                landmarkId);
    }

    /**
     * Decodes the image at bitmapPath to at most about 100000 pixels while keeping the aspect
     * ratio, or returns null on an IOException. The file is opened twice: once to read only the
     * size and once to decode the pixels.
     */
    private Bitmap decodeScaledBitmap(String bitmapPath) {
        // Uri pointing to any file
        Uri fileUri = Uri.fromFile(new File(bitmapPath));

        //            ---------------- Get InputStream from Uri ----------------
        InputStream inputStream = null;
        Bitmap scaledBitmap = null;
        try {
            inputStream = getActivity().getContentResolver().openInputStream(fileUri);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
            // first pass costs almost no memory.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();

            // maximum number of pixels of the resulting bitmap
            final long MAX_IMAGE_FILE_SIZE = 100000;
            // Finds the smallest whole scale whose square brings the pixel count to 100000 or
            // below. Example: 1000 x 800 is 800000; scale 2 gives 200000 and scale 3 gives about
            // 88889, so the loop stops at 3.
            int scale = 1;
            while ((options.outWidth * options.outHeight) * (1 / Math.pow(scale, 2)) >
                    MAX_IMAGE_FILE_SIZE) {
                scale++;
            }

            Log.d("", "scale = " + scale + ", orig-width: " + options.outWidth + ", orig-height: " + options.outHeight);

            Bitmap selectedBitmap = null;
            inputStream = getActivity().getContentResolver().openInputStream(fileUri);
            // Steps back one scale so the sampled decode stays above the target and the exact
            // resize below brings it down. In the example, inSampleSize 2 decodes to about 500 x
            // 400; the decoder may round a sample size to a power of two.
            if (scale > 1) {
                scale--;
                //                ---------------- Scale down the bitmap because it is LARGER that what is needed ----------------
                options = new BitmapFactory.Options();
                options.inSampleSize = scale;
                selectedBitmap = BitmapFactory.decodeStream(inputStream, null, options);

                int height = selectedBitmap.getHeight();
                int width = selectedBitmap.getWidth();
                Log.d("", "1th scale operation dimenions - width: " + width + ", height: " + height);

                // Solves for the height that keeps width over height fixed while width times
                // height equals 100000. For 500 x 400: sqrt(100000 / 1.25) is about 282.8, 282.8 /
                // 400 is 0.707, and the width is 353, giving 353 x 282.
                double desiredHeight = Math.sqrt(MAX_IMAGE_FILE_SIZE / ((double) width / height));
                double pW = desiredHeight / (double) height;
                int desiredWidth = (int) (pW * width);

                scaledBitmap = Bitmap.createScaledBitmap(selectedBitmap, desiredWidth, (int) desiredHeight, true);
                // The intermediate bitmap is released at once, since only the resized copy is
                // returned.
                selectedBitmap.recycle();
                selectedBitmap = null;
                System.gc();
            } else {
                //                ---------------- The bitmap was already of acceptable size ----------------
                scaledBitmap = BitmapFactory.decodeStream(inputStream);
            }

            inputStream.close();

            Log.d("", "bitmap size - width: " + scaledBitmap.getWidth() + ", height: " + scaledBitmap.getHeight());
            return scaledBitmap;

        } catch (IOException ioe) {
            Log.e("", ioe.getMessage(), ioe);
        }
        return null;
    }

    /**
     * Routes by the atd_type argument. myAttendance goes straight to submitSelfieAttendance. Any
     * other value needs a network, a trimmed 10-character mobile number and a confirmed employee
     * before submitColleagueAttendance.
     */
    private void validateAndSubmit() {

        if (getArguments().getString("atd_type").equals("myAttendance")) {
            submitSelfieAttendance();
        } else {
            if (!new DeviceStateHelper().isNetworkAvailable()) {
                Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                return;
            }
            if (mobileNumberEdit.getText().toString().trim().equals("") || mobileNumberEdit.getText().toString().trim().length() != 10) {
                Toast.makeText(getActivity(), "Please enter valid mobile number", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!employeeFound) {
                Toast.makeText(getActivity(), "Mobile number is not registered", Toast.LENGTH_SHORT).show();
                return;
            }
            submitColleagueAttendance();
        }
    }

    /**
     * Calls decodeScaledBitmap only when the file is over 100 KB in whole kilobytes, and returns
     * null otherwise. Example: 102400 bytes gives 100 and is skipped; 103424 bytes gives 101 and
     * is decoded.
     */
    private Bitmap loadScaledBitmapIfLarge(String fullPath) {
        File file = new File(fullPath);
        long length = file.length();            //        size in bytes
        Bitmap bitmapImage = null;

        if ((length / 1024) > 100) {
            bitmapImage = decodeScaledBitmap(fullPath);
        }
        return bitmapImage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating with a null root means the container's layout parameters are not applied to
        // the root view.
        View view = inflater.inflate(R.layout.selfie_taken_layout, null);

        punchInOutLayout = (LinearLayout) view.findViewById(R.id.lnrForPunchInOutSelection);
        landmarkLayout = (LinearLayout) view.findViewById(R.id.linearLandmark);
        punchInButton = (Button) view.findViewById(R.id.btnPunchIn);
        punchOutButton = (Button) view.findViewById(R.id.btnPunchOut);
        punchInButton.setOnClickListener(this);
        punchOutButton.setOnClickListener(this);

        database = new AttendanceDbHelper(getActivity());
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        facePhotoView = (ImageView) view.findViewById(R.id.imgViewForFacesPhoto);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        employeeNameText = (TextView) view.findViewById(R.id.txtEmployeeNameAndMobileNumber);
        colleagueCard = (CardView) view.findViewById(R.id.crdVIewForCollegue);
        mobileNumberEdit = (EditText) view.findViewById(R.id.edtMobileNumber);
        okButton = (Button) view.findViewById(R.id.btnOKImage);
        okButton.setOnClickListener(this);
        cancelButton = (Button) view.findViewById(R.id.btnCancelDialog);
        colleagueReasonSpinner = (Spinner) view.findViewById(R.id.spinForReason);
        shiftLayout = (LinearLayout) view.findViewById(R.id.lnfForShift);
        shiftGroup = (RadioGroup) view.findViewById(R.id.rdGroupForShift);
        firstShiftButton = (RadioButton) shiftLayout.findViewById(R.id.rdBtnForFirstShift);
        secondShiftButton = (RadioButton) shiftLayout.findViewById(R.id.rdBtnForSecondShift);
        thirdShiftButton = (RadioButton) shiftLayout.findViewById(R.id.rdBtnForThirdShift);
        fourthShiftButton = (RadioButton) shiftLayout.findViewById(R.id.rdBtnForFourthShift);
        fifthShiftButton = (RadioButton) shiftLayout.findViewById(R.id.rdBtnForFifthShift);
        remarkEdit = (EditText) view.findViewById(R.id.edtRemark);
        reasonSpinner = (Spinner) view.findViewById(R.id.reasonSpin);
        landmarkSpinner = (Spinner) view.findViewById(R.id.landmarkSpin);
        accuracyText = (TextView) view.findViewById(R.id.txtAccuracy);
        addressText = (TextView) view.findViewById(R.id.txtAddress);
        dateText = (TextView) view.findViewById(R.id.txtDate);
        landmarkNameText = (TextView) view.findViewById(R.id.txtLandmarkName);
        // Both cursors read the single user_detail row. landmarkCursor is consumed below, and
        // shiftCursor stays open until setupShiftOptions reads it.
        landmarkCursor = database.runQuery("select landmark_dropdown from user_detail");
        shiftCursor = database.runQuery("select assigned_shift from user_detail");
        String showLandmarks;
        // The count comes back as text, so the checks below compare it with "0". When no row is
        // returned it is empty and is treated as non-zero.
        Cursor landmarksData = database.runQuery("select count(*) as data from emp_landmarks");
        if (landmarksData.moveToFirst())
            showLandmarks = landmarksData.getString(landmarksData.getColumnIndex("data"));
        else
            showLandmarks = "";
        if (landmarkCursor.moveToFirst()) {
            // landmark_dropdown "1" lets the user pick from emp_landmarks. The layout is shown and
            // hasLandmarks is set only when that table has rows, although the list and adapter are
            // built either way.
            if (landmarkCursor.getString(landmarkCursor.getColumnIndex("landmark_dropdown")).equals("1")) {
//                show landmarks
                if (!showLandmarks.equals("0")) {
                    landmarkLayout.setVisibility(View.VISIBLE);
                    hasLandmarks = true;
                }
                Cursor landmarksCursor = database.runQuery("select * from emp_landmarks");
                // The placeholder is added first so that spinner position 0 always maps to
                // landmark id "0".
                landmarks.add(new LandmarkItem("0", "Select Landmark/Site"));
                while (landmarksCursor.moveToNext())
                    landmarks.add(new LandmarkItem(landmarksCursor.getString(landmarksCursor.getColumnIndex("landmark_id")), landmarksCursor.getString(landmarksCursor.getColumnIndex("landmark_name"))));
                String[] landmarkNames = new String[landmarks.size()];
                for (int k = 0; k < landmarkNames.length; k++)
                    landmarkNames[k] = landmarks.get(k).getLandmarkName();
                ArrayAdapter landmarkAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, landmarkNames);
                landmarkSpinner.setAdapter(landmarkAdapter);
            } else {
//                hide landmarks
                hasLandmarks = false;
                landmarkLayout.setVisibility(View.GONE);
                // Otherwise the landmark passed in the arguments is used and named on screen, but
                // only while emp_landmarks is not empty. An empty landmark_id argument clears
                // landmarkId and hides the label.
                if (!getArguments().getString("landmark_id").equals("")) {
                    if (!showLandmarks.equals("0")) {
                        landmarkId = getArguments().getString("landmark_id");
                        landmarkName = getArguments().getString("landmark_name");
                        landmarkNameText.setVisibility(View.VISIBLE);
                        landmarkNameText.setText("You are in this landmark - " + landmarkName);
                    }
                } else {
                    landmarkId = "";
                    landmarkNameText.setVisibility(View.GONE);
                }
            }
        }

        // A PrefsManager value of "1" switches to separate punch in and punch out buttons, whose
        // clicks set punchType. Otherwise the single OK button submits with punchType left as it
        // is.
        if (new PrefsManager(getActivity()).getValueForKey().equals("1")) {
            punchInOutLayout.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.GONE);
        } else {
            punchInOutLayout.setVisibility(View.GONE);
            okButton.setVisibility(View.VISIBLE);
        }

        ((FaceTrackerActivity) getActivity()).
                setSupportActionBar(
                        toolbar
                );
        toolbar
                .setNavigationOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getActivity().onBackPressed();
                            }
                        });
        // Address and accuracy are shown exactly as they arrive in the arguments.
        addressText.setText(getArguments().getString("location"));
        accuracyText.setText(getArguments().getString("accuracy"));
        dateText.setText("Time Stamp : " + new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date()));
        // attendTime is fixed when the view is built, in the default locale. The Volley post and
        // the offline rows both send this value.
        attendTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        mobileNumberEdit.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // Any edit invalidates the last lookup, so employeeFound turns true again
                        // only after fetchEmployeeDetails succeeds for the current number.
                        employeeFound = false;
                        // The lookup starts as soon as the trimmed text reaches 10 characters. The
                        // keyboard is hidden at that point because the number is complete.
                        if (mobileNumberEdit.getText().toString().trim().length() == 10) {
                            InputMethodManager inputManager = (InputMethodManager)
                                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            View currentFocusedView = getActivity().getCurrentFocus();
                            if (currentFocusedView != null) {
                                inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
                            }
                            // sqlEscapeString quotes the typed number for the query. A match in
                            // user_detail means the user typed their own number, which is refused
                            // for colleague attendance.
                            Cursor checkOwnMobile = database.runQuery("select emp_id from  user_detail where user_detail.mobile_number = " + DatabaseUtils.sqlEscapeString(mobileNumberEdit.getText().toString()));
                            boolean isOwnMobile = checkOwnMobile.moveToFirst();
                            checkOwnMobile.close();
                            if (!isOwnMobile) {
                                colleagueFound = true;
                                // Without a network no lookup runs, so employeeFound stays false
                                // and validateAndSubmit blocks the submission.
                                if (new DeviceStateHelper().isNetworkAvailable()) {
                                    progressBar.setVisibility(View.VISIBLE);
                                    fetchEmployeeDetails();
                                }
                            } else {
                                progressBar.setVisibility(View.GONE);
                                employeeNameText.setVisibility(View.GONE);
                                employeeNameText.setText("");
                                Toast.makeText(getActivity(), "This is your number. You can submit only selfie attendance", Toast.LENGTH_SHORT).show();
                                colleagueFound = false;
                            }
                        } else {
                            // Any length other than 10 clears the shown name and hides the
                            // progress bar.
                            progressBar.setVisibility(View.GONE);
                            employeeNameText.setVisibility(View.GONE);
                            employeeNameText.setText("");
                            colleagueFound = false;
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }
                }

        );
        // The colleague card holds the mobile number box and the colleague reason spinner. Its
        // reasons are loaded only for colleague attendance.
        if (getArguments().getString("atd_type").equals("myAttendance")) {
            colleagueCard.setVisibility(View.GONE);
        } else {
            colleagueCard.setVisibility(View.VISIBLE);
            loadColleagueReasons();
        }
        // Order matters here. showWithinOffice, photoFile and the coordinates must be set before
        // onPhotoCaptured, because it stamps the coordinates on the photo and builds the reason
        // query from showWithinOffice.
        if (getArguments().getString("hasPic").equals("yes")) {
            photoPath = getArguments().getString("photoPath");
            Bitmap bitmap = loadBitmapFromPath(photoPath);
            loadScaledBitmapIfLarge(photoPath);
            if (bitmap != null && !bitmap.equals("")) {
                showWithinOffice = getArguments().getBoolean("showWithInOffice", true);
                photoFile = new File(photoPath);
                latitude = Double.valueOf(getArguments().getString("lat"));
                longitude = Double.valueOf(getArguments().getString("lng"));
                onPhotoCaptured(bitmap);
            } else {
                // Without a decodable photo the spinners and photoBase64 are never filled, so the
                // user must go back and take the picture again.
                Toast.makeText(getActivity(), "Please take pic first", Toast.LENGTH_SHORT).show();
            }
        }
        String id, office_id;
        // empId and officeId come from the first user_detail row, or are empty when the table has
        // none. loadUserDetails refreshes them after a submit.
        Cursor c = database.runQuery("select user_detail.emp_id, user_detail.name, user_detail.office_id  from user_detail");
        if (c.moveToFirst()) {
            id = c.getString(c.getColumnIndex("emp_id"));
            office_id = c.getString(c.getColumnIndex("office_id"));
        } else {
            id = "";
            office_id = "";
        }
        empId = id;
        officeId = office_id;
        // Cancel and the toolbar's navigation both hand control to the activity's back handling.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        new LiveTracker().recordLiveLocation();
        return view;
    }

    /**
     * Deletes the file at photoPath if it exists. It does not clear photoPath; callers do that
     * themselves where needed.
     */
    public void deletePhotoFile() {
        File file = new File(photoPath);
        if (file.exists()) file.delete();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Decodes the whole file at full size in ARGB_8888 and closes the stream in finally. Any
     * exception, including a missing file, is printed and null is returned.
     */
    public Bitmap loadBitmapFromPath(String imagePath) {
        try {
            File f = new File(imagePath);
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inPreferredConfig = Bitmap.Config.ARGB_8888;
            FileInputStream in = new FileInputStream(f);
            try {
                return BitmapFactory.decodeStream(in, null, o);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Wraps names in an adapter whose dropdown rows get black text and small padding. The selected
     * view is grey when the position equals getCount(); otherwise it uses colorBlackTransNew and
     * left alignment.
     */
    public ArrayAdapter createReasonAdapter(String[] names) {
        return new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, android.R.id.text1, names) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                view.setPadding(5, 15, 0, 15);
                ((TextView) view).setTextColor(Color.BLACK);
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextColor(position == getCount() ? Color.parseColor("#808080") : getResources().getColor(R.color.colorBlackTransNew));
                if (position != getCount()) {
                    ((TextView) v).setGravity(Gravity.LEFT);
                }
                return v;
            }
        };
    }

    /**
     * Looks up the typed mobile number with AttendanceApiTask code 12. A JSON status of "true"
     * confirms the employee, shows the name and stores the office coordinates; any other reply, or
     * none, leaves employeeFound false. Parse errors are swallowed, so the flag keeps the false
     * value set by the text watcher.
     */
    public void fetchEmployeeDetails() {
        progressBar.setVisibility(View.VISIBLE);
        new AttendanceApiTask(getActivity(), 12) {
            @Override
            protected void onPostExecute(String type) {
                super.onPostExecute(type);
                progressBar.setVisibility(View.GONE);
                try {
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                    if (response != null) {
                        JSONObject object = new JSONObject(response);
                        if (object.getString("status").equals("true")) {
                            employeeFound = true;
                            employeeNameText.setVisibility(View.VISIBLE);
                            employeeNameText.setText(object.getString("employee_name"));
                            officeLatitude = Double.valueOf(object.getString("ofc_latitude"));
                            officeLongitude = Double.valueOf(object.getString("ofc_longitude"));
                            hideKeyboard();
                        } else {
                            employeeNameText.setVisibility(View.VISIBLE);
                            employeeNameText.setText("");
                            employeeFound = false;
                        }
                    } else {
                        employeeNameText.setVisibility(View.VISIBLE);
                        employeeNameText.setText("");
                        employeeFound = false;
                        Toast.makeText(getActivity(), "Problem to get detail", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {

                }
            }
        }.execute(
                mobileNumberEdit.getText().toString().trim()
        );
    }

    /**
     * Hides the soft keyboard from whichever view has focus. When no view has focus, nothing
     * happens.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusedView = getActivity().getCurrentFocus();
        if (currentFocusedView != null) {
            inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
        }
    }

    /**
     * Stamps the photo with the current time and coordinates, shows it, and builds the spinners
     * for the chosen mode. The result is kept as a Base64 JPEG in photoBase64 for the submit
     * paths, so this must run before any submit.
     */
    public void onPhotoCaptured(Bitmap bitmap) {
        String ts;
        ts = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date()) + " \n " + latitude + ", " + longitude;
        TextPaint textPaint = new TextPaint(64);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth(1);
        textPaint.setColor(Color.RED);
        textPaint.setTextSize(getResources().getDimension(R.dimen.not_selected_tab));
        // The StaticLayout wraps the stamp to the bitmap width, and the embedded newline puts the
        // coordinates on a second line.
        StaticLayout sl = new
                StaticLayout(ts, textPaint, bitmap.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
        // A Canvas needs a mutable bitmap and a decoded one may be immutable, so the stamp is
        // drawn on an ARGB_8888 copy.
        Bitmap mutableBitmap = Bitmap.createBitmap(bitmap).copy(Bitmap.Config.ARGB_8888, true); // mutable bitmap
        bitmap = mutableBitmap;
        Canvas canvas = new Canvas(bitmap);
        canvas.save();
        // The text block starts 60 pixels above the bottom edge. Lines that reach past the edge
        // are clipped by the canvas.
        canvas.translate(0, canvas.getHeight() - 60);
        sl.draw(canvas);
        canvas.restore();
        facePhotoView.setImageBitmap(bitmap);
        // The stamped bitmap is passed on, but both setup methods read only the database and the
        // views.
        if (getArguments().getString("atd_type").equals("myAttendance")) {
            setupShiftOptions(bitmap, 1);
        } else {
            setupReasonSpinner(bitmap, 1);
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Encodes as a quality-100 JPEG. Base64.DEFAULT inserts line breaks into the encoded text.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        photoBase64 = Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    /**
     * Writes the user's own punch to selfi_attendance_table with an empty in_upload_date. It then
     * clears the running flag in PrefsManager and starts ServiceToUploadOfflineData. The progress
     * dialog is shown and dismissed around the synchronous write.
     */
    public void saveSelfieOffline(String reasonText, String reasonId) {
        final ProgressDialog progressDialogNew = new ProgressDialog(getActivity());
        progressDialogNew.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialogNew.setMessage("Please wait...");
        progressDialogNew.setCancelable(false);
        progressDialogNew.show();
        ContentValues values = new ContentValues();
        values.put("in_lat", String.valueOf(latitude));
        values.put("in_lng", String.valueOf(longitude));
        values.put("date_to_send_as_attend_time", attendTime);
        values.put("date_to_send_as_attend_out_time", "");
        values.put("emp_id", empId);
        values.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        values.put("in_time", new SimpleDateFormat("hh:mm a", Locale.US).format(new Date()));
        values.put("atten_type", "1");
        values.put("in_photo_path", photoPath);
        values.put("in_upload_date", "");
        values.put("remark", reasonText);
        values.put("remark_id", reasonId);
        values.put("punch_in_or_out", punchType);
        values.put("shift_id", String.valueOf(selectedShift));
        // The landmark comes from the spinner when hasLandmarks is set, else "0". It is not taken
        // from the landmarkId field, so a landmark supplied in the arguments is not stored here.
        values.put("landmark_id", hasLandmarks ? landmarks.get(landmarkSpinner.getSelectedItemPosition()).getLandmarkId() : "0");
        database.upsertRecords(values, "selfi_attendance_table", null);

        progressDialogNew.dismiss();
        new PrefsManager(getActivity()).setUploadingServiceRunning(false);
        getActivity().startService(new Intent(getActivity(), ServiceToUploadOfflineData.class));
    }

    /**
     * Passes its arguments unchanged to sendSelfieAttendance.
     */
    public void submitSelfieWithShift(String deviceId, final String imei, String id, String remark, int selectedShift) {
        sendSelfieAttendance(deviceId, imei, id, remark, selectedShift);
    }

    /**
     * Writes a colleague row with atten_type "4". The coordinates come from the fields as doubles,
     * the mobile number from the edit box and the colleague reason from the colleague spinner
     * position. Callers start the upload service themselves.
     */
    public void saveColleagueOffline(String mobileNo, String latitude, String longitude, String atdType, String imei, boolean
            isOfflineAttendance, final String reasonText, String reasonId) {
        final ProgressDialog progressDialogNew = new ProgressDialog(getActivity());
        progressDialogNew.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialogNew.setMessage("Please wait...");
        progressDialogNew.setCancelable(false);
        progressDialogNew.show();
        ContentValues values = new ContentValues();
        values.put("in_lat", this.latitude);
        values.put("in_lng", this.longitude);
        values.put("coligue_attendance_reason_id", colleagueReasons.get(colleagueReasonSpinner.getSelectedItemPosition()).getId());

        values.put("date_to_send_as_attend_time", attendTime);
        values.put("date_to_send_as_attend_out_time", "");
        values.put("coligue_mobile_number", mobileNumberEdit.getText().toString());
        values.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        values.put("in_time", new SimpleDateFormat("hh:mm a", Locale.US).format(new Date()));
        values.put("atten_type", "4");
        values.put("in_photo_path", photoPath);
        values.put("in_upload_date", "");
        values.put("remark", reasonText);
        values.put("remark_id", reasonId);
        database.upsertRecords(values, "colligue_attendance_table", null);
        progressDialogNew.dismiss();
//        not start service for colleague attendance
    }

    /**
     * Upserts each reason by id and name through a new AttendanceDbHelper. An empty list writes
     * nothing.
     */
    public void saveColleagueReasons(ArrayList<AttendanceReason> data) {
        AttendanceDbHelper dbHelper = new AttendanceDbHelper(getActivity());
        if (data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                dbHelper.upsertColigueReason(data.get(i).getId(), data.get(i).getName());
            }
        }
    }

    /**
     * Fills colleagueReasons and the colleague reason spinner from Coligue_Attendance_Reason. When
     * that table is empty, it warns the user, fetches the list with AttendanceApiTask code 14 and
     * caches it locally before filling the spinner.
     */
    public void loadColleagueReasons() {
        Cursor offlineReasonCursor = database.runQuery("select  Coligue_Attendance_Reason.reason_id as _id,  Coligue_Attendance_Reason.reason_name as name from Coligue_Attendance_Reason");
        if (offlineReasonCursor.moveToFirst()) {
            hasOfflineReasons = true;
        } else {
            hasOfflineReasons = false;
            Toast.makeText(getActivity(),
                    "You don't have attendance reason in offline mode, so for first time please take coligue attendance in online mode",
                    Toast.LENGTH_SHORT).show();
        }
        if (hasOfflineReasons) {
            Cursor cursor = database.runQuery("select Coligue_Attendance_Reason.reason_id as _id, Coligue_Attendance_Reason.reason_name as name from Coligue_Attendance_Reason");
            if (cursor.moveToFirst()) {
                do {
                    AttendanceReason item = new AttendanceReason(
                            cursor.getString(
                                    cursor.getColumnIndex("_id")),
                            cursor.getString(
                                    cursor.getColumnIndex("name"))
                    );
                    colleagueReasons.add(item);
                } while (cursor.moveToNext());
                // Names are copied in list order, which keeps spinner positions aligned with
                // colleagueReasons for the submit code.
                reasonNames = new String[colleagueReasons.size()];
                for (int k = 0; k < colleagueReasons.size(); k++)
                    reasonNames[k] = colleagueReasons.get(k).getName();
                ArrayAdapter reasonAdapter = createReasonAdapter(reasonNames);
                colleagueReasonSpinner.setAdapter(reasonAdapter);
            }
        } else {
            new AttendanceApiTask(getActivity(), 14) {
                @Override
                protected void onPostExecute(String type) {
                    super.onPostExecute(type);
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                    if (response != null) {
                        // errorMessage "true" signals success, and the task's employeeList
                        // replaces colleagueReasons outright.
                        if (errorMessage.equals("true")) {
                            colleagueReasons = employeeList;
                            if (colleagueReasons != null && colleagueReasons.size() > 0) {
                                saveColleagueReasons(colleagueReasons);
                                reasonNames = new String[colleagueReasons.size()];
                                for (int k = 0; k < colleagueReasons.size(); k++)
                                    reasonNames[k] = colleagueReasons.get(k).getName();
                                ArrayAdapter reasonAdapter = createReasonAdapter(reasonNames);
                                colleagueReasonSpinner.setAdapter(reasonAdapter);
                            }
                        }
                    }
                }
            }.execute();
        }
    }

    /** Keeps the punch offline, tells the user and closes the camera screen. */
    private void saveSelfieOfflineAndClose(String remark, String id) {
        saveSelfieOffline(remark, id);
        // The punch flags are refreshed from the row that was just written before the activity
        // closes.
        loadUserDetails();
        Toast.makeText(getActivity(), "Offline Submission Successful, ", Toast.LENGTH_SHORT).show();
        photoUri = null;
        photoPath = "";
        ((FaceTrackerActivity) getActivity()).resetState();
        getActivity().finish();
    }

    /**
     * Posts the user's own attendance with Volley. A status "true" reply deletes the photo file
     * and records the punch locally. A message containing "internal", a null or unreadable body
     * or a Volley error saves the attendance offline for ServiceToUploadOfflineData. Any other failure shows
     * the server message as a dialog or a toast.
     */
    public void sendSelfieAttendance(String deviceId, final String imei, String id, String remark, int selectedShift) {
        final ProgressDialog progressDialog = new ProgressDialog
                (
                        getActivity(),
                        R.style.MyAlertDialogStyle
                );

        progressDialog.setIcon(getResources().getDrawable(R.mipmap.upload_icon));
        progressDialog.setTitle("Attendance submitting");
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The landmark is read from the spinner at send time; without a landmark list, the
        // landmarkId set in onCreateView is sent.
        if (hasLandmarks) {
            landmarkId = landmarks.get(landmarkSpinner.getSelectedItemPosition()).getLandmarkId();
        }
        getRequestQueue().cancelAll(this);
        // Within this class the method is reached only through submitSelfieWithShift on the
        // myAttendance path, so the request is built before it is queued below.
        if (getArguments().getString("atd_type").equals("myAttendance")) {
            volleyRequest = new StringRequest(Request.Method.POST, ApiUrls.submitAttendanceNewUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            JSONObject obj = null;
                            try {
                                if (response != null) {
                                    if (progressDialog.isShowing()) progressDialog.dismiss();
                                    obj = new JSONObject(response);
                                    // A status of "true" deletes the photo file, stores the punch
                                    // with its remark id, refreshes the punch flags and closes the
                                    // activity.
                                    if (obj.getString("status").equals("true")) {
                                        deletePhotoFile();
                                        ContentValues values = new ContentValues();
                                        values.put("emp_id", empId);
                                        values.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
                                        values.put("in_lat", getArguments().getString("lat"));
                                        values.put("in_lng", getArguments().getString("lng"));
                                        values.put("date_to_send_as_attend_time", attendTime);
                                        values.put("date_to_send_as_attend_out_time", "");
                                        values.put("in_time", new SimpleDateFormat("hh:mm a", Locale.US).format(new Date()));
                                        values.put("atten_type", "1");
                                        values.put("in_photo_path", photoPath);
                                        values.put("in_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                                        values.put("remark_id", id);
                                        database.upsertRecords(values, "selfi_attendance_table", null);
                                        Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_LONG).show();
                                        loadUserDetails();
                                        ((FaceTrackerActivity) getActivity()).resetState();
                                        getActivity().finish();
                                    } else {
                                        // A failure message containing "internal" is treated like
                                        // no reply and saved offline. Otherwise a show_dialog of
                                        // "Yes" shows the message in a dialog and returns, and any
                                        // other value shows a toast and closes the activity.
                                        if (!obj.getString("message").contains("internal")) {
                                            if (obj.getString("show_dialog").equals("Yes")) {
                                                showErrorDialog(obj.getString("message"));
                                                return;
                                            } else {
                                                Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_LONG).show();
                                                ((FaceTrackerActivity) getActivity()).resetState();
                                                getActivity().finish();
                                            }
                                        } else {
                                            saveSelfieOfflineAndClose(remark, id);
                                        }
                                        ((FaceTrackerActivity) getActivity()).resetState();
                                        getActivity().finish();
                                    }
                                    ((FaceTrackerActivity) getActivity()).resetState();
                                    getActivity().finish();
                                } else {
                                    // A null body is stored offline, the same way as a transport
                                    // error.
                                    saveSelfieOfflineAndClose(remark, id);
                                }
                            } catch (Exception ex) {
                                // Parse errors, or errors in later steps, save offline only when
                                // the status was not "true", so a success whose follow-up steps
                                // throw is not stored twice. Example: an HTML body fails to parse
                                // with obj still null, and the punch is saved offline.
                                if (obj == null || !"true".equals(obj.optString("status"))) {
                                    if (progressDialog.isShowing()) progressDialog.dismiss();
                                    saveSelfieOfflineAndClose(remark, id);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Timeouts and HTTP errors also go offline, after the first attempt and the
                    // one retry allowed by the policy below.
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                    saveSelfieOfflineAndClose(remark, id);
                    Toast.makeText(getActivity(), String.valueOf(error), Toast.LENGTH_SHORT).show();
                }
            }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    // Form fields. attendmode "1" matches atten_type "1" in the user's own rows,
                    // and app_version is left out if the package lookup throws.
                    params.put("landmark_id", landmarkId);
                    params.put("empid", empId);
                    params.put("lat", String.valueOf(latitude));
                    params.put("lon", String.valueOf(longitude));
                    params.put("attendmode", "1");
                    params.put("attend_time", attendTime);
                    params.put("attendimage", photoBase64);
                    params.put("imei", imei);
                    params.put("remark", remark);
                    try {
                        params.put("app_version", String.valueOf(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName));
                    } catch (Exception ex) {
                    }
                    // created_by is the user_id of the newest user_detail row, or empty.
                    params.put("created_by", getUserId());
                    params.put("remark_id", id);
                    params.put("shift", String.valueOf(selectedShift));
                    params.put("punch_in_or_out", punchType);
                    return params;
                }
            };
        }
        // 2000 ms initial timeout, one retry and multiplier 1.0. Volley grows the timeout to 4000
        // ms for the retry, so failure is reported after about 6 seconds.
        volleyRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        2000,
                        1,
                        1.0f
                ));
        getRequestQueue().add(volleyRequest);
    }

    /**
     * Returns a device identifier for the "first" slot; any other argument selects the second
     * slot. Below API 23 the first slot uses getDeviceId() and the second returns empty. On API 23
     * to 28 it returns getDeviceId(0) or getDeviceId(1) whatever the phone count. From API 29
     * every case returns Settings.Secure.ANDROID_ID.
     */
    @SuppressLint("MissingPermission")
    public String getDeviceIdFor(String sim) {
//        select first sim or second sim
        TelephonyManager telephonyManager = ((TelephonyManager) MyApplication.getInstance().
                getSystemService(Context.TELEPHONY_SERVICE));
        if (sim.equals("first")) {
            if (Build.VERSION.SDK_INT < 23) {
                return telephonyManager.getDeviceId();
            } else {
                if (telephonyManager.getPhoneCount() == 2) {
                    if (Build.VERSION.SDK_INT < 29) {
                        return telephonyManager.getDeviceId(0);
                    }
                } else {
                    if (Build.VERSION.SDK_INT < 29) {
                        return telephonyManager.getDeviceId(0);
                    }
                }
            }
        } else {
            if (Build.VERSION.SDK_INT < 23) {
                return "";
            } else {
                if (telephonyManager.getPhoneCount() == 2) {
                    if (Build.VERSION.SDK_INT < 29) {
                        return telephonyManager.getDeviceId(1);
                    }
                } else {
                    if (Build.VERSION.SDK_INT < 29) {
                        return telephonyManager.getDeviceId(1);
                    }
                }
            }
        }
        return Settings.Secure.getString(MyApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns user_id from the row with the highest id, or empty when there is no row or the query
     * throws.
     */
    public String getUserId() {
//        for fetch the user id from database
        try {
            Cursor cursor = database.runQuery("select user_detail.user_id from user_detail where user_detail.id " +
                    " = (select max(id) from user_detail)");
            if (cursor.moveToFirst())
                return cursor.getString(cursor.getColumnIndex("user_id"));
            else
                return "";
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Shows a non-cancelable message dialog whose only button cancels it. The dialog from create()
     * is not yet showing, so builder.show() displays the message.
     */
    public void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Attendance Submission Problem");
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(
                "OK",
                new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.cancel();
                            }

                        });

        final AlertDialog alertDialog = builder.create();
        if (alertDialog.isShowing()) {
            alertDialog.dismiss();
        } else {
            builder.show();
        }
    }

    /**
     * Re-reads today's punch for the user by left-joining selfi_attendance_table on emp_id and
     * today's yyyy-MM-dd date. ifnull turns missing times into empty strings, so a user with no
     * row today gets in_time "" and canPunchIn true. Example: in_time "09:15 AM" with an empty
     * out_time leaves only canPunchOut true.
     */
    public void loadUserDetails() {
        String id, office_id, punchIn, punchOut;
        Cursor c = database.runQuery("select user_detail.emp_id, user_detail.name, user_detail.office_id" +
                " ,ifnull(selfi_attendance_table.in_time,'') as in_time, ifnull(selfi_attendance_table.out_time,'') as out_time" +
                " , ifnull(selfi_attendance_table.in_photo_path,'') as in_photo_path , ifnull(selfi_attendance_table.out_photo_path,'') as out_photo_path " +
                "from user_detail left outer join selfi_attendance_table on " +
                "selfi_attendance_table.emp_id= user_detail.emp_id and " +
                "selfi_attendance_table.date = '" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + "'");
        if (c.moveToFirst()) {
            id = c.getString(c.getColumnIndex("emp_id"));
            office_id = c.getString(c.getColumnIndex("office_id"));
            punchIn = c.getString(c.getColumnIndex("in_time"));
            punchOut = c.getString(c.getColumnIndex("out_time"));
            if (punchIn.equals("")) {
                canPunchIn = true;
                canPunchOut = false;
            } else if (punchOut.equals("")) {
                canPunchIn = false;
                canPunchOut = true;
            } else {
                canPunchIn = false;
                canPunchOut = false;
            }
            punchInLabel = getResources().getString(R.string.selfi_att_in);
        } else {
            id = "";
            office_id = "";
        }
        // empId and officeId are overwritten, and become empty when user_detail has no row.
        empId = id;
        officeId = office_id;
    }

    @Override
    public void onClick(View v) {
        // Punch in sets punchType "1" and punch out sets "2". The OK button leaves punchType
        // unchanged, which is empty unless a punch button was tapped earlier.
        if (v.getId() == R.id.btnPunchIn) {
            punchType = "1";
        } else if (v.getId() == R.id.btnPunchOut) {
            punchType = "2";
        }
        validateAndSubmit();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((FaceTrackerActivity) getActivity()).resetState();
    }

}
