/*
 * Saves a note in three steps on the background thread, in this order: the word records, then each
 * queued ScrawlSaver, then the folder label. Scrawls and label are only written once the note
 * itself was, so a failed note leaves them untouched.
 */
package cn.obvarel.live.handwrite.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import cn.obvarel.live.data.LabelStore;
import cn.obvarel.live.dialog.LoadingDialog;
import cn.obvarel.live.handwrite.model.Stroke;
import cn.obvarel.live.handwrite.model.StrokeParser;
import cn.obvarel.live.handwrite.scrawl.ScrawlSaver;
import cn.obvarel.live.utils.TextUtils2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes Pair(file, words) as a .bin note with the saving dialog shown, then runs the scrawl
 * savers and files the note under its folder. The callback gets the file, or onError when the
 * note could not be written.
 */
public class SaveTask extends AsyncTask<Pair<File, List<Stroke>>, Void, File> {
    public LoadingDialog dialog;
    /**
     * Fill before execute: doInBackground reads this list on the worker thread and runs each saver
     * synchronously, in the order added.
     */
    public final List<ScrawlSaver> scrawlSavers = new ArrayList<>();
    private final Activity activity;
    private final TaskCallback callback;
    private final String fileDirId;

    public SaveTask(Activity activity, LoadingDialog dialog, TaskCallback callback, String fileDirId) {
        this.activity = activity;
        this.dialog = dialog;
        this.callback = callback;
        this.fileDirId = fileDirId;
    }

    @Override
    protected void onPreExecute() {
        dialog.show(activity.getFragmentManager(), "dataSaver");
        callback.onStart();
    }

    @SafeVarargs
    @Override
    protected final File doInBackground(Pair<File, List<Stroke>>... notes) {
        File file = notes[0].first;
        try {
            StrokeParser.write(file, notes[0].second);
        } catch (IOException e) {
            Log.e("SaveTask", "Failed to save " + file, e);
            // A null result is how onPostExecute tells failure from success.
            return null;
        }
        for (ScrawlSaver saver : scrawlSavers) {
            saver.run();
        }
        // With no folder id no label is written; only the file's name, not its path, is passed as
        // the key.
        if (fileDirId != null) {
            LabelStore.putValue(file.getName(), "file_dir_id", fileDirId);
        }
        return file;
    }

    @Override
    protected void onPostExecute(File file) {
        TextUtils2.dismissSafely(dialog);
        // Exactly one of onFinish and onError is called, and only after the dialog is dismissed.
        if (file != null) {
            callback.onFinish(file);
        } else {
            callback.onError();
        }
    }
}
