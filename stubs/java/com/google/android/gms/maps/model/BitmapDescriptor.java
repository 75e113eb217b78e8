/* Stand-in for Google Play services' BitmapDescriptor: a marker image, kept as the resource id,
 * bitmap or hue it was made from so a test can read it (getters are test hooks). */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;
    private final float hue;

    BitmapDescriptor(int resourceId, Bitmap bitmap, float hue) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
        this.hue = hue;
    }

    /** Test hook: the drawable resource id, or 0. */
    public int getResourceId() {
        return resourceId;
    }

    /** Test hook: the bitmap, or null. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Test hook: the hue of a default marker, or -1 when the image is a resource or bitmap. */
    public float getHue() {
        return hue;
    }
}
