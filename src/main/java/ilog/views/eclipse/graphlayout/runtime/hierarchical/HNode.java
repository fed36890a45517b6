package ilog.views.eclipse.graphlayout.runtime.hierarchical;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.cgraphbase.HTCBaseGraph;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.cgraphbase.HTCBaseIGAdjEdgeIterator;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.cgraphbase.HTCBaseIGInEdgeIterator;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.cgraphbase.HTCBaseIGOutEdgeIterator;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.cgraphbase.HTCBaseNode;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseAdjEdgeIterator;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseEdge;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseInEdgeIterator;
import ilog.views.eclipse.graphlayout.runtime.hierarchical.graphbase.HTBaseOutEdgeIterator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * The layout model for a node of the input graph.
 * The coordinates of the layout model represent the top left corner.
 */

class HNode extends HTCBaseNode implements HGraphMember {

	// Unique identifier.
	private int        numID;

	// Link represented by this node, or null.
	private HLink      link;

	// Coordinates and size.
	private float []   coords;
	private float []   sizes;
	
	// Inner bounds and outer bounds.
	private float []   innerBounds;
	private float []   outerBounds;

	// Weighted coordinate.
	private float      weight;

	// Extent in the major mode.
	private float      extent;

	// Once moved do not change the position.
	private boolean    dirty;

	// Whether the coordinate forced to stay fixed.
	private boolean [] fixed;

	// Rank of the node.
	private int        rank;

	// Index of the cross dimension layout.
	private int        crossIndex;

	// Lane owning the node or outside if null.
	private HSwimLane  swimLane;

	/*
	 * Port cache; null for nodes representing a link.
	 */
	private HPortCache portCache;

	// Labels of the node.
	private ArrayList  labels;

	/*
	 * State used during sorting and crossing minimization
	 */

	// Index of the level containing the node.
	private int        levelIndex;

	// Position of the node within its level.
	private int        positionInLevel;

	// Offset used for layout and crossing minimization.
	private float      offset;

	// Scratch value used by several algorithms.
	private int        scratch;

	// Additional incoming segments kept in a list.
	private ArrayList  inSegments;

	// Additional outgoing segments kept in a list.
	private ArrayList  outSegments;

	// Cached sorted outgoing segments.
	private HSegment[] sortedOutSegments;

	// Cached sorted incoming segments.
	private HSegment[] sortedInSegments;

	// User object attached to the node.
	private Object     userObject;

	HNode() {
		initDefaults();
	}

	HNode(HLink link) {
		this();
		this.link = link;
	}

	private void initDefaults() {
            coords = new float[2];
                coords[0] = 0f;
		coords[1] = 0f;
		sizes  = new float[2];
		sizes[0] = 0;
		sizes[1] = 0;

                innerBounds = null;
                outerBounds = null;

		// -1 marks rank, cross index, level and position as not yet assigned. getLevel returns
		// null while the level index is negative.
		rank = -1;

		crossIndex = -1;

        levelIndex = -1;
		positionInLevel = -1;

		// MAX_VALUE means "no preferred position" throughout the coordinate computations.
		weight = Float.MAX_VALUE;
		extent = 0;

		dirty = false;
		fixed = new boolean[2];
		fixed[0] = false;
		fixed[1] = false;

		portCache = null;

                swimLane = null;
	}

	protected HTCBaseGraph createHTCGraph() {
		return new HGraph(this);
	}

	HGraph getRepresentationGraph() {
		return (HGraph) getHTCGraphRepresentation(false);
	}

    Object getUserObject() {
        return userObject;
    }

	void setUserObject(Object object) {
		userObject = object;
	}

	public int getNumID() {
    	return numID;
    }

	public void setNumID(int id) {
    	this.numID = id;
    }

    public String getNestedID() {
    	// Examples: "N4" without an owner, "G0.N4" in a top-level graph, and "G0.N3.G1.N5" inside
    	// the graph represented by node G0.N3.
    	if (getOwnerGraph() == null) return "N" + getNumID();
    	if (getOwnerGraph().getRepresentationNode() == null) {
    		return "G" + getOwnerGraph().getNumID() + ".N" + getNumID();
    	} else {
    		return getOwnerGraph().getRepresentationNode().getNestedID() +
    		       "." + "G" + getOwnerGraph().getNumID() + ".N" + getNumID();
    	}
    }

	void initPortCache() {
		// Link nodes never get a port cache, so every port-node query on them yields null, 0 or
		// false.
		if (hasLink()) {
			portCache = null;
		} else {
			portCache = new HPortCache();
		}
	}

	void detachFromGraph() {
		if (!hasLink()) {
			HGraph graph = getOwnerGraph();

			HTBaseEdge [] edges = getOutEdgesArray();
			HTBaseEdge [] in = getInEdgesArray();

			// The edge arrays are read before the list heads are cleared. Links are unregistered
			// only when owned by this graph.
			_firstInEdge = null;
			_firstOutEdge = null;

			HLink link;

			for (int i = 0; i < edges.length; i++) {
				link = ((HSegment) edges[i]).getLink();
				if (link != null && link.getOwnerGraph() == graph) {
					graph.unregisterLink(link);
                                }
                        }
			for (int i = 0; i < in.length; i++) {
				link = ((HSegment) in[i]).getLink();
				if (link != null && link.getOwnerGraph() == graph) {
					graph.unregisterLink(link);
                                }
                        }
                }

		if (getLevel() != null) {
			getLevel().removeNode(this);
                }
        }

	/**
	 * Called just before removePath() is executed.
	 */
	protected void actBeforeRemovePath() {
		if (getLevel() != null) {
			getLevel().removeNode(this);
                }
        }

	/**
	 * Adds outgoing edge.
	 */
        public void addOutEdge(HTBaseEdge edge) {
		super.addOutEdge(edge);
		if (portCache != null) {
			// Any change to the out-edges clears the horizontal slots, and changes to in-edges
			// clear the vertical ones.
			portCache.resetHorizontalSlots();
                }
        }

	/**
	 * Adds incoming edge.
	 */
        public void addInEdge(HTBaseEdge edge) {
		super.addInEdge(edge);
		if (portCache != null) {
			portCache.resetVerticalSlots();
                }
        }

	/**
	 * Removes outgoing edge.
	 */
        public void removeOutEdge(HTBaseEdge edge) {
		super.removeOutEdge(edge);
		if (portCache != null) {
			portCache.resetHorizontalSlots();
                }
        }

	/**
	 * Removes incoming edge.
	 */
        public void removeInEdge(HTBaseEdge edge) {
		super.removeInEdge(edge);
		if (portCache != null) {
			portCache.resetVerticalSlots();
                }
        }

        void addInSegment(HSegment segment) {
		if (inSegments == null) {
			inSegments = new ArrayList();
                }
		inSegments.add(segment);
        }

        void addOutSegment(HSegment segment) {
		if (outSegments == null) {
			outSegments = new ArrayList();
                }
		outSegments.add(segment);
        }

	/**
	 * Replace an existing outgoing segment by a new one.
	 */
	void replaceOutSegment(HSegment oldSegment, HSegment newSegment) {
		if (oldSegment == newSegment) {
			return;
                }
		if (outSegments == null) {
			return;
                }
		int i = outSegments.indexOf(oldSegment);
		// oldSegment must be in the list. indexOf returns -1 otherwise, and set then throws
		// IndexOutOfBoundsException.
		outSegments.set(i, newSegment);
	}

	/**
	 * Replace an existing ingoing segment by a new one.
	 */
	void replaceInSegment(HSegment oldSegment, HSegment newSegment) {
		if (oldSegment == newSegment) {
			return;
                }
		if (inSegments == null) {
			return;
                }
		int i = inSegments.indexOf(oldSegment);
		inSegments.set(i, newSegment);
	}

	// Filters segments out unless they belong to the graph.

	private HSegmentIterator filterOwnedSegments(HSegmentIterator it) {
		return new HSegmentFilterIterator(it) {
			protected boolean accept(HSegment segment) {
				// Ownership is compared by identity with this node's owner graph.
				return segment.getOwnerGraph() == HNode.this.getOwnerGraph();
			}
		};
	}

	/**
	 * Gets outgoing segments of the node.
	 */
	HSegmentIterator getOutSegments() {
		return new FromSegmentsIterator(this);
	}

	/**
	 * Get outgoing intergraph segments.
	 * If <code>ownedOnly</code> is <code>true</code> segments
	 * not belonging to the owner graph are not returned.
	 */
	HSegmentIterator getIntergraphOutSegments(boolean ownedOnly) {
		IFromSegmentsIterator it = new IFromSegmentsIterator(this);
		return (ownedOnly)? filterOwnedSegments(it) : it;
	}

	/**
	 * Gets outgoing segments among the segment list.
	 * If <code>ownedOnly</code> is <code>true</code> segments
	 * not belonging to the owner graph are not returned.
	 */
	HSegmentIterator getOutSegmentList(boolean ownedOnly) {
		final HSegmentIterator it;

		it = new HSegmentIterator() {
			// The count is taken when the iterator is created, so segments added later are not
			// visited. Despite its name, "index" holds the size, and "size" is the cursor.
			int index = (outSegments == null)? 0 : outSegments.size();
			int size = 0;

			public boolean hasNext() {
				return size < index;
			}

			public HSegment next() {
				return (HSegment) outSegments.get(size++);
			}
		};

		return (ownedOnly)? filterOwnedSegments(it) : it;
	}

	/**
	 * Gets all outgoing segments.
	 * @param fromEdges Include outgoing segments from edges.
	 * @param fromIntergraph Include outgoing intergraph segments.
	 * @param fromLists Include outgoing segments from lists.
	 * @param ownedOnly Report segments belonging to the graph only. 
	 */
	HSegmentIterator getOutSegmentsCombined(boolean fromEdges,
		boolean fromIntergraph, boolean fromLists, boolean ownedOnly) {
		HSegmentIterator it = null;

		// With all three flags false, the result is null.
		if (fromEdges) it = getOutSegments();
		if (fromIntergraph) {
			if (it == null) {
				it = getIntergraphOutSegments(ownedOnly);
			} else if (getIntergraphOutdegree() > 0) {
				// An empty intergraph part is skipped, but it is returned as is when no edge
				// iterator precedes it.
				it = new HSegmentCombineIterator(it,
					getIntergraphOutSegments(ownedOnly));
			}
		}
		if (fromLists) {
			if (it == null) {
				it = getOutSegmentList(ownedOnly);
			} else if (outSegments != null) {
				it = new HSegmentCombineIterator(it,
					getOutSegmentList(ownedOnly));
			}
		}
		return it;
	}

	// Gets back iterator on outgoing segments.

	private HSegmentIterator getBackOutSegments() {
		return new BackFromSegmentsIterator(this);
	}

	/**
	 * Gets incoming segments of the node.
	 */
	HSegmentIterator getInSegments() {
		return new ToSegmentsIterator(this);
	}

	/**
	 * Gets incoming intergraph segments.
 	 * If <code>ownedOnly</code> is <code>true</code> segments
	 * not belonging to the owner graph are not returned.
	 */
	HSegmentIterator getIntergraphInSegments(boolean ownedOnly) {
		IToSegmentsIterator it = new IToSegmentsIterator(this);
		return (ownedOnly)? filterOwnedSegments(it) : it;
	}

	/**
	 * Gets incoming segments among the segment list.
 	 * If <code>ownedOnly</code> is <code>true</code> segments
	 * not belonging to the owner graph are not returned.
	 */
	HSegmentIterator getInSegmentList(boolean ownedOnly) {
		final HSegmentIterator it;

		it = new HSegmentIterator() {
			// The size is captured at creation, as for the out-list iterator.
			int index = (inSegments == null)? 0 : inSegments.size();
			int size = 0;

			public boolean hasNext() {
				return size < index;
			}

			public HSegment next() {
				return (HSegment) inSegments.get(size++);
			}
		};

		return (ownedOnly)? filterOwnedSegments(it) : it;
	}

	/**
	 * Gets all incoming segments.
	 * @param fromEdges Include incoming segments from edges.
	 * @param fromIntergraph Include incoming intergraph segments.
	 * @param fromLists Include incoming segments from lists.
	 * @param ownedOnly Report segments belonging to the graph only. 
	 */
	HSegmentIterator getInSegmentsCombined(boolean fromEdges,
		boolean fromIntergraph, boolean fromLists, boolean ownedOnly) {
		HSegmentIterator it = null;

		if (fromEdges) it = getInSegments();
		if (fromIntergraph) {
			if (it == null) {
				it = getIntergraphInSegments(ownedOnly);
			} else if (getIntergraphIndegree() > 0) {
				it = new HSegmentCombineIterator(it,
					getIntergraphInSegments(ownedOnly));
			}
		}
		if (fromLists) {
			if (it == null) {
				it = getInSegmentList(ownedOnly);
			} else if (inSegments != null) {
				it = new HSegmentCombineIterator(it,
					getInSegmentList(ownedOnly));
			}
		}
		return it;
	}

	// Gets back iterator on incoming segments.

	private HSegmentIterator getBackInSegments() {
		return new BackToSegmentsIterator(this);
	}

	/**
	 * Gets adjacent segments of the node.
	 */
	HSegmentIterator getAdjSegments() {
		return new AdjSegmentsIterator(this);
	}

	/**
	 * Gets adjacent intergraph segments.
	 * If <code>ownedOnly</code> is <code>true</code> segments
	 * not belonging to the owner graph are not returned.
	 */
	HSegmentIterator getIntergraphAdjSegments(boolean ownedOnly) {
		IAdjSegmentsIterator it = new IAdjSegmentsIterator(this);
		return (ownedOnly)? filterOwnedSegments(it) : it;
	}

	/**
	 * Gets adjacent segments among segment lists.
	 * If <code>ownedOnly</code> is <code>true</code> segments
	 * not belonging to the owner graph are not returned.
	 */
	HSegmentIterator getAdjSegmentList(boolean ownedOnly) {
		return new HSegmentCombineIterator(
			getOutSegmentList(ownedOnly),
			getInSegmentList(ownedOnly));
	}

	/**
	 * Gets all adjacent segments.
	 * @param fromEdges Include adjacent segments from edges.
	 * @param fromIntergraph Include adjacent intergraph segments.
	 * @param fromLists Include adjacent segments from lists.
	 * @param ownedOnly Report segments belonging to the graph only. 
	 */
	HSegmentIterator getAdjSegmentsCombined(boolean fromEdges,
		boolean fromIntergraph, boolean fromLists, boolean ownedOnly) {
		HSegmentIterator it = null;

		if (fromEdges) it = getAdjSegments();
		if (fromIntergraph) {
			if (it == null) {
				it = getIntergraphAdjSegments(ownedOnly);
			} else {
				// Unlike the out/in variants, the adjacent variant always combines, even when a
				// part is empty.
				it = new HSegmentCombineIterator(it,
					getIntergraphAdjSegments(ownedOnly));
			}
		}
		if (fromLists) {
			if (it == null) {
				it = getAdjSegmentList(ownedOnly);
			} else {
				it = new HSegmentCombineIterator(it,
					getAdjSegmentList(ownedOnly));
			}
		}
		return it;
	}

	/**
	 * Gets the number of outgoing segments of the node.
	 */
	int getOutSegmentCount() {
		return _outdegree;
	}

	/**
	 * Gets the number of incoming segments of the node.
	 */
	int getInSegmentCount() {
		return _indegree;
	}

	/**
	 * Counts the outgoing segments.
	 * @param fromEdges Include outgoing segments from edges.
	 * @param fromIntergraph Include outgoing intergraph segments.
	 * @param fromLists Include outgoing segments from lists.
	 * @param ownedOnly Count segments belonging to the graph only. 
	 */
	int countOutSegments(boolean fromEdges,
		boolean fromIntergraph, boolean fromLists, boolean ownedOnly) {
		int count = 0;

		// ownedOnly filters only intergraph and list segments. Edge segments are always counted.
		if (fromEdges) count += getOutSegmentCount();
		if (fromIntergraph && getIntergraphOutdegree() > 0) {
			count += (ownedOnly)? countSegments(
				getIntergraphOutSegments(true)) :
				getIntergraphOutdegree();
		}
		if (fromLists && outSegments != null) {
			count += (ownedOnly)? countSegments(
				getOutSegmentList(ownedOnly)) :
				outSegments.size();
		}
		return count;
	}

	/**
	 * Counts the incoming segments.
	 * @param fromEdges Include incoming segments from edges.
	 * @param fromIntergraph Include incoming intergraph segments.
	 * @param fromLists Include incoming segments from lists.
	 * @param ownedOnly Count segments belonging to the graph only. 
	 */
	int countInSegments(boolean fromEdges,
		boolean fromIntergraph, boolean fromLists, boolean ownedOnly) {
		int count = 0;

		if (fromEdges) count += getInSegmentCount();
		if (fromIntergraph && getIntergraphIndegree() > 0) {
			count += (ownedOnly)? countSegments(
				getIntergraphInSegments(true)) :
				getIntergraphIndegree();
		}
		if (fromLists && inSegments != null) {
			count += (ownedOnly)? countSegments(
				getInSegmentList(ownedOnly)) :
				inSegments.size();
		}
		return count;
	}

	private int countSegments(HSegmentIterator it) {
		int count = 0;
		while (it.hasNext()) {
			++count;
			it.next();
		}
		return count;
	}

	/**
	 * Gets the first outgoing segment of the node.
	 */
	HSegment getFirstOutSegment() {
		return (HSegment) _firstOutEdge;
	}

	/**
	 * Gets the first incoming segment of the node.
	 */
	HSegment getFirstInSegment() {
		return (HSegment) _firstInEdge;
	}

	/**
	 * Gets the first intergraph outgoing segment of the node.
	 */
	HSegment getFirstIntergraphOutSegment() {
		return (HSegment) _firstIntergraphOutEdge;
	}

	/**
	 * Gets the first intergraph incoming segment of the node.
	 */
	HSegment getFirstIntergraphInSegment() {
		return (HSegment) _firstIntergraphInEdge;
	}

	/**
	 * Gets the segment opposite to the segment argument.
	 */
	HSegment getOppositeSegment(HSegment segment) {
		return (HSegment) getOppositeBaseEdge(segment);
	}

	/**
	 * Gets the intergraph segment opposite to the segment argument.
	 */
	HSegment getIntergraphOppositeSegment(HSegment segment) {
		return (HSegment) getIntergraphOppositeBaseEdge(segment);
	}

	/**
	 * Sorts outgoing segments.
	 */
	void sortOutSegments(HSegmentSort r) {
		buildSortedOutSegments();
		if (sortedOutSegments != null) {
			r.sort(sortedOutSegments);
		} else {
			// Without a cache the edge list itself is reordered by the sorter.
			sortOutEdges(r);
		}
	}

	/**
	 * Sorts incoming segments.
	 */
	void sortInSegments(HSegmentSort r) {
		buildSortedInSegments();
		if (sortedInSegments != null) {
			r.sort(sortedInSegments);
		} else {
			sortInEdges(r);
		}
	}

	/**
	 * Gets iterator onto sorted outgoing segments.
	 */
	HSegmentIterator getSortedOutSegments() {
		HSegmentIterator it;

		if (sortedOutSegments != null) {
			it = new HSegmentIterator() {
				int index = 0;
				int size = sortedOutSegments.length;

				public boolean hasNext() {
					return index < size;
				}

				public HSegment next() {
					return sortedOutSegments[index++];
				}
			};
		} else {
			it = getOutSegments();
		}
		return it;
	}

	/**
	 * Gets iterator onto sorted incoming segments.
	 */
	HSegmentIterator getSortedInSegments() {
		HSegmentIterator it;

		if (sortedInSegments != null) {
			it = new HSegmentIterator() {
				int index = 0;
				int size = sortedInSegments.length;

				public boolean hasNext() {
					return index < size;
				}

				public HSegment next() {
					return sortedInSegments[index++];
				}
			};
		} else {
			it = getInSegments();
		}
		return it;
	}

	/**
	 * Gets an iterator onto all segments in whatever sort.
	 */
	HSegmentIterator getAllSegments() {
		return new HSegmentCombineIterator(
			getSortedOutSegments(), getSortedInSegments());
	}

	/**
	 * Gets reverse iterator onto sorted outgoing segments.
	 */
	HSegmentIterator getReverseOutSegments() {
		HSegmentIterator it;

		if (sortedOutSegments != null) {
			it = new HSegmentIterator() {
				int index = sortedOutSegments.length - 1;

				public boolean hasNext() {
					return index >= 0;
				}

				public HSegment next() {
					return sortedOutSegments[index--];
				}
			};
		} else {
			it = getBackOutSegments();
		}
		return it;
	}

	/**
	 * Gets reverse iterator onto sorted incoming segments.
	 */
	HSegmentIterator getReverseInSegments() {
		HSegmentIterator it;

		if (sortedInSegments != null) {
			it = new HSegmentIterator() {
				int index = sortedInSegments.length - 1;

				public boolean hasNext() {
					return index >= 0;
				}

				public HSegment next() {
					return sortedInSegments[index--];
				}
			};
		} else {
			it = getBackInSegments();
		}
		return it;
	}

	/**
	 * Fill up the cache of the outgoing segments.
	 * The cache is built if there is one or more intergraph out-segment.
	 * Otherwise the out-segment iterator runs over the non-intergraph
	 * out-segments only.
	 */
	void buildSortedOutSegments() {
		// Once built, the cache is never rebuilt here. Edges added later are missing from it, and
		// only replaceSortedOutSegment alters it.
		if (sortedOutSegments != null) {
			return;
                }
		// No cache is built without intergraph out-segments. The sorted iterators then fall back
		// to plain edge order, and sorting acts on the edge list itself.
		if (getIntergraphOutdegree() == 0) {
			return;
                }

		// The size counts edge and intergraph segments without the owned filter, which matches the
		// iterator below, so every slot is filled.
		sortedOutSegments = new HSegment[countOutSegments(true, true, false, false)];

		int index = 0;
                HSegmentIterator it;
                HSegment segment;

		it = getOutSegmentsCombined(true, true, false, false);
		while (it.hasNext()) {
			segment = (HSegment) it.next();
			sortedOutSegments[index++] = segment;
                }
	}

	/**
	 * Fill up the cache of the incoming segments.
	 * The cache is built if there is one or more intergraph in-segment.
	 * Otherwise the in-segment iterator runs over the non-intergraph
	 * in-segments only.
	 */
	void buildSortedInSegments() {
		// The same rule applies to the in-cache: it is built once and only when intergraph
		// in-segments exist.
		if (sortedInSegments != null) {
			return;
                }
		if (getIntergraphIndegree() == 0) {
			return;
                }

		sortedInSegments = new HSegment[countInSegments(true, true, false, false)];

		int index = 0;
		HSegmentIterator it;
		HSegment segment;

		it = getInSegmentsCombined(true, true, false, false);
		while (it.hasNext()) {
			segment = (HSegment) it.next();
			sortedInSegments[index++] = segment;
                }
	}

	/**
	 * Substitutes the outgoing segment with a new one.
	 */
	void replaceSortedOutSegment(HSegment oldSegment, HSegment newSegment) {
		if (sortedOutSegments == null) {
			return;
                }

		int index;
		int size = sortedOutSegments.length;
                
		for (index = 0; index < size; index++) {
			// Only the first occurrence is replaced. The call does nothing when the cache is
			// absent or the segment is not found.
			if (sortedOutSegments[index] == oldSegment) {
                                sortedOutSegments[index] = newSegment;
				break;
                        }
                }
        }

	/**
	 * Substitutes the incoming segment with a new one.
	 */
	void replaceSortedInSegment(HSegment oldSegment, HSegment newSegment) {
		if (sortedInSegments == null) {
			return;
                }

		int index;
		int size = sortedInSegments.length;
                
		for (index = 0; index < size; index++) {
			if (sortedInSegments[index] == oldSegment) {
                                sortedInSegments[index] = newSegment;
				break;
                        }
                }
        }

	/**
	 * Aligns the node to the weighted average of the source sort keys
	 * of the in-segments. The average is taken as the offset of the node
	 * in the cross-dimension.
	 * @param combined Whether to align with regard to all segments.
	 * @param width Scale of the position-based tie breaker.
	 */
	void alignToWeightedStart(boolean combined, int width) {
		HSegmentIterator it;
		HSegment segment;

		double weightSum = 0.0;
		double offsetNumerator = 0.0;
		float zeroWeightOffset = 0f;

		if (width > 0) {
			// This seeds the numerator with a tiny term that grows with the current position, so
			// nodes with equal averages keep their present order. Example: position 3 and width
			// 100 add 3e-7 before dividing by the weight sum. With width 0 or less there is no tie
			// breaker, and when all weights are zero the term is discarded.
			offsetNumerator = 0.00001 * getPositionInLevel() / width;
                }

		if (combined) {
			it = getInSegmentsCombined(true, true, true, false);
		} else {
			it = getInSegments();
                }
            
		while (it.hasNext()) {
			segment = (HSegment) it.next();

			double weight = segment.getWeight();
			double offset = segment.getSourceSortKey();

			// If every segment has weight zero, the offset falls back to the key of the last
			// zero-weight segment seen. With no segments at all it is 0.
			if (weight == 0.0) {
				zeroWeightOffset = (float) offset;
                        }

			weightSum += weight;
			offsetNumerator += weight * offset;
                }

		if (weightSum != 0.0) {
			setOffset((float) (offsetNumerator / weightSum));
		} else {
			setOffset(zeroWeightOffset);
                }
	}

	/**
	 * Aligns the node to the weighted average of the target sort keys
	 * of the out-segments. The average is taken as the offset of the node
	 * in the cross-dimension.
	 * @param combined Whether to align with regard to all segments.
	 * @param width Scale of the position-based tie breaker.
	 */
	void alignToWeightedEnd(boolean combined, int width) {
		HSegmentIterator it;
		HSegment segment;

		double weightSum = 0.0;
		double offsetNumerator = 0.0;
		float zeroWeightOffset = 0f;

		if (width > 0) {
			offsetNumerator = 0.00001 * getPositionInLevel() / width;
                }

		if (combined) {
			it = getOutSegmentsCombined(true, true, true, false);
		} else {
			it = getOutSegments();
                }
            
		while (it.hasNext()) {
			segment = (HSegment) it.next();

			double weight = segment.getWeight();
			double offset = segment.getTargetSortKey();

			// Same fallback as in alignToWeightedStart: with all weights zero, the last
			// zero-weight segment's key wins, and with no segments the offset is 0.
			if (weight == 0.0) {
				zeroWeightOffset = (float) offset;
                        }

			weightSum += weight;
			offsetNumerator += weight * offset;
                }

		if (weightSum != 0.0) {
			setOffset((float) (offsetNumerator / weightSum));
		} else {
			setOffset(zeroWeightOffset);
                }
 	}

	/**
	 * Aligns the node to the source sort keys of its in-segments,
	 * weighted by the type of the segment ends.
	 */
	void alignByTypeStart(boolean combined) {
		HSegmentIterator it;
		HSegment segment;
		double weight;
		double sort;

		double weightSum = 0.0;
		double offsetNumerator = 0.0;

		if (combined) {
			it = getInSegmentsCombined(true, true, true, false);
		} else {
			it = getInSegments();
                }
            
		while (it.hasNext()) {
			segment = (HSegment) it.next();

			int side = segment.getSourceSide();

                        // Segments leaving at sides 1 and 3 dominate the average.
			if (side == 3 || side == 1) {
				weight = 1000;
			} else {
				if (segment.getSourceSlotIndex() != -1) {
					weight = 50;
				} else if (segment.isSourceAligned()) {
					weight = 50;
				} else {
					// The tiny weight keeps weightSum above zero whenever at least one segment
					// exists, so setOffset(0) is reached only for a node without in-segments.
					// Example: keys 10 at side 1 and 0 for a free end give (1000*10 +
					// 0.00001*0)/1000.00001, about 10.
					weight = 0.00001;
                                }
                        }
			sort = segment.getSourceSortKey();
                
			weightSum += weight;
			offsetNumerator += weight * sort;
                }

		if (weightSum != 0.0) {
			setOffset((float) (offsetNumerator / weightSum));
		} else {
			setOffset(0);
                }
	}

	/**
	 * Aligns the node to the target sort keys of its out-segments,
	 * weighted by the type of the segment ends.
	 */
	void alignByTypeEnd(boolean combined) {
		HSegmentIterator it;
		HSegment segment;
		double weight;
		double sort;

		double weightSum = 0.0;
		double offsetNumerator = 0.0;

		if (combined) {
			it = getOutSegmentsCombined(true, true, true, false);
		} else {
			it = getOutSegments();
                }
            
		while (it.hasNext()) {
			segment = (HSegment) it.next();

			int side = segment.getTargetSide();

                        // Segments entering at sides 1 and 3 dominate the average.
			if (side == 3 || side == 1) {
				weight = 1000;
			} else {
				if (segment.getTargetSlotIndex() != -1) {
					weight = 50;
				} else if (segment.isTargetAligned()) {
					weight = 50;
				} else {
					// As on the start side, the tiny weight keeps the sum non-zero whenever there
					// is an out-segment.
					weight = 0.00001;
                                }
                        }
			sort = segment.getTargetSortKey();
                
			weightSum += weight;
			offsetNumerator += weight * sort;
                }

		if (weightSum != 0.0) {
			setOffset((float) (offsetNumerator / weightSum));
		} else {
			setOffset(0);
                }
	}

	/**
	 * Gets the median of the source sorting keys and
	 * applies to the offset.
	 */
	void alignToMedianStart(double factor) {
		HSegment segment;
		double median;
		HSegmentIterator it;
		// Only edge segments are counted and iterated here, never intergraph or list segments, so
		// the array size matches the iterator.
		int degree = getInSegmentCount();

		switch (degree) {
		case 0:
			median = 0.0;
			break;
		case 1:
			median = getFirstInSegment().getSourceSortKey();
			break;
		case 2:
			{
				segment = getFirstInSegment();
				double left = segment.getSourceSortKey();
				double right = segment.getNextInSegment().getSourceSortKey();

				// With exactly two keys the smaller one is taken, not their mean.
				if (left < right) {
					median = left;
				} else {
					median = right;
                                }
				break;
			}
		default:
			double [] keys = new double[degree];
			it = getInSegments();
			int index = 0;
			while (it.hasNext()) {
				segment = (HSegment) it.next();
				keys[index++] = segment.getSourceSortKey();
                        }
			Arrays.sort(keys);
			// For three or more keys this is the middle element, or the upper of the two middles
			// for an even count. Examples: [1,5,9] gives 5, and [1,2,3,4] gives 3.
			median = keys[degree / 2];
			break;
                }
		// The median is added to the current offset rather than replacing it. Example: offset 2,
		// factor 0.5 and median 8 give 6.
		setOffset((float) (getOffset() + factor * median));
	}

	/**
	 * Gets the median of the target sorting keys and
	 * applies to the offset.
	 */
	void alignToMedianEnd(double factor) {
		HSegment segment;
		double median;
		HSegmentIterator it;
		int degree = getOutSegmentCount();
                int index;

		switch (degree) {
		case 0:
			median = 0.0;
			break;
		case 1:
			median = getFirstOutSegment().getTargetSortKey();
			break;
		case 2:
			segment = getFirstOutSegment();
			double left = segment.getTargetSortKey();
			double right = segment.getNextOutSegment().getTargetSortKey();

			if (left < right) {
				median = left;
			} else {
				median = right;
                        }
			break;
		default:
			double [] keys = new double[degree];
			it = getOutSegments();
			index = 0;
			while (it.hasNext()) {
				segment = (HSegment) it.next();
				keys[index++] = segment.getTargetSortKey();
                        }
			Arrays.sort(keys);
			median = keys[degree / 2];
			break;
                }
		// The median is accumulated into the existing offset, as in alignToMedianStart.
		setOffset((float) (getOffset() + factor * median));
	}

	/**
	 * Compute the offset of the node in the minor-direction based
	 * on the centers of the source nodes of its in-segments.
	 * @param axis major axis
	 * @param weightFactor weight factor of the neighbor position
	 * @param forceFactor stickiness of the node to the desired position
	 * @param threshold distance below which the force factor is ignored
	 * @param combined Whether to iterate over all segments.
	 */
	float computeCoordinateFromOutNeighbors(int axis, float weightFactor, float forceFactor, float threshold, boolean combined) {
		if (isFixed(axis)) {
			setMinOffset(0);
			// A fixed coordinate reports a zero move so callers leave the node in place.
			return 0f;
                }

		float total = 0f;
		float offset = 0f;
		HNode opposite;

		float position = getCenter(axis);
		float weight = getWeight();
		HGraph graph = getOwnerGraph();
                HSegmentIterator it;
                HSegment segment;
                float segmentWeight;
                float targetPosition;

		if (combined) {
			it = getInSegmentsCombined(true, true, true, true);
		} else {
			it = getInSegments();
                }
            
		while (it.hasNext()) {
			segment = (HSegment) it.next();

			segmentWeight = segment.getWeight();

			// Neighbors without a visible node add neither weight nor position. If none remain,
			// total stays 0 and the fallback branches below apply.
			opposite = graph.getVisibleNode(segment.getSourceNode());
			if (opposite == null) {
				continue;
                        }

			total += segmentWeight;
			offset += segmentWeight * opposite.getCenter(axis);
                }

		float minOffset;

		if (total != 0f) {
			targetPosition = offset / total;

			// Without a preferred position the node simply moves toward the weighted neighbor
			// average.
			if (weight == Float.MAX_VALUE) {
				minOffset = targetPosition - position;
			} else {

				// Example with position 50, neighbor average 100 and preferred 90: threshold 20
				// gives diff 10, so the move is 50. With preferred 40, weightFactor 0.5 and
				// forceFactor 0.5, diff is 60 and the move is 0.5*50 + 0.5*(-10) = 20.
				float diff = targetPosition > weight ?
					targetPosition - weight : weight - targetPosition;

				// If the neighbor position is close to the preferred position
				// use it directly instead of the weighted value.
				if (diff < threshold) {
					minOffset = (targetPosition - position);
				} else {
					minOffset = weightFactor * (targetPosition - position) +
						forceFactor * (weight - position);
                                }
                        }

		} else if (weight != Float.MAX_VALUE && forceFactor != 0f) {
			minOffset = weight - position;
		} else {
			// MAX_VALUE is stored and returned as "no constraint". It occurs when no neighbor
			// counts and there is no preferred position or no force.
			minOffset = Float.MAX_VALUE;
                }

		setMinOffset(minOffset);

		return minOffset;
	}

	/**
	 * Compute the offset of the node in the minor-direction based
	 * on the centers of the target nodes of its out-segments.
	 * @param axis major axis
	 * @param weightFactor weight factor of the neighbor position
	 * @param forceFactor stickiness of the node to the desired position
	 * @param threshold distance below which the force factor is ignored
	 * @param combined Whether to iterate over all segments.
	 */
	float computeCoordinateFromInNeighbors(int axis, float weightFactor, float forceFactor, float threshold, boolean combined) {
		float total = 0f;
		float offset = 0f;
		HNode opposite;

                if (isFixed(axis)) {
			setMinOffset(0);
			return 0f;
                }

		float position = getCenter(axis);
		float weight = getWeight();
		HGraph graph = getOwnerGraph();
                HSegmentIterator it;
                HSegment segment;
                float segmentWeight;
                float targetPosition;

		if (combined) {
			it = getOutSegmentsCombined(true, true, true, true);
		} else {
			it = getOutSegments();
                }
            
		while (it.hasNext()) {
			segment = (HSegment) it.next();

			segmentWeight = segment.getWeight();

			opposite = graph.getVisibleNode(segment.getTargetNode());
			if (opposite == null) {
				continue;
                        }

			total += segmentWeight;
			offset += segmentWeight * opposite.getCenter(axis);
                }

		float minOffset;

		if (total != 0f) {
			targetPosition = offset / total;

			if (weight == Float.MAX_VALUE) {
				minOffset = targetPosition - position;
			} else {

				float diff = targetPosition > weight ?
					targetPosition - weight : weight - targetPosition;

				// If the neighbor position is close to the preferred position
				// use it directly instead of the weighted value.
				if (diff < threshold) {
					minOffset = (targetPosition - position);
				} else {
					minOffset = weightFactor * (targetPosition - position) +
						forceFactor * (weight - position);
                                }
                        }

		} else if (weight != Float.MAX_VALUE && forceFactor != 0f) {
			minOffset = weight - position;
		} else {
			// MAX_VALUE again signals "no constraint" to the caller.
			minOffset = Float.MAX_VALUE;
                }

		setMinOffset(minOffset);

		return minOffset;
	}

	/**
	 * Compute the offset of the node in the minor-direction based
	 * on the offset the neighbors.
	 * The out-segments are used if the node has exactly one in-segment
	 * and more than one out-segment, otherwise the in-segments.
	 * @param axis major axis
	 * @param weightFactor weight factor of the neighbor position
	 * @param forceFactor stickiness of the node to the desired position
	 * @param threshold distance below which the force factor is ignored
	 * @param combined Whether to iterate over all segments.
	 */
	float computeCoordinate(int axis, float weightFactor, float forceFactor, float threshold, boolean combined) {
		boolean upstream = false;

		if (combined) {
			if (countInSegments(true, true, true, true) == 1
				&& countOutSegments(true, true, true, true) > 1) {
				upstream = true;
			}
		} else if (getInSegmentCount() == 1
			&& getOutSegmentCount() > 1) {
			upstream = true;
                }
		
		if (upstream) {
			return computeCoordinateFromInNeighbors(axis, weightFactor, forceFactor, threshold, combined);
		}
		return computeCoordinateFromOutNeighbors(axis, weightFactor, forceFactor, threshold, combined);
	}

	/**
	 * Compute the offset of the node in the minor-direction based
	 * on the offset the neighbors.
	 * The in-segments are used if the node has exactly one out-segment
	 * and more than one in-segment, otherwise the out-segments.
	 * @param axis major axis
	 * @param weightFactor weight factor of the neighbor position
	 * @param forceFactor stickiness of the node to the desired position
	 * @param threshold distance below which the force factor is ignored
	 * @param combined Whether to iterate over all segments.
	 */
	float computeCoordinateReversed(int axis, float weightFactor, float forceFactor, float threshold, boolean combined) {
		boolean downstream = false;

		if (combined) {
			if (countOutSegments(true, true, true, true) == 1
				&& countInSegments(true, true, true, true) > 1) {
				downstream = true;
			}
		} else if (getOutSegmentCount() == 1
			&& getInSegmentCount() > 1) {
			downstream = true;
                }
		
		if (downstream) {
			return computeCoordinateFromOutNeighbors(axis, weightFactor, forceFactor, threshold, combined);
		}
		return computeCoordinateFromInNeighbors(axis, weightFactor, forceFactor, threshold, combined);
	}

	/**
	 * Translate the node position by a relative offset.
	 */
	void moveBy(float dx, float dy, boolean propagate) {
		// Do nothing if the coordinates of the node
		// have not been computed yet.
		if (isPositionInvalid()) {
			return;
                }

		HGraph subGraph;
		coords[0] += dx;
		coords[1] += dy;
		subGraph = getRepresentationGraph();
		if (subGraph != null) {
			// The nested graph is shifted by the same delta so its content moves with the node.
			subGraph.addOffset(0, dx);
			subGraph.addOffset(1, dy);
                }

		if (propagate && !hasLink()) {
			HashSet visitedLinks = new HashSet();
			HLink link;

			HSegmentIterator it = getAdjSegmentsCombined(true, true, false, false);
			while (it.hasNext()) {
				link = it.next().getLink();

				// A self-loop shows up twice among the adjacent segments, once as out and once as
				// in. The set makes it handled once, and that single pass shifts both its start
				// and its end because both ends are this node.
				if (link.getSourceNode() == link.getTargetNode()) {
					if (visitedLinks.contains(link)) {
						continue;
                                        }
					visitedLinks.add(link);
                                }

				if (link.getSourceNode() == this) {
					link.addStartOffset(dx, dy);
                                }
				if (link.getTargetNode() == this) {
					link.addEndOffset(dx, dy);
                                }
                        }
                }
        }

	/**
	 * Reflect the position with regard to an axis.
	 */
	void mirror(int axis, boolean propagate) {
		// Do nothing if the coordinates of the node
		// have not been computed yet.
		if (isPositionInvalid()) {
			return;
                }

		// The occupied interval [c, c+size] mirrors to [-c-size, -c], and its lower end becomes
		// the new leading corner. Example: coordinate 10 and size 4 cover [10,14], which mirrors
		// to [-14,-10], so the coordinate becomes -14.
		coords[axis] = -coords[axis] - sizes[axis];

		HGraph subGraph;
		HLink link;

		// Mirror link label side for the new direction.
		LabelingUtil.setLabelSide(getLabelIterator(), axis);

		if (axis == getOwnerGraph().getOppositeMarginMode()) {
			if (weight != Float.MAX_VALUE) {
				// The weight holds a center coordinate along the opposite margin mode (set in
				// setBounds), so it flips sign with that axis. Float.MAX_VALUE marks "no preferred
				// position" and must stay unchanged.
				weight = -weight;
                        }
                }

		subGraph = getRepresentationGraph();

		if (subGraph != null) {
			 // The nested graph is mirrored and its offset negated so its content follows the
			 // flipped node.
			 subGraph.alignToAxis(axis);
			 subGraph.negateOffset(axis);
                }

		// Mirror the outer bounds.
		if (outerBounds != null) {
			// The outer bounds are offsets from the node's own leading corner, so they are
			// reflected inside the node box. Example: size 100, offset 10 and outer width 20 give
			// a new offset of 100-10-20 = 70.
			outerBounds[axis] = getSize(axis) - outerBounds[axis] - outerBounds[axis + 2];
                }

		if (propagate && !hasLink()) {
			HashSet visitedLinks = new HashSet();

			HSegmentIterator it = getAdjSegmentsCombined(true, true, false, false);

			while (it.hasNext()) {
				link = it.next().getLink();
                                
				// Self-loops are processed once; otherwise each end offset would be negated twice
				// and restored.
				if (link.getSourceNode() == link.getTargetNode()) {
					if (visitedLinks.contains(link)) {
						continue;
                                        }
					visitedLinks.add(link);
                                }

				if (link.getSourceNode() == this) {
					link.negateStartOffset(axis);
                                }
				if (link.getTargetNode() == this) {
					link.negateEndOffset(axis);
                                }
                        }
                }
        }

	/**
	 * Gets whether the node represents a link.
	 */
	boolean hasLink() {
		return link != null;
	}

	/**
	 * Gets the link represented by this node, or null.
	 */
	HLink getLink() {
                return link;
        }

	/**
	 * Gets the graph owning the node.
	 */
	public HGraph getOwnerGraph() {
		return (HGraph) getOwner();
        }

        void setCoordinate(int dimension, float coord) {
                HGraph subGraph = getRepresentationGraph();
                if (subGraph != null) {
                        // The nested graph is moved by the delta from the old coordinate, so this
                        // must run before the coordinate is overwritten.
                        subGraph.addOffset(dimension, (coord - coords[dimension]));
                }                
		coords[dimension] = coord;
        }

	/**
	 * Moves node to a position and updates the connectors
	 * of all of the adjacent segments.
	 * Updates the subgraph coordinates.
        */
        void moveCoordinate(int dimension, float coord) {
                CalcConnectors calcConn = getOwnerGraph().getConnectors();

		int segmentStyle = getOwnerGraph().getSegmentStyle();

		// Opposite margin mode serves to decide whether to move link ends.
		int oppositeMode = getOwnerGraph().getOppositeMarginMode();

		// Compute offset.
		float offset = coord - coords[dimension];

		// Move the node.
		HGraph subGraph = getRepresentationGraph();
                if (subGraph != null) {
                        subGraph.addOffset(dimension, offset);
                }                
		// The coordinate is updated only after the delta and the subgraph shift have been taken
		// from the old value.
		coords[dimension] = coord;

		if (!hasLink()) {

			/*
			 * Translate out-segments.
			 */
			HSegmentIterator out_it =
                                getOutSegmentsCombined(true, true, false, false);
			HSegment segment;

			while (out_it.hasNext()) {
				segment = (HSegment) out_it.next();
				// For segment style 100, connectors are recomputed by clipping at both nodes.
				// Otherwise the stored end points are translated by the same offset as the node.
				if (!hasPortNodes() && segmentStyle == 100
					&& !segment.getLink().isOrthogonal()) {
					HLink link = segment.getLink();

					// Recompute for the current node.
					calcConn.calcClippedConnectorAtNode(link, this);

					// Recompute for the other node unless it is a link node or has port nodes.
					HNode opposite = (HNode) segment.getOppositeNode(this);
					if (!(opposite.hasLink() || opposite.hasPortNodes())) {
						calcConn.calcClippedConnectorAtNode(link, opposite);
                                        }
				} else {
					float end = segment.getSourceEndCoordinate(dimension);
					segment.getSourceEndPoints()[dimension] = end + offset;
                                        
					// The link's own source coordinate is shifted only when moving along the
					// opposite margin mode.
					if (dimension == oppositeMode) {
						end = segment.getLinkSourceCoordinate(oppositeMode);
						segment.setLinkSourceCoordinate(end + offset);
                                        }
                                }
                        }

			/*
			 * Translate in-segments.
			 */

			HSegmentIterator in_it =
                                getInSegmentsCombined(true, true, false, false);

			while (in_it.hasNext()) {
				segment = (HSegment) in_it.next();
				if (!hasPortNodes() && segmentStyle == 100
					&& !segment.getLink().isOrthogonal()) {
					HLink link = segment.getLink();

					// Recompute for the current node.
					calcConn.calcClippedConnectorAtNode(link, this);

					// Recompute for the other node unless it is a link node or has port nodes.
					HNode opposite = (HNode) segment.getOppositeNode(this);
					if (!(opposite.hasLink()
						|| opposite.hasPortNodes())) {
						calcConn.calcClippedConnectorAtNode(link, opposite);
                                        }
				} else {
					float end = segment.getTargetEndCoordinate(dimension);
					segment.getTargetEndPoints()[dimension] = end + offset;
                                        
					if (dimension == oppositeMode) {
						end = segment.getLinkTargetCoordinate(oppositeMode);
						segment.setLinkTargetCoordinate(end + offset);
                                        }
                                }
                        }

		} else if (segmentStyle == 100) {

			// Recompute the connectors at the opposite nodes.
			HNode opposite;
			HSegment segment;
                        HSegmentIterator it =
                                getAdjSegmentsCombined(true, true, false, false);
			while (it.hasNext()) {
				segment = (HSegment) it.next();
				opposite = (HNode) segment.getOppositeNode(this);

				if (!(opposite.hasLink() || opposite.hasPortNodes())
					&& !segment.getLink().isOrthogonal()) {
	                                opposite.getOwnerGraph().getConnectors().
                                                calcClippedConnectorAtNode(
                                                        segment.getLink(), opposite);
                                }
                        }
                }
	}

        void translateCoordinate(int dimension, float offset) {
                coords[dimension] += offset;
		HGraph subGraph = getRepresentationGraph();
		if (subGraph != null) {
			subGraph.addOffset(dimension, offset);
                }                
        }

        float getCoordinate(int dimension) {
                return coords[dimension];
        }
        
        float [] getCoordinates() {
            return coords;
        }

        float getCenter(int dimension) {
                // Example: coordinate 10 and size 4 give a center of 12.
                return coords[dimension] + 0.5f * sizes[dimension];
        }

        void setCenter(int dimension, float center) {
                setCoordinate(dimension, center - 0.5f * sizes[dimension]);
        }

        float getX() {
                return coords[0];
        }

        float getY() {
                return coords[1];
        }

        void setSize(int dimension, float size) {
                sizes[dimension] = size;
        }

        float getSize(int dimension) {
                return sizes[dimension];
        }

        float getWidth() {
                return sizes[0];
        }

        float getHeight() {
                return sizes[1];
        }

	/**
	 * Relative offset of the inner bounds with regard to the leading corner.
	 */
	float getInnerMargin(int dimension) {
                if (innerBounds == null) {
			return 0f;
                }
		return innerBounds[dimension];
        }

	/**
	 * Gets the leading corner coordinate of the inner bounds.
	 */
	float getInnerPosition(int dimension) {
                if (innerBounds == null) {
			return coords[dimension];
                }
		return coords[dimension] + innerBounds[dimension];
        }

	/**
	 * Gets the dimension of the inner bounds.
	 */
	float getInnerSize(int dimension) {
		if (innerBounds == null) {
			return getSize(dimension);
                }
		return innerBounds[2 + dimension];
	}

	float getInnerCenter(int dimension) {
		return getInnerPosition(dimension) + 0.5f * getInnerSize(dimension);
	}

	float getOuterMargin(int dimension) {
                if (outerBounds == null) {
			return 0f;
                }
		return outerBounds[dimension];
        }

	float getOuterLength(int dimension) {
                if (outerBounds == null) {
			return 0f;
                }
		// The outer length is the size minus the outer width and the outer offset. Example: size
		// 100, offset 10 and width 20 give 70.
		return getSize(dimension)
			- outerBounds[dimension + 2]
			- outerBounds[dimension];
        }

	float getOuterSize(int dimension) {
		if (outerBounds == null) {
			return getSize(dimension);
                }
		return outerBounds[2 + dimension];
	}

	void setBounds(IlvRect pos, IlvRect inner, IlvRect outer) {
		// The arrays are allocated only when the bounds differ from pos, and otherwise keep their
		// earlier value (null at start). Entries are offsets from the corner of pos plus width and
		// height. Example: pos (10,20) and inner (12,25,6,8) give {2,5,6,8}.
		if (!inner.equals(pos)) {
			innerBounds = new float[4];
			innerBounds[0] = inner.x - pos.x;
			innerBounds[1] = inner.y - pos.y;
			innerBounds[2] = inner.width;
			innerBounds[3] = inner.height;
		}
		if (!outer.equals(pos)) {
			outerBounds = new float[4];
			outerBounds[0] = outer.x - pos.x;
			outerBounds[1] = outer.y - pos.y;
			outerBounds[2] = outer.width;
			outerBounds[3] = outer.height;
		}
		setExtent(pos);
		// A negative width is normalized to a positive size with the corner moved back. Example: x
		// 50 and width -20 give coordinate 30 and size 20.
		if (pos.width >= 0) {
			coords[0] = pos.x;
			sizes[0] = pos.width;
		} else {
			coords[0] = pos.x + pos.width;
			sizes[0] = -pos.width;
		}
		if (pos.height >= 0) {
			coords[1] = pos.y;
			sizes[1] = pos.height;
		} else {
			coords[1] = pos.y + pos.height;
			sizes[1] = -pos.height;
		}

		getOwnerGraph().getMarginMode();
		// The center along the opposite margin mode becomes the preferred position. markDirty and
		// resetWeight clear it back to MAX_VALUE.
		weight = getCenter(getOwnerGraph().getOppositeMarginMode());
	}

	/**
	 * Marks the node as moved and resets its weight.
	 */
	void markDirty() {
		dirty = true;
		resetWeight();
	}

	/**
	 * Whether the node has been marked as moved.
	 */
	boolean isDirty() {
		return dirty;
	}

	/**
	 * Fixes a coordinate.
	 */
	void markFixed(int dimension) {
		fixed[dimension] = true;
	}

	/**
	 * Whether a coordinate is fixed.
	 */
	boolean isFixed(int dimension) {
		return fixed[dimension];
	}

	/**
	 * Gets the weighted position.
	 */
	float getWeight() {
		return weight;
	}

	/**
	 * Gets the extent of the node in the major direction.
	 */
	float getExtent() {
		return extent;
        }

	/**
	 * Sets the extent of the node from the given bounds.
	 */
        void setExtent(IlvRect bounds) {
		// A null bounds argument leaves the extent unchanged.
		if (bounds == null) {
			return;
                }
		if (getOwnerGraph().getMarginAxis() == 0) {
			extent = bounds.width;
		} else {
			extent = bounds.height;
                }
	}

	/**
	 * Resets the weight of the node to the ~infinite value.
	 */
	void resetWeight() {
		weight = Float.MAX_VALUE;
	}

	/**
	 * Resets the node coordinates to ~(inf, inf).
	 * This is used for nodes, whose coordinates are to
	 * be resolved later.
	 */
	void invalidatePosition() {
		// Both coordinates must be set to MAX_VALUE. isPositionInvalid requires both, so a later
		// setCoordinate on either axis makes the position count as valid again.
		coords[0] = Float.MAX_VALUE;
		coords[1] = Float.MAX_VALUE;
        }

	/**
	 * Whether the coordinates of the node have not been
	 * determined yet.
	 */
	boolean isPositionInvalid() {
		// A node with only one coordinate equal to MAX_VALUE is treated as placed.
		return coords[0] == Float.MAX_VALUE
			&& coords[1] == Float.MAX_VALUE;
        }

	/**
	 * Computes a coordinate for a node without a valid position
	 * from the ends of the adjacent segment chains.
	 */
	float computeOptimalCoordinate(int axis) {

		if (!isPositionInvalid()) {
			return getCoordinate(axis);
                }

		HNode next;
		HNode prev;

		float next_coord;
		float prev_coord;

		HSegment first_segment;
		HSegment next_segment;
		HSegment prev_segment;

		// Out, intergraph-out, in and intergraph-in segments are tried in that order. The node
		// must have at least one of them.
		next_segment = getFirstOutSegment();
		if (next_segment == null) {
			next_segment = getFirstIntergraphOutSegment();
                }
		if (next_segment == null) {
			next_segment = getFirstInSegment();
                }
		if (next_segment == null) {
			next_segment = getFirstIntergraphInSegment();
                }

		if (next_segment.getSourceNode() == this) {
			next = (HNode) next_segment.getTargetNode();
		} else {
			next = (HNode) next_segment.getSourceNode();
                }

		first_segment = next_segment;

		// Nodes still without a position are passed through by following the intergraph opposite
		// segment until a placed node is reached.
		while (next.isPositionInvalid()) {
			next_segment = next.getIntergraphOppositeSegment(next_segment);
			next = (HNode) next_segment.getOppositeNode(next);
                }

		if (next_segment.getSourceNode() == next) {
			next_coord = next_segment.getSourceEndCoordinate(axis);
		} else {
			next_coord = next_segment.getTargetEndCoordinate(axis);
                }

		next_coord = getOwnerGraph().accumulateOffset(next, next_coord, axis);

		prev_segment = getIntergraphOppositeSegment(first_segment);

		// Without a segment on the other side, the single placed end is used.
		if (prev_segment == null) {
			return next_coord;
                }
		
		if (prev_segment.getSourceNode() == this) {
			prev = (HNode) prev_segment.getTargetNode();
		} else {
			prev = (HNode) prev_segment.getSourceNode();
                }

		while (prev.isPositionInvalid()) {
			prev_segment = prev.getIntergraphOppositeSegment(prev_segment);
			prev = (HNode) prev_segment.getOppositeNode(prev);
                }

		if (prev_segment.getSourceNode() == prev) {
			prev_coord = prev_segment.getSourceEndCoordinate(axis);
		} else {
			prev_coord = prev_segment.getTargetEndCoordinate(axis);
                }

		prev_coord = getOwnerGraph().accumulateOffset(prev, prev_coord, axis);
		
		// The result is the midpoint of the two placed ends. Example: ends at 40 and 60 give 50.
		return 0.5f * (next_coord + prev_coord);
	}

	/**
	 * Sets the swim lane containing the node.
	 */
	void setSwimLane(HSwimLane swimLane) {
                this.swimLane = swimLane;
        }

	/**
	 * Get the swim lane containing the node. If no lane
	 * is associated null is returned.
	 */
	HSwimLane getSwimLane() {
                return swimLane;
	}

	// Rank of the node.
	void setRank(int r) {
		rank = r;
	}

	// Rank of the node.
	int getRank() {
		return rank;
	}

	/**
	 * Sets the index of the level containing the node.
	 */
	void setLevelIndex(int index) {
		this.levelIndex = index;
	}

	/**
	 * Returns the index of the level containing the node.
	 */
	int getLevelIndex() {
		return levelIndex;
	}

	/**
	 * Gets the level object to which this node belongs.
	 */
	HLevel getLevel() {
		if (levelIndex < 0) {
			return null;
                }
		return getOwnerGraph().getLevel(levelIndex);
	}

	// Index of the cross-dimension layout containing the node.
	void setCrossIndex(int index) {
		crossIndex = index;
	}

	// Index of the cross-dimension layout containing the node.
	int getCrossIndex() {
		return crossIndex;
	}

	/**
	 * Sets the position of the node in its level.
	 */
	void setPositionInLevel(int position) {
		positionInLevel = position;
	}

	/**
	 * Gets the position of the node in its level.
	 */
	int getPositionInLevel() {
		return positionInLevel;
	}

	/**
	 * Sets the offset used for layout and crossing minimization.
	 */
	void setOffset(float offset) {
		this.offset = offset;
	}

	/**
	 * Gets the offset used for layout and crossing minimization.
	 */
	float getOffset() {
		return offset;
	}

	/**
	 * Sets the minimum offset; it shares storage with the offset.
	 */
	void setMinOffset(float offset) {
		// Writing here also overwrites the crossing-minimization offset, and setOffset overwrites
		// a stored minimum offset in the same way.
		this.offset = offset;
	}

	/**
	 * Gets the minimum offset.
	 */
	float getMinOffset() {
		return offset;
	}

	/**
	 * Sets the scratch A value.
	 */
	void setScratchA(int value) {
		// The A, B and C accessors all read and write the single scratch field, so storing under
		// one name overwrites the others. Only one of the three can hold a live value at a time.
		scratch = value;
	}

	/**
	 * Gets the scratch A value.
	 */
	int getScratchA() {
		return scratch;
	}

	/**
	 * Sets the scratch B value.
	 */
	void setScratchB(int value) {
		scratch = value;
	}

	/**
	 * Gets the scratch B value.
	 */
	int getScratchB() {
		return scratch;
	}

	/**
	 * Sets the scratch C value.
	 */
	void setScratchC(int value) {
		scratch = value;
	}

	/**
	 * Gets the scratch C value.
	 */
	int getScratchC() {
		return scratch;
	}

	/**
	 * Stores the position in the level in the scratch A value.
	 */
	void copyPositionToScratch() {
		// This writes the same field as setScratchA/B/C, so any scratch value stored earlier is
		// lost.
		scratch = getPositionInLevel();
	}

	/**
	 * Sets the position from the scratch A value.
	 * The scratch value is used as offset.
	 */
	void setOffsetFromScratch() {
		setOffset((float) scratch);
	}

	/**
	 * Gets an auxiliary out-node, creating it if needed.
	 */
	HNode getOrCreateOutNode() {
		if (portCache == null) {
			return null;
                }
		if (portCache.getLeadNode() == null) {

			HGraph graph = getOwnerGraph();
			int dim = graph.getMarginAxis();
			int opposite = graph.getOppositeMarginMode();

			HNode node = graph.addNewNode();
			
			// Both coordinates are copied, but only the margin axis is fixed, so the port node can
			// still move across it.
			if (isFixed(dim)) {
				node.setCoordinate(0, getCoordinate(0));
				node.setCoordinate(1, getCoordinate(1));
				node.markFixed(dim);
                        }
			
			portCache.setLeadNode(node);
			// Marking the new node's cache complete makes hasPortNodes() true for it.
			// moveCoordinate and isOutPort use that flag to recognize port nodes.
			node.getPortCache().markComplete();

			node.setSwimLane(getSwimLane());

			node.setLevelIndex(getLevelIndex());

			// The slight offset increase sorts the out-node just after its owner in the level,
			// which findPortOwner relies on.
			node.setOffset(getOffset() + 0.1f);

			node.setSize(dim, getSize(dim));
			node.setSize(opposite, graph.getLinkSpacing(opposite));

			// Ensure that the node is big enough for the link spacing.
			float minLength = 1f + graph.getLinkSpacing(dim);
			// Example: a link spacing of 10 along the margin axis makes the port node at least 11
			// long.
			if (node.getSize(dim) < minLength) {
				node.setSize(dim, minLength);
                        }
                }

		return portCache.getLeadNode();
	}

	/**
	 * Gets the out-node, or null if none exists.
	 */
	HNode getOutNode() {
		if (portCache == null) {
			return null;
                }
		return portCache.getLeadNode();
	}

	/**
	 * Gets an auxiliary in-node, creating it if needed.
	 */
	HNode getOrCreateInNode() {
		if (portCache == null) {
			return null;
                }
		if (portCache.getTrailNode() == null) {

			HGraph graph = getOwnerGraph();
			int dim = graph.getMarginAxis();
			int opposite = graph.getOppositeMarginMode();

			HNode node = graph.addNewNode();
			
			if (isFixed(dim)) {
				node.setCoordinate(0, getCoordinate(0));
				node.setCoordinate(1, getCoordinate(1));
				node.markFixed(dim);
                        }
			
			portCache.setTrailNode(node);
			node.getPortCache().markComplete();

			node.setSwimLane(getSwimLane());

			node.setLevelIndex(getLevelIndex());

			// The slight offset decrease sorts the in-node just before its owner.
			node.setOffset(getOffset() - 0.1f);

			node.setSize(dim, getSize(dim));
			node.setSize(opposite, graph.getLinkSpacing(opposite));

			// Ensure that the node is big enough for the link spacing.
			float minLength = 1f + graph.getLinkSpacing(dim);
			if (node.getSize(dim) < minLength) {
				node.setSize(dim, minLength);
                        }
                }

		return portCache.getTrailNode();
	}

	/**
	 * Gets the in-node, or null if none exists.
	 */
	HNode getInNode() {
		if (portCache == null) {
			return null;
                }
		return portCache.getTrailNode();
	}

	/**
	 * Determines whether the port cache of the node is complete.
	 */
	boolean hasPortNodes() {
		if (portCache == null) {
			return false;
                }
		return portCache.isComplete();
	}

	/**
	 * Gets the node owning this port node, or null if there is none.
	 */
	HNode findPortOwner() {
		/*
		 * Check the neighbors in the level first.
		 */
		HNode prev = getPreviousNode();
		// The out-node sits right after its owner, so the owner is the previous node. The in-node
		// sits right before it, so its owner is the next node.
		if (prev != null && prev.getOutNode() == this) {
			return prev;
                }
		prev = getNextNode();
		if (prev != null && prev.getInNode() == this) {
			return prev;
                }
		// If the neighbor check fails, every node of the owner graph is scanned. The result is
		// null when this is no port node.
		HNodeIterator it = getOwnerGraph().nodeIterator();
		HNode node;
		while (it.hasNext()) {
			node = (HNode) it.next();
			if (node.getOutNode() == this) {
				return node;
                        }
			if (node.getInNode() == this) {
				return node;
                        }
                }
		return null;
	}

	/**
	 * Determines whether this port node is the out-node of its owner.
	 */
	boolean isOutPort() {
		if (!hasPortNodes()) {
			return false;
                }
		if (findPortOwner().getOutNode() == this) {
			return true;
                }
		return false;
	}

	/**
	 * Computes a minimum size based on the number of slots.
	 */
	void adjustSize() {
		HSegmentIterator it;
		HSegment segment;
		boolean aligned = false;

		HGraph graph = getOwnerGraph();
		int opposite = graph.getOppositeMarginMode();

		// Each sum starts at one link spacing and adds the link's spacing plus one graph spacing
		// per segment. Example: graph spacing 5 and two segments with link spacing 3 give 5+8+8 =
		// 21.
		float inSize = graph.getLinkSpacing(opposite);
		float outSize = graph.getLinkSpacing(opposite);

		it = getOutSegmentsCombined(true, true, true, false);
		while (it.hasNext()) {
			segment = (HSegment) it.next();
			if (segment.getSourceSlotIndex() >= 0) {
				aligned = true;
                        }
			inSize += segment.getLink().getSpacing()
                                + graph.getLinkSpacing(opposite);
                }

		it = getInSegmentsCombined(true, true, true, false);
		while (it.hasNext()) {
			segment = (HSegment) it.next();
			if (segment.getTargetSlotIndex() >= 0) {
				aligned = true;
                        }
			outSize += segment.getLink().getSpacing()
                                + graph.getLinkSpacing(opposite);
                }

		// When any end has a slot index, both sums are added with the shared starting spacing
		// counted once. Example: 21 and 13 with spacing 5 give 29. The size is never reduced.
		if (aligned) {
			if (inSize + outSize - graph.getLinkSpacing(opposite)
				> getSize(opposite)) {
				setSize(opposite, inSize + outSize - graph.getLinkSpacing(opposite));
                        }
		} else if (inSize > outSize) {
			if (inSize > getSize(opposite)) {
				setSize(opposite, inSize);
                        }
		} else {
			if (outSize > getSize(opposite)) {
				setSize(opposite, outSize);
                        }
                }
	}

	/**
	 * Gets port cache.
	 */
	HPortCache getPortCache() {
		return portCache;
	}

	/**
	 * Set port indices.
	 * @param indices Number of slots per side.
	 */
	void setPortIndices(int[] indices) {
		if (portCache == null) {
			return;
                }
		portCache.setExtents(indices);
	}

	/**
	 * Set port index.
	 */
	void setPortIndex(int side, int index) {
		if (portCache == null) {
			return;
                }
		portCache.setExtent(side, index);
	}

	/**
	 * Get port index.
	 */
	int getPortIndex(int side) {
		if (portCache == null) {
			return 0;
                }
		return portCache.getExtent(side);
	}

	/**
	 * Assigns the sides of the nodes where the ends of the links
	 * are positioned. Out-segments default to side 2,
	 * in-segments to side 0.
	 */
	void assignPortSides() {
		HLink link;
		HSegmentIterator it;
		HSegment segment;

		if (hasLink()) {
			return;
                }

		it = getOutSegmentsCombined(true, true, false, false);
		while (it.hasNext()) {
			segment = (HSegment) it.next();
			link = segment.getLink();
			// For a reversed segment, the node's out-segment is the link's end, so the end order
			// is set instead of the start order.
			if (segment.isReversed()) {
				// End order.
				link.setEndOrder(resolvePortSide(
					link.getEndOrder(), segment, 2));
			} else {
				// Start order.
				link.setStartOrder(resolvePortSide(
					link.getStartOrder(), segment, 2));
			}
		}
		it = getInSegmentsCombined(true, true, false, false);
		while (it.hasNext()) {
			segment = (HSegment) it.next();
			link = segment.getLink();
			// For a reversed segment, the in-segment is the link's start.
			if (segment.isReversed()) {
				// Start order.
				link.setStartOrder(resolvePortSide(
					link.getStartOrder(), segment, 0));
			} else {
				// End order.
				link.setEndOrder(resolvePortSide(
					link.getEndOrder(), segment, 0));

			}
		}
	}

	// Resolves the special order values -2 and -1.

	private int resolvePortSide(int side, HSegment segment, int autoSide) {
		switch (side) {
		// -2 always resolves to the automatic side. -1 resolves to -3 only for a segment whose ends
		// share a level, otherwise to the automatic side. Any other value is kept.
		case -2: return autoSide;
		case -1:
			if (segment.getLevelSpan() == 0) {
				return -3;
                        }
			return autoSide;
		default: return side;
		}
	}

	/**
	 * Computes for all sides the number of slots needed
	 * by the adjacent segments.
	 */
	void updatePortCounts() {
		HSegmentIterator it;
		HSegment segment;
		int side;
		int index;

		if (portCache == null) {
			return;
                }

		it = getOutSegmentsCombined(true, true, false, false);
		while (it.hasNext()) {
			segment = (HSegment) it.next();
			side = segment.getSourceSide();
			// Slot indices start at 0, so the extent needed is index+1, and a slot index of -1
			// needs 0. Extents only grow. Example: slot 2 raises the extent of that side to at
			// least 3.
			index = segment.getSourceSlotIndex() + 1;
			if (portCache.getExtent(side) < index) {
				portCache.setExtent(side, index);
			}
		}
		it = getInSegmentsCombined(true, true, false, false);
		while (it.hasNext()) {
			segment = (HSegment) it.next();
			side = segment.getTargetSide();
			index = segment.getTargetSlotIndex() + 1;
			if (portCache.getExtent(side) < index) {
				portCache.setExtent(side, index);
			}
		}
	}

	/**
	 * Counts the in-segments whose source and target sides
	 * do not form one of the straight combinations.
	 */
	int countBends() {
		HSegmentIterator it;
		HSegment segment;
		int sourceSide;
		int targetSide;
		int counter = 0;

		it = getInSegments();
		while (it.hasNext()) {
			segment = (HSegment) it.next();
			sourceSide = segment.getSourceSide();
			targetSide = segment.getTargetSide();
			// Only in-segments are checked, so each segment is counted once, at its target node.
			if ((sourceSide == 0 && targetSide == 2)
				|| (sourceSide == 2 && targetSide == 0)
				|| (sourceSide == 1 && targetSide == 3)
				|| (sourceSide == 3 && targetSide == 1)
			) {
				continue;
                        }
			++counter;
                }
		return counter;
	}

	/**
	 * Gets the node sorted before or null if no such node.
	 */
	HNode getPreviousNode() {
		HLevel level = getLevel();
		int h = getPositionInLevel() - 1;
		// The first node of a level has no predecessor. The level is not consulted then.
		if (h >= 0) {
			return (HNode) level.getNode(h);
                }
		return null;
	}

	/**
	 * Gets the node sorted after or null if no such node.
	 */
	HNode getNextNode() {
		HLevel level = getLevel();
		int h = getPositionInLevel() + 1;
		if (h < level.getNodeCount()) {
			return (HNode) level.getNode(h);
                }
		return null;
	}

	/**
	 * Returns whether the node has just two out-links
	 * and no in-links.
	 */
	boolean hasTwoOutOnly() {
		// These shape tests apply only to nodes that represent a link.
		return hasLink()
			&& getOutSegmentCount() == 2
			&& getInSegmentCount() <= 0;
	}

	/**
	 * Returns whether the node has just two in-links
	 * and no out-links.
	 */
	boolean hasTwoInOnly() {
		return hasLink()
			&& getOutSegmentCount() <= 0
			&& getInSegmentCount() == 2;
	}

	/**
	 * Returns whether the node has just two out-links
	 * or two in-links but no other links.
	 */
	boolean isBendNode() {
		return hasLink()
			&& ((getOutSegmentCount() <= 0 && getInSegmentCount() == 2)
			|| (getOutSegmentCount() == 2 && getInSegmentCount() <= 0));
	}

	/**
	 * Adds label to the node.
	 */
	void addLabel(HLabel label) {
		if (labels == null) {
			labels = new ArrayList();
                }
		labels.add(label);
		label.setMember(this);
	}

	/**
	 * Iterator over node labels.
	 */
	HLabelIterator getLabelIterator() {
                return new HLabelIterator() {
                        int index = 0;
			// The label count is captured when the iterator is created.
			int size = labels != null ? labels.size() : 0;

                        public boolean hasNext() {
				return index < size;
                        }

                        public HLabel next() {
				return (HLabel) labels.get(index++);
                        }
                };
	}

	static final class IAdjSegmentsIterator extends HTCBaseIGAdjEdgeIterator
		implements HSegmentIterator {
		IAdjSegmentsIterator(HNode node) {
			super(node);
                }

		public HSegment next() {
			return (HSegment)nextBaseEdge();
                }
        }

	static final class AdjSegmentsIterator extends HTBaseAdjEdgeIterator
		implements HSegmentIterator {
		AdjSegmentsIterator(HNode node) {
			super(node);
                }

		public HSegment next() {
			return (HSegment)nextBaseEdge();
                }
        }

	static final class BackToSegmentsIterator extends HTBaseInEdgeIterator
		implements HSegmentIterator {
		BackToSegmentsIterator(HNode node) {
			// The back iterators walk the edge list in reverse through prevBaseEdge.
			super(node, true);
                }

		public HSegment next() {
			return (HSegment)prevBaseEdge();
                }
        }

	static final class IToSegmentsIterator extends HTCBaseIGInEdgeIterator
		implements HSegmentIterator {
		IToSegmentsIterator(HNode node) {
			super(node);
                }

		public HSegment next() {
			return (HSegment)nextBaseEdge();
                }
        }

	static final class ToSegmentsIterator extends HTBaseInEdgeIterator
		implements HSegmentIterator {
		ToSegmentsIterator(HNode node) {
			super(node, false);
                }

		public HSegment next() {
			return (HSegment)nextBaseEdge();
                }
        }

	static final class BackFromSegmentsIterator extends HTBaseOutEdgeIterator
		implements HSegmentIterator {
		BackFromSegmentsIterator(HNode node) {
			super(node, true);
                }

		public HSegment next() {
			return (HSegment)prevBaseEdge();
                }
        }

	static final class IFromSegmentsIterator extends HTCBaseIGOutEdgeIterator
		implements HSegmentIterator {
		IFromSegmentsIterator(HNode node) {
			super(node);
                }

		public HSegment next() {
			return (HSegment)nextBaseEdge();
                }
        }

	static final class FromSegmentsIterator extends HTBaseOutEdgeIterator
		implements HSegmentIterator {
		FromSegmentsIterator(HNode node) {
			super(node, false);
                }

		public HSegment next() {
			return (HSegment)nextBaseEdge();
                }
        }
}
