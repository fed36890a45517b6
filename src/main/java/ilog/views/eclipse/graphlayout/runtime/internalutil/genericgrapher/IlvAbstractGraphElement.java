/*
 * Gives every graph element a user data slot and a map of named properties. The map is only
 * allocated when a first non-null value is set, so elements without properties carry only a null
 * field. Subclasses in the package define how an element drops its references to links.
 */
package ilog.views.eclipse.graphlayout.runtime.internalutil.genericgrapher;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Base of the nodes and links of an {@link IlvAbstractGraph}. An element can
 * carry user data and named properties.
 */
public abstract class IlvAbstractGraphElement implements Serializable {

    private Object userData;

    /**
     * Created on the first property set.
     */
    private HashMap properties;


    /**
     * Sets the user data of this element.
     * 
     * @param userData
     *            The user data.
     */
    public final void setUserData(Object userData) {
        this.userData = userData;
    }


    /**
     * Returns the user data of this element.
     * 
     * @return The user data, or <code>null</code>.
     */
    public final Object getUserData() {
        return this.userData;
    }


    /**
     * Sets a named property of this element. A <code>null</code> value
     * removes the property.
     */
    public final void setProperty(String name, Object value) {
        // Removing from a map that was never created is a no-op, so setting null never allocates
        // the map.
        if (value == null) {
            if (this.properties != null) {
                this.properties.remove(name);
            }
            return;
        }
        if (this.properties == null) {
            this.properties = new HashMap(5);
        }
        this.properties.put(name, value);
    }


    /**
     * Returns a named property of this element, or <code>null</code>.
     */
    public final Object getProperty(String name) {
        // A null map means no property was ever set, so every name gives null.
        return (this.properties == null) ? null : this.properties.get(name);
    }


    /**
     * Forgets the links of this element.
     */
    abstract void clearLinks();
}
