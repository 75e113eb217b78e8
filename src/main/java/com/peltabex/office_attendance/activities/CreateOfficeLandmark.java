/*
 * Builds the form for adding an office landmark, or for editing one when the intent's WhichPurpose
 * extra is "UpdateLandmark"; in that case the landmark's values arrive as extras. onCreate fetches
 * assignable employees and landmark types through AttendanceApiTask with code 108 and fills the
 * RecyclerView and the type spinner. Tapping a row flips that employee's status between "1" and
 * "0", and the search box rebuilds the adapter over a filtered list of the same objects. Tapping
 * the map layout either asks for GPS through the GoogleApiClient or opens the place picker, whose
 * result sets latitude, longitude and the address text. The submit button validates the form and
 * sends everything through AttendanceApiTask with code 109, closing the form on success.
 */
package com.peltabex.office_attendance.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.AssignableEmployee;
import com.peltabex.office_attendance.model_classes.LandmarkType;
import com.github.abdularis.civ.CircleImageView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlacePicker;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import jrizani.jrspinner.JRSpinner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
This activity is meant to create a new office landmark or to update an existing one.
Tapping the map layout opens the Google place picker where the user can pick the place of the landmark.
If the user does not select any place from the place picker, he/she cannot create a landmark.
 */
public class CreateOfficeLandmark extends AppCompatActivity {

    Toolbar toolbar;
    JRSpinner landmarkTypeSpinner;
    RecyclerView employeeList;
    LandmarkEmployeeAdapter adapter;
    ArrayList<AssignableEmployee> employees;
    LinearLayout mapLayout;
    EditText landmarkNameInput;
    TextView locationText;
    ArrayList<LandmarkType> landmarkTypes = new ArrayList<>();
    Button submitButton;
    GoogleApiClient apiClient;
    /**
     * Set when the place picker is launched and cleared in onActivityResult, so taps made while
     * the picker is starting show a toast instead of opening it twice.
     */
    boolean isMapOpening = false;
    SearchView searchView;
    CheckBox restrictCheckBox;
    /**
     * Index into landmarkTypes. It lines up with the spinner because the spinner items and
     * landmarkTypes are filled in the same loop and in the same order.
     */
    int selectedTypeIndex = 0;

    //Values sent from previous activity through intent to update an existing landmark.
    //All of these values are kept empty when the activity is started to create a new landmark.
    String landmarkId = "";
    String landmarkTypeId = "";
    String landmarkName = "";
    String restricted = "";
    String latitude = "";
    String longitude = "";
    /**
     * Address shown in locationText. It is read from the intent in update mode, or is
     * formattedAddress with apostrophes removed after a place is picked.
     */
    String googleAddress;
    String formattedAddress;
    SparseBooleanArray selectedEmployees = new SparseBooleanArray();

    /**
     * Linear scan for the position of landmarkTypeId in landmarkTypes. With no match, including
     * the empty id of create mode, it falls back to 0, the first type.
     */
    private int findTypeIndex() {
        for (int t = 0; t < landmarkTypes.size(); t++) {
            if (landmarkTypeId.equals(landmarkTypes.get(t).getId())) {
                return t;
            }
        }
        return 0;
    }

    /**
     * Same scan as findTypeIndex, but returns the type's name for the spinner text; with no match
     * it returns an empty string.
     */
    private String findTypeName() {
        for (int t = 0; t < landmarkTypes.size(); t++) {
            if (landmarkTypeId.equals(landmarkTypes.get(t).getId())) {
                return landmarkTypes.get(t).getName();
            }
        }
        return "";
    }

    /**
     * Sends the form only when DeviceStateHelper reports a network; otherwise it shows the
     * no-internet toast and nothing is sent.
     */
    private void submitLandmark() {
        DeviceStateHelper helper = new DeviceStateHelper();
        if (helper.isNetworkAvailable()) {

            // Only employees whose status is "1" are sent, each as an object holding
            // checked_emp_id. For example, statuses "1", "0", "1" give an array of two objects,
            // which is sent as its string form.
            JSONArray array = new JSONArray();
            for (int t = 0; t < employees.size(); t++) {
                if (employees.get(t).getStatus().equals("1")) {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("checked_emp_id", employees.get(t).getEmpId());
                        array.put(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Arguments go in a fixed order: trimmed name, the type id at selectedTypeIndex, the
            // shown address, latitude, longitude, the employee array, landmarkId (empty when
            // creating) and restricted.
            new AttendanceApiTask(this, 109) {
                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    // progressDialog and response belong to AttendanceApiTask; the dialog is
                    // closed before the reply is parsed.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (response != null) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // Only a status of "true" shows the server's message and closes the
                            // form. Any other status, or JSON that fails to parse, leaves the form
                            // open with no message.
                            if (object.getString("status").equals("true")) {
                                Toast.makeText(CreateOfficeLandmark.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.execute(landmarkNameInput.getText().toString().trim(), landmarkTypes.get(selectedTypeIndex).getId(),
                    locationText.getText().toString(), latitude, longitude, array.toString(), landmarkId, restricted);

        } else {
            Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    private void openPlacePicker() {
        PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
        try {
            // Request code 1000 is the one onActivityResult matches to read the chosen place.
            startActivityForResult(builder.build(this), 1000);
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }

    private void buildApiClient() {
        // The client is built and connected only once; the map click's location-settings check
        // uses it.
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).
                    addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {

                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            // A suspended connection is reconnected straight away.
                            apiClient.connect();
                        }
                    }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(ConnectionResult connectionResult) {
                    Log.d("Location error", "Location error " + connectionResult.getErrorCode());
                }
            }).build();

            apiClient.connect();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // isMapOpening is cleared for any picker result, including a cancel, so the map layout can
        // be tapped again.
        if (requestCode == 1000) {
            isMapOpening = false;
            if (resultCode == RESULT_OK) {
                Place place = PlacePicker.getPlace(data, this);
                // Coordinates are kept as decimal strings, e.g. 23.7806 becomes "23.7806", and are
                // sent unchanged on submit.
                latitude = String.valueOf(place.getLatLng().latitude);
                longitude = String.valueOf(place.getLatLng().longitude);
                // Formatting through "%s" turns a null address into the text "null".
                formattedAddress = ("" + String.format(
                        "%s", place.getAddress()));


                //strip apostrophes from the shown address
                googleAddress = formattedAddress;
                // For example, "St John's Road" is shown as "St Johns Road". formattedAddress
                // keeps the apostrophe, but locationText, which submit sends, holds the stripped
                // form.
                if (formattedAddress.contains("'")) {
                    googleAddress = formattedAddress.replaceAll("'", "");
                }
                locationText.setText(googleAddress);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_office_landmark);

        toolbar = findViewById(R.id.toolbar);
        // The toolbar becomes the action bar so that getSupportActionBar below can set the title.
        setSupportActionBar(toolbar);

        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        landmarkNameInput = findViewById(R.id.edtOfcLandmarkName);
        landmarkTypeSpinner = findViewById(R.id.spinForLandmarkType);
        mapLayout = findViewById(R.id.lnrForOfficeLocationOnMap);
        locationText = findViewById(R.id.txtLocation);
        submitButton = findViewById(R.id.btnAddORUpdate);
        restrictCheckBox = findViewById(R.id.chkBoxRestrict);

        employeeList = findViewById(R.id.recyclerViewForEmpList);
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        employeeList.setLayoutManager(manager);

        searchView = findViewById(R.id.search);
        searchView.setFocusable(false);
        searchView.setQueryHint("Search Employee");
        SearchManager manager2 = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The search box takes its searchable configuration for this activity from SearchManager,
        // and onActionViewExpanded shows it already expanded instead of as an icon.
        searchView.setSearchableInfo(manager2.getSearchableInfo(getComponentName()));
        searchView.onActionViewExpanded();

        // Built before any tap, so the client is already connecting by the time the map layout is
        // pressed.
        buildApiClient();

        String which = getIntent().getStringExtra("WhichPurpose");

        // In update mode every field comes from extras. In create mode the fields keep their empty
        // defaults, so the load below sends an empty landmarkId.
        if (which.equals("UpdateLandmark")) {
            landmarkId = getIntent().getStringExtra("landmark_id");
            landmarkTypeId = getIntent().getStringExtra("landmark_type_id");
            landmarkName = getIntent().getStringExtra("landmark_name");
            latitude = getIntent().getStringExtra("lat");
            longitude = getIntent().getStringExtra("lng");
            googleAddress = getIntent().getStringExtra("google_address");
            restricted = getIntent().getStringExtra("restricted");
            // The checkbox listener is attached later in onCreate, so setting the box here does
            // not fire it, and restricted keeps the value from the intent.
            if (restricted.equals("1")) {
                restrictCheckBox.setChecked(true);
            } else {
                restrictCheckBox.setChecked(false);
            }
            getSupportActionBar().setTitle("Update Office Landmark");
            submitButton.setText("Update Landmark");
        } else {
            getSupportActionBar().setTitle("Add Office Landmark");
        }

        DeviceStateHelper helper = new DeviceStateHelper();
        if (helper.isNetworkAvailable()) {

            // The load sends landmarkId. In the reply, the result list carries each employee's
            // status, which decides that row's checkbox, and landmark_type supplies the spinner
            // items.
            new AttendanceApiTask(this, 108) {
                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);

                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (response != null) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getString("status").equals("true")) {
                                // employees stays null until this point, which is why the search
                                // listener checks for null.
                                employees = new ArrayList<>();
                                JSONArray array = object.getJSONArray("result");
                                for (int t = 0; t < array.length(); t++) {
                                    JSONObject obj = array.getJSONObject(t);
                                    AssignableEmployee employee = new AssignableEmployee(obj.getString("photo"), obj.getString("empid"),
                                            obj.getString("fname"), obj.getString("mobile_one"), obj.getString("status"));
                                    employees.add(employee);
                                }
                                adapter = new LandmarkEmployeeAdapter(CreateOfficeLandmark.this, employees);
                                CreateOfficeLandmark.this.employeeList.setAdapter(adapter);

                                JSONArray array2 = object.getJSONArray("landmark_type");
                                // types[t] and landmarkTypes.get(t) describe the same entry, so a
                                // spinner index picks the matching id in submitLandmark.
                                String types[] = new String[array2.length()];
                                for (int t = 0; t < array2.length(); t++) {
                                    JSONObject obj = array2.getJSONObject(t);
                                    LandmarkType landmarkType = new LandmarkType(obj.getString("id"), obj.getString("landmark_type_name"));
                                    types[t] = obj.getString("landmark_type_name");
                                    landmarkTypes.add(landmarkType);
                                }
                                landmarkTypeSpinner.setItems(types);

                                String whichPurpose = getIntent().getStringExtra("WhichPurpose");
                                // Name, address and type are filled only here, after the types
                                // have arrived, because findTypeName and findTypeIndex search
                                // landmarkTypes.
                                if (whichPurpose.equals("UpdateLandmark")) {
                                    landmarkNameInput.setText(landmarkName);
                                    locationText.setText(googleAddress);

                                    landmarkTypeSpinner.setText(findTypeName());
                                    selectedTypeIndex = findTypeIndex();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.execute(landmarkId);

        } else {
            Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }

        mapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // With GPS off, the picker is not opened. The user is asked to turn location on
                // and must tap the layout again afterwards to open the picker.
                if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // This request (high accuracy, 30 s interval, 5 s fastest interval) is used
                    // only to check the location settings; no location updates are requested here.
                    LocationRequest mLocationRequest = LocationRequest.create();
                    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    mLocationRequest.setInterval(30000);
                    mLocationRequest.setFastestInterval(5 * 1000);
                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
                    builder.setAlwaysShow(true);
                    PendingResult<LocationSettingsResult> result =
                            LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());
                    result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                        @Override
                        public void onResult(LocationSettingsResult result) {
                            Status status = result.getStatus();
                            switch (status.getStatusCode()) {
                                // Only RESOLUTION_REQUIRED is acted on, by starting the system
                                // dialog to enable location with request code 199; any other
                                // status code does nothing.
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED: {
                                    try {
                                        status.startResolutionForResult(CreateOfficeLandmark.this, 199);
                                    } catch (IntentSender.SendIntentException e) {

                                    }
                                    break;
                                }
                            }
                        }
                    });
                } else {
                    // The first tap opens the picker, and further taps only toast until
                    // onActivityResult clears the flag.
                    if (!isMapOpening) {
                        isMapOpening = true;
                        openPlacePicker();
                    } else {
                        Toast.makeText(CreateOfficeLandmark.this, "Map is opening...", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        landmarkTypeSpinner.setOnItemClickListener(new JRSpinner.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // index is a position in the spinner items, which is the same position in
                // landmarkTypes.
                selectedTypeIndex = index;
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order name, type, location, and the first empty one shows its
                // toast. For example, a name of only spaces trims to "" and gives "Enter Office
                // Landmark", whatever the other fields hold.
                if (!landmarkNameInput.getText().toString().trim().equals("")) {
                    if (!landmarkTypeSpinner.getText().toString().equals("")) {
                        if (!locationText.getText().toString().equals("")) {
                            submitLandmark();

                        } else {
                            Toast.makeText(CreateOfficeLandmark.this, "Map Your Landmark Location", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(CreateOfficeLandmark.this, "Select Landmark Type", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(CreateOfficeLandmark.this, "Enter Office Landmark", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Filters by case-insensitive substring of name or mobile, and an empty query restores the
        // full list. The filtered list holds the same AssignableEmployee objects, so a toggle made while
        // filtering changes the status that submit reads.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing before the load has finished leaves the list as it is.
                if (employees == null) {
                    return false;
                }
                if ((newText != null) && !newText.isEmpty()) {
                    ArrayList<AssignableEmployee> list = new ArrayList<>();
                    for (AssignableEmployee e : employees) {
                        if (e.getName().toLowerCase().contains(newText.toLowerCase()) ||
                                e.getMobile().toLowerCase().contains(newText.toLowerCase())) {
                            list.add(e);
                        }
                    }
                    // Each change builds a fresh adapter over the matching rows, so row positions
                    // from then on refer to the filtered list.
                    adapter = new LandmarkEmployeeAdapter(CreateOfficeLandmark.this, list);
                } else {
                    adapter = new LandmarkEmployeeAdapter(CreateOfficeLandmark.this, employees);
                }
                employeeList.setAdapter(adapter);
                return false;
            }
        });

        // restricted becomes "1" when the box is checked and "0" when it is unchecked, and it is
        // sent as the last submit argument.
        restrictCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    restricted = "1";
                } else {
                    restricted = "0";
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's home arrow acts like Back; super still runs for every item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Adapter over whichever list it is given, full or filtered. Both lists hold the same
     * AssignableEmployee objects, so a status set here is what submitLandmark reads from the full
     * list.
     */
    private class LandmarkEmployeeAdapter extends RecyclerView.Adapter {
        ArrayList<AssignableEmployee> employees;
        Context context;

        public LandmarkEmployeeAdapter(Context context, ArrayList<AssignableEmployee> employees) {
            this.context = context;
            this.employees = employees;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindEmployee((EmployeeViewHolder) holder, position);
        }

        public LandmarkEmployeeAdapter.EmployeeViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ofc_emp_list, parent, false);
            return new EmployeeViewHolder(view);
        }

        public void bindEmployee(CreateOfficeLandmark.LandmarkEmployeeAdapter.EmployeeViewHolder viewHolder, int position) {
            // The same default image is shown while the photo loads and when loading fails.
            Picasso.get().load(employees.get(position).getPhoto()).
                    placeholder(getResources().getDrawable(R.drawable.no_profile_pic_available_)).
                    error(getResources().getDrawable(R.drawable.no_profile_pic_available_)).
                    into(viewHolder.photoView);

            viewHolder.nameText.setText(employees.get(position).getName());
            viewHolder.mobileText.setText(employees.get(position).getMobile());

            String whichPurpose = getIntent().getStringExtra("WhichPurpose");
            // Both branches set the checkbox from status alone: checked for "1", unchecked for
            // anything else.
            if (whichPurpose.equals("UpdateLandmark")) {
                if (employees.get(position).getStatus().equals("1")) {
                    viewHolder.selectCheckBox.setChecked(true);
                } else {
                    viewHolder.selectCheckBox.setChecked(false);
                }
            } else {
                if (employees.get(position).getStatus().equals("1")) {
                    viewHolder.selectCheckBox.setChecked(true);
                } else {
                    viewHolder.selectCheckBox.setChecked(false);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Counts the adapter's own list, so a filtered adapter shows only the matching rows.
            return employees.size();
        }

        class EmployeeViewHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            TextView mobileText;
            CircleImageView photoView;
            CheckBox selectCheckBox;

            public EmployeeViewHolder(View itemView) {
                super(itemView);
                mobileText = itemView.findViewById(R.id.txtForMobile);
                nameText = itemView.findViewById(R.id.txtForEmpName);
                photoView = itemView.findViewById(R.id.imgViewForEmployeeImage);
                selectCheckBox = itemView.findViewById(R.id.chkBoxForSelect);

                // A tap on the row flips status between "1" and "0" on the shared AssignableEmployee
                // object. notifyDataSetChanged then rebinds so the checkbox follows.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // employees here is the adapter's field, so pos indexes the list on
                        // screen, filtered or not.
                        int pos = getLayoutPosition();
                        if (employees.get(pos).getStatus().equals("1")) {
                            employees.get(pos).setStatus("0");
                        } else {
                            employees.get(pos).setStatus("1");
                        }
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
