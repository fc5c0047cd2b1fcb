/*
 * Tells whether the device runs API level 11 (HONEYCOMB) or newer.
 */
package cn.obvarel.live.utils;

import android.os.Build;

public final class ExecutorUtil {
    /** AsyncTask.executeOnExecutor exists from API 11. */
    public static boolean canUseExecutor() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
