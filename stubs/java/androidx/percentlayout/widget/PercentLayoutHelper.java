// Stand-in for androidx.percentlayout.widget.PercentLayoutHelper (androidx percentlayout, which Maven
// Central serves only as the android.support build com.android.support:percent): the percent sizes of one
// child of a PercentRelativeLayout.
package androidx.percentlayout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import java.util.Arrays;

public class PercentLayoutHelper {

    public static class PercentLayoutInfo {
        /** Width as a fraction of the parent's width (0.5f = half); negative = not set. */
        public float widthPercent = -1f;
        /** Height as a fraction of the parent's height; negative = not set. */
        public float heightPercent = -1f;
    }

    /**
     * Reads app:layout_widthPercent and app:layout_heightPercent (fractions such as "85%") when the app
     * declares these attributes (format="fraction"); otherwise nothing is set.
     */
    static PercentLayoutInfo getPercentLayoutInfo(Context context, AttributeSet attrs) {
        PercentLayoutInfo info = new PercentLayoutInfo();
        if (attrs == null) {
            return info;
        }
        int widthAttr = context.getResources().getIdentifier("layout_widthPercent", "attr", context.getPackageName());
        int heightAttr = context.getResources().getIdentifier("layout_heightPercent", "attr", context.getPackageName());
        if (widthAttr == 0 && heightAttr == 0) {
            return info;
        }
        int[] wanted = widthAttr != 0 && heightAttr != 0 ? new int[]{widthAttr, heightAttr}
                : new int[]{widthAttr != 0 ? widthAttr : heightAttr};
        Arrays.sort(wanted);
        TypedArray array = context.obtainStyledAttributes(attrs, wanted);
        try {
            for (int i = 0; i < wanted.length; i++) {
                float value = array.getFraction(i, 1, 1, -1f);
                if (wanted[i] == widthAttr) {
                    info.widthPercent = value;
                } else {
                    info.heightPercent = value;
                }
            }
        } finally {
            array.recycle();
        }
        return info;
    }
}
