package ilog.views.eclipse.graphlayout.runtime.internalutil.rowcolumngrid;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * Internal utility class
 */
final class RowsCollection {

	private ArrayList rows = new ArrayList(50);
	
	RowsCollection() { }

	int getRowCount() {
		return rows == null ? 0 : rows.size();
	}
	
	Row getRow(int i) {
		return (Row)rows.get(i);
	}
	
	float getMaxRowWidth() {
		float h = 0.0f;
		for(int i=0,n=getRowCount();i<n;i++)
			h = Math.max(h, ((Row)rows.get(i)).getWidth());
		return h;
	}
	
	void layoutRows(ArrayList sortedVisibleNodes,
			        GraphOnRowsOrColumns rfl, boolean invertedCoords) {
		// Constant for whole layout process
		final float hGap = rfl.getHGap();
		final float vGap = rfl.getVGap();
		final int globalAlignment = rfl.getGlobalVerticalAlignment();

		final float maxRowWidth = rfl.getAvailableWidthOnRow();
		final boolean incrementallyLayout = rfl.isIncrementalMode(); 

		final float x0 = rfl.getPositionX();
		final float x1 = x0+maxRowWidth;
		float y0 = rfl.getPositionY();

		int pos = 0;
		if(incrementallyLayout) {
			// Place nodes that are on existing rows, in order to keep the current "geometry" of the graph.
			boolean place = false;
			for(int r=0,n=this.rows.size();r<n;r++) {
				Row row = (Row)this.rows.get(r);
				if(!rfl.mayContinue())
					return;

				// place nodes onto row
				int firstToPlace = pos;
				pos = row.placeNodes(sortedVisibleNodes, rfl, pos, hGap, maxRowWidth, invertedCoords);
				if(firstToPlace!=pos)
					place = true;

				// arrange nodes on row, don't change row contents
				if(place) {
					boolean reverse = isReversedRow(rfl, row, r, maxRowWidth);
					if(reverse)
						row.arrange(rfl, x1, y0, hGap, globalAlignment, reverse, invertedCoords);
					else
						row.arrange(rfl, x0, y0, hGap, globalAlignment, reverse, invertedCoords);
				}

				// next row
				if(row.getNodeCount()>0) {
					y0 += row.getHeight()+vGap;
				}
				else {
					// change any subsequent row
					place = true;
				}
			}
		}

		// Construct new rows as necessary
		final int n = sortedVisibleNodes.size();
		// r starts one below the next free index and is raised only when a new row actually
		// receives nodes, so the index passed to isReversedRow is the index the row gets when
		// appended.
		for(int r=rows.size()-1;pos<n;) {

			Row row = new Row();
			if(!rfl.mayContinue())
				return;

			// place nodes into new row
			int firstToPlace = pos; 
			pos = row.placeNodes(sortedVisibleNodes, rfl, pos, hGap, maxRowWidth, invertedCoords);
			if(firstToPlace!=pos) {

				// arrange nodes on row, don't change row contents
				r++;
				boolean reverse = isReversedRow(rfl, row, r, maxRowWidth);
				// A reversed row is arranged from the right edge x1.
				if(reverse)
					row.arrange(rfl, x1, y0, hGap, globalAlignment, reverse, invertedCoords);
				else
					row.arrange(rfl, x0, y0, hGap, globalAlignment, reverse, invertedCoords);

				y0 += row.getHeight()+vGap;
				this.rows.add(row);
			}
		}
	}

	/**
	 * In incremental mode, re-arranges the nodes of the existing rows;
	 * otherwise removes all rows.
	 */
	void arrange(GraphOnRowsOrColumns rfl, boolean invertedCoords) {
		if(rfl.isIncrementalMode())			
			arrangeIncrementally(rfl, invertedCoords);
		else
			clearRows();
	}

	private void clearRows() {
		rows.clear();
	}

	private void arrangeIncrementally(GraphOnRowsOrColumns rfl, boolean invertedCoords) {
		// Constant for whole layout process
		final float hGap = rfl.getHGap();
		final float vGap = rfl.getVGap();
		final int globalAlignment = rfl.getGlobalVerticalAlignment();

		final float maxRowWidth = rfl.getAvailableWidthOnRow();
		// Guarantees at least one node per row even if the limit is zero or negative.
		final int maxNodesPerRow = Math.max(1, rfl.getMaxNumberOfNodesPerRowOrColumn());

		final int rowCount = this.rows.size();

		final IlvGraphModel gm = rfl.getGraphModel();
		
		final float x0 = rfl.getPositionX();
		final float x1 = x0+maxRowWidth;
		float y0 = rfl.getPositionY();

		final IlvGraphLayout layout = rfl.getLayout();
		final boolean preserveFixedNodes = layout.supportsPreserveFixedNodes() && layout.isPreserveFixedNodes();
		
		final ArrayList nodesOnRow = new ArrayList(50);
		ArrayList emptyRows = null;

		for(int r=0;r<rowCount;r++) {
			if(!rfl.mayContinue())
				return;

			Row row = (Row)this.rows.get(r);
			int n = row.getNodeCount();
			nodesOnRow.clear();
			
			// Determine nodes for row
			float w = 0.0f;
			// c counts only graph nodes that are not preserved as fixed. Collection stops at the
			// first node that would exceed the node limit or the width; the row keeps only the
			// nodes collected before it.
			for(int i=0,c=0;i<n;i++) {
				Object node = row.getNode(i);	
				if(gm.isNode(node)) {
					if(preserveFixedNodes && rfl.isFixedNodeValid(node) && rfl.isFixed(node))
						continue;

					c++;
					if(c>maxNodesPerRow)
						break;
					
					Rectangle2D.Float box = rfl.getNodeBox(node);
					w += rfl.getWidth(box);
					// The gap goes between nodes only. With widths 30 and 40 and hGap 10, w is 80.
					if(c>1)
						w += hGap;
					if(w>maxRowWidth)
						break;

					layout.setProperty(gm, node, "ilvGraphOnMatrixAttach", RowsCollection.class);
					nodesOnRow.add(node);					
				}
			}			
			// The row is cleared only after its nodes have been collected, because that loop reads
			// from the row.
			row.clear();

			// Add nodes on row
			for(int i=0,c=nodesOnRow.size();i<c;i++) {
				Object node = nodesOnRow.get(i);	
				Rectangle2D.Float box = rfl.getNodeBox(node);
				row.addNode(rfl, node, box, hGap);
			}

			// Empty rows are removed after the loop, so that r and rowCount keep matching the list
			// while it is walked.
			if(row.getNodeCount()<1) {
				if(emptyRows==null)
					emptyRows = new ArrayList(50);
				emptyRows.add(row);
			}
			else {
				// arrange nodes on row, don't change row contents
				boolean reverse = isReversedRow(rfl, row, r, maxRowWidth);
				if(reverse)
					row.arrange(rfl, x1, y0, hGap, globalAlignment, reverse, invertedCoords);
				else
					row.arrange(rfl, x0, y0, hGap, globalAlignment, reverse, invertedCoords);

				// Only non-empty rows advance y, so removed rows take no vertical space.
				y0 += row.getHeight()+vGap;
			}
		}

		// Remove empty rows
		if(emptyRows!=null) {
			for(int r=0,n=emptyRows.size();r<n;r++)
				this.rows.remove(emptyRows.get(r));
		}
	}

	void placeBelowBoundingBox(ArrayList placeAnywhere,
	                    	   GraphOnRowsOrColumns rfl, boolean invertedCoords) {
		if(placeAnywhere==null || (placeAnywhere.size()<1 && this.rows==null) ||
		   this.rows.size()<1)
			return;

		rfl.prepareLayout();

		final float hGap = rfl.getHGap();
		final float vGap = rfl.getVGap();
		final int globalAlignment = rfl.getGlobalVerticalAlignment();

		final float maxRowWidth = rfl.getAvailableWidthOnRow();

		final float x0 = rfl.getPositionX();
		final float x1 = x0+maxRowWidth;
		final float y0 = rfl.getPositionY();
		float y = y0;

		// nodes that are already assigned to existing rows and overlap with any of the nodes to place anywhere
		ArrayList outNodes = new ArrayList(200);
		int rowCount = this.rows.size();

		// Determine nodes on rows that overlap the nodes to place anywhere
		final boolean flipCoords = rfl.isInvertedCoords();
		for(int r=0;r<rowCount;r++) {
			Row row = (Row)this.rows.get(r);
			if(!rfl.mayContinue())
				return;
			
			int n = row.getNodeCount();
			int c=0;
			for(int i=0;i<n;i++) {
				Object node = row.getNode(i);
				if(overlapsAnyNode(rfl, node, placeAnywhere, flipCoords)) {
					outNodes.add(node);
					c++;;
				}
			}

			// Remove "overlapping" nodes from rows, but keep them for later placement
			if(c>0) {
				int cc = outNodes.size();
				// The last c entries of outNodes are the nodes just collected from this row, so
				// only those are removed from it.
				for(int i=cc-1;i>=cc-c;i--) {
					Object node = outNodes.get(i);
					row.removeNode(node);
				}
			}
		}

		final int n = outNodes.size();

		// Increment y
		for(int r=0;r<rowCount;r++) {
			Row row = (Row)this.rows.get(r);
			if(!rfl.mayContinue())
				return;
			// An empty last row adds no height, but empty rows before it still add their height
			// and gap.
			if(!(r<rowCount-1 || row.getNodeCount()>0))
				continue;
			y += row.getHeight()+vGap;
		}
				
		if(n>0) {
			// Place overlapping nodes on rows

			// Determine Y
			IlvRect box = new IlvRect();
			LayoutUtil.BoundingBox(rfl.getGraphModel(), placeAnywhere, box);

			int pos = 0;
			float yb = rfl.getY(box)+rfl.getHeight(box)+vGap;
			float yc = y;
			if(rowCount>0) {				
				// Try to take back empty space below last row
				Row row = (Row)this.rows.get(rowCount-1);
				float h = row.getHeight();
				// The last row may take more nodes only if it lies entirely below the bounding box
				// plus one vertical gap. yc minus the row height and the gap is that row's top.
				if(yb<=yc-h-vGap) {
					int firstToPlace = pos; 
					pos = row.placeNodes(outNodes, rfl, pos, hGap, maxRowWidth, invertedCoords);
					if(pos!=firstToPlace) {
						yc = yc-h-vGap;
						// arrange nodes on row, don't change row contents
						boolean reverse = isReversedRow(rfl, row, rowCount-1, maxRowWidth);
						if(reverse)
							row.arrange(rfl, x1, yc, hGap, globalAlignment, reverse, invertedCoords);
						else
							row.arrange(rfl, x0, yc, hGap, globalAlignment, reverse, invertedCoords);

						yc += row.getHeight()+vGap;
					}
				}
			}
			// New rows start below both the existing rows and the bounding box of the nodes placed
			// anywhere.
			yc = Math.max(yc, yb);

			// place nodes into new rows
			for(int r=this.rows.size()-1;pos<n;) {

				Row row = new Row();
				if(!rfl.mayContinue())
					return;

				// place nodes into new row
				int firstToPlace = pos; 
				r++;
				pos = row.placeNodes(outNodes, rfl, pos, hGap, maxRowWidth, invertedCoords);
				if(firstToPlace!=pos) {
					
					// arrange nodes on row, don't change row contents
					boolean reverse = isReversedRow(rfl, row, r, maxRowWidth);
					if(reverse)
						row.arrange(rfl, x1, yc, hGap, globalAlignment, reverse, invertedCoords);
					else
						row.arrange(rfl, x0, yc, hGap, globalAlignment, reverse, invertedCoords);

					yc += row.getHeight()+vGap;
					this.rows.add(row);
				}
			}
		}
	}
	
	/**
	 * Returns true if the row should be layed out from right to left
	 */
	private boolean isReversedRow(GraphOnRowsOrColumns rfl,
			          Row row, int r, float maxRowWidth) {
		int nodeCount = row.getNodeCount();
		// An empty row has no first node, so a null box is passed.
		IlvRect nodeBox0 = nodeCount<1 ? null : rfl.getNodeBox(row.getNode(0));
		return rfl.isReversedOrder(r, nodeCount, nodeBox0, maxRowWidth);
	}
	
	private static boolean overlapsAnyNode(
			GraphOnRowsOrColumns gol, Object node, ArrayList placedNodes,
			boolean invertedCoords) {  
		final int n = placedNodes.size();
		Rectangle2D.Float pb = gol.getNodeBox(node);
		final float minHGap = gol.getHGap();
		final float minVGap = gol.getVGap();
		// With inverted coordinates the axes are swapped, so x is widened by the vertical gap.
		// With hGap 5 and vGap 3, a box (0,0,20,10) becomes (-5,-3,30,16) in normal coordinates.
		if(invertedCoords) {
			pb.x -= minVGap;
			pb.width += 2.0f*minVGap;
			pb.y -= minHGap;
			pb.height += 2.0f*minHGap;
		}
		else {
			pb.x -= minHGap;
			pb.width += 2.0f*minHGap;
			pb.y -= minVGap;
			pb.height += 2.0f*minVGap;
		}
		for(int i=0;i<n;i++) {
			Object n2 = placedNodes.get(i);
			Rectangle2D.Float pb2 = gol.getNodeBox(n2);
			// The test uses <=, so boxes whose gap margins only touch still count as overlapping.
			if(pb.x<=pb2.x+pb2.width && pb2.x<=pb.x+pb.width &&
			   pb.y<=pb2.y+pb2.height && pb2.y<=pb.y+pb.height)
				return true;
		}
		return false;
	}		//end of overlapsAnyNode

}
