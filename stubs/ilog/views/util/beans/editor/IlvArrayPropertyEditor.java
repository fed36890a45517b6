// Stand-in for the framework's editor of array properties: the text is the elements separated by
// commas; the subclass turns the element texts into the array.
package ilog.views.util.beans.editor;

import java.beans.PropertyEditorSupport;
import java.lang.reflect.Array;

public abstract class IlvArrayPropertyEditor extends PropertyEditorSupport {

  /** The array value made of the element texts. */
  protected abstract Object objectArrayFrom(String[] stringArray);

  public String getAsText() {
    Object value = getValue();
    if (value == null) {
      return "";
    }
    StringBuffer buf = new StringBuffer();
    int length = Array.getLength(value);
    for (int i = 0; i < length; i++) {
      if (i > 0) {
        buf.append(", ");
      }
      buf.append(String.valueOf(Array.get(value, i)));
    }
    return buf.toString();
  }

  public void setAsText(String text) throws IllegalArgumentException {
    String[] parts;
    if (text == null || text.trim().length() == 0) {
      parts = new String[0];
    } else {
      parts = text.split(",");
      for (int i = 0; i < parts.length; i++) {
        parts[i] = parts[i].trim();
      }
    }
    setValue(objectArrayFrom(parts));
  }
}
