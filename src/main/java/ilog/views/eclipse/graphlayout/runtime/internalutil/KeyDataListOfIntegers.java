/*
 * Stores a ListOfIntegers per int key, in a Hashtable or an array as chosen at construction. The
 * pair accessors locate an entry from i, j and r through TopologicalData.computeUniqueIndex. Each
 * entry keeps separate forward and backward begin and end values, and i < j selects the forward
 * ones. A missing key gives null in either mode, so the pair accessors expect the entry to have
 * been put first.
 */
package ilog.views.eclipse.graphlayout.runtime.internalutil;

import java.io.Serializable;
import java.util.Hashtable;

public final class KeyDataListOfIntegers implements Serializable {

    public KeyDataListOfIntegers(int capacity, boolean canUseHashMap) {
        this.canUseHashMap = canUseHashMap;
        if (canUseHashMap) {
            int initialCapacity = initialCapacity(capacity, canUseHashMap);
            table = new Hashtable(initialCapacity);
        } else {
            table2 = new ListOfIntegers[capacity];
        }
    }

    /**
     * Capacity here only picks an initial size of 50 or 200; the table grows as needed.
     */
    private int initialCapacity(int capacity, boolean canUseHashMap) {
        if (capacity < 100) {
            return 50;
        } else {
            return 200;
        }
    }

    public void put(int index, ListOfIntegers value) {
        if (canUseHashMap) {
            table.put(new KeyDataObject(index), value);
        } else {
            // In array mode the index must be below the capacity given to the constructor.
            table2[index] = value;
        }
    }

    public ListOfIntegers get(int index) {
        if (canUseHashMap) {
            // One lookup key object is shared across calls, set to the index before each lookup.
            keyDataObject.setValue(index);
            ListOfIntegers value = (ListOfIntegers) table.get(keyDataObject);
            return value;
        } else {
            ListOfIntegers value = table2[index];
            return value;
        }
    }

    /**
     * Example: i=2, j=5 writes the forward begin and end; i=5, j=2 or i equal to j writes the
     * backward pair.
     */
    public void setBeginEndInters(int i, int j, int beginInters, int endInters, int r) {
        ListOfIntegers inter = get(TopologicalData.computeUniqueIndex(i, j, r));
        if (i < j) {
            inter.setForwardBeginInters(beginInters);
            inter.setForwardEndInters(endInters);
        } else {
            inter.setBackwardBeginInters(beginInters);
            inter.setBackwardEndInters(endInters);
        }
    }

    /**
     * Reads the same side that setBeginEndInters wrote for this i and j, forward when i < j.
     */
    public int getBeginInters(int i, int j, int r) {
        ListOfIntegers inter = get(TopologicalData.computeUniqueIndex(i, j, r));
        return i < j ? inter.getForwardBeginInters() : inter.getBackwardBeginInters();
    }

    public int getEndInters(int i, int j, int r) {
        ListOfIntegers inter = get(TopologicalData.computeUniqueIndex(i, j, r));
        return i < j ? inter.getForwardEndInters() : inter.getBackwardEndInters();
    }
    private Hashtable table = null;
    private ListOfIntegers[] table2;
    private KeyDataObject keyDataObject = new KeyDataObject(-1);
    private boolean canUseHashMap;

    private static final class KeyDataObject implements Serializable {

        KeyDataObject(int value) {
            this.value = value;
        }

        /**
         * Hash and equality use only the wrapped int, so the reused lookup key matches entries put
         * under new objects.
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
