package ilog.views.eclipse.graphlayout.runtime.recursive.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.recursive.IlvRecursiveMultipleLayout;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

/**
 * PropertyEditor for the activation properties of a <code>IlvRecursiveMultipleLayout</code>.
 */
public class IlvRecursiveMultipleActivationEditor extends
        IlvCompatTaggedIntValueEditor {

    /**
     * @see ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor#createTags()
     */
    protected String[] createTags() {
        // Tags, string values, int values and localized texts are parallel arrays, so their
        // entries must stay in the same order.
        return new String[] { "Active", "Inactive", "Mixed" };
    }

    /**
     * Creates the string values associated to the enumeration constants.
     * <p>This method can be overriden to provide string values different from
     * the default ones.
     * 
     * @return the string values
     */
    protected String[] createStringValues() {
        return new String[] {
                IlvRecursiveMultipleLayout.class.getName() + ".ACTIVE",
                IlvRecursiveMultipleLayout.class.getName() + ".INACTIVE",
                IlvRecursiveMultipleLayout.class.getName() + ".MIXED" };
    }

    /**
     * Creates the int values associated to the enumeration constants.
     * 
     * @return an array containing the int values of the enumeration
     */
    protected int[] createIntValues() {
        // The order is not ascending. By position, Active maps to 1, Inactive to 2 and Mixed to 0.
        return new int[] { 1, 2, 0 };
    }

    /**
     * Creates the localized text values associated to the enumaration constants.
     * 
     * @return the text values
     */
    protected String[] createLocalizedTextValues() {
        // getClass rather than a class literal makes a subclass look up these texts relative to
        // itself.
        Class thisClass = this.getClass();
        String textValues[] = { 
                "IlvRecursiveMultipleActivationEditor.Active",
                "IlvRecursiveMultipleActivationEditor.Inactive",
                "IlvRecursiveMultipleActivationEditor.Mixed" 
        };
        for (int i = 0; i < textValues.length; i++) {
            // Each key is replaced in place by its localized text from the "enum" group for the
            // editor's locale.
            textValues[i] = IlvResourceUtil.getString(textValues[i], "enum",
                    thisClass, getLocale());
        }
        return textValues;
    }
}
