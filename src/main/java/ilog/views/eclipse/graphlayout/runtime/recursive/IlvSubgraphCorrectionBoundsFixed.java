package ilog.views.eclipse.graphlayout.runtime.recursive;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * This class is responsible of correcting the subgraph node bounds after a
 * subgraph recursion in the order to scale a subgraph from reference layout
 * mode. Unlike the default correction, this correction reshapes the graphic
 * to the given bounds if the parent model is a grapher adapter with graphics. In other
 * cases, the default behavior is inherited.
 */
public class IlvSubgraphCorrectionBoundsFixed
        extends IlvSubgraphCorrectionBarycenterFixed
{
    /**
     * Constructor.
     */
    public IlvSubgraphCorrectionBoundsFixed() {
        super();
    }

    /**
     * @see ilog.views.eclipse.graphlayout.runtime.recursive.IlvSubgraphCorrectionInterface#correct(Object, IlvGraphLayout, IlvRect, boolean)
     */
    public void correct(Object master, IlvGraphLayout gl,
                        IlvRect theActualSubgraphNodeRect, boolean doGrid)
    {
        // A null master or rectangle leaves the node unchanged, as in the base class.
        if (master == null || theActualSubgraphNodeRect == null)
            return;
        // The master node lives in the parent of the layout's graph model, not in the subgraph
        // model.
        final IlvGraphModel    gm         = gl.getGraphModel().getParentModel();

        // No parent model available. Do nothing.
        if (gm == null)
            return;
        // Grapher adapter with graphic. Reshape the node.
        else if (gm instanceof IlvGrapherAdapter && master instanceof IlvGraphic){
            // This branch runs only when the parent is a grapher adapter and the master is an
            // IlvGraphic. Every other combination falls back to centering without scaling.
            final IlvGrapherAdapter ga         = (IlvGrapherAdapter)gm;
            // In coordinates mode 2, apply the inverse reference transformation
            if (ga.getCoordinatesMode() == 2)
                ga.getReferenceTransformer().inverse(theActualSubgraphNodeRect);
            final IlvManager       m          = (IlvManager)ga.getGrapher();
            // Unlike the base class, this reshapes the node to the whole rectangle, so both its
            // position and its size may change.
            m.reshapeObject((IlvGraphic) master,
                    theActualSubgraphNodeRect, doGrid);
        }
        // Otherwise, default behavior.
        else
            super.correct(master, gl, theActualSubgraphNodeRect, doGrid);
    }

    // --------------------------------------------------------------------------
    // IlvPersistentObject
    // --------------------------------------------------------------------------

    /**
     * Constructor for persistence.
     * @param stream the stream to read from
     * @exception ilog.views.io.IlvReadFileException in case of read failed
     */
    public IlvSubgraphCorrectionBoundsFixed(IlvInputStream stream)
            throws IlvReadFileException
    {
        // No state is added by this class, so persistence is delegated unchanged.
        super(stream);
    }

    /**
     * Writes the class to the file.
     * @param stream the stream to write to
     * @exception java.io.IOException in case of write failed
     */
    public void write(IlvOutputStream stream)
            throws IOException
    {
        // Delegating keeps the written format identical to the base class, which the stream
        // constructor relies on.
        super.write(stream);
    }

}
