// Stand-in for the obfuscated third-party RecyclerView divider library's builder entry point
// (com.github.a.a.a), producing a divider drawable for the stand-in RecyclerView.
package com.github.a.a;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;

public class a_2 {
    public static Builder a(Context context) {
        return new Builder();
    }

    public static class Builder {
        private int color = Color.LTGRAY;
        private int height = 1;

        // default divider: 1 px, light grey
        public Builder a() {
            color = Color.LTGRAY;
            height = 1;
            return this;
        }

        // build
        public RecyclerView.ItemDecoration b() {
            final int h = height;
            // ColorDrawable has no intrinsic height; LinearLayout needs one to draw the divider.
            ColorDrawable divider = new ColorDrawable(color) {
                @Override
                public int getIntrinsicHeight() {
                    return h;
                }
            };
            return new RecyclerView.ItemDecoration(divider);
        }
    }
}
