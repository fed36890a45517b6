package ilog.views.eclipse.graphlayout.runtime.circular;

import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;

import java.io.IOException;
import java.io.Serializable;

/**
 * Base class for cluster identifiers.
 * Subclasses must implement {@link java.lang.Object#hashCode hashCode()},
 * {@link java.lang.Object#equals(Object) equals} and {@link java.lang.Object#toString toString()}.
 * Equality between ids is important, since nodes that have a common cluster
 * id are put in the same cluster.
 * @see IlvCircularLayout#getClusterIds
 */
public abstract class IlvClusterId  implements Serializable, IlvPersistentObject {


	/**
	 * Request to calculate hashCode.
	 * Two objects that are considered equal using
	 * {@link #equals equals} must return the same hashCode.
	 * @see #equals
	 */
	@Override public abstract int hashCode(); 

	/**
	 * Request to check if two IlvClusterId Objects are equal.
	 * Equality between cluster identifiers is important, since nodes with the same cluster 
	 * identifiers are put in the same cluster.
	 * @param o The Object, the IlvClusterId is compared with.
	 */
	@Override public abstract boolean equals(Object o);

	/**
	 * Returns the cluster identifier as a string.
	 */
	@Override public abstract String toString();

	/**
	 * Implemented for the {@link ilog.views.io.IlvPersistentObject IlvPersistentObject} 
	 * interface. Writes nothing.
	 */
	public void write(final IlvOutputStream output) throws IOException{}
}
