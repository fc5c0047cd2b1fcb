/*
 * Replaces a run of text with a drawable. The drawable's bounds width is the span's advance, and
 * the drawable is drawn with its bottom on the baseline. When font metrics are given, they set the
 * line's height in place of the paint's own metrics.
 */
package cn.obvarel.live.widget.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

/**
 * Shows a drawable in place of its text, standing on the baseline, with the given font metrics.
 */
public final class DrawableSpan extends ReplacementSpan {
    private final Drawable drawable;
    private final Paint.FontMetricsInt metrics;

    public DrawableSpan(Drawable drawable, Paint.FontMetricsInt metrics) {
        this.drawable = drawable;
        this.metrics = metrics;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Without stored metrics, or when the layout passes no fm, the line keeps the paint's
        // metrics.
        if (fm != null && metrics != null) {
            fm.ascent = metrics.ascent;
            fm.descent = metrics.descent;
            fm.top = metrics.top;
            fm.bottom = metrics.bottom;
        }
        return drawable.getBounds().width();
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        canvas.save();
        // y is the baseline, so for bounds whose top is 0 this lifts the drawable until its bottom
        // rests on y.
        canvas.translate(x, y - drawable.getBounds().height());
        drawable.draw(canvas);
        canvas.restore();
    }
}
