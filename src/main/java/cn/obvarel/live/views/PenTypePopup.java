package cn.obvarel.live.views;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;

import cn.obvarel.live.handwrite.pen.PenType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The list of pen types for the scrawl. The caller builds the popup list from items (one row per
 * PenType, in order, its name under "label") and makes this its item-click listener.
 */
public class PenTypePopup implements AdapterView.OnItemClickListener {
    /** Built and shown by the caller; null until then. */
    public ListPopupWindow popup;
    public Context context;
    public List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
    private final PenTypeListener listener;

    public PenTypePopup(Context context, PenTypeListener listener) {
        this.context = context;
        this.listener = listener;
        for (PenType type : PenType.values()) {
            // PENCIL is shown as "Pencil".
            String name = type.name();
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("label", name.charAt(0) + name.substring(1).toLowerCase(Locale.US));
            items.add(item);
        }
    }

    /** Hands on the pen type of the tapped row and closes the popup. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        listener.onSelect(PenType.values()[position]);
        if (popup != null) {
            popup.dismiss();
        }
    }

    public interface PenTypeListener {
        void onSelect(PenType penType);
    }
}
