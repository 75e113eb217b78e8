/* Stand-in for Google Play services' FusedLocationProviderApi: hands on to the framework's
 * LocationManager. getLastLocation is the newest last-known fix of its providers;
 * requestLocationUpdates registers a framework listener that forwards each fix to the gms
 * LocationListener until it is removed or its client is disconnected. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FusedLocationProviderApi {
    private final Map<LocationListener, Forwarder> forwarders = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /**
     * Here the newest last-known fix of any framework provider, passive included, replaces the
     * real fused fix.
     */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = managerOf(client);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                        LocationListener listener) {
        return requestLocationUpdates(client, request, listener, Looper.getMainLooper());
    }

    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                        LocationListener listener, Looper looper) {
        LocationManager manager = managerOf(client);
        removeForwarder(listener);
        Forwarder forwarder = new Forwarder(client, manager, listener);
        // Each chosen provider gets the interval and displacement; the fastest interval is ignored
        // here, unlike the real API, which never delivers faster than it.
        for (String provider : providersFor(manager, request.getPriority())) {
            // A null looper means the main looper here; the real API takes null as the calling
            // thread's looper.
            manager.requestLocationUpdates(provider, request.getInterval(),
                    request.getSmallestDisplacement(), forwarder, looper != null ? looper : Looper.getMainLooper());
        }
        forwarders.put(listener, forwarder);
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        checkConnected(client);
        removeForwarder(listener);
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    private void removeForwarder(LocationListener listener) {
        Forwarder old = forwarders.remove(listener);
        if (old != null) {
            old.manager.removeUpdates(old);
        }
    }

    /** The fused provider mixes GPS and network fixes; NO_POWER only takes fixes others asked for. */
    private static List<String> providersFor(LocationManager manager, int priority) {
        List<String> providers = new ArrayList<>();
        for (String provider : manager.getAllProviders()) {
            boolean passive = LocationManager.PASSIVE_PROVIDER.equals(provider);
            if (passive == (priority == LocationRequest.PRIORITY_NO_POWER)) {
                providers.add(provider);
            }
        }
        return providers;
    }

    private static LocationManager managerOf(GoogleApiClient client) {
        checkConnected(client);
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    private final class Forwarder implements android.location.LocationListener {
        final GoogleApiClient client;
        final LocationManager manager;
        final LocationListener target;

        Forwarder(GoogleApiClient client, LocationManager manager, LocationListener target) {
            this.client = client;
            this.manager = manager;
            this.target = target;
        }

        @Override
        public void onLocationChanged(Location location) {
            // Here a disconnected client's requests end only at the next fix, while the real API
            // drops them on disconnect.
            if (!client.isConnected()) {
                // a disconnected client's requests end with it
                manager.removeUpdates(this);
                if (forwarders.get(target) == this) {
                    forwarders.remove(target);
                }
                return;
            }
            target.onLocationChanged(location);
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, android.os.Bundle extras) {
        }
    }
}
