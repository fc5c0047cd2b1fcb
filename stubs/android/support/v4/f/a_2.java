// Stand-in for the obfuscated support-library ArrayMap (android.support.v4.util.ArrayMap),
// an insertion-ordered java.util.LinkedHashMap with index access.
package android.support.v4.f;

import java.util.Iterator;
import java.util.Map;

public class a_2<K, V> extends java.util.LinkedHashMap<K, V> {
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

    // keyAt
    public K b(int index) {
        return entryAt(index).getKey();
    }

    // valueAt
    public V c(int index) {
        return entryAt(index).getValue();
    }

    // setValueAt, returns the old value
    public V a(int index, V value) {
        return entryAt(index).setValue(value);
    }

    // removeAt, returns the removed value
    public V d(int index) {
        Map.Entry<K, V> entry = entryAt(index);
        V old = entry.getValue();
        remove(entry.getKey());
        return old;
    }
}
