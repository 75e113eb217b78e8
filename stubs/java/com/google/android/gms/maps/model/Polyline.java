/* Stand-in for Google Play services' Polyline: a line on a stand-in GoogleMap. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final String id;
    private final Runnable remover;
    private List<LatLng> points;
    private float width;
    private int color;

    /** Made by GoogleMap.addPolyline; remover takes it off its map. */
    public Polyline(String id, PolylineOptions options, Runnable remover) {
        this.id = id;
        this.remover = remover;
        this.points = new ArrayList<>(options.getPoints());
        this.width = options.getWidth();
        this.color = options.getColor();
    }

    public void remove() {
        remover.run();
    }

    public String getId() {
        return id;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
