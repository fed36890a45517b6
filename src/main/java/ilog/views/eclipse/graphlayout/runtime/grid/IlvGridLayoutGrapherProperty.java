/*
 * Holds a snapshot of the grid layout's global parameters so they can be stored, written to and
 * read from a stream, and pushed back onto a layout. Values enter through three constructors (from
 * a live layout, from another property, or from an input stream) and leave through write and
 * transfer. Every field has one default that all these paths agree on: layout mode 2, incremental
 * off, both global alignments 0, grid offsets 40, margins 5, Integer.MAX_VALUE nodes per row or
 * column, and the node box interface and comparator defaults from IlvGridLayout. isPersistent and
 * write use those defaults to decide what is worth saving.
 */
package ilog.views.eclipse.graphlayout.runtime.grid;

import ilog.views.IlvNamedProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutGrapherProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;
import ilog.views.eclipse.graphlayout.runtime.IlvNodeBoxInterface;
import ilog.views.eclipse.graphlayout.runtime.internalutil.AlignmentOptions;
import ilog.views.eclipse.graphlayout.runtime.internalutil.rowcolumngrid.IlvPredefinedNodeComparator;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;
import java.util.Comparator;

/**
 * This property for persistent storage and transfer keeps the state of
 * parameters for the class <code>IlvGridLayout</code>.
 * @see ilog.views.eclipse.graphlayout.runtime.grid.IlvGridLayout
 */
public class IlvGridLayoutGrapherProperty extends IlvGraphLayoutGrapherProperty {

    static final long serialVersionUID = 2272851156909188275L;

    /**
     * Held as an int code; the stream form goes through layoutModeToString and
     * layoutModeFromString.
     */
    private int layoutMode;

    private boolean incrementalMode;

    /**
     * Global alignment codes; on a stream they are stored as text under the keys
     * horizontalAlignment and verticalAlignment, not under the field names.
     */
    private int globalHorizontalAlignment;

    private int globalVerticalAlignment;

    /**
     * Grid offsets default to 40 and margins to 5; any other value makes the property persistent.
     */
    private float horizontalGridOffset;

    private float verticalGridOffset;

    private float topMargin;

    private float bottomMargin;

    private float leftMargin;

    private float rightMargin;

    /**
     * The node box interface and comparator are held by reference and compared by reference
     * against the IlvGridLayout defaults.
     */
    private IlvNodeBoxInterface nodeBoxInterface;

    /**
     * Integer.MAX_VALUE is the default value for persistence checks.
     */
    private int maxNumberOfNodesPerRowOrColumn;

    private Comparator nodeComparator;

    /**
     * Constructor.
     * @param name The name.
     * @param layout The layout whose parameters are stored.
     * @param copy Passed on to the superclass constructor.
     */
    public IlvGridLayoutGrapherProperty(String name,
                                        IlvGridLayout layout,
                                        boolean copy) {
        // Each getter sits in its own try, so one throwing getter only resets its own field to the
        // default and the remaining fields are still read from the layout.
        super(name, layout, copy);
        try {
            layoutMode = layout.getLayoutMode();
        }
        catch (Exception p) {
            // Mode 2 is the default that isPersistent and write test against.
            layoutMode = 2;
        }

        try {
            incrementalMode = layout.isIncrementalMode();
        }
        catch (Exception p) {
            incrementalMode = false;
        }

        try {
            globalHorizontalAlignment = layout
                    .getGlobalHorizontalAlignment();
        }
        catch (Exception p) {
            globalHorizontalAlignment = 0;
        }

        try {
            globalVerticalAlignment = layout
                    .getGlobalVerticalAlignment();
        }
        catch (Exception p) {
            globalVerticalAlignment = 0;
        }

        try {
            horizontalGridOffset = layout.getHorizontalGridOffset();
        }
        catch (Exception p) {
            horizontalGridOffset = 40.0F;
        }

        try {
            verticalGridOffset = layout.getVerticalGridOffset();
        }
        catch (Exception p) {
            verticalGridOffset = 40.0F;
        }

        try {
            topMargin = layout.getTopMargin();
        }
        catch (Exception p) {
            topMargin = 5.0F;
        }
        
        try {
            bottomMargin = layout.getBottomMargin();
        }
        catch (Exception p) {
            bottomMargin = 5.0F;
        }  
        
        try {
            leftMargin = layout.getLeftMargin();
        }
        catch (Exception p) {
            leftMargin = 5.0F;
        }  
        
        try {
            rightMargin = layout.getRightMargin();
        }
        catch (Exception p) {
            rightMargin = 5.0F;
        }  
        
        try {
            nodeBoxInterface = layout.getNodeBoxInterface();
        }
        catch (Exception p) {
            // If the getter throws, the shared default object from IlvGridLayout is used, which
            // isPersistent then treats as unchanged.
            nodeBoxInterface = IlvGridLayout.defaultNodeBoxInterface;
        }  
        
        try {
            maxNumberOfNodesPerRowOrColumn = layout.getMaxNumberOfNodesPerRowOrColumn();
        }
        catch (Exception p) {
            maxNumberOfNodesPerRowOrColumn = Integer.MAX_VALUE;
        }  
        
        try {
            nodeComparator = layout.getNodeComparator();
        }
        catch (Exception p) {
            nodeComparator = IlvGridLayout.defaultNodeComparator;
        }  
        
    }

    /**
     * Copy constructor.
     * @param copy The property to copy.
     */
    public IlvGridLayoutGrapherProperty(IlvGridLayoutGrapherProperty copy) {
        super(copy);
        // Primitive fields are copied by value; nodeBoxInterface and nodeComparator are assigned
        // by reference, so the copy and the original share the same objects.
        layoutMode = copy.layoutMode;
        incrementalMode = copy.incrementalMode;
        globalHorizontalAlignment = copy.globalHorizontalAlignment;
        globalVerticalAlignment = copy.globalVerticalAlignment;
        horizontalGridOffset = copy.horizontalGridOffset;
        verticalGridOffset = copy.verticalGridOffset;
        topMargin = copy.topMargin;
        bottomMargin = copy.bottomMargin;
        leftMargin = copy.leftMargin;
        rightMargin = copy.rightMargin;
        nodeBoxInterface = copy.nodeBoxInterface;
        maxNumberOfNodesPerRowOrColumn = copy.maxNumberOfNodesPerRowOrColumn;
        nodeComparator = copy.nodeComparator;
    }

    /**
     * Constructor for persistence.
     */
    public IlvGridLayoutGrapherProperty(IlvInputStream is)
            throws IOException, IlvReadFileException {
        // Only IlvFieldNotFoundException is caught per field, so a stream written with omitted
        // defaults reads back those defaults, while other read errors propagate to the caller.
        super(is);
        try {
            // The mode is read as text and turned back into the int code by layoutModeFromString.
            layoutMode = IlvGridLayout.layoutModeFromString(is.readString("layoutMode"));
        }
        catch (IlvFieldNotFoundException exc) {
            layoutMode = 2;
        }

        try {
            incrementalMode = is.readBoolean("incrementalMode");
        }
        catch (IlvFieldNotFoundException exc) {
            incrementalMode = false;
        }

        try {
            globalHorizontalAlignment = AlignmentOptions.valueOf(is
                    .readString("horizontalAlignment"));
        }
        catch (IlvFieldNotFoundException exc) {
            globalHorizontalAlignment = 0;
        }

        try {
            globalVerticalAlignment = AlignmentOptions.valueOf(is
                    .readString("verticalAlignment"));
        }
        catch (IlvFieldNotFoundException exc) {
            globalVerticalAlignment = 0;
        }

        try {
            horizontalGridOffset = is.readFloat("horizontalGridOffset");
        }
        catch (IlvFieldNotFoundException exc) {
            horizontalGridOffset = 40.0F;
        }

        try {
            verticalGridOffset = is.readFloat("verticalGridOffset");
        }
        catch (IlvFieldNotFoundException exc) {
            verticalGridOffset = 40.0F;
        }
        
        try {
            topMargin = is.readFloat("topMargin");
        }
        catch (IlvFieldNotFoundException exc) {
            topMargin = 5.0F;
        }
        
        try {
            bottomMargin = is.readFloat("bottomMargin");
        }
        catch (IlvFieldNotFoundException exc) {
            bottomMargin = 5.0F;
        }
        
        try {
            leftMargin = is.readFloat("leftMargin");
        }
        catch (IlvFieldNotFoundException exc) {
            leftMargin = 5.0F;
        }
        
        try {
            rightMargin = is.readFloat("rightMargin");
        }
        catch (IlvFieldNotFoundException exc) {
            rightMargin = 5.0F;
        }
        
        try {
            // The cast requires the stored object to implement IlvNodeBoxInterface; any other type
            // raises ClassCastException, which is not caught here.
            nodeBoxInterface = (IlvNodeBoxInterface) is.readPersistentObject("nodeBoxInterface");
        }
        catch (IlvFieldNotFoundException exc) {
            nodeBoxInterface = IlvGridLayout.defaultNodeBoxInterface;
        }

        try {
            maxNumberOfNodesPerRowOrColumn = is.readInt("maxNumberOfNodesPerRowOrColumn");
        }
        catch (IlvFieldNotFoundException exc) {
            maxNumberOfNodesPerRowOrColumn = Integer.MAX_VALUE;
        }
        
        try {
            nodeComparator = (Comparator) is.readPersistentObject("nodeComparator");
            // A predefined comparator read from the stream is replaced by the comparator returned
            // from getReadComparator, so the field holds that object rather than the wrapper.
            if (nodeComparator instanceof IlvPredefinedNodeComparator)
                nodeComparator = ((IlvPredefinedNodeComparator) nodeComparator).getReadComparator();
        }
        catch (IlvFieldNotFoundException exc) {
            nodeComparator = IlvGridLayout.defaultNodeComparator;
        }
    }

    /**
     * Creates a copy of this property object.
     * @return The copy of this property object.
     */
    public IlvNamedProperty copy() {
        // The copy shares the node box interface and comparator objects with this property, as the
        // copy constructor assigns them by reference.
        return new IlvGridLayoutGrapherProperty(this);
    }

    /**
     * Indicates whether some of the properties are not equal to the default
     * ones.
     * @return <code>true</code> if some of the properties are not equal to the
     *         default ones;<code>false</code> otherwise.
     */
    public boolean isPersistent() {
        // Floats are compared exactly, so 40.0001 counts as non-default; the object fields count
        // as changed whenever they are any instance other than the IlvGridLayout defaults.
        if (super.isPersistent()) return true;
        if (layoutMode != 2) return true;
        if (incrementalMode) return true;
        if (globalHorizontalAlignment != 0) return true;
        if (globalVerticalAlignment != 0) return true;
        if (horizontalGridOffset != 40.0F)
            return true;
        if (verticalGridOffset != 40.0F)
            return true;
        if (topMargin != 5.0F)
            return true;
        if (bottomMargin != 5.0F)
            return true;
        if (leftMargin != 5.0F)
            return true;
        if (rightMargin != 5.0F)
            return true;
        if (nodeBoxInterface != IlvGridLayout.defaultNodeBoxInterface)
            return true;
        if (maxNumberOfNodesPerRowOrColumn != Integer.MAX_VALUE)
            return true;
        if (nodeComparator != IlvGridLayout.defaultNodeComparator)
            return true;
        return false;
    }

    /**
     * Persistence management.
     */
    public void write(IlvOutputStream os) throws IOException {
        super.write(os);
        // Each field is written when it differs from its default or when omitDefaults() is false;
        // for example, with omitDefaults() true and topMargin 5.0 the topMargin key is skipped and
        // the stream constructor restores 5.0.
        if (layoutMode != 2 || !omitDefaults())
            os.write("layoutMode", IlvGridLayout.layoutModeToString(layoutMode));
        if (incrementalMode || !omitDefaults())
            os.write("incrementalMode", incrementalMode);
        if (globalHorizontalAlignment != 0
                || !omitDefaults()) {
            os.write("horizontalAlignment", AlignmentOptions
                    .toString(globalHorizontalAlignment));
        }
        if (globalVerticalAlignment != 0
                || !omitDefaults()) {
            os.write("verticalAlignment", AlignmentOptions
                    .toString(globalVerticalAlignment));
        }
        if (horizontalGridOffset != 40.0F
                || !omitDefaults())
            os.write("horizontalGridOffset", horizontalGridOffset);
        if (verticalGridOffset != 40.0F
                || !omitDefaults())
            os.write("verticalGridOffset", verticalGridOffset);
        if (topMargin != 5.0F || !omitDefaults())
            os.write("topMargin", topMargin);
        if (bottomMargin != 5.0F || !omitDefaults())
            os.write("bottomMargin", bottomMargin);
        if (leftMargin != 5.0F || !omitDefaults())
            os.write("leftMargin", leftMargin);
        if (rightMargin != 5.0F || !omitDefaults())
            os.write("rightMargin", rightMargin);
        // Only a node box interface that implements IlvPersistentObject is written; any other
        // implementation is skipped even when non-default, and reading such a stream yields the
        // default node box interface.
        if (nodeBoxInterface instanceof IlvPersistentObject && 
                nodeBoxInterface != null && 
                (nodeBoxInterface != IlvGridLayout.defaultNodeBoxInterface || !omitDefaults()))
            os.write("nodeBoxInterface", (IlvPersistentObject) nodeBoxInterface);
        if (maxNumberOfNodesPerRowOrColumn != Integer.MAX_VALUE || !omitDefaults())
            os.write("maxNumberOfNodesPerRowOrColumn", maxNumberOfNodesPerRowOrColumn);
        // Same rule for the comparator: one that is not an IlvPersistentObject is never written
        // and reads back as IlvGridLayout.defaultNodeComparator.
        if ((nodeComparator != IlvGridLayout.defaultNodeComparator || !omitDefaults()) &&
             nodeComparator instanceof IlvPersistentObject)
            os.write("nodeComparator", (IlvPersistentObject) nodeComparator);
    }

    /**
     * Transfers this property to the specified layout.
     * @param layout The layout to which this property should be transferred.
     */
    public void transfer(IlvGraphLayout layout) {
        // A null layout is ignored entirely, including the superclass transfer.
        if (layout == null) return;
        super.transfer(layout);
        // The cast is outside any try, so a layout that is not an IlvGridLayout throws
        // ClassCastException after the superclass transfer has already run.
        IlvGridLayout rLayout = (IlvGridLayout) layout;
        // Setters run in field order, each in its own try, so a setter that rejects its value is
        // skipped silently and the later setters still apply.
        try {
            rLayout.setLayoutMode(layoutMode);
        }
        catch (Exception p) {}
        try {
            rLayout.setIncrementalMode(incrementalMode);
        }
        catch (Exception p) {}
        try {
            rLayout.setGlobalHorizontalAlignment(globalHorizontalAlignment);
        }
        catch (Exception p) {}
        try {
            rLayout.setGlobalVerticalAlignment(globalVerticalAlignment);
        }
        catch (Exception p) {}
        try {
            rLayout.setHorizontalGridOffset(horizontalGridOffset);
        }
        catch (Exception p) {}
        try {
            rLayout.setVerticalGridOffset(verticalGridOffset);
        }
        catch (Exception p) {}
        try {
            rLayout.setTopMargin(topMargin);
        }
        catch (Exception p) {}
        try {
            rLayout.setBottomMargin(bottomMargin);
        }
        catch (Exception p) {}
        try {
            rLayout.setLeftMargin(leftMargin);
        }
        catch (Exception p) {}
        try {
            rLayout.setRightMargin(rightMargin);
        }
        catch (Exception p) {}
        try {
            rLayout.setNodeBoxInterface(nodeBoxInterface);
        }
        catch (Exception p) {}
        try {
            rLayout.setMaxNumberOfNodesPerRowOrColumn(maxNumberOfNodesPerRowOrColumn);
        }
        catch (Exception p) {}
        try {
            rLayout.setNodeComparator(nodeComparator);
        }
        catch (Exception p) {}
    }

    /**
     * Cleans up the property.
     * @param grapher The grapher from which to remove all potential references.
     */
    public void dispose(IlvGrapherAdapter grapher) {
        // Only delegates to the superclass; this class adds no cleanup of its own.
        super.dispose(grapher);
    }
}
