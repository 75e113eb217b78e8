/*
 * Obtains the device's coordinates from Android's LocationManager, preferring GPS and falling back
 * to the network provider, and keeps the newest fix in a static field. Construction with a
 * context, or onStartCommand when run as a service, calls getLocation, which seeds the fix from
 * cached readings and registers this object for updates. onLocationChanged then replaces the fix.
 * Each seeded or new fix is copied into the public latitude and longitude fields and announced by
 * a broadcast with the action "location". Callers check canGetLocation and may call
 * showSettingsAlert to send the user to location settings.
 */
package com.peltabex.office_attendance.model_classes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

public class GPSTrackerJustForLatLong extends Service implements LocationListener
{

  private String provider;

  Context context;

  boolean gpsEnabled = false;

  boolean networkEnabled = false;

  boolean gpsAvailable = false;

  public boolean dialogVisible = false;

  // The minimum distance to change Updates in meters
  private static long minDistance = 1;

  // The minimum time between updates in milliseconds
  private static long minTime = 5000;

  private static long retryDelay = 20;

  /**
   * Static, so a fix obtained by one instance is what the getters and isMockLocation of every
   * instance read.
   */
  protected static Location lastLocation;

  // Declaring a Location Manager
  protected LocationManager locationManager;

  boolean listening = false;

  boolean updating = false;
  boolean dialogShown = false;

  public double latitude; // latitude
  public double longitude; // longitude

  public GPSTrackerJustForLatLong()
  {

  }

  public GPSTrackerJustForLatLong(Context context)
  {
    this.context = context;
    getLocation();
  }

  /**
   * Returns the stored fix, which stays null while no provider has a cached reading; any exception
   * is printed and swallowed, so the previous fix is returned.
   */
  @SuppressLint("MissingPermission") public Location getLocation()
  {
    try {
      locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
      Criteria criteria = new Criteria();
      // With enabledOnly set to false, the best matching provider is chosen even if it is switched
      // off.
      provider = locationManager.getBestProvider(criteria, false);
      // Replaced below by a cached GPS or network fix when one exists.
      Location knownFix = locationManager.getLastKnownLocation(provider);
      if (knownFix != null) {
        lastLocation = knownFix;
      }

      // getting GPS status
      gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

      // getting network status
      networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

      // GPS wins whenever it is enabled; the network branch runs only when GPS is off, and with
      // both off no updates are requested and canGetLocation reports false.
      if (gpsEnabled) {
        this.gpsAvailable = true;
        if (locationManager != null) {
          // First get location from GPS Provider
          Location gpsFix = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
          if (gpsFix != null) {
            lastLocation = gpsFix;
          }
          // Updates arrive at most every 5000 ms and only after a move of at least 1 m, delivered
          // to onLocationChanged.
          locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, this);

          // This also broadcasts when the fix came from the earlier best-provider lookup rather
          // than from GPS.
          if (lastLocation != null) {
            latitude = lastLocation.getLatitude();
            longitude = lastLocation.getLongitude();
            context.sendBroadcast(new Intent("location"));
          }
        }
      }
      else {
        if (!networkEnabled) {
          // no network provider is enabled
          this.gpsAvailable = false;
        }
        else {
          this.gpsAvailable = true;
          if (locationManager != null) {
            Location networkFix = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (networkFix != null) {
              lastLocation = networkFix;
            }
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, this);

            if (lastLocation != null) {
              latitude = lastLocation.getLatitude();
              longitude = lastLocation.getLongitude();
              context.sendBroadcast(new Intent("location"));
            }
          }
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return lastLocation;
  }

  /**
   * When no location is known, returns the last stored value, which is 0.0 before any fix.
   */
  public double getLatitude()
  {
    if (lastLocation != null) {
      latitude = lastLocation.getLatitude();
    }

    // return latitude
    return latitude;
  }

  public double getLongitude()
  {
    if (lastLocation != null) {
      longitude = lastLocation.getLongitude();
    }

    // return longitude
    return longitude;
  }

  public boolean canGetLocation()
  {
    return this.gpsAvailable;
  }

  AlertDialog  settingsDialog;

  /**
   * The dialog cannot be cancelled by a back press. Settings opens the system location settings,
   * and Close finishes every activity in the task, which needs the context to be an Activity.
   */
  public void showSettingsAlert()
  {
    dialogVisible = true;
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle("GPS is settings");
    builder.setCancelable(false);
    builder.setMessage("GPS is not enabled. Do you want to go to settings menu?");
    builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        dialogVisible = false;
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

        context.startActivity(intent);
      }
    });

    builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialogVisible = false;
        ((Activity) context).finishAffinity();
      }
    });

    settingsDialog = builder.create();
    if (settingsDialog.isShowing()){
      dialogVisible = false;
      settingsDialog.dismiss();;
    }else{
      dialogVisible = true;
      settingsDialog.show();
      settingsDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#16c9f6"));
      settingsDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#16c9f6"));
    }
  }


  /**
   * Reads the mock flag only on API levels above JELLY_BEAN_MR2; on older levels, or when no fix
   * exists and the call throws, it returns false.
   */
  public boolean isMockLocation(){
    boolean isMockLocation = false;

    try {
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
        isMockLocation = lastLocation.isFromMockProvider();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return isMockLocation;
  }

  @Override public IBinder onBind(Intent intent)
  {
    return null;
  }

  /**
   * Replaces the shared fix and notifies receivers of the "location" action, so the instance needs
   * a context from the constructor or from onStartCommand.
   */
  @Override public void onLocationChanged(Location location)
  {
    lastLocation = location;
    latitude = lastLocation.getLatitude();
    longitude = lastLocation.getLongitude();
    context.sendBroadcast(new Intent("location"));
  }

  @Override public void onProviderDisabled(String provider)
  {

  }

  @Override public void onProviderEnabled(String provider)
  {
  }

  @Override public void onStatusChanged(String provider, int status, Bundle extras)
  {
  }

  /**
   * A service started by the system gets no context from the constructor, so the service itself
   * serves as one; START_STICKY asks the system to restart it after it is killed.
   */
  @Override public int onStartCommand(Intent intent, int flags, int startId)
  {
    if (context == null) {
      context = this;
    }
    getLocation();
    return START_STICKY;
  }
}
