package cn.obvarel.live.handwrite.model;

import android.graphics.PointF;

import cn.obvarel.live.handwrite.draw.LineInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays words out in lines of a width and lines in pages of a height. A line is as tall as the
 * line height or its tallest word; a word wider than the page is cut to the page width.
 */
public final class StrokeLayout {

    /**
     * The lines of words[start, end): a word that passes the width starts a new line, a line
     * break ends its line, and the lines stop before one would pass maxHeight (the first line
     * always fits).
     */
    public static List<LineInfo> lines(List<Stroke> words, int start, int end, float width,
                                       float lineHeight, float maxHeight) {
        List<LineInfo> lines = new ArrayList<>();
        float y = 0;
        int i = start;
        while (i < end) {
            int first = i;
            float x = 0;
            float height = lineHeight;
            while (i < end) {
                Stroke word = words.get(i);
                float w = Math.min(word.getWidth(), width);
                if (x + w > width && i > first) {
                    break;
                }
                x += w;
                height = Math.max(height, word.getHeight());
                i++;
                if (word.getType() == StrokeType.BREAKLINE) {
                    break;
                }
            }
            if (y + height > maxHeight && !lines.isEmpty()) {
                break;
            }
            LineInfo line = new LineInfo();
            line.origin = new PointF(0, y);
            line.startIndex = first;
            line.endIndex = i;
            line.height = height;
            lines.add(line);
            y += height;
        }
        return lines;
    }

    /** Pages of the words; singlePage stops after the first page. */
    public static StrokeResult paginate(List<Stroke> strokes, float width, float height,
                                        float lineHeight, boolean singlePage) {
        StrokeResult result = new StrokeResult();
        int start = 0;
        do {
            result.pageBreaks.add(start > 0 ? start - 1 : 0);
            result.pageCount++;
            List<LineInfo> lines = lines(strokes, start, strokes.size(), width, lineHeight, height);
            start = lines.isEmpty() ? strokes.size() : lines.get(lines.size() - 1).endIndex;
        } while (start < strokes.size() && !singlePage);
        result.lastIndex = strokes.size();
        return result;
    }
}
