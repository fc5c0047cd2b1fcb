/*
 * Robolectric tests that launch BrowseOrEditActivity with its default intent and drive the editor
 * the way a user would. start fetches the EditorFragment from the container, along with its
 * surface and handwriting view. The helpers touch, write and click dispatch synthetic events, then
 * run posted work with the inherited idle and later before anything is checked. write builds on
 * touch: it draws a short zigzag and waits past the writer's finish time, so the ink is committed
 * as a word. Each test reads the outcome back through the surface's word list, its cursor position
 * and the page labels.
 */
package cn.obvarel.live.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.obvarel.live.AppTest;
import cn.obvarel.live.R;
import cn.obvarel.live.activity.BrowseOrEditActivity;
import cn.obvarel.live.handwrite.draw.EditorSurfaceView;
import cn.obvarel.live.handwrite.model.Stroke;
import cn.obvarel.live.handwrite.model.StrokeParser;
import cn.obvarel.live.handwrite.model.StrokeType;
import cn.obvarel.live.handwrite.writer.HandwritePatchView;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The editor as a user runs it, from the launcher. */
public class EditorTest extends AppTest {
    /**
     * Each of these fields is reassigned by start before every test, so no state carries over
     * between tests.
     */
    private BrowseOrEditActivity activity;
    private EditorFragment editor;
    private EditorSurfaceView surface;
    private HandwritePatchView writer;

    @Before
    public void start() {
        // setup() runs the activity through create, start and resume, so the fragment and its
        // views exist when the next lines look them up.
        activity = Robolectric.buildActivity(BrowseOrEditActivity.class).setup().get();
        editor = (EditorFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        surface = editor.editorSurface;
        // The cast exposes getters the tests need, such as getWriteFinishTime, getPatchHeight and
        // getPatchLines.
        writer = (HandwritePatchView) editor.writer;
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both "now", and the meta state is 0. Every event is built
        // fresh and recycled right after dispatch, so the view must not hold on to it.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A line of ink from (x, y) 60 px to the right, then the write-finish time. */
    private void write(float x, float y) {
        touch(writer, MotionEvent.ACTION_DOWN, x, y);
        // Six moves step 10 px to the right while y alternates between y+8 and y. For example, i=1
        // gives (x+10, y+8) and i=6 gives (x+60, y), so the up event repeats the last point.
        for (int i = 1; i <= 6; i++) {
            touch(writer, MotionEvent.ACTION_MOVE, x + 10 * i, y + (i % 2) * 8);
        }
        touch(writer, MotionEvent.ACTION_UP, x + 60, y);
        // Waiting 50 ms beyond the writer's own finish time lets the delayed commit run, which
        // turns the stroke into a word before the caller asserts.
        later(writer.getWriteFinishTime() + 50);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private List<Stroke> words() {
        return surface.getWords();
    }

    @Test
    public void handwritingBecomesAWordAtTheCursor() {
        // Starting 30 px left of centre keeps the 60 px line centred on the writer, 60 px above
        // its bottom edge.
        write(writer.getWidth() / 2f - 30, writer.getHeight() - 60);
        assertEquals(1, words().size());
        assertEquals(StrokeType.HANDWRITEWORD, words().get(0).getType());
        // After one word is committed, the cursor sits at 1, just behind it.
        assertEquals(1, surface.getCurPosition());
        assertEquals("Page 1 of 1", text(R.id.pages));
        // The whole surface is rendered into an offscreen bitmap so that the drawn ink can be
        // counted.
        Bitmap page = Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888);
        surface.draw(new Canvas(page));
        int ink = 0;
        // The scan covers the word's width and height measured from the page origin, so the check
        // relies on the first word being laid out at the top-left corner.
        for (int x = 0; x < words().get(0).getWidth(); x++) {
            for (int y = 0; y < words().get(0).getHeight(); y++) {
                // & 0xFF keeps the blue byte of the ARGB pixel. Any pixel whose blue value is
                // under 128 counts as dark ink.
                ink += (page.getPixel(x, y) & 0xFF) < 128 ? 1 : 0;
            }
        }
        assertTrue("the word is drawn on the page", ink > 10);
    }

    @Test
    public void keysTypeAtTheCursorAndRepeatWhileHeld() {
        click(R.id.spaceBtn);
        click(R.id.enterBtn);
        assertEquals(Arrays.asList(StrokeType.SPACE, StrokeType.BREAKLINE),
                Arrays.asList(words().get(0).getType(), words().get(1).getType()));
        // With the cursor at 1 the space is behind it, so delete removes the space and only the
        // break line is left.
        surface.wordEditor.setCursor(1);
        click(R.id.delBtn);
        assertEquals(1, words().size());
        assertEquals(StrokeType.BREAKLINE, words().get(0).getType());
        View space = activity.findViewById(R.id.spaceBtn);
        // Holding for 700 ms and then releasing must yield more than ten spaces. The extra 200 ms
        // afterwards must add none, which shows the repeat stops on release.
        touch(space, MotionEvent.ACTION_DOWN, 5, 5);
        later(700);
        touch(space, MotionEvent.ACTION_UP, 5, 5);
        later(50);
        int held = words().size();
        assertTrue("holding space repeats it", held > 10);
        later(200);
        assertEquals(held, words().size());
    }

    @Test
    public void aTapMovesTheCursorToTheTappedWord() {
        // Three equal-width spaces are inserted at the start. w is the width of one space, so x =
        // w+2 and x = 2w-2 both land inside the second space.
        surface.wordEditor.insert(0, Arrays.asList(StrokeParser.create(StrokeType.SPACE),
                StrokeParser.create(StrokeType.SPACE), StrokeParser.create(StrokeType.SPACE)));
        int w = words().get(0).getWidth();
        touch(writer, MotionEvent.ACTION_DOWN, w + 2, 5);
        touch(writer, MotionEvent.ACTION_UP, w + 2, 5);
        later(400);
        // A tap 2 px into the second word is in its left half, so the cursor moves in front of it,
        // to 1. The later tap 2 px from its right edge moves the cursor behind it, to 2.
        assertEquals("left half of the second word", 1, surface.getCurPosition());
        touch(writer, MotionEvent.ACTION_DOWN, w + w - 2, 5);
        touch(writer, MotionEvent.ACTION_UP, w + w - 2, 5);
        later(400);
        assertEquals("right half of the second word", 2, surface.getCurPosition());
        // The word count is unchanged, which shows the taps were not turned into ink.
        assertEquals(3, words().size());
    }

    @Test
    public void fullPagesBeginANewPageAndThePageButtonsTurnThem() {
        // The quotient is truncated to whole rows. For example, a height of 800 and a break height
        // of 50 give 16 rows, and the loop then clicks enter 17 times, one more than fits on a
        // page.
        int lines = (int) (surface.getHeight() / (float) StrokeParser.create(StrokeType.BREAKLINE).getHeight());
        for (int i = 0; i <= lines; i++) {
            click(R.id.enterBtn);
        }
        assertEquals("Page 2 of 2", text(R.id.pages));
        // Both button sets, the plain one and the one suffixed 1, drive a single page state, and
        // both labels show it.
        click(R.id.prevPageBtn);
        assertEquals("Page 1 of 2", text(R.id.pages));
        assertEquals("Page 1 of 2", text(R.id.pages1));
        click(R.id.nextPageBtn1);
        assertEquals("Page 2 of 2", text(R.id.pages));
        // Next on the last page leaves the page unchanged.
        click(R.id.nextPageBtn);
        assertEquals("the last page stays", "Page 2 of 2", text(R.id.pages));
    }

    @Test
    public void modeButtonsSwitchThePanelsAndMoreTogglesTheExtras() {
        // In the assertions, the handwrite button hides the writer and its panel and shows the
        // scrawl panel. The scrawl button reverses this.
        click(R.id.handwrite);
        later(400);
        assertEquals(View.GONE, writer.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.handwritePanel).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scrawlPanel).getVisibility());
        click(R.id.more1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scrawlPanelExtra).getVisibility());
        click(R.id.scrawl);
        later(400);
        assertEquals(View.VISIBLE, writer.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.handwritePanel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.scrawlPanel).getVisibility());
        assertEquals("a mode button closes the extras", View.GONE,
                activity.findViewById(R.id.scrawlPanelExtra).getVisibility());
        click(R.id.more);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.handwritePanelExtra).getVisibility());
        click(R.id.more);
        assertEquals(View.GONE, activity.findViewById(R.id.handwritePanelExtra).getVisibility());
    }

    private PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void wordStyleSettingsApplyToNewWordsAndAreStored() {
        click(R.id.wordPaletteBtn);
        ViewGroup palette = (ViewGroup) popup().getContentView();
        // Descends through first children until child 1 of a group has a ColorDrawable background,
        // which marks the row of colour swatches.
        while (!(palette.getChildAt(1).getBackground() instanceof android.graphics.drawable.ColorDrawable)) {
            palette = (ViewGroup) palette.getChildAt(0);
        }
        int color = ((android.graphics.drawable.ColorDrawable) palette.getChildAt(1).getBackground()).getColor();
        palette.getChildAt(1).performClick();
        click(R.id.patchFontSize);
        ((SeekBar) ((ViewGroup) popup().getContentView()).getChildAt(1)).setProgress(130);
        click(R.id.patchFontStrokeWidth);
        ((SeekBar) ((ViewGroup) popup().getContentView()).getChildAt(1)).setProgress(4);
        click(R.id.patchLinesEnableBtn);
        // Patch rows share the smaller of the patch height and the view height. They are stacked
        // up from the bottom, so top is the first row's upper edge.
        float rowHeight = Math.min(writer.getPatchHeight(), writer.getHeight()) / (float) writer.getPatchLines();
        float top = writer.getHeight() - rowHeight * writer.getPatchLines();
        float x = writer.getWidth() / 2f - 30;
        // This stroke runs through the middle of the first row and gets no wait of its own. The
        // write below adds a stroke in the middle of the third row, and each row's ink must end up
        // as its own word.
        touch(writer, MotionEvent.ACTION_DOWN, x, top + rowHeight / 2);
        touch(writer, MotionEvent.ACTION_MOVE, x + 40, top + rowHeight / 2 + 5);
        touch(writer, MotionEvent.ACTION_UP, x + 60, top + rowHeight / 2);
        write(x, top + rowHeight * 2.5f);
        assertEquals("a word per patch row", 2, words().size());
        Stroke word = words().get(0);
        // The colour is stored as #RRGGBB in upper-case hex, with the alpha byte masked off.
        assertEquals(String.format("#%06X", 0xFFFFFF & color), word.color);
        assertEquals(1.5f, word.scale, 0.001f);
        assertEquals(5, word.strokeSize);
        android.content.SharedPreferences prefs = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
        assertEquals(150, prefs.getInt("word_size", 0));
        assertEquals(5, prefs.getInt("word_stroke_size", 0));
    }

    @Test
    public void deletingAtTheStartDoesNothing() {
        click(R.id.spaceBtn);
        // At position 0 there is nothing behind the cursor, so delete must change neither the
        // words nor the cursor.
        surface.wordEditor.setCursor(0);
        click(R.id.delBtn);
        assertEquals(1, words().size());
        assertEquals(0, surface.getCurPosition());
    }
}
