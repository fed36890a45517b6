/*
 * Converts IlvPoint arrays to and from text for bean property editing. getAsText writes the points
 * as parenthesized x,y pairs separated by commas, and setAsText parses that same form back into an
 * array. getJavaInitializationString emits Java source that rebuilds the array. A null value is
 * written as the word null in both outputs, and setAsText reads that word back as null.
 */
package ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.beans.editor;

import ilog.views.IlvPoint;

import java.beans.PropertyEditorSupport;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The <code>java.beans.PropertyEditor</code> class used by the BeanBox to edit
 * array of IlvPoint.
 **/
public class IlvPointArrayEditor extends PropertyEditorSupport {

    /**
     * Overrides <code>java.beans.PropertyEditorSupport.getJavaInitializationString()</code>.
     * @return A String representing the value.
     */
    @Override
    public String getJavaInitializationString() {
        IlvPoint[] ps = (IlvPoint[]) getValue();
        StringBuffer buf;
        if (ps == null) {
            return "null";
        }
        buf = new StringBuffer(128);
        buf.append("new ilog.views.IlvPoint[] {");
        for (int i = 0; i < ps.length; i++) {
            if (i > 0) {
                buf.append(',');
            }
            // Points at the origin use the no-argument constructor. Other points cast each
            // coordinate to float, so the emitted literals compile as float arguments.
            if (ps[i].x == 0 && ps[i].y == 0) {
                buf.append("new ilog.views.IlvPoint()");
            } else {
                buf.append("new ilog.views.IlvPoint((float)");
                buf.append(ps[i].x);
                buf.append(",");
                buf.append("(float)");
                buf.append(ps[i].y);
                buf.append(")");
            }
        }
        buf.append('}');
        return buf.toString();
    }

    /**
     * Overrides <code>java.beans.PropertyEditorSupport.getAsText()</code>.
     */
    @Override
    public String getAsText() {
        IlvPoint[] ps = (IlvPoint[]) getValue();
        if (ps == null) {
            return "null";
        }
        StringBuffer buf = new StringBuffer(128);
        for (int i = 0; i < ps.length; i++) {
            if (i > 0) {
                buf.append(',');
            }
            buf.append('(');
            buf.append("" + ps[i].x);
            buf.append(',');
            buf.append("" + ps[i].y);
            buf.append(')');
        }
        return buf.toString();
    }

    /**
     * Overrides <code>java.beans.PropertyEditorSupport.setAsText()</code>.
     */
    @Override
    public void setAsText(String txt) throws IllegalArgumentException {
        if (txt.trim().equals("null")) {
            setValue(null);
            return;
        }
        Vector vector = new Vector();
        float[] values = new float[2];
        // The state counts commas since the last '(': states 0 and 1 accept x and y. After ')' the
        // state is 3, and the comma between points makes it 4, so a number outside parentheses,
        // before the first '(', or as a third coordinate throws.
        int state = 4;
        StringTokenizer tok = new StringTokenizer(txt, ",()", true);
        // Tracing "(1,2),(3)": '(' sets state 0, 1 fills x, ',' moves to state 1, 2 fills y and
        // ')' stores (1,2). The second '(' resets both values, so (3) stores (3,0). Tokens that
        // are only spaces trim to empty and are skipped, and an empty string yields an empty
        // array.
        while (tok.hasMoreTokens()) {
            String val = tok.nextToken().trim();
            if (val.equals(",")) {
                state++;
            } else if (val.equals("(")) {
                state = 0;
                values[0] = values[1] = 0;
            } else if (val.equals(")")) {
                vector.addElement(new IlvPoint(values[0], values[1]));
                state = 3;
            } else if (val.length() > 0) {
                if (state == 0 || state == 1) {
                    try {
                        values[state] = Float.parseFloat(val);
                    } catch (Exception e) {
                        throw new IllegalArgumentException("invalid point array:" +
                                                           txt);
                    }
                } else {
                    throw new IllegalArgumentException("invalid point array:" +
                                                       txt);
                }
            }
        }
        IlvPoint[] array = new IlvPoint[vector.size()];
        vector.copyInto(array);
        setValue(array);
    }
}
