package ilog.views.eclipse.graphlayout.runtime.circular;

import ilog.views.IlvNamedProperty;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * Persistent properties used to associate a cluster information to a node.
 */
public class IlvClusterInfoProperty extends IlvNamedProperty {

    /**
     * The default name used for this property.
     */
    public static final String NAME = "ClusterInfoPropertyName";

    /**
     * clusterIds and indexes are parallel arrays: indexes[i] belongs to clusterIds[i]. The
     * constructor rejects arrays of different lengths.
     */
    private IlvClusterId[] clusterIds;
    private int[] indexes;
    private boolean starCenter = false;
    private boolean persistent = true;

    /**
     * Creates an instance of this property
     */
    public IlvClusterInfoProperty(IlvClusterId[] clusterIds,
                                  int[] indexes,
                                  boolean starCenter) {
        this(NAME, clusterIds, indexes, starCenter);
    }

    /**
     * Creates an instance of this property
     */
    public IlvClusterInfoProperty(String name,
                                  IlvClusterId[] clusterIds,
                                  int[] indexes,
                                  boolean starCenter) {
        super(name);
        this.clusterIds = clusterIds;
        this.indexes = indexes;
        this.starCenter = starCenter;
        // The check runs after the fields are assigned, so a null array fails here with a
        // NullPointerException, not an IllegalArgumentException.
        if (this.clusterIds.length != this.indexes.length) {
            throw new IllegalArgumentException("cluster ids and indexes don't have the same size");
        }
    }


    /**
     * Copy constructor.
     */
    public IlvClusterInfoProperty(IlvClusterInfoProperty source) {
        super(source);
        // The arrays are shared with the source, not copied. A change made through one property
        // shows in the other, and copy() relies on this constructor.
        this.clusterIds = source.clusterIds;
        this.indexes = source.indexes;
        this.starCenter = source.starCenter;
        // persistent is copied here but never written or read by the stream methods. A property
        // read from a file therefore always has the default value true.
        this.persistent = source.persistent;
    }

    /**
     * Constructor invoked automatically by the file system.
     */
    public IlvClusterInfoProperty(IlvInputStream input)
        throws IlvReadFileException {
        super(input);
        // Keys and order must match write(): clusterIds, indexes, starCenter. The equal-length
        // rule is not checked on this path.
        IlvPersistentObject[] objs = input.readPersistentObjects("clusterIds");
        clusterIds = new IlvClusterId[objs.length];
        for (int i = 0; i < clusterIds.length; i++) {
            clusterIds[i] = (IlvClusterId) objs[i];
        }
        indexes = input.readIntArray("indexes");
        starCenter = input.readBoolean("starCenter");
    }

    /**
     * Writes this instance in the specified output stream.
     */
    public void write(IlvOutputStream output) throws IOException {
        super.write(output);
        // The key names must stay in step with the stream constructor.
        output.write("clusterIds", (IlvPersistentObject[]) clusterIds);
        output.write("indexes", indexes);
        output.write("starCenter", starCenter);
    }

    /**
     * Creates a newly-allocated property.
     */
    public IlvNamedProperty copy() {
        return new IlvClusterInfoProperty(this);
    }

    /**
     * Sets whether this property needs to be persistent.
     */
    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }


    /**
     * Does this property need to be persistent. By default it is persistent.
     */
    public boolean isPersistent() {
        return this.persistent;
    }

    /**
     * Returns an array with cluster ids.
     */
    public IlvClusterId[] getClusterIds() {
        return clusterIds;
    }

    /**
     * Returns the indexes, one for each cluster id.
     */
    public int[] getIndexes() {
        return indexes;
    }

    /**
     * Return true if the node with this property is a star center
     */
    public boolean isStarCenter() {
        return starCenter;
    }
}
