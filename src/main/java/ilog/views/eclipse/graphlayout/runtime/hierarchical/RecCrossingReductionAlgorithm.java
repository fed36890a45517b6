/*
 * Runs crossing reduction depth first over a tree of nested graphs. Each graph is reduced and
 * cleared before its subgraphs, taken from its graph iterator, are processed the same way.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

/**
 * Runs the crossing reduction on a graph and on all its nested subgraphs.
 * Graphs with swim lanes use the crossing reduction that keeps the nodes of
 * a lane together.
 */
final class RecCrossingReductionAlgorithm extends HGraphAlgorithm {

    RecCrossingReductionAlgorithm(HGraph graph) {
        init(graph);
    }

    @Override
    public void run() {
        reduce(getGraph());
    }

    private void reduce(HGraph graph) {
        CrossingReductionAlgorithm algorithm;
        if (graph.hasSwimLanes()) {
            algorithm = new CrossRedSwimLaneAlgorithm(graph);
        } else {
            algorithm = new CrossingReductionAlgorithm(graph);
        }
        algorithm.run();
        // This runs before recursing, so each graph's algorithm is finished and cleared before any
        // of its subgraphs gets its own algorithm.
        algorithm.clearGraph();
        HGraphIterator it = graph.graphIterator();
        while (it.hasNext()) {
            reduce(it.next());
        }
    }
}
