package ilog.views.eclipse.graphlayout.runtime.link.shortlink;

import ilog.views.IlvGraphic;
import ilog.views.IlvNamedProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutNodeProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;
import ilog.views.eclipse.graphlayout.runtime.internalutil.ConnectorStyles;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * An implementation of IlvGraphLayoutNodeProperty that has properties to
 * store and transfer the settings of a IlvShortLinkLayout.
 * @see IlvShortLinkLayout
 */
public class IlvShortLinkLayoutNodeProperty extends IlvGraphLayoutNodeProperty
{
    static final long serialVersionUID = -2518461377892251167L;

	// Serialized fields
    
    private int connectorStyle;

    // End of serialized fields

    /**
     * Constructor.
     * @param name  The name of the property, will be stored together with the
     *              node instance in the hash table of IlvGrapherAdapter
     * @param layout
     *            The IlvShortLinkLayout whose settings shall be remembered/restored
     * @param node
     *            The graphic object whose settings shall be remembered/restored
     * @param omitDefaults
     */
    public IlvShortLinkLayoutNodeProperty(String name, IlvShortLinkLayout layout, IlvGraphic node,
            boolean omitDefaults)
    {
        // If the layout cannot report a connector style for this node, the field keeps the default
        // 0. That default must match the stream constructor, isPersistent and write.
        super(name, layout, node, omitDefaults);

        try
        {
            connectorStyle = layout.getConnectorStyle(node);
        }
        catch (Exception e)
        {
            connectorStyle = 0;
        }
    }

    /**
     * Copy constructor.
     */
    public IlvShortLinkLayoutNodeProperty(IlvShortLinkLayoutNodeProperty original)
    {
        super(original);
        this.connectorStyle = original.connectorStyle;
    }

    /**
     * Construct from input stream.
     */
    public IlvShortLinkLayoutNodeProperty(IlvInputStream in) throws IOException, IlvReadFileException
    {
        super(in);
        try
        {
            // The style is stored by name through ConnectorStyles. A missing field reads as the
            // default 0, while other read errors propagate.
            this.connectorStyle = ConnectorStyles.valueOf(in.readString("connectorStyle"));
        }
        catch (IlvFieldNotFoundException e)
        {
            this.connectorStyle = 0;
        }
    }


    @Override
    public IlvNamedProperty copy()
    {
        return new IlvShortLinkLayoutNodeProperty(this);
    }

    @Override
    public boolean isPersistent()
    {
        if (super.isPersistent())
            return true;

        if (connectorStyle != 0)
            return true;

        return false;
    }

    @Override
    public void write(IlvOutputStream out) throws IOException
    {
        super.write(out);

        // Skipped at its default when omitDefaults() is true. The stream constructor restores 0
        // when the field is absent.
        if (connectorStyle != 0 || !omitDefaults())
            out.write("connectorStyle", ConnectorStyles.toString(connectorStyle));
    }


    /**
     * A null layout is ignored. A layout that is not an IlvShortLinkLayout fails at the cast after
     * super.transfer has run, and a rejected style is ignored silently.
     */
    @Override
    public void transfer(IlvGraphLayout layout, IlvGraphic node)
    {
        if (layout == null)
            return;
        super.transfer(layout, node);

        IlvShortLinkLayout sll = (IlvShortLinkLayout)layout;

        try
        {
            sll.setConnectorStyle(node, connectorStyle);
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void dispose(IlvGrapherAdapter adapter)
    {
        super.dispose(adapter);
    }
}
