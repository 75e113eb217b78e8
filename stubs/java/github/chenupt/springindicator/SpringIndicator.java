// Stand-in for github.chenupt.springindicator.SpringIndicator (SpringIndicator, which Maven Central serves
// only as an android.support build): a page indicator under a ViewPager, drawn as one dot per page with
// the current page's dot filled.
package github.chenupt.springindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class SpringIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private int currentPosition;

    public SpringIndicator(Context context) {
        this(context, null);
    }

    public SpringIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        currentPosition = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (24 * getResources().getDisplayMetrics().density), heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewPager == null || viewPager.getAdapter() == null || viewPager.getAdapter().getCount() == 0) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        float step = getWidth() / (float) count;
        float radius = Math.min(step, getHeight()) / 4f;
        // Only dots are drawn, while the library's indicator shows each page's title as a tab,
        // with a stretching spring shape moving between them.
        for (int i = 0; i < count; i++) {
            paint.setStyle(i == currentPosition ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(i == currentPosition ? Color.parseColor("#FF4081") : Color.GRAY);
            canvas.drawCircle(step * i + step / 2f, getHeight() / 2f, radius, paint);
        }
    }
}
