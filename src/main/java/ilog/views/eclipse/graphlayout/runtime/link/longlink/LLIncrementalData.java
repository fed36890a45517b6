package ilog.views.eclipse.graphlayout.runtime.link.longlink;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Incremental layout data for the nodes and the links of a graph .
 */
final class LLIncrementalData implements Serializable {

  /**
   * Both tables are null until populate runs, and the lookups then return null.
   */
  private Hashtable nodeTable = null; // Node data
  private Hashtable linkTable = null; // Link data

  // Constructs the nodes and links data. Does nothing if the graph model is null.
  void populate(IlvLongLinkLayout longLinkLayout) {
    IlvGraphModel graphModel = longLinkLayout.getGraphModel();
    if (graphModel == null) {
      return;
    }
    int count = graphModel.getNodesCount();
    // A capacity of 1.5 × count + 1 keeps the table under the default 0.75 load factor. For
    // example, 10 nodes give capacity 16 and a rehash threshold of 12.
    nodeTable = new Hashtable(count + count / 2 + 1);
    count = graphModel.getLinksCount();
    linkTable = new Hashtable(count + count / 2 + 1);
    // Build node data.
    Object elt;
    for (Enumeration e = graphModel.getNodes(); e.hasMoreElements();) {
      elt = e.nextElement();
      nodeTable.put(elt, new LLIncrementalNode(longLinkLayout, elt));
      // Progress advances one step per node and one per link.
      longLinkLayout.addCompletedSteps(1);
    }
    // Build link data.
    for (Enumeration e = graphModel.getLinks(); e.hasMoreElements();) {
      elt = e.nextElement();
      linkTable.put(elt, new LLIncrementalLink(longLinkLayout, elt));
      longLinkLayout.addCompletedSteps(1);
    }
  }

  // Returns the long link data for the specified node or null.
  LLIncrementalNode getNode(Object node) {
    if (nodeTable == null) {
      return null;
    } else {
      return (LLIncrementalNode) nodeTable.get(node);
    }
  }

  // Returns the long link data for the specified link or null.
  LLIncrementalLink getLink(Object link) {
    if (linkTable == null) {
      return null;
    } else {
      return (LLIncrementalLink) linkTable.get(link);
    }
  }

  /**
   * Updates the nodes data and indentify the links which must be updated.
   * 
   * @param longLinkLayout
   *            The long link layout.
   * @param grid
   *            The grid to be initalized.
   */
  void updateNodes(IlvLongLinkLayout longLinkLayout, LLGrid grid) {
    IlvGraphModel graphModel = longLinkLayout.getGraphModel();
    if (graphModel == null) {
      return;
    }
    if (nodeTable != null) {
      // Update all elements in the nodeTable.
      // Store the nodes which have been removed in a vector.
      Vector vector = new Vector();
      for (Enumeration elements = nodeTable.elements(); elements
          .hasMoreElements();) {
        LLIncrementalNode nodeData = (LLIncrementalNode) elements
            .nextElement();
        // Nodes still in the model rearrange their link points; nodes gone from the model are
        // collected for removal.
        if (graphModel.isNode(nodeData.getItem())) {
          nodeData.arrangeLinkPoints(longLinkLayout, grid);
        } else {
          vector.addElement(nodeData);
        }
        // Each node counts as one step, whether it is kept or removed.
        longLinkLayout.addCompletedSteps(1);
      }
      // Remove nodes which have been removed from the nodeTable.
      for (Enumeration elements = vector.elements(); elements
          .hasMoreElements();) {
        LLIncrementalNode nodeData = (LLIncrementalNode) elements
            .nextElement();
        nodeTable.remove(nodeData.getItem());
      }
    }
  }

  /**
   * Marks a link data as invalid.
   * 
   * @param link
   *            The link.
   */
  void invalidateLink(Object link) {
    LLIncrementalLink linkData = getLink(link);
    if (linkData != null) {
      linkData.invalidate();
    }
  }

  /**
   * Removes the specified node from the incremental data.
   * 
   * @param node
   *            The node.
   */
  void removeNode(Object node) {
    if (nodeTable != null) {
      nodeTable.remove(node);
    }
  }

  /**
   * Removes the specified link from the incremental data.
   * 
   * @param link
   *            The link.
   */
  void removeLink(Object link) {
    if (linkTable != null) {
      linkTable.remove(link);
    }
  }
}
