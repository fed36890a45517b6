/*
 * Stores the per-node settings of a bus layout: whether the node is the bus, its index and its
 * vertical alignment. Values come from a layout and node, from another property, or from a stream.
 * The defaults false, -1 and 3 are used when a getter throws or a stream field is missing. write
 * and isPersistent use the same defaults to decide what to emit, and transfer applies the values
 * to an IlvBusLayout for a given node.
 */
package ilog.views.eclipse.graphlayout.runtime.bus;

import ilog.views.IlvGraphic;
import ilog.views.IlvNamedProperty;
import ilog.views.IlvPolyPointsInterface;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutNodeProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;
import ilog.views.eclipse.graphlayout.runtime.internalutil.AlignmentOptions;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

public class IlvBusLayoutNodeProperty
    extends IlvGraphLayoutNodeProperty
{
    static final long serialVersionUID = 2242922329015925988L;
    
    private boolean bus;
    private int index;
    private int verticalAlignment;


    /**
     * Each value is read in its own try, so one failing getter resets only its field.
     */
    public IlvBusLayoutNodeProperty(String        name,
                                    IlvBusLayout  layout,
                                    IlvGraphic    node,
                                    boolean       omitDefaults)
    {
        super(name, layout, node, omitDefaults);
        
        // True only when this node is the same object that getBus() returns; equality of content
        // is not enough.
        try { this.bus = (node == layout.getBus()); } catch (Exception e) { this.bus = false; }
        try { this.index = layout.getIndex(node); } catch (Exception e) { this.index = -1; }
        try { this.verticalAlignment = layout.getVerticalAlignment(node); } catch (Exception e) { this.verticalAlignment = 3; }
    }
    

    public IlvBusLayoutNodeProperty(IlvBusLayoutNodeProperty other)
    {
        super(other);
        this.bus = other.bus;
        this.index = other.index;
        this.verticalAlignment = other.verticalAlignment;
    }
    

    /**
     * Only a missing field is caught and replaced by its default; other read or parse errors
     * propagate.
     */
    public IlvBusLayoutNodeProperty(IlvInputStream stream)
        throws IOException, IlvReadFileException
    {
        super(stream);

        // Read all fields
        try { this.bus = stream.readBoolean("bus"); } catch (IlvFieldNotFoundException e) { this.bus = false; }
        try { this.index = stream.readInt("index"); } catch (IlvFieldNotFoundException e) { this.index = -1; }
        // The alignment is read as a name and turned back into its int code, matching the string
        // write produces.
        try { this.verticalAlignment = AlignmentOptions.valueOf(stream.readString("verticalAlignment")); } catch (IlvFieldNotFoundException e) { this.verticalAlignment = 3; }
    }


    /**
     * NamedProperty implementation.
     * @see ilog.views.IlvNamedProperty
     */
    @Override
    public IlvNamedProperty copy()
    {
        return new IlvBusLayoutNodeProperty(this);
    }
    
    
    /**
     * @see ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutNodeProperty#isPersistent()
     */
    @Override
    public boolean isPersistent()
    {
        // True when the superclass is persistent or any of the three values differs from false, -1
        // or 3.
        if (super.isPersistent()) return true;
        if (this.bus) return true;
        if (this.index != -1) return true;
        if (this.verticalAlignment != 3) return true;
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
        super.write(stream);

        // A value is written when it differs from its default or when omitDefaults() is false.
        if (this.bus || !omitDefaults()) stream.write("bus", this.bus);
        if ((this.index != -1) || !omitDefaults()) stream.write("index", this.index);
        if ((this.verticalAlignment != 3) || !omitDefaults()) stream.write("verticalAlignment", AlignmentOptions.toString(this.verticalAlignment));
    }
    
    // Javadoc is inherited
    @Override
    public void transfer(IlvGraphLayout layout, IlvGraphic node)
    {
        if (layout == null) return;
        
        super.transfer(layout, node);
        
        IlvBusLayout busLayout = (IlvBusLayout) layout;
        // setBus is called only when the flag is true, so a false flag never clears an existing
        // bus. A node that is not an IlvPolyPointsInterface fails the cast, and that error is
        // caught and skipped like any other.
        try { if (this.bus) busLayout.setBus((IlvPolyPointsInterface)node); } catch (Exception e) {}
        // The index is passed on even when it is the default -1.
        try { busLayout.setIndex(node, this.index); } catch (Exception e) {}
        try { busLayout.setVerticalAlignment(node, this.verticalAlignment); } catch (Exception e) {}
    }


    // Javadoc is inherited
    @Override
    public void dispose(IlvGrapherAdapter adapter)
    {
        // Delegates to the superclass; there is nothing node-specific to release.
        super.dispose(adapter);
    }
}
