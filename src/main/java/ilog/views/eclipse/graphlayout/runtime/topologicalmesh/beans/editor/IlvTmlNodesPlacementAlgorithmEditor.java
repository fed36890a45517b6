/*
 * Property editor for the topological mesh layout's node placement algorithm, offering a slow and
 * a quick choice whose tag, qualified constant name, int value and localized label share an index
 * across the arrays.
 */
package ilog.views.eclipse.graphlayout.runtime.topologicalmesh.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.topologicalmesh.IlvTopologicalMeshLayout;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

public class IlvTmlNodesPlacementAlgorithmEditor
    extends IlvCompatTaggedIntValueEditor
{

    protected String[] createTags()
    {
	return new String[]{"Slow",
                            "Quick",
	};
    }

    protected String[] createStringValues()
    {
	// Built from the layout class's runtime name, so these strings follow that class if it is
	// renamed.
	return new String[]{
            IlvTopologicalMeshLayout.class.getName() + ".SLOW_GOOD",
            IlvTopologicalMeshLayout.class.getName() + ".QUICK_BAD",
	};
    }

    protected int[] createIntValues()
    {
	// Slow maps to 3 and quick to 2, matching the order of the tags.
	return new int[] {3,
			  2,
	};
    }

    protected String[] createLocalizedTextValues()
    {
	Class clz = this.getClass();

	String[] texts = new String[] {"IlvTmlNodesPlacementAlgorithmEditor.Slow",
				       "IlvTmlNodesPlacementAlgorithmEditor.Quick",
	};

	for (int i = 0; i < texts.length; i++) {
	    // Overwrites each key with its enum-group text for this class and locale.
	    texts[i] = IlvResourceUtil.getString(texts[i],  "enum", clz, this.getLocale());
	}
	return texts;

    }
}
