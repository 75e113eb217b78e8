/* Stand-in for Google Play services' vision MultiProcessor: gives each detected item id its own
 * Tracker (from the Factory), updates it while the id is seen, reports it missing when not, and
 * ends it after maxGapFrames frames without it. */
package com.google.android.gms.vision;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiProcessor<T> implements Detector.Processor<T> {
    public interface Factory<T> {
        Tracker<T> create(T item);
    }

    private final Factory<T> factory;
    private final int maxGapFrames;
    private final Map<Integer, Tracker<T>> trackers = new HashMap<>();
    private final Map<Integer, Integer> gaps = new HashMap<>();

    private MultiProcessor(Factory<T> factory, int maxGapFrames) {
        this.factory = factory;
        this.maxGapFrames = maxGapFrames;
    }

    @Override
    public void receiveDetections(Detector.Detections<T> detections) {
        SparseArray<T> items = detections.getDetectedItems();
        for (int i = 0; i < items.size(); i++) {
            int id = items.keyAt(i);
            T item = items.valueAt(i);
            Tracker<T> tracker = trackers.get(id);
            if (tracker == null) {
                tracker = factory.create(item);
                if (tracker == null) {
                    continue;
                }
                trackers.put(id, tracker);
                tracker.onNewItem(id, item);
            }
            gaps.put(id, 0);
            tracker.onUpdate(detections, item);
        }
        for (Integer id : new ArrayList<>(trackers.keySet())) {
            if (items.indexOfKey(id) >= 0) {
                continue;
            }
            int gap = gaps.get(id) + 1;
            Tracker<T> tracker = trackers.get(id);
            if (gap > maxGapFrames) {
                trackers.remove(id);
                gaps.remove(id);
                tracker.onDone();
            } else {
                gaps.put(id, gap);
                tracker.onMissing(detections);
            }
        }
    }

    @Override
    public void release() {
        List<Tracker<T>> ending = new ArrayList<>(trackers.values());
        trackers.clear();
        gaps.clear();
        for (Tracker<T> tracker : ending) {
            tracker.onDone();
        }
    }

    public static class Builder<T> {
        private final Factory<T> factory;
        private int maxGapFrames = 3;

        public Builder(Factory<T> factory) {
            if (factory == null) {
                throw new IllegalArgumentException("No factory supplied.");
            }
            this.factory = factory;
        }

        public Builder<T> setMaxGapFrames(int maxGapFrames) {
            if (maxGapFrames < 0) {
                throw new IllegalArgumentException("Invalid max gap: " + maxGapFrames);
            }
            this.maxGapFrames = maxGapFrames;
            return this;
        }

        public MultiProcessor<T> build() {
            return new MultiProcessor<>(factory, maxGapFrames);
        }
    }
}
