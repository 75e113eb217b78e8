/*
 * Shows the cart items picked for the current customer as an order, lets the user add a stamped
 * photo, a remark and a dispatch date, and posts the order to the server with Volley. onCreate
 * reads the employee and user ids from the local user_detail table. loadCartItems then copies each
 * cart entry whose status is "1" into the static orderItems list and sums their amounts.
 * loadExpectedDate fetches a suggested dispatch date at start, the date picker can replace it, and
 * a camera result goes through stampImage into a Base64 JPEG. submitOrder sends the current
 * orderItems; on success, and on cancel or back, both shared cart lists are cleared.
 */
package com.peltabex.office_attendance.CRM;

import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.peltabex.office_attendance.adapters.OrderAdapter;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.Attendee;
import com.peltabex.office_attendance.model_classes.GPSTrackerJustForLatLong;
import com.github.abdularis.civ.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CRM_OrderList extends AppCompatActivity {

    public List<Attendee> cartItems = new ArrayList<>();
    AppLocationService locationService;
    GPSTrackerJustForLatLong gpsTracker;
    EditText remarkField;
    String unusedText = "";
    TextView dispatchDateView;
    /**
     * Dispatch date picked by the user as yyyy-MM-dd HH:mm:ss; stays "" until onDateSet runs, and
     * the expected date shown from the server never changes it.
     */
    String orderDate = "";
    AttendanceDbHelper databaseHelper;

    /**
     * Filled from the first user_detail row in onCreate and embedded in every order line and
     * request. Being static, they keep the last values read, starting as "".
     */
    static String empId = "";
    static String userId = "";
    Button saveButton, cancelButton;
    /**
     * Lines shown in the list and sent by submitOrder; rebuilt by loadCartItems and cleared on
     * success, cancel and back. It is static, so it outlives a single instance of this screen.
     */
    public static List<Attendee> orderItems = new ArrayList<>();
    public static RecyclerView orderList;
    public static OrderAdapter orderAdapter;
    ImageView addItemView;
    /**
     * JSON form of the order lines; filled by loadCartItems and rebuilt from orderItems right
     * before sending in submitOrder.
     */
    JSONArray cartDetails;
    /**
     * Sum of the selected item amounts from loadCartItems; posted as amt.
     */
    double totalAmount = 0;
    /**
     * The static views and adapter are re-pointed in onResume and released in onDestroy only while
     * they still belong to that instance.
     */
    public static TextView totalAmountView;
    CircleImageView attendPictureView;
    /**
     * Base64 JPEG of the stamped photo; stays "" when no photo is taken, and that empty string is
     * what gets posted as order_img.
     */
    String orderImage = "";
    CircleImageView cameraView;
    /**
     * Coordinates from the last GPS read in setupLocationAndCamera; they stay 0 while GPS is off,
     * and are both drawn on the photo and posted with the order.
     */
    double latitude = 0;
    double longitude = 0;
    LinearLayout footerLayout;

    /**
     * Rebuilds orderItems, cartDetails and totalAmount from the shared cart, then puts a fresh
     * adapter on the list and shows the footer.
     */
    private void loadCartItems() {
        try {
            // An empty cart leaves orderItems and the total as they were, removes the list adapter
            // and hides the footer.
            if (CRM_Item_Add_to_Cart.cartItems.size() > 0) {
                orderItems = new ArrayList<>();
                cartDetails = new JSONArray();
                totalAmount = 0;
                for (int count = 0; count <= CRM_Item_Add_to_Cart.cartItems.size() - 1; count++) {
                    // Only entries with status "1" become order lines. If none match, the footer
                    // still shows with an empty list and 0.00, and Save then asks the user to add
                    // items.
                    if (CRM_Item_Add_to_Cart.cartItems.get(count).getStatus().equals("1")) {
                        Attendee cartItems = new Attendee(
                                CRM_Item_Add_to_Cart.cartItems.get(count).getItemId(),
                                CRM_Item_Add_to_Cart.cartItems.get(count).getItemName(),
                                CRM_Item_Add_to_Cart.cartItems.get(count).getItemDescription(),
                                CRM_Item_Add_to_Cart.cartItems.get(count).getItemRate(),
                                CRM_Item_Add_to_Cart.cartItems.get(count).getItemAmount(),
                                CRM_Item_Add_to_Cart.cartItems.get(count).getItemQty(),
                                "0",
                                CRM_Item_Add_to_Cart.cartItems.get(count).getId(),
                                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()),
                                "N",
                                CRM_Tab_Activity_For_Employee.customerId,
                                CRM_Item_Add_to_Cart.cartItems.get(count).getCompanyId(),
                                empId,"0",
                                CRM_Item_Add_to_Cart.cartItems.get(count).getDiscount(),
                                CRM_Item_Add_to_Cart.cartItems.get(count).getDiscountType(),
                                CRM_Item_Add_to_Cart.cartItems.get(count).getStatus()
                        );
                        orderItems.add(cartItems);
                        CRM_Item_Add_to_Cart.cartItems.get(count).getItemAmount().trim().toString();
                        // Amounts are trimmed and parsed as doubles. For example, "120.5" and "
                        // 79.5" add up to 200.0. A value that is not a number throws out of the
                        // loop into the outer catch, so the total, adapter and footer are left as
                        // before.
                        totalAmount += Double.parseDouble(CRM_Item_Add_to_Cart.cartItems.get(count).getItemAmount().trim().toString());
                        JSONObject cartobject = new JSONObject();
                        try {
                            cartobject.put("cmpny_id", CRM_Item_Add_to_Cart.cartItems.get(count).getCompanyId());
                            cartobject.put("item_id", CRM_Item_Add_to_Cart.cartItems.get(count).getItemId());
                            cartobject.put("item_qty", CRM_Item_Add_to_Cart.cartItems.get(count).getItemQty());
                            cartobject.put("item_amt", CRM_Item_Add_to_Cart.cartItems.get(count).getItemAmount());
                            cartobject.put("cust_id", CRM_Tab_Activity_For_Employee.customerId);
                            cartobject.put("empid", empId);
                            cartobject.put("discount", CRM_Item_Add_to_Cart.cartItems.get(count).getDiscount());
                            cartobject.put("discount_type", CRM_Item_Add_to_Cart.cartItems.get(count).getDiscountType());
                            cartDetails.put(cartobject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // %.2f rounds to two decimals using the default locale, so 200.0 is shown as
                // 200.00 after the currency string.
                totalAmountView.setText("Total Amount : " + getString(R.string.Rs) + String.format("%.2f", totalAmount));
                // The adapter wraps the same orderItems object that submitOrder reads, so the rows
                // on screen and the lines sent always match.
                orderAdapter = new OrderAdapter(CRM_OrderList.this, orderItems);
                orderList.setAdapter(orderAdapter);
                footerLayout.setVisibility(View.VISIBLE);

            } else {
                orderList.setAdapter(null);
                footerLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private androidx.appcompat.widget.Toolbar toolbar;

    /**
     * Wires the views, checks location, starts the expected-date request, reads the user ids and
     * finally fills the list from the cart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crm_order_list);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Order Detail");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); //keep the soft keyboard hidden
        databaseHelper = new AttendanceDbHelper(this);
        gpsTracker = new GPSTrackerJustForLatLong(this);
        locationService = new AppLocationService(this);
        attendPictureView = findViewById(R.id.pic_attend);
        cameraView = findViewById(R.id.iv_camera);
        remarkField = findViewById(R.id.edtRemark);
        footerLayout = findViewById(R.id.Footer);
        saveButton = findViewById(R.id.btnSave);
        cancelButton = findViewById(R.id.btnCancel);
        addItemView = findViewById(R.id.add_new_item);
        dispatchDateView = findViewById(R.id.txtDispatchDate);
        totalAmountView = findViewById(R.id.txttotal);
        orderList = findViewById(R.id.recyclerViewForItemList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        orderList.setLayoutManager(layoutManager);
        orderList.setItemAnimator(new DefaultItemAnimator());
        TextView customerName = (TextView) findViewById(R.id.txt_custname);
        // Reads the location, or offers the GPS settings, and arms the camera button before any
        // photo can be taken.
        setupLocationAndCamera();
        // Starts the expected-date request; its progress dialog cannot be dismissed by the user
        // and stays up until the server answers or fails.
        loadExpectedDate();

        customerName.setText(CRM_Tab_Activity_For_Employee.customerName + " (" + CRM_Tab_Activity_For_Employee.customerMobile + ")");

        try {
            Cursor cursor;
            // Only the first row is used. With no rows, empId and userId keep their earlier static
            // values.
            cursor = databaseHelper.runQuery("select emp_id,office_id,user_id from user_detail");
            if (cursor.moveToFirst()) {
                empId = cursor.getString(cursor.getColumnIndex("emp_id"));
                userId = cursor.getString(cursor.getColumnIndex("user_id"));
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must run after the ids are read, because every JSON line built here embeds empId.
        loadCartItems();

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks orderItems rather than the cart, so a cart in which no entry has status
                // "1" cannot be submitted.
                if (orderItems.size() > 0) {
                    submitOrder();
                } else {
                    Toast.makeText(CRM_OrderList.this, "Please add items", Toast.LENGTH_SHORT).show();
                }
            }
        });
        addItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the customer tab screen for the same customer with Back_Status "TO",
                // without finishing this screen.
                Intent intent = new Intent(CRM_OrderList.this, CRM_Tab_Activity_For_Employee.class);
                intent.putExtra("Cust_Id", CRM_Tab_Activity_For_Employee.customerId);
                intent.putExtra("Cust_Name", CRM_Tab_Activity_For_Employee.customerName);
                intent.putExtra("Cust_Mob", CRM_Tab_Activity_For_Employee.customerMobile);
                intent.putExtra("Back_Status", "TO");
                startActivity(intent);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View cancelView) {
                try {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CRM_OrderList.this, R.style.MyDialogTheme);
                    alertDialogBuilder.setMessage("Are you sure you want cancel this order?");
                    alertDialogBuilder.setCancelable(true);
                    alertDialogBuilder.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    // Both shared lists are emptied before leaving; onBackPressed
                                    // clears them a second time once the activity has finished.
                                    CRM_Item_Add_to_Cart.cartItems.clear();
                                    orderItems.clear();
                                    onBackPressed();
                                }
                            });

                    alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    });
                    AlertDialog cancelAlert = alertDialogBuilder.create();
                    cancelAlert.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public void Goto_Date_Filter(View v) {
        showDatePicker();
    }

    /**
     * Reads latitude and longitude from the tracker when the GPS provider is on; otherwise it
     * offers the location settings and keeps the old values. Any exception from the location calls
     * is caught, so the camera listener is always set afterwards.
     */
    void setupLocationAndCamera() {
        try {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showProviderDisabledDialog("GPS");
            } else {
                latitude = gpsTracker.getLatitude();
                longitude = gpsTracker.getLongitude();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calling this method again refreshes the coordinates, so the stamp uses the
                // location at the moment of capture. It also sets the same listener again.
                setupLocationAndCamera();
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Request code 101 is the one onActivityResult checks for.
                startActivityForResult(cameraIntent, 101);
            }
        });
    }

    /**
     * Draws the current time and coordinates in red over a mutable ARGB_8888 copy of the photo. It
     * shows the copy in the attendance view and stores it as Base64 JPEG in orderImage for
     * submitOrder.
     */
    public void stampImage(
            Bitmap Photo
    )//this is the function used for stamp the bitmap image
    {
        String dtStart = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());   //get current date
        // The stamp has two lines, the time and then the coordinates; with no fix the second line
        // reads 0.0, 0.0.
        dtStart += " \n " + String.valueOf(latitude) + ", " + String.valueOf(longitude);   //append the current location
        TextPaint paintText = new TextPaint(TextPaint.LINEAR_TEXT_FLAG);       //create an object of text paint
        paintText.setStyle(Paint.Style.FILL_AND_STROKE);                      //set paint style to fill and stroke
        paintText.setStrokeWidth(1);                                          //set stroke width of the paint
        paintText.setColor(-0x10000);                                         //set color of the text i.e RED
        paintText.setTextSize(getResources().getDimension(R.dimen.not_selected_tab));    //set text size

        @SuppressWarnings("deprecation")
        StaticLayout mTextLayout = new StaticLayout(dtStart, paintText, Photo.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false); //create tha static layout
        Bitmap bitmap = Bitmap.createBitmap(Photo);     //create bitmap from the photo
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);    //make a mutable copy
        Canvas canvas = new Canvas(bitmap);          //create canvas
        canvas.save();                                          //save canvas value
        // The text block starts 60 pixels above the bottom edge, so any text taller than that in
        // total is cut off at the bottom.
        canvas.translate(0, canvas.getHeight() - 60);        //move to the bottom of the canvas
        mTextLayout.draw(canvas);                               //draw the text layout
        canvas.restore();
        attendPictureView.setVisibility(View.VISIBLE);
        attendPictureView.setImageBitmap(bitmap);
        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        // JPEG quality 80. Base64.DEFAULT inserts line breaks into the encoded text, and that
        // string is what gets posted.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayBitmapStream);
        orderImage = Base64.encodeToString(byteArrayBitmapStream.toByteArray(), Base64.DEFAULT);

    }

    /**
     * Offers to open the system location settings for the named provider; Cancel just closes the
     * dialog, and nothing re-reads the location on return.
     */
    public void showProviderDisabledDialog(String provider) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        alertDialogBuilder.setTitle(provider + " SETTINGS");
        alertDialogBuilder.setMessage(provider + " is not enabled! Want to go to settings menu?");
        alertDialogBuilder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        });
        alertDialogBuilder.show();

    }

    /**
     * Posts the order with its lines, ids, coordinates, photo, total, remark and dispatch date. On
     * success it clears the carts and returns to the customer tab screen.
     */
    public void submitOrder() {
        try {
            // The lines as they stand now: quantities changed and lines deleted on this screen.
            cartDetails = new JSONArray();
            for (Attendee item : orderItems) {
                cartDetails.put(new JSONObject().put("cmpny_id", item.getCompanyId()).put("item_id", item.getItemId())
                        .put("item_qty", item.getQuantity()).put("item_amt", item.getAmount()).put("cust_id", item.getCustId())
                        .put("empid", item.getEmpId()).put("discount", item.getDiscount()).put("discount_type", item.getDiscountType()));
            }
            final ProgressDialog progressDialog;
            // The dialog cannot be cancelled, so the screen is blocked until either the response
            // or the error listener dismisses it.
            progressDialog = ProgressDialog.show(this, "", "Please Wait", false, false);
            ProgressBar mProgress = (ProgressBar) progressDialog.findViewById(android.R.id.progress);
            mProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"), PorterDuff.Mode.SRC_IN);

            StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.updateOrderSummaryDetailUrl, new Response.Listener() {

                // Volley's raw Listener hands the body to onResponse as an Object, which casts it
                // to String and delegates here.
                public void handleResponse(String response) {
                    progressDialog.dismiss();
                    Log.e("Ress", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The status is compared as text; a JSON boolean true also reads back as
                        // "true" through getString.
                        if (jsonObject.getString("status").equals("true")) {
                            Toast.makeText(CRM_OrderList.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            CRM_Item_Add_to_Cart.cartItems.clear();
                            orderItems.clear();
                            Intent intent = new Intent(CRM_OrderList.this, CRM_Tab_Activity_For_Employee.class);
                            intent.putExtra("Cust_Id", CRM_Tab_Activity_For_Employee.customerId);
                            intent.putExtra("Cust_Name", CRM_Tab_Activity_For_Employee.customerName);
                            intent.putExtra("Cust_Mob", CRM_Tab_Activity_For_Employee.customerMobile);
                            intent.putExtra("Back_Status", "TO");
                            // CLEAR_TOP removes the activities above an existing tab screen, and
                            // finish then closes this one, so Back does not return to the
                            // submitted order.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            startActivity(intent);
                            finish();

                        } else {
                            // On a false status the screen stays open with its lines intact, so
                            // the user can retry.
                            Toast.makeText(CRM_OrderList.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Object response) {
                    handleResponse((String) response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or server error only dismisses the dialog and shows a toast;
                    // nothing is cleared.
                    progressDialog.dismiss();
                    Toast.makeText(CRM_OrderList.this, "Order not saved, please try again", Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Parameters are read when Volley builds the body, so the remark and dispatch
                    // date are taken at send time.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("cart_details", cartDetails.toString());
                    params.put("emp_id", empId);
                    params.put("user_id", userId);
                    params.put("cust_id", CRM_Tab_Activity_For_Employee.customerId);
                    // Coordinates go as decimal text, for example "0.0" when no fix was read.
                    params.put("lat", "" + latitude);
                    params.put("lng", "" + longitude);
                    params.put("order_img", orderImage);
                    params.put("amt", "" + totalAmount);
                    params.put("remark", remarkField.getText().toString().trim());
                    // "" until a date is picked; the server then sets its expected date.
                    params.put("expected_dispatch_date", orderDate);
                    Log.e("summaryproductList", (cartDetails).toString());
                    return params;
                }
            };
            // Timeout of 50 s with one retry. The 1.0 multiplier adds the current timeout again,
            // so the retry waits 100 s.
            request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
            VolleySingleton.getInstance(this).addToRequestQueue(request);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts an empty form to the expected-date URL and shows the returned date, reformatted, in
     * the dispatch date view.
     */
    public void loadExpectedDate() {
        try {
            final ProgressDialog progressDialog;
            progressDialog = ProgressDialog.show(this, "", "Please Wait", false, false);
            ProgressBar mProgress = (ProgressBar) progressDialog.findViewById(android.R.id.progress);
            mProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"), PorterDuff.Mode.SRC_IN);
            StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.getExpectedDateUrl, new Response.Listener() {

                public void handleResponse(String response) {
                    progressDialog.dismiss();
                    Log.e("Ress", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equals("true")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("response");
                            if (jsonArray.length() > 0) {
                                // Each entry is applied in turn, so the last one decides the text.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    // A missing date arrives as the text "null" or as "" and
                                    // blanks the view. A yyyy-MM-dd value is shown as dd-MM-yyyy,
                                    // and orderDate is not touched.
                                    if (!object.getString("expected_date").equals("null") && object.getString("expected_date").length() >= 1) {

                                        dispatchDateView.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).
                                                format(new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                                                        .parse(object.getString("expected_date"))));

                                    } else {
                                        dispatchDateView.setText("");
                                    }

                                }
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Object response) {
                    handleResponse((String) response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failure only dismisses the dialog and leaves the date view unchanged.
                    progressDialog.dismiss();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // No fields are sent; the request is a bare POST.
                    Map<String, String> params = new HashMap<String, String>();

                    return params;
                }
            };
            VolleySingleton.getInstance(this).addToRequestQueue(request);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the picked day into two forms: a readable label for the view and the yyyy-MM-dd
     * HH:mm:ss string posted as expected_dispatch_date.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month,
                                      int day) {
                    try {
                        // DatePicker months start at 0, so month 0 becomes 1 in the dd-MM-yyyy
                        // text before parsing.
                        dispatchDateView.setText(new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US).
                                format(new SimpleDateFormat("dd-MM-yyyy", Locale.US).
                                        parse(day + "-" + (month + 1) + "-" + year)));
                        // The value is parsed from a date alone, so the time part is always
                        // 00:00:00. A parse failure is swallowed and keeps the previous values.
                        orderDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                                .format(new SimpleDateFormat("dd-MM-yyyy", Locale.US)
                                        .parse(day + "-" + (month + 1) + "-" + year));
                    } catch (Exception e) {

                    }

                }
            };

    @SuppressWarnings("deprecation")
    public Dialog showDatePicker() {
        DatePickerDialog _decrementDatedlogue = new DatePickerDialog
                (CRM_OrderList.this, R.style.MyDatePickerDialogTheme, dateSetListener,
                        year, month, day);
        // The minimum is the current time, so earlier days cannot be picked.
        _decrementDatedlogue.getDatePicker().setMinDate(System.currentTimeMillis());
        _decrementDatedlogue.show();
        return null;
    }

    private int year;
    private int month;
    private int day;

    /**
     * Handles the camera result and closes the screen when an activity returns result code 2.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 101 && data != null && data.hasExtra("data")) {
                // Without an output URI, ACTION_IMAGE_CAPTURE returns a small bitmap in the "data"
                // extra, and that bitmap is what gets stamped.
                Bitmap bitMap = (Bitmap) data.getExtras().get("data");
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitMap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                stampImage(bitMap);
            }
        } else if (resultCode == 2) {
            finish();
        }
    }

    /**
     * Finishes through the framework first, then empties both shared lists, so a later order
     * starts from an empty cart.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        CRM_Item_Add_to_Cart.cartItems.clear();
        orderItems.clear();
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar home button goes through onBackPressed so the shared lists are cleared;
        // super is still called afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;


        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Points the shared views back at this screen, as a later instance clears them when it is
        // destroyed.
        totalAmountView = findViewById(R.id.txttotal);
        orderList = findViewById(R.id.recyclerViewForItemList);
        // Takes the list's own adapter, which is null if loadCartItems never set one or the cart
        // was empty.
        orderAdapter = (OrderAdapter) orderList.getAdapter();
    }

    @Override
    protected void onDestroy() {
        // The static fields are released only while they still point at this instance's total
        // view. An older instance destroyed later therefore leaves a newer instance's fields
        // alone.
        if (totalAmountView == findViewById(R.id.txttotal)) {
            orderList = null;
            orderAdapter = null;
            totalAmountView = null;
        }
        super.onDestroy();
    }

}
