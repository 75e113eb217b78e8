/*
 * Draws one tracked face as a green box with an "id: N" label on the GraphicOverlay. The detector
 * side calls setId once and updateFace for each new position; updateFace stores the face and asks
 * the overlay to redraw. The overlay's onDraw then calls draw, which turns the face's picture
 * coordinates into view coordinates through the overlay's translateX and translateY. Until a first
 * face arrives, draw paints nothing.
 */
package com.peltabex.office_attendance.camera;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.google.android.gms.vision.face.Face;

/**
 * A box around one tracked face on the GraphicOverlay, with the face's tracking id.
 */
public class FaceGraphic {
    private final GraphicOverlay overlay;
    private final Paint boxPaint = new Paint();
    private final Paint idPaint = new Paint();
    /**
     * Written by updateFace and read by draw, which may run on different threads; volatile lets
     * each draw see the latest face.
     */
    private volatile Face face;
    private int faceId;

    public FaceGraphic(GraphicOverlay overlay) {
        this.overlay = overlay;
        boxPaint.setColor(Color.GREEN);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(5.0f);
        idPaint.setColor(Color.GREEN);
        idPaint.setTextSize(40.0f);
    }

    public void setId(int id) {
        faceId = id;
    }

    /**
     * Keeps the latest position of the face and redraws the overlay.
     */
    public void updateFace(Face face) {
        this.face = face;
        overlay.postInvalidate();
    }

    void draw(Canvas canvas) {
        // Read once into a local, so the null check and all four edges use the same face even if
        // updateFace replaces it during the draw.
        Face current = face;
        if (current == null) {
            return;
        }
        PointF position = current.getPosition();
        float left = overlay.translateX(position.x);
        float right = overlay.translateX(position.x + current.getWidth());
        float top = overlay.translateY(position.y);
        float bottom = overlay.translateY(position.y + current.getHeight());
        // min and max are needed because translateX mirrors for the front camera, which puts left
        // to the right of right: view width 1000, preview width 500, x 100, face width 50 gives
        // left 800 and right 700.
        canvas.drawRect(Math.min(left, right), top, Math.max(left, right), bottom, boxPaint);
        // The label sits 10 px above the top edge, at the box's left side.
        canvas.drawText("id: " + faceId, Math.min(left, right), top - 10.0f, idPaint);
    }
}
