/*
 * Enumerates the elements of two Vectors as one sequence: all of the first vector, then all of the
 * second, with a single position counter running across both. A null vector counts as empty. Only
 * references are stored and sizes are read again on every call, so changes to either vector
 * between calls shift what is returned.
 */
package ilog.views.eclipse.graphlayout.runtime.circular;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

final class IlvDoubleVectorEnumerator implements Enumeration {

    Vector first;
    Vector second;

    /**
     * Index into the joined sequence: values below the first vector's size address it, and larger
     * values address the second at position minus that size.
     */
    int position;

    IlvDoubleVectorEnumerator(Vector first, Vector second) {
        this.first = first;
        this.second = second;
        this.position = 0;
    }

    /**
     *Does this enumeration contain more elements
     */
    public boolean hasMoreElements() {
        if ( (first == null) && (second == null) ) {
            return false;
        }
        if ( (first == null) ) {
            return (position < second.size()) ;
        }
        if ( (second == null) ) {
            return (position < first.size()) ;
        }

        // Example: sizes 3 and 2 give true for positions 0 through 4 and false from 5 on.
        return (position < first.size() + second.size()) ;

    }

    /**
     * Return the next element of this enumeration if this enumeration
     * has at least one more element to provide.
     */
    public Object nextElement() {
        int firstSize = 0;
        int secondSize = 0;

        if ( (first != null) ) {
            firstSize = first.size();
        }
        if ( (second != null) ) {
            secondSize = second.size();
        }
        if ( (firstSize > 0) ) {
            if (position < firstSize) {
                synchronized (first) {
                    return first.elementAt(position++);
                }
            }

            if ( (secondSize > 0) ) {
                if (position - firstSize < secondSize) {
                    synchronized (second) {
                        // Subtracting firstSize maps the joined position into the second vector;
                        // with a first size of 3, position 4 reads element 1 of the second.
                        return second.elementAt(position++ - firstSize);
                    }
                }

                throw new NoSuchElementException("IlvDoubleVectorEnumerator");
            }
        } else if ( (secondSize > 0) ) {
            // With the first vector null or empty, the position indexes the second vector
            // directly, with no offset.
            if (position < secondSize) {
                synchronized (second) {
                    return second.elementAt(position++);
                }
            }

        }
        throw new NoSuchElementException("IlvDoubleVectorEnumerator");
    }
}
