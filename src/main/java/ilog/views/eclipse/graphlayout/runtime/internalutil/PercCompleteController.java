package ilog.views.eclipse.graphlayout.runtime.internalutil;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;

/**
 * Utility class to help layout algorithms notify (@see IlvGraphLayout)
 * the percentage of completion.
 */
public final class PercCompleteController {

	private int stepEstimation; // number of step in which to divide the layout.
	private int stepIndex; // index of the current step.
	private float basePercentage; // base for the percentage: this value remain
									// the same between points.
	private float stepWeight; // increment to add to the next current percentage
								// base when incrementing the number of points.
	private int pointEstimation; // number of points in the current step.
	private int points; // current number of points in the current step.

	/**
	 * Constructs and initializes an instance of the PercCompleteController
	 * class.
	 */
	public PercCompleteController() {
		init();
	}

	/**
	 * Resets this PercCompleteController.
	 * <p>
	 * The data is used by the PercCompleteController to calculate the
	 * percentage of completion to send through the increasePercentageComplete()
	 * method of the IlvGraphLayout class.
	 */
	public void init() {
		this.stepEstimation = 0;
		this.stepIndex = 0;
		this.basePercentage = 0;
		this.stepWeight = 0;
		this.pointEstimation = 0;
		this.points = 0;
	}

	/**
	 * Use increasePercentageComplete in the IlvGraphLayout passed to
	 * give the notification of percentage complete.
	 * 
	 * @param layout
	 *            The layout to notify.
	 */
	public void notifyPercentageComplete(IlvGraphLayout layout) {
		// Reports the base plus the completed fraction of the current step's weight, truncated to
		// int. E.g. base 40, weight 20, 5 of 10 points gives 50.
		layout.increasePercentageComplete((int) (basePercentage + stepWeight
											* points / pointEstimation));
	}

	/**
	 * Set the number of step estimated (can be called dynamically, but stepIndex
	 * can't be greater than stepEstimation).
	 * 
	 * @param i
	 *            <br>
	 *            The step estimation.
	 */
	public void setStepEstimation(int i) {
		if (i > 0) {
			// Rescales the accumulated base to the new step count; stepWeight is not adjusted.
			// E.g. base 50 with 2 steps becomes 25 when set to 4. Zero or negative i is ignored.
			basePercentage *= (float) stepEstimation / i;
			stepEstimation = i;
		}
	}

	/**
	 * Increment the step estimation.
	 * 
	 * @param i
	 *            <br>
	 *            The number to add to the step estimation.
	 */
	public void incrementStepEstimation(int i) {
		setStepEstimation(stepEstimation + i);
	}

	/**
	 * Set the number of points estimated (can be called dynamically, but points
	 * can't be greater than pointEstimation).
	 * 
	 * @param i
	 *            The estimated number of points
	 */
	public void setPointEstimation(int i) {
		pointEstimation = i;
	}

	/**
	 * Increments the number of points estimated in the current step.
	 * 
	 * @param i
	 *            The number of points to add to the points estimation
	 */
	public void incrementPointEstimation(int i) {
		pointEstimation += i;
	}

	/**
	 * Inform the PercCompleteController that a new step is been done.
	 * 
	 * @param stepAge
	 *            The share of the percentage taken by the step
	 * @param pointEst
	 *            The number of points estimated for the step
	 * @param last
	 *            Set this to true if this is the last step (i.e.: we are done
	 *            putting points)
	 */
	public void startStep(float stepAge, int pointEst, boolean last) {
		stepIndex++;
		// The finished step's full weight joins the base, however many of its points were added.
		basePercentage += stepWeight;
		// A non-final step beyond the estimate grows it by one, which also shrinks the base
		// proportionally.
		if (!last && stepIndex >= stepEstimation) {// you should call
													// startFinalStep instead
			setStepEstimation(stepEstimation + 1);
		}
		stepWeight = stepAge;
		setPointEstimation(pointEst);
		// Resetting points makes the new step start exactly at its base.
		points = 0;
	}

	/**
	 * Inform the PercCompleteController that a new step is been done.
	 * 
	 * @param stepAge
	 *            The share of the percentage taken by the step
	 * @param pointEst
	 *            The number of points estimated for the step
	 */
	public void startStep(float stepAge, int pointEst) {
		startStep(stepAge, pointEst, false);
	}

	/**
	 * Inform the PercCompleteController that a new step is been done. The step
	 * is the last, so the step estimation is not increased.
	 * 
	 * @param stepAge
	 *            The share of the percentage taken by the step
	 * @param pointEst
	 *            The number of points estimated for the step
	 */
	public void startFinalStep(float stepAge, int pointEst) {
		startStep(stepAge, pointEst, true);
	}

	/**
	 * If the layout must be stopped, the PercCompleteController should be
	 * updated with this information.
	 */
	public void stopAll() {
		stepIndex++;
		// stepWeight is not cleared, so a later startStep adds it to the base again.
		basePercentage += stepWeight;// note: stopAll always adds the weight
										// of the current step
	}

	/**
	 * The number of points done in the current step.
	 * 
	 * @param i
	 *            The number of points to add.
	 */
	public void addPoints(int i) {
		points += i;
		// Clamping keeps the current step from reporting more than its weight.
		if (points > pointEstimation) {
			points = pointEstimation;
		}
	}

	public int getPoints() {
		return points;
	}

}
