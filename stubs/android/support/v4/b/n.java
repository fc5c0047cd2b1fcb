// Stand-in for the obfuscated support-library FragmentHostCallback
// (android.support.v4.app.FragmentHostCallback), starting activities through the framework Fragment.
package android.support.v4.b;

import android.content.Intent;

public class n {
    public n(k fragment) {
    }

    public void a(k fragment, Intent intent, int requestCode) {
        if (requestCode == -1) {
            fragment.startActivity(intent);
        } else {
            fragment.startActivityForResult(intent, requestCode);
        }
    }
}
