package cn.obvarel.live.handwrite.task;

/** Told by a note task: before, after with its result, and on failure. */
public interface TaskCallback {
    void onFinish(Object result);

    void onStart();

    void onError();
}
