/*
 * Adapts LoadTask's TaskCallback to a LoadListener: start and finish pass straight through, while
 * a reported error and a cancelled task both reach the listener as onLoadCancelled.
 */
package cn.obvarel.live.handwrite.task;


import android.app.Activity;
import cn.obvarel.live.dialog.LoadingDialog;

/**
 * A LoadTask that reports to a LoadListener.
 */
public final class FileLoadTask extends LoadTask {
    private final LoadListener listener;

    public FileLoadTask(Activity activity, LoadingDialog dialog, final LoadListener listener) {
        super(activity, dialog, new TaskCallback() {
            @Override
            public void onFinish(Object result) {
                listener.onLoadFinished(result);
            }

            @Override
            public void onStart() {
                listener.onLoadStarted();
            }

            @Override
            public void onError() {
                listener.onLoadCancelled();
            }
        });
        // Kept as a field because onCancelled, outside the anonymous callback, needs it too.
        this.listener = listener;
    }

    @Override
    protected void onCancelled() {
        listener.onLoadCancelled();
    }
}
