/* Stand-in for Google Play services' Marker: a marker on a stand-in GoogleMap. remove() takes it
 * off its map; showInfoWindow() makes its map build and show the info window for it. */
package com.google.android.gms.maps.model;

public final class Marker {
    /** The map that holds the marker (GoogleMap implements it; not part of the real API). */
    public interface Owner {
        void removeMarker(Marker marker);

        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);
    }

    private final String id;
    private final Owner owner;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private Object tag;

    /** Made by GoogleMap.addMarker. */
    public Marker(String id, MarkerOptions options, Owner owner) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position set on the MarkerOptions");
        }
        this.id = id;
        this.owner = owner;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
    }

    public void remove() {
        owner.removeMarker(this);
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** Test hook: the marker's image (the real Marker cannot be asked for it). */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void showInfoWindow() {
        owner.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        owner.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return owner.isInfoWindowShown(this);
    }

    @Override
    public String toString() {
        return "Marker{" + id + " " + position + " title=" + title + " snippet=" + snippet + "}";
    }
}
