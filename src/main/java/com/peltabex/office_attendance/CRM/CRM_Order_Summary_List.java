/*
 * Reviews the selected cart items for a customer and submits them as an order, with a
 * location-stamped photo and a remark. onCreate asks the server for an expected dispatch date and
 * reads the employee and user ids from the local user_detail table. It then builds the summary
 * from the selected entries in CRM_Item_Add_to_Cart.cartItems, producing both the list rows and
 * the cartDetails JSON array, and adds up the total. The camera button needs a nonzero GPS fix;
 * the returned photo is stamped with the time and coordinates and kept as Base64 in orderImage.
 * Saving posts the cart, ids, location, photo, total and remark, and on success returns to
 * CRM_Tab_Activity_For_Employee. Customer id, name and mobile come from static fields of that
 * activity, so it must set them before this screen opens.
 */
package com.peltabex.office_attendance.CRM;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.peltabex.office_attendance.adapters.ProductSummaryAdapter;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.OrderSummaryLine;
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

public class CRM_Order_Summary_List extends AppCompatActivity {
    private Toolbar toolbar;
    TextView totalView;
    Button saveButton;
    Button cancelButton;
    EditText remarkEdit;
    GPSTrackerJustForLatLong gpsTracker;
    AppLocationService locationService;
    LinearLayout footerLayout;
    TextView dispatchDateView;
    /**
     * Built by loadCartItems with one object per selected item, and sent as a string in
     * submitOrder.
     */
    JSONArray cartDetails;
    public RecyclerView itemList;
    public ProductSummaryAdapter adapter;
    public List<OrderSummaryLine> cartItems = new ArrayList<>();
    AttendanceDbHelper database;
    CircleImageView attendPictureView;
    CircleImageView cameraButton;
    String unusedTag = "";
    String unusedNote = "";
    /**
     * Sum of the selected items' amounts, recomputed from zero each time loadCartItems runs.
     */
    double totalAmount = 0.0;
    /**
     * A value of 0.0 means no fix has been read yet; the camera button refuses to open while
     * either coordinate is zero.
     */
    double latitude = 0.0;
    double longitude = 0.0;
    /**
     * Static, so the values read from user_detail are shared by every instance of the screen.
     */
    static String empId = "";
    static String userId = "";
    /**
     * Empty until a photo is taken; submitOrder sends it as is.
     */
    String orderImage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crm_order_summary_list);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Order Detail");

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        database = new AttendanceDbHelper(this);
        gpsTracker = new GPSTrackerJustForLatLong(this);
        locationService = new AppLocationService(this);
        attendPictureView = findViewById(R.id.pic_attend);
        cameraButton = findViewById(R.id.iv_camera);
        remarkEdit = findViewById(R.id.edtRemark);
        footerLayout = findViewById(R.id.Footer);
        saveButton = findViewById(R.id.btnSave);
        cancelButton = findViewById(R.id.btnCancel);
        dispatchDateView = findViewById(R.id.txtDispatchDate);
        totalView = findViewById(R.id.txttotal);
        // Safe to call before the list is set up, because its reply only writes to
        // dispatchDateView, which is already found above.
        fetchExpectedDate();
        itemList = findViewById(R.id.recyclerViewForItemList);
        LinearLayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(this);
        itemList.setLayoutManager(mLayoutManager);
        itemList.setItemAnimator(new DefaultItemAnimator());
        ((TextView) findViewById(R.id.txt_custname)).setText(CRM_Tab_Activity_For_Employee.customerName + " (" + CRM_Tab_Activity_For_Employee.customerMobile + ")");
        // If GPS is off, this shows the settings dialog and leaves latitude and longitude at 0.0.
        fetchLocation();
        Cursor employeesList = null;
        try {
            // Only the first row of user_detail is used; if the table is empty, empId and userId
            // keep their earlier values.
            employeesList = database.runQuery("select emp_id,office_id,user_id from user_detail");
            if (employeesList.moveToFirst()) {
                empId = employeesList.getString(employeesList.getColumnIndex("emp_id"));
                userId = employeesList.getString(employeesList.getColumnIndex("user_id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (employeesList != null) {
                employeesList.close();
            }
        }
        // Must come after empId is read, because every summary line and JSON entry embeds empId.
        loadCartItems();
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrder();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchLocation();
                // Reads the location again on each tap, so a fix that arrived after onCreate is
                // picked up.
                if (latitude == 0.0 || longitude == 0.0) {
                    Toast.makeText(CRM_Order_Summary_List.this, "Refresh Your Location First", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Request code 101 is the one onActivityResult checks for the photo.
                startActivityForResult(mIntent, 101);
            }
        });
    }

    /**
     * Only entries whose selected status is "1" are included. For example, selected amounts
     * "120.50" and "79.50" give totalAmount 200.0. A non-empty cart with nothing selected still
     * shows the footer, with an empty list and a total of 0.0.
     */
    private void loadCartItems() {
        try {
            if (CRM_Item_Add_to_Cart.cartItems.size() > 0) {
                cartItems = new ArrayList<>();
                cartDetails = new JSONArray();
                totalAmount = 0;
                for (int i = 0; i <= CRM_Item_Add_to_Cart.cartItems.size() - 1; i++) {
                    if (CRM_Item_Add_to_Cart.cartItems.get(i).getSelectedStatus().equals("1")) {
                        OrderSummaryLine item = new OrderSummaryLine(CRM_Item_Add_to_Cart.cartItems.get(i).getItemId(), CRM_Item_Add_to_Cart.cartItems.get(i).getItemName(), CRM_Item_Add_to_Cart.cartItems.get(i).getItemRate(), CRM_Item_Add_to_Cart.cartItems.get(i).getItemUnit(), CRM_Item_Add_to_Cart.cartItems.get(i).getItemAmount(), CRM_Item_Add_to_Cart.cartItems.get(i).getItemQty(), "0", CRM_Item_Add_to_Cart.cartItems.get(i).getId(), "", "N", CRM_Tab_Activity_For_Employee.customerId, CRM_Item_Add_to_Cart.cartItems.get(i).getCompanyId(), empId, "0");
                        cartItems.add(item);
                        CRM_Item_Add_to_Cart.cartItems.get(i).getItemAmount().trim().toString();
                        // An amount that is not a number throws NumberFormatException; the outer
                        // catch prints it, and the adapter, total and footer are not updated.
                        totalAmount += Double.parseDouble(CRM_Item_Add_to_Cart.cartItems.get(i).getItemAmount().trim().toString());
                        // The server entry has a fixed discount of "0" and an empty discount type
                        // for every item.
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("cmpny_id", CRM_Item_Add_to_Cart.cartItems.get(i).getCompanyId());
                            obj.put("item_id", CRM_Item_Add_to_Cart.cartItems.get(i).getItemId());
                            obj.put("item_qty", CRM_Item_Add_to_Cart.cartItems.get(i).getItemQty());
                            obj.put("item_amt", CRM_Item_Add_to_Cart.cartItems.get(i).getItemAmount());
                            obj.put("cust_id", CRM_Tab_Activity_For_Employee.customerId);
                            obj.put("empid", empId);
                            obj.put("discount", "0");
                            obj.put("discount_type", "");
                            cartDetails.put(obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Concatenating a double prints its default form, so a total of 200 shows as
                // "200.0".
                totalView.setText("Total Amount : " + getString(R.string.Rs) + totalAmount);
                adapter = new ProductSummaryAdapter(CRM_Order_Summary_List.this, cartItems);
                itemList.setAdapter(adapter);
                footerLayout.setVisibility(View.VISIBLE);
            } else {
                itemList.setAdapter(null);
                footerLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts with no parameters. Each element of the reply overwrites dispatchDateView, so the last
     * element wins.
     */
    public void fetchExpectedDate() {
        try {
            final ProgressDialog dialog = ProgressDialog.show(this, "",
                    "Please Wait", false, false);
            ProgressBar progressBar = dialog.findViewById(android.R.id.progress);
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"), android.graphics.PorterDuff.Mode.SRC_IN);
            StringRequest sr = new StringRequest(Request.Method.POST, ApiUrls.getExpectedDateUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    dialog.dismiss();
                    Log.e("Ress", response);
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.getString("status").equals("true")) {

                            JSONArray jsonArray = object.getJSONArray("response");
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject order = jsonArray.getJSONObject(i);
                                    if (!order.getString("expected_date").equals("null") && order.getString("expected_date").length() >= 1) {
                                        // Converts the server's yyyy-MM-dd date to dd-MM-yyyy. A
                                        // value that cannot be parsed throws into the catch below
                                        // and leaves the text unchanged.
                                        dispatchDateView.setText(
                                                new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(
                                                        new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(order.getString("expected_date"))));

                                    } else {
                                        dispatchDateView.setText("");
                                    }
                                }
                            }

                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                // A failed request only closes the dialog; the dispatch date stays blank, with no
                // message.
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
                }
            }) {
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    return params;
                }

            };
            VolleySingleton.getInstance(this).addToRequestQueue(sr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 101 && data != null) {
                // Without an output file, the camera app returns a small bitmap in the "data"
                // extra; that bitmap is what gets stamped.
                if (data.hasExtra("data")) {
                    Bitmap bmp = (Bitmap) data.getExtras().get("data");
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                    stampPhoto(bmp);
                }
            }
        } else if (resultCode == 2) {
            finish();
        }
    }

    // Draws the current time and location onto the photo, shows it and keeps it as Base64 for the order.
    public void stampPhoto(Bitmap bmp) {
        // Uses the device's default locale for the timestamp.
        String currentDateTimeString = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
        String txt = currentDateTimeString + " \n " + (String.valueOf(latitude) + ", " + String.valueOf(longitude));

        TextPaint tp = new TextPaint(Paint.LINEAR_TEXT_FLAG);
        tp.setStyle(Paint.Style.FILL_AND_STROKE);
        tp.setStrokeWidth(1);
        tp.setColor(Color.RED);
        tp.setTextSize(getResources().getDimension(R.dimen.not_selected_tab));
        // Wraps the text to the photo's width, with line spacing multiplier 1 and 1 px of extra
        // spacing.
        StaticLayout myStaticLayout = new StaticLayout(txt, tp, bmp.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
        Bitmap textBitmap = Bitmap.createBitmap(bmp);
        // Canvas needs a mutable bitmap, so the text is drawn on an ARGB_8888 copy.
        textBitmap = textBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas textCanvas = new Canvas(textBitmap);
        textCanvas.save();
        // Places the top of the text 60 px above the bottom edge of the photo.
        textCanvas.translate(0, textCanvas.getHeight() - 60);
        myStaticLayout.draw(textCanvas);
        textCanvas.restore();
        attendPictureView.setVisibility(View.VISIBLE);
        attendPictureView.setImageBitmap(textBitmap);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        textBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        // Base64.DEFAULT inserts line breaks into the encoded text.
        orderImage = android.util.Base64.encodeToString(baos.toByteArray(), android.util.Base64.DEFAULT);
    }

    /**
     * Updates latitude and longitude only when the GPS provider is enabled; otherwise it leaves
     * them unchanged and shows the settings dialog.
     */
    void fetchLocation() {
        try {
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showLocationDialog("GPS");
            } else {
                latitude = gpsTracker.getLatitude();
                longitude = gpsTracker.getLongitude();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The type string fills both the title and the message. Opening the settings does not read the
     * location again on return; the next camera tap does that.
     */
    public void showLocationDialog(String type) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this,
                R.style.MyDialogTheme);
        alertDialog.setTitle(type + " SETTINGS");
        alertDialog.setMessage(type + " is not enabled! Want to go to settings menu?");

        alertDialog.setPositiveButton("Settings",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                });

        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        alertDialog.show();
    }

    /**
     * getParams runs when Volley builds the body, so the remark, photo and location are read at
     * send time, not when the button was pressed.
     */
    public void submitOrder() {
        try {
            final ProgressDialog dialog = ProgressDialog.show(this, "",
                    "Please Wait", false, false);
            ProgressBar progressBar = dialog.findViewById(android.R.id.progress);
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"), android.graphics.PorterDuff.Mode.SRC_IN);
            StringRequest sr = new StringRequest(Request.Method.POST, ApiUrls.updateOrderSummaryDetailUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    dialog.dismiss();
                    Log.e("Ress", response);
                    try {
                        JSONObject object = new JSONObject(response);
                        // On success, returns to the tab activity with the same customer and "TO"
                        // as Back_Status. FLAG_ACTIVITY_CLEAR_TOP removes screens above that
                        // activity if it is already in the stack, and finish closes this one.
                        if (object.getString("status").equals("true")) {
                            Toast.makeText(CRM_Order_Summary_List.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                            Intent moveBackToTabActivity = new Intent(CRM_Order_Summary_List.this, CRM_Tab_Activity_For_Employee.class);
                            moveBackToTabActivity.putExtra("Cust_Id", CRM_Tab_Activity_For_Employee.customerId);
                            moveBackToTabActivity.putExtra("Cust_Name", CRM_Tab_Activity_For_Employee.customerName);
                            moveBackToTabActivity.putExtra("Cust_Mob", CRM_Tab_Activity_For_Employee.customerMobile);
                            moveBackToTabActivity.putExtra("Back_Status", "TO");
                            moveBackToTabActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(moveBackToTabActivity);
                            finish();
                        } else {
                            // A non-true status keeps this screen open with the cart intact, so
                            // the user can press Save again.
                            Toast.makeText(CRM_Order_Summary_List.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
                    Toast.makeText(CRM_Order_Summary_List.this, "Order not saved, please try again", Toast.LENGTH_SHORT).show();
                }
            }) {
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("cart_details", cartDetails.toString());
                    params.put("emp_id", empId);
                    params.put("user_id", userId);
                    params.put("cust_id", CRM_Tab_Activity_For_Employee.customerId);
                    params.put("lat", latitude + "");
                    params.put("lng", longitude + "");
                    params.put("order_img", orderImage);
                    params.put("amt", totalAmount + "");
                    params.put("remark", remarkEdit.getText().toString().trim());
                    Log.e("summaryproductList", cartDetails.toString());
                    return params;
                }
            };
            // Sets a 50 000 ms timeout with one retry. Volley grows the timeout by the 1.0
            // multiplier, so the retry waits up to 100 000 ms.
            sr.setRetryPolicy(new DefaultRetryPolicy(50000,
                    1,
                    1.0f));
            VolleySingleton.getInstance(this).addToRequestQueue(sr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The toolbar's home arrow behaves like the back key.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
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
    public void onResume() {
        super.onResume();
    }
}
