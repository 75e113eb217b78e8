/*
 * Runs the screen for one customer visit. The In button stamps an in time and starts an on-screen
 * timer. The visit ends through Save, which posts the full visit, or Cancel, which posts an out
 * time when an in time exists. Location arrives through a broadcast receiver registered in
 * onResume, and a camera thumbnail is stamped with the date and coordinates and kept as Base64 for
 * upload. Purposes, statuses and customers are loaded from onCreateView, and the spinners'
 * selected positions index into those same lists when the visit is posted. Gift and sample entries
 * are posted from their own dialogs, and each Volley post carries the customer id held statically
 * by CRM_Tab_Activity_For_Employee.
 */
package com.peltabex.office_attendance.CRM;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltabex.office_attendance.model_classes.VolleySingleton;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.background_works.ServiceToGetJustLatLng;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ActiveTitleHolder;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.CatalogItem;
import com.peltabex.office_attendance.model_classes.Company;
import com.peltabex.office_attendance.model_classes.VisitCustomer;
import com.peltabex.office_attendance.model_classes.PrefsManager;
import com.peltabex.office_attendance.model_classes.PurposeItem;
import com.peltabex.office_attendance.model_classes.SampleRow;
import com.peltabex.office_attendance.model_classes.SelectedItemHolder;
import com.peltabex.office_attendance.model_classes.StatusItem;
import com.github.abdularis.civ.CircleImageView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most state lives in package-private fields shared between the click listeners, the Volley
 * callbacks and the location receiver, all of which run on the main thread except where Volley
 * builds request bodies.
 */
public class CustomerVisitFragment extends Fragment {
    /**
     * Asks for confirmation, then posts the stored in time for the current user and customer to
     * the visit-out endpoint. Only a "true" status closes the host activity. A "false" status
     * shows the server message, and a network error only hides the progress dialog, so the user
     * stays on the screen and can try again.
     */
    public void confirmExit() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
            builder.setMessage("Are you sure you want to exit?");
            builder.setCancelable(true);
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The progress dialog is not cancelable, so it stays up until one of the two
                    // Volley callbacks dismisses it.
                    ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Please Wait", false, false);
                    ProgressBar bar = progressDialog.findViewById(android.R.id.progress);
                    bar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"), PorterDuff.Mode.SRC_IN);
                    // Method code 1 is Volley's POST, so the map from getParams is sent as a form
                    // body.
                    StringRequest request = new StringRequest(1, ApiUrls.updateVisitOutTimeDetailUrl, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressDialog.dismiss();
                            Log.e("Ress", response);
                            try {
                                JSONObject joResponse = new JSONObject(response);

                                // Only the literal string "true" counts as success. A missing
                                // "status" key throws JSONException, which the catch below only
                                // logs.
                                if (joResponse.getString("status").equals("true")) {

                                    // finish() does not stop this callback, so the in time is
                                    // still cleared on the next line. The next visit then starts
                                    // with no in time.
                                    getActivity().finish();
                                    visitTimeStore.saveInTime("");

                                } else {

                                    Toast.makeText(getActivity(), joResponse.getString("message"), Toast.LENGTH_SHORT).show();

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network failure nothing is shown beyond closing the progress
                            // dialog, and the stored in time is kept.
                            progressDialog.dismiss();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {

                            // getParams is called when Volley builds the body, so these values are
                            // read at send time rather than at the moment of the click.
                            Map<String, String> data_ = new HashMap<>();
                            data_.put("user_id", userId);
                            data_.put("cust_id", CRM_Tab_Activity_For_Employee.customerId);
                            // The in time sent here is the timestamp the In button saved, in
                            // yyyy-MM-dd HH:mm:ss form.
                            data_.put("visit_in", visitTimeStore.getInTime().trim());
                            return data_;
                        }
                    };
                    // 50000 ms socket timeout, one retry, backoff multiplier 1, so the second
                    // attempt also waits 50000 ms before giving up.
                    request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1));
                    VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
                }

            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the hh:mm:ss label from the time since startTime plus baseElapsed, then posts itself
     * again with no delay, so it keeps running on timerHandler's thread for as long as it stays
     * posted.
     */
    public Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            // uptimeMillis is used so that changes to the wall clock do not move the timer. It
            // does not advance while the device is in deep sleep.
            elapsedMillis = SystemClock.uptimeMillis() - startTime;
            totalMillis = baseElapsed + elapsedMillis;
            // Worked example: totalMillis 3725000 gives seconds 3725, minutes 62, hours 1, then
            // seconds 3725 % 60 = 5, shown as 01:02:05.
            seconds = (int) (totalMillis / 1000);
            minutes = seconds / 60;
            hours = minutes / 60;
            seconds = seconds % 60;
            // Hours are not wrapped, so a visit past 99 hours shows three digits in the first
            // field.
            millisPart = (int) (totalMillis % 1000);
            // Minutes are reduced modulo 60 only here for display, because the hours division
            // above needs the full minute count.
            timeText.setText("" + String.format("%02d", hours) + ":" + String.format("%02d", minutes % 60) + ":"
                    + String.format("%02d", seconds));
            timerHandler.postDelayed(this, 0);
        }
    };
    /**
     * Created in onCreateView on the main thread, so timerTick and its label updates run there.
     */
    Handler timerHandler;
    long startTime;
    long elapsedMillis;
    int seconds, minutes, millisPart, hours;
    /**
     * Offset added to the running time in timerTick. It is a long field, so it is 0 unless set
     * elsewhere.
     */
    long baseElapsed;
    long totalMillis = 0;
    Button inButton, saveButton, cancelButton;
    TextView timeText;
    /**
     * Holds the visit in time. An empty string means no visit is in progress, and the Cancel
     * button branches on that.
     */
    PrefsManager visitTimeStore;
    AppCompatRatingBar ratingBar;
    EditText remarkEdit;
    MaterialSpinner purposeSpinner, statusSpinner;
    FloatingActionButton giftFab, sampleFab;
    String[] statusOptions, purposeOptions;
    Dialog giftDialog, sampleDialog;
    LinearLayout sampleContainer;
    ImageView addRowImage;
    FloatingActionButton addRowFab;
    /**
     * Rebuilt from scratch on every sample Save, so rows from an earlier save are never sent
     * again.
     */
    ArrayList<SampleRow> sampleRows = new ArrayList<>();
    AttendanceDbHelper dbHelper;
    ArrayList<VisitCustomer> customers = new ArrayList<>();
    ArrayList<PurposeItem> purposes = new ArrayList<>();
    ArrayList<StatusItem> statuses = new ArrayList<>();
    ArrayList<Company> companies = new ArrayList<>();
    ArrayList<CatalogItem> products = new ArrayList<>();
    /**
     * Filled only by locationReceiver. Save and In both refuse to post while either value, or the
     * address, is still empty.
     */
    String latitude = "", longitude = "";
    /**
     * The three ids come from the first row of user_detail in onCreateView and stay empty if that
     * table has no row.
     */
    String empId = "", userId = "", officeId = "", address = "";
    private static final int REQUEST_CODE_PHOTO_CAPTURE = 101;
    CircleImageView attendPicture, cameraImage;
    /**
     * Set by stampPhoto and sent as visit_img. It stays empty, and is sent empty, until a photo
     * has been taken.
     */
    String imageBase64 = "";

    /**
     * Draws the current date and time and the current coordinates in red at the bottom-left of a
     * copy of the photo. It shows the result in attendPicture and stores its JPEG bytes as Base64
     * in imageBase64.
     */
    public void stampPhoto(Bitmap bmp) {

        // If no location has been received yet, the second text line is just a comma, because
        // latitude and longitude are still empty.
        String text = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date()) + " " + "\n"
                + " " + latitude + ", " + longitude;

        TextPaint textPaint = new TextPaint(Paint.LINEAR_TEXT_FLAG);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth(1);
        textPaint.setColor(Color.RED);
        textPaint.setTextSize(getResources().getDimension(R.dimen.not_selected_tab));
        // Wrapping width is the bitmap width, so long text breaks onto extra lines instead of
        // running off the right edge.
        StaticLayout headingLayout = new StaticLayout(text, textPaint, bmp.getWidth(),
                Layout.Alignment.ALIGN_NORMAL, 1f, 1f, false);
        // The copy with mutable true is required because a Canvas can only draw into a mutable
        // bitmap, and camera thumbnails are not guaranteed to be mutable.
        Bitmap textBitmap = Bitmap.createBitmap(bmp).copy(Bitmap.Config.ARGB_8888, true);
        Canvas textCanvas = new Canvas(textBitmap);
        textCanvas.save();
        // The text block starts 60 px above the bottom edge. With a large text size or extra
        // wrapped lines, the lower lines fall outside the image and are cut off.
        int x = 0, y = textCanvas.getHeight() - 60;
        textCanvas.translate(x, y);
        headingLayout.draw(textCanvas);
        textCanvas.restore();
        attendPicture.setVisibility(View.VISIBLE);
        attendPicture.setImageBitmap(textBitmap);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 80, so the stamped text is part of the uploaded pixels, not separate
        // metadata.
        textBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        byte[] byteFormat = baos.toByteArray();
        // Base64.DEFAULT inserts a line break every 76 characters, and the server receives the
        // string in that form.
        imageBase64 = Base64.encodeToString(byteFormat, Base64.DEFAULT);//for server
    }

    /**
     * Removes the row that holds the clicked delete icon. This works only when the icon's direct
     * parent is the row view that addSampleRow added to sampleContainer.
     */
    public void removeSampleRow(View view) {
        sampleContainer.removeView((View) view.getParent());
    }

    /**
     * Posts the whole visit. Flag "1" is the Save button: it shows the server message and closes
     * the activity on success, and toasts on failure. Flag "0" is the In button: the same data is
     * posted silently, and only the progress dialog is shown.
     */
    void submitVisit(String submitFlag_) {
        try {
            // A null customer id and an empty one get different messages. Neither sends a request.
            if (CRM_Tab_Activity_For_Employee.customerId != null) {
                if (!CRM_Tab_Activity_For_Employee.customerId.equals("")) {
                    Log.e("In Time", visitTimeStore.getInTime());
                    ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Please Wait", false, false);
                    ProgressBar bar = progressDialog.findViewById(android.R.id.progress);
                    bar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"), PorterDuff.Mode.SRC_IN);
                    // All fields, including photo, rating and remark, are sent on both the In post
                    // and the Save post.
                    StringRequest request = new StringRequest(1, ApiUrls.submitNewVisitDetailUrl, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressDialog.dismiss();
                            Log.e("Ress", response);
                            try {
                                JSONObject joResponse = new JSONObject(response);

                                if (joResponse.getString("status").equals("true")) {

                                    // On success with flag "0", nothing is shown, and the screen
                                    // stays open for the rest of the visit.
                                    if (submitFlag_.equals("1")) {
                                        Toast.makeText(getActivity(), joResponse.getString("message"), Toast.LENGTH_SHORT).show();
                                        getActivity().finish();
                                    }
                                } else {

                                    // With flag "0", a "false" status is dropped without any
                                    // message.
                                    if (submitFlag_.equals("1")) {
                                        Toast.makeText(getActivity(), joResponse.getString("message"), Toast.LENGTH_SHORT).show();

                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressDialog.dismiss();
                            // The getActivity check avoids a null context when the fragment was
                            // detached while the request was pending.
                            if (submitFlag_.equals("1") && getActivity() != null) {
                                Toast.makeText(getActivity(), "Visit not saved, please try again", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {

                            // Values are taken when Volley builds the body, so spinner selections
                            // and remark text are those current at send time.
                            Map<String, String> data_ = new HashMap<>();
                            data_.put("emp_id", empId);
                            data_.put("user_id", userId);
                            data_.put("cust_id", CRM_Tab_Activity_For_Employee.customerId);
                            data_.put("latitude", latitude);
                            data_.put("longitude", longitude);
                            data_.put("visit_img", imageBase64);
                            // The MaterialSpinner index maps straight into purposes and statuses
                            // because loadCustomerData filled each spinner from those lists in the
                            // same order. If a list is empty, get throws IndexOutOfBoundsException
                            // here.
                            data_.put("purpose", purposes.get(purposeSpinner.getSelectedIndex()).getId());
                            data_.put("status", statuses.get(statusSpinner.getSelectedIndex()).getId());
                            data_.put("rating", String.valueOf(ratingBar.getRating()));
                            data_.put("remark", remarkEdit.getText().toString().trim());
                            data_.put("address", address);
                            // The ternary yields the empty string for no in time and the trimmed
                            // in time otherwise.
                            data_.put("visit_in", visitTimeStore.getInTime().equals("") ? "" : visitTimeStore.getInTime().trim());
                            return data_;
                        }
                    };
                    // Same policy as the other posts: 50000 ms timeout, one retry.
                    request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1));
                    VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
                } else {
                    Toast.makeText(getActivity(), "First Select Customer", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), "Customer Not Selected", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a dialog for free-text gift details and posts them for the current customer. The
     * dialog closes only on Cancel or when the server answers with status "true".
     */
    void showGiftDialog() {
        try {
            giftDialog = new Dialog(getActivity());
            giftDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            giftDialog.setContentView(R.layout.gift_layout);
            // Not cancelable, so back presses and outside touches do not close it, and the typed
            // text survives a failed post.
            giftDialog.setCancelable(false);
            giftDialog.setTitle("Gift Detail Entry");
            giftDialog.show();
            final EditText giftEdit = giftDialog.findViewById(R.id.edtGiftDeatil);
            final Button cancel = giftDialog.findViewById(R.id.cancel);
            final Button save = giftDialog.findViewById(R.id.save);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    giftDialog.cancel();
                }
            });
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Text that is empty or only whitespace is rejected with a toast and no
                    // request.
                    if (giftEdit.getText().toString().trim().length() > 0 && !giftEdit.getText().toString().trim().equals("")) {
                        ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Please Wait", false, false);
                        ProgressBar bar = progressDialog.findViewById(android.R.id.progress);
                        bar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"), PorterDuff.Mode.SRC_IN);
                        StringRequest request = new StringRequest(1, ApiUrls.submitGiftVisitDetailUrl, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                progressDialog.dismiss();
                                Log.e("Ress", response);
                                try {
                                    JSONObject joResponse = new JSONObject(response);

                                    if (joResponse.getString("status").equals("true")) {

                                        // The dialog is closed only on success. On "false" it
                                        // stays open with the text kept so the user can edit and
                                        // resend.
                                        giftDialog.cancel();
                                        Toast.makeText(getActivity(), joResponse.getString("message"), Toast.LENGTH_SHORT).show();

                                    } else {

                                        Toast.makeText(getActivity(), joResponse.getString("message"), Toast.LENGTH_SHORT).show();

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On a network error the dialog stays open and no message is
                                // shown.
                                progressDialog.dismiss();
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() {

                                Map<String, String> data_ = new HashMap<>();
                                data_.put("emp_id", empId);
                                data_.put("user_id", userId);
                                data_.put("cust_id", CRM_Tab_Activity_For_Employee.customerId);
                                data_.put("gift", giftEdit.getText().toString().trim());
                                return data_;
                            }
                        };
                        request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1));
                        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
                    } else {
                        Toast.makeText(getActivity(), "Please enter gift detail", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a prompt naming the disabled source. Both buttons call the host activity's
     * onBackPressed, so the screen is left whether or not the user opens the location settings.
     */
    public void promptLocationSettings(final String source) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        builder.setTitle(source + " SETTINGS");
        builder.setMessage(source + " is not enabled! Want to go to settings menu?");
        builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
                // onBackPressed runs right after startActivity, so the visit screen is backed out
                // of while the settings screen opens.
                getActivity().onBackPressed();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                getActivity().onBackPressed();
            }
        });
        builder.show();
    }

    /**
     * Opens a full-screen dialog where rows of company, item and quantity are added and then
     * posted together as one JSON array.
     */
    void showSampleDialog() {
        try {
            // The light full-screen theme makes the dialog cover the whole window.
            sampleDialog = new Dialog(getActivity(), android.R.style.Theme_Light_NoTitleBar_Fullscreen);//for full screen mode
            sampleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            sampleDialog.setContentView(R.layout.sample_layout);
            sampleDialog.setCancelable(false);
            sampleDialog.setTitle("Sample Entry");
            sampleDialog.show();
            sampleContainer = sampleDialog.findViewById(R.id.lnrForSampleRows);
            addRowImage = sampleDialog.findViewById(R.id.imgViewForAddRow);
            addRowFab = sampleDialog.findViewById(R.id.fabAddRow);
            addRowImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addSampleRow();
                }
            });
            addRowFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addSampleRow();
                }
            });
            // Reloads companies and products each time the dialog opens. Rows added before the
            // reply arrives get an empty company list, because addSampleRow reads companies when
            // the row is built.
            loadProductMaster();  // for samples entry
            final Button cancel = sampleDialog.findViewById(R.id.btnCancel);
            final Button save = sampleDialog.findViewById(R.id.btnSave);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sampleDialog.cancel();
                }
            });
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows are read in the order they appear in the container, and the loop index
                    // is stored in each SampleRow.
                    final int rowCount = sampleContainer.getChildCount();
                    sampleRows = new ArrayList<>();
                    for (int i = 0; i < rowCount; i++) {
                        View rowView = sampleContainer.getChildAt(i);
                        Spinner spnForCompanyName = rowView.findViewById(R.id.spnForCompanyName);
                        // A single row without a company aborts the whole save, and no rows are
                        // sent.
                        if (spnForCompanyName.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
                            Toast.makeText(getActivity(), "Please select company", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The company id is found by spinner position in the list from
                        // CrmDataStore.getVisitList. This matches only while that list has the
                        // same order as companies, which built the spinner.
                        String companyId = new CrmDataStore().getVisitList().get(spnForCompanyName.getSelectedItemPosition()).getId();

                        Spinner spnItemName = rowView.findViewById(R.id.spnForItemName);
                        String itemId = "";
                        // With no products for the chosen company the item spinner has no adapter
                        // and reports INVALID_POSITION. The row is then sent with an empty item
                        // id. The item spinner lists only the chosen company's products.
                        ArrayList<CatalogItem> companyItems = new ArrayList<>();
                        // The filter matches the one in addSampleRow that filled the item spinner,
                        // so positions line up. Example: products A(c1), B(c2), C(c1) with company
                        // c1 give items A, C, and position 1 picks C.
                        for (CatalogItem item : new CrmDataStore().getRouteList()) {
                            if (item.getCompanyId().equals(companyId)) companyItems.add(item);
                        }
                        if (spnItemName.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
                            // getRouteList must have the same order as products, or this position
                            // picks a different item than the one shown.
                            itemId = companyItems.get(spnItemName.getSelectedItemPosition()).getProductId();
                        }
                        EditText quantity = rowView.findViewById(R.id.edtQuantity);
                        // Quantity is sent as typed, with no trimming or number check.
                        sampleRows.add(new SampleRow(companyId, itemId, quantity.getText().toString(), i));
                    }
                    // Gson turns each SampleRow into a JSON object, giving a JSON array with one
                    // element per row.
                    final JsonArray salesDetailsJson = new GsonBuilder().create().toJsonTree(sampleRows).getAsJsonArray();
                    // A zero size means the container had no rows, because every row that was read
                    // was added above.
                    if (salesDetailsJson.size() > 0) {
                        ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Please Wait", false, false);
                        ProgressBar bar = progressDialog.findViewById(android.R.id.progress);
                        bar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"), PorterDuff.Mode.SRC_IN);
                        StringRequest request = new StringRequest(1, ApiUrls.submitSampleVisitDetailUrl, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                progressDialog.dismiss();
                                Log.e("Ress", response);
                                try {
                                    JSONObject joResponse = new JSONObject(response);

                                    if (joResponse.getString("status").equals("true")) {

                                        sampleDialog.cancel();
                                        Toast.makeText(getActivity(), joResponse.getString("message"), Toast.LENGTH_SHORT).show();

                                    } else {

                                        Toast.makeText(getActivity(), joResponse.getString("message"), Toast.LENGTH_SHORT).show();

                                    }
                                } catch (Exception e) {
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

                                Map<String, String> data_ = new HashMap<>();
                                data_.put("emp_id", empId);
                                data_.put("user_id", userId);
                                data_.put("cust_id", CRM_Tab_Activity_For_Employee.customerId);
                                // The array is sent as its JSON text in a single form field, not
                                // as separate fields.
                                data_.put("sample_detail", String.valueOf(salesDetailsJson));
                                return data_;
                            }
                        };
                        request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1));
                        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
                    } else {
                        Toast.makeText(getActivity(), "Please add some rows", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // loads companies and products for the sample rows
    public void loadProductMaster() {
        // The subclass handles the reply in onPostExecute using the task's inherited
        // progressDialog and response fields.
        AttendanceApiTask task = new AttendanceApiTask(getActivity(), 79) {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // The task's own progress dialog is closed before the reply is parsed, so it
                // closes even when parsing fails.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                if (response != null) {
                    try {
                        // Both lists are cleared before the status check, so a reply whose status
                        // is not "true" leaves them empty.
                        companies.clear();
                        products.clear();
                        JSONObject object = new JSONObject(response);
                        if (object.getString("status").equals("true")) {
                            JSONArray companyArray = object.getJSONArray("productMaster");
                            JSONArray subProdctArray = object.getJSONArray("subProductMaster");

                            for (int i = 0; i < companyArray.length(); i++) {
                                JSONObject ob = companyArray.getJSONObject(i);
                                companies.add(new Company(ob.getString("companyId"), ob.getString("companyName")));
                            }
                            for (int i = 0; i < subProdctArray.length(); i++) {
                                JSONObject ob = subProdctArray.getJSONObject(i);
                                products.add(new CatalogItem(ob.getString("compId"), ob.getString("productName"), ob.getString("prductId")));
                            }

                            ((CRM_Tab_Activity_For_Employee) getActivity()).hideKeyboard();
                            // storeLists runs only after the cast and hideKeyboard succeed. If the
                            // host is not CRM_Tab_Activity_For_Employee, the ClassCastException is
                            // caught below and CrmDataStore is not updated.
                            CrmDataStore crmDataStore = new CrmDataStore();
                            crmDataStore.storeLists(companies, products);

                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        };
        task.execute();
    }

    /**
     * Inflates one sample row, fills its company spinner from the current companies list, and
     * links that spinner to the row's own item spinner.
     */
    public void addSampleRow() {
        // Both branches give the current child count, so the new row's tag is its index at the
        // time it is added.
        final int childId = sampleContainer.getChildCount() > 0 ? sampleContainer.getChildCount() : 0;
        final View childViewInflated = getActivity().getLayoutInflater().inflate(R.layout.row_for_sample_for_sample_layout, null);
        LinearLayout root = childViewInflated.findViewById(R.id.lnrForChild);
        final Spinner spnCompany = childViewInflated.findViewById(R.id.spnForCompanyName);
        final Spinner spnItem = childViewInflated.findViewById(R.id.spnForItemName);
        EditText edtQuantity = childViewInflated.findViewById(R.id.edtQuantity);
        // The company spinner gets a snapshot of company names. Companies loaded later do not
        // reach rows that already exist.
        String[] companyName = new String[companies.size()];
        for (int j = 0; j < companies.size(); j++) {
            companyName[j] = companies.get(j).getName();
        }
        ArrayAdapter<String> adapterClassRoute = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, companyName);
        adapterClassRoute.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnCompany.setAdapter(adapterClassRoute);
        // Android calls onItemSelected once after the adapter is set, so the item spinner is
        // filled for the first company without a user tap.
        spnCompany.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> itemName = new ArrayList<>();
                ArrayAdapter<String> adapterClassRoute = null;
                String[] itemNames = new String[products.size()];
                for (int j = 0; j < products.size(); j++) {
                    // The selected company's id is used to keep only that company's products, in
                    // products order, matching the lookup in the Save handler.
                    if (products.get(j).getCompanyId().equals(companies.get(spnCompany.getSelectedItemPosition()).getId())) {
                        itemName.add(products.get(j).getProductName());
                    }
                }
                // With no matching products the adapter stays null, and setting it leaves the item
                // spinner empty with INVALID_POSITION.
                if (!itemName.isEmpty()) {
                    adapterClassRoute = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, itemName);
                    adapterClassRoute.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                }


                // The adapter is replaced on every company change, so the earlier item choice is
                // dropped.
                spnItem.setAdapter(adapterClassRoute);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        ImageView delete = childViewInflated.findViewById(R.id.imgViewDelete);
        // The tag records the row's index at the time it was added. Removing an earlier row does
        // not renumber the tags of later rows.
        delete.setTag(childId);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSampleRow(v);
            }
        });
        // The row is added at the end, so its position in the container is the order used by the
        // Save handler.
        sampleContainer.addView(childViewInflated);
    }

    /**
     * Loads customers, visit purposes and customer statuses in one request. It hands the customers
     * to the host activity and fills both spinners, then offers to add a customer when the list is
     * empty.
     */
    public void loadCustomerData() {
        // The lists are cleared before the request rather than in the reply, so they stay empty if
        // the request or its parsing fails.
        customers.clear();
        statuses.clear();
        purposes.clear();
        // The reply is handled in onPostExecute using the task's inherited progressDialog and
        // response fields.
        AttendanceApiTask task = new AttendanceApiTask(getActivity(), 78) {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                if (response != null) {
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.getString("status").equals("true")) {
                            JSONArray customerArray = object.getJSONArray("customerList");

                            for (int i = 0; i < customerArray.length(); i++) {
                                JSONObject ob = customerArray.getJSONObject(i);
                                customers.add(new VisitCustomer(ob.getString("showValue"), ob.getString("mobile"), ob.getString("customer_id"), ob.getString("latitude"), ob.getString("longitude")));
                            }
                            ((CRM_Tab_Activity_For_Employee) getActivity()).setCustomers(customers);
                            JSONArray purposeArray = object.getJSONArray("customer_purpose");

                            for (int i = 0; i < purposeArray.length(); i++) {
                                JSONObject ob = purposeArray.getJSONObject(i);
                                PurposeItem purpose = new PurposeItem(ob.getString("id"), ob.getString("purpose"));
                                purposes.add(purpose);
                            }
                            // Spinner labels are built in list order, so a spinner position is
                            // also the index into purposes, and into statuses below.
                            String[] purposeStr = new String[purposes.size()];
                            for (int i = 0; i < purposes.size(); i++) {
                                purposeStr[i] = purposes.get(i).getPurpose();
                            }
                            // If the purpose or status array is missing, JSONException stops
                            // parsing here and the later spinners stay unfilled.
                            purposeSpinner.setItems(purposeStr);
                            JSONArray statusArray = object.getJSONArray("customer_status");
                            for (int i = 0; i < statusArray.length(); i++) {
                                JSONObject ob = statusArray.getJSONObject(i);
                                StatusItem status = new StatusItem(ob.getString("id"), ob.getString("status"));
                                statuses.add(status);
                            }
                            String[] statusStr = new String[statuses.size()];
                            for (int i = 0; i < statuses.size(); i++) {
                                statusStr[i] = statuses.get(i).getStatus();
                            }
                            statusSpinner.setItems(statusStr);
                            // The empty-customer prompt is not cancelable. ADD opens
                            // CRM_Add_Customer, and CANCEL leaves the screen as it is.
                            if (customers.size() == 0) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
                                builder.setCancelable(false);
                                builder.setTitle("Attention");
                                builder.setMessage("You don't have customer in your cart, first add customer.");
                                builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.setPositiveButton("ADD", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent i = new Intent(getActivity(), CRM_Add_Customer.class);
                                        startActivity(i);
                                    }
                                });
                                builder.show();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        task.execute();
    }

    /**
     * Receives the location broadcasts that this fragment registers for in onResume. It stores the
     * coordinates as strings and resolves a one-line street address with Geocoder.
     */
    BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A latitude of exactly 0 is treated as no fix, because 0 is also the default when the
            // extra is missing.
            if (intent.getDoubleExtra("lat", 0) != 0.0) {
                try {
                    latitude = String.valueOf(intent.getDoubleExtra("lat", 0));
                    longitude = String.valueOf(intent.getDoubleExtra("lng", 0));
                    // Geocoder does network or disk work, and here it runs on the main thread
                    // inside onReceive.
                    Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
                    List<Address> addressList = geocoder.getFromLocation(intent.getDoubleExtra("lat", 0), intent.getDoubleExtra("lng", 0), 1);
                    // When no address comes back, the previous address is kept. Until one address
                    // has been resolved, Save and In refuse to post.
                    if (addressList != null && !addressList.isEmpty()) {
                        address = addressList.get(0).getAddressLine(0);
                    }
                    Log.e("GPSAddress", address);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Checks only the GPS provider. If GPS is off, the settings prompt is shown even when network
     * location is on.
     */
    void checkGpsEnabled() {
        try {
            final LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // If the host activity is gone, getActivity returns null, and the resulting exception
            // is caught and logged.
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                promptLocationSettings("GPS");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful camera capture with a non-null result is handled. A cancelled capture
        // leaves the previous photo and imageBase64 unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_PHOTO_CAPTURE && data != null) {
            if (data.hasExtra("data")) {
                // Without EXTRA_OUTPUT, ACTION_IMAGE_CAPTURE returns only a small thumbnail in the
                // "data" extra, so the uploaded photo is thumbnail size.
                Bitmap bmpSelfie = (Bitmap) data.getExtras().get("data");
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bmpSelfie.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                // stampPhoto does the stamping, display and Base64 encoding in one step.
                stampPhoto(bmpSelfie);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent, so the layout params of its root element are not
        // applied by a container.
        View vue = getLayoutInflater().inflate(R.layout.crm_customer_visit, null);
        // PrefsManager is created before any listener can read or write the in time.
        visitTimeStore = new PrefsManager(getActivity());
        // Starts the location service before the receiver is registered in onResume, so the first
        // fix can arrive soon after the screen appears.
        getActivity().startService(new Intent(getActivity(), ServiceToGetJustLatLng.class));
        checkGpsEnabled();
        // Clearing the in time here means every new screen starts with no visit in progress, even
        // if an earlier one was left open.
        visitTimeStore.saveInTime("");
        timerHandler = new Handler();
        dbHelper = new AttendanceDbHelper(getActivity());
        try {
            // Only the first row of user_detail is read. With an empty table the ids stay empty
            // strings and are sent that way.
            final Cursor cursor = dbHelper.runQuery("select emp_id,office_id,user_id from user_detail");
            if (cursor.moveToFirst()) {
                empId = cursor.getString(cursor.getColumnIndex("emp_id"));
                userId = cursor.getString(cursor.getColumnIndex("user_id"));
                officeId = cursor.getString(cursor.getColumnIndex("office_id"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        inButton = vue.findViewById(R.id.btn_in);
        saveButton = vue.findViewById(R.id.btnSave);
        cancelButton = vue.findViewById(R.id.btnCancel);
        timeText = vue.findViewById(R.id.textView_time);
        ratingBar = vue.findViewById(R.id.ratingBarForVisit);
        statusSpinner = vue.findViewById(R.id.spnCustomerStatus);
        purposeSpinner = vue.findViewById(R.id.spnVisitPurpose);
        remarkEdit = vue.findViewById(R.id.edtRemark);
        giftFab = vue.findViewById(R.id.fab_gift);
        sampleFab = vue.findViewById(R.id.fab_sample);
        attendPicture = vue.findViewById(R.id.pic_attend);
        cameraImage = vue.findViewById(R.id.iv_camera);
        statusOptions = getResources().getStringArray(R.array.customer_status);
        purposeOptions = getResources().getStringArray(R.array.visit_purpose);
        final List<String> statusList = new LinkedList<>(Arrays.asList(statusOptions));
        final List<String> purposeList = new LinkedList<>(Arrays.asList(purposeOptions));
        // The request is started before the listeners are set, but its reply is handled on the
        // main thread after onCreateView returns, so the spinners exist by then.
        loadCustomerData();

        giftFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGiftDialog();
            }
        });
        sampleFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSampleDialog();
            }
        });

        // The selection is recorded in a new ActiveTitleHolder instance. submitVisit reads the
        // spinner index directly instead.
        purposeSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // The id and position are taken from purposes at the tapped position, so the list
                // must still match the spinner's items.
                ActiveTitleHolder holder = new ActiveTitleHolder();
                holder.setActive(purposes.get(position).getId(), position);
            }
        });

        statusSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                SelectedItemHolder holder = new SelectedItemHolder();
                holder.setSelected(statuses.get(position).getId(), position);
            }
        });
        cameraImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent takeAttendPicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(takeAttendPicture, REQUEST_CODE_PHOTO_CAPTURE);
            }
        });
        // Save requires a received location and a resolved address, then posts with flag "1",
        // which closes the screen on success.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three strings must be non-empty. Coordinates without a geocoded address
                // still block the post.
                if (latitude.length() > 0 && longitude.length() > 0 && address.length() > 0) {
                    submitVisit("1");
                } else {
                    Toast.makeText(getActivity(), "Refresh your location", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // With an in time stored, Cancel goes through confirmExit so the out time is posted.
        // Otherwise it closes the activity and clears the in time.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An in time is stored only after the In button has been pressed, because
                // onCreateView cleared it.
                if (!visitTimeStore.getInTime().equals("")) {
                    confirmExit();
                } else {
                    getActivity().finish();
                    visitTimeStore.saveInTime("");
                }

            }
        });
        // Starts the visit: it saves the in time, locks the button, starts the timer, and posts
        // the visit with flag "0" when a location is known.
        inButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date date = new Date();
                // Locale.UK fixes the digits and separators, so the server receives the same
                // yyyy-MM-dd HH:mm:ss shape on every device locale.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
                String timestamp = sdf.format(date);
                visitTimeStore.saveInTime(timestamp);
                // Disabling the button allows only one in time per screen, because nothing here
                // enables it again.
                inButton.setEnabled(false);
                // startTime is the base that timerTick subtracts from uptimeMillis to get the
                // elapsed time.
                startTime = SystemClock.uptimeMillis();
                timerHandler.postDelayed(timerTick, 0);
                // Without a location the in time and timer still start, but the In post is
                // skipped, with only a toast.
                if (latitude.length() > 0 && longitude.length() > 0 && address.length() > 0) {
                    submitVisit("0");
                } else {
                    Toast.makeText(getActivity(), "Refresh your location", Toast.LENGTH_SHORT).show();
                }

            }
        });
        return vue;
    }

    /**
     * Unregisters again in case onPause did not run. If the receiver is already unregistered, the
     * IllegalArgumentException is swallowed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // locationReceiver is assigned in its field initializer, so this check is always true
            // here.
            if (locationReceiver != null){
                getActivity().unregisterReceiver(locationReceiver);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Unregistering in onPause pairs with registering in onResume, so the receiver is registered
     * only while the fragment is resumed.
     */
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

    /**
     * Registers for the location broadcast each time the fragment resumes. This matches the
     * unregister in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, and the action string
        // must match the one used by the sender exactly.
        getActivity().registerReceiver(locationReceiver, new IntentFilter("Update_Location_API"), Context.RECEIVER_NOT_EXPORTED);
    }
}
