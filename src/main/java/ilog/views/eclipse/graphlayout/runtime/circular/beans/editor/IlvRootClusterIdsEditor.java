/*
 * Edits the circular layout's root cluster ids as an array of strings. Each string becomes an
 * IlvClusterName, and the array can be turned back into Java source text.
 */
package ilog.views.eclipse.graphlayout.runtime.circular.beans.editor;

import ilog.views.eclipse.graphlayout.runtime.circular.IlvClusterId;
import ilog.views.eclipse.graphlayout.runtime.circular.IlvClusterName;
import ilog.views.util.beans.editor.IlvArrayPropertyEditor;

public class IlvRootClusterIdsEditor extends IlvArrayPropertyEditor {

    /**
     * {@inheritDoc}
     */
    @Override
    public String getJavaInitializationString() {
        IlvClusterId[] array = (IlvClusterId[]) getValue();
        int length = array == null ? 0 : array.length;
        if (length == 0)
            return "null";
        StringBuffer buf = new StringBuffer("new IlvClusterId[] {");
        for (int i = 0; i < length; i++) {
            if (i > 0)
                buf.append(",");
            // Every element is cast to IlvClusterName, and backslashes and quotes are escaped so
            // the name stays a valid Java literal; for example, the name a"b is written as new
            // IlvClusterName("a\"b").
            buf.append("new IlvClusterName(\"").append(((IlvClusterName) array[i]).getName()
                    .replace("\\", "\\\\").replace("\"", "\\\"")).append("\")");
        }
        buf.append("}");
        return buf.toString();
    }

    @Override
    protected Object objectArrayFrom(String[] stringArray) {
        int length = stringArray == null ? 0 : stringArray.length;
        // A null or empty string array gives a null value, which matches the "null" initializer
        // written for an empty array.
        if (length == 0)
            return null;
        IlvClusterId[] clusterIdArray = new IlvClusterId[length];
        for (int i = 0; i < length; i++)
            clusterIdArray[i] = new IlvClusterName(stringArray[i]);
        return clusterIdArray;
    }

}
