package ilog.views.eclipse.graphlayout.runtime.grid;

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
 * This property for persistent storage and transfer keeps the state of
 * parameters for the class <code>IlvGridLayout</code>.
 * @see ilog.views.eclipse.graphlayout.runtime.grid.IlvGridLayout
 */
public class IlvGridLayoutNodeProperty extends IlvGraphLayoutNodeProperty {
    
    static final long serialVersionUID = 2272851156909189612L;

    private int horizontalAlignment;

    private int verticalAlignment;

    /**
     * Constructor.
     * @param name The name.
     * @param layout The layout whose parameters are stored.
     * @param node  The node whose parameters are stored.
     * @param copy Passed on to the superclass constructor.
     */
    public IlvGridLayoutNodeProperty(String name,
                                     IlvGridLayout layout,
                                     IlvGraphic node,
                                     boolean copy) {
        // The per-node alignments are read from the layout. An exception leaves 0, the same
        // default used by the stream constructor, isPersistent and write.
        super(name, layout, node, copy);
        try {
            horizontalAlignment = layout.getHorizontalAlignment(node);
        }
        catch (Exception p) {
            horizontalAlignment = 0;
        }

        try {
            verticalAlignment = layout.getVerticalAlignment(node);
        }
        catch (Exception p) {
            verticalAlignment = 0;
        }

    }

    /**
     * Copy constructor.
     * @param copy The property to copy.
     */
    public IlvGridLayoutNodeProperty(IlvGridLayoutNodeProperty copy) {
        super(copy);
        horizontalAlignment = copy.horizontalAlignment;
        // Only the two alignment values are added to what the superclass copy carries.
        verticalAlignment = copy.verticalAlignment;
    }

    /**
     * Constructor for persistence.
     */
    public IlvGridLayoutNodeProperty(IlvInputStream is)
            throws IOException, IlvReadFileException {
        // A missing key is normal when write omitted the default, and it yields 0. The keys are
        // the same alignment key strings the grapher property uses.
        super(is);

        try {
            horizontalAlignment = AlignmentOptions.valueOf(is
                    .readString("horizontalAlignment"));
        }
        catch (IlvFieldNotFoundException exc) {
            horizontalAlignment = 0;
        }

        try {
            verticalAlignment = AlignmentOptions.valueOf(is
                    .readString("verticalAlignment"));
        }
        catch (IlvFieldNotFoundException exc) {
            verticalAlignment = 0;
        }
    }

    /**
     * Creates a copy of this property object.
     * @return The copy of this property object.
     */
    public IlvNamedProperty copy() {
        return new IlvGridLayoutNodeProperty(this);
    }

    /**
     * Indicates whether some of the properties are not equal to the default
     * ones.
     * @return <code>true</code> if some of the properties are not equal to the
     *         default ones; <code>false</code> otherwise.
     */
    public boolean isPersistent() {
        if (super.isPersistent()) return true;
        // 0 is the alignment default. Only non-zero values make this property worth persisting.
        if (horizontalAlignment != 0) return true;
        if (verticalAlignment != 0) return true;
        return false;
    }

    /**
     * Persistence management.
     */
    public void write(IlvOutputStream os) throws IOException {
        super.write(os);
        // An alignment is written as its AlignmentOptions text, and only when it is non-zero or
        // defaults are not omitted.
        if (horizontalAlignment != 0
                || !omitDefaults()) {
            os.write("horizontalAlignment", AlignmentOptions
                    .toString(horizontalAlignment));
        }
        if (verticalAlignment != 0 || !omitDefaults()) {
            os.write("verticalAlignment", AlignmentOptions
                    .toString(verticalAlignment));
        }
    }

    /**
     * Transfers this property to the specified layout.
     * @param layout The layout to which the property should be transfered.
     * @param node The node to which the property should be transfered.
     */
    public void transfer(IlvGraphLayout layout, IlvGraphic node) {
        // A null layout is ignored. A non-grid layout fails at the cast. The node is passed to the
        // setters unchecked.
        if (layout == null) return;
        super.transfer(layout, node);
        IlvGridLayout rLayout = (IlvGridLayout) layout;
        // Each setter is guarded on its own, so a rejected horizontal value does not prevent
        // transferring the vertical one.
        try {
            rLayout.setHorizontalAlignment(node, horizontalAlignment);
        }
        catch (Exception p) {}
        try {
            rLayout.setVerticalAlignment(node, verticalAlignment);
        }
        catch (Exception p) {}
    }

    /**
     * Cleans up the property.
     * @param grapher The grapher referenced in the property to dispose of.
     */
    public void dispose(IlvGrapherAdapter grapher) {
        // This only delegates; no node-level references are held here.
        super.dispose(grapher);
    }
}
