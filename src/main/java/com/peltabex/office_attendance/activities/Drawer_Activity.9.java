package com.peltabex.office_attendance.activities;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.MyApplication;
import com.peltabex.office_attendance.model_classes.PrefsManager;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class Drawer_Activity extends AppCompatActivity  {
    /**
     * These are static, so the values are shared by every instance and outlive the activity.
     */
    public static String jsonResponse = "";
    public static String sharedText = "";
    public static String isHeadOfficeAdmin ="";
    public static String tkcId = "";
    public static DrawerLayout drawerLayout;
    androidx.appcompat.app.b_2
            drawerToggle;
    Button nextButton;
    ImageView closeImage;
    ImageView  backgroundImage;
    RelativeLayout relativeBg;
    Dialog posterDialog;
    TextView accuracyText, accuracyText2, dateView;
    AttendanceDbHelper databaseHelper;
    ImageButton menuButton;
    ImageView logoImage;
    LinearLayout contentLayout;
    Bitmap bitmap;
    boolean isFirstLoad = true;
    boolean isVisible = true;
    String photoPath = "";
    String designationId = "";
    String pendingClassName = "";

    public void onResumeHook() {

        saveCurrentLocation();
    }

    public void saveCurrentLocation(){

        // Location permission must already be granted, because getLastKnownLocation throws
        // SecurityException otherwise.
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        Location locationGps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location locationNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        double lat = 0.0, lng = 0.0;
        String accuracy = "";
        String isGPSOrNetwork = "0";

        // With neither fix nothing is stored or sent, and the user only sees the toast.
        if(locationGps == null && locationNetwork == null){
            Toast.makeText(Drawer_Activity.this, "Please on your gps", Toast.LENGTH_SHORT).show();
        }
        else{
            // GPS wins whenever it has a fix. isGPSOrNetwork records the source, "0" for GPS and
            // "1" for network. Both are last-known fixes and can be old.
            if (locationGps != null) {
                lat = locationGps.getLatitude();
                lng = locationGps.getLongitude();
                accuracy = String.valueOf(locationGps.getAccuracy());
                isGPSOrNetwork = "0";
            } else if (locationNetwork != null) {
                lat = locationNetwork.getLatitude();
                lng = locationNetwork.getLongitude();
                accuracy = String.valueOf(locationNetwork.getAccuracy());
                isGPSOrNetwork = "1";
            }

            // Locale.US keeps ASCII digits and the fixed pattern whatever the device language, so
            // stored dates have the same form on every device.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String todaysDate = sdf.format(new Date());
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String todaysDateTime = sdf2.format(new Date());

            // The point is saved before the network check, so it is kept on both the online and
            // offline paths.
            new PrefsManager(MyApplication.getInstance()).saveLastLocation(lat, lng, todaysDate, todaysDateTime);

            /////////////////////for sync if internet available/////////////////////////

            if (new DeviceStateHelper().isNetworkAvailable()) {
                // The coordinates sent are the stored live_lat and live_lng preferences (default
                // "0.0"), not the lat and lng read above. Only the source flag and the accuracy
                // come from this reading.
                new AttendanceApiTask(Drawer_Activity.this, 129) {
                    @Override
                    protected void onPostExecute2(String result) {
                        super.onPostExecute2(result);
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (response != null) {
                            try {
                                JSONObject jsonObj = new JSONObject(response);
                                String status = jsonObj.getString("status");
                                // Only the exact string "true" counts as success. Any other
                                // status, or a body that does not parse, is ignored without a
                                // message.
                                if (status.equals("true")) {
                                    Toast.makeText(Drawer_Activity.this, "Sync successful", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                }.execute(
                        new PrefsManager(MyApplication.getInstance()).getPreferences().getString("live_lat", "0.0"),
                        new PrefsManager(MyApplication.getInstance()).getPreferences().getString("live_lng", "0.0"),
                        isGPSOrNetwork, accuracy
                );

            } else {
                // no connection: keep the point in the local table for a later sync
                Toast.makeText(Drawer_Activity.this, "Location saved in offline", Toast.LENGTH_SHORT).show();
                // Every row written here carries byActivity "1". created_at is taken fresh, a
                // moment after todaysDateTime above.
                ContentValues cv = new ContentValues();
                cv.put("lat", lat);
                cv.put("lng", lng);
                cv.put("isGPSOrNetwork", isGPSOrNetwork);
                cv.put("byActivity", "1");
                cv.put("accuracy", accuracy);
                SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                String todaysDateTime3 = sdf3.format(new Date());
                cv.put("created_at", todaysDateTime3);
                AttendanceDbHelper.upsertRecords(cv, "offline_live_track_record", null);
            }

        }
    }

    /**
     * Posts user_type and tkc_id and shows one dialog per poster entry that has a photo. A failed
     * request shows nothing to the user.
     */
    public void fetchOfferPoster() {
        try {
            StringRequest formPostRequest = new StringRequest(
                    Request.Method.POST,
                    ApiUrls.offerPosterDetailsUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            Log.e("Ress", s);
                            try {
                                JSONObject Obj = new JSONObject(s);
                                String status = Obj.getString("status");
                                if (status.equals("true")) {
                                    JSONArray jsonArray = Obj.getJSONArray("response");
                                    if (jsonArray.length() > 0) {
                                        for (int j = 0; j < jsonArray.length(); j++) {
                                            JSONObject obj1 = jsonArray.getJSONObject(j);
                                            // Only the last entry with a non-empty class_name is
                                            // kept, and every poster's Next button reads this
                                            // field when tapped, not the value from its own entry.
                                            // org.json returns a JSON null from getString as the
                                            // text "null", hence that check.
                                            if (!obj1.getString("class_name").equals("null") && obj1.getString("class_name").length() >= 1)
                                            {
                                                pendingClassName = obj1.getString("class_name");
                                            }
                                            // Each entry with a photo opens its own full-screen,
                                            // non-cancelable dialog, so several entries stack
                                            // several dialogs and the posterDialog field points at
                                            // the most recent one.
                                            if (!obj1.getString("photo").equals("null") && obj1.getString("photo").length() >= 1){
                                            try {
                                                posterDialog = new Dialog(Drawer_Activity.this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
                                                posterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                posterDialog.setContentView(R.layout.subscription_offer_poster_dialog);
                                                posterDialog.setCancelable(false);
                                                nextButton = (Button)posterDialog.findViewById(R.id.btn_next);
                                                backgroundImage = (ImageView)posterDialog.findViewById(R.id.img_bg);
                                                closeImage = (ImageView)posterDialog.findViewById(R.id.img_close);
                                                relativeBg = (RelativeLayout)posterDialog.findViewById(R.id.relative_bg);


                                                closeImage.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        posterDialog.cancel();
                                                    }
                                                });
                                                nextButton.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Navigate to the desired class/page
                                                        try {
                                                            // The subscription page opens only when
                                                            // isHeadOfficeAdmin is "2" and designationId is "1".
                                                            // Any other class name is loaded by reflection, and
                                                            // a name that cannot be found or started is caught
                                                            // below and only logged.
                                                            if (!pendingClassName.equals("")) {
                                                                if(pendingClassName.equals("com.peltabex.office_attendance.activities.ShowSubscriptionPage")){
                                                                    if(isHeadOfficeAdmin.equals("2")){
                                                                        if (designationId.equals("1")) {
                                                                            Bundle bundle = new Bundle();
                                                                            Intent i2 = new Intent(Drawer_Activity.this, ShowSubscriptionPage.class);
                                                                            bundle.putString("isExtendBoxShow", "0");
                                                                            bundle.putString("back_flag", "1");
                                                                            bundle.putString("is_demo_selected", "0");
                                                                            bundle.putString("page_flag", "0");
                                                                            i2.putExtras(bundle);
                                                                            startActivity(i2);
                                                                        }else{
                                                                            Toast.makeText(Drawer_Activity.this, "You have no permission to use this link", Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    }else{
                                                                        Toast.makeText(Drawer_Activity.this, "You have no permission to use this link", Toast.LENGTH_SHORT).show();
                                                                    }

                                                                }
                                                                else{
                                                                    Class<?> targetClass = Class.forName(pendingClassName);
                                                                    Intent intent = new Intent(Drawer_Activity.this, targetClass);
                                                                    startActivity(intent);
                                                                }

                                                            }else
                                                            {
                                                                Toast.makeText(Drawer_Activity.this, "Page Not Found", Toast.LENGTH_SHORT).show();
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        // This runs whether or not navigation succeeded, so
                                                        // the poster always closes after Next.
                                                        posterDialog.cancel();
                                                    }
                                                });


                                                // The dialog is shown before the image arrives, and
                                                // Picasso fills the background asynchronously.
                                                posterDialog.show();
                                                String imageUrl = obj1.getString("photo");
                                                        // Use Picasso for image loading
                                                Picasso.get()
                                                                .load(imageUrl)
                                                                .into(backgroundImage);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            }
                                        }
                                    }

                                }
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                        }
                    }
            ){
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("user_type", designationId);
                    params.put("tkc_id", tkcId);

                    return params;
                }
            };
            // A new request queue is created on every call.
            Volley.newRequestQueue(Drawer_Activity.this).add(formPostRequest);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches app_version from the server with an empty POST and, on a mismatch, prompts the user
     * to open the store listing.
     */
    class OfflineSyncTask extends AsyncTask<String, String, String> {

        String responseBody = "";
        protected String doInBackground(String... arg0) {
            InputStream is = null;
            try {
                String test_url= ApiUrls.getAppVersionUrl;
                DefaultHttpClient httpClient = new DefaultHttpClient(createHttpParams());
                HttpPost httpPost = new HttpPost(test_url);
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity entity = response.getEntity();
                is = entity.getContent();}
            catch(Exception e){

            }



            try{
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"),8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null)
                {
                    sb.append(line + "\n");
                }
                is.close();
                responseBody = sb.toString();

            }
            catch(Exception e){

            }

            // If the request or the read failed, responseBody is still empty, parsing throws and
            // null is returned. onPostExecute then shows nothing.
            try{
                JSONObject json_data = new JSONObject(responseBody);
                String var = json_data.getString("app_version");
                return var;
            }
            catch(Exception e){
                return null;
            }
        }

        protected void onPostExecute(String resultData) {
            super.onPostExecute(resultData);

            try{
                if(resultData!=null && !resultData.isEmpty()){

                    // Any textual difference from the server value shows the prompt, whether the
                    // installed version is older or newer, so "2" and "2.0" count as different.
                    if(!String.valueOf(getAppVersion()).equals(resultData))
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Drawer_Activity.this, R.style.MyDatePickerDialogTheme);
                        builder.a(false);

                        // Set the title and message.
                        builder.a("Update Your App");
                        builder.b("You are using an older version.\nPlease update your app.");
                        builder.a("Update Now", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The link uses this app's own package name, so it follows the
                                // build's application id.
                                Intent goToDetail = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                                startActivity(goToDetail);
                                dialog.dismiss();
                            }
                        });
                        AlertDialog vddialog = builder.b();
                        vddialog.show();

                        // Fetch theme colors for buttons.
                        int positiveButtonBgColor = getResources().getColor(R.color.colorPrimary);
                        vddialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(positiveButtonBgColor);
                        vddialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(positiveButtonBgColor);
                    }
                }
            }
            catch (Exception e){

            }

        }
    }

}
