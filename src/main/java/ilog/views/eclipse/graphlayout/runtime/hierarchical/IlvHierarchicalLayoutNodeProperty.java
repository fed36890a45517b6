package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import ilog.views.IlvGraphic;
import ilog.views.IlvNamedProperty;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutNodeProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;
import ilog.views.eclipse.graphlayout.runtime.internalutil.MovementModes;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;
import java.util.Vector;

/**
 * This named property can be used for storing the hierarchical parameters of
 * the nodes in the graph. Some of these properties configure the
 * <code>IlvHierarchicalLayout</code> graph layout algorithm.
 * 
 */
public class IlvHierarchicalLayoutNodeProperty extends
		IlvGraphLayoutNodeProperty {
	static final long serialVersionUID = 6412023985888797870L;

	// The node groups this node belongs to.
	private IlvNodeGroup[] nodeGroups;

	// The constraints for which this node is the first or the second subject.
	private IlvHierarchicalConstraint[] firstSubjectConstraints;
	private IlvHierarchicalConstraint[] secondSubjectConstraints;

	// The numbers of ports associated with the node for each side.
	private int numberOfEastPorts;
	private int numberOfWestPorts;
	private int numberOfNorthPorts;
	private int numberOfSouthPorts;

	// The node level and the node position index within the level from the
	// layout specification.
	private int nodeLevelIndex;
	private int nodePositionIndex;

	// The additional properties required for the incremental hierarchical
	// layout
	private IlvRect incrementalNodeBoxForExpand;
	/**
	 * 0 is the default mode, the same value used by isPersistent and write.
	 */
	private int incrementalNodeMovementMode;

	/**
	 * Constructs an <code>IlvHierarchicalLayoutNodeProperty</code> from the
	 * specified parameters.
	 * 
	 * @param name
	 *            The property name.
	 * @param layout
	 *            The <code>IlvGraphLayout</code> for which the graphic object
	 *            linked to this property provides data.
	 * @param g
	 *            The graphic object on which properties can be read.
	 * @param connect
	 *            If <code>true</code>, the property is connected to
	 *            <code>g</code> at creation.
	 */
	public IlvHierarchicalLayoutNodeProperty(String name,
			IlvHierarchicalLayout layout, IlvGraphic g, boolean connect) {
		super(name, layout, g, connect);
		// Kind 0: node groups, 1: first subject constraints,
		// 2: second subject constraints.
		try {
			// null means no associated objects. A null Vector or an exception from the getter
			// leaves it null.
			nodeGroups = null;
			Vector groups = layout.getAssociatedObjects(g, 0);
			if (groups != null) {
				// The array is sized to the Vector, so an empty Vector gives an empty array, which
				// isPersistent and write treat like null.
				nodeGroups = new IlvNodeGroup[groups.size()];
				groups.copyInto(nodeGroups);
			}
		} catch (Exception exc) {
			// Ignored
		}
		try {
			firstSubjectConstraints = null;
			Vector constraints = layout.getAssociatedObjects(g, 1);
			if (constraints != null) {
				firstSubjectConstraints = new IlvHierarchicalConstraint[constraints
						.size()];
				constraints.copyInto(firstSubjectConstraints);
			}
		} catch (Exception exc) {
			// Ignored
		}
		try {
			secondSubjectConstraints = null;
			Vector constraints = layout.getAssociatedObjects(g, 2);
			if (constraints != null) {
				secondSubjectConstraints = new IlvHierarchicalConstraint[constraints
						.size()];
				constraints.copyInto(secondSubjectConstraints);
			}
		} catch (Exception exc) {
			// Ignored
		}
		try {
			// The side codes 6, 7, 8 and 9 pair with the east, west, north and south counts here
			// and in transfer. Keep both places in step.
			numberOfEastPorts = layout.getNumberOfPorts(g, 6);
		} catch (Exception exc) {
			numberOfEastPorts = -1;
		}
		try {
			numberOfWestPorts = layout.getNumberOfPorts(g, 7);
		} catch (Exception exc) {
			numberOfWestPorts = -1;
		}
		try {
			numberOfNorthPorts = layout.getNumberOfPorts(g, 8);
		} catch (Exception exc) {
			numberOfNorthPorts = -1;
		}
		try {
			numberOfSouthPorts = layout.getNumberOfPorts(g, 9);
		} catch (Exception exc) {
			numberOfSouthPorts = -1;
		}
		try {
			nodeLevelIndex = layout.getSpecNodeLevelIndex(g);
		} catch (Exception exc) {
			nodeLevelIndex = -1;
		}
		try {
			nodePositionIndex = layout.getSpecNodePositionIndex(g);
		} catch (Exception exc) {
			nodePositionIndex = -1;
		}
		try {
			incrementalNodeBoxForExpand = layout.getIncrementalNodeBoxForExpand(g);
		} catch (Exception exc) {
			incrementalNodeBoxForExpand = null;
		}
		try {
			incrementalNodeMovementMode = layout.getIncrementalNodeMovementMode(g);
		} catch (Exception exc) {
			incrementalNodeMovementMode = 0;
		}
	}

	/**
	 * Constructs an <code>IlvHierarchicalLayoutNodeProperty</code> from the
	 * specified prototype.
	 */
	public IlvHierarchicalLayoutNodeProperty(
			IlvHierarchicalLayoutNodeProperty prototype) {
		super(prototype);
		// The arrays and the rectangle are shared with the prototype by reference, so changing an
		// element in one is seen by the other.
		nodeGroups = prototype.nodeGroups;
		firstSubjectConstraints = prototype.firstSubjectConstraints;
		secondSubjectConstraints = prototype.secondSubjectConstraints;
		numberOfEastPorts = prototype.numberOfEastPorts;
		numberOfWestPorts = prototype.numberOfWestPorts;
		numberOfNorthPorts = prototype.numberOfNorthPorts;
		numberOfSouthPorts = prototype.numberOfSouthPorts;
		nodeLevelIndex = prototype.nodeLevelIndex;
		nodePositionIndex = prototype.nodePositionIndex;
		incrementalNodeBoxForExpand = prototype.incrementalNodeBoxForExpand;
		incrementalNodeMovementMode = prototype.incrementalNodeMovementMode;
	}

	/**
	 * Constructs an <code>IlvHierarchicalLayoutNodeProperty</code> from an
	 * input stream.
	 * 
	 * @param istr
	 *            The stream from which to read the property.
	 * @exception java.io.IOException
	 *                If a problem occurs when reading from <code>istr</code>.
	 * @exception ilog.views.io.IlvReadFileException
	 *                In case of format error in the stream.
	 */
	public IlvHierarchicalLayoutNodeProperty(IlvInputStream istr)
			throws IOException, IlvReadFileException {
		super(istr);
		try {
			// Each stored object is cast to the expected type. A stream holding another type fails
			// with ClassCastException rather than a read exception.
			IlvPersistentObject[] objects = istr
					.readPersistentObjects("nodeGroups");
			nodeGroups = new IlvNodeGroup[objects.length];
			for (int i = 0; i < objects.length; i++) {
				nodeGroups[i] = (IlvNodeGroup) objects[i];
			}
		} catch (IlvFieldNotFoundException exc) {
			nodeGroups = null;
		}
		try {
			IlvPersistentObject[] objects = istr
					.readPersistentObjects("firstSubjectConstraints");
			firstSubjectConstraints = new IlvHierarchicalConstraint[objects.length];
			for (int i = 0; i < objects.length; i++) {
				firstSubjectConstraints[i] = (IlvHierarchicalConstraint) objects[i];
			}
		} catch (IlvFieldNotFoundException exc) {
			firstSubjectConstraints = null;
		}
		try {
			IlvPersistentObject[] objects = istr
					.readPersistentObjects("secondSubjectConstraints");
			secondSubjectConstraints = new IlvHierarchicalConstraint[objects.length];
			for (int i = 0; i < objects.length; i++) {
				secondSubjectConstraints[i] = (IlvHierarchicalConstraint) objects[i];
			}
		} catch (IlvFieldNotFoundException exc) {
			secondSubjectConstraints = null;
		}
		try {
			numberOfEastPorts = istr.readInt("numberOfEastPorts");
		} catch (IlvFieldNotFoundException exc) {
			numberOfEastPorts = -1;
		}
		try {
			numberOfWestPorts = istr.readInt("numberOfWestPorts");
		} catch (IlvFieldNotFoundException exc) {
			numberOfWestPorts = -1;
		}
		try {
			numberOfNorthPorts = istr.readInt("numberOfNorthPorts");
		} catch (IlvFieldNotFoundException exc) {
			numberOfNorthPorts = -1;
		}
		try {
			numberOfSouthPorts = istr.readInt("numberOfSouthPorts");
		} catch (IlvFieldNotFoundException exc) {
			numberOfSouthPorts = -1;
		}
		try {
			nodeLevelIndex = istr.readInt("nodeLevelIndex");
		} catch (IlvFieldNotFoundException exc) {
			nodeLevelIndex = -1;
		}
		try {
			nodePositionIndex = istr.readInt("nodePositionIndex");
		} catch (IlvFieldNotFoundException exc) {
			nodePositionIndex = -1;
		}
		try {
			incrementalNodeBoxForExpand = istr
					.readRect("incrementalNodeBoxForExpand");
		} catch (IlvFieldNotFoundException exc) {
			incrementalNodeBoxForExpand = null;
		}
		try {
			incrementalNodeMovementMode = MovementModes.valueOf(istr
					.readString("incrementalNodeMovementMode"));
		} catch (IlvFieldNotFoundException exc) {
			incrementalNodeMovementMode = 0;
		}
	}

	/**
	 * Creates a copy of this property.
	 */
	@Override
	public IlvNamedProperty copy() {
		return new IlvHierarchicalLayoutNodeProperty(this);
	}

	/**
	 * Returns <code>true</code> if any value of this property differs from its
	 * default; <code>false</code> otherwise.
	 */
	@Override
	public boolean isPersistent() {
		if (super.isPersistent()) {
			return true;
		}
		// An empty array counts as a default, just like null.
		if (nodeGroups != null && nodeGroups.length > 0) {
			return true;
		}
		if (firstSubjectConstraints != null
				&& firstSubjectConstraints.length > 0) {
			return true;
		}
		if (secondSubjectConstraints != null
				&& secondSubjectConstraints.length > 0) {
			return true;
		}
		if (numberOfEastPorts != -1) {
			return true;
		}
		if (numberOfWestPorts != -1) {
			return true;
		}
		if (numberOfNorthPorts != -1) {
			return true;
		}
		if (numberOfSouthPorts != -1) {
			return true;
		}
		if (nodeLevelIndex != -1) {
			return true;
		}
		if (nodePositionIndex != -1) {
			return true;
		}
		if (incrementalNodeBoxForExpand != null) {
			return true;
		}
		if (incrementalNodeMovementMode != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Writes this instance into an output stream.
	 * 
	 * @param ostr
	 *            The output stream for writing this object.
	 * @exception java.io.IOException
	 *                If a problem occurs when writing to <code>ostr</code>.
	 */
	@Override
	public void write(IlvOutputStream ostr) throws IOException {
		super.write(ostr);
		// The group and constraint arrays are written only when non-empty, whatever omitDefaults()
		// returns. Reading such a stream back gives null for them.
		if (nodeGroups != null && nodeGroups.length > 0) {
			ostr.write("nodeGroups", nodeGroups);
		}
		if (firstSubjectConstraints != null
				&& firstSubjectConstraints.length > 0) {
			ostr.write("firstSubjectConstraints", firstSubjectConstraints);
		}
		if (secondSubjectConstraints != null
				&& secondSubjectConstraints.length > 0) {
			ostr.write("secondSubjectConstraints", secondSubjectConstraints);
		}
		if (numberOfEastPorts != -1
				|| !omitDefaults()) {
			ostr.write("numberOfEastPorts", numberOfEastPorts);
		}
		if (numberOfWestPorts != -1
				|| !omitDefaults()) {
			ostr.write("numberOfWestPorts", numberOfWestPorts);
		}
		if (numberOfNorthPorts != -1
				|| !omitDefaults()) {
			ostr.write("numberOfNorthPorts", numberOfNorthPorts);
		}
		if (numberOfSouthPorts != -1
				|| !omitDefaults()) {
			ostr.write("numberOfSouthPorts", numberOfSouthPorts);
		}
		if (nodeLevelIndex != -1
				|| !omitDefaults()) {
			ostr.write("nodeLevelIndex", nodeLevelIndex);
		}
		if (nodePositionIndex != -1
				|| !omitDefaults()) {
			ostr.write("nodePositionIndex", nodePositionIndex);
		}
		// The rectangle is written only when it is set. A null value is never written.
		if (incrementalNodeBoxForExpand != null && (incrementalNodeBoxForExpand != null || !omitDefaults())) {
			ostr.write("incrementalNodeBoxForExpand", incrementalNodeBoxForExpand);
		}
		if (incrementalNodeMovementMode != 0
				|| !omitDefaults()) {
			ostr.write("incrementalNodeMovementMode", MovementModes.toString(incrementalNodeMovementMode));
		}
	}

	/*
	 * Associate the specified graphic with the objects managed by this
	 * property, in particular it associates this graphic object to its node
	 * groups and to its constraints.
	 */
	final void registerGraphic(IlvGraphic graphic) {
		// This links the graphic into every group and constraint recorded for it, which restores
		// targets that the stream format does not store. Each list has its own try block, so an
		// exception skips the rest of that list but not the other lists.
		try {
			if (nodeGroups != null) {
				for (int i = 0; i < nodeGroups.length; i++) {
					nodeGroups[i].add(graphic);
				}
			}
		} catch (Exception exc) {
			// Ignored
		}
		try {
			if (firstSubjectConstraints != null) {
				for (int i = 0; i < firstSubjectConstraints.length; i++) {
					// setTarget replaces the current target. Constraints keeping the base version
					// ignore the call.
					firstSubjectConstraints[i].setTarget(graphic);
				}
			}
		} catch (Exception exc) {
			// Ignored
		}
		try {
			if (secondSubjectConstraints != null) {
				for (int i = 0; i < secondSubjectConstraints.length; i++) {
					// Only constraints that override setSecondaryTarget keep the graphic. The base
					// version ignores it.
					secondSubjectConstraints[i].setSecondaryTarget(graphic);
				}
			}
		} catch (Exception exc) {
			// Ignored
		}
	}

	/**
	 * Applies this property to another graphic object.
	 * 
	 * @param layout
	 *            The graph layout on which to apply the property stored in this
	 *            instance.
	 * @param target
	 *            A graphic object.
	 */
	@Override
	public void transfer(IlvGraphLayout layout, IlvGraphic target) {
		if (layout == null) {
			return;
		}
		super.transfer(layout, target);
		// The cast is outside any try block, so a layout of another type throws ClassCastException
		// to the caller.
		IlvHierarchicalLayout hlayout = (IlvHierarchicalLayout) layout;
		// Groups and constraints are not transferred. Only the port counts, the level and position
		// indices, and the incremental settings are applied here.
		try {
			hlayout.setNumberOfPorts(target, 6,
					numberOfEastPorts);
		} catch (Exception exc) {
			// Ignored
		}
		try {
			hlayout.setNumberOfPorts(target, 7,
					numberOfWestPorts);
		} catch (Exception exc) {
			// Ignored
		}
		try {
			hlayout.setNumberOfPorts(target, 8,
					numberOfNorthPorts);
		} catch (Exception exc) {
			// Ignored
		}
		try {
			hlayout.setNumberOfPorts(target, 9,
					numberOfSouthPorts);
		} catch (Exception exc) {
			// Ignored
		}
		try {
			hlayout.setSpecNodeLevelIndex(target, nodeLevelIndex);
		} catch (Exception exc) {
			// Ignored
		}
		try {
			hlayout.setSpecNodePositionIndex(target, nodePositionIndex);
		} catch (Exception exc) {
			// Ignored
		}
		try {
			hlayout.setIncrementalNodeBoxForExpand(target, incrementalNodeBoxForExpand);
		} catch (Exception exc) {
			// Ignored
		}
		try {
			hlayout.setIncrementalNodeMovementMode(target, incrementalNodeMovementMode);
		} catch (Exception exc) {
			// Ignored
		}
	}

	/**
	 * Disposes the property.
	 * 
	 * @param adapter
	 *            data model to dispose of property
	 */
	@Override
	public void dispose(IlvGrapherAdapter adapter) {
		super.dispose(adapter);
	}

}
