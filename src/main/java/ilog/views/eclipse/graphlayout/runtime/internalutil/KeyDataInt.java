/*
 * Maps int keys to int values, either in a HashMap of wrapped keys or in a plain array indexed by
 * key, as chosen at construction. Both modes return -1 for a key with no value.
 */
package ilog.views.eclipse.graphlayout.runtime.internalutil;

import java.io.Serializable;
import java.util.HashMap;

public final class KeyDataInt implements Serializable {

    KeyDataInt(int capacity, boolean canUseHashMap) {
        this.canUseHashMap = canUseHashMap;
        if (canUseHashMap) {
            // Capacity here only picks an initial size of 50 or 400; the map grows as needed.
            int initialCapacity = initialCapacity(capacity, canUseHashMap);
            table = new HashMap(initialCapacity);
        } else {
            table2 = new int[capacity];
        }
    }

    private int initialCapacity(int capacity, boolean canUseHashMap) {
        if (capacity < 100) {
            return 50;
        } else {
            return 400;
        }
    }

    final void put(int index, int value) {
        if (canUseHashMap) {
            table.put(new KeyDataObject(index), new KeyDataObject(value));
        } else {
            // Values are stored plus one so that zero marks an empty slot: put(3, 0) stores 1, and
            // get(3) returns 0. In this mode the index must be below the capacity.
            table2[index] = value + 1;
        }
    }

    final int get(int index) {
        if (canUseHashMap) {
            // One lookup key object is reused for every get instead of allocating a new one each
            // time.
            keyDataObject.setValue(index);
            Object value = table.get(keyDataObject);
            if (value == null) {
                return (NO_VALUE);
            }
            return ((KeyDataObject) value).getValue();
        } else {
            int value = table2[index];
            if (value == 0) {
                return NO_VALUE;
            }
            return value - 1;
        }
    }

    private HashMap table = null;
    private int[] table2;
    private KeyDataObject keyDataObject = new KeyDataObject(-1);
    private boolean canUseHashMap;
    private static final int NO_VALUE = -1;

    private static class KeyDataObject implements Serializable {

        KeyDataObject(int value) {
            this.value = value;
        }

        /**
         * Hash and equality both use only the wrapped int, so a reused lookup key finds entries
         * stored under new objects.
         */
        public int hashCode() {
            return value;
        }

        public boolean equals(Object object) {
            return value == ((KeyDataObject) object).getValue();
        }

        void setValue(int value) {
            this.value = value;
        }

        int getValue() {
            return value;
        }
        private int value;
    }
}
