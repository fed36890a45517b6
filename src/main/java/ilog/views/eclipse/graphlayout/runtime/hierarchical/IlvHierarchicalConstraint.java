package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * The <code>IlvHierarchicalConstraint</code> class is the abstract class for
 * all the constraints that can be used in a hierarchical layout.
 * 
 */
public abstract class IlvHierarchicalConstraint implements IlvPersistentObject {
	static final long serialVersionUID = 7239182648290164870L;

	private float priority;

	/**
	 * Transient, so write() does not save it. It is set true by the priority constructor and by
	 * the attach methods of subclasses, and set false by the attach helpers when the target is
	 * missing or empty.
	 */
	transient private boolean active;

	/**
	 * Transient and never copied by the prototype constructor.
	 */
	transient private IlvHierarchicalConstraint parent;

	/**
	 * Constructs a hierarchical constraint with the specified priority.
	 * 
	 * @param priority
	 *            The priority of the new constraint.
	 */
	public IlvHierarchicalConstraint(float priority) {
		this.priority = priority;
		active = true;
		parent = null;
	}

	/**
	 * Creates a constraint from a prototype.
	 * 
	 * @param prototype
	 *            The prototype to copy.
	 */
	public IlvHierarchicalConstraint(IlvHierarchicalConstraint prototype) {
		// Only the priority is copied. active and parent keep their Java field defaults, false and
		// null, until they are set.
		this.priority = prototype.getPriority();
	}

	/**
	 * Returns the priority of the constraint.
	 */
	public final float getPriority() {
		return priority;
	}

	/**
	 * Sets the priority of the constraint.
	 */
	public final void setPriority(float priority) {
		this.priority = priority;
	}

	/**
	 * Creates a constraint from an input stream.
	 * 
	 * @param stream
	 *            The stream from which to read the constraint.
	 * @exception java.io.IOException
	 *                If a problem occurs when reading the constraint.
	 * @exception ilog.views.io.IlvReadFileException
	 *                In case of format error in the stream.
	 */
	public IlvHierarchicalConstraint(IlvInputStream stream) throws IOException,
			IlvReadFileException {
		try {
			priority = stream.readFloat("priority");
		} catch (IlvFieldNotFoundException e) {
			// Priority 1.0 is used when the stream has no priority field. Subclass default
			// priorities are not reapplied on this path.
			priority = 1.0F;
		}
	}

	/**
	 * Sub-classes must implement this method to allow a copy of the constraint.
	 */
	public abstract IlvHierarchicalConstraint copy();

	/**
	 * Stores the constraint in a stream.
	 * 
	 * @param stream
	 *            The stream in which to store the constraint.
	 * @exception java.io.IOException
	 *                If a problem occurs when storing the constraint.
	 */
	public void write(IlvOutputStream stream) throws IOException {
		// This method should be called by the write method of the sub-classes,
		// every field of this constraint must be written.
		stream.write("priority", priority);
	}

	final boolean isActive() {
		return active;
	}

	final void setActive(boolean active) {
		this.active = active;
	}

	final IlvHierarchicalConstraint getParent() {
		return parent;
	}

	final void setParent(IlvHierarchicalConstraint parent) {
		this.parent = parent;
	}

	/**
	 * The default is a constraint without a target. The matching setTarget does nothing, so
	 * registerGraphic has no effect on constraints that keep these versions.
	 */
	Object getTarget() {
		return null;
	}

	void setTarget(Object target) {
		return;
	}

	Object getSecondaryTarget() {
		return null;
	}

	void setSecondaryTarget(Object target) {
		return;
	}

	abstract boolean validate(IlvGraphModel model);

	/**
	 * A null node is rejected before the model is consulted.
	 */
	final boolean checkNode(IlvGraphModel model, Object node) {
		if (node == null) {
			return false;
		}
		return model.isNode(node);
	}

	final boolean checkGroup(IlvGraphModel model, IlvNodeGroup nodeGroup) {
		if (nodeGroup == null) {
			return false;
		}
		// The result is whatever retainModelNodes returns for this model.
		return nodeGroup.retainModelNodes(model);
	}

	/**
	 * Accepts either a group or a single node, for constraints whose target may be either kind.
	 */
	final boolean checkElement(IlvGraphModel model, Object element) {
		if (element == null) {
			return false;
		} else if (element instanceof IlvNodeGroup) {
			return ((IlvNodeGroup) element).retainModelNodes(model);
		} else {
			return model.isNode(element);
		}
	}

	abstract void attach(HGraph hgraph);

	/**
	 * This helper can only clear the active flag and never sets it back to true. Callers therefore
	 * set it to true before calling, as the attach methods do.
	 */
	final void attachNode(HGraph hgraph, Object node) {
		if (node == null) {
			setActive(false);
		} else if (hgraph.findNode(node) == null) {
			// The node is not in the layout graph: the constraint is
			// non-active.
			setActive(false);
		}
	}

	/**
	 * Unlike attachNode, this does not look the members up in hgraph. It only checks that the
	 * group is non-empty.
	 */
	final void attachGroup(HGraph hgraph, IlvNodeGroup nodeGroup) {
		if (nodeGroup == null) {
			setActive(false);
		} else if (!nodeGroup.isNonEmpty()) {
			// An empty group makes the constraint non-active.
			setActive(false);
		}
	}

	final void attachElement(HGraph hgraph, Object element) {
		if (element == null) {
			setActive(false);
		} else if (element instanceof IlvNodeGroup) {
			if (!((IlvNodeGroup) element).isNonEmpty()) {
				// An empty group makes the constraint non-active.
				setActive(false);
			}
		} else if (hgraph.findNode(element) == null) {
			// The node is not in the layout graph: the constraint is
			// non-active.
			setActive(false);
		}
	}

	abstract void register(ConstraintManager manager);
}
