/*
 * Applies one level algorithm to each pair of adjacent levels through a sweep. In a forward sweep
 * each pair is handed to the algorithm's init and then run. Optionally the first level is
 * processed alone first, with a null upper level. Optionally a nested forward sweep restarts from
 * each processed level. A backward level pair raises a runtime error through the logging helper.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import ilog.views.eclipse.graphlayout.runtime.internalutil.LogResUtil;

final class HLevelAlgApplicator extends HLevelSweepAlgorithm
{
    private HLevelAlgorithm alg;
    private boolean iasc;
    private boolean applyOnFirstLevel;
    private boolean applyOnEveryLevel;

    HLevelAlgApplicator(HGraph graph, HLevelAlgorithm alg, boolean iasc)
    {
        this(graph, alg, iasc, false, false);
    }

    HLevelAlgApplicator(HGraph graph, HLevelAlgorithm alg, boolean iasc,
                        boolean applyOnFirstLevel, boolean reapplySweepingOnEveryLevel)
    {
        super.init(graph);
        this.alg = alg;
        this.iasc = iasc;
        this.applyOnFirstLevel = applyOnFirstLevel;
        this.applyOnEveryLevel = reapplySweepingOnEveryLevel;
    }
    
    @Override
    void clearGraph()
    {
        super.clearGraph();
        // Drops the algorithm along with the graph, so run cannot be used again afterwards.
        alg = null;
    }

    @Override
    public void run()
    {
        if (iasc) {
            sweepBackward();
        }
        else {
            sweepForward();
        }
    }

    @Override
    protected void initForwardFirstLevel(HLevel level)
    {
        if (applyOnFirstLevel) {
            alg.init(null, level);
            alg.run();
            if (applyOnEveryLevel) {
                sweepForward(level);
            }
        }
    }

    @Override
    protected final void treatForwardLevel(HLevel upper, HLevel lower)
    {
        alg.init(upper, lower);
        alg.run();
        if (applyOnEveryLevel) {
            sweepForward(lower);
        }
    }

    @Override
    protected final void treatBackwardLevel(HLevel upper, HLevel lower)
    {
        LogResUtil.logAndThrowRuntimeExc(IlvHierarchicalLayout.class, "graphlayout.expert.message.6058E"); //$NON-NLS-1$
    }
}
