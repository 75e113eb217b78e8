/* Stand-in for Google Play services' vision Tracker: follows one detected item over frames. */
package com.google.android.gms.vision;

public class Tracker<T> {
    public Tracker() {
    }

    public void onNewItem(int id, T item) {
    }

    public void onUpdate(Detector.Detections<T> detections, T item) {
    }

    public void onMissing(Detector.Detections<T> detections) {
    }

    public void onDone() {
    }
}
