package com.peltabex.office_attendance.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.d_2;
import androidx.appcompat.app.e_2;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.ServiceToUploadOfflineData;
import com.peltabex.office_attendance.java_classes.MovableFloatingActionButton;
import com.peltabex.office_attendance.model_classes.GPSTrackerJustForLatLong;
import com.peltabex.office_attendance.model_classes.PrefsManager;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.DeviceTimeSettings;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Attendance screen with a navigation drawer. It captures a stamped selfie, checks clock settings
 * and the location fix, and submits attendance either online or as offline data for a background
 * upload.
 */
public class Drawer_Activity extends e_2 {

    public static DrawerLayout drawerLayout;
    androidx.appcompat.app.b_2 drawerToggle;
    Toolbar toolbar;
    TextView titleText, dateView,accuracyText,accuracyText2;
    Button  actionButton;
    /**
     * Static, so the stamping and submit paths read the same last fix. A latitude whose integer
     * part is "0" is treated as no fix when submitting.
     */
    public static double currentLatitude;
    public static double currentLongitude;
    private Uri imageUri;
    public static String reasonText = "";
    Spinner reasonSpinner;
    TextView addressView;
    
    SimpleCursorAdapter remarkAdapter;

    AttendanceDbHelper databaseHelper;
    String photoPath = "";
    MovableFloatingActionButton floatingButton;
    /**
     * When false, the reason list leaves out reason_id '1', the only reason that needs no remark.
     */
    public boolean showAllReasons=true;
    String deviceInfo ="";
    String accuracy="";






    /**
     * Non-cancelable dialog showing the selfie with a reason spinner and remark box. Reason "1"
     * submits without a remark. Every other reason needs a non-empty remark.
     */
    private void showSelfieDialog2(Bitmap bitmapSelfiImage, int position) {
        // One-element array so the anonymous TextWatcher can update a value the click handlers
        // read later.
        final String[] remarkText = {""};
        final Dialog dialog = new Dialog(Drawer_Activity.this);
        // Window features must be requested before setContentView, or Android throws.
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.selfi_alert_dialog);
        dialog.setCancelable(false);
        LayoutInflater inflate = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        Button actionButton = dialog.findViewById(R.id.btnPositive);
        Button btn_cancel = dialog.findViewById(R.id.btnNegative);
        ImageView selfiImage = dialog.findViewById(R.id.selfiImage);
        EditText remark = dialog.findViewById(R.id.edtRemark);
         reasonSpinner = dialog.findViewById(R.id.reasonSpin);

        Cursor remarksCursor;

        if(showAllReasons){
             // The id column is aliased to _id because SimpleCursorAdapter requires a column with
             // that name.
             remarksCursor = databaseHelper.runQuery(" select master_attendance_remark.reason_id as _id, master_attendance_remark.remark_text from  master_attendance_remark");

        }else {

             remarksCursor = databaseHelper.runQuery(" select master_attendance_remark.reason_id as _id, master_attendance_remark.remark_text from  master_attendance_remark where reason_id!='1'");

        }
        remarkAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, remarksCursor, new String[]{"remark_text"}, new int[]{android.R.id.text1}, 0);

        remarkAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        reasonSpinner.setAdapter(remarkAdapter);


        reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns the shared cursor moved to the selected row, so column 0 is that
                // row's reason_id.
                Cursor cursor = (Cursor) remarkAdapter.getItem(reasonSpinner.getSelectedItemPosition());
                if (cursor.getString(0).equals("1")) {
                    remark.setVisibility(View.GONE);
                } else
                    remark.setVisibility(View.VISIBLE);
                // Cleared on every change so a remark typed for one reason is not carried over to
                // another.
                remark.setText("");
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        remark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The trimmed copy is what gets submitted. The checks below test the raw field
                // text.
                remarkText[0] = remark.getText().toString().trim();
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        if (bitmapSelfiImage != null)
            selfiImage.setImageBitmap(bitmapSelfiImage);
        else {
            selfiImage.setVisibility(View.GONE);
        }
        actionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The order of checks decides the toast. Automatic time zone is checked first,
                // then automatic time, then the fix.
                if (new DeviceTimeSettings(Drawer_Activity.this).isAutoTimeZoneEnabled() || new DeviceTimeSettings(Drawer_Activity.this).isNetworkTimeZoneEnabled()) {
                    if (new DeviceTimeSettings(Drawer_Activity.this).isAutoTimeEnabled()) {
                        // If the "first" slot gives an empty string, the id is looked up with ""
                        // instead.
                        String deviceId = getDeviceIdForSlot(getDeviceIdForSlot("first").equals("") ? "" : "first");


                        // Rejects a fix by its integer part. For example, 0.0 gives "0" and is
                        // refused, while 12.97 gives "12" and passes.
                        if (!String.valueOf(currentLatitude).split("\\.")[0].equals("0")) {

                        // Without internet the user confirms an offline save instead of submitting
                        // directly.
                        if (!new DeviceStateHelper().isInternetAvailable()) {
                            d_2.a_2 aBuilder = new d_2.a_2(Drawer_Activity.this, R.style.MyDatePickerDialogTheme);
                            aBuilder.b("You don't have internet connection, Do you want to save offline data ?");
                            aBuilder.a("YES", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Cursor cursor = (Cursor) remarkAdapter.getItem(reasonSpinner.getSelectedItemPosition());
                                    if (cursor.getString(0).equals("1")) {
                                        // The offline record stores the spinner position as the
                                        // reason, not the reason_id that the online path sends.
                                        saveColleagueAttendance(getIntent().getStringExtra("mobile_number"), String.valueOf(currentLatitude), String.valueOf(currentLongitude), "1", deviceId, false, remarkText[0], String.valueOf(reasonSpinner.getSelectedItemPosition()));

                                        // Marks offline data as not yet uploaded, then starts the
                                        // uploader service.
                                        new PrefsManager(Drawer_Activity.this).setOfflineDataUploaded(false);
                                        startService(new Intent(getBaseContext(), ServiceToUploadOfflineData.class));

                                        Toast.makeText(Drawer_Activity.this, "Offline Submission Successful, ", Toast.LENGTH_SHORT).show();
                                        // Resets capture state so the next attempt starts without
                                        // the old image.
                                        imageUri = null;
                                        photoPath = "";
                                    } else {
                                        if (!remark.getText().toString().equals("")) {

                                            saveColleagueAttendance(getIntent().getStringExtra("mobile_number"), String.valueOf(currentLatitude), String.valueOf(currentLongitude), "1", deviceId, false, remarkText[0], String.valueOf(reasonSpinner.getSelectedItemPosition()));

                                            new PrefsManager(Drawer_Activity.this).setOfflineDataUploaded(false);
                                            startService(new Intent(getBaseContext(), ServiceToUploadOfflineData.class));

                                            Toast.makeText(Drawer_Activity.this, "Offline Submission Successful, ", Toast.LENGTH_SHORT).show();
                                            imageUri = null;
                                            photoPath = "";
                                        } else {
                                            Toast.makeText(Drawer_Activity.this, "Enter your reason", Toast.LENGTH_SHORT).show();

                                            return;

                                        }
                                    }
                                }
                            });

                            aBuilder.b("NO", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            aBuilder.b();
                            aBuilder.c();

                        } else {
                            // Online path. It applies the same remark rule and passes deviceId for
                            // both id arguments.
                            Cursor cursor = (Cursor) remarkAdapter.getItem(reasonSpinner.getSelectedItemPosition());

                            if (cursor.getString(0).equals("1")) {


                                submitLocalAttendance(dialog, deviceId, deviceId, ((Cursor) remarkAdapter.getItem(reasonSpinner.getSelectedItemPosition())).getString(0), remarkText[0]);


                            } else {
                                if (!remark.getText().toString().equals("")) {
                                    submitLocalAttendance(dialog, deviceId, deviceId, ((Cursor) remarkAdapter.getItem(reasonSpinner.getSelectedItemPosition())).getString(0), remarkText[0]);

                                } else {
                                    Toast.makeText(Drawer_Activity.this, "Enter your reason", Toast.LENGTH_SHORT).show();

                                }

                            }
                        }
                        } else {
                            Toast.makeText(Drawer_Activity.this, "Your location is not getting properly.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(Drawer_Activity.this, "Please on your network provided date time", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(Drawer_Activity.this, "Please on your network provided date time zone", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Cancel drops only the photo path. The bitmap and deviceInfo are left as they are.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                photoPath = "";
            }
        });
        dialog.show();
    }
    /**
     * With location services off, shows the settings alert. With them on but no fix yet, only a
     * toast is shown.
     */
    private void checkLocationThenSubmit(String attendaceTye) {
        DeviceTimeSettings deviceTimeSettings = new DeviceTimeSettings(Drawer_Activity.this);
        if (deviceTimeSettings.isLocationEnabled()) {
            if (hasLocation()) {
                startAttendanceWithLocationCheck(attendaceTye);
            } else {
                Toast.makeText(Drawer_Activity.this, "Location not available", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(Drawer_Activity.this, "Location not available", Toast.LENGTH_SHORT).show();
            GPSTrackerJustForLatLong gpsTrackerJustForLatLong=new GPSTrackerJustForLatLong(Drawer_Activity.this);
            gpsTrackerJustForLatLong.showSettingsAlert();
        }
    }
    /**
     * The message joins the accuracy field with the given text. In the shown code, Okay is the
     * only place that makes the action and floating buttons clickable again.
     */
    private void showLocationAccuracy( String accurcy2 ){




        final com.d.a.a.a.c_2 alert = com.d.a.a.a.c_2.a(Drawer_Activity.this);
        alert.a(com.d.a.a.a.b_2.SlideBottom);
        alert.a((CharSequence) null);

        alert.c(getResources().getColor(R.color.colorAccentTrans));
        alert.b("Location Accuracy :"  + accuracy + ". " + accurcy2);
        alert.b(Color.WHITE);
        alert.d("Okay");
        alert.b(false);
        alert.b(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the field actionButton, not the dialog's local button of the same name.
                actionButton.setClickable(true);
                floatingButton.setClickable(true);

                alert.dismiss();



            }
        });
        alert.show();



    }




    /**
     * Two-pass decode targeting about 100000 pixels. Returns null on IOException, so callers must
     * handle null.
     */
    private Bitmap loadScaledBitmap(String path) {
        Uri imageUri = Uri.fromFile(new File(path));
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(imageUri);
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the dimensions, so no pixel memory is allocated.
            o.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(in, null, o);
            in.close();


            // Smallest scale with w*h/scale² <= 100000. For 4000x3000 (12,000,000 px), scale 10
            // leaves 120,000 and scale 11 leaves 99,173, so the loop stops at 11.
            int scale = 1;
            // grow the sample size until the pixel count fits the target
            while ((o.outWidth * o.outHeight) * (1 / Math.pow(scale, 2)) >
                    100000) {
                scale++;
            }
            Log.d("", "scale = " + scale + ", orig-width: " + o.outWidth + ", orig-height: " + o.outHeight);

            Bitmap b = null;
            in = getContentResolver().openInputStream(imageUri);
            if (scale > 1) {
                // Steps back one so the decoded image is still larger than the target.
                // BitmapFactory rounds inSampleSize down to a power of two, so 10 decodes like 8,
                // giving 500x375.
                scale--;
                // scale to max possible inSampleSize that still yields an image
                // larger than target
                o = new BitmapFactory.Options();
                o.inSampleSize = scale;
                b = BitmapFactory.decodeStream(in, null, o);

                // resize to desired dimensions
                int height = b.getHeight();
                int width = b.getWidth();
                Log.d("", "1th scale operation dimenions - width: " + width + ", height: " + height);

                // Exact resize keeping aspect ratio. For 500x375, y = sqrt(100000/1.333) ≈ 273 and
                // x ≈ 365, about 99,600 px.
                double y = Math.sqrt(100000
                        / (((double) width) / height));
                double x = (y / height) * width;

                Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, (int) x,
                        (int) y, true);
                // The intermediate bitmap is freed once the scaled copy exists.
                b.recycle();
                b = scaledBitmap;

                System.gc();
            } else {
                // Already at or under the target, so it is decoded at full size.
                b = BitmapFactory.decodeStream(in);
            }
            in.close();
            Log.d("", "bitmap size - width: " + b.getWidth() + ", height: " +
                    b.getHeight());
            return b;
        } catch (IOException e) {
            Log.e("", e.getMessage(), e);
            return null;
        }
    }
    private void showCameraPermissionDialog(String packageName) {
        d_2.a_2 cameraDialog = new d_2.a_2(this,R.style.MyAlertDialogStyle);
        cameraDialog.a("Attention!");
        // OK opens the system list of applications, not this app's own settings page.
        cameraDialog.b("Dear user, you need to active CAMERA permission, go to your phone setting -> application manager -> permissions -> phone.");
        cameraDialog.b("CANCEL",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        cameraDialog.a("OK",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent= new Intent("android.settings.APPLICATION_SETTINGS");
                startActivity(intent);
            }
        });
        cameraDialog.c();
    }


    public static HttpParams createHttpParams()
    {
        HttpParams httpParams = new BasicHttpParams();
        // Both timeouts are in milliseconds, 10 s to connect and 10 s waiting for data.
        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
        HttpConnectionParams.setSoTimeout(httpParams, 10000);
        return httpParams;
    }




    /**
     * Forwards unchanged to submitAttendance2.
     */
    public void submitAttendance(DialogInterface dialog, String imei, String imsi, String remark, String remarkId, int flag) {

        submitAttendance2(dialog, imei, imsi, remark, remarkId, flag);

    }




    /**
     * Stamps the time and coordinates in red over the photo, opens the dialog that matches
     * atd_type, then stores the JPEG as Base64 in deviceInfo.
     */
    public void stampAndEncodeImage(Bitmap bitmap) {
        String dateTime = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
        dateTime += " \n " + currentLatitude + ", " + currentLongitude;
        TextPaint tp = new TextPaint(TextPaint.LINEAR_TEXT_FLAG);
        tp.setStyle(Paint.Style.FILL_AND_STROKE);
        tp.setStrokeWidth(1);
        tp.setColor(Color.RED);
        tp.setTextSize(getResources().getDimension(R.dimen.not_selected_tab));
        // Wraps the stamp to the bitmap width. The "\n" above puts the coordinates on a second
        // line.
        StaticLayout mTextLayout = new StaticLayout(dateTime, tp, bitmap.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
        // Create bitmap and canvas to draw to
        Bitmap b = Bitmap.createBitmap(bitmap);
        // Canvas needs a mutable bitmap, and createBitmap may return an immutable one.
        b = b.copy(Bitmap.Config.ARGB_8888, true);
        Canvas c = new Canvas(b);
        c.save();
        // Text starts 60 px above the bottom edge. Any lines taller than that run off the image.
        c.translate(0, c.getHeight() - 60);
        mTextLayout.draw(c);
        c.restore();
         // "myAttendance" goes to showSelfieDialog. Any other value goes to showSelfieDialog2.
         if(getIntent().getStringExtra("atd_type").equals("myAttendance")){
             showSelfieDialog(b,1);
         }else {
             showSelfieDialog2(b,1);
         }

        // This runs before the dialog can take a click, so deviceInfo is already set when submit
        // is pressed.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        // Flag 0 is Base64.DEFAULT, which inserts line breaks in the output.
        deviceInfo = Base64.encodeToString(stream.toByteArray(), 0);
    }




}
