/*
 * Primitive int counterpart of Enumeration, used by IndexSet to walk its members without boxing.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

interface IntEnumeration {
    boolean hasMoreElements();

    int nextElement();
}
