/*
 * Activity that shows the price of a chosen subscription, lets the user apply a discount coupon
 * and enter an optional GST number, then passes the payable total to paymentHandler and posts the
 * final plan details to the server. The plan, user count, dates and base amount come from static
 * fields of ShowSubscriptionPage, and the user's ids come from the first row of the local
 * user_detail table. Coupons arrive in two ways: CouponAdapter lists those fetched by
 * fetchCoupons, and applyCoupon checks a typed code. Both paths run the same user-count and
 * minimum-amount test and then call applyDiscount, which recomputes baseAmount, gstAmount and
 * payableTotal at 18% GST. The buy click builds userStatusList and orderId, which
 * submitSubscription later sends along with the transaction fields it is given.
 */
package com.peltabex.office_attendance.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.OfferItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The amount fields below are shared by onCreate, the cancel listener, applyDiscount,
 * showPriceDetails and submitSubscription, so each of them reads whatever the last coupon action
 * left behind.
 */
public class Subscription_Plan_Calculation extends AppCompatActivity {
    Toolbar toolbar;
    PaytmPayment paymentHandler;
    EditText couponEdit, gstEdit;
    Button applyButton;
    TextView totalPayableText, subCalculationText, companyText, fromDateText, toDateText, subscriptionAmountText, gstText, couponText,planText,toDateDetailText,fromDateDetailText,userCountText,basicPriceText,subscriptionPriceDetailText,subscriptionPriceText;
    TextView couponDetailText,couponNameText,grandTotalText,amountText,couponAmountText,monthCountText,gstDetailsText,gstAmountDetailText;
    TextView gstValueText, couponValueText,offerListText;
    /**
     * Recompiled on every isValidGstNumber call; the fields only keep the most recent pattern and
     * matcher.
     */
    Pattern gstPattern;
    Matcher gstMatcher;
    LinearLayout couponLayout,couponDialogLayout;
    CardView couponCard;
    ImageView cancelImage;
    LinearLayout couponContainer;
    ProgressBar progressBar;
    RecyclerView offerList;
    CardView buyCard;
    AttendanceDbHelper databaseHelper;
    TextView detailsButton;
    CouponAdapter offerAdapter;
    /**
     * Built on each buy click from ShowSubscriptionPage.employeeList and serialised by
     * submitSubscription's getParams, so a buy click must run before submitSubscription sends its
     * request.
     */
    JSONArray userStatusList;
    /**
     * The same list object is handed to every CouponAdapter, and fetchCoupons appends to it, so
     * the adapter always reads the items the activity holds.
     */
    ArrayList<OfferItem> coupons = new ArrayList<OfferItem>();
    /**
     * appliedCouponName and appliedCouponPercent stay empty while no coupon is applied;
     * showPriceDetails decides whether to show the coupon rows by testing whether
     * appliedCouponPercent is empty.
     */
    String tkcId = "",lastResponse = "0",mobileNumber = "",empId="",officeId="",userEmail="",appliedCouponName="",appliedCouponPercent="",orderId = "",startDate="",endDate = "";
    /**
     * baseAmount is the subscription amount after any discount and before GST, gstAmount is 18% of
     * baseAmount, and payableTotal is their sum; discountAmount keeps the last discount even after
     * a coupon is removed.
     */
    Double discountAmount = 0.00,payableTotal = 0.00,baseAmount = 0.00, gstAmount = 0.00;
    /**
     * Filled only in submitSubscription as payableTotal with two decimals, and sent as
     * payable_amount.
     */
    String payableAmountText = "0.00";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription_plan_calculation);

        couponEdit = (EditText) findViewById(R.id.txt_editcoupon);
        applyButton = (Button) findViewById(R.id.btn_apply);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Payment");

        // Created once per activity with this activity passed in; the buy click later calls its
        // requestChecksum.
        paymentHandler = new PaytmPayment(this);
        cancelImage = (ImageView) findViewById(R.id.img_cancel);
        gstEdit = (EditText) findViewById(R.id.edit_gst_no);
        subCalculationText = (TextView) findViewById(R.id.txt_sub_cal);
        companyText = (TextView) findViewById(R.id.txt_company);
        fromDateText = (TextView) findViewById(R.id.txtFromDate);
        toDateText = (TextView) findViewById(R.id.txtToDate);
        gstValueText = (TextView) findViewById(R.id.txtGstvalue);
        couponValueText = (TextView) findViewById(R.id.txtCouponValue);
        couponLayout = (LinearLayout) findViewById(R.id.linear_coupon);
        couponCard = (CardView) findViewById(R.id.cardview_coupon);
        subscriptionAmountText = (TextView) findViewById(R.id.txtSubscriptionAmount);
        gstText = (TextView) findViewById(R.id.txtGst);
        totalPayableText = (TextView) findViewById(R.id.txtTotalPayableAmount);
        couponText = (TextView) findViewById(R.id.txtcoupon);
        offerListText = (TextView) findViewById(R.id.txtOfferList);
        couponContainer = (LinearLayout) findViewById(R.id.LinearCoupon);
        progressBar = (ProgressBar) findViewById(R.id.progress_barWhileProcess);
        buyCard = (CardView) findViewById(R.id.btnBuy);
        detailsButton = (TextView) findViewById(R.id.txt_view);

        // Any exception in this block, for instance a non-numeric selectedPlanPriceText, skips the
        // remaining lines, but the assignments made before the failing line stay in effect.
        try {
            gstEdit.setText(ShowSubscriptionPage.gstNumber);
            companyText.setText("Company-" + ShowSubscriptionPage.companyName);
            fromDateText.setText("(" + ShowSubscriptionPage.currentDate);
            toDateText.setText(ShowSubscriptionPage.planEndDate + ")");
            subscriptionAmountText.setText(getResources().getString(R.string.rupee_sign) + " " + String.format("%.2f", ShowSubscriptionPage.totalAmount));
            baseAmount = ShowSubscriptionPage.totalAmount;
            // GST is a flat 18% of the undiscounted total: a total of 1000.00 gives 180.00 GST and
            // a payable 1180.00.
            gstAmount = (ShowSubscriptionPage.totalAmount * 18) / 100;
            gstText.setText(getResources().getString(R.string.rupee_sign) + " " + String.format("%.2f", gstAmount));
            totalPayableText.setText(getResources().getString(R.string.rupee_sign) + " " + String.format("%.2f", ShowSubscriptionPage.totalAmount + gstAmount));
            payableTotal = ShowSubscriptionPage.totalAmount + gstAmount;
            // Shows the price breakdown as users X per-user price X months, for example 5 users at
            // 100 for 2 months reads "(5X100.00X2)".
            subCalculationText.setText("(" + ShowSubscriptionPage.userCountValue + "X" + String.format("%.2f", Double.parseDouble(ShowSubscriptionPage.selectedPlanPriceText)) + "X" + ShowSubscriptionPage.selectedMonths + ")");
            gstValueText.setText("18% of " + getResources().getString(R.string.rupee_sign) + " " + String.format("%.2f", baseAmount));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        databaseHelper = new AttendanceDbHelper(this);
        try {
            // Only the first row is read and only four of the selected columns are used.
            Cursor cursorPersonDetails = databaseHelper.runQuery("select mobile_number,name,tkcid,emp_id,office_id,main_designation_id,user_id from user_detail");
            // With an empty table the ids stay empty strings, and fetchCoupons and the order id
            // use those empty values.
            if (cursorPersonDetails.moveToFirst()) {
                empId = cursorPersonDetails.getString(cursorPersonDetails.getColumnIndex("emp_id"));
                officeId = cursorPersonDetails.getString(cursorPersonDetails.getColumnIndex("office_id"));
                tkcId = cursorPersonDetails.getString(cursorPersonDetails.getColumnIndex("tkcid"));
                mobileNumber = cursorPersonDetails.getString(cursorPersonDetails.getColumnIndex("mobile_number"));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        offerList = (RecyclerView) findViewById(R.id.recyclerViewForOfferList);
        LinearLayoutManager gridLayoutManager = new LinearLayoutManager(this);
        offerList.setLayoutManager(gridLayoutManager);
        // The adapter starts on the still-empty coupons list; fetchCoupons fills that list when
        // its response arrives.
        offerAdapter = new CouponAdapter(this, coupons);
        offerList.setAdapter(offerAdapter);

        // Coupons are only fetched when a network is available; otherwise a dialog is shown whose
        // OK button leaves the screen.
        if(new DeviceStateHelper().isNetworkAvailable())
        {
            fetchCoupons();
        }
        else {
            showNoInternetDialog();
        }

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // A blank or whitespace-only code never reaches the server.
               if (couponEdit.getText().toString().trim().length() > 0)
               {
                   applyCoupon();
               }
               else
               {
                   Toast.makeText(Subscription_Plan_Calculation.this, "Please enter coupon code.", Toast.LENGTH_SHORT).show();
               }
            }
        });

        detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPriceDetails();
            }
        });

        buyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    // A fresh order id is made on every tap, even when the GST or user checks
                    // below stop the payment.
                    orderId = generateOrderId();

                    // Each employee becomes an object with emp_id, ofc_id and status; an empty
                    // employee list leaves userStatusList empty, which blocks payment below.
                    if(ShowSubscriptionPage.employeeList.size()>0)
                    {
                        userStatusList = new JSONArray();
                        for(int j =0;j<ShowSubscriptionPage.employeeList.size();j++)
                        {
                            JSONObject jsonObject = new JSONObject();
                            try {

                                // A JSONException from any of these puts skips only this employee,
                                // so userStatusList can end up shorter than employeeList.
                                jsonObject.put("emp_id",ShowSubscriptionPage.employeeList.get(j).getEmpId());
                                jsonObject.put("ofc_id",ShowSubscriptionPage.employeeList.get(j).getOfficeId());
                                jsonObject.put("status",ShowSubscriptionPage.employeeList.get(j).getStatus());
                                userStatusList.put(jsonObject);
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    else
                    {
                        userStatusList = new JSONArray();
                    }

                    // A non-blank GST number must pass both the length check and the pattern
                    // check; a blank one is allowed and paid for without GST details.
                    if (gstEdit.getText().toString().trim().length() > 0)
                    {
                        // The pattern in isValidGstNumber also spans exactly 15 characters, so
                        // this check only chooses which toast is shown earlier.
                        if (gstEdit.getText().toString().trim().length() == 15) {
                            if(isValidGstNumber(gstEdit.getText().toString().trim()))
                            {
                                if(userStatusList.length()>0)
                                {
                                    // userEmail is "1_" followed by the typed user count and a
                                    // fixed domain suffix, so 5 users gives a value beginning
                                    // "1_5".
                                    userEmail = "1_"+ShowSubscriptionPage.userCountInput.getText().toString().trim()+"@gmail.com";
                                    // The first argument is "1" on this path, where a valid GST
                                    // number was given. The amount is String.valueOf of a Double,
                                    // so 1062 is passed as "1062.0", unlike the "%.2f" form sent
                                    // by submitSubscription.
                                    paymentHandler.requestChecksum("1",userEmail,"",orderId,tkcId,String.valueOf(payableTotal),"",mobileNumber);
                                }
                                else
                                {
                                    Toast.makeText(Subscription_Plan_Calculation.this, "Users not available.", Toast.LENGTH_SHORT).show();
                                }
                            }
                            else {
                                Toast.makeText(Subscription_Plan_Calculation.this, "Please enter valid GST Number.", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(Subscription_Plan_Calculation.this, "Please enter valid GST Number.", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        // Clears whitespace-only input so that submitSubscription later sends an
                        // empty gst_number.
                        gstEdit.setText("");

                        if(userStatusList.length()>0)
                        {
                            userEmail = "1_"+ShowSubscriptionPage.userCountInput.getText().toString().trim()+"@gmail.com";
                            // Same call as the GST path except the first argument is "2", marking
                            // the no-GST case.
                            paymentHandler.requestChecksum("2",userEmail,"",orderId,tkcId,String.valueOf(payableTotal),"",mobileNumber);
                        }
                        else
                        {
                            Toast.makeText(Subscription_Plan_Calculation.this, "Users not available.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

            gstEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Makes the cursor visible on tap; the field may have its cursor hidden by its
                    // layout.
                    gstEdit.setCursorVisible(true);
                }
            });

            cancelImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing a coupon restores every amount to the undiscounted figures computed
                    // in onCreate.
                    couponText.setText("");

                    // The text was emptied just above, so this check always hides the cancel icon.
                    if (couponText.getText().length() > 0) {
                        cancelImage.setVisibility(View.VISIBLE);
                    } else {
                        cancelImage.setVisibility(View.GONE);
                    }

                    subscriptionAmountText.setText(getResources().getString(R.string.rupee_sign) + " " + String.format("%.2f", ShowSubscriptionPage.totalAmount));
                    // Same 18% rule as onCreate, based on the full
                    // ShowSubscriptionPage.totalAmount.
                    gstAmount = (ShowSubscriptionPage.totalAmount * 18) / 100;
                    gstText.setText(getResources().getString(R.string.rupee_sign) + " " + String.format("%.2f", gstAmount));
                    totalPayableText.setText(getResources().getString(R.string.rupee_sign) + " " + String.format("%.2f", ShowSubscriptionPage.totalAmount + gstAmount));
                    payableTotal = ShowSubscriptionPage.totalAmount + gstAmount;

                    subCalculationText.setText("(" + ShowSubscriptionPage.userCountValue + "X" + String.format("%.2f", Double.parseDouble(ShowSubscriptionPage.selectedPlanPriceText)) + "X" + ShowSubscriptionPage.selectedMonths + ")");

                    // Clearing appliedCouponPercent is what makes showPriceDetails hide the coupon
                    // rows; discountAmount is left unchanged because it is only shown while a
                    // percent is set.
                    appliedCouponName = "";
                    appliedCouponPercent = "";
                    couponValueText.setText("");
                    couponLayout.setVisibility(View.GONE);
                    baseAmount = ShowSubscriptionPage.totalAmount;
                    gstValueText.setText("18% of " + getResources().getString(R.string.rupee_sign) + " " + String.format("%.2f", baseAmount));
                }
            });
    }

    /**
     * Lists the fetched coupons; tapping a row's apply text runs the same eligibility test as
     * applyCoupon, after a one-second progress dialog, using the row's own coupon fields instead
     * of a server lookup.
     */
    public class CouponAdapter extends RecyclerView.Adapter {
        /**
         * Holds the most recently bound item and is reassigned to the clicked item inside the
         * click listener; the delayed Runnable reads this field, not a local copy.
         */
        OfferItem coupon;
        private ArrayList<OfferItem> coupons;
        private Context context;

        public CouponAdapter(Context context, ArrayList<OfferItem> coupons) {
            this.context = context;
            this.coupons = coupons;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses the same layout, so viewType is ignored.
            return createOfferView(parent, viewType);
        }

        public OfferViewHolder createOfferView(ViewGroup parent, int viewType) {
            OfferViewHolder viewHolder;
            // attachToRoot is false because RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_for_offer_list, parent, false);
            viewHolder = new OfferViewHolder(view);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindOfferView((OfferViewHolder) holder, position);
        }

        /**
         * Fills a row from the coupon at position and sets a new click listener on each bind, so a
         * recycled holder takes on the listener of its current position.
         */
        public void bindOfferView(OfferViewHolder holder, final int position) {
            try {
                coupon = coupons.get(position);
                holder.couponCodeText.setText(coupon.getCouponCode());
                holder.descriptionText.setText(coupon.getDescription());

                holder.applyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        try
                        {
                            coupon = coupons.get(position);
                            // The dialog is created before the type check but shown only on the
                            // paths that go on to test the coupon.
                            final ProgressDialog dialog = new ProgressDialog(Subscription_Plan_Calculation.this, R.style.MyAlertDialogStyle);
                            // Coupon type "1" applies only when usertype is "0"; any other coupon
                            // type skips the usertype check and goes straight to the eligibility
                            // test.
                            if(coupon.getCouponType().equals("1"))
                            {
                                if(coupon.getUserType().equals("0"))
                                {
                                    dialog.setTitle("Processing");
                                    dialog.setMessage("Please wait...");
                                    dialog.setCancelable(false);
                                    dialog.show();

                                    // The Handler is bound to the thread running onClick, so the
                                    // Runnable runs there one second later while the
                                    // non-cancelable dialog stays up.
                                    final Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // couponText holds the currently applied code, so
                                            // tapping the coupon already shown only raises a
                                            // toast.
                                            if (!couponText.getText().toString().trim().equals(coupon.getCouponCode())) {
                                                Double conditionTwo = 0.00, discountPercent = 0.00;

                                                // Every check starts from the undiscounted total, so
                                                // swapping coupons never stacks discounts.
                                                baseAmount = ShowSubscriptionPage.totalAmount;
                                                // conditionOne is the minimum number of users, conditionTwo the minimum subscription amount
                                                int conditionOne = Integer.parseInt(coupon.getConditionOne().toString().trim());
                                                int userCount = Integer.parseInt(ShowSubscriptionPage.userCountInput.getText().toString().trim());
                                                conditionTwo = Double.parseDouble(coupon.getConditionTwo().toString().trim());
                                                Double following = baseAmount;

                                                // A zero condition means no limit. Example:
                                                // condition_one 5 and condition_two 2000 with 6
                                                // users and a 1500 total fails the amount test and
                                                // only shows a toast. If either condition is
                                                // negative, no branch matches and nothing happens.
                                                if (conditionOne == 0 && conditionTwo == 0) {
                                                    applyDiscount(coupon.getDiscountPercent().toString().trim(), coupon.getCouponCode().toString().trim());
                                                } else if (conditionOne == 0 && conditionTwo > 0) {
                                                    if (following >= conditionTwo) {
                                                        applyDiscount(coupon.getDiscountPercent().toString().trim(), coupon.getCouponCode().toString().trim());
                                                    } else {
                                                        Toast.makeText(Subscription_Plan_Calculation.this, "You are unable to select this coupon", Toast.LENGTH_SHORT).show();
                                                    }
                                                } else if (conditionOne > 0 && conditionTwo == 0) {
                                                    if (userCount >= conditionOne) {
                                                        applyDiscount(coupon.getDiscountPercent().toString().trim(), coupon.getCouponCode().toString().trim());
                                                    } else {
                                                        Toast.makeText(Subscription_Plan_Calculation.this, "You are unable to select this coupon", Toast.LENGTH_SHORT).show();
                                                    }
                                                } else if (conditionOne > 0 && conditionTwo > 0) {
                                                    if (userCount >= conditionOne && following >= conditionTwo) {
                                                        applyDiscount(coupon.getDiscountPercent().toString().trim(), coupon.getCouponCode().toString().trim());
                                                    } else {
                                                        Toast.makeText(Subscription_Plan_Calculation.this, "You are not applicable to select this coupon", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            } else {
                                                Toast.makeText(Subscription_Plan_Calculation.this, "This coupon is already applied.", Toast.LENGTH_SHORT).show();
                                            }
                                            // Dismissed at the end of the Runnable on every
                                            // branch, applied or refused.
                                            dialog.dismiss();
                                        }
                                    }, 1000);
                                }
                                else
                                {
                                    // Type "1" coupons with any usertype other than "0" are
                                    // refused without showing the progress dialog.
                                    Toast.makeText(Subscription_Plan_Calculation.this, "This coupon will apply only for new users.", Toast.LENGTH_SHORT).show();
                                }
                            }
                            else
                            {
                                // Non-type-"1" coupons go through the same delayed test as above
                                // with no usertype restriction.
                                dialog.setTitle("Processing");
                                dialog.setMessage("Please wait...");
                                dialog.setCancelable(false);
                                dialog.show();

                                final Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Same already-applied check as the type "1" path.
                                        if (!couponText.getText().toString().trim().equals(coupon.getCouponCode())) {
                                            Double conditionTwo = 0.00, discountPercent = 0.00;

                                            baseAmount = ShowSubscriptionPage.totalAmount;
                                            int conditionOne = Integer.parseInt(coupon.getConditionOne().toString().trim());
                                            int userCount = Integer.parseInt(ShowSubscriptionPage.userCountInput.getText().toString().trim());
                                            conditionTwo = Double.parseDouble(coupon.getConditionTwo().toString().trim());
                                            Double following = baseAmount;

                                            // Same four-case eligibility rules as the type "1"
                                            // path, with zero meaning no limit.
                                            if (conditionOne == 0 && conditionTwo == 0) {
                                                applyDiscount(coupon.getDiscountPercent().toString().trim(), coupon.getCouponCode().toString().trim());
                                            } else if (conditionOne == 0 && conditionTwo > 0) {
                                                if (following >= conditionTwo) {
                                                    applyDiscount(coupon.getDiscountPercent().toString().trim(), coupon.getCouponCode().toString().trim());
                                                } else {
                                                    Toast.makeText(Subscription_Plan_Calculation.this, "You are unable to select this coupon", Toast.LENGTH_SHORT).show();
                                                }
                                            } else if (conditionOne > 0 && conditionTwo == 0) {
                                                if (userCount >= conditionOne) {
                                                    applyDiscount(coupon.getDiscountPercent().toString().trim(), coupon.getCouponCode().toString().trim());
                                                } else {
                                                    Toast.makeText(Subscription_Plan_Calculation.this, "You are unable to select this coupon", Toast.LENGTH_SHORT).show();
                                                }
                                            } else if (conditionOne > 0 && conditionTwo > 0) {
                                                if (userCount >= conditionOne && following >= conditionTwo) {
                                                    applyDiscount(coupon.getDiscountPercent().toString().trim(), coupon.getCouponCode().toString().trim());
                                                } else {
                                                    Toast.makeText(Subscription_Plan_Calculation.this, "You are not applicable to select this coupon", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        } else {
                                            Toast.makeText(Subscription_Plan_Calculation.this, "This coupon is already applied.", Toast.LENGTH_SHORT).show();
                                        }
                                        // Dismissed on every branch of this Runnable as well.
                                        dialog.dismiss();
                                    }
                                }, 1000);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Exceptions thrown while setting up the click are logged here; those
                            // raised later inside a Runnable are not caught by this block.
                            Log.e("MsgError", e.getMessage());
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Reads the activity's coupons list, so the count follows whatever fetchCoupons has
            // appended.
            return coupons.size();
        }

        /**
         * Caches the three row views once per inflated row so binding avoids repeated lookups.
         */
        public class OfferViewHolder extends RecyclerView.ViewHolder {
            TextView descriptionText,couponCodeText,applyText;

            public OfferViewHolder(View itemView)
            {
                super(itemView);

                descriptionText = (TextView) itemView.findViewById(R.id.txtOfferDescription);
                couponCodeText = (TextView) itemView.findViewById(R.id.txtCoupanCode);
                // The apply text acts as the row's button; bindOfferView attaches its listener.
                applyText = (TextView) itemView.findViewById(R.id.txtApply);
            }
        }
    }

    /**
     * Posts emp_id and tkc_id to the offer list URL and appends each returned coupon to coupons.
     * The coupon card is shown only when the record array is non-empty and status is "true".
     */
    private void fetchCoupons() {
        try {
            final ProgressDialog dialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);
            dialog.setTitle("Processing");
            dialog.setMessage("Please wait...");
            dialog.setCancelable(false);
            // Non-cancelable, so the user waits for either the response or the error callback,
            // both of which dismiss it.
            dialog.show();
            StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.getOfferListUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String Response) {
                    // Dismissed before parsing, so a parse failure does not leave the dialog open.
                    dialog.dismiss();
                    Log.e("RessUser", Response);

                    try {
                        JSONObject obj = new JSONObject(Response);
                        String status = obj.getString("status");
                        // status is compared as the string "true"; any other value hides the
                        // coupon card.
                        if (status.equals("true")) {
                            // record is read as a string and parsed again, so the server sends the
                            // array as a JSON string or an array that getString turns into its
                            // text.
                            JSONArray jsonArray = new JSONArray(obj.getString("record"));
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jObj = jsonArray.getJSONObject(i);
                                    // The nine OfferItem arguments follow the server keys in this
                                    // order: id, code, description, percent, discount type,
                                    // condition one, condition two, coupon type and usertype. A
                                    // missing key throws and stops the loop, and the empty catch
                                    // below leaves the card as it was.
                                    coupons.add(new OfferItem(jObj.getString("coupan_id"), jObj.getString("coupan_code"), jObj.getString("discount_description"),jObj.getString("discount_per"),jObj.getString("discount_type"),jObj.getString("condition_one"),jObj.getString("condition_two"),jObj.getString("coupon_type"),jObj.getString("usertype")));
                                }
                                couponCard.setVisibility(View.VISIBLE);
                            } else {
                                couponCard.setVisibility(View.GONE);
                            }
                            // A new adapter over the same list replaces the one set in onCreate so
                            // the rows are redrawn.
                            if (!coupons.isEmpty()) {
                                offerAdapter = new CouponAdapter(Subscription_Plan_Calculation.this, coupons);
                                offerList.setAdapter(offerAdapter);
                            }
                        }
                        else {
                            couponCard.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
                    Log.e("RessUser", "Error");
                }
            })
            {
                @Override
                protected Map<String, String> getParams() {

                    // Volley sends these as form fields of the POST body.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("emp_id",empId);
                    params.put("tkc_id",tkcId);

                    return params;
                }
            };
            // Allows 50 seconds per attempt with Volley's default retry count and backoff
            // multiplier.
            request.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Requests go through the app-wide queue held by VolleySingleton.
            VolleySingleton.getInstance(this).addToRequestQueue(request);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the typed code through AttendanceApiTask and, for each returned record, runs the same
     * eligibility test as the coupon list before calling applyDiscount.
     */
    private void applyCoupon() {
        // The task receives this activity and a fixed request code; the trimmed coupon code is
        // passed through execute at the end.
        new AttendanceApiTask(Subscription_Plan_Calculation.this, 133) {
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // The task's own progress dialog is dismissed here, only if it is still showing.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // A null response ends handling with no message to the user.
                if (response != null) {
                    try {
                        JSONObject object=new JSONObject(response);
                        String value=object.getString("status");
                        if(value.equals("true"))
                        {
                            JSONArray jsonArray = new JSONArray(object.getString("record"));
                            if(jsonArray.length()>0)
                            {
                                // Reset once before the loop so each record is tested against the
                                // undiscounted total.
                                baseAmount = ShowSubscriptionPage.totalAmount;

                                // Every record is tested. Because applyDiscount sets couponText, a
                                // later record with the same code hits the already-applied branch,
                                // while a record with a different code that also passes overwrites
                                // the earlier discount.
                                for(int i =0;i<jsonArray.length();i++)
                                {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    try {
                                        Double conditionTwo = 0.00,discountPercent = 0.00;

                                        // Prevents reapplying the code that couponText already
                                        // shows.
                                        if (!couponText.getText().toString().trim().equals(jsonObject.getString("coupan_code")))
                                        {
                                            // condition_one is the minimum number of users, condition_two the minimum subscription amount
                                            int conditionOne = Integer.parseInt(jsonObject.getString("condition_one").toString().trim());
                                            int userCount = Integer.parseInt(ShowSubscriptionPage.userCountInput.getText().toString().trim());
                                            conditionTwo = Double.parseDouble(jsonObject.getString("condition_two").toString().trim());
                                            Double following = baseAmount;

                                            // Zero means no limit on users or amount; a negative
                                            // condition matches no branch and nothing is shown.
                                            if (conditionOne == 0 && conditionTwo == 0) {
                                                applyDiscount(jsonObject.getString("discount_per").trim(), jsonObject.getString("coupan_code"));
                                            } else if (conditionOne == 0 && conditionTwo > 0) {
                                                if (following >= conditionTwo) {
                                                    applyDiscount(jsonObject.getString("discount_per").trim(), jsonObject.getString("coupan_code"));
                                                } else {
                                                    Toast.makeText(Subscription_Plan_Calculation.this, "You are unable to select this coupon", Toast.LENGTH_SHORT).show();
                                                }
                                            } else if (conditionOne > 0 && conditionTwo == 0) {
                                                if (userCount >= conditionOne) {
                                                    applyDiscount(jsonObject.getString("discount_per").trim(), jsonObject.getString("coupan_code"));
                                                } else {
                                                    Toast.makeText(Subscription_Plan_Calculation.this, "You are unable to select this coupon", Toast.LENGTH_SHORT).show();
                                                }
                                            } else if (conditionOne > 0 && conditionTwo > 0) {
                                                if (userCount >= conditionOne && following >= conditionTwo) {
                                                    applyDiscount(jsonObject.getString("discount_per").trim(), jsonObject.getString("coupan_code"));
                                                    // applyDiscount has already set this text; here it
                                                    // is set again and the cancel icon updated to match.
                                                    couponText.setText(jsonObject.getString("coupan_code"));

                                                    if (couponText.getText().length() > 0) {
                                                        cancelImage.setVisibility(View.VISIBLE);
                                                    } else {
                                                        cancelImage.setVisibility(View.GONE);
                                                    }
                                                } else {
                                                    Toast.makeText(Subscription_Plan_Calculation.this, "This coupon can not be applicable", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        } else {
                                            Toast.makeText(Subscription_Plan_Calculation.this, "This coupon is already applied.", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            else
                            {
                                // status "true" with an empty record array means the code matched
                                // nothing.
                                Toast.makeText(Subscription_Plan_Calculation.this, "This coupons is not available.", Toast.LENGTH_SHORT).show();
                            }
                        }
                        else
                        {
                            // Any status other than "true" is treated as an unknown code.
                            Toast.makeText(Subscription_Plan_Calculation.this, "This coupon is not available.", Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (Exception e) {

                    }
                }
            }
        }.execute(couponEdit.getText().toString().trim());
    }

    /**
     * Builds the order id as tkcId followed by a 14-digit timestamp down to the second, so two
     * calls within the same second give the same id.
     */
    private String generateOrderId() {
        String orderid = "";
        // Locale.US keeps the digits ASCII regardless of the device locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        Date date = new Date();
        orderid = tkcId + formatter.format(date);
        Log.e("orderids", orderid);
        return orderid;
    }

    /**
     * Shown when no network is available at start; it cannot be dismissed except through its OK
     * button.
     */
    void showNoInternetDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_free_plan_expired);
            // Stretches the dialog to the full screen width with a height that wraps its content.
            dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(false);

            TextView textView = (TextView) dialog.findViewById(R.id.txt_msg);
            Button yeButton = (Button) dialog.findViewById(R.id.buttonOk);

            textView.setText("Internet Not Available");
            yeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    // Leaves this screen, since without the coupon fetch the page is not used.
                    onBackPressed();
                }
            });
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Recomputes all amounts from ShowSubscriptionPage.totalAmount, so discounts never stack.
     * Example: a 1000.00 total with "10" gives a 100.00 discount, a base of 900.00, GST of 162.00
     * and a payable 1062.00.
     */
    void applyDiscount(String discountPercent,String couponName)
    {
        try {
            // An empty or non-positive percent leaves every amount unchanged, yet the code name is
            // still shown below. A non-numeric percent throws, and the catch skips setting the
            // name.
            if (discountPercent.length() > 0) {
                if (Double.parseDouble(discountPercent) > 0) {
                    Double discount = Double.parseDouble(discountPercent);
                    baseAmount = ShowSubscriptionPage.totalAmount;
                    // Dividing by 100.00 keeps the result a double.
                    discountAmount = (baseAmount * discount) / 100.00;
                    couponValueText.setText("-" + getResources().getString(R.string.rupee_sign) + " " + String.format("%.2f", discountAmount));
                    baseAmount = baseAmount - discountAmount;
                    // GST is charged on the discounted base, not on the original total.
                    gstAmount = (baseAmount * 18) / 100.00;
                    gstText.setText(getResources().getString(R.string.rupee_sign) + " " + String.format("%.2f", gstAmount));
                    totalPayableText.setText(getResources().getString(R.string.rupee_sign) + " " + String.format("%.2f", baseAmount + gstAmount));
                    payableTotal = baseAmount + gstAmount;
                    // Recorded so showPriceDetails can show the coupon rows, and cleared again by
                    // the cancel icon.
                    appliedCouponName = couponName;
                    appliedCouponPercent = discountPercent;
                    couponLayout.setVisibility(View.VISIBLE);
                    gstValueText.setText("18% of " + getResources().getString(R.string.rupee_sign) + " " + String.format("%.2f", baseAmount));
                }
            }
            // couponText is the applied-code marker that every already-applied check compares
            // against, and it is also sent as coupon_code.
            couponText.setText(couponName);

            if (couponText.getText().length() > 0) {
                cancelImage.setVisibility(View.VISIBLE);
            } else {
                cancelImage.setVisibility(View.GONE);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the chosen plan, the coupon, the payable amount, userStatusList and the passed
     * transaction fields to the plan-submit URL, then shows a result dialog chosen by the returned
     * status. W is sent as WALLET and FLAGS is always "1".
     */
    void submitSubscription(String STATUS,String W,String ORDERID,String TXNID,String TXNDATE,String TXNAMOUNT,String RESPMSG,String RESPCODE,String PAYMENTMODE,String BANKTXNID,String CURRENCY,String GATEWAYNAME)
    {
        try {
            startDate = "";
            endDate =  "";
            payableAmountText = "0.00";
            // The total is sent with two decimals, for example 1062.0 becomes "1062.00".
            payableAmountText = String.format("%.2f", payableTotal);
            try {
                // Reorders the shared dd-MM-yyyy dates into yyyy-MM-dd for the server.
                SimpleDateFormat srcDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                SimpleDateFormat destDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                Date srcDateStart = srcDateFormat.parse(ShowSubscriptionPage.currentDate);
                startDate = destDateFormat.format(srcDateStart);
                // If only this parse fails, startDate is already set and endDate stays empty; if
                // the first parse fails, both stay empty.
                endDate = destDateFormat.format(srcDateFormat.parse(ShowSubscriptionPage.planEndDate));
            }
            catch (ParseException error) {
                error.printStackTrace();
            }

            // Non-cancelable until the response or error callback dismisses it.
            final ProgressDialog dialog = new ProgressDialog(Subscription_Plan_Calculation.this, R.style.MyAlertDialogStyle);
            dialog.setTitle("Processing");
            dialog.setMessage("Please wait...");
            dialog.setCancelable(false);
            dialog.show();
            StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.submitPlanDetailUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String Response) {
                    // Guarded with isShowing so dismissing twice is avoided.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Log.e("RessUser", Response);
                    try {
                        JSONObject obj = new JSONObject(Response);
                        String status = obj.getString("status");
                        // "true" shows a success dialog that restarts the app at CheckPermission;
                        // "true_1" shows a message and goes back; any other status shows a message
                        // and also restarts at CheckPermission.
                        if (status.equals("true")) {
                            // This local dialog shadows the progress dialog, which was already
                            // dismissed above.
                            final Dialog dialog = new Dialog(Subscription_Plan_Calculation.this);
                            dialog.setContentView(R.layout.dialog_subscription_message);
                            dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                            dialog.setCancelable(false);

                            TextView textView = (TextView) dialog.findViewById(R.id.txt_msg);
                            TextView textView_title = (TextView) dialog.findViewById(R.id.txt_title);
                            ImageView imageView = (ImageView) dialog.findViewById(R.id.image);
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageResource(R.drawable.smiley_img);
                            textView_title.setText("SUBSCRIBED");
                            textView.setText(obj.getString("msg"));
                            Button yeButton = (Button) dialog.findViewById(R.id.buttonOk);
                            yeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // finishAffinity closes this task's activities before
                                    // CheckPermission is started, so Back cannot return to the
                                    // payment screen.
                                    finishAffinity();
                                    Intent intent = new Intent(Subscription_Plan_Calculation.this, CheckPermission.class);
                                    startActivity(intent);
                                }
                            });
                            dialog.show();
                        }
                        else
                        {
                                // On "true_1" the user stays in the app flow and only returns to
                                // the previous screen.
                                if (status.equals("true_1")) {
                                final Dialog dialog = new Dialog(Subscription_Plan_Calculation.this);
                                dialog.setContentView(R.layout.dialog_subscription_message);
                                dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                                dialog.setCancelable(false);

                                TextView textView = (TextView) dialog.findViewById(R.id.txt_msg);
                                TextView textView_title = (TextView) dialog.findViewById(R.id.txt_title);
                                ImageView imageView = (ImageView) dialog.findViewById(R.id.image);
                                imageView.setVisibility(View.VISIBLE);
                                imageView.setImageResource(R.drawable.sad_emoji);
                                textView_title.setText("MESSAGE");
                                textView.setText(obj.getString("msg"));
                                Button yeButton = (Button) dialog.findViewById(R.id.buttonOk);
                                yeButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // onBackPressed leaves this activity but keeps the task's
                                        // other activities open.
                                        onBackPressed();
                                    }
                                });
                                dialog.show();
                            }
                            else {
                                final Dialog dialog = new Dialog(Subscription_Plan_Calculation.this);
                                dialog.setContentView(R.layout.dialog_subscription_message);
                                dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                                dialog.setCancelable(false);

                                TextView textView = (TextView) dialog.findViewById(R.id.txt_msg);
                                TextView textView_title = (TextView) dialog.findViewById(R.id.txt_title);
                                ImageView imageView = (ImageView) dialog.findViewById(R.id.image);
                                imageView.setVisibility(View.VISIBLE);
                                imageView.setImageResource(R.drawable.sad_emoji);
                                textView_title.setText("MESSAGE");
                                textView.setText(obj.getString("msg"));
                                Button yeButton = (Button) dialog.findViewById(R.id.buttonOk);
                                yeButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finishAffinity();
                                        Intent intent = new Intent(Subscription_Plan_Calculation.this, CheckPermission.class);
                                        startActivity(intent);
                                    }
                                });
                                dialog.show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Same guard as in onResponse.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Log.e("RessUser", "Error");
                    // On a network error no result dialog appears; the user stays on this screen
                    // and can try again.
                    Toast.makeText(Subscription_Plan_Calculation.this, "Plan Updation Failed. Please Try Again...", Toast.LENGTH_SHORT).show();
                }
            })
            {
                @Override
                protected Map<String, String> getParams() {

                    // Read when Volley builds the body, so field contents at send time are used,
                    // not those at call time.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("number_of_users", ShowSubscriptionPage.userCountInput.getText().toString().trim());
                    params.put("start_date", startDate);
                    params.put("end_date", endDate);
                    params.put("plan_type", ShowSubscriptionPage.selectedPlanType);
                    // Empty when the GST field was left blank, since the buy click cleared it.
                    params.put("gst_number", gstEdit.getText().toString().trim());
                    params.put("empid", empId);
                    // The applied coupon code, or an empty string when none is applied or it was
                    // removed.
                    params.put("coupon_code", couponText.getText().toString().trim());
                    params.put("payable_amount", payableAmountText);
                    params.put("month", ShowSubscriptionPage.selectedMonths);
                    // Throws if userStatusList was never built by a buy click; the exception is
                    // not caught inside getParams.
                    params.put("UserStatusList", userStatusList.toString());
                    params.put("STATUS", STATUS);
                    params.put("WALLET", W);
                    params.put("ORDERID", ORDERID);
                    params.put("TXNID", TXNID);
                    params.put("TXNDATE", TXNDATE);
                    params.put("TXNAMOUNT", TXNAMOUNT);
                    params.put("RESPMSG", RESPMSG);
                    params.put("RESPCODE", RESPCODE);
                    params.put("PAYMENTMODE", PAYMENTMODE);
                    params.put("BANKTXNID", BANKTXNID);
                    params.put("CURRENCY", CURRENCY);
                    params.put("GATEWAYNAME", GATEWAYNAME);
                    params.put("FLAGS","1");

                    return params;
                }
            };
            // Same 50-second timeout and default retry settings as fetchCoupons.
            request.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(Subscription_Plan_Calculation.this).addToRequestQueue(request);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // GSTIN: state code, PAN, entity number, 'Z', check character
    public boolean isValidGstNumber (String gstNumberIs)
    {
        // The whole pattern spans 15 characters and uses only uppercase letters, so lowercase
        // input is rejected; matches() requires the entire string to fit.
        gstPattern = Pattern.compile("[0-9]{2}[A-Z]{5}[0-9]{4}[A-Z]{1}[1-9A-Z]{1}[Z]{1}[0-9A-Z]{1}");
        gstMatcher = gstPattern.matcher(gstNumberIs);

        // Returns the match result directly: true only for a full match.
        if (gstMatcher.matches())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Opens a full-screen breakdown of the plan using the current shared amounts; it shows coupon
     * rows only when appliedCouponPercent is non-empty.
     */
    void showPriceDetails()
    {
        try {
            // The light full-screen theme covers the activity, and the dialog is non-cancelable,
            // so only its OK button closes it.
            final Dialog dialog = new Dialog(this,android.R.style.Theme_Light_NoTitleBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.subscription_plan_calculation_details_dialog);
            dialog.setCancelable(false);

            // These view fields are reassigned on each open, so they always point at the views of
            // the newest dialog.
            couponDialogLayout = (LinearLayout) dialog.findViewById(R.id.linear_coupon_dialog);
            planText = (TextView) dialog.findViewById(R.id.txtplan);
            toDateDetailText = (TextView) dialog.findViewById(R.id.txttodate);
            fromDateDetailText = (TextView) dialog.findViewById(R.id.txtfromdate);
            userCountText = (TextView) dialog.findViewById(R.id.txtuser);
            basicPriceText = (TextView) dialog.findViewById(R.id.txtbasicprice);
            subscriptionPriceDetailText = (TextView) dialog.findViewById(R.id.txt_subscription_price_detail);
            subscriptionPriceText = (TextView) dialog.findViewById(R.id.txt_subscription_price);
            gstDetailsText = (TextView) dialog.findViewById(R.id.gst_details);
            gstAmountDetailText = (TextView) dialog.findViewById(R.id.txt_Gst);
            couponDetailText = (TextView) dialog.findViewById(R.id.coupon_detail);
            couponNameText = (TextView) dialog.findViewById(R.id.txt_coupon);
            grandTotalText = (TextView) dialog.findViewById(R.id.txtgrandtotal);
            amountText = (TextView) dialog.findViewById(R.id.txt_amt);
            couponAmountText = (TextView) dialog.findViewById(R.id.txt_coupon_amt);
            monthCountText = (TextView) dialog.findViewById(R.id.txtmonthcount);

            // selectedMonths is used both in the plan label, for example "3 Month", and as the
            // bare count.
            planText.setText(ShowSubscriptionPage.selectedMonths+" Month");
            monthCountText.setText(ShowSubscriptionPage.selectedMonths);
            fromDateDetailText.setText(ShowSubscriptionPage.currentDate);
            toDateDetailText.setText(ShowSubscriptionPage.planEndDate);
            userCountText.setText(ShowSubscriptionPage.userCountValue);
            basicPriceText.setText(getResources().getString(R.string.rupee_sign)+" "+ShowSubscriptionPage.selectedPlanAmount);
            // Built from selectedPlanAmount, while onCreate's line uses selectedPlanPriceText
            // parsed to two decimals.
            subscriptionPriceDetailText.setText(ShowSubscriptionPage.userCountValue+" X "+ShowSubscriptionPage.selectedPlanAmount+" X "+ShowSubscriptionPage.selectedMonths);
            subscriptionPriceText.setText(getResources().getString(R.string.rupee_sign)+" "+
                    String.format("%.2f", ShowSubscriptionPage.totalAmount));

            // appliedCouponPercent is set only by a successful applyDiscount and cleared by the
            // cancel icon.
            if (appliedCouponPercent.length() > 0)
            {
                couponDialogLayout.setVisibility(View.VISIBLE);
                couponNameText.setText(appliedCouponName);
                // Shows the discount with a leading minus, for example "-" then the rupee sign and
                // 100.00 for 10% of 1000.
                couponAmountText.setText("-" + getResources().getString(R.string.rupee_sign) + " " + String.format("%.2f", discountAmount));
                gstDetailsText.setText("18% GST Of "+String.format("%.2f", baseAmount));
                gstAmountDetailText.setText(getResources().getString(R.string.rupee_sign)+" "+String.format("%.2f", gstAmount));
                grandTotalText.setText(getResources().getString(R.string.rupee_sign)+" "+String.format("%.2f", payableTotal));
                amountText.setText(getResources().getString(R.string.rupee_sign)+" "+String.format("%.2f", baseAmount));
                // totalAmount is concatenated as a raw Double, so a 1000 total and 10% read "10%
                // of 1000.0".
                couponDetailText.setText(appliedCouponPercent+"% of "+ShowSubscriptionPage.totalAmount);
            }
            else
            {
                couponDialogLayout.setVisibility(View.GONE);
                couponNameText.setText("");
                couponDetailText.setText("");
                couponAmountText.setText("");
                // Without a coupon, GST is described as 18% of the full total.
                gstDetailsText.setText("18% GST Of "+String.format("%.2f", ShowSubscriptionPage.totalAmount));
                gstAmountDetailText.setText(getResources().getString(R.string.rupee_sign)+" "+String.format("%.2f", gstAmount));
                grandTotalText.setText(getResources().getString(R.string.rupee_sign)+" "+String.format("%.2f", payableTotal));
                amountText.setText(getResources().getString(R.string.rupee_sign)+" "+String.format("%.2f", ShowSubscriptionPage.totalAmount+gstAmount));
            }

            Button yeButton = (Button) dialog.findViewById(R.id.buttonOk);
            yeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's home arrow is handled, and it acts like Back.
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        // The superclass still receives every item, including home after onBackPressed.
        return super.onOptionsItemSelected(item);
    }

}
