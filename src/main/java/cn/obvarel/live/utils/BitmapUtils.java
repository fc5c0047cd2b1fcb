package cn.obvarel.live.utils;

import android.graphics.Bitmap;

public final class BitmapUtils {
    /** Builds the drawing caches of a finished bitmap. */
    public static Bitmap postProcess(Bitmap bitmap) {
        bitmap.prepareToDraw();
        return bitmap;
    }
}
