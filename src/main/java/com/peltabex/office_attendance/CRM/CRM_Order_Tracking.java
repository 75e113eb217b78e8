/*
 * Shows an order-tracking screen for the customer held in CRM_Tab_Activity_For_Employee. onCreate
 * binds the views and reads the employee id from the local database; loadOrders then posts that id
 * and the customer id, and the parsed rows fill Orderlist and the order-id spinner. Picking an
 * order resets the five stage rows and calls showOrderStatus, which writes the stage dates and
 * starts runProgressAnimation. The animation runs one background thread per stage; these threads
 * share animationProgress, animationStep and animationRun with the UI thread and post view changes
 * through uiHandler, and a bump of animationRun stops any run already in progress.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltabex.office_attendance.model_classes.VolleySingleton;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.OrderStatusItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jrizani.jrspinner.JRSpinner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Five stages are shown in a fixed order: cart (step 1), placed (2), process (3), completed (4)
 * and delivered (5). The animation's step numbers index this sequence.
 */
public class CRM_Order_Tracking extends AppCompatActivity {

    /**
     * One bar each for the first four stages; the delivered stage has none, so step 5 of the
     * animation only recolours its views.
     */
    private ProgressBar cartProgress, placedProgress, processProgress, completedProgress;
    private Toolbar toolbar;
    AttendanceDbHelper db;
    /**
     * Static, so the ids read in onCreate outlive this instance and are seen by any later one. If
     * user_detail has no row they keep their previous value, initially empty.
     */
    static String emp_id = "", user_id = "";

    JRSpinner spnForOrderStatus;
    ImageView cartImg, placedImg, processImg, CompletedImg, deliverdImg;
    TextView cartDetailsTxt, placedDetailsTxt, processDetailsTxt, CompletedDetailsTxt, deliverdDetailsTxt, cartTxt, placedTxt, processTxt, CompletedTxt, deliverdTxt, cartDate, placedDate, processDate, compeletedDate, orderDate;
    /**
     * Parallel arrays filled per response index in loadOrders; index i of each belongs to the same
     * JSON row and to Orderlist.get(i).
     */
    String orderIds[], orderDates[], orderStatus[], cartDates[], dispatchDates[];

    /**
     * Replaced, not appended to, on each load with a non-empty response. Its order matches the
     * spinner items, so a spinner position is used directly as an index into it.
     */
    public List<OrderStatusItem> Orderlist = new ArrayList<>();
    String statusOfOrder = "", selDate = "";


    double progressWeight = 0;
    /**
     * Percent from 0 to 100 of the stage being animated. The worker increments it under the
     * activity lock, and posted UI runnables read it when they run.
     */
    private int animationProgress = 0;
    /**
     * The no-argument Handler binds to the Looper of the thread constructing the activity, the
     * main thread, so runnables posted from workers touch views there.
     */
    private android.os.Handler uiHandler = new android.os.Handler();
    /**
     * Stage being animated, from 1 (cart) to 5 (delivered). It is set at the start of each stage,
     * and posted runnables read it as it stands when they run, not when posted.
     */
    int animationStep = 0;
    /**
     * Generation counter. Each run captures it, and onItemClick increments it, so older workers
     * leave their loop and their queued UI updates return without touching views.
     */
    private int animationRun = 0;
    /**
     * Only defers to the default, which finishes the activity; the toolbar up arrow is routed here
     * too.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Animates one stage per thread and then chains to the next. With max=2 and totalLoop=1, stage
     * 1 counts 0 to 100, a call with max=1 animates stage 2, and the call with max=0 returns. At
     * 10 ms per tick a stage takes about a second, so a P order takes about two seconds and a D
     * order about five.
     */
    public void runProgressAnimation(int max, int time, final int totalLoop, final String status){
        if(max<=0){
            return;
        }
        animationStep = totalLoop;
        // Captured once, so this worker and its chained successors can tell that a newer selection
        // has started.
        final int runId = animationRun;
        new Thread(new Runnable() {
            @Override
            public void run() {

                while(true) {
                    synchronized (CRM_Order_Tracking.this) {
                        // Checked under the same lock onItemClick uses to bump animationRun, so a
                        // superseded run stops at its next tick; 100 is a full bar.
                        if(runId != animationRun || animationProgress >= 100) break;
                        animationProgress++;
                    }
                    // Update the progress bar
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            // Drops updates queued before the selection changed, so a stale run
                            // cannot recolour rows that were just reset.
                            if(runId != animationRun) return;
                            // A P order only reaches the placed stage, so steps beyond 2 change
                            // nothing in this branch.
                            if(status.equals("P")){
                                if(animationStep==1){
                                    cartImg.setBackgroundResource(R.drawable.fill_circle_green);
                                    cartProgress.setProgress(animationProgress);
                                    cartTxt.setTextColor(Color.BLACK);
                                    cartDetailsTxt.setTextColor(Color.BLACK);
                                    cartDate.setTextColor(Color.BLACK);
                                }else if(animationStep==2){
                                    placedImg.setBackgroundResource(R.drawable.fill_circle_green);
                                    placedProgress.setProgress(animationProgress);
                                    placedTxt.setTextColor(Color.BLACK);
                                    placedDetailsTxt.setTextColor(Color.BLACK);
                                    placedDate.setTextColor(Color.BLACK);
                                }
                            }else if(status.equals("D")){
                                if(animationStep==1){
                                    cartImg.setBackgroundResource(R.drawable.fill_circle_green);
                                    cartProgress.setProgress(animationProgress);
                                    cartTxt.setTextColor(Color.BLACK);
                                    cartDetailsTxt.setTextColor(Color.BLACK);
                                    cartDate.setTextColor(Color.BLACK);
                                }else if(animationStep==2){
                                    placedImg.setBackgroundResource(R.drawable.fill_circle_green);
                                    placedProgress.setProgress(animationProgress);
                                    placedTxt.setTextColor(Color.BLACK);
                                    placedDetailsTxt.setTextColor(Color.BLACK);
                                    placedDate.setTextColor(Color.BLACK);
                                }else if(animationStep==3){
                                    processImg.setBackgroundResource(R.drawable.fill_circle_green);
                                    processProgress.setProgress(animationProgress);
                                    processTxt.setTextColor(Color.BLACK);
                                    processDetailsTxt.setTextColor(Color.BLACK);
                                    processDate.setTextColor(Color.BLACK);
                                }else if(animationStep==4){
                                    CompletedImg.setBackgroundResource(R.drawable.fill_circle_green);
                                    completedProgress.setProgress(animationProgress);
                                    CompletedTxt.setTextColor(Color.BLACK);
                                    CompletedDetailsTxt.setTextColor(Color.BLACK);
                                    compeletedDate.setTextColor(Color.BLACK);
                                }else if(animationStep==5){
                                    deliverdImg.setBackgroundResource(R.drawable.fill_circle_green);
                                    deliverdTxt.setTextColor(Color.BLACK);
                                    deliverdDetailsTxt.setTextColor(Color.BLACK);
                                    orderDate.setTextColor(Color.BLACK);
                                }
                            }
                        }
                    });
                    try {
                        // Sleep for the specified number of milliseconds
                        Thread.sleep(time);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Reached when the bar hits 100 or the run is superseded. In the second case it
                // returns without touching shared state that now belongs to the newer run.
                synchronized (CRM_Order_Tracking.this) {
                    if(runId != animationRun) return;
                    animationProgress =0;
                    // Moves to the next stage. The chained call always uses a 10 ms tick, whatever
                    // time this call was given.
                    animationStep = totalLoop+1;
                    Log.e("totalLoop",""+animationStep);
                    // Starts a new worker thread for the next stage with one stage fewer left; the
                    // chain ends when max reaches 0.
                    runProgressAnimation(max-1, 10,animationStep,status);
                }
            }
        }).start();
    }

    /**
     * Scans Orderlist for every row with this id, so duplicate ids are each applied in turn.
     * Statuses other than P and D leave the views as onItemClick reset them.
     */
    public void showOrderStatus(String orderId){
        if(Orderlist.size()>0){
            for(int order =0; order<Orderlist.size(); order++){
                if(Orderlist.get(order).getOrderId().equals(orderId)){
                    // P: cart and placed light up, while the later stages stay black and grey and
                    // their date texts are cleared.
                    if(Orderlist.get(order).getOrderStatus().equals("P")){
                        // Restarts the bar from zero for the new run. onItemClick has already
                        // bumped animationRun, so older workers no longer advance it.
                        animationProgress = 0;
                        processImg.setBackgroundResource(R.drawable.black_circle);
                        CompletedImg.setBackgroundResource(R.drawable.black_circle);
                        deliverdImg.setBackgroundResource(R.drawable.black_circle);
                        // Two stages starting at step 1, each about 100 ticks of 10 ms.
                        runProgressAnimation(2, 10,1,"P");

                        // Server dates in yyyy-MM-dd HH:mm:ss are shown as dd-MM-yyyy HH:mm:ss. HH
                        // is the 24-hour field in both patterns. An empty or unparsable order date
                        // throws here, and the cart date line is then skipped as well.
                        try{
                            placedDate.setText(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(Orderlist.get(order).getOrderDate())));
                            cartDate.setText(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(Orderlist.get(order).getCartDate())));

                        }catch (Exception e){e.printStackTrace();}

                        processDate.setText("");
                        compeletedDate.setText("");
                        orderDate.setText("");

                        processTxt.setTextColor(Color.parseColor("#757575"));
                        processDetailsTxt.setTextColor(Color.parseColor("#757575"));
                        processDate.setTextColor(Color.parseColor("#757575"));
                        CompletedTxt.setTextColor(Color.parseColor("#757575"));
                        CompletedDetailsTxt.setTextColor(Color.parseColor("#757575"));
                        compeletedDate.setTextColor(Color.parseColor("#757575"));
                        deliverdTxt.setTextColor(Color.parseColor("#757575"));
                        deliverdDetailsTxt.setTextColor(Color.parseColor("#757575"));
                        orderDate.setTextColor(Color.parseColor("#757575"));

                    }else if(Orderlist.get(order).getOrderStatus().equals("D")){
                        animationProgress = 0;
                        runProgressAnimation(5, 10,1,"D");
                        // Cleared first, so that if a parse below fails, the rows after it stay
                        // empty instead of keeping an earlier order's dates.
                        placedDate.setText("");
                        cartDate.setText("");
                        processDate.setText("");
                        compeletedDate.setText("");
                        orderDate.setText("");
                        // A failure is swallowed silently and dates written before it remain. For
                        // example, an empty dispatch date leaves the placed and cart dates set and
                        // the last three rows blank.
                        try{
                            placedDate.setText(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(Orderlist.get(order).getOrderDate())));
                            cartDate.setText(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(Orderlist.get(order).getCartDate())));
                            processDate.setText(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(Orderlist.get(order).getDispatchDate())));
                            compeletedDate.setText(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(Orderlist.get(order).getDispatchDate())));
                            orderDate.setText(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(Orderlist.get(order).getDispatchDate())));

                        }catch (Exception e){}
                    }

                }
            }
        }

    }

    /**
     * Builds the items from Orderlist in order, empty ids included, so spinner position i maps to
     * Orderlist.get(i). An empty list gives the spinner no items.
     */
    public void populateOrderSpinner() {
        String [] items = new String[Orderlist.size()];
        for(int p = 0; p< Orderlist.size(); p++){
            items[p] = Orderlist.get(p).getOrderId();
        }
        spnForOrderStatus.setItems(items);
    }
    //This is to Load Order List
    public void loadOrders() {
        // Shows a blocking dialog, posts emp_id and cust_id, and rebuilds Orderlist from the
        // reply. The dialog is dismissed on both the success path and the error path.
        try {
            // The dialog cannot be cancelled by the user, so the screen waits until Volley calls
            // one of the listeners below.
            final ProgressDialog progress = ProgressDialog.show(this, "", "Please Wait", false, false);
            ProgressBar pbLoadingBar = (ProgressBar) progress.findViewById(android.R.id.progress);
            // Recolours the dialog's built-in indeterminate spinner, found by the platform id
            // android.R.id.progress.
            pbLoadingBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"), PorterDuff.Mode.SRC_IN);

            StringRequest postRequest = new StringRequest(Request.Method.POST, ApiUrls.getOrderListForTrackingUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Dismissed before parsing, so a malformed reply still frees the
                            // screen.
                            progress.dismiss();
                            Log.e("Ress",response);
                            try {
                                JSONObject resobj = new JSONObject(response);
                                // status is compared as a string. Any other value, or an empty
                                // response array, leaves the previous Orderlist and spinner as
                                // they were.
                                if(resobj.getString("status").equals("true")){

                                    JSONArray resArray = resobj.getJSONArray("response");
                                    if(resArray.length()>0){
                                        // The list is replaced before rows are parsed. A missing
                                        // key makes getString throw, which ends the loop before
                                        // populateOrderSpinner runs.
                                        Orderlist = new ArrayList<>();
                                        orderIds = new String[resArray.length()];
                                        orderDates = new String[resArray.length()];
                                        orderStatus = new String[resArray.length()];
                                        cartDates = new String[resArray.length()];
                                        dispatchDates = new String[resArray.length()];

                                        for(int i=0; i<resArray.length(); i++){
                                            JSONObject resobj1 = resArray.getJSONObject(i);
                                            // org.json returns a JSON null as the text "null", so
                                            // both that and an empty value are stored as an empty
                                            // string; the same rule holds for each field below.
                                            if(resobj1.getString("order_id").equals("null") || resobj1.getString("order_id").length()<1){
                                                orderIds[i] = "";
                                            }else {
                                                orderIds[i] = resobj1.getString("order_id");
                                            }

                                            if(resobj1.getString("order_date").equals("null") || resobj1.getString("order_date").length()<1){
                                                orderDates[i] = "";
                                            }else {
                                                orderDates[i] = resobj1.getString("order_date");
                                            }

                                            if(resobj1.getString("order_status").equals("null") || resobj1.getString("order_status").length()<1){
                                                orderStatus[i] = "";
                                            }else {
                                                orderStatus[i] = resobj1.getString("order_status");
                                            }

                                            if(resobj1.getString("cart_date").equals("null") || resobj1.getString("cart_date").length()<1){
                                                cartDates[i] = "";
                                            }else {
                                                cartDates[i] = resobj1.getString("cart_date");
                                            }

                                            if(resobj1.getString("dispatch_date").equals("null") || resobj1.getString("dispatch_date").length()<1){
                                                dispatchDates[i] = "";
                                            }else {
                                                dispatchDates[i] = resobj1.getString("dispatch_date");
                                            }
                                            OrderStatusItem item = new OrderStatusItem(orderIds[i],orderDates[i],orderStatus[i],cartDates[i],dispatchDates[i]);
                                            Orderlist.add(item);
                                        }
                                        // Refreshes the spinner only after the whole array has
                                        // parsed, keeping positions aligned with Orderlist.
                                        populateOrderSpinner();
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // An error only dismisses the dialog; the current list and spinner
                            // stay as they were.
                            progress.dismiss();
                        }
                    })
            {
                // Volley calls this when it sends the request, so emp_id holds whatever onCreate
                // read from the database by then. The customer id comes from the static field of
                // CRM_Tab_Activity_For_Employee.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("emp_id", emp_id);
                    params.put("cust_id", CRM_Tab_Activity_For_Employee.customerId);
                    return params;
                }

            };

            // Queued on the shared request queue; Volley delivers the listener callbacks later on
            // the main thread.
            VolleySingleton.getInstance(CRM_Order_Tracking.this).addToRequestQueue(postRequest);

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds every view before loadOrders and the listeners, since both the response path and the
     * item callback write to these fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crm_order_tracking);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setTitle("Order Tracking");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        db = new AttendanceDbHelper(this);
        spnForOrderStatus = (JRSpinner) findViewById(R.id.spinForOrderId);

        TextView textView_Customer_Value = (TextView) findViewById(R.id.textView_Customer_Value);

        cartImg = (ImageView) findViewById(R.id.imgview_Cart);
        placedImg = (ImageView) findViewById(R.id.imgview_Order_Placed);
        processImg = (ImageView) findViewById(R.id.imgview_Order_Process);
        CompletedImg = (ImageView) findViewById(R.id.imgview_Order_Completed);
        deliverdImg = (ImageView) findViewById(R.id.imgview_Order_Delivered);

        cartProgress = (ProgressBar) findViewById(R.id.progressBar_Cart);
        placedProgress = (ProgressBar) findViewById(R.id.progressBar_Order_Placed);
        processProgress = (ProgressBar) findViewById(R.id.progressBar_Order_Process);
        completedProgress = (ProgressBar) findViewById(R.id.progressBar_Order_Completed);

        cartTxt = (TextView) findViewById(R.id.textView_cart);
        cartDetailsTxt = (TextView) findViewById(R.id.textView_cart_details);
        placedTxt = (TextView) findViewById(R.id.textView_Order_Placed);
        placedDetailsTxt = (TextView) findViewById(R.id.textView_Order_PlacedDetails);
        processTxt = (TextView) findViewById(R.id.textView_Order_Process);
        processDetailsTxt = (TextView) findViewById(R.id.textView_Order_ProcessDetail);
        CompletedTxt = (TextView) findViewById(R.id.textView_Order_Completed);
        CompletedDetailsTxt = (TextView) findViewById(R.id.textView_Order_CompletedDetal);
        deliverdTxt = (TextView) findViewById(R.id.textView_Order_Delivered);
        deliverdDetailsTxt = (TextView) findViewById(R.id.textview_Order_DeliveredDetail);

        cartDate = (TextView) findViewById(R.id.textView_cart_detailsDate);
        placedDate = (TextView) findViewById(R.id.textView_Order_PlacedDetailsDate);
        processDate = (TextView) findViewById(R.id.textView_Order_ProcessDate);
        compeletedDate = (TextView) findViewById(R.id.textView_Order_CompletedDate);
        orderDate = (TextView) findViewById(R.id.textview_Order_DeliveredDate);

        // The customer's name and mobile come from static fields of CRM_Tab_Activity_For_Employee.
        textView_Customer_Value.setText(CRM_Tab_Activity_For_Employee.customerName+" ("+CRM_Tab_Activity_For_Employee.customerMobile+")");

        //Fetch the employee id from database
        try{
            // Only the first row of user_detail is read. With no row, emp_id and user_id keep
            // their previous values.
            Cursor cur = db.runQuery("select emp_id,office_id,user_id from user_detail");
            if (cur.moveToFirst()) {
                emp_id = cur.getString(cur.getColumnIndex("emp_id"));
                user_id = cur.getString(cur.getColumnIndex("user_id"));
            }
            cur.close();
        }catch (Exception e){e.printStackTrace();}

        // Runs after emp_id is read so that the request parameters carry it; the reply arrives
        // asynchronously.
        loadOrders();
        spnForOrderStatus.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {

                                                 }
                                             }
        );

        // Each selection cancels any running animation and resets all five stages to black
        // circles, empty bars and grey text, then shows the chosen order.
        spnForOrderStatus.setOnItemClickListener(new JRSpinner.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Bumped under the activity lock that the workers use, so each running worker
                // exits on its next check.
                synchronized (CRM_Order_Tracking.this) { animationRun++; }
                cartImg.setBackgroundResource(R.drawable.black_circle);
                placedImg.setBackgroundResource(R.drawable.black_circle);
                processImg.setBackgroundResource(R.drawable.black_circle);
                CompletedImg.setBackgroundResource(R.drawable.black_circle);
                deliverdImg.setBackgroundResource(R.drawable.black_circle);

                cartProgress.setProgress(0);
                completedProgress.setProgress(0);
                placedProgress.setProgress(0);
                processProgress.setProgress(0);

                processTxt.setTextColor(Color.parseColor("#757575"));
                processDetailsTxt.setTextColor(Color.parseColor("#757575"));
                processDate.setTextColor(Color.parseColor("#757575"));
                CompletedTxt.setTextColor(Color.parseColor("#757575"));
                CompletedDetailsTxt.setTextColor(Color.parseColor("#757575"));
                compeletedDate.setTextColor(Color.parseColor("#757575"));
                deliverdTxt.setTextColor(Color.parseColor("#757575"));
                deliverdDetailsTxt.setTextColor(Color.parseColor("#757575"));
                orderDate.setTextColor(Color.parseColor("#757575"));

                cartTxt.setTextColor(Color.parseColor("#757575"));
                cartDetailsTxt.setTextColor(Color.parseColor("#757575"));
                cartDate.setTextColor(Color.parseColor("#757575"));
                placedTxt.setTextColor(Color.parseColor("#757575"));
                placedDetailsTxt.setTextColor(Color.parseColor("#757575"));
                placedDate.setTextColor(Color.parseColor("#757575"));

                // Rows with an empty order id are left in the reset state.
                if(Orderlist.get(position).getOrderId().length()>0){
                    showOrderStatus(Orderlist.get(position).getOrderId());
                }
            }
        });

        // Runs before the reply arrives, so the spinner first shows the current Orderlist, which
        // is empty on a fresh instance; loadOrders refreshes it later.
        populateOrderSpinner();
    }
    //This is used to set the back buttion in toolbar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow is handled as back. The call still falls through to the superclass
        // and returns its result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
