package com.peltabex.office_attendance.CRM_Map;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.IBinder;

/**
 * Location service of the CRM map screens. It keeps the device's LocationManager, taken from the
 * context of the screen that creates it.
 */
public class AppLocationService extends Service {

  protected LocationManager locationManager;

  public AppLocationService(Context context) {
    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
