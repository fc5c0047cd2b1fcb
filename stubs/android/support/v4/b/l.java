// Stand-in for the obfuscated support-library FragmentActivity (android.support.v4.app.FragmentActivity),
// built on the framework android.app.Activity.
package android.support.v4.b;

@SuppressWarnings("deprecation")
public class l extends android.app.Activity {
    // getSupportFragmentManager()
    public m e() {
        return new m(getFragmentManager());
    }
}
