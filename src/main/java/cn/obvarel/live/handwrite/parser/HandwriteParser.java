package cn.obvarel.live.handwrite.parser;

import android.graphics.RectF;

import cn.obvarel.live.handwrite.model.Stroke;
import cn.obvarel.live.handwrite.model.StrokeType;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the ink written in a patch into handwritten words. The patch is cut into rows; the ink
 * lines of each row (by their middle height) make one word, measured in row heights.
 */
public class HandwriteParser {

    /**
     * @param ink         ink lines as x,y pairs in view pixels
     * @param rows        how many rows the patch has
     * @param enableWidth a word as wide as its ink, else a square that the ink is fitted in
     */
    public List<Stroke> parse(List<float[]> ink, RectF patch, int rows, boolean enableWidth) {
        List<Stroke> words = new ArrayList<>();
        float rowHeight = patch.height() / rows;
        for (int row = 0; row < rows; row++) {
            float top = patch.top + row * rowHeight;
            List<float[]> lines = new ArrayList<>();
            float minX = Float.MAX_VALUE;
            float maxX = -Float.MAX_VALUE;
            for (float[] line : ink) {
                float sum = 0;
                for (int i = 1; i < line.length; i += 2) {
                    sum += line[i];
                }
                float middle = sum * 2 / line.length;
                boolean last = row == rows - 1;
                if (rows > 1 && (middle < top && row > 0 || middle >= top + rowHeight && !last)) {
                    continue;
                }
                lines.add(line);
                for (int i = 0; i < line.length; i += 2) {
                    minX = Math.min(minX, line[i]);
                    maxX = Math.max(maxX, line[i]);
                }
            }
            if (lines.isEmpty()) {
                continue;
            }
            float inkWidth = maxX - minX;
            float size = enableWidth ? rowHeight : Math.max(rowHeight, inkWidth);
            float left = enableWidth ? minX : minX - (size - inkWidth) / 2;
            Stroke word = new Stroke(StrokeType.HANDWRITEWORD);
            word.aspect = enableWidth ? Math.max(inkWidth, 1) / rowHeight : 1.0f;
            for (float[] line : lines) {
                float[] points = new float[line.length];
                for (int i = 0; i < line.length; i += 2) {
                    points[i] = (line[i] - left) / size;
                    points[i + 1] = (line[i + 1] - top) / size;
                }
                word.points.add(points);
            }
            words.add(word);
        }
        return words;
    }
}
