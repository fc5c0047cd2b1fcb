package cn.obvarel.live;

import android.graphics.Color;

import java.util.Locale;

/**
 * The locale that names are formatted in and the page colours.
 */
public final class LocaleHolder {
    public static Locale locale = Locale.getDefault();
    /** Behind the pages in the browser. */
    public static int backgroundColor = Color.LTGRAY;
    /** The line between exported pages. */
    public static int dividerColor = Color.GRAY;
}
