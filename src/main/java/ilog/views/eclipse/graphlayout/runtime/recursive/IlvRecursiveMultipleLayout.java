/*
 * Lays out a hierarchical graph by running one IlvMultipleLayout per subgraph, each combining up
 * to two graph layouts and a label layout, and keeps those per-subgraph layouts in step with one
 * shared reference labeling model. Every path that installs, fetches or runs a sub-layout goes
 * through applyLabelingModel, which gives a multiple layout with no labeling model either the
 * reference model itself (top level) or one derived for its subgraph. Three packed int fields
 * hold, for each component, a normal tri-state value and a during-auto-layout tri-state value.
 * prepareSubLayout pushes the right value onto each sub-layout before it runs, and
 * restoreSubLayout puts the saved states back afterwards. The same prepare step subscribes this
 * object to the sub-layouts' events, which it either turns into its own progress steps or forwards
 * to the sub-label listeners.
 */
package ilog.views.eclipse.graphlayout.runtime.recursive;

import ilog.views.eclipse.graphlayout.runtime.GraphLayoutEvent;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutException;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.IlvLayoutProvider;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LogResUtil;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelingModel;
import ilog.views.eclipse.graphlayout.runtime.labellayout.LabelLayoutEvent;
import ilog.views.eclipse.graphlayout.runtime.labellayout.LabelLayoutEventListener;
import ilog.views.eclipse.graphlayout.runtime.multiple.IlvMultipleLayout;

import java.util.Enumeration;

import javax.swing.event.EventListenerList;

/**
* The recursive layout allowing to simultaneously lay out all the subgraphs of a hierarchical graph.
* In particular, it allows you to specify two different layout algorithms: one to lay out the nodes
* and links, and another one to lay out the labels.
* This is a convenience class.
*/

public class IlvRecursiveMultipleLayout extends IlvRecursiveLayout implements LabelLayoutEventListener {
   /**
    * The main reference labeling model for the layout. It is used to
    * define the labeling model for the main layout. Subgraph labeling
    * models are then derived from the subgraphs of this main labeling model
    */
   private IlvLabelingModel labelingModel;

   /**
    * The listeners that are attached directly to sub-label layout
    */
   private EventListenerList subLabelLayoutListeners;

   /**
    * Packed tri-state for the first graph layout: bits 0-1 hold the normal value (read by
    * getFirstGraphLayoutActive) and bits 2-3 hold the during-auto-layout value. Each two-bit field
    * holds ACTIVE, INACTIVE or MIXED; init sets both to ACTIVE, giving 1 | (1 << 2) = 5.
    */
   private int                layoutActiveFlags;
   /**
    * Same packing as layoutActiveFlags, applied to the second graph layout of each sub-layout.
    */
   private int                secondGraphLayoutActiveFlags;
   /**
    * Same packing as layoutActiveFlags, applied to the label layout of each sub-layout.
    */
   private int                labelLayoutActiveFlags;

   /**
    * Active states a sub-layout had before prepareSubLayout overrode them; restoreSubLayout writes
    * them back. There is only one set of these fields for the whole object, so each
    * prepareSubLayout must be followed by restoreSubLayout on the same layout before another
    * sub-layout is prepared, or the earlier saved states are overwritten.
    */
   private transient boolean savedFirstGraphLayoutActive;
   private transient boolean savedSecondGraphLayoutActive;
   private transient boolean savedLabelLayoutActive;

   /**
    * The tri-state values fit in two bits. ACTIVE and INACTIVE force the matching sub-layout
    * component on or off in prepareSubLayout, while MIXED (0) falls to the default branch and
    * leaves each sub-layout's own state untouched.
    */
   public static final int ACTIVE   = 1;
   public static final int INACTIVE = 2;
   public static final int MIXED    = 0;

   /**
    * Equals 3, the two low bits that hold the normal value; shifted left by AUTO_LAYOUT_SHIFT it
    * becomes 12, the bits that hold the during-auto-layout value.
    */
   private static final int ACTIVE_MASK = ACTIVE | INACTIVE;
   private static final int AUTO_LAYOUT_SHIFT = 2;

   /**
    * Package constructor, for internal use only
    * @param provider the layout provider 
    */
   IlvRecursiveMultipleLayout(IlvLayoutProvider provider) {
      // The reference layout comes from the provider-based superclass constructor; unlike the
      // public constructors, no setSilentAttach call is made here.
      super(provider);
   }

   /**
    * Creates a recursive multiple layout. 
    * @param firstGraphLayout the layout (corresponding to the first
    * graph-layout parameter of the IlvMultipleLayout constructor) to use for drawing the nodes and links of the subgraphs at all depths.
    * @param secondGraphLayout the layout (corresponding to the
    * second graph-layout parameter of the IlvMultipleLayout
    * constructor) to use for drawing the nodes and links of the subgraphs at all depths.
    */
   public IlvRecursiveMultipleLayout(IlvGraphLayout firstGraphLayout,
                                     IlvGraphLayout secondGraphLayout)
   {
      // The reference layout gets the same silent-attach setting that each setLayout overload
      // gives to the per-subgraph layouts it installs.
      super(new IlvMultipleLayout(firstGraphLayout, secondGraphLayout));
      ((IlvMultipleLayout) getReferenceLayout()).setSilentAttach(true);
   }

   /**
    * Creates a recursive multiple layout. 
    *
    * @param firstGraphLayout the layout (corresponding to the first graph-layout parameter of the IlvMultipleLayout constructor) to use for laying out the nodes and links of the subgraphs at all depths 
    * @param secondGraphLayout the layout (corresponding to the second graph layout parameter of the IlvMultipleLayout constructor) to use for laying out the nodes and links of the subgraphs at all depths 
    * @param labelLayout the label layout (corresponding to the
    * label-layout parameter of the IlvMultipleLayout constructor) to
    * use for laying out the objects of all subgraph-labeling models.
    */
   public IlvRecursiveMultipleLayout(IlvGraphLayout firstGraphLayout,
                                     IlvGraphLayout secondGraphLayout,
                                     IlvLabelLayout labelLayout)
   {
      super(new IlvMultipleLayout(firstGraphLayout, secondGraphLayout, labelLayout));
      ((IlvMultipleLayout) getReferenceLayout()).setSilentAttach(true);
   }

   /**
    * Creates a recursive multiple layout that lays out only labels
    * (it acts as a recursive label layout). 
    *
    * @param labelLayout the label layout (corresponding to the label-layout parameter of the IlvMultipleLayout constructor) to use for laying out all labels of all subgraphs at all depths 
    */
   public IlvRecursiveMultipleLayout(IlvLabelLayout labelLayout)
   {
      // Both graph-layout slots are passed as null, so the label layout is the only component of
      // the reference layout.
      super(new IlvMultipleLayout(null, null, labelLayout));
      ((IlvMultipleLayout) getReferenceLayout()).setSilentAttach(true);
   }

   /**
    * Constructor. 
    * This constructor has no sub-layouts. Use the various setLayout methods to set
    * them.
    */
   public IlvRecursiveMultipleLayout() {
      // No IlvMultipleLayout is built here; the reference-layout getters below handle a null
      // reference layout by returning null.
      initialize(1, null, null);
   }

   /**
    * For internal use only (initialization code)
    */
   @Override
   protected void init() {
      // Clears the reference labeling model and gives all three packed flag fields the value 5,
      // which is ACTIVE for both the normal and the during-auto-layout halves.
      super.init();
      this.labelingModel = null;
      this.layoutActiveFlags = ACTIVE | (ACTIVE << AUTO_LAYOUT_SHIFT);
      this.secondGraphLayoutActiveFlags = ACTIVE | (ACTIVE << AUTO_LAYOUT_SHIFT);
      this.labelLayoutActiveFlags = ACTIVE | (ACTIVE << AUTO_LAYOUT_SHIFT);
   }

   /**
    * For internal usage only (cloning).
    */
   public IlvRecursiveMultipleLayout(IlvRecursiveMultipleLayout l) {
      super(l);
   }

   /**
    * Creates a copy of the layout.
    */
   @Override
   public IlvGraphLayout copy() {
      // The copy is built through the cloning constructor above.
      return new IlvRecursiveMultipleLayout(this);
   }

   /**
    * Copies the parameters from another layout into this layout.
    * @param l the layout whose parameters are copied into this layout
    */
   @Override
   public void copyParameters(IlvGraphLayout l) {
      // Inherited parameters are copied first, and the three packed flag fields are then copied
      // only when the source is also a recursive multiple layout; the reference labeling model and
      // the sub-label listener list are not copied.
      super.copyParameters(l);
      if (l instanceof IlvRecursiveMultipleLayout) {
         IlvRecursiveMultipleLayout rml =
            (IlvRecursiveMultipleLayout)l;
         this.layoutActiveFlags = rml.layoutActiveFlags;
         this.secondGraphLayoutActiveFlags =
            rml.secondGraphLayoutActiveFlags;
         this.labelLayoutActiveFlags = rml.labelLayoutActiveFlags;
      }
   }

   /**
    * Specifies whether the top graph model uses a labeling model to hook its labels.<br>
    * If set, the LabelingModel property of the reference layout is set to this labeling model by this reference layout.<br>
    * If no labeling model is set, the LabelingModel property of the reference layout is not altered when attaching this layout.<br>
    * This labeling model is used as a reference to create labeling models on the top of subgraph-level graph models of the recursive layout.<br>
    * When the labeling model changes, the reference layout, if any, is detached. The labeling model referenced before this call is forgotten, but is NOT detached.<br>
    * @param labelingModel (optional) the top-level labeling model used as a reference to instantiate labeling models for subgraph-level graph models of the recursive layout
    * @see #getReferenceLabelingModel
    */
   public void setReferenceLabelingModel(IlvLabelingModel labelingModel) {
      // Identity comparison: passing the model already held does nothing, so there is no detach
      // and no change notification.
      if (this.labelingModel != labelingModel) {
         if (getReferenceLayout() != null) {
            // The reference layout is detached before the new model is stored; attach later sets
            // the stored model on the reference layout.
            getReferenceLayout().detach();
         }
         this.labelingModel = labelingModel;
         onParameterChanged("ReferenceLabelingModel");
      }
   }

   /**
    * Returns the labeling model used by the top level graph model, or null.<br>
    * If set, the LabelingModel property of the reference layout is set to this labeling model by this reference layout.<br>
    * If no labeling model is set, the LabelingModel property of the reference layout is not altered when attaching this layout.<br>
    * The labeling model is used as a reference to create labeling models on the top of subgraph-level graph models of the recursive layout.<br>
    * @see #setReferenceLabelingModel
    */
   public IlvLabelingModel getReferenceLabelingModel() {
      // Also returns null after detach, which clears this field.
      return this.labelingModel;
   }

   /**
    * Returns the first graph-layout parameter stored in this layout's reference layout.<br>
    * @return the first graph-layout parameter of this layout's reference layout
    */
   public IlvGraphLayout getFirstReferenceGraphLayout(){
      // The cast assumes the reference layout is an IlvMultipleLayout, which every constructor
      // that builds one provides.
      IlvMultipleLayout ref = (IlvMultipleLayout)getReferenceLayout();
      if (ref != null){
         return ref.getFirstGraphLayout();
      }
      return null;
   }

   /**
    * Returns the second graph layout parameter stored in this layout's reference layout.<br>
    * @return the second graph-layout parameter of this layout's reference layout
    */
   public IlvGraphLayout getSecondReferenceGraphLayout(){
      IlvMultipleLayout ref = (IlvMultipleLayout)getReferenceLayout();
      if (ref != null){
         return ref.getSecondGraphLayout();
      }
      return null;
   }

   /**
    * Returns the label layout parameter stored in this layout's reference layout.<br>
    * @return the label-layout parameter of this layout's reference layout
    */
   public IlvLabelLayout getReferenceLabelLayout(){
      IlvMultipleLayout ref = (IlvMultipleLayout)getReferenceLayout();
      if (ref != null){
         return ref.getLabelLayout();
      }
      return null;
   }

   /**
    * Sets a multiple layout at a certain depth in the graph hierarchy.
    * @param path the path to the subgraph to modify (or null for the top-level subgraph)
    * @param layout a multiple layout
    */
   @Override
   public void setLayout(Object path, IlvGraphLayout layout){
      // Only IlvMultipleLayout or null is accepted; the casts in getLayout, performSublayout and
      // the per-path getters rely on this.
      if (layout != null && !(layout instanceof IlvMultipleLayout)) {
         throw new RuntimeException("An instance of IlvMultipleLayout is expected at " //$NON-NLS-1$
                                 + LayoutUtil.getText("IlvRecursiveMultipleLayout.setLayout(Object, IlvGraphLayout)", //$NON-NLS-1$
                                 "RecursiveMultipleLayout.SetLayout(object, GraphLayout)")); //$NON-NLS-1$
      }
      // A null layout skips the silent-attach call and passes through applyLabelingModel unchanged
      // before reaching the superclass.
      IlvMultipleLayout ml = (IlvMultipleLayout)layout;
      if (ml != null)
         ml.setSilentAttach(true);
      // The labeling model is applied before the layout is handed to the superclass, so when a
      // reference model exists the layout is stored already carrying a labeling model.
      applyLabelingModel(path, ml);
      super.setLayout(path, layout);
   }

   /** 
    * Sets a multiple layout at a certain depth in the graph hierarchy.
    * @param path the path to the subgraph to modify (or null for the top-level subgraph) 
    * @param layout a multiple layout 
    * @param copyLayoutOfConnectedComponents passed on to the inherited method
    * @param layoutConnectedComponentsSeparately passed on to the inherited method
    */

   @Override
   public void setLayout(Object path, IlvGraphLayout layout,
                         boolean copyLayoutOfConnectedComponents,
                         boolean layoutConnectedComponentsSeparately){
      // Same type check as the two-argument overload, but reported through a logged runtime
      // exception.
      if (layout != null && !(layout instanceof IlvMultipleLayout)) {
         LogResUtil.logAndThrowRuntimeExc(IlvRecursiveMultipleLayout.class,
                                          "graphlayout.expert.message.6056E");  
      }
      IlvMultipleLayout ml = (IlvMultipleLayout)layout;
      // Silent attach and the labeling model are set up as in the two-argument overload before the
      // connected-component flags go to the superclass.
      if (ml != null)
         ml.setSilentAttach(true);
      applyLabelingModel(path, ml);
      super.setLayout(path, layout,
                      copyLayoutOfConnectedComponents,
                      layoutConnectedComponentsSeparately
      );
   }

   /**
    * Sets up a multiple layout at a certain depth in the graph hierarchy.
    * @param path the path to the subgraph to modify (or null for the top-level subgraph)
    * @param firstGraphLayout the first graph-layout parameter of the multiple layout at this level
    * @param secondGraphLayout the second graph-layout parameter of the multiple layout at this level
    */
   public void setLayout(Object path, IlvGraphLayout firstGraphLayout, IlvGraphLayout secondGraphLayout){
      // A new multiple layout is built on every call, so repeated calls with the same arguments
      // install distinct objects.
      IlvMultipleLayout ml = new IlvMultipleLayout(firstGraphLayout, secondGraphLayout);
      ml.setSilentAttach(true);
      applyLabelingModel(path, ml);
      super.setLayout(path, ml);
   }

   /**
    * Sets up a multiple layout at a certain depth in the graph hierarchy.
    * @param path the path to the subgraph to modify (or null for the top-level subgraph)
    * @param firstGraphLayout the first graph-layout parameter of the multiple layout at this level
    * @param secondGraphLayout the second graph-layout parameter of the multiple layout at this level
    * @param labelLayout the label-layout parameter of the multiple layout at this level
    */
   public void setLayout(Object path, IlvGraphLayout firstGraphLayout, IlvGraphLayout secondGraphLayout,
                         IlvLabelLayout labelLayout)
   {
      // Same steps as the three-argument overload, with a label layout as the third component.
      IlvMultipleLayout ml = new IlvMultipleLayout(firstGraphLayout, secondGraphLayout, labelLayout);
      ml.setSilentAttach(true);
      applyLabelingModel(path, ml);
      super.setLayout(path, ml);
   }

   /**
    * Returns the first graph-layout parameter stored in the multiple layout used for drawing the nodes and links of the subgraph corresponding to this path.
    * @param path the path to the subgraph whose sub-layout is retrieved and returned
    * @return the first graph layout parameter of the multiple layout returned by getLayout(path), or null if there is none
    */
   public IlvGraphLayout getFirstGraphLayout(Object path) {
      // Goes through the overriding getLayout, so reading a component also applies the labeling
      // model to that subgraph's layout as a side effect.
      IlvMultipleLayout ml = (IlvMultipleLayout)getLayout(path);
      if (ml != null)
         return ml.getFirstGraphLayout();
      return null;
   }

   /**
    * Returns the second graph-layout parameter stored in the multiple layout used for drawing the nodes and links of the subgraph corresponding to this path.
    * @param path the path to the subgraph whose sub-layout is retrieved and returned
    * @return the second graph layout parameter of the multiple layout returned by getLayout(path), or null if there is none
    */
   public IlvGraphLayout getSecondGraphLayout(Object path) {
      // Same lookup as getFirstGraphLayout(path), returning the second component instead.
      IlvMultipleLayout ml = (IlvMultipleLayout)getLayout(path);
      if (ml != null)
         return ml.getSecondGraphLayout();
      return null;
   }

   /**
    * Returns the label-layout parameter stored in the multiple layout used for drawing the labels of the subgraph corresponding to this path.<br>
    * @param path the path to the subgraph whose sub-layout is retrieved and returned 
    * @return the label layout parameter of the multiple layout returned by getLayout(path), or null if there is none
    * @see #getFirstGraphLayout
    * @see #getSecondGraphLayout
    */
   public IlvLabelLayout getLabelLayout(Object path) {
      // Same lookup as getFirstGraphLayout(path), returning the label component instead.
      IlvMultipleLayout ml = (IlvMultipleLayout)getLayout(path);
      if (ml != null)
         return ml.getLabelLayout();
      return null;
   }

   /**
    * Returns the multiple layout used for drawing the nodes, links, and labels
    * of the subgraph corresponding to this path. The reference labeling model,
    * if any, is applied to the returned layout when it has no labeling model yet.
    * @param path the path to the subgraph whose sub-layout is retrieved and returned
    * @return the multiple layout
    */

   @Override
   public IlvGraphLayout getLayout(Object path) {
      // The cast relies on the setLayout overrides admitting only IlvMultipleLayout; a null result
      // passes through applyLabelingModel untouched and is returned as null.
      IlvMultipleLayout layout =
         (IlvMultipleLayout)super.getLayout(path);
      applyLabelingModel(path, layout);
      return layout;
   }

   /**
    * Gives the layout a labeling model derived from the reference labeling model
    * if it has none yet, and attaches its label layout to it when the layout
    * already has a graph model.
    */
   private void applyLabelingModel(Object path, IlvMultipleLayout layout) {
      // With no reference labeling model there is nothing to hand out, so layouts are left exactly
      // as they are.
      if (labelingModel == null)
         return;
      if (layout == null)
         return;
      // A layout that already has a labeling model keeps it; the reference model is never forced
      // over an existing one, so changing the reference model does not reach layouts that were
      // labeled earlier.
      if (layout.getLabelingModel() == null) {
         // Null and the grapher both denote the top level, which shares the reference model
         // itself; any other subgraph gets a labeling model that the reference model creates for
         // that path.
         if (path == null || path == getGrapher()) {
            layout.setLabelingModel(labelingModel);
         } else {
            layout.setLabelingModel(labelingModel.createLabelingModel(path));
         }
         // The label layout is attached to the new labeling model only when the multiple layout
         // already has a graph model and a label layout; otherwise only the labeling model is set
         // here.
         if (layout.getGraphModel() != null
            && layout.getLabelLayout() != null)
         {
            layout.getLabelLayout().attach(
               layout.getLabelingModel());
         }
      }
   }

   /**
    * Retrieves the layout of the given subgraph and, recursively, of all its
    * subgraphs, so that the labeling model is applied to each of them.
    */
   private void initSubgraphLayouts(Object path,
                                    IlvGraphModel model,
                                    IlvGraphModel topModel)
   {
      // Get the layout for this path
      getLayout(path);

      // Recurse into subgraphs
      for (Enumeration it = model.getSubgraphs(); it.hasMoreElements(); ) {
         Object subPath = it.nextElement();
         // Depth-first walk: each subgraph path is resolved against topModel, the root model,
         // rather than the current model, and that subgraph's own subgraphs are visited next.
         initSubgraphLayouts(subPath, topModel.getGraphModel(subPath), topModel);
      }
   }

   /**
    * Enumerates all used multiple-layout objects, after the labeling model
    * has been applied to the layouts of all subgraphs.
    */
   @Override
   Enumeration enumerateLayouts(boolean deepEnumeration) {
      // A graph model is required because the walk below starts from it; without one, a runtime
      // exception is logged and thrown with "getLayouts" as the message parameter.
      IlvGraphModel model = getGraphModel();
      if (model == null) {
         Object[] params = { "getLayouts" };
         LogResUtil.logAndThrowRuntimeExc(IlvRecursiveMultipleLayout.class, "graphlayout.expert.message.6055E", params);
      }
      // Starting at path null, every subgraph's layout is fetched through getLayout, and so has
      // had the labeling model applied, before the inherited enumeration runs;
      // LayoutUtil.getRootModel supplies the model used to resolve the subgraph paths.
      initSubgraphLayouts(null, model, LayoutUtil.getRootModel(model));
      return super.enumerateLayouts(deepEnumeration);
   }

   /**
    * Attaches the specified graph model to the layout. If a reference labeling
    * model is set, it is first set on the reference layout.
    *
    * @param model the top-level graph model to attach
    */
   @Override
   public synchronized void attach(IlvGraphModel model) {
      // If the layout has a labeling model set, set it
      // in the reference layout
      if (labelingModel != null) {
         // The reference model is set on the reference layout before super.attach runs, so the
         // attach sees it; without a reference model, the reference layout's labeling model is
         // left as it is.
         IlvMultipleLayout ml = (IlvMultipleLayout)getReferenceLayout();
         if (ml != null) {
            ml.setLabelingModel(labelingModel);
         }
      }
      super.attach(model);
   }

   /**
    * Detaches the layout and forgets the reference labeling model.
    */
   @Override
   public synchronized void detach() {
      // The reference labeling model is cleared after detaching, so a later attach no longer sets
      // it on the reference layout until setReferenceLabelingModel is called again.
      super.detach();
      this.labelingModel = null;
   }

   /**
    * Performs the sub-layout after the labeling model has been applied to it.
    */
   @Override
   protected int performSublayout(Object subPath,
                                  IlvGraphLayout layout,
                                  boolean partial,
                                  boolean incremental)
      throws IlvGraphLayoutException
   {
      // Applied again just before running, so a sub-layout that was never fetched through
      // getLayout still receives its labeling model; the cast relies on sub-layouts being multiple
      // layouts.
      applyLabelingModel(subPath, (IlvMultipleLayout)layout);
      return super.performSublayout(subPath,
                                    layout,
                                    partial,
                                    incremental
      );
   }

   /**
    * Registers this layout to the sub-layouts of a multiple layout to get notified
    * of their events. The active states of the sub-layouts are saved and then set
    * to reflect the active flags of this recursive layout.
    */
   @Override
   void prepareSubLayout(IlvGraphLayout layout)
   {
      // Registering this object as a listener on each non-null component lets the
      // layoutStepPerformed methods below receive the sub-layouts' graph and label events;
      // restoreSubLayout removes the same registrations.
      super.prepareSubLayout(layout);
      if(layout instanceof IlvMultipleLayout) {
         IlvMultipleLayout ml = (IlvMultipleLayout)layout;

         if(ml.getFirstGraphLayout()!=null)
            ml.getFirstGraphLayout().addGraphLayoutEventListener(this);
         if(ml.getSecondGraphLayout()!=null)
            ml.getSecondGraphLayout().addGraphLayoutEventListener(this);
         if(ml.getLabelLayout()!=null)
            ml.getLabelLayout().addLabelLayoutEventListener(this);
         // Saves values
         savedFirstGraphLayoutActive  = ml.isFirstGraphLayoutActive();
         savedSecondGraphLayoutActive = ml.isSecondGraphLayoutActive();
         savedLabelLayoutActive       = ml.isLabelLayoutActive();
         // The active-state setters below run inside a try/finally that restores the
         // parameters-up-to-date flag read here, so overriding the active states leaves that flag
         // as it was, even if a setter throws.
         boolean upToDate = layout.isParametersUpToDate();
         try {
            // The inherited updatingInternally flag selects the during-auto-layout values;
            // otherwise the normal values are used. In both branches MIXED reaches the default
            // case and leaves that component's state as saved above.
            if(super.updatingInternally) {
               // With layoutActiveFlags at 6 (normal INACTIVE, auto-layout ACTIVE), this switch
               // sees 1 and turns the first graph layout on, while the else branch would see 2 and
               // turn it off.
               switch(getFirstGraphLayoutActiveDuringAutoLayout()) {
               case ACTIVE:
                  ml.setFirstGraphLayoutActive(true); break;
               case INACTIVE:
                  ml.setFirstGraphLayoutActive(false);break;
               default:
                  // default active flags: -> do nothing;
               }
               switch(getSecondGraphLayoutActiveDuringAutoLayout()) {
               case ACTIVE:
                  ml.setSecondGraphLayoutActive(true); break;
               case INACTIVE:
                  ml.setSecondGraphLayoutActive(false);break;
               default:
                  // default active flags: -> do nothing;
               }
               switch(getLabelLayoutActiveDuringAutoLayout()) {
               case ACTIVE:
                  ml.setLabelLayoutActive(true); break;
               case INACTIVE:
                  ml.setLabelLayoutActive(false);break;
               default:
                  // default active flags: -> do nothing;
               }
            } else {
               // The normal values applied here are the ones set through the int overloads of
               // setFirstGraphLayoutActive and its siblings.
               switch(getFirstGraphLayoutActive()) {
               case ACTIVE:
                  ml.setFirstGraphLayoutActive(true); break;
               case INACTIVE:
                  ml.setFirstGraphLayoutActive(false);break;
               default:
                  // default active flags: -> do nothing;
               }
               switch(getSecondGraphLayoutActive()) {
               case ACTIVE:
                  ml.setSecondGraphLayoutActive(true); break;
               case INACTIVE:
                  ml.setSecondGraphLayoutActive(false);break;
               default:
                  // default active flags: -> do nothing;
               }
               switch(getLabelLayoutActive()) {
               case ACTIVE:
                  ml.setLabelLayoutActive(true); break;
               case INACTIVE:
                  ml.setLabelLayoutActive(false);break;
               default:
                  // default active flags: -> do nothing;
               }
            }
         }
         finally {
            // Runs even when a setter throws, so the sub-layout's up-to-date flag always ends as
            // it was before the overrides.
            layout.setParametersUpToDate(upToDate);
         }
      }
   }

   /**
    * Unregisters this layout from the sub-layouts of a multiple layout and
    * restores their active states to the values they had before
    * prepareSubLayout was invoked.
    */
   @Override
   void restoreSubLayout(IlvGraphLayout layout) {
      // Listeners are removed first, then the states saved by the last prepareSubLayout are
      // written back; this assumes that call was made on this same layout.
      super.restoreSubLayout(layout);
      if(layout instanceof IlvMultipleLayout) {
         IlvMultipleLayout ml = (IlvMultipleLayout)layout;
         if(ml.getFirstGraphLayout()!=null)
            ml.getFirstGraphLayout().removeGraphLayoutEventListener(this);
         if(ml.getSecondGraphLayout()!=null)
            ml.getSecondGraphLayout().removeGraphLayoutEventListener(this);
         if(ml.getLabelLayout()!=null)
            ml.getLabelLayout().removeLabelLayoutEventListener(this);
         // As in prepareSubLayout, the up-to-date flag is restored in finally, so writing back the
         // active states leaves it unchanged.
         boolean upToDate = layout.isParametersUpToDate();
         try {
            ml.setFirstGraphLayoutActive(savedFirstGraphLayoutActive);
            ml.setSecondGraphLayoutActive(savedSecondGraphLayoutActive);
            ml.setLabelLayoutActive(savedLabelLayoutActive);
         }
         finally {
            layout.setParametersUpToDate(upToDate);
         }
      }
   }

   /**
    * Propagates the same firstGraphLayoutActive flag to all the multiple layouts
    * used for any subgraph. If the layout mode is 0, the flag is set on the
    * reference layout only; otherwise a graph model must be attached.
    *
    * @param firstGraphLayoutActive the value of firstGraphLayoutActive to propagate
    * @see #setFirstGraphLayoutActive
    */
   public void propagateFirstGraphLayoutActive(boolean firstGraphLayoutActive){
      // In REFERENCE_LAYOUT_MODE only the reference layout is changed, and no graph model needs to
      // be attached.
      if(getLayoutMode()==REFERENCE_LAYOUT_MODE) {
         ((IlvMultipleLayout)getReferenceLayout()).
            setFirstGraphLayoutActive(firstGraphLayoutActive);
      } else {
         // Outside that mode the layouts are enumerated from the attached model, so one must be
         // attached; otherwise a runtime exception is logged and thrown.
         if (getGraphModel() == null){
            Object[] params = { LayoutUtil.getText("propagateFirstGraphLayoutActive", //$NON-NLS-1$
                                 "PropagateFirstGraphLayoutActive") //$NON-NLS-1$
                                  };
            LogResUtil.logAndThrowRuntimeExc(IlvRecursiveMultipleLayout.class, "graphlayout.expert.message.6055E", params);
         }

         // enumerateLayouts also applies the labeling model to every subgraph layout on the way;
         // true is passed as its deepEnumeration argument, and null entries are skipped below.
         Enumeration it = enumerateLayouts(true);

         while (it.hasMoreElements()) {
            IlvMultipleLayout ml =
               (IlvMultipleLayout)it.nextElement();
            if (ml != null) {
               ml.setFirstGraphLayoutActive(firstGraphLayoutActive);
            }
         }
      }
   }

   /**
    * Propagates the same secondGraphLayoutActive flag to all the multiple layouts
    * used for any subgraph. If the layout mode is 0, the flag is set on the
    * reference layout only; otherwise a graph model must be attached.
    *
    * @param secondGraphLayoutActive the value of secondGraphLayoutActive to propagate
    * @see #setSecondGraphLayoutActive
    */
   public void propagateSecondGraphLayoutActive(boolean secondGraphLayoutActive){
      // Same structure as propagateFirstGraphLayoutActive, acting on the second graph layout of
      // each multiple layout.
      if(getLayoutMode()==REFERENCE_LAYOUT_MODE) {
         ((IlvMultipleLayout)getReferenceLayout()).
            setSecondGraphLayoutActive(secondGraphLayoutActive);
      } else {
         if (getGraphModel() == null){
            Object[] params = { LayoutUtil.getText("propagateSecondGraphLayoutActive", //$NON-NLS-1$
                                    "PropagateSecondGraphLayoutActive") //$NON-NLS-1$
                                    };
            LogResUtil.logAndThrowRuntimeExc(IlvRecursiveMultipleLayout.class, "graphlayout.expert.message.6055E", params);
         }

         Enumeration it = enumerateLayouts(true);

         while (it.hasMoreElements()) {
            IlvMultipleLayout ml =
               (IlvMultipleLayout)it.nextElement();
            if (ml != null) {
               ml.setSecondGraphLayoutActive(secondGraphLayoutActive);
            }
         }
      }
   }

   /**
    * Propagates the same labelLayoutActive flag to all the multiple layouts used for
    * any subgraph. If the layout mode is 0, the flag is set on the reference
    * layout only; otherwise a graph model must be attached.
    *
    * @param labelLayoutActive the value of labelLayoutActive to propagate
    * @see #setLabelLayoutActive
    */
   public void propagateLabelLayoutActive(boolean labelLayoutActive){
      // Same structure as propagateFirstGraphLayoutActive, acting on the label layout of each
      // multiple layout.
      if(getLayoutMode()==REFERENCE_LAYOUT_MODE) {
         ((IlvMultipleLayout)getReferenceLayout()).
            setLabelLayoutActive(labelLayoutActive);
      } else {
         // Here a missing graph model is reported with a plain RuntimeException, not the logged
         // exception used by the two sibling methods.
         if (getGraphModel() == null){
            throw new RuntimeException("A graph model must be attached when you use the method " //$NON-NLS-1$
                                       + LayoutUtil.getText("propagateLabelLayoutActive", "PropagateLabelLayoutActive")); //$NON-NLS-1$
         }
         Enumeration it = enumerateLayouts(true);

         while (it.hasMoreElements()) {
            IlvMultipleLayout ml =
               (IlvMultipleLayout)it.nextElement();
            if (ml != null) {
               ml.setLabelLayoutActive(labelLayoutActive);
            }
         }
      }
   }


   /**
    * Indicates whether the first graph-layout parameter stored in the reference layout of the recursive layout is used for laying out the graph.<br>
    * This method is just a shortcut for calling propagateFirstGraphLayoutActive.
    *
    * @param firstGraphLayoutActive specifies whether the first layout parameter held in the reference layout is active
    * @see #setSecondGraphLayoutActive
    * @see #setLabelLayoutActive
    * @see #propagateFirstGraphLayoutActive
    */
   public void setFirstGraphLayoutActive(boolean firstGraphLayoutActive) {
      // This boolean overload changes the sub-layouts right away, while the int overload below
      // only records a tri-state that prepareSubLayout applies when each sub-layout is prepared.
      propagateFirstGraphLayoutActive(firstGraphLayoutActive);
   }

   /**
    * Indicates whether the second graph-layout parameter stored in the reference layout of the recursive layout is used for laying out the graph.<br>
    * This method is just a shortcut for calling propagateSecondGraphLayoutActive.
    *
    * @param secondGraphLayoutActive specifies whether the second layout parameter held in the reference layout is active
    * @see #setFirstGraphLayoutActive
    * @see #setLabelLayoutActive
    * @see #propagateSecondGraphLayoutActive
    */
   public void setSecondGraphLayoutActive(boolean secondGraphLayoutActive) {
      // Like setFirstGraphLayoutActive(boolean), this changes the layouts at once rather than
      // recording a flag.
      propagateSecondGraphLayoutActive(secondGraphLayoutActive);
   }

   /**
    * Indicates whether the label layout parameter stored in the reference layout of the recursive layout is used for laying out the objects of labeling models.<br>
    * This method is just a shortcut for calling propagateLabelLayoutActive.
    *
    * @param labelLayoutActive specifies whether the label-layout parameter held in the reference layout is active
    * @see #setFirstGraphLayoutActive
    * @see #setSecondGraphLayoutActive
    * @see #propagateLabelLayoutActive
    */
   public void setLabelLayoutActive(boolean labelLayoutActive) {
      // Like setFirstGraphLayoutActive(boolean), this changes the layouts at once rather than
      // recording a flag.
      propagateLabelLayoutActive(labelLayoutActive);
   }
   /**
    * Allows choosing whether the first graph-layout parameter held by the
    * sub-layouts in this layout laying out the root model of the graph
    * hierarchy is active.<br>
    * By default, the value is set to ACTIVE.<br>
    * Note that the value is ignored if the sub-layouts are not multiple layouts.
    * The value ACTIVE or INACTIVE always propagates the same active state to the first graph-layout parameter for all sub-layouts of this recursive layout.
    *
    * @param firstGraphLayoutActive a new value
    * @throws IllegalArgumentException if the value is illegal
    * 
    * @see #getFirstGraphLayoutActive
    * @see #setFirstGraphLayoutActiveDuringAutoLayout
    */
   public void setFirstGraphLayoutActive(int firstGraphLayoutActive) {
      // Only ACTIVE, INACTIVE or MIXED pass; any other value is logged and thrown as an
      // IllegalArgumentException, leaving the flags unchanged.
      if (firstGraphLayoutActive  != ACTIVE &&
          firstGraphLayoutActive  != INACTIVE &&
          firstGraphLayoutActive  != MIXED) {
         Object[] params = { firstGraphLayoutActive,
                             LayoutUtil.getText(" for method setFirstGraphLayoutActive", //$NON-NLS-1$
                                     " for FirstGraphLayoutActive property") //$NON-NLS-1$
                            };
         LogResUtil.logAndThrowIllegalArgExc(IlvRecursiveMultipleLayout.class, "graphlayout.expert.message.6057E", params);
      }
      // Only a real change rewrites the bits and fires the parameter-changed notification.
      if (firstGraphLayoutActive != getFirstGraphLayoutActive()) {
         // Clears bits 0-1 and ORs in the new value, leaving the auto-layout bits alone. From the
         // default 5, INACTIVE gives (5 & ~3) | 2 = 4 | 2 = 6, and MIXED gives 4.
         layoutActiveFlags &= ~ACTIVE_MASK;
         layoutActiveFlags |= firstGraphLayoutActive;
         onParameterChanged("FirstGraphLayoutActive");
      }
   }

   /**
    * Returns the extent to which the first graph-layout parameter held by the sub-layouts in this layout laying out the root model of the graph hierarchy is active.<br>
    * By default, the value is set to ACTIVE.<br>
    * Note that the value is ignored if the sub-layouts are not multiple layouts.
    *
    * @return the extent to which the first graph-layout parameter held by this layout is active.
    * @see #setFirstGraphLayoutActive
    * @see #getFirstGraphLayoutActiveDuringAutoLayout
    */
   public int getFirstGraphLayoutActive() {
      // Masks off the auto-layout bits; for example, 6 & 3 = 2, which is INACTIVE.
      return layoutActiveFlags & ACTIVE_MASK;
   }

   /**
    * Allows choosing whether the second graph-layout parameter held by the sub-layouts in this layout laying out the root model of the graph hierarchy is active.<br>
    * By default, the value is set to ACTIVE.<br>
    * Note that the value is ignored if the sub-layouts are not multiple layouts.
    * The value ACTIVE or INACTIVE always propagates the same active state to the second graph-layout parameter for all sub-layouts of this recursive layout.
    *
    * @param secondGraphLayoutActive a new value
    * @throws IllegalArgumentException if the value is illegal
    * 
    * @see #getSecondGraphLayoutActive
    * @see #setSecondGraphLayoutActiveDuringAutoLayout
    */

   public void setSecondGraphLayoutActive(int secondGraphLayoutActive) {
      // Same validation as the first-graph-layout setter, reported through the same logged
      // message.
      if (secondGraphLayoutActive != ACTIVE &&
          secondGraphLayoutActive != INACTIVE &&
          secondGraphLayoutActive != MIXED) {
         Object[] params = { secondGraphLayoutActive,
                             LayoutUtil.getText(" for method setSecondGraphLayoutActive", //$NON-NLS-1$
                                     " for SecondGraphLayoutActive property") //$NON-NLS-1$
                            };
         LogResUtil.logAndThrowIllegalArgExc(IlvRecursiveMultipleLayout.class, "graphlayout.expert.message.6057E", params);
      }
      if (secondGraphLayoutActive != getSecondGraphLayoutActive()) {
         // Same two-bit rewrite as for the first graph layout: from 5, MIXED gives (5 & ~3) | 0 =
         // 4, so prepareSubLayout leaves every second graph layout as it is outside auto-layout.
         secondGraphLayoutActiveFlags &= ~ACTIVE_MASK;
         secondGraphLayoutActiveFlags |= secondGraphLayoutActive;
         onParameterChanged("SecondGraphLayoutActive");
      }
   }

   /**
    * Returns the extent to which the second graph-layout parameter held by the sub-layouts in this layout laying out the root model of the graph hierarchy is active.<br>
    * By default, the value is set to ACTIVE.<br>
    * Note that the value is ignored if the sub-layouts are not multiple layouts.
    *
    * @return the extent to which the second graph-layout parameter held by this layout is active.
    * @see #setSecondGraphLayoutActive
    * @see #getSecondGraphLayoutActiveDuringAutoLayout
    */
   public int getSecondGraphLayoutActive() {
      // Low two bits only; 4 & 3 = 0, which is MIXED.
      return secondGraphLayoutActiveFlags & ACTIVE_MASK;
   }

    /**
    * Allows choosing whether the label layout parameter held by the sub-layouts in this layout laying out the root model of the graph hierarchy is active.<br>
    * By default, the value is set to ACTIVE.<br>
    * Note that the value is ignored if the sub-layouts are not multiple layouts.
    * The value ACTIVE or INACTIVE always propagates the same active state to the label-layout parameter for all sub-layouts of this recursive layout.
    *
    * @param labelLayoutActive a new value.
    * @throws IllegalArgumentException if the value is illegal
    * 
    * 
    * @see #getLabelLayoutActive
    */
   public void setLabelLayoutActive(int labelLayoutActive) {
      // Unlike the first and second setters, an illegal value is thrown directly without logging.
      if (labelLayoutActive != ACTIVE &&
          labelLayoutActive != INACTIVE &&
          labelLayoutActive != MIXED) {
         throw new IllegalArgumentException("Illegal value " + labelLayoutActive + //$NON-NLS-1$
                 LayoutUtil.getText(" for method setLabelLayoutActive", //$NON-NLS-1$
                         " for LabelLayoutActive property")); //$NON-NLS-1$
      }
      if (labelLayoutActive != getLabelLayoutActive()) {
         // Same low-bit rewrite as the two graph-layout setters, leaving the during-auto-layout
         // bits untouched.
         labelLayoutActiveFlags &= ~ACTIVE_MASK;
         labelLayoutActiveFlags |= labelLayoutActive;
         onParameterChanged("LabelLayoutActive");
      }
   }

   /**
    * Returns the extent to which the label layout parameter held by the sub-layouts in this layout laying out the root model of the graph hierarchy is active.<br>
    * By default, the value is set to ACTIVE.<br>
    * Note that the value is ignored if the sub-layouts are not multiple layouts.
    * The default value is ACTIVE.
    *
    * @return the extent to which the label layout parameter held by this layout is active
    * @see #setLabelLayoutActive
    * @see #getLabelLayoutActiveDuringAutoLayout
    */
   public int getLabelLayoutActive() {
      // Reads bits 0-1 only, as the two graph-layout getters do.
      return labelLayoutActiveFlags & ACTIVE_MASK;
   }
    

   /**
    * Allows choosing whether the first graph-layout parameter held  by the sub-layouts corresponding to this layout laying out the root model of the graph hierarchy is active during auto-layout.<br>
    * By default, the value is set to ACTIVE.<br>
    * Note that the value is ignored if the sub-layouts are not multiple layouts.
    * The value ACTIVE or INACTIVE forces the first graph-layout parameter for all sub-layouts of this recursive layout to be downturned to that value when this layout's auto-layout is running.
    *
    * @param firstGraphLayoutActive a new value for firstGraphLayoutActiveDuringAutoLayout
    * @throws IllegalArgumentException if the value is illegal
    * 
    * 
    * 
    * @see #getFirstGraphLayoutActiveDuringAutoLayout
    * @see #setFirstGraphLayoutActive
    */
   public void setFirstGraphLayoutActiveDuringAutoLayout(int firstGraphLayoutActive) {
      // Validated like the normal setter; an illegal value throws without changing the flags.
      if (firstGraphLayoutActive != ACTIVE &&
          firstGraphLayoutActive != INACTIVE &&
          firstGraphLayoutActive != MIXED) {
         throw new IllegalArgumentException("Illegal value " + firstGraphLayoutActive + //$NON-NLS-1$
                 LayoutUtil.getText(" for method setFirstGraphLayoutActiveDuringAutoLayout", //$NON-NLS-1$
                         " for FirstGraphLayoutActiveDuringAutoLayout property")); //$NON-NLS-1$
      }
      if (firstGraphLayoutActive != getFirstGraphLayoutActiveDuringAutoLayout()) {
         // Clears bits 2-3 (mask 3 << 2 = 12) and ORs in the value shifted left by two. From 5,
         // INACTIVE gives (5 & ~12) | 8 = 1 | 8 = 9, leaving the normal value at ACTIVE.
         layoutActiveFlags &= ~(ACTIVE_MASK << AUTO_LAYOUT_SHIFT);
         layoutActiveFlags |= firstGraphLayoutActive << AUTO_LAYOUT_SHIFT;
         onParameterChanged("FirstGraphLayoutActiveDuringAutoLayout");
      }
   }

   /**
    * Returns the first graph-layout parameter held by the sub-layouts corresponding to this layout during a step of the auto-layout.<br>
    * Note that the value is ignored if the sub-layouts are not multiple layouts.
    * The default value is ACTIVE.
    *
    * @return the getFirstGraphLayoutActiveDuringAutoLayout property for this layout 
    * @see #setFirstGraphLayoutActiveDuringAutoLayout
    */
   public int getFirstGraphLayoutActiveDuringAutoLayout() {
      // Isolates bits 2-3 and shifts them down; for example, (9 & 12) >> 2 = 8 >> 2 = 2, which is
      // INACTIVE.
      return (layoutActiveFlags & (ACTIVE_MASK << AUTO_LAYOUT_SHIFT))
         >> AUTO_LAYOUT_SHIFT;
   }

   /**
    * Allows choosing whether the second graph-layout parameter held by the
    * sub-layouts corresponding to this layout laying out the root model of the graph hierarchy is active during auto-layout.<br>
    * By default, the value is set to
    * ACTIVE.<br> Note that the value is ignored if the sub-layouts are not multiple layouts.
    * The value ACTIVE or INACTIVE forces the second graph-layout parameter for all sub-layouts of this recursive layout to be downturned to that value when this layout's auto-layout is running.
    *
    * @param secondGraphLayoutActiveDuringAutoLayout a new value for the secondGraphLayoutActiveDuringAutoLayout property.
    * @throws IllegalArgumentException if the value is illegal
    * 
    * 
    * @see #getSecondGraphLayoutActiveDuringAutoLayout
    * @see #setSecondGraphLayoutActive
    */
   public void setSecondGraphLayoutActiveDuringAutoLayout(int secondGraphLayoutActiveDuringAutoLayout) {
      // Only ACTIVE, INACTIVE or MIXED pass; any other value throws directly without logging.
      if (secondGraphLayoutActiveDuringAutoLayout != ACTIVE &&
          secondGraphLayoutActiveDuringAutoLayout != INACTIVE &&
          secondGraphLayoutActiveDuringAutoLayout != MIXED) {
         throw new IllegalArgumentException("Illegal value " + secondGraphLayoutActiveDuringAutoLayout + //$NON-NLS-1$
                 LayoutUtil.getText(" for method setSecondGraphLayoutActiveDuringAutoLayout", //$NON-NLS-1$
                         " for SecondGraphLayoutActiveDuringAutoLayout property")); //$NON-NLS-1$
      }
      if (secondGraphLayoutActiveDuringAutoLayout != getSecondGraphLayoutActiveDuringAutoLayout()) {
         // Same shifted rewrite as for the first graph layout, touching only bits 2-3 of
         // secondGraphLayoutActiveFlags.
         secondGraphLayoutActiveFlags &= ~(ACTIVE_MASK << AUTO_LAYOUT_SHIFT);
         secondGraphLayoutActiveFlags |= secondGraphLayoutActiveDuringAutoLayout << AUTO_LAYOUT_SHIFT;
         onParameterChanged("SecondGraphLayoutActiveDuringAutoLayout");
      }
   }

   /**
    * Returns whether the second graph-layout parameter held by the sub-layouts corresponding to this layout laying out the root model of the graph hierarchy is active during auto-layout.<br>
    * Note that the value is ignored if the sub-layouts are not multiple layouts.
    * The default value is ACTIVE.
    *
    * @return the secondGraphLayoutActiveDuringAutoLayout property for this layout
    * @see #setSecondGraphLayoutActiveDuringAutoLayout
    */
   public int getSecondGraphLayoutActiveDuringAutoLayout() {
      // Shifted read of bits 2-3, as for the first graph layout.
      return (secondGraphLayoutActiveFlags & (ACTIVE_MASK << AUTO_LAYOUT_SHIFT))
         >> AUTO_LAYOUT_SHIFT;
   }

   /**
    * Allows choosing whether the label layout parameter held by the sub-layouts corresponding to this layout laying out the root model of the graph hierarchy is active during auto-layout.
    * By default, the value is set to ACTIVE.
    * Note that the value is ignored if the sub-layouts are not multiple layouts.
    * The values ACTIVE and INACTIVE PROPAGATE the same active state to the label-layout parameter to all sub-layouts of this recursive layout.
    * @param labelLayoutActiveDuringAutoLayout a new value for the labelLayoutActiveDuringAutoLayout property.
    * @throws IllegalArgumentException if the value is illegal
    * @see #getLabelLayoutActiveDuringAutoLayout
    * @see #setLabelLayoutActive
    */
   public void setLabelLayoutActiveDuringAutoLayout(int labelLayoutActiveDuringAutoLayout) {
      // Only ACTIVE, INACTIVE or MIXED pass; any other value throws directly without logging.
      if (labelLayoutActiveDuringAutoLayout != ACTIVE &&
          labelLayoutActiveDuringAutoLayout != INACTIVE &&
          labelLayoutActiveDuringAutoLayout != MIXED) {
         throw new IllegalArgumentException("Illegal value " + labelLayoutActiveDuringAutoLayout + //$NON-NLS-1$
                 LayoutUtil.getText(" for method setLabelLayoutActiveDuringAutoLayout", //$NON-NLS-1$
                         " for LabelLayoutActiveDuringAutoLayout property")); //$NON-NLS-1$
      }
      if (labelLayoutActiveDuringAutoLayout != getLabelLayoutActiveDuringAutoLayout()) {
         // Same shifted rewrite, touching only bits 2-3 of labelLayoutActiveFlags; the normal
         // label value in bits 0-1 is kept.
         labelLayoutActiveFlags &= ~(ACTIVE_MASK << AUTO_LAYOUT_SHIFT);
         labelLayoutActiveFlags |= labelLayoutActiveDuringAutoLayout << AUTO_LAYOUT_SHIFT;
         onParameterChanged("LabelLayoutActiveDuringAutoLayout");
      }
   }

   /**
    * Returns the label-layout parameter held by the sub-layouts corresponding to this layout during a step of the auto-layout.
    * Note that the value is ignored if the sub-layouts are not multiple layouts.
    *
    * @return the label-layout parameter held by the sub-layouts corresponding to this layout during a step of the auto-layout.
    * @see IlvRecursiveMultipleLayout#setLabelLayoutActiveDuringAutoLayout
    */
   public int getLabelLayoutActiveDuringAutoLayout() {
      // Shifted read of bits 2-3 of labelLayoutActiveFlags.
      return (labelLayoutActiveFlags & (ACTIVE_MASK << AUTO_LAYOUT_SHIFT))
         >> AUTO_LAYOUT_SHIFT;
   }
   
   /**
    * Adds a listener that is notified of the label layout events of the sub-layouts.
    * @param l the listener to add
    * @see #removeSubLabelLayoutEventListener
    */
   public synchronized void addSubLabelLayoutEventListener(
                            LabelLayoutEventListener l)
   {
      // The list is created lazily on the first add.
      if (subLabelLayoutListeners == null)
         subLabelLayoutListeners = new EventListenerList();
      // Listeners are stored only under LabelLayoutEventListener.class, which lets the forwarding
      // loop below cast every listener entry to that type.
      subLabelLayoutListeners.add(LabelLayoutEventListener.class,
                                  l);
   }

   /**
    * Removes the LabelLayoutEvent listener.
    *
    * @param l the listener to remove
    * @see #addSubLabelLayoutEventListener
    */
   public synchronized void removeSubLabelLayoutEventListener(
                            LabelLayoutEventListener l)
   {
      if (subLabelLayoutListeners == null)
         return;
      subLabelLayoutListeners.remove(
         LabelLayoutEventListener.class,
         l);
      // Dropping the list once it is empty lets layoutStepPerformed(LabelLayoutEvent) skip
      // forwarding with a single null check; the next add creates a new list.
      if (subLabelLayoutListeners.getListenerCount() == 0)
         subLabelLayoutListeners = null;
   }

   /**
    * Receives graph-layout events from the components this object registered with in
    * prepareSubLayout. An event from the layout that the recursive report names as currently
    * running becomes a step of this layout, carrying its percentage; events from any other source
    * are passed on as sub-layout events.
    */
   @Override
   public void layoutStepPerformed(GraphLayoutEvent event) {
      // Retrieve the current layout and, if the event comes from this layout,
      // propagate it
      IlvGraphLayout currentLayout = null;
      // The cast assumes the layout report is an IlvRecursiveLayoutReport; when there is no
      // report, currentLayout stays null.
      IlvRecursiveLayoutReport report =
         (IlvRecursiveLayoutReport)
            getLayoutReport();
      if(report!=null) {
         currentLayout = report.getCurrentlyRunningLayout();
      }
      // Identity comparison against the running layout; with no report, currentLayout is null, so
      // events from the sub-layouts are forwarded.
      if(event.getSource()==currentLayout) {
         // The sub-layout's percentage is passed to updatePercentage first, so this layout's step
         // is announced only after the percentage has been updated.
         updatePercentage(event.getLayoutReport().getPercentageComplete());
         layoutStepPerformed();
      } else { // Fire directly the event
         fireSubLayoutEvent(event);
      }
   }

   /**
    * Forwards label layout events of the sub-layouts to the registered sub-label
    * layout listeners.
    */
   public void layoutStepPerformed(LabelLayoutEvent event) {
      // Label events are only forwarded to the sub-label listeners; they never become progress
      // steps of this layout.
      if (subLabelLayoutListeners != null) {
         Object[] listeners = subLabelLayoutListeners.getListenerList();
         // EventListenerList keeps class/listener pairs in one flat array, so each listener sits
         // at an odd index. Walking from the end by twos notifies the most recently added listener
         // first.
         for (int i  = listeners.length - 1; i >= 0; i  -= 2) {
            ((LabelLayoutEventListener)listeners[i]).
               layoutStepPerformed(event);
         }
      }
   }
}
