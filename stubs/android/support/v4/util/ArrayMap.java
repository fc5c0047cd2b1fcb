// Stand-in for the support-library ArrayMap (android.support.v4.util.ArrayMap): an
// insertion-ordered java.util.LinkedHashMap with index access, so rows keep the order they were added in.
package android.support.v4.util;

import java.util.Iterator;
import java.util.Map;

public class ArrayMap<K, V> extends java.util.LinkedHashMap<K, V> {
    private Map.Entry<K, V> entryAt(int index) {
        if (index < 0 || index >= size()) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + size());
        }
        Iterator<Map.Entry<K, V>> it = entrySet().iterator();
        for (int i = 0; i < index; i++) {
            it.next();
        }
        return it.next();
    }

    public K keyAt(int index) {
        return entryAt(index).getKey();
    }

    public V valueAt(int index) {
        return entryAt(index).getValue();
    }

    // returns the old value
    public V setValueAt(int index, V value) {
        return entryAt(index).setValue(value);
    }

    // returns the removed value
    public V removeAt(int index) {
        Map.Entry<K, V> entry = entryAt(index);
        V old = entry.getValue();
        remove(entry.getKey());
        return old;
    }
}
