/*
 * Captures the per-link settings that a short-link layout keeps for one link: link style, origin
 * and destination point modes, and the two incremental reshape modes. Values are read from a
 * layout for a given link or from named stream fields. write saves them with defaults optionally
 * skipped, and transfer applies them back to a layout for a link. Each default literal (2, 0, 0,
 * 4, 0) appears in the getter fallback, the stream fallback, isPersistent and write, and all four
 * must agree.
 */
package ilog.views.eclipse.graphlayout.runtime.link.shortlink;

import ilog.views.IlvGraphic;
import ilog.views.IlvNamedProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutLinkProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;
import ilog.views.eclipse.graphlayout.runtime.internalutil.ConnectionPointModes;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LinkStyles;
import ilog.views.eclipse.graphlayout.runtime.internalutil.ReshapeModes;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * An implementation of IlvGraphLayoutLinkProperty that has properties to
 * store and transfer the settings of a IlvShortLinkLayout.
 * @see IlvShortLinkLayout
 */
public class IlvShortLinkLayoutLinkProperty extends IlvGraphLayoutLinkProperty
{
    /**
     * Fixed id for Java serialization; changing it makes instances serialized under the old value
     * fail to deserialize.
     */
    static final long serialVersionUID = -2518461377892251167L;
    // Serialized fields

    private int linkStyle;
    /**
     * Both point modes are int codes stored as names through ConnectionPointModes, with 0 as the
     * default.
     */
    private int originPointMode;
    private int destinationPointMode;
    /**
     * The unmodified-link reshape mode defaults to 4 and the modified one defaults to 0. Both are
     * stored as names through ReshapeModes.
     */
    private int incrementalUnmodifiedLinkReshapeMode;
    private int incrementalModifiedLinkReshapeMode;

    // End of serialized fields

    /**
     * Constructor.
     * @param name The name of the property, will be stored together with the
     *             link instance in the hash table of IlvGrapherAdapter
     * @param layout The IlvShortLinkLayout whose settings shall be remembered/restored
     * @param link The graphic object whose settings shall be remembered/restored
     * @param omitDefaults
     */
    public IlvShortLinkLayoutLinkProperty(String name, IlvShortLinkLayout layout, IlvGraphic link,
    		boolean omitDefaults)
    {
        // The base class receives the name, layout, link and omitDefaults before the per-link
        // values are queried for that link.
        super(name, layout, link, omitDefaults);


        // Each getter has its own guard; an exception leaves the default for that setting only.
        // The default link style is 2.
        try
        {
            linkStyle = layout.getLinkStyle(link);
        }
        catch (Exception e)
        {
            linkStyle = 2;
        }

        try
        {
            originPointMode = layout.getOriginPointMode(link);
        }
        catch (Exception e)
        {
            originPointMode = 0;
        }

        try
        {
            destinationPointMode = layout.getDestinationPointMode(link);
        }
        catch (Exception e)
        {
            destinationPointMode = 0;
        }

        try
        {
            incrementalUnmodifiedLinkReshapeMode = layout.getIncrementalUnmodifiedLinkReshapeMode(link);
        }
        catch (Exception e)
        {
            incrementalUnmodifiedLinkReshapeMode = 4;
        }

        try
        {
            incrementalModifiedLinkReshapeMode = layout.getIncrementalModifiedLinkReshapeMode(link);
        }
        catch (Exception e)
        {
            incrementalModifiedLinkReshapeMode = 0;
        }
    }

    /**
     * Copy constructor.
     */
    public IlvShortLinkLayoutLinkProperty(IlvShortLinkLayoutLinkProperty original)
    {
        // Copies all five int settings after the base copy; no object references are shared at
        // this level.
        super(original);
        this.linkStyle = original.linkStyle;
        this.originPointMode = original.originPointMode;
        this.destinationPointMode = original.destinationPointMode;
        this.incrementalUnmodifiedLinkReshapeMode = original.incrementalUnmodifiedLinkReshapeMode;
        this.incrementalModifiedLinkReshapeMode = original.incrementalModifiedLinkReshapeMode;
    }

    /**
     * Construct from input stream.
     */
    public IlvShortLinkLayoutLinkProperty(IlvInputStream in) throws IOException, IlvReadFileException
    {
        // Each field is read by name, and a missing field falls back to its default. Other read
        // failures leave the constructor as IOException or IlvReadFileException.
        super(in);
        try
        {
            // LinkStyles.valueOf reverses the LinkStyles.toString used in write, turning the
            // stored name back into the int code.
            this.linkStyle = LinkStyles.valueOf(in.readString("linkStyle"));
        }
        catch (IlvFieldNotFoundException e)
        {
            this.linkStyle = 2;
        }

        try
        {
            this.originPointMode = ConnectionPointModes.valueOf(in.readString("originPointMode"));
        }
        catch (IlvFieldNotFoundException e)
        {
            this.originPointMode = 0;
        }

        try
        {
            this.destinationPointMode = ConnectionPointModes.valueOf(in.readString("destinationPointMode"));
        }
        catch (IlvFieldNotFoundException e)
        {
            this.destinationPointMode = 0;
        }
        
        
        try 
        {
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
        // The copy is built by the copy constructor, so it holds the same five values.
        return new IlvShortLinkLayoutLinkProperty(this);
    }

    @Override
    public boolean isPersistent()
    {
        // Returns false only when the base is not persistent and all five settings equal their
        // defaults. Example: originPointMode = 1 with everything else default returns true at that
        // check.
        if (super.isPersistent())
            return true;

        if (linkStyle != 2)
            return true;

        if (originPointMode != 0)
            return true;

        if (destinationPointMode != 0)
            return true;

        if (incrementalUnmodifiedLinkReshapeMode != 4)
            return true;

        if (incrementalModifiedLinkReshapeMode != 0)
            return true;

        return false;
    }

    @Override
    public void write(IlvOutputStream out) throws IOException
    {
        super.write(out);
        // Example: with omitDefaults() true and linkStyle = 2 nothing is written, and on read the
        // missing field becomes 2 again. With omitting off, all five settings are written.
        if (linkStyle != 2 || !omitDefaults())
            out.write("linkStyle", LinkStyles.toString(linkStyle));
        if (originPointMode != 0 || !omitDefaults())
            out.write("originPointMode", ConnectionPointModes.toString(originPointMode));
        if (destinationPointMode != 0 || !omitDefaults())
            out.write("destinationPointMode", ConnectionPointModes.toString(destinationPointMode));
        if (incrementalUnmodifiedLinkReshapeMode != 4 || !omitDefaults())
            out.write("incrementalUnmodifiedLinkReshapeMode", ReshapeModes.toString(incrementalUnmodifiedLinkReshapeMode));
        if (incrementalModifiedLinkReshapeMode != 0 || !omitDefaults())
            out.write("incrementalModifiedLinkReshapeMode", ReshapeModes.toString(incrementalModifiedLinkReshapeMode));
    }


    @Override
    public void transfer(IlvGraphLayout layout, IlvGraphic link)
    {
        // A null layout returns early, so nothing is applied to the link.
        if (layout == null)
            return;
        super.transfer(layout, link);

        // The cast happens after the base transfer. A layout of another type raises
        // ClassCastException here, which is not caught.
        IlvShortLinkLayout sll = (IlvShortLinkLayout)layout;

        // Each per-link setter is isolated and swallows its exception, so one rejected value does
        // not stop the rest from being applied.
        try
        {
            sll.setLinkStyle(link, linkStyle);
        }
        catch (Exception e)
        {
        }
        try
        {
            sll.setOriginPointMode(link, originPointMode);
        }
        catch (Exception e)
        {
        }
        try
        {
            sll.setDestinationPointMode(link, destinationPointMode);
        }
        catch (Exception e)
        {
        }
        try
        {
            sll.setIncrementalUnmodifiedLinkReshapeMode(link, incrementalUnmodifiedLinkReshapeMode);
        }
        catch (Exception e)
        {
        }
        try
        {
            sll.setIncrementalModifiedLinkReshapeMode(link, incrementalModifiedLinkReshapeMode);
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
