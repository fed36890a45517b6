/*
 * Compares the tag lists of IlvLinkStyleEditor and IlvLocalLinkStyleEditor and checks that text
 * set on each maps to the matching IlvLinkLayout constant. The local editor lacks "Mixed links".
 * Setting that text must therefore throw IllegalArgumentException there, while the full editor
 * accepts it.
 */
package ilog.views.eclipse.graphlayout.runtime.link.beans.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import ilog.views.eclipse.graphlayout.runtime.link.IlvLinkLayout;

import java.util.Arrays;

import org.junit.Test;

public class IlvLocalLinkStyleEditorTest {

	@Test
	public void localEditorLeavesOutTheMixedStyle() {
		IlvLinkStyleEditor all = new IlvLinkStyleEditor();
		IlvLocalLinkStyleEditor local = new IlvLocalLinkStyleEditor();
		assertEquals(Arrays.asList("Orthogonal links", "Direct links", "Mixed links"), Arrays.asList(all.getTags()));
		assertEquals(Arrays.asList("Orthogonal links", "Direct links"), Arrays.asList(local.getTags()));

		all.setAsText("Mixed links");
		assertEquals(IlvLinkLayout.MIXED_STYLE, all.getValue());
		try {
			local.setAsText("Mixed links");
			fail();
		} catch (IllegalArgumentException expected) {
		}

		// the kept entries stay paired with their values and source texts
		local.setAsText("Direct links");
		assertEquals(IlvLinkLayout.DIRECT_STYLE, local.getValue());
		// The initialization string is the qualified class name of IlvLinkLayout followed by
		// .DIRECT_STYLE.
		assertEquals(IlvLinkLayout.class.getName() + ".DIRECT_STYLE", local.getJavaInitializationString());
	}
}
