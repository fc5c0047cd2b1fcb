package cn.obvarel.live.handwrite.draw;

import android.graphics.PointF;

/** One laid out line: its top left corner on the page and its words [startIndex, endIndex). */
public final class LineInfo {
    public PointF origin;
    public int startIndex;
    public int endIndex;
    public float height;
}
