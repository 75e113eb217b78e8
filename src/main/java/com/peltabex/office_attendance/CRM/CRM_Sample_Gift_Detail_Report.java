/*
 * Shows a report of sample or gift dispatches for the signed-in user over a chosen date range,
 * fetched from a server with Volley. onCreate reads the user id from the local user_detail table,
 * sets the range to today and requests samples, and onResume requests samples again. The radio
 * buttons switch which card is shown and which list is loaded, and the date-range picker reloads
 * whichever list is selected. Each load posts user_id, from_date and to_date, parses the JSON
 * "record" array into parallel string arrays, then builds model objects from those arrays and
 * binds them to the matching RecyclerView.
 */
package com.peltabex.office_attendance.CRM;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltabex.office_attendance.model_classes.VolleySingleton;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.adapters.GiftDetailAdapter;
import com.peltabex.office_attendance.adapters.SampleDetailAdapter;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.GiftDetail;
import com.peltabex.office_attendance.model_classes.SampleDetailItem;
import com.leavjenn.smoothdaterangepicker.date.SmoothDateRangePickerFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CRM_Sample_Gift_Detail_Report extends AppCompatActivity {

    private Toolbar toolbar;
    private int year;
    private int month;
    private int day;
    /**
     * Used only in onCreate to read the user id from the local user_detail table.
     */
    AttendanceDbHelper databaseHelper;
    RadioButton sampleRadio, giftRadio;
    TextView dateRangeText;
    /**
     * Each list is replaced by a new one on every successful parse, so results from an earlier
     * date range never pile up in it.
     */
    public RecyclerView giftRecyclerView, sampleRecyclerView;
    public List<GiftDetail> giftList = new ArrayList<>();
    public List<SampleDetailItem> sampleList = new ArrayList<>();
    /**
     * A new adapter is made on each populate call instead of notifying an existing one.
     */
    public SampleDetailAdapter sampleAdapter;
    public GiftDetailAdapter giftAdapter;
    /**
     * Parallel arrays: index i in all nine describes the same sample record. parseSampleResponse
     * gives them all the length of the "record" array, and populateSampleList relies on that by
     * sizing its loop from sampleItemIds alone.
     */
    String[]
            sampleCustIds,
            sampleCustNames,
            sampleMobiles,
            sampleItemIds,
            sampleCompanyIds,
            sampleCompanyNames,
            sampleItemNames,
            sampleQuantities,
            sampleDispatchDates;

    /**
     * Parallel arrays for gift records, filled together by parseGiftResponse; populateGiftList
     * takes its record count from giftDetails and reads the other five at the same index.
     */
    String[]
            giftCustIds,
            giftCustNames,
            giftDispatchDates,
            giftMobiles,
            giftQuantities,
            giftDetails;

    /**
     * Opens a range picker whose callback stores the chosen range and reloads the currently
     * selected list, so choosing a range is enough to refresh the report.
     */
    private void showDateRangePicker() {
        SmoothDateRangePickerFragment datePickerDialog = SmoothDateRangePickerFragment.newInstance(new SmoothDateRangePickerFragment.OnDateRangeSetListener() {
            @Override
            public void onDateRangeSet(SmoothDateRangePickerFragment smoothDateRangePickerFragment, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
                // The picker reports months from zero, so 1 is added; a monthOfYear of 0 is sent
                // as "1".
                String s1 = String.valueOf(monthOfYear + 1);
                if (s1.length() == 1)
                    s1 = "" + s1;
                String s2 = String.valueOf(dayOfMonth);
                if (s2.length() == 1)
                    s2 = "" + s2;
                String s3 = String.valueOf(monthOfYearEnd + 1);
                if (s3.length() == 1)
                    s3 = "" + s3;
                String s4 = String.valueOf(dayOfMonthEnd);
                if (s4.length() == 1)
                    s4 = "" + s4;
                String date = s2 + "-" + s1 + "-" + year + "" + s4 + "-" + s3 + "-" + yearEnd;

                dateRangeText.setText(date);
                // The request dates are built as year-month-day, while the on-screen text is built
                // with the day first.
                fromDate = year + "-" + s1 + "-" + s2;
                toDate = yearEnd + "-" + s3 + "-" + s4;
                // Only the checked radio decides what reloads; if neither is checked the dates are
                // stored but nothing is fetched.
                if (giftRadio.isChecked())
                    loadGifts();
                else if (sampleRadio.isChecked())
                    loadSamples();
            }
        });

        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        // Capping the picker at the current time keeps future dates out of the range.
        datePickerDialog.setMaxDate(now);
        datePickerDialog.setAccentColor(getResources().getColor(R.color.colorPrimaryTransNew));
        // Shown through the activity's framework FragmentManager under the tag "Datepickerdialog".
        datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
    }


    /**
     * Turns the parallel sample arrays into SampleDetailItem objects in array order and binds them
     * to the sample RecyclerView.
     */
    private void populateSampleList() {
        try {
            // With zero records the adapter is removed so old rows disappear, and a toast reports
            // that nothing was found.
            if (sampleItemIds.length > 0) {
                sampleList = new ArrayList<>();
                for (int i = 0; i <= sampleItemIds.length - 1; i++) {
                    SampleDetailItem sa = new SampleDetailItem(
                            sampleCustIds[i], sampleCustNames[i], sampleMobiles[i], sampleItemIds[i],
                            sampleCompanyIds[i], sampleCompanyNames[i], sampleItemNames[i], sampleQuantities[i],
                            sampleDispatchDates[i]
                    );

                    sampleList.add(sa);
                }

                sampleAdapter = new SampleDetailAdapter(this, sampleList);
                sampleRecyclerView.setAdapter(sampleAdapter);
            } else {
                sampleRecyclerView.setAdapter(null);
                Toast.makeText(this, "No Record Found", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same steps as populateSampleList, but for gifts: the arrays become GiftDetail objects on the
     * gift RecyclerView.
     */
    private void populateGiftList() {
        try {
            if (giftDetails.length > 0) {
                giftList = new ArrayList<>();
                for (int i = 0; i <= giftDetails.length - 1; i++) {
                    GiftDetail ga = new GiftDetail(
                            giftCustIds[i], giftCustNames[i], giftDispatchDates[i], giftMobiles[i],
                            giftQuantities[i], giftDetails[i]);

                    giftList.add(ga);
                }

                giftAdapter = new GiftDetailAdapter(this, giftList);
                giftRecyclerView.setAdapter(giftAdapter);
            } else {
                giftRecyclerView.setAdapter(null);
                Toast.makeText(this, "No Record Found", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a View, the signature a layout onClick attribute needs, and ignores it.
     */
    public void Goto_Date_Filter(View view) {
        showDateRangePicker();

    }

    /**
     * Posts the current user id and date range to the sample endpoint; the reply is handled by
     * parseSampleResponse.
     */
    public void loadSamples() {
        try {
            // The request is sent only when both dates are non-empty; onCreate sets both to today,
            // so they are normally filled before the first call.
            if (!toDate.equals("") && !fromDate.equals("")) {
                // The two false arguments make the dialog non-indeterminate and non-cancelable, so
                // it stays up until one of the Volley callbacks dismisses it.
                final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Please Wait", false, false);
                ProgressBar progressBar = progressDialog.findViewById(android.R.id.progress);
                progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(""), PorterDuff.Mode.SRC_IN);

                // Volley delivers these callbacks on the main thread, so the parse that follows
                // can touch views directly.
                StringRequest getSampleRequest = new StringRequest(Request.Method.POST, ApiUrls.getSampleDetailUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        progressDialog.dismiss();
                        Log.e("Ress", s);
                        parseSampleResponse(s);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On a network or server error the dialog closes but no message appears,
                        // and the list keeps its previous contents.
                        progressDialog.dismiss();
                    }
                }) {
                    /**
                     * Form parameters posted with the request
                     * */
                    @Override
                    protected Map<String, String> getParams() {

                        // Volley calls getParams when it builds the body, so the static userId,
                        // toDate and fromDate are read as they stand at send time.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("user_id", userId);
                        params.put("to_date", toDate);
                        params.put("from_date", fromDate);

                        return params;
                    }
                };
                // Queued on the app-wide VolleySingleton queue instead of one owned by this
                // activity.
                VolleySingleton.getInstance(this).addToRequestQueue(getSampleRequest);
            } else {
                Toast.makeText(this, "Please Select Date Range", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Expects an object with a "status" value and a "record" array, and writes each record's
     * fields into the sample arrays before populating the list.
     */
    public void parseSampleResponse(String response) {
        try {
            JSONObject object = new JSONObject(response);
            // getString turns non-string values into text, so a boolean true also matches "true"
            // here.
            if (object.getString("status").equals("true")) {
                JSONArray array = object.getJSONArray("record");
                // An empty "record" with status true changes nothing: the arrays, list and adapter
                // from the previous load stay, and no toast is shown.
                if (array.length() > 0) {
                    Log.e("Resp", array.toString());
                    // All nine arrays are reallocated together to the record count, which keeps
                    // them the same length for populateSampleList.
                    sampleCustIds = new String[array.length()];
                    sampleCustNames = new String[array.length()];
                    sampleMobiles = new String[array.length()];
                    sampleItemIds = new String[array.length()];
                    sampleCompanyIds = new String[array.length()];
                    sampleCompanyNames = new String[array.length()];
                    sampleItemNames = new String[array.length()];
                    sampleQuantities = new String[array.length()];
                    sampleDispatchDates = new String[array.length()];

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject1 = array.getJSONObject(i);
                        // A JSON null read through getString comes back as the text "null", so
                        // both it and an empty value are stored as "". A missing key throws
                        // JSONException, ending the parse with the arrays only partly filled and
                        // the list not updated.
                        if (jsonObject1.getString("scust_id").equals("null") || jsonObject1.getString("scust_id").length() < 1)
                            sampleCustIds[i] = "";
                        else
                            sampleCustIds[i] = jsonObject1.getString("scust_id");

                        if (jsonObject1.getString("scust_name").equals("null") || jsonObject1.getString("scust_name").length() < 1)
                            sampleCustNames[i] = "";
                        else
                            sampleCustNames[i] = jsonObject1.getString("scust_name");

                        if (jsonObject1.getString("scust_mobile").equals("null") || jsonObject1.getString("scust_mobile").length() < 1)
                            sampleMobiles[i] = "";
                        else
                            sampleMobiles[i] = jsonObject1.getString("scust_mobile");

                        if (jsonObject1.getString("sitem_id").equals("null") || jsonObject1.getString("sitem_id").length() < 1)
                            sampleItemIds[i] = "";
                        else
                            sampleItemIds[i] = jsonObject1.getString("sitem_id");

                        if (jsonObject1.getString("scompany_id").equals("null") || jsonObject1.getString("scompany_id").length() < 1)
                            sampleCompanyIds[i] = "";
                        else
                            sampleCompanyIds[i] = jsonObject1.getString("scompany_id");

                        if (jsonObject1.getString("scompany_name").equals("null") || jsonObject1.getString("scompany_name").length() < 1)
                            sampleCompanyNames[i] = "";
                        else
                            sampleCompanyNames[i] = jsonObject1.getString("scompany_name");

                        if (jsonObject1.getString("sitem_name").equals("null") || jsonObject1.getString("sitem_name").length() < 1)
                            sampleItemNames[i] = "";
                        else
                            sampleItemNames[i] = jsonObject1.getString("sitem_name");

                        if (jsonObject1.getString("squantity").equals("null") || jsonObject1.getString("squantity").length() < 1)
                            sampleQuantities[i] = "";
                        else
                            sampleQuantities[i] = jsonObject1.getString("squantity");

                        if (jsonObject1.getString("sdispatchdate").equals("null") || jsonObject1.getString("sdispatchdate").length() < 1)
                            sampleDispatchDates[i] = "";
                        else
                            sampleDispatchDates[i] = jsonObject1.getString("sdispatchdate");

                    }
                    populateSampleList();
                }
            } else {
                // Any status other than "true" clears the sample list and tells the user there are
                // no records.
                Toast.makeText(this, "No Record Found", Toast.LENGTH_SHORT).show();
                sampleRecyclerView.setAdapter(null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The gift counterpart of loadSamples: same date check, dialog and parameters, but posted to
     * the gift endpoint and handled by parseGiftResponse.
     */
    public void loadGifts() {
        try {

            if (!toDate.equals("") && !fromDate.equals("")) {
                final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Please Wait", false, false);
                ProgressBar progressBar = progressDialog.findViewById(android.R.id.progress);
                progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(""), PorterDuff.Mode.SRC_IN);

                // The variable keeps the sample name, but the URL and callback are the gift ones.
                StringRequest getSampleRequest = new StringRequest(Request.Method.POST, ApiUrls.getGiftDetailUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        progressDialog.dismiss();
                        Log.e("Ress", s);
                        parseGiftResponse(s);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressDialog.dismiss();
                    }
                }) {
                    /**
                     * Form parameters posted with the request
                     * */
                    @Override
                    protected Map<String, String> getParams() {

                        Map<String, String> params = new HashMap<String, String>();
                        params.put("user_id", userId);
                        params.put("to_date", toDate);
                        params.put("from_date", fromDate);

                        return params;
                    }
                };
                VolleySingleton.getInstance(this).addToRequestQueue(getSampleRequest);
            } else {
                Toast.makeText(this, "Please Select Date Range", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same flow as parseSampleResponse, but gift records use unprefixed keys such as cust_id and
     * giftdetail.
     */
    public void parseGiftResponse(String response) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.getString("status").equals("true")) {
                JSONArray array = object.getJSONArray("record");
                if (array.length() > 0) {
                    Log.e("Resp", array.toString());
                    giftCustIds = new String[array.length()];
                    giftCustNames = new String[array.length()];
                    giftDispatchDates = new String[array.length()];
                    giftMobiles = new String[array.length()];
                    giftQuantities = new String[array.length()];
                    // giftDetails is sized with the others; populateGiftList takes its loop count
                    // from it.
                    giftDetails = new String[array.length()];

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject1 = array.getJSONObject(i);
                        // The same "null"-or-empty rule as for samples applies, and a missing key
                        // throws and aborts the whole parse.
                        if (jsonObject1.getString("cust_id").equals("null") || jsonObject1.getString("cust_id").length() < 1)
                            giftCustIds[i] = "";
                        else
                            giftCustIds[i] = jsonObject1.getString("cust_id");

                        if (jsonObject1.getString("cust_name").equals("null") || jsonObject1.getString("cust_name").length() < 1)
                            giftCustNames[i] = "";
                        else
                            giftCustNames[i] = jsonObject1.getString("cust_name");

                        if (jsonObject1.getString("giftdispatch_date").equals("null") || jsonObject1.getString("giftdispatch_date").length() < 1)
                            giftDispatchDates[i] = "";
                        else
                            giftDispatchDates[i] = jsonObject1.getString("giftdispatch_date");

                        if (jsonObject1.getString("cust_mobile").equals("null") || jsonObject1.getString("cust_mobile").length() < 1)
                            giftMobiles[i] = "";
                        else
                            giftMobiles[i] = jsonObject1.getString("cust_mobile");

                        if (jsonObject1.getString("giftdetail").equals("null") || jsonObject1.getString("giftdetail").length() < 1)
                            giftDetails[i] = "";
                        else
                            giftDetails[i] = jsonObject1.getString("giftdetail");

                        if (jsonObject1.getString("giftquantity").equals("null") || jsonObject1.getString("giftquantity").length() < 1)
                            giftQuantities[i] = "";
                        else
                            giftQuantities[i] = jsonObject1.getString("giftquantity");


                    }
                    populateGiftList();
                }
            } else {
                // A status other than "true" clears the gift list and shows the no-records toast.
                Toast.makeText(this, "No Record Found", Toast.LENGTH_SHORT).show();
                giftRecyclerView.setAdapter(null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so these values are shared by every instance of this activity and outlive it.
     * onCreate resets both dates to today, and userId stays "" if user_detail has no row, so an
     * empty id would then be posted.
     */
    static String empId = "", userId = "", toDate = "", fromDate = "";


    /**
     * Only defers to the default back handling; the toolbar home button is routed here as well.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Views and both dates must be set before loadSamples runs at the end, since the request and
     * its callbacks use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.crm_sample_gift_detail_report);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("Sample/Gift Report");

        databaseHelper = new AttendanceDbHelper(this);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        sampleRadio = (RadioButton) findViewById(R.id.radio_sample);
        giftRadio = (RadioButton) findViewById(R.id.radio_gift);
        dateRangeText = (TextView) findViewById(R.id.txtFromToDate);
        giftCard = (CardView) findViewById(R.id.MainCard_Gift);
        sampleCard = (CardView) findViewById(R.id.MainCard_Sample);
        final Calendar c = Calendar.getInstance();

        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        // Both halves of the displayed range are today's date, matching the default fromDate and
        // toDate below.
        dateRangeText.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date()) + "" + new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date()));

        // Locale.US keeps the digits ASCII in the yyyy-MM-dd strings sent to the server.
        fromDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        toDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

        giftRecyclerView = (RecyclerView) findViewById(R.id.recyclerViewForItemListGift);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        giftRecyclerView.setLayoutManager(layoutManager);
        giftRecyclerView.setItemAnimator(new DefaultItemAnimator());

        sampleRecyclerView = (RecyclerView) findViewById(R.id.recyclerViewForSampleItemList);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        sampleRecyclerView.setLayoutManager(layoutManager2);
        sampleRecyclerView.setItemAnimator(new DefaultItemAnimator());

        try {
            // Only the first row of user_detail is used; if the table is empty, the ids keep their
            // earlier static values.
            Cursor getEmpIDCursor = databaseHelper.runQuery("select emp_id,office_id,user_id from user_detail");
            if (getEmpIDCursor.moveToFirst()) {
                empId = getEmpIDCursor.getString(getEmpIDCursor.getColumnIndex(""));
                userId = getEmpIDCursor.getString(getEmpIDCursor.getColumnIndex("user_id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The first load shows samples, and onResume also loads samples each time the activity
        // returns to the foreground.
        loadSamples();

    }

    /**
     * Cards that wrap the sample and gift lists; the radio handler shows one and hides the other.
     */
    CardView giftCard, sampleCard;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }


    /**
     * Takes a View, the signature a layout onClick attribute needs; the clicked button's id
     * chooses which card to show and which list to fetch for the current range.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();

        switch (view.getId()) {
            case R.id.radio_sample:
                if (checked)
                    sampleCard.setVisibility(View.VISIBLE);
                giftCard.setVisibility(View.GONE);
                // A fetch is sent on every click of the sample radio, even when the range is
                // unchanged.
                loadSamples();
                break;

            case R.id.radio_gift:
                if (checked)
                    sampleCard.setVisibility(View.GONE);
                giftCard.setVisibility(View.VISIBLE);
                // Gifts are fetched with the same stored range the samples used.
                loadGifts();
                break;
        }
    }

    /**
     * Always requests samples, whichever radio is checked when the activity resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadSamples();
    }
}
