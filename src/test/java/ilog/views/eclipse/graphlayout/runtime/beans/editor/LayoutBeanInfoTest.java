package ilog.views.eclipse.graphlayout.runtime.beans.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ilog.views.eclipse.graphlayout.runtime.bus.IlvBusLayout;
import ilog.views.eclipse.graphlayout.runtime.grid.IlvGridLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelDescriptor;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingPointLabelDescriptor;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingPolylineLabelDescriptor;
import ilog.views.eclipse.graphlayout.runtime.labellayout.random.IlvRandomLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.random.IlvRandomLayout;
import ilog.views.eclipse.graphlayout.runtime.swing.IlvJGraphLayoutProgressBar;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;

import org.junit.Test;

/**
 * What a bean tool sees of the beans: bean descriptor, icons, and the tag
 * editors of the enumerated properties.
 */
public class LayoutBeanInfoTest {

	private static final Class[] BEANS = {
		IlvBusLayout.class,
		IlvGridLayout.class,
		IlvRandomLayout.class,
		IlvLabelLayout.class,
		IlvAnnealingLabelLayout.class,
		IlvAnnealingLabelDescriptor.class,
		IlvAnnealingPointLabelDescriptor.class,
		IlvAnnealingPolylineLabelDescriptor.class,
		IlvRandomLabelLayout.class,
		IlvJGraphLayoutProgressBar.class,
	};

	@Test
	public void everyBeanShowsItsDescriptorIconsAndWorkingEditors() throws Exception {
		for (Class bean : BEANS) {
			BeanInfo bi = Introspector.getBeanInfo(bean);
			assertEquals(bean, bi.getBeanDescriptor().getBeanClass());
			assertNotNull(bean.getName(), bi.getBeanDescriptor().getShortDescription());
			for (int kind = BeanInfo.ICON_COLOR_16x16; kind <= BeanInfo.ICON_MONO_32x32; kind++) {
				assertNotNull(bean.getName() + " icon " + kind, bi.getIcon(kind));
			}
			for (PropertyDescriptor pd : bi.getPropertyDescriptors()) {
				if (pd.getPropertyEditorClass() != null) {
					checkEditor(bean.getName() + "." + pd.getName(), pd.createPropertyEditor(null));
				}
			}
		}
	}

	/** Each tag gives a value that shows as that tag again; a text that is no tag is refused. */
	static void checkEditor(String what, PropertyEditor editor) {
		String[] tags = editor.getTags();
		if (tags == null) {
			return;
		}
		assertTrue(what, tags.length > 0);
		for (String tag : tags) {
			editor.setAsText(tag);
			Object value = editor.getValue();
			editor.setValue(null);
			editor.setValue(value);
			assertEquals(what, tag, editor.getAsText());
			assertTrue(what, !"???".equals(editor.getJavaInitializationString()));
		}
		try {
			editor.setAsText("no such tag");
			fail(what);
		} catch (IllegalArgumentException expected) {
		}
	}
}
