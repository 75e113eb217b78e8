/*
 * Listens for platform location fixes and rebroadcasts each one as an "Update_Location_API" intent
 * carrying "lat" and "lng" extras, sent through the application context. onStartCommand registers
 * exactly one listener from a fixed three-element array: GPS if that provider is enabled,
 * otherwise network, otherwise passive. Updates are requested with a 10-second minimum interval
 * and no minimum distance. Each listener also broadcasts once when it is constructed, using the
 * coordinates of its newly created Location, before any real fix arrives. onDestroy unregisters
 * all three listeners.
 */
package com.peltabex.office_attendance.background_works;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.peltabex.office_attendance.model_classes.MyApplication;

public class MyLocationService extends Service {

  private LocationManager locationManager=null;

  /**
   * The index order is relied on by onStartCommand: 0 is GPS, 1 is network and 2 is passive. All
   * three are built, and so broadcast once, when the service instance is created.
   */
  ProviderListener locationListeners[] = new ProviderListener[]{
      new ProviderListener(LocationManager.GPS_PROVIDER),
      new ProviderListener(LocationManager.NETWORK_PROVIDER),
      new ProviderListener(LocationManager.PASSIVE_PROVIDER)
  };

  
  @Override
  public void onCreate() {
	  Log.e("MyLocationService","onCreate");
      initLocationManager();
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

	super.onStartCommand(intent, flags, startId);

	// The null check inside makes a repeated call a no-op once onCreate has already set the field.
	initLocationManager();

	  try {
		  // This local variable shadows the field and is only used to test whether each provider
		  // is enabled; the update requests themselves go through the field.
		  LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		  boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		  boolean isNetWorkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		  // Only one provider is ever registered per start. For example, with GPS off and network
		  // on, only locationListeners[1] receives updates.
		  if (isGpsEnabled) {
			  this.locationManager.requestLocationUpdates(
					  android.location.LocationManager.GPS_PROVIDER,
					  10000,
					  0.0F, locationListeners[0]);

		  } else if (isNetWorkEnabled) {
			  this.locationManager.requestLocationUpdates(
					  LocationManager.NETWORK_PROVIDER,
					  10000,
					  0.0F, locationListeners[1]);

		  } else {
			  this.locationManager.requestLocationUpdates(
					  LocationManager.PASSIVE_PROVIDER,
					  10000,
					  0.0F, locationListeners[2]);
		  }
	  } catch (java.lang.SecurityException ex) {
		  // A SecurityException is thrown when location permission is not granted; the start still
		  // returns normally.
		  Log.i("MyLocationService", "fail to request location update, ignore", ex);
	  } catch (IllegalArgumentException ex) {
		  // An IllegalArgumentException is thrown when the named provider does not exist on the
		  // device.
		  Log.d("MyLocationService", "gps provider does not exist " + ex.getMessage());
	  }

	  // START_STICKY asks the system to recreate the service after it is killed.
	  return START_STICKY;
  }

  private void initLocationManager() {
      if(locationManager == null) {
          locationManager = (LocationManager) MyApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
      }
  }

  public void broadcastLocation(double mLat, double mLong) {

    Intent intent = new Intent("Update_Location_API");
    intent.putExtra("lat", mLat);
    intent.putExtra("lng", mLong);
    MyApplication.getInstance().sendBroadcast(intent);
  }

  public class ProviderListener implements LocationListener {
    Location lastLocation;

    ProviderListener(String provider) {
        this.lastLocation = new Location(provider);

      broadcastLocation(lastLocation.getLatitude(),lastLocation.getLongitude());
    }

    @Override
    public void onLocationChanged(Location location) {
        // set copies the new fix's fields into the existing Location object, so lastLocation keeps
        // pointing to the same instance.
        this.lastLocation.set(location);

      broadcastLocation(lastLocation.getLatitude(),lastLocation.getLongitude());
    }


    @Override
    public void onProviderDisabled(String provider) {
    }


    @Override
    public void onProviderEnabled(String provider) {
    }


    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
  }

  
  @Override
  public IBinder onBind(Intent arg0) {
      return null;
  }

  @Override
  public void onDestroy() {
      if (locationManager != null) {
          // Removes all three listeners, because any one of them may have been the registered
          // listener.
          for (ProviderListener listener : locationListeners) {
              locationManager.removeUpdates(listener);
          }
      }
      super.onDestroy();
  }

}
