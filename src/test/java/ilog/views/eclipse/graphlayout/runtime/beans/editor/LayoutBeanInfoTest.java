/*
 * Introspects each layout bean and checks what a bean tool would rely on. It checks that the
 * descriptor names the class and has a short description, and that all four icon kinds exist. Each
 * tagged editor is run through checkEditor. Editors come from the property descriptors and also
 * from the node and link parameter arrays stored as bean descriptor attributes.
 */
package ilog.views.eclipse.graphlayout.runtime.beans.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ilog.views.eclipse.graphlayout.runtime.bus.IlvBusLayout;
import ilog.views.eclipse.graphlayout.runtime.circular.IlvCircularLayout;
import ilog.views.eclipse.graphlayout.runtime.grid.IlvGridLayout;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelDescriptor;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingPointLabelDescriptor;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingPolylineLabelDescriptor;
import ilog.views.eclipse.graphlayout.runtime.labellayout.random.IlvRandomLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.link.IlvLinkLayout;
import ilog.views.eclipse.graphlayout.runtime.link.longlink.IlvLongLinkLayout;
import ilog.views.eclipse.graphlayout.runtime.link.shortlink.IlvShortLinkLayout;
import ilog.views.eclipse.graphlayout.runtime.multiple.IlvMultipleLayout;
import ilog.views.eclipse.graphlayout.runtime.random.IlvRandomLayout;
import ilog.views.eclipse.graphlayout.runtime.recursive.IlvRecursiveLayout;
import ilog.views.eclipse.graphlayout.runtime.recursive.IlvRecursiveMultipleLayout;
import ilog.views.eclipse.graphlayout.runtime.springembedder.IlvSpringEmbedderLayout;
import ilog.views.eclipse.graphlayout.runtime.swing.IlvJGraphLayoutProgressBar;
import ilog.views.eclipse.graphlayout.runtime.topologicalmesh.IlvTopologicalMeshLayout;
import ilog.views.eclipse.graphlayout.runtime.tree.IlvTreeLayout;
import ilog.views.eclipse.graphlayout.runtime.uniformlengthedges.IlvUniformLengthEdgesLayout;

import java.beans.BeanInfo;
import java.beans.FeatureDescriptor;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;

import org.junit.Test;

/**
 * What a bean tool sees of the beans: bean descriptor, icons, and the tag
 * editors of the enumerated properties.
 */
public class LayoutBeanInfoTest {

	/**
	 * Every class here must have a BeanInfo that passes the whole test, so adding a bean to the
	 * list adds it to every check.
	 */
	private static final Class[] BEANS = {
		IlvBusLayout.class,
		IlvGridLayout.class,
		IlvHierarchicalLayout.class,
		IlvRandomLayout.class,
		IlvLabelLayout.class,
		IlvAnnealingLabelLayout.class,
		IlvAnnealingLabelDescriptor.class,
		IlvAnnealingPointLabelDescriptor.class,
		IlvAnnealingPolylineLabelDescriptor.class,
		IlvRandomLabelLayout.class,
		IlvCircularLayout.class,
		IlvLinkLayout.class,
		IlvLongLinkLayout.class,
		IlvShortLinkLayout.class,
		IlvMultipleLayout.class,
		IlvRecursiveLayout.class,
		IlvRecursiveMultipleLayout.class,
		IlvSpringEmbedderLayout.class,
		IlvTopologicalMeshLayout.class,
		IlvTreeLayout.class,
		IlvUniformLengthEdgesLayout.class,
		IlvJGraphLayoutProgressBar.class,
	};

	@Test
	public void everyBeanShowsItsDescriptorIconsAndWorkingEditors() throws Exception {
		for (Class bean : BEANS) {
			BeanInfo bi = Introspector.getBeanInfo(bean);
			assertEquals(bean, bi.getBeanDescriptor().getBeanClass());
			assertNotNull(bean.getName(), bi.getBeanDescriptor().getShortDescription());
			// The java.beans constants for the color and mono icons at 16 and 32 pixels are
			// consecutive, so this loop asks for all four kinds.
			for (int kind = BeanInfo.ICON_COLOR_16x16; kind <= BeanInfo.ICON_MONO_32x32; kind++) {
				assertNotNull(bean.getName() + " icon " + kind, bi.getIcon(kind));
			}
			for (PropertyDescriptor pd : bi.getPropertyDescriptors()) {
				// Only properties that declare an editor class are checked, and the introspector's
				// own default editors are skipped.
				if (pd.getPropertyEditorClass() != null) {
					checkEditor(bean.getName() + "." + pd.getName(), pd.createPropertyEditor(null));
				}
			}
			// the node and link parameters carry their editors as attributes
			for (String key : new String[] { "GraphLayoutNodeParameter", "GraphLayoutLinkParameter" }) {
				// The attribute may be absent, and the loop condition handles the resulting null
				// by running no iterations.
				FeatureDescriptor[] params = (FeatureDescriptor[]) bi.getBeanDescriptor().getValue(key);
				for (int i = 0; params != null && i < params.length; i++) {
					// The editor class is read from the parameter's "propertyEditorClass"
					// attribute and built through its no-argument constructor.
					Class editor = (Class) params[i].getValue("propertyEditorClass");
					if (editor != null) {
						checkEditor(bean.getName() + "." + params[i].getName(),
								(PropertyEditor) editor.getDeclaredConstructor().newInstance());
					}
				}
			}
		}
	}

	/** Each tag gives a value that shows as that tag again; a text that is no tag is refused. */
	static void checkEditor(String what, PropertyEditor editor) {
		// Editors without tags accept free text, so there is nothing to enumerate and they are not
		// checked.
		String[] tags = editor.getTags();
		if (tags == null) {
			return;
		}
		// An editor that offers tags must offer at least one.
		assertTrue(what, tags.length > 0);
		for (String tag : tags) {
			editor.setAsText(tag);
			Object value = editor.getValue();
			// Clearing and then restoring the value makes getAsText work from the value itself and
			// not from text left over by setAsText.
			editor.setValue(null);
			editor.setValue(value);
			assertEquals(what, tag, editor.getAsText());
			// "???" is treated as the marker of a value with no Java form, so every tag must give
			// a real initialization string.
			assertTrue(what, !"???".equals(editor.getJavaInitializationString()));
		}
		try {
			// Text that matches no tag must be refused with IllegalArgumentException.
			editor.setAsText("no such tag");
			fail(what);
		} catch (IllegalArgumentException expected) {
		}
	}
}
