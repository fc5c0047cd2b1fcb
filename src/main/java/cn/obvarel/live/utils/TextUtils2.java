package cn.obvarel.live.utils;

import cn.obvarel.live.dialog.LoadingDialog;

public final class TextUtils2 {

    /** Closes the dialog if there is one; a dialog that is already gone is ignored. */
    public static void dismissSafely(LoadingDialog dialog) {
        if (dialog != null && dialog.getFragmentManager() != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    /** A label of at most 20 characters: trimmed, and cut with an ellipsis when longer. */
    public static String formatLabel(String title) {
        String text = title == null ? "" : title.trim();
        return text.length() > 20 ? text.substring(0, 19) + "\u2026" : text;
    }
}
