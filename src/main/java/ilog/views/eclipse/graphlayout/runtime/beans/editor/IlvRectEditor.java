/*
 * Converts IlvRect property values to and from the text x,y,width,height, and to a Java expression
 * that builds the rectangle, in the same way as IlvPointEditor does for points. Parsing goes
 * through IlvPointEditor.parse with a count of four, so parentheses, spacing, the null text and
 * errors are handled as for points.
 */
package ilog.views.eclipse.graphlayout.runtime.beans.editor;

import ilog.views.IlvRect;

import java.beans.PropertyEditorSupport;

/**
 * The <code>java.beans.PropertyEditor</code> of <code>IlvRect</code> properties. The text of
 * a rectangle is <code>x,y,width,height</code>; the text <code>null</code> stands for no
 * rectangle.
 */
public class IlvRectEditor
    extends PropertyEditorSupport {

  public String getJavaInitializationString() {
    IlvRect r = (IlvRect) getValue();
    if (r == null) {
      return "null";
    }
    return "new ilog.views.IlvRect((float)" + r.x + ",(float)" + r.y
        + ",(float)" + r.width + ",(float)" + r.height + ")";
  }

  public String getAsText() {
    IlvRect r = (IlvRect) getValue();
    if (r == null) {
      return "null";
    }
    return r.x + "," + r.y + "," + r.width + "," + r.height;
  }

  /**
   * Reads <code>x,y,width,height</code>, optionally in parentheses.
   * @throws IllegalArgumentException if the text is not four numbers separated by commas.
   */
  public void setAsText(String text) throws IllegalArgumentException {
    // A text with three or five numbers fails the count check in parse and throws before any value
    // is set.
    float[] values = IlvPointEditor.parse(text, 4);
    setValue(values == null ? null : new IlvRect(values[0], values[1], values[2], values[3]));
  }
}
