/* Stand-in for Google Play services' SettingsApi: checks the framework's location settings.
 * The answer is SUCCESS when location is on and a GPS or network provider is enabled, else
 * RESOLUTION_REQUIRED with a resolution that opens the system's location settings. */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

public final class SettingsApi {
    SettingsApi() {
    }

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                                                                       LocationSettingsRequest request) {
        // The request is never read here: its location requests and alwaysShow change nothing,
        // while the real API checks what the requests need; SETTINGS_CHANGE_UNAVAILABLE is never
        // returned.
        Context context = client.getContext();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean usable = manager != null
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || manager.isLocationEnabled())
                && (isEnabled(manager, LocationManager.GPS_PROVIDER)
                || isEnabled(manager, LocationManager.NETWORK_PROVIDER));
        Status status;
        if (usable) {
            status = new Status(CommonStatusCodes.SUCCESS);
        } else {
            Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            PendingIntent resolution = PendingIntent.getActivity(context, 0, settings,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            status = new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "Location is turned off", resolution);
        }
        return PendingResults.immediatePendingResult(new LocationSettingsResult(status));
    }

    private static boolean isEnabled(LocationManager manager, String provider) {
        try {
            return manager.isProviderEnabled(provider);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
