/*
 * Tests the customizer helpers that describe a layout class's per-node, per-link and global
 * parameters: their names, descriptors, editors and declared defaults. It also tests the target
 * object model, which reads and writes those parameters for the links or nodes selected in a
 * customizer model. The last test changes every parameter with a declared default and checks that
 * getDefaultValue still gives the declared value.
 */
package ilog.views.eclipse.graphlayout.runtime.customizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ilog.views.IlvLinkImage;
import ilog.views.IlvPoint;
import ilog.views.customizer.internal.IlvCustomizerPropertyAttributes;
import ilog.views.customizer.target.IlvCustomizerPropertyDescriptor;
import ilog.views.eclipse.graphlayout.runtime.GraphFixture;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayout;
import ilog.views.eclipse.graphlayout.runtime.link.shortlink.IlvShortLinkLayout;
import ilog.views.eclipse.graphlayout.runtime.link.shortlink.beans.editor.IlvShortLinkLocalStyleEditor;
import ilog.views.eclipse.graphlayout.runtime.random.IlvRandomLayout;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class IlvGraphLayoutCustomizerUtilTest {

	private static final Class SHORT_LINK = IlvShortLinkLayout.class;

	@Test
	public void givesTheNodeAndLinkParametersOfALayoutClass() {
		// The names are compared as sets, so the order in which they are returned does not matter.
		assertEquals(new HashSet(Arrays.asList("connectorStyle")),
				new HashSet(Arrays.asList(IlvGraphLayoutCustomizerUtil.getNodePropertyNames(SHORT_LINK))));
		assertEquals(new HashSet(Arrays.asList("linkStyle", "originPointMode", "destinationPointMode",
				"incrementalModifiedLinkReshapeMode", "incrementalUnmodifiedLinkReshapeMode")),
				new HashSet(Arrays.asList(IlvGraphLayoutCustomizerUtil.getLinkPropertyNames(SHORT_LINK))));

		// a capitalized query is found under the decapitalized name
		PropertyDescriptor pd = IlvGraphLayoutCustomizerUtil.getLinkPropertyDescriptor("LinkStyle", SHORT_LINK);
		assertEquals(int.class, pd.getPropertyType());
		assertEquals(IlvShortLinkLocalStyleEditor.class, pd.getPropertyEditorClass());
		assertEquals("setLinkStyle", pd.getWriteMethod().getName());
		// The declared default of linkStyle is 2, the same value the target gives with an empty
		// selection further down.
		assertEquals(2, IlvGraphLayoutCustomizerUtil.getLinkPropertyDefault("linkStyle", SHORT_LINK));
		assertEquals(4, IlvGraphLayoutCustomizerUtil.getLinkPropertyDefault("incrementalUnmodifiedLinkReshapeMode", SHORT_LINK));
		assertTrue(IlvGraphLayoutCustomizerUtil.isNodeProperty("connectorStyle", SHORT_LINK));
		assertFalse(IlvGraphLayoutCustomizerUtil.isLinkProperty("connectorStyle", SHORT_LINK));

		// a layout that declares no such parameters has none
		assertEquals(0, IlvGraphLayoutCustomizerUtil.getNodePropertyNames(IlvRandomLayout.class).length);
		assertNull(IlvGraphLayoutCustomizerUtil.getLinkPropertyDefault("linkStyle", IlvRandomLayout.class));
	}

	@Test
	public void everyNodeParameterOfTheHierarchicalLayoutIsFound() {
		Class h = IlvHierarchicalLayout.class;
		assertEquals(8, IlvGraphLayoutCustomizerUtil.getNodePropertyNames(h).length);
		// The declared default of eastNumberOfPorts is -1.
		assertEquals(-1, IlvGraphLayoutCustomizerUtil.getNodePropertyDefault("eastNumberOfPorts", h));
		// the node movement mode of a node is edited with the node movement modes, Mixed left out
		PropertyEditor editor = IlvGraphLayoutCustomizerUtil
				.getNodePropertyDescriptor("incrementalNodeMovementMode", h).createPropertyEditor(null);
		// Four tags remain once Mixed is left out of the node movement modes.
		assertEquals(4, editor.getTags().length);
		editor.setValue(IlvHierarchicalLayout.FIXED_IN_X_MODE);
		assertEquals("Fixed in x direction", editor.getAsText());
	}

	@Test
	public void targetObjectModelReadsAndWritesTheSelectedLinks() throws Exception {
		GraphFixture g = new GraphFixture("A-B", "B-C", "C-A");
		IlvShortLinkLayout layout = new IlvShortLinkLayout();
		layout.attach(new IlvGrapherAdapter(g.grapher));
		IlvGraphLayoutTargetObjectModel target =
				new IlvGraphLayoutTargetObjectModel(layout, IlvGraphLayoutTargetObjectModel.LINK_PARAMETERS);
		IlvCustomizerPropertyDescriptor linkStyle = new IlvCustomizerPropertyDescriptor("linkStyle", target);
		IlvLinkImage ab = g.links.get("A-B"), bc = g.links.get("B-C"), ca = g.links.get("C-A");
		List<Object> selection = new ArrayList<Object>(Arrays.asList(ab, bc));
		// The selection list is passed in and later cleared in place, and the model then sees the
		// empty selection.
		IlvGraphLayoutCustomizerModel model = new IlvGraphLayoutCustomizerModel(null, selection, null, null);

		// Only the selected links ab and bc change. ca keeps the orthogonal style, which serves as
		// the unchanged reference.
		target.setValue(linkStyle, IlvShortLinkLayout.DIRECT_STYLE, model);
		assertEquals(IlvShortLinkLayout.DIRECT_STYLE, layout.getLinkStyle(ab));
		assertEquals(IlvShortLinkLayout.DIRECT_STYLE, layout.getLinkStyle(bc));
		assertEquals(IlvShortLinkLayout.ORTHOGONAL_STYLE, layout.getLinkStyle(ca));
		// All selected links now share DIRECT_STYLE, and getValue returns that value.
		assertEquals(IlvShortLinkLayout.DIRECT_STYLE, target.getValue(linkStyle, model));

		// the default is read with the layout switched to its default parameters, which is then put back
		IlvCustomizerPropertyAttributes attributes = new IlvCustomizerPropertyAttributes(model, linkStyle);
		assertEquals(IlvShortLinkLayout.ORTHOGONAL_STYLE, IlvGraphLayoutCustomizerUtil.getDefaultValue(attributes));
		// Shows that the use-default-parameters flag is back to false after the default was read.
		assertFalse(layout.isUseDefaultParameters());

		// with nothing selected, the declared default is given
		selection.clear();
		assertEquals(2, target.getValue(linkStyle, model));

		// a global parameter is read from the layout itself
		IlvCustomizerPropertyDescriptor global = new IlvCustomizerPropertyDescriptor("globalLinkStyle", target);
		layout.setGlobalLinkStyle(IlvShortLinkLayout.DIRECT_STYLE);
		assertEquals(IlvShortLinkLayout.DIRECT_STYLE, target.getValue(global, model));
	}

	@Test
	public void givesTheDeclaredDefaultOfEachHierarchicalParameterAfterItWasChanged() throws Exception {
		Class h = IlvHierarchicalLayout.class;
		GraphFixture g = new GraphFixture("A-B");
		IlvLinkImage ab = g.links.get("A-B");
		IlvHierarchicalLayout layout = new IlvHierarchicalLayout();
		layout.attach(new IlvGrapherAdapter(g.grapher));
		// This target is built without a parameter kind, and it reads the global, node and link
		// parameters alike.
		IlvGraphLayoutTargetObjectModel target = new IlvGraphLayoutTargetObjectModel(layout);
		IlvGraphLayoutCustomizerModel model =
				new IlvGraphLayoutCustomizerModel(Arrays.asList(g.node("A")), Arrays.asList(ab), null, null);
		layout.setSouthNumberOfPorts(g.node("A"), 2);
		layout.setLinkStyle(ab, IlvHierarchicalLayout.NO_RESHAPE_STYLE);
		layout.setLinkPriority(ab, 12.5f);
		layout.setLevelingStrategy(IlvHierarchicalLayout.SPREAD_OUT);
		String[] names = { "southNumberOfPorts", "linkStyle", "linkPriority", "levelingStrategy" };
		// The values pair with names by index. For example, linkStyle was set to NO_RESHAPE_STYLE,
		// but its default must still be 3.
		Object[] expected = { -1, 3, 1f, 1 };
		for (int i = 0; i < names.length; i++) {
			IlvCustomizerPropertyDescriptor pd = new IlvCustomizerPropertyDescriptor(names[i], target);
			assertEquals(names[i], expected[i],
					IlvGraphLayoutCustomizerUtil.getDefaultValue(new IlvCustomizerPropertyAttributes(model, pd)));
		}

		// every other parameter with a declared default, global, per node and per link
		Map<String, Object> declared = new HashMap<String, Object>();
		// Node, link and then global defaults go into one map, and a later kind overwrites an
		// earlier one with the same name.
		for (String n : IlvGraphLayoutCustomizerUtil.getNodePropertyNames(h))
			declared.put(n, IlvGraphLayoutCustomizerUtil.getNodePropertyDefault(n, h));
		for (String n : IlvGraphLayoutCustomizerUtil.getLinkPropertyNames(h))
			declared.put(n, IlvGraphLayoutCustomizerUtil.getLinkPropertyDefault(n, h));
		for (PropertyDescriptor p : Introspector.getBeanInfo(h).getPropertyDescriptors())
			declared.put(p.getName(), p.getValue("default"));
		for (Map.Entry<String, Object> e : declared.entrySet()) {
			// Parameters without a declared default are skipped.
			if (e.getValue() == null)
				continue;
			IlvCustomizerPropertyDescriptor pd = new IlvCustomizerPropertyDescriptor(e.getKey(), target);
			Object v = target.getValue(pd, model);
			// Each value is changed to a different one: booleans are negated, ints and floats get
			// 1 added, and anything else becomes the point (5, 5). A default of 3 therefore
			// becomes 4 before the default is read.
			target.setValue(pd, v instanceof Boolean ? !(Boolean) v : v instanceof Integer ? (Integer) v + 1
					: v instanceof Float ? (Float) v + 1 : new IlvPoint(5, 5), model);
			Object d = IlvGraphLayoutCustomizerUtil.getDefaultValue(new IlvCustomizerPropertyAttributes(model, pd));
			// numberOfLinkCrossingSweeps declares a Float default for an int parameter
			assertEquals(e.getKey(), e.getValue() instanceof Number ? ((Number) e.getValue()).floatValue() : e.getValue(),
					d instanceof Number ? ((Number) d).floatValue() : d);
		}
	}
}
