// Stand-in for the obfuscated appcompat AppCompatDialog (android.support.v7.app.AppCompatDialog),
// built on the framework android.app.Dialog.
package android.support.v7.a;

import android.content.Context;

public class o extends android.app.Dialog {
    public o(Context context) {
        super(context);
    }

    public o(Context context, int theme) {
        super(context, theme);
    }
}
