/*
 * Shows the customers of the employee stored in the local user_detail table as a searchable list,
 * ordered by DistanceComparator, with each customer's distance from the device's GPS position.
 * onCreateView reads the employee ids into static fields and builds comma-terminated type and
 * locality filters from the filter screen's static selections. It then starts loadCustomers,
 * loadCurrentLocation and loadLocalities, and onResume starts both loads again. Both loads POST
 * through the shared Volley queue and fill the customers and localityList fields in their
 * callbacks. The search box and the locality spinner rebuild the adapter from those fields, and
 * each row opens detail, update, dial, SMS or chat screens.
 */
package com.peltabex.office_attendance.CRM;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.icu.text.DecimalFormat;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltabex.office_attendance.model_classes.VolleySingleton;
import com.peltabex.office_attendance.CRM_Map.AppLocationService;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.Customer;
import com.peltabex.office_attendance.model_classes.GPSTrackerJustForLatLong;
import com.peltabex.office_attendance.model_classes.Locality;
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
import org.json.JSONObject;

/*
 * This fragment lists the outlets/retailers of the logged-in employee.
 */
public class CrmRetailerListFragment extends Fragment {

    RecyclerView recyclerView;
    CustomerListAdapter adapter;
    FloatingActionButton addCustomerButton, addMeetingButton;
    FloatingActionMenu fabMenu;
    View rootView;
    SearchView searchView;
    /**
     * Static, so every instance shares the ids read in onCreateView, and the request bodies read
     * empId through the class name; if user_detail has no row, the earlier values or empty strings
     * remain.
     */
    static String empId = "", userId = "", office_name = "", json_data = "", ofcCategoryId = "";
    /**
     * customers holds the full list from the last successful load and is the source the search
     * filters against; each load replaces the reference rather than appending.
     */
    List<Customer> customers = new ArrayList<>(), customerList = new ArrayList<>();
    GPSTrackerJustForLatLong gpsTracker;
    AppLocationService locationService;
    /**
     * Stay 0.0 until loadCurrentLocation reads the tracker with GPS enabled; distances are
     * computed from whatever values these hold when a customer response arrives.
     */
    double latitude = 0.0, longitude = 0.0;
    AttendanceDbHelper adbHelper;
    JRSpinner localitySpinner;
    ArrayList<Locality> localityList = new ArrayList<>();
    /**
     * Starts from CRM_Retailer_List.localityId and changes when a spinner item is picked; it is
     * sent only when localityFilter is empty.
     */
    String localityId = "";
    /**
     * Comma-terminated id lists such as "3,5,"; getParams strips the last comma before sending.
     */
    String customerTypeFilter = "", localityFilter = "";
    /**
     * Scratch values reused for each row of the parse loop and reset to "NA" and 10000.0 at the
     * start of every row.
     */
    Double distance = 0.0;
    String distanceText = "";
    // Constructor

    public CrmRetailerListFragment() {

    }

    /**
     * Reads the current location, or asks to enable GPS when it is off.
     **/
    void loadCurrentLocation() {
        // Coordinates change only when the GPS provider is on; otherwise the settings dialog
        // appears and the old values stay. Any exception, such as a detached fragment with no
        // activity, is only printed.
        try {
            LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showLocationSettingsDialog("GPS");
            } else {

                latitude = gpsTracker.getLatitude();
                longitude = gpsTracker.getLongitude();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Shows a dialog that leads to the location settings when the given provider is disabled
     * */
    public void showLocationSettingsDialog(String provider) {

        // Show Alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);

        // Setting Dialog Title
        builder.setTitle(provider + " SETTINGS");

        // Setting Dialog Message
        builder.setMessage(provider + " is not enabled! Want to go to settings menu?");

        //On Pressing Settings button
        builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {

            // Opens the system location settings; the fragment does not re-read the position on
            // return, so coordinates update only on a later loadCurrentLocation call.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                getActivity().startActivity(intent);
            }
        }
        );

        //On pressing cancel button
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            // Cancel just closes the dialog and leaves location off and the coordinates unchanged.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Showing Alert Message
        builder.show();

    }



    /**
     * Fetches the customer list for empId with the current filters, computes each customer's
     * distance, sorts, and installs a new adapter; on an empty or failed status it clears the list
     * and removes the adapter.
     */
    public void loadCustomers(){
        try {
            // The dialog is not cancelable, so it blocks the screen until one of the two listeners
            // dismisses it.
            final ProgressDialog progress =   ProgressDialog.show(getActivity(), "","Please Wait", false,false);
            ProgressBar loader2 = (ProgressBar) progress.findViewById(android.R.id.progress);
            // Tints the dialog's built-in spinner; if the lookup returns no view, the outer catch
            // ends the load before a request is queued.
            loader2.getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"), PorterDuff.Mode.SRC_IN);

            StringRequest request = new StringRequest(Request.Method.POST , ApiUrls.getCustomerListForFilterUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progress.dismiss();
                    Log.e("Ress",response);

                    try {
                        // Any JSON or number error below is caught and reported with a message.
                        // The list on screen then stays as it was before this load.
                        JSONObject jObj = new JSONObject(response);
                        // The status is read as text, so both a JSON boolean true and the string
                        // "true" count as success; any other value goes to the empty branch.
                        boolean success = jObj.getString("status").equals("true");
                        if (success){
                            JSONArray array = jObj.getJSONArray("customerList");
                            if (array.length()>0){
                                // A fresh list each load keeps rows from piling up; the previous
                                // adapter keeps the old list until setAdapter below replaces it.
                                customers = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jObj1 = array.getJSONObject(i);
                                    distanceText = "NA";
                                    distance = 10000.0;
                                    // Both coordinate strings must be non-empty; otherwise the row
                                    // keeps the "NA" and 10000.0 defaults set just above.
                                    if (jObj1.getString("latitude").length()>0 && jObj1.getString("longitude").length()>0){
                                        Location startPoint=new Location("");
                                        Location endPoint=new Location("");

                                        endPoint.setLatitude(Double.parseDouble(jObj1.getString("latitude")));
                                        endPoint.setLongitude(Double.parseDouble(jObj1.getString("longitude")));

                                        startPoint.setLatitude(latitude);
                                        startPoint.setLongitude(longitude);

                                        // Customers without coordinates get "NA" and a large distance
                                        if ((jObj1.getString("latitude").equals("0.0") || jObj1.getString("latitude").equals("0")) &&
                                                (jObj1.getString("longitude").equals("0") || jObj1.getString("longitude").equals("0.0"))){
                                            distanceText = "NA";
                                            distance = 10000.0;
                                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            // Rounds metres to two decimals: a distanceTo of
                                            // 1234.567 becomes 123456.7, rounds to 123457, then
                                            // 1234.57; the text line divides by 1000 and formats
                                            // 1.23457 as "1.23km".
                                            distance = Math.round(startPoint.distanceTo(endPoint) * 100) / 100.0; // in meter
                                            distanceText = new DecimalFormat("##.##").format(distance / 1000) + "km";
                                        }
                                    }
                                    // A missing key throws from getString, which jumps to the
                                    // catch and drops the whole load, not just this row.
                                    customers.add(new Customer(jObj1.getString("showValue"),jObj1.getString("mobile"),
                                                    jObj1.getString("customer_id"),jObj1.getString("latitude"),jObj1.getString("longitude"),
                                            distance,distanceText,
                                            jObj1.getString("customer_image"), jObj1.getString("customer_type")
                                    ));
                                }

                                // Ordering comes only from DistanceComparator; the search later
                                // filters this sorted list, so filtered results keep the same
                                // order.
                                Collections.sort(customers, new DistanceComparator());
                                adapter = new CustomerListAdapter(customers);
                                recyclerView.setAdapter(adapter);

                            }else {
                                // An empty array clears the list and detaches the adapter, so
                                // nothing shows and the search finds nothing until the next load.
                                customers.clear();
                                recyclerView.setAdapter(null);
                                Toast.makeText(getActivity(),"No Record Found",Toast.LENGTH_SHORT).show();

                            }
                        } else {
                            customers.clear();
                            recyclerView.setAdapter(null);
                            Toast.makeText(getActivity(),"No Record Found",Toast.LENGTH_SHORT).show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The response can arrive after the fragment has left its activity, so the
                        // toast is shown only while getActivity is non-null.
                        if (getActivity() != null) Toast.makeText(getActivity(),"Unable to load data",Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or server error only closes the dialog; the previous list stays on
                    // screen and no message is shown.
                    progress.dismiss();
                }
            }) {
                // Volley calls this when it builds the request body, so the filters and localityId
                // are read at send time, not when the request object is created.
                @Override
                protected Map<String, String> getParams() {
                    Map<String,String> prams = new HashMap<String, String>();
                    prams.put("emp_id",CrmRetailerListFragment.empId);
                    if (customerTypeFilter.length()>0){
                        // Drops the trailing comma: "3,5," is sent as "3,5".
                        String filter = customerTypeFilter.substring(0, customerTypeFilter.length() - 1);
                        Log.e("custtypval", filter);
                        prams.put("custtype", filter);
                    }else {
                        // "A" is sent when no customer type is selected in the filter screen.
                        prams.put("custtype", "A");
                    }
                    if (localityFilter.length()>0){
                        String filter = localityFilter.substring(0, localityFilter.length() - 1);
                        Log.e("localval", filter);
                        prams.put("locality", filter);
                    }else {
                        // With no locality selected in the filter screen, the spinner's localityId
                        // is sent instead, which may be empty.
                        prams.put("locality", localityId);
                    }

                    return prams;
                }
            };
            // The shared request queue runs the request asynchronously, so this method returns
            // before the list is filled.
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
        } catch (Exception ex){
            ex.printStackTrace();
        }

    }



    /**
     * Fetches the employee's localities and loads their names into the spinner; the spinner
     * position later indexes localityList, so both must keep the same order.
     */
    public void loadLocalities() {
        try {
            final ProgressDialog progress =   ProgressDialog.show(getActivity(), "","Please Wait", false,false);
            ProgressBar loader2 = (ProgressBar) progress.findViewById(android.R.id.progress);
            loader2.getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"), PorterDuff.Mode.SRC_IN);

            StringRequest request = new StringRequest(Request.Method.POST , ApiUrls.getBeatLocalityNewUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progress.dismiss();
                    Log.e("Ress",response);
                    try {
                        JSONObject jObj = new JSONObject(response);
                        boolean success = jObj.getString("status").equals("true");
                        if (success){
                            JSONArray array  = jObj.getJSONArray("locationList");
                            // Replaced rather than cleared so a new response never mixes with
                            // entries from an earlier one.
                            localityList  = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++){
                                JSONObject jObj1 = array.getJSONObject(i);
                                localityList.add(new Locality(jObj1.getString("location"),jObj1.getString("locationId")));
                            }
                            // Built index for index from localityList, so spinner position pos
                            // always names localityList.get(pos).
                            String[] strLocality = new  String[localityList.size()];

                            for (int i = 0; i < localityList.size(); i++) {
                                strLocality[i] = localityList.get(i).getLocation();
                            }

                            // If the array is empty the spinner gets no items and localityList is
                            // empty, so the click guard in onCreateView ignores selections.
                            localitySpinner.setItems(strLocality);

                        } else {
                            // On a non-true status the list is emptied but the spinner keeps its
                            // previous items; the size check in the click listener then stops any
                            // selection from being used.
                            localityList.clear();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Shown only while attached, since the response may arrive after the
                        // fragment has left its activity.
                        if (getActivity() != null) Toast.makeText(getActivity(),"Unable to load localities",Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progress.dismiss();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String,String> prams = new HashMap<String, String>();
                    prams.put("emp_id", CrmRetailerListFragment.empId);
                    return prams;
                }
            };
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
        } catch (Exception ex){
            ex.printStackTrace();
        }

    }



    /**
     * Adapter for RecyclerView
     *
     **/
    private class CustomerListAdapter extends RecyclerView.Adapter<CustomerListAdapter.CustomerViewHolder> {
        /**
         * May be the full customers list or a filtered copy made by the search; all positions
         * refer to this list.
         */
        List<Customer> customers;
        /**
         * Shared by every row: each bind overwrites it, so the click handlers set it again from
         * their own position before using it.
         */
        Customer currentCustomer;


        /**
         * Keeps the given list reference as is; the search creates a new adapter for each query
         * instead of changing this list.
         */
        CustomerListAdapter(List<Customer> customers) {

            this.customers = customers;
        }

        @Override
        public CustomerListAdapter.CustomerViewHolder onCreateViewHolder(
                ViewGroup parent, int viewType) {

            // attachToRoot is false because RecyclerView adds the row view itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.crm_customer_list_child, parent, false);
            return new CustomerListAdapter.CustomerViewHolder(view);
        }


        @Override
        public void onBindViewHolder(final CustomerListAdapter.CustomerViewHolder holder, final int position) {


            // getting the current customer from list by current position
            currentCustomer = this.customers.get(position);

            // Distance text is the value computed during loading, such as "1.23km" or "NA".
            holder.titleView.setText(currentCustomer.getName());
            holder.subtitleView.setText(currentCustomer.getMobile());
            holder.distanceView.setText(currentCustomer.getDistanceText());

            // The default picture is used when the stored URL is the bare uploads folder with no
            // file name, the text "null", or empty; anything else is loaded from the network.
            if(customers.get(position).getImageUrl().equals("http://attendance.example/backend/web/uploads/crm_images/") || customers.get(position).getImageUrl().equals("null")||customers.get(position).getImageUrl().length() == 0){

                holder.userImage.setImageResource(R.drawable.default_image);
            }
            else {
                try {
                    // Picasso loads asynchronously into the view; any exception here only logs,
                    // leaving whatever image the recycled view last held.
                    Picasso.get().load(customers.get(position).getImageUrl()).into(holder.userImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Each listener captures the position of this bind, and a new set is attached every
            // time the row is bound.
            holder.updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reset from the captured position because currentCustomer may belong to a
                    // different row bound later.
                    currentCustomer = customers.get(position);

                    Intent intent = new Intent(getActivity(), CRM_Update_Customer.class);
                    intent.putExtra("Cust_Id", currentCustomer.getCustomerId());
                    startActivity(intent);
                }
            });


            // The photo and the row body lead to the same tab screen with the same three extras.
            holder.userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentCustomer = customers.get(position);
                    Intent intent =  new Intent(getActivity(),CRM_Tab_Activity_For_Employee.class);
                    intent.putExtra("Cust_Id",currentCustomer.getCustomerId());
                    intent.putExtra("Cust_Name",currentCustomer.getName());
                    intent.putExtra("Cust_Mob",currentCustomer.getMobile());
                    startActivity(intent);

                }
            });
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentCustomer = customers.get(position);
                    Intent intent =  new Intent(getActivity(),CRM_Tab_Activity_For_Employee.class);
                    intent.putExtra("Cust_Id",currentCustomer.getCustomerId());
                    intent.putExtra("Cust_Name",currentCustomer.getName());
                    intent.putExtra("Cust_Mob",currentCustomer.getMobile());
                    startActivity(intent);

                }
            });
            // Opens a contact menu anchored to the call icon; currentCustomer is set first because
            // the menu callback below reads it.
            holder.callButton.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("RestrictedApi")
                @Override
                public void onClick(View v) {
                    currentCustomer = customers.get(position);
                    //creating a popup menu

                    PopupMenu popup = new PopupMenu(getActivity(), holder.callButton);
                    //inflating menu from xml resource
                    popup.getMenuInflater().inflate(R.menu.contact_menu, popup.getMenu());

                    // show the menu icons
                    try {
                        // setOptionalIconsVisible is a restricted support-library call, hence the
                        // SuppressLint; the empty catch lets the menu still open without icons if
                        // it fails.
                        if (popup.getMenu() instanceof MenuBuilder) {
                            ((MenuBuilder) popup.getMenu()).setOptionalIconsVisible(true);
                        }
                    } catch (Exception e) {
                    }
                    //adding click listener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            switch (item.getItemId()) {
                                case R.id.call:
                                    // ACTION_DIAL only fills in the dialer, so the user still
                                    // confirms the call and no call permission is needed.
                                    String mobile = currentCustomer.getMobile().trim();
                                    Intent phone_intent = new Intent(Intent.ACTION_DIAL);
                                    phone_intent.setData(Uri.fromParts("tel", mobile, "#"));
                                    startActivity(phone_intent);
                                    break;
                                case R.id.msg:
                                    // The number is passed in the address extra with an empty
                                    // sms_body; the MIME type steers the intent to a messaging
                                    // app.
                                    Uri uri = Uri.parse(currentCustomer.getMobile().trim());
                                    Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
                                    sendIntent.putExtra("address", currentCustomer.getMobile().trim());
                                    sendIntent.putExtra("sms_body", "");
                                    sendIntent.setType("vnd.android-dir/mms-sms");
                                    startActivity(sendIntent);

                                    break;
                                case R.id.watsapp:


                                    try {
                                        // Targets a chat app's conversation screen by explicit
                                        // component; if it is not installed, startActivity throws
                                        // and the error is only logged.
                                        Intent sendIntent1 = new Intent("android.intent.action.MAIN");
                                        sendIntent1.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
                                    /* "91" is the Indian country code prefixed to the number */
                                        sendIntent1.putExtra("jid", PhoneNumberUtils.stripSeparators("91 " + currentCustomer.getMobile().trim()) + "@s.whatsapp.net");
                                        startActivity(sendIntent1);
                                    } catch (Exception e) {
                                        Log.e("Error", "ERROR_OPEN_MESSANGER" + e.toString());
                                    }
                                    break;

                            }

                            // Returning true marks every menu click as handled, including ids no
                            // case matches.
                            return true;
                        }
                    });

                    popup.show();
                }
            });

        }


        @Override
        public int getItemCount() {
            // Counts the adapter's own list, which for a search result is only the matching
            // customers.
            return customers.size();
        }

        /**
         * Holds the views of one crm_customer_list_child row so onBindViewHolder does not look
         * them up again on every bind.
         */
        class CustomerViewHolder extends RecyclerView.ViewHolder {

            TextView titleView;
            TextView subtitleView, distanceView;
            LinearLayout mainLayout, photoLayout;
            CircleImageView userImage;
            ImageView callButton, updateButton;

            public CustomerViewHolder(View itemView) {
                super(itemView);
                getLayoutPosition();
                titleView = (TextView) itemView.findViewById(R.id.title);
                subtitleView = (TextView) itemView.findViewById(R.id.subtitle);
                mainLayout = itemView.findViewById(R.id.Layout_main);
                distanceView = (TextView) itemView.findViewById(R.id.txtdistance);
                photoLayout = itemView.findViewById(R.id.Linear_Photo);
                userImage = itemView.findViewById(R.id.imageViewUser);
                callButton = itemView.findViewById(R.id.img_user_call);
                updateButton = itemView.findViewById(R.id.img_user_update);
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //fetch user data from Sqlite
        try {
            adbHelper = new AttendanceDbHelper(getActivity());
            // Only the first row of user_detail is read; its ids go into the static fields used by
            // both requests.
            Cursor cursor = adbHelper.runQuery("select emp_id,office_id,user_id,ofc_category_id from user_detail");
            if (cursor.moveToFirst()) {
                empId = cursor.getString(cursor.getColumnIndex("emp_id"));
                userId = cursor.getString(cursor.getColumnIndex("user_id"));
                ofcCategoryId = cursor.getString(cursor.getColumnIndex("ofc_category_id"));
            }
            // Closed whether or not a row was found; an exception before this line skips the close
            // and is only printed.
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        rootView = inflater.inflate(R.layout.crm_retailer_list_fragment, container, false);
        // Created here because loadCurrentLocation, called at the end of this method, reads from
        // it.
        gpsTracker = new GPSTrackerJustForLatLong(getActivity());
        locationService = new AppLocationService(getActivity());
        addCustomerButton = rootView.findViewById(R.id.menu_add_cust);
        addMeetingButton = rootView.findViewById(R.id.menu_add_meeting);
        fabMenu = rootView.findViewById(R.id.fabMenu);
        searchView = rootView.findViewById(R.id.search);
        searchView.setFocusable(true);
        searchView.setQueryHint("Enter Outlet/Retailer Name");
        localitySpinner = rootView.findViewById(R.id.spinForLocality);
        fabMenu.setClosedOnTouchOutside(true);

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // onActionViewExpanded keeps the search box open permanently, and clearFocus stops the
        // keyboard from opening when the screen appears.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.onActionViewExpanded();
        searchView.clearFocus();

        // Filter the list by customer name while typing
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // A case-insensitive substring match on the name: "ram" matches "Ramesh" and
                // "Sriram". An empty query shows the full customers list again.
                if (query!=null && !query.isEmpty()) {
                    List<Customer> filteredData = new ArrayList<Customer>();
                    for (Customer customer : customers) {
                    /*  The toLowerCase() method returns a
                        string with all lower case letters.  */
                        String customerName = customer.getName().toLowerCase();
                        String queryString = query.toLowerCase();
                        if (customerName.contains(queryString)) {
                            filteredData.add(customer);
                        }
                    }
                    adapter = new CustomerListAdapter(filteredData);
                }else {
                    adapter = new CustomerListAdapter(customers);
                }

                recyclerView.setAdapter(adapter);
                // Returning false lets the SearchView apply its default handling as well.
                return false;
            }
        });

        recyclerView = rootView.findViewById(R.id.recyclerViewForCustomersName);

        //creating an instance for our list adapter
        adapter = new CustomerListAdapter(customers);

        LinearLayoutManager linearLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        // Item changes do not resize the RecyclerView, since it is swapped by setting a new
        // adapter rather than by changing its size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayout);


        //Set the data into adapter
        recyclerView.setAdapter(adapter);

        // Picking a locality reloads customers at once; localityList must hold entries, because
        // the spinner may still show items from an earlier successful load.
        localitySpinner.setOnItemClickListener(new JRSpinner.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                if (localityList.size() > 0) {
                    localityId = localityList.get(pos).getLocationId();
                    Log.e("LocalityId", localityId);
                    loadCustomers();
                }

            }
        });

        // Opens the add-customer screen; onResume reloads the list when the user comes back.
        addCustomerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CRM_Add_Customer.class);
                startActivity(intent);
            }
        });

        // Opens the meeting screen; it receives no customer extras from here.
        addMeetingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CRM_Meeting_Details.class);
                startActivity(intent);
            }
        });


        // Build the comma separated filters selected in the customer filter screen
        if (CRM_Retailer_List.flagsFilter.equals("1")){
            // Only when CRM_Retailer_List.flagsFilter is "1" are the filter screen's selections
            // used; each selected id gets a trailing comma, so types 3 and 5 give "3,5,". With
            // nothing selected the string stays empty and getParams falls back to defaults.
            if (CRM_Customer_Filter.customerTypes.size()>0){
                String str = "";
                for (int i = 0; i < CRM_Customer_Filter.customerTypes.size(); i++){
                    if (CRM_Customer_Filter.customerTypes.get(i).getSelected().equals("1")){
                        str += CRM_Customer_Filter.customerTypes.get(i).getId()+",";
                    }
                }
                customerTypeFilter = str;
            }
            if (CRM_Customer_Filter.locations.size()>0){
                String str = "";
                for (int i = 0; i < CRM_Customer_Filter.locations.size(); i++){
                    if (CRM_Customer_Filter.locations.get(i).getSelected().equals("1")){
                        str += CRM_Customer_Filter.locations.get(i).getId()+",";
                    }
                }
                localityFilter = str;
            }
        }
        // Copied from the hosting activity's static field each time the view is created, replacing
        // any earlier spinner choice.
        localityId = CRM_Retailer_List.localityId;
        // loadCustomers is queued before loadCurrentLocation reads GPS, so its distances use
        // latitude and longitude as they stand when its response arrives.
        loadCustomers();
        loadCurrentLocation();
        loadLocalities();
        return rootView;
    }

    @Override
    public void onResume() {
        // Requests localities and customers again each time the fragment resumes, so the spinner
        // and list reflect the server after returning from the add, update, meeting or detail
        // screens.
        super.onResume();
        loadLocalities();
        loadCustomers();

    }
}
