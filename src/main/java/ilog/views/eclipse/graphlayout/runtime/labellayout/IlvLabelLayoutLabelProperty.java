package ilog.views.eclipse.graphlayout.runtime.labellayout;

import ilog.views.IlvGraphic;
import ilog.views.IlvNamedProperty;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * This class is used to persist some settings related to a single graphic.
 */
public class IlvLabelLayoutLabelProperty
    extends IlvNamedProperty
{
    static final long serialVersionUID = -2801984245883920181L;

    private transient IlvLabelLayout layout;
    private transient boolean omitDefaultValues;
    private transient boolean written;

    /**
     * Creates a label layout property.
     * @param name the name of the property
     * @param layout the label layout this property is for
     * @param graphic the graphic this property is for
     * @param save whether all properties should be saved. If
     * {@code save} is {@code true}, all properties are saved.
     * If it is {@code false}, default values are omitted.
     */
    public IlvLabelLayoutLabelProperty(String name,
                                       IlvLabelLayout layout,
                                       IlvGraphic graphic,
                                       boolean save) {
        super(name);
        this.layout = layout;
        // The flag is stored inverted: save true means nothing is omitted, which also makes
        // isPersistent return true.
        this.omitDefaultValues = !save;
        this.written = false;
    }
    public IlvLabelLayoutLabelProperty(IlvLabelLayoutLabelProperty property)
    {
        super(property);
        this.layout = property.layout;
        this.omitDefaultValues = property.omitDefaultValues;
        this.written = property.written;
    }
    public IlvLabelLayoutLabelProperty(IlvInputStream readFile) throws IOException,
                                                                       IlvReadFileException
    {
        super(readFile);
        // A property read from a stream has no layout and never omits defaults, so it is always
        // persistent.
        layout = null;
        omitDefaultValues = false;
        written = false;
    }
    protected IlvLabelLayout getLayout()
    {
        return layout;
    }
    protected boolean omitDefaults()
    {
        return omitDefaultValues;
    }
    public IlvNamedProperty copy()
    {
        return new IlvLabelLayoutLabelProperty(this);
    }
    /**
     * Persistence depends only on the save flag given at creation; no individual value is tested
     * here.
     */
    public boolean isPersistent()
    {
        if (!omitDefaults())
            return true;
        return false;
    }
    /**
     * Compares this property's written toggle with that of the same-named property on obj. Returns
     * false for a null graphic, a missing property, or when that property is this instance itself.
     */
    protected boolean isWritten(IlvGraphic obj)
    {
        if (obj == null)
            return false;
        IlvLabelLayoutLabelProperty prop = (IlvLabelLayoutLabelProperty)obj.getNamedProperty(getName());
        if (prop == null)
            return false;
        if (prop == this)
            return false;
        return written == prop.written;
    }
    public void write(IlvOutputStream file) throws IOException
    {
        super.write(file);
        // Each write flips the flag, so two properties written the same number of times report
        // equal states in isWritten.
        written = !written;
    }

    public void transfer(IlvLabelLayout layout, IlvGraphic grapher) {
        if (layout == null)
            return;
    }

    public void dispose(IlvDefaultLabelingModel model) {
    }
}
