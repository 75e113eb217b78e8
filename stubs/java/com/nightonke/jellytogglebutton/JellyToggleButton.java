// Stand-in for com.nightonke.jellytogglebutton.JellyToggleButton (JellyToggleButton library, not served by
// Maven Central): a two-state toggle drawn as a track with a round thumb. Unchecked = thumb LEFT,
// checked = thumb RIGHT; every change of the checked state is reported to the OnStateChangeListener.
package com.nightonke.jellytogglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class JellyToggleButton extends CompoundButton {

    public interface OnStateChangeListener {
        /**
         * @param process 0 when the thumb rests on the left, 1 on the right
         * @param state   the side the thumb rests on
         * @param jtb     the toggle that changed
         */
        void onStateChange(float process, State state, JellyToggleButton jtb);
    }

    private OnStateChangeListener onStateChangeListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public JellyToggleButton(Context context) {
        this(context, null);
    }

    public JellyToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setClickable(true);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        onStateChangeListener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (changed) {
            invalidate();
            // The constructor of CompoundButton may call this before the field is set.
            if (onStateChangeListener != null) {
                onStateChangeListener.onStateChange(checked ? 1f : 0f, checked ? State.RIGHT : State.LEFT, this);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (64 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (32 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        if (right <= left || bottom <= top) {
            return;
        }
        float radius = (bottom - top) / 2f;
        track.set(left, top, right, bottom);
        paint.setColor(isChecked() ? Color.parseColor("#4CAF50") : Color.parseColor("#BDBDBD"));
        canvas.drawRoundRect(track, radius, radius, paint);
        float cx = isChecked() ? right - radius : left + radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, radius * 0.8f, paint);
    }
}
