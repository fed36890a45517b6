/*
 * Stores the link style and the origin and destination point modes of one link for a link layout,
 * on top of what the parent class keeps, so they can be saved and restored. The values are
 * captured from the layout when the property is built, read from or written to a stream by name,
 * duplicated by copy, and pushed back onto a layout by transfer. Every path uses the same
 * defaults, style 2 and mode 0, so a value that is missing or omitted comes back unchanged.
 */
package ilog.views.eclipse.graphlayout.runtime.link;

import ilog.views.IlvGraphic;
import ilog.views.IlvNamedProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutLinkProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;
import ilog.views.eclipse.graphlayout.runtime.internalutil.ConnectionPointModes;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LinkStyles;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * This class implements the {@link IlvNamedProperty} interface for
 * {@link ilog.views.eclipse.graphlayout.runtime.link.IlvLinkLayout}. This <code>IlvNamedProperty</code>
 * object is bound to a link graphic object and maintains its local layout
 * properties (= link style, origin point mode and destination point mode) in
 * order to make them persistent.
 * 
 * @see IlvGraphLayoutLinkProperty
 * @see IlvLinkLayoutGrapherProperty
 */
public class IlvLinkLayoutLinkProperty
		extends IlvGraphLayoutLinkProperty {
	static final long serialVersionUID = 1L;

	/**
	 * Kept as the layout's integer codes, while streams hold them as names.
	 */
	private int linkStyle;
	private int originPointMode;
	private int destinationPointMode;

	/**
	 * Captures the link's style and point modes. A getter that throws leaves style 2 or mode 0,
	 * which are the same defaults used when reading, in isPersistent and in write.
	 */
	public IlvLinkLayoutLinkProperty(String key,
			IlvLinkLayout layout, IlvGraphic link, boolean relative) {
		super(key, layout, link, relative);

		try {
			this.linkStyle = layout.getLinkStyle(link);
		} catch (Exception e) {
			this.linkStyle = 2;
		}
		try {
			this.originPointMode = layout.getOriginPointMode(link);
		} catch (Exception e) {
			this.originPointMode = 0;
		}
		try {
			this.destinationPointMode = layout.getDestinationPointMode(link);
		} catch (Exception e) {
			this.destinationPointMode = 0;
		}
	}

	/**
	 * Copies all three values along with whatever the parent copy constructor takes.
	 */
	public IlvLinkLayoutLinkProperty(
			IlvLinkLayoutLinkProperty other) {
		super(other);

		this.linkStyle = other.linkStyle;
		this.originPointMode = other.originPointMode;
		this.destinationPointMode = other.destinationPointMode;
	}

	/**
	 * A missing field takes its default. The style and modes are stored as names and converted
	 * back by LinkStyles and ConnectionPointModes.
	 */
	public IlvLinkLayoutLinkProperty(IlvInputStream stream)
			throws IOException, IlvReadFileException {
		super(stream);
		try {
			// Only a missing field falls back to the default; other read errors propagate to the
			// caller.
			this.linkStyle = LinkStyles.valueOf(stream
					.readString("linkStyle"));
		} catch (IlvFieldNotFoundException e) {
			this.linkStyle = 2;
		}
		try {
			this.originPointMode = ConnectionPointModes
					.valueOf(stream.readString("originPointMode"));
		} catch (IlvFieldNotFoundException e) {
			this.originPointMode = 0;
		}
		try {
			this.destinationPointMode = ConnectionPointModes
					.valueOf(stream.readString("destinationPointMode"));
		} catch (IlvFieldNotFoundException e) {
			this.destinationPointMode = 0;
		}
	}

	/**
	 * Returns a separate property holding the same values, built through the copy constructor.
	 */
	@Override
	public IlvNamedProperty copy() {
		return new IlvLinkLayoutLinkProperty(this);
	}

	@Override
	public boolean isPersistent() {
		// Needed whenever the parent needs saving or any value differs from its default. Style 2
		// with modes 0 and 0 and a parent that is not persistent gives false.
		return super.isPersistent() ||
				linkStyle != 2 ||
				originPointMode != 0 ||
				destinationPointMode != 0;
	}

	@Override
	public void write(IlvOutputStream stream) throws IOException {
		super.write(stream);
		// A value is omitted only when it equals its default and omitDefaults() is true. Reading
		// the stream back then restores that same default.
		if (this.linkStyle != 2 || !omitDefaults())
			stream.write("linkStyle", LinkStyles.toString(this.linkStyle));
		// Same rule as for the style, with 0 as the default mode.
		if (this.originPointMode != 0
				|| !omitDefaults())
			stream.write("originPointMode", ConnectionPointModes.toString(this.originPointMode));
		if (this.destinationPointMode != 0
				|| !omitDefaults())
			stream.write("destinationPointMode", ConnectionPointModes.toString(this.destinationPointMode));
	}

	/**
	 * A null layout does nothing. Each setter has its own try, so a rejected value does not stop
	 * the others from being applied.
	 */
	@Override
	public void transfer(IlvGraphLayout layout, IlvGraphic link) {
		if (layout == null)
			return;
		super.transfer(layout, link);
		// The cast is made after the parent transfer, so a layout of another type throws
		// ClassCastException here.
		IlvLinkLayout ll = (IlvLinkLayout) layout;
		// A rejected value is silently dropped, leaving the layout's current setting for that
		// link.
		try {
			ll.setLinkStyle(link, this.linkStyle);
		} catch (Exception e) {
		}
		try {
			ll.setOriginPointMode(link, this.originPointMode);
		} catch (Exception e) {
		}
		try {
			ll.setDestinationPointMode(link, this.destinationPointMode);
		} catch (Exception e) {
		}
	}

	@Override
	public void dispose(IlvGrapherAdapter adapter) {
		// Adds no cleanup of its own.
		super.dispose(adapter);
	}
}
