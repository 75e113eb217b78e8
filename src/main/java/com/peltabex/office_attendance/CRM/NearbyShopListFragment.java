/*
 * Shows places near the device of a chosen type, both as markers on a Google map and as a list
 * sorted by distance. When the view is created, the code reads the user's category from the local
 * database, posts it to the server to fill the type spinner, and requests the map asynchronously.
 * Whenever the map becomes ready with types already loaded, or a spinner item is selected, it
 * reads the GPS position, builds a Places nearby-search URL and runs PlacesReadTask. That task
 * downloads on a background thread, then on the main thread redraws the markers and rebuilds the
 * list adapter. The callbacks share and rewrite the fields latitude, longitude, placeTypes,
 * placeTypeId and placesList.
 */
package com.peltabex.office_attendance.CRM;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.icu.text.DecimalFormat;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltabex.office_attendance.model_classes.VolleySingleton;
import com.peltabex.office_attendance.CRM_Map.AppLocationService;
import com.peltabex.office_attendance.CRM_Map.PlacesParser;
import com.peltabex.office_attendance.CRM_Map.UrlDownloader;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.GPSTrackerJustForLatLong;
import com.peltabex.office_attendance.model_classes.NearbyShop;
import com.peltabex.office_attendance.model_classes.PlaceType;
import com.github.abdularis.civ.CircleImageView;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both the framework and the Play services LocationListener; they declare the same
 * onLocationChanged(Location), so the single method below serves both, while the GoogleApiClient
 * connection callbacks are left empty.
 */
public class NearbyShopListFragment extends Fragment implements LocationListener, com.google.android.gms.location.LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {
    /**
     * Source of the coordinates read by updateLocation; it must be created in onCreateView before
     * the first updateLocation call.
     */
    GPSTrackerJustForLatLong gpsTracker;
    static String tempTextOne="";
    static String tempTextTwo="";
    static String tempTextThree="";
    static String tempTextFour="";


    AttendanceDbHelper dbHelper;
    RecyclerView shopList;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    PlacesAdapter adapter;
    GoogleApiClient apiClient;
    Location lastLocation;
    Marker currentMarker;
    private GoogleMap googleMap;
    /**
     * One list instance reused across searches: showPlaces clears and refills it, and each new
     * PlacesAdapter is handed this same list.
     */
    List<NearbyShop> placesList = new ArrayList<>();
    /**
     * Stays 0.0 until updateLocation reads the GPS tracker or onLocationChanged receives a fix,
     * and buildUrl uses whatever values are current.
     */
    double latitude = 0.0;
    double longitude = 0.0;
    /**
     * Search radius in metres, sent as the radius query parameter.
     */
    private int radius = 1000;
    SupportMapFragment mapFragment;
    /**
     * Filled from the user_detail table in onCreateView and sent as cat_id when loading place
     * types; stays empty if the table has no row.
     */
    String categoryId = "";
    Spinner typeSpinner;
    /**
     * The base host can be overridden by the google.api.base.url system property; the path ends in
     * "?", so buildUrl appends its first parameter without a leading "&".
     */
    public static final String PLACES_SEARCH_URL = System.getProperty("google.api.base.url", "https://maps.googleapis.com/") + "maps/api/place/nearbysearch/json?";
    /**
     * Scratch values written for each place inside showPlaces and copied into that place's
     * NearbyShop; distance is in metres.
     */
    Double distance = 0.0;
    String distanceText = "";
    /**
     * Type of the current spinner selection, passed on to the detail screen when a row is tapped.
     */
    String placeTypeId = "";
    AppLocationService locationService;


    /**
     * Spinner positions index directly into this list, so it must stay aligned with the spinner's
     * adapter.
     */
    ArrayList<PlaceType> placeTypes = new ArrayList<PlaceType>();

    /**
     * For lat 12.5, lng 77.6 and type "store" this yields the base URL followed by
     * location=12.5,77.6&radius=1000&type=store&sensor=true&key= and then the key from resources.
     */
    private String buildUrl(double lat, double lng,String typeId) {
        StringBuilder urlString = new StringBuilder(
                PLACES_SEARCH_URL);

            urlString.append("location=" + lat + "," + lng);
            urlString.append("&radius=" + radius);
            urlString.append("&type=" + typeId);
            urlString.append("&sensor=true");
        // The API key comes from the key_for_place string resource, not from code.
        urlString.append("&key=" + getString(R.string.key_for_place));

        Log.d("getUrl", urlString.toString());
        return urlString.toString();
    }

    /**
     * Wraps the names in an ArrayAdapter that renders each one into the textDropDown view of the
     * spinner_drop_down layout.
     */
    public ArrayAdapter createAdapter(String[] mStrings) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getActivity(),          // Current Context
                R.layout.spinner_drop_down,    // Layout
                R.id.textDropDown, // TextView
                mStrings            // List
        );
        return adapter;
    }
    /**
     * Posts the user's category to the place-type endpoint and fills the spinner with the returned
     * type names. A modal dialog covers the screen until either the response or an error arrives.
     * Failures only dismiss the dialog, so the spinner stays empty and no search runs.
     */
    public void loadPlaceTypes()
    {
        try{
            // The two false arguments make the dialog determinate-off and non-cancelable, so the
            // user cannot dismiss it before the request finishes.
            final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Please Wait", false, false);
            ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(android.R.id.progress);
            // Tints only the dialog's spinning indicator.
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"), android.graphics.PorterDuff.Mode.SRC_IN);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.getPlaceTypeListUrl, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    // The listener is declared raw, so Volley hands over an Object that is cast
                    // back to the String body here.
                    parseResponse((String) response);
                }

                public void parseResponse(String Response) {
                    // The dialog is dismissed before parsing, so a malformed body still clears it
                    // even though the catch below swallows the parse error.
                    progressDialog.dismiss();
                    Log.e("Ress",Response);
                    try {
                        JSONObject jsonObject = new JSONObject(Response);
                        // Status is compared as the string "true". Any other value removes the
                        // spinner's adapter. A "true" status with an empty placetype array leaves
                        // the previous adapter in place.
                        if (jsonObject.getString("status").equals("true")) {

                            JSONArray jsonArray=jsonObject.getJSONArray("placetype");

                            if(jsonArray.length()>0)
                            {
                                placeTypes=new ArrayList<PlaceType>();
                                if(!placeTypes.isEmpty())placeTypes.clear();
                                PlaceType mPlaceType;
                                for(int l=0;l<jsonArray.length();l++)
                                {
                                    JSONObject jsonObjectChild=jsonArray.getJSONObject(l);
                                    // Each element must carry name, id and place_name; a missing
                                    // key throws and aborts the whole parse through the catch
                                    // below.
                                    mPlaceType=new PlaceType(jsonObjectChild.getString("name"),jsonObjectChild.getString("id"),jsonObjectChild.getString("place_name"));
                                    placeTypes.add(mPlaceType);
                                }

                                if(placeTypes.size()>0)
                                {
                                    String[] list=new String[placeTypes.size()];

                                    for (int i=0;i<placeTypes.size();i++)
                                    {
                                        // Only the display names go to the spinner, so a position
                                        // maps back to its PlaceType through the same index in
                                        // placeTypes.
                                        list[i]=placeTypes.get(i).getName();
                                    }
                                    // Setting the adapter selects position 0, and the listener
                                    // registered in onCreateView then starts a search for that
                                    // first type.
                                    typeSpinner.setAdapter( createAdapter(list));
                                    // Right after setAdapter the selected position is 0, so this
                                    // records the first type's id.
                                    placeTypeId= placeTypes.get(typeSpinner.getSelectedItemPosition()).getPlaceType();
                                }
                            }
                        } else {
                            typeSpinner.setAdapter(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener(){
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or server error only the dialog is dismissed; placeTypes keeps
                    // its earlier contents.
                    progressDialog.dismiss();
                }
            }
            ){
                @Override
                protected Map<String,String> getParams(){
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("cat_id",categoryId);
                    Log.e("Cat_Id",categoryId);
                    return params;
                }
            };

            // Volley delivers both listeners on the main thread, which is why they can touch the
            // spinner directly.
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    /**
     * Runs once getMapAsync delivers the map. Location features are enabled only when permission
     * is granted or the device predates runtime permissions. A search starts here only if place
     * types have already loaded; if they load later, the spinner selection starts it instead, so
     * either order produces one search.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.googleMap = googleMap;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            buildApiClient();
            // setMyLocationEnabled needs the fine location permission, which is why it sits inside
            // the permission check.
            googleMap.setMyLocationEnabled(true);
        }
        try {
            if(placeTypes.size()>0)
            {
                updateLocation();
                // The spinner position indexes placeTypes, whose order matches the names given to
                // the spinner.
                String url = buildUrl(latitude, longitude,placeTypes.get(typeSpinner.getSelectedItemPosition()).getPlaceType());
                // PlacesReadTask expects element 0 to be the map and element 1 to be the URL, in
                // that order.
                Object[] dataTransfer = new Object[2];
                dataTransfer[0] = this.googleMap;
                dataTransfer[1] = url;
                Log.d("onClick", url);
                PlacesReadTask getNearbyPlacesData = new PlacesReadTask();
                getNearbyPlacesData.execute(dataTransfer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The argument fills both texts, so "GPS" gives the title "GPS SETTINGS". The positive button
     * opens the system location settings screen; the negative button just closes the dialog.
     */
    public void showLocationSettingsDialog(String gpsOrNet)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(
                NearbyShopListFragment.this.getActivity(),
                R.style.MyDialogTheme);
        alert.setTitle(gpsOrNet+" SETTINGS");
        alert.setMessage(gpsOrNet+" is not enabled! Want to go to settings menu?");
        alert.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                Intent intent = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                NearbyShopListFragment.this.getActivity().startActivity(intent);
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alert.show();
    }
    /**
     * When the GPS provider is off, this shows the settings dialog and leaves latitude and
     * longitude at their previous values. Otherwise it copies them from the tracker. Any exception
     * is logged and the old values remain.
     */
    void updateLocation(){
        try {
            LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

            if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showLocationSettingsDialog("GPS");
            }else {
                latitude = gpsTracker.getLatitude();
                longitude = gpsTracker.getLongitude();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Builds a client for the fused location API with this fragment as both connection and failure
     * listener and starts connecting. Because onConnected is empty, connecting does not request
     * location updates by itself. onDestroyView disconnects it.
     */
    protected synchronized void buildApiClient() {
        apiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .addApi(LocationServices.API)
                .build();
        apiClient.connect();
    }
    /**
     * Returns true when fine location is already granted. Otherwise it asks for it with request
     * code 99 and returns false; the user's answer arrives later in onRequestPermissionsResult.
     */
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),android.Manifest.permission.ACCESS_FINE_LOCATION);
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Order matters here. gpsTracker is created before updateLocation reads it, categoryId is read
     * before loadPlaceTypes sends it, and typeSpinner is found before the load response sets its
     * adapter. The spinner listener is attached after loadPlaceTypes, but the response arrives
     * asynchronously on the main thread after this method returns, so the listener is already in
     * place.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.crm_nearby_shop_list_fragment, container, false);
        shopList = (RecyclerView) view.findViewById(R.id.recyclerViewForNearbyCustomersName);
        LinearLayoutManager linearLayoutManagerCustomer = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // Lets the RecyclerView skip re-measuring itself when its content changes.
        shopList.setHasFixedSize(true);
        shopList.setLayoutManager(linearLayoutManagerCustomer);
        dbHelper = new AttendanceDbHelper(getActivity());
        gpsTracker=new GPSTrackerJustForLatLong(getActivity());
        locationService = new AppLocationService(getActivity());
        updateLocation();
        FloatingActionButton btnrefresh=(FloatingActionButton)view.findViewById(R.id.btnrefresh);
        try {
            // Only the first row's ofc_category_id is used; with no rows categoryId stays empty.
            Cursor uCursor=dbHelper.runQuery("select ofc_category_id from user_detail");
            if (uCursor.moveToFirst())
            {
                categoryId =uCursor.getString(uCursor.getColumnIndex("ofc_category_id"));
            }
            uCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        typeSpinner=(Spinner)view.findViewById(R.id.spinnertype);
        loadPlaceTypes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The result is not used here; a grant is handled in onRequestPermissionsResult.
            checkLocationPermission();
        }


        // Opens the nearby-shop screen with no extras, unlike a row tap, which adds the place name
        // and type id.
        FloatingActionButton btnMapdDetails=(FloatingActionButton) view.findViewById(R.id.btnMapDetails);
        btnMapdDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(getActivity(),CRM_Nearby_Shop.class);
                startActivity(i);
            }
        });
        // Each selection re-reads the GPS position, records the new type id and launches a fresh
        // PlacesReadTask. The map is passed as currently stored, so it is null until onMapReady
        // has run.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                try {
                    int index=parent.getSelectedItemPosition();
                    Log.e("index",""+index);
                    updateLocation();
                    // placeTypeId is updated before the search so that rows tapped afterwards
                    // carry the newly selected type.
                    placeTypeId=placeTypes.get(index).getPlaceType();
                    String url = buildUrl(latitude, longitude,placeTypes.get(index).getPlaceType());
                    Object[] dataTransfer = new Object[2];
                    dataTransfer[0] = googleMap;
                    dataTransfer[1] = url;
                    Log.d("onClick", url);
                    PlacesReadTask getNearbyPlacesData = new PlacesReadTask();
                    getNearbyPlacesData.execute(dataTransfer);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapter) {}
        });



        return view;

    }


    /**
     * The map is a child fragment with id map inside this fragment's layout; getMapAsync later
     * calls onMapReady on the main thread.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onDestroyView() {
        // The client exists only if buildApiClient ran, which requires the location permission.
        if (apiClient != null) {
            apiClient.disconnect();
        }
        super.onDestroyView();
    }


    /**
     * Handles a single location fix. It replaces the previous current-position marker, stores the
     * coordinates for later searches, centres the camera at zoom 11 and then removes fused
     * location updates, so later fixes are not delivered through the client.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.d("onLocationChanged", "entered");

        lastLocation = location;
        // Removing the old marker first keeps only one current-position marker on the map.
        if (currentMarker != null) {
            currentMarker.remove();
        }

        //Place current location marker
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title("Current Position");
        // Hue 300 sets the colour of this marker apart from the place markers, which use the
        // default marker.
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(300.0F));
        currentMarker = googleMap.addMarker(markerOptions);

        //move map camera
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(11));
        Toast.makeText(getActivity(), "Your Current Location", Toast.LENGTH_LONG).show();

        Log.d("onLocationChanged", String.format("latitude:%.3f longitude:%.3f", latitude, longitude));

        //stop location updates
        if (apiClient != null) {
            // The cast picks the Play services listener interface, since this class implements
            // both LocationListener types.
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, (com.google.android.gms.location.LocationListener) this);
            Log.d("onLocationChanged", "Removing Location Updates");
        }
        Log.d("onLocationChanged", "Exit");

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the toolbar home button is handled; every item still reaches the superclass.
        if(id == android.R.id.home){
            this.getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Connection events need no handling here; location comes from the GPS tracker and
     * onLocationChanged.
     */
    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }


    /**
     * Only request code 99 is handled. On a grant, the client is built if it does not exist yet
     * and the map's my-location layer is enabled. A denial only shows a toast, and searches still
     * use the last stored coordinates.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The grant is re-checked through ContextCompat before calling
                    // setMyLocationEnabled, which needs the permission.
                    if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        if (apiClient == null) {
                            buildApiClient();
                        }
                        googleMap.setMyLocationEnabled(true);
                    }

                } else {
                    Toast.makeText(getActivity(), "permission denied", Toast.LENGTH_LONG).show();
                }
                return;
        }
    }

    /**
     * Binds NearbyShop items to rows and keeps a reference to the list it is given, which is the
     * fragment's shared placesList.
     */
    private class PlacesAdapter extends RecyclerView.Adapter<PlacesAdapter.ShopViewHolder> {
        NearbyShop selectedPlace;
        List<NearbyShop> places;

        /**
         * Caches the row's views once per holder so that binding does not repeat findViewById.
         */
        class ShopViewHolder extends RecyclerView.ViewHolder {
            TextView shopNameView;
            TextView addressView;
            CircleImageView imageView;
            TextView distanceView;
            LinearLayout containerLayout;

            public ShopViewHolder(View itemView) {
                super(itemView);
                int position = getLayoutPosition(); // gets item position
                shopNameView = (TextView) itemView.findViewById(R.id.textViewShopName);
                addressView = (TextView) itemView.findViewById(R.id.txt_address);
                imageView = (CircleImageView) itemView.findViewById(R.id.imageViewShop);
                distanceView = (TextView)itemView.findViewById(R.id.txt_distance);
                containerLayout = (LinearLayout)itemView.findViewById(R.id.Main_Linear);
            }
        }

        /**
         * The list is stored, not copied, so later changes to placesList show up here.
         */
        PlacesAdapter(List<NearbyShop> places) {
            this.places = places;
        }

        @Override
        public int getItemCount() {
            return places.size();
        }

        @Override
        public void onBindViewHolder(ShopViewHolder shopViewHolder, int i) {
            bindShop(shopViewHolder, i);
        }

        @Override
        public ShopViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return inflateShopView(viewGroup, viewType);
        }

        public ShopViewHolder inflateShopView(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.
                    from(viewGroup.getContext()).
                    inflate(R.layout.crm_nearby_shop_child, viewGroup, false);

            return new ShopViewHolder(itemView);
        }

        /**
         * Fills the name, address and distance text. The icon is loaded with Picasso only when the
         * URL is neither empty nor the literal "null"; otherwise the default drawable is shown, so
         * a recycled row never keeps an old image.
         */
        public void bindShop(ShopViewHolder shopViewHolder, int i) {
            shopViewHolder.addressView.setText(places.get(i).getAddress());
            shopViewHolder.shopNameView.setText(places.get(i).getName());
            shopViewHolder.distanceView.setText(places.get(i).getDistanceText());

            String custImage = places.get(i).getImageUrl();

            if (!custImage.equals("") && !custImage.equals("null") && custImage.length() != 0) {
                try {

                    Picasso.get()
                            .load(places.get(i).getImageUrl())
                            .into(shopViewHolder.imageView);

                } catch (Exception e) {

                    e.printStackTrace();

                }
            } else {

                shopViewHolder.imageView.setImageResource(R.drawable.default_image);
            }
            shopViewHolder.containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the position captured at bind time and the fragment's current
                    // placeTypeId, not the type that was active when the list was built.
                    selectedPlace = places.get(i);
                    Intent intent = new Intent(getActivity(),CRM_Nearby_Shop.class);
                    intent.putExtra("place_name",selectedPlace.getName());
                    intent.putExtra("place_type_id",placeTypeId);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Runs one nearby search. The input array is [map, url]. The download runs in doInBackground,
     * and parsing and drawing run in onPostExecute on the main thread.
     */
    public class PlacesReadTask extends AsyncTask {
        String response;
        GoogleMap googleMap;
        String url;

        /**
         * If the download throws, the error is only logged and the method returns response as it
         * stands, which is null on a task's first run.
         */
        protected String fetchPlaces(Object... inputObj) {
            try {
                Log.d("GetNearbyPlacesData", "doInBackground entered");
                // The map and URL are stored in fields so that showPlaces can draw on the same map
                // that was passed in.
                googleMap = (GoogleMap)inputObj[0];
                url = (String)inputObj[1];
                UrlDownloader downloadUrl = new UrlDownloader();
                Log.d("URL", url);
                response = downloadUrl.download(url);


                Log.d("GooglePlacesReadTask", "doInBackground Exit");
            }
            catch(Exception e)
            {
                Log.d("GooglePlacesReadTask", e.toString());
            }
            return response;

        }

        @Override
        protected Object doInBackground(Object[] inputObj) {
            return fetchPlaces(inputObj);
        }


        /**
         * PlacesParser turns the body into one map per place; the keys read from it are lat, lng,
         * place_name, vicinity and icon.
         */
        protected void handleResponse(String googlePlacesData) {
            try {
                Log.d("GooglePlacesReadTask", "onPostExecute Entered");
                List<HashMap<String, String>> placesList = null;
                PlacesParser placesParser = new PlacesParser();
                placesList = placesParser.parse(googlePlacesData);
                showPlaces(placesList);
                Log.d("GooglePlacesReadTask", "onPostExecute Exit");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Object response) {

            handleResponse((String) response);


        }

        /**
         * Clears the shared list and all map markers, then for each place adds a marker, computes
         * its distance from the stored position and appends a NearbyShop. It then sorts the list
         * and installs a new adapter. Any exception aborts the rest, leaving the list cleared and
         * no new adapter set.
         */
        private void showPlaces(List<HashMap<String, String>> googlePlaces) {
            try {

                if(!placesList.isEmpty())placesList.clear();
                if (googleMap != null) googleMap.clear();

                for (int i = 0; i < googlePlaces.size(); i++) {

                    Log.d("onPostExecute", "Entered into showing locations");

                    MarkerOptions markerOptions = new MarkerOptions();
                    HashMap<String, String> googlePlace = googlePlaces.get(i);

                    // A non-numeric lat or lng throws here and, through the catch below, stops the
                    // whole loop.
                    double lat = Double.parseDouble(googlePlace.get("lat"));
                    double lng = Double.parseDouble(googlePlace.get("lng"));
                    String placeName = googlePlace.get("place_name");
                    String vicinity = googlePlace.get("vicinity");
                    String imageUrl = googlePlace.get("icon");

                    LatLng latLng = new LatLng(lat, lng);
                    markerOptions.position(latLng);
                    markerOptions.title(placeName + " : " + vicinity);

                    googleMap.addMarker(markerOptions);
                    markerOptions.icon(BitmapDescriptorFactory.defaultMarker(0.0F));

                    // The camera moves for every place, so it ends centred on the last place in
                    // the response at zoom 11.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(11));

                    if(googlePlace.get("lat").length()>0 && googlePlace.get("lng").length()>0)
                    {
                        Location origin = new Location("");
                        Location destevent= new Location("");
                        destevent.setLatitude(Double.parseDouble(googlePlace.get("lat")));
                        destevent.setLongitude(Double.parseDouble(googlePlace.get("lng")));
                        // The origin is the position stored by the last updateLocation or
                        // onLocationChanged.
                        origin.setLatitude(latitude);
                        origin.setLongitude(longitude);

                        // a place counts as unknown only when both coordinates are zero
                        if((!(googlePlace.get("lat")).equals("0.0") && !(googlePlace.get("lat")).equals("0"))
                                || (!(googlePlace.get("lng")).equals("0") && !(googlePlace.get("lng")).equals("0.0")))
                        {
                            if (Build.VERSION.SDK_INT >= 24) {
                                // distanceTo returns metres, rounded here to two decimals. For
                                // example, 1234.567 m becomes 1234.57, which divided by 1000 is
                                // 1.23457 and formats as "1.23km". The two branches differ only in
                                // the DecimalFormat class, because android.icu.text needs API 24.
                                distance=Math.round(origin.distanceTo(destevent)*100.0)/100.0;
                                distanceText=""+new DecimalFormat("##.##").format((distance)/1000)+"km";
                            } else {
                                distance=Math.round(origin.distanceTo(destevent)*100.0)/100.0;
                                distanceText=""+new java.text.DecimalFormat("##.##").format((distance)/1000)+"km";
                            }
                        }
                        else
                        {
                            // 10000.0 metres makes such places sort after every place closer than
                            // 10 km.
                            distanceText="NA";
                            distance=10000.0;
                        }

                    }
                    // Uses the distance values computed for this place just above.
                    NearbyShop nearbyShop = new NearbyShop(placeName,vicinity,imageUrl,distanceText,distance);
                    placesList.add(nearbyShop);
                }

                // Sorts ascending by distance. Collections.sort is stable, so places at the same
                // distance keep their response order.
                Collections.sort(placesList, new NearbyShopListFragment.DistanceComparator());

                // A new adapter is created on every search, always wrapping the same shared list
                // instance.
                adapter = new PlacesAdapter(placesList);
                shopList.setAdapter(adapter);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }



    /**
     * Compares distances as doubles, so 12.3 sorts before 12.9.
     */
    public class DistanceComparator implements Comparator {
        /**
         * Orders by the numeric value of each place's distance in metres, ascending;
         * Double.compare gives a total order.
         */
        public int compareDistance(NearbyShop o1, NearbyShop o2) {
            return Double.compare(o1.getDistance().doubleValue(), o2.getDistance().doubleValue());
        }

        /**
         * The Comparator is raw, so both arguments arrive as Object and must be NearbyShop
         * instances or the cast throws.
         */
        @Override
        public int compare(Object o, Object t1) {
            return compareDistance((NearbyShop) o, (NearbyShop)t1);
        }
    }



}
