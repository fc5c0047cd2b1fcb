/*
 * Told of a note load's start, its words, or its cancellation.
 */
package cn.obvarel.live.handwrite.task;

public interface LoadListener {
    void onLoadStarted();

    void onLoadFinished(Object result);

    void onLoadCancelled();
}
