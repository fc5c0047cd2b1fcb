// Stand-in for the obfuscated appcompat ListPopupWindow (android.support.v7.widget.ListPopupWindow),
// built on the framework android.widget.PopupWindow holding a ListView.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

public class am {
    public int e;       // width in px
    public int d;       // height in px
    public View j_2;    // anchor
    public AdapterView.OnItemClickListener k;
    public PopupWindow n;

    private final Context context;
    private ListAdapter adapter;
    private ListView list;

    public am(Context context) {
        this.context = context;
        n = new PopupWindow(context);
        n.setFocusable(true);
        n.setOutsideTouchable(true);
    }

    public void a(Drawable background) {
        n.setBackgroundDrawable(background);
    }

    public void a(ListAdapter adapter) {
        this.adapter = adapter;
        if (list != null) {
            list.setAdapter(adapter);
        }
    }

    // show
    public void b() {
        if (list == null) {
            list = new ListView(context);
        }
        list.setAdapter(adapter);
        list.setOnItemClickListener(k);
        n.setContentView(list);
        n.setWidth(e);
        n.setHeight(d);
        n.showAsDropDown(j_2);
    }

    // dismiss
    public void c() {
        n.dismiss();
    }
}
