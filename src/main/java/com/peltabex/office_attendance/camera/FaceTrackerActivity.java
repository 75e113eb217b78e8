/*
 * Runs a camera screen that previews through a face-detecting CameraSource, waits for an open,
 * closed, open eye blink, takes a picture, saves it and hands its path and the launching intent's
 * extras to a result fragment. onCreate reads the intent and preferences, forces full brightness
 * and builds the camera source, and onResume starts it and decides whether a blink is needed
 * before capture. Each tracked face updates faceInView and feeds its smaller eye-open probability
 * to updateBlinkState, which sets readyToCapture and, for goneCamera launches, captures on its
 * own. The picture callback rotates by EXIF, stores copies, runs a still-image face detection and,
 * when automatic network time is on, writes the final file and swaps in SelfieTakenFragment or
 * GroupPhotoFragment. Fields such as canCapture, savedPhotoPath, photoPath and attendanceType are
 * shared across these callbacks, and the brightness taken from the intent is written back before
 * the fragment appears.
 */
package com.peltabex.office_attendance.camera;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.fragments.GroupPhotoFragment;
import com.peltabex.office_attendance.fragments.SelfieTakenFragment;
import com.peltabex.office_attendance.model_classes.AttendanceReason;
import com.peltabex.office_attendance.model_classes.DeviceTimeSettings;
import com.peltabex.office_attendance.model_classes.FaceStorageConfig;
import com.peltabex.office_attendance.model_classes.GPSTrackerJustForLatLong;
import com.peltabex.office_attendance.model_classes.MyApplication;
import com.peltabex.office_attendance.model_classes.PrefsManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class FaceTrackerActivity extends AppCompatActivity {
    AttendanceDbHelper dbHelper;
    /**
     * Platform API level cached in onCreate; immersive flags are applied only when it is 19 or
     * higher.
     */
    private int sdkVersion;
    /**
     * Display size read once in onCreate; onPictureTaken scales every capture to screenWidth by
     * screenHeight + 200 pixels.
     */
    int screenWidth;
    int screenHeight;
    private CameraSourcePreview preview;
    private GraphicOverlay overlay;
    /**
     * Result of the latest still-image detection made by detectFaces; it stays null until
     * detectFaces first stores a result, and onPictureTaken takes its no-detection branch while it
     * is null.
     */
    private SparseArray<Face> detectedFaces;

    SharedPreferences tempPrefs;
    SharedPreferences.Editor tempPrefsEditor;

    /**
     * Static camera handle that onDestroy stops and releases; onDestroy also fills it from
     * cameraSource by reflection when it is null.
     */
    public static Camera sharedCamera = null;


    // CameraSource keeps its Camera private, so it is read by reflection
    private static Camera getCameraFromSource(CameraSource cameraSource) {
        for (Field field : CameraSource.class.getDeclaredFields()) {
            if (field.getType() == Camera.class) {
                field.setAccessible(true);
                try {
                    Camera camera = (Camera) field.get(cameraSource);
                    if (camera != null) {
                        return camera;
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Packs the capture result and the launching intent's extras into one Bundle, then shows
     * SelfieTakenFragment for myAttendance and colleagueAttendance and GroupPhotoFragment for any
     * other type, with a custom animation and a back-stack entry.
     */
    private void showResultFragment(Bitmap selfieBitmap, String atd_type) {
        Fragment newFragment = new SelfieTakenFragment();
        Fragment groupPhotoFragment = new GroupPhotoFragment();


        Bundle bundle = new Bundle();

        // All three branches put the same keys, so a key added for one attendance type must be
        // added to each branch to reach every fragment.
        if (attendanceType.equals("colleagueAttendance")) {
            bundle.putBoolean("isFaceDetected", faceDetected);
            // photoPath is filled by setCapturedBitmap just before each call here; only when it is
            // still empty is the temporary path in savedPhotoPath passed instead.
            bundle.putString("photoPath", photoPath.equals("") ? savedPhotoPath : photoPath);
            bundle.putString("hasPic", "yes");
            bundle.putString("which", getIntent().getStringExtra("which"));
            bundle.putBoolean("showWithInOffice", getIntent().getBooleanExtra("showWithInOffice", false));
            bundle.putString("lng", getIntent().getStringExtra("lng"));
            bundle.putString("lat", getIntent().getStringExtra("lat"));
            bundle.putString("whichMethod", getIntent().getStringExtra("whichMethod"));
            bundle.putString("atd_type", attendanceType);
        } else if (!attendanceType.equals("myAttendance")) {
            bundle.putString("whichMethod", getIntent().getStringExtra("whichMethod"));
            bundle.putBoolean("isFaceDetected", faceDetected);
            bundle.putString("lat", getIntent().getStringExtra("lat"));
            bundle.putString("lng", getIntent().getStringExtra("lng"));
            bundle.putString("atd_type", attendanceType);
            bundle.putBoolean("showWithInOffice", getIntent().getBooleanExtra("showWithInOffice", false));
            bundle.putString("photoPath", photoPath.equals("") ? savedPhotoPath : photoPath);
            bundle.putString("hasPic", "yes");
        } else {
            bundle.putString("whichMethod", getIntent().getStringExtra("whichMethod"));
            bundle.putBoolean("isFaceDetected", faceDetected);
            bundle.putString("lat", getIntent().getStringExtra("lat"));
            bundle.putString("lng", getIntent().getStringExtra("lng"));
            bundle.putString("atd_type", attendanceType);
            bundle.putBoolean("showWithInOffice", getIntent().getBooleanExtra("showWithInOffice", false));
            bundle.putString("photoPath", photoPath.equals("") ? savedPhotoPath : photoPath);
            bundle.putString("hasPic", "yes");
        }

        // Brightness extras are passed on unchanged so the next screen can see the user's original
        // values; a missing extra becomes 0.
        bundle.putInt("isAutoBrightnessOn", getIntent().getIntExtra("isAutoBrightnessOn", 0));
        bundle.putInt("current_brightness", getIntent().getIntExtra("current_brightness", 0));

        bundle.putString("location", getIntent().getStringExtra("location"));
        bundle.putString("accuracy", getIntent().getStringExtra("accuracy"));

        bundle.putString("landmark_id", getIntent().getStringExtra("landmark_id"));
        bundle.putString("landmark_name", getIntent().getStringExtra("landmark_name"));


        // Both fragments are created, but only the one that is shown receives the arguments.
        if (attendanceType.equals("myAttendance") || attendanceType.equals("colleagueAttendance")) {
            newFragment.setArguments(bundle);
        } else {
            groupPhotoFragment.setArguments(bundle);
        }

        // The user's brightness is written back and the file at savedPhotoPath is deleted before
        // the transaction, so the fragment must not rely on that path.
        applyBrightnessSettings();
        deleteTempImage();
        FragmentTransaction fragmentTransaction2 = getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter_from_left, R.anim.enter_from_right);
        // Show the chosen fragment in the camera container and add the transaction to the back stack
        if (attendanceType.equals("myAttendance") || attendanceType.equals("colleagueAttendance")) {
            fragmentTransaction2.replace(R.id.cameraContainer, newFragment).addToBackStack(null).commit();
        } else {
            fragmentTransaction2.replace(R.id.cameraContainer, groupPhotoFragment).addToBackStack(null).commit();
        }


    }


    /**
     * Reopens capture and writes the final image through saveCapturedBitmap, storing its path in
     * photoPath for showResultFragment to read.
     */
    private void setCapturedBitmap(Bitmap bitmap){
        if (faceDetected) {
            canCapture = true;
        } else {
            canCapture = true;
            getIntent().getBooleanExtra("isRegistration", false);
        }

        photoPath = saveCapturedBitmap(bitmap);
    }

    private static final String TAG = "FaceTracker";

    /**
     * Built by initCameraSource and rebuilt by restartCameraSource; startCameraSource sets it to
     * null when the preview fails to start, and later starts then do nothing until a rebuild.
     */
    private CameraSource cameraSource = null;

    /**
     * Request code for the Play services error dialog; the camera permission code below is the one
     * matched in onRequestPermissionsResult.
     */
    private static final int RC_HANDLE_GMS = 9001;
    private static final int RC_HANDLE_CAMERA_PERM = 2;

    ImageView cameraFlipView;
    /**
     * Camera pulled out of cameraSource by turnOnFlash; onPause releases it when set and then
     * clears it.
     */
    Camera camera;
    TextView selectTypeText;
    Button eyeBlinkText, captureButton, myAttendanceButton, colleagueButton, groupButton, myAtdButton, colAtdButton, grpAtdButton;
    CardView attendanceCard;

    /**
     * Written by the face trackers: true on each update and false when a face goes missing;
     * captureImage needs it true together with readyToCapture.
     */
    boolean faceInView = false;
    /**
     * True when the intent says so or when a landmark detector is operational on this device;
     * while true, capture waits for a completed blink.
     */
    boolean faceDetected = false;

    /**
     * Brightness level and mode from the intent, written back by applyBrightnessSettings; a mode
     * of 0 restores manual brightness and any other value automatic.
     */
    int originalBrightness = 0;
    int autoBrightnessMode = 0;

    /**
     * One of myAttendance, colleagueAttendance or groupAttendance, set by the three selection
     * handlers; it picks the result fragment and the bundle branch.
     */
    String attendanceType = "myAttendance";

    /**
     * Set once applyBrightnessSettings runs, after which focus changes stop forcing full
     * brightness.
     */
    boolean brightnessApplied = false;


    /**
     * Requests CAMERA with RC_HANDLE_CAMERA_PERM, and the answer arrives in
     * onRequestPermissionsResult.
     */
    private void requestCameraPermission() {
        Log.w(TAG, "Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        // Without a rationale to show, the request goes out at once; otherwise the listener below
        // is invoked straight away, so this path also requests immediately.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM);
            return;
        }

        final FaceTrackerActivity activity = this;

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.requestPermissions(activity, permissions,
                        RC_HANDLE_CAMERA_PERM);
            }
        };
        listener.onClick(null);

    }


    /**
     * Builds a face detector whose per-face trackers come from TrackerFactory, wraps it in a
     * CameraSource at 2 frames per second with autofocus, and tries to turn the flash on. The
     * preview is not started here; startCameraSource does that from onResume or
     * restartCameraSource.
     */
    private void initCameraSource() {

        Context context = getApplicationContext();

        FaceDetector detector = new FaceDetector.Builder(context)
                .setClassificationType(1)
                .build();

        detector.setProcessor(new MultiProcessor.Builder<Face>(new TrackerFactory()).build());

        // A detector that is not operational is only logged; the camera source is still built and
        // can preview without reporting faces.
        if (!detector.isOperational()) {
            Log.w(TAG, "Face detector dependencies are not yet available.");
        }

        // The isFrontCamera extra chooses the lens and defaults to the back camera; the selection
        // handlers later pick the lens through restartCameraSource instead.
        int facing = (getIntent().getBooleanExtra("isFrontCamera", false)) ? CameraSource.CAMERA_FACING_FRONT
                : CameraSource.CAMERA_FACING_BACK;


        // For front-camera launches the capture gate is set here: goneCamera with faceDetected
        // hides the capture button, faceDetected alone requires a blink, and otherwise capture is
        // allowed at once. onResume sets the same gate again.
        if (getIntent().getBooleanExtra("isFrontCamera", false)) {
            //Front camera
            if (getIntent().hasExtra("goneCamera") && faceDetected) {

                captureButton.setVisibility(View.GONE);
            } else if (faceDetected) {
                readyToCapture = false;
            } else {
                readyToCapture = true;
            }
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        // This local width shadows the field of the same name and is used only for the requested
        // preview size.
        int screenWidth = displayMetrics.widthPixels;

        // Screen width by 480 is only a requested preview size; the camera source chooses among
        // the sizes the device supports.
        cameraSource = new CameraSource.Builder(context, detector)
                .setRequestedFps(2f)
                .setRequestedPreviewSize(screenWidth, 480)
                .setAutoFocusEnabled(true)
                .setFacing(facing)
                .build();

        turnOnFlash();
    }


    /**
     * Checks Play services first and shows the platform's error dialog when they are unavailable,
     * then still tries to start the preview with the overlay for drawing faces.
     */
    private void startCameraSource() {

        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getApplicationContext());
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg = GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS);
            dlg.show();
        }

        // On IOException the source is released and set to null, so a later call skips it until
        // restartCameraSource builds a new one.
        if (cameraSource != null) {
            try {
                preview.start(cameraSource, overlay);
            } catch (IOException e) {
                Log.e(TAG, "Unable to start camera source.", e);
                cameraSource.release();
                cameraSource = null;
            }
        }
    }


    /**
     * Rotates about the origin through a Matrix with filtering; createBitmap sizes the result to
     * the rotated bounds, so 90 or 270 degrees swaps width and height. It then deletes the file at
     * savedPhotoPath and passes the result through saveFaceImage, which writes it to the training
     * directory and points savedPhotoPath at the new file.
     */
    public Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap rot = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        deleteTempImage();
        return saveFaceImage(rot);
    }

    /**
     * File size in KiB by integer division decides: a 153600-byte file gives 150 and is re-decoded
     * smaller, while a 102400-byte file gives 100 and bmp is returned. A missing file has length
     * 0, so bmp is returned as well.
     */
    public Bitmap downscaleIfLarge(String path,Bitmap bmp){
        long file_size = new File(path).length()/1024;
        if (file_size > 100) {
            return decodeScaledBitmap(path);
        }else{
            return bmp;
        }
    }

    /**
     * Decodes the file down to about 100 × 1024 = 102400 pixels in two passes, an integer
     * subsample and then an exact rescale that keeps the aspect ratio. An IOException is logged
     * and gives null.
     */
    private Bitmap decodeScaledBitmap(String uri) {
        Uri imageUri = Uri.fromFile(new File(uri));
        int scale = 1;
        try {
            InputStream imgStream = getContentResolver().openInputStream(imageUri);

            // Read only the image bounds first
            BitmapFactory.Options dbo = new BitmapFactory.Options();
            dbo.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(imgStream, null, dbo);
            imgStream.close();

            //get original image width
            int orig_image_width = dbo.outWidth;
            int orig_image_height = dbo.outHeight;

            // Find the first scale at which the pixel count is at most 100 * 1024
            while ((orig_image_width * orig_image_height) * (1 / Math.pow(scale, 2)) > 100 * 1024) {
                // Example: a 1600 × 1200 image has 1,920,000 pixels; scale 4 still leaves 120,000,
                // so the loop stops at 5 with 76,800.
                scale ++;
            }

            Log.d("", "scale = " + scale + ", orig-width: " + dbo.outWidth + ", orig-height: " + dbo.outHeight);

            Bitmap resizedBitmap = null;
            InputStream imgStream1 = getContentResolver().openInputStream(imageUri);

            // Scale stays 1 only when the image is already within the limit, so it is decoded
            // whole without rescaling.
            if (scale == 1) {
                resizedBitmap=BitmapFactory.decodeStream(imgStream1);
            } else {
                // Stepping back one gives a subsample that stays at or above the limit, e.g. 4 for
                // the 1600 × 1200 image, which decodes at 400 × 300; the decoder may round
                // inSampleSize down to a power of two.
                scale = scale - 1;
                BitmapFactory.Options optionsT = new BitmapFactory.Options();
                optionsT.inSampleSize = scale;
                resizedBitmap = BitmapFactory.decodeStream(imgStream1, null, optionsT);

                //get the height and width of the first scale image
                int height = resizedBitmap.getHeight();
                int width = resizedBitmap.getWidth();

                Log.d("", "1th scale operation dimenions - width: " + width + ", height: " + height);

                // Resize to about 102400 pixels keeping the aspect ratio
                double y = Math.sqrt(102400 / (((double) width) / height));
                double x = (y / height) * width;

                // For a 400 × 300 bitmap, y = sqrt(102400 / 1.333) ≈ 277.1 and x ≈ 369.5, which
                // the casts turn into 369 × 277, about 102,200 pixels.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(resizedBitmap, (int) x, (int) y, true);
                // The intermediate bitmap is recycled to free its pixels, since only the scaled
                // copy is returned.
                resizedBitmap.recycle();
                resizedBitmap = scaledBitmap;
                System.gc();
            }

            imgStream1.close();

            Log.d("", "bitmap size - width: " + resizedBitmap.getWidth() + ", height: " + resizedBitmap.getHeight());

            return resizedBitmap;
        } catch (IOException e) {
            Log.e("", e.getMessage(), e);

            return null;
        }
    }

    /**
     * Writes the bitmap as a quality-85 JPEG to a file named Title in the training directory,
     * overwriting it on each capture, then inserts that file into the gallery and returns the
     * gallery Uri. Any exception gives null, and onPictureTaken then saves to the attendance
     * directory instead.
     */
    public Uri saveBitmapToMediaStore(Context context, Bitmap bitmap) {

        FaceStorageConfig fap = new FaceStorageConfig();
        String root = fap.trainingDir;
        String imageFileName = "Title";

        File myDir = new File(root, imageFileName);

        try {
            FileOutputStream fos = new FileOutputStream(myDir);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
            fos.flush();
            fos.close();
            Uri galleryUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), myDir.getAbsolutePath(), myDir.getName(), myDir.getName()));
            return galleryUri;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Queries the DATA column for the gallery Uri and returns the file path from the first row;
     * the finally block closes the cursor on every path.
     */
    public String getRealPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(uri, proj, null, null, null);
            assert cursor != null;
            int column_idx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_idx);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The file name joins hour, minute, second and millisecond without padding, e.g. 09:05:07.042
     * gives "image_95742.png". Write errors are ignored, and the return value is the path of
     * that file.
     */
    public String saveBitmapToAttendanceDir(Bitmap bitmap) {
        Calendar c = Calendar.getInstance();

        int millisecond = c.get(Calendar.MILLISECOND);
        int second = c.get(Calendar.SECOND);
        int minute = c.get(Calendar.MINUTE);

        String imageFileName = "image_" + c.get(Calendar.HOUR_OF_DAY) + minute + second + millisecond + ".png";
        // Folder under the external storage root, created with its parents when missing.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/attendance";

        try {
            File dir = new File(root);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File myDir = new File(dir, imageFileName);
            FileOutputStream fos = new FileOutputStream(myDir);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
        } catch (Exception ignored) {
        }
        return new File(root, imageFileName).getAbsolutePath();
    }

    /**
     * Shutter callback with no action, passed to every takePicture call.
     */
    CameraSource.ShutterCallback shutterCallback = new CameraSource.ShutterCallback() {
        @Override
        public void onShutter() {

        }
    };

    /**
     * groupMode is true only while group attendance is selected; in onPictureTaken it lets any
     * number of detected faces through.
     */
    boolean groupMode = false, faceBitmapStore = false;
    /**
     * savedPhotoPath holds the latest temporary copy of a capture, the file deleteTempImage
     * removes; photoPath holds the final file written by saveCapturedBitmap.
     */
    String savedPhotoPath = "", photoPath = "";
    /**
     * Created in captureImage and dismissed in onPictureTaken once a detection result exists or is
     * missing.
     */
    ProgressDialog progressDialog;
    ArrayList<AttendanceReason> attendanceItems = new ArrayList<>();

    /**
     * Receives the JPEG bytes from takePicture, from captureImage or attemptCapture.
     */
    CameraSource.PictureCallback pictureCallback = new CameraSource.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] bytes) {
            // Capture is reopened as soon as a picture arrives, so every exit below, including the
            // toast-only ones, leaves the user able to retry.
            canCapture = true;
            turnOffFlash();

            Bitmap rotatedBitmap = null;
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

            try {

                ExifInterface exif = new ExifInterface(new ByteArrayInputStream(bytes));
                // A missing orientation tag reads as 1, the normal orientation, which matches none
                // of the rotation cases, so the image is only scaled.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                int rotationAngle = 0;

                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
                if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
                if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;

                if (rotationAngle != 0) {
                    rotatedBitmap = rotateBitmap(bitmap, rotationAngle);
                    // Scaling ignores the aspect ratio and uses no filtering; on a 1080 × 1920
                    // screen every capture becomes 1080 × 2120.
                    rotatedBitmap = Bitmap.createScaledBitmap(rotatedBitmap, screenWidth, screenHeight + 200, false);
                    // From here on rotatedBitmap carries the image; if this block throws before
                    // rotatedBitmap is set, the decoded bitmap carries on as decoded.
                    bitmap = null;
                } else {
                    bitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, screenHeight + 200, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                Uri imageUri;
                // The chosen bitmap is saved to the gallery and then searched for faces;
                // detectFaces updates detectedFaces, which picks the branch below.
                if (rotatedBitmap != null) {
                    imageUri = saveBitmapToMediaStore(FaceTrackerActivity.this, rotatedBitmap);
                    detectFaces(rotatedBitmap);
                } else {
                    imageUri = saveBitmapToMediaStore(FaceTrackerActivity.this, bitmap);
                    detectFaces(bitmap);
                }

                // savedPhotoPath is replaced by the gallery file's path, or by a file in the
                // attendance directory when the gallery insert fails.
                if (imageUri != null) {
                    savedPhotoPath = getRealPathFromUri(FaceTrackerActivity.this, imageUri);

                } else {
                    savedPhotoPath = saveBitmapToAttendanceDir(rotatedBitmap != null ? rotatedBitmap : bitmap);
                }

                // The progress dialog is dismissed in both outer branches before any message or
                // fragment appears.
                if(detectedFaces != null) {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    // In registration mode only a single face goes on; any other count gets a
                    // toast and the capture stops here.
                    if (detectedFaces.size() != 0) {
                        if (getIntent().getBooleanExtra("isRegistration", false)) {
                            if (rotatedBitmap != null) {
                                faceBitmap = rotatedBitmap;
                            } else {
                                faceBitmap = bitmap;
                            }

                            Toast t;
                            // Several faces get a message chosen by the which extra, so
                            // registrations launched as sign_up ask for the user's own face.
                            if (detectedFaces.size() > 1) {
                                if (getIntent().getStringExtra("which").equals("sign_up")) {
                                    t = Toast.makeText(FaceTrackerActivity.this, "More than one face detected. Please take only your image.", Toast.LENGTH_SHORT);
                                } else {
                                    t = Toast.makeText(FaceTrackerActivity.this, "More than one face detected. Please take only Sub Ordinate Image.", Toast.LENGTH_SHORT);
                                }
                            } else if (detectedFaces.size() > 0) {

                                // Every path that finishes a capture needs automatic network time;
                                // without it only a toast is shown and no final file is written.
                                if (new DeviceTimeSettings(FaceTrackerActivity.this).isAutoTimeEnabled()) {
                                    setCapturedBitmap(faceBitmap);
                                    showResultFragment(faceBitmap, attendanceType);
                                    return;
                                } else {
                                    t = Toast.makeText(getApplicationContext(), "Please on your Automatic Network time", Toast.LENGTH_SHORT);
                                }
                            } else {
                                t = Toast.makeText(FaceTrackerActivity.this, "Bad Image.  No face detected.", Toast.LENGTH_SHORT);

                            }
                            t.show();
                        } else {
                            //not in registration mode
                            if (!groupMode) {
                                // Outside registration, individual attendance rejects several
                                // faces only when the which extra is drawer; group mode accepts
                                // any count.
                                Intent lIntent = getIntent();

                                if (lIntent.getStringExtra("which").equals("drawer") && detectedFaces.size() > 1) {
                                    Toast.makeText(FaceTrackerActivity.this, "Multiple face detected", Toast.LENGTH_LONG).show();
                                    return;
                                }

                                if (rotatedBitmap != null) {
                                    faceBitmap = rotatedBitmap;
                                } else {
                                    faceBitmap = bitmap;
                                }

                                if (new DeviceTimeSettings(FaceTrackerActivity.this).isAutoTimeEnabled()) {
                                    setCapturedBitmap(faceBitmap);

                                    showResultFragment(faceBitmap, attendanceType);
                                } else {
                                    Toast.makeText(getApplicationContext(), "Please on your Automatic Network time", Toast.LENGTH_SHORT).show();
                                }


                            } else {
                                if (rotatedBitmap != null) {
                                    faceBitmap = rotatedBitmap;
                                } else {
                                    faceBitmap = bitmap;
                                }

                                if (new DeviceTimeSettings(FaceTrackerActivity.this).isAutoTimeEnabled()) {
                                    setCapturedBitmap(faceBitmap);

                                    showResultFragment(faceBitmap, attendanceType);
                                } else {
                                    Toast.makeText(getApplicationContext(), "Please on your Automatic Network time", Toast.LENGTH_SHORT).show();
                                }


                            }
                        }
                    } else {
                        // A result with no faces is finished just like a single face, so detection
                        // blocks only multi-face and registration cases.
                        if (rotatedBitmap != null) {
                            faceBitmap = rotatedBitmap;
                        } else {
                            faceBitmap = bitmap;
                        }

                        if (new DeviceTimeSettings(FaceTrackerActivity.this).isAutoTimeEnabled()) {
                            setCapturedBitmap(faceBitmap);

                            showResultFragment(faceBitmap, attendanceType);
                        } else {
                            Toast.makeText(getApplicationContext(), "Please on your Automatic Network time", Toast.LENGTH_SHORT).show();
                        }


                    }
                }else {

                    // With no detection result at all the capture is finished the same way, after
                    // the same time check.
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();


                    if (rotatedBitmap != null) {
                        faceBitmap = rotatedBitmap;
                    } else {
                        faceBitmap = bitmap;
                    }

                    if (new DeviceTimeSettings(FaceTrackerActivity.this).isAutoTimeEnabled()) {
                        setCapturedBitmap(faceBitmap);

                        showResultFragment(faceBitmap, attendanceType);
                    } else {
                        Toast.makeText(getApplicationContext(), "Please on your Automatic Network time", Toast.LENGTH_SHORT).show();
                    }

                }
            } catch (Exception e) {
                // Failures from saving, detection or the fragment transaction are only printed.
                e.printStackTrace();
            }
        }
    };


    /**
     * Writes a full-quality JPEG to the training directory, named from loginId for sign_up
     * launches or name_for_photo otherwise plus a time stamp, replacing any file of that name, and
     * points savedPhotoPath at it. It returns the bitmap it was given.
     */
    public Bitmap  saveFaceImage(Bitmap finalBitmap) {

        Intent modifyTagIntent = getIntent();

        FaceStorageConfig fap = new FaceStorageConfig();
        String root = fap.trainingDir;

        File myDir = new File(root);
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        boolean equals = getIntent().getStringExtra("which").equals("sign_up");

        String name;
        if (equals) {
            name = modifyTagIntent.getStringExtra("loginId");
        } else {
            name = modifyTagIntent.getStringExtra("name_for_photo");
        }

        String imageFileName;
        if (name == null) {
            // HHmmsssss gives two-digit hour and minute then seconds padded to five digits, so
            // 14:03:07 gives 140300007.jpg; two saves in the same second with the same name prefix
            // share one file name.
            imageFileName = (new SimpleDateFormat("HHmmsssss", Locale.US)).format(new Date()) + ".jpg";
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(name);
            sb.append((new SimpleDateFormat("HHmmsssss", Locale.US)).format(new Date()));
            sb.append(".jpg");
            imageFileName = sb.toString();
        }

        File file = new File(myDir, imageFileName);
        if (file.exists()) {
            file.getAbsoluteFile().delete();
        }

        try {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        savedPhotoPath = root+imageFileName ;

        return  finalBitmap ;
    }

    /**
     * Produces the final image: re-decodes from savedPhotoPath when that file is over 100 KiB,
     * turns a landscape image upright when the capture button is hidden, and writes a full-quality
     * JPEG named as in saveFaceImage. Returns the path that showResultFragment passes on.
     */
    public String saveCapturedBitmap(Bitmap finalBitmap) {
        Bitmap bitmapToSave = downscaleIfLarge(savedPhotoPath,finalBitmap);
        Intent modifyTagIntent = getIntent();

        FaceStorageConfig fap = new FaceStorageConfig();
        String root = fap.trainingDir;

        File myDir = new File(root);
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        boolean equals = getIntent().getStringExtra("which").equals("sign_up");

        String name;
        if (equals) {
            name = modifyTagIntent.getStringExtra("loginId");
        } else {
            name = modifyTagIntent.getStringExtra("name_for_photo");
        }

        String imageFileName;
        if (name == null) {
            imageFileName = (new SimpleDateFormat("HHmmsssss", Locale.US)).format(new Date()) + ".jpg";
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(name);
            sb.append((new SimpleDateFormat("HHmmsssss", Locale.US)).format(new Date()));
            sb.append(".jpg");
            imageFileName = sb.toString();
        }

        // With the capture button hidden, a landscape image is turned upright
        if (captureButton.getVisibility() == View.GONE) {
            boolean oriented = bitmapToSave.getWidth() > bitmapToSave.getHeight();
            if (oriented) {
                // rotateBitmap also deletes the current temporary file and writes a new one
                // through saveFaceImage, so savedPhotoPath changes here.
                bitmapToSave = rotateBitmap(bitmapToSave, 270);
            }
        }
        File file = new File(myDir, imageFileName);
        if (file.exists()) {
            file.getAbsoluteFile().delete();
        }

        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmapToSave.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        if(finalBitmap.equals("")) {
            return "";
        }

        return root+imageFileName ;
    }


    /**
     * Sets the system setting to manual mode at level 255 and sets this window to full brightness;
     * if a system write is refused, the exception is caught and only the window override applies.
     */
    public void setFullBrightness() {
        try {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            android.provider.Settings.System.putInt(getApplicationContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
        } catch (Exception e) {
            e.printStackTrace();
        }

        WindowManager.LayoutParams layout = getWindow().getAttributes();
        layout.screenBrightness = 1F;
        getWindow().setAttributes(layout);
    }

    /**
     * Writes back the mode and level taken from the intent. brightnessApplied is set first, even
     * if the writes then fail, so onWindowFocusChanged stops forcing full brightness.
     */
    public void applyBrightnessSettings() {
        try {
            brightnessApplied = true;
            ContentResolver resolver = getApplicationContext().getContentResolver();

            if (autoBrightnessMode == 0) {
                Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            } else {
                Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            }

            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, originalBrightness);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One tracker per detected face, created by TrackerFactory; it draws its face on the overlay
     * and feeds eye-open probabilities into updateBlinkState, which posts its UI changes with
     * runOnUiThread.
     */
    private class GraphicFaceTracker extends Tracker<Face> {
        private GraphicOverlay overlay;
        private FaceGraphic faceGraphic;

        GraphicFaceTracker(GraphicOverlay overlay) {
            this.overlay = overlay;
            faceGraphic = new FaceGraphic(overlay);
        }


        @Override
        public void onDone() {
            overlay.remove(faceGraphic);
        }


        @Override
        public void onNewItem(int id, Face item) {
            faceGraphic.setId(id);
        }


        /**
         * faceInView is shared by all trackers, so any one face going missing clears it and blocks
         * captureImage until a face updates again.
         */
        @Override
        public void onMissing(Detector.Detections<Face> detections) {
            overlay.remove(faceGraphic);
            faceInView = false;
        }


        @Override
        public void onUpdate(Detector.Detections<Face> detections, Face face) {
            faceInView = true;

            cameraSource.getPreviewSize();


            overlay.add(faceGraphic);
            faceGraphic.updateFace(face);


            float left = face.getIsLeftEyeOpenProbability();
            float right = face.getIsRightEyeOpenProbability();


            // Uncomputed probabilities are skipped; the smaller of the two drives the blink, so
            // both eyes must be open to count as open and either eye closing counts as closed.
            if (left != Face.UNCOMPUTED_PROBABILITY && right != Face.UNCOMPUTED_PROBABILITY) {
                float minOpen =Math.min(left,right);
                updateBlinkState(minOpen);
            }
        }

    }

    int blinkState = 0; // 0 -> open -> eyes opened, 1 -> close -> eyes closed, 2 -> open -> eyes opened
    /**
     * Set by a completed blink, or directly by initCameraSource and onResume when no blink is
     * needed; cleared by resetState and onResume while faceDetected is true.
     */
    boolean readyToCapture = false;
    /**
     * Lets a goneCamera launch capture on its own once per armed cycle; resetState and a failed
     * time check in attemptCapture arm it again.
     */
    boolean pendingGoneCamera = true;


    /**
     * Open means above 0.85 and closed below 0.4; values in between leave the state unchanged, so
     * a half-closed eye neither advances nor resets it.
     */
    final float eyeOpenThreshold = 0.85f;
    final float eyeClosedThreshold = 0.4f;


    /**
     * Advances a three-step blink machine on the smaller eye-open probability, and only after the
     * first-run dialog was dismissed and an attendance type chosen. Example: 0.9 moves 0 to 1, a
     * later 0.2 moves 1 to 2, and a later 0.9 sets readyToCapture and returns to 0. Each
     * transition posts a label change to the UI thread.
     */
    public void updateBlinkState( float minEyeOpen) {
        // onCreate clears isSelectedAttendanceType and only the three selection handlers set it,
        // so blinks are ignored until a type is picked.
        if (!getSharedPreferences("PREFERENCE", MODE_PRIVATE).getBoolean("isFirstRun", true) &&
                getSharedPreferences("PREFERENCE", MODE_PRIVATE).getBoolean("isSelectedAttendanceType", true)) {

            Runnable s = null;

            switch (blinkState) {
                case 0:
                    if (minEyeOpen > eyeOpenThreshold) {
                        blinkState = 1;
                        s = new Runnable() {
                            @Override
                            public void run() {
                                eyeBlinkText.setText("open eyes");
                            }
                        };
                    }
                    break;
                case 1:
                    if (minEyeOpen < eyeClosedThreshold) {
                        blinkState = 2;
                        s = new Runnable() {
                            @Override
                            public void run() {
                                eyeBlinkText.setText("close eyes");
                            }
                        };
                    }
                    break;
                case 2:
                    if (minEyeOpen > eyeOpenThreshold) {
                        readyToCapture = true;
                        blinkState = 0;
                        // For goneCamera launches the capture fires once on the UI thread;
                        // pendingGoneCamera stays false until resetState or a failed time check
                        // arms it again.
                        if (pendingGoneCamera && getIntent().hasExtra("goneCamera")) {
                            pendingGoneCamera = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    attemptCapture();
                                }
                            });
                        }
                        s = new Runnable() {
                            @Override
                            public void run() {
                                eyeBlinkText.setText("open eyes");
                            }
                        };
                    }
                    break;
                default:
                    break;
            }
            if (s != null) {
                runOnUiThread(s);
            }
        }
    }


    /**
     * Gives each new face its own GraphicFaceTracker, all drawing on the shared overlay.
     */
    private class TrackerFactory implements MultiProcessor.Factory<Face> {
        @Override
        public Tracker<Face> create(Face face) {
            return new GraphicFaceTracker(overlay);
        }
    }


    /**
     * Sets up immersive full screen, finds the views, checks the camera permission, reads
     * brightness extras, forces full brightness, decides whether the camera-flip icon shows and
     * builds the camera source. The source is started later, in onResume.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setTheme(R.style.AppTheme_NoActionBar);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main);

        if (Build.VERSION.SDK_INT < 16) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        // Clears the type selection so updateBlinkState ignores blinks until a selection button is
        // pressed.
        getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean("isSelectedAttendanceType", false).apply();
        dbHelper = new AttendanceDbHelper(this);
        sdkVersion = Build.VERSION.SDK_INT;
        Display mdisp = getWindowManager().getDefaultDisplay();
        // Raw display size in pixels, used to scale captures in onPictureTaken.
        screenWidth = mdisp.getWidth();
        screenHeight = mdisp.getHeight();

        if (sdkVersion >= 19) {
            // Immersive sticky mode hides both system bars and lays the content out beneath them.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            View decorView = getWindow().getDecorView();

            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

                @Override
                public void onSystemUiVisibilityChange(int i) {
                    // Whenever the bars reappear, shown by a cleared fullscreen bit, the immersive
                    // flags are set again.
                    if ((i & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {

                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }
                }


            });
        }

        eyeBlinkText = (Button) findViewById(R.id.txtEyeBlinkHappenedOrNot);
        captureButton = (Button) findViewById(R.id.btnCapture);

        selectTypeText = (TextView) findViewById(R.id.txtSelectAtdTyp);

        tempPrefs = getSharedPreferences("temp_shared", Context.MODE_PRIVATE); // 0 - for private mode
        tempPrefsEditor = tempPrefs.edit();
        tempPrefsEditor.apply();

        preview = (CameraSourcePreview) findViewById(R.id.preview);
        overlay = (GraphicOverlay) findViewById(R.id.faceOverlay);

        cameraFlipView = (ImageView) findViewById(R.id.imgViewForCameraFlip);
        myAttendanceButton = (Button) findViewById(R.id.btnMyAttendance);
        colleagueButton = (Button) findViewById(R.id.btnColleagueAttendance);
        groupButton = (Button) findViewById(R.id.btnGroupAttendance);
        myAtdButton = (Button) findViewById(R.id.btnMyAtd);
        colAtdButton = (Button) findViewById(R.id.btnColAtd);
        grpAtdButton = (Button) findViewById(R.id.btnGrpAtd);

        attendanceCard = (CardView) findViewById(R.id.cardAttendance);

        // Check for the camera permission before accessing the camera.  If the
        // permission is not granted yet, request permission.
        int rc = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (rc == PackageManager.PERMISSION_GRANTED) {


            if (getSharedPreferences("PREFERENCE", MODE_PRIVATE).getBoolean("isFirstRun", true)) {
                // On the first run show how to blink; dismissing it clears 'isFirstRun'
                new com.fancygifdialog.FancyGifDialog.Builder(this)
                        .setTitle("How to take your attendance ?")
                        .setMessage("Keep your mobile straight to your face then blink your eyes slowly.")
                        .setPositiveBtnText("OK")
                        .setPositiveBtnBackground("#16c9f6")
                        .setGifResource(R.drawable.blink_eye)
                        .isCancellable(false)
                        .OnPositiveClicked(new com.fancygifdialog.FancyGifDialogListener() {
                            @Override
                            public void OnClick() {
                                getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean("isFirstRun", false).apply();
                            }
                        })
                        .build();
            }

        } else {
            // Without permission initCameraSource still runs below; onRequestPermissionsResult
            // builds a new source once access is granted.
            requestCameraPermission();

        }


        // Missing brightness extras leave 0, so applyBrightnessSettings then writes manual mode at
        // level 0.
        if (getIntent().hasExtra("current_brightness")) {
            originalBrightness = getIntent().getIntExtra("current_brightness", 0);
        } else {
            originalBrightness = 0;
        }

        if (getIntent().hasExtra("isAutoBrightnessOn")) {
            autoBrightnessMode = Integer.valueOf(getIntent().getIntExtra("isAutoBrightnessOn", 0));
        } else {
            autoBrightnessMode = 0;
        }


        // A landmark detector that is operational on this device sets faceDetected whatever the
        // extra says; the extra matters only when the detector cannot run.
        faceDetected = getIntent().getBooleanExtra("isFaceDetected", false);
        if (isDetectorOperational()) {
            faceDetected = true;
        }

        setFullBrightness();


        try {
            // goneCamera launches hide the flip icon when user_detail has a row, and other
            // launches that carry a which extra hide it too; any failure here is ignored and
            // leaves the icon as the layout set it.
            if (getIntent().hasExtra("goneCamera")) {
                AttendanceDbHelper dbHelper = new AttendanceDbHelper(this);


                Cursor cursor = dbHelper.runQuery("select isBackCameraEnabled from user_detail");
                try {
                    if (cursor.moveToFirst()) {
                        cursor.getString(cursor.getColumnIndex("isBackCameraEnabled")).equals("1");

                        cameraFlipView.setVisibility(View.GONE);

                    }
                } finally {
                    cursor.close();
                }
            } else if (getIntent().hasExtra("which")) {
                getIntent().getStringExtra("which").equals("coligue_attendance");
                cameraFlipView.setVisibility(View.GONE);

            }
        } catch (Exception e) {

        }

        // The source is built even before permission is granted; onResume starts it.
        initCameraSource();

    }


    /**
     * Builds a throwaway detector only to ask whether it can run here, and releases it on both
     * paths.
     */
    public boolean isDetectorOperational() {
        FaceDetector detector = new FaceDetector.Builder(this)
                .setTrackingEnabled(true)
                .setLandmarkType(1)
                .setMode(1)
                .build();

        if(detector.isOperational()){
            detector.release();
            return true;
        }
        detector.release();
        return false;
    }


    /**
     * Click handler for the capture button. It acts only while canCapture is true and automatic
     * network time is on; with faceDetected it also needs readyToCapture from a blink and a face
     * in view. It then clears canCapture, shows a progress dialog that cannot be cancelled, turns
     * the flash on and takes a picture, whose bytes reach pictureCallback.
     */
    public void captureImage(View v) {
        if (canCapture) {
            if (new DeviceTimeSettings(FaceTrackerActivity.this).isAutoTimeEnabled()) {
                if (faceDetected) {
                    // Both branches apply the same rule and differ only in how long the toast
                    // shows.
                    if (getIntent().hasExtra("gonecamera")) {


                        if (readyToCapture && faceInView) {

                            canCapture = false;
                            progressDialog = new ProgressDialog(FaceTrackerActivity.this);
                        } else {

                            Toast.makeText(FaceTrackerActivity.this, "कृपया अपनी पलको को झपकिये.", Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        if (readyToCapture && faceInView) {


                            canCapture = false;
                            progressDialog = new ProgressDialog(FaceTrackerActivity.this);
                        } else {

                            Toast.makeText(FaceTrackerActivity.this, "कृपया अपनी पलको को झपकिये.", Toast.LENGTH_SHORT).show();
                            return;
                        }


                    }

                } else {

                    canCapture = false;
                    progressDialog = new ProgressDialog(FaceTrackerActivity.this);
                }

                // Every path that reaches here has just created progressDialog, so it is never
                // null at this point.
                progressDialog.setMessage("Processing...");
                progressDialog.setCancelable(false);
                progressDialog.show();


                turnOnFlash();
                cameraSource.takePicture(shutterCallback, pictureCallback);
            } else {
                // Without automatic time only a warning dialog is shown and canCapture stays true.
                AlertDialog.Builder builder = new AlertDialog.Builder(FaceTrackerActivity.this);
                builder.setTitle("Warning");
                builder.setMessage("Please on your network provided date time");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();

            }
        }
    }

    /**
     * Selection handler: hides the chooser, marks a type as chosen so blinks count, highlights
     * this button and restarts the front camera.
     */
    public void colleagueAttendance(View v) {
        attendanceCard.setVisibility(View.GONE);
        selectTypeText.setVisibility(View.GONE);
        getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean("isSelectedAttendanceType", true).apply();
        attendanceType = "colleagueAttendance";


        myAttendanceButton.setBackground(getResources().getDrawable(R.drawable.border_layer_up));
        groupButton.setBackground(getResources().getDrawable(R.drawable.border_layer_up));
        colleagueButton.setBackground(getResources().getDrawable(R.drawable.border_layer_upper));

        restartCameraSource(CameraSource.CAMERA_FACING_FRONT);
        groupMode = false;

    }

    /**
     * Sets flash mode ON on the Camera reflected out of cameraSource, keeps it in the camera field
     * for onPause, and restarts its preview. Devices without a flash skip this, and any failure is
     * logged.
     */
    public void turnOnFlash() {
        try {
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                camera = getCameraFromSource(cameraSource);
                Camera.Parameters p = camera.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                camera.setParameters(p);
                camera.startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("jdoe",""+e);
        }

    }

    /**
     * Runs a still-image detector on the bitmap and stores the faces in detectedFaces. When
     * getPrimaryValueCopy returns "0" or the detector cannot run, detectedFaces keeps its previous
     * value.
     */
    public void detectFaces(Bitmap b) {
        if(!new PrefsManager(MyApplication.getInstance()).getPrimaryValueCopy().equals("0")) {

            FaceDetector detector = new FaceDetector.Builder(this)
                    .setTrackingEnabled(true)
                    .setLandmarkType(1)
                    .setMode(1)
                    .build();
            if (detector.isOperational()) {
                Frame frame = new Frame.Builder().setBitmap(b).build();
                detectedFaces = detector.detect(frame);
                detector.release();
            }
        }
    }

    /**
     * Sets flash mode OFF; unlike turnOnFlash it keeps no reference in camera and does not restart
     * the preview.
     */
    public void turnOffFlash() {
        try {
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                Camera camera2 = getCameraFromSource(cameraSource);
                Camera.Parameters p2 = camera2.getParameters();
                p2.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera2.setParameters(p2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes the file at savedPhotoPath if present and broadcasts a media-scan for that path so
     * the gallery can update its entry.
     */
    public void deleteTempImage() {
        File dir = new File(savedPhotoPath);
        if (dir.exists()) {
            dir.getAbsoluteFile().delete();
        }
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(savedPhotoPath))));
    }

    /**
     * Cleared when captureImage starts a capture. Set back by onPictureTaken, setCapturedBitmap
     * and resetState.
     */
    boolean canCapture = true;
    Bitmap faceBitmap = null;

    /**
     * Returns the screen to a fresh capture: reopens capture, turns the flash off, deletes the
     * temporary file, clears faceBitmap and savedPhotoPath, arms goneCamera auto-capture again
     * and, while faceDetected is true, requires a new blink.
     */
    public void resetState() {
        canCapture = true;
        turnOffFlash();
        deleteTempImage();
        faceBitmap = null;
        savedPhotoPath = "";
        pendingGoneCamera = true;

        if (faceDetected) {
            readyToCapture = false;
        }
    }

    /**
     * Selection handler for group attendance; groupMode is set before the restart and the back
     * camera is used.
     */
    public void groupAttendance(View v) {
        attendanceCard.setVisibility(View.GONE);
        selectTypeText.setVisibility(View.GONE);
        getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean("isSelectedAttendanceType", true).apply();
        attendanceType = "groupAttendance";


        myAttendanceButton.setBackground(getResources().getDrawable(R.drawable.border_layer_up));
        colleagueButton.setBackground(getResources().getDrawable(R.drawable.border_layer_up));
        groupButton.setBackground(getResources().getDrawable(R.drawable.border_layer_upper));

        groupMode = true;
        restartCameraSource(CameraSource.CAMERA_FACING_BACK);
    }

    /**
     * Capture path for goneCamera launches, run on the UI thread after a blink. Unlike
     * captureImage it shows no progress dialog, leaves canCapture and the flash as they are, and
     * checks only readyToCapture.
     */
    public void attemptCapture() {
        if (new DeviceTimeSettings(FaceTrackerActivity.this).isAutoTimeEnabled()) {
            if (readyToCapture) {
                cameraSource.takePicture(shutterCallback, pictureCallback);
            } else {
                Toast.makeText(FaceTrackerActivity.this, "Bad image", Toast.LENGTH_SHORT).show();
            }
        } else {

            // Arming pendingGoneCamera again lets the next completed blink retry once automatic
            // time is on.
            pendingGoneCamera = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(FaceTrackerActivity.this);
            builder.setTitle("Warning");
            builder.setMessage("Please on your network provided date time");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
            Toast.makeText(FaceTrackerActivity.this, "Please on your network provided date time", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds a new detector and CameraSource for the given lens, releasing the old source first,
     * then stops the preview and starts the new source through startCameraSource.
     */
    public void restartCameraSource(int facing) {
        Context context = getApplicationContext();
        FaceDetector detector = new FaceDetector.Builder(context)
                .setClassificationType(1)
                .build();
        detector.setProcessor(new MultiProcessor.Builder<Face>(new TrackerFactory()).build());
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        if (cameraSource != null) {
            cameraSource.release();
        }
        cameraSource = new CameraSource.Builder(context, detector)
                .setRequestedFps(2f)
                .setRequestedPreviewSize(screenWidth, 480)
                .setAutoFocusEnabled(true)
                .setFacing(facing)
                .build();
        // The preview is stopped before startCameraSource so it can start with the new source.
        preview.stop();
        startCameraSource();
    }

    /**
     * Selection handler for the user's own attendance on the front camera.
     */
    public void myAttendance(View v) {
        attendanceCard.setVisibility(View.GONE);
        selectTypeText.setVisibility(View.GONE);
        getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean("isSelectedAttendanceType", true).apply();
        attendanceType = "myAttendance";


        colleagueButton.setBackground(getResources().getDrawable(R.drawable.border_layer_up));
        myAttendanceButton.setBackground(getResources().getDrawable(R.drawable.border_layer_upper));
        groupButton.setBackground(getResources().getDrawable(R.drawable.border_layer_up));

        restartCameraSource(CameraSource.CAMERA_FACING_FRONT);
        groupMode = false;
    }




    /**
     * Releases cameras in three guarded steps, each ignoring its errors: the static sharedCamera,
     * then the Camera reflected out of cameraSource and stored in sharedCamera, then cameraSource
     * itself.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try{
            if (sharedCamera != null) {
                sharedCamera.stopPreview();
                sharedCamera.setPreviewCallback(null);
                sharedCamera.release();
                sharedCamera = null;
            }
        }catch (Exception e){

        }



        try {
            if (sharedCamera == null) {
                sharedCamera = getCameraFromSource(cameraSource);
                sharedCamera.stopPreview();
                sharedCamera.release();
            }
        }catch (Exception e){

        }


        try {
            if (cameraSource != null) {
                cameraSource.release();
            }
        }catch (Exception e){

        }

    }


    /**
     * Only the camera stored by turnOnFlash is released here, and the preview is always stopped.
     */
    @Override
    protected void onPause() {
        super.onPause();



        // preview.stop pairs with the startCameraSource call in onResume, so the preview restarts
        // when the screen returns.
        if (camera != null) {
            camera.setPreviewCallback(null);
            preview.stop();
            camera.release();
            camera = null;
        } else {
            preview.stop();
        }
    }


    /**
     * Callback for the result of the camera permission request.
     * An interrupted request gives empty permission and result arrays.
     *
     * @param requestCode  The request code passed in the permission request.
     * @param permissions  The requested permissions.
     * @param grantResults The grant results for the corresponding permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes go to the superclass.
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            Log.d(TAG, "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty grantResults array, from an interrupted request, counts as a denial.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Camera permission granted - initialize the camera source");
            // we have permission, so create the camerasource
            initCameraSource();
            return;
        }

        Log.e(TAG, "Permission not granted: results len = " + grantResults.length +
                " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
    }


    /**
     * Prompts for location settings when a location cannot be obtained, starts the camera source
     * and locks the orientation. In portrait it also sets the blink gate: goneCamera with
     * faceDetected hides the capture button and waits for auto-capture, goneCamera without it
     * allows capture at once, and otherwise faceDetected alone requires a blink.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!new GPSTrackerJustForLatLong(this).canGetLocation()) {
            new GPSTrackerJustForLatLong(this).showSettingsAlert();
        }
        // Landscape launches through onlyLandScap start the camera without changing
        // readyToCapture.
        if (getIntent().hasExtra("onlyLandScap")) {
            startCameraSource();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            startCameraSource();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            if (getIntent().hasExtra("goneCamera")) {
                if (faceDetected) {

                    captureButton.setVisibility(View.GONE);
                } else {


                    readyToCapture = true;
                }
            } else if (faceDetected) {
                readyToCapture = false;
            } else {
                readyToCapture = true;
            }
        }

    }


    /**
     * Keeps full brightness until applyBrightnessSettings has run, and sets the immersive flags
     * again whenever focus returns on API 19 or higher.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!brightnessApplied) {
            setFullBrightness();
        }
        if (sdkVersion >= 19 && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }


}
