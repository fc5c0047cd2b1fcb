/*
 * Robolectric tests of saving, opening and starting notes through the editor's options menu, the
 * activity lifecycle and the SaveTask and LoadTask pair. open builds the activity from an intent;
 * with sf_load_file and editor_type 5 it loads the given file. menu, type and scrawl stand in for
 * the user. Saves and loads finish asynchronously, so tests poll editor.saved or the word count
 * with waitFor before they read files from StorageDirs' notes folder. In that folder a note is a
 * .bin word file, with per-page scrawl images placed beside it by getScratchFile.
 */
package cn.obvarel.live.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Pair;
import android.view.MotionEvent;

import cn.obvarel.live.AppTest;
import cn.obvarel.live.R;
import cn.obvarel.live.StorageDirs;
import cn.obvarel.live.activity.BrowseOrEditActivity;
import cn.obvarel.live.dialog.LoadingDialog;
import cn.obvarel.live.handwrite.item.PictureItem;
import cn.obvarel.live.handwrite.model.Stroke;
import cn.obvarel.live.handwrite.model.StrokeParser;
import cn.obvarel.live.handwrite.model.StrokeType;
import cn.obvarel.live.handwrite.task.LoadTask;
import cn.obvarel.live.handwrite.task.SaveTask;
import cn.obvarel.live.handwrite.task.TaskCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Notes saved, opened, renewed and left, through the editor's menu. */
public class NotesTest extends AppTest {
    /**
     * The controller is kept so that tests can pause, resume, recreate and destroy the activity.
     */
    private ActivityController<BrowseOrEditActivity> controller;
    private BrowseOrEditActivity activity;
    private EditorFragment editor;

    private void open(Intent intent) {
        controller = Robolectric.buildActivity(BrowseOrEditActivity.class, intent).setup();
        activity = controller.get();
        editor = (EditorFragment) activity.getFragmentManager().findFragmentById(R.id.container);
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /**
     * Each id is a key button such as space or enter, and every click inserts at the cursor.
     * Idling once at the end runs everything the clicks posted.
     */
    private void type(int... keys) {
        for (int key : keys) {
            activity.findViewById(key).performClick();
        }
        idle();
    }

    private void scrawl() {
        // A down event followed by an 80 px move, with no up, marks page 1 as scrawled. A later
        // save then writes that page's scratch file.
        editor.editorSurface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        editor.editorSurface.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_MOVE, 90, 10, 0));
    }

    private List<Stroke> words() {
        return editor.editorSurface.getWords();
    }

    /**
     * Reducing words to their types lets tests compare order and kind without depending on how
     * Stroke defines equality.
     */
    private static List<StrokeType> types(List<Stroke> words) {
        List<StrokeType> types = new ArrayList<>();
        for (Stroke word : words) {
            types.add(word.getType());
        }
        return types;
    }

    @Test
    public void saveWritesTheWordsAndThePageScrawlUnderTheNotesFolder() throws Exception {
        open(new Intent());
        // Saving an empty editor only shows the empty-content toast and leaves the notes folder
        // without files.
        menu(R.id.saveFile);
        assertEquals(activity.getString(R.string.content_is_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, StorageDirs.getNotesDir().list().length);
        type(R.id.spaceBtn, R.id.enterBtn);
        scrawl();
        menu(R.id.saveFile);
        waitFor(() -> editor.saved);
        File note = editor.currentFile;
        assertEquals(StorageDirs.getNotesDir(), note.getParentFile());
        // A new note is named with fourteen digits and the .bin extension.
        assertTrue(note.getName().matches("\\d{14}\\.bin"));
        assertEquals(Arrays.asList(StrokeType.SPACE, StrokeType.BREAKLINE), types(StrokeParser.read(note, null)));
        // Page 1's scrawl is saved next to the note, under the note's base name.
        assertTrue(StorageDirs.getScratchFile(note.getParentFile(), editor.getBaseName(), "1").exists());
    }

    /**
     * Writes a note file straight through StrokeParser, without going through the editor.
     */
    private File note(String name, List<Stroke> words) throws Exception {
        File file = new File(StorageDirs.getNotesDir(), name + ".bin");
        StrokeParser.write(file, words);
        return file;
    }

    @Test
    public void aNoteOpensInTheEditorWithItsWordsAndScrawl() throws Exception {
        File file = note("kept", Arrays.asList(StrokeParser.create(StrokeType.SPACE),
                StrokeParser.create(StrokeType.HANDWRITEWORD)));
        Bitmap scrawl = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        scrawl.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(StorageDirs.getScratchFile(file.getParentFile(), "kept", "1"))) {
            scrawl.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        open(new Intent().putExtra("sf_load_file", file).putExtra("editor_type", 5));
        // Words and scrawl may finish loading at different times, so the wait covers both.
        waitFor(() -> words().size() == 2 && editor.editorSurface.hasScrawl);
        assertEquals(Arrays.asList(StrokeType.SPACE, StrokeType.HANDWRITEWORD), types(words()));
        assertSame(file, editor.currentFile);
        assertTrue(editor.saved);
        assertEquals(Color.RED, editor.editorSurface.getTransparentSignatureBitmap().getPixel(5, 5));
    }

    /**
     * Opens the new-note menu and answers its confirmation dialog with the given button.
     */
    private void newFile(int button) {
        menu(R.id.newFile);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(button).performClick();
        idle();
    }

    @Test
    public void aNewNoteAsksFirstWhenTheWordsAreUnsaved() throws Exception {
        File kept = note("kept", Arrays.asList(StrokeParser.create(StrokeType.SPACE)));
        byte[] bytes = Files.readAllBytes(kept.toPath());
        open(new Intent().putExtra("sf_load_file", kept).putExtra("editor_type", 5));
        waitFor(() -> words().size() == 1);
        type(R.id.spaceBtn);
        // Negative cancels and keeps both words. Neutral then clears the editor without saving
        // anything.
        newFile(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("cancel keeps the words", 2, words().size());
        newFile(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("create and don't save", 0, words().size());
        type(R.id.enterBtn);
        // Positive saves the unsaved break line as a fresh file, not over the opened note, and
        // then clears the editor. The bytes check confirms kept.bin is untouched.
        newFile(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> words().isEmpty());
        assertNull(editor.currentFile);
        assertArrayEquals("the opened note stays as it was", bytes, Files.readAllBytes(kept.toPath()));
        // The saved file is taken as the only file other than kept.bin.
        File saved = StorageDirs.getNotesDir().listFiles((dir, name) -> !name.equals("kept.bin"))[0];
        assertEquals(Arrays.asList(StrokeType.BREAKLINE), types(StrokeParser.read(saved, null)));
        type(R.id.spaceBtn);
        scrawl();
        menu(R.id.saveFile);
        waitFor(() -> editor.saved);
        File second = editor.currentFile;
        // Once the words are saved, no dialog appears: words, scrawl and the current file are
        // cleared at once, and the saved file stays on disk.
        menu(R.id.newFile);
        assertEquals("saved words go at once", 0, words().size());
        assertFalse("and so does the scrawl", editor.editorSurface.hasScrawl);
        assertNull(editor.currentFile);
        assertTrue(second.exists());
    }

    @Test
    public void leavingSavesAndRotationKeepsTheWordsAndCursor() throws Exception {
        open(new Intent());
        type(R.id.spaceBtn, R.id.spaceBtn, R.id.enterBtn);
        editor.editorSurface.setCurPosition(1);
        // Pausing the activity triggers a save of all three words.
        controller.pause();
        waitFor(() -> editor.saved);
        assertEquals(3, StrokeParser.read(editor.currentFile, null).size());
        controller.resume();
        // After recreation, a new fragment instance must get back the three words and cursor 1.
        controller.recreate();
        idle();
        EditorFragment again = (EditorFragment) controller.get().getFragmentManager().findFragmentById(R.id.container);
        assertEquals(3, again.editorSurface.getWords().size());
        assertEquals(1, again.editorSurface.getCurPosition());
        controller.get().findViewById(R.id.spaceBtn).performClick();
        // This save is started by the space typed after recreation plus the teardown. It must
        // finish even though the activity is destroyed, and the file then holds 4 words.
        controller.pause().stop().destroy();
        waitFor(() -> again.saved);
        assertEquals("a save that ends after the screen is gone", 4, StrokeParser.read(again.currentFile, null).size());
    }

    private static File fifo(String name) throws Exception {
        File file = new File(StorageDirs.getNotesDir(), name);
        // mkfifo creates a named pipe. Opening it blocks until the other end is opened, so a load
        // or save aimed at it stalls until the test unblocks it.
        new ProcessBuilder("mkfifo", file.getPath()).start().waitFor();
        return file;
    }

    @Test
    public void cancelOnTheLoadingOrSavingDialogCancelsTheTask() throws Exception {
        File pending = fifo("pending.bin");
        open(new Intent().putExtra("sf_load_file", pending).putExtra("editor_type", 5));
        LoadingDialog loading = (LoadingDialog) activity.getFragmentManager().findFragmentByTag("showLoad");
        // Cancel is pressed while the load is blocked in opening the pipe. Opening the write end
        // afterwards frees the load so it can end, and the sleep plus idle run what it posted.
        loading.getDialog().findViewById(R.id.cancel).performClick();
        new FileOutputStream(pending).close();
        Thread.sleep(200);
        idle();
        assertFalse(loading.isAdded());
        assertEquals(0, words().size());
        type(R.id.spaceBtn);
        // The save is aimed at a second pipe, so it blocks until the test opens the read end after
        // pressing cancel.
        editor.currentFile = fifo("blocked.bin");
        menu(R.id.saveFile);
        LoadingDialog saving = (LoadingDialog) activity.getFragmentManager().findFragmentByTag("dataSaver");
        saving.getDialog().findViewById(R.id.cancel).performClick();
        new FileInputStream(editor.currentFile).close();
        Thread.sleep(200);
        idle();
        assertFalse(saving.isAdded());
        // A cancelled save must leave editor.saved false.
        assertFalse(editor.saved);
    }

    /** Runs a task's callback into a list: "start", then the result or "error". */
    private static TaskCallback record(final List<Object> events) {
        return new TaskCallback() {
            public void onFinish(Object result) { events.add(result); }
            public void onStart() { events.add("start"); }
            public void onError() { events.add("error"); }
        };
    }

    @Test
    public void everyWordTypeSurvivesASaveAndLoadAndBrokenFilesLoadWhatTheyCan() throws Exception {
        open(new Intent());
        Stroke word = StrokeParser.create(StrokeType.HANDWRITEWORD);
        // Non-default values for points, aspect, colour, stroke size and scale, plus a picture
        // with a thumb width, let the round trip prove that each field is written and read back.
        word.points.add(new float[]{0.1f, 0.2f, 0.5f, 0.9f});
        word.aspect = 0.7f;
        word.color = "#336699";
        word.strokeSize = 3;
        word.scale = 1.5f;
        PictureItem picture = new PictureItem("/pictures/a.png");
        picture.setThumbWidth(90);
        List<Stroke> words = Arrays.asList(word, StrokeParser.create(StrokeType.SPACE),
                StrokeParser.create(StrokeType.BREAKLINE), picture);
        File file = new File(StorageDirs.getNotesDir(), "all.bin");
        List<Object> events = new ArrayList<>();
        // get() waits for the background work, and idle then runs the callbacks it posted to the
        // main looper.
        new SaveTask(activity, LoadingDialog.getInstance("s", "1"), record(events), null)
                .execute(Pair.create(file, words)).get();
        idle();
        // A successful save reports start and then the target file.
        assertEquals(Arrays.asList("start", file), events);
        events.clear();
        new LoadTask(activity, LoadingDialog.getInstance("l", "1"), record(events)).execute(file).get();
        idle();
        // The load result is a list whose first element is a Pair. The Pair's second element is
        // the word list.
        List<Stroke> loaded = (List<Stroke>) ((Pair) ((List) events.get(1)).get(0)).second;
        assertEquals(types(words), types(loaded));
        Stroke back = loaded.get(0);
        assertEquals(Arrays.toString(word.points.get(0)), Arrays.toString(back.points.get(0)));
        assertEquals(Arrays.asList(0.7f, "#336699", 3, 1.5f), Arrays.asList(back.aspect, back.color, back.strokeSize, back.scale));
        assertEquals(Arrays.asList("/pictures/a.png", 90),
                Arrays.asList(((PictureItem) loaded.get(3)).path, ((PictureItem) loaded.get(3)).thumbWidth));

        // Cutting 3 bytes off the end damages only the last item, so reading still returns the
        // first three.
        try (RandomAccessFile cut = new RandomAccessFile(file, "rw")) {
            cut.setLength(cut.length() - 3);
        }
        assertEquals(3, StrokeParser.read(file, null).size());
        events.clear();
        // A missing file is not an error: the load reports start and then an empty list.
        new LoadTask(activity, LoadingDialog.getInstance("l", "1"), record(events))
                .execute(new File(file.getParentFile(), "missing.bin")).get();
        idle();
        assertEquals(Arrays.asList("start", new ArrayList<>()), events);

        events.clear();
        // A path under a regular file cannot be created, so the save reports error.
        new SaveTask(activity, LoadingDialog.getInstance("s", "1"), record(events), null)
                .execute(Pair.create(new File(file, "under-a-file.bin"), words)).get();
        idle();
        assertEquals(Arrays.asList("start", "error"), events);
    }
}
