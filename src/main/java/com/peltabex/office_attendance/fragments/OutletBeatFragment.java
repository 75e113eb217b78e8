/*
 * Lets a user pick a beat and tick which child employees belong to it, then sends those choices to
 * the server. onCreateView wires the views and calls loadEmployees, which fetches the child and
 * beat lists through Volley and hands the reply to parseEmployeesAndBeats, filling the shared
 * employees and beats lists, the spinner and the list adapter. Picking a beat sets
 * selectedBeatIndex and pre-ticks the employees already assigned to it. The adapter writes
 * hand-made ticks back into the same employees list that submitAssignments later reads. After a
 * successful submit the selection is reset and the lists are loaded again.
 */
package com.peltabex.office_attendance.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.AttendanceEntry2;
import com.peltabex.office_attendance.model_classes.Beat;
import com.peltabex.office_attendance.model_classes.VolleySingleton;
import com.github.abdularis.civ.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;

import jrizani.jrspinner.JRSpinner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutletBeatFragment extends Fragment
{
    RecyclerView recyclerView;
    Button cancelButton;
    Button submitButton;
    JRSpinner beatSpinner;
    ProgressDialog progressDialog;
    /**
     * Kept in the same order as the spinner items, so a spinner position is used directly as an
     * index into this list.
     */
    ArrayList<Beat>beats = new ArrayList<>();
    /**
     * The adapter holds this same list instance, so ticks set in a row change the entries that
     * submitAssignments sends.
     */
    ArrayList<AttendanceEntry2> employees = new ArrayList<>();
    /**
     * -1 means no beat is chosen yet; both the submit button and the row checkboxes refuse to act
     * while it is -1.
     */
    int selectedBeatIndex = -1;

    /**
     * Each call creates a new non-cancelable dialog; hideProgress only ever dismisses the one
     * created last.
     */
    public void showProgress()
    {
        progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Volley waits up to 60 s and retries once; with a backoff multiplier of 1 the retry's timeout
     * grows by 60 s × 1 to 120 s.
     */
    public void addToQueue(StringRequest request)
    {
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1f));
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    public void hideProgress()
    {
        // Guarded so a second hide call on an already dismissed dialog does nothing.
        if (progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }

    /**
     * Reads emp_id from the user_detail row with the highest id. It returns an empty string when
     * the table has no row or anything throws, so the request then goes out with an empty emp_id.
     */
    public String getEmpIdFromDb()
    {
        try
        {
            AttendanceDbHelper dbHelper = new AttendanceDbHelper(getActivity());
            String query_build = "select user_detail.emp_id from user_detail where user_detail.id  = (select max(id) from user_detail)";
            Cursor cursor = dbHelper.runQuery(query_build);
            if (cursor.moveToFirst())
            {
                String data = cursor.getString(cursor.getColumnIndex("emp_id"));
                cursor.close();
                return data;
            }
            else
            {
                cursor.close();
                return "";
            }
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    /**
     * The progress dialog shown here is hidden by parseEmployeesAndBeats on success or by the
     * error listener on failure.
     */
    public void loadEmployees()
    {
        showProgress();
        String url = ApiUrls.getChildAndBeatListUrl + "?emp_id=" + getEmpIdFromDb();
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s)
            {
                parseEmployeesAndBeats(s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                Toast.makeText(getActivity(), "Unable to load list, please try again", Toast.LENGTH_SHORT).show();
            }
        });
        addToQueue(request);
    }

    /**
     * Rebuilds both lists from the server reply. Lists are cleared and the adapter notified before
     * parsing, so malformed JSON leaves an empty list on screen instead of stale rows; the
     * exception is only printed.
     */
    public void parseEmployeesAndBeats(String s)
    {
        try
        {
            beats.clear();
            employees.clear();
            if (recyclerView.getAdapter() != null)
            {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
            // Hidden before parsing so the dialog is gone even when the JSON below throws.
            hideProgress();
            JSONObject jsonObject = new JSONObject(s);
            // The status is compared as the string "true", not as a JSON boolean.
            if (jsonObject.getString("status").equals("true"))
            {
                JSONArray employeesArray = jsonObject.getJSONArray("child_list");
                JSONArray beatsArray = jsonObject.getJSONArray("beat_list");
                // Every child starts unticked ("0"); ticks come only from a beat choice or from
                // the row checkbox.
                for (int a=0; a<employeesArray.length(); a++)
                {
                    JSONObject employeeObject = employeesArray.getJSONObject(a);
                    /*
                    0. beatId = date
                    1. empId = empId
                    2. empName = status
                    3. mobile = address
                    4. image = note
                    5. isSelected = time
                     */
                    AttendanceEntry2 employee = new AttendanceEntry2(employeeObject.getString("assigned_beat"),employeeObject.getString("empid"),employeeObject.getString("fname"),employeeObject.getString("mobile_one"),employeeObject.getString("userImage"),"0");
                    employees.add(employee);
                }
                // Filled in the same loop and order as beats, so spinner position n names
                // beats.get(n).
                String beatsNames[] = new String[beatsArray.length()];
                for (int a=0; a<beatsArray.length(); a++)
                {
                    JSONObject beatObject = beatsArray.getJSONObject(a);
                    Beat beat = new Beat(beatObject.getString("beat_id"),beatObject.getString("beat_name"));
                    beatsNames[a] = beatObject.getString("beat_name");
                    beats.add(beat);
                }
                if (!employees.isEmpty())
                {
                    // The adapter receives the fragment's own list, not a copy.
                    EmployeeAdapter adapter = new EmployeeAdapter(getActivity(), employees);
                    recyclerView.setAdapter(adapter);
                }
                else
                {
                    // With no children the adapter is removed, so no rows are shown.
                    recyclerView.setAdapter(null);
                }
                if (!beats.isEmpty())
                {
                    beatSpinner.setItems(beatsNames);
                }
                else
                {
                    beatSpinner.setItems(null);
                }
            }
            else
            {
                // On a non-"true" status only the server message is shown; both lists stay empty
                // after the clear above.
                String message = jsonObject.getString("message");
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Same lookup as getEmpIdFromDb but for the user_id column, with the same empty-string
     * fallback.
     */
    public String getUserIdFromDb()
    {
        try
        {
            AttendanceDbHelper dbHelper = new AttendanceDbHelper(getActivity());
            String query_build = "select user_detail.user_id from user_detail where user_detail.id  = (select max(id) from user_detail)";
            Cursor cursor = dbHelper.runQuery(query_build);
            if (cursor.moveToFirst())
            {
                String data = cursor.getString(cursor.getColumnIndex("user_id"));
                cursor.close();
                return data;
            }
            else
            {
                cursor.close();
                return "";
            }
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    /**
     * Sends one entry per employee, unticked ones included, so the server sees the full set.
     * Example: E1 ticked and E2 not gives
     * [{"emp_id":"E1","is_checked":"1"},{"emp_id":"E2","is_checked":"0"}]. It needs
     * selectedBeatIndex to be a valid beats index, which the submit button checks first.
     */
    public void submitAssignments()
    {
        showProgress();
        JSONArray jsonArray = new JSONArray();
        for (int a=0; a<employees.size(); a++)
        {
            try
            {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("emp_id",employees.get(a).getId());
                jsonObject.put("is_checked", employees.get(a).getTime());
                jsonArray.put(jsonObject);
            }
            catch (JSONException ex)
            {
                ex.printStackTrace();
            }
        }
        // Only the JSON array is percent-encoded, since its braces and quotes cannot sit raw in a
        // query string; the user id and beat id are appended as they are.
        String url = ApiUrls.assignUserIntoBeatUrl + "?user_id=" + getUserIdFromDb() + "&assigned_data=" + android.net.Uri.encode(jsonArray.toString()) + "&beat_id=" + beats.get(selectedBeatIndex).getBeatId();
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s)
            {
                try
                {
                    hideProgress();
                    JSONObject jsonObject = new JSONObject(s);
                    String message = jsonObject.getString("message");
                    // The server message is shown whether or not the submit succeeded.
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    if (jsonObject.getString("status").equals("true"))
                    {
                        // On success the selection is cleared and the lists are reloaded, so each
                        // assigned_beat reflects the server's new state and old ticks are dropped.
                        selectedBeatIndex = -1;
                        beatSpinner.clear();
                        loadEmployees();
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                Toast.makeText(getActivity(), "Unable to submit, please try again", Toast.LENGTH_SHORT).show();
            }
        });
        addToQueue(request);
    }

    /**
     * Views are looked up before loadEmployees runs because the parse step writes to recyclerView
     * and beatSpinner.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = getLayoutInflater().inflate(R.layout.map_outlet_with_beat,null);
        recyclerView = view.findViewById(R.id.rclViewForList);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        cancelButton = view.findViewById(R.id.btnCancel);
        submitButton = view.findViewById(R.id.btnSubmit);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Cancel closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Without this check submitAssignments would index beats with -1.
                if (selectedBeatIndex != -1)
                {
                    submitAssignments();
                }
                else
                {
                    Toast.makeText(getActivity(), "Please select beat name first", Toast.LENGTH_SHORT).show();
                }
            }
        });
        beatSpinner = view.findViewById(R.id.jrForBeatName);
        beatSpinner.setOnItemClickListener(new JRSpinner.OnItemClickListener() {
            @Override
            public void onItemClick(int position)
            {
                // The position indexes beats directly, because the spinner items were built from
                // beats in the same order.
                selectedBeatIndex = position;
                // Example: an assigned_beat of "3,7" splits into ["3","7"]. A chosen beat id "7"
                // matches and gives "1"; an id "37" does not, because whole ids are compared, not
                // substrings.
                for (int a=0; a<employees.size(); a++)
                {
                    AttendanceEntry2 employee;
                    // Marks an employee as selected when the chosen beat id is one of the
                    // comma-separated ids in their assigned_beat. Every entry is rebuilt with a
                    // fresh flag, so ticks made by hand under an earlier beat are lost when the
                    // beat changes.
                    if (Arrays.asList(employees.get(a).getDate().split(",")).contains(beats.get(selectedBeatIndex).getBeatId()))
                    {
                        employee = new AttendanceEntry2(employees.get(a).getDate(),employees.get(a).getId(),employees.get(a).getStatus(),employees.get(a).getAddress(),employees.get(a).getNote(),"1");
                    }
                    else
                    {
                        employee = new AttendanceEntry2(employees.get(a).getDate(),employees.get(a).getId(),employees.get(a).getStatus(),employees.get(a).getAddress(),employees.get(a).getNote(),"0");
                    }
                    employees.set(a,employee);
                }
                // A fresh adapter makes every visible row bind again with the rebuilt flags.
                EmployeeAdapter adapter = new EmployeeAdapter(getActivity(), employees);
                recyclerView.setAdapter(adapter);
            }
        });
        loadEmployees();
        return view;
    }

    /*
    0. beatId = date
    1. empId = empId
    2. empName = status
    3. mobile = address
    4. image = note
    5. isSelected = time
     */

    private class EmployeeAdapter extends RecyclerView.Adapter<EmployeeAdapter.EmployeeViewHolder> {

        /**
         * This is the fragment's employees list passed in, so setTime below changes the entries
         * the fragment submits.
         */
        ArrayList<AttendanceEntry2> employees;
        Context context;

        public EmployeeAdapter(Context context, ArrayList<AttendanceEntry2> employees)
        {
            this.context = context;
            this.employees = employees;
        }

        /**
         * Caches the four row views so binding does not look them up each time.
         */
        class EmployeeViewHolder extends RecyclerView.ViewHolder
        {
            CircleImageView photo;
            TextView nameText;
            TextView mobileText;
            CheckBox selectCheckBox;

            public EmployeeViewHolder(View itemView)
            {
                super(itemView);
                mobileText = itemView.findViewById(R.id.txtForMobile);
                nameText = itemView.findViewById(R.id.txtForEmpName);
                photo = itemView.findViewById(R.id.imgViewForEmployeeImage);
                selectCheckBox = itemView.findViewById(R.id.chkBoxForSelect);
            }
        }

        @Override
        public EmployeeViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
            return inflateItem(viewGroup,viewType);
        }

        public EmployeeViewHolder inflateItem(ViewGroup viewGroup, int viewType) {
            // The parent is passed for layout params, but attachToRoot is false because
            // RecyclerView attaches the row itself.
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ofc_emp_list, viewGroup, false);
            return new EmployeeViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(EmployeeViewHolder holder, int position) {
            bindItem(holder,position);
        }

        /**
         * Fills a row from its entry and wires its checkbox to that entry's selected flag.
         */
        public void bindItem(final EmployeeViewHolder holder, final int position) {
            String image = employees.get(position).getNote();
            // An empty or null image path becomes null, so Picasso makes no request and shows the
            // placeholder picture.
            Picasso.get().load(image == null || image.isEmpty() ? null : image).placeholder(getResources().getDrawable(R.drawable.no_profile_pic_available_)).error(getResources().getDrawable(R.drawable.no_profile_pic_available_)).into(holder.photo);
            holder.nameText.setText(employees.get(position).getStatus());
            holder.mobileText.setText(employees.get(position).getAddress());
            // A recycled holder still carries the listener of its previous position
            holder.selectCheckBox.setOnCheckedChangeListener(null);
            // Only "0" shows as unticked; any other value shows as ticked.
            if (employees.get(position).getTime().equals("0"))
            {
                holder.selectCheckBox.setChecked(false);
            }
            else
            {
                holder.selectCheckBox.setChecked(true);
            }
            // The position is captured at bind time; each rebind replaces the listener with one
            // for the new position.
            holder.selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // With no beat chosen the tick is undone and the entry's flag is left
                    // unchanged.
                    if (selectedBeatIndex == -1)
                    {
                        holder.selectCheckBox.setChecked(false);
                        Toast.makeText(context, "Please select beat name first", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        if (isChecked)
                        {
                            // Stores the tick in the shared list; submitAssignments sends it as
                            // is_checked.
                            employees.get(position).setTime("1");
                        }
                        else
                        {
                            employees.get(position).setTime("0");
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the same list the fragment edits, so it follows any change to it.
            return employees.size();
        }
    }
}
