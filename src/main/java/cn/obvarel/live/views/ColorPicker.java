package cn.obvarel.live.views;

import android.content.Context;

/**
 * The colour popup with a listener that can be replaced before each show; it draws the same
 * palette as ColorPopup.
 */
public class ColorPicker extends ColorPopup {
    /** Told the picked colour; may be replaced at any time, and null is ignored. */
    public OnColorSelectedListener onColorSelectedListener;

    public ColorPicker(Context context) {
        super(context, null);
        listener = new ColorListener() {
            @Override
            public void onColorSelected(int color) {
                if (onColorSelectedListener != null) {
                    onColorSelectedListener.onColorSelected(color);
                }
            }
        };
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }
}
