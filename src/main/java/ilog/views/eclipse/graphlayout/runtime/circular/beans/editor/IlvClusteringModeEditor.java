/*
 * Supplies a property editor for the circular layout's clustering mode, offering three choices:
 * cluster ids, subgraphs and automatic. Each choice is given four ways: a display tag, a qualified
 * constant name built from the layout class name, an int value, and a label looked up in the
 * resources.
 */
package ilog.views.eclipse.graphlayout.runtime.circular.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.circular.IlvCircularLayout;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

public class IlvClusteringModeEditor extends IlvCompatTaggedIntValueEditor {

    @Override
    protected String[] createTags() {
        return new String[] { 
                "Provided by cluster ids",
                "Provided by subgraphs",
                "Automatic"
            };
    }

    @Override
    protected String[] createStringValues() {
        return new String[] { 
                IlvCircularLayout.class.getName() + ".BY_CLUSTER_IDS",
                IlvCircularLayout.class.getName() + ".BY_SUBGRAPHS",
                IlvCircularLayout.class.getName() + ".AUTOMATIC"
            };
    }

    @Override
    protected int[] createIntValues() {
        // Entries follow the same order in every array, so the int value equals the index: 0 is
        // BY_CLUSTER_IDS, 1 is BY_SUBGRAPHS and 2 is AUTOMATIC.
        return new int[] {
            0,
            1,
            2
            };
    }

    @Override
    protected  String[] createLocalizedTextValues() {
        Class klass = getClass();
        String[] tags = new String[] {
                "IlvClusteringModeEditor.Provided_by_cluster_ids",
                "IlvClusteringModeEditor.Provided_by_subgraphs",
                "IlvClusteringModeEditor.Automatic"
            };
        for (int i = 0; i < tags.length; i++) {
            // Each resource key is replaced in place by its text for the editor's locale, found
            // through this class under the "enum" name, so the labels keep the order of the tags.
            tags[i] = IlvResourceUtil.getString(tags[i],
                                                "enum",
                                                klass,
                                                getLocale());
        }
        return tags;
    }

}
