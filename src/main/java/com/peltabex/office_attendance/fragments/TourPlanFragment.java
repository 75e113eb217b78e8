/*
 * Lets an employee enter a town-by-day tour programme and view the plans stored on the server for
 * one month, in one of two modes chosen by the "what" argument. In "only_entry" mode a single day
 * is picked, the entry form is shown, and every plan of that day's month is listed with a red or
 * green visited marker. In the other mode a month is picked, the form is hidden, and only
 * unvisited plans are listed with edit and expense actions. Picking a date writes it into
 * dateText; loadTourPlans then derives the month from that text, fetches the plans with Volley and
 * rebuilds the list. monthKey remembers the last fetched month, so a new pick only fetches when
 * the month changes, and submitting or editing a plan reloads the list after the server replies.
 */
package com.peltabex.office_attendance.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.activities.Enter_Expense_Of_This_Date;
import com.peltabex.office_attendance.activities.PharmaViewExpense;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.ImageStore;
import com.peltabex.office_attendance.model_classes.MonthYearPickerDialog;
import com.peltabex.office_attendance.model_classes.TourPlan;
import com.peltabex.office_attendance.model_classes.VolleySingleton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TourPlanFragment extends Fragment {
    TextView dateText,noRecordText,monthHeaderText;
    EditText townNameEdit,descriptionEdit;
    Button clearButton,submitButton;
    ProgressDialog submitDialog;
    ProgressBar progressBar;
    Bundle arguments;
    /**
     * Day chosen in "only_entry" mode; it seeds the day picker, so reopening the picker starts on
     * the last chosen day.
     */
    Calendar calendar = java.util.Calendar.getInstance();
    RecyclerView tourRecycler;
    CardView oldPlanCard;
    /**
     * Shared by reference with TourPlanAdapter, so loadTourPlans clears and refills this same list
     * before notifying or replacing the adapter.
     */
    ArrayList<TourPlan> tourPlans = new ArrayList<>();
    LinearLayout townLayout,submitLayout;
    /**
     * Receives the year and month from the month picker.
     */
    Calendar monthCalendar = java.util.Calendar.getInstance();
    /**
     * Month picker callback: writes the pick into dateText as a two-digit month, a dash and the
     * year, then fetches only when that month differs from monthKey.
     */
    DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            monthCalendar.set(java.util.Calendar.YEAR, year);
            monthCalendar.set(java.util.Calendar.MONTH, monthOfYear);

            // Pads single-digit months so the text still parses with the MM-yyyy pattern below;
            // for example monthOfYear 3 becomes "03", while 10 and 11 are written as they are.
            if (String.valueOf(monthOfYear).length() == 1) {
                dateText.setText("0" + String.valueOf(monthOfYear) + "-" + String.valueOf(year));
            } else {
                dateText.setText(String.valueOf(monthOfYear) + "-" + String.valueOf(year));
            }

            try {
                // Converts the MM-yyyy text to the yyyy-MM form that monthKey holds, so re-picking
                // the month already loaded sends no request.
                if (!monthKey.equals(new SimpleDateFormat("yyyy-MM", Locale.US).format(new SimpleDateFormat("MM-yyyy", Locale.US).parse(dateText.getText().toString().trim())))) {
                    loadTourPlans();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Month of the last fetch in yyyy-MM form, or empty when nothing is loaded. Each date pick
     * compares against it, and it is reset to empty after an empty result or Clear so the same
     * month is fetched again.
     */
    String monthKey = "";
    /**
     * Month name and year shown in the list header, derived together with monthKey.
     */
    String monthLabel = "";
    /**
     * Cancel flag for the edit dialog: "1" while its cancel box is ticked and "0" otherwise, reset
     * to "0" each time the dialog opens.
     */
    String cancelStatus = "0";

    /**
     * Day picker callback for "only_entry" mode; it stores the day in calendar first because
     * updateSelectedDate reads the date back from there.
     */
    DatePickerDialog.OnDateSetListener dayPickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            calendar.set(java.util.Calendar.YEAR, year);
            calendar.set(java.util.Calendar.MONTH, monthOfYear);
            calendar.set(java.util.Calendar.DAY_OF_MONTH, dayOfMonth);
            updateSelectedDate(year, monthOfYear, dayOfMonth);

        }
    };

    /**
     * Shows the chosen day as dd-MM-yyyy in dateText and reloads only when its month differs from
     * monthKey, so moving to another day of the same month keeps the current list. The date is
     * taken from calendar, not from the parameters.
     */
    private void updateSelectedDate(int year, int monthOfYear, int dayOfMonth) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date date = sdf.parse(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime()));
            oldPlanCard.setVisibility(View.VISIBLE);

            // Formats calendar with dateFormat to yyyy-MM-dd, parses that back and reformats it as
            // dd-MM-yyyy, the pattern that loadTourPlans and submitTourPlan parse in this mode.
            dateText.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(dateFormat.format(calendar.getTime()))));

            if (!monthKey.equals(new SimpleDateFormat("yyyy-MM", Locale.US).format(new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(dateText.getText().toString().trim())))) {
                loadTourPlans();
            }


        } catch (ParseException e) {

            e.printStackTrace();
        }

    }

    /**
     * Used by updateSelectedDate to render calendar as yyyy-MM-dd text.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Sends an edited town name and cancel flag for one plan as POST form fields, then reloads the
     * month on success. Without a network it only shows the no-internet message, and a network
     * error just closes the wait dialog.
     */
    private void updateTourPlan(final String city_name, final String tour_status, final String tour_id) {
        DeviceStateHelper helper = new DeviceStateHelper();
        if (helper.isNetworkAvailable()) {
            // Non-cancelable wait dialog; both the success listener and the error listener dismiss
            // it.
            final ProgressDialog dialog = ProgressDialog.show(getActivity(), "", "Please Wait", false, false);
            ProgressBar bar = dialog.findViewById(android.R.id.progress);
            bar.getIndeterminateDrawable().setColorFilter(
                    Color.parseColor("#16c9f6"),
                    PorterDuff.Mode.SRC_IN);
            StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.updateTourProgramUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    dialog.dismiss();
                    Log.e("Ress", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The server reports success as the string "true" in status; any other
                        // value shows the server's message and leaves the list as it is.
                        if (jsonObject.getString("status").equals("true")) {
                            Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            loadTourPlans();
                        } else {
                            Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    dialog.dismiss();
                }
            }) {
                // Form fields of the POST body; the map is named headers but is returned as the
                // request parameters.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("tour_city", city_name);
                    headers.put("cancel_status", tour_status);
                    headers.put("tour_id", tour_id);

                    return headers;
                }
            };
            // add it to the RequestQueue
            request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Derives monthKey and monthLabel from dateText using the current mode's pattern, then fetches
     * that month's plans for the employee in local storage and rebuilds the list. If dateText
     * cannot be parsed, for example after it was cleared, the exception is ignored and the
     * previous monthKey is requested again.
     */
    public void loadTourPlans() {
        progressBar.setVisibility(View.VISIBLE);
        try {
            // dateText holds dd-MM-yyyy in "only_entry" mode and MM-yyyy otherwise, so each branch
            // parses its own pattern.
            if (arguments.getString("what").equals("only_entry")) {
                monthKey = new SimpleDateFormat("yyyy-MM", Locale.US).format(new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(dateText.getText().toString().trim()));
                monthLabel = new SimpleDateFormat("MMMM yyyy", Locale.US).format(new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(dateText.getText().toString().trim()));

            } else {
                monthKey = new SimpleDateFormat("yyyy-MM", Locale.US).format(new SimpleDateFormat("MM-yyyy", Locale.US).parse(dateText.getText().toString().trim()));
                monthLabel = new SimpleDateFormat("MMMM yyyy", Locale.US).format(new SimpleDateFormat("MM-yyyy", Locale.US).parse(dateText.getText().toString().trim()));

            }
            monthHeaderText.setText("Tour PROGRAM Of " + monthLabel);

        } catch (Exception e) {

        }
        // GET request with the month and the employee id from user_detail as query parameters;
        // addToRequestQueue gives it a 60-second timeout.
        StringRequest request = (new StringRequest(ApiUrls.getTourPlanOfTheMonthUrl + "?tour_month_year=" + monthKey + "&empid=" + getEmpId(), new Response.Listener<String>() {
            @Override
            public void onResponse(String obj) {
                try {
                    // Empties the shared list and tells the current adapter, so the rows of the
                    // previous fetch disappear before the new ones are parsed.
                    tourPlans.clear();
                    if (tourRecycler.getAdapter() != null) {
                        tourRecycler.getAdapter().notifyDataSetChanged();
                    }
                    progressBar.setVisibility(View.GONE);
                    JSONObject object = new JSONObject(obj);
                    if (object.getString("status").equals("true")) {
                        noRecordText.setVisibility(View.GONE);
                        JSONArray array = object.getJSONArray("record");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject record = array.getJSONObject(i);
                            // Entry mode keeps every record, because its rows show the visited
                            // state as a coloured marker.
                            if (arguments.getString("what").equals("only_entry")) {
                                tourPlans.add(new TourPlan(record.getString("tour_id"), record.getString("work_date"), record.getString("town_name_for_tour_programme"), record.getString("isVisited")));

                            } else {
                                // Only plans not yet visited are listed
                                if(record.getString("isVisited").equals("0")){
                                    tourPlans.add(new TourPlan(record.getString("tour_id"), record.getString("work_date"), record.getString("town_name_for_tour_programme"), record.getString("isVisited")));

                                }

                            }

                        }

                        if (!tourPlans.isEmpty()) {
                            noRecordText.setVisibility(View.GONE);
                            oldPlanCard.setVisibility(View.VISIBLE);
                            tourRecycler.setVisibility(View.VISIBLE);
                            // A new adapter is created on each load, wrapping the same tourPlans
                            // list.
                            TourPlanAdapter adapter = new TourPlanAdapter(getActivity(), tourPlans);
                            tourRecycler.setAdapter(adapter);

                        } else {
                            // Clearing monthKey makes the next pick of this same month fetch again
                            // instead of being skipped as already loaded.
                            monthKey = "";
                            oldPlanCard.setVisibility(View.INVISIBLE);
                            noRecordText.setVisibility(View.VISIBLE);
                            tourRecycler.setVisibility(View.INVISIBLE);
                            tourRecycler.setAdapter(null);
                        }
                    } else {
                        // On a status other than "true" the list has already been emptied above,
                        // so only the no-record text and the server's message are shown.
                        noRecordText.setVisibility(View.VISIBLE);
                        Toast.makeText(getActivity(), object.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed request only hides the spinner; the list keeps whatever the last
                // successful response put in it.
                progressBar.setVisibility(View.GONE);
            }
        }));
        addToRequestQueue(request);
    }

    /**
     * Binds TourPlan rows and wires their actions according to the fragment's mode, which it reads
     * from the enclosing fragment's arguments. It holds the list it was given, so changes to
     * tourPlans appear after a notify.
     */
    public class TourPlanAdapter extends RecyclerView.Adapter<TourPlanAdapter.TourPlanHolder> {
        private List<TourPlan> items;
        private Context context;

        public TourPlanAdapter(Context context, List<TourPlan> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public TourPlanHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_for_old_planned_tour_list, parent, false);
            return new TourPlanHolder(view);
        }

        @Override
        public void onBindViewHolder(TourPlanHolder holder, int position) {
            final TourPlan tour = items.get(position);

            try {

                // Server dates arrive as yyyy-MM-dd and are shown as dd-MM-yyyy; if parsing fails,
                // the text view is left as it was.
                holder.dateText.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(tour.getWorkDate())));
            } catch (Exception e) {

            }
            holder.townText.setText(tour.getTownName());
            // Entry mode hides the expense action and shows a red marker for isVisited "0" and a
            // green one for any other value; listing mode shows the edit and expense actions.
            if (arguments.getString("what").equals("only_entry")) {
                holder.expenseIcon.setVisibility(View.GONE);
                holder.statusIcon.setVisibility(View.VISIBLE);
                if(tour.getIsVisited().equals("0")){
                    holder.statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.red_circle));

                }else{
                    holder.statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.green_circle));

                }
            } else {
                holder.editIcon.setVisibility(View.VISIBLE);
                holder.expenseIcon.setVisibility(View.VISIBLE);
            }
            // Passes the plan's date, id and town to the expense entry screen; the icon is visible
            // only in listing mode.
            holder.expenseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), Enter_Expense_Of_This_Date.class);
                    intent.putExtra("tour_date", tour.getWorkDate());
                    intent.putExtra("tour_id", tour.getTourId());
                    intent.putExtra("tour_name", tour.getTownName());
                    startActivity(intent);
                }
            });
            holder.rowCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows open the stored expenses for their date only in entry mode and only
                    // when isVisited is "1"; taps on other rows do nothing.
                    if(arguments.getString("what").equals("only_entry")){
                        if(tour.getIsVisited().equals("1")){
                            Intent intent = new Intent(getActivity(), PharmaViewExpense.class);
                            intent.putExtra("fromWhere", "recycler");
                            intent.putExtra("date", tour.getWorkDate());
                            context.startActivity(intent);
                        }
                    }
                }
            });
            // Opens an edit dialog prefilled with the town name; Update needs either the cancel
            // box ticked or a non-empty town name.
            holder.editIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(context);
                    dialog.setContentView(R.layout.tour_program_edit_layout);
                    dialog.show();
                    final EditText edtTownName = (EditText) dialog.findViewById(R.id.edtTourCityName);
                    Button btnUpdate = (Button) dialog.findViewById(R.id.btnUpdate);
                    CheckBox cancelChkBox = (CheckBox) dialog.findViewById(R.id.chkBoxCancelTour);
                    edtTownName.setText(tour.getTownName());
                    // Resets the shared flag so that a tick left from an earlier dialog is not
                    // sent with this one.
                    cancelStatus = "0";
                    cancelChkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            if (isChecked) {
                                cancelStatus = "1";
                            } else {
                                cancelStatus = "0";
                            }
                        }
                    });
                    btnUpdate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // For example, a ticked box with an empty town still sends
                            // cancel_status "1" with an empty tour_city, while an unticked box
                            // with an empty town is refused with a message.
                            if (cancelStatus.equals("1") || !edtTownName.getText().toString().trim().equals("")) {
                                updateTourPlan(edtTownName.getText().toString().trim(), cancelStatus, tour.getTourId());
                                dialog.dismiss();

                            } else {
                                Toast.makeText(context, "Please cancel or change your plan", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        }


        /**
         * Looks up the row's views once, so binding does not repeat the lookups.
         */
        public class TourPlanHolder extends RecyclerView.ViewHolder {
            public TextView townText, dateText;
            ImageView editIcon, expenseIcon;
            CardView rowCard;
            ImageView statusIcon;


            public TourPlanHolder(View itemView) {
                super(itemView);
                townText = (TextView) itemView.findViewById(R.id.txtTownName);
                dateText = (TextView) itemView.findViewById(R.id.txtDateOfTour);
                expenseIcon = (ImageView) itemView.findViewById(R.id.imgViewForExpenseEntry);
                statusIcon = (ImageView) itemView.findViewById(R.id.imgViewForStatus);
                editIcon = (ImageView) itemView.findViewById(R.id.imgViewForEdit);
                rowCard = (CardView) itemView.findViewById(R.id.crdViewForOldRoutPlanList);

            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Applies a 60-second timeout with one retry and a backoff multiplier of 1.0, then queues the
     * request on the app-wide Volley queue.
     */
    public void addToRequestQueue(StringRequest request) {
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Creates a new non-cancelable dialog on each call; hideSubmitProgress dismisses the latest
     * one, so this must run first.
     */
    public void showSubmitProgress() {
        submitDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
        submitDialog.setMessage("Submitting data");
        submitDialog.setCancelable(false);
        submitDialog.show();
    }

    /**
     * Expects showSubmitProgress to have run before, since submitDialog starts unset.
     */
    public void hideSubmitProgress() {
        if (submitDialog.isShowing()) {
            submitDialog.dismiss();
        }
    }

    /**
     * Returns user_id from the user_detail row with the highest id, or an empty string when the
     * table has no rows or the query fails. The finally block closes the cursor and the helper on
     * both return paths.
     */
    public String getUserId() {
        try {
            AttendanceDbHelper db = new AttendanceDbHelper(getActivity());
            String query = "select user_detail.user_id from user_detail where user_detail.id  = (select max(id) from user_detail)";
            Cursor cursor = db.runQuery(query);
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndex("user_id"));
                } else {
                    return "";
                }
            } finally {
                cursor.close();
                db.close();
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Same lookup as getUserId but returns emp_id; on failure the empty string goes into request
     * URLs as an empty empid.
     */
    public String getEmpId() {
        try {
            AttendanceDbHelper db = new AttendanceDbHelper(getActivity());
            String query = "select user_detail.emp_id from user_detail where user_detail.id  = (select max(id) from user_detail)";
            Cursor cursor = db.runQuery(query);
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndex("emp_id"));
                } else {
                    return "";
                }
            } finally {
                cursor.close();
                db.close();
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Checks the date and town, converts the dd-MM-yyyy date to yyyy-MM-dd and sends the new plan
     * as a GET with query parameters. Town and remark pass through Uri.encode so spaces and
     * symbols survive in the URL, while the ids and the date are added as they are.
     */
    public void submitTourPlan() {
        if (dateText.getText().toString().trim().equals("")) {
            Toast.makeText(getActivity(), "Please select rout program date", Toast.LENGTH_SHORT).show();
            return;
        }
        if (townNameEdit.getText().toString().trim().equals("")) {
            Toast.makeText(getActivity(), "Enter town name for tour program", Toast.LENGTH_SHORT).show();
            return;
        }


        showSubmitProgress();
        String tour_date = "";
        try {
            // If the date text does not parse, tour_date stays empty and the request is still
            // sent.
            tour_date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(dateText.getText().toString().trim()));
        } catch (Exception e) {

        }
        StringRequest request = (new StringRequest(ApiUrls.tourProgrammeEntryUrl+"?created_by="+getUserId()+"&tour_date="+tour_date+"&empid="+getEmpId()+"&town_name="+Uri.encode(townNameEdit.getText().toString().trim())+"&remark="+Uri.encode(descriptionEdit.getText().toString().trim()), new Response.Listener<String>() {
            @Override
            public void onResponse(String obj) {
                try {
                    hideSubmitProgress();
                    JSONObject object = new JSONObject(obj);
                    // On success the form is cleared, including dateText; loadTourPlans then
                    // cannot parse the empty date, keeps the previous monthKey and refreshes that
                    // month.
                    if (object.getString("status").equals("true")) {
                        descriptionEdit.setText("");
                        townNameEdit.setText("");
                        dateText.setText("");
                        loadTourPlans();
                    } else {
                        Toast.makeText(getActivity(), object.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The error path only closes the dialog, so the form keeps its input for another
                // try.
                hideSubmitProgress();
            }
        }));
        addToRequestQueue(request);
    }

    /**
     * Adds the expense menu, which appears because onCreateView calls setHasOptionsMenu(true).
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_for_expense, menu);
    }

    /**
     * The view-expense item opens the expense screen marked as coming from the menu, with no date;
     * other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.viewExpense) {
            Intent intent = new Intent(getActivity(), PharmaViewExpense.class);
            intent.putExtra("fromWhere", "menu");
            startActivity(intent);

        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds the screen, binds the views and sets up the mode before the first load. This order
     * matters because loadTourPlans uses dateText, the progress bar, the header, the card and the
     * recycler, so the initial load runs only after all of them are assigned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root_view = getLayoutInflater().inflate(R.layout.my_plan, null);
        tourRecycler = (RecyclerView) root_view.findViewById(R.id.recyclerViewForOldTownPlan);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        tourRecycler.setLayoutManager(layoutManager);
        dateText = (TextView) root_view.findViewById(R.id.txtDate);
        noRecordText = (TextView) root_view.findViewById(R.id.txtNoRecord);
        clearButton = (Button) root_view.findViewById(R.id.btnClear);
        submitButton = (Button) root_view.findViewById(R.id.btnSubmit);
        progressBar = (ProgressBar) root_view.findViewById(R.id.prgBar);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitTourPlan();

            }
        });
        townLayout = (LinearLayout) root_view.findViewById(R.id.lnrForTownName);
        submitLayout = (LinearLayout) root_view.findViewById(R.id.lnrForSubmit);
        // The arguments must contain "what", because each mode check in this class calls equals on
        // that value.
        arguments = getArguments();
        // "only_entry" picks a single day and allows entering plans; otherwise a month is picked and plans are only listed
        if (arguments.getString("what").equals("only_entry")) {
            townLayout.setVisibility(View.VISIBLE);

        } else {
            townLayout.setVisibility(View.GONE);
            submitLayout.setVisibility(View.GONE);

        }
        // Clear also resets monthKey and monthLabel, so the next date pick reloads even when it is
        // the same month.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                descriptionEdit.setText("");
                townNameEdit.setText("");
                dateText.setText("");
                monthKey = "";
                monthLabel = "";

            }
        });
        oldPlanCard = (CardView) root_view.findViewById(R.id.cardViewForOldTourProgrammeDetail);
        monthHeaderText = (TextView) root_view.findViewById(R.id.txtForOldDataOfThisMonth);
        townNameEdit = (EditText) root_view.findViewById(R.id.edtTownName);
        descriptionEdit = (EditText) root_view.findViewById(R.id.edtDescription);
        // Entry mode opens a day picker seeded from calendar; the other mode shows a month-year
        // picker fragment that reports to pickerListener.
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.MyDatePickerDialogTheme, dayPickerListener, calendar.get(java.util.Calendar.YEAR), calendar.get(java.util.Calendar.MONTH), calendar.get(java.util.Calendar.DAY_OF_MONTH));


                int sdk_version = Build.VERSION.SDK_INT;
                Log.e("version", String.valueOf(sdk_version));

                if (arguments.getString("what").equals("only_entry")) {
                    dialog.show();
                } else {
                    MonthYearPickerDialog pd = new MonthYearPickerDialog();
                    pd.setOnDateSetListener(pickerListener);
                    pd.show(getActivity().getSupportFragmentManager(), "MonthYearPickerDialog");
                }
            }
        });
        // Starts with today's date in the mode's format; on first creation monthKey is empty, so
        // the comparison differs and that month is loaded.
        try {
            if (arguments.getString("what").equals("only_entry")) {
                dateText.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date()));
                if (!monthKey.equals(new SimpleDateFormat("yyyy-MM", Locale.US).format(new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(dateText.getText().toString().trim())))) {
                    loadTourPlans();
                }

            } else {
                dateText.setText(new SimpleDateFormat("MM-yyyy", Locale.US).format(new Date()));
                if (!monthKey.equals(new SimpleDateFormat("yyyy-MM", Locale.US).format(new SimpleDateFormat("MM-yyyy", Locale.US).parse(dateText.getText().toString().trim())))) {
                    loadTourPlans();

                }
            }

        } catch (Exception e) {

        }

        setHasOptionsMenu(true);
        return root_view;

    }

    /**
     * On return, reloads the current month when ImageStore reports a capture and a month is
     * loaded; an empty monthKey skips the reload, and any exception is ignored.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            ImageStore imageStore = new ImageStore();
            if(imageStore.isCaptured() && !monthKey.equals("")){
                loadTourPlans();
            }

        } catch (Exception e) {

        }

    }
}
