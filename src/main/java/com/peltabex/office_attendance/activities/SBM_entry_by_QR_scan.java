/*
 * Records a visit to a scanned landmark. It shows the landmark taken from ShowLandmarks and loads
 * the office's landmark list into a spinner. It then collects up to four camera photos stamped
 * with the time and city, and posts them with the location, a remark and the checked waste types.
 * Location arrives as broadcasts after ServiceToGetJustLatLng is started on each resume and on
 * each tap of the refresh button; the receivers fill latitude, longitude and cityName, which photo
 * capture and submission then read. A capture takes two steps: the capture click adds a blank
 * ValueHolder to photos and inflates a row, and onActivityResult then either fills that slot
 * through addCapturedPhoto or drops it.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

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

public class SBM_entry_by_QR_scan extends AppCompatActivity {

    Toolbar toolbar;
    CircleImageView captureButton, remarkImage, dryWasteImage, wetWasteImage;
    LinearLayout photoContainer;
    TextView landmarkText, addressText, accuracyText;
    ImageView refreshButton, cancelPhotoButton;
    JRSpinner landmarkSpinner;
    EditText remarkEdit;
    /**
     * encodedImage holds the Base64 text of the latest capture and is cleared before each new one;
     * landmarkCode is the scanned landmark id that is sent on submit.
     */
    String userId, officeId, employeeId, encodedImage = "", landmarkCode;
    AttendanceDbHelper databaseHelper;
    Button submitButton;
    double latitude = 0.0, longitude = 0.0;
    String cityName = "";
    Animation spinAnimation;
    /**
     * photos holds one ValueHolder per photo row, in capture order. While a capture is pending its
     * last entry is a blank placeholder, so photos.size() is then photoCount plus one.
     */
    ArrayList<ValueHolder> photos = new ArrayList<>();
    int photoCount = 0, removeIndex;
    /**
     * photoRowView, cancelPhotoButton and remarkImage refer to the row inflated by the latest
     * capture click. addCapturedPhoto attaches and fills that row, so it must follow the click
     * that inflated it.
     */
    View photoRowView;
    /**
     * Index picked in landmarkSpinner; it matches both the spinner items and landmarks, because
     * the two are filled in the same order.
     */
    int selectedLandmark = 0;
    ArrayList<KeyValuePair> landmarks = new ArrayList<>();
    boolean refreshing = false;
    RotateAnimation refreshAnimation;
    DecimalFormat decimalFormat;
    RelativeLayout wetItemLayout, dryItemLayout;
    CheckBox wetCheckBox, dryCheckBox;
    /**
     * Comma-separated list of checked waste types, built just before submit: wet is "1" and dry is
     * "2".
     */
    String workType = "";

    /**
     * Position in ShowLandmarks.landmarks of the landmark being handled, assigned from outside
     * this class; that entry's status is set to "1" once the landmark list loads.
     */
    public static int landmarkIndex;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sbm_entry_by_qr_scan);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));

        refreshButton = findViewById(R.id.imgRefreshLocation);
        landmarkText = findViewById(R.id.txt_landmark);
        accuracyText = findViewById(R.id.txtAccuracy);
        addressText = findViewById(R.id.txtAddress);
        captureButton = findViewById(R.id.imageViewCapture);
        photoContainer = findViewById(R.id.lnrForAddCamera);
        landmarkSpinner = findViewById(R.id.spinForLandmark);
        submitButton = findViewById(R.id.btnSubmit);
        remarkEdit = findViewById(R.id.edtRemark);



        dryCheckBox = findViewById(R.id.grid_item_checkbox_dry);
        wetCheckBox = findViewById(R.id.grid_item_checkbox_wet);

        dryItemLayout = findViewById(R.id.GridItem_dry);
        wetItemLayout = findViewById(R.id.GridItem_wet);

        wetWasteImage = findViewById(R.id.imageView_wetwaste);
        dryWasteImage = findViewById(R.id.imageView_drywaste);

        spinAnimation = AnimationUtils.loadAnimation(SBM_entry_by_QR_scan.this, R.anim.rotate);
        databaseHelper = new AttendanceDbHelper(this);

        // Any exception here is ignored, so any field assigned after the failing call keeps its
        // default; landmarkCode would then stay null and be sent as null.
        try {
        landmarkText.setText("Landmark-"+ShowLandmarks.scannedAddress);
        getSupportActionBar().setTitle(ShowLandmarks.scannedAddress);
        landmarkCode = ShowLandmarks.scannedId;
        } catch (Exception e) {

        }

        // Only the first row of user_detail is read. With no row, all three ids stay null and
        // officeId goes to the landmark request as null.
        Cursor salesPersonCursor = databaseHelper.runQuery("select office_id, emp_id, user_id from user_detail");
        if (salesPersonCursor.moveToFirst()) {
            officeId = salesPersonCursor.getString(salesPersonCursor.getColumnIndex("office_id"));
            employeeId = salesPersonCursor.getString(salesPersonCursor.getColumnIndex("emp_id"));
            userId = salesPersonCursor.getString(salesPersonCursor.getColumnIndex("user_id"));

        }
        salesPersonCursor.close();

        DeviceStateHelper stateHelper = new DeviceStateHelper();
        if (stateHelper.isNetworkAvailable()) {
            // Request 97 takes the office id; its reply carries landmark_name entries, each with
            // lmid, landmark_name and type_short. response and progressDialog are inherited from
            // AttendanceApiTask.
            AttendanceApiTask attendanceApiTask = new AttendanceApiTask(SBM_entry_by_QR_scan.this, 97) {

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (response != null) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // status is compared as the string "true". Any other value leaves the
                            // spinner empty and shows the server's message instead.
                            if (object.getString("status").equals("true")) {
                                ShowLandmarks.landmarks.get(landmarkIndex).setStatus("1");
                                JSONArray landmarkArray = object.getJSONArray("landmark_name");
                                String[] landmarksArray = new String[landmarkArray.length()];

                                // Each entry goes into landmarks as lmid to name and into the
                                // spinner as "name - type_short"; an entry named Gate with type GT
                                // reads "Gate - GT". Entries are appended to landmarks, not
                                // replaced.
                                for (int i = 0; i < landmarkArray.length(); i++) {
                                    JSONObject jsonObject = landmarkArray.getJSONObject(i);
                                    KeyValuePair keyValuePair = new KeyValuePair(jsonObject.getString("lmid"), jsonObject.getString("landmark_name"));
                                    landmarks.add(keyValuePair);

                                    landmarksArray[i] = jsonObject.getString("landmark_name") + " - " + jsonObject.getString("type_short");
                                }
                                landmarkSpinner.setItems(landmarksArray);
                            } else {
                                Toast.makeText(SBM_entry_by_QR_scan.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };

            attendanceApiTask.execute(officeId);
        } else {
            Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }

        // Tapping a waste image flips its checkbox, so the image serves as a larger touch target
        // for that box.
        dryWasteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dryCheckBox.isChecked()) {
                    dryCheckBox.setChecked(false);

                } else {
                    dryCheckBox.setChecked(true);
                }
            }
        });

        wetWasteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wetCheckBox.isChecked()) {
                    wetCheckBox.setChecked(false);

                } else {
                    wetCheckBox.setChecked(true);
                }
            }
        });

        landmarkSpinner.setOnItemClickListener(new JRSpinner.OnItemClickListener() {
            @Override
            public void onItemClick(int selectedItemIndex) {
                selectedLandmark = selectedItemIndex;
            }
        });

        // refreshLocation clears the button's animation first and the spin starts afterwards;
        // locationStatusReceiver stops the spin when the "location" broadcast arrives.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLocation();
                refreshButton.startAnimation(spinAnimation);
            }
        });
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit of four counts stored photos only, not a capture that is still
                // pending.
                if (photoCount < 4) {

                    // Both coordinates start at 0.0 and change only in locationUpdateReceiver, so
                    // 0.0 here means no fix has arrived yet.
                    if (latitude == 0.0 || longitude == 0.0) {
                        Toast.makeText(SBM_entry_by_QR_scan.this, "Refresh your location first", Toast.LENGTH_SHORT).show();
                    } else {
                        encodedImage = "";

                        // The blank holder reserves the slot at index photoCount, which
                        // addCapturedPhoto later overwrites. The row is inflated now but is added
                        // to photoContainer only once a photo comes back.
                        final ValueHolder holder = new ValueHolder("");
                        photos.add(holder);
                        captureImage();

                        LayoutInflater inflater = getLayoutInflater();
                        photoRowView = inflater.inflate(R.layout.row_for_imageview, null);

                        cancelPhotoButton = (ImageView) photoRowView.findViewById(R.id.imageViewCancel);
                        final CircleImageView remarkView = (CircleImageView) photoRowView.findViewById(R.id.imageViewRemarkMultiple);
                        remarkImage = remarkView;

                        // Both tags start as this row's index in photos. addCapturedPhoto replaces
                        // the cancel button's tag with the stored photo.
                        cancelPhotoButton.setTag(photos.size() - 1);
                        remarkView.setTag(photos.size() - 1);

                        cancelPhotoButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Walks two levels up from the cancel button to the row's
                                // LinearLayout, which relies on the view nesting in
                                // row_for_imageview.
                                LinearLayout layout = (LinearLayout) ((View) v.getParent()).getParent();
                                photoContainer.removeView(layout);

                                // Index of the photo belonging to the tapped row
                                removeIndex = photos.indexOf(v.getTag());
                                // Removes at most one element. When the tag is not in photos,
                                // indexOf returns -1 and nothing is removed.
                                for (int i = 0; i < photos.size(); i++) {
                                    if (i == removeIndex) {
                                        photos.remove(i);
                                    }
                                }

                                // Frees a slot, so the capture button shows again after the fourth
                                // photo had hidden it.
                                photoCount -= 1;
                                if (photoCount < 4) {
                                    captureButton.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                        // The listener uses the final remarkView rather than the shared
                        // remarkImage field, so each row opens its own picture even after later
                        // captures reassign that field.
                        remarkImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final Dialog dialog = new Dialog(SBM_entry_by_QR_scan.this);
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                dialog.setContentView(R.layout.dialog_full_image);

                                ImageView imageView = dialog.findViewById(R.id.imgViewFullImage);
                                imageView.setImageDrawable(remarkView.getDrawable());
                                dialog.show();
                            }
                        });
                    }
                } else {
                    Toast.makeText(SBM_entry_by_QR_scan.this, "You can take only 4 photos!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The remark is checked first and the photos second; submitAttendance runs only
                // when both checks pass.
                if (remarkEdit.getText().toString().trim().equals("")) {
                    Toast.makeText(SBM_entry_by_QR_scan.this, "Enter remark", Toast.LENGTH_SHORT).show();
                } else {
                    if (photos.size() == 0) {
                        Toast.makeText(SBM_entry_by_QR_scan.this, "Take a picture of landmark", Toast.LENGTH_SHORT).show();
                    } else {
                        submitAttendance();
                    }
                }
            }
        });

        remarkEdit.requestFocus();
    }
    /**
     * Sends the visit when a network is available. Photos become a JSON array of the form
     * [{"image":"<Base64>"}], the checkboxes become workType, and request 98 runs with ten values
     * in the order passed below.
     */
    private void submitAttendance() {
        DeviceStateHelper stateHelper = new DeviceStateHelper();
        if (stateHelper.isNetworkAvailable()) {
            JSONArray imageArray = new JSONArray();
            for (int i = 0; i < photos.size(); i++) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("image", photos.get(i).getValue());
                    imageArray.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Wet only gives "1", dry only gives "2", both give "1,2", and neither gives an empty
            // string.
            if (dryCheckBox.isChecked() && wetCheckBox.isChecked()) {
                workType = "1" + "," + "2";
            } else if (!dryCheckBox.isChecked() && wetCheckBox.isChecked()) {
                workType = "1";
            } else if (dryCheckBox.isChecked() && !wetCheckBox.isChecked()) {
                workType = "2";
            } else {
                workType = "";
            }

            AttendanceApiTask attendanceApiTask = new AttendanceApiTask(this, 98) {

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    if (response != null) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // On success the screen closes; on failure it stays open with the
                            // photos and remark intact and shows the server's message.
                            if (object.getString("status").equals("true")) {
                                Toast.makeText(SBM_entry_by_QR_scan.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(SBM_entry_by_QR_scan.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };

            // cityName is whatever cityReceiver last delivered, and it is still empty if no city
            // broadcast has arrived.
            attendanceApiTask.execute(userId, landmarkCode, String.valueOf(latitude), String.valueOf(longitude),
                    imageArray.toString(), officeId, cityName, remarkEdit.getText().toString().trim(), ShowLandmarks.routeId, workType);
        } else {
            Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * With no output file set, the camera returns a small bitmap in the "data" extra, which
     * onActivityResult reads; request code 1 ties that result to this call.
     */
    private void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, 1);
    }

    /**
     * Starts the location service again on every call; its results come back through the receivers
     * registered in onResume. Also cancels any running refresh animation and clears the button's
     * animation.
     */
    public void refreshLocation() {
        Intent intent = new Intent(this, ServiceToGetJustLatLng.class);
        startService(intent);

        if (refreshAnimation != null) {
            refreshAnimation.cancel();
            refreshAnimation.reset();
        }

        refreshButton.clearAnimation();
    }
    /**
     * Precondition: a capture click has just added a placeholder at index photoCount and inflated
     * photoRowView. This method fills both and then advances photoCount.
     */
    public void addCapturedPhoto(Bitmap bitmap) {
        // The stamp is the day-month-year date and 24-hour time, followed by the city on a second
        // line.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        Date date = new Date();
        String currentDateTime = sdf.format(date)+" \n "+cityName;

        TextPaint paint = new TextPaint(Paint.SUBPIXEL_TEXT_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setColor(Color.RED);
        paint.setTextSize(10);

        // Lays the text out to the bitmap's width so that a long city name wraps instead of
        // running off the edge; text size 10 is in pixels.
        StaticLayout sl = new StaticLayout(currentDateTime, paint, bitmap.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
        // A Canvas can draw only on a mutable bitmap, so the camera image is copied as ARGB_8888
        // with the mutable flag set.
        Bitmap mutableBitmap = Bitmap.createBitmap(bitmap).copy(Bitmap.Config.ARGB_8888, true);

        // Stamp date, time and city near the bottom of the photo
        Canvas canvas = new Canvas(mutableBitmap);
        canvas.save();
        // Shifts the origin to 60 pixels above the bottom so the text is drawn there; save and
        // restore keep this shift from affecting any later drawing.
        canvas.translate(0, canvas.getHeight() - 60);
        sl.draw(canvas);
        canvas.restore();

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Encodes as JPEG at quality 100. Base64.DEFAULT inserts line breaks into the encoded
        // text, and the text is sent with them.
        mutableBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

        byte[] byteArray = stream.toByteArray();
        String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);

        encodedImage = encoded;
        photoContainer.addView(photoRowView);

        remarkImage.setImageBitmap(mutableBitmap);
        ValueHolder storedPhoto = new ValueHolder(encodedImage);
        // Overwrites the placeholder slot: with two photos already stored, the new one goes to
        // index 2 and photoCount becomes 3.
        photos.set(photoCount, storedPhoto);
        // The cancel tag becomes the stored holder, so the cancel handler can locate it with
        // indexOf even after earlier rows have been removed.
        cancelPhotoButton.setTag(storedPhoto);
        photoCount++;
        // The capture button is hidden once the fourth photo is stored.
        if (photoCount < 4) {
            captureButton.setVisibility(View.VISIBLE);
        } else {
            captureButton.setVisibility(View.GONE);
        }
        remarkEdit.requestFocus();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture returns no data, so nothing is added and the placeholder is removed
        // from photos.
        if (requestCode == 1 && data != null && data.hasExtra("data")) {
            Bundle extras = data.getExtras();
            Bitmap imageBitmap = (Bitmap) extras.get("data");

            addCapturedPhoto(imageBitmap);
            captureButton.requestFocus();
        } else if (requestCode == 1 && photos.size() > photoCount) {
            photos.remove(photos.size() - 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each unregister is wrapped, because unregistering a receiver that is not registered
        // throws IllegalArgumentException and the exception is ignored here.
        try {
            if (locationUpdateReceiver != null) {
                unregisterReceiver(locationUpdateReceiver);
            }
        } catch (Exception ex) {
        }
        try {
            if (locationStatusReceiver != null)
                unregisterReceiver(locationStatusReceiver);
        } catch (Exception ex) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as back, and the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {

        // The location and city receivers are released here, while locationStatusReceiver stays
        // registered until onDestroy.
        try {
            if (locationUpdateReceiver != null) {
                unregisterReceiver(locationUpdateReceiver);
            }
            if (cityReceiver != null)
                unregisterReceiver(cityReceiver);
        } catch (Exception ex) {
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume requests a fresh fix and then registers all three receivers;
        // RECEIVER_NOT_EXPORTED stops other apps from sending broadcasts to them.
        refreshLocation();

        registerReceiver(locationUpdateReceiver, new IntentFilter("Update_Location_API"), Context.RECEIVER_NOT_EXPORTED);
        registerReceiver(locationStatusReceiver, new IntentFilter("location"), Context.RECEIVER_NOT_EXPORTED);
        registerReceiver(cityReceiver, new IntentFilter("city_name"), Context.RECEIVER_NOT_EXPORTED);
    }
    /**
     * Fires on the "location" broadcast and stops the refresh button's spin; it leaves the
     * coordinates unchanged.
     */
    BroadcastReceiver locationStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            decimalFormat = new DecimalFormat("###.#########");
            if (refreshAnimation != null) {
                refreshAnimation.cancel();
                refreshing = false;
            }
            refreshButton.clearAnimation();
        }
    };

    // Get the city name
    BroadcastReceiver cityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // If the extra is missing, cityName becomes null and the address line reads "Current
            // Location : null".
            cityName = intent.getStringExtra("cityName");
            addressText.setText("Current Location : " + intent.getStringExtra("cityName"));
        }
    };
    // Get the latitude and longitude
    BroadcastReceiver locationUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts whose lat extra is missing or exactly 0.0 are ignored, so the last fix
            // stays in place; the longitude is taken as sent.
            if (!String.valueOf(intent.getDoubleExtra("lat", 0.0)).equals("0.0")) {
                latitude = Double.valueOf(String.valueOf(intent.getDoubleExtra("lat", 0.0)));
                longitude = Double.valueOf(String.valueOf(intent.getDoubleExtra("lng", 0.0)));

                accuracyText.setText(String.valueOf((intent.getFloatExtra("accuracy", 0.0f))) + " Mtr");
                // Looks up the place for the new fix through GeocoderHelper, passing this activity
                // and the raw coordinates from the extras.
                new GeocoderHelper().geocode(SBM_entry_by_QR_scan.this,
                        intent.getDoubleExtra("lat", 0.0),
                        intent.getDoubleExtra("lng", 0.0)
                );
            }
        }
    };

}
