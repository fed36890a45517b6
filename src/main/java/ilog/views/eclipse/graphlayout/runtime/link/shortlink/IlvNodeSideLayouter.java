package ilog.views.eclipse.graphlayout.runtime.link.shortlink;

import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.IlvLinkConnectionBoxInterface;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LogResUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.SubgraphData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This class provides the actual computation of the location of the pins at one
 * side of a node. 
 */
final class IlvNodeSideLayouter implements Serializable {

	/**
	 * One-element array to hold the float value of the total length required
	 * to layout a set of links.
	 */
	private float[] totalLength = new float[1];
	/**
	 * One-element array to hold the int value of the total count required
	 * to layout a set of links.
	 */
	private int[] totalCount = new int[1];
	/**
	 * A reusable ArrayList.
	 */
	private ArrayList mergeBuffer;
	/**
	 * Ratio of the margin between the start/end of the side and the evenly
	 * spaced pins.
	 */
	private float pinsMarginRatio;

	/**
	 * Used to initialize layouter state
	 * @param algorithm the algorithm instance
	 */
	void initMarginRatio(IlvShortLinkAlgorithm algorithm){
		// Must run before computeSpacing, which reads this ratio.
		pinsMarginRatio = algorithm.getLayout().getEvenlySpacedPinsMarginRatio();
	}

	/**
	 * Clears the merge buffer
	 */
	void clearMergeBuffer(){
		// Drops the references kept from the last merge.
		if (mergeBuffer != null){
			mergeBuffer.clear();
		}
	}

	/**
	 * Layouts connections from a side of a node.
	 * <p>
	 * There are three lists of links to be placed on the given node side,
	 * sectionA, sectionB and sectionC.
	 * If sectionC is null or empty, the links of sections A and B are sorted,
	 * merged and placed together at the side of the node.
	 * Otherwise, the links of section C bound the space available for
	 * sections A and B, which are placed in the remaining space.
	 * </p>
	 * 
	 * @param algorithm The algorithm instance
	 * @param sorter The links sorter that determines the pins distribution.
	 * @param refiner It is in charge of optimizing the initial pins distribution. 
	 * @param connectionBox the connection box to compute layout offsets
	 * @param nodeData the node data
	 * @param nodeSide The node side we are computing. 
	 * @param sectionA Links placed before the links of section C. It can be null.
	 * @param sectionB Links placed after the links of section C. It can be null.
	 * @param sectionC Links which bound the placement of sections A and B.
	 * It can be null.
	 * @param pinMarginWidth The spacing used for the pins.
	 * @param samplingDistance The distance for determining whether two links
	 * are close or not.
	 * @param layoutMode The layout mode.
	 */
	void layoutNodeSide(IlvShortLinkAlgorithm algorithm,
		IlvIncidentLinksSorter sorter,
		IlvIncidentLinksRefiner refiner,
		IlvLinkConnectionBoxInterface connectionBox,
		IlvNodeData nodeData,
		IlvNodeSide nodeSide, 
		ArrayList sectionA,
		ArrayList sectionB,
		ArrayList sectionC,
		float pinMarginWidth,
		float samplingDistance,
		int layoutMode)
	{
		int sizeA = (sectionA != null ? sectionA.size() : 0);
		int sizeB = (sectionB != null ? sectionB.size() : 0);
		int sizeC = (sectionC != null ? sectionC.size() : 0);
		// Nothing to place on this side.
		if (sizeA + sizeB + sizeC == 0) return;
		// Without section C, A and B are sorted separately, so A stays before B after merging.
		if (sectionC == null || sectionC.size() == 0)
		{
			if (sorter != null)
			{
				sorter.sort(sectionA, nodeData, nodeSide, layoutMode);
				sorter.sort(sectionB, nodeData, nodeSide, layoutMode);
			}
			// The result may be one of the inputs itself or the shared merge buffer. It is valid
			// only until the next merge or clearMergeBuffer.
			ArrayList sectionAB = mergeLists(sectionA, sectionB);
			layoutSingleSide(algorithm, refiner, connectionBox, nodeData,
				nodeSide, sectionAB, pinMarginWidth,
				samplingDistance, layoutMode);
		}
		else
			layoutWithSpanLinks(algorithm, sorter, refiner, connectionBox, nodeData,
				nodeSide, sectionA, sectionB, sectionC, pinMarginWidth,
				samplingDistance, layoutMode);
	}

	
	/**
	 * Places the links of a single list centered on the node side.
	 * @param algorithm the Algorithm
	 * @param refiner the links refiner
	 * @param connectionBox the connection box to compute layout offsets
	 * @param nodeData the node data
	 * @param nodeSide the node side
	 * @param sectionAB the links to place
	 * @param pinMarginWidth the spacing used for the pins
	 * @param samplingDistance the sampling distance used by the refiner
	 * @param layoutMode the layout mode
	 */
	private void layoutSingleSide(IlvShortLinkAlgorithm algorithm,
		IlvIncidentLinksRefiner refiner,
		IlvLinkConnectionBoxInterface connectionBox,
		IlvNodeData nodeData,
		IlvNodeSide nodeSide,
		ArrayList sectionAB,
		float pinMarginWidth,
		float samplingDistance,
		int layoutMode)
	{
		int sizeAB = (sectionAB != null ? sectionAB.size() : 0);
		
		if (sizeAB == 0)
			return;
		if (sizeAB == 1 && connectionBox == null)
		{
			// a single link needs no placement unless it is a self link
			// or needs its pin laid out
			IlvLinkData laidLinkData = (IlvLinkData) sectionAB.get(0);
			if (!laidLinkData.isLoopOnSameSide() && !laidLinkData.needsPinLayout())
				return;
		}

		IlvRect nodeInfo = nodeData.boundingBox;
		float availablePinsWidth = nodeSide.getTangentialEnd(nodeInfo) - nodeSide.getTangentialStart(nodeInfo);

		computeTotals(sectionAB, totalLength, totalCount);
		float totalPinWidth = totalLength[0];
		int numOfPins = totalCount[0];
		// Two margin steps, one at each end of the side. The span layout uses one, since its other
		// end meets section C.
		int stepNum = 2;

		float pinExtraGap = computeSpacing(totalPinWidth, numOfPins, stepNum,
				availablePinsWidth, pinMarginWidth, nodeData.getRoutingGranularity());
		float startX = 0, nodeCoordOffset = 0;
		float extent = computeExtent(totalPinWidth, numOfPins, pinExtraGap);
		// Centres the pins. This coordinate is relative to the side start, as are all starts
		// passed to placeLinks. For example, a width of 100 and an extent of 40 give 30. An extent
		// wider than the side gives a negative start, so the pins overflow both ends equally.
		startX = (availablePinsWidth - extent) * 0.5f;
		if (connectionBox != null){
			IlvGraphModel model = algorithm.getGraphModel();
			Object element = nodeData.nodeOrLink;
			if (model instanceof SubgraphData)
				nodeCoordOffset = ((SubgraphData)model).getTangentialOffset(connectionBox, element, nodeSide.getSide());
			else
				nodeCoordOffset = connectionBox.getTangentialOffset(model, element, nodeSide.getSide());
			// The connection box offset shifts every pin of the side by the same amount.
			startX += nodeCoordOffset;
		}
		// sectionAB is already sorted, so the links are placed in their current order
		placeLinks(null/*sorter*/, refiner, sectionAB, nodeData, nodeSide, 
			startX, pinExtraGap, samplingDistance, layoutMode, false, false);
	}
	
	/**
	 * Places the links of sections A and B in the space left by the links
	 * of section C, then refines the side.
	 */
	private void layoutWithSpanLinks(
		IlvShortLinkAlgorithm algorithm,
		IlvIncidentLinksSorter sorter,
		IlvIncidentLinksRefiner refiner,
		IlvLinkConnectionBoxInterface connectionBox,
		IlvNodeData nodeData,
		IlvNodeSide nodeSide, 
		ArrayList sectionA,
		ArrayList sectionB,
		ArrayList sectionC,
		float pinMarginWidth,
		float samplingDistance,
		int layoutMode)
	{
		int sizeA, sizeB, sizeC;
		// This value equals -Float.MAX_VALUE, so the first real coordinate replaces it. A bound
		// stays extreme only when its section is empty, and it is then unused.
		float leftBound = Float.MAX_VALUE, rightBound = -3.4028235E38f;
		
		sizeA = (sectionA != null ? sectionA.size() : 0);
		sizeB = (sectionB != null ? sectionB.size() : 0);
		sizeC = (sectionC != null ? sectionC.size() : 0);
		
		// layoutNodeSide calls this only with a non-empty section C, so an empty one is an error.
		if (sizeC == 0)
			LogResUtil.logAndThrowRuntimeExc(IlvShortLinkLayout.class, "graphlayout.expert.message.6621E");

		// In mode 2 only the first and last links of the sorted section C set the bounds, so the
		// sorter's order must follow the side. The sorter is not null-checked on this path.
		if (layoutMode == 2)
		{
			sorter.sort(sectionC, nodeData, nodeSide, layoutMode);
			if (sizeA > 0)
			{// find the tangential position of leftmost pin
				IlvLinkData leftLinkData = (IlvLinkData) sectionC.get(0);
				// Half the link width makes the bound the outer edge of the pin rather than its
				// centre.
				float width = leftLinkData.getLinkWidth() /2f;
				boolean isSource = leftLinkData.isAttachedTo(nodeData, nodeSide);
				leftBound = nodeSide.getTangentialCoord(leftLinkData.getEndPoint(isSource)) - width;
			}
			if (sizeB > 0)
			{// find the tangential position of rightmost pin
				IlvLinkData rightLinkData = (IlvLinkData) sectionC.get(sizeC - 1);
				float width = rightLinkData.getLinkWidth() /2f;
				boolean isSource = rightLinkData.isAttachedTo(nodeData, nodeSide);
				rightBound = nodeSide.getTangentialCoord(rightLinkData.getEndPoint(isSource)) + width;
			}
		}
		else
		{
			// Other modes scan every pin of section C for its outermost edges.
			for (int i = 0; i < sizeC; i++){
				IlvLinkData ld = (IlvLinkData) sectionC.get(i);
				boolean isSource = ld.isAttachedTo(nodeData, nodeSide);
				float coord = nodeSide.getTangentialCoord(ld.getEndPoint(isSource));
				float width = ld.getLinkWidth() /2f;
				if (sizeA > 0){
					float minus = coord - width;
					if(minus < leftBound) 
						leftBound = minus;
				}
				if (sizeB > 0){
					float add = coord + width;
					if (add > rightBound)
						rightBound = add;
				}
			}
		}
		
		// Evenly place pins in section A before and section B after the pins of section C
		IlvRect nodeInfo = nodeData.boundingBox;
		float availablePinStartA = nodeSide.getTangentialStart(nodeInfo);
		float availablePinEndB = nodeSide.getTangentialEnd(nodeInfo);
		// These defaults apply to a section that has no links.
		float extraGapA = pinMarginWidth, extraGapB = pinMarginWidth;
		float pinsGapRatio = pinMarginWidth;
		computeTotals(sectionA, totalLength, totalCount);
		float totalPinWidthA = totalLength[0];
		// The extra slot adds one gap between the last pin of this section and the edge of section
		// C. For example, 3 pins give 4 slots and 3 gaps.
		int numberOfPinsA = totalCount[0] + 1;
		computeTotals(sectionB, totalLength, totalCount);
		float totalPinWidthB = totalLength[0];
		int numberOfPinsB = totalCount[0] + 1;
		float pinsExtraGapA, pinsExtraGapB;
		pinsExtraGapA = pinsExtraGapB = 0;
		float startCoordC, endCoordC;
		startCoordC = availablePinStartA;
		endCoordC = availablePinEndB;
		int routingGranularity = nodeData.getRoutingGranularity();
		/* enlarge pins gap sometimes, otherwise keep the same */
		if (sizeA > 0)
		{
			// The bound can lie before the side start. Clamping to zero then makes computeSpacing
			// return no spacing.
			float availableSpaceLeft = leftBound - startCoordC;
			if (availableSpaceLeft < 0)
				availableSpaceLeft = 0;
			extraGapA = computeSpacing(totalPinWidthA, numberOfPinsA, 1, availableSpaceLeft,
				pinsGapRatio, routingGranularity);
			// Section A is right-aligned so that it ends at leftBound. This start is relative to
			// the side start and uses the unclamped bound, so it can be negative.
			pinsExtraGapA = leftBound - startCoordC - computeExtent(totalPinWidthA, numberOfPinsA, extraGapA);
		}
		if (sizeB > 0)
		{
			float availableSpaceRight = endCoordC - rightBound;
			if (availableSpaceRight < 0)
				availableSpaceRight = 0;
			// gap between pins in section B
			extraGapB = computeSpacing(totalPinWidthB, numberOfPinsB, 1,
				availableSpaceRight,
				pinsGapRatio, routingGranularity);
			// Section B is left-aligned and starts one gap after rightBound, also relative to the
			// side start.
			pinsExtraGapB = rightBound - startCoordC + extraGapB;
		}
		float nodeCoordOffset = 0;
		if (connectionBox != null){
			IlvGraphModel model = algorithm.getGraphModel();
			Object element = nodeData.nodeOrLink;
			if (model instanceof SubgraphData)
				nodeCoordOffset = ((SubgraphData)model).getTangentialOffset(connectionBox, element, nodeSide.getSide());
			else
				nodeCoordOffset = connectionBox.getTangentialOffset(model, element, nodeSide.getSide());
			// Both sections share the same connection box offset.
			pinsExtraGapA += nodeCoordOffset;
			pinsExtraGapB += nodeCoordOffset;
		}

		// Sections A and B are placed in list order without refinement, and the refiner later sees
		// all three sections together.
		if (sizeA > 0)
			placeLinks(null/*sorter*/, null, sectionA, nodeData, nodeSide, pinsExtraGapA, extraGapA,
				samplingDistance, layoutMode, false, false);
		if (sizeB > 0)
			placeLinks(null, null, sectionB, nodeData, nodeSide, pinsExtraGapB, extraGapB,
				samplingDistance, layoutMode, false, false);

		// refinement
		if (refiner != null && layoutMode == 2)
			refineSide(refiner, sectionA, sectionC, sectionB, nodeData, nodeSide,
				pinMarginWidth, samplingDistance, layoutMode);
			
	}
	
	/**
	 * Computes the required length and count required to lay out a specified
	 * list of IlvLinkDatas.
	 * @param linkDataList input list of IlvLinkData objects
	 * @param length one-element output array receiving the total length
	 * in length[0].
	 * @param count one-element output array receiving the total count
	 * in count[0].
	 */
	private void computeTotals(ArrayList linkDataList, float[] length, int[] count)
	{
		int num = (linkDataList != null ? linkDataList.size(): 0);
		// A null or empty list still writes zeros, so callers may always read the arrays.
		if (num == 0)
		{
			length[0] = 0;
			count[0] = 0;
			return;
		}
		// self links occupy two pins on the side
		float totalLength = 0f;
		int totalCount = 0;
		for (int i = 0; i < num; i++)
		{
			IlvLinkData linkData = (IlvLinkData)linkDataList.get(i);
			// A self link's width and pin count are counted twice.
			if (linkData.isLoopOnSameSide()){
				totalLength += 2 * linkData.getLinkWidthAt(0f);
				totalCount += 2 * linkData.getMinSegments();
			}
			else {
				totalLength += linkData.getLinkWidthAt(0f);
				totalCount += linkData.getMinSegments();
			}
		}
		length[0] = totalLength;
		count[0] = totalCount;
	}
	
	/**
	 * The spacing to place pins in a side. If the pins do not fit in the
	 * available space with the given spacing, the spacing is computed to fill
	 * the available space.
	 * @param totalLength The total length of pins need to be placed.
	 * @param totalCount The total number of pins need to be placed.
	 * @param usedStep The number of margin steps added to the count.
	 * @param availableSpaceWidth The available space on the side.
	 * @param spacing The requested spacing between pins.
	 * @param routingGranularity The routing granularity of the node.
	 * @return the spacing between pins
	 */
	private float computeSpacing(float totalLength,
		int totalCount,
		int usedStep,
		float availableSpaceWidth,
		float spacing,
		int routingGranularity)
	{
		// keep the given spacing if it is not positive or for fixed offset pins
		if (spacing <= 0 || routingGranularity == IlvShortLinkLayout.FIXED_OFFSET_PINS)
			return spacing;
		// Pins that already fill or overflow the space, or a single pin, get no spacing at all.
		if (totalLength >= availableSpaceWidth || totalCount == 1)
			return 0.0f;
		// Margin steps count as fractional pin slots. For example, 3 pins with 2 steps and a ratio
		// of 0.5 give 4.0 slots.
		float markCount = totalCount + usedStep * pinsMarginRatio;
		float oldExtent = computeExtent(totalLength, markCount, spacing);
		// Only automatic pins keep the requested spacing when it fits. Any other connector style
		// except fixed offset pins always spreads the pins.
		if (routingGranularity == IlvShortLinkLayout.AUTOMATIC_PINS && oldExtent <= availableSpaceWidth)
			return spacing;
		// spread the pins over the available space
		return (availableSpaceWidth - totalLength) / (markCount - 1);
	}

	/**
	 * Computes the extent of the pins.
	 * @param totalLength The total length of pins required to layout a side of 
	 * node
	 * @param totalCount The total counts of pins required to layout a side of 
	 * node.
	 * @param spacing The spacing between pins.
	 * @return the extent of the pins
	 */
	private float computeExtent(float totalLength, float totalCount, float spacing)
	{
		// With zero spacing the pin count has no effect.
		return (spacing != 0) ? (totalLength + (totalCount - 1) * spacing): totalLength;
	}

	/**
	 * Refines a side of the node.
	 */
	void refineSide(
		IlvIncidentLinksRefiner refiner, 
		ArrayList sectionA,
		ArrayList sectionC,
		ArrayList sectionB,
		IlvNodeData nodeData,
		IlvNodeSide nodeSide, 
		float pinMarginWidth,
		float samplingDistance,
		int layoutMode)
	{
		if (refiner != null && layoutMode == 2)
		{
			// The merge order is A, B, C, not their order on the side.
			ArrayList linkDataList = mergeThreeLists(sectionA, sectionB, sectionC);
			// A single link has nothing to refine against.
			if (linkDataList != null && linkDataList.size() > 1)
				refiner.refineLinks(linkDataList, nodeData, nodeSide,
					pinMarginWidth, samplingDistance,
					false, sectionB != null && sectionB.size() > 0);
		}
	}
	
	/**
	 * Places pins in a side of a node.
	 * @param sorter The links sorting process.
	 * @param refiner The links refining process.
	 * @param sectionAB ArrayList of IlvLinkData of links whose source/target end is at this node side.
	 * @param nodeData The node data.
	 * @param nodeSide The node side we are computing. 
	 * @param startCoord The start location of the pins with the side.
	 * @param extraGap The gap/spacing between pins.
	 * @param samplingDistance The sampling distance used by the refining process.
	 * @param layoutMode The layout mode
	 * @param reverse Indicates whether the pins should be placed in reverse order.
	 * @param SegmentsInit passed to the refining process
	 */
	private void placeLinks(IlvIncidentLinksSorter sorter,
		IlvIncidentLinksRefiner refiner,
		ArrayList sectionAB,
		IlvNodeData nodeData,
		IlvNodeSide nodeSide, 
		float startCoord,
		float extraGap,
		float samplingDistance,
		int layoutMode,
		boolean reverse,
		boolean SegmentsInit)
	{
		int num = (sectionAB != null ? sectionAB.size(): 0);
		if (num == 0) 
			return;
		if (sorter != null)
			sorter.sort(sectionAB, nodeData, nodeSide, layoutMode);
		
		float linkStartCoord = startCoord;
		IlvRect nodeInfo = nodeData.boundingBox;
		for (int i = 0; i < num; i++)
		{
			IlvLinkData linkData = (IlvLinkData) LayoutUtil.ElementAt(sectionAB,
				i, num, reverse);
			linkData.synchronize();
			float linkWidth = linkData.getLinkWidthAt(extraGap) * 0.5f;
			// The pin centre sits half a pin width after the running start. For example, a start
			// of 10, a pin width of 4 and a gap of 3 give a centre of 12, and the next link starts
			// at 17.
			float trueStartCoord = linkStartCoord + linkWidth;
			
			boolean isSrc = linkData.isAttachedTo(nodeData, nodeSide);
			if (linkData.isLoopOnSameSide())
			{
				float refLinkWidth = linkWidth;
				// place the source end, then the target end next to it
				nodeSide.setPinLocation(nodeInfo, linkData, true, trueStartCoord);
				// The target end of a self link follows one full pin width plus a gap after its
				// source end.
				trueStartCoord += 2 * refLinkWidth + extraGap;
				nodeSide.setPinLocation(nodeInfo, linkData, false, trueStartCoord);
				linkData.adjustWidth(extraGap);
				linkData.adjustOffset(extraGap);
			}
			else
			{	
				nodeSide.setPinLocation(nodeInfo, linkData, isSrc, trueStartCoord);

				if (isSrc)
					linkData.adjustWidth(extraGap);
				else
					linkData.adjustOffset(extraGap);
			}
			// For a self link trueStartCoord has already advanced, so the next link starts after
			// the target end.
			linkStartCoord = trueStartCoord + (linkWidth + extraGap);
			linkData.synchronize();
		}
		// Refinement runs only in layout mode 2.
		if (refiner != null && layoutMode == 2)
			refiner.refineLinks(sectionAB, nodeData, nodeSide, extraGap, samplingDistance, reverse, SegmentsInit);
	}
	
	
	/**
	 * Merges two lists of <code>IlvLinkData</code> objects together.
	 * @param linkDataCol1 first list of link datas
	 * @param linkDataCol2 second list of link datas
	 * @return merged list
	 */
	private ArrayList mergeLists(ArrayList linkDataCol1, ArrayList linkDataCol2)
	{
		ArrayList result;
		// When a list is null, the other list itself is returned, or null when both are null.
		if (linkDataCol1 == null) result = linkDataCol2;
		else if (linkDataCol2 == null) result = linkDataCol1;
		else {
			int size1 = linkDataCol1.size();
			int size2 = linkDataCol2.size();
			// The buffer is shared by both merge methods, so each call overwrites the list
			// returned by the previous one.
			if (mergeBuffer == null)
				// The buffer is not thread safe.
				mergeBuffer = new ArrayList(size1 + size2);
			else
			{
				mergeBuffer.clear();
				mergeBuffer.ensureCapacity(size1 + size2);
			}
			for (int i = 0; i < size1; i++)
				mergeBuffer.add(linkDataCol1.get(i));
			for (int i = 0; i < size2; i++)
				mergeBuffer.add(linkDataCol2.get(i));

			result = mergeBuffer;
		}
		return result;
	}
	
	/**
	 * Merges three lists of <code>IlvLinkData</code> objects.
	 * @param linkDataCol1 first list of <code>IlvLinkData</code> objects
	 * @param linkDataCol2 second list of <code>IlvLinkData</code> objects
	 * @param linkDataCol3 third list of <code>IlvLinkData</code> objects
	 * @return merged list
	 */
	private ArrayList mergeThreeLists(ArrayList linkDataCol1,
		ArrayList linkDataCol2, ArrayList linkDataCol3)
	{
		ArrayList result;
		if (linkDataCol1 == null)
			result = (linkDataCol2 == null ? linkDataCol3 : mergeLists(linkDataCol2, linkDataCol3));
		else if (linkDataCol2 == null)
			result = (linkDataCol3 == null ? linkDataCol1 : mergeLists(linkDataCol1, linkDataCol3));
		else if (linkDataCol3 == null)
			result = mergeLists(linkDataCol1, linkDataCol2);
		else
		{
			int size1 = linkDataCol1.size();
			int size2 = linkDataCol2.size();
			int size3 = linkDataCol3.size();
			if (mergeBuffer == null)
				// The buffer is not thread safe.
				mergeBuffer = new ArrayList(size1 + size2 + size3);
			else
			{
				mergeBuffer.clear();
				mergeBuffer.ensureCapacity(size1 + size2 + size3);
			}
			for (int i = 0; i < size1; i++)
				mergeBuffer.add(linkDataCol1.get(i));
			for (int i = 0; i < size2; i++)
				mergeBuffer.add(linkDataCol2.get(i));
			for (int i = 0; i < size3; i++)
				mergeBuffer.add(linkDataCol3.get(i));
			result = mergeBuffer;
		}
		return result;
	}
}
