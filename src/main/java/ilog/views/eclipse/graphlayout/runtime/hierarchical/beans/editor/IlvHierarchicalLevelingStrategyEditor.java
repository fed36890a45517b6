/*
 * Supplies the five leveling strategy choices for a tagged int property editor: optimal,
 * semi-optimal, higher levels, lower levels and spread out. Tags, qualified constant names, int
 * values and localized labels are each listed in that order, so a choice sits at the same index in
 * all four arrays.
 */
package ilog.views.eclipse.graphlayout.runtime.hierarchical.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.hierarchical.IlvHierarchicalLayout;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

/**
 * Property editor for the
 * {@link IlvHierarchicalLayout#OPTIMAL},
 * {@link IlvHierarchicalLayout#SEMI_OPTIMAL},
 * {@link IlvHierarchicalLayout#HIGHER_LEVELS}, and
 * {@link IlvHierarchicalLayout#LOWER_LEVELS} constants.
 */
public class IlvHierarchicalLevelingStrategyEditor extends
        IlvCompatTaggedIntValueEditor {

    protected String[] createTags() {
        return new String[] { "Optimal",
                            "Semi-optimal",
                            "Higher levels",
                            "Lower levels",
                            "Spread out",
        };
    }

    protected String[] createStringValues() {
        String prefix = IlvHierarchicalLayout.class.getName();
        // The prefix is the layout class's qualified name, so index 4 yields that name plus
        // ".SPREAD_OUT".
        return new String[] { 
                            prefix + ".OPTIMAL",
                            prefix + ".SEMI_OPTIMAL",
                            prefix + ".HIGHER_LEVELS",
                            prefix + ".LOWER_LEVELS",
                            prefix + ".SPREAD_OUT",
            };
    }

    protected int[] createIntValues() {
        // The values count up from 0 in list order, so here the index and the value agree: Optimal
        // is 0 and Spread out is 4.
        return new int[] { 0,
                           1,
                           2,
                           3,
                           4,
        };
    }

    protected String[] createLocalizedTextValues() {
        Class c = getClass();
        String[] text = new String[] {
                "IlvHierarchicalLevelingStrategyEditor.OPTIMAL",
                "IlvHierarchicalLevelingStrategyEditor.SEMI_OPTIMAL",
                "IlvHierarchicalLevelingStrategyEditor.HIGHER_LEVELS",
                "IlvHierarchicalLevelingStrategyEditor.LOWER_LEVELS",
                "IlvHierarchicalLevelingStrategyEditor.SPREAD_OUT",
             };
        for (int i = 0; i < text.length; i++) {
            // The "enum" group, this class and the editor's locale together select which text
            // replaces each key.
            text[i] = IlvResourceUtil.getString(text[i], "enum", c, getLocale());
        }
        return text;
    }
}
