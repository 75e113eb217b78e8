/*
 * Shows a customer list screen. It reads the signed-in user's ids from the local user_detail
 * table, and launch extras can override the employee and designation. It then builds a two-tab
 * pager whose first tab depends on the office category and designation. Alongside the tabs it
 * sends Volley POSTs for the month's target figures, for the locality list that fills the spinner
 * and, for designations "16" or "216", for urgent orders due within four days, which may raise an
 * alert. Picking a locality stores its id in a static field and rebuilds the tabs, while menu
 * items and click handlers open report, search, filter and customer screens.
 */
package com.peltabex.office_attendance.CRM;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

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
import com.peltabex.office_attendance.model_classes.Locality;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jrizani.jrspinner.JRSpinner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Many fields are public static, so the pager, tab bar, icons and filter ids set here outlive the
 * instance and are read through the class by any code that uses them; creating another instance
 * overwrites them.
 */
public class CRM_Retailer_List extends AppCompatActivity {
    CardView headCard;
    TextView targetValue, balanceValue, achievedValue, avgValue;
    AppLocationService locationService;
    /**
     * year and month are the current year and two-digit month sent with the target request;
     * fromDate and toDate bound the urgent-order window sent by checkUrgentOrders.
     */
    String userId = "", toDate = "", fromDate = "", year = "", month = "";
    AttendanceDbHelper dbHelper;
    Toolbar toolbar;
    public static ViewPager viewPager;
    public static TabLayout tabLayout;
    public static TabsAdapter pagerAdapter;
    ImageView reportImage;
    public static ImageView blinkImage;
    JRSpinner localitySpinner;
    public static ImageView searchImage, productFilterImage;
    /**
     * localityId selects the locality the tabs are built for, flagsFilter comes from the launch
     * intent, and empId and designationId hold either the user's own ids or the ones passed in as
     * extras.
     */
    public static String localityId = "", flagsFilter = "", designationId = "", categoryId = "", empId = "";

    String officeId = "", tkcId = "", name = "";
    /**
     * Holds the spinner's localities in the same order as the names handed to the spinner, so a
     * spinner position indexes this list directly.
     */
    ArrayList<Locality> localities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crm_retailer_list);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dbHelper = new AttendanceDbHelper(this);
        targetValue = (TextView) findViewById(R.id.txt_targetValue);
        balanceValue = (TextView) findViewById(R.id.txt_balanceValue);
        achievedValue = (TextView) findViewById(R.id.txt_targetachieveValue);
        avgValue = (TextView) findViewById(R.id.txt_avgValue);
        headCard = (CardView) findViewById(R.id.Relative_Head);
        reportImage = (ImageView) findViewById(R.id.img_report);
        localitySpinner = (JRSpinner) findViewById(R.id.spinForLocality);
        blinkImage = (ImageView) findViewById(R.id.blink_img);
        searchImage = (ImageView) findViewById(R.id.img_search);
        productFilterImage = (ImageView) findViewById(R.id.img_productfilter);
        try {
            // Only the first user_detail row is read. If the table is empty or the query fails,
            // every id stays "", so each designation and category check below falls to its else
            // branch.
            Cursor cursor = dbHelper.runQuery("select name,tkcid,emp_id,office_id,ofc_category_id,main_designation_id,user_id from user_detail");
            if (cursor.moveToFirst()) {
                empId = cursor.getString(cursor.getColumnIndex("emp_id"));
                userId = cursor.getString(cursor.getColumnIndex("user_id"));
                designationId = cursor.getString(cursor.getColumnIndex("main_designation_id"));
                officeId = cursor.getString(cursor.getColumnIndex("office_id"));
                tkcId = cursor.getString(cursor.getColumnIndex("tkcid"));
                name = cursor.getString(cursor.getColumnIndex("name"));
                categoryId = cursor.getString(cursor.getColumnIndex("ofc_category_id"));
            }
            cursor.close();
        } catch (Exception r) {
            r.printStackTrace();
        }

        // This check only warns; the service start, tab setup and locality request still go ahead
        // offline.
        boolean isConnected = new DeviceStateHelper().isNetworkAvailable();
        if (!isConnected) {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }

        // Starts ServiceToGetJustLatLng each time this screen is created.
        startService(new Intent(this, ServiceToGetJustLatLng.class));
        locationService = new AppLocationService(this);
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        try {
            Intent intent = getIntent();
            // Without extras the screen works on the user's own data with flagsFilter "0". With
            // extras, the child employee and designation replace the database values, while
            // officeId, tkcId, name and categoryId keep what the database gave.
            if (intent.getExtras() == null) {
                flagsFilter = "0";
            } else {
                flagsFilter = intent.getStringExtra("flagsforfliter");

                empId = intent.getStringExtra("ChildEmp_Id");
                designationId = intent.getStringExtra("ChildDesign_Id");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set on every creation, so the first tab build starts from "A" rather than a locality
        // left in the static field by an earlier instance.
        localityId = "A";
        // Must run after both the database read and the intent read, because setupTabs chooses the
        // first tab from categoryId and designationId.
        setupTabs();
        Animation startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
        blinkImage.startAnimation(startAnimation);

        // Locale.US keeps the digits ASCII whatever the device locale; fromDate is today as
        // zero-padded yyyy-MM-dd.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date date = new Date();
        fromDate = formatter.format(date);
        Calendar c = Calendar.getInstance();
        year = "" + c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1; a month index of 0 gives "1", which the
        // padding turns into "01".
        month = c.get(Calendar.MONTH) + 1 + "";
        if (month.length() == 1) {
            month = "0" + month;
        }
        // Calendar.add rolls over month and year ends. toDate is assembled by hand, so its month
        // and day are not zero-padded: month 3 and day 7 are written as "-3-7".
        c.add(Calendar.DATE, 4);
        toDate = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);


        // The dates, month and year above must be set before loadTargets and checkUrgentOrders,
        // whose request parameters read them.
        boolean isConnected1 = new DeviceStateHelper().isNetworkAvailable();
        if (isConnected1) {
            loadTargets();
        } else {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }
        localitySpinner.setOnItemClickListener(new JRSpinner.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Ignores clicks that arrive before loadLocalities has filled the list; the
                // rebuilt tabs then see the new localityId.
                if (localities.size() > 0) {
                    localityId = localities.get(position).getLocationId();
                    Log.e("LocalityId", localityId);
                    setupTabs();
                }
            }
        });
        // Runs even offline; a failed request only dismisses its progress dialog and leaves the
        // spinner without items.
        loadLocalities();

        // Both category branches apply the same rule. Designations "16" and "216" get the search,
        // product-filter and blink icons and, unless flagsFilter is "1", the urgent-order check;
        // every other designation has those icons hidden and no check.
        if (categoryId.equals("3")) {
            if (designationId.equals("216") || designationId.equals("16")) {
                searchImage.setVisibility(View.VISIBLE);
                productFilterImage.setVisibility(View.VISIBLE);
                blinkImage.setVisibility(View.VISIBLE);

                if (flagsFilter.equals("1")) {

                } else {
                    checkUrgentOrders();
                }
            } else {
                searchImage.setVisibility(View.GONE);
                productFilterImage.setVisibility(View.GONE);
                blinkImage.setVisibility(View.GONE);
            }
        } else {
            if (designationId.equals("16") || designationId.equals("216")) {
                searchImage.setVisibility(View.VISIBLE);
                productFilterImage.setVisibility(View.VISIBLE);
                blinkImage.setVisibility(View.VISIBLE);

                if (flagsFilter.equals("1")) {

                } else {
                    checkUrgentOrders();
                }
            } else {
                searchImage.setVisibility(View.GONE);
                productFilterImage.setVisibility(View.GONE);
                blinkImage.setVisibility(View.GONE);
            }
        }


    }

    /**
     * Mirrors the target_report menu item. Designations "16" and "216" open the per-employee
     * report with the current year and month as extras, and others open the officer-level report
     * with no extras. The View parameter matches the signature Android uses for click handlers
     * named in layout XML.
     */
    public void Goto_OfficerLevelReport(View view) {
        Intent intent = null;
        if (designationId.equals("16") || designationId.equals("216")) {
            intent = new Intent(this, CRM_Order_Detail_Report_For_SR_Level.class);
            intent.putExtra("ChildEmp_Id", empId);
            intent.putExtra("ChildEmp_Name", name);
            intent.putExtra("ChildYear", year);
            intent.putExtra("ChildMonth", month);
        } else {
            intent = new Intent(this, CRM_Officer_Level_Wise_Report.class);
        }
        startActivity(intent);
    }

    /**
     * This launcher and the product, search and dispatch-list launchers below pass no extras to
     * the screens they open.
     */
    public void Goto_OrderReport(View view) {
        Intent intent = new Intent(this, CRM_Order_Detail_Report.class);
        startActivity(intent);
    }

    public void Goto_ProductReport(View view) {
        Intent intent = new Intent(this, CRM_Officer_Level_Product_Count_Wise_Report.class);
        startActivity(intent);
    }

    public void Goto_Search(View view) {
        Intent intent = new Intent(this, CRM_Customer_Search.class);
        startActivity(intent);
    }

    /**
     * Unlike the other launchers, a failure to start the filter screen is caught and logged
     * instead of propagating.
     */
    public void Goto_Filter(View view) {
        try {
            Intent intent = new Intent(this, CRM_Customer_Filter.class);
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void Goto_ExpectedDispatchDateList(View view) {
        Intent intent = new Intent(this, CRM_Expected_Dispatch_Date_List.class);
        startActivity(intent);
    }

    /**
     * A fresh adapter is built on every call, so after a locality change both fragments are
     * replaced by new instances. The first tab is a CustomerListFragment when categoryId is "3",
     * titled by designation, and otherwise a CrmRetailerListFragment; the second tab is always the
     * suggested list.
     */
    public void setupTabs() {
        try {
            pagerAdapter = new TabsAdapter(getSupportFragmentManager());
            if (categoryId.equals("3")) {
                if (designationId.equals("16") || designationId.equals("216")) {
                    pagerAdapter.addFragment(new CustomerListFragment(), "Docter/Medical Shop List");
                } else {
                    pagerAdapter.addFragment(new CustomerListFragment(), "Employee List");
                }
            } else {
                pagerAdapter.addFragment(new CrmRetailerListFragment(), "Outlet/Retailer List");
            }
            pagerAdapter.addFragment(new NearbyShopListFragment(), "Suggested List");
            viewPager.setAdapter(pagerAdapter);
            // setupWithViewPager takes the tab titles from the adapter's page titles, so the
            // adapter must be set on the pager first.
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#16c9f6"));
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void checkUrgentOrders() {
        try {

            // The dialog cannot be cancelled, so the screen stays blocked until the response or
            // error listener dismisses it. Because loadTargets and loadLocalities run their own
            // dialogs, several can be open at once.
            final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Please Wait", false, false);
            ProgressBar bar = (ProgressBar) progressDialog.findViewById(android.R.id.progress);
            // set the color for it
            bar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"), PorterDuff.Mode.SRC_IN);
            // send request to fetch data from server
            StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.getOrderExpectedDispatchDateListUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The dialog is dismissed before parsing, so it closes even when the response
                    // cannot be read.
                    progressDialog.dismiss();
                    Log.e("Ress", response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A "true" status with a non-empty response array means at least one
                        // pending order, which shows the blinking icon and the alert. An empty
                        // array or any other status hides the icon.
                        if (jsonObject.getString("status").equals("true")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("response");
                            if (jsonArray.length() > 0) {
                                blinkImage.setVisibility(View.VISIBLE);
                                showPendingOrderAlert();
                            } else {
                                blinkImage.setVisibility(View.GONE);
                            }
                        } else {
                            blinkImage.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        // A malformed response is only logged, leaving the icon as onCreate set
                        // it.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    // Asks for the employee in empId, which may be the child employee from the
                    // intent, over the window from today (fromDate) to four days ahead (toDate).
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("empid", empId);
                    map.put("todate", toDate);
                    map.put("fromdate", fromDate);

                    return map;
                }
            };
            // Adding request to request queue
            VolleySingleton.getInstance(CRM_Retailer_List.this).addToRequestQueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Asks whether to open the list of pending urgent orders
    public void showPendingOrderAlert() {
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            builder.setMessage("You have pending order for urgent delivery. Do you want to check pending order list");
            builder.setTitle("Alert!");
            // Cancelable, so tapping outside or pressing back dismisses the alert just as "No"
            // does.
            builder.setCancelable(true);
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The alert is closed before the list opens, so returning to this screen shows
                    // no leftover dialog.
                    dialog.cancel();

                    Intent intent = new Intent(CRM_Retailer_List.this, CRM_Expected_Dispatch_Date_List.class);
                    startActivity(intent);

                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });

            AlertDialog alert11 = builder.create();
            alert11.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the header card figures for the employee in empId, office and tkcId, for the current
     * month and year.
     */
    public void loadTargets() {
        try {

            final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Please Wait", false, false);
            ProgressBar bar = (ProgressBar) progressDialog.findViewById(android.R.id.progress);
            // set the color for it
            bar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"), PorterDuff.Mode.SRC_IN);
            // send request to fetch data from server
            StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.getMyChildUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    Log.e("RessTarget", response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // With a "true" status each row overwrites the same four fields, so with
                        // several rows the last row's figures are the ones shown.
                        if (jsonObject.getString("status").equals("true")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("response");
                            if (jsonArray.length() > 0) {
                                for (int s = 0; s < jsonArray.length(); s++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(s);
                                    // The text "null" and an empty string both count as missing
                                    // and display as the Rs prefix followed by "0". A key absent
                                    // from the row throws, and the catch below leaves the
                                    // remaining figures as they were.
                                    if (!jsonObject1.getString("target").equals("null") && jsonObject1.getString("target").length() >= 1) {
                                        targetValue.setText(getString(R.string.Rs) + (jsonObject1.getString("target")));
                                    } else {
                                        targetValue.setText(getString(R.string.Rs) + "0");
                                    }

                                    if (!jsonObject1.getString("balance").equals("null") && jsonObject1.getString("balance").length() >= 1) {
                                        balanceValue.setText(getString(R.string.Rs) + (jsonObject1.getString("balance")));
                                    } else {
                                        balanceValue.setText(getString(R.string.Rs) + "0");
                                    }

                                    if (!jsonObject1.getString("achieve_target").equals("null") && jsonObject1.getString("achieve_target").length() >= 1) {
                                        achievedValue.setText(getString(R.string.Rs) + (jsonObject1.getString("achieve_target")));
                                    } else {
                                        achievedValue.setText(getString(R.string.Rs) + "0");
                                    }

                                    if (!jsonObject1.getString("per_day_avg").equals("null") && jsonObject1.getString("per_day_avg").length() >= 1) {
                                        avgValue.setText(getString(R.string.Rs) + (jsonObject1.getString("per_day_avg")));
                                    } else {
                                        avgValue.setText(getString(R.string.Rs) + "0");
                                    }

                                }
                            } else {
                                // An empty list or a status other than "true" hides the header
                                // card and zeroes the figures. Nothing on this screen makes the
                                // card visible again.
                                headCard.setVisibility(View.GONE);
                                targetValue.setText(getString(R.string.Rs) + "0");
                                balanceValue.setText(getString(R.string.Rs) + "0");
                                achievedValue.setText(getString(R.string.Rs) + "0");
                                avgValue.setText(getString(R.string.Rs) + "0");
                            }
                        } else {
                            headCard.setVisibility(View.GONE);
                            targetValue.setText(getString(R.string.Rs) + "0");
                            balanceValue.setText(getString(R.string.Rs) + "0");
                            achievedValue.setText(getString(R.string.Rs) + "0");
                            avgValue.setText(getString(R.string.Rs) + "0");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network failure only the dialog closes; the card stays visible with the
                    // layout's initial text.
                    Log.e("RessTarget", "Error");
                    progressDialog.dismiss();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    // month is the zero-padded current month and year the four-digit year, both
                    // set in onCreate before the request is queued.
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("emp_id", empId);
                    map.put("month", month);
                    map.put("year", year);
                    map.put("ofc_id", officeId);
                    map.put("tkc_id", tkcId);


                    return map;
                }
            };
            // Adding request to request queue
            VolleySingleton.getInstance(CRM_Retailer_List.this).addToRequestQueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the locality spinner with the localities the server returns for empId.
     */
    public void loadLocalities() {
        try {

            final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Please Wait", false, false);
            ProgressBar bar = (ProgressBar) progressDialog.findViewById(android.R.id.progress);
            // set the color for it
            bar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"), PorterDuff.Mode.SRC_IN);
            // send request to fetch data from server
            StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.getBeatLocalityNewUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    Log.e("Ress", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equals("true")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("locationList");
                            // A new list is assigned before parsing, so the spinner listener,
                            // which reads this field, sees only the new entries.
                            localities = new ArrayList<>();

                            for (int s = 0; s < jsonArray.length(); s++) {
                                JSONObject obj = jsonArray.getJSONObject(s);
                                localities.add(new Locality(obj.getString("location"), obj.getString("locationId")));
                            }
                            // neta holds the names in the same order as localities, keeping
                            // spinner positions and list indexes aligned.
                            String[] neta = new String[localities.size()];
                            for (int i = 0; i < localities.size(); i++) {
                                neta[i] = localities.get(i).getLocation();
                            }
                            localitySpinner.setItems(neta);
                        } else {
                            // A status other than "true" empties the list, so the size check makes
                            // later spinner clicks do nothing, while the spinner keeps any items
                            // it already showed. A parse failure is swallowed silently, and the
                            // list may then hold only the entries read before it.
                            localities.clear();

                        }
                    } catch (Exception e) {

                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error only the dialog closes; the list and spinner are
                    // unchanged.
                    progressDialog.dismiss();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("emp_id", empId);
                    return map;
                }
            };

            // Adding request to request queue
            VolleySingleton.getInstance(CRM_Retailer_List.this).addToRequestQueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Fragments and titles are kept in two parallel lists. addFragment appends to both, so index i
     * matches in each and getCount is the number of fragments added.
     */
    public static class TabsAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance added earlier rather than creating a new one; a position
            // outside 0 to getCount()-1 throws.
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Adjusts the menu by role. A categoryId of "3" gives add_cust the doctor/medical shop title
     * and shows pharma_report, and designations "16" and "216" hide beat_assign.
     * setOptionalIconsVisible is a restricted appcompat method, hence the lint suppression; any
     * failure here is swallowed and the menu is still shown.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.report_menu, menu);
        try {
            if (categoryId.equals("3")) {
                menu.findItem(R.id.add_cust).setTitle("Add Docter/Medical Shop");
                menu.findItem(R.id.pharma_report).setVisible(true);
            } else {
                menu.findItem(R.id.add_cust).setTitle("Add Outlet/Retailer");
                menu.findItem(R.id.pharma_report).setVisible(false);
            }

            if (designationId.equals("16") || designationId.equals("216")) {
                menu.findItem(R.id.beat_assign).setVisible(false);
            } else {
                menu.findItem(R.id.beat_assign).setVisible(true);
            }

            if (menu instanceof androidx.appcompat.view.menu.MenuBuilder) {
                ((androidx.appcompat.view.menu.MenuBuilder) menu).setOptionalIconsVisible(true);
            }
        } catch (Exception e) {

        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            // The toolbar home button runs the same back handling as the device back button, then
            // defers to the superclass.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {

            Intent intent = null;
            switch (item.getItemId()) {
                case R.id.target_report:
                    // Same choice of report screen as Goto_OfficerLevelReport, with the same
                    // extras.
                    if (designationId.equals("16") || designationId.equals("216")) {
                        intent = new Intent(this, CRM_Order_Detail_Report_For_SR_Level.class);
                        intent.putExtra("ChildEmp_Id", empId);
                        intent.putExtra("ChildEmp_Name", name);
                        intent.putExtra("ChildYear", year);
                        intent.putExtra("ChildMonth", month);
                    } else {
                        intent = new Intent(this, CRM_Officer_Level_Wise_Report.class);
                    }
                    startActivity(intent);
                    return true;

                case R.id.order_report:
                    intent = new Intent(this, CRM_Order_Detail_Report.class);
                    startActivity(intent);
                    return true;
                case R.id.crm_report:
                    intent = new Intent(this, CRM_Officer_Level_Product_Count_Wise_Report.class);
                    startActivity(intent);
                    return true;

                case R.id.add_cust:
                    // Puts an 18-pixel icon into the item's action view before the add-customer
                    // screen opens.
                    ImageView cart_image = new ImageView(this);
                    cart_image.setMaxHeight(18);
                    cart_image.setMaxWidth(18);
                    cart_image.setImageResource(R.drawable.add_cust_black);
                    item.setActionView(cart_image);
                    intent = new Intent(CRM_Retailer_List.this, CRM_Add_Customer.class);
                    startActivity(intent);
                    return true;

                case R.id.pharma_report:
                    intent = new Intent(this, CRM_Sample_Gift_Detail_Report.class);

                    startActivity(intent);
                    return true;

                case R.id.beat_assign:

                    // The menu already hides beat_assign for these designations; if the item is
                    // reached anyway, this check refuses with a toast.
                    if (designationId.equals("16") || designationId.equals("216")) {
                        Toast.makeText(CRM_Retailer_List.this, "You have no permission to assign beat.", Toast.LENGTH_SHORT).show();
                    } else {
                        intent = new Intent(this, CRM_Beat_Assigned.class);
                        startActivity(intent);
                    }


                    return true;

                case R.id.meeting:
                    intent = new Intent(this, CRM_Meeting_Details.class);
                    startActivity(intent);
                    return true;


            }
            // Any item not handled above, including unknown ids, goes to the default handling.
            return super.onOptionsItemSelected(item);
        }
    }
}
