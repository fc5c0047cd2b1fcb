/*
 * Draws a range of words line by line onto a canvas the caller sets. Callers fill the fields, call
 * setRange, then run; prepare lays the range out with StrokeLayout, limited to the height in page
 * mode and otherwise unlimited, and run calls prepare itself when no lines are laid out. Each word
 * sits on its line's bottom, the selected word gets a grey box, and the caret's place is found
 * while the words are drawn.
 */
package cn.obvarel.live.handwrite.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import cn.obvarel.live.handwrite.model.Stroke;
import cn.obvarel.live.handwrite.model.StrokeLayout;
import cn.obvarel.live.handwrite.model.StrokeSet;

import java.util.List;

/**
 * Draws words on a canvas from the start of its range towards the end: in page mode on a white
 * page of the set height, with the background bitmap behind them, until the page is full.
 */
public class PageRenderer implements Runnable {
    private final List<Stroke> strokes;
    private Bitmap background;
    public Canvas canvas;
    public int width;
    private int height;
    public int startX;
    public int startY;
    public float scrollY;
    public boolean pageMode;
    public boolean showCursor;
    public boolean showLines;
    /**
     * -1 selects nothing, as no word index is negative.
     */
    public int selectedIndex = -1;
    private int start;
    private int end;
    /**
     * -1, or any index before start, hides the caret.
     */
    private int cursor = -1;
    private List<LineInfo> lines;

    public PageRenderer(List<Stroke> strokes) {
        this.strokes = strokes;
    }

    public PageRenderer(List<Stroke> strokes, Bitmap background, Canvas canvas, int width,
                        int height, int selectedIndex, float scrollY) {
        this(strokes);
        this.background = background;
        this.canvas = canvas;
        this.width = width;
        this.height = height;
        this.selectedIndex = selectedIndex;
        this.scrollY = scrollY;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setBackground(Bitmap background) {
        this.background = background;
    }

    /** The words [start, end) and the cursor index (-1 for none). */
    public void setRange(int start, int end, int cursor) {
        this.start = start;
        // end is clipped to the word count, e.g. 50 with 42 words gives 42; start is used as
        // given.
        this.end = Math.min(end, strokes.size());
        this.cursor = cursor;
        // Dropping the lines makes run lay out the new range.
        lines = null;
    }

    /** Lays the range out in lines. */
    public PageRenderer prepare() {
        lines = StrokeLayout.lines(strokes, start, end, width, StrokeSet.getLayoutStyle(),
                pageMode ? height : Float.MAX_VALUE);
        return this;
    }

    @Override
    public void run() {
        if (lines == null) {
            prepare();
        }
        if (pageMode) {
            canvas.drawColor(Color.WHITE);
        }
        if (background != null) {
            canvas.drawBitmap(background, startX, startY, null);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.LTGRAY);
        // If no drawn position matches the cursor, the caret stays at the top left with the layout
        // style's height.
        float caretX = startX;
        float caretTop = startY - scrollY;
        float caretHeight = StrokeSet.getLayoutStyle();
        for (LineInfo line : lines) {
            float top = startY + line.origin.y - scrollY;
            float bottom = top + line.height;
            float x = startX + line.origin.x;
            for (int i = line.startIndex; i < line.endIndex; i++) {
                Stroke word = strokes.get(i);
                // Both the advance and the highlight are capped at the page width.
                int w = Math.min(word.getWidth(), width);
                if (i == selectedIndex) {
                    canvas.drawRect(x, top, x + w, bottom, paint);
                }
                if (i == cursor) {
                    caretX = x;
                    caretTop = top;
                    caretHeight = line.height;
                }
                // Words are aligned on the line's bottom, so shorter words sit lower.
                word.draw(canvas, x, bottom - word.getHeight());
                x += w;
            }
            if (showLines) {
                canvas.drawLine(startX, bottom, startX + width, bottom, paint);
            }
            // For a cursor after a line's last word, a zero-width line break puts the caret at the
            // start of the next line, at this line's bottom; otherwise it goes right after the
            // last word.
            if (cursor == line.endIndex) {
                boolean broken = line.endIndex > line.startIndex
                        && strokes.get(line.endIndex - 1).getWidth() == 0;
                caretX = broken ? startX : x;
                caretTop = broken ? bottom : top;
                caretHeight = line.height;
            }
        }
        if (showCursor && cursor >= start) {
            paint.setColor(Color.BLUE);
            paint.setStrokeWidth(2);
            canvas.drawLine(caretX, caretTop, caretX, caretTop + caretHeight, paint);
        }
    }
}
