package com.peltabex.office_attendance.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.vision.CameraSource;

import java.util.HashSet;
import java.util.Set;

/**
 * Drawn over the camera preview; shows one FaceGraphic per tracked face. Faces come in
 * preview-picture coordinates, which this view scales to its own size and mirrors for the front
 * camera. Graphics are added and removed from the detector's thread, hence the lock.
 */
public class GraphicOverlay extends View {
    private final Object lock = new Object();
    private final Set<FaceGraphic> graphics = new HashSet<>();
    private int previewWidth;
    private int previewHeight;
    private int facing = CameraSource.CAMERA_FACING_BACK;

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void add(FaceGraphic graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    public void remove(FaceGraphic graphic) {
        synchronized (lock) {
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        postInvalidate();
    }

    /**
     * Size of the preview picture as it stands on screen, and the camera facing.
     */
    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        synchronized (lock) {
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            this.facing = facing;
        }
        postInvalidate();
    }

    /**
     * A horizontal picture coordinate on this view; mirrored for the front camera.
     */
    public float translateX(float x) {
        float scaled = x * getWidth() / (float) previewWidth;
        return facing == CameraSource.CAMERA_FACING_FRONT ? getWidth() - scaled : scaled;
    }

    public float translateY(float y) {
        return y * getHeight() / (float) previewHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            if (previewWidth == 0 || previewHeight == 0) {
                return;
            }
            for (FaceGraphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
