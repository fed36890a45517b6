package ilog.views.eclipse.graphlayout.runtime;

import ilog.views.IlvApplyObject;
import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvLinkConnector;
import ilog.views.IlvLinkImage;
import ilog.views.IlvManager;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.eclipse.graphlayout.runtime.internalutil.IlvArrayStableSort;
import ilog.views.eclipse.graphlayout.runtime.internalutil.IlvGraphModelDFS;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LogResUtil;
import ilog.views.graphic.IlvPolylineLinkImage;
import ilog.views.linkconnector.IlvClippingLinkConnector;
import ilog.views.linkconnector.IlvClippingUtil;
import ilog.views.linkconnector.IlvFreeLinkConnector;
import ilog.views.linkconnector.IlvPinLinkConnector;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Provides a set of utility methods to modify, analyze, or debug a graph or a
 * graph drawing in a graph layout process.
 * <p>
 * This class provides static methods to modify a graph or a graph drawing by
 * replacing or updating inappropriate links, updating the link connectors of
 * nodes and links, or finding connected components.
 * <p>
 * It also provides various methods to gather quantitative information on a
 * graph, such as computing the number of link crossings.
 */
public final class IlvGraphLayoutUtil {

	/**
	 * Prefix of the name of internally used Properties on the graph model.
	 */
	private static final String CONN_COMP_FINDER_NAME =
	        "__GLayoutUtilConnCompFinder";

	/**
	 * Prefix of the name of internally used Properties on the graph model.
	 */
	private static final String TEST_TREE_NAME = "__GLayoutUtilTestTree";

	/**
	 * Prefix of the name of internally used Properties on the graph model.
	 */
	private static final String COUNT_NODES_NAME =
	        "__GLayoutUtilCountNodesConnComp";

	/**
	 * hidden constructor.
	 */
	private IlvGraphLayoutUtil() {
	}

	/**
	 * Ensures that all links do have an appropriate link type.
	 * <p>
	 * Each link that is not reshapeable is replaced by an
	 * <code>IlvPolylineLinkImage</code> with the same ends and style.
	 * 
	 * @param layout
	 *            the layout to ensure appropriate links for.
	 * @param deep
	 *            passed to <code>IlvGrapherAdapter.isReshapeableLink</code>
	 *            to decide whether a link is appropriate.
	 * @throws IllegalArgumentException
	 *             if <code>layout</code> is <code>null</code>.
	 * @see #EnsureAppropriateLinkTypes(IlvGrapherAdapter, IlvGraphLayout,
	 *      boolean, boolean, boolean)
	 * @see IlvGraphLayout#isPreserveFixedLinks()
	 */
	public static void EnsureAppropriateLinkTypes(IlvGraphLayout layout,
	        boolean deep) {
		if (layout == null) {
			throw new IllegalArgumentException("layout cannot be null");
		}
		IlvGraphModel model = layout.getGraphModel();
		// Models other than IlvGrapherAdapter are silently ignored. Only the links of this graph
		// are handled, not subgraphs or inter-graph links.
		if (model instanceof IlvGrapherAdapter) {
			EnsureAppropriateLinkTypes((IlvGrapherAdapter) model, layout, deep,
			        false, false, true);
		}
	}

	/**
	 * Ensures that all links have an appropriate link type.
	 * <p>
	 * Each link that is not reshapeable is replaced by an
	 * <code>IlvPolylineLinkImage</code> with the same ends and style.
	 * 
	 * @param grapherAdapter
	 *            the graph adapter whose links will be replaced if they do not
	 *            have an appropriate type.
	 * @param layout
	 *            the layout whose fixed links are kept if it preserves fixed
	 *            links; may be <code>null</code>.
	 * @param deep
	 *            passed to <code>IlvGrapherAdapter.isReshapeableLink</code>
	 *            to decide whether a link is appropriate.
	 * @param recursive
	 *            if <code>true</code>, the subgraphs are handled recursively.
	 * @param replaceInterGraphLinks
	 *            if <code>true</code>, the inter-graph links are handled
	 *            instead of the links of the graph.
	 * @see #EnsureAppropriateLinks(IlvInappropriateLinkException)
	 * @see #EnsureAppropriateLinkConnectors(IlvGrapherAdapter, IlvGraphLayout,
	 *      boolean, boolean)
	 */
	public static void EnsureAppropriateLinkTypes(IlvGrapherAdapter grapherAdapter, IlvGraphLayout layout,
            boolean deep, boolean recursive,
	        boolean replaceInterGraphLinks) {
		EnsureAppropriateLinkTypes(grapherAdapter, layout, deep, recursive, replaceInterGraphLinks, true);
	}
	
	/**
	 * Ensures that all links have an appropriate link type.
	 * <p>
	 * Each link that is not reshapeable is replaced by an
	 * <code>IlvPolylineLinkImage</code> with the same ends and style.
	 * 
	 * @param grapherAdapter
	 *            the graph adapter whose links will be replaced if they do not
	 *            have an appropriate type.
	 * @param layout
	 *            the layout whose fixed links are kept if it preserves fixed
	 *            links; may be <code>null</code>.
	 * @param deep
	 *            passed to <code>IlvGrapherAdapter.isReshapeableLink</code>
	 *            to decide whether a link is appropriate.
	 * @param recursive
	 *            if <code>true</code>, the subgraphs are handled recursively.
	 * @param replaceInterGraphLinks
	 *            if <code>true</code>, the inter-graph links are handled
	 *            instead of the links of the graph.
	 * @param replaceOnGrapher
	 * 			  passed on to the connector and grapher calls that replace
	 * 			  the link images
	 * @see #EnsureAppropriateLinks(IlvInappropriateLinkException)
	 * @see #EnsureAppropriateLinkConnectors(IlvGrapherAdapter, IlvGraphLayout,
	 *      boolean, boolean)
	 */
	public static void EnsureAppropriateLinkTypes(IlvGrapherAdapter grapherAdapter, IlvGraphLayout layout,
	        boolean deep, boolean recursive,
	        boolean replaceInterGraphLinks, boolean replaceOnGrapher) {
		// batch the changes of a recursive run
		IlvManager manager = null;
		// Contents adjusting is turned on only for recursive runs, and the finally block turns it
		// off again even if a replacement throws.
		if (recursive && grapherAdapter != null) {
			manager = grapherAdapter.getGrapher();
			if (manager != null) {
				manager.setContentsAdjusting(true);
			}
		}
		try {
			replaceInappropriateLinks(layout, grapherAdapter, deep,
			        recursive, replaceInterGraphLinks, replaceOnGrapher);
		} finally {
			if (manager != null) {
				manager.setContentsAdjusting(false);
			}
		}
	}

	/**
	 * Ensures all links connect to the appropriate link connectors.
	 * <p>
	 * If <code>deep</code> is <code>true</code>, free link connectors are
	 * attached to the nodes and link ends that do not have one. Otherwise, the
	 * links of the attached free link connectors (except clipping link
	 * connectors) are disconnected.
	 * 
	 * @param layout
	 *            the graph layout. The graph model associated with this
	 *            layout must be an instance of <code>IlvGrapherAdapter</code>
	 *            to have an effect.
	 * @param deep
	 *            if <code>true</code>, free link connectors are attached;
	 *            otherwise, free link connectors are disconnected.
	 * @throws IllegalArgumentException
	 *             if <code>layout</code> is <code>null</code>.
	 * @see #EnsureAppropriateLinkTypes(IlvGraphLayout , boolean)
	 * @see #EnsureAppropriateLinkConnectors(IlvGrapherAdapter, IlvGraphLayout,
	 *      boolean, boolean)
	 * @see #EnsureAppropriateLinkConnectors(IlvGrapherAdapter, IlvGraphLayout,
	 *      boolean, boolean, boolean)
	 */
	public static void EnsureAppropriateLinkConnectors(IlvGraphLayout layout,
	        boolean deep) {
		if (layout == null) {
			throw new IllegalArgumentException("layout cannot be null");
		}
		IlvGraphModel model = layout.getGraphModel();
		if (model instanceof IlvGrapherAdapter) {
			EnsureAppropriateLinkConnectors((IlvGrapherAdapter) model, layout,
			        deep, false, true);
		}
	}

	/**
	 * Ensures all links connect to the appropriate link connectors.
	 * <p>
	 * If <code>deep</code> is <code>true</code>, free link connectors are
	 * attached to the nodes and link ends that do not have one. Otherwise, the
	 * links of the attached free link connectors (except clipping link
	 * connectors) are disconnected.
	 * 
	 * @param grapherAdapter
	 *            the grapher adapter that visualizes at least one graph model
	 *            associated with a layout.
	 * @param layout
	 *            the graph layout that uses the grapher adapter.
	 * @param deep
	 *            if <code>true</code>, free link connectors are attached;
	 *            otherwise, free link connectors are disconnected.
	 * @param recursive
	 *            flag indicating whether or not to handle subgraphs
	 *            recursively.
	 * @see #EnsureAppropriateLinkTypes(IlvGraphLayout , boolean)
	 * @see #EnsureAppropriateLinkConnectors(IlvGrapherAdapter, IlvGraphLayout,
	 *      boolean, boolean, boolean)
	 */
	public static void EnsureAppropriateLinkConnectors(IlvGrapherAdapter grapherAdapter, IlvGraphLayout layout,
	        boolean deep, boolean recursive) {
		EnsureAppropriateLinkConnectors(grapherAdapter, layout, deep, recursive, true);
	}

	/**
	 * Ensures all links connect to the appropriate link connectors.
	 * <p>
	 * If <code>deep</code> is <code>true</code>, free link connectors are
	 * attached to the nodes and link ends that do not have one. Otherwise, the
	 * links of the attached free link connectors (except clipping link
	 * connectors) are disconnected.
	 * 
	 * @param grapherAdapter
	 *            the grapher adapter that visualizes at least one graph model
	 *            associated with a layout.
	 * @param layout
	 *            the graph layout that uses the grapher adapter.
	 * @param deep
	 *            if <code>true</code>, free link connectors are attached;
	 *            otherwise, free link connectors are disconnected.
	 * @param recursive
	 *            flag indicating whether or not to handle subgraphs
	 *            recursively.
	 * @param handleInterGraphLinks
	 *            passed on as the flag of the attach, detach and apply calls
	 *            on the connectors.
	 * @throws IllegalArgumentException
	 *             if <code>grapherAdapter</code> is <code>null</code>.
	 */
	public static void EnsureAppropriateLinkConnectors(IlvGrapherAdapter grapherAdapter, IlvGraphLayout layout,
	        boolean deep, boolean recursive, boolean handleInterGraphLinks) {
		if (grapherAdapter == null) {
			throw new IllegalArgumentException("grapherAdapter cannot be null");
		}
		// batch the changes of a recursive run
		IlvManager manager = null;
		if (recursive && grapherAdapter != null) {
			manager = grapherAdapter.getGrapher();
			if (manager != null) {
				manager.setContentsAdjusting(true);
			}
		}
		try {
			applyConnectorUpdates(grapherAdapter, layout, deep, recursive,
			        handleInterGraphLinks);
		} finally {
			if (manager != null) {
				manager.setContentsAdjusting(false);
			}
		}
	}

	/**
	 * Subgraphs are done first, each through the public method, which batches its own grapher.
	 */
	private static void applyConnectorUpdates(IlvGrapherAdapter grapherAdapter, IlvGraphLayout layout, boolean deep,
	        boolean recursive, boolean handleInterGraphLinks) {
		// handle subgraphs first if necessary
		if (recursive) {
			Enumeration e = grapherAdapter.getSubgraphs();
			while (e.hasMoreElements()) {
				IlvGraphModel model = grapherAdapter.getGraphModel(e
				        .nextElement());
				if (model instanceof IlvGrapherAdapter) {
					EnsureAppropriateLinkConnectors((IlvGrapherAdapter) model, layout,
					        deep, true, handleInterGraphLinks);
				}
			}
		}
		// handle this graph
		if (deep) {
			// creationConnector false: every node and every link end gets a free link connector,
			// pins included.
			reattachConnectors(grapherAdapter, false, handleInterGraphLinks);
		} else {
			disconnectFreeConnectors(grapherAdapter, handleInterGraphLinks);
		}
	}

	/**
	 * Replaces the IlvLinkImage objects with appropriate IlvLinkImage types if
	 * necessary.
	 * <p>
	 * Starting from the root model, checks each graph model and its subgraphs
	 * with the layout returned by
	 * <code>layoutProvider.getGraphLayout()</code>, and fixes the links if an
	 * {@link IlvInappropriateLinkException} is raised. The link check and
	 * connection point check are enabled during the check and reset to their
	 * original states afterwards.
	 * 
	 * @param graphModel
	 *            the graph model to check
	 * @param layoutProvider
	 *            the layout provider.
	 * @see #EnsureAppropriateLinkTypes(IlvGrapherAdapter, IlvGraphLayout,
	 *      boolean, boolean, boolean)
	 * @see #EnsureAppropriateLinks(IlvInappropriateLinkException)
	 */
	public static void EnsureAppropriateLinks(IlvGraphModel graphModel, IlvLayoutProvider layoutProvider) {
		EnsureAppropriateLinks(graphModel, layoutProvider, true);
	}

	/**
	 * Replaces the IlvLinkImage objects with appropriate IlvLinkImage types if
	 * necessary.
	 * <p>
	 * Starting from the root model, checks each graph model and its subgraphs
	 * with the layout returned by
	 * <code>layoutProvider.getGraphLayout()</code>, and calls
	 * {@link #EnsureAppropriateLinks(IlvInappropriateLinkException, boolean)}
	 * if an {@link IlvInappropriateLinkException} is raised. The link check
	 * and connection point check are enabled during the check and reset to
	 * their original states afterwards.
	 * 
	 * @param graphModel
	 *            the graph model to check
	 * @param layoutProvider
	 *            the layout provider.
	 * @param shortenAlgorithm
	 *            passed on to
	 *            {@link #EnsureAppropriateLinks(IlvInappropriateLinkException, boolean)}.
	 * @throws IllegalArgumentException
	 *             if <code>graphModel</code> or <code>layoutProvider</code> is
	 *             <code>null</code>.
	 */
	public static void EnsureAppropriateLinks(IlvGraphModel graphModel, IlvLayoutProvider layoutProvider,
	        boolean shortenAlgorithm) {
		if (graphModel == null) {
			throw new IllegalArgumentException("graphModel cannot be null");
		}
		if (layoutProvider == null) {
			throw new IllegalArgumentException(
			        "layoutProvider cannot be null");
		}
		// always start with the root
		IlvGraphModel rootModel = LayoutUtil.getRootModel(graphModel);
		checkAppropriateLinksRecursively(rootModel, rootModel,
		        layoutProvider, shortenAlgorithm);
	}

	/**
	 * Link check and connection point check are forced on for this graph, then restored in the
	 * finally block, even when fixing the links throws. Subgraphs are checked only after the flags
	 * of their parent are restored.
	 */
	private static void checkAppropriateLinksRecursively(IlvGraphModel rootModel, IlvGraphModel graphModel,
	        IlvLayoutProvider layoutProvider, boolean shortenAlgorithm) {

		boolean linkCheckEnabled = graphModel.isLinkCheckEnabled();
		boolean linkAttachCheckEnabled = graphModel
		        .isConnectionPointCheckEnabled();
		try {
			// check this graph first, then its subgraphs
			graphModel.setLinkCheckEnabled(true);
			graphModel.setConnectionPointCheckEnabled(true);
			
			// A model for which the provider returns no layout is not checked, but its subgraphs
			// still are.
			IlvGraphLayout graphLayout = layoutProvider.getGraphLayout(graphModel);
			if(graphLayout != null) {
				graphLayout.checkAppropriateLinks();
			}
		
		}
		catch (IlvInappropriateLinkException e) {
			// Fixing runs while both checks are still enabled, before finally restores them.
			EnsureAppropriateLinks(e, shortenAlgorithm);
		}
		finally {
			graphModel.setLinkCheckEnabled(linkCheckEnabled);
			graphModel.setConnectionPointCheckEnabled(linkAttachCheckEnabled);
		}
		// check subgraphs
		Enumeration en = graphModel.getSubgraphs();

		while (en.hasMoreElements()) {
			Object gG = en.nextElement();
			// Subgraph models are looked up through the root model, not through the current model.
			IlvGraphModel gM = rootModel.getGraphModel(gG);
			checkAppropriateLinksRecursively(rootModel, gM, layoutProvider,
			        shortenAlgorithm);
		}
	}

	/**
	 * Replaces the IlvLinkImage objects with appropriate IlvLinkImage types if
	 * necessary.
	 * <p>
	 * Checks the layout using <code>layout.checkAppropriateLinks()</code> and
	 * calls
	 * {@link #EnsureAppropriateLinks(IlvInappropriateLinkException, boolean)}
	 * if an {@link IlvInappropriateLinkException} is raised. The link check
	 * and connection point check are enabled during the check and reset to
	 * their original states afterwards. Nothing is done if
	 * <code>layout</code> is <code>null</code>.
	 * 
	 * @param layout
	 *            the layout having to check the graph
	 * @param shortenAlgorithm
	 *            passed on to
	 *            {@link #EnsureAppropriateLinks(IlvInappropriateLinkException, boolean)}.
	 * @throws IllegalArgumentException
	 *             if the layout is not attached to a graph model.
	 * @see #EnsureAppropriateLinkTypes(IlvGrapherAdapter, IlvGraphLayout,
	 *      boolean, boolean, boolean)
	 * @see #EnsureAppropriateLinks(IlvInappropriateLinkException)
	 */
	public static void EnsureAppropriateLinks(IlvGraphLayout layout, boolean shortenAlgorithm) {
		// A null layout is a no-op here, while the other overloads throw.
		if (layout == null) {
			return;
		}
		IlvGraphModel model = layout.getGraphModel();
		if (model == null) {
			throw new IllegalArgumentException(
			        "layout must be attached to graph model");
		}
		// Saved so that finally restores the caller's settings whatever the check or the fix does.
		boolean linkCheckEnabled = model.isLinkCheckEnabled();
		boolean linkAttachCheckEnabled = model.isConnectionPointCheckEnabled();
		try {
			model.setLinkCheckEnabled(true);
			model.setConnectionPointCheckEnabled(true);
			layout.checkAppropriateLinks();
		} catch (IlvInappropriateLinkException e) {
			EnsureAppropriateLinks(e, shortenAlgorithm);
		} finally {
			model.setLinkCheckEnabled(linkCheckEnabled);
			model.setConnectionPointCheckEnabled(linkAttachCheckEnabled);
		}
	}

	/**
	 * Fixes the links reported by an {@link IlvInappropriateLinkException}
	 * and by all exceptions chained to it.
	 * <p>
	 * Same as calling
	 * {@link #EnsureAppropriateLinks(IlvInappropriateLinkException, boolean)}
	 * with <code>true</code>.
	 * 
	 * @param e
	 *            the InappropriateLinkException raised
	 * @see #EnsureAppropriateLinks(IlvInappropriateLinkException, boolean)
	 */
	public static void EnsureAppropriateLinks(IlvInappropriateLinkException e) {
		EnsureAppropriateLinks(e, true);
	}

	/**
	 * Replaces inappropriate links.
	 * <p>
	 * It can be used when catching an {@link IlvInappropriateLinkException}
	 * after a call to <code>IlvGraphLayout.checkAppropriateLinks()</code>.
	 * The exception and all exceptions chained to it are handled in three
	 * passes: first the inappropriate link types are replaced, then the node
	 * connectors are replaced by IlvFreeLinkConnector (or by the connectors of
	 * the factory), then free link connectors are attached to the link ends.
	 * 
	 * @param e
	 *            the InappropriateLinkException raised
	 * @param shortenAlgorithm
	 *            passed on as the flag of the calls that replace links and
	 *            attach connectors.
	 * @see #EnsureAppropriateLinkTypes(IlvGrapherAdapter, IlvGraphLayout,
	 *      boolean, boolean, boolean)
	 * @see #EnsureAppropriateLinks(IlvInappropriateLinkException)
	 */
	public static void EnsureAppropriateLinks(IlvInappropriateLinkException e, boolean shortenAlgorithm) {

		// The whole chain is handled in three passes, in this order. All link types are replaced
		// first, so the later passes, which enumerate the current links, see the replacement
		// polylines and not the removed images.
		for (IlvInappropriateLinkException ee = e; ee != null; ee = (IlvInappropriateLinkException) ee
		        .getNext()) {
			handleInappropriateLink(ee, shortenAlgorithm);
		}
		// Second pass: node connectors, for every exception in the chain.
		for (IlvInappropriateLinkException ee = e; ee != null; ee = (IlvInappropriateLinkException) ee
		        .getNext()) {
			handleNodeConnectorError(ee, shortenAlgorithm);
		}
		// Third pass: connectors at the link ends.
		for (IlvInappropriateLinkException ee = e; ee != null; ee = (IlvInappropriateLinkException) ee
		        .getNext()) {
			handleLinkImageError(ee, shortenAlgorithm);
		}
	}

	private static void handleInappropriateLink(IlvInappropriateLinkException e, boolean shortenAlgorithm) {
		IlvGraphLayout layout = e.getGraphLayout();
		IlvGraphModel model = e.getGraphModel();
		// The exception's own model wins. The layout's model is used only when the exception has
		// none.
		if (model == null) {
			model = layout.getGraphModel();
		}
		if (!(model instanceof IlvGrapherAdapter)) {
			// no GrapherAdapter behind, nothing can be handled !
			return;
		}
		// Nothing is changed when the layout has no grapher.
		IlvGrapher grapher = layout.getGrapher();
		if (grapher == null) {
			return;
		}
		fixLinkTypesForError(layout, (IlvGrapherAdapter) model, e,
		        shortenAlgorithm);
	}

	private static void fixLinkTypesForError(IlvGraphLayout layout, IlvGrapherAdapter grApp,
	        IlvInappropriateLinkException e, boolean shortenAlgorithm) {
		int type = e.getType();
		boolean hasLinkDirectionError = (type & 1) != 0;
		boolean hasLinkTypeError = (type & 2) != 0;
		boolean hasLinkInterGraphDirectionError = (type & 8) != 0;
		boolean hasLinkInterGraphTypeError = (type & 0x10) != 0;
		// Bits read here: 1 is direction, 2 is type, 8 and 0x10 are the inter-graph variants. deep
		// is false only when a type error is present, so a direction-only error checks
		// reshapeability with deep set to true.
		if (hasLinkDirectionError || hasLinkTypeError) {
			EnsureAppropriateLinkTypes(grApp, layout, !hasLinkTypeError, false,
			        false, shortenAlgorithm);
		}
		// Inter-graph errors go through the same replacement with replaceInterGraphLinks set, so
		// only getInterGraphLinks() is examined.
		if (hasLinkInterGraphDirectionError || hasLinkInterGraphTypeError) {
			EnsureAppropriateLinkTypes(grApp, layout, !hasLinkInterGraphTypeError, false,
			        true, shortenAlgorithm);
		}
	}

	private static void handleNodeConnectorError(IlvInappropriateLinkException e, boolean shortenAlgorithm) {
		IlvGraphLayout layout = e.getGraphLayout();
		IlvGraphModel model = e.getGraphModel();
		if (model == null) {
			model = layout.getGraphModel();
		}
		if (!(model instanceof IlvGrapherAdapter)) {
			// no GrapherAdapter behind, nothing can be handled !
			return;
		}
		IlvGrapher grapher = layout.getGrapher();
		if (grapher == null) {
			return;
		}
		fixNodeConnectors(layout, (IlvGrapherAdapter) model, e, shortenAlgorithm);
	}

	private static void fixNodeConnectors(IlvGraphLayout layout, IlvGrapherAdapter grApp,
			IlvInappropriateLinkException e, boolean shortenAlgorithm) {
		// ensure good nodeConnector
		int type = e.getType();
		// Bits 4 and 0x20 are also read by fixLinkImages, so one exception with either bit
		// triggers both the node pass and the link-end pass.
		boolean hasNodeConnectorError = (type & 4) != 0;
		boolean hasNodeInBetweenGraConnectorError = (type & 0x20) != 0;
		if (hasNodeConnectorError || hasNodeInBetweenGraConnectorError) {
			IlvGrapher grapher = grApp.getGrapher();
			grapher.setContentsAdjusting(true);
			try {
				// reset all connectors
				boolean freeConnector = !hasNodeInBetweenGraConnectorError;
				Enumeration en = grApp.getNodes();
				while(en.hasMoreElements()) {
					IlvGraphic node = (IlvGraphic) en.nextElement();
					if(freeConnector) {
						IlvLinkConnector con = IlvLinkConnector.GetAttached(node);
						if(!(con instanceof IlvPinLinkConnector)) {
							attachFreeConnector(node, shortenAlgorithm);
						}
					} else {
						attachFreeConnector(node, shortenAlgorithm);
					}
				}
			} finally {
				grapher.setContentsAdjusting(false);
			}
		}
	}

	private static void handleLinkImageError(IlvInappropriateLinkException e, boolean shortenAlgorithm) {
		IlvGraphLayout layout = e.getGraphLayout();
		IlvGraphModel model = e.getGraphModel();
		if (model == null) {
			model = layout.getGraphModel();
		}
		if (!(model instanceof IlvGrapherAdapter)) {
			// no GrapherAdapter behind, nothing can be handled !
			return;
		}
		IlvGrapher grapher = layout.getGrapher();
		if (grapher == null) {
			return;
		}
		fixLinkImages(layout, (IlvGrapherAdapter) model, e, shortenAlgorithm);
	}

	private static void fixLinkImages(IlvGraphLayout layout, IlvGrapherAdapter grApp,
			IlvInappropriateLinkException e, boolean shortenAlgorithm) {
		// ensure good link connectors on the link ends
		int type = e.getType();
		boolean hasLinkImageError = (type & 4) != 0;
		boolean hasLinkImageInBetweenSubgraphsError = (type & 0x20) != 0;
		if (hasLinkImageError || hasLinkImageInBetweenSubgraphsError) {
			// Passed as creationConnector: with only bit 4, pinned connection points and pin
			// connectors are respected at the link ends.
			boolean freeConnector = !hasLinkImageInBetweenSubgraphsError;
			IlvGrapher grapher = grApp.getGrapher();
			grapher.setContentsAdjusting(true);
			try {
				// reattach free link connectors to the link ends
				reattachLinks(grApp.getLinks(), grApp, freeConnector, shortenAlgorithm);
				// Inter-graph links get the same treatment as the links of this graph.
				reattachLinks(grApp.getInterGraphLinks(), grApp, freeConnector, shortenAlgorithm);
			} finally {
				grapher.setContentsAdjusting(false);
			}
		}
	}

	/**
	 * Fixes the links reported by the given exception, without the exceptions
	 * chained to it.
	 * <p>
	 * The graph model of the exception is used, or the graph model of
	 * <code>layout</code> if the exception has none. Inappropriate link types
	 * are replaced, node connectors are replaced by free link connectors, and
	 * free link connectors are attached to the link ends.
	 * 
	 * @param layout
	 *            the layout having to check the graph.
	 * @param e
	 *            the InappropriateLinkException raised.
	 * @see #EnsureAppropriateLinks(IlvInappropriateLinkException, boolean)
	 * @see #EnsureAppropriateLinkTypes(IlvGraphLayout, boolean)
	 */
	public static void EnsureAppropriateLinks(IlvGraphLayout layout, IlvInappropriateLinkException e) {
		// Handles only this exception, not the chain, and always passes true as the shorten flag.
		// A model that is not an IlvGrapherAdapter leaves everything unchanged.
		IlvGraphModel model = e.getGraphModel();
		if (model == null) {
			model = layout.getGraphModel();
		}
		if (!(model instanceof IlvGrapherAdapter)) {
			// no GrapherAdapter behind, nothing can be handled !
			return;
		}
		IlvGrapherAdapter grApp = (IlvGrapherAdapter) model;
		// Same order as the three passes of the chain version: types, then node connectors, then
		// link ends.
		fixLinkTypesForError(layout, grApp, e, true);
		fixNodeConnectors(layout, grApp, e, true);
		fixLinkImages(layout, grApp, e, true);
	}

	/**
	 * Nodes first, then link ends. Clipping link connectors are skipped at both levels.
	 */
	private static void disconnectFreeConnectors(IlvGrapherAdapter grapherAdapter, boolean handleInterGraphLinks) {
		Enumeration en = grapherAdapter.getNodes();
		IlvGrapher grapher = grapherAdapter.getGrapher();
		((IlvManager) grapher).setContentsAdjusting(true);
		try {
			while (en.hasMoreElements()) {
				IlvGraphic node = (IlvGraphic) en.nextElement();
				disconnectFreeNode(grapher, node, handleInterGraphLinks);
			}
			disconnectLinks(grapherAdapter.getLinks(), handleInterGraphLinks);
			disconnectLinks(grapherAdapter.getInterGraphLinks(), handleInterGraphLinks);
		} finally {
			((IlvManager) grapher).setContentsAdjusting(false);
		}
	}

	private static void disconnectLinks(Enumeration en, boolean handleInterGraphLinks) {
		while (en.hasMoreElements()) {
			IlvLinkImage link = (IlvLinkImage) en.nextElement();
			// first the from end, then the to end
			detachFreeLinkConnector(link, true, handleInterGraphLinks);
			detachFreeLinkConnector(link, false, handleInterGraphLinks);
		}
	}

	/**
	 * Only ends whose connector is a free, non-clipping link connector lose their attached
	 * connector.
	 */
	private static void detachFreeLinkConnector(IlvLinkImage link, boolean from, boolean handleInterGraphLinks) {
		IlvLinkConnector con = IlvLinkConnector.Get(link, from);
		Object target = null;
		if (con instanceof IlvFreeLinkConnector) {
			// clipping link connectors are left untouched
			if (con instanceof IlvClippingLinkConnector) {
				return;
			}
			IlvLinkConnector con2 = IlvLinkConnector.GetAttached(link, from);
			if (con2 != null) {
				con2.detach(link, from, handleInterGraphLinks);
			}
		}
	}

	/**
	 * The disconnect runs through applyToObject, with the connector passed as the argument of the
	 * apply object.
	 */
	private static void disconnectFreeNode(IlvGrapher grapher, IlvGraphic node, boolean handleInterGraphLinks) {
		IlvApplyObject proc = new IlvApplyObject() {

			public void apply(IlvGraphic gr, Object arg) {
				IlvFreeLinkConnector connector =
				        (IlvFreeLinkConnector) arg;
				connector.disconnectAllLinks();
			}
		};

		IlvLinkConnector con = IlvLinkConnector.GetAttached(node);
		if (con instanceof IlvFreeLinkConnector) {
			// clipping link connectors are left untouched
			if (con instanceof IlvClippingLinkConnector) {
				return;
			}
			((IlvManager) grapher).applyToObject(node, proc, con, handleInterGraphLinks);
		}

	}

	/**
	 * Attaches free link connectors to the nodes and link ends of the grapher
	 * adapter that do not already have one.
	 * 
	 * @param grapherAdapter
	 *            the grapher adapter.
	 * @param creationConnector
	 *            if <code>true</code>, nodes with an attached
	 *            {@link ilog.views.linkconnector.IlvPinLinkConnector} and link
	 *            ends with a pinned connection point are left unchanged.
	 * @param handleInterGraphLinks
	 *            passed on as the flag of the attach and detach calls.
	 */
	private static void reattachConnectors(IlvGrapherAdapter grapherAdapter, boolean creationConnector,
	        boolean handleInterGraphLinks) {
		Enumeration en = grapherAdapter.getNodes();
		IlvManager grapher = grapherAdapter.getGrapher();
		grapher.setContentsAdjusting(true);
		try {
			while (en.hasMoreElements()) {
				IlvGraphic node = (IlvGraphic) en.nextElement();
				if (creationConnector) {
					if (!(IlvLinkConnector.GetAttached(node) instanceof IlvPinLinkConnector)) {
						// attach a free link connector to the node if it has
						// none yet
						attachFreeConnector(node, handleInterGraphLinks);
					}
				} else {
					// attach a free link connector to the node if it has none yet
					attachFreeConnector(node, handleInterGraphLinks);
				}
			}
			reattachLinks(grapherAdapter.getLinks(), grapherAdapter, creationConnector, handleInterGraphLinks);
			reattachLinks(grapherAdapter.getInterGraphLinks(), grapherAdapter, creationConnector, handleInterGraphLinks);
		} finally {
			grapher.setContentsAdjusting(false);
		}
	}

	private static void reattachLinks(Enumeration en, IlvGrapherAdapter grApp, boolean creationConnector,
	        boolean handleInterGraphLinks) {
		while (en.hasMoreElements()) {
			IlvLinkImage link = (IlvLinkImage) en.nextElement();
			reattachLinkEnd(link, grApp, true, creationConnector, handleInterGraphLinks);
			reattachLinkEnd(link, grApp, false, creationConnector, handleInterGraphLinks);
		}
	}

	/**
	 * With creationConnector, a pinned connection point is left as it is. Otherwise any attached
	 * connector that is not free is detached first, then a free link connector is attached unless
	 * Get already yields a free one.
	 */
	private static void reattachLinkEnd(IlvLinkImage link, IlvGrapherAdapter grApp, boolean from,
	        boolean creationConnector, boolean handleInterGraphLinks) {
		if (creationConnector) {// create free link connector for all links
			// except if the connection point is pinned
			if (grApp.hasPinnedConnectionPoint(link, from)) {
				return;
			}
			IlvLinkConnector conn = IlvLinkConnector
			        .GetAttached(link, from);
			if (conn != null && !(conn instanceof IlvFreeLinkConnector)) {
				conn.detach(link, from, handleInterGraphLinks);
			}
			// Read again after the possible detach, since the connector in effect for this end may
			// now be a different one.
			conn = IlvLinkConnector.Get(link, from);
			if (conn instanceof IlvPinLinkConnector) {
				attachFreeLinkConnector(link, from, handleInterGraphLinks);
			} else if ((conn == null || !(conn instanceof IlvFreeLinkConnector))) {
				// link ends without a free link connector get one
				attachFreeLinkConnector(link, from, handleInterGraphLinks);
			}
		} else {
			// Ends already served by a free link connector are left untouched, so running this
			// twice changes nothing.
			IlvLinkConnector conn = IlvLinkConnector.Get(link, from);
			if (conn == null || !(conn instanceof IlvFreeLinkConnector)) {
				conn = IlvLinkConnector.GetAttached(link, from);
				if (conn != null && !(conn instanceof IlvFreeLinkConnector)) {
					conn.detach(link, from, handleInterGraphLinks);
				}
				conn = IlvLinkConnector.Get(link, from);
				if (conn == null || !(conn instanceof IlvFreeLinkConnector)) {
					attachFreeLinkConnector(link, from, handleInterGraphLinks);
				}
			}
		}
	}

	/**
	 * Interface to be implemented to have a specialized IlvFreeLinkConnector.
	 */
	public interface FreeLinkConnectorFactory {

		/**
		 * Creates a new IlvFreeLinkConnector instance.
		 * 
		 * @param node
		 *            the node graphic to which is associated the connector
		 * @return The newly created IlvFreeLinkConnector
		 */
		IlvFreeLinkConnector create(IlvGraphic node);
	}

	/**
	 * Process-wide setting shared by every caller of this class. null means a plain
	 * IlvFreeLinkConnector.
	 */
	private static FreeLinkConnectorFactory connectorFactory = null;

	/**
	 * Sets a custom factory to create a Free Link Connector.
	 * 
	 * @param factory
	 *            the factory
	 */
	public static void SetFreeLinkConnectorFactory(FreeLinkConnectorFactory factory) {
		connectorFactory = factory;
	}

	/**
	 * Gets the factory to create a FreeLinkConnector.
	 * 
	 * @return the custom factory to create a FreeLinkConnector
	 * @see #SetFreeLinkConnectorFactory(FreeLinkConnectorFactory)
	 */
	public static FreeLinkConnectorFactory GetFreeLinkConnectorFactory() {
		return connectorFactory;
	}

	/**
	 * An already attached free link connector is kept, so repeated calls do not stack connectors.
	 * The static factory, when set, decides the concrete connector class.
	 */
	static void attachFreeConnector(IlvGraphic node, boolean handleInterGraphLinks) {
		IlvLinkConnector freeConnector =
		        IlvLinkConnector.GetAttached(node);
		if (freeConnector instanceof IlvFreeLinkConnector) {
			// keep an already attached free link connector
			return;
		}
		// new IlvFreeLinkConnector
		freeConnector =
		        (connectorFactory != null) ? connectorFactory.create(node)
		                : new IlvFreeLinkConnector();
		freeConnector.attach(node, handleInterGraphLinks);
	}

	static void attachFreeLinkConnector(IlvLinkImage link, boolean from, boolean handleInterGraphLinks) {
		IlvLinkConnector freeConnector =
		        IlvLinkConnector.GetAttached(link, from);
		if (freeConnector instanceof IlvFreeLinkConnector) {
			// keep an already attached free link connector
			return;
		}
		// For a link end the factory is given the node at that end (getFrom for the from end,
		// getTo for the to end), not the link.
		freeConnector = (connectorFactory != null) ? connectorFactory
		        .create((from) ? link.getFrom() : link.getTo()) : new IlvFreeLinkConnector();

		freeConnector.attach(link, from, handleInterGraphLinks);
	}

	private static void replaceInappropriateLinks(IlvGraphLayout layout, IlvGrapherAdapter adapter, boolean deep,
            boolean recursive,
	        boolean replaceInterGraphLinks, boolean replaceOnGrapher) {
		if (adapter == null) {
			throw new IllegalArgumentException("grapherAdapter cannot be null");
		}
		IlvGrapher grapher = adapter.getGrapher();
		if (grapher == null) {
			return;
		}
		if (recursive) {
			Enumeration en = adapter.getSubgraphs();
			while (en.hasMoreElements()) {
				IlvGraphModel model = adapter.getGraphModel(en
				        .nextElement());
				if (model instanceof IlvGrapherAdapter) {
					replaceInappropriateLinks(layout, (IlvGrapherAdapter) model,
					        deep, true, replaceInterGraphLinks, replaceOnGrapher);
				}
			}
		}
		// Subgraphs were handled above, so replacement proceeds bottom-up.
		Enumeration linksToTest = null;
		if (replaceInterGraphLinks) {
			linksToTest = adapter.getInterGraphLinks();
		} else {
			linksToTest = adapter.getLinks();
		}
		if (linksToTest != null && linksToTest.hasMoreElements()) {
			// fixed links are kept if the layout preserves them
			boolean handleFixedLinks =
			        (layout != null && layout.supportsPreserveFixedLinks() && layout
			                .isPreserveFixedLinks());

			ArrayList replacedLinks = new ArrayList(500);
			// it is better to copy the objects in order not to change the
			// enumeration during it. Methods called during the iteration can
			// change the enumeration.
			IlvLinkImage link = null;
			while (linksToTest.hasMoreElements()) {
				Object object = linksToTest.nextElement();
				// Fixed links are skipped only when the layout both supports and enables
				// preserving them. With a null layout every link is tested.
				if (handleFixedLinks && layout.isFixed(object)) {
					continue;
				}
				if(!adapter.isReshapeableLink(object, deep)) {
					replacedLinks.add(object);
				}				
			}
			// Nothing to replace: return before turning on contents adjusting.
			if (replacedLinks.size() == 0) {
				return;
			}
			int refs = replacedLinks.size();
			IlvManager manager = (IlvManager) grapher;
			manager.setContentsAdjusting(true);
			try {
				for (int ii = 0; ii < refs; ii++) {
					link = (IlvLinkImage) replacedLinks.get(ii);
					// The replacement keeps the ends and orientation. The null points argument
					// leaves the new polyline with no intermediate points, so bends of the old
					// link are not carried over.
					IlvLinkImage newImage =
					        new IlvPolylineLinkImage(link.getFrom(), link.getTo(),
					                link.isOriented(), null);
					copyLinkStyle(link, newImage);
					// Connectors are moved before replaceObject, while the old image is still in
					// the grapher.
					replaceLinkImage(grapher, link, newImage, replaceOnGrapher);
				}
			} finally {
				manager.setContentsAdjusting(false);
			}
		}
	}

	/**
	 * The from end is transferred first, then the to end, and only then is the old image swapped
	 * for the new one.
	 */
	private static void replaceLinkImage(IlvGrapher grapher, IlvLinkImage oldImage, IlvLinkImage newImage,
	        boolean replaceOnGrapher) {
		// replace connectors to the new link
		transferConnectors(oldImage, newImage, true, replaceOnGrapher);
		transferConnectors(oldImage, newImage, false, replaceOnGrapher);
		grapher.replaceObject(oldImage, newImage, replaceOnGrapher);
	}

	private static void transferConnectors(IlvLinkImage oldImage, IlvLinkImage newImage, boolean from,
	        boolean replaceOnGrapher) {
		// An end with no connector needs no transfer.
		IlvLinkConnector pin = IlvLinkConnector.Get(oldImage, from);
		if (pin == null) {
			return;
		}
		// An attached connector is moved to the new image. Otherwise only the connection point is
		// reproduced on the new image through pin.
		IlvLinkConnector con = IlvLinkConnector.GetAttached(oldImage, from);
		if (con != null) {
			moveConnection(con, oldImage, newImage, from, replaceOnGrapher, false);
		} else {
			moveConnection(pin, oldImage, newImage, from, replaceOnGrapher, true);
		}
	}

	private static void moveConnection(IlvLinkConnector connector, IlvLinkImage oldImage, IlvLinkImage newImage,
	        boolean from, boolean replaceOnGrapher, boolean justCopy) {
		// The connection point is read before any disconnect, so the new link is connected at the
		// same place as the old one.
		IlvPoint point = connector.getConnectionPoint(oldImage, from, null);
		// disconnecting connectors and connect new links
		if (!justCopy) {
			connector.disconnectLink(oldImage, from);
			connector.detach(oldImage, from, replaceOnGrapher);
			connector.attach(newImage, from, replaceOnGrapher);
		}
		// connect new ImageLink
		connector.connectLink(newImage, point, from, null);
	}

	/**
	 * Only these six stroke properties are carried over to the replacement link.
	 */
	private static void copyLinkStyle(IlvLinkImage oldImage, IlvLinkImage newImage) {
		newImage.setForeground(oldImage.getForeground());
		newImage.setLineWidth(oldImage.getLineWidth());
		newImage.setLineJoin(oldImage.getLineJoin());
		newImage.setMaximumLineWidth(oldImage.getMaximumLineWidth());
		newImage.setEndCap(oldImage.getEndCap());
		newImage.setLineStyle(oldImage.getLineStyle());
	}

	/**
	 * Returns the degree of a node. This is the number of connected links.
	 * 
	 * @param layout
	 *            the specified layout.
	 * @param node
	 *            the node.
	 * @return the node degree.
	 */
	public static int GetNodeDegree(IlvGraphLayout layout, IlvGraphic node) {
		return layout.getGraphModel().getNodeDegree(node);
	}

	/**
	 * Returns true if the graph is a tree.
	 * 
	 * @param layout
	 *            the specified layout.
	 * @param root
	 *            any node attached to the graph. This can be the root, any
	 *            other non-root node, or a node from a tree.
	 * @return true if the graph is a tree, false if not.
	 */
	public static boolean IsTree(IlvGraphLayout layout, Object root) {
		final IlvGraphModel model = layout.getGraphModel();
		if (model == null) {
			LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
			        "graphlayout.expert.message.6044E");
		}
		return IsTree(model, root);
	}

	/**
	 * Returns true if the graph is a tree.
	 * 
	 * @param model
	 *            the graph model.
	 * @param root
	 *            any node attached to the graph. This can be the root, any
	 *            other non-root node, or a node from a tree.
	 * @return true if the graph is a tree, false if not.
	 */
	public static boolean IsTree(IlvGraphModel model, Object root) {
		final TestTree test;
		if (model == null) {
			LogResUtil.logAndThrowIllegalArgExc(IlvGraphLayout.class,
			        "graphlayout.expert.message.6012E");
		}
		if (root == null) {
			LogResUtil.logAndThrowIllegalArgExc(IlvGraphLayout.class,
			        "graphlayout.expert.message.6045E");
		}
		test = new TestTree(model, TEST_TREE_NAME);
		return test.visit(root);
	}

	/**
	 * Returns true if the graph is connected, that is, if all nodes belong to
	 * the same connected component.
	 * 
	 * @param model
	 *            the graph model.
	 * @return true if the graph is connected, false if not.
	 */
	public static boolean IsConnected(IlvGraphModel model) {
		final Enumeration nn;
		final CountNodesInConnectedComponent count;
		Object node = null;
		int nNodes;
		if (model == null) {
			LogResUtil.logAndThrowIllegalArgExc(IlvGraphLayout.class,
			        "graphlayout.expert.message.6012E");
		}
		nn = model.getNodes();
		if (!nn.hasMoreElements()) {
			return true;
		}
		// Without links, the graph is connected only when it has exactly one node.
		if (!model.getLinks().hasMoreElements()) {
			nn.nextElement();
			return !nn.hasMoreElements();
		}
		// Counts the nodes reachable from the first enumerated node.
		count = new CountNodesInConnectedComponent(model, COUNT_NODES_NAME);
		nNodes = count.visit(nn.nextElement());
		try {
			// The enumeration has already yielded one node. Consuming nNodes - 1 more leaves
			// elements only if some node was not reached. Example: 5 nodes with a component of 3
			// leave 2, so the result is false.
			for (int ii = 1; ii < nNodes; ii++) {
				node = nn.nextElement();
			}
		} catch (Exception e) {
			// The search counted more nodes than the enumeration yields.
			Object[] arg =
			        new Object[] { new Integer(nNodes),
			                new Integer(model.getNodesCount()), model };
			LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
			        "graphlayout.expert.message.6046E", arg);
		}
		return !nn.hasMoreElements();
	}

	/**
	 * Decomposes a graph into connected subgraphs.
	 * 
	 * @param model
	 *            the graph.
	 * @return a graphModelAdapter of graph models which are the connected
	 *         components of <code>model</code>. If model is connected,
	 *         <code>model</code> is returned instead. To handle this case, you
	 *         can use {@link #IsConnected IsConnected()}.
	 */
	public static IlvGraphModel GetConnectedComponents(IlvGraphModel model) {
		return getConnectedComponents(model, false);
	}

	static IlvGraphModel getConnectedComponents(IlvGraphModel model, boolean evenIfConnected) {
		if (model == null) {
			LogResUtil.logAndThrowIllegalArgExc(IlvGraphLayout.class,
			        "graphlayout.expert.message.6012E");
		}
		// evenIfConnected forces a collection of components even when the graph is connected, so
		// the caller never gets the input model back.
		if (!evenIfConnected && IsConnected(model)) {
			return model;
		} else {
			ConnectedComponentsFinder connComponentFinder =
			        new ConnectedComponentsFinder(model, CONN_COMP_FINDER_NAME);
			return connComponentFinder.getConnectedComponents();
		}
	}

	/**
	 * Computes the number of node overlaps.
	 * <p>
	 * Note: This method computes the bounding boxes of the nodes, not the
	 * actual outline of the nodes.
	 * 
	 * @param model
	 *            the graph model.
	 * @return the total number of node overlaps.
	 */
	public static int ComputeNumberOfNodeOverlaps(IlvGraphModel model) {
		int ii, jj, size;

		int overlapCount = 0;
		if (model == null) {
			LogResUtil.logAndThrowIllegalArgExc(IlvGraphLayout.class,
			        "graphlayout.expert.message.6012E");
		}

		// The array is sized from getNodesCount, so the enumeration must not yield more nodes than
		// that count.
		size = model.getNodesCount();
		Object[] nodes = new Object[size];
		Enumeration en = model.getNodes();
		for (int i = 0; en.hasMoreElements();) {
			nodes[i++] = en.nextElement();
		}

		// iterate all nodes
		for (ii = 0; ii < size; ii++) {
			// get the boundingBox of node[ii]
			Rectangle2D.Float bbox1 = model.boundingBox(nodes[ii]);

			// for each nodes following node[ii]
			for (jj = ii + 1; jj < size; jj++) {
				// get the boundingBox of node[jj]
				Rectangle2D.Float bbox2 = model.boundingBox(nodes[jj]);

				// test collision between bbox[ii] and bbox[jj]
				if (bbox1.x <= bbox2.x + bbox2.width
				        && bbox2.x <= bbox1.x + bbox1.width
				        && bbox1.y <= bbox2.y + bbox2.height
				        && bbox2.y <= bbox1.y + bbox1.height) {
					// The bounds are closed, so boxes that only touch count. Each unordered pair
					// is tested once, n(n-1)/2 tests in all.
					overlapCount++;
				}
			}
		}
		en = null;
		nodes = null;
		return overlapCount;
	}

	/**
	 * Computes the number of node-link overlaps.
	 * <p>
	 * Note: This method computes the bounding boxes of the nodes, not the
	 * actual outline of the nodes.
	 * 
	 * @param model
	 *            the graph model.
	 * @return the total number of node-link overlaps.
	 */
	public static int ComputeNumberOfNodeLinkOverlaps(IlvGraphModel model) {
		int ii, jj, ll;

		int overlapCount = 0;
		if (model == null) {
			LogResUtil.logAndThrowIllegalArgExc(IlvGraphLayout.class,
			        "graphlayout.expert.message.6012E");
		}

		int linksSize = model.getLinksCount();
		Object[] links = new Object[linksSize];
		IlvRect[] bboxLinks = new IlvRect[linksSize];
		Enumeration en = model.getLinks();
		Object link;

		for (ii = 0; en.hasMoreElements();) {
			link = en.nextElement();
			links[ii] = link;
			bboxLinks[ii++] = model.boundingBox(link);
		}

		Object node;
		Object[] nodes;
		Rectangle2D.Float bboxNode;

		// there are 5 points, the rectangle is closed
		nodes = null;
		// Five points, with the last equal to the first, so segments jj to jj + 1 for jj from 0 to
		// 3 close the box outline.
		IlvPoint[] bboxNodePoints = new IlvPoint[5];
		bboxNodePoints[0] = new IlvPoint();
		bboxNodePoints[1] = new IlvPoint();
		bboxNodePoints[2] = new IlvPoint();
		bboxNodePoints[3] = new IlvPoint();
		bboxNodePoints[4] = new IlvPoint();

		en = model.getNodes();
		while (en.hasMoreElements()) {
			node = en.nextElement();

			bboxNode = model.boundingBox(node);

			// line -
			bboxNodePoints[0].x = bboxNode.x;
			bboxNodePoints[0].y = bboxNode.y;
			bboxNodePoints[1].x = bboxNode.x + bboxNode.width;
			bboxNodePoints[1].y = bboxNode.y;

			// line |
			bboxNodePoints[2].x = bboxNode.x + bboxNode.width;
			bboxNodePoints[2].y = bboxNode.y + bboxNode.height;

			// line _
			bboxNodePoints[3].x = bboxNode.x;
			bboxNodePoints[3].y = bboxNode.y + bboxNode.height;

			// line |
			bboxNodePoints[4].x = bboxNode.x;
			bboxNodePoints[4].y = bboxNode.y;

			// for each links
			for (ii = 0; ii < linksSize; ii++) {
				IlvPoint[] linkPoints;
				int linkPointsCount;

				// Links that start or end at this node are never counted against it.
				link = links[ii];

				// test collision between "node" and "link"
				// if the node is not the source of destination but its
				// boundingBox collide with the link boundingBox
				if (model.getFrom(link) != node
				        && model.getTo(link) != node
				        && bboxNode.x <= bboxLinks[ii].x
				                + bboxLinks[ii].width
				        && bboxLinks[ii].x <= bboxNode.x + bboxNode.width
				        && bboxNode.y <= bboxLinks[ii].y
				                + bboxLinks[ii].height
				        && bboxLinks[ii].y <= bboxNode.y
				                + bboxNode.height) {

					// get the link points
					linkPoints = model.getLinkPoints(link);
					// Each link segment is tested against the four sides of the node box.
					linkPointsCount = linkPoints.length;

					// for each lines of the node boundingBox
					for (jj = 0; jj < 4; jj++) {
						// for each link segments
						for (ll = 0; ll < linkPointsCount - 1; ll++) {
							// test collision between the lines and the
							// segments
							if (segmentsIntersect(bboxNodePoints[jj],
							        bboxNodePoints[jj + 1], linkPoints[ll],
							        linkPoints[ll + 1], true)) {
								overlapCount++;
								// Setting jj past its bound together with break leaves both loops,
								// so each node-link pair counts at most once.
								jj = 5;
								break;
							}
						}
					}
					linkPoints = null;
				}
			}
		}
		nodes = null;
		bboxNodePoints = null;
		en = null;
		return overlapCount;
	}

	/**
	 * Computes the number of bends in all links.
	 * 
	 * @param model
	 *            the graph model.
	 * @return the total number of bends.
	 */
	public static int ComputeNumberOfLinkBends(IlvGraphModel model) {
		int bends = 0;
		if (model == null) {
			LogResUtil.logAndThrowIllegalArgExc(IlvGraphLayout.class,
			        "graphlayout.expert.message.6012E");
		}
		Enumeration en = model.getLinks();
		while (en.hasMoreElements()) {
			Object link = en.nextElement();
			// End points are not bends: a straight link with 2 points adds 0, and a link with 5
			// points adds 3.
			bends += (model.getLinkPointsCount(link) - 2);
		}
		return bends;
	}

	/**
	 * Computes the number of intersections that occur between links.
	 * <p>
	 * Note: links are treated as polylines through their link points; the
	 * line width is not taken into account.
	 * 
	 * @param model
	 *            the graph model.
	 * @return the total number of intersections.
	 */
	public static int ComputeNumberOfLinkCrossings(IlvGraphModel model) {
		int ii, jj, size;
		int nCrossings = 0;
		if (model == null) {
			LogResUtil.logAndThrowIllegalArgExc(IlvGraphLayout.class,
			        "graphlayout.expert.message.6012E");
		}

		size = model.getLinksCount();
		Object[] links = new Object[size];
		IlvRect[] bboxLinks = new IlvRect[size];
		Enumeration en = model.getLinks();
		Object link;
		for (ii = 0; en.hasMoreElements(); ii++) {
			link = en.nextElement();
			links[ii] = link;
			bboxLinks[ii] = model.boundingBox(link);
		}
		for (jj = 0; jj < size; jj++) {
			Object link1 = links[jj];
			Rectangle2D.Float bbox1 = bboxLinks[jj];
			IlvPoint[] points1 = null;
			int len1 = 0;
			// ii starts at jj, so every unordered pair of links is tested once and each link is
			// tested once against itself. Example: for 3 links the pairs are (0,0) (0,1) (0,2)
			// (1,1) (1,2) (2,2).
			for (ii = jj; ii < size; ii++) {
				Object link2 = links[ii];
				Rectangle2D.Float bbox2 = bboxLinks[ii];
				if (bbox1.x <= bbox2.x + bbox2.width
				        && bbox2.x <= bbox1.x + bbox1.width
				        && bbox1.y <= bbox2.y + bbox2.height
				        && bbox2.y <= bbox1.y + bbox1.height) {
					// Link points are fetched only once some bounding box overlaps, and then
					// reused for every later ii of this jj.
					if (points1 == null) {
						points1 = model.getLinkPoints(link1);
						len1 = points1.length;
					}
					IlvPoint[] points2 = model.getLinkPoints(link2);
					int len2 = points2.length;
					for (int ll = 0; ll < len1 - 1; ll++) {
						for (int mm = 0; mm < len2 - 1; mm++) {
							// Self-comparison skips segment ll itself, the next segment that
							// shares its end point, and every earlier segment, which was already
							// seen as ll. Example: with 4 points, so segments 0, 1 and 2, only the
							// pair (0, 2) is tested.
							if (ii == jj && mm <= ll + 1) {
								// We are checking a link against itself, so
								// skip the adjacent segments
								continue;
							}
							if (segmentsIntersect(points1[ll],
							        points1[ll + 1], points2[mm],
							        points2[mm + 1], true)) {
								// Only the first segment's start and the last segment's end are
								// link end points. These four checks drop a hit at an end point
								// that both links share, such as two links leaving the same node
								// at the same point. Any other coincident points still count.
								if (ll == 0 && mm == 0
								        && points1[ll]
								                .equals(points2[mm])) {
									// don't count the intersection at a shared
									// end point
									continue;
								}
								if (ll == 0 && mm == len2 - 2
								        && points1[ll]
								                .equals(points2[mm + 1])) {
									// don't count the intersection at a shared
									// end point
									continue;
								}
								if (ll == len1 - 2 && mm == 0
								        && points1[ll + 1]
								                .equals(points2[mm])) {
									// don't count the intersection at a shared
									// end point
									continue;
								}
								if (ll == len1 - 2 && mm == len2 - 2
								        && points1[ll + 1]
								                .equals(points2[mm + 1])) {
									// don't count the intersection at a shared
									// end point
									continue;
								}
								nCrossings++;
							}
						}
					}
				}
			}
		}
		links = null;
		bboxLinks = null;
		en = null;
		return nCrossings;
	}

	/**
	 * Computes the number of overlaps between links.
	 * 
	 * @param model
	 *            the graph model.
	 * @return the total number of overlaps.
	 */
	public static int ComputeNumberOfLinkOverlaps(IlvGraphModel model) {
		int ii, jj, size;
		int nOverlaps = 0;
		if (model == null) {
			LogResUtil.logAndThrowIllegalArgExc(IlvGraphLayout.class,
			        "graphlayout.expert.message.6012E");
		}

		size = model.getLinksCount();
		Object[] links = new Object[size];
		IlvRect[] bboxLinks = new IlvRect[size];
		Enumeration en = model.getLinks();
		Object link;
		for (ii = 0; en.hasMoreElements(); ii++) {
			link = en.nextElement();
			links[ii] = link;
			bboxLinks[ii] = model.boundingBox(link);
		}
		IlvPoint pt0 = new IlvPoint(); // work variable to avoid fragmentation
		for (jj = 0; jj < size; jj++) {
			Object link1 = links[jj];
			Rectangle2D.Float bbox1 = bboxLinks[jj];
			IlvPoint[] points1 = null;
			int len1 = 0;
			float lineWidth1 = 0.0f;
			for (ii = jj; ii < size; ii++) {
				Object link2 = links[ii];
				Rectangle2D.Float bbox2 = bboxLinks[ii];
				if (bbox1.x <= bbox2.x + bbox2.width
				        && bbox2.x <= bbox1.x + bbox1.width
				        && bbox1.y <= bbox2.y + bbox2.height
				        && bbox2.y <= bbox1.y + bbox1.height) {
					if (points1 == null) {
						points1 = model.getLinkPoints(link1);
						len1 = points1.length;
						lineWidth1 = model.getLinkWidth(link1);
					}
					IlvPoint[] points2 = model.getLinkPoints(link2);
					int len2 = points2.length;
					float lineWidth2 = model.getLinkWidth(link2);
					for (int ll = 0; ll < len1 - 1; ll++) {
						// A zero-length segment of a link compared with itself is skipped. It
						// would be parallel to every segment and could report a false overlap.
						if (ii == jj && points1[ll].equals(points1[ll + 1])) {
							// skip degenerate segments of a link compared to
							// itself
							continue;
						}
						for (int mm = 0; mm < len2 - 1; mm++) {
							// A link compared with itself only tests segment pairs with mm > ll,
							// so each pair is seen once. Unlike the crossing count, the adjacent
							// segment (mm == ll + 1) is tested here, because two parallel
							// consecutive segments that overlap mean the link folds back on
							// itself.
							if (ii == jj && (mm <= ll
							        || points2[mm].equals(points2[mm + 1]))) {
								// A link compared to itself: only later,
								// non-degenerate segments are checked
								continue;
							}
							if (thickSegmentsIntersect(points1[ll],
							        points1[ll + 1], lineWidth1,
							        points2[mm], points2[mm + 1],
							        lineWidth2)) {
								if (ii == jj) {
									// Special case for a link compared to itself
									boolean ok = true;
									// Self-overlap rule: if any point between the end of segment
									// ll and the start of segment mm lies farther than lineWidth1
									// from points1[ll + 1], the path has left and come back, so
									// the parallel hit counts as an overlap. For adjacent segments
									// this loop does not run.
									for (int i = ll + 1; i < mm; i++) {
										if (points1[i + 1].distance(points1[ll + 1]) > lineWidth1) {
											nOverlaps++;
											ok = false;
											break;
										}
									}
									if (!ok) {
										continue;
									}
									// When the path never strays, the hit may be only the shared
									// joint. Testing the far half of segment mm, from its midpoint
									// to points2[mm + 1], counts only contact away from the joint.
									// Example: (0,0)-(10,0) followed by (10,0)-(20,0) has far half
									// (15,0)-(20,0), which does not reach segment ll. A fold back
									// to (2,0) has far half (6,0)-(2,0), which does.
									pt0.x = 0.5f
									        * (points2[mm].x + points2[mm + 1].x);
									pt0.y = 0.5f
									        * (points2[mm].y + points2[mm + 1].y);
									if (thickSegmentsIntersect(points1[ll],
									        points1[ll + 1], lineWidth1,
									        pt0, points2[mm + 1], lineWidth2)) {
										nOverlaps++;
										continue;
									}
									// Second half-test, from the other side: the near half of
									// segment ll, from points1[ll] to its midpoint, against the
									// whole of segment mm.
									pt0.x = 0.5f
									        * (points1[ll].x + points1[ll + 1].x);
									pt0.y = 0.5f
									        * (points1[ll].y + points1[ll + 1].y);
									if (thickSegmentsIntersect(points1[ll],
									        pt0, lineWidth1,
									        points2[mm], points2[mm + 1],
									        lineWidth2)) {
										nOverlaps++;
										continue;
									}
								} else {
									nOverlaps++;
								}
							}
						}
					}
				}
			}
		}
		links = null;
		bboxLinks = null;
		en = null;
		pt0 = null;
		return nOverlaps;
	}

	/**
	 * Returns false for zero-length and for parallel segments, collinear ones included, so
	 * overlapping collinear segments are never a crossing here. thickSegmentsIntersect handles
	 * those.
	 */
	private static boolean segmentsIntersect(IlvPoint pt1, IlvPoint pt2, IlvPoint pt3, IlvPoint pt4, boolean testExtremity) {
		// the lines are : A1[pt1 pt2] B1[pt3 pt4]
		double deltaAx = pt2.x - pt1.x;
		double deltaAy = pt2.y - pt1.y;
		double deltaBx = pt4.x - pt3.x;
		double deltaBy = pt4.y - pt3.y;

		// degenerate segments
		if (deltaAx == 0 && deltaAy == 0) {
			return false;
		}
		if (deltaBx == 0 && deltaBy == 0) {
			return false;
		}

		// test colinears
		if (deltaAx * deltaBy == deltaBx * deltaAy) {
			// Exact floating-point equality: segments that are only nearly parallel fall through
			// to the intersection formula, with a large result that the range checks below reject.
			return false;
		} // lines are colinears or paralels

		// intersection point of the two lines
		float i = (float) ((pt1.x * (deltaBx * deltaAy) - pt3.x
		        * (deltaAx * deltaBy) + (pt3.y - pt1.y) * deltaAx * deltaBx)
		        / ((deltaBx * deltaAy) - (deltaAx * deltaBy)));

		// i and j are the x and y of the intersection of the two infinite lines. Example: A
		// (0,0)-(2,2) and B (0,2)-(2,0) give i = 8 / 8 = 1 and j = -8 / -8 = 1, so the point is
		// (1,1).
		float j = (float) ((pt1.y * (deltaAx * deltaBy) - pt3.y
		        * (deltaBx * deltaAy) + (pt3.x - pt1.x) * deltaAy * deltaBy)
		        / ((deltaAx * deltaBy) - (deltaBx * deltaAy)));

		// first line is horizontal ?
		if (Math.abs(deltaAx) > Math.abs(deltaAy)) {
			// The range test uses the axis along which each segment extends more. A vertical
			// segment has no x extent, so its computed i could miss the range by rounding.
			if (i < Math.min(pt1.x, pt2.x)
			        || Math.max(pt1.x, pt2.x) < i) {
				return false;
			}
		} else {
			if (j < Math.min(pt1.y, pt2.y)
			        || Math.max(pt1.y, pt2.y) < j) {
				return false;
			}
		}

		// second line is horizontal ?
		if (Math.abs(deltaBx) > Math.abs(deltaBy)) {
			if (i < Math.min(pt3.x, pt4.x)
			        || Math.max(pt3.x, pt4.x) < i) {
				return false;
			}
		} else {
			if (j < Math.min(pt3.y, pt4.y)
			        || Math.max(pt3.y, pt4.y) < j) {
				return false;
			}
		}

		// do not count intersections at the end points of the segments
		if (testExtremity) {
			// Only the second point of each segment is excluded. In a chain of segments the joint
			// is pt2 of one segment and pt1 of the next, so a crossing exactly at the joint is
			// counted once, on the segment that starts there.
			if (i == pt2.x && j == pt2.y) {
				return false;
			}
			if (i == pt4.x && j == pt4.y) {
				return false;
			}
		}
		return true;
	}

	private static boolean thickSegmentsIntersect(IlvPoint pt1, IlvPoint pt2, float w1, IlvPoint pt3, IlvPoint pt4,
			float w2) {

		// the lines are : A1[pt1 pt2] B1[pt3 pt4]
		double deltaAx = pt2.x - pt1.x;
		double deltaAy = pt2.y - pt1.y;
		double deltaBx = pt4.x - pt3.x;
		double deltaBy = pt4.y - pt3.y;

		// only parallel segments can overlap
		if (deltaAx * deltaBy != deltaBx * deltaAy) {
			// Non-parallel segments return false here. Crossing segments are counted by
			// segmentsIntersect, so only parallel, or collinear, thick segments can report an
			// overlap.
			return false;
		}

		// A width of zero or less becomes 0.5, so each segment still has an outline of nonzero
		// thickness to intersect.
		if (w1 <= 0) {
			w1 = 0.5f;
		}
		if (w2 <= 0) {
			w2 = 0.5f;
		}

		// (dx1, dy1) is the offset of length w1 / 2 perpendicular to segment A. Horizontal:
		// deltaAy = 0 gives dx1 = 0 and dy1 = w1 / 2. For deltaAx = deltaAy = 3 and w1 = 2, both
		// are about 0.707, and the sign flip below makes the offset (-0.707, 0.707), which is
		// perpendicular to (3, 3).
		float dx1, dy1;
		if (deltaAy == 0) {
			dx1 = 0;
		} else {
			dx1 = (float)(0.5 * w1 / Math.sqrt(deltaAx / deltaAy * deltaAx
					/ deltaAy + 1.0));
		}
		if (deltaAx == 0) {
			dy1 = 0;
		} else {
			dy1 = (float)(0.5 * w1 / Math.sqrt(deltaAy / deltaAx * deltaAy
					/ deltaAx + 1.0));
		}
		// When both deltas have the same sign, the x offset must be negated to stay perpendicular.
		// With opposite signs, (+,+) is already perpendicular.
		if (deltaAx * deltaAy > 0.0) {
			dx1 = -dx1;
		}
		// p1..p4 are the corners of A's outline rectangle: p1-p2 is the short edge at pt1, p3-p4
		// the short edge at pt2, and p1-p3 and p2-p4 are the long sides.
		IlvPoint p1 = new IlvPoint(pt1.x + dx1, pt1.y + dy1);
		IlvPoint p2 = new IlvPoint(pt1.x - dx1, pt1.y - dy1);
		IlvPoint p3 = new IlvPoint(pt2.x + dx1, pt2.y + dy1);
		IlvPoint p4 = new IlvPoint(pt2.x - dx1, pt2.y - dy1);

		float dx2, dy2;
		if (deltaBy == 0) {
			dx2 = 0;
		} else {
			dx2 = (float)(0.5 * w2 / Math.sqrt(deltaBx / deltaBy * deltaBx
					/ deltaBy + 1.0));
		}
		if (deltaBx == 0) {
			dy2 = 0;
		} else {
			dy2 = (float)(0.5 * w2 / Math.sqrt(deltaBy / deltaBx * deltaBy
					/ deltaBx + 1.0));
		}
		if (deltaBx * deltaBy > 0.0) {
			dx2 = -dx2;
		}
		IlvPoint q1 = new IlvPoint(pt3.x + dx2, pt3.y + dy2);
		IlvPoint q2 = new IlvPoint(pt3.x - dx2, pt3.y - dy2);
		IlvPoint q3 = new IlvPoint(pt4.x + dx2, pt4.y + dy2);
		IlvPoint q4 = new IlvPoint(pt4.x - dx2, pt4.y - dy2);

		// Each short end of one outline is tested against each long side of the other, in both
		// directions. End points are not excluded, so touching outlines count.
		if (segmentsIntersect(p1, p2, q1, q3, false)) {
			return true;
		}
		if (segmentsIntersect(p1, p2, q2, q4, false)) {
			return true;
		}
		if (segmentsIntersect(p3, p4, q1, q3, false)) {
			return true;
		}
		if (segmentsIntersect(p3, p4, q2, q4, false)) {
			return true;
		}
		if (segmentsIntersect(q1, q2, p1, p3, false)) {
			return true;
		}
		if (segmentsIntersect(q1, q2, p2, p4, false)) {
			return true;
		}
		if (segmentsIntersect(q3, q4, p1, p3, false)) {
			return true;
		}
		if (segmentsIntersect(q3, q4, p2, p4, false)) {
			return true;
		}

		return false;
	}

	/**
	 * Connects the specified links to the best connection point of the
	 * specified graphic given a point. This method is useful after the graphic
	 * has moved.
	 * 
	 * @param grapher
	 *            the graph manager.
	 * @param graph
	 *            the graphic for which we want to connect links.
	 * @param point
	 *            the target point.
	 * @param transformer
	 *            optional transformer to apply to node.
	 * @param recursive
	 *            passed on to
	 *            <code>IlvClippingUtil.ConnectLinksToPoint</code>.
	 */
	public static void ConnectLinksToPoint(IlvGrapher grapher, IlvGraphic graph, IlvPoint point,
	        IlvTransformer transformer, boolean recursive) {
		IlvClippingUtil.ConnectLinksToPoint(grapher, graph, point,
		        transformer, recursive);
	}

	/**
	 * Selects the best connection point on the ray given the specified set of
	 * segments.
	 * 
	 * @param from
	 *            the start point of the ray.
	 * @param to
	 *            the end point of the ray.
	 * @param points
	 *            the shape points.
	 * @param nSpline
	 *            number of points of the quadratic spline.
	 * @return the best connection point.
	 */
	public static IlvPoint BestClipPointOnRay(IlvPoint from, IlvPoint to, IlvPoint[] points, int nSpline) {
		return IlvClippingUtil.BestClipPointOnRay(from, to, points,
		        nSpline);
	}

	/**
	 * Tests whether a line intersects segment [a, b]. If intersection occurs,
	 * inter contains the intersection point.
	 * 
	 * @param start
	 *            the start extremity of the ray.
	 * @param end
	 *            the end extremity of the ray.
	 * @param a
	 *            the first segment extremity.
	 * @param b
	 *            the second segment extremity.
	 * @param inter
	 *            if an intersection point is found, its value is set using this
	 *            parameter.
	 * @return <code>true</code> if the line intersects the segment,
	 *         <code>false</code> otherwise.
	 */
	public static boolean LineIntersectsSegment(IlvPoint start, IlvPoint end, IlvPoint a, IlvPoint b, IlvPoint inter) {
		return IlvClippingUtil.LineIntersectsSegment(start, end, a, b,
		        inter);
	}

	/**
	 * Tests whether a line intersects a polygon. If intersection occurs, inter
	 * contains the intersection point.
	 * 
	 * @param start
	 *            the first ray to test .
	 * @param end
	 *            the second ray to test .
	 * @param points
	 *            the shape points.
	 * @param isClosed
	 *            if <code>true</code>, the polygon is closed.
	 * @param inter
	 *            if an intersection is found, the contents of this array is
	 *            filled with the intersection point.
	 * @return the result of
	 *         <code>IlvClippingUtil.LineIntersectsPolyPoints</code>.
	 */
	public static int LineIntersectsPolyPoints(IlvPoint start, IlvPoint end, IlvPoint[] points, boolean isClosed,
	        IlvPoint[] inter) {
		return IlvClippingUtil.LineIntersectsPolyPoints(start, end,
		        points, isClosed, inter);
	}

	/**
	 * Tests whether a line intersects an Ellipse. If intersection occurs,
	 * inter contains the intersection point.
	 * 
	 * @param start
	 *            the first ray to test.
	 * @param end
	 *            the second ray to test.
	 * @param rect
	 *            the Ellipse bounding box.
	 * @param inter
	 *            if an intersection is found, contains the intersection point.
	 * @return the result of
	 *         <code>IlvClippingUtil.LineIntersectsEllipse</code>.
	 */
	public static int LineIntersectsEllipse(IlvPoint start, IlvPoint end, IlvRect rect, IlvPoint[] inter) {
		return IlvClippingUtil.LineIntersectsEllipse(start, end, rect,
		        inter);
	}

	/**
	 * Tests whether a line intersects an arc. If intersection occurs, inter
	 * contains the intersection point.
	 * 
	 * @param start
	 *            the first ray to test.
	 * @param end
	 *            the second ray to test.
	 * @param mbr
	 *            the Ellipse bounding box.
	 * @param startAngle
	 *            the starting angle of the arc.
	 * @param sweepAngle
	 *            the arc angle measured relative to the start angle.
	 * @param inter
	 *            if an intersection is found, the contents of this array is
	 *            filled with the intersection point.
	 * @return the result of <code>IlvClippingUtil.LineIntersectsArc</code>.
	 * @see ilog.views.linkconnector.IlvClippingUtil#ArcStartPoint(ilog.views.IlvRect,
	 *      double)
	 * @see ilog.views.linkconnector.IlvClippingUtil#ArcEndPoint(ilog.views.IlvRect,
	 *      double, double)
	 */
	public static int LineIntersectsArc(IlvPoint start, IlvPoint end, IlvRect mbr, double startAngle,
	        double sweepAngle, IlvPoint[] inter) {
		return IlvClippingUtil.LineIntersectsArc(start, end, mbr,
		        startAngle, sweepAngle, inter);
	}

	/**
	 * Tests whether a specified ray intersects a quadratic spline.
	 * 
	 * @param start
	 *            the first ray to test.
	 * @param end
	 *            the second ray to test.
	 * @param pPoints
	 *            the points used to generate the spline.
	 * @param nSpline
	 *            the number of points on the quadratic spline.
	 * @param inter
	 *            if an intersection is found, the contents of this array is
	 *            filled with the intersection point.
	 * @return the result of
	 *         <code>IlvClippingUtil.LineIntersectsQuadSpline</code>.
	 */
	public static int LineIntersectsQuadSpline(IlvPoint start, IlvPoint end, IlvPoint[] pPoints, int nSpline,
	        IlvPoint[] inter) {
		return IlvClippingUtil.LineIntersectsQuadSpline(start, end,
		        pPoints, nSpline, inter);
	}

	/**
	 * Tests whether a specified ray intersects a cubic spline.
	 * 
	 * @param start
	 *            the first ray to test.
	 * @param end
	 *            the second ray to test.
	 * @param pPoints
	 *            the points used to generate the spline.
	 * @param nSpline
	 *            the number of points on the cubic spline.
	 * @param inter
	 *            if an intersection is found, the contents of this array is
	 *            filled with the intersection point.
	 * @return the result of
	 *         <code>IlvClippingUtil.LineIntersectsCubicSpline</code>.
	 */
	public static int LineIntersectsCubicSpline(IlvPoint start, IlvPoint end, IlvPoint[] pPoints, int nSpline,
	        IlvPoint[] inter) {
		return IlvClippingUtil.LineIntersectsCubicSpline(start, end,
		        pPoints, nSpline, inter);
	}

	/**
	 * Returns the starting point of the arc. The arc is bounded by an ellipse
	 * and a starting angle.
	 * 
	 * @param mbr
	 *            the arc's bounding ellipse rectangle.
	 * @param startAngle
	 *            the start angle of the arc.
	 * @return the starting point of the arc.
	 */
	public static IlvPoint ArcStartPoint(IlvRect mbr, double startAngle) {
		return IlvClippingUtil.ArcStartPoint(mbr, startAngle);
	}

	/**
	 * Returns the end point of the arc. The arc is bounded by an ellipse and by
	 * an angle.
	 * 
	 * @param mbr
	 *            the arc's bounding ellipse rectangle.
	 * @param startAngle
	 *            the arc's start angle.
	 * @param spanAngle
	 *            the arc's span angle.
	 * @return the end point of the arc.
	 * @see #ArcStartPoint(ilog.views.IlvRect, double)
	 */
	public static IlvPoint ArcEndPoint(IlvRect mbr, double startAngle, double spanAngle) {
		return IlvClippingUtil.ArcEndPoint(mbr, startAngle, spanAngle);
	}

	/**
	 * Creates an enumeration of sorted elements.
	 * 
	 * @param en
	 *            the source enumeration.
	 * @param comp
	 *            an optional comparator.
	 * @return The original <code>enumeration</code> if <code>comp</code> is
	 *         <code>null</code> or another enumeration if a comparator is
	 *         specified.
	 * @see #Sort
	 */
	public static Enumeration CreateSortedEnumeration(Enumeration en, Comparator comp) {
		// A null comparator, a null enumeration or an empty one is returned as is, without being
		// consumed.
		if (comp == null || en == null || !en.hasMoreElements()) {
			return en;
		}

		// fill an array with the elements to be compared
		ArrayList al = new ArrayList();
		while (en.hasMoreElements()) {
			al.add(en.nextElement());
		}

		final int size = al.size();
		// The source enumeration is fully consumed into this snapshot, so later changes to the
		// source do not show in the result.
		final Object[] items = al.toArray();

		// sort the array
		Sort(items, comp);

		return new Enumeration() {

			/** Index of the next returned item. */
			private int index = 0;

			public boolean hasMoreElements() {
				return index < size;
			}

			public Object nextElement() {
				if (index < size) {
					return items[index++];
				}
				// Enumeration contract: calling nextElement past the end throws instead of
				// returning null.
				throw new NoSuchElementException("Enumeration");
			}
		};
	}

	/**
	 * Sorts an array of elements.
	 * 
	 * @param items
	 *            the array to sort.
	 * @param comp
	 *            the Comparator used to compare two consecutive elements.
	 */
	public static void Sort(Object[] items, Comparator comp) {
		// Null input, no comparator, or fewer than two items leaves the array unchanged.
		if (comp == null || items == null || items.length <= 1) {
			return;
		}
		new SortByComparator(comp).sort(items);
	}

	/**
	 * Allows you to use an IlvArrayStableSort with a Comparator.
	 */
	private static class SortByComparator extends IlvArrayStableSort {

		/** The Comparator used to check a "less than or equal to" relationship. */
		private Comparator comp;

		SortByComparator(Comparator comp) {
			this.comp = comp;
		}

		// Overrides method compare from Array StableSort
		@Override
		protected final boolean compare(Object item1, Object item2) {
			// Ties also report true, so equal items count as already in order.
			return comp.compare(item1, item2) <= 0;
		}
	}

	/**
	 * Connected components finder, based on a depth-first search.
	 */
	private final static class ConnectedComponentsFinder extends IlvGraphModelDFS {

		private transient IlvConnectedComponentAdapter componentAdapter = null;

		ConnectedComponentsFinder(IlvGraphModel model, String key) {
			super(model, key);
		}

		/**
		 * Each node not yet marked starts a new component. markNode and markLink add everything
		 * reached by the search to that component.
		 */
		public IlvGraphModel getConnectedComponents() {
			IlvConnectedComponentCollectionAdapter collectionAdapter = new IlvConnectedComponentCollectionAdapter(
			        _graphModel);
			Enumeration nodes = _graphModel.getNodes();
			// An empty graph raises a runtime exception instead of returning an empty collection.
			if (nodes == null || !nodes.hasMoreElements()) {
				LogResUtil.logAndThrowRuntimeExc(IlvGraphLayout.class,
				        "graphlayout.expert.message.6047E");
			}

			while (nodes.hasMoreElements()) {
				Object node = nodes.nextElement();
				if (!isMarkedNode(node)) {
					componentAdapter = new IlvConnectedComponentAdapter(
					        _graphModel);
					collectionAdapter.addNode(componentAdapter);
					super.execute(node, false);
				}
			}
			// clean up the model
			Enumeration subgraphs = collectionAdapter.getNodes();
			// Clears the search property on every node and link, so the model keeps no marks after
			// the call.
			while (subgraphs.hasMoreElements()) {
				Enumeration elements = ((IlvGraphModel) subgraphs
				        .nextElement())
				        .getNodesAndLinks();
				while (elements.hasMoreElements()) {
					_graphModel.setProperty(elements.nextElement(),
					        _propName, null);
				}
			}

			return collectionAdapter;
		}

		@Override
		protected void markNode(Object node) {
			super.markNode(node);
			// componentAdapter is the current component, set before each execute.
			componentAdapter.addNode(node);
		}

		@Override
		protected void markLink(Object link) {
			super.markLink(link);
			componentAdapter.addLink(link);
		}
	}

	private final static class CountNodesInConnectedComponent extends
	        IlvGraphModelDFS {
		private int nodeCount = 0;

		CountNodesInConnectedComponent(IlvGraphModel model, String key) {
			super(model, key);
		}

		int visit(Object node) {
			// Reset per call, so the same instance can count several components.
			nodeCount = 0;
			super.execute(node, true);
			return nodeCount;
		}

		@Override
		protected void markNode(Object node) {
			super.markNode(node);
			++nodeCount;
		}
	}

	private final static class TestTree extends IlvGraphModelDFS {

		private boolean hasNonTreeLink;

		/**
		 * Indicates whether the graph is a tree.
		 */
		private boolean isTreeSoFar;

		TestTree(IlvGraphModel model, String key) {
			super(model, key);
		}

		/**
		 * Both flags are reset per call.
		 */
		boolean visit(Object root) {
			isTreeSoFar = true;
			hasNonTreeLink = false;
			super.execute(root, true);
			return isTreeSoFar;
		}

		// a back link that is not a self-loop means the graph has a cycle
		@Override
		protected void traverseBack(Object link, Object from) {
			// Self-loops are ignored: a link whose ends are the same node does not make the graph
			// a non-tree.
			if (_graphModel.getFrom(link) != _graphModel
			        .getTo(link)) {
				isTreeSoFar = false;
				hasNonTreeLink = true;
			}
		}

		@Override
		protected boolean isDone() {
			// The search stops as soon as one cycle is found.
			return hasNonTreeLink;
		}
	}
}
