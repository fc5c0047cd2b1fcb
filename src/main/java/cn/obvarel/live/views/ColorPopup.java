package cn.obvarel.live.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.PopupWindow;

import cn.obvarel.live.utils.DisplayUtil;

/**
 * A popup below a view with a grid of colour swatches. Tapping a swatch hands its colour to the
 * listener and closes the popup.
 */
public class ColorPopup {
    /** The palette, four swatches a row; all opaque. */
    static final int[] COLORS = {
            0xFF000000, 0xFF616161, 0xFF9E9E9E, 0xFFFFFFFF,
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5,
            0xFF2196F3, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50,
            0xFFCDDC39, 0xFFFFEB3B, 0xFFFF9800, 0xFF795548
    };
    private static final int COLUMNS = 4;

    /** Told the colour of the tapped swatch. */
    ColorListener listener;
    final PopupWindow window;

    public ColorPopup(Context context, ColorListener listener) {
        this.listener = listener;
        int size = (int) DisplayUtil.dpToPx(context, 36.0f);
        int margin = (int) DisplayUtil.dpToPx(context, 4.0f);
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(COLUMNS);
        grid.setPadding(margin, margin, margin, margin);
        View.OnClickListener swatchClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ColorPopup.this.listener != null) {
                    ColorPopup.this.listener.onColorSelected((Integer) v.getTag());
                }
                ColorPopup.this.window.dismiss();
            }
        };
        for (int color : COLORS) {
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            swatch.setTag(color);
            swatch.setOnClickListener(swatchClick);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(swatch, params);
        }
        window = new PopupWindow(grid, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside close the popup.
        window.setBackgroundDrawable(new ColorDrawable(Color.LTGRAY));
        window.setOutsideTouchable(true);
    }

    /** Opens the palette below anchor, or closes it when it is open. */
    public void show(View anchor) {
        if (window.isShowing()) {
            window.dismiss();
        } else {
            window.showAsDropDown(anchor);
        }
    }

    public interface ColorListener {
        void onColorSelected(int color);
    }
}
