package ilog.views.eclipse.graphlayout.runtime.circular;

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
            return number == ((IlvClusterNumber) o).number;
        }
    }

    /**
     * Returns a String identifier for potential debugging purpose
     */
    public String toString() {
        return String.valueOf(number);
    }
}
