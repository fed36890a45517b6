// Stand-in for the framework's tagged int editor that shows the entries of another tagged int
// editor, leaving out the int values that isFilteredIntValue rejects.
package ilog.views.util.beans.editor;

public abstract class IlvFilteredTaggedIntValueEditor extends IlvCompatTaggedIntValueEditor {
  private final IlvTaggedIntValueEditor editor;

  public IlvFilteredTaggedIntValueEditor(IlvTaggedIntValueEditor editor) {
    this.editor = editor;
  }

  /** Whether the entry of this int value is left out. */
  protected abstract boolean isFilteredIntValue(int value);

  private boolean[] kept() {
    int[] ints = editor.createIntValues();
    boolean[] kept = new boolean[ints.length];
    for (int i = 0; i < ints.length; i++) {
      kept[i] = !isFilteredIntValue(ints[i]);
    }
    return kept;
  }

  private static int count(boolean[] kept) {
    int n = 0;
    for (int i = 0; i < kept.length; i++) {
      if (kept[i]) {
        n++;
      }
    }
    return n;
  }

  private String[] filter(String[] all) {
    if (all == null) {
      return null;
    }
    boolean[] kept = kept();
    String[] result = new String[count(kept)];
    for (int i = 0, j = 0; i < kept.length; i++) {
      if (kept[i]) {
        result[j++] = all[i];
      }
    }
    return result;
  }

  protected String[] createTags() {
    return filter(editor.createTags());
  }

  protected String[] createStringValues() {
    return filter(editor.createStringValues());
  }

  protected String[] createLocalizedTextValues() {
    return filter(editor.createLocalizedTextValues());
  }

  protected int[] createIntValues() {
    int[] all = editor.createIntValues();
    boolean[] kept = kept();
    int[] result = new int[count(kept)];
    for (int i = 0, j = 0; i < kept.length; i++) {
      if (kept[i]) {
        result[j++] = all[i];
      }
    }
    return result;
  }
}
