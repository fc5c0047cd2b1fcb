package cn.obvarel.live.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapUtils {
    /** Builds the drawing caches of a finished bitmap. */
    public static Bitmap postProcess(Bitmap bitmap) {
        bitmap.prepareToDraw();
        return bitmap;
    }

    /** A bitmap cache bounded by the bitmaps' bytes, e.g. 4 holds up to 4 MB of bitmaps. */
    public static <K> LruCache<K, Bitmap> newCache(int megabytes) {
        return new LruCache<K, Bitmap>(megabytes * 1024 * 1024) {
            @Override
            protected int sizeOf(K key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }
}
