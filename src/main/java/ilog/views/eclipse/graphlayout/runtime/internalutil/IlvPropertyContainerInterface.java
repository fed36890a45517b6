/*
 * Holds named properties that are set and read by name, and reports whether it holds none.
 */
package ilog.views.eclipse.graphlayout.runtime.internalutil;

public interface IlvPropertyContainerInterface {
    public Object setProperty(String name, Object value);

    public Object getProperty(String name);

    public boolean isEmpty();
}
