package ilog.views.eclipse.graphlayout.runtime.tree;

import ilog.views.IlvGraphic;
import ilog.views.IlvNamedProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutNodeProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;
import ilog.views.eclipse.graphlayout.runtime.internalutil.AlignmentOptions;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * The <code>IlvTreeLayoutNodeProperty</code> class stores properties of a node supported by the
 * IlvTreeLayout algorithm so that they can be set every time this algorithm is applied
 * on a model.
 */
public class IlvTreeLayoutNodeProperty
    extends IlvGraphLayoutNodeProperty {

    /**
     * A marker field to be able to read previous properties.
     */
    static final long serialVersionUID = 4461764449158199120L;

    /**
     * Defaults, shared by both constructors, isPersistent and write, are -1 for rootPreference,
     * the four margins and childAlignment, 0 for alignment, false for isRoot and null for the
     * three graphics.
     */
    private int rootPreference;
    private int alignment;
    private float eastSubtreeBlockMargin;
    private float westSubtreeBlockMargin;
    private float northSubtreeBlockMargin;
    private float southSubtreeBlockMargin;
    private int childAlignment;
    private boolean isRoot;
    private IlvGraphic eastNeighbor;
    private IlvGraphic westNeighbor;
    private IlvGraphic associateParent;

    /**
     * Constructs an instance of <code>IlvTreeLayoutNodeProperty</code>.
     * @param name the name of the property, for example a style name
     * @param layout the layout from which to get the attribute values
     * @param node the node of the graph to associate property with
     * @param doSave if <code>true</code> the values of the attributes of the
     * node are stored in the property. If <code>false</code>, the current values are not stored in
     * the property.
     */
    public IlvTreeLayoutNodeProperty(String name,
                                     IlvTreeLayout layout,
                                     IlvGraphic node,
                                     boolean doSave) {
        super(name, layout, node, doSave);
        // Each getter has its own try, so a failure on one attribute resets only that attribute to
        // its default and the rest are still read.
        try {
            rootPreference = layout.getRootPreference(node);
        } catch (Exception e) {
            rootPreference = -1;
        }
        try {
            alignment = layout.getAlignment(node);
        } catch (Exception e) {
            alignment = 0;
        }
        try {
            eastSubtreeBlockMargin = layout.getEastSubtreeBlockMargin(node);
        } catch (Exception e) {
            eastSubtreeBlockMargin = -1.0F;
        }
        try {
            westSubtreeBlockMargin = layout.getWestSubtreeBlockMargin(node);
        } catch (Exception e) {
            westSubtreeBlockMargin = -1.0F;
        }
        try {
            northSubtreeBlockMargin = layout.getNorthSubtreeBlockMargin(node);
        } catch (Exception e) {
            northSubtreeBlockMargin = -1.0F;
        }
        try {
            southSubtreeBlockMargin = layout.getSouthSubtreeBlockMargin(node);
        } catch (Exception e) {
            southSubtreeBlockMargin = -1.0F;
        }
        try {
            childAlignment = layout.getChildAlignment(node);
        } catch (Exception e) {
            childAlignment = -1;
        }
        try {
            // isRoot is true only when the node is in the layout's specifiedRoots collection.
            isRoot = layout.specifiedRoots.contains(node);
        } catch (Exception e) {
            isRoot = false;
        }
        // These three getters have no try, so their exceptions propagate. A result that is not an
        // IlvGraphic is stored as null.
        Object eastNeighbor = layout.getEastNeighbor(node);
        if (eastNeighbor instanceof IlvGraphic) {
            this.eastNeighbor = (IlvGraphic) eastNeighbor;
        } else
            this.eastNeighbor = null;

        Object westNeighbor = layout.getWestNeighbor(node);
        if (westNeighbor instanceof IlvGraphic) {
            this.westNeighbor = (IlvGraphic) westNeighbor;
        } else
            this.westNeighbor = null;

        Object associateParent = layout.getAssociateParent(node);
        if (associateParent instanceof IlvGraphic) {
            this.associateParent = (IlvGraphic) associateParent;
        } else
            this.associateParent = null;
    }

    /**
     * Constructs an instance of <code>IlvTreeLayoutNodeProperty</code>.
     * @param n the property to copy
     */
    public IlvTreeLayoutNodeProperty(IlvTreeLayoutNodeProperty n) {
        super(n);

        this.rootPreference = n.rootPreference;
        this.alignment = n.alignment;
        this.eastSubtreeBlockMargin = n.eastSubtreeBlockMargin;
        this.westSubtreeBlockMargin = n.westSubtreeBlockMargin;
        this.northSubtreeBlockMargin = n.northSubtreeBlockMargin;
        this.southSubtreeBlockMargin = n.southSubtreeBlockMargin;
        this.childAlignment = n.childAlignment;
        this.isRoot = n.isRoot;
        this.eastNeighbor = n.eastNeighbor;
        this.westNeighbor = n.westNeighbor;
        this.associateParent = n.associateParent;
    }

    /**
     * Constructs an IlvTreeLayoutNodeProperty object by reading
     * from an input stream.
     * Used by the IlvInputStream.readObject method.
     * @param stream the input stream
     * @throws java.io.IOException if an I/O error occurs while reading the stream
     * @throws ilog.views.io.IlvReadFileException exception thrown when the file read does no
     * longer fits the current
     * version of JViews Framework: for example, if some classes to
     * instantiate cannot be found or if some required fields are missing.
     */
    public IlvTreeLayoutNodeProperty(IlvInputStream stream)
        throws IOException, IlvReadFileException {
        // Every field is optional in the stream. A missing one gets the same default used above,
        // so output written with omitted defaults reads back unchanged.
        super(stream);

        try {
            rootPreference = stream.readInt("rootPreference");
        } catch (IlvFieldNotFoundException e) {
            rootPreference = -1;
        }
        try {
            alignment = AlignmentOptions.valueOf(stream.readString("alignment"));
        } catch (IlvFieldNotFoundException e) {
            alignment = 0;
        }
        try {
            eastSubtreeBlockMargin = stream.readFloat("eastSubtreeBlockMargin");
        } catch (IlvFieldNotFoundException e) {
            eastSubtreeBlockMargin = -1.0F;
        }
        try {
            westSubtreeBlockMargin = stream.readFloat("westSubtreeBlockMargin");
        } catch (IlvFieldNotFoundException e) {
            westSubtreeBlockMargin = -1.0F;
        }
        try {
            northSubtreeBlockMargin = stream.readFloat("northSubtreeBlockMargin");
        } catch (IlvFieldNotFoundException e) {
            northSubtreeBlockMargin = -1.0F;
        }
        try {
            southSubtreeBlockMargin = stream.readFloat("southSubtreeBlockMargin");
        } catch (IlvFieldNotFoundException e) {
            southSubtreeBlockMargin = -1.0F;
        }
        try {
            childAlignment = AlignmentOptions.valueOf(stream.readString("childAlignment"));
        } catch (IlvFieldNotFoundException e) {
            childAlignment = -1;
        }
        try {
            isRoot = stream.readBoolean("isRoot");
        } catch (IlvFieldNotFoundException e) {
            isRoot = false;
        }
        try {
            // The cast throws ClassCastException if the stored object is not an IlvGraphic.
            eastNeighbor = (IlvGraphic)stream.readObject("eastNeighbor");
        } catch (IlvFieldNotFoundException e) {
            eastNeighbor = null;
        }
        try {
            westNeighbor = (IlvGraphic)stream.readObject("westNeighbor");
        } catch (IlvFieldNotFoundException e) {
            westNeighbor = null;
        }
        try {
            // Stored under the key "assocParent", not the field name. write uses the same key, and
            // both must change together.
            associateParent = (IlvGraphic)stream.readObject("assocParent");
        } catch (IlvFieldNotFoundException e) {
            associateParent = null;
        }
    }

    /**
     * Returns a copy of the property.
     */
    @Override
    public IlvNamedProperty copy() {
        return new IlvTreeLayoutNodeProperty(this);
    }

    /**
     * Returns <code>true</code> if the values stored in this property
     * must be saved when the model is saved.
     */
    @Override
    public boolean isPersistent() {
        // Each check matches a field that write emits when it differs from its default. Any new
        // field needs both a check here and a branch there.
        if (super.isPersistent())
            return true;

        if (rootPreference != -1)
            return true;
        if (alignment != 0)
            return true;
        if (eastSubtreeBlockMargin != -1.0F)
            return true;
        if (westSubtreeBlockMargin != -1.0F)
            return true;
        if (northSubtreeBlockMargin != -1.0F)
            return true;
        if (southSubtreeBlockMargin != -1.0F)
            return true;
        if (childAlignment != -1)
            return true;
        if (isRoot)
            return true;
        if (eastNeighbor != null)
            return true;
        if (westNeighbor != null)
            return true;
        if (associateParent != null)
            return true;
        return false;
    }

    /**
     * Writes the property to the output stream.
     * <p>
     * Don't call this method directly. Use the
     * <code>IlvOutputStream.write</code> or <code>IlvOutputStream.writeObject</code> method
     * to serialize objects.
     * <p>
     * You may want to override this method in order to write specific
     * information.
     * @param stream the output stream
     * @throws java.io.IOException the exception thrown if an I/O error occurs
     * while writing the stream
     */
    @Override
    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);

        if (rootPreference != -1
            || !omitDefaults())
            stream.write("rootPreference", rootPreference);
        if (alignment != 0 || !omitDefaults())
            stream.write("alignment", AlignmentOptions.toString(alignment));
        if (eastSubtreeBlockMargin != -1.0F
            || !omitDefaults())
            stream.write("eastSubtreeBlockMargin", eastSubtreeBlockMargin);
        if (westSubtreeBlockMargin != -1.0F
            || !omitDefaults())
            stream.write("westSubtreeBlockMargin", westSubtreeBlockMargin);
        if (northSubtreeBlockMargin != -1.0F
            || !omitDefaults())
            stream.write("northSubtreeBlockMargin", northSubtreeBlockMargin);
        if (southSubtreeBlockMargin != -1.0F
            || !omitDefaults())
            stream.write("southSubtreeBlockMargin", southSubtreeBlockMargin);
        if (childAlignment != -1
            || !omitDefaults())
            stream.write("childAlignment", AlignmentOptions.toString(childAlignment));
        if (isRoot || !omitDefaults())
            stream.write("isRoot", isRoot);
        // Neighbors are written only when isWritten accepts them. Otherwise the reference is left
        // out and reads back as null.
        if (eastNeighbor != null && isWritten(eastNeighbor)) {
            stream.write("eastNeighbor", eastNeighbor);
        }
        if (westNeighbor != null && isWritten(westNeighbor)) {
            stream.write("westNeighbor", westNeighbor);
        }
        // Null is never written. The reader maps an absent field to null.
        if (associateParent != null) {
            stream.write("assocParent", associateParent);
        }
    }

    /**
     * Transfers the properties to the layout.
     * @param layout the layout
     * @param objectFrom the node
     */
    @Override
    public void transfer(IlvGraphLayout layout, IlvGraphic objectFrom) {
        if (layout == null)
            return;

        super.transfer(layout, objectFrom);
        // This cast is outside any try, so a layout that is not an IlvTreeLayout throws
        // ClassCastException after the superclass transfer has run.
        IlvTreeLayout algo = (IlvTreeLayout) layout;

        // setRoot is called only when isRoot is true. A false value leaves any existing root
        // setting untouched.
        try {
            if (isRoot) {
                algo.setRoot(objectFrom);
            }
        } catch (Exception e) {}
        // Each setter has its own try, so one rejected value does not stop the other attributes
        // from being transferred.
        try {
            algo.setRootPreference(objectFrom, rootPreference);
        } catch (Exception e) {}
        try {
            algo.setAlignment(objectFrom, alignment);
        } catch (Exception e) {}
        try {
            algo.setEastSubtreeBlockMargin(objectFrom, eastSubtreeBlockMargin);
        } catch (Exception e) {}
        try {
            algo.setWestSubtreeBlockMargin(objectFrom, westSubtreeBlockMargin);
        } catch (Exception e) {}
        try {
            algo.setNorthSubtreeBlockMargin(objectFrom, northSubtreeBlockMargin);
        } catch (Exception e) {}
        try {
            algo.setSouthSubtreeBlockMargin(objectFrom, southSubtreeBlockMargin);
        } catch (Exception e) {}
        try {
            algo.setChildAlignment(objectFrom, childAlignment);
        } catch (Exception e) {}
        // The neighbor and associate calls have no try, and their exceptions propagate. The stored
        // graphic is passed first and this node second.
        if (eastNeighbor != null) {
            algo.setEastWestNeighboring(eastNeighbor, objectFrom);
        }
        if (westNeighbor != null) {
            algo.setWestEastNeighboring(westNeighbor, objectFrom);
        }
        if (associateParent != null) {
            algo.addAssociate(associateParent, objectFrom);
        }
    }

    /**
     * Disposes this object.
     * @param adapter the grapher adapter
     */
    @Override
    public void dispose(IlvGrapherAdapter adapter) {
        super.dispose(adapter);
    }
}
