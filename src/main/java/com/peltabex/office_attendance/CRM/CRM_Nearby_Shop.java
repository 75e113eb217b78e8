/*
 * Shows a map of the places around the device, marking one chosen place. onCreate reads the
 * optional extras and takes one GPS fix from GPSTrackerJustForLatLong before it asks for the map.
 * onMapReady keeps the map, centres it on that fix, and starts PlacesTask with the URL from
 * buildUrl. The task downloads the reply off the main thread, parses it with PlacesParser, and
 * adds a marker per place on the main thread. The order matters: the fix must be read before the
 * map is ready, because both the camera and the URL use it, and googleMap must be set before the
 * task starts.
 */
package com.peltabex.office_attendance.CRM;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.peltabex.office_attendance.CRM_Map.PlacesParser;
import com.peltabex.office_attendance.CRM_Map.UrlDownloader;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.model_classes.GPSTrackerJustForLatLong;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;

/**
 * Map of the suggested nearby places around the device, opened from the "Suggested List" tab.
 * The extras place_name and place_type_id (both optional) name the chosen place and its place
 * type: the search is limited to that type, and the chosen place gets its own marker colour and
 * the camera.
 */
public class CRM_Nearby_Shop extends AppCompatActivity implements OnMapReadyCallback {
    Toolbar toolbar;
    TextView placeNameText;
    GoogleMap googleMap;
    GPSTrackerJustForLatLong gpsTracker;
    String placeName = "", placeTypeId = "";
    /**
     * Stay 0.0 until onCreate copies the tracker's values; whatever the tracker returns is used as
     * is.
     */
    double latitude = 0.0, longitude = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crm_nearby_shop);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Nearby Shops");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        placeNameText = (TextView) findViewById(R.id.txtPlaceName);
        if (getIntent().getStringExtra("place_name") != null) {
            placeName = getIntent().getStringExtra("place_name");
        }
        if (getIntent().getStringExtra("place_type_id") != null) {
            placeTypeId = getIntent().getStringExtra("place_type_id");
        }
        placeNameText.setText(placeName);
        gpsTracker = new GPSTrackerJustForLatLong(this);
        latitude = gpsTracker.getLatitude();
        longitude = gpsTracker.getLongitude();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    /**
     * Same nearby search as the "Suggested List" tab, around the device; without a place type
     * all places within the radius are asked for.
     */
    String buildUrl() {
        // For example, latitude 12.5, longitude 77.25 and type "store" give PLACES_SEARCH_URL +
        // "location=12.5,77.25&radius=1000&type=store&sensor=true&key=…". The key is read from a
        // string resource.
        StringBuilder url = new StringBuilder(NearbyShopListFragment.PLACES_SEARCH_URL);
        url.append("location=" + latitude + "," + longitude);
        // The Places search radius is in metres, so places within one kilometre are asked for.
        url.append("&radius=1000");
        if (placeTypeId.length() > 0) {
            url.append("&type=" + placeTypeId);
        }
        url.append("&sensor=true");
        url.append("&key=" + getString(R.string.key_for_place));
        return url.toString();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Zoom 14 shows the area around the device while the places load; a matching place later
        // zooms in to 16.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 14));
        // The task starts only here, after googleMap is assigned, so onPostExecute can add markers
        // to it.
        new PlacesTask().execute(buildUrl());
    }

    /**
     * Downloads the search reply off the main thread and marks each place on the map.
     */
    class PlacesTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                // Any download failure is logged and turned into null, which onPostExecute treats
                // as "no places".
                return new UrlDownloader().download(urls[0]);
            } catch (Exception e) {
                Log.d("CRM_Nearby_Shop", e.toString());
                return null;
            }
        }

        @Override
        protected void onPostExecute(String reply) {
            // No reply or an empty reply leaves the map with no markers.
            if (reply == null || reply.length() == 0) {
                return;
            }
            try {
                List<HashMap<String, String>> places = new PlacesParser().parse(reply);
                for (HashMap<String, String> place : places) {
                    // a place that failed to parse comes as an empty map
                    if (!place.containsKey("lat")) {
                        continue;
                    }
                    // The coordinates arrive as text; the title combines place_name and vicinity,
                    // for example "Corner Store : Main Road".
                    LatLng latLng = new LatLng(Double.parseDouble(place.get("lat")), Double.parseDouble(place.get("lng")));
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(latLng);
                    markerOptions.title(place.get("place_name") + " : " + place.get("vicinity"));
                    // This is an exact, case-sensitive match against the place_name extra. Each
                    // match turns green and starts its own camera animation, so with several
                    // matches the last one started wins.
                    if (place.get("place_name").equals(placeName)) {
                        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                    } else {
                        // Hue 0 is the red default marker, used for every other place.
                        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(0.0F));
                    }
                    googleMap.addMarker(markerOptions);
                }
            } catch (Exception e) {
                // A parse failure stops the loop; markers added before it stay on the map.
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
