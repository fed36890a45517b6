/*
 * Tests the Swing progress bar that follows a graph layout. The bar's value must rise to 100
 * during a run and drop back to 0 at the end. A wait cursor must show on a chosen component during
 * steps, and the component's own cursor must come back afterwards. Throttling may skip
 * intermediate updates but never the final 100 and 0. Only the last layout given to the bar may
 * drive it. A random layout over an adapter that slows each node move makes the layout report
 * several steps.
 */
package ilog.views.eclipse.graphlayout.runtime.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ilog.views.eclipse.graphlayout.runtime.GraphFixture;
import ilog.views.eclipse.graphlayout.runtime.GraphLayoutEvent;
import ilog.views.eclipse.graphlayout.runtime.GraphLayoutEventListener;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;
import ilog.views.eclipse.graphlayout.runtime.random.IlvRandomLayout;
import ilog.views.eclipse.graphlayout.runtime.springembedder.IlvSpringEmbedderLayout;

import java.awt.Cursor;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.junit.Test;

public class IlvJGraphLayoutProgressBarTest {

	/** A random layout of a graph whose node moves take a while, so that the layout reports steps. */
	private static IlvRandomLayout layout(int nodes) {
		GraphFixture g = new GraphFixture();
		for (int i = 0; i < nodes; i++) {
			g.node("N" + i);
		}
		IlvRandomLayout layout = new IlvRandomLayout();
		layout.attach(new IlvGrapherAdapter(g.grapher) {
			// Each node move sleeps 2 ms. An interrupt during the sleep is swallowed, and the move
			// has already been made.
			public void moveNode(Object node, float x, float y, boolean reDraw) {
				super.moveNode(node, x, y, reDraw);
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
				}
			}
		});
		layout.setMinBusyTime(0);
		return layout;
	}

	/** Records every value the bar takes. */
	private static List<Integer> record(final IlvJGraphLayoutProgressBar bar) {
		final List<Integer> values = new ArrayList<Integer>();
		bar.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				values.add(bar.getValue());
			}
		});
		return values;
	}

	@Test
	public void followsARunningLayoutAndIsReleasedAtItsEnd() throws Exception {
		IlvRandomLayout layout = layout(20);
		final IlvJGraphLayoutProgressBar bar = new IlvJGraphLayoutProgressBar();
		// A delay of zero lets every reported step update the bar, unlike the throttled test
		// below.
		bar.setMinUpdateDelay(0);
		final JPanel panel = new JPanel();
		// HAND_CURSOR only serves as a distinct starting cursor. The test expects WAIT during
		// steps and this exact cursor object back at the end.
		final Cursor before = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
		panel.setCursor(before);
		bar.setWaitOnComponent(panel);
		bar.setGraphLayout(layout);
		JFrame frame = null;
		// A frame is shown only when a display exists, so the test also runs headless, where the
		// bar and panel are used without being shown.
		if (!GraphicsEnvironment.isHeadless()) {
			frame = new JFrame("progress");
			frame.getContentPane().add(bar);
			frame.getContentPane().add(panel, "South");
			frame.pack();
			frame.setVisible(true);
		}
		List<Integer> values = record(bar);
		final List<Integer> cursorsDuringSteps = new ArrayList<Integer>();
		// registered after the bar, so it sees the bar's state of each step
		layout.addGraphLayoutEventListener(new GraphLayoutEventListener() {
			public void layoutStepPerformed(GraphLayoutEvent evt) {
				if (!evt.isLayoutFinished()) {
					cursorsDuringSteps.add(panel.getCursor().getType());
				}
			}
		});
		// finally disposes the frame even when the layout throws or the result check fails.
		try {
			assertEquals(5, layout.performLayout().getCode());
		} finally {
			if (frame != null) {
				frame.dispose();
			}
		}
		// More than three values shows that intermediate steps were reported, not only the end.
		assertTrue(values.toString(), values.size() > 3);
		assertEquals(100, bar.getMaximum());
		int last = values.size() - 1;
		// Values must never decrease up to the last one, which is skipped because it is the drop
		// back to 0.
		for (int i = 1; i < last; i++) {
			assertTrue(values.toString(), values.get(i) >= values.get(i - 1));
		}
		// The value just before the reset must be 100, as in [..., 95, 100, 0].
		assertEquals(values.toString(), 100, (int) values.get(last - 1));
		// released: the bar goes back to 0 and the saved cursor comes back
		assertEquals(0, (int) values.get(last));
		assertTrue(cursorsDuringSteps.contains(Cursor.WAIT_CURSOR));
		assertEquals(before, panel.getCursor());
	}

	@Test
	public void throttledStepsAreSkippedButCompletionAlwaysShows() throws Exception {
		IlvRandomLayout layout = layout(20);
		IlvJGraphLayoutProgressBar bar = new IlvJGraphLayoutProgressBar();
		// Cursor handling is off, so only values are checked here.
		bar.setWaitCursorDuringLayout(false);
		// A huge minimum delay skips every intermediate update, yet the record must still be
		// exactly 100 then 0.
		bar.setMinUpdateDelay(1000000L);
		bar.setGraphLayout(layout);
		List<Integer> values = record(bar);
		layout.performLayout();
		assertEquals("[100, 0]", values.toString());

		// once detached, a run leaves the bar alone
		bar.setGraphLayout(null);
		values.clear();
		layout.performLayout();
		assertTrue(values.isEmpty());
	}

	@Test
	public void followsOnlyTheLayoutLastGiven() throws Exception {
		IlvRandomLayout random = layout(3);
		IlvSpringEmbedderLayout spring = new IlvSpringEmbedderLayout();
		// This layout is attached straight to the grapher, with no adapter.
		spring.attach(new GraphFixture("A-B", "B-C").grapher);
		IlvJGraphLayoutProgressBar bar = new IlvJGraphLayoutProgressBar();
		bar.setWaitCursorDuringLayout(false);
		bar.setGraphLayout(random);
		// Giving spring after random replaces the followed layout, so a run of random must leave
		// the bar untouched.
		bar.setGraphLayout(spring);
		List<Integer> values = record(bar);
		random.performLayout();
		assertTrue(values.toString(), values.isEmpty());
		spring.performLayout();
		assertEquals(0, (int) values.get(values.size() - 1));
		assertTrue(values.toString(), values.contains(100));
	}
}
