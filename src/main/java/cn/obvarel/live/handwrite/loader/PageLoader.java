package cn.obvarel.live.handwrite.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import cn.obvarel.live.StorageDirs;

import java.io.File;

/**
 * Loads the scrawl bitmap of one page of a note and hands it, or null when the page has none, to
 * the callback. Bitmaps are cached by file and time written, so a page written again is read
 * again.
 */
public class PageLoader implements Runnable {
    private final PageCallback callback;
    private final LruCache<String, Bitmap> cache;
    private File file;

    public PageLoader(PageCallback callback, LruCache<String, Bitmap> cache) {
        this.callback = callback;
        this.cache = cache;
    }

    public void setPage(File dir, String baseName, String page) {
        file = StorageDirs.getScratchFile(dir, baseName, page);
    }

    @Override
    public void run() {
        // The main thread may set the next page meanwhile: one run works on one file.
        File file = this.file;
        Bitmap bitmap = null;
        if (file.exists()) {
            String key = file.getPath() + "@" + file.lastModified();
            bitmap = cache == null ? null : cache.get(key);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap != null && cache != null) {
                    cache.put(key, bitmap);
                }
            }
        }
        callback.onFinish(bitmap);
    }
}
