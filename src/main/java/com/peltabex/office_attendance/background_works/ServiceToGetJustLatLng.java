/*
 * Gets location fixes from the Google Play services fused location client and broadcasts them as
 * "Update_Location_API" intents with "lat", "lng" and "accuracy" extras. Each start releases any
 * earlier client, then builds and connects a new GoogleApiClient. It builds a high-accuracy
 * request when Play services is available and tries to subscribe. Because connect is asynchronous,
 * the subscription usually happens in onConnected. Both onConnected and each fix call
 * publishLastLocation. That method stops MyLocationService and broadcasts when the client has a
 * cached location, and starts MyLocationService as a fallback when it has none. The last fix is
 * held in a static field.
 */
package com.peltabex.office_attendance.background_works;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.peltabex.office_attendance.model_classes.MyApplication;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class ServiceToGetJustLatLng extends IntentService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

	public LocationRequest locationRequest;
	/**
	 * Timing values in milliseconds: an interval of 1000 with a fastest interval of 500. The
	 * smallest displacement is 0 metres, so movement never suppresses an update.
	 */
	private static int updateInterval = 1000;
	private static int fastestInterval = 500;
	private static int smallestDisplacement = 0;
	/**
	 * Static, so the value is shared by every instance. Each publish overwrites it with the
	 * client's cached location, which may be null.
	 */
	public static Location lastLocation;
	private GoogleApiClient apiClient;
	NotificationManager notificationManager;
	CharSequence channelName = "OFFICE_CHANNEL";
	int channelImportance = NotificationManager.IMPORTANCE_LOW;

	public ServiceToGetJustLatLng() {
		super("ServiceToGetJustLatLng");
	}

	public ServiceToGetJustLatLng(Context context) {
		super("ServiceToGetJustLatLng");


		// Permission is requested only when both coarse and fine are denied. The passed context
		// must be an Activity for the cast below. In a newly built instance apiClient is still
		// null, so publishLastLocation in the else branch broadcasts nothing.
		if (ActivityCompat.checkSelfPermission(MyApplication.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions((Activity) context, new String[]{
					Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 7171
			);
		} else {
			if (checkPlayServices()) {
				buildLocationRequest();
				publishLastLocation();
			}
		}
	}

	private void requestLocationUpdates() {
		int permissionLocation = ActivityCompat.checkSelfPermission(MyApplication.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION);
		int permissionLocation1 = ActivityCompat.checkSelfPermission(MyApplication.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION);
		// Either coarse or fine permission is enough to subscribe.
		if (permissionLocation == PackageManager.PERMISSION_GRANTED || permissionLocation1 == PackageManager.PERMISSION_GRANTED) {

			// Does nothing until the client is connected and the request exists.
			if (apiClient != null && apiClient.isConnected() && locationRequest != null) {
				LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest,  this);
			}
		}
	}

	private void publishLastLocation() {

		if (apiClient != null) {

			// This replaces the value stored by onLocationChanged, so the broadcast carries the
			// client's cached last location, not necessarily the fix that was just delivered.
			lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
			if (lastLocation != null) {
				// Once a fused fix exists, the platform-provider fallback service is stopped.
				stopService(new Intent(MyApplication.getInstance(), MyLocationService.class));
				Intent intent = new Intent("Update_Location_API");
				intent.putExtra("lat", lastLocation.getLatitude());
				intent.putExtra("lng", lastLocation.getLongitude());
				intent.putExtra("accuracy", lastLocation.getAccuracy());
				MyApplication.getInstance().sendBroadcast(intent);
			} else {
				// With no cached fix, MyLocationService is started so that its platform providers
				// can supply coordinates.
				startService(new Intent(MyApplication.getInstance(), MyLocationService.class));
			}
		}
	}

	private void buildLocationRequest() {
		locationRequest = LocationRequest.create();
		// The static ints are widened to the long and float types that LocationRequest takes.
		locationRequest.setInterval((long) ServiceToGetJustLatLng.updateInterval);
		locationRequest.setFastestInterval((long) ServiceToGetJustLatLng.fastestInterval);
		locationRequest.setSmallestDisplacement((float) ServiceToGetJustLatLng.smallestDisplacement);
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}

	private boolean checkPlayServices() {
		MyApplication context = MyApplication.getInstance();
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(MyApplication.getInstance());
		// When Play services is not available, the method returns false and no request is built,
		// so requestLocationUpdates stays idle.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) (Object) context, 7172);
				dialog.show();
			} else {
				Toast.makeText(this, "This device is not supported", Toast.LENGTH_SHORT).show();
			}
			return false;
		}
		return true;
	}


	@Override
	public void onLocationChanged(Location location) {


		lastLocation = location;
		publishLastLocation();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}


	@Override
	public void onConnected(@Nullable Bundle bundle) {
		// Publishes the cached fix right away, then subscribes now that the client is connected.
		publishLastLocation();
		requestLocationUpdates();
	}

	@Override
	public void onConnectionSuspended(int i) {
		// Reconnects the same client after a suspension; onConnected then subscribes again.
		apiClient.connect();
	}

	@Override
	public void onDestroy() {
		releaseApiClient();
		super.onDestroy();
		stopSelf();

	}

	/**
	 * Updates are removed only while the client is connected, then the client is disconnected.
	 * Calling this at the start of onStartCommand keeps an earlier client from staying subscribed.
	 */
	private void releaseApiClient() {
		if (apiClient != null) {
			if (apiClient.isConnected()) {
				LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
			}
			apiClient.disconnect();
		}
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
	}


	@Override
	protected void onHandleIntent(Intent intent) {

	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		notificationManager =
				(NotificationManager) MyApplication.getInstance().getSystemService(NOTIFICATION_SERVICE);
		releaseApiClient();
		apiClient = new GoogleApiClient.Builder(getBaseContext())
				.addApi((Api) LocationServices.API)
				.addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
				.addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
				.build();

		apiClient.connect();
		// When Play services is unavailable, locationRequest keeps its previous value, which is
		// null on a first start.
		if (checkPlayServices()) {
			buildLocationRequest();
		}
		// This is usually a no-op because connect has not finished yet; onConnected repeats the
		// subscription.
		requestLocationUpdates();

		// START_REDELIVER_INTENT asks the system to restart the service and redeliver the last
		// intent if it is killed.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		stopSelf();
	}
}
