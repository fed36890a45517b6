// Stand-in for the framework's base of the tagged-value property editors: an editor whose value is
// one of a fixed list, shown by a tag (its localized text when the editor gives one), written in
// Java source by a string value. Tags, string values, values and localized texts are parallel
// arrays, created by the subclass on first use.
package ilog.views.util.beans.editor;

import ilog.views.util.IlvLocaleUtil;

import java.beans.PropertyEditorSupport;
import java.util.Locale;

public abstract class IlvTaggedValueEditor extends PropertyEditorSupport {
  private String[] tags;
  private String[] stringValues;
  private Object[] values;
  private String[] texts;

  /** The untranslated tags. */
  protected abstract String[] createTags();

  /** The Java source expression of each value. */
  protected abstract String[] createStringValues();

  /** The values, in the order of the tags. */
  protected abstract Object[] createValues();

  /** The localized texts of the tags; null shows the tags themselves. */
  protected String[] createLocalizedTextValues() {
    return null;
  }

  /** The locale in which the localized texts are looked up. */
  public Locale getLocale() {
    return IlvLocaleUtil.getCurrentLocale();
  }

  private void ensureCreated() {
    if (tags == null) {
      tags = createTags();
      stringValues = createStringValues();
      values = createValues();
      String[] localized = createLocalizedTextValues();
      texts = localized != null ? localized : tags;
    }
  }

  /** The texts shown for the values: the localized texts if any, else the tags. */
  public String[] getTags() {
    ensureCreated();
    return (String[]) texts.clone();
  }

  /** The index of the tag that the text names, or -1. */
  protected int indexOfText(String text) {
    ensureCreated();
    for (int i = 0; i < texts.length; i++) {
      if (texts[i].equals(text)) {
        return i;
      }
    }
    return -1;
  }

  /** The index of the tag that the untranslated tag names, or -1. */
  int indexOfTag(String tag) {
    ensureCreated();
    for (int i = 0; i < tags.length; i++) {
      if (tags[i].equals(tag)) {
        return i;
      }
    }
    return -1;
  }

  private int indexOfValue(Object value) {
    ensureCreated();
    for (int i = 0; i < values.length; i++) {
      if (values[i] == null ? value == null : values[i].equals(value)) {
        return i;
      }
    }
    return -1;
  }

  public String getAsText() {
    int i = indexOfValue(getValue());
    return i < 0 ? super.getAsText() : texts[i];
  }

  /**
   * Sets the value named by a tag.
   * @throws IllegalArgumentException if the text is no tag of this editor.
   */
  public void setAsText(String text) throws IllegalArgumentException {
    int i = indexOfText(text);
    if (i < 0) {
      throw new IllegalArgumentException("not a tag of " + getClass().getName() + ": " + text);
    }
    setValue(values[i]);
  }

  public String getJavaInitializationString() {
    int i = indexOfValue(getValue());
    return i < 0 ? super.getJavaInitializationString() : stringValues[i];
  }
}
