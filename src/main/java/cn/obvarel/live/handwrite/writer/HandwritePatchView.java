/*
 * Narrows the writer's ink area to a patch of patchWidth by patchHeight and, with multi-lines on,
 * splits it into patchLines rows for the parser. Settings are read once from preferences in the
 * constructor; the setters change only this view. Each setter that moves or splits the patch goes
 * through changed, which hands the new patch and row count to the background layout, so the drawn
 * box stays where ink is parsed.
 */
package cn.obvarel.live.handwrite.writer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import cn.obvarel.live.handwrite.parser.HandwriteParser;
import cn.obvarel.live.handwrite.view.BGFrameLayout;

/**
 * A writer whose ink goes in a patch: patchWidth by patchHeight at the bottom centre, or in a
 * corner (avgPos 0 left top, 1 right top, 2 left bottom, 3 right bottom) when enableAvg is on.
 * With multi-lines on, each of its patchLines rows makes a word. The settings start from the
 * "settings" preferences that the patch dialog stores.
 */
public class HandwritePatchView extends HandwriteView {
    public boolean enableAvg;
    private int avgPos;
    private boolean enableWidth;
    private int patchWidth;
    private int patchHeight;
    private int patchLines;
    /**
     * Not read from preferences, so a new view starts with one row.
     */
    private boolean multiLines;
    private BGFrameLayout bg;

    public HandwritePatchView(Context context, Class<? extends HandwriteParser> parserClass) {
        super(context, parserClass);
        SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The default width is the screen less 60 dp, e.g. 1080 px at density 3 gives 1080 - 180 =
        // 900; the default height of 160 dp is 480 px there.
        patchWidth = (int) prefs.getFloat("patch_width", metrics.widthPixels - 60 * metrics.density);
        patchHeight = (int) prefs.getFloat("patch_height", 160 * metrics.density);
        patchLines = prefs.getInt("patch_lines", 3);
        writeFinishTime = prefs.getInt("adjust_time", 400);
        autoClear = prefs.getBoolean("auto_clear", true);
        enableWidth = prefs.getBoolean("enable_width", false);
        enableAvg = prefs.getBoolean("enable_avg", false);
        avgPos = prefs.getInt("avg_pos", 0);
    }

    @Override
    protected RectF getPatch() {
        // Clamped to the view, so a patch larger than the view fills that side.
        float w = Math.min(patchWidth, getWidth());
        float h = Math.min(patchHeight, getHeight());
        float left = (getWidth() - w) / 2;
        float top = getHeight() - h;
        if (enableAvg) {
            // Bit 0 of avgPos picks the right side and values 2 and 3 the bottom: in a 1080 by
            // 1920 view with a 900 by 480 patch, pos 3 gives left 180, top 1440, against left 90
            // for the centred default.
            left = avgPos % 2 == 0 ? 0 : getWidth() - w;
            top = avgPos < 2 ? 0 : getHeight() - h;
        }
        return new RectF(left, top, left + w, top + h);
    }

    @Override
    protected int getRows() {
        return multiLines ? patchLines : 1;
    }

    private void changed() {
        if (bg != null) {
            bg.setPatch(getPatch(), getRows());
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The patch depends on the view size, so the background is updated on every resize.
        super.onSizeChanged(w, h, oldw, oldh);
        changed();
    }

    public void setBGFrameLayout(BGFrameLayout layout) {
        bg = layout;
        changed();
    }

    public void setPatchSize(int width, int height) {
        patchWidth = width;
        patchHeight = height;
        changed();
    }

    public int getPatchWidth() {
        return patchWidth;
    }

    public int getPatchHeight() {
        return patchHeight;
    }

    public void setPatchLines(int lines) {
        patchLines = lines;
        changed();
    }

    public int getPatchLines() {
        return patchLines;
    }

    public void setMultiLinesEnabled(boolean enabled) {
        multiLines = enabled;
        changed();
    }

    public void setEnableAVG(boolean enable) {
        enableAvg = enable;
        changed();
    }

    public void setAVGPos(int pos) {
        avgPos = pos;
        changed();
    }

    public int getAvgPos() {
        return avgPos;
    }

    /**
     * Read at each parse, so no redraw is needed; the same holds for auto clear and the finish
     * time below.
     */
    public void setEnableWidth(boolean enable) {
        enableWidth = enable;
    }

    @Override
    public boolean isEnableWidth() {
        return enableWidth;
    }

    public void setAutoClear(boolean clear) {
        autoClear = clear;
    }

    public boolean isAutoClear() {
        return autoClear;
    }

    public void setWriteFinishTime(int time) {
        writeFinishTime = time;
    }

    public int getWriteFinishTime() {
        return writeFinishTime;
    }
}
