package ilog.views.eclipse.graphlayout.runtime.recursive;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.awt.geom.Rectangle2D;
import java.io.IOException;

/**
 * This class is responsible of correcting the subgraph node bounds after a
 * subgraph recursion in the order to scale a subgraph from reference layout
 * mode. This subgraph correction strategy centers the
 * subgraph in its node, but does not scale it.
 * It is valid only in the
 * case of the usage of a top-level graph model. For other cases, this
 * correction can be inherited from this class and adapted.
 */
public class IlvSubgraphCorrectionBarycenterFixed
        implements IlvSubgraphCorrectionInterface, IlvPersistentObject
{
    /**
     * Constructor.
     */
    public IlvSubgraphCorrectionBarycenterFixed() {
        super();
    }

    // --------------------------------------------------------------------------
    // IlvSubgraphCorrectionInterface
    // --------------------------------------------------------------------------

    /**
     * @see
     * ilog.views.eclipse.graphlayout.runtime.recursive.IlvSubgraphCorrectionInterface#correct(Object, IlvGraphLayout, IlvRect, boolean)
     */
    public void correct(Object master, IlvGraphLayout gl,
                        IlvRect theActualSubgraphNodeRect, boolean doGrid)
    {
        // centerInRect is private, so subclasses reach this centering through super.correct.
        centerInRect(master, gl, theActualSubgraphNodeRect, doGrid);
    }

    /**
     * Tries to center the bounding box of the subgraph composed of all its
     * associated nodes in the node reshaped.
     * The rectangle of the node reshaped remains unchanged.
     * @param master is the master node
     * @param gl is the standalone layout, before grid
     * @param theActualNodeRect is the node to correct
     * @param doGrid true if has to grid the result after layout
     */
    private void centerInRect(Object master,
                              IlvGraphLayout gl,
                              IlvRect theActualNodeRect,
                              boolean doGrid)
    {
        // A null master or rectangle leaves the subgraph untouched. gl itself must be non-null,
        // since it is dereferenced next.
        if (master == null || theActualNodeRect == null)
            return;
        // The parent of the layout's model is the model that holds the master node. The move below
        // keeps the subgraph size and centers it. For example, with x 100, width 200 and subgraph
        // width 80, the new x is 100 + 0.5 * 120 = 160. A subgraph wider than the rectangle gets a
        // negative offset and overhangs equally on both sides.
        final IlvGraphModel gm     = gl.getGraphModel().getParentModel();

        // No parent model available. Do nothing.
        if (gm == null)
            return;

        // Get the actual subgraph bounding box
        final Rectangle2D.Float actualBounds = gm.boundingBox(master);

        // Translate the subgraph (if available)
        gm.moveNode(master,
                theActualNodeRect.x + 0.5f * (theActualNodeRect.width - actualBounds.width),
                theActualNodeRect.y + 0.5f * (theActualNodeRect.height - actualBounds.height),
                doGrid);
    }

    // --------------------------------------------------------------------------
    // IlvPersistentObject
    // --------------------------------------------------------------------------

    /**
     * Constructor for persistence.
     * @param stream the stream to read from
     * @exception ilog.views.io.IlvReadFileException in case of read failed
     */
    public IlvSubgraphCorrectionBarycenterFixed(IlvInputStream stream)
            throws IlvReadFileException
    {
        // Nothing is read from the stream, which matches write, because this class holds no state.
        super();
    }

    /**
     * Writes the class to the file.
     * @param stream the stream to write to
     * @exception java.io.IOException in case of write failed
     */
    public void write(IlvOutputStream stream)
            throws IOException
    {
    }

}
