package com.peltabex.office_attendance.activities;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceUploadTask;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.DeviceTimeSettings;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Activity that hosts the navigation drawer and the selfie attendance dialog, sending attendance
 * online or saving it locally when there is no network.
 */
public class Drawer_Activity extends AppCompatActivity
{

    AttendanceDbHelper databaseHelper;

    String photoPath = "";

    /**
     * jsonResponse and statusMessage are read once an upload finishes, to decide between saving
     * locally and reporting an error.
     */
    public static String jsonResponse = "";
    public static String statusMessage = "";

    public static DrawerLayout drawerLayout;
    TextView latitudeView, longitudeView, titleText, accuracyText;

    String employeeId;

    private Uri imageUri;

    public static String menuMode = "0";

    public static String lastResponse = "";

    public boolean showAllReasons = true;
    int selectedShift = 0;

    ImageView logoImage;

    ImageButton menuButton;
    Toolbar toolbar;

    androidx.appcompat.app.b_2 drawerToggle;

    String deviceInfo = "";

    File photoFile = null;

    private void showSelfieDialog(Bitmap bitmap, int selfiType) {

        // A one-element array lets the listeners below update the remark, since anonymous classes
        // can only capture effectively final locals.
        final String remarkHolder[] = {""};
        final Dialog selfieDialog = new Dialog(this);
        selfieDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        /*
         * selfi_alert_dialog is a .xml which contain layout of dialogue
         * */
        selfieDialog.setContentView(R.layout.selfi_alert_dialog);
        // Not cancelable, so only the two buttons close the dialog; the negative one also deletes
        // the photo file.
        selfieDialog.setCancelable(false);

        final LinearLayout lnfForShift = (LinearLayout) selfieDialog.findViewById(R.id.lnfForShift);

        /* RadioGroup rdGroupForShift is shown when the user has a shift */
        final RadioGroup rdGroupForShift = (RadioGroup) selfieDialog.findViewById(R.id.rdGroupForShift);

        // selectedShift stores the button position 1 to 5, not the shift_id; the shift_id is kept
        // in each button's tag.
        rdGroupForShift.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            /*
                store the number of the selected shift
             */
                switch (checkedId) {
                    case R.id.rdBtnForFirstShift: {

                        selectedShift = 1;

                        break;

                    }
                    case R.id.rdBtnForSecondShift: {

                        selectedShift = 2;
                        break;
                    }
                    case R.id.rdBtnForThirdShift: {

                        selectedShift = 3;
                        break;
                    }
                    case R.id.rdBtnForFourthShift: {

                        selectedShift = 4;
                        break;
                    }
                    case R.id.rdBtnForFifthShift: {

                        selectedShift = 5;
                        break;
                    }

                }
            }
        });

        /*
         * get all shift radio buttons
         * */

        RadioButton rdBtnFirstShift = (RadioButton) lnfForShift.findViewById(R.id.rdBtnForFirstShift);

        RadioButton rdBtnSecondShift = (RadioButton) lnfForShift.findViewById(R.id.rdBtnForSecondShift);

        RadioButton rdBtnThirdShift = (RadioButton) lnfForShift.findViewById(R.id.rdBtnForThirdShift);

        RadioButton rdBtnFourthShift = (RadioButton) lnfForShift.findViewById(R.id.rdBtnForFourthShift);

        RadioButton rdBtnFifthShift = (RadioButton) lnfForShift.findViewById(R.id.rdBtnForFifthShift);

        /*
            show the shifts only if the current user has a shift
            * */
        Cursor userCursor = databaseHelper.runQuery("select shift from user_detail");
        // Only the first user_detail row is read. A shift value of "0", or no row at all, leaves
        // the shift section hidden.
        if (userCursor.moveToNext() && !userCursor.getString(userCursor.getColumnIndex("shift")).equals("0")) {

            Cursor cursor2 = databaseHelper.runQuery("select * from master_shift");

            // The shift section is shown only when master_shift has at least one row. Rows map to
            // buttons in cursor order, and only the first five get one: with 7 rows, buttons 1 to
            // 5 are filled and rows 6 and 7 are skipped.
            if (cursor2.moveToFirst()) {
                lnfForShift.setVisibility(View.VISIBLE);
                int count = 0;

                while (!cursor2.isAfterLast()) {
                    switch (count) {
                        case 0: {
                            rdBtnFirstShift.setVisibility(View.VISIBLE);
                            rdBtnFirstShift.setText(cursor2.getString(cursor2.getColumnIndex("shift_name")));
                            rdBtnFirstShift.setTag(cursor2.getString(cursor2.getColumnIndex("shift_id")));
                            break;
                        }
                        case 1: {
                            rdBtnSecondShift.setVisibility(View.VISIBLE);
                            rdBtnSecondShift.setText(cursor2.getString(cursor2.getColumnIndex("shift_name")));
                            rdBtnSecondShift.setTag(cursor2.getString(cursor2.getColumnIndex("shift_id")));
                            break;
                        }
                        case 2: {
                            rdBtnThirdShift.setVisibility(View.VISIBLE);
                            rdBtnThirdShift.setText(cursor2.getString(cursor2.getColumnIndex("shift_name")));
                            rdBtnThirdShift.setTag(cursor2.getString(cursor2.getColumnIndex("shift_id")));
                            break;
                        }
                        case 3: {
                            rdBtnFourthShift.setVisibility(View.VISIBLE);
                            rdBtnFourthShift.setText(cursor2.getString(cursor2.getColumnIndex("shift_name")));
                            rdBtnFourthShift.setTag(cursor2.getString(cursor2.getColumnIndex("shift_id")));

                            break;
                        }
                        case 4: {
                            rdBtnFifthShift.setVisibility(View.VISIBLE);
                            rdBtnFifthShift.setText(cursor2.getString(cursor2.getColumnIndex("shift_name")));
                            rdBtnFifthShift.setTag(cursor2.getString(cursor2.getColumnIndex("shift_id")));
                            break;

                        }

                    }

                    cursor2.moveToNext();
                    count++;
                }
            }
        }

         /*
                get all views of selfi_alert_dialog.xml
         * */

        final ImageView selfiImage = (ImageView) selfieDialog.findViewById(R.id.selfiImage);
        Button btnPositive = (Button) selfieDialog.findViewById(R.id.btnPositive);
        Button btnNegative = (Button) selfieDialog.findViewById(R.id.btnNegative);
        final EditText edtRemark = (EditText) selfieDialog.findViewById(R.id.edtRemark);
        final Spinner reasonSpin = (Spinner) selfieDialog.findViewById(R.id.reasonSpin);

        // reason_id is aliased as _id because SimpleCursorAdapter requires a column with that
        // name.
        String query = "";
         /*
                show every reason when showAllReasons is true, else leave out reason 1
         * */
        if (showAllReasons) {

            query = " select " +
                    "master_attendance_remark.reason_id as _id, " +
                    "master_attendance_remark.remark_text from " +
                    " master_attendance_remark";
        } else {

            query = " select " +
                    "master_attendance_remark.reason_id as _id, " +
                    "master_attendance_remark.remark_text from " +
                    " master_attendance_remark where reason_id!='1'";
        }
        // The adapter keeps reading this cursor for as long as the spinner shows it.
        final Cursor cursor = databaseHelper.runQuery(query);
        final SimpleCursorAdapter dataAdapter = new SimpleCursorAdapter(
                this, android.R.layout.simple_spinner_item,
                cursor, new String[]{"remark_text"},
                new int[]{android.R.id.text1}, 0);

        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reasonSpin.setAdapter(dataAdapter);
        reasonSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                Cursor c = (Cursor) dataAdapter.getItem(reasonSpin
                        .getSelectedItemPosition());

                // Column 0 is reason_id; reason "1" needs no remark, so the remark box is hidden.
                if (c.getString(0).equals("1")) {
                    edtRemark.setVisibility(View.GONE);
                } else {
                    edtRemark.setVisibility(View.VISIBLE);
                }
                // Clearing the text on every selection also resets remarkHolder through the text
                // watcher.
                edtRemark.setText("");

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        edtRemark.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The holder keeps the trimmed text, and that value is what gets saved or
                // submitted.
                remarkHolder[0] = edtRemark.getText().toString().trim();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Without a bitmap the image view is hidden rather than left empty.
        if (bitmap != null) {
            selfiImage.setImageBitmap(bitmap);

        } else {
            selfiImage.setVisibility(View.GONE);

        }

        btnPositive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

             /* the device must use the network provided time zone and time */
                if (new DeviceTimeSettings(Drawer_Activity.this).isAutoTimeZoneEnabled() || new DeviceTimeSettings(Drawer_Activity.this).isIndiaTimeZone()) {
                    if (new DeviceTimeSettings(Drawer_Activity.this).isAutoTimeEnabled()) {

                        // The slot key is "first" only when that slot yields a non-empty id;
                        // otherwise the lookup runs again with an empty key, and deviceId holds
                        // that second result.
                        String deviceId =getDeviceIdForSlot("first").equals("")?"":"first";
                        deviceId =getDeviceIdForSlot(deviceId);

                        // The integer part of the latitude text is compared with "0": "0.000123"
                        // gives "0", but "-0.5" gives "-0" and does not match. A zero latitude
                        // with a network uploads at once; no network goes to the offline prompt.
                        if (String.valueOf(latitudeView.getText().toString().trim()).split("\\.")[0].equals("0") ||
                                !new DeviceStateHelper().isNetworkAvailable()
                                ) {
                            if (new DeviceStateHelper().isNetworkAvailable()) {
                                /* upload the attendance and keep a local copy when the server accepts it */
                                new AttendanceUploadTask(Drawer_Activity.this, 8, photoFile) {
                                    @Override
                                    protected void handleResult(String result) {
                                        super.handleResult(result);
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        // jsonResponse equal to "true" means the server accepted
                                        // the attendance; only then is a local copy written, as an
                                        // in record with an empty out time.
                                        if (jsonResponse.equals("true")) {
                                            ContentValues values = new ContentValues();
                                            values.put("emp_id", Drawer_Activity.this.employeeId);
                                            values.put("date",
                                                    new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
                                            values.put("in_lat", Drawer_Activity.this.latitudeView.getText().toString().trim());
                                            values.put("in_lng", Drawer_Activity.this.longitudeView.getText().toString().trim());
                                            values.put("date_to_send_as_attend_time",
                                                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss", Locale.US)
                                                            .format(new Date()));
                                            values.put("date_to_send_as_attend_out_time", "");
                                            values.put("in_time",
                                                    new SimpleDateFormat("hh:mm a", Locale.US).format(new Date()));
                                            values.put("atten_type", "1");
                                            values.put("in_photo_path", Drawer_Activity.this.photoPath);
                                            values.put("in_upload_date",
                                                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss", Locale.US)
                                                            .format(new Date()));
                                            Drawer_Activity.this.databaseHelper.upsertRecords(values, "selfi_attendance_table", null);
                                            Toast.makeText(Drawer_Activity.this, statusMessage, Toast.LENGTH_LONG).show();
                                            Drawer_Activity.this.loadTodayAttendance();
                                        } else if (resultFlag.equals("Yes")) {
                                            Drawer_Activity.this.showSubmissionError(statusMessage);
                                        } else {
                                            Toast.makeText(Drawer_Activity.this, statusMessage, Toast.LENGTH_LONG).show();
                                            selfieDialog.dismiss();
                                        }
                                    }

                                    @Override
                                    protected void onPostExecute(Object result) {
                                        handleResult((String) result);
                                    }
                                }.execute(new String[]{employeeId,
                                        String.valueOf(latitudeView.getText().toString().trim()),
                                        String.valueOf(longitudeView.getText().toString().trim()), "1",
                                        deviceInfo, deviceId, edtRemark.getText().toString().trim()});
                                return;
                            }
                            // The first listener only closes this prompt; the second saves the
                            // attendance locally.
                            final com.d.a.a.a.c_2 confirmBuilder = com.d.a.a.a.c_2.a(Drawer_Activity.this);
                            confirmBuilder
                                    .c(getResources().getColor(R.color.colorAccentTrans))
                                    .a(com.d.a.a.a.b_2.RotateBottom)
                                    .b("You don't have internet connection, Do you want to save offline data ?")
                                    .b(-1)
                                    .a((CharSequence) (null))
                                    .b(false)
                                    .c("YES")
                                    .d("NO")
                                    .b(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            confirmBuilder.dismiss();
                                        }
                                    })
                                    .a(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // This prompt is dismissed before the remark check, so
                                            // an empty remark returns the user to the still open
                                            // selfie dialog.
                                            confirmBuilder.dismiss();
                                            Cursor c = (Cursor) dataAdapter
                                                    .getItem(reasonSpin.getSelectedItemPosition());

                                        /*
                                        * reason 1 needs no remark
                                        * */
                                            if (c.getString(0).equals("1")) {

                                                saveSelfieAttendance(remarkHolder[0], c.getString(0));

                                            } else {

                                                if (edtRemark.getText().toString().equals("")) {
                                                    Toast.makeText(Drawer_Activity.this, "Enter your reason", Toast.LENGTH_SHORT).show();

                                                    return;
                                                }

                                                saveSelfieAttendance(remarkHolder[0], c.getString(0));

                                            }
                                            // Clearing imageUri and photoPath after a local save
                                            // makes the next capture start without the old photo.
                                            loadTodayAttendance();
                                            Toast.makeText(Drawer_Activity.this, "Offline Submission Successful, ", Toast.LENGTH_LONG).show();
                                            selfieDialog.dismiss();
                                            imageUri = null;
                                            photoPath = "";

                                        }
                                    }).show();

                        } else {
                            // Network state is read again here, so the offline prompt appears only
                            // if connectivity was lost since the check above.
                            if (!new DeviceStateHelper().isNetworkAvailable()) {

                                final com.d.a.a.a.c_2 confirmBuilder = com.d.a.a.a.c_2.a(Drawer_Activity.this);
                                confirmBuilder
                                        .c(getResources().getColor(R.color.colorAccentTrans))
                                        .a(com.d.a.a.a.b_2.RotateBottom)
                                        .b("You don't have internet connection, Do you want to save offline data ?")
                                        .b(-1)
                                        .a((CharSequence) (null))
                                        .b(false)
                                        .c("YES")
                                        .d("NO")
                                        .b(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                confirmBuilder.dismiss();
                                            }
                                        })
                                        .a(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                confirmBuilder.dismiss();
                                                Cursor c = (Cursor) dataAdapter
                                                        .getItem(reasonSpin.getSelectedItemPosition());


                                                if (c.getString(0).equals("1")) {

                                                    saveSelfieAttendance(remarkHolder[0], c.getString(0));

                                                } else {

                                                    if (edtRemark.getText().toString().equals("")) {
                                                        Toast.makeText(Drawer_Activity.this, "Enter your reason", Toast.LENGTH_SHORT).show();

                                                        return;
                                                    }

                                                    saveSelfieAttendance(remarkHolder[0], c.getString(0));

                                                }
                                                loadTodayAttendance();
                                                Toast.makeText(Drawer_Activity.this, "Offline Submission Successful, ", Toast.LENGTH_LONG).show();
                                                selfieDialog.dismiss();
                                                imageUri = null;
                                                photoPath = "";

                                            }
                                        }).show();
                            } else {


                                // Online path: the reason rule is applied first, then the shift
                                // rule.
                                Cursor c = (Cursor) dataAdapter
                                        .getItem(reasonSpin.getSelectedItemPosition());


                                if (c.getString(0).equals("1")) {

                                    // A visible shift section means the user has a shift and
                                    // shifts exist, so a choice other than 0 is required before
                                    // submitting.
                                    if (lnfForShift.getVisibility() != View.GONE) {
                                        if (selectedShift != 0) {

                                            submitAttendance(selfieDialog, deviceId, deviceId, c.getString(0), remarkHolder[0], selectedShift);
                                        } else {
                                            Toast.makeText(Drawer_Activity.this, "Please select your shift", Toast.LENGTH_SHORT).show();

                                            return;
                                        }


                                    } else {
                                        // With the shift section hidden, selectedShift is passed
                                        // as it stands, which is 0 unless a shift was chosen
                                        // earlier.
                                        submitAttendance(selfieDialog, deviceId, deviceId, c.getString(0), remarkHolder[0], selectedShift);
                                    }

                                } else {

                                    if (edtRemark.getText().toString().equals("")) {
                                        Toast.makeText(Drawer_Activity.this, "Enter your reason", Toast.LENGTH_SHORT).show();
                                        return;

                                    }

                                    if (lnfForShift.getVisibility() != View.GONE) {

                                        if (selectedShift != 0) {
                                            submitAttendance(selfieDialog, deviceId, deviceId, c.getString(0), remarkHolder[0], selectedShift);
                                        } else {
                                            Toast.makeText(Drawer_Activity.this, "Please select your shift", Toast.LENGTH_SHORT).show();
                                            return;
                                        }


                                    } else {
                                        submitAttendance(selfieDialog, deviceId, deviceId, c.getString(0), remarkHolder[0], selectedShift);
                                    }


                                }


                            }
                        }
                    } else {
                        Toast.makeText(Drawer_Activity.this, "Please on your network provided date time", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(Drawer_Activity.this, "Please on your network provided date time zone", Toast.LENGTH_SHORT).show();
                }

            }
        });

        btnNegative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The photo file is deleted before closing, so a discarded selfie leaves no file
                // behind.
                deletePhotoFile();
                selfieDialog.dismiss();
            }
        });

        selfieDialog.show();
    }


    public static boolean hasMockLocationApp(Context context) {
        // All three checks together mean only SDK 19 and above scan packages; SDK 17 and 18 reach
        // the return false below.
        if (Build.VERSION.SDK_INT > 16) {
            if (Build.VERSION.SDK_INT > 17)
                if (Build.VERSION.SDK_INT > 18) {
                    final List packages = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
                    AppOpsManager mAppOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                    boolean mockLocs = false;
                    // mockLocs becomes true only for a package whose default mode resolves to
                    // allowed through checkOp. An empty package list leaves it false.
                    for (Object packageInfo : packages) {
                        String packageName = ((ApplicationInfo) packageInfo).packageName;
                        // The uid and package name must belong to the same app for the AppOps
                        // checks to match.
                        int obj = ((ApplicationInfo) packageInfo).uid;
                        try {
                            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                            int val = manager.checkOpNoThrow(AppOpsManager.OPSTR_MOCK_LOCATION, obj, packageName);
                            if (val == AppOpsManager.MODE_DEFAULT) {

                                // Unlike checkOpNoThrow, checkOp may throw; the catch then leads
                                // to the break below, so mockLocs keeps what earlier packages set.
                                int mode = mAppOpsManager.checkOp(AppOpsManager.OPSTR_MOCK_LOCATION,
                                        obj, packageName);

                                if (mode == AppOpsManager.MODE_ALLOWED) {
                                    mockLocs = true;
                                }
                                continue;
                            }

                            // the first package with an explicit mode decides the result
                            return val == AppOpsManager.MODE_ALLOWED;

                        } catch (Exception e) {

                        }

                        // a failed check stops the scan
                        break;
                    }

                    return mockLocs;
                }

            return false;
        } else {
            return false;
        }
    }
}
