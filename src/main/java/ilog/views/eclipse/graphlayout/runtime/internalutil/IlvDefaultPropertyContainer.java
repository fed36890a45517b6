/*
 * Keeps named properties in a hash map that is created only on the first non-null set; a null
 * value removes an entry, and both readers treat a missing map as empty.
 */
package ilog.views.eclipse.graphlayout.runtime.internalutil;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Property container backed by a map. Setting a <code>null</code> value removes
 * the property.
 */
public class IlvDefaultPropertyContainer implements IlvPropertyContainerInterface, Serializable {
	private HashMap properties;

	public IlvDefaultPropertyContainer() {
	}

	/**
	 * Sets the property and returns its previous value.
	 */
	public Object setProperty(String name, Object value) {
		// Removing never creates the map, so clearing a property that was never set returns null
		// and leaves the container empty.
		if (value == null) {
			return (properties == null) ? null : properties.remove(name);
		}
		if (properties == null) {
			properties = new HashMap(4);
		}
		return properties.put(name, value);
	}

	public Object getProperty(String name) {
		return (properties == null) ? null : properties.get(name);
	}

	public boolean isEmpty() {
		return properties == null || properties.isEmpty();
	}
}
