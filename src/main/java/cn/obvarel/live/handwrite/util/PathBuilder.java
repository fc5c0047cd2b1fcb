package cn.obvarel.live.handwrite.util;

import android.graphics.Path;

/**
 * 辅助生成 Path 的一个类
 */

public final class PathBuilder {
    /**
     * Takes x,y pairs and returns a smoothed path. The array length must be even, because an odd
     * length makes fArr[i + 1] throw ArrayIndexOutOfBoundsException.
     */
    public static Path toPath(float[] fArr) {
        Path path = null;
        if (fArr == null || fArr.length == 0) {
            throw new IllegalArgumentException("Array Points must not be empty!");
        }
        int i = 0;
        boolean curved = false;
        float lastY = 0.0f;
        float lastX = 0.0f;
        int length = fArr.length;
        while (i < length) {
            float x = fArr[i];
            float y = fArr[i + 1];
            if (path == null) {
                path = new Path();
                path.moveTo(x, y);
            } else if (Math.abs(x - lastX) >= 3.0f || Math.abs(y - lastY) >= 3.0f) {
                // The previous point is the control point and the midpoint is the end, e.g. from
                // (0,0) toward (10,4) the curve ends at (5,2).
                path.quadTo(lastX, lastY, (x + lastX) / 2.0f, (y + lastY) / 2.0f);
                curved = true;
            } else {
                // too close to the previous point: keep the previous point as anchor
                y = lastY;
                x = lastX;
            }
            i += 2;
            lastX = x;
            lastY = y;
        }
        if (length > 1 && curved) {
            // The midpoint chain ends half a segment short, so the final point is moved onto the
            // last input pair.
            path.setLastPoint(fArr[length - 2], fArr[length - 1]);
        } else if (length > 1) {
            // Points that never moved 3 px make no curve; a line to the last pair draws them as a dot.
            path.lineTo(fArr[length - 2], fArr[length - 1]);
        }
        return path;
    }
}
