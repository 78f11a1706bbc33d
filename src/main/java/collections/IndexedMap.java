package collections;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A map that keeps its insertion order and reaches its entries by position too.
 */
public class IndexedMap extends LinkedHashMap<Object, Object> {

    public Object keyAt(int index) {
        return new ArrayList<>(keySet()).get(index);
    }

    public Object valueAt(int index) {
        return get(keyAt(index));
    }

    public int indexOfKey(Object key) {
        return new ArrayList<>(keySet()).indexOf(key);
    }
}
