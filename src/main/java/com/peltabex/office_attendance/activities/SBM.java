/*
 * Records a visit at a landmark: it tracks the device's position from broadcasts, lets the user
 * take up to four camera photos stamped with the time and place, and posts them with a remark to
 * the server. onCreate reads the office, employee and user ids from the local user_detail table,
 * loads the office's landmarks into the spinner, and wires the buttons. onResume starts
 * ServiceToGetJustLatLng and registers three receivers that fill latitude, longitude, accuracy and
 * cityName; the capture button refuses to work until latitude and longitude are nonzero. A capture
 * click adds an empty placeholder to images, and onActivityResult passes the returned bitmap to
 * addPhoto, which stores the Base64 JPEG in that placeholder. submitAttendance sends every entry
 * of images.
 */
package com.peltabex.office_attendance.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.CRM.GeocoderHelper;
import com.peltabex.office_attendance.background_works.ServiceToGetJustLatLng;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.KeyValuePair;
import com.peltabex.office_attendance.model_classes.ValueHolder;
import com.github.abdularis.civ.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jrizani.jrspinner.JRSpinner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SBM extends AppCompatActivity {
    Toolbar toolbar;
    ImageView refreshImage;
    /**
     * Passed as the second argument of the submit request; nothing in this class assigns it, so it
     * is set through the static field from outside.
     */
    public static String serverKey;
    TextView addressText;
    TextView accuracyText;
    CircleImageView captureImage;
    LinearLayout imageContainer;
    DecimalFormat decimalFormat;
    /**
     * Zero in latitude and longitude means no fix has arrived yet; the capture button checks this
     * before opening the camera.
     */
    double latitude = 0.0;
    double longitude = 0.0;
    /**
     * Empty until cityReceiver fires; it is drawn onto each photo and sent with the submission.
     */
    String cityName = "";
    ImageView cancelImage;
    CircleImageView remarkImage;
    /**
     * Holds one ValueHolder per photo with its Base64 JPEG. A capture click appends an empty
     * holder before the camera opens, and addPhoto fills it.
     */
    ArrayList<ValueHolder> images = new ArrayList<>();
    String encodedImage = "";
    /**
     * Count of filled photos, capped at 4. It is also the index in images of the placeholder that
     * addPhoto fills next.
     */
    int photoCount = 0;
    int removeIndex;
    JRSpinner landmarkSpinner;
    int selectedLandmark = 0;
    ArrayList<KeyValuePair> landmarks = new ArrayList<>();
    Button submitButton;
    EditText remarkEdit;
    String officeId;
    String empId;
    Animation rotateAnimation;
    String userId;
    View imageRow;
    RotateAnimation refreshAnimation;
    /**
     * Index into ShowLandmarks.landmarks whose status is set to "1" once this office's landmarks
     * load.
     */
    public static int landmarkIndex;
    /**
     * Capitalised for the toolbar in onCreate, so it must be non-null and non-empty before this
     * screen opens.
     */
    public static String title;
    AttendanceDbHelper dbHelper;

    boolean animating = false;

    /**
     * Fires on the "location" action and stops the spinning refresh icon started by the refresh
     * click.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            decimalFormat = new DecimalFormat("###.#########");
            if (refreshAnimation != null) {
                refreshAnimation.cancel();
                animating = false;
            }
            refreshImage.clearAnimation();
        }
    };

    BroadcastReceiver cityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            cityName = intent.getStringExtra("cityName");
            addressText.setText("Current Location : " + intent.getStringExtra("cityName"));
        }
    };

    /**
     * A latitude of exactly 0.0 is treated as no fix and ignored. For example, 12.5 becomes
     * "12.5", which is accepted, while a missing extra defaults to 0.0 and is dropped.
     */
    BroadcastReceiver latLngReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!String.valueOf(intent.getDoubleExtra("lat", 0.0)).equals("0.0")) {
                latitude = Double.valueOf(String.valueOf(intent.getDoubleExtra("lat", 0.0)));
                longitude = Double.valueOf(String.valueOf(intent.getDoubleExtra("lng", 0.0)));
                // Accuracy is shown with a " Mtr" suffix and is not kept in a field.
                accuracyText.setText(intent.getFloatExtra("accuracy", 0.0f) + " Mtr");
                new GeocoderHelper().geocode(SBM.this, intent.getDoubleExtra("lat", 0.0), intent.getDoubleExtra("lng", 0.0));
            }
        }
    };

    //    task for submitting attendance record
    private void submitAttendance() {
        DeviceStateHelper deviceStateHelper = new DeviceStateHelper();
        if (deviceStateHelper.isNetworkAvailable()) {
            // Wraps each stored image as {"image": base64}, so two photos give a two-element
            // array.
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < images.size(); i++) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("image", images.get(i).getValue());
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }
            // The arguments are userId, serverKey, latitude and longitude as strings, the image
            // array, officeId, cityName, the trimmed remark and ShowLandmarks.routeId.
            new AttendanceApiTask(this, 98) {
                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    // progressDialog and response are inherited from AttendanceApiTask.
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    if (response != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The server's status is compared as the string "true". The screen
                            // closes only on success; otherwise the message is shown and the user
                            // can resubmit.
                            if (jsonObject.getString("status").equals("true")) {
                                Toast.makeText(SBM.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(SBM.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                }
            }.execute(userId, serverKey, String.valueOf(latitude), String.valueOf(longitude), jsonArray.toString(), officeId, cityName, remarkEdit.getText().toString().trim(), ShowLandmarks.routeId);
        } else {
            Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    private void launchCamera() {
        // No output URI is given, so the camera returns only the small bitmap that
        // onActivityResult reads; request code 1 is matched there.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, 1);
    }

    public void refreshLocation() {
        // Runs from onResume and from each refresh tap. The refresh click starts rotateAnimation
        // after this method returns, so the clearAnimation below stops any earlier spin rather
        // than the new one.
        Intent intentService = new Intent(SBM.this, ServiceToGetJustLatLng.class);
        startService(intentService);
        if (refreshAnimation != null) {
            refreshAnimation.cancel();
            refreshAnimation.reset();
        }
        refreshImage.clearAnimation();
    }

    /**
     * Stamps a photo with the time and city, stores it as Base64 in the pending placeholder, and
     * attaches the row inflated by the capture click.
     */
    public void addPhoto(Bitmap bitmap) {
        // date and time stamp

        String currentDateAndTime = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
        // The stamp has two lines, the date and time, then the city. It is empty after the newline
        // until cityReceiver has run.
        String dateTimeStamp = currentDateAndTime + " \n " + cityName;

        TextPaint textpaint = new TextPaint(128);
        textpaint.setStyle(Paint.Style.FILL);
        textpaint.setStrokeWidth(1);
        textpaint.setColor(Color.RED);
        textpaint.setTextSize(10f);
        // Wraps the stamp at the bitmap's width in 10-pixel red text.
        StaticLayout layout = new StaticLayout(dateTimeStamp, textpaint, bitmap.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1, 1, false);

        Bitmap bitmapPicture = Bitmap.createBitmap(bitmap);
        // A Canvas needs a mutable bitmap, so the photo is copied as mutable ARGB_8888 before
        // drawing.
        bitmapPicture = bitmapPicture.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmapPicture);
        canvas.save();
        // The stamp starts 60 pixels above the bottom edge; on a 160-pixel-tall thumbnail it
        // begins at y = 100.
        canvas.translate(0, canvas.getHeight() - 60);  //position of layout
        layout.draw(canvas);
        canvas.restore();


        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The bitmap is compressed as JPEG at quality 100; Base64.DEFAULT adds line breaks to the
        // encoded text.
        bitmapPicture.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] imageBytes = byteArrayOutputStream.toByteArray();
        encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        // The row is attached only now, so a cancelled capture never shows an empty row.
        imageContainer.addView(imageRow);
        remarkImage.setImageBitmap(bitmapPicture);
        ValueHolder photoHolder = new ValueHolder(encodedImage);
        // Replaces the placeholder added on the click. For the first photo, images holds one empty
        // holder and photoCount is 0, so index 0 is filled and photoCount becomes 1.
        images.set(photoCount, photoHolder);
        // The cancel tag changes from an index to the holder itself, so the cancel listener can
        // find this entry with indexOf.
        cancelImage.setTag(photoHolder);
        photoCount++;
        // The capture button is hidden once four photos are stored.
        if (photoCount < 4) {
            captureImage.setVisibility(View.VISIBLE);
        } else {
            captureImage.setVisibility(View.GONE);
        }
        remarkEdit.requestFocus();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // Without an output URI, the camera returns only a small bitmap in the "data" extra. A
            // cancelled capture has no data, so nothing is added and its placeholder is dropped.
            if (data != null && data.hasExtra("data")) {
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                addPhoto(bitmap);
                captureImage.requestFocus();
            } else if (images.size() > photoCount) {
                images.remove(images.size() - 1);
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sbm);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        getSupportActionBar().setTitle((title.substring(0, 1).toUpperCase() + title.substring(1).toLowerCase()));
        refreshImage = (ImageView) findViewById(R.id.imgRefreshLocation);
        addressText = (TextView) findViewById(R.id.txtAddress);
        accuracyText = (TextView) findViewById(R.id.txtAccuracy);
        captureImage = (CircleImageView) findViewById(R.id.imageViewCapture);
        imageContainer = (LinearLayout) findViewById(R.id.lnrForAddCamera);
        landmarkSpinner = (JRSpinner) findViewById(R.id.spinForLandmark);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        remarkEdit = (EditText) findViewById(R.id.edtRemark);
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        dbHelper = new AttendanceDbHelper(this);
        // Only the first row is read. If the table is empty, the three ids stay null.
        Cursor cursor = dbHelper.runQuery("select office_id, emp_id, user_id from user_detail");
        if (cursor.moveToFirst()) {
            officeId = cursor.getString(cursor.getColumnIndex("office_id"));
            empId = cursor.getString(cursor.getColumnIndex("emp_id"));
            userId = cursor.getString(cursor.getColumnIndex("user_id"));
        }
        cursor.close();

//        get landmarks using server api
        DeviceStateHelper deviceStateHelper = new DeviceStateHelper();
        if (deviceStateHelper.isNetworkAvailable()) {
            new AttendanceApiTask(this, 97) {
                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    if (response != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("status").equals("true")) {
                                // Marks the chosen entry in ShowLandmarks as done as soon as the
                                // landmark list loads.
                                ShowLandmarks.landmarks.get(landmarkIndex).setStatus("1");
                                JSONArray jsonArray = jsonObject.getJSONArray("landmark_name");
                                // Spinner items read "name - type_short", while landmarks keeps
                                // (lmid, name) pairs at the same indexes, so a spinner position
                                // also indexes landmarks.
                                String[] landmarkArray = new String[jsonArray.length()];
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject landmarkObject = jsonArray.getJSONObject(i);
                                    KeyValuePair keyValuePair = new KeyValuePair(landmarkObject.getString("lmid"), landmarkObject.getString("landmark_name"));
                                    landmarks.add(keyValuePair);
                                    landmarkArray[i] = landmarkObject.getString("landmark_name") + " - " + landmarkObject.getString("type_short");
                                }
                                landmarkSpinner.setItems(landmarkArray);
                            } else {
                                Toast.makeText(SBM.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }
            }.execute(officeId);
        } else {
            Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }


        landmarkSpinner.setOnItemClickListener(new JRSpinner.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                selectedLandmark = position;
            }
        });
        // refreshLocation runs first and clears any old animation, and only then does the spin
        // start.
        refreshImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLocation();
                refreshImage.startAnimation(rotateAnimation);
            }
        });

        captureImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each click takes the placeholder slot and inflates a fresh row, replacing
                // imageRow, cancelImage and remarkImage, so addPhoto works on this click's views.
                if (photoCount < 4) {
                    if (latitude != 0.0 && longitude != 0.0) {
                        // The placeholder is added before the camera opens so that addPhoto can
                        // fill it by index.
                        encodedImage = "";
                        ValueHolder valueHolder = new ValueHolder("");
                        images.add(valueHolder);
                        launchCamera();
                        LayoutInflater layoutInflater = getLayoutInflater();
                        imageRow = layoutInflater.inflate(R.layout.row_for_imageview, null);
                        cancelImage = (ImageView) imageRow.findViewById(R.id.imageViewCancel);
                        final CircleImageView remarkImage = (CircleImageView) imageRow.findViewById(R.id.imageViewRemarkMultiple);
                        SBM.this.remarkImage = remarkImage;
                        // Both tags hold this photo's index in images at the time of the click;
                        // addPhoto then sets the cancel tag to the photo's holder in images.
                        cancelImage.setTag(images.size() - 1);
                        remarkImage.setTag(images.size() - 1);
                        cancelImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The cancel icon's grandparent is the row's LinearLayout, which
                                // is removed from the container.
                                imageContainer.removeView((LinearLayout) ((View) v.getParent()).getParent());
                                // The tag is the holder set by addPhoto. indexOf returns -1 when
                                // it is absent, so nothing is removed and photoCount is unchanged.
                                removeIndex = images.indexOf(v.getTag());
                                // The loop removes at most the single entry at removeIndex.
                                for (int i = 0; i < images.size(); i++) {
                                    if (i == removeIndex) {
                                        images.remove(i);
                                    }
                                }
                                if (removeIndex >= 0) {
                                    photoCount--;
                                }
                                if (photoCount < 4) {
                                    captureImage.setVisibility(View.VISIBLE);
                                }

                            }
                        });

                        remarkImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final Dialog dialog = new Dialog(SBM.this);
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                dialog.setContentView(R.layout.dialog_full_image);
                                ImageView fullImage = (ImageView) dialog.findViewById(R.id.imgViewFullImage);
                                // The dialog shows this row's own image, captured by the final
                                // local variable, not the field, which later clicks reassign.
                                fullImage.setImageDrawable(remarkImage.getDrawable());
                                dialog.show();
                            }
                        });
                    } else {
                        Toast.makeText(SBM.this, "Refresh your location first", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SBM.this, "You can take only 4 photos!", Toast.LENGTH_SHORT).show();
                }

            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission needs a non-blank remark and at least one entry in images.
                if (!remarkEdit.getText().toString().trim().equals("")) {
                    if (images.size() != 0) {
                        submitAttendance();
                    } else {
                        Toast.makeText(SBM.this, "Take a picture of landmark", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SBM.this, "Enter remark", Toast.LENGTH_SHORT).show();

                }


            }
        });
        remarkEdit.requestFocus();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // onPause has usually already unregistered these receivers. A second unregister throws
            // IllegalArgumentException, which is swallowed here.
            if (latLngReceiver != null)
                unregisterReceiver(latLngReceiver);
            if (refreshReceiver != null)
                unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onPause() {
        // All three receivers are removed. Any that is not registered throws, and the catch skips
        // the rest of the removals in that case.
        try {
            if (latLngReceiver != null)
                unregisterReceiver(latLngReceiver);
            if (cityReceiver != null)
                unregisterReceiver(cityReceiver);
            if (refreshReceiver != null)
                unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen requests a new fix before the receivers are registered.
        refreshLocation();
        // All three receivers are registered here, and onPause removes all three,
        // so updates reach the screen only while it is visible.
        registerReceiver(latLngReceiver, new IntentFilter("Update_Location_API"));
        registerReceiver(refreshReceiver, new IntentFilter("location"));
        registerReceiver(cityReceiver, new IntentFilter("city_name"));
    }
}
