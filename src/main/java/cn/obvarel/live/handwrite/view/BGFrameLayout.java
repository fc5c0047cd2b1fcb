/*
 * Draws the writer's patch behind its children as a tinted, grey-outlined box split by horizontal
 * lines into equal rows, using the same row height, patch height over rows, that HandwriteParser
 * cuts the ink by.
 */
package cn.obvarel.live.handwrite.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The background of the writer: the patch with a line between its rows.
 */
public class BGFrameLayout extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF patch;
    private int rows = 1;

    public BGFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default; without this the patch would never show.
        setWillNotDraw(false);
    }

    public void setPatch(RectF patch, int rows) {
        this.patch = patch;
        this.rows = rows;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setPatch has given a patch.
        if (patch == null) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x223F51B5);
        canvas.drawRect(patch, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        canvas.drawRect(patch, paint);
        float rowHeight = patch.height() / rows;
        // Only the inner borders are drawn: with 3 rows in a 480-pixel patch, lines go at top +
        // 160 and top + 320.
        for (int row = 1; row < rows; row++) {
            float y = patch.top + row * rowHeight;
            canvas.drawLine(patch.left, y, patch.right, y, paint);
        }
    }
}
