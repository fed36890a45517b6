/*
 * Holds a full set of tree layout settings as a named property that can be captured from a live
 * IlvTreeLayout, copied, written to and read back from a persistent stream, and pushed back onto a
 * layout. The three constructors fill the same fields, each falling back to a fixed default when a
 * layout getter throws or a stream field is absent. isPersistent and write compare every field
 * against those same defaults, so a default changed in one place must be changed in the
 * constructors, isPersistent and write together. transfer is the reverse path, handing each stored
 * value to the matching IlvTreeLayout setter.
 */
package ilog.views.eclipse.graphlayout.runtime.tree;

import ilog.views.IlvNamedProperty;
import ilog.views.IlvPoint;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutGrapherProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;
import ilog.views.eclipse.graphlayout.runtime.internalutil.AlignmentOptions;
import ilog.views.eclipse.graphlayout.runtime.internalutil.ConnectorStyles;
import ilog.views.eclipse.graphlayout.runtime.internalutil.DirectionOptions;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LinkStyles;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;
import java.util.Comparator;

/**
 * This class can be used to manage the properties of the
 * {@link IlvTreeLayout} algorithm as a named property.
 */
public class IlvTreeLayoutGrapherProperty
        extends IlvGraphLayoutGrapherProperty {
    /**
     * Fixed serialization identifier, kept constant so serialized instances stay compatible with
     * this class definition.
     */
    static final long serialVersionUID = 4461764449158197783L;
    /**
     * Integer code of the link style; in streams it is stored as a name under the key "linkStyle"
     * via LinkStyles, and 0x01 is its default in every method.
     */
    private int globalLinkStyle;
    /**
     * Integer code converted to and from a stream name by DirectionOptions; 0x02 is treated as the
     * default.
     */
    private int flowDirection;
    /**
     * Integer code converted by TLayoutModes for streams; 0x00 is the default.
     */
    private int layoutMode;
    /**
     * Both alignment fields use AlignmentOptions for their stream names and share the default
     * 0x00.
     */
    private int levelAlignment;
    private int globalAlignment;
    /**
     * The four spacing offsets below all default to 40.0f and are stored as plain floats.
     */
    private float siblingOffset;
    private float parentChildOffset;
    private float branchOffset;
    private float tipOverBranchOffset;
    /**
     * Defaults to 1.0f; only a value exactly equal to 1.0f counts as the default in isPersistent
     * and write.
     */
    private float aspectRatio;
    /**
     * Stored as a float although its default is written as the int literal 30, which widens to
     * 30.0f and so matches the 30.0f comparisons later.
     */
    private float overlapPercentage;
    /**
     * Integer angle with default 0.
     */
    private int maxChildrenAngle;
    /**
     * Float with default 45, again an int literal widened to 45.0f.
     */
    private float orthForkPercentage;
    private boolean invisibleRootUsed;
    private boolean categorizingLinks;
    private boolean respectNodeSizes;
    private boolean incrementalMode;
    private boolean firstCircleEvenlySpacing;
    /**
     * Integer code converted by ConnectorStyles for streams; default 0x00.
     */
    private int connectorStyle;
    /**
     * A null point is the default and means no position is stored; a null position is never
     * written and reads back as null.
     */
    private IlvPoint position;
    private boolean rootPosition;
    private boolean allLevelsAlternating;
    private boolean nonTreeLinksStraight;
    private boolean intergraphConnectivityMode;
    /**
     * Both associate offsets default to 30.0f.
     */
    private float associateOffset;
    private float parentChildAssociateOffset;
    private boolean recursiveLeafLayoutMode;
    private boolean recursiveLayoutFromAncestorAllowed;
    /**
     * Integer code converted by TAngleSpacingModes; default 0x02.
     */
    private int balloonAngleSpacing;
    /**
     * Integer code converted by TBalloonRadiusModes; default 0x04.
     */
    private int balloonRadiusMode;
    private int balloonStartAngle;
    /**
     * The three balloon children angles each default to 360, while the start angle defaults to 0.
     */
    private int balloonRootChildrenAngle;
    private int balloonInnerChildrenAngle;
    private int balloonLeafChildrenAngle;
    /**
     * Compared by reference against IlvTreeLayout.DEFAULT_NODE_COMPARATOR, so only that exact
     * instance counts as the default.
     */
    private Comparator nodeComparator;
    /**
     * Defaults to 2.
     */
    private int numberOfAlternatingCircles;
    private boolean categorizingLinksWithoutLayout;

    /**
     * Constructor.
     */
    public IlvTreeLayoutGrapherProperty(String key,
                                        IlvTreeLayout layout,
                                        boolean enableLayouts) {
        // The base class is initialized first with the key, layout and enable flag before any
        // tree-specific value is read.
        super(key,
              layout,
              enableLayouts);
        // Each getter sits in its own try block, so a getter that throws only resets that one
        // field to its default; the other fields are still copied from the layout.
        try {
            this.globalLinkStyle = layout.getGlobalLinkStyle();
        } catch (Exception e) {
            this.globalLinkStyle = 0x01;
        }
        try {
            this.flowDirection = layout.getFlowDirection();
        } catch (Exception e) {
            this.flowDirection = 0x02;
        }
        try {
            this.layoutMode = layout.getLayoutMode();
        } catch (Exception e) {
            this.layoutMode = 0x00;
        }
        try {
            this.levelAlignment = layout.getLevelAlignment();
        } catch (Exception e) {
            this.levelAlignment = 0x00;
        }
        try {
            this.globalAlignment = layout.getGlobalAlignment();
        } catch (Exception e) {
            this.globalAlignment = 0x00;
        }
        try {
            this.siblingOffset = layout.getSiblingOffset();
        } catch (Exception e) {
            this.siblingOffset = 40.0f;
        }
        try {
            this.parentChildOffset = layout.getParentChildOffset();
        } catch (Exception e) {
            this.parentChildOffset = 40.0f;
        }
        try {
            this.branchOffset = layout.getBranchOffset();
        } catch (Exception e) {
            this.branchOffset = 40.0f;
        }
        try {
            this.tipOverBranchOffset = layout.getTipOverBranchOffset();
        } catch (Exception e) {
            this.tipOverBranchOffset = 40.0f;
        }
        try {
            this.aspectRatio = layout.getAspectRatio();
        } catch (Exception e) {
            this.aspectRatio = 1.0f;
        }
        try {
            this.overlapPercentage = layout.getOverlapPercentage();
        } catch (Exception e) {
            // The int 30 widens to 30.0f, the same value isPersistent and write treat as the
            // default.
            this.overlapPercentage = 30;
        }
        try {
            this.maxChildrenAngle = layout.getMaxChildrenAngle();
        } catch (Exception e) {
            this.maxChildrenAngle = 0;
        }
        try {
            this.orthForkPercentage = layout.getOrthForkPercentage();
        } catch (Exception e) {
            // Same widening as above: 45 becomes 45.0f.
            this.orthForkPercentage = 45;
        }
        try {
            this.invisibleRootUsed = layout.isInvisibleRootUsed();
        } catch (Exception e) {
            this.invisibleRootUsed = false;
        }
        try {
            this.categorizingLinks = layout.isCategorizingLinks();
        } catch (Exception e) {
            this.categorizingLinks = false;
        }
        try {
            this.respectNodeSizes = layout.isRespectNodeSizes();
        } catch (Exception e) {
            this.respectNodeSizes = true;
        }
        try {
            this.incrementalMode = layout.isIncrementalMode();
        } catch (Exception e) {
            this.incrementalMode = true;
        }
        try {
            this.firstCircleEvenlySpacing = layout.isFirstCircleEvenlySpacing();
        } catch (Exception e) {
            this.firstCircleEvenlySpacing = false;
        }
        try {
            this.connectorStyle = layout.getConnectorStyle();
        } catch (Exception e) {
            this.connectorStyle = 0x00;
        }
        try {
            // On failure the field becomes null, which every other method treats as the default.
            this.position = layout.getPosition();
        } catch (Exception e) {
            this.position = null;
        }
        try {
            this.rootPosition = layout.isRootPosition();
        } catch (Exception e) {
            this.rootPosition = true;
        }
        try {
            this.allLevelsAlternating = layout.isAllLevelsAlternating();
        } catch (Exception e) {
            this.allLevelsAlternating = false;
        }
        try {
            this.nonTreeLinksStraight = layout.isNonTreeLinksStraight();
        } catch (Exception e) {
            this.nonTreeLinksStraight = false;
        }
        try {
            this.intergraphConnectivityMode = layout.isIntergraphConnectivityMode();
        } catch (Exception e) {
            this.intergraphConnectivityMode = true;
        }
        try {
            this.associateOffset = layout.getAssociateOffset();
        } catch (Exception e) {
            this.associateOffset = 30.0f;
        }
        try {
            this.parentChildAssociateOffset = layout.getParentChildAssociateOffset();
        } catch (Exception e) {
            this.parentChildAssociateOffset = 30.0f;
        }
        try {
            this.recursiveLeafLayoutMode = layout.isRecursiveLeafLayoutMode();
        } catch (Exception e) {
            this.recursiveLeafLayoutMode = false;
        }
        try {
            this.recursiveLayoutFromAncestorAllowed = layout.isRecursiveLayoutFromAncestorAllowed();
        } catch (Exception e) {
            this.recursiveLayoutFromAncestorAllowed = true;
        }
        try {
            this.balloonAngleSpacing = layout.getBalloonAngleSpacing();
        } catch (Exception e) {
            this.balloonAngleSpacing = 0x02;
        }
        try {
            this.balloonRadiusMode = layout.getBalloonRadiusMode();
        } catch (Exception e) {
            this.balloonRadiusMode = 0x04;
        }
        try {
            this.balloonStartAngle = layout.getBalloonStartAngle();
        } catch (Exception e) {
            this.balloonStartAngle = 0;
        }
        try {
            this.balloonRootChildrenAngle = layout.getBalloonRootChildrenAngle();
        } catch (Exception e) {
            this.balloonRootChildrenAngle = 360;
        }
        try {
            this.balloonInnerChildrenAngle = layout.getBalloonInnerChildrenAngle();
        } catch (Exception e) {
            this.balloonInnerChildrenAngle = 360;
        }
        try {
            this.balloonLeafChildrenAngle = layout.getBalloonLeafChildrenAngle();
        } catch (Exception e) {
            this.balloonLeafChildrenAngle = 360;
        }
        try {
            this.nodeComparator = layout.getNodeComparator();
        } catch (Exception e) {
            // Falls back to the shared default comparator instance, so isPersistent still sees
            // this field as default after a failing getter.
            this.nodeComparator = IlvTreeLayout.DEFAULT_NODE_COMPARATOR;
        }
        try {
            this.numberOfAlternatingCircles = layout.getNumberOfAlternatingCircles();
        } catch (Exception e) {
            this.numberOfAlternatingCircles = 2;
        }
        try {
            this.categorizingLinksWithoutLayout = layout.isCategorizingLinksWithoutLayout();
        } catch (Exception e) {
            // The last getter; once it finishes, every field holds either the layout's value or
            // its default.
            this.categorizingLinksWithoutLayout = false;
        }
    }

    /**
     * Copy-constructor.
     */
    public IlvTreeLayoutGrapherProperty(IlvTreeLayoutGrapherProperty property) {
        // The base class copies its own state first; the assignments below copy this class's
        // fields one by one.
        super(property);
        this.globalLinkStyle = property.globalLinkStyle;
        this.flowDirection = property.flowDirection;
        this.layoutMode = property.layoutMode;
        this.levelAlignment = property.levelAlignment;
        this.globalAlignment = property.globalAlignment;
        this.siblingOffset = property.siblingOffset;
        this.parentChildOffset = property.parentChildOffset;
        this.branchOffset = property.branchOffset;
        this.tipOverBranchOffset = property.tipOverBranchOffset;
        this.aspectRatio = property.aspectRatio;
        this.overlapPercentage = property.overlapPercentage;
        this.maxChildrenAngle = property.maxChildrenAngle;
        this.orthForkPercentage = property.orthForkPercentage;
        this.invisibleRootUsed = property.invisibleRootUsed;
        this.categorizingLinks = property.categorizingLinks;
        this.respectNodeSizes = property.respectNodeSizes;
        this.incrementalMode = property.incrementalMode;
        this.firstCircleEvenlySpacing = property.firstCircleEvenlySpacing;
        this.connectorStyle = property.connectorStyle;
        // Plain reference assignment, so the copy and the source share the same IlvPoint object.
        this.position = property.position;
        this.rootPosition = property.rootPosition;
        this.allLevelsAlternating = property.allLevelsAlternating;
        this.nonTreeLinksStraight = property.nonTreeLinksStraight;
        this.intergraphConnectivityMode = property.intergraphConnectivityMode;
        this.associateOffset = property.associateOffset;
        this.parentChildAssociateOffset = property.parentChildAssociateOffset;
        this.recursiveLeafLayoutMode = property.recursiveLeafLayoutMode;
        this.recursiveLayoutFromAncestorAllowed = property.recursiveLayoutFromAncestorAllowed;
        this.balloonAngleSpacing = property.balloonAngleSpacing;
        this.balloonRadiusMode = property.balloonRadiusMode;
        this.balloonStartAngle = property.balloonStartAngle;
        this.balloonRootChildrenAngle = property.balloonRootChildrenAngle;
        this.balloonInnerChildrenAngle = property.balloonInnerChildrenAngle;
        this.balloonLeafChildrenAngle = property.balloonLeafChildrenAngle;
        // Also a reference copy: both properties hold the same comparator instance, which keeps
        // the identity test against the default comparator giving the same answer for both.
        this.nodeComparator = property.nodeComparator;
        this.numberOfAlternatingCircles = property.numberOfAlternatingCircles;
        this.categorizingLinksWithoutLayout = property.categorizingLinksWithoutLayout;
    }

    /**
     * Constructor that reads an IlvTreeLayoutGrapherProperty object from a
     * persistent stream.
     */
    public IlvTreeLayoutGrapherProperty(IlvInputStream stream)
            throws IOException, IlvReadFileException {
        // The base class reads its fields from the stream first, then each tree field is read by
        // key.
        super(stream);
        try {
            // An absent key throws IlvFieldNotFoundException and the field takes its default;
            // files written with omitDefaults therefore read back to the same values, e.g. a file
            // without "siblingOffset" yields 40.0f. The key "linkStyle" matches the one used in
            // write.
            this.globalLinkStyle = LinkStyles.valueOf(stream.readString("linkStyle"));
        } catch (IlvFieldNotFoundException e) {
            this.globalLinkStyle = 0x01;
        }
        try {
            // Enumerated settings are stored as names and turned back into integer codes by the
            // matching valueOf converter.
            this.flowDirection = DirectionOptions.valueOf(stream.readString("flowDirection"));
        } catch (IlvFieldNotFoundException e) {
            this.flowDirection = 0x02;
        }
        try {
            this.layoutMode = TLayoutModes.valueOf(stream.readString("layoutMode"));
        } catch (IlvFieldNotFoundException e) {
            this.layoutMode = 0x00;
        }
        try {
            this.levelAlignment = AlignmentOptions.valueOf(stream.readString("levelAlignment"));
        } catch (IlvFieldNotFoundException e) {
            this.levelAlignment = 0x00;
        }
        try {
            this.globalAlignment = AlignmentOptions.valueOf(stream.readString("globalAlignment"));
        } catch (IlvFieldNotFoundException e) {
            this.globalAlignment = 0x00;
        }
        try {
            // Numeric settings are read directly by type under the same key that write uses.
            this.siblingOffset = stream.readFloat("siblingOffset");
        } catch (IlvFieldNotFoundException e) {
            this.siblingOffset = 40.0f;
        }
        try {
            this.parentChildOffset = stream.readFloat("parentChildOffset");
        } catch (IlvFieldNotFoundException e) {
            this.parentChildOffset = 40.0f;
        }
        try {
            this.branchOffset = stream.readFloat("branchOffset");
        } catch (IlvFieldNotFoundException e) {
            this.branchOffset = 40.0f;
        }
        try {
            this.tipOverBranchOffset = stream.readFloat("tipOverBranchOffset");
        } catch (IlvFieldNotFoundException e) {
            this.tipOverBranchOffset = 40.0f;
        }
        try {
            this.aspectRatio = stream.readFloat("aspectRatio");
        } catch (IlvFieldNotFoundException e) {
            this.aspectRatio = 1.0f;
        }
        try {
            // Read as a float, matching the float written for this key.
            this.overlapPercentage = stream.readFloat("overlapPercentage");
        } catch (IlvFieldNotFoundException e) {
            this.overlapPercentage = 30;
        }
        try {
            // Read as an int, matching the int written for this key.
            this.maxChildrenAngle = stream.readInt("maxChildrenAngle");
        } catch (IlvFieldNotFoundException e) {
            this.maxChildrenAngle = 0;
        }
        try {
            this.orthForkPercentage = stream.readFloat("orthForkPercentage");
        } catch (IlvFieldNotFoundException e) {
            this.orthForkPercentage = 45;
        }
        try {
            this.invisibleRootUsed = stream.readBoolean("invisibleRootUsed");
        } catch (IlvFieldNotFoundException e) {
            this.invisibleRootUsed = false;
        }
        try {
            this.categorizingLinks = stream.readBoolean("categorizingLinks");
        } catch (IlvFieldNotFoundException e) {
            this.categorizingLinks = false;
        }
        try {
            this.respectNodeSizes = stream.readBoolean("respectNodeSizes");
        } catch (IlvFieldNotFoundException e) {
            this.respectNodeSizes = true;
        }
        try {
            this.incrementalMode = stream.readBoolean("incrementalMode");
        } catch (IlvFieldNotFoundException e) {
            this.incrementalMode = true;
        }
        try {
            this.firstCircleEvenlySpacing = stream.readBoolean("firstCircleEvenlySpacing");
        } catch (IlvFieldNotFoundException e) {
            this.firstCircleEvenlySpacing = false;
        }
        try {
            this.connectorStyle = ConnectorStyles.valueOf(stream.readString("connectorStyle"));
        } catch (IlvFieldNotFoundException e) {
            this.connectorStyle = 0x00;
        }
        try {
            // When the key is absent the field is null, which write omits, so a null position
            // round-trips unchanged.
            this.position = stream.readPoint("position");
        } catch (IlvFieldNotFoundException e) {
            this.position = null;
        }
        try {
            this.rootPosition = stream.readBoolean("rootPosition");
        } catch (IlvFieldNotFoundException e) {
            this.rootPosition = true;
        }
        try {
            this.allLevelsAlternating = stream.readBoolean("allLevelsAlternating");
        } catch (IlvFieldNotFoundException e) {
            this.allLevelsAlternating = false;
        }
        try {
            this.nonTreeLinksStraight = stream.readBoolean("nonTreeLinksStraight");
        } catch (IlvFieldNotFoundException e) {
            this.nonTreeLinksStraight = false;
        }
        try {
            this.intergraphConnectivityMode = stream.readBoolean("intergraphConnectivityMode");
        } catch (IlvFieldNotFoundException e) {
            this.intergraphConnectivityMode = true;
        }
        try {
            this.associateOffset = stream.readFloat("associateOffset");
        } catch (IlvFieldNotFoundException e) {
            this.associateOffset = 30.0f;
        }
        try {
            this.parentChildAssociateOffset = stream.readFloat("parentChildAssociateOffset");
        } catch (IlvFieldNotFoundException e) {
            this.parentChildAssociateOffset = 30.0f;
        }
        try {
            this.recursiveLeafLayoutMode = stream.readBoolean("recursiveLeafLayoutMode");
        } catch (IlvFieldNotFoundException e) {
            this.recursiveLeafLayoutMode = false;
        }
        try {
            this.recursiveLayoutFromAncestorAllowed = stream.readBoolean("recursiveLayoutFromAncestorAllowed");
        } catch (IlvFieldNotFoundException e) {
            this.recursiveLayoutFromAncestorAllowed = true;
        }
        try {
            this.balloonAngleSpacing = TAngleSpacingModes.valueOf(stream.readString("balloonAngleSpacing"));
        } catch (IlvFieldNotFoundException e) {
            this.balloonAngleSpacing = 0x02;
        }
        try {
            this.balloonRadiusMode = TBalloonRadiusModes.valueOf(stream.readString("balloonRadiusMode"));
        } catch (IlvFieldNotFoundException e) {
            this.balloonRadiusMode = 0x04;
        }
        try {
            this.balloonStartAngle = stream.readInt("balloonStartAngle");
        } catch (IlvFieldNotFoundException e) {
            this.balloonStartAngle = 0;
        }
        try {
            this.balloonRootChildrenAngle = stream.readInt("balloonRootChildrenAngle");
        } catch (IlvFieldNotFoundException e) {
            this.balloonRootChildrenAngle = 360;
        }
        try {
            this.balloonInnerChildrenAngle = stream.readInt("balloonInnerChildrenAngle");
        } catch (IlvFieldNotFoundException e) {
            this.balloonInnerChildrenAngle = 360;
        }
        try {
            this.balloonLeafChildrenAngle = stream.readInt("balloonLeafChildrenAngle");
        } catch (IlvFieldNotFoundException e) {
            this.balloonLeafChildrenAngle = 360;
        }
        try {
            // The stored persistent object is cast to Comparator; a missing entry falls back to
            // the shared default comparator instance.
            this.nodeComparator = (Comparator)stream.readPersistentObject("nodeComparator");
        } catch (IlvFieldNotFoundException e) {
            this.nodeComparator = IlvTreeLayout.DEFAULT_NODE_COMPARATOR;
        }
        try {
            this.numberOfAlternatingCircles = stream.readInt("numberOfAlternatingCircles");
        } catch (IlvFieldNotFoundException e) {
            this.numberOfAlternatingCircles = 2;
        }
        try {
            // Last stream field; its default false matches the constructor that reads from a
            // layout.
            this.categorizingLinksWithoutLayout = stream.readBoolean("categorizingLinksWithoutLayout");
        } catch (IlvFieldNotFoundException e) {
            this.categorizingLinksWithoutLayout = false;
        }
    }
    
    /**
     * Builds a copy through the copy constructor, so the result shares the position point and
     * comparator with this instance.
     */
    @Override
    public IlvNamedProperty copy() {
        return new IlvTreeLayoutGrapherProperty(this);
    }

    /**
     * Returns true as soon as the base class or any tree field differs from its default, so a
     * property left entirely at defaults reports false. For example, with only aspectRatio set to
     * 2.0f, every check through branchOffset passes and the aspectRatio test returns true.
     */
    @Override
    public boolean isPersistent() {
        // The base class decides first; if it already needs saving, no tree field is inspected.
        if (super.isPersistent()) {
            return true;
        }
        if (this.globalLinkStyle != 0x01) {
            return true;
        }
        if (this.flowDirection != 0x02) {
            return true;
        }
        if (this.layoutMode != 0x00) {
            return true;
        }
        if (this.levelAlignment != 0x00) {
            return true;
        }
        if (this.globalAlignment != 0x00) {
            return true;
        }
        // Floats are compared exactly, so 40.0001f counts as non-default even though it is very
        // close to 40.
        if (this.siblingOffset != 40.0f) {
            return true;
        }
        if (this.parentChildOffset != 40.0f) {
            return true;
        }
        if (this.branchOffset != 40.0f) {
            return true;
        }
        if (this.tipOverBranchOffset != 40.0f) {
            return true;
        }
        if (this.aspectRatio != 1.0f) {
            return true;
        }
        if (this.overlapPercentage != 30.0f) {
            return true;
        }
        if (this.maxChildrenAngle != 0) {
            return true;
        }
        if (this.orthForkPercentage != 45.0f) {
            return true;
        }
        // Booleans that default to false are tested directly; those that default to true, such as
        // respectNodeSizes, are tested negated.
        if (this.invisibleRootUsed) {
            return true;
        }
        if (this.categorizingLinks) {
            return true;
        }
        if (!this.respectNodeSizes) {
            return true;
        }
        if (!this.incrementalMode) {
            return true;
        }
        if (this.firstCircleEvenlySpacing) {
            return true;
        }
        if (this.connectorStyle != 0x00) {
            return true;
        }
        // Any non-null point makes the property persistent, whatever its coordinates.
        if (this.position != null) {
            return true;
        }
        if (!this.rootPosition) {
            return true;
        }
        if (this.allLevelsAlternating) {
            return true;
        }
        if (this.nonTreeLinksStraight) {
            return true;
        }
        if (!this.intergraphConnectivityMode) {
            return true;
        }
        if (this.associateOffset != 30.0f) {
            return true;
        }
        if (this.parentChildAssociateOffset != 30.0f) {
            return true;
        }
        if (this.recursiveLeafLayoutMode) {
            return true;
        }
        if (!this.recursiveLayoutFromAncestorAllowed) {
            return true;
        }
        if (this.balloonAngleSpacing != 0x02) {
            return true;
        }
        if (this.balloonRadiusMode != 0x04) {
            return true;
        }
        if (this.balloonStartAngle != 0) {
            return true;
        }
        if (this.balloonRootChildrenAngle != 360) {
            return true;
        }
        if (this.balloonInnerChildrenAngle != 360) {
            return true;
        }
        if (this.balloonLeafChildrenAngle != 360) {
            return true;
        }
        // Identity comparison: a distinct comparator that orders nodes in the same way still makes
        // the property persistent.
        if (this.nodeComparator != IlvTreeLayout.DEFAULT_NODE_COMPARATOR) {
            return true;
        }
        if (this.numberOfAlternatingCircles != 2) {
            return true;
        }
        if (this.categorizingLinksWithoutLayout) {
            return true;
        }
        // Reached only when the base class and every tree field hold their defaults.
        return false;
    }

    /**
     * Writes the base fields, then each tree field under the key its reading constructor uses. A
     * field is written when it differs from its default or when omitDefaults() is false; with
     * omitDefaults() true, e.g. flowDirection 0x02 is skipped and reading restores 0x02 from the
     * missing-key fallback.
     */
    @Override
    public void write(IlvOutputStream stream) throws IOException {
        // Base fields go out first, in the same order that the stream constructor reads them.
        super.write(stream);
        // Integer codes are written as names through the same converter classes whose valueOf
        // reads them back.
        if (this.globalLinkStyle != 1
            || !this.omitDefaults()) {
            stream.write("linkStyle",
                    LinkStyles.toString(this.globalLinkStyle));
        }
        if (this.flowDirection != 2
            || !this.omitDefaults()) {
            stream.write("flowDirection",
                    DirectionOptions.toString(this.flowDirection));
        }
        if (this.layoutMode != 0
            || !this.omitDefaults()) {
            stream.write("layoutMode",
                    TLayoutModes.toString(this.layoutMode));
        }
        if (this.levelAlignment != 0
            || !this.omitDefaults()) {
            stream.write("levelAlignment",
                    AlignmentOptions.toString(this.levelAlignment));
        }
        if (this.globalAlignment != 0
            || !this.omitDefaults()) {
            stream.write("globalAlignment",
                    AlignmentOptions.toString(this.globalAlignment));
        }
        // Float values are written directly under keys matching the readFloat calls.
        if (this.siblingOffset != 40.0f
            || !this.omitDefaults()) {
            stream.write("siblingOffset",
                         this.siblingOffset);
        }
        if (this.parentChildOffset != 40.0f
            || !this.omitDefaults()) {
            stream.write("parentChildOffset",
                         this.parentChildOffset);
        }
        if (this.branchOffset != 40.0f
            || !this.omitDefaults()) {
            stream.write("branchOffset",
                         this.branchOffset);
        }
        if (this.tipOverBranchOffset != 40.0f
            || !this.omitDefaults()) {
            stream.write("tipOverBranchOffset",
                         this.tipOverBranchOffset);
        }
        if (this.aspectRatio != 1.0f
            || !this.omitDefaults()) {
            stream.write("aspectRatio",
                         this.aspectRatio);
        }
        if (this.overlapPercentage != 30.0f
            || !this.omitDefaults()) {
            stream.write("overlapPercentage",
                         this.overlapPercentage);
        }
        if (this.maxChildrenAngle != 0
            || !this.omitDefaults()) {
            stream.write("maxChildrenAngle",
                         this.maxChildrenAngle);
        }
        if (this.orthForkPercentage != 45.0f
            || !this.omitDefaults()) {
            stream.write("orthForkPercentage",
                         this.orthForkPercentage);
        }
        // For booleans that default to false the field itself is the non-default test; for those
        // that default to true the negation is used.
        if (this.invisibleRootUsed
            || !this.omitDefaults()) {
            stream.write("invisibleRootUsed",
                         this.invisibleRootUsed);
        }
        if (this.categorizingLinks
            || !this.omitDefaults()) {
            stream.write("categorizingLinks",
                         this.categorizingLinks);
        }
        if (!this.respectNodeSizes
            || !this.omitDefaults()) {
            stream.write("respectNodeSizes",
                         this.respectNodeSizes);
        }
        if (!this.incrementalMode
            || !this.omitDefaults()) {
            stream.write("incrementalMode",
                         this.incrementalMode);
        }
        if (this.firstCircleEvenlySpacing
            || !this.omitDefaults()) {
            stream.write("firstCircleEvenlySpacing",
                         this.firstCircleEvenlySpacing);
        }
        // Uses ConnectorStyles.toString so the stream holds the name that ConnectorStyles.valueOf
        // parses.
        if (this.connectorStyle != 0
            || !this.omitDefaults()) {
            stream.write("connectorStyle",
                    ConnectorStyles.toString(this.connectorStyle));
        }
        // Because of the outer non-null check, a null position is never written whatever
        // omitDefaults returns, and reading then restores null.
        if (this.position != null
            && (this.position != null
                || !this.omitDefaults())) {
            stream.write("position",
                    this.position);
        }
        if (!this.rootPosition
            || !this.omitDefaults()) {
            stream.write("rootPosition",
                         this.rootPosition);
        }
        if (this.allLevelsAlternating
            || !this.omitDefaults()) {
            stream.write("allLevelsAlternating",
                         this.allLevelsAlternating);
        }
        if (this.nonTreeLinksStraight
            || !this.omitDefaults()) {
            stream.write("nonTreeLinksStraight",
                         this.nonTreeLinksStraight);
        }
        // Default true, so the field is written when it is false or when defaults are kept.
        if (!this.intergraphConnectivityMode
            || !this.omitDefaults()) {
            stream.write("intergraphConnectivityMode",
                         this.intergraphConnectivityMode);
        }
        if (this.associateOffset != 30.0f
            || !this.omitDefaults()) {
            stream.write("associateOffset",
                         this.associateOffset);
        }
        if (this.parentChildAssociateOffset != 30.0f
            || !this.omitDefaults()) {
            stream.write("parentChildAssociateOffset",
                         this.parentChildAssociateOffset);
        }
        if (this.recursiveLeafLayoutMode
            || !this.omitDefaults()) {
            stream.write("recursiveLeafLayoutMode",
                         this.recursiveLeafLayoutMode);
        }
        if (!this.recursiveLayoutFromAncestorAllowed
            || !this.omitDefaults()) {
            stream.write("recursiveLayoutFromAncestorAllowed",
                         this.recursiveLayoutFromAncestorAllowed);
        }
        // Balloon modes are written as names through TAngleSpacingModes and TBalloonRadiusModes.
        if (this.balloonAngleSpacing != 2
            || !this.omitDefaults()) {
            stream.write("balloonAngleSpacing",
                    TAngleSpacingModes.toString(this.balloonAngleSpacing));
        }
        if (this.balloonRadiusMode != 4
            || !this.omitDefaults()) {
            stream.write("balloonRadiusMode",
                    TBalloonRadiusModes.toString(this.balloonRadiusMode));
        }
        // Balloon angles are written as ints, matching the readInt calls.
        if (this.balloonStartAngle != 0
            || !this.omitDefaults()) {
            stream.write("balloonStartAngle",
                         this.balloonStartAngle);
        }
        if (this.balloonRootChildrenAngle != 360
            || !this.omitDefaults()) {
            stream.write("balloonRootChildrenAngle",
                         this.balloonRootChildrenAngle);
        }
        if (this.balloonInnerChildrenAngle != 360
            || !this.omitDefaults()) {
            stream.write("balloonInnerChildrenAngle",
                         this.balloonInnerChildrenAngle);
        }
        if (this.balloonLeafChildrenAngle != 360
            || !this.omitDefaults()) {
            stream.write("balloonLeafChildrenAngle",
                         this.balloonLeafChildrenAngle);
        }
        // Only a comparator that implements IlvPersistentObject can be written. Any other
        // comparator, including null, is skipped, and reading such a stream restores
        // DEFAULT_NODE_COMPARATOR instead. The default instance itself is written only when
        // omitDefaults is false.
        if ((this.nodeComparator instanceof IlvPersistentObject)
            && this.nodeComparator != null
            && (this.nodeComparator != IlvTreeLayout.DEFAULT_NODE_COMPARATOR
                || !this.omitDefaults())) {
            stream.write("nodeComparator",
                    (IlvPersistentObject)this.nodeComparator);
        }
        // Written as an int under the key read back by readInt.
        if (this.numberOfAlternatingCircles != 2
            || !this.omitDefaults()) {
            stream.write("numberOfAlternatingCircles",
                         this.numberOfAlternatingCircles);
        }
        // Last field written; its key matches the last read in the stream constructor.
        if (this.categorizingLinksWithoutLayout
            || !this.omitDefaults()) {
            stream.write("categorizingLinksWithoutLayout",
                         this.categorizingLinksWithoutLayout);
        }
    }

    /**
     * Applies every stored value to the given layout, after the base class applies its own values.
     */
    @Override
    public void transfer(IlvGraphLayout layout) {
        // A null layout does nothing at all, not even the base transfer.
        if (layout == null) {
            return;
        }
        super.transfer(layout);
        // The cast sits outside any try block, so a layout that is not an IlvTreeLayout stops the
        // method with a ClassCastException after the base transfer has already run.
        IlvTreeLayout treeLayout = (IlvTreeLayout)layout;
        // Each setter is guarded separately: one that throws leaves only that setting unchanged on
        // the layout, and the remaining values are still applied.
        try {
            treeLayout.setGlobalLinkStyle(this.globalLinkStyle);
        } catch (Exception e) {
            // ignore
        }
        try {
            treeLayout.setFlowDirection(this.flowDirection);
        } catch (Exception e) {
            // ignore
        }
        try {
            treeLayout.setLayoutMode(this.layoutMode);
        } catch (Exception e) {
            // ignore
        }
        try {
            treeLayout.setLevelAlignment(this.levelAlignment);
        } catch (Exception e) {
            // ignore
        }
        try {
            treeLayout.setGlobalAlignment(this.globalAlignment);
        } catch (Exception e) {
            // ignore
        }
        try {
            treeLayout.setSiblingOffset(this.siblingOffset);
        } catch (Exception e) {
            // ignore
        }
        try {
            treeLayout.setParentChildOffset(this.parentChildOffset);
        } catch (Exception e) {
            // ignore
        }
        try {
            treeLayout.setBranchOffset(this.branchOffset);
        } catch (Exception e) {
            // ignore
        }
        try {
            treeLayout.setTipOverBranchOffset(this.tipOverBranchOffset);
        } catch (Exception e) {
            // ignore
        }
        try {
            treeLayout.setAspectRatio(this.aspectRatio);
        } catch (Exception e) {
            // ignore
        }
        try {
            // The float percentage is passed as stored, e.g. 30.0f when left at its default.
            treeLayout.setOverlapPercentage(this.overlapPercentage);
        } catch (Exception e) {
            // ignore
        }
        try {
            treeLayout.setMaxChildrenAngle(this.maxChildrenAngle);
        } catch (Exception e) {
            // ignore
        }
        try {
            treeLayout.setOrthForkPercentage(this.orthForkPercentage);
        } catch (Exception e) {
            // ignore
        }
        try {
            treeLayout.setInvisibleRootUsed(this.invisibleRootUsed);
        } catch (Exception e) {
            // ignore
        }
        try {
            treeLayout.setCategorizingLinks(this.categorizingLinks);
        } catch (Exception e) {
            // ignore
        }
        try {
            treeLayout.setRespectNodeSizes(this.respectNodeSizes);
        } catch (Exception e) {
            // ignore
        }
        try {
            treeLayout.setIncrementalMode(this.incrementalMode);
        } catch (Exception e) {
            // ignore
        }
        try {
            treeLayout.setFirstCircleEvenlySpacing(this.firstCircleEvenlySpacing);
        } catch (Exception e) {
            // ignore
        }
        try {
            // The integer connector code is passed as stored, with no name conversion.
            treeLayout.setConnectorStyle(this.connectorStyle);
        } catch (Exception e) {
            // ignore
        }
        try {
            // The stored point is passed as is, including null when no position was captured or
            // read.
            treeLayout.setPosition(this.position);
        } catch (Exception e) {
            // ignore
        }
        try {
            treeLayout.setRootPosition(this.rootPosition);
        } catch (Exception e) {
            // ignore
        }
        try {
            treeLayout.setAllLevelsAlternating(this.allLevelsAlternating);
        } catch (Exception e) {
            // ignore
        }
        try {
            treeLayout.setNonTreeLinksStraight(this.nonTreeLinksStraight);
        } catch (Exception e) {
            // ignore
        }
        try {
            treeLayout.setIntergraphConnectivityMode(this.intergraphConnectivityMode);
        } catch (Exception e) {
            // ignore
        }
        try {
            treeLayout.setAssociateOffset(this.associateOffset);
        } catch (Exception e) {
            // ignore
        }
        try {
            treeLayout.setParentChildAssociateOffset(this.parentChildAssociateOffset);
        } catch (Exception e) {
            // ignore
        }
        try {
            treeLayout.setRecursiveLeafLayoutMode(this.recursiveLeafLayoutMode);
        } catch (Exception e) {
            // ignore
        }
        try {
            treeLayout.setRecursiveLayoutFromAncestorAllowed(this.recursiveLayoutFromAncestorAllowed);
        } catch (Exception e) {
            // ignore
        }
        try {
            treeLayout.setBalloonAngleSpacing(this.balloonAngleSpacing);
        } catch (Exception e) {
            // ignore
        }
        try {
            treeLayout.setBalloonRadiusMode(this.balloonRadiusMode);
        } catch (Exception e) {
            // ignore
        }
        try {
            treeLayout.setBalloonStartAngle(this.balloonStartAngle);
        } catch (Exception e) {
            // ignore
        }
        try {
            treeLayout.setBalloonRootChildrenAngle(this.balloonRootChildrenAngle);
        } catch (Exception e) {
            // ignore
        }
        try {
            treeLayout.setBalloonInnerChildrenAngle(this.balloonInnerChildrenAngle);
        } catch (Exception e) {
            // ignore
        }
        try {
            treeLayout.setBalloonLeafChildrenAngle(this.balloonLeafChildrenAngle);
        } catch (Exception e) {
            // ignore
        }
        try {
            // The stored comparator is passed unchanged, e.g. the shared default instance when
            // none was captured or read.
            treeLayout.setNodeComparator(this.nodeComparator);
        } catch (Exception e) {
            // ignore
        }
        try {
            treeLayout.setNumberOfAlternatingCircles(this.numberOfAlternatingCircles);
        } catch (Exception e) {
            // ignore
        }
        try {
            // Last setter; at this point every stored value has been offered to the layout.
            treeLayout.setCategorizingLinksWithoutLayout(this.categorizingLinksWithoutLayout);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Adds no clean-up of its own and only delegates to the base class with the same adapter.
     */
    @Override
    public void dispose(IlvGrapherAdapter adapter) {
        super.dispose(adapter);
    }
}
