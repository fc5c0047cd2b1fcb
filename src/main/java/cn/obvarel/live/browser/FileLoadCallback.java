/*
 * Receives FileLoadTask events: clears StrokeHub when loading starts, and when it finishes records
 * the file as cacheFile, moves the first result's strokes into pageModel and posts page layout. It
 * then registers a CacheObserver for later hub changes and clears the fragment's loadTask.
 */
package cn.obvarel.live.browser;


import android.util.Pair;
import cn.obvarel.live.handwrite.model.Stroke;
import cn.obvarel.live.handwrite.task.LoadListener;
import cn.obvarel.live.utils.StrokeHub;

import java.io.File;
import java.util.List;

final class FileLoadCallback implements LoadListener {
    final BrowserFragment fragment;
    final File file;

    FileLoadCallback(BrowserFragment fragment, File file) {
        this.fragment = fragment;
        this.file = file;
    }

    @Override
    public void onLoadStarted() {
        StrokeHub.getInstance().clear();
    }

    @Override
    public void onLoadFinished(Object obj) {
        fragment.cacheFile = file;
        List ret = (List) obj;
        // An empty result shows no pages, but the observer is still registered and the task is
        // still cleared.
        if (ret.size() > 0) {
            Pair r = (Pair) ret
                    .get(0);
            // Passing the loaded strokes to the model
            fragment.pageModel.setStrokes((List<Stroke>) r.second);
            fragment.curlView.post(new LoadDoneRunnable(this));
        }
        // 缓存观察者，以便更新缓存
        StrokeHub.getInstance().addObserver(new CacheObserver(this));
        // Loading task is set to null once complete
        fragment.loadTask = null;

    }

    @Override
    public void onLoadCancelled() {

    }

}
