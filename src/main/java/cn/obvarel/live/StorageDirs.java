package cn.obvarel.live;

import java.io.File;

/**
 * Where notes, exports and the files that belong to a note are kept.
 */
public final class StorageDirs {

    private static File dir(String name) {
        File root = AnotherWriter.instance.getExternalFilesDir(null);
        File dir = new File(root != null ? root : AnotherWriter.instance.getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }

    /** The .bin notes. */
    public static File getNotesDir() {
        return dir("notes");
    }

    /** The exported pictures. */
    public static File getExportDir() {
        return dir("export");
    }

    /**
     * A file that belongs to a note: its pictures by id and its scrawl pages by page number, e.g.
     * "note_3.png" for page 3 of note.bin.
     */
    public static File getScratchFile(File dir, String baseName, String id) {
        return new File(dir, baseName + "_" + id + ".png");
    }
}
