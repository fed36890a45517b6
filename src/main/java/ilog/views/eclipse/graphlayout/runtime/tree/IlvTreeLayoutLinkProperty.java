package ilog.views.eclipse.graphlayout.runtime.tree;

import ilog.views.IlvGraphic;
import ilog.views.IlvNamedProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutLinkProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LinkStyles;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * The <code>IlvTreeLayoutLinkProperty</code> class stores properties of a link supported by the
 * IlvTreeLayout algorithm so that they can be set every time this algorithm is applied
 * on a model.
 */
public class IlvTreeLayoutLinkProperty
    extends IlvGraphLayoutLinkProperty {

    /**
     * A marker field to be able to read previous properties.
     */
    static final long serialVersionUID = 4461764449158200457L;

    /**
     * Link style handed to the layout on transfer. The value 1 is the default: it is used when the
     * style cannot be read and is left out when saving.
     */
    private int linkStyle;

    /**
     * Constructs an instance of <code>IlvTreeLayoutLinkProperty</code>.
     * @param name the name of the property, for example a style name
     * @param layout the layout from which to get the attribute values
     * @param link the link of the graph to associate property with
     * @param doSave if <code>true</code> the values of the attributes of the
     * link are stored in the property. If <code>false</code>, the current values are not stored in
     * the property.
     */
    public IlvTreeLayoutLinkProperty(String name,
                                     IlvTreeLayout layout,
                                     IlvGraphic link,
                                     boolean doSave) {
        super(name, layout, link, doSave);
        // Any failure reading the style from the layout falls back to the default 1, so the
        // property can still be built.
        try {
            linkStyle = layout.getLinkStyle(link);
        } catch (Exception e) {
            linkStyle = 1;
        }
    }

    /**
     * Constructs an instance of <code>IlvTreeLayoutLinkProperty</code>.
     * @param p the property to copy
     */
    public IlvTreeLayoutLinkProperty(IlvTreeLayoutLinkProperty p) {
        super(p);
        this.linkStyle = p.linkStyle;
    }

    /**
     * Constructs an IlvTreeLayoutLinkProperty object by reading
     * from an input stream.
     * Used by the <code>IlvInputStream.readObject</code> method.
     * @param stream the input stream
     * @throws java.io.IOException if an I/O error occurs while reading the stream
     * @throws ilog.views.io.IlvReadFileException exception thrown when the file read does no
     * longer fits the current
     * version of JViews Framework: for example, if some classes to
     * instantiate cannot be found or if some required fields are missing.
     */
    public IlvTreeLayoutLinkProperty(IlvInputStream stream)
        throws IOException, IlvReadFileException {
        super(stream);
        try {
            // A missing field, as in files saved with defaults omitted, gives the default 1.
            linkStyle = LinkStyles.valueOf(stream.readString("linkStyle"));
        } catch (IlvFieldNotFoundException e) {
            linkStyle = 1;
        }
    }

    /**
     * Returns a copy of the property.
     */
    @Override
    public IlvNamedProperty copy() {
        return new IlvTreeLayoutLinkProperty(this);
    }

    /**
     * Returns <code>true</code> if the values stored in this property
     * must be saved when the model is saved.
     */
    @Override
    public boolean isPersistent() {
        // Must agree with write: the style counts as data to save only when it differs from the
        // default 1.
        if (super.isPersistent())
            return true;
        if (linkStyle != 1)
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
        // Skipping the default is lossless because the reading constructor restores 1 when the
        // field is absent.
        if (linkStyle != 1 || !omitDefaults())
            stream.write("linkStyle", LinkStyles.toString(linkStyle));
    }

    /**
     * Transfers the properties to the layout.
     * @param layout the layout
     * @param objectFrom the link
     */
    @Override
    public void transfer(IlvGraphLayout layout, IlvGraphic objectFrom) {
        // A null layout makes transfer do nothing, including the superclass transfer.
        if (layout == null)
            return;

        super.transfer(layout, objectFrom);
        // This cast is outside the try, so a layout that is not an IlvTreeLayout throws
        // ClassCastException.
        IlvTreeLayout algo = (IlvTreeLayout) layout;
        // A failure setting the style is ignored. The superclass transfer already applied stays in
        // effect.
        try {
            algo.setLinkStyle(objectFrom, linkStyle);
        } catch (Exception e) {}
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
