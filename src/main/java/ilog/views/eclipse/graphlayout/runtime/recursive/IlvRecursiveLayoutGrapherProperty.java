/*
 * Stores a recursive layout's settings as a named property on a grapher so that they can be
 * copied, written, read back and later applied to a layout again. The first constructor records
 * the layout mode, the reference layout class name, a persistent provider and the subgraph
 * correction. When the layout's model is a grapher adapter, it also has each sublayout's adapter
 * save that sublayout's parameters under a generated sub key. transfer re-initializes a recursive
 * layout from the recorded fields and walks the subgraph tree, loading each sublayout's parameters
 * under the same key. dispose walks the tree again and removes them, so the sub key is the state
 * that ties saving, loading and removal together.
 */
package ilog.views.eclipse.graphlayout.runtime.recursive;

import ilog.views.IlvGrapher;
import ilog.views.IlvManager;
import ilog.views.IlvNamedProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutGrapherProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;
import ilog.views.eclipse.graphlayout.runtime.IlvLayoutProvider;
import ilog.views.eclipse.graphlayout.runtime.internalutil.GenericLayoutUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.IlvLayoutParamControlBlock;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Recursive layout grapher property.
 * <p>
 * Instances of this class (or one of its sub-classes) can be installed as
 * named properties on top-level grapher instances (see
 * {@link ilog.views.IlvGrapher#addNamedProperty}) to allow parameterizing
 * {@link IlvRecursiveLayout} instances.
 * They extend
 * {@link ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutGrapherProperty}
 * by allowing parameterizing the mode, the reference layout and the layout
 * provider of the transferred layout.
 */
public class IlvRecursiveLayoutGrapherProperty
    extends IlvGraphLayoutGrapherProperty {

    static final long           serialVersionUID = 1908978693245635975L;
    /**
     * Prefix under which sublayout parameters are saved, loaded and removed; it keeps this default
     * unless generateSubKey replaces it in the first constructor.
     */
    private String              subKey           = "SUBLAYOUT";
    private int                 layoutMode;
    private String              referenceLayoutName;
    private IlvLayoutProvider   layoutProvider;
    private IlvSubgraphCorrectionInterface subgraphCorrection;

    public IlvRecursiveLayoutGrapherProperty(String keyName,
                                      IlvRecursiveLayout layout,
                                      boolean saveParameters)
    {
        super(keyName, layout, saveParameters);      
        layoutMode = layout.getLayoutMode();
        // The provider is kept only when it is persistent, so write can store it; otherwise the
        // field stays null.
        if ((layout.getLayoutProvider() instanceof IlvPersistentObject))
            layoutProvider = layout.getLayoutProvider();
        // Only the class name is kept; transfer builds a fresh instance from it, and the empty
        // string marks that there is no reference layout.
        if (layout.getReferenceLayout() != null)
            referenceLayoutName = GenericLayoutUtil.LayoutName(layout.getReferenceLayout().getClass());
        else
            referenceLayoutName = "";
		// Save all the layouts sublayouts using the saveParametersToNamedProperties
        // method from IlvGrapherAdapter
        IlvGraphModel model = layout.getGraphModel();
        if (model != null && model instanceof IlvGrapherAdapter){
        	// Key generation and the saving of every sublayout's parameters happen together while
        	// the grapher's tree lock is held.
        	synchronized(((IlvManager)model.getGrapher()).getTreeLock()){
	        	// subKey is used as a prefix key name to all sublayouts properties.
        		// it is generated to avoid conflict with other instances of IlvRecursiveLayoutGrapherProperty.
	        	generateSubKey(layout);
	        	
	        	Enumeration e = layout.getLayouts(true);
	        	while(e.hasMoreElements()){
	        		IlvGraphLayout subLayout = (IlvGraphLayout)e.nextElement();
	        		// Null sublayouts, and those that cannot save parameters to named properties,
	        		// are skipped.
	        		if (subLayout != null && subLayout.supportsSaveParametersToNamedProperties()){
	        			IlvGraphModel subModel = subLayout.getGraphModel();
	        			if (subModel != null && subModel instanceof IlvGrapherAdapter){
	        				IlvGrapherAdapter adapter = (IlvGrapherAdapter)subModel;
                            String latestID = adapter.saveParametersToNamedProperties(subLayout, getLayoutKeyName(), saveParameters);
                            // When the layout asks for it, the id returned by the save is recorded
                            // as the preferred layout id in the sublayout grapher's control block.
                            if (layout.isSavePreferredLayoutsToNamedProperties()) {
                                IlvLayoutParamControlBlock cb = IlvLayoutParamControlBlock.GetOrCreate(adapter.getGrapher());
                                if (cb != null)
                                    cb.setPreferredLayoutId(latestID);
                            }
	        			}
	        		}
	        	}
        	}
        }

        // If reading the subgraph correction fails, the field is set to null and construction
        // still completes.
        try {
			subgraphCorrection = layout.getSubgraphCorrectionInterface();
		} catch (Exception e) {
			subgraphCorrection = null;
		}

    }

    /**
     * Create an independent copy of an existing layout property.
     */
    public IlvRecursiveLayoutGrapherProperty(
        IlvRecursiveLayoutGrapherProperty layoutProperty)
    {
        super(layoutProperty);
        // Field values are assigned directly, so the copy shares the same provider and correction
        // objects as the source.
        subKey = layoutProperty.subKey;
        layoutMode = layoutProperty.layoutMode;
        referenceLayoutName = layoutProperty.referenceLayoutName;
        layoutProvider = layoutProperty.layoutProvider;
        subgraphCorrection = layoutProperty.subgraphCorrection;
    }
    

    public IlvRecursiveLayoutGrapherProperty(IlvInputStream stream)
        throws IOException, IlvReadFileException
    {
        super(stream);
        // Fields are read by name; subkey and layoutMode must be present, while the optional
        // fields below fall back to an empty name or null when absent.
        subKey = stream.readString("subkey");
        layoutMode = RLayoutModes.valueOf(stream.readString("layoutMode"));
        try {
            referenceLayoutName = stream.readString("referenceLayout");
        }
        catch (IlvFieldNotFoundException e) {
            referenceLayoutName = "";
        }
        try {
            layoutProvider = (IlvLayoutProvider) stream.readPersistentObject("layoutProvider");
        }
        catch (IlvFieldNotFoundException e) {
            layoutProvider = null;
        }
        try {
			subgraphCorrection = (IlvSubgraphCorrectionInterface)stream.readPersistentObject("subgraphCorrection");
		} catch (IlvFieldNotFoundException e) {
			subgraphCorrection = null;
		}
    }

    @Override
    public IlvNamedProperty copy()
    {
        // The copy keeps the sub key, so it loads and removes the same sublayout parameters as the
        // source.
        return new IlvRecursiveLayoutGrapherProperty(this);
    }

    @Override
    public boolean isPersistent()
    {
        // Reported as persistent unconditionally, so write and the stream constructor define its
        // saved form.
        return true;
    }

    @Override
    public void write(IlvOutputStream stream)
        throws IOException
    {
        super.write(stream);
        stream.write("subkey", subKey);
        stream.write("layoutMode", RLayoutModes.toString(layoutMode));
        // The reference name is written only in reference mode and the provider only in
        // specified-provider mode, which is why the stream constructor tolerates their absence.
        if (layoutMode == IlvRecursiveLayout.REFERENCE_LAYOUT_MODE)
            stream.write("referenceLayout", referenceLayoutName);
        if (layoutMode == IlvRecursiveLayout.SPECIFIED_PROVIDER_MODE) {
            if (layoutProvider instanceof IlvPersistentObject && layoutProvider != null)
                stream.write("layoutProvider", (IlvPersistentObject) layoutProvider);
        }
      	if (subgraphCorrection instanceof IlvPersistentObject && subgraphCorrection != null) 
			stream.write("subgraphCorrection", (IlvPersistentObject)subgraphCorrection);
    }

    @Override
    public void transfer(IlvGraphLayout layout)
    {
        if (layout == null)
            return;
        super.transfer(layout);
        // The layout passed in must be an IlvRecursiveLayout, because this cast fails on any other
        // layout type.
        IlvRecursiveLayout recursiveLayout = (IlvRecursiveLayout) layout;
        recursiveLayout.setSubgraphCorrectionInterface(subgraphCorrection);
        // The stored mode is applied only when the layout opts in; any exception, such as a
        // reference class that cannot be allocated, leaves the layout's current configuration in
        // place.
        if (recursiveLayout.isLoadLayoutModeFromNamesProperties()) {
        	try {
                switch (layoutMode) {
                    case IlvRecursiveLayout.REFERENCE_LAYOUT_MODE:
                        recursiveLayout.initialize(layoutMode,
                                                          LayoutUtil.AllocateLayoutClass(referenceLayoutName),
                                                          null);
                        break;

                    case IlvRecursiveLayout.INTERNAL_PROVIDER_MODE:
                        recursiveLayout.initialize(layoutMode, null, null);
                        break;

                    case IlvRecursiveLayout.SPECIFIED_PROVIDER_MODE:
                        // With no provider, either because it was not persistent at save time or
                        // because it was absent from the stream, the layout is left unchanged.
                        if (layoutProvider != null)
                            recursiveLayout.initialize(layoutMode,
                                                              null,
                                                              layoutProvider);
                        break;
                }
            }
            catch (Exception e) {
                // Keep the current layout.
            }
        }

        IlvGraphModel model = recursiveLayout.getGraphModel();
        // Subgraph models are looked up through the root model; a model without a root acts as its
        // own root.
        IlvGraphModel root = model.getRootModel()!=null? model.getRootModel() : model;
        // In internal-provider mode the provider's layouts are detached first, and
        // applyLayoutParameters then creates a new layout for any node whose getLayout returns
        // null.
        if (recursiveLayout.getLayoutMode()==IlvRecursiveLayout.INTERNAL_PROVIDER_MODE) {
            IlvRecursiveLayoutProvider provider = (IlvRecursiveLayoutProvider)recursiveLayout.getLayoutProvider();
            provider.detachLayouts(model, true);
        }
        // The walk starts at the top graph with a null node, so the top graph's parameters go to
        // rLayout.getLayout(null).
        applyLayoutParameters(recursiveLayout, root, model, null);
    }
    
    /**
     * Depth-first walk: it loads parameters for the current model if it is a grapher adapter, then
     * recurses into each subgraph node. For example, a top graph with subgraphs A and B is visited
     * in the order top, A, the subgraphs of A, then B.
     */
    private void applyLayoutParameters(IlvRecursiveLayout rLayout, IlvGraphModel rModel, IlvGraphModel model, Object node){
    	if (model == null)
    		return;
    	
        if (model instanceof IlvGrapherAdapter){
            IlvGrapherAdapter adapter = (IlvGrapherAdapter)model;
            IlvGraphLayout layout = rLayout.getLayout(node);
            // Internal graph model checking is switched off during loading and restored in the
            // finally block, even if a load throws.
            boolean checkInternal = adapter.isInternalGraphModelChecking();
            try{
            	adapter.setInternalGraphModelChecking(false);
            	switch(rLayout.getLayoutMode()){
            		case IlvRecursiveLayout.REFERENCE_LAYOUT_MODE:
            			if (layout.supportsSaveParametersToNamedProperties())
            				adapter.loadParametersFromNamedProperties(layout, getLayoutKeyName());
            			break;
            		case IlvRecursiveLayout.INTERNAL_PROVIDER_MODE:
            			// When the node has no layout yet, a new layout built from the stored
            			// parameters is installed for it through setLayout.
            			if (layout != null){
		            		if (layout.supportsSaveParametersToNamedProperties())
		            			adapter.loadParametersFromNamedProperties(layout, getLayoutKeyName());
            			}
	            		// Use a new layout to set parameters
            			else
		            		rLayout.setLayout(node, adapter.loadParametersFromNamedProperties(getLayoutKeyName()));
		            	break;
            		case IlvRecursiveLayout.SPECIFIED_PROVIDER_MODE:
            			if (layout != null && layout.supportsSaveParametersToNamedProperties())
	            			adapter.loadParametersFromNamedProperties(layout, getLayoutKeyName());
    	            	break;
	            }
            } finally{
            	adapter.setInternalGraphModelChecking(checkInternal);
            }
        }
        // Models that are not grapher adapters load nothing, but their subgraphs are still
        // visited.
        Enumeration e = model.getSubgraphs();
        while(e.hasMoreElements()){
        	Object nextNode = e.nextElement();
        	applyLayoutParameters(rLayout, rModel, rModel.getGraphModel(nextNode), nextNode);
        }    		
    }

    @Override
    public void dispose(IlvGrapherAdapter graphModel)
    {
        super.dispose(graphModel);
        if (graphModel == null)
            return;
        // Removal starts at the given model and reaches its subgraphs through the root model, in
        // the same order as applyLayoutParameters.
        IlvGraphModel rootModel = graphModel.getRootModel()!=null?graphModel.getRootModel():graphModel;
        removeLayoutParameters(rootModel, graphModel);
    }

    private void removeLayoutParameters(IlvGraphModel rModel, IlvGraphModel model){
        if (model instanceof IlvGrapherAdapter){
            IlvGrapherAdapter adapter = (IlvGrapherAdapter)model;
    		adapter.removeParametersFromNamedProperties(getLayoutKeyName());
    	}
        // Recurse into the subgraphs through the root model.
        Enumeration e = model.getSubgraphs();
        while(e.hasMoreElements()){
        	// Every grapher adapter found in the tree loses the properties saved under the sub
        	// key.
        	removeLayoutParameters(rModel, rModel.getGraphModel(e.nextElement()));
        }
    }
    
    /**
     * Saving, loading and removal must all use this same key, or properties would be orphaned or
     * not found.
     */
    private String getLayoutKeyName(){
    	return subKey;
    }

    /*
     * Generate a subKey whose prefix number is not used yet.
     */
    private void generateSubKey(IlvRecursiveLayout layout) {
    	int prefixNumberPrev = 0;
    	// Fixed-point search: the candidate is passed through each sublayout grapher's control
    	// block and replaced by the result. Passes repeat until one pass leaves the number
    	// unchanged; for example, if a pass turns 1 into 3, another pass starts at 3 and the loop
    	// stops only when every block returns 3.
    	int prefixNumberCurr = 1;
    	do{
    		prefixNumberPrev = prefixNumberCurr;
    		Enumeration e = layout.getLayouts(true);
    		while (e.hasMoreElements()) {
    			IlvGrapher sub_grapher = ((IlvGraphLayout)e.nextElement()).getGrapher();
    			// Sublayouts without a grapher, or whose control block is null, do not affect the
    			// number.
    			if (sub_grapher != null) {
    				IlvLayoutParamControlBlock cb = IlvLayoutParamControlBlock.GetOrCreate(sub_grapher);
    				if (cb != null)
    					prefixNumberCurr = cb.getUniqLayoutIdPrefixNumber("SUBLAYOUT", prefixNumberCurr, "X");     	                                        
    			}
    		}
    	}while(prefixNumberPrev != prefixNumberCurr);
        int i = getName().lastIndexOf('$');
    	// The key is the prefix, the number, "X" and the part of the name after its last '$', or
    	// the whole name when it has no '$'. For example, the name "Outer$Inner" with number 2
    	// gives "SUBLAYOUT2XInner".
    	subKey = "SUBLAYOUT"+prefixNumberCurr+"X"+getName().substring(i+1, getName().length());
    }
}
