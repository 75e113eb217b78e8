/*
 * Shows one customer's products grouped by company, lets the user mark items with quantities, and
 * passes the marked items on as a cart save, an order summary or an order list; it can also record
 * a visit-only entry with a stamped photo and location. onCreate reads the user row from the local
 * database and the company from the launching intent, then loadProductData fetches companies and
 * products and builds companyProductGroups, one CategoryGroup per company in the same order as
 * companies. The company spinner sets selectedCompanyIndex, and refreshItemList shows that index's
 * group in the RecyclerView. Item lists, totals, the chosen discount and two views live in public
 * static fields, so other screens and the item adapter share the same state. For a visit, the
 * camera opens only after updateLocation gives a non-zero fix, attachVisitPhoto turns the shot
 * into Base64, and submitVisit posts only when both a remark and that photo exist.
 */
package com.peltabex.office_attendance.CRM;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltabex.office_attendance.model_classes.VolleySingleton;
import com.peltabex.office_attendance.CRM_Map.AppLocationService;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.adapters.CartItemAdapter;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.GPSTrackerJustForLatLong;
import com.peltabex.office_attendance.model_classes.CartItem;
import com.peltabex.office_attendance.model_classes.SelectedProduct;
import com.peltabex.office_attendance.model_classes.CategoryGroup;
import com.peltabex.office_attendance.model_classes.Card;
import com.peltabex.office_attendance.model_classes.CatalogItem;
import com.github.abdularis.civ.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CRM_Item_Add_to_Cart extends AppCompatActivity {
    /**
     * Static so other classes can reach the list; onResume points it at this screen again and
     * onDestroy clears it only while it still belongs to this instance.
     */
    public static RecyclerView recyclerView;
    public static TextView totalAmountView;
    Button visitOnlyButton;

    Button cancelButton;
    Button addToCartButton;
    TextView discountTextView;
    Spinner discountSpinner;
    private Toolbar toolbar;
    /**
     * Rebuilt from scratch by Goto_OrderSummery, Goto_PlaceOrder and Goto_Save just before they
     * leave or post, so it holds only the picks from the latest tap.
     */
    public static ArrayList<SelectedProduct> cartItems = new ArrayList<>();
    /**
     * Index i here matches index i in companies, because loadProductData builds both in the same
     * loop order; the Goto methods depend on this to pair a group with its company.
     */
    public static ArrayList<CategoryGroup> companyProductGroups = new ArrayList<>();

    /**
     * Reassigned once per company in loadProductData, so after that loop it refers to the list
     * built for the last company.
     */
    public static ArrayList<CartItem> productList = new ArrayList<>();
    TextView companyNameView;
    Button orderSummaryButton;
    public  CartItemAdapter productAdapter;
    /**
     * Sent unchanged as the total argument of every code-82 task in Goto_Save.
     */
    public static Double totalPrice = 0.0;
    String companyId = "";
    String companyName = "";
    AttendanceDbHelper databaseHelper;
    Bundle intentBundle;
    ListView itemListView;
    ArrayList<CatalogItem> companyProducts = new ArrayList<>();
    LinearLayout footerLayout;
    LinearLayout totalLayout;
    Spinner companySpinner;
    /**
     * Index into companyProductGroups for the group on screen; static, so onCreate resets it to 0
     * before loading.
     */
    public static int selectedCompanyIndex = 0;
    /**
     * Discount spinner position as a string, for example position 2 gives "2"; loadProductData
     * copies the current value into each new CartItem.
     */
    public static String discountCategory = "0";
    View footerDivider;
    GPSTrackerJustForLatLong gpsTracker;
    AppLocationService locationService ;
    Calendar calendar = Calendar.getInstance();
    String empId = "";
    String userId = "";
    String officeId = "";
    String officeIdAlt = "";
    String tkcId = "";
    /**
     * 0.0 in either coordinate is read as "no fix yet" by the camera check in showVisitDialog.
     */
    double latitude=0.0;
    double longitude=0.0;
    /**
     * Filled from productMaster; its order fixes both the spinner positions and the group indexes.
     */
    ArrayList<Card> companies = new ArrayList<>();

    /**
     * 1 when at least one item with selected flag "1" was found, otherwise 0; it is a field, so
     * the callbacks in Goto_Save can change it.
     */
    int hasOrderedItems = 0;
    /**
     * Loop counter shared by Goto_OrderSummery and Goto_Save; each resets it to 0 before use.
     */
    int loopIndex = 0;

    /**
     * Asks before leaving; "Yes" closes the dialog and then goes back without sending anything,
     * while "No" only closes the dialog.
     */
    public void Goto_Cancel(final View view) {
        try {

            AlertDialog.Builder builder1 = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            builder1.setMessage("Are you sure you want cancel this order?");
            builder1.setCancelable(true);
            builder1.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.cancel();
                    onBackPressed();
                }
            });
            builder1.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.cancel();
                }
            });
            final AlertDialog alert1 = builder1.create();
            alert1.show();
        } catch (final Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Collects the flagged items of every company group into a new cartItems and opens
     * CRM_Order_Summary_List only if there is at least one. The loop stops at the shorter of
     * companies and companyProductGroups, so with no groups loaded yet the list stays empty and
     * the toast shows. Example: company 0 has items A with flag "1" and B with flag "0", company 1
     * has C with flag "1"; cartItems becomes [A, C].
     */
    public void Goto_OrderSummery(final View view) {
        cartItems = new ArrayList<SelectedProduct>();
        if (companies.size() > 0) {
            for (int i = 0; i < companies.size() && i < companyProductGroups.size(); i++) {
                if (companyProductGroups.get(i).getItems().size() > 0) {
                    for (int j = 0; j <= companyProductGroups.get(i).getItems().size() - 1; j++) {
                        // An item belongs to company i when its getCompId equals the company's
                        // getTitle; this is the same test loadProductData uses to group items.
                        // Only items with selected flag "1" are copied.
                        if (companies.get(i).getTitle().equals(companyProductGroups.get(i).getItems().get
                                (j).getCompId()) && companyProductGroups.get(i).getItems().get(j).getSelectedFlag().equals("1")) {
                            SelectedProduct companyProductListItem = new SelectedProduct(companyProductGroups.get(i).getItems
                                    ().get
                                    (j).getCategory(), companyProductGroups.get(i).getItems().get
                                    (j).getProductId(), companyProductGroups.get(i).getItems().get
                                    (j).getMrp(), companyProductGroups.get(i).getItems().get
                                    (j).getCompanyName(), companyProductGroups.get(i).getItems().get(j)
                                    .getCompId(), companyProductGroups.get(i).getItems().get(j).getProductName(),
                                    companyProductGroups.get(i).getItems().get(j).getQuantity(),
                                    companyProductGroups.get(i).getItems().get(j).getSelectedFlag(),
                                    companyProductGroups.get(i).getItems().get(j).getAmount(), companyProductGroups.
                                    get(i).getItems().
                                    get(j).getNote(), companyProductGroups.get
                                    (i).getItems().get(j).getDiscountCategory(),
                                    companyProductGroups.get
                                            (i).getItems().get(j).getSellingPrice());
                            cartItems.add(companyProductListItem);
                        }
                    }
                }
            }
        }

        // Only items with flag "1" were copied above, so this pass sets hasOrderedItems to 1
        // exactly when cartItems is not empty.
        hasOrderedItems = 0;
        loopIndex = 0;
        while (cartItems.size() > loopIndex) {
            if (cartItems.get(loopIndex).getSelectedFlag().equals("1")) {
                hasOrderedItems = 1;
            }
            loopIndex = loopIndex + 1;
        }


        if (hasOrderedItems == 1) {
            // The summary screen is not given the items in the intent; cartItems is static and
            // stays reachable after this call.
            Intent i = new Intent(this, CRM_Order_Summary_List.class);
            startActivity(i);

        } else {
            Toast.makeText(this, "Please enter quantity of product and quantity should be greater " +
                    "than 0", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts cartItems from the items already in CRM_OrderList.orderItems, which get "" for
     * company name and selling price, then appends the flagged items of each company group and
     * opens CRM_OrderList. The order list opens even when nothing was added, and even after an
     * exception while copying, with whatever cartItems holds by then.
     */
    public void Goto_PlaceOrder(final View view) {

        try {
            cartItems = new ArrayList<SelectedProduct>();
            if (CRM_OrderList.orderItems.size() > 0) {
                for (int i = 0; i <= CRM_OrderList.orderItems.size() - 1; i++) {


                    SelectedProduct item = new SelectedProduct(CRM_OrderList.orderItems.get(i).getCategory(),
                            CRM_OrderList.orderItems.get(i).getProductId(),
                            CRM_OrderList.orderItems.get(i).getMrp(),
                            "",
                            CRM_OrderList.orderItems.get(i).getCompId(),
                            CRM_OrderList.orderItems.get(i).getProductName(),
                            CRM_OrderList.orderItems.get(i).getQuantity(),
                            CRM_OrderList.orderItems.get(i).getSelectedFlag(),
                            CRM_OrderList.orderItems.get(i).getAmount(),
                            CRM_OrderList.orderItems.get(i).getNote(),
                            CRM_OrderList.orderItems.get(i).getDiscountCategory(),
                            ""
                    );
                    cartItems.add(item);

                }
            }
            if (companies.size() > 0) {

                // Here the bound is companies.size() alone; an index past the end of
                // companyProductGroups throws, the catch below prints it, and the items added
                // before it stay in cartItems.
                for (int i = 0; i < companies.size(); i++) {

                    if (companyProductGroups.get(i).getItems().size() > 0) {
                        for (int j = 0; j <= companyProductGroups.get(i).getItems().size() - 1; j++) {
                            if (companies.get(i).getTitle().equals(companyProductGroups.get(i)
                                    .getItems().get(j).getCompId()) && companyProductGroups.get(i)
                                    .getItems().get(j).getSelectedFlag().equals("1")) {
                                SelectedProduct companyProductListItem = new SelectedProduct(companyProductGroups.get(i)
                                        .getItems()
                                        .get(j).getCategory(), companyProductGroups.get
                                        (i)
                                        .getItems().get(j).getProductId(), companyProductGroups
                                        .get(i).getItems().get
                                                (j).getMrp(), companyProductGroups
                                        .get(i).getItems().get(j).getCompanyName(),
                                        companyProductGroups.get(i)
                                                .getItems().get(j).getCompId(),
                                        companyProductGroups.get(i)
                                                .getItems().get(j).getProductName(),
                                        companyProductGroups.get(i)
                                                .getItems().get(j).getQuantity(),
                                        companyProductGroups.get(i)
                                                .getItems().get(j).getSelectedFlag(),
                                        companyProductGroups.get(i)
                                                .getItems().get(j).getAmount(),
                                        companyProductGroups.get(i)
                                                .getItems().get(j).getNote(),
                                        companyProductGroups.get(i)
                                                .getItems().get(j).getDiscountCategory(),
                                        companyProductGroups
                                                .get(i)
                                                .getItems()
                                                .get(j)
                                                .getSellingPrice());
                                cartItems.add(companyProductListItem);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the try block, so the order list opens on every path.
        final Intent i = new Intent(this, CRM_OrderList.class);
        startActivity(i);


    }

    /**
     * Puts the items with selected flag "1" of every company into cartItems and sends one API
     * task, code 82, for each of them.
     */
    public void Goto_Save(final View view) {
        cartItems = new ArrayList<SelectedProduct>();
        // No company-id check here: every item with flag "1" in every group is taken, whichever
        // company it belongs to.
        for (CategoryGroup group : companyProductGroups) {
            for (CartItem item : group.getItems()) {
                if (item.getSelectedFlag().equals("1")) {
                    cartItems.add(new SelectedProduct(item.getCategory(), item.getProductId(), item.getMrp(), item.getCompanyName(),
                            item.getCompId(), item.getProductName(), item.getQuantity(), item.getSelectedFlag(),
                            item.getAmount(), item.getNote(), item.getDiscountCategory(), item.getSellingPrice()));
                }
            }
        }
        // Starts one code-82 task for each flagged item. Example: two flagged items start two
        // tasks, each sent with its own company id, quantity, amount and product id.
        loopIndex = 0;
        while (cartItems.size() > loopIndex) {
            if (cartItems.get(loopIndex).getSelectedFlag().equals("1")) {
                hasOrderedItems = 1;
                // The callback closes the task's progress dialog and sets hasOrderedItems from the
                // "status" field, "true" giving 1 and anything else 0; a response that is null or
                // not JSON leaves it as it was.
                new AttendanceApiTask(CRM_Item_Add_to_Cart.this, 82) {
                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);

                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                if (jsonObject.getString("status").equals("true")) {
                                    hasOrderedItems = 1;
                               } else {
                                    hasOrderedItems = 0;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }.execute(CRM_Tab_Activity_For_Employee.customerId,
                        String.valueOf(totalPrice),
                        cartItems.get(loopIndex).getCompanyId(),
                        cartItems.get(loopIndex).getQuantity().toString().trim(),
                        cartItems.get(loopIndex).getAmount().toString().trim(),
                        "0",
                        cartItems.get(loopIndex).getProductId().toString().trim(),
                        "1");
            }
            loopIndex++;
        }

        // Reads the value the loop above set; on 1 it shows the toast, goes back and finishes this
        // screen.
        if (hasOrderedItems == 1) {
            Toast.makeText(CRM_Item_Add_to_Cart.this, "Item Added to the Cart", Toast.LENGTH_SHORT).show();
            onBackPressed();
            finish();
        } else {
            Toast.makeText(CRM_Item_Add_to_Cart.this, "Please enter quantity of product and quantity " +
                    "should be greater than 0", Toast.LENGTH_SHORT).show();
        }

    }

    public void Goto_VisitOnly(final View view) {
        showVisitDialog();

    }

    /**
     * Uses the app's drop-down row layout with its textDropDown view; position i of the adapter
     * stands for companies.get(i).
     */
    public ArrayAdapter createCompanyAdapter(final String[] companies) {
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_drop_down,
                R.id.textDropDown, companies);

        return spinnerArrayAdapter;

    }

    /**
     * Runs API task 81 with no arguments. On status "true" it reads productMaster into companies
     * and fills the spinner, reads subProductMaster into companyProducts, and then builds one
     * group per company. A null response, a status other than "true" or a parse error leaves the
     * lists as they were.
     */
    public void loadProductData() {
        new AttendanceApiTask(this, 81) {
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (response != null) {
                    try {

                        JSONObject jsonObject = new JSONObject(response);

                        if (jsonObject.getString("status").equals("true")) {

                            JSONArray jsonArray = jsonObject.getJSONArray("productMaster");
                            JSONArray jsonArray1 = jsonObject.getJSONArray("subProductMaster");

                            // An empty productMaster keeps the previous companies list, so the
                            // spinner is not reset.
                            if (jsonArray.length() > 0) {
                                companies = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jObj = jsonArray.getJSONObject(i);
                                    Card card = new Card(jObj.getString("companyId"), jObj
                                            .getString("companyName"), jObj
                                            .getString("logo"));
                                    companies.add(card);
                                }

                                if (companies.size() > 0) {

                                    String[] tasks1 = new String[companies.size()];
                                    for (int i = 0; i < companies.size(); i++) {
                                        // The spinner shows each card's getSubtitle, while
                                        // getTitle is the value matched against companyId and
                                        // compId.
                                        tasks1[i] = companies.get(i).getSubtitle();
                                    }

                                    companySpinner.setAdapter(createCompanyAdapter(tasks1));
                                    // Preselects the company passed in the intent; if several
                                    // match, the last one wins, and with no match the spinner
                                    // stays at its first entry.
                                    for (int i = 0; i < companies.size(); i++) {
                                        if (companies.get(i).getTitle().equals(companyId)) {
                                            companySpinner.setSelection(i);
                                        }
                                    }
                                } else {
                                    companySpinner.setAdapter(null);
                                }
                            }

                            // An empty subProductMaster keeps the previous companyProducts, so
                            // groups are built from the old list.
                            if (jsonArray1.length() > 0) {
                                companyProducts = new ArrayList<>();
                                for (int i = 0; i < jsonArray1.length(); i++) {
                                    JSONObject jObj = jsonArray1.getJSONObject(i);
                                    // The JSON keys are read as the server sends them; getString
                                    // throws when any key is absent, and the catch below then
                                    // drops the whole response.
                                    CatalogItem companyProduct = new CatalogItem(
                                            jObj.getString("company_name"),
                                            jObj.getString("compId"),
                                            jObj.getString("productName"),
                                            jObj.getString("prductId"),
                                            jObj.getString("category"),
                                            jObj.getString("MRP"),
                                            jObj.getString("selling_price"));
                                    companyProducts.add(companyProduct);
                                }
                            }
                            // Matches every product against every company by compId. Example:
                            // companies [C1, C2] and products with compIds C1, C2, C1 give C1 a
                            // group of two items and C2 a group of one.
                            if (companies.size() > 0) {
                                companyProductGroups = new ArrayList<>();
                                for (int companyIndex = 0; companyIndex < companies.size(); companyIndex++) {
                                    // A group is added for every company; a company without
                                    // products gets an empty group.
                                    productList = new ArrayList<>();
                                    for (int productIndex = 0; productIndex <=
                                            companyProducts.size() - 1; productIndex++) {

                                        if (companies.get(companyIndex).getTitle()
                                                .equals(companyProducts.get(productIndex).getCompId())) {
                                            // New items start with a blank quantity and note and
                                            // "0" in the two following fields, so none carry flag
                                            // "1" until changed, and they take the discount value
                                            // current at load time.
                                            CartItem item = new CartItem(
                                                    companyProducts.get(productIndex).getCategory(),
                                                    companyProducts.get(productIndex).getProductId(),
                                                    companyProducts.get(productIndex).getMrp(),
                                                    companyProducts.get(productIndex).getCompanyName(),
                                                    companyProducts.get(productIndex).getCompId(),
                                                    companyProducts.get(productIndex).getProductName(),
                                                    "",
                                                    "0",
                                                    "0",
                                                    "",
                                                    discountCategory,
                                                    companyProducts.get(productIndex).getSellingPrice());
                                            productList.add(item);
                                        }
                                    }
                                    CategoryGroup productGroup = new CategoryGroup(
                                            companies.get(companyIndex)
                                                    .getTitle(), productList);
                                    companyProductGroups.add(productGroup);
                                    // Because groups follow the order of companies, this sets
                                    // selectedCompanyIndex to the index of the company now
                                    // selected in the spinner.
                                    if (companies.get(companySpinner.getSelectedItemPosition()).getTitle().equals(companies.get(companyIndex).getTitle())) {
                                        selectedCompanyIndex = companyIndex;
                                    }
                                }
                                // Called after every group exists; calls made earlier by the
                                // spinner listener can hit an index past the end, which
                                // refreshItemList catches.
                                refreshItemList();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }

    /**
     * Shows the group at selectedCompanyIndex when the spinner has a selection. A non-empty group
     * gets a new CartItemAdapter and the total row; an empty one clears the list, shows "No Record
     * Found" and hides the total row and the summary button. An index past the end of
     * companyProductGroups throws and is caught, leaving the screen unchanged.
     */
    private void refreshItemList() {
        try {
            Log.e("mainflag",""+selectedCompanyIndex);
            if (companySpinner != null && companySpinner.getSelectedItem() != null) {
                if (companyProductGroups.get(selectedCompanyIndex).getItems().size() > 0) {
                    productAdapter = new CartItemAdapter(this,
                            companyProductGroups.get(selectedCompanyIndex)
                                    .getItems());
                    recyclerView.setAdapter(productAdapter);
                    totalLayout.setVisibility(View.VISIBLE);
                    // The summary button is shown only for that tkcId, while the empty branch
                    // below hides it for every tkcId.
                    if (tkcId.equals("TKC7477")) {
                        orderSummaryButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    recyclerView.setAdapter(null);
                    Toast.makeText(this, "No Record Found", Toast.LENGTH_SHORT).show();
                    orderSummaryButton.setVisibility(View.GONE);
                    totalLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the views, reads the user row, reads the intent, then starts loadProductData; tkcId
     * must be read from the database before the button check further down uses it.
     */
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crm_item_add_to_cart);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        databaseHelper = new AttendanceDbHelper(this);
        gpsTracker = new GPSTrackerJustForLatLong(this);
        locationService= new AppLocationService(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Product List");
        companyNameView = (TextView) findViewById(R.id.txtCompanyNameName);
        discountTextView = (TextView) findViewById(R.id.textview_dis);
        discountSpinner = (Spinner) findViewById(R.id.spnDiscount);
        companySpinner = (Spinner) findViewById(R.id.spinnercompany);
        totalAmountView = (TextView) findViewById(R.id.txttotal);
        // The total shows 0 in the currency symbol from R.string.Rs until something changes it.
        totalAmountView.setText("Total Amount :" + getString(R.string.Rs) + "0");
        footerDivider = findViewById(R.id.View1);

        orderSummaryButton = (Button) findViewById(R.id.btnOrderSummery);
        visitOnlyButton = (Button) findViewById(R.id.btnVisitOnly);
        cancelButton = (Button) findViewById(R.id.btnCancel);

        addToCartButton = (Button) findViewById(R.id.btnAdd2Cart);
        itemListView = (ListView) findViewById(R.id.ListViewForItem);
        footerLayout = (LinearLayout) findViewById(R.id.Footer1);
        totalLayout = (LinearLayout) findViewById(R.id.Linear_Total);




        try {
            // Only the first row of user_detail is read; with no row, or on any error, the ids
            // keep their "" defaults.
            Cursor localCursor = this.databaseHelper.runQuery(
                    "select tkcid,emp_id,office_id,user_id,ofc_category_id from user_detail");
            if (localCursor.moveToFirst()) {
                empId = localCursor.getString(localCursor.getColumnIndex("emp_id"));
                userId = localCursor.getString(localCursor.getColumnIndex("user_id"));
                officeId = localCursor.getString(localCursor.getColumnIndex("office_id"));
                // Reads the same office_id column as officeId.
                officeIdAlt = localCursor.getString(localCursor.getColumnIndex("office_id"));
                tkcId = localCursor.getString(localCursor.getColumnIndex("tkcid"));
            }
            localCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // The launching intent must carry a Bundle under "bundle" with "comp_id" and
            // "comp_name". Without it, companyId stays "".
            intentBundle = getIntent().getBundleExtra("bundle");
            companyNameView.setText(intentBundle.getString("comp_name"));
            companyId = intentBundle.getString("comp_id");
            companyName = intentBundle.getString("comp_name");
        } catch (final Exception e) {
            e.printStackTrace();
        }

        // Reset because the static index can keep the value from an earlier instance of this
        // screen.
        selectedCompanyIndex = 0;
        loadProductData();


        // With that tkcId the save button is hidden and the summary button and divider are shown;
        // for any other value it is the other way round.
        if (tkcId.equals("TKC7477")) {
            addToCartButton.setVisibility(View.GONE);
            orderSummaryButton.setVisibility(View.VISIBLE);
            footerDivider.setVisibility(View.VISIBLE);
        } else {
            addToCartButton.setVisibility(View.VISIBLE);
            orderSummaryButton.setVisibility(View.GONE);
            footerDivider.setVisibility(View.GONE);
        }

        // updateLocation prompts for settings when GPS is off; fetchVisitCountFlag decides whether
        // the visit-only button is shown.
        updateLocation();
        fetchVisitCountFlag();


       recyclerView = (RecyclerView) findViewById(R.id.recyclerViewForItemList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        try {
            // The label under the discount spinner mirrors the text at the same position in the
            // discount_category array.
            final String[] discountCategories = getResources().getStringArray(R.array.discount_category);
            discountTextView.setText(discountCategories[discountSpinner.getSelectedItemPosition()]);


            // Each change stores the new position and rebinds the current group to a new adapter;
            // items already built keep the discount value they were given in loadProductData.
            discountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(final AdapterView<?> arg0, final View arg1, final int arg2, final long arg3) {
                    discountTextView.setText(discountCategories[arg2]);
                    discountCategory = "" + arg2;
                    if (companyProductGroups.size() > 0) {
                        productAdapter = new CartItemAdapter(CRM_Item_Add_to_Cart.this,
                                companyProductGroups.get(selectedCompanyIndex).getItems());
                        recyclerView.setAdapter(productAdapter);
                    }
                }

                public void onNothingSelected(final AdapterView<?> arg0) {
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Stores the chosen position as the group index and refreshes; this fires when the spinner
        // first gets an adapter too, possibly before the groups are built.
        companySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(final AdapterView<?> arg0, final View arg1, int i_flag, final long arg3) {
                selectedCompanyIndex = i_flag;
                Log.e("i_flag", "" + i_flag);
                refreshItemList();
            }

            public void onNothingSelected(final AdapterView<?> arg0) {
            }
        });

    }

    /**
     * The toolbar home button goes back like the system back key; the super call still runs for
     * every item.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points the shared views back at this screen, as a later instance clears them when it is
        // destroyed.
        recyclerView = findViewById(R.id.recyclerViewForItemList);
        totalAmountView = findViewById(R.id.txttotal);
    }

    @Override
    protected void onDestroy() {
        // Clears the static views only when they still point at this instance's total view, so a
        // screen that has already taken them over in its onResume keeps them.
        if (totalAmountView == findViewById(R.id.txttotal)) {
            recyclerView = null;
            totalAmountView = null;
        }
        super.onDestroy();
    }

    /**
     * Writes the current date and time plus "latitude, longitude" in red onto a copy of the camera
     * bitmap, shows it in the dialog preview, and stores it as Base64 JPEG at quality 80 in
     * visitImageBase64. Example: the stamp reads like "dd-MM-yyyy HH:mm:ss", a line break, then
     * the two coordinates, wrapped to the bitmap's width by the StaticLayout.
     */
    public void attachVisitPhoto(Bitmap bitmap) {

        String dateInString = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date()) + " \n " + String
                .valueOf(latitude) + ", "
                + String.valueOf(longitude);

        final byte[] imageBytes;
        TextPaint textPaint = new TextPaint(TextPaint.LINEAR_TEXT_FLAG);


        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth(1F);
        textPaint.setColor(Color.RED);
        textPaint.setTextSize((float) getResources().getDimension(R.dimen.not_selected_tab));
        final Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        final StaticLayout myStaticLayout = new StaticLayout(dateInString, textPaint,
                bitmap.getWidth(), alignment, 1.0f, 1.0f, false);

        Bitmap bitmap2 = Bitmap.createBitmap(bitmap);
        // copy with isMutable true gives a bitmap a Canvas can draw on; the camera bitmap itself
        // is left untouched.
        bitmap2 = bitmap2.copy(Bitmap.Config.ARGB_8888, true);
        // Create a canvas and prepare to draw the StaticLayout
        final Canvas canvas = new Canvas(bitmap2);
        canvas.save();
        // Places the top of the text 60 pixels above the bottom edge of the image.
        canvas.translate(0, canvas.getHeight() - 60);
        myStaticLayout.draw(canvas);
        canvas.restore();


        // visitImageView belongs to the visit dialog, so showVisitDialog must have run before a
        // photo result arrives.
        visitImageView.setVisibility(View.VISIBLE);


        visitImageView.setImageBitmap(bitmap2);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap2.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        imageBytes = byteArrayOutputStream.toByteArray();
        // submitVisit refuses to post while this string is empty, so a stamped photo is required
        // for every visit.
        this.visitImageBase64 = Base64.encodeToString(imageBytes, Base64.DEFAULT);


    }

    /**
     * Offers to open the system location settings for the named provider; "Cancel" only closes the
     * prompt.
     */
    public void showLocationSettingsPrompt(final String provider) {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(CRM_Item_Add_to_Cart.this, R.style
                .MyDialogTheme);

        builder1.setTitle(provider + " SETTINGS");
        builder1.setMessage(provider + " is not enabled! Want to go to settings menu?");
        builder1.setPositiveButton("Settings",new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
        builder1.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });
        builder1.show();


    }
    /**
     * Posts the office id and sets the visit-only button from the first "record" entry: countflag
     * "0" shows it and "1" hides it, while other values leave it as it is. A status other than
     * "true" or a network error shows the button. The progress dialog cannot be cancelled and
     * closes on either outcome.
     */
    void fetchVisitCountFlag() {
        try {
            final ProgressDialog progressDialog = ProgressDialog.show(CRM_Item_Add_to_Cart.this,
                    "", "Please Wait", false, false);
            ProgressBar mProgressBar = (ProgressBar) (progressDialog.findViewById(android.R
                    .id.progress));
            mProgressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"),
                    PorterDuff.Mode.SRC_IN);
            Response.Listener<String> responseListener = new Response.Listener<String>() {
                @Override
                public void onResponse(final String s) {
                    progressDialog.dismiss();
                    Log.e("Ress", s);
                    try {
                        JSONObject jsonObject = new JSONObject(s);

                        if (jsonObject.getString("status").equals("true")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("record");
                            if (jsonArray.length() > 0) {
                                JSONObject obj = jsonArray.getJSONObject(0);
                                if (obj.getString("countflag").equals("0")) {
                                    visitOnlyButton.setVisibility(View.VISIBLE);
                                } else if (obj.getString("countflag").equals("1")) {
                                    visitOnlyButton.setVisibility(View.GONE);
                                }
                            }

                        } else {
                            visitOnlyButton.setVisibility(View.VISIBLE);
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError volleyError) {
                    progressDialog.dismiss();
                    visitOnlyButton.setVisibility(View.VISIBLE);
                }
            };

            StringRequest formPostRequest = new StringRequest(Request.Method.POST, ApiUrls.getVisitOnlyFlagUrl, responseListener, errorListener) {
                @Override
                protected Map<String, String> getParams() {
                    final Map<String, String> parameters = new HashMap();
                    parameters.put("ofc_id", officeId);
                    return parameters;
                }
            };
            // Waits up to 50000 ms, with one retry and a backoff multiplier of 1.0.
            formPostRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
            VolleySingleton.getInstance(CRM_Item_Add_to_Cart.this).addToRequestQueue(formPostRequest);
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Set by showVisitDialog; each call builds a new dialog and rebinds these views.
     */
    Dialog visitDialog;
    EditText remarkEditText;
    CircleImageView visitImageView;
    CircleImageView cameraImageView;
    /**
     * Only attachVisitPhoto assigns it, so it keeps its value from one dialog to the next on the
     * same screen.
     */
    String visitImageBase64 = "";

    /**
     * Builds the visit dialog, which cannot be dismissed by back or outside taps, and wires its
     * cancel, save and camera buttons. Save hands off to submitVisit, and the camera button
     * refreshes the location before opening the camera.
     */
    void showVisitDialog() {
        try {
            visitDialog = new Dialog(this);
            /** Headless Dialog have no Title Bar */
            visitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            visitDialog.setContentView(R.layout.crm_visit_details_dialog);
            visitDialog.setCancelable(false);
            visitDialog.setTitle("Visiting Details");
            visitDialog.show();
            remarkEditText = (EditText) visitDialog.findViewById(R.id.edtRemark);
            visitImageView = (CircleImageView) visitDialog.findViewById(R.id.pic_attend);
            cameraImageView = (CircleImageView) visitDialog
                    .findViewById(R.id.iv_camera);
            Button dialogCancel = (Button) visitDialog.findViewById(R.id.cancel);
            Button dialogSave = (Button) visitDialog.findViewById(R.id.save);
            dialogCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    visitDialog.cancel();
                }
            });
            dialogSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitVisit();
                }
            });
            cameraImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateLocation();
                    // A coordinate of 0 means no fix yet; the camera then stays closed.
                    if (latitude==0 || longitude==0){
                        Toast.makeText(CRM_Item_Add_to_Cart.this,"Refresh your location first",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Request code 101 is the one onActivityResult checks for before stamping the
                    // photo.
                    startActivityForResult(intent, 101);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With the GPS provider off it only shows the settings prompt and leaves latitude and
     * longitude unchanged; otherwise it copies the tracker's current values, which can still be 0.
     */
    void updateLocation() {
        try {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showLocationSettingsPrompt("GPS");
            } else {
                latitude = gpsTracker.getLatitude();
                longitude = gpsTracker.getLongitude();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the remark first and then the photo, toasting for the first one missing. Otherwise it
     * posts the visit fields; a response closes the progress and visit dialogs and toasts the
     * server's "message" whatever the status, while a network error closes only the progress
     * dialog, so the user can try again.
     */
    public void submitVisit() {
        try {
            if (remarkEditText.getText().toString().equals("") || remarkEditText.getText().toString().length() < 1) {
                Toast.makeText(this, "Enter your remark", Toast.LENGTH_SHORT).show();
            } else if (visitImageBase64.length() < 1 || visitImageBase64.equals("")) {
                Toast.makeText(this, "Take visit attendance", Toast.LENGTH_SHORT).show();
            } else {

                final ProgressDialog progressDialog = ProgressDialog.show(CRM_Item_Add_to_Cart.this,
                        "", "Please Wait", false, false);
                ProgressBar mProgressBar = (ProgressBar) (progressDialog.findViewById(android.R
                        .id.progress));
                mProgressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"),
                        PorterDuff.Mode.SRC_IN);
                Response.Listener<String> responseListener = new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String s) {
                        progressDialog.dismiss();
                        visitDialog.cancel();
                        Log.e("Ress", s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);

                            if (jsonObject.getString("status").equals("true")) {
                                Toast.makeText(CRM_Item_Add_to_Cart.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(CRM_Item_Add_to_Cart.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError volleyError) {
                        progressDialog.dismiss();
                    }
                };

                StringRequest formPostRequest = new StringRequest(Request.Method.POST, ApiUrls.submitNewVisitDetailUrl, responseListener, errorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        final Map<String, String> parameters = new HashMap();
                        parameters.put("emp_id", empId);
                        // The customer id is read from the static field of
                        // CRM_Tab_Activity_For_Employee at the moment the request builds its body.
                        parameters.put("cust_id", CRM_Tab_Activity_For_Employee.customerId);
                        parameters.put("remark", remarkEditText.getText().toString());
                        parameters.put("latitude", "" + latitude);
                        parameters.put("longitude", "" + longitude);
                        parameters.put("visit_img", visitImageBase64);
                        parameters.put("user_id", userId);
                        // purpose, status and rating are sent as empty strings.
                        parameters.put("purpose", "");
                        parameters.put("status", "");
                        parameters.put("rating", "");
                        return parameters;
                    }
                };
                VolleySingleton.getInstance(this).addToRequestQueue(formPostRequest);

            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful capture with request code 101 is handled; a cancelled camera leaves
        // the earlier photo, if any, in place.
        if (resultCode == this.RESULT_OK && requestCode == 101) {
            // The image is read from the "data" extra, the small bitmap that ACTION_IMAGE_CAPTURE
            // returns when no output file is given.
            if (data != null && data.hasExtra("data")) {
                Bitmap bmp = (Bitmap) data.getExtras().get("data");
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);

                attachVisitPhoto(bmp);
            }


        }
    }

}
