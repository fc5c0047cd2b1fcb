package cn.obvarel.live.handwrite.util;


import android.app.Activity;
import cn.obvarel.live.handwrite.model.StrokeSet;

import java.io.File;

/**
 * Exports the pages of a note as one PNG named after the note, with its scrawl pages looked up
 * beside it.
 */
public final class Exporter {
    public void export(Activity activity, StrokeSet strokeSet, File noteFile) {
        String name = noteFile.getName();
        String baseName = name.lastIndexOf('.') == -1 ? name : name.substring(0, name.lastIndexOf('.'));
        new ExportTask(activity, strokeSet, noteFile.getParentFile(), baseName + ".png").execute();
    }
}
