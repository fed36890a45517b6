/*
 * Keeps the preferred length of one link for IlvUniformLengthEdgesLayout, so it can be saved with
 * the link and restored. The layout constructor reads layout.getPreferredLength(link), and write
 * stores the value under preferredLength. The stream constructor reads that name back, and
 * transfer gives the value to setPreferredLength for the link passed in. Defaults are omitted from
 * the stream by the same rule as for the grapher property.
 */
package ilog.views.eclipse.graphlayout.runtime.uniformlengthedges;

import ilog.views.IlvGraphic;
import ilog.views.IlvNamedProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutLinkProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * This property for persistent storage and transfer keeps the preferred
 * length of a link for the class <code>IlvUniformLengthEdgesLayout</code>.
 * The value -1 means that the link has no preferred length of its own.
 */
public class IlvUniformLengthEdgesLayoutLinkProperty extends IlvGraphLayoutLinkProperty {
    static final long serialVersionUID = 5533617290861730382L;

    /**
     * Compared with DEFAULT_PREFERRED_LENGTH by exact float equality in isPersistent and write.
     */
    private float preferredLength;

    /**
     * Constructor.
     * @param name The name.
     * @param layout The layout whose parameters are stored.
     * @param link The link whose parameters are stored.
     * @param withDefaults Passed on to the superclass constructor.
     */
    public IlvUniformLengthEdgesLayoutLinkProperty(String name,
                                                   IlvUniformLengthEdgesLayout layout,
                                                   IlvGraphic link,
                                                   boolean withDefaults) {
        super(name, layout, link, withDefaults);
        // withDefaults only reaches the superclass; the length is always read from the layout for
        // this link.
        preferredLength = layout.getPreferredLength(link);
    }

    /**
     * Copy constructor.
     * @param copy The property to copy.
     */
    public IlvUniformLengthEdgesLayoutLinkProperty(IlvUniformLengthEdgesLayoutLinkProperty copy) {
        super(copy);
        preferredLength = copy.preferredLength;
    }

    /**
     * Constructor for persistence. A missing field gives -1.
     */
    public IlvUniformLengthEdgesLayoutLinkProperty(IlvInputStream stream)
            throws IOException, IlvReadFileException {
        super(stream);
        try {
            // Only IlvFieldNotFoundException is caught, so any other read failure leaves the
            // constructor.
            preferredLength = stream.readFloat("preferredLength");
        } catch (IlvFieldNotFoundException e) {
            preferredLength = IlvUniformLengthEdgesLayout.DEFAULT_PREFERRED_LENGTH;
        }
    }

    @Override
    public IlvNamedProperty copy() {
        return new IlvUniformLengthEdgesLayoutLinkProperty(this);
    }

    @Override
    public boolean isPersistent() {
        if (super.isPersistent())
            return true;
        return preferredLength != IlvUniformLengthEdgesLayout.DEFAULT_PREFERRED_LENGTH;
    }

    @Override
    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        // A length equal to the default is left out when defaults are omitted, and reading then
        // gives the same default back. A non-default length, or omitDefaults() being false, writes
        // the field.
        if (preferredLength != IlvUniformLengthEdgesLayout.DEFAULT_PREFERRED_LENGTH || !omitDefaults())
            stream.write("preferredLength", preferredLength);
    }

    @Override
    public void transfer(IlvGraphLayout layout, IlvGraphic link) {
        if (layout == null)
            return;
        super.transfer(layout, link);
        // The cast and the setter share one try block, so a layout of another class or a rejected
        // length is dropped after super.transfer has already run.
        try {
            ((IlvUniformLengthEdgesLayout) layout).setPreferredLength(link, preferredLength);
        } catch (Exception e) {}
    }

    @Override
    public void dispose(IlvGrapherAdapter adapter) {
        super.dispose(adapter);
    }
}
