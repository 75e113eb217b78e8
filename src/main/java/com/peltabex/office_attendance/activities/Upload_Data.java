/*
 * Shows how many attendance and live tracking rows in the local database still lack an upload
 * date, and sends them to the server one row at a time through AttendanceApiTask. An attendance
 * upload reads the first pending row, turns its photo into an upright, watermarked base64 JPEG in
 * the shared field encodedImage, and starts the task. On success the task's callback stamps the
 * row's upload date, deletes a photo file and calls an upload method again for the next row. The
 * chained methods read the on-screen counters set by refreshCounts to tell whether a table has
 * rows left. The background upload service stays stopped while this screen is open.
 */
package com.peltabex.office_attendance.activities;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.background_works.ServiceToUploadOfflineData;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.FaceStorageConfig;
import com.peltabex.office_attendance.model_classes.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

// uploads the offline stored group, selfie and colleague attendance and the live tracking records
public class Upload_Data extends AppCompatActivity {

    /**
     * Base64 of the cropped employee photo of the last group row handled. Only the group upload
     * methods write it, and it is used only as the emp_image value of the JSON entry built in the
     * same step.
     */
    String employeeImage = "";
    boolean shouldUploadNext = false;

    Button btnUploadData;
    /**
     * Shows the number of colleague rows that carry a problem text. loadMessageCount sets it on
     * create and on each resume.
     */
    Button showMessage;

    // saves the bitmap as jpg into the face storage directory and returns it unchanged
    public Bitmap saveBitmap(Bitmap bmp) {
        // The activity's intent must carry a "which" extra, because equals is called on it. A
        // missing extra throws NullPointerException, which processPhoto, processPhotoToFile and
        // encodePhotoToBase64 catch and treat as a failed photo.
        Intent intent = getIntent();
        // The created instance is discarded; only the static trainingDir is read after it.
        new FaceStorageConfig();
        String TRAINING_DIR = FaceStorageConfig.trainingDir;
        File storageDir = new File(TRAINING_DIR);
        // If the directory cannot be made, the FileOutputStream below throws, the catch prints the
        // error, and the bitmap is still returned.
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        // The extra read depends on "which": "sign_up" reads "loginId" and any other value reads
        // "name_for_photo". A null value gives a file named only by the time; any other value is
        // put in front of the time.
        if (intent.getStringExtra(getIntent().getStringExtra("which").equals("sign_up") ? "loginId" : "name_for_photo") == null) {
            // HH and mm give the hour and minute, and sssss gives the seconds padded to five
            // digits, so 14:05:07 formats as 140500007. There is no date, so saves in the same
            // second, or at the same clock time on another day, get the same name.
            SimpleDateFormat sdf = new SimpleDateFormat("HHmmsssss", Locale.US);
            String currentDateandTime = sdf.format(new Date());

            String filename = currentDateandTime + ".jpg";
            File outFile = new File(storageDir, filename);
            // An older file of the same name is deleted before writing, so a name clash replaces
            // it.
            if (outFile.exists()) {
                outFile.delete();
            }
            try {
                // Written as JPEG at quality 100. Any write error is printed, and the bitmap is
                // still returned to the caller.
                FileOutputStream out = new FileOutputStream(outFile);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("HHmmsssss", Locale.US);
            String currentDateandTime = sdf.format(new Date());

            // With the extra "E7", the same 14:05:07 save is named E7140500007.jpg.
            String filename = intent.getStringExtra(getIntent().getStringExtra("which").equals("sign_up") ? "loginId" : "name_for_photo") + currentDateandTime + ".jpg";
            File outFile = new File(storageDir, filename);
            if (outFile.exists()) {
                outFile.delete();
            }
            try {
                FileOutputStream out = new FileOutputStream(outFile);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // The input bitmap is returned unchanged, so rotateBitmap can pass the rotated bitmap on
        // while a copy lands on disk.
        return bmp;
    }

    /**
     * Rotates about the origin with filtering, and createBitmap sizes the result to the rotated
     * bounds, so a 640x480 image turned by 90 or 270 degrees comes back as 480x640. Every rotation
     * also writes a JPEG copy into the face storage directory through saveBitmap.
     */
    public Bitmap rotateBitmap(Bitmap original, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return saveBitmap(Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true));
    }


    Toolbar toolbar;


    /**
     * Pending counters set by refreshCounts. Besides showing numbers, they are read by the chained
     * upload methods, which compare the text with "0" to decide whether a table has anything left.
     * So they must be refreshed after each row changes.
     */
    TextView txtDataGroupToUpload, txtDataSelfiAttedanceToUpload, txtDataColigueToUpload, txtLiveTrackRecord;

    /**
     * Created in onCreate. Every query and update in this class goes through it, so no method here
     * may run before onCreate.
     */
    AttendanceDbHelper database;

    /**
     * Base64 of the last watermarked photo. processPhoto and processPhotoToFile set it, and each
     * upload task reads it when execute is called. A photo must therefore be processed before its
     * task starts. When processing fails the field is cleared.
     */
    String encodedImage = "";


    // sets the counters of the records which are not uploaded yet
    public void refreshCounts() {
        // A failure in any query jumps to the catch, so the counters after it keep their earlier
        // text.
        try {
            // Only the in side is counted. A row whose in_upload_date is filled but whose
            // out_upload_date is empty adds nothing here, although the query in
            // uploadGroupAttendance still picks its out side. An in_upload_date of NULL does not
            // match = '' either.
            Cursor c = database.runQuery("select count(*) as dataCount from " +
                    "group_photo_attendance_final where in_upload_date = ''");

            if (c.moveToFirst())
                txtDataGroupToUpload.setText(String.valueOf(c.getString(c.getColumnIndex("dataCount"))));
            c.close();

            Cursor c2 = database.runQuery("select count(*) as dataCount from " +
                    "selfi_attendance_table where in_upload_date = ''");

            if (c2.moveToFirst())
                txtDataSelfiAttedanceToUpload.setText(String.valueOf(c2.getString(c2.getColumnIndex("dataCount"))));
            c2.close();


            Cursor c3 = database.runQuery("select count(*) as dataCount from " +
                    "colligue_attendance_table where in_upload_date = ''");

            if (c3.moveToFirst())
                txtDataColigueToUpload.setText(String.valueOf(c3.getString(c3.getColumnIndex("dataCount"))));
            c3.close();


            // Unlike the attendance tables, a NULL upload_at counts as pending here as well as an
            // empty one. This matches the query in uploadLiveTrackRecords.
            Cursor c4 = database.runQuery("select count(id) as  dataCount from offline_live_track_record where offline_live_track_record.upload_at='' " +
                    " or  upload_at is null");

            if (c4.moveToFirst())
                txtLiveTrackRecord.setText(String.valueOf(c4.getString(c4.getColumnIndex("dataCount"))));
            c4.close();


        } catch (Exception e) {

            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
        }
    }



    /*
    draws the time and the lat lng of the capture at the bottom of the image,
    then compresses the image and keeps it base64 encoded in encodedImage.
     */
    public void addWatermarkAndEncode(Bitmap bmp, String lat, String lng, String time) {

        // With time "10:15:00", lat "1.5" and lng "2.5" the text is "10:15:00 ,1.5,2.5".
        String watermark = time +" ," + lat + "," + lng;

        // text
        TextPaint textPaint = new TextPaint(TextPaint.LINEAR_TEXT_FLAG);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setColor(Color.RED);
        // The size comes from the not_selected_tab dimension, which getDimension already converts
        // to pixels. It scales with screen density but not with the bitmap size.
        textPaint.setTextSize(this.getResources().getDimension(R.dimen.not_selected_tab));

        // layout
        StaticLayout mTextLayout = new StaticLayout(watermark, textPaint, bmp.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);

        // result bitmap
        Bitmap resultBitmap = Bitmap.createBitmap(bmp);
        // Canvas needs a mutable bitmap, and createBitmap(bmp) may return an immutable one, so the
        // drawing goes on a mutable ARGB_8888 copy. The input bitmap is left untouched.
        resultBitmap = resultBitmap.copy(Bitmap.Config.ARGB_8888, true);

        // create canvas to draw text layout
        Canvas canvas = new Canvas(resultBitmap);

        // translate canvas
        canvas.save();
        int x = 0;
        // The text block starts 60 pixels above the bottom edge, so on a 480 pixel high image it
        // begins at row 420. Lines that wrap past those 60 pixels are drawn below the edge and cut
        // off.
        int y = (int) (canvas.getHeight() - 60);
        canvas.translate(x, y);

        mTextLayout.draw(canvas);
        canvas.restore();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The whole watermarked image is compressed again at quality 100. Any compression the
        // caller did earlier is not part of this result.
        resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        // Base64.DEFAULT breaks the output into lines with newline characters. This string
        // replaces encodedImage for the next upload task.
        encodedImage = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
    }

    // deletes the file if the path is not empty and the file exists

    public void deletePhotoFile(String folderAndFileName) {
        // The argument must not be null, since equals is called on it. An empty path means there
        // is no file, and it is skipped.
        if (!folderAndFileName.equals("")) {
            File file = new File(folderAndFileName);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    // reads the image, fixes its rotation and watermarks it with the timestamp and the lat lng using addWatermarkAndEncode
    public void processPhoto(String croppedPath, String lat, String lng, String time) {
        File imgFile = new File(croppedPath);
        // When the file is missing nothing is changed, so encodedImage still holds whatever the
        // previous photo left in it.
        if (imgFile.exists()) {
            try {
                // decode the file into bitmap so that the image can be retrieved to watermark
                Bitmap rotBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                // get the exif interface object
                ExifInterface ei = new ExifInterface(croppedPath);
                // check the image if it is to be rotated
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED);
                // Only the three pure rotation tags are handled. Undefined, normal and mirrored
                // orientations keep the bitmap as decoded.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotBitmap = rotateBitmap(rotBitmap, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotBitmap = rotateBitmap(rotBitmap, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotBitmap = rotateBitmap(rotBitmap, 270);
                        break;
                }
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                rotBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                // The watermark is drawn on the upright bitmap so the text runs along the visible
                // bottom edge. A file that doesn't decode gives a null bitmap, the following calls
                // throw, and the catch clears encodedImage.
                addWatermarkAndEncode(rotBitmap, lat, lng, time);
            } catch (Exception e) {
                encodedImage = "";
            }
        }
    }

    /**
     * File of the last processPhotoToFile call. The upload methods send only while it is not null.
     * processPhotoToFile sets it and each selfie and colleague upload method clears it before
     * its record.
     */
    File imChosen = null;


    // same as processPhoto, but it also remembers the photo file in imChosen and returns it
    public File processPhotoToFile(String croppedPath, String lat, String lng, String time) {


        imChosen = null;

        File imgFile = new File(croppedPath);
        // imChosen is set before the existence check and before any decoding, so it stays non-null
        // even when the file is missing or processing throws. A caller that checks only imChosen
        // then sends either the empty encodedImage left by the catch, or the old value if the file
        // was missing.
        File imFile = new File(croppedPath);
        imChosen = imFile;

        if (imgFile.exists()) {
            try {

                Bitmap rotBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                ExifInterface ei = new ExifInterface(croppedPath);
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED);

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotBitmap = rotateBitmap(rotBitmap, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotBitmap = rotateBitmap(rotBitmap, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotBitmap = rotateBitmap(rotBitmap, 270);
                        break;
                }
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                rotBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                addWatermarkAndEncode(rotBitmap, lat, lng, time);
            } catch (Exception e) {
                encodedImage = "";
            }
        }

        // The File is returned whether or not it exists or could be processed.
        return imFile;
    }


    /**
     * Counts colleague rows whose problem text is not empty and whose isSeen is N or Y, and shows
     * the count on showMessage. Rows with a NULL isSeen or NULL problem are left out, because
     * those comparisons are not true in SQL. Errors are ignored, and the button keeps its earlier
     * text.
     */
    public void loadMessageCount(){
        try {
            Cursor c4 = database.runQuery("select count(*) as coutnOfMessage from colligue_attendance_table where (colligue_attendance_table.isSeen = 'N' or colligue_attendance_table.isSeen = 'Y') and problem!=''");
            if (c4.moveToFirst()) {
                showMessage.setText(c4.getString(c4.getColumnIndex("coutnOfMessage")));
            }
            c4.close();

        }catch (Exception e){

        }
    }

    /**
     * new File throws NullPointerException for a null path, so a NULL photo column ends in the
     * caller's catch instead of returning false.
     */
    public boolean fileExists(String fileAndPath) {
        File file = new File(fileAndPath);
        return file.exists();
    }

    /**
     * Only lint's permission warning is suppressed. The phone state permission must be granted at
     * run time, or getDeviceId throws SecurityException.
     */
    @SuppressLint("MissingPermission")
    public String getDeviceId(String choice) {
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        // "first" gives slot 0 below API 29, plain getDeviceId below API 23, and ANDROID_ID from
        // API 29 on. Any other choice gives slot 1 on API 23 to 28, "" below 23, and ANDROID_ID
        // from 29 on. Every caller in this class passes "first".
        if (choice.equals("first")) {
            // getPhoneCount and getDeviceId(int) exist from API 23, hence this check. Both
            // phone-count branches return the same slot, so the count never changes the result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (telephonyManager.getPhoneCount() == 2) {
                    if (Build.VERSION.SDK_INT < 29) {

                        return telephonyManager.getDeviceId(0);
                    }
                } else {
                    if (Build.VERSION.SDK_INT < 29) {
                        return telephonyManager.getDeviceId(0);
                    }
                }
            } else {
                // Below API 23 the single-slot form is used for the first choice.
                return telephonyManager.getDeviceId();
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (telephonyManager.getPhoneCount() == 2) {
                    if (Build.VERSION.SDK_INT < 29) {

                        return telephonyManager.getDeviceId(1);
                    }
                } else {
                    if (Build.VERSION.SDK_INT < 29) {
                        return telephonyManager.getDeviceId(1);
                    }
                }
            } else {
                // Below API 23 no second slot is asked for, and the empty string is returned.
                return "";
            }
        }
        // Reached from API 29 on for either choice, since no branch above returns there. The value
        // is read through MyApplication's content resolver.
        return Settings.Secure.getString(MyApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // beginning of the upload process: checks the internet, finds the first record not uploaded yet
    // and uploads it as selfie, group or colleague attendance.
    public void uploadNextPendingRecord(){

        // Without a network only the toast appears, and no row is touched.
        if (!new DeviceStateHelper().isNetworkAvailable()) {
            Toast.makeText(Upload_Data.this, "No Internet available !", Toast.LENGTH_SHORT).show();

        } else {

            // Only in sides are listed, one id per pending row from each of the three tables.
            // There is no ORDER BY, so the code takes whichever row SQLite returns first.
            Cursor c = database.runQuery("select  id, 'selfi' as tableName from selfi_attendance_table where in_upload_date = '' " +
                    " union all " +
                    " select id, 'group_attendance' as tableName from  group_photo_attendance_final where in_upload_date = '' " +
                    " union all " +
                    " select id , 'coligue_attendance' as tableName from colligue_attendance_table where in_upload_date = '' ");
            // Only the first row is handled here. Each by-id method calls back into this method
            // after a success, so one button press walks the rows until none is left or a step
            // ends without calling back. That happens on group and selfie rejections, a missing
            // photo, or a task error. An empty result does nothing and shows no message.
            if(c.moveToFirst()) {
                if(c.getString(c.getColumnIndex("tableName")).equals("selfi")) {
                    uploadSelfieById(c.getString(c.getColumnIndex("id")));
                }else if(c.getString(c.getColumnIndex("tableName")).equals("group_attendance")){
                    uploadGroupById(c.getString(c.getColumnIndex("id")));
                }else if(c.getString(c.getColumnIndex("tableName")).equals("coligue_attendance")){
                    uploadColleagueById(c.getString(c.getColumnIndex("id")));
                }
            }
        }
    }


    // uploads the in attendance of the group record with the given id.
    public void uploadGroupById(String id){

        if (!new DeviceStateHelper().isNetworkAvailable()) {
            Toast.makeText(Upload_Data.this, "No Internet available !", Toast.LENGTH_SHORT).show();

        }else {
            // inOrOut is the literal 'in' in this query, so only the in side is sent and marked
            // here, and the out branches below never run. The id is put into the SQL text as
            // given.
            Cursor c = database.runQuery("select date, " +
                "id, in_time, in_lat as lat, in_lng as lng, " +
                "(emp_id) as commaSeparateEmp, in_photo_path as photoPath, imei, " +
                "date_to_send_as_attend_time as date_to_send_as_attend_time, " +
                "cropped_image_in as croppedImage, 'in' as inOrOut from group_photo_attendance_final " +
                "where in_upload_date = '' " +
                "and id = '"+id+"' ");

            // No row means the id is unknown or its in side is already uploaded. In that case
            // nothing happens.
            if (c.moveToFirst()) {
                JSONArray empIdFinalArray;
                try {
                    empIdFinalArray = new JSONArray();

                    // the whole comma separated employee list of the row is sent as one entry
                    String id_ = c.getString(c.getColumnIndex("commaSeparateEmp"));
                    JSONObject obj = new JSONObject();


                    // Existence is checked on the full photo, while emp_image below comes from the
                    // cropped file. A missing cropped file only drops that field.
                    if (fileExists(c.getString(c.getColumnIndex("photoPath")))) {
                        obj.put("emp_id", id_);

                        try {
                            // encodePhotoToBase64 returns null for a missing or unreadable cropped
                            // file, and JSONObject.put with a null value removes the key.
                            // emp_image is then absent from the entry.
                            employeeImage = encodePhotoToBase64(c.getString(c.getColumnIndex("croppedImage")));
                            obj.put("emp_image", employeeImage);
                            // Sets encodedImage from the full photo, watermarked with the row's
                            // coordinates and send time, just before the task reads it.
                            processPhoto(c.getString(c.getColumnIndex("photoPath")), c.getString(c.getColumnIndex("lat")),
                                    c.getString(c.getColumnIndex("lng")), c.getString(c.getColumnIndex("date_to_send_as_attend_time")));
                        } catch (Exception e) {
                        }
                        empIdFinalArray.put(obj);
                    } else {

                        // A missing full photo marks the in side uploaded without sending and
                        // shows a toast. It does not continue the chain, so the next row waits for
                        // another button press.
                        ContentValues cv = new ContentValues();

                        if(c.getString(c.getColumnIndex("inOrOut")).equals("in")) {
                            // Any non-empty value takes the side out of the pending queries.
                            cv.put("in_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                        }else{
                            cv.put("out_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                        }
                        // Rows are matched by date and id together, and both values are placed
                        // into the SQL text as read.
                        database.updateRows("group_photo_attendance_final", cv, "date = '" + c.getString(c.getColumnIndex("date")) + "' and id= '" + c.getString(c.getColumnIndex("id")) + "' ");
                        refreshCounts();

                        Toast.makeText(Upload_Data.this, "you have deleted group attendance photo", Toast.LENGTH_SHORT).show();

                    }
                    // Empty only when the photo was missing, since a single entry is added per row
                    // here.
                    if (empIdFinalArray.length() > 0) {
                        // The cursor stays open on its first row, so the callback can read the
                        // same row after the request finishes.
                        final Cursor finalC = c;
                        // response and message, used below, are fields of the task that are read
                        // after super.onPostExecute has run.
                        new AttendanceApiTask(this, 124) {
                            @Override
                            protected void onPostExecute(final String encryptedString) {
                                super.onPostExecute(encryptedString);
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                try {

                                    // A null response throws here and ends in the catch with the
                                    // generic toast.
                                    if (response.equals("true")) {
                                        ContentValues cv = new ContentValues();

                                        if(finalC.getString(finalC.getColumnIndex("inOrOut")).equals("in")) {
                                            cv.put("in_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                                        }else{
                                            cv.put("out_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                                        }
                                        database.updateRows("group_photo_attendance_final", cv, "date = '" + finalC.getString(finalC.getColumnIndex("date")) + "' and id= '" + finalC.getString(finalC.getColumnIndex("id")) + "' ");
                                        refreshCounts();

                                        // Only the cropped employee image is deleted; the full
                                        // photo file stays on disk.
                                        deletePhotoFile(finalC.getString(finalC.getColumnIndex("croppedImage")));
                                        // Moves on to the next pending in side in any of the three
                                        // tables.
                                        uploadNextPendingRecord();
                                        Toast.makeText(Upload_Data.this, message, Toast.LENGTH_SHORT).show();
                                    }else{
                                        // A rejected record keeps an empty in_upload_date, so it
                                        // remains pending and the chain stops here.
                                        refreshCounts();
                                        Toast.makeText(Upload_Data.this, message, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(Upload_Data.this, "Problem to upload data", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }.execute(String.valueOf(empIdFinalArray),

                                c.getString(c.getColumnIndex("lat")),
                                c.getString(c.getColumnIndex("lng")),
                                "2",
                                c.getString(c.getColumnIndex("date_to_send_as_attend_time")), encodedImage, c.getString(c.getColumnIndex("imei")), c.getString(c.getColumnIndex("date_to_send_as_attend_time")), c.getString(c.getColumnIndex("inOrOut")));
                    }
                } catch (Exception e) {
                    // JSON or cursor errors only print a stack trace. No toast is shown, and the
                    // chain stops.
                    e.printStackTrace();
                }
            }



        }

    }


    // uploads the live tracking records one by one; an uploaded record is removed from the database
    public void uploadLiveTrackRecords()
    {

        // Selects rows with an empty or NULL upload_at, the same rule refreshCounts uses for its
        // live track counter.
        Cursor clt = database.runQuery("select byActivity, accuracy, id, lat, lng , created_at, isGPSOrNetwork from offline_live_track_record " +
                "where offline_live_track_record.upload_at='' " +
                " or  upload_at is null");


        // One row is sent per call. The success path calls this method again, and the deleted row
        // no longer matches, so the next one is sent.
        if(clt.moveToFirst()){

            // The network is checked after the query, so with no pending rows no message is shown
            // even when offline.
            if (new DeviceStateHelper().isNetworkAvailable()) {
                final Cursor finalCLt = clt;
                new AttendanceApiTask(this, 122){
                    @Override
                    protected void onPostExecute(String aString) {
                        super.onPostExecute(aString);
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // A null response ends the chain silently, and the row stays for a later
                        // try.
                        if( response!=null) {
                            try {
                                // The response must be a JSON object with a status key. getString
                                // turns a boolean true into "true", so {"status":true} and
                                // {"status":"true"} both count as success. Any other status, or a
                                // parse error, stops the chain and keeps the row.
                                JSONObject j = new JSONObject(response);
                                if (j.getString("status").equals("true")) {
                                    // if the record is uploaded, successfully then remove the record from the database.
                                    database.deleteLiveTrackRecord(finalCLt.getString(finalCLt.getColumnIndex("id")));
                                    refreshCounts();
                                    // The recursion ends when the query finds no row, when the
                                    // network is gone, or when a record fails.
                                    uploadLiveTrackRecords();
                                }
                            }
                            catch (Exception e){

                            }
                        }
                    }
                }.execute(
                        clt.getString(clt.getColumnIndex("lat")),
                        clt.getString(clt.getColumnIndex("lng")),
                        clt.getString(clt.getColumnIndex("created_at")),
                        clt.getString(clt.getColumnIndex("isGPSOrNetwork")),
                        clt.getString(clt.getColumnIndex("accuracy")),
                        clt.getString(clt.getColumnIndex("byActivity"))
                );


            }  else {
                Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
            }
        }

    }


    // uploads the in attendance of the colleague record with the given id.
    public void uploadColleagueById(String id){
        // Same network guard as uploadGroupById; without a network nothing is queried.
        if (!new DeviceStateHelper().isNetworkAvailable()) {
            Toast.makeText(Upload_Data.this, "No Internet available !", Toast.LENGTH_SHORT).show();

}else {
            // inOrOut is the literal 'in', so only the in side is handled. remark_id is selected
            // because it is passed to the task.
            Cursor cClg = database.runQuery("select date, " +
                    "id,  emp_id, coligue_mobile_number, " +
                    " coligue_attendance_reason_id, " +
                    " in_photo_path as photoPath, " +
                    " date_to_send_as_attend_time as date_to_send_as_attend_time, " +
                    "in_lat as lat,  in_lng as lng, " +
                    " 'in' as inOrOut ,  ifnull(remark,'') as remark, remark_id " +
                    " from colligue_attendance_table " +
                    "where in_upload_date = '' " +
                    "and id = '"+id+"'"
            );
            File FlToSend = null;
            // Cleared so that a file left by an earlier upload cannot start a request for this
            // record. Only processPhotoToFile below sets it again.
            imChosen = null;
            if (cClg.moveToFirst()) {

                try {

                    // processPhotoToFile fills both imChosen and encodedImage, which the request
                    // reads right after.
                    if (fileExists(cClg.getString(cClg.getColumnIndex("photoPath")))) {
                        processPhotoToFile(cClg.getString(cClg.getColumnIndex("photoPath")),
                                cClg.getString(cClg.getColumnIndex("lat")),
                                cClg.getString(cClg.getColumnIndex("lng")), cClg.getString(cClg.getColumnIndex("date_to_send_as_attend_time")));
                    } else {

                        // A missing photo marks the in side uploaded without sending and leaves
                        // imChosen null. No request starts, and the chain stops here.
                        ContentValues cv = new ContentValues();
                        if(cClg.getString(cClg.getColumnIndex("inOrOut")).equals("in")) {
                             cv.put("in_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                        }else{
                            cv.put("out_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                        }
                        database.updateRows("colligue_attendance_table", cv, "date = '" + cClg.getString(cClg.getColumnIndex("date")) + "' and id= '" + cClg.getString(cClg.getColumnIndex("id")) + "' ");
                        refreshCounts();
                        Toast.makeText(Upload_Data.this, "you have deleted your colligue attendance photo", Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {

                }
            }


            final Cursor finalcClg = cClg;
            // Null when no row was found, when the photo was missing, or when an exception came
            // before processPhotoToFile.
            if (imChosen != null) {
                FlToSend = imChosen;
                // This constructor also receives the photo file itself, in addition to the base64
                // text passed to execute.
                new AttendanceApiTask(this,125,FlToSend){
                    @Override
                    protected void onPostExecute(String encryptedString) {
                        super.onPostExecute(encryptedString);
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        try {

                            // A null response throws and ends in the catch with the generic toast,
                            // and the row stays pending.
                            if (response.equals("true")){
                                ContentValues cv = new ContentValues();
                                if(finalcClg.getString(finalcClg.getColumnIndex("inOrOut")).equals("in")) {
                                    cv.put("in_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                                }else{
                                    cv.put("out_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                                }
                                database.updateRows("colligue_attendance_table", cv, "date = '" + finalcClg.getString(finalcClg.getColumnIndex("date")) + "' and id= '" + finalcClg.getString(finalcClg.getColumnIndex("id")) + "' ");
                                refreshCounts();

                                // The full photo is deleted here; the photo path is the only image
                                // this query reads.
                                deletePhotoFile(finalcClg.getString(finalcClg.getColumnIndex("photoPath")));
                                uploadNextPendingRecord();

                                Toast.makeText(Upload_Data.this, message, Toast.LENGTH_SHORT).show();

                            }else{

                                // Any response other than "true" or "false" returns without a
                                // toast. The row stays pending, and the chain stops.
                                if (!response.equals("false")) {
                                    return;
                                }
                                // a rejected record is marked as uploaded and keeps the server message as problem
                                ContentValues cv = new ContentValues();
                                if(finalcClg.getString(finalcClg.getColumnIndex("inOrOut")).equals("in")) {
                                    cv.put("in_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                                }else{
                                    cv.put("out_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                                }
                                // isSeen is not set here, so loadMessageCount counts the row only
                                // if that column already holds N or Y.
                                cv.put("problem", message);
                                database.updateRows("colligue_attendance_table", cv, "date = '" + finalcClg.getString(finalcClg.getColumnIndex("date")) + "' and id= '" + finalcClg.getString(finalcClg.getColumnIndex("id")) + "' ");
                                refreshCounts();

                                deletePhotoFile(finalcClg.getString(finalcClg.getColumnIndex("photoPath")));
                                // The chain goes on after a rejection too, because the row is now
                                // marked uploaded.
                                uploadNextPendingRecord();
                                Toast.makeText(Upload_Data.this, message, Toast.LENGTH_SHORT).show();

                            }
                        }catch (Exception e){
                            Toast.makeText(Upload_Data.this, "Problem to upload data", Toast.LENGTH_SHORT).show();
                        }

                    }
                }.execute(cClg.getString(cClg.getColumnIndex("coligue_mobile_number")),
                        cClg.getString(cClg.getColumnIndex("lat")),
                        cClg.getString(cClg.getColumnIndex("lng")),
                        "4",
                        encodedImage,
                        cClg.getString(cClg.getColumnIndex("date_to_send_as_attend_time")),
                        getDeviceId("first"),
                        cClg.getString(cClg.getColumnIndex("remark")),
                        cClg.getString(cClg.getColumnIndex("coligue_attendance_reason_id")),
                        cClg.getString(cClg.getColumnIndex("remark_id"))
                       );




            }




        }


    }


    // uploads the in attendance of the selfie record with the given id.
    public void uploadSelfieById(String id){
        // There is no network check here; uploadNextPendingRecord, its only caller in this class,
        // checks before calling. inOrOut is the literal 'in'.
        Cursor c = database.runQuery("select date,  " +
                        "id, emp_id, in_photo_path as photoPath,  " +
                        "date_to_send_as_attend_time as date_to_send_as_attend_time , " +
                        "in_lat as lat, in_lng as lng, " +
                        "'in' as inOrOut ,  ifnull(remark,'') as remark, remark_id from selfi_attendance_table " +
                        "where in_upload_date = '' " +
                        "and id = '"+id+"'"

        );
        // Cleared so that only this record's processed photo can start a request.
        imChosen = null;
        if (c.moveToFirst()) {

            try {

                if(fileExists(c.getString(c.getColumnIndex("photoPath")))) {
                    processPhotoToFile(c.getString(c.getColumnIndex("photoPath")),
                            c.getString(c.getColumnIndex("lat")),
                            c.getString(c.getColumnIndex("lng")), c.getString(c.getColumnIndex("date_to_send_as_attend_time")));
                }else{


                    // A missing photo marks the in side uploaded and shows a toast while imChosen
                    // stays null. No request starts, and the chain waits for another press.
                    ContentValues cv = new ContentValues();
                    if(c.getString(c.getColumnIndex("inOrOut")).equals("in")) {
                        cv.put("in_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                    }else{
                        cv.put("out_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                    }
                    database.updateRows("selfi_attendance_table", cv, "date = '" + c.getString(c.getColumnIndex("date")) + "' and id= '" + c.getString(c.getColumnIndex("id")) + "' ");
                    refreshCounts();

                    Toast.makeText(Upload_Data.this, "selfie attendance photo deleted by you", Toast.LENGTH_SHORT).show();

                }
            } catch (Exception e) {

            }
        }
        final Cursor finalC = c;

        File FlToSend = null;

        // Set only when processPhotoToFile ran for this record.
        if (imChosen != null) {
            FlToSend = imChosen;

            // The ninth value passed is remark_id here, while uploadSelfieAttendanceNext passes
            // landmark_id in that place. upload_selfie_attendance passes twelve values.
            new AttendanceApiTask(this,123,FlToSend){
                @Override
                protected void onPostExecute(String encryptedString) {
                    super.onPostExecute(encryptedString);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    try {

                        // A null response does nothing more: there is no toast and no update, and
                        // the chain stops.
                        if (response != null) {
                            if (response.equals("true")) {
                                ContentValues cv = new ContentValues();
                                if(finalC.getString(finalC.getColumnIndex("inOrOut")).equals("in")) {
                                    cv.put("in_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                                }else{
                                    cv.put("out_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                                }
                                database.updateRows("selfi_attendance_table", cv, "date = '" + finalC.getString(finalC.getColumnIndex("date")) + "' and id= '" + finalC.getString(finalC.getColumnIndex("id")) + "' ");
                                refreshCounts();
                                // The full photo is deleted only after the row has been marked.
                                deletePhotoFile(finalC.getString(finalC.getColumnIndex("photoPath")));
                                uploadNextPendingRecord();

                                Toast.makeText(Upload_Data.this, message, Toast.LENGTH_SHORT).show();
                            }else{

                                // A rejected record keeps its empty in_upload_date and stays
                                // pending, and the chain stops.
                                refreshCounts();
                                Toast.makeText(Upload_Data.this, message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }catch (Exception e){

                        Toast.makeText(Upload_Data.this, "Problem to upload data", Toast.LENGTH_SHORT).show();

                    }

                }
            }.execute(c.getString(c.getColumnIndex("emp_id")),
                    c.getString(c.getColumnIndex("lat")),
                    c.getString(c.getColumnIndex("lng")),
                    "1",
                    encodedImage,
                    c.getString(c.getColumnIndex("date_to_send_as_attend_time")),
                    getDeviceId("first"),
                    c.getString(c.getColumnIndex("remark")),
                    c.getString(c.getColumnIndex("remark_id")));

        }
    }


    // reads the image, fixes its rotation and returns it base64 encoded, or null if it can't be read
    public String encodePhotoToBase64(String croppedPath) {
        // The image is not watermarked here, and encodedImage is not touched.
        File file = new File(croppedPath);

        // A missing file returns null at once.
        if (file.exists()) {
            try {
                File imgFile = new File(croppedPath);

                // decodeFile gives null for data that is not an image. compress then throws, and
                // the empty catch leads to a null return.
                Bitmap bmp = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                // throws file not found exception when the file is not there.
                ExifInterface ei = new ExifInterface(croppedPath);
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED);

                // A rotation tag also makes rotateBitmap write a copy into the face storage
                // directory.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        bmp = rotateBitmap(bmp, 90);
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        bmp = rotateBitmap(bmp, 180);
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        bmp = rotateBitmap(bmp, 270);
                        break;
                }
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                return  Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
            } catch (Exception e) {

            }
        }
        return null;
    }


    // uploads the group attendance one by one (in and out separately),
    // when nothing is left or an upload fails it continues with the selfie attendance.
    public void uploadGroupAttendance() {


        // Called from the subordinate handler after a success, and calls itself after each of its
        // own successes.
        if (!new DeviceStateHelper().isNetworkAvailable()) {
            Toast.makeText(Upload_Data.this, "No Internet available !", Toast.LENGTH_SHORT).show();

        }else if(!txtDataGroupToUpload.getText().toString().trim().equals("0")) {

            // There is one result row per pending side, so a record with both sides pending yields
            // an 'in' row and an 'out' row. UNION ALL takes column names from the first select,
            // which is why the out columns are aliased to the shared names; out_time is read back
            // as in_time.
            Cursor c = database.runQuery("select date, " +
                    "id, " +
                    "in_time, " +
                    "in_lat as lat, " +
                    "in_lng as lng, " +
                    "(emp_id) as commaSeparateEmp, " +
                    "in_photo_path as photoPath, " +
                    "imei, " +
                    "date_to_send_as_attend_time as date_to_send_as_attend_time, " +
                    "cropped_image_in as croppedImage, 'in' as inOrOut from group_photo_attendance_final " +
                    "where in_upload_date = ''  " +
                    "union all " +
                    "select date, " +
                    "id, " +
                    "out_time,  " +
                    "out_lat as lat, " +
                    "out_lng as lng,  " +
                    "(emp_id) as commaSeparateEmp, " +
                    "out_photo_path as photoPath, imei, " +
                    "date_to_send_as_attend_out_time as date_to_send_as_attend_time, " +
                    "cropped_image_out as croppedImage, 'out' as inOrOut from group_photo_attendance_final " +
                    "where out_upload_date = ''  " );



            // Only the first row is uploaded per call; the success path calls this method again
            // for the next one.
            if (c.moveToFirst()) {
                JSONArray empIdFinalArray;
                try {
                    empIdFinalArray = new JSONArray();
                    // Splits the stored list, for example "12,15,20" into three ids. A NULL list
                    // throws and ends in the outer catch.
                    String[] empIds = c.getString(c.getColumnIndex("commaSeparateEmp")).split("\\,");

                    // here we collecting the id's of employees for the attendance record stored in a row of sqlite
                    for (int i = 0; i < empIds.length; i++) {


                        // The same photo files serve every id of the row, so for three ids the
                        // photo is processed three times and each entry gets the same emp_image.
                        if (fileExists(c.getString(c.getColumnIndex("photoPath")))) {
                            processPhoto(c.getString(c.getColumnIndex("photoPath")), c.getString(c.getColumnIndex("lat")),
                                    c.getString(c.getColumnIndex("lng")), c.getString(c.getColumnIndex("date_to_send_as_attend_time")));
                            JSONObject obj = new JSONObject();
                            obj.put("emp_id", empIds[i]);

                            try {
                                // A null result removes emp_image from that entry, since
                                // JSONObject.put drops a key whose value is null.
                                employeeImage = encodePhotoToBase64(c.getString(c.getColumnIndex("croppedImage")));
                                obj.put("emp_image", employeeImage);
                            } catch (Exception e) {
                            }
                            empIdFinalArray.put(obj);
                        } else {

                            // With the photo missing, the side is marked uploaded once for every
                            // id in the list, each time with its own toast. No request is started,
                            // since the array stays empty.
                            ContentValues cv = new ContentValues();

                            if(c.getString(c.getColumnIndex("inOrOut")).equals("in")) {
                                cv.put("in_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                            }else{
                                cv.put("out_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                            }
                            database.updateRows("group_photo_attendance_final", cv, "date = '" + c.getString(c.getColumnIndex("date")) + "' and id= '" + c.getString(c.getColumnIndex("id")) + "' ");
                            refreshCounts();

                            Toast.makeText(Upload_Data.this, "group photo deleted by you", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Non-empty only if the photo existed; it then holds one entry per id of the
                    // row.
                    if (empIdFinalArray.length() > 0) {
                        final Cursor finalC = c;
                        // Same request and argument order as in uploadGroupById.
                        new AttendanceApiTask(this, 124) {
                            @Override
                            protected void onPostExecute(final String encryptedString) {
                                super.onPostExecute(encryptedString);
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                try {

                                    // A null response throws and the generic toast is shown. The
                                    // chain stops with the row pending.
                                    if (response.equals("true")) {
                                        ContentValues cv = new ContentValues();

                                        if(finalC.getString(finalC.getColumnIndex("inOrOut")).equals("in")) {
                                            cv.put("in_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                                        }else{
                                            cv.put("out_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                                        }
                                        database.updateRows("group_photo_attendance_final", cv, "date = '" + finalC.getString(finalC.getColumnIndex("date")) + "' and id= '" + finalC.getString(finalC.getColumnIndex("id")) + "' ");
                                        refreshCounts();

                                        // Deletes the cropped image of the side just sent; the
                                        // full photo stays.
                                        deletePhotoFile(finalC.getString(finalC.getColumnIndex("croppedImage")));
                                        // refreshCounts ran just before, so the "0" check at the
                                        // top of the next call sees this row as done.
                                        uploadGroupAttendance();

                                        Toast.makeText(Upload_Data.this, message, Toast.LENGTH_SHORT).show();

                                    }else{

                                        // A rejected row stays pending, and the chain moves on to
                                        // selfie rows instead.
                                        uploadSelfieAttendanceNext();
                                        Toast.makeText(Upload_Data.this, message, Toast.LENGTH_SHORT).show();

                                    }
                                } catch (Exception e) {

                                    Toast.makeText(Upload_Data.this, "Problem to upload data", Toast.LENGTH_SHORT).show();

                                }

                            }
                        }.execute(String.valueOf(empIdFinalArray),

                                c.getString(c.getColumnIndex("lat")),
                                c.getString(c.getColumnIndex("lng")),
                                "2",
                                c.getString(c.getColumnIndex("date_to_send_as_attend_time")), encodedImage, c.getString(c.getColumnIndex("imei")), c.getString(c.getColumnIndex("date_to_send_as_attend_time")), c.getString(c.getColumnIndex("inOrOut")));
                    }
                } catch (Exception e) {

                    // Errors before the request only print a trace, and the chain stops.
                    e.printStackTrace();
                }
            }
        }else {
            // The counter shows no pending group rows, so the chain moves straight to selfie rows.
            uploadSelfieAttendanceNext();
        }

    }



    // uploads the colleague attendance one by one till nothing is left to upload.
    public void uploadColleagueAttendance() {

            // The last step of the automatic chain. It calls itself after each success, and
            // nothing follows it.
            if (!new DeviceStateHelper().isNetworkAvailable()) {
                Toast.makeText(Upload_Data.this, "No Internet available !", Toast.LENGTH_SHORT).show();
            }else if(!txtDataColigueToUpload.getText().toString().trim().equals("0")) {
                // Rows with an empty or NULL coligue_mobile_number are left out, while the
                // colleague counter counts every row with an empty in_upload_date. remark_id is
                // not selected, so the request below gets one value fewer than in the other
                // colleague uploads.
                Cursor cClg = database.runQuery("select date, " +
                                        "id, " +
                                        "emp_id, " +
                                        "coligue_mobile_number, " +
                                        "coligue_attendance_reason_id, " +
                                        "in_photo_path as photoPath, " +
                                        "date_to_send_as_attend_time as date_to_send_as_attend_time, " +
                                        "in_lat as lat, " +
                                        "in_lng as lng, " +
                                        "'in' as inOrOut , " +
                                        "ifnull(remark,'') as remark " +
                                        "from colligue_attendance_table " +
                                        "where in_upload_date = '' and colligue_attendance_table.coligue_mobile_number !=''" +

                                        " union all " +

                                        "select date, " +
                                        "id, " +
                                        "emp_id, " +
                                        "coligue_mobile_number, " +
                                        "coligue_attendance_reason_id, out_photo_path as photoPath, " +
                                        "date_to_send_as_attend_out_time as date_to_send_as_attend_time, " +
                                        "out_lat as lat, " +
                                        "out_lng as lng," +
                                        " 'out' as inOrOut , " +
                                        "ifnull(remark,'') as remark from colligue_attendance_table " +
                                        "where out_upload_date = '' " +
                                        "and colligue_attendance_table.coligue_mobile_number !=''" );
                File FlToSend = null;
                // Cleared so that a file from an earlier record cannot start a request.
                imChosen = null;
                if (cClg.moveToFirst()) {

                    String photoPath = cClg.getString(cClg.getColumnIndex("photoPath"));
                    try {
                        if (fileExists(cClg.getString(cClg.getColumnIndex("photoPath")))) {
                            processPhotoToFile(cClg.getString(cClg.getColumnIndex("photoPath")),
                                    cClg.getString(cClg.getColumnIndex("lat")),
                                    cClg.getString(cClg.getColumnIndex("lng")), cClg.getString(cClg.getColumnIndex("date_to_send_as_attend_time")));
                        } else {

                            // A missing photo marks the side uploaded while imChosen stays null.
                            // The else at the end then shows a second toast, and the chain stops.
                            ContentValues cv = new ContentValues();
                            if(cClg.getString(cClg.getColumnIndex("inOrOut")).equals("in")) {
                                cv.put("in_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                            }else{
                                cv.put("out_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                            }
                            database.updateRows("colligue_attendance_table", cv, "date = '" + cClg.getString(cClg.getColumnIndex("date")) + "' and id= '" + cClg.getString(cClg.getColumnIndex("id")) + "' ");
                            refreshCounts();
                            Toast.makeText(Upload_Data.this, "you have deleted your colligue attendance photo", Toast.LENGTH_SHORT).show();

                        }
                    } catch (Exception e) {

                    }
                }


                final Cursor finalcClg = cClg;

                if (imChosen != null) {
                    FlToSend = imChosen;
                    new AttendanceApiTask(this, 125, FlToSend) {
                        @Override
                        protected void onPostExecute(String encryptedString) {
                            super.onPostExecute(encryptedString);
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            try {

                                // A null response throws and shows the generic toast.
                                if (response.equals("true")) {
                                    ContentValues cv = new ContentValues();
                                    if (finalcClg.getString(finalcClg.getColumnIndex("inOrOut")).equals("in")) {
                                        cv.put("in_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                                    } else {
                                        cv.put("out_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                                    }
                                    database.updateRows("colligue_attendance_table", cv, "date = '" + finalcClg.getString(finalcClg.getColumnIndex("date")) + "' and id= '" + finalcClg.getString(finalcClg.getColumnIndex("id")) + "' ");
                                    refreshCounts();

                                    deletePhotoFile(finalcClg.getString(finalcClg.getColumnIndex("photoPath")));
                                    // Continues with the next colleague row. refreshCounts ran
                                    // just before, so the counter check sees the update.
                                    uploadColleagueAttendance();
                                    Toast.makeText(Upload_Data.this, message, Toast.LENGTH_SHORT).show();

                                } else {

                                    // A rejected row stays pending and the chain stops. Unlike in
                                    // uploadColleagueById, nothing is marked.
                                    Toast.makeText(Upload_Data.this, message, Toast.LENGTH_SHORT).show();

                                }
                            } catch (Exception e) {
                                Toast.makeText(Upload_Data.this, "Problem to upload data", Toast.LENGTH_SHORT).show();
                            }

                        }
                    }.execute(cClg.getString(cClg.getColumnIndex("coligue_mobile_number")),
                            cClg.getString(cClg.getColumnIndex("lat")),
                            cClg.getString(cClg.getColumnIndex("lng")),
                            "4",
                            encodedImage,
                            cClg.getString(cClg.getColumnIndex("date_to_send_as_attend_time")),
                            getDeviceId("first"),
                            cClg.getString(cClg.getColumnIndex("remark")),
                            cClg.getString(cClg.getColumnIndex("coligue_attendance_reason_id")));

                } else {
                    // Reached when this record's photo was not processed.
                    Toast.makeText(Upload_Data.this, "you have deleted your colligue attendance photo", Toast.LENGTH_SHORT).show();
                }

        }
    }


    // uploads the selfie attendance one by one, when nothing is left or an upload fails it continues with the colleague attendance.
    public void uploadSelfieAttendanceNext() {

        // Same network guard as the other chained steps; when offline, the chain ends here.
        if (!new DeviceStateHelper().isNetworkAvailable()) {
            Toast.makeText(Upload_Data.this, "No Internet available !", Toast.LENGTH_SHORT).show();

        }else if(!txtDataSelfiAttedanceToUpload.getText().toString().trim().equals("0")) {

            // Selfie rows that carry a colleague mobile number are left out. landmark_id is
            // selected because it goes to the request.
            Cursor cS = database.runQuery("select landmark_id, date, id, " +
                    "emp_id, in_photo_path as photoPath, " +
                    "date_to_send_as_attend_time as date_to_send_as_attend_time, " +
                    "in_lat as lat, in_lng as lng, 'in' as inOrOut " +
                    ", ifnull(remark,'') as remark from selfi_attendance_table " +
                    "where in_upload_date = '' and (coligue_mobile_number = '' or coligue_mobile_number is null)" +
                    " union all select landmark_id, date, id, emp_id, out_photo_path as photoPath," +
                    " date_to_send_as_attend_out_time as date_to_send_as_attend_time, out_lat as lat," +
                    " out_lng as lng, 'out' as inOrOut , ifnull(remark,'') as remark from " +
                    "selfi_attendance_table where out_upload_date = '' " +
                    "and (coligue_mobile_number = '' or coligue_mobile_number is null)");
            File FlToSend = null;
            imChosen = null;
            if (cS.moveToFirst()) {

                String photoPath = cS.getString(cS.getColumnIndex("photoPath"));
                try {
                    if (fileExists(cS.getString(cS.getColumnIndex("photoPath")))) {
                        processPhotoToFile(cS.getString(cS.getColumnIndex("photoPath")),
                                cS.getString(cS.getColumnIndex("lat")),
                                cS.getString(cS.getColumnIndex("lng")), cS.getString(cS.getColumnIndex("date_to_send_as_attend_time")));
                    } else {

                        // The toast comes before the update. imChosen stays null, so the closing
                        // else adds a second toast and the chain stops.
                        Toast.makeText(Upload_Data.this, "you have deletd your selfie attendance photo", Toast.LENGTH_SHORT).show();
                        ContentValues cv = new ContentValues();
                        if(cS.getString(cS.getColumnIndex("inOrOut")).equals("in")) {
                            cv.put("in_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                        }else{
                            cv.put("out_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                        }

                        database.updateRows("selfi_attendance_table", cv, "date = '" + cS.getString(cS.getColumnIndex("date")) + "' and id= '" + cS.getString(cS.getColumnIndex("id")) + "' ");
                        refreshCounts();

                    }
                } catch (Exception e) {
                }
            }


            final Cursor finalcS = cS;

            if (imChosen != null) {
                FlToSend = imChosen;

                // The ninth value passed is landmark_id, where uploadSelfieById passes remark_id.
                new AttendanceApiTask(this,123, FlToSend){
                    @Override
                    protected void onPostExecute(String encryptedString) {
                        super.onPostExecute(encryptedString);
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        try {

                            // A null response ends the callback with no update and no further
                            // upload.
                            if( response!=null) {
                                if (response.equals("true")) {
                                    ContentValues cv = new ContentValues();
                                    if(finalcS.getString(finalcS.getColumnIndex("inOrOut")).equals("in")) {
                                        cv.put("in_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                                    }else{
                                        cv.put("out_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                                    }
                                    database.updateRows("selfi_attendance_table", cv, "date = '" + finalcS.getString(finalcS.getColumnIndex("date")) + "' and id= '" + finalcS.getString(finalcS.getColumnIndex("id")) + "' ");
                                    refreshCounts();
                                    deletePhotoFile(finalcS.getString(finalcS.getColumnIndex("photoPath")));
                                    // Repeats for the next selfie side; the counter check at the
                                    // top sees the refresh just done.
                                    uploadSelfieAttendanceNext();
                                    Toast.makeText(Upload_Data.this, message, Toast.LENGTH_SHORT).show();

                                }else{
                                    // On rejection the row stays pending, and the chain moves on
                                    // to colleague rows.
                                    uploadColleagueAttendance();
                                    Toast.makeText(Upload_Data.this, message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }catch (Exception e){

                            Toast.makeText(Upload_Data.this, "Problem to upload data", Toast.LENGTH_SHORT).show();

                        }

                    }
                }.execute(cS.getString(cS.getColumnIndex("emp_id")),
                        cS.getString(cS.getColumnIndex("lat")),
                        cS.getString(cS.getColumnIndex("lng")),
                        "1",
                        encodedImage,
                        cS.getString(cS.getColumnIndex("date_to_send_as_attend_time")),
                        getDeviceId("first"),
                        cS.getString(cS.getColumnIndex("remark")),
                        cS.getString(cS.getColumnIndex("landmark_id"))
                );

            } else {
                // Reached when no row was processed, including right after the missing-photo
                // branch above.
                Toast.makeText(Upload_Data.this, "you have deleted your selfie photo", Toast.LENGTH_SHORT).show();
            }
        } else {
            // The counter shows no pending selfie rows, so the chain moves to colleague rows.
            uploadColleagueAttendance();

        }

    }


    @Override
    public void onBackPressed() {
        // super finishes the activity first. Then the background upload service, stopped in
        // onCreate, is started again.
        super.onBackPressed();
        startService(new Intent(this, ServiceToUploadOfflineData.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_data);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        btnUploadData = (Button) findViewById(R.id.btnUploadData);
        showMessage = (Button) findViewById(R.id.fbtForProblem);
        // The button walks in sides across all three tables through uploadNextPendingRecord.
        btnUploadData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadNextPendingRecord();
            }
        });

        setSupportActionBar(toolbar);

        // getSupportActionBar returns the toolbar's bar once setSupportActionBar has run above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Upload Data");


        txtDataGroupToUpload = (TextView) findViewById(R.id.txtDataGroupToUpload);
        txtDataSelfiAttedanceToUpload = (TextView) findViewById(R.id.txtDataSelfiAttedanceToUpload);
        txtDataColigueToUpload = (TextView) findViewById(R.id.txtDataColigueToUpload);
        // The database must exist before refreshCounts and loadMessageCount below run their
        // queries. All four counter views must also be found before refreshCounts writes to them.
        database = new AttendanceDbHelper(this);

        txtLiveTrackRecord = (TextView) findViewById(R.id.txtLiveTrackRecord);
        refreshCounts();

        // The service stays stopped while this screen is open. In this class only onBackPressed,
        // which the up arrow also reaches, starts it again.
        stopService(new Intent(Upload_Data.this, ServiceToUploadOfflineData.class));

        // onResume runs right after onCreate and loads the count a second time.
        loadMessageCount();


    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed, so it also restarts the upload service.
        if(item.getItemId()==android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read each time this screen returns to the front, for example from the one opened by
        // show_message_dialog.
        loadMessageCount();

    }

    /**
     * A public void method taking a View has the form that an android:onClick attribute calls.
     */
    public void show_message_dialog(View v) {
        startActivity(new Intent(this, showErrorMessagesOfAttendances.class));
    }
    //////// calling methods on click
    public void upload_subordinate_attendance(View v) {


        // Same network and counter guards as uploadGroupAttendance, except that a counter of "0"
        // does nothing here.
        if (!new DeviceStateHelper().isNetworkAvailable()) {
            Toast.makeText(Upload_Data.this, "No Internet available !", Toast.LENGTH_SHORT).show();

        }else if(!txtDataGroupToUpload.getText().toString().trim().equals("0")) {

            try {
                // Same query as uploadGroupAttendance, giving one row per pending in or out side.
                Cursor c = database.runQuery("select date, " +
                        "id, in_time, in_lat as lat, in_lng as lng, " +
                        "(emp_id) as commaSeparateEmp, in_photo_path as photoPath, imei, " +
                        "date_to_send_as_attend_time as date_to_send_as_attend_time, " +
                        "cropped_image_in as croppedImage, 'in' as inOrOut from group_photo_attendance_final " +
                        "where in_upload_date = ''  " +
                        "union all " +
                        "select date, " +
                        "id, out_time,  out_lat as lat, out_lng as lng,  " +
                        "(emp_id) as commaSeparateEmp, out_photo_path as photoPath, imei, " +
                        "date_to_send_as_attend_out_time as date_to_send_as_attend_time, " +
                        "cropped_image_out as croppedImage, 'out' as inOrOut from group_photo_attendance_final " +
                        "where out_upload_date = ''  ");
                if (c.moveToFirst()) {


                    JSONArray empIdFinalArray;
                    try {
                        empIdFinalArray = new JSONArray();
                        String[] empIds = c.getString(c.getColumnIndex("commaSeparateEmp")).split("\\,");

                        for (int i = 0; i < empIds.length; i++) {
                            JSONObject obj = new JSONObject();


                            // The full photo's existence decides between sending and marking; the
                            // cropped file is only read for emp_image.
                            if (fileExists(c.getString(c.getColumnIndex("photoPath")))) {
                                obj.put("emp_id", empIds[i]);

                                try {
                                    // Here emp_image is encoded first and the full photo is
                                    // processed after it. The two calls use different files, so
                                    // the order does not change the result.
                                    employeeImage = encodePhotoToBase64(c.getString(c.getColumnIndex("croppedImage")));
                                    obj.put("emp_image", employeeImage);
                                    processPhoto(c.getString(c.getColumnIndex("photoPath")), c.getString(c.getColumnIndex("lat")),
                                            c.getString(c.getColumnIndex("lng")), c.getString(c.getColumnIndex("date_to_send_as_attend_time")));
                                } catch (Exception e) {
                                }
                                empIdFinalArray.put(obj);
                            } else {

                                // For a missing photo, the side is marked once per id with a toast
                                // each time, and no request is sent.
                                ContentValues cv = new ContentValues();

                                if (c.getString(c.getColumnIndex("inOrOut")).equals("in")) {
                                    cv.put("in_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                                } else {
                                    cv.put("out_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                                }
                                database.updateRows("group_photo_attendance_final", cv, "date = '" + c.getString(c.getColumnIndex("date")) + "' and id= '" + c.getString(c.getColumnIndex("id")) + "' ");
                                refreshCounts();
                                Toast.makeText(Upload_Data.this, "you have deleted group attendance photo", Toast.LENGTH_SHORT).show();
                            }
                        }
                        if (empIdFinalArray.length() > 0) {
                            final Cursor finalC = c;
                            // Same request and argument order as uploadGroupAttendance.
                            new AttendanceApiTask(this, 124) {
                                @Override
                                protected void onPostExecute(final String encryptedString) {
                                    super.onPostExecute(encryptedString);
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    try {

                                        if (response.equals("true")) {
                                            ContentValues cv = new ContentValues();

                                            if (finalC.getString(finalC.getColumnIndex("inOrOut")).equals("in")) {
                                                cv.put("in_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                                            } else {
                                                cv.put("out_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                                            }
                                            database.updateRows("group_photo_attendance_final", cv, "date = '" + finalC.getString(finalC.getColumnIndex("date")) + "' and id= '" + finalC.getString(finalC.getColumnIndex("id")) + "' ");
                                            refreshCounts();

                                            deletePhotoFile(finalC.getString(finalC.getColumnIndex("croppedImage")));
                                            // After the first success the automatic chain takes
                                            // over: uploadGroupAttendance first, then selfie and
                                            // colleague rows.
                                            uploadGroupAttendance();

                                            Toast.makeText(Upload_Data.this, message, Toast.LENGTH_SHORT).show();
                                        } else {
                                            // A rejected row stays pending, and the chain
                                            // continues with selfie rows.
                                            uploadSelfieAttendanceNext();
                                            Toast.makeText(Upload_Data.this, message, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        Toast.makeText(Upload_Data.this, "Problem to upload data", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }.execute(String.valueOf(empIdFinalArray),

                                    c.getString(c.getColumnIndex("lat")),
                                    c.getString(c.getColumnIndex("lng")),
                                    "2",
                                    c.getString(c.getColumnIndex("date_to_send_as_attend_time")), encodedImage, c.getString(c.getColumnIndex("imei")), c.getString(c.getColumnIndex("date_to_send_as_attend_time")), c.getString(c.getColumnIndex("inOrOut")));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // Query failures only print a stack trace.
                e.printStackTrace();
            }
        }
    }

    /**
     * Uploads pending selfie sides, in or out, one per call, and calls itself again after each
     * success. It does not continue to colleague rows. A counter of "0", no row, or a missing
     * photo ends it without a request.
     */
    public void upload_selfie_attendance(View v) {

        if (!new DeviceStateHelper().isNetworkAvailable()) {
            Toast.makeText(Upload_Data.this, "No Internet available !", Toast.LENGTH_SHORT).show();

        }else if(!txtDataSelfiAttedanceToUpload.getText().toString().trim().equals("0")) {
            // Also reads shift_id and punch_in_or_out, which only this selfie upload passes to the
            // request.
            Cursor c = database.runQuery("select shift_id, landmark_id, date, id, emp_id, in_photo_path as photoPath, date_to_send_as_attend_time as date_to_send_as_attend_time," +
                    " in_lat as lat, in_lng as lng, 'in' as inOrOut , ifnull(remark,'') as remark, remark_id, punch_in_or_out " +
                    "from selfi_attendance_table " +
                    "where in_upload_date = ''" +
                    " and (coligue_mobile_number = '' or coligue_mobile_number is null)" +
                    " union all" +
                    " select shift_id, landmark_id, date, id, emp_id, out_photo_path as photoPath, date_to_send_as_attend_out_time as date_to_send_as_attend_time," +
                    " out_lat as lat, out_lng as lng, 'out' as inOrOut , ifnull(remark,'') as remark, remark_id, punch_in_or_out " +
                    "from selfi_attendance_table where out_upload_date = '' and" +
                    " (coligue_mobile_number = '' or coligue_mobile_number is null)");
            File FlToSend = null;
            imChosen = null;
            if (c.moveToFirst()) {
                try {
                    if (fileExists(c.getString(c.getColumnIndex("photoPath")))){
                        processPhotoToFile(c.getString(c.getColumnIndex("photoPath")),c.getString(c.getColumnIndex("lat")),
                                c.getString(c.getColumnIndex("lng")), c.getString(c.getColumnIndex("date_to_send_as_attend_time")));
                    }else{

                        // A missing photo marks the side uploaded with a toast. imChosen stays
                        // null, so no request starts.
                        ContentValues cv = new ContentValues();
                        if(c.getString(c.getColumnIndex("inOrOut")).equals("in")) {
                            cv.put("in_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                        }else{
                            cv.put("out_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                        }
                        database.updateRows("selfi_attendance_table", cv, "date = '" + c.getString(c.getColumnIndex("date")) + "' and id= '" + c.getString(c.getColumnIndex("id")) + "' ");
                        refreshCounts();
                        Toast.makeText(Upload_Data.this, "selfie attendance photo deleted by you", Toast.LENGTH_SHORT).show();

                    }}catch (Exception e){}
            }
            final Cursor finalC = c;

            if (imChosen != null) {
                FlToSend = imChosen;

                // Twelve values go to the request, three more than the other selfie uploads send.
                new AttendanceApiTask(this,123, FlToSend){
                    @Override
                    protected void onPostExecute(String encryptedString) {
                        super.onPostExecute(encryptedString);
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        try {

                            // A null response ends the callback quietly.
                            if( response!=null) {
                                if (response.equals("true")) {
                                    ContentValues cv = new ContentValues();
                                    if(finalC.getString(finalC.getColumnIndex("inOrOut")).equals("in")) {
                                        cv.put("in_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                                    }else{
                                        cv.put("out_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                                    }
                                    database.updateRows("selfi_attendance_table", cv, "date = '" + finalC.getString(finalC.getColumnIndex("date")) + "' and id= '" + finalC.getString(finalC.getColumnIndex("id")) + "' ");
                                    refreshCounts();
                                    deletePhotoFile(finalC.getString(finalC.getColumnIndex("photoPath")));
                                    // Calls itself with a null View, which the method never reads;
                                    // the counter check then ends the loop.
                                    upload_selfie_attendance(null);
                                    Toast.makeText(Upload_Data.this, message, Toast.LENGTH_SHORT).show();

                                }else{
                                    // A rejected row stays pending, and the loop stops.
                                    Toast.makeText(Upload_Data.this, message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }catch (Exception e){

                            Toast.makeText(Upload_Data.this, "Problem to upload data", Toast.LENGTH_SHORT).show();

                        }

                    }
                }.execute(c.getString(c.getColumnIndex("emp_id")),
                        c.getString(c.getColumnIndex("lat")),
                        c.getString(c.getColumnIndex("lng")),
                        "1",
                        encodedImage,
                        c.getString(c.getColumnIndex("date_to_send_as_attend_time")),
                        getDeviceId("first"),
                        c.getString(c.getColumnIndex("remark")),
                        c.getString(c.getColumnIndex("remark_id")),
                        c.getString(c.getColumnIndex("punch_in_or_out")),
                        c.getString(c.getColumnIndex("landmark_id")),
                        c.getString(c.getColumnIndex("shift_id"))
                );
            }
        }
    }

    // uploads the colleague attendance, a wrong phone number is stored as problem of the record.
    public void upload_colligue_attendance(View v) {

        // Same guards as the other handlers: offline it shows a toast, and a counter of "0" does
        // nothing.
        if (!new DeviceStateHelper().isNetworkAvailable()) {
            Toast.makeText(Upload_Data.this, "No Internet available !", Toast.LENGTH_SHORT).show();

        }else if(!txtDataColigueToUpload.getText().toString().trim().equals("0")) {
            // Unlike uploadColleagueAttendance, this query also reads remark_id and sends it. Rows
            // without a colleague mobile number are skipped.
            Cursor c = database.runQuery("select date, " +
                    "id, emp_id, coligue_mobile_number, " +
                    "coligue_attendance_reason_id, " +
                    "in_photo_path as photoPath, " +
                    "date_to_send_as_attend_time as date_to_send_as_attend_time, " +
                    "in_lat as lat, in_lng as lng, " +
                    "'in' as inOrOut , ifnull(remark,'') as remark, " +
                    "remark_id from colligue_attendance_table " +
                    "where in_upload_date = '' and colligue_attendance_table.coligue_mobile_number !=''" +
                    " union all select date, " +
                    "id, emp_id, coligue_mobile_number, " +
                    "coligue_attendance_reason_id, out_photo_path as photoPath, " +
                    "date_to_send_as_attend_out_time as date_to_send_as_attend_time, " +
                    "out_lat as lat, out_lng as lng, " +
                    "'out' as inOrOut , ifnull(remark,'') as remark, " +
                    "remark_id from colligue_attendance_table where out_upload_date = '' " +
                    "and colligue_attendance_table.coligue_mobile_number !=''");
            File FlToSend = null;
            imChosen = null;
            if (c.moveToFirst()) {
                String imagePath = c.getString(c.getColumnIndex("photoPath"));
                try {
                    if (fileExists(c.getString(c.getColumnIndex("photoPath")))) {
                        processPhotoToFile(c.getString(c.getColumnIndex("photoPath")),
                                c.getString(c.getColumnIndex("lat")),
                                c.getString(c.getColumnIndex("lng")), c.getString(c.getColumnIndex("date_to_send_as_attend_time")));
                    } else {

                        // A missing photo marks the side uploaded without sending, and the loop
                        // stops.
                        ContentValues cv = new ContentValues();
                        if(c.getString(c.getColumnIndex("inOrOut")).equals("in")) {
                            cv.put("in_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                        }else{
                            cv.put("out_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                        }
                        database.updateRows("colligue_attendance_table", cv, "date = '" + c.getString(c.getColumnIndex("date")) + "' and id= '" + c.getString(c.getColumnIndex("id")) + "' ");
                        refreshCounts();
                        Toast.makeText(Upload_Data.this, "you have deleted your colligue attendance photo", Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {

                }
            }


            final Cursor finalC = c;

            if (imChosen != null) {
                FlToSend = imChosen;
                new AttendanceApiTask(this,125, FlToSend){
                    @Override
                    protected void onPostExecute(String encryptedString) {
                        super.onPostExecute(encryptedString);
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        try {

                            // A null response throws and shows the generic toast.
                            if (response.equals("true")){
                                ContentValues cv = new ContentValues();
                                if(finalC.getString(finalC.getColumnIndex("inOrOut")).equals("in")) {
                                    cv.put("in_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                                }else{
                                    cv.put("out_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                                }
                                database.updateRows("colligue_attendance_table", cv, "date = '" + finalC.getString(finalC.getColumnIndex("date")) + "' and id= '" + finalC.getString(finalC.getColumnIndex("id")) + "' ");
                                refreshCounts();

                                deletePhotoFile(finalC.getString(finalC.getColumnIndex("photoPath")));
                                // After a success the automatic colleague chain continues. In that
                                // chain rejections leave rows pending instead of marking them.
                                uploadColleagueAttendance();
                                Toast.makeText(Upload_Data.this, message, Toast.LENGTH_SHORT).show();

                            }else{

                                // Only this response marks a rejected row as uploaded. Any other
                                // non-true value leaves the row pending and shows no message.
                                if(response.equals("falseWithWrongPhoneNumber")){
                                    ContentValues cv = new ContentValues();

                                    if(finalC.getString(finalC.getColumnIndex("inOrOut")).equals("in")) {
                                        cv.put("in_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                                    }else{
                                        cv.put("out_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                                    }
                                    cv.put("problem",message);
                                    // isSeen N together with the problem text makes
                                    // loadMessageCount count this row, though the button updates
                                    // only on the next create or resume.
                                    cv.put("isSeen","N");

                                    database.updateRows("colligue_attendance_table", cv, "date = '" + finalC.getString(finalC.getColumnIndex("date")) + "' and id= '" + finalC.getString(finalC.getColumnIndex("id")) + "' ");
                                    deletePhotoFile(finalC.getString(finalC.getColumnIndex("photoPath")));
                                    uploadColleagueAttendance();
                                }
                            }
                        }catch (Exception e){

                            Toast.makeText(Upload_Data.this, "Problem to upload data", Toast.LENGTH_SHORT).show();

                        }

                    }
                }.execute(c.getString(c.getColumnIndex("coligue_mobile_number")),
                        c.getString(c.getColumnIndex("lat")),
                        c.getString(c.getColumnIndex("lng")),
                        "4",
                        encodedImage,
                        c.getString(c.getColumnIndex("date_to_send_as_attend_time")),
                        getDeviceId("first"),
                        c.getString(c.getColumnIndex("remark")),
                        c.getString(c.getColumnIndex("coligue_attendance_reason_id")),
                        c.getString(c.getColumnIndex("remark_id"))
                        );
            }

        }

    }

    /**
     * Checks the network once here, and uploadLiveTrackRecords checks it again. After a success
     * the upload continues record by record.
     */
    public void uploadLiveTrackRecord(View v) {

        if (new DeviceStateHelper().isNetworkAvailable()) {
            uploadLiveTrackRecords();
        } else {
            Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
        }

    }



}
