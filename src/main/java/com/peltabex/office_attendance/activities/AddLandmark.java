/*
 * An Android screen for recording a landmark at the device's current position and sending it to
 * the server with a type, ward, route and camera photo. On resume it starts a location service and
 * listens for broadcasts; the first usable fix triggers a server call that fills the type, ward
 * and route spinners and a list of near-by landmarks. The user either describes a new landmark,
 * which needs a photo and a type, or taps a near-by row, which sends that landmark's id instead.
 * The add button checks the form and then posts it, and a successful reply closes the screen.
 * Spinner picks are held as indexes into the landmarkTypes and routes lists, so those lists must
 * stay in the same order as the spinner items.
 */
package com.peltabex.office_attendance.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.CRM.GeocoderHelper;
import com.peltabex.office_attendance.background_works.ServiceToGetJustLatLng;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.LandmarkType;
import com.peltabex.office_attendance.model_classes.NearLandmark;
import com.peltabex.office_attendance.model_classes.Route;
import com.google.android.material.textfield.TextInputLayout;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

import jrizani.jrspinner.JRSpinner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddLandmark extends AppCompatActivity {
    EditText landmarkName, routeName;
    JRSpinner landmarkTypeSpinner, wardSpinner, routeSpinner;
    ImageView landmarkImage, captureImageView, refreshIcon;
    TextView addressText, accuracyText;
    Button addButton, sequenceButton;
    TextInputLayout wardLayout, landmarkTypeLayout, routeNameLayout;
    AttendanceDbHelper dbHelper;
    /**
     * Holds the types in the same order as the type spinner items, so selectedTypeIndex indexes it
     * directly; while it is empty, each location fix tries loading the form again.
     */
    ArrayList<LandmarkType> landmarkTypes = new ArrayList<>();
    ArrayList<NearLandmark> nearLandmarks = new ArrayList<>();
    Toolbar toolbar;
    RecyclerView nearByList;
    NearLandmarkAdapter nearByAdapter;
    LinearLayout nearByLayout;
    CheckBox streetSweepBox;

    DecimalFormat coordFormat;
    /**
     * officeId, empId and userId come from the first user_detail row read in onCreate. streetSweep
     * is "" for an existing route, and "0" or "1" once the checkbox has been toggled.
     */
    String cityName = "", officeId, empId, userId, streetSweep ="";
    /**
     * A value of 0.0 means no fix has arrived yet; the capture button refuses to open the camera
     * while either coordinate is 0.0.
     */
    double latitude = 0.0;
    double longitude = 0.0;
    /**
     * -1 means the user has not picked anything from that spinner yet; the add button checks the
     * route index, and the save step falls back to type 0.
     */
    int selectedTypeIndex = -1, selectedRouteIndex = -1;
    /**
     * Kept in the same order as the route spinner; after a load its last element is a sentinel
     * with an empty id that stands for "Add New Route".
     */
    ArrayList<Route> routes = new ArrayList<>();
    /**
     * Empty until a photo is taken, and cleared again when a near-by landmark is chosen; the add
     * button asks for a photo when it is empty for a new landmark.
     */
    String photoBase64 = "";
    Animation spinAnimation;
    RotateAnimation refreshAnimation;
    boolean isLocating = false;

    /**
     * Registered in onResume for the "location" action and unregistered only in onDestroy.
     */
    BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Besides rebuilding the format, this only stops the refresh spin and clears
            // isLocating.
            coordFormat = new DecimalFormat("###.#########");

            if (refreshAnimation != null) {
                refreshAnimation.cancel();
            }
            refreshIcon.clearAnimation();
            isLocating = false;
        }
    };

    /**
     * Stores the place name from "city_name" broadcasts, both for display and as the city value
     * sent with the save request.
     */
    BroadcastReceiver cityNameReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            cityName = intent.getStringExtra("cityName");
            addressText.setText("Current Location : "+intent.getStringExtra("cityName"));
        }
    };

    BroadcastReceiver updateLocationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The fix is checked through its string form: a missing "lat" extra defaults to 0.0,
            // which prints as "0.0", so the broadcast is ignored; e.g. 22.57 prints as "22.57" and
            // is accepted.
            if (!String.valueOf(intent.getDoubleExtra("lat", 0.0)).equals("0.0")) {
                latitude = Double.valueOf(String.valueOf(intent.getDoubleExtra("lat", 0.0)));
                longitude = Double.valueOf(String.valueOf(intent.getDoubleExtra("lng", 0.0)));
                // The form data request sends the current coordinates, so it waits for the first
                // real fix; if a load leaves landmarkTypes empty, the next fix triggers it again.
                if (landmarkTypes.isEmpty()) {
                    loadFormData();
                }
                accuracyText.setText(intent.getFloatExtra("accuracy", 0) + " Mtr");

                // Reverse geocoding is requested for every accepted fix, so the shown place name
                // follows the latest position.
                new GeocoderHelper().geocode(AddLandmark.this, intent.getDoubleExtra("lat", 0), intent.getDoubleExtra("lng", 0));
            }
        }
    };
    /**
     * Listens for "Add_Landmark" broadcasts and only updates the stored coordinates, without
     * touching the screen or loading the form; fixes at 0.0 are skipped in the same way.
     */
    BroadcastReceiver addLandmarkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!String.valueOf(intent.getDoubleExtra("lat", 0.0)).equals("0.0")) {
                latitude = Double.valueOf(String.valueOf(intent.getDoubleExtra("lat", 0.0)));
                longitude = Double.valueOf(String.valueOf(intent.getDoubleExtra("lng", 0.0)));
            }
        }
    };
    /**
     * Empty for a new landmark; holds the server id of a near-by landmark once a row in the
     * near-by list is tapped, which changes how the add button validates and what is saved.
     */
    String nearLandmarkId = "";

    /**
     * Fetches types, ward count, routes and near-by landmarks for this office, employee and
     * position in one API call, then fills every spinner and the near-by list from the JSON reply.
     * Nothing is sent without a network.
     */
    private void loadFormData() {
        DeviceStateHelper deviceStateHelper = new DeviceStateHelper();
        if (deviceStateHelper.isNetworkAvailable()) {
            new AttendanceApiTask(this, 95) {
                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    // The task shows its own progress dialog; it is closed here whatever the reply
                    // holds.
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();

                    // A null response leaves the form empty and shows nothing, so the user can
                    // only wait for the next fix to retry.
                    if(response!=null){
                        try {
                            JSONObject json = new JSONObject(response);
                            // status is compared as the string "true"; any other value shows the
                            // server's message and fills nothing.
                            if(json.getString("status").equals("true")){
                                JSONArray typeArray = json.getJSONArray("landmark_type");
                                String[] landmarkTypesText = new String[typeArray.length()];
                                for(int i =0; i < typeArray.length(); i++){
                                    JSONObject type = typeArray.getJSONObject(i);
                                    LandmarkType model = new LandmarkType(type.getString("id"), type.getString("type_name"));
                                    landmarkTypes.add(model);
                                    landmarkTypesText[i] = type.getString("type_name");
                                }
                                landmarkTypeSpinner.setItems(landmarkTypesText);

                                JSONObject ward = json.getJSONObject("total_ward");
                                // The ward count arrives as a string; with "3" the spinner gets
                                // "Ward 1", "Ward 2" and "Ward 3", and the ward is later sent as
                                // that label text.
                                String[] wardList = new String[Integer.valueOf(ward.getString("ward"))];
                                for(int i = 0; i < Integer.valueOf(ward.getString("ward")); i++){
                                    wardList[i] = "Ward "+(i+1);
                                }
                                wardSpinner.setItems(wardList);

                                JSONArray routeArray = json.getJSONArray("route");
                                // One extra slot holds the "Add New Route" label; with 2 routes
                                // the array has length 3, indexes 0 and 1 are route names and
                                // index 2 is the label.
                                String[] routeList = new String[routeArray.length()+1];
                                for(int r = 0; r < routeArray.length(); r++){
                                    JSONObject route = routeArray.getJSONObject(r);
                                    Route rt = new Route(route.getString("rout_id"), route.getString("rout_name"), route.getString("street_sweep"));
                                    routes.add(rt);
                                    routeList[r] = route.getString("rout_name");
                                }
                                routeList[routeArray.length()] = "Add New Route";
                                // The sentinel is added after the real routes so that routes and
                                // routeList line up index for index and the last spinner entry
                                // maps to an empty id.
                                routes.add(new Route("","Add New Route",""));
                                routeSpinner.setItems(routeList);

                                // load near landmarks
                                nearLandmarks.clear();
                                JSONArray nearByArray = json.getJSONArray("near_landmarks");
                                int nearCntr = 0;
                                for(int x = 0; x < nearByArray.length(); x++){
                                    // The counter gives a 1-based serial shown in each row: the
                                    // first near-by landmark shows "1", the second "2".
                                    nearCntr++;
                                    JSONObject nearbyObj = nearByArray.getJSONObject(x);
                                    NearLandmark nearByModel = new NearLandmark(String.valueOf(nearCntr), nearbyObj.getString("lmid"), nearbyObj.getString("name"));
                                    nearLandmarks.add(nearByModel);
                                }
                                // The add button reads this visibility to choose between its two
                                // "enter name" messages.
                                if(nearLandmarks.isEmpty()) nearByLayout.setVisibility(View.GONE);
                                else nearByLayout.setVisibility(View.VISIBLE);
                                nearByAdapter = new NearLandmarkAdapter(AddLandmark.this, nearLandmarks);
                                nearByList.setAdapter(nearByAdapter);

                                // When opened from ShowLandmarks, the route is fixed to the one
                                // being viewed there: the route spinner and route name field are
                                // disabled and the selection is set from ShowLandmarks' static
                                // title and route id.
                                if(getIntent().hasExtra("whichActivity") && getIntent().getStringExtra("whichActivity").equals("showLandmark")){
                                    routeSpinner.setEnabled(false);
                                    routeNameLayout.setEnabled(false);
                                    routeSpinner.setText(ShowLandmarks.title);
                                    // Must run after routes has been filled above, since
                                    // findRouteIndex searches that list.
                                    selectedRouteIndex = findRouteIndex();
                                    sequenceButton.setVisibility(View.VISIBLE);
                                }

                            } else {
                                Toast.makeText(AddLandmark.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Bridges the task's generic callback to the String overload above so the handling
                // runs once.
                @Override
                protected void onPostExecute(Object o) {
                    onPostExecute((String) o);
                }
            }.execute(officeId, empId, String.valueOf(latitude), String.valueOf(longitude));
        } else {
            Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the landmark with all form values. The add button calls it only after a route is
     * selected, and it needs landmarkTypes to be non-empty.
     */
    private void saveLandmark() {
        // When a near-by landmark is chosen the type field is hidden and may never have been
        // picked, so type 0 is sent to keep the lookup below in range.
        if(selectedTypeIndex == -1)
            selectedTypeIndex = 0;
        DeviceStateHelper deviceStateHelper = new DeviceStateHelper();
        if (deviceStateHelper.isNetworkAvailable()) {
            // Fourteen values in a fixed order. For a near-by landmark, photoBase64 is empty and
            // nearLandmarkId is set; for a new route, the sentinel's empty id is sent together
            // with the typed route name.
            final String[] params = { empId, String.valueOf(latitude), String.valueOf(longitude), cityName, userId,
                                        photoBase64, officeId, landmarkTypes.get(selectedTypeIndex).getId(),
                                        landmarkName.getText().toString().trim(), wardSpinner.getText().toString(),
                                        routes.get(selectedRouteIndex).getId(), routeName.getText().toString().trim(),
                                        nearLandmarkId, streetSweep
                                        };
            new AttendanceApiTask(this, 96){
                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();

                    if(response!=null){
                        try {
                            JSONObject json = new JSONObject(response);
                            if(json.getString("status").equals("true")) {
                                Toast.makeText(AddLandmark.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                                // Only a "true" status closes the screen; otherwise the message is
                                // shown and the form stays filled so the user can retry.
                                finish();
                            } else {
                                Toast.makeText(AddLandmark.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                protected void onPostExecute(Object o) {
                    onPostExecute((String) o);
                }
            }.execute(params);
        } else {
            Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * No output file is given to the camera, so the result comes back as a small bitmap in the
     * "data" extra; request code 101 is matched in onActivityResult.
     */
    private void captureLandmarkPhoto(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, 101);
    }

    /**
     * Returns the position in routes whose id equals ShowLandmarks.routeId, or 0 when there is no
     * match.
     */
    public int findRouteIndex(){
        try {
            for (int i = 0; i < routes.size(); i++) {
                if (ShowLandmarks.routeId.equals(routes.get(i).getId())) {
                    return i;
                }
            }
            return 0;
        } catch (Exception e){
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Asks the location service for a new fix; the "location" broadcast later stops the icon's
     * spin. Any spin already running is cleared first.
     */
    public void refreshLocation() {
        startService(new Intent(this, ServiceToGetJustLatLng.class));

        if(refreshAnimation!=null){
            refreshAnimation.cancel();
            refreshAnimation.reset();
        }
        refreshIcon.clearAnimation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the camera request is handled; a cancelled capture returns no "data" extra and
        // leaves the previous photo in place.
        if(requestCode == 101){
            if(data!=null){
                if(data.hasExtra("data")){
                    Bitmap photo = (Bitmap) data.getExtras().get("data");
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The thumbnail is recompressed as JPEG at quality 80 before encoding, which
                    // keeps the request body small.
                    photo.compress(Bitmap.CompressFormat.JPEG, 80, baos);

                    byte[] imageBytes = baos.toByteArray();
                    // Base64.DEFAULT inserts line breaks into the encoded text, and this string is
                    // sent as it is.
                    photoBase64 = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                    landmarkImage.setVisibility(View.VISIBLE);
                    landmarkImage.setImageBitmap(photo);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_landmark);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        getSupportActionBar().setTitle("Add Landmark");

        landmarkName = (EditText) findViewById(R.id.edtLandmarkName);
        landmarkName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the name undoes a near-by choice: the id is reset and the ward and type
                // fields come back, so the landmark is again treated as new and needs a photo and
                // a type.
                if(landmarkName.getText().toString().trim().equals("")){
                    nearLandmarkId = "";
                    wardLayout.setVisibility(View.VISIBLE);
                    landmarkTypeLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        routeName = (EditText) findViewById(R.id.edtRouteName);
        landmarkTypeSpinner = (JRSpinner) findViewById(R.id.spinForLandmarkType);
        landmarkTypeLayout = (TextInputLayout) findViewById(R.id.txtInputForLandMarkType);
        wardSpinner = (JRSpinner) findViewById(R.id.spinForWard);
        wardLayout = (TextInputLayout) findViewById(R.id.txtInputForWard);
        routeSpinner = (JRSpinner) findViewById(R.id.spinForRoute);
        landmarkImage = (ImageView) findViewById(R.id.imageViewLandmark);
        captureImageView = (ImageView) findViewById(R.id.imageViewCapture);
        addButton = (Button) findViewById(R.id.btnAddLandmark);
        sequenceButton = (Button) findViewById(R.id.btnSetSequence);
        refreshIcon = (ImageView) findViewById(R.id.imgRefreshLocation);
        addressText = (TextView) findViewById(R.id.txtAddress);
        accuracyText = (TextView) findViewById(R.id.txtAccuracy);
        routeNameLayout = (TextInputLayout) findViewById(R.id.tilRouteName);

        nearByList = (RecyclerView) findViewById(R.id.recyclerViewNearByLandmark);
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        nearByList.setLayoutManager(llm);

        nearByLayout = (LinearLayout) findViewById(R.id.lnrForNearBy);
        streetSweepBox = (CheckBox) findViewById(R.id.chkBoxStreetSweeping);
        streetSweepBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Fired by user taps and also by the route listener's setChecked calls, so the
                // route listener sets streetSweep after changing the checkbox.
                streetSweep = isChecked ? "1" : "0";
            }
        });
        spinAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);

        dbHelper = new AttendanceDbHelper(this);
        // Only the first row is read; if the table is empty the three ids stay null.
        Cursor c = dbHelper.runQuery("select office_id, emp_id, user_id from user_detail");
        if(c.moveToFirst()){
            officeId = c.getString(c.getColumnIndex("office_id"));
            empId = c.getString(c.getColumnIndex("emp_id"));
            userId = c.getString(c.getColumnIndex("user_id"));
        }
        c.close();

        refreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLocation();
                // refreshLocation clears the icon's animation, so the spin is started after it; it
                // runs until the "location" broadcast arrives.
                refreshIcon.startAnimation(spinAnimation);
            }
        });

        captureImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A near-by landmark already exists on the server, so no photo is taken for it; a
                // new landmark needs a real fix before its photo.
                if(nearLandmarkId.equals("")) {
                    if (latitude == 0.0 || longitude == 0.0) {
                        Toast.makeText(AddLandmark.this, "Refresh your location first", Toast.LENGTH_SHORT).show();
                    } else {
                        captureLandmarkPhoto();
                    }
                } else{
                    Toast.makeText(AddLandmark.this, "You can't take photo when you choose near by location", Toast.LENGTH_SHORT).show();
                }
            }
        });
        landmarkTypeSpinner.setOnItemClickListener(new JRSpinner.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                // The index matches landmarkTypes because both were filled in the same loop.
                selectedTypeIndex = i;
            }
        });
        routeSpinner.setOnItemClickListener(new JRSpinner.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                // Sets the sequence button, route name field and street sweeping checkbox from the
                // chosen route. Later steps overwrite earlier ones, so the order of these blocks
                // decides the final state.
                selectedRouteIndex = i;
                // A route with id "1" hides the sequence button; any other id shows it until the
                // checks below change that.
                if (routes.get(i).getId().equals("1")) {
                    sequenceButton.setVisibility(View.GONE);
                } else {
                    sequenceButton.setVisibility(View.VISIBLE);
                }
                // an empty route id marks the "Add New Route" entry
                if(routes.get(i).getId().equals("")){
                    sequenceButton.setVisibility(View.GONE);
                    routeNameLayout.setVisibility(View.VISIBLE);
                    streetSweepBox.setVisibility(View.VISIBLE);
                } else{
                    // For an existing route: unchecking fires the listener, which sets streetSweep
                    // to "0", and the next line resets it to "", so an existing route sends ""
                    // unless it is flagged below.
                    streetSweepBox.setChecked(false);
                    streetSweep = "";
                    routeName.setText("");
                    routeNameLayout.setVisibility(View.GONE);
                    streetSweepBox.setVisibility(View.GONE);
                }
                // Example: a route whose street_sweep is "1" ends up with the box checked, shown
                // and locked, and the listener sets streetSweep to "1". Any other route leaves the
                // box editable, and hidden unless it is the new-route sentinel.
                if(routes.get(i).getStreetSweep().equals("1")){
                    streetSweepBox.setChecked(true);
                    streetSweepBox.setVisibility(View.VISIBLE);
                    streetSweepBox.setEnabled(false);
                } else{
                    if(!routes.get(i).getId().equals(""))
                        streetSweepBox.setVisibility(View.GONE);
                    streetSweepBox.setEnabled(true);
                }
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order: route chosen, route name for a new route, landmark
                // name, then photo and type for a new landmark. The first failing check shows its
                // message and nothing is sent.
                if(selectedRouteIndex != -1){
                    if(routes.get(selectedRouteIndex).getId().equals("") & routes.get(selectedRouteIndex).getId().equals("")
                            & routeName.getText().toString().trim().equals("")){
                        Toast.makeText(AddLandmark.this, "Enter route name", Toast.LENGTH_SHORT).show();
                    } else if(!landmarkName.getText().toString().equals("")) {
                        // With a near-by landmark chosen, the name is enough: photo and type are
                        // not required.
                        if (!nearLandmarkId.equals("")) {
                            saveLandmark();
                        } else if (selectedTypeIndex != -1) {
                            if (photoBase64.equals("")) {
                                Toast.makeText(AddLandmark.this, "Please take landmark photo", Toast.LENGTH_SHORT).show();
                            } else if (!landmarkTypeSpinner.getText().toString().equals("")) {
                                saveLandmark();
                            } else Toast.makeText(AddLandmark.this, "Select landmark type", Toast.LENGTH_SHORT).show();
                        } else Toast.makeText(AddLandmark.this, "Select landmark type", Toast.LENGTH_SHORT).show();
                    } else if(nearByLayout.getVisibility() == View.VISIBLE)
                        Toast.makeText(AddLandmark.this, "Enter landmark name or select from near by", Toast.LENGTH_SHORT).show();
                    else Toast.makeText(AddLandmark.this, "Enter landmark name", Toast.LENGTH_SHORT).show();
                } else Toast.makeText(AddLandmark.this, "Select route", Toast.LENGTH_SHORT).show();
            }
        });

        // Opens the sequence screen for the selected route; it passes the office id, the employee
        // id and that route's id.
        sequenceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddLandmark.this, SetRouteSequence.class);
                intent.putExtra("ofc_id", officeId);
                intent.putExtra("emp_id", empId);
                intent.putExtra("route_id", routes.get(selectedRouteIndex).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each unregister has its own try, so one that throws because its receiver is not
        // registered does not skip the rest; updateLocationReceiver is normally already gone after
        // onPause.
        try {
            if (updateLocationReceiver != null)
                unregisterReceiver(updateLocationReceiver);
        } catch (Exception e) {}

        try {
            if (addLandmarkReceiver != null)
                unregisterReceiver(addLandmarkReceiver);
        } catch (Exception e) {}

        try {
            if (locationReceiver != null)
                unregisterReceiver(locationReceiver);
        } catch (Exception e) {}

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops position updates and place name updates while the screen is hidden. The other two
     * receivers stay registered until onDestroy.
     */
    @Override
    protected void onPause() {
        try {
            if (updateLocationReceiver != null)
                unregisterReceiver(updateLocationReceiver);
            if (cityNameReceiver != null)
                unregisterReceiver(cityNameReceiver);
        } catch (Exception e) {
        }
        super.onPause();
    }

    /**
     * Each resume requests a new fix and registers all four receivers. RECEIVER_NOT_EXPORTED keeps
     * other apps from delivering these actions.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshLocation();

        registerReceiver(updateLocationReceiver, new IntentFilter("Update_Location_API"), Context.RECEIVER_NOT_EXPORTED);
        registerReceiver(addLandmarkReceiver, new IntentFilter("Add_Landmark"), Context.RECEIVER_NOT_EXPORTED);
        registerReceiver(locationReceiver, new IntentFilter("location"), Context.RECEIVER_NOT_EXPORTED);
        registerReceiver(cityNameReceiver, new IntentFilter("city_name"), Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Shows the near-by landmarks; tapping a row turns the form into the "existing landmark" mode
     * that saveLandmark and the add button check through nearLandmarkId.
     */
    private class NearLandmarkAdapter extends RecyclerView.Adapter{
        Context context;
        ArrayList<NearLandmark> landmarks;

        public NearLandmarkAdapter(Context context, ArrayList<NearLandmark> landmarks){
            this.context = context;
            this.landmarks = landmarks;
        }

        @Override
        public int getItemCount(){
            return landmarks.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((NearLandmarkViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createHolder(viewGroup, viewType);
        }

        public NearLandmarkViewHolder createHolder(ViewGroup parent, int viewType){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.near_landmark, parent, false);
            return new NearLandmarkViewHolder(view);
        }

        /**
         * Each row shows its 1-based serial and name; the click handler captures the row's
         * position and reads the activity's nearLandmarks list, the same list this adapter was
         * given.
         */
        public void bindHolder(NearLandmarkViewHolder holder, final int position){
            holder.serialText.setText(landmarks.get(position).getSerialNumber());
            holder.nameText.setText(landmarks.get(position).getName());

            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ward and type do not apply to an existing landmark, so their fields are
                    // hidden.
                    wardLayout.setVisibility(View.GONE);
                    landmarkTypeLayout.setVisibility(View.GONE);
                    nearLandmarkId = nearLandmarks.get(position).getLandmarkId();
                    // Setting the name fires the TextWatcher, but the name is not empty, so the id
                    // set on the line above is kept.
                    landmarkName.setText(nearLandmarks.get(position).getName());

                    // A photo taken earlier is dropped, because a near-by landmark is saved
                    // without one.
                    photoBase64 = "";
                    landmarkImage.setVisibility(View.GONE);
                }
            });
        }

        class NearLandmarkViewHolder extends RecyclerView.ViewHolder {
            TextView nameText, serialText;
            LinearLayout rowLayout;

            /**
             * Holds the row's serial text, name text and clickable row layout, looked up once from
             * the near_landmark layout.
             */
            public NearLandmarkViewHolder(View view){
                super(view);
                nameText = (TextView) view.findViewById(R.id.txtLandmarkName);
                serialText = (TextView) view.findViewById(R.id.txtSrNo);
                rowLayout = (LinearLayout) view.findViewById(R.id.lnrForLandMarkList);
            }
        }
    }
}
