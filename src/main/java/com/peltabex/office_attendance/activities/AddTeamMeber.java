/*
 * Lets a user add a team member by mobile number and name, assigned to one of the offices loaded
 * from the server. onCreate reads the user's tkcid and user_id from the local user_detail table
 * and starts loadOffices. loadOffices fills the shared offices list and the branch picker, and
 * preselects the user's saved office. Tapping submit validates the inputs, then checkUserId asks
 * the server about the mobile number through Volley. Only code "0" goes on to submitTeamMember,
 * which sends the member with the office at selectedOffice and, on success, returns to
 * Drawer_Activity. Since every step reads offices and selectedOffice, submission depends on the
 * office load having filled the list.
 */
package com.peltabex.office_attendance.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.OfficeItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jrizani.jrspinner.JRSpinner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddTeamMeber extends AppCompatActivity {

    Toolbar toolbar;
    EditText mobileInput, nameInput;
    Button submitButton, cancelButton;
    ProgressBar toolbarProgressBar, checkUserProgressBar;
    Spinner branchSpinner;
    TextView tkcIdText;
    /**
     * Used only in onCreate to read the logged-in user's row.
     */
    AttendanceDbHelper databaseHelper;
    /**
     * Filled from user_detail in onCreate and sent as the last argument of submitTeamMember; it
     * stays null if the table has no row.
     */
    String userId;
    LinearLayout branchLayout;
    JRSpinner branchPicker;

    /**
     * Its order matches the branch picker's items, so a picker position is also an index into this
     * list.
     */
    ArrayList<OfficeItem> offices = new ArrayList<OfficeItem>();
    /**
     * Index into offices of the office sent on submit; it starts at 0, the first office, until the
     * saved office or a picker choice changes it.
     */
    int selectedOffice = 0;
    RequestQueue requestQueue;
    StringRequest request;
    /**
     * Holds the current warning dialog so its OK handler can dismiss it.
     */
    NiftyDialogBuilder dialog;

    private void submitTeamMember() {
        // loadOffices empties this list before its request, so submission is blocked until a load
        // has returned at least one office; this also keeps offices.get(selectedOffice) in range.
        if (offices.isEmpty()) {
            Toast.makeText(AddTeamMeber.this, "Office list is not loaded", Toast.LENGTH_SHORT).show();
            return;
        }
        // The five arguments are, in order: the trimmed mobile, the name as typed, the text in
        // tkcIdText, the selected office's id and userId. tkcIdText holds the user's own tkcid
        // unless an office was picked, in which case it holds that office's tkc id.
        new AttendanceApiTask(AddTeamMeber.this, 83) {
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (response != null) {
                    try {
                        JSONObject object = new JSONObject(response);
                        String status = object.getString("status");
                        // Only a status of "true" does anything; any other status leaves the user
                        // on this form with no message.
                        if (status.equals("true")) {
                            Toast.makeText(AddTeamMeber.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                            // The drawer screen is started and this one finished, so back does not
                            // return to the filled-in form.
                            Intent intent = new Intent(AddTeamMeber.this, Drawer_Activity.class);
                            startActivity(intent);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                onPostExecute((String) o);
            }
        }.execute(mobileInput.getText().toString().trim(), nameInput.getText().toString(), tkcIdText.getText().toString(), offices.get(selectedOffice).getOfficeId(), userId);
    }

    private void checkUserId(String url) {
        // Requests are tagged with this activity, so this cancels any earlier check still pending;
        // after quick repeated taps only the latest check's response is handled.
        getRequestQueue().cancelAll(AddTeamMeber.this);
        request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject mainObj = new JSONObject(response);
                        String status = mainObj.getString("status");
                        if (status.equals("true")) {
                            JSONArray mainObjArray = mainObj.getJSONArray("response");
                            // Stays 0 only for code "0"; the second switch acts on this number.
                            int codeCase = 0;
                            // Only the first element of the response array is read.
                            JSONObject jsonObject = mainObjArray.getJSONObject(0);
                            String code = jsonObject.getString("code");

                            // Code "0" lets the member be added; codes "1" to "6" show the server's message
                            switch (code) {
                                case "0":
                                    break;
                                case "1":
                                    codeCase = 1;
                                    break;
                                case "2":
                                    codeCase = 2;
                                    break;
                                case "3":
                                    codeCase = 3;
                                    break;
                                case "4":
                                    codeCase = 4;
                                    break;
                                case "5":
                                    codeCase = 5;
                                    break;
                                case "6":
                                    codeCase = 6;
                                    break;
                                // Any code other than "0" to "6" becomes -1, which no case below
                                // handles, so nothing is shown.
                                default:
                                    codeCase = -1;
                                    break;
                            }

                            switch (codeCase) {
                                case 0:
                                    // Code "0" lets the member through, and the member is
                                    // submitted with the form's current values.
                                    submitTeamMember();
                                    break;
                                // Cases 1 to 6 each show the same warning dialog with the server's
                                // message text. The builder from NiftyDialogBuilder.getInstance is
                                // stored in dialog first so the OK listener can dismiss it; -1 as
                                // a colour int is opaque white.
                                case 1:
                                    dialog = NiftyDialogBuilder.getInstance(AddTeamMeber.this);
                                    dialog.withEffect(Effectstype.RotateBottom).withTitle("Warning").withTitleColor(-1).withMessage(jsonObject.getString("message")).withMessageColor(-1).withDialogColor(getResources().getColor(R.color.colorAccentTrans)).withButton1Text("OK").setButton1Click(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                                    break;
                                case 2:
                                    dialog = NiftyDialogBuilder.getInstance(AddTeamMeber.this);
                                    dialog.withEffect(Effectstype.RotateBottom).withTitle("Warning").withTitleColor(-1).withMessage(jsonObject.getString("message")).withMessageColor(-1).withDialogColor(getResources().getColor(R.color.colorAccentTrans)).withButton1Text("OK").setButton1Click(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                                    break;
                                case 3:
                                    dialog = NiftyDialogBuilder.getInstance(AddTeamMeber.this);
                                    dialog.withEffect(Effectstype.RotateBottom).withTitle("Warning").withTitleColor(-1).withMessage(jsonObject.getString("message")).withMessageColor(-1).withDialogColor(getResources().getColor(R.color.colorAccentTrans)).withButton1Text("OK").setButton1Click(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                                    break;
                                case 4:
                                    dialog = NiftyDialogBuilder.getInstance(AddTeamMeber.this);
                                    dialog.withEffect(Effectstype.RotateBottom).withTitle("Warning").withTitleColor(-1).withMessage(jsonObject.getString("message")).withMessageColor(-1).withDialogColor(getResources().getColor(R.color.colorAccentTrans)).withButton1Text("OK").setButton1Click(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                                    break;
                                case 5:
                                    dialog = NiftyDialogBuilder.getInstance(AddTeamMeber.this);
                                    dialog.withEffect(Effectstype.RotateBottom).withTitle("Warning").withTitleColor(-1).withMessage(jsonObject.getString("message")).withMessageColor(-1).withDialogColor(getResources().getColor(R.color.colorAccentTrans)).withButton1Text("OK").setButton1Click(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                                    break;
                                case 6:
                                    dialog = NiftyDialogBuilder.getInstance(AddTeamMeber.this);
                                    dialog.withEffect(Effectstype.RotateBottom).withTitle("Warning").withTitleColor(-1).withMessage(jsonObject.getString("message")).withMessageColor(-1).withDialogColor(getResources().getColor(R.color.colorAccentTrans)).withButton1Text("OK").setButton1Click(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while parsing or showing the result, such as a missing
                        // code or message field, is only printed, and the user sees nothing.
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors and timeouts are only logged, with an empty message.
                Log.e("Error", "");
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The server receives just the trimmed mobile number under this key.
                params.put("login_id_sign_up", mobileInput.getText().toString().trim());
                return params;
            }
        };
        // Sets a 7000 ms timeout with one retry; Volley adds the timeout times the 1.0 multiplier
        // before retrying, so the retry waits up to 14000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(7000, 1, 1.0f));
        // The tag matches the cancelAll call at the start of this method.
        request.setTag(AddTeamMeber.this);
        getRequestQueue().add(request);
    }

    private void loadOffices() {
        // Emptied before the request so submitTeamMember refuses to run while the list is
        // reloading.
        offices.clear();

        new AttendanceApiTask(AddTeamMeber.this, 54) {
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                try {
                    if (response != null) {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        if (status.equals("true")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("office_list");
                            if (!offices.isEmpty()) {
                                offices.clear();
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                OfficeItem officeItem = new OfficeItem(obj.getString("name"), obj.getString("ofc_id"), obj.getString("ofc_time_kmp_id"));
                                offices.add(officeItem);
                            }
                            // An empty office_list leaves branchLayout as it was and the list
                            // empty, so submitting stays blocked.
                            if (offices.size() > 0) {
                                branchLayout.setVisibility(View.VISIBLE);
                                // Names are copied in list order, so picker position i is offices
                                // index i.
                                String[] strArray = new String[offices.size()];
                                for (int i = 0; i < offices.size(); i++) {
                                    strArray[i] = offices.get(i).getName();
                                }
                                branchPicker.setItems(strArray);
                                Cursor c = null;
                                try {
                                    // Reads the logged-in user's saved office to preselect it in
                                    // the picker.
                                    c = new AttendanceDbHelper(AddTeamMeber.this).runQuery("select tkcid, office_id, ofc_name from user_detail");
                                    if (c.moveToFirst()) {
                                        // Exceptions while reading the saved office are ignored,
                                        // and selectedOffice keeps its previous value.
                                        try {
                                            branchPicker.setText(c.getString(c.getColumnIndex("ofc_name")));
                                            // Example: offices with ids "7" and "12" and a saved
                                            // id of "12" give index 1. A saved id not in the list
                                            // gives 0, the first office, while the picker text
                                            // still shows the saved name.
                                            selectedOffice = indexOfOffice(c.getString(c.getColumnIndex("office_id")));
                                        } catch (Exception e) {
                                        }
                                    }
                                } finally {
                                    // The cursor is closed whether or not reading the row failed.
                                    if (c != null) {
                                        c.close();
                                    }
                                }
                            }
                        } else {
                            // A status other than "true" hides the branch section; offices stays
                            // empty, so submit shows the not-loaded toast.
                            branchLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                onPostExecute((String) o);
            }
        }.execute();
    }

    /**
     * Searches offices in order by office id and returns 0, the first office, when none matches;
     * id must not be null, since equals is called on it.
     */
    public int indexOfOffice(String id) {
        for (int i = 0; i < offices.size(); i++) {
            if (id.equals(offices.get(i).getOfficeId())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Creates the Volley queue on first use and reuses it afterwards; onDestroy stops it only if
     * it was ever created.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_team_meber);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // -1 is opaque white as an ARGB colour int.
        toolbar.setTitleTextColor(-1);
        getSupportActionBar().setTitle("Add Team Member");

        toolbarProgressBar = (ProgressBar) findViewById(R.id.toolbar_progress_bar_);
        checkUserProgressBar = (ProgressBar) findViewById(R.id.progressBarForCheckingUserId_);

        mobileInput = (EditText) findViewById(R.id.signUpMobile);
        nameInput = (EditText) findViewById(R.id.signUpName);

        cancelButton = (Button) findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitButton = (Button) findViewById(R.id.btnSubmit);
        tkcIdText = (TextView) findViewById(R.id.txtTKCId);

        databaseHelper = new AttendanceDbHelper(AddTeamMeber.this);
        // The first user_detail row supplies the tkc id shown on the form and the user id sent
        // with the new member; with no row, tkcIdText keeps its layout text and userId stays null.
        Cursor c = databaseHelper.runQuery("select tkcid, ofc_name, user_id from user_detail");
        if (c.moveToFirst()) {
            tkcIdText.setText(c.getString(c.getColumnIndex("tkcid")));
            userId = c.getString(c.getColumnIndex("user_id"));
        }
        c.close();

        branchLayout = (LinearLayout) findViewById(R.id.lnrForBranch);
        branchSpinner = (Spinner) findViewById(R.id.spnBranch);
        branchPicker = (JRSpinner) findViewById(R.id.spinBranch);
        // Starts before the picker listener is set; the office list arrives later through the
        // task's callback.
        loadOffices();
        branchPicker.setOnItemClickListener(new JRSpinner.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // Picker positions index offices directly because loadOffices built the items in
                // list order; choosing an office also replaces the shown tkc id with that
                // office's.
                selectedOffice = pos;
                tkcIdText.setText(offices.get(pos).getTkcId());
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceStateHelper helper = new DeviceStateHelper();
                if (helper.isNetworkAvailable()) {
                    // Checks run in order: network, non-empty mobile, exactly 10 characters, then
                    // non-empty name. The first check to fail sets an error and focuses that
                    // field, and the number goes to the server only when all pass.
                    if (!mobileInput.getText().toString().equals("")) {
                        if (mobileInput.getText().toString().length() == 10) {
                            if (!nameInput.getText().toString().equals("")) {
                                checkUserId(ApiUrls.isUserMobileExistUrl);
                            } else {
                                nameInput.setError("Enter Team Member Name");
                                nameInput.requestFocus();
                            }
                        } else {
                            mobileInput.setError("Enter valid number");
                            mobileInput.requestFocus();
                        }
                    } else {
                        mobileInput.setError("Enter mobile number");
                        mobileInput.requestFocus();
                    }
                } else {
                    Toast.makeText(AddTeamMeber.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            // Stops the Volley dispatchers of the queue this activity created.
            requestQueue.stop();
        }
        super.onDestroy();
    }
}
