/*
 * Lets the user pick a standard notification message and send it to one of three recipient
 * choices: all, one office, or one picked employee. On view creation the fragment fetches the
 * notification types into `notifications` and the main spinner, and the spinner position is later
 * used as the index into that list. Submit opens a bottom sheet of radio buttons. The branch and
 * employee choices close it and open a second sheet, which fills the shared `offices` or
 * `employees` list from the server. Each send reads tkcid and user_id from the first row of the
 * local user_detail table and passes them, with the selected message text, to an
 * AttendanceApiTask. Each reply's JSON "status" and "message" decide the toast and whether the
 * sheet closes.
 */
package com.peltabex.office_attendance.fragments;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.adapters.EmployeeAutocompleteAdapter;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.OfficeEmployee;
import com.peltabex.office_attendance.model_classes.Locality;
import com.peltabex.office_attendance.model_classes.OfficeItem;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BroadcastFragment extends Fragment {
    /**
     * Main notification spinner. Its selected position indexes `notifications`, and it stays at -1
     * until loadNotificationTypes sets an adapter.
     */
    Spinner spinner;
    /**
     * Shows the full text of the selected notification. It is set by the spinner's selection
     * listener.
     */
    TextView selectedMessage;
    Button submitButton;
    /**
     * Created in onCreateView. Every send path queries user_detail through it for the sender's
     * tkcid and user_id.
     */
    AttendanceDbHelper dbHelper;
    /**
     * Filled by loadNotificationTypes in response order, one Locality per entry built from its
     * text and id. Entry i matches spinner entry i.
     */
    ArrayList<Locality> notifications = new ArrayList<Locality>();
    /**
     * Replaced on each branch-sheet load. Entry i matches entry i of the branch spinner's adapter,
     * which the branch send relies on.
     */
    ArrayList<OfficeItem> offices = new ArrayList<OfficeItem>();
    /**
     * Filled only by the first employee-sheet load and then reused by later sheets.
     * extractEmployeeId also searches it.
     */
    List<OfficeEmployee> employees = new ArrayList<>();
    /**
     * Returns the default display's full height in pixels. The employee sheet uses it as its peek
     * height. It needs an attached activity, because getActivity() is dereferenced.
     */
    private int getScreenHeight() {
        WindowManager windowManager = (WindowManager) getActivity().getApplicationContext().getSystemService(getActivity().WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Builds the branch spinner's adapter over the given office names, in array order. Dropdown
     * rows get a white background, black 17sp centred text and 10/15 pixel padding. The closed
     * view gets 17sp centred text in the app's colorBlackTransNew colour.
     */
    public ArrayAdapter createOfficeAdapter(String[] names) {
        ArrayAdapter<String> arrayAdapter =
                new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, android.R.id.text1, names) {
                    @Override
                    public View getDropDownView(int position, View convertView,
                                                ViewGroup parent) {
                        // The parent builds or recycles the row from simple_spinner_item, whose
                        // root is a TextView, so the casts below hold.
                        View mView = super.getDropDownView(position, convertView, parent);
                        mView.setPadding(10, 15, 0, 15);
                        mView.setBackgroundColor(Color.WHITE);
                        TextView mTextView = ((TextView) mView);
                        mTextView.setGravity(Gravity.CENTER);
                        mTextView.setTextSize(17);
                        mTextView.setTextColor(Color.BLACK);

                        return mView;
                    }

                    @Override
                    public View getView(final int position, View convertView, ViewGroup parent) {
                        View view = null;
                        if (position == getCount()) {
                            view = super.getView(position, convertView, parent);
                            TextView textView = ((TextView) view);
                            textView.setTextColor(Color.parseColor("#808080"));
                        } else {
                            view = super.getView(position, convertView, parent);
                            TextView spinnerView = ((TextView) view);
                            spinnerView.setTextSize(17);
                            spinnerView.setGravity(Gravity.CENTER);
                            spinnerView.setTextColor(getResources().getColor(R.color.colorBlackTransNew));
                        }


                        return view;
                    }
                };
        // The returned adapter holds the names array itself, so positions map one-to-one onto the
        // list the names came from.
        return arrayAdapter;
    }
    /**
     * Returns the mobile number, not the id, of the first cached employee whose emp id appears
     * in brackets in the given text. The text is expected to look like "Name(ID)", as set when an
     * autocomplete entry is picked. Matching includes the brackets, so only a whole id
     * matches. Returns "" when nothing matches or
     * the list is empty.
     */
    public String extractEmployeeId(String choosenEmp)
    {
        // An empty result is passed on unchanged as the employee value of the employee send, when
        // nothing matched.
        String empPhone = "";
        for (int i = 0; i < employees.size(); i++) {
            // Worked case: for the text "X(E12)", an employee with id "E1" tests "(E1)", which is
            // absent, while id "E12" tests "(E12)" and matches.
            if (choosenEmp.contains("(" + employees.get(i).getEmpId() + ")")) {
                empPhone = employees.get(i).getMobile();
                return empPhone;
            }
        }
        return  empPhone;
    }
    /**
     * Runs task 56 with no arguments. On a "true" status it appends every entry of
     * "notification_type" to `notifications` and writes the same text into `messageType` at the
     * same index, so list and spinner stay aligned. Then it gives the main spinner a new adapter.
     */
    public void loadNotificationTypes()
    {
        new AttendanceApiTask(getActivity(),56)
        {
            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                try {
                    // The task's progress dialog is closed before the reply is parsed, so it goes
                    // away even when parsing fails.
                    if (progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    // A null result means no reply body, and nothing happens: no toast and no
                    // adapter.
                    if (result != null) {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getString("status").equals("true")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("notification_type");
                            String[] messageType = new String[jsonArray.length()];
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject notObject = jsonArray.getJSONObject(i);
                                Locality notification = new Locality(notObject.getString("notification_text"),
                                        notObject.getString("id"));
                                notifications.add(notification);
                                messageType[i] = notObject.getString("notification_text");
                            }
                            // An empty array leaves the spinner without an adapter. Its position
                            // then stays -1, and the submit button returns early.
                            if (messageType.length > 0) {
                                spinner.setAdapter(createNotificationAdapter(messageType));
                            }
                        } else {
                            Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                    }

                } catch (Exception e) {
                    // Any failure, such as a missing key or malformed JSON, ends up here. Entries
                    // appended before the failure stay in `notifications`.
                    Toast.makeText(getActivity(), "Could not load notification types", Toast.LENGTH_SHORT).show();
                }

            }
        }.execute();
    }
    /**
     * Builds the main spinner's adapter over the notification texts. It is like
     * createOfficeAdapter, but text is sized from the not_selected_tab dimension, the closed view
     * is left-aligned, and dropdown rows keep their default background.
     */
    public ArrayAdapter createNotificationAdapter(String[] names) {
        ArrayAdapter<String> arrayAdapter =
                new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, android.R.id.text1, names) {
                    @Override
                    public View getDropDownView(int position, View convertView,
                                                ViewGroup parent) {
                        View mView = super.getDropDownView(position, convertView, parent);
                        // Padding values are in pixels: 5 left, 15 top and bottom, 0 right.
                        mView.setPadding(5, 15, 0, 15);

                        TextView mTextView = ((TextView) mView);
                        // getDimension returns pixels, so the size is set in pixels.
                        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.not_selected_tab));
                        mTextView.setTextColor(Color.BLACK);

                        return mView;
                    }

                    @Override
                    public View getView(final int position, View convertView, ViewGroup parent) {
                        View view = null;
                        if (position == getCount()) {
                            view = super.getView(position, convertView, parent);
                            TextView textView = ((TextView) view);
                            textView.setTextColor(Color.parseColor("#808080"));
                        } else {
                            view = super.getView(position, convertView, parent);
                            TextView spinnerView = ((TextView) view);
                            spinnerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.not_selected_tab));
                            // Left gravity suits the full message text, which may be longer than
                            // an office name.
                            spinnerView.setGravity(Gravity.LEFT);
                            spinnerView.setTextColor(getResources().getColor(R.color.colorBlackTransNew));
                        }


                        return view;
                    }
                };
        return arrayAdapter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.standar_notification, null);
        selectedMessage = view.findViewById(R.id.txtForSelectedNotificationMessage);
        spinner = view.findViewById(R.id.spnForStandardNotification);
        dbHelper = new AttendanceDbHelper(getActivity());
        submitButton = view.findViewById(R.id.btnSubmit);
        // Submit opens the recipient sheet. The flows inside it read dbHelper, `notifications` and
        // the spinner position when the send button is pressed, not when the sheet opens.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns while no notification is selected. That is -1 until
                // loadNotificationTypes has set an adapter, and stays so if it never does.
                if (spinner.getSelectedItemPosition() < 0) {
                    return;
                }
                final BottomSheetDialog bottomSheetDialogSharedData = new BottomSheetDialog(getActivity());
                bottomSheetDialogSharedData.setContentView(R.layout.select_person_for_broadcast_message);
                bottomSheetDialogSharedData.show();
                final RadioButton allCheckBox = bottomSheetDialogSharedData.findViewById(R.id.rdBtnForAll);
                final RadioButton branchCheckBox = bottomSheetDialogSharedData.findViewById(R.id.rdBtnForBranch);
                final RadioButton selectEmployeeCheckBox = bottomSheetDialogSharedData.findViewById(R.id.rdBtnForSelectEmployee);
                final Button button = bottomSheetDialogSharedData.findViewById(R.id.btnSubmit);
                final ProgressBar progressBar = bottomSheetDialogSharedData.findViewById(R.id.progress_bar);
                // Dispatches on which radio button is checked. With none checked, the click does
                // nothing.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "All" path: sends task 46 with three arguments, tkcid, user_id and the
                        // selected message text, and no office or employee value.
                        if (allCheckBox.isChecked()) {
                            progressBar.setVisibility(View.VISIBLE);
                            button.setVisibility(View.GONE);
                            Cursor cr = null;

                            try {
                                // Only the first user_detail row is read. With no rows,
                                // moveToFirst is false and no request is made.
                                cr = dbHelper.runQuery("select tkcid, user_id from user_detail");
                                if (cr.moveToFirst()) {
                                    progressBar.setVisibility(View.VISIBLE);
                                    button.setVisibility(View.GONE);
                                    new AttendanceApiTask(getActivity(), 46) {
                                        @Override
                                        protected void onPostExecute(String response) {
                                            super.onPostExecute(response);
                                            progressBar.setVisibility(View.GONE);
                                            button.setVisibility(View.VISIBLE);
                                            // The button is restored first. The server message is
                                            // shown, and the sheet closes only on status "true",
                                            // so any other reply leaves it open for another try.
                                            // JSON errors are ignored here.
                                            if (result != null) {
                                                try {
                                                    JSONObject jsonObject = new JSONObject(result);
                                                    Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                                    if (jsonObject.getString("status").equals("true")) {
                                                        bottomSheetDialogSharedData.dismiss();
                                                    }
                                                } catch (Exception e) {
                                                }

                                            }
                                        }

                                    }.execute(cr.getString(cr.getColumnIndex("tkcid")), cr.getString(cr.getColumnIndex("user_id")),
                                              notifications.get(spinner.getSelectedItemPosition()).getText());
                                }
                            } finally {
                                // The cursor is closed on every path, including when a read or the
                                // task start throws.
                                if (cr != null) {
                                    cr.close();
                                }
                            }

                        } else if (branchCheckBox.isChecked()) {
                            // Branch path: closes the first sheet and opens a second one with an
                            // office spinner. Task 54 below loads the offices, and this sheet's
                            // button sends to the chosen office.
                            bottomSheetDialogSharedData.dismiss();
                            final BottomSheetDialog bottomSheetDialogSharedData1 = new BottomSheetDialog(getActivity());
                            bottomSheetDialogSharedData1.setContentView(R.layout.select_branch_in_dialog);
                            bottomSheetDialogSharedData1.show();
                            // This spinner has no adapter until the office list arrives, so its
                            // position is -1 before then.
                            final Spinner spinnerForBranch = bottomSheetDialogSharedData1.findViewById(R.id.spinnerDropDownItemStyle);
                            final Button button = bottomSheetDialogSharedData1.findViewById(R.id.btnSubmit);
                            final ProgressBar progressBar1 = bottomSheetDialogSharedData1.findViewById(R.id.progress_bar);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Guards against a press before offices load, or after an
                                    // empty or failed load.
                                    if (spinnerForBranch.getSelectedItemPosition() < 0) {
                                        return;
                                    }
                                    progressBar1.setVisibility(View.VISIBLE);
                                    button.setVisibility(View.GONE);
                                    Cursor cr = null;

                                    try {
                                        cr = dbHelper.runQuery("select tkcid, user_id from user_detail");
                                        if (cr.moveToFirst()) {
                                            // Task 57 takes six arguments: tkcid, user_id, message
                                            // text, then "branch" or "employee". The fifth and
                                            // sixth carry the employee value or the office id, and
                                            // the unused one is "". Here the fifth is empty and
                                            // the sixth is the office id.
                                            new AttendanceApiTask(getActivity(), 57) {
                                                @Override
                                                protected void onPostExecute(String response) {
                                                    super.onPostExecute(response);
                                                    if (progressDialog.isShowing()){
                                                        progressDialog.dismiss();
                                                    }
                                                    progressBar1.setVisibility(View.GONE);
                                                    button.setVisibility(View.VISIBLE);
                                                    try {
                                                        if (result != null) {
                                                            JSONObject jsonObject = new JSONObject(result);
                                                            Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                                            if (jsonObject.getString("status").equals("true")) {
                                                                bottomSheetDialogSharedData1.dismiss();
                                                            }

                                                        }

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                }
                                            }.execute(cr.getString(cr.getColumnIndex("tkcid")), cr.getString(cr.getColumnIndex("user_id")),
                                                      notifications.get(spinner.getSelectedItemPosition()).getText(), "branch", "",
                                                      offices.get(spinnerForBranch.getSelectedItemPosition()).getOfficeId());
                                        }
                                    } finally {
                                        if (cr != null) {
                                            cr.close();
                                        }
                                    }
                                }
                            });
                            // Starts the office load right after the button is wired. The sheet is
                            // usable meanwhile, and a press before the reply returns at the
                            // position guard.
                            new AttendanceApiTask(getActivity(), 54) {
                                @Override
                                protected void onPostExecute(String response) {
                                    super.onPostExecute(response);
                                    if (progressDialog.isShowing()){
                                        progressDialog.dismiss();
                                    }
                                    try {
                                        if (result != null) {
                                            JSONObject jsonObject = new JSONObject(result);
                                            if (jsonObject.getString("status").equals("true")) {
                                                JSONArray jsonArray = jsonObject.getJSONArray("office_list");
                                                // Clearing before refilling means each branch sheet
                                                // shows only the latest reply, not entries left from
                                                // an earlier sheet.
                                                if (!offices.isEmpty()) {
                                                    offices.clear();
                                                }
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    JSONObject office = jsonArray.getJSONObject(i);
                                                    OfficeItem officeItem = new OfficeItem(office.getString("name"),
                                                            office.getString("ofc_id"));
                                                    offices.add(officeItem);
                                                }
                                                // An empty list sets no adapter, so the branch send
                                                // button stays a no-op.
                                                if (offices.size() > 0) {
                                                    String[] officeNames = new String[offices.size()];
                                                    for (int z = 0; z < offices.size(); z++) {
                                                        officeNames[z] = offices.get(z).getName();
                                                    }
                                                    // The names array is built from `offices` in index
                                                    // order, so spinner position z refers to
                                                    // offices.get(z).
                                                    spinnerForBranch.setAdapter(createOfficeAdapter(officeNames));
                                                }
                                            }

                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }.execute();


                        } else if (selectEmployeeCheckBox.isChecked()) {
                            // Employee path: closes the first sheet and opens a full-height sheet
                            // with an autocomplete field. The employee is picked there, and the
                            // send passes that employee's value.
                            bottomSheetDialogSharedData.dismiss();
                            final BottomSheetDialog bottomSheetDialogSharedData1 = new BottomSheetDialog(getActivity());
                            // Inflating by hand keeps a reference to the root. After
                            // setContentView, its parent is the sheet container that
                            // BottomSheetBehavior.from needs, so the call below must come after
                            // setContentView.
                            View bsView = getActivity().getLayoutInflater().inflate(R.layout.select_employee_layout, null);
                            bottomSheetDialogSharedData1.setContentView(bsView);
                            // size the sheet by the screen height
                            final BottomSheetBehavior<View> mBehavior = BottomSheetBehavior.from((View) bsView.getParent());
                            mBehavior.setPeekHeight(getScreenHeight());
                            bottomSheetDialogSharedData1.show();
                            final AutoCompleteTextView autoCompleteTextView = bsView.findViewById(R.id.autoCompForMyEmployeesName);
                            ProgressBar progressBar1 = bsView.findViewById(R.id.progress_bar);
                            ImageView imgViewForRemove = bsView.findViewById(R.id.imgViewForCancel);
                            imgViewForRemove.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Clearing the text also makes extractEmployeeId return "" for
                                    // a later send.
                                    autoCompleteTextView.setText("");
                                }
                            });
                            // Picking a suggestion writes the text as "Name(empId)", the format
                            // extractEmployeeId searches for. The click position indexes the
                            // adapter's filtered list, not `employees`.
                            autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    EmployeeAutocompleteAdapter adapater =
                                            (EmployeeAutocompleteAdapter) autoCompleteTextView.getAdapter();
                                    OfficeEmployee employee = (OfficeEmployee) adapater.getFilteredEmployees().get(position);
                                    autoCompleteTextView.setText(employee.getEmployeeName() + "(" + employee.getEmpId() + ")");
                                    String employeeMobile = employee.getMobile();

                                }
                            });

                            final Button button = bottomSheetDialogSharedData1.findViewById(R.id.btnSubmit);
                            final ProgressBar progressBar11 = bottomSheetDialogSharedData1.findViewById(R.id.progress_bar);
                            // Sends task 57 with "employee", and with the fifth argument taken
                            // from the field's text through extractEmployeeId. There is no check
                            // on the text: an empty or unmatched entry sends "".
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    progressBar11.setVisibility(View.VISIBLE);
                                    button.setVisibility(View.GONE);
                                    Cursor cr = null;

                                    try {
                                        cr = dbHelper.runQuery("select tkcid, user_id from user_detail");
                                        if (cr.moveToFirst()) {
                                            new AttendanceApiTask(getActivity(), 57) {
                                                @Override
                                                protected void onPostExecute(String response) {
                                                    super.onPostExecute(response);
                                                    if (progressDialog.isShowing()){
                                                        progressDialog.dismiss();
                                                    }
                                                    progressBar11.setVisibility(View.GONE);
                                                    button.setVisibility(View.VISIBLE);
                                                    try {
                                                        if (result != null) {
                                                            JSONObject jsonObject = new JSONObject(result);
                                                            Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                                            if (jsonObject.getString("status").equals("true")) {
                                                                // On success, this path also moves the main spinner
                                                                // back to its first entry, which refreshes
                                                                // selectedMessage through the listener.
                                                                spinner.setSelection(0);
                                                                bottomSheetDialogSharedData1.dismiss();
                                                            }

                                                        }

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                }
                                            }.execute(cr.getString(cr.getColumnIndex("tkcid")), cr.getString(cr.getColumnIndex("user_id")),
                                                      notifications.get(spinner.getSelectedItemPosition()).getText(), "employee",
                                                      extractEmployeeId(autoCompleteTextView.getText().toString()), "");
                                        }
                                    } finally {
                                        if (cr != null) {
                                            cr.close();
                                        }
                                    }
                                }
                            });
                            // Employees are fetched with task 37 only while the cached list is
                            // empty. Later employee sheets reuse it without a request.
                            if (employees.isEmpty()) {
                                new AttendanceApiTask(getActivity(), 37) {
                                    @Override
                                    protected void onPostExecute(String response) {
                                        super.onPostExecute(response);
                                        if (progressDialog.isShowing()){
                                            progressDialog.dismiss();
                                        }

                                        if (result != null) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(result);
                                                if (jsonObject.getString("status").equals("true")) {
                                                    JSONArray jsonArray = jsonObject.getJSONArray("employee_list");
                                                    for (int i = 0; i < jsonArray.length(); i++) {
                                                        JSONObject employeeObject = jsonArray.getJSONObject(i);
                                                        // The first constructor argument is the 1-based
                                                        // position in the reply, as a string: "1" for the
                                                        // first entry, "2" for the second, and so on.
                                                        OfficeEmployee employee = new OfficeEmployee(String.valueOf(i + 1), employeeObject.getString("employeeName"),
                                                                                           employeeObject.getString("mobile_one"),

                                                                                           employeeObject.getString("profilePic"),
                                                                                           employeeObject.getString("empid"),
                                                                                           employeeObject.getString("ofc_name"));
                                                        employees.add(employee);
                                                    }
                                                    // A threshold of 1 shows suggestions after one typed
                                                    // character. Before the reply sets the adapter,
                                                    // typing shows no suggestions.
                                                    autoCompleteTextView.setThreshold(1);

                                                    EmployeeAutocompleteAdapter adapter =
                                                            new EmployeeAutocompleteAdapter(getActivity(), employees);
                                                    autoCompleteTextView.setAdapter(adapter);
                                                }
                                            } catch (Exception e) {
                                                Toast.makeText(getActivity(), "Could not load employees", Toast.LENGTH_SHORT).show();
                                            }

                                        }

                                    }
                                }.execute();
                            } else {
                                // Cached path: each sheet gets a new adapter over the same shared
                                // list.
                                autoCompleteTextView.setThreshold(1);

                                autoCompleteTextView.setAdapter(new EmployeeAutocompleteAdapter(getActivity(), employees));

                            }
                        }
                    }
                });


            }
        });
        // The load runs asynchronously, so the listener below is in place before its adapter
        // arrives.
        loadNotificationTypes();
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes `notifications`. The spinner also reports its initial
                // position 0 once an adapter is set, so the first message shows without a tap.
                selectedMessage.setText(notifications.get(position).getText());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return view;
    }
}
