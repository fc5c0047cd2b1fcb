/*
 * Converts density-independent pixels to screen pixels using the display metrics of the context's
 * resources.
 */
package cn.obvarel.live.utils;

import android.content.Context;
import android.util.TypedValue;

public final class DisplayUtil {
    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
