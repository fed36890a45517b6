package ilog.views.eclipse.graphlayout.runtime.customizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ilog.views.IlvLinkImage;
import ilog.views.customizer.internal.IlvCustomizerPropertyAttributes;
import ilog.views.customizer.target.IlvCustomizerPropertyDescriptor;
import ilog.views.eclipse.graphlayout.runtime.GraphFixture;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayout;
import ilog.views.eclipse.graphlayout.runtime.link.shortlink.IlvShortLinkLayout;
import ilog.views.eclipse.graphlayout.runtime.link.shortlink.beans.editor.IlvShortLinkLocalStyleEditor;
import ilog.views.eclipse.graphlayout.runtime.random.IlvRandomLayout;

import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class IlvGraphLayoutCustomizerUtilTest {

	private static final Class SHORT_LINK = IlvShortLinkLayout.class;

	@Test
	public void givesTheNodeAndLinkParametersOfALayoutClass() {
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
		assertEquals(-1, IlvGraphLayoutCustomizerUtil.getNodePropertyDefault("eastNumberOfPorts", h));
		// the node movement mode of a node is edited with the node movement modes, Mixed left out
		PropertyEditor editor = IlvGraphLayoutCustomizerUtil
				.getNodePropertyDescriptor("incrementalNodeMovementMode", h).createPropertyEditor(null);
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
		IlvGraphLayoutCustomizerModel model = new IlvGraphLayoutCustomizerModel(null, selection, null, null);

		target.setValue(linkStyle, IlvShortLinkLayout.DIRECT_STYLE, model);
		assertEquals(IlvShortLinkLayout.DIRECT_STYLE, layout.getLinkStyle(ab));
		assertEquals(IlvShortLinkLayout.DIRECT_STYLE, layout.getLinkStyle(bc));
		assertEquals(IlvShortLinkLayout.ORTHOGONAL_STYLE, layout.getLinkStyle(ca));
		assertEquals(IlvShortLinkLayout.DIRECT_STYLE, target.getValue(linkStyle, model));

		// the default is read with the layout switched to its default parameters, which is then put back
		IlvCustomizerPropertyAttributes attributes = new IlvCustomizerPropertyAttributes(model, linkStyle);
		assertEquals(IlvShortLinkLayout.ORTHOGONAL_STYLE, IlvGraphLayoutCustomizerUtil.getDefaultValue(attributes));
		assertFalse(layout.isUseDefaultParameters());

		// with nothing selected, the declared default is given
		selection.clear();
		assertEquals(2, target.getValue(linkStyle, model));

		// a global parameter is read from the layout itself
		IlvCustomizerPropertyDescriptor global = new IlvCustomizerPropertyDescriptor("globalLinkStyle", target);
		layout.setGlobalLinkStyle(IlvShortLinkLayout.DIRECT_STYLE);
		assertEquals(IlvShortLinkLayout.DIRECT_STYLE, target.getValue(global, model));
	}
}
