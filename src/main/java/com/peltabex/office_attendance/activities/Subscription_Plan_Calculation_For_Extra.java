/*
 * Prices the addition of extra users to an existing subscription plan, then takes the user into
 * payment and records the payment result. onCreate reads the plan price, end date, extra-user
 * count and other plan data from static fields of Subscription_Plan_Add_User, and the employee
 * identifiers from the local user_detail table. It prorates a daily rate over the days left until
 * the plan ends, multiplies by the extra users, adds 18% GST and leaves the payable figure in
 * totalAmount. A coupon picked from the offer list resets that total and may discount it. The buy
 * card sends totalAmount to PaytmPayment for a checksum, and submitPayment later posts the gateway
 * fields together with the same totalAmount to the server.
 */
package com.peltabex.office_attendance.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltabex.office_attendance.model_classes.VolleySingleton;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.OfferItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class Subscription_Plan_Calculation_For_Extra extends AppCompatActivity
{
    /**
     * Payment helper bound to this activity; the buy card calls requestChecksum on it with the
     * computed total.
     */
    PaytmPayment paymentHandler;
    TextView subscriptionDaysText,numberUsersText,totalDayAmountText,subscriptionAmountText,gstText,gstCalText,
                     subCalText,companyText,basicPlanPriceText,fromDateText,toDateText,totalPayableText,dayWiseCalText;
    Button applyButton;
    Toolbar toolbar;
    RecyclerView offerList;
    Subscription_Plan_Calculation_For_Extra.OfferAdapter offerAdapter;
    TextView offerListLabel;
    ArrayList<OfferItem> offers = new ArrayList<>();
    AttendanceDbHelper database;
    ProgressBar progressBar;
    CardView buyCard;
    EditText gstNoEdit;
    /**
     * Static, so one value is shared by every instance of this screen and stays readable from
     * other classes; holds the period amount times the extra-user count, before GST.
     */
    public static Double subtotal = 0.0;
    /**
     * Static prorated charge for one user over the remaining days, rebuilt each time onCreate
     * runs.
     */
    public static Double periodAmount=0.0;
    Double discount =0.0;
    /**
     * The single payable figure that both the buy card and submitPayment read; it is set in
     * onCreate and rewritten by coupon clicks and applyDiscount.
     */
    Double totalAmount =0.0;
    Double gstAmount =0.0;
    String empId = "",officeId="",tkcId="";
    String gst_percentage="",gst1="",gst2="";
    String orderEmail="",orderId="",mobileNumber="";

    /**
     * Builds an order id by putting the tkcId read in onCreate in front of a second-resolution
     * US-locale timestamp, so ids from one tkcId differ only when the calls fall in different
     * seconds.
     */
    private String generateOrderId()
    {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String strDate = sdf.format(new Date());
        String Order_id = tkcId + strDate;
        Log.e("orderids", Order_id);
        return Order_id;
    }
    /**
     * Returns the whole days from str_date1 to str_date2, both in yyyy-MM-dd. The millisecond gap
     * is divided by a day's length and the fraction is cut off, so the first to the eleventh of a
     * month gives 10, and an earlier second date gives a negative count.
     */
    public int daysBetween(String str_date1, String str_date2)
    {
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date startDate = null;
        Date endDate = null;
        try {
            startDate = myFormat.parse(str_date1);
            endDate = myFormat.parse(str_date2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // If either date failed to parse, it is still null here and setTime throws; onCreate's
        // catch then absorbs the error, and every amount computed after this call stays unset.
        Calendar startCalendar = new GregorianCalendar();
        startCalendar.setTime(startDate);
        Calendar endCalendar = new GregorianCalendar();
        endCalendar.setTime(endDate);
        long diffInMillis = endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis();
        return (int) (diffInMillis / (1000 * 60 * 60 * 24f));
    }
    /**
     * Shows a modal message built from the plan-expired dialog layout with its text replaced;
     * because the dialog cannot be cancelled, the only way out is OK, which also leaves this
     * screen.
     */
    void showNoInternetDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_free_plan_expired);
            // The window size is set after setContentView so the dialog fills the screen width
            // rather than wrapping its content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(false);
            TextView msgTxt = (TextView) dialog.findViewById(R.id.txt_msg);
            Button okButton = (Button) dialog.findViewById(R.id.buttonOk);
            msgTxt.setText("Internet Not Available");
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    onBackPressed();
                }
            });
            dialog.show();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    /**
     * Posts the gateway's transaction fields, together with the plan data and totalAmount, to the
     * subscription-update endpoint, and shows a result dialog chosen by the server's status
     * string. A blocking progress dialog covers the screen until Volley reports success or error.
     */
    void submitPayment(String STATUS, String WALLET, String ORDERID, String TXNID, String TXNDATE, String TXNAMOUNT,
                              String RESPMSG, String RESPCODE, String PAYMENTMODE, String BANKTXNID, String CURRENCY, String GATEWAYNAME)
    {
        try {
            final ProgressDialog dialog = new ProgressDialog(this,R.style.MyAlertDialogStyle);
            dialog.setTitle("Processing");
            dialog.setMessage("Please wait...");
            dialog.setCancelable(false);
            dialog.show();
            StringRequest req1 = new StringRequest(Request.Method.POST, ApiUrls.updateSubscriptionPlanDetailUrl, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    // Dismisses the progress dialog before the local Dialog below takes over the
                    // name dialog inside this callback.
                    dialog.dismiss();
                    Log.e("RessUser", response);
                    try {
                        JSONObject obj = new JSONObject(response);
                        Dialog dialog;
                        // Status "true" shows a smiley and restarts the app flow at
                        // CheckPermission. Status "true_1" shows a sad face and only goes back.
                        // Any other status shows a sad face and also restarts. Every branch puts
                        // the server's msg text into the dialog.
                        if (obj.getString("status").equals("true")) {
                            dialog = new Dialog(Subscription_Plan_Calculation_For_Extra.this);
                            dialog.setContentView(R.layout.dialog_subscription_message);
                            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            dialog.setCancelable(false);
                            TextView msgTxt = (TextView) dialog.findViewById(R.id.txt_msg);
                            TextView titleTxt = (TextView) dialog.findViewById(R.id.txt_title);
                            ImageView emojiImg = (ImageView) dialog.findViewById(R.id.image);
                            emojiImg.setVisibility(View.VISIBLE);
                            emojiImg.setImageResource(R.drawable.smiley_img);
                            titleTxt.setText("MESSAGE");
                            msgTxt.setText(obj.getString("msg"));
                            Button okButton = (Button) dialog.findViewById(R.id.buttonOk);
                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // finishAffinity clears this task's activities, so starting
                                    // CheckPermission right after it leaves that screen as the
                                    // only one.
                                    finishAffinity();
                                    startActivity(new Intent(Subscription_Plan_Calculation_For_Extra.this,CheckPermission.class));
                                }
                            });
                        }
                        else if (obj.getString("status").equals("true_1"))
                        {
                            dialog = new Dialog(Subscription_Plan_Calculation_For_Extra.this);
                            dialog.setContentView(R.layout.dialog_subscription_message);
                            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            dialog.setCancelable(false);
                            TextView msgTxt = (TextView) dialog.findViewById(R.id.txt_msg);
                            TextView titleTxt = (TextView) dialog.findViewById(R.id.txt_title);
                            ImageView emojiImg = (ImageView) dialog.findViewById(R.id.image);
                            emojiImg.setVisibility(View.VISIBLE);
                            emojiImg.setImageResource(R.drawable.sad_emoji);
                            titleTxt.setText("MESSAGE");
                            msgTxt.setText(obj.getString("msg"));
                        Button okButton = (Button) dialog.findViewById(R.id.buttonOk);
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onBackPressed();
                            }
                        });
                    }
                        else
                        {
                            dialog = new Dialog(Subscription_Plan_Calculation_For_Extra.this);
                            dialog.setContentView(R.layout.dialog_subscription_message);
                            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            dialog.setCancelable(false);
                            TextView msgTxt = (TextView) dialog.findViewById(R.id.txt_msg);
                            TextView titleTxt = (TextView) dialog.findViewById(R.id.txt_title);
                            ImageView emojiImg = (ImageView) dialog.findViewById(R.id.image);
                            emojiImg.setVisibility(View.VISIBLE);
                            emojiImg.setImageResource(R.drawable.sad_emoji);
                            titleTxt.setText("MESSAGE");
                            msgTxt.setText(obj.getString("msg"));
                            Button okButton = (Button) dialog.findViewById(R.id.buttonOk);

                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finishAffinity();
                                    startActivity(new Intent(Subscription_Plan_Calculation_For_Extra.this, CheckPermission.class));
                                }
                            });
                        }
                        // One show call serves all three branches, because each branch assigns a
                        // fresh dialog.
                        dialog.show();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
                    Log.e("RessUser", "Error");
                    // Only the progress dialog is closed, so the user stays on this screen and can
                    // press buy again.
                    Toast.makeText(Subscription_Plan_Calculation_For_Extra.this, "Plan Updation Failed. Please Try Again...", Toast.LENGTH_SHORT).show();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("user_detail",Subscription_Plan_Add_User.userDetails.toString());
                    params.put("tkc_id",tkcId);
                    params.put("plan_id",Subscription_Plan_Add_User.subId);
                    params.put("amount",String.valueOf(totalAmount));
                    params.put("number_of_users",String.valueOf(Subscription_Plan_Add_User.selectedUserCount));
                    params.put("empid",empId);
                    params.put("status","1");
                    params.put("STATUS",STATUS);
                    params.put("WALLET",WALLET);
                    params.put("ORDERID",ORDERID);
                    params.put("TXNID",TXNID);
                    params.put("TXNDATE",TXNDATE);
                    params.put("TXNAMOUNT",TXNAMOUNT);
                    params.put("RESPMSG",RESPMSG);
                    params.put("RESPCODE",RESPCODE);
                    params.put("PAYMENTMODE",PAYMENTMODE);
                    params.put("BANKTXNID",BANKTXNID);
                    params.put("CURRENCY",CURRENCY);
                    params.put("GATEWAYNAME",GATEWAYNAME);
                    params.put("FLAGS","3");
                    return params;
                }
            };
            // Allows a 50-second timeout and one retry with no backoff growth, so the same POST
            // can reach the server twice.
            req1.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
            VolleySingleton.getInstance(this).addToRequestQueue(req1);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    /**
     * Treats discount_1 as a percentage of the current totalAmount. For example, "10" against
     * 354.0 gives a discount of 35.4, shows 318.60 and leaves totalAmount at 318.6. An empty
     * string, zero or a negative value changes nothing, and text that is not a number throws into
     * the catch. offerCode is received but not used here.
     */
    void applyDiscount(String discount_1,String offerCode)
    {
        try {
            if (discount_1.length() > 0) {
                if (Double.parseDouble(discount_1) > 0) {
                    Double discountPercent = Double.parseDouble(discount_1);
                    // The discount is kept in the field so it stays readable after the total has
                    // been reduced.
                    discount = (totalAmount * discountPercent) / 100;
                    totalPayableText.setText(getResources().getString(R.string.rupee_sign) + " " +
                            String.format("%.2f", (totalAmount - discount)));
                    totalAmount =totalAmount-discount;
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    /**
     * Binds OfferItem rows to code, description and apply views, and checks a coupon's
     * minimum-user and minimum-amount rules before it passes the coupon's percentage to
     * applyDiscount.
     */
    public class OfferAdapter extends RecyclerView.Adapter<OfferAdapter.OfferViewHolder>
    {
        private Context context;
        private ArrayList<OfferItem> offers;
        /**
         * Overwritten on every bind, so it ends up holding whichever row was bound last, not the
         * row the user tapped.
         */
        OfferItem selectedOffer;

        public OfferAdapter(Context context, ArrayList<OfferItem> offers)
        {
            this.context = context;
            this.offers = offers;

        }

        @Override
        public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.row_for_offer_list, parent, false);
            OfferViewHolder offerViewHolder = new OfferViewHolder(view);
            return offerViewHolder;
        }

        @Override
        public void onBindViewHolder(final OfferViewHolder holder, final int position)
        {

            try
            {
                // Reading by position fills this row's texts; the click handler below reads the
                // row again because the field will have changed by the time of the tap.
                this.selectedOffer = offers.get(position);
                holder.codeText.setText(selectedOffer.getOfferCode());
                holder.descriptionText.setText(selectedOffer.getOfferDescription());
                holder.applyText.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        try {
                            selectedOffer = offers.get(position);
                            String offerCode = "";
                            String discount = "";
                            Double userMax = 0.0, maxTransaction = 0.0;
                            // Each tap first rebuilds totalAmount from
                            // ShowSubscriptionPage.totalAmount plus this screen's GST, so tapping
                            // several coupons replaces the discount instead of stacking them.
                            totalAmount = ShowSubscriptionPage.totalAmount + gstAmount;
                            // Despite the local name, this is the coupon's minimum user count. A
                            // zero minimum means the coupon has no user condition, and the same
                            // holds for a zero minimum amount.
                            int maxUser = Integer.parseInt(selectedOffer.getMinimumUsers().toString().trim());
                            // The user count is taken from ShowSubscriptionPage's input field, not
                            // from the extra-user count this screen charges for; text that is not
                            // a number throws into the catch.
                            int selectedUser = Integer.parseInt(ShowSubscriptionPage.userCountInput.getText().toString().trim());
                            Double transactionAmount = Double.parseDouble(selectedOffer.getMinimumAmount().toString().trim());
                            Double totalPayableAmount = totalAmount;
                            // a coupon may require a minimum user count, a minimum payable amount, both or neither
                            if (maxUser == 0 && transactionAmount == 0.0)
                            {
                                discount = selectedOffer.getDiscountPercent().toString().trim();
                                offerCode=selectedOffer.getOfferCode().toString().trim();
                            }
                            else if (maxUser == 0 && transactionAmount > 0)
                            {
                                // Amount-only rule: with a 500 minimum, a payable 354.0 is refused
                                // with a toast and no discount is applied.
                                if(totalPayableAmount>=transactionAmount)
                                {
                                    discount = selectedOffer.getDiscountPercent().toString().trim();
                                    offerCode=selectedOffer.getOfferCode().toString().trim();
                                }
                                else
                                {
                                    Toast toast = Toast.makeText(context, "You are unable to select this coupon", Toast.LENGTH_SHORT);
                                    toast.show();
                                    return;
                                }
                            }
                            else if (maxUser > 0 && transactionAmount == 0.0)
                            {
                                // User-only rule: with a minimum of 2, an entered count of 3
                                // qualifies.
                                if (selectedUser >= maxUser)
                                {
                                    discount = selectedOffer.getDiscountPercent().toString().trim();
                                    offerCode=selectedOffer.getOfferCode().toString().trim();
                                }
                                else
                                    {
                                    Toast toast = Toast.makeText(context, "You are unable to select this coupon", Toast.LENGTH_SHORT);
                                    toast.show();
                                        return;
                                }

                            }
                            else if (maxUser > 0 && transactionAmount > 0)
                            {
                                // Both rules must hold; failing either one shows the toast and
                                // returns before any discount is applied.
                                if (selectedUser >= maxUser)
                                {
                                    if(totalPayableAmount>=transactionAmount)
                                    {
                                        discount = selectedOffer.getDiscountPercent().toString().trim();
                                        offerCode=selectedOffer.getOfferCode().toString().trim();
                                    }
                                    else{
                                        Toast toast = Toast.makeText(context, "You are not applicable to select this coupon", Toast.LENGTH_SHORT);
                                        toast.show();
                                        return;
                                    }
                                }
                                else{
                                    Toast toast = Toast.makeText(context, "You are not applicable to select this coupon", Toast.LENGTH_SHORT);
                                    toast.show();
                                    return;
                                }
                            }
                            else
                            {
                                return;
                            }

                            applyDiscount(discount, offerCode);
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                            Log.e("MsgError", ex.getMessage());
                        }
                    }
                });
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        @Override
        public int getItemCount()
        {
            return offers.size();
        }

        /**
         * Caches the three row views once per holder, so binding does not repeat the lookups.
         */
        public class OfferViewHolder extends RecyclerView.ViewHolder
        {
            TextView descriptionText;
            TextView codeText;
            TextView applyText;
            public OfferViewHolder(View itemView)
            {
                super(itemView);
                descriptionText=(TextView)itemView.findViewById(R.id.txtOfferDescription);
                codeText=(TextView)itemView.findViewById(R.id.txtCoupanCode);
                applyText=(TextView)itemView.findViewById(R.id.txtApply);
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription_plan_calculation_for_extra);
        applyButton = (Button) findViewById(R.id.btn_apply);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Payment");
        paymentHandler = new PaytmPayment(this);
        subscriptionDaysText = (TextView) findViewById(R.id.txtSubscriptionDays) ;
        numberUsersText = (TextView) findViewById(R.id.txtNumberUser) ;
        totalDayAmountText = (TextView) findViewById(R.id.txtTotalDayAmount) ;

        dayWiseCalText = (TextView) findViewById(R.id.txt_sub_cal_day_wise);
        gstNoEdit = (EditText) findViewById(R.id.edit_gst_no);
        subCalText = (TextView) findViewById(R.id.txt_sub_cal) ;
        companyText = (TextView) findViewById(R.id.txt_company) ;
        basicPlanPriceText = (TextView) findViewById(R.id.txtBasicPlanPrice) ;
        fromDateText = (TextView) findViewById(R.id.txtFromDate) ;
        toDateText = (TextView) findViewById(R.id.txtToDate) ;

        subscriptionAmountText = (TextView) findViewById(R.id.txtSubscriptionAmount) ;
        gstText = (TextView) findViewById(R.id.txtGst);
        gstCalText=(TextView) findViewById(R.id.txt_gst_cal);
        totalPayableText = (TextView) findViewById(R.id.txtTotalPayableAmount) ;
        offerListLabel=(TextView) findViewById(R.id.txtOfferList);
        progressBar=(ProgressBar) findViewById(R.id.progress_barWhileProcess);
        buyCard=(CardView)findViewById(R.id.btnBuy);
        database=new AttendanceDbHelper(this);
        // Only the first row of the table is read. If the table is empty, empId, officeId, tkcId
        // and mobileNumber keep their empty-string defaults, and the order id and payment request
        // then use those empty values.
        String query = "select mobile_number,name,tkcid,emp_id,office_id,main_designation_id,user_id from user_detail";
        try
        {
            Cursor cursor = database.runQuery(query);
            if (cursor.moveToFirst())
            {
                empId=cursor.getString(cursor.getColumnIndex("emp_id"));
                officeId=cursor.getString(cursor.getColumnIndex("office_id"));
                tkcId=cursor.getString(cursor.getColumnIndex("tkcid"));
                mobileNumber=cursor.getString(cursor.getColumnIndex("mobile_number"));
            }
            cursor.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        try
        {
            gstNoEdit.setText(Subscription_Plan_Add_User.gstNo);
            companyText.setText("Company-" + Subscription_Plan_Add_User.companyName);
            fromDateText.setText("(" + Subscription_Plan_Add_User.fromDate);
            toDateText.setText(Subscription_Plan_Add_User.toDate + ")");
            basicPlanPriceText.setText(getResources().getString(R.string.rupee_sign) + " " + Subscription_Plan_Add_User.planActualPrice + " Per Month");
            String crntDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
            // Counts the days from today to the plan's end date, both as yyyy-MM-dd strings.
            int days = daysBetween(crntDate, Subscription_Plan_Add_User.toDate);
            // A plan ending today would give 0 days and a zero charge, so at least one day is
            // always billed.
            days = days==0?1:days;
            // The monthly price is spread over a fixed 30-day month. A price of "300" with 10 days
            // left gives 10.0 per day and a periodAmount of 100.0.
            periodAmount = (Double.parseDouble(Subscription_Plan_Add_User.planActualPrice)/30)*days;
            dayWiseCalText.setText(Double.parseDouble(Subscription_Plan_Add_User.planActualPrice)/30+"X"+days);
            // Continuing the example, 3 extra users give a subtotal of 300.0.
            subtotal=periodAmount * Subscription_Plan_Add_User.extraUsers;
            subscriptionAmountText.setText(getResources().getString(R.string.rupee_sign) + " " +String.format("%.2f",subtotal));

            // GST is a flat 18% of the subtotal; 300.0 gives 54.0 and a payable total of 354.0.
            gstAmount = (subtotal* 18) / 100;
            gstText.setText(getResources().getString(R.string.rupee_sign)+" "+String.format("%.2f",gstAmount));
            gstCalText.setText("18% of "+String.format("%.2f",subtotal));
            totalPayableText.setText(getResources().getString(R.string.rupee_sign)+ " " +
                    String.format("%.2f", (subtotal + gstAmount)));
            // This becomes the starting totalAmount, which a coupon click later resets from
            // ShowSubscriptionPage instead.
            totalAmount = (subtotal+ gstAmount);

            subCalText.setText("(" + Subscription_Plan_Add_User.extraUsers + "X" + String.format("%.2f",periodAmount) + ")");
            subscriptionDaysText.setText("" + days);
            numberUsersText.setText("" + Subscription_Plan_Add_User.extraUsers);
            // Unlike the other amounts, this one is shown without two-decimal formatting.
            totalDayAmountText.setText(getResources().getString(R.string.rupee_sign) + " " + periodAmount);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        offerList=(RecyclerView)findViewById(R.id.recyclerViewForOfferList);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        offerList.setLayoutManager(linearLayoutManager);
        // The adapter keeps a reference to the same offers list, so anything later added to that
        // list shows up once the adapter is notified.
        offerAdapter=new OfferAdapter(this,offers);
        offerList.setAdapter(offerAdapter);

        buyCard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // Payment starts only when the user details from the earlier screen are
                    // non-empty, because submitPayment later sends that same data.
                    if(Subscription_Plan_Add_User.userDetails.length()>0)
                    {
                        // The id is kept in orderId so it stays available after the checksum
                        // request has been sent.
                        orderId = generateOrderId();
                        // Builds an email-shaped string from the extra-user count rather than from
                        // any stored address.
                        orderEmail="1_"+Subscription_Plan_Add_User.extraUsers+"@gmail.com";
                        // Sends totalAmount as it stands at the moment of the tap, which includes
                        // any coupon that was applied.
                        paymentHandler.requestChecksum("2",orderEmail,"",orderId,tkcId,String.valueOf(totalAmount),"",mobileNumber);
                    }
                    else
                    {
                        Toast.makeText(Subscription_Plan_Calculation_For_Extra.this,"Users not available.",Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });
        gstNoEdit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Shows the cursor only after a tap, so the GST field does not look active when
                // the screen first opens.
                gstNoEdit.setCursorVisible(true);
            }
        });
        DeviceStateHelper DeviceStateHelper=new DeviceStateHelper();
        // Runs after every view has been set up, so even an offline launch fills the screen before
        // the dialog sends the user back.
        if(!DeviceStateHelper.isNetworkAvailable())
        {
            showNoInternetDialog();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar's up arrow behaves like the back button, because setDisplayHomeAsUpEnabled
        // was turned on in onCreate.
        int id=item.getItemId();
        if(id==android.R.id.home)
        {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
