// Stand-in for the obfuscated support-library FragmentManager (android.support.v4.app.FragmentManager),
// a wrapper around the framework android.app.FragmentManager.
package android.support.v4.b;

@SuppressWarnings("deprecation")
public class m {
    final android.app.FragmentManager fm;

    public m(android.app.FragmentManager fm) {
        this.fm = fm;
    }

    public k a(String tag) {
        return (k) fm.findFragmentByTag(tag);
    }

    public k a(int id) {
        return (k) fm.findFragmentById(id);
    }
}
