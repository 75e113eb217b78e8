/*
 * Shows one month's payslip fetched from the server and lets the user pick another month or
 * contact support. onCreate binds the views, seeds month and year from the current date and calls
 * loadPayslip. loadPayslip starts an AttendanceApiTask with those two strings and fills the totals
 * and a list of allowance rows from its JSON reply. Choosing a month in MonthYearPickerDialog goes
 * through dateSetListener to updateMonthYear, which stores the new month and year and reloads. The
 * month and year fields are the state shared between picking and loading, so they must be set
 * before each loadPayslip call.
 */
package com.peltabex.office_attendance.activities;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.model_classes.DampedCosineInterpolator;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.MonthYearPickerDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class My_Payslip extends AppCompatActivity {

    LinearLayout detailLayout, allowancesLayout;
    TextView netPayableText, totalEarningText, totalDeductionText;
    ImageView calendarImage;
    TextView monthYearText;
    Toolbar toolbar;
    ProgressBar progressBar;
    TextView noFoundText, contactButton;

    Calendar calendar=Calendar.getInstance();
    /**
     * Month and year strings sent with the payslip request; filled in onCreate from the current
     * date and replaced by updateMonthYear.
     */
    String month, year;

    DatePickerDialog.OnDateSetListener dateSetListener= new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
            calendar.set(Calendar.YEAR, selectedYear);
            calendar.set(Calendar.MONTH, selectedMonth);
            // The picked values are passed as plain decimal strings, so a month value of 2 becomes
            // "2" with no leading zero, unlike the two-digit "MM" text set in onCreate; the year
            // goes first to match updateMonthYear(ye, mo).
            updateMonthYear(String.valueOf(selectedYear), String.valueOf(selectedMonth));
        }
    };

    /**
     * Shows the progress bar, then fetches the payslip for the current month and year only when a
     * network is available; the bar is hidden again at the end of onPostExecute, in the catch, or
     * straight away when offline.
     */
    private void loadPayslip(){
        progressBar.setVisibility(View.VISIBLE);
        DeviceStateHelper helper=new DeviceStateHelper();
        if (helper.isNetworkAvailable()){
            AttendanceApiTask apiTask=new AttendanceApiTask(My_Payslip.this, 34){
                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);

                    // progressDialog and jsonResponse are fields inherited from AttendanceApiTask;
                    // the dialog is closed before the reply is read.
                    if (progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }

                    try {
                        // An empty reply only makes the not-found text visible; detailLayout and
                        // contactButton keep their current visibility.
                        if (!jsonResponse.equals("")){
                            JSONObject jsonObject=new JSONObject(jsonResponse);

                            // status is compared as the string "true"; any other value takes the
                            // else branch, which hides the details and shows the server's message
                            // together with the contact button.
                            if (jsonObject.getString("status").equals("true")) {
                                detailLayout.setVisibility(View.VISIBLE);
                                noFoundText.setVisibility(View.GONE);
                                contactButton.setVisibility(View.GONE);
                                JSONObject payDetailObj = new JSONObject(jsonResponse).getJSONObject("pay_details");
                                // Each amount is parsed as a double, rounded half-up to two places
                                // with BigDecimal and shown in Double's string form, so "1234.567"
                                // shows as 1234.57 and "1200" as 1200.0 rather than 1200.00.
                                netPayableText.setText(String.valueOf(BigDecimal.valueOf(Double.valueOf(payDetailObj.getString("net_payable"))).setScale(2, RoundingMode.HALF_UP).doubleValue()));
                                totalEarningText.setText(String.valueOf(BigDecimal.valueOf(Double.valueOf(payDetailObj.getString("total_income"))).setScale(2, RoundingMode.HALF_UP).doubleValue()));
                                totalDeductionText.setText(String.valueOf(BigDecimal.valueOf(Double.valueOf(payDetailObj.getString("total_deduction"))).setScale(2, RoundingMode.HALF_UP).doubleValue()));

                                // Rows from an earlier load are cleared first, so picking another
                                // month replaces the list instead of appending to it.
                                allowancesLayout.removeAllViews();
                                JSONArray allowancesArray = payDetailObj.getJSONArray("all_allowances");
                                for (int i = 0; i < allowancesArray.length(); i++) {
                                    JSONObject allowanceObj = allowancesArray.getJSONObject(i);
                                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                    View inflatedLayout = inflater.inflate(R.layout.row_for_allowances, null);

                                    TextView allowanceName = (TextView) inflatedLayout.findViewById(R.id.txtAllowanceName);
                                    TextView allowanceValue = (TextView) inflatedLayout.findViewById(R.id.txtAllowanceValue);

                                    // Each component is "name~amount"; "Basic~5000.456" gives the
                                    // name Basic and the value 5000.46. A component without "~"
                                    // makes splittedString[1] throw, which lands in the catch
                                    // below while the rows added so far stay in the layout.
                                    String splittedString[] = allowanceObj.getString("component").split("~");

                                    allowanceName.setText(splittedString[0]);
                                    allowanceValue.setText(String.valueOf(BigDecimal.valueOf(Double.valueOf(splittedString[1])).setScale(2, RoundingMode.HALF_UP).doubleValue()));
                                    allowancesLayout.addView(inflatedLayout);
                                }
                            }
                            else {
                                detailLayout.setVisibility(View.GONE);
                                noFoundText.setVisibility(View.VISIBLE);
                                noFoundText.setText(jsonObject.getString("message"));
                                contactButton.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            noFoundText.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        progressBar.setVisibility(View.GONE);
                        noFoundText.setVisibility(View.VISIBLE);
                        e.printStackTrace();
                    }

                    progressBar.setVisibility(View.GONE);
                }
            };
            // month and year must already hold the wanted period, since they are read at this
            // point and not when the reply arrives.
            apiTask.execute(month, year);
        }
        else {
            // Offline: the progress bar is hidden, the toast is shown and no request is made.
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Updates the heading as "month-year", stores both strings in the fields and then reloads; the
     * order matters because loadPayslip sends whatever month and year hold at that moment.
     */
    private void updateMonthYear(String ye, String mo){
        try {
            monthYearText.setText(mo + "-" + ye);
            try {
                month = mo;
                year = ye;
            } catch (Exception e) {
            }
            loadPayslip();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_slip);

        toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.my_payslip));

        contactButton=(TextView)findViewById(R.id.txtForMorInfo);
        contactButton.setVisibility(View.GONE);

        noFoundText=(TextView)findViewById(R.id.txtNoFound);
        allowancesLayout=(LinearLayout)findViewById(R.id.lnrForAllAllowances);

        progressBar=(ProgressBar)findViewById(R.id.toolbar_progress_bar_for_list_loading);
        detailLayout=(LinearLayout)findViewById(R.id.lnrPayslipDetail);
        totalDeductionText=(TextView)findViewById(R.id.txtTotalDeducation);
        totalEarningText=(TextView)findViewById(R.id.txtTotalEarn);
        netPayableText=(TextView)findViewById(R.id.txtNetPayable);
        monthYearText=(TextView)findViewById(R.id.txtMonthAndYear);
        // Seeds the heading with the current month as a two-digit month and a four-digit year, so
        // month 3 shows as 03.
        monthYearText.setText(new SimpleDateFormat("MM-yyyy", Locale.US).format(new Date())); //Initially Display Current Month and Year

        try {
            // The heading text is parsed back to split it into the "MM" and "yyyy" strings; if
            // parsing fails, month and year stay null.
            Date date = new SimpleDateFormat("MM-yyyy").parse(monthYearText.getText().toString());
            month = new SimpleDateFormat("MM", Locale.US).format(date);
            year = new SimpleDateFormat("yyyy", Locale.US).format(date);
        } catch (Exception e) {
        }
        calendarImage=(ImageView)findViewById(R.id.imgViewForCalender);
        calendarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("ResourceType")
            public void onClick(View v) {
                Animation myAnim = AnimationUtils.loadAnimation(My_Payslip.this, R.anim.bounce);

                calendarImage.startAnimation(myAnim);
                myAnim.setInterpolator(new DampedCosineInterpolator(0.2, 20));

                // The picker reports back through dateSetListener, which leads to updateMonthYear
                // and a new load.
                MonthYearPickerDialog dialog=new MonthYearPickerDialog();
                dialog.setOnDateSetListener(dateSetListener);
                dialog.show(getSupportFragmentManager(),"MonthYearPickerDialog");
            }
        });

        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds and shows a new bottom sheet; its rows are looked up after
                // setContentView so findViewById can find them.
                final BottomSheetDialog bottomSheetDialog=new BottomSheetDialog(My_Payslip.this);
                bottomSheetDialog.setContentView(R.layout.contact_page);
                bottomSheetDialog.show();

                LinearLayout linearCall, linearEmail;
                linearEmail=(LinearLayout)bottomSheetDialog.findViewById(R.id.linearEmail);
                linearCall=(LinearLayout)bottomSheetDialog.findViewById(R.id.linearCall);

                linearCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call; the chooser lets the user pick which app handles it.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:+1-555-0100"));
                        startActivity(Intent.createChooser(intent,""));
                    }
                });

                linearEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // setPackage limits the send intent to one package, so no chooser appears;
                        // EXTRA_EMAIL takes an array of recipient addresses.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@company.example"});
                        intent.setPackage("com.google.android.gm");
                        startActivity(intent);
                    }
                });

            }
        });

        // The first load uses the month and year seeded above.
        loadPayslip();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The toolbar's home button acts like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
