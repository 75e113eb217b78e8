/*
 * Shows a searchable list of the employee's customers, each with its distance from the device, and
 * lets the user open, update, dial, text or message one. onCreate reads employee ids from the
 * local database, starts a location service, wires up the search box and list, then asks the
 * server for customers and localities. A broadcast receiver, registered in onResume, keeps
 * latitude and longitude current for the distance math. loadCustomers parses the server reply into
 * Customer objects, sorts them and hands them to CustomerListAdapter, whose rows start other
 * screens through intents. The search box filters the loaded list by name on each keystroke
 * without sending a new request.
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
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.icu.text.DecimalFormat;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltabex.office_attendance.model_classes.VolleySingleton;
import com.peltabex.office_attendance.CRM_Map.AppLocationService;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.ServiceToGetJustLatLng;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.Customer;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.Locality;
import com.github.abdularis.civ.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jrizani.jrspinner.JRSpinner;

import org.json.JSONArray;
import org.json.JSONObject;

public class CRM_Customer_Search  extends AppCompatActivity {
    Toolbar toolbar;
    SearchView searchView;
    AppLocationService locationService;
    RecyclerView recyclerView;
    /**
     * Holds the last full list loaded from the server. Search results are built from it and never
     * replace it, so clearing the query shows everything again.
     */
    List<Customer> customers = new ArrayList<>();
    AttendanceDbHelper databaseHelper;
    CustomerListAdapter adapter = null;
    JRSpinner locationSpinner;
    /**
     * These are written only by locationReceiver. Any distance computed before the first broadcast
     * arrives is measured from 0.0, 0.0.
     */
    double latitude= 0.00, longitude = 0.00;
    /**
     * empId is sent with both server requests, and categoryId picks the search hint. All of them
     * stay "" if the user_detail query finds no row.
     */
    String empId = "", userId = "", placeholderText = "", fallbackText = "", categoryId = "";
    ArrayList<Locality> locations = new ArrayList<>();
    /**
     * Sent as the "locality" form field of the customer request. getParams reads it when the
     * request is sent, not when the request is built.
     */
    String locality = "";

    /**
     * Listens for "Update_Location_API" broadcasts while the screen is between onResume and
     * onPause, and copies the lat and lng extras into the activity's fields.
     */
    BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getDoubleExtra returns the default 0 when "lat" is missing, so such broadcasts are
            // skipped. A broadcast whose lat is exactly 0 is also ignored, even when its lng is
            // non-zero.
            if (intent.getDoubleExtra("lat",0) != 0.00){
                try {
                    latitude = intent.getDoubleExtra("lat",0);
                    longitude = intent.getDoubleExtra("lng",0);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    };

    public void Goto_Back(View v) {
        onBackPressed();
    }

    /**
     * Checks only the GPS provider. Network-based location being on does not stop the dialog from
     * appearing.
     */
    void checkGpsEnabled(){
        try {
            LocationManager service = (LocationManager)this.getSystemService(LOCATION_SERVICE);
            if (!service.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                showEnableProviderDialog("GPS");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * These fields are reused as scratch values for each customer in loadCustomers. Each loop pass
     * resets them to "NA" and 10000.0 first, so one customer's distance never carries over to the
     * next.
     */
    Double distance = 0.00;
    String distanceText = "";

    /**
     * Both buttons end this screen through onBackPressed. "Settings" opens the system location
     * settings first. The builder keeps AlertDialog's default cancelable behaviour, so tapping
     * outside the dialog only dismisses it and leaves the screen open.
     */
    public void showEnableProviderDialog(String provider) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle(provider + " SETTINGS");
        builder.setMessage(provider + " is not enabled! Want to go to settings menu?");
        builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                CRM_Customer_Search.this.startActivity(intent);
                CRM_Customer_Search.this.onBackPressed();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                CRM_Customer_Search.this.onBackPressed();
            }
        });
        builder.show();
    }

    public void loadCustomers() {
        try{
            // The dialog cannot be cancelled, so both the success and error listeners dismiss it.
            // A parse failure after dismissal shows a message and the previous list stays on screen.
            final ProgressDialog pd = ProgressDialog.show(CRM_Customer_Search.this, "", "Please Wait", false, false);

            ProgressBar bar = (ProgressBar) pd.findViewById(android.R.id.progress);

            bar.getIndeterminateDrawable().setColorFilter(
                    Color.parseColor("#16c9f6"),
                    PorterDuff.Mode.SRC_IN);

            // Volley sends the map from getParams as a form-encoded POST body. Both listeners run
            // on the main thread, which is why they can touch the views directly.
            StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.getCustomerListNewUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    pd.dismiss();
                    Log.e("Ress",response);
                    try{
                        JSONObject jsonObject = new JSONObject(response);
                        // getString turns a JSON boolean into text, so both true and "true" pass.
                        // Any other value takes the "No Record Found" branch.
                        boolean flag = jsonObject.getString("status").equals("true");

                        if (flag){
                            JSONArray customer_list = jsonObject.getJSONArray("customerList");

                            if (customer_list.length() > 0){
                                // A new list is built rather than cleared, so an adapter already
                                // on screen keeps its old list until it is replaced below.
                                customers = new ArrayList<Customer>();

                                for (int i = 0; i<customer_list.length(); i++){
                                    JSONObject custObj = customer_list.getJSONObject(i);

                                    // A customer with an empty latitude or longitude is shown
                                    // as "NA", like one whose location is unknown.
                                    distanceText = "NA";
                                    distance  = 10000.0;
                                    // An empty latitude or longitude string skips the distance
                                    // math entirely.
                                    if (custObj.getString("latitude").length() > 0 && custObj.getString("longitude").length() > 0) {
                                        Location loc1 = new Location("");
                                        Location loc2 = new Location("");
                                        loc2.setLatitude(Double.parseDouble(custObj.getString("latitude")));
                                        loc2.setLongitude(Double.parseDouble(custObj.getString("longitude")));
                                        loc1.setLatitude(latitude);
                                        loc1.setLongitude(longitude);

                                        // Zero coordinates mean the customer's location is unknown
                                        if ((custObj.getString("latitude").equals("0.0") || custObj.getString("latitude").equals("0")) && (custObj.getString("longitude").equals("0") || custObj.getString("longitude").equals("0.0"))){
                                            distanceText = "NA";
                                            distance  = 10000.0;
                                        }else {
                                            // android.icu.text.DecimalFormat needs API 24, so
                                            // below that distanceText is formatted with
                                            // String.format. Example: distanceTo gives 1234.567 m,
                                            // which is rounded to 1234.57; divided by 1000
                                            // that is 1.23457, shown as "1.23km".
                                            distance = Math.round(loc1.distanceTo(loc2) * 100.0) / 100.0;
                                            if (android.os.Build.VERSION.SDK_INT >= 24) {
                                                // The "##.##" pattern drops trailing zeros, so 1500
                                                // m shows as "1.5km" here but as "1.50km" from
                                                // String.format below.
                                                distanceText = new DecimalFormat("##.##").format((distance/1000))+"km";
                                            } else {
                                                distanceText = String.format("%.2fkm", distance/1000);
                                            }
                                        }
                                    }

                                    // getString throws if any of these keys is missing, which
                                    // aborts the whole loop and jumps to the outer catch. A single
                                    // bad record therefore drops the entire reply.
                                    customers.add(new Customer(custObj.getString("showValue"), custObj.getString("mobile"), custObj.getString("customer_id"), custObj.getString("latitude"), custObj.getString("longitude"), distance, distanceText, custObj.getString("customer_image"), ""));
                                }

                                // The list is sorted before the adapter is built. The search
                                // filter walks this same list, so filtered results keep the
                                // DistanceComparator order.
                                Collections.sort(customers, new DistanceComparator());

                                adapter = new CustomerListAdapter(customers);
                                recyclerView.setAdapter(adapter);
                            }else {
                                // An empty customerList and a false status both clear the list and
                                // remove the adapter. A later search then finds nothing until a
                                // new load succeeds.
                                customers.clear();
                                recyclerView.setAdapter(null);
                                Toast.makeText((Context)CRM_Customer_Search.this,
                                        "No Record Found", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            customers.clear();
                            recyclerView.setAdapter(null);
                            Toast.makeText((Context)CRM_Customer_Search.this,
                                    "No Record Found", Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText((Context)CRM_Customer_Search.this,
                                "Unable to load customers", Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or HTTP failure only closes the progress dialog. No message is
                    // shown, and the current list and the customers field stay as they were.
                    pd.dismiss();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String , String> parameters = new HashMap<>();
                    parameters.put("emp_id", empId);
                    parameters.put("locality", locality);
                    return parameters;
                }
            };

            VolleySingleton.getInstance((Context)CRM_Customer_Search.this).addToRequestQueue(request);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches the employee's localities and loads their names into locationSpinner. It shows its
     * own blocking progress dialog, independent of the one in loadCustomers.
     */
    public void loadLocations() {
        try{
            final ProgressDialog pd = ProgressDialog.show(CRM_Customer_Search.this, "", "Please Wait", false, false);

            ProgressBar bar = (ProgressBar) pd.findViewById(android.R.id.progress);

            bar.getIndeterminateDrawable().setColorFilter(
                    Color.parseColor("#16c9f6"),
                    PorterDuff.Mode.SRC_IN);

            StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.getBeatLocalityNewUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    pd.dismiss();
                    Log.e("Ress",response);
                    try{
                        JSONObject jsonObject = new JSONObject(response);

                        if (jsonObject.getString("status").equals("true")){
                            JSONArray location_list = jsonObject.getJSONArray("locationList");

                            // The list is rebuilt from the reply each time, in server order.
                            locations = new ArrayList<>();

                            for (int i = 0; i<location_list.length(); i++){
                                JSONObject locationObj = location_list.getJSONObject(i);

                                locations.add(new Locality(locationObj.getString("location"), locationObj.getString("locationId")));
                            }

                            // items[i] is the name of locations.get(i). Because the order matches,
                            // a spinner index can be mapped back to the Locality holding its id.
                            String[] items = new String[locations.size()];

                            for (int i = 0; i<locations.size(); i++){
                                items[i] = locations.get(i).getLocation();
                            }

                            // The spinner is only updated on success. On a false status, or when
                            // parsing fails, it keeps whatever items it had before.
                            locationSpinner.setItems(items);
                        }else {
                            locations.clear();
                        }
                    }catch (Exception e){}
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pd.dismiss();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String , String> parameters = new HashMap<>();
                    parameters.put("emp_id", empId);
                    return parameters;
                }
            };

            VolleySingleton.getInstance((Context)CRM_Customer_Search.this).addToRequestQueue(request);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crm_customer_search);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(this.toolbar);

        // Keeps the soft keyboard closed when the screen opens, even though the search view is
        // expanded below.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        databaseHelper = new AttendanceDbHelper(this);

        try {
            Cursor cursor;

            // Only the first row of user_detail is read. With no row, moveToFirst is false and the
            // id fields keep their "" defaults.
            cursor = this.databaseHelper.runQuery("select ofc_category_id,name,tkcid,emp_id,office_id,main_designation_id,user_id from user_detail");

            if (cursor.moveToFirst()) {
                empId = cursor.getString(cursor.getColumnIndex("emp_id"));
                userId = cursor.getString(cursor.getColumnIndex("user_id"));
                categoryId = cursor.getString(cursor.getColumnIndex("ofc_category_id"));
            }

            // Whatever emp_id the cursor gave is replaced by the static empId held by
            // CRM_Retailer_List, and that value is the one sent with every request.
            empId = CRM_Retailer_List.empId;
        }catch (Exception e){
            e.printStackTrace();
        }


        // The check only shows a toast. The requests below are still sent when the network is
        // down.
        if (! new DeviceStateHelper().isNetworkAvailable())
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();

        startService(new Intent(this, ServiceToGetJustLatLng.class));

        locationService = new AppLocationService(CRM_Customer_Search.this);

        searchView = findViewById(R.id.search);
        searchView.setFocusable(true);
        if (categoryId.equals("3")) {
            searchView.setQueryHint("Search Doctor/Medical Shop");
        } else {
            searchView.setQueryHint("Search Outlet/Retailer");
        }
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Searchable info is taken from this activity's own component, so any search the
        // SearchView launches targets this activity.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Expands the search view right away, so the query field shows instead of a search icon.
        searchView.onActionViewExpanded();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submits to SearchView's default handling. Filtering
                // happens only in onQueryTextChange.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The match is a case-insensitive substring test on the name. For example, "ram"
                // matches both "Ramesh" and "Param". Each keystroke builds a new adapter over a
                // fresh result list.
                if (newText != null && !newText.isEmpty()) {

                    List<Customer> lstFound = new ArrayList<Customer>();

                    for (Customer item : customers) {

                        if (item.getName().toLowerCase().contains(newText.toLowerCase())) {

                            lstFound.add(item);

                        }

                    }

                    adapter = new CustomerListAdapter(lstFound);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setVisibility(View.VISIBLE);

                } else {
                    // An empty query restores the full list but hides the RecyclerView, so rows
                    // only show while text is typed.
                    adapter = new CustomerListAdapter(customers);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setVisibility(View.GONE);

                }
                return false;
            }
        });

        // This is assigned after the query listener is attached. That works because the listener
        // reads the field when it is called, not when it is created.
        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewForCustomersName);
        adapter = new CustomerListAdapter(customers);

        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Tells RecyclerView that adapter content changes do not resize the view itself. This
        // suits a list that is only ever swapped as a whole.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);

        // Must be set before loadCustomers, because the request's getParams reads this field when
        // Volley sends it.
        locality = "A";

        // Each load shows its own non-cancelable progress dialog, and the GPS dialog may appear on
        // top. The customer and locality replies can arrive in either order.
        loadCustomers();

        checkGpsEnabled();

        loadLocations();
    }

    /**
     * Binds one list of Customer objects to crm_customer_list_child rows. The list it receives is
     * kept by reference, so the unfiltered adapter and the activity share the same customers
     * object.
     */
    private class CustomerListAdapter extends RecyclerView.Adapter<CustomerListAdapter.CustomerViewHolder> {
        List<Customer> customers;
        Customer selectedCustomer;

        CustomerListAdapter(List<Customer> cust_list) {
            customers = cust_list;
        }

        @Override
        public CustomerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Create a new view.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.crm_customer_list_child, parent, false);

            return new CustomerViewHolder(v);
        }

        @Override
        public void onBindViewHolder(CustomerViewHolder holder, int position) {
            // selectedCustomer is shared by all rows. Each click handler resets it from its
            // captured position before using it.
            selectedCustomer = customers.get(position);

            holder.titleView.setText(selectedCustomer.getName());
            holder.subtitleView.setText(selectedCustomer.getMobile());
            holder.distanceView.setText(selectedCustomer.getDistanceText());

            // Uses the bundled default image when the URL equals a fixed base URL, is the literal
            // text "null", or is empty. Any other value is handed to Picasso.
            if (customers.get(position).getImageUrl().equals("http://office.example/backend/web/uploads/landmark/") || customers.get(position).getImageUrl().equals("null") || customers.get(position).getImageUrl().length() == 0) {
                holder.userImage.setImageResource(R.drawable.default_image);
            } else {

                try {
                    // Picasso loads the image asynchronously. A failed download does not throw
                    // here, and the catch only covers errors raised while building the request.
                    Picasso.get().load(customers.get(position).getImageUrl()).into(holder.userImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The update icon opens CRM_Update_Customer and passes only the customer id.
            holder.updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedCustomer = customers.get(position);

                    Intent callIntent = new Intent(CRM_Customer_Search.this, CRM_Update_Customer.class);
                    callIntent.putExtra("Cust_Id", selectedCustomer.getCustomerId());

                    startActivity(callIntent);
                }
            });

            // The photo and the row body both open CRM_Tab_Activity_For_Employee with id, name and
            // mobile. Only the photo tap also adds Back_Status "TO", so the target screen can tell
            // the two apart.
            holder.userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedCustomer = customers.get(position);

                    Intent callIntent = new Intent(CRM_Customer_Search.this, CRM_Tab_Activity_For_Employee.class);
                    callIntent.putExtra("Cust_Id", selectedCustomer.getCustomerId());
                    callIntent.putExtra("Cust_Name", selectedCustomer.getName());
                    callIntent.putExtra("Cust_Mob", selectedCustomer.getMobile());
                    callIntent.putExtra("Back_Status", "TO");

                    startActivity(callIntent);
                }
            });

            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedCustomer = customers.get(position);

                    Intent callIntent = new Intent(CRM_Customer_Search.this, CRM_Tab_Activity_For_Employee.class);
                    callIntent.putExtra("Cust_Id", selectedCustomer.getCustomerId());
                    callIntent.putExtra("Cust_Name", selectedCustomer.getName());
                    callIntent.putExtra("Cust_Mob", selectedCustomer.getMobile());

                    startActivity(callIntent);
                }
            });
            holder.callButton.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("RestrictedApi")
                @Override
                public void onClick(View v) {
                    selectedCustomer = customers.get(position);

                    // The popup is anchored to the call icon and offers the three actions in
                    // contact_menu.
                    PopupMenu popupMenu = new PopupMenu(CRM_Customer_Search.this, holder.callButton);

                    popupMenu.getMenuInflater().inflate(R.menu.contact_menu, popupMenu.getMenu());

                    // Show the menu item icons
                    try {
                        // MenuBuilder is a restricted AppCompat class, hence the SuppressLint
                        // above. If the cast or call fails, the menu still shows, just without
                        // icons.
                        if(popupMenu.getMenu() instanceof MenuBuilder)
                            ((MenuBuilder) popupMenu.getMenu()).setOptionalIconsVisible(true);

                    } catch (Exception e) {

                    }

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            int id = item.getItemId();

                            switch (id) {

                                case R.id.call:
                                    // ACTION_DIAL only fills in the dialer, so no call permission
                                    // is needed. The "#" is passed as the URI fragment, not as
                                    // part of the number.
                                    String contact = selectedCustomer.getMobile().trim();
                                    Intent intent2 = new Intent(Intent.ACTION_DIAL);
                                    intent2.setData(Uri.fromParts("tel", contact, "#"));
                                    startActivity(intent2);
                                    break;

                                case R.id.msg:

                                    // setType clears the data URI set in the constructor, so the
                                    // number reaches the messaging app only through the "address"
                                    // extra.
                                    Uri _uri = Uri.parse(selectedCustomer.getMobile().trim());
                                    Intent intent4 = new Intent(Intent.ACTION_VIEW, _uri);
                                    intent4.putExtra("address", selectedCustomer.getMobile().trim());
                                    intent4.putExtra("sms_body", "");
                                    intent4.setType("vnd.android-dir/mms-sms");
                                    startActivity(intent4);
                                    break;

                                case R.id.watsapp:

                                    try {
                                        // Targets an explicit component in another app. If that
                                        // app is not installed, startActivity throws, and the
                                        // catch only logs the error.
                                        Intent sendMsg = new Intent("android.intent.action.MAIN");
                                        sendMsg.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
                                        // stripSeparators removes spaces, dashes and similar
                                        // separators before the suffix is added. For example,
                                        // "12-34 56" becomes "123456".
                                        sendMsg.putExtra("jid", PhoneNumberUtils.stripSeparators(selectedCustomer.getMobile().trim()) + "@s.whatsapp.net");
                                        startActivity(sendMsg);
                                    } catch (Exception e) {
                                        Log.e("Error", "ERROR_OPEN_MESSANGER" + e.toString());
                                    }
                                    break;

                            }

                            // Returns true for every item, marking the click as handled even when
                            // the id matches none of the cases.
                            return true;

                        }

                    });

                    popupMenu.show();
                }
            });

        }

        @Override
        public int getItemCount() {
            // Counts the list given to the constructor, which may be the full list or a filtered
            // copy.
            return customers.size();
        }

        /**
         * Caches the row's views once per inflated row, so binding does not repeat the
         * findViewById lookups.
         */
        class CustomerViewHolder extends RecyclerView.ViewHolder {
            TextView titleView, subtitleView, distanceView;
            LinearLayout mainLayout, photoLayout;
            CircleImageView userImage;
            ImageView updateButton, callButton;

            public CustomerViewHolder(View itemView) {
                super(itemView);

                getLayoutPosition();

                titleView = (TextView) itemView.findViewById(R.id.title);
                subtitleView = (TextView) itemView.findViewById(R.id.subtitle);
                mainLayout = (LinearLayout) itemView.findViewById(R.id.Layout_main);
                distanceView = (TextView)itemView.findViewById(R.id.txtdistance);
                photoLayout = (LinearLayout)itemView.findViewById(R.id.Linear_Photo);
                userImage = (CircleImageView)itemView.findViewById(R.id.imageViewUser);
                updateButton = (ImageView)itemView.findViewById(R.id.img_user_update);
                callButton = (ImageView)itemView.findViewById(R.id.img_user_call);
            }
        }
    }

    @Override
    public void onDestroy(){
        // onPause has normally unregistered the receiver already. Unregistering again throws, and
        // the empty catch swallows that exception.
        super.onDestroy();

        try {
            if (locationReceiver != null) {
                unregisterReceiver(locationReceiver);
            }
        }catch (Exception e){}
    }

    @Override
    public void onPause() {
        // Unregistering here stops location updates while the screen is hidden. onResume registers
        // the receiver again.
        super.onPause();

        try {
            if (locationReceiver != null) {
                unregisterReceiver(locationReceiver);
            }
        }catch (Exception e){}
    }

    @Override
    public void onResume(){
        super.onResume();

        // Registered on every resume with the "Update_Location_API" action, pairing with the
        // unregister in onPause.
        registerReceiver(locationReceiver, new IntentFilter("Update_Location_API"));
    }
}
