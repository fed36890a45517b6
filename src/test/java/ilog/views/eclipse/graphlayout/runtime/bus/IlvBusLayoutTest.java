/*
 * Lays out a bus polyline with six linked nodes and checks the resulting geometry. It checks that
 * nodes fall into rows without overlap and stand at least 15 away from their bus line. Each link
 * must end on the line below the centre of its node. The bus bends back for each new row or is
 * trimmed to the widest row. Flow direction and node position options are also checked, along with
 * the refusal of unknown option values.
 */
package ilog.views.eclipse.graphlayout.runtime.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;
import ilog.views.graphic.IlvPolyline;
import ilog.views.graphic.IlvRectangle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class IlvBusLayoutTest {

	private final IlvGrapher grapher = new IlvGrapher();
	/**
	 * The bus starts as one horizontal segment, and the layout reshapes it, so its points are read
	 * back after layout.
	 */
	private final IlvPolyline bus = new IlvPolyline(new IlvPoint[] { new IlvPoint(0, 200), new IlvPoint(100, 200) });
	private final List<IlvGraphic> nodes = new ArrayList<IlvGraphic>();
	private final List<IlvLinkImage> links = new ArrayList<IlvLinkImage>();

	/** A bus and six nodes of widths 20 to 70 linked to it, laid out in a region of the given width. */
	private IlvBusLayout layout(float width) {
		// layout may be called once per test, because the fixture fields are filled in on each
		// call.
		grapher.addNode(bus, false);
		for (int i = 0; i < 6; i++) {
			// Node i is 20 + 10i wide, so widths run 20 to 70. Heights cycle through 20, 25, 30,
			// and x positions start 30 apart.
			IlvGraphic n = new IlvRectangle(new IlvRect(30 * i, 0, 20 + 10 * i, 20 + 5 * (i % 3)));
			grapher.addNode(n, false);
			nodes.add(n);
			IlvLinkImage link = new IlvLinkImage(n, bus, false);
			grapher.addLink(link, false);
			links.add(link);
		}
		IlvBusLayout layout = new IlvBusLayout();
		layout.attach(new IlvGrapherAdapter(grapher));
		layout.setLayoutRegion(new IlvRect(0, 0, width, 400));
		return layout;
	}

	private IlvRect box(int i) {
		return nodes.get(i).boundingBox(null);
	}

	@Test
	public void nodesStandInRowsAboveTheBusAndTheLinksJoinThemToTheBus() throws Exception {
		IlvBusLayout layout = layout(200);
		assertEquals(5, layout.performLayout().getCode());
		// two rows: nodes 0 to 3 (widths 20 to 50 and the gaps fit in 200 - 2 * 15), then 4 and 5
		assertEquals(4, bus.getPointsCardinal());
		for (int i = 0; i < 6; i++) {
			for (int j = i + 1; j < 6; j++) {
				assertFalse(box(i).intersects(box(j)));
			}
			int row = (i < 4) ? 0 : 1;
			// The bus has two points per row: row 0 uses points 0 and 1, and row 1 uses points 2
			// and 3, which must share one y value.
			float lineY = bus.getPointAt(2 * row, null).y;
			assertEquals(lineY, bus.getPointAt(2 * row + 1, null).y, 0);
			// above its bus line, 15 away from the top aligned row of height 30
			assertTrue(box(i).y + box(i).height <= lineY - 15);
			// the link goes down from the node to its bus line
			IlvPoint[] points = links.get(i).getLinkPoints(null);
			IlvPoint end = points[points.length - 1];
			// A tolerance of 1e-3 allows float rounding in the computed link end.
			assertEquals(lineY, end.y, 1e-3);
			assertEquals(box(i).x + box(i).width / 2, end.x, 1e-3);
		}
		// the bus runs from the margin to the other side of the region, and back on the second row
		assertEquals(5, bus.getPointAt(0, null).x, 0);
		assertEquals(195, bus.getPointAt(1, null).x, 0);
		assertEquals(195, bus.getPointAt(2, null).x, 0);
		assertEquals(5, bus.getPointAt(3, null).x, 0);
	}

	@Test
	public void theBusWidthIsAdjustedToTheWidestRow() throws Exception {
		IlvBusLayout layout = layout(600);
		layout.setBusWidthAdjustingEnabled(true);
		layout.performLayout();
		// With a region 600 wide all six nodes fit in one row, so the bus keeps only two points.
		assertEquals(2, bus.getPointsCardinal());
		// one row of widths 20 to 70 and five gaps of 10: 320, plus the margin on the bus on
		// each side
		assertEquals(5, bus.getPointAt(0, null).x, 0);
		assertEquals(5 + 320 + 2 * 10, bus.getPointAt(1, null).x, 1e-3);
	}

	@Test
	public void alternateFlowReversesTheSecondRowAndNodesMayStandBelowTheBus() throws Exception {
		IlvBusLayout layout = layout(200);
		layout.setFlowDirection(IlvBusLayout.ALTERNATE);
		layout.setNodePosition(IlvBusLayout.NODES_BELOW_BUS);
		layout.performLayout();
		// the second row starts on the right
		assertTrue(box(4).x > box(5).x);
		// The second row is right aligned: node 4's right edge is 195 - 10 = 185, the bus end
		// minus a gap of 10.
		assertEquals(195 - 10, box(4).x + box(4).width, 1e-3);
		for (int i = 0; i < 6; i++) {
			// With nodes below the bus, each node's top is at least 15 under the bus line of its
			// row.
			float lineY = bus.getPointAt((i < 4) ? 0 : 2, null).y;
			assertTrue(box(i).y >= lineY + 15);
		}
	}

	@Test
	public void wrongFlowDirectionOrNodePositionIsRefused() {
		IlvBusLayout layout = new IlvBusLayout();
		try {
			// 2 is not one of the accepted flow direction values, and the message names the value.
			layout.setFlowDirection(2);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("unsupported flow direction: 2", e.getMessage());
		}
		try {
			layout.setNodePosition(-1);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("unsupported nodes position option: -1", e.getMessage());
		}
	}
}
