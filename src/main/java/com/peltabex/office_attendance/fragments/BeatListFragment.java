/*
 * Shows the current user's beats, each with its outlet count, as a vertical list. When the view is
 * created, the employee id is read from the newest row of the local user_detail table and sent as
 * a query parameter in a Volley string request. A progress dialog that can't be cancelled stays up
 * until the response or error listener runs. A successful response refills the shared beatList
 * field and hands it to a new BeatListAdapter, whose holders show each beat's name and count.
 */
package com.peltabex.office_attendance.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.peltabex.office_attendance.model_classes.Beat;
import com.peltabex.office_attendance.model_classes.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeatListFragment extends Fragment {

    ArrayList<Beat> beatList = new ArrayList<>();
    ProgressDialog progressDialog;

    public void showProgressDialog() {
        // Not cancelable, so back press or an outside touch can't close it; only
        // hideProgressDialog does, from either the response or the error path.
        progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void addToRequestQueue(StringRequest request) {
        // Each attempt waits up to 60,000 ms (10000 * 6), and Volley retries once after a timeout
        // before it calls the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000 * 6, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getActivity())
                .addToRequestQueue(request);
    }

    public void hideProgressDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public String getEmpId() {
        String empId = null;
        AttendanceDbHelper dbHelper = null;
        Cursor cursor = null;
        try {
            dbHelper = new AttendanceDbHelper(getActivity());
            // The subquery picks the largest id, so only the most recently inserted user_detail
            // row is read; when several users are stored, the last one inserted wins.
            String query = "select user_detail.emp_id from user_detail where user_detail.id  = (select max(id) from user_detail)";
            cursor = dbHelper.runQuery(query);
            // An empty table returns "" at once; the finally block still closes the cursor and the
            // helper.
            if (cursor.moveToFirst()) {
                empId = cursor.getString(cursor.getColumnIndex("emp_id"));
            } else return "";
        } catch (Exception e) {
            // A failure while opening the database or reading the column also yields "", so
            // callers get the same value for "no user" and for an error.
            empId = "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return empId;
    }

    /**
     * Assigned in onCreateView before fetchBeatList runs, so the response handler has a view to
     * attach its adapter to.
     */
    RecyclerView recyclerView;

    /**
     * Keeps the list reference it is given without copying it; fetchBeatList passes the fragment's
     * beatList, so clearing that field changes what an existing adapter holds.
     */
    public class BeatListAdapter extends RecyclerView.Adapter {
        private List<Beat> items;
        private Context context;

        public BeatListAdapter(Context context, List<Beat> items) {
            this.context = context;
            this.items = items;
        }

        public BeatViewHolder inflateViewHolder(ViewGroup parent, int i) {
            // attachToRoot is false because RecyclerView attaches rows itself; parent supplies
            // only the layout params.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_for_beat_list_with_count_outlet, parent, false);
            return new BeatViewHolder(v);
        }

        public void bindItem(BeatViewHolder holder, int position) {
            Beat item = items.get(position);
            holder.beatNameTextView.setText(item.getName());
            holder.countTextView.setText(item.getOutletCount());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever returns BeatViewHolder
            // instances.
            bindItem((BeatViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is passed along but inflateViewHolder ignores it, so every row uses the
            // same layout.
            return inflateViewHolder(parent, viewType);
        }

        public class BeatViewHolder extends RecyclerView.ViewHolder {
            public TextView countTextView, beatNameTextView;

            public BeatViewHolder(View v) {
                super(v);
                countTextView = (TextView) v.findViewById(R.id.txtOutletCount);
                beatNameTextView = (TextView) v.findViewById(R.id.txtBeatName);
            }
        }
    }

    public void fetchBeatList() {
        showProgressDialog();
        StringRequest request = new StringRequest(ApiUrls.getListOfBeatWithOutletUrl + "?emp_id=" + getEmpId(), new Response.Listener() {
            public void handleResponse(String response) {
                try {
                    // Cleared first so a repeated fetch replaces the previous beats instead of
                    // appending to them.
                    beatList.clear();
                    // The dialog is hidden before parsing, so a malformed body or a missing key,
                    // caught below, still leaves the screen usable.
                    hideProgressDialog();
                    JSONObject jsonObject = new JSONObject(response);
                    // status is read as a string and compared with "true"; any other value shows
                    // the server's message instead.
                    if (jsonObject.getString("status").equals("true")) {
                        JSONArray array = jsonObject.getJSONArray("beat_list_with_outlets");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            // All three fields are read as strings. A missing key throws and ends
                            // the loop, leaving the beats parsed so far in beatList with no
                            // adapter set.
                            Beat b1 = new Beat(object.getString("beatid"), object.getString("name"), object.getString("totalOutletOnBeat"));
                            beatList.add(b1);
                        }
                        // An empty array removes the adapter, so no rows from an earlier fetch
                        // stay on screen.
                        if (!beatList.isEmpty()) {
                            BeatListAdapter adapter = new BeatListAdapter(getActivity(), beatList);
                            recyclerView.setAdapter(adapter);
                        } else recyclerView.setAdapter(null);
                    } else Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Object response) {
                // The listener is raw-typed, so the body arrives as Object and is cast back to the
                // String that StringRequest delivers.
                this.handleResponse((String) response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure only closes the dialog; no message is shown, and the list keeps its
                // earlier contents.
                hideProgressDialog();
            }
        });
        addToRequestQueue(request);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = getLayoutInflater().inflate(R.layout.assigned_outlet_beat_list_and_map_beat, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.rclViewForList);
        RecyclerView.LayoutManager layoutManager;
        layoutManager = new LinearLayoutManager(getActivity());
        // The layout manager is set before fetchBeatList, so the adapter attached when the
        // response arrives can lay out rows.
        recyclerView.setLayoutManager(layoutManager);
        // A new request goes out each time the view is created, for example when the fragment
        // returns from the back stack.
        fetchBeatList();
        return view;
    }
}
