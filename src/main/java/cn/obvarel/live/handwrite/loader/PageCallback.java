package cn.obvarel.live.handwrite.loader;

public interface PageCallback {
    /** The result of a page job: a page's bitmap, or null when it has none. */
    void onFinish(Object result);
}
