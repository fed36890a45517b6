/*
 * Records, as a named property of one node, whether that node is the starting node of a
 * topological mesh layout. The flag is taken from a layout, copied, read from or written to an Ilv
 * stream, and applied back through transfer, together with the parameters the base node property
 * handles. A true flag alone makes the property persistent and is always written.
 */
package ilog.views.eclipse.graphlayout.runtime.topologicalmesh;

import ilog.views.IlvGraphic;
import ilog.views.IlvNamedProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutNodeProperty;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * Holds the per-node topological mesh layout parameters as a named property, so they can be
 * stored with the node and applied back to an IlvTopologicalMeshLayout.
 */
public class IlvTopologicalMeshLayoutNodeProperty
    extends IlvGraphLayoutNodeProperty
{
    private boolean startingNode;

    public IlvTopologicalMeshLayoutNodeProperty(String                   name,
                                                IlvTopologicalMeshLayout layout,
                                                IlvGraphic               node,
                                                boolean                  omitDefaults)
    {
        // Once the base parameters are taken, the flag compares references: it is true only when
        // node is the very object the layout returns.
        super(name, layout, node, omitDefaults);

        // getStartingNode throws when no graph is attached or no node can be chosen.
        try { this.startingNode = (node == layout.getStartingNode()); } catch (Exception e) { this.startingNode = false; }
    }

    public IlvTopologicalMeshLayoutNodeProperty(IlvTopologicalMeshLayoutNodeProperty other)
    {
        super(other);
        this.startingNode = other.startingNode;
    }

    public IlvTopologicalMeshLayoutNodeProperty(IlvInputStream stream)
        throws IOException, IlvReadFileException
    {
        super(stream);

        // A stream without the field yields false.
        try { this.startingNode = stream.readBoolean("startingNode"); } catch (IlvFieldNotFoundException e) { this.startingNode = false; }
    }

    @Override
    public IlvNamedProperty copy()
    {
        return new IlvTopologicalMeshLayoutNodeProperty(this);
    }

    @Override
    public boolean isPersistent()
    {
        // false is the default, so only a true flag adds to persistence.
        return super.isPersistent() || this.startingNode;
    }

    @Override
    public void write(IlvOutputStream stream)
        throws IOException
    {
        super.write(stream);

        // The field is written when it is true or when defaults are kept.
        if (this.startingNode || !omitDefaults()) stream.write("startingNode", this.startingNode);
    }

    @Override
    public void transfer(IlvGraphLayout layout, IlvGraphic node)
    {
        // A null layout receives nothing, not even the base parameters.
        if (layout == null) return;

        // Any exception from the cast or from setStartingNode is ignored after the base parameters
        // have been transferred.
        super.transfer(layout, node);

        // Only a true flag is applied, so a node that was not the starting node never clears the
        // starting node of the layout.
        try { if (this.startingNode) ((IlvTopologicalMeshLayout) layout).setStartingNode(node); } catch (Exception e) {}
    }
}
