/*
 * Captures the parameter values of an IlvCircularLayout so they can be kept as a named property on
 * a grapher, written to and read from a stream, and applied back to a layout with transfer. The
 * layout constructor reads each value from the layout getters, and the stream constructor reads
 * each named field. Both fall back to the same fixed defaults, and isPersistent and write compare
 * each field against those same literals, so a default must be changed in all four places
 * together. The parameters of the cluster-graph layout are not held here: they are saved on the
 * grapher under the key built by getLayoutKeyName and loaded back in transfer.
 */
package ilog.views.eclipse.graphlayout.runtime.circular;

import ilog.views.IlvNamedProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutGrapherProperty;
import ilog.views.eclipse.graphlayout.runtime.IlvGrapherAdapter;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LinkStyles;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * This class holds parameter values for the IlvCircularLayout class.
 * <p>
 * The values are taken from an IlvCircularLayout instance, can be written to and
 * read from a stream, and can be transferred back to an IlvCircularLayout instance.
 * The parameters of the layout of the cluster graph are saved and restored
 * under a separate key name.
 *
 * @see IlvCircularLayout
 */
public class IlvCircularLayoutGrapherProperty extends
IlvGraphLayoutGrapherProperty {
	static final long          serialVersionUID            = -486122615189885375L;
	// Parameter values.
	private boolean            areaMinimizationEnabled;
	private int                linkStyle;
	private float              offset;
	private float              levelOffset;
	private float              disconnectedGraphOffset;
	private int                clusteringMode;
	private int                maxNumberOfPermutations;
	private boolean            interClusterCrossingReduction;
	private float              intraClusterLinkCrossingPenalty;
	private float              interClusterLinkCrossingPenalty;
	private float              mixedClusterLinkCrossingPenalty;
	private boolean            clusterByBiconnectivity;
	private int                minimumClusterSize;
	private int                maximumClusterSize;
	private int                highDegreeStarClusterSize;
	private int maximumNumberOfIterationsToReachMaxClusterSize;
	/**
	 * Never null once a constructor finishes: the layout and stream constructors replace a null or
	 * missing value with an empty array. isPersistent and write read its length without a null
	 * check and rely on this.
	 */
	private IlvClusterId[]     rootClusterIds              = new IlvClusterId[0];

	/**
	 * Constructor.
	 *
	 * @param name the key name of this IlvCircularLayoutGrapherProperty instance.
	 * @param layout the IlvCircularLayout instance to save parameter values from.
	 * @param omitDefaultsFlag <code>true</code> means that default parameter values will not be saved
	 *        to its associated IlvGrapher object.
	 */
	public IlvCircularLayoutGrapherProperty(final String name,
			final IlvCircularLayout layout, final boolean omitDefaultsFlag) {
		super(name, layout, omitDefaultsFlag);
		// Each getter has its own try, so a getter that throws only resets that one parameter to
		// its default and the rest are still captured. For example, if getOffset throws, offset
		// becomes 10, which isPersistent and write treat as the default.
		try { areaMinimizationEnabled = layout.isAreaMinimizationEnabled(); }
		catch(Exception e) { areaMinimizationEnabled = false; }
		try { linkStyle = layout.getLinkStyle(); } catch(Exception e) { linkStyle = 1; }
		try { offset = layout.getOffset(); } catch(Exception e) { offset = 10; }
		try { levelOffset = layout.getLevelOffset(); } catch(Exception e) { levelOffset = 0; }
		try { disconnectedGraphOffset = layout.getDisconnectedGraphOffset(); }
		catch(Exception e) { disconnectedGraphOffset = 10; }
		try { clusteringMode = layout.getClusteringMode(); }
		catch (Exception e) { clusteringMode = 0; }
		try { maxNumberOfPermutations = layout.getMaxNumberOfPermutations(); }
		catch (Exception e) { maxNumberOfPermutations = 200; }
		try { interClusterCrossingReduction = layout.isInterClusterCrossingReduction(); }
		catch (Exception e) { interClusterCrossingReduction = true; }
		try { intraClusterLinkCrossingPenalty = layout.getIntraClusterLinkCrossingPenalty(); }
		catch (Exception e) { intraClusterLinkCrossingPenalty = 1; }
		try { interClusterLinkCrossingPenalty = layout.getInterClusterLinkCrossingPenalty(); }
		catch (Exception e) { interClusterLinkCrossingPenalty = 1; }
		try { mixedClusterLinkCrossingPenalty = layout.getMixedClusterLinkCrossingPenalty(); }
		catch (Exception e) { mixedClusterLinkCrossingPenalty = 1; }
		try { clusterByBiconnectivity = layout.isClusterByBiconnectivity(); }
		catch (Exception e) { clusterByBiconnectivity = true; }
		try { minimumClusterSize = layout.getMinimumClusterSize(); } catch (Exception e) { minimumClusterSize = 4; }
		try { maximumClusterSize = layout.getMaximumClusterSize(); } catch (Exception e) { maximumClusterSize = 50; }
		try { highDegreeStarClusterSize = layout.getHighDegreeStarClusterSize(); }
		catch (Exception e) { highDegreeStarClusterSize = 5; } 
		try { maximumNumberOfIterationsToReachMaxClusterSize = 
			layout.getMaximumNumberOfIterationsToReachMaxClusterSize(); }
		catch (Exception e) { maximumNumberOfIterationsToReachMaxClusterSize = 10; } 
		// If the getter throws, the empty array from the field initializer stays in place; if it
		// returns null, the next line replaces it.
		try { rootClusterIds = layout.getRootClusterIds(); } 
		catch(Exception e) { }
		if (rootClusterIds == null) { rootClusterIds = new IlvClusterId[0]; }
		// Take the layout of cluster graph and save its parameter values to the associated IlvGrapher object.
		final IlvGraphLayout layoutOfClusterGraph = layout.getLayoutOfClusterGraph();
		// The cast assumes the layout's graph model, when there is one, is an IlvGrapherAdapter.
		// With no model, nothing is saved for the cluster graph.
		final IlvGrapherAdapter gla = (IlvGrapherAdapter)layout.getGraphModel();
		// Skipped when the cluster-graph layout is this circular layout itself, which would
		// otherwise store its own parameters again under the cluster key. Also skipped when that
		// layout reports it cannot save to named properties.
		if((gla != null) && (layoutOfClusterGraph != layout) && layoutOfClusterGraph.supportsSaveParametersToNamedProperties()) {
			// The key is derived from this property's name, so transfer finds the entry only if
			// the property keeps the same name.
			gla.saveParametersToNamedProperties(
					layoutOfClusterGraph, getLayoutKeyName(), omitDefaultsFlag);
		}
	}

	/**
	 * Copy constructor.
	 * Duplicate all parameteres of the given IlvCircularLayoutGrapherProperty object to create a new instance.
	 *
	 * @param property The given IlvCircularLayoutGrapherProperty instance.
	 */
	public IlvCircularLayoutGrapherProperty(
			final IlvCircularLayoutGrapherProperty property) {
		// The base class copies its own fields first; the assignments below then copy each
		// circular parameter.
		super(property);
		areaMinimizationEnabled = property.areaMinimizationEnabled;
		linkStyle = property.linkStyle;
		offset = property.offset;
		levelOffset = property.levelOffset;
		disconnectedGraphOffset = property.disconnectedGraphOffset;
		clusteringMode = property.clusteringMode;
		maxNumberOfPermutations = property.maxNumberOfPermutations;
		interClusterCrossingReduction = property.interClusterCrossingReduction;
		intraClusterLinkCrossingPenalty = property.intraClusterLinkCrossingPenalty;
		interClusterLinkCrossingPenalty = property.interClusterLinkCrossingPenalty;
		mixedClusterLinkCrossingPenalty = property.mixedClusterLinkCrossingPenalty;
		clusterByBiconnectivity = property.clusterByBiconnectivity;
		minimumClusterSize = property.minimumClusterSize;
		maximumClusterSize = property.maximumClusterSize;
		highDegreeStarClusterSize = property.highDegreeStarClusterSize;
		maximumNumberOfIterationsToReachMaxClusterSize = 
			property.maximumNumberOfIterationsToReachMaxClusterSize;
		// Only the reference is copied, so both properties share the same array instance.
		rootClusterIds = property.rootClusterIds;
	}

	/**
	 * Constructor.
	 * This can be used during the read operation.
	 *
	 * @param stream The input stream to read parameters from.
	 * @exception IOException
	 * @exception IlvReadFileException
	 */
	public IlvCircularLayoutGrapherProperty(final IlvInputStream stream)
	throws IOException, IlvReadFileException {
		super(stream);
		// A field missing from the stream raises IlvFieldNotFoundException and takes the same
		// default as the layout constructor. A stream written with omitDefaults, which skips
		// default values, therefore reads back to the same state. IOException and
		// IlvReadFileException still propagate to the caller.
		try { areaMinimizationEnabled = stream.readBoolean("areaMinimizationEnabled"); }
		catch (final IlvFieldNotFoundException e) { areaMinimizationEnabled = false; }
		// The link style is stored as a name and converted back through LinkStyles, the inverse of
		// the LinkStyles.toString call in write.
		try { linkStyle = LinkStyles.valueOf(stream.readString("linkStyle")); }
		catch (final IlvFieldNotFoundException e) { linkStyle = 1; }
		try { offset = stream.readFloat("offset"); }
		catch (final IlvFieldNotFoundException e) { offset = 10; }
		try { levelOffset = stream.readFloat("levelOffset"); }
		catch (final IlvFieldNotFoundException e) { levelOffset = 0; }
		try { disconnectedGraphOffset = stream.readFloat("disconnectedGraphOffset"); }
		catch (final IlvFieldNotFoundException e) { disconnectedGraphOffset = 10; }
		// The clustering mode is also stored by name, matching the clusteringModeName call in
		// write.
		try { clusteringMode = IlvCircularLayout.clusteringModeFromName(
				stream.readString("clusteringMode")); }
		catch (final IlvFieldNotFoundException e) { clusteringMode = 0; }
		try { maxNumberOfPermutations = stream.readInt("maxNumberOfPermutations"); }
		catch (final IlvFieldNotFoundException e) { maxNumberOfPermutations = 200; }
		try { interClusterCrossingReduction = stream.readBoolean("interClusterCrossingReduction"); }
		catch (final IlvFieldNotFoundException e) { interClusterCrossingReduction = true; }
		try { intraClusterLinkCrossingPenalty = stream.readFloat("intraClusterLinkCrossingPenalty"); }
		catch (final IlvFieldNotFoundException e) { intraClusterLinkCrossingPenalty = 1; }
		try { interClusterLinkCrossingPenalty = stream.readFloat("interClusterLinkCrossingPenalty"); }
		catch (final IlvFieldNotFoundException e) { interClusterLinkCrossingPenalty = 1; }
		try { mixedClusterLinkCrossingPenalty = stream.readFloat("mixedClusterLinkCrossingPenalty"); }
		catch (final IlvFieldNotFoundException e) { mixedClusterLinkCrossingPenalty = 1; }
		try { clusterByBiconnectivity = stream.readBoolean("clusterByBiconnectivity"); }
		catch (final IlvFieldNotFoundException e) { clusterByBiconnectivity = true; }
		try { minimumClusterSize = stream.readInt("minimumClusterSize"); }
		catch (final IlvFieldNotFoundException e) { minimumClusterSize = 4; }
		try { maximumClusterSize = stream.readInt("maximumClusterSize"); }
		catch (final IlvFieldNotFoundException e) { maximumClusterSize = 50; }
		try { highDegreeStarClusterSize = stream.readInt("highDegreeStarClusterSize"); }
		catch (final IlvFieldNotFoundException e) { highDegreeStarClusterSize = 5; }
		try { maximumNumberOfIterationsToReachMaxClusterSize = 
			stream.readInt("maximumNumberOfIterationsToReachMaxClusterSize"); }
		catch (final IlvFieldNotFoundException e) { maximumNumberOfIterationsToReachMaxClusterSize = 10; }
		try {
			// The stream returns the generic IlvPersistentObject type. System.arraycopy copies the
			// elements into a typed IlvClusterId array and checks each element's type, throwing
			// ArrayStoreException for any element of another class.
			final IlvPersistentObject pos[] = stream
			.readPersistentObjects("rootClusterIds");
			rootClusterIds = new IlvClusterId[pos.length];
			System.arraycopy(pos, 0, rootClusterIds, 0, pos.length);
		} catch (final IlvFieldNotFoundException e) {
			rootClusterIds = new IlvClusterId[0];
		}

	}

	/**
	 * Returns a copy of this IlvCircularLayoutGrapherProperty instance.
	 *
	 * @return a copy of this IlvCircularLayoutGrapherProperty instance.
	 * @see IlvNamedProperty#copy()
	 */
	@Override public IlvNamedProperty copy() {
		// Delegates to the copy constructor, so the copy shares the rootClusterIds array with this
		// instance.
		return new IlvCircularLayoutGrapherProperty(this);
	}

	/**
	 * Indicates whether or not this property instance needs to be saved to the
	 * stream.
	 *
	 * @return <code>true</code> if this property instance needs to be saved to
	 *         the stream.
	 */
	@Override public boolean isPersistent() {
		// Returns true as soon as any parameter differs from the default used in the constructors,
		// for example offset 10 or maxNumberOfPermutations 200. When every value is at its default
		// and the base class needs nothing saved, the result is false.
		if(super.isPersistent())                                     return true;
		if(areaMinimizationEnabled)                                  return true;
		if(linkStyle != 1)                                           return true;
		if(offset != 10)                                             return true;
		if(levelOffset != 0)                                         return true;
		if(disconnectedGraphOffset != 10)                            return true;
		if(clusteringMode != 0)                                      return true;
		if(maxNumberOfPermutations != 200)                           return true;
		if(!interClusterCrossingReduction)                           return true;
		if(intraClusterLinkCrossingPenalty != 1) 				{ return true; }
		if(interClusterLinkCrossingPenalty != 1)                     return true;
		if(mixedClusterLinkCrossingPenalty != 1)                     return true;
		if(!clusterByBiconnectivity)                                 return true;
		if(minimumClusterSize != 4)                                  return true;
		if(maximumClusterSize != 50)                                 return true;
		if(highDegreeStarClusterSize != 5)                           return true;
		if(maximumNumberOfIterationsToReachMaxClusterSize != 10)                           return true;
		// A non-empty root cluster list is always worth saving, because an absent field reads back
		// as an empty array.
		if(rootClusterIds.length > 0)                                return true;
		return false;
	}

	/**
	 * Writes the property instance to a stream.
	 *
	 * @param stream The stream to write the object to.
	 * @exception IOException
	 */
	@Override public void write(final IlvOutputStream stream)
	throws IOException {
		// The base-class fields are written first. After that, each field is written only if it
		// differs from its default or omitDefaults() is false. For example, with omitDefaults true
		// and offset 10, no "offset" field is written, and the stream constructor restores 10 from
		// its catch block.
		super.write(stream);
		if((areaMinimizationEnabled) || !omitDefaults()) {
			stream.write("areaMinimizationEnabled", areaMinimizationEnabled);
		}
		if((linkStyle != 1) || !omitDefaults()) {
			// Written as a name, not as the int, so that the stream constructor can parse it with
			// LinkStyles.valueOf.
			stream.write("linkStyle", LinkStyles.toString(linkStyle));
		}
		if((offset != 10) || !omitDefaults()) {
			stream.write("offset", offset);
		}
		if((levelOffset != 0) || !omitDefaults()) {
			stream.write("levelOffset", levelOffset);
		}
		if((disconnectedGraphOffset != 10) || !omitDefaults()) {
			stream.write("disconnectedGraphOffset", this.disconnectedGraphOffset);
		}
		if((clusteringMode != 0) || !omitDefaults()) {
			stream.write("clusteringMode",
					IlvCircularLayout.clusteringModeName(this.clusteringMode));
		}
		if((maxNumberOfPermutations != 200) || !omitDefaults()) {
			stream.write("maxNumberOfPermutations", this.maxNumberOfPermutations);
		}
		if((!interClusterCrossingReduction) || !omitDefaults()) {
			stream.write("interClusterCrossingReduction", this.interClusterCrossingReduction);
		}
		if((intraClusterLinkCrossingPenalty != 1) || !omitDefaults()) { 
			stream.write("intraClusterLinkCrossingPenalty", this.intraClusterLinkCrossingPenalty); 
		}
		if((interClusterLinkCrossingPenalty != 1) || !omitDefaults()) {
			stream.write("interClusterLinkCrossingPenalty", this.interClusterLinkCrossingPenalty);
		}
		if((mixedClusterLinkCrossingPenalty != 1) || !omitDefaults()) {
			stream.write("mixedClusterLinkCrossingPenalty", this.mixedClusterLinkCrossingPenalty);
		}
		if((!clusterByBiconnectivity) || !omitDefaults()) {
			stream.write("clusterByBiconnectivity", this.clusterByBiconnectivity);
		}
		if((minimumClusterSize != 4) || !omitDefaults()) {
			stream.write("minimumClusterSize", this.minimumClusterSize);
		}
		if((maximumClusterSize != 50) || !omitDefaults()) {
			stream.write("maximumClusterSize", this.maximumClusterSize);
		}
		if((highDegreeStarClusterSize != 5) || !omitDefaults()) {
			stream.write("highDegreeStarClusterSize", this.highDegreeStarClusterSize);
		}
		if((maximumNumberOfIterationsToReachMaxClusterSize != 10) 
				|| !omitDefaults()) {
			stream.write("maximumNumberOfIterationsToReachMaxClusterSize", 
					this.maximumNumberOfIterationsToReachMaxClusterSize);
		} 
		// The ids are copied into an array typed as IlvPersistentObject[] before writing. When
		// omitDefaults is false, an empty array is still written.
		if((rootClusterIds.length > 0) || !omitDefaults()) {
			final IlvPersistentObject[] pos = new IlvPersistentObject[rootClusterIds.length];
			System.arraycopy(rootClusterIds, 0, pos, 0, pos.length);
			stream.write("rootClusterIds", pos);
		}    
	}

	/**
	 * Transfers the property values to the given IlvCircularLayout object.
	 *
	 * @param layout The given IlvCircularLayout object.
	 */
	@Override public void transfer(final IlvGraphLayout layout) {
		// A null layout is ignored entirely, including the base-class transfer.
		if(layout == null) {
			return;
		}
		super.transfer(layout);
		// The cast assumes an IlvCircularLayout. Any other type throws ClassCastException, but
		// only after super.transfer has already applied the base values.
		final IlvCircularLayout cL = (IlvCircularLayout)layout;
		// Each setter has its own try, so a value the layout rejects is dropped and that setting
		// keeps its previous value. The remaining parameters are still transferred.
		try {
			cL.setAreaMinimizationEnabled(this.areaMinimizationEnabled);
		} catch (final Exception e) { }
		try { 
			cL.setLinkStyle(this.linkStyle);
		} catch (final Exception e) { }
		try {
			cL.setOffset(this.offset);
		} catch (final Exception e) { }
		try {
			cL.setLevelOffset(this.levelOffset);
		} catch (final Exception e) { }
		try {
			cL.setDisconnectedGraphOffset(this.disconnectedGraphOffset);
		} catch (final Exception e) { }
		try {
			cL.setClusteringMode(this.clusteringMode);
		} catch (final Exception e) { }
		try {
			cL.setMaxNumberOfPermutations(this.maxNumberOfPermutations);
		} catch (final Exception e) { }
		try {
			cL.setInterClusterCrossingReduction(this.interClusterCrossingReduction);
		} catch (final Exception e) { }
		try { 
			cL.setIntraClusterLinkCrossingPenalty(this.intraClusterLinkCrossingPenalty); 
		} catch (final Exception e) { }
		try { 
			cL.setInterClusterLinkCrossingPenalty(this.interClusterLinkCrossingPenalty); 
		} catch (final Exception e) { }
		try { 
			cL.setMixedClusterLinkCrossingPenalty(this.mixedClusterLinkCrossingPenalty); 
		} catch (final Exception e) { }
		try { 
			cL.setClusterByBiconnectivity(this.clusterByBiconnectivity);
		} catch (final Exception e) { }
		try { cL.setMinimumClusterSize(this.minimumClusterSize); } 
		catch (final Exception e) { }
		try { cL.setMaximumClusterSize(this.maximumClusterSize); } 
		catch (final Exception e) { }
		try { 
			cL.setHighDegreeStarClusterSize(this.highDegreeStarClusterSize);
		} catch (final Exception e) { }
		try { 
			cL.setMaximumNumberOfIterationsToReachMaxClusterSize
			(this.maximumNumberOfIterationsToReachMaxClusterSize);
		} catch (final Exception e) { }
		// The layout receives this property's own array instance, not a copy.
		try { cL.setRootClusterIds(this.rootClusterIds); } 
		catch (final Exception e) { }

		// Get associated grapher object and get the stored property to recreate
		// the cluster graph layout.
		final IlvGrapherAdapter gla = (IlvGrapherAdapter)cL.getGraphModel();
		// Without a graph model, the cluster-graph layout is left as it is.
		if(gla != null) {
			// Uses the same key that the layout constructor saved under. If nothing is stored,
			// null is returned and the layout keeps its current cluster-graph layout.
			final IlvGraphLayout clusterGraphLayout = 
				gla.loadParametersFromNamedProperties(getLayoutKeyName());
			if(clusterGraphLayout != null) {
				cL.setLayoutOfClusterGraph(clusterGraphLayout);
			}
		}
	}

	/**
	 * Cleans up this IlvNamedProperty instance.
	 */
	@Override public void dispose(final IlvGrapherAdapter gla) {
		// Adds no cleanup of its own; the base class does all of it.
		super.dispose(gla);
	}

	/**
	 * Returns the key name under which the parameters of the cluster graph layout are stored.
	 */
	private String getLayoutKeyName() {
		// The key is "CIRCGLA" followed by the part of the name after the last '$'. For example,
		// the name "x$y" gives "CIRCGLAy". With no '$', idx is -1 and the whole name is used, so
		// "abc" gives "CIRCGLAabc".
		final int idx = getName().lastIndexOf('$');
		return "CIRCGLA" + getName().substring(idx + 1, getName().length());
	}
}
