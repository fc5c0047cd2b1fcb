/*
 * Shows one page of words with a caret over a bitmap that the finger draws on. RichWordHelper owns
 * the word list and the cursor: every edit calls refresh, which finds the page holding the cursor,
 * lays that page out into pageLayout and reports the counts to the EditCallback; onDraw then
 * renders from pageLayout's first line over the scrawl. onSizeChanged creates the scrawl bitmap
 * and gives the helper its page size, so refresh does nothing until the view has been measured.
 * onTouchEvent draws segments between successive touch points into the scrawl, under the view's
 * lock that the other scrawl methods also take.
 */
package cn.obvarel.live.handwrite.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import cn.obvarel.live.handwrite.EditCallback;
import cn.obvarel.live.handwrite.model.Stroke;
import cn.obvarel.live.handwrite.model.StrokeLayout;
import cn.obvarel.live.handwrite.model.StrokeSet;
import cn.obvarel.live.handwrite.pen.PenType;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's page: the words of the page in view with the cursor, over one scrawl bitmap that
 * the finger draws on with the scrawl pen.
 */
public class EditorSurfaceView extends View {
    public final RichWordHelper wordEditor = new RichWordHelper();
    public PageLayout pageLayout = new PageLayout();
    /**
     * Set when a segment is drawn or a stored page is shown, cleared by clearScrawl; tells whether
     * the scrawl holds anything.
     */
    public boolean hasScrawl;
    public final Paint scrawlPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public PenType scrawlPenType = PenType.PENCIL;
    private EditCallback callback;
    /**
     * scrawl and scrawlCanvas are replaced together in onSizeChanged and nulled together in
     * release, both under this view's lock.
     */
    private Bitmap scrawl;
    private Canvas scrawlCanvas;
    /**
     * Pixel widths, converted from dp by the setters below.
     */
    private float scrawlWidth;
    private float minWidth;
    private float maxWidth;
    /**
     * The previous touch point and its event time: the start of the next segment and the base for
     * the pen's speed.
     */
    private float lastX;
    private float lastY;
    private long lastTime;

    public EditorSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrawlPaint.setColor(Color.BLACK);
        scrawlPaint.setStyle(Paint.Style.STROKE);
        scrawlPaint.setStrokeCap(Paint.Cap.ROUND);
        // Defaults in dp: the pencil at 3, the pen between 3 and 6.
        setScrawlWidth(3);
        setMinWidth(3);
        setMaxWidth(6);
    }

    /**
     * The words with the cursor and the page in view. Every change lays the page out again and
     * keeps the cursor's page in view.
     */
    public final class RichWordHelper extends StrokeSet {
        /**
         * Index before which the next word goes, from 0 to the word count; setCursor clamps it,
         * insert and deleteWord move it directly.
         */
        public int cursor;

        public int size() {
            return strokes.size();
        }

        public List<Stroke> getItems() {
            // Returns a copy, so adding to or removing from the result leaves the words unchanged.
            return new ArrayList<>(strokes);
        }

        public Stroke getWord(int index) {
            return index >= 0 && index < strokes.size() ? strokes.get(index) : null;
        }

        public void setCursor(int index) {
            // Clamps to the words, e.g. 12 with 10 words gives 10 and -3 gives 0.
            cursor = Math.max(0, Math.min(index, strokes.size()));
            refresh();
        }

        public void insert(int index, Stroke word) {
            strokes.add(index, word);
            // The cursor ends after the inserted word, so repeated inserts at the cursor keep
            // their order.
            cursor = index + 1;
            refresh();
        }

        public void insert(int index, List<Stroke> words) {
            strokes.addAll(index, words);
            // E.g. 3 words inserted at 5 leave the cursor at 8.
            cursor = index + words.size();
            refresh();
        }

        /** Deletes the word before the cursor; at the start nothing happens. */
        public void deleteWord() {
            if (cursor > 0) {
                // The pre-decrement removes the word just before the cursor and moves the cursor
                // onto its slot: cursor 4 removes index 3 and becomes 3.
                strokes.remove(--cursor);
                refresh();
            }
        }

        /**
         * goToPage ignores pages out of range, so this does nothing on the first page and nextPage
         * nothing on the last.
         */
        public void prevPage() {
            goToPage(currentPage - 1);
        }

        public void nextPage() {
            goToPage(currentPage + 1);
        }

        /** Empties the words and the scrawl. */
        public void clear() {
            strokes.clear();
            cursor = 0;
            clearScrawl();
            refresh();
        }

        private void goToPage(int page) {
            if (page >= 0 && page < pages.size()) {
                currentPage = page;
                // Moving the cursor to the end of the target page keeps refresh on that page
                // instead of jumping back to the old cursor's page.
                cursor = pageEnd(page);
                refresh();
            }
        }

        /**
         * A page ends where the next one starts; the last page ends at the word count.
         */
        private int pageEnd(int page) {
            return page + 1 < pages.size() ? pageStart(page + 1) : strokes.size();
        }

        /** Lays the pages out again and tells the callback. */
        public void refresh() {
            // Before the first size change there is no page to lay out; onSizeChanged calls
            // refresh once the size is known.
            if (pageWidth <= 0 || pageHeight <= 0) {
                return;
            }
            setPage(currentPage);
            // When the cursor has left the current page, the last page whose start is at or before
            // it is taken, e.g. starts 0, 40 and 85 with cursor 50 give page 1.
            if (cursor < pageStart(currentPage) || cursor > pageEnd(currentPage)) {
                for (int page = 0; page < pages.size(); page++) {
                    if (pageStart(page) <= cursor) {
                        currentPage = page;
                    }
                }
            }
            // Lays out from the page's first word with the page height as the limit, and swaps the
            // finished layout in at once.
            PageLayout layout = new PageLayout();
            layout.lines = StrokeLayout.lines(strokes, pageStart(currentPage), strokes.size(),
                    pageWidth, getLayoutStyle(), pageHeight);
            layout.words = strokes;
            layout.maxWordWidth = (int) pageWidth;
            // With no lines the page is empty and both ends fall on its start.
            layout.itemCount = layout.endIndex = layout.lines.isEmpty() ? pageStart(currentPage)
                    : layout.lines.get(layout.lines.size() - 1).endIndex;
            // The loop leaves contentHeight at the bottom of the last line.
            for (LineInfo line : layout.lines) {
                layout.contentHeight = line.origin.y + line.height;
            }
            pageLayout = layout;
            invalidate();
            if (callback != null) {
                // The page is reported from 1: currentPage 0 is page 1.
                callback.onPageChanged(strokes.size(), pages.size(), currentPage + 1);
            }
        }
    }

    public RichWordHelper getRichWordHelper() {
        return wordEditor;
    }

    public void setWords(List<Stroke> words) {
        wordEditor.setStrokes(words);
        // Setting the old cursor again clamps it to the new word count and lays the pages out.
        wordEditor.setCursor(wordEditor.cursor);
    }

    public List<Stroke> getWords() {
        return wordEditor.getStrokes();
    }

    public void setCurPosition(int position) {
        wordEditor.setCursor(position);
    }

    public int getCurPosition() {
        return wordEditor.cursor;
    }

    public void setCallBack(EditCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        synchronized (this) {
            Bitmap old = scrawl;
            // The old scrawl is copied in at the top left, so growing keeps the drawing and
            // shrinking crops it.
            scrawl = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            scrawlCanvas = new Canvas(scrawl);
            if (old != null) {
                scrawlCanvas.drawBitmap(old, 0, 0, null);
            }
        }
        // The helper needs the size before refresh can lay anything out.
        wordEditor.pageWidth = w;
        wordEditor.pageHeight = h;
        wordEditor.refresh();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        PageRenderer renderer = new PageRenderer(wordEditor.getStrokes());
        renderer.canvas = canvas;
        renderer.width = getWidth();
        renderer.setHeight(getHeight());
        renderer.pageMode = true;
        renderer.showCursor = true;
        renderer.showLines = true;
        renderer.setBackground(scrawl);
        // Draws from the first word of the laid out page, or from the cursor when the page has no
        // lines, up to the word count.
        renderer.setRange(pageLayout.lines.isEmpty() ? wordEditor.cursor
                : pageLayout.lines.get(0).startIndex, wordEditor.size(), wordEditor.cursor);
        renderer.prepare().run();
    }

    /** Draws the scrawl: a pencil at the scrawl width, a pen thinner the faster it moves. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // A down only records the start point; every later event draws a segment from the last
        // point.
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            float width = scrawlWidth;
            if (scrawlPenType == PenType.PEN) {
                // Pixels per millisecond, the time kept at least 1 so two events in the same
                // millisecond do not divide by zero.
                float speed = (float) Math.hypot(x - lastX, y - lastY)
                        / Math.max(1, event.getEventTime() - lastTime);
                // The width falls linearly with speed down to minWidth: with 3 dp and 6 dp at
                // density 1, speed 0.5 gives 4.5 and speed 1 or more gives 3.
                width = Math.max(minWidth, maxWidth - speed * (maxWidth - minWidth));
            }
            scrawlPaint.setStrokeWidth(width);
            synchronized (this) {
                // Null before the first size change or after release; then the segment is skipped.
                if (scrawlCanvas != null) {
                    scrawlCanvas.drawLine(lastX, lastY, x, y, scrawlPaint);
                    hasScrawl = true;
                }
            }
            invalidate();
            if (callback != null) {
                callback.onEdit();
            }
        }
        lastX = x;
        lastY = y;
        lastTime = event.getEventTime();
        return true;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setScrawlWidth(float dp) {
        scrawlWidth = dp(dp);
    }

    public void setMinWidth(float dp) {
        minWidth = dp(dp);
    }

    public void setMaxWidth(float dp) {
        maxWidth = dp(dp);
    }

    public float getMinWidth() {
        return minWidth;
    }

    /** A chosen pen draws again after the eraser. */
    public void setScrawlPenType(PenType penType) {
        scrawlPenType = penType;
        scrawlPaint.setXfermode(null);
    }

    public void setScrawlPenColor(int color) {
        scrawlPaint.setColor(color);
        scrawlPaint.setXfermode(null);
    }

    /** Shows a stored scrawl page in place of the current one. */
    public synchronized void setScrawlBitmap(Bitmap bitmap) {
        // Cleared first so the stored page is not drawn over the previous scrawl; it is drawn at
        // the top left without scaling.
        clearScrawl();
        if (scrawlCanvas != null) {
            scrawlCanvas.drawBitmap(bitmap, 0, 0, null);
            hasScrawl = true;
        }
    }

    public synchronized void clearScrawl() {
        if (scrawl != null) {
            // Keeps the bitmap and its canvas and only empties the pixels.
            scrawl.eraseColor(Color.TRANSPARENT);
        }
        hasScrawl = false;
    }

    /** Redraws from any thread. */
    public void invalidateScrawl() {
        postInvalidate();
    }

    /** A copy of the scrawl on a transparent background, or null before the view has a size. */
    public synchronized Bitmap getTransparentSignatureBitmap() {
        // An immutable copy, so later drawing does not change it.
        return scrawl == null ? null : scrawl.copy(Bitmap.Config.ARGB_8888, false);
    }

    /**
     * After this, touches draw nothing and setScrawlBitmap does nothing until a size change makes
     * a new bitmap.
     */
    public synchronized void release() {
        callback = null;
        scrawl = null;
        scrawlCanvas = null;
    }
}
