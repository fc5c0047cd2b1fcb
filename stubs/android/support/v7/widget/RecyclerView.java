// Stand-in for the support-library RecyclerView (android.support.v7.widget.RecyclerView):
// a vertical framework LinearLayout holding one child per item.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class RecyclerView extends LinearLayout {
    private Adapter adapter;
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

    public void setAdapter(Adapter newAdapter) {
        if (adapter != null) {
            adapter.view = null;
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.view = this;
        }
        rebuild();
    }

    /**
     * The flag is only stored here; the real RecyclerView uses it to skip relayout when adapter
     * contents change.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
        fixedSize = hasFixedSize;
    }

    // Recreates one child per adapter position.
    void rebuild() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        int count = adapter.getItemCount();
        for (int pos = 0; pos < count; pos++) {
            // Every position gets a fresh holder of view type 0 that stays attached; the real
            // RecyclerView asks getItemViewType and recycles holders for visible rows.
            ViewHolder holder = adapter.onCreateViewHolder(this, 0);
            holder.position = pos;
            adapter.onBindViewHolder(holder, pos);
            addView(holder.itemView);
        }
    }

    public abstract static class Adapter {
        RecyclerView view;

        public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(ViewHolder holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (view != null) {
                view.rebuild();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        private int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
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
