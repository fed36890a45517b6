/*
 * Property editor for the topological mesh layout's link style, offering two choices whose tag,
 * qualified constant name, int value and localized label sit at the same index in each array.
 */
package ilog.views.eclipse.graphlayout.runtime.topologicalmesh.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.topologicalmesh.IlvTopologicalMeshLayout;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedIntValueEditor;

public class IlvTmlLinksStyleEditor extends IlvCompatTaggedIntValueEditor
{
    protected String[] createTags()
    {
	return new String[] {"Straight-line links",
			     "No link reshape",
	};
    }
    
    protected String[] createStringValues()
    {
	return new String[] {IlvTopologicalMeshLayout.class.getName() + ".STRAIGHT_LINE_STYLE",
			     IlvTopologicalMeshLayout.class.getName() + ".NO_RESHAPE_STYLE",
	};
    }
    
    protected int[] createIntValues()
    {
	// Straight-line links map to 1 and no reshape to 0, in the same order as the tags and names
	// above.
	return new int[] {1,
			  0,
	};
    }
    
    protected String[] createLocalizedTextValues()
    {
	Class clz = this.getClass();
	
	String[] texts = new String[] {"IlvTmlLinksStyleEditor.Straight-line_links",
				     "IlvTmlLinksStyleEditor.No_link_reshape",
	};
    
	for (int i = 0; i < texts.length; i++) {
	    // Each resource key is replaced in place by its text from the enum group, looked up for
	    // this editor class and locale.
	    texts[i] = IlvResourceUtil.getString(texts[i],  "enum", clz, this.getLocale());
	}
	return texts;
	
    }
}
