/*
 * Holds the parameters of a link layout as a named property, so they can be stored on a grapher,
 * written to and read from a stream, and applied to a layout again later. Values come from one of
 * three constructors: a live IlvLinkLayout, another instance, or an IlvInputStream. Each field
 * falls back to the same default when a getter throws or a stream field is absent. write and
 * isPersistent compare against those same defaults. The long-link and short-link sublayout
 * parameters are not kept in fields; they live as named properties on the grapher adapter under
 * keys derived from this property's name, so the constructor, transfer and dispose must all derive
 * those keys the same way.
 */
package ilog.views.eclipse.graphlayout.runtime.link;

import ilog.views.IlvNamedProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutGrapherProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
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

public class IlvLinkLayoutGrapherProperty extends IlvGraphLayoutGrapherProperty {


    /**
     * Constructor.
     */
    public IlvLinkLayoutGrapherProperty(String name,
            IlvLinkLayout graphLayout, boolean keepGraphModelParameters) {
        // The superclass is built first. Each getter below is wrapped in its own try, so a layout
        // that throws for one parameter still yields a complete property. The value set in each
        // catch matches the default used by the stream constructor, isPersistent and write, so a
        // failed read counts as default and is not persisted.
        super(name, graphLayout, keepGraphModelParameters);
        try {
            this.layoutMode = graphLayout.getLayoutMode();
        } catch (Exception e) {
            this.layoutMode = 0;
        }
        try {
            this.incrementalMode = graphLayout.isIncrementalMode();
        } catch (Exception e) {
            this.incrementalMode = false;
        }
        try {
            this.linkOffset = graphLayout.getLinkOffset();
        } catch (Exception e) {
            this.linkOffset = 2.0F;
        }
        try {
            this.horizontalGridOffset = graphLayout.getHorizontalGridOffset();
        } catch (Exception e) {
            this.horizontalGridOffset = 5.0F;
        }
        try {
            this.verticalGridOffset = graphLayout.getVerticalGridOffset();
        } catch (Exception e) {
            this.verticalGridOffset = 5.0F;
        }
        try {
            this.horizontalGridBase = graphLayout.getHorizontalGridBase();
        } catch (Exception e) {
            this.horizontalGridBase = 0.0F;
        }
        try {
            this.verticalGridBase = graphLayout.getVerticalGridBase();
        } catch (Exception e) {
            this.verticalGridBase = 0.0F;
        }
        try {
            this.horizontalMinOffset = graphLayout.getHorizontalMinOffset();
        } catch (Exception e) {
            this.horizontalMinOffset = 3.0F;
        }
        try {
            this.verticalMinOffset = graphLayout.getVerticalMinOffset();
        } catch (Exception e) {
            this.verticalMinOffset = 3.0F;
        }
        try {
            this.minNodeCornerOffset = graphLayout.getMinNodeCornerOffset();
        } catch (Exception e) {
            this.minNodeCornerOffset = 3.0F;
        }
        try {
            this.minFinalSegmentLength = graphLayout.getMinFinalSegmentLength();
        } catch (Exception e) {
            this.minFinalSegmentLength = 10.0F;
        }
        try {
            this.globalLinkStyle = graphLayout.getGlobalLinkStyle();
        } catch (Exception e) {
            this.globalLinkStyle = 2;
        }
        try {
            this.nodeBoxInterface = graphLayout.getNodeBoxInterface();
        } catch (Exception e) {
            // Falling back to the shared DEFAULT_NODE_BOX_INTERFACE instance matters because
            // isPersistent and write compare by reference. A freshly made equivalent object would
            // count as non-default.
            this.nodeBoxInterface = IlvLinkLayout.DEFAULT_NODE_BOX_INTERFACE;
        }
        try {
            this.nodeSideFilter = graphLayout.getNodeSideFilter();
        } catch (Exception e) {
            this.nodeSideFilter = IlvLinkLayout.DEFAULT_NODE_SIDE_FILTER;
        }
        try {
            this.interGraphLinksMode = graphLayout.isInterGraphLinksMode();
        } catch (Exception e) {
            this.interGraphLinksMode = true;
        }
        try {
            this.combinedInterGraphLinksMode =
                    graphLayout.isCombinedInterGraphLinksMode();
        } catch (Exception e) {
            this.combinedInterGraphLinksMode = true;
        }
        try {
            this.globalOriginPointMode = graphLayout.getGlobalOriginPointMode();
        } catch (Exception e) {
            this.globalOriginPointMode = 0;
        }
        try {
            this.globalDestinationPointMode =
                    graphLayout.getGlobalDestinationPointMode();
        } catch (Exception e) {
            this.globalDestinationPointMode = 0;
        }

        // The cast throws ClassCastException if the graph model is some other IlvGraphModel type.
        // A null model simply skips saving the sublayout parameters.
        IlvGrapherAdapter grapherAdapter =
                (IlvGrapherAdapter) graphLayout.getGraphModel();
        if (grapherAdapter != null) {
            // The long-link sublayout parameters go to the adapter under the "LLINK" key. transfer
            // loads from this same key and dispose removes it. keepGraphModelParameters is passed
            // through unchanged.
            grapherAdapter.saveParametersToNamedProperties(
                    graphLayout.getLongLinkLayout(),
                    getLayoutKeyName(),
                    keepGraphModelParameters);
            // The short-link sublayout gets its own "SLINK" key, so the two sublayouts never
            // overwrite each other even though both keys come from the same name suffix.
            grapherAdapter.saveParametersToNamedProperties(
                    graphLayout.getShortLinkLayout(),
                    getShortLinkPropertyName(),
                    keepGraphModelParameters);
        }
    }

    /**
     * Copy Constructor.
     */
    public IlvLinkLayoutGrapherProperty(IlvLinkLayoutGrapherProperty linkLayoutProperty) {
        // Field assignment copies the nodeBoxInterface and nodeSideFilter references, so the copy
        // and the source share those objects. The sublayout parameters on the adapter are not
        // copied; a copy with the same name reads the same adapter keys.
        super(linkLayoutProperty);
        this.layoutMode = linkLayoutProperty.layoutMode;
        // autoLayout2 is copied here, while the layout-based constructor leaves it at its field
        // initializer of false.
        this.autoLayout2 = linkLayoutProperty.autoLayout2;
        this.incrementalMode = linkLayoutProperty.incrementalMode;
        this.linkOffset = linkLayoutProperty.linkOffset;
        this.horizontalGridOffset = linkLayoutProperty.horizontalGridOffset;
        this.verticalGridOffset = linkLayoutProperty.verticalGridOffset;
        this.horizontalGridBase = linkLayoutProperty.horizontalGridBase;
        this.verticalGridBase = linkLayoutProperty.verticalGridBase;
        this.horizontalMinOffset = linkLayoutProperty.horizontalMinOffset;
        this.verticalMinOffset = linkLayoutProperty.verticalMinOffset;
        this.minNodeCornerOffset = linkLayoutProperty.minNodeCornerOffset;
        this.minFinalSegmentLength = linkLayoutProperty.minFinalSegmentLength;
        this.globalLinkStyle = linkLayoutProperty.globalLinkStyle;
        this.nodeBoxInterface = linkLayoutProperty.nodeBoxInterface;
        this.nodeSideFilter = linkLayoutProperty.nodeSideFilter;
        this.interGraphLinksMode = linkLayoutProperty.interGraphLinksMode;
        this.combinedInterGraphLinksMode =
                linkLayoutProperty.combinedInterGraphLinksMode;
        this.globalOriginPointMode = linkLayoutProperty.globalOriginPointMode;
        this.globalDestinationPointMode =
                linkLayoutProperty.globalDestinationPointMode;
    }

    /**
     * Constructor with IlvInputStream as a parameter.
     */
    public IlvLinkLayoutGrapherProperty(IlvInputStream reader)
            throws IOException, IlvReadFileException {
        // Every field is read by name. IlvFieldNotFoundException means the entry is absent, and
        // the field takes the same default that write omits. Other IOException or
        // IlvReadFileException failures are not caught and abort construction.
        super(reader);
        try {
            // The mode is stored as text and converted back with layoutModeFromString, the inverse
            // of the layoutModeToString call in write.
            this.layoutMode = IlvLinkLayout.layoutModeFromString(
                    reader.readString("layoutMode"));
        } catch (IlvFieldNotFoundException e) {
            this.layoutMode = 0;
        }
        try {
            // The stream key here is "autoLayout", not the field name.
            this.autoLayout2 = reader.readBoolean("autoLayout");
        } catch (IlvFieldNotFoundException e) {
            this.autoLayout2 = false;
        }
        try {
            this.incrementalMode =
                    reader.readBoolean("incrementalMode");
        } catch (IlvFieldNotFoundException e) {
            this.incrementalMode = false;
        }
        try {
            this.linkOffset = reader.readFloat("linkOffset");
        } catch (IlvFieldNotFoundException e) {
            this.linkOffset = 2.0F;
        }
        try {
            this.horizontalGridOffset =
                    reader.readFloat("horizontalGridOffset");
        } catch (IlvFieldNotFoundException e) {
            this.horizontalGridOffset = 5.0F;
        }
        try {
            this.verticalGridOffset =
                    reader.readFloat("verticalGridOffset");
        } catch (IlvFieldNotFoundException e) {
            this.verticalGridOffset = 5.0F;
        }
        try {
            this.horizontalGridBase =
                    reader.readFloat("horizontalGridBase");
        } catch (IlvFieldNotFoundException e) {
            this.horizontalGridBase = 0.0F;
        }
        try {
            this.verticalGridBase =
                    reader.readFloat("verticalGridBase");
        } catch (IlvFieldNotFoundException e) {
            this.verticalGridBase = 0.0F;
        }
        try {
            this.horizontalMinOffset =
                    reader.readFloat("horizontalMinOffset");
        } catch (IlvFieldNotFoundException e) {
            this.horizontalMinOffset = 3.0F;
        }
        try {
            this.verticalMinOffset =
                    reader.readFloat("verticalMinOffset");
        } catch (IlvFieldNotFoundException e) {
            this.verticalMinOffset = 3.0F;
        }
        try {
            this.minNodeCornerOffset =
                    reader.readFloat("minNodeCornerOffset");
        } catch (IlvFieldNotFoundException e) {
            this.minNodeCornerOffset = 3.0F;
        }
        try {
            this.minFinalSegmentLength =
                    reader.readFloat("minFinalSegmentLength");
        } catch (IlvFieldNotFoundException e) {
            this.minFinalSegmentLength = 10.0F;
        }
        try {
            // The link style is stored as text and mapped back to its int code with
            // LinkStyles.valueOf, mirroring LinkStyles.toString in write.
            this.globalLinkStyle = LinkStyles.valueOf(
                    reader.readString("globalLinkStyle"));
        } catch (IlvFieldNotFoundException e) {
            this.globalLinkStyle = 2;
        }
        try {
            // The stored object is cast to IlvNodeBoxInterface. A stored object of another type
            // raises ClassCastException instead of falling back to the default.
            this.nodeBoxInterface = (IlvNodeBoxInterface) reader.readPersistentObject("nodeBoxInterface");
        } catch (IlvFieldNotFoundException e) {
            this.nodeBoxInterface = IlvLinkLayout.DEFAULT_NODE_BOX_INTERFACE;
        }
        try {
            reader.readPersistentObject(
                    "linkConnectionBoxInterface");
        } catch (IlvFieldNotFoundException e) {
            // linkConnectionBoxInterface is read but not used.
        }
        try {
            // Only an absent entry gives DEFAULT_NODE_SIDE_FILTER; a stored object of the wrong
            // type makes the cast throw.
            this.nodeSideFilter =
                    (IlvNodeSideFilter) reader.readPersistentObject(
                            "nodeSideFilter");
        } catch (IlvFieldNotFoundException e) {
            this.nodeSideFilter = IlvLinkLayout.DEFAULT_NODE_SIDE_FILTER;
        }
        try {
            this.interGraphLinksMode =
                    reader.readBoolean("interGraphLinksMode");
        } catch (IlvFieldNotFoundException e) {
            this.interGraphLinksMode = true;
        }
        try {
            this.combinedInterGraphLinksMode = reader.readBoolean(
                    "combinedInterGraphLinksMode");
        } catch (IlvFieldNotFoundException e) {
            this.combinedInterGraphLinksMode = true;
        }
        try {
            // Connection point modes are stored as text and turned back into int codes with
            // ConnectionPointModes.valueOf. The destination mode below is handled the same way.
            this.globalOriginPointMode =
                    ConnectionPointModes.valueOf(
                            reader.readString(
                                    "globalOriginPointMode"));
        } catch (IlvFieldNotFoundException e) {
            this.globalOriginPointMode = 0;
        }
        try {
            this.globalDestinationPointMode =
                    ConnectionPointModes.valueOf(
                            reader.readString("globalDestinationPointMode"));
        } catch (IlvFieldNotFoundException e) {
            this.globalDestinationPointMode = 0;
        }
    }

    /**
     * @see ilog.views.IlvNamedProperty#copy()
     */
    @Override
    public IlvNamedProperty copy() {
        // Delegates to the copy constructor, so the copy shares the interface and filter objects
        // with this instance.
        return new IlvLinkLayoutGrapherProperty(this);
    }

    /**
     * @see ilog.views.IlvNamedProperty#isPersistent()
     */
    @Override
    public boolean isPersistent() {
        // Returns true as soon as the superclass or any single field differs from its default;
        // false only when every checked value is at its default. Example: linkOffset 2.5 fails the
        // 2.0F comparison and returns true without testing the rest. The float checks use exact
        // equality, so 2.0000001F already counts as changed.
        if (super.isPersistent()) {
            return true;
        }
        if (layoutMode != 0) {
            return true;
        }
        if (incrementalMode) {
            return true;
        }
        if (linkOffset != 2.0F) {
            return true;
        }
        if (horizontalGridOffset != 5.0F) {
            return true;
        }
        if (verticalGridOffset != 5.0F) {
            return true;
        }
        if (horizontalGridBase != 0.0F) {
            return true;
        }
        if (verticalGridBase != 0.0F) {
            return true;
        }
        if (horizontalMinOffset != 3.0F) {
            return true;
        }
        if (verticalMinOffset != 3.0F) {
            return true;
        }
        if (minNodeCornerOffset != 3.0F) {
            return true;
        }
        if (minFinalSegmentLength != 10.0F) {
            return true;
        }
        if (globalLinkStyle != 2) {
            return true;
        }
        // This is reference comparison. Only the shared DEFAULT_NODE_BOX_INTERFACE instance counts
        // as default, and an equal but distinct object makes the property persistent.
        if (nodeBoxInterface != IlvLinkLayout.DEFAULT_NODE_BOX_INTERFACE) {
            return true;
        }
        if (nodeSideFilter != IlvLinkLayout.DEFAULT_NODE_SIDE_FILTER) {
            return true;
        }
        if (!interGraphLinksMode) {
            return true;
        }
        if (!combinedInterGraphLinksMode) {
            return true;
        }
        if (globalOriginPointMode != 0) {
            return true;
        }
        if (globalDestinationPointMode != 0) {
            return true;
        }
        return false;
    }

    /**
     * @see ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutGrapherProperty#write(ilog.views.io.IlvOutputStream)
     */
    @Override
    public void write(IlvOutputStream writer) throws IOException {
        // The superclass fields go first, mirroring the super(reader) call in the stream
        // constructor.
        super.write(writer);
        // Each field follows the same rule: it is written when it differs from its default, or
        // always when omitDefaults() is false. The reader restores the same default for an absent
        // entry, so both choices round-trip. Example: linkOffset 2.0 with defaults omitted is
        // skipped, then reading hits IlvFieldNotFoundException and sets 2.0 again.
        if (layoutMode != 0 || !omitDefaults()) {
            writer.write("layoutMode",
                (IlvLinkLayout.layoutModeToString(layoutMode)));
        }
        if (incrementalMode ||
                !omitDefaults()) {
            writer.write("incrementalMode", incrementalMode);
        }
        if (linkOffset != 2.0F || !omitDefaults()) {
            writer.write("linkOffset", linkOffset);
        }
        if (horizontalGridOffset != 5.0F ||
                !omitDefaults()) {
            writer.write("horizontalGridOffset",
                    horizontalGridOffset);
        }
        if (verticalGridOffset != 5.0F ||
                !omitDefaults()) {
            writer.write("verticalGridOffset",
                    verticalGridOffset);
        }
        if (horizontalGridBase != 0.0F ||
                !omitDefaults()) {
            writer.write("horizontalGridBase",
                    horizontalGridBase);
        }
        if (verticalGridBase != 0.0F ||
                !omitDefaults()) {
            writer.write("verticalGridBase",
                    verticalGridBase);
        }
        if (horizontalMinOffset != 3.0F ||
                !omitDefaults()) {
            writer.write("horizontalMinOffset",
                    horizontalMinOffset);
        }
        if (verticalMinOffset != 3.0F ||
                !omitDefaults()) {
            writer.write("verticalMinOffset",
                    verticalMinOffset);
        }
        if (minNodeCornerOffset != 3.0F ||
                !omitDefaults()) {
            writer.write("minNodeCornerOffset",
                    minNodeCornerOffset);
        }
        if (minFinalSegmentLength != 10.0F ||
                !omitDefaults()) {
            writer.write("minFinalSegmentLength",
                    minFinalSegmentLength);
        }
        if (globalLinkStyle != 2 ||
                !omitDefaults()) {
            // The int style code is written as text via LinkStyles.toString so the reader can map
            // it back with LinkStyles.valueOf.
            writer.write("globalLinkStyle", LinkStyles.toString(globalLinkStyle));
        }
        // Only an IlvPersistentObject implementation can be written. The instanceof test also
        // excludes null. Any other implementation is left out entirely, and reading then yields
        // DEFAULT_NODE_BOX_INTERFACE.
        if (nodeBoxInterface instanceof IlvPersistentObject) {
            if (nodeBoxInterface != null) {
                if (nodeBoxInterface !=
                    IlvLinkLayout.DEFAULT_NODE_BOX_INTERFACE ||
                    !omitDefaults()) {
                    if (nodeBoxInterface instanceof IlvPersistentObject) {
                        writer.write("nodeBoxInterface",
                                (IlvPersistentObject) nodeBoxInterface);
                    }
                }
            }
        }
        // The node side filter follows the same rule: non-persistent or null filters are skipped,
        // and on reading they come back as DEFAULT_NODE_SIDE_FILTER.
        if (nodeSideFilter instanceof IlvPersistentObject) {
            if (nodeSideFilter != null) {
                if (nodeSideFilter !=
                        IlvLinkLayout.DEFAULT_NODE_SIDE_FILTER ||
                        !omitDefaults()) {
                    if (nodeSideFilter instanceof IlvPersistentObject) {
                        writer.write("nodeSideFilter",
                                (IlvPersistentObject) nodeSideFilter);
                    }
                }
            }
        }
        // The default here is true, so the entry is written when the mode is off or when defaults
        // are not omitted. The combined mode below follows the same inverted test.
        if (!interGraphLinksMode ||
                !omitDefaults()) {
            writer.write("interGraphLinksMode",
                    interGraphLinksMode);
        }
        if (!combinedInterGraphLinksMode ||
                !omitDefaults()) {
            writer.write("combinedInterGraphLinksMode",
                    combinedInterGraphLinksMode);
        }
        if (globalOriginPointMode != 0 ||
                !omitDefaults()) {
            // The int mode is written as text via ConnectionPointModes.toString, matching the
            // valueOf call in the stream constructor.
            writer.write("globalOriginPointMode",
                    ConnectionPointModes.toString(globalOriginPointMode));
        }
        if (globalDestinationPointMode != 0 ||
                !omitDefaults()) {
            writer.write("globalDestinationPointMode",
                    ConnectionPointModes.toString(globalDestinationPointMode));
        }
    }

    /**
     * @see ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutGrapherProperty#transfer(ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout)
     */
    @Override
    public void transfer(IlvGraphLayout graphLayout) {
        // A null layout returns before super.transfer, so the superclass parameters are not
        // applied either.
        if (graphLayout == null) {
            return;
        }
        super.transfer(graphLayout);
        // If the layout is not an IlvLinkLayout, this cast throws ClassCastException after
        // super.transfer has already applied the inherited parameters.
        IlvLinkLayout linkLayout = (IlvLinkLayout) graphLayout;
        // Each setter is guarded on its own. A value the layout rejects leaves that parameter
        // unchanged, and the setters after it are still applied.
        try {
            linkLayout.setLayoutMode(layoutMode);
        } catch (Exception e) {
        }
        try {
            // autoLayout2 reaches the layout through setAutoLayoutIfNeeded rather than a plain
            // setter.
            linkLayout.setAutoLayoutIfNeeded(autoLayout2);
        } catch (Exception e) {
        }
        try {
            linkLayout.setIncrementalMode(incrementalMode);
        } catch (Exception e) {
        }
        try {
            linkLayout.setLinkOffset(linkOffset);
        } catch (Exception e) {
        }
        try {
            linkLayout.setHorizontalGridOffset(horizontalGridOffset);
        } catch (Exception e) {
        }
        try {
            linkLayout.setVerticalGridOffset(verticalGridOffset);
        } catch (Exception e) {
        }
        try {
            linkLayout.setHorizontalGridBase(horizontalGridBase);
        } catch (Exception e) {
        }
        try {
            linkLayout.setVerticalGridBase(verticalGridBase);
        } catch (Exception e) {
        }
        try {
            linkLayout.setHorizontalMinOffset(horizontalMinOffset);
        } catch (Exception e) {
        }
        try {
            linkLayout.setVerticalMinOffset(verticalMinOffset);
        } catch (Exception e) {
        }
        try {
            linkLayout.setMinNodeCornerOffset(minNodeCornerOffset);
        } catch (Exception e) {
        }
        try {
            linkLayout.setMinFinalSegmentLength(minFinalSegmentLength);
        } catch (Exception e) {
        }
        try {
            linkLayout.setGlobalLinkStyle(globalLinkStyle);
        } catch (Exception e) {
        }
        try {
            linkLayout.setNodeBoxInterface(nodeBoxInterface);
        } catch (Exception e) {
        }
        try {
            linkLayout.setNodeSideFilter(nodeSideFilter);
        } catch (Exception e) {
        }
        try {
            linkLayout.setInterGraphLinksMode(interGraphLinksMode);
        } catch (Exception e) {
        }
        try {
            linkLayout.setCombinedInterGraphLinksMode(combinedInterGraphLinksMode);
        } catch (Exception e) {
        }
        try {
            linkLayout.setGlobalOriginPointMode(globalOriginPointMode);
        } catch (Exception e) {
        }
        try {
            linkLayout.setGlobalDestinationPointMode(globalDestinationPointMode);
        } catch (Exception e) {
        }

        // The instanceof check is false for null, so only a grapher adapter leads to loading
        // sublayout parameters.
        IlvGraphModel graphModel = linkLayout.getGraphModel();
        if (graphModel != null && graphModel instanceof IlvGrapherAdapter) {

            IlvGrapherAdapter grapherAdapter = (IlvGrapherAdapter) graphModel;
            // The current checking mode is saved so the finally block can restore it exactly,
            // whether it was on or off.
            boolean currentInternalCheckingMode =
                grapherAdapter.isInternalGraphModelChecking();
            // Checking stays off while both sublayouts load their parameters. The finally block
            // restores the saved mode even if loading throws.
            try {
                // Disable internal graph model checking.
                grapherAdapter.setInternalGraphModelChecking(false);

                // Load parameters from the named properties.
                grapherAdapter.loadParametersFromNamedProperties(
                    linkLayout.getLongLinkLayout(), getLayoutKeyName());
                // Loads the short-link sublayout from the "SLINK" key written by the layout-based
                // constructor.
                grapherAdapter.loadParametersFromNamedProperties(
                    linkLayout.getShortLinkLayout(),
                    getShortLinkPropertyName());
            } finally {
                grapherAdapter.setInternalGraphModelChecking(
                    currentInternalCheckingMode);
            }
        }
    }

    /**
     * @see ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutGrapherProperty#dispose(ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter)
     */
    @Override
    public void dispose(IlvGrapherAdapter grapherAdapter) {
        // super.dispose runs even for a null adapter. Only the removal of the sublayout keys is
        // skipped in that case.
        super.dispose(grapherAdapter);
        if (grapherAdapter == null) {
            return;
        }
        // Removes the same two keys the layout-based constructor saved and transfer loads, so a
        // later transfer finds no stored sublayout parameters under this name.
        grapherAdapter.removeParametersFromNamedProperties(getLayoutKeyName());
        grapherAdapter.removeParametersFromNamedProperties(getShortLinkPropertyName());
    }

    // ////////////////////////////////////////////////////////////////////////
    // Internal
    // ////////////////////////////////////////////////////////////////////////

    private String getLayoutKeyName() {
        // Keeps the text after the last '$' in the name and prefixes "LLINK". Example: "a$b$Foo"
        // gives index 3 and key "LLINKFoo". With no '$', the index is -1, so the whole name is
        // kept: "Foo" also becomes "LLINKFoo".
        int i = getName().lastIndexOf('$');
        return "LLINK" + getName().substring(i + 1, getName().length());
    }

    private String getShortLinkPropertyName() {
        // Same derivation with the "SLINK" prefix, so the two keys differ only in their prefix.
        int i = getName().lastIndexOf('$');
        return "SLINK" + getName().substring(i + 1, getName().length());
    }

    // ////////////////////////////////////////////////////////////////////////
    // Members
    // ////////////////////////////////////////////////////////////////////////

    static final long serialVersionUID = 3114754933872757043L;

    // Layout mode
    private int layoutMode;
    // Auto layout flag, passed on to the link layout in transfer
    private boolean autoLayout2 = false;
    // Incremental mode
    private boolean incrementalMode;
    // Link offset
    private float linkOffset;
    // Horizontal grid offset
    private float horizontalGridOffset;
    // Vertical grid offset
    private float verticalGridOffset;
    // Horizontal grid base
    private float horizontalGridBase;
    // Vertical grid base
    private float verticalGridBase;
    // Horizontal minimum offset
    private float horizontalMinOffset;
    // Vertical minimum offset
    private float verticalMinOffset;
    // Minimal node corner offset
    private float minNodeCornerOffset;
    // Minimal length of the final segment
    private float minFinalSegmentLength;
    // Global link style
    private int globalLinkStyle;
    // Node box interface
    private IlvNodeBoxInterface nodeBoxInterface;
    // Node side filter
    private IlvNodeSideFilter nodeSideFilter;
    // InterGraphLinksMode
    private boolean interGraphLinksMode;
    // CombinedInterGraphLinksMode
    private boolean combinedInterGraphLinksMode;
    // GlobalOriginPointMode
    private int globalOriginPointMode;
    // GlobalDestinationPointMode
    private int globalDestinationPointMode;

}
