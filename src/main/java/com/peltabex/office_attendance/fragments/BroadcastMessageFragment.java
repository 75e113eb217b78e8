/*
 * Lets the user type a message and broadcast it to every employee, to one office branch, or to one
 * chosen employee. Submitting a non-empty message opens a bottom sheet with three radio choices.
 * The sheet's own submit button then either sends at once or replaces the sheet with a second one
 * holding a branch spinner or an employee autocomplete field. Each send reads tkcid and user_id
 * from the first row of the local user_detail table and runs an AttendanceApiTask chosen by
 * number. That task's onPostExecute toasts the server message and, on status "true", clears the
 * message field and closes the sheet. Office and employee lists fetched by other tasks are kept in
 * fields: offices are refetched each time the branch sheet opens, while a non-empty employee list
 * is reused.
 */
package com.peltabex.office_attendance.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.adapters.EmployeeAutocompleteAdapter;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.OfficeEmployee;
import com.peltabex.office_attendance.model_classes.OfficeItem;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BroadcastMessageFragment extends Fragment {

    /**
     * Created in onCreateView and shared by every send handler. Each handler opens its own cursor
     * on it and closes only that cursor.
     */
    AttendanceDbHelper dbHelper;
    EditText messageEditText;
    Button submitButton;
    /**
     * Refilled by task 54 each time the branch sheet opens. Its order matches the spinner entries,
     * so a spinner position indexes straight into it.
     */
    ArrayList<OfficeItem> officeList = new ArrayList<>();
    /**
     * Filled by task 37 the first time the employee sheet opens and reused while non-empty;
     * findEmployeeId searches it to map the autocomplete text back to a recipient id.
     */
    List<OfficeEmployee> employeeList = new ArrayList<>();

    /**
     * Returns the display height in pixels from its DisplayMetrics; the employee sheet uses it as
     * its peek height, so the collapsed sheet opens at full height rather than as a partial strip.
     */
    private int getScreenHeight() {
        WindowManager wm = (WindowManager) getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int height = metrics.heightPixels;
        return height;
    }

    public ArrayAdapter createSpinnerAdapter(String[] departmentList) {
        // Both overrides cast the row to TextView. The cast holds because the root of
        // simple_spinner_item is the text1 TextView, and ArrayAdapter uses that same resource for
        // drop-down rows unless another is set.
        ArrayAdapter featureList = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, android.R.id.text1, departmentList) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                // Padding is in pixels: 10 on the left, 15 on top and bottom, 0 on the right; the
                // text size set below is in sp.
                v.setPadding(10, 15, 0, 15);
                v.setBackgroundColor(Color.WHITE);
                ((TextView) v).setGravity(Gravity.CENTER);
                ((TextView) v).setTextSize(17);
                ((TextView) v).setTextColor(Color.BLACK);
                return v;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (position == getCount()) {
                    ((TextView) v).setTextColor(Color.parseColor("#808080"));
                } else {
                    ((TextView) v).setTextSize(17);
                    ((TextView) v).setGravity(Gravity.CENTER);
                    ((TextView) v).setTextColor(getResources().getColor(R.color.colorBlackTransNew));
                }
                return v;
            }
        };
        return featureList;
    }

    /**
     * Reverses the "name(empId)" text set at 435. The first employee in list order whose
     * "(empId)" ends the text supplies the recipient id. No match returns "", which is then
     * sent as the recipient.
     */
    public String findEmployeeId(String text) {
        for (int i = 0; i < employeeList.size(); i++) {
            // The opening parenthesis is part of the pattern, so ids that are suffixes of each
            // other don't collide: with ids "2" and "12" in the list, "Name(12)" ends with "(12)"
            // but not with "(2)".
            if (text.endsWith("(" + employeeList.get(i).getEmpId() + ")")) {
                return employeeList.get(i).getRecipientId();
            }
        }
        return "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.send_message, null);
        // One helper serves the whole view; it isn't closed here, so the send handlers below can
        // keep querying it.
        dbHelper = new AttendanceDbHelper(getActivity());
        messageEditText = (EditText) view.findViewById(R.id.edtMessage);
        submitButton = (Button) view.findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that is only whitespace counts as empty and shows a toast instead of
                // opening the recipient sheet.
                if (!messageEditText.getText().toString().trim().equals("")) {
                    final BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
                    dialog.setContentView(R.layout.select_person_for_broadcast_message);
                    dialog.show();
                    final RadioButton allRadioBtn = (RadioButton) dialog.findViewById(R.id.rdBtnForAll);
                    final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progress_bar);
                    RadioButton departmentRadioBtn = (RadioButton) dialog.findViewById(R.id.rdBtnForBranch);
                    final RadioButton employeeRadioBtn = (RadioButton) dialog.findViewById(R.id.rdBtnForSelectEmployee);
                    // This local button shadows the fragment's submitButton field; inside the
                    // listener it means the sheet's button, which is hidden while a send is in
                    // flight.
                    final Button submitButton = (Button) dialog.findViewById(R.id.btnSubmit);
                    submitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // One branch runs per tap, picked by the checked radio button; if none
                            // is checked, the tap does nothing.
                            if (allRadioBtn.isChecked()) {
                                progressBar.setVisibility(View.VISIBLE);
                                submitButton.setVisibility(View.GONE);
                                Cursor cursor = null;
                                // The message is checked again at send time; if it is empty, a
                                // toast asks for a message and nothing is sent.
                                if (!messageEditText.getText().toString().trim().isEmpty()) {
                                    try {
                                        // The query has no ORDER BY, and only the first row
                                        // returned supplies tkcid and user_id; if the table is
                                        // empty, nothing is sent.
                                        cursor = dbHelper.runQuery("select tkcid, user_id from user_detail");
                                        if (cursor.moveToFirst()) {
                                            progressBar.setVisibility(View.VISIBLE);
                                            submitButton.setVisibility(View.GONE);
                                            // Task 46 takes (tkcid, user_id, message) for the
                                            // all-employees choice. The sheet closes and the
                                            // message field clears only when status is "true".
                                            // inside the task, "dialog" names the task's own progress dialog
                                            final BottomSheetDialog sheet = dialog;
                                            AttendanceApiTask apiTask = new AttendanceApiTask(getActivity(), 46) {
                                                @Override
                                                protected void onPostExecute(String s) {
                                                    super.onPostExecute(s);
                                                    // The button is restored before parsing, so a failed
                                                    // or unparsable response still gives it back for
                                                    // another try.
                                                    progressBar.setVisibility(View.GONE);
                                                    submitButton.setVisibility(View.VISIBLE);
                                                    try {
                                                        // response is a field the task inherits and holds
                                                        // the server body; when it is null, no toast appears
                                                        // and the sheet stays open.
                                                        if (response != null) {
                                                            JSONObject jSONObject = new JSONObject(response);
                                                            Toast.makeText(getActivity(), jSONObject.getString("message"), Toast.LENGTH_SHORT).show();
                                                            if (jSONObject.getString("status").equals("true")) {
                                                                sheet.dismiss();
                                                                messageEditText.setText("");
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            };
                                            // The cursor values are read here as plain strings,
                                            // before the finally block closes the cursor; the task
                                            // never sees the cursor itself.
                                            apiTask.execute(cursor.getString(cursor.getColumnIndex("tkcid")), cursor.getString(cursor.getColumnIndex("user_id")), messageEditText.getText().toString().trim());
                                        }
                                    } finally {
                                        if (cursor != null) {
                                            cursor.close();
                                        }
                                    }
                                } else
                                    Toast.makeText(getActivity(), "Please enter your message to broadcast", Toast.LENGTH_SHORT).show();
                            } else if (departmentRadioBtn.isChecked()) {
                                // The choice sheet closes and a branch sheet replaces it. The new
                                // local named dialog shadows the outer one, so every later use of
                                // dialog in this block means the branch sheet.
                                dialog.dismiss();
                                final BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
                                dialog.setContentView(R.layout.select_branch_in_dialog);
                                dialog.show();
                                final Spinner spinner = (Spinner) dialog.findViewById(R.id.spinnerDropDownItemStyle);
                                final Button button = (Button) dialog.findViewById(R.id.btnSubmit);
                                final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progress_bar);
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The spinner has no adapter until task 54 fills
                                        // officeList, so getSelectedItemPosition returns -1; a tap
                                        // before that, or when no offices came back, returns
                                        // without sending.
                                        int position = spinner.getSelectedItemPosition();
                                        if (position < 0 || position >= officeList.size()) {
                                            return;
                                        }
                                        progressBar.setVisibility(View.VISIBLE);
                                        button.setVisibility(View.GONE);
                                        Cursor cursor = null;
                                        try {
                                            // The sender is looked up the same way as in the
                                            // all-employees case: the first user_detail row, read
                                            // before the cursor closes.
                                            cursor = dbHelper.runQuery("select tkcid, user_id from user_detail");
                                            if (cursor.moveToFirst()) {
                                                // Task 57 sends to a single target with arguments
                                                // (tkcid, user_id, message, target type, recipient
                                                // id, office id). The id that doesn't apply is left
                                                // "". For a branch this is (…, "branch", "",
                                                // ofc_id).
                                                // inside the task, "dialog" names the task's own progress dialog
                                                final BottomSheetDialog sheet = dialog;
                                                AttendanceApiTask apiTask = new AttendanceApiTask(getActivity(), 57) {
                                                    @Override
                                                    protected void onPostExecute(String s) {
                                                        super.onPostExecute(s);
                                                        // The isShowing check lets this run whether or not
                                                        // the base onPostExecute has already closed the
                                                        // task's dialog.
                                                        if (progressDialog.isShowing()) {
                                                            progressDialog.dismiss();
                                                        }
                                                        progressBar.setVisibility(View.GONE);
                                                        button.setVisibility(View.VISIBLE);
                                                        try {
                                                            if (response != null) {
                                                                JSONObject jSONObject = new JSONObject(response);
                                                                Toast.makeText(getActivity(), jSONObject.getString("message"), Toast.LENGTH_SHORT).show();
                                                                if (jSONObject.getString("status").equals("true")) {
                                                                    messageEditText.setText("");
                                                                    sheet.dismiss();
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                };
                                                // The spinner position indexes officeList directly.
                                                // Example: with offices [A, B] from task 54 and B
                                                // selected, position 1 sends B's ofc_id.
                                                apiTask.execute(cursor.getString(cursor.getColumnIndex("tkcid")), cursor.getString(cursor.getColumnIndex("user_id")), messageEditText.getText().toString().trim(), "branch", "", officeList.get(spinner.getSelectedItemPosition()).getId());
                                            }
                                        } finally {
                                            if (cursor != null) {
                                                cursor.close();
                                            }
                                        }
                                    }
                                });
                                // Runs as soon as the branch sheet opens and fills the spinner;
                                // until it finishes, the spinner is empty and the submit guard
                                // above blocks sending.
                                AttendanceApiTask apiTask = new AttendanceApiTask(getActivity(), 54) {
                                    @Override
                                    protected void onPostExecute(String s) {
                                        super.onPostExecute(s);
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        try {
                                            if (response != null) {
                                                JSONObject jSONObject = new JSONObject(response);
                                                if (jSONObject.getString("status").equals("true")) {
                                                    JSONArray jsonArray = jSONObject.getJSONArray("office_list");
                                                    // Earlier results are cleared, so reopening the
                                                    // branch sheet doesn't list the offices twice.
                                                    if (!officeList.isEmpty()) {
                                                        officeList.clear();
                                                    }
                                                    for (int i = 0; i < jsonArray.length(); i++) {
                                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                        OfficeItem officeItem = new OfficeItem(jsonObject.getString("name"), jsonObject.getString("ofc_id"));
                                                        officeList.add(officeItem);
                                                    }
                                                    // If no offices come back, the spinner keeps no
                                                    // adapter, and the submit handler returns at its
                                                    // position check.
                                                    if (officeList.size() > 0) {
                                                        // Names are copied into the array in list order, so
                                                        // spinner position j always refers to
                                                        // officeList.get(j).
                                                        String[] departmentsList = new String[officeList.size()];
                                                        for (int j = 0; j < officeList.size(); j++) {
                                                            departmentsList[j] = officeList.get(j).getName();
                                                        }
                                                        ArrayAdapter departmentAdapter = createSpinnerAdapter(departmentsList);
                                                        spinner.setAdapter(departmentAdapter);
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                apiTask.execute();
                            } else if (employeeRadioBtn.isChecked()) {
                                // As in the branch case, the choice sheet closes and a new local
                                // dialog shadows it for the rest of this block.
                                dialog.dismiss();
                                final BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
                                // The view is inflated on its own so its parent can be reached
                                // after setContentView. That parent is the sheet container that
                                // BottomSheetBehavior.from looks up.
                                View view1 = getActivity().getLayoutInflater().inflate(R.layout.select_employee_layout, null);
                                dialog.setContentView(view1);
                                BottomSheetBehavior<?> behavior = BottomSheetBehavior.from((View) view1.getParent());
                                // A peek height equal to the screen height lets the collapsed
                                // sheet show all of its content instead of only a strip.
                                behavior.setPeekHeight(getScreenHeight());
                                dialog.show();
                                final AutoCompleteTextView employeeNameInput = (AutoCompleteTextView) view1.findViewById(R.id.autoCompForMyEmployeesName);
                                ImageView cancel = (ImageView) view1.findViewById(R.id.imgViewForCancel);
                                cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Clears only the typed text; the adapter and employeeList
                                        // are kept.
                                        employeeNameInput.setText("");
                                    }
                                });
                                employeeNameInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        EmployeeAutocompleteAdapter adapter = (EmployeeAutocompleteAdapter) employeeNameInput.getAdapter();
                                        // position counts rows in the filtered drop-down, not in
                                        // employeeList, so the employee is looked up in the
                                        // adapter's filtered results.
                                        OfficeEmployee employeeItem = adapter.getFilteredEmployees().get(position);
                                        // Example: name "Name" and empId "E7" give "Name(E7)", the
                                        // text findEmployeeId later matches.
                                        String employeeDetails = employeeItem.getName() + "(" + employeeItem.getEmpId() + ")";
                                        employeeNameInput.setText(employeeDetails);
                                    }
                                });

                                final Button button = (Button) dialog.findViewById(R.id.btnSubmit);
                                final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progress_bar);
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        progressBar.setVisibility(View.VISIBLE);
                                        button.setVisibility(View.GONE);
                                        Cursor cursor = null;
                                        try {
                                            cursor = dbHelper.runQuery("select tkcid, user_id from user_detail");
                                            if (cursor.moveToFirst()) {
                                                // inside the task, "dialog" names the task's own progress dialog
                                                final BottomSheetDialog sheet = dialog;
                                                AttendanceApiTask apiTask = new AttendanceApiTask(getActivity(), 57) {
                                                    @Override
                                                    protected void onPostExecute(String s) {
                                                        super.onPostExecute(s);
                                                        if (progressDialog.isShowing()) {
                                                            progressDialog.dismiss();
                                                        }
                                                        progressBar.setVisibility(View.GONE);
                                                        button.setVisibility(View.VISIBLE);
                                                        try {
                                                            if (response != null) {
                                                                JSONObject jSONObject = new JSONObject(response);
                                                                Toast.makeText(getActivity(), jSONObject.getString("message"), Toast.LENGTH_SHORT).show();
                                                                if (jSONObject.getString("status").equals("true")) {
                                                                    messageEditText.setText("");
                                                                    sheet.dismiss();
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                };
                                                // The recipient id is resolved from the field's text
                                                // when the button is tapped, so a typed entry in the
                                                // Name(empId) form works like a picked one; the
                                                // office id stays "" for an employee target.
                                                apiTask.execute(cursor.getString(cursor.getColumnIndex("tkcid")), cursor.getString(cursor.getColumnIndex("user_id")), messageEditText.getText().toString().trim(), "employee", findEmployeeId(employeeNameInput.getText().toString()), "");
                                            }
                                        } finally {
                                            if (cursor != null) {
                                                cursor.close();
                                            }
                                        }
                                    }
                                });

                                // Task 37 runs only while employeeList is empty; once it holds
                                // entries, later employee sheets reuse it without a request.
                                if (employeeList.isEmpty()) {
                                    AttendanceApiTask apiTask = new AttendanceApiTask(getActivity(), 37) {
                                        @Override
                                        protected void onPostExecute(String s) {
                                            super.onPostExecute(s);
                                            if (progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                            // A null response, a status other than "true", or a
                                            // parse error leaves employeeList empty, so the next
                                            // employee sheet fetches again.
                                            if (response != null) {
                                                try {
                                                    JSONObject jSONObject = new JSONObject(response);
                                                    if (jSONObject.getString("status").equals("true")) {
                                                        JSONArray jsonArray = jSONObject.getJSONArray("employee_list");
                                                        // Entries are appended to a list that is empty at
                                                        // this point. Each gets a sequential id string from
                                                        // its array position starting at "1", so the third
                                                        // entry gets "3".
                                                        for (int i = 0; i < jsonArray.length(); i++) {
                                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                            OfficeEmployee employee = new OfficeEmployee(String.valueOf(i + (1)), jsonObject.getString("employeeName"), jsonObject.getString("mobile_one"), jsonObject.getString("profilePic"), jsonObject.getString("empid"), jsonObject.getString("ofc_name"));
                                                            BroadcastMessageFragment.this.employeeList.add(employee);
                                                        }
                                                        // Threshold 1 starts suggestions after the first
                                                        // typed character.
                                                        employeeNameInput.setThreshold(1);
                                                        // The adapter gets the fragment's list itself, the
                                                        // same list findEmployeeId searches when sending.
                                                        EmployeeAutocompleteAdapter adapter = new EmployeeAutocompleteAdapter(getActivity(), BroadcastMessageFragment.this.employeeList);
                                                        employeeNameInput.setAdapter(adapter);
                                                    }
                                                } catch (Exception e) {
                                                }
                                            }
                                        }
                                    };
                                    apiTask.execute();
                                } else {
                                    // The stored list is reused: each new sheet gets its own
                                    // field, so it gets a new adapter, but no request is made.
                                    employeeNameInput.setThreshold(1);
                                    EmployeeAutocompleteAdapter adapter = new EmployeeAutocompleteAdapter(getActivity(), employeeList);
                                    employeeNameInput.setAdapter(adapter);
                                }
                            }
                        }
                    });

                } else Toast.makeText(getActivity(), "Enter message", Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }
}
