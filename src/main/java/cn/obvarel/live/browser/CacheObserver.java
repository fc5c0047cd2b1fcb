package cn.obvarel.live.browser;

import cn.obvarel.live.handwrite.model.Stroke;
import cn.obvarel.live.utils.StrokeHub;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

final class CacheObserver implements Observer {
    final FileLoadCallback callback;

    CacheObserver(FileLoadCallback o) {
        callback = o;
    }

    @Override
    public final void update(Observable o, Object arg) {
        // Runs only while isAdded() is true. It copies the hub's strokes into the model, then lays out
        // the pages on the curl view's queue.
        if (callback.fragment.isAdded()) {
            final List<Stroke> words = StrokeHub.getInstance().strokes;
            callback.fragment.pageModel.setStrokes(words);
            callback.fragment.curlView.post(new ObserverRefreshRunnable(this));
        }
    }
}
