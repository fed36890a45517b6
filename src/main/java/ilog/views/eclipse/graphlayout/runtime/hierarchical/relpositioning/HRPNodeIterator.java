/*
 * Steps forward and backward along a chain of linked neighbor nodes.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical.relpositioning;

public interface HRPNodeIterator {

	public boolean hasNext();

	public boolean hasPrev();

	public HRPNode next();

	public HRPNode prev();
}
