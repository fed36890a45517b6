/*
 * Checks that the point and rect editors parse text into values, print values back as text and
 * Java expressions, and reject malformed text.
 */
package ilog.views.eclipse.graphlayout.runtime.beans.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;

import java.beans.PropertyEditor;

import org.junit.Test;

public class IlvPointEditorTest {

	@Test
	public void pointAndRectTextsGoBothWays() {
		IlvPointEditor points = new IlvPointEditor();
		// Surrounding spaces and parentheses are accepted, and the values print back as floats
		// with no spaces.
		points.setAsText(" (1.5, -2) ");
		assertEquals(new IlvPoint(1.5f, -2f), points.getValue());
		assertEquals("1.5,-2.0", points.getAsText());
		assertEquals("new ilog.views.IlvPoint((float)1.5,(float)-2.0)", points.getJavaInitializationString());

		IlvRectEditor rects = new IlvRectEditor();
		rects.setAsText("0,10,20,30");
		assertEquals(new IlvRect(0, 10, 20, 30), rects.getValue());
		rects.setValue(new IlvRect(1, 2, 3, 4));
		assertEquals("1.0,2.0,3.0,4.0", rects.getAsText());

		// The literal text "null" clears the value, and the initialization string is then "null"
		// too.
		rects.setAsText("null");
		assertNull(rects.getValue());
		assertEquals("null", rects.getJavaInitializationString());
	}

	@Test
	public void malformedTextsAreRefused() {
		refused(new IlvPointEditor(), "1");
		refused(new IlvPointEditor(), "1,2,3");
		refused(new IlvPointEditor(), "x,2");
		refused(new IlvRectEditor(), "1,2");
	}

	/**
	 * Passes only when setAsText throws IllegalArgumentException; any accepted text fails with
	 * that text as the message.
	 */
	private static void refused(PropertyEditor editor, String text) {
		try {
			editor.setAsText(text);
			fail(text);
		} catch (IllegalArgumentException expected) {
		}
	}
}
