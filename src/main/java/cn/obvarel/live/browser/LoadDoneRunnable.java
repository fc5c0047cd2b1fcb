/*
 * Posted to the curl view after loading, so pages are laid out using the view's current size.
 */
package cn.obvarel.live.browser;

final class LoadDoneRunnable implements Runnable {
    final FileLoadCallback callback;

    LoadDoneRunnable(FileLoadCallback o) {
        callback = o;
    }

    @Override
    public final void run() {
        BrowserFragment.showPages(callback.fragment, callback.fragment.pageModel);
    }
}
