// Stand-in for the support-library RecyclerView (android.support.v7.widget.RecyclerView, with its
// obfuscated Adapter a_2 and ViewHolder v): a vertical framework LinearLayout holding one child per item.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class RecyclerView extends LinearLayout {
    private a_2 adapter;
    private LayoutManager layoutManager;
    private boolean fixedSize;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setLayoutManager(LayoutManager layout) {
        layoutManager = layout;
    }

    public void addItemDecoration(ItemDecoration decor) {
        setDividerDrawable(decor.divider);
        setShowDividers(SHOW_DIVIDER_MIDDLE);
    }

    public void setAdapter(a_2 newAdapter) {
        if (adapter != null) {
            adapter.a.view = null;
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.a.view = this;
        }
        rebuild();
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        fixedSize = hasFixedSize;
    }

    // Recreates one child per adapter position.
    void rebuild() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        int count = adapter.a();
        for (int pos = 0; pos < count; pos++) {
            v holder = adapter.a(this);
            holder.position = pos;
            adapter.a(holder, pos);
            addView(holder.itemView);
        }
    }

    // Adapter data observable; a() is notifyDataSetChanged.
    public static final class c {
        RecyclerView view;

        public void a() {
            if (view != null) {
                view.rebuild();
            }
        }
    }

    // Adapter
    public abstract static class a_2 {
        public final c a = new c();

        public abstract v a(ViewGroup parent);

        public abstract void a(v holder, int position);

        public abstract int a();
    }

    // ViewHolder
    public abstract static class v {
        public final View itemView;
        private int position = -1;

        public v(View itemView) {
            this.itemView = itemView;
        }

        // adapter position
        public final int d() {
            return position;
        }
    }

    public static class LayoutManager {
    }

    public static class ItemDecoration {
        final Drawable divider;

        public ItemDecoration(Drawable divider) {
            this.divider = divider;
        }
    }
}
