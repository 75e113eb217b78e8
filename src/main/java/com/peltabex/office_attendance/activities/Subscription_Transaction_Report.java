/*
 * Fetches subscription payment history from the server and lists it in a RecyclerView. onCreate
 * reads the office and tkc ids from the first user_detail row in the local database. It then calls
 * fetchHistory when a network is available, or shows a blocking dialog that closes the screen.
 * fetchHistory posts those ids, parseResponse copies each JSON record's fields into fourteen
 * parallel arrays indexed by record position, and loadRecords combines them into
 * SubscriptionPayment objects for SubscriptionReportAdapter. The arrays and the record list are
 * activity fields shared by these steps, so they must run in that order.
 */
package com.peltabex.office_attendance.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.adapters.SubscriptionReportAdapter;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.SubscriptionPayment;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 Shows the subscription history fetched from the server.
 **/


public class Subscription_Transaction_Report extends AppCompatActivity
{
    private Toolbar toolbar;
    AttendanceDbHelper dbHelper;
    public RecyclerView recyclerView;
    /**
     * Rebuilt from scratch by loadRecords on each successful parse and handed to a new adapter.
     */
    public List<SubscriptionPayment> records;
    public SubscriptionReportAdapter adapter;
    String keyPrefix ="A";
    String tkcId ="";
    String empId ="",designationId="",userId="";
    String filterText ="";
    String officeId ="";
    String searchText ="";
    String statusText ="";
    String nameText ="";
    String typeText ="";
    String amountText ="";
    String dateText ="";
    String codeText ="";
    String countText ="";
    //To store the subscription history received from the server
    String[] months,fromDates,toDates,payableAmounts,couponCodes,employeeCounts,
            planStatuses,planTypes,planNames,planIds,createdDates,actualPrices,
            couponDiscounts,offerPercents;

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

    }
    /**
     initialize all widgets of layout
     add tool bar
     set up the recycler view
     check internet availability
     call fetchHistory() using internet
     **/
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.subscription_transaction_report);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("Subscription History");

        dbHelper = new AttendanceDbHelper(this);

        recyclerView = (RecyclerView)findViewById(R.id.recyclerViewForItemList);

        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(horizontalLayoutManagaer);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        try
        {
            // Only the first row of user_detail is used, and only tkcid, emp_id and office_id are
            // copied out. If the table is empty or the query fails, the ids stay empty strings and
            // fetchHistory still sends them.
            final Cursor cursor = dbHelper.runQuery("select tkcid,main_designation_id,emp_id,office_id,user_id from user_detail");

            if(cursor.moveToFirst())
            {
                tkcId = cursor.getString(cursor.getColumnIndex("tkcid"));
                empId = cursor.getString(cursor.getColumnIndex("emp_id"));
                officeId = cursor.getString(cursor.getColumnIndex("office_id"));
            }
            cursor.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // Without a network no request is made; the dialog's OK button closes the screen instead
        // of leaving an empty list.
        if (new DeviceStateHelper().isNetworkAvailable())
        {
            fetchHistory();
        }
        else
        {
            showNoInternetDialog();
        }

    }
    /**
     * Builds one SubscriptionPayment per index from the parallel arrays, so all fourteen arrays
     * must share fromDates' length. For example, three records give indexes 0, 1 and 2, and each
     * takes that index's entry from every array. Within this activity it runs only from
     * parseResponse, after the arrays are allocated with at least one slot.
     */
    private void loadRecords()
    {
        try {
            if (fromDates.length > 0)
            {
                records = new ArrayList<SubscriptionPayment>();
                for (int count = 0; count <= fromDates.length - 1; count++)
                {
                    // Arguments are positional and months is passed last, although it is declared
                    // first; the order must match the constructor's parameters or fields end up in
                    // the wrong places.
                    SubscriptionPayment subscriptionPlan = new SubscriptionPayment
                            (fromDates[count], toDates[count], payableAmounts[count],
                                    couponCodes[count], employeeCounts[count],planStatuses[count],
                                    planTypes[count], planNames[count],planIds[count],
                                    createdDates[count],actualPrices[count],couponDiscounts[count],
                                    offerPercents[count],months[count]);
                    records.add(subscriptionPlan);
                }
                adapter = new SubscriptionReportAdapter(this, records);
                recyclerView.setAdapter(adapter);
            }
            else
            {
                recyclerView.setAdapter(null);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     Shown when internet is not available; closes the screen on OK
     **/
    void showNoInternetDialog()
    {
        // Reuses the layout of another message dialog and overwrites its text. The dialog cannot
        // be cancelled by back or by an outside touch, so OK is the only way out. OK cancels the
        // dialog and then runs back handling, which closes this activity.
        try
        {
            {
                final Dialog dialog = new Dialog(this);

                dialog.setContentView(R.layout.dialog_free_plan_expired);

                dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                dialog.setCancelable(false);

                TextView textView =(TextView)dialog.findViewById(R.id.txt_msg);

                Button button  =(Button)dialog.findViewById(R.id.buttonOk);

                textView.setText("Internet Not Available");

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismiss the Dialog
                        dialog.cancel();
                        Subscription_Transaction_Report.this.onBackPressed();
                    }
                });
                dialog.show();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    public void parseResponse(String response)
    {
        try
        {
            // status is read as a string, so both a JSON boolean true and the text "true" pass.
            // Any other value shows a toast and clears the list. When status is true but record is
            // empty, nothing changes, not even the adapter.
            JSONObject jObject = new JSONObject(response);

            if (jObject.getString("status").equals("true"))
            {
                JSONArray jArray = jObject.getJSONArray("record");

                if (jArray.length() > 0)
                {
                    // All fourteen arrays are sized to the record count before the loop, which
                    // keeps the indexes that loadRecords uses in step.
                    months = new String[jArray.length()];fromDates= new String[jArray.length()];
                    toDates = new String[jArray.length()];payableAmounts= new String[jArray.length()];
                    couponCodes = new String[jArray.length()];employeeCounts= new String[jArray.length()];
                    planStatuses = new String[jArray.length()];planTypes= new String[jArray.length()];
                    planNames= new String[jArray.length()];planIds= new String[jArray.length()];

                    createdDates = new String[jArray.length()];actualPrices= new String[jArray.length()];
                    couponDiscounts= new String[jArray.length()];offerPercents= new String[jArray.length()];

                    for (int count = 0; count < jArray.length(); count++)
                    {
                        JSONObject jsonObject = jArray.getJSONObject(count);

                        // Every field follows the same pattern. getString returns the text "null"
                        // for a JSON null, so a JSON null, the literal string "null" and an empty
                        // string all become "". For example, {"coupon_code": null} stores "" at
                        // that index. A missing key makes getString throw, which abandons the
                        // whole parse before loadRecords runs.
                        if(!jsonObject.getString("actual_price").equals("null")&&
                                jsonObject.getString("actual_price").length()>=1)
                        {
                            actualPrices[count] = jsonObject.getString("actual_price");
                        }
                        else
                        {
                            actualPrices[count] = "";
                        }

                        if(!jsonObject.getString("month").equals("null")&&
                                jsonObject.getString("month").length()>=1)
                        {
                            months[count] = jsonObject.getString("month");
                        }
                        else
                        {
                            months[count] = "";
                        }

                        if(!jsonObject.getString("coupon_discount").equals("null")&&
                                jsonObject.getString("coupon_discount").length()>=1)
                        {
                            couponDiscounts[count] = jsonObject.getString("coupon_discount");
                        }
                        else
                        {
                            couponDiscounts[count] = "";
                        }

                        if(!jsonObject.getString("offer_percent").equals("null")&&
                                jsonObject.getString("offer_percent").length()>=1)
                        {
                            offerPercents[count] = jsonObject.getString("offer_percent");
                        }
                        else
                        {
                            offerPercents[count] = "";
                        }

                        if(!jsonObject.getString("from_date").equals("null")&&
                                jsonObject.getString("from_date").length()>=1)
                        {
                            fromDates[count] = jsonObject.getString("from_date");
                        }
                        else
                        {
                            fromDates[count] = "";
                        }

                        if(!jsonObject.getString("to_date").equals("null")&&
                                jsonObject.getString("to_date").length()>=1)
                        {
                            toDates[count] = jsonObject.getString("to_date");
                        }
                        else
                        {
                            toDates[count] = "";
                        }

                        if(!jsonObject.getString("payable_amount").equals("null")&&
                                jsonObject.getString("payable_amount").length()>=1)
                        {
                            payableAmounts[count] = jsonObject.getString("payable_amount");
                        }
                        else
                        {
                            payableAmounts[count] = "";
                        }

                        if(!jsonObject.getString("coupon_code").equals("null")&&
                                jsonObject.getString("coupon_code").length()>=1)
                        {
                            couponCodes[count] = jsonObject.getString("coupon_code");
                        }
                        else
                        {
                            couponCodes[count] = "";
                        }

                        if(!jsonObject.getString("number_of_employee").equals("null")&&
                                jsonObject.getString("number_of_employee").length()>=1)
                        {
                            employeeCounts[count] = jsonObject.getString("number_of_employee");
                        }
                        else
                        {
                            employeeCounts[count] = "";
                        }

                        if(!jsonObject.getString("status_of_plan").equals("null")&&
                                jsonObject.getString("status_of_plan").length()>=1)
                        {
                            planStatuses[count] = jsonObject.getString("status_of_plan");
                        }
                        else
                        {
                            planStatuses[count] = "";
                        }

                        if(!jsonObject.getString("plan_type").equals("null")&&
                                jsonObject.getString("plan_type").length()>=1)
                        {
                            planTypes[count] = jsonObject.getString("plan_type");
                        }
                        else
                        {
                            planTypes[count] = "";
                        }

                        if(!jsonObject.getString("plan_name").equals("null")&&
                                jsonObject.getString("plan_name").length()>=1)
                        {
                            planNames[count] = jsonObject.getString("plan_name");
                        }
                        else
                        {
                            planNames[count] = "";
                        }

                        if(!jsonObject.getString("id").equals("null")&&
                                jsonObject.getString("id").length()>=1)
                        {
                            planIds[count] = jsonObject.getString("id");
                        }
                        else
                        {
                            planIds[count] = "";
                        }

                        if(!jsonObject.getString("created_at").equals("null")&&
                                jsonObject.getString("created_at").length()>=1)
                        {
                            createdDates[count] = jsonObject.getString("created_at");
                        }
                        else
                        {
                            createdDates[count] = "";
                        }
                    }
                    // Reached only after every record has been parsed, so the arrays are complete
                    // when the list is built.
                    loadRecords();
                }
            }
            else
            {
                Toast.makeText(this,"No Record Found",Toast.LENGTH_SHORT).show();
                recyclerView.setAdapter(null);
            }

        }
        catch (JSONException e)
        {
            // Malformed JSON or a missing key ends up here. It is only printed, so the user sees
            // no message and the list keeps its previous state.
            e.printStackTrace();
        }
    }

    /**
     Posts the office and tkc ids to the server
     and hands the response to parseResponse()
     */
    public void fetchHistory()
    {
        try
        {
            // The user cannot dismiss the progress dialog. Each of the two listeners below
            // dismisses it, so it stays up until Volley reports a response or an error.
            final ProgressDialog progressDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);
            progressDialog.setTitle("Processing");
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            StringRequest request = new StringRequest(Request.Method.POST,
                    ApiUrls.getSubscriptionTransactionReportUrl , new Response.Listener<String>()
            {

                @Override
                public void onResponse(String response)
                {
                    progressDialog.dismiss();
                    Log.e("RessUser", response);
                    parseResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or server error, only the dialog is closed and a log line
                    // written. No retry is offered and the list stays empty.
                    progressDialog.dismiss();
                    Log.e("RessUser", "Error");

                }
            }) {

                @Override
                protected Map<String, String> getParams()
                {
                    // Sends officeId and tkcId as form parameters. Both were set in onCreate
                    // before this request was built, and both are empty strings if no user row was
                    // found.
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("ofc_id",officeId);
                    params.put("tkc_id",tkcId);

                    return params;
                }

            };
            // Each attempt may wait up to 50000 ms before timing out, using Volley's default retry
            // count and backoff multiplier.
            request.setRetryPolicy(new DefaultRetryPolicy(50000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding the request to the queue only schedules it. The response arrives later
            // through the listeners above, after fetchHistory has already returned.
            VolleySingleton.getInstance(this).addToRequestQueue(request);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Home is handled as back, and the item is then still passed to the superclass
                // because the case has no break or return.
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume()
    {
        super.onResume();
    }


}
