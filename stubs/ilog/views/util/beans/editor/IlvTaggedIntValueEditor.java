// Stand-in for the framework's tagged property editor of int properties: the values are the
// Integer objects of createIntValues().
package ilog.views.util.beans.editor;

public abstract class IlvTaggedIntValueEditor extends IlvTaggedValueEditor {

  /** The int values, in the order of the tags. */
  protected abstract int[] createIntValues();

  protected Object[] createValues() {
    int[] ints = createIntValues();
    Object[] values = new Object[ints.length];
    for (int i = 0; i < ints.length; i++) {
      values[i] = Integer.valueOf(ints[i]);
    }
    return values;
  }
}
