package ilog.views.eclipse.graphlayout.runtime.uniformlengthedges;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutException;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutReport;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LogResUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.genericgrapher.IlvAbstractGraph;
import ilog.views.eclipse.graphlayout.runtime.internalutil.genericgrapher.IlvAbstractLink;
import ilog.views.eclipse.graphlayout.runtime.internalutil.genericgrapher.IlvAbstractNode;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Random;

/**
 * Uniform length edges layout working on an abstract graph. Fixed nodes and
 * preferred link lengths are taken from the original layout.
 */
final class IlvMultipoleULELayout extends IlvUniformLengthEdgesLayout {

    /**
     * Source of the fixed flags and preferred lengths returned by this layout.
     */
    private IlvUniformLengthEdgesLayout originalLayout;
    private IlvAbstractGraph abstractGraph;
    private IlvMultipoleULEAlgorithm algorithm2;

    private static final int DEFAULT_ITERATIONS = 1;
    private static final float SCALE_FACTOR = 1.5f;
    private static final boolean FLAG_DEFAULT = false;

    IlvMultipoleULELayout(IlvUniformLengthEdgesLayout originalLayout) {
        super();
        if (originalLayout == null) {
            LogResUtil.logAndThrowIllegalArgExc(IlvUniformLengthEdgesLayout.class, "graphlayout.expert.message.6762E"); //$NON-NLS-1$
        }
        this.originalLayout = originalLayout;
    }

    @Override
    IlvULEAlgorithm createAlgorithm() {
        // This is the only place algorithm2 is set; setMultipoleDisabled needs it to be non-null.
        algorithm2 = new IlvMultipoleULEAlgorithm(this);
        return algorithm2;
    }

    /**
     * Disables or enables the multipole layout scheme. The scheme is enabled
     * again when the next layout run ends.
     * @param disabled Whether the scheme is disabled for the next layout run.
     */
    void setMultipoleDisabled(boolean disabled) {
        // The flag lasts for one run only, because doLayout resets it in a finally block.
        algorithm2.disabled = disabled;
    }

    /**
     * Delegates to the original layout. For abstract nodes, the original
     * object of the node is passed.
     */
    @Override
    public boolean isFixed(Object object) {
        if (object instanceof IlvAbstractNode){
            object = ((IlvAbstractNode)object).getOriginalObject();
        }
        return originalLayout.isFixed(object);
    }

    /**
     * Delegates to the original layout. For abstract links, the original
     * object of the link is passed; an abstract link without original object
     * gets -1.
     */
    @Override
    public float getPreferredLength(Object object){
        if (object instanceof IlvAbstractLink){
            object =  ((IlvAbstractLink) object).getOriginalObject();
            if (object == null) {
                // There is no original object to pass to the original layout.
                return -1.0f;
            }
        }
        return originalLayout.getPreferredLength(object);
    }

    public IlvGraphLayoutReport performLayout(IlvAbstractGraph abstractGraph,
                                              boolean incremental,
                                              boolean attachGraphModel)
                 throws IlvGraphLayoutException {
        // Read back by the algorithm's init() to build the link neighbourhoods. The run always
        // passes true, whatever incremental holds.
        this.abstractGraph = abstractGraph;
        return super.performLayout(true, attachGraphModel);
    }
    
    private static class IlvMultipoleULEAlgorithm extends IlvULEAlgorithm {

        private ArrayList[] linkNodeLists;
        private float[] forceX;
        private float[] forceY;
        /**
         * Set back to this default after every doLayout, even one that fails.
         */
        private boolean disabled = FLAG_DEFAULT;

        public IlvMultipoleULEAlgorithm(IlvMultipoleULELayout ule) {
            super(ule);
        }

        /**
         * Overrides
         * {@link ilog.views.eclipse.graphlayout.runtime.uniformlengthedges.IlvULEAlgorithm#detach()}.
         * It adds the deletion of some data structures.
         */
        @Override
        public void detach() {
            // Dropped so that the next initializeDataStructures allocates them again.
            forceX = forceY = null;
            super.detach();
        }

        /**
         * Overrides the protected
         * {@link ilog.views.eclipse.graphlayout.runtime.uniformlengthedges.IlvULEAlgorithm#initializeDataStructures()}
         * . It adds the allocation or the reset of the force arrays.
         */
        @Override
        protected void initializeDataStructures() throws IlvGraphLayoutException {
            super.initializeDataStructures();
            if (!disabled) {
                int nodesCount = _topologicalData.getNumberOfNodes();
                // The arrays are reused and zeroed when the node count is unchanged, and
                // reallocated otherwise. While the scheme is disabled they are left untouched, but
                // computeNodeForces then never reads them.
                boolean recreate = forceX == null || nodesCount != forceX.length;
                if (!recreate) {
                    for (int i = 0; i < nodesCount; i++) {
                        forceX[i] = forceY[i] = 0f;
                    }
                } else {
                    forceX = new float[nodesCount];
                    forceY = new float[nodesCount];
                }
            }
        }

        /**
         * Initializes the algorithm for the top level original graph. Precisely
         * it means that the
         * {@link #collectLinkNeighbourhoods(ilog.views.eclipse.graphlayout.runtime.internalutil.genericgrapher.IlvAbstractGraph)}
         * is executed. At the end of the layout process, the
         * <code>clean()</code> method will be called, so the array list
         * of neighbourhood will be deleted.
         */
        @Override
        public void init() throws IlvGraphLayoutException {
            super.init();
            if (!disabled) {
                IlvMultipoleULELayout ule2 = (IlvMultipoleULELayout) getOriginalUle();
                IlvAbstractGraph topLevelGraph = ule2.abstractGraph;
                // This is null when the graph-based performLayout was not used. linkNodeLists then
                // stays null and the inherited force computation runs.
                if (topLevelGraph != null) {
                    collectLinkNeighbourhoods(topLevelGraph);
                }
            }
        }

        @Override
        protected void clean() {
            super.clean();
            linkNodeLists = null;
        }

        @Override
        protected int getPreprocessingMode() {
            return 12;
        }

        /**
         * Overrides of
         * {@link ilog.views.eclipse.graphlayout.runtime.uniformlengthedges.IlvULEAlgorithm#doLayout(boolean)}.
         * It covers the original <code>doLayout</code> method in order to set
         * things according to the disabled multipole scheme.
         */
        @Override
        protected void doLayout(boolean useNodeSizes) throws IlvGraphLayoutException {
            if (!disabled) {
                // When the scheme is enabled, positions are rescaled by 1.5 before every run.
                _positionData.rescale(SCALE_FACTOR);
            }
            try {
                super.doLayout(useNodeSizes);
            } finally {
                // In a finally block so that a failed run still re-enables the scheme.
                disabled = FLAG_DEFAULT;
            }
        }

        /**
         *  Collects, for each link of the given graph, the integer IDs of its
         *  two end nodes together with their planets and moons. No lists are
         *  kept if the graph has fewer than 3 nodes or fewer than 3 links, or
         *  if a list gets larger than 30% of the nodes of the graph model.
         * @param abstractGraph original graph
         */
        private void collectLinkNeighbourhoods(IlvAbstractGraph abstractGraph) {
            // Init
            int nodesCount = abstractGraph.getNodesCount();
            int linksCount = abstractGraph.getLinksCount();
            // The 30% limit is taken from the node count of the graph model, not of the abstract
            // graph. With 100 model nodes, a list of 31 IDs discards all lists.
            int flatNodesCount = _ule.getGraphModel().getNodesCount();
            // A null value makes computeNodeForces fall back to the inherited computation.
            if (linksCount < 3 || nodesCount < 3) {
                linkNodeLists = null;
                return;
            }

            // Generate lists
            linkNodeLists = new ArrayList[linksCount];
            int linkIdx = 0;
            for (Enumeration links = abstractGraph.getLinks(); links
                    .hasMoreElements();) {
                IlvAbstractLink absLink = (IlvAbstractLink) links.nextElement();
                ArrayList neighbours = new ArrayList();
                // One list per link, stored in the order the links are enumerated.
                linkNodeLists[linkIdx++] = neighbours;
                addHierarchyIds(neighbours, abstractGraph
                        .getFrom(absLink));
                addHierarchyIds(neighbours, abstractGraph
                        .getTo(absLink));

                // Check if too many neighbours
                if (neighbours.size() > flatNodesCount * 0.3) {
                    // All lists are discarded, not only this one, so computeNodeForces falls back
                    // entirely.
                    linkNodeLists = null;
                    return;
                }
            }
        }

        /**
         *  Adds the integer IDs of the given node and its children to the
         *  given list.
         * @param array input list
         * @param absNode input node to add
         */
        private void addHierarchyIds(ArrayList array, IlvAbstractNode absNode) {
            // The stored IDs are those of the target objects, not of the nodes passed in.
            absNode = (IlvAbstractNode) absNode.getTargetObject();
            // A node reached twice gives a repeated ID. Such pairs are skipped by the u != v test
            // in computeNodeForces.
            array.add(Integer.valueOf(_layoutData.getIntIdentifier(absNode)));
            ArrayList planets = IlvGraphCoarseningAlgo.getPlanets(absNode);
            if (planets != null) {
                for (Iterator idPlanets = planets.iterator(); idPlanets
                        .hasNext();) {
                    IlvSolarSystemNode planet = (IlvSolarSystemNode) idPlanets
                            .next();
                    array.add(Integer.valueOf(_layoutData
                            .getIntIdentifier(planet)));
                    ArrayList moons = IlvGraphCoarseningAlgo.getMoons(planet);
                    if (moons != null) {
                        for (Iterator idMoons = moons.iterator(); idMoons
                                .hasNext();) {
                            IlvSolarSystemNode moon = (IlvSolarSystemNode) idMoons
                                    .next();
                            array.add(Integer.valueOf(_layoutData
                                    .getIntIdentifier(moon)));
                        }
                    }
                }
            }
        }

        /**
         * Local repulsion between nodes of the same link. No
         * repulsion for other nodes.
         */
        @Override
        protected void computeNodeForces(float L, float Leq,
                float sigma,
                boolean useNodeSize,
                Random randomGenerator) {
            // Used when neighbourhoods could not be collected or the scheme is disabled for this
            // run.
            if (linkNodeLists == null || disabled) {
                super.computeNodeForces(L, Leq, sigma, useNodeSize, randomGenerator);
                return;
            }

            float sumDx = 0, sumDy = 0;
            float deltaX = 0, deltaY = 0;
            double deltaXY2 = 0, deltaXY = 0, dist_ij = 0;
            // The repulsion strength is a third of Leq. A value of zero or less switches repulsion
            // off and keeps only the force sums.
            float Leq_r = Leq / 3f; // !!! TUNING !!!
            float L_i_j = L;
            float sigma2 = 2 * sigma;
            int nodesCount = _topologicalData.getNumberOfNodes();

            // Force computing
            for (int i = 0; i < nodesCount; i++) {
                // Forces restart from zero on each call, but _vectNodesDx/Dy are added to, not
                // reset.
                forceX[i] = forceY[i] = 0;
            }
            float[] vertexPosX = _positionData.getVectNodesPositionX();
            float[] vertexPosY = _positionData.getVectNodesPositionY();

            int linksCount = linkNodeLists.length;
            for (int i = 0; i < linksCount; i++) {
                ArrayList idList = linkNodeLists[i];
                // A null list counts as empty.
                int neighbourCount = (idList == null ? 0 : idList.size());
                for (int k = 0; k < neighbourCount; k++) {
                    // Every ordered pair of IDs is visited, so a list of 4 IDs gives 12 pairs.
                    // Each unordered pair therefore gets its repulsion twice.
                    int u = (Integer) idList.get(k);
                    // A node that appears in several lists sums its force over all of them.
                    sumDx = forceX[u];
                    sumDy = forceY[u];
                    for (int l = 0; l < neighbourCount; l++) {
                        int v = (Integer) idList.get(l);

                        if (u != v) {
                            deltaX = vertexPosX[u] - vertexPosX[v];
                            deltaY = vertexPosY[u] - vertexPosY[v];
                            deltaXY2 = deltaX * deltaX + deltaY * deltaY;

                            if (Leq_r > 0) {
                                // Repulsion
                                deltaXY = Math.sqrt(deltaXY2);
                                // Keeps the division below finite when two nodes coincide.
                                deltaXY = (deltaXY == 0 ? 0.0001 : deltaXY);
                                // With node sizes, the contact distance grows by both half
                                // diagonals.
                                if (useNodeSize) {
                                    // In case of existing node sizes take them into account
                                    L_i_j = L + _vectHalfNodeDiag[u]
                                            + _vectHalfNodeDiag[v];
                                }
                                dist_ij = L_i_j;
                                // The displacement length is Leq_r*(dist - delta). With L=30,
                                // Leq=9 and delta=10, each node moves 3*20=60.
                                if (deltaXY < dist_ij) {
                                    float step = (float) (Leq_r * ((dist_ij - deltaXY) / deltaXY)); // !!! TUNING !!!
                                    float dx = step * deltaX;
                                    float dy = step * deltaY;
                                    _vectNodesDx[u] += dx;
                                    _vectNodesDy[u] += dy;
                                    _vectNodesDx[v] -= dx;
                                    _vectNodesDy[v] -= dy;
                                }
                            }

                            // Simplified force computing
                            if (deltaXY2 <= 9.999999682655225e-21) {
                                sumDx += getRandomValue(sigma2, randomGenerator);
                                sumDy += getRandomValue(sigma2, randomGenerator);

                                // !!! TUNING !!!
                                sumDx += deltaX / 3;
                                sumDy += deltaY / 3;
                            } else {
                                // This force has magnitude 1/delta, so a neighbour at distance 2
                                // adds 0.5.
                                sumDx += deltaX / deltaXY2;
                                sumDy += deltaY / deltaXY2;
                            }
                            forceX[u] = sumDx;
                            forceY[u] = sumDy;
                        }
                    }
                }
            }

            // Movements computing
            float fXi = 0, fYi = 0; // !!! TUNING !!!
            double fX2plusfY2 = 0;
            for (int i = 0; i < nodesCount; i++) {
                fXi = forceX[i];
                fYi = forceY[i];
                fX2plusfY2 = fXi * fXi + fYi * fYi;
                // A node with no net force gets a random step.
                if (fX2plusfY2 <= 9.999999682655225e-21) {
                    _vectNodesDx[i] += getRandomValue(sigma2, randomGenerator);
                    _vectNodesDy[i] += getRandomValue(sigma2, randomGenerator);
                } else {
                    // Dividing by half the norm gives each node a step of length 2 along its
                    // force. For example, force (3,4) gives (1.2,1.6).
                    double norm = Math.sqrt(fX2plusfY2) / 2.0;// !!! TUNING !!!
                    if ( norm > 9.999999682655225e-21) {
                        _vectNodesDx[i] += fXi / norm;
                        _vectNodesDy[i] += fYi / norm;
                    }
                }
            }
            // Reports a layout step once the displacements of this call are complete.
            _ule.callLayoutStepPerformedIfNeeded();
        }
    }
}
