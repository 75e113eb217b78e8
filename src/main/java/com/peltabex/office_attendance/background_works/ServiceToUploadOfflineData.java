/*
 * Uploads attendance records captured offline (selfie, group photo and colleague entries) to the
 * server, one record at a time. uploadNextPending unions the three tables for rows whose
 * in_upload_date is empty, takes the first, sets the uploading flag in PrefsManager and hands that
 * row's id to the matching upload method. Each upload method reads the row, stamps the photo with
 * time and coordinates, Base64-encodes it into the encodedImage field and runs an
 * AttendanceApiTask; a reply of "true" fills in_upload_date, deletes the local image, clears the
 * flag and calls uploadNextPending again, so records drain in a chain. Rows whose photo file is
 * gone are marked uploaded without a request, and the chain moves on.
 */
package com.peltabex.office_attendance.background_works;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.MyApplication;
import com.peltabex.office_attendance.model_classes.PrefsManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceToUploadOfflineData extends Service {


    /**
     * Helper used for the per-row queries and for the updates made before a request;
     * uploadNextPending replaces it with a new instance on each pass.
     */
    AttendanceDbHelper database;
    /**
     * encodedImage carries the stamped Base64 JPEG from stampAndEncode to the next execute call;
     * encodedCroppedImage holds the group row's cropped image for the JSON payload.
     */
    String encodedImage = "", encodedCroppedImage = "";
    /**
     * The upload in flight, or null; each upload method only creates a task while this is null,
     * and every callback sets it back to null first.
     */
    AttendanceApiTask uploadTask;

    /**
     * Set by stampAndReturnFile to the photo's path; the selfie and colleague uploads only start a
     * task when it is non-null.
     */
    File imageFile = null;

    public ServiceToUploadOfflineData() {
    }

    /**
     * Decodes the image and re-encodes it as JPEG at quality 100 before Base64, so the result is
     * the re-compressed bitmap, not the file's original bytes, and Base64.DEFAULT inserts line
     * breaks into it. Returns null when the file is missing or when decoding fails, since a null
     * bitmap makes compress throw and the catch returns null.
     */
    public String encodeImageToBase64(String imagePath) {
        File imgFile = new File(imagePath);

        if (imgFile.exists()) {
            try {


                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                String encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                return encodedImage;
            } catch (Exception e) {
                return null;

            }

        }

        return null;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Cursor otherCursor = new AttendanceDbHelper(this).runQuery("select  id,  'selfi' as tableName from selfi_attendance_table where in_upload_date = ''  " +
                "union all  " +
                "select id, 'group_attendance' as tableName from  group_photo_attendance_final where in_upload_date = ''" +
                " union all  " +
                "select id , 'coligue_attendance' as tableName from colligue_attendance_table where in_upload_date = '' ");

        otherCursor.moveToFirst();
        otherCursor.close();

        PrefsManager pManager = new PrefsManager(ServiceToUploadOfflineData.this);
        // The persisted running flag keeps a second start from beginning a parallel chain while
        // one is still uploading.
        if (!pManager.isUploadingServiceRunning()) {
            uploadNextPending();
        }

        // With START_NOT_STICKY a killed service is not recreated, so pending rows wait for the
        // next start.
        return START_NOT_STICKY;
    }

    /**
     * Picks one pending record and dispatches it; this is both the entry point and the step every
     * successful upload calls to continue. Without network it returns at once and leaves the flag
     * as it was. The union has no ORDER BY, so SQLite decides which pending row comes first.
     */
    public void uploadNextPending() {

        database = new AttendanceDbHelper(this);

        DeviceStateHelper deviceHelperObj = new DeviceStateHelper();

        if (deviceHelperObj.isNetworkAvailable()) {

            // tableName is a literal tag added by each branch of the union, so the same numeric id
            // can appear once per table and the tag tells the tables apart.
            Cursor otherCursor = new AttendanceDbHelper(ServiceToUploadOfflineData.this).runQuery("select  id,  'selfi' as tableName from selfi_attendance_table where in_upload_date = ''  " +
                    "union all  " +
                    "select id, 'group_attendance' as tableName from  group_photo_attendance_final where in_upload_date = ''" +
                    " union all  " +
                    "select id , 'coligue_attendance' as tableName from colligue_attendance_table where in_upload_date = '' ");

            if (otherCursor.moveToFirst()) {

                if (otherCursor.getString(otherCursor.getColumnIndex("tableName")).equals("selfi")) {

                    PrefsManager pManager = new PrefsManager(ServiceToUploadOfflineData.this);
                    // The flag is set before dispatch; each upload path clears it when its row is
                    // finished or its request ends.
                    pManager.setUploadingServiceRunning(true);
                    uploadSelfieAttendance(otherCursor.getString(otherCursor.getColumnIndex("id")));
                } else if (otherCursor.getString(otherCursor.getColumnIndex("tableName")).equals("group_attendance")) {

                    PrefsManager pManager = new PrefsManager(ServiceToUploadOfflineData.this);
                    pManager.setUploadingServiceRunning(true);

                    uploadGroupAttendance(otherCursor.getString(otherCursor.getColumnIndex("id")));
                } else if (otherCursor.getString(otherCursor.getColumnIndex("tableName")).equals("coligue_attendance")) {

                    PrefsManager pManager = new PrefsManager(ServiceToUploadOfflineData.this);
                    pManager.setUploadingServiceRunning(true);
                    uploadColleagueAttendance(otherCursor.getString(otherCursor.getColumnIndex("id")));
                }
            } else {

                // Nothing is left to send, so any task reference is dropped and the flag is
                // cleared, letting the next onStartCommand start a new chain.
                uploadTask = null;

                PrefsManager pManager = new PrefsManager(ServiceToUploadOfflineData.this);
                pManager.setUploadingServiceRunning(false);


            }
            otherCursor.close();
        }

    }

    /**
     * Draws red text "<time> ,<lat>,<lng>" over the bottom of a copy of bm, then stores the copy
     * as a quality-100 JPEG, Base64-encoded, in encodedImage; bm itself is not drawn on. For
     * example attendanceTime "09:15", lat "12.5" and longi "77.1" give the stamp "09:15
     * ,12.5,77.1".
     */
    public void stampAndEncode(Bitmap bm, String lat, String longi, String attendanceTime) {


        String timeStamp = attendanceTime + " ," + lat + "," + longi;

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        float scaledDensity = metrics.density;
        TextPaint paint = new TextPaint(Paint.LINEAR_TEXT_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.RED);
        paint.setTextSize(getResources().getDimension(R.dimen.not_selected_tab));

        // StaticLayout wraps the text to the bitmap's width, so a long stamp can take several
        // lines.
        android.text.StaticLayout mTextLayout = new StaticLayout(timeStamp, paint, bm.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, false);


        // Canvas needs a mutable bitmap and BitmapFactory returns immutable ones by default, so
        // the drawing goes onto an ARGB_8888 copy.
        Bitmap mutableBitmap = Bitmap.createBitmap(bm).copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(mutableBitmap);
        canvas.save();

        // Moves the origin 60 pixels above the bottom edge, so the first text line starts there;
        // lines reaching past the bottom fall outside the bitmap and are not drawn.
        canvas.translate(0, canvas.getHeight() - 60);
        mTextLayout.draw(canvas);
        // Undoes the translate made after save.
        canvas.restore();


        //encode here

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        mutableBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        byte[] byteArray = baos.toByteArray();

        encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);


    }


    /**
     * Any decode or compress exception is swallowed. encodedImage is then set to an empty
     * string.
     */
    public void stampImageFile(final String imagePath, String lat, String longi, String attendanceTime) {
        File imgFile = new File(imagePath);

        if (imgFile.exists()) {
            try {


                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                // The stamped result goes to encodedImage; callers check fileExists first, and the
                // group upload reads encodedImage right after this returns.
                stampAndEncode(myBitmap, lat, longi, attendanceTime);


            } catch (Exception e) {
                encodedImage = "";


            }

        }


    }


    /**
     * Stamps and encodes like stampImageFile and also sets imageFile, which the selfie and
     * colleague uploads check before starting a task. The returned File points at the unchanged
     * file on disk; the stamped copy exists only in encodedImage, and a decode failure sets that
     * to an empty string.
     */
    public File stampAndReturnFile(final String imagePath, String lat, String longi, String attendanceTime) {
        File imgFile = new File(imagePath);
        // Assigned before the existence check, so imageFile becomes non-null even for a missing
        // path.
        imageFile = new File(imagePath);
        if (imgFile.exists()) {
            try {


                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                stampAndEncode(myBitmap, lat, longi, attendanceTime);


            } catch (Exception e) {
                encodedImage = "";


            }
        }

        return imgFile;
    }


    /**
     * Called after a successful upload to remove the local image; a path with no file does
     * nothing.
     */
    public void deleteImageFile(String filePath) {

        File file = new File(filePath);

        if (file.exists()) {
            file.delete();
        }
    }


    /**
     * Returns the identifier sent with each selfie and colleague upload. Below API 23 it is the
     * telephony device ID; from API 23 to 28 it is the device ID of slot 0 whatever the phone
     * count; from API 29 (Android 10) it is Settings.Secure ANDROID_ID, since ordinary apps can no
     * longer read the device ID there.
     */
    @SuppressLint("MissingPermission")
    public String getDeviceImei(String key) {
        TelephonyManager mTelephonyManager = (TelephonyManager)
                MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mTelephonyManager.getPhoneCount() == 2) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    final String androidId = Settings.Secure.getString(MyApplication.getInstance().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    return androidId;
                } else {
                    return mTelephonyManager.getDeviceId(0);
                }
            } else {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    final String androidId = Settings.Secure.getString(MyApplication.getInstance().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    return androidId;
                } else {
                    return mTelephonyManager.getDeviceId(0);
                }
            }

        } else {
            return mTelephonyManager.getDeviceId();
        }
    }


    public boolean fileExists(String filePath) {

        File file = new File(filePath);

        if (file.exists()) {

            return true;
        } else {
            return false;
        }
    }


    /**
     * Uploads one selfie row by id. The query only matches rows still pending, selects inOrOut as
     * the literal 'in' and turns a null remark into an empty string. The cursor stays open until
     * the task's onPostExecute, which reads date, id, inOrOut and photoPath from it after the
     * request.
     */
    public void uploadSelfieAttendance(String fileId) {
        final Cursor cursorSelfi = database.runQuery("select punch_in_or_out, landmark_id, shift_id, date, id,  emp_id, in_photo_path as photoPath,  " +
                "date_to_send_as_attend_time as date_to_send_as_attend_time , in_lat as lat, in_lng as lng, " +
                "'in' as inOrOut ,  ifnull(remark,'') as remark, remark_id from selfi_attendance_table where in_upload_date = '' and id = '" + fileId + "'");


        if (cursorSelfi.moveToFirst()) {

            try {

                if (fileExists(cursorSelfi.getString(cursorSelfi.getColumnIndex("photoPath")))) {

                    // Fills imageFile and encodedImage, which the task below sends.
                    stampAndReturnFile(cursorSelfi.getString(cursorSelfi.getColumnIndex("photoPath")), cursorSelfi.getString(cursorSelfi.getColumnIndex("lat")),
                            cursorSelfi.getString(cursorSelfi.getColumnIndex("lng")), cursorSelfi.getString(cursorSelfi.getColumnIndex("date_to_send_as_attend_time")));



                } else {

                    // The photo is gone, so the row cannot be sent; it is stamped with the current
                    // time so it leaves the pending set, and the chain continues with the next
                    // row.
                    ContentValues vals = new ContentValues();

                    if (cursorSelfi.getString(cursorSelfi.getColumnIndex("inOrOut")).equals("in")) {
                        // Locale.US keeps the timestamp digits ASCII whatever the device locale;
                        // since inOrOut is the literal 'in', in_upload_date is the column written,
                        // and any non-empty value takes the row out of the pending query.
                        vals.put("in_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));

                    } else {
                        vals.put("out_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));

                    }

                    database.updateRows("selfi_attendance_table", vals, "date = '" + cursorSelfi.getString(cursorSelfi.getColumnIndex("date")) + "' " +
                            "and id= '" + cursorSelfi.getString(cursorSelfi.getColumnIndex("id")) + "' ");
                    cursorSelfi.close();

                    PrefsManager pManager = new PrefsManager(ServiceToUploadOfflineData.this);

                    pManager.setUploadingServiceRunning(false);

                    uploadNextPending();
                    return;
                }
            } catch (Exception e)

            {

            }
        }

        if (imageFile != null) {
            // Only one upload runs at a time; if a task is still in flight, nothing starts and
            // this row stays pending.
            if (uploadTask == null) {
                // The constructor's second argument differs by upload kind (11 here, 10 for group,
                // 9 for colleague), and the selfie and colleague tasks also receive the photo
                // File.
                uploadTask = new AttendanceApiTask(ServiceToUploadOfflineData.this, 11, imageFile) {
                    @Override
                    protected void onPostExecute(String imagePath) {
                        super.onPostExecute(imagePath);
                        try {
                            uploadTask = null;

                            // Only "true" marks the row uploaded and deletes its photo. Any other
                            // reply leaves in_upload_date empty so the row stays pending. In both
                            // cases the flag is cleared, and only "true" moves on to the next row.
                            if (response != null) {


                                if (response.equals("true")) {

                                    // Notifies receivers registered for this action that a pending
                                    // record was sent.
                                    context.sendBroadcast(new Intent("UpdateOfflineAttendanceCount"));
                                    ContentValues vals = new ContentValues();

                                    if (cursorSelfi.getString(cursorSelfi.getColumnIndex("inOrOut")).equals("in")) {
                                        vals.put("in_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));

                                    } else {
                                        vals.put("out_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));

                                    }

                                    dbHelper.updateRows("selfi_attendance_table", vals, "date = '" + cursorSelfi.getString(cursorSelfi.getColumnIndex("date")) + "' " +
                                            "and id= '" + cursorSelfi.getString(cursorSelfi.getColumnIndex("id")) + "' ");

                                    deleteImageFile(cursorSelfi.getString(cursorSelfi.getColumnIndex("photoPath")));
                                    PrefsManager pManager = new PrefsManager(context);
                                    pManager.setUploadingServiceRunning(false);
                                    uploadNextPending();


                                } else {
                                    PrefsManager pManager = new PrefsManager(context);
                                    pManager.setUploadingServiceRunning(false);
                                }
                            } else {
                                PrefsManager pManager = new PrefsManager(context);
                                pManager.setUploadingServiceRunning(false);
                            }
                        } catch (Exception e) {

                        }
                        // Runs after the try, so the cursor is closed whether or not the reply was
                        // handled.
                        cursorSelfi.close();
                    }
                };

                // The task gets twelve ordered string values, and their positions carry the
                // meaning, so reordering or inserting one changes what each position sends; the
                // literal "1" in the fourth position differs by upload kind ("2" group, "4"
                // colleague).
                uploadTask.execute(cursorSelfi.getString(cursorSelfi.getColumnIndex("emp_id")), cursorSelfi.getString(cursorSelfi.getColumnIndex("lat")), cursorSelfi.getString(cursorSelfi.getColumnIndex("lng")), "1", encodedImage,
                        cursorSelfi.getString(cursorSelfi.getColumnIndex("date_to_send_as_attend_time")), getDeviceImei("first"), cursorSelfi.getString(cursorSelfi.getColumnIndex("remark")),
                        cursorSelfi.getString(cursorSelfi.getColumnIndex("remark_id")), cursorSelfi.getString(cursorSelfi.getColumnIndex("punch_in_or_out")), cursorSelfi.getString(cursorSelfi.getColumnIndex("landmark_id")), cursorSelfi.getString(cursorSelfi.getColumnIndex("shift_id")));
            }

        }


    }


    /**
     * Uploads one group-photo row: the employee ids and the cropped image go into a one-element
     * JSON array, and the full photo, stamped with time and coordinates, goes in encodedImage.
     * Unlike the selfie path, no File is handed to the task and imageFile is not checked.
     */
    public void uploadGroupAttendance(String fileId) {


        DeviceStateHelper deviceObj = new DeviceStateHelper();

        if (deviceObj.isNetworkAvailable()) {

            Cursor cursor11 = database.runQuery("select date, id, in_time, " +
                    "in_lat as lat, in_lng as lng, " +
                    "(emp_id) as commaSeparateEmp, in_photo_path as photoPath, " +
                    "imei, date_to_send_as_attend_time as date_to_send_as_attend_time, cropped_image_in as croppedImage, 'in' as inOrOut from group_photo_attendance_final where in_upload_date = '' and " +
                    "id = '" + fileId + "' ");

            if (cursor11.moveToFirst()) {

                try {
                    JSONArray dataArray = new JSONArray();
                    String emp_ids = cursor11.getString(cursor11.getColumnIndex("commaSeparateEmp"));


                    JSONObject sendObj = new JSONObject();

                    if (fileExists(cursor11.getString(cursor11.getColumnIndex("photoPath")))) {
                        sendObj.put("emp_id", emp_ids);

                        try {
                            // If the cropped image is missing or fails to decode,
                            // encodeImageToBase64 returns null, and JSONObject.put with a null
                            // value removes emp_image instead of storing it.
                            encodedCroppedImage = encodeImageToBase64(cursor11.getString(cursor11.getColumnIndex("croppedImage")));
                            sendObj.put("emp_image", encodedCroppedImage);


                            // Sets encodedImage from the full photo; the inner catch lets the
                            // object still be added to the array if encoding throws.
                            stampImageFile(cursor11.getString(cursor11.getColumnIndex("photoPath")), cursor11.getString(cursor11.getColumnIndex("lat")), cursor11.getString(cursor11.getColumnIndex("lng")), cursor11.getString(cursor11.getColumnIndex("date_to_send_as_attend_time")));
                        } catch (Exception e) {
                        }
                        dataArray.put(sendObj);
                    } else {

                        // Missing photo: the row is marked sent and the chain moves on. There is
                        // no return, but dataArray stays empty, so the length check below starts
                        // no task.
                        ContentValues vals = new ContentValues();

                        if (cursor11.getString(cursor11.getColumnIndex("inOrOut")).equals("in")) {
                            vals.put("in_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));

                        } else {
                            vals.put("out_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));

                        }

                        database.updateRows("group_photo_attendance_final", vals, "date = '" + cursor11.getString(cursor11.getColumnIndex("date")) + "' " +
                                "and id= '" + cursor11.getString(cursor11.getColumnIndex("id")) + "' ");
                        cursor11.close();

                        PrefsManager pManager = new PrefsManager(ServiceToUploadOfflineData.this);
                        pManager.setUploadingServiceRunning(false);
                        uploadNextPending();
                    }

                    if (dataArray.length() > 0) {
                        if (uploadTask == null) {
                            uploadTask = new AttendanceApiTask(ServiceToUploadOfflineData.this, 10) {
                                @Override
                                protected void onPostExecute(String imagePath) {
                                    super.onPostExecute(imagePath);
                                    try {
                                        uploadTask = null;

                                        // "true".equals(response) also covers a null response,
                                        // which, like any other reply, clears the flag, leaves the
                                        // row pending and stops the chain.
                                        if ("true".equals(response)) {

                                            context.sendBroadcast(new Intent("UpdateOfflineAttendanceCount"));

                                            ContentValues vals = new ContentValues();

                                            if (cursor11.getString(cursor11.getColumnIndex("inOrOut")).equals("in")) {
                                                vals.put("in_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));

                                            } else {
                                                vals.put("out_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));

                                            }

                                            dbHelper.updateRows("group_photo_attendance_final", vals, "date = '" + cursor11.getString(cursor11.getColumnIndex("date")) + "' " +
                                                    "and id= '" + cursor11.getString(cursor11.getColumnIndex("id")) + "' ");

                                            // For group rows the cropped image file is the one
                                            // deleted; the full photo at photoPath stays on disk.
                                            deleteImageFile(cursor11.getString(cursor11.getColumnIndex("croppedImage")));
                                            PrefsManager pManager = new PrefsManager(context);

                                            pManager.setUploadingServiceRunning(false);
                                            uploadNextPending();

                                        } else {
                                            PrefsManager pManager = new PrefsManager(context);
                                            pManager.setUploadingServiceRunning(false);
                                        }
                                    } catch (Exception e) {

                                    }
                                    cursor11.close();
                                }
                            };


                            // Nine ordered values: the JSON text of dataArray, such as
                            // [{"emp_id":"3,7","emp_image":"..."}], then the coordinates, the
                            // literal "2", the attendance time, the stamped photo, the stored
                            // imei, the attendance time again and inOrOut.
                            uploadTask.execute(String.valueOf(dataArray), cursor11.getString(cursor11.getColumnIndex("lat")), cursor11.getString(cursor11.getColumnIndex("lng")),
                                    "2",
                                    cursor11.getString(cursor11.getColumnIndex("date_to_send_as_attend_time")),
                                    encodedImage,
                                    cursor11.getString(cursor11.getColumnIndex("imei")),
                                    cursor11.getString(cursor11.getColumnIndex("date_to_send_as_attend_time")),
                                    cursor11.getString(cursor11.getColumnIndex("inOrOut"))
                            );
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Uploads one colleague row, identified to the server by the colleague's mobile number plus
     * the reason id. The flow matches the selfie upload, except that the callback treats a reply
     * of "false" as final, saving the task's message in the problem column with isSeen set to "N".
     */
    public void uploadColleagueAttendance(String fileId) {


        DeviceStateHelper deviceObj = new DeviceStateHelper();

        if (deviceObj.isNetworkAvailable()) {

            final Cursor cursor = database.runQuery("select date, id, emp_id, coligue_mobile_number, coligue_attendance_reason_id, in_photo_path as photoPath, " +
                    "date_to_send_as_attend_time as date_to_send_as_attend_time, in_lat as lat, in_lng as lng, " +
                    "'in' as inOrOut , ifnull(remark,'') as remark, remark_id from colligue_attendance_table where in_upload_date = '' and id = '" + fileId + "'");

            if (cursor.moveToFirst()) {

                try {

                    if (fileExists(cursor.getString(cursor.getColumnIndex("photoPath")))) {

                        // Fills imageFile and encodedImage for the task below, as in the selfie
                        // path.
                        stampAndReturnFile(cursor.getString(cursor.getColumnIndex("photoPath")), cursor.getString(cursor.getColumnIndex("lat")),
                                cursor.getString(cursor.getColumnIndex("lng")), cursor.getString(cursor.getColumnIndex("date_to_send_as_attend_time")));
                    } else {

                        ContentValues vals = new ContentValues();

                        if (cursor.getString(cursor.getColumnIndex("inOrOut")).equals("in")) {
                            vals.put("in_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));

                        } else {
                            vals.put("out_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));

                        }

                        database.updateRows("colligue_attendance_table", vals, "date = '" + cursor.getString(cursor.getColumnIndex("date")) + "' " +
                                "and id= '" + cursor.getString(cursor.getColumnIndex("id")) + "' ");
                        cursor.close();

                        PrefsManager pManager = new PrefsManager(ServiceToUploadOfflineData.this);

                        pManager.setUploadingServiceRunning(false);
                        uploadNextPending();
                        return;
                    }
                } catch (Exception e) {

                }
            }

            if (imageFile != null) {
                if (uploadTask == null) {
                    uploadTask = new AttendanceApiTask(ServiceToUploadOfflineData.this, 9, imageFile) {
                        @Override
                        protected void onPostExecute(String imagePath) {
                            super.onPostExecute(imagePath);
                            try {
                                uploadTask = null;
                                // A null response ends here: the flag is cleared, the row stays
                                // pending and no next row is tried.
                                if (response == null) {
                                    PrefsManager pManager = new PrefsManager(context);
                                    pManager.setUploadingServiceRunning(false);
                                    cursor.close();
                                    return;
                                }
                                if (response.equals("true"))
                                {

                                    context.sendBroadcast(new Intent("UpdateOfflineAttendanceCount"));
                                    ContentValues vals = new ContentValues();

                                    if (cursor.getString(cursor.getColumnIndex("inOrOut")).equals("in")) {
                                        vals.put("in_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));

                                    } else {
                                        vals.put("out_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));

                                    }

                                    dbHelper.updateRows("colligue_attendance_table", vals, "date = '" + cursor.getString(cursor.getColumnIndex("date")) + "' " +
                                            "and id= '" + cursor.getString(cursor.getColumnIndex("id")) + "' ");

                                    deleteImageFile(cursor.getString(cursor.getColumnIndex("photoPath")));
                                    PrefsManager pManager = new PrefsManager(context);
                                    pManager.setUploadingServiceRunning(false);
                                    uploadNextPending();
                                }
                                else {
                                    // Rejected by the server: mark as uploaded and keep the reason for the user
                                    if (response.equals("false")) {

                                        context.sendBroadcast(new Intent("UpdateOfflineAttendanceCount"));
                                        ContentValues vals = new ContentValues();

                                        if (cursor.getString(cursor.getColumnIndex("inOrOut")).equals("in")) {
                                            vals.put("in_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));

                                        } else {
                                            vals.put("out_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));

                                        }
                                        vals.put("problem", message);
                                        vals.put("isSeen", "N");
                                        dbHelper.updateRows("colligue_attendance_table", vals, "date = '" + cursor.getString(cursor.getColumnIndex("date")) + "' " +
                                                "and id= '" + cursor.getString(cursor.getColumnIndex("id")) + "' ");

                                        deleteImageFile(cursor.getString(cursor.getColumnIndex("photoPath")));
                                        uploadNextPending();
                                    }
                                    // Reached for every reply other than "true"; any reply besides
                                    // "true" and "false" leaves the row pending and stops the
                                    // chain.
                                    PrefsManager pManager = new PrefsManager(context);
                                    pManager.setUploadingServiceRunning(false);
                                }
                            } catch (Exception e) {

                            }
                            cursor.close();
                        }
                    };

                    // Ten ordered values, the first being the colleague's mobile number and the
                    // fourth the literal "4", which differs by upload kind; reordering changes
                    // what each position sends.
                    uploadTask.execute(cursor.getString(cursor.getColumnIndex("coligue_mobile_number")), cursor.getString(cursor.getColumnIndex("lat")), cursor.getString(cursor.getColumnIndex("lng")), "4", encodedImage,
                            cursor.getString(cursor.getColumnIndex("date_to_send_as_attend_time")), getDeviceImei("first"), cursor.getString(cursor.getColumnIndex("remark")),
                            cursor.getString(cursor.getColumnIndex("coligue_attendance_reason_id")), cursor.getString(cursor.getColumnIndex("remark_id")));
                }
            }
        }

    }

}
