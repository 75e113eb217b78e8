/*
 * Filter screen with two lists: tapping position 0 of the main list shows locations in the child
 * list, and any other position shows customer types, each entry drawn as a checkbox bound to a
 * CustomerItem flag ("1" checked, "0" unchecked). onCreate reads user details, overrides empId and
 * designationId with CRM_Retailer_List's static values, resets both static lists and fires two
 * Volley POST requests that each send emp_id and fill one list. Because the lists are public
 * static, other classes can read the checked flags after this screen closes, until the next
 * onCreate replaces the lists. SubmitData opens CRM_Retailer_List with a filter flag and the
 * employee and designation ids.
 */
package com.peltabex.office_attendance.CRM;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.peltabex.office_attendance.CRM_Map.AppLocationService;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.CustomerItem;
import com.peltabex.office_attendance.model_classes.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CRM_Customer_Filter extends AppCompatActivity {

    private Toolbar toolbar;
    String officeId = "", officeCategoryId = "", designationId = "";
    /**
     * Replaced by a new list on each non-empty location response; an adapter built earlier keeps
     * the list it was given.
     */
    public static ArrayList<CustomerItem> locations;
    public static ArrayList<CustomerItem> customerTypes;
    AttendanceDbHelper dbHelper;
    RecyclerView recyclerView;
    ListView mainList, childList;
    /**
     * Static, so it is shared across instances of this screen and read by both request bodies
     * through getParams.
     */
    static String empId = "";
    static String userId = "";
    AppLocationService locationService;
    double latitude = 0.0, longitude = 0.0;

    public void CancelForm(View view) {
        onBackPressed();
    }

    /**
     * The selected checkboxes are not sent as extras; they remain in the static lists. The
     * receiving screen must read the extra under the key exactly as spelled here,
     * "flagsforfliter".
     */
    public void SubmitData(View view) {
        try {
            Intent intent = new Intent(this, CRM_Retailer_List.class);
            intent.putExtra("flagsforfliter", "1");
            intent.putExtra("ChildEmp_Id", empId);
            intent.putExtra("ChildDesign_Id", designationId);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadLocations() {
        try {
            // The last argument makes the dialog non-cancelable, so it closes only when the
            // response or error listener dismisses it.
            final ProgressDialog progressDialog = ProgressDialog.show(CRM_Customer_Filter.this, "", "Please Wait", false, false);
            ProgressBar progressBar = progressDialog.findViewById(android.R.id.progress);
            // Tints the dialog's indeterminate spinner with the given color.
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"), PorterDuff.Mode.SRC_IN);

            // 1 is a POST request
            StringRequest request = new StringRequest(1, ApiUrls.getBeatLocalityNewUrl, new Response.Listener() {
                public void handleResponse(String response) {
                    progressDialog.dismiss();

                    Log.e("Ress", response);
                    try {
                        // Any parse failure is swallowed silently, leaving locations unchanged or
                        // partly filled.
                        JSONObject object = new JSONObject(response);
                        if (object.getString("status").equals("true")) {
                            JSONArray locationList = object.getJSONArray("locationList");
                            // An empty locationList keeps the list set in onCreate; a non-empty
                            // one replaces the field, so the child list shows the new data only
                            // after the main item is tapped again.
                            if (locationList.length() > 0) {
                                locations = new ArrayList<>();
                                for (int i = 0; i < locationList.length(); i++) {
                                    JSONObject object1 = locationList.getJSONObject(i);
                                    locations.add(new CustomerItem(object1.getString("location"), object1.getString("locationId"), "0"));
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onResponse(Object response) {
                    handleResponse((String) response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> stringMap = new HashMap<>();
                    stringMap.put("emp_id", empId);
                    return stringMap;
                }
            };
            VolleySingleton.getInstance(CRM_Customer_Filter.this).addToRequestQueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadCustomerTypes() {
        try {
            final ProgressDialog progressDialog = ProgressDialog.show(CRM_Customer_Filter.this, "", "Please Wait", false, false);
            ProgressBar progressBar = progressDialog.findViewById(android.R.id.progress);
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"), PorterDuff.Mode.SRC_IN);

            // 1 is a POST request
            StringRequest request = new StringRequest(1, ApiUrls.getStateCityLocalityUrl, new Response.Listener() {
                public void handleResponse(String response) {
                    progressDialog.dismiss();

                    Log.e("Ress", response);
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.getString("status").equals("true")) {
                            JSONArray customerTypeList = object.getJSONArray("customerTypeList");
                            if (customerTypeList.length() > 0) {
                                customerTypes = new ArrayList<>();
                                for (int i = 0; i < customerTypeList.length(); i++) {
                                    JSONObject object1 = customerTypeList.getJSONObject(i);
                                    // Keeps only types whose ofc_category_id equals this user's
                                    // office category: with officeCategoryId "3", items marked "3"
                                    // are kept and all others dropped. If none match,
                                    // customerTypes becomes a new empty list.
                                    if (officeCategoryId.equals(object1.getString("ofc_category_id"))) {
                                        customerTypes.add(new CustomerItem(object1.getString("name"), object1.getString("id"), "0"));
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Shown for any parse error, including a missing key when status is
                        // "true".
                        Toast.makeText(CRM_Customer_Filter.this, "Customer type not available", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onResponse(Object response) {
                    handleResponse((String) response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> stringMap = new HashMap<>();
                    stringMap.put("emp_id", empId);
                    return stringMap;
                }
            };
            VolleySingleton.getInstance(CRM_Customer_Filter.this).addToRequestQueue(request);
        } catch (Exception e) {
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

        setContentView(R.layout.crm_customer_filter);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was set as the action bar on
        // the line above.
        getSupportActionBar().setTitle("Filter");
        dbHelper = new AttendanceDbHelper(CRM_Customer_Filter.this);
        locationService = new AppLocationService(this);
        recyclerView = findViewById(R.id.recyclerViewForChild);
        mainList = findViewById(R.id.ListViewForMain);
        childList = findViewById(R.id.ListViewForChild);

        try {
            // Reads the first user_detail row; if it fails, the fields keep their previous values,
            // and the static empId carries over from an earlier instance.
            Cursor cursor = dbHelper.runQuery("select main_designation_id,ofc_category_id,emp_id,office_id,user_id from user_detail");
            if (cursor.moveToFirst()) {
                empId = cursor.getString(cursor.getColumnIndex("emp_id"));
                userId = cursor.getString(cursor.getColumnIndex("user_id"));
                officeCategoryId = cursor.getString(cursor.getColumnIndex("ofc_category_id"));
                designationId = cursor.getString(cursor.getColumnIndex("main_designation_id"));
            }
            cursor.close();
            // These overwrite the database values, so only userId and officeCategoryId effectively
            // come from the query.
            designationId = CRM_Retailer_List.designationId;
            empId = CRM_Retailer_List.empId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reset before the requests start, so taps made before a response arrive show empty lists
        // rather than null or the flags from a previous visit.
        locations = new ArrayList<>();
        customerTypes = new ArrayList<>();
        // Both requests run at once, each with its own progress dialog.
        loadLocations();
        loadCustomerTypes();
        mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A new adapter is built on each tap, so it reads whichever list object the field
                // holds at that moment.
                if (position == 0) {
                    childList.setAdapter(new CustomerFilterAdapter(CRM_Customer_Filter.this, locations));
                } else {
                    childList.setAdapter(new CustomerFilterAdapter(CRM_Customer_Filter.this, customerTypes));
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Checkbox list adapter for the filter options
    public class CustomerFilterAdapter extends BaseAdapter {
        // declares
        private ArrayList<CustomerItem> items;
        /**
         * Shared field overwritten on every getView call; the click handler reloads the item by
         * position instead of relying on it.
         */
        CustomerItem currentItem;
        private LayoutInflater inflater;

        // constructor
        public CustomerFilterAdapter(Context con, ArrayList<CustomerItem> item) {

            // Keeps the caller's list reference, so flag changes made by the checkboxes are
            // written straight into that list, such as the static locations.
            this.items = item;
            inflater = LayoutInflater.from(con);

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int location) {
            return items.get(location);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder boundHolder;
            // A row is inflated only when no recycled view is offered; its holder is stored in the
            // tag for reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.crm_child_list_child,
                        null);
                boundHolder = new ViewHolder();
                boundHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox_item);

                convertView.setTag(boundHolder);

            } else {

                boundHolder = (ViewHolder) convertView.getTag();
            }

            currentItem = (CustomerItem) items.get(position);

            boundHolder.checkBox.setText(currentItem.getName());
            // Only "0" and "1" set the state; any other flag leaves the checkbox as it was on the
            // recycled view.
            if (currentItem.getFlag().equals("0")) {
                boundHolder.checkBox.setChecked(false);
            } else if (currentItem.getFlag().equals("1")) {
                boundHolder.checkBox.setChecked(true);
            }
            // A new listener is bound on each getView, replacing the old one, so a recycled
            // checkbox always writes to the item at its current position.
            boundHolder.checkBox
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            currentItem = (CustomerItem) items.get(position);
                            // CheckBox toggles itself before onClick runs, so isChecked already
                            // gives the new state; the flag records it and setChecked only
                            // restates it.
                            if (true == boundHolder.checkBox.isChecked()) {

                                currentItem.setFlag("1");
                                boundHolder.checkBox.setChecked(true);
                            } else {
                                currentItem.setFlag("0");
                                boundHolder.checkBox.setChecked(false);
                            }

                        }

                    });

            return convertView;
        }

        /**
         * Cached in the row's tag so reused rows skip findViewById.
         */
        public class ViewHolder {
            CheckBox checkBox;
        }


    }

}
