/*
 * Posted by CacheObserver so that pages are laid out again on the curl view's queue after the
 * hub's strokes change.
 */
package cn.obvarel.live.browser;

final class ObserverRefreshRunnable implements Runnable {

    final CacheObserver observer;

    ObserverRefreshRunnable(CacheObserver o) {
        observer = o;
    }

    @Override
    public final void run() {
        BrowserFragment.showPages(observer.callback.fragment, observer.callback.fragment.pageModel);
    }
}
