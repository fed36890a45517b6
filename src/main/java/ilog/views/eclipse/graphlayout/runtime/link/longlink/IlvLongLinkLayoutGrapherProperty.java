/*
 * Holds the global routing settings of a long-link layout as a named property, so they can be
 * saved with the graph, read back and applied to a layout again. Values arrive in one of three
 * ways. They can be taken from a live layout, where a getter that throws leaves a fixed default.
 * They can be copied from another instance. Or they can be read by name from an input stream,
 * where a missing field leaves the same default. isPersistent and write compare every field
 * against those defaults so that only changed settings need storing, and transfer pushes each
 * value back through the layout's setters. The default values are repeated in the layout
 * constructor, the stream constructor, isPersistent and write, so a changed default must be
 * changed in all four places to keep saved data round-tripping.
 */
package ilog.views.eclipse.graphlayout.runtime.link.longlink;

import ilog.views.IlvNamedProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutGrapherProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;
import ilog.views.eclipse.graphlayout.runtime.IlvNodeBoxInterface;
import ilog.views.eclipse.graphlayout.runtime.IlvNodeSideFilter;
import ilog.views.eclipse.graphlayout.runtime.internalutil.ConnectionPointModes;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LinkStyles;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * This class implements the {@link IlvNamedProperty} interface for
 * {@link IlvLongLinkLayout}. This property object maintains the global
 * properties of the {@link ilog.views.eclipse.graphlayout.runtime.link.longlink.IlvLongLinkLayout} in
 * order to make them persistent.
 * 
 * @see IlvGraphLayoutGrapherProperty
 * @see IlvLongLinkLayoutLinkProperty
 */
public class IlvLongLinkLayoutGrapherProperty extends
		IlvGraphLayoutGrapherProperty {
	/**
	 * Fixed serialization id; changing it makes previously Java-serialized instances fail to
	 * deserialize.
	 */
	static final long serialVersionUID = 4418498653263169455L;

	/**
	 * Grid spacing in each direction; 5 is both the value used when the layout or the stream gives
	 * none and the value that write may omit.
	 */
	private float horizontalGridOffset;
	private float verticalGridOffset;
	/**
	 * Grid origin in each direction, defaulting to 0 under the same rules as the offsets.
	 */
	private float horizontalGridBase;
	private float verticalGridBase;
	/**
	 * Minimum horizontal and vertical offsets and, on the line after them, the minimum node corner
	 * offset; all three default to 3.
	 */
	private float horizontalMinOffset;
	private float verticalMinOffset;
	private float minNodeCornerOffset;
	/**
	 * Minimum lengths of the first and last link segments, both defaulting to 10.
	 */
	private float minStartSegmentLength;
	private float minEndSegmentLength;
	/**
	 * Per-link time budget with default 2000; it is read and written as a long, unlike the float
	 * spacing fields.
	 */
	private long allowedTimePerLink;
	/**
	 * Backtracking limit with default 30000.
	 */
	private int maxBacktrack;
	/**
	 * Integer link style code, default 2; streams hold it as the name produced by
	 * LinkStyles.toString, and the stream constructor parses it back with LinkStyles.valueOf.
	 */
	private int globalLinkStyle;
	private boolean exhaustiveSearching;
	private boolean straightRouteEnabled;
	private boolean crossingReductionEnabled;
	private int numberCrossingReductionIterations;
	private boolean incrementalMode;
	private boolean incrementalConnectionPreserving;
	private boolean fallbackRouteEnabled;
	/**
	 * Strategy objects held by reference; in isPersistent and write, "default" means identity with
	 * the matching IlvLongLinkLayout DEFAULT_ constant, not equality.
	 */
	private IlvNodeBoxInterface nodeBoxInterface;
	private IlvNodeSideFilter nodeSideFilter;
	private IlvTerminationPointFilter terminationPointFilter;
	private boolean nodeObstacleEnabled, linkObstacleEnabled;
	private boolean interGraphLinksMode, combinedInterGraphLinksMode;
	/**
	 * Connection point mode codes for link origins and destinations, default 0; they are stored as
	 * ConnectionPointModes names, and the stream constructor also accepts the older fromPointFixed
	 * and toPointFixed booleans.
	 */
	private int globalOriginPointMode, globalDestinationPointMode;

	/**
	 * Captures the current global settings of the given layout, passing the key and relative flag
	 * to the superclass unchanged. Every getter sits in its own try block, so a getter that throws
	 * leaves only its own field at the default while the rest are still read. For example, if
	 * getMaxBacktrack throws, maxBacktrack becomes 30000 and the later getters still run.
	 */
	public IlvLongLinkLayoutGrapherProperty(String key,
			IlvLongLinkLayout layout, boolean relative) {
		super(key, layout, relative);

		try {
			this.horizontalGridOffset = layout.getHorizontalGridOffset();
		} catch (Exception e) {
			this.horizontalGridOffset = 5.0f;
		}
		try {
			this.verticalGridOffset = layout.getVerticalGridOffset();
		} catch (Exception e) {
			this.verticalGridOffset = 5.0f;
		}
		try {
			this.horizontalGridBase = layout.getHorizontalGridBase();
		} catch (Exception e) {
			this.horizontalGridBase = 0.0f;
		}
		try {
			this.verticalGridBase = layout.getVerticalGridBase();
		} catch (Exception e) {
			this.verticalGridBase = 0.0f;
		}
		try {
			this.horizontalMinOffset = layout.getHorizontalMinOffset();
		} catch (Exception e) {
			this.horizontalMinOffset = 3.0f;
		}
		try {
			this.verticalMinOffset = layout.getVerticalMinOffset();
		} catch (Exception e) {
			this.verticalMinOffset = 3.0f;
		}
		try {
			this.minNodeCornerOffset = layout.getMinNodeCornerOffset();
		} catch (Exception e) {
			this.minNodeCornerOffset = 3.0f;
		}
		try {
			this.minStartSegmentLength = layout.getMinStartSegmentLength();
		} catch (Exception e) {
			this.minStartSegmentLength = 10.0f;
		}
		try {
			this.minEndSegmentLength = layout.getMinEndSegmentLength();
		} catch (Exception e) {
			this.minEndSegmentLength = 10.0f;
		}
		try {
			this.allowedTimePerLink = layout.getAllowedTimePerLink();
		} catch (Exception e) {
			this.allowedTimePerLink = 2000;
		}
		try {
			this.maxBacktrack = layout.getMaxBacktrack();
		} catch (Exception e) {
			this.maxBacktrack = 30000;
		}
		try {
			this.globalLinkStyle = layout.getGlobalLinkStyle();
		} catch (Exception e) {
			this.globalLinkStyle = 2;
		}
		try {
			this.exhaustiveSearching = layout.isExhaustiveSearching();
		} catch (Exception e) {
			this.exhaustiveSearching = false;
		}
		try {
			this.straightRouteEnabled = layout.isStraightRouteEnabled();
		} catch (Exception e) {
			this.straightRouteEnabled = true;
		}
		try {
			this.crossingReductionEnabled = layout.isCrossingReductionEnabled();
		} catch (Exception e) {
			this.crossingReductionEnabled = true;
		}
		try {
			this.numberCrossingReductionIterations = layout
					.getNumberCrossingReductionIterations();
		} catch (Exception e) {
			this.numberCrossingReductionIterations = 2;
		}
		try {
			this.incrementalMode = layout.isIncrementalMode();
		} catch (Exception e) {
			this.incrementalMode = false;
		}
		try {
			this.incrementalConnectionPreserving = layout
					.isIncrementalConnectionPreserving();
		} catch (Exception e) {
			this.incrementalConnectionPreserving = false;
		}
		try {
			this.fallbackRouteEnabled = layout.isFallbackRouteEnabled();
		} catch (Exception e) {
			this.fallbackRouteEnabled = true;
		}
		try {
			// A null returned by a getter is kept as is; only an exception selects the default
			// constant.
			this.nodeBoxInterface = layout.getNodeBoxInterface();
		} catch (Exception e) {
			// The fallbacks are the layout class's shared constants, which isPersistent and write
			// later compare against by identity.
			this.nodeBoxInterface = IlvLongLinkLayout.DEFAULT_NODE_BOX_INTERFACE;
		}
		try {
			this.nodeSideFilter = layout.getNodeSideFilter();
		} catch (Exception e) {
			this.nodeSideFilter = IlvLongLinkLayout.DEFAULT_NODE_SIDE_FILTER;
		}
		try {
			this.terminationPointFilter = layout.getTerminationPointFilter();
		} catch (Exception e) {
			this.terminationPointFilter = IlvLongLinkLayout.DEFAULT_TERMINATION_POINT_FILTER;
		}
		try {
			this.nodeObstacleEnabled = layout.isNodeObstacleEnabled();
		} catch (Exception e) {
			this.nodeObstacleEnabled = true;
		}
		try {
			this.linkObstacleEnabled = layout.isLinkObstacleEnabled();
		} catch (Exception e) {
			this.linkObstacleEnabled = true;
		}
		try {
			this.interGraphLinksMode = layout.isInterGraphLinksMode();
		} catch (Exception e) {
			this.interGraphLinksMode = true;
		}
		try {
			this.combinedInterGraphLinksMode = layout
					.isCombinedInterGraphLinksMode();
		} catch (Exception e) {
			this.combinedInterGraphLinksMode = true;
		}
		try {
			this.globalOriginPointMode = layout.getGlobalOriginPointMode();
		} catch (Exception e) {
			this.globalOriginPointMode = 0;
		}
		try {
			this.globalDestinationPointMode = layout
					.getGlobalDestinationPointMode();
		} catch (Exception e) {
			this.globalDestinationPointMode = 0;
		}
	}

	/**
	 * Copies every field of another instance after the superclass copies its own state. Primitive
	 * settings are duplicated, but the three strategy objects are shared by reference, so both
	 * properties point to the same node box interface and filters.
	 */
	public IlvLongLinkLayoutGrapherProperty(
			IlvLongLinkLayoutGrapherProperty other) {
		super(other);
		this.horizontalGridOffset = other.horizontalGridOffset;
		this.verticalGridOffset = other.verticalGridOffset;
		this.horizontalGridBase = other.horizontalGridBase;
		this.verticalGridBase = other.verticalGridBase;
		this.horizontalMinOffset = other.horizontalMinOffset;
		this.verticalMinOffset = other.verticalMinOffset;
		this.minNodeCornerOffset = other.minNodeCornerOffset;
		this.minStartSegmentLength = other.minStartSegmentLength;
		this.minEndSegmentLength = other.minEndSegmentLength;
		this.allowedTimePerLink = other.allowedTimePerLink;
		this.maxBacktrack = other.maxBacktrack;
		this.globalLinkStyle = other.globalLinkStyle;
		this.exhaustiveSearching = other.exhaustiveSearching;
		this.straightRouteEnabled = other.straightRouteEnabled;
		this.crossingReductionEnabled = other.crossingReductionEnabled;
		this.numberCrossingReductionIterations = other.numberCrossingReductionIterations;
		this.incrementalMode = other.incrementalMode;
		this.incrementalConnectionPreserving = other.incrementalConnectionPreserving;
		this.fallbackRouteEnabled = other.fallbackRouteEnabled;
		this.nodeBoxInterface = other.nodeBoxInterface;
		this.nodeSideFilter = other.nodeSideFilter;
		this.terminationPointFilter = other.terminationPointFilter;
		this.nodeObstacleEnabled = other.nodeObstacleEnabled;
		this.linkObstacleEnabled = other.linkObstacleEnabled;
		this.interGraphLinksMode = other.interGraphLinksMode;
		this.combinedInterGraphLinksMode = other.combinedInterGraphLinksMode;
		this.globalOriginPointMode = other.globalOriginPointMode;
		this.globalDestinationPointMode = other.globalDestinationPointMode;
	}

	/**
	 * Reads a property back from a stream written by write. Each field is looked up by name, and
	 * only IlvFieldNotFoundException is caught, so a missing field takes its default while any
	 * other read error propagates to the caller.
	 */
	public IlvLongLinkLayoutGrapherProperty(IlvInputStream stream)
			throws IOException, IlvReadFileException {
		super(stream);

		// Records whether the older boolean fields supplied the point modes, so that the newer
		// named fields read later know whether to keep those values when they themselves are
		// absent.
		boolean originPointModeDefined = true;
		boolean destinationPointModeDefined = true;
		try {
			this.horizontalGridOffset = stream.readFloat("horizontalGridOffset");
		} catch (IlvFieldNotFoundException e) {
			this.horizontalGridOffset = 5.0f;
		}
		try {
			this.verticalGridOffset = stream.readFloat("verticalGridOffset");
		} catch (IlvFieldNotFoundException e) {
			this.verticalGridOffset = 5.0f;
		}
		try {
			this.horizontalGridBase = stream.readFloat("horizontalGridBase");
		} catch (IlvFieldNotFoundException e) {
			this.horizontalGridBase = 0.0f;
		}
		try {
			this.verticalGridBase = stream.readFloat("verticalGridBase");
		} catch (IlvFieldNotFoundException e) {
			this.verticalGridBase = 0.0f;
		}
		try {
			this.horizontalMinOffset = stream.readFloat("horizontalMinOffset");
		} catch (IlvFieldNotFoundException e) {
			this.horizontalMinOffset = 3.0f;
		}
		try {
			this.verticalMinOffset = stream.readFloat("verticalMinOffset");
		} catch (IlvFieldNotFoundException e) {
			this.verticalMinOffset = 3.0f;
		}
		try {
			this.minNodeCornerOffset = stream.readFloat("minNodeCornerOffset");
		} catch (IlvFieldNotFoundException e) {
			this.minNodeCornerOffset = 3.0f;
		}
		try {
			this.minStartSegmentLength = stream
					.readFloat("minStartSegmentLength");
		} catch (IlvFieldNotFoundException e) {
			this.minStartSegmentLength = 10.0f;
		}
		try {
			this.minEndSegmentLength = stream.readFloat("minEndSegmentLength");
		} catch (IlvFieldNotFoundException e) {
			this.minEndSegmentLength = 10.0f;
		}
		try {
			this.allowedTimePerLink = stream.readLong("allowedTimePerLink");
		} catch (IlvFieldNotFoundException e) {
			this.allowedTimePerLink = 2000;
		}
		try {
			this.maxBacktrack = stream.readInt("maxBacktrack");
		} catch (IlvFieldNotFoundException e) {
			this.maxBacktrack = 30000;
		}
		try {
			// The style is stored as a name; LinkStyles.valueOf turns it back into the integer
			// code that the layout setter expects.
			this.globalLinkStyle = LinkStyles.valueOf(stream
					.readString("globalLinkStyle"));
		} catch (IlvFieldNotFoundException e) {
			this.globalLinkStyle = 2;
		}
		try {
			this.exhaustiveSearching = stream
					.readBoolean("exhaustiveSearching");
		} catch (IlvFieldNotFoundException e) {
			this.exhaustiveSearching = false;
		}
		try {
			this.straightRouteEnabled = stream
					.readBoolean("straightRouteEnabled");
		} catch (IlvFieldNotFoundException e) {
			this.straightRouteEnabled = true;
		}
		try {
			this.crossingReductionEnabled = stream
					.readBoolean("crossingReductionEnabled");
		} catch (IlvFieldNotFoundException e) {
			this.crossingReductionEnabled = true;
		}
		try {
			this.numberCrossingReductionIterations = stream
					.readInt("numberCrossingReductionIterations");
		} catch (IlvFieldNotFoundException e) {
			this.numberCrossingReductionIterations = 2;
		}
		try {
			// Older data stores only whether the origin point is fixed: true maps to mode 3, false
			// to 0. This runs before globalOriginPointMode is read, so the newer field wins
			// whenever both are present.
			this.globalOriginPointMode = stream.readBoolean("fromPointFixed")
					? 3
					: 0;
		} catch (IlvFieldNotFoundException e) {
			originPointModeDefined = false;
		}
		try {
			this.globalDestinationPointMode = stream
					.readBoolean("toPointFixed")
					? 3
					: 0;
		} catch (IlvFieldNotFoundException e) {
			destinationPointModeDefined = false;
		}
		try {
			this.incrementalMode = stream.readBoolean("incrementalMode");
		} catch (IlvFieldNotFoundException e) {
			this.incrementalMode = false;
		}
		try {
			this.incrementalConnectionPreserving = stream
					.readBoolean("incrementalConnectionPreserving");
		} catch (IlvFieldNotFoundException e) {
			this.incrementalConnectionPreserving = false;
		}
		try {
			this.fallbackRouteEnabled = stream
					.readBoolean("fallbackRouteEnabled");
		} catch (IlvFieldNotFoundException e) {
			this.fallbackRouteEnabled = true;
		}
		try {
			// The stored object is cast to the interface type, so a non-null entry of another type
			// makes the cast throw ClassCastException.
			this.nodeBoxInterface = (IlvNodeBoxInterface) stream
					.readPersistentObject("nodeBoxInterface");
		} catch (IlvFieldNotFoundException e) {
			this.nodeBoxInterface = IlvLongLinkLayout.DEFAULT_NODE_BOX_INTERFACE;
		}
		try {
			this.nodeSideFilter = (IlvNodeSideFilter) stream
					.readPersistentObject("nodeSideFilter");
		} catch (IlvFieldNotFoundException e) {
			this.nodeSideFilter = IlvLongLinkLayout.DEFAULT_NODE_SIDE_FILTER;
		}
		try {
			this.terminationPointFilter = (IlvTerminationPointFilter) stream
					.readPersistentObject("terminationPointFilter");
		} catch (IlvFieldNotFoundException e) {
			this.terminationPointFilter = IlvLongLinkLayout.DEFAULT_TERMINATION_POINT_FILTER;
		}
		try {
			// The linkConnectionBoxInterface entry is read and its value dropped, since no field
			// of this class holds it; its absence is silently ignored.
			stream.readPersistentObject("linkConnectionBoxInterface");
		} catch (IlvFieldNotFoundException e) {
		}
		try {
			this.nodeObstacleEnabled = stream
					.readBoolean("nodeObstacleEnabled");
		} catch (IlvFieldNotFoundException e) {
			this.nodeObstacleEnabled = true;
		}
		try {
			this.linkObstacleEnabled = stream
					.readBoolean("linkObstacleEnabled");
		} catch (IlvFieldNotFoundException e) {
			this.linkObstacleEnabled = true;
		}
		try {
			this.interGraphLinksMode = stream
					.readBoolean("interGraphLinksMode");
		} catch (IlvFieldNotFoundException e) {
			this.interGraphLinksMode = true;
		}
		try {
			this.combinedInterGraphLinksMode = stream
					.readBoolean("combinedInterGraphLinksMode");
		} catch (IlvFieldNotFoundException e) {
			this.combinedInterGraphLinksMode = true;
		}
		// Mode names override the legacy booleans read above. For example, a stream with
		// fromPointFixed true but no globalOriginPointMode ends with origin mode 3, while a stream
		// with neither field falls back to 0.
		try {
			this.globalOriginPointMode = ConnectionPointModes
					.valueOf(stream.readString("globalOriginPointMode"));
		} catch (IlvFieldNotFoundException e) {
			// Keeps the value taken from fromPointFixed when it was present; only when both fields
			// are missing is the default 0 applied.
			if (!originPointModeDefined)
				this.globalOriginPointMode = 0;
		}
		try {
			this.globalDestinationPointMode = ConnectionPointModes
					.valueOf(stream.readString("globalDestinationPointMode"));
		} catch (IlvFieldNotFoundException e) {
			if (!destinationPointModeDefined)
				this.globalDestinationPointMode = 0;
		}
	}

	/**
	 * Returns a new property built by the copy constructor, so primitive settings are independent
	 * but strategy objects remain shared with this one.
	 */
	@Override
	public IlvNamedProperty copy() {
		return new IlvLongLinkLayoutGrapherProperty(this);
	}

	/**
	 * Reports whether anything differs from the defaults, starting with the superclass state and
	 * stopping at the first difference. Floats are compared exactly, so a grid offset of 5.0001
	 * counts as changed. The strategy objects are compared by identity, so a distinct instance
	 * that behaves like the default still makes the property persistent.
	 */
	@Override
	public boolean isPersistent() {
		if (super.isPersistent())
			return true;
		if (this.horizontalGridOffset != 5.0f)
			return true;
		if (this.verticalGridOffset != 5.0f)
			return true;
		if (this.horizontalGridBase != 0.0f)
			return true;
		if (this.verticalGridBase != 0.0f)
			return true;
		if (this.horizontalMinOffset != 3.0f)
			return true;
		if (this.verticalMinOffset != 3.0f)
			return true;
		if (this.minNodeCornerOffset != 3.0f)
			return true;
		if (this.minStartSegmentLength != 10.0f)
			return true;
		if (this.minEndSegmentLength != 10.0f)
			return true;
		if (this.allowedTimePerLink != 2000)
			return true;
		if (this.maxBacktrack != 30000)
			return true;
		if (this.globalLinkStyle != 2)
			return true;
		if (this.exhaustiveSearching)
			return true;
		if (!this.straightRouteEnabled)
			return true;
		if (!this.crossingReductionEnabled)
			return true;
		if (this.numberCrossingReductionIterations != 2)
			return true;
		if (this.incrementalMode)
			return true;
		if (this.incrementalConnectionPreserving)
			return true;
		if (!this.fallbackRouteEnabled)
			return true;
		if (this.nodeBoxInterface != IlvLongLinkLayout.DEFAULT_NODE_BOX_INTERFACE)
			return true;
		if (this.nodeSideFilter != IlvLongLinkLayout.DEFAULT_NODE_SIDE_FILTER)
			return true;
		if (this.terminationPointFilter != IlvLongLinkLayout.DEFAULT_TERMINATION_POINT_FILTER)
			return true;
		if (!this.nodeObstacleEnabled)
			return true;
		if (!this.linkObstacleEnabled)
			return true;
		if (!this.interGraphLinksMode)
			return true;
		if (!this.combinedInterGraphLinksMode)
			return true;
		if (this.globalOriginPointMode != 0)
			return true;
		if (this.globalDestinationPointMode != 0)
			return true;
		return false;
	}

	/**
	 * Writes the superclass fields, then each setting under the same name the stream constructor
	 * reads. When omitDefaults is true, a field equal to its default is skipped, and the reader
	 * restores it from the identical default; when omitDefaults is false, every field is written.
	 */
	@Override
	public void write(IlvOutputStream stream) throws IOException {
		super.write(stream);
		if (this.horizontalGridOffset != 5.0f || !omitDefaults())
			stream.write("horizontalGridOffset", this.horizontalGridOffset);
		if (this.verticalGridOffset != 5.0f || !omitDefaults())
			stream.write("verticalGridOffset", this.verticalGridOffset);
		if (this.horizontalGridBase != 0.0f || !omitDefaults())
			stream.write("horizontalGridBase", this.horizontalGridBase);
		if (this.verticalGridBase != 0.0f || !omitDefaults())
			stream.write("verticalGridBase", this.verticalGridBase);
		if (this.horizontalMinOffset != 3.0f || !omitDefaults())
			stream.write("horizontalMinOffset", this.horizontalMinOffset);
		if (this.verticalMinOffset != 3.0f || !omitDefaults())
			stream.write("verticalMinOffset", this.verticalMinOffset);
		if (this.minNodeCornerOffset != 3.0f || !omitDefaults())
			stream.write("minNodeCornerOffset", this.minNodeCornerOffset);
		if (this.minStartSegmentLength != 10.0f || !omitDefaults())
			stream.write("minStartSegmentLength", this.minStartSegmentLength);
		if (this.minEndSegmentLength != 10.0f || !omitDefaults())
			stream.write("minEndSegmentLength", this.minEndSegmentLength);
		if (this.allowedTimePerLink != 2000 || !omitDefaults())
			stream.write("allowedTimePerLink", this.allowedTimePerLink);
		if (this.maxBacktrack != 30000 || !omitDefaults())
			stream.write("maxBacktrack", this.maxBacktrack);
		if (this.globalLinkStyle != 2 || !omitDefaults())
			stream.write("globalLinkStyle", LinkStyles
					.toString(this.globalLinkStyle));
		if (this.exhaustiveSearching || !omitDefaults())
			stream.write("exhaustiveSearching", this.exhaustiveSearching);
		if (!this.straightRouteEnabled || !omitDefaults())
			stream.write("straightRouteEnabled", this.straightRouteEnabled);
		if (!this.crossingReductionEnabled || !omitDefaults())
			stream.write("crossingReductionEnabled",
					this.crossingReductionEnabled);
		if (this.numberCrossingReductionIterations != 2 || !omitDefaults())
			stream.write("numberCrossingReductionIterations",
					this.numberCrossingReductionIterations);
		if (this.incrementalMode || !omitDefaults())
			stream.write("incrementalMode", this.incrementalMode);
		if (this.incrementalConnectionPreserving || !omitDefaults())
			stream.write("incrementalConnectionPreserving",
					this.incrementalConnectionPreserving);
		if (!this.fallbackRouteEnabled || !omitDefaults())
			stream.write("fallbackRouteEnabled", this.fallbackRouteEnabled);
		// A strategy object is written only if it implements IlvPersistentObject. One that does
		// not is left out even when it is not the default, so reading the stream back yields the
		// default constant in its place.
		if (this.nodeBoxInterface instanceof IlvPersistentObject
				&& this.nodeBoxInterface != null
				&& (this.nodeBoxInterface != IlvLongLinkLayout.DEFAULT_NODE_BOX_INTERFACE || !omitDefaults()))
			stream.write("nodeBoxInterface",
					(IlvPersistentObject) this.nodeBoxInterface);
		if (this.nodeSideFilter instanceof IlvPersistentObject
				&& this.nodeSideFilter != null
				&& (this.nodeSideFilter != IlvLongLinkLayout.DEFAULT_NODE_SIDE_FILTER || !omitDefaults()))
			stream.write("nodeSideFilter",
					(IlvPersistentObject) this.nodeSideFilter);
		if (this.terminationPointFilter instanceof IlvPersistentObject
				&& this.terminationPointFilter != null
				&& (this.terminationPointFilter != IlvLongLinkLayout.DEFAULT_TERMINATION_POINT_FILTER || !omitDefaults()))
			stream.write("terminationPointFilter",
					(IlvPersistentObject) this.terminationPointFilter);
		if (!this.nodeObstacleEnabled || !omitDefaults())
			stream.write("nodeObstacleEnabled", this.nodeObstacleEnabled);
		if (!this.linkObstacleEnabled || !omitDefaults())
			stream.write("linkObstacleEnabled", this.linkObstacleEnabled);
		if (!this.interGraphLinksMode || !omitDefaults())
			stream.write("interGraphLinksMode", this.interGraphLinksMode);
		if (!this.combinedInterGraphLinksMode || !omitDefaults())
			stream.write("combinedInterGraphLinksMode",
					this.combinedInterGraphLinksMode);
		if (this.globalOriginPointMode != 0 || !omitDefaults())
			stream.write("globalOriginPointMode", ConnectionPointModes
					.toString(this.globalOriginPointMode));
		if (this.globalDestinationPointMode != 0 || !omitDefaults())
			stream.write("globalDestinationPointMode", ConnectionPointModes
					.toString(this.globalDestinationPointMode));
	}

	/**
	 * Applies every stored setting to the given layout after the superclass transfer; a null
	 * layout makes the call do nothing. The cast requires an IlvLongLinkLayout, so any other
	 * layout type throws ClassCastException after the superclass transfer but before any of these
	 * setters runs. Each setter has its own try block, so a rejected value leaves that one setting
	 * of the layout unchanged and the remaining setters still run.
	 */
	@Override
	public void transfer(IlvGraphLayout layout) {
		if (layout == null)
			return;
		super.transfer(layout);
		IlvLongLinkLayout ll = (IlvLongLinkLayout) layout;
		try {
			ll.setHorizontalGridOffset(this.horizontalGridOffset);
		} catch (Exception e) {
		}
		try {
			ll.setVerticalGridOffset(this.verticalGridOffset);
		} catch (Exception e) {
		}
		try {
			ll.setHorizontalGridBase(this.horizontalGridBase);
		} catch (Exception e) {
		}
		try {
			ll.setVerticalGridBase(this.verticalGridBase);
		} catch (Exception e) {
		}
		try {
			ll.setHorizontalMinOffset(this.horizontalMinOffset);
		} catch (Exception e) {
		}
		try {
			ll.setVerticalMinOffset(this.verticalMinOffset);
		} catch (Exception e) {
		}
		try {
			ll.setMinNodeCornerOffset(this.minNodeCornerOffset);
		} catch (Exception e) {
		}
		try {
			ll.setMinStartSegmentLength(this.minStartSegmentLength);
		} catch (Exception e) {
		}
		try {
			ll.setMinEndSegmentLength(this.minEndSegmentLength);
		} catch (Exception e) {
		}
		try {
			ll.setAllowedTimePerLink(this.allowedTimePerLink);
		} catch (Exception e) {
		}
		try {
			ll.setMaxBacktrack(this.maxBacktrack);
		} catch (Exception e) {
		}
		try {
			ll.setGlobalLinkStyle(this.globalLinkStyle);
		} catch (Exception e) {
		}
		try {
			ll.setExhaustiveSearching(this.exhaustiveSearching);
		} catch (Exception e) {
		}
		try {
			ll.setStraightRouteEnabled(this.straightRouteEnabled);
		} catch (Exception e) {
		}
		try {
			ll.setCrossingReductionEnabled(this.crossingReductionEnabled);
		} catch (Exception e) {
		}
		try {
			ll.setNumberCrossingReductionIterations(this.numberCrossingReductionIterations);
		} catch (Exception e) {
		}
		try {
			ll.setIncrementalMode(this.incrementalMode);
		} catch (Exception e) {
		}
		try {
			ll.setIncrementalConnectionPreserving(this.incrementalConnectionPreserving);
		} catch (Exception e) {
		}
		try {
			ll.setFallbackRouteEnabled(this.fallbackRouteEnabled);
		} catch (Exception e) {
		}
		try {
			ll.setNodeBoxInterface(this.nodeBoxInterface);
		} catch (Exception e) {
		}
		try {
			ll.setNodeSideFilter(this.nodeSideFilter);
		} catch (Exception e) {
		}
		try {
			ll.setTerminationPointFilter(this.terminationPointFilter);
		} catch (Exception e) {
		}
		try {
			ll.setNodeObstacleEnabled(this.nodeObstacleEnabled);
		} catch (Exception e) {
		}
		try {
			ll.setLinkObstacleEnabled(this.linkObstacleEnabled);
		} catch (Exception e) {
		}
		try {
			ll.setInterGraphLinksMode(this.interGraphLinksMode);
		} catch (Exception e) {
		}
		try {
			ll.setCombinedInterGraphLinksMode(this.combinedInterGraphLinksMode);
		} catch (Exception e) {
		}
		try {
			ll.setGlobalOriginPointMode(this.globalOriginPointMode);
		} catch (Exception e) {
		}
		try {
			ll.setGlobalDestinationPointMode(this.globalDestinationPointMode);
		} catch (Exception e) {
		}
	}

	/**
	 * Only delegates to the superclass and adds no cleanup of its own.
	 */
	@Override
	public void dispose(IlvGrapherAdapter adapter) {
		super.dispose(adapter);
	}
}
