/* Stand-in for Google Play services' vision Face: one face found by the stand-in FaceDetector
 * (position and size in the image, head angles, eye-open and smiling probabilities). */
package com.google.android.gms.vision.face;

import android.graphics.PointF;

public class Face {
    public static final float UNCOMPUTED_PROBABILITY = -1.0f;

    private final int id;
    private final PointF position;
    private final float width;
    private final float height;
    private final float eulerY;
    private final float eulerZ;
    private final float isLeftEyeOpenProbability;
    private final float isRightEyeOpenProbability;
    private final float isSmilingProbability;

    /** A face without classification: the probabilities are UNCOMPUTED_PROBABILITY. */
    public Face(int id, PointF position, float width, float height) {
        this(id, position, width, height, 0.0f, 0.0f,
                UNCOMPUTED_PROBABILITY, UNCOMPUTED_PROBABILITY, UNCOMPUTED_PROBABILITY);
    }

    public Face(int id, PointF position, float width, float height, float eulerY, float eulerZ,
                float isLeftEyeOpenProbability, float isRightEyeOpenProbability, float isSmilingProbability) {
        this.id = id;
        this.position = position;
        this.width = width;
        this.height = height;
        this.eulerY = eulerY;
        this.eulerZ = eulerZ;
        this.isLeftEyeOpenProbability = isLeftEyeOpenProbability;
        this.isRightEyeOpenProbability = isRightEyeOpenProbability;
        this.isSmilingProbability = isSmilingProbability;
    }

    public int getId() {
        return id;
    }

    /** The top-left corner of the face in the image. */
    public PointF getPosition() {
        return new PointF(position.x, position.y);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getEulerY() {
        return eulerY;
    }

    public float getEulerZ() {
        return eulerZ;
    }

    public float getIsLeftEyeOpenProbability() {
        return isLeftEyeOpenProbability;
    }

    public float getIsRightEyeOpenProbability() {
        return isRightEyeOpenProbability;
    }

    public float getIsSmilingProbability() {
        return isSmilingProbability;
    }
}
