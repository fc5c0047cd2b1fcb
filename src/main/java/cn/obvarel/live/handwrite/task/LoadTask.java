/*
 * Loads one note off the UI thread: onPreExecute and onPostExecute run on the UI thread around
 * doInBackground, showing the dialog and calling onStart before, then dismissing it and calling
 * onFinish after. A missing or unreadable file reaches onFinish as an empty list, since
 * StrokeParser.read gives no words instead of throwing.
 */
package cn.obvarel.live.handwrite.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Pair;

import cn.obvarel.live.AnotherWriter;
import cn.obvarel.live.dialog.LoadingDialog;
import cn.obvarel.live.handwrite.model.Stroke;
import cn.obvarel.live.handwrite.model.StrokeParser;
import cn.obvarel.live.utils.TextUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a note with the loading dialog shown. The result is a List holding one Pair(file, words),
 * or nothing when the file has no words.
 */
public class LoadTask extends AsyncTask<File, Void, List> {
    public LoadingDialog dialog;
    private final Activity activity;
    private final TaskCallback callback;

    public LoadTask(Activity activity, LoadingDialog dialog, TaskCallback callback) {
        this.activity = activity;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        dialog.show(activity.getFragmentManager(), "showLoad");
        callback.onStart();
    }

    @Override
    protected List doInBackground(File... files) {
        List<Pair<File, List<Stroke>>> result = new ArrayList<>();
        // Only the first file is read, so execute needs at least one; the words are those whose
        // records parsed before any broken one.
        List<Stroke> words = StrokeParser.read(files[0], AnotherWriter.parserOptions);
        if (!words.isEmpty()) {
            result.add(Pair.create(files[0], words));
        }
        return result;
    }

    @Override
    protected void onPostExecute(List result) {
        TextUtils2.dismissSafely(dialog);
        callback.onFinish(result);
    }
}
