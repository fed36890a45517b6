package ilog.views.eclipse.graphlayout.runtime.internalutil;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * This class explores a graph in a Depth First Search (DFS) fashion, which
 * ensures that each node and link is traversed exactly once.
 * <p>
 * The following table summarizes the arguments and results of the methods that
 * you may overload in order to mark the nodes and links of the graph:
 * <table border=1>
 * <tr>
 * <td><b>Method</b></td>
 * <td><b>Argument(s)</b></td>
 * <td><b>Result</b></td>
 * </tr>
 * <tr>
 * <td><code>startVisit()</code></td>
 * <td>visited node</td>
 * <td>Called the first time a node is visited</td>
 * </tr>
 * <tr>
 * <td><code>finishVisit()</code></td>
 * <td>visited node</td>
 * <td>Called after all nodes and links reachable by a link have been visited.</td>
 * </tr>
 * <tr>
 * <td><code>traverseDiscovery()</code></td>
 * <td>link, node traversed within the link</td>
 * <td>Called when the traverser encounters a link and the node on the other
 * side is to be discovered.</td>
 * </tr>
 * <tr>
 * <td><code>traverseBack()</code></td>
 * <td>link, node traversed within the link</td>
 * <td>Called when the traverser encounters a link and the node on the other
 * side has already been discovered.</td>
 * </tr>
 * </table>
 * 
 * @see IlvGraphModel
 */
public abstract class IlvGraphModelDFS
implements Serializable
{
  /**
   * Graph model used for the exploration.
   */
  protected IlvGraphModel _graphModel;

  /**
   * String used as property name for marking nodes and links on the graph.
   */
  protected String _propName;

  /**
   * Constructs a graph explorator.
   * 
   * @param graphModel
   *          the graph model to explore
   * @param propName
   *          the string used as property name for marking nodes links on the
   *          graph
   */
  public IlvGraphModelDFS(IlvGraphModel graphModel, String propName)
  {
    // Both arguments are required; a null one is reported through LogResUtil with its own message
    // code.
    if (graphModel == null)
    {
      LogResUtil.logAndThrowIllegalArgExc(IlvGraphLayout.class, "graphlayout.expert.message.6078E");
    }
    if (propName == null)
    {
      LogResUtil.logAndThrowIllegalArgExc(IlvGraphLayout.class, "graphlayout.expert.message.6079E");
    }

    _graphModel  = graphModel;
    _propName    = propName;
  }

  /**
   * Executes the traversal
   * 
   * @param startNode
   *          the starting node of the traversal
   * @param clean
   *          <code>true</code> to call the {@link #clean() } method before
   *          exiting
   */
  public void execute(Object startNode, boolean clean)
  {
    if (startNode == null)
    {
      LogResUtil.logAndThrowIllegalArgExc(IlvGraphLayout.class, "graphlayout.expert.message.6080E");
    }
    // clean runs in finally, so the marks are removed even when a callback throws. With clean
    // false the marks stay, and a later execute from another node visits only parts not yet
    // reached.
    try
    {
      visit(startNode);
    } 
    finally 
    {
      if (clean)
      {
        clean();
      }
    }
  }

  /**
   * Starts a new tree, in which all nodes reachable from the current node are
   * visited.
   * 
   * @param node
   *          the starting node of the visit
   */
  private void visit(Object node)
  {
    // startVisit is called before the node is marked, so it still sees the node as unmarked.
    startVisit(node);
    markNode(node);
    final Enumeration linkEnum = _graphModel.getLinks(node);
    while (linkEnum.hasMoreElements())
    {
      final Object link = linkEnum.nextElement();
      if (!isMarkedLink(link))
      {
        // The link is marked before the opposite node is examined, so it is not traversed again
        // from its other end. A self-loop reaches the already marked node and goes to
        // traverseBack.
        markLink(link);
        final Object nextNode = _graphModel.getOpposite(link, node);
        if (!isMarkedNode(nextNode))
        {
          // Receives the node being left, not nextNode.
          traverseDiscovery(link, node);
          // isDone only stops descending. The remaining links of nodes already on the stack are
          // still marked and reported, and finishVisit still runs for those nodes.
          if (!isDone())
          {
            // Recursion depth equals the length of the current search path.
            visit(nextNode);
          }
        }
        else
        {
          traverseBack(link, node);
        }
      }
    }
    finishVisit(node);
  }

  /**
   * Marks a node in the graph model.
   * 
   * @param node
   *          the node to mark. It can be a regular node or a group.
   */
  protected void markNode(Object node)
  {
    // The node is stored as its own mark, so the value is never null; isMarkedNode only tests for
    // non-null.
    _graphModel.setProperty(node, _propName, node);
  }

  /**
   * Returns whether a node is marked or not.
   * 
   * @param node
   *          the node to test. It can be a regular node or a group.
   * @return <code>true</code> if the node is marked, <code>false</code>
   *         otherwise
   * @see #markNode(Object)
   */
  protected boolean isMarkedNode(Object node)
  {
    return _graphModel.getProperty(node, _propName) != null;
  }

  /**
   * Marks a link in the graph model.
   * 
   * @param link
   *          the link to mark
   */
  protected void markLink(Object link)
  {
    _graphModel.setProperty(link, _propName, link);
  }

  /**
   * Returns whether a link is marked or not.
   * 
   * @param link
   *          the link to test
   * @return <code>true</code> if the link is marked, <code>false</code>
   *         otherwise
   * @see #markLink(Object)
   */
  protected boolean isMarkedLink(Object link)
  {
    return _graphModel.getProperty(link, _propName) != null;
  }

  /**
   * Cleans the graph model. The default implementation uses the
   * <code>_propName</code> property as a key name to set <code>null</code> values
   * on all nodes and links of the graph model. Subclasses can override this
   * method in order to perform their own cleaning of memory.
   * 
   * @see #markNode(Object)
   * @see #markLink(Object)
   */
  protected void clean()
  {
    if (_graphModel != null)
    {
      // Clears the property on every node and link of the model, not only on those visited.
      final Enumeration nodesAndLinks = _graphModel.getNodesAndLinks();
      while (nodesAndLinks.hasMoreElements())
      {
        _graphModel.setProperty(nodesAndLinks.nextElement(), _propName, null);
      }
    }
  }

  /**
   * Starts a new step of the DFS algorithm.
   * 
   * @param newNode
   *          the node that has been discovered in the graph
   */
  protected void startVisit(Object newNode)
  {
  }

  /**
   * Finishes a new step of the DFS algorithm.
   * 
   * @param node
   *          the node that was being handled in the graph
   */
  protected void finishVisit(Object node)
  {
  }

  /**
   * A step toward further exploration.
   * 
   * @param traversedLink
   *          the link that was explored
   * @param currentNode
   *          the node that was traversed within the link
   */
  protected void traverseDiscovery(Object traversedLink, Object currentNode)
  {
  }

  /**
   * A step in a loop.
   * 
   * @param traversedLink
   *          the loop link
   * @param currentNode
   *          the node that was traversed within the link
   */
  protected void traverseBack(Object traversedLink, Object currentNode)
  {
  }

  /**
   * This method enables you to stop the depth first search traversal whenever
   * needed. When true is returned, not other node or link will be visited in
   * the graph model. In case you want to stop traversal, you must override this
   * method.
   * 
   * @return <code>true</code> if the traversal is to stop, and <code>false</code>
   *         otherwise (by default)
   */
  protected boolean isDone()
  {
    return false;
  }

}
