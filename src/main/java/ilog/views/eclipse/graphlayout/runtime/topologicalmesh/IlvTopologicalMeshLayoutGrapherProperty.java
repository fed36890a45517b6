package ilog.views.eclipse.graphlayout.runtime.topologicalmesh;

import ilog.views.IlvNamedProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutGrapherProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LinkStyles;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/** 
 * TopologicalMesh layout algorithm support for graph layout.
 * @see ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutGrapherProperty
 * 
 *
 */
public class IlvTopologicalMeshLayoutGrapherProperty
extends IlvGraphLayoutGrapherProperty {

   /** Serialization version. */
   final static long serialVersionUID = 7455108662046713019L;

   /**
    * @param name the name to use for this property.
    * @param layout the layout from which to initialize this property.
    * @param options passed on to the superclass constructor.
    */
   public IlvTopologicalMeshLayoutGrapherProperty(String name,
                                                  IlvTopologicalMeshLayout layout,
                                                  boolean options)
   {
      // Each value is read in its own try, so one failing getter does not stop the others. On
      // failure the field takes the default that isPersistent and write treat as unchanged.
      super(name, layout, options);

      try {
         // These defaults must stay identical in the stream constructor, isPersistent and write:
         // 28000 ms for both times, 50 for both iteration counts, link style 1, threshold 1.0F and
         // placement algorithm 3.
         nodesPlacementTime = layout.getAllowedNodesPlacementTime();
      } catch(Exception e) {
         nodesPlacementTime = 28000L;
      }

      try {
         numberOfNodesPlacementIterations =
            layout.getAllowedNumberOfNodesPlacementIterations();
      } catch(Exception e) {
         numberOfNodesPlacementIterations = 50;
      }

      try {
         numberOfOptimizationIterations =
            layout.getAllowedNumberOfOptimizationIterations();
      } catch(Exception e) {
         numberOfOptimizationIterations = 50;
      }

      try {
         optimizationTime = layout.getAllowedOptimizationTime();
      } catch(Exception e) {
         optimizationTime = 28000L;
      }

      try {
         linkStyle = layout.getLinkStyle();         
      } catch (Exception e) {
         linkStyle = 1;
      }

      try {
         nodesMoveThreshold = layout.getNodesMoveThreshold();         
      } catch (Exception e) {
         nodesMoveThreshold = 1.0F;
      }

      try {
         nodesPlacementAlgorithm = layout.getNodesPlacementAlgorithm();
      } catch (Exception e) {
         nodesPlacementAlgorithm = 3;
      }
   }

   /**
    * Constructor used in duplication.
    * 
    * @param prop another IlvTopologicalMeshLayoutGrapherProperty instance to
    * duplicate.
    */
   public IlvTopologicalMeshLayoutGrapherProperty
   (IlvTopologicalMeshLayoutGrapherProperty prop)
   {
      // Every field is copied. A new field must be added here too, or copy() will lose it.
      super(prop);
      nodesPlacementTime = prop.nodesPlacementTime;
      numberOfNodesPlacementIterations = prop.numberOfNodesPlacementIterations;
      numberOfOptimizationIterations = prop.numberOfOptimizationIterations;
      optimizationTime = prop.optimizationTime;
      linkStyle = prop.linkStyle;
      nodesMoveThreshold = prop.nodesMoveThreshold;
      nodesPlacementAlgorithm = prop.nodesPlacementAlgorithm;
   }

   /**
    * Constructor used in persistence.
    * 
    * @param is the stream from which to initialize this instance.
    */
   public IlvTopologicalMeshLayoutGrapherProperty(IlvInputStream is)
   throws IOException,
          IlvReadFileException
   {
      // A field missing from the stream falls back to its default. This pairs with write(), which
      // can omit fields that hold their default.
      super(is);

      try {
         nodesPlacementTime = is.readLong("nodesPlacementTime");
      } catch(IlvFieldNotFoundException e) {
         nodesPlacementTime = 28000L;
      }

      try {
         // The stream keys numberOfNodesIter and numberOfOptimIter differ from the field names.
         // Changing them would stop existing files from restoring these values.
         numberOfNodesPlacementIterations = is.readInt("numberOfNodesIter");
      } catch(IlvFieldNotFoundException e) {
         numberOfNodesPlacementIterations = 50;
      }

      try {
         numberOfOptimizationIterations = is.readInt("numberOfOptimIter");
      } catch(IlvFieldNotFoundException e) {
         numberOfOptimizationIterations = 50;
      }

      try {
         optimizationTime = is.readLong("optimizationTime");
      } catch(IlvFieldNotFoundException e) {
         optimizationTime = 28000L;
      }

      try {
         // Link style and placement algorithm are stored as names and converted back to codes, the
         // reverse of what write() does.
         linkStyle = LinkStyles.valueOf(is.readString("linkStyle"));
         } catch (IlvFieldNotFoundException e) {
         linkStyle = 1;
      }

      try {
         nodesMoveThreshold = is.readFloat("nodesMoveThreshold");
      } catch (IlvFieldNotFoundException e) {
         nodesMoveThreshold = 1.0F;
      }

      try {
         nodesPlacementAlgorithm =
            IlvTopologicalMeshLayout.placementAlgorithmCode(is.readString("nodesPlacementAlgorithm"));
      } catch (IlvFieldNotFoundException e) {
         nodesPlacementAlgorithm = 3;
      }
   }

   /**
    * Duplicates this instance.
    * @return the duplicate.
    * @see ilog.views.IlvNamedProperty#copy()
    */
   public IlvNamedProperty copy() {
      return new IlvTopologicalMeshLayoutGrapherProperty(this);
   }

   /**
    * Returns true if some of the values of this instance are not the default values.
    * @return true if some of the values of this instance are not the default values.
    * @see ilog.views.IlvNamedProperty#isPersistent()
    */
   public boolean isPersistent() {
      // Returns false only when every field equals the default restored on read.
      if(super.isPersistent()) return true;
      if(nodesPlacementTime != 28000L)
         return true;
      if(numberOfNodesPlacementIterations != 50)
         return true;
      if(numberOfOptimizationIterations != 50)
         return true;
      if(optimizationTime != 28000L)
         return true;
      if (linkStyle != 1)
         return true;
      if (nodesMoveThreshold != 1.0F)
         return true;
      if(nodesPlacementAlgorithm != 3)
         return true;
      return false;
   }

   /**
    * Writes this instance to a stream.
    * @param os the stream to which to write this instance.
    * @see ilog.views.IlvNamedProperty#write(IlvOutputStream)
    */
   public void write(IlvOutputStream os)
   throws IOException
   {
      super.write(os);

      // A field is written unless it holds its default and omitDefaults() is true. For example,
      // with nodesPlacementTime at 28000 and omitDefaults() true, no nodesPlacementTime entry is
      // written, and reading restores 28000.
      if(nodesPlacementTime != 28000L ||
         ! omitDefaults())
         os.write("nodesPlacementTime", nodesPlacementTime);

      if(numberOfNodesPlacementIterations != 50 ||
         ! omitDefaults())
         os.write("numberOfNodesIter", numberOfNodesPlacementIterations);

      if(numberOfOptimizationIterations != 50 ||
         ! omitDefaults())
         os.write("numberOfOptimIter", numberOfOptimizationIterations);

      if(optimizationTime != 28000L ||
         ! omitDefaults())
         os.write("optimizationTime", optimizationTime);

      if (linkStyle != 1 ||
          ! omitDefaults())
         os.write("linkStyle", LinkStyles.toString(linkStyle));

      if (nodesMoveThreshold != 1.0F ||
          ! omitDefaults())
         os.write("nodesMoveThreshold", nodesMoveThreshold);         

      if(nodesPlacementAlgorithm != 3 ||
         ! omitDefaults())
         os.write("nodesPlacementAlgorithm", IlvTopologicalMeshLayout.nameOfPlacementAlgorithm(nodesPlacementAlgorithm));
   }

   /* (non-Javadoc)
    * @see ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutGrapherProperty#transfer(ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout)
    */
   public void transfer(IlvGraphLayout layout) {
      // A null layout is left alone, and super.transfer is not called either.
      if(layout == null) return;
      super.transfer(layout);
      // A layout that is not an IlvTopologicalMeshLayout makes this cast throw ClassCastException,
      // after the superclass values have already been transferred.
      IlvTopologicalMeshLayout pl = (IlvTopologicalMeshLayout)layout;
      // Each setter is wrapped separately. A value the layout rejects is skipped silently, and the
      // remaining values are still transferred.
      try {
         pl.setAllowedNodesPlacementTime(nodesPlacementTime);
      } catch(Exception e) {}
      try {
         pl.setAllowedNumberOfNodesPlacementIterations(numberOfNodesPlacementIterations);
      } catch(Exception e) {}
      try {
         pl.setAllowedNumberOfOptimizationIterations(numberOfOptimizationIterations);
      } catch(Exception e) {}
      try {
         pl.setAllowedOptimizationTime(optimizationTime);
      } catch(Exception e) {}
      try {
         pl.setLinkStyle(linkStyle);
      } catch(Exception e) {}
      try {
         pl.setNodesMoveThreshold(nodesMoveThreshold);
      } catch(Exception e) {}
      try {
         pl.setNodesPlacementAlgorithm(nodesPlacementAlgorithm);
      } catch(Exception e) {}
   }

   /**
    * Disposes this instance.
    * @param adapter the grapher adapter on which to perform disposal.
    * @see ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutGrapherProperty#dispose(ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter)
    */
   public void dispose(IlvGrapherAdapter adapter) {
      // This only delegates, because this class holds nothing but primitive fields.
      super.dispose(adapter);
   }

   // this nodes placement time in milliseconds
   private long nodesPlacementTime;

   // the nodes placement number of iterations
   private int numberOfNodesPlacementIterations;

   // the optimization number of iterations
   private int numberOfOptimizationIterations;

   // the optimization time in milliseconds
   private long optimizationTime;

   // style of links
   private int linkStyle;

   // movement threshold
   private float nodesMoveThreshold;

   // nodes placement algorithm
   private int nodesPlacementAlgorithm;
}
