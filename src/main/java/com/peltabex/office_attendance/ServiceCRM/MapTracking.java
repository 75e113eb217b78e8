/*
 * Shows one employee's field-duty track for a chosen day on a Google map and links to a full
 * travel record screen. On start it loads the employee list into the spinner with
 * AttendanceApiTask request 108. The Go button calls loadTravelTrack, which sends request 115 with
 * the selected employee id and date, fills trackPoints and travelDetails, and sums the distance.
 * showTrack then places numbered markers and starts a chain: requestNextRoute downloads Directions
 * JSON for one pair of neighbouring points, RouteParserTask draws it, advances routeIndex and
 * requests the next pair. Each task holds the routePoints array it started with and drops its
 * result once a newer track has replaced that array.
 */
package com.peltabex.office_attendance.ServiceCRM;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.model_classes.AttendanceDetail;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.DirectionsJsonParser;
import com.peltabex.office_attendance.model_classes.AssignableEmployee;
import com.peltabex.office_attendance.model_classes.GPSTrackerJustForLatLong;
import com.peltabex.office_attendance.model_classes.TrackPoint;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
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
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jrizani.jrspinner.JRSpinner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity hosting the map fragment. It receives the map through onMapReady, and googleMap must be
 * set before loadTravelTrack or showTrack run, because both use it directly. The GoogleApiClient
 * connection callbacks and the info window click handler are empty.
 */
public class MapTracking extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback {
    JRSpinner employeeSpinner;
    /**
     * Position in employees chosen in the spinner; it starts at 0 and is set only by the spinner's
     * item click.
     */
    int selectedEmployeeIndex = 0;
    /**
     * Built from the request 108 response in the same order as the spinner items, so a spinner
     * position is also an index here.
     */
    ArrayList<AssignableEmployee> employees;
    Button goButton;
    TextView dateView;
    TextView distanceView;
    TextView fullTrackView;
    /**
     * Holds the picked date and seeds the date picker with it; the date actually sent is read back
     * from dateView's text.
     */
    Calendar calendar = Calendar.getInstance();
    GPSTrackerJustForLatLong gpsTracker;
    Toolbar toolbar;
    private SupportMapFragment mapFragment;
    private GoogleMap googleMap;
    //for google map api
    private GoogleApiClient googleApiClient;

    MarkerOptions markerOptions;
    /**
     * One LatLng per track point, in server order, replaced by a new array on every showTrack. The
     * array's identity tells background tasks whether their route chain is still current.
     */
    LatLng[] routePoints;
    //variable for array list and distance calculation
    ArrayList<TrackPoint> trackPoints = new ArrayList<TrackPoint>();
    /**
     * Sum of each point's "totalDistance" value for the loaded day, reset when each response
     * arrives.
     */
    double totalDistance = 0.0;
    ArrayList<AttendanceDetail> travelDetails=new ArrayList<>();
    /**
     * Only the first track loaded in this activity moves the camera; later loads keep the current
     * view.
     */
    boolean firstCameraMove=true;

    /**
     * Index in routePoints of the origin of the next leg to draw; a leg always runs from
     * routeIndex to routeIndex + 1.
     */
    int routeIndex = 0;
    int routeColor = Color.RED;

    /**
     * Converts dp to pixels, rounding half up by adding 0.5 before the int cast, e.g. 15 dp at
     * density 2.0 gives 30.5, so 30 px; at density 1.5 it gives 23.
     */
    public static int dpToPx(Context c, int dp) {
        DisplayMetrics displayMetrics = c.getResources().getDisplayMetrics();
        int px = (int) (dp * displayMetrics.density + 0.5f);
        return px;
    }

    /**
     * Builds a marker bitmap: picks the drawable for punch type "1", "2" or "3", takes a mutable
     * ARGB_8888 copy so a Canvas can draw on it, and writes bitmapText centred in black bold 15 dp
     * text. Only these three types have a drawable.
     */
    private Bitmap createMarkerIcon(String bitmapText, String punchType) {
        Bitmap myBitmap = null;
        switch (punchType) {
            case "1":
                myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.location_marker).copy(Bitmap.Config.ARGB_8888, true);
                break;
            case "2":
                myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.location_marker_red).copy(Bitmap.Config.ARGB_8888, true);
                break;
            case "3":
                myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.location_marker_yellow).copy(Bitmap.Config.ARGB_8888, true);
                break;
        }
        Typeface tf = Typeface.create("Helvetica", Typeface.BOLD);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTypeface(tf);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dpToPx(this, 15));
        Rect textRect = new Rect();
        paint.getTextBounds(bitmapText, 0, bitmapText.length(), textRect);
        Canvas canvas = new Canvas(myBitmap);
        // Text that nearly fills the bitmap is shrunk to 7 dp, e.g. on a 60 px wide icon, a label
        // 56 px or wider switches to the smaller size.
        if (textRect.width() >= canvas.getWidth() - 4) paint.setTextSize(dpToPx(this, 7));
        // The baseline sits at half the height minus half of (descent + ascent); ascent is
        // negative, so this puts the text's vertical middle at the bitmap's middle. The x centre
        // is shifted 2 px left.
        canvas.drawText(bitmapText, canvas.getWidth() / 2 - 2, (int) ((canvas.getHeight() / 2 - ((paint.descent() + paint.ascent()) / 2)) - 0), paint);
        return myBitmap;
    }

    /**
     * Builds a Directions API request for one leg, e.g.
     * origin=lat,lng&destination=lat,lng&sensor=false&key=<string resource>. The host comes from
     * the system property "google.api.base.url" and falls back to the public Google Maps host.
     */
    private String buildDirectionsUrl(LatLng origin, LatLng dest) {
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        String sensor = "sensor=false";
        String parameters = str_origin + "&" + str_dest + "&" + sensor + "&key=" + getResources().getString(R.string.key_for_place);
        String output = "json";
        String url = System.getProperty("google.api.base.url", "https://maps.googleapis.com/") + "maps/api/directions/" + output + "?" + parameters;
        return url;
    }

    /**
     * Reads the whole response body with the platform's default charset. It joins the lines
     * without separators, which does not matter for JSON. Any exception inside the try is
     * swallowed, so a failed request returns an empty string. The stream and connection are closed
     * in finally.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        HttpURLConnection urlConnection = null;
        InputStream iStream = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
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

    //on date set show the picked date
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int i) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, i);
            DateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            dateView.setText(format.format(calendar.getTime()));
        }
    };

    /**
     * Clears the map, markers and both lists before the request, so an old track is gone even when
     * the new request fails or returns nothing.
     */
    private void loadTravelTrack() {
        googleMap.clear();
        trackPoints.clear();
        travelDetails.clear();
        DeviceStateHelper state = new DeviceStateHelper();
        if (state.isNetworkAvailable()) {
            //get employee field duty punch in out list
            DateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            // The screen shows dd-MM-yyyy, but the request carries the same day as yyyy-MM-dd.
            DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // Stays null when dateView's text does not parse, and is sent as null.
            String date = null;
            try {
                Date inputDate = format.parse(dateView.getText().toString());
                date = outputFormat.format(inputDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Request 115 with the employee id taken through selectedEmployeeIndex and the
            // converted date as arguments.
            new AttendanceApiTask(this, 115) {
                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                    if (response != null) {
                        try {
                            // Reset again here because the response arrives later, and state may
                            // have changed since the request was sent.
                            totalDistance = 0.0;
                            trackPoints.clear();
                            travelDetails.clear();
                            JSONObject object = new JSONObject(response);
                            // Only a status of exactly "true" is read as success; anything else
                            // shows the server's msg text.
                            if (object.getString("status").equals("true")) {
                                JSONArray array = object.getJSONArray("resultArray");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject track = array.getJSONObject(i);
                                    TrackPoint point = new TrackPoint(track.getString("lat"),
                                            track.getString("lng"), track.getString("place_name"), track.getString("single_distance"), track.getString("totalDistance"),
                                            track.getString("inTime"), track.getString("complain_id"), track.getString("google_address")
                                            , track.getString("name"), track.getString("mobile"), track.getString("reason"),
                                            track.getString("punchInOutCheckInOutData"));
                                    trackPoints.add(point);
                                    // Adds up each point's "totalDistance" field rather than
                                    // "single_distance", e.g. values 1.2 and 3.4 make 4.6, shown
                                    // as "4.60 KM". A non-numeric value throws
                                    // NumberFormatException, which the JSONException catch does
                                    // not handle.
                                    totalDistance += Double.valueOf(track.getString("totalDistance"));
                                }
                                // The track is drawn before resultDetail is parsed, so a missing
                                // or malformed resultDetail leaves the markers on the map but
                                // travelDetails empty or partial.
                                showTrack();
                                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                                distanceView.setText(decimalFormat.format(totalDistance) + " KM");
                                //add information to travel detail array for full travel track record
                                JSONArray resultArray = object.getJSONArray("resultDetail");
                                for (int i = 0; i < resultArray.length(); i++) {
                                    JSONObject log = resultArray.getJSONObject(i);
                                    // The first field is a serial number counting from 1 in
                                    // response order.
                                    AttendanceDetail detail = new AttendanceDetail(String.valueOf(i + 1),
                                            log.getString("name"), log.getString("address"),
                                            log.getString("checkIn"), log.getString("checkOut"), log.getString("duration"),
                                            log.getString("workStatus"), log.getString("reason"), log.getString("complainStatus"));
                                    travelDetails.add(detail);
                                }
                            } else {
                                Toast.makeText(MapTracking.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.execute(employees.get(selectedEmployeeIndex).getEmpId(), date);
        } else {
            Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Places a numbered marker for every track point and starts drawing road legs between them.
     * When firstCameraMove is still true it centres on trackPoints.get(0), so it expects at least
     * one point then.
     */
    public void showTrack() {
        if (firstCameraMove) {
            firstCameraMove = false;
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(trackPoints.get(0).getLat()), Double.valueOf(trackPoints.get(0).getLng())), 16.0f));
        }
        // A fresh array replaces the old reference; tasks still running for the previous track
        // compare against it and stop.
        routePoints = new LatLng[trackPoints.size()];
        // The new chain starts at the first leg, 0 to 1.
        routeIndex = 0;
        //set info window adapter for show punch in time
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker arg0) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // The snippet holds the point's index in trackPoints; a marker without one gets
                // the default contents.
                if (marker.getSnippet() == null) return null;
                int pos = Integer.valueOf(marker.getSnippet());
                LayoutInflater inflater = (LayoutInflater) MapTracking.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View view = inflater.inflate(R.layout.map_info_layout, null);
                TextView txtComplainerName = (TextView) view.findViewById(R.id.txtComplainerName);
                TextView txtComplainerAddress = (TextView) view.findViewById(R.id.txtComplainerAddress);
                TextView txtComplainerReason = (TextView) view.findViewById(R.id.txtComplainerReason);
                TextView txtComplainerMobile = (TextView) view.findViewById(R.id.txtComplainerMobile);
                TextView txtPunchInHead = (TextView) view.findViewById(R.id.txtPunchInHeader);
                TextView txtPunchInTime = (TextView) view.findViewById(R.id.txtPunchInTime);
                LinearLayout linearPunchIn = (LinearLayout) view.findViewById(R.id.linearPunchIn);
                LinearLayout linearComplainer = (LinearLayout) view.findViewById(R.id.linearComplainer);
                // Type "1" shows the punch-in time, "2" the punch-out time, and "3" the
                // complainer's name, address, reason and mobile; any other type returns the layout
                // with its default visibility.
                switch (trackPoints.get(pos).getPointType()) {
                    case "1":
                        linearComplainer.setVisibility(View.GONE);
                        linearPunchIn.setVisibility(View.VISIBLE);
                        txtPunchInHead.setText("Punch In Time");
                        txtPunchInTime.setText(trackPoints.get(pos).getTime());
                        break;
                    case "2":
                        linearComplainer.setVisibility(View.GONE);
                        linearPunchIn.setVisibility(View.VISIBLE);
                        txtPunchInHead.setText("Punch Out Time");
                        txtPunchInTime.setText(trackPoints.get(pos).getTime());
                        break;
                    case "3":
                        linearComplainer.setVisibility(View.VISIBLE);
                        linearPunchIn.setVisibility(View.GONE);
                        txtComplainerName.setText(trackPoints.get(pos).getName());
                        txtComplainerAddress.setText(trackPoints.get(pos).getAddress());
                        txtComplainerReason.setText(trackPoints.get(pos).getReason());
                        txtComplainerMobile.setText(trackPoints.get(pos).getMobile());
                        break;
                }
                return view;
            }
        });
        for (int i = 0; i < trackPoints.size(); i++) {
            routePoints[i] = new LatLng(Double.valueOf(trackPoints.get(i).getLat()),
                    Double.valueOf(trackPoints.get(i).getLng()));
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(Double.valueOf(trackPoints.get(i).getLat()), Double.valueOf(trackPoints.get(i).getLng())));
            // The index is stored as text so the info window adapter can find this point again.
            markerOptions.snippet(String.valueOf(i));
            BitmapDescriptorFactory.fromResource(R.drawable.location_marker);
            // Labels are 1-based, so the first point's icon reads "1". The icon colour follows the
            // point type. A type outside "1" to "3" keeps the default marker.
            switch (trackPoints.get(i).getPointType()) {
                case "1":
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createMarkerIcon(String.valueOf(i + 1), "1")));
                    break;
                case "2":
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createMarkerIcon(String.valueOf(i + 1), "2")));
                    break;
                case "3":
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createMarkerIcon(String.valueOf(i + 1), "3")));
                    break;
            }
            googleMap.addMarker(markerOptions);
        }
        //start method for calc
        requestNextRoute();
    }

    /**
     * Saves the map, turns on compass, zoom controls and the my-location layer, and animates to
     * the GPS tracker's position at zoom 16. setMyLocationEnabled needs location permission
     * already granted.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.getUiSettings().setCompassEnabled(true);
        this.googleMap.getUiSettings().setZoomControlsEnabled(true);
        this.googleMap.setMyLocationEnabled(true);
        this.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude()), 16.0f));
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    /**
     * Starts a download for the leg routeIndex to routeIndex + 1 while one exists. With 4 points
     * it runs legs 0→1, 1→2 and 2→3, then stops when routeIndex reaches 3. With 0 or 1 point it
     * does nothing. Legs are fetched one at a time, because the next call comes from drawRoutes
     * only after a leg has been drawn.
     */
    public void requestNextRoute() {
        if (routeIndex < routePoints.length - 1) {
            LatLng origin = routePoints[routeIndex];
            LatLng dest = routePoints[routeIndex + 1];
            String url = buildDirectionsUrl(origin, dest);
            // "distance_cal" is carried as the tag through DownloadTask to RouteParserTask.
            new DownloadTask().execute(new String[]{url, "distance_cal"});
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_tracking);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        getSupportActionBar().setTitle("Map Tracking");

        employeeSpinner = findViewById(R.id.spinForEmployee);
        goButton = findViewById(R.id.btnGo);
        dateView = findViewById(R.id.txtSelectDate);
        distanceView = findViewById(R.id.txtDistance);
        fullTrackView = findViewById(R.id.txtFullTravelingTrack);

        SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        // The date field starts at today in the same dd-MM-yyyy format that loadTravelTrack
        // parses.
        dateView.setText(sdf1.format(new Date()));

        gpsTracker = new GPSTrackerJustForLatLong(this);
        // Built here but only connected in onStart and disconnected in onStop.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .addApi(com.google.android.gms.location.LocationServices.API)
                .build();

        markerOptions = new MarkerOptions();
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives asynchronously in onMapReady; googleMap stays null until then.
        mapFragment.getMapAsync(this);

        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(MapTracking.this, R.style.MyDatePickerDialogTheme, dateSetListener,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                // Future days cannot be picked.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });

        DeviceStateHelper helper = new DeviceStateHelper();
        if (helper.isNetworkAvailable()) {
            // Request 108 fetches the assignable employees; on success it rebuilds employees and
            // sets the spinner labels in the same order.
            AttendanceApiTask apiTask = new AttendanceApiTask(this, 108) {
                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                    if (response != null) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getString("status").equals("true")) {
                                employees = new ArrayList<>();
                                JSONArray resultArray = object.getJSONArray("result");
                                String Employee[] = new String[resultArray.length()];
                                for (int i = 0; i < resultArray.length(); i++) {
                                    JSONObject resultObj = resultArray.getJSONObject(i);
                                    String photo = resultObj.getString("photo");
                                    String empId = resultObj.getString("empid");
                                    String fname = resultObj.getString("fname");
                                    String mobile = resultObj.getString("mobile_one");
                                    String status = resultObj.getString("status");
                                    AssignableEmployee employee = new AssignableEmployee(photo, empId, fname, mobile, status);
                                    // Spinner label is "fname/mobile_one"; labels are not unique
                                    // keys, so the position, not the text, selects the employee.
                                    Employee[i] = resultObj.getString("fname") + "/" + resultObj.getString("mobile_one");
                                    employees.add(employee);
                                }
                                employeeSpinner.setItems(Employee);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            apiTask.execute("");
        } else {
            Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }

        employeeSpinner.setOnItemClickListener(new JRSpinner.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Only the position is stored; the employee id is looked up when Go is pressed.
                selectedEmployeeIndex = position;

            }
        });
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty spinner text means no employee is chosen yet, so no request is sent.
                if (!employeeSpinner.getText().toString().equals("")) {
                    loadTravelTrack();
                } else {
                    Toast.makeText(MapTracking.this, "Select Employee first", Toast.LENGTH_SHORT).show();
                }
            }
        });
        fullTrackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full record only after a track has been loaded; it passes
                // travelDetails plus the name, date and distance texts as shown on screen.
                if (trackPoints.size() > 0) {
                    Intent intent = new Intent(MapTracking.this, FullTrackRecord.class);
                    intent.putExtra("empFullTrackList", travelDetails);
                    intent.putExtra("empName", employeeSpinner.getText().toString());
                    intent.putExtra("date", dateView.getText().toString());
                    intent.putExtra("totalDistance", distanceView.getText().toString() + " KM");
                    startActivity(intent);
                } else {
                    Toast.makeText(MapTracking.this, "First get employee report", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * The toolbar's home button acts like Back; every item is also passed on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with onStop, which disconnects only when the client is connected.
        googleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (googleApiClient != null && googleApiClient.isConnected())
            googleApiClient.disconnect();
    }

    /**
     * Parses one leg's Directions JSON in the background and draws it on the UI thread, then
     * advances the chain. A parse or draw failure ends the chain at that leg.
     */
    public class RouteParserTask extends AsyncTask {
        /**
         * Copied from the second argument; the rest of this task does not read it.
         */
        String tag = "";
        // The points of the track that started this task; a newer track replaces routePoints.
        LatLng[] chainPoints = routePoints;

        //parse data from google
        protected List<List<HashMap<String, String>>> parseRoutes(String... json) {
            // Returns null when the JSON does not parse, when the response carries an
            // error_message (whose text is shown), or when DirectionsJsonParser throws; drawRoutes
            // then draws nothing.
            List<List<HashMap<String, String>>> routes = null;
            try {
                Log.e("test3", "jsonData[0] " + json[0]);
                tag = json[1];
                JSONObject jObject = new JSONObject(json[0]);
                if (jObject.has("error_message")) {
                    Toast.makeText(MapTracking.this, jObject.getString("error_message"), Toast.LENGTH_SHORT).show();
                } else {
                    DirectionsJsonParser parser = new DirectionsJsonParser();
                    routes = parser.parseDirections(jObject);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        /**
         * Turns each route into a red, 10 px polyline of its points and adds one polyline to the
         * map, the one built from the last route in the list, then moves on to the next leg.
         */
        protected void drawRoutes(List<List<HashMap<String, String>>> routes) {
            PolylineOptions polyline = null;
            MarkerOptions markerOptions = new MarkerOptions();
            try {
                // Empty routes return here, and null routes throw into the catch below. Either way
                // routeIndex does not advance and no further leg is requested, so the chain stops
                // at this leg.
                if (routes.size() < 1) return;
                Log.e("test4", "routes " + routes.size());
                for (int i = 0; i < routes.size(); i++) {
                    ArrayList<LatLng> points = new ArrayList<LatLng>();
                    polyline = new PolylineOptions();
                    List<HashMap<String, String>> path = routes.get(i);
                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);
                        try {
                            // A point whose lat or lng is missing or not numeric is skipped, and
                            // the rest of the path is still drawn.
                            double lat = Double.parseDouble(point.get("lat"));
                            double lng = Double.parseDouble(point.get("lng"));
                            LatLng position = new LatLng(lat, lng);
                            points.add(position);
                        } catch (Exception e) {
                        }
                    }

                    polyline.addAll(points);
                    polyline.width(10f);
                    polyline.color(routeColor);
                }
                googleMap.addPolyline(polyline);
                Log.e("distance calculated", ":" + "");
                // Advancing the index and then calling requestNextRoute is what links the legs
                // into one sequential chain.
                routeIndex += 1;

                requestNextRoute();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return parseRoutes((String[]) params);
        }


        @Override
        protected void onPostExecute(Object o) {
            // A leg of a track that has since been replaced is dropped, and its chain ends here.
            if (chainPoints != routePoints) return;
            // The result of parseRoutes, which may be null.
            drawRoutes((List<List<HashMap<String, String>>>) o);
        }
    }
    //download content of uri from google in string

    private class DownloadTask extends AsyncTask {
        /**
         * Set from the second download argument and passed on to RouteParserTask unchanged.
         */
        String tag = "";
        /**
         * Captured when the task is created; if showTrack has replaced routePoints before the
         * download finishes, the result is dropped.
         */
        LatLng[] chainPoints = routePoints;

        /**
         * Returns an empty string when the download fails; the parser then fails on it, returns
         * null, and the chain ends.
         */
        protected String downloadContent(String... url) {
            String data = "";
            tag = url[1];
            try {
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        /**
         * Runs on the UI thread. It hands the downloaded JSON and the tag to a new RouteParserTask
         * only while this task's track is still the current one.
         */
        protected void onContentDownloaded(String result) {
            super.onPostExecute(result);
            if (chainPoints != routePoints) return;
            RouteParserTask parserTask = new RouteParserTask();
            parserTask.execute(new String[]{result, tag});
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The arguments are the Directions URL and the tag, in that order.
            return downloadContent((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // The downloaded text, or an empty string after a failure.
            onContentDownloaded((String) o);
        }
    }
}
