/*
 * Checks that IlvLinkLayout in SHORT_LINKS or LONG_LINKS mode gives the same link points as
 * IlvShortLinkLayout or IlvLongLinkLayout run alone, and that it rejects an unsupported style. run
 * builds a fresh fixture on every call. Equal results therefore show that each layout repeats
 * itself on identical graphs, not that the runs share state.
 */
package ilog.views.eclipse.graphlayout.runtime.link;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ilog.views.IlvLinkImage;
import ilog.views.IlvPoint;
import ilog.views.eclipse.graphlayout.runtime.GraphFixture;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.link.longlink.IlvLongLinkLayout;
import ilog.views.eclipse.graphlayout.runtime.link.shortlink.IlvShortLinkLayout;
import ilog.views.graphic.IlvPolylineLinkImage;

import org.junit.Test;

public class IlvLinkLayoutTest {

	/** Lays out A-B (with O between them) and A-C, and returns the points of both links. */
	private static IlvPoint[][] run(IlvGraphLayout layout) throws Exception {
		GraphFixture g = new GraphFixture();
		// O sits on the row between A and B and gets no link of its own, so only ab has something
		// in its way.
		g.at("A", 0, 0).at("O", 100, 0).at("B", 200, 0).at("C", 0, 150);
		IlvLinkImage ab = new IlvPolylineLinkImage(g.node("A"), g.node("B"), true, null);
		IlvLinkImage ac = new IlvPolylineLinkImage(g.node("A"), g.node("C"), true, null);
		g.grapher.addLink(ab, false);
		g.grapher.addLink(ac, false);
		layout.attach(g.grapher);
		assertEquals(5, layout.performLayout().getCode());
		return new IlvPoint[][] { ab.getLinkPoints(null), ac.getLinkPoints(null) };
	}

	@Test
	public void shortAndLongModesGiveTheResultsOfTheirLayouts() throws Exception {
		IlvLinkLayout shortMode = new IlvLinkLayout();
		shortMode.setLayoutMode(IlvLinkLayout.SHORT_LINKS);
		IlvPoint[][] viaShort = run(shortMode);
		// assertArrayEquals compares point by point with IlvPoint.equals, so the point counts and
		// the exact coordinates must match.
		assertArrayEquals(run(new IlvShortLinkLayout())[0], viaShort[0]);
		assertArrayEquals(run(new IlvShortLinkLayout())[1], viaShort[1]);

		IlvLinkLayout longMode = new IlvLinkLayout();
		longMode.setLayoutMode(IlvLinkLayout.LONG_LINKS);
		IlvPoint[][] viaLong = run(longMode);
		assertArrayEquals(run(new IlvLongLinkLayout())[0], viaLong[0]);
		assertArrayEquals(run(new IlvLongLinkLayout())[1], viaLong[1]);
		// the two modes differ on the link that passes the obstacle
		assertTrue(viaShort[0].length != viaLong[0].length || !viaShort[0][1].equals(viaLong[0][1]));
	}

	@Test
	public void invalidLinkStyleIsRejected() {
		try {
			// The style is checked on the call itself, with no graph attached and an arbitrary
			// Object as the link.
			new IlvLinkLayout().setLinkStyle(new Object(), 7);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Unsupported link style: 7", e.getMessage());
		}
	}
}
