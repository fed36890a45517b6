/*
 * Extends the generic layout report with two values the layout fills during a run. The final
 * package-private setters let only code of this package write them, and public getters read them.
 * Both stay 0 until set.
 */
package ilog.views.eclipse.graphlayout.runtime.uniformlengthedges;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutReport;

/**
 * The report of the Uniform Length Edges layout: besides the code, the number
 * of iterations done and the largest move of a node in the last iteration.
 */
public class IlvUniformLengthEdgesLayoutReport extends IlvGraphLayoutReport {

    private int numberOfIterations;

    private float maxMovement;

    /**
     * Creates a report.
     */
    protected IlvUniformLengthEdgesLayoutReport() {
        super();
    }

    final void setNumberOfIterations(int iterations) {
        numberOfIterations = iterations;
    }

    /**
     * Returns the number of iterations done by the last layout.
     */
    public int getNumberOfIterations() {
        return numberOfIterations;
    }

    /**
     * Final, like setNumberOfIterations, so subclasses cannot change how the value is stored.
     */
    final void setMaxMovement(float movement) {
        maxMovement = movement;
    }

    /**
     * Returns the largest move of a node in the last iteration.
     */
    public float getMaxMovement() {
        return maxMovement;
    }
}
