package cn.obvarel.live.handwrite.settings;

import cn.obvarel.live.handwrite.model.Stroke;
import cn.obvarel.live.handwrite.model.StrokeType;

/**
 * A word shown as a thumbnail of a set width in dp.
 */
public abstract class ThumbSettings extends Stroke {
    public int thumbWidth = 120;

    protected ThumbSettings(StrokeType type) {
        super(type);
    }

    public void setThumbWidth(int width) {
        thumbWidth = width;
    }
}
