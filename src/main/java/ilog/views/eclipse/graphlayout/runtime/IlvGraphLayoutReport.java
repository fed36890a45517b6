/*
 * Holds the results of one layout run: a status code, a completion percentage and start and end
 * times, all written by the layout as it runs.
 */
package ilog.views.eclipse.graphlayout.runtime;

import java.io.Serializable;

/**
 * The report of a run of a graph layout: its code, its percentage of
 * completion and its start and end times. The codes used by the layouts are:
 * 0 not yet known, 1 empty graph, 4 layout not needed, 5 layout done,
 * 6 stopped with a valid result, 7 stopped with a result that is not valid,
 * 8 layout started, 9 layout finishing, 10 exception during the layout.
 * @see IlvGraphLayout#performLayout()
 */
public class IlvGraphLayoutReport implements Serializable {
	/**
	 * The code starts at 0, which the codes listed above define as not yet known.
	 */
	private int code;
	private int percentageComplete;
	/**
	 * The report never reads the clock; the times are whatever values the layout passes in.
	 */
	private long startTime;
	private long endTime;

	/**
	 * Creates a report.
	 */
	public IlvGraphLayoutReport() {
	}

	/**
	 * Returns the code of the layout.
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Sets the code of the layout.
	 */
	public void setCode(int code) {
		this.code = code;
	}

	/**
	 * Returns the percentage of completion of the layout.
	 */
	public int getPercentageComplete() {
		return percentageComplete;
	}

	/**
	 * Sets the percentage of completion of the layout.
	 */
	public void updatePercentageComplete(int percentage) {
		percentageComplete = percentage;
	}

	/**
	 * Records the time at which the layout started, in milliseconds.
	 */
	public void recordStartTime(long time) {
		startTime = time;
	}

	/**
	 * Returns the time at which the layout started, in milliseconds.
	 */
	public long startTimeMillis() {
		return startTime;
	}

	/**
	 * Records the time at which the layout ended, in milliseconds.
	 */
	public void recordEndTime(long time) {
		endTime = time;
	}
}
