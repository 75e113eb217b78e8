/*
 * Shows either a distance-sorted list of customers or a list of subordinate employees, depending
 * on the designation id held in CRM_Retailer_List. onCreateView reads the user's ids from the
 * local user_detail table and wires the search box, locality spinner and floating buttons. It then
 * builds filter strings from CRM_Customer_Filter and starts the customer or employee request, plus
 * the locality request. Each request goes through the shared Volley queue as a POST, and its
 * listener parses the JSON and swaps the RecyclerView adapter. Device coordinates come from a
 * broadcast receiver that is registered in onResume and unregistered in onPause, and they are read
 * when customer distances are computed.
 */
package com.peltabex.office_attendance.CRM;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.icu.text.DecimalFormat;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.peltabex.office_attendance.CRM_Map.AppLocationService;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.ServiceToGetJustLatLng;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.Customer;
import com.peltabex.office_attendance.model_classes.EmployeeItem;
import com.peltabex.office_attendance.model_classes.Locality;
import com.peltabex.office_attendance.model_classes.VolleySingleton;
import com.github.abdularis.civ.CircleImageView;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jrizani.jrspinner.JRSpinner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Customer List screen fragment with filter and search
 */
public class CustomerListFragment extends androidx.fragment.app.Fragment {
    /**
     * Set from the first user_detail row in onCreateView. The requests below send
     * CRM_Retailer_List.empId instead; this value is only logged when an employee row is tapped.
     */
    public static String empId = "";
    public static String userId = "";

    public static String reservedText = "";
    public static String reservedValue = "";
    public static String officeCategoryId = "";
    /**
     * Sent as tkc_id with the employee request, so it must be read from user_detail before
     * loadEmployees runs, which onCreateView ensures.
     */
    public static String tkcId = "";
    View rootView;
    FloatingActionButton addCustomerButton;
    FloatingActionButton addMeetingButton;
    FloatingActionMenu fabMenu;
    EmployeeAdapter employeeAdapter;
    RecyclerView recyclerView;
    androidx.appcompat.widget.SearchView searchView;
    CustomerAdapter customerAdapter;
    /**
     * Full result of the last successful customer response, in DistanceComparator order. Search
     * builds filtered copies and never removes entries from this list.
     */
    List<Customer> customers = new ArrayList<>();
    List<Customer> spareCustomers = new ArrayList<>();
    List<EmployeeItem> employees = new ArrayList<>();
    /**
     * Parallel arrays filled by parseEmployees, all created with the same length; index a of every
     * array describes the same employee.
     */
    String[] employeeIds, employeeNames, employeeMobiles, designationIds, designationNames, employeePhotos;
    JRSpinner localitySpinner;
    /**
     * Last position delivered to locationReceiver. Both stay 0 until a broadcast with a non-zero
     * latitude arrives, so distances computed before then are measured from 0,0.
     */
    double latitude = 0, longitude = 0;
    AppLocationService locationService;
    ArrayList<Locality> localities = new ArrayList<>();
    /**
     * Sent as the locality parameter only when localityFilter is empty; a spinner pick overwrites
     * it and reloads customers.
     */
    String selectedLocalityId = "";
    /**
     * Comma-terminated id lists built from the checked filter items, for example "3,7,". getParams
     * strips the final comma before sending.
     */
    String customerTypeFilter = "";
    String localityFilter = "";

    /**
     * Scratch values reused for each customer while parsing; they are reset to 10000.00 and "NA"
     * before each record is read.
     */
    Double distance = 0.0;
    String distanceText = "";
    AttendanceDbHelper databaseHelper;

    /**
     * Asks PackageManager for the package's info; a NameNotFoundException means the package is not
     * installed, and any other outcome counts as installed.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getActivity().getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Zips the parallel employee arrays into EmployeeItem objects and shows them. If the arrays
     * were never filled, the null access is caught and the current adapter stays in place.
     */
    private void setupEmployeeAdapter() {
        try {
            // To find employee list
            if(employeeIds.length > 0){
                employees = new ArrayList<>();
                // The bound a <= length - 1 is the same as a < length. The other arrays are safe
                // to index because parseEmployees creates them all at employeeIds' length.
                for (int a = 0; a <= employeeIds.length - 1; a++) {
                    EmployeeItem obj = new EmployeeItem(employeeIds[a], employeeNames[a], employeeMobiles[a], designationIds[a], designationNames[a], employeePhotos[a]);
                    employees.add(obj);
                }
                employeeAdapter = new EmployeeAdapter(employees);
                recyclerView.setAdapter(employeeAdapter);
            } else {
                recyclerView.setAdapter(null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Checks only the GPS provider. When it is off, the settings dialog is shown; a failure to
     * reach the location service is only logged.
     */
    void checkGpsEnabled(){
        try{
            LocationManager service = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            boolean enabledGPS = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!enabledGPS) {
                showProviderDisabledDialog("GPS");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both buttons end with onBackPressed on the host activity, so the screen is left either way.
     * Settings first opens the system location source settings.
     */
    public void showProviderDisabledDialog(String provider) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        builder.setTitle(provider + " SETTINGS");
        builder.setMessage(provider + " is not enabled! Want to go to settings menu?");
        builder.setPositiveButton("Settings",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent nIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        getActivity().startActivity(nIntent);
                        getActivity().onBackPressed();
                    }
                });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                getActivity().onBackPressed();
            }
        });
        builder.show();
    }

    /**
     * Posts the filter to the customer list endpoint behind a modal progress dialog that cannot be
     * cancelled. The dialog is dismissed on response and on error. A network error leaves the
     * current list and adapter unchanged.
     */
    public void loadCustomers() {
        try {
            final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Please Wait", false, false);
            ((ProgressBar) progressDialog.findViewById(android.R.id.progress)).getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"), PorterDuff.Mode.SRC_IN);
            // Method 1 is Volley's POST, so the values from getParams are sent as form fields.
            StringRequest request = new StringRequest(1, ApiUrls.getCustomerListForFilterUrl, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    handleResponse((String)response);
                }

                public void handleResponse(String response) {
                    progressDialog.dismiss();
                    Log.e("Ress", response);
                    // A JSON error or a missing key stops parsing with an error message; the adapter
                    // is only replaced after the whole list has been read.
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The status is compared as text, so only the exact string "true" counts
                        // as success.
                        if (jsonObject.getString("status").equals("true")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("customerList");
                            if (jsonArray.length() > 0) {
                                // A new list is built instead of clearing the old one, so the
                                // adapter on screen keeps its rows until the replacement adapter
                                // is set.
                                customers = new ArrayList<>();
                                for (int a = 0; a < jsonArray.length(); a++) {
                                    JSONObject jsonChild = jsonArray.getJSONObject(a);
                                    // Customers with no usable coordinates keep these defaults:
                                    // the text "NA" and 10000.00 as their sort key.
                                    distanceText = "NA";
                                    distance = 10000.00;
                                    // Distance between the current location and the customer
                                    if(jsonChild.getString("latitude").length() > 0 && jsonChild.getString("longitude").length() > 0){
                                        Location officeLocation = new Location("");
                                        Location customerLocation = new Location("");
                                        customerLocation.setLatitude(Double.parseDouble(jsonChild.getString("latitude")));
                                        customerLocation.setLongitude(Double.parseDouble(jsonChild.getString("longitude")));
                                        officeLocation.setLatitude(latitude);
                                        officeLocation.setLongitude(longitude);
                                        // Coordinates written exactly as "0" or "0.0" in both
                                        // fields count as unknown. For example, "0.0" with "0"
                                        // gives "NA", while "0.0" with "72.5" is measured.
                                        if((jsonChild.getString("latitude").equals("0.0") || jsonChild.getString("latitude").equals("0")) &&
                                                (jsonChild.getString("longitude").equals("0") || jsonChild.getString("longitude").equals("0.0"))){
                                            distanceText = "NA";
                                            distance = 10000.00;
                                        } else {
                                            // android.icu.text.DecimalFormat exists only from API
                                            // 24 (N). Below that, every customer keeps the "NA"
                                            // and 10000.00 defaults.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                // distanceTo gives metres between the last received
                                                // device position and the customer. Rounding to two
                                                // decimals keeps the stored value at the same
                                                // precision as the text. Example: 1234.567 m is
                                                // stored as 1234.57.
                                                distance = Math.round(officeLocation.distanceTo(customerLocation) * 100.0) / 100.0;
                                                // The metres are turned into kilometres with at most
                                                // two decimals. Example: 1234.57 m gives 1.23457,
                                                // which is formatted as "1.23km".
                                                distanceText = new DecimalFormat("##.##").format(distance/1000) + "km";
                                            }
                                        }
                                    }
                                    // All nine keys must be present; a missing one throws
                                    // JSONException and ends parsing before the adapter is
                                    // replaced.
                                    Customer newCustomer = new Customer(jsonChild.getString("showValue"), jsonChild.getString("mobile"), jsonChild.getString("customer_id"), jsonChild.getString("latitude"), jsonChild.getString("longitude"), distance, distanceText, jsonChild.getString("customer_image"), jsonChild.getString("customer_type"));
                                    customers.add(newCustomer);
                                }
                                // Sorting happens before the adapter is built, and the search
                                // filter walks this list in order, so filtered results keep the
                                // same order.
                                Collections.sort(customers, new DistanceComparator());
                                customerAdapter = new CustomerAdapter(customers);
                                recyclerView.setAdapter(customerAdapter);
                            } else {
                                // An empty array and a non-true status are handled alike: the
                                // current list object is cleared, the adapter is detached and a
                                // toast is shown.
                                customers.clear();
                                recyclerView.setAdapter(null);
                                Toast.makeText(getActivity(), "No Record Found", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            customers.clear();
                            recyclerView.setAdapter(null);
                            Toast.makeText(getActivity(), "No Record Found", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // The response can arrive after the fragment is detached, when getActivity
                        // returns null, so the toast is skipped in that case.
                        if (getActivity() != null) Toast.makeText(getActivity(), "Unable to load customer list", Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    progressDialog.dismiss();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("emp_id", CRM_Retailer_List.empId);
                    if(customerTypeFilter.length() > 0){
                        // Example: "3,7," is sent as "3,7". With no type filter the request sends
                        // "A" instead.
                        String customerTypes = customerTypeFilter.substring(0, customerTypeFilter.length() - 1);
                        Log.e("custtypval", customerTypes);
                        params.put("custtype", customerTypes);
                    } else {
                        params.put("custtype", "A");
                    }
                    if(localityFilter.length() > 0){
                        // The same trailing-comma trim as for customer types: "12,40," is sent as
                        // "12,40"; an empty filter sends the picked locality.
                        String localityIds = localityFilter.substring(0, localityFilter.length() - 1);
                        Log.e("localval", localityIds);
                        params.put("locality", localityIds);
                    } else {
                        params.put("locality", selectedLocalityId);
                    }
                    return params;
                }
            };
            // The request runs on the shared queue, and its listeners run on the main thread,
            // which lets them touch views directly.
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Expects a status of "true" and an array under "response". A true status with an empty array
     * changes nothing and shows no toast. A non-true status shows a toast and detaches the
     * adapter. Malformed JSON is only logged.
     */
    public void parseEmployees(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getString("status").equals("true")) {
                JSONArray jsonArray = jsonObject.getJSONArray("response");
                if (jsonArray.length() > 0) {
                    employeeIds = new String[jsonArray.length()];
                    employeeNames = new String[jsonArray.length()];
                    employeeMobiles = new String[jsonArray.length()];
                    designationNames = new String[jsonArray.length()];
                    designationIds = new String[jsonArray.length()];
                    employeePhotos = new String[jsonArray.length()];
                    for (int a = 0; a < jsonArray.length(); a++) {
                        JSONObject jsonChild = jsonArray.getJSONObject(a);
                        // getString returns the text "null" for a JSON null, so that text and an
                        // empty value are both stored as "". This repeats for every field below.
                        if (!jsonChild.getString("empid").equals("null") && jsonChild.getString("empid").length() >= 1) {
                            employeeIds[a] = jsonChild.getString("empid");
                        } else {
                            employeeIds[a] = "";
                        }
                        if (!jsonChild.getString("fname").equals("null") && jsonChild.getString("fname").length() >= 1) {
                            employeeNames[a] = jsonChild.getString("fname");
                        } else {
                            employeeNames[a] = "";
                        }
                        if (!jsonChild.getString("mobile_one").equals("null") && jsonChild.getString("mobile_one").length() >= 1) {
                            employeeMobiles[a] = jsonChild.getString("mobile_one");
                        } else {
                            employeeMobiles[a] = "";
                        }
                        if (!jsonChild.getString("design_name").equals("null") && jsonChild.getString("design_name").length() >= 1) {
                            designationNames[a] = jsonChild.getString("design_name");
                        } else {
                            designationNames[a] = "";
                        }
                        if (!jsonChild.getString("designation_id").equals("null") && jsonChild.getString("designation_id").length() >= 1) {
                            designationIds[a] = jsonChild.getString("designation_id");
                        } else {
                            designationIds[a] = "";
                        }
                        if (!jsonChild.getString("photo").equals("null") && jsonChild.getString("photo").length() >= 1) {
                            employeePhotos[a] = jsonChild.getString("photo");
                        } else {
                            employeePhotos[a] = "";
                        }
                    }
                    setupEmployeeAdapter();
                }
            } else {
                Toast.makeText(getActivity(), "No Record Found", Toast.LENGTH_SHORT).show();
                recyclerView.setAdapter(null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to load localities
     */
    public void loadLocalities() {
        // Loads the localities for CRM_Retailer_List.empId into the spinner. onCreateView and
        // onResume both call this, so the first display sends two requests, each with its own
        // progress dialog.
        try {
            final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Please Wait", false, false);
            ((ProgressBar) progressDialog.findViewById(android.R.id.progress)).getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"), PorterDuff.Mode.SRC_IN);
            StringRequest request = new StringRequest(1, ApiUrls.getBeatLocalityNewUrl, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    handleResponse((String)response);
                }

                public void handleResponse(String response) {
                    progressDialog.dismiss();
                    Log.e("Ress", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equals("true")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("locationList");
                            // Rebuilt on each response. Spinner positions index this list
                            // directly, so it must keep the server's order.
                            localities = new ArrayList<>();
                            for (int a = 0; a < jsonArray.length(); a++) {
                                JSONObject jsonChild = jsonArray.getJSONObject(a);
                                Locality locality = new Locality(jsonChild.getString("location"), jsonChild.getString("locationId"));
                                localities.add(locality);
                            }
                            // Labels are copied in the same order as localities, so a spinner
                            // position maps to the same index in the list.
                            String[] localityArray = new String[localities.size()];
                            for (int a = 0; a < localities.size(); a++) {
                                localityArray[a] = localities.get(a).getLocation();
                            }
                            localitySpinner.setItems(localityArray);
                        } else {
                            // The spinner keeps its old labels here, but with the list empty the
                            // click handler ignores picks because of its size check.
                            localities.clear();
                        }
                    } catch (Exception ex) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    progressDialog.dismiss();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("emp_id", CRM_Retailer_List.empId);
                    return params;
                }
            };
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts parent_id and tkc_id and hands the raw response to parseEmployees, which fills the
     * arrays and shows the employee rows.
     */
    public void loadEmployees() {
        try {
            final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Please Wait", false, false);
            ((ProgressBar) progressDialog.findViewById(android.R.id.progress)).getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"), PorterDuff.Mode.SRC_IN);
            StringRequest request = new StringRequest(1, ApiUrls.getPharmaUserLevelDetailsUrl, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    handleResponse((String)response);
                }

                public void handleResponse(String response) {
                    progressDialog.dismiss();
                    Log.e("RessUser", response);
                    // The progress dialog is dismissed before parsing, so a parse failure does not
                    // leave it on screen.
                    parseEmployees(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    progressDialog.dismiss();
                    Log.e("RessUser", "Error");
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("parent_id", CRM_Retailer_List.empId);
                    params.put("tkc_id", tkcId);
                    return params;
                }
            };
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the screen in a fixed order: user ids from the database, then views and listeners,
     * then filter strings, then the network loads that depend on them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            databaseHelper = new AttendanceDbHelper(getActivity());
            // Only the first user_detail row is used. With no row, or on a database error, the
            // static ids keep their previous values.
            Cursor cursor = databaseHelper.runQuery("select emp_id,office_id,user_id,ofc_category_id,tkcid from user_detail");
            if (cursor.moveToFirst()) {
                empId = cursor.getString(cursor.getColumnIndex("emp_id"));
                userId = cursor.getString(cursor.getColumnIndex("user_id"));
                officeCategoryId = cursor.getString(cursor.getColumnIndex("ofc_category_id"));
                tkcId = cursor.getString(cursor.getColumnIndex("tkcid"));
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        rootView = inflater.inflate(R.layout.crm_pharma_list_fragment, container, false);
        // Starts the location service. Coordinates only reach this fragment through the
        // "Update_Location_API" broadcast handled by locationReceiver.
        getActivity().startService(new Intent(getActivity(), ServiceToGetJustLatLng.class));
        locationService = new AppLocationService(getActivity());
        addCustomerButton = (FloatingActionButton) rootView.findViewById(R.id.menu_add_cust);
        addMeetingButton = (FloatingActionButton) rootView.findViewById(R.id.menu_add_meeting);
        fabMenu = (FloatingActionMenu) rootView.findViewById(R.id.fabMenu);
        searchView = (androidx.appcompat.widget.SearchView) rootView.findViewById(R.id.search);
        searchView.setFocusable(true);
        searchView.setQueryHint("Enter Outlet/Retailer Name");
        localitySpinner = (JRSpinner) rootView.findViewById(R.id.spinForLocality);
        fabMenu.setClosedOnTouchOutside(true);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // Expanding and then clearing focus keeps the search field open without giving it input
        // focus when the screen appears.
        searchView.onActionViewExpanded();
        searchView.clearFocus();
        // The listener uses recyclerView, which is assigned a few lines later. This works because
        // callbacks only fire once the user types.
        searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Case-insensitive substring match on the customer name, with a new adapter for
                // each change. Example: "mart" keeps "Green Mart". Empty text restores the full
                // list.
                if (newText != null && !newText.isEmpty()) {
                    List<Customer> filteredCustomers = new ArrayList<>();
                    for (Customer customer : customers) {
                        if (customer.getName().toLowerCase().contains(newText.toLowerCase())) {
                            filteredCustomers.add(customer);
                        }
                    }
                    customerAdapter = new CustomerAdapter(filteredCustomers);
                } else {
                    customerAdapter = new CustomerAdapter(customers);
                }
                // This replaces whatever adapter is showing, including the employee list, with a
                // customer adapter.
                recyclerView.setAdapter(customerAdapter);
                // Returning false leaves the SearchView's default handling of the change in place.
                return false;
            }
        });
        recyclerView = rootView.findViewById(R.id.recyclerViewForCustomersName);
        // Starts with an adapter over the still-empty list; loadCustomers replaces it when data
        // arrives.
        customerAdapter = new CustomerAdapter(customers);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(customerAdapter);
        // The position indexes localities directly. When localityFilter is non-empty, getParams
        // sends that filter instead, so the pick does not change the locality sent in that case.
        localitySpinner.setOnItemClickListener(new JRSpinner.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (localities.size() > 0) {
                    selectedLocalityId = localities.get(position).getLocationId();
                    Log.e("LocalityId", selectedLocalityId);
                    loadCustomers();
                }
            }
        });
        addCustomerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CRM_Add_Customer.class);
                startActivity(intent);
            }
        });

        addMeetingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CRM_Meeting_Details.class);
                startActivity(intent);
            }
        });

        // With flagsFilter "1", the filter strings are rebuilt from the checked items. Example:
        // checked ids 12 and 40 give "12,40,". If nothing is checked the string stays empty, and
        // the request falls back to "A" or the picked locality.
        if (CRM_Retailer_List.flagsFilter.equals("1")) {
            if (CRM_Customer_Filter.customerTypes.size() > 0) {
                // Each filter string is reset only when its source list has entries; otherwise the
                // previous value is kept.
                customerTypeFilter = "";
                for (int a = 0; a < CRM_Customer_Filter.customerTypes.size(); a++) {
                    if (CRM_Customer_Filter.customerTypes.get(a).getCheckedFlag().equals("1")) {
                        customerTypeFilter = customerTypeFilter + CRM_Customer_Filter.customerTypes.get(a).getId() + ",";
                    }
                }
            }
            if (CRM_Customer_Filter.locations.size() > 0) {
                localityFilter = "";
                for (int a = 0; a < CRM_Customer_Filter.locations.size(); a++) {
                    if (CRM_Customer_Filter.locations.get(a).getCheckedFlag().equals("1")) {
                        localityFilter = localityFilter + CRM_Customer_Filter.locations.get(a).getId() + ",";
                    }
                }
            }
        }
        // The locality picked in CRM_Retailer_List, "A" until one is picked.
        selectedLocalityId = CRM_Retailer_List.localityId;
        // Designation id 16 or 216 selects the customer list and shows the three CRM_Retailer_List
        // icons; any other id loads the employee list.
        if (CRM_Retailer_List.designationId.equals("16") || CRM_Retailer_List.designationId.equals("216")){
            loadCustomers();
            CRM_Retailer_List.blinkImage.setVisibility(View.VISIBLE);
            CRM_Retailer_List.searchImage.setVisibility(View.VISIBLE);
            CRM_Retailer_List.productFilterImage.setVisibility(View.VISIBLE);
        } else {
            loadEmployees();
        }
        // The GPS check runs after the loads have been queued, and either dialog button leaves the
        // screen.
        checkGpsEnabled();
        loadLocalities();
        return rootView;
    }

    /**
     * Shows subordinate employees; tapping a row opens CRM_Retailer_List for that employee.
     */
    private class EmployeeAdapter extends RecyclerView.Adapter<EmployeeAdapter.EmployeeViewHolder> {
        List<EmployeeItem> employees;
        EmployeeItem selectedEmployee;
        EmployeeAdapter(List<EmployeeItem> employees) {
            this.employees = employees;
        }

        @Override
        public EmployeeAdapter.EmployeeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.crm_pharma_customer_list_child, viewGroup, false);
            EmployeeAdapter.EmployeeViewHolder rcv = new EmployeeAdapter.EmployeeViewHolder(v);
            return rcv;
        }

        @Override
        public void onBindViewHolder(EmployeeAdapter.EmployeeViewHolder holder, final int position) {
            // selectedEmployee holds whichever row was bound last, so the click handler reads its
            // row again by position before using it.
            selectedEmployee = employees.get(position);
            holder.nameView.setText(selectedEmployee.getName());
            holder.mobileView.setText(selectedEmployee.getMobile());
            holder.postView.setText(selectedEmployee.getDesignationName());
            // An empty photo or the text "null" shows the bundled default image; any other value
            // is loaded asynchronously by Picasso.
            if(selectedEmployee.getPhoto().equals("null") || selectedEmployee.getPhoto().length() == 0){
                holder.photoView.setImageResource(R.drawable.default_image);
            } else {
                try {
                    Picasso.get().load(selectedEmployee.getPhoto()).into(holder.photoView);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            holder.layoutMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedEmployee = employees.get(position);
                    try{
                        // Both branches start the same screen with the same extras. For id 16 or
                        // 216, CRM_Retailer_List.designationId is also set, and onCreateView reads
                        // it to choose customer mode.
                        if(selectedEmployee.getDesignationId().equals("216") || selectedEmployee.getDesignationId().equals("16")){
                            CRM_Retailer_List.designationId = selectedEmployee.getDesignationId();
                            Intent intent = new Intent(getActivity(), CRM_Retailer_List.class);
                            intent.putExtra("ChildEmp_Id", selectedEmployee.getEmpId());
                            // For Employee name
                            intent.putExtra("ChildEmp_Name", selectedEmployee.getName());
                            intent.putExtra("flagsforfliter", "0");
                            intent.putExtra("ChildDesign_Id", selectedEmployee.getDesignationId());
                            getActivity().startActivity(intent);
                            Log.e("Emp_Id", empId);
                        } else {
                            Intent intent = new Intent(getActivity(), CRM_Retailer_List.class);
                            intent.putExtra("ChildEmp_Id", selectedEmployee.getEmpId());
                            // For Employee name
                            intent.putExtra("ChildEmp_Name", selectedEmployee.getName());
                            intent.putExtra("flagsforfliter", "0");
                            intent.putExtra("ChildDesign_Id", selectedEmployee.getDesignationId());
                            getActivity().startActivity(intent);
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return employees.size();
        }

        class EmployeeViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView, mobileView, postView;
            public LinearLayout layoutMain;
            CircleImageView photoView;

            public EmployeeViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.txt_name);
                mobileView = (TextView) itemView.findViewById(R.id.txt_mobile);
                postView = (TextView) itemView.findViewById(R.id.txt_post);
                layoutMain = (LinearLayout) itemView.findViewById(R.id.Layout_main);
                photoView = (CircleImageView) itemView.findViewById(R.id.imageViewUser);
            }
        }
    }

    /**
     * Shows customer rows with their distance text. The update icon, the photo or row, and the
     * call icon each open a different action for that customer.
     */
    private class CustomerAdapter extends RecyclerView.Adapter<CustomerAdapter.CustomerViewHolder> {
        List<Customer> customers;
        Customer selectedCustomer;

        CustomerAdapter(List<Customer> customers) {
            this.customers = customers;
        }

        @Override
        public CustomerAdapter.CustomerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.crm_customer_list_child, viewGroup, false);
            CustomerAdapter.CustomerViewHolder rcv = new CustomerAdapter.CustomerViewHolder(v);
            return rcv;
        }

        @Override
        public void onBindViewHolder(CustomerAdapter.CustomerViewHolder holder, final int position) {
            // selectedCustomer is overwritten on every bind; each click handler assigns it again
            // from its own position.
            selectedCustomer = customers.get(position);
            holder.titleView.setText(selectedCustomer.getName());
            holder.subtitleView.setText(selectedCustomer.getMobile());
            holder.distanceView.setText(selectedCustomer.getDistanceText());
            // The default image is used when the URL equals the fixed prefix string in the code
            // with nothing after it, the text "null", or is empty.
            if (customers.get(position).getImageUrl().equals("http://crm-backend.example/backend/web/uploads/crm_images/") || customers.get(position).getImageUrl().equals("null") || customers.get(position).getImageUrl().length() == 0) {
                holder.photoView.setImageResource(R.drawable.default_image);
            } else {
                try {
                    Picasso.get().load(customers.get(position).getImageUrl()).into(holder.photoView);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // The edit icon opens CRM_Update_Customer with only the customer id.
            holder.updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedCustomer = customers.get(position);
                    Intent intent = new Intent(getActivity(), CRM_Update_Customer.class);
                    intent.putExtra("Cust_Id", selectedCustomer.getCustomerId());
                    startActivity(intent);
                }
            });
            // Tapping the photo and tapping the row both open the same tab screen with the
            // customer's id, name and mobile.
            holder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedCustomer = customers.get(position);
                    Intent intent = new Intent(getActivity(), CRM_Tab_Activity_For_Employee.class);
                    intent.putExtra("Cust_Id", selectedCustomer.getCustomerId());
                    intent.putExtra("Cust_Name", selectedCustomer.getName());
                    intent.putExtra("Cust_Mob", selectedCustomer.getMobile());
                    startActivity(intent);
                }
            });
            holder.layoutMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedCustomer = customers.get(position);
                    Intent intent = new Intent(getActivity(), CRM_Tab_Activity_For_Employee.class);
                    intent.putExtra("Cust_Id", selectedCustomer.getCustomerId());
                    intent.putExtra("Cust_Name", selectedCustomer.getName());
                    intent.putExtra("Cust_Mob", selectedCustomer.getMobile());
                    startActivity(intent);
                }
            });
            // Opens the contact_menu popup anchored on the call icon; the chosen item then acts on
            // selectedCustomer.
            holder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SuppressLint("RestrictedApi")
                public void onClick(View v) {
                    selectedCustomer = customers.get(position);
                    PopupMenu popup = new PopupMenu(getActivity(), holder.callButton);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.contact_menu, popup.getMenu());
                    // Show the menu item icons
                    try {
                        // setOptionalIconsVisible is a restricted AppCompat API, hence the
                        // SuppressLint. If it fails, the menu still shows without icons.
                        if (popup.getMenu() instanceof androidx.appcompat.view.menu.MenuBuilder) {
                            ((androidx.appcompat.view.menu.MenuBuilder) popup.getMenu()).setOptionalIconsVisible(true);
                        }
                    } catch (Exception exce) {
                    }
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            Intent intent;
                            String mobileNo;
                            switch (menuItem.getItemId()) {
                                // ACTION_DIAL opens the dialer with the trimmed number filled in;
                                // it places no call by itself.
                                case R.id.call:
                                    mobileNo = selectedCustomer.getMobile().trim();
                                    intent = new Intent(Intent.ACTION_DIAL);
                                    intent.setData(Uri.fromParts("tel", mobileNo, "#"));
                                    startActivity(intent);
                                    break;
                                // setType clears the data URI given to the constructor, so the SMS
                                // app gets the recipient through the "address" extra.
                                case R.id.msg:
                                    Uri smsUri = Uri.parse(selectedCustomer.getMobile().trim());
                                    intent = new Intent(Intent.ACTION_VIEW, smsUri);
                                    intent.putExtra("address", selectedCustomer.getMobile().trim());
                                    intent.putExtra("sms_body", "");
                                    intent.setType("vnd.android-dir/mms-sms");
                                    startActivity(intent);
                                    break;
                                case R.id.watsapp:
                                    try {
                                        boolean app_installed;
                                        // When the package is installed, its conversation screen
                                        // is opened with an id built from "91 " plus the mobile,
                                        // separators stripped. Example: "12345 67890" becomes
                                        // 911234567890 followed by the fixed suffix. When it is
                                        // not installed, a message is printed to stdout only.
                                        app_installed = isPackageInstalled("com.whatsapp");
                                        if (app_installed) {
                                            Intent myIntent = new Intent(Intent.ACTION_MAIN);
                                            myIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
                                            myIntent.putExtra("jid", PhoneNumberUtils.stripSeparators("91 " + selectedCustomer.getMobile().trim()) + "@s.whatsapp.net");
                                            startActivity(myIntent);
                                        } else {
                                            System.out.println("WhatsApp is not currently installed on your phone");
                                        }
                                        // The break sits inside the try, so both the normal path
                                        // and the catch leave the switch.
                                        break;
                                    } catch (Exception e) {
                                        Log.e("Error", "ERROR_OPEN_MESSANGER" + e.toString());
                                        break;
                                    }
                            }
                            // true is returned for every item, including ids the switch does not
                            // handle.
                            return true;
                        }
                    });
                    popup.show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return customers.size();
        }

        class CustomerViewHolder extends RecyclerView.ViewHolder {
            com.github.abdularis.civ.CircleImageView photoView;
            TextView titleView;
            TextView subtitleView;
            ImageView updateButton;
            ImageView callButton;
            LinearLayout layoutMain;
            LinearLayout photoLayout;
            TextView distanceView;

            public CustomerViewHolder(View itemView) {
                super(itemView);
                // Builds references for every view the row binds, so onBindViewHolder does no
                // lookups.
                getLayoutPosition();
                titleView = (TextView) itemView.findViewById(R.id.title);
                subtitleView = (TextView) itemView.findViewById(R.id.subtitle);
                layoutMain = (LinearLayout) itemView.findViewById(R.id.Layout_main);
                distanceView = (TextView) itemView.findViewById(R.id.txtdistance);
                photoLayout = (LinearLayout) itemView.findViewById(R.id.Linear_Photo);
                photoView = (com.github.abdularis.civ.CircleImageView) itemView.findViewById(R.id.imageViewUser);
                updateButton = (ImageView) itemView.findViewById(R.id.img_user_update);
                callButton = (ImageView) itemView.findViewById(R.id.img_user_call);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (locationReceiver != null) {
                getActivity().unregisterReceiver(locationReceiver);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (locationReceiver != null) {
                getActivity().unregisterReceiver(locationReceiver);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResume() {
        // Reloads the localities and re-registers the receiver on every resume, pairing with the
        // unregister in onPause.
        super.onResume();
        loadLocalities();
        getActivity().registerReceiver(locationReceiver, new IntentFilter(
                "Update_Location_API"));
    }


    /**
     * A latitude of 0 counts as no fix and is ignored. Longitude is read only alongside a non-zero
     * latitude, and a missing "lng" extra becomes 0.
     */
    BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getDoubleExtra("lat", 0) != 0) {
                try {
                    latitude = intent.getDoubleExtra("lat", 0);
                    longitude = intent.getDoubleExtra("lng", 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };
}
