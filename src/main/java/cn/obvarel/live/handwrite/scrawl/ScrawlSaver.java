/*
 * Saves one page's scrawl bitmap as a PNG whose path is worked out once, from folder, base name
 * and page, when the saver is made. run does the work on whatever thread calls it; SaveTask calls
 * it from its background step, after the note itself is written.
 */
package cn.obvarel.live.handwrite.scrawl;

import android.graphics.Bitmap;
import android.util.Log;

import cn.obvarel.live.StorageDirs;
import cn.obvarel.live.handwrite.loader.PageCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes one page's scrawl as a PNG beside its note when it was modified, then tells the
 * callback (if any) with the file.
 */
public class ScrawlSaver implements Runnable {
    private final File file;
    private final boolean modified;
    private final PageCallback callback;
    private final Bitmap bitmap;

    public ScrawlSaver(File dir, String baseName, String page, boolean modified,
                       PageCallback callback, Bitmap bitmap) {
        this.file = StorageDirs.getScratchFile(dir, baseName, page);
        this.modified = modified;
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        if (modified && bitmap != null) {
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                Log.e("ScrawlSaver", "Failed to save " + file, e);
            }
        }
        // Reached in every case, also when nothing was written or the write failed, so the file
        // handed on may not exist.
        if (callback != null) {
            callback.onFinish(file);
        }
    }
}
