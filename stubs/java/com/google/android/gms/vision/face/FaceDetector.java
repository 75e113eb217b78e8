/* Stand-in for Google Play services' vision FaceDetector: there is no face model on this host,
 * so the faces "in" any frame are the ones a run sets with setFacesForTesting (none unless set;
 * the setting is static, so a test clears it with setFacesForTesting() when done). The detector
 * still applies its own options: without ALL_CLASSIFICATIONS the probabilities read
 * UNCOMPUTED_PROBABILITY, with prominent-face-only just the largest face is reported, and
 * without tracking the ids are plain indexes. Landmark type and mode change nothing here. */
package com.google.android.gms.vision.face;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FaceDetector extends Detector<Face> {
    public static final int NO_LANDMARKS = 0;
    public static final int ALL_LANDMARKS = 1;
    public static final int NO_CLASSIFICATIONS = 0;
    public static final int ALL_CLASSIFICATIONS = 1;
    public static final int FAST_MODE = 0;
    public static final int ACCURATE_MODE = 1;

    private static final List<Face> facesForTesting = new ArrayList<>();

    /** Test hook: the faces that every frame shows from now on (none to clear). */
    public static synchronized void setFacesForTesting(Face... faces) {
        facesForTesting.clear();
        facesForTesting.addAll(Arrays.asList(faces));
    }

    private static synchronized List<Face> currentFaces() {
        return new ArrayList<>(facesForTesting);
    }

    private final int classificationType;
    private final boolean trackingEnabled;
    private final boolean prominentFaceOnly;
    private boolean released;

    private FaceDetector(Builder builder) {
        this.classificationType = builder.classificationType;
        this.trackingEnabled = builder.trackingEnabled;
        this.prominentFaceOnly = builder.prominentFaceOnly;
    }

    @Override
    public SparseArray<Face> detect(Frame frame) {
        if (frame == null) {
            throw new IllegalArgumentException("No frame supplied.");
        }
        SparseArray<Face> result = new SparseArray<>();
        if (released) {
            return result;
        }
        List<Face> faces = currentFaces();
        if (prominentFaceOnly && faces.size() > 1) {
            Face largest = faces.get(0);
            for (Face face : faces) {
                if (face.getWidth() * face.getHeight() > largest.getWidth() * largest.getHeight()) {
                    largest = face;
                }
            }
            faces = new ArrayList<>();
            faces.add(largest);
        }
        for (int i = 0; i < faces.size(); i++) {
            Face face = faces.get(i);
            if (classificationType != ALL_CLASSIFICATIONS) {
                face = new Face(face.getId(), face.getPosition(), face.getWidth(), face.getHeight(),
                        face.getEulerY(), face.getEulerZ(), Face.UNCOMPUTED_PROBABILITY,
                        Face.UNCOMPUTED_PROBABILITY, Face.UNCOMPUTED_PROBABILITY);
            }
            // with tracking the face keeps its id from frame to frame; without it ids are just indexes
            result.append(trackingEnabled ? face.getId() : i, face);
        }
        return result;
    }

    @Override
    public boolean isOperational() {
        return true;
    }

    @Override
    public void release() {
        super.release();
        released = true;
    }

    public static class Builder {
        private int landmarkType = NO_LANDMARKS;
        private int classificationType = NO_CLASSIFICATIONS;
        private int mode = FAST_MODE;
        private boolean trackingEnabled = true;
        private boolean prominentFaceOnly;

        public Builder(Context context) {
        }

        public Builder setLandmarkType(int landmarkType) {
            if (landmarkType != NO_LANDMARKS && landmarkType != ALL_LANDMARKS) {
                throw new IllegalArgumentException("Invalid landmark type: " + landmarkType);
            }
            this.landmarkType = landmarkType;
            return this;
        }

        public Builder setClassificationType(int classificationType) {
            if (classificationType != NO_CLASSIFICATIONS && classificationType != ALL_CLASSIFICATIONS) {
                throw new IllegalArgumentException("Invalid classification type: " + classificationType);
            }
            this.classificationType = classificationType;
            return this;
        }

        public Builder setMode(int mode) {
            if (mode != FAST_MODE && mode != ACCURATE_MODE) {
                throw new IllegalArgumentException("Invalid mode: " + mode);
            }
            this.mode = mode;
            return this;
        }

        public Builder setTrackingEnabled(boolean trackingEnabled) {
            this.trackingEnabled = trackingEnabled;
            return this;
        }

        public Builder setProminentFaceOnly(boolean prominentFaceOnly) {
            this.prominentFaceOnly = prominentFaceOnly;
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector(this);
        }
    }
}
