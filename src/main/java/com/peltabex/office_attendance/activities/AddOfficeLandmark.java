/*
 * Shows the office landmarks fetched from the server in a vertical list, and opens
 * CreateOfficeLandmark either to add a new landmark or to edit a tapped one. loadLandmarks is the
 * one path that fills the shared landmarks list: it empties the list, detaches the adapter and
 * runs an AttendanceApiTask. When the status is "true", it rebuilds the list from the JSON result
 * and attaches a fresh LandmarkAdapter over that same list. A counter lets only the newest load
 * apply its result. Loading runs once from onCreate when the network is available, and again from
 * onRestart each time the screen comes back.
 */
package com.peltabex.office_attendance.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.OfficeLandmark;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddOfficeLandmark extends AppCompatActivity {

    Toolbar toolbar;
    RecyclerView recyclerView;
    FloatingActionButton fabAddLandmark;
    TextView noLandmarkText;

    /**
     * Replaced by a new instance on each successful load and null until the first one, which is
     * how loadLandmarks knows whether a list is attached.
     */
    LandmarkAdapter adapter;
    /**
     * Shared with the adapter by reference, so clearing or refilling it here changes what the
     * adapter reads at once.
     */
    ArrayList<OfficeLandmark> landmarks = new ArrayList<>();
    /**
     * Counts the loads started; each task keeps its own number and applies its result only if no
     * later load has begun since.
     */
    private int latestLandmarkLoad;

    private void loadLandmarks() {
        // Example: a load from onCreate gets 1; if onRestart starts another before the first
        // returns, the first callback compares 1 with 2 and returns without touching the list.
        final int thisLandmarkLoad = ++latestLandmarkLoad;
        landmarks.clear();
        if (adapter != null) {
            // The list is emptied before the adapter hears about it, so the RecyclerView is
            // detached to keep it from binding rows from a list that no longer holds them.
            recyclerView.setAdapter(null);
        }
        new AttendanceApiTask(AddOfficeLandmark.this, 110) {
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // The dialog is dismissed before the stale check, so a superseded task still
                // closes its own dialog.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (thisLandmarkLoad != latestLandmarkLoad) {
                    return;
                }

                // With a null response or a JSONException no adapter is attached and no rows show;
                // only a status other than "true" shows the empty-list text.
                if (response != null) {
                    try {
                        JSONObject mainObj = new JSONObject(response);
                        String status = mainObj.getString("status");
                        if (status.equals("true")) {
                            noLandmarkText.setVisibility(View.GONE);
                            JSONArray array = mainObj.getJSONArray("result");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                OfficeLandmark landmark = new OfficeLandmark(
                                        obj.getString("id"),
                                        obj.getString("landmark_name"),
                                        obj.getString("google_address"),
                                        String.valueOf(i + 1),
                                        obj.getString("lat"),
                                        obj.getString("lng"),
                                        obj.getString("landmark_type_id"),
                                        obj.getString("restricted")
                                );
                                landmarks.add(landmark);
                            }
                            // A new adapter over the refilled list is attached instead of
                            // notifying the old one, which was detached when the load began.
                            adapter = new LandmarkAdapter(AddOfficeLandmark.this, landmarks);
                            recyclerView.setAdapter(adapter);
                        } else {
                            noLandmarkText.setVisibility(View.VISIBLE);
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
        }.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_office_landmark);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        getSupportActionBar().setTitle("Office Landmark List");
        fabAddLandmark = (FloatingActionButton) findViewById(R.id.fabAddOfcLandmark);
        noLandmarkText = (TextView) findViewById(R.id.txtNoLandmark);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewForOfcLandmark);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AddOfficeLandmark.this, LinearLayout.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        fabAddLandmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddOfficeLandmark.this, CreateOfficeLandmark.class);
                // Only WhichPurpose is sent for a new landmark, whereas a row tap sends
                // "UpdateLandmark" together with that landmark's fields.
                intent.putExtra("WhichPurpose", "AddLandmark");
                startActivity(intent);
            }
        });

        DeviceStateHelper deviceStateHelper = new DeviceStateHelper();
        // The network is checked only here; the reload in onRestart runs without this check.
        if (deviceStateHelper.isNetworkAvailable()) {
            loadLandmarks();
        } else {
            Toast.makeText(AddOfficeLandmark.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds each OfficeLandmark to a landmark_list_row view that shows its serial number, name and
     * address; the overridden RecyclerView callbacks forward to createHolder and bindHolder.
     */
    private class LandmarkAdapter extends RecyclerView.Adapter {

        Context context;
        ArrayList<OfficeLandmark> landmarks;

        public LandmarkAdapter(Context context, ArrayList<OfficeLandmark> landmarks) {
            this.context = context;
            this.landmarks = landmarks;
        }

        public LandmarkAdapter.LandmarkViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.landmark_list_row, parent, false);

            return new LandmarkAdapter.LandmarkViewHolder(view);
        }

        public void bindHolder(LandmarkAdapter.LandmarkViewHolder holder, final int pos) {
            OfficeLandmark landmark = landmarks.get(pos);
            holder.srNoText.setText(landmark.getSrNo());
            holder.nameText.setText(landmark.getName());
            holder.addressText.setText(landmark.getAddress());
        }

        @Override
        public int getItemCount() {
            return landmarks.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((LandmarkViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        class LandmarkViewHolder extends RecyclerView.ViewHolder {

            TextView addressText, nameText, srNoText;

            public LandmarkViewHolder(View itemView) {
                super(itemView);
                addressText = (TextView) itemView.findViewById(R.id.txtLandmarkAddress);
                nameText = (TextView) itemView.findViewById(R.id.txtLandmarkName);
                srNoText = (TextView) itemView.findViewById(R.id.txtSrNo);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's position in the current layout indexes the adapter's landmarks
                        // list, which is the same list the activity holds.
                        int pos = getLayoutPosition();
                        Intent intent = new Intent(AddOfficeLandmark.this, CreateOfficeLandmark.class);
                        intent.putExtra("WhichPurpose", "UpdateLandmark");
                        // Every field needed to edit the landmark travels as a string extra; the
                        // serial number is not sent.
                        intent.putExtra("landmark_id", landmarks.get(pos).getId());
                        intent.putExtra("lat", landmarks.get(pos).getLat());
                        intent.putExtra("lng", landmarks.get(pos).getLng());
                        intent.putExtra("landmark_type_id", landmarks.get(pos).getLandmarkTypeId());
                        intent.putExtra("landmark_name", landmarks.get(pos).getName());
                        intent.putExtra("google_address", landmarks.get(pos).getAddress());
                        intent.putExtra("restricted", landmarks.get(pos).getRestricted());
                        startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow acts like the back key, and super still runs afterwards.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when the activity returns after being stopped, such as when the
        // CreateOfficeLandmark screen it opened closes, so added or edited landmarks appear.
        loadLandmarks();
    }
}
