package ilog.views.eclipse.graphlayout.runtime.circular;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * Name of a nested cluster if this type is used.
 */
public class IlvClusterName extends IlvClusterId {

    private String name;

    /**
     * name must not be null: hashCode, equals and toString all use it directly.
     */
    public IlvClusterName(String name) {
        this.name = name;
    }
    
    public IlvClusterName(IlvInputStream input) throws IlvReadFileException {
        name = input.readString("name");
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the hashCode
     */
    public int hashCode() {
        return name.hashCode();
    }

    /**
     *equality test
     */
    public boolean equals(Object o) {
        // Two ids are equal when their names are equal, which matches hashCode.
        if (o == null || !(o instanceof IlvClusterName)) {
            return false;
        } else {
            return name.equals(((IlvClusterName) o).getName());
        }
    }

    /**
     * Returns a String identifier for potential debugging purpose
     */
    public String toString() {
        return name;
    }
    
    /**
     * Writes this instance in the specified output stream.
     */
    public void write(IlvOutputStream output) throws IOException {
        super.write(output);
        // The key "name" must match the one read by the stream constructor.
        output.write("name", name);
    }

}
