/*
 * Captures the graph-level settings of a bus layout so they can be stored with a grapher and
 * applied to a layout later. Values come from one of three places: a live IlvBusLayout, another
 * property of this class, or an IlvInputStream. The layout and stream paths fall back to a fixed
 * default for each field when a getter throws or a field is absent. write emits each setting as a
 * named field, and isPersistent reports whether anything differs from the defaults. transfer
 * pushes the values into an IlvBusLayout, and two flags that only the stream constructor sets
 * decide how the ordering and the comparator are applied.
 */
package ilog.views.eclipse.graphlayout.runtime.bus;

import ilog.views.IlvNamedProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutGrapherProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;
import ilog.views.eclipse.graphlayout.runtime.internalutil.AlignmentOptions;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LinkStyles;
import ilog.views.eclipse.graphlayout.runtime.internalutil.rowcolumngrid.IlvPredefinedNodeComparator;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;
import java.util.Comparator;

public class IlvBusLayoutGrapherProperty
    extends IlvGraphLayoutGrapherProperty
{
    static final long serialVersionUID = 2242922329015924651L;
    
    /**
     * Flow direction, ordering, alignment, link style and node position are int codes; write turns
     * them into strings with helper toString methods, and the stream constructor parses those
     * strings back.
     */
    private int flowDirection;
    private int ordering;
    private int globalVerticalAlignment;
    private float horizontalOffset;
    private float verticalOffsetToLevel;
    private float verticalOffsetToPreviousLevel;
    private float margin;
    private float marginOnBus;
    private float connectionOnBusMargin;
    private int linkStyle;
    private boolean incrementalMode;
    /**
     * Defaults to Integer.MAX_VALUE in every constructor path and in the default checks of write
     * and isPersistent.
     */
    private int maxNumberOfNodesPerLevel;
    private boolean busWidthAdjustingEnabled;
    private boolean busLineExtremityAdjusting;

    // when read from a stream, a IlvPredefinedNodeComparator is replaced by its read comparator
    private Comparator   nodeComparator;
    private int          nodePosition;
    
    // internal use only: record whether the ordering and the node comparator
    // were read from the stream, to decide in transfer which of them is set
    // on the bus layout
    private boolean orderingSpecified = false;
    private boolean nodeComparatorSpecified = false;


    /**
     * Each getter runs in its own try, so a getter that throws only resets its own field to the
     * default. These defaults must match the ones in the stream constructor, isPersistent and
     * write; otherwise an unchanged value would be written or a changed one dropped. Both
     * specified flags stay false on this path.
     */
    public IlvBusLayoutGrapherProperty(String        name,
                                       IlvBusLayout  layout,
                                       boolean       omitDefaults)
    {
        super(name, layout, omitDefaults);

        try { this.flowDirection = layout.getFlowDirection(); } catch (Exception e) { this.flowDirection = 0; }
        try { this.ordering = layout.getOrdering(); } catch (Exception e) { this.ordering = 0; }
        try { this.nodeComparator = layout.getNodeComparator(); } catch (Exception e) { this.nodeComparator = IlvBusLayout.DEFAULT_NODE_COMPARATOR; }
        try { this.globalVerticalAlignment = layout.getGlobalVerticalAlignment(); } catch (Exception e) { this.globalVerticalAlignment = 3; }      
        try { this.horizontalOffset = layout.getHorizontalOffset(); } catch (Exception e) { this.horizontalOffset = 10.0F; }
        try { this.verticalOffsetToLevel = layout.getVerticalOffsetToLevel(); } catch (Exception e) { this.verticalOffsetToLevel = 15.0F; }
        try { this.verticalOffsetToPreviousLevel = layout.getVerticalOffsetToPreviousLevel(); } catch (Exception e) { this.verticalOffsetToPreviousLevel = 20.0F; }
        try { this.margin = layout.getMargin(); } catch (Exception e) { this.margin = 5.0F; }
        try { this.marginOnBus = layout.getMarginOnBus(); } catch (Exception e) { this.marginOnBus = 10.0F; }
        try { this.connectionOnBusMargin = layout.getConnectionOnBusMargin(); } catch (Exception e) { this.connectionOnBusMargin = 10.0F; }
        try { this.linkStyle = layout.getLinkStyle(); } catch (Exception e) { this.linkStyle = 1; }
        try { this.incrementalMode = layout.isIncrementalMode(); } catch (Exception e) { this.incrementalMode = false; }
        try { this.maxNumberOfNodesPerLevel = layout.getMaxNumberOfNodesPerLevel(); } catch (Exception e) { this.maxNumberOfNodesPerLevel = Integer.MAX_VALUE; }
        try { this.busWidthAdjustingEnabled = layout.isBusWidthAdjustingEnabled(); } catch (Exception e) { this.busWidthAdjustingEnabled = false; }
        try { this.nodePosition = layout.getNodePosition(); } catch (Exception e) { this.nodePosition = 0; }
        try { this.busLineExtremityAdjusting = layout.isBusLineExtremityAdjustingEnabled(); } catch (Exception e) { this.busLineExtremityAdjusting = false; }
    }
    

    /**
     * Copies every field, including both specified flags, so a copy of a property read from a
     * stream transfers exactly like the original. The comparator is shared by reference and is not
     * cloned.
     */
    public IlvBusLayoutGrapherProperty(IlvBusLayoutGrapherProperty other)
    {
        super(other);

        this.flowDirection = other.flowDirection;
        this.ordering = other.ordering;
        this.nodeComparator = other.nodeComparator;
        this.globalVerticalAlignment = other.globalVerticalAlignment;
        this.horizontalOffset = other.horizontalOffset;
        this.verticalOffsetToLevel = other.verticalOffsetToLevel;
        this.verticalOffsetToPreviousLevel = other.verticalOffsetToPreviousLevel;
        this.margin = other.margin;
        this.marginOnBus = other.marginOnBus;
        this.connectionOnBusMargin = other.connectionOnBusMargin;
        this.linkStyle = other.linkStyle;
        this.incrementalMode = other.incrementalMode;
        this.maxNumberOfNodesPerLevel = other.maxNumberOfNodesPerLevel;
        this.busWidthAdjustingEnabled = other.busWidthAdjustingEnabled;
        this.busLineExtremityAdjusting = other.busLineExtremityAdjusting;
        this.nodePosition = other.nodePosition;
        this.orderingSpecified = other.orderingSpecified;
        this.nodeComparatorSpecified = other.nodeComparatorSpecified;
    }
    

    /**
     * Each field is read by name. Only IlvFieldNotFoundException is caught, and it produces that
     * field's default, so a file that leaves out defaulted fields reads back to the same values.
     * Any other exception from a read or a parse propagates to the caller.
     */
    public IlvBusLayoutGrapherProperty(IlvInputStream stream)
        throws IOException, IlvReadFileException
    {
        super(stream);
        
        // Initialize booleans
        orderingSpecified = false;
        nodeComparatorSpecified = false;
        
        // Read all fields
        try { this.flowDirection = IlvBusLayout.parseFlowDirection(stream.readString("flowDirection")); } catch (IlvFieldNotFoundException e) { this.flowDirection = 0; }
        // The flag is set only after the read and the parse both succeed, so it is true only when
        // an ordering field was present.
        try { this.ordering = IlvBusLayout.parseOrdering(stream.readString("ordering")); orderingSpecified = true; } catch (IlvFieldNotFoundException e) { this.ordering = 0; }      
        try { this.globalVerticalAlignment = AlignmentOptions.valueOf(stream.readString("globalVerticalAlignment")); } catch (IlvFieldNotFoundException e) { this.globalVerticalAlignment = 3; }
        try { this.horizontalOffset = stream.readFloat("horizontalOffset"); } catch (IlvFieldNotFoundException e) { this.horizontalOffset = 10.0F; }
        try { this.verticalOffsetToLevel = stream.readFloat("verticalOffsetToLevel"); } catch (IlvFieldNotFoundException e) { this.verticalOffsetToLevel = 15.0F; }
        try { this.verticalOffsetToPreviousLevel = stream.readFloat("verticalOffsetToPreviousLevel"); } catch (IlvFieldNotFoundException e) { this.verticalOffsetToPreviousLevel = 20.0F; }
        try { this.margin = stream.readFloat("margin"); } catch (IlvFieldNotFoundException e) { this.margin = 5.0F; }
        try { this.marginOnBus = stream.readFloat("marginOnBus"); } catch (IlvFieldNotFoundException e) { this.marginOnBus = 10.0F; }
        try { this.connectionOnBusMargin = stream.readFloat("connectionOnBusMargin"); } catch (IlvFieldNotFoundException e) { this.connectionOnBusMargin = 10.0F; }
        try { this.linkStyle = LinkStyles.valueOf(stream.readString("linkStyle")); } catch (IlvFieldNotFoundException e) { this.linkStyle = 1; }
        try { this.incrementalMode = stream.readBoolean("incrementalMode"); } catch (IlvFieldNotFoundException e) { this.incrementalMode = false; }
        try { this.maxNumberOfNodesPerLevel = stream.readInt("maxNumberOfNodesPerLevel"); } catch (IlvFieldNotFoundException e) { this.maxNumberOfNodesPerLevel = Integer.MAX_VALUE; }
        try { this.busWidthAdjustingEnabled = stream.readBoolean("busWidthAdjustingEnabled"); } catch (IlvFieldNotFoundException e) { this.busWidthAdjustingEnabled = false; }
        // A missing field gives DEFAULT_NODE_COMPARATOR with the flag left false. Otherwise the
        // flag is set after any predefined wrapper has been replaced by its read comparator.
        try { this.nodeComparator = (Comparator)stream.readPersistentObject("nodeComparator"); if (this.nodeComparator instanceof IlvPredefinedNodeComparator){ nodeComparator = ((IlvPredefinedNodeComparator)nodeComparator).getReadComparator();} nodeComparatorSpecified = true; } catch (IlvFieldNotFoundException e) { this.nodeComparator = IlvBusLayout.DEFAULT_NODE_COMPARATOR; }
        try { this.nodePosition = IlvBusLayout.parseNodePosition(stream.readString("nodePosition")); } catch (IlvFieldNotFoundException e) { this.nodePosition = 0; }
        try { this.busLineExtremityAdjusting = stream.readBoolean("busLineExtremityAdjusting"); } catch (IlvFieldNotFoundException e) { this.busLineExtremityAdjusting = false; }
    }


    /**
     * NamedProperty implementation.
     * @see ilog.views.IlvNamedProperty
     */
    @Override
    public IlvNamedProperty copy()
    {
        // Goes through the copy constructor, so the specified flags travel with the values.
        return new IlvBusLayoutGrapherProperty(this);
    }
    

    /**
     * @see ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutGrapherProperty#isPersistent()
     */
    @Override
    public boolean isPersistent() 
    {
        // Returns true as soon as one value differs from its default. For example, a
        // horizontalOffset of 12 returns true at that check. The comparator is compared by
        // identity, so any instance other than DEFAULT_NODE_COMPARATOR counts as non-default.
        if (super.isPersistent()) return true;
        if (this.flowDirection != 0) return true;
        if (this.ordering != 0) return true;      
        if (this.nodeComparator != IlvBusLayout.DEFAULT_NODE_COMPARATOR) return true;      
        if (this.globalVerticalAlignment != 3) return true;      
        if (this.horizontalOffset != 10.0F) return true;
        if (this.verticalOffsetToLevel != 15.0F) return true;
        if (this.verticalOffsetToPreviousLevel != 20.0F) return true;
        if (this.margin != 5.0F) return true;
        if (this.marginOnBus != 10.0F) return true;
        if (this.connectionOnBusMargin != 10.0F) return true;
        if (this.linkStyle != 1) return true;
        if (this.incrementalMode) return true;
        if (this.maxNumberOfNodesPerLevel != Integer.MAX_VALUE) return true;
        if (this.busWidthAdjustingEnabled) return true;
        if (this.nodePosition != 0) return true;
        if (this.busLineExtremityAdjusting) return true;
        return false;
    }
    
    
    /**
     * Output stream writing.
     * @see ilog.views.io.IlvPersistentObject#write(ilog.views.io.IlvOutputStream)
     */
    @Override
    public void write(IlvOutputStream stream)
        throws IOException
    {
        // Superclass fields come first. Each field below is written when it differs from its
        // default or when omitDefaults() is false, using the same field names the stream
        // constructor reads.
        super.write(stream);
        
        if (this.flowDirection != 0 || !omitDefaults()) stream.write("flowDirection", IlvBusLayout.flowDirectionToString(this.flowDirection));
        if (this.ordering != 0 || !omitDefaults()) stream.write("ordering", IlvBusLayout.orderingToString(this.ordering));
        if (this.globalVerticalAlignment != 3 || !omitDefaults()) stream.write("globalVerticalAlignment", AlignmentOptions.toString(this.globalVerticalAlignment));
        if (this.horizontalOffset != 10.0F || !omitDefaults()) stream.write("horizontalOffset", this.horizontalOffset);
        if (this.verticalOffsetToLevel != 15.0F || !omitDefaults()) stream.write("verticalOffsetToLevel", this.verticalOffsetToLevel);
        if (this.verticalOffsetToPreviousLevel != 20.0F || !omitDefaults()) stream.write("verticalOffsetToPreviousLevel", this.verticalOffsetToPreviousLevel);
        if (this.margin != 5.0F || !omitDefaults()) stream.write("margin", this.margin);
        if (this.marginOnBus != 10.0F || !omitDefaults()) stream.write("marginOnBus", this.marginOnBus);
        if (this.connectionOnBusMargin != 10.0F || !omitDefaults()) stream.write("connectionOnBusMargin", this.connectionOnBusMargin);
        if (this.linkStyle != 1 || !omitDefaults()) stream.write("linkStyle", LinkStyles.toString(this.linkStyle));
        if (this.incrementalMode || !omitDefaults()) stream.write("incrementalMode", this.incrementalMode);
        if (this.maxNumberOfNodesPerLevel != Integer.MAX_VALUE || !omitDefaults()) stream.write("maxNumberOfNodesPerLevel", this.maxNumberOfNodesPerLevel);
        if (this.busWidthAdjustingEnabled || !omitDefaults()) stream.write("busWidthAdjustingEnabled", this.busWidthAdjustingEnabled);
        // The comparator is written only when it is an IlvPersistentObject. Any other comparator
        // is left out even when it is non-default, so reading the stream back gives
        // DEFAULT_NODE_COMPARATOR.
        if ((this.nodeComparator != IlvBusLayout.DEFAULT_NODE_COMPARATOR || !omitDefaults())  && this.nodeComparator instanceof IlvPersistentObject) stream.write("nodeComparator", (IlvPersistentObject)this.nodeComparator);
        if (this.nodePosition != 0 || !omitDefaults()) stream.write("nodePosition", IlvBusLayout.nodePositionToString(this.nodePosition));
        if (this.busLineExtremityAdjusting || !omitDefaults()) stream.write("busLineExtremityAdjusting", this.busLineExtremityAdjusting);
    }
    
    // Javadoc is inherited
    @Override
    public void transfer(IlvGraphLayout layout)
    {
        // A null layout returns before the superclass transfer, so nothing at all is applied.
        if (layout == null) return;
        
        super.transfer(layout);
        
        // The cast is outside any try, so a layout that is not an IlvBusLayout throws
        // ClassCastException to the caller.
        IlvBusLayout busLayout = (IlvBusLayout) layout;
        // Each setter has its own try, so a rejected value is skipped and the remaining settings
        // are still applied.
        try { busLayout.setFlowDirection(this.flowDirection); } catch (Exception e) {}
        // The ordering is set only when it was read; a node comparator read as well is set
        // further below and replaces the one the ordering chose.
        if(orderingSpecified)
        {
        	try { busLayout.setOrdering(this.ordering); } catch (Exception e) {} 
        }
        
        try { busLayout.setGlobalVerticalAlignment(this.globalVerticalAlignment); } catch (Exception e) {}
        try { busLayout.setHorizontalOffset(this.horizontalOffset); } catch (Exception e) {}
        try { busLayout.setVerticalOffsetToLevel(this.verticalOffsetToLevel); } catch (Exception e) {}
        try { busLayout.setVerticalOffsetToPreviousLevel(this.verticalOffsetToPreviousLevel); } catch (Exception e) {}
        try { busLayout.setMargin(this.margin); } catch (Exception e) {}
        try { busLayout.setMarginOnBus(this.marginOnBus); } catch (Exception e) {}
        try { busLayout.setConnectionOnBusMargin(this.connectionOnBusMargin); } catch (Exception e) {}
        try { busLayout.setLinkStyle(this.linkStyle); } catch (Exception e) {}
        try { busLayout.setIncrementalMode(this.incrementalMode); } catch (Exception e) {}
        try { busLayout.setMaxNumberOfNodesPerLevel(this.maxNumberOfNodesPerLevel); } catch (Exception e) {}
        try { busLayout.setBusWidthAdjustingEnabled(this.busWidthAdjustingEnabled); } catch (Exception e) {}
        // The comparator is set whenever it was read or no ordering was read. The latter always
        // holds for properties built from a layout, because they never set orderingSpecified.
        if(!orderingSpecified || nodeComparatorSpecified) 
        {
        	// Example: a stream with an ordering field but no comparator field leaves
        	// orderingSpecified true and nodeComparatorSpecified false. This step is then skipped,
        	// and the ordering set above stays in effect.
        	try { busLayout.setNodeComparator(this.nodeComparator); } catch (Exception e) {}
        }

        try { busLayout.setNodePosition(this.nodePosition); } catch (Exception e) {}
        try { busLayout.setBusLineExtremityAdjustingEnabled(this.busLineExtremityAdjusting); } catch (Exception e) {}
    }

    /**
     * Adds nothing to the superclass dispose; no state of this class needs releasing.
     */
    @Override
    public void dispose(IlvGrapherAdapter adapter)
    {
        super.dispose(adapter);
    }
}
