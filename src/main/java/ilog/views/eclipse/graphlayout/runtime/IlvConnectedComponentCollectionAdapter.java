package ilog.views.eclipse.graphlayout.runtime;

import ilog.views.IlvGrapher;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LogResUtil;

import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Graph model whose nodes are the connected-component adapters added with addNode. It has no links
 * and no subgraphs. Grapher, parent model, transformer and layout calls are passed on to the
 * wrapped model.
 */
final class IlvConnectedComponentCollectionAdapter extends IlvGraphModel
{
	private static final int INITIAL_CAPACITY = 300;
	private static final String NO_LINK_MESSAGE = "This graph model does not contain any link";
	
	private IlvGraphModel delegate;
	
	private ArrayList components;
	
    
    public IlvConnectedComponentCollectionAdapter(IlvGraphModel delegate)
	{
		// Every delegating method uses delegate without a null check, so a null model is rejected
		// here.
		if(delegate == null){
			LogResUtil.logAndThrowIllegalArgExc(IlvGraphLayout.class, "graphlayout.expert.message.6012E");
		}
		
		this.delegate = delegate;
		components = new ArrayList(INITIAL_CAPACITY);
	}
	
	@Override
	public synchronized void dispose() {
		super.dispose();
        // Components added through addNode are owned by this collection and disposed with it.
        // Clearing afterwards means a second dispose call disposes no component twice.
        if((components != null)){
        	int size = components.size();
        	for(int i = 0; i < size; i++){
        		((IlvGraphModel)components.get(i)).dispose();
        	}
            components.clear();
        }
		
	}
	
	/**
	 * Returns the grapher of the wrapped graph model.
	 */
	public IlvGrapher getGrapher()
	{
		return delegate.getGrapher();
	}
	
	public IlvGraphModel getParentModel()
	{
		return delegate.getParentModel();
	}
	
	protected IlvGraphModel createGraphModel(Object node) 
	{
		return delegate.createGraphModel(node);
	}
	
	/**
	 * Returns the net transformer defined between the two graph models.
	 * @param parentModel The parent graph model.
	 * @return the net transformer defined between the two graph models.
	 */
	public IlvTransformer getTransformer(IlvGraphModel parentModel) 
	{
		return delegate.getTransformer(parentModel);
	}
	
	/**
	 * Delegates the layout to the wrapped graph model.
	 */
	public int performLayout(IlvLayoutProvider layoutProvider, boolean considerSubgraphs, boolean considerHardConstraints, boolean checkModel) throws IlvGraphLayoutException
	{
		return delegate.performLayout(layoutProvider, considerSubgraphs, considerHardConstraints, checkModel);
	}
	
	/**
	 * No subgraph is contained by this graph model. 
	 * Therefore always returns an enumeration that doesn't contain any object.
	 */
	public Enumeration getSubgraphs()
	{
		return LayoutUtil.GetVoidEnumeration();
	}
	
	/**
	 * No subgraph is contained by this graph model. 
	 * Therefore always returns 0.
	 */
	public int getSubgraphsCount()
	{
		return 0;
	}
	
	/**
	 * Returns a void enumeration as this model possesses no link.
	 */
	public Enumeration getInterGraphLinks()
	{
		return LayoutUtil.GetVoidEnumeration();
	}
	
	/**
	 * Always returns 0 as there are no link.
	 */
	public int getInterGraphLinksCount()
	{
		return 0;
	}
	
	/**
	 * Does nothing because this graph model does not possess any link.
	 */
	public final void setLinkCheckEnabled(boolean checkEnabled)
	{
	}
	
	/**
	 * Always returns false because this graph model does not contain any link.
	 */
	public final boolean isLinkCheckEnabled()
	{
		return false;
	}
	
	/**
	 * Does nothing because there is no link and no connection point to check.
	 */
	public final void setConnectionPointCheckEnabled(boolean checkEnabled)
	{
	}
	
	/**
	 * Always returns false because no connection point 
	 * of any link is checked automatically by this graph model.
	 */
	public final boolean isConnectionPointCheckEnabled()
	{
		return false;
	}
	
	
	public void addNode(IlvConnectedComponentAdapter node)
	{
		// There is no duplicate check. An adapter added twice is counted twice by getNodesCount
		// and disposed twice by dispose.
		components.add(node);
	}
	
	public Enumeration getNodes()
	{
		// Nodes are enumerated in the order they were added.
		return LayoutUtil.GetEnumeration(components);
	}
	
	public int getNodesCount()
	{
		return components.size();
	}
	
    //============ links Related methods
	/**
	 * Returns a void enumeration as this model possesses no link.
	 */
	public Enumeration getLinks()
	{
		return LayoutUtil.GetVoidEnumeration();
	}
	
	/**
	 * Always returns 0 as there are no link.
	 */
	public int getLinksCount()
	{
		return 0;
	}
	
	/**
	 * Always returns a void enumeration as there are no link.
	 */
	public Enumeration getLinksFrom(Object node)
	{
		return LayoutUtil.GetVoidEnumeration();
	}
	
	/**
	 * Always returns 0 as there are no link.
	 */
	public int getLinksFromCount(Object node)
	{
		return 0;
	}
	
	/**
	 * Always returns a void enumeration as there are no link.
	 */
	public Enumeration getLinksTo(Object node)
	{
		return LayoutUtil.GetVoidEnumeration();
	}
	
	/**
	 * Always returns 0 as there are no link.
	 */
	public int getLinksToCount(Object node)
	{
		return 0;
	}
	
	/**
	 * Always returns a void enumeration as there are no link.
	 */
	public Enumeration getLinks(Object node)
	{
		return LayoutUtil.GetVoidEnumeration();
	}
	
	/**
	 * Always returns 0 as there are no link.
	 */
	public int getLinksCount(Object node)
	{
		return 0;
	}
	
	
	/**
	 * Throws a runtime exception as there is no links.
	 * @param node1 The node.
	 */
	public Enumeration getNeighbors(Object node1)
	{
		// Unlike getLinks, which returns an empty enumeration, asking for neighbors raises an
		// unchecked exception.
		throw new RuntimeException(NO_LINK_MESSAGE);
	}
	
	/**
	 * Throws a runtime exception as there is no links.
	 * @param link The link.
	 * @param node The given node.
	 */
	public Object getOpposite(Object link, Object node)
	{
		throw new RuntimeException(NO_LINK_MESSAGE);
	}
	
	/**
	 * Throws a runtime exception as there is no links. 
	 * @param link The link.
	 */
	public Object getFrom(Object link)
	{
		LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class, "graphlayout.expert.message.6043E");
		// This return is reached only if the logging call comes back without throwing.
		return null;
	}
	
	
	/**
	 * Throws a runtime exception as there is no links. 
	 * @param link The link.
	 */
	public Object getTo(Object link)
	{
		LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class, "graphlayout.expert.message.6043E");
		return null;
	}
	
	/**
	 * @return true
	 */
	public boolean isNode(Object node)
	{
		// Answers true for any object, including null and objects never added, because this model
		// has no links to tell apart.
		return true;
	}
	
	/**
	 * @return false
	 */
	public boolean isLink(Object link)
	{
		return false;
	}
	
	/**
	 * @return false
	 */
	public boolean isInterGraphLink(Object interGraphLink)
	{
		return false;
	}
	
	
	public boolean isSubgraph(Object subgraph)
	{
		return delegate.isSubgraph(subgraph);
	}
	
	/**
	 * Throws a runtime exception as there is no links.
	 * @param fromNode The first node.
	 * @param toNode The second node.
	 */
	public boolean isLinkBetween(Object fromNode, Object toNode)
	{
		throw new RuntimeException(NO_LINK_MESSAGE);
	}
	
	/**
	 * Moves the given connected component to the given position.
	 * @param node The node to move.
	 * @param x The new X-coordinate of the node.
	 * @param y The new Y-coordinate of the node.
	 */
	public void moveNode(Object node, float x, float y, boolean clip)
	{
		((IlvConnectedComponentAdapter)node).move(x, y, clip);
	}
	
	/**
	 * Returns the bounding box of a node.
	 */
	public IlvRect boundingBox(Object node)
	{
		// Any node passed here, to moveNode or to the property methods must be an
		// IlvConnectedComponentAdapter, or the cast throws ClassCastException.
		return ((IlvConnectedComponentAdapter)node).boundingBox();
	}
	
	/**
	 * Throws a runtime exception as the model doesn't contain any link.
	 */
	public int getLinkPointsCount(Object link)
	{
		LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class, "graphlayout.expert.message.6043E");
		return 0;
	}
	
	/**
	 * Throws a runtime exception as the model doesn't contain any link.
	 */
	public IlvPoint getLinkPointAt(Object link, int index)
	{
		LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class, "graphlayout.expert.message.6043E");
		return null;
	}
	
	/**
	 * Throws a runtime exception as the model doesn't contain any link.
	 */

	public IlvPoint[] getLinkPoints(Object link)
	{
		LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class, "graphlayout.expert.message.6043E");
		return null;
	}
	
	/**
	 * Throws a runtime exception as this model doesn't contain any link.
	 */
	public void reshapeLink(Object link, IlvPoint newFrom, IlvPoint[] newPointList, int fromIndex, int toIndex, IlvPoint newTo, boolean clip) throws IlvInappropriateLinkException
	{
		LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class, "graphlayout.expert.message.6043E");
	}
	
	/**
	 * Throws a runtime exception as this model doesn't contain any link.
	 */
	public float getLinkWidth(Object link)
	{
		LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class, "graphlayout.expert.message.6043E");
		// Reached only if the logging call returns without throwing.
		return 1.0f;
	}
	/**
	 * Properties are stored on the component adapter itself, not in the wrapped model.
	 */
	public void setProperty(Object node, String propertyName, Object property)
	{
		((IlvConnectedComponentAdapter)node).setProperty(propertyName, property);
	}
	
	public Object getProperty(Object node, String propertyName)
	{
		return ((IlvConnectedComponentAdapter)node).getProperty(propertyName);
	}
}
