/*
 * Captures the link style and spring constant of a spring embedder layout, on top of the base
 * layout properties, so they can be copied, written to a stream, read back and applied to a layout
 * again. Values come from the layout at construction, from another instance, or from named stream
 * fields. When a getter throws or a field is missing, the value falls back to the straight-line
 * style and a spring constant of 12. isPersistent and write treat those two values as defaults,
 * and transfer pushes the stored values onto an IlvSpringEmbedderLayout.
 */
package ilog.views.eclipse.graphlayout.runtime.springembedder;

import ilog.views.IlvNamedProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutGrapherProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LinkStyles;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * Class that contains the subset of persistent properties of the APP
 * <code>IlvSpringEmbedderLayout</code> class.
 * <p>
 * Not all properties of <code>IlvSpringEmbedderLayout</code> make sense for
 * persistence.
 */
public class IlvSpringEmbedderLayoutGrapherProperty extends IlvGraphLayoutGrapherProperty {
    static final long serialVersionUID = -3225246063238223779L;

    private int linkStyle;
    private float springConstant;

    /**
     * Constructor. Suitable for use by subclasses.
     */
    public IlvSpringEmbedderLayoutGrapherProperty(String name,
                                                  IlvSpringEmbedderLayout layout,
                                                  boolean recordDefaultVals) {

        super(name, layout, recordDefaultVals);

        // A getter that throws leaves the default straight-line style rather than failing
        // construction.
        try {
            linkStyle = layout.getLinkStyle();
        } catch (Exception exc) {
            linkStyle = IlvSpringEmbedderLayout.STRAIGHT_LINE_STYLE;
        }
        try {
            // The same fallback applies here, with a spring constant of 12.0.
            springConstant = layout.getSpringConstant();
        } catch (Exception exc) {
            springConstant = 12.0F;
        }
    }

    /**
     * Copy constructor.
     */
    public IlvSpringEmbedderLayoutGrapherProperty(IlvSpringEmbedderLayoutGrapherProperty prop) {

        super(prop);

        linkStyle = prop.linkStyle;
        springConstant = prop.springConstant;
    }

    /**
     * Constructor that reads the instance from an input stream.
     */
    public IlvSpringEmbedderLayoutGrapherProperty(IlvInputStream input) throws IOException,
                                                                        IlvReadFileException {
        super(input);

        try {
            // The link style is stored as a string and mapped back to its int constant through
            // LinkStyles. A stream without the field gets the default style.
            linkStyle = LinkStyles.valueOf(input.readString("linkStyle"));
        } catch (IlvFieldNotFoundException exc) {
            linkStyle = IlvSpringEmbedderLayout.STRAIGHT_LINE_STYLE;
        }
        try {
            // A missing field yields 12.0, which is the same value that write skips under
            // omitDefaults().
            springConstant = input.readFloat("springConstant");
        } catch (IlvFieldNotFoundException exc) {
            springConstant = 12.0F;
        }
    }

    @Override
    public IlvNamedProperty copy() {
        return new IlvSpringEmbedderLayoutGrapherProperty(this);
    }

    @Override
    public boolean isPersistent() {
        if (super.isPersistent()) {
            return true;
        }

        // Either field differing from its default makes the property worth saving. For example, a
        // spring constant of 10.0 returns true even when the base class returns false.
        if (linkStyle != IlvSpringEmbedderLayout.STRAIGHT_LINE_STYLE) {
            return true;
        }
        if (springConstant != 12.0F) {
            return true;
        }

        return false;
    }

    @Override
    public void write(IlvOutputStream output) throws IOException {
        super.write(output);

        // When omitDefaults() is true, a straight-line style is not written, and the reading
        // constructor restores it through its IlvFieldNotFoundException fallback.
        if (linkStyle != IlvSpringEmbedderLayout.STRAIGHT_LINE_STYLE || !omitDefaults()) {
            output.write("linkStyle", LinkStyles.toString(linkStyle));
        }
        if (springConstant != 12.0F || !omitDefaults()) {
            output.write("springConstant", springConstant);
        }
    }

    @Override
    public void transfer(IlvGraphLayout layout) {
        if (layout == null) {
            return;
        }

        super.transfer(layout);

        // The cast expects a spring embedder layout. Any other type throws ClassCastException
        // after super.transfer has already run.
        IlvSpringEmbedderLayout spring = (IlvSpringEmbedderLayout) layout;

        // Each setter is wrapped separately, so a rejected link style does not stop the spring
        // constant from being applied.
        try {
            spring.setLinkStyle(linkStyle);
        } catch (Exception exc) {

        }
        try {
            spring.setSpringConstant(springConstant);
        } catch (Exception exc) {

        }
    }

    @Override
    public void dispose(IlvGrapherAdapter adapter) {
        super.dispose(adapter);
    }
}
