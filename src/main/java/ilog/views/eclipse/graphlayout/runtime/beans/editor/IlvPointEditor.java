/*
 * Converts IlvPoint property values to and from text for bean property editors, and to a Java
 * expression that rebuilds the point. getAsText writes x,y and setAsText reads it back through
 * parse, which IlvRectEditor also uses with a count of four. A null value maps to the text null in
 * both directions.
 */
package ilog.views.eclipse.graphlayout.runtime.beans.editor;

import ilog.views.IlvPoint;

import java.beans.PropertyEditorSupport;
import java.util.StringTokenizer;

/**
 * The <code>java.beans.PropertyEditor</code> of <code>IlvPoint</code> properties. The text of
 * a point is <code>x,y</code>; the text <code>null</code> stands for no point.
 */
public class IlvPointEditor
    extends PropertyEditorSupport {

  public String getJavaInitializationString() {
    IlvPoint p = (IlvPoint) getValue();
    if (p == null) {
      return "null";
    }
    // Each coordinate is printed with a (float) cast, so the point (1.5, 2.0) gives new
    // ilog.views.IlvPoint((float)1.5,(float)2.0).
    return "new ilog.views.IlvPoint((float)" + p.x + ",(float)" + p.y + ")";
  }

  public String getAsText() {
    IlvPoint p = (IlvPoint) getValue();
    if (p == null) {
      return "null";
    }
    return p.x + "," + p.y;
  }

  /**
   * Reads <code>x,y</code>, optionally in parentheses.
   * @throws IllegalArgumentException if the text is not two numbers separated by a comma.
   */
  public void setAsText(String text) throws IllegalArgumentException {
    float[] values = parse(text, 2);
    setValue(values == null ? null : new IlvPoint(values[0], values[1]));
  }

  /**
   * Returns the <code>count</code> comma-separated numbers of the text (optionally in
   * parentheses), or null for the text <code>null</code>.
   */
  static float[] parse(String text, int count) {
    String s = text.trim();
    if (s.equals("null")) {
      return null;
    }
    // The null check runs after trimming, so surrounding spaces are ignored. Parentheses are
    // stripped only when both are present, so (3, 4.5) becomes "3, 4.5", and each token is trimmed
    // to give {3.0, 4.5}.
    if (s.startsWith("(") && s.endsWith(")")) {
      s = s.substring(1, s.length() - 1);
    }
    // StringTokenizer skips empty tokens, so 1,,2 counts as two numbers.
    StringTokenizer tok = new StringTokenizer(s, ",");
    if (tok.countTokens() != count) {
      throw new IllegalArgumentException("expected " + count + " numbers: " + text);
    }
    float[] values = new float[count];
    for (int i = 0; i < count; i++) {
      try {
        values[i] = Float.parseFloat(tok.nextToken().trim());
      } catch (NumberFormatException e) {
        throw new IllegalArgumentException("not a number in: " + text);
      }
    }
    return values;
  }
}
