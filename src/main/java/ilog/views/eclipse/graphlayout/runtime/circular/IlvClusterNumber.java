/*
 * Identifies a cluster by an int number, so that two instances made for the same cluster compare
 * equal and can serve as hash keys. equals, hashCode and toString all derive from that one number,
 * and write and the stream constructor save and restore it.
 */
package ilog.views.eclipse.graphlayout.runtime.circular;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * Number of a cluster found by the automatic clustering. Clusters are numbered from 0 in the order
 * in which they are created.
 */
public class IlvClusterNumber extends IlvClusterId {

    private int number;

    public IlvClusterNumber(int number) {
        this.number = number;
    }

    /**
     * Reads the number written by {@link #write}.
     */
    public IlvClusterNumber(IlvInputStream input) throws IlvReadFileException {
        number = input.readInt("number");
    }

    /**
     * Returns the hashCode
     */
    public int hashCode() {
        return number;
    }

    /**
     *equality test
     */
    public boolean equals(Object o) {
        // Two ids are equal when their numbers are equal, which matches hashCode.
        if (o == null || !(o instanceof IlvClusterNumber)) {
            return false;
        } else {
            // Because of instanceof, an instance of a subclass with the same number also compares
            // equal.
            return number == ((IlvClusterNumber) o).number;
        }
    }

    /**
     * Returns a String identifier for potential debugging purpose
     */
    public String toString() {
        return String.valueOf(number);
    }

    public void write(IlvOutputStream output) throws IOException {
        // The superclass part is written before the number, which goes under the key number.
        super.write(output);
        output.write("number", number);
    }
}
