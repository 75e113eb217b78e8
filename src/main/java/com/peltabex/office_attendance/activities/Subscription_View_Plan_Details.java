/*
 * Shows the signed-in office's current subscription plan, with a card of its details and a list of
 * its other plans, and offers renewal or report screens. onCreate binds the views, reads the
 * office and user identifiers from the local user_detail table into static fields, and then either
 * posts a request for plan details or shows a blocking no-internet dialog. The Volley response
 * goes to handlePlanResponse, which branches on the JSON "status" and fills the summary views. For
 * a paid plan it builds the plan list that updatePlanList hands to the RecyclerView.
 * handlePlanResponse also sets planType, which onOptionsItemSelected later reads to decide whether
 * the menu items may open other screens.
 */
package com.peltabex.office_attendance.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltabex.office_attendance.model_classes.VolleySingleton;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.adapters.SubscriptionAdapter;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.SubscriptionPlan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Subscription_View_Plan_Details extends AppCompatActivity {
    AttendanceDbHelper dbHelper;
    /**
     * Holds every record after the first from a status "true" response, and stays null until such
     * a response with at least one record arrives.
     */
    public List<SubscriptionPlan> plans;
    public RecyclerView recyclerView;
    public SubscriptionAdapter adapter;
    CardView pendingCard;

    private Toolbar toolbar;
    /**
     * These identifiers are static, so they outlive this activity instance. If user_detail has no
     * row, a later instance keeps the values loaded by an earlier one.
     */
    static String employeeId = "";
    static String userId = "";
    static String officeId = "";
    static String designationId = "";
    static String isHeadOfficeAdmin = "";
    static String tkcId = "";
    /**
     * Parallel arrays, one slot per response record, so index i in each array describes the same
     * record, including record 0, which never enters plans.
     */
    String[] fromDates, toDates, employeeCounts, months,subIds;
    TextView monthText,durationText,addedUserText,userText,daysText,messageText,subscribeUserText,monthMessageText,planText,subscribeNowText;
    ScrollView mainScroll;
    /**
     * Starts at "1", so the plan menu items work before any response arrives. handlePlanResponse
     * sets it to "2" only for a demo response.
     */
    String planType = "1"; // 1-plan,2-demo
    /**
     * Builds a fresh adapter over plans on each call rather than updating an existing one. An
     * empty list detaches the adapter and hides the pending card, so no empty card is left on
     * screen.
     */
    private void updatePlanList()
    {
        try {
            if (plans.size()>0) {
                adapter=new SubscriptionAdapter(this, plans);
                recyclerView.setAdapter(adapter);
                pendingCard.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setAdapter(null);
                pendingCard.setVisibility(View.GONE);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    /**
     * The dialog cannot be dismissed by touching outside it or by pressing back. Its only exit is
     * the OK button, which closes it and then leaves this screen through onBackPressed.
     */
    void showNoInternetDialog()
    {
        try {
            final Dialog dialog = new Dialog(Subscription_View_Plan_Details.this);
            dialog.setContentView(R.layout.dialog_free_plan_expired);

            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(false);
            TextView txt_msg = (TextView) dialog.findViewById(R.id.txt_msg);

            Button btnOK = (Button) dialog.findViewById(R.id.buttonOk);
            txt_msg.setText("Internet Not Available");
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.cancel();
                    onBackPressed();
                }
            });
            dialog.show();
        } catch (Exception er) {
            er.printStackTrace();
        }
    }
    /**
     * Dispatches on the string value of "status": "true" fills the current-plan card and the list,
     * "demo" fills the card with demo wording, and any other value shows a toast and hides the
     * content. A missing "status" or "record" key throws JSONException, which is only printed, so
     * the scroll view keeps its prior visibility.
     */
    public void handlePlanResponse(String response){
        try {
            JSONObject json = new JSONObject(response);
            // org.json returns "true" as a string here whether the server sent a boolean or a
            // string, so the equals check covers both forms.
            boolean statusCode=json.getString("status").equals("true");
            if (statusCode)
            {mainScroll.setVisibility(View.VISIBLE);
                JSONArray array = json.getJSONArray("record");
                // Iterating JSON Array
                if(array.length()>0)
                {
                    // The arrays are allocated and plans is replaced only when the array is
                    // non-empty. An empty "record" array with status "true" therefore shows the
                    // scroll view but leaves the previous views and list untouched.
                    fromDates=new String[array.length()];
                    toDates=new String[array.length()];
                    employeeCounts=new String[array.length()];
                    months=new String[array.length()];
                    subIds=new String[array.length()];
                    plans=new ArrayList<>();
                    for(int i=0;i<array.length();i++){
                        JSONObject object=array.getJSONObject(i);
                        // Only record 0 drives the summary views and wording. Its field values are
                        // still copied into the arrays below but never added to plans.
                        if(i==0) {
                            planType = "1";
                            subscribeNowText.setText("Renew Plan");
                            planText.setText("Current Plan");
                            monthMessageText.setText("Month's");
                            subscribeUserText.setText("Subscribed User's");
                            // This check tests only length, unlike the other fields, so a JSON
                            // null date reaches the parser as the text "null". The parse then
                            // throws, the empty catch swallows it, and the duration text is left
                            // as it was.
                            if (object.getString("to_date").length() < 1 && object.getString("from_date").length() < 1) {
                                durationText.setText("");
                            } else {
                                try {
                                    // Reformats from yyyy-MM-dd to dd-MM-yyyy. Both formats are
                                    // pinned to Locale.US so digits and parsing do not depend on
                                    // the device locale.
                                    String sysDate = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(object.getString("from_date")));
                                    String subcriptionEndDate = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(object.getString("to_date")));

                                    durationText.setText(sysDate + " To " + subcriptionEndDate);
                                } catch (Exception E) {
                                }
                            }
                            // org.json's getString turns a JSON null into the four-letter text
                            // "null", so each field is tested for that text as well as for
                            // emptiness before it is shown.
                            if ((object.getString("number_of_employee").equals("null")) || (object.getString("number_of_employee").length() < 1))
                                userText.setText("");
                            else
                                userText.setText(object.getString("number_of_employee"));

                            if ((object.getString("month").equals("null")) || (object.getString("month").length() < 1))
                                monthText.setText("");
                            else
                                monthText.setText(object.getString("month"));
                            if ((object.getString("daycount").equals("null")) || (object.getString("daycount").length() < 1)) {
                                daysText.setText("");
                                messageText.setText("");
                            } else {
                                // Maps the remaining day count to a label. For example, "-3" gives
                                // "Expired!", "0" gives "Active till 11:59 AM", "5" gives "5 days
                                // to go!" with the about-to-expire message, and "20" gives "20
                                // days to go!" with "Enjoy Your Plan".
                                int daysLeft=Integer.parseInt(object.getString("daycount"));
                                if(daysLeft<=-1) {
                                    daysText.setText("Expired!");
                                    messageText.setText("Your plan has been expired. Please subscribe new plan");
                                }
                                else if(daysLeft==0) {
                                    daysText.setText("Active till 11:59 AM");
                                    messageText.setText("Your plan is about to expired");
                                }
                                else if(daysLeft<=8) {
                                    daysText.setText(daysLeft+" days to go!");
                                    messageText.setText("Your plan is about to expired");
                                }
                                else if(daysLeft>0)
                                    {
                                    daysText.setText(daysLeft + " days to go!");
                                    messageText.setText("Enjoy Your Plan");
                                }
                                else
                                {
                                    daysText.setText("Expired");
                                    messageText.setText("Your plan has been expired");
                                }
                            }
                            if ((object.getString("added_user").equals("null")) || (object.getString("added_user").length() < 1))
                                addedUserText.setText("");
                            else
                            {
                                // Shows the extra-user line only for a positive count. For
                                // example, "3" becomes "Additional User-3" and "0" leaves the text
                                // empty.
                                if(Integer.parseInt(object.getString("added_user"))>0)
                                    addedUserText.setText("Additional User-" + Integer.parseInt(object.getString("added_user")));
                                else
                                    addedUserText.setText("");
                            }
                        }
                        // The same null-or-empty normalisation is applied to every record, so each
                        // array slot holds either the raw value or an empty string, never the text
                        // "null".
                        if ((object.getString("number_of_employee").equals("null")) || (object.getString("number_of_employee").length() < 1))
                            employeeCounts[i]="";
                        else
                            employeeCounts[i]=object.getString("number_of_employee");
                        if ((object.getString("month").equals("null")) || (object.getString("month").length() < 1))
                            months[i]="";
                        else
                            months[i]=object.getString("month");
                        if ((object.getString("to_date").equals("null")) || (object.getString("to_date").length() < 1))
                            toDates[i]="";
                        else
                            toDates[i] = object.getString("to_date");
                        if ((object.getString("from_date").equals("null")) || (object.getString("from_date").length() < 1))
                            fromDates[i]="";
                        else
                            fromDates[i]=object.getString("from_date");
                        if ((object.getString("sub_id").equals("null")) || (object.getString("sub_id").length() < 1))
                            subIds[i]="";
                        else
                            subIds[i]=object.getString("sub_id");
                        // Skipping index 0 leaves the list with one entry fewer than the response.
                        // With three records the card shows record 0 and the list holds records 1
                        // and 2. With one record the list is empty and updatePlanList hides the
                        // pending card.
                        if(i!=0)
                        {
                            SubscriptionPlan sub = new SubscriptionPlan(fromDates[i],toDates[i],months[i],employeeCounts[i],subIds[i]);
                            plans.add(sub);
                        }

                    }
                    // Runs once after the loop, so the adapter is built from the complete list.
                    updatePlanList();
                }
            }
            else
            if (json.getString("status").equals("demo"))
            {
                // The demo branch never touches plans or the RecyclerView. It only hides the
                // pending card, so any list from an earlier response stays attached but out of
                // view.
                mainScroll.setVisibility(View.VISIBLE);
                JSONArray array = json.getJSONArray("record");
                try {
                    if (array.length() > 0) {
                        // Setting planType to "2" makes the menu answer with a toast instead of
                        // opening the report or add-user screens.
                        planType="2";
                        // Every record rewrites the same views, so when several records arrive,
                        // the last one is what remains visible.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);

                            subscribeNowText.setText("Subscribe Now");
                            planText.setText("Demo Plan");
                            monthMessageText.setText("Days's");
                            subscribeUserText.setText("Active User's");
                            pendingCard.setVisibility(View.GONE);
                            addedUserText.setText("");
                            if (object.getString("to_date").length() < 1 && object.getString("from_date").length() < 1) {
                                durationText.setText("");
                            } else {
                                try {
                                    String sysDate = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(object.getString("from_date")));
                                    String subcriptionEndDate = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(object.getString("to_date")));

                                    durationText.setText(sysDate + " To " + subcriptionEndDate);
                                } catch (Exception E) {
                                }
                            }

                            // Demo records report their user count in master_employee_user rather
                            // than number_of_employee.
                            if ((object.getString("master_employee_user").equals("null")) || (object.getString("master_employee_user").length() < 1))
                                userText.setText("");
                            else
                                userText.setText(object.getString("master_employee_user"));

                            if ((object.getString("month").equals("null")) || (object.getString("month").length() < 1))
                                monthText.setText("");
                            else
                                monthText.setText(object.getString("month"));

                            if ((object.getString("daycount").equals("null")) || (object.getString("daycount").length() < 1)) {
                                daysText.setText("");
                                messageText.setText("");
                            } else {

                                int daysLeft=Integer.parseInt(object.getString("daycount"));
                                if(daysLeft<=-1) {
                                    daysText.setText("Expired!");
                                    messageText.setText("Your demo plan has been expired. Please subscribe new plan");
                                }
                                else if(daysLeft==0) {
                                   daysText.setText("Active till 11:59 AM");
                                    messageText.setText("Your plan is about to expired");
                                }
                                else if(daysLeft<=8) {
                                    daysText.setText(daysLeft+" days to go!");
                                    messageText.setText("Your plan is about to expired");
                                }
                                else if(daysLeft>0)
                                {
                                    daysText.setText(daysLeft + " days to go!");
                                    messageText.setText("Enjoy Your Plan");
                                }
                                else
                                {
                                    daysText.setText("Expired");
                                    messageText.setText("Your plan has been expired");
                                }
                            }
                        }
                    }
                } catch (Exception exp) {
                }
            }
            else
                {
                    // Reached for any status other than "true" or "demo". Setting the view
                    // INVISIBLE rather than GONE keeps the layout space reserved.
                    Toast.makeText(this, "No Record Found", Toast.LENGTH_SHORT).show();
                    mainScroll.setVisibility(View.INVISIBLE);
                }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Only when isHeadOfficeAdmin is "2" and designationId is "1" does this open
     * ShowSubscriptionPage. Every other combination shows the same non-cancelable
     * contact-your-admin dialog.
     */
    public void showUpgradePrompt()
    {
        if(isHeadOfficeAdmin.equals("2"))
        {
            if(designationId.equals("1"))
            {
                Bundle mBundle = new Bundle();
                Intent intent = new Intent(Subscription_View_Plan_Details.this, ShowSubscriptionPage.class);
                // These four string extras are read by ShowSubscriptionPage, so their keys and
                // values must match what that screen expects.
                mBundle.putString("isExtendBoxShow","0");
                mBundle.putString("is_demo_selected","0");
                mBundle.putString("page_flag","0");
                mBundle.putString("back_flag","2");
                intent.putExtras(mBundle);
                startActivity(intent);
            }
            else
            {
                // setCancelable(false) means the OK button is the only way to close this dialog.
                final Dialog brDialog = new Dialog(Subscription_View_Plan_Details.this);
                brDialog.setContentView(R.layout.plan_expired_dialog_for_employees);
                brDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                brDialog.setCancelable(false);
                TextView message = brDialog.findViewById(R.id.txt_msg);
                message.setText("CONTACT TO YOUR HEAD OFFICE ADMIN FOR UPGRADE PLAN.");
                Button ok= (Button) brDialog.findViewById(R.id.lnrOK);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        brDialog.cancel();
                    }
                });
                brDialog.show();

            }
        }
        else
        {
            final Dialog headOfficeDialog = new Dialog(Subscription_View_Plan_Details.this);
            headOfficeDialog.setContentView(R.layout.plan_expired_dialog_for_employees);
            headOfficeDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            headOfficeDialog.setCancelable(false);
            TextView message = headOfficeDialog.findViewById(R.id.txt_msg);
            message.setText("CONTACT TO YOUR HEAD OFFICE ADMIN FOR UPGRADE PLAN.");
            Button ok= (Button) headOfficeDialog.findViewById(R.id.lnrOK);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    headOfficeDialog.cancel();
                }
            });
            headOfficeDialog.show();
        }
    }
    /**
     * Shows a non-cancelable progress dialog, then queues a POST through the shared Volley queue.
     * Both the success and error listeners dismiss the dialog, so the screen never stays blocked
     * after the request finishes. On error only a log line is written, and the views keep their
     * layout defaults.
     */
    public void requestPlanDetails()
    {
        try {
            final ProgressDialog progrssDialog = new ProgressDialog(Subscription_View_Plan_Details.this, R.style.MyAlertDialogStyle);
            progrssDialog.setTitle("Processing");
            progrssDialog.setMessage("Please wait...");
            progrssDialog.setCancelable(false);
            progrssDialog.show();
            StringRequest approvalRequest = new StringRequest(Request.Method.POST, ApiUrls.getSubscriptionMyPlanDetailsUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String str) {
                    progrssDialog.dismiss();
                    Log.e("RessUser", str);
                    handlePlanResponse(str);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    progrssDialog.dismiss();
                    Log.e("RessUser", "Error");
                }
            }){
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("ofc_id", officeId);
                    params.put("tkc_id", tkcId);
                    return params;
                }
            };
            // Sets a 50,000 ms socket timeout with Volley's default retry count and backoff
            // multiplier, so a slow server gets far longer than the library default before the
            // error listener fires.
            approvalRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(this).addToRequestQueue(approvalRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must be bound before the network call, because handlePlanResponse writes to
        // them as soon as a response arrives.
        setContentView(R.layout.subscription_my_plan_details);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("My Plan");
        dbHelper = new AttendanceDbHelper(this);
        pendingCard=findViewById(R.id.Card_Pending);
        recyclerView=findViewById(R.id.RecyclerView_Plan);
        monthText=findViewById(R.id.txt_month);
        durationText=findViewById(R.id.txt_duration);
        addedUserText=findViewById(R.id.txt_added_user);
        userText=findViewById(R.id.txt_user);
        daysText=findViewById(R.id.txt_days);
        messageText=findViewById(R.id.txt_msg);
        subscribeUserText=findViewById(R.id.txt_subscribe_user);
        monthMessageText=findViewById(R.id.txt_month_msg);
        planText=findViewById(R.id.txt_plan);
        subscribeNowText=findViewById(R.id.txt_subscribe_now);
        mainScroll=findViewById(R.id.Main_Scroll);
        try {
            // Reads only the first row of user_detail. officeId and tkcId must be set here before
            // requestPlanDetails runs, because its parameters read them.
            Cursor cur = dbHelper.runQuery("select is_head_ofc_admin,emp_id,office_id,user_id,designation_id,tkcid from user_detail");
            if (cur.moveToFirst()) {
                employeeId = cur.getString(cur.getColumnIndex("emp_id"));
                userId = cur.getString(cur.getColumnIndex("user_id"));
                officeId = cur.getString(cur.getColumnIndex("office_id"));
                designationId = cur.getString(cur.getColumnIndex("designation_id"));
                isHeadOfficeAdmin = cur.getString(cur.getColumnIndex("is_head_ofc_admin"));
                tkcId = cur.getString(cur.getColumnIndex("tkcid"));
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        // The buy card never looks at planType. It always goes through showUpgradePrompt's role
        // check.
        CardView cardView=findViewById(R.id.btnBuy);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUpgradePrompt();
            }
        });
        DeviceStateHelper helper=new DeviceStateHelper();
        // The network check happens once, at creation. Without a connection no request is made,
        // and the dialog's OK button closes the screen.
        if (helper.isNetworkAvailable()) {
            requestPlanDetails();
        }
        else
        {
            showNoInternetDialog();
        }
    }
    /**
     * setOptionalIconsVisible is an AppCompat restricted API, which is why the lint warning is
     * suppressed. The instanceof check avoids a cast failure on other Menu implementations.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try{
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.plan_menu, menu);
                if (menu instanceof MenuBuilder) {
                    ((MenuBuilder)menu).setOptionalIconsVisible(true);
                }}catch (Exception er)
            {
            }
        return true;
    }
    /**
     * The toolbar's home button goes back. For other items, planType "1" lets the report and
     * add-user items start their screens and return true. Any other planType shows a toast and
     * falls through to the superclass, which returns false for unhandled items.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            if (planType.equals("1")) {
                switch (item.getItemId()) {
                    case R.id.sub_report:
                        Intent intent = new Intent(Subscription_View_Plan_Details.this, Subscription_Transaction_Report.class);
                        startActivity(intent);
                        return true;
                    case R.id.update_plan:
                        Intent intent2 = new Intent(Subscription_View_Plan_Details.this, Subscription_Plan_Add_User.class);
                        startActivity(intent2);
                        return true;
                    default:
                        return super.onOptionsItemSelected(item);
                }
            } else {
                Toast.makeText(this, "Currently you have no plans.", Toast.LENGTH_SHORT).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onResume()
    {
        super.onResume();
    }
}
