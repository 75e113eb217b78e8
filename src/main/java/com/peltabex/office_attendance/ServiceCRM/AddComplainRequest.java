/*
 * Runs one screen that adds a complaint request, revisits an earlier one, shows one read-only, or
 * reassigns its employee, chosen by the "WhichPurpose" intent extra. onCreate binds the views and
 * sets up the mode. In the three editable modes it then runs a background request that fills the
 * employee, customer type, complaint type, state and customer spinners. Spinner listeners cascade
 * from state to city to locality by parent id, and a customer pick either clears the form or
 * fetches that customer's saved details. Address and coordinates come from the place picker,
 * customer details or location broadcasts received while resumed. The submit button checks the
 * fields before sending the complaint.
 */
package com.peltabex.office_attendance.ServiceCRM;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.model_classes.ComplainRequest;
import com.peltabex.office_attendance.model_classes.ComplainType;
import com.peltabex.office_attendance.model_classes.Customer;
import com.peltabex.office_attendance.model_classes.CustomerType;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.AssignableEmployee;
import com.peltabex.office_attendance.model_classes.HierarchyItem;
import com.peltabex.office_attendance.model_classes.Locality;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlacePicker;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoViewAttacher;

import java.util.ArrayList;

import jrizani.jrspinner.JRSpinner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddComplainRequest extends AppCompatActivity {
    /**
     * Labels for customerSpinner, in the same order as customerList, so a spinner position is also
     * a customerList index.
     */
    String[] customerNames;
    TextView complainDateView,checkInOutView,workStatusView,workDurationView,employeeRemarkView,fullAddressView;
    Toolbar toolbar;
    EditText complainerNameInput, mobileInput, optMobileInput, addressInput, complainInput, streetInput, otherCityInput,otherLocalityInput;
    JRSpinner employeeSpinner,customerTypeSpinner,complainTypeSpinner,stateSpinner,citySpinner,localitySpinner,customerSpinner;
    Button addRequestButton;
    LinearLayout otherViewLayout,otherLocalityLayout,otherCityLayout,mapButtonLayout;
    /**
     * Replaced with a fresh list each time the lookup response succeeds; selectedEmployee indexes
     * it in the same order as the employee spinner's labels.
     */
    ArrayList<AssignableEmployee> employees=new ArrayList<>();
    /**
     * position indexes complainList and comes from the "position" intent extra. customerTypeIndex
     * indexes customerTypes, and complainTypeIndex indexes filteredComplainTypes, not
     * allComplainTypes.
     */
    int selectedEmployee=0,position=0,customerTypeIndex=0, complainTypeIndex=0;
    /**
     * Filled from the "arrayList" intent extra in every mode except AddComplain, where it stays
     * empty and is never read.
     */
    ArrayList<ComplainRequest> complainList=new ArrayList<>();
    /**
     * latitude and longitude are kept as text. They are written by the place picker result or by
     * loaded customer details, and sent as they are, or empty if neither ran.
     */
    String workStatusText="",employeeId="", complainTypeId="", customerName ="",latitude="",longitude="";
    ArrayList<String> imageUrls=new ArrayList<>();
    /**
     * Empty when adding or revisiting. In reassign mode it holds the existing complaint id, and it
     * goes out as the seventh request argument.
     */
    String extraInfo="",fullAddressText,shortAddress;
    /**
     * Appended to by the lookup response and indexed by customer type spinner positions.
     */
    ArrayList<CustomerType> customerTypes=new ArrayList<CustomerType>();
    /**
     * Every complaint type with its customer type id. filteredComplainTypes is rebuilt from it
     * each time a customer type is picked.
     */
    ArrayList<ComplainType> allComplainTypes=new ArrayList<ComplainType>();
    ArrayList<ComplainType> filteredComplainTypes=new ArrayList<ComplainType>();
    /**
     * stateList holds the states in stateSpinner order. cityList and localityList hold all cities
     * and localities, each tagged with its parent id, and are never shown directly.
     */
    ArrayList<Locality> stateList=new ArrayList<>();
    ArrayList<HierarchyItem> cityList=new ArrayList<>();
    ArrayList<HierarchyItem> localityList=new ArrayList<>();
    ImageAdapter imageAdapter;
    RecyclerView imagesRecycler;
    TextInputLayout complainTypeLayout,addCustomerLayout,customerSpinLayout;
    ArrayList<HierarchyItem> stateList1=new ArrayList<>();
    /**
     * Named the other way round from their contents. cityOptions holds the localities offered for
     * the chosen city, and stateOptions holds the cities offered for the chosen state. Each stays
     * null until a state or city pick, or loadCustomerDetails, builds it.
     */
    ArrayList<Locality> cityOptions,stateOptions;
    /**
     * -1 means nothing chosen yet, and submitComplain then sends an empty id. selectedCity indexes
     * stateOptions and selectedLocality indexes cityOptions, not the full lists.
     */
    int selectedLocality=-1,selectedCity=-1,selectedState=-1;
    /**
     * Position in customerList. 0 is the "Add New Customer" placeholder, which means the name is
     * typed in by hand.
     */
    int customerIndex=0;
    /**
     * Set just before the place picker opens and cleared when its result (request code 1000) comes
     * back, so repeated taps meanwhile only show a toast.
     */
    boolean mapOpening=false;
    ArrayList<Customer> customerList=new ArrayList<Customer>();

    /**
     * Built once in onCreate and disconnected in onDestroy. The location settings check in the map
     * button handler needs it.
     */
    GoogleApiClient apiClient;

    /**
     *****************************************************
     * Find City name, locality name and Latitude and longitude as per current loctaion
     ******************************************************/
    double lat=0.0;
    double lng=0.0;
    /**
     * Registered for the "Update_Location_API" action only while the activity is resumed. A
     * broadcast whose "lat" extra is missing or exactly 0.0 leaves both lat and lng as they were.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getDoubleExtra("lat", 0.0) != 0.0) {
                lat = intent.getDoubleExtra("lat", 0.0);
                lng = intent.getDoubleExtra("lng", 0.0);
            }
        }
    };
    /**
     * Starts true, and nothing in this class sets it false, so cityNameReceiver acts on every
     * broadcast it gets.
     */
    boolean isPunched=true;
    /**
     * Handles "city_name" broadcasts while the activity is resumed. It shows the "cityName" extra
     * as the full address, then tries to select the state, city and locality whose names exactly
     * match the "state", "city" and "locality" extras. Each step is wrapped so that one failure
     * does not stop the next.
     */
    BroadcastReceiver cityNameReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isPunched) {
                isPunched = true;

                fullAddressView.setVisibility(View.VISIBLE);
                fullAddressView.setText(intent.getStringExtra("cityName"));
                /**
                 *****************************************************
                 * select state as per live location
                 ******************************************************/
                int poistionForState = findStateIndexByName(intent.getStringExtra("state"));
                if (poistionForState != -1) {
                    try {
                        // stateSpinner's items were built from stateList in the same order, so the
                        // stateList index doubles as the spinner position.
                        stateSpinner.setText(stateList.get(poistionForState).getName());
                        stateSpinner.setSelection(poistionForState);
                        selectedState = poistionForState;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                /**
                 *****************************************************
                 * select city as per live location
                 ******************************************************/
                int poistionForCity = findCityIndexByName(intent.getStringExtra("city"));
                if (poistionForCity != -1) {
                    try {
                        // An entry with id "0" is the free-text option. Picking it reveals the
                        // other-city input, and any other entry hides and clears that input.
                        if (!cityList.get(poistionForCity).getId().equals("0")) {
                            otherCityInput.setText("");
                            otherCityInput.setVisibility(View.GONE);
                            otherCityLayout.setVisibility(View.GONE);
                        } else {
                            otherCityInput.setVisibility(View.VISIBLE);
                            otherCityLayout.setVisibility(View.VISIBLE);
                        }

                        citySpinner.setText(cityList.get(poistionForCity).getName());
                        // poistionForCity indexes the full cityList, but selectedCity must index
                        // stateOptions, so it is looked up by id. findOptionIndexById gives 0 if
                        // stateOptions is still null or lacks the id.
                        selectedCity = findOptionIndexById(stateOptions, cityList.get(poistionForCity).getId());
                        citySpinner.setSelection(selectedCity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if(intent.hasExtra("city")&&intent.getStringExtra("city")!=null&&!intent.getStringExtra("city").equals("")){
                    try {
                        citySpinner.setText(cityList.get(cityList.size()-1).getName());
                        citySpinner.setSelection(cityList.size()-1);
                        selectedCity = findOptionIndexById(stateOptions, cityList.get(cityList.size()-1).getId());
                        otherCityInput.setVisibility(View.VISIBLE);
                        otherCityLayout.setVisibility(View.VISIBLE);
                        otherCityInput.setText(intent.getStringExtra("city"));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                /**
                 *****************************************************
                 * select locality as per live location
                 ******************************************************/
                int poistionForLocality = findLocalityIndexByName(intent.getStringExtra("locality"));
                // Same as the city step, but against localityList, with the result mapped into
                // cityOptions. Unlike the city step, no spinner selection index is set here, only
                // the shown text.
                if (poistionForLocality != -1) {
                    try {
                        if (!localityList.get(poistionForLocality).getId().equals("0")) {
                            otherLocalityInput.setText("");
                            otherLocalityInput.setVisibility(View.GONE);
                            otherLocalityLayout.setVisibility(View.GONE);
                        } else {
                            otherLocalityInput.setVisibility(View.VISIBLE);
                            otherLocalityLayout.setVisibility(View.VISIBLE);
                        }

                        localitySpinner.setText(localityList.get(poistionForLocality).getName());
                        selectedLocality = findOptionIndexById(cityOptions, localityList.get(poistionForLocality).getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if(intent.getStringExtra("locality")!=null&&!intent.getStringExtra("locality").equals("")){
                    try {
                        localitySpinner.setText(localityList.get(localityList.size()-1).getName());
                        selectedLocality = findOptionIndexById(cityOptions, localityList.get(localityList.size()-1).getId());
                        otherLocalityInput.setVisibility(View.VISIBLE);
                        otherLocalityLayout.setVisibility(View.VISIBLE);
                        otherLocalityInput.setText(intent.getStringExtra("locality"));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    };
    /**
     *****************************************************
     * load customer details
     ******************************************************/
    private void loadCustomerDetails(){
        // Fetches saved details for the customer at customerIndex using request code 128. It fills
        // the contact fields, address and coordinates, and rebuilds the city and locality option
        // lists for the customer's state and city. It needs customerList and the location lists
        // already filled by the lookup response.
        if(new DeviceStateHelper().isNetworkAvailable()) {

            AttendanceApiTask apiTask = new AttendanceApiTask(this, 128) {
                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    // The task's progress dialog is dismissed before parsing, so it closes even
                    // when the JSON turns out to be malformed.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // A null response leaves the form unchanged and shows no message.
                    if (this.response != null) {
                        try {
                            JSONObject root = new JSONObject(this.response);
                            if (root.getString("status").equals("true")) {
                                JSONObject record = root.getJSONObject("record");
                                mobileInput.setText(record.getString("mobile"));
                                optMobileInput.setText(record.getString("opt_mobile"));
                                streetInput.setText(record.getString("street"));
                                fullAddressView.setText(record.getString("address"));
                                latitude=(record.getString("latitude"));
                                longitude=(record.getString("longitude"));
                                // The id lookups return 0 when an id is not found.
                                // selectedLocality and selectedCity are overwritten below with
                                // indexes into the rebuilt option lists, and only selectedState
                                // keeps its full stateList index.
                                selectedLocality = findLocalityIndexById(record.getString("locality_id"));
                                selectedState = findStateIndexById(record.getString("state_id"));
                                selectedCity = findCityIndexById(record.getString("city_id"));


                                /** location spinner*/
                                cityOptions = new ArrayList<Locality>();
                                // Keeps every id "0" entry plus the localities whose parent is the
                                // record's city_id. Example: localityList [Other(0), A(5, parent
                                // 2), B(6, parent 3)] with city_id "2" gives [Other, A], and
                                // locality_id "5" then maps to selectedLocality 1.
                                for (int i = 0; i < localityList.size(); i++) {
                                    if (localityList.get(i).getId().equals("0")) {
                                        cityOptions.add(new Locality(localityList.get(i).getName(), localityList.get(i).getId()));
                                    } else if (record.getString("city_id").equals(localityList.get(i).getParentId())) {
                                        cityOptions.add(new Locality(localityList.get(i).getName(), localityList.get(i).getId()));

                                    }
                                }

                                String[] leaveType = new String[cityOptions.size()];
                                for (int i = 0; i < cityOptions.size(); i++) {
                                    leaveType[i] = cityOptions.get(i).getName();
                                }
                                // An empty option list leaves the spinner's earlier items in place
                                // instead of clearing them.
                                if (leaveType.length > 0) {
                                    localitySpinner.setItems(leaveType);
                                }
                                selectedLocality = findOptionIndexById(cityOptions, record.getString("locality_id"));
                                /** city spinner*/
                                stateOptions = new ArrayList<Locality>();
                                // The same filtering for cities, by the record's state_id, which
                                // builds the stateOptions that selectedCity and the city listener
                                // index into.
                                for (int i = 0; i < cityList.size(); i++) {
                                    if (cityList.get(i).getId().equals("0")) {
                                        stateOptions.add(new Locality(cityList.get(i).getName(), cityList.get(i).getId()));
                                    } else if (record.getString("state_id").equals(cityList.get(i).getParentId())) {
                                        stateOptions.add(new Locality(cityList.get(i).getName(), cityList.get(i).getId()));
                                    }
                                }

                                String[] stateType = new String[stateOptions.size()];
                                for (int i = 0; i < stateOptions.size(); i++) {
                                    stateType[i] = stateOptions.get(i).getName();
                                }
                                if (stateType.length > 0) {
                                    citySpinner.setItems(stateType);
                                }
                                selectedCity = findOptionIndexById(stateOptions, record.getString("city_id"));
                                /**state spinner set*/
                                stateSpinner.setText(record.getString("state"));
                                localitySpinner.setText(record.getString("locality"));
                                citySpinner.setText(record.getString("city"));

                            } else {
                                Toast.makeText(AddComplainRequest.this, root.getString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            // The only argument is the picked customer's id, and customerIndex is never 0 here
            // because the customer listener calls this only for other positions.
            apiTask.execute(customerList.get(customerIndex).getId());

        }else Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
    }
    /**
     *****************************************************
     * open map place picker
     ******************************************************/
    private void openPlacePicker() {
        // Request code 1000 ties the picker result to onActivityResult. If Play services throws,
        // the error is only printed and no result arrives.
        PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();

        try {
            startActivityForResult(builder.build(this), 1000);
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }

    }
    private void buildApiClient() {
        //This method is to build GooogleApiClient to get current location
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {

                        }


                        @Override
                        public void onConnectionSuspended(int i) {
                            apiClient.connect();
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            Log.d("Location error", "Location error " + connectionResult.getErrorMessage());
                        }
                    }).build();
            apiClient.connect();
        }
    }
    /**
     * Unlike the name lookups, a missing id gives 0 rather than -1, so an unknown id silently maps
     * to the first entry. Example: cityList ids ["0","4"] and id "9" give 0.
     */
    private int findCityIndexById(String id){
        for(int i=0;i<cityList.size();i++){
            if(id.equals(cityList.get(i).getId())){
                return i;
            }
        }
        return 0;
    }
    private int findLocalityIndexById(String id){
        for(int i=0;i<localityList.size();i++){
            if(id.equals(localityList.get(i).getId())){
                return i;
            }
        }
        return 0;
    }
    private int findStateIndexById(String id){
        for(int i=0;i<stateList.size();i++){
            if(id.equals(stateList.get(i).getId())){
                return i;
            }
        }
        return 0;
    }
    /**
     * Used in reassign mode to point selectedEmployee at the complaint's current employee. An id
     * that is not in the list falls back to the first employee.
     */
    private int findEmployeeIndexById(String id){
        for(int i=0;i<employees.size();i++){
            if(id.equals(employees.get(i).getEmpId())){
                return i;
            }
        }
        return 0;
    }
    /**
     * Returns 0 for a null list or a missing id, so callers always get a usable index when the
     * list is non-empty.
     */
    private int findOptionIndexById(ArrayList<Locality> options, String id){
        if(options!=null){
            for(int i=0;i<options.size();i++){
                if(id.equals(options.get(i).getId())){
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     *****************************************************
     * submit complain data
     ******************************************************/
    private void submitComplain(){
        // Picks the customer name and the type ids, then sends every field with request code 112.
        // On a "true" status it shows the server message and closes the screen, and otherwise it
        // shows the message and stays.
        if(new DeviceStateHelper().isNetworkAvailable()) {
            // Placeholder customer 0 means a new customer, so the typed name is used; otherwise
            // the picked customer's label is sent.
            if(customerIndex==0) customerName=complainerNameInput.getText().toString().trim();
            else customerName=customerSpinner.getText().toString();

            // In reassign mode the customer type and complaint type spinners are disabled, so the
            // ids come from the stored complaint and not from spinner picks.
            if (getIntent().getStringExtra("WhichPurpose").equals("reassignComplain")) {
                employeeId=complainList.get(position).getCustomerTypeId();
                complainTypeId=complainList.get(position).getComplainTypeId();
                }
            else {
                // These indexes are set by the type listeners. filteredComplainTypes is filled
                // only after a customer type has been picked.
                employeeId=customerTypes.get(customerTypeIndex).getId();
                complainTypeId=filteredComplainTypes.get(complainTypeIndex).getId();
            }
            AttendanceApiTask apiTask = new AttendanceApiTask(AddComplainRequest.this, 112) {
                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (this.response != null) {
                        try {
                            JSONObject root = new JSONObject(this.response);
                            String status = root.getString("status");
                            if (status.equals("true")) {
                                Toast.makeText(AddComplainRequest.this, root.getString("message"), Toast.LENGTH_SHORT).show();
                                // finish() runs only on success, so a rejected request keeps the
                                // entered data on screen for a retry.
                                finish();
                            } else {
                                Toast.makeText(AddComplainRequest.this, root.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            };
            // The argument order here is the order the request task expects, so new fields must be
            // added at the matching place. selectedLocality indexes cityOptions, selectedCity
            // indexes stateOptions and selectedState indexes stateList. They are set, and the
            // filtered lists built, by a state or city pick or by loadCustomerDetails; reassign
            // mode makes neither, so they stay -1 and it sends empty ids. employeeId carries a
            // customer type id in both branches above; the assigned employee goes separately as
            // employees.get(selectedEmployee).getEmpId().
            apiTask.execute(customerName,mobileInput.getText().toString().trim(), optMobileInput.getText().toString().trim(),employees.get(selectedEmployee).getEmpId(),fullAddressView.getText().toString().trim(), complainInput.getText().toString().trim(),extraInfo,employeeId,complainTypeId,String.valueOf(latitude),String.valueOf(longitude),otherLocalityInput.getText().toString().trim(),selectedLocality<0?"":cityOptions.get(selectedLocality).getId(),otherCityInput.getText().toString().trim(),selectedCity<0?"":stateOptions.get(selectedCity).getId(),selectedState<0?"":stateList.get(selectedState).getId(),streetInput.getText().toString().trim());
        } else
            Toast.makeText(AddComplainRequest.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();



    }
//    State City Locality
    public int findStateIndexByName(String city) {

        // Exact, case-sensitive name match. It returns -1 for a null name or no match, which
        // cityNameReceiver checks before selecting anything.
        if(city!=null){
            for (int i = 0; i < this.stateList.size(); i++) {
                if (city.equals(this.stateList.get(i).getName())) {
                    return i;
                }
            }}
        return -1;
    }
    public int findCityIndexByName(String city) {

        // Same contract as findStateIndexByName, over the full cityList.
        if(city!=null){
            for (int i = 0; i < this.cityList.size(); i++) {
                if (city.equals(this.cityList.get(i).getName())) {
                    return i;
                }
            }}
        return -1;
    }
    public int findLocalityIndexByName(String city) {

        // Same contract, over the full localityList.
        if(city!=null){
            for (int i = 0; i < this.localityList.size(); i++) {
                if (city.equals(this.localityList.get(i).getName())) {
                    return i;
                }
            }}
        return -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the place picker's code 1000 is handled, and mapOpening is cleared whatever the
        // result. Results for code 199 from the location settings dialog get no handling here.
        if (requestCode ==1000) {
            mapOpening=false;
            if (resultCode == RESULT_OK) {
                Place place = PlacePicker.getPlace(data, this);
                latitude=String.valueOf(place.getLatLng().latitude);
                longitude=String.valueOf(place.getLatLng().longitude);
                // String.format with "%s" turns a null address into the text "null". Any
                // apostrophes are then removed, so "O'Neil Road" becomes "ONeil Road".
                fullAddressText=""+String.format("%s", place.getAddress());
                if(fullAddressText.contains("'")){
                    shortAddress = fullAddressText.replaceAll("'", "");
                }else shortAddress=fullAddressText;
                fullAddressView.setText(shortAddress);




            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views are bound first because the mode branches below write to them. buildApiClient
        // runs before any map tap can use the client.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_complain_request);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        complainerNameInput=(EditText)findViewById(R.id.edtOfcComplainerName);
        mobileInput=(EditText)findViewById(R.id.edtMobileNumber);
        optMobileInput=(EditText)findViewById(R.id.edtOptMobileNumber);
        addressInput=(EditText)findViewById(R.id.edtAddress);
        complainInput=(EditText)findViewById(R.id.edtComplain);
        employeeSpinner=(JRSpinner)findViewById(R.id.spinForEmployee);
        complainTypeSpinner=(JRSpinner)findViewById(R.id.spinForComplainType);
        customerTypeSpinner=(JRSpinner)findViewById(R.id.spinForCustomerType);
        customerSpinner=(JRSpinner)findViewById(R.id.spinForCustomer);
        addRequestButton=(Button) findViewById(R.id.btnAddRequest);
        otherViewLayout=(LinearLayout) findViewById(R.id.linearViewOther);
        complainDateView=(TextView) findViewById(R.id.txtComplainDate);
        checkInOutView=(TextView) findViewById(R.id.txtCheckInOut);
        workStatusView=(TextView) findViewById(R.id.txtWorkStatus);
        workDurationView=(TextView) findViewById(R.id.txtWorkDuration);
        employeeRemarkView=(TextView) findViewById(R.id.txtEmpRemark);
        complainTypeLayout=(TextInputLayout) findViewById(R.id.tilComplainType);
        addCustomerLayout=(TextInputLayout)findViewById(R.id.tilAddCustomer);
        customerSpinLayout=(TextInputLayout)findViewById(R.id.tilCustomerSpin);

        otherCityLayout=(LinearLayout)findViewById(R.id.lnrOtherCityName);
        otherLocalityLayout=(LinearLayout)findViewById(R.id.lnrOtherLocalityName);
        mapButtonLayout=(LinearLayout)findViewById(R.id.lnrForOfficeLocationOnMap);
        stateSpinner=(JRSpinner)findViewById(R.id.spinForState);
        citySpinner=(JRSpinner)findViewById(R.id.spinForCity);
        localitySpinner=(JRSpinner)findViewById(R.id.spinForLocality);
        otherCityInput=(EditText)findViewById(R.id.edtOtherCity);
        otherLocalityInput=(EditText)findViewById(R.id.edtOtherLocality);
        fullAddressView=(TextView) findViewById(R.id.edtFullAddress);
        streetInput=(EditText)findViewById(R.id.edtStreet);

        imagesRecycler=(RecyclerView)findViewById(R.id.recyclerViewForImages);
        LinearLayoutManager mManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        imagesRecycler.setLayoutManager(mManager);
        buildApiClient();
        // A missing "WhichPurpose" extra makes these equals calls throw, so the caller must always
        // supply it.
        if(getIntent().getStringExtra("WhichPurpose").equals("AddComplain")){
            getSupportActionBar().setTitle("Add Complain Request");
            addRequestButton.setVisibility(View.VISIBLE);
            otherViewLayout.setVisibility(View.GONE);
            extraInfo="";

        }else if(getIntent().getStringExtra("WhichPurpose").equals("revisitComplain")){
            complainList=(ArrayList<ComplainRequest>) getIntent().getSerializableExtra("arrayList");
            position =getIntent().getIntExtra("position",position);
            getSupportActionBar().setTitle("Add Complain Request");
            addRequestButton.setVisibility(View.VISIBLE);
            otherViewLayout.setVisibility(View.GONE);
            extraInfo="";
            complainerNameInput.setText(complainList.get(position).getComplainerName());
            mobileInput.setText(complainList.get(position).getMobile());
            if(!complainList.get(position).getOptMobile().equals("0")) optMobileInput.setText(complainList.get(position).getOptMobile());
            addressInput.setText(complainList.get(position).getAddress());

        } else {
            complainList=(ArrayList<ComplainRequest>) getIntent().getSerializableExtra("arrayList");
            position =getIntent().getIntExtra("position",position);
            getSupportActionBar().setTitle("View Complain Request");
            otherViewLayout.setVisibility(View.VISIBLE);
            complainerNameInput.setEnabled(false);
            mobileInput.setEnabled(false);
            optMobileInput.setEnabled(false);
            complainTypeSpinner.setEnabled(false);
            customerTypeSpinner.setEnabled(false);
            citySpinner.setEnabled(false);
            stateSpinner.setEnabled(false);
            localitySpinner.setEnabled(false);
            streetInput.setEnabled(false);
            mapButtonLayout.setEnabled(false);
            complainTypeLayout.setVisibility(View.VISIBLE);
            customerSpinLayout.setVisibility(View.GONE);
            // Reassign is the only read-only mode that keeps the employee spinner and the submit
            // button, and it sends the complaint id as extraInfo.
            if (getIntent().getStringExtra("WhichPurpose").equals("reassignComplain")){
                employeeSpinner.setEnabled(true);
                addRequestButton.setVisibility(View.VISIBLE);
                addRequestButton.setText("Reassign Employee");
                extraInfo=complainList.get(position).getComplainId();
            } else {
                // In plain view the employee is shown in the same "name/mobile" form the spinner
                // labels use.
                addRequestButton.setVisibility(View.GONE);
                employeeSpinner.setText(complainList.get(position).getEmployeeName()+"/"+complainList.get(position).getEmployeeMobile());
                employeeSpinner.setEnabled(false);
            }
            addressInput.setEnabled(false);
            complainInput.setEnabled(false);
            fullAddressView.setText(complainList.get(position).getAddress());
            streetInput.setText(complainList.get(position).getStreet());
            localitySpinner.setText(complainList.get(position).getLocality());
            stateSpinner.setText(complainList.get(position).getState());
            citySpinner.setText(complainList.get(position).getCity());

            customerTypeSpinner.setText(complainList.get(position).getCustomerType());
            complainTypeSpinner.setText(complainList.get(position).getComplainType());
            complainerNameInput.setText(complainList.get(position).getComplainerName());
            mobileInput.setText(complainList.get(position).getMobile());
            if(!complainList.get(position).getOptMobile().equals("0")) optMobileInput.setText(complainList.get(position).getOptMobile());
            addressInput.setText(complainList.get(position).getAddress());
            complainInput.setText(complainList.get(position).getComplain());
            complainDateView.setText(complainList.get(position).getComplainDate());
            if(complainList.get(position).getWorkDuration().equals("0")) workDurationView.setText(complainList.get(position).getWorkDuration()+" hrs");
            else workDurationView.setText(complainList.get(position).getWorkDuration()+" hrs");

            // Check-in codes "0", "1" and "2" map to fixed texts, and any other value leaves the
            // view's text unchanged.
            switch (complainList.get(position).getCheckInStatus()) {
                case "0":
                    checkInOutView.setText("Not check in yet");
                    break;
                case "1":
                    checkInOutView.setText("Check IN");
                    break;
                case "2":
                    checkInOutView.setText("Check OUT");
                    break;
            }
            if(complainList.get(position).getEmployeeRemark().equals("")) employeeRemarkView.setText("");
            else employeeRemarkView.setText("Employee Remark - "+complainList.get(position).getEmployeeRemark());
            // Work status codes "0" to "3" set the text and colour. Any other code leaves
            // workStatusText empty, so the view is cleared.
            switch (complainList.get(position).getWorkStatus()) {
                case "0":
                    workStatusText="Work not started yet";
                    workStatusView.setTextColor(getResources().getColor(R.color.red));
                    break;
                case "1":
                    workStatusText="Work in progress";
                    workStatusView.setTextColor(getResources().getColor(R.color.samajcolorprimary));
                    break;
                case "2":
                    workStatusText="Work completed";
                    workStatusView.setTextColor(getResources().getColor(R.color.green));
                    break;
                case "3":
                    workStatusText="Work not attempted";
                    workStatusView.setTextColor(getResources().getColor(R.color.pink_color));
                    break;
            }
            workStatusView.setText(workStatusText);
            // Image names are comma-separated and each is prefixed with the complaint's image
            // path. Example: path P and "a.jpg,b.jpg" give P+"a.jpg" and P+"b.jpg".
            if(!complainList.get(position).getImages().equals("")) {
                String[] imageUrlStrings = complainList.get(position).getImages().split(",");
                for (String imageUrl : imageUrlStrings) {

                    imageUrls.add(complainList.get(position).getImagePath()+imageUrl);
                }
                imageAdapter=new ImageAdapter(this,imageUrls);
                imagesRecycler.setAdapter(imageAdapter);
            } else imagesRecycler.setVisibility(View.GONE);

        }

        mapButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With GPS off, a tap only asks Play services to check location settings, and the
                // picker is not opened, so a second tap is needed once GPS is on.
                final LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
                if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
                    LocationRequest mLocationRequest = LocationRequest.create();
                    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    // These intervals only describe the request being checked against the
                    // settings, and no updates are requested here.
                    mLocationRequest.setInterval(30 * 1000L);
                    mLocationRequest.setFastestInterval(5 * 1000L);

                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                            .addLocationRequest(mLocationRequest);
                    // setAlwaysShow asks for the enable-location dialog to be shown directly
                    // rather than as a choice the user has to confirm first.
                    builder.setAlwaysShow(true);
                    LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build())
                            .setResultCallback(new ResultCallback<LocationSettingsResult>() {

                        @Override
                        public void onResult(LocationSettingsResult locationSettingsResult) {
                            final Status status = locationSettingsResult.getStatus();

                            switch (status.getStatusCode()) {
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                                    try {
                                        // RESOLUTION_REQUIRED shows the system dialog, and other
                                        // status codes need no action. The error is ignored
                                        // because the user can simply tap again.
                                        status.startResolutionForResult(AddComplainRequest.this, 199);
                                    } catch (IntentSender.SendIntentException e) {
                                        // Ignore the error.
                                    }
                                    break;
                            }
                        }
                    });
                } else if(!mapOpening){
                    mapOpening=true;
                    openPlacePicker();
                } else Toast.makeText(AddComplainRequest.this,"Map is opening...",Toast.LENGTH_SHORT).show();
            }
        });

        if(new DeviceStateHelper().isNetworkAvailable()){
            // The lookup data is fetched only in the three editable modes. Plain view shows stored
            // texts, so it never needs the lists.
            if(getIntent().getStringExtra("WhichPurpose").equals("AddComplain")||getIntent().getStringExtra("WhichPurpose").equals("reassignComplain")||getIntent().getStringExtra("WhichPurpose").equals("revisitComplain")){
                AttendanceApiTask apiTask = new AttendanceApiTask(this, 108) {
                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        if(progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if(this.response!=null) {
                            try {
                                JSONObject root = new JSONObject(this.response);
                                String status = root.getString("status");
                                if (status.equals("true")) {
                                    // Only employees is replaced. The type, location and customer
                                    // lists are appended to, which relies on this response
                                    // arriving once per activity instance.
                                    employees = new ArrayList<>();
                                    JSONArray records = root.getJSONArray("result");
                                    String []list=new String[records.length()];
                                    for (int i = 0; i < records.length(); i++) {
                                        JSONObject record = records.getJSONObject(i);
                                        AssignableEmployee employee = new AssignableEmployee(record.getString("photo"), record.getString("empid"), record.getString("fname"), record.getString("mobile_one"), record.getString("status"));
                                        // The "fname/mobile" label format must match the text
                                        // built in reassign mode, so that the current employee
                                        // displays the same way.
                                        list[i]=(record.getString("fname"))+"/"+(record.getString("mobile_one"));
                                        employees.add(employee);
                                    }

                                    employeeSpinner.setItems(list);

                                    JSONArray customerTypeRecords = root.getJSONArray("customer_type_array");
                                    String []customerTypeArray=new String[customerTypeRecords.length()];
                                    for (int i = 0; i < customerTypeRecords.length(); i++) {
                                        JSONObject record = customerTypeRecords.getJSONObject(i);
                                        CustomerType customerTypeItem = new CustomerType(record.getString("id"), record.getString("customer_type"));
                                        customerTypeArray[i]=(record.getString("customer_type"));
                                        customerTypes.add(customerTypeItem);
                                    }
                                    customerTypeSpinner.setItems(customerTypeArray);

                                    JSONArray complainTypeRecords = root.getJSONArray("complain_type_array");
                                    String []complainTypeArray=new String[complainTypeRecords.length()];
                                    for (int i = 0; i < complainTypeRecords.length(); i++) {
                                        JSONObject record = complainTypeRecords.getJSONObject(i);
                                        ComplainType complainTypeItem = new ComplainType(record.getString("id"), record.getString("customer_type_id"), record.getString("complain_type"));
                                        complainTypeArray[i]=(record.getString("complain_type"));
                                        allComplainTypes.add(complainTypeItem);
                                    }
                                    complainTypeSpinner.setItems(complainTypeArray);

                                    /**location group*/
                                    JSONArray stateBrach = root.getJSONArray("stateList");
                                    JSONArray cityBrach = root.getJSONArray("cityList");
                                    JSONArray localityBrach = root.getJSONArray("locationList");
                                    for (int i = 0; i < stateBrach.length(); i++) {
                                        JSONObject def = stateBrach.getJSONObject(i);
                                        stateList.add(new Locality(def.getString("state"), def.getString("state_id")));
                                    }
                                    for (int i = 0; i < cityBrach.length(); i++) {
                                        JSONObject def = cityBrach.getJSONObject(i);
                                        cityList.add(new HierarchyItem(def.getString("cityName"), def.getString("cityId"),def.getString("state_id")));
                                    }

                                    for (int i = 0; i < localityBrach.length(); i++) {
                                        JSONObject def = localityBrach.getJSONObject(i);
                                        localityList.add(new HierarchyItem(def.getString("location"), def.getString("locationId"),def.getString("city_id")));
                                    }
                                    String[] stateType = new String[stateList.size()];
                                    String[] cityType = new String[cityList.size()];
                                    String[] locType = new String[localityList.size()];


                                    for (int i = 0; i < stateList.size(); i++) {
                                        stateType[i] = stateList.get(i).getName();
                                    }
                                    for (int i = 0; i < cityList.size(); i++) {
                                        cityType[i] = cityList.get(i).getName();
                                    }
                                    for (int i = 0; i < localityList.size(); i++) {
                                        locType[i] = localityList.get(i).getName();
                                    }
                                    // Only the state spinner is filled here. City and locality
                                    // items come from the cascading pick listeners or from
                                    // loadCustomerDetails.
                                    stateSpinner.setItems(stateType);
                                    /**load customer list*/
                                    JSONArray customerBrach = root.getJSONArray("customer_list");
                                    // The placeholder at index 0, with id "0", is what makes
                                    // customerIndex 0 mean "new customer" throughout the class.
                                    Customer customer=new Customer("0","Add New Customer");
                                    customerList.add(customer);
                                    for (int i = 0; i < customerBrach.length(); i++) {
                                        JSONObject record = customerBrach.getJSONObject(i);
                                        Customer customer1=new Customer(record.getString("id"),record.getString("name"));
                                        customerList.add(customer1);
                                    }
                                    customerNames=new String[customerList.size()];
                                    for(int i=0;i<customerList.size();i++){
                                        customerNames[i]=customerList.get(i).getName();
                                    }
                                    customerSpinner.setItems(customerNames);
                                    /**select employee in reassign mode*/
                                    if (getIntent().getStringExtra("WhichPurpose").equals("reassignComplain")) {
                                        employeeSpinner.setText(AddComplainRequest.this.complainList.get(position).getEmployeeName()+"/"+AddComplainRequest.this.complainList.get(position).getEmployeeMobile());
                                        selectedEmployee=findEmployeeIndexById(AddComplainRequest.this.complainList.get(position).getEmployeeId());
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                // Request code 108 takes no real parameter, so an empty string is passed.
                apiTask.execute("");
            }

        }else Toast.makeText(AddComplainRequest.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

        employeeSpinner.setOnItemClickListener(new JRSpinner.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Spinner positions line up with employees because both were built in one loop.
                selectedEmployee=position;
            }
        });

        citySpinner.setOnItemClickListener(new JRSpinner.OnItemClickListener() {

            @Override
            public void onItemClick(int poistion) {
                // A city pick clears the locality items and shows or hides the other-city input
                // for the id "0" entry. It then rebuilds cityOptions from the localities under
                // that city, which needs stateOptions built by an earlier state pick or
                // loadCustomerDetails.
                localitySpinner.setItems(null);
                if(!stateOptions.get(poistion).getId().equals("0")){
                    otherCityInput.setText("");
                    otherCityInput.setVisibility(View.GONE);
                    otherCityLayout.setVisibility(View.GONE);
                } else{
                    otherCityInput.setVisibility(View.VISIBLE);
                    otherCityLayout.setVisibility(View.VISIBLE);
                }
                selectedCity=poistion;
                /** location spinner*/
                cityOptions = new ArrayList<Locality>();
                for (int i = 0; i < localityList.size(); i++) {
                    if (localityList.get(i).getId().equals("0")) {
                        cityOptions.add(new Locality(localityList.get(i).getName(), localityList.get(i).getId()));
                    } else if (stateOptions.get(poistion).getId().equals(localityList.get(i).getParentId())) {
                        cityOptions.add(new Locality(localityList.get(i).getName(), localityList.get(i).getId()));

                    }
                }

                String[] leaveType = new String[cityOptions.size()];
                for (int i = 0; i < cityOptions.size(); i++) {
                    leaveType[i] = cityOptions.get(i).getName();
                }
                if (leaveType.length > 0) {
                    localitySpinner.setItems(leaveType);
                }
                Log.e("Pos_City", "" + stateOptions.get(selectedCity).getId());

            }
        });
        stateSpinner.setOnItemClickListener(new JRSpinner.OnItemClickListener() {

            @Override
            public void onItemClick(int poistion) {
                citySpinner.setItems(null);
                localitySpinner.setItems(null);
                selectedState=poistion;
                /** city spinner*/
                stateOptions = new ArrayList<Locality>();
                for (int i = 0; i < cityList.size(); i++) {
                    if (cityList.get(i).getId().equals("0")) {
                        stateOptions.add(new Locality(cityList.get(i).getName(), cityList.get(i).getId()));
                    } else if (stateList.get(poistion).getId().equals(cityList.get(i).getParentId())) {
                        stateOptions.add(new Locality(cityList.get(i).getName(), cityList.get(i).getId()));

                    }
                }

                String[] stateType = new String[stateOptions.size()];
                for (int i = 0; i < stateOptions.size(); i++) {
                    stateType[i] = stateOptions.get(i).getName();
                }
                if (stateType.length > 0) {
                    citySpinner.setItems(stateType);
                }

            }
        });
        localitySpinner.setOnItemClickListener(new JRSpinner.OnItemClickListener() {

            @Override
            public void onItemClick(int poistion) {
                selectedLocality=poistion;
                if(!cityOptions.get(poistion).getId().equals("0")){
                    otherLocalityInput.setText("");
                    otherLocalityInput.setVisibility(View.GONE);
                    otherLocalityLayout.setVisibility(View.GONE);
                } else{
                    otherLocalityInput.setVisibility(View.VISIBLE);
                    otherLocalityLayout.setVisibility(View.VISIBLE);
                }

            }
        });
        customerSpinner.setOnItemClickListener(new JRSpinner.OnItemClickListener() {

            @Override
            public void onItemClick(int poistion) {
                customerIndex=poistion;
                if(customerIndex==0) {
                    addCustomerLayout.setVisibility(View.VISIBLE);
                    complainerNameInput.setText("");
                    mobileInput.setText("");
                    optMobileInput.setText("");
                    fullAddressView.setText("");
                    otherCityInput.setText("");
                    otherLocalityInput.setText("");
                    streetInput.setText("");
                    citySpinner.clear();
                    localitySpinner.clear();
                    stateSpinner.clear();
                }else {
                    addCustomerLayout.setVisibility(View.GONE);
                    loadCustomerDetails();
                }
            }
        });
        addRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mobileInput.getText().toString().trim().equals("")||mobileInput.getText().toString().trim().length()!=10) {
                    Toast.makeText(AddComplainRequest.this, "Enter Valid Mobile Number", Toast.LENGTH_SHORT).show();
                }else if ( complainInput.getText().toString().trim().equals("")) {
                    Toast.makeText(AddComplainRequest.this, "Enter Complain", Toast.LENGTH_SHORT).show();
                } else if (employeeSpinner.getText().toString().equals("")) {
                    Toast.makeText(AddComplainRequest.this, "Select Employee", Toast.LENGTH_SHORT).show();
                }
                else if (customerTypeSpinner.getText().toString().equals("")) {
                    Toast.makeText(AddComplainRequest.this, "Select Customer Type", Toast.LENGTH_SHORT).show();
                }
                else if (complainTypeSpinner.getText().toString().equals("")) {
                    Toast.makeText(AddComplainRequest.this, "Select Complain Type", Toast.LENGTH_SHORT).show();
                }
                else if (streetInput.getText().toString().trim().equals("")) {
                    Toast.makeText(AddComplainRequest.this, "Enter Street", Toast.LENGTH_SHORT).show();
                }
                else if (stateSpinner.getText().toString().equals("")) {
                    Toast.makeText(AddComplainRequest.this, "Select State", Toast.LENGTH_SHORT).show();
                }
                else if (citySpinner.getText().toString().equals("")) {
                    Toast.makeText(AddComplainRequest.this, "Select City", Toast.LENGTH_SHORT).show();
                }
                else if (localitySpinner.getText().toString().equals("")) {
                    Toast.makeText(AddComplainRequest.this, "Select Locality", Toast.LENGTH_SHORT).show();
                }
                else  if (fullAddressView.getText().toString().equals("")) {
                    Toast.makeText(AddComplainRequest.this, "Click GPS icon to get your location", Toast.LENGTH_SHORT).show();
                }else  if(customerIndex==0&&complainerNameInput.getText().toString().trim().equals("")) {
                    Toast.makeText(AddComplainRequest.this, "Enter Customer Name", Toast.LENGTH_SHORT).show();
                }else submitComplain();

            }
        });
        customerTypeSpinner.setOnItemClickListener(new JRSpinner.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                if (filteredComplainTypes != null) {
                    complainTypeSpinner.clear();
                    filteredComplainTypes.clear();
                }
                complainTypeLayout.setVisibility(View.VISIBLE);
                customerTypeIndex=position;
                for(int i=0;i<allComplainTypes.size();i++){
                    if(customerTypes.get(position).getId().equals(allComplainTypes.get(i).getCustomerTypeId())){
                        ComplainType complainTypeItem = new ComplainType(allComplainTypes.get(i).getId(), allComplainTypes.get(i).getComplainType());
                        filteredComplainTypes.add(complainTypeItem);
                    }
                }
                String []complainTypeArray=new String[filteredComplainTypes.size()];
                for (int i = 0; i < filteredComplainTypes.size(); i++) {
                    complainTypeArray[i]=(filteredComplainTypes.get(i).getComplainType());
                }
                complainTypeSpinner.setItems(complainTypeArray);
            }
        });
        complainTypeSpinner.setOnItemClickListener(new JRSpinner.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                // Indexes filteredComplainTypes, which matches the spinner items set by the
                // customer type listener.
                complainTypeIndex=position;

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (apiClient != null) {
            apiClient.disconnect();
        }
        try {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }}catch (Exception e){}
        try {
            if (cityNameReceiver != null) {
                unregisterReceiver(cityNameReceiver);
            }}catch (Exception e){}


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume, so broadcasts are only handled while the screen
        // is in front. The empty catches cover receivers that are not registered.
        super.onPause();
        try {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }}catch (Exception e){}
        try {
            if (cityNameReceiver != null) {
                unregisterReceiver(cityNameReceiver);
            }}catch (Exception e){}
    }
    @Override
    protected void onResume() {
        // Registered on every resume and removed on every pause, which keeps registrations
        // balanced across repeated pause and resume cycles.
        super.onResume();
        registerReceiver(broadcastReceiver,new IntentFilter("Update_Location_API"));
        registerReceiver(cityNameReceiver,new IntentFilter("city_name"));

    }
    /**
     * Shows the complaint's image URLs in the horizontal list. Tapping one opens it full-screen
     * with pinch zoom.
     */
    private class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
        ArrayList<String> imageUrls;



        Context context;

        class ImageViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            public ImageViewHolder(View itemLayout) {
                super(itemLayout);
                imageView=(ImageView) itemLayout.findViewById(R.id.imageView);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The adapter position at tap time picks the URL, so the view holder
                        // stores no URL of its own.
                        int x = getLayoutPosition();
                        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                        dialog.setContentView(R.layout.dialog_full_image);
                        ImageView imageViews = (ImageView) dialog.findViewById(R.id.imgViewFullImage);
                        // The same drawable serves as placeholder and error image, so a failed
                        // load still shows something.
                        Picasso.get().load(imageUrls.get(x)).placeholder(getResources().getDrawable(R.drawable.no_profile_pic_available_)).error(getResources().getDrawable(R.drawable.no_profile_pic_available_)).into(imageViews);
                        dialog.show();
                        // The zoom helper is attached after show() and then refreshed, so it works
                        // on the image view once it is inside the shown dialog.
                        PhotoViewAttacher photoViewer = new PhotoViewAttacher(imageViews);
                        photoViewer.update();
                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            return imageUrls.size();
        }

        @Override
        public void onBindViewHolder(ImageViewHolder imageViewHolder, int i) {
            loadImage(imageViewHolder, i);
        }

        /**
         * Keeps the caller's list reference, so it shares the activity's imageUrls list.
         */
        ImageAdapter( Context context,ArrayList<String> imgUrls){
            this.context = context;
            imageUrls=imgUrls;

        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup);
        }

        public ImageViewHolder createHolder(ViewGroup parent) {
            // attachToRoot is false because RecyclerView adds the item view itself.
            ImageViewHolder ivh = new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.image_view_layoyt, parent, false));
            return ivh;
        }

        public void loadImage(final ImageViewHolder holder, final int position) {
            try {
                // Load errors are only printed, and the item's image view is left as it was.
                Picasso.get().load(imageUrls.get(position)).into(holder.imageView);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
}
