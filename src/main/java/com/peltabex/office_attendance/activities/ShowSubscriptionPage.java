/*
 * Shows the paid subscription plans and lets the user choose a plan and a user count before moving
 * on to the plan calculation screen. onCreate binds the views, reads the office and tkc ids from
 * the local user_detail table and, when a network is available, calls fetchPlanDetails. That
 * response fills the year, quarter and month cards, the employee list, the user count, the image
 * slider and the pending-plan status. Card clicks, the plus and minus buttons and the count
 * field's TextWatcher each recompute totalAmount from the selected plan's price, the user count
 * and the plan's months. The selection is kept in public static fields, and the Buy button checks
 * it before starting Subscription_Plan_Calculation. Separate cards start a seven-day trial or
 * extend the demo through their own API tasks.
 */
package com.peltabex.office_attendance.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.DampedCosineInterpolator;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.Employee4;
import com.peltabex.office_attendance.model_classes.PlanItem;
import com.peltabex.office_attendance.model_classes.SliderImage;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Besides the plan purchase flow, this screen handles two demo flows: the trial card, which runs
 * task 135, and the extend card, which runs task 134. On success each finishes the task and
 * restarts at CheckPermission. Which card is visible depends on the launch intent's extras.
 */
public class ShowSubscriptionPage extends AppCompatActivity {

    CheckBox termsCheckBox;
    TextView yearTitleText, quarterTitleText, monthTitleText, yearPriceText, quarterPriceText, monthPriceText, yearOfferText, quarterOfferText, monthOfferText, termsText, popularText, greatText,
            planMessageText, marqueeText;
    LinearLayout yearLayout, yearChildLayout, quarterLayout, quarterChildLayout, monthChildLayout, monthLayout,
                 lnrForSevenDaysTrialHeading, lnrForNumberOfUser;
    CircleIndicator circleIndicator;
    ImageButton minusButton, plusButton;
    CardView btnBuy, lnrForSevenDaysTrial, chkBoxExtendForSevenDays;
    /**
     * Static, so the count field can be reached through the class name; it is the single source of
     * the user count that every total calculation parses.
     */
    public static EditText userCountInput;
    /**
     * Rebuilt in fetchPlanDetails only when the response carries at least one employee; otherwise
     * the list left by an earlier visit, or null, remains.
     */
    public static ArrayList<Employee4> employeeList;
    ViewPager imagePager;
    /**
     * Every plan entry in the response is appended here, including ids that fill no card; the list
     * is never cleared, so a second fetch would append duplicates.
     */
    ArrayList<PlanItem> planList = new ArrayList<>();
    /**
     * officeId and tkcId come from the first user_detail row in onCreate and are the two arguments
     * sent with the plan-details request; they stay "" when that table has no row.
     */
    String tempText = "", officeId = "", employeeId = "", demoFlag = "0";
    AttendanceDbHelper databaseHelper;
    Bundle extras;
    String[] employeeIds, employeeNames, employeeMobiles, employeeOfficeIds, activeFlags, officeNames;
    /**
     * Price per user times user count times plan months, for example 150.0 × 4 users × 3 months =
     * 1800.0; it is recomputed on every card click, stepper press and count edit.
     */
    public static Double totalAmount = 0.0;
    /**
     * Being static, these values outlive the activity instance, and onCreate never resets them, so
     * a stale selectedPlanType from an earlier visit still drives the total calculations on a new
     * one. selectedPlanAmount and selectedPlanPriceText hold the per-user price of the chosen
     * plan, not the total.
     */
    public static String selectedPlanAmount = "", selectedPlanType = "", selectedPlanId = "", companyName = "",
            gstNumber = "", userCountValue = "", selectedPlanPriceText = "", currentDate = "",
            planEndDate = "", tkcId = "", planStatus = "", selectedMonths = ""; // selectedPlanType for 1 = month, 2 = quarter, 3 = year

    /**
     * Filled per plan card from the response; the Days values feed the end-date calculation and
     * the Months values feed both the total and the "N months plan" label, so all of them must
     * parse as integers before a card is clicked.
     */
    String monthPlanDays = "", quarterPlanDays = "" , yearPlanDays = "", monthPlanMonths = "", quarterPlanMonths = "", yearPlanMonths = "",
            monthPlanId = "", yearPlanId = "", quarterPlanId = "";

    /**
     * Checked by the slider timer on every tick; while false the ticks are skipped, but the timer
     * keeps running, so setting it back to true resumes sliding.
     */
    public static boolean sliderRunning = true;
    /**
     * Per-user prices parsed from each plan's actual_price; they stay 0.0 until the fetch
     * succeeds, which makes any total computed earlier 0.
     */
    Double  planBasePrice = 0.0, yearPlanPrice = 0.0, monthPlanPrice = 0.0, quarterPlanPrice = 0.0;

    /**
     * activeUserCount and minimumUsers both take the server's usercount, and the Buy button
     * refuses counts below it; pendingPlanUsers is the max_plan_user of the last old-plan entry
     * and only applies while planStatus is "Y".
     */
    int activeUserCount = 0, minimumUsers = 0, pendingPlanUsers = 0;
    /**
     * Long form of the marquee text, shown by showDialogForMoneyBack; it stays "" until the fetch
     * sets it.
     */
    String marqueeMessage = "";

    ArrayList<SliderImage> sliderImages;
    /**
     * Index of the page the next timer tick will show; both the timer and the page-change listener
     * write it.
     */
    private int currentSlide = 0;

    ProgressBar progressBar;

    /**
     * Taken from the "back_flag" extra; "1" makes back close every activity in the task instead of
     * only this one.
     */
    String backFlag = "0";
    static public  String  lastPlanLabel ="";

    int extendFlag = 0;



    /**
     * Inner adapter that inflates one slider page per SliderImage. Each page view is also returned
     * as its own key, which is why isViewFromObject can compare the two directly.
     */
    public class ImageSliderAdapter extends PagerAdapter {

        private Context context;
        /**
         * Overwritten on every instantiateItem call, so it only ever refers to the page built most
         * recently.
         */
        SliderImage currentItem;
        private ArrayList<SliderImage> images;
        private LayoutInflater inflater;

        public ImageSliderAdapter(Context context, ArrayList<SliderImage> images) {
            this.context = context;
            this.images = images;
            inflater = LayoutInflater.from(context);
        }

        /**
         * The pager calls this for the current page and its neighbours, so several pages may be
         * built before any is visible.
         */
        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            currentItem = images.get(position);
            View imageLayout = inflater.inflate(R.layout.subscription_image_slider_child, view, false);
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);

            // The server may send an empty string or the literal text "null" when there is no
            // picture; both cases show the bundled default image rather than asking Picasso to
            // load it.
            if(currentItem.getImageUrl().equals("") || currentItem.getImageUrl().equals("null") || currentItem.getImageUrl().length() == 0){
                imageView.setImageResource(R.drawable.default_image);
            }
            else{
                // Picasso loads asynchronously; any exception thrown while setting up the request
                // is only printed, and the page stays without an image.
                try {
                    Picasso.get().load(currentItem.getImageUrl()).into(imageView);
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Index 0 matches the framework's own convention for adding pager pages; the pager
            // places pages by layout, not by child order.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    /**
     * Attaches the adapter and indicator, then starts an auto-advance loop: a Timer fires every
     * 3000 ms after an initial 3000 ms delay, and each tick posts to a main-thread Handler,
     * because ViewPager may only be changed on the UI thread. Each call starts a new Timer, and
     * nothing here cancels one.
     */
    private void setupImageSlider() {
        imagePager.setAdapter(new ImageSliderAdapter(this, sliderImages));
        circleIndicator.setViewPager(imagePager);

        // The no-argument Handler binds to the looper of the calling thread; this method runs from
        // onPostExecute on the main thread, so posted runnables run there.
        final Handler handler = new Handler();
        final Runnable update = new Runnable() {
            public void run() {
                // Wraps after the last page; with three images, once currentSlide reaches 3 it
                // resets to 0, page 0 is shown and currentSlide becomes 1.
                if (currentSlide == sliderImages.size()) {
                    currentSlide = 0;
                }
                // Post-increment passes the current index and then advances it for the next tick;
                // true animates the move.
                imagePager.setCurrentItem(currentSlide++, true);
            }
        };

        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread, so it only checks the flag and hands the
                // page change to the Handler.
                if(sliderRunning)
                    handler.post(update);
            }
        }, 3000, 3000);

        // Copies the selected page index into currentSlide, so the timer continues from the page
        // the pager reports as selected, including after a manual swipe.
        circleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                currentSlide = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * Builds a non-cancelable dialog from the dialog_free_plan_expired layout with that layout's
     * own message; only its OK button closes it, and closing has no other effect.
     */
    void showPlanExpiredDialog(){
        try {
             Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_free_plan_expired);
            // The window size is set after setContentView so the dialog spans the screen width
            // instead of wrapping its content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(false);
            Button buttonOk = (Button) dialog.findViewById(R.id.buttonOk);
            buttonOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.cancel();
                }
            });
            dialog.show();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Shows one of three fixed OK-only alerts chosen by a string flag. "1" covers too few users
     * for a pending plan, "2" a count below minimumUsers and "3" a count above the plan's users.
     * Any other flag shows nothing.
     */
    void showPlanErrorDialog(String flag){
        try {
            if(flag.equals("1")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
                // The message reads the current count field and pendingPlanUsers at the moment of
                // display; for example, 10 typed with 12 pending asks for 12 or more.
                builder.setMessage("Your plan is for "+userCountInput.getText().toString().trim() + " users and you have " + pendingPlanUsers + " pending subscribed plan users now. Please add " + pendingPlanUsers + " or more users for your subscription.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
            else if(flag.equals("2")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
                builder.setMessage("You can not select less than " + minimumUsers + " active users.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
            else if(flag.equals("3")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
                builder.setMessage("Selected User should be less than or equal to Plan User.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Reuses the plan-expired layout but replaces its message text. Pressing OK closes the dialog
     * and then runs onBackPressed, so back_flag decides whether only this screen or the whole task
     * is closed.
     */
    void showNoInternetDialog(){
        try{
            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_free_plan_expired);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(false);
            TextView textView = (TextView) dialog.findViewById(R.id.txt_msg);
            Button buttonOk = (Button) dialog.findViewById(R.id.buttonOk);
            textView.setText("Internet Not Available");
            buttonOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.cancel();
                    onBackPressed();
                }
            });
            dialog.show();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Starts the calculation screen with no extras attached; the chosen plan, user count and
     * amounts are left in this class's public static fields.
     */
    void openPlanCalculation(){
        try{
            startActivity(new Intent(ShowSubscriptionPage.this, Subscription_Plan_Calculation.class));
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Sends request 132 with officeId and tkcId and parses the reply on the main thread. All five
     * arrays are read up front, so if any one is missing the outer catch skips everything. After
     * that, plan and employee parsing share the outer try, while the user count, images and
     * old-plan sections each have their own try, so a failure in one of them does not stop the
     * ones after it.
     */
    public void fetchPlanDetails(){
        new AttendanceApiTask(this, 132) {
            @Override
            protected void onPostExecute(String result) {
                // The base task's onPostExecute runs first; progressDialog and response are fields
                // that the base task supplies.
                super.onPostExecute(result);
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // Only the exact string "true" counts as success; any other status leaves
                        // the screen with its empty cards.
                        if (obj.getString("status").equals("true")) {
                            JSONArray planDetailsArray = obj.getJSONArray("plan_details");
                            JSONArray userCountArray = obj.getJSONArray("user_count_detail");
                            JSONArray imageListArray = obj.getJSONArray("image_list");
                            JSONArray employeeDetailArray = obj.getJSONArray("emp_detail_array");
                            JSONArray planUserArray = obj.getJSONArray("old_plan_user_count");
                            if(planDetailsArray.length() > 0) {
                                for (int i = 0; i < planDetailsArray.length(); i++) {
                                    JSONObject tempObject = planDetailsArray.getJSONObject(i);
                                    planList.add(new PlanItem(tempObject.getString("plan_id"), tempObject.getString("month"), tempObject.getString("name"),
                                            tempObject.getString("offer"), tempObject.getString("actual_price"), tempObject.getString("days"), tempObject.getString("basic_price"),
                                            tempObject.getString("offer_percent")));

                                    // Plan ids 4 and 7 fill the year card, 3 and 6 the quarter
                                    // card and 2 and 5 the month card; if two ids map to the same
                                    // card, the later entry overwrites the earlier one. Any other
                                    // id is kept in planList but shown nowhere.
                                    if(tempObject.getString("plan_id").equals("4")||
                                            tempObject.getString("plan_id").equals("7")) {
                                        // For year plan
                                        yearTitleText.setText(tempObject.getString("month"));
                                        yearPriceText.setText(getString(R.string.rupee_sign)+" "+tempObject.getString("actual_price")+" / User");
                                        yearOfferText.setText(tempObject.getString("offer"));
                                        // Double.parseDouble throws on a non-numeric price, which
                                        // jumps to the outer catch and abandons all later parsing,
                                        // including the employee and user-count sections.
                                        yearPlanPrice = Double.parseDouble(tempObject.getString("actual_price"));
                                        yearPlanDays = tempObject.getString("days");
                                        yearPlanMonths = tempObject.getString("month");
                                        yearPlanId = tempObject.getString("plan_id");
                                    }
                                    else if(tempObject.getString("plan_id").equals("3")||
                                            tempObject.getString("plan_id").equals("6")) {
                                        // For quarter plan
                                        quarterTitleText.setText(tempObject.getString("month"));
                                        quarterPriceText.setText(getString(R.string.rupee_sign)+" "+tempObject.getString("actual_price")+" / User");
                                        quarterOfferText.setText(tempObject.getString("offer"));
                                        quarterPlanPrice = Double.parseDouble(tempObject.getString("actual_price"));
                                        quarterPlanDays = tempObject.getString("days");
                                        quarterPlanMonths = tempObject.getString("month");
                                        quarterPlanId = tempObject.getString("plan_id");
                                    }
                                    else if(tempObject.getString("plan_id").equals("2")||
                                            tempObject.getString("plan_id").equals("5")) {
                                        // For month plan
                                        monthTitleText.setText(tempObject.getString("month"));
                                        monthPriceText.setText(getString(R.string.rupee_sign)+" "+tempObject.getString("actual_price")+" / User");
                                        monthOfferText.setText(tempObject.getString("offer"));
                                        monthPlanPrice = Double.parseDouble(tempObject.getString("actual_price"));
                                        monthPlanDays = tempObject.getString("days");
                                        monthPlanMonths = tempObject.getString("month");
                                        monthPlanId = tempObject.getString("plan_id");
                                    }
                                }
                            }

                            // Builds parallel arrays indexed by position x, and from them an
                            // Employee4 for each entry. A missing field is stored as "", and a
                            // missing isactive as "0".
                            if(employeeDetailArray.length() > 0) {
                                ShowSubscriptionPage.employeeList = new ArrayList<>();
                                employeeIds = new String[employeeDetailArray.length()];
                                employeeNames = new String[employeeDetailArray.length()];
                                employeeMobiles = new String[employeeDetailArray.length()];
                                employeeOfficeIds = new String[employeeDetailArray.length()];
                                activeFlags = new String[employeeDetailArray.length()];
                                officeNames = new String[employeeDetailArray.length()];
                                for (int x = 0; x < employeeDetailArray.length(); x++) {
                                    JSONObject objects = employeeDetailArray.getJSONObject(x);

                                    // A field holding the text "null" or nothing is treated as
                                    // absent; getString itself throws if the key is missing, which
                                    // aborts the remaining parsing.
                                    if (objects.getString("empid").equals("null") || objects.getString("empid").length() < 1) {
                                        employeeIds[x] = "";
                                    } else {
                                        employeeIds[x] = objects.getString("empid");
                                    }

                                    if (objects.getString("emp_ofcid").equals("null") || objects.getString("emp_ofcid").length() < 1) {
                                        employeeOfficeIds[x] = "";
                                    } else {
                                        employeeOfficeIds[x] = objects.getString("emp_ofcid");
                                    }

                                    if (objects.getString("fname").equals("null") || objects.getString("fname").length() < 1) {
                                        employeeNames[x] = "";
                                    } else {
                                        employeeNames[x] = objects.getString("fname");
                                    }

                                    if (objects.getString("mobile_one").equals("null") || objects.getString("mobile_one").length() < 1) {
                                        employeeMobiles[x] = "";
                                    } else {
                                        employeeMobiles[x] = objects.getString("mobile_one");
                                    }

                                    if (objects.getString("isactive").equals("null") || objects.getString("isactive").length() < 1) {
                                        activeFlags[x] = "0";
                                    } else {
                                        activeFlags[x] = objects.getString("isactive");
                                    }

                                    if (objects.getString("ofc_name").equals("null") || objects.getString("ofc_name").length() < 1) {
                                        officeNames[x] = "";
                                    } else {
                                        officeNames[x] = objects.getString("ofc_name");
                                    }

                                    // The fifth constructor argument is always the literal "1",
                                    // not the parsed activeFlags[x].
                                    Employee4 employee = new Employee4(employeeIds[x], employeeNames[x], employeeMobiles[x], employeeOfficeIds[x], "1", officeNames[x]);
                                    ShowSubscriptionPage.employeeList.add(employee);
                                }
                            }

                            try {
                                // If there are several entries, the last one wins. Setting the
                                // count field here fires its TextWatcher, which recomputes the
                                // total only if a plan type is already selected.
                                if (userCountArray.length() > 0) {
                                    for (int i = 0; i < userCountArray.length(); i++) {
                                        JSONObject tempObject = userCountArray.getJSONObject(i);

                                        activeUserCount = Integer.parseInt(tempObject.getString("usercount"));
                                        userCountValue = tempObject.getString("usercount");
                                        companyName = tempObject.getString("company");
                                        userCountInput.setText(activeUserCount + "");
                                        // The server's current user count becomes the floor that
                                        // the Buy button enforces, in addition to pre-filling the
                                        // stepper.
                                        minimumUsers =  Integer.parseInt(tempObject.getString("usercount"));
                                        gstNumber = tempObject.getString("gst_no");
                                        marqueeText.setText(tempObject.getString("marq_msg_short"));
                                        marqueeMessage = tempObject.getString("marq_msg");
                                    }
                                }
                            }
                            catch (Exception ex){

                            }

                            try {
                                // The slider starts only when at least one image arrived;
                                // otherwise sliderImages stays null and the pager is never given
                                // an adapter.
                                if(imageListArray.length() > 0) {
                                    sliderImages = new ArrayList<>();
                                    for (int x = 0; x < imageListArray.length(); x++) {
                                        JSONObject objects = imageListArray.getJSONObject(x);

                                        sliderImages.add(new SliderImage(objects.getString("image_name"), objects.getString("image_id")));
                                    }
                                    if (sliderImages.size() > 0)
                                        setupImageSlider();
                                }
                            }
                            catch (Exception ex){

                            }

                            try {
                                // The last entry sets planStatus and pendingPlanUsers; a
                                // non-numeric max_plan_user ends this section quietly and leaves
                                // the earlier values in place.
                                if (planUserArray.length() > 0) {
                                    for (int i = 0; i < planUserArray.length(); i++) {
                                        JSONObject tempObject = planUserArray.getJSONObject(i);

                                        planStatus = tempObject.getString("status");
                                        pendingPlanUsers =  Integer.parseInt(tempObject.getString("max_plan_user"));
                                    }
                                }
                            }
                            catch (Exception ex){

                            }
                        }
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
        }.execute(officeId, tkcId);
    }

    /**
     * Sends request 134 with no arguments. A toast always shows the server's msg, but only status
     * "true" opens the confirmation. Parse failures are swallowed, and the screen stays as it was.
     */
    public void extendDemoVersion(){
        new AttendanceApiTask(this, 134) {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        Toast.makeText(ShowSubscriptionPage.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                        if (obj.getString("status").equals("true")) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(ShowSubscriptionPage.this, R.style.MyAlertDialogStyle);
                            builder.setTitle(getResources().getString(R.string.app_name));
                            builder.setCancelable(false);

                            builder.setMessage("Demo version has been extended for next 7 day's. Enjoy");

                            builder.setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                            // finishAffinity closes this activity and those
                                            // beneath it in the task before CheckPermission
                                            // starts, so back from there cannot return to this
                                            // screen.
                                            finishAffinity();
                                            startActivity(new Intent(ShowSubscriptionPage.this, CheckPermission.class));
                                        }
                                    });

                            builder.show();
                        }
                    }
                    catch (Exception ex) {

                    }
                }
            }
        }.execute();
    }

    /**
     * back_flag "1" closes every activity in the task; any other value closes only this screen.
     */
    @Override
    public void onBackPressed() {
        if(backFlag.equals("1"))
            finishAffinity();
        else
            finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription_plan);

        databaseHelper = new AttendanceDbHelper(this);
        termsCheckBox = (CheckBox) findViewById(R.id.chkBoxtermscondition);
        yearTitleText = (TextView) findViewById(R.id.txtTitleYearly);
        quarterTitleText = (TextView) findViewById(R.id.txtTitlequarter);
        monthTitleText = (TextView) findViewById(R.id.txtTitleMonth);
        yearPriceText = (TextView) findViewById(R.id.txtPerUserPriceYear);
        quarterPriceText = (TextView) findViewById(R.id.txtPerUserPricequarter);
        monthPriceText = (TextView) findViewById(R.id.txtPerUserPriceMonth);
        yearOfferText = (TextView) findViewById(R.id.txtOfferYear);
        quarterOfferText = (TextView) findViewById(R.id.txtOfferquarter);
        monthOfferText = (TextView) findViewById(R.id.txtOfferMonth);
        termsText = (TextView) findViewById(R.id.txt_term);
        popularText = (TextView) findViewById(R.id.txt_popular);
        greatText = (TextView) findViewById(R.id.txt_great);
        planMessageText = (TextView) findViewById(R.id.txt_plan_msg);
        marqueeText = (TextView) findViewById(R.id.text_marq);
        // A TextView using marquee ellipsizing only scrolls while it is selected, which this call
        // turns on.
        marqueeText.setSelected(true);
        yearLayout = (LinearLayout) findViewById(R.id.linear_year);
        yearChildLayout = (LinearLayout) findViewById(R.id.linear_yearly_child);
        quarterLayout = (LinearLayout) findViewById(R.id.linear_quarter);
        quarterChildLayout = (LinearLayout) findViewById(R.id.linear_quarter_child);
        monthChildLayout = (LinearLayout) findViewById(R.id.linear_month_child);
        monthLayout = (LinearLayout) findViewById(R.id.linear_month);
        userCountInput = (EditText) findViewById(R.id.textViewQtyValue);
        minusButton = (ImageButton) findViewById(R.id.imageButtonminus);
        plusButton = (ImageButton) findViewById(R.id.imageButtonplus);

        imagePager = (ViewPager) findViewById(R.id.pager);
        circleIndicator = (CircleIndicator) findViewById(R.id.indicator);
        lnrForSevenDaysTrial = (CardView) findViewById(R.id.lnrForSevenDaysTrial);
        progressBar = (ProgressBar) findViewById(R.id.prgBarForSetDemoVersion);
        // If the activity was started without extras this is null; the later extras reads then
        // throw inside their try, which keeps the layout's default card visibility and leaves
        // backFlag at "0".
        extras = getIntent().getExtras();

        // Locale.US keeps the digits and separators fixed whatever the device language, giving for
        // example "05-03-2024"-style day-month-year text.
        currentDate = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());

        // The selected card bounces with a DampedCosineInterpolator built from the arguments 0.1
        // and 10, while the other cards play the unshake animation.
        final Animation bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce);
        DampedCosineInterpolator da = new DampedCosineInterpolator(0.1, 10);
        bounceAnimation.setInterpolator(da);

        final Animation unshakeAnimation = AnimationUtils.loadAnimation(this, R.anim.unshake);

        // Selecting the year card records type "3" and the year plan's id, highlights the card and
        // recomputes the total. For example, a price of 100.0 with 5 users and months "12" gives
        // 100.0 × 5 × 12 = 6000.0, shown as "12 months plan @ " plus the Rs string and "6000".
        yearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPlanType = "3";
                selectedPlanId = yearPlanId;

                yearLayout.startAnimation(bounceAnimation);
                quarterLayout.startAnimation(unshakeAnimation);
                monthLayout.startAnimation(unshakeAnimation);

                yearLayout.setBackgroundResource(R.drawable.rounded_edge);
                quarterLayout.setBackgroundResource(R.drawable.rounded_edge_unselected);
                monthLayout.setBackgroundResource(R.drawable.rounded_edge_unselected);

                greatText.setTextColor(Color.parseColor("#FFFFFF"));
                popularText.setTextColor(Color.parseColor("#000000"));
                // The message is shown only for a non-empty count other than "0"; a blank field
                // hides it but the selection is still recorded.
                if (userCountInput.getText().toString().trim().length() > 0 &&
                        (!userCountInput.getText().toString().trim().equals("0"))) {
                    planMessageText.setVisibility(View.VISIBLE);
                    totalAmount = (yearPlanPrice) * (Integer.parseInt(userCountInput.getText().toString().trim())) *
                            (Integer.parseInt(yearPlanMonths));
                    // The "##.##" pattern prints at most two decimals and drops trailing zeros, so
                    // 6000.0 becomes "6000" and 1234.567 becomes "1234.57".
                    planMessageText.setText(yearPlanMonths + " months plan @ " + getString(R.string.Rs) + new DecimalFormat("##.##").format(totalAmount));
                } else
                    planMessageText.setVisibility(View.GONE);


                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                // The end date is today plus the plan's day count; Calendar carries overflow into
                // the month and year, so adding "30" days near a month's end lands in the next
                // month.
                calendar.add(Calendar.DATE, Integer.parseInt(yearPlanDays));

                planEndDate = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(calendar.getTime());

                // Both price fields store the per-user price, for example "100.0", while the
                // multiplied total lives only in totalAmount.
                selectedPlanPriceText = String.valueOf(yearPlanPrice);
                selectedMonths = yearPlanMonths;

                selectedPlanAmount = String.valueOf(yearPlanPrice);
            }
        });
        // Same steps as the year card, using quarter fields and type "2"; here popularText turns
        // white and greatText black to mark the quarter choice.
        quarterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPlanType = "2";
                selectedPlanId = quarterPlanId;

                yearLayout.startAnimation(unshakeAnimation);
                quarterLayout.startAnimation(bounceAnimation);
                monthLayout.startAnimation(unshakeAnimation);

                yearLayout.setBackgroundResource(R.drawable.rounded_edge_unselected);
                quarterLayout.setBackgroundResource(R.drawable.rounded_edge);
                monthLayout.setBackgroundResource(R.drawable.rounded_edge_unselected);

                greatText.setTextColor(Color.parseColor("#000000"));
                popularText.setTextColor(Color.parseColor("#FFFFFF"));

                if (userCountInput.getText().toString().trim().length() > 0 &&
                        (!userCountInput.getText().toString().trim().equals("0"))) {
                    planMessageText.setVisibility(View.VISIBLE);
                    totalAmount = (quarterPlanPrice) * (Integer.parseInt(userCountInput.getText().toString().trim())) *
                            (Integer.parseInt(quarterPlanMonths));
                    planMessageText.setText(quarterPlanMonths + " months plan @ " + getString(R.string.Rs) + new DecimalFormat("##.##").format(totalAmount));
                } else
                    planMessageText.setVisibility(View.GONE);


                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                calendar.add(Calendar.DATE, Integer.parseInt(quarterPlanDays));

                planEndDate = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(calendar.getTime());

                selectedPlanPriceText = String.valueOf(quarterPlanPrice);
                selectedMonths = quarterPlanMonths;

                selectedPlanAmount = String.valueOf(quarterPlanPrice);
            }
        });
        // Same steps again with the month fields and type "1"; both label texts turn black because
        // neither applies to the month card.
        monthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPlanType = "1";
                selectedPlanId = monthPlanId;

                yearLayout.startAnimation(unshakeAnimation);
                quarterLayout.startAnimation(unshakeAnimation);
                monthLayout.startAnimation(bounceAnimation);

                yearLayout.setBackgroundResource(R.drawable.rounded_edge_unselected);
                quarterLayout.setBackgroundResource(R.drawable.rounded_edge_unselected);
                monthLayout.setBackgroundResource(R.drawable.rounded_edge);

                greatText.setTextColor(Color.parseColor("#000000"));
                popularText.setTextColor(Color.parseColor("#000000"));

                if (userCountInput.getText().toString().trim().length() > 0 &&
                        (!userCountInput.getText().toString().trim().equals("0"))) {
                    planMessageText.setVisibility(View.VISIBLE);
                    totalAmount = (monthPlanPrice) * (Integer.parseInt(userCountInput.getText().toString().trim())) *
                            (Integer.parseInt(monthPlanMonths));
                    planMessageText.setText(monthPlanMonths + " months plan @ " + getString(R.string.Rs) + new DecimalFormat("##.##").format(totalAmount));
                } else
                    planMessageText.setVisibility(View.GONE);


                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                calendar.add(Calendar.DATE, Integer.parseInt(monthPlanDays));

                planEndDate = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(calendar.getTime());

                selectedPlanPriceText = String.valueOf(monthPlanPrice);
                selectedMonths = monthPlanMonths;

                selectedPlanAmount = String.valueOf(monthPlanPrice);
            }
        });

        // Only the first user_detail row is used; with no row, the ids stay "" and the plan
        // request is sent with empty strings.
        try {
            String query = "select name,tkcid,emp_id,office_id,main_designation_id,user_id from user_detail";
            Cursor cursor = databaseHelper.runQuery(query);
            if (cursor.moveToFirst()) {
                employeeId = cursor.getString(cursor.getColumnIndex("emp_id"));
                officeId = cursor.getString(cursor.getColumnIndex("office_id"));
                tkcId = cursor.getString(cursor.getColumnIndex("tkcid"));
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        // Hides the trial card and shows a spinner while request 135 runs with no arguments.
        // Status "true" clears the task and restarts at CheckPermission. Any other status shows
        // the card again, and a parse error hides the spinner and shows the card.
        lnrForSevenDaysTrial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lnrForSevenDaysTrial.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                new AttendanceApiTask(ShowSubscriptionPage.this, 135){
                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);

                        try {
                            if (response != null) {
                                try {
                                    JSONObject responseJson = new JSONObject(response);
                                    Toast.makeText(ShowSubscriptionPage.this, responseJson.getString("msg"), Toast.LENGTH_SHORT).show();
                                    if(responseJson.getString("status").equals("true")){
                                        progressBar.setVisibility(View.GONE);

                                        finishAffinity();
                                        startActivity(new Intent(ShowSubscriptionPage.this, CheckPermission.class));
                                    }
                                    else {
                                        lnrForSevenDaysTrial.setVisibility(View.VISIBLE);
                                    }
                                }
                                catch (Exception ex){
                                    progressBar.setVisibility(View.GONE);
                                    lnrForSevenDaysTrial.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        catch (Exception ex){

                        }
                    }
                }.execute();
            }
        });

        lnrForSevenDaysTrialHeading = (LinearLayout) findViewById(R.id.lnrForSevenDaysTrialHeading);
        lnrForNumberOfUser = (LinearLayout) findViewById(R.id.lnrForNumberOfUser);
        chkBoxExtendForSevenDays = (CardView) findViewById(R.id.chkBoxExtendForSevenDays);

        // Asks for confirmation first, so extendDemoVersion runs only after Yes; Close dismisses
        // the dialog with no request.
        chkBoxExtendForSevenDays.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ShowSubscriptionPage.this, R.style.MyAlertDialogStyle);
                builder.setTitle("Extend Demo Version");
                builder.setCancelable(false);

                builder.setMessage("Do you really want to extend demo version for next seven days");

                builder.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                extendDemoVersion();
                            }
                        });

                builder.setNegativeButton("Close",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                builder.show();
            }

        });

        btnBuy = (CardView) findViewById(R.id.btnBuy);

        // With page_flag "1", no demo chosen yet shows the trial card. A chosen demo with
        // isExtendBoxShow "1" shows the expired dialog and the extend card, "0" shows only the
        // dialog, and any other value shows the trial card. Any other page_flag hides both cards.
        try{
            if(extras.getString("page_flag", "0").equals("1")){
                if(extras.getString("is_demo_selected", "0").equals("0")) {
                    lnrForSevenDaysTrial.setVisibility(View.VISIBLE);
                }
                else{
                    if(extras.getString("isExtendBoxShow", "0").equals("1")) {
                        showPlanExpiredDialog();

                        lnrForSevenDaysTrial.setVisibility(View.GONE);
                        chkBoxExtendForSevenDays.setVisibility(View.VISIBLE);
                    }
                    else if(extras.getString("isExtendBoxShow", "0").equals("0")) {
                        showPlanExpiredDialog();
                        lnrForSevenDaysTrial.setVisibility(View.GONE);
                    }
                    else {
                        lnrForSevenDaysTrial.setVisibility(View.VISIBLE);
                    }
                }
            }
            else{
                lnrForSevenDaysTrial.setVisibility(View.GONE);
                chkBoxExtendForSevenDays.setVisibility(View.GONE);
            }

            // Read last inside the try, so an exception in the visibility checks above leaves
            // backFlag at "0".
            backFlag = extras.getString("back_flag", "0");
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        // Checks run in order: a plan is selected, then a positive count, then count ≥
        // activeUserCount, then the pending-plan floor. For example, with 8 active users, 12
        // pending and status "Y", entering 10 passes the third check but fails the fourth and
        // shows error "1", while entering 5 fails the third and shows the active-user alert.
        btnBuy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!selectedPlanType.equals("")) {
                    if(userCountInput.getText().toString().trim().length() > 0 && Integer.parseInt(userCountInput.getText().toString().trim()) > 0) {
                        if (Integer.parseInt(userCountInput.getText().toString().trim()) >= activeUserCount) {
                            if(planStatus.equals("Y") && Integer.parseInt(userCountInput.getText().toString().trim()) < pendingPlanUsers)
                                showPlanErrorDialog("1");
                            else
                                openPlanCalculation();
                        }
                        else{
                            AlertDialog.Builder builder = new AlertDialog.Builder(ShowSubscriptionPage.this, R.style.MyDialogTheme);
                            builder.setMessage("Your plan is for "+userCountInput.getText().toString().trim() + " users and you have " + activeUserCount + " active users now. Please add " + activeUserCount + " or more users for your subscription.");
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                    else{
                        Toast.makeText(ShowSubscriptionPage.this, "Please add number of users", Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Toast.makeText(ShowSubscriptionPage.this, "Please select your plan", Toast.LENGTH_SHORT).show();
                }
            }
        });
        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ShowSubscriptionPage.this, Subscription_Term_Condition.class));
            }
        });
        // Decrements only while the count is above 1, so the stepper bottoms out at 1. Setting the
        // text also fires the TextWatcher, which recomputes the same total before this block does
        // it again.
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userCountInput.getText().toString().trim().length() > 0) {
                    int actual = Integer.parseInt(userCountInput.getText().toString().trim());
                    if (actual > 1) {
                        actual = actual - 1;
                        userCountInput.setText("" + actual);

                        if(actual < 1)
                            planMessageText.setVisibility(View.GONE);
                        else{
                            planMessageText.setVisibility(View.VISIBLE);

                            if (selectedPlanType.equals("1")) {
                                // Uses selectedMonths, which a card click set, rather than the
                                // card's own months field; both hold the same value once a card
                                // has been chosen.
                                totalAmount = (monthPlanPrice) * (Integer.parseInt(userCountInput.getText().toString().trim())) *
                                        (Integer.parseInt(selectedMonths));
                                planMessageText.setText(monthPlanMonths + " months plan @ " + getString(R.string.Rs) + new DecimalFormat("##.##").format(totalAmount));
                            } else if (selectedPlanType.equals("2")) {
                                totalAmount = (quarterPlanPrice) * (Integer.parseInt(userCountInput.getText().toString().trim())) *
                                        (Integer.parseInt(selectedMonths));
                                planMessageText.setText(quarterPlanMonths + " months plan @ " + getString(R.string.Rs) + new DecimalFormat("##.##").format(totalAmount));
                            } else if (selectedPlanType.equals("3")) {
                                totalAmount = (yearPlanPrice) * (Integer.parseInt(userCountInput.getText().toString().trim())) *
                                        (Integer.parseInt(selectedMonths));
                                planMessageText.setText(yearPlanMonths + " months plan @ " + getString(R.string.Rs) + new DecimalFormat("##.##").format(totalAmount));
                            }
                        }
                    }
                    // Keeps the static count in step with the field and moves the cursor to the
                    // end after the text was replaced.
                    userCountValue = userCountInput.getText().toString().trim();
                    userCountInput.setSelection(userCountInput.getText().length());
                } else {
                    Toast.makeText(ShowSubscriptionPage.this, "Please add user count", Toast.LENGTH_SHORT).show();
                }
            }


        });
        // Increments with no upper limit; an empty field is treated as the first press and set to
        // 1.
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (userCountInput.getText().toString().trim().length() > 0) {
                        int actual = Integer.parseInt(userCountInput.getText().toString().trim());
                        actual = actual + 1;
                        userCountInput.setText("" + actual);

                        planMessageText.setVisibility(View.VISIBLE);
                        if(selectedPlanType.equals("1")) {
                            totalAmount = (monthPlanPrice) * (Integer.parseInt(userCountInput.getText().toString().trim())) *
                                    (Integer.parseInt(selectedMonths));
                            planMessageText.setText(monthPlanMonths+" months plan @ "+getString(R.string.Rs)+new DecimalFormat("##.##").format(totalAmount));
                        }
                        else if(selectedPlanType.equals("2")) {
                            totalAmount = (quarterPlanPrice) * (Integer.parseInt(userCountInput.getText().toString().trim())) *
                                    (Integer.parseInt(selectedMonths));
                            planMessageText.setText(quarterPlanMonths+" months plan @ "+getString(R.string.Rs)+new DecimalFormat("##.##").format(totalAmount));
                        }
                        else if(selectedPlanType.equals("3")) {
                            totalAmount = (yearPlanPrice) * (Integer.parseInt(userCountInput.getText().toString().trim())) *
                                    (Integer.parseInt(selectedMonths));
                            planMessageText.setText(yearPlanMonths+" months plan @ "+getString(R.string.Rs)+new DecimalFormat("##.##").format(totalAmount));
                        }
                    }
                    else{
                        // An empty field starts at 1; the value is then parsed and written back
                        // unchanged before the total is computed.
                        userCountInput.setText("1");
                        int actual = Integer.parseInt(userCountInput.getText().toString().trim());
                        userCountInput.setText(""+actual);

                        planMessageText.setVisibility(View.VISIBLE);
                        if(selectedPlanType.equals("1")) {
                            totalAmount = (monthPlanPrice) * (Integer.parseInt(userCountInput.getText().toString().trim())) *
                                    (Integer.parseInt(selectedMonths));
                            planMessageText.setText(monthPlanMonths+" months plan @ "+getString(R.string.Rs)+new DecimalFormat("##.##").format(totalAmount));
                        }
                        else if(selectedPlanType.equals("2")) {
                            totalAmount = (quarterPlanPrice) * (Integer.parseInt(userCountInput.getText().toString().trim())) *
                                    (Integer.parseInt(selectedMonths));
                            planMessageText.setText(quarterPlanMonths+" months plan @ "+getString(R.string.Rs)+new DecimalFormat("##.##").format(totalAmount));
                        }
                        else if(selectedPlanType.equals("3")) {
                            totalAmount = (yearPlanPrice) * (Integer.parseInt(userCountInput.getText().toString().trim())) *
                                    (Integer.parseInt(selectedMonths));
                            planMessageText.setText(yearPlanMonths+" months plan @ "+getString(R.string.Rs)+new DecimalFormat("##.##").format(totalAmount));
                        }
                    }
                    userCountValue = userCountInput.getText().toString().trim();
                    userCountInput.setSelection(userCountInput.getText().length());
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }


        });
        // Recomputes the total on every edit. A typed count of 0 is replaced by "1", and that
        // replacement re-enters this method with "1", which computes the total before the outer
        // call computes it again. Clearing the field does nothing here.
        userCountInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                Double cat_count = 0.0;
                if (s.length() != 0) {
                    int actual = Integer.parseInt(userCountInput.getText().toString());

                    // Only positive counts reach the normal branch; for example, typing "4" with a
                    // month plan at 200.0 and months "1" gives 800.0.
                    if (userCountInput.getText().length() > 0 && actual > 0) {
                        if (selectedPlanType.equals("1")) {
                            totalAmount = (monthPlanPrice) * (Integer.parseInt(userCountInput.getText().toString().trim())) *
                                    (Integer.parseInt(selectedMonths));
                            planMessageText.setText(monthPlanMonths + " months plan @ " + getString(R.string.Rs) + new DecimalFormat("##.##").format(totalAmount));
                        } else if (selectedPlanType.equals("2")) {
                            totalAmount = (quarterPlanPrice) * (Integer.parseInt(userCountInput.getText().toString().trim())) *
                                    (Integer.parseInt(selectedMonths));
                            planMessageText.setText(quarterPlanMonths + " months plan @ " + getString(R.string.Rs) + new DecimalFormat("##.##").format(totalAmount));
                        } else if (selectedPlanType.equals("3")) {
                            totalAmount = (yearPlanPrice) * (Integer.parseInt(userCountInput.getText().toString().trim())) *
                                    (Integer.parseInt(selectedMonths));
                            planMessageText.setText(yearPlanMonths + " months plan @ " + getString(R.string.Rs) + new DecimalFormat("##.##").format(totalAmount));
                        }
                    } else {

                        userCountInput.setText("1");

                        if (selectedPlanType.equals("1")) {
                            totalAmount = (monthPlanPrice) * (Integer.parseInt(userCountInput.getText().toString().trim())) *
                                    (Integer.parseInt(selectedMonths));
                            planMessageText.setText(monthPlanMonths + " months plan @ " + getString(R.string.Rs) + new DecimalFormat("##.##").format(totalAmount));
                        } else if (selectedPlanType.equals("2")) {
                            totalAmount = (quarterPlanPrice) * (Integer.parseInt(userCountInput.getText().toString().trim())) *
                                    (Integer.parseInt(selectedMonths));
                            planMessageText.setText(quarterPlanMonths + " months plan @ " + getString(R.string.Rs) + new DecimalFormat("##.##").format(totalAmount));
                        } else if (selectedPlanType.equals("3")) {
                            totalAmount = (yearPlanPrice) * (Integer.parseInt(userCountInput.getText().toString().trim())) *
                                    (Integer.parseInt(selectedMonths));
                            planMessageText.setText(yearPlanMonths + " months plan @ " + getString(R.string.Rs) + new DecimalFormat("##.##").format(totalAmount));
                        }
                    }
                    // Also runs after the "0" to "1" reset, so userCountValue and the cursor
                    // position reflect the corrected text.
                    userCountValue = userCountInput.getText().toString().trim();
                    userCountInput.setSelection(userCountInput.getText().length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }


        });

        // Check is internet available or not
        DeviceStateHelper ischeck = new DeviceStateHelper();
        // When no network is reported, nothing is fetched; the no-internet dialog's OK then leaves
        // the screen through onBackPressed.
        if(ischeck.isNetworkAvailable()) {
            fetchPlanDetails();
        }
        else{
            showNoInternetDialog();
        }
    }

    /**
     * The public void signature taking a View is the form Android requires for a method named in a
     * layout's onClick attribute. The dialog shows marqueeMessage, which stays "" until the plan
     * fetch sets it, and only OK closes it.
     */
    public void showDialogForMoneyBack(View v){
        try {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.subscription_money_back_plan_dialog);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(false);

            TextView textView = (TextView) dialog.findViewById(R.id.txt_msg);
            textView.setText(marqueeMessage);

            Button buttonOk = (Button) dialog.findViewById(R.id.buttonOk);
            buttonOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.cancel();
                }
            });
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
