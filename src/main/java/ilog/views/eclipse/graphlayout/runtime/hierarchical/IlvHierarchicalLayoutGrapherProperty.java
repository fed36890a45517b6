/*
 * Captures the parameters of one hierarchical layout, together with a constraint manager, as a
 * named property that can be saved to an IlvOutputStream, restored from an IlvInputStream and
 * applied back to a layout. A property is built from a live layout, from another property, or from
 * a stream. The first and last of these fall back to the same per-parameter defaults when a getter
 * throws or a field is absent. isPersistent and write compare each field with those same defaults,
 * so a default changed in one place must change in all four. transfer pushes the stored values
 * into a layout through its setters, after registering node properties and installing the
 * constraint manager.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import ilog.views.IlvGraphic;
import ilog.views.IlvNamedProperty;
import ilog.views.IlvPoint;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutGrapherProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;
import ilog.views.eclipse.graphlayout.runtime.internalutil.ConnectionPointModes;
import ilog.views.eclipse.graphlayout.runtime.internalutil.ConnectorStyles;
import ilog.views.eclipse.graphlayout.runtime.internalutil.DirectionOptions;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutParametersUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LinkStyles;
import ilog.views.eclipse.graphlayout.runtime.internalutil.MovementModes;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;
import java.util.Enumeration;

/**
 Named property class to persist layout parameter values specified for an instance
 of the hierarchical layout class IlvHierarchicalLayout for an IlvGrapher object.<p>

 @see ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayout
 */
public class IlvHierarchicalLayoutGrapherProperty
        extends IlvGraphLayoutGrapherProperty
{
  /**
   serialVersionUID to support serialization.
   */
  static final long serialVersionUID = 6412023985888796533L;
  /**
   * Holds the constraints and node groups. The layout constructor stores a copy bound to the
   * layout, the stream constructor a freshly read one, and the copy constructor shares the
   * source's object. isPersistent counts its constraints and node groups, and write emits it only
   * when it is not null.
   */
  private ConstraintManager constraintManager = null;
  /**
   * Link style code, default 3. The stream holds it as the name that LinkStyles.toString gives,
   * and LinkStyles.valueOf turns that name back into the code.
   */
  private int globalLinkStyle;
  /**
   * Connector style code, default 0, stored on the stream by name through ConnectorStyles.
   */
  private int connectorStyle;
  /**
   * Flow direction code, default 2, stored on the stream by name through DirectionOptions.
   */
  private int flowDirection;
  /**
   * Level justification code, default 16. It shares the DirectionOptions name conversion with
   * flowDirection.
   */
  private int levelJustification;
  /**
   * The six offsets from here default to 40 for node offsets, 15 for link offsets and 20 for
   * node-to-link offsets. They are compared with those values exactly, as floats.
   */
  private float horizontalNodeOffset;
  private float verticalNodeOffset;
  private float horizontalLinkOffset;
  private float verticalLinkOffset;
  private float horizontalNodeLinkOffset;
  private float verticalNodeLinkOffset;
  /**
   * Default false, like every boolean that isPersistent tests without negation. It is written only
   * when true, unless defaults are kept.
   */
  private boolean linkWidthUsed;
  /**
   * The minimum start and end segment lengths both default to 0.
   */
  private float minStartSegmentLength;
  private float minEndSegmentLength;
  private boolean incrementalMode;
  /**
   * Position point whose default is the IlvHierarchicalLayout.DEFAULT_POSITION object itself,
   * recognised by reference rather than by coordinates. write skips it when it is null.
   */
  private IlvPoint position;
  private boolean crossingReductionDuringIncremental;
  private boolean longLinkCrossingReductionDuringIncremental;
  private boolean incrementalAbsoluteLevelPositioning;
  /**
   * Tendency defaults to 70 and range to 20, both used with absolute level positioning in
   * incremental mode.
   */
  private float incrementalAbsoluteLevelPositionTendency;
  private float incrementalAbsoluteLevelPositionRange;
  /**
   * Default true. isPersistent and write test it negated, so only false counts as a change.
   */
  private boolean polylineLinkOverlapReductionEnabled;
  private boolean fromFork;
  private boolean toFork;
  /**
   * The fork segment length and the fork axis length both default to 10; the aperture angle below
   * defaults to 90.
   */
  private float minForkSegmentLength;
  private float preferredForkAxisLength;
  private float maxInterLevelApertureAngle;
  /**
   * Origin and destination point modes default to 0 and are stored by name through
   * ConnectionPointModes. The movement mode also defaults to 0 but goes through MovementModes.
   */
  private int globalOriginPointMode;
  private int globalDestinationPointMode;
  private int globalIncrementalNodeMovementMode;
  private boolean neighborLinksAligned;
  private boolean intergraphConnectivityMode;
  private boolean linkStraighteningEnabled;
  private boolean backtrackCrossingReductionEnabled;
  private boolean medianCrossingValueEnabled;
  /**
   * Sweep count, default 5, stored as a plain int rather than as a name.
   */
  private int numberOfLinkCrossingSweeps;
  private boolean linkCrossingFineTuningEnabled;
  /**
   * Leveling strategy code, default 1. It is written as the name from
   * IlvHierarchicalLayout.getLevelingStrategyName and read back by parseLevelingStrategy.
   */
  private int levelingStrategy;
  private boolean recursiveLayoutMode;
  private boolean recursiveLayoutFromAncestorAllowed;
  private boolean labelLayoutEnabledDuringRecLayoutMode;
  private boolean orthogonalStairCaseEliminationEnabled;
  /**
   * Default false, unlike the staircase flag above, which defaults to true.
   */
  private boolean nonorthogonalBendEliminationEnabled;

  /**
   Constructs a hierarchical layout property for the given layout.<p>

   @param name the property name.
   @param layout the layout instance that is represented by this property.
   @param omitDefaultsFlag <code>true</code> if default values of
   the parameter set should be omitted when the property is written out
   to a file.
   */
  public IlvHierarchicalLayoutGrapherProperty(String name,
                                              IlvHierarchicalLayout layout,
                                              boolean omitDefaultsFlag)
  {
    // The superclass keeps the layout. getLayout() below reads it back from there rather than
    // using the parameter.
    super(name, layout, omitDefaultsFlag);
    // A null layout fails here at the latest, since getConstraintManager() is called on it.
    this.constraintManager = layout.getConstraintManager().copy();
    this.constraintManager.setLayout((IlvHierarchicalLayout)getLayout());
    // Each getter sits in its own try block, so one that throws leaves only that field at its
    // default and the remaining fields are still read. Each fallback equals the default that
    // isPersistent and write test, so a failing getter never makes any parameter field count as
    // changed.
    try {
      this.globalLinkStyle = layout.getGlobalLinkStyle();
    } catch (Exception e) {
      this.globalLinkStyle = 3;
    }
    try {
      this.connectorStyle = layout.getConnectorStyle();
    } catch (Exception e) {
      this.connectorStyle = 0;
    }
    try {
      this.flowDirection = layout.getFlowDirection();
    } catch (Exception e) {
      this.flowDirection = 2;
    }
    try {
      this.levelJustification = layout.getLevelJustification();
    } catch (Exception e) {
      this.levelJustification = 16;
    }
    try {
      this.horizontalNodeOffset = layout.getHorizontalNodeOffset();
    } catch (Exception e) {
      this.horizontalNodeOffset = 40.0F;
    }
    try {
      this.verticalNodeOffset = layout.getVerticalNodeOffset();
    } catch (Exception e) {
      this.verticalNodeOffset = 40.0F;
    }
    try {
      this.horizontalLinkOffset = layout.getHorizontalLinkOffset();
    } catch (Exception e) {
      this.horizontalLinkOffset = 15.0F;
    }
    try {
      this.verticalLinkOffset = layout.getVerticalLinkOffset();
    } catch (Exception e) {
      this.verticalLinkOffset = 15.0F;
    }
    try {
      this.horizontalNodeLinkOffset = layout.getHorizontalNodeLinkOffset();
    } catch (Exception e) {
      this.horizontalNodeLinkOffset = 20.0F;
    }
    try {
      this.verticalNodeLinkOffset = layout.getVerticalNodeLinkOffset();
    } catch (Exception e) {
      this.verticalNodeLinkOffset = 20.0F;
    }
    try {
      this.linkWidthUsed = layout.isLinkWidthUsed();
    } catch (Exception e) {
      this.linkWidthUsed = false;
    }
    try {
      this.minStartSegmentLength = layout.getMinStartSegmentLength();
    } catch (Exception e) {
      this.minStartSegmentLength = 0.0F;
    }
    try {
      this.minEndSegmentLength = layout.getMinEndSegmentLength();
    } catch (Exception e) {
      this.minEndSegmentLength = 0.0F;
    }
    try {
      this.incrementalMode = layout.isIncrementalMode();
    } catch (Exception e) {
      this.incrementalMode = false;
    }
    try {
      this.position = layout.getPosition();
    } catch (Exception e) {
      // If getPosition throws, position takes the IlvHierarchicalLayout.DEFAULT_POSITION object
      // itself. The reference checks in isPersistent and write treat exactly that object as the
      // default.
      this.position = IlvHierarchicalLayout.DEFAULT_POSITION;
    }
    try {
      this.crossingReductionDuringIncremental = layout.isCrossingReductionDuringIncremental();
    } catch (Exception e) {
      this.crossingReductionDuringIncremental = false;
    }
    try {
      this.longLinkCrossingReductionDuringIncremental = layout.isLongLinkCrossingReductionDuringIncremental();
    } catch (Exception e) {
      this.longLinkCrossingReductionDuringIncremental = false;
    }
    try {
      this.incrementalAbsoluteLevelPositioning = layout.isIncrementalAbsoluteLevelPositioning();
    } catch (Exception e) {
      this.incrementalAbsoluteLevelPositioning = true;
    }
    try {
      this.incrementalAbsoluteLevelPositionTendency = layout.getIncrementalAbsoluteLevelPositionTendency();
    } catch (Exception e) {
      this.incrementalAbsoluteLevelPositionTendency = 70.0F;
    }
    try {
      this.incrementalAbsoluteLevelPositionRange = layout.getIncrementalAbsoluteLevelPositionRange();
    } catch (Exception e) {
      this.incrementalAbsoluteLevelPositionRange = 20.0F;
    }
    try {
      this.polylineLinkOverlapReductionEnabled = layout.isPolylineLinkOverlapReductionEnabled();
    } catch (Exception e) {
      this.polylineLinkOverlapReductionEnabled = true;
    }
    try {
      this.fromFork = layout.isFromFork();
    } catch (Exception e) {
      this.fromFork = false;
    }
    try {
      this.toFork = layout.isToFork();
    } catch (Exception e) {
      this.toFork = false;
    }
    try {
      this.minForkSegmentLength = layout.getMinForkSegmentLength();
    } catch (Exception e) {
      this.minForkSegmentLength = 10.0F;
    }
    try {
      this.preferredForkAxisLength = layout.getPreferredForkAxisLength();
    } catch (Exception e) {
      this.preferredForkAxisLength = 10.0F;
    }
    try {
      this.maxInterLevelApertureAngle = layout.getMaxInterLevelApertureAngle();
    } catch (Exception e) {
      this.maxInterLevelApertureAngle = 90.0F;
    }
    try {
      this.globalOriginPointMode = layout.getGlobalOriginPointMode();
    } catch (Exception e) {
      this.globalOriginPointMode = 0;
    }
    try {
      this.globalDestinationPointMode = layout.getGlobalDestinationPointMode();
    } catch (Exception e) {
      this.globalDestinationPointMode = 0;
    }
    try {
      this.globalIncrementalNodeMovementMode = layout.getGlobalIncrementalNodeMovementMode();
    } catch (Exception e) {
      this.globalIncrementalNodeMovementMode = 0;
    }
    try {
      this.neighborLinksAligned = layout.isNeighborLinksAligned();
    } catch (Exception e) {
      this.neighborLinksAligned = true;
    }
    try {
      this.intergraphConnectivityMode = layout.isIntergraphConnectivityMode();
    } catch (Exception e) {
      this.intergraphConnectivityMode = false;
    }
    try {
      this.linkStraighteningEnabled = layout.isLinkStraighteningEnabled();
    } catch (Exception e) {
      this.linkStraighteningEnabled = true;
    }
    try {
      this.backtrackCrossingReductionEnabled = layout.isBacktrackCrossingReductionEnabled();
    } catch (Exception e) {
      this.backtrackCrossingReductionEnabled = true;
    }
    try {
      this.medianCrossingValueEnabled = layout.isMedianCrossingValueEnabled();
    } catch (Exception e) {
      this.medianCrossingValueEnabled = true;
    }
    try {
      this.numberOfLinkCrossingSweeps = layout.getNumberOfLinkCrossingSweeps();
    } catch (Exception e) {
      this.numberOfLinkCrossingSweeps = 5;
    }
    try {
      this.linkCrossingFineTuningEnabled = layout.isLinkCrossingFineTuningEnabled();
    } catch (Exception e) {
      this.linkCrossingFineTuningEnabled = true;
    }
    try {
      this.levelingStrategy = layout.getLevelingStrategy();
    } catch (Exception e) {
      this.levelingStrategy = 1;
    }
    try {
      this.recursiveLayoutMode = layout.isRecursiveLayoutMode();
    } catch (Exception e) {
      this.recursiveLayoutMode = false;
    }
    try {
      this.recursiveLayoutFromAncestorAllowed = layout.isRecursiveLayoutFromAncestorAllowed();
    } catch (Exception e) {
      this.recursiveLayoutFromAncestorAllowed = true;
    }
    try {
      this.labelLayoutEnabledDuringRecLayoutMode = layout.isLabelLayoutEnabledDuringRecLayoutMode();
    } catch (Exception e) {
      this.labelLayoutEnabledDuringRecLayoutMode = true;
    }
    try {
      this.orthogonalStairCaseEliminationEnabled = layout.isOrthogonalStairCaseEliminationEnabled();
    } catch (Exception e) {
      this.orthogonalStairCaseEliminationEnabled = true;
    }
    try {
      this.nonorthogonalBendEliminationEnabled = layout.isNonorthogonalBendEliminationEnabled();
    } catch (Exception e) {
      this.nonorthogonalBendEliminationEnabled = false;
    }
  }

  /**
   Copy constructor.<p>

   @param src the property to be copied.
   */
  public IlvHierarchicalLayoutGrapherProperty(IlvHierarchicalLayoutGrapherProperty src) {
    // Copies every field one by one. The constraint manager and the position point are copied as
    // references, so this property and src share those objects.
    super(src);
    this.constraintManager = src.constraintManager;
    this.globalLinkStyle = src.globalLinkStyle;
    this.connectorStyle = src.connectorStyle;
    this.flowDirection = src.flowDirection;
    this.levelJustification = src.levelJustification;
    this.horizontalNodeOffset = src.horizontalNodeOffset;
    this.verticalNodeOffset = src.verticalNodeOffset;
    this.horizontalLinkOffset = src.horizontalLinkOffset;
    this.verticalLinkOffset = src.verticalLinkOffset;
    this.horizontalNodeLinkOffset = src.horizontalNodeLinkOffset;
    this.verticalNodeLinkOffset = src.verticalNodeLinkOffset;
    this.linkWidthUsed = src.linkWidthUsed;
    this.minStartSegmentLength = src.minStartSegmentLength;
    this.minEndSegmentLength = src.minEndSegmentLength;
    this.incrementalMode = src.incrementalMode;
    // Sharing the same position object keeps the reference test against DEFAULT_POSITION giving
    // the same answer for the copy as for src.
    this.position = src.position;
    this.crossingReductionDuringIncremental = src.crossingReductionDuringIncremental;
    this.longLinkCrossingReductionDuringIncremental = src.longLinkCrossingReductionDuringIncremental;
    this.incrementalAbsoluteLevelPositioning = src.incrementalAbsoluteLevelPositioning;
    this.incrementalAbsoluteLevelPositionTendency = src.incrementalAbsoluteLevelPositionTendency;
    this.incrementalAbsoluteLevelPositionRange = src.incrementalAbsoluteLevelPositionRange;
    this.polylineLinkOverlapReductionEnabled = src.polylineLinkOverlapReductionEnabled;
    this.fromFork = src.fromFork;
    this.toFork = src.toFork;
    this.minForkSegmentLength = src.minForkSegmentLength;
    this.preferredForkAxisLength = src.preferredForkAxisLength;
    this.maxInterLevelApertureAngle = src.maxInterLevelApertureAngle;
    this.globalOriginPointMode = src.globalOriginPointMode;
    this.globalDestinationPointMode = src.globalDestinationPointMode;
    this.globalIncrementalNodeMovementMode = src.globalIncrementalNodeMovementMode;
    this.neighborLinksAligned = src.neighborLinksAligned;
    this.intergraphConnectivityMode = src.intergraphConnectivityMode;
    this.linkStraighteningEnabled = src.linkStraighteningEnabled;
    this.backtrackCrossingReductionEnabled = src.backtrackCrossingReductionEnabled;
    this.medianCrossingValueEnabled = src.medianCrossingValueEnabled;
    this.numberOfLinkCrossingSweeps = src.numberOfLinkCrossingSweeps;
    this.linkCrossingFineTuningEnabled = src.linkCrossingFineTuningEnabled;
    this.levelingStrategy = src.levelingStrategy;
    this.recursiveLayoutMode = src.recursiveLayoutMode;
    this.recursiveLayoutFromAncestorAllowed = src.recursiveLayoutFromAncestorAllowed;
    this.labelLayoutEnabledDuringRecLayoutMode = src.labelLayoutEnabledDuringRecLayoutMode;
    this.orthogonalStairCaseEliminationEnabled = src.orthogonalStairCaseEliminationEnabled;
    this.nonorthogonalBendEliminationEnabled = src.nonorthogonalBendEliminationEnabled;
  }

  /**
   Constructor for I/O support.

   @param inputStream The stream used to load a previously saved
   IlvHierarchicalLayoutGrapherProperty.
   @exception IlvReadFileException If an error occurred while reading the stream.
   @see ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutGrapherProperty#write
   */
  public IlvHierarchicalLayoutGrapherProperty(IlvInputStream inputStream)
          throws IOException, IlvReadFileException
  {
    // The superclass reads its own fields first, then the constraint manager, then the named
    // parameters, in the same order that write emits them.
    super(inputStream);
    // A fresh manager is always created here and filled from the stream, so a property built by
    // this constructor never holds a null manager.
    this.constraintManager = new ConstraintManager();
    constraintManager.read(inputStream);
    // Only IlvFieldNotFoundException falls back to the default. Any other exception from the
    // stream or from the name conversion leaves the constructor. Enumerated values are read as
    // names and converted to codes.
    try {
      this.globalLinkStyle = LinkStyles.valueOf(inputStream.readString("globalLinkStyle"));
    } catch (IlvFieldNotFoundException e) {
      this.globalLinkStyle = 3;
    }
    try {
      this.connectorStyle = ConnectorStyles.valueOf(inputStream.readString("connectorStyle"));
    } catch (IlvFieldNotFoundException e) {
      this.connectorStyle = 0;
    }
    try {
      this.flowDirection = DirectionOptions.valueOf(inputStream.readString("flowDirection"));
    } catch (IlvFieldNotFoundException e) {
      this.flowDirection = 2;
    }
    try {
      this.levelJustification = DirectionOptions.valueOf(inputStream.readString("levelJustification"));
    } catch (IlvFieldNotFoundException e) {
      this.levelJustification = 16;
    }
    try {
      // Numeric fields are read under the same keys that write uses. A field that write skipped
      // because it equalled its default comes back here as that same default; for example, an
      // absent horizontalNodeOffset yields 40.
      this.horizontalNodeOffset = inputStream.readFloat("horizontalNodeOffset");
    } catch (IlvFieldNotFoundException e) {
      this.horizontalNodeOffset = 40.0F;
    }
    try {
      this.verticalNodeOffset = inputStream.readFloat("verticalNodeOffset");
    } catch (IlvFieldNotFoundException e) {
      this.verticalNodeOffset = 40.0F;
    }
    try {
      this.horizontalLinkOffset = inputStream.readFloat("horizontalLinkOffset");
    } catch (IlvFieldNotFoundException e) {
      this.horizontalLinkOffset = 15.0F;
    }
    try {
      this.verticalLinkOffset = inputStream.readFloat("verticalLinkOffset");
    } catch (IlvFieldNotFoundException e) {
      this.verticalLinkOffset = 15.0F;
    }
    try {
      this.horizontalNodeLinkOffset = inputStream.readFloat("horizontalNodeLinkOffset");
    } catch (IlvFieldNotFoundException e) {
      this.horizontalNodeLinkOffset = 20.0F;
    }
    try {
      this.verticalNodeLinkOffset = inputStream.readFloat("verticalNodeLinkOffset");
    } catch (IlvFieldNotFoundException e) {
      this.verticalNodeLinkOffset = 20.0F;
    }
    try {
      this.linkWidthUsed = inputStream.readBoolean("linkWidthUsed");
    } catch (IlvFieldNotFoundException e) {
      this.linkWidthUsed = false;
    }
    try {
      this.minStartSegmentLength = inputStream.readFloat("minStartSegmentLength");
    } catch (IlvFieldNotFoundException e) {
      this.minStartSegmentLength = 0.0F;
    }
    try {
      this.minEndSegmentLength = inputStream.readFloat("minEndSegmentLength");
    } catch (IlvFieldNotFoundException e) {
      this.minEndSegmentLength = 0.0F;
    }
    try {
      this.incrementalMode = inputStream.readBoolean("incrementalMode");
    } catch (IlvFieldNotFoundException e) {
      this.incrementalMode = false;
    }
    try {
      // Unless readPoint returns the DEFAULT_POSITION object itself, a loaded point fails the
      // reference test in isPersistent and write, even when its coordinates match. Only an absent
      // field restores the DEFAULT_POSITION reference.
      this.position = inputStream.readPoint("position");
    } catch (IlvFieldNotFoundException e) {
      this.position = IlvHierarchicalLayout.DEFAULT_POSITION;
    }
    try {
      this.crossingReductionDuringIncremental = inputStream.readBoolean("crossingReductionDuringIncremental");
    } catch (IlvFieldNotFoundException e) {
      this.crossingReductionDuringIncremental = false;
    }
    try {
      this.longLinkCrossingReductionDuringIncremental = inputStream.readBoolean("longLinkCrossingReductionDuringIncremental");
    } catch (IlvFieldNotFoundException e) {
      this.longLinkCrossingReductionDuringIncremental = false;
    }
    try {
      this.incrementalAbsoluteLevelPositioning = inputStream.readBoolean("incrementalAbsoluteLevelPositioning");
    } catch (IlvFieldNotFoundException e) {
      this.incrementalAbsoluteLevelPositioning = true;
    }
    try {
      this.incrementalAbsoluteLevelPositionTendency = inputStream.readFloat("incrementalAbsoluteLevelPositionTendency");
    } catch (IlvFieldNotFoundException e) {
      this.incrementalAbsoluteLevelPositionTendency = 70.0F;
    }
    try {
      this.incrementalAbsoluteLevelPositionRange = inputStream.readFloat("incrementalAbsoluteLevelPositionRange");
    } catch (IlvFieldNotFoundException e) {
      this.incrementalAbsoluteLevelPositionRange = 20.0F;
    }
    try {
      this.polylineLinkOverlapReductionEnabled = inputStream.readBoolean("polylineLinkOverlapReductionEnabled");
    } catch (IlvFieldNotFoundException e) {
      this.polylineLinkOverlapReductionEnabled = true;
    }
    try {
      this.fromFork = inputStream.readBoolean("fromFork");
    } catch (IlvFieldNotFoundException e) {
      this.fromFork = false;
    }
    try {
      this.toFork = inputStream.readBoolean("toFork");
    } catch (IlvFieldNotFoundException e) {
      this.toFork = false;
    }
    try {
      this.minForkSegmentLength = inputStream.readFloat("minForkSegmentLength");
    } catch (IlvFieldNotFoundException e) {
      this.minForkSegmentLength = 10.0F;
    }
    try {
      this.preferredForkAxisLength = inputStream.readFloat("preferredForkAxisLength");
    } catch (IlvFieldNotFoundException e) {
      this.preferredForkAxisLength = 10.0F;
    }
    try {
      this.maxInterLevelApertureAngle = inputStream.readFloat("maxInterLevelApertureAngle");
    } catch (IlvFieldNotFoundException e) {
      this.maxInterLevelApertureAngle = 90.0F;
    }
    try {
      this.globalOriginPointMode = ConnectionPointModes.valueOf(inputStream.readString("globalOriginPointMode"));
    } catch (IlvFieldNotFoundException e) {
      this.globalOriginPointMode = 0;
    }
    try {
      this.globalDestinationPointMode = ConnectionPointModes.valueOf(inputStream.readString("globalDestinationPointMode"));
    } catch (IlvFieldNotFoundException e) {
      this.globalDestinationPointMode = 0;
    }
    try {
      this.globalIncrementalNodeMovementMode = MovementModes.valueOf(inputStream.readString("globalIncrementalNodeMovementMode"));
    } catch (IlvFieldNotFoundException e) {
      this.globalIncrementalNodeMovementMode = 0;
    }
    try {
      this.neighborLinksAligned = inputStream.readBoolean("neighborLinksAligned");
    } catch (IlvFieldNotFoundException e) {
      this.neighborLinksAligned = true;
    }
    try {
      this.intergraphConnectivityMode = inputStream.readBoolean("intergraphConnectivityMode");
    } catch (IlvFieldNotFoundException e) {
      this.intergraphConnectivityMode = false;
    }
    try {
      this.linkStraighteningEnabled = inputStream.readBoolean("linkStraighteningEnabled");
    } catch (IlvFieldNotFoundException e) {
      this.linkStraighteningEnabled = true;
    }
    try {
      this.backtrackCrossingReductionEnabled = inputStream.readBoolean("backtrackCrossingReductionEnabled");
    } catch (IlvFieldNotFoundException e) {
      this.backtrackCrossingReductionEnabled = true;
    }
    try {
      this.medianCrossingValueEnabled = inputStream.readBoolean("medianCrossingValueEnabled");
    } catch (IlvFieldNotFoundException e) {
      this.medianCrossingValueEnabled = true;
    }
    try {
      // The sweep count is an int field, read with readInt and without any name conversion.
      this.numberOfLinkCrossingSweeps = inputStream.readInt("numberOfLinkCrossingSweeps");
    } catch (IlvFieldNotFoundException e) {
      this.numberOfLinkCrossingSweeps = 5;
    }
    try {
      this.linkCrossingFineTuningEnabled = inputStream.readBoolean("linkCrossingFineTuningEnabled");
    } catch (IlvFieldNotFoundException e) {
      this.linkCrossingFineTuningEnabled = true;
    }
    try {
      // Leveling strategy names are converted by IlvHierarchicalLayout itself rather than by an
      // internalutil class.
      this.levelingStrategy = IlvHierarchicalLayout.parseLevelingStrategy(inputStream.readString("levelingStrategy"));
    } catch (IlvFieldNotFoundException e) {
      this.levelingStrategy = 1;
    }
    try {
      this.recursiveLayoutMode = inputStream.readBoolean("recursiveLayoutMode");
    } catch (IlvFieldNotFoundException e) {
      this.recursiveLayoutMode = false;
    }
    try {
      this.recursiveLayoutFromAncestorAllowed = inputStream.readBoolean("recursiveLayoutFromAncestorAllowed");
    } catch (IlvFieldNotFoundException e) {
      this.recursiveLayoutFromAncestorAllowed = true;
    }
    try {
      this.labelLayoutEnabledDuringRecLayoutMode = inputStream.readBoolean("labelLayoutEnabledDuringRecLayoutMode");
    } catch (IlvFieldNotFoundException e) {
      this.labelLayoutEnabledDuringRecLayoutMode = true;
    }
    try {
      this.orthogonalStairCaseEliminationEnabled = inputStream.readBoolean("orthogonalStairCaseEliminationEnabled");
    } catch (IlvFieldNotFoundException e) {
      this.orthogonalStairCaseEliminationEnabled = true;
    }
    try {
      this.nonorthogonalBendEliminationEnabled = inputStream.readBoolean("nonorthogonalBendEliminationEnabled");
    } catch (IlvFieldNotFoundException e) {
      this.nonorthogonalBendEliminationEnabled = false;
    }
  }

  @Override
  public IlvNamedProperty copy() {
    // Builds the copy through the copy constructor, so the returned property shares this one's
    // constraint manager and position objects.
    return new IlvHierarchicalLayoutGrapherProperty(this);
  }

  /**
   Checks if this instance is persistent.
   A property is persistent if the superclass reports it as persistent,
   if it holds constraints, or if any parameter differs from its default value.
   */
  @Override
  public boolean isPersistent() {
    // Returns true at the first test that finds a changed value, so superclass state alone is
    // enough.
    if (super.isPersistent()) {
      return true;
    }
    // A null constraintManager is skipped. A positive constraint count or node group count makes
    // the property persistent.
    if ((constraintManager != null) && ((constraintManager.getConstraintCount() > 0) || (constraintManager.getNodeGroupCount() > 0))) {
      return true;
    }
    // From here each field is compared with the literal default that both constructors fall back
    // to. For example, flowDirection 4 returns true at once, while a property whose fields all
    // hold defaults reaches the final false.
    if (globalLinkStyle != 3) {
      return true;
    }
    if (connectorStyle != 0) {
      return true;
    }
    if (flowDirection != 2) {
      return true;
    }
    if (levelJustification != 16) {
      return true;
    }
    // Float fields use exact !=, so 40.01 counts as a change while a value read back as exactly
    // 40.0 does not. A NaN value also counts as a change, because NaN != 40.0 is true.
    if (horizontalNodeOffset != 40.0F) {
      return true;
    }
    if (verticalNodeOffset != 40.0F) {
      return true;
    }
    if (horizontalLinkOffset != 15.0F) {
      return true;
    }
    if (verticalLinkOffset != 15.0F) {
      return true;
    }
    if (horizontalNodeLinkOffset != 20.0F) {
      return true;
    }
    if (verticalNodeLinkOffset != 20.0F) {
      return true;
    }
    // Booleans whose default is false return true when set. Those whose default is true are tested
    // negated further down.
    if (linkWidthUsed) {
      return true;
    }
    if (minStartSegmentLength != 0.0F) {
      return true;
    }
    if (minEndSegmentLength != 0.0F) {
      return true;
    }
    if (incrementalMode) {
      return true;
    }
    // position is compared by reference, so a point equal in value to
    // IlvHierarchicalLayout.DEFAULT_POSITION but held in another object counts as non-default and
    // makes the property persistent.
    if (position != IlvHierarchicalLayout.DEFAULT_POSITION) {
      return true;
    }
    if (crossingReductionDuringIncremental) {
      return true;
    }
    if (longLinkCrossingReductionDuringIncremental) {
      return true;
    }
    // Default true, so only false marks the property persistent.
    if (!incrementalAbsoluteLevelPositioning) {
      return true;
    }
    if (incrementalAbsoluteLevelPositionTendency != 70.0F) {
      return true;
    }
    if (incrementalAbsoluteLevelPositionRange != 20.0F) {
      return true;
    }
    if (!polylineLinkOverlapReductionEnabled) {
      return true;
    }
    if (fromFork) {
      return true;
    }
    if (toFork) {
      return true;
    }
    if (minForkSegmentLength != 10.0F) {
      return true;
    }
    if (preferredForkAxisLength != 10.0F) {
      return true;
    }
    if (maxInterLevelApertureAngle != 90.0F) {
      return true;
    }
    if (globalOriginPointMode != 0) {
      return true;
    }
    if (globalDestinationPointMode != 0) {
      return true;
    }
    if (globalIncrementalNodeMovementMode != 0) {
      return true;
    }
    if (!neighborLinksAligned) {
      return true;
    }
    if (intergraphConnectivityMode) {
      return true;
    }
    if (!linkStraighteningEnabled) {
      return true;
    }
    if (!backtrackCrossingReductionEnabled) {
      return true;
    }
    if (!medianCrossingValueEnabled) {
      return true;
    }
    if (numberOfLinkCrossingSweeps != 5) {
      return true;
    }
    if (!linkCrossingFineTuningEnabled) {
      return true;
    }
    if (levelingStrategy != 1) {
      return true;
    }
    if (recursiveLayoutMode) {
      return true;
    }
    if (!recursiveLayoutFromAncestorAllowed) {
      return true;
    }
    if (!labelLayoutEnabledDuringRecLayoutMode) {
      return true;
    }
    if (!orthogonalStairCaseEliminationEnabled) {
      return true;
    }
    if (nonorthogonalBendEliminationEnabled) {
      return true;
    }
    // Reached only when the superclass, the constraint manager and every parameter hold defaults.
    return false;
  }

  /**
   Writes this instance.
   This method is used to save a
   IlvHierarchicalLayoutGrapherProperty to a stream.
   @see ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayoutGrapherProperty#IlvHierarchicalLayoutGrapherProperty(IlvInputStream)
   */
  @Override
  public void write(IlvOutputStream outputStream) throws IOException {
    // The superclass fields go out first and the constraint manager next, matching the read order
    // of the stream constructor. The manager is written only when it is present.
    super.write(outputStream);
    if (constraintManager != null) {
      constraintManager.write(outputStream);
    }
    // Each parameter is written when it differs from its default or when omitDefaults() is false.
    // Example: with omitDefaults() true and globalLinkStyle 3, the field is skipped, reading falls
    // back to 3, and the value survives the round trip.
    if ((globalLinkStyle != 3) || !omitDefaults()) {
      // Enumerated codes go out as names from the matching internalutil class, so the stream
      // stores names rather than raw integers.
      outputStream.write("globalLinkStyle", LinkStyles.toString(globalLinkStyle));
    }
    if ((connectorStyle != 0) || !omitDefaults()) {
      outputStream.write("connectorStyle", ConnectorStyles.toString(connectorStyle));
    }
    if ((flowDirection != 2) || !omitDefaults()) {
      outputStream.write("flowDirection", DirectionOptions.toString(flowDirection));
    }
    if ((levelJustification != 16) || !omitDefaults()) {
      outputStream.write("levelJustification", DirectionOptions.toString(levelJustification));
    }
    // Floats are written as numbers under the same key names that the stream constructor reads.
    if ((horizontalNodeOffset != 40.0F) || !omitDefaults()) {
      outputStream.write("horizontalNodeOffset", horizontalNodeOffset);
    }
    if ((verticalNodeOffset != 40.0F) || !omitDefaults()) {
      outputStream.write("verticalNodeOffset", verticalNodeOffset);
    }
    if ((horizontalLinkOffset != 15.0F) || !omitDefaults()) {
      outputStream.write("horizontalLinkOffset", horizontalLinkOffset);
    }
    if ((verticalLinkOffset != 15.0F) || !omitDefaults()) {
      outputStream.write("verticalLinkOffset", verticalLinkOffset);
    }
    if ((horizontalNodeLinkOffset != 20.0F) || !omitDefaults()) {
      outputStream.write("horizontalNodeLinkOffset", horizontalNodeLinkOffset);
    }
    if ((verticalNodeLinkOffset != 20.0F) || !omitDefaults()) {
      outputStream.write("verticalNodeLinkOffset", verticalNodeLinkOffset);
    }
    // Booleans whose default is false are written only when true, or always when defaults are
    // kept.
    if (linkWidthUsed || !omitDefaults()) {
      outputStream.write("linkWidthUsed", linkWidthUsed);
    }
    if ((minStartSegmentLength != 0.0F) || !omitDefaults()) {
      outputStream.write("minStartSegmentLength", minStartSegmentLength);
    }
    if ((minEndSegmentLength != 0.0F) || !omitDefaults()) {
      outputStream.write("minEndSegmentLength", minEndSegmentLength);
    }
    if (incrementalMode || !omitDefaults()) {
      outputStream.write("incrementalMode", incrementalMode);
    }
    // A null position is never written. On load the missing field falls back to
    // IlvHierarchicalLayout.DEFAULT_POSITION, so a null position that is saved and loaded comes
    // back as DEFAULT_POSITION, not null. As in isPersistent, the default test here is by reference.
    if ((position != null) && ((position != IlvHierarchicalLayout.DEFAULT_POSITION) || !omitDefaults())) {
      outputStream.write("position", position);
    }
    if (crossingReductionDuringIncremental || !omitDefaults()) {
      outputStream.write("crossingReductionDuringIncremental", crossingReductionDuringIncremental);
    }
    if (longLinkCrossingReductionDuringIncremental || !omitDefaults()) {
      outputStream.write("longLinkCrossingReductionDuringIncremental", longLinkCrossingReductionDuringIncremental);
    }
    // Default true, so with omitDefaults() true only a false value is written.
    if (!incrementalAbsoluteLevelPositioning || !omitDefaults()) {
      outputStream.write("incrementalAbsoluteLevelPositioning", incrementalAbsoluteLevelPositioning);
    }
    if ((incrementalAbsoluteLevelPositionTendency != 70.0F) || !omitDefaults()) {
      outputStream.write("incrementalAbsoluteLevelPositionTendency", incrementalAbsoluteLevelPositionTendency);
    }
    if ((incrementalAbsoluteLevelPositionRange != 20.0F) || !omitDefaults()) {
      outputStream.write("incrementalAbsoluteLevelPositionRange", incrementalAbsoluteLevelPositionRange);
    }
    if (!polylineLinkOverlapReductionEnabled || !omitDefaults()) {
      outputStream.write("polylineLinkOverlapReductionEnabled", polylineLinkOverlapReductionEnabled);
    }
    if (fromFork || !omitDefaults()) {
      outputStream.write("fromFork", fromFork);
    }
    if (toFork || !omitDefaults()) {
      outputStream.write("toFork", toFork);
    }
    if ((minForkSegmentLength != 10.0F) || !omitDefaults()) {
      outputStream.write("minForkSegmentLength", minForkSegmentLength);
    }
    if ((preferredForkAxisLength != 10.0F) || !omitDefaults()) {
      outputStream.write("preferredForkAxisLength", preferredForkAxisLength);
    }
    if ((maxInterLevelApertureAngle != 90.0F) || !omitDefaults()) {
      outputStream.write("maxInterLevelApertureAngle", maxInterLevelApertureAngle);
    }
    if ((globalOriginPointMode != 0) || !omitDefaults()) {
      outputStream.write("globalOriginPointMode", ConnectionPointModes.toString(globalOriginPointMode));
    }
    if ((globalDestinationPointMode != 0) || !omitDefaults()) {
      outputStream.write("globalDestinationPointMode", ConnectionPointModes.toString(globalDestinationPointMode));
    }
    if ((globalIncrementalNodeMovementMode != 0) || !omitDefaults()) {
      outputStream.write("globalIncrementalNodeMovementMode", MovementModes.toString(globalIncrementalNodeMovementMode));
    }
    if (!neighborLinksAligned || !omitDefaults()) {
      outputStream.write("neighborLinksAligned", neighborLinksAligned);
    }
    if (intergraphConnectivityMode || !omitDefaults()) {
      outputStream.write("intergraphConnectivityMode", intergraphConnectivityMode);
    }
    if (!linkStraighteningEnabled || !omitDefaults()) {
      outputStream.write("linkStraighteningEnabled", linkStraighteningEnabled);
    }
    if (!backtrackCrossingReductionEnabled || !omitDefaults()) {
      outputStream.write("backtrackCrossingReductionEnabled", backtrackCrossingReductionEnabled);
    }
    if (!medianCrossingValueEnabled || !omitDefaults()) {
      outputStream.write("medianCrossingValueEnabled", medianCrossingValueEnabled);
    }
    if ((numberOfLinkCrossingSweeps != 5) || !omitDefaults()) {
      // Written as a plain int, matching readInt when the property is read back.
      outputStream.write("numberOfLinkCrossingSweeps", numberOfLinkCrossingSweeps);
    }
    if (!linkCrossingFineTuningEnabled || !omitDefaults()) {
      outputStream.write("linkCrossingFineTuningEnabled", linkCrossingFineTuningEnabled);
    }
    if ((levelingStrategy != 1) || !omitDefaults()) {
      // The name comes from IlvHierarchicalLayout.getLevelingStrategyName, the counterpart of
      // parseLevelingStrategy in the stream constructor.
      outputStream.write("levelingStrategy", IlvHierarchicalLayout.getLevelingStrategyName(levelingStrategy));
    }
    if (recursiveLayoutMode || !omitDefaults()) {
      outputStream.write("recursiveLayoutMode", recursiveLayoutMode);
    }
    if (!recursiveLayoutFromAncestorAllowed || !omitDefaults()) {
      outputStream.write("recursiveLayoutFromAncestorAllowed", recursiveLayoutFromAncestorAllowed);
    }
    if (!labelLayoutEnabledDuringRecLayoutMode || !omitDefaults()) {
      outputStream.write("labelLayoutEnabledDuringRecLayoutMode", labelLayoutEnabledDuringRecLayoutMode);
    }
    if (!orthogonalStairCaseEliminationEnabled || !omitDefaults()) {
      outputStream.write("orthogonalStairCaseEliminationEnabled", orthogonalStairCaseEliminationEnabled);
    }
    if (nonorthogonalBendEliminationEnabled || !omitDefaults()) {
      outputStream.write("nonorthogonalBendEliminationEnabled", nonorthogonalBendEliminationEnabled);
    }
  }

  /**
   * Visits every node of the layout's graph model and calls registerGraphic(node) on the node
   * property stored under the name derived from this property's name. Nodes without that property
   * are skipped. A property of another class stored under that name throws ClassCastException at
   * the cast. A null layout does nothing.
   */
  private final void applyNodeProperties(IlvHierarchicalLayout layout) {
    if (layout == null) {
      return;
    }
    String nodePropertyName = LayoutParametersUtil.GetNodePropertyName(getName());
    // The graph model comes from the layout argument, so only nodes of that layout's current model
    // are visited.
    Enumeration n = layout.getGraphModel().getNodes();
    while (n.hasMoreElements()) {
      // Each element of the node enumeration is cast to IlvGraphic, so an element of another type
      // throws ClassCastException.
      IlvGraphic node = (IlvGraphic)n.nextElement();
      IlvHierarchicalLayoutNodeProperty nodeProperty =
        (IlvHierarchicalLayoutNodeProperty)node.getNamedProperty(nodePropertyName);
      if (nodeProperty != null) {
        // registerGraphic receives the node that carries the property. When called from transfer,
        // this happens before the constraint manager is handed to the layout.
        nodeProperty.registerGraphic(node);
      }
    }
  }

  /**
   Changes the state of a layout accordingly to this property.<p>

   @param layout the layout instance that this property is associated with.
   */
  @Override
  public void transfer(IlvGraphLayout layout) {
    // A null layout returns before the superclass transfer, so nothing changes at all.
    if (layout == null) {
      return;
    }
    // The superclass state is applied first. The cast below then throws ClassCastException for a
    // layout that is not an IlvHierarchicalLayout, after the superclass part has already been
    // applied.
    super.transfer(layout);
    IlvHierarchicalLayout hierarchicalLayout = (IlvHierarchicalLayout)layout;
    // With a manager present, node properties are registered first. The layout then receives
    // copy() of the manager, so this property keeps its own object for later transfers or writes.
    if (constraintManager != null) {
      applyNodeProperties(hierarchicalLayout);
      hierarchicalLayout.setConstraintManager(constraintManager.copy());
    } else {
      // Without a manager, the layout gets a new ConstraintManager in place of whatever it held.
      hierarchicalLayout.setConstraintManager(new ConstraintManager());
    }
    // Every setter has its own try block. A setter that throws leaves that parameter as the layout
    // had it, and the following setters still run. Setters are called in field declaration order.
    try {
      hierarchicalLayout.setGlobalLinkStyle(globalLinkStyle);
    } catch (Exception e) {
      // ignore
    }
    try {
      hierarchicalLayout.setConnectorStyle(connectorStyle);
    } catch (Exception e) {
      // ignore
    }
    try {
      hierarchicalLayout.setFlowDirection(flowDirection);
    } catch (Exception e) {
      // ignore
    }
    try {
      hierarchicalLayout.setLevelJustification(levelJustification);
    } catch (Exception e) {
      // ignore
    }
    try {
      hierarchicalLayout.setHorizontalNodeOffset(horizontalNodeOffset);
    } catch (Exception e) {
      // ignore
    }
    try {
      hierarchicalLayout.setVerticalNodeOffset(verticalNodeOffset);
    } catch (Exception e) {
      // ignore
    }
    try {
      hierarchicalLayout.setHorizontalLinkOffset(horizontalLinkOffset);
    } catch (Exception e) {
      // ignore
    }
    try {
      hierarchicalLayout.setVerticalLinkOffset(verticalLinkOffset);
    } catch (Exception e) {
      // ignore
    }
    try {
      hierarchicalLayout.setHorizontalNodeLinkOffset(horizontalNodeLinkOffset);
    } catch (Exception e) {
      // ignore
    }
    try {
      hierarchicalLayout.setVerticalNodeLinkOffset(verticalNodeLinkOffset);
    } catch (Exception e) {
      // ignore
    }
    try {
      hierarchicalLayout.setLinkWidthUsed(linkWidthUsed);
    } catch (Exception e) {
      // ignore
    }
    try {
      hierarchicalLayout.setMinStartSegmentLength(minStartSegmentLength);
    } catch (Exception e) {
      // ignore
    }
    try {
      hierarchicalLayout.setMinEndSegmentLength(minEndSegmentLength);
    } catch (Exception e) {
      // ignore
    }
    try {
      hierarchicalLayout.setIncrementalMode(incrementalMode);
    } catch (Exception e) {
      // ignore
    }
    try {
      // The stored point reference is passed as held, with no copy made here, so it may be the
      // DEFAULT_POSITION object itself.
      hierarchicalLayout.setPosition(position);
    } catch (Exception e) {
      // ignore
    }
    try {
      hierarchicalLayout.setCrossingReductionDuringIncremental(crossingReductionDuringIncremental);
    } catch (Exception e) {
      // ignore
    }
    try {
      hierarchicalLayout.setLongLinkCrossingReductionDuringIncremental(longLinkCrossingReductionDuringIncremental);
    } catch (Exception e) {
      // ignore
    }
    try {
      // The incremental-mode settings are sent even when incrementalMode is false; each setter
      // runs regardless of the others.
      hierarchicalLayout.setIncrementalAbsoluteLevelPositioning(incrementalAbsoluteLevelPositioning);
    } catch (Exception e) {
      // ignore
    }
    try {
      hierarchicalLayout.setIncrementalAbsoluteLevelPositionTendency(incrementalAbsoluteLevelPositionTendency);
    } catch (Exception e) {
      // ignore
    }
    try {
      hierarchicalLayout.setIncrementalAbsoluteLevelPositionRange(incrementalAbsoluteLevelPositionRange);
    } catch (Exception e) {
      // ignore
    }
    try {
      hierarchicalLayout.setPolylineLinkOverlapReductionEnabled(polylineLinkOverlapReductionEnabled);
    } catch (Exception e) {
      // ignore
    }
    try {
      hierarchicalLayout.setFromFork(fromFork);
    } catch (Exception e) {
      // ignore
    }
    try {
      hierarchicalLayout.setToFork(toFork);
    } catch (Exception e) {
      // ignore
    }
    try {
      hierarchicalLayout.setMinForkSegmentLength(minForkSegmentLength);
    } catch (Exception e) {
      // ignore
    }
    try {
      hierarchicalLayout.setPreferredForkAxisLength(preferredForkAxisLength);
    } catch (Exception e) {
      // ignore
    }
    try {
      hierarchicalLayout.setMaxInterLevelApertureAngle(maxInterLevelApertureAngle);
    } catch (Exception e) {
      // ignore
    }
    try {
      hierarchicalLayout.setGlobalOriginPointMode(globalOriginPointMode);
    } catch (Exception e) {
      // ignore
    }
    try {
      hierarchicalLayout.setGlobalDestinationPointMode(globalDestinationPointMode);
    } catch (Exception e) {
      // ignore
    }
    try {
      hierarchicalLayout.setGlobalIncrementalNodeMovementMode(globalIncrementalNodeMovementMode);
    } catch (Exception e) {
      // ignore
    }
    try {
      hierarchicalLayout.setNeighborLinksAligned(neighborLinksAligned);
    } catch (Exception e) {
      // ignore
    }
    try {
      hierarchicalLayout.setIntergraphConnectivityMode(intergraphConnectivityMode);
    } catch (Exception e) {
      // ignore
    }
    try {
      hierarchicalLayout.setLinkStraighteningEnabled(linkStraighteningEnabled);
    } catch (Exception e) {
      // ignore
    }
    try {
      hierarchicalLayout.setBacktrackCrossingReductionEnabled(backtrackCrossingReductionEnabled);
    } catch (Exception e) {
      // ignore
    }
    try {
      hierarchicalLayout.setMedianCrossingValueEnabled(medianCrossingValueEnabled);
    } catch (Exception e) {
      // ignore
    }
    try {
      hierarchicalLayout.setNumberOfLinkCrossingSweeps(numberOfLinkCrossingSweeps);
    } catch (Exception e) {
      // ignore
    }
    try {
      hierarchicalLayout.setLinkCrossingFineTuningEnabled(linkCrossingFineTuningEnabled);
    } catch (Exception e) {
      // ignore
    }
    try {
      // The integer code is passed directly. The name conversion is used only on the stream.
      hierarchicalLayout.setLevelingStrategy(levelingStrategy);
    } catch (Exception e) {
      // ignore
    }
    try {
      hierarchicalLayout.setRecursiveLayoutMode(recursiveLayoutMode);
    } catch (Exception e) {
      // ignore
    }
    try {
      hierarchicalLayout.setRecursiveLayoutFromAncestorAllowed(recursiveLayoutFromAncestorAllowed);
    } catch (Exception e) {
      // ignore
    }
    try {
      hierarchicalLayout.setLabelLayoutEnabledDuringRecLayoutMode(labelLayoutEnabledDuringRecLayoutMode);
    } catch (Exception e) {
      // ignore
    }
    try {
      hierarchicalLayout.setOrthogonalStairCaseEliminationEnabled(orthogonalStairCaseEliminationEnabled);
    } catch (Exception e) {
      // ignore
    }
    try {
      hierarchicalLayout.setNonorthogonalBendEliminationEnabled(nonorthogonalBendEliminationEnabled);
    } catch (Exception e) {
      // ignore
    }
  }

  /**
   Disposes this property by delegating to the superclass.

   @param grapherAdapter The grapher adapter.
   @see ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutGrapherProperty#dispose(IlvGrapherAdapter)
   */
  @Override
  public void dispose(IlvGrapherAdapter grapherAdapter) {
    // Adds no work of its own; the constraint manager and the parameter fields are left as they
    // are.
    super.dispose(grapherAdapter);
  }
}
