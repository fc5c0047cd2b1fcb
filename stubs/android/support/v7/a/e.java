// Stand-in for the obfuscated appcompat AlertDialog (android.support.v7.app.AlertDialog),
// built on the framework android.app.AlertDialog.
package android.support.v7.a;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class e extends android.app.AlertDialog {
    // Stands in for the alert controller; b(CharSequence) is setMessage.
    public final class c {
        public void b(CharSequence message) {
            setMessage(message);
        }
    }

    public final c a = new c();

    public e(Context context) {
        super(context);
    }

    // setButton(whichButton, text, listener)
    public void a(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(which, text, listener);
    }

    // AlertDialog.Builder
    public static class a_2 {
        private final android.app.AlertDialog.Builder builder;

        public a_2(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        public a_2 a(int titleRes) {
            builder.setTitle(titleRes);
            return this;
        }

        public a_2 a(View view) {
            builder.setView(view);
            return this;
        }

        public a_2 a() {
            builder.setCancelable(false);
            return this;
        }

        public a_2 a(int textRes, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textRes, listener);
            return this;
        }

        public a_2 b(int textRes, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(textRes, listener);
            return this;
        }

        public android.app.AlertDialog c() {
            return builder.show();
        }
    }
}
