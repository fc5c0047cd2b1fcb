// Stand-in for the obfuscated support-library LruCache (android.support.v4.util.LruCache),
// built on the framework android.util.LruCache.
package android.support.v4.f;

public class f<K, V> extends android.util.LruCache<K, V> {
    public f(int maxSize) {
        super(maxSize);
    }

    public V a(K key) {
        return get(key);
    }

    public V a(K key, V value) {
        return put(key, value);
    }
}
