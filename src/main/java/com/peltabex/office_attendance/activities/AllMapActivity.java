/*
 * Shows a day's attendance points on a Google map as numbered markers, then draws a driving route
 * between each pair of consecutive points and totals the road distance. Intent extras supply the
 * records and header texts in onCreate. onMapReady places the markers and starts the route chain.
 * Each step of the chain runs drawNextRoute, then RouteDownloadTask, then RouteParserTask, and
 * drawRoutes calls drawNextRoute again. Only one segment is in flight at a time, so segmentIndex
 * and the last entry of distanceRecords always refer to the segment being fetched. When the chain
 * ends, the total distance and the full-track button are shown.
 */
package com.peltabex.office_attendance.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.fragments.FullTrackFragment;
import com.peltabex.office_attendance.model_classes.DistanceRecord;
import com.peltabex.office_attendance.model_classes.DirectionsJsonParser;
import com.peltabex.office_attendance.model_classes.AttendanceEntry;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Acts as its own Play services connection listener and map-ready callback. The info-window and
 * connection-failure callbacks are left empty.
 */
public class AllMapActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback {

    MarkerOptions markerOptions;
    /**
     * One map position per attendance record, in list order. It is filled in onMapReady and read
     * by drawNextRoute to pick each segment's two ends.
     */
    LatLng[] points;
    private Location lastLocation;
    private GoogleMap googleMap;
    private GoogleApiClient apiClient;
    private SupportMapFragment mapFragment;
    TextView distanceText;
    TextView durationText;
    TextView dateText;
    TextView employeeNameText;
    TextView fullTrackButton;
    TextView distanceFromKompasText;
    String[] routeDistances;
    LinearLayout employeeDetailLayout;
    ProgressBar progressBar;
    /**
     * Index of the segment being fetched; segment n runs from points[n] to points[n + 1]. It only
     * grows, one step per finished segment in drawRoutes.
     */
    int segmentIndex = 0;
    ArrayList<AttendanceEntry> attendanceRecords = new ArrayList<>();
    ArrayList<AttendanceEntry> trackRecords = new ArrayList<>();
    /**
     * Taken from the intent in onCreate and only passed on to FullTrackFragment.
     */
    ArrayList<AttendanceEntry> fullTrackRecords = new ArrayList<>();
    /**
     * One record per route segment, in segment order. It starts with distance "0" and is
     * overwritten with the Directions distance once that segment's response is parsed.
     */
    ArrayList<DistanceRecord> distanceRecords = new ArrayList<>();

    /**
     * Rounds to the nearest pixel; for example, 15 dp at density 2.0 gives 15 * 2.0 + 0.5 = 30.5,
     * which is cast to 30.
     */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        int pixels = (int) ((float) dp * density + 0.5F);
        return pixels;
    }

    /**
     * Draws markerText centred on one of three marker images: type "1" is used for the first stop,
     * "3" for middle stops and "2" for the last. Any other type leaves the bitmap null, and the
     * Canvas constructor below then fails.
     */
    private Bitmap createMarkerBitmap(String markerText, String markerType) {
        Bitmap bitmap = null;
        switch (markerType) {
            case "1":
                // The copy is made mutable because a Canvas can only draw into a mutable bitmap,
                // and decoded resources are not guaranteed to be mutable.
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.location_marker).copy(Bitmap.Config.ARGB_8888, true);
                break;
            case "2":
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.location_marker_red).copy(Bitmap.Config.ARGB_8888, true);
                break;
            case "3":
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.location_marker_yellow).copy(Bitmap.Config.ARGB_8888, true);
                break;
        }
        // Bold Helvetica typeface for the marker number
        Typeface typeface = Typeface.create("Helvetica", Typeface.BOLD);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTypeface(typeface); // Set the typeface which apply
        // font styles to the text
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dpToPx(this, 15));

        Rect textRect = new Rect();
        // The measured width decides whether the 15 dp text fits inside the image or must drop to
        // 7 dp.
        paint.getTextBounds(markerText, 0, markerText.length(), textRect);

        Canvas canvas = new Canvas(bitmap);

        //If the text is bigger than the canvas , reduce the font size
        if (textRect.width() >= (canvas.getWidth() - 4))     // the padding on either sides is considered as 4, so as to appropriately fit in the text
            paint.setTextSize(dpToPx(this, 7));        // Scaling needs to be used for different dpi's

        //Calculate the positions
        int xPos = (canvas.getWidth() / 2) - 2;     //-2 is for regulating the x position offset

        //"- ((paint.descent() + paint.ascent()) / 2)" is the distance from the baseline to the center.
        int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2));

        canvas.drawText(markerText, xPos, yPos, paint);

        return bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity);
        distanceText = (TextView) findViewById(R.id.txtDistance);
        durationText = (TextView) findViewById(R.id.txtDuration);
        progressBar = (ProgressBar) findViewById(R.id.progressBarForLoading);
        employeeDetailLayout = (LinearLayout) findViewById(R.id.lnrForEmployeeDetail);
        dateText = (TextView) findViewById(R.id.txtDateOfTracking);
        employeeNameText = (TextView) findViewById(R.id.txtEmployeeName);
        attendanceRecords.clear();
        // Both lists are replaced wholesale by the caller's serialized lists, so the empty lists
        // created with the fields are discarded.
        attendanceRecords = (ArrayList<AttendanceEntry>) getIntent().getSerializableExtra("full_array_list");
        fullTrackRecords.clear();
        fullTrackRecords = (ArrayList<AttendanceEntry>) getIntent().getSerializableExtra("full_track_record");
        fullTrackButton = (TextView) findViewById(R.id.txtFullTravelingTrack);
        // Opened from the drawer: the full-track button stays hidden and the header shows today's
        // date. Otherwise the caller supplies the date and employee name.
        if (getIntent().hasExtra("from_drawer_page")) {
            fullTrackButton.setVisibility(View.GONE);
            employeeDetailLayout.setVisibility(View.VISIBLE);
            employeeNameText.setText(getIntent().getStringExtra("employee_name"));
            dateText.setText(new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(new Date()));
        } else {
            dateText.setText(getIntent().getStringExtra("date"));
            employeeNameText.setText(getIntent().getStringExtra("emp_name"));
        }
        distanceFromKompasText = (TextView) findViewById(R.id.txtDistanceFromTimeKompas);

        fullTrackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FullTrackFragment fragment = new FullTrackFragment();
                Bundle bundle = new Bundle();
                // The fragment gets the per-segment distances as they stand when the button is
                // pressed; the button is shown only after the route chain has finished.
                bundle.putSerializable("arraylist", distanceRecords);
                bundle.putSerializable("full_live_track_record", fullTrackRecords);
                fragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter_from_left, R.anim.enter_from_right).replace(R.id.mainContainer, fragment).addToBackStack((String) null).commit();
            }
        });

        // The location client is only built here; onStart connects it and onStop disconnects it.
        apiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks((
                GoogleApiClient.ConnectionCallbacks) this).addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .addApi(LocationServices.API).build();
        markerOptions = new MarkerOptions();

        // Getting the map fragment from the layout
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Triggers onMapReady, which starts the marker placement and the route chain.
        mapFragment.getMapAsync(this);
        try {
            // Overrides the header date when "selected_date" holds a yyyy-MM-dd value, such as
            // 2-digit month and day, reformatted as dd-MMM-yyyy. If the extra is missing or
            // malformed, the exception is swallowed and the earlier text stays.
            dateText.setText(new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(
                    new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(getIntent().getStringExtra("selected_date"))));
        } catch (Exception e) {
        }
        distanceText.setVisibility(View.VISIBLE);
        // For a live track the caller supplies the distance text, and drawNextRoute does not
        // overwrite it with the computed total.
        if (getIntent().getBooleanExtra("isLiveTrack", false))
            distanceText.setText(getIntent().getStringExtra("full_distance"));
    }


    /*
     * Called when the Activity becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        apiClient.connect();
    }

    /*
     * Called when the Activity is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    public void drawNextRoute() {

        // With n points there are n - 1 segments. A single record gives no segment, so the else
        // branch runs at once.
        if (segmentIndex < points.length - 1) {
            fullTrackButton.setVisibility(View.GONE);
            // Placeholder for segment "i - i+1": its distance is "0" until drawRoutes fills it in,
            // and its third field holds the two stops' times.
            DistanceRecord distanceRecord = new DistanceRecord(String.valueOf(segmentIndex) + " - " + String.valueOf(segmentIndex + 1), String.valueOf("0"), attendanceRecords.get(segmentIndex).time() + " - " + attendanceRecords.get(segmentIndex + 1).time());
            // segmentIndex always equals the list size here, so this appends.
            distanceRecords.add(segmentIndex, distanceRecord);

            // Getting URL to the Google Directions API
            String url = buildDirectionsUrl(points[segmentIndex], points[segmentIndex + 1]);

            // The non-empty tag travels through both tasks, and drawRoutes needs it to record the
            // distance and move on to the next segment.
            new RouteDownloadTask().execute(new String[]{url, "distance_cal"});
        } else {
            // All segments are done. Segments that failed still count as "0" in the total.
            fullTrackButton.setVisibility(View.VISIBLE);
            if (!getIntent().getBooleanExtra("isLiveTrack", false)) {
                distanceText.setText(formatTotalDistance());
                distanceText.setVisibility(View.VISIBLE);
            }
            progressBar.setVisibility(View.GONE);
        }
    }

    /*
     * Called when the Activity could not connect to Google Play services.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    /*
     * Called when the client is temporarily disconnected.
     */
    @Override
    public void onConnectionSuspended(int cause) {
    }

    /*
     * Called when the client is connected to Google Play services.
     */
    @Override
    public void onConnected(Bundle arg0) {

        // Getting last known location
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /*
     * When the map is ready to be used.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Needs at least one record, because get(0) is read. An empty office latitude skips the
        // office marker.
        if (!attendanceRecords.get(0).officeLatitude().equals("")) {
            //code for creating  and placing MARKER
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(Double.valueOf(attendanceRecords.get(0).officeLatitude()), Double.valueOf(attendanceRecords.get(0).officeLongitude())));
            markerOptions.title("My Office");
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.office_marker_));
            googleMap.addMarker(markerOptions).showInfoWindow();
        }
        // Marker styles: the first record gets type "1", the last gets type "2", and every one
        // between gets type "3". A lone record counts as the first.
        points = new LatLng[attendanceRecords.size()];

        for (int i = 0; i < attendanceRecords.size(); i++) {
            points[i] = new LatLng(Double.valueOf(attendanceRecords.get(i).latitude()), Double.valueOf(attendanceRecords.get(i).longitude()));
            if (i == 0) {
                //code for creating  and placing MARKER
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(new LatLng(Double.valueOf(attendanceRecords.get(i).latitude()), Double.valueOf(attendanceRecords.get(i).longitude())));
                markerOptions.title(String.valueOf(i + 1));
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(String.valueOf(i + 1), "1")));
                googleMap.addMarker(markerOptions);

                // The camera opens at zoom 17 on the first stop.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(attendanceRecords.get(i).latitude()), Double.valueOf(attendanceRecords.get(i).longitude())), 17));
            } else if (i != attendanceRecords.size() - 1) {
                //code for creating  and placing MARKER
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(String.valueOf(i + 1), "3")));
                markerOptions.position(new LatLng(Double.valueOf(attendanceRecords.get(i).latitude()), Double.valueOf(attendanceRecords.get(i).longitude())));
                markerOptions.title(String.valueOf(i + 1));
                googleMap.addMarker(markerOptions);

            } else {
                //code for creating  and placing MARKER
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(String.valueOf(i + 1), "2")));
                markerOptions.position(new LatLng(Double.valueOf(attendanceRecords.get(i).latitude()), Double.valueOf(attendanceRecords.get(i).longitude())));
                markerOptions.title(String.valueOf(i + 1));
                googleMap.addMarker(markerOptions);

            }
        }
        routeDistances = new String[points.length];
        // Starts the segment chain from segmentIndex 0.
        drawNextRoute();
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    /**
     * Builds a Directions API request for one segment with the API key from string resources. The
     * base address can be overridden through the "google.api.base.url" system property.
     */
    private String buildDirectionsUrl(LatLng initialPoint, LatLng finalPoint) {
        String origin = "origin=" + initialPoint.latitude + "," + initialPoint.longitude;
        String destination = "destination=" + finalPoint.latitude + ","
                + finalPoint.longitude;

        String sensor = "sensor=false";
        // Building the parameters to the web service
        String parameters = origin + "&" + destination + "&" + sensor + "&key=" + getResources().getString(R.string.key_for_place);

        // Output format
        String output = "json";

        // Building the url to the web service
        String url = System.getProperty("google.api.base.url", "https://maps.googleapis.com/") + "maps/api/directions/"
                + output + "?" + parameters;

        return url;
    }

    /**
     * Lines are joined without separators, which leaves JSON content unchanged. Errors while
     * reading are swallowed, so the caller gets "" and parsing it fails later in parseRouteJson,
     * which tells the user.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);

            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(
                    iStream));

            StringBuffer sb = new StringBuffer();

            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            data = sb.toString();

            br.close();

        } catch (Exception e) {

        } finally {
            if (iStream != null) {
                iStream.close();
            }
            urlConnection.disconnect();
        }
        return data;
    }

    /**
     * First stage of a segment: it downloads the Directions JSON off the UI thread, then hands the
     * text and tag to a RouteParserTask.
     */
    private class RouteDownloadTask extends AsyncTask {
        String requestTag = "";

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on a background thread; the params are the URL and the request tag.
            return downloadJson((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the UI thread once the download has finished, even if the result is empty
            // text.
            startRouteParsing((String) result);
        }

        // Fetches data from url passed
        protected String downloadJson(String... url) {
            // For storing data from web service
            String data = "";
            // Stored in a field so that startRouteParsing, running later on the UI thread, can
            // forward it to the parser.
            requestTag = url[1];
            try {
                // Fetching the data from web service
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        protected void startRouteParsing(String result) {
            // The base onPostExecute does nothing, so this call only keeps the chain shape; the
            // real work is starting the parser.
            super.onPostExecute(result);

            RouteParserTask parserTask = new RouteParserTask();

            // Invokes the thread for parsing the JSON data
            parserTask.execute(new String[]{result, requestTag});
        }

    }

    /**
     * Parses the Google Directions response in JSON format and draws the routes
     */
    public class RouteParserTask extends AsyncTask {

        /**
         * Copied from the download task; a non-empty value makes drawRoutes record the distance
         * and continue the chain.
         */
        String requestTag = "";

        @Override
        protected Object doInBackground(Object[] paramArrayOfParams) {
            return parseRouteJson((String[]) paramArrayOfParams);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the UI thread; result is null when parsing failed or the API returned an
            // error.
            drawRoutes((List) result);
        }

        // Parsing the data in non-ui thread
        protected List<List<HashMap<String, String>>> parseRouteJson(String... jsonData) {
            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;

            try {
                Log.e("test3", "jsonData[0] " + jsonData[0]);
                // The tag is read before the JSON is parsed, so even a failed parse keeps it and
                // lets drawRoutes advance the chain.
                requestTag = jsonData[1];
                jObject = new JSONObject(jsonData[0]);
                // An API error object is reported as a toast and leaves routes null, so the
                // segment keeps its "0" distance.
                if (jObject.has("error_message")) {
                    final String errorMessage = jObject.getString("error_message");
                    // Toasts have to be shown on the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AllMapActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    DirectionsJsonParser parser = new DirectionsJsonParser();

                    // Starts parsing data
                    routes = parser.parseDirections(jObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed download arrives here as empty text. The segment's distance stays "0",
                // so the total leaves it out, and the user is told.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AllMapActivity.this, "A part of the route could not be loaded, so the distance leaves it out", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return routes;
        }

        // Executes in UI thread, after the parsing process
        protected void drawRoutes(List result) {
            // This local list hides the field of the same name; the array of stops is not changed
            // here.
            ArrayList<LatLng> points;
            PolylineOptions polyLineOptions = null;

            MarkerOptions markerOptions = new MarkerOptions();
            try {
                // A null result throws here and is caught below, so the code still reaches the
                // chain step at the end.
                if (result.size() < 1) {
                    return;
                } else {
                    String durations = "";
                    Log.e("test4", "routes " + result.size());
                    // Traversing through all the routes
                    for (int i = 0; i < result.size(); i++) {
                        points = new ArrayList<LatLng>();
                        polyLineOptions = new PolylineOptions();

                        // Fetching i'th route
                        List<HashMap<String, String>> path = (List<HashMap<String, String>>) result
                                .get(i);

                        // Fetching all the points in i'th route
                        for (int j = 0; j < path.size(); j++) {
                            HashMap<String, String> point = path.get(j);
                            // Each path list is read positionally: entry 0 holds the distance,
                            // entry 1 holds the duration, and every later entry is a lat/lng
                            // point.
                            if (j == 0) {    // Get distance from the list
                                if (!requestTag.equals("")) {
                                    // Replaces the current segment's record, keeping its label and
                                    // time range. With several routes, the last route's distance
                                    // is the one that stays.
                                    DistanceRecord distanceRecord = new DistanceRecord(distanceRecords.get(distanceRecords.size() - 1).label(), (String) point.get("distance"), distanceRecords.get(distanceRecords.size() - 1).duration());
                                    distanceRecords.set(distanceRecords.size() - 1, distanceRecord);
                                }
                            } else if (j == 1) {    // Get duration from the list
                                // Durations are appended with a leading separator, so one route
                                // shows as " , 12 mins", for example.
                                durations += " , " + (String) point.get("duration");
                            } else {    // Get All points from the list
                                double lat = 0.0, lng = 0.0;
                                try {
                                    lat = Double.parseDouble((String) point.get("lat"));
                                    lng = Double
                                            .parseDouble((String) point.get("lng"));
                                    LatLng position = new LatLng(lat, lng);

                                    // A point whose lat or lng does not parse is dropped without
                                    // notice.
                                    points.add(position);
                                } catch (Exception e) {
                                }
                            }
                        }

                        polyLineOptions.addAll(points);
                        polyLineOptions.width(10.0F);
                        polyLineOptions.color(Color.BLACK);
                    }

                    // Only the polyline options built for the last route are added to the map.
                    googleMap.addPolyline(polyLineOptions);

                    Log.e("distance calculated", ":" + "");
                    durationText.setText(durations);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Moves to the next segment only after this one's distance has been stored, which
            // keeps distanceRecords in step with segmentIndex.
            if (!requestTag.equals("")) {
                segmentIndex++;
                drawNextRoute();
            }
        }
    }

    /**
     * Sums all segment distances in kilometres. Text containing "km" is taken as kilometres, and
     * any other text is taken as metres and divided by 1000. Each value is reduced to its digits
     * and dots before parsing, so "1,2 km" reads as 12.
     */
    public String formatTotalDistance() {
        double totalDistance = 0;
        for (int i = 0; i < distanceRecords.size(); i++) {
            // For example, "2.4 km" adds 2.4 and "750 m" adds 0.75, giving 3.15, while a
            // placeholder "0" adds 0.
            if (distanceRecords.get(i).distance().toLowerCase().contains("km"))
                totalDistance += Double.valueOf(distanceRecords.get(i).distance().replaceAll("[^\\d.]", ""));
            else
                totalDistance += Double.valueOf(distanceRecords.get(i).distance().replaceAll("[^\\d.]", "")) / 1000;
        }
        String distance;
        // Totals under one kilometre are shown in metres: 0.75 becomes "750M", and 3.15 becomes
        // "3.15 KM".
        if (totalDistance < 1)
            distance = String.valueOf(new DecimalFormat("#.##").format(totalDistance * 1000))
                    + "M";
        else
            distance = String.valueOf(new DecimalFormat("#.##").format(totalDistance))
                    + " KM";
        return distance;
    }

}
