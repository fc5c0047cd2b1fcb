// Stand-in for the support-library LinearLayoutManager (android.support.v7.widget.LinearLayoutManager);
// the stand-in RecyclerView always lays out vertically, so this only marks the choice.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context context) {
    }
}
