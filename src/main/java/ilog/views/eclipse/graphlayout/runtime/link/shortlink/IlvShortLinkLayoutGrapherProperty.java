/*
 * Captures the global settings of a short-link layout in a named property so they can be copied,
 * saved to a stream, read back and applied to a layout again. Values come in through the
 * constructor that queries a live IlvShortLinkLayout or through the one that reads named fields
 * from an IlvInputStream. write sends them out and transfer pushes them into a layout. Each
 * setting has one default literal that recurs in four places: the fallback when a getter throws,
 * the fallback when a stream field is missing, the test in isPersistent, and the omit test in
 * write. Settings coded as ints are stored in the stream as names through helper converters and
 * turned back into ints on read.
 */
package ilog.views.eclipse.graphlayout.runtime.link.shortlink;

import ilog.views.IlvNamedProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutGrapherProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;
import ilog.views.eclipse.graphlayout.runtime.IlvNodeBoxInterface;
import ilog.views.eclipse.graphlayout.runtime.IlvNodeSideFilter;
import ilog.views.eclipse.graphlayout.runtime.internalutil.ConnectionPointModes;
import ilog.views.eclipse.graphlayout.runtime.internalutil.ConnectorStyles;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LinkStyles;
import ilog.views.eclipse.graphlayout.runtime.internalutil.ReshapeModes;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * An implementation of IlvGraphLayoutGrapherProperty that has properties to
 * store and transfer the settings of a IlvShortLinkLayout.
 * @see IlvShortLinkLayout
 */
public class IlvShortLinkLayoutGrapherProperty extends IlvGraphLayoutGrapherProperty
{
    /**
     * Fixed id for Java serialization; changing it makes instances serialized under the old value
     * fail to deserialize.
     */
    static final long serialVersionUID = -2518461377892253841L;

    // Serialized fields
    private IlvNodeBoxInterface nodeBoxInterface;
    /**
     * This field and nodeBoxInterface are object references with null as their default. The copy
     * constructor shares the same instances rather than cloning them, and write saves them only
     * when they implement IlvPersistentObject.
     */
    private IlvNodeSideFilter nodeSideFilter;
    /**
     * Int-coded style whose default is 2. In the stream it is kept as a name produced by
     * LinkStyles.toString and restored by LinkStyles.valueOf.
     */
    private int globalLinkStyle;
    private int globalSelfLinkStyle;
    private int linkBundlesMode;
    /**
     * Filled only by the stream constructor, from the field named autoLayout. The constructor that
     * takes a layout leaves it false, and transfer hands it to ensureAutoLayout.
     */
    private boolean autoLayout3 = false;
    private boolean incrementalMode;
    private boolean sameShapeForMultipleLinks;
    private float linkToNodeCrossingPenalty;
    private float linkToLinkCrossingPenalty;
    private float minFinalSegmentLength;
    private float linkOffset;
    private int allowedNumberOfIterations;
    /**
     * Default is -1, the value that isPersistent and write treat as unchanged.
     */
    private float bypassDistance;
    /**
     * This flag and combinedInterGraphLinksMode default to true, so their checks in isPersistent
     * and write test the negated value.
     */
    private boolean interGraphLinksMode;
    private boolean combinedInterGraphLinksMode;
    private int globalOriginPointMode;
    private int globalDestinationPointMode;
    private int globalConnectorStyle;
    /**
     * Default is 0.5f, compared exactly with != in isPersistent and write.
     */
    private float evenlySpacedPinsMarginRatio;
    private boolean linkOverlapNodesForbidden;
    /**
     * The unmodified reshape mode defaults to 4 and the modified one below defaults to 0. Both are
     * stored as names through ReshapeModes.
     */
    private int incrementalUnmodifiedLinkReshapeMode;
    private int incrementalModifiedLinkReshapeMode;

    /**
     * Constructor.
     * @param name The name of the property, will be stored together with the
     *             layout instance in the hash table of IlvGrapherAdapter
     * @param layout The IlvShortLinkLayout whose settings shall be remembered/restored
     * @param omitDefaults
     */
    public IlvShortLinkLayoutGrapherProperty(String name, IlvShortLinkLayout layout, boolean omitDefaults)
    {
        // The base class receives the name, the layout and omitDefaults before any short-link
        // setting is captured.
        super(name, layout, omitDefaults);

        // Each getter has its own guard, so a failure on one setting does not stop the others from
        // being captured. Any exception falls back to the same default the stream constructor
        // uses.
        try
        {
            nodeBoxInterface = layout.getNodeBoxInterface();
        }
        catch (Exception e)
        {
            nodeBoxInterface = null;
        }

        try
        {
            nodeSideFilter = layout.getNodeSideFilter();
        }
        catch (Exception e)
        {
            nodeSideFilter = null;
        }


        try
        {
            globalLinkStyle = layout.getGlobalLinkStyle();
        }
        catch (Exception e)
        {
            // This fallback must match the literal 2 tested in isPersistent and write. Otherwise a
            // value taken from a failing getter would be treated as non-default and saved.
            globalLinkStyle = 2;
        }
        
        
        try {
            globalSelfLinkStyle = layout.getGlobalSelfLinkStyle();
        } catch (Exception e) 
        {
        	// The self-link style uses 5 as its default, unlike the 2 used for globalLinkStyle.
        	globalSelfLinkStyle = 5;
        }

        try
        {
            linkBundlesMode = layout.getLinkBundlesMode();
        }
        catch (Exception e)
        {
            linkBundlesMode = 2;
        }

        try
        {
            incrementalMode = layout.isIncrementalMode();
        }
        catch (Exception e)
        {
            incrementalMode = false;
        }
        
        try 
        {
        	sameShapeForMultipleLinks = layout.isSameShapeForMultipleLinks();
        } catch (Exception e)
        {
        	sameShapeForMultipleLinks = false;
        }

        try
        {
            linkToNodeCrossingPenalty = layout.getLinkToNodeCrossingPenalty();
        }
        catch (Exception e)
        {
            // Both crossing penalties default to 1.0f.
            linkToNodeCrossingPenalty = 1.f;
        }

        try
        {
            linkToLinkCrossingPenalty = layout.getLinkToLinkCrossingPenalty();
        }
        catch (Exception e)
        {
            linkToLinkCrossingPenalty = 1.f;
        }

        try
        {
            minFinalSegmentLength = layout.getMinFinalSegmentLength();
        }
        catch (Exception e)
        {
            minFinalSegmentLength = 10.f;
        }

        try
        {
            linkOffset = layout.getLinkOffset();
        }
        catch (Exception e)
        {
            linkOffset = 2.f;
        }

        try
        {
            allowedNumberOfIterations = layout.getAllowedNumberOfIterations();
        }
        catch (Exception e)
        {
            allowedNumberOfIterations = 3;
        }

        try
        {
            bypassDistance = layout.getBypassDistance();
        }
        catch (Exception e)
        {
            // If the getter throws, bypassDistance becomes -1, which isPersistent counts as the
            // unchanged value.
            bypassDistance = -1.f;
        }

        try
        {
            interGraphLinksMode = layout.isInterGraphLinksMode();
        }
        catch (Exception e)
        {
            // Falls back to true, which is why only the false case makes the property persistent.
            interGraphLinksMode = true;
        }

        try
        {
            combinedInterGraphLinksMode = layout.isCombinedInterGraphLinksMode();
        }
        catch (Exception e)
        {
            combinedInterGraphLinksMode = true;
        }

        try
        {
            globalOriginPointMode = layout.getGlobalOriginPointMode();
        }
        catch (Exception e)
        {
            globalOriginPointMode = 0;
        }

        try
        {
            globalDestinationPointMode = layout.getGlobalDestinationPointMode();
        }
        catch (Exception e)
        {
            globalDestinationPointMode = 0;
        }
        
        try {
        	linkOverlapNodesForbidden = layout.isLinkOverlapNodesForbidden();
        } catch (Exception e)
        {
        	linkOverlapNodesForbidden = false;
        }

        try
        {
            globalConnectorStyle = layout.getGlobalConnectorStyle();
        }
        catch (Exception e)
        {
            globalConnectorStyle = 0;
        }

        try
        {
            evenlySpacedPinsMarginRatio = layout.getEvenlySpacedPinsMarginRatio();
        }
        catch (Exception e) {
            // Falls back to 0.5f, the same literal compared in isPersistent and write.
            evenlySpacedPinsMarginRatio = 0.5f;
        }
        
        try {
            incrementalUnmodifiedLinkReshapeMode = layout.getGlobalIncrementalUnmodifiedLinkReshapeMode();
        }
        catch (Exception e) {
        	// Falls back to 4 for the unmodified-link reshape mode and 0 for the modified one
        	// below.
        	incrementalUnmodifiedLinkReshapeMode = 4;
        }
        
        try {
            incrementalModifiedLinkReshapeMode = layout.getGlobalIncrementalModifiedLinkReshapeMode();
        }
        catch (Exception e) {
        	incrementalModifiedLinkReshapeMode = 0;
        }
        
    }

    /**
     * Copy constructor.
     */
    public IlvShortLinkLayoutGrapherProperty(IlvShortLinkLayoutGrapherProperty original)
    {
        // Copies every field, autoLayout3 included. The two interface references are assigned
        // directly, so the copy and the original point to the same node box and side filter
        // objects.
        super(original);
        this.nodeBoxInterface = original.nodeBoxInterface;
        this.nodeSideFilter = original.nodeSideFilter;
        this.globalLinkStyle = original.globalLinkStyle;
        this.globalSelfLinkStyle = original.globalSelfLinkStyle;
        this.linkBundlesMode = original.linkBundlesMode;
        this.autoLayout3 = original.autoLayout3;
        this.incrementalMode = original.incrementalMode;
        this.sameShapeForMultipleLinks = original.sameShapeForMultipleLinks;
        this.linkToNodeCrossingPenalty = original.linkToNodeCrossingPenalty;
        this.linkToLinkCrossingPenalty = original.linkToLinkCrossingPenalty;
        this.minFinalSegmentLength = original.minFinalSegmentLength;
        this.linkOffset = original.linkOffset;
        this.allowedNumberOfIterations = original.allowedNumberOfIterations;
        this.bypassDistance = original.bypassDistance;
        this.interGraphLinksMode = original.interGraphLinksMode;
        this.combinedInterGraphLinksMode = original.combinedInterGraphLinksMode;
        this.globalOriginPointMode = original.globalOriginPointMode;
        this.globalDestinationPointMode = original.globalDestinationPointMode;
        this.linkOverlapNodesForbidden = original.linkOverlapNodesForbidden;
        this.globalConnectorStyle = original.globalConnectorStyle;
        this.evenlySpacedPinsMarginRatio = original.evenlySpacedPinsMarginRatio;
        this.incrementalUnmodifiedLinkReshapeMode = original.incrementalUnmodifiedLinkReshapeMode;
        this.incrementalModifiedLinkReshapeMode = original.incrementalModifiedLinkReshapeMode;
    }

    /**
     * Construct from input stream.
     */
    public IlvShortLinkLayoutGrapherProperty(IlvInputStream in) throws IOException, IlvReadFileException
    {
        // Fields are read by name. A missing name raises IlvFieldNotFoundException, which is
        // caught and replaced by the default. Other IOException and IlvReadFileException failures
        // are not caught and leave the constructor.
        super(in);

        // read and discard the linkConnectionBoxInterface field if present
        try
        {
            in.readPersistentObject("linkConnectionBoxInterface");
        }
        catch (IlvFieldNotFoundException e)
        {
        }

        try
        {
            // The stored object is cast to IlvNodeBoxInterface. An object of another type would
            // raise ClassCastException, which the catch for missing fields does not handle.
            this.nodeBoxInterface = (IlvNodeBoxInterface)in.readPersistentObject("nodeBoxInterface");
        }
        catch (IlvFieldNotFoundException e)
        {
            this.nodeBoxInterface = null;
        }

        try
        {
            this.nodeSideFilter = (IlvNodeSideFilter)in.readPersistentObject("nodeSideFilter");
        }
        catch (IlvFieldNotFoundException e)
        {
            this.nodeSideFilter = null;
        }

        try
        {
            // Converts the stored name back to an int code, the inverse of LinkStyles.toString in
            // write. When write skipped a default, the field is missing and the catch restores 2.
            this.globalLinkStyle = LinkStyles.valueOf(in.readString("globalLinkStyle"));
        }
        catch (IlvFieldNotFoundException e)
        {
            this.globalLinkStyle = 2;
        }
        
        try {
            this.globalSelfLinkStyle = LinkStyles.valueOf(in.readString("globalSelfLinkStyle"));
        } catch (IlvFieldNotFoundException e) 
        {
        	this.globalSelfLinkStyle = 5;
        }
        
        try
        {
            // Uses the parser paired with getBundleModeName, which write uses to turn
            // linkBundlesMode into its stored name.
            this.linkBundlesMode = IlvShortLinkLayout.parseBundleMode(in.readString("linkBundlesMode"));
        }
        catch (IlvFieldNotFoundException e)
        {
            this.linkBundlesMode = 2;
        }

        try
        {
            // Read from the key autoLayout, not from a key matching the field name.
            this.autoLayout3 = in.readBoolean("autoLayout");
        }
        catch (IlvFieldNotFoundException e)
        {
            this.autoLayout3 = false;
        }

        try
        {
            this.incrementalMode = in.readBoolean("incrementalMode");
        }
        catch (IlvFieldNotFoundException e)
        {
            this.incrementalMode = false;
        }
        
        try 
        {
        	this.sameShapeForMultipleLinks = in.readBoolean("sameShapeForMultipleLinks");
        } catch (IlvFieldNotFoundException e)
        {
        	this.sameShapeForMultipleLinks = false;
        }

        try
        {
            this.linkToNodeCrossingPenalty = in.readFloat("linkToNodeCrossingPenalty");
        }
        catch (IlvFieldNotFoundException e)
        {
            this.linkToNodeCrossingPenalty = 1.f;
        }

        try
        {
            // Floats are read with readFloat and restored exactly as written. A missing field
            // becomes 1.0f.
            this.linkToLinkCrossingPenalty =
                in.readFloat("linkToLinkCrossingPenalty");
        }
        catch (IlvFieldNotFoundException e)
        {
            this.linkToLinkCrossingPenalty = 1.f;
        }

        try
        {
            this.minFinalSegmentLength = in.readFloat("minFinalSegmentLength");
        }
        catch (IlvFieldNotFoundException e)
        {
            this.minFinalSegmentLength = 10.f;
        }

        try
        {
            this.linkOffset = in.readFloat("linkOffset");
        }
        catch (IlvFieldNotFoundException e)
        {
            this.linkOffset = 2.f;
        }

        try
        {
            // Read as a plain int rather than a name. A missing field becomes 3.
            this.allowedNumberOfIterations = in.readInt("allowedNumberOfIterations");
        }
        catch (IlvFieldNotFoundException e)
        {
            this.allowedNumberOfIterations = 3;
        }

        try
        {
            this.bypassDistance = in.readFloat("bypassDistance");
        }
        catch (IlvFieldNotFoundException e)
        {
            this.bypassDistance = -1.f;
        }

        try
        {
            this.interGraphLinksMode = in.readBoolean("interGraphLinksMode");
        }
        catch (IlvFieldNotFoundException e)
        {
            this.interGraphLinksMode = true;
        }

        try
        {
            this.combinedInterGraphLinksMode = in.readBoolean("combinedInterGraphLinksMode");
        }
        catch (IlvFieldNotFoundException e)
        {
            this.combinedInterGraphLinksMode = true;
        }

        try
        {
            // ConnectionPointModes converts between names and int codes for both origin and
            // destination modes. The default for each is 0.
            this.globalOriginPointMode = ConnectionPointModes.valueOf(in.readString("globalOriginPointMode"));
        }
        catch (IlvFieldNotFoundException e)
        {
            this.globalOriginPointMode = 0;
        }

        try
        {
            this.globalDestinationPointMode = ConnectionPointModes.valueOf(in.readString("globalDestinationPointMode"));
        }
        catch (IlvFieldNotFoundException e)
        {
            this.globalDestinationPointMode = 0;
        }
        
        try {
        	this.linkOverlapNodesForbidden = in.readBoolean("linkOverlapNodesForbidden"); 
        } catch (IlvFieldNotFoundException e)
        {
        	this.linkOverlapNodesForbidden = false;
        }
        
        try
        {
            // Connector style names go through ConnectorStyles; a missing field becomes 0.
            this.globalConnectorStyle = ConnectorStyles.valueOf(in.readString("globalConnectorStyle"));
        }
        catch (IlvFieldNotFoundException e)
        {
            this.globalConnectorStyle = 0;
        }

        try
        {
            this.evenlySpacedPinsMarginRatio = in.readFloat("evenlySpacedPinsMarginRatio");
        }
        catch (IlvFieldNotFoundException e) 
        {
        	this.evenlySpacedPinsMarginRatio = 0.5f;
        }
        
        try 
        {
            // Both reshape modes are read as names through ReshapeModes. The defaults 4 and 0
            // match the fallbacks used in the constructor that takes a layout.
            incrementalUnmodifiedLinkReshapeMode = ReshapeModes.valueOf(in.readString("incrementalUnmodifiedLinkReshapeMode"));
        } catch (IlvFieldNotFoundException e)
        {
            incrementalUnmodifiedLinkReshapeMode = 4;
        }

        try {
            incrementalModifiedLinkReshapeMode = ReshapeModes.valueOf(in.readString("incrementalModifiedLinkReshapeMode"));
        } catch (IlvFieldNotFoundException e) {
            incrementalModifiedLinkReshapeMode = 0;
        }
    }


    @Override
    public IlvNamedProperty copy()
    {
        // The copy is built by the copy constructor, so it shares the node box and side filter
        // instances with this property.
        return new IlvShortLinkLayoutGrapherProperty(this);
    }

    @Override
    public boolean isPersistent()
    {
        // Returns true as soon as the base reports persistence or any setting differs from its
        // default, and false only when every checked value equals its default. For example, if
        // every value is a default except allowedNumberOfIterations = 5, the checks fall through
        // until that test and then return true.
        if (super.isPersistent())
            return true;

        // Any non-null node box interface counts as non-default, whatever object it is.
        if (nodeBoxInterface != null)
            return true;

        if (nodeSideFilter != null)
            return true;

        if (globalLinkStyle != 2)
            return true;

        if (globalSelfLinkStyle != 5)
        	return true;
        
        if (linkBundlesMode != 2)
            return true;

        if (incrementalMode)
            return true;
        
        if (sameShapeForMultipleLinks)
        	return true;

        // Floats are compared exactly, so a value computed as 0.9999f counts as non-default even
        // though it is close to 1.0f.
        if (linkToNodeCrossingPenalty != 1.f)
            return true;

        if (linkToLinkCrossingPenalty != 1.f)
            return true;

        if (minFinalSegmentLength != 10.f)
            return true;

        if (linkOffset != 2.f)
            return true;

        if (allowedNumberOfIterations != 3)
            return true;

        if (bypassDistance != -1.f)
            return true;

        // Both inter-graph flags default to true, so only false marks the property persistent.
        if (!interGraphLinksMode)
            return true;

        if (!combinedInterGraphLinksMode)
            return true;

        if (globalOriginPointMode != 0)
            return true;

        if (globalDestinationPointMode != 0)
            return true;
        
        if (linkOverlapNodesForbidden)
        	return true;

        if (globalConnectorStyle != 0)
            return true;

        if (evenlySpacedPinsMarginRatio != 0.5f)
            return true;

        if (incrementalUnmodifiedLinkReshapeMode != 4)
            return true;

        if (incrementalModifiedLinkReshapeMode != 0)
            return true;

        // Reached only when every checked setting equals its default.
        return false;
    }

    @Override
    public void write(IlvOutputStream out) throws IOException
    {
        // Base settings are written first, then the short-link settings in a fixed sequence.
        super.write(out);
        // The node box interface is written only when it is an IlvPersistentObject. Any other
        // implementation is not saved, so the stream constructor then finds no field and restores
        // null.
        if (nodeBoxInterface instanceof IlvPersistentObject &&
        		nodeBoxInterface != null && (nodeBoxInterface != null || !omitDefaults()))
            out.write("nodeBoxInterface", (IlvPersistentObject)nodeBoxInterface);
        if (nodeSideFilter instanceof IlvPersistentObject && 
        		nodeSideFilter != null && (nodeSideFilter != null || !omitDefaults()))
            out.write("nodeSideFilter", (IlvPersistentObject)nodeSideFilter);
        // A setting is skipped only when it equals its default and omitDefaults() is true.
        // Example: globalLinkStyle = 2 with omitting on writes nothing, and the reading
        // constructor restores 2 through its catch. With omitting off, every setting is written.
        if (globalLinkStyle != 2 || !omitDefaults())
            out.write("globalLinkStyle", LinkStyles.toString(globalLinkStyle));
        if (globalSelfLinkStyle != 5 || !omitDefaults())
            out.write("globalSelfLinkStyle", LinkStyles.toString(globalSelfLinkStyle));
        if (linkBundlesMode != 2 || !omitDefaults())
            out.write("linkBundlesMode", IlvShortLinkLayout.getBundleModeName(linkBundlesMode));
        if (incrementalMode || !omitDefaults())
            out.write("incrementalMode", incrementalMode);
        if (sameShapeForMultipleLinks || !omitDefaults())
        	out.write("sameShapeForMultipleLinks", sameShapeForMultipleLinks);
        if (linkToNodeCrossingPenalty != 1.f || !omitDefaults())
            out.write("linkToNodeCrossingPenalty", linkToNodeCrossingPenalty);
        if (linkToLinkCrossingPenalty != 1.f || !omitDefaults())
            out.write("linkToLinkCrossingPenalty", linkToLinkCrossingPenalty);
        if (minFinalSegmentLength != 10.f || !omitDefaults())
            out.write("minFinalSegmentLength", minFinalSegmentLength);
        if (linkOffset != 2.f || !omitDefaults())
            out.write("linkOffset", linkOffset);
        if (allowedNumberOfIterations != 3 || !omitDefaults())
            out.write("allowedNumberOfIterations", allowedNumberOfIterations);
        if (bypassDistance != -1.f || !omitDefaults())
            out.write("bypassDistance", bypassDistance);
        // The test is negated because the default is true: false is always written, and true is
        // written only when omitting is off.
        if (!interGraphLinksMode || !omitDefaults())
            out.write("interGraphLinksMode", interGraphLinksMode);
        if (!combinedInterGraphLinksMode || !omitDefaults())
            out.write("combinedInterGraphLinksMode", combinedInterGraphLinksMode);
        if (globalOriginPointMode != 0 || !omitDefaults())
            out.write("globalOriginPointMode", ConnectionPointModes.toString(globalOriginPointMode));
        if (globalDestinationPointMode != 0 || !omitDefaults())
            out.write("globalDestinationPointMode", ConnectionPointModes.toString(globalDestinationPointMode));
        if (linkOverlapNodesForbidden || !omitDefaults())
        	out.write("linkOverlapNodesForbidden", linkOverlapNodesForbidden);
        if (globalConnectorStyle != 0 || !omitDefaults())
            out.write("globalConnectorStyle", ConnectorStyles.toString(globalConnectorStyle));
        // Written as a raw float; the reading constructor uses readFloat on the same key.
        if (evenlySpacedPinsMarginRatio != 0.5f || !omitDefaults()) 
        {
        	out.write("evenlySpacedPinsMarginRatio", evenlySpacedPinsMarginRatio);
        }
        // Reshape modes are written as names from ReshapeModes.toString, which match
        // ReshapeModes.valueOf on read.
        if (incrementalUnmodifiedLinkReshapeMode != 4 || !omitDefaults()) 
        {
            out.write("incrementalUnmodifiedLinkReshapeMode", ReshapeModes.toString(incrementalUnmodifiedLinkReshapeMode));
        }
        if (incrementalModifiedLinkReshapeMode != 0 || !omitDefaults()) 
        {
            out.write("incrementalModifiedLinkReshapeMode", ReshapeModes.toString(incrementalModifiedLinkReshapeMode));
        }
    }


    @Override
    public void transfer(IlvGraphLayout layout)
    {
        // A null layout returns before super.transfer, so neither base nor short-link settings are
        // applied.
        if (layout == null)
            return;

        super.transfer(layout);

        // The cast is outside every try. A layout that is not an IlvShortLinkLayout raises
        // ClassCastException after the base settings have already been transferred.
        IlvShortLinkLayout sll = (IlvShortLinkLayout)layout;
        // Each setter runs in its own try and swallows any exception. A value one setter rejects
        // does not stop the remaining settings from being applied.
        try
        {
            sll.setNodeBoxInterface(nodeBoxInterface);
        }
        catch (Exception e)
        {
        }
        try
        {
            sll.setNodeSideFilter(nodeSideFilter);
        }
        catch (Exception e)
        {
        }
        try
        {
            sll.setGlobalLinkStyle(globalLinkStyle);
        }
        catch (Exception e)
        {
        }
        
        try {
        	sll.setGlobalSelfLinkStyle(globalSelfLinkStyle);
        } catch (Exception e)
        {
        }

        try
        {
            sll.setLinkBundlesMode(linkBundlesMode);
        }
        catch (Exception e)
        {
        }

        try
        {
            // Passes the value read from the autoLayout field, or false when it came from the
            // constructor that takes a layout.
            sll.ensureAutoLayout(autoLayout3);
        }
        catch (Exception e)
        {
        }

        try
        {
            sll.setIncrementalMode(incrementalMode);
        }
        catch (Exception e)
        {
        }

        try 
        {
        	sll.setSameShapeForMultipleLinks(sameShapeForMultipleLinks);
        } catch (Exception e)
        {
        	
        }
        
        try
        {
            sll.setLinkToNodeCrossingPenalty(linkToNodeCrossingPenalty);
        }
        catch (Exception e)
        {
        }

        try
        {
            sll.setLinkToLinkCrossingPenalty(linkToLinkCrossingPenalty);
        }
        catch (Exception e)
        {
        }

        try
        {
            sll.setMinFinalSegmentLength(minFinalSegmentLength);
        }
        catch (Exception e)
        {
        }

        try
        {
            sll.setLinkOffset(linkOffset);
        }
        catch (Exception e)
        {
        }
        
        try
        {
            sll.setAllowedNumberOfIterations(allowedNumberOfIterations);
        }
        catch (Exception e)
        {
        }

        try
        {
            sll.setBypassDistance(bypassDistance);
        }
        catch (Exception e)
        {
        }

        try
        {
            sll.setInterGraphLinksMode(interGraphLinksMode);
        }
        catch (Exception e)
        {
        }

        try
        {
            sll.setCombinedInterGraphLinksMode(combinedInterGraphLinksMode);
        }
        catch (Exception e)
        {
        }

        try
        {
            sll.setGlobalOriginPointMode(globalOriginPointMode);
        }
        catch (Exception e)
        {
        }

        try
        {
            sll.setGlobalDestinationPointMode(globalDestinationPointMode);
        }
        catch (Exception e)
        {
        }

        try
        {
            sll.setLinkOverlapNodesForbidden(linkOverlapNodesForbidden);
        }
        catch (Exception e)
        {
        }

        try
        {
            sll.setGlobalConnectorStyle(globalConnectorStyle);
        }
        catch (Exception e)
        {
        }

        try
        {
            sll.setEvenlySpacedPinsMarginRatio(evenlySpacedPinsMarginRatio);
        }
        catch (Exception e)
        {
        }
        
        try
        {
            // The two reshape modes are applied last, as global values on the layout.
            sll.setGlobalIncrementalUnmodifiedLinkReshapeMode(incrementalUnmodifiedLinkReshapeMode);
        }
        catch (Exception e)
        {
        }

        try
        {
            sll.setGlobalIncrementalModifiedLinkReshapeMode(incrementalModifiedLinkReshapeMode);
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void dispose(IlvGrapherAdapter adapter)
    {
        // Only delegates to the base class; this class holds nothing else to release.
        super.dispose(adapter);
    }
}
