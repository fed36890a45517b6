/*
 * Keeps a set of indices as a doubly linked list threaded through two arrays, with -1 marking no
 * neighbor and head pointing at the first member. An index counts as a member when it is the head
 * or has a neighbor, so insert, remove and contains take constant time, and iteration walks next
 * from the head.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

/**
 * Set of indices in [0, size) stored as a doubly linked list over arrays.
 */
final class IndexSet {
    private int[] prev, next;

    private int head = -1;

    /**
     * The arrays start zero-filled, which contains would read as membership, so clear or initAll
     * must run before any other call.
     */
    IndexSet(int size) {
        prev = new int[size];
        next = new int[size];
    }

    void initAll() {
        head = 0;
        for (int i = 0; i < prev.length; i++) {
            prev[i] = i - 1;
            next[i] = i + 1;
        }
        next[next.length - 1] = -1;
    }

    void clear() {
        head = -1;
        for (int i = 0; i < prev.length; i++) {
            prev[i] = next[i] = -1;
        }
    }

    void release() {
        prev = next = null;
    }

    /**
     * New members go in front, so indices yields the most recent insert first; inserting 3 then 5
     * iterates 5, then 3.
     */
    void insert(int index) {
        if (index < 0 || index >= next.length) {
            return;
        }
        if (contains(index)) {
            return;
        }
        next[index] = head;
        if (head != -1) {
            prev[head] = index;
        }
        head = index;
    }

    void remove(int index) {
        if (index < 0 || index >= next.length) {
            return;
        }
        if (index == head) {
            head = next[index];
        }
        if (prev[index] != -1) {
            next[prev[index]] = next[index];
        }
        if (next[index] != -1) {
            prev[next[index]] = prev[index];
        }
        prev[index] = next[index] = -1;
    }

    boolean contains(int index) {
        if (index < 0 || index >= next.length) {
            return false;
        }
        return (index == head || prev[index] != -1 || next[index] != -1);
    }

    IntEnumeration indices() {
        return new IntEnumeration() {
            int cur = head;

            public boolean hasMoreElements() {
                return cur >= 0;
            }

            public int nextElement() {
                int result = cur;
                cur = next[cur];
                return result;
            }
        };
    }
}
