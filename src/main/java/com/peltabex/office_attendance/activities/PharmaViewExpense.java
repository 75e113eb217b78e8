/*
 * Lists tour expense records from the server, either for one work date or for one month. onCreate
 * picks the mode from the intent. A "recycler" launch with a date extra fills workDate. Any other
 * launch fills monthKey with the current month and makes the period header open a month-year
 * picker, whose listener replaces monthKey and reloads. loadExpenses always sends both workDate
 * and monthKey, one of them empty, together with the emp_id read from the local user_detail table.
 * After each reply it rebuilds the RecyclerView adapter over the shared expenses list, and
 * ExpenseAdapter turns each JSON record into one card.
 */
package com.peltabex.office_attendance.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.MonthYearPickerDialog;
import com.peltabex.office_attendance.model_classes.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the tour expenses the user has entered with Enter_Expense_Of_This_Date. Opened from a
 * visited tour row (extra fromWhere "recycler" with the tour's work date, yyyy-MM-dd) it shows that
 * day; opened from the "view expense" menu (fromWhere "menu", no date) it shows a month, the
 * current one first, and the month header opens the month picker.
 */
public class PharmaViewExpense extends AppCompatActivity {

    Toolbar toolbar;
    TextView periodText, noRecordText;
    ProgressBar progressBar;
    RecyclerView expenseList;
    String fromWhere = "";
    /**
     * The work date for the single-day view, or "" in the month view.
     */
    String workDate = "";
    /**
     * The month shown in the month view, as yyyy-MM.
     */
    String monthKey = "";
    /**
     * Filled only by loadExpenses. Each ExpenseAdapter it creates holds this same list, so it is
     * cleared and refilled in place, and a fresh adapter is set after each change instead of
     * notifying the old one.
     */
    ArrayList<JSONObject> expenses = new ArrayList<>();

    /**
     * The month picker reports a 1-based month.
     */
    DatePickerDialog.OnDateSetListener monthListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // The day the picker reports is ignored. Month 3 is written with two digits as "-03",
            // which gives the yyyy-MM form that loadExpenses parses back for the header.
            monthKey = String.format(Locale.US, "%04d-%02d", year, month);
            // workDate is always "" in month mode, so the reload sends only the new
            // tour_month_year.
            loadExpenses();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pharma_view_expense);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle("Tour Expense");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        periodText = findViewById(R.id.txtPeriod);
        noRecordText = findViewById(R.id.txtNoRecord);
        progressBar = findViewById(R.id.prgBar);
        expenseList = findViewById(R.id.recyclerViewForExpense);
        expenseList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        // getStringExtra returns null when the extra is absent; mapping that to "" lets the equals
        // checks below run without a null test.
        fromWhere = getIntent().getStringExtra("fromWhere") == null ? "" : getIntent().getStringExtra("fromWhere");
        // A "recycler" launch that has no date extra falls through to the month view, the same as
        // a menu launch.
        if (fromWhere.equals("recycler") && getIntent().getStringExtra("date") != null) {
            workDate = getIntent().getStringExtra("date");
        } else {
            monthKey = new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date());
            // The picker is attached only in month mode, so in the single-day view tapping the
            // header does nothing.
            periodText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MonthYearPickerDialog pd = new MonthYearPickerDialog();
                    pd.setOnDateSetListener(monthListener);
                    pd.show(getSupportFragmentManager(), "MonthYearPickerDialog");
                }
            });
        }
        // The first load runs at once with whichever of workDate or monthKey was set above.
        loadExpenses();
    }

    /**
     * Reads emp_id from the user_detail row with the highest id, or "" when there is none.
     */
    public String getEmpId() {
        try {
            // The subquery picks the user_detail row with the largest id, so only the most
            // recently inserted user is used when several rows exist.
            Cursor cursor = new AttendanceDbHelper(this).runQuery("select user_detail.emp_id from user_detail where user_detail.id  = (select max(id) from user_detail)");
            try {
                if (cursor.moveToFirst()) {
                    // The column is found by the name emp_id, which the select list keeps because
                    // it qualifies the column without an alias.
                    return cursor.getString(cursor.getColumnIndex("emp_id"));
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
        }
        // Reached when the table has no rows or when opening or reading it throws. loadExpenses
        // still sends this empty value as empid.
        return "";
    }

    /**
     * Asks for the day's or the month's expenses and lists the "record" array of the reply.
     */
    public void loadExpenses() {
        // The header shows the day as dd-MM-yyyy, or the month as a full English month name and
        // year, e.g. "2024-03" becomes "March 2024". A value that does not parse keeps the
        // previous header text, because the exception is swallowed.
        try {
            if (!workDate.equals("")) {
                periodText.setText("Expense of " + new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(workDate)));
            } else {
                periodText.setText("Expense of " + new SimpleDateFormat("MMMM yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM", Locale.US).parse(monthKey)));
            }
        } catch (Exception e) {
        }
        // Emptying the list and clearing the no-record text first means old cards never stay on
        // screen while a request runs or when the device is offline.
        expenses.clear();
        expenseList.setAdapter(new ExpenseAdapter(this, expenses));
        noRecordText.setVisibility(View.GONE);
        // When offline the method returns with an empty list, no progress bar and no no-record
        // text; only the toast explains the blank screen.
        if (!new DeviceStateHelper().isNetworkAvailable()) {
            Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // Both date and tour_month_year are always appended, and exactly one of them is non-empty,
        // so the server tells the day view from the month view by which one is filled.
        StringRequest request = new StringRequest(ApiUrls.getMyPharmaExpenseDetailUrl + "?empid=" + getEmpId() + "&date=" + workDate + "&tour_month_year=" + monthKey, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                // Cleared again on reply so that the list holds only this reply's records.
                expenses.clear();
                try {
                    JSONObject object = new JSONObject(response);
                    // status is compared as the string "true"; any other value, including a
                    // missing key, takes the message branch.
                    if (object.getString("status").equals("true")) {
                        JSONArray records = object.getJSONArray("record");
                        for (int i = 0; i < records.length(); i++) {
                            expenses.add(records.getJSONObject(i));
                        }
                    } else {
                        Toast.makeText(PharmaViewExpense.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A reply that is not the expected JSON hides the no-record text, so the
                    // screen shows an empty list and the toast instead of "no record".
                    e.printStackTrace();
                    Toast.makeText(PharmaViewExpense.this, "Could not load the expenses", Toast.LENGTH_SHORT).show();
                    noRecordText.setVisibility(View.GONE);
                    expenseList.setAdapter(new ExpenseAdapter(PharmaViewExpense.this, expenses));
                    return;
                }
                // The no-record text shows only after a parsed reply with zero records.
                noRecordText.setVisibility(expenses.isEmpty() ? View.VISIBLE : View.GONE);
                expenseList.setAdapter(new ExpenseAdapter(PharmaViewExpense.this, expenses));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the list is already empty from the clear before sending, and
                // the no-record text stays hidden.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(PharmaViewExpense.this, "Could not load the expenses", Toast.LENGTH_SHORT).show();
            }
        });
        // Volley's policy here is a 60 s initial timeout, one retry and a backoff multiplier of
        // 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * One card per tour day: the route and distance with its TA, the DA, the HEO allowance, who
     * was worked with, the doctors called, and each other expense with its amount.
     */
    private class ExpenseAdapter extends RecyclerView.Adapter<ExpenseAdapter.ExpenseViewHolder> {
        Context context;
        ArrayList<JSONObject> items;

        public ExpenseAdapter(Context context, ArrayList<JSONObject> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public ExpenseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_for_pharma_expense, parent, false);
            return new ExpenseViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ExpenseViewHolder holder, int position) {
            JSONObject record = items.get(position);
            // optString returns "" for a missing key, so a record missing a field shows empty text
            // in that spot instead of throwing.
            String date = record.optString("work_date");
            try {
                // A work_date that does not parse as yyyy-MM-dd is shown as it came.
                date = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
            } catch (Exception e) {
            }
            holder.dateText.setText(date + "  " + record.optString("town_name"));
            holder.routeText.setText(record.optString("from") + " to " + record.optString("to") + " (" + record.optString("distance") + " km)");
            // The TA line shows the record's total_amount.
            holder.taText.setText("TA: " + getResources().getString(R.string.rupee) + " " + record.optString("total_amount"));
            holder.daText.setText("DA: " + getResources().getString(R.string.rupee) + " " + record.optString("da"));
            holder.heoText.setText("HEO: " + record.optString("heo_expense_title") + " " + getResources().getString(R.string.rupee) + " " + record.optString("heo_expense_money"));
            holder.workedWithText.setText("Worked with: " + record.optString("worked_with") + ", doctors called: " + record.optString("doctors_called"));
            StringBuilder others = new StringBuilder();
            // optJSONArray gives null when other_expense is missing or not an array, so that
            // record gets no other-expense lines.
            JSONArray otherExpenses = record.optJSONArray("other_expense");
            if (otherExpenses != null) {
                for (int i = 0; i < otherExpenses.length(); i++) {
                    JSONObject other = otherExpenses.optJSONObject(i);
                    // Entries that are not JSON objects are skipped without leaving an empty line.
                    if (other == null) {
                        continue;
                    }
                    // The newline goes only between entries, so the text has no leading or
                    // trailing blank line.
                    if (others.length() > 0) {
                        others.append("\n");
                    }
                    others.append(other.optString("expense_name")).append(": ").append(getResources().getString(R.string.rupee)).append(" ").append(other.optString("expense_money"));
                    // The description is added in parentheses only when it is not empty, e.g.
                    // "Food: " + the rupee string + " 120 (lunch)".
                    if (!other.optString("expense_desc").equals("")) {
                        others.append(" (").append(other.optString("expense_desc")).append(")");
                    }
                }
            }
            holder.otherText.setText(others.toString());
            // Visibility is set on every bind, because recycled holders may come from a card that
            // had other expenses; with no entries the row is hidden.
            holder.otherText.setVisibility(others.length() > 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            // The count follows the shared list, so it is 0 while a load is in progress.
            return items.size();
        }

        class ExpenseViewHolder extends RecyclerView.ViewHolder {
            TextView dateText, routeText, taText, daText, heoText, workedWithText, otherText;

            public ExpenseViewHolder(View itemView) {
                super(itemView);
                dateText = itemView.findViewById(R.id.txtDate);
                routeText = itemView.findViewById(R.id.txtRoute);
                taText = itemView.findViewById(R.id.txtTA);
                daText = itemView.findViewById(R.id.txtDA);
                heoText = itemView.findViewById(R.id.txtHEO);
                workedWithText = itemView.findViewById(R.id.txtWorkedWith);
                otherText = itemView.findViewById(R.id.txtOtherExpenses);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow acts as the back button.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
