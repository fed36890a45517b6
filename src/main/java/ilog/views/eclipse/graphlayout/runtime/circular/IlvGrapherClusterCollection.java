/*
 * Maps cluster ids to clusters, creating the table on the first add; for an id already present the
 * first cluster is kept and later adds are ignored.
 */
package ilog.views.eclipse.graphlayout.runtime.circular;

import java.io.Serializable;
import java.util.Hashtable;

final class IlvGrapherClusterCollection implements Serializable
{
  private Hashtable clusters;
  private static int initialCapacity = 5;
  private static int loadFactor = 5;
    
  public IlvGrapherClusterCollection() {
    super();
  }
    
  public final void add (IlvClusterId key, IlvGrapherCluster cluster) {
    if (clusters == null) {
      clusters = new Hashtable(initialCapacity, loadFactor);
      clusters.put(key, cluster);
    } else {
      if (! clusters.containsKey(key))
        clusters.put(key, cluster);
    }
  }
    
  public final IlvGrapherCluster getCluster (IlvClusterId key) {
    // Lookups before any add return null.
    if (clusters == null) return null;
    return (IlvGrapherCluster) clusters.get(key);
  }
}
