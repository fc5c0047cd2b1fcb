/*
 * Robolectric tests of the note browser and editor, all run through BrowseOrEditActivity. They
 * cover turning a two-page note's pages with the seek bar and a swipe, editing it in a second
 * activity, exporting pages to one PNG, the export dialog's buttons, the page cache's memory
 * bound, and StrokeLayout's page and line breaks. Loading, saving and exporting finish later, so
 * the tests poll with waitFor. Expected page counts come from StrokeLayout.paginate over the same
 * strokes at the curl view's real size. The helpers share one note file, walk.bin, which is
 * written with 22 strokes only when absent.
 */
package cn.obvarel.live.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.util.LruCache;
import android.view.MotionEvent;
import android.widget.SeekBar;

import cn.obvarel.live.AnotherWriter;
import cn.obvarel.live.AppTest;
import cn.obvarel.live.R;
import cn.obvarel.live.StorageDirs;
import cn.obvarel.live.activity.BrowseOrEditActivity;
import cn.obvarel.live.handwrite.model.Stroke;
import cn.obvarel.live.handwrite.model.StrokeLayout;
import cn.obvarel.live.handwrite.model.StrokeParser;
import cn.obvarel.live.handwrite.model.StrokeResult;
import cn.obvarel.live.handwrite.model.StrokeType;

import curl.CurlView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Leafing through a note, editing it from there, and exporting it. */
public class BrowserTest extends AppTest {
    /**
     * Both fields are set by open() and read by the tests that follow it.
     */
    private BrowseOrEditActivity activity;
    private File note;

    /** A thick line of ink filling a word. */
    private static Stroke word() {
        Stroke word = StrokeParser.create(StrokeType.HANDWRITEWORD);
        // Read as x,y pairs, these are four points at height 0.5 running from x 0 to x 1, a level
        // line across the word.
        word.points.add(new float[]{0, 0.5f, 0.3f, 0.5f, 0.6f, 0.5f, 1, 0.5f});
        word.strokeSize = 6;
        return word;
    }

    /** A word, enough line breaks to fill a page, and a word on the next page. */
    private List<Stroke> twoPages() {
        // The result is 22 strokes in all (1 word, 20 breaks, 1 word), the count every test waits
        // for once loading is done.
        List<Stroke> words = new ArrayList<>(Arrays.asList(word()));
        for (int i = 0; i < 20; i++) {
            words.add(StrokeParser.create(StrokeType.BREAKLINE));
        }
        words.add(word());
        return words;
    }

    /**
     * Opens the shared note in a fresh activity and returns whatever fragment sits in
     * R.id.container.
     */
    private <T> T open(Intent intent) throws Exception {
        note = new File(StorageDirs.getNotesDir(), "walk.bin");
        // The file is written only when absent, so the page test deletes it first to start from
        // these 22 strokes.
        if (!note.exists()) {
            StrokeParser.write(note, twoPages());
        }
        activity = Robolectric.buildActivity(BrowseOrEditActivity.class, intent).setup().get();
        // This is an unchecked cast: the caller's variable picks BrowserFragment or
        // EditorFragment, and a wrong pick fails with ClassCastException at the caller.
        return (T) activity.getFragmentManager().findFragmentById(R.id.container);
    }

    private static Bitmap shot(android.view.View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Only the low byte of each ARGB pixel, its blue channel, is read over rows top to bottom-1.
     * Black ink gives 0 and counts; white paper gives 255 and does not.
     */
    private static int dark(Bitmap page, int top, int bottom) {
        int count = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < page.getWidth(); x++) {
                count += (page.getPixel(x, y) & 0xFF) < 100 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void aNoteIsLaidOutInPagesThatTheBarAndTouchTurn() throws Exception {
        new File(StorageDirs.getNotesDir(), "walk.bin").delete();
        // The note arrives here as a file Uri with ACTION_VIEW, while the other tests pass it as
        // an sf_load_file extra.
        final BrowserFragment browser = open(new Intent(Intent.ACTION_VIEW,
                Uri.fromFile(new File(StorageDirs.getNotesDir(), "walk.bin"))));
        // A seek bar max above 1 shows the layout has placed the last word on a later page.
        waitFor(() -> browser.pageModel.getStrokes().size() == 22 && browser.pageSeekBar.getMax() > 1);
        float margin = activity.getResources().getDimension(R.dimen.activity_horizontal_margin);
        // The expected layout uses the curl view's width less the horizontal margin on each side,
        // and its full height.
        StrokeResult pages = StrokeLayout.paginate(twoPages(), browser.curlView.getWidth() - 2 * margin,
                browser.curlView.getHeight(), AnotherWriter.lineHeight, false);
        assertEquals(pages.pageCount, browser.pageSeekBar.getMax());
        // The bar counts pages from 1, so its max equals the page count.
        assertEquals(1, browser.pageSeekBar.getMin());
        int line = (int) AnotherWriter.lineHeight;
        // The first line of the first page must show ink, meaning more than 50 dark pixels within
        // the top line's height.
        waitFor(() -> dark(shot(browser.curlView), 0, line) > 50);
        Bitmap first = shot(browser.curlView);
        assertTrue("the page count is drawn at the bottom",
                dark(first, first.getHeight() - line, first.getHeight()) + countGrey(first) > 0);
        SeekBar bar = browser.pageSeekBar;
        // The seek bar listener is driven directly, like a user drag: first progress 2, then the
        // release.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 2, true);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Progress 2 is the second page, so its index is 1, because the bar is 1-based and the
        // index 0-based.
        assertEquals(1, browser.getCurrentPageIndex());
        long t = SystemClock.uptimeMillis();
        // A press at x 10 and a release at x 200 on the same row form a rightward swipe, which
        // turns back to page index 0.
        browser.curlView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        browser.curlView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 100, 0));
        assertEquals(0, browser.getCurrentPageIndex());
    }

    /**
     * Counts mid-grey pixels, whose blue byte lies strictly between 100 and 200, in the bottom 40
     * rows. Neither dark() nor white paper counts these pixels. On a bitmap under 40 rows high, y
     * starts negative and getPixel throws.
     */
    private static int countGrey(Bitmap page) {
        int count = 0;
        for (int y = page.getHeight() - 40; y < page.getHeight(); y++) {
            for (int x = 0; x < page.getWidth(); x++) {
                int c = page.getPixel(x, y) & 0xFF;
                count += c > 100 && c < 200 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void editingFromTheBrowserUpdatesItsPages() throws Exception {
        final BrowserFragment browser = open(new Intent().putExtra("sf_load_file",
                new File(StorageDirs.getNotesDir(), "walk.bin")));
        waitFor(() -> browser.pageModel.getStrokes().size() == 22);
        activity.findViewById(R.id.edit).performClick();
        // Robolectric only records the intent the edit button starts, so the second activity is
        // built from it by hand.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        BrowseOrEditActivity second = Robolectric.buildActivity(BrowseOrEditActivity.class, edit).setup().get();
        EditorFragment editor = (EditorFragment) second.getFragmentManager().findFragmentById(R.id.container);
        assertEquals(22, editor.editorSurface.getWords().size());
        // The space button adds one stroke, taking the count from 22 to 23.
        second.findViewById(R.id.spaceBtn).performClick();
        shadowOf(second).clickMenuItem(R.id.saveFile);
        // The save must both finish in the editor and show up in the first activity's browser,
        // which is still open and was never reopened.
        waitFor(() -> editor.saved && browser.pageModel.getStrokes().size() == 23);
        assertEquals(23, StrokeParser.read(note, null).size());
    }

    private Bitmap exported() throws Exception {
        final File png = new File(StorageDirs.getExportDir(), "walk.png");
        // The wait needs both the PNG on disk and a showing success dialog before the file is
        // decoded.
        waitFor(() -> png.exists() && ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return BitmapFactory.decodeFile(png.getPath());
    }

    @Test
    public void theBrowserExportsAllPagesAsOnePng() throws Exception {
        final BrowserFragment browser = open(new Intent().putExtra("sf_load_file",
                new File(StorageDirs.getNotesDir(), "walk.bin")));
        waitFor(() -> browser.pageModel.getStrokes().size() == 22);
        shadowOf(activity).clickMenuItem(R.id.broswerExport);
        Bitmap png = exported();
        int width = browser.curlView.getWidth();
        int height = browser.curlView.getHeight();
        int margin = (int) activity.getResources().getDimension(R.dimen.margin);
        // This paginates at the curl view's full width, whereas the page test subtracts the
        // horizontal margins.
        int pages = StrokeLayout.paginate(twoPages(), width, height, AnotherWriter.lineHeight, false).pageCount;
        // Pages are stacked vertically: for example, a 320×480 view with a 16 px margin and 2
        // pages gives a 352×960 PNG.
        assertEquals(Arrays.asList(width + 2 * margin, height * pages), Arrays.asList(png.getWidth(), png.getHeight()));
        int line = (int) AnotherWriter.lineHeight;
        // Scanning starts at row 2, and the first page's top line must carry the first word's ink.
        assertTrue("words show as ink", dark(png, 2, line) > 50);
        // The last page's band runs from height × (pages − 1) to the bottom, and the second word
        // must be drawn in it.
        assertTrue("on the last page too", dark(png, height * (pages - 1) + 2, height * pages) > 50);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        File unwritable = new File(StorageDirs.getExportDir(), "walk.png");
        // A directory under the PNG's name makes opening it for writing fail.
        unwritable.delete();
        unwritable.mkdir();
        shadowOf(activity).clickMenuItem(R.id.broswerExport);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.export_failed)));
        // The latest dialog is still the one from the first export, so a failed write shows only
        // the toast.
        assertSame("no success dialog for a failed write", shown, ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * hdpi is 1.5 px per dp, so the screen is 540×960 px, and an ARGB_8888 bitmap of that size
     * takes 540 × 960 × 4 = 2,073,600 bytes. Two pages therefore cannot both stay within 2 MB
     * (2,097,152 bytes).
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-hdpi")
    public void leafedPagesKeepTheirCacheWithinATenthOfTheMemoryClass() throws Exception {
        // A memory class of 20 MB leaves 2 MB for the pages, each about 1.9 MB on this screen.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryClass(20);
        // The memory class set above runs after AppTest's @Before, so 20 replaces its 128 for this
        // test only.
        final BrowserFragment browser = open(new Intent().putExtra("sf_load_file",
                new File(StorageDirs.getNotesDir(), "walk.bin")));
        waitFor(() -> browser.pageModel.getStrokes().size() == 22);
        // Reflection reaches the curl view's private provider and its bitmapCache; these names
        // must match the declared fields.
        Object provider = field(CurlView.class, browser.curlView, "provider");
        final LruCache<Integer, Bitmap> cache = (LruCache<Integer, Bitmap>) field(provider.getClass(), provider, "bitmapCache");
        // A page counts only once the cache holds it as an ARGB_8888 bitmap.
        waitFor(() -> cache.get(0) != null && cache.get(0).getConfig() == Bitmap.Config.ARGB_8888);
        browser.curlView.setCurrentIndex(1);
        waitFor(() -> cache.get(1) != null && cache.get(1).getConfig() == Bitmap.Config.ARGB_8888);
        long bytes = 0;
        // snapshot() returns a copy of the entries, so summing them does not change the cache's
        // access order.
        for (Bitmap page : cache.snapshot().values()) {
            bytes += page.getByteCount();
        }
        assertTrue(bytes + " bytes", bytes > 0 && bytes <= 2 * 1024 * 1024);
    }

    /**
     * getDeclaredField finds only fields declared on that exact class, not inherited ones, so type
     * must be the declaring class.
     */
    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void theEditorExportsSavedWordsAtOnceAndSavesOthersFirst() throws Exception {
        // A plain intent with no note opens the editor with empty content.
        final EditorFragment editor = open(new Intent());
        shadowOf(activity).clickMenuItem(R.id.editorExport);
        // idle() runs any main-thread work the click posted, so the toast is in place before it is
        // read.
        idle();
        assertEquals(activity.getString(R.string.content_is_empty), ShadowToast.getTextOfLatestToast());
        // One stroke from the enter button makes the content non-empty, so this export must save
        // before it writes the PNG.
        activity.findViewById(R.id.enterBtn).performClick();
        shadowOf(activity).clickMenuItem(R.id.editorExport);
        waitFor(() -> editor.saved && ShadowAlertDialog.getLatestAlertDialog() != null);
        String name = editor.getBaseName();
        assertTrue(new File(StorageDirs.getExportDir(), name + ".png").exists());
        // The time is recorded after the first save, and then the file is backdated to 1000 ms
        // after the epoch.
        long written = editor.currentFile.lastModified();
        new File(StorageDirs.getExportDir(), name + ".png").delete();
        editor.currentFile.setLastModified(1000);
        shadowOf(activity).clickMenuItem(R.id.editorExport);
        waitFor(() -> new File(StorageDirs.getExportDir(), name + ".png").exists());
        // A second save would have moved the time past 1000.
        assertEquals("saved and unmodified: no second save", 1000, editor.currentFile.lastModified());
        // A written time above 1000 shows the first export really saved, so an unchanged 1000
        // means no further save took place.
        assertTrue(written > 1000);
    }

    @Test
    public void theSuccessDialogSharesViewsOrSaysNothingCanTakeIt() throws Exception {
        final EditorFragment editor = open(new Intent());
        activity.findViewById(R.id.spaceBtn).performClick();
        shadowOf(activity).clickMenuItem(R.id.editorExport);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        // Nothing is registered to handle this button's intent, so the result must be the
        // activity_not_found toast.
        done.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(activity.getString(R.string.activity_not_found), ShadowToast.getTextOfLatestToast());
        ComponentName sharer = new ComponentName("test.sharer", "test.sharer.Take");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(sharer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "image/png");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(sharer, filter);
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The started intent carries the share inside EXTRA_INTENT, as a chooser intent does.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(Uri.fromFile(new File(StorageDirs.getExportDir(), editor.getBaseName() + ".png")),
                shared.getParcelableExtra(Intent.EXTRA_STREAM));
        // Clicking a button closed the dialog, so it is shown again before the positive button is
        // tried.
        done.show();
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(done.isShowing());
    }

    @Test
    public void pagesBreakAfterTheLastWordThatFits() {
        // The list holds 12 strokes, indices 0 to 11: ten spaces, a line break, then one wide
        // word.
        List<Stroke> words = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            words.add(StrokeParser.create(StrokeType.SPACE));
        }
        words.add(StrokeParser.create(StrokeType.BREAKLINE));
        Stroke wide = word();
        wide.aspect = 9;
        words.add(wide);
        float space = words.get(0).getWidth();
        float line = AnotherWriter.lineHeight;
        // A width of 4 spaces plus 1 px takes 4 spaces a line, and a height of 2 lines plus 1 px
        // takes 2 lines.
        StrokeResult pages = StrokeLayout.paginate(words, space * 4 + 1, line * 2 + 1, line, false);
        assertEquals("4 spaces a line, 2 lines a page, the wide word cut to its own line", 2, pages.pageCount);
        assertEquals(Arrays.asList(0, 7), pages.pageBreaks);
        assertEquals(12, pages.lastIndex);
        // Indices 8 to 12 hold spaces 8 and 9, the break and the wide word, which together take
        // two lines.
        assertEquals(2, StrokeLayout.lines(words, 8, 12, space * 4 + 1, line, 1000).size());
        // Passing true as the last argument lays the same strokes out on a single page.
        assertEquals(1, StrokeLayout.paginate(words, space * 4 + 1, line * 2 + 1, line, true).pageCount);
    }
}
