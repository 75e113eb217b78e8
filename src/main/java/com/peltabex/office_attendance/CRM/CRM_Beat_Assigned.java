/*
 * Lets a user assign beats (localities) to the employees returned for them, and posts those
 * assignments to a server. onCreate reads the user's ids from the first user_detail row. It then
 * queues two Volley POSTs: one for the state, city and location lists, and one for the employee
 * list and the user's level. Tapping an employee selects it. At level "1" the user then picks a
 * state and a city and the matching locations are listed; at any other level the beats are fetched
 * from the server. BeatAdapter keeps the selected employee's beat id list in step with its check
 * boxes, and SubmitData turns every non-empty list into a JSON array for submitBeatAssignments.
 */
package com.peltabex.office_attendance.CRM;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.peltabex.office_attendance.CRM_Map.AppLocationService;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.ContactDetails;
import com.peltabex.office_attendance.model_classes.GPSTrackerJustForLatLong;
import com.peltabex.office_attendance.model_classes.HierarchyItem;
import com.peltabex.office_attendance.model_classes.Locality;
import com.peltabex.office_attendance.model_classes.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CRM_Beat_Assigned extends AppCompatActivity {

    AttendanceDbHelper dbHelper;
    /**
     * Filled from the first user_detail row in onCreate. empId is sent as the requesting user on
     * each request, tkcId goes with the employee request, and userId is copied into every
     * submitted assignment.
     */
    String empId="",userId="",tkcId="",officeId="",officeCategoryId="";
    GPSTrackerJustForLatLong gpsTracker;
    AppLocationService locationService;
    double latitude=0.0,longitude = 0.0;
    /**
     * States for the spinner, built by loadLocationData with a "Select State" entry of id "0" at
     * index 0, so spinner positions map directly onto this list.
     */
    ArrayList<Locality> states;
    /**
     * cities holds every city with its state id as parent. allLocations holds either all locations
     * with their city id as parent, or the beats from loadBeatList with parent "0". citiesForState
     * and beatsInCity are the filtered lists behind the city spinner and the beat list.
     */
    ArrayList<HierarchyItem> cities,allLocations,citiesForState,beatsInCity;
    /**
     * Ids of the current spinner choices; "0" means the placeholder entry is chosen.
     */
    String selectedStateId="",selectedCityId="";
    Spinner stateSpinner,citySpinner;
    ListView beatListView,employeeListView;
    /**
     * Employee id chosen in EmployeeAdapter; BeatAdapter uses it to find whose beat ids to show
     * and update. It is empty until a row is tapped.
     */
    String selectedEmpId="";
    ArrayList<ContactDetails> employees;
    LinearLayout beatListLayout;
    RelativeLayout stateLayout,cityLayout;
    private Toolbar toolbar;
    /**
     * Level from the last entry of user_level_count. "1" sends an employee tap down the state and
     * city path; any other value fetches the beat list from the server.
     */
    String userLevel = "";
    /**
     * Raw comma-separated beat ids of the employee currently being parsed in loadEmployeeList.
     */
    String beatIds = "";
    /**
     * beatList is the parsed beat ids for one employee during parsing. selectedBeatIds is rebuilt
     * on each beat check-box click and then handed to the selected employee.
     */
    ArrayList<String> beatList,selectedBeatIds;
    /**
     * Parallel arrays indexed like the employee response. Slot i holds employee i's field, or ""
     * when the server sent null or an empty string.
     */
    String[] empIds, empNames;
    String[] mobileNumbers;
    String[] designationIds;
    String[] designationNames;
    /**
     * Payload built by SubmitData and read by the getParams in submitBeatAssignments when Volley
     * builds the request body.
     */
    JSONArray beatDetails;

    /**
     * Has the single View parameter that a layout onClick handler needs, and simply leaves the
     * screen the way Back does.
     */
    public void CancelForm(View view)
    {
        onBackPressed();
    }
    /**
     * Collects one JSON object per employee whose beat id list is non-empty and posts them all in
     * one request. For an employee with beat ids ["12","15"], the object is {"empid": that
     * employee's id, "userid": the user's id, "beatid": "12,15"}. Employees with an empty list are
     * left out, so clearing all of an employee's beats sends nothing for that employee.
     */
    public void SubmitData(View view)
    {
        try
        {
            if(employees.size()>0)
            {
                // A fresh array on each call with employees present, so objects from an earlier
                // submit are not included again.
                beatDetails = new JSONArray();
                for (int i=0;i<employees.size();i++)
                {
                    if(employees.get(i).getBeatIds().size()>0)
                    {
                        String separator = ",";
                        String joined = TextUtils.join(separator, employees.get(i).getBeatIds() );
                        JSONObject object = new JSONObject();
                        try {
                            object.put("empid", employees.get(i).getEmpId());
                            object.put("userid", userId);
                            object.put("beatid", joined);

                            beatDetails.put(object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }
            }
            // The null check covers a first call with no employees, when beatDetails has never
            // been built.
            if(beatDetails != null && beatDetails.length()>0)
            {
                submitBeatAssignments();
            }
            else
            {
                Toast.makeText(this,"No Records to Update.",Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds an adapter for the shared drop-down row layout, placing each string in that layout's
     * textDropDown view.
     */
    public ArrayAdapter createSpinnerAdapter(String[] data)
    {

        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_drop_down, R.id.textDropDown, data);
        return adapter;
    }


    /**
     * Shows the state spinner for level "1" users, using the states cached by loadLocationData's
     * response. selectedStateId is taken from the spinner's current position, which for a freshly
     * set adapter is the placeholder with id "0".
     */
    void populateStateSpinner()
    {
        try
        {
            stateLayout.setVisibility(View.VISIBLE);
            if (states.size() > 0) {
                String[] states_array = new String[states.size()];
                for (int i = 0; i < states.size(); i++)
                    states_array[i] = states.get(i).getName();

                stateSpinner.setAdapter(createSpinnerAdapter(states_array));
                selectedStateId = states.get(stateSpinner.getSelectedItemPosition()).getId();
            } else {
                stateSpinner.setAdapter(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts beatDetails along with the user's empId and userId. The progress dialog is not
     * cancelable, so only the response or error callback below can close it. The server's message
     * is toasted whatever the status, while a network error only closes the dialog.
     */
    public void submitBeatAssignments() {
        try
        {
            final ProgressDialog progressDialog = ProgressDialog.show(CRM_Beat_Assigned.this, "", "Please Wait", false, false);
            ProgressBar bar = (ProgressBar) progressDialog.findViewById(android.R.id.progress);
            bar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"), PorterDuff.Mode.SRC_IN);
            // Method 1 is Volley's POST, so the map from getParams below becomes the form-encoded
            // body.
            StringRequest myReq = new StringRequest(1, ApiUrls.updateEmpBeatAssignDetailUrl,
                    new Response.Listener() {
                        public void handleResponse(String response) {
                            progressDialog.dismiss();
                            Log.e("Ress",response);
                            try {
                                JSONObject root = new JSONObject(response);
                                String msg = root.getString("message");

                                if (root.getString("status").equals("true"))
                                {
                                    Toast.makeText(CRM_Beat_Assigned.this, msg, Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    Toast.makeText(CRM_Beat_Assigned.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        // Response.Listener is used as a raw type, so Volley calls this Object
                        // overload. StringRequest delivers a String, which the cast passes on to
                        // handleResponse.
                        @Override
                        public void onResponse(Object response) {
                            handleResponse((String) response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressDialog.dismiss();
                        }
                    }
            ) {
                // Volley calls this when it builds the body, so beatDetails is read at send time,
                // not when the request object is created.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> MyData = new HashMap<String, String>();
                    MyData.put("beat_details", beatDetails.toString());
                    MyData.put("empid", empId);
                    MyData.put("userid", userId);

                    return MyData;
                }
            };

            // Gives each attempt a 50 second timeout and allows one retry. A backoff multiplier of
            // 1.0 makes Volley double the timeout for that retry. The other requests in this class
            // keep Volley's default policy.
            myReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 1, 1.0f));
            VolleySingleton.getInstance(this).addToRequestQueue(myReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches all states, cities and locations for empId in one POST and keeps them in memory; the
     * spinners filter these lists locally rather than making more requests. Each list is replaced
     * only when its array is non-empty, so an empty array leaves the earlier value. For states and
     * cities on first load, that earlier value is null.
     */
    public void loadLocationData() {
        try
        {
            final ProgressDialog progressDialog = ProgressDialog.show(CRM_Beat_Assigned.this, "", "Please Wait", false, false);
            ProgressBar bar = (ProgressBar) progressDialog.findViewById(android.R.id.progress);
            bar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"), PorterDuff.Mode.SRC_IN);
            StringRequest myReq = new StringRequest(1, ApiUrls.getStateCityLocalityUrl,
                    new Response.Listener() {
                        public void handleResponse(String response) {
                            progressDialog.dismiss();
                            Log.e("Ress",response);
                            try {
                                JSONObject root = new JSONObject(response);

                                // On a status other than "true" nothing is changed and no message
                                // is shown.
                                if (root.getString("status").equals("true"))
                                {
                                    JSONArray stateArray = root.getJSONArray("stateList");
                                    JSONArray cityArray = root.getJSONArray("cityList");
                                    JSONArray locationArray = root.getJSONArray("locationList");
                                    int i;
                                    if (locationArray.length() > 0) {
                                        allLocations = new ArrayList<>();
                                        for (i = 0; i < locationArray.length(); i++) {
                                            JSONObject location = locationArray.getJSONObject(i);
                                            // A location's parent id is its city id, which the
                                            // city spinner listener matches against.
                                            allLocations.add(new HierarchyItem(location.getString("location"), location.getString("locationId"),location.getString("city_id")));
                                        }
                                    }
                                    if (stateArray.length() > 0) {
                                        states = new ArrayList<>();
                                        // Placeholder with id "0" at index 0. The state listener
                                        // treats id "0" as no state chosen.
                                        states.add(new Locality("Select State", "0"));
                                        for (i = 0; i < stateArray.length(); i++) {
                                            JSONObject state = stateArray.getJSONObject(i);
                                            states.add(new Locality(state.getString("state"), state.getString("state_id")));
                                        }

                                    }
                                    if (cityArray.length() > 0) {
                                        cities = new ArrayList<HierarchyItem>();

                                        for (i = 0; i < cityArray.length(); i++) {
                                            JSONObject city = cityArray.getJSONObject(i);
                                            // A city's parent id is its state id, which the state
                                            // spinner listener matches against.
                                            cities.add(new HierarchyItem(city.getString("cityName"), city.getString("cityId"),city.getString("state_id")));
                                        }

                                    }


                                }
                            } catch (Exception e) {
                                // A missing key or malformed JSON lands here. Any list already
                                // replaced earlier in this same response stays replaced.
                                e.printStackTrace();
                                Toast.makeText(CRM_Beat_Assigned.this,"Location data not available.",Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onResponse(Object response) {
                            handleResponse((String) response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Only closes the dialog; all lists keep their earlier values.
                            progressDialog.dismiss();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> MyData = new HashMap<String, String>();
                    MyData.put("emp_id", empId);

                    return MyData;
                }
            };

            VolleySingleton.getInstance(this).addToRequestQueue(myReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Used when the user's level is not "1": fetches the beats available to empId and shows them
     * as check boxes at once, with no state or city step. Each entry of the response's
     * "locationList" gives a beat's "name" and "id".
     */
    public void loadBeatList() {
        try {

            final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Please Wait", false, false);
            ProgressBar bar = (ProgressBar) progressDialog.findViewById(android.R.id.progress);
            bar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"), PorterDuff.Mode.SRC_IN);
            StringRequest myReq = new StringRequest(1, ApiUrls.getBeatListIdUrl,
                    new Response.Listener() {
                        public void handleResponse(String response) {
                            progressDialog.dismiss();
                            Log.e("Ress",response);
                            try {
                                JSONObject root = new JSONObject(response);
                                if (root.getString("status").equals("true"))
                                {
                                    JSONArray beatArray = root.getJSONArray("locationList");
                                    // An empty array returns with no message. The beat layout,
                                    // hidden when the employee was tapped, stays hidden.
                                    if (beatArray.length() <= 0) {
                                        return;
                                    }
                                    // Replaces allLocations, the same list the city spinner
                                    // filters, with these beats. Parent "0" means unchecked in
                                    // BeatAdapter, so the city id is not kept here.
                                    allLocations = new ArrayList<>();
                                    for (int i = 0; i < beatArray.length(); i++) {
                                        JSONObject location = beatArray.getJSONObject(i);
                                        allLocations.add(new HierarchyItem(location.getString("name"), location.getString("id"),"0"));
                                    }

                                    if (allLocations.size() > 0)
                                    {
                                        beatListLayout.setVisibility(View.VISIBLE);
                                        // BeatAdapter then checks the beats already in the
                                        // selected employee's list.
                                        beatListView.setAdapter(new BeatAdapter(CRM_Beat_Assigned.this, allLocations));
                                    }
                                    else
                                    {
                                        Toast.makeText(CRM_Beat_Assigned.this,"Beat not available, first assign beat to its parent level.",Toast.LENGTH_SHORT).show();
                                        beatListView.setAdapter(null);
                                        beatListLayout.setVisibility(View.GONE);
                                    }

                                }
                                else
                                {
                                    // A status other than "true" gets the same message as an empty
                                    // list and hides the beat section.
                                    Toast.makeText(CRM_Beat_Assigned.this,"Beat not available, first assign beat to its parent level.",Toast.LENGTH_SHORT).show();
                                    beatListLayout.setVisibility(View.GONE);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(CRM_Beat_Assigned.this,"Beat list not available.",Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onResponse(Object response) {
                            handleResponse((String) response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressDialog.dismiss();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> MyData = new HashMap<String, String>();
                    // The list is requested for the logged-in user, not for the tapped employee.
                    // Which beats appear checked is decided on the device from that employee's
                    // ids.
                    MyData.put("empid", empId);
                    return MyData;
                }
            };

            VolleySingleton.getInstance(this).addToRequestQueue(myReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the employees sent for empId as parent_id within tkcId, turning each into a
     * ContactDetails with its beat ids and the unselected flag "0". The same response also carries
     * the user's level.
     */
    public void loadEmployeeList() {
        try {

            final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Please Wait", false, false);
            ProgressBar bar = (ProgressBar) progressDialog.findViewById(android.R.id.progress);
            bar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"), PorterDuff.Mode.SRC_IN);
            StringRequest myReq = new StringRequest(1, ApiUrls.getMyEmpListForBeatAssignUrl,
                    new Response.Listener() {
                        public void handleResponse(String response) {
                            progressDialog.dismiss();
                            Log.e("Ress",response);
                            try {
                                JSONObject root = new JSONObject(response);
                                if (root.getString("status").equals("true"))
                                {
                                    JSONArray responseArray = root.getJSONArray("response");
                                    JSONArray userLevelArray = root.getJSONArray("user_level_count");
                                    if (responseArray.length() > 0){

                                        // Replaced only when the response has entries; otherwise
                                        // the list from onCreate or the previous load stays.
                                        employees = new ArrayList<>();

                                        empIds = new String[responseArray.length()];
                                        empNames = new String[responseArray.length()];
                                        mobileNumbers = new String[responseArray.length()];
                                        designationIds = new String[responseArray.length()];
                                        designationNames = new String[responseArray.length()];

                                        int i;
                                        for (i = 0; i < responseArray.length(); i++) {
                                            // A new empty list for each employee, so an employee
                                            // without beat ids gets an empty list of its own
                                            // rather than the previous employee's ids.
                                            beatList = new ArrayList<>();
                                            JSONObject employee = responseArray.getJSONObject(i);
                                            // getString turns a JSON null into the text "null".
                                            // Both that and an empty value become "".
                                            if (!employee.getString("empid").equals("null") && employee.getString("empid").length() >= 1) {
                                                empIds[i] = employee.getString("empid");

                                            } else {
                                                empIds[i] = "";
                                            }
                                            if (!employee.getString("fname").equals("null") && employee.getString("fname").length() >= 1) {
                                                empNames[i] = employee.getString("fname");

                                            } else {
                                                empNames[i] = "";
                                            }
                                            if (!employee.getString("mobileno").equals("null") && employee.getString("mobileno").length() >= 1) {
                                                mobileNumbers[i] = employee.getString("mobileno");

                                            } else {
                                                mobileNumbers[i] = "";
                                            }
                                            if (!employee.getString("designationid").equals("null") && employee.getString("designationid").length() >= 1) {
                                                designationIds[i] = employee.getString("designationid");

                                            } else {
                                                designationIds[i] = "";
                                            }
                                            if (!employee.getString("designationname").equals("null") && employee.getString("designationname").length() >= 1) {
                                                designationNames[i] = employee.getString("designationname");

                                            } else {
                                                designationNames[i] = "";
                                            }

                                            if (!employee.getString("beatid").equals("null") && employee.getString("beatid").length() >= 1) {
                                                beatIds = employee.getString("beatid");

                                                // Example: "12,15" splits into ["12","15"]. Pieces
                                                // are not trimmed, so "12, 15" gives "12" and " 15",
                                                // and " 15" will not equal a beat id "15" in
                                                // BeatAdapter.
                                                if(beatIds.trim().length()>0)
                                                {
                                                    String[] arr  = beatIds.split(",");
                                                    if(arr.length>0)
                                                    {
                                                        beatList = new ArrayList<String>(arr.length);
                                                        for(int j=0;j<arr.length;j++)
                                                        {
                                                            beatList.add(arr[j]);
                                                        }
                                                    }
                                                }

                                            }


                                          // The last argument "0" is the selection flag;
                                          // EmployeeAdapter sets it to "1" for the tapped
                                          // employee.
                                          ContactDetails  contactDetails = new ContactDetails(empIds[i],empNames[i],mobileNumbers[i],designationIds[i],designationNames[i],beatList,"0");


                                            employees.add(contactDetails);


                                        }

                                        if (employees.size() > 0)
                                        {
                                            employeeListView.setAdapter(new EmployeeAdapter(CRM_Beat_Assigned.this, employees));
                                        }
                                        else
                                        {
                                            employeeListView.setAdapter(null);
                                            Toast.makeText(CRM_Beat_Assigned.this,"Employee not available",Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                    // Each entry overwrites userLevel, so the last one wins:
                                    // [{"level":"2"},{"level":"1"}] gives "1". An empty array
                                    // resets the level to "", which sends every employee tap down
                                    // the loadBeatList path.
                                    if (userLevelArray.length() > 0) {
                                        for (int i = 0; i < userLevelArray.length(); i++) {
                                            JSONObject current = userLevelArray.getJSONObject(i);
                                            if (!current.getString("level").equals("null") && current.getString("level").length() >= 1) {
                                                userLevel = current.getString("level");
                                            } else {
                                                userLevel = "";
                                            }

                                        }
                                    } else {
                                        userLevel = "";
                                    }
                                }
                                else
                                {
                                    // Clears the list view but leaves the employees field as it
                                    // was, and SubmitData reads that field.
                                    employeeListView.setAdapter(null);
                                    Toast.makeText(CRM_Beat_Assigned.this,"Employee not available",Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(CRM_Beat_Assigned.this,"Employee not available",Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onResponse(Object response) {
                            handleResponse((String) response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressDialog.dismiss();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> MyData = new HashMap<String, String>();
                    // The user's own empId goes as parent_id, with tkcId alongside.
                    MyData.put("parent_id", empId);
                    MyData.put("tkc_id",tkcId);
                    return MyData;
                }
            };

            VolleySingleton.getInstance(this).addToRequestQueue(myReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Binds the views, reads the user's ids, queues the location and employee requests, and then
     * wires the two spinners. The spinner listeners read states, cities and allLocations, which
     * the responses fill.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crm_beat_assigned);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Beat Assign");
        dbHelper = new AttendanceDbHelper(this);
        gpsTracker = new GPSTrackerJustForLatLong(this);
        locationService = new AppLocationService(this);
        stateSpinner = (Spinner) findViewById(R.id.spinForState);
        citySpinner = (Spinner) findViewById(R.id.spinForCity);
        employeeListView = (ListView)findViewById(R.id.ListViewForEmpList);
        beatListView = (ListView)findViewById(R.id.ListViewForChild);
        beatListLayout = (LinearLayout) findViewById(R.id.Linear_BeatList);
        stateLayout = (RelativeLayout) findViewById(R.id.Relative_Spin_State);
        cityLayout = (RelativeLayout) findViewById(R.id.Relative_Spin_City);
        try {

            // Only the first row of user_detail is used. If the table is empty, the ids stay ""
            // and the requests go out with empty ids.
            Cursor cursor = dbHelper.runQuery("select ofc_category_id,emp_id,office_id,user_id,tkcid from user_detail");
            if (cursor.moveToFirst()) {
                empId = cursor.getString(cursor.getColumnIndex("emp_id"));
                userId = cursor.getString(cursor.getColumnIndex("user_id"));
                officeCategoryId = cursor.getString(cursor.getColumnIndex("ofc_category_id"));
                tkcId = cursor.getString(cursor.getColumnIndex("tkcid"));
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Empty lists rather than null, so SubmitData, the city listener and BeatAdapter can check
        // size before any response has arrived.
        allLocations = new ArrayList<>();
        employees = new ArrayList<>();

        loadLocationData();
        loadEmployeeList();

        // Rebuilds the city spinner for the chosen state. Example: state "5" with cities A (parent
        // 5), B (parent 7) and C (parent 5) gives ["Select City", A, C]. Choosing the placeholder
        // hides the city and beat sections.
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    int index = adapterView.getSelectedItemPosition();
                    Log.e("index", index + "");
                    selectedStateId = states.get(index).getId();

                    if (!selectedStateId.equals("0")) {
                        cityLayout.setVisibility(View.VISIBLE);
                        if (cities.size() > 0) {


                            citiesForState = new ArrayList<>();

                            // Placeholder with id "0". It is given the chosen state as parent so
                            // the name loop below keeps it at index 0.
                            citiesForState.add((new HierarchyItem("Select City", "0",selectedStateId)));

                            for (int j = 0; j < cities.size(); j++) {
                                if (selectedStateId.equals(cities.get(j).getParentId())) {
                                    citiesForState.add(new HierarchyItem(cities.get(j).getName(), cities.get(j).getId(),cities.get(j).getParentId()));
                                }
                            }

                            if (citiesForState.size() > 0) {
                                int j;

                                String[] stateArray = new String[citiesForState.size()];

                                for (j = 0; j < citiesForState.size(); j++) {
                                    // Every entry in citiesForState has this state as parent, the
                                    // placeholder included, so each slot of the array is filled.
                                    if(selectedStateId.equals(citiesForState.get(j).getParentId()))
                                    {
                                        stateArray[j] = citiesForState.get(j).getName();
                                    }
                                }

                                citySpinner.setAdapter(createSpinnerAdapter(stateArray));
                                // The new adapter starts at position 0, the placeholder, so
                                // selectedCityId becomes "0" until the user picks a city.
                                selectedCityId = citiesForState.get(citySpinner.getSelectedItemPosition()).getId();
                            } else
                            {
                                Toast.makeText(CRM_Beat_Assigned.this,"City list not available.",Toast.LENGTH_SHORT).show();
                                citySpinner.setAdapter(null);
                            }
                        }
                        else
                        {
                            Toast.makeText(CRM_Beat_Assigned.this,"City list not available.",Toast.LENGTH_SHORT).show();
                            citySpinner.setAdapter(null);
                        }
                    }
                    else
                    {
                        cityLayout.setVisibility(View.GONE);
                        beatListLayout.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Lists the locations whose parent is the chosen city. Each one is copied into a new
        // HierarchyItem with parent "0", so the check flags BeatAdapter writes change only
        // beatsInCity and never allLocations.
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    int index = adapterView.getSelectedItemPosition();
                    Log.e("index", index + "");
                    // The beat section is shown first, and hidden again below if the placeholder
                    // is chosen.
                    beatListLayout.setVisibility(View.VISIBLE);
                    selectedCityId = citiesForState.get(index).getId();
                    if (!selectedCityId.equals("0")) {

                        if (allLocations.size() > 0) {

                            beatsInCity = new ArrayList<>();

                            for (int j = 0; j < allLocations.size(); j++) {
                                if (selectedCityId.equals(allLocations.get(j).getParentId())) {
                                    // Example: city "9" with locations X (parent 9) and Y (parent
                                    // 4) lists only X. X stays unchecked unless BeatAdapter finds
                                    // its id in the employee's ids.
                                    beatsInCity.add(new HierarchyItem(allLocations.get(j).getName(), allLocations.get(j).getId(),"0"));
                                }
                            }

                            if (beatsInCity.size() > 0)
                            {
                                beatListView.setAdapter(new BeatAdapter(CRM_Beat_Assigned.this, beatsInCity));
                            }
                            else
                            {
                                Toast.makeText(CRM_Beat_Assigned.this,"Beat/Locality not available.",Toast.LENGTH_SHORT).show();
                                beatListView.setAdapter(null);
                            }

                        }
                        else
                        {
                            Toast.makeText(CRM_Beat_Assigned.this,"Beat/Locality not available.",Toast.LENGTH_SHORT).show();
                            beatListView.setAdapter(null);
                        }


                    }
                    else
                    {
                        beatListLayout.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow behaves like Back; the super call still runs afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows employees as rows. The tapped row becomes the single selected employee, with flag "1"
     * and a white background, and every other row gets flag "0" and a grey background. The flag
     * lives on the ContactDetails objects, so it survives row recycling.
     */
    public class EmployeeAdapter extends BaseAdapter {

        ContactDetails currentEmployee;
        private LayoutInflater inflater;
        private ArrayList<ContactDetails> employeeList;
        private int selectedPosition = -1;

        public EmployeeAdapter(Context c, ArrayList<ContactDetails> bList) {
            employeeList = bList;
            inflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return employeeList.size();
        }

        @Override
        public Object getItem(int i) {
            return employeeList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            EmployeeViewHolder viewHolder;

            // Rows are recycled. A new row looks up its views once and stores them in its tag, and
            // a reused row takes them back from the tag.
            if (view == null) {
                view = inflater.inflate(R.layout.crm_beat_assign_emp_list_child, null);

                viewHolder = new EmployeeViewHolder();

                viewHolder.nameView = (TextView) view.findViewById(R.id.txt_itemname);
                viewHolder.mobileView = (TextView) view.findViewById(R.id.txt_mobile);
                viewHolder.rowLayout = (LinearLayout) view.findViewById(R.id.MainLayout);

                view.setTag(viewHolder);
            } else {
                viewHolder = (EmployeeViewHolder) view.getTag();
            }

            currentEmployee = employeeList.get(position);
            viewHolder.nameView.setText(currentEmployee.getName() + "(" + currentEmployee.getDesignation() + ")");
            viewHolder.mobileView.setText(currentEmployee.getMobile());

            // The colour is set on every bind, because a recycled row may still carry the previous
            // row's colour.
            if (currentEmployee.getSelectedFlag().equals("1")) {
                viewHolder.rowLayout.setBackgroundColor(Color.parseColor("#ffffff"));

            } else {
                viewHolder.rowLayout.setBackgroundColor(Color.parseColor("#EEEEEE"));
            }

            // The holder is captured so the click handler can colour this row at once, before
            // notifyDataSetChanged redraws every row.
            final EmployeeViewHolder vh = viewHolder;
            viewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the employee by the captured position, because currentEmployee is a
                    // shared field that later getView calls overwrite.
                    currentEmployee = employeeList.get(position);
                    // Tapping the employee who is already selected does nothing.
                    if (!currentEmployee.getSelectedFlag().equals("1"))
                    {
                        selectedEmpId = currentEmployee.getEmpId();
                        // Hides the state, city and beat sections so lists built for the previous
                        // employee are not shown. The path chosen below shows the right ones
                        // again.
                        beatListLayout.setVisibility(View.GONE);
                        cityLayout.setVisibility(View.GONE);
                        stateLayout.setVisibility(View.GONE);

                        int i;
                        for(i=0;i<employeeList.size();i++)
                        {
                            // Matching is by empId, so rows sharing an id are all marked selected
                            // together.
                            if(employeeList.get(i).getEmpId().equals(currentEmployee.getEmpId()))
                            {
                                employeeList.get(i).setSelectedFlag("1");
                                vh.rowLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                            }
                            else
                            {
                                employeeList.get(i).setSelectedFlag("0");
                            }
                        }

                        notifyDataSetChanged();


                        // Level "1" users pick from the state spinner built from the cached
                        // location data; others get the beat list from the server.
                        if (userLevel.equals("1")) {
                            populateStateSpinner();
                        } else {
                            loadBeatList();
                        }

                    }
                }
            });

            return view;
        }


        public class EmployeeViewHolder {

           TextView nameView;
            TextView mobileView;
            LinearLayout rowLayout;
        }
    }

    /**
     * Shows beats as check boxes and keeps them in step with the selected employee's beat ids.
     * Each HierarchyItem's parent id doubles as its check flag, "1" for checked and "0" for
     * unchecked. The lists given to this adapter therefore hold copies or freshly parsed items,
     * never locations whose parent is a city id.
     */
    public class BeatAdapter extends BaseAdapter {

        HierarchyItem currentBeat;
        private LayoutInflater inflater;
        private ArrayList<HierarchyItem> beatItems;


        public BeatAdapter(Context c, ArrayList<HierarchyItem> bItems) {
            beatItems = bItems;
            inflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return beatItems.size();
        }

        @Override
        public Object getItem(int i) {
            return beatItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            BeatViewHolder viewHolder;

            if (view == null) {
                view = inflater.inflate(R.layout.crm_beat_list_child, null);

                viewHolder = new BeatViewHolder();

                viewHolder.checkBox = (CheckBox) view.findViewById(R.id.checkBox_item);

                view.setTag(viewHolder);
            } else {
                viewHolder = (BeatViewHolder) view.getTag();
            }

            currentBeat = beatItems.get(position);
            viewHolder.checkBox.setText(currentBeat.getName());

            int i,j;

            // Mark the beats already assigned to the selected employee
            if(employees.size()>0)
            {
                // Runs for every row bound, scanning all employees, that employee's ids and all
                // items, and setting "1" on each match. With ids ["12","15"] and items 11, 12 and
                // 15, items 12 and 15 become checked. It only ever sets "1"; a row the user
                // unchecked stays unchecked because the click removed its id from the employee's
                // list.
                for(i = 0;i<employees.size();i++)
                {
                    if(selectedEmpId.equals(employees.get(i).getEmpId()))
                    {
                        if(employees.get(i).getBeatIds().size()>0)
                        {
                            int len = employees.get(i).getBeatIds().size();
                            int k = 0;
                            for(k=0;k<employees.get(i).getBeatIds().size();k++)
                            {
                                for(j=0;j<beatItems.size();j++)
                                {
                                    if(employees.get(i).getBeatIds().get(k).equals(beatItems.get(j).getId()))
                                    {
                                        beatItems.get(j).setParentId("1");
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // A recycled check box keeps the previous row's state, so it is set explicitly on
            // every bind.
            if (!currentBeat.getParentId().equals("1")) {
                viewHolder.checkBox.setChecked(false);
            } else {
                viewHolder.checkBox.setChecked(true);
            }

            final BeatViewHolder vh = viewHolder;
            // A click listener rather than a checked-change listener, so the setChecked calls made
            // during binding do not trigger the update below.
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentBeat = beatItems.get(position);

                    // A new list on each click, so the list handed to the employee last time is
                    // not changed in place.
                    selectedBeatIds = new ArrayList<>();




                    // The CheckBox has already toggled itself when onClick runs, so isChecked
                    // gives the new state.
                    if (vh.checkBox.isChecked()) {
                        currentBeat.setParentId("1");
                        vh.checkBox.setChecked(true);
                    } else {



                        currentBeat.setParentId("0");
                        vh.checkBox.setChecked(false);
                    }

                    int i;

                    // Starts from the employee's current ids, which may include beats that are not
                    // in this list, such as ones in other cities; those ids are kept.
                    if(employees.size()>0)
                    {
                        for(i = 0;i<employees.size();i++)
                        {
                            if(selectedEmpId.equals(employees.get(i).getEmpId()))
                            {
                                if(employees.get(i).getBeatIds().size()>0)
                                {
                                    int len = employees.get(i).getBeatIds().size();
                                    int k = 0;
                                    for(k=0;k<employees.get(i).getBeatIds().size();k++)
                                    {
                                        selectedBeatIds.add(employees.get(i).getBeatIds().get(k));
                                    }
                                }
                            }
                        }
                    }

                    // Then each checked row adds its id once and each unchecked row removes it.
                    // Example: ids ["12","30"] with rows 11 and 12 unchecked and 15 checked gives
                    // ["30","15"].
                    for (int p = 0; p < beatItems.size(); p++) {


                        if (beatItems.get(p).getParentId().equals("1")) {

                            if (!selectedBeatIds.contains(beatItems.get(p).getId())) {
                                selectedBeatIds.add(beatItems.get(p).getId());
                            }


                        } else if (beatItems.get(p).getParentId().equals("0")) {

                            selectedBeatIds.remove(beatItems.get(p).getId());

                        }


                    }


                    for (i = 0; i < employees.size(); i++)
                    {
                        if (selectedEmpId.equals(employees.get(i).getEmpId()))
                        {
                            // Stores the rebuilt list on the selected employee; SubmitData later
                            // joins it with commas.
                            employees.get(i).setBeatIds(selectedBeatIds);

                        }
                    }
                }
            });

            return view;
        }


        public class BeatViewHolder {

            CheckBox checkBox;


        }
    }
}
