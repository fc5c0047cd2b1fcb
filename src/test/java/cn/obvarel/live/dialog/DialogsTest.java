/*
 * Robolectric tests of the menu dialogs: patch settings, about, the note label picker with its tag
 * editor and the folder list, plus LabelStore used directly. Settings live in the "settings"
 * SharedPreferences, while tags, folders and note labels are JSON files in the app's files folder.
 * open clicks a menu item and returns the latest dialog. Small helpers fill the name field, press
 * add, edit rows, pick palette colours and read row texts back. To make a save fail, a test
 * creates a directory at the .tmp path next to the target file. The assertions then show the save
 * reports failure while the previous contents stay loadable.
 */
package cn.obvarel.live.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.util.ArrayMap;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.obvarel.live.AppTest;
import cn.obvarel.live.R;
import cn.obvarel.live.activity.BrowseOrEditActivity;
import cn.obvarel.live.activity.StandardNewsFeedListActivity;
import cn.obvarel.live.data.LabelStore;
import cn.obvarel.live.handwrite.writer.HandwritePatchView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Patch settings, about, labels, tags and folders. */
public class DialogsTest extends AppTest {
    private BrowseOrEditActivity activity;

    @Test
    public void patchSettingsShowTheWriterAndApplyChangesAtOnceAndOverAPause() {
        // Preset values make each control's starting position checkable. For example, 2 lines show
        // as progress 0 and 650 ms shows as 550, and avg_pos 2 selects leftBottom. auto_clear is
        // not preset, so the box shows checked.
        prefs().edit().putInt("patch_lines", 2).putInt("adjust_time", 650).putInt("avg_pos", 2)
                .putFloat("patch_width", 240).putFloat("patch_height", 180).commit();
        var controller = Robolectric.buildActivity(BrowseOrEditActivity.class, new Intent()).setup();
        activity = controller.get();
        idle();
        ViewGroup box = activity.findViewById(R.id.writerContainer);
        var writer = (HandwritePatchView) box.getChildAt(0);
        Dialog d = open(R.id.setting);
        SeekBar lines = d.findViewById(R.id.patchLines), time = d.findViewById(R.id.adjustTime);
        SeekBar width = d.findViewById(R.id.adjustWidth), height = d.findViewById(R.id.adjustHeight);
        RadioGroup pos = d.findViewById(R.id.posContainer);
        CompoundButton autoClear = d.findViewById(R.id.autoClear);
        // Sizes show as progress size - 60, the reserved 60 dp at density 1.
        assertEquals(List.of(180, 120, 0, 550, true, R.id.leftBottom), List.of(width.getProgress(),
                height.getProgress(), lines.getProgress(), time.getProgress(), autoClear.isChecked(),
                pos.getCheckedRadioButtonId()));
        assertEquals(List.of(240, 180, 650), List.of(writer.getPatchWidth(), writer.getPatchHeight(),
                writer.getWriteFinishTime()));
        Map<String, ?> stored = prefs().getAll();
        assertEquals(List.of(240f, 180f, 650), List.of(stored.get("patch_width"), stored.get("patch_height"),
                stored.get("adjust_time")));
        assertEquals(List.of("Patch width: 240 px", "Patch height: 180 px", "Patch lines: 2",
                "Write finish time: 650 ms", View.GONE, View.GONE), List.of(text(d, R.id.labelWidth),
                text(d, R.id.labelHeight), text(d, R.id.labelPatchLines), text(d, R.id.labelTime),
                d.findViewById(R.id.adjustWidthContainer).getVisibility(),
                d.findViewById(R.id.enableAVGContainer).getVisibility()));

        // Changes take effect without OK. Lines progress 2 means 4 lines, time 1900 means 2000 ms
        // and width 100 means 160 px. rightTop is stored as avg_pos 1.
        lines.setProgress(2);
        time.setProgress(1900);
        autoClear.setChecked(false);
        ((CompoundButton) d.findViewById(R.id.enableWidth)).setChecked(true);
        ((CompoundButton) d.findViewById(R.id.enableAVG)).setChecked(true);
        pos.check(R.id.rightTop);
        width.setProgress(100);
        Runnable applied = () -> {
            assertEquals(List.of(4, 2000, false, true, true, 1, 160), List.of(writer.getPatchLines(),
                    writer.getWriteFinishTime(), writer.isAutoClear(), writer.isEnableWidth(), writer.enableAvg,
                    writer.getAvgPos(), writer.getPatchWidth()));
            Map<String, ?> p = prefs().getAll();
            assertEquals(List.of(4, 2000, false, true, true, 1, 160f), List.of(p.get("patch_lines"),
                    p.get("adjust_time"), p.get("auto_clear"), p.get("enable_width"), p.get("enable_avg"),
                    p.get("avg_pos"), p.get("patch_width")));
        };
        applied.run();
        // The same checks run again after a full pause, stop and restart, to show the changes
        // reach both the writer and the stored settings.
        controller.pause().stop().restart().start().resume();
        idle();
        applied.run();

        click(d, R.id.ok);
        // When reopened, the dialog shows the stored width as progress 100 with a label of 160 px.
        d = open(R.id.setting);
        assertEquals(List.of(100, "Patch width: 160 px"), List.of(
                ((SeekBar) d.findViewById(R.id.adjustWidth)).getProgress(), text(d, R.id.labelWidth)));
        applied.run();
    }

    @Test
    public void aboutShowsTheVersionOpensItsPagesAndChecksForUpdates() throws Exception {
        start(new Intent());
        Dialog about = open(R.id.about);
        String text = text(about, R.id.p1);
        // The about text has to include the app name and the version string 1.0.
        assertTrue(text, text.contains(activity.getString(R.string.app_name)) && text.contains("1.0"));
        click(about, R.id.fiveStar);
        assertToast(R.string.intent_not_found);
        click(about, R.id.feedback);
        // Feedback starts an activity for a fixed web page. The ad button starts the news feed
        // list activity.
        assertEquals("http://app-site.example/anotherwriter-plan/",
                shadowOf(activity).getNextStartedActivity().getDataString());
        click(about, R.id.clickAd);
        assertEquals(StandardNewsFeedListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(about, R.id.ok);
        assertFalse(about.isShowing());

        // A local server on a free port answers /version with the single byte '2'. Any other path
        // gets the server's default 404.
        var server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/version", exchange -> {
            exchange.sendResponseHeaders(200, 1);
            exchange.getResponseBody().write('2');
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // A reply of 2 produces the new-version message for version 2. The 404 produces the
            // failure message.
            assertEquals(activity.getString(R.string.new_version, 2), checkUpdate(base + "/version"));
            assertEquals(activity.getString(R.string.check_update_failed), checkUpdate(base + "/missing"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void labelIsPickedClearedAndItsListFollowsTheTagEditor() throws Exception {
        Dialog labels = openLabels();
        // Rows follow the order in which tags were saved, and the colour "#0000FF" shows as opaque
        // 0xFF0000FF.
        assertEquals(List.of("Work", "Home"), texts(labels, R.id.labelsRecyclerView, R.id.labelText));
        View home = ((ViewGroup) labels.findViewById(R.id.labelsRecyclerView)).getChildAt(1);
        assertEquals(0xFF0000FF, ((ColorDrawable) home.findViewById(R.id.labelColor).getBackground()).getColor());
        // Picking a row records its tag id as the note's label and closes the dialog. cancelTag
        // then stores an empty id.
        home.performClick();
        idle();
        assertEquals("id1", labelId());
        assertFalse(labels.isShowing());
        click(open(R.id.label), R.id.cancelTag);
        assertEquals("", labelId());

        labels = open(R.id.label);
        Dialog tags = openTagEditor(labels);
        addRow(tags, "Trip");
        click(tags, R.id.confirm);
        // A tag confirmed in the editor shows up in the already open label list.
        assertEquals(List.of("Work", "Home", "Trip"), texts(labels, R.id.labelsRecyclerView, R.id.labelText));
    }

    @Test
    public void tagEditorAddsEditsDeletesAndSavesOnlyOnConfirm() throws Exception {
        Dialog labels = openLabels();
        Dialog tags = openTagEditor(labels);
        // A name made only of a space is rejected with a toast.
        addRow(tags, " ");
        assertToast(R.string.empty_not_allowed);
        pickColor(tags.findViewById(R.id.tagColor), 8);
        addRow(tags, "Trip");
        ViewGroup list = tags.findViewById(R.id.dirRecyclerView);
        // Work is renamed to Job with palette colour 4, and Home is then deleted, leaving Job and
        // Trip.
        AlertDialog edit = editRow(list.getChildAt(0).findViewById(R.id.tagRow), R.id.editTag, "Job");
        pickColor(edit.findViewById(R.id.tagColor), 4);
        ok(edit);
        list.getChildAt(1).findViewById(R.id.delTag).performClick();
        assertEquals(List.of("Job", "Trip"), texts(tags, R.id.dirRecyclerView, R.id.tagText));

        File blocker = new File(activity.getFilesDir(), "tags.json.tmp");
        // A directory at tags.json.tmp makes confirm fail. The dialog stays open, and the stored
        // tags keep their old values until the directory is removed.
        assertTrue(blocker.mkdirs());
        click(tags, R.id.confirm);
        assertToast(R.string.save_tags_failed);
        assertTrue(tags.isShowing());
        assertEquals(List.of("Work #FF0000", "Home #0000FF"), savedTags());
        blocker.delete();
        click(tags, R.id.confirm);
        List<String> saved = List.of("Job #F44336", "Trip #2196F3");
        assertEquals(saved, savedTags());

        tags = openTagEditor(labels);
        addRow(tags, "Lost");
        // Cancel discards the added row, and the stored tags stay as they were.
        click(tags, R.id.cancel);
        assertEquals(saved, savedTags());
    }

    @Test
    public void foldersAreAddedEditedDeletedAndSavedOnlyOnConfirm() {
        start(new Intent());
        Dialog dirs = open(R.id.folders);
        // An empty folder name is rejected. Added, edited and deleted rows reach the store only
        // when confirm is pressed, and cancel drops the added D.
        addRow(dirs, "");
        assertToast(R.string.empty_not_allowed);
        addRow(dirs, "A");
        addRow(dirs, "B");
        ViewGroup list = dirs.findViewById(R.id.dirRecyclerView);
        ok(editRow(list.getChildAt(0), R.id.editDir, "C"));
        assertEquals(List.of("A", "C"), texts(dirs, R.id.dirRecyclerView, R.id.itemText));
        list.getChildAt(0).findViewById(R.id.delTag).performClick();
        click(dirs, R.id.confirm);
        assertFalse(dirs.isShowing());
        dirs = open(R.id.folders);
        assertEquals(List.of("C"), texts(dirs, R.id.dirRecyclerView, R.id.itemText));
        addRow(dirs, "D");
        click(dirs, R.id.cancel);
        assertEquals(List.of("C"), texts(open(R.id.folders), R.id.dirRecyclerView, R.id.itemText));
    }

    @Test
    public void labelStoreRoundTripsAndAFailedSaveKeepsTheOldFile() {
        // Folder entries are maps holding _id and cKey, and loadDirs must return them in the order
        // they were saved.
        var dirs = List.of(Map.of("_id", "x", "cKey", "B"), Map.of("_id", "y", "cKey", "A"));
        assertTrue(LabelStore.saveDirs(dirs));
        assertEquals(dirs, LabelStore.loadDirs());
        // With dirs.json.tmp blocked, saving an empty list fails, and the earlier list still
        // loads.
        assertTrue(new File(getApplication().getFilesDir(), "dirs.json.tmp").mkdirs());
        assertFalse(LabelStore.saveDirs(List.of()));
        assertEquals(dirs, LabelStore.loadDirs());
    }

    private void start(Intent intent) {
        activity = Robolectric.buildActivity(BrowseOrEditActivity.class, intent).setup().get();
        idle();
    }

    /** Label for a note, with two tags. */
    private Dialog openLabels() {
        // Tags are keyed by id, and each holds a name and a colour string.
        ArrayMap<String, Pair<String, String>> tags = new ArrayMap<>();
        tags.put("id0", Pair.create("Work", "#FF0000"));
        tags.put("id1", Pair.create("Home", "#0000FF"));
        assertTrue(LabelStore.saveTags(tags));
        // The note file need not exist. Its name is the key under which the label is stored in
        // notes.json.
        File note = new File(getApplication().getFilesDir(), "note.bin");
        start(new Intent().putExtra("sf_load_file", note).putExtra("editor_type", 5));
        return open(R.id.label);
    }

    private static SharedPreferences prefs() {
        return getApplication().getSharedPreferences("settings", 0);
    }

    private Dialog open(int menuItem) {
        // clickMenuItem returns false when no item handles the id, so the assertion catches a
        // missing menu entry.
        assertTrue(shadowOf(activity).clickMenuItem(menuItem));
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static Dialog openTagEditor(Dialog labels) {
        click(labels, R.id.editTag);
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    private static void addRow(Dialog dialog, String name) {
        ((TextView) dialog.findViewById(R.id.tagName)).setText(name);
        click(dialog, R.id.addTag);
    }

    private void assertToast(int text) {
        assertEquals(activity.getString(text), ShadowToast.getTextOfLatestToast());
    }

    private static AlertDialog editRow(View row, int editId, String text) {
        row.performClick();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) edit.findViewById(editId)).setText(text);
        return edit;
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void pickColor(View anchor, int index) {
        anchor.performClick();
        idle();
        // The colour grid is the latest popup, and index selects a swatch by its position.
        ViewGroup grid = (ViewGroup) shadowOf(getApplication()).getLatestPopupWindow().getContentView();
        grid.getChildAt(index).performClick();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static List<String> texts(Dialog dialog, int listId, int textId) {
        ViewGroup list = dialog.findViewById(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static List<String> savedTags() {
        List<String> tags = new ArrayList<>();
        for (Pair<String, String> tag : LabelStore.loadTags().values()) {
            tags.add(tag.first + " " + tag.second);
        }
        return tags;
    }

    private String labelId() throws Exception {
        String notes = FileUtils.readFileToString(new File(activity.getFilesDir(), "notes.json"), "UTF-8");
        // Reads the label_id that was stored for note.bin.
        return new JSONObject(notes).getJSONObject("note.bin").getString("label_id");
    }

    /** Waits up to 5 s for the check's toast. */
    private String checkUpdate(String url) throws InterruptedException {
        // The check reads its address from the update_url setting, and the toast is reset so an
        // old message cannot be mistaken for the result.
        prefs().edit().putString("update_url", url).commit();
        ShadowToast.reset();
        click(open(R.id.about), R.id.checkUpdate);
        // Polls up to 100 times at 50 ms intervals, running posted work on each pass, until some
        // toast appears.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
