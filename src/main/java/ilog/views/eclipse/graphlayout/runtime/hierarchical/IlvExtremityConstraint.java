package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.internalutil.AlignmentOptions;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * The <code>IlvExtremityConstraint</code> class represents an extremity
 * constraint, which is attached to a node that must be an extremity of the
 * hierarchy. By default, its priority is set to high. It is possible to force
 * the side on which the node must be.
 * 
 */
public class IlvExtremityConstraint extends IlvHierarchicalConstraint {
	static final long serialVersionUID = 8537916785489014678L;

	/**
	 * Not written by write(), so a constraint read from a stream has no node until setTarget is
	 * called, for example by registerGraphic of the node property that lists it.
	 */
	private Object node;
	private int side;

	/**
	 * Constructs an extremity constraint for the given node.
	 * 
	 * @param node
	 *            The node to constrain.
	 * @param side
	 *            The side on which this node must be.
	 */
	public IlvExtremityConstraint(Object node, int side) {
		// High priority by default
		super(2.7222588E38F);
		this.node = node;
		this.side = side;
	}

	/**
	 * Creates a constraint from a prototype.
	 * 
	 * @param prototype
	 *            The prototype to copy.
	 */
	public IlvExtremityConstraint(IlvExtremityConstraint prototype) {
		super(prototype);
		this.node = prototype.node;
		side = prototype.side;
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
	public IlvExtremityConstraint(IlvInputStream stream) throws IOException,
			IlvReadFileException {
		super(stream);
		// The node is not part of the stream format. It is restored later through setTarget.
		node = null;
		try {
			side = AlignmentOptions.valueOf(stream.readString("side"));
		} catch (IlvFieldNotFoundException e) {
			// A stream without a side field falls back to 9. write() always emits the side, so a
			// constraint that was saved and read back never takes this branch.
			side = 9;
		}
	}

	/**
	 * Creates a copy of this extremity constraint.
	 */
	@Override
	public IlvHierarchicalConstraint copy() {
		return new IlvExtremityConstraint(this);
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
		stream.write("side", AlignmentOptions.toString(side));
	}

	/**
	 * Returns the node associated with this extremity constraint.
	 */
	public final Object getNode() {
		return node;
	}

	/**
	 * Returns the side on which the node associated with this constraint must
	 * be.
	 */
	public final int getSide() {
		return side;
	}

	/**
	 * Sets the side on which the node associated with this constraint must be.
	 */
	public final void setSide(int side) {
		this.side = side;
	}

	@Override
	final Object getTarget() {
		return node;
	}

	@Override
	final void setTarget(Object target) {
		this.node = target;
	}

	@Override
	final boolean validate(IlvGraphModel model) {
		return checkNode(model, getNode());
	}

	@Override
	final void attach(HGraph hgraph) {
		// Each attach reactivates the constraint first. attachNode then turns it off again if the
		// node is null or not found in hgraph.
		setActive(true);
		attachNode(hgraph, getNode());
	}

	/**
	 * Unlike the group spread constraint, which registers its group, an extremity constraint
	 * registers nothing with the manager.
	 */
	@Override
	final void register(ConstraintManager manager) {
		// Nothing to do
	}
}
