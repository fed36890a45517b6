/*
 * Stores the DFS number and cut-vertex flag for each node and the visited flag for each link that
 * the BiconnModel accessors read and write, keeping them in subclassed node and link objects.
 */
package ilog.views.eclipse.graphlayout.runtime.internalutil.galg;

public class DefaultBiconnModel extends DefaultSimpleTraversableGraphModel implements BiconnModel {
  public static class Link extends DefaultSimpleGraphModel.Link {
    boolean visited;

    public Link() {
    }
  }
  public static class Node extends DefaultSimpleTraversableGraphModel.Node {
    int dfsNumber;
    boolean cutVertex;
  }

  public void setDFSNumber(Object node, int number) {
    ((DefaultBiconnModel.Node) node).dfsNumber = number;
  }

  public int getDFSNumber(Object node) {
    return ((DefaultBiconnModel.Node) node).dfsNumber;
  }

  public void setCutVertex(Object node, boolean cut) {
    ((DefaultBiconnModel.Node) node).cutVertex = cut;
  }

  public boolean isCutVertex(Object node) {
    return ((DefaultBiconnModel.Node) node).cutVertex;
  }

  public void setVisited(Object link, boolean visited) {
    ((DefaultBiconnModel.Link) link).visited = visited;
  }

  public boolean isVisited(Object link) {
    return ((DefaultBiconnModel.Link) link).visited;
  }

  /**
   * These factory overrides make the model create these subclasses, so the casts in the accessors
   * succeed on elements the model creates.
   */
  @Override
  protected DefaultBiconnModel.Node createNode() {
    return new DefaultBiconnModel.Node();
  }

  @Override
  protected DefaultBiconnModel.Link createLink() {
    return new DefaultBiconnModel.Link();
  }
}
