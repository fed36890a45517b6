/*
 * Supplies the choices shown by a property editor for the random layout's link style, as four
 * parallel arrays: display tags, qualified constant names, the int values, and localized labels.
 * Entry i of every array describes the same style, so all four must keep the same order and
 * length.
 */
package ilog.views.eclipse.graphlayout.runtime.random.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.random.IlvRandomLayout;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

/**
 * A editor for link style parameter.
 * 
 * 
 */
public class IlvRandomLinksStyleEditor
    extends IlvCompatTaggedIntValueEditor
{
  /*
   * (non-Javadoc)
   * @see ilog.views.util.beans.editor.IlvTaggedIntValueEditor#createTags()
   */
  protected String[] createTags() {
    return new String [] {
        "Straight-line links",
        "No link reshape" };
  }

  /*
   * (non-Javadoc)
   * @see ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor#createStringValues()
   */
  protected String[] createStringValues() {
    return new String [] {
        IlvRandomLayout.class.getName() +
        ".STRAIGHT_LINE_STYLE", //$NON-NLS-1$
        IlvRandomLayout.class.getName() +
        ".NO_RESHAPE_STYLE" //$NON-NLS-1$
    };
  }
  
  /*
   * (non-Javadoc)
   * @see ilog.views.util.beans.editor.IlvTaggedIntValueEditor#createIntValues()
   */
  protected int[] createIntValues() {
    // Order matches the other arrays: index 0 is STRAIGHT_LINE_STYLE (1), index 1 is
    // NO_RESHAPE_STYLE (0).
    return new int [] {
        IlvRandomLayout.STRAIGHT_LINE_STYLE,
        IlvRandomLayout.NO_RESHAPE_STYLE,
        };
  }
  
  /*
   * (non-Javadoc)
   * @see ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor#createLocalizedTextValues()
   */
  protected String[] createLocalizedTextValues() {
    // The runtime class is used for the lookup.
    Class cls = getClass();
    String useVars[] = new String[] {
        "IlvRandomLinksStyleEditor.Straight-line_links", //$NON-NLS-1$
        "IlvRandomLinksStyleEditor.No_link_reshape" //$NON-NLS-1$
    };
    for (int i = 0; i < useVars.length; i++) {
      // Each key is replaced in place by its text for the editor's locale, with "enum" passed to
      // the lookup.
      useVars[i] = IlvResourceUtil.getString(useVars[i],
                                             "enum",  //$NON-NLS-1$
                                             cls, getLocale());
    }
    return useVars;
  }
}
