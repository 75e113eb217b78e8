/* Stand-in for the Places compat library's PlacePicker. IntentBuilder.build gives an Intent with
 * the plain action ACTION_PICK_PLACE; the run answers it with a result intent whose extras hold
 * the place: EXTRA_LATITUDE and EXTRA_LONGITUDE (doubles, both required), EXTRA_NAME,
 * EXTRA_ADDRESS and EXTRA_ID (strings, optional). getPlace reads that place back, or gives null
 * when the intent holds none. (The constants are test hooks, not part of the real library.) */
package com.google.android.libraries.places.compat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.compat.Place;

public class PlacePicker {
    public static final String ACTION_PICK_PLACE = "com.google.android.libraries.places.compat.ui.PICK_PLACE";
    public static final String EXTRA_LATITUDE = "latitude";
    public static final String EXTRA_LONGITUDE = "longitude";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_ADDRESS = "address";
    public static final String EXTRA_ID = "id";

    public static Place getPlace(Context context, Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_LATITUDE) || !intent.hasExtra(EXTRA_LONGITUDE)) {
            return null;
        }
        LatLng latLng = new LatLng(intent.getDoubleExtra(EXTRA_LATITUDE, 0),
                intent.getDoubleExtra(EXTRA_LONGITUDE, 0));
        return new PickedPlace(intent.getStringExtra(EXTRA_ID), intent.getStringExtra(EXTRA_NAME),
                intent.getStringExtra(EXTRA_ADDRESS), latLng);
    }

    /** The older argument order, kept by the compat library. */
    public static Place getPlace(Intent intent, Context context) {
        return getPlace(context, intent);
    }

    public static class IntentBuilder {
        public IntentBuilder() {
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(ACTION_PICK_PLACE);
        }
    }

    private static final class PickedPlace implements Place {
        private final String id;
        private final String name;
        private final String address;
        private final LatLng latLng;

        PickedPlace(String id, String name, String address, LatLng latLng) {
            this.id = id;
            this.name = name;
            this.address = address;
            this.latLng = latLng;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public CharSequence getName() {
            return name;
        }

        @Override
        public CharSequence getAddress() {
            return address;
        }

        @Override
        public LatLng getLatLng() {
            return latLng;
        }
    }
}
