package ilog.views.eclipse.graphlayout.runtime.circular;

import ilog.views.IlvGraphic;
import ilog.views.IlvNamedProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutNodeProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;
import java.util.Enumeration;

/**
 * This class holds node parameter values for an IlvCircularLayout instance.
 * <p>
 * It keeps the cluster information of a node: its cluster identifiers, its index
 * inside each cluster and whether it is a star center. The information can be
 * written to and read from a stream and transferred back to an IlvCircularLayout.
 *
 * @see ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutNodeProperty
 * @see IlvCircularLayout
 */
public class IlvCircularLayoutNodeProperty extends IlvGraphLayoutNodeProperty {
	static final long serialVersionUID = -486122615189884038L;
	/**
	 * Null means the node has no cluster information; nothing is then written for it.
	 */
	IlvClusterInfoProperty clusterInfo;

	/**
	 * Constructor.
	 *
	 * @param name The key name of this IlvCircularLayoutNodeProperty object.
	 * @param layout The IlvCircularLayout object which assigns
	 *  parameter values.
	 * @param node The corresponding graph object to which IlvCircularLayout assigns
	 *  parameter values.
	 * @param omitDefaultsFlag Whether default parameter values are omitted or not.
	 */
	public IlvCircularLayoutNodeProperty(final String name,
			final IlvCircularLayout layout, final IlvGraphic node, final boolean omitDefaultsFlag) {
		super(name, layout, node, omitDefaultsFlag);
		try {
			// A node in no cluster gets null cluster info instead of empty arrays.
			final int clusterCount = layout.getClusterIdsCount(node);
			if (clusterCount < 1) {
				clusterInfo = null;
			} else {
				final IlvClusterId[] clusterIds = 
					new IlvClusterId[clusterCount];
				// Index j of clusterOrder holds the node's index inside clusterIds[j].
				final int[] clusterOrder =  new int[clusterCount];
				final Enumeration e = layout.getClusterIds(node);
				int i = 0;
				// The enumeration is expected to yield exactly clusterCount ids. Any exception
				// here, including an overrun of the arrays, leaves clusterInfo null.
				while(e.hasMoreElements()) {
					clusterIds[i] = (IlvClusterId)e.nextElement();
					clusterOrder[i] = layout.getIndex(node, clusterIds[i]);
					i++;
				}
				final boolean isCenter = layout.isStarCenter(node);
				clusterInfo = new IlvClusterInfoProperty(clusterIds, clusterOrder, isCenter);
			}
		} catch (final Exception e) {
			clusterInfo = null;
		}
	}

	/**
	 * Copy constructor.
	 * Duplicate all parameteres of the given IlvCircularLayoutNodeProperty object to create a new instance.
	 *
	 * @param node The given IlvCircularLayoutNodeProperty instance.
	 */
	public IlvCircularLayoutNodeProperty(
			final IlvCircularLayoutNodeProperty node) {
		super(node);
		// The cluster info object is shared with the source, not copied.
		clusterInfo = node.clusterInfo;
	}

	/**
	 * Constructor.
	 * This can be used during the read operation.
	 *
	 * @param stream The input stream to read parameters from.
	 * @exception IOException
	 * @exception IlvReadFileException
	 */
	public IlvCircularLayoutNodeProperty(final IlvInputStream stream) throws IOException,
	IlvReadFileException {
		super(stream);
		try {
			// "clusterProperty" must match the key used in write; a missing field means no cluster
			// info.
			clusterInfo = (IlvClusterInfoProperty)stream
			.readPersistentObject("clusterProperty");
		} catch (final IlvFieldNotFoundException e) {
			clusterInfo = null;
		}
	}

	/**
	 * Returns a copy of this IlvCircularLayoutNodeProperty instance.
	 */
	@Override public IlvNamedProperty copy() {
		return new IlvCircularLayoutNodeProperty(this);
	}

	/**
	 * Indicates whether or not this property instance needs to be saved to the stream.
	 *
	 * @return <code>true</code> if this property instance needs to be saved to the stream.
	 */
	@Override public boolean isPersistent() {
		if(super.isPersistent()) {
			return true;
		}
		if(clusterInfo != null) {
			return true;
		}
		return false;
	}

	/**
	 * Write itself to the output stream.
	 *
	 * @param stream The stream to write the object to.
	 * @exception IOException
	 */	  
	@Override public void write(final IlvOutputStream stream)
	throws IOException {
		super.write(stream);
		if(clusterInfo != null) {
			stream.write("clusterProperty", clusterInfo);
		}
	}

	/**
	 * Transfer the property values to the given IlvCircularLayout object.
	 *
	 * @param layout The given IlvCircularLayout object.
	 * @param node The graph object to assign parameter values.
	 */
	@Override public void transfer(final IlvGraphLayout layout, final IlvGraphic node) {
		// A null layout is ignored, and the superclass transfer is skipped too.
		if(layout == null) {
			return;
		}
		// Call the method of the super class.
		super.transfer(layout, node);

		final IlvCircularLayout cl = (IlvCircularLayout)layout;
		try {
			// clusterInfo is passed even when null; any exception from the layout is swallowed.
			cl.addClusterInfo(node, this.clusterInfo);
		} catch (final Exception e) { }
	}

	/**
	 * Clean up this property instance.
	 */
	@Override public void dispose(final IlvGrapherAdapter gm) {
		super.dispose(gm);
	} 
}
