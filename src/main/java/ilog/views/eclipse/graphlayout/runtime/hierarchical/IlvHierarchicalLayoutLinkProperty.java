package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import ilog.views.IlvGraphic;
import ilog.views.IlvNamedProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutLinkProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;
import ilog.views.eclipse.graphlayout.runtime.internalutil.AlignmentOptions;
import ilog.views.eclipse.graphlayout.runtime.internalutil.ConnectionPointModes;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LinkStyles;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * This named property can be used for storing the hierarchical parameters of
 * the links in the graph. Some of these properties configure the
 * <code>IlvHierarchicalLayout</code> graph layout algorithm.
 * 
 */
public class IlvHierarchicalLayoutLinkProperty extends
		IlvGraphLayoutLinkProperty {
	static final long serialVersionUID = 6412023985888799207L;

	/**
	 * The defaults (3, 1.0, -1, -1, -1, -1, 0, 0) must match in four places: the layout
	 * constructor fallbacks, the stream constructor fallbacks, isPersistent and write. If they
	 * drift apart, a value could be dropped on save or a default written needlessly.
	 */
	private int linkStyle;
	private float linkPriority;
	private int fromPortSide;
	private int toPortSide;
	private int fromPortIndex;
	private int toPortIndex;
	private int originPointMode;
	private int destinationPointMode;

	/**
	 * Constructs an <code>IlvHierarchicalLayoutLinkProperty</code> from the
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
	public IlvHierarchicalLayoutLinkProperty(String name,
			IlvHierarchicalLayout layout, IlvGraphic g, boolean connect) {
		super(name, layout, g, connect);
		// Each getter is wrapped separately, so a failing getter falls back to its own default
		// without losing the other values.
		try {
			this.linkStyle = layout.getLinkStyle(g);
		} catch (Exception exc) {
			this.linkStyle = 3;
		}
		try {
			this.linkPriority = layout.getLinkPriority(g);
		} catch (Exception exc) {
			this.linkPriority = 1.0F;
		}
		try {
			fromPortSide = layout.getFromPortSide(g);
		} catch (Exception exc) {
			fromPortSide = -1;
		}
		try {
			toPortSide = layout.getToPortSide(g);
		} catch (Exception exc) {
			toPortSide = -1;
		}
		try {
			fromPortIndex = layout.getFromPortIndex(g);
		} catch (Exception exc) {
			fromPortIndex = -1;
		}
		try {
			toPortIndex = layout.getToPortIndex(g);
		} catch (Exception exc) {
			toPortIndex = -1;
		}
		try {
			originPointMode = layout.getOriginPointMode(g);
		} catch (Exception exc) {
			originPointMode = 0;
		}
		try {
			destinationPointMode = layout.getDestinationPointMode(g);
		} catch (Exception exc) {
			destinationPointMode = 0;
		}
	}

	/**
	 * Constructs an <code>IlvHierarchicalLayoutLinkProperty</code> from the
	 * specified prototype.
	 */
	public IlvHierarchicalLayoutLinkProperty(
			IlvHierarchicalLayoutLinkProperty prototype) {
		super(prototype);
		linkStyle = prototype.linkStyle;
		linkPriority = prototype.linkPriority;
		fromPortSide = prototype.fromPortSide;
		toPortSide = prototype.toPortSide;
		fromPortIndex = prototype.fromPortIndex;
		toPortIndex = prototype.toPortIndex;
		originPointMode = prototype.originPointMode;
		destinationPointMode = prototype.destinationPointMode;
	}

	/**
	 * Constructs an <code>IlvHierarchicalLayoutLinkProperty</code> from an
	 * input stream.
	 * 
	 * @param istr
	 *            The stream from which to read the property.
	 * @exception java.io.IOException
	 *                If a problem occurs when reading from <code>istr</code>.
	 * @exception ilog.views.io.IlvReadFileException
	 *                In case of format error in the stream.
	 */
	public IlvHierarchicalLayoutLinkProperty(IlvInputStream istr)
			throws IOException, IlvReadFileException {
		super(istr);
		try {
			// The style, sides and point modes are stored by name through their option classes.
			// The priority and indices are stored as plain numbers.
			this.linkStyle = LinkStyles.valueOf(istr.readString("linkStyle"));
		} catch (IlvFieldNotFoundException exc) {
			this.linkStyle = 3;
		}
		try {
			linkPriority = istr.readFloat("linkPriority");
		} catch (IlvFieldNotFoundException exc) {
			linkPriority = 1.0F;
		}
		try {
			fromPortSide = AlignmentOptions.valueOf(istr
					.readString("fromPortSide"));
		} catch (IlvFieldNotFoundException exc) {
			fromPortSide = -1;
		}
		try {
			toPortSide = AlignmentOptions.valueOf(istr
					.readString("toPortSide"));
		} catch (IlvFieldNotFoundException exc) {
			toPortSide = -1;
		}
		try {
			fromPortIndex = istr.readInt("fromPortIndex");
		} catch (IlvFieldNotFoundException exc) {
			fromPortIndex = -1;
		}
		try {
			toPortIndex = istr.readInt("toPortIndex");
		} catch (IlvFieldNotFoundException exc) {
			toPortIndex = -1;
		}
		try {
			originPointMode = ConnectionPointModes.valueOf(istr
					.readString("originPointMode"));
		} catch (IlvFieldNotFoundException exc) {
			originPointMode = 0;
		}
		try {
			destinationPointMode = ConnectionPointModes.valueOf(istr
					.readString("destinationPointMode"));
		} catch (IlvFieldNotFoundException exc) {
			destinationPointMode = 0;
		}
	}

	/**
	 * Creates a copy of this property.
	 */
	@Override
	public IlvNamedProperty copy() {
		return new IlvHierarchicalLayoutLinkProperty(this);
	}

	/**
	 * Returns <code>true</code> if any value of this property differs from its
	 * default; <code>false</code> otherwise.
	 */
	@Override
	public boolean isPersistent() {
		// True as soon as the superclass or any field leaves its default. A property with all
		// fields at their defaults does not need to be saved.
		if (super.isPersistent()) {
			return true;
		}
		if (linkStyle != 3) {
			return true;
		}
		if (linkPriority != 1.0F) {
			return true;
		}
		if (fromPortSide != -1) {
			return true;
		}
		if (toPortSide != -1) {
			return true;
		}
		if (fromPortIndex != -1) {
			return true;
		}
		if (toPortIndex != -1) {
			return true;
		}
		if (originPointMode != 0) {
			return true;
		}
		if (destinationPointMode != 0) {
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
		// When omitDefaults() is false, every field is written. Otherwise fields at their default
		// are skipped, and the stream constructor's fallbacks restore them on reading.
		if (linkStyle != 3
				|| !omitDefaults()) {
			ostr.write("linkStyle", LinkStyles.toString(linkStyle));
		}
		if (linkPriority != 1.0F
				|| !omitDefaults()) {
			ostr.write("linkPriority", linkPriority);
		}
		if (fromPortSide != -1 || !omitDefaults()) {
			ostr.write("fromPortSide", AlignmentOptions.toString(fromPortSide));
		}
		if (toPortSide != -1 || !omitDefaults()) {
			ostr.write("toPortSide", AlignmentOptions.toString(toPortSide));
		}
		if (fromPortIndex != -1
				|| !omitDefaults()) {
			ostr.write("fromPortIndex", fromPortIndex);
		}
		if (toPortIndex != -1 || !omitDefaults()) {
			ostr.write("toPortIndex", toPortIndex);
		}
		if (originPointMode != 0
				|| !omitDefaults()) {
			ostr.write("originPointMode",
					ConnectionPointModes.toString(originPointMode));
		}
		if (destinationPointMode != 0
				|| !omitDefaults()) {
			ostr.write("destinationPointMode",
					ConnectionPointModes.toString(destinationPointMode));
		}
	}

	/**
	 * Applies this property to another graphic object.
	 * 
	 * @param layout
	 *            The graph layout on which to apply the property stored in this
	 *            instance.
	 * @param target
	 *            the graphic object
	 */
	@Override
	public void transfer(IlvGraphLayout layout, IlvGraphic target) {
		// A null layout also skips the superclass transfer.
		if (layout == null) {
			return;
		}
		super.transfer(layout, target);
		// The cast sits outside any try block, so a layout of another type throws
		// ClassCastException to the caller.
		IlvHierarchicalLayout hlayout = (IlvHierarchicalLayout) layout;
		// Setters are wrapped separately, so a value the layout rejects does not stop the
		// remaining ones from being applied.
		try {
			hlayout.setLinkStyle(target, linkStyle);
		} catch (Exception exc) {
			// Ignored
		}
		try {
			hlayout.setLinkPriority(target, linkPriority);
		} catch (Exception exc) {
			// Ignored
		}
		try {
			hlayout.setFromPortSide(target, fromPortSide);
		} catch (Exception exc) {
			// Ignored
		}
		try {
			hlayout.setToPortSide(target, toPortSide);
		} catch (Exception exc) {
			// Ignored
		}
		try {
			hlayout.setFromPortIndex(target, fromPortIndex);
		} catch (Exception exc) {
			// Ignored
		}
		try {
			hlayout.setToPortIndex(target, toPortIndex);
		} catch (Exception exc) {
			// Ignored
		}
		try {
			hlayout.setOriginPointMode(target, originPointMode);
		} catch (Exception exc) {
			// Ignored
		}
		try {
			hlayout.setDestinationPointMode(target, destinationPointMode);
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
