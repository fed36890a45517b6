/*
 * Builds, for one link, the list of candidate link shape types that a short-link router can try,
 * in the order they should be tried. computeShapeTypes takes the inner boxes of the two end nodes,
 * widening each to include a fixed end point, and classifies where the target box lies relative to
 * the source box using a per-link bypass margin. It then asks exactly one abstract position hook
 * of a subclass for candidates. Self-links instead rotate through a static table chosen by the
 * self-link style, and nested or overlapping boxes get their own lists. The candidates are
 * filtered against pinned or fixed sides and the optional node side filter, fall back to a search
 * through the sixteen side-to-side hooks, and are sorted unless they come from a self-link or a
 * recomputed link. The intermediate passes share one 60-slot buffer and counter held in fields, so
 * calls on one instance must not overlap.
 */
package ilog.views.eclipse.graphlayout.runtime.link.shortlink;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.IlvNodeSideFilter;
import ilog.views.eclipse.graphlayout.runtime.internalutil.LogResUtil;
import ilog.views.eclipse.graphlayout.runtime.internalutil.SubgraphData;

import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * The base class of the generator of candidate link shape
 */
abstract class IlvLinkShapeProducer implements Serializable{

    abstract int getSideCount();
    
    /**
     * Each side-to-side hook returns candidates for a link leaving one side of fromRect and
     * entering one side of toRect (top is side code 4). searchShapeTypes passes its
     * optimizationSequence flag as selfLink and reads the length of each returned array, so a hook
     * must return an array, possibly empty, never null. The accepted types of all hooks called in
     * one search must fit the 60-slot buffer.
     */
    protected abstract IlvLinkShapeType[] getTopToTopSideTypes(IlvRect fromRect, IlvRect toRect, boolean selfLink, float bypassDistance);
    protected abstract IlvLinkShapeType[] getTopToBottomSideTypes(IlvRect fromRect, IlvRect toRect, boolean selfLink, float bypassDistance);
    protected abstract IlvLinkShapeType[] getTopToLeftSideTypes(IlvRect fromRect, IlvRect toRect, boolean selfLink, float bypassDistance);
    protected abstract IlvLinkShapeType[] getTopToRightSideTypes(IlvRect fromRect, IlvRect toRect, boolean selfLink, float bypassDistance);

    /**
     * Hooks for links leaving the bottom side, side code 8 in searchShapeTypes.
     */
    protected abstract IlvLinkShapeType[] getBottomToTopSideTypes(IlvRect fromRect, IlvRect toRect, boolean selfLink, float bypassDistance);
    protected abstract IlvLinkShapeType[] getBottomToBottomSideTypes(IlvRect fromRect, IlvRect toRect, boolean selfLink, float bypassDistance);
    protected abstract IlvLinkShapeType[] getBottomToLeftSideTypes(IlvRect fromRect, IlvRect toRect, boolean selfLink, float bypassDistance);
    protected abstract IlvLinkShapeType[] getBottomToRightSideTypes(IlvRect fromRect, IlvRect toRect, boolean selfLink, float bypassDistance);

    /**
     * Hooks for links leaving the left side, side code 1.
     */
    protected abstract IlvLinkShapeType[] getLeftToTopSideTypes(IlvRect fromRect, IlvRect toRect, boolean selfLink, float bypassDistance);
    protected abstract IlvLinkShapeType[] getLeftToBottomSideTypes(IlvRect fromRect, IlvRect toRect, boolean selfLink, float bypassDistance);
    protected abstract IlvLinkShapeType[] getLeftToLeftSideTypes(IlvRect fromRect, IlvRect toRect, boolean selfLink, float bypassDistance);
    protected abstract IlvLinkShapeType[] getLeftToRightSideTypes(IlvRect fromRect, IlvRect toRect, boolean selfLink, float bypassDistance);

    /**
     * Hooks for links leaving the right side, side code 2.
     */
    protected abstract IlvLinkShapeType[] getRightToTopSideTypes(IlvRect fromRect, IlvRect toRect, boolean selfLink, float bypassDistance);
    protected abstract IlvLinkShapeType[] getRightToBottomSideTypes(IlvRect fromRect, IlvRect toRect, boolean selfLink, float bypassDistance);
    protected abstract IlvLinkShapeType[] getRightToLeftSideTypes(IlvRect fromRect, IlvRect toRect, boolean selfLink, float bypassDistance);
    protected abstract IlvLinkShapeType[] getRightToRightSideTypes(IlvRect fromRect, IlvRect toRect, boolean selfLink, float bypassDistance);

    
    private static final int NONE = 0;

    /**
     * Shared scratch buffer filled by the overlap, quasi-self and matching passes. Whatever is
     * built here is copied out with copyShapeTypes before it is returned, so callers never receive
     * the buffer itself. No pass checks its length.
     */
    private IlvLinkShapeType[] shapeTypeBuffer = new IlvLinkShapeType[60];


    /**
     * Fill level of shapeTypeBuffer for addMatchingTypesBySide only. It is zeroed at the start of
     * each filter or search pass, and new matches are appended after it. getOverlapShapeTypes and
     * getSelfLinkShapeTypes use a local counter instead.
     */
    private int shapeTypeCount = 0;
  
    // _nodeSideFilter allows the user to disallow a link
    // to begin or end at a given node side.
    protected IlvNodeSideFilter _nodeSideFilter;
    
    /**
     * Replaced by each computeShapeTypes call; isSideAllowed uses it to reach the graph model.
     */
    private IlvShortLinkAlgorithm algorithm;
    /**
     * The model objects of the current link and its end nodes. computeShapeTypes sets them and
     * isSideAllowed passes them to the node side filter; reset clears them.
     */
    private Object fromNodeObject;
    private Object toNodeObject;
    private Object linkObject;


   
    /**
     * One row per self-link variant. setSelfLinkStyle points it at one of the two static tables,
     * and getTypesByNodeIndex picks a row by the node's current variant.
     */
    private IlvLinkShapeType[][] shapeTypeTable;

    /**
     * Read from the layout in initialize and handed to sortShapeTypes.
     */
    private float minFinalSegmentLength;
    /**
     * Layout-wide bypass margin. A negative layout value is replaced by minFinalSegmentLength, and
     * getBypassDistance adds the link width for each link.
     */
    private float bypassDistance;

    /**
     * Each row is the previous one rotated by one place (TT,BB,LL,RR then BB,LL,RR,TT and so on).
     * Self-links of one node that get different variants therefore start with a different two-bend
     * shape. Self-link candidates are never sorted, so this order is the order they are tried in.
     */
    private static final IlvLinkShapeType[][] twoBendShapeTable = {
         {
         	IlvLinkShapeType.IlvTwoBendTT.INSTANCE,
		IlvLinkShapeType.IlvTwoBendBB.INSTANCE,
           	IlvLinkShapeType.IlvTwoBendLL.INSTANCE,
		IlvLinkShapeType.IlvTwoBendRR.INSTANCE
         },
         {
         	IlvLinkShapeType.IlvTwoBendBB.INSTANCE,
		IlvLinkShapeType.IlvTwoBendLL.INSTANCE,
           	IlvLinkShapeType.IlvTwoBendRR.INSTANCE,
		IlvLinkShapeType.IlvTwoBendTT.INSTANCE
         },
         {
         	IlvLinkShapeType.IlvTwoBendLL.INSTANCE,
		IlvLinkShapeType.IlvTwoBendRR.INSTANCE,
           	IlvLinkShapeType.IlvTwoBendTT.INSTANCE,
		IlvLinkShapeType.IlvTwoBendBB.INSTANCE
         },
         {
         	IlvLinkShapeType.IlvTwoBendRR.INSTANCE,
		IlvLinkShapeType.IlvTwoBendTT.INSTANCE,
           	IlvLinkShapeType.IlvTwoBendBB.INSTANCE,
		IlvLinkShapeType.IlvTwoBendLL.INSTANCE
         }
    };
        
    /**
     * Same rotation scheme as the two-bend table, built from the TR, RB, BL and LT three-bend
     * shapes.
     */
    private static final IlvLinkShapeType[][] threeBendShapeTable = {
         {
         	IlvLinkShapeType.IlvThreeBendTR.INSTANCE,
		IlvLinkShapeType.IlvThreeBendRB.INSTANCE,
           	IlvLinkShapeType.IlvThreeBendBL.INSTANCE,
		IlvLinkShapeType.IlvThreeBendLT.INSTANCE
         },
         {
         	IlvLinkShapeType.IlvThreeBendRB.INSTANCE,
		IlvLinkShapeType.IlvThreeBendBL.INSTANCE,
           	IlvLinkShapeType.IlvThreeBendLT.INSTANCE,
		IlvLinkShapeType.IlvThreeBendTR.INSTANCE
         },
         {
         	IlvLinkShapeType.IlvThreeBendBL.INSTANCE,
		IlvLinkShapeType.IlvThreeBendLT.INSTANCE,
           	IlvLinkShapeType.IlvThreeBendTR.INSTANCE,
		IlvLinkShapeType.IlvThreeBendRB.INSTANCE
         },
         {
         	IlvLinkShapeType.IlvThreeBendLT.INSTANCE,
		IlvLinkShapeType.IlvThreeBendTR.INSTANCE,
           	IlvLinkShapeType.IlvThreeBendRB.INSTANCE,
		IlvLinkShapeType.IlvThreeBendBL.INSTANCE
         }
    };
    
   /**
    * All eight overlap shapes. getOverlapShapeTypes returns this array itself when the boxes are
    * identical or when its edge tests select nothing.
    */
   private static final IlvLinkShapeType[] threeBendOverlapTypes = {
        IlvLinkShapeType.IlvThreeBendRT_OVERLAP.INSTANCE,
    	IlvLinkShapeType.IlvThreeBendTR_OVERLAP.INSTANCE,
    	IlvLinkShapeType.IlvThreeBendBL_OVERLAP.INSTANCE,
    	IlvLinkShapeType.IlvThreeBendLB_OVERLAP.INSTANCE,
    	IlvLinkShapeType.IlvThreeBendLT_OVERLAP.INSTANCE,
  	IlvLinkShapeType.IlvThreeBendTL_OVERLAP.INSTANCE,
	IlvLinkShapeType.IlvThreeBendBR_OVERLAP.INSTANCE,
  	IlvLinkShapeType.IlvThreeBendRB_OVERLAP.INSTANCE
    };
    
    
    /**
     * First list that searchShapeTypes tries for self-links and recomputed links. Only types whose
     * sides agree with the imposed sides, or pass the side filter, are kept.
     */
    private static final IlvLinkShapeType[] fourBendTypes = {
    	IlvLinkShapeType.IlvFourBendRLtop.INSTANCE,
      	IlvLinkShapeType.IlvFourBendRLbottom.INSTANCE,
    	IlvLinkShapeType.IlvFourBendBTleft.INSTANCE,
      	IlvLinkShapeType.IlvFourBendBTright.INSTANCE,
    	IlvLinkShapeType.IlvFourBendLRtop.INSTANCE,
      	IlvLinkShapeType.IlvFourBendLRbottom.INSTANCE,
    	IlvLinkShapeType.IlvFourBendTBleft.INSTANCE,
      	IlvLinkShapeType.IlvFourBendTBright.INSTANCE
    };

    /**
     * All layout settings are read here through initialize, so the instance is ready for
     * computeShapeTypes.
     */
    IlvLinkShapeProducer( IlvShortLinkAlgorithm algorithm){
    	initialize(algorithm);
    }
 
    
    private IlvLinkShapeType[] getTypesByNodeIndex(IlvLinkData link){
        // self-link: take the shape types of the current variant of the node
        // and move the node on to its next variant
        IlvNodeData node = link.getFromNode();        
       	int n = node.getVariant();
      	IlvLinkShapeType[] res = shapeTypeTable[n];
        // The variant is read before it is advanced. The bound passed is the last valid row index,
        // which is 3 for either table.
        node.nextVariant(shapeTypeTable.length-1);
       	
       	return res;
    }

    
    /**
     * Full candidate list for a link whose one end box lies inside the other.
     * getSelfLinkShapeTypes keeps its order when picking a subset, and both callers iterate it, so
     * it must not be null.
     */
    protected abstract IlvLinkShapeType[] getAllQuasiSelfInterGraphLinkShapeTypes() ;

        
   
    /**
     * Position hooks. computeShapeTypes calls exactly one of them, chosen by where toRect lies
     * relative to fromRect once the bypass margin is added. Their array may be returned unchanged
     * by filterShapeTypes, and may even be sorted in place.
     */
    protected abstract IlvLinkShapeType[] getFromBottomLeftToTopRightPositionTypes(IlvLinkData link, IlvRect fromRect, IlvRect toRect, float bypassDistance) ;
    
    protected abstract IlvLinkShapeType[] getFromTopLeftToBottomRightPositionTypes(IlvLinkData link, IlvRect fromRect, IlvRect toRect, float bypassDistance) ;
        
    protected abstract IlvLinkShapeType[] getFromLeftToRightPositionTypes(IlvLinkData link, IlvRect fromRect, IlvRect toRect, float bypassDistance);
    
    protected abstract IlvLinkShapeType[] getFromBottomRightToTopLeftPositionTypes(IlvLinkData link, IlvRect fromRect, IlvRect toRect, float bypassDistance) ;
    
    protected abstract IlvLinkShapeType[] getFromTopRightToBottomLeftPositionTypes(IlvLinkData link, IlvRect fromRect, IlvRect toRect, float bypassDistance) ;
        
    protected abstract IlvLinkShapeType[] getFromRightToLeftPositionTypes(IlvLinkData link, IlvRect fromRect, IlvRect toRect, float bypassDistance);
    
    protected abstract IlvLinkShapeType[] getFromBottomToTopPositionTypes(IlvLinkData link, IlvRect fromRect, IlvRect toRect, float bypassDistance);
    
    protected abstract IlvLinkShapeType[] getFromTopToBottomPositionTypes(IlvLinkData link, IlvRect fromRect, IlvRect toRect, float bypassDistance);
    
   
    // The most simple algo here: choose based on shape types list
    private final IlvLinkShapeType[] getOverlapShapeTypes(
        IlvRect fromRect, IlvRect toRect, float bypassDistance){

	// first case: identical rectangles
	if (fromRect.x == toRect.x && fromRect.width == toRect.width 
       	    && fromRect.y == toRect.y && fromRect.height == toRect.height){
       	    // Identical boxes give no edge to compare, so all eight overlap shapes are offered.
       	    return threeBendOverlapTypes;
	} 

       	// Each flag tells whether an edge of toRect has a smaller coordinate than the same edge of
       	// fromRect. The right and bottom edges are computed as x plus width and y plus height.
       	boolean lessLeft   = (toRect.x < fromRect.x);
       	boolean lessTop    = (toRect.y < fromRect.y);
       	boolean lessRight  = (toRect.x + toRect.width < fromRect.x + fromRect.width);
	boolean lessBottom = (toRect.y + toRect.height < fromRect.y + fromRect.height);

     	int n = 0;
	// Example: fromRect (0,0,100,100) and toRect (50,-20,100,60) give lessLeft false, lessTop
	// true, lessRight false and lessBottom true. The else branches add BR_OVERLAP and then
	// LT_OVERLAP, so the result is [BR, LT]. At most four types are added here.
	if (lessRight) {
	   if (lessTop)
            shapeTypeBuffer[n++] = IlvLinkShapeType.IlvThreeBendRT_OVERLAP.INSTANCE;
	   if (!lessBottom)
            shapeTypeBuffer[n++] = IlvLinkShapeType.IlvThreeBendRB_OVERLAP.INSTANCE;
        }
        else { // !lessRight
	   if (!lessTop)
            shapeTypeBuffer[n++] = IlvLinkShapeType.IlvThreeBendTR_OVERLAP.INSTANCE;
	   if (lessBottom)
            shapeTypeBuffer[n++] = IlvLinkShapeType.IlvThreeBendBR_OVERLAP.INSTANCE;
	}
	
        if (lessLeft) {
	   if (lessBottom)
            shapeTypeBuffer[n++] = IlvLinkShapeType.IlvThreeBendBL_OVERLAP.INSTANCE;
           if (!lessTop)
            shapeTypeBuffer[n++] = IlvLinkShapeType.IlvThreeBendTL_OVERLAP.INSTANCE;
        }
        else { // !lessLeft
           if (!lessBottom)
            shapeTypeBuffer[n++] = IlvLinkShapeType.IlvThreeBendLB_OVERLAP.INSTANCE;
           if (lessTop)
            shapeTypeBuffer[n++] = IlvLinkShapeType.IlvThreeBendLT_OVERLAP.INSTANCE;
	}
	
       	// n can be 0, for instance when lessRight is true, lessTop is false and lessBottom is
       	// true, and the left branch also adds nothing. The full overlap list is then used.
       	return  (n < 1)? threeBendOverlapTypes : copyShapeTypes(shapeTypeBuffer, n);
     }


    // general self (i.e. quasi-self) link case
    private final IlvLinkShapeType[] getSelfLinkShapeTypes(IlvLinkData link, 
    	IlvRect rect, IlvRect innerRect, float bypassDistance){
  	// firstRect becomes the enclosing box and interRect the enclosed one, whichever of the two
  	// links' ends lies inside.
  	IlvRect firstRect = null;
	IlvRect interRect = null;
	// set link start or end
  	if(link.isToInsideFrom()){
      		// The to-node lies inside the from-node, so the passed rect (fromRect) is the
      		// enclosing box.
      		firstRect = rect;
      		interRect = innerRect;
   	}else if (link.isFromInsideTo()){
      		firstRect = innerRect;
      		interRect = rect;
    	}else{
      		// For this method, a link with neither box inside the other is an error.
      		LogResUtil.logAndThrowRuntimeExc(IlvShortLinkLayout.class, "graphlayout.expert.message.6622E");
    	}

	// first case: identical rectangles
	if (firstRect.x == interRect.x && firstRect.width == interRect.width 
       	    && firstRect.y == interRect.y && firstRect.height == interRect.height
       	    || firstRect.width <= interRect.width
       	    && firstRect.height <= interRect.height ) {
		
       	    // when the housing node is not larger than the inner one,
       	    // return all quasi-self link types directly.
            return getAllQuasiSelfInterGraphLinkShapeTypes();
	} 

	// second case: box inside
	
       	boolean saveLeft   = (interRect.x >= firstRect.x + bypassDistance);
       	// Together with saveLeft, these flags are true when the gap between the inner box and that
       	// side of the enclosing box is at least bypassDistance. Example: enclosing (0,0,100,100),
       	// inner (30,30,40,40) and bypass 10 give gaps of 30 on every side, so all four are true;
       	// with bypass 35 all four are false.
       	boolean saveRight  = (interRect.x + interRect.width <= firstRect.x + firstRect.width - bypassDistance);
	boolean saveTop = (interRect.y >= firstRect.y + bypassDistance);
	boolean saveBottom = (interRect.y + interRect.height <= firstRect.y + firstRect.height - bypassDistance);
	// build up buffer from selected type
       	// this is the order specified in the method
       	// getAllQuasiSelfInterGraphLinkShapeTypes
	int n = 0;
	IlvLinkShapeType[] allTypes = getAllQuasiSelfInterGraphLinkShapeTypes();

	// Order follows getAllQuasiSelfInterGraphLinkShapeTypes, so the subset keeps the subclass's
	// preference order.
	for ( IlvLinkShapeType type : allTypes){
	    if(isEnoughSpace(link, type, firstRect, interRect, bypassDistance,
    	    					   saveLeft,
    	    					   saveRight,
    	    					   saveTop,
    	    					   saveBottom))
    	    
        	shapeTypeBuffer[n++] = type;
	}
       	// When no type has room on both ends, the full list is returned as the subclass gave it,
       	// not a copy.
       	return  (n < 1)? getAllQuasiSelfInterGraphLinkShapeTypes() : copyShapeTypes(shapeTypeBuffer, n);
    }

    /**
     * The default accepts a type only when both its start side and its end side have enough room
     * according to checkSide. The link, type, boxes and bypass are also passed so that an
     * overriding subclass can test more.
     */
    protected boolean isEnoughSpace(IlvLinkData link, IlvLinkShapeType type, IlvRect firstRect, IlvRect interRect, float bypassDistance,
			   boolean saveLeft, boolean saveRight, boolean saveTop, boolean saveBottom){
	
	return  checkSide(type.getFromSide(link), saveLeft, saveRight,saveTop, saveBottom ) &&
		checkSide(type.getToSide(link), saveLeft, saveRight,saveTop, saveBottom ) 
		;
    
    }
    
    /**
     * Side codes are single bits: 1 left, 2 right, 4 top, 8 bottom. A side is accepted unless its
     * save flag is false.
     */
    private boolean checkSide(int side, boolean saveLeft, boolean saveRight, boolean saveTop, boolean saveBottom ) {
    	switch (side) {
	    case 1: // left
	    if (!saveLeft) return false;
	    break;
	    case 2: // right
	    if (!saveRight) return false;
	    break;
	    case 4: // top
	    if (!saveTop) return false;
	    break;
	    case 8: // bottom
	    if (!saveBottom) return false;
	    break;
	    // Any other value, including 0 or a combination of bits, is reported as an error.
	    default:
	    Object[] objs = { side };
	    LogResUtil.logAndThrowRuntimeExc(	IlvShortLinkLayout.class,
	                                        "graphlayout.expert.message.6623E", objs);
	}
	return true;
    }
    
    /**
     * Caches the algorithm and the layout's filter, segment length and bypass, and picks the
     * self-link table. A self-link style other than 5 or 6 makes setSelfLinkStyle report an
     * illegal argument.
     */
    final void initialize(IlvShortLinkAlgorithm algorithm){
        this.algorithm = algorithm;
        IlvShortLinkLayout layout = algorithm.getLayout();
        _nodeSideFilter = layout.getNodeSideFilter();
        minFinalSegmentLength = layout.getMinFinalSegmentLength();
        bypassDistance = layout.getBypassDistance();
        // Example: bypass -1 with minimum final segment length 5 gives a bypass of 5.
        if (bypassDistance < 0.0f) 
        	bypassDistance = minFinalSegmentLength;

        setSelfLinkStyle(layout.getGlobalSelfLinkStyle());
    }
    
    /**
     * Example: a layout bypass of 10 and a link width of 2 give 12 for that link. This value is
     * used for every position test and hook call for the link.
     */
    protected float getBypassDistance(IlvLinkData link, float bypassDistance){
        return bypassDistance +  link.getLinkWidth();
    }
    
    private void setSelfLinkStyle(int globalSelfLinkStyle) {
           if (globalSelfLinkStyle == 5) { // two-bend self-links
	        shapeTypeTable = twoBendShapeTable;
	   } else if (globalSelfLinkStyle == 6) { // three-bend self-links
                shapeTypeTable = threeBendShapeTable;
           } else {
               // Any other style is reported as an illegal argument, so shapeTypeTable is set only
               // to one of the two static tables.
               LogResUtil.logAndThrowIllegalArgExc( 
              			IlvShortLinkLayout.class,
                                "graphlayout.expert.message.6624E",
                                globalSelfLinkStyle);
	   }    
    }

    // at the end after computation to clean any pointer that could lock GC
    final void reset(){
 	algorithm = null;
 	linkObject = null;
	fromNodeObject = null;
	toNodeObject = null;    
        // The filter is only set again by initialize. Until then, computeShapeTypes behaves as if
        // no node side filter existed.
        _nodeSideFilter =null;
    }
    
    final IlvLinkShapeType[] computeShapeTypes( IlvShortLinkAlgorithm algorithm, IlvLinkData link){
        // A null link is reported as an illegal argument before any field is touched.
        if (link == null) 
        	LogResUtil.logAndThrowIllegalArgExc(	IlvShortLinkLayout.class,
        						"graphlayout.expert.message.6601E");
	    
        linkObject = link.nodeOrLink;
        this.algorithm = algorithm;

        // Gives the link an empty IlvRect when it has none; this method does not read it further.
        if (link.boundingBox == null)
       	    link.boundingBox = new IlvRect();

        IlvNodeData fromNode = link.getFromNode();
        IlvNodeData toNode = link.getToNode();

        fromNodeObject = fromNode.nodeOrLink;
        toNodeObject = toNode.nodeOrLink;
    
        // The algorithm's scratch rectangles are reshaped on every call, so a hook must not keep
        // them beyond the call.
        IlvRect fromRect = algorithm.getScratchRect1();
        IlvRect toRect = algorithm.getScratchRect2();
    
      	Rectangle2D.Float box = fromNode.getInnerBox();
        fromRect.reshape(box.x, box.y, box.width, box.height);

        box = toNode.getInnerBox();
        toRect.reshape(box.x, box.y, box.width, box.height);

        boolean fromFixed = link.isFromFixed();
       	boolean toFixed = link.isToFixed();

        IlvPoint fromPoint = link.getEndPoint(true);
        IlvPoint toPoint = link.getEndPoint(false);

       	// A fixed end point is brought into the box used for the position tests and the side
       	// classification below.
       	if(fromFixed) fromRect.add(fromPoint);
        if(toFixed)   toRect.add(toPoint);

        // Identity of the model node objects, not equality of the boxes, decides the self-link
        // case.
        boolean sameRect = (fromNodeObject == toNodeObject);	
        // for a self-link (and for recomputed overlapping links) the shape
        // types are kept in their given order and are not sorted
        boolean optimizationSequence = sameRect ;


        // Side codes come from the stored side status for a pinned end, or from classifying the
        // fixed point against its box. Otherwise 0 means the side is free.
        int fromSide = link.isFromPinned() ? link.getSideStatus(true)
                         :(fromFixed ? IlvNodeData.classifySide(fromRect, fromPoint) 
                         	: 0 );
                         		
        int toSide  =  link.isToPinned() ?   link.getSideStatus(false)
        		: (toFixed ? IlvNodeData.classifySide(toRect, toPoint) 
                        	:  0 );

        // The margin used from here on includes the link width.
        float bypassDistance = getBypassDistance(link, this.bypassDistance); 
     
        IlvLinkShapeType[] res = null;
	
	// The tests run in order: true self-link, then nesting, then horizontal separation, then
	// vertical separation. Example: fromRect (0,0,10,10), toRect (30,-30,10,10) and bypass 5 give
	// 30 > 15, so toRect is to the right; -30 + 10 + 5 = -15 < 0, so
	// getFromBottomLeftToTopRightPositionTypes is used.
	if (sameRect) {
	    res = getTypesByNodeIndex(link);
	}
	else if (link.isToInsideFrom() || link.isFromInsideTo()) {
	    res = getSelfLinkShapeTypes(link, fromRect, toRect, bypassDistance);
        }
        else if (toRect.x > (fromRect.x + fromRect.width + bypassDistance)) { // to is  at the right of from
            // to is to northeast of from
            if(toRect.y + toRect.height + bypassDistance < fromRect.y)
		res = getFromBottomLeftToTopRightPositionTypes(link, fromRect, toRect, bypassDistance);
            else if(toRect.y > fromRect.y + fromRect.height + bypassDistance)
		res = getFromTopLeftToBottomRightPositionTypes(link, fromRect, toRect, bypassDistance);
            else
           	res = getFromLeftToRightPositionTypes(link, fromRect, toRect, bypassDistance);
        }
        else if ((toRect.x + toRect.width + bypassDistance < fromRect.x) ) { // to is at the left of from
            // Separation tests are strict and include the margin, so boxes closer than
            // bypassDistance fall through to the next case.
            if(toRect.y + toRect.height + bypassDistance < fromRect.y)
		res = getFromBottomRightToTopLeftPositionTypes(link, fromRect, toRect, bypassDistance);
            else if(toRect.y > fromRect.y + fromRect.height + bypassDistance)
		res = getFromTopRightToBottomLeftPositionTypes(link, fromRect, toRect, bypassDistance);
            else  
           	res = getFromRightToLeftPositionTypes(link, fromRect, toRect, bypassDistance);
        } 
        else {
            // the cases where fromRect and toRect overlap along x-axis
	    if(toRect.y + toRect.height + bypassDistance < fromRect.y)
		res = getFromBottomToTopPositionTypes(link, fromRect, toRect, bypassDistance);
            else if(toRect.y > fromRect.y + fromRect.height + bypassDistance)
		res = getFromTopToBottomPositionTypes(link, fromRect, toRect, bypassDistance);
            else {
                // The boxes are neither separated horizontally nor vertically by the margin, so
                // only the overlap shapes are offered.
                res = getOverlapShapeTypes(fromRect, toRect, bypassDistance);
                // Marking the link makes the next test keep these candidates in their given order,
                // without sorting.
                link.setRecomputed(true); 
             }
        }
        // A link already marked recomputed, either here or before this call, also keeps its
        // candidates unsorted and searches the four-bend list first.
        if (link.isRecomputed()) {
            optimizationSequence = true;
        }
    
        // Throws when no candidate and no fallback matches the imposed sides and filter.
        IlvLinkShapeType[] filtered = filterShapeTypes(link, res, fromRect, toRect, fromSide, toSide, optimizationSequence, bypassDistance);

        // sameRef is true when filtering returned the hook's array unchanged. In that case,
        // sorting in place would change the very array the hook returned.
        if (! optimizationSequence) {
            // second level filtering
            // sort the result according to the order specified by the subclass
            filtered = sortShapeTypes(filtered, link, minFinalSegmentLength, filtered == res);
        }
        return filtered;
    }

    /**
     * The default keeps the filtered order; subclasses may reorder using the minimum final segment
     * length.
     */
    protected IlvLinkShapeType[] sortShapeTypes(IlvLinkShapeType[] res, IlvLinkData link,
        float minFinalSegmentLength, boolean sameRef) {
	return res;
    }

     
    private IlvLinkShapeType[] filterShapeTypes(IlvLinkData link, 
    	IlvLinkShapeType[] types, IlvRect fromRect, IlvRect toRect, 
    	int fromSide, int toSide, boolean optimizationSequence, float bypassDistance) {

	// Non positional nodes and no node side filter.
	if ((fromSide | toSide) == 0 && (_nodeSideFilter == null) ) {   
	    // No side is imposed and there is no filter, so every candidate passes and the original
	    // array is returned.
	    return types;
	}
	// In this case, types and positions may not match, we need to filter.
	resetShapeTypeCount();
	// An imposed side must match exactly, and a free side must be accepted by the node side
	// filter.
	addMatchingTypesBySide(types, link, fromSide, toSide, true, true);

	// When every candidate passed, the original array is returned without copying. An empty
	// candidate array goes on to the search instead.
	if (shapeTypeCount == types.length && shapeTypeCount > 0)
            return types;
	   
 		
	// Null here means no candidate survived, which triggers the wider search.
	IlvLinkShapeType[] res = copyFoundShapeTypes();
	if (res == null) {
	    res = searchShapeTypes(link, fromRect, toRect, 
    		fromSide, toSide, optimizationSequence, bypassDistance);
    		
    	    if (res == null) {
    		// Not even the search found a type that fits the sides, which is treated as a runtime
    		// error.
    		LogResUtil.logAndThrowRuntimeExc(IlvShortLinkLayout.class, 
    			"graphlayout.expert.message.6625E");	
	    }
        }
	
	return res;
    }
	
    
    /**
     * Gathers replacements into the shared buffer. It tries the four-bend list or the quasi-self
     * list first, and only when that yields nothing asks the side-to-side hooks that correspond to
     * the imposed sides.
     */
    private IlvLinkShapeType[] searchShapeTypes(IlvLinkData link, IlvRect fromRect, IlvRect toRect, 
    	int fromSide, int toSide, boolean optimizationSequence, float bypassDistance) {

	resetShapeTypeCount();
	// The flag is true for self-links and recomputed links, as set in computeShapeTypes.
	if (optimizationSequence) {
	    // optimize for 4 bend self link
	    addMatchingTypesBySide(fourBendTypes, link, fromSide, toSide, true, true);
	}
	else if (link.isToInsideFrom() || link.isFromInsideTo()) {
	    // optimize for general type self-link
    	    addMatchingTypesBySide(getAllQuasiSelfInterGraphLinkShapeTypes(), link, fromSide, toSide, true, true);
    	}
	    
    	// Still empty: fall back to the side hooks. For a self-link the hooks receive true as
    	// their selfLink argument.
    	if (shapeTypeCount == 0) {	
	    IlvLinkShapeType[] types = null;
	    
	    // sides: 1 = left, 2 = right, 4 = top, 8 = bottom
	    if(fromSide!=0 && toSide!=0) {
		//both direction specify 
		switch(fromSide) {
		    // Start side left (code 1). The inner switch picks the single hook for the imposed end
		    // side.
		    case 1: 
		    	switch(toSide){
		    	    case 1: 
		    		types = getLeftToLeftSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    		// With both sides imposed, the hook's types are taken as they are, with no
		    		// side or filter check.
		    		addMatchingTypes(types, link, false, false);
		    		break;
		    	    case 8: 
		    		types = getLeftToBottomSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    		addMatchingTypes(types, link, false, false);
		    		break;
		    	    case 2: 
		    		types = getLeftToRightSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    		addMatchingTypes(types, link, false, false);
		    		break;
		    	    case 4: 
		    		types = getLeftToTopSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    		addMatchingTypes(types, link, false, false);
		    		break;
		    	    default:
		    		LogResUtil.logAndThrowIllegalArgExc(IlvShortLinkLayout.class, 
    				"graphlayout.expert.message.6626E", toSide);
		    	}
		    	// Without this break control would fall into the right-side case and add more
		    	// types.
		    	break;
		    	
		    case 2:
		    	switch(toSide){
		    	    case 1:
		    		types = getRightToLeftSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    		addMatchingTypes(types, link, false, false);
		    		break;
		    	    case 8:
		    		types = getRightToBottomSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    		addMatchingTypes(types, link, false, false);
		    		break;
		    	    case 2:
		    		types = getRightToRightSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    		addMatchingTypes(types, link, false, false);
		    		break;
		    	    case 4:
		    		types = getRightToTopSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    		addMatchingTypes(types, link, false, false);
		    		break;
		    	    default:
		    		LogResUtil.logAndThrowIllegalArgExc(IlvShortLinkLayout.class, 
    				"graphlayout.expert.message.6626E", toSide);
		    	}
		    	break;
		    
		    case 8:
		    	switch(toSide){
		    	    case 1:
		    		types = getBottomToLeftSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    		addMatchingTypes(types, link, false, false);
		    		break;
		    	    case 8:
		    		types = getBottomToBottomSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    		addMatchingTypes(types, link, false, false);
		    		break;
		    	    case 2:
		    		types = getBottomToRightSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    		addMatchingTypes(types, link, false, false);
		    		break;
		    	    case 4:
		    		types = getBottomToTopSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    		addMatchingTypes(types, link, false, false);
		    		break;
		    	    default:
		    		LogResUtil.logAndThrowIllegalArgExc(IlvShortLinkLayout.class, 
    			"graphlayout.expert.message.6626E", toSide);
		    	}
		    	break;
		    	    
		    case 4:
		    	switch(toSide){
		    	    case 1:
		    		types = getTopToLeftSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    		addMatchingTypes(types, link, false, false);
		    		break;
		    	    case 8:
		    		types = getTopToBottomSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    		addMatchingTypes(types, link, false, false);
		    		break;
		    	    case 2:
		    		types = getTopToRightSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    		addMatchingTypes(types, link, false, false);
		    		break;
		    	    case 4:
		    		types = getTopToTopSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    		addMatchingTypes(types, link, false, false);
		    		break;
		    	    default:
		    		LogResUtil.logAndThrowIllegalArgExc(IlvShortLinkLayout.class, 
    				"graphlayout.expert.message.6626E", toSide);
		    	}
		    	break;
		    default:
		    	// A start side outside the four codes is reported as an illegal argument.
		    	LogResUtil.logAndThrowIllegalArgExc(IlvShortLinkLayout.class, 
    				"graphlayout.expert.message.6627E", fromSide);
	          }
		
	    }
	    else if (fromSide != 0) {
		// only from direction specify
		switch(fromSide) {
		    // Only the start side is imposed. The four left-leaving hooks are asked in turn, and
		    // each type is kept only if the filter allows its end side, because addMatchingTypes
		    // passes side 0.
		    case 1:
		    	types = getLeftToTopSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    	addMatchingTypes(types, link, false, true);
		    	types = getLeftToBottomSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    	addMatchingTypes(types, link, false, true);
		    	types = getLeftToLeftSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    	addMatchingTypes(types, link, false, true);
		    	types = getLeftToRightSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    	addMatchingTypes(types, link, false, true);
		    	break;
		    // Same as the left case, for hooks leaving the right side. The hook order decides the
		    // order of the result.
		    case 2: 
		    	types = getRightToTopSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    	addMatchingTypes(types, link, false, true);
		    	types = getRightToBottomSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    	addMatchingTypes(types, link, false, true);
		    	types = getRightToLeftSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    	addMatchingTypes(types, link, false, true);
		    	types = getRightToRightSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    	addMatchingTypes(types, link, false, true);
		    	break;
		    // Hooks leaving the bottom side, with end sides checked by the filter.
		    case 8:
		    	types = getBottomToTopSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    	addMatchingTypes(types, link, false, true);
		    	types = getBottomToBottomSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    	addMatchingTypes(types, link, false, true);
		    	types = getBottomToLeftSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    	addMatchingTypes(types, link, false, true);
		    	types = getBottomToRightSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    	addMatchingTypes(types, link, false, true);
		    	break;
		    // Hooks leaving the top side, with end sides checked by the filter.
		    case 4:
		    	types = getTopToTopSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    	addMatchingTypes(types, link, false, true);
		    	types = getTopToBottomSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    	addMatchingTypes(types, link, false, true);
		    	types = getTopToLeftSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    	addMatchingTypes(types, link, false, true);
		    	types = getTopToRightSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    	addMatchingTypes(types, link, false, true);
		    	break;
		    default:
			LogResUtil.logAndThrowIllegalArgExc(IlvShortLinkLayout.class, 
				"graphlayout.expert.message.6628E", fromSide);
	        }    	
	    }
	    else if (toSide != 0) {
		// only to direction specify
		
		switch (toSide) {
		    // Only the end side is imposed. The four hooks ending at the left side are asked, and
		    // start sides are checked by the filter.
		    case 1:
		    	types = getTopToLeftSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    	addMatchingTypes(types, link, true, false);
		    	types = getBottomToLeftSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    	addMatchingTypes(types, link, true, false);
		    	types = getLeftToLeftSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    	addMatchingTypes(types, link, true, false);
		    	types = getRightToLeftSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    	addMatchingTypes(types, link, true, false);
		    	break;
		    // Hooks ending at the right side, with start sides checked by the filter.
		    case 2: 
		    	types = getTopToRightSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    	addMatchingTypes(types, link, true, false);
		    	types = getBottomToRightSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    	addMatchingTypes(types, link, true, false);
		    	types = getLeftToRightSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    	addMatchingTypes(types, link, true, false);
		    	types = getRightToRightSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    	addMatchingTypes(types, link, true, false);
		    	break;
		    // Hooks ending at the bottom side, with start sides checked by the filter.
		    case 8:
		    	types = getTopToBottomSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    	addMatchingTypes(types, link, true, false);
		    	types = getBottomToBottomSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    	addMatchingTypes(types, link, true, false);
		    	types = getLeftToBottomSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    	addMatchingTypes(types, link, true, false);
		    	types = getRightToBottomSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    	addMatchingTypes(types, link, true, false);
		    	break;
		    // Hooks ending at the top side, with start sides checked by the filter.
		    case 4:
		    	types = getTopToTopSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    	addMatchingTypes(types, link, true, false);
		    	types = getBottomToTopSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    	addMatchingTypes(types, link, true, false);
		    	types = getLeftToTopSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    	addMatchingTypes(types, link, true, false);
		    	types = getRightToTopSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		    	addMatchingTypes(types, link, true, false);
		    	break;
		    default:
		    	LogResUtil.logAndThrowIllegalArgExc(IlvShortLinkLayout.class, 
				"graphlayout.expert.message.6629E", toSide);
	        }	
            }
	    else {
	    	// No direction is specified.
		types = getTopToTopSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		// All sixteen hooks are asked in top, bottom, left, right order of start side, and both
		// ends are checked by the filter.
		addMatchingTypes(types, link, true, true);
		types = getTopToBottomSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		addMatchingTypes(types, link, true, true);
		types = getTopToLeftSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		addMatchingTypes(types, link, true, true);
		types = getTopToRightSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
		addMatchingTypes(types, link, true, true);
		
		types = getBottomToTopSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
	    	addMatchingTypes(types, link, true, true);
		types = getBottomToBottomSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
	    	addMatchingTypes(types, link, true, true);
		types = getBottomToLeftSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
	    	addMatchingTypes(types, link, true, true);
		types = getBottomToRightSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
	    	addMatchingTypes(types, link, true, true);

		types = getLeftToTopSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
	    	addMatchingTypes(types, link, true, true);
		types = getLeftToBottomSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
	    	addMatchingTypes(types, link, true, true);
		types = getLeftToLeftSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
	    	addMatchingTypes(types, link, true, true);
		types = getLeftToRightSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
	    	addMatchingTypes(types, link, true, true);

		types = getRightToTopSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
	    	addMatchingTypes(types, link, true, true);
		types = getRightToBottomSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
	    	addMatchingTypes(types, link, true, true);
		types = getRightToLeftSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
	    	addMatchingTypes(types, link, true, true);
		types = getRightToRightSideTypes (fromRect, toRect, optimizationSequence, bypassDistance);
	    	addMatchingTypes(types, link, true, true);
	    }
	   
       	}
       	// Null when nothing matched; filterShapeTypes then reports the error.
       	return copyFoundShapeTypes();
            
    }

    private void resetShapeTypeCount() {
        this.shapeTypeCount = 0;
    }

    /**
     * Null rather than an empty array, so callers can tell that nothing matched.
     */
    private IlvLinkShapeType[] copyFoundShapeTypes() {
        return ((shapeTypeCount < 1) ? null : copyShapeTypes(shapeTypeBuffer, shapeTypeCount));
    }

    /**
     * Always a new array of exactly length elements, so the returned array shares no storage with
     * the buffer. Subclasses can use it for their own buffers too.
     */
    protected final IlvLinkShapeType[] copyShapeTypes(IlvLinkShapeType[] from, int length) {
        IlvLinkShapeType[] res = new IlvLinkShapeType[length];
        System.arraycopy(from, 0, res, 0, length);
        return res;
    }


    /**
     * Passing side 0 for both ends means every end that is compared goes through the node side
     * filter rather than an exact match.
     */
    private void addMatchingTypes(IlvLinkShapeType[] types, IlvLinkData link, 
        boolean compareFromSide, boolean compareToSide) { 

        addMatchingTypesBySide(types, link, 0, 0, compareFromSide, compareToSide);
    }
    
    /**
     * Appends to shapeTypeBuffer from shapeTypeCount onwards, so successive calls accumulate until
     * the count is reset. For each end, a false compare flag skips the check, side 0 asks the
     * filter, and any other side must equal the type's side. Example: fromSide 1 rejects a type
     * starting on side 2, and a type starting on side 1 and ending on top is kept only if the
     * filter allows top at the to-node.
     */
    private void addMatchingTypesBySide(IlvLinkShapeType[] types, IlvLinkData link, 
        	int fromSide, int toSide, boolean compareFromSide, boolean compareToSide) { 

	for (int i = 0; i < types.length; i++) {
            IlvLinkShapeType userCompound = types[i];
            boolean accepted = true;
	    if (compareFromSide) {
		int st = userCompound.getFromSide(link);

            	if (fromSide == 0) {
		    // No side imposed: ask the node side filter
		    if ( ! isSideAllowed(st, true) )
		    	accepted = false;
		}
            	else {
                    // A side is imposed: the type must start at this side
                    if (st != fromSide)
		    	accepted = false;
		}
	    }
	    // The end side is only examined for types that passed the start-side check, so the filter
	    // is not called for types already rejected.
	    if (accepted) {
	    	if (compareToSide) {
		    int st = userCompound.getToSide(link);
    	        
            	    if (toSide == 0) {
			if ( ! isSideAllowed(st, false) )
			    accepted = false;
		    }
                    else {
                    	if (st != toSide)
			    accepted = false;
		    }
	        }
	    	if (accepted) 
		    shapeTypeBuffer[shapeTypeCount++] = userCompound;
            }
	}
    }

    
     /**
      * With no filter every side is allowed. Otherwise the filter decides for the current link and
      * the chosen end node.
      */
     private boolean isSideAllowed(int side, boolean fromNode) {
         if (_nodeSideFilter == null)
        	return true;
        Object link = linkObject;
        IlvGraphModel root = algorithm.getGraphModel(); 
        Object node = fromNode ? fromNodeObject : toNodeObject;

            // Inside a subgraph, the link and node are replaced by their originals, and the model
            // by the original graph model, but only when both originals exist. Otherwise the
            // filter sees the subgraph's own objects.
            if (root instanceof SubgraphData) {
        	SubgraphData data = (SubgraphData)root;
                Object origLink = data.getOriginal(link);
                Object origNode = data.getOriginal(node);
                if ((origLink != null) && (origNode != null)) {
                    root = data.getOriginalGraphModel(node);
                    link = origLink;
                    node = origNode;
                }
            }

            return _nodeSideFilter.accept(root, link, fromNode, node, side);
     }

}
