package ilog.views.eclipse.graphlayout.runtime.multiple;

import ilog.views.IlvNamedProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutGrapherProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvDefaultLabelingModel;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelingModel;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * Class to manipulate verbose version of a given instance of {@link IlvMultipleLayout}.
 * See {@link IlvGraphLayoutGrapherProperty} for more details.
 */
public class IlvMultipleLayoutGrapherProperty extends IlvGraphLayoutGrapherProperty {

    /**
     * Serialization UID
     */
    final static long serialVersionUID = 8365479167842789952L;
    
    /**
     * All three flags default to true. This happens when a layout getter throws and when a stream
     * lacks the field. Because write can omit a true flag, a missing field reads back as the same
     * value.
     */
    private boolean firstGraphLayoutActive;
    private boolean secondGraphLayoutActive;
    private boolean labelLayoutActive;
    
    /**
     * This field is transient and is set only when the label layout uses an
     * IlvDefaultLabelingModel. The copy constructor does not copy it, and dispose clears it.
     */
    transient IlvDefaultLabelingModel labelingModel;
    
    /**
     * Construct an IlvMultipleLayoutGrapherProperty for a given bound 
     * IlvMultipleLayout
     * @param propertyName The name of the property
     * @param layout The IlvMultipleLayout to build the property from
     * @param optimised Whether or not default parameters will be omitted
     */
    public IlvMultipleLayoutGrapherProperty(String propertyName,
                                          IlvMultipleLayout layout,
                                          boolean optimised) {
        // Each flag is read in its own try, so a getter that throws affects only its own flag.
        super(propertyName, layout, optimised);
        try {
            firstGraphLayoutActive = layout.isFirstGraphLayoutActive();
        } 
        catch (Exception e) {
            firstGraphLayoutActive = true;
        }
        try {
            secondGraphLayoutActive = layout.isSecondGraphLayoutActive();
        } 
        catch (Exception e) {
            secondGraphLayoutActive = true;
        }
        try {
            labelLayoutActive = layout.isLabelLayoutActive();
        } 
        catch (Exception e) {
            labelLayoutActive = true;
        }
        IlvGraphModel gm = layout.getGraphModel();
        // Sublayout parameters are saved as named properties only through an IlvGrapherAdapter,
        // and only for layouts marked persistent. Each sublayout has its own key derived from this
        // property's name.
        if(gm != null && gm instanceof IlvGrapherAdapter) {
            IlvGrapherAdapter adapter = (IlvGrapherAdapter)layout.getGraphModel();
            
            // save first graph layout if any
            IlvGraphLayout gl = layout.getFirstGraphLayout();
            if(gl != null && layout.isFirstGraphLayoutPersistent())
                adapter.saveParametersToNamedProperties(gl, getLayoutKeyName(), optimised);
            
            // save second graph layout if any
            gl = layout.getSecondGraphLayout();
            if(gl != null && layout.isSecondGraphLayoutPersistent())
                adapter.saveParametersToNamedProperties(gl, secondGraphLayoutKey(), optimised);
            
            IlvLabelLayout ll = layout.getLabelLayout();
            // save label layout if any
            if(ll != null && layout.isLabelLayoutPersistent()) {
                IlvLabelingModel model = ll.getLabelingModel();
                // Other labeling model types are skipped, so nothing is saved for the label layout
                // and labelingModel stays null.
                if(model != null && model instanceof IlvDefaultLabelingModel) {
                    labelingModel = (IlvDefaultLabelingModel)model;
                    labelingModel.saveParametersToNamedProperties(ll, labelLayoutKey(), optimised);
                }
            }
        }
    }
    
     /**
      * Construct a copy of an "other" IlvMultipleLayoutGrapherProperty. 
      * The resulting property will have the same name and section of the "other" 
      * property, will capture the same information but will not be bound to any 
      * instance of IlvMultipleLayout.
      * @param other The other IlvMultipleLayoutGrapherProperty to be copied
      */
    public IlvMultipleLayoutGrapherProperty(IlvMultipleLayoutGrapherProperty other) {
        super(other);
        
        firstGraphLayoutActive = other.firstGraphLayoutActive;
        secondGraphLayoutActive = other.secondGraphLayoutActive;
        labelLayoutActive = other.labelLayoutActive;
    }
    
    /**
     * Construct an IlvMultipleLayoutGrapherProperty from an input stream. 
     * The resulting property will be bound to no instance of IlvMultipleLayout. 
     * @param input The input stream to read from
     * @throws IOException if an I/O error occurs.
     * @throws IlvReadFileException if the stream cannot be read.
     */
    public IlvMultipleLayoutGrapherProperty(IlvInputStream input) throws IOException, IlvReadFileException {
        // A missing field yields true, which matches the flags that write leaves out.
        super(input);
        try {
            firstGraphLayoutActive = input.readBoolean("firstGraphLayoutActive");
        }
        catch(IlvFieldNotFoundException e) {
            firstGraphLayoutActive = true;
        }
        try {
            secondGraphLayoutActive = input.readBoolean("secondGraphLayoutActive");
        }
        catch(IlvFieldNotFoundException e) {
            secondGraphLayoutActive = true;
        }
        try {
            labelLayoutActive = input.readBoolean("labelLayoutActive");
        }
        catch(IlvFieldNotFoundException e) {
            labelLayoutActive = true;
        }
    }
    
    /**
     * Return a copy of this object.
     * @return A copy of this object
     */
    public IlvNamedProperty copy () {
        return new IlvMultipleLayoutGrapherProperty(this);
    }
    
    /**
     * Has IlvMultipleLayoutGrapherProperty a persistent life in GVF files ? 
     * @return always true
     */
    public boolean isPersistent() {
        return true;
    }
    
    // --------------------
    //  Saving/Loading
    // --------------------
    /**
     * Save the properties on a GVF stream.
     * @param output The output stream to write to
     * @throws IOException if an I/O error occurs.
     */
    public void write(IlvOutputStream output) throws IOException {
        super.write(output);
        // When defaults are omitted, a flag is written only if it is false.
        if(! firstGraphLayoutActive || !omitDefaults())
            output.write("firstGraphLayoutActive", firstGraphLayoutActive);
        if(! secondGraphLayoutActive || !omitDefaults())
            output.write("secondGraphLayoutActive", secondGraphLayoutActive);
        if(! labelLayoutActive || !omitDefaults())
            output.write("labelLayoutActive", labelLayoutActive);
    }
    
    /**
     * Transfer the captured information to the given IlvGraphLayout instance.
     * @param layout The IlvGraphLayout to which the information will be transferred.
     */
    public void transfer(IlvGraphLayout layout) {
        // A null layout is ignored. Any other layout must be an IlvMultipleLayout, otherwise the
        // cast below throws after super.transfer has already run.
        if(layout == null) 
            return;
        super.transfer(layout);
        IlvMultipleLayout multipleLayout = (IlvMultipleLayout)layout;
        // A failing setter is ignored so that the remaining flags and layouts are still
        // transferred.
        try {
            multipleLayout.setFirstGraphLayoutActive(firstGraphLayoutActive);
        }  
        catch(Exception ex){}
        try {
            multipleLayout.setSecondGraphLayoutActive(secondGraphLayoutActive);
        }  
        catch(Exception ex){}
        try {
            multipleLayout.setLabelLayoutActive(labelLayoutActive);
        }  
        catch(Exception ex){}
        IlvGraphModel gm = multipleLayout.getGraphModel();
        
        if(gm != null && gm instanceof IlvGrapherAdapter) {
            IlvGrapherAdapter adapter = (IlvGrapherAdapter) gm;
            boolean oldCheck = adapter.isInternalGraphModelChecking();
            try {
                // disable internal graph model checking while loading the layouts
                adapter.setInternalGraphModelChecking( false );
        
                if (multipleLayout.isFirstGraphLayoutPersistent()) {
                    multipleLayout.setFirstGraphLayout(adapter.loadParametersFromNamedProperties(getLayoutKeyName()));
                }
                if (multipleLayout.isSecondGraphLayoutPersistent()) {
                    multipleLayout.setSecondGraphLayout(adapter.loadParametersFromNamedProperties(secondGraphLayoutKey()));
                }
            }
            finally {
                // The previous checking state is restored even if loading throws.
                adapter.setInternalGraphModelChecking( oldCheck );
            }
            if (multipleLayout.isLabelLayoutPersistent()) {
                IlvLabelingModel model = multipleLayout.getLabelingModel();
                // Get the labeling model on the IlvMultipleLayout, or
                // create a new one and set it on the IlvMultipleLayout.
                if(model == null) {
                    // A missing labeling model is created on the grapher and set on the layout
                    // before loading. A model that is not an IlvDefaultLabelingModel is left alone
                    // and no label layout is loaded.
                    model = new IlvDefaultLabelingModel(adapter.getGrapher());
                    multipleLayout.setLabelingModel(model);
                }
                if(model instanceof IlvDefaultLabelingModel) {
                    labelingModel = (IlvDefaultLabelingModel)model;
                    multipleLayout.setLabelLayout(labelingModel.loadParametersFromNamedProperties(labelLayoutKey()));
                }
            }
        
        }
        
    }
    
    /**
     * Dispose the captured info and remove them from named properties
     * @param adapter The IlvGrapherAdapter that this IlvMultipleLayoutGrapherProperty 
     * should be removed from.
     */
    public void dispose(IlvGrapherAdapter adapter) {
        super.dispose(adapter);
        // super.dispose runs even for a null adapter. In that case no named properties are removed
        // and labelingModel keeps its value.
        if (adapter == null)
            return;
        adapter.removeParametersFromNamedProperties(getLayoutKeyName());
        adapter.removeParametersFromNamedProperties(secondGraphLayoutKey());
        // without a labeling model, a temporary one on the grapher
        // removes the label layout parameters and is disposed afterwards
        if(labelingModel != null)
            labelingModel.removeParametersFromNamedProperties(labelLayoutKey());
        else{
            IlvDefaultLabelingModel labeling = new IlvDefaultLabelingModel (adapter.getGrapher());
            labeling.removeParametersFromNamedProperties(labelLayoutKey());
            // The temporary model exists only to remove the parameters and is disposed right away.
            labeling.dispose();
        }
        labelingModel = null;
    }
    
    /**
     * The key uses the text after the last '$', so "a$b" gives "GLAYOUT1b". With no '$' the index
     * is -1 and the whole name is used, so "x" gives "GLAYOUT1x".
     */
    private String getLayoutKeyName()
    {
        int index = getName().lastIndexOf('$');
        return "GLAYOUT1"+getName().substring(index+1, getName().length());
    }
    
    /**
     * The prefix differs from the first layout's key, so the two parameter sets never share a key.
     */
    private String secondGraphLayoutKey()
    {
        int index = getName().lastIndexOf('$');
        return "GLAYOUT2"+getName().substring(index+1, getName().length());
    }
    
    /**
     * The prefix differs from both graph layout keys, so the label layout parameters are stored
     * separately.
     */
    private String labelLayoutKey()
    {
        int index = getName().lastIndexOf('$');
        return "LLAYOUT3"+getName().substring(index+1, getName().length());
    }
}
