// Stand-in for the obfuscated support-library SparseArrayCompat (android.support.v4.util.SparseArrayCompat),
// built on the framework android.util.SparseArray.
package android.support.v4.f;

public class k<E> extends android.util.SparseArray<E> {
    public E a(int key) {
        return get(key);
    }

    public void a(int key, E value) {
        put(key, value);
    }
}
