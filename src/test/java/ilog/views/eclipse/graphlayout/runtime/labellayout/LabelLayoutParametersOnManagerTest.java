/*
 * For each row of CASES, sets common and layout-specific parameters on one layout. The labeling
 * model then saves them as named properties on the manager and its labels, and copy moves those
 * properties into a second scene built the same way. A fresh layout loads them through its own
 * model, its values are checked, and both layouts must then place every label in the same box.
 * Further tests check that nothing loads before a save or after removal, and that auto update
 * moves a label with its node until it is turned off.
 */
package ilog.views.eclipse.graphlayout.runtime.labellayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.NamedPropertiesIO;
import ilog.views.eclipse.graphlayout.runtime.internalutil.IlvLayoutParamControlBlock;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingPointLabelDescriptor;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingPolylineLabelDescriptor;
import ilog.views.eclipse.graphlayout.runtime.labellayout.random.IlvRandomLabelLayout;
import ilog.views.graphic.IlvLabel;

import java.util.function.BiConsumer;
import java.util.function.Supplier;

import org.junit.Test;

/**
 * Label layout parameters saved on the manager and its labels as named
 * properties, written to an IVL stream and loaded into a fresh layout.
 */
public class LabelLayoutParametersOnManagerTest {

	/**
	 * The seed and the use-seed flag set here are what let both random runs at the end give equal
	 * label boxes.
	 */
	private static void setCommon(IlvLabelLayout l) {
		l.setMinBusyTime(57);
		l.setAllowedTime(12345);
		l.setInputCheckEnabled(false);
		l.setSeedValueForRandomGenerator(17);
		l.setUseSeedValueForRandomGenerator(true);
	}

	/**
	 * The class name goes into every message so a failure shows which case broke.
	 */
	private static void checkCommon(IlvLabelLayout l) {
		String name = l.getClass().getSimpleName();
		assertEquals(name, 57, l.getMinBusyTime());
		assertEquals(name, 12345, l.getAllowedTime());
		assertFalse(name, l.isInputCheckEnabled());
		assertEquals(name, 17, l.getSeedValueForRandomGenerator());
		assertTrue(name, l.isUseSeedValueForRandomGenerator());
	}

	private static void setAnnealing(IlvLabelLayout layout, LabelScene s) {
		IlvAnnealingLabelLayout l = (IlvAnnealingLabelLayout) layout;
		l.setAllowedNumberOfIterations(501);
		l.setLabelOffset(1.5f);
		l.setObstacleOffset(2.5f);
		l.setMaxNumberOfFailIterations(21);
		l.setMinImprovementPercentageToContinue(2);
		l.setNumberIterationsForMinImprovement(6);
		l.setUseQuadtree(false);
		// The preferred distance from the path, 5, is the value checkAnnealing reads back.
		l.setLabelDescriptor(s.labelA, new IlvAnnealingPointLabelDescriptor(s.labelA, s.nodeA, null,
				IlvAnnealingPointLabelDescriptor.RECTANGULAR, 0, 0, 20, 5, 4));
		l.setLabelDescriptor(s.labelAB, new IlvAnnealingPolylineLabelDescriptor(s.labelAB, s.linkAB,
				IlvAnnealingPolylineLabelDescriptor.CENTER));
	}

	/**
	 * This is called with the second scene, so the loaded descriptors must point to that scene's
	 * label, node and link, not to the first scene's.
	 */
	private static void checkAnnealing(IlvLabelLayout layout, LabelScene s) {
		IlvAnnealingLabelLayout l = (IlvAnnealingLabelLayout) layout;
		assertEquals(501, l.getAllowedNumberOfIterations());
		assertEquals(1.5, l.getLabelOffset(), 0);
		assertEquals(2.5, l.getObstacleOffset(), 0);
		assertEquals(21, l.getMaxNumberOfFailIterations());
		assertEquals(2, l.getMinImprovementPercentageToContinue(), 0);
		assertEquals(6, l.getNumberIterationsForMinImprovement());
		assertFalse(l.isUseQuadtree());
		IlvAnnealingPointLabelDescriptor a = (IlvAnnealingPointLabelDescriptor) l.getLabelDescriptor(s.labelA);
		assertEquals(s.labelA, a.getLabel());
		assertEquals(s.nodeA, a.getRelatedObstacle());
		assertEquals(5, a.getPreferredDistFromPath(), 0);
		assertEquals(s.linkAB, l.getLabelDescriptor(s.labelAB).getRelatedObstacle());
	}

	/**
	 * Each row holds a layout constructor, a setter for the layout-specific parameters and a
	 * checker for them. The random layout row sets and checks only the layout region.
	 */
	@SuppressWarnings("unchecked")
	private static final Object[][] CASES = {
		{(Supplier<IlvLabelLayout>) IlvAnnealingLabelLayout::new,
			(BiConsumer<IlvLabelLayout, LabelScene>) LabelLayoutParametersOnManagerTest::setAnnealing,
			(BiConsumer<IlvLabelLayout, LabelScene>) LabelLayoutParametersOnManagerTest::checkAnnealing},
		{(Supplier<IlvLabelLayout>) IlvRandomLabelLayout::new,
			(BiConsumer<IlvLabelLayout, LabelScene>) (l, s) -> ((IlvRandomLabelLayout) l).setLayoutRegion(new IlvRect(0, 0, 300, 300)),
			(BiConsumer<IlvLabelLayout, LabelScene>) (l, s) -> assertEquals(new IlvRect(0, 0, 300, 300),
					((IlvRandomLabelLayout) l).getLayoutRegion())},
	};

	@Test
	@SuppressWarnings("unchecked")
	public void parametersComeBackThroughAnIvlStreamAndPlaceTheLabelsAlike() throws Exception {
		for (Object[] c : CASES) {
			LabelScene s = new LabelScene();
			IlvDefaultLabelingModel model = new IlvDefaultLabelingModel(s.grapher);
			IlvLabelLayout layout = ((Supplier<IlvLabelLayout>) c[0]).get();
			layout.attach(model);
			setCommon(layout);
			((BiConsumer<IlvLabelLayout, LabelScene>) c[1]).accept(layout, s);
			// The returned prefix names the properties that copy moves and that the removal test
			// looks for.
			String prefix = model.saveParametersToNamedProperties(layout, false);

			LabelScene s2 = new LabelScene();
			// The properties reach the second scene before its model is built and loaded.
			copy(s, s2, prefix);
			IlvDefaultLabelingModel model2 = new IlvDefaultLabelingModel(s2.grapher);
			IlvLabelLayout layout2 = ((Supplier<IlvLabelLayout>) c[0]).get();
			layout2.attach(model2);
			// Loading must find the copied properties and return true.
			assertTrue(model2.loadParametersFromNamedProperties(layout2));
			checkCommon(layout2);
			((BiConsumer<IlvLabelLayout, LabelScene>) c[2]).accept(layout2, s2);

			layout.performLayout(true, true);
			layout2.performLayout(true, true);
			// The two scenes are built the same way, so labels()[i] in each are the same label.
			for (int i = 0; i < s.labels().length; i++) {
				assertEquals(s.labels()[i].boundingBox(), s2.labels()[i].boundingBox());
			}
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aManagerWithoutParametersLoadsNothingAndRemovalLeavesNone() throws Exception {
		for (Object[] c : CASES) {
			LabelScene s = new LabelScene();
			IlvDefaultLabelingModel model = new IlvDefaultLabelingModel(s.grapher);
			IlvLabelLayout layout = ((Supplier<IlvLabelLayout>) c[0]).get();
			layout.attach(model);
			// Before any save, loading finds nothing and returns false.
			assertFalse(model.loadParametersFromNamedProperties(layout));

			((BiConsumer<IlvLabelLayout, LabelScene>) c[1]).accept(layout, s);
			String prefix = model.saveParametersToNamedProperties(layout, true);
			// Removal must clear the layout control block on the manager, the prefix property, and
			// each label's prefix plus "X" property.
			model.removeParametersFromNamedProperties();
			assertNull(IlvLayoutParamControlBlock.Get(s.grapher));
			assertNull(s.grapher.getNamedProperty(prefix));
			for (IlvLabel label : s.labels()) {
				assertNull(label.getNamedProperty(prefix + "X"));
			}
			// A fresh layout, never attached, also loads nothing.
			assertFalse(model.loadParametersFromNamedProperties(((Supplier<IlvLabelLayout>) c[0]).get()));
		}
	}

	@Test
	public void withAutoUpdateALabelFollowsItsMovedNodeUntilTurnedOff() {
		LabelScene s = new LabelScene();
		IlvAnnealingLabelLayout layout = new IlvAnnealingLabelLayout();
		layout.attach(s.grapher);
		setAnnealing(layout, s);
		layout.performLayout(true, true);
		IlvRect before = s.labelA.boundingBox();
		layout.setAutoUpdate(true);

		s.grapher.moveObject(s.nodeA, 500, 500, false);
		IlvRect after = s.labelA.boundingBox();
		// The assertions expect labelA to move by exactly 500 on each axis while auto update is
		// on.
		assertEquals(before.x + 500, after.x, 0.01);
		assertEquals(before.y + 500, after.y, 0.01);

		layout.setAutoUpdate(false);
		s.grapher.moveObject(s.nodeA, 0, 0, false);
		// With auto update off, moving the node back leaves the label where it was.
		assertEquals(after, s.labelA.boundingBox());
	}

	/**
	 * Names every property to move: the "__graphLayoutControlBlock" and prefix properties on the
	 * manager, and the prefix plus "X" property on each label. Labels are paired by index, and
	 * io.copy moves them all at once.
	 */
	private static void copy(LabelScene from, LabelScene to, String prefix) throws Exception {
		NamedPropertiesIO io = new NamedPropertiesIO(from.grapher, to.grapher);
		io.add(from.grapher, to.grapher, "__graphLayoutControlBlock").add(from.grapher, to.grapher, prefix);
		for (int i = 0; i < from.labels().length; i++) {
			io.add(from.labels()[i], to.labels()[i], prefix + "X");
		}
		io.copy();
	}
}
