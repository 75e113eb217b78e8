/*
 * Hosts the CRM tabs an employee uses while working with one customer: visits, taking orders,
 * collection and delivery. onCreate reads the customer from the launching intent and the employee,
 * office and user ids from the local user_detail table. loadModuleTabs then asks the server which
 * modules the office has and builds one tab per module, falling back to all four tabs when that
 * fails. The order-count badge is refreshed on each resume, and a broadcast receiver keeps the
 * latest location while the screen is in front. Leaving while a visit in-time is saved first posts
 * the visit out-time.
 */
package com.peltabex.office_attendance.CRM;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltabex.office_attendance.model_classes.VolleySingleton;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.ServiceToGetJustLatLng;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.VisitCustomer;
import com.peltabex.office_attendance.model_classes.PrefsManager;
import com.peltabex.office_attendance.model_classes.SessionCache;
import com.google.android.material.tabs.TabLayout;

import github.chenupt.springindicator.SpringIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jrizani.jrspinner.JRSpinner;

import org.json.JSONArray;
import org.json.JSONObject;

public class CRM_Tab_Activity_For_Employee extends AppCompatActivity {
    /**
     * Adapter built from the server's module list; it is only assigned in loadModuleTabs and is
     * replaced on each successful load.
     */
    TabPagerAdapter pagerAdapter;
    AttendanceDbHelper dbHelper;
    private TabLayout tabLayout;
    TextView customerNameText, customerNameLabel, countView;
    ImageView searchImage;
    SearchView searchView;
    /**
     * Static, so these values are shared by every instance and outlive the activity. onCreate
     * overwrites the customer fields from the intent and officeId and userId from user_detail, and
     * onCustomerSelected overwrites the customer fields again. A missing intent extra leaves the
     * field null.
     */
    static String customerId = "", customerName = "", customerMobile = "", officeId = "", userId = "";
    PrefsManager sessionManager;
    private Toolbar toolbar;
    SpringIndicator indicator;
    JRSpinner customerSpinner;
    /**
     * Spinner position last tapped; it indexes customers.
     */
    int selectedIndex;
    LinearLayout customerNameLayout;
    /**
     * Customers backing the spinner, in the same order as its labels, so a spinner position is
     * also an index into this list. Replaced by setCustomers.
     */
    List<VisitCustomer> customers = new ArrayList<>();


    /**
     * Last location from locationReceiver; both stay 0.0 until a broadcast with a nonzero latitude
     * arrives.
     */
    public double latitude = 0.0, longitude = 0.0;

    BroadcastReceiver locationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A latitude of exactly 0 is treated as no fix, so such broadcasts leave both stored
            // coordinates unchanged, longitude included.
            if (intent.getDoubleExtra("lat", 0.0) != 0) {
                latitude = intent.getDoubleExtra("lat", 0);
                longitude = intent.getDoubleExtra("lng", 0);

            }
        }
    };

    private ViewPager viewPager;

    /**
     * Positions of the take-order and delivery tabs, used with backStatus to open one of them
     * after the modules load. Both default to 0, the first tab.
     */
    int takeOrderTabIndex = 0, deliveryTabIndex = 0;

    /**
     * Taken from the Back_Status extra: "OD" opens the delivery tab and "TO" the take-order tab
     * once the tabs are built; any other value leaves the first tab selected.
     */
    static String backStatus;

    /**
     * Moves both the tab strip indicator and the pager to the same index, so the two never show
     * different tabs.
     */
    private void selectTab(final int tabIndex) {
        // The switch runs 100 ms later on the main thread, after the adapter and tab setup calls
        // made in the same callback have returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tabLayout.setScrollPosition(tabIndex, 0, true);
                viewPager.setCurrentItem(tabIndex);
            }
        }, 100);
    }

    /**
     * Fallback with all four tabs in the fixed order visits, take order, collection, delivery.
     * Callers set an offscreen limit of 3, which together with the current page keeps all four
     * fragments alive.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new CustomerVisitFragment(), getResources().getString(R.string.visits));
        adapter.addFragment(new CompanyListFragment(), getResources().getString(R.string.take_order));
        adapter.addFragment(new ChequePaymentFragment(), getResources().getString(R.string.collection));
        adapter.addFragment(new CrmOrderDeliveryFragment(), getResources().getString(R.string.delivery));

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Keeps fragments and titles in two parallel lists. addFragment appends to both, so position i
     * in one always matches position i in the other, and tab order is the order of addFragment
     * calls.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> titleList = new ArrayList<>();

        TabPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            titleList.add(title);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }
    }

    /**
     * Opens the order delivery screen; the View parameter gives it the signature of a click
     * handler.
     */
    public void Goto_DeliverOrder(View view) {
        startActivity(new Intent(CRM_Tab_Activity_For_Employee.this, CRM_Order_Delivery.class));
    }

    /**
     * Opens the order list screen.
     */
    public void Goto_PlaceOrder(View view) {
        startActivity(new Intent(CRM_Tab_Activity_For_Employee.this, CRM_OrderList.class));
    }

    /**
     * Only makes the search view visible.
     */
    public void Goto_Search(View view) {
        searchView.setVisibility(View.VISIBLE);
    }


    /**
     * Opens the order tracking screen.
     */
    public void Goto_TrackOrder(View view) {
        startActivity(new Intent(CRM_Tab_Activity_For_Employee.this, CRM_Order_Tracking.class));
    }

    /**
     * Defers to the default behaviour, which pops the fragment back stack first, so the customer
     * picker added from the menu closes before the activity does.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Asks before leaving while a visit in-time is saved. On Yes it posts user_id, cust_id and the
     * saved in-time to the visit out-time endpoint. Only when the server answers status "true"
     * does the activity go back and the in-time get cleared; otherwise the server's message is
     * shown and the user stays. No just closes the dialog.
     */
    public void showExitConfirmation() {
        try {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(CRM_Tab_Activity_For_Employee.this, R.style.MyDialogTheme);
            builder1.setMessage("Are you sure you want to exit?");
            builder1.setCancelable(true);
            builder1.setPositiveButton(
                    "Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog, int id) {
                            // Modal progress dialog that the user cannot cancel; it is dismissed
                            // first on both the success and the error path.
                            final ProgressDialog loading = ProgressDialog.show(CRM_Tab_Activity_For_Employee.this, "", "Please Wait", false, false);
                            ProgressBar bar = loading.findViewById(android.R.id.progress);
                            bar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"), PorterDuff.Mode.SRC_IN);
                            StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.updateVisitOutTimeDetailUrl, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    loading.dismiss();
                                    String resp = response.toString();
                                    Log.e("Ress", resp);
                                    try {
                                        JSONObject res = new JSONObject(resp);
                                        if (res.getString("status").equals("true")) {
                                            onBackPressed();
                                            // Clearing the in-time means a later up press leaves
                                            // directly instead of asking again.
                                            sessionManager.saveInTime("");
                                        } else {
                                            // Any status other than "true" keeps the in-time, so
                                            // the next up press shows this dialog again.
                                            Toast.makeText(CRM_Tab_Activity_For_Employee.this, "" + res.getString("message"), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // On a network error only the progress dialog closes; the
                                    // in-time stays saved.
                                    loading.dismiss();
                                }
                            }) {
                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("user_id", userId);
                                    params.put("cust_id", customerId);
                                    // The saved in-time is sent with surrounding whitespace
                                    // trimmed.
                                    params.put("visit_in", sessionManager.getInTime().trim());
                                    return params;
                                }
                            };
                            // 50000 ms timeout, one retry, backoff multiplier 1.0, so the retry
                            // also waits up to 50000 ms.
                            request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
                            VolleySingleton.getInstance(CRM_Tab_Activity_For_Employee.this).addToRequestQueue(request);
                        }
                    });
            builder1.setNegativeButton(
                    "No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

            AlertDialog alert11 = builder1.create();
            alert11.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts emp_id and cust_id to the order list endpoint and shows how many orders come back in
     * the badge. Example: status "true" with a response array of 3 makes the badge visible with
     * "3". Status "true" with an empty array makes it visible but keeps its previous text. Any
     * other status, or a network error, hides it, and a parse error leaves it unchanged. The
     * customerId parameter shadows the static field, so the value passed at call time is sent.
     */
    public void loadVisitCount(final String empId, final String customerId) {
        try {
            StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.getOrderListUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    String resp = response.toString();
                    Log.e("Ress", resp);
                    try {
                        JSONObject res = new JSONObject(resp);
                        if (res.getString("status").equals("true")) {
                            countView.setVisibility(View.VISIBLE);
                            JSONArray response_array = res.getJSONArray("response");
                            if (response_array.length() > 0) {
                                countView.setText(response_array.length() + "");
                            }
                        } else {
                            countView.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    countView.setVisibility(View.GONE);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("emp_id", empId);
                    params.put("cust_id", customerId);
                    return params;
                }
            };
            VolleySingleton.getInstance(CRM_Tab_Activity_For_Employee.this).addToRequestQueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the list and gives the spinner one label per customer, name and detail joined by
     * "/", in the same order. Example: name "Shop" and detail "555" give "Shop/555".
     */
    public void setCustomers(ArrayList<VisitCustomer> customers) {
        this.customers = customers;
        String[] arrayList = new String[this.customers.size()];
        for (int i = 0; i < this.customers.size(); i++) {
            arrayList[i] = this.customers.get(i).getName() + "/" + this.customers.get(i).getDetail();
        }
        customerSpinner.setItems(arrayList);
    }


    /**
     * Builds the tabs from the modules enabled for officeId, with a progress dialog shown until
     * the server answers. A non-empty list gives one tab per known module id. An empty list, a
     * status other than "true" or a network error gives the fixed four tabs of setupViewPager
     * instead.
     */
    void loadModuleTabs() {
        try {
            final ProgressDialog loading = ProgressDialog.show(CRM_Tab_Activity_For_Employee.this, "", "Please Wait", false, false);
            ProgressBar bar = loading.findViewById(android.R.id.progress);
            bar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"), PorterDuff.Mode.SRC_IN);
            StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.getCrmModuleListUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    String resp = response.toString();
                    Log.e("Ress", resp);
                    try {
                        JSONObject res = new JSONObject(resp);
                        if (res.getString("status").equals("true")) {
                            JSONArray response_array = res.getJSONArray("response");
                            if (response_array.length() > 0) {
                                // Reset so a reload that lacks those modules does not keep
                                // positions from an earlier list.
                                takeOrderTabIndex = 0;
                                deliveryTabIndex = 0;
                                pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
                                // One tab per module enabled for the office; unknown module ids are skipped
                                for (int i = 0; i < response_array.length(); i++) {
                                    JSONObject obj = response_array.getJSONObject(i);
                                    // Example: module ids "1", "2", "4" give the tabs Visits, Take
                                    // order and Delivery, with takeOrderTabIndex 1 and
                                    // deliveryTabIndex 2.
                                    if (obj.getString("module_id").equals("1")) {
                                        pagerAdapter.addFragment(new CustomerVisitFragment(), getResources().getString(R.string.visits));
                                    } else if (obj.getString("module_id").equals("2")) {
                                        takeOrderTabIndex = i;
                                        pagerAdapter.addFragment(new CompanyListFragment(), getResources().getString(R.string.take_order));
                                    } else if (obj.getString("module_id").equals("3")) {
                                        pagerAdapter.addFragment(new ChequePaymentFragment(), getResources().getString(R.string.collection));
                                    } else if (obj.getString("module_id").equals("4")) {
                                        deliveryTabIndex = i;
                                        pagerAdapter.addFragment(new CrmOrderDeliveryFragment(), getResources().getString(R.string.delivery));
                                    }
                                }
                                // A page limit equal to the module count keeps every tab's
                                // fragment in memory while switching tabs.
                                viewPager.setOffscreenPageLimit(response_array.length());
                                viewPager.setAdapter(pagerAdapter);
                                tabLayout.setupWithViewPager(viewPager);
                                // If no Back_Status extra was given, backStatus is null and this
                                // call throws. The catch below takes it, so no tab is preselected
                                // while the tabs built above stay.
                                if (backStatus.equals("OD")) {
                                    selectTab(deliveryTabIndex);
                                } else if (backStatus.equals("TO")) {
                                    selectTab(takeOrderTabIndex);
                                }
                            } else {
                                viewPager.setOffscreenPageLimit(3);
                                setupViewPager(viewPager);
                            }
                        } else {
                            viewPager.setOffscreenPageLimit(3);
                            setupViewPager(viewPager);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Placed after the try/catch so the progress dialog closes even when the
                    // response cannot be parsed.
                    loading.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loading.dismiss();
                    viewPager.setOffscreenPageLimit(3);
                    // A failed request still leaves the user with all four tabs.
                    setupViewPager(viewPager);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("ofc_id", officeId);
                    return params;
                }
            };
            VolleySingleton.getInstance(CRM_Tab_Activity_For_Employee.this).addToRequestQueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the picked customer's name in its strip and closes the soft keyboard.
     */
    public void showCustomerName() {
        customerNameLayout.setVisibility(View.VISIBLE);
        customerNameLabel.setText(customerName);
        hideKeyboard();
    }

    /**
     * Called by CustomerPickerFragment after it has put the picked customer into SessionCache. From
     * then on the tabs work for that customer; its mobile comes from the spinner's customer list.
     */
    public void onCustomerSelected() {
        // Reads the picked customer's id and name back from SessionCache.
        customerId = SessionCache.userId;
        customerName = SessionCache.token;
        // Linear scan of the spinner list. If several entries match, the last one wins; if none
        // match, customerMobile keeps its old value.
        for (VisitCustomer customer : customers) {
            if (customer.getId().equals(customerId)) {
                customerMobile = customer.getDetail();
            }
        }
        showCustomerName();
    }

    /**
     * Closes the soft keyboard using the focused view's window token; with no focused view nothing
     * is done.
     */
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
// Check if no view has focus:
        View v = this.getCurrentFocus();
        if (v != null) {
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_tab_for_employee);
        dbHelper = new AttendanceDbHelper(CRM_Tab_Activity_For_Employee.this);
        sessionManager = new PrefsManager(CRM_Tab_Activity_For_Employee.this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        countView = (TextView) findViewById(R.id.tv_count);
        searchImage = (ImageView) findViewById(R.id.img_search);
        try {
            Intent intent = getIntent();
            customerId = intent.getStringExtra("Cust_Id");
            customerName = intent.getStringExtra("Cust_Name");
            customerMobile = intent.getStringExtra("Cust_Mob");
            backStatus = intent.getStringExtra("Back_Status");
            // The toolbar title shows the customer as name followed by mobile in brackets.
            getSupportActionBar().setTitle(customerName + " (" + customerMobile + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Keeps the keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        searchView = (SearchView) findViewById(R.id.searchCompany);
        searchView.setFocusable(true);
        searchView.setQueryHint("Company name");
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Expanded so the query field shows without a tap on the icon; clearFocus right after
        // stops it taking focus and opening the keyboard.
        searchView.onActionViewExpanded();
        searchView.clearFocus();
        customerNameText = (TextView) findViewById(R.id.txt_custname);
        customerNameText.setText(customerName + " (" + customerMobile + ")");
        // Stores the intent's customer in SessionCache; it is cleared again further down, before
        // the tabs load.
        new SessionCache().setSession(customerId, customerName);
        indicator = (SpringIndicator) findViewById(R.id.indicator);
        customerSpinner = (JRSpinner) findViewById(R.id.spinForCustomer);
        customerSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // A tap stores the customer at that position in SessionCache; the position indexes
        // customers, which matches the labels set by setCustomers.
        customerSpinner.setOnItemClickListener(new JRSpinner.OnItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                selectedIndex = position;
                new SessionCache().setSession(customers.get(position).getId(), customers.get(position).getName());
            }
        });
        // Starts the location service. Its broadcasts reach locationReceiver only while the
        // receiver is registered, between onResume and onPause.
        startService(new Intent(CRM_Tab_Activity_For_Employee.this, ServiceToGetJustLatLng.class));
        customerNameLabel = (TextView) findViewById(R.id.txtCustomerName);

        customerNameLayout = (LinearLayout) findViewById(R.id.lnrForCustomerName);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Clears the customer stored above, so SessionCache holds no pick until the spinner or the
        // picker sets one.
        new SessionCache().setSession("", "");

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Hides the keyboard on any pager scroll, so a keyboard opened on one tab does not stay
        // over the next.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                hideKeyboard();
            }

            @Override
            public void onPageSelected(int value) {

            }

            @Override
            public void onPageScrollStateChanged(int value) {

            }
        });
        try {
            // The first user_detail row gives emp_id for the badge count; an empty table skips the
            // request.
            Cursor cursor = dbHelper.runQuery("select tkcid,emp_id,office_id from user_detail");
            if (cursor.moveToFirst()) {
                loadVisitCount(cursor.getString(cursor.getColumnIndex("emp_id")), customerId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The same table gives officeId, sent by loadModuleTabs, and userId, sent by the exit
            // request.
            Cursor cursor = dbHelper.runQuery("select emp_id,office_id,user_id from user_detail");
            if (cursor.moveToFirst()) {
                officeId = cursor.getString(cursor.getColumnIndex("office_id"));
                userId = cursor.getString(cursor.getColumnIndex("user_id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadModuleTabs();

        // Added after loadModuleTabs has only queued its request; the tabs themselves appear
        // later, in its callback.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selects the tab and logs its title.
                tab.select();
                Log.e("Tab", tab.getText().toString());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_for_tab_crm, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Up checks the saved in-time. If one is saved, the exit confirmation is shown; if not, the
     * activity goes back at once and the in-time is cleared. Every item still falls through to the
     * default handling at the end.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            if (!sessionManager.getInTime().equals("")) {
                showExitConfirmation();
            } else {
                onBackPressed();
                sessionManager.saveInTime("");
            }
        }
        if (id == R.id.addcustomer) {
            startActivity(new Intent(CRM_Tab_Activity_For_Employee.this, CRM_Add_Customer.class));
        }
        if (id == R.id.searchCustomer) {
            // Shows the customer list fragment in the container. It goes on the back stack, so the
            // back press that CustomerPickerFragment makes after a pick closes only the list.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new CustomerPickerFragment()).addToBackStack(null).commit();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Unregisters the receiver registered in onResume; because onResume always comes before
     * onPause, each unregister has a matching register.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(locationReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens for "Update_Location_API" broadcasts only while the screen is in front. The
        // badge is also refreshed here, so on first launch the count is requested both here and in
        // onCreate.
        registerReceiver(locationReceiver, new IntentFilter("Update_Location_API"));
        try {
            Cursor cursor = dbHelper.runQuery("select emp_id,office_id from user_detail");
            if (cursor.moveToFirst()) {
                loadVisitCount(cursor.getString(cursor.getColumnIndex("emp_id")), customerId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
