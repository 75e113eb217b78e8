/*
 * Lists the landmarks of one route with distance, photo and today's status, and starts the
 * follow-on screens from that list. onCreate binds an adapter to the static landmarks list and
 * reads the office, employee and user ids from the local user_detail table. It then calls
 * loadLandmarks, which posts those ids with routeId through Volley; parseLandmarks refills the
 * shared list and refreshes the adapter. onRestart repeats the load. Tapping a row hands that
 * landmark to SBM through SBM's static fields, the floating button opens AddLandmark, and scanQR
 * runs the camera permission check and then the QR scanner, whose result onActivityResult handles.
 */
package com.peltabex.office_attendance.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltabex.office_attendance.model_classes.VolleySingleton;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.java_classes.RecyclerItemClickListener;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.Landmark;
import com.github.abdularis.civ.CircleImageView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.ydcool.lib.qrmodule.activity.QrScannerActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowLandmarks extends AppCompatActivity {

    /**
     * Static and shared with the adapter, which holds the same list object. parseLandmarks clears
     * and refills it in place, so the adapter only needs a notify call.
     */
    public static ArrayList<Landmark> landmarks = new ArrayList<>();
    /**
     * Read but never assigned in this class. It must hold at least one character before onCreate
     * runs, because the title is built with substring(0, 1).
     */
    public static String title; //activity title
    Toolbar toolbar;
    RecyclerView recyclerView;
    LandmarkAdapter adapter;
    AttendanceDbHelper databaseHelper;
    String officeId, employeeId, userId;
    ProgressDialog progressDialog;
    /**
     * Also read but not assigned here. It is sent with every load, and the value "1" blocks adding
     * landmarks.
     */
    public static String routeId;
    /**
     * Filled from a scanned QR code in onActivityResult, just before SBM_entry_by_QR_scan is
     * started without extras.
     */
    public static String scannedAddress = "", scannedId = "";

    /**
     * The lmid extra is optional and is sent as an empty string when absent. The ids are read from
     * the fields when Volley asks for the parameters, so they must already be loaded from the
     * database, as onCreate does. Both listeners dismiss the progress dialog before doing anything
     * else.
     */
    private void loadLandmarks(){

        String lmid = getIntent().hasExtra("lmid") ? getIntent().getStringExtra("lmid") : "";
        try {
            showProgress("Getting records");
            String url = ApiUrls.getMySingleRoutsLandmarkUrl;

            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    Log.e("Response", response);
                    parseLandmarks(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    Toast.makeText(ShowLandmarks.this, "Could not load landmarks", Toast.LENGTH_LONG).show();
                }
            }){
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("ofc_id", officeId);
                    params.put("emp_id", employeeId);
                    params.put("route_id", routeId);
                    params.put("lmid", lmid);

                    return params;
                }
            };
            VolleySingleton.getInstance(ShowLandmarks.this).addToRequestQueue(request);

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void parseLandmarks(String response){
        // The response must hold a "landmarks" array whose objects have all seven keys. A missing
        // key stops parsing, and the rows parsed so far are shown.
        landmarks.clear();
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("landmarks");

            for (int i=0; i<jsonArray.length(); i++){
                JSONObject obj = jsonArray.getJSONObject(i);
                String id = obj.getString("lmid");
                String name = obj.getString("landmark_name");
                String lat = obj.getString("lat");
                String lon = obj.getString("lon");
                String image = obj.getString("lnd_image");
                String status = obj.getString("checkTodaysStatus");
                String distance = obj.getString("distance");

                Landmark landmark = new Landmark(name,image,lat,lon,id, status,distance);
                landmarks.add(landmark);
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            // Without this notify, the adapter would keep drawing the rows from before the clear.
            adapter.notifyDataSetChanged();
            Toast.makeText(ShowLandmarks.this, "Could not load landmarks", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A new dialog is created on every call, so isShowing() is false here and the dialog is always
     * shown. The field then points at it, and that is the dialog the Volley listeners dismiss.
     */
    public void showProgress(String message){
        progressDialog= new ProgressDialog(this, R.style.MyAlertDialogStyle);
        progressDialog.setIndeterminate(false);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        if (progressDialog.isShowing()){
            progressDialog.dismiss();
        } else {
            progressDialog.show();
        }
    }

    /**
     * When the permission is denied it is only requested, and onRequestPermissionsResult just
     * shows a toast, so the scanner opens on a later call once the permission is granted.
     * Otherwise the scanner starts with request code 200, which onActivityResult checks.
     */
    public void requestPermission(String sPermission, int nReqCode) {
        if (ContextCompat.checkSelfPermission(this, sPermission) == PackageManager.PERMISSION_DENIED){
            ActivityCompat.requestPermissions(this, new String[]{sPermission}, nReqCode);
        } else {
            Intent intent = new Intent(this, QrScannerActivity.class);
            startActivityForResult(intent,200);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 200) {
            // A cancelled scan yields the fixed text "Scanned Nothing!". That text is not empty,
            // so it goes on to the JSON parse, fails there, and is only logged.
            String s = resultCode == RESULT_OK ? data.getExtras().getString("result") : "Scanned Nothing!";
            Log.d("TAG", s);

            String qrResult = resultCode == RESULT_OK ? data.getExtras().getString("result") : "Scanned Nothing!";
            // The QR text must be a JSON object with "address" and "id". A missing key or non-JSON
            // text is caught below and nothing else happens.
            if (qrResult.length()>0){
                try {
                    JSONObject jsonObject = new JSONObject(qrResult);
                    scannedAddress = jsonObject.getString("address");
                    scannedId = jsonObject.getString("id");

                    // An id of one character is rejected: "7" shows the toast, while "12" opens
                    // the entry screen.
                    if (scannedId.length()>1){
                        Intent lndIntent = new Intent(ShowLandmarks.this , SBM_entry_by_QR_scan.class);
                        startActivity(lndIntent);
                    } else {
                        Toast.makeText(this, "Result Not Found", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(ShowLandmarks.this, "Result Not Found", Toast.LENGTH_LONG).show();
            }
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landmark);

        recyclerView=(RecyclerView)findViewById(R.id.recyclerViewForLandmarks);

        // setup toolbar
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_left);
        // Capitalizes only the first letter and lowercases the rest, so "MAIN ROUTE" becomes "Main
        // route".
        getSupportActionBar().setTitle(title.substring(0, 1).toUpperCase() + title.substring(1).toLowerCase());


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new LandmarkAdapter(this,landmarks);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // SBM receives the landmark through its static fields rather than intent extras,
                // so these must be set before startActivity.
                SBM.landmarkIndex = position;
                SBM.serverKey = landmarks.get(position).getServerKey();
                SBM.title = landmarks.get(position).getLandmarkName();

                Intent intent = new Intent(ShowLandmarks.this,SBM.class);
                startActivity(intent);

            }
        }));

        //floating action button
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // routeId must not be null here; the value "1" makes the button refuse to add
                // landmarks.
                if (!routeId.equals("1")){
                    Intent intent =new Intent(ShowLandmarks.this, AddLandmark.class);
                    intent.putExtra("whichActivity","showLandmark");
                    startActivity(intent);
                } else {
                    Toast.makeText(ShowLandmarks.this, "Your route is route free, you can't add other landmark.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        databaseHelper = new AttendanceDbHelper(this);

        // Only the first row of user_detail is used. If the table is empty, the ids stay null for
        // the request.
        Cursor cursor = databaseHelper.runQuery("select office_id, emp_id, user_id from user_detail");
        if (cursor.moveToFirst()){
            officeId = cursor.getString(cursor.getColumnIndex("office_id"));
            employeeId = cursor.getString(cursor.getColumnIndex("emp_id"));
            userId = cursor.getString(cursor.getColumnIndex("user_id"));
        }
        cursor.close();

        loadLandmarks();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Matches the code that scanQR passes. It only reports the outcome and does not open the
        // scanner.
        if (requestCode == 100) {
            String txt = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ?
                    "Camera Permission Granted" : "Camera Permission Denied";
            Toast.makeText(this, txt, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        loadLandmarks();
    }

    /**
     * Public with a View argument, which is the form a layout's onClick attribute needs. Code 100
     * matches the check in onRequestPermissionsResult.
     */
    public void scanQR(View v) {
        requestPermission(Manifest.permission.CAMERA, 100);
    }


    /**
     * Its landmarks field is given the static list in onCreate, so both names refer to one list.
     */
    public class LandmarkAdapter extends RecyclerView.Adapter<LandmarkAdapter.LandmarkViewHolder> {

        public Context context;
        public ArrayList<Landmark> landmarks;

        public LandmarkAdapter(Context context, ArrayList<Landmark> landmarks) {
            this.context = context;
            this.landmarks = landmarks;
        }

        @Override
        public LandmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateRow(parent,viewType);
        }

        private LandmarkViewHolder inflateRow(ViewGroup parent, int viewType) {
            LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
            View layoutView = mInflater.inflate(R.layout.layout_single_landmark, parent, false);
            return new LandmarkViewHolder(layoutView);
        }


        @Override
        public void onBindViewHolder(LandmarkViewHolder holder, int position) {
            bindRow(holder,position);
        }

        private void bindRow(LandmarkViewHolder holder, int position) {
            String landmarkName = landmarks.get(position).getLandmarkName();
            // Uses the same capitalization as the title; an empty name would throw here.
            landmarkName = landmarkName.substring(0, 1).toUpperCase() + landmarkName.substring(1).toLowerCase();
            holder.landmarkName.setText(landmarkName);
            holder.distanceText.setText(landmarks.get(position).getDistance());

            // The same drawable is shown while the image loads and if loading fails.
            Picasso.get()
                    .load(landmarks.get(position).getImageUrl())
                    .placeholder(getResources().getDrawable(R.drawable.no_profile_pic_available_))
                    .error(getResources().getDrawable(R.drawable.no_profile_pic_available_))
                    .into(holder.profileImage);

            // The timeline view is hidden only on the last row, so the timeline ends at the final
            // landmark.
            if (position == landmarks.size()-1) {
                holder.timelineView.setVisibility(View.GONE);
            } else {
                holder.timelineView.setVisibility(View.VISIBLE);
            }

            // matches treats the whole string as a regex, and "1" matches only the exact text "1".
            // Any other status, including "0" or an empty string, shows the other icon.
            if (landmarks.get(position).getTodayStatus().matches("1")){
                holder.statusIcon.setImageDrawable(ContextCompat.getDrawable(ShowLandmarks.this, R.drawable.ic_check));
            } else {
                holder.statusIcon.setImageDrawable(ContextCompat.getDrawable(ShowLandmarks.this, R.drawable.ic_highlight_off_black_24dp));
            }
        }

        @Override
        public int getItemCount() {
            return landmarks.size();
        }



        public class LandmarkViewHolder extends RecyclerView.ViewHolder {

            public TextView landmarkName, distanceText;
            CircleImageView profileImage;
            ImageView statusIcon;
            LinearLayout timelineView;

            public LandmarkViewHolder(View itemView) {
                super(itemView);

                landmarkName = (TextView) itemView.findViewById(R.id.landmark_name);

                profileImage = (CircleImageView) itemView.findViewById(R.id.profileImage);
                timelineView = (LinearLayout) itemView.findViewById(R.id.linear_timeline_view);
                distanceText = itemView.findViewById(R.id.txtDistance);
                statusIcon = itemView.findViewById(R.id.work_done);

            }
        }
    }


}
