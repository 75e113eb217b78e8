/*
 * Lets the user reorder a route's landmarks by dragging and then send the new order to the server.
 * onCreate reads the office, employee and route ids from the launching intent. When the network is
 * up it calls loadLandmarks, which fetches the landmarks through AttendanceApiTask and attaches a
 * SequenceAdapter and a drag helper. The adapter points the activity's sequenceLandmarks at the
 * loaded list, and onItemMove reorders that list in place. saveSequence turns the list's current
 * order into a JSON array and posts it with the same ids, then reloads on success so the rows show
 * what the server now holds.
 */
package com.peltabex.office_attendance.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.java_classes.ItemTouchAdapter;
import com.peltabex.office_attendance.java_classes.ItemTouchCallback;
import com.peltabex.office_attendance.model_classes.RouteLandmark;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetRouteSequence extends AppCompatActivity {

    Toolbar toolbar;
    RecyclerView recyclerView;
    /**
     * Filled by loadLandmarks. After the first successful load, sequenceLandmarks refers to this
     * same list object, so clearing it also empties what the adapter reads.
     */
    ArrayList<RouteLandmark> routeLandmarks = new ArrayList<>();
    String officeId, employeeId, routeId;
    SequenceAdapter adapter;
    Button saveButton;
    /**
     * Assigned only by the SequenceAdapter constructor. It stays null until a load succeeds, and
     * saveSequence checks for that before sending anything.
     */
    ArrayList<RouteLandmark> sequenceLandmarks;
    /**
     * Kept so that a later load can detach the previous helper before it attaches a new one.
     */
    ItemTouchHelper itemTouchHelper;

    /**
     * Runs the task with code 100 and the office, employee and route ids; the result is handled in
     * onPostExecute, where response and progressDialog belong to the task. Rows are shown only
     * when status is "true". Any other status, or a null response, leaves the list empty with no
     * adapter attached.
     */
    private void loadLandmarks() {

        routeLandmarks.clear();
        // The list about to be cleared is the one the current adapter reads, so the adapter is
        // removed first rather than left bound to a list that changes without any notification.
        recyclerView.setAdapter(null);

        new AttendanceApiTask(SetRouteSequence.this, 100) {

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                if (response!=null){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        if (status.equals("true")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("landmarks");
                            for (int i=0; i<jsonArray.length(); i++){
                                JSONObject obj = jsonArray.getJSONObject(i);
                                RouteLandmark routeLandmark = new RouteLandmark(obj.getString("landmark_name"),
                                        obj.getString("sequence_no"),
                                        obj.getString("lmid"));
                                routeLandmarks.add(routeLandmark);
                            }
                            // The adapter is built only after every row is parsed, so a
                            // JSONException part way through leaves no adapter attached even
                            // though some rows were already added.
                            adapter = new SequenceAdapter(SetRouteSequence.this,routeLandmarks);
                            recyclerView.setAdapter(adapter);

                            // Setup ItemTouchHelper
                            ItemTouchCallback callback = new ItemTouchCallback(adapter);
                            // Each reload creates a new helper. Without detaching the old one, two
                            // helpers would both handle drags on the same RecyclerView.
                            if (itemTouchHelper != null) {
                                itemTouchHelper.attachToRecyclerView(null);
                            }
                            itemTouchHelper = new ItemTouchHelper(callback);
                            itemTouchHelper.attachToRecyclerView(recyclerView);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(SetRouteSequence.this, "Unable to load landmarks", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }.execute(officeId, employeeId, routeId);
    }

    /**
     * Does nothing before the first successful load, and without network it only shows the
     * no-internet message. The three ids go first and the JSON array fourth, with task code 101
     * instead of the load's 100.
     */
    private void saveSequence(){
        if (sequenceLandmarks == null) {
            return;
        }
        if (new DeviceStateHelper().isNetworkAvailable()) {
            JSONArray jsonArray = new JSONArray();

            // Array order follows the on-screen order after dragging. onItemMove only reorders
            // items and never renumbers them, so each seq_no is the landmark's place on screen.
            for (int i = 0; i<sequenceLandmarks.size(); i++){
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("seq_no", String.valueOf(i + 1));
                    obj.put("landmark_id", sequenceLandmarks.get(i).getLandmarkId());
                    jsonArray.put(obj);
                } catch (JSONException e) {
                    // A failure here drops only this landmark from the array; the rest are still
                    // sent.
                    e.printStackTrace();
                }
            }

            new AttendanceApiTask(SetRouteSequence.this, 101) {
                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (response != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("true")) {
                                Toast.makeText(SetRouteSequence.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                // Reloading replaces the local rows with what the server returns,
                                // so the sequence-number column then shows the stored values.
                                loadLandmarks();
                            } else {
                                // A status other than "true" shows the server's message and keeps
                                // the dragged order on screen.
                                Toast.makeText(SetRouteSequence.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(SetRouteSequence.this, "Unable to save sequence", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }.execute(officeId, employeeId, routeId, jsonArray.toString());
        } else {
            Toast.makeText(SetRouteSequence.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_route_sequence);

        toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        getSupportActionBar().setTitle("Set Sequence");

        recyclerView=(RecyclerView)findViewById(R.id.recyclerViewSetSequence);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);

        saveButton = findViewById(R.id.btnSaveSequence);

        Intent in = getIntent();
        employeeId = in.getStringExtra("emp_id");
        officeId = in.getStringExtra("ofc_id");
        routeId = in.getStringExtra("route_id");

        // Without network nothing is loaded and the list stays empty. The save button is still
        // wired below, but saveSequence returns early because no adapter has been built.
        if (new DeviceStateHelper().isNetworkAvailable()) {
            loadLandmarks();
        } else {
            Toast.makeText(SetRouteSequence.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSequence();
            }
        });

    }



    /**
     * Reads and reorders the activity's sequenceLandmarks field rather than a list of its own, so
     * the list it moves is the same one saveSequence serializes.
     */
    public class SequenceAdapter extends RecyclerView.Adapter<SequenceAdapter.SequenceViewHolder> implements ItemTouchAdapter{

        Context context;

         public SequenceAdapter(Context context, ArrayList<RouteLandmark> sequenceLandmarks) {
            this.context = context;
            // Writes the outer field; this is the only place in the class where sequenceLandmarks
            // is assigned.
            SetRouteSequence.this.sequenceLandmarks = sequenceLandmarks;
        }

        @Override
        public SequenceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateRow(parent,viewType);
        }

        private SequenceViewHolder inflateRow(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            View view = inflater.inflate(R.layout.sequence_row,parent,false);

            SequenceViewHolder viewHolder = new SequenceViewHolder(view);

            return  viewHolder;
        }


        @Override
        public void onBindViewHolder(SequenceViewHolder holder, int position) {
            bindRow(holder,position);
        }

        private void bindRow(SequenceViewHolder holder, int position) {
             // Shows the sequence number the landmark came with from the server, not its current
             // position. After a drag the numbers travel with their rows until the next reload.
             holder.seqNoText.setText(sequenceLandmarks.get(position).getSequenceNo());
             holder.nameText.setText(sequenceLandmarks.get(position).getLandmarkName());
        }

        @Override
        public int getItemCount() {
            return sequenceLandmarks.size();
        }

        /**
         * Bubbles the dragged item one step at a time, so every item in between shifts by one.
         * Example: moving from 2 to 5 swaps (2,3), (3,4) and (4,5); the item lands at index 5, and
         * the former items 3 to 5 move to 2 to 4. Moving from 5 to 2 swaps (5,4), (4,3) and (3,2).
         * Equal positions swap nothing.
         */
        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {

            // Move item down the list
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(sequenceLandmarks,i,i+1);
                }
            }
            // Move item up the list
            else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(sequenceLandmarks,i,i-1);
                }

            }

            // notifyItemMoved animates the move, and the two notifyItemChanged calls rebind the
            // rows at both ends.
            notifyItemMoved(fromPosition, toPosition);
            notifyItemChanged(fromPosition);
            notifyItemChanged(toPosition);
            return true;
        }


        class SequenceViewHolder extends RecyclerView.ViewHolder{

             TextView nameText, seqNoText;
             LinearLayout landmarkContainer;

            public SequenceViewHolder(View itemView) {
                super(itemView);

                nameText = itemView.findViewById(R.id.txtLandmarkName);
                seqNoText = itemView.findViewById(R.id.txtSrNo);
                landmarkContainer= itemView.findViewById(R.id.lnrForLandMarkList);
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // There is no break, but since this is the only case, control goes straight to the
                // super call below.
                onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
