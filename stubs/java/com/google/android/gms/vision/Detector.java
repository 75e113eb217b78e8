/* Stand-in for Google Play services' vision Detector: detect() finds items in one Frame;
 * receiveFrame() does the same for a camera frame and passes the result to the processor. */
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {
    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> detectedItems;
        private final boolean detectorIsOperational;

        public Detections(SparseArray<T> detectedItems, boolean detectorIsOperational) {
            this.detectedItems = detectedItems;
            this.detectorIsOperational = detectorIsOperational;
        }

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }

        public boolean detectorIsOperational() {
            return detectorIsOperational;
        }
    }

    private final Object processorLock = new Object();
    private Processor<T> processor;

    public Detector() {
    }

    public abstract SparseArray<T> detect(Frame frame);

    public boolean isOperational() {
        return true;
    }

    public void setProcessor(Processor<T> processor) {
        synchronized (processorLock) {
            if (this.processor != null) {
                this.processor.release();
            }
            this.processor = processor;
        }
    }

    public void receiveFrame(Frame frame) {
        synchronized (processorLock) {
            if (processor == null) {
                throw new IllegalStateException("Detector processor must first be set with setProcessor in order to receive detection results.");
            }
            processor.receiveDetections(new Detections<>(detect(frame), isOperational()));
        }
    }

    public void release() {
        synchronized (processorLock) {
            if (processor != null) {
                processor.release();
                processor = null;
            }
        }
    }
}
