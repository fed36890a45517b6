// Stand-in for the framework's tagged int editor that, besides the localized texts, still takes
// the untranslated tags in setAsText (compatibility with texts written before localization).
package ilog.views.util.beans.editor;

public abstract class IlvCompatTaggedIntValueEditor extends IlvTaggedIntValueEditor {

  protected int indexOfText(String text) {
    int i = super.indexOfText(text);
    return i >= 0 ? i : indexOfTag(text);
  }
}
