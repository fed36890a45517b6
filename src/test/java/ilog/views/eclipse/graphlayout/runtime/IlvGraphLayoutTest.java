/*
 * Exercises the base behaviour of IlvGraphLayout through IlvRandomLayout and IlvTreeLayout on
 * GraphFixture graphs. It covers the order of layout events and the parameter event a setter
 * sends, the exception raised without a model, and the result code when nothing changed between
 * runs. It also covers the codes for an empty graph and for a nested call, layout of connected
 * components one by one, reshaping a link in view coordinates, and removal of stored parameters
 * that stops at a property of another class.
 */
package ilog.views.eclipse.graphlayout.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ilog.views.IlvLinkImage;
import ilog.views.IlvNamedProperty;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.eclipse.graphlayout.runtime.random.IlvRandomLayout;
import ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class IlvGraphLayoutTest {

	@Test
	public void listenersHearTheStepsAndTheParameterChanges() throws Exception {
		GraphFixture g = new GraphFixture("A-B", "B-C");
		IlvRandomLayout layout = new IlvRandomLayout();
		layout.attach(new IlvGrapherAdapter(g.grapher));
		final List<String> steps = new ArrayList<String>();
		layout.addGraphLayoutEventListener(new GraphLayoutEventListener() {
			public void layoutStepPerformed(GraphLayoutEvent e) {
				// Each event is classed as start, end or an intermediate step; at least one step
				// must fall between the first and the last.
				steps.add(e.isLayoutStarted() ? "start" : e.isLayoutFinished() ? "end" : "step");
			}
		});
		final List<String> parameters = new ArrayList<String>();
		layout.addGraphLayoutParameterEventListener(new GraphLayoutParameterEventListener() {
			public void parametersUpToDate(GraphLayoutParameterEvent e) {
				parameters.add(e.getPropertyName() + " " + e.isParametersUpToDate());
			}
		});

		layout.performLayout();
		assertEquals("start", steps.get(0));
		assertEquals("end", steps.get(steps.size() - 1));
		assertTrue(steps.size() > 2);

		// Earlier parameter events are dropped so that only the one from setAllowedTime remains.
		parameters.clear();
		layout.setAllowedTime(1000);
		assertEquals("[allowedTime false]", parameters.toString());
	}

	@Test
	public void performLayoutWithoutModelThrowsTheNamedException() {
		try {
			new IlvRandomLayout().performLayout();
			fail();
		} catch (IlvGraphLayoutException e) {
			assertEquals("No graph model is attached to the layout.", e.getMessage());
		}
	}

	@Test
	public void layoutRunsAgainOnlyWhenTheGraphChanged() throws Exception {
		GraphFixture g = new GraphFixture("A-B", "B-C");
		IlvRandomLayout layout = new IlvRandomLayout();
		layout.attach(new IlvGrapherAdapter(g.grapher));
		// The code follows the graph's state: 5 on the first run, 4 on a rerun with nothing
		// changed, and 5 again after moving A or adding A-C.
		assertEquals(5, layout.performLayout().getCode());
		assertEquals(4, layout.performLayout().getCode());
		g.at("A", 900, 900);
		assertEquals(5, layout.performLayout().getCode());
		g.link("A-C");
		assertEquals(5, layout.performLayout().getCode());
		assertEquals(4, layout.performLayout().getCode());
	}

	@Test
	public void emptyGraphAndReentrantRunAreReported() throws Exception {
		final IlvRandomLayout layout = new IlvRandomLayout();
		layout.attach(new IlvGrapherAdapter(new GraphFixture().grapher));
		assertEquals(1, layout.performLayout().getCode());

		GraphFixture g = new GraphFixture("A-B");
		layout.attach(new IlvGrapherAdapter(g.grapher));
		final List<String> errors = new ArrayList<String>();
		layout.addGraphLayoutEventListener(new GraphLayoutEventListener() {
			public void layoutStepPerformed(GraphLayoutEvent e) {
				if (e.isLayoutStarted()) {
					// performLayout is called from inside the start event of a running layout; its
					// message is collected so that the outer run can finish.
					try {
						layout.performLayout(true, true);
					} catch (Exception ex) {
						errors.add(ex.getMessage());
					}
				}
			}
		});
		layout.performLayout(true, true);
		assertEquals("[The layout is already running; performLayout cannot be called again while it runs.]",
				errors.toString());
	}

	@Test
	public void connectedComponentsAreLaidOutOneByOneAndPlacedApart() throws Exception {
		GraphFixture g = new GraphFixture("A-B", "A-C", "D-E", "F-G", "F-H");
		GraphFixture alone = new GraphFixture("A-B", "A-C");
		// A lone copy of the first component gives the reference shape to compare against.
		IlvTreeLayout ref = new IlvTreeLayout();
		ref.attach(new IlvGrapherAdapter(alone.grapher));
		ref.performLayout();

		IlvTreeLayout layout = new IlvTreeLayout();
		IlvGrapherAdapter model = new IlvGrapherAdapter(g.grapher);
		layout.attach(model);
		layout.setLayoutOfConnectedComponentsEnabled(true);
		assertEquals(5, layout.performLayout().getCode());
		assertEquals(5, layout.getLayoutOfConnectedComponentsReport().getCode());
		// No two node boxes may overlap once the three components are placed in one grapher.
		assertEquals(0, IlvGraphLayoutUtil.ComputeNumberOfNodeOverlaps(model));
		// the component keeps the shape the tree layout gives it
		IlvRect a = g.box("A");
		IlvRect c = g.box("C");
		// The offsets from A to C must match the lone layout within 1e-3 in both axes, so the
		// component is only shifted.
		assertEquals(alone.box("C").x - alone.box("A").x, c.x - a.x, 1e-3);
		assertEquals(alone.box("C").y - alone.box("A").y, c.y - a.y, 1e-3);
	}

	@Test
	public void aNullEndIsAllowedWhenALinkIsReshapedInViewCoordinates() throws Exception {
		GraphFixture g = new GraphFixture("A-B");
		IlvGrapherAdapter model = new IlvGrapherAdapter(g.grapher);
		model.setReferenceTransformer(new IlvTransformer(2, 0, 0, 2, 0, 0));
		model.setCoordinatesMode(IlvGraphLayout.VIEW_COORDINATES);
		IlvLinkImage link = g.links.get("A-B");
		model.reshapeLink(link, null, new IlvPoint[] { new IlvPoint(20, 200) }, 0, 1, null, false);
		// the bend is given in view coordinates, twice the grapher's
		IlvPoint[] points = link.getLinkPoints(null);
		assertEquals(3, points.length);
		// The view point (20, 200) divided by the scale of 2 gives (10, 100). Start, bend and end
		// make 3 points.
		assertEquals(10, points[1].x, 1e-3);
		assertEquals(100, points[1].y, 1e-3);
	}

	/**
	 * The timeout fails the test if removal keeps looping instead of stopping.
	 */
	@Test(timeout = 10000)
	public void removingTheParametersOfALayoutClassStopsAtAPropertyItCannotRemove() {
		GraphFixture g = new GraphFixture("A-B");
		IlvGrapherAdapter model = new IlvGrapherAdapter(g.grapher);
		IlvTreeLayout layout = new IlvTreeLayout();
		layout.attach(model);
		String prefix = model.saveParametersToNamedProperties(layout, true);
		// a property of another kind under the same name is left in place
		IlvNamedProperty other = new IlvNamedProperty(prefix) {
			public IlvNamedProperty copy() {
				// Returns itself; this property only has to occupy the name.
				return this;
			}
		};
		g.grapher.setNamedProperty(other);
		model.removeParametersFromNamedProperties(IlvTreeLayout.class);
		assertSame(other, g.grapher.getNamedProperty(prefix));
	}
}
