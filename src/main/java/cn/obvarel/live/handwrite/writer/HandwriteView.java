/*
 * Records each touch line that starts inside the patch as x,y pairs and keeps it as ink, then
 * hands new ink to the parser once no line has started for writeFinishTime ms. A touch that begins
 * with no ink and never moves past the touch slop is not kept; while such a touch lasts, its
 * events also go to the gesture detector. Parsed words take the writer's colour, stroke size and
 * combined scale.
 */
package cn.obvarel.live.handwrite.writer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import cn.obvarel.live.AnotherWriter;
import cn.obvarel.live.handwrite.model.Stroke;
import cn.obvarel.live.handwrite.parser.HandwriteParser;
import cn.obvarel.live.handwrite.parser.common.OnParseFinishListener;
import cn.obvarel.live.handwrite.parser.common.ParseMode;
import cn.obvarel.live.handwrite.util.PathBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the ink written in its patch. writeFinishTime ms after the last line the parser turns
 * the ink into words in the writer's colour, stroke size and scale, and the listener gets them.
 * A tap without ink goes to the gesture listener.
 */
public class HandwriteView extends View {

    /**
     * Extra scale that finishWriting multiplies with the font scale for each word.
     */
    public static final class LineConfig {
        public float scale = 1.0f;

        public void setScale(float scale) {
            this.scale = scale;
        }
    }

    public final LineConfig lineConfig = new LineConfig();
    int writeFinishTime = 400;
    boolean autoClear = true;
    private final HandwriteParser parser;
    private ParseMode parseMode = ParseMode.FATEST;
    private OnParseFinishListener listener;
    private GestureDetector gestureDetector;
    private float fontScale = 1.0f;
    private int fontStrokeSize = 1;
    private String strokeColor = "#000000";
    /** The ink in view; lines before parsed are already words. */
    private final List<float[]> ink = new ArrayList<>();
    /**
     * How many lines at the front of ink the parser has already had; a later parse only takes
     * those after it.
     */
    private int parsed;
    /**
     * The line under the finger, grown as needed, with only lineLength floats used; null when no
     * line is being drawn or the touch began outside the patch.
     */
    private float[] line;
    private int lineLength;
    /**
     * True while the current touch began with no ink on screen and has not yet made a line.
     */
    private boolean tap;
    private final Paint inkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            finishWriting();
        }
    };

    public HandwriteView(Context context, Class<? extends HandwriteParser> parserClass) {
        super(context);
        try {
            // The parser class needs an accessible no-argument constructor; failure surfaces as
            // IllegalArgumentException from this constructor.
            parser = parserClass.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        inkPaint.setStyle(Paint.Style.STROKE);
        inkPaint.setStrokeCap(Paint.Cap.ROUND);
        inkPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /** Where ink is written: the whole view. */
    protected RectF getPatch() {
        return new RectF(0, 0, getWidth(), getHeight());
    }

    /** Rows of the patch that each make a word. */
    protected int getRows() {
        return 1;
    }

    public boolean isEnableWidth() {
        return true;
    }

    public void setOnParseFinishListener(OnParseFinishListener listener) {
        this.listener = listener;
    }

    public void setParseLevel(ParseMode mode) {
        parseMode = mode;
    }

    public void setSimpleOnGestureListener(GestureDetector.SimpleOnGestureListener gestureListener) {
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    public void setFontScale(float scale) {
        fontScale = scale;
    }

    public float getFontScale() {
        return fontScale;
    }

    public void setFontStrokeSize(int size) {
        fontStrokeSize = size;
    }

    public int getFontStrokeSize() {
        return fontStrokeSize;
    }

    public void setStrokeColor(String color) {
        strokeColor = color;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new line within writeFinishTime cancels the pending parse, so lines written in
                // quick succession are parsed together.
                removeCallbacks(finish);
                // Ink already parsed and left on screen (auto clear off) is dropped when the next
                // line starts.
                if (parsed > 0) {
                    ink.clear();
                    parsed = 0;
                }
                tap = ink.isEmpty();
                // Touches starting outside the patch draw nothing, though a tap there can still
                // reach the gesture detector.
                line = getPatch().contains(x, y) ? new float[64] : null;
                lineLength = 0;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (line != null) {
                    addPoint(x, y);
                    float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    boolean moved = false;
                    for (int i = 0; i < lineLength; i += 2) {
                        // A line counts as moved if any point lies farther than the touch slop
                        // from its first point.
                        moved |= Math.hypot(line[i] - line[0], line[i + 1] - line[1]) > slop;
                    }
                    // With ink already present even a dot is kept as part of the writing; only a
                    // still first touch is treated as a tap and adds nothing, so no parse is
                    // scheduled for it.
                    if (moved || !tap) {
                        float[] points = new float[lineLength];
                        System.arraycopy(line, 0, points, 0, lineLength);
                        ink.add(points);
                        tap = false;
                    }
                    line = null;
                }
                if (ink.size() > parsed) {
                    postDelayed(finish, writeFinishTime);
                }
                break;
        }
        // Adds the point for down and move; up already added its last point above, and after a
        // cancel line is null.
        if (line != null && event.getActionMasked() != MotionEvent.ACTION_UP) {
            addPoint(x, y);
        }
        if (tap && gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        invalidate();
        return true;
    }

    private void addPoint(float x, float y) {
        // Doubles when full: the first 64 floats hold 32 points, and the 33rd point grows the
        // array to 128.
        if (lineLength + 2 > line.length) {
            float[] bigger = new float[line.length * 2];
            System.arraycopy(line, 0, bigger, 0, lineLength);
            line = bigger;
        }
        line[lineLength++] = x;
        line[lineLength++] = y;
    }

    /** Hands the new ink to the parser and the words to the listener. */
    void finishWriting() {
        if (ink.size() == parsed) {
            return;
        }
        // Only the lines since the last parse go to the parser, measured against the current patch
        // and rows.
        List<Stroke> words = parser.parse(ink.subList(parsed, ink.size()), getPatch(), getRows(),
                isEnableWidth());
        for (Stroke word : words) {
            word.color = strokeColor;
            word.strokeSize = fontStrokeSize;
            // E.g. font scale 1.5 with line scale 2 gives words of scale 3.
            word.scale = fontScale * lineConfig.scale;
        }
        // Without auto clear the ink stays shown and is marked parsed, so it is neither parsed
        // again nor cleared until the next touch down.
        parsed = ink.size();
        if (autoClear) {
            ink.clear();
            parsed = 0;
        }
        invalidate();
        if (listener != null) {
            listener.onParseFinish(words);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        inkPaint.setColor(Color.parseColor(strokeColor));
        inkPaint.setStrokeWidth(fontStrokeSize * AnotherWriter.strokeWidth * 2);
        for (float[] points : ink) {
            canvas.drawPath(PathBuilder.toPath(points), inkPaint);
        }
        if (line != null && lineLength > 0) {
            // Copied to its used length so the path ends at the last recorded point rather than
            // running through unused zero entries.
            float[] points = new float[lineLength];
            System.arraycopy(line, 0, points, 0, lineLength);
            canvas.drawPath(PathBuilder.toPath(points), inkPaint);
        }
    }
}
