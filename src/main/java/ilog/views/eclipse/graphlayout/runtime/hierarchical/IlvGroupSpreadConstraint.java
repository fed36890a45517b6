package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * The <code>IlvGroupSpreadConstraint</code> class represents a group spread
 * constraint, which associates a spread size with a group of nodes. A
 * priority may be associated to this constraint.
 * 
 */
public class IlvGroupSpreadConstraint extends IlvHierarchicalConstraint {
	static final long serialVersionUID = 4738965472489682855L;

	private IlvNodeGroup group;
	/**
	 * setSpreadSize maps negative values to Integer.MAX_VALUE, and a stream without the field also
	 * yields that value. The stream constructor stores whatever int it reads without going through
	 * the setter.
	 */
	private int spreadSize;

	/**
	 * Constructs a group spread constraint for a group of nodes.
	 * 
	 * @param group
	 *            A group of nodes.
	 * @param spreadSize
	 *            The size of the spread around each node. A negative value
	 *            is stored as <code>Integer.MAX_VALUE</code>.
	 */
	public IlvGroupSpreadConstraint(IlvNodeGroup group, int spreadSize) {
		super(Float.MAX_VALUE);
		this.group = group;
		// The setter is used so that a negative size is normalised. For example, -1 is stored as
		// 2147483647.
		setSpreadSize(spreadSize);
	}

	/**
	 * Creates a constraint from a prototype.
	 * 
	 * @param prototype
	 *            The prototype to copy.
	 */
	public IlvGroupSpreadConstraint(IlvGroupSpreadConstraint prototype) {
		super(prototype);
		this.group = prototype.group;
		// Copied as is, without passing through the setter again.
		this.spreadSize = prototype.spreadSize;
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
	public IlvGroupSpreadConstraint(IlvInputStream stream) throws IOException,
			IlvReadFileException {
		super(stream);
		try {
			group = (IlvNodeGroup) stream.readPersistentObject("group");
		} catch (IlvFieldNotFoundException e) {
			// A missing group leaves the target null. validate then returns false and attach
			// deactivates the constraint.
			group = null;
		}
		try {
			spreadSize = stream.readInt("spreadSize");
		} catch (IlvFieldNotFoundException e) {
			spreadSize = Integer.MAX_VALUE;
		}
	}

	/**
	 * Creates a copy of this group spread constraint.
	 */
	@Override
	public IlvHierarchicalConstraint copy() {
		return new IlvGroupSpreadConstraint(this);
	}

	/**
	 * Stores the constraint in a stream.
	 * 
	 * @param stream
	 *            The stream in which to store the constraint.
	 * @exception java.io.IOException
	 *                If a problem occurs when storing the constraint.
	 */
	@Override
	public void write(IlvOutputStream stream) throws IOException {
		super.write(stream);
		stream.write("group", getGroup());
		stream.write("spreadSize", spreadSize);
	}

	/**
	 * Returns the group of nodes associated with this constraint.
	 */
	public final IlvNodeGroup getGroup() {
		return group;
	}

	/**
	 * Returns the size of the spread around each node.
	 */
	public final int getSpreadSize() {
		return spreadSize;
	}

	/**
	 * Sets the size of the spread around each node.
	 */
	public final void setSpreadSize(int spreadSize) {
		// Zero is kept as a valid size. Only values below zero are replaced.
		if (spreadSize < 0) {
			this.spreadSize = Integer.MAX_VALUE;
		} else {
			this.spreadSize = spreadSize;
		}
	}

	@Override
	final Object getTarget() {
		return group;
	}

	@Override
	final void setTarget(Object target) {
		// A target that is not an IlvNodeGroup fails this cast with ClassCastException.
		this.group = (IlvNodeGroup) target;
	}

	@Override
	final boolean validate(IlvGraphModel model) {
		return checkGroup(model, getGroup());
	}

	@Override
	final void attach(HGraph hgraph) {
		setActive(true);
		attachGroup(hgraph, getGroup());
	}

	@Override
	final void register(ConstraintManager manager) {
		// The group is registered whenever the constraint is registered, even if it is null.
		manager.addGroup(getGroup());
	}

}
