package cn.obvarel.live.handwrite.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.f.f;

import cn.obvarel.live.StorageDirs;

import java.io.File;

/**
 * Loads the scrawl bitmap of one page of a note and hands it, or null when the page has none, to
 * the callback. Bitmaps are cached by file and time written, so a page written again is read
 * again.
 */
public class PageLoader implements Runnable {
    private final PageCallback callback;
    private final f<String, Bitmap> cache;
    private File file;

    public PageLoader(PageCallback callback, f<String, Bitmap> cache) {
        this.callback = callback;
        this.cache = cache;
    }

    public void setPage(File dir, String baseName, String page) {
        file = StorageDirs.getScratchFile(dir, baseName, page);
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        if (file.exists()) {
            String key = file.getPath() + "@" + file.lastModified();
            bitmap = cache == null ? null : cache.a(key);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap != null && cache != null) {
                    cache.a(key, bitmap);
                }
            }
        }
        callback.onFinish(bitmap);
    }
}
