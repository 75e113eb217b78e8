/*
 * Lets the user drag the button with a finger and still tap it. On touch down it records where the
 * finger landed on the screen and the offset from there to the button's position. Each move sets
 * the button to the finger position plus that offset, held inside the parent. On touch up, the
 * distance from the down point decides between a click and the end of a drag.
 */
package com.peltabex.office_attendance.java_classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * A floating action button the user can drag anywhere inside its parent. A touch that moves less
 * than CLICK_DRAG_TOLERANCE pixels counts as a tap and clicks the button.
 */
public class MovableFloatingActionButton extends FloatingActionButton implements View.OnTouchListener {

    private static final float CLICK_DRAG_TOLERANCE = 10;

    /**
     * Screen position of the touch down, compared with the up position to tell a tap from a drag.
     */
    private float downRawX, downRawY;
    /**
     * Offset from the finger to the button's x and y; keeping it stops the button from jumping to
     * put its corner under the finger.
     */
    private float dX, dY;

    public MovableFloatingActionButton(Context context) {
        super(context);
        setOnTouchListener(this);
    }

    public MovableFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    public MovableFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = motionEvent.getRawX();
                downRawY = motionEvent.getRawY();
                dX = view.getX() - downRawX;
                dY = view.getY() - downRawY;
                return true;

            case MotionEvent.ACTION_MOVE:
                View parent = (View) view.getParent();
                int left = 0, top = 0, right = 0, bottom = 0;
                if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                    left = margins.leftMargin;
                    top = margins.topMargin;
                    right = margins.rightMargin;
                    bottom = margins.bottomMargin;
                }
                // The button stays inside its parent, margins included.
                float newX = motionEvent.getRawX() + dX;
                newX = Math.max(left, newX);
                // The upper bound is applied after the lower one, so it wins when the parent is
                // too small for both. Example: parent width 1080, button width 150, right margin
                // 16 gives newX at most 914.
                newX = Math.min(parent.getWidth() - view.getWidth() - right, newX);
                float newY = motionEvent.getRawY() + dY;
                newY = Math.max(top, newY);
                newY = Math.min(parent.getHeight() - view.getHeight() - bottom, newY);
                view.setX(newX);
                view.setY(newY);
                return true;

            case MotionEvent.ACTION_UP:
                float movedX = motionEvent.getRawX() - downRawX;
                float movedY = motionEvent.getRawY() - downRawY;
                // Both axes must stay under the tolerance: 12 px right and 0 px down counts as a
                // drag, and no click happens.
                if (Math.abs(movedX) < CLICK_DRAG_TOLERANCE && Math.abs(movedY) < CLICK_DRAG_TOLERANCE) {
                    return performClick();
                }
                return true;

            default:
                // Other actions, such as a cancel, go to the button's own touch handling.
                return super.onTouchEvent(motionEvent);
        }
    }
}
