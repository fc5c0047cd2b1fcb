// Stand-in for the obfuscated support-library ContextCompat (android.support.v4.content.ContextCompat),
// with getColor's colour argument folded in; uses a framework colour, not an app resource.
package android.support.v4.content;

import android.content.Context;

public class a_2 {
    @SuppressWarnings("deprecation")
    public static int a(Context c) {
        return c.getResources().getColor(android.R.color.darker_gray);
    }
}
