package ilog.views.eclipse.graphlayout.runtime.hierarchical;

/**
 * The share of the whole progress, in percent, taken by each step of the
 * hierarchical layout. The graphs of one hierarchy share one instance.
 */
final class HPercentages {

    /**
     * Share of each step. The indexes are: 0 loading, 1 intergraph links,
     * 2 leveling, 3 building the levels, 4 relative position constraints,
     * 5 (unused), 6 crossing reduction, 7 to 9 (unused), 10 node placement,
     * 11 (unused), 12 connectors, 13 to 15 (unused), 16 orthogonal routing,
     * 17 (unused), 18 link optimization, 19 east-west ports, 20 east-west
     * routing, 21 final coordinates, 22 moving the nodes, 23 routing the
     * links.
     */
    final float[] stepPercentages = {
        8f, 2f, 12f, 5f, 3f, 0f, 20f, 0f, 0f, 0f,
        15f, 0f, 5f, 0f, 0f, 0f, 5f, 0f, 5f, 2f,
        3f, 2f, 6f, 7f
    };
}
